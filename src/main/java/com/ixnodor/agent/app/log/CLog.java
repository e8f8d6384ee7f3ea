package com.ixnodor.agent.app.log;

import android.os.Environment;
import android.util.Log;

/**
 * a {@link android.util.Log} wrapper for product
 */
public class CLog {

	/**
	 * the default tag
	 */
	public static final String TAG = "[APMSDK]";

	/**
	 * Off until initLogger or setDebug turns it on. Console output and file output are switched
	 * separately.
	 */
	private static boolean debug;

	/**
	 * Only setLogSplit changes this. CLogConfig does not carry it.
	 */
	private static boolean logSplit = false;

	public static boolean logPrefix = false;

	public static boolean logFile = false;
	/**
	 * the default path to store log file
	 */
	private static String logFilePath =   Environment.getExternalStorageDirectory()+"/cwsdk/log/";

	/**
	 * initialize the {@link CLog} in need
	 */
	public static void initLogger(CLogConfig config) {
		// A null config leaves every setting as it was. A null path keeps the current one.
		if (config == null) {
			return;
		}
		debug = config.isDebug();
		logFile = config.isLogFile();
		if (config.getLogFilePath() != null) {
			logFilePath = config.getLogFilePath();
		}
	}

	/**
	 * set whether the log is on
	 */
	public static void setDebug(boolean debug) {
		CLog.debug = debug;
	}

	/**
	 * check if the log is on
	 */
	public static boolean isDebug() {
		return debug;
	}

	/**
	 * set whether the log will be split when it's too long
	 */
	public static void setLogSplit(boolean logSplit) {
		CLog.logSplit = logSplit;
	}

	/**
	 * check whether the log will be split when it's too long
	 */
	public static boolean isLogSplit() {
		return CLog.logSplit;
	}

	/**
	 * 
	 * @param msg
	 *            the msg you want to print
	 * @param tr
	 *            the throwable you want to get the stacktrace
	 * @param params
	 *            the params you want to replace the formatting anchor {@code %s}
	 */
	public static void v(String msg, Throwable tr, Object... params) {
		// Console and file each format the message separately, and both can run for one call.
		if (debug) {
			printParse(Log.VERBOSE, tr, format(msg, params));
		}
		if (logFile) {
			writeLog(TAG, format(msg, params), tr, "VERBOSE");
		}
	}

	/**
	 * 
	 * @param msg
	 *            the msg you want to print
	 * @param params
	 *            the params you want to replace the formatting anchor {@code %s}
	 */
	public static void v(String msg, Object... params) {
		v(msg, null, params);
	}

	/**
	 * 
	 * @param msg
	 *            the msg you want to print
	 * @param tr
	 *            the throwable you want to get the stacktrace
	 * @param params
	 *            the params you want to replace the formatting anchor {@code %s}
	 */
	public static void d(String msg, Throwable tr, Object... params) {
		if (debug) {
			printParse(Log.DEBUG, tr, format(msg, params));
		}
		if (logFile) {
			writeLog(TAG, format(msg, params), tr, "DEBUG");
		}
	}

	/**
	 * 
	 * @param msg
	 *            the msg you want to print
	 * @param params
	 *            the params you want to replace the formatting anchor {@code %s}
	 */
	public static void d(String msg, Object... params) {
		d(msg, null, params);
	}

	/**
	 * 
	 * @param msg
	 *            the msg you want to print
	 * @param tr
	 *            the throwable you want to get the stacktrace
	 * @param params
	 *            the params you want to replace the formatting anchor {@code %s}
	 */
	public static void i(String msg, Throwable tr, Object... params) {
		if (debug) {
			printParse(Log.INFO, tr, format(msg, params));
		}
		if (logFile) {
			writeLog(TAG, format(msg, params), tr, "INFO");
		}
	}

	/**
	 * 
	 * @param msg
	 *            the msg you want to print
	 * @param params
	 *            the params you want to replace the formatting anchor {@code %s}
	 */
	public static void i(String msg, Object... params) {
		i(msg, null, params);
	}

	/**
	 * 
	 * @param msg
	 *            the msg you want to print
	 * @param tr
	 *            the throwable you want to get the stacktrace
	 * @param params
	 *            the params you want to replace the formatting anchor {@code %s}
	 */
	public static void w(String msg, Throwable tr, Object... params) {
		if (debug) {
			printParse(Log.WARN, tr, format(msg, params));
		}
		if (logFile) {
			writeLog(TAG, format(msg, params), tr, "WARN");
		}
	}

	/**
	 * 
	 * @param msg
	 *            the msg you want to print
	 * @param params
	 *            the params you want to replace the formatting anchor {@code %s}
	 */
	public static void w(String msg, Object... params) {
		w(msg, null, params);
	}

	/**
	 * 
	 * @param msg
	 *            the msg you want to print
	 * @param tr
	 *            the throwable you want to get the stacktrace
	 * @param params
	 *            the params you want to replace the formatting anchor {@code %s}
	 */
	public static void e(String msg, Throwable tr, Object... params) {
		if (debug) {
			printParse(Log.ERROR, tr, format(msg, params));
		}
		if (logFile) {
			writeLog(TAG, format(msg, params), tr, "ERROR");
		}
	}

	/**
	 * 
	 * @param msg
	 *            the msg you want to print
	 * @param params
	 *            the params you want to replace the formatting anchor {@code %s}
	 */
	public static void e(String msg, Object... params) {
		e(msg, null, params);
	}

	// Tools

	private static void printParse(int priority, Throwable tr, String msg) {
		try {
			// Blank messages are skipped on the console only. The file still receives them.
			if (msg == null || msg.trim().equals("")) {
				return;
			}
			if (logSplit) {// print by split 4000 letters
				// Logcat cuts long entries at about 4 KB, so the message is sent in chunks of 4000
				// characters.
				if (msg.length() > 4000) {
					// 9000 characters give count 3, so the chunks are 0–4000, 4000–8000 and
					// 8000–9000. The throwable is attached to every chunk.
					int count = (msg.length() + 4000) / 4000;
					for (int i = 0; i < count; i++) {
						if (i == count - 1) {
							print(priority, tr, msg.substring(i * 4000));
						} else {
							print(priority, tr, msg.substring(i * 4000, (i + 1) * 4000));
						}
					}

				} else {
					print(priority, tr, msg);
				}
			} else {
				print(priority, tr, msg);
			}
		} catch (Exception e) {

		}
	}

	private static void print(int priority, Throwable tr, String msg) {
		// Any other priority prints nothing.
		switch (priority) {
		case Log.VERBOSE:
			if (tr == null) {
				Log.v(TAG, msg);
			} else {
				Log.v(TAG, msg, tr);
			}
			break;
		case Log.DEBUG:
			if (tr == null) {
				Log.d(TAG, msg);
			} else {
				Log.d(TAG, msg, tr);
			}
			break;
		case Log.INFO:
			if (tr == null) {
				Log.i(TAG, msg);
			} else {
				Log.i(TAG, msg, tr);
			}
			break;
		case Log.WARN:
			if (tr == null) {
				Log.w(TAG, msg);
			} else {
				Log.w(TAG, msg, tr);
			}
			break;
		case Log.ERROR:
			if (tr == null) {
				Log.e(TAG, msg);
			} else {
				Log.e(TAG, msg, tr);
			}
			break;
		}
	}

	private static String format(String msg, Object... params) {
		// With no params the message is used verbatim, so a lone '%' cannot break it.
		if (params == null) {
			// "" + turns a null msg into "null".
			return "" + msg;
		}
		if (params.length == 0) {
			return "" + msg;
		}
		try {
			return "" + String.format(msg, params);
		} catch (Exception ex) {
			return "" + msg;
		}
	}

	private static String parseMethod() {
		try {
			StackTraceElement stack[] = (new Throwable()).getStackTrace();
			StackTraceElement caller = stack[4];
			StringBuffer sb = new StringBuffer();
			String className = caller.getClassName();
			int first = className.lastIndexOf(".");
			if (first != -1) {
				className = className.substring(first + 1);
			}
			sb.append(className).append(".").append(caller.getMethodName()).append("(").append(caller.getLineNumber()).append(")").append(" - ");

			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Returns at once and the write runs on the pool. Pending entries may reach the file in any
	 * order.
	 */
	private static void writeLog(String tag, String msg, Throwable tr, String priority) {

		// write log to file
		CFileThread ft = new CFileThread(logFilePath, tag, msg, tr, priority);
	}
}
