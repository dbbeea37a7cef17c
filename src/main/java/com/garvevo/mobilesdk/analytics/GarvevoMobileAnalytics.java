package com.garvevo.mobilesdk.analytics;

import android.app.Activity;
import android.content.Context;

import com.garvevo.mobilesdk.analytics.configuration.GarvevoMobileAnalyticsConfiguration;
import com.garvevo.mobilesdk.analytics.controller.AnalyticsController;
import com.garvevo.mobilesdk.analytics.events.AnalyticsEventType;
import com.garvevo.mobilesdk.analytics.persistence.SDKPreferences;
import com.garvevo.mobilesdk.analytics.persistence.SDKPreferencesCallback;
import com.garvevo.mobilesdk.analytics.session.AnalyticsSession;
import com.garvevo.mobilesdk.analytics.session.AnalyticsSessionCallback;
import com.garvevo.mobilesdk.commons.log.SDKLogLevel;
import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.utils.NumberConverter;
import com.garvevo.mobilesdk.commons.utils.UserAgentProvider;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Main class of the SDK.
 */
public final class GarvevoMobileAnalytics {

	private static final String CLICK_ID_KEY = "ctId";
	private static final String PURCHASE_CATEGORY_KEY = "category";
	private static final String PURCHASE_LABEL_KEY = "label";
	private static final String PURCHASE_AMOUNT_KEY = "amount";
	private static final String PURCHASE_CURRENCY_KEY = "currency";
	private static final String ERROR_MESSAGE_KEY = "errorMessage";

	/**
	 * Logger
	 */
	private static final SDKLogger LOGGER = SDKLogger.getInstance(GarvevoMobileAnalytics.class);

	/** Analytics main class instance */
	private static GarvevoMobileAnalytics INSTANCE;

	/** Analytics Configuration object */
	private GarvevoMobileAnalyticsConfiguration configuration;

	/** Analytics Controller */
	private AnalyticsController controller;

	/** Callback which delivers events to session tracker every activity cycle */
	private AnalyticsSessionCallback callback = new AnalyticsSessionCallback() {
		// The click id is added only when non-null, so the parameter map may be empty.
		public void onSessionStarted(String clickId) {
			Map<String, String> parameters = new LinkedHashMap<String, String>();
			if (clickId != null) {
				parameters.put(CLICK_ID_KEY, clickId);
			}
			controller.logEvent(AnalyticsEventType.APP_START, parameters);
		}

		public void onSessionEnded(String clickId) {
			Map<String, String> parameters = new LinkedHashMap<String, String>();
			if (clickId != null) {
				parameters.put(CLICK_ID_KEY, clickId);
			}
			controller.logEvent(AnalyticsEventType.APP_CLOSE, parameters);
		}
	};

	/** Local context */
	private Context context;

	/** Whether startActivity() has been called; used to warn about misuse */
	private static boolean startActivityCalled = false;

	/** Callback which report first start event */
	private SDKPreferencesCallback onCheckFirstStartCallback = new SDKPreferencesCallback() {
		// APP_DOWNLOADED is logged only if a controller exists. Otherwise the first-start result
		// is dropped silently.
		public void onFinish(String clickId) {
			if (controller != null) {
				Map<String, String> parameters = new LinkedHashMap<String, String>();
				if (clickId != null) {
					parameters.put(CLICK_ID_KEY, clickId);
				}
				controller.logEvent(AnalyticsEventType.APP_DOWNLOADED, parameters);
			}
		}
	};

	private GarvevoMobileAnalytics() {
		// nothing to do here
	}

	/**
	 * @return An instance of Analytics SDK.
	 */
	public static final synchronized GarvevoMobileAnalytics getInstance() {
		// The method is synchronized, so concurrent first calls still create a single instance.
		if (INSTANCE == null) {
			INSTANCE = new GarvevoMobileAnalytics();
			LOGGER.i(GarvevoMobileAnalytics.class.getSimpleName()
					+ " has been initialized.");
		}
		return INSTANCE;
	}

	/**
	 * Sets the log level.
	 * 
	 * @param logLevel
	 *            Log Level.
	 */
	public static void setLogLevel(SDKLogLevel logLevel) {
		SDKLogger.setLogLevel(logLevel);
	}

	/**
	 * Get Analytics Configuration object.
	 * 
	 * @return configuration object.
	 */
	public GarvevoMobileAnalyticsConfiguration getConfiguration() {
		return configuration;
	}

	/**
	 * Analytics initialization with configuration object.
	 * 
	 * @param configuration
	 *            Analytics SDK Configuration object.
	 */
	public void setConfiguration(
			GarvevoMobileAnalyticsConfiguration configuration) {
		this.configuration = configuration;
		initController();
		// The controller is still null here until setContext or startActivity has supplied a
		// context.
		if (controller != null) {
			controller.setConfiguration(this.configuration);
		}
		LOGGER.i("Configuration has been set.");
	}

	private static Thread.UncaughtExceptionHandler defaultHandler = null;
	/**
	 * Click id which appears from marketing campaigns on Google Play
	 * marketplace.
	 */
	private static String clickId = null;
	/**
	 * UncaughtExceptionHandler wrapper which reports error to analytics when
	 * exception appears.
	 */
	private static Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {
		// The exception's class name, not its message, is logged as the error. The throwable is
		// then passed to the handler that was installed before this one, so normal crash handling
		// still happens.
		public void uncaughtException(final Thread thread, Throwable ex) {
			GarvevoMobileAnalytics.getInstance().logError(
					ex.getClass().getName(), clickId);
			LOGGER.w("Exception caught on thread " + thread
					+ " with message: " + ex.getMessage());
			defaultHandler.uncaughtException(thread, ex);
		}
	};

	/**
	 * Sets the Uncaught Exception Handler to report unhandled exceptions to
	 * analytics.
	 */
	public static void setCaptureUncaughtExceptions() {
		setCaptureUncaughtExceptions(null);
	}

	/**
	 * Sets the Uncaught Exception Handler to report unhandled exceptions to
	 * analytics.
	 * 
	 * @param clickId
	 */
	public static void setCaptureUncaughtExceptions(String clickId) {
		// Only the first call records the previous handler. A later call would otherwise record
		// this class's own handler and delegate to itself.
		if (defaultHandler == null) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		// Static and overwritten on every call, so the most recent click id is reported with every
		// later crash.
		GarvevoMobileAnalytics.clickId = clickId;
		Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
		LOGGER.i("Uncaught Exception Handler was set.");
	}

	/**
	 * Register Event tracking.
	 */
	public void logRegisterEvent() {
		logRegisterEvent(null);
	}

	/**
	 * Register Event tracking.
	 * 
	 * @param clickId
	 *            Click ID.
	 */
	public void logRegisterEvent(String clickId) {
		checkStartActivity();
		if (controller != null) {
			Map<String, String> map = new LinkedHashMap<String, String>();
			if (clickId != null) {
				map.put(CLICK_ID_KEY, clickId);
			}
			controller.logEvent(AnalyticsEventType.REGISTER, map);
			LOGGER.i("Register event logged.");
		} else {
			LOGGER.w("Event can not be logged because configuration or context are null.");
		}
	}

	/**
	 * Purchase Event tracking.
	 * 
	 * @param category
	 *            Purchase Category.
	 * @param label
	 *            Purchase label.
	 * @param amount
	 *            Purchase amount.
	 * @param currency
	 *            Purchase currency.
	 */
	public void logPurchaseEvent(String category, String label, double amount,
			String currency) {
		logPurchaseEvent(category, label, amount, currency, null);
	}

	/**
	 * Purchase Event tracking.
	 * 
	 * @param category
	 *            Purchase Category.
	 * @param label
	 *            Purchase label.
	 * @param amount
	 *            Purchase amount.
	 * @param currency
	 *            Purchase currency.
	 * @param clickId
	 *            Click ID.
	 */
	public void logPurchaseEvent(String category, String label, double amount,
			String currency, String clickId) {
		checkStartActivity();
		if (controller != null) {
			Map<String, String> map = new LinkedHashMap<String, String>();
			if (clickId != null) {
				map.put(CLICK_ID_KEY, clickId);
			}
			map.put(PURCHASE_CATEGORY_KEY, category);
			map.put(PURCHASE_LABEL_KEY, label);
			// The amount is sent as the string produced by NumberConverter, not as a raw double.
			map.put(PURCHASE_AMOUNT_KEY, NumberConverter.convert(amount));
			map.put(PURCHASE_CURRENCY_KEY, currency);
			controller.logEvent(AnalyticsEventType.PURCHASE, map);
			LOGGER.i("Purchase event logged.");
		} else {
			LOGGER.w("Event can not be logged because configuration or context are null.");
		}
	}

	/**
	 * Error Event tracking.
	 * 
	 * @param error
	 *            Error message.
	 */
	public void logError(final String error) {
		logError(error, null);
	}

	/**
	 * Error Event tracking.
	 * 
	 * @param error
	 *            Error message.
	 * @param clickId
	 *            Click ID.
	 */
	public void logError(final String error, String clickId) {
		checkStartActivity();
		if (controller != null) {
			Map<String, String> map = new LinkedHashMap<String, String>();
			if (clickId != null) {
				map.put(CLICK_ID_KEY, clickId);
			}
			map.put(ERROR_MESSAGE_KEY, error);
			controller.logEvent(AnalyticsEventType.APP_CRASH, map);
			LOGGER.i("Error logged.");
		} else {
			LOGGER.w("Event can not be logged because configuration or context are null.");
		}
	}

	/**
	 * Set local Context.
	 * 
	 * @param context
	 *            Context of the application.
	 */
	public void setContext(Context context) {
		// Only the first context is kept and later calls are ignored. Storing the application
		// context means the instance never references the passed Activity. The argument must be
		// non-null on the first call.
		if (this.context == null) {
			this.context = context.getApplicationContext();
			initController();
		}
	}

	/**
	 * Starting Activity tracking.
	 * 
	 * @param context
	 *            Activity context which calls this method (pass "this").
	 */
	public void startActivity(Activity context) {
		startActivity(context, null);
	}

	/**
	 * Starting Activity tracking.
	 * 
	 * @param context
	 *            Activity context which calls this method (pass "this").
	 * @param clickId
	 *            Click Id.
	 */
	public void startActivity(Activity context, String clickId) {
		// The flag is set even when configuration is null and nothing else runs, so later warnings
		// are suppressed anyway.
		startActivityCalled = true;
		// The user agent is initialised before, and regardless of, the configuration check.
		UserAgentProvider.init(context);
		if (configuration != null) {
			// The context is set before the session is notified because the session callback logs
			// through the controller, and setContext is what creates it.
			setContext(context.getApplicationContext());
			AnalyticsSession.getInstance().onActivityStarted(callback, clickId);
			// The first-start check runs on every startActivity call and reports APP_DOWNLOADED
			// through the callback below.
			new SDKPreferences().checkFirstStart(this.context,
					onCheckFirstStartCallback, clickId);
		} else {
			LOGGER.w("Method not executed, because configuration is null.");
		}
	}

	/**
	 * Stopping Activity tracking.
	 * 
	 * @param context
	 *            Activity context which calls this method (pass "this").
	 */
	public void stopActivity(Context context) {
		stopActivity(context, null);
	}

	/**
	 * Stopping Activity tracking.
	 * 
	 * @param context
	 *            Activity context which calls this method (pass "this").
	 * @param clickId
	 *            Click Id.
	 */
	public void stopActivity(Context context, String clickId) {
		checkStartActivity();
		if (configuration != null) {
			// A context passed here is reduced to its application context by setContext.
			setContext(context);
			AnalyticsSession.getInstance().onActivityStopped(callback, clickId);
		} else {
			LOGGER.w("Method not executed, because configuration is null.");
		}
	}

	/**
	 * Inits the analytics controller.
	 */
	private void initController() {
		// The controller is created at most once, and only when both context and configuration are
		// present. A later configuration is pushed to the existing controller instead of
		// rebuilding it.
		if (controller == null && context != null && configuration != null) {
			controller = new AnalyticsController(configuration, context);
		}
	}

	/**
	 * This only warns. Callers go on to log the event whether or not startActivity was called.
	 */
	private void checkStartActivity() {
		if (!startActivityCalled) {
			LOGGER.w("startActivity() method should be called, before logging any other event!");
		}
	}

}
