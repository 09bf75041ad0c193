/*
 * Tests event tracking through EventTracker, GameplayTracker and the install-referrer receiver
 * TrafficTracker, reading hits from the analytics tracker for the app tracker key. setUp records
 * how many hits already exist, so hits() returns only those sent since. sendReferrer broadcasts a
 * referrer and idles the main looper so the receiver has run before the assertions. Referrer
 * results are read from the GameStorage named common.
 */
package com.obbevel.common.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.obbevel.common.AppResources;
import com.obbevel.common.storage.GameStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    /**
     * The install referrer broadcast action that TrafficTracker is registered for.
     */
    private static final String REFERRER = "com.android.vending.INSTALL_REFERRER";
    private Application ctx;
    private int before;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        EventTracker.init(ctx);
        // The baseline is taken after init, so hits() counts only what the test itself sends.
        before = hits().size();
    }

    // the tracker keeps its hits for the whole JVM: look only at those sent in this test
    private List<Map<String, String>> hits() {
        List<Map<String, String>> all = GoogleAnalytics.getInstance(ctx).newTracker(AppResources.TrackerKey.app_tracker).getHits();
        return all.subList(before, all.size());
    }

    private static void assertEvent(Map<String, String> hit, String category, String action,
                                    String label, String value) {
        // Measurement Protocol keys: &t hit type, &ec category, &ea action, &el label, &ev value;
        // all are held as strings, so the value is compared as text.
        assertEquals("event", hit.get("&t"));
        assertEquals(category, hit.get("&ec"));
        assertEquals(action, hit.get("&ea"));
        assertEquals(label, hit.get("&el"));
        assertEquals(value, hit.get("&ev"));
    }

    private void sendReferrer(String referrer) {
        ctx.sendBroadcast(new Intent(REFERRER).putExtra("referrer", referrer));
        // Idling delivers the broadcast to its receiver before the test reads storage.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eventsAndScreenViewsReachTheTracker() {
        EventTracker.getInstance().sendEvent(EventTracker.Category.GAMEPLAY,
                EventTracker.Action.FINISH, EventTracker.Label.DONE, 7);
        EventTracker.getInstance().sendScreenView("Menu");

        // The int 7 arrives as "7", and &cd carries the screen name of a screen view.
        assertEquals(2, hits().size());
        assertEvent(hits().get(0), "Gameplay", "Finish", "Done", "7");
        assertEquals("screenview", hits().get(1).get("&t"));
        assertEquals("Menu", hits().get(1).get("&cd"));
    }

    @Test
    public void firstStartIsTrackedOncePerStorage() {
        GameStorage storage = new GameStorage(ctx, "g1");
        // Two calls on one storage and one on a new instance with the same name give one
        // FirstStart event and one StartView screen view in all, so the once-only mark lives in
        // storage, not in the object.
        GameplayTracker.trackFirstStart(storage);
        GameplayTracker.trackFirstStart(storage);
        GameplayTracker.trackFirstStart(new GameStorage(ctx, "g1"));

        assertEquals(2, hits().size());
        assertEvent(hits().get(0), "Gameplay", "FirstStart", "Done", "0");
        assertEquals("StartView", hits().get(1).get("&cd"));
    }

    @Test
    public void installReferrerWithCampaignIsStoredAndTracked() {
        List<ResolveInfo> receivers =
                ctx.getPackageManager().queryBroadcastReceivers(new Intent(REFERRER), 0);
        // The manifest must register exactly one receiver for the action, TrafficTracker.
        assertEquals(1, receivers.size());
        assertEquals(TrafficTracker.class.getName(), receivers.get(0).activityInfo.name);

        // A gclid plus a campaignid followed by another parameter is a paid install with a
        // campaign: the flag and campaign 123 are stored, and an InstallCamp event carries 123 as
        // its label.
        sendReferrer("gclid=x&campaignid=123&k=v");

        GameStorage storage = new GameStorage(ctx, "common");
        assertTrue(storage.getBoolean("TrafficCPC", false));
        assertEquals("123", storage.getString("TrafficCamp", null));
        assertEquals(1, hits().size());
        assertEvent(hits().get(0), "AdwordsCPC", "InstallCamp", "123", "0");
    }

    @Test
    public void referrerWithoutCampaignIdCampaignEndOrGclid() {
        // Without gclid nothing is stored and no hit is sent.
        sendReferrer("campaignid=5&k=v");
        GameStorage storage = new GameStorage(ctx, "common");
        assertFalse(storage.getBoolean("TrafficCPC", false));
        assertEquals(0, hits().size());

        // A campaignid given as the last parameter is not taken as a campaign: the install still
        // counts as paid, but no campaign is stored, and the event is Install with the whole
        // referrer after RefError=.
        sendReferrer("gclid=x&campaignid=123");
        assertTrue(storage.getBoolean("TrafficCPC", false));
        assertNull(storage.getString("TrafficCamp", null));
        assertEquals(1, hits().size());
        assertEvent(hits().get(0), "AdwordsCPC", "Install", "RefError=gclid=x&campaignid=123", "0");

        // A gclid with no campaignid gives the same Install event.
        sendReferrer("gclid=x&utm_source=ads&k=v");
        assertNull(storage.getString("TrafficCamp", null));
        assertEquals(2, hits().size());
        assertEvent(hits().get(1), "AdwordsCPC", "Install", "RefError=gclid=x&utm_source=ads&k=v", "0");
    }
}
