/*
 * Maps each URL to one file in the app's cache directory and offers existence, completeness,
 * deletion and PNG bitmap reads and writes on that file.
 */
package com.meltevo.iol.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meltevo.iol.fragments.TaedaFragment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Files downloaded from a url, kept in the cache dir under TaedaFragment.md5(url), the name the
 * fragments download into.
 */
public class Cache {

	private static File file(Context context, String url) {
		return new File(context.getCacheDir(), TaedaFragment.md5(url));
	}

	public static boolean exist(Context context, String url) {
		return file(context, url).exists();
	}

	public static boolean existAndComplete(Context context, String url, long size) {
		File file = file(context, url);
		// A reported size of 0 with an empty file counts as complete.
		return file.exists() && file.length() == size;
	}

	public static void delete(Context context, String url) {
		// The boolean result of delete is ignored.
		file(context, url).delete();
	}

	public static Bitmap getBitmap(Context context, String url) {
		// decodeFile returns null when the file is missing or cannot be decoded as an image.
		return BitmapFactory.decodeFile(file(context, url).getPath());
	}

	public static void putBitmap(Context context, String url, Bitmap bitmap) {
		try {
			FileOutputStream out = new FileOutputStream(file(context, url));
			// PNG is lossless, so the quality value 100 has no effect. Errors are printed, not
			// passed to the caller.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
