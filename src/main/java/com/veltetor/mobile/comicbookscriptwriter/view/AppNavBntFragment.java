/*
 * Fragment with a button that opens the navigation drawer and a sync status icon. The icon is
 * polled every 2.5 seconds on the main thread: onResume starts a chain in which
 * refreshSyncStatusIcon posts refreshTask, which calls it again, and onPause stops the chain.
 * setDrawerAndNavigation must be called before the button is clicked.
 */
package com.veltetor.mobile.comicbookscriptwriter.view;

import app.sync.SocketSyncManager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.veltetor.mobile.comicbookscriptwriter.R;
import com.github.johnkil.print.PrintView;
import com.google.android.material.navigation.NavigationView;

public class AppNavBntFragment extends Fragment {

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private PrintView syncStatusIcon;

    private Handler handler;
    /**
     * Each run re-enters refreshSyncStatusIcon, which posts this task again, forming the polling
     * loop.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshSyncStatusIcon();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout;
        ImageButton bnt;

        //get the main view.
        layout = inflater.inflate(R.layout.app_toggle_nav_fragment_layout, container, false);

        bnt = layout.findViewById(R.id.mainScreenUpBnt);
        //set the click handler to open the nav pane.
        bnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // drawerLayout and navigationView are null until setDrawerAndNavigation is called.
                drawerLayout.openDrawer(navigationView);
            }
        });

        //get the sync status icon.
        syncStatusIcon = layout.findViewById(R.id.syncStatusIcon);
        // The icon stays hidden until the first refresh decides its state.
        syncStatusIcon.setVisibility(View.INVISIBLE);

        // Bound to the main looper so that the posted refreshes change views on the UI thread.
        handler = new Handler(Looper.getMainLooper());

        //return the view.
        return layout;
    }

    @Override
    public void onPause() {
        super.onPause();

        //stop looking for sync changes.
        handler.removeCallbacks(refreshTask);
    }

    @Override
    public void onResume() {
        super.onResume();

        //show the sync changes by restarting the timer.
        refreshSyncStatusIcon();
    }

    public void setDrawerAndNavigation(DrawerLayout drawerLayout, NavigationView navigationView) {
        this.drawerLayout = drawerLayout;
        this.navigationView = navigationView;
    }

    /**
     * Keeps the sync status icon up to date.
     */
    public void refreshSyncStatusIcon() {

        // Shown only while a topic is subscribed: green when the socket is connected, red when it
        // is not.
        if(SocketSyncManager.getInstance().hasTopic()) {
            syncStatusIcon.setVisibility(View.VISIBLE);
            if(SocketSyncManager.getInstance().isConnected()) {
                syncStatusIcon.setIconColorRes(R.color.green_text);
            }
            else {
                syncStatusIcon.setIconColorRes(R.color.red_text);
            }
        }
        else {
            syncStatusIcon.setVisibility(View.INVISIBLE);
        }

        // Each call schedules the next run 2500 ms later, so the loop continues until onPause.
        handler.postDelayed(refreshTask, 2500);
    }
}
