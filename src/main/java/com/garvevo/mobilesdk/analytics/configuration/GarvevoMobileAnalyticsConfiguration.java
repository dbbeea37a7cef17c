/*
 * Holds the SDK's connection settings (scheme, domain, port) and a location flag. Each Builder
 * creates one instance, and its setters write straight into that instance. build() hands back that
 * same object, so later setter calls on the builder still change it.
 */
package com.garvevo.mobilesdk.analytics.configuration;

/**
 * Configuration object for Analytics SDK.
 */
public class GarvevoMobileAnalyticsConfiguration {

	private String domain;
	/**
	 * Stays 0 unless setPort is called; domain likewise stays null without setDomain.
	 */
	private int port = 0;
	private boolean isLocationEnabled;
	/**
	 * Defaults to "http" when setScheme is never called.
	 */
	private String scheme = "http";

	/**
	 * Private, so instances come only from Builder.
	 */
	private GarvevoMobileAnalyticsConfiguration() {
		// nothing to do here
	}

	public String getScheme() {
		return scheme;
	}

	public String getDomain() {
		return domain;
	}

	public int getPort() {
		return port;
	}

	public boolean isLocationEnabled() {
		return isLocationEnabled;
	}

	/**
	 * Analytics Configuration Builder.
	 */
	public static class Builder {
		private GarvevoMobileAnalyticsConfiguration configuration;

		public Builder() {
			this.configuration = new GarvevoMobileAnalyticsConfiguration();
		}

		public Builder setDomain(String domain) {
			this.configuration.domain = domain;
			return this;
		}

		public Builder setPort(int port) {
			this.configuration.port = port;
			return this;
		}

		public Builder setLocationEnabled(boolean isLocationEnabled) {
			this.configuration.isLocationEnabled = isLocationEnabled;
			return this;
		}

		public Builder setScheme(String scheme) {
			this.configuration.scheme = scheme;
			return this;
		}

		public GarvevoMobileAnalyticsConfiguration build() {
			return configuration;
		}
	}
}
