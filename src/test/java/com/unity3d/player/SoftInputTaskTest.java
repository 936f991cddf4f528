/*
 * Checks that reportSoftInputStr posts a SoftInputTask to the main looper and that, once run, the
 * task applies the text, close state and reset flag to the player's fields. report idles the
 * looper after each call, so each assertion sees the task already run.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SoftInputTaskTest {

    private final UnityPlayer player = new UnityPlayer(RuntimeEnvironment.getApplication());

    private void report(String text, int closeState, boolean reset) {
        player.reportSoftInputStr(text, closeState, reset);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void typedTextAndCloseReachPlayer() {
        // Close state 0 only sets the text; close state 1 also marks the soft keyboard closed.
        report("hello", 0, false);
        assertEquals("hello", player.inputString);
        assertFalse(player.softInputClosed);

        report("hello world", 1, false);
        assertEquals("hello world", player.inputString);
        assertTrue(player.softInputClosed);
    }

    @Test
    public void resetNullTextAndOtherCloseStates() {
        // Close state 2 and null text are expected to leave the earlier string and the closed flag
        // untouched. A reset clears the string to empty and ignores the text it was given.
        report("kept", 2, false);
        report(null, 0, false);
        assertEquals("kept", player.inputString);
        assertFalse(player.softInputClosed);

        report("ignored", 0, true);
        assertEquals("", player.inputString);
        assertFalse(player.softInputClosed);
    }
}
