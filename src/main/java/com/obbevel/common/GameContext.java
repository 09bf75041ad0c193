package com.obbevel.common;

import android.content.Context;

import com.obbevel.common.sound.SoundId;

/**
 * What the sound and music players need from the game.
 */
public interface GameContext {

    Context getContext();

    int getSoundResId(SoundId id);
}
