/*
 * A find-and-replace dialog over the ScriptEditor's page tree. findNext and replaceNext store the
 * SearchMatch returned by the TextSearcher in currentMatch, advance the searcher, select the
 * match's page and refresh the editor views. After a short post to the main looper,
 * highlightAndScroll finds the editor row for the match, highlights the text in the proper
 * TextView and scrolls the editor to it. The text in the two fields is kept across dismissals of
 * the same fragment instance.
 */
package app.screenplay.ui;

import app.editor.ScriptEditor;
import app.editor.SettingsManager;
import app.script.StoryItem;
import app.search.HighlightSpan;
import app.search.ItemViews;
import app.search.SearchMatch;
import app.search.TextSearcher;
import app.tree.TreeNode;
import app.util.DialogUtils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.veltetor.mobile.comicbookscriptwriter.R;
import com.github.johnkil.print.PrintView;

import java.util.List;

public class FindReplaceDialog extends DialogFragment {

    /**
     * The saved text is restored into the fields in onCreateDialog and updated in onDismiss.
     */
    private String savedFindText = "";
    private String savedReplaceText = "";
    private EditText findField, replaceField;
    private ScriptEditor store;
    private TextSearcher finder;
    private HighlightSpan highlighter;
    /**
     * Set by findNext and replaceNext, and read by locateMatchTarget and highlightInView, so those
     * two can only work after a successful search.
     */
    private SearchMatch currentMatch;
    
    public FindReplaceDialog() {
		this.store = ScriptEditor.getInstance();
		// The searcher is built once, on the page tree the editor holds when the dialog is
		// constructed.
		finder = new TextSearcher(store.getPageTree());
	}

    /**
     * Finds the editor row whose tag is the same object (reference equality) as the matched node's
     * value. The item node is used when there is one, else the panel. If no row matches, the
     * target keeps a null match and a top of 0.
     */
    private MatchTarget locateMatchTarget() {

        MatchTarget target = new MatchTarget();
        List<ItemViews> rows = store.getRows();
        int top = 0;
        for (int i = 0; i < rows.size(); i++) {
        	ItemViews item = rows.get(i);
        	if (currentMatch.getItem() != null) {
        		if (currentMatch.getItem().getValue() == item.getTag()) {
                    target.setMatch(item);
                    // getTop is relative to the row's parent view, and it becomes the base of the
                    // scroll position computed in highlightAndScroll.
                    top = item.getView().getTop();
                    break;
                }
        	} else {
        		if (currentMatch.getPanel().getValue() == item.getTag()) {
                    target.setMatch(item);
                    top = item.getView().getTop();
                    break;
                }
        	}
        }
        target.setTop(top);
        return target;
    }

    /**
     * Holds the result of locateMatchTarget: the matching row, or null, together with that row's
     * top position in pixels.
     */
    private class MatchTarget {
    	private int top;
    	private ItemViews match;
		public int getTop() {
			return top;
		}
		public ItemViews getMatch() {
			return match;
		}
		public void setMatch(ItemViews match) {
			this.match = match;
		}
		public void setTop(int top) {
			this.top = top;
		}
    }

    private void highlightAndScroll(String text) {
    	
    	MatchTarget target = locateMatchTarget();
        // Every branch below dereferences item, so a row matching currentMatch must exist among
        // the editor rows.
        ItemViews item = target.getMatch();
        int offset = 0;
		TreeNode child = currentMatch.getItem();
		// The setting is read on each call, so a change to it affects the next highlight.
		boolean screenplayStyle = SettingsManager.getInstance().isExportOption(SettingsManager.ExportOption.Screenplay_Style);

		// Only Character child items split the match by region. Other child items are always
		// highlighted in the description view.
		if (child != null) {
			StoryItem childItem = (StoryItem) child.getValue();
			if (childItem.getType() == StoryItem.ItemType.Character) {
				// The Dialouge region is highlighted in the description view, just like
				// non-Character items.
				SearchMatch.Region match = currentMatch.getRegion();
				switch (match) {
				case Name:
					offset = highlightInView(item.getNameView(), text);
					break;
				case Balloon:
					offset = highlightInView(item.getBalloonView(), text);
					break;
				case Dialouge:
					offset = highlightInView(item.getDescriptionView(), text);
					break;
				}
			} else {
				offset = highlightInView(item.getDescriptionView(), text);				
			}
		} else if (screenplayStyle) {
			SearchMatch.Section match = currentMatch.getSection();
			switch (match) {
			case Header:
				offset = highlightInView(item.getTitleView(), text);
				break;
			case Description:
				offset = highlightInView(item.getDescriptionView(), text);
				break;
			}
		} else {
			offset = highlightInView(item.getDescriptionView(), text);
		}

		/*
		 * 
		 * finally scroll the editor view so the hit is visible
		 */

		int scrollTop = target.getTop() + offset;
        store.scrollTo(scrollTop);
    }
    
    private int highlightInView(TextView view, String text) {
    	
    	// getLayout() is null before the view is laid out. In that case top stays 0, and the
    	// scroll lands on the row's top rather than on the hit's line.
    	Layout layout = view.getLayout();
    	int top = 0;
		if (layout != null) {
			// The match offset is a character index into this view's text. The top of the line
			// containing it gives the vertical offset inside the view.
			int line = layout.getLineForOffset(currentMatch.getOffset());
			top = layout.getLineTop(line);
		}
		// Highlights text.length() characters from the match offset. When called from replaceNext,
		// that is the length of the replacement text.
		highlighter.highlightRange(view, currentMatch.getOffset(), text.length());
		return top;
	}

	private void highlightLater(String text) {

        // Posting with a 10 ms delay runs the highlight after the caller has returned, so the
        // views refreshed just before are read later rather than at once.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

               highlightAndScroll(text);
            }

        }, 10);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

		// DialogUtils gets this context before any of the showMessage calls in the find and
		// replace methods.
		DialogUtils.setContext(getContext());
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_find_replace, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

	    builder.setView(view);
        final Dialog dialog = builder.create();

        final android.view.WindowManager.LayoutParams wmLayoutParams = dialog.getWindow().getAttributes();
        // Places the dialog at the top-left corner instead of the default centred position.
        wmLayoutParams.gravity = android.view.Gravity.LEFT | android.view.Gravity.TOP;

	    // Close button
 	    PrintView closeView = (PrintView) view.findViewById(R.id.icon_close);
 	    closeView.setOnClickListener(new View.OnClickListener() {
 	        @Override
 	        public void onClick(View arg0) {
 	        	dialog.dismiss();
 	        }
 	    });

        this.highlighter = new HighlightSpan();
 	    this.findField = (EditText) view.findViewById(R.id.find_text);
 	    // Restores the text from the previous dismissal. It is empty the first time the dialog
 	    // opens.
 	    this.findField.setText(savedFindText);
        this.replaceField = (EditText) view.findViewById(R.id.replace_text);
        this.replaceField.setText(savedReplaceText);

 	    Button findBtn = (Button) view.findViewById(R.id.find_button);
 	    findBtn.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				findNext();
 			}	    	
 		});

	    Button replaceAllBtn = (Button) view.findViewById(R.id.replace_all);
	    replaceAllBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				replaceAll();
			}	    	
		});

	    Button replaceBtn = (Button) view.findViewById(R.id.replace_button);
	    replaceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				replaceNext();
			}	    	
		});

	    return dialog;
	}

    @Override
    public void onDismiss(DialogInterface dialog) {
    	
    	// Saves the field text for the next onCreateDialog, and clearHighlight removes the spans
    	// left by the last find or replace.
    	this.savedFindText = findField.getText().toString();
    	this.savedReplaceText = replaceField.getText().toString();
    	highlighter.clearHighlight();
    	super.onDismiss(dialog);
    }
    
    public void findNext() {

		String findText = findField.getText().toString();
		// An empty search string is rejected with a message, and no search runs.
		if (findText.length() == 0) {
			DialogUtils.showMessage(R.string.find_text_empty, R.string.error, null, false);
			return;
		}
		currentMatch = finder.find(findText);
        if(currentMatch == null) {
        	// The listener passed with the not-found message calls findNext again, using whatever
        	// text is then in the field.
        	DialogUtils.showMessage(R.string.find_not_found, R.string.error, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) { findNext(); }
			}, true);
			return;
		}
		// advanceOffset is called only after a hit; a null result returns above without touching
		// the searcher.
		finder.advanceOffset();
		// The match's page is selected and the views rebuilt before the delayed highlight looks up
		// the rows.
		store.selectNode(currentMatch.getPage());
		store.refreshViews();
		highlightLater(findText);
	}

    public void replaceNext() {

		String findText = findField.getText().toString();
		if (findText.length() == 0) {
			DialogUtils.showMessage(R.string.find_text_empty, R.string.error, null, false);
			return;
		}
		String replaceText = replaceField.getText().toString();
    	// Unlike the search text, an empty replacement is also rejected, so replacing cannot be
    	// used to delete text.
    	if (replaceText.length() == 0)  {
			DialogUtils.showMessage(R.string.replace_text_empty, R.string.error, null, false);
			return;
		}
    	currentMatch = finder.replaceMatch(findText, replaceText);
    	if(currentMatch == null)  {
    		DialogUtils.showMessage(R.string.find_not_found, R.string.error, new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) { replaceNext(); }
    		},true);            
    		return;
    	}
    	finder.advanceOffset();
		store.selectNode(currentMatch.getPage());
		store.refreshViews();
		// The highlight covers the replacement text, whose length may differ from the search text.
		highlightLater(replaceText);
	}

    public void reloadMatcher() {

		TreeNode page = store.getCurrentPageNode();
		// Passes the editor's current page node, which may differ from the tree the searcher was
		// built on.
		finder.collectEntries(page);
	}

    public void replaceAll() {

		String findText = findField.getText().toString();

		if (findText.length() == 0)  {
			DialogUtils.showMessage(R.string.find_text_empty, R.string.error, null, false);
			return;
		}

		String replaceText = replaceField.getText().toString();
		if (replaceText.length() == 0)  {
			DialogUtils.showMessage(R.string.replace_text_empty, R.string.error, null, false);
			return;
		}
		// No match is selected or highlighted here. The confirmation is shown whatever number of
		// replacements was made, since no result is checked.
		finder.replaceAll(findText, replaceText);
		store.refreshViews();
		DialogUtils.showMessage(R.string.replace_all_msg, R.string.error, null, false);
	}
}
