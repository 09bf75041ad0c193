/*
 * Sends gameplay and push analytics events through EventTracker, which must have been initialized
 * first.
 */
package com.obbevel.common.tracking;

import com.obbevel.common.storage.GameStorage;

public class GameplayTracker {

	public static void trackFirstStart(GameStorage storage){
		if (storage!=null){
			// The flag is stored only after both hits are sent, so if EventTracker is not
			// initialized, the exception leaves it unset and the next call tries again; a null
			// storage does nothing.
			if (!storage.getBoolean(gameFirstStartKey, false)){
				EventTracker.getInstance().sendEvent(
						EventTracker.Category.GAMEPLAY,
						EventTracker.Action.FIRST_START,
						EventTracker.Label.DONE,
						0);     
				EventTracker.getInstance().sendScreenView(startViewName);
				storage.putBoolean(gameFirstStartKey, true);
			}
		}
	}
	
	
	/**
	 * Sends the gameplay start event of a level.
	 */
	public void onLevelStart() {
		EventTracker.getInstance().sendEvent(
				EventTracker.Category.GAMEPLAY,
				EventTracker.Action.START,
				EventTracker.Label.GAME,
				0);
	}

	/**
	 * Each push event uses the PUSH category and SENT action, and only the label varies.
	 */
	public static void trackPush(EventTracker.Label label){
		EventTracker.getInstance().sendEvent(
	    		EventTracker.Category.PUSH,
	    		EventTracker.Action.SENT, 
	    		label, 
	    		0);
	}
	
	
	private static String tutorialInitKey = "tutorialInit";
	private static String tutorialCompleteKey = "tutorialComplete";
	private static String gameFirstFinishKey = "gameFirstFinish"; 
	private static String gameFirstStartKey = "gameFirstStart"; 
	private static String startViewName = "StartView";
	
}
