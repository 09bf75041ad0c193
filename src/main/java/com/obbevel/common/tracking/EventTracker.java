/*
 * Sends Google Analytics events and screen views through a lazily created singleton. init builds
 * the instance once from a Context, and getInstance throws until that has happened; later init
 * calls keep the first Context. getTracker creates trackers on demand, configures them and caches
 * one per TrackerType in the map, and every send method uses the app tracker. The nested enums
 * supply the category, action and label strings for sendEvent.
 */
package com.obbevel.common.tracking;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obbevel.common.AppResources;

import java.util.HashMap;

public class EventTracker {


    static EventTracker instance = null;
    Context context;


    // Identifies which tracker is used for tracking.
    public enum TrackerType {
        APP_TRACKER,
        GLOBAL_TRACKER
    }

    /**
     * Caches one Tracker per TrackerType, so each is configured only once.
     */
    HashMap<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();
     private EventTracker(Context context) {
        this.context = context;
        // Creates and caches the app tracker during construction, before any send.
        getAppTracker();
    }

    public static void init(Context context){
        if (instance==null){
            instance = new EventTracker(context);
        }
    }

    /**
     * Returns the instance created by init.
     */
    public static EventTracker getInstance(){
        if (instance == null){
            throw new IllegalStateException("EventTracker not instanciated. Call initInstance from your main activity.");
        }
        return instance;
    }
    /**
     * Returns the app-level tracker.
     */
    synchronized Tracker getAppTracker(){
        return getTracker(TrackerType.APP_TRACKER);
    }


    // Get the Tracker associated with the given tracker type, creating it on first use.
    synchronized Tracker getTracker(TrackerType trackerId) {
        // Only a missing key triggers creation; both accessors are synchronized on the instance,
        // so concurrent first calls create one tracker.
        if (!trackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            Tracker newTracker;
            if (trackerId == TrackerType.APP_TRACKER) {
                newTracker = analytics.newTracker(AppResources.TrackerKey.app_tracker);
            }
            else {
                newTracker = analytics.newTracker(AppResources.TrackerKey.global_tracker);
            }
            // Activity screens are tracked automatically, advertising id collection is off and
            // uncaught exceptions are reported.
            newTracker.enableAutoActivityTracking(true);
            newTracker.enableAdvertisingIdCollection(false);
            newTracker.enableExceptionReporting(true);

            trackers.put(trackerId, newTracker);
        }
        return trackers.get(trackerId);


    }

    public void sendClick(String id){

        Tracker tracker = getAppTracker();
        // The tracker keeps the screen name from sendScreenView and attaches it to later hits, so
        // it is cleared before a menu click is sent.
        tracker.setScreenName(null);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(Category.MENU.getValue())
                .setAction(Action.CLICK.getValue())
                .setLabel(id)
                .build());
    }

    /**
     * category, action and label must be non-null, since getValue is called on each; value becomes
     * the event's numeric value.
     */
    public void sendEvent(Category category, Action action, Label label, long value){
        Tracker tracker = getAppTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category.getValue())
                .setAction(action.getValue())
                .setLabel(label.getValue())
                .setValue(value)
                .build());
    }

    /**
     * Takes raw strings, for events outside the enum vocabularies.
     */
    public void sendCustomEvent(String category, String action, String label, long value){
        Tracker tracker = getAppTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }

    public void sendScreenView(String screenName){
        Tracker tracker = getAppTracker();
        // The name stays set on the tracker for later hits until sendClick clears it or another
        // screen view replaces it.
        tracker.setScreenName(screenName);

        // Send a screen view.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * toString and getValue both return the display string sent to Analytics; the same holds for
     * Action and Label.
     */
    public enum Category {
        GAMEPLAY("Gameplay"),
        FEATURE("Feature"),
        MENU("Menu"),
        TUTORIAL("Tutorial"),
        MONETIZATION("Monetization"),
        PUSH("Push");


        private String displayName;

        private Category(String displayName){
            this.displayName = displayName;
        }

        @Override
        public String toString(){
            return displayName;
        }

        public String getValue(){
            return displayName;
        }
    }

    public enum Action {
        FINISH("Finish"),
        START("Start"),
        REFER("Refer"),
        RATE("Rate"),
        NOAD("NoAdOffer"),
        CLICK("Click"),
        FIRST_FINISH("FirstFinish"),
        REWARDED_VIDEO("RewardedVideo"),
        FIRST_START("FirstStart"),
        OPEN("Open"),
        SENT("Sent"),
        UPDATE("Update");



        private String displayName;

        private Action(String displayName){
            this.displayName = displayName;
        }

        @Override
        public String toString(){
            return displayName;
        }

        public String getValue(){
            return displayName;
        }
    }

    public enum Label {
        GAME("Game"),
        OFFER("Offer"),
        ACCEPT("Accept"),
        REJECT("Reject"),
        DONE("Done"),
        SHOW("Show"),
        DENY("Deny"),
        RECORD("Record"),
        INFO("Info"),
        REWARD("Reward");

        private String displayName;

        private Label(String displayName){
            this.displayName = displayName;
        }

        @Override
        public String toString(){
            return displayName;
        }
        public String getValue(){
            return displayName;
        }
    }
}
