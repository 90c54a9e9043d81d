/*
 * Builds the workout from three parallel resource arrays, one Exercise per key. A ViewPager shows
 * it, and its adapter creates an ExerciseFragment for each position, flagging the last one and
 * passing the level from the launching intent. Pages call back in to move on, report progress and
 * finish. onNavigate records why the pager moved, and pages can read that through
 * getNavigationType. The back key is handed to the shown page instead of closing the activity.
 */
package zenvolin.me.buttlegs.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import zenvolin.me.buttlegs.R;
import zenvolin.me.buttlegs.exersices.ExerciseFragment;
import zenvolin.me.buttlegs.models.Exercise;

/**
 * The launcher: a pager of the workout's exercises, one ExerciseFragment a page.
 */
public class ExerciseActivity extends FragmentActivity {
    /**
     * MANUAL_RIGHT is a move the user asked for; NATURAL_RIGHT is one the timer made at the end of
     * an exercise.
     */
    public enum NavigationType { MANUAL_RIGHT, NATURAL_RIGHT }

    private final ArrayList<Exercise> workoutData = new ArrayList<>();
    private ViewPager viewPager;
    private FragmentStatePagerAdapter adapter;
    /**
     * Null until the first onNavigate call.
     */
    private NavigationType navigationType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise);
        Resources resources = getResources();
        String[] keys = resources.getStringArray(R.array.exercise_keys);
        // All three arrays are read by the key's index, so times and repeat counts need at least
        // as many entries as there are keys.
        int[] times = resources.getIntArray(R.array.exercise_times);
        int[] repeatCounts = resources.getIntArray(R.array.exercise_repeat_counts);
        for (int i = 0; i < keys.length; i++) {
            // The key serves as both the name and the video key.
            workoutData.add(new Exercise(keys[i], keys[i], times[i], repeatCounts[i]));
        }
        // Falls back to level 1 when the intent carries no level.
        int level = getIntent().getIntExtra("level", 1);
        viewPager = findViewById(R.id.view_pager);
        adapter = new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // With three exercises, only position 2 is flagged as last.
                return ExerciseFragment.newInstance(position, position == workoutData.size() - 1,
                        workoutData.get(position), level);
            }

            @Override
            public int getCount() {
                return workoutData.size();
            }
        };
        viewPager.setAdapter(adapter);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public ArrayList<Exercise> getWorkoutData() {
        return workoutData;
    }

    public NavigationType getNavigationType() {
        return navigationType;
    }

    public void onNavigate(NavigationType navigationType) {
        this.navigationType = navigationType;
        // With three pages, from page 1 the next index is 2 and the pager moves. From page 2 the
        // next index is 3, which equals the count, so the pager stays.
        int next = viewPager.getCurrentItem() + 1;
        if (next < adapter.getCount()) {
            viewPager.setCurrentItem(next);
        } else if (navigationType == NavigationType.NATURAL_RIGHT) {
            currentPage().onLastPageReached();
        }
    }

    public void onExerciseCompleted(int repetitions, int repeatCount) {
        Toast.makeText(this, getString(R.string.repetitions_done, repetitions, repeatCount), Toast.LENGTH_SHORT).show();
    }

    public void finishWorkout() {
        Toast.makeText(this, R.string.workout_complete, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onBackPressed() {
        currentPage().onPrimaryAction();
    }

    private ExerciseFragment currentPage() {
        // instantiateItem returns the fragment the adapter already holds for the current position,
        // and builds one only if it holds none.
        return (ExerciseFragment) adapter.instantiateItem(viewPager, viewPager.getCurrentItem());
    }
}
