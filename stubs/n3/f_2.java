// Stand-in for Firebase's app object (FirebaseApp of firebase-common, not served here), under the
// minifier's name the code writes: s = initializeApp.
package n3;

import android.content.Context;

public class f_2 {
    private static f_2 defaultApp;

    private f_2() {
    }

    /**
     * Ignores the context and always gives the one app; Firebase reads its options from the
     * context's resources and gives null when there are none.
     */
    public static synchronized f_2 s(Context context) {
        if (defaultApp == null) {
            defaultApp = new f_2();
        }
        return defaultApp;
    }
}
