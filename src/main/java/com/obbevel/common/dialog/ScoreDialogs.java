/*
 * Builds and shows the name-entry, score table, connection-error and settings dialogs, and sizes
 * every view from the screen width in pixels. showHighscores and showScores read gameState to
 * decide whether the saved scores count as sent, then open showHighscoreDialog. Its send button
 * opens showSubmitScoreDialog, which passes the typed name to submitScore. submitScore starts up
 * to two background requests. Their handlers store the sent value, or -1 on failure, in gameState,
 * then reopen the score dialog through the holder or show an error dialog. The displayMetrics
 * field is refilled by each dialog before ButtonLayouts reads it, and fitTextSize grows a label's
 * text until it overflows.
 */
package com.obbevel.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.obbevel.common.ActivityHolder;
import com.obbevel.common.AppResources;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.ObbevelBaseActivity;
import com.obbevel.common.activity.ActivityTracker;
import com.obbevel.common.ads.AdsHolder;
import com.obbevel.common.scores.BonusCalculator;
import com.obbevel.common.scores.BackgroundTask;
import com.obbevel.common.scores.Computation;
import com.obbevel.common.layout.ButtonLayouts;
import com.obbevel.common.overlay.OverlayManager;
import com.obbevel.common.sound.MusicPlayer;
import com.obbevel.common.sound.SoundPlayer;
import com.obbevel.common.storage.GameStorage;
import com.obbevel.common.tracking.EventTracker;
import com.obbevel.common.ui.AutoResizeTextViewNew;
import com.obbevel.common.vibration.VibrationHelper;

import java.util.ArrayList;

/**
 * Holds only the storage, the ad helper and the last screen metrics. It keeps no reference to a
 * Dialog, so each show method builds a fresh one and lets it go after OverlayManager.show.
 */
public class ScoreDialogs {
    /**
     * Read in two places: the score dialog asks it whether ads are enabled and the banner visible
     * before laying out its button row, and the settings dialog takes its extra views from here.
     */
    AdsHolder activityHelper;
    /**
     * Shared, mutable state. Every dialog method and the error branches of the request handlers
     * replace it with fresh metrics, and ButtonLayouts calls read it right afterwards, so it
     * always reflects the dialog built most recently.
     */
    protected DisplayMetrics displayMetrics = null;
    /**
     * Supplies the stored player name, the saved and sent scores and every settings flag. The
     * sent-score getters use -1 to mean the value has not reached the service, and showScores
     * tests for it.
     */
    public GameStorage gameState;

    /**
     * Only stores the two references. Nothing is measured or inflated until one of the show
     * methods runs.
     */
    public ScoreDialogs(GameStorage gameStorage, AdsHolder activityHolder) {
        this.gameState = gameStorage;
        this.activityHelper = activityHolder;
    }

    /**
     * The score, board and extra value are forwarded to submitScore. withTotal sends the total
     * too, modeSent skips the per-mode score, and extraViews allows the extra views above the
     * panel.
     */
    public void showSubmitScoreDialog(final int score, final String board, final String extra, final boolean withTotal, final boolean modeSent, final boolean extraViews) {
        // The tracker's holder supplies the activity that owns the dialog, the shared typeface and
        // the content with its extra views. The listeners below capture it so they can act after
        // the dialog is gone.
        final ActivityTracker instance = ActivityTracker.getInstance();
        final ActivityHolder holder = instance.getHolder();
        final Dialog dialog = new Dialog(holder.getActivity());
        // The metrics are fetched fresh on each call so that the current display size is used. The
        // field also feeds the ButtonLayouts calls further down.
        this.displayMetrics = new DisplayMetrics();
        ((Activity) holder.getActivity()).getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
        // Every size below comes from this pixel width. Integer division runs before the float
        // scaling: at 1080 px, 1080 * 11 / 14 gives 848, and only then does 848 * 1.15 give 975.
        int i2 = this.displayMetrics.widthPixels;
        // FEATURE_NO_TITLE has to be requested before setContentView, which
        // throws otherwise.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(AppResources.Layouts.submit_score);
        final AutoResizeTextViewNew autoResizeTextViewNew = (AutoResizeTextViewNew) dialog.findViewById(AppResources.Ids.submit_score_title);
        autoResizeTextViewNew.setTextSize(200.0f);
        autoResizeTextViewNew.setTypeface(instance.getHolder().getTypeface());
        // At 1080 px this is 72 px left and right, 21 px on top and 27 px at the bottom of the
        // title.
        autoResizeTextViewNew.setPadding(i2 / 15, i2 / 50, i2 / 15, i2 / 40);
        AutoResizeTextViewNew autoResizeTextViewNew2 = (AutoResizeTextViewNew) dialog.findViewById(AppResources.Ids.submit_score_name);
        autoResizeTextViewNew2.setTextColor(Color.parseColor("#2b3945"));
        // A zero radius removes the label's shadow layer, so the name caption draws flat.
        autoResizeTextViewNew2.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
        autoResizeTextViewNew2.setTypeface(instance.getHolder().getTypeface());
        // 135 px of side padding at 1080 px keeps the caption away from the panel edges.
        autoResizeTextViewNew2.setPadding(i2 / 8, 0, i2 / 8, 0);
        final EditText editText = (EditText) dialog.findViewById(AppResources.Ids.submit_score_edit);
        // Prefills the name last stored through setScoreName, so a returning player can submit
        // again without typing.
        editText.setText(this.gameState.getScoreName());
        editText.setBackgroundResource(AppResources.Drawables.edittext_border);
        editText.setSingleLine(true);
        // Mirrors the OK button: close the dialog, store the name, then submit with the same
        // captured arguments.
        editText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // submit on enter key press
                if (keyEvent.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_ENTER) {
                    // Only the ENTER key-down is handled, so one press
                    // submits once. Other keys and the key-up return false and reach the EditText
                    // as usual.
                    return false;
                }
                // The dialog closes first; submitScore then puts up its own progress dialog over
                // the activity.
                dialog.dismiss();
                // The name is stored before the request starts, so it is kept for the next time
                // even when the request fails.
                ScoreDialogs.this.gameState.setScoreName(editText.getText().toString());
                ScoreDialogs.this.submitScore(editText.getText().toString(), score, board, extra, withTotal, modeSent, extraViews);
                return true;
            }
        });
        // Panel size, 975 x 785 px at 1080 px (8640 / 11 = 785). The branch below may add a top
        // margin before the params are applied to the submit_score view.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (i2 * 11 / 14 * 1.15f), i2 * 8 / 11);
        LinearLayout linearLayout = (LinearLayout) dialog.findViewById(AppResources.Ids.scroll_linear);
        // Extra views are only shown when the list is non-empty and the flag is set. Otherwise the
        // window gets a fixed size, at w = 1080 that is 975 x 1214 px.
        if (holder.getContent().getExtraViews() == null || holder.getContent().getExtraViews().size() <= 0 || !extraViews) {
            dialog.getWindow().setLayout((int) (i2 * 11 / 14 * 1.15f), (int) (8.8 * i2 / 9.0 * 1.15f));
        } else {
            // make room above the dialog for the extra views
            layoutParams.setMargins(0, holder.getContent().getExtraViews().size() * ((int) (8.8 * i2 / 36.0 * 1.15f)), 0, 0);
            // Tapping the container around the panel cancels the dialog. setCancelable(false)
            // further down does not stop this, because that flag governs the back key and outside
            // touches, not a direct cancel() call.
            linearLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.cancel();
                }
            });
            // A full-height window leaves room above the panel for the stacked extra views.
            dialog.getWindow().setLayout((int) (i2 * 11 / 14 * 1.15f), ViewGroup.LayoutParams.MATCH_PARENT);
            // Each extra view gets the panel's width and one row height, 975 x 303 px at 1080 px.
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams((int) (i2 * 11 / 14 * 1.15f), (int) (8.8 * i2 / 36.0 * 1.15f));
            for (int i3 = 0; i3 < holder.getContent().getExtraViews().size(); i3++) {
                // The platform throws IllegalStateException when a view that already has a parent
                // is added again. These shared views may still sit in an earlier dialog, so each
                // one is detached first. Every element is cast to LinearLayout, so the list must
                // hold only LinearLayouts.
                if (((LinearLayout) holder.getContent().getExtraViews().get(i3)).getParent() != null) {
                    ((ViewGroup) ((LinearLayout) holder.getContent().getExtraViews().get(i3)).getParent()).removeView((ViewGroup) holder.getContent().getExtraViews().get(i3));
                }
                linearLayout.addView((View) holder.getContent().getExtraViews().get(i3), layoutParams2);
            }
        }
        layoutParams.gravity = Gravity.CENTER;
        // The panel params are applied only now, after the extra-view branch has had its chance to
        // set the top margin.
        dialog.getWindow().findViewById(AppResources.Ids.submit_score).setLayoutParams(layoutParams);
        // Title strip: (int)(848 * 1.07) = 907 wide and (int)(135 * 1.15) = 155 high at 1080 px,
        // slightly narrower than the 975 px panel.
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams((int) (i2 * 11 / 14 * 1.07), (int) (i2 / 8 * 1.15f));
        autoResizeTextViewNew.setLayoutParams(layoutParams3);
        // The title keeps this params object, so the gravity set after setLayoutParams still
        // applies when the dialog is first laid out.
        layoutParams3.gravity = Gravity.CENTER;
        autoResizeTextViewNew.setBackgroundResource(AppResources.Drawables.bg_header_menu1x);
        // 54 sp at 1080 px, set after the caption's earlier setup.
        autoResizeTextViewNew2.setTextSize(i2 / 20);
        // Caption box, 910 x 103 px at 1080 px, placed 77 px below the title by the top margin set
        // two lines down.
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams((int) (i2 * 11 / 15 * 1.15f), (int) (i2 / 6 * 1.15f / 2.0f));
        layoutParams4.gravity = Gravity.CENTER_HORIZONTAL;
        autoResizeTextViewNew2.setGravity(Gravity.CENTER);
        autoResizeTextViewNew2.setLayoutParams(layoutParams4);
        layoutParams4.topMargin = i2 / 14;
        // Edit field, 759 px wide and (int)(154 * 1.15 / 1.5) = 118 px high at 1080 px, centered
        // under the caption.
        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams((int) (i2 * 11 / 18 * 1.15f), (int) (i2 / 7 * 1.15f / 1.5));
        layoutParams5.gravity = Gravity.CENTER;
        // 27 sp at 1080 px. Bottom gravity puts the text on the field's lower edge.
        editText.setTextSize(i2 / 40);
        editText.setGravity(Gravity.BOTTOM);
        editText.setLayoutParams(layoutParams5);
        // Button area height at 1080 px: 675 * 1.15 / 2 = 388 px, across the full width.
        dialog.findViewById(AppResources.Ids.linearLayout2).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (((i2 / 1.6d) * 1.15f) / 2.0d)));
        // Holds OK and Cancel so the loop below can find the longer label and size both buttons
        // from it.
        final Button[] buttonArr = new Button[2];
        Button button = (Button) dialog.findViewById(AppResources.Ids.submit_score_ok);
        button.setTypeface(instance.getHolder().getTypeface());
        button.setGravity(Gravity.CENTER);
        buttonArr[0] = button;
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                ScoreDialogs.this.gameState.setScoreName(editText.getText().toString());
                ScoreDialogs.this.submitScore(editText.getText().toString(), score, board, extra, withTotal, modeSent, extraViews);
            }
        });
        final Button button3 = (Button) dialog.findViewById(AppResources.Ids.submit_score_cancel);
        button3.setTypeface(instance.getHolder().getTypeface());
        button3.setGravity(Gravity.CENTER);
        buttonArr[1] = button3;
        // Cancel resets the mode score to -1, so a later showScores treats it as unsent and offers
        // the send button again. It does not submit anything.
        button3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ScoreDialogs.this.gameState.setGlobalSavedScore(-1);
                dialog.dismiss();
            }
        });
        // Lays out a two-button row with no banner space. It runs before the left and right params
        // are read just below.
        ButtonLayouts.layoutButtons(this.displayMetrics, false);
        // OK goes on the right and Cancel on the left.
        button.setLayoutParams(ButtonLayouts.rightButtonParams(this.displayMetrics));
        button3.setLayoutParams(ButtonLayouts.leftButtonParams(this.displayMetrics));
        int i4 = 0;
        int i5 = 0;
        // i4 keeps the longest text length and i5 its index. For labels of 2 and 6 characters, i5
        // ends at 1. Ties keep the first button because the test is strict. Both buttons also get
        // the same black drop shadow.
        for (int i6 = 0; i6 < 2; i6++) {
            if (buttonArr[i6].getText().length() > i4) {
                i4 = buttonArr[i6].getText().length();
                i5 = i6;
            }
            buttonArr[i6].setShadowLayer(3.0f, -1.0f, 2.0f, Color.BLACK);
        }
        // The holder must be a ObbevelActivity or this cast throws.
        ObbevelActivity obbevelActivity = (ObbevelActivity) instance.getHolder();
        // The size fitted to the longer label suits both, and both buttons take 1/1.7 of it so the
        // shorter text matches.
        float buttonTextSize = obbevelActivity.fitButtonTextSize(buttonArr[i5]);
        button.setTextSize(buttonTextSize / 1.7f);
        obbevelActivity.animateButton(button);
        obbevelActivity.animateButton(button3);
        button3.setTextSize(buttonTextSize / 1.7f);
        // The back key and outside taps cannot close the dialog. Only OK, Enter, Cancel or a tap
        // on the extra-views container do.
        dialog.setCancelable(false);
        OverlayManager.show(dialog);
    }

    /**
     * The extra value is sent with the mode score. The total is always sent to board "total"
     * with the saved game count as its extra value.
     */
    public void submitScore(String name, final int score, final String board, String extra, boolean withTotal, final boolean modeSent, final boolean extraViews) {
        // Submits the mode score and, when withTotal is set, the total, each as its own background
        // request. The handlers record the outcome in gameState and decide which screen follows.
        final ActivityTracker instance = ActivityTracker.getInstance();
        final ActivityHolder holder = instance.getHolder();
        // Indeterminate wait dialog with an empty title. Who dismisses it depends on the flags.
        final ProgressDialog progressDialog = ProgressDialog.show(holder.getActivity(), "", holder.getActivity().getResources().getString(AppResources.Strings.wait_for_service_reply), true);
        // The mode request carries the board, the device id, the entered name, the score and the
        // extra value given by the caller.
        final Computation computation = new Computation(instance.getSession(), board, this.gameState.getDeviceId(), name, score, extra);
        // Built even when withTotal is false, but only started when withTotal is set.
        Computation totalComputation = new Computation(instance.getSession(), "total", this.gameState.getDeviceId(), name, this.gameState.getTotalSavedScore(), "" + this.gameState.getTotalSavedGames());
        // withTotal asks for the total score to be sent. modeSent means the per-mode score is
        // already saved, so it is skipped. With modeSent set, only the total task runs and its
        // handler owns the progress dialog and any follow-up screen. When both tasks run, the total handler only records its
        // result; the mode handler dismisses the progress dialog and navigates.
        if (withTotal) {
            // new Handler() binds to the calling thread's Looper, so submitScore must run on a
            // Looper thread such as the UI thread. handleMessage then runs on that thread and may
            // touch views and dialogs.
            new BackgroundTask(new Handler() {
                public void handleMessage(Message message) {
                    // Only the task that runs alone closes the progress dialog. When the mode task
                    // runs too, its handler closes it.
                    if (modeSent) {
                        progressDialog.dismiss();
                    }
                    // arg1 == 1 means success. Any other value takes the failure path below.
                    if (message.arg1 == 1) {
                        // Records the total that was sent, so showScores finds a value other than
                        // -1 and counts the total as submitted.
                        ScoreDialogs.this.gameState.setTotalGlobalSavedScore(ScoreDialogs.this.gameState.getTotalSavedScore());
                        if (modeSent) {
                            // With the total as the only request, the holder opens the total board
                            // with withTotal set, so its sent check includes the total.
                            holder.showScores("total", true, extraViews);
                            return;
                        }
                        return;
                    }
                    // -1 marks the total as unsent, so the next score dialog offers the send
                    // button again.
                    ScoreDialogs.this.gameState.setTotalGlobalSavedScore(-1);
                    if (modeSent) {
                        // The error dialog for a failed total appears only when the total was the
                        // only request (modeSent). Otherwise the mode handler decides what to show.
                        final Dialog dialog = new Dialog(holder.getActivity());
                        ScoreDialogs.this.displayMetrics = new DisplayMetrics();
                        ((Activity) holder.getActivity()).getWindowManager().getDefaultDisplay().getMetrics(ScoreDialogs.this.displayMetrics);
                        // The error dialog is sized from the current width, like the submit
                        // dialog.
                        int i = ScoreDialogs.this.displayMetrics.widthPixels;
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(AppResources.Layouts.connecterror);
                        final AutoResizeTextViewNew autoResizeTextViewNew = (AutoResizeTextViewNew) dialog.findViewById(AppResources.Ids.error_title);
                        autoResizeTextViewNew.setTextSize(200.0f);
                        autoResizeTextViewNew.setTypeface(instance.getHolder().getTypeface());
                        // Title 975 x 155 px at 1080 px. The 907 px params set further down
                        // replace these.
                        autoResizeTextViewNew.setLayoutParams(new LinearLayout.LayoutParams((int) (i * 11 / 14 * 1.15f), (int) (i / 8 * 1.15f)));
                        autoResizeTextViewNew.setPadding(i / 15, i / 50, i / 15, i / 40);
                        autoResizeTextViewNew.setGravity(Gravity.LEFT);
                        AutoResizeTextViewNew autoResizeTextViewNew2 = (AutoResizeTextViewNew) dialog.findViewById(AppResources.Ids.error_text);
                        // 72 sp at 1080 px at first. The i / 20 size set later, 54 sp, is the one
                        // that stays.
                        autoResizeTextViewNew2.setTextSize(i / 15);
                        autoResizeTextViewNew2.setTypeface(instance.getHolder().getTypeface());
                        // 954 x 776 px at 1080 px. The params set near the end of this block
                        // replace these, so the message box ends up 776 x 388 px.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (i * 10 / 13 * 1.15f), (int) (i / 1.6d * 1.15f));
                        autoResizeTextViewNew2.setPadding(i / 25, 0, i / 25, 0);
                        autoResizeTextViewNew2.setLayoutParams(layoutParams);
                        autoResizeTextViewNew2.setGravity(Gravity.CENTER);
                        autoResizeTextViewNew2.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
                        // Error panel, 975 x 785 px at 1080 px, the same size as the submit panel.
                        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams((int) (i * 11 / 14 * 1.15f), i * 8 / 11);
                        layoutParams2.gravity = Gravity.CENTER;
                        LinearLayout linearLayout = (LinearLayout) dialog.findViewById(AppResources.Ids.scroll_linear);
                        // Same extra-view handling as the submit dialog: a top margin of one 303
                        // px row per view at 1080 px, a full-height window, and a container tap
                        // that cancels.
                        if (holder.getContent().getExtraViews() != null && holder.getContent().getExtraViews().size() > 0 && extraViews) {
                            layoutParams2.setMargins(0, holder.getContent().getExtraViews().size() * ((int) (8.8 * i / 36.0 * 1.15f)), 0, 0);
                            linearLayout.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    dialog.cancel();
                                }
                            });
                            dialog.getWindow().setLayout((int) (i * 11 / 14 * 1.15f), ViewGroup.LayoutParams.MATCH_PARENT);
                            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams((int) (i * 11 / 14 * 1.15f), (int) (8.8 * i / 36.0 * 1.15f));
                            for (int i2 = 0; i2 < holder.getContent().getExtraViews().size(); i2++) {
                                // Detaches each shared extra view from any earlier dialog before
                                // adding it here.
                                if (((LinearLayout) holder.getContent().getExtraViews().get(i2)).getParent() != null) {
                                    ((ViewGroup) ((LinearLayout) holder.getContent().getExtraViews().get(i2)).getParent()).removeView((ViewGroup) holder.getContent().getExtraViews().get(i2));
                                }
                                linearLayout.addView((View) holder.getContent().getExtraViews().get(i2), layoutParams3);
                            }
                        } else {
                            // Without extra views the window is a fixed 975 x 1214 px at 1080 px.
                            dialog.getWindow().setLayout((int) (i * 11 / 14 * 1.15f), (int) (8.8 * i / 9.0 * 1.15f));
                        }
                        layoutParams2.gravity = Gravity.CENTER;
                        dialog.getWindow().findViewById(AppResources.Ids.connect_error).setLayoutParams(layoutParams2);
                        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams((int) (i * 11 / 14 * 1.07), (int) (i / 8 * 1.15f));
                        autoResizeTextViewNew.setLayoutParams(layoutParams4);
                        layoutParams4.gravity = Gravity.CENTER;
                        autoResizeTextViewNew.setBackgroundResource(AppResources.Drawables.bg_header_menu1x);
                        autoResizeTextViewNew2.setTextSize(i / 20);
                        // Final message box at 1080 px: 1080 * 10 / 16 = 675, times 1.15 gives 776
                        // px wide, and it is 388 px high.
                        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams((int) (i * 10 / 16 * 1.15f), (int) (((i / 1.6d) * 1.15f) / 2.0d));
                        layoutParams5.gravity = Gravity.CENTER;
                        autoResizeTextViewNew2.setLayoutParams(layoutParams5);
                        final Button button = (Button) dialog.findViewById(AppResources.Ids.error_close);
                        button.setTypeface(instance.getHolder().getTypeface());
                        button.setGravity(Gravity.CENTER);
                        // Close hands control to the holder's showHighscores with extraViews true.
                        // The holder decides which screen opens next.
                        button.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                dialog.dismiss();
                                holder.showHighscores(true);
                            }
                        });
                        // A single centered button, so no left/right layout pass is needed.
                        button.setLayoutParams(ButtonLayouts.centeredButtonParams(ScoreDialogs.this.displayMetrics));
                        ObbevelActivity obbevelActivity = (ObbevelActivity) instance.getHolder();
                        float buttonTextSize = obbevelActivity.fitButtonTextSize(button);
                        obbevelActivity.animateButton(button);
                        // 1/1.7 of the fitted size, the same ratio as the submit dialog's buttons.
                        button.setTextSize(buttonTextSize / 1.7f);
                        OverlayManager.show(dialog);
                    }
                }
            }, totalComputation).start();
        }
        // Skipped when the mode score is already stored, so a resend only repeats the total.
        if (!modeSent) {
            new BackgroundTask(new Handler() {
                public void handleMessage(Message message) {
                    // This handler closes the progress dialog on both success and failure, since
                    // the total handler leaves it open whenever this task runs.
                    progressDialog.dismiss();
                    if (message.arg1 == 1) {
                        // Records the score that reached the service. It stays until a Cancel in
                        // the submit dialog or a failed send sets it back to -1.
                        ScoreDialogs.this.gameState.setGlobalSavedScore(score);
                        // withTotal is passed on, so the next dialog needs the total recorded only when
                        // it was sent too.
                        holder.showScores(board, withTotal, extraViews);
                    } else {
                        // -1 marks the mode score as unsent before the error dialog is built.
                        ScoreDialogs.this.gameState.setGlobalSavedScore(-1);
                        ScoreDialogs.this.displayMetrics = new DisplayMetrics();
                        ((Activity) holder.getActivity()).getWindowManager().getDefaultDisplay().getMetrics(ScoreDialogs.this.displayMetrics);
                        int i = ScoreDialogs.this.displayMetrics.widthPixels;
                        final Dialog dialog = new Dialog(holder.getActivity());
                        // The metrics are fetched again here. ButtonLayouts reads the field when
                        // the close button is placed below.
                        ScoreDialogs.this.displayMetrics = new DisplayMetrics();
                        ((Activity) holder.getActivity()).getWindowManager().getDefaultDisplay().getMetrics(ScoreDialogs.this.displayMetrics);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(AppResources.Layouts.connecterror);
                        final AutoResizeTextViewNew autoResizeTextViewNew = (AutoResizeTextViewNew) dialog.findViewById(AppResources.Ids.error_title);
                        autoResizeTextViewNew.setTextSize(200.0f);
                        autoResizeTextViewNew.setTypeface(instance.getHolder().getTypeface());
                        autoResizeTextViewNew.setLayoutParams(new LinearLayout.LayoutParams((int) (i * 11 / 14 * 1.15f), (int) (i / 8 * 1.15f)));
                        autoResizeTextViewNew.setPadding(i / 15, i / 50, i / 15, i / 40);
                        autoResizeTextViewNew.setGravity(Gravity.LEFT);
                        AutoResizeTextViewNew autoResizeTextViewNew2 = (AutoResizeTextViewNew) dialog.findViewById(AppResources.Ids.error_text);
                        autoResizeTextViewNew2.setTextSize(i / 15);
                        autoResizeTextViewNew2.setTypeface(instance.getHolder().getTypeface());
                        // 776 x 776 px at 1080 px. The params set near the end replace these with
                        // 776 x 388 px.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (i * 10 / 16 * 1.15f), (int) (i / 1.6d * 1.15f));
                        layoutParams.gravity = Gravity.CENTER;
                        autoResizeTextViewNew2.setPadding(i / 25, 0, i / 25, 0);
                        autoResizeTextViewNew2.setLayoutParams(layoutParams);
                        autoResizeTextViewNew2.setGravity(Gravity.CENTER);
                        autoResizeTextViewNew2.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
                        // Error panel, 975 x 785 px at 1080 px, shifted down by the extra views
                        // when they are shown.
                        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams((int) (i * 11 / 14 * 1.15f), i * 8 / 11);
                        layoutParams2.gravity = Gravity.CENTER;
                        LinearLayout linearLayout = (LinearLayout) dialog.findViewById(AppResources.Ids.scroll_linear);
                        // Same extra-view handling as in the total handler's error dialog.
                        if (holder.getContent().getExtraViews() != null && holder.getContent().getExtraViews().size() > 0 && extraViews) {
                            layoutParams2.setMargins(0, holder.getContent().getExtraViews().size() * ((int) (8.8 * i / 36.0 * 1.15f)), 0, 0);
                            linearLayout.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    dialog.cancel();
                                }
                            });
                            dialog.getWindow().setLayout((int) (i * 11 / 14 * 1.15f), ViewGroup.LayoutParams.MATCH_PARENT);
                            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams((int) (i * 11 / 14 * 1.15f), (int) (8.8 * i / 36.0 * 1.15f));
                            for (int i2 = 0; i2 < holder.getContent().getExtraViews().size(); i2++) {
                                if (((LinearLayout) holder.getContent().getExtraViews().get(i2)).getParent() != null) {
                                    ((ViewGroup) ((LinearLayout) holder.getContent().getExtraViews().get(i2)).getParent()).removeView((ViewGroup) holder.getContent().getExtraViews().get(i2));
                                }
                                linearLayout.addView((View) holder.getContent().getExtraViews().get(i2), layoutParams3);
                            }
                        } else {
                            dialog.getWindow().setLayout((int) (i * 11 / 14 * 1.15f), (int) (8.8 * i / 9.0 * 1.15f));
                        }
                        layoutParams2.gravity = Gravity.CENTER;
                        dialog.getWindow().findViewById(AppResources.Ids.connect_error).setLayoutParams(layoutParams2);
                        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams((int) (i * 11 / 14 * 1.07), (int) (i / 8 * 1.15f));
                        autoResizeTextViewNew.setLayoutParams(layoutParams4);
                        layoutParams4.gravity = Gravity.CENTER;
                        autoResizeTextViewNew.setBackgroundResource(AppResources.Drawables.bg_header_menu1x);
                        autoResizeTextViewNew2.setTextSize(i / 20);
                        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams((int) (i * 10 / 16 * 1.15f), (int) (((i / 1.6d) * 1.15f) / 2.0d));
                        layoutParams5.gravity = Gravity.CENTER;
                        autoResizeTextViewNew2.setLayoutParams(layoutParams5);
                        final Button button = (Button) dialog.findViewById(AppResources.Ids.error_close);
                        button.setTypeface(instance.getHolder().getTypeface());
                        button.setGravity(Gravity.CENTER);
                        // Close returns through the holder's showHighscores with extraViews true.
                        button.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                dialog.dismiss();
                                holder.showHighscores(true);
                            }
                        });
                        // Single centered close button, at 1/1.7 of its fitted text size.
                        button.setLayoutParams(ButtonLayouts.centeredButtonParams(ScoreDialogs.this.displayMetrics));
                        ObbevelActivity obbevelActivity = (ObbevelActivity) instance.getHolder();
                        float buttonTextSize = obbevelActivity.fitButtonTextSize(button);
                        obbevelActivity.animateButton(button);
                        button.setTextSize(buttonTextSize / 1.7f);
                        OverlayManager.show(dialog);
                    }
                }
            }, computation).start();
        }
    }

    /**
     * Opens the "classic" board and includes the total in the sent check.
     */
    public void showHighscores(boolean extraViews) {
        showScores("classic", true, extraViews);
    }

    public void showScores(String board, boolean withTotal, boolean extraViews) {
        // scores count as already submitted when the global (and, if asked, the total) score is saved
        if (this.gameState.getGlobalSavedScore() != -1 && (!withTotal || this.gameState.getTotalGlobalSavedScore() != -1)) {
            // Example: a mode score of 500 and a total of 3000 with withTotal set open the sent
            // view. If the total were still -1, the send button would be offered instead.
            showHighscoreDialog(board, withTotal, true, extraViews);
        } else {
            showHighscoreDialog(board, withTotal, false, extraViews);
        }
    }

    /**
     * sent marks the scores as already submitted. withTotal requires the total as well as the
     * mode score, and extraViews allows extra views above the panel.
     */
    public void showHighscoreDialog(final String board, final boolean withTotal, boolean sent, final boolean extraViews) {
        // Shows a table of best, total and game-count values, with a fourth row when the score
        // earns a bonus. The buttons depend on whether the scores count as sent.
        final ActivityTracker instance = ActivityTracker.getInstance();
        final ActivityHolder holder = instance.getHolder();
        final Dialog dialog = new Dialog(holder.getActivity());
        Window window = dialog.getWindow();
        // FLAG_FULLSCREEN hides the status bar while the dialog is up.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Resources resources = instance.getHolder().getActivity().getResources();
        // Any bonus above 0 adds the fourth row and switches the panel to the taller layout
        // further down.
        int bonusForScore = BonusCalculator.bonusForScore(this.gameState.getSavedScore());
        boolean hasBonus = bonusForScore > 0;
        this.displayMetrics = new DisplayMetrics();
        ((Activity) holder.getActivity()).getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
        int i = this.displayMetrics.widthPixels;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(AppResources.Layouts.showhighscores);
        ((RelativeLayout) dialog.findViewById(AppResources.Ids.adLayout)).removeAllViews();
        final AutoResizeTextViewNew autoResizeTextViewNew = (AutoResizeTextViewNew) dialog.findViewById(AppResources.Ids.highscores_title);
        autoResizeTextViewNew.setTextSize(200.0f);
        autoResizeTextViewNew.setTypeface(instance.getHolder().getTypeface());
        autoResizeTextViewNew.setPadding(i / 15, i / 50, i / 15, i / 40);
        autoResizeTextViewNew.setGravity(Gravity.LEFT);
        // Row labels, paired by index with the values in arrayList2. Each String.format call fills
        // the resource's placeholder with a single space.
        ArrayList arrayList = new ArrayList();
        arrayList.add(String.format(resources.getString(AppResources.Strings.best_result), new Object[]{" "}));
        arrayList.add(String.format(holder.getActivity().getResources().getString(AppResources.Strings.total_score_all), new Object[]{" "}));
        arrayList.add(String.format(holder.getActivity().getResources().getString(AppResources.Strings.total_score_game), new Object[]{" "}));
        // Values in the same order as the labels: saved score, total saved score and saved game
        // count.
        String valueOf = String.valueOf(this.gameState.getSavedScore());
        ArrayList arrayList2 = new ArrayList();
        arrayList2.add(valueOf);
        arrayList2.add(String.valueOf(this.gameState.getTotalSavedScore()));
        arrayList2.add(String.valueOf(this.gameState.getTotalSavedGames()));
        // For a bonus above 100, the label also gets the worlds_top_final text. Example: a bonus
        // of 150 gives that suffix and the value "150", while a bonus of 40 gives the plain label
        // and "40".
        if (hasBonus) {
            arrayList.add(holder.getActivity().getResources().getString(AppResources.Strings.worlds_rank) + " " + (bonusForScore > 100 ? String.format(holder.getActivity().getResources().getString(AppResources.Strings.worlds_top_final), new Object[]{" "}) : " "));
            arrayList2.add(String.valueOf(bonusForScore > 0 ? (Object) Integer.valueOf(bonusForScore) : (Object) holder.getActivity().getResources().getString(AppResources.Strings.world_na)));
        }
        TableLayout tableLayout = (TableLayout) dialog.findViewById(AppResources.Ids.bestResult);
        // One TableRow per label. Both lists are read by the same index, so they must stay the
        // same length.
        for (int i2 = 0; i2 < arrayList.size(); i2++) {
            TableRow tableRow = new TableRow(instance.getHolder().getActivity());
            AutoResizeTextViewNew autoResizeTextViewNew2 = new AutoResizeTextViewNew(instance.getHolder().getActivity());
            autoResizeTextViewNew2.setTypeface(instance.getHolder().getTypeface());
            autoResizeTextViewNew2.setGravity(Gravity.CENTER_VERTICAL);
            autoResizeTextViewNew2.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
            autoResizeTextViewNew2.setTextColor(Color.BLACK);
            autoResizeTextViewNew2.setText((CharSequence) arrayList.get(i2));
            // 72 px of padding on the left and bottom at 1080 px.
            autoResizeTextViewNew2.setPadding(i / 15, 0, 0, i / 15);
            AutoResizeTextViewNew autoResizeTextViewNew3 = new AutoResizeTextViewNew(instance.getHolder().getActivity());
            autoResizeTextViewNew3.setTypeface(instance.getHolder().getTypeface());
            autoResizeTextViewNew3.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
            autoResizeTextViewNew3.setTextColor(Color.BLACK);
            autoResizeTextViewNew3.setGravity(Gravity.CENTER_VERTICAL);
            autoResizeTextViewNew3.setText((CharSequence) arrayList2.get(i2));
            autoResizeTextViewNew3.setPadding(i / 15, 0, 0, i / 15);
            // Both branches size the two cells the same way. Without a bonus, the label is also
            // centered in its cell.
            if (hasBonus) {
                autoResizeTextViewNew2.setTextSize(i / 18);
                autoResizeTextViewNew3.setTextSize(i / 18);
                // Label cell 690 x 155 px at 1080 px, and each row is 155 px high.
                tableRow.addView(autoResizeTextViewNew2, (int) (i * 10 / 18 * 1.15f), (int) (i / 8 * 1.15f));
                // Value cell at 1080 px: (830 - 613.6) * 1.15 = 248 px. The 17.6 divisor makes
                // that part a double division.
                tableRow.addView(autoResizeTextViewNew3, (int) ((i * 10 / 13 - i * 10 / 17.6) * 1.15f), (int) (i / 8 * 1.15f));
                tableLayout.addView(tableRow, ViewGroup.LayoutParams.MATCH_PARENT, (int) (i / 8 * 1.15f));
            } else {
                autoResizeTextViewNew2.setTextSize(i / 18);
                autoResizeTextViewNew2.setGravity(Gravity.CENTER);
                autoResizeTextViewNew3.setTextSize(i / 18);
                tableRow.addView(autoResizeTextViewNew2, (int) (i * 10 / 18 * 1.15f), (int) (i / 8 * 1.15f));
                tableRow.addView(autoResizeTextViewNew3, (int) ((i * 10 / 13 - i * 10 / 17.6) * 1.15f), (int) (i / 8 * 1.15f));
                tableLayout.addView(tableRow, ViewGroup.LayoutParams.MATCH_PARENT, (int) (i / 8 * 1.15f));
            }
        }
        // Bonus layout at 1080 px: panel 975 x 1214 px, with the table below at 975 x 730 px and a
        // 54 px top margin.
        if (hasBonus) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (i * 11 / 14 * 1.15f), (int) (8.8 * i / 9.0 * 1.15f));
            LinearLayout linearLayout = (LinearLayout) dialog.findViewById(AppResources.Ids.scroll_linear);
            // Extra views are added only when the list is non-empty and extraViews is set.
            // Otherwise the window gets a fixed size.
            if (holder.getContent().getExtraViews() == null || holder.getContent().getExtraViews().size() <= 0 || !extraViews) {
                dialog.getWindow().setLayout((int) (i * 11 / 14 * 1.15f), (int) (8.8 * i / 9.0 * 1.15f));
            } else {
                // One 303 px row of margin per extra view at 1080 px.
                layoutParams.setMargins(0, ((int) (8.8 * i / 36.0 * 1.15f)) * holder.getContent().getExtraViews().size(), 0, 0);
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });
                dialog.getWindow().setLayout((int) (i * 11 / 14 * 1.15f), ViewGroup.LayoutParams.MATCH_PARENT);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams((int) (i * 11 / 14 * 1.15f), (int) (8.8 * i / 36.0 * 1.15f));
                for (int i3 = 0; i3 < holder.getContent().getExtraViews().size(); i3++) {
                    // Detaches each shared view from its earlier parent before adding it.
                    if (((LinearLayout) holder.getContent().getExtraViews().get(i3)).getParent() != null) {
                        ((ViewGroup) ((LinearLayout) holder.getContent().getExtraViews().get(i3)).getParent()).removeView((ViewGroup) holder.getContent().getExtraViews().get(i3));
                    }
                    linearLayout.addView((View) holder.getContent().getExtraViews().get(i3), layoutParams2);
                }
            }
            layoutParams.gravity = Gravity.CENTER;
            dialog.getWindow().findViewById(AppResources.Ids.highscores).setLayoutParams(layoutParams);
            // In the bonus layout the title spans the full 975 px, and no header background is set
            // for it here.
            autoResizeTextViewNew.setLayoutParams(new LinearLayout.LayoutParams((int) (i * 11 / 14 * 1.15f), (int) (i / 8 * 1.15f)));
            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams((int) (i * 11 / 14 * 1.15f), (int) (i / 1.7d * 1.15f));
            layoutParams3.gravity = Gravity.CENTER;
            layoutParams3.setMargins(0, i / 20, 0, 0);
            tableLayout.setLayoutParams(layoutParams3);
        } else {
            // Layout without a bonus at 1080 px: panel 975 x 960 px, fixed window 975 x 1104 px,
            // and a table of 907 x 487 px below a 907 px title with the header background.
            LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams((int) (i * 11 / 14 * 1.15f), i * 8 / 9);
            LinearLayout linearLayout2 = (LinearLayout) dialog.findViewById(AppResources.Ids.scroll_linear);
            if (holder.getContent().getExtraViews() == null || holder.getContent().getExtraViews().size() <= 0 || !extraViews) {
                dialog.getWindow().setLayout((int) (i * 11 / 14 * 1.15f), (int) (i * 8 / 9 * 1.15f));
            } else {
                layoutParams4.setMargins(0, holder.getContent().getExtraViews().size() * ((int) (8.8 * i / 36.0 * 1.15f)), 0, 0);
                linearLayout2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });
                dialog.getWindow().setLayout((int) (i * 11 / 14 * 1.15f), ViewGroup.LayoutParams.MATCH_PARENT);
                LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams((int) (i * 11 / 14 * 1.15f), (int) (8.8 * i / 36.0 * 1.15f));
                for (int i4 = 0; i4 < holder.getContent().getExtraViews().size(); i4++) {
                    if (((LinearLayout) holder.getContent().getExtraViews().get(i4)).getParent() != null) {
                        ((ViewGroup) ((LinearLayout) holder.getContent().getExtraViews().get(i4)).getParent()).removeView((ViewGroup) holder.getContent().getExtraViews().get(i4));
                    }
                    linearLayout2.addView((View) holder.getContent().getExtraViews().get(i4), layoutParams5);
                }
            }
            layoutParams4.gravity = Gravity.CENTER;
            dialog.getWindow().findViewById(AppResources.Ids.highscores).setLayoutParams(layoutParams4);
            LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams((int) (i * 11 / 14 * 1.07), (int) (i / 8 * 1.15f));
            autoResizeTextViewNew.setLayoutParams(layoutParams6);
            layoutParams6.gravity = Gravity.CENTER;
            autoResizeTextViewNew.setBackgroundResource(AppResources.Drawables.bg_header_menu1x);
            LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams((int) (i * 11 / 14 * 1.07), (int) (((i / 1.7d) * 1.15f) / 1.5d));
            layoutParams7.gravity = Gravity.CENTER;
            layoutParams7.setMargins(0, i / 20, 0, 0);
            tableLayout.setLayoutParams(layoutParams7);
        }
        // buttonArr[1] is filled only in the two-button branch, which is also the only branch that
        // reads the array.
        final Button[] buttonArr = new Button[2];
        Button button = (Button) dialog.findViewById(AppResources.Ids.highscores_ok);
        button.setBackgroundDrawable(instance.getHolder().getActivity().getResources().getDrawable(AppResources.Drawables.b_menu_fill2));
        button.setTypeface(instance.getHolder().getTypeface());
        button.setGravity(Gravity.CENTER);
        buttonArr[0] = button;
        // OK only cancels the dialog. It does not change any stored score.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        // Sent scores get one centered OK button at 1/1.5 of its fitted size.
        if (sent) {
            button.setLayoutParams(ButtonLayouts.centeredButtonParams(this.displayMetrics));
            ObbevelActivity obbevelActivity = (ObbevelActivity) instance.getHolder();
            float buttonTextSize = obbevelActivity.fitButtonTextSize(button);
            obbevelActivity.animateButton(button);
            button.setTextSize(buttonTextSize / 1.5f);
        } else if (this.gameState.getGlobalSavedScore() == -1 || (withTotal && this.gameState.getTotalGlobalSavedScore() == -1)) {
            // The button row leaves banner space only when ads are enabled and the helper reports
            // the banner as visible.
            if (this.activityHelper.isAdEnabled()) {
                ButtonLayouts.layoutButtons(this.displayMetrics, this.activityHelper.isBannerVisible());
            } else {
                ButtonLayouts.layoutButtons(this.displayMetrics, false);
            }
            Button button3 = (Button) dialog.findViewById(AppResources.Ids.highscores_send);
            button3.setBackgroundDrawable(instance.getHolder().getActivity().getResources().getDrawable(AppResources.Drawables.b_menu_fill2));
            button3.setTypeface(instance.getHolder().getTypeface());
            buttonArr[1] = button3;
            button3.setGravity(Gravity.CENTER);
            button3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.cancel();
                    // Reopens the submit dialog with the saved score and addon. modeSent is true
                    // when the mode score is already stored. Example: mode score 500 and total -1
                    // make submitScore send only the total.
                    ScoreDialogs.this.showSubmitScoreDialog(ScoreDialogs.this.gameState.getSavedScore(), board, ScoreDialogs.this.gameState.getSavedAddon(), withTotal, ScoreDialogs.this.gameState.getGlobalSavedScore() != -1, extraViews);
                }
            });
            button3.setLayoutParams(ButtonLayouts.rightButtonParams(this.displayMetrics));
            button.setLayoutParams(ButtonLayouts.leftButtonParams(this.displayMetrics));
            // Finds the longer of the two button labels, as in the submit dialog.
            int i5 = 0;
            int i6 = 0;
            for (int i7 = 0; i7 < 2; i7++) {
                if (buttonArr[i7].getText().length() > i5) {
                    i5 = buttonArr[i7].getText().length();
                    i6 = i7;
                }
            }
            ObbevelActivity obbevelActivity = (ObbevelActivity) instance.getHolder();
            float buttonTextSize = obbevelActivity.fitButtonTextSize(buttonArr[i6]);
            obbevelActivity.animateButton(button);
            obbevelActivity.animateButton(button3);
            // A 2 px top padding at 1080 px (1080 / 480).
            button3.setPadding(0, i / 480, 0, 0);
            button.setPadding(0, i / 480, 0, 0);
            // Both buttons use the full fitted size here, not a fraction of it.
            button.setTextSize(buttonTextSize);
            button3.setTextSize(buttonTextSize);
        } else {
            // Reached when sent is false but gameState shows both needed scores recorded. The
            // dialog then looks the same as the sent case.
            button.setLayoutParams(ButtonLayouts.centeredButtonParams(this.displayMetrics));
            ObbevelActivity obbevelActivity = (ObbevelActivity) instance.getHolder();
            float buttonTextSize = obbevelActivity.fitButtonTextSize(button);
            obbevelActivity.animateButton(button);
            button.setTextSize(buttonTextSize / 1.5f);
        }
        // This show call also passes the ad helper.
        OverlayManager.show(dialog, this.activityHelper);
    }

    /**
     * extraViews allows the extra views from activityHelper above the panel.
     */
    public void showSettingsDialog(final ObbevelBaseActivity obbevelBaseActivity, boolean extraViews) {
        // Builds the settings panel: fixed vibration, music and sound rows, optional stats, ads,
        // notification and hint rows, and More and Close buttons. Each checkbox writes its flag to
        // gameState as soon as it changes.
        final ActivityTracker instance = ActivityTracker.getInstance();
        final ActivityHolder holder = instance.getHolder();
        final Dialog dialog = new Dialog(holder.getActivity());
        Window window = dialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.displayMetrics = new DisplayMetrics();
        ((Activity) holder.getActivity()).getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
        int i = this.displayMetrics.widthPixels;
        // These four holder flags decide which optional rows are visible and whether the compact
        // panel size is used.
        boolean hasAds = instance.getHolder().hasAds();
        boolean hasNotifications = instance.getHolder().hasNotifications();
        boolean hasHints = instance.getHolder().hasHints();
        boolean hasStats = instance.getHolder().hasStats();
        LinearLayout.LayoutParams layoutParams = null;
        // Collects the visible option labels in order for the shared text sizing at the end. At
        // most seven slots are filled: three fixed rows and four optional ones.
        TextView[] textViewArr = new TextView[10];
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(AppResources.Layouts.settings);
        // With no optional row, at 1080 px the panel is 975 x 864 px and the button area 496 px
        // high. Otherwise they are 975 x 1285 px and 887 px.
        if (!hasAds && !hasNotifications && !hasHints && !hasStats) {
            layoutParams = new LinearLayout.LayoutParams((int) (i * 11 / 14 * 1.15f), i * 8 / 10);
            dialog.findViewById(AppResources.Ids.linearLayout2).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (((i / 1.25d) * 1.15f) / 2.0d)));
        } else {
            layoutParams = new LinearLayout.LayoutParams((int) (i * 11 / 14 * 1.15f), (int) (8.8 * i / 8.5 * 1.15f));
            dialog.findViewById(AppResources.Ids.linearLayout2).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (((i / 1.4d) * 1.15f) / 1.0d)));
        }
        LinearLayout linearLayout = (LinearLayout) dialog.findViewById(AppResources.Ids.scroll_linear);
        // This dialog checks and adds the extra views from activityHelper, not from the holder's
        // content.
        if (this.activityHelper.getExtraViews() == null || this.activityHelper.getExtraViews().size() <= 0 || !extraViews) {
            // Without extra views, the window is 975 x 1285 px at 1080 px whichever panel size was
            // chosen.
            dialog.getWindow().setLayout((int) (i * 11 / 14 * 1.15f), (int) (8.8 * i / 8.5 * 1.15f));
        } else {
            layoutParams.setMargins(0, holder.getContent().getExtraViews().size() * ((int) (8.8 * i / 36.0 * 1.15f)), 0, 0);
            dialog.getWindow().setLayout((int) (i * 11 / 14 * 1.15f), ViewGroup.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams((int) (i * 11 / 14 * 1.15f), (int) (8.8 * i / 36.0 * 1.15f));
            for (int i2 = 0; i2 < this.activityHelper.getExtraViews().size(); i2++) {
                if (((LinearLayout) this.activityHelper.getExtraViews().get(i2)).getParent() != null) {
                    ((ViewGroup) ((LinearLayout) this.activityHelper.getExtraViews().get(i2)).getParent()).removeView((ViewGroup) this.activityHelper.getExtraViews().get(i2));
                }
                linearLayout.addView((View) this.activityHelper.getExtraViews().get(i2), layoutParams2);
            }
        }
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().findViewById(AppResources.Ids.setting_layout).setLayoutParams(layoutParams);
        AutoResizeTextViewNew autoResizeTextViewNew = (AutoResizeTextViewNew) dialog.findViewById(AppResources.Ids.setting_title);
        autoResizeTextViewNew.setTextSize(200.0f);
        autoResizeTextViewNew.setTypeface(instance.getHolder().getTypeface());
        autoResizeTextViewNew.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams((int) (i * 11 / 14 * 1.07), (int) (i / 8 * 1.15f));
        autoResizeTextViewNew.setLayoutParams(layoutParams3);
        layoutParams3.gravity = Gravity.CENTER;
        autoResizeTextViewNew.setBackgroundResource(AppResources.Drawables.bg_header_menu1x);
        autoResizeTextViewNew.setPadding(i / 15, i / 50, i / 15, i / 40);
        autoResizeTextViewNew.setGravity(Gravity.LEFT);
        // The three notice texts under the fixed rows. They are sized together at the end.
        final TextView[] textViewArr2 = new TextView[3];
        TextView textView = (TextView) dialog.findViewById(AppResources.Ids.textView_vibro);
        textViewArr[0] = textView;
        textView.setTypeface(instance.getHolder().getTypeface());
        textView.setTextColor(Color.parseColor("#2e6fba"));
        textView.setTextSize(30.0f);
        textView.setPadding(i / 20, 0, 0, 0);
        // Vibration label, 763 x 93 px at 1080 px. It grows to 124 px when its notice is hidden.
        final LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams((int) (i * 8 / 13 * 1.15f), (int) (i / 11.5d));
        layoutParams4.gravity = Gravity.TOP;
        textView.setLayoutParams(layoutParams4);
        TextView textView2 = (TextView) dialog.findViewById(AppResources.Ids.textView_vibro_notice);
        final TextView textView3 = textView2;
        textViewArr2[0] = textView2;
        textView2.setTextColor(Color.parseColor("#f8a624"));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView3.setPadding(i / 20, 0, 0, 0);
        textView3.setLayoutParams(new LinearLayout.LayoutParams((int) (i * 8 / 13 * 1.15f), i / 20));
        textView3.setGravity(Gravity.CENTER_VERTICAL);
        final CheckBox checkBox = (CheckBox) dialog.findViewById(AppResources.Ids.checkBox_vibro);
        if (VibrationHelper.getInstance().canVibrate()) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        // This check runs after the device check, so the checkbox ends up matching
        // gameState.canVibrate().
        if (this.gameState.canVibrate()) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        // With the ringer on, the notice is hidden and the label takes its space (124 px at 1080
        // px). The label keeps this params object, so the new height applies at first layout.
        if (VibrationHelper.getInstance().isRingerOn()) {
            textView3.setVisibility(View.GONE);
            layoutParams4.height = (int) (i / 10 * 1.15f);
        } else {
            textView3.setVisibility(View.VISIBLE);
        }
        // The listener is attached after the initial setChecked calls, so restoring the state does
        // not write it back to gameState.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                if (z) {
                    ScoreDialogs.this.gameState.setCanVibrate(true);
                } else {
                    ScoreDialogs.this.gameState.setCanVibrate(false);
                }
            }
        });
        TextView textView4 = (TextView) dialog.findViewById(AppResources.Ids.textView_music);
        textViewArr[1] = textView4;
        textView4.setGravity(Gravity.CENTER_VERTICAL);
        textView4.setTypeface(instance.getHolder().getTypeface());
        textView4.setTextColor(Color.parseColor("#2e6fba"));
        textView4.setTextSize(30.0f);
        textView4.setPadding(i / 20, 0, 0, 0);
        final LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams((int) (i * 8 / 13 * 1.15f), (int) (i / 11.5d));
        TextView textView5 = (TextView) dialog.findViewById(AppResources.Ids.textView_music_notice);
        final TextView textView6 = textView5;
        textViewArr2[1] = textView5;
        textView5.setLayoutParams(new LinearLayout.LayoutParams((int) (i * 8 / 13 * 1.15f), i / 20));
        textView5.setTextColor(Color.parseColor("#f8a624"));
        textView5.setPadding(i / 20, 0, 0, 0);
        textView5.setGravity(Gravity.CENTER_VERTICAL);
        layoutParams5.gravity = Gravity.TOP;
        textView4.setLayoutParams(layoutParams5);
        final CheckBox checkBox2 = (CheckBox) dialog.findViewById(AppResources.Ids.checkBox_music);
        if (this.gameState.canPlayMusic()) {
            checkBox2.setChecked(true);
        } else {
            checkBox2.setChecked(false);
        }
        // Shows the music notice when MusicPlayer reports the ringer is not normal. Otherwise the
        // notice is hidden and the label grows the same way.
        if (MusicPlayer.getInstance().isRingerNormal()) {
            textView6.setVisibility(View.GONE);
            layoutParams5.height = (int) (i / 10 * 1.15f);
        } else {
            textView6.setVisibility(View.VISIBLE);
        }
        // Checking stores the flag and starts music at once. Unchecking stores it and releases the
        // player rather than pausing it.
        checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                if (z) {
                    ScoreDialogs.this.gameState.setCanPlayMusic(true);
                    MusicPlayer.getInstance().startMusic();
                    return;
                }
                ScoreDialogs.this.gameState.setCanPlayMusic(false);
                MusicPlayer.getInstance().releasePlayer();
            }
        });
        TextView textView7 = (TextView) dialog.findViewById(AppResources.Ids.textView_sound);
        textViewArr[2] = textView7;
        textView7.setGravity(Gravity.CENTER_VERTICAL);
        textView7.setTypeface(instance.getHolder().getTypeface());
        textView7.setTextColor(Color.parseColor("#2e6fba"));
        textView7.setTextSize(30.0f);
        textView7.setPadding(i / 20, 0, 0, 0);
        final LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams((int) (i * 8 / 13 * 1.15f), (int) (i / 11.5d));
        TextView textView8 = (TextView) dialog.findViewById(AppResources.Ids.textView_sound_notice);
        final TextView textView9 = textView8;
        textViewArr2[2] = textView8;
        textView8.setLayoutParams(new LinearLayout.LayoutParams((int) (i * 8 / 13 * 1.15f), i / 20));
        textView8.setTextColor(Color.parseColor("#f8a624"));
        textView8.setPadding(i / 20, 0, 0, 0);
        textView8.setGravity(Gravity.CENTER_VERTICAL);
        layoutParams6.gravity = Gravity.TOP;
        textView7.setLayoutParams(layoutParams6);
        final CheckBox checkBox3 = (CheckBox) dialog.findViewById(AppResources.Ids.checkBox_sound);
        if (this.gameState.canSound()) {
            checkBox3.setChecked(true);
        } else {
            checkBox3.setChecked(false);
        }
        // The sound notice stays visible unless SoundPlayer reports sound as audible.
        if (SoundPlayer.getInstance().isSoundAudible()) {
            textView9.setVisibility(View.GONE);
            layoutParams6.height = (int) (i / 10 * 1.15f);
        } else {
            textView9.setVisibility(View.VISIBLE);
        }
        // Only stores the flag. Unlike music, no player is started or stopped here.
        checkBox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                if (z) {
                    ScoreDialogs.this.gameState.setCanSound(true);
                } else {
                    ScoreDialogs.this.gameState.setCanSound(false);
                }
            }
        });
        // number of visible option labels collected in textViewArr
        int i3 = 3;
        // Each optional row is collapsed to 0 x 0 when its feature is off, or else appended to
        // textViewArr at index i3. Example: stats off, ads and notifications on, hints off puts
        // ads at 3 and notifications at 4, and i3 ends at 5.
        TextView textView10 = (TextView) dialog.findViewById(AppResources.Ids.textView_stats);
        textView10.setTypeface(instance.getHolder().getTypeface());
        textView10.setTextColor(Color.parseColor("#2e6fba"));
        textView10.setTextSize(30.0f);
        textView10.setPadding(i / 20, 0, 0, 0);
        if (!hasStats) {
            textView10.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        } else {
            textViewArr[3] = textView10;
            // i3 is still 3 here, so setting it to 4 equals an increment.
            i3 = 4;
            LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams((int) (i * 8 / 13 * 1.15f), (int) (i / 10 * 1.15f));
            layoutParams7.gravity = Gravity.TOP;
            textView10.setLayoutParams(layoutParams7);
        }
        CheckBox checkBox4 = (CheckBox) dialog.findViewById(AppResources.Ids.checkBox_stats);
        // The stats checkbox is set from the stored flag even when its row is collapsed.
        if (this.gameState.canShowPopup()) {
            checkBox4.setChecked(true);
        } else {
            checkBox4.setChecked(false);
        }
        // Each change sends a ShowAgain event with Yes or No before the flag is stored.
        checkBox4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                if (z) {
                    EventTracker.getInstance().sendCustomEvent("ShowAgain", "Yes", "", 0L);
                    ScoreDialogs.this.gameState.setCanShowPopup(true);
                    return;
                }
                EventTracker.getInstance().sendCustomEvent("ShowAgain", "No", "", 0L);
                ScoreDialogs.this.gameState.setCanShowPopup(false);
            }
        });
        TextView textView11 = (TextView) dialog.findViewById(AppResources.Ids.textView_ads);
        textView11.setTypeface(instance.getHolder().getTypeface());
        textView11.setTextColor(Color.parseColor("#2e6fba"));
        textView11.setTextSize(30.0f);
        textView11.setPadding(i / 20, 0, 0, 0);
        if (!hasAds) {
            textView11.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        } else {
            // Ads take the next free slot: 3 without stats, 4 with stats.
            textViewArr[i3] = textView11;
            i3++;
            LinearLayout.LayoutParams layoutParams8 = new LinearLayout.LayoutParams((int) (i * 8 / 13 * 1.15f), (int) (i / 10 * 1.15f));
            layoutParams8.gravity = Gravity.TOP;
            textView11.setLayoutParams(layoutParams8);
        }
        CheckBox checkBox5 = (CheckBox) dialog.findViewById(AppResources.Ids.checkBox_ads);
        if (this.gameState.isVideoOffer()) {
            checkBox5.setChecked(true);
        } else {
            checkBox5.setChecked(false);
        }
        checkBox5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                if (z) {
                    ScoreDialogs.this.gameState.setVideoOffer(true);
                } else {
                    ScoreDialogs.this.gameState.setVideoOffer(false);
                }
            }
        });
        TextView textView12 = (TextView) dialog.findViewById(AppResources.Ids.textView_notif);
        textView12.setTypeface(instance.getHolder().getTypeface());
        textView12.setTextColor(Color.parseColor("#2e6fba"));
        textView12.setTextSize(30.0f);
        textView12.setPadding(i / 20, 0, 0, 0);
        if (!hasNotifications) {
            textView12.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        } else {
            // Notifications follow whichever optional rows were already added.
            textViewArr[i3] = textView12;
            i3++;
            LinearLayout.LayoutParams layoutParams9 = new LinearLayout.LayoutParams((int) (i * 8 / 13 * 1.15f), (int) (i / 10 * 1.15f));
            layoutParams9.gravity = Gravity.TOP;
            textView12.setLayoutParams(layoutParams9);
        }
        CheckBox checkBox6 = (CheckBox) dialog.findViewById(AppResources.Ids.checkBox_notif);
        if (this.gameState.isPushNotif()) {
            checkBox6.setChecked(true);
        } else {
            checkBox6.setChecked(false);
        }
        checkBox6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                if (z) {
                    ScoreDialogs.this.gameState.setPushNotif(true);
                } else {
                    ScoreDialogs.this.gameState.setPushNotif(false);
                }
            }
        });
        TextView textView13 = (TextView) dialog.findViewById(AppResources.Ids.textView_hint);
        textView13.setTypeface(instance.getHolder().getTypeface());
        textView13.setTextColor(Color.parseColor("#2e6fba"));
        textView13.setTextSize(30.0f);
        textView13.setPadding(i / 20, 0, 0, 0);
        if (!hasHints) {
            textView13.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        } else {
            // Hints, when present, are always the last label in the array.
            textViewArr[i3] = textView13;
            i3++;
            LinearLayout.LayoutParams layoutParams10 = new LinearLayout.LayoutParams((int) (i * 8 / 13 * 1.15f), (int) (i / 10 * 1.15f));
            layoutParams10.gravity = Gravity.TOP;
            textView13.setLayoutParams(layoutParams10);
        }
        CheckBox checkBox7 = (CheckBox) dialog.findViewById(AppResources.Ids.checkBox_hint);
        if (this.gameState.isShowHint()) {
            checkBox7.setChecked(true);
        } else {
            checkBox7.setChecked(false);
        }
        checkBox7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                if (z) {
                    ScoreDialogs.this.gameState.setShowHint(true);
                } else {
                    ScoreDialogs.this.gameState.setShowHint(false);
                }
            }
        });
        Button button = (Button) dialog.findViewById(AppResources.Ids.settings_more);
        button.setTypeface(instance.getHolder().getTypeface());
        button.setPadding(i / 30, 0, i / 30, 0);
        button.setGravity(Gravity.CENTER);
        // Cancels the dialog, logs a MoreGames click, then opens the fixed web address through the
        // activity with ACTION_VIEW.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.cancel();
                EventTracker.getInstance().sendClick("MoreGames");
                obbevelBaseActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")));
            }
        });
        // More goes on the left and Close on the right.
        button.setLayoutParams(ButtonLayouts.leftButtonParams(this.displayMetrics));
        final Button button3 = (Button) dialog.findViewById(AppResources.Ids.setting_close);
        button3.setTypeface(instance.getHolder().getTypeface());
        button3.setPadding(i / 30, 0, i / 30, 0);
        button3.setGravity(Gravity.CENTER);
        button3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        button3.setLayoutParams(ButtonLayouts.rightButtonParams(this.displayMetrics));
        ObbevelActivity obbevelActivity = (ObbevelActivity) instance.getHolder();
        // Both buttons take the full size fitted to More's text.
        float buttonTextSize = obbevelActivity.fitButtonTextSize(button);
        obbevelActivity.animateButton(button3);
        obbevelActivity.animateButton(button);
        button3.setTextSize(buttonTextSize);
        button.setTextSize(buttonTextSize);
        // size all option labels after the longest visible one
        int i4 = 0;
        int i5 = 0;
        // The label with the most characters wins, and ties keep the earlier one. Each visible
        // label also loses its shadow.
        for (int i6 = 0; i6 < i3; i6++) {
            if (textViewArr[i6].getText().length() > i4) {
                i4 = textViewArr[i6].getText().length();
                i5 = i6;
            }
            textViewArr[i6].setShadowLayer(0.0f, 0.0f, 0.0f, 0);
        }
        // 1.2 times the fitted size goes to all seven labels, collapsed ones included. Because
        // fitTextSize returns the first size that overflows, visible labels end slightly larger
        // than the last size that fit.
        float fitTextSize = fitTextSize(textViewArr[i5]) * 1.2f;
        textView.setTextSize(fitTextSize);
        textView7.setTextSize(fitTextSize);
        textView11.setTextSize(fitTextSize);
        textView12.setTextSize(fitTextSize);
        textView13.setTextSize(fitTextSize);
        textView4.setTextSize(fitTextSize);
        textView10.setTextSize(fitTextSize);
        int i7 = 0;
        int i8 = 0;
        // The three notices are sized the same way, at 1.5 times the size fitted to the longest
        // notice.
        for (int i9 = 0; i9 < 3; i9++) {
            if (textViewArr2[i9].getText().length() > i7) {
                i7 = textViewArr2[i9].getText().length();
                i8 = i9;
            }
            textViewArr2[i9].setShadowLayer(0.0f, 0.0f, 0.0f, 0);
        }
        float fitTextSize2 = fitTextSize(textViewArr2[i8]) * 1.5f;
        textView3.setTextSize(fitTextSize2);
        textView9.setTextSize(fitTextSize2);
        textView6.setTextSize(fitTextSize2);
        OverlayManager.show(dialog);
    }

    // grows the text size until the text no longer fits 80% of the width or a third of the height
    public static float fitTextSize(TextView textView) {
        // The limits come from the layout params, so the view must already have params in pixels.
        // Example: a 763 px label with 54 px left padding gives (763 - 54) * 0.8 = 567 px.
        int maxWidth = (int) ((textView.getLayoutParams().width - textView.getPaddingLeft() - textView.getPaddingRight()) * 0.8);
        // A 93 px label allows 31 px of text height, and a 54 px notice allows 18 px.
        int maxHeight = textView.getLayoutParams().height / 3;
        textView.setTextSize(0.0f);
        int textWidth = 1;
        int size = 0;
        int textHeight = 1;
        // Starting both measures at 1 runs the loop at least once when both limits are 1 or more.
        // A limit of 0 returns size 0 at once.
        while (textWidth <= maxWidth && textHeight <= maxHeight) {
            // The size rises one sp per pass, and each pass measures the text bounds in pixels at
            // the new size.
            size++;
            textView.setTextSize(size);
            TextPaint paint = textView.getPaint();
            Rect rect = new Rect();
            // The cast needs getText() to be a String. Spanned text throws ClassCastException
            // here.
            paint.getTextBounds((String) textView.getText(), 0, textView.getText().length(), rect);
            textHeight = rect.bottom - rect.top;
            textWidth = rect.right - rect.left;
        }
        // Returns the first size that broke a limit, one step past the last size that fit, and
        // leaves the view set to that size.
        return size;
    }
}
