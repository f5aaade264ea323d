/*
 * Passes each activity lifecycle callback to both Platform singletons, the newer one first, and
 * provides the polling helper that the tests use to wait for asynchronous SDK answers. onRestart,
 * onNewIntent and onConfigurationChanged go only to the newer Platform, the only one of the two
 * with those hooks.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/**
 * A game's activity: it hands its lifecycle to the SDK's Platform. It serves a game of either
 * generation, since a Platform with no components passes nothing on.
 */
public class GameActivity extends Activity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for any screen reaches both Platforms, whichever one started it, and each
        // passes it on to all of its components.
        com.rendatix.tsdk2.Platform.getInstance().onActivityResult(requestCode, resultCode, data);
        com.rendatix.tsdk.Platform.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        com.rendatix.tsdk2.Platform.getInstance().onStart();
        com.rendatix.tsdk.Platform.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        com.rendatix.tsdk2.Platform.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.rendatix.tsdk2.Platform.getInstance().onResume();
        com.rendatix.tsdk.Platform.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.rendatix.tsdk2.Platform.getInstance().onPause();
        com.rendatix.tsdk.Platform.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        com.rendatix.tsdk2.Platform.getInstance().onStop();
        com.rendatix.tsdk.Platform.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        com.rendatix.tsdk2.Platform.getInstance().onDestroy();
        com.rendatix.tsdk.Platform.getInstance().onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The SDK hears the back press before super's default handling runs.
        com.rendatix.tsdk2.Platform.getInstance().onBackPressed();
        com.rendatix.tsdk.Platform.getInstance().onBackPressed();
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        com.rendatix.tsdk2.Platform.getInstance().onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        com.rendatix.tsdk2.Platform.getInstance().onConfigurationChanged(newConfig);
    }

    /**
     * Runs the main looper, where the SDK's server answers arrive, until done says true; false
     * after 20 seconds.
     */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms; each pass first runs whatever the main looper has queued, such as
        // AsyncTask results, then checks done, so a condition met by those tasks is seen on the
        // same pass.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }
}
