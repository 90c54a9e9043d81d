package zenvolin.me.buttlegs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zenvolin.me.buttlegs.activities.ExerciseActivity;

/**
 * The app's start: Robolectric is its host and starts only through JUnit, so this launches the
 * real ExerciseActivity and prints what its shown page displays. Run it with
 * mvn -q test -Dtest=ExerciseActivityStart
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseActivityStart {
    @Test
    public void start() {
        ExerciseActivity activity = Robolectric.buildActivity(ExerciseActivity.class).setup().get();
        // This runs posted work, so the pager has built its first page before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Child 0 is taken as the shown page.
        View page = activity.getViewPager().getChildAt(0);
        System.out.println("Exercise 1 of " + activity.getWorkoutData().size());
        ViewGroup exerciseView = page.findViewById(R.id.exercise_view);
        // Prints each visible child of the exercise view: title, status and Next, each cast to
        // TextView.
        for (int i = 0; i < exerciseView.getChildCount(); i++) {
            print((TextView) exerciseView.getChildAt(i));
        }
        print(page.findViewById(R.id.start_button));
    }

    private static void print(TextView view) {
        // Hidden views print nothing, e.g. Next on the first page before it starts.
        if (view.getVisibility() == View.VISIBLE) {
            System.out.println(view.getText());
        }
    }
}
