/*
 * Hosts a two-page swiper with a settings page and a page-setup page, and links its tabs and a
 * side navigation drawer. The `fragments` list holds one slot per page. `onCreateView` fills both
 * slots from the child fragment manager, and `createFragment` overwrites a slot whenever the pager
 * builds a page. On each page change, `onTabSelected` tells the page-setup page to save its format
 * and then tells the settings page to refresh its formats. The list must exist before the adapter
 * is set, because `createFragment` writes into it.
 */
package app.editor.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.veltetor.mobile.comicbookscriptwriter.MainActivity;
import com.veltetor.mobile.comicbookscriptwriter.R;
import com.veltetor.mobile.comicbookscriptwriter.view.AppNavBntFragment;
import com.veltetor.mobile.comicbookscriptwriter.view.AppNavFragment;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

/**
 * Its only state is the context, the page list and the last handled tab.
 */
public class MainTabsFragment extends Fragment {
    private Context context;
    /**
     * Raw list with exactly two slots: index 0 holds the `SettingsFragment` and index 1 the
     * `PageSetupFragment`. `onTabSelected` casts by these indexes, so the order must match
     * `createFragment`. A slot is null while that page does not exist.
     */
    private List fragments;
    /**
     * -1 matches no page, so the first page-change callback always goes through.
     */
    private int currentTab = -1;

    /***************************************************************************
     //local classes
     **************************************************************************/

    public class TabPagerAdapter extends FragmentStateAdapter {
        public TabPagerAdapter(Fragment fragment) {
            super(fragment);
        }

        @Override
        public Fragment createFragment(int position) {
            Fragment fragment = null;

            // Only positions 0 and 1 occur, because `getItemCount` returns 2. Any other position
            // would leave the fragment null.
            switch(position) {
                case 0:
                    fragment = new SettingsFragment();
                    break;
                case 1:
                    fragment = new PageSetupFragment();
                    break;
            }

            // Stores the created fragment by position so onTabSelected can reach it. A slot stays
            // null until the pager creates or restores that page.
            fragments.set(position, fragment);

            return fragment;
        }

        @Override
        public int getItemCount() {
            // Must equal the length of the titles array and the size of `fragments`. A larger
            // count would index past both in `configureTab` and `createFragment`.
            return 2;
        }
    }

    /***************************************************************************
     //module methods
     **************************************************************************/

    private void configureTab(TabLayout.Tab tab, int position) {
        // Titles are indexed by position and must match the order in createFragment: 0 is
        // settings, 1 is page setup.
        String[] titles = {this.context.getString(R.string.title_settings), this.context.getString(R.string.title_write)};

        tab.setText(titles[position]);
    }

    /**
     * Reacts once per real tab change. For example, moving from tab 1 to tab 0 sets `currentTab`
     * to 0, saves the page-setup format, then refreshes settings. Selecting tab 0 again returns at
     * once. The save always runs before the refresh, and each call is skipped when its page is
     * still null.
     */
    private void onTabSelected(int position) {
        if (this.currentTab == position)
            return;

        this.currentTab = position;

        PageSetupFragment pageSetup = (PageSetupFragment)fragments.get(1);

        if(pageSetup != null)
            pageSetup.saveCurrentFormat();

        SettingsFragment settings = (SettingsFragment)fragments.get(0);

        if(settings != null)
            settings.refreshFormats();
    }

    /***************************************************************************
     //public methods
     **************************************************************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_tabs, container, false);
        // Kept so that `configureTab`, called later by the mediator, can resolve the title
        // strings.
        this.context = this.getContext();

        /***************************************************************************
         //set up side navigation panel
         **************************************************************************/

        DrawerLayout drawerLayout = view.findViewById(R.id.drawer);
        NavigationView navigation = view.findViewById(R.id.navigation);
        // The button fragment comes from the layout itself and receives the drawer and panel it
        // will open.
        AppNavBntFragment navButton = (AppNavBntFragment)getChildFragmentManager().findFragmentById(R.id.navButton);

        navButton.setDrawerAndNavigation(drawerLayout, navigation);

        /***************************************************************************
         //create the page view adapter
         **************************************************************************/

        // Pages that the pager restores, under its tags "f0" and "f1", come back without
        // createFragment.
        this.fragments = new ArrayList(2);
        fragments.add(getChildFragmentManager().findFragmentByTag("f0"));
        fragments.add(getChildFragmentManager().findFragmentByTag("f1"));

        ViewPager2 viewPager = view.findViewById(R.id.viewPager);

        // Set only after `fragments` is built, since the adapter's `createFragment` writes into
        // that list.
        viewPager.setAdapter(new TabPagerAdapter(this));

        /***************************************************************************
         //tab layout mediator
         **************************************************************************/

        TabLayout tabLayout = view.findViewById(R.id.tabLayout);

        // The mediator asks `configureTab` for each position's title and keeps the tab selection
        // in step with the pager.
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> configureTab(tab, position));

        mediator.attach();

        /***************************************************************************
         //configure the tabLayout viewPager events
         **************************************************************************/

        currentTab = -1;

        // Each page change goes through `onTabSelected`, which ignores a repeat of the current
        // tab.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                onTabSelected(position);
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Done in `onStart` because it needs the hosting activity, cast to `MainActivity`. It then
        // marks `screen_options` as the chosen navigation item.
        AppNavFragment navigationView = (AppNavFragment)getChildFragmentManager().findFragmentById(R.id.navigationView);

        navigationView.setMainActivity((MainActivity)getActivity());
        navigationView.selectItem(R.id.screen_options);
    }
}
