// Stand-in for UserRecoverableAuthIOException of google-api-client-android: an IOException that
// carries the intent with which the user can grant access.
package auth;

import android.content.Intent;

import java.io.IOException;

public class RecoverableAuthException extends IOException {
    private final Intent intent;

    /**
     * Takes the intent directly; the real class takes a wrapped exception instead.
     */
    public RecoverableAuthException(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
