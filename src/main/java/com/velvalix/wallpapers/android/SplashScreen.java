package com.velvalix.wallpapers.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.loopj.android.http.RequestParams;
import com.velvalix.wallpapers.android.client.MyLoopJPost;
import com.velvalix.wallpapers.android.util.Common;
import com.velvalix.wallpapers.android.util.Utils;

import org.json.JSONObject;

/**
 * Launcher: Google sign-in followed by the server login, or skip straight to Home. Once skipped or
 * signed in, "is_skip_splash" makes later launches go to Home without showing this screen.
 */
public class SplashScreen extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    /** Request code of the Google sign-in intent. */
    private static final int RC_SIGN_IN = 9001;

    private SplashScreen mContext;
    private Tracker mTracker;
    private GoogleSignInOptions gso;
    private GoogleApiClient mGoogleApiClient;

    // The account fields are kept until the server login answers, which stores them.
    private String mName, mEmail, mPhotoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Checked before setContentView, so a skipped splash never shows.
        if (Utils.getPrefrencesBoolean(this, "is_skip_splash")) {
            startActivity(new Intent(SplashScreen.this, Home.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_splash);
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        init();
    }

    private void init() {
        mTracker.setScreenName("SPLASH SCREEN");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Register for push only when no id is stored yet. The id reaches
        // GCMIntentService.onRegistered, which keeps it as the notification key.
        if (GCMRegistrar.getRegistrationId(this).equals("")) {
            GCMRegistrar.register(this, GCMIntentService.SENDER_ID);
        }

        // Same sign-in options and client as Home, so Home can sign the same account out.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        Button btnSignIn = (Button) findViewById(R.id.splash_btn_sign_in);
        Button btnSkip = (Button) findViewById(R.id.splash_btn_skip);

        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping is remembered, so the next launch opens Home directly.
                Utils.setPrefrencesBoolean(mContext, "is_skip_splash", true);
                startActivity(new Intent(SplashScreen.this, Home.class));
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // A cancelled or failed sign-in leaves the user on this screen.
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                mName = account.getDisplayName() == null ? "" : account.getDisplayName();
                mEmail = account.getEmail();
                // The photo URL is null when the account has no picture; "" is sent then.
                mPhotoUrl = account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString();
                loginApi();
            }
        }
    }

    /*
    Start LoopJ API call here
     */
    private void loginApi() {
        RequestParams params = new RequestParams();
        params.put("email", mEmail);
        params.put("name", mName);
        params.put("photo_url", mPhotoUrl);
        params.put("unique_id", Utils.getUniqueId(mContext));
        params.put("notification_key", Utils.getPrefrencesString(mContext, Utils.NOTIFICATION_KEY));
        new MyLoopJPost(mContext, "", onLoopJLoginCallComplete,
                getResources().getString(R.string.url_login, Utils.getAPIAccessKey(mContext)), params);
    }

    MyLoopJPost.OnLoopJPostCallComplete onLoopJLoginCallComplete = new MyLoopJPost.OnLoopJPostCallComplete() {
        @Override
        public void response(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String response_code = jsonObject.getString("response_code");
                // Only "1111" signs in. The profile and the user key are stored before Home
                // starts, because Home reads them while it builds the drawer header.
                if (response_code.equalsIgnoreCase("1111")) {
                    Utils.setPrefrencesBoolean(mContext, "is_sign_in", true);
                    Utils.setPrefrencesString(mContext, "user_name", mName);
                    Utils.setPrefrencesString(mContext, "user_email", mEmail);
                    Utils.setPrefrencesString(mContext, "user_photo_url", mPhotoUrl);
                    Utils.setPrefrencesString(mContext, Utils.USER_KEY, jsonObject.getString("user_key"));
                    Utils.setPrefrencesBoolean(mContext, "is_skip_splash", true);
                    startActivity(new Intent(SplashScreen.this, Home.class));
                    finish();
                } else {
                    // Only the first error message is shown; a missing array is just logged.
                    try {
                        Common.showAlertDialog(mContext, "", jsonObject.getJSONArray("error").getString(0), false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Connection failures of the auto-managed client are ignored, as in Home.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }
}
