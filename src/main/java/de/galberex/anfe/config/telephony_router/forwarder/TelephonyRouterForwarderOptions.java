package de.galberex.anfe.config.telephony_router.forwarder;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.telrt.forwarder.TelrtForwarderOptions;

/**
 * A list of options controlling the behavior of a {@link TelephonyRouterForwarder forwarder}.
 */
public final class TelephonyRouterForwarderOptions {

    /**
     * Built from an empty builder: all flags defaulted, all names absent and no unknown options.
     * store(false) on this instance yields an empty store.
     */
    private static final TelephonyRouterForwarderOptions DEFAULT_INSTANCE =
            new TelephonyRouterForwarderOptions(Builder.newInstance());

    /**
     * Retrieves the singleton default instance of the {@link TelephonyRouterForwarderOptions} class.
     *
     * @return
     *         The default instance.
     */
    public static TelephonyRouterForwarderOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores the content of the given store as options to the {@link TelephonyRouterForwarderOptions} class.
     *
     * @param store
     *            The store to restore from.
     * @return
     *         Options restored from the given store.
     */
    public static TelephonyRouterForwarderOptions restore(final PbStore store) {
        // Absent keys restore as defaults or empty names. store(false) followed by restore
        // therefore gives back equal known options.
        return Builder.restore(store).build();
    }

	/**
	 * Instantiates new options from the given options. All options are set to their xzwo type counterpart.
	 * Unknown options are set to their existing content, if any is present.
	 *
	 * @param options
	 *            The options to set all options to which are an xzwo counterpart.
	 * @return
	 *         New options initialized to permitted values.
	 */
	public static TelephonyRouterForwarderOptions fromXzwo(final TelrtForwarderOptions options) {
		return Builder.fromXzwo(options).build();
	}

    /**
     * Retrieves whether early media is enabled by default.
     *
     * @return
     *         {@code true} if early media is enabled by default; {@code false} otherwise.
     */
    public static boolean getEarlyMediaDefault() {
        // Each default getter delegates to the xzwo type, so both representations share the same
        // defaults. store(true) writes these values for defaulted flags.
        return TelrtForwarderOptions.getEarlyMediaDefault();
    }

    /**
     * Retrieves whether call transfers are allowed by default.
     *
     * @return
     *         {@code true} if call transfers are allowed by default; {@code false} otherwise.
     */
    public static boolean getTransferDefault() {
        return TelrtForwarderOptions.getTransferDefault();
    }

    /**
     * Retrieves whether recording of masters is enabled by default.
     *
     * @return
     *         {@code true} if recording of masters is enabled by default; {@code false} otherwise.
     */
    public static boolean getRecordMasterDefault() {
        return TelrtForwarderOptions.getRecordMasterDefault();
    }

    /**
     * Retrieves whether recording of slaves is enabled by default.
     *
     * @return
     *         {@code true} if recording of slaves is enabled by default; {@code false} otherwise.
     */
    public static boolean getRecordSlaveDefault() {
        return TelrtForwarderOptions.getRecordSlaveDefault();
    }

    /**
     * Retrieves whether an announcement is played to master parties by default.
     *
     * @return
     *         {@code true} if an announcement is played to masters by default; {@code false} otherwise.
     */
    public static boolean getAnnouncementMasterDefault() {
        return TelrtForwarderOptions.getAnnouncementMasterDefault();
    }

    /**
     * Retrieves whether an announcement is played to slave parties by default.
     *
     * @return
     *         {@code true} if an announcement is played to slaves by default; {@code false} otherwise.
     */
    public static boolean getAnnouncementSlaveDefault() {
        return TelrtForwarderOptions.getAnnouncementSlaveDefault();
    }

    /**
     * Retrieves whether legs are marked with a transfer id by default.
     *
     * @return
     *         {@code true} if transfer ids for legs are enabled by default; {@code false} otherwise.
     */
    public static boolean getTrMarkDefault() {
        return TelrtForwarderOptions.getTrMarkDefault();
    }

    private final PbDefaultable<Boolean> earlyMedia;
    private final PbDefaultable<Boolean> transfer;
    private final PbOptional<CsObjectRecordName> telephonyForwardingStackName;
    private final PbOptional<CsObjectRecordName> mediaRecorderName;
    private final PbDefaultable<Boolean> announcementMaster;
    private final PbDefaultable<Boolean> announcementSlave;
    private final PbOptional<CsObjectRecordName> mediaSourceName;
    private final PbDefaultable<Boolean> trMark;
    private final PbStore unknownOptions;
    /**
     * Cached hash code where 0 means "not yet computed". If the computed value really is 0, it is
     * recomputed on every call, which gives the same result. All other fields are final, so
     * concurrent callers that both compute it store the same value.
     */
    private int hash;

    /**
     * Every field is copied by reference from the builder, so later changes to that builder do not
     * affect this instance. The builder never holds null here because each of its setters rejects
     * null.
     */
    private TelephonyRouterForwarderOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        earlyMedia = builder.getEarlyMedia();
        transfer = builder.getTransfer();
        telephonyForwardingStackName = builder.getTelephonyForwardingStackName();
        mediaRecorderName = builder.getMediaRecorderName();
        announcementMaster = builder.getAnnouncementMaster();
        announcementSlave = builder.getAnnouncementSlave();
        mediaSourceName = builder.getMediaSourceName();
        trMark = builder.getTrMark();
        unknownOptions = builder.getUnknownOptions();
    }

    /**
     * The value of this option controls whether early media is enabled depending on a flag or returns the default if
     * set to the default.
     *
     * @return
     *         The value.
     */
    public PbDefaultable<Boolean> getEarlyMedia() {
        return earlyMedia;
    }

    /**
     * The value of this option controls whether call transfers are allowed depending on a flag or returns the default
     * if set to the default.
     *
     * @return
     *         The value.
     */
    public PbDefaultable<Boolean> getTransfer() {
        return transfer;
    }

    /**
     * The value of this option is the name of the telephony forwarding stack. If the option is absent no telephony
     * forwarding stack is used.
     *
     * @return
     *         The value.
     */
    public PbOptional<CsObjectRecordName> getTelephonyForwardingStackName() {
        return telephonyForwardingStackName;
    }

    /**
     * The value of this option is the name of a media recorder. If the option is absent no media recorder is used.
     *
     * @return
     *         The value.
     */
    public PbOptional<CsObjectRecordName> getMediaRecorderName() {
        return mediaRecorderName;
    }

    /**
     * The value of this option controls whether an announcement is played to master parties depending on a flag or
     * returns the default if set to the default.
     *
     * @return
     *         The value.
     */
    public PbDefaultable<Boolean> getAnnouncementMaster() {
        return announcementMaster;
    }

    /**
     * The value of this option controls whether an announcement is played to slave parties depending on a flag or
     * returns the default if set to the default.
     *
     * @return
     *         The value.
     */
    public PbDefaultable<Boolean> getAnnouncementSlave() {
        return announcementSlave;
    }

    /**
     * The value of this option is the name of a media source. If the option is absent no media source is used.
     *
     * @return
     *         The value.
     */
    public PbOptional<CsObjectRecordName> getMediaSourceName() {
        return mediaSourceName;
    }

    /**
     * The value of this option controls whether legs should be marked with a transfer id depending on a flag or
     * returns the default if set to the default.
     *
     * @return
     *         The value.
     */
    public PbDefaultable<Boolean> getTrMark() {
        return trMark;
    }

    /**
     * A collection of all options present in the used store which could not be interpreted as option.
     *
     * @return
     *         All unknown options.
     */
    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Converts the options to the corresponding store representation.
     *
     * @param includeDefaults
     *            A flag indicating whether to add options which represent the default to the store (in which case the
     *            default is written explicitly).
     * @return
     *         The store representation.
     */
    public PbStore store(final boolean includeDefaults) {
        // Builds a fresh store on every call. The instance itself is never changed, so calling
        // this repeatedly with the same flag yields equal stores.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // A flag is written only when it was set explicitly or when includeDefaults asks for it.
        // With includeDefaults set, a defaulted flag is written as the shared default taken from
        // the xzwo type, so the stored value stays fixed even if that default changes later.
        if (!earlyMedia.isDefault() || includeDefaults) {
            // The cast unboxes the Boolean returned by orDefault so the primitive setValueBool
            // overload receives it.
            storeBuilder.setValueBool(Values.EARLY_MEDIA.getAddress(),
                    (boolean) earlyMedia.orDefault(getEarlyMediaDefault()));
        }

        if (!transfer.isDefault() || includeDefaults) {
            storeBuilder.setValueBool(Values.TRANSFER.getAddress(), (boolean) transfer.orDefault(getTransferDefault()));
        }

        // Names have no default value: an empty Optional writes no key, whatever includeDefaults
        // says. Restoring the result therefore yields an empty Optional again.
        if (telephonyForwardingStackName.isPresent()) {
            storeBuilder.setValue(Values.TELEPHONY_FORWARDING_STACK_NAME.getAddress(), telephonyForwardingStackName
                    .get());
        }

        if (mediaRecorderName.isPresent()) {
            storeBuilder.setValue(Values.MEDIA_RECORDER_NAME.getAddress(), mediaRecorderName.get());
        }

        if (!announcementMaster.isDefault() || includeDefaults) {
            storeBuilder.setValueBool(Values.ANNOUNCEMENT_MASTER.getAddress(), (boolean) announcementMaster
                    .orDefault(getAnnouncementMasterDefault()));
        }

        if (!announcementSlave.isDefault() || includeDefaults) {
            storeBuilder.setValueBool(Values.ANNOUNCEMENT_SLAVE.getAddress(), (boolean) announcementSlave
                    .orDefault(getAnnouncementSlaveDefault()));
        }

        if (mediaSourceName.isPresent()) {
            storeBuilder.setValue(Values.MEDIA_SOURCE_NAME.getAddress(), mediaSourceName.get());
        }

        if (!trMark.isDefault() || includeDefaults) {
            storeBuilder.setValueBool(Values.TR_MARK.getAddress(), (boolean) trMark.orDefault(getTrMarkDefault()));
        }

        // Unknown options are merged after all known keys are set. Restore removes every known key
        // from the unknown options, so an instance built by restore carries no known key in them.
        storeBuilder.merge(unknownOptions, true);
        return storeBuilder.build();
    }

    /**
     * Converts the options to a corresponding xzwo type options builder with all options which have an xzwo type
     * counterpart set to the corresponding value.
     *
     * @return
     *         The options converted to an xzwo type options builder.
     */
	public TelrtForwarderOptions.Builder toXzwoBuilder() {
		// The field mapping is telephonyForwardingStackName to TelfwStackName, mediaRecorderName
		// to RecStackName and mediaSourceName to MsProviderName. It must stay the mirror of
		// fromXzwo so that a round trip keeps every option. Defaultable and Optional values are
		// passed unchanged, so defaults stay defaults.
		final TelrtForwarderOptions.Builder builder = TelrtForwarderOptions.Builder.newInstance()
				.setEarlyMedia(earlyMedia)
				.setTransfer(transfer)
				.setTelfwStackName(telephonyForwardingStackName)
				.setRecStackName(mediaRecorderName)
				.setAnnouncementMaster(announcementMaster)
				.setAnnouncementSlave(announcementSlave)
				.setMsProviderName(mediaSourceName)
				.setTrMark(trMark)
				.setUnknownOptions(unknownOptions);
		return builder;
	}

    /**
     * Converts the options to a corresponding xzwo type options instance with all options which have an xzwo type
     * counterpart set to the corresponding value.
     *
     * @return
     *         The options converted to an xzwo type options.
     */
    public TelrtForwarderOptions toXzwo() {
        return toXzwoBuilder().build();
    }

    /**
     * Instantiates a new builder initialized to the same option values as this options object. Unknown options are
     * copied into the new builder.
     *
     * @return
     *         A new builder.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Reads the cache into a local once, so a concurrent write of the field between the check
        // and the return cannot change what this call returns.
        int result = hash;

        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + earlyMedia.hashCode();
            result = prime * result + transfer.hashCode();
            result = prime * result + telephonyForwardingStackName.hashCode();
            result = prime * result + mediaRecorderName.hashCode();
            result = prime * result + announcementMaster.hashCode();
            result = prime * result + announcementSlave.hashCode();
            result = prime * result + mediaSourceName.hashCode();
            result = prime * result + trMark.hashCode();
            result = prime * result + unknownOptions.hashCode();
            // Written only after the full value is computed, so another caller never sees a partly
            // combined hash. The hash covers exactly the same nine fields that equals compares,
            // and both lists must change together.
            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof TelephonyRouterForwarderOptions)) {
            return false;
        }

        final TelephonyRouterForwarderOptions other = (TelephonyRouterForwarderOptions) obj;

        // Shortcut that is valid only because both hashes are cached and derived from the same
        // fields compared below. A cached 0 means "unknown", so the shortcut is skipped and the
        // full comparison runs.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!earlyMedia.equals(other.earlyMedia)) {
            return false;
        }

        if (!transfer.equals(other.transfer)) {
            return false;
        }

        if (!telephonyForwardingStackName.equals(other.telephonyForwardingStackName)) {
            return false;
        }

        if (!mediaRecorderName.equals(other.mediaRecorderName)) {
            return false;
        }

        if (!announcementMaster.equals(other.announcementMaster)) {
            return false;
        }

        if (!announcementSlave.equals(other.announcementSlave)) {
            return false;
        }

        if (!mediaSourceName.equals(other.mediaSourceName)) {
            return false;
        }

        if (!trMark.equals(other.trMark)) {
            return false;
        }

        // Unknown options take part in equality, so two instances with identical known options but
        // different leftover store content are not equal.
        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    /**
     * Retrieves a printable string representation of the {@link TelephonyRouterForwarderOptions} instance.
     *
     * @return
     *         The printable string.
     */
    @Override
    public String toString() {
        // Uses the compact form without defaults, so an instance built from an empty builder
        // prints as an empty store.
        return store(false).toString();
    }

    /**
     * A builder for {@link TelephonyRouterForwarderOptions} instances.
     */
    public static final class Builder {

        /**
         * Instantiates a new empty builder.
         *
         * @return
         *         A new empty builder.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Instantiates a new builder filled with the options from the given options.
         *
         * @param source
         *            The options to instantiate a builder from.
         * @return
         *         A new builder.
         */
        public static Builder copyOf(final TelephonyRouterForwarderOptions source) {
            return new Builder(source);
        }

		/**
		 * Instantiates new options from the given store. All options present in the store are set to the corresponding
		 * type and form. Unknown options are set to their existing content, if any is present.
		 * <p>
		 * All options present in the store have default values and need not to be present in the store. Absent options
		 * have the default value.
		 *
		 * @param store
		 *            The store to read options from.
		 * @return
		 *         New options initialized from values present in the given store.
		 */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            // Starts from a full copy of the input and deletes every known address. What remains
            // becomes the unknown options, so unrecognised keys are kept for the next store().
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // Iterates every Values constant, so adding a constant automatically keeps its key out
            // of the unknown options. The new key still needs its own read block below, and its
            // own write in store(), or it is dropped.
            for (final PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            // An absent key leaves the builder's default in place. A known key that getValueBool
            // cannot return as a boolean also yields empty, and because its key was already
            // deleted above it is not kept among the unknown options either.
            final PbOptional<Boolean> earlyMedia = store.getValueBool(Values.EARLY_MEDIA.getAddress());

            if (earlyMedia.isPresent()) {
                builder.setEarlyMedia(earlyMedia.get());
            }

            final PbOptional<Boolean> transfer = store.getValueBool(Values.TRANSFER.getAddress());

            if (transfer.isPresent()) {
                builder.setTransfer(transfer.get());
            }

            // fromString turns the stored value into an optional name. An empty result leaves the
            // builder at Optional.empty(), and the key was already deleted from the unknown
            // options.
            final PbOptional<CsObjectRecordName> telephonyForwardingStackName = CsObjectRecordName
                    .fromString(store.getValue(Values.TELEPHONY_FORWARDING_STACK_NAME.getAddress()));

            if (telephonyForwardingStackName.isPresent()) {
                builder.setTelephonyForwardingStackName(telephonyForwardingStackName);
            }

            final PbOptional<CsObjectRecordName> mediaRecorderName = CsObjectRecordName.fromString(store
                    .getValue(Values.MEDIA_RECORDER_NAME.getAddress()));

            if (mediaRecorderName.isPresent()) {
                builder.setMediaRecorderName(mediaRecorderName);
            }

            final PbOptional<Boolean> announcementMaster = store.getValueBool(Values.ANNOUNCEMENT_MASTER.getAddress());

            if (announcementMaster.isPresent()) {
                builder.setAnnouncementMaster(announcementMaster.get());
            }

            final PbOptional<Boolean> announcementSlave = store.getValueBool(Values.ANNOUNCEMENT_SLAVE.getAddress());

            if (announcementSlave.isPresent()) {
                builder.setAnnouncementSlave(announcementSlave.get());
            }

            final PbOptional<CsObjectRecordName> mediaSourceName = CsObjectRecordName.fromString(store
                    .getValue(Values.MEDIA_SOURCE_NAME.getAddress()));

            if (mediaSourceName.isPresent()) {
                builder.setMediaSourceName(mediaSourceName);
            }

            final PbOptional<Boolean> trMark = store.getValueBool(Values.TR_MARK.getAddress());

            if (trMark.isPresent()) {
                builder.setTrMark(trMark.get());
            }

            // Set last, after all known keys have been removed from the copy.
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

		/**
		 * Instantiates new options from the given options. All options are set to their counterpart type. Unknown
		 * options are set to their existing content, if any is present.
		 *
		 * @param options
		 *            The options to read options from.
		 * @return
		 *         New options initialized to values present in the given options.
		 */
		public static Builder fromXzwo(final TelrtForwarderOptions options) {
			PbArguments.checkNotNull(options, "options");
			// Mirror of toXzwoBuilder, using the same name mapping. The unknown options are taken
			// from the xzwo object as they are.
			final Builder builder = newInstance()
					.setEarlyMedia(options.getEarlyMedia())
					.setTransfer(options.getTransfer())
					.setTelephonyForwardingStackName(options.getTelfwStackName())
					.setMediaRecorderName(options.getRecStackName())
					.setAnnouncementMaster(options.getAnnouncementMaster())
					.setAnnouncementSlave(options.getAnnouncementSlave())
					.setMediaSourceName(options.getMsProviderName())
					.setTrMark(options.getTrMark())
					.setUnknownOptions(options.getUnknownOptions());
			return builder;
		}

		private PbDefaultable<Boolean> earlyMedia;
        private PbDefaultable<Boolean> transfer;
        private PbOptional<CsObjectRecordName> telephonyForwardingStackName;
        private PbOptional<CsObjectRecordName> mediaRecorderName;
        private PbDefaultable<Boolean> announcementMaster;
        private PbDefaultable<Boolean> announcementSlave;
        private PbOptional<CsObjectRecordName> mediaSourceName;
        private PbDefaultable<Boolean> trMark;
        private PbStore unknownOptions;

        /**
         * These starting values define the default instance. Changing them changes what
         * store(false) omits and what getDefaultInstance returns.
         */
        private Builder() {
            earlyMedia = PbDefaultable.getDefault();
            transfer = PbDefaultable.getDefault();
            telephonyForwardingStackName = PbOptional.empty();
            mediaRecorderName = PbOptional.empty();
            announcementMaster = PbDefaultable.getDefault();
            announcementSlave = PbDefaultable.getDefault();
            mediaSourceName = PbOptional.empty();
            trMark = PbDefaultable.getDefault();
            unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Shares the source's unknown-options store by reference rather than copying its entries.
         * Later setters replace references and never change the source.
         */
        private Builder(final TelephonyRouterForwarderOptions source) {
            PbArguments.checkNotNull(source, "source");
            earlyMedia = source.getEarlyMedia();
            transfer = source.getTransfer();
            telephonyForwardingStackName = source.getTelephonyForwardingStackName();
            mediaRecorderName = source.getMediaRecorderName();
            announcementMaster = source.getAnnouncementMaster();
            announcementSlave = source.getAnnouncementSlave();
            mediaSourceName = source.getMediaSourceName();
            trMark = source.getTrMark();
            unknownOptions = source.getUnknownOptions();
        }

        /**
         * @see #setEarlyMedia(Defaultable)
         */
        public PbDefaultable<Boolean> getEarlyMedia() {
            return earlyMedia;
        }

        /**
         * Controls whether early media should be enabled.
         * <p>
         * If this option is not set the singleton default value is used.
         *
         * @param earlyMedia
         *            A non-null defaultable value indicating whether early media should be enabled (default value
         *            in the builder: {@code Defaultable<Boolean>.getDefault()}, i.e., the singleton default value).
         * @return
         *         This builder.
         */
        public Builder setEarlyMedia(final PbDefaultable<Boolean> earlyMedia) {
            PbArguments.checkNotNull(earlyMedia, "earlyMedia");
            this.earlyMedia = earlyMedia;
            return this;
        }

        /**
         * Controls whether early media should be enabled. This convenience method is equivalent to
         * {@code setEarlyMedia(Defaultable.of(earlyMedia))}.
         *
         * @param earlyMedia
         *            A boolean flag indicating whether early media should be enabled ({@code null} corresponds to
         *            {@link #setEarlyMedia(Defaultable) Defaultable.getDefault()}).
         * @return
         *         This builder.
         */
        public Builder setEarlyMedia(final Boolean earlyMedia) {
            // Defaultable.of is documented here to map null to the default. A null Boolean
            // therefore clears an explicit setting instead of failing.
            return setEarlyMedia(PbDefaultable.of(earlyMedia));
        }

        /**
         * Controls whether early media should be enabled. This convenience method is equivalent to
         * {@code setEarlyMedia(Boolean.valueOf(earlyMedia))}.
         *
         * @param earlyMedia
         *            A flag indicating whether early media should be enabled.
         * @return
         *         This builder.
         */
        public Builder setEarlyMedia(final boolean earlyMedia) {
            return setEarlyMedia(Boolean.valueOf(earlyMedia));
        }

        /**
         * @see #setTransfer(Defaultable)
         */
        public PbDefaultable<Boolean> getTransfer() {
            return transfer;
        }

        /**
         * Controls whether transfers should be allowed.
         * <p>
         * If this option is not set the singleton default value is used.
         *
         * @param transfer
         *            A non-null defaultable value indicating whether transfers should be allowed (default value in
         *            the builder: {@code Defaultable<Boolean>.getDefault()}, i.e., the singleton default value).
         * @return
         *         This builder.
         */
        public Builder setTransfer(final PbDefaultable<Boolean> transfer) {
            PbArguments.checkNotNull(transfer, "transfer");
            this.transfer = transfer;
            return this;
        }

        /**
         * Controls whether transfers should be allowed. This convenience method is equivalent to
         * {@code setTransfer(Defaultable.of(transfer))}.
         *
         * @param transfer
         *            A boolean flag indicating whether transfers should be allowed ({@code null} corresponds to
         *            {@link #setTransfer(Defaultable) Defaultable.getDefault()}).
         * @return
         *         This builder.
         */
        public Builder setTransfer(final Boolean transfer) {
            return setTransfer(PbDefaultable.of(transfer));
        }

        /**
         * Controls whether transfers should be allowed. This convenience method is equivalent to
         * {@code setTransfer(Boolean.valueOf(transfer))}.
         *
         * @param transfer
         *            A flag indicating whether transfers should be allowed.
         * @return
         *         This builder.
         */
        public Builder setTransfer(final boolean transfer) {
            return setTransfer(Boolean.valueOf(transfer));
        }

        /**
         * @see #setTelephonyForwardingStackName(Optional)
         */
        public PbOptional<CsObjectRecordName> getTelephonyForwardingStackName() {
            return telephonyForwardingStackName;
        }

        /**
         * Controls the name of the telephony forwarding stack to use.
         * <p>
         * If the name is absent no telephony forwarding stack will be used.
         *
         * @param telephonyForwardingStackName
         *            An optional value indicating the telephony forwarding stack to use (default value in the builder:
         *            {@link Optional#empty()}).
         * @return
         *         This builder.
         */
        public Builder setTelephonyForwardingStackName(final PbOptional<CsObjectRecordName> telephonyForwardingStackName) {
            PbArguments.checkNotNull(telephonyForwardingStackName, "telephonyForwardingStackName");
            this.telephonyForwardingStackName = telephonyForwardingStackName;
            return this;
        }

        /**
         * Controls the name of the telephony forwarding stack to use.
         * <p>
         * This is a convenience method which is equivalent to {@code setTelephonyForwardingStackName(Optional.of(telephonyForwardingStackName))}.
         *
         * @param telephonyForwardingStackName
         *            The name of the telephony forwarding stack to use, not {@code null}.
         * @return
         *         This builder.
         */
        public Builder setTelephonyForwardingStackName(final CsObjectRecordName telephonyForwardingStackName) {
            // Optional.of is used rather than an empty Optional for null, so clearing a name
            // requires the Optional overload with Optional.empty().
            return setTelephonyForwardingStackName(PbOptional.of(telephonyForwardingStackName));
        }

        /**
         * Controls the name of the telephony forwarding stack to use.
         * <p>
         * This is a convenience method which is equivalent to {@code setTelephonyForwardingStackName(CsObjectRecordName.newInstance(telephonyForwardingStackName))}.
         *
         * @param telephonyForwardingStackName
         *            The name of the telephony forwarding stack to use, not null or empty or wrong format.
         * @return
         *         This builder.
         */
        public Builder setTelephonyForwardingStackName(final String telephonyForwardingStackName) {
            // The string is parsed by CsObjectRecordName.newInstance, so any format rejection
            // happens here, at set time, not at build().
            return setTelephonyForwardingStackName(CsObjectRecordName.newInstance(telephonyForwardingStackName));
        }

        /**
         * @see #setMediaRecorderName(Optional)
         */
        public PbOptional<CsObjectRecordName> getMediaRecorderName() {
            return mediaRecorderName;
        }

        /**
         * Controls the name of the media recorder to use.
         * <p>
         * If the name is absent no media recorder will be used.
         *
         * @param mediaRecorderName
         *            An optional value indicating the media recorder to use (default value in the builder:
         *            {@link Optional#empty()}).
         * @return
         *         This builder.
         */
        public Builder setMediaRecorderName(final PbOptional<CsObjectRecordName> mediaRecorderName) {
            PbArguments.checkNotNull(mediaRecorderName, "mediaRecorderName");
            this.mediaRecorderName = mediaRecorderName;
            return this;
        }

        /**
         * Controls the name of the media recorder to use.
         * <p>
         * This is a convenience method which is equivalent to {@code setMediaRecorderName(Optional.of(mediaRecorderName))}.
         *
         * @param mediaRecorderName
         *            The name of the media recorder to use, not {@code null}.
         * @return
         *         This builder.
         */
        public Builder setMediaRecorderName(final CsObjectRecordName mediaRecorderName) {
            return setMediaRecorderName(PbOptional.of(mediaRecorderName));
        }

        /**
         * Controls the name of the media recorder to use.
         * <p>
         * This is a convenience method which is equivalent to {@code setMediaRecorderName(CsObjectRecordName.newInstance(mediaRecorderName))}.
         *
         * @param mediaRecorderName
         *            The name of the media recorder to use, not null or empty or wrong format.
         * @return
         *         This builder.
         */
        public Builder setMediaRecorderName(final String mediaRecorderName) {
            return setMediaRecorderName(CsObjectRecordName.newInstance(mediaRecorderName));
        }

        /**
         * @see #setAnnouncementMaster(Defaultable)
         */
        public PbDefaultable<Boolean> getAnnouncementMaster() {
            return announcementMaster;
        }

        /**
         * Controls whether an announcement should be played for master parties.
         * <p>
         * If this option is not set the singleton default value is used.
         *
         * @param announcementMaster
         *            A non-null defaultable value indicating whether an announcement should be played for master
         *            parties (default value in the builder: {@code Defaultable<Boolean>.getDefault()}, i.e., the
         *            singleton default value).
         * @return
         *         This builder.
         */
        public Builder setAnnouncementMaster(final PbDefaultable<Boolean> announcementMaster) {
            PbArguments.checkNotNull(announcementMaster, "announcementMaster");
            this.announcementMaster = announcementMaster;
            return this;
        }

        /**
         * Controls whether an announcement should be played for master parties. This convenience method is equivalent to
         * {@code setAnnouncementMaster(Defaultable.of(announcementMaster))}.
         *
         * @param announcementMaster
         *            A boolean flag indicating whether an announcement should be played for master parties. ({@code
         *            null} corresponds to {@link #setAnnouncementMaster(Defaultable) Defaultable.getDefault()}).
         * @return
         *         This builder.
         */
        public Builder setAnnouncementMaster(final Boolean announcementMaster) {
            return setAnnouncementMaster(PbDefaultable.of(announcementMaster));
        }

        /**
         * Controls whether an announcement should be played for master parties. This convenience method is equivalent to
         * {@code setAnnouncementMaster(Boolean.valueOf(announcementMaster))}.
         *
         * @param announcementMaster
         *            A flag indicating whether an announcement should be played for master parties.
         * @return
         *         This builder.
         */
        public Builder setAnnouncementMaster(final boolean announcementMaster) {
            return setAnnouncementMaster(Boolean.valueOf(announcementMaster));
        }

        /**
         * @see #setAnnouncementSlave(Defaultable)
         */
        public PbDefaultable<Boolean> getAnnouncementSlave() {
            return announcementSlave;
        }

        /**
         * Controls whether an announcement should be played for slave parties.
         * <p>
         * If this option is not set the singleton default value is used.
         *
         * @param announcementSlave
         *            A non-null defaultable value indicating whether an announcement should be played for slave parties
         *            (default value in the builder: {@code Defaultable<Boolean>.getDefault()}, i.e., the singleton
         *            default value).
         * @return
         *         This builder.
         */
        public Builder setAnnouncementSlave(final PbDefaultable<Boolean> announcementSlave) {
            PbArguments.checkNotNull(announcementSlave, "announcementSlave");
            this.announcementSlave = announcementSlave;
            return this;
        }

        /**
         * Controls whether an announcement should be played for slave parties. This convenience method is equivalent to
         * {@code setAnnouncementSlave(Defaultable.of(announcementSlave))}.
         *
         * @param announcementSlave
         *            A boolean flag indicating whether an announcement should be played for slave parties. ({@code
         *            null} corresponds to {@link #setAnnouncementSlave(Defaultable) Defaultable.getDefault()}).
         * @return
         *         This builder.
         */
        public Builder setAnnouncementSlave(final Boolean announcementSlave) {
            return setAnnouncementSlave(PbDefaultable.of(announcementSlave));
        }

        /**
         * Controls whether an announcement should be played for slave parties. This convenience method is equivalent to
         * {@code setAnnouncementSlave(Boolean.valueOf(announcementSlave))}.
         *
         * @param announcementSlave
         *            A flag indicating whether an announcement should be played for slave parties.
         * @return
         *         This builder.
         */
        public Builder setAnnouncementSlave(final boolean announcementSlave) {
            return setAnnouncementSlave(Boolean.valueOf(announcementSlave));
        }

        /**
         * @see #setMediaSourceName(Optional)
         */
        public PbOptional<CsObjectRecordName> getMediaSourceName() {
            return mediaSourceName;
        }

        /**
         * Controls the name of the media source to use.
         * <p>
         * If the name is absent no media source will be used.
         *
         * @param mediaSourceName
         *            An optional value indicating the media source to use (default value in the builder:
         *            {@link Optional#empty()}).
         * @return
         *         This builder.
         */
        public Builder setMediaSourceName(final PbOptional<CsObjectRecordName> mediaSourceName) {
            PbArguments.checkNotNull(mediaSourceName, "mediaSourceName");
            this.mediaSourceName = mediaSourceName;
            return this;
        }

        /**
         * Controls the name of the media source to use.
         * <p>
         * This is a convenience method which is equivalent to {@code setMediaSourceName(Optional.of(mediaSourceName))}.
         *
         * @param mediaSourceName
         *            The name of the media source to use, not {@code null}.
         * @return
         *         This builder.
         */
        public Builder setMediaSourceName(final CsObjectRecordName mediaSourceName) {
            return setMediaSourceName(PbOptional.of(mediaSourceName));
        }

        /**
         * Controls the name of the media source to use.
         * <p>
         * This is a convenience method which is equivalent to {@code setMediaSourceName(CsObjectRecordName.newInstance(mediaSourceName))}.
         *
         * @param mediaSourceName
         *            The name of the media source to use, not null or empty or wrong format.
         * @return
         *         This builder.
         */
        public Builder setMediaSourceName(final String mediaSourceName) {
            return setMediaSourceName(CsObjectRecordName.newInstance(mediaSourceName));
        }

        /**
         * @see #setTrMark(Defaultable)
         */
        public PbDefaultable<Boolean> getTrMark() {
            return trMark;
        }

        /**
         * Controls whether legs should be marked with a transfer id.
         * <p>
         * If this option is not set the singleton default value is used.
         *
         * @param trMark
         *            A non-null defaultable value indicating whether legs should be marked with a transfer id (default
         *            value in the builder: {@code Defaultable<Boolean>.getDefault()}, i.e., the singleton default
         *            value).
         * @return
         *         This builder.
         */
        public Builder setTrMark(final PbDefaultable<Boolean> trMark) {
            PbArguments.checkNotNull(trMark, "trMark");
            this.trMark = trMark;
            return this;
        }

        /**
         * Controls whether legs should be marked with a transfer id. This convenience method is equivalent to
         * {@code setTrMark(Defaultable.of(trMark))}.
         *
         * @param trMark
         *            A boolean flag indicating whether legs should be marked with a transfer id. ({@code null}
         *            corresponds to {@link #setTrMark(Defaultable) Defaultable.getDefault()}).
         * @return
         *         This builder.
         */
        public Builder setTrMark(final Boolean trMark) {
            return setTrMark(PbDefaultable.of(trMark));
        }

        /**
         * Controls whether legs should be marked with a transfer id. This convenience method is equivalent to
         * {@code setTrMark(Boolean.valueOf(trMark))}.
         *
         * @param trMark
         *            A flag indicating whether legs should be marked with a transfer id.
         * @return
         *         This builder.
         */
        public Builder setTrMark(final boolean trMark) {
            return setTrMark(Boolean.valueOf(trMark));
        }

        /**
         * @see #setUnknownOptions(Store)
         */
        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        /**
         * Stores unknown options. The value is returned by
         * {@link TelephonyRouterForwarderOptions#getUnknownOptions() getUnknownOptions} invoked on
         * {@link TelephonyRouterForwarderOptions} instances constructed by this builder and is merged into their store
         * representation.
         *
         * @param unknownOptions
         *            The value of unknown options.
         * @return
         *         This builder.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * @return
         *         Filled set of options.
         */
        public TelephonyRouterForwarderOptions build() {
            // Each call creates a new immutable instance. The builder can still be changed and
            // built again.
            return new TelephonyRouterForwarderOptions(this);
        }

        /**
         * @see TelephonyRouterForwarderOptions#store(boolean)
         */
        public PbStore store(final boolean includeDefaults) {
            // This and the other delegating methods below build a throwaway instance on every
            // call.
            return build().store(includeDefaults);
        }

        /**
         * @see TelephonyRouterForwarderOptions#toXzwoBuilder()
         */
		public TelrtForwarderOptions.Builder toXzwoBuilder() {
            return build().toXzwoBuilder();
        }

        /**
         * @see TelephonyRouterForwarderOptions#toXzwo()
         */
        public TelrtForwarderOptions toXzwo() {
            return build().toXzwo();
        }

        @Override
        public int hashCode() {
            // Derived from a freshly built instance, so the value changes whenever a setter
            // changes the builder. A builder kept in a hash-based collection cannot be found again
            // after it is changed.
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
            // Two builders are equal exactly when the options they would build are equal. The
            // builder is compared only with another Builder, never with a built options instance.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Enumeration defining all the key names known to the {@link Builder} class.
     */
    public static enum Values implements PbStoreField {

        /**
         * The value of this option controls whether early media is enabled depending on a flag or returns the default.
         */
        EARLY_MEDIA("earlyMedia"),

        /**
         * The value of this option controls whether call transfers are allowed depending on a flag or returns the
         * default if set to the default.
         */
        TRANSFER("transfer"),

        /**
         * The value of this option is the name of the telephony forwarding stack.
         */
        TELEPHONY_FORWARDING_STACK_NAME("telephonyForwardingStackName"),

        /**
         * The value of this option is the name of a media recorder.
         */
        MEDIA_RECORDER_NAME("mediaRecorderName"),

        /**
         * The value of this option controls whether an announcement is played to master parties.
         */
        ANNOUNCEMENT_MASTER("announcementMaster"),

        /**
         * The value of this option controls whether an announcement is played to slave parties.
         */
        ANNOUNCEMENT_SLAVE("announcementSlave"),

        /**
         * The value of this option is the name of a media source.
         */
        MEDIA_SOURCE_NAME("mediaSourceName"),

        /**
         * The value of this option controls whether legs should be marked with a transfer id.
         */
        TR_MARK("trMark");

        private final PbStoreAddress address;

        /**
         * The address string is the key used in stored data. Renaming it makes previously stored
         * values unreadable: they are dropped by restore, because the old key would then land
         * among the unknown options only if no constant still has that name.
         */
        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * Retrieves the store address associated with the enumeration constant.
         *
         * @return
         *         The store address for the store field.
         */
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
