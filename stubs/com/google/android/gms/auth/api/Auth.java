// Stand-in for Google Sign-In's Auth entry point: the sign-in Api token and a GoogleSignInApi that works from intent extras, with no Google service.
package com.google.android.gms.auth.api;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Auth {

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API =
            new Api<GoogleSignInOptions>("Auth.GOOGLE_SIGN_IN_API");

    public static final GoogleSignInApi GoogleSignInApi = new StandInSignInApi();

    private Auth() {
    }

    private static final class StandInSignInApi implements GoogleSignInApi {

        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(ACTION_SIGN_IN);
        }

        /**
         * Builds the account from plain string extras and fails on a missing or empty e-mail, with
         * no Google service involved, unlike Google Sign-In, which reads the result its own
         * sign-in activity returned.
         */
        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) {
                return new GoogleSignInResult(null);
            }
            String email = data.getStringExtra(GoogleSignInAccount.EXTRA_EMAIL);
            if (email == null || email.isEmpty()) {
                return new GoogleSignInResult(null);
            }
            String photo = data.getStringExtra(GoogleSignInAccount.EXTRA_PHOTO_URL);
            Uri photoUrl = (photo == null || photo.isEmpty()) ? null : Uri.parse(photo);
            return new GoogleSignInResult(new GoogleSignInAccount(
                    data.getStringExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME), email, photoUrl));
        }

        @Override
        public PendingResult<Status> signOut(GoogleApiClient client) {
            return new PendingResult<Status>(new Status(Status.SUCCESS));
        }
    }
}
