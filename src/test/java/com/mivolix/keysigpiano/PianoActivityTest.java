/*
 * Drives the app under Robolectric as a launcher would, then checks the screen through its text
 * and sampled pixel colours, and its sound through the shadow SoundPool. Each test calls start,
 * which resolves the launch intent to an activity class, runs it to resumed and idles the main
 * looper. Helpers then click views, build multi-pointer touch events from fractions of the
 * keyboard's size, and redraw the keyboard into a fresh bitmap to read one colour. With queueTasks
 * and runTasks a test can hold AsyncTask work back and release it later, so sound loading can
 * overlap pause, resume or destroy.
 */
package com.mivolix.keysigpiano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Runs PianoActivity as the launcher starts it, on a landscape phone screen. Tasks run on the
 * calling thread, so start-up, with both sound-loading tasks, ends when the main looper idles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PianoActivityTest {
    /**
     * Pixels are compared with these exact ARGB values, and Color.rgb sets alpha to 255, so a key
     * must be drawn fully opaque in exactly these shades to match.
     */
    private static final int MARKED_WHITE = Color.rgb(250, 246, 200);
    private static final int PLAIN_WHITE = Color.rgb(240, 240, 240);
    private static final int MARKED_BLACK = Color.rgb(125, 123, 100);
    private static final int PLAIN_BLACK = Color.rgb(20, 20, 20);
    // Key positions as fractions of the keyboard: white keys are sevenths of the width, the rows
    // are thirds of the height from the top, and black keys fill the top half of a row.
    private static final float C_X = 1 / 14f, C_SHARP_X = 1 / 7f, D_X = 3 / 14f, B_FLAT_X = 6 / 7f, B_X = 13 / 14f;
    /**
     * The top row spans 0..4/12 of the height, so 1/12 falls in its black-key half and 3/12 below
     * the black keys; the middle row spans 4/12..8/12 and the bottom row 8/12..1. C_SHARP_X = 1/7
     * is the boundary between the first two white keys, where the C sharp key sits.
     */
    private static final float TOP_BLACK_Y = 1 / 12f, TOP_WHITE_Y = 3 / 12f;
    private static final float MIDDLE_BLACK_Y = 5 / 12f, MIDDLE_WHITE_Y = 7 / 12f, BOTTOM_WHITE_Y = 11 / 12f;

    /**
     * Kept after start so tests can drive the same activity through pause, resume, stop and
     * destroy.
     */
    private ActivityController<? extends Activity> controller;
    private AppCompatActivity activity;
    private View piano;
    /**
     * AsyncTask work captured while queueTasks is in force, run in submission order by runTasks.
     */
    private final List<Runnable> tasks = new ArrayList<>();

    @Before
    public void runTasksInline() {
        // @Before runs ahead of every test, so work executes as soon as it is submitted unless the
        // test calls queueTasks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void start() throws Exception {
        // Starting from the launcher intent runs whichever activity the manifest declares for
        // launch, so the class is read from the intent's component.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.mivolix.keysigpiano");
        // setup takes the activity through create, start, resume and visible before the looper is
        // idled.
        controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        idle();
        activity = (AppCompatActivity) controller.get();
        // Null when the layout in use has no piano_view, which portraitAsksForLandscape relies on.
        piano = activity.findViewById(R.id.piano_view);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds the sound-loading tasks back, as a slow background thread would, until runTasks. */
    private void queueTasks() {
        // Stores each submitted runnable instead of running it, so loading waits until runTasks.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
    }

    private void runTasks() {
        // Tasks are taken from the front and the looper is idled after each, so a task's
        // main-thread follow-up runs before the next; the loop re-reads the list, so work added
        // meanwhile also runs.
        while (!tasks.isEmpty()) {
            tasks.remove(0).run();
            idle();
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String labels() {
        // Top, middle and bottom labels are octaveOffset + 3, + 2 and + 1, so offset 2 gives
        // "543".
        return text(R.id.octave_num_top_textView) + text(R.id.octave_num_middle_textView) + text(R.id.octave_num_bottom_textView);
    }

    private void click(int id, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(id).performClick();
        }
    }

    /** Colour shown at the given fractions of the keyboard's width and height. */
    private int pixel(float x, float y) {
        // The view is redrawn into a new bitmap on every call, so the sample follows the latest
        // invalidate; the cast truncates, e.g. C_X on an 800-pixel-wide view picks column 57.
        Bitmap screen = Bitmap.createBitmap(piano.getWidth(), piano.getHeight(), Bitmap.Config.ARGB_8888);
        piano.draw(new Canvas(screen));
        return screen.getPixel((int) (x * piano.getWidth()), (int) (y * piano.getHeight()));
    }

    /** Sends one event; xy holds each pointer's position as fractions of the keyboard's size. */
    private void touch(int action, float... xy) {
        // Each x,y pair is one pointer; an odd trailing value is dropped by the integer division.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids equal array positions, so a finger listed in the same place keeps its id across
            // successive touch calls.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i] * piano.getWidth();
            coords[i].y = xy[2 * i + 1] * piano.getHeight();
        }
        // Both times, the meta and button state, the device, edge flags, source and flags are
        // zero; dispatchTouchEvent hands the event to the view's touch handling as a real touch
        // would.
        piano.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private ShadowSoundPool pool() throws Exception {
        return shadowOf(soundPool());
    }

    private SoundPool soundPool() throws Exception {
        // The field is private, so it is read by reflection from the fragment in the container;
        // each call returns the current pool, or null once pause has cleared it.
        Field field = PianoFragment.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        return (SoundPool) field.get(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer));
    }

    @Test
    public void startsFromLauncherInLandscapeAndWritesScreenshot() throws Exception {
        start();
        assertEquals("Key Signature Piano 调号钢琴", text(R.id.app_title_textView));
        // A single-letter key name is followed by a space, as "1 = G " is below, while "1 = C#"
        // has none.
        assertEquals("1 = C ", text(R.id.key_signature_textView));
        assertEquals("543", labels());
        assertTrue(piano.isShown() && piano.getWidth() > 0 && piano.getHeight() > 0);

        View window = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream(new File("target", "screenshot.png"))) {
            // PNG is lossless, so Bitmap.compress ignores the quality argument of 100.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    @Config(qualifiers = "port")
    public void portraitAsksForLandscape() throws Exception {
        // Loading is held so the spinner dialog is still up when the activity is ended.
        queueTasks();
        start();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // The portrait layout has no piano_view, so start leaves piano null.
        assertNull(piano);
        // The turn to landscape ends this activity while its sounds are still loading.
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        // Destroying the activity has to dismiss the spinner, and the held loading released by
        // runTasks afterwards must not fail once the activity is gone.
        controller.pause().stop().destroy();
        assertFalse(spinner.isShowing());
        runTasks();
    }

    @Test
    public void keyboardMarksTheScaleInTheMiddleRow() throws Exception {
        start();
        // "1 = C" at octave offset 2 marks C..B of the middle row (keys 12..23) only.
        assertEquals(MARKED_WHITE, pixel(C_X, MIDDLE_WHITE_Y));
        assertEquals(MARKED_WHITE, pixel(B_X, MIDDLE_WHITE_Y));
        // The bottom and top rows stay plain, and C sharp lies outside C major, so the middle
        // row's black key is unmarked.
        assertEquals(PLAIN_WHITE, pixel(C_X, BOTTOM_WHITE_Y));
        assertEquals(PLAIN_WHITE, pixel(C_X, TOP_WHITE_Y));
        assertEquals(PLAIN_BLACK, pixel(C_SHARP_X, MIDDLE_BLACK_Y));
    }

    @Test
    public void touchedKeysPlayTheirNotes() throws Exception {
        start();
        // At offset 2 the bottom-row C plays sound 28; the other sounds in these tests sit at
        // fixed distances from it.
        touch(MotionEvent.ACTION_DOWN, C_X, BOTTOM_WHITE_Y);
        assertTrue(pool().wasResourcePlayed(R.raw.pedaloffforte1close_28));

        pool().clearPlayed();
        // Pointer index 1 is packed above ACTION_POINTER_INDEX_SHIFT, 8 bits, giving 5 | 256 =
        // 261: the second finger lands while the first stays down.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                C_X, BOTTOM_WHITE_Y, B_FLAT_X, TOP_BLACK_Y);
        // Only the new finger sounds: top-row B flat is 62, which is 24 + 10 above the bottom C's
        // 28, and the held C does not replay.
        assertTrue(pool().wasResourcePlayed(R.raw.pedaloffforte1close_62));
        assertFalse(pool().wasResourcePlayed(R.raw.pedaloffforte1close_28));

        pool().clearPlayed();
        // A move that leaves every finger on its key plays nothing.
        touch(MotionEvent.ACTION_MOVE, C_X, BOTTOM_WHITE_Y, B_FLAT_X, TOP_BLACK_Y);
        assertFalse(pool().wasResourcePlayed(R.raw.pedaloffforte1close_28));
        assertFalse(pool().wasResourcePlayed(R.raw.pedaloffforte1close_62));

        touch(MotionEvent.ACTION_MOVE, D_X, BOTTOM_WHITE_Y, B_FLAT_X, TOP_BLACK_Y);
        // Sliding the first finger from C to D sounds 30, two above C's 28.
        assertTrue(pool().wasResourcePlayed(R.raw.pedaloffforte1close_30));
    }

    @Test
    public void pauseReleasesThePoolAndResumeReloadsIt() throws Exception {
        queueTasks();
        start();
        SoundPool before = soundPool();
        controller.pause();
        // Pausing clears the fragment's pool field, and held loading released right after must not
        // fail against the released pool.
        assertNull(soundPool());
        // Loading that is still under way stops at the released pool.
        runTasks();
        controller.resume();
        runTasks();
        // Resume builds a new pool, whose loading the second runTasks finishes before the touch
        // plays C again.
        assertNotSame(before, soundPool());
        touch(MotionEvent.ACTION_DOWN, C_X, BOTTOM_WHITE_Y);
        assertTrue(pool().wasResourcePlayed(R.raw.pedaloffforte1close_28));
    }

    @Test
    public void octaveShiftsRelabelAndMoveTheSounds() throws Exception {
        start();
        click(R.id.octave_up_button, 1);
        assertEquals("654", labels());
        touch(MotionEvent.ACTION_DOWN, C_X, BOTTOM_WHITE_Y);
        // Offset 3 moves every sound up twelve, so the bottom C plays 40 instead of 28.
        assertTrue(pool().wasResourcePlayed(R.raw.pedaloffforte1close_40));

        click(R.id.octave_num_top_textView, 2);
        // Offset goes 3 to 4; the second top-label click would make 5, which shift refuses, so
        // labels stop at "765".
        assertEquals("765", labels());
        click(R.id.octave_num_bottom_textView, 1);
        assertEquals("654", labels());
        click(R.id.octave_down_button, 4);
        // Four down clicks from offset 3 hit 0, the lowest offset, where labels read "321".
        assertEquals("321", labels());
    }

    @Test
    public void keySignatureMovesTheMarkedKeysWithinAbToG() throws Exception {
        start();
        click(R.id.key_signature_up_button, 1);
        assertEquals("1 = C#", text(R.id.key_signature_textView));
        assertEquals(PLAIN_WHITE, pixel(C_X, MIDDLE_WHITE_Y));
        // Moving to C# unmarks white C and marks the middle row's C sharp black key.
        assertEquals(MARKED_BLACK, pixel(C_SHARP_X, MIDDLE_BLACK_Y));

        click(R.id.key_signature_down_button, 7);
        assertEquals("1 = Ab", text(R.id.key_signature_textView));
        // Ab and G are the ends of the range shift allows, and fifteen clicks are one more than
        // the fourteen steps from Ab to G, so the last is refused.
        click(R.id.key_signature_up_button, 15);
        assertEquals("1 = G ", text(R.id.key_signature_textView));
    }

    @Test
    public void settingsAreKeptForTheNextStart() throws Exception {
        start();
        click(R.id.octave_up_button, 1);
        click(R.id.key_signature_up_button, 1);
        // Both clicks were saved to preferences, so the second start builds a new activity that
        // has to read back offset 3 and key C#.
        start();
        assertEquals("654", labels());
        assertEquals("1 = C#", text(R.id.key_signature_textView));
    }

    @Test
    public void aboutShowsNamesVersionAndLinkUntilOk() throws Exception {
        start();
        click(R.id.about_app_button, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        String shown = message.getText().toString();
        for (String part : new String[]{"Key Signature Piano", "调号钢琴", "A three-octave piano",
                "标出所选大调音阶", "Version 1.0"}) {
            assertTrue(part, shown.contains(part));
        }
        // The message holds exactly one URLSpan, and LinkMovementMethod is what lets a tap on it
        // open the link.
        assertEquals(1, ((Spanned) message.getText()).getSpans(0, shown.length(), URLSpan.class).length);
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);

        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the dismissal that follows the OK click before the dialog is checked.
        idle();
        assertFalse(dialog.isShowing());
    }
}
