// Stand-in for App Check's Play Integrity provider factory (PlayIntegrityAppCheckProviderFactory of
// firebase-appcheck-playintegrity, not served here), under the minifier's names: b = getInstance.
package u3;

public class b_2 {
    private static final b_2 instance = new b_2();

    private b_2() {
    }

    public static b_2 b() {
        return instance;
    }
}
