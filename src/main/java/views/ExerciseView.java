/*
 * Shows an exercise's title and the countdown of its current repetition, and runs that countdown
 * itself. play posts a tick one second later, and each tick counts a second down and reposts until
 * the repetition ends. At a repetition's end it tells the timer listener that a rest has started.
 * After the last repetition it asks the navigation listener to move on instead, and the Next
 * button asks the same listener for a manual move. pause and resume go through the timer listener,
 * so both listeners must be set before use.
 */
package views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import listeners.ExerciseTimerListener;
import zenvolin.me.buttlegs.R;
import zenvolin.me.buttlegs.activities.ExerciseActivity;

/**
 * The exercise's title, its countdown of one repetition with the repetition count, and the Next
 * button. The countdown ticks once a second on the main looper.
 */
public class ExerciseView extends LinearLayout {
    private final TextView title;
    private final TextView status;
    private final Button next;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance is kept so that removeCallbacks can find and drop the pending
     * tick.
     */
    private final Runnable tick = this::tick;
    private ExerciseTimerListener listener;
    private ExerciseNavigationListener navigationListener;
    private int time;
    private int repeatCount;
    private int remaining;
    /**
     * Counts finished repetitions from zero; the status shows this value plus one as the current
     * repetition.
     */
    private int repetitionsDone;
    /**
     * True only while a tick is posted; togglePlayback uses it to choose between pause and resume.
     */
    private boolean ticking;

    public ExerciseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        title = new TextView(context);
        status = new TextView(context);
        next = new Button(context);
        next.setText(R.string.next);
        next.setOnClickListener(v -> navigationListener.onNavigate(ExerciseActivity.NavigationType.MANUAL_RIGHT));
        addView(title);
        addView(status);
        addView(next);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setTextColor(int color) {
        title.setTextColor(color);
        status.setTextColor(color);
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setListener(ExerciseTimerListener listener) {
        this.listener = listener;
    }

    public void setExerciseNavigationListener(ExerciseNavigationListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    public void setFirstTime(boolean firstTime) {
        next.setVisibility(firstTime ? GONE : VISIBLE);
    }

    public void setToInitialState() {
        reset();
        // The current repetition restarts at full time. For example, with time 30 and repeatCount
        // 3 the status reads 30 s, repetition 1/3.
        remaining = time;
        repetitionsDone = 0;
        showStatus();
    }

    public void play() {
        // Dropping any posted tick first stops a second play from running two countdowns at once.
        reset();
        ticking = true;
        handler.postDelayed(tick, 1000);
    }

    public void pause() {
        reset();
        listener.onPauseRequested();
    }

    public void resume() {
        // No tick is posted here; ticking starts again only when play is called.
        listener.onPlay();
    }

    public void togglePlayback() {
        if (ticking) {
            pause();
        } else {
            resume();
        }
    }

    /**
     * Stops ticking and keeps the remaining time.
     */
    public void reset() {
        ticking = false;
        handler.removeCallbacks(tick);
    }

    private void tick() {
        // The decrement comes first. From 30 the first tick shows 29, and the tick that reaches 0
        // ends the repetition without ever showing 0.
        if (--remaining > 0) {
            showStatus();
            handler.postDelayed(tick, 1000);
            return;
        }
        ticking = false;
        // With repeatCount 3, repetitions one and two each start a rest and the third moves on.
        // With repeatCount 0 or 1 it moves on after the first.
        if (++repetitionsDone < repeatCount) {
            // remaining is refilled before the rest begins, so during the rest the status already
            // shows the next repetition at full time.
            remaining = time;
            showStatus();
            listener.onRestStarted(repetitionsDone);
        } else {
            // NATURAL_RIGHT marks that the timer moved the workout on, not the user.
            navigationListener.onNavigate(ExerciseActivity.NavigationType.NATURAL_RIGHT);
        }
    }

    private void showStatus() {
        status.setText(getContext().getString(R.string.exercise_status, remaining, repetitionsDone + 1, repeatCount));
    }
}
