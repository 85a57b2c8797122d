/*
 * Callback that receives a bitmap each time an image's displayed content changes.
 */
package com.beltetro.control.images;

import android.graphics.Bitmap;

public interface IImageChangeHandler {
	void presentationChanged(final Bitmap presentationBitmap);
}
