/*
 * Maps each sound identifier to a raw audio resource id and keeps the Context the cache was built
 * with; the tile drawable fields start null and the two maps start empty.
 */
package com.dalnolin.blocks.tangram;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.obbevel.common.sound.SoundId;

import java.util.HashMap;
import java.util.Map;

public class ResourceCache {
	
	Context context;
	
	public ResourceCache(Context context) {
		this.context = context;
	}
	
	Drawable tileDrawable1 = null; 
	Drawable tileDrawable2 = null; 
	Drawable tileDrawable3 = null; 
	Drawable tileDrawable4 = null; 
	Drawable tileDrawable5 = null; 
	Drawable tileDrawable6 = null; 
	Drawable tileDrawable7 = null; 
	Drawable tileDrawable8 = null; 
	Drawable tileDrawable9 = null; 
	Drawable tileDrawable10 = null; 
	
	Drawable tileDrawable11 = null; 
	Drawable tileDrawable12 = null; 
	Drawable tileDrawable13 = null; 
	Drawable tileDrawable14 = null; 
	Drawable tileDrawable15 = null; 
	Drawable tileDrawable16 = null; 
	Drawable tileDrawable17 = null; 
	Drawable tileDrawable18 = null; 
	Drawable tileDrawable19 = null; 
	Drawable tileDrawable20 = null; 
	
	Drawable tileDrawable21 = null; 
	Drawable tileDrawable22 = null; 
	Drawable tileDrawable23 = null; 
	Drawable tileDrawable24 = null; 
	Drawable tileDrawable25 = null; 
	Drawable tileDrawable26 = null; 
	Drawable tileDrawable27 = null; 
	Drawable tileDrawable28 = null; 
	Drawable tileDrawable29 = null; 
	Drawable tileDrawable30 = null; 
	
	Drawable tileDrawable31 = null; 
	Drawable tileDrawable32 = null; 
	Drawable tileDrawable33 = null; 
	Drawable tileDrawable34 = null; 
	
	Map<Integer, BitmapDrawable> drawableCache = new HashMap<Integer, BitmapDrawable>(); 
	Map<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>(); 

	/**
	 * Switching on a null soundId throws a NullPointerException, as Java does for any enum switch,
	 * and an identifier without a case returns 0. Both the appear and blow identifiers map to the
	 * same placement sound; e.g. SOUND_CLICK returns R.raw.button_click.
	 */
	public int soundResId(SoundId soundId) {
		int resId = 0;
		
		switch(soundId) {
		case SOUND_APPEAR_NEW:
			resId = R.raw.place_figure;
			break;
		case SOUND_BLOW_ELEM:
			resId = R.raw.place_figure;
			break;
		case SOUND_CLICK:
			resId = R.raw.button_click;
			break;
		case SOUND_GAME_OVER:
			resId = R.raw.wrong_move;
			break;
		case SOUND_WIN:
			resId = R.raw.win;
			break;
		// The startup identifier maps to the music track rather than a short effect.
		case SOUND_STARTUP:
			resId = R.raw.music;
			break;
		}
		return resId;
	}
		
}
