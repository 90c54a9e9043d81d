/*
 * Checks the workout from the pager's side. It expects three pages whose titles come from resource
 * keys, and Next moving to a page that starts with a rest. The last page finishes the activity in
 * two ways, by Next and by its final repetition, and a key with no string resolves to itself.
 */
package zenvolin.me.buttlegs.exersices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import zenvolin.me.buttlegs.utils.StringResolver;

public class WorkoutTest extends WorkoutTestBase {
    @Test
    public void opensOnPageZeroWithTheExerciseResolvedFromItsKey() {
        assertEquals(3, activity.getViewPager().getAdapter().getCount());
        ExerciseFragment page = page(0);
        assertEquals("Squats", title(page));
        assertEquals("30 s, repetition 1/3", status(page));
        assertEquals(View.VISIBLE, page.binding.startButton.getVisibility());
        // Next stays gone on the first page until its exercise starts.
        assertEquals(View.GONE, page.binding.exerciseView.getChildAt(2).getVisibility());
    }

    @Test
    public void nextMovesToTheNextPageWhichRests() {
        ExerciseFragment page = next(startExercise());
        assertEquals(1, activity.getViewPager().getCurrentItem());
        assertEquals("Lunges", title(page));
        assertEquals(View.INVISIBLE, page.binding.exerciseView.getVisibility());
        assertEquals("Rest 30", rest(page));
        // Later pages start with a rest and show no start button.
        assertEquals(View.GONE, page.binding.startButton.getVisibility());
    }

    @Test
    public void nextOnTheLastPageFinishesTheWorkoutWithoutMoving() {
        ExerciseFragment page = next(startExercise());
        // Tapping past each rest reaches the exercise, where Next is shown.
        tapRest(page);
        page = next(page);
        tapRest(page);
        assertFalse(activity.isFinishing());
        // Next on page 2 cannot move the pager, yet the workout still ends.
        next(page);
        assertEquals(2, activity.getViewPager().getCurrentItem());
        assertEquals("Workout complete", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theLastRepetitionOfTheLastPageFinishesTheWorkout() {
        ExerciseFragment page = next(next(startExercise()));
        tapRest(page);
        // three repetitions of 20 s and two rests of 30 s, each followed by a fade
        idle(20_000 * 3 + 30_000 * 2);
        // The fades are not covered yet, so the workout is still running.
        assertFalse(activity.isFinishing());
        idle(2000);
        assertEquals("Workout complete", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aKeyWithoutAStringResolvesToItself() {
        assertEquals("no_such_key", StringResolver.getInstance().resolve("no_such_key", activity));
    }
}
