/*
 * Drives a page's timers on Robolectric's clock. It covers the start button's get-ready countdown,
 * a repetition ending in a toast and a rest, the last repetition moving the pager on, and which
 * rests a tap can skip. Waits add FADE wherever a view fades in, so the check runs after the 300
 * ms fade.
 */
package zenvolin.me.buttlegs.exersices;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import zenvolin.me.buttlegs.activities.ExerciseActivity;

public class ExerciseTimerTest extends WorkoutTestBase {
    @Test
    public void startGetsReadyThenTheExercisePlays() {
        ExerciseFragment page = page(0);
        page.binding.startButton.performClick();
        assertEquals(View.GONE, page.binding.startButton.getVisibility());
        assertEquals(View.VISIBLE, page.binding.restView.getVisibility());
        // startRest shows this text at once, before any tick.
        assertEquals("Get ready 10", rest(page));
        // Nine ticks take the countdown from 10 down to 1.
        idle(9000);
        assertEquals("Get ready 1", rest(page));
        // The remainder of GET_READY covers the last tick, the fade and a frame.
        idle(GET_READY - 9000);
        assertEquals(View.VISIBLE, page.binding.exerciseView.getVisibility());
        assertEquals(View.INVISIBLE, page.binding.restView.getVisibility());
        assertEquals("Rest", rest(page));
        // Next, the exercise view's third child, appears once the exercise plays.
        assertEquals(View.VISIBLE, page.binding.exerciseView.getChildAt(2).getVisibility());
        idle(1000);
        // One tick after the start, the status has gone from 30 to 29.
        assertEquals("29 s, repetition 1/3", status(page));
    }

    @Test
    public void theEndOfARepetitionIsToldAndARestFollows() {
        ExerciseFragment page = startExercise();
        // The last tick of the 30 s repetition ends it, and FADE lets the rest fade in.
        idle(30_000 + FADE);
        assertEquals("1 of 3 done", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, page.binding.exerciseView.getVisibility());
        assertEquals("Rest 30", rest(page));
        // During the rest the status already shows the next repetition at full time.
        assertEquals("30 s, repetition 2/3", status(page));
        idle(30_000 + FADE);
        assertEquals(View.VISIBLE, page.binding.exerciseView.getVisibility());
        idle(1000);
        assertEquals("29 s, repetition 2/3", status(page));
    }

    @Test
    public void theLastRepetitionMovesOnToARestThatATapDoesNotSkip() {
        startExercise();
        // three repetitions of 30 s and two rests of 30 s, each followed by a fade
        idle(30_000 * 5);
        // The fades are not covered yet, so the pager has not moved.
        assertEquals(0, activity.getViewPager().getCurrentItem());
        idle(2000);
        assertEquals(1, activity.getViewPager().getCurrentItem());
        assertEquals(ExerciseActivity.NavigationType.NATURAL_RIGHT, activity.getNavigationType());
        ExerciseFragment page = page(1);
        assertEquals("Rest 30", rest(page));
        // A rest reached by the timer ignores the tap and keeps counting.
        tapRest(page);
        assertEquals(View.INVISIBLE, page.binding.exerciseView.getVisibility());
        assertEquals("Rest 29", rest(page));
    }

    @Test
    public void aTapSkipsARestReachedWithNext() {
        ExerciseFragment page = next(startExercise());
        // A rest reached with Next is skippable, so the tap goes straight to the exercise.
        tapRest(page);
        assertEquals(View.VISIBLE, page.binding.exerciseView.getVisibility());
        assertEquals("Rest", rest(page));
        idle(1000);
        // Page 1's exercise has two repetitions.
        assertEquals("29 s, repetition 1/2", status(page));
    }
}
