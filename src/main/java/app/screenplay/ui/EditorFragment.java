/*
 * When its view is created, this fragment inflates the editor layout, hands seven EditText
 * meta-data fields to the shared ScriptEditor singleton, and wires the nested AppNavBntFragment to
 * the drawer and navigation view. While the fragment is started, the editor's meta-data flag is
 * set and the nested AppNavFragment shows the title item as selected. Every pause saves the script
 * through ScriptEditorFragment.saveScript.
 */
package app.screenplay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.editor.ScriptEditor;

import com.veltetor.mobile.comicbookscriptwriter.MainActivity;
import com.veltetor.mobile.comicbookscriptwriter.R;
import com.veltetor.mobile.comicbookscriptwriter.view.AppNavBntFragment;
import com.veltetor.mobile.comicbookscriptwriter.view.AppNavFragment;
import com.google.android.material.navigation.NavigationView;

public class EditorFragment extends Fragment {
	
	private ScriptEditor store;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
				
		store = ScriptEditor.getInstance();
		View view = inflater.inflate(R.layout.fragment_screen_editor, container,
				false);
		
		/*
		 * Initialize meta-data fields
		 */
		
	    EditText editTitle = (EditText) view.findViewById(R.id.edit_title);
		// The variable names differ from the view ids they are bound to: editIssue holds
		// edit_author, editDate holds edit_artist, and so on. Only the order of the arguments to
		// setMetaDataFields below decides which field is which.
		EditText editIssue = (EditText) view.findViewById(R.id.edit_author);
		EditText editDate = (EditText) view.findViewById(R.id.edit_artist);
		EditText editName = (EditText) view.findViewById(R.id.edit_producer);
		EditText editAddress = (EditText) view.findViewById(R.id.edit_description);
		EditText editPhone = (EditText) view.findViewById(R.id.edit_copyright);
		EditText editEmail = (EditText) view.findViewById(R.id.edit_genre);

		// The views are passed by position, from the edit_title view first to the edit_genre view
		// last.
		store.setMetaDataFields(editTitle, editIssue, editDate,
				editName, editAddress, editPhone, editEmail);
		
		DrawerLayout dLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
		NavigationView nView = (NavigationView) view.findViewById(R.id.nav_view);
		
		// The layout must declare an AppNavBntFragment with id fragment_nav. Otherwise the cast
		// fails, or the next line throws on a null result.
		AppNavBntFragment navFragment = (AppNavBntFragment) getChildFragmentManager().findFragmentById(R.id.fragment_nav);
		navFragment.setDrawerAndNavigation(dLayout, nView);
		
		return view;
	}
	
	@Override
	public void onPause() {
		
		super.onPause();
		// Saving on each pause means edits are written whenever the screen loses the foreground,
		// not only when it is closed.
		saveScript();
	}
	
	public void saveScript() {

		// Hands this fragment's context to the static saver. getContext() returns null once the
		// fragment is detached.
		ScriptEditorFragment.saveScript(getContext(), true);
	}

	@Override
	public void onStart() {
		
		super.onStart();
		// Cleared again in onStop, so the flag is true only between onStart and onStop.
		store.setMetaDataFlag(true);
		
		AppNavFragment navFragment = (AppNavFragment) getChildFragmentManager().findFragmentById(R.id.fragment_app_nav);
		// The cast throws if the hosting activity is not a MainActivity.
		navFragment.setMainActivity((MainActivity) getActivity());
		navFragment.selectItem(R.id.screen_title);
	}
	
	@Override
	public void onStop() {
		
		super.onStop();
		store.setMetaDataFlag(false);
	}
}
