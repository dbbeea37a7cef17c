package com.branorix.pogoda;

/**
 * This class contains global constants used throughout the
 * project.
 * 
 */
public interface Globals {
	/**
	 * Compile-time constant, so code guarded by it is dropped when false.
	 */
	public final static boolean DEBUG = false;
	
	public final static String APP_ID = "YOUR_APP_ID";
    public final static String PROJECT_ID = "YOUR_PROJECT_ID";
    public final static String SENDER_ID = "YOUR_SENDER_ID";
}
