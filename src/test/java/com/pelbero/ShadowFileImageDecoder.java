package com.pelbero;

import android.graphics.ImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

/**
 * Fills a gap of the host: Robolectric's default graphics decode no image from a file descriptor
 * on SDK 35, so an ImageView shown a file:// Uri fails. Such images are read as a stream instead.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false, minSdk = 28)
public class ShadowFileImageDecoder extends ShadowImageDecoder {

	@Implementation
	protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src)
			throws IOException {
		return ImageDecoder_nCreateInputStream(new FileInputStream(fd), null, src);
	}
}
