package filebrowser;

import android.view.View;

/**
 * Base class for row click handlers. Subclasses set item and actionListener in their constructors
 * and register themselves on their views.
 */
public abstract class ItemClickHandler implements View.OnClickListener
{
    protected K.a_2 item;
    protected ItemActionListener actionListener;
}
