/*
 * Keeps one shared record of the Google sign-in client, the FirebaseAuth instance, the signed-in
 * email, a Firebase ID token and the Drive service wrapper, created on first getInstance call.
 * initialize must run first, because every other method that touches Firebase or the sign-in
 * client dereferences the fields it sets. connectDrive takes a signed-in account and builds a
 * Drive client for it. It then finds or creates a Drive folder named CBSW, and, when the account
 * carries an ID token, hands a credential made from it to Firebase, stores the returned token and
 * starts a user database query. signOut clears the token and Drive service again.
 */
package app.drive;

import android.app.Activity;
import android.content.Intent;

import com.veltetor.mobile.comicbookscriptwriter.MainActivity;
import com.veltetor.mobile.comicbookscriptwriter.R;
import com.veltetor.mobile.comicbookscriptwriter.controller.database.DatabaseManager;
import com.veltetor.mobile.comicbookscriptwriter.controller.database.UserDatabaseObject;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.g_2;
import com.google.firebase.auth.u_2;
import com.google.firebase.auth.w_2;
import com.google.firebase.auth.z_2;

import java.util.Collections;
import java.util.List;

import app.sync.SocketSyncManager;
import auth.OAuthCredential;
import auth.RecoverableAuthException;

public class DriveAuthManager {
    private FirebaseAuth firebaseAuth;
    /**
     * Set only by initialize; getSignInIntent, silentSignIn and signOut throw NullPointerException
     * if called before it.
     */
    private com.google.android.gms.auth.api.signin.b_2 signInClient;
    private String accountEmail;
    private DriveServiceWrapper driveService;
    /**
     * Held for the life of the process once getInstance creates it; the constructor is private so
     * this is the only instance.
     */
    private static DriveAuthManager instance = null;
    /**
     * Starts empty, filled asynchronously after a successful Firebase step in connectDrive, and
     * reset to empty by signOut.
     */
    private String firebaseToken = "";

    private DriveAuthManager() {
    }

    public static DriveAuthManager getInstance() {
        if (instance == null) {
            instance = new DriveAuthManager();
        }
        return instance;
    }

    /**
     * Needs initialize first, since firebaseAuth is dereferenced. It connects only when that
     * FirebaseAuth call returns non-null. If the stored account lookup gives null, connectDrive
     * clears driveService instead of building one.
     */
    public void restoreLastAccount(Activity activity) {
        GoogleSignInAccount account = com.google.android.gms.auth.api.signin.a_2.c(activity);
        if (firebaseAuth.e() != null) {
            connectDrive(activity, account);
        }
    }

    public String getAccountEmail() {
        return accountEmail;
    }

    public DriveServiceWrapper getDriveService() {
        return driveService;
    }

    public String getFirebaseToken() {
        return firebaseToken;
    }

    public Intent getSignInIntent() {
        return signInClient.d();
    }

    /**
     * The sign-in options ask for an ID token bound to the web client ID, the email and the full
     * drive scope. The Drive credential built later in connectDrive uses the narrower drive.file
     * scope.
     */
    public void initialize(Activity activity) {
        String webClientId = activity.getString(R.string.default_web_client_id);
        firebaseAuth = FirebaseAuth.getInstance();

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(webClientId)
                .requestEmail()
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive"))
                .build();

        signInClient = com.google.android.gms.auth.api.signin.a_2.a(activity, gso);
    }

    /**
     * True from the moment connectDrive stores the wrapper, even before the folder lookup
     * finishes; signOut and connectDrive(null) make it false.
     */
    public boolean isConnected() {
        return driveService != null;
    }

    public void silentSignIn(Activity activity, OnCompleteListener listener) {
        signInClient.e().addOnCompleteListener(activity, listener);
    }

    /**
     * A null account clears the service. An existing service returns at once, so a second call
     * neither rebuilds the client nor repeats the Firebase step until signOut or a null account
     * clears driveService.
     */
    public void connectDrive(Activity activity, GoogleSignInAccount account) {
        if (account == null) {
            driveService = null;
            return;
        }
        if (driveService != null) return;
        accountEmail = account.getEmail();
        // The Firebase step below runs only when this token is non-null; without it the Drive
        // client is still built.
        String token = account.getIdToken();

        // Link with Firebase
        if (token != null) {
            g_2 credential = z_2.a(token, null);
            firebaseAuth.j(credential).addOnCompleteListener(activity, task -> {
                if (task.isSuccessful()) {
                    u_2 firebaseUser = firebaseAuth.e();
                    String firebaseId = firebaseUser.o();
                    String email = firebaseUser.g();
                    // The token request completes later; the user object and query below run
                    // without waiting. A caller reading getFirebaseToken right after may still see
                    // the empty or previous value.
                    firebaseUser.h(false).addOnCompleteListener(tokenTask -> {
                        if (tokenTask.isSuccessful()) {
                            w_2 idTokenResult = tokenTask.getResult();
                            firebaseToken = idTokenResult.c();
                        }
                    });
                    UserDatabaseObject userObject = new UserDatabaseObject(firebaseId, email);
                    DatabaseManager.getInstance().setNewUserObj(userObject);
                    DatabaseManager.getInstance().startQuery(firebaseId);
                }
            });
        }

        // Setup credential for Google Drive
        OAuthCredential credential = OAuthCredential.forScopes(
                activity, Collections.singleton("https://www.googleapis.com/auth/drive.file"));
        // Ties the drive.file-scoped credential to this account so Drive requests are made on its
        // behalf.
        credential.setSelectedAccount(account.getAccount());

        // The Drive server's address is the client's default, Google's, unless the system
        // property drive.rootUrl points it elsewhere.
        Drive drive = new Drive.Builder(
                AndroidHttp.newCompatibleTransport(),
                new GsonFactory(),
                credential)
                .setRootUrl(System.getProperty("drive.rootUrl", Drive.DEFAULT_ROOT_URL))
                .setApplicationName(activity.getString(R.string.app_name))
                .build();
        // Stored before the file listing starts because both listeners below read driveService
        // when they fire.
        driveService = new DriveServiceWrapper(drive);

        // Search for a folder
        OnSuccessListener<FileList> flSuccessListener = fileList -> {
            // The first entry that is both a folder type and named exactly CBSW is kept, and the
            // return skips creation. For example, a list holding a document named CBSW and a
            // folder named Other has no match, so a folder is created.
            List<File> files = fileList.getFiles();
            if (files != null) {
                for (File file : files) {
                    String fileType = file.getMimeType();
                    if (fileType.equals("application/vnd.google-apps.folder")) {
                        if (file.getName().equals("CBSW")) {
                            driveService.setFolder(file);
                            return;
                        }
                    }
                }
                driveService.createFolder();
            } else {
                // A null file list is treated like a list with no matching folder.
                driveService.createFolder();
            }
        };

        // Only RecoverableAuthException leads to action, by launching its intent through
        // MainActivity's signInLauncher. The activity passed to connectDrive must therefore be a
        // MainActivity or the cast throws. Other failures are ignored here.
        OnFailureListener flFailureListener = e -> {
            if (e instanceof RecoverableAuthException) {
                Intent recoverIntent = ((RecoverableAuthException) e).getIntent();
                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.signInLauncher.launch(recoverIntent);
            }
        };

        driveService.listFiles().addOnSuccessListener(flSuccessListener).addOnFailureListener(flFailureListener);
    }

    /**
     * Token and service are cleared first, so isConnected is false at once. The sign-in client's
     * signOut runs only when a listener is given, while the FirebaseAuth call and the socket topic
     * clear always run.
     */
    public void signOut(Activity activity, OnCompleteListener listener) {
        firebaseToken = "";
        driveService = null;
        if (listener != null) {
            signInClient.signOut().addOnCompleteListener(activity, listener);
        }
        firebaseAuth.k();
        SocketSyncManager.getInstance().clearTopic();
    }
}
