/*
 * EditText that records every TextWatcher added to it, so that clearTextWatchers can remove them
 * all at once.
 */
package com.veltetor.mobile.comicbookscriptwriter.view;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.List;

public class CBSWEditText extends AppCompatEditText {

    /**
     * A raw list, so entries are cast back to TextWatcher when they are removed.
     */
    private List watchers = new ArrayList();

    public CBSWEditText(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * Add a {@link TextWatcher} to listen for changes that are
     * about to occur in the text, or have already occurred.
     */
    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        super.addTextChangedListener(watcher);

        // If this is called during the super constructor, field initializers have not yet run, so
        // watchers is null and that watcher is not recorded.
        if(watchers != null) {
            watchers.add(watcher);
        }
    }

    /**
     * Removes every watcher that was added to this view.
     */
    public void clearTextWatchers() {
        // A watcher removed on its own through removeTextChangedListener stays in this list and is
        // simply removed a second time here.
        for(Object obj : watchers) {
            super.removeTextChangedListener((TextWatcher) obj);
        }

        watchers.clear();
    }
}
