/*
 * Drives the push path under Robolectric: a c2dm broadcast reaches the receiver, the
 * GCMIntentService it starts is built and run on the test thread, and the notifications it posts
 * are read back from the shadow NotificationManager. The test lets the splash screen register
 * first, then sends messages before and after sign-in and checks which activity each notification
 * opens.
 */
package com.velvalix.wallpapers.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.velvalix.wallpapers.android.activity.MyUploadsActivity;
import com.velvalix.wallpapers.android.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTestCase {

    /** Runs the GCMIntentService start that the receiver made for the broadcasts sent so far. */
    static void runStartedService() {
        // Idling the main looper delivers pending broadcasts, but Robolectric only records the
        // service start that the receiver asks for, so the service is built and its handler called
        // here.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(GCMIntentService.class, service).create().get().onHandleIntent(service);
    }

    static void push(String type) {
        String app = context().getPackageName();
        context().sendBroadcast(new Intent(GCMBaseIntentService.ACTION_RECEIVE).setPackage(app).addCategory(app)
                .putExtra("message", "About " + type).putExtra("noti_type", type));
        runStartedService();
    }

    /** The activity the notification posted under the id opens last. */
    static String opens(Notification notification) {
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        // A pending intent may carry a back stack; the last saved intent is the screen shown on
        // top.
        return intents[intents.length - 1].getComponent().getClassName();
    }

    @Test
    public void registrationStoresTheKeyAndApprovalsOpenMyUploadsOnlyWhenSignedIn() throws Exception {
        Robolectric.buildActivity(SplashScreen.class).setup();
        // Setting up the splash screen asks the registrar for an id, and its REGISTRATION
        // broadcast is handled here so that the key gets stored.
        runStartedService();
        String id = GCMRegistrar.getRegistrationId(context());
        assertFalse(id.isEmpty());
        assertEquals(id, Utils.getPrefrencesString(context(), Utils.NOTIFICATION_KEY));

        // Sent while signed out, so this approval opens Home, as the first notification check
        // shows.
        push("approve");
        Utils.setPrefrencesBoolean(context(), "is_sign_in", true);
        push("approve");
        push(null); // a message of no type opens Home too

        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Each message keeps its own notification.
        assertEquals(3, shadowOf(manager).size());
        assertEquals("About approve", shadowOf(shadowOf(manager).getNotification(0)).getContentText().toString());
        assertEquals(Home.class.getName(), opens(shadowOf(manager).getNotification(0)));
        assertEquals(MyUploadsActivity.class.getName(), opens(shadowOf(manager).getNotification(1)));
        assertEquals(Home.class.getName(), opens(shadowOf(manager).getNotification(2)));
    }
}
