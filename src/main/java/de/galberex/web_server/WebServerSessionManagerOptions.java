/*
 * Immutable settings for the session manager: two positive integers, each either set explicitly or
 * left at a default of 60 for the cleanup interval and 30 minutes for the global session timeout.
 * Instances come from Builder, either fresh, copied from an existing instance, or restored from a
 * PbStore, and are written back with store. Equality and hash codes compare the two field values.
 * Builder's equals, hashCode and toString delegate to a freshly built instance, so they agree with
 * the options they would produce.
 */
package de.galberex.web_server;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class WebServerSessionManagerOptions {

	private static final PbIntPositive SESSION_CLEANUP_INTERVAL_DEFAULT = PbIntPositive.valueOf(60);
	private static final PbIntPositive GLOBAL_SESSION_TIMEOUT_DEFAULT = PbIntPositive.valueOf(30); // default timeout 30 min
	/**
	 * Both fields are default here, so store(false) on this instance writes no values.
	 */
	private static final WebServerSessionManagerOptions DEFAULT_INSTANCE = new WebServerSessionManagerOptions(Builder.newInstance());

	public static WebServerSessionManagerOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static WebServerSessionManagerOptions restore(PbStore store) {
		return Builder.restore(store).build();
	}

	public static PbIntPositive getSessionCleanupIntervalDefault() {
		return SESSION_CLEANUP_INTERVAL_DEFAULT;
	}

	public static PbIntPositive getGlobalSessionTimeoutDefault() {
		return GLOBAL_SESSION_TIMEOUT_DEFAULT;
	}

	private final PbDefaultable<PbIntPositive> sessionCleanupInterval; 
	private final PbDefaultable<PbIntPositive> globalSessionTimeoutMinutes;
	/**
	 * Cached lazily; 0 means not yet computed, so a result that happens to be 0 is recomputed on
	 * every call.
	 */
	private int hash;

	private WebServerSessionManagerOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.sessionCleanupInterval = builder.sessionCleanupInterval;
		this.globalSessionTimeoutMinutes = builder.globalSessionTimeoutMinutes;
	}

	public PbDefaultable<PbIntPositive> getSessionCleanupInterval() {
		return sessionCleanupInterval;
	}

	public PbDefaultable<PbIntPositive> getGlobalSessionTimeoutMinutes() {
		return globalSessionTimeoutMinutes;
	}

	public PbStore store(boolean includeDefaults) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Example: with the timeout set to 45 and the cleanup interval left default, store(false)
		// writes only globalSessionTimeoutMinutes=45, while store(true) also writes
		// sessionCleanupInterval=60.
		if (!sessionCleanupInterval.isDefault() || includeDefaults) {
			storeBuilder.setValueInt(Values.SESSION_CLEANUP_INTERVAL.getAddress(), sessionCleanupInterval.orDefault(getSessionCleanupIntervalDefault()).intValue());
		}
		if (!globalSessionTimeoutMinutes.isDefault() || includeDefaults) {
			storeBuilder.setValueInt(Values.GLOBAL_SESSION_TIMEOUT_MINUTES.getAddress(), globalSessionTimeoutMinutes.orDefault(getGlobalSessionTimeoutDefault()).intValue());
		}
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + sessionCleanupInterval.hashCode();
			result = prime * result + globalSessionTimeoutMinutes.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof WebServerSessionManagerOptions)) {
			return false;
		}
		WebServerSessionManagerOptions other = (WebServerSessionManagerOptions) obj;
		// Cached hashes serve only as a shortcut: when both are computed and differ, the objects
		// cannot be equal; otherwise the fields decide.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (!sessionCleanupInterval.equals(other.sessionCleanupInterval)) {
			return false;
		}
		if (!globalSessionTimeoutMinutes.equals(other.globalSessionTimeoutMinutes)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Shows only the explicitly set fields.
		return store(false).toString();
	}

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(WebServerSessionManagerOptions source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			// Each field is set only when fromInt yields a value; otherwise it keeps the default
			// from newInstance.
			PbOptional<PbIntPositive> sessionCleanupInterval = PbIntPositive.fromInt(store.getValueInt(Values.SESSION_CLEANUP_INTERVAL.getAddress()));
			if (sessionCleanupInterval.isPresent()) {
				builder.setSessionCleanupInterval(sessionCleanupInterval.get());
			}
			PbOptional<PbIntPositive> sessionTimeout = PbIntPositive.fromInt(store.getValueInt(Values.GLOBAL_SESSION_TIMEOUT_MINUTES.getAddress()));
			if (sessionTimeout.isPresent()) {
				builder.setGlobalSessionTimeoutMinutes(sessionTimeout.get());
			}
			return builder;
		}

		private PbDefaultable<PbIntPositive> sessionCleanupInterval = PbDefaultable.getDefault();
		private PbDefaultable<PbIntPositive> globalSessionTimeoutMinutes = PbDefaultable.getDefault();

		private Builder() {
		}

		private Builder(WebServerSessionManagerOptions source) {
			PbArguments.checkNotNull(source, "source");
			// The builder copies the source's field values, so later setter calls change only the
			// builder, never the immutable source.
			sessionCleanupInterval = source.sessionCleanupInterval;
			globalSessionTimeoutMinutes = source.globalSessionTimeoutMinutes;
		}

		public PbDefaultable<PbIntPositive> getSessionCleanupInterval() {
			return sessionCleanupInterval;
		}

		public Builder setSessionCleanupInterval(PbDefaultable<PbIntPositive> sessionCleanupInterval) {
			PbArguments.checkNotNull(sessionCleanupInterval, "sessionCleanupInterval");
			this.sessionCleanupInterval = sessionCleanupInterval;
			return this;
		}

		public Builder setSessionCleanupInterval(PbIntPositive sessionCleanupInterval) {
			return setSessionCleanupInterval(PbDefaultable.of(sessionCleanupInterval));
		}

		/**
		 * The int overload converts through PbIntPositive.valueOf and then wraps the value with
		 * PbDefaultable.of, like the PbIntPositive overload.
		 */
		public Builder setSessionCleanupInterval(int sessionCleanupInterval) {
			return setSessionCleanupInterval(PbIntPositive.valueOf(sessionCleanupInterval));
		}

		public PbDefaultable<PbIntPositive> getGlobalSessionTimeoutMinutes() {
			return globalSessionTimeoutMinutes;
		}

		public Builder setGlobalSessionTimeoutMinutes(PbDefaultable<PbIntPositive> globalSessionTimeoutMinutes) {
			PbArguments.checkNotNull(globalSessionTimeoutMinutes, "globalSessionTimeoutMinutes");
			this.globalSessionTimeoutMinutes = globalSessionTimeoutMinutes;
			return this;
		}

		public Builder setGlobalSessionTimeoutMinutes(PbIntPositive globalSessionTimeoutMinutes) {
			return setGlobalSessionTimeoutMinutes(PbDefaultable.of(globalSessionTimeoutMinutes));
		}

		public Builder setGlobalSessionTimeoutMinutes(int globalSessionTimeoutMinutes) {
			return setGlobalSessionTimeoutMinutes(PbIntPositive.valueOf(globalSessionTimeoutMinutes));
		}

		public WebServerSessionManagerOptions build() {
			return new WebServerSessionManagerOptions(this);
		}

		public PbStore store(boolean includeDefaults) {
			return build().store(includeDefaults);
		}

		@Override
		public int hashCode() {
			// Builds a new options object on each call, so two builders with the same settings are
			// equal and hash alike.
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * These strings are the PbStore keys used by both store and restore; renaming one means
	 * restore no longer finds values stored under the old key.
	 */
	private static enum Values
	implements PbStoreField {
		SESSION_CLEANUP_INTERVAL("sessionCleanupInterval"),
		GLOBAL_SESSION_TIMEOUT_MINUTES("globalSessionTimeoutMinutes");

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
