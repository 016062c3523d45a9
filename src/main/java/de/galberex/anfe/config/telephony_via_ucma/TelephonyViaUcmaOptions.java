package de.galberex.anfe.config.telephony_via_ucma;

import de.galberex.anynodeucma.ucma.TelephonyViaUcmaServerConfiguration;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.telucma.TelucmaOptions;

/**
 * Configuration options for telephony via UCMA API.
 *
 * @immutable
 */
public final class TelephonyViaUcmaOptions {

	/**
	 * Built from a fresh builder, so every option is empty or default and the unknown options
	 * store is empty. Builders created with newInstance produce instances equal to this one.
	 */
	private static final TelephonyViaUcmaOptions DEFAULT_INSTANCE =
			new TelephonyViaUcmaOptions(Builder.newInstance());

	/**
	 * Configuration values.
	 */
	public enum Values implements PbStoreField {
		/** @see TelephonyViaUcmaOptions#getInterprocessCommunicationClientName() */
		INTERPROCESS_COMMUNICATION_CLIENT_NAME("interprocessCommunicationClientName"),
		/** @see TelephonyViaUcmaOptions#getMediaNegotiationViaSdpStackName() */
		MEDIA_NEGOTIATION_VIA_SDP_STACK_NAME("mediaNegotiationViaSdpStackName"),
		/** @see TelephonyViaUcmaOptions#getWaitTimeoutMin() */
		WAIT_TIMEOUT_MIN("waitTimeoutMin"),
		/** @see TelephonyViaUcmaOptions#getWaitTimeoutMax() */
		WAIT_TIMEOUT_MAX("waitTimeoutMax");

		/** Store address. */
		private final PbStoreAddress address;

		/**
		 * Create a store value using the specified store address.
		 *
		 * @param address store address
		 */
		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	/**
	 * Configuration stores.
	 */
	public enum Stores implements PbStoreField {
		/** @see TelephonyViaUcmaOptions#getServerConfiguration() */
		SERVER_CONFIGURATION("serverConfiguration");

		/** Store address. */
		private final PbStoreAddress address;

		/**
		 * Create a store using the specified store address.
		 *
		 * @param address store address
		 */
		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	private final PbOptional<CsObjectRecordName> interprocessCommunicationClientName;
	private final PbOptional<CsObjectRecordName> mediaNegotiationViaSdpStackName;
	private final PbDefaultable<PbIntUnsigned> waitTimeoutMin;
	private final PbDefaultable<PbIntUnsigned> waitTimeoutMax;
	private final TelephonyViaUcmaServerConfiguration serverConfiguration;

	private final PbStore unknownOptions;
	private int hash;

	/**
	 * Return default instance of the options.
	 *
	 * @return default instance of the options
	 */
	public static TelephonyViaUcmaOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Reads every known field from the store and keeps all other keys as unknown options, so store
	 * can write them back.
	 */
	public static TelephonyViaUcmaOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/*
	 * Defaults
	 */

	/** Default lower bound of timeout delta if waiting for something. @see TelucmaOptions#getWaitTimeoutMinDefault() */
	public static PbIntUnsigned getWaitTimeoutMinDefault() {
		return TelucmaOptions.getWaitTimeoutMinDefault();
	}

	/** Default upper bound of timeout delta if waiting for something. @see TelucmaOptions#getWaitTimeoutMaxDefault() */
	public static PbIntUnsigned getWaitTimeoutMaxDefault() {
		return TelucmaOptions.getWaitTimeoutMaxDefault();
	}

	/**
	 * Takes the builder's field values as they are. The builder's setters already reject null, and
	 * its constructors set every field, so no field here is ever null.
	 */
	private TelephonyViaUcmaOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.interprocessCommunicationClientName =
				builder.interprocessCommunicationClientName;
		this.mediaNegotiationViaSdpStackName =
				builder.mediaNegotiationViaSdpStackName;
		this.waitTimeoutMin = builder.waitTimeoutMin;
		this.waitTimeoutMax = builder.waitTimeoutMax;
		this.serverConfiguration = builder.serverConfiguration;

		this.unknownOptions = builder.unknownOptions;
	}

	/**
	 * Return name of interprocess communication client.
	 * <p>
	 * <strong>Configuration name:</strong> interprocessCommunicationClientName
	 * </p>
	 *
	 * @return name of interprocess communication client
	 * @see Values#INTERPROCESS_COMMUNICATION_CLIENT_NAME
	 */
	public PbOptional<CsObjectRecordName> getInterprocessCommunicationClientName() {
		return this.interprocessCommunicationClientName;
	}

	/**
	 * Return name of an SDP stack to be used for media negotiation.
	 * <p>
	 * <strong>Configuration name:</strong> mediaNegotiationViaSdpStackName
	 * </p>
	 *
	 * @return name of an SDP stack to be used for media negotiation
	 * @see Values#MEDIA_NEGOTIATION_VIA_SDP_STACK_NAME
	 */
	public PbOptional<CsObjectRecordName> getMediaNegotiationViaSdpStackName() {
		return this.mediaNegotiationViaSdpStackName;
	}

	/**
	 * Return lower bound of timeout delta if waiting for something.
	 * <p>
	 * <strong>Configuration name:</strong> waitTimeoutMin
	 * </p>
	 *
	 * @return lower bound of timeout delta
	 * if waiting for something
	 * @see Values#WAIT_TIMEOUT_MIN
	 */
	public PbDefaultable<PbIntUnsigned> getWaitTimeoutMin() {
		return this.waitTimeoutMin;
	}

	/**
	 * Return upper bound of timeout delta if waiting for something.
	 * <p>
	 * <strong>Configuration name:</strong> waitTimeoutMax
	 * </p>
	 *
	 * @return upper bound of timeout delta
	 * if waiting for something
	 * @see Values#WAIT_TIMEOUT_MAX
	 */
	public PbDefaultable<PbIntUnsigned> getWaitTimeoutMax() {
		return this.waitTimeoutMax;
	}

	/**
	 * Return options for telephony via UCMA API server.
	 * <p>
	 * <strong>Configuration name:</strong> serverConfiguration
	 * </p>
	 *
	 * @return ANYNODE UCMA configuration
	 * @see Stores#SERVER_CONFIGURATION
	 */
	public TelephonyViaUcmaServerConfiguration getServerConfiguration() {
		return this.serverConfiguration;
	}

	/**
	 * Return options that do not correspond to a known option.
	 *
	 * @return options that do not correspond to a known option
	 */
	public PbStore getUnknownOptions() {
		return this.unknownOptions;
	}

	/**
	 * Return a store containing the options.
	 *
	 * @param includeDefaults to include default values
	 * @param includePrivateData to include private data
	 * @return store containing the options
	 */
	public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Name options that are absent are always left out, whatever includeDefaults says, because
		// they have no default value.
		if (this.interprocessCommunicationClientName.isPresent()) {
			storeBuilder.setValue(Values.INTERPROCESS_COMMUNICATION_CLIENT_NAME.getAddress(),
					this.interprocessCommunicationClientName.get());
		}
		if (this.mediaNegotiationViaSdpStackName.isPresent()) {
			storeBuilder.setValue(Values.MEDIA_NEGOTIATION_VIA_SDP_STACK_NAME.getAddress(),
					this.mediaNegotiationViaSdpStackName.get());
		}
		// Wait timeouts that were never set are left out unless defaults are requested; in that
		// case the default is written. Example: waitTimeoutMin unset and includeDefaults false
		// writes nothing, while includeDefaults true writes the value of
		// getWaitTimeoutMinDefault().
		if (!this.waitTimeoutMin.isDefault() || includeDefaults) {
			storeBuilder
					.setValueInt(Values.WAIT_TIMEOUT_MIN.getAddress(),
							this.waitTimeoutMin.orDefault(getWaitTimeoutMinDefault()).intValue());
		}
		if (!this.waitTimeoutMax.isDefault() || includeDefaults) {
			storeBuilder
					.setValueInt(Values.WAIT_TIMEOUT_MAX.getAddress(),
							this.waitTimeoutMax.orDefault(getWaitTimeoutMaxDefault()).intValue());
		}

		// The server configuration is always written as a nested store, even when it is the
		// default instance; whether its own defaults appear is decided by the flags passed
		// through.
		storeBuilder.setStore(Stores.SERVER_CONFIGURATION.getAddress(),
				this.serverConfiguration.store(includeDefaults, includePrivateData));

		// Unknown options are merged last, with the flag passed as true, so keys that were not
		// understood on restore are written back out and a restore followed by store keeps them.
		// Because restore removed every known address from this store, it normally holds no known
		// field; the nested serverConfiguration entry is the exception and is merged into the
		// store set just above.
		storeBuilder.merge(this.unknownOptions, true);

		return storeBuilder.build();
	}

	/**
	 * Return a new builder for ANYNODE UCMA options, initialized
	 * with values of this instance.
	 *
	 * @return new builder for ANYNODE UCMA options, initialized
	 * with values of this instance
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = this.hash;
		// Zero marks the hash as not yet computed. If the real hash comes out as zero it is
		// recomputed on every call, which costs time but stays correct. The unsynchronized write
		// is harmless because every thread computes the same value from final fields.
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.interprocessCommunicationClientName.hashCode();
			result = prime * result + this.mediaNegotiationViaSdpStackName.hashCode();
			result = prime * result + this.waitTimeoutMin.hashCode();
			result = prime * result + this.waitTimeoutMax.hashCode();
			result = prime * result + this.serverConfiguration.hashCode();

			result = prime * result + this.unknownOptions.hashCode();

			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TelephonyViaUcmaOptions)) {
			return false;
		}
		final TelephonyViaUcmaOptions other = (TelephonyViaUcmaOptions) obj;
		// The cached hashes are only compared when both have been computed; zero means not yet
		// computed, so an unequal pair of nonzero hashes proves inequality without comparing
		// fields.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}

		if (!this.interprocessCommunicationClientName.equals(other.interprocessCommunicationClientName)) {
			return false;
		}
		if (!this.mediaNegotiationViaSdpStackName.equals(other.mediaNegotiationViaSdpStackName)) {
			return false;
		}
		if (!this.waitTimeoutMin.equals(other.waitTimeoutMin)) {
			return false;
		}
		if (!this.waitTimeoutMax.equals(other.waitTimeoutMax)) {
			return false;
		}
		if (!this.serverConfiguration.equals(other.serverConfiguration)) {
			return false;
		}

		if (!this.unknownOptions.equals(other.unknownOptions)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// The string form leaves out defaults and private data, so it shows only explicitly set
		// values.
		return store(false, false).toString();
	}

	/**
	 * ANYNODE UCMA options builder.
	 *
	 * @see TelephonyViaUcmaOptions
	 */
	public final static class Builder {

		/** Create a new ANYNODE options builder. */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Create a new ANYNODE options builder and copy configuration
		 * of UCMA options instance to this builder.
		 */
		public static Builder copyOf(final TelephonyViaUcmaOptions source) {
			return new Builder(source);
		}

		/**
		 * Fields that are absent from the store keep the builder defaults, so a partial store
		 * still yields a complete builder.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();

			// initial unknown options store
			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
			// Everything in the incoming store starts out as unknown; each known value and store
			// address is deleted here so only leftovers remain. A field added to Values or Stores
			// is therefore excluded from unknown options automatically, but one read without an
			// enum entry would be reported twice.
			for (final PbStoreField field : Values.values()) {
				unknownOptionsBuilder.delValue(field.getAddress());
			}
			for (final PbStoreField field : Stores.values()) {
				unknownOptionsBuilder.delStore(field.getAddress());
			}

			// interprocess communication client name
			final PbOptional<CsObjectRecordName> interprocessCommunicationClientName =
					CsObjectRecordName.fromString(
							store.getValue(Values.INTERPROCESS_COMMUNICATION_CLIENT_NAME.getAddress()));
			if (interprocessCommunicationClientName.isPresent()) {
				builder.setInterprocessCommunicationClientName(interprocessCommunicationClientName);
			}
			// media negotiation via SDP stack
			final PbOptional<CsObjectRecordName> mediaNegotiationViaSdpStackName =
					CsObjectRecordName.fromString(
							store.getValue(Values.MEDIA_NEGOTIATION_VIA_SDP_STACK_NAME.getAddress()));
			if (mediaNegotiationViaSdpStackName.isPresent()) {
				builder.setMediaNegotiationViaSdpStackName(mediaNegotiationViaSdpStackName);
			}

			// wait timeout minimum
			final PbOptional<PbIntUnsigned> waitTimeoutMin =
					PbIntUnsigned.fromInt(
							store.getValueInt(Values.WAIT_TIMEOUT_MIN.getAddress()));
			if (waitTimeoutMin.isPresent()) {
				builder.setWaitTimeoutMin(waitTimeoutMin.get());
			}
			// wait timeout maximum
			final PbOptional<PbIntUnsigned> waitTimeoutMax =
					PbIntUnsigned.fromInt(
							store.getValueInt(Values.WAIT_TIMEOUT_MAX.getAddress()));
			if (waitTimeoutMax.isPresent()) {
				builder.setWaitTimeoutMax(waitTimeoutMax.get());
			}

			// restore server configuration
			final PbOptional<PbStore> telucmaConfigurationStore =
					store.getStore(Stores.SERVER_CONFIGURATION.getAddress());
			// Without a nested serverConfiguration store the builder keeps the default server
			// configuration.
			if (telucmaConfigurationStore.isPresent()) {
				builder.setServerConfiguration(
						TelephonyViaUcmaServerConfiguration.restore(telucmaConfigurationStore.get()));

				// The server configuration keeps its own unknown keys out of the restored object,
				// so they are put back under the same nested address. Without this, keys inside
				// serverConfiguration that it does not recognise would be lost on restore followed
				// by store.
				final PbStore telucmaConfigurationUnknownOptionsStore =
						TelephonyViaUcmaServerConfiguration.restoreUnknownOptions(telucmaConfigurationStore.get());
				// An empty nested store is not added, so a configuration with no unknown keys
				// yields an empty unknown options store and compares equal to one built from
				// scratch.
				if (!telucmaConfigurationUnknownOptionsStore.isEmpty()) {
					unknownOptionsBuilder.setStore(Stores.SERVER_CONFIGURATION.getAddress(),
							telucmaConfigurationUnknownOptionsStore);
				}
			}

			builder.setUnknownOptions(unknownOptionsBuilder.build());

			return builder;
		}

		private PbOptional<CsObjectRecordName> interprocessCommunicationClientName;
		private PbOptional<CsObjectRecordName> mediaNegotiationViaSdpStackName;
		private PbDefaultable<PbIntUnsigned> waitTimeoutMin;
		private PbDefaultable<PbIntUnsigned> waitTimeoutMax;
		private TelephonyViaUcmaServerConfiguration serverConfiguration;

		private PbStore unknownOptions;

		/** Create a new ANYNODE options builder. */
		private Builder() {
			super();

			this.interprocessCommunicationClientName = PbOptional.empty();
			this.mediaNegotiationViaSdpStackName = PbOptional.empty();
			this.waitTimeoutMin = PbDefaultable.getDefault();
			this.waitTimeoutMax = PbDefaultable.getDefault();
			this.serverConfiguration = TelephonyViaUcmaServerConfiguration.getDefaultInstance();

			this.unknownOptions = PbStore.getEmptyInstance();
		}

		/**
		 * Create a new ANYNODE options builder and copy configuration
		 * of UCMA options instance to this builder.
		 */
		private Builder(final TelephonyViaUcmaOptions source) {
			super();
			PbArguments.checkNotNull(source, "source");

			this.interprocessCommunicationClientName = source.interprocessCommunicationClientName;
			this.mediaNegotiationViaSdpStackName = source.mediaNegotiationViaSdpStackName;
			this.waitTimeoutMin = source.waitTimeoutMin;
			this.waitTimeoutMax = source.waitTimeoutMax;
			this.serverConfiguration = source.serverConfiguration;

			this.unknownOptions = source.unknownOptions;
		}

		/**
		 * Get name of interprocess communication client.
		 *
		 * @return name of interprocess communication client
		 * @see Values#INTERPROCESS_COMMUNICATION_CLIENT_NAME
		 */
		public PbOptional<CsObjectRecordName> getInterprocessCommunicationClientName() {
			return this.interprocessCommunicationClientName;
		}

		/**
		 * Set name of interprocess communication client.
		 *
		 * @param interprocessCommunicationClientName
		 * name of interprocess communication client
		 * @return builder instance
		 * @see Values#INTERPROCESS_COMMUNICATION_CLIENT_NAME
		 */
		public Builder setInterprocessCommunicationClientName(
				final PbOptional<CsObjectRecordName> interprocessCommunicationClientName) {
			PbArguments.checkNotNull(interprocessCommunicationClientName, "interprocessCommunicationClientName");
			this.interprocessCommunicationClientName = interprocessCommunicationClientName;
			return this;
		}

		/**
		 * Set name of interprocess communication client.
		 *
		 * @param interprocessCommunicationClientName
		 * name of interprocess communication client
		 * @return builder instance
		 * @see Values#INTERPROCESS_COMMUNICATION_CLIENT_NAME
		 */
		public Builder setInterprocessCommunicationClientName(final CsObjectRecordName interprocessCommunicationClientName) {
			// A null name reaches Optional.of here, so the Optional-taking overload is never given
			// an empty value through this method.
			return setInterprocessCommunicationClientName(PbOptional.of(interprocessCommunicationClientName));
		}

		/**
		 * Set name of interprocess communication client.
		 *
		 * @param interprocessCommunicationClientName
		 * name of interprocess communication client
		 * @return builder instance
		 * @see Values#INTERPROCESS_COMMUNICATION_CLIENT_NAME
		 */
		public Builder setInterprocessCommunicationClientName(final String interprocessCommunicationClientName) {
			return setInterprocessCommunicationClientName(CsObjectRecordName.newInstance(interprocessCommunicationClientName));
		}

		/**
		 * Get name of an SDP stack to be used for media negotiation.
		 *
		 * @return name of an SDP stack to be used for media negotiation
		 * @see Values#MEDIA_NEGOTIATION_VIA_SDP_STACK_NAME
		 */
		public PbOptional<CsObjectRecordName> getMediaNegotiationViaSdpStackName() {
			return this.mediaNegotiationViaSdpStackName;
		}

		/**
		 * Set name of an SDP stack to be used for media negotiation.
		 *
		 * @param mediaNegotiationViaSdpStackName
		 * SDP stack to be used for media negotiation
		 * @return builder instance
		 * @see Values#MEDIA_NEGOTIATION_VIA_SDP_STACK_NAME
		 */
		public Builder setMediaNegotiationViaSdpStackName(
				final PbOptional<CsObjectRecordName> mediaNegotiationViaSdpStackName) {
			PbArguments.checkNotNull(mediaNegotiationViaSdpStackName, "mediaNegotiationViaSdpStackName");
			this.mediaNegotiationViaSdpStackName = mediaNegotiationViaSdpStackName;
			return this;
		}

		/**
		 * Set name of an SDP stack to be used for media negotiation.
		 *
		 * @param mediaNegotiationViaSdpStackName
		 * SDP stack to be used for media negotiation
		 * @return builder instance
		 * @see Values#MEDIA_NEGOTIATION_VIA_SDP_STACK_NAME
		 */
		public Builder setMediaNegotiationViaSdpStackName(final CsObjectRecordName mediaNegotiationViaSdpStackName) {
			return setMediaNegotiationViaSdpStackName(PbOptional.of(mediaNegotiationViaSdpStackName));
		}

		/**
		 * Set name of an SDP stack to be used for media negotiation.
		 *
		 * @param mediaNegotiationViaSdpStackName
		 * SDP stack to be used for media negotiation
		 * @return builder instance
		 * @see Values#MEDIA_NEGOTIATION_VIA_SDP_STACK_NAME
		 */
		public Builder setMediaNegotiationViaSdpStackName(final String mediaNegotiationViaSdpStackName) {
			return setMediaNegotiationViaSdpStackName(CsObjectRecordName.newInstance(mediaNegotiationViaSdpStackName));
		}

		/**
		 * Get lower bound of timeout delta if waiting for something.
		 *
		 * @return lower bound of timeout delta if waiting for something
		 * @see Values#WAIT_TIMEOUT_MIN
		 */
		public PbDefaultable<PbIntUnsigned> getWaitTimeoutMin() {
			return this.waitTimeoutMin;
		}

		/**
		 * Set lower bound of timeout delta if waiting for something.
		 *
		 * @param waitTimeoutMin lower bound of timeout delta if waiting for something
		 * @return builder instance
		 * @see Values#WAIT_TIMEOUT_MIN
		 */
		public Builder setWaitTimeoutMin(final PbDefaultable<PbIntUnsigned> waitTimeoutMin) {
			PbArguments.checkNotNull(waitTimeoutMin, "waitTimeoutMin");
			this.waitTimeoutMin = waitTimeoutMin;
			return this;
		}

		/**
		 * Set lower bound of timeout delta if waiting for something.
		 *
		 * @param waitTimeoutMin lower bound of timeout delta if waiting for something
		 * @return builder instance
		 * @see Values#WAIT_TIMEOUT_MIN
		 */
		public Builder setWaitTimeoutMin(final PbIntUnsigned waitTimeoutMin) {
			return setWaitTimeoutMin(PbDefaultable.of(waitTimeoutMin));
		}

		/**
		 * Set lower bound of timeout delta if waiting for something.
		 *
		 * @param waitTimeoutMin lower bound of timeout delta if waiting for something
		 * @return builder instance
		 * @see Values#WAIT_TIMEOUT_MIN
		 */
		public Builder setWaitTimeoutMin(final int waitTimeoutMin) {
			// The int goes through Count.valueOf, so its range rules apply before the value is
			// stored.
			return setWaitTimeoutMin(PbIntUnsigned.valueOf(waitTimeoutMin));
		}

		/**
		 * Get upper bound of timeout delta if waiting for something.
		 *
		 * @return upper bound of timeout delta if waiting for something
		 * @see Values#WAIT_TIMEOUT_MAX
		 */
		public PbDefaultable<PbIntUnsigned> getWaitTimeoutMax() {
			return this.waitTimeoutMax;
		}

		/**
		 * Set upper bound of timeout delta if waiting for something.
		 *
		 * @param waitTimeoutMax upper bound of timeout delta if waiting for something
		 * @return builder instance
		 * @see Values#WAIT_TIMEOUT_MAX
		 */
		public Builder setWaitTimeoutMax(final PbDefaultable<PbIntUnsigned> waitTimeoutMax) {
			PbArguments.checkNotNull(waitTimeoutMax, "waitTimeoutMax");
			this.waitTimeoutMax = waitTimeoutMax;
			return this;
		}

		/**
		 * Set upper bound of timeout delta if waiting for something.
		 *
		 * @param waitTimeoutMax upper bound of timeout delta if waiting for something
		 * @return builder instance
		 * @see Values#WAIT_TIMEOUT_MAX
		 */
		public Builder setWaitTimeoutMax(final PbIntUnsigned waitTimeoutMax) {
			return setWaitTimeoutMax(PbDefaultable.of(waitTimeoutMax));
		}

		/**
		 * Set upper bound of timeout delta if waiting for something.
		 *
		 * @param waitTimeoutMax upper bound of timeout delta if waiting for something
		 * @return builder instance
		 * @see Values#WAIT_TIMEOUT_MAX
		 */
		public Builder setWaitTimeoutMax(final int waitTimeoutMax) {
			return setWaitTimeoutMax(PbIntUnsigned.valueOf(waitTimeoutMax));
		}

		/**
		 * Get ANYNODE UCMA configuration.
		 *
		 * @return ANYNODE UCMA configuration
		 * @see Stores#SERVER_CONFIGURATION
		 */
		public TelephonyViaUcmaServerConfiguration getServerConfiguration() {
			return this.serverConfiguration;
		}

		/**
		 * Set ANYNODE UCMA configuration.
		 *
		 * @param serverConfiguration ANYNODE UCMA configuration
		 * @return builder instance
		 * @see Stores#SERVER_CONFIGURATION
		 */
		public Builder setServerConfiguration(
				final TelephonyViaUcmaServerConfiguration serverConfiguration) {
			PbArguments.checkNotNull(serverConfiguration, "serverConfiguration");
			this.serverConfiguration = serverConfiguration;
			return this;
		}

		/**
		 * Get options that do not correspond to a known option.
		 *
		 * @return options that do not correspond to a known option
		 */
		public PbStore getUnknownOptions() {
			return this.unknownOptions;
		}

		/**
		 * Set options that do not correspond to a known option.
		 *
		 * @param unknownOptions options that do not correspond to a known option
		 * @return builder instance
		 */
		public Builder setUnknownOptions(final PbStore unknownOptions) {
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}

		/**
		 * Build instance of {@link TelephonyViaUcmaOptions}
		 * containing values of this builder.
		 *
		 * @return instance of {@link TelephonyViaUcmaOptions}
		 * containing values of this builder
		 */
		public TelephonyViaUcmaOptions build() {
			return new TelephonyViaUcmaOptions(this);
		}

		/**@see  TelephonyViaUcmaOptions#store(boolean, boolean)**/
		public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
			return build().store(includeDefaults, includePrivateData);
		}

		/**
		 * Hashing and equality go through build(), so two builders are equal exactly when the
		 * instances they would build are equal. Each call creates a new instance.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}
}
