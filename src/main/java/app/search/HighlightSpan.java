package app.search;

import android.graphics.Color;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.widget.TextView;

public class HighlightSpan {
    private Spannable ss;
    private BackgroundColorSpan colorSpan;
    private TextView view;

    /**
     * Highlights count characters from match, so match + count must not exceed the text length.
     * Any earlier highlight is removed first.
     */
    public void highlightRange(TextView source, int match, int count) {
        clearHighlight();
        this.colorSpan = new BackgroundColorSpan(Color.YELLOW);
        this.ss = Spannable.Factory.getInstance().newSpannable(source.getText());
        this.ss.setSpan(this.colorSpan, match, match + count, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        source.setText(this.ss);
        this.view = source;
    }

    /**
     * Removes only the span added by the latest highlightRange, from the text the view now holds
     * (setText keeps a copy). Does nothing before the first call.
     */
    public void clearHighlight() {
        if (this.ss != null) {
            ((Spannable) this.view.getText()).removeSpan(this.colorSpan);
        }
    }
}
