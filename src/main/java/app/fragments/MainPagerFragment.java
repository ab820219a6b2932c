/*
 * Hosts the main screen: a three-tab pager holding the plot point list, the category filter and
 * the label settings, with drawer and navigation fragments set up around it. The pager adapter
 * creates each tab's fragment by position, and the tab titles come from an array in the same
 * order. Adding or reordering a tab therefore means changing getItemCount, createFragment and the
 * title array together.
 */
package app.fragments;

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

public class MainPagerFragment extends Fragment {
    public class TabPagerAdapter extends FragmentStateAdapter {
        public TabPagerAdapter(Fragment handler) {
            super(handler);
        }

        @Override
        public int getItemCount() {
            // Must match the cases in createFragment and the length of the title array.
            return 3;
        }

        @Override
        public Fragment createFragment(int position) {
            switch (position) {
                case 0:
                    return new ScriptListFragment();
                case 1:
                    return new CategoryFilterFragment();
                case 2:
                    return new ColorSettingsFragment();
                default:
                    break;
            }
            // Reached only for positions outside 0 to 2, which the pager does not request while
            // the count is 3.
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_pager_fragment, container, false);
        DrawerLayout drawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) view.findViewById(R.id.nav_view);
        ((AppNavBntFragment) getChildFragmentManager().findFragmentById(R.id.appbarnav)).setDrawerAndNavigation(drawerLayout, navigationView);
        ViewPager2 pager = (ViewPager2) view.findViewById(R.id.pager);
        pager.setAdapter(new TabPagerAdapter(this));
        final Context context = getContext();
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        new TabLayoutMediator(tabLayout, pager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                // The position indexes the titles, so tab 1 gets the filter title; a position of 3
                // or more would throw.
                tab.setText((new String[] {
                    context.getString(R.string.comic_script),
                    context.getString(R.string.filter_category),
                    context.getString(R.string.color_settings)
                })[position]);
            }
        }).attach();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The cast fails unless the fragment under this id is an AppNavFragment. The plot
        // points entry is selected each time this runs.
        AppNavFragment appNavFragment = (AppNavFragment) getChildFragmentManager().findFragmentById(R.id.nav_fragment);
        appNavFragment.setMainActivity((MainActivity) getActivity());
        appNavFragment.selectItem(R.id.screen_plot);
    }
}
