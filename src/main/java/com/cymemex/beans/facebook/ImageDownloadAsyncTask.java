/*
 * Fetches a remote image off the main thread and hands back the decoded Bitmap through a callback
 * after execute(). doInBackground runs on a worker thread and onPostExecute on the UI thread, so
 * the listener may touch views. onPostExecute calls the listener without a check, so it must not
 * be null.
 */
package com.cymemex.beans.facebook;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads a picture in the background and hands it to the listener on the main thread, null on
 * any failure.
 */
public class ImageDownloadAsyncTask extends AsyncTask<Void, Void, Bitmap> {
	private String url;
	private DownloadCompleteListener listener;

	public interface DownloadCompleteListener {
		void onComplete(Bitmap b);
	}

	public ImageDownloadAsyncTask(String url, DownloadCompleteListener listener) {
		this.url = url;
		this.listener = listener;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		InputStream is = null;
		try {
			URLConnection conn = new URL(url).openConnection();
			// Ten-second limits on connect and on read, so a stalled server ends in null rather
			// than a task that never finishes.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			is = conn.getInputStream();
			return BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (is != null) is.close();
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap b) {
		listener.onComplete(b);
	}
}
