package app.search;

import android.graphics.Color;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.widget.TextView;

public class HighlightSpan {
    private Spannable spannable;
    private BackgroundColorSpan colorSpan;
    private TextView view;

    /**
     * Highlights count characters from start, so start + count must not exceed the text length.
     * Any earlier highlight is removed first.
     */
    public void highlightRange(TextView source, int start, int count) {
        clearHighlight();
        this.colorSpan = new BackgroundColorSpan(Color.YELLOW);
        this.spannable = Spannable.Factory.getInstance().newSpannable(source.getText());
        this.spannable.setSpan(this.colorSpan, start, start + count, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        source.setText(this.spannable);
        this.view = source;
    }

    /**
     * Removes only the span added by the latest highlightRange, from the text the view now holds
     * (setText keeps a copy). Does nothing before the first call.
     */
    public void clearHighlight() {
        if (this.spannable != null) {
            ((Spannable) this.view.getText()).removeSpan(this.colorSpan);
        }
    }
}
