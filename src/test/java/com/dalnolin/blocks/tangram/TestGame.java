package com.dalnolin.blocks.tangram;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Starts Blocks3D as Android would, lets the splash pass and runs the renderer's surface
 * callbacks as the GL thread would.
 */
public class TestGame {

    public static final int WIDTH = 1080;
    public static final int HEIGHT = 1920;

    public static ActivityController<Blocks3D> start() {
        ActivityController<Blocks3D> controller = Robolectric.buildActivity(Blocks3D.class).setup();
        idle(1500);
        startRenderer(controller.get());
        return controller;
    }

    /** Runs the GL callbacks of the current level's renderer. */
    public static void startRenderer(Blocks3D game) {
        game.renderer.onSurfaceCreated(null, null);
        game.renderer.onSurfaceChanged(null, WIDTH, HEIGHT);
        game.renderer.onDrawFrame(null);
    }

    /** Lets the main looper run everything due within the next millis. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
