/*
 * Immutable options for a service that say whether it is enabled and how often, in minutes, it
 * refreshes. Each setting is either left at its default or set explicitly, and the refresh
 * interval may also be set explicitly to absent. Instances are made through the nested Builder,
 * which starts both settings at their default. Options convert to a PbStore and back: the store
 * holds explicitly set values and holds defaults only when the store options ask for them.
 * Equality and hashing compare both settings, with the hash cached on first use.
 */
package de.galberex.anfe.object_information;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public final class ObjectInformationDbServiceOptions implements PbToStoreConvertible {

	/**
	 * Default refresh interval is 24 * 60 = 1440 minutes, one day, and is present rather than
	 * absent.
	 */
	private static final PbOptional<PbIntPositive> REFRESH_INTERVAL_MINUTES_DEFAULT = PbOptional
			.of(PbIntPositive.valueOf(24 * 60));
	/**
	 * Built from a fresh Builder, so both settings are in their default state.
	 */
	private static final ObjectInformationDbServiceOptions DEFAULT_INSTANCE = new ObjectInformationDbServiceOptions(
			ObjectInformationDbServiceOptions.Builder.newInstance());

	/**
	 * Holds only whether the value was set explicitly and, if so, the value; the default itself
	 * comes from isEnabledDefault.
	 */
	private final PbDefaultable<Boolean> enabled;
	/**
	 * Two layers: the outer wrapper tells default from explicit, and the inner optional lets an
	 * explicit value be absent, which is not the same as the 1440-minute default.
	 */
	private final PbDefaultable<PbOptional<PbIntPositive>> refreshIntervalMinutes;
	/**
	 * Zero means not yet computed, so a field hash that really is 0 is recomputed on every call.
	 */
	private int hash;

	public static ObjectInformationDbServiceOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static ObjectInformationDbServiceOptions restore(final PbStore store) {
		return ObjectInformationDbServiceOptions.Builder.restore(store).build();
	}

	private ObjectInformationDbServiceOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.enabled = builder.enabled;
		this.refreshIntervalMinutes = builder.refreshIntervalMinutes;
	}

	public PbDefaultable<Boolean> getEnabled() {
		return this.enabled;
	}

	public static boolean isEnabledDefault() {
		return true;
	}

	public PbDefaultable<PbOptional<PbIntPositive>> getRefreshIntervalMinutes() {
		return this.refreshIntervalMinutes;
	}

	public static PbOptional<PbIntPositive> getRefreshIntervalMinutesDefault() {
		return REFRESH_INTERVAL_MINUTES_DEFAULT;
	}

	@Override
	public PbStore store(final PbStoreOptions storeOptions) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Explicit values are always written; defaulted ones only when defaults are requested, in
		// which case orDefault writes the default value itself.
		if (!this.enabled.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValueBool(Values.ENABLED.getAddress(), this.enabled.orDefault(isEnabledDefault()));
		}
		if (!this.refreshIntervalMinutes.isDefault() || storeOptions.isIncludeDefaults()) {
			// Example: a defaulted interval stored with defaults included writes 1440; an explicit
			// absent interval writes -1.
			final PbOptional<PbIntPositive> value = this.refreshIntervalMinutes
					.orDefault(getRefreshIntervalMinutesDefault());
			if (value.isPresent()) {
				storeBuilder.setValueInt(Values.REFRESH_INTERVAL_MINUTES.getAddress(), value.get().intValue());
			} else {
				// -1 encodes an absent refresh interval
				storeBuilder.setValueInt(Values.REFRESH_INTERVAL_MINUTES.getAddress(), -1);
			}
		}
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int hash = this.hash;
		if (hash == 0) {
			final int prime = 31;
			hash = 1;
			hash = prime * hash + this.enabled.hashCode();
			hash = prime * hash + this.refreshIntervalMinutes.hashCode();
			this.hash = hash;
		}
		return hash;
	}

	@Override
	public boolean equals(final Object obj) {
		boolean result = false;
		if (this == obj) {
			result = true;
		} else if (obj instanceof ObjectInformationDbServiceOptions) {
			final ObjectInformationDbServiceOptions other = (ObjectInformationDbServiceOptions) obj;
			// Only when both hashes are already cached can different hashes end the check early;
			// equal or uncomputed hashes still go on to the field comparison.
			result = (this.hash != 0 && other.hash != 0) ? (this.hash == other.hash) : true;
			if (result) {
				result = this.enabled.equals(other.enabled);
			}
			if (result) {
				result = this.refreshIntervalMinutes.equals(other.refreshIntervalMinutes);
			}
		}
		return result;
	}

	@Override
	public String toString() {
		// Text form is the store form under the to-string options.
		return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

// Builder
	public static final class Builder implements PbToStoreConvertible {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final ObjectInformationDbServiceOptions source) {
			return new Builder(source);
		}

		/**
		 * Any address not in the store leaves that setting at its default in the returned builder.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			PbOptional<Boolean> enabled;
			enabled = store.getValueBool(Values.ENABLED.getAddress());
			if (enabled.isPresent()) {
				builder.setEnabled(enabled.get());
			}
			PbOptional<Integer> refreshIntervalMinutesInt;
			refreshIntervalMinutesInt = store.getValueInt(Values.REFRESH_INTERVAL_MINUTES.getAddress());
			if (refreshIntervalMinutesInt.isPresent()) {
				final int refreshIntervalMinutesValue = refreshIntervalMinutesInt.get().intValue();
				// The -1 written by store for an absent interval is turned back into an explicit
				// absent value, not into the default.
				if (refreshIntervalMinutesValue == -1) {
					builder.setRefreshIntervalMinutes(PbDefaultable.of(PbOptional.empty()));
				} else {
					// Other stored numbers go through PbIntPositive.fromInt; if that yields
					// nothing, the setting stays at its default instead of failing.
					final PbOptional<PbIntPositive> refreshIntervalMinutes = PbIntPositive
							.fromInt(refreshIntervalMinutesInt);
					if (refreshIntervalMinutes.isPresent()) {
						builder.setRefreshIntervalMinutes(refreshIntervalMinutes);
					}
				}
			}
			return builder;
		}

		private PbDefaultable<Boolean> enabled;
		private PbDefaultable<PbOptional<PbIntPositive>> refreshIntervalMinutes;

		private Builder() {
			this.enabled = PbDefaultable.getDefault();
			this.refreshIntervalMinutes = PbDefaultable.getDefault();
		}

		private Builder(final ObjectInformationDbServiceOptions source) {
			PbArguments.checkNotNull(source, "source");
			// Takes over the source's field values; setters later replace the builder's references
			// and leave the source's fields untouched.
			this.enabled = source.enabled;
			this.refreshIntervalMinutes = source.refreshIntervalMinutes;
		}

		public PbDefaultable<Boolean> getEnabled() {
			return this.enabled;
		}

		public Builder setEnabled(final PbDefaultable<Boolean> enabled) {
			PbArguments.checkNotNull(enabled, "enabled");
			this.enabled = enabled;
			return this;
		}

		public Builder setEnabled(final Boolean enabled) {
			// Boxed overload marks the value as explicitly set.
			return this.setEnabled(PbDefaultable.of(enabled));
		}

		public Builder setEnabled(final boolean enabled) {
			return this.setEnabled(PbDefaultable.of(Boolean.valueOf(enabled)));
		}

		public PbDefaultable<PbOptional<PbIntPositive>> getRefreshIntervalMinutes() {
			return this.refreshIntervalMinutes;
		}

		public Builder setRefreshIntervalMinutes(
				final PbDefaultable<PbOptional<PbIntPositive>> refreshIntervalMinutes) {
			PbArguments.checkNotNull(refreshIntervalMinutes, "refreshIntervalMinutes");
			this.refreshIntervalMinutes = refreshIntervalMinutes;
			return this;
		}

		public Builder setRefreshIntervalMinutes(final PbOptional<PbIntPositive> refreshIntervalMinutes) {
			// Wraps the optional as an explicit value, so an empty optional here means explicitly
			// absent.
			return this.setRefreshIntervalMinutes(PbDefaultable.of(refreshIntervalMinutes));
		}

		public Builder setRefreshIntervalMinutes(final PbIntPositive refreshIntervalMinutes) {
			return this.setRefreshIntervalMinutes(PbOptional.of(refreshIntervalMinutes));
		}

		public Builder setRefreshIntervalMinutes(final int refreshIntervalMinutes) {
			// Any check on the int is left to PbIntPositive.valueOf.
			return this.setRefreshIntervalMinutes(PbIntPositive.valueOf(refreshIntervalMinutes));
		}

		public ObjectInformationDbServiceOptions build() {
			return new ObjectInformationDbServiceOptions(this);
		}

		@Override
		public PbStore store(final PbStoreOptions storeOptions) {
			// Each of these delegating methods builds a new instance per call, so no hash is
			// cached between calls on a builder.
			return this.build().store(storeOptions);
		}

		@Override
		public int hashCode() {
			return this.build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			boolean result = false;
			if (this == obj) {
				result = true;
			} else if (obj instanceof Builder) {
				final Builder other = (Builder) obj;
				// Two builders are equal exactly when the options they would build are equal.
				result = this.build().equals(other.build());
			}
			return result;
		}

		@Override
		public String toString() {
			return this.build().toString();
		}

	}

// StoreFields
	private enum Values implements PbStoreField {
		/**
		 * Text keys under which store writes and restore reads the settings.
		 */
		ENABLED("enabled"),
		REFRESH_INTERVAL_MINUTES("refreshIntervalMinutes");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}

	}

}
