/*
 * Reads a whole text file into one string, line by line.
 */
package com.welbera.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reading files the app has downloaded.
 */
public class FileUtil {

	/** The UTF-8 text of the file at path, or "" when it cannot be read. */
	public static String bufferReader(String path) {
		StringBuilder text = new StringBuilder();
		try {
			// If the file cannot be opened, nothing is read and the result is "".
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			try {
				for (String line; (line = reader.readLine()) != null; ) {
					// readLine drops each line ending, so "\r\n" files come back with "\n", and a
					// final "\n" is added even when the file lacked one.
					text.append(line).append('\n');
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If reading fails partway, the lines read before the failure are returned.
		return text.toString();
	}
}
