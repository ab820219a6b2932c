// Stand-in for GoogleAccountCredential of google-api-client-android (its tokens come from Google
// Play services, which this host lacks), under the names the code writes: forScopes = usingOAuth2.
// As the Drive client's HttpRequestInitializer it gives each request a bearer token for the
// selected account.
package auth;

import android.accounts.Account;
import android.content.Context;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.util.Collection;

public class OAuthCredential implements HttpRequestInitializer {
    private Account selectedAccount;

    private OAuthCredential() {
    }

    public static OAuthCredential forScopes(Context context, Collection<String> scopes) {
        return new OAuthCredential();
    }

    public OAuthCredential setSelectedAccount(Account account) {
        selectedAccount = account;
        return this;
    }

    @Override
    public void initialize(HttpRequest request) {
        if (selectedAccount != null) {
            // Sends the account name as the token, whereas GoogleAccountCredential fetches a real
            // OAuth token.
            request.getHeaders().setAuthorization("Bearer " + selectedAccount.name);
        }
    }
}
