/*
 * Navigation panel whose radio buttons switch the app's screen: a user's choice is passed to
 * MainActivity.showScreen as the checked button id. selectItem lets code mark the current screen
 * without firing that callback.
 */
package com.veltetor.mobile.comicbookscriptwriter.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.veltetor.mobile.comicbookscriptwriter.MainActivity;
import com.veltetor.mobile.comicbookscriptwriter.R;

public class AppNavFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup radioGroup;

    /**
     * Null until setMainActivity is called; selection changes made before then are ignored.
     */
    private MainActivity mainActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout;

        //get the layout from res.
        layout = inflater.inflate(R.layout.app_nav_layout, container, false);

        //get the container for the switches.
        radioGroup = (RadioGroup) layout.findViewById(R.id.appNavToggleSwitchContainer);

        //add a click callback to that container.
        radioGroup.setOnCheckedChangeListener(this);

        //return the layout
        return layout;
    }

    /**
     * Update the toggle switch to appear activated and link to the current screen.
     * @param screenId  Id of the currently showing screen.
     */
    public void selectItem(int screenId) {
        // The listener is detached so that a check made by code does not call showScreen again for
        // a screen already showing.
        radioGroup.setOnCheckedChangeListener(null);

        radioGroup.check(screenId);

        radioGroup.setOnCheckedChangeListener(this);
    }

    public void setMainActivity(MainActivity activity) {
        mainActivity = activity;
    }

    /**
     * <p>Called when the checked radio button has changed. When the
     * selection is cleared, checkedId is {@code -1}.</p>
     *
     * @param group     the group in which the checked radio button has changed
     * @param checkedId the unique identifier of the newly checked radio button
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        if(mainActivity != null) {
            // The -1 sent when the selection is cleared is passed on unchanged.
            mainActivity.showScreen(checkedId);
        }
    }
}
