// Stand-in for Google Sign-In's GoogleSignInAccount: name, e-mail and photo address, read from the sign-in result intent's string extras named below.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public final class GoogleSignInAccount {

    /** String extra of the sign-in result intent: the display name. */
    public static final String EXTRA_DISPLAY_NAME = "display_name";
    /** String extra of the sign-in result intent: the e-mail; sign-in succeeds only when it is non-empty. */
    public static final String EXTRA_EMAIL = "email";
    /** String extra of the sign-in result intent: the photo URL; absent or empty gives a null getPhotoUrl(). */
    public static final String EXTRA_PHOTO_URL = "photo_url";

    private final String displayName;
    private final String email;
    private final Uri photoUrl;

    public GoogleSignInAccount(String displayName, String email, Uri photoUrl) {
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    /** Null when the result carried no photo URL. */
    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
