/*
 * Checks each page's ExoPlayer. The shown page loops its raw video, and a recreated view gets a
 * new player while the old one is left idle. A failing video is prepared again once, and an
 * unshown page waits to play. The activity's pause, resume and destroy reach the player. A page
 * with no video has no player, yet it still times its exercise.
 */
package zenvolin.me.buttlegs.exersices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

import zenvolin.me.buttlegs.R;
import zenvolin.me.buttlegs.models.Exercise;

public class VideoTest extends WorkoutTestBase {
    /**
     * The player is read through the view each time, because a recreated view carries a different
     * player.
     */
    static Player player(ExerciseFragment page) {
        return page.binding.playerView.getPlayer();
    }

    static void waitFor(Player player, int state) {
        // Polls up to 100 times at 100 ms each, at most 10 s on the looper's clock, before the
        // assertion decides.
        for (int i = 0; i < 100 && player.getPlaybackState() != state; i++) {
            idle(100);
        }
        assertEquals(state, player.getPlaybackState());
    }

    @Test
    public void theShownPageLoopsItsExerciseVideo() {
        Player player = player(page(0));
        // The URI is built from the package name and the raw resource id of the first exercise's
        // video.
        assertEquals(Uri.parse("android.resource://zenvolin.me.buttlegs/" + R.raw.squats),
                player.getCurrentMediaItem().localConfiguration.uri);
        assertEquals(Player.REPEAT_MODE_ALL, player.getRepeatMode());
        waitFor(player, Player.STATE_READY);
        assertTrue(player.isPlaying());
    }

    @Test
    public void aRecreatedViewReleasesTheOldPlayer() {
        ExerciseFragment page = page(0);
        Player old = player(page);
        waitFor(old, Player.STATE_READY);
        // Detaching and then attaching destroys and rebuilds the fragment's view while keeping the
        // same fragment.
        activity.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        assertNotSame(old, player(page));
        assertEquals(Player.STATE_IDLE, old.getPlaybackState());
    }

    @Test
    public void aVideoThatKeepsFailingIsPreparedAgainOnce() throws Exception {
        File video = File.createTempFile("unreadable", ".mp4");
        // These bytes are not media, so preparing the file fails.
        Files.write(video.toPath(), "not a video".getBytes());
        Player player = player(page(0));
        player.setMediaItem(MediaItem.fromUri(Uri.fromFile(video)));
        player.prepare();
        // Real sleeps give the player's loading threads time to fail, while the looper clock
        // advances 4 s in all.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            idle(100);
        }
        // Two error logs are expected: the first failure and the failure after the single retry.
        assertEquals(2, ShadowLog.getLogsForTag("ExerciseFragment").stream()
                .filter(log -> log.msg.equals("=== VIDEO PLAYBACK ERROR ===")).count());
    }

    @Test
    public void aPageNotShownKeepsItsVideoPausedUntilShown() {
        Player player = player(page(1));
        // Page 1 exists beside page 0 but is not shown, so its player does not play.
        assertFalse(player.getPlayWhenReady());
        next(startExercise());
        assertTrue(player.getPlayWhenReady());
    }

    @Test
    public void theVideoPausesResumesAndIsReleasedWithTheActivity() throws Exception {
        ExerciseFragment page = page(0);
        // The controller drives the activity's lifecycle, and pausing it pauses the shown page's
        // player.
        controller.pause();
        assertFalse(player(page).getPlayWhenReady());
        controller.resume();
        assertTrue(player(page).getPlayWhenReady());
        controller.pause().stop().destroy();
        // The field is private, so reflection is used to check that destroying the activity
        // cleared it.
        java.lang.reflect.Field player = ExerciseFragment.class.getDeclaredField("player");
        player.setAccessible(true);
        assertNull(player.get(page));
    }

    @Test
    public void aPageWithoutAVideoHasNoPlayerAndStillWorks() {
        // The key no_video names no raw resource; the exercise lasts 5 s with one repetition.
        ExerciseFragment page = ExerciseFragment.newInstance(0, false, new Exercise("squats", "no_video", 5, 1), 1);
        // The page is added outside the pager, straight into the activity's content view.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        assertNull(player(page));
        startExercise(page);
        idle(1000);
        // The countdown runs without a player: one tick takes 5 to 4.
        assertEquals("4 s, repetition 1/1", status(page));
    }
}
