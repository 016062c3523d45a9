/*
 * An immutable policy holding a minimum and a maximum session timeout in minutes. Each timeout is
 * either explicitly set or left at its default, which is 10 for the minimum and 60 for the
 * maximum. Instances come from Builder, from copyOf through newBuilder, or from restore, which
 * reads a PbStore. store writes the same two addresses defined in Values, so the two paths
 * round-trip. Equality compares the two defaultable fields, and the hash is computed lazily and
 * cached.
 */
package de.galberex.anfe.web_server_session_policy;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.web_server.WebServerSessionManagerOptions;

public final class WebServerSessionPolicy {

	private static final PbIntPositive DEFAULT_MAXIMUM_SESSION_TIMEOUT;
	private static final PbIntPositive DEFAULT_MINIMUM_SESSION_TIMEOUT;
	/**
	 * Assigned after the two timeout constants in the static block. It is built from an empty
	 * Builder, so both fields stay at their defaults.
	 */
	private static final WebServerSessionPolicy DEFAULT_INSTANCE;

	static {
		DEFAULT_MAXIMUM_SESSION_TIMEOUT = PbIntPositive.valueOf(60);
		DEFAULT_MINIMUM_SESSION_TIMEOUT = PbIntPositive.valueOf(10);
		DEFAULT_INSTANCE = new WebServerSessionPolicy(Builder.newInstance());
	}

	public static WebServerSessionPolicy getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Unlike the minimum and maximum defaults, this value comes from the web server's session
	 * manager options rather than from a constant here.
	 */
	public static PbIntPositive getGlobalSessionTimeoutDefault() {
		return WebServerSessionManagerOptions.getGlobalSessionTimeoutDefault();
	}

	public static PbIntPositive getGlobalMinimumSessionTimeoutDefault() {
		return DEFAULT_MINIMUM_SESSION_TIMEOUT;
	}

	public static PbIntPositive getGlobalMaximumSessionTimeoutDefault() {
		return DEFAULT_MAXIMUM_SESSION_TIMEOUT;
	}

	public static WebServerSessionPolicy restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private final PbDefaultable<PbIntPositive> globalMinimumSessionTimeoutMinutes;
	private final PbDefaultable<PbIntPositive> globalMaximumSessionTimeoutMinutes;
	/**
	 * Lazily cached hash where 0 means not yet computed; a hash that really is 0 is simply
	 * recomputed on each call.
	 */
	private int hash;

	private WebServerSessionPolicy(Builder builder) {
		checkNotNull(builder, "builder");
		this.globalMinimumSessionTimeoutMinutes = builder.globalMinimumSessionTimeoutMinutes;
		this.globalMaximumSessionTimeoutMinutes = builder.globalMaximumSessionTimeoutMinutes;
	}

	public PbDefaultable<PbIntPositive> getGlobalMinimumSessionTimeoutMinutes() {
		return globalMinimumSessionTimeoutMinutes;
	}

	public PbDefaultable<PbIntPositive> getGlobalMaximumSessionTimeoutMinutes() {
		return globalMaximumSessionTimeoutMinutes;
	}

	/**
	 * Compares effective values, substituting 60 for an unset maximum and 10 for an unset minimum.
	 * For example, minimum 30 with a default maximum gives 60 >= 30, which is valid. Minimum 90
	 * with a default maximum is invalid, and equal values count as valid.
	 */
	public boolean isValid() {
		if (globalMaximumSessionTimeoutMinutes
				.orDefault(getGlobalMaximumSessionTimeoutDefault())
				.intValue() >= globalMinimumSessionTimeoutMinutes
				.orDefault(getGlobalMinimumSessionTimeoutDefault())
				.intValue())
			return true;
		else
			return false;
	}

	/**
	 * With includeDefaults false, only explicitly set fields are written, so the default instance
	 * yields an empty store. With true, both fields are written with defaults filled in: 10 and
	 * 60.
	 */
	public PbStore store(boolean includeDefaults) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (!globalMinimumSessionTimeoutMinutes.isDefault() || includeDefaults)
			storeBuilder.setValueInt(Values.GLOBAL_MINIMUM_SESSION_TIMEOUT.getAddress(), globalMinimumSessionTimeoutMinutes.orDefault(getGlobalMinimumSessionTimeoutDefault()).intValue());
		if (!globalMaximumSessionTimeoutMinutes.isDefault() || includeDefaults)
			storeBuilder.setValueInt(Values.GLOBAL_MAXIMUM_SESSION_TIMEOUT.getAddress(), globalMaximumSessionTimeoutMinutes.orDefault(getGlobalMaximumSessionTimeoutDefault()).intValue());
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
			result = prime * result + globalMinimumSessionTimeoutMinutes.hashCode();
			result = prime * result + globalMaximumSessionTimeoutMinutes.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof WebServerSessionPolicy))
			return false;
		final WebServerSessionPolicy other = (WebServerSessionPolicy) obj;
		// Cached hashes are used as a shortcut only when both have already been computed;
		// otherwise the fields decide.
		if (hash != 0 && other.hash != 0 && hash != other.hash)
			return false;
		if (!globalMinimumSessionTimeoutMinutes.equals(other.globalMinimumSessionTimeoutMinutes))
			return false;
		if (!globalMaximumSessionTimeoutMinutes.equals(other.globalMaximumSessionTimeoutMinutes))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Built with includeDefaults false, so only explicitly set timeouts appear in the text.
		return store(false).toString();
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(WebServerSessionPolicy source) {
			return new Builder(source);
		}

		/**
		 * Each timeout is set only when PbIntPositive.fromInt accepts the stored integer.
		 * Otherwise that field stays at its default, so restoring store(false) output reproduces
		 * which fields were explicit.
		 */
		public static Builder restore(PbStore store) {
			checkNotNull(store, "store");
			final Builder builder = newInstance();
			final PbOptional<PbIntPositive> minimumSessionTimeout = PbIntPositive.fromInt(store.getValueInt(Values.GLOBAL_MINIMUM_SESSION_TIMEOUT.getAddress()));
			if (minimumSessionTimeout.isPresent())
				builder.setGlobalMinimumSessionTimeoutMinutes(minimumSessionTimeout.get());
			final PbOptional<PbIntPositive> maximumSessionTimeout = PbIntPositive.fromInt(store.getValueInt(Values.GLOBAL_MAXIMUM_SESSION_TIMEOUT.getAddress()));
			if (maximumSessionTimeout.isPresent())
				builder.setGlobalMaximumSessionTimeoutMinutes(maximumSessionTimeout.get());
			return builder;
		}

		private PbDefaultable<PbIntPositive> globalMinimumSessionTimeoutMinutes = PbDefaultable.getDefault();
		private PbDefaultable<PbIntPositive> globalMaximumSessionTimeoutMinutes = PbDefaultable.getDefault();

		private Builder() {
		}

		/**
		 * The copy shares the source's immutable defaultable values; later setters replace the
		 * fields rather than changing the source.
		 */
		private Builder(WebServerSessionPolicy source) {
			checkNotNull(source, "source");
			this.globalMinimumSessionTimeoutMinutes = source.globalMinimumSessionTimeoutMinutes;
			this.globalMaximumSessionTimeoutMinutes = source.globalMaximumSessionTimeoutMinutes;
		}

		public PbDefaultable<PbIntPositive> getGlobalMinimumSessionTimeoutMinutes() {
			return globalMinimumSessionTimeoutMinutes;
		}

		public Builder setGlobalMinimumSessionTimeoutMinutes(PbDefaultable<PbIntPositive> globalMinimumSessionTimeoutMinutes) {
			checkNotNull(globalMinimumSessionTimeoutMinutes, "globalMinimumSessionTimeoutMinutes");
			this.globalMinimumSessionTimeoutMinutes = globalMinimumSessionTimeoutMinutes;
			return this;
		}

		public Builder setGlobalMinimumSessionTimeoutMinutes(PbIntPositive globalMinimumSessionTimeoutMinutes) {
			return setGlobalMinimumSessionTimeoutMinutes(PbDefaultable.of(globalMinimumSessionTimeoutMinutes));
		}

		/**
		 * The int overload converts through PbIntPositive.valueOf and then marks the value as
		 * explicit, even if it equals the default.
		 */
		public Builder setGlobalMinimumSessionTimeoutMinutes(int globalMinimumSessionTimeoutMinutes) {
			return setGlobalMinimumSessionTimeoutMinutes(PbIntPositive.valueOf(globalMinimumSessionTimeoutMinutes));
		}

		public PbDefaultable<PbIntPositive> getGlobalMaximumSessionTimeoutMinutes() {
			return globalMaximumSessionTimeoutMinutes;
		}

		public Builder setGlobalMaximumSessionTimeoutMinutes(PbDefaultable<PbIntPositive> globalMaximumSessionTimeoutMinutes) {
			checkNotNull(globalMaximumSessionTimeoutMinutes, "globalMaximumSessionTimeoutMinutes");
			this.globalMaximumSessionTimeoutMinutes = globalMaximumSessionTimeoutMinutes;
			return this;
		}

		public Builder setGlobalMaximumSessionTimeoutMinutes(PbIntPositive globalMaximumSessionTimeoutMinutes) {
			return setGlobalMaximumSessionTimeoutMinutes(PbDefaultable.of(globalMaximumSessionTimeoutMinutes));
		}

		public Builder setGlobalMaximumSessionTimeoutMinutes(int globalMaximumSessionTimeoutMinutes) {
			return setGlobalMaximumSessionTimeoutMinutes(PbIntPositive.valueOf(globalMaximumSessionTimeoutMinutes));
		}

		public WebServerSessionPolicy build() {
			return new WebServerSessionPolicy(this);
		}

		public PbStore store(boolean includeDefaults) {
			return build().store(includeDefaults);
		}

		/**
		 * Builder hashCode and equals build a policy on each call, so two builders are equal when
		 * they would build equal policies. The result changes after any setter.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof Builder))
				return false;
			final Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}

	}

	/**
	 * Store keys for the two timeouts. The address strings decide where values are written and
	 * read, so changing one means earlier stored values are no longer restored.
	 */
	private enum Values implements PbStoreField {

		GLOBAL_MINIMUM_SESSION_TIMEOUT("globalMinimumSessionTimeout"),
		GLOBAL_MAXIMUM_SESSION_TIMEOUT("globalMaximumSessionTimeout");

		private final PbStoreAddress address;

		private Values(String address) {
			checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}

}
