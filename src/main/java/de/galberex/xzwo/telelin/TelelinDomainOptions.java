package de.galberex.xzwo.telelin;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * The configuration of a TELELIN domain.
 */
public class TelelinDomainOptions {
	private enum Values implements PbStoreField {
		MAX_MAPPINGS("maxMappings"),
		MAPPING_TIMEOUT("mappingTimeout"),
		;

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

	/**
	 * Built from an empty builder, so both fields start in the default state; the defaults
	 * themselves are applied only on store.
	 */
	private static final TelelinDomainOptions DEFAULT_INSTANCE = new TelelinDomainOptions(Builder.newInstance());
	/**
	 * Empty by default, which store writes as -1 when defaults are included.
	 */
	private static final PbOptional<PbLongUnsigned> DEFAULT_MAX_MAPPINGS = PbOptional.empty();
	/**
	 * A timeout value of 1800000; if it is in milliseconds, that is 30 minutes.
	 */
	private static final PbLongUnsigned DEFAULT_MAPPING_TIMEOUT = PbLongUnsigned.valueOf(1800000L);

	/**
	 * Gets the default TELELIN domain options.
	 *
	 * @return The TELELIN domain options
	 */
	public static TelelinDomainOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Gets the default maximum number of cached call mapping that may be used by
	 * the device at a time.
	 *
	 * @return The default maximum number of cached mappings
	 */
	public static PbOptional<PbLongUnsigned> getMaxMappingsDefault() {
		return DEFAULT_MAX_MAPPINGS;
	}

	/**
	 * Gets the default validity duration of call mappings.
	 *
	 * @return The default validity duration
	 */
	public static PbLongUnsigned getMappingTimeoutDefault() {
		return DEFAULT_MAPPING_TIMEOUT;
	}

	/**
	 * Restores TELELIN domain options from the given storing data of a manager
	 * configuration file.
	 *
	 * @param store
	 *            The storing data
	 * @return The restored TELELIN domain options
	 */
	public static TelelinDomainOptions restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private final PbDefaultable<PbOptional<PbLongUnsigned>> maxMappings;
	private final PbDefaultable<PbLongUnsigned> mappingTimeout;

	/**
	 * Zero means not yet computed; a real hash of zero is just recomputed on every call.
	 */
	private int hash;

	private TelelinDomainOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.maxMappings = builder.maxMappings;
		this.mappingTimeout = builder.mappingTimeout;
	}

	/**
	 * Gets the maximum number of cached call mapping that may be used by the device
	 * at a time.
	 *
	 * @return The maxMappings
	 */
	public PbDefaultable<PbOptional<PbLongUnsigned>> getMaxMappings() {
		return maxMappings;
	}

	/**
	 * Gets the validity duration of call mappings.
	 *
	 * @return The mappingTimeout
	 */
	public PbDefaultable<PbLongUnsigned> getMappingTimeout() {
		return mappingTimeout;
	}

	/**
	 * Stores the TELELIN domain options as storing data of a manager configuration
	 * file.
	 *
	 * @param includeDefaults
	 *            {@code true} to store default values; otherwise, {@code false}
	 *            which produces a minimal set of data required for {@link #restore}
	 * @return The TELELIN domain options
	 */
	public PbStore store(boolean includeDefaults) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Without defaults, only fields set explicitly are written, so the stored data stays
		// minimal.
		if (!maxMappings.isDefault() || includeDefaults) {
			PbOptional<PbLongUnsigned> maxMappingsCount = maxMappings.orDefault(getMaxMappingsDefault());

			// An explicit empty value is written as -1, because the store holds plain longs and
			// has no way to mark an absent one.
			if (maxMappingsCount.isPresent()) {
				storeBuilder.setValueLong(Values.MAX_MAPPINGS.getAddress(), maxMappingsCount.get().longValue());
			} else {
				// empty
				storeBuilder.setValueLong(Values.MAX_MAPPINGS.getAddress(), -1L);
			}
		}

		if (!mappingTimeout.isDefault() || includeDefaults) {
			storeBuilder.setValueLong(
					Values.MAPPING_TIMEOUT.getAddress(),
					mappingTimeout.orDefault(getMappingTimeoutDefault()).longValue());
		}

		return storeBuilder.build();
	}

	/**
	 * Creates a TELELIN domain options builder initialized with the values of this
	 * object.
	 *
	 * @return The created builder
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = hash;

		if (result == 0) {
			// Computed once and cached, which works because both fields are final.
			final int prime = 31;
			result = 1;
			result = prime * result + maxMappings.hashCode();
			result = prime * result + mappingTimeout.hashCode();
			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof TelelinDomainOptions)) {
			return false;
		}

		TelelinDomainOptions other = (TelelinDomainOptions) obj;

		// Cached hash values differ. Objects differ.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}

		if (!maxMappings.equals(other.maxMappings)) {
			return false;
		}

		if (!mappingTimeout.equals(other.mappingTimeout)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Shows only the values that were set explicitly, since defaults are left out.
		return store(false).toString();
	}

	/**
	 * A builder of TELELIN domain options instances.
	 */
	public static final class Builder {
		/**
		 * Creates a new TELELIN domain options builder.
		 *
		 * @return The created builder
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Creates a TELELIN domain options builder initialized with values from the
		 * given TELELIN domain options.
		 *
		 * @param source
		 *            The source TELELIN domain options
		 * @return The created builder
		 */
		public static Builder copyOf(TelelinDomainOptions source) {
			return new Builder(source);
		}

		/**
		 * Restores TELELIN domain options from the given storing data of a manager
		 * configuration file.
		 *
		 * @param store
		 *            The storing data
		 * @return The restored TELELIN domain options builder
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			Builder builder = newInstance();
			PbOptional<Long> maxMappings = store.getValueLong(Values.MAX_MAPPINGS.getAddress());

			if (maxMappings.isPresent()) {
				// -1 is read back as an explicit empty value; any other number becomes a set
				// count. A missing key leaves the field in its default state.
				if (maxMappings.get().longValue() == -1) {
					builder.setMaxMappings(PbOptional.<PbLongUnsigned> empty());
				} else {
					builder.setMaxMappings(maxMappings.get().longValue());
				}
			}

			// Converts the stored long; a missing key leaves the timeout in its default state.
			PbOptional<PbLongUnsigned> mappingTimeout = PbLongUnsigned
					.fromLong(store.getValueLong(Values.MAPPING_TIMEOUT.getAddress()));

			if (mappingTimeout.isPresent()) {
				builder.setMappingTimeout(mappingTimeout.get());
			}

			return builder;
		}

		private PbDefaultable<PbOptional<PbLongUnsigned>> maxMappings = PbDefaultable.getDefault();
		private PbDefaultable<PbLongUnsigned> mappingTimeout = PbDefaultable.getDefault();

		private Builder() {
			// intentionally empty
		}

		private Builder(TelelinDomainOptions source) {
			PbArguments.checkNotNull(source, "source");

			// Shares the defaultable values, which are only replaced whole and never changed in
			// place.
			maxMappings = source.maxMappings;
			mappingTimeout = source.mappingTimeout;
		}

		/**
		 * Gets the maximum number of cached call mapping that may be used by the device
		 * at a time.
		 *
		 * @return The maxMappings; default, empty, or present
		 */
		public PbDefaultable<PbOptional<PbLongUnsigned>> getMaxMappings() {
			return maxMappings;
		}

		/**
		 * Sets the maximum number of cached call mapping that may be used by the device
		 * at a time.
		 *
		 * @param maxMappings
		 *            The maxMappings
		 * @return This builder
		 */
		public Builder setMaxMappings(PbDefaultable<PbOptional<PbLongUnsigned>> maxMappings) {
			PbArguments.checkNotNull(maxMappings, "maxMappings");

			this.maxMappings = maxMappings;
			return this;
		}

		/**
		 * Sets the maximum number of cached call mapping that may be used by the device
		 * at a time.
		 *
		 * @param maxMappings
		 *            The maxMappings
		 * @return This builder
		 */
		public Builder setMaxMappings(PbOptional<PbLongUnsigned> maxMappings) {
			return setMaxMappings(PbDefaultable.of(maxMappings));
		}

		/**
		 * Sets the maximum number of cached call mapping that may be used by the device
		 * at a time.
		 *
		 * @param maxMappings
		 *            The maxMappings
		 * @return This builder
		 */
		public Builder setMaxMappings(PbLongUnsigned maxMappings) {
			return setMaxMappings(PbOptional.of(maxMappings));
		}

		/**
		 * Sets the maximum number of cached call mapping that may be used by the device
		 * at a time.
		 *
		 * @param maxMappings
		 *            The maxMappings
		 * @return This builder
		 */
		public Builder setMaxMappings(long maxMappings) {
			return setMaxMappings(PbLongUnsigned.valueOf(maxMappings));
		}

		/**
		 * Gets the validity duration of call mappings.
		 *
		 * @return The mappingTimeout; default or present
		 */
		public PbDefaultable<PbLongUnsigned> getMappingTimeout() {
			return mappingTimeout;
		}

		/**
		 * Sets the validity duration of call mappings.
		 *
		 * @param mappingTimeout
		 *            The mappingTimeout
		 * @return This builder
		 */
		public Builder setMappingTimeout(PbDefaultable<PbLongUnsigned> mappingTimeout) {
			PbArguments.checkNotNull(mappingTimeout, "mappingTimeout");

			this.mappingTimeout = mappingTimeout;
			return this;
		}

		/**
		 * Sets the validity duration of call mappings.
		 *
		 * @param mappingTimeout
		 *            The mappingTimeout
		 * @return This builder
		 */
		public Builder setMappingTimeout(PbLongUnsigned mappingTimeout) {
			return setMappingTimeout(PbDefaultable.of(mappingTimeout));
		}

		/**
		 * Builds a TELELIN domain options instance with the values of this builder.
		 *
		 * @return The built TELELIN domain options
		 */
		public TelelinDomainOptions build() {
			return new TelelinDomainOptions(this);
		}

		/**
		 * Stores the TELELIN domain options as storing data of a manager configuration
		 * file.
		 *
		 * @param includeDefaults
		 *            {@code true} to store default values; otherwise, {@code false}
		 *            which produces a minimal set of data required for {@link #restore}
		 * @return The TELELIN domain options
		 */
		public PbStore store(boolean includeDefaults) {
			return build().store(includeDefaults);
		}

		@Override
		public int hashCode() {
			// Builds a snapshot on every call, so the result follows the builder's current values
			// and changes when they do.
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
}
