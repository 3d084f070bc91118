/*
 * Downloads files, images and strings over HTTP. Each public download method builds a one-shot
 * AsyncTask that holds the caller's callback. The task fetches data off the main thread, and
 * onPostExecute hands any non-null result to the callback, then drops its reference to it. Image
 * and string requests reuse the static synchronous helpers, which return null on failure, so a
 * failed download never reaches the callback. instance() creates a single shared object lazily.
 */
package com.meltevo.iol.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AsyncDownloader {
	public static long ERROR = 1;
	private static AsyncDownloader _instance;

	/**
	 * Downloads into a given file and publishes percent progress while it copies.
	 */
	class FileRequest extends AsyncTask<String, Integer, File> {

		private FileResponseCallback callback;
		private File file;

		public FileRequest(File file, FileResponseCallback callback) {
			this.file = file;
			this.callback = callback;
		}

		@Override
		protected File doInBackground(String... sUrl) {

			// Without a callback nothing would receive the result, so no download happens and null
			// is returned.
			if (callback == null)
				return null;

			// An existing file counts as already downloaded, so it is returned without any network
			// request or progress update.
			if (file.exists())
				return file;

			try {
				URL url = new URL(sUrl[0]);
				URLConnection connection = url.openConnection();
				connection.connect();

				// The length comes from this connection, while the bytes are read through a second
				// stream that openStream opens.
				int fileLength = connection.getContentLength();

				InputStream input = new BufferedInputStream(url.openStream());
				OutputStream output = new FileOutputStream(file);

				byte data[] = new byte[1024];
				long total = 0;
				int count = 0;
				while ((count = input.read(data)) != -1) {
					total += count;
					// Percent done so far: with fileLength 4096 and 2048 bytes read, 2048*100/4096
					// gives 50; total is a long, so the multiplication stays within range.
					publishProgress((int) (total * 100 / fileLength));
					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();

				return file;

			} catch (Exception e) {
				// Any failure yields null, so onPostExecute makes no onFileResponse call.
				return null;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// Runs on the main thread; progress[0] is the single percentage published for each
			// chunk.
			callback.onProgressUpdate(progress[0]);
		}

		@Override
		protected void onPostExecute(File result) {
			super.onPostExecute(result);

			// Runs on the main thread after doInBackground; a null result is dropped without
			// notice.
			if (result != null)
				callback.onFileResponse(result);

			// Clearing the callback releases the caller once the single delivery is done.
			callback = null;
		}
	}

	/**
	 * Fetches a bitmap through syncDownloadBitmap off the main thread.
	 */
	class ImageRequest extends AsyncTask<String, Long, Bitmap> {

		private ImageResponseCallback callback;

		public ImageRequest(ImageResponseCallback callback) {
			this.callback = callback;
		}

		@Override
		protected Bitmap doInBackground(String... url) {

			if (callback == null)
				return null;

			// The varargs array is passed on, and only url[0] is read.
			return syncDownloadBitmap(url);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

			if (result != null)
				callback.onImageResponse(result);

			callback = null;
		}
	}

	/**
	 * Fetches a response body as text through syncDownloadString off the main thread.
	 */
	class StringRequest extends AsyncTask<String, Long, String> {

		private StringResponseCallback callback;

		public StringRequest(StringResponseCallback callback) {
			this.callback = callback;
		}

		@Override
		protected String doInBackground(String... url) {

			if (callback == null)
				return null;

			return syncDownloadString(url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result != null)
				callback.onStringResponse(result);

			callback = null;
		}
	}

	private AsyncDownloader() {
		// prevents instantiation
	}

	public interface DownloaderCallback {
		public void asyncResponse();
	}

	public interface FileResponseCallback {
		public void onProgressUpdate(Integer progress);

		public void onFileResponse(File file);
	}

	public interface ImageResponseCallback {
		public void onImageResponse(Bitmap image);
	}

	public interface StringResponseCallback {
		public void onStringResponse(String content);
	}

	/**
	 * The first call creates the shared object, and later calls return that same object.
	 */
	public static AsyncDownloader instance() {
		if (_instance == null) {
			_instance = new AsyncDownloader();
		}

		return _instance;
	}

	/*
	 * Download an image from a server asynchronously
	 *
	 * @param url Image url in the server
	 *
	 * @param callback Image callback
	 */
	public void downloadImage(String url, ImageResponseCallback callback) {
		ImageRequest request = new ImageRequest(callback);
		// An AsyncTask runs only once, so each call builds a new request.
		request.execute(url);
	}

	/**
	 * Download a string from a server asynchronously
	 *
	 * @param url
	 *            String url
	 * @param callback
	 *            String callback
	 */
	public void downloadString(String url, StringResponseCallback callback) {
		StringRequest request = new StringRequest(callback);
		request.execute(url);
	}

	public void downloadFile(String url, FileResponseCallback callback,
							 File file) {
		// If the target file already exists, it is handed back without downloading.
		FileRequest request = new FileRequest(file, callback);
		request.execute(url);
	}

	/*
	 * Download a string from a server synchronously
	 *
	 * @param url String url in the server
	 *
	 * @returns Response content, or null on failure
	 */
	public static String syncDownloadString(String... url) {

		// A new client is made for each call, and its connection manager is shut down before
		// returning, even after a failure, because the catch falls through.
		HttpClient httpclient = new DefaultHttpClient();
		String responseString = null;

		try {
			HttpResponse response = httpclient.execute(new HttpGet(url[0]));
			StatusLine statusLine = response.getStatusLine();
			// Only status 200 reads the body; any other status closes the content stream and
			// throws, and the catch below leaves the result null.
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				out.close();
				// toString decodes the bytes with the platform default charset.
				responseString = out.toString();
			} else {
				// Closes the connection.
				response.getEntity().getContent().close();
				throw new Exception(statusLine.getReasonPhrase());
			}
		} catch (Exception e) {
		}
		httpclient.getConnectionManager().shutdown();

		return responseString;
	}

	/*
	 * Download an image from a server synchronously
	 *
	 * @param url Image url in the server
	 *
	 * @returns Bitmap, or null on failure
	 */
	public static Bitmap syncDownloadBitmap(String... url) {
		Bitmap image = null;
		try {
			URL urlImage = new URL(url[0]);
			InputStream stream = urlImage.openStream();
			// The second argument only names the source of the drawable.
			Drawable drawable = Drawable.createFromStream(stream, "src");
			stream.close();
			// The cast expects a bitmap drawable; a null or other result throws, the stack trace
			// is printed, and null is returned.
			image = ((BitmapDrawable) drawable).getBitmap();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}
}
