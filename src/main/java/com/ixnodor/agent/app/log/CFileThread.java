/*
 * Appends one log record to a per-day text file on a background thread. The constructor stores the
 * record fields and at once submits an AsyncTask to a shared three-thread pool. The task holds a
 * class-wide lock, ensures the directory and file exist, and appends a timestamped record in
 * UTF-8. The static helpers format the file-name date and the record header.
 */
package com.ixnodor.agent.app.log;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The asyncTask to write data into log file
 */
public class CFileThread {
	private String logPath;
	private String tag;
	private String msg;
	private Throwable tr;
	private String priority;

	public CFileThread(String logPath, String tag, String msg, Throwable tr, String priority) {
		this.logPath = logPath;
		this.tag = tag;
		this.msg = msg;
		this.tr = tr;
		this.priority = priority;
		// The fields above must be assigned before this line because the task reads them. Several
		// tasks may run on the pool, but the class lock in doInBackground lets only one write at a
		// time.
		new FileAsyncTask().executeOnExecutor(fixedThreadPool);
	}

	/**
	 * Static and initialized at class load, so every instance shares these three threads.
	 */
	private static ExecutorService fixedThreadPool = Executors.newFixedThreadPool(3);

	/**
	 * transform the {@code StackTraceElement[]} object into {@code StringBuilder} object
	 */
	private static StringBuilder transformStackTrace(StackTraceElement[] stackTrace) {
		StringBuilder sb = new StringBuilder();
		for (StackTraceElement element : stackTrace) {
			sb.append(element.toString() + "\r\n");
		}
		return sb;
	}

	/**
	 * transform {@code millis} to String by {@code format}, replacing '-', ' ' and ':' with '_'
	 */
	public static String millisToStringFilename(long millis, String format) {
		// With format "yyyy-MM-dd HH:mm" the result has the shape yyyy_MM_dd_HH_mm, leaving no
		// space or colon in a file name.
		return new SimpleDateFormat(format).format(new Date(millis)).replaceAll("[- :]","_");
	}

	/**
	 * transform {@code millis} to String by the format : "yyyy-MM-dd HH:mm:ss"
	 */
	public static String millisToStringDate(long millis) {
		return millisToStringDate(millis, "yyyy-MM-dd HH:mm:ss");
	}
	/**
	 * transform {@code millis} to String by given {@code format}
	 */
	public static String millisToStringDate(long millis, String format) {
		return new SimpleDateFormat(format).format(new Date(millis));
	}
	private class FileAsyncTask extends AsyncTask<String, Integer, String> {

		public FileAsyncTask() {
			super();
		}

		@Override
		protected String doInBackground(String... params) {
			synchronized (FileAsyncTask.class) {
				try {
					// Ensures the file name below can be appended by plain concatenation.
					if (!logPath.endsWith(File.separator)) {
						logPath += File.separator;
					}
					File dir = new File(logPath);
					if (!dir.exists()) {
						dir.mkdirs();
					}

					// One file per calendar day in the default time zone, so records from the same
					// day land together.
					String file = logPath + millisToStringFilename(System.currentTimeMillis(), "yyyy-MM-dd") + ".txt";
					File f = new File(file);
					OutputStream os = null;

					try {

						if (!f.exists()) {
							f.createNewFile();
						}
						// Append mode keeps the day's earlier records.
						os = new FileOutputStream(f, true);
						// Layout: timestamp line, a [priority][tag]: line and the user message
						// line. When tr is non-null, its message and one stack frame per line
						// follow. A blank line ends each record.
						String mStr = millisToStringDate(System.currentTimeMillis()) + "\r\n[" + priority + "][" + tag + "]: \r\n" + "User Message: " + msg + "\r\n" + (tr == null ? "" : ("Throwable Message: " + tr.getMessage()
								+ "\r\n" + "Throwable StackTrace: " + transformStackTrace(tr.getStackTrace()))) + "\r\n";
						os.write(mStr.getBytes("utf-8"));

						os.flush();
					} catch (Exception e) {
					} finally {
						if (os != null) {
							try {
								os.close();
							} catch (IOException e) {
							}
						}
					}
				} catch (Exception e) {
				}
			}
			return null;
		}
	}
}
