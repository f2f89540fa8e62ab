/*
 * Static helpers that copy a video from a content Uri, save a bitmap as PNG, pick an element type
 * from a file extension and test for digits. The two file helpers return false instead of
 * throwing.
 */
package com.welbera.repair.engine;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the publish screen: attachments are kept in the cache directory until uploaded.
 */
public class CommMethods {

	/** Copies the recorded video at uri to dir/name. */
	public static boolean copyMP4(Uri uri, String name, File dir, ContentResolver resolver) {
		try {
			InputStream in = resolver.openInputStream(uri);
			OutputStream out = new FileOutputStream(new File(dir, name));
			try {
				// Copies in 8 KB chunks, so a large video is never held in memory whole.
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Writes bitmap to dir/name as a PNG. */
	public static boolean saveBitmap2file(File dir, Bitmap bitmap, String name) {
		if (bitmap == null) {
			return false;
		}
		try {
			OutputStream out = new FileOutputStream(new File(dir, name));
			try {
				// PNG is lossless, so the quality of 100 has no effect. The result is compress()'s
				// own success flag.
				return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** The editor element that shows the file: "video", "audio" or "img". */
	public static String getType(String fileUrl) {
		// Lower-casing makes the test case-insensitive: "clip.MP4" is video, while "note.wav"
		// falls through to img. fileUrl must not be null.
		String name = fileUrl.toLowerCase();
		if (name.endsWith(".mp4")) {
			return "video";
		}
		if (name.endsWith(".mp3")) {
			return "audio";
		}
		return "img";
	}

	/** True when the text is one or more digits. */
	public static boolean isNumbers(String text) {
		// The pattern must match the whole text, so "", "-5" and "12a" are all false.
		return text.matches("\\d+");
	}
}
