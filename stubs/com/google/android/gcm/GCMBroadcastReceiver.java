// Stand-in for the GCM client library's GCMBroadcastReceiver: passes each c2dm broadcast on to the app's GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    /**
     * Starts the service named getPackageName() + ".GCMIntentService" with the received
     * intent's action and extras.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = context.getPackageName();
        Intent service = new Intent(intent.getAction());
        service.putExtras(intent);
        service.setClassName(packageName, packageName + ".GCMIntentService");
        context.startService(service);
    }
}
