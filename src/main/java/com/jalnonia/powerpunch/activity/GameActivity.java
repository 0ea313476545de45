/*
 * Runs a punch-strength game on the accelerometer. A button tap reaches resetData, which clears
 * the stored peaks and starts a countdown whose onFinish plays a bell, registers the sensor
 * listener and arms detection. onSensorChanged keeps the largest per-axis change since the reset,
 * turns those peaks into a score and, when the axis pattern fits, calls measurePunch to show and
 * rate it, animate the meter, keep the best score in SessionManager and submit it to the
 * leaderboard. The try_again flag gates scoring: it is set true after a punch, during the
 * countdown and on pause. When online, onCreate loads the top leaderboard entry and a banner ad.
 */
package com.jalnonia.powerpunch.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.jalnonia.powerpunch.Dailog.HelpDialog;
import com.jalnonia.powerpunch.R;
import com.jalnonia.powerpunch.other.SessionManager;
import com.jalnonia.powerpunch.other.Utils;

import java.util.Iterator;

/**
 * Acts as its own sensor listener and click listener; the sign-in callbacks required by the base
 * class are left empty.
 */
public class GameActivity extends BaseGameActivity implements SensorEventListener, View.OnClickListener {

    /**
     * Per-axis changes smaller than this, in the accelerometer's m/s² units, are treated as jitter
     * and zeroed before peaks are kept.
     */
    private static final float NOISE = (float) 2.0;
    /**
     * Static reference to the current instance, used as the Context for connectivity checks, the
     * help dialog and submitScore.
     */
    public static Activity act;
    // Manage the accelerometer tool
    public static SensorManager mSensorManager;
    public static Sensor mAccelerometer;
    /**
     * Last reading per axis; each sensor event is compared against these and then overwrites them.
     */
    private float mLastX, mLastY, mLastZ;
    /**
     * Largest filtered change seen on each axis since the last resetData; within a round they only
     * grow.
     */
    float x1 = 0, y1 = 0, z1 = 0;
    /**
     * Score of the current round, recomputed from x1, y1 and z1 on every event and truncated to
     * int wherever it is shown or stored.
     */
    float heigestValue = 0;
    /**
     * When false, the next sensor event only records a baseline and is not compared; onFinish and
     * resetData clear it so a round starts from a fresh reading.
     */
    public static boolean mInitialized;
    // View Objects
    private TextView game_textView_start_counter, game_activity_your_score_txt,
            game_activity_your_score, game_activity_high_score_txt, game_activity_high_score,
            game_textView_speed, game_textView_speed_comment, game_activity_high_score_name;
    private ProgressBar circularProgressbar_meter;
    private Animation animFadein, fade_out_zoom;
    private Shader shaderCounter, shaderScore, shaderTopScore, shaderUserScore;
    private Button game_btn_try_again, leaderboard_top_punches, help_for_you;
    private MediaPlayer mediaPlayer;
    /**
     * True blocks scoring in onSensorChanged; it starts true so events arriving after onResume
     * registers the listener are not scored until a round is armed.
     */
    private Boolean try_again = true;
    private CountDownTimer count_down;
    private AdView mAdView;
    private AdRequest adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SessionManager is constructed with this context before its static getters are read
        // below.
        new SessionManager(this);
        setContentView(R.layout.activity_game);
        act = this;
        initWidgets();

        // Shows the best score kept from earlier rounds.
        game_activity_your_score.setText(SessionManager.getScore() + "");
        game_btn_try_again.setOnClickListener(this);
        leaderboard_top_punches.setOnClickListener(this);
        help_for_you.setOnClickListener(this);
        // if no internet connection then don't load the top scorer or show ads
        if (Utils.isConnectedToInternet(act)) {
            getTopScorer();
            loadBannerAds();
        }

    }

    private void initWidgets() {
        game_textView_start_counter = (TextView) findViewById(R.id.game_textView_start_counter);
        game_activity_your_score_txt = (TextView) findViewById(R.id.game_activity_your_score_txt);
        game_activity_your_score = (TextView) findViewById(R.id.game_activity_your_score);
        game_activity_high_score_txt = (TextView) findViewById(R.id.game_activity_high_score_txt);
        game_activity_high_score = (TextView) findViewById(R.id.game_activity_high_score);
        game_activity_high_score_name = (TextView) findViewById(R.id.game_activity_high_score_name);
        circularProgressbar_meter = (ProgressBar) findViewById(R.id.circularProgressbar_meter);
        game_btn_try_again = (Button) findViewById(R.id.game_btn_try_again);
        game_textView_speed = (TextView) findViewById(R.id.game_textView_speed);
        game_textView_speed.getPaint().setShader(shaderScore);

        game_textView_speed_comment = (TextView) findViewById(R.id.game_textView_speed_comment);
        leaderboard_top_punches = (Button) findViewById(R.id.leaderboard_top_punches);
        help_for_you = (Button) findViewById(R.id.help_for_you);

        mInitialized = false;
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        animFadein = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        fade_out_zoom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out_zoom);
        mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.bell);
        // Each gradient runs vertically from y 0 to the view's text size, so text fades from
        // yellow at the top to red at the bottom; CLAMP holds the end colours beyond that span.
        shaderCounter = new LinearGradient(0, 0, 0, game_textView_start_counter.getTextSize(),
                Color.YELLOW, Color.RED, Shader.TileMode.CLAMP);

        shaderScore = new LinearGradient(0, 0, 0, game_textView_speed.getTextSize(), Color.YELLOW,
                Color.RED, Shader.TileMode.CLAMP);
        shaderTopScore = new LinearGradient(0, 0, 0, game_activity_high_score_txt.getTextSize(),
                Color.YELLOW, Color.RED, Shader.TileMode.CLAMP);
        game_activity_high_score_txt.getPaint().setShader(shaderTopScore);

        shaderUserScore = new LinearGradient(0, 0, 0, game_activity_your_score_txt.getTextSize(),
                Color.YELLOW, Color.RED, Shader.TileMode.CLAMP);
        game_activity_your_score_txt.getPaint().setShader(shaderUserScore);

        // Initialize AdView
        mAdView = (AdView) findViewById(R.id.adView);
        // Starting state shows the play button and hides the meter, speed and rating until a round
        // ends.
        game_btn_try_again.setVisibility(View.VISIBLE);
        game_btn_try_again.setBackgroundResource(R.mipmap.ply_btn);
        game_textView_speed.setText("0");
        game_textView_speed.getPaint().setShader(shaderScore);
        circularProgressbar_meter.setVisibility(View.INVISIBLE);
        game_textView_speed.setVisibility(View.INVISIBLE);
        game_textView_speed_comment.setVisibility(View.INVISIBLE);

    }

    // Load the banner ad
    private void loadBannerAds() {
        if (Utils.isConnectedToInternet(this)) {
            adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    private void countForGame() {
        game_textView_start_counter.setVisibility(View.VISIBLE);
        // The timer runs 4000 ms with a tick every 1000 ms; the label shows millisUntilFinished /
        // 1000, which integer division truncates, so 2950 ms left shows 2.
        count_down = new CountDownTimer(4000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Keeps scoring disabled while counting down, even if an event arrives from the
                // listener registered in onResume.
                try_again = true;
                circularProgressbar_meter.setVisibility(View.INVISIBLE);
                game_textView_speed.setVisibility(View.INVISIBLE);
                game_textView_start_counter.setText(millisUntilFinished / 1000 + "");
                game_textView_start_counter.getPaint().setShader(shaderCounter);
                game_textView_start_counter.startAnimation(fade_out_zoom);
                game_textView_start_counter.setVisibility(View.VISIBLE);

            }

            // The round starts here: the baseline is cleared, detection is armed, and the
            // accelerometer listener is registered at SENSOR_DELAY_NORMAL.
            public void onFinish() {
                mInitialized = false;
                try_again = false;
                circularProgressbar_meter.setVisibility(View.VISIBLE);
                game_textView_speed.setVisibility(View.VISIBLE);
                game_textView_speed.setText("0");
                game_textView_speed.getPaint().setShader(shaderScore);
                mediaPlayer.start();
                mSensorManager.registerListener(GameActivity.this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
                game_textView_start_counter.setVisibility(View.INVISIBLE);

            }
        };
        count_down.start();
    }

    private void measurePunch() {

        // The stored best is replaced only when the new int score is at least as large, so an
        // equal score rewrites the same value and a lower one leaves the stored best shown.
        if (SessionManager.getScore() <= (int) heigestValue) {
            game_activity_your_score.setText(((int) heigestValue) + "");
            SessionManager.setScore((int) heigestValue);
        } else {
            game_activity_your_score.setText(SessionManager.getScore() + "");
        }
        game_textView_speed_comment.setVisibility(View.VISIBLE);
        // Tiers are checked from the low end, so each label covers the range above the previous
        // bound: 7250 is over 5000 and at most 15000, so it reads "Good", while 50001 and up read
        // "Excellent".
        if ((int) heigestValue <= 5000) {
            game_textView_speed_comment.setText("Try Hard");
        } else if ((int) heigestValue <= 15000) {
            game_textView_speed_comment.setText("Good");
        } else if ((int) heigestValue <= 25000) {
            game_textView_speed_comment.setText("Average");
        } else if ((int) heigestValue <= 50000) {
            game_textView_speed_comment.setText("Nice");
        } else {
            game_textView_speed_comment.setText("Excellent");
        }
        game_textView_speed.setText(((int) heigestValue) + "");
        game_textView_speed.getPaint().setShader(shaderScore);

        // The meter fills in steps: one Runnable per step from 0 to heigestValue / 280, each
        // posted i * 10 ms later and setting progress to i. A score of 7250 gives 25.9, cast to
        // 25, so 26 posts fill it to 25 over 250 ms. Steps above 360 are never posted, so progress
        // stops at 360 however high the score.
        Handler handler = new Handler();
        for (int i = 0; i <= (int) (heigestValue / 280); i++) {
            if (i <= 360) {
                final int finalI = i;
                handler.postDelayed(new Runnable() {
                    public void run() {
                        circularProgressbar_meter.setProgress(finalI);
                    }
                }, i * 10);
            }
        }

        game_btn_try_again.setVisibility(View.VISIBLE);
        game_btn_try_again.setBackgroundResource(R.mipmap.retry_btn);
        submitScore();
        // Set after submitting, so later sensor events keep updating the peaks but cannot call
        // measurePunch again until the next reset.
        try_again = true;
    }

    /**
     * Submits only when online and the Games client is connected; the round score goes first, then
     * the stored best when it is not below the round score.
     */
    private void submitScore() {
        if (Utils.isConnectedToInternet(act)) {
            if (getApiClient().isConnected()) {
                Games.Leaderboards.submitScore(getApiClient(),
                        getString(R.string.power_punch_leaderboard), (int) heigestValue);
                if (SessionManager.getScore() >= (int) heigestValue) {
                    Games.Leaderboards.submitScore(getApiClient(),
                            getString(R.string.power_punch_leaderboard), SessionManager.getScore());
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The differences default to 0 and are only computed once a baseline exists.
        float dif1 = 0, dif2 = 0, dif3 = 0;
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        if (!mInitialized) {
            mLastX = x;
            mLastY = y;
            mLastZ = z;
            mInitialized = true;
        } else {
            // Each difference is the absolute change from the previous event, not from the round's
            // baseline, so it measures how sharply the reading moved between two samples.
            dif1 = Math.abs(mLastX - x);
            dif2 = Math.abs(mLastY - y);
            dif3 = Math.abs(mLastZ - z);

            if (dif1 < NOISE) {
                dif1 = (float) 0.0;
            }
            if (dif2 < NOISE) {
                dif2 = (float) 0.0;
            }
            if (dif3 < NOISE) {
                dif3 = (float) 0.0;
            }
            // Last values are updated after differencing so the next event compares against this
            // one.
            mLastX = x;
            mLastY = y;
            mLastZ = z;

            if (dif1 > x1) {
                x1 = dif1;
            }
            if (dif2 > y1) {
                y1 = dif2;
            }
            if (dif3 > z1) {
                z1 = dif3;
            }
            // Peaks x1 = 20, y1 = 10, z1 = 15 give (400 + 100 + 225) * 10 = 7250. The peaks may
            // come from different events in the round, so the score can combine maxima from
            // different moments.
            heigestValue = ((x1 * x1 + y1 * y1 + z1 * z1) * 10);

            // Scoring needs each axis peak at or past its floor (5, 3 and 5) and, in this same
            // event, an x change more than 5 larger than the y change: dif1 = 12 with dif2 = 4
            // qualifies, 8 with 4 does not. The try_again check allows one score per armed round.
            if ((x1 >= 5) && (y1 >= 3) && (z1 >= 5) && (dif1 - dif2 > 5) && (!try_again)) {

                // A stored target of 0 means none is set, so a new one from 3 to 5 is drawn before
                // comparing.
                if (SessionManager.getRandomNumber() == 0) {
                    generateRandomNumber();
                }
                // Every few plays the punch gets a 20% bonus
                if (SessionManager.getRandomNumber() == SessionManager.getPlayCount()) {
                    // The bonus adds a fifth: 7250 + 7250 * 20 / 100 = 7250 + 1450 = 8700. Both
                    // counters are then zeroed so a new target is drawn on the next scored punch.
                    heigestValue = heigestValue
                            + ((heigestValue * 20) / 100);
                    SessionManager.setRandomNumber(0);
                    SessionManager.setPlayCount(0);
                } else {
                    // With a target of 4 and a count starting at 0, the count climbs 1 to 4 over
                    // four unboosted punches, and the fifth, seeing count 4, gets the bonus.
                    SessionManager.setPlayCount(SessionManager.getPlayCount() + 1);
                }
                measurePunch();
            }
        }
    }

    // Get random number between 3 to 5 for count for thw next use;
    private void generateRandomNumber() {
        // Math.random() * 3 lies in [0, 3) and the cast truncates it to 0, 1 or 2, so the target
        // is 3, 4 or 5 and never the 0 that marks it unset.
        SessionManager.setRandomNumber((int) (Math.random() * 3) + 3);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.game_btn_try_again:
                // The button stays hidden through the countdown and round; measurePunch shows it
                // again with the retry image.
                game_btn_try_again.setVisibility(View.INVISIBLE);
                resetData();
                break;
            case R.id.leaderboard_top_punches:
                showLeaderBoard();
                break;
            case R.id.help_for_you:
                HelpDialog.showDialog(act);
                break;
            default:
                break;

        }
    }

    private void showLeaderBoard() {
        if (getApiClient().isConnected()) {
            startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(),
                    getString(R.string.power_punch_leaderboard)), 2);
        } else {
            Toast.makeText(getApplicationContext(), "Play Service is not installed.", Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Peaks and score go to 0 and mInitialized to false so the first event after the countdown
     * becomes a fresh baseline; the sensor manager and accelerometer are looked up again.
     */
    private void resetData() {
        heigestValue = 0;
        x1 = 0;
        y1 = 0;
        z1 = 0;
        mInitialized = false;
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        circularProgressbar_meter.setVisibility(View.INVISIBLE);
        game_textView_speed.setVisibility(View.INVISIBLE);
        game_textView_speed_comment.setVisibility(View.GONE);
        game_textView_speed.setText("");
        game_textView_speed.getPaint().setShader(shaderScore);
        game_textView_speed_comment.setText("");
        circularProgressbar_meter.setProgress(0);
        countForGame();
        // This false is set before the first tick runs, and each tick sets try_again back to true
        // until onFinish clears it again.
        try_again = false;
    }

    @Override
    public void onSignInFailed() {

    }

    @Override
    public void onSignInSucceeded() {

    }

    private void getTopScorer() {
        // Requests one all-time public entry with forceReload true, so the top score is fetched
        // from the server rather than a local cache.
        PendingResult<Leaderboards.LoadScoresResult> scores = Games.Leaderboards.loadTopScores(getApiClient(),
                getResources().getString(R.string.power_punch_leaderboard), LeaderboardVariant.TIME_SPAN_ALL_TIME,
                LeaderboardVariant.COLLECTION_PUBLIC, 1, true);
        scores.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
            public StringBuilder scoreStringBuilder;

            @Override
            public void onResult(Leaderboards.LoadScoresResult scoreResults) {
                // A null result or any non-OK status leaves the high-score views unchanged.
                if ((scoreResults == null) || (scoreResults.getStatus().getStatusCode() != GamesStatusCodes.STATUS_OK)) {
                    return;
                }
                scoreStringBuilder = new StringBuilder();
                LeaderboardScoreBuffer scoreBuffer = scoreResults.getScores();
                for (Iterator<LeaderboardScore> iterator = scoreBuffer.iterator(); iterator.hasNext();) {
                    // Building name and score
                    LeaderboardScore leaderboardScore = iterator.next();

                    scoreStringBuilder = scoreStringBuilder
                            .append("|" + leaderboardScore.getScoreHolderDisplayName()
                            + "*" + leaderboardScore.getRawScore());

                    // The views are overwritten for each entry, so with several entries the last
                    // would win; only one is requested.
                    game_activity_high_score.setText(leaderboardScore.getRawScore() + "");
                    game_activity_high_score_name.setText(leaderboardScore.getScoreHolderDisplayName() + "");
                }
                // The buffer is released after the loop to free its backing data; entries taken
                // from it must not be used afterwards.
                scoreBuffer.release();

            }

        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancelling keeps the countdown's onFinish from registering the sensor or playing the
        // bell while the activity is finishing.
        if (count_down != null) {
            count_down.cancel();
        }
        mediaPlayer.stop();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered while try_again is still true, so events here only set the baseline and grow
        // the peaks, which resetData clears before a round.
        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        // The player made in onCreate or a previous resume is released before a new one is
        // created, so one player is held at a time; onDestroy releases the last.
        mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.bell);
        game_btn_try_again.setVisibility(View.VISIBLE);
        game_btn_try_again.setBackgroundResource(R.mipmap.ply_btn);

    }

    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);
        if (count_down != null) {
            count_down.cancel();
        }
        // A round interrupted by a pause is not scored after resume; the user starts again from
        // the play button that onResume shows.
        try_again = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mediaPlayer.release();
    }

}
