/*
 * Callbacks passing a guest object with frame-rate updates, typed byte-range messages, and frames
 * as bytes plus Bitmap.
 */
package com.welnomex.home;

import android.graphics.Bitmap;

public interface IAVListener {
	void updateFrameInfo (Object guest, int guestId, int frameRate);
	
	 void updateMsg(Object guest, int type, byte[] buf, int offset, int length);
	
    void updateBmpFrame(Object guest, byte[] buffer, Bitmap bmp);
}
