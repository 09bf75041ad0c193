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
		// The message is always sent. arg1 is 1 once the computation returned, 0 when it threw.
		Message msg = handler.obtainMessage();
		try {
			msg.obj = task.compute();
			msg.arg1 = 1;
		} catch (Exception e) {
			e.printStackTrace();
			msg.arg1 = 0;
		}
		handler.sendMessage(msg);
	}
	
}
