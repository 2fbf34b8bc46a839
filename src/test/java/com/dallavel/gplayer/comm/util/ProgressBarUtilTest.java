/*
 * Checks how ProgressBarUtil maps long progress and total values onto an int-ranged ProgressBar,
 * including the divisor it keeps between a setProgressWithTotal call and later setProgress calls.
 */
package com.dallavel.gplayer.comm.util;

import static org.junit.Assert.assertEquals;

import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProgressBarUtilTest {
    /**
     * JUnit builds a new test instance per test, so each test starts from a fresh bar with the
     * framework's default max and progress.
     */
    private final ProgressBar bar = new ProgressBar(RuntimeEnvironment.getApplication(), null,
            android.R.attr.progressBarStyleHorizontal);

    private void assertBar(int max, int progress) {
        assertEquals(max, bar.getMax());
        assertEquals(progress, bar.getProgress());
    }

    @Test
    public void totalsThatFitAnIntAreUsedAsIs() {
        ProgressBarUtil.setProgressWithTotal(bar, 250, 1000);
        assertBar(1000, 250);
        ProgressBarUtil.setProgress(bar, 600);
        assertBar(1000, 600);
    }

    @Test
    public void largerTotalsAreScaledAndLaterProgressUsesTheSameDivisor() {
        ProgressBarUtil.setProgressWithTotal(bar, 2_500_000_000L, 5_000_000_000L);
        // 5e9 is above Integer.MAX_VALUE, so both values are divided by 10: the total becomes 5e8
        // and the progress 2.5e8.
        assertBar(500_000_000, 250_000_000);
        // A bare setProgress reuses the last divisor of 10, so 4e9 becomes 4e8 against the same
        // max.
        ProgressBarUtil.setProgress(bar, 4_000_000_000L);
        assertBar(500_000_000, 400_000_000);

        // Divided by 10, then by 50: 1e12 becomes 2e9, a divisor of 500.
        ProgressBarUtil.setProgressWithTotal(bar, 500_000_000_000L, 1_000_000_000_000L);
        assertBar(2_000_000_000, 1_000_000_000);
    }

    @Test
    public void zeroTotalAndNoTotalYetDoNotDivideByZero() {
        ProgressBarUtil.setProgress(bar, 50);
        // With no total set yet, the progress is not applied, and the bar keeps its default max of
        // 100 and progress of 0.
        assertBar(100, 0);
        ProgressBarUtil.setProgressWithTotal(bar, 0, 0);
        // A zero total sets max to zero and progress to zero without any division.
        assertBar(0, 0);
    }
}
