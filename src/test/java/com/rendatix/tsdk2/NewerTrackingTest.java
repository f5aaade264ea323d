/*
 * Tests that game data, events, the exit dialog and the activity lifecycle reach WA core. Results
 * are read back from messages logged under the WA tag and from the answers list.
 */
package com.rendatix.tsdk2;

import static android.content.DialogInterface.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class NewerTrackingTest extends GhwGame {
    @Test
    public void gameDataReachesWaCore() {
        platform.reportGameData(new CharacterInfo("s1", "Server 1", "hero-7", "Hero", 12));
        // One CharacterInfo gives three WA calls: server id, level and game user id.
        assertTrue(waLog().containsAll(Arrays.asList("setServerId s1", "setLevel 12", "setGameUserId hero-7")));
    }

    @Test
    public void eventIsTracked() {
        platform.trackEvent("level_up", Map.of("level", "12"));
        // The event's values appear in Map.toString form.
        assertTrue(waLog().contains("track level_up {level=12}"));
    }

    @Test
    public void exitAsksThePlayer() {
        int[] buttons = {BUTTON_POSITIVE, BUTTON_NEGATIVE};
        // The first pass clicks the positive button and the second the negative one, each on a
        // fresh exit dialog.
        for (int i = 0; i < 2; i++) {
            platform.exit(new Heard("exit"));
            Button button = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(buttons[i]);
            assertEquals(i == 0 ? "退出" : "取消", button.getText());
            button.performClick();
            // Idling the main looper runs the work the click posted, so the callback's answer is
            // in place before the next pass.
            shadowOf(getMainLooper()).idle();
        }
        // The positive button answers a plain "exit" and the negative one "exit cancel".
        assertEquals(Arrays.asList("setup", "exit", "exit cancel"), answers);
    }

    @Test
    public void lifecycleDrivesHeartBeatAndPay() {
        // The log is cleared so that only the lifecycle calls below are compared.
        ShadowLog.clear();
        host.pause().resume().pause().stop().destroy();
        // Each pause stops the heartbeat and resume starts it again. Stop logs nothing, and
        // destroy ends the pay proxy.
        assertEquals(Arrays.asList("stopHeartBeat", "startHeartBeat", "stopHeartBeat", "WAPayProxy.onDestroy"), waLog());
    }
}
