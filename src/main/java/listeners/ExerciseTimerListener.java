package listeners;

/**
 * Told by the exercise view when its timer plays, asks for a pause, or finishes a repetition.
 */
public interface ExerciseTimerListener {
    void onPlay();

    void onPauseRequested();

    /**
     * repetitions is the count finished so far, from 1 up to repeatCount - 1.
     */
    void onRestStarted(int repetitions);
}
