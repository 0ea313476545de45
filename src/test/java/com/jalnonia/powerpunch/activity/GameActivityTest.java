/*
 * Drives GameActivity through Robolectric and checks what it shows and stores. open builds the
 * activity with an accelerometer and chosen connectivity, click and idle walk the countdown on the
 * main looper's clock, and sample feeds accelerometer readings to the activity's static sensor
 * manager. Results are read back from on-screen text, from SessionManager's static state and from
 * Games.Leaderboards. Calls run in order: open first, then round to arm detection, then punch.
 */
package com.jalnonia.powerpunch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.jalnonia.powerpunch.R;
import com.jalnonia.powerpunch.other.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Plays GameActivity as the manifest starts it: buttons, the countdown and accelerometer samples. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private ActivityController<GameActivity> controller;
    private GameActivity activity;

    @Before
    public void registerBell() {
        // The host's set-up: Robolectric's MediaPlayer only plays media that a test registers.
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("android.resource://com.jalnonia.powerpunch/" + R.raw.bell),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private void open(boolean online) {
        // Built but not yet set up, so get returns an activity whose onCreate has not run and
        // whose system services can still be shaped.
        controller = Robolectric.buildActivity(GameActivity.class);
        Context context = controller.get();
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        if (!online) {
            // A null active network makes Utils.isConnectedToInternet return false, the offline
            // case.
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .setActiveNetworkInfo(null);
        }
        // setup runs create, start, resume and the rest; BaseGameActivity connects the games
        // client during onStart, so the player is signed in from here on.
        activity = controller.setup().get();
    }

    private static void session() {
        new SessionManager(RuntimeEnvironment.getApplication());
    }

    private static void idle(long millis) {
        // idleFor advances the main looper's clock and runs each task that falls due in that span,
        // so the countdown's ticks fire in step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private int background(int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** Taps Play and waits out the countdown, so detection is armed. */
    private void round() {
        click(R.id.game_btn_try_again);
        // Four seconds: the ticks showing 3, 2 and 1 and then the last second, after which
        // playCountsDownThenRingsAndArms finds the meter shown and the listener registered.
        idle(4000);
    }

    /** A swing from rest: the first sample is the baseline, the second the punch. */
    private void punch(float x, float y, float z) {
        sample(0, 0, 0);
        sample(x, y, z);
    }

    private void sample(float x, float y, float z) {
        // Uses the static sensor manager and accelerometer the activity holds, so an activity must
        // be open; only listeners registered at that moment receive the event.
        shadowOf(GameActivity.mSensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(GameActivity.mAccelerometer).setTimestamp(1).setValues(new float[] {x, y, z})
                .build());
    }

    private MediaPlayer bell() {
        // Read by reflection from the private mediaPlayer field, so it returns whichever player
        // the field holds when called.
        return ReflectionHelpers.getField(activity, "mediaPlayer");
    }

    private LeaderboardScore topScore() {
        // Asks for one all-time public score; loadTopScores returns a result that is already
        // complete, so await does not block.
        Leaderboards.LoadScoresResult result = Games.Leaderboards.loadTopScores(activity.getApiClient(),
                activity.getString(R.string.power_punch_leaderboard), LeaderboardVariant.TIME_SPAN_ALL_TIME,
                LeaderboardVariant.COLLECTION_PUBLIC, 1, true).await();
        // null when the board has no entries yet.
        return result.getScores().iterator().hasNext() ? result.getScores().iterator().next() : null;
    }

    @Test
    public void openShowsStoredBestAndPlayButton() {
        session();
        SessionManager.setScore(777);
        open(true);
        assertEquals("777", text(R.id.game_activity_your_score));
        assertEquals(View.VISIBLE, visibility(R.id.game_btn_try_again));
        assertEquals(R.mipmap.ply_btn, background(R.id.game_btn_try_again));
        assertEquals(View.INVISIBLE, visibility(R.id.circularProgressbar_meter));
        assertEquals(View.INVISIBLE, visibility(R.id.game_textView_speed));
        assertEquals(View.INVISIBLE, visibility(R.id.game_textView_speed_comment));
    }

    @Test
    public void playCountsDownThenRingsAndArms() {
        open(true);
        click(R.id.game_btn_try_again);
        assertEquals(View.INVISIBLE, visibility(R.id.game_btn_try_again));
        // A device takes a moment to run the first tick, so 3999 ms are left and 3 shows.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        for (String digit : new String[] {"3", "2", "1"}) {
            // idle runs only the tasks already due, so each digit is checked before the next
            // second passes.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(digit, text(R.id.game_textView_start_counter));
            assertEquals(View.INVISIBLE, visibility(R.id.circularProgressbar_meter));
            idle(1000);
        }
        idle(1000);
        assertEquals(View.INVISIBLE, visibility(R.id.game_textView_start_counter));
        assertEquals(View.VISIBLE, visibility(R.id.circularProgressbar_meter));
        assertEquals(View.VISIBLE, visibility(R.id.game_textView_speed));
        assertEquals("0", text(R.id.game_textView_speed));
        assertTrue(bell().isPlaying());
        assertTrue(shadowOf(GameActivity.mSensorManager).hasListener(activity));
    }

    @Test
    public void punchIsScoredShownAndKept() {
        open(true);
        round();
        // Peaks 10, 3, 20: (100 + 9 + 400) * 10.
        punch(10, 3, 20);
        assertEquals("5090", text(R.id.game_textView_speed));
        assertEquals("Good", text(R.id.game_textView_speed_comment));
        assertEquals(View.VISIBLE, visibility(R.id.game_textView_speed_comment));
        assertEquals("5090", text(R.id.game_activity_your_score));
        assertEquals(R.mipmap.retry_btn, background(R.id.game_btn_try_again));
        idle(1000);
        // 5090 / 280 is 18 in integer division; the progress is read only after a second has
        // passed.
        assertEquals(5090 / 280, ((ProgressBar) activity.findViewById(R.id.circularProgressbar_meter)).getProgress());
        assertEquals(1, SessionManager.getPlayCount());
        // Destroying and reopening shows that the best punch outlives the activity.
        controller.pause().stop().destroy();
        open(true);
        assertEquals("5090", text(R.id.game_activity_your_score));
    }

    @Test
    public void bonusAddsTwentyPercentWhenPlayCountMeetsRandomNumber() {
        open(true);
        SessionManager.setRandomNumber(3);
        SessionManager.setPlayCount(2);
        round();
        punch(10, 3, 20);
        // Count 2 is below 3, so no bonus: 5090, and the punch lifts the count to 3.
        assertEquals("5090", text(R.id.game_textView_speed));
        assertEquals(3, SessionManager.getPlayCount());
        round();
        // Count 3 now meets 3: 5090 * 1.2 = 6108, and both values go back to 0.
        punch(10, 3, 20);
        assertEquals("6108", text(R.id.game_textView_speed));
        assertEquals(0, SessionManager.getPlayCount());
        assertEquals(0, SessionManager.getRandomNumber());
    }

    @Test
    public void onlineSignedInPunchIsSubmitted() {
        open(true);
        round();
        // The strongest punch of any test here: (10000 + 9 + 40000) * 10.
        punch(100, 3, 200);
        LeaderboardScore top = topScore();
        // Player is the name BaseGameActivity gives its client, which submitScore uses as the key.
        assertEquals(500090, top.getRawScore());
        assertEquals("Player", top.getScoreHolderDisplayName());
    }

    @Test
    public void leaderboardButtonOpensScreenWhenSignedInElseToasts() {
        open(true);
        click(R.id.leaderboard_top_punches);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        assertEquals(activity.getString(R.string.power_punch_leaderboard),
                started.intent.getStringExtra(Leaderboards.EXTRA_LEADERBOARD_ID));
        // Disconnecting the client signs the player out, which sends the button down its toast
        // branch instead of starting the screen.
        activity.getApiClient().disconnect();
        click(R.id.leaderboard_top_punches);
        assertEquals("Play Service is not installed.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void openingOnlineShowsTopScorer() {
        open(true);
        // The board may already hold a higher score, so the expected values come from its current
        // top rather than from 4321.
        Games.Leaderboards.submitScore(activity.getApiClient(),
                activity.getString(R.string.power_punch_leaderboard), 4321);
        LeaderboardScore top = topScore();
        open(true);
        assertEquals(String.valueOf(top.getRawScore()), text(R.id.game_activity_high_score));
        assertEquals(top.getScoreHolderDisplayName(), text(R.id.game_activity_high_score_name));
    }

    @Test
    public void helpButtonShowsHelpDialog() {
        open(true);
        click(R.id.help_for_you);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // HelpDialog.showDialog puts help_text into the message, which is what this compares.
        assertEquals(activity.getString(R.string.help_text), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void pauseResumeAndBack() {
        open(true);
        click(R.id.game_btn_try_again);
        // One second into the countdown, so pausing interrupts it before detection is armed.
        idle(1000);
        // Kept because resume is expected to release this player and put a new one into the field.
        MediaPlayer bellBeforePause = bell();
        controller.pause();
        assertFalse(shadowOf(GameActivity.mSensorManager).hasListener(activity));
        // Well past the countdown's end: the meter staying hidden shows that the paused countdown
        // never armed.
        idle(5000);
        assertEquals(View.INVISIBLE, visibility(R.id.circularProgressbar_meter));
        controller.resume();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(bellBeforePause).getState());
        assertTrue(shadowOf(GameActivity.mSensorManager).hasListener(activity));
        assertEquals(View.VISIBLE, visibility(R.id.game_btn_try_again));
        assertEquals(R.mipmap.ply_btn, background(R.id.game_btn_try_again));

        click(R.id.game_btn_try_again);
        idle(1000);
        // Back during a countdown finishes the activity; the countdown is expected not to complete
        // and the bell to be stopped.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        idle(5000);
        assertEquals(View.INVISIBLE, visibility(R.id.circularProgressbar_meter));
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(bell()).getState());
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(bell()).getState());
    }

    @Test
    public void offlineSkipsTopScorerAdAndSubmissionButStoresPunch() {
        open(false);
        assertEquals("", text(R.id.game_activity_high_score_name));
        assertNull(ReflectionHelpers.getField(activity, "adRequest"));
        round();
        // (22500 + 9 + 90000) * 10 = 1125090, a score no other test makes, so it can be looked for
        // on the board.
        punch(150, 3, 300);
        assertEquals("1125090", text(R.id.game_textView_speed));
        assertEquals(1125090, SessionManager.getScore());
        LeaderboardScore top = topScore();
        // The board may hold other entries, so the check is only that its top is not this punch.
        assertTrue(top == null || top.getRawScore() != 1125090);
    }

    @Test
    public void onlineOpeningLoadsBannerAd() {
        open(true);
        assertNotNull(ReflectionHelpers.getField(activity, "adRequest"));
    }

    @Test
    public void changesUnderNoiseCountAsZero() {
        open(true);
        round();
        sample(0, 0, 0);
        sample(0, 3, 0);
        // Y moves 1.9, under the noise floor: dif1 - dif2 is 6.9 rather than 5.0, so it counts.
        sample(6.9f, 4.9f, 20);
        // Peaks 6.9, 3 and 20: (47.61 + 9 + 400) * 10 = 4566.1, shown as 4566, so the 4.9 on Y
        // never counted.
        assertEquals("4566", text(R.id.game_textView_speed));
    }

    @Test
    public void punchCountsOnlyPastEachFloorAndWhileArmed() {
        open(true);
        click(R.id.game_btn_try_again);
        // Two seconds in, the countdown is still running, so this punch must not score.
        idle(2000);
        punch(10, 3, 20);
        assertEquals("0", text(R.id.game_activity_your_score));
        idle(2000);
        // Each swing misses one floor: Y 2.9 against 3, Z 4.9 against 5, X 8 against the 10 that
        // counts.
        float[][] belowFloors = {{10, 2.9f, 20}, {10, 3, 4.9f}, {8, 3, 20}};
        for (float[] swing : belowFloors) {
            round();
            punch(swing[0], swing[1], swing[2]);
            assertEquals("0", text(R.id.game_textView_speed));
        }
        round();
        punch(10, 3, 5);
        // Every floor met exactly: (100 + 9 + 25) * 10 = 1340.
        assertEquals("1340", text(R.id.game_textView_speed));
        // Disarmed after the punch, after Help and after a pause, until the next countdown ends.
        punch(30, 3, 20);
        click(R.id.help_for_you);
        punch(30, 3, 20);
        controller.pause().resume();
        punch(30, 3, 20);
        assertEquals("1340", text(R.id.game_textView_speed));
        assertEquals(1340, SessionManager.getScore());
    }

    @Test
    public void commentBandsIncludeTheirUpperBound() {
        open(true);
        // Set high so the play count, which rises once per punch, cannot meet it in these eight
        // rounds and add a bonus.
        SessionManager.setRandomNumber(1000);
        // Each pair sits on a band edge: 20, 6, 8 gives (400 + 36 + 64) * 10 = 5000 and still
        // reads Try Hard, while Z 8.00937 lifts it to 5001 and Good; the pattern repeats at 15000,
        // 25000 and 50000.
        Object[][] bands = {
                {20, 6, 8f, "5000", "Try Hard"}, {20, 6, 8.00937f, "5001", "Good"},
                {20, 6, 32.619625f, "15000", "Good"}, {20, 6, 32.62131f, "15001", "Average"},
                {24, 18, 40f, "25000", "Average"}, {24, 18, 40.001877f, "25001", "Nice"},
                {40, 6, 58f, "50000", "Nice"}, {40, 6, 58.001293f, "50001", "Excellent"}};
        for (Object[] band : bands) {
            round();
            punch((Integer) band[0], (Integer) band[1], (Float) band[2]);
            assertEquals(band[3], text(R.id.game_textView_speed));
            assertEquals(band[4], text(R.id.game_textView_speed_comment));
        }
    }

    @Test
    public void weakerPunchKeepsBestTieOrStrongerReplacesIt() {
        session();
        // A stored best of 6000 beats the 5090 punch, so it stays.
        SessionManager.setScore(6000);
        open(true);
        round();
        punch(10, 3, 20);
        assertEquals("6000", text(R.id.game_activity_your_score));
        assertEquals(6000, SessionManager.getScore());
        // Lowered below 5090, so the same punch now replaces the best.
        SessionManager.setScore(5000);
        round();
        punch(10, 3, 20);
        assertEquals(5090, SessionManager.getScore());
        round();
        punch(10, 3, 20);
        assertEquals("5090", text(R.id.game_activity_your_score));
    }
}
