/*
 * Reads a whole input stream as text, line by line in the platform default charset. The lines are
 * joined without separators, and the reader is closed after the last line, which also closes the
 * stream.
 */
package com.welbera.repair.uitls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

public class StreamUtils {
	public static String parserInputStream(InputStream in) throws IOException{
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		StringWriter sw = new StringWriter();
		String line;
		// readLine strips the line terminator, so the input "a\nb" becomes "ab".
		while ((line= br.readLine())!= null) {
			sw.write(line);
		}
		br.close();
		return sw.toString();
	}
	/**
	 * 输入流转为字符串
	 * @param is
	 * @return
	 * @throws IOException 
	 */
	public static String readStream(InputStream is) throws IOException{
		String line = "";
		StringBuilder total = new StringBuilder();
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		while ((line = rd.readLine())!=null) {
			total.append(line);
		}
		rd.close();
		//Return full string
		return total.toString();
	}
}
