/*
 * Drives the level screen under Robolectric the way a player would: it starts the screen from the
 * launcher intent, types answers, clicks buttons and advances the main looper. It then checks the
 * shown texts, pictures, colors and toasts, and the level rows read through LevelActivity.db. The
 * InterstitialAd and RewardedAd classes used here finish a load on a later main-looper turn and
 * play a shown ad to its end at once. That is why several tests idle before an ad is expected to
 * be ready again.
 */
package one.devs.playlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import one.devs.playlogic.secondary.LevelEntity;
import one.devs.playlogic.secondary.Queries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LevelActivityTest {

    /** Starts the app as Android does: the manifest's launcher intent, with an optional level. */
    private static LevelActivity start(Integer level) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // With no extra, the tests expect level 1, as opensLevelOneWithBarsHidden checks.
        if (level != null) {
            intent.putExtra("levelId", level);
        }
        // Resolves the launcher class from the manifest instead of naming it, then casts to
        // LevelActivity, so a different launcher screen fails here with ClassCastException.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, so the screen is laid out and
        // the ad loads posted during setup have finished before any click.
        return (LevelActivity) Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void answer(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.inpAnswer)).setText(text);
        // The click handler reads whatever text was set, including an empty string.
        activity.findViewById(R.id.btnAnswer).performClick();
    }

    private static void idle(long millis) {
        // Runs the paused main looper's tasks due within the given time, which is how posted ad
        // loads, rotations and delayed screen changes take effect; idle(0) runs only what is
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int taskColor(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tvTask)).getCurrentTextColor();
    }

    private static int picture(Activity activity) {
        // Robolectric's shadow reports the resource id the drawable was built from, so pictures
        // are compared by R.drawable id.
        return shadowOf(((ImageView) activity.findViewById(R.id.imgTask)).getDrawable()).getCreatedFromResId();
    }

    private static List<LevelEntity> levels() {
        // Uses the static handle the activity holds, so this works only after start has run.
        return new Queries(RuntimeEnvironment.getApplication()).getlevels(LevelActivity.db);
    }

    private static void assertShowsLevel(Activity activity, int level, int task, int picture) {
        // Header is the fixed word plus the number, for example УРОВЕНЬ 2 right after level 1 is
        // solved.
        assertEquals("УРОВЕНЬ " + level, text(activity, R.id.tvLevelNum));
        assertEquals(activity.getString(task), text(activity, R.id.tvTask));
        assertEquals(picture, picture(activity));
    }

    @Test
    public void opensLevelOneWithBarsHidden() throws Exception {
        LevelActivity activity = start(null);
        assertShowsLevel(activity, 1, R.string.t1, R.drawable.l1);
        // Seeding always gives exactly 100 rows.
        assertEquals(100, levels().size());
        assertFalse(activity.getSupportActionBar().isShowing());
        View field = activity.findViewById(R.id.inpAnswer);
        // Right after setup no system UI flags are set; the hide-navigation flag shows up only
        // after 100 ms of looper time.
        assertEquals(0, field.getSystemUiVisibility());
        idle(100);
        assertTrue((field.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    }

    @Test
    public void rightAnswerSavesTheLevelAndMovesOnAcrossRestarts() throws Exception {
        LevelActivity activity = start(null);
        ((TextView) activity.findViewById(R.id.tvTask)).setTextColor(Color.RED);
        answer(activity, activity.getString(R.string.l1));
        assertShowsLevel(activity, 2, R.string.t2, R.drawable.l2);
        // A correct answer clears the field and moves to level 2 with no idling.
        assertEquals("", text(activity, R.id.inpAnswer));
        assertEquals(Color.WHITE, taskColor(activity));

        // The second start reads the same database, so level 1 keeps the value 1 it was given
        // while levels 2 to 100 stay at 0.
        start(null);
        List<LevelEntity> levels = levels();
        assertEquals(1, levels.get(0).id);
        assertEquals(1, levels.get(0).value);
        for (LevelEntity level : levels.subList(1, 100)) {
            assertEquals(0, level.value);
        }
    }

    @Test
    public void otherSpellingsCaseAndOuterSpacesAreAccepted() throws Exception {
        LevelActivity activity = start(43);
        // Outer spaces and upper case still match level 43's answer; a fresh start at 43 then
        // tries another spelling.
        answer(activity, "  НОЛЬ ");
        assertEquals("УРОВЕНЬ 44", text(activity, R.id.tvLevelNum));
        activity = start(43);
        answer(activity, "Нуль");
        assertEquals("УРОВЕНЬ 44", text(activity, R.id.tvLevelNum));
        // Index 42 holds id 43, since the list is ordered by id starting at 1.
        assertEquals(1, levels().get(42).value);
    }

    @Test
    public void wrongOrEmptyAnswerSpinsAndWarns() throws Exception {
        // Both a wrong number and an empty field count as wrong; each round starts a fresh screen
        // at level 1.
        for (String wrong : new String[]{"13", ""}) {
            LevelActivity activity = start(null);
            answer(activity, wrong);
            // 250 ms of looper time is enough for both views to have turned off 0 degrees.
            idle(250);
            assertNotEquals(0f, activity.findViewById(R.id.imgTask).getRotation());
            assertNotEquals(0f, activity.findViewById(R.id.tvTask).getRotation());
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Вы ответили неверно, "));
            assertShowsLevel(activity, 1, R.string.t1, R.drawable.l1);
            assertEquals(0, levels().get(0).value);
        }
    }

    @Test
    public void hintShowsTheAnswerOncePerLoadedAd() throws Exception {
        LevelActivity activity = start(null);
        View help = activity.findViewById(R.id.btnHelpAdv);
        // The rewarded ad loaded during setup is shown and grants the reward at once, filling in
        // the answer and the red hint text fa1.
        help.performClick();
        assertEquals(activity.getString(R.string.l1), text(activity, R.id.inpAnswer));
        assertEquals(activity.getString(R.string.fa1), text(activity, R.id.tvTask));
        assertEquals(Color.RED, taskColor(activity));

        ((EditText) activity.findViewById(R.id.inpAnswer)).setText("");
        // That show used the ad up and no reload has run yet, so this click only gives the toast
        // and leaves the field empty.
        help.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Чтобы узнать ответ нужно посмотреть рекламу, "));
        assertEquals("", text(activity, R.id.inpAnswer));

        // Running pending looper tasks here and in the idles below lets a reloaded ad be ready
        // before the next hint click.
        idle(0);
        answer(activity, activity.getString(R.string.l1));
        idle(3000);
        help.performClick();
        idle(3000);
        assertEquals(activity.getString(R.string.l2), text(activity, R.id.inpAnswer));
        // On level 2 the hint still fills in the answer, but the task shows this fixed message
        // instead of a level hint, in red.
        assertEquals("Вы, похоже, не заслуживаете подсказок", text(activity, R.id.tvTask));
        assertEquals(Color.RED, taskColor(activity));
    }

    @Test
    public void interstitialShowsOnEveryThirdLevelAndReloads() throws Exception {
        LevelActivity activity = start(null);
        // Private field read by reflection, so renaming mInterstitialAd breaks this test with
        // NoSuchFieldException.
        Field field = LevelActivity.class.getDeclaredField("mInterstitialAd");
        field.setAccessible(true);
        InterstitialAd ad = (InterstitialAd) field.get(activity);
        assertTrue(ad.isLoaded());
        answer(activity, activity.getString(R.string.l1));
        // The strings are failure messages: reaching level 2 leaves the ad unshown, reaching level
        // 3 shows it, and a shown ad is no longer loaded.
        assertTrue("level 2 shows no ad", ad.isLoaded());
        answer(activity, activity.getString(R.string.l2));
        assertFalse("level 3 shows the ad", ad.isLoaded());
        // onAdClosed ran inside show, and the load started after it completes on the next looper
        // turn.
        idle(0);
        assertTrue("closing it loads the next", ad.isLoaded());
    }

    @Test
    public void solvingEveryLevelEndsTheGame() throws Exception {
        LevelActivity activity = start(null);
        // Each level's task, answer and picture ids are looked up by reflection on R as t<n>, l<n>
        // and l<n>, so every level from 1 to 100 needs all three resources.
        for (int level = 1; level <= 100; level++) {
            assertShowsLevel(activity, level, R.string.class.getField("t" + level).getInt(null),
                    R.drawable.class.getField("l" + level).getInt(null));
            answer(activity, activity.getString(R.string.class.getField("l" + level).getInt(null)));
        }
        // The end screen is checked only after 3000 ms of looper time.
        idle(3000);
        assertEquals("КОНЕЦ", text(activity, R.id.tvLevelNum));
        assertTrue(text(activity, R.id.tvTask).startsWith("Ну вот Вы и ответили на 100 вопрос"));
        assertEquals(Color.BLUE, taskColor(activity));
        assertEquals(R.drawable.congrats, picture(activity));
        // At the end the field and the answer button are removed from layout.
        assertEquals(View.GONE, activity.findViewById(R.id.inpAnswer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnAnswer).getVisibility());
        // Every one of the 100 rows ends with value 1.
        for (LevelEntity level : levels()) {
            assertEquals(1, level.value);
        }
    }

    @Test
    public void backButtonLeavesTheScreen() throws Exception {
        LevelActivity activity = start(null);
        activity.findViewById(R.id.btnBack).performClick();
        // The back button finishes the activity rather than moving to another level.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void touchClosesTheKeyboardAndStillReachesTheButton() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        LevelActivity activity = start(null);
        EditText field = activity.findViewById(R.id.inpAnswer);
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        field.requestFocus();
        // Makes getCurrentFocus return the field, so the down event starts from a focused field
        // with the keyboard shown.
        shadowOf(activity).setCurrentFocus(field);
        keyboard.showSoftInput(field, 0);
        View button = activity.findViewById(R.id.btnAnswer);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        // Aims at the button's center in window coordinates; a button at (40, 600) sized 200 by 80
        // gives (140, 640).
        float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The activity sees the down event before the button does and must clear focus and hide
        // the keyboard at that point.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        assertFalse(field.hasFocus());
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        // The up at the same point still completes a click; View posts that click, hence idle(0),
        // and the empty field then gives the wrong-answer toast.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Вы ответили неверно, "));
    }
}
