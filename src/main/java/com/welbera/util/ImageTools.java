/*
 * Writes a bitmap to disk as a JPEG file.
 */
package com.welbera.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image helpers.
 */
public class ImageTools {

	/** Saves the photo as a JPEG file named name (no extension added) in dir. */
	public static void savePhotoToSDCard(Bitmap photo, String dir, String name) {
		File folder = new File(dir);
		// If the folder cannot be made, opening the file below throws and the error is only
		// printed.
		folder.mkdirs();
		try {
			// An existing file of that name is overwritten.
			FileOutputStream out = new FileOutputStream(new File(folder, name));
			// 100 is the top of the 0–100 quality range the compress call accepts.
			photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
