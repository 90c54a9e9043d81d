/*
 * Counts a rest down once a second on the main looper. When the count reaches zero, or when a
 * skippable rest is tapped, it tells the rest listener to show the play animation. setup must run
 * before startRest, because tick calls the listener that setup stores. pause, resume and cancel
 * only touch the posted tick and the remaining time.
 */
package views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import listeners.RestTimerListener;
import zenvolin.me.buttlegs.R;

/**
 * The countdown of a rest: 10 s to get ready on the first page, else 30 s. A tap on its container
 * ends a skippable rest at once.
 */
public class RestView extends TextView {
    private static final int FIRST_PAGE_SECONDS = 10;
    private static final int REST_SECONDS = 30;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private RestTimerListener listener;
    private boolean skippable;
    private boolean firstPage;
    private int remaining;

    public RestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(RestTimerListener listener, View container, boolean skippable) {
        this.listener = listener;
        this.skippable = skippable;
        container.setOnClickListener(v -> {
            // This reads the field rather than the setup argument, so the latest startRest decides
            // whether the tap skips. The remaining > 0 check ignores taps once a rest has ended or
            // been cancelled.
            if (this.skippable && remaining > 0) {
                // Cancelling first stops the pending tick from also reporting the end, so the
                // listener hears about it once.
                cancel();
                listener.showPlayAnimation();
            }
        });
    }

    public void startRest(boolean firstPage, boolean skippable) {
        this.firstPage = firstPage;
        this.skippable = skippable;
        remaining = firstPage ? FIRST_PAGE_SECONDS : REST_SECONDS;
        showRemaining();
        resume();
    }

    public void pause() {
        handler.removeCallbacks(tick);
    }

    /**
     * Goes on counting from where the rest was paused.
     */
    public void resume() {
        // Removing the pending tick first keeps repeated resumes from stacking two countdowns.
        pause();
        // A finished or cancelled rest has remaining 0, so it stays stopped.
        if (remaining > 0) {
            handler.postDelayed(tick, 1000);
        }
    }

    public void cancel() {
        pause();
        remaining = 0;
    }

    private void tick() {
        // From 30 the first tick shows 29; the tick that reaches 0 reports the end without showing
        // 0.
        if (--remaining > 0) {
            showRemaining();
            handler.postDelayed(tick, 1000);
        } else {
            listener.showPlayAnimation();
        }
    }

    private void showRemaining() {
        setText(getContext().getString(firstPage ? R.string.get_ready_countdown : R.string.rest_countdown, remaining));
    }
}
