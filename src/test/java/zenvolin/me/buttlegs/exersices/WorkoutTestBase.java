package zenvolin.me.buttlegs.exersices;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import zenvolin.me.buttlegs.activities.ExerciseActivity;

/**
 * Launches the real ExerciseActivity and drives its pages as a user would, on Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WorkoutTestBase {
    /** Get-ready countdown, then the 300 ms fade and a frame. */
    static final long GET_READY = 10_400;
    /**
     * 300 ms of fade with 100 ms to spare.
     */
    static final long FADE = 400;
    ActivityController<ExerciseActivity> controller;
    ExerciseActivity activity;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(ExerciseActivity.class).setup();
        activity = controller.get();
        // idle(0) runs what setup posted, so the first page exists.
        idle(0);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    ExerciseFragment page(int index) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Pages are found by their own index, not by pager position. Every fragment in the
            // manager is cast to ExerciseFragment.
            if (((ExerciseFragment) fragment).getPage() == index) {
                return (ExerciseFragment) fragment;
            }
        }
        throw new AssertionError("no page " + index);
    }

    ExerciseFragment startExercise() {
        return startExercise(page(0));
    }

    /** Start on a first page and wait until its exercise plays. */
    static ExerciseFragment startExercise(ExerciseFragment page) {
        page.binding.startButton.performClick();
        idle(GET_READY);
        return page;
    }

    /** Next on the shown page; returns the page it moves to, resting. */
    ExerciseFragment next(ExerciseFragment page) {
        // Child 2 of the exercise view is Next, and idle(0) runs the page change it posts.
        page.binding.exerciseView.getChildAt(2).performClick();
        idle(0);
        // This reads the pager's current page, so on the last page it returns the same page.
        return page(activity.getViewPager().getCurrentItem());
    }

    /** A tap on the rest container, then the fade to the exercise. */
    static void tapRest(ExerciseFragment page) {
        page.binding.restContainer.performClick();
        // FADE covers the fade from the rest to the exercise.
        idle(FADE);
    }

    static String title(ExerciseFragment page) {
        // Children 0 and 1 are title and status, in the order ExerciseView adds them.
        return ((TextView) page.binding.exerciseView.getChildAt(0)).getText().toString();
    }

    static String status(ExerciseFragment page) {
        return ((TextView) page.binding.exerciseView.getChildAt(1)).getText().toString();
    }

    static String rest(ExerciseFragment page) {
        return page.binding.restView.getText().toString();
    }

    static AlertDialog dialog() {
        // The latest dialog shown anywhere in the test.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        // idle(0) runs what the button posted.
        idle(0);
    }
}
