/*
 * Drives UnityPlayerActivity through Robolectric lifecycles and checks several things: it builds a
 * UnityPlayer as its content, starts the SDK through SFOnlineHelper, and asks for permissions
 * before starting the game. It should also pass lifecycle, input, focus and configuration on to
 * the player. SFOnlineHelper keeps static state, namely its call list and its init and exit
 * answers, shared by every test, so setUp restores it first. The player keeps its pause, quit,
 * focus and last-event state in public fields, which the assertions read directly. Back presses
 * resolve on the main looper, so pressBack polls until one has an effect.
 */
package com.cydedex.monsterbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.belsanex.cn.ganga.helper.SFOnlineHelper;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    /**
     * The three permissions the activity is expected to request together, in this order. created()
     * grants them beforehand so creation does not wait on the request.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // These fields are static, so a previous test's calls and answers would leak into the next
        // one without this reset. "success" and null mean init succeeds and no SDK exit dialog is
        // offered.
        SFOnlineHelper.calls.clear();
        SFOnlineHelper.initResponse = "success";
        SFOnlineHelper.sdkExitAnswer = null;
    }

    /** Builds the activity that the manifest's launcher entry names. */
    private ActivityController<UnityPlayerActivity> launcher() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails if the manifest's launcher entry names another class, so every test also checks
        // which activity the app starts with.
        assertEquals(UnityPlayerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UnityPlayerActivity.class, intent);
    }

    /** Creates the game as on a device that granted the permissions at install. */
    private ActivityController<UnityPlayerActivity> created() {
        // Granting before create lets the activity build the player at once instead of waiting for
        // onRequestPermissionsResult, as grantedPermissionsStartGame shows.
        shadowOf(app).grantPermissions(PERMISSIONS);
        return launcher().create();
    }

    private ActivityController<UnityPlayerActivity> launch() {
        // Runs the full path to a visible activity; postCreate(null) passes no saved state.
        return created().start().postCreate(null).resume().visible();
    }

    private boolean logged(String tag, int priority, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Both priority and text must match, so the right text logged at another level does
            // not count.
            if (item.type == priority && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void launchStartsGameWithPlayerAndSdk() {
        // Only create has run, so the window flags, the player as first content child, m_instance,
        // the SDK onCreate call and the player's focus are all expected to be set during onCreate.
        UnityPlayerActivity activity = created().get();

        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertEquals(PixelFormat.RGBX_8888, activity.getWindow().getAttributes().format);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(activity.mUnityPlayer, content.getChildAt(0));
        assertSame(activity, UnityPlayerActivity.m_instance);
        assertEquals("onCreate", SFOnlineHelper.calls.get(0));
        assertTrue(activity.mUnityPlayer.isFocused());
        assertTrue(logged("Unity", Log.INFO, "SSTestEclipse 85 general"));
    }

    @Test
    public void failedSdkInitLogsErrorAndLeavesFocus() {
        // SFOnlineHelper then passes "fail" to the init listener. The activity is expected to log
        // an error under "MonsterBook" and not focus the player.
        SFOnlineHelper.initResponse = "fail";
        UnityPlayerActivity activity = created().get();

        assertFalse(activity.mUnityPlayer.isFocused());
        assertTrue(logged("MonsterBook", Log.ERROR, "Initialization fail"));
    }

    @Test
    public void grantedPermissionsStartGame() {
        // While the request is pending, Android resumes the activity, pauses it under the
        // permission dialog and hands it a rotation.
        ActivityController<UnityPlayerActivity> controller = launcher().setup().pause();
        // Copies the current configuration so only orientation differs. It is delivered while
        // paused, before any permission result arrives.
        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        UnityPlayerActivity activity = controller.get();
        // Without granted permissions there is no player yet, so the pause and the rotation must
        // cope with its absence.
        assertNull(activity.mUnityPlayer);
        assertEquals(1024, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Arrays.asList(PERMISSIONS),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        // An all-granted answer builds the player. The following resume must then reach it,
        // leaving paused false and showing no warning toast.
        activity.onRequestPermissionsResult(1024, PERMISSIONS, new int[] {
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED});

        controller.resume();
        assertFalse(activity.mUnityPlayer.paused);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void deniedPermissionOrOtherRequestWarnsThenStartsGame() {
        // No grants here, so creation waits on the request. A single denied entry still builds the
        // player but shows the warning toast.
        UnityPlayerActivity denied = launcher().create().get();
        denied.onRequestPermissionsResult(1024, PERMISSIONS, new int[] {
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED});
        assertNotNull(denied.mUnityPlayer);
        assertEquals("应用缺少必要的权限！可能会导致游戏黑屏！", ShadowToast.getTextOfLatestToast());

        UnityPlayerActivity other = launcher().create().get();
        // A different request code with empty results is expected to take the same path, which
        // brings the toast count to two.
        other.onRequestPermissionsResult(7, PERMISSIONS, new int[0]);
        assertNotNull(other.mUnityPlayer);
        assertEquals(2, shadowOf(app).getShownToasts().size());
    }

    @Test
    public void lifecycleReachesPlayerAndSdk() {
        // launch() already produced onCreate and onResume, the first two entries of the expected
        // call list.
        ActivityController<UnityPlayerActivity> controller = launch();
        UnityPlayer player = controller.get().mUnityPlayer;

        controller.pause();
        assertTrue(player.paused);
        // start() adds no SDK call: the expected list has nothing between onRestart and the second
        // onResume.
        controller.stop().restart().start().resume();
        assertFalse(player.paused);
        controller.pause().stop().destroy();
        // Destroying the activity must quit the player after the SDK hooks have run.
        assertTrue(player.quit);
        assertEquals(Arrays.asList("onCreate", "onResume", "onPause", "onStop", "onRestart",
                "onResume", "onPause", "onStop", "onDestroy"), SFOnlineHelper.calls);
    }

    @Test
    public void inputGoesToPlayer() {
        UnityPlayerActivity activity = launch().get();
        UnityPlayer player = activity.mUnityPlayer;
        // MotionEvent.obtain needs a down time and an event time; the same uptime serves for both.
        long now = SystemClock.uptimeMillis();

        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_A, down));
        assertSame(down, player.lastEvent);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A);
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_A, up));
        assertSame(up, player.lastEvent);
        MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 2f, 0);
        assertTrue(activity.onTouchEvent(touch));
        assertSame(touch, player.lastEvent);
        MotionEvent motion = MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_MOVE, 3f, 4f, 0);
        assertTrue(activity.onGenericMotionEvent(motion));
        assertSame(motion, player.lastEvent);
        // This KeyEvent constructor makes an ACTION_MULTIPLE event carrying the characters
        // "typed". dispatchKeyEvent is expected to inject it into the player and return true.
        KeyEvent multiple = new KeyEvent(now, "typed", 0, 0);
        assertTrue(activity.dispatchKeyEvent(multiple));
        assertSame(multiple, player.lastEvent);
    }

    @Test
    public void focusAndConfigurationReachPlayer() {
        ActivityController<UnityPlayerActivity> controller = launch();
        // Both calls are expected to reach the player unchanged, through windowFocusChanged and
        // configurationChanged.
        controller.windowFocusChanged(true);
        assertTrue(controller.get().mUnityPlayer.windowFocused);

        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertEquals(Configuration.ORIENTATION_LANDSCAPE,
                controller.get().mUnityPlayer.lastConfiguration.orientation);
    }

    /** Runs showEndGameDialog and the main looper until its message is handled. */
    private void pressBack(UnityPlayerActivity activity) throws InterruptedException {
        // A back press shows either as a toast (first press) or as SDK calls (second press). The
        // sum is one counter that moves on either.
        int before = shadowOf(app).getShownToasts().size() + SFOnlineHelper.calls.size();
        activity.showEndGameDialog();
        // Polls at most 200 times with 10 ms sleeps, about two seconds, and stops as soon as the
        // counter moves. The sleeps give delayed work time to post before each idle.
        for (int i = 0; i < 200
                && shadowOf(app).getShownToasts().size() + SFOnlineHelper.calls.size() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void backTwiceExits() throws InterruptedException {
        UnityPlayerActivity activity = launch().get();

        pressBack(activity);
        // The first press only shows the toast and keeps the activity running.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        pressBack(activity);
        // The second press adds no toast but calls the SDK's exit. With sdkExitAnswer null, the
        // helper calls onNoExiterProvide and the activity is expected to finish.
        assertEquals(1, shadowOf(app).getShownToasts().size());
        assertTrue(SFOnlineHelper.calls.contains("exit"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sdkExitAnswerDecidesFinish() throws InterruptedException {
        // false reaches the listener's onSDKExit(false), and the activity must stay open; true,
        // set below, must close it.
        SFOnlineHelper.sdkExitAnswer = false;
        UnityPlayerActivity kept = launch().get();
        pressBack(kept);
        pressBack(kept);
        assertTrue(SFOnlineHelper.calls.contains("exit"));
        assertFalse(kept.isFinishing());

        SFOnlineHelper.sdkExitAnswer = true;
        UnityPlayerActivity closed = launch().get();
        pressBack(closed);
        pressBack(closed);
        assertTrue(closed.isFinishing());
    }

    @Test
    public void notchFollowsManufacturer() {
        UnityPlayerActivity activity = launch().get();

        // The manufacturer and its screen feature flag together make hasNotch true. Changing only
        // the manufacturer turns it false, even though the flag stays set.
        ShadowBuild.setManufacturer("OPPO");
        shadowOf(app.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertTrue(activity.hasNotch());

        ShadowBuild.setManufacturer("samsung");
        assertFalse(activity.hasNotch());
    }

    @Test
    public void versionComesFromManifest() {
        UnityPlayerActivity activity = launch().get();

        // Expected to match the versionCode and versionName of the test manifest.
        assertEquals(11, activity.getManifestVersionCode());
        assertEquals("1.1.0", activity.getManifestVersionName());
    }

    @Test
    public void thirdPartyLoginInfoIsEmpty() {
        // With argument 1 the result is expected to be an empty string, not null.
        assertEquals("", launch().get().refresh3rdPlatformLoginInfo(1));
    }
}
