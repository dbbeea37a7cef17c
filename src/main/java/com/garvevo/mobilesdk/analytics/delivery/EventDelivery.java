package com.garvevo.mobilesdk.analytics.delivery;

import com.garvevo.mobilesdk.analytics.configuration.GarvevoMobileAnalyticsConfiguration;
import com.garvevo.mobilesdk.analytics.events.AnalyticsEvent;
import com.garvevo.mobilesdk.analytics.events.AnalyticsEventType;
import com.garvevo.mobilesdk.analytics.persistence.AnalyticsEventDAO;
import com.garvevo.mobilesdk.analytics.persistence.AnalyticsPersistenceClient;
import com.garvevo.mobilesdk.analytics.report.EventReport;
import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.monitors.NetworkMonitor;
import com.garvevo.mobilesdk.commons.persistence.DAOException;
import com.garvevo.mobilesdk.commons.threading.SafeRunnable;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Manages Analytics events delivery with events report and persistence. All
 * events should be delivered through this class.
 */
public class EventDelivery {

	private static final int DEFAULT_RESEND_TIME_MILLISECONDS = 15000;
	/**
	 * Up to five writes run at once, so events may be stored in a different order than they were
	 * submitted.
	 */
	private static final int PERSIST_EVENT_EXECUTORS_POOL_SIZE = 5;
	private static final String PERSISTED_EVENTS_DELIVERY_THREAD = "PersistedEventsDeliveryThread";

	/** Event Report class */
	private final EventReport eventReport;

	/** Network Monitor class */
	private final NetworkMonitor networkMonitor;

	/** Device connected state */
	private AtomicBoolean isDeviceConnected = new AtomicBoolean(false);

	/**
	 * Persisted events delivery block latch. Other events should wait for
	 * persisted events delivery to be finished in order to keep the order and
	 * consistence.
	 */
	private CountDownLatch persistedEventsDeliveryLatch;

	/** Throttler manage event persistence */
	private ExecutorService persistEventThrottler = Executors
			.newFixedThreadPool(PERSIST_EVENT_EXECUTORS_POOL_SIZE);

	/**
	 * These fields are static, so constructing another EventDelivery replaces the timer and flags
	 * for every instance.
	 */
	private static Timer timer;

	/** Logger */
	private static final SDKLogger LOGGER = SDKLogger
			.getInstance(EventDelivery.class);
	
	/** Delivery in progress flag */
	private AtomicBoolean isDeliveryInProgress; 

	/** Whether a resend task is currently scheduled */
	private static AtomicBoolean timerOn;
	/** Set once the timer has been stopped */
	private static AtomicBoolean timerDestroyed;

	/**
	 * Single NetworkMonitorListener callback
	 */
	private NetworkMonitor.NetworkMonitorListener networkMonitorListener = new NetworkMonitor.NetworkMonitorListener() {
		/**
		 * Callback from NetworkMonitor when network state changed.
		 * 
		 * @param isConnected
		 *            True when network is connected, and false otherwise.
		 */
		public void onNetworkStateChanged(boolean isConnected) {
			isDeviceConnected.set(isConnected);
			// Connecting triggers a replay of stored events. Disconnecting only updates the flag.
			if (isDeviceConnected.get()) {
				deliverPersistedEventsAndBlock();
			}
		}
	};

	/**
	 * {@link EventDelivery} basic constructor.
	 * 
	 * Registers a listener on the given {@link NetworkMonitor} so that
	 * persisted events are delivered whenever the device gets connected.
	 * 
	 */
	public EventDelivery(NetworkMonitor networkMonitor) {
		this.networkMonitor = networkMonitor;
		eventReport = new EventReport();

		/* Add single listener to network monitor callback */
		isDeviceConnected.set(networkMonitor.isDeviceConnected());
		this.networkMonitor.registerNetworkMonitorListener(networkMonitorListener);
		initTimer();
		isDeliveryInProgress = new AtomicBoolean(false);
	}

	/**
	 * Timer intialization 
	 */
	private void initTimer() {
		LOGGER.v("Timer mechanism initialized (not scheduled)");
		timer = new Timer();
		timerOn = new AtomicBoolean(false);
		timerDestroyed = new AtomicBoolean(false);
	}
	
	/**
	 * Persist an analytics event.
	 * 
	 * @param event
	 *            Analytics event.
	 */
	public void persistEvent(final AnalyticsEvent event) {
		LOGGER.v("Trying to save event " + String.valueOf(event) + " to persistence.");
		LOGGER.d("Trying to save event " + event.getType() + " to persistence.");
		// The write runs on the pool so the caller is not blocked. A DAO failure is logged and the
		// event is dropped.
		persistEventThrottler.execute(new SafeRunnable() {
			@Override
			public void safeRun() {
				try {
					AnalyticsPersistenceClient.getAnalyticsEventDAO()
							.createEvent(event);

					LOGGER.d("Event " + event.getType()
							+ " added to persistence.");
				} catch (DAOException e) {
					LOGGER.e("Could not persist the event.", e);
				}
			}
		});
	}

	/**
	 * 
	 * Delete expired events upon each startup to avoid outdated statistics
	 * pollution. Runs on its own thread.
	 * 
	 */
	private void deleteExpiredEvents() {
		LOGGER.d("deleteExpiredEvents() called.");
		Thread deleteExpiredEventsThread = new Thread(
				new SafeRunnable() {

					public void safeRun() {
						try {
							AnalyticsPersistenceClient.getAnalyticsEventDAO()
									.deleteExpiredEvents();
						} catch (DAOException e) {
							LOGGER.e(
									"Failed to clear up expired analytics events.",
									e);
						}
					}
				},
				"ExpiredAnalyticsEventsCleanerThread");
		deleteExpiredEventsThread.start();
	}

	/**
	 * 
	 * Deliver all persisted events on a separate thread. Other events are
	 * blocked until the persisted events have been read in order to keep
	 * consistency.
	 * 
	 * If device is not connected do not waste your connections attempts and
	 * confuse the client with an error.
	 */
	private void deliverPersistedEventsAndBlock() {
		// Only one replay runs at a time. A call made while one is in progress returns without
		// doing anything.
		if (isDeliveryInProgress.compareAndSet(false, true)) {
			LOGGER.d("deliverPersistedEvents() called.");

			// Event delivery blocking pending events
			persistedEventsDeliveryLatch = new CountDownLatch(1);
			LOGGER.d("persisted events delivery latch acquired.");

			Thread persistedEventsDeliveryThread = new Thread(
					new SafeRunnable() {

						public void safeRun() {
							try {
								if (isDeviceConnected.get()) {
									LOGGER.d("Check for stored events.");

									AnalyticsEventDAO analyticsEventDAO = AnalyticsPersistenceClient
											.getAnalyticsEventDAO();
									List<AnalyticsEvent> events = analyticsEventDAO
											.getEvents();

									/* Other events come in a queue. */
									persistedEventsDeliveryLatch.countDown();
									persistedEventsDeliveryLatch = null;

									if (events != null && events.size() > 0) {
										LOGGER.d("Found " + events.size()
												+ " events waiting to be delivered.");
										// Each stored event is deleted before it is resent. A
										// failed send persists it again through onFailed. Passing
										// false keeps a replayed APP_START from triggering another
										// cleanup and replay.
										for (AnalyticsEvent event : events) {
											analyticsEventDAO
													.deleteEvent(event);
											deliver(event,
													event.getConfiguration(),
													false);
										}
									} else {
										LOGGER.d("No events to deliver from the persistency.");
									}
								}
							} catch (DAOException e) {
								LOGGER.e(
										"Could not read persisted events.", e);
							} finally {
								// The latch is also released when the read failed or the device
								// was offline, so waiting senders are not held for the full
								// timeout.
								if (persistedEventsDeliveryLatch != null) {
									persistedEventsDeliveryLatch.countDown();
									persistedEventsDeliveryLatch = null;
								}
								isDeliveryInProgress.set(false);
							}
						}
					}, PERSISTED_EVENTS_DELIVERY_THREAD);
			persistedEventsDeliveryThread.start();
		}
	}

	/**
	 * Deliver analytics event.
	 * 
	 * @param event
	 *            Event to deliver.
	 * @param configuration
	 *            {@link GarvevoMobileAnalyticsConfiguration} object to connect with
	 *            proper parameters.
	 */
	private void deliver(final AnalyticsEvent event,
			final GarvevoMobileAnalyticsConfiguration configuration,
			boolean actOnAppStartEvent) {
		/* Clear expired events. */
		if (actOnAppStartEvent && event.getType().equals(AnalyticsEventType.APP_START)) {
			LOGGER.d("Acting on app first start: calling expired events cleanup and delivering persisted events.");
			deleteExpiredEvents();

			/* Deliver persisted events if the device is connected. */
			if (isDeviceConnected.get()) {
				deliverPersistedEventsAndBlock();
			}
		}
		waitAndDeliver(event, configuration);
	}

	/**
	 * Separate thread method which waits for persisted events to be finished
	 * before sending new event to the backend.
	 * 
	 * @param event
	 * @param configuration
	 */
	private void waitAndDeliver(final AnalyticsEvent event,
			final GarvevoMobileAnalyticsConfiguration configuration) {
		Thread deliverEventThread = new Thread(new SafeRunnable() {

			public void safeRun() {
				/*
				 * Wait for persisted events to deliver first to keep the order
				 * and sanity.
				 */
				final CountDownLatch latch = persistedEventsDeliveryLatch;
				if (latch != null) {
					LOGGER.d("Wait for persisted events delivery latch to release.");
					try {
						// The wait is capped at 3 seconds. After a timeout or an interrupt the
						// event is sent anyway.
						latch.await(3,
								TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						// ignore
					}
					LOGGER.d("Wait for persisted events delivery over.");
				}

				/* Try to send event when internet connectivity allows it. */
				if (EventDelivery.this.isDeviceConnected.get()) {
					LOGGER.v("Trying to send event " + String.valueOf(event));

					LOGGER.d("Trying to send event " + event.getType());
					eventReport.sendRequest(event, configuration,
							new EventReport.EventReportCallback() {

								public void onSuccess(AnalyticsEvent event,
										GarvevoMobileAnalyticsConfiguration configuration) {
									LOGGER.v("Event delivered: "
											+ String.valueOf(event));
									LOGGER.d("Event delivered: "
											+ event.getType());
								}

								public void onFailed(AnalyticsEvent event,
										GarvevoMobileAnalyticsConfiguration configuration,
										Throwable t, Date retryAfter) {
									// A server-supplied retry time replaces any pending resend
									// task. A cancelled Timer cannot schedule again, so a new one
									// is created.
									if(retryAfter!=null) {
										final Timer retryTimer = new Timer();
										synchronized (EventDelivery.class) {
											timer.cancel();
											timerOn.set(true);
											timer = retryTimer;
										}
										LOGGER.d("Old tasks have been canceled.");
										try {
											retryTimer.schedule(new TimerTask() {
												public void run() {
													// After stopTimer the task only clears timerOn and
													// delivers nothing.
													if (!timerDestroyed.get()) {
														deliverPersistedEventsAndBlock();
													}
													timerOn.set(false);
												}
											}, retryAfter);
											LOGGER.d("Timer set for date: " + retryAfter);
										} catch (java.lang.IllegalStateException e) {
											// throws probably when timer is cancelled
										}
									} else {
										// compareAndSet keeps at most one default-period resend
										// task pending at a time.
										if (timerOn.compareAndSet(false, true)) {
											try {
												timer.schedule(new TimerTask() {
													public void run() {
														if (!timerDestroyed.get()) {
															deliverPersistedEventsAndBlock();
														}
														timerOn.set(false);
													}
												}, DEFAULT_RESEND_TIME_MILLISECONDS);
												LOGGER.d("Timer set for default period (in milliseconds): "
														+ DEFAULT_RESEND_TIME_MILLISECONDS);
											} catch (java.lang.IllegalStateException e) {
												// throws probably when timer is cancelled
											}
										}
									}
									// A failed event is stored again so a later replay can resend
									// it.
									persistEvent(event);
									LOGGER.e("Failed to deliver event.", t);
								}
							});
				} else {
					persistEvent(event);
				}
			}
		}, "DeliverEventThread");
		deliverEventThread.start();
	}

	/**
	 * Deliver analytics event.
	 * 
	 * @param event
	 *            Event to deliver.
	 * @param configuration
	 *            {@link GarvevoMobileAnalyticsConfiguration} object to connect with
	 *            proper parameters.
	 */
	public void deliver(final AnalyticsEvent event,
			final GarvevoMobileAnalyticsConfiguration configuration) {
		deliver(event, configuration, true);
	}

	/**
	 *	Stops the timer and cancels its tasks. Scheduled resend tasks no
	 *  longer deliver persisted events after this call.
	 */
	public void stopTimer() {
		// The flag is set before cancelling, so a task that has not yet checked it skips delivery.
		timerDestroyed.set(true);
		timer.cancel();
		timerOn.set(false);
		LOGGER.v("Timer destroyed. All tasks are canceled.");
	}
}
