/*
 * Keeps the session manager's timeout in minutes as either default or a set positive number, and
 * turns it into a store and back under a single field. A builder starts from the default, copies
 * an existing instance or reads a store; build gives an immutable instance, and newBuilder goes
 * back the other way. store writes the number only when it is set or when defaults are asked for,
 * and restore leaves the field default when it finds no usable number. The builder's hashCode,
 * equals and toString each build an instance first and use its methods.
 */
package de.galberex.anfe.web_application_server;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.web_server.WebServerSessionManagerOptions;

/**
 * Session manager settings. The timeout in minutes stays "default" unless it is set, and the
 * default value itself comes from WebServerSessionManagerOptions.
 */
public final class WebApplicationServerSessionManagerOptions {

	/**
	 * Store field names; the single address "sessionTimeout" is the key that both store and
	 * restore use, so a store written under any other key restores to the default.
	 */
	private enum Values implements PbStoreField {
		GLOBAL_SESSION_TIMEOUT("sessionTimeout");

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	/**
	 * Built from a fresh builder, so its timeout is default and it stores as an empty store unless
	 * defaults are asked for.
	 */
	private static final WebApplicationServerSessionManagerOptions DEFAULT_INSTANCE = new WebApplicationServerSessionManagerOptions(Builder.newInstance());

	public static WebApplicationServerSessionManagerOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static WebApplicationServerSessionManagerOptions restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Delegating here means a default timeout stands for the same number as in the web server's
	 * own session manager options.
	 */
	public static PbIntPositive getGlobalSessionTimeoutDefault() {
		return WebServerSessionManagerOptions.getGlobalSessionTimeoutDefault();
	}

	/**
	 * Never null, since the builder starts from default and its setter rejects null.
	 */
	private final PbDefaultable<PbIntPositive> globalSessionTimeoutMinutes;

	/**
	 * Written without synchronization; every thread computes the same value from the final field,
	 * so a race only repeats the work.
	 */
	private int hash;

	private WebApplicationServerSessionManagerOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.globalSessionTimeoutMinutes = builder.globalSessionTimeoutMinutes;
	}

	public PbDefaultable<PbIntPositive> getGlobalSessionTimeoutMinutes() {
		return globalSessionTimeoutMinutes;
	}

	/**
	 * A default timeout is written only when includeDefaults is set; in that case the web server's
	 * default value is written out as a number.
	 */
	public PbStore store(boolean includeDefaults) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		if (!globalSessionTimeoutMinutes.isDefault() || includeDefaults) {
			// With the timeout set to 30, 30 is written whatever includeDefaults is; with a
			// default timeout and includeDefaults true, orDefault gives the web server's default
			// number, and that is written.
			storeBuilder.setValueInt(Values.GLOBAL_SESSION_TIMEOUT.getAddress(), globalSessionTimeoutMinutes.orDefault(getGlobalSessionTimeoutDefault()).intValue());
		}

		return storeBuilder.build();
	}

	/**
	 * The builder gets its own field, so changing it leaves this instance unchanged.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Cached hash code; 0 means not yet computed, and a real hash of 0 is simply recomputed on
		// each call.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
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
		if (!(obj instanceof WebApplicationServerSessionManagerOptions)) {
			return false;
		}

		WebApplicationServerSessionManagerOptions other = (WebApplicationServerSessionManagerOptions) obj;

		// Cached hashes are compared only when both are set, as a quick reject.
		if (hash != 0 && other.hash != 0) {
			if (hash != other.hash) {
				return false;
			}
		}

		if (!globalSessionTimeoutMinutes.equals(other.globalSessionTimeoutMinutes)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Leaves out default values, so a default instance prints as an empty store.
		return store(false).toString();
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(WebApplicationServerSessionManagerOptions source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();

			// When no usable timeout is stored, the field stays default and is not set to any
			// fixed number.
			PbOptional<PbIntPositive> globalSessionTimeoutMinutes = PbIntPositive.fromInt(store.getValueInt(Values.GLOBAL_SESSION_TIMEOUT.getAddress()));

			if (globalSessionTimeoutMinutes.isPresent()) {
				builder.setGlobalSessionTimeoutMinutes(globalSessionTimeoutMinutes.get());
			}

			return builder;
		}

		/**
		 * Starts as default, so a builder that is never set builds a default timeout.
		 */
		private PbDefaultable<PbIntPositive> globalSessionTimeoutMinutes = PbDefaultable.getDefault();

		private Builder() {
		}

		private Builder(WebApplicationServerSessionManagerOptions source) {
			PbArguments.checkNotNull(source, "source");

			this.globalSessionTimeoutMinutes = source.globalSessionTimeoutMinutes;
		}

		public PbDefaultable<PbIntPositive> getGlobalSessionTimeoutMinutes() {
			return globalSessionTimeoutMinutes;
		}

		/**
		 * Only this overload can put the timeout back to default; the other two always set a
		 * number.
		 */
		public Builder setGlobalSessionTimeoutMinutes(PbDefaultable<PbIntPositive> globalSessionTimeoutMinutes) {
			PbArguments.checkNotNull(globalSessionTimeoutMinutes, "globalSessionTimeoutMinutes");
			this.globalSessionTimeoutMinutes = globalSessionTimeoutMinutes;
			return this;
		}

		public Builder setGlobalSessionTimeoutMinutes(PbIntPositive globalSessionTimeoutMinutes) {
			return this.setGlobalSessionTimeoutMinutes(PbDefaultable.of(globalSessionTimeoutMinutes));
		}

		/**
		 * Checking the range of the int is left to PbIntPositive.valueOf, so no unchecked int
		 * reaches the field.
		 */
		public Builder setGlobalSessionTimeoutMinutes(int globalSessionTimeoutMinutes) {
			return this.setGlobalSessionTimeoutMinutes(PbIntPositive.valueOf(globalSessionTimeoutMinutes));
		}

		public WebApplicationServerSessionManagerOptions build() {
			return new WebApplicationServerSessionManagerOptions(this);
		}

		public PbStore store(boolean includeDefaults) {
			return build().store(includeDefaults);
		}

		@Override
		public int hashCode() {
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
			// Compares the instances the builders would build, so each call creates two new
			// objects.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}
}
