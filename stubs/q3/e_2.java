// Stand-in for Firebase App Check (FirebaseAppCheck of firebase-appcheck, not served here), under
// the minifier's names the code writes: c = getInstance, e = installAppCheckProviderFactory.
package q3;

public class e_2 {
    private static e_2 instance;
    private u3.b_2 providerFactory;

    private e_2() {
    }

    public static synchronized e_2 c() {
        if (instance == null) {
            instance = new e_2();
        }
        return instance;
    }

    public void e(u3.b_2 factory) {
        // Only keeps the factory; App Check would start getting tokens from it, which nothing here
        // does.
        providerFactory = factory;
    }
}
