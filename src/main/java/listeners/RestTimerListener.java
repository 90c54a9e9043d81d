package listeners;

/**
 * Told by the rest view when a rest is over.
 */
public interface RestTimerListener {
    /**
     * Called when the countdown reaches zero, or when a skippable rest is tapped.
     */
    void showPlayAnimation();
}
