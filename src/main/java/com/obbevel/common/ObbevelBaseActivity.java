package com.obbevel.common;

import android.app.Activity;

/**
 * The root of the maker's game activities.
 */
public class ObbevelBaseActivity extends Activity {
}
