// Stand-in for Google Sign-In's GoogleSignInApi: the sign-in calls reached through Auth.GoogleSignInApi; no Google service is involved.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface GoogleSignInApi {

    /** Action of the intent getSignInIntent returns. */
    String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    /** An intent with action ACTION_SIGN_IN and nothing else; no installed activity answers it. */
    Intent getSignInIntent(GoogleApiClient client);

    /**
     * Reads the GoogleSignInAccount EXTRA_* string extras of data. Succeeds when data is non-null
     * and its e-mail extra is non-empty; otherwise a failed result (no account).
     */
    GoogleSignInResult getSignInResultFromIntent(Intent data);

    /** A result that is already there: a success Status, handed to the callback at once. */
    PendingResult<Status> signOut(GoogleApiClient client);
}
