package com.pelbero;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Wraps the download stream that ImageDownloaderTask reads the image from.
 */
class FlushedInputStream extends FilterInputStream {

	public FlushedInputStream(InputStream in) {
		super(in);
	}
}
