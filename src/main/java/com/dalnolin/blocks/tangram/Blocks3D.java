/*
 * Runs a 3D block puzzle as a full-screen activity. After a 1.5 s splash it builds each level's
 * screen from scratch: an OpenGL board view, a top bar with a sound toggle and a ranking panel,
 * and an optional ad banner. When a level ends, onLevelFinished shows a popup and, after a pause,
 * either loads the next level or undoes the last figure. The ranking panel shows a stored progress
 * value at once, then asks a server for a fresh one after a license check. Exit, rating and stats
 * dialogs are all built in code over dimmed translucent windows, sized in fractions of the screen
 * width.
 */
package com.dalnolin.blocks.tangram;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.ObbevelActivityFull;
import com.obbevel.common.activity.ActivityTracker;
import com.obbevel.common.ads.AdManager;
import com.obbevel.common.overlay.OverlayManager;
import com.obbevel.common.dialog.ScoreDialogs;
import com.obbevel.common.popup.TextPopup;
import com.obbevel.common.storage.GameStorage;
import com.obbevel.common.task.LicenseCheckTask;
import com.obbevel.common.sound.MusicPlayer;
import com.obbevel.common.sound.SoundId;
import com.obbevel.common.sound.SoundPlayer;
import com.obbevel.common.tracking.EventTracker;
import com.obbevel.common.tracking.GameplayTracker;
import com.obbevel.common.ui.AutoResizeTextViewNew;
import com.obbevel.common.ui.CustomRatingBar;
import com.obbevel.common.vibration.VibrationHelper;
import com.dalnolin.blocks.tangram.data.DataProvider;
import com.dalnolin.blocks.tangram.level.LevelGenerator;
import com.dalnolin.blocks.tangram.level.Level;
import com.dalnolin.blocks.tangram.levels.LevelLoader;
import com.dalnolin.blocks.tangram.levels.LevelRequest;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;

public class Blocks3D extends ObbevelActivityFull {
    /**
     * Raw pixel size of the physical display, filled by readScreenSize; both stay 0.0 if neither
     * lookup succeeds.
     */
    public double screenWidth, screenHeight;
    RelativeLayout rootLayout;

    Level currentLevel;

    BoardView glView;
    BlockRenderer renderer;

    LinearLayout topBar;
    AutoResizeTextViewNew levelText;
    RelativeLayout progressLayout;
    TextView titleText;

    ImageView statsView;

    /**
     * Maps SoundId values to raw resource ids for getSoundResId; created in initServices, or
     * lazily if a sound is asked for first.
     */
    private ResourceCache resourceCache;

    /**
     * Created with the activity on the main thread, so every delayed task posted through it runs
     * on the UI thread.
     */
    Handler handler = new Handler();

    /**
     * Set by buildProgressBar and read later by updateProgressView and showOfflineIcon; null until
     * the first level view is built.
     */
    AutoResizeTextViewNew percentText = null;
    ImageView progressFill = null;

    /**
     * Posted-task form of the placement feedback: one play of sound 1 plus a brief vibration.
     */
    Runnable placeFeedback = new Runnable() {
        @Override
        public void run() {
            SoundPlayer.getInstance().playOnce(1);
            VibrationHelper.getInstance().vibrateBriefly();
        }
    };


    /**
     * Services and storage must be ready before the layout, because the splash task and later
     * level building read gameStorage, DataProvider and adManager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        initServices();
        // Storing true here decides which branch of maybeShowRateDialog can ever apply in this
        // activity.
        gameStorage.putBoolean("gameWithLevels", true);
        setContentView(R.layout.activity_main);
        rootLayout = (RelativeLayout) findViewById(R.id.main);

        final LinearLayout container = (LinearLayout) findViewById(R.id.l2);
        final LinearLayout splash = (LinearLayout) findViewById(R.id.splash);
        splash.setBackgroundDrawable(getResources().getDrawable(R.drawable.label));

        readScreenSize();
        // Holds the splash for 1500 ms, then swaps in the first level; onSplashRemoved runs only
        // after the level view exists.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                container.removeView(splash);
                loadCurrentLevel();
                onSplashRemoved();

                // The bonus is unlocked only once and only when the shared skip flag is off; a set
                // flag leaves it untouched.
                if (!gameStorage.isBonusOpen3() && !ObbevelActivity.skipBonusUnlock) {
                    gameStorage.setBonusOpen3(true);
                }
            }
        }, 1500);
    }

    /**
     * On API 17+ it reads the real metrics, including system bar areas. Older devices call the
     * hidden getRawWidth/getRawHeight through reflection. Any failure is printed, and the fields
     * keep their previous values.
     */
    public void readScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        final Display display = getWindowManager().getDefaultDisplay();
        try {
            if (Build.VERSION.SDK_INT >= 17) {
                display.getRealMetrics(dm);
                screenWidth = dm.widthPixels * 1.0;
                screenHeight = dm.heightPixels * 1.0;
            } else {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                try {
                    // Invoke returns a boxed Integer, so it goes through its string form to become
                    // a double.
                    screenWidth = Double.parseDouble(String.valueOf(mGetRawW.invoke(display)));
                    screenHeight = Double.parseDouble(String.valueOf(mGetRawH.invoke(display)));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh level from DataProvider's current max level; after rewardLevel runs, this
     * yields the next level.
     */
    public void loadCurrentLevel() {
        startLevel(LevelGenerator.createLevel(DataProvider.getInstance().getMaxLevel()));
    }

    public void startLevel(Level level) {
      // Skips everything when the activity is closing, for example when a delayed splash or level
      // task fires after finish().
      if (isFinishing()) return;

       // The saved score here is a plain count of level starts, raised by one on each call.
       gameStorage.setSavedScore(gameStorage.getSavedScore()+1);
        currentLevel = level;
        buildGameView();
        // Interstitial schedule, using the static level number n, needs n > 8 and one of these: n
        // < 30 and divisible by 3, n < 50 and even, or n >= 80. For example n=9 shows (9%3==0),
        // n=10 shows (even, under 50), n=11 does not, n=60 does not, n=80 shows.
        if (Level.getLevelNumber()>8 && (Level.getLevelNumber()<30 && Level.getLevelNumber()%3==0 || Level.getLevelNumber()<50 && Level.getLevelNumber()%2==0 || Level.getLevelNumber()>=80)) {
            showInterstitial();
        }
        getSessionTracker().onLevelStart();
    }

    private void updateLevelText() {
       // Fills the level format string with the level name and uppercases the whole result, so the
       // fixed words are uppercased too.
       levelText.setText(String.format(getString(R.string.level), currentLevel.getLevelName()).toUpperCase());
    }

    /**
     * Called once per level from buildGameView, after topBar has been recreated. It adds topBar to
     * rootLayout itself, so a second call on the same bar would add an already-parented view.
     */
    private void buildTopBar() {
        topBar.removeAllViews();
        final ImageView soundButton = new ImageView(this);
        soundButton.setBackgroundResource(gameStorage.canSound() ? (R.drawable.sound_on) : (R.drawable.sound_off));
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundPlayer.getInstance().playOnce(11);
                // The toggle flips the stored sound flag and then swaps the icon to match. The
                // click sound plays before the flip, so it follows the old setting.
                if (!gameStorage.canSound()) {
                    gameStorage.setCanSound(true);
                    soundButton.setBackgroundResource(R.drawable.sound_on);
                } else {
                    gameStorage.setCanSound(false);
                    soundButton.setBackgroundResource(R.drawable.sound_off);
                }
            }
        });

        // Sizes use the screen width as the unit. At 1080 px wide the button is 100 px square with
        // 50 px margins, and the bar below is 300 px tall.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(displayMetrics.widthPixels * 5 / 54, displayMetrics.widthPixels * 5 / 54);
        lp.setMargins(displayMetrics.widthPixels * 5 / 108, displayMetrics.widthPixels * 5 / 108, displayMetrics.widthPixels * 5 / 108, displayMetrics.widthPixels * 5 / 108);
        lp.gravity = Gravity.CENTER_VERTICAL;
        topBar.addView(soundButton, lp);

        rootLayout.addView(topBar, LayoutParams.MATCH_PARENT, displayMetrics.widthPixels * 5 / 18);

        progressLayout = new RelativeLayout(this);
        buildProgressBar();

        levelText = new AutoResizeTextViewNew(this);
        levelText.setGravity(Gravity.CENTER_HORIZONTAL);


        // Requests a large size (150 at 1080 px wide); the auto-resizing view is expected to
        // shrink the text to fit its 300 x 60 px box.
        levelText.setTextSize(displayMetrics.widthPixels * 5 / 36);
        levelText.setTypeface(textTypeface);
        levelText.setTextColor(Color.WHITE);
        levelText.setGravity(Gravity.CENTER);
        levelText.setShadowLayer(0, 0, 0, 0);
        levelText.setTextColor(Color.parseColor("#572900"));

        RelativeLayout.LayoutParams baseParams = new RelativeLayout.LayoutParams(300, displayMetrics.widthPixels / 18);
        baseParams.topMargin = displayMetrics.widthPixels / 216;
        baseParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        progressLayout.addView(levelText, baseParams);
        updateLevelText();

        // At 1080 px wide the ranking panel is 500 x 200 px, with a 100 px left margin and 50 px
        // on the other sides.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(displayMetrics.widthPixels * 25 / 54, displayMetrics.widthPixels * 5 / 27);
        params.setMargins(displayMetrics.widthPixels * 5 / 54, displayMetrics.widthPixels * 5 / 108, displayMetrics.widthPixels * 5 / 108, displayMetrics.widthPixels * 5 / 108);
        params.gravity = Gravity.CENTER;
        topBar.addView(progressLayout, params);

        // The panel is first drawn from the stored value, and this network refresh may replace it
        // later.
        fetchProgress();
    }

    /**
     * GLSurfaceView must be paused and resumed with the activity so its render thread and GL
     * context follow the lifecycle. glView is null until the splash task builds the first level.
     */
    @Override
    protected void onPause() {
        if (glView != null) {
            glView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (glView != null) {
            glView.onResume();
        }
    }

    /**
     * Draws the ranking panel in layers: back image, fill bar, front frame, info button, percent
     * text, and last a transparent full-size statsView on top to catch taps. Progress values are
     * in hundredths of a percent, 0 to 10000.
     */
    private void buildProgressBar() {
        progressLayout.removeAllViews();

        int value;
        if (DataProvider.getInstance().getMaxLevel() == 0) {
            value = 0;
        } else {
            value = gameStorage.getInt("lastStoredProgress", 0);
        }

        progressLayout.setBackgroundResource(R.drawable.progress_back);

        progressFill = new ImageView(this);
        progressFill.setImageDrawable(getResources().getDrawable(R.drawable.progress_tonque));
        progressFill.setScaleType(ImageView.ScaleType.FIT_XY);
        // The fill width scales the usable track by value/10000. At 1080 px wide the track is 400
        // - 25 = 375 px, so 7550 gives 283 px.
        RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams((int) ((displayMetrics.widthPixels * 10 / 27 - displayMetrics.widthPixels * 5 / 216) * (value / 10000.0)), displayMetrics.widthPixels * 48 / 1080);
        tParams.topMargin = displayMetrics.widthPixels * 67 / 1080;
        tParams.leftMargin = displayMetrics.widthPixels * 17 / 270;
        progressLayout.addView(progressFill, tParams);

        ImageView ground = new ImageView(this);
        ground.setBackgroundResource(R.drawable.progress_front);
        progressLayout.addView(ground, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        ImageButton infoButton = new ImageButton(this);
        infoButton.setBackgroundResource(R.drawable.info);
        RelativeLayout.LayoutParams btParams = new RelativeLayout.LayoutParams(displayMetrics.widthPixels / 18, displayMetrics.widthPixels / 18);
        btParams.topMargin = displayMetrics.widthPixels / 9;
        btParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btParams.rightMargin = displayMetrics.widthPixels / 135;
        progressLayout.addView(infoButton, btParams);

        percentText = new AutoResizeTextViewNew(this);
        percentText.setGravity(Gravity.CENTER_HORIZONTAL);
        percentText.setTypeface(textTypeface);
        percentText.setTextColor(Color.WHITE);
        // For example 7550 is shown as 75.5%.
        percentText.setText((value / 100.0) + "%");

        RelativeLayout.LayoutParams baseParams = new RelativeLayout.LayoutParams(displayMetrics.widthPixels / 6, displayMetrics.widthPixels / 18);
        baseParams.topMargin = displayMetrics.widthPixels / 9;
        baseParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        progressLayout.addView(percentText, baseParams);
        percentText.setTextSize(50);
        percentText.setShadowLayer(0, 0, 0, 0);
        percentText.setTextColor(Color.parseColor("#572900"));

        statsView = new ImageView(this);
        progressLayout.addView(statsView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Runs the license check first and asks the server only if it passes. A failed check or a null
     * reply from the loader both end in the offline icon instead of new numbers.
     */
    private void fetchProgress() {
        final LevelRequest request = new LevelRequest(gameStorage.getDeviceId(), "blocks3D", "" +
                DataProvider.getInstance().getMaxLevel());
        new LicenseCheckTask(this) {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    new LevelLoader(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.obj != null) {
                                parseProgress((String) msg.obj);
                            } else {
                                showOfflineIcon();
                            }
                        }
                    }, request).start();
                } else {
                    showOfflineIcon();
                }
            }
        }.execute("");
    }

    /**
     * Replaces the percent text with a disconnected icon in the same row (left margin 350 px at
     * 1080 wide), and makes the whole panel open the offline notice when tapped.
     */
    private void showOfflineIcon() {
        if (percentText != null) {
            progressLayout.removeView(percentText);
        }

        ImageView imageView = new ImageView(this);
        imageView.setBackgroundResource(R.drawable.wifi_disconect_icon);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(displayMetrics.widthPixels
                / 18, displayMetrics.widthPixels / 18);
        lp.topMargin = displayMetrics.widthPixels / 9;
        lp.leftMargin = displayMetrics.widthPixels * 35 / 108;
        progressLayout.addView(imageView, lp);

        progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundPlayer.getInstance().playOnce(11);
                OverlayManager.showOfflineNotice();
            }
        });
    }

    /**
     * Expects "total,ahead". For "200,50" the value is (200 - 50 + 1) * 10000 / 200 = 7550. With
     * no comma, or a comma at index 0, both counts stay 1 and the value is 10000. Any parse or
     * arithmetic exception, including a total of 0, leaves the stored values as they were and
     * skips the refresh.
     */
    private void parseProgress(String response) {
        try {
            int totalPlayers = 1;
            int playersAhead = 1;
            if (response.indexOf(",") > 0) {
                totalPlayers = Integer.parseInt(response.substring(0, response.indexOf(",")));
                playersAhead = Integer.parseInt(response.substring(response.indexOf(",") + 1, response.length()));
            }
            // Integer math: the multiply comes before the divide so the hundredths of a percent
            // are kept.
            final int value = ((totalPlayers - playersAhead + 1) * 10000 / totalPlayers);
            gameStorage.putInt("lastStoredProgress", value);
            gameStorage.putInt("players_ahead", playersAhead);

            // Posts the view update instead of calling it directly, so it runs on the looper of
            // the thread that created this Handler.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    updateProgressView();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Reads the freshly stored value back and resizes the existing fill view in place. Stats taps
     * stay inert until this has run at least once.
     */
    private void updateProgressView() {
        int value;
        if (DataProvider.getInstance().getMaxLevel() == 0) {
            value = 0;
        } else {
            value = gameStorage.getInt("lastStoredProgress", 0);
        }
        percentText.setText((value / 100.0) + "%");
        progressFill.getLayoutParams().width = (int) ((displayMetrics.widthPixels * 10 / 27 - displayMetrics.widthPixels * 5 / 216) * (value / 10000.0));
        // Below 50% the message states the share of players outperformed. From 50% up it states
        // the top share instead. For example 7550 gives "top 24.50%", and 3000 gives "outperformed
        // 30.00%".
        final String text1 = (value / 100.0 < 50) ? (String.format(getString(R.string.players_outperformed), new DecimalFormat("#0.00").format(value / 100.0) + "%") + "\n\n") : (String.format(getString(R.string.top_players), new DecimalFormat("#0.00").format(100.0 - value / 100.0) + "%") + "\n\n");
        final String text2 = String.format(getString(R.string.players_ahead), gameStorage.getInt("players_ahead", 0));
        final String text = text1 + text2;
        statsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundPlayer.getInstance().playOnce(11);
                EventTracker.getInstance().sendCustomEvent("Stats", "Click", currentLevel.getLevelName(), 0);
                showMessageDialog(text, Gravity.CENTER);
            }
        });
    }

    /**
     * Back and Menu both open the exit dialog instead of closing the activity. If building the
     * dialog throws, the default key handling runs instead.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean handled;
        if ((keyCode == android.view.KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)) {
            try {
                showExitDialog();
                handled = true;
            } catch (Exception e) {
                e.printStackTrace();
                handled = super.onKeyDown(keyCode, event);
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    /**
     * Rating dialog: the rate button stays hidden until the star bar is tapped. Only a rating of 5
     * or more opens the store page, and any press of the button closes the dialog.
     */
    public void showRateDialog() {
        final Dialog dialog = new Dialog(getActivityContext(), android.R.style.Theme_Translucent);
        int l = displayMetrics.widthPixels;
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setLayout(l * 10 / 12, l * 8 / 18);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ratedialog);
        AutoResizeTextViewNew text = (AutoResizeTextViewNew) dialog.findViewById(R.id.rate_text);
        text.setSingleLine(false);
        // The size set here is large because the auto-resizing text view fits it down to its box.
        // The text is switched to single line later, after its layout params are set.
        text.setTextSize(200);
        text.setTypeface(getDialogTypeface());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        RelativeLayout.LayoutParams pm = new RelativeLayout.LayoutParams(l * 10 / 13, l / 10);
        pm.addRule(RelativeLayout.CENTER_HORIZONTAL);
        pm.setMargins(0, (displayMetrics.widthPixels * 7 / 108), 0, 0);
        text.setSingleLine(true);
        text.setLayoutParams(pm);
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.rate_dialog_text);
        text.setShadowLayer(1, -1, 1, Color.BLACK);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        ImageView view = (ImageView) dialog.findViewById(R.id.rate_cancel);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPlayer.getInstance().playOnce(11);
                dialog.dismiss();
            }
        });

        RelativeLayout.LayoutParams pm2 = new RelativeLayout.LayoutParams(displayMetrics.widthPixels * 2 / 27, displayMetrics.widthPixels * 2 / 27);
        pm2.setMargins(displayMetrics.widthPixels * 79 / 108, displayMetrics.widthPixels / 54, 0, 0);
        view.setLayoutParams(pm2);

        final CustomRatingBar bar = (CustomRatingBar) dialog.findViewById(R.id.rating_bar);
        bar.setStarSize(l / 9, l / 9);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.setMargins(0, displayMetrics.widthPixels * 5 / 27, 0, 0);
        bar.setLayoutParams(lp);

        final Button rateButton = (Button) dialog.findViewById(R.id.rate_button);
        rateButton.setText(R.string.dialog_rate);
        RelativeLayout.LayoutParams dm = new RelativeLayout.LayoutParams(displayMetrics.widthPixels * 25 / 108, displayMetrics.widthPixels * 5 / 54);
        dm.addRule(RelativeLayout.CENTER_HORIZONTAL);
        dm.setMargins(0, displayMetrics.widthPixels * 35 / 108, 0, 0);
        rateButton.setLayoutParams(dm);
        rateButton.setTypeface(buttonTypeface);
        rateButton.setTextSize(fitButtonTextSize(rateButton));
        rateButton.setVisibility(View.GONE);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (bar.getRating() >= 5) {
                    EventTracker.getInstance().sendEvent(EventTracker.Category.FEATURE, EventTracker.Action.RATE, EventTracker.Label.ACCEPT, 1L);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(browserIntent);
                }
                dialog.dismiss();
            }
        });

        bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateButton.setVisibility(View.VISIBLE);
                // Tapping the bar marks the game as rated, which turns off both automatic prompts
                // in maybeShowRateDialog even if no store visit follows.
                gameStorage.putBoolean("gamerate", true);
            }
        });

        // The window is made non-focusable while the activity's system UI visibility flags are
        // copied onto the dialog's decor view (API 19+). The flag is then cleared before the
        // dialog is shown.
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        if (Build.VERSION.SDK_INT >= 19) {
            dialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
        }
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // Dims the activity behind the dialog to 80%.
        WindowManager.LayoutParams lp2 = dialog.getWindow().getAttributes();
        lp2.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(lp2);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.show();
    }

    /**
     * Automatic rating prompt, reached after a won level. The first branch wants more than 4
     * games, a multiple of 7, and no gameWithLevels flag. The second wants a multiple of 28 from
     * 28 up and the flag set. onCreate stores the flag as true, so here prompts come at 28, 56, 84
     * games until the game is marked rated.
     */
    public void maybeShowRateDialog() {
        try {
        if (ObbevelActivity.skipRateDialog) {return;}
        if ((gameStorage.getGamesNum() > 4 && gameStorage.getGamesNum() % 7 == 0 && !gameStorage.getBoolean("gamerate", false) && !gameStorage.getBoolean("gameWithLevels", false))) {
            showRateDialog();
        } else if (gameStorage.getGamesNum() >= 28 && gameStorage.getGamesNum() % 28 == 0 && !gameStorage.getBoolean("gamerate", false) && gameStorage.getBoolean("gameWithLevels", true)) {
            showRateDialog();
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Generic text dialog used for the ranking stats. The caller chooses the text gravity, and the
     * only control is the close icon.
     */
    public void showMessageDialog(String message, int gravity) {
        final Dialog dialog = new Dialog(getActivityContext(), android.R.style.Theme_Translucent);
        int l = displayMetrics.widthPixels;
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setLayout((l * 10 / 12), (l * 8 / 20));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.showprogress);
        AutoResizeTextViewNew text = (AutoResizeTextViewNew) dialog.findViewById(R.id.progress_text);
        text.setSingleLine(false);
        text.setTextSize(100);

        text.setTypeface(getDialogTypeface());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        RelativeLayout.LayoutParams pm =
                new RelativeLayout.LayoutParams(l * 10 / 13, l / 3);
        pm.addRule(RelativeLayout.CENTER_HORIZONTAL);
        pm.setMargins(0, (l / 108), 0, 0);


        text.setPadding(l / 25, l / 30, l / 25, 0);
        text.setLayoutParams(pm);
        text.setGravity(gravity);
        text.setText(message);
        text.setShadowLayer(1, -1, 1, Color.BLACK);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        ImageView view;
        view = (ImageView) dialog.findViewById(R.id.progress_exit);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                SoundPlayer.getInstance().playOnce(11);
                dialog.dismiss();
            }
        });
        RelativeLayout.LayoutParams pm2 = new RelativeLayout.LayoutParams(displayMetrics.widthPixels * 2 / 27, displayMetrics.widthPixels * 2 / 27);
        pm2.setMargins(displayMetrics.widthPixels * 79 / 108, displayMetrics.widthPixels / 54, 0, 0);
        view.setLayoutParams(pm2);

        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        if (Build.VERSION.SDK_INT >= 19) {
            dialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
        }
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.show();
    }

    /**
     * Tears down the previous level's views and rebuilds the screen for currentLevel, so it must
     * run after currentLevel is set.
     */
    private void buildGameView() {
        rootLayout.removeAllViews();
        topBar = new LinearLayout(this);
        topBar.setOrientation(LinearLayout.HORIZONTAL);

        glView = new BoardView(this);
        // The GL ES version has to be chosen before setRenderer, and setRenderMode only works once
        // a renderer has been set, so these calls keep this order.
        glView.setEGLContextClientVersion(2);
        RelativeLayout.LayoutParams glViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        glViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(glView, glViewParams);
        buildTopBar();

        // The banner is added only on screens at least 320 px tall. It is added after the board,
        // so it sits over the board's bottom edge.
        if (displayMetrics.heightPixels >= 320) {
            RelativeLayout banner = (RelativeLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.adview, null);
            RelativeLayout.LayoutParams bannerLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            bannerLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rootLayout.addView(banner, bannerLP);
            adManager.attachBanner(banner);
            adManager.loadAds();
        }

        renderer = new BlockRenderer(this, glView, currentLevel);
        glView.setRenderer(renderer);
        glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    /**
     * Order matters: gameStorage must exist before adManager's dependants, DataProvider and
     * first-start tracking, which all receive or read it.
     */
    private void initServices() {
        resourceCache = new ResourceCache(this);
        ActivityTracker.track(this, "blocks3D");

        SoundPlayer.getInstance().init(this);
        MusicPlayer.getInstance().init(this, R.raw.music);

        VibrationHelper.getInstance().init(this);

        gameStorage = new GameStorage(this, "blocks3D");
        adManager = new AdManager(this, "ca-app-pub-0000000000000000/0000000000");
        scoreDialogs = new ScoreDialogs(gameStorage, adManager);
        adManager.setSecondaryAdUnitId("ca-app-pub-0000000000000000/1111111111");
        DataProvider.initInstance(gameStorage, this);
        GameplayTracker.trackFirstStart(gameStorage);
    }

    /**
     * Builds the cache if this is called before initServices has run.
     */
    @Override
    public int getSoundResId(SoundId id) {
        if (resourceCache == null) resourceCache = new ResourceCache(this);
        return resourceCache.soundResId(id);
    }

    /**
     * Won levels play sound 3, count a game and a saved game, and after 2620 ms reward the level,
     * load the next one and maybe prompt for a rating. Lost levels play sound 4 and, after 1500
     * ms, undo the last placed figure. The sounds go through runOnUiThread, so this may be called
     * from a non-UI thread such as the GL renderer.
     */
    public void onLevelFinished(final boolean won) {
        if (won) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SoundPlayer.getInstance().playOnce(3);
                }
            });
            gameStorage.incrementGamesNum();
            gameStorage.setTotalGlobalSavedScore(-1);
            EventTracker.getInstance().sendCustomEvent("Level", "Complete", "" + gameStorage.getTotalSavedGames(), 1);
        } else {
            EventTracker.getInstance().sendCustomEvent("Level", "Failed", "" + gameStorage.getTotalSavedGames(), 1);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SoundPlayer.getInstance().playOnce(4);
                }
            });
        }

        // Built before the total is raised, though the text uses only the level name.
        String levelFinishText = "\n" + String.format(getResources().getString(R.string.level_done), currentLevel.getLevelName());
        if (won) gameStorage.setTotalSavedGames(gameStorage.getTotalSavedGames() + 1);

        int freezeTime = 2620;
        if (!won) {
            levelFinishText = "\n" + getResources().getString(R.string.level_failure) + "\n";
            freezeTime = 1500;
        }
        TextPopup.showPopup(this, findViewById(R.id.main), levelFinishText, Color.WHITE, 18, freezeTime, textTypeface, 0);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After the pause, currentLevel is checked for null before it is used.
                if (currentLevel != null) {
                    if (won) {
                        DataProvider.getInstance().rewardLevel(currentLevel);
                        loadCurrentLevel();
                        maybeShowRateDialog();
                    } else {
                        glView.undoLastFigure();
                    }
                }

            }
        }, freezeTime);
    }

    /**
     * Exit confirmation: No just closes the dialog. Yes logs a menu stop and vibrates, then
     * finishes the activity 50 ms later, after the vibration has been started.
     */
    public void showExitDialog() {
        final Dialog dialog = new Dialog(getActivityContext(), android.R.style.Theme_Translucent);
        final int l = displayMetrics.widthPixels;
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setLayout(l * 10 / 12, l * 8 / 20);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exitdialog);
        final AutoResizeTextViewNew text = (AutoResizeTextViewNew) dialog.findViewById(R.id.exit_text);
        text.setSingleLine(false);
        text.setTextSize(200);
        text.setTypeface(getDialogTypeface());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        RelativeLayout.LayoutParams pm = new RelativeLayout.LayoutParams(
                l * 10 / 18, l / 10);
        pm.addRule(RelativeLayout.CENTER_HORIZONTAL);
        pm.setMargins(0, (displayMetrics.widthPixels * 2 / 27), 0, 0);

        text.setPadding(l / 25, 0, l / 25, 0);
        text.setLayoutParams(pm);
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.exitGame_text);
        text.setShadowLayer(1, -1, 1, Color.BLACK);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        ImageView view;
        view = (ImageView) dialog.findViewById(R.id.exit_cancel);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                SoundPlayer.getInstance().playOnce(11);
                dialog.dismiss();
            }
        });
        RelativeLayout.LayoutParams pm2 = new RelativeLayout.LayoutParams(displayMetrics.widthPixels * 2 / 27, displayMetrics.widthPixels * 2 / 27);
        pm2.setMargins(displayMetrics.widthPixels * 79 / 108, displayMetrics.widthPixels / 54, 0, 0);
        view.setLayoutParams(pm2);
        final Button no = (Button) dialog.findViewById(R.id.exit_no);
        no.setBackgroundResource(R.drawable.rate_button);
        no.setText(R.string.no);
        no.setPadding(0, 0, 0, 0);
        // At 1080 px wide both buttons are 250 x 100 px, 250 px from the top and 150 px in from
        // their own side.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(displayMetrics.widthPixels * 25 / 108, displayMetrics.widthPixels * 5 / 54);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        no.setTypeface(buttonTypeface);
        lp.setMargins(displayMetrics.widthPixels * 5 / 36, displayMetrics.widthPixels * 25 / 108, 0, 0);
        no.setLayoutParams(lp);
        no.setTextSize(fitButtonTextSize(no));
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        final Button yes = (Button) dialog.findViewById(R.id.exit_yes);
        yes.setBackgroundResource(R.drawable.rate_button);
        yes.setText(R.string.yes);
        yes.setPadding(0, 0, 0, 0);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                EventTracker.getInstance().sendCustomEvent("Session", "Stop", "menu", 0);
                VibrationHelper.getInstance().vibrateBriefly();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 50);
            }
        });
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(displayMetrics.widthPixels * 25 / 108, displayMetrics.widthPixels * 5 / 54);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        yes.setTypeface(buttonTypeface);
        lp2.setMargins(0, displayMetrics.widthPixels * 25 / 108, displayMetrics.widthPixels * 5 / 36, 0);
        yes.setLayoutParams(lp2);
        yes.setTextSize(fitButtonTextSize(yes));

        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        if (Build.VERSION.SDK_INT >= 19) {
            dialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
        }
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        WindowManager.LayoutParams lp3 = dialog.getWindow().getAttributes();
        lp3.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(lp3);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.show();
    }

    /**
     * titleText is never assigned in this class, so this returns null unless another class sets
     * the field.
     */
    public TextView getTitleText() {
        return titleText;
    }
}
