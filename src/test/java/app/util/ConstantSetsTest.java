/*
 * Checks that ConstantSets.getNumbers returns the set {7, 20} and that it and HOLDER hand out the
 * very same instance.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class ConstantSetsTest {
    @Test
    public void holderHandsOutTheOneSet() {
        assertEquals(new HashSet<>(Arrays.asList(7, 20)), ConstantSets.getNumbers());
        assertSame(ConstantSets.getNumbers(), ConstantSets.HOLDER.getNumbers());
    }
}
