/*
 * Builds and shows the scores dialog for the game that ActivityTracker reports. showScores stores
 * the activity holder and a fresh GameStorage in static fields, and sizes the header, panel, tabs
 * and exit button as fractions of the screen width. It then calls addTab for the classic, total
 * and optional duels tabs, and each tab creates a ScoreListView through createScoreList. The
 * static fields must be set before addTab runs, since createScoreList reads them. The last stored
 * tab choice is restored, and the dialog goes to OverlayManager only when a license check reports
 * good.
 */
package com.obbevel.common.scores;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.obbevel.common.ActivityHolder;
import com.obbevel.common.AppResources.Drawables;
import com.obbevel.common.AppResources.Ids;
import com.obbevel.common.AppResources.Layouts;
import com.obbevel.common.AppResources.Strings;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.activity.ActivityTracker;
import com.obbevel.common.overlay.OverlayManager;
import com.obbevel.common.storage.GameStorage;
import com.obbevel.common.ui.AutoResizeTextViewNew;
import com.obbevel.common.task.LicenseCheckTask;

public class ScoresDialog {

	/**
	 * Overwritten on every showScores call and read by createScoreList; the GameStorage supplies
	 * the device id for each list.
	 */
	static ActivityHolder activityHolder;
	static GameStorage gameStorage;

	private static ScoreListView createScoreList(String gameId, String tab, String description) {
		ScoreListView scoreListView = new ScoreListView(activityHolder.getContext(),
				gameId, tab, gameStorage.getDeviceId(), description);
		
		// Returning false below lets the list still handle the touch itself, while the parent
		// stops intercepting, so vertical scrolls stay inside the list.
		scoreListView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
			   // Disallow the touch request for parent scroll on touch of child view
			   view.getParent().requestDisallowInterceptTouchEvent(true);
			   return false;
			}
		});
		
		// After 1.1 seconds, scroll to the row the adapter reports through getOwnPosition;
		// position 0 is skipped because the list already starts there.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				int newPos = scoreListView.getAdapter().getOwnPosition();
				if (newPos != 0)
					scoreListView.smoothScrollToPosition(newPos);
			}
		}, 1100);
		
		return scoreListView;
	}
	
	public static void showScores(boolean duelTab, boolean custom, String bonusText) {
		
		String gameId = ActivityTracker.getInstance().getGameId();
		// Without a game id nothing is built and no dialog appears.
		if (gameId == null)
			return;
		
		final ActivityTracker tracker = ActivityTracker.getInstance();
		activityHolder = tracker.getHolder();
		// Uses the migrating constructor, so each opening also runs the saved-score migration in
		// GameStorage.
		gameStorage = new GameStorage(activityHolder.getContext(), gameId);
		final Dialog dialog = new Dialog(activityHolder.getContext());
		
		final DisplayMetrics dm = new DisplayMetrics();
		
		((Activity)activityHolder.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		int width = dm.widthPixels;
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		dialog.setContentView(Layouts.scores_with_tabs);
		
		LinearLayout header = (LinearLayout) dialog.findViewById(Ids.header);
		
         // Integer division runs before the float factor: for width 1080, 1080 * 11 / 14 is 848,
         // times 1.07 gives 907 wide, and 1080 / 8 is 135, times 1.15 gives 155 high.
         LinearLayout.LayoutParams paramsTitle = new LinearLayout.LayoutParams((int)(width * 11 / 14 * 1.07), (int)(width / 8 * 1.15f));
         paramsTitle.gravity = Gravity.CENTER;
         
         header.setLayoutParams(paramsTitle);

		final AutoResizeTextViewNew title = (AutoResizeTextViewNew)dialog.findViewById(Ids.title);
        
        title.setTextSize(200);
        title.setShadowLayer(0,0,0, Color.TRANSPARENT);
        
        title.setTypeface(tracker.getHolder().getTypeface());
        
        // header/size
        title.setText(Strings.menu_global_scores);
        title.setPadding(width / 15, width / 108, width / 15, width / 40);
        
        title.setGravity(Gravity.CENTER);

        // For width 1080 this is 975 wide and 1350 high; its top margin is set only in the
        // extra-views branch below.
        LinearLayout.LayoutParams paramsComplex = new LinearLayout.LayoutParams((int)(width * 11 / 14 * 1.15f), (int)(width * 5 / 4));
        
	        LinearLayout scrollLinear = (LinearLayout) dialog.findViewById(Ids.scroll_linear);
	        // Taken only for a custom dialog with at least one extra view. The margin is cast to
	        // int for one view before multiplying, so at width 1080 each view adds 202 pixels and
	        // two views give 404.
	        if (activityHolder.getContent().getExtraViews() != null && activityHolder.getContent().getExtraViews().size() > 0 && custom) {
	        	
	        	// push the score panel below the extra views stacked on top
	        	paramsComplex.setMargins(0, (int)((width * 8.8 / 54) * 1.15f) * activityHolder.getContent().getExtraViews().size(), 0, 0);
	        	
		        scrollLinear.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
		        
		        // In this branch the window spans the full height, and at width 1080 each extra
		        // view is laid out 975 by 303 pixels.
		        dialog.getWindow().setLayout((int) (width * 11 / 14 * 1.15f), ViewGroup.LayoutParams.FILL_PARENT);
		        
		        LinearLayout.LayoutParams paramsComplex2 = new LinearLayout.LayoutParams((int) (width * 11 / 14 * 1.15f),
		    			(int) (width * 8.8 / 36 * 1.15f));
				 
				for (int i = 0; i < activityHolder.getContent().getExtraViews().size(); i++) {
					// Android refuses to add a view that still has a parent, so each extra view is
					// first detached from wherever it was last placed.
					if (activityHolder.getContent().getExtraViews().get(i).getParent() != null)
						((ViewGroup) activityHolder.getContent().getExtraViews().get(i).getParent()).removeView(
							activityHolder.getContent().getExtraViews().get(i));
					scrollLinear.addView(activityHolder.getContent().getExtraViews().get(i), paramsComplex2);
				}
	        } else {
	        	// Without extra views the window height is width * 35 / 27, which is 1400 pixels
	        	// at width 1080.
	        	dialog.getWindow().setLayout((int) (width * 11 / 14 * 1.15f), width * 35 / 27);
	        }
        
        // complex scores - scroll/size
        paramsComplex.gravity = Gravity.CENTER;
        dialog.getWindow().findViewById(Ids.highscore_back).setLayoutParams(paramsComplex);
                	
        // At width 1080 the title is resized to 800 by 155 and left-aligned.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((width * 20) / 27, (int)(width / 8 * 1.15f));
        params.gravity = Gravity.LEFT;
        
        title.setLayoutParams(params);
        title.setBackgroundResource(Drawables.bg_header_menu1x);
        
	    LinearLayout.LayoutParams paramsTabhost = new LinearLayout.LayoutParams((int) (width * 11 / 14 * 1.05), (int) (width * 5 / 6));
        paramsTabhost.topMargin = width / 108;
        
	    paramsTabhost.gravity = Gravity.CENTER;
      
	    ImageView exit = (ImageView)dialog.findViewById(Ids.exit);
        
        LinearLayout.LayoutParams paramsExit = new LinearLayout.LayoutParams(width / 18, width / 18);
        paramsExit.gravity = Gravity.CENTER;
        exit.setLayoutParams(paramsExit);
        
        exit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
        });
        
		((ObbevelActivity)activityHolder.getContext()).animateButton(exit);

	    TabHost tabHost = (TabHost) dialog.findViewById(Ids.tabhost);
	    // setup must run before addTab when the TabHost is found by id rather than supplied by a
	    // TabActivity.
	    tabHost.setup();
	    
	    // Tabs are indexed in the order added: classic 0, total 1, and duels 2 when duelTab is
	    // set; the tab restore below relies on these indexes.
	    addTab(tabHost, "classic", activityHolder.getContext().getResources().getString(Strings.top_ten), Ids.ScrollView01, Ids.line1, gameId, bonusText, paramsTabhost);
	    addTab(tabHost, "total", activityHolder.getContext().getResources().getString(Strings.total_tab), Ids.ScrollView02, Ids.line2, gameId, activityHolder.getContext().getResources().getString(Strings.total_desc), paramsTabhost);

	    if (duelTab)
	    	addTab(tabHost, "duels", activityHolder.getContext().getResources().getString(Strings.duel_tab), Ids.ScrollView03, Ids.line3, gameId, activityHolder.getContext().getResources().getString(Strings.duel_desc), paramsTabhost);
	    
	    TabWidget widget = tabHost.getTabWidget();	    
	    widget.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
	    
	    for(int i = 0; i < widget.getChildCount(); i++) {
	         View v = widget.getChildAt(i);
	         TextView tv = (TextView)v.findViewById(android.R.id.title);
	         if(tv != null)
	        	 tv.setTextColor(Color.BLACK);
	       }
	    
	    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams((int) (width * 11 / 14 * 1.05), (int) (width * 10 / 9));
	      
	    params1.gravity = Gravity.CENTER;
	    
	    tabHost.setLayoutParams(params1);
	    
	    
	    // getScoreTab falls back to "classic" when no tab is stored. Here "total" selects 1,
	    // "classic" or null selects 0, and any other value such as "duels" makes no setCurrentTab
	    // call.
	    if (gameStorage.getScoreTab() != null && !"classic".equals(gameStorage.getScoreTab()))	{
        	if ("total".equals(gameStorage.getScoreTab()))
        		tabHost.setCurrentTab(1);
        } else {
        	tabHost.setCurrentTab(0);
        }
	    
	    // With the duels tab present the same choice is made again, now sending any value other
	    // than classic, null or total to tab 2.
	    if (duelTab) {
	    	if (gameStorage.getScoreTab() != null && !"classic".equals(gameStorage.getScoreTab()))	{
	        	if ("total".equals(gameStorage.getScoreTab()))
	        		tabHost.setCurrentTab(1);
	        	else
	        		tabHost.setCurrentTab(2);
	        } else {
	        	tabHost.setCurrentTab(0);
	        }
	    }
	    
        dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
        
        // The dialog is passed to OverlayManager.show only when the check reports good; otherwise
        // OverlayManager.hide is called instead.
        new LicenseCheckTask(activityHolder.getContext()) {

			@Override
			public void onResult(boolean isGood) {
				if (isGood) {
					OverlayManager.show(dialog);
				} else {
					OverlayManager.hide();
				}
			}
        	
        }.execute("");
	}

	/**
	 * tag is both the tab tag and the list's tab key. contentId is the content view id, and the list
	 * is added to the layout with id line.
	 */
	private static void addTab(TabHost tabHost, String tag, String label, int contentId, int line,
			String gameId, String description, LinearLayout.LayoutParams params) {
		
        TabSpec tabOne = tabHost.newTabSpec(tag);
        tabOne.setIndicator(label);
        tabOne.setContent(contentId);
        // The list goes into the line container after the tab is added, and each call makes a new
        // ScoreListView with its own delayed scroll.
        tabHost.addTab(tabOne);
        
        ((LinearLayout)tabHost.findViewById(
        		line)).addView(createScoreList(gameId, tag, description), params);		
	}
	
}
