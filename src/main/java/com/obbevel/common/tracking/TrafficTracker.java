package com.obbevel.common.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obbevel.common.storage.GameStorage;

public class TrafficTracker extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String rawReferrer = intent.getStringExtra("referrer");
			if (rawReferrer!=null){
				// a referrer with a gclid comes from a paid campaign
				if (rawReferrer.contains("gclid")){
					GameStorage storage = 
							new GameStorage(context, "common");
					// The flag is stored before parsing, so it survives a malformed referrer.
					storage.putBoolean("TrafficCPC", true);
					// Called here so that getInstance below does not throw.
					EventTracker.init(context);
					try {
						// Takes the text between campaignid= and the next &. For example,
						// "gclid=x&campaignid=123&k=v" gives 123. With no campaignid= or no & after
						// it, the catch reports the raw referrer.
						if (!rawReferrer.contains("campaignid=")) {
							throw new IllegalArgumentException(rawReferrer);
						}
						String campaign = rawReferrer.substring(
								rawReferrer.indexOf("campaignid=") + "campaignid=".length(), 
								rawReferrer.indexOf("&", rawReferrer.indexOf("campaignid=") + "campaignid=".length()  ));
						EventTracker.getInstance().sendCustomEvent("AdwordsCPC", "InstallCamp", "" + campaign, 0);
						storage.putString("TrafficCamp", ""+campaign);
					} catch (Exception e) {
						EventTracker.getInstance().sendCustomEvent("AdwordsCPC", "Install", "RefError=" + rawReferrer, 0);
					}
				}
				
			}
		} catch (Exception e) {
		}
	}

	}
