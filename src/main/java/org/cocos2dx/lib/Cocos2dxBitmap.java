package org.cocos2dx.lib;

import android.content.Context;

/**
 * Holds the context the game's text and image rendering works with.
 */
public class Cocos2dxBitmap {
	private static Context context;

	public static void setContext(Context context) {
		Cocos2dxBitmap.context = context;
	}
}
