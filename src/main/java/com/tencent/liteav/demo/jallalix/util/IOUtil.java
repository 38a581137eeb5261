/*
 * Static helpers for closing resources while swallowing exceptions, reading and writing streams as
 * bytes or text, copying streams, deleting file trees and formatting durations as mm:ss. None of
 * the stream methods close the caller's streams, so the caller keeps ownership of them.
 */
package com.tencent.liteav.demo.jallalix.util;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

public class IOUtil {

	/**
	 * The private constructor keeps the class from being instantiated.
	 */
	private IOUtil() {
	}

	public static void closeQuietly(Closeable closeable) {
		// null is ignored and any Throwable from close is swallowed.
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * 关闭Cursor，避免重复代码
	 */
	public static void closeQuietly(Cursor cursor) {
		if (cursor != null) {
			try {
				cursor.close();
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * @param is
	 *            输入流
	 * @return byte[]
	 * @throws IOException
	 */
	public static byte[] readBytes(InputStream is) throws IOException {
		// Buffering is added only when the stream is not already buffered; the caller's stream is
		// read through the wrapper and stays open.
		if (!(is instanceof BufferedInputStream)) {
			is = new BufferedInputStream(is);
		}
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = -1;
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			return baos.toByteArray();
		} finally {
			// Only the method's own byte buffer is closed here.
			closeQuietly(baos);
		}
	}

	/**
	 * 读取以skip为起始点，len为长度的byte数组
	 * @param is InputStream
	 * @param skip 偏移量
	 * @param len 读取长度
	 * @return read len bytes
	 * @throws IOException
	 */
	public static byte[] readBytes(InputStream is, long skip, int len) throws IOException {
		// skip may move fewer bytes than asked, so it loops; a zero or negative return stops
		// skipping early, and reading then starts short of the requested offset.
		if (skip > 0) {
			long res = skip;
			while (res > 0) {
				long amount = is.skip(res);
				if (amount > 0) {
					res -= amount;
				} else {
					break;
				}
			}
		}
		byte[] b = new byte[len];
		// Fills b with exactly len single-byte read() calls.
		for (int i = 0; i < len; i++) {
			b[i] = (byte) is.read();
		}
		return b;
	}

	/**
	 * 根据流所包含的字节按照UTF-8读取成字符串
	 * 
	 * @param is
	 *            输入流
	 * @return String
	 * @throws IOException
	 */
	public static String readStr(InputStream is) throws IOException {
		return readStr(is,"UTF-8");
	}

	public static String readStr(InputStream is,String charset) throws IOException {
		// An empty or null charset falls back to UTF-8.
		charset = TextUtils.isEmpty(charset)?"UTF-8":charset;
		if (!(is instanceof BufferedInputStream)) {
			is = new BufferedInputStream(is);
		}
		Reader reader = new InputStreamReader(is, charset);
		StringBuilder builder = new StringBuilder();
		char[] buffer = new char[1024];
		// Reads until Reader.read returns -1, appending only the chars actually read.
		for (int len; (len = reader.read(buffer)) >= 0;) {
			builder.append(buffer, 0, len);
		}
		return builder.toString();
	}

	public static void writeStr(OutputStream os,String str) throws IOException {
		writeStr(os, str,"UTF-8");
	}

	public static void writeStr(OutputStream os,String str,String charset) throws IOException {
		charset = TextUtils.isEmpty(charset)?"UTF-8":charset;
		// The writer is flushed but not closed, so os stays open for further writes.
		Writer writer = new OutputStreamWriter(os,charset);
		writer.write(str);
		writer.flush();
	}

	/**
	 * @param is
	 *            输入流
	 * @param os
	 *            输出流
	 * @throws IOException
	 */
	public static void copy(InputStream is, OutputStream os) throws IOException {
		if (!(is instanceof BufferedInputStream)) {
			is = new BufferedInputStream(is);
		}
		if (!(os instanceof BufferedOutputStream)) {
			os = new BufferedOutputStream(os);
		}
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = is.read(buffer)) != -1) {
			os.write(buffer, 0, len);
		}
		// Without this flush, bytes left in the BufferedOutputStream wrapper would never reach os.
		os.flush();
	}

	public static boolean deleteFileOrDir(File file) {
		// A null or missing path counts as already deleted and returns true.
		if (file == null || !file.exists()) {
			return true;
		}
		if (file.isFile()) {
			return file.delete();
		}
		// Directory contents are deleted recursively first, since File.delete fails on a non-empty
		// directory; child results are ignored and the final delete's result is returned.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteFileOrDir(f);
			}
		}
		return file.delete();
	}

	public static String timeParse(long duration) {
		String time = "";
		Log.i("double", "===============itmecurr.avatar======timeParse======="+duration);
		// duration 以秒为单位，先换算成毫秒
		long millis = duration * 1000;
		long minute = millis / (60 * 1000);
		long second = Math.round((float)(millis%(60 * 1000))/1000);

		if( minute < 10 ){
			time += "0";
		}
		time += minute+":";

		if( second < 10 ){
			time += "0";
		}
		time += second;
		return time;
	}
	public static String timeParseByMinlinL(long duration) {
		String time = "";
		Log.i("double", "===============itmecurr.avatar======timeParse======="+duration);
		// Same formatting for input already in milliseconds: 90500 gives minute 1 and a remainder
		// of 30500, which rounds 30.5 up to 31, so "01:31".
		long minute = duration / (60 * 1000);
		long second = Math.round((float)(duration%(60 * 1000))/1000);

		if( minute < 10 ){
			time += "0";
		}
		time += minute+":";

		if( second < 10 ){
			time += "0";
		}
		time += second;
		return time;
	}
	public static final int REQUEST_CODE_PICK_MUSIC = 2;


}
