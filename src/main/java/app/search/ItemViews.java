package app.search;

import android.view.View;
import android.widget.TextView;

/**
 * Pairs a row's root view with its tag. The four text views are not set by the constructor: they
 * stay null until their setters run, so callers must check before use.
 */
public class ItemViews {
    private View view;
    private Object tag;

    private TextView headerView;
    private TextView balloonView;
    private TextView nameView;
    private TextView dialogueView;

    public ItemViews(View view, Object tag) {
        this.view = view;
        this.tag = tag;
    }

    public TextView getHeaderView() {
        return headerView;
    }

    public TextView getBalloonView() {
        return balloonView;
    }

    public TextView getNameView() {
        return nameView;
    }

    public TextView getDialogueView() {
        return dialogueView;
    }

    public View getView() {
        return view;
    }

    public Object getTag() {
        return tag;
    }

    public void setHeaderView(TextView src) {
        this.headerView = src;
    }
    public void setBalloonView(TextView src) {
        this.balloonView = src;
    }
    public void setNameView(TextView src) {
        this.nameView = src;
    }
    public void setDialogueView(TextView src) {
        this.dialogueView = src;
    }
}
