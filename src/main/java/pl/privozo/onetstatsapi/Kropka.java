/*
 * Builds analytics request URLs for an Android app and sends them as HTTP GET requests, each on
 * its own thread. A lazily created singleton caches device, OS, screen and app details when it is
 * constructed, reading the static context given to setContext, so that context must be set first
 * for the app version and default visitor id to be filled. GotFocus sends a got_focus event and
 * starts two timers: one records the latest in-focus moment every second, and the other reports
 * has_focus every minute until LostFocus cancels both. The start/stop pairs time launches,
 * resumes, named actions and video, and send the elapsed milliseconds. Every URL goes through
 * sendRequest, which either queues it for a background thread that drains one entry per pass or
 * sends it at once.
 */
package pl.privozo.onetstatsapi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Kropka {
	/**
	 * The pogoda.server system property replaces the default base, and the trailing '?' means
	 * every URL built here appends its parameters directly, starting with DV=.
	 */
	private final static String HOST = System.getProperty("pogoda.server", "http://stats.example") + "/_s/kropka/1?";
	private final static String VERSION = "1.0";
	/**
	 * Percent-encoded vertical bar, used to join several values inside one query parameter so they
	 * stay a single value.
	 */
	private final static String SEPARATOR = "%7C";
	private final static String TAG = Kropka.class.getSimpleName();

	/**
	 * Read by the constructor and again on each request for carrier, operator and Wi-Fi data;
	 * while it is null, those parts are left empty.
	 */
	private static Context context = null;

	public static void setContext(Context c) {
		context = c;
	}

	private static Kropka instance = null;
	private boolean enabled = true;
	private String deviceVersion = null;
	private String deviceModel = null;
	private String appVersion = null;
	private String osVersion = null;
	private String branding = null;
	private String visitorId = null;
	private double latitude = Double.NaN;
	private double longitude = Double.NaN;

	// cached parameters (used frequently)
	private String platformParam = null; // := [manufacturer] SEPARATOR [model]
	private String osParam = null; // := [OS] SEPARATOR [RELEASE] SEPARATOR [language name]
	private String screenParam = null; // := [width] SEPARATOR [height]

	/**
	 * Synchronized so that concurrent first calls create only one instance. Device fields are
	 * captured once here, so a context set after the first call only affects the per-request
	 * lookups, not appVersion or the default visitorId.
	 */
	public static synchronized Kropka getInstance() {
		if (instance == null) {
			instance = new Kropka();
		}
		return instance;
	}

	// Constructors

	private Kropka() {
		deviceModel = urlencode(android.os.Build.MODEL);
		osVersion = urlencode(android.os.Build.VERSION.RELEASE);
		try {
			if (Kropka.context != null) {
				appVersion = urlencode(Kropka.context.getPackageManager()
						.getPackageInfo(Kropka.context.getPackageName(), 0).versionName);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Built once per instance; for example, maker M and model X1 give M%7CX1.
		platformParam = urlencode(android.os.Build.MANUFACTURER) + SEPARATOR
				+ urlencode(android.os.Build.MODEL);
		// The language name comes from the default locale at construction, so a later locale
		// change is not reflected.
		osParam = "Android" + SEPARATOR + android.os.Build.VERSION.RELEASE
				+ SEPARATOR + urlencode(Locale.getDefault().getDisplayLanguage());
		screenParam = getScreenSize();

		if (Kropka.context != null) {
			// The platform Android ID serves as the default visitor id, and setVI can replace it.
			visitorId = Settings.Secure.getString(Kropka.context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		lostFocusTime = 0;
		gotFocusTime = 0;
	}

	// Fields
	public synchronized boolean isEnabled() {
		return enabled;
	}

	public synchronized void setEnabled(boolean e) {
		this.enabled = e;
	}

	public void setDV(String dv) {
		deviceVersion = dv;
	}

	public String getDV() {
		return deviceVersion;
	}

	/**
	 * Joins the set values with slashes, skipping an empty branding and a null model; for example,
	 * DV app, branding b and model X1 give app/b/X1.
	 */
	private String getFullDV() {
		String dv = deviceVersion;
		if (branding != null && branding.length() > 0) {
			dv += "/" + branding;
		}
		if (deviceModel != null) {
			dv += "/" + deviceModel;
		}
		return dv;
	}

	/**
	 * The same join for performance events, with app and OS version placed between branding and
	 * model, for example app/b/2.3/10/X1.
	 */
	private String getFullSpeedDV() {
		String dv = deviceVersion;
		if (branding != null && branding.length() > 0) {
			dv += "/" + branding;
		}
		if (appVersion != null) {
			dv += "/" + appVersion;
		}
		if (osVersion != null) {
			dv += "/" + osVersion;
		}
		if (deviceModel != null) {
			dv += "/" + deviceModel;
		}
		return dv;
	}

	public void setBranding(String b) {
		branding = b;
	}

	public String getBranding() {
		return branding;
	}

	public void setVI(String vi) {
		visitorId = vi;
	}

	public String getVI() {
		return visitorId;
	}

	public void setLocation(double lat, double lng) {
		latitude = lat;
		longitude = lng;
	}

	// last moment the app was known to still have focus (updated every second)
	private long lostFocusTime = 0;

	private long timestamp() {
		return System.currentTimeMillis();
	}

	/**
	 * Value for VT: two current timestamps, then the last in-focus moment from the per-second
	 * timer, or an empty third slot until that timer has fired once.
	 */
	private String getTimeParams() {
		return "" + timestamp() + SEPARATOR + System.currentTimeMillis()
				+ SEPARATOR
				+ ((lostFocusTime > 0) ? Long.toString(lostFocusTime) : "");
	}

	private long gotFocusTime = 0;

	/**
	 * Used only by the minute timer, which is started after GotFocus has set gotFocusTime.
	 */
	private String getFocusDuration() {
		return Long.toString(timestamp() - gotFocusTime);
	}

	/**
	 * Uses system resources, so it works without a context.
	 */
	private String getScreenSize() {
		final DisplayMetrics displayMetrics = Resources.getSystem()
				.getDisplayMetrics();
		return displayMetrics.widthPixels + SEPARATOR
				+ displayMetrics.heightPixels;
	}

	/**
	 * Both coordinates must have been set through setLocation, because NaN marks them unset; null
	 * tells commonParams to omit VG.
	 */
	private String getLocationParam() {
		if (Double.isNaN(latitude) == false && Double.isNaN(longitude) == false) {
			return latitude + SEPARATOR + longitude;
		}
		return null;
	}

	/**
	 * The operator code's first three digits are the country code and the rest are the network
	 * code, so 26001 becomes 260%7C01. A code of three or fewer characters is kept as it is, and a
	 * missing context, a missing telephony service or an empty code all give an empty string.
	 */
	private String getCarrierParam() {
		final String undefined = "";
		String carrier = undefined;
		if (Kropka.context != null) {
			TelephonyManager telephonyManager = (TelephonyManager) Kropka.context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				carrier = telephonyManager.getNetworkOperator();
				if (carrier == null || carrier.length() == 0) {
					carrier = undefined;
				} else if (carrier.length() > 3) {
					carrier = carrier.substring(0, 3) + SEPARATOR
							+ carrier.substring(3);
				}
			}
		}
		return carrier;
	}

	/**
	 * vg adds the location when it is known, and speed adds the fixed performance-event fields and
	 * a client time in seconds. TOP and TWIFI are always appended, left empty when the data is
	 * unavailable.
	 */
	private String commonParams(boolean vg, boolean speed) {
		String params = "";
		if (vg == true) {
			String VG = getLocationParam();
			if (VG != null) {
				params += "&VG=" + VG;
			}
		}
		if (speed == true) {
			params += "&CL=" + CLIENT_VERSION;
			params += "&C1=" + (System.currentTimeMillis() / 1000L);
			params += "&RI=" + cache_buster;
			params += "&RT=" + request_type;
			params += "&VL=" + client_type;
		}

		String TOP = "";
		if (Kropka.context != null) {
			TelephonyManager telephonyManager = (TelephonyManager) Kropka.context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				String n = telephonyManager.getNetworkOperatorName();
				if (n != null && n.length() > 0) {
					TOP = urlencode(n);
				}
			}
		}
		params += "&TOP=" + urlencode(TOP);

		String TWIFI = "";
		if (Kropka.context != null) {
			ConnectivityManager connManager = (ConnectivityManager) Kropka.context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connManager != null) {
				NetworkInfo wifiInfo = connManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (wifiInfo != null) {
					// TWIFI stays empty when no Wi-Fi network info exists; otherwise it is 1 or 0.
					if (wifiInfo.isConnected()) {
						TWIFI = "1";
					} else {
						TWIFI = "0";
					}
				}
			}
		}
		params += "&TWIFI=" + TWIFI;

		return params;
	}

	// ---------------------------------------------------------------------------------------------
	// GotFocus

	private Timer lostFocusTimer = null;
	/**
	 * Both timers exist only between GotFocus and LostFocus, and null means the timer is not
	 * running.
	 */
	private Timer hasFocusTimer = null;

	/**
	 * Calling GotFocus again while focused resets gotFocusTime and resends got_focus, but the null
	 * checks keep a single pair of timers.
	 */
	public synchronized void GotFocus() {
		gotFocusTime = timestamp();
		if (lostFocusTimer == null) {
			lostFocusTimer = new Timer();
			lostFocusTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					lostFocusTime = timestamp();
				}
			}, 1000, 1000);
		}

		if (hasFocusTimer == null) {
			hasFocusTimer = new Timer();
			hasFocusTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					// Sent every 60 s after a first 60 s delay; VR reports the time in focus so
					// far, for example about 120000 on the second report.
					final String url = HOST + "DV=" + getFullDV()
							+ "&RT=AppEvent&VE=has_focus&VI=" + visitorId
							+ "&VR=" + getFocusDuration() + "&VW="
							+ getScreenSize() + commonParams(true, false);
					sendRequest(url);
				}
			}, 60000, 60000);
		}
		final String url = HOST + "DV=" + getFullDV()
				+ "&RT=AppEvent&VE=got_focus&VI=" + visitorId + "&VP=" + platformParam
				+ "&VO=" + osParam + "&VM=" + getCarrierParam() + "&VS="
				+ screenParam + "&VT=" + getTimeParams()
				+ commonParams(true, false);
		sendRequest(url);
	}

	/**
	 * Cancelling drops any pending runs, while lostFocusTime keeps the last recorded moment for
	 * the next got_focus.
	 */
	public synchronized void LostFocus() {
		if (lostFocusTimer != null) {
			lostFocusTimer.cancel();
			lostFocusTimer = null;
		}
		if (hasFocusTimer != null) {
			hasFocusTimer.cancel();
			hasFocusTimer = null;
		}
	}

	/**
	 * Null URLs, which urlForTime returns when no start is set, are dropped. An enabled queue
	 * takes precedence: URLs are queued even while sending is disabled and go out once it is
	 * enabled again. Without the queue, a disabled instance discards them.
	 */
	private void sendRequest(String url) {
		if (url != null) {
			if (isQueueEnabled()) {
				queueRequest(url);
			} else if (isEnabled()) {
				sendRequestNow(url);
			}
		}
	}

	/**
	 * Each call starts its own thread with a fresh client that is shut down in finally. Failures
	 * are only printed and a non-200 status is only logged, so callers never learn the outcome.
	 */
	private void sendRequestNow(String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				debug(url);
				try {
					HttpClient httpclient = new DefaultHttpClient();

					HttpGet httpget = new HttpGet(url);

					try {
						// Execute HTTP Get Request
						HttpResponse response = httpclient.execute(httpget);
						if (response != null) {
							int status = response.getStatusLine()
									.getStatusCode();
							if (status != 200) {
								debug("response status code: " + status
										+ ", url: " + url);
							}
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						httpclient.getConnectionManager().shutdown();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private static void debug(String message) {
		Log.d("onetstatsapi", "[Kropka] " + message);
	}

	// ---------------------------------------------------------------------------------------------
	// Queue

	private boolean queueEnabled = false;
	private Thread queueThread = null;

	public synchronized boolean isQueueEnabled() {
		return queueEnabled;
	}

	/**
	 * Turning the queue on starts at most one drain thread. Turning it off does not stop that
	 * thread, because the loop only exits when queueThread no longer refers to it, so the thread
	 * keeps sending what was queued.
	 */
	public synchronized void setQueueEnabled(boolean e) {
		queueEnabled = e;
		if (e == true && queueThread == null) {
			queueThread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (Thread.currentThread() == queueThread) {
						if (isEnabled()) {
							String url = null;
							// Takes the oldest entry under the queue lock, keeping first-in
							// first-out order with queueRequest.
							synchronized (queue) {
								if (queue.size() > 0) {
									url = queue.get(0);
									queue.remove(0);
								}
							}
							if (url != null) {
								debug("queue (out): " + url);
								sendRequestNow(url);
							}
						}
						// Sends at most one URL per pass, so roughly ten queued URLs go out per
						// second.
						Thread.yield();
						try {
							Thread.sleep(100);
						} catch (InterruptedException x) {
						}
					}
				}
			});
			queueThread.start();
		}
	}

	/**
	 * Shared between callers of queueRequest and the drain thread; every access locks on the list
	 * itself.
	 */
	private ArrayList<String> queue = new ArrayList<String>();

	private void queueRequest(String url) {
		debug("queue (in): " + url);
		synchronized (queue) {
			queue.add(url);
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Speed

	private final static String CLIENT_VERSION = "1.0";
	private final static String cache_buster = "antycache";
	private final static String request_type = "PerfEvent";
	private final static String client_type = "mobile";

	/**
	 * Returns null unchanged, and returns the input as given if UTF-8 encoding is unavailable.
	 */
	private static String urlencode(String string) {
		if (string != null) {
			try {
				string = URLEncoder.encode(string, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return string;
	}

	/**
	 * A start of zero or less means no timer is running and yields null, which sendRequest
	 * ignores. For example, prefix TINIT with a start 850 ms ago ends the URL with &TINIT=850.
	 */
	private String urlForTime(final String prefix, final long start) {
		if (start <= 0) {
			return null;
		}
		return HOST + "DV=" + getFullSpeedDV() + commonParams(false, true)
				+ "&" + prefix + "="
				+ (System.currentTimeMillis() - start);
	}

	private long launchTime = 0;

	public void startLaunchTimeLog() {
		launchTime = System.currentTimeMillis();
	}

	/**
	 * Resetting to zero means a second stop without a new start sends nothing.
	 */
	public void stopLaunchTimeLog() {
		if (launchTime > 0) {
			sendRequest(urlForTime("TINIT", launchTime));
			launchTime = 0;
		}
	}

	private long launchFromBackground = 0;

	public void startLaunchFromBackgroundTimeLog() {
		launchFromBackground = System.currentTimeMillis();
	}

	/**
	 * The same start/stop pattern for a resume from background, reported as TRES.
	 */
	public void stopLaunchFromBackgroundTimeLog() {
		if (launchFromBackground > 0) {
			sendRequest(urlForTime("TRES", launchFromBackground));
			launchFromBackground = 0;
		}
	}

	private HashMap<String, Long> actionTimes = new HashMap<String, Long>();

	/**
	 * Starting the same name again overwrites its earlier start time.
	 */
	public void startActionTimeLog(String name) {
		actionTimes.put(name, System.currentTimeMillis());
	}

	/**
	 * Unknown names are ignored, and each start is reported at most once. Every action name is
	 * sent under the same TR parameter, so the name itself does not appear in the URL.
	 */
	public void stopActionTimeLog(String name) {
		if (actionTimes.containsKey(name)) {
			long start = actionTimes.get(name);
			sendRequest(urlForTime("TR", start));
			actionTimes.remove(name);
		}
	}

	private long videoTime = 0;

	public void startVideoTimeLog() {
		videoTime = System.currentTimeMillis();
	}

	/**
	 * The same start/stop pattern, reported as TV.
	 */
	public void stopVideoTimeLog() {
		if (videoTime > 0) {
			sendRequest(urlForTime("TV", videoTime));
			videoTime = 0;
		}
	}

}
