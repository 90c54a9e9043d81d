package views;

import zenvolin.me.buttlegs.activities.ExerciseActivity;

/**
 * Told when the workout moves on from a page, and when there is no page left to move to.
 */
public interface ExerciseNavigationListener {
    /**
     * MANUAL_RIGHT comes from Next or Skip, and NATURAL_RIGHT from the end of the last repetition.
     */
    void onNavigate(ExerciseActivity.NavigationType navigationType);

    void onLastPageReached();
}
