/*
 * Drives the app through Robolectric to check the options screen's purchase rows and the ad views.
 * The purchase test first signs in on the files screen so that a user record exists. It then opens
 * the options screen, clicks every buy button and simulates a return from the store with a
 * lifecycle restart. After each return it reads the rows through assertRows and the stored record
 * through record: first nothing is owned, then, once setPurchasedForTests marks both products,
 * both are owned and stored. The helpers share no state of their own, and each test begins with
 * AppHost.setUp.
 */
package app.editor.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.veltetor.mobile.comicbookscriptwriter.MainActivity;
import com.veltetor.mobile.comicbookscriptwriter.R;
import com.veltetor.mobile.comicbookscriptwriter.controller.database.DatabaseManager;
import com.veltetor.mobile.comicbookscriptwriter.controller.database.UserDatabaseObject;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;

import app.sync.SocketSyncManager;
import billing.BillingManager;
import host.AppHost;
import host.LocalDriveServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Purchases through the billing stand-in, ads through the ads stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp")
public class PurchaseTest {
    /** The user opens a screen from the app drawer. */
    private static void show(MainActivity activity, int screen) {
        // Opens the drawer through the up button before picking the screen's radio button; each
        // idle lets posted fragment work run before the next step reads views.
        activity.findViewById(R.id.mainScreenUpBnt).performClick();
        AppHost.idle(500);
        ((RadioButton) activity.findViewById(screen)).performClick();
        AppHost.idle(500);
    }

    /** The no-ads and Pro rows: the buy buttons while unbought, the owned state and the manage buttons once bought. */
    private static void assertRows(MainActivity activity, boolean noAds, boolean monthly) {
        // Both tables stay visible either way; noAds true expects the owned marker shown and the
        // buy options INVISIBLE, and false the reverse, so a GONE view fails these checks.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noadsTable).getVisibility());
        assertEquals(noAds ? View.VISIBLE : View.INVISIBLE, activity.findViewById(R.id.noadsActive).getVisibility());
        assertEquals(noAds ? View.INVISIBLE : View.VISIBLE, activity.findViewById(R.id.noadsOptions).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.proTable).getVisibility());
        // With monthly owned, the monthly buy button hides while its manage button and the
        // alternate yearly button appear; for example assertRows(activity, false, false) expects
        // buyMonthBtn VISIBLE and manageMonthBtn INVISIBLE.
        assertEquals(monthly ? View.INVISIBLE : View.VISIBLE, activity.findViewById(R.id.buyMonthBtn).getVisibility());
        assertEquals(monthly ? View.VISIBLE : View.INVISIBLE, activity.findViewById(R.id.manageMonthBtn).getVisibility());
        assertEquals(monthly ? View.VISIBLE : View.INVISIBLE, activity.findViewById(R.id.buyYearAltBtn).getVisibility());
    }

    /** The user's purchases in the record the app keeps in the Firestore replacement, found by e-mail. */
    private static Map<String, Object> record(String email) {
        // The snapshot listener fills this list, and the query is removed after 100 ms of idle, so
        // the result is only what arrived in that window.
        List<DocumentSnapshot> found = new ArrayList<>();
        ListenerRegistration query = FirebaseFirestore.getInstance().collection("users").u("email", email)
                .addSnapshotListener((snapshots, e) -> found.addAll(snapshots.getDocuments()));
        AppHost.idle(100);
        query.remove();
        // Exactly one document must match the e-mail; no match or a duplicate fails here before
        // get(0) is reached.
        assertEquals(1, found.size());
        // Only the record's Android purchases map is returned, keyed by the UserDatabaseObject
        // constants the tests read.
        return found.get(0).toObject(UserDatabaseObject.class).getAndroidPurchases();
    }

    /** The user comes back to the app from the store's screens. */
    private static void comeBack(ActivityController<MainActivity> controller) {
        // Walks the activity through pause, stop, restart, start and resume, as when the user
        // leaves for the store and returns; the checks after each call rely on this pass to
        // refresh the rows.
        controller.pause().stop().restart().start().resume();
        AppHost.idle(500);
    }

    /** The rows through the billing stand-in, unpaid until the test's own purchase, which then reaches the user's record. */
    @Test
    public void purchasesFollowTheBillingStandIn() throws Exception {
        // Unlike the ad test, this one also starts the local drive server, and the test stops it
        // at its end.
        AppHost.setUp();
        LocalDriveServer drive = AppHost.startDrive();
        AppHost.grantFolder();
        ActivityController<MainActivity> controller = AppHost.start();
        MainActivity activity = controller.get();
        // Sign in on the files screen's Drive tab; the app makes the user's record.
        show(activity, R.id.screen_file_browse);
        ((TabLayout) activity.findViewById(R.id.tlHomeTabs)).getTabAt(2).view.performClick();
        AppHost.idle(500);
        // The account is set before the button is clicked, so the sign-in flow that the click
        // starts picks it up.
        GoogleSignIn.setSignInAccountForTests("writer@example.com");
        ((ViewGroup) activity.findViewById(R.id.signin_button)).getChildAt(0).performClick();
        // The click starts an activity for result; the test answers it with RESULT_OK and an empty
        // intent, then waits until the database manager holds a user object.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
        AppHost.waitFor(() -> DatabaseManager.getInstance().getUserObject() != null);

        show(activity, R.id.screen_options);
        // Before any purchase both rows offer buying, and the price and yearly product texts must
        // be exactly these strings.
        assertRows(activity, false, false);
        assertEquals("2.99", ((TextView) activity.findViewById(R.id.noadsPrice)).getText().toString());
        assertEquals("pro_yearly", ((TextView) activity.findViewById(R.id.yearProduct)).getText().toString());

        // The store's purchase screens end unpaid: nothing is owned and the Pro paths stay closed.
        for (int id : new int[] {R.id.buyAdsFreeBtn, R.id.buyMonthBtn, R.id.buyYearBtn}) activity.findViewById(id).performClick();
        // Each buy button has been clicked once; the return alone must leave the rows unbought,
        // the record with no ad-free flag and an empty subscription type, and Pro access closed.
        comeBack(controller);
        assertRows(activity, false, false);
        Map<String, Object> purchases = record("writer@example.com");
        // The boxed false is compared as an object, so a missing key, read as null, fails just as
        // true would.
        assertEquals(false, purchases.get(UserDatabaseObject.HAS_AD_FREE));
        assertEquals("", purchases.get(UserDatabaseObject.SUB_TYPE));
        assertFalse(SocketSyncManager.getInstance().hasProAccess());

        // The test's own purchase in the store: the rows show it owned and the record carries it.
        BillingManager.setPurchasedForTests("no_ads", true);
        BillingManager.setPurchasedForTests("pro_monthly", true);
        // Only after this return do both rows show owned; the record then carries the subscription
        // type and an order number, and Pro access opens.
        comeBack(controller);
        assertRows(activity, true, true);
        purchases = record("writer@example.com");
        assertEquals(true, purchases.get(UserDatabaseObject.HAS_AD_FREE));
        assertEquals("pro_monthly", purchases.get(UserDatabaseObject.SUB_TYPE));
        // assertNotEquals against "" also passes on null, so this rules out only an empty order
        // number.
        assertNotEquals("", purchases.get(UserDatabaseObject.SUB_ORDER_NUM));
        assertTrue(SocketSyncManager.getInstance().hasProAccess());
        drive.stop();
    }

    /** With the app's own conditions (isFirstRun is never set) no interstitial is asked for and the files screen's banner stays hidden. */
    @Test
    public void adsStayOffWhereTheAppsConditionsSaySo() throws Exception {
        // No sign-in and no drive server here; three seconds of idle give any delayed ad request
        // time to run before the checks.
        AppHost.setUp();
        AppHost.grantFolder();
        MainActivity activity = AppHost.start().get();
        AppHost.idle(3000);
        show(activity, R.id.screen_file_browse);
        FrameLayout banner = activity.findViewById(R.id.adView);
        // The banner must be GONE and hold no child view, so no ad view was ever added to it.
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());
        assertFalse(activity.isInterstitialLoaded());
    }
}
