/*
 * Runs a LevelRequest fetch on a background thread and posts the result to the handler as
 * message.obj; when fetch throws, obj is left null and arg1 is 0.
 */
package com.dalnolin.blocks.tangram.levels;

import android.os.Handler;
import android.os.Message;

public class LevelLoader extends Thread {
    Handler handler;
    LevelRequest request;

    public LevelLoader(Handler handler, LevelRequest request) {
        this.handler = handler;
        this.request = request;
    }

    @Override
    public void run() {
        Message message = handler.obtainMessage();
        try {
            message.obj = this.request.fetch();
        } catch (Exception e) {
            message.arg1 = 0;
        }
        handler.sendMessage(message);
    }
}
