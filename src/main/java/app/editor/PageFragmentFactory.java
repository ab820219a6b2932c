/*
 * Keeps one shared page selection, an R.id value, and turns it into a new fragment on request.
 * Callers set the selection with setSelectedPage and then call createFragment, which maps each of
 * six screen ids to its own fragment class.
 */
package app.editor;

import androidx.fragment.app.Fragment;

import com.veltetor.mobile.comicbookscriptwriter.R;

import app.editor.ui.MainTabsFragment;
import app.fragments.MainPagerFragment;
import app.files.ui.CloudFilesFragment;
import app.screenplay.ui.EditorFragment;
import app.screenplay.ui.SampleFetchFragment;
import app.screenplay.ui.ScriptEditorFragment;

/**
 * Singleton Design Pattern
 */
public class PageFragmentFactory {
    private static PageFragmentFactory instance;
    private int selectedPage;

    private PageFragmentFactory() {
        // Default to the first page
        selectedPage = R.id.screen_editor;
    }

    /**
     * The instance is created on the first call and returned on every later one, so all callers
     * share one selection.
     */
    public static PageFragmentFactory getInstance() {
        if (instance == null) {
            instance = new PageFragmentFactory();
        }
        return instance;
    }

    public int getSelectedPage() {
        return selectedPage;
    }

    /**
     * Each call builds a fresh fragment and nothing is cached, so two calls with the same
     * selection give two separate objects.
     */
    public Fragment createFragment() {
        switch (selectedPage) {

                case R.id.screen_editor:
                    return new ScriptEditorFragment();

                case R.id.screen_file_browse:
                    return new CloudFilesFragment();

                case R.id.screen_options:
                    return new MainTabsFragment();

                case R.id.screen_plot:
                    return new MainPagerFragment();

                case R.id.screen_title:
                    return new EditorFragment();

                case R.id.screen_news:
                    return new SampleFetchFragment();

        }
        // A selectedPage with no case returns null.
        return null;
    }

    /**
     * Any int is stored without a check, and an id outside the six cases only shows up later, when
     * createFragment is called.
     */
    public void setSelectedPage(int selectedPage) {
        this.selectedPage = selectedPage;
    }
}
