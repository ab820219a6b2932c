/*
 * Base for row click handlers, holding the DocumentFile and the listener that receives its
 * actions.
 */
package filebrowser;

import android.view.View;

import app.documentfile.DocumentFile;

public abstract class ItemClickHandler implements View.OnClickListener
{
    protected DocumentFile item;
    protected ItemActionListener actionListener;
}
