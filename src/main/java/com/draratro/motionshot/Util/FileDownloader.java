/*
 * Downloads a URL into a local file with one HTTP GET, and runs on the background thread started
 * by AppUtils.downloadFile.
 */
package com.draratro.motionshot.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class FileDownloader implements Runnable {
	private final String url;

	private final File file;

	FileDownloader(final String url, final File dstFile) {
		this.url = url;
		file = dstFile;
	}

	@Override
	public final void run() {
		FileOutputStream out = null;
		HttpURLConnection con = null;
		InputStream in = null;
		try {
			final URL url = new URL(this.url);
			con = (HttpURLConnection) url
					.openConnection();
			con.setRequestMethod("GET");
			con.connect();
			final int responseCode = con.getResponseCode();
			// Any status other than 200 returns before the existing file is touched.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				return;
			}
			in = con.getInputStream();

			// An existing file is removed before writing, then the body is copied in 1 MiB chunks
			// until read returns -1.
			if (file.exists()) {
				file.delete();
			}
			out = new FileOutputStream(file);
			final byte[] buffer = new byte[1024 * 1024];
			for (;;) {
				final int read = in.read(buffer);
				if (read == -1) {
					break;
				}
				out.write(buffer, 0, read);
			}
		} catch (final Exception e) {
			/* ignore */
		} finally {
			// Exceptions end the copy silently; the stream, the connection and the file are still
			// closed here.
			FileUtils.closeQuietly(in);
			if (con != null) {
				con.disconnect();
			}
			if (out != null) {
				try {
					out.close();
				} catch (final IOException e) {
					/* ignore */
				}
			}
		}
	}
}
