/*
 * Checks that run() on c_2 gives its callback no result right away. The single result arrives only
 * after the main looper has run its posted tasks, and it is the onAdFailedToLoad call with an m_2.
 */
package C1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import q1.g_2;
import q1.m_2;

@RunWith(RobolectricTestRunner.class)
public class LoadRunnableTest {
    @Test
    public void loadReportsNoFillLaterOnTheMainThread() {
        final List<Object> results = new ArrayList<>();
        // The callback records whatever reaches either method in one list, so both the count and
        // the order of results can be checked.
        new c_2(RuntimeEnvironment.getApplication(), "unit", new g_2.a_2().g(), new b_2() {
            @Override
            public void onAdLoaded(a_2 interstitialAd) {
                results.add(interstitialAd);
            }

            @Override
            public void onAdFailedToLoad(m_2 loadAdError) {
                results.add(loadAdError);
            }
        }).run();
        // Nothing arrived during run(), so the result must have been posted rather than delivered
        // inline.
        assertTrue(results.isEmpty());

        // Robolectric holds posted tasks on the main looper until idle() runs them.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        // Exactly one result, and it came through onAdFailedToLoad.
        assertTrue(results.get(0) instanceof m_2);
    }
}
