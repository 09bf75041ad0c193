/*
 * Counts calls to updateFps and restarts the count once a second has passed since the last reset;
 * the TextView argument is never read or written.
 */
package com.dalnolin.blocks.tangram;

import android.widget.TextView;

public class FpsCounter {
	
	long lastFrameTime = System.nanoTime();
	int frameCount = 0;
	
	public void updateFps(TextView tvFps) {
		frameCount ++;
		long dt = System.nanoTime()-lastFrameTime;
		if (dt>=1000000000) {
			frameCount = 0;
			lastFrameTime = System.nanoTime();
		}
	}
}
