package com.ixnodor.agent.app.log;

/**
 * a configuration class for {@link CLog}
 */
public class CLogConfig {
	/**
	 * whether <strong>show</strong> the log
	 */
	private boolean debug;
	/**
	 * whether <strong>save</strong> the log into file
	 */
	private boolean logFile;
	/**
	 * the specified <strong>path</strong> that the log file saved
	 */
	private String logFilePath;

	/**
	 * default constructor for {@link CLogConfig}
	 * {@link #debug} to true
	 * {@link #logFile} to false
	 */
	public CLogConfig() {
		 // logFilePath stays null here, which initLogger reads as keeping CLog's current path.
		 debug = true;
		 logFile = false;
	}

	/**
	 * a constructor for {@link CLogConfig}
	 */
	public CLogConfig(boolean debug, boolean logFile, String logFilePath) {
		this.debug = debug;
		this.logFile = logFile;
		// A null path keeps CLog's current path.
		this.logFilePath = logFilePath;
	}

	public boolean isDebug() {
		return debug;
	}

	/**
	 * Setters return this so calls can be chained.
	 */
	public CLogConfig setDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	public boolean isLogFile() {
		return logFile;
	}

	public CLogConfig setLogFile(boolean logFile) {
		this.logFile = logFile;
		return this;
	}

	public String getLogFilePath() {
		return logFilePath;
	}

	public CLogConfig setLogFilePath(String logFilePath) {
		this.logFilePath = logFilePath;
		return this;
	}

}
