/*
 * Bundles a view and a tag object with four text views that callers attach through setters after
 * construction. Each text-view getter returns null until its setter has run.
 */
package app.search;

import android.view.View;
import android.widget.TextView;

public class ItemViews {
    /**
     * Both are fixed at construction; no setter replaces the view or the tag.
     */
    private View view;
    private Object tag;

    /**
     * These are filled only by the matching setters, so code that reads them must allow for null.
     */
    private TextView balloonView;
    private TextView descriptionView;
    private TextView nameView;
    private TextView titleView;

    public ItemViews(View view, Object tag) {
        this.view = view;
        this.tag = tag;
    }

    public TextView getBalloonView() {
        return balloonView;
    }

    public TextView getDescriptionView() {
        return descriptionView;
    }

    public TextView getNameView() {
        return nameView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public View getView() {
        return view;
    }

    public Object getTag() {
        return tag;
    }

    public void setBalloonView(TextView src) {
        this.balloonView = src;
    }
    public void setDescriptionView(TextView src) {
        this.descriptionView = src;
    }
    public void setNameView(TextView src) {
        this.nameView = src;
    }
    public void setTitleView(TextView src) {
        this.titleView = src;
    }
}
