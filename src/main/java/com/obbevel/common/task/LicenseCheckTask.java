package com.obbevel.common.task;

import android.content.Context;
import android.os.AsyncTask;

import licensing.LicenseServer;

/**
 * Asks the licence server in the background and hands its answer to onResult on the UI thread.
 */
public abstract class LicenseCheckTask extends AsyncTask<String, Void, Boolean> {

    private final Context context;

    public LicenseCheckTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return LicenseServer.check(context.getPackageName());
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onResult(result);
    }

    public abstract void onResult(boolean result);
}
