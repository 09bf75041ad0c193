/*
 * Names the short sound effects that SoundPlayer loads through GameContext resource ids.
 */
package com.obbevel.common.sound;

public enum SoundId {
	SOUND_STARTUP,
	SOUND_BLOW_ELEM,
	SOUND_APPEAR_NEW,
	SOUND_WIN,
	SOUND_GAME_OVER,
	SOUND_BALOON_SWASH,
	SOUND_BALOON_POPUP,
	SOUND_EAT_DOT,
	SOUND_EAT_CHARACTER,
	SOUND_CLICK,
	SOUND_EAT_ALL,
	SOUND_GO,
	SOUND_GO3
	
}
