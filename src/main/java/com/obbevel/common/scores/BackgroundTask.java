package com.obbevel.common.scores;

import android.os.Handler;
import android.os.Message;

public class BackgroundTask extends Thread {

	Handler handler;
	Computation task;
	
	public BackgroundTask(Handler handler, Computation task) {
		this.handler = handler;
		this.task = task;
	}
	
	@Override
	public void run() {
		// The message is always sent. On failure obj stays null, so the handler has to treat a
		// null obj as a failed computation.
		Message msg = handler.obtainMessage();
		try {
			msg.obj = task.compute();
		} catch (Exception e) {
			e.printStackTrace();
			msg.arg1 = 0;
		}
		handler.sendMessage(msg);
	}
	
}
