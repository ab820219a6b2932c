/*
 * Redirects the five-argument query on any DocumentsProvider to that provider's Bundle-taking
 * query through the real object.
 */
package host;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Robolectric's content resolver hands a query to a provider's old five-argument form, which a
 * documents provider refuses; the system's resolver uses the Bundle form. This routes one to the other.
 */
@Implements(DocumentsProvider.class)
public class ShadowDocumentsProvider {
    @RealObject
    private DocumentsProvider provider;

    @Implementation
    protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Selection, its arguments and sort order are dropped, so the Bundle query always receives
        // null query arguments.
        return provider.query(uri, projection, (Bundle) null, null);
    }
}
