/*
 * Checks the pause dialog from both ways in: a tap on the playing video, and the back key during a
 * rest. While the dialog shows, the countdown holds. Continue resumes it, Skip moves on a page,
 * and Quit finishes the activity.
 */
package zenvolin.me.buttlegs.exersices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;

public class PauseTest extends WorkoutTestBase {
    @Test
    public void aTapOnThePlayingVideoPausesAndContinueGoesOn() {
        ExerciseFragment page = startExercise();
        idle(5000);
        page.binding.playerView.performClick();
        assertTrue(dialog().isShowing());
        assertEquals("Exercise 1 of 3", shadowOf(dialog()).getMessage().toString());
        // The first page gets no Skip button.
        assertEquals(View.GONE, dialog().getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        idle(3000);
        // Three seconds with the dialog up leave the status at 25, its value five seconds in.
        assertEquals("25 s, repetition 1/3", status(page));
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog().isShowing());
        idle(1000);
        // Ticking resumes one second after Continue.
        assertEquals("24 s, repetition 1/3", status(page));
    }

    @Test
    public void theBackKeyDuringARestHoldsItAndContinueGoesOn() {
        ExerciseFragment page = next(startExercise());
        idle(5000);
        activity.onBackPressed();
        assertEquals("Exercise 2 of 3", shadowOf(dialog()).getMessage().toString());
        idle(5000);
        // Five seconds into the 30 s rest, the count is held there while paused.
        assertEquals("Rest 25", rest(page));
        press(AlertDialog.BUTTON_POSITIVE);
        idle(1000);
        assertEquals("Rest 24", rest(page));
    }

    @Test
    public void skipMovesToTheNextPage() {
        next(startExercise());
        activity.onBackPressed();
        press(AlertDialog.BUTTON_NEUTRAL);
        // From page 1, Skip lands on page 2, whose rest starts at full length.
        assertEquals(2, activity.getViewPager().getCurrentItem());
        assertEquals("Rest 30", rest(page(2)));
    }

    @Test
    public void quitLeaves() {
        startExercise().binding.playerView.performClick();
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }
}
