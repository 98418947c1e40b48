/*
 * Robolectric tests that start the Tripeaks activity and feed its renderer a fake surface. They
 * then drive the game only through touches, menu items, back presses and lifecycle steps. Results
 * are checked in the shared preferences and through static int methods reached by reflection. Each
 * test calls start first, because every other helper uses the controller, activity and view it
 * sets.
 */
package bravarex.Tripeaks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the activity as its host would. The test plays GLSurfaceView's part, with no GL context,
 * on a 1100 x 900 surface: cards are 100 x 150 pixels, slot (x, row) at 50 + 50 x, 50 + 75 row,
 * the stock at (400, 700).
 */
@RunWith(RobolectricTestRunner.class)
public class TripeaksTest {
    private ActivityController<Tripeaks> controller;
    private Tripeaks activity;
    private DemoGLSurfaceView view;

    private void start() {
        // setup runs create, start and resume, and the controller is kept so tests can pause, stop
        // or destroy the activity later.
        controller = Robolectric.buildActivity(Tripeaks.class).setup();
        activity = controller.get();
        view = (DemoGLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // With no GL context, the renderer gets null GL objects and is called in GLSurfaceView's
        // own order: created, sized, then one frame drawn before any tap.
        view.mRenderer.onSurfaceCreated(null, null);
        view.mRenderer.onSurfaceChanged(null, 1100, 900);
        view.mRenderer.onDrawFrame(null);
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Tripeaks.PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static int call(String nativeMethod) throws Exception {
        // getDeclaredMethod with no parameter types and invoke with a null receiver, so the method
        // must be static and take no arguments; its result is unboxed to int.
        Method m = Tripeaks.class.getDeclaredMethod(nativeMethod);
        m.setAccessible(true);
        return (int) m.invoke(null);
    }

    private void tap(int x, int y) {
        // Only ACTION_DOWN is dispatched, with no matching up event; the arguments are down time,
        // event time, action, x, y and meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private void select(String title) {
        // A fresh menu is built on every call, and every item whose title matches is selected, not
        // just the first.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle().equals(title)) activity.onOptionsItemSelected(item);
        }
    }

    /** Only a tap on the table's empty part changes the background. */
    private boolean empty(int x, int y) throws Exception {
        int before = call("GetBackground");
        tap(x, y);
        return call("GetBackground") != before;
    }

    /** Mirror has a card at the top left; classic has its first peak at (3, 0); triangle neither. */
    private String layout() throws Exception {
        // Both taps always run. Each one that lands on empty table also advances the background,
        // so layout() changes GetBackground as a side effect.
        boolean left = empty(100, 70), peak = empty(250, 70);
        return left ? (peak ? "triangle" : "classic") : "mirror";
    }

    /** Turns the stock, then taps the top of every classic slot, bottom row first, until the game ends. */
    private void playOut() throws Exception {
        // The loop relies on GetHighScore staying 0 until a game ends. n repeats every 144 steps:
        // 24 stock taps, then three passes over 40 slots.
        for (int n = 0; call("GetHighScore") == 0; n = (n + 1) % 144) {
            // k runs 0..39 from the bottom row up. For example, n = 35 gives k = 11, row 2, x = 1
            // + 2 = 3, so the tap lands at (250, 220), 20 pixels below that slot's top.
            int k = (n - 24) % 40, row = 3 - k / 10, x = (row + 1) % 2 + 2 * (k % 10);
            if (n < 24) tap(450, 750);
            else tap(100 + 50 * x, 70 + 75 * row);
        }
    }

    @Test
    public void startRestoresTheSavedSettings() throws Exception {
        prefs().edit().putString("layout", "mirror").putBoolean("strategymode", true)
                .putBoolean("uselighting", true).putInt("highscore", 90).putInt("highscore1", 90)
                .putInt("highscore2", 70).putInt("highscore3", 50).putInt("highscore4", 30)
                .putInt("highscore5", 10).putInt("background", 2).commit();
        start();
        assertTrue(RunOptions.len > 0 && RunOptions.len2 > 0 && RunOptions.len3 > 0 && RunOptions.len4 > 0);
        // The descriptor must be open after start; the later check shows destroy closes it and the
        // next start opens a new one.
        assertTrue(RunOptions.RawAssetsDescriptor4.getFileDescriptor().valid());
        assertEquals(2, call("GetBackground"));
        assertEquals("mirror", layout());
        // Immersive mode must be set on the decor view once the activity has started.
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE) != 0);
        AssetFileDescriptor old = RunOptions.RawAssetsDescriptor4;
        controller.pause().stop().destroy();
        start();
        assertTrue(!old.getFileDescriptor().valid() && RunOptions.RawAssetsDescriptor4.getFileDescriptor().valid());
        assertEquals("mirror", layout());
        // Stopping writes the preferences back, and the five-entry score list must keep its order
        // with no game played.
        controller.pause().stop();
        SharedPreferences p = prefs();
        assertTrue(p.getBoolean("strategymode", false) && p.getBoolean("uselighting", false));
        assertEquals(90, p.getInt("highscore", 0));
        int[] five = {90, 70, 50, 30, 10};
        for (int i = 0; i < 5; i++) assertEquals(five[i], p.getInt("highscore" + (i + 1), 0));
    }

    @Test
    public void aGamePlayedOutSavesItsScoreAndBackThenDealsAnew() throws Exception {
        start();
        playOut();
        int score = call("GetHighScore");
        // The score of the finished game lands first in a list that starts empty and also becomes
        // the single high score.
        controller.pause();
        assertEquals(score, prefs().getInt("highscore1", 0));
        assertEquals(score, prefs().getInt("highscore", 0));
        controller.resume();
        // The first back press after a finished game opens no dialog; only the second shows Quit.
        activity.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        activity.onBackPressed();
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit", shadowOf(quit).getTitle().toString());
        quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main looper is idled so work posted by the button click runs before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuItemsDealLayoutsAndToggleModes() throws Exception {
        start();
        select("Random layouts");
        Set<String> seen = new HashSet<>();
        // The loop stops once all three layouts have appeared, and gives up after 60 deals.
        for (int i = 0; i < 60 && seen.size() < 3; i++) {
            select("New Game");
            seen.add(layout());
        }
        assertEquals(3, seen.size());
        select("Mirror layout");
        assertEquals("mirror", layout());
        select("Classic layout");
        assertEquals("classic", layout());
        select("Triangle layout");
        assertEquals("triangle", layout());
        select("Toggle face up mode");
        select("Toggle mood lights");
        controller.pause().stop();
        // Preferences start empty in each test, so one toggle each must leave both keys true; the
        // face-up toggle is checked through "strategymode".
        assertTrue(prefs().getBoolean("strategymode", false) && prefs().getBoolean("uselighting", false));
        start();
        assertEquals("triangle", layout());
    }

    @Test
    public void aTapOnTheEmptyTableShowsTheNextBackground() throws Exception {
        start();
        int before = call("GetBackground");
        // (10, 10) lies left of and above the first slot at (50, 50), so it hits no card.
        tap(10, 10);
        controller.pause();
        // There are three backgrounds, so the saved value wraps: 2 becomes 0.
        assertEquals((before + 1) % 3, prefs().getInt("background", -1));
    }
}
