package de.galberex.anfe.config.media_negotiation_via_sdp;

import de.galberex.base.Arguments;
import de.galberex.base.Count;
import de.galberex.base.Count64;
import de.galberex.base.Defaultable;
import de.galberex.base.Increment;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.StoreOptions;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.imn.ImnOptions;
import de.galberex.xzwo.media.MediaQueueOptions;
import de.galberex.xzwo.media.MediaSetup;
import de.galberex.xzwo.mns.MnsDefaults;
import de.galberex.xzwo.mns.MnsFlag;
import de.galberex.xzwo.mns.MnsNullFlag;
import de.galberex.xzwo.mns.MnsOptions;
import de.galberex.xzwo.mns.MnsSecurity;
import de.galberex.xzwo.mns.payload.MnsPayloadFlag;
import de.galberex.xzwo.mns.payload.MnsPayloadRtpMap;
import de.galberex.xzwo.mns.payload.MnsPayloadRtpMask;
import de.galberex.xzwo.mns.payload.MnsPayloadSecurityFlag;
import de.galberex.xzwo.mns.sdp.MnsSdpFilter;
import de.galberex.xzwo.mns.transport.MnsTransportFlag;
import de.galberex.xzwo.pb.PbFlagSet;
import de.galberex.xzwo.sdp.SdpAddress;
import de.galberex.xzwo.sdp.SdpValueUserName;

/**
 * Immutable set of SDP media negotiation options. Every field except defaults, networkOptions and
 * unknownOptions is a Defaultable: an unset field is resolved against the MnsDefaults profile only
 * when it is stored, so changing defaults also changes what every unset field resolves to.
 */
public final class MediaNegotiationViaSdpOptions {

	/**
	 * Built from an empty builder, so it holds MnsDefaults.STANDARD, the default network options,
	 * every Defaultable unset and an empty unknown options store. Storing it without
	 * includeDefaults writes only the network options entry.
	 */
	private static final MediaNegotiationViaSdpOptions DEFAULT_INSTANCE =
			new MediaNegotiationViaSdpOptions(Builder.newInstance());

	// Static constructors, utils, ... ------------------------------------------------------------

	public static MediaNegotiationViaSdpOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Any entry that is missing or cannot be parsed is left at its builder default instead of
	 * failing. Entries with addresses this class does not know are kept as unknown options and
	 * written back by store().
	 */
	public static MediaNegotiationViaSdpOptions restore(final Store store) {
		return Builder.restore(store).build();
	}

	// @formatter:off
	public static PbFlagSet<MnsFlag> getFlagsDefault(final MnsDefaults defaults) { return MnsOptions.getFlagsDefault(defaults); }
	public static MnsSecurity getSecurityDefault(final MnsDefaults defaults) { return MnsOptions.getSecurityDefault(defaults); }
	public static Count getMaxTentativeAnswersDefault() { return MnsOptions.getMaxTentativeAnswersDefault(); }
	public static boolean getEndToAccessEdgeMediaSecurityDefault() { return MnsOptions.getEndToAccessEdgeMediaSecurityDefault(); }
	public static PbFlagSet<MnsNullFlag> getNullFlagsDefault(final MnsDefaults defaults) { return MnsOptions.getNullFlagsDefault(defaults); }
	public static PbFlagSet<MnsTransportFlag> getTransportFlagsDefault(final MnsDefaults defaults) { return MnsOptions.getTransportFlagsDefault(defaults); }
	public static ImnOptions getTransportImnOptionsDefault(final MnsDefaults defaults) { return MnsOptions.getTransportImnOptionsDefault(defaults); }

	public static PbFlagSet<MnsPayloadFlag> getPayloadFlagsDefault(final MnsDefaults defaults) { return MnsOptions.getPayloadFlagsDefault(defaults); }
	public static PbFlagSet<MnsPayloadSecurityFlag> getPayloadSecurityFlagsDefault() { return MnsOptions.getPayloadSecurityFlagsDefault(); }
	public static Optional<Increment> getDesiredPayloadPacketizationDefault() { return MnsOptions.getDesiredPayloadPacketizationDefault(); }

	public static MediaSetup getMediaSetupDefault(final MnsDefaults defaults) { return MnsOptions.getMediaSetupDefault(defaults); }

	public static SdpValueUserName getSdpOriginUserNameDefault() { return MnsOptions.getSdpOriginUserNameDefault(); }
	public static Optional<SdpAddress> getSdpOriginAddressDefault() { return MnsOptions.getSdpOriginAddressDefault(); }
	public static MnsSdpFilter getSdpFilterDefault(final MnsDefaults defaults) { return MnsOptions.getSdpFilterDefault(defaults); }
	public static MnsPayloadRtpMask getRtpDynamicPayloadTypesDefault() { return MnsOptions.getRtpDynamicPayloadTypesDefault(); }
	public static MnsPayloadRtpMap getRtpPayloadTypeMappingDefault(final MnsDefaults defaults) { return MnsOptions.getRtpPayloadTypeMappingDefault(defaults); }

	public static MediaQueueOptions getAudioReceiveQueueOptionsDefault() { return MnsOptions.getAudioReceiveQueueOptionsDefault(); }
	public static Count getAudioReceiveProbationDefault() { return MnsOptions.getAudioReceiveProbationDefault(); }
	public static Count getAudioSendMaxJitterDefault() { return MnsOptions.getAudioSendMaxJitterDefault(); }

	public static MediaQueueOptions getAudioEventReceiveQueueOptionsDefault() { return MnsOptions.getAudioEventReceiveQueueOptionsDefault(); }
	public static Count getAudioEventReceiveProbationDefault() { return MnsOptions.getAudioEventReceiveProbationDefault(); }
	public static Count getAudioEventReceiveSilenceHoldDefault() { return MnsOptions.getAudioEventReceiveSilenceHoldDefault(); }
	public static Count getAudioEventReceiveDtmfHoldDefault() { return MnsOptions.getAudioEventReceiveDtmfHoldDefault(); }
	public static Optional<Count64> getAudioEventSendDtmfMaxDurationDefault() { return MnsOptions.getAudioEventSendDtmfMaxDurationDefault(); }

	public static MediaQueueOptions getFaxReceiveQueueOptionsDefault() { return MnsOptions.getFaxReceiveQueueOptionsDefault(); }
	// @formatter:on

	// Additional static things -------------------------------------------------------------------

	// @formatter:off
	public enum Values implements StoreField {

		/**
		 * Stored only when it differs from STANDARD or defaults are included; restore() falls back
		 * to STANDARD when it is absent.
		 */
		DEFAULTS("defaults"),
		FLAGS("flags"),
		SECURITY("security"),
		MAX_TENTATIVE_ANSWERS("maxTentativeAnswers"),
		END_TO_ACCESS_EDGE_MEDIA_SECURITY("endToAccessEdgeMediaSecurity"),
		NULL_FLAGS("nullFlags"),
		TRANSPORT_FLAGS("transportFlags"),

		PAYLOAD_FLAGS("payloadFlags"),
		PAYLOAD_SECURITY_FLAGS("payloadSecurityFlags"),
		DESIRED_PAYLOAD_PACKETIZATION("desiredPayloadPacketization"),

		SDP_ORIGIN_USER_NAME("sdpOriginUserName"),
		SDP_ORIGIN_ADDRESS("sdpOriginAddress"),

		AUDIO_RECEIVE_PROBATION("audioReceiveProbation"),
		AUDIO_SEND_MAX_JITTER("audioSendMaxJitter"),

		AUDIO_EVENT_RECEIVE_PROBATION("audioEventReceiveProbation"),
		AUDIO_EVENT_RECEIVE_SILENCE_HOLD("audioEventReceiveSilenceHold"),
		AUDIO_EVENT_RECEIVE_DTMF_HOLD("audioEventReceiveDtmfHold"),
		AUDIO_EVENT_SEND_DTMF_MAX_DURATION("audioEventSendDtmfMaxDuration");

		private final StoreAddress address;

		/**
		 * The address string must be non-null; it is wrapped once, so getAddress() returns the
		 * same StoreAddress on every call.
		 */
		Values(final String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress() {
			return this.address;
		}
	}

	/**
	 * Addresses of nested sub-stores. restore() removes each of these from the unknown options
	 * with delStore and then re-adds only the nested unknown parts, so a nested store is never
	 * copied over whole.
	 */
	public enum Stores implements StoreField {

		/**
		 * Always written by store(), even with default content, because the nested options decide
		 * for themselves what to omit.
		 */
		NETWORK_OPTIONS("networkOptions"),

		TRANSPORT_IMN_OPTIONS("transportImnOptions"),

		MEDIA_SETUP("mediaSetup"),

		SDP_FILTER("sdpFilter"),
		/**
		 * The RTP mask and map sub-stores are restored without collecting nested unknown options,
		 * so unrecognised keys inside them are dropped on a round trip.
		 */
		RTP_DYNAMIC_PAYLOAD_TYPES("rtpDynamicPayloadTypes"),
		RTP_PAYLOAD_TYPE_MAPPING("rtpPayloadTypeMapping"),

		AUDIO_RECEIVE_QUEUE_OPTIONS("audioReceiveQueueOptions"),

		AUDIO_EVENT_RECEIVE_QUEUE_OPTIONS("audioEventReceiveQueueOptions"),

		FAX_RECEIVE_QUEUE_OPTIONS("faxReceiveQueueOptions");

		private final StoreAddress address;

		/**
		 * Same rule as the Values constructor: a null address fails at enum initialisation.
		 */
		Stores(final String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress() {
			return this.address;
		}
	}
	// @formatter:on

	// Data members -------------------------------------------------------------------------------

	// @formatter:off
	private final MnsDefaults defaults;

	/**
	 * Plain value, not Defaultable, so it is never resolved against defaults and is always
	 * present.
	 */
	private final MediaNegotiationNetworkOptions networkOptions;

	private final Defaultable<PbFlagSet<MnsFlag>> flags;
	private final Defaultable<MnsSecurity> security;
	private final Defaultable<Count> maxTentativeAnswers;
	private final Defaultable<Boolean> endToAccessEdgeMediaSecurity;
	private final Defaultable<PbFlagSet<MnsNullFlag>> nullFlags;
	private final Defaultable<PbFlagSet<MnsTransportFlag>> transportFlags;
	private final Defaultable<ImnOptions> transportImnOptions;

	private final Defaultable<PbFlagSet<MnsPayloadFlag>> payloadFlags;
	private final Defaultable<PbFlagSet<MnsPayloadSecurityFlag>> payloadSecurityFlags;
	private final Defaultable<Optional<Increment>> desiredPayloadPacketization;

	private final Defaultable<MediaSetup> mediaSetup;

	private final Defaultable<SdpValueUserName> sdpOriginUserName;
	private final Defaultable<Optional<SdpAddress>> sdpOriginAddress;
	private final Defaultable<MnsSdpFilter> sdpFilter;
	private final Defaultable<MnsPayloadRtpMask> rtpDynamicPayloadTypes;
	private final Defaultable<MnsPayloadRtpMap> rtpPayloadTypeMapping;

	private final Defaultable<MediaQueueOptions> audioReceiveQueueOptions;
	private final Defaultable<Count> audioReceiveProbation;
	private final Defaultable<Count> audioSendMaxJitter;

	private final Defaultable<MediaQueueOptions> audioEventReceiveQueueOptions;
	private final Defaultable<Count> audioEventReceiveProbation;
	private final Defaultable<Count> audioEventReceiveSilenceHold;
	private final Defaultable<Count> audioEventReceiveDtmfHold;
	private final Defaultable<Optional<Count64>> audioEventSendDtmfMaxDuration;

	private final Defaultable<MediaQueueOptions> faxReceiveQueueOptions;

	/**
	 * Entries from a restored store that this class did not recognise, including unknown parts of
	 * nested stores under their own address. They are merged back in at the end of store().
	 */
	private final Store unknownOptions;
	// @formatter:on

	// Cached hash --------------------------------------------------------------------------------

	private int hash;

	// Private constructor ------------------------------------------------------------------------

	private MediaNegotiationViaSdpOptions(final Builder builder) { // -------------------------------
		// The builder's fields are copied by reference; nothing is copied in depth, so the built
		// object shares its field values with the builder.
		super();
		// A null builder fails here before any field is read.
		Arguments.checkNotNull(builder, "builder");

		// @formatter:off
		this.defaults = builder.defaults;

		this.networkOptions = builder.networkOptions;

		this.flags = builder.flags;
		this.security = builder.security;
		this.maxTentativeAnswers = builder.maxTentativeAnswers;
		this.endToAccessEdgeMediaSecurity = builder.endToAccessEdgeMediaSecurity;
		this.nullFlags = builder.nullFlags;
		this.transportFlags = builder.transportFlags;
		this.transportImnOptions = builder.transportImnOptions;

		this.payloadFlags = builder.payloadFlags;
		this.payloadSecurityFlags = builder.payloadSecurityFlags;
		this.desiredPayloadPacketization = builder.desiredPayloadPacketization;

		this.mediaSetup = builder.mediaSetup;

		this.sdpOriginUserName = builder.sdpOriginUserName;
		this.sdpOriginAddress = builder.sdpOriginAddress;
		this.sdpFilter = builder.sdpFilter;
		this.rtpDynamicPayloadTypes = builder.rtpDynamicPayloadTypes;
		this.rtpPayloadTypeMapping = builder.rtpPayloadTypeMapping;

		this.audioReceiveQueueOptions = builder.audioReceiveQueueOptions;
		this.audioReceiveProbation = builder.audioReceiveProbation;
		this.audioSendMaxJitter = builder.audioSendMaxJitter;

		this.audioEventReceiveQueueOptions = builder.audioEventReceiveQueueOptions;
		this.audioEventReceiveProbation = builder.audioEventReceiveProbation;
		this.audioEventReceiveSilenceHold = builder.audioEventReceiveSilenceHold;
		this.audioEventReceiveDtmfHold = builder.audioEventReceiveDtmfHold;
		this.audioEventSendDtmfMaxDuration = builder.audioEventSendDtmfMaxDuration;

		this.faxReceiveQueueOptions = builder.faxReceiveQueueOptions;

		this.unknownOptions = builder.unknownOptions;
		// @formatter:on
	}

	// Getter -------------------------------------------------------------------------------------

	// @formatter:off
	public MnsDefaults getDefaults() { return this.defaults; }

	/**
	 * The returned Defaultable may be unset; callers must resolve it with the matching static
	 * default getter and getDefaults().
	 */
	public MediaNegotiationNetworkOptions getNetworkOptions() { return this.networkOptions; }

	public Defaultable<PbFlagSet<MnsFlag>> getFlags() { return this.flags; }
	public Defaultable<MnsSecurity> getSecurity() { return this.security; }
	public Defaultable<Count> getMaxTentativeAnswers() { return this.maxTentativeAnswers; }
	public Defaultable<Boolean> getEndToAccessEdgeMediaSecurity() { return this.endToAccessEdgeMediaSecurity; }
	public Defaultable<PbFlagSet<MnsNullFlag>> getNullFlags() { return this.nullFlags; }
	public Defaultable<PbFlagSet<MnsTransportFlag>> getTransportFlags() { return this.transportFlags; }
	public Defaultable<ImnOptions> getTransportImnOptions() { return this.transportImnOptions; }
	public Defaultable<PbFlagSet<MnsPayloadFlag>> getPayloadFlags() { return this.payloadFlags; }
	public Defaultable<PbFlagSet<MnsPayloadSecurityFlag>> getPayloadSecurityFlags() { return this.payloadSecurityFlags; }
	public Defaultable<Optional<Increment>> getDesiredPayloadPacketization() { return this.desiredPayloadPacketization; }

	public Defaultable<MediaSetup> getMediaSetup() { return this.mediaSetup; }

	public Defaultable<SdpValueUserName> getSdpOriginUserName() { return this.sdpOriginUserName; }
	public Defaultable<Optional<SdpAddress>> getSdpOriginAddress() { return this.sdpOriginAddress; }
	public Defaultable<MnsSdpFilter> getSdpFilter() { return this.sdpFilter; }
	public Defaultable<MnsPayloadRtpMask> getRtpDynamicPayloadTypes() { return this.rtpDynamicPayloadTypes; }
	public Defaultable<MnsPayloadRtpMap> getRtpPayloadTypeMapping() { return this.rtpPayloadTypeMapping; }

	public Defaultable<MediaQueueOptions> getAudioReceiveQueueOptions() { return this.audioReceiveQueueOptions; }
	public Defaultable<Count> getAudioReceiveProbation() { return this.audioReceiveProbation; }
	public Defaultable<Count> getAudioSendMaxJitter() { return this.audioSendMaxJitter; }

	public Defaultable<MediaQueueOptions> getAudioEventReceiveQueueOptions() { return this.audioEventReceiveQueueOptions; }
	public Defaultable<Count> getAudioEventReceiveProbation() { return this.audioEventReceiveProbation; }
	public Defaultable<Count> getAudioEventReceiveSilenceHold() { return this.audioEventReceiveSilenceHold; }
	public Defaultable<Count> getAudioEventReceiveDtmfHold() { return this.audioEventReceiveDtmfHold; }
	public Defaultable<Optional<Count64>> getAudioEventSendDtmfMaxDuration() { return this.audioEventSendDtmfMaxDuration; }

	public Defaultable<MediaQueueOptions> getFaxReceiveQueueOptions() { return this.faxReceiveQueueOptions; }

	public Store getUnknownOptions() { return this.unknownOptions; }
	// @formatter:on

	// Store --------------------------------------------------------------------------------------

	public Store store(final StoreOptions storeOptions) { // -----------------------------------------
		// A null storeOptions fails before anything is written.
		Arguments.checkNotNull(storeOptions, "storeOptions");
		final Store.Builder storeBuilder = Store.Builder.newInstance();

		// STANDARD is left out because restore() assumes STANDARD when the entry is missing.
		if (this.defaults != MnsDefaults.STANDARD || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValue(Values.DEFAULTS.getAddress(), this.defaults);
		}

		// No default check here. The nested store is always added, even if it ends up empty.
		storeBuilder.setStore(Stores.NETWORK_OPTIONS.getAddress(), this.networkOptions.store(storeOptions));

		if (!this.flags.isDefault() || storeOptions.isIncludeDefaults()) {
			// When includeDefaults forces an unset field out, the value written is the resolved
			// default for this.defaults. On restore the field then becomes explicitly set, so the
			// round trip no longer follows later changes to the defaults profile.
			storeBuilder.setValue(Values.FLAGS.getAddress(), this.flags.orDefault(getFlagsDefault(this.defaults)));
		}

		if (!this.security.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValue(Values.SECURITY.getAddress(), this.security.orDefault(getSecurityDefault(this.defaults)));
		}

		if (!this.maxTentativeAnswers.isDefault() || storeOptions.isIncludeDefaults()) {
			// Stored as an int. Restore accepts it back only if Count.fromInt accepts it, so the
			// integer form is the persisted one.
			storeBuilder.setValueInt(Values.MAX_TENTATIVE_ANSWERS.getAddress(), this.maxTentativeAnswers.orDefault(getMaxTentativeAnswersDefault()).intValue());
		}

		if (!this.endToAccessEdgeMediaSecurity.isDefault() || storeOptions.isIncludeDefaults()) {
			// The primitive default is boxed only so orDefault can take it; the stored entry is a
			// plain boolean.
			storeBuilder.setValueBool(Values.END_TO_ACCESS_EDGE_MEDIA_SECURITY.getAddress(), this.endToAccessEdgeMediaSecurity.orDefault(Boolean.valueOf(getEndToAccessEdgeMediaSecurityDefault())).booleanValue());
		}

		if (!this.nullFlags.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValue(Values.NULL_FLAGS.getAddress(), this.nullFlags.orDefault(getNullFlagsDefault(this.defaults)));
		}

		if (!this.transportFlags.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValue(Values.TRANSPORT_FLAGS.getAddress(), this.transportFlags.orDefault(getTransportFlagsDefault(this.defaults)));
		}

		if (!this.transportImnOptions.isDefault() || storeOptions.isIncludeDefaults()) {
			// Nested options are written with the same storeOptions, so includeDefaults reaches
			// their fields too.
			storeBuilder.setStore(Stores.TRANSPORT_IMN_OPTIONS.getAddress(), this.transportImnOptions.orDefault(getTransportImnOptionsDefault(this.defaults)).store(storeOptions));
		}

		if (!this.payloadFlags.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValue(Values.PAYLOAD_FLAGS.getAddress(), this.payloadFlags.orDefault(getPayloadFlagsDefault(this.defaults)));
		}

		if (!this.payloadSecurityFlags.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValue(Values.PAYLOAD_SECURITY_FLAGS.getAddress(), this.payloadSecurityFlags.orDefault(getPayloadSecurityFlagsDefault()));
		}

		// An empty Optional is a real setting, distinct from an unset field. It has to be written
		// in a form that restore() can tell apart from a missing entry.
		if (!this.desiredPayloadPacketization.isDefault() || storeOptions.isIncludeDefaults()) {
			final Optional<Increment> desiredPayloadPacketization = this.desiredPayloadPacketization.orDefault(getDesiredPayloadPacketizationDefault());
			if (desiredPayloadPacketization.isPresent()) {
				storeBuilder.setValueInt(Values.DESIRED_PAYLOAD_PACKETIZATION.getAddress(), desiredPayloadPacketization.get().intValue());
			} else {
				// -1 marks an empty Optional. restore() maps exactly -1 back to empty, so -1 can
				// never be used as a real packetization value.
				storeBuilder.setValueInt(Values.DESIRED_PAYLOAD_PACKETIZATION.getAddress(), -1);
			}
		}

		if (!this.mediaSetup.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setStore(Stores.MEDIA_SETUP.getAddress(), this.mediaSetup.orDefault(getMediaSetupDefault(this.defaults)).store(storeOptions));
		}

		if (!this.sdpOriginUserName.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValue(Values.SDP_ORIGIN_USER_NAME.getAddress(), this.sdpOriginUserName.orDefault(getSdpOriginUserNameDefault()));
		}

		if (!this.sdpOriginAddress.isDefault() || storeOptions.isIncludeDefaults()) {
			// An empty string marks Optional.empty(), which the restore side checks before
			// parsing. An address whose encode() returned an empty string would be read back as
			// empty.
			String sdpOriginAddressStr = ""; // compression for default (Optional.empty())
			final Optional<SdpAddress> optSdpOriginAddress = this.sdpOriginAddress.orDefault(getSdpOriginAddressDefault());
			if (optSdpOriginAddress.isPresent()) {
				sdpOriginAddressStr = optSdpOriginAddress.get().encode();
			}
			storeBuilder.setValue(Values.SDP_ORIGIN_ADDRESS.getAddress(), sdpOriginAddressStr);
		}

		if (!this.sdpFilter.isDefault() || storeOptions.isIncludeDefaults()) {
			// The filter, the RTP mask and the queue options use store() without storeOptions, so
			// includeDefaults does not reach inside them; the RTP mapping does receive it.
			storeBuilder.setStore(Stores.SDP_FILTER.getAddress(), this.sdpFilter.orDefault(getSdpFilterDefault(this.defaults)).store());
		}

		if (!this.rtpDynamicPayloadTypes.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setStore(Stores.RTP_DYNAMIC_PAYLOAD_TYPES.getAddress(), this.rtpDynamicPayloadTypes.orDefault(getRtpDynamicPayloadTypesDefault()).store());
		}

		if (!this.rtpPayloadTypeMapping.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setStore(Stores.RTP_PAYLOAD_TYPE_MAPPING.getAddress(), this.rtpPayloadTypeMapping.orDefault(getRtpPayloadTypeMappingDefault(this.defaults)).store(storeOptions));
		}

		if (!this.audioReceiveQueueOptions.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setStore(Stores.AUDIO_RECEIVE_QUEUE_OPTIONS.getAddress(), this.audioReceiveQueueOptions.orDefault(getAudioReceiveQueueOptionsDefault()).store());
		}
		if (!this.audioReceiveProbation.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValueInt(Values.AUDIO_RECEIVE_PROBATION.getAddress(), this.audioReceiveProbation.orDefault(getAudioReceiveProbationDefault()).intValue());
		}
		if (!this.audioSendMaxJitter.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValueInt(Values.AUDIO_SEND_MAX_JITTER.getAddress(), this.audioSendMaxJitter.orDefault(getAudioSendMaxJitterDefault()).intValue());
		}

		if (!this.audioEventReceiveQueueOptions.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setStore(Stores.AUDIO_EVENT_RECEIVE_QUEUE_OPTIONS.getAddress(), this.audioEventReceiveQueueOptions.orDefault(getAudioEventReceiveQueueOptionsDefault()).store());
		}
		if (!this.audioEventReceiveProbation.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValueInt(Values.AUDIO_EVENT_RECEIVE_PROBATION.getAddress(), this.audioEventReceiveProbation.orDefault(getAudioEventReceiveProbationDefault()).intValue());
		}
		if (!this.audioEventReceiveSilenceHold.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValueInt(Values.AUDIO_EVENT_RECEIVE_SILENCE_HOLD.getAddress(), this.audioEventReceiveSilenceHold.orDefault(getAudioEventReceiveSilenceHoldDefault()).intValue());
		}
		if (!this.audioEventReceiveDtmfHold.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValueInt(Values.AUDIO_EVENT_RECEIVE_DTMF_HOLD.getAddress(), this.audioEventReceiveDtmfHold.orDefault(getAudioEventReceiveDtmfHoldDefault()).intValue());
		}
		if (!this.audioEventSendDtmfMaxDuration.isDefault() || storeOptions.isIncludeDefaults()) {
			// Same scheme as packetization, but 64-bit: -1L means an empty Optional and is checked
			// before Count64.isOk on restore.
			final Optional<Count64> audioEventSendDtmfMaxDuration = this.audioEventSendDtmfMaxDuration.orDefault(getAudioEventSendDtmfMaxDurationDefault());
			if (audioEventSendDtmfMaxDuration.isPresent()) {
				storeBuilder.setValueLong(Values.AUDIO_EVENT_SEND_DTMF_MAX_DURATION.getAddress(), audioEventSendDtmfMaxDuration.get().longValue());
			} else {
				// setValueLong keeps the full range. Writing this as an int would cut durations
				// above the int range.
				storeBuilder.setValueLong(Values.AUDIO_EVENT_SEND_DTMF_MAX_DURATION.getAddress(), -1L);
			}
		}

		if (!this.faxReceiveQueueOptions.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setStore(Stores.FAX_RECEIVE_QUEUE_OPTIONS.getAddress(), this.faxReceiveQueueOptions.orDefault(getFaxReceiveQueueOptionsDefault()).store());
		}

		// Merge the unknown options back in
		storeBuilder.merge(this.unknownOptions, true);

		// Unknown options are merged last, with the flag set to true, after all known entries have
		// been written.
		return storeBuilder.build();
	}

	// Builder ------------------------------------------------------------------------------------

	public Builder newBuilder() {
		// The builder starts with this object's field references, including its unknown options,
		// so building it unchanged gives an equal object.
		return Builder.copyOf(this);
	}

	// Implementations ----------------------------------------------------------------------------

	@Override
	public int hashCode() { // ----------------------------------------------------------------------
		int result = this.hash;
		// Computed at most once per instance unless the result is 0.
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.defaults.hashCode();
			result = prime * result + this.networkOptions.hashCode();
			result = prime * result + this.flags.hashCode();
			result = prime * result + this.security.hashCode();
			result = prime * result + this.maxTentativeAnswers.hashCode();
			result = prime * result + this.endToAccessEdgeMediaSecurity.hashCode();
			result = prime * result + this.nullFlags.hashCode();
			result = prime * result + this.transportFlags.hashCode();
			result = prime * result + this.transportImnOptions.hashCode();
			result = prime * result + this.payloadFlags.hashCode();
			result = prime * result + this.payloadSecurityFlags.hashCode();
			result = prime * result + this.desiredPayloadPacketization.hashCode();
			result = prime * result + this.mediaSetup.hashCode();
			result = prime * result + this.sdpOriginUserName.hashCode();
			result = prime * result + this.sdpOriginAddress.hashCode();
			result = prime * result + this.sdpFilter.hashCode();
			result = prime * result + this.rtpDynamicPayloadTypes.hashCode();
			result = prime * result + this.rtpPayloadTypeMapping.hashCode();
			result = prime * result + this.audioReceiveQueueOptions.hashCode();
			result = prime * result + this.audioReceiveProbation.hashCode();
			result = prime * result + this.audioSendMaxJitter.hashCode();
			result = prime * result + this.audioEventReceiveQueueOptions.hashCode();
			result = prime * result + this.audioEventReceiveProbation.hashCode();
			result = prime * result + this.audioEventReceiveSilenceHold.hashCode();
			result = prime * result + this.audioEventReceiveDtmfHold.hashCode();
			result = prime * result + this.audioEventSendDtmfMaxDuration.hashCode();
			result = prime * result + this.faxReceiveQueueOptions.hashCode();
			result = prime * result + this.unknownOptions.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) { // ----------------------------------------------------
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof MediaNegotiationViaSdpOptions)) {
			return false;
		}
		final MediaNegotiationViaSdpOptions other = (MediaNegotiationViaSdpOptions) obj;

		// Quick hash code check
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}

		// @formatter:off
		if (!this.defaults.equals(other.defaults)) return false;
		if (!this.networkOptions.equals(other.networkOptions)) return false;
		if (!this.flags.equals(other.flags)) return false;
		if (!this.security.equals(other.security)) return false;
		if (!this.maxTentativeAnswers.equals(other.maxTentativeAnswers)) return false;
		if (!this.endToAccessEdgeMediaSecurity.equals(other.endToAccessEdgeMediaSecurity)) return false;
		if (!this.nullFlags.equals(other.nullFlags)) return false;
		if (!this.transportFlags.equals(other.transportFlags)) return false;
		if (!this.transportImnOptions.equals(other.transportImnOptions)) return false;
		if (!this.payloadFlags.equals(other.payloadFlags)) return false;
		if (!this.payloadSecurityFlags.equals(other.payloadSecurityFlags)) return false;
		if (!this.desiredPayloadPacketization.equals(other.desiredPayloadPacketization)) return false;
		if (!this.mediaSetup.equals(other.mediaSetup)) return false;
		if (!this.sdpOriginUserName.equals(other.sdpOriginUserName)) return false;
		if (!this.sdpOriginAddress.equals(other.sdpOriginAddress)) return false;
		if (!this.sdpFilter.equals(other.sdpFilter)) return false;
		if (!this.rtpDynamicPayloadTypes.equals(other.rtpDynamicPayloadTypes)) return false;
		if (!this.rtpPayloadTypeMapping.equals(other.rtpPayloadTypeMapping)) return false;
		if (!this.audioReceiveQueueOptions.equals(other.audioReceiveQueueOptions)) return false;
		if (!this.audioReceiveProbation.equals(other.audioReceiveProbation)) return false;
		if (!this.audioSendMaxJitter.equals(other.audioSendMaxJitter)) return false;
		if (!this.audioEventReceiveQueueOptions.equals(other.audioEventReceiveQueueOptions)) return false;
		if (!this.audioEventReceiveProbation.equals(other.audioEventReceiveProbation)) return false;
		if (!this.audioEventReceiveSilenceHold.equals(other.audioEventReceiveSilenceHold)) return false;
		if (!this.audioEventReceiveDtmfHold.equals(other.audioEventReceiveDtmfHold)) return false;
		if (!this.audioEventSendDtmfMaxDuration.equals(other.audioEventSendDtmfMaxDuration)) return false;
		if (!this.faxReceiveQueueOptions.equals(other.faxReceiveQueueOptions)) return false;
		if (!this.unknownOptions.equals(other.unknownOptions)) return false;
		// @formatter:on

		return true;
	}

	@Override
	public String toString() { // -------------------------------------------------------------------
		// Uses the store form with StoreOptions.TO_STRING_INSTANCE, so the text follows the same
		// default-omission rules as that instance.
		return store(StoreOptions.TO_STRING_INSTANCE).toString();
	}

	// Builder class ------------------------------------------------------------------------------

	public static final class Builder {

		// Construction ---------------------------------------------------------------------------

		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * A null source fails in the private constructor.
		 */
		public static Builder copyOf(final MediaNegotiationViaSdpOptions source) {
			return new Builder(source);
		}

		/**
		 * Works in three passes: first copy the whole input and delete every known address, then
		 * parse each known field, then store what is left as unknown options. A known entry that
		 * fails to parse is dropped, not kept as unknown.
		 */
		public static Builder restore(final Store store) {
			Arguments.checkNotNull(store, "store");
			final Builder builder = Builder.newInstance();
			// @formatter:off

			final Store.Builder unknownOptionsBuilder = store.newBuilder();

			for (final StoreField field : Values.values()) {
				unknownOptionsBuilder.delValue(field.getAddress());
			}
			for (final StoreField field : Stores.values()) {
				unknownOptionsBuilder.delStore(field.getAddress());
			}

			// A missing or unrecognised defaults name leaves STANDARD in place.
			final Optional<MnsDefaults> defaults = MnsDefaults.fromString(store.getValue(Values.DEFAULTS.getAddress()));
			if (defaults.isPresent()) {
				builder.setDefaults(defaults.get());
			}

			final Optional<Store> networkOptionsStore = store.getStore(Stores.NETWORK_OPTIONS.getAddress());
			if (networkOptionsStore.isPresent()) {
				builder.setNetworkOptions(MediaNegotiationNetworkOptions.restore(networkOptionsStore.get()));

				// Unknown parts of the nested network options are put back under their own
				// address. This is needed because the deletes above removed the whole sub-store.
				final Store networkOptionsUnknownOptionsStore = MediaNegotiationNetworkOptions.restoreUnknownOptions(networkOptionsStore.get());
				if (!networkOptionsUnknownOptionsStore.isEmpty()) {
					unknownOptionsBuilder.setStore(Stores.NETWORK_OPTIONS.getAddress(), networkOptionsUnknownOptionsStore);
				}
			}

			// A missing or unparseable value comes back unset, so the builder keeps its unset
			// state instead of receiving an explicit default.
			final Defaultable<PbFlagSet<MnsFlag>> flags = PbFlagSet.parseDefaultable(store.getValue(Values.FLAGS.getAddress()), MnsFlag.values(), MnsFlag.class);
			if (!flags.isDefault()) {
				builder.setFlags(flags);
			}

			final Optional<MnsSecurity> security = MnsSecurity.fromString(store.getValue(Values.SECURITY.getAddress()));
			if (security.isPresent()) {
				builder.setSecurity(security.get());
			}

			// Count.fromInt is given the Optional read from the store, so a missing entry and a
			// value it refuses both leave the field unset.
			final Optional<Count> maxTentativeAnswers = Count.fromInt(store.getValueInt(Values.MAX_TENTATIVE_ANSWERS.getAddress()));
			if (maxTentativeAnswers.isPresent()) {
				builder.setMaxTentativeAnswers(maxTentativeAnswers.get());
			}

			final Optional<Boolean> endToAccessEdgeMediaSecurity = store.getValueBool(Values.END_TO_ACCESS_EDGE_MEDIA_SECURITY.getAddress());
			if (endToAccessEdgeMediaSecurity.isPresent()) {
				builder.setEndToAccessEdgeMediaSecurity(endToAccessEdgeMediaSecurity.get());
			}

			final Defaultable<PbFlagSet<MnsNullFlag>> nullFlags = PbFlagSet.parseDefaultable(store.getValue(Values.NULL_FLAGS.getAddress()), MnsNullFlag.values(), MnsNullFlag.class);
			if (!nullFlags.isDefault()) {
				builder.setNullFlags(nullFlags);
			}

			final Defaultable<PbFlagSet<MnsTransportFlag>> transportFlags = PbFlagSet.parseDefaultable(store.getValue(Values.TRANSPORT_FLAGS.getAddress()), MnsTransportFlag.values(), MnsTransportFlag.class);
			if (!transportFlags.isDefault()) {
				builder.setTransportFlags(transportFlags);
			}

			final Optional<Store> transportImnOptionsStore = store.getStore(Stores.TRANSPORT_IMN_OPTIONS.getAddress());
			if (transportImnOptionsStore.isPresent()) {
				builder.setTransportImnOptions(ImnOptions.restore(transportImnOptionsStore.get()));

				final Store transportImnOptionsUnknownOptionsStore = ImnOptions.restoreUnknownOptions(transportImnOptionsStore.get());
				if (!transportImnOptionsUnknownOptionsStore.isEmpty()) {
					unknownOptionsBuilder.setStore(Stores.TRANSPORT_IMN_OPTIONS.getAddress(), transportImnOptionsUnknownOptionsStore);
				}
			}

			final Defaultable<PbFlagSet<MnsPayloadFlag>> payloadFlags = PbFlagSet.parseDefaultable(store.getValue(Values.PAYLOAD_FLAGS.getAddress()), MnsPayloadFlag.values(), MnsPayloadFlag.class);
			if (!payloadFlags.isDefault()) {
				builder.setPayloadFlags(payloadFlags);
			}

			final Defaultable<PbFlagSet<MnsPayloadSecurityFlag>> payloadSecurityFlags = PbFlagSet.parseDefaultable(store.getValue(Values.PAYLOAD_SECURITY_FLAGS.getAddress()), MnsPayloadSecurityFlag.values(), MnsPayloadSecurityFlag.class);
			if (!payloadSecurityFlags.isDefault()) {
				builder.setPayloadSecurityFlags(payloadSecurityFlags);
			}

			// Missing entry: field stays unset. -1: explicitly empty. Any other value is kept only
			// if Increment.isOk accepts it; otherwise it is dropped without an error.
			final Optional<Integer> desiredPayloadPacketizationInt = store.getValueInt(Values.DESIRED_PAYLOAD_PACKETIZATION.getAddress());
			if (desiredPayloadPacketizationInt.isPresent()) {
				if (desiredPayloadPacketizationInt.get().intValue() == -1) {
					builder.setDesiredPayloadPacketization(Optional.<Increment> empty());
				} else if (Increment.isOk(desiredPayloadPacketizationInt.get())) {
					// Goes through the int setter, which wraps the value as Increment.valueOf,
					// then Optional.of, then Defaultable.of.
					builder.setDesiredPayloadPacketization(desiredPayloadPacketizationInt.get().intValue());
				}
			}

			final Optional<Store> mediaSetupStore = store.getStore(Stores.MEDIA_SETUP.getAddress());
			if (mediaSetupStore.isPresent()) {
				builder.setMediaSetup(MediaSetup.restore(mediaSetupStore.get()));

				final Store mediaSetupUnknownOptionsStore = MediaSetup.restoreUnknownOptions(mediaSetupStore.get());
				if (!mediaSetupUnknownOptionsStore.isEmpty()) {
					unknownOptionsBuilder.setStore(Stores.MEDIA_SETUP.getAddress(), mediaSetupUnknownOptionsStore);
				}
			}

			final Optional<SdpValueUserName> sdpOriginUserName = SdpValueUserName.fromString(store.getValue(Values.SDP_ORIGIN_USER_NAME.getAddress()));
			if (sdpOriginUserName.isPresent()) {
				builder.setSdpOriginUserName(sdpOriginUserName.get());
			}

			final Optional<String> sdpOriginAddressStr = store.getValue(Values.SDP_ORIGIN_ADDRESS.getAddress());
			// an empty string stands for Optional.empty()
			if (sdpOriginAddressStr.isPresent()) {
				// The empty string is checked before parsing, so SdpAddress.fromString never sees
				// it.
				if (sdpOriginAddressStr.get().isEmpty()) {
					builder.setSdpOriginAddress(Optional.<SdpAddress> empty());
				} else {
					final Optional<SdpAddress> sdpOriginAddress = SdpAddress.fromString(sdpOriginAddressStr.get());
					if (sdpOriginAddress.isPresent()) {
						// An address that does not parse leaves the field unset; it is neither set
						// to empty nor kept as unknown.
						builder.setSdpOriginAddress(sdpOriginAddress);
					}
				}
			}

			final Optional<Store> sdpFilterStore = store.getStore(Stores.SDP_FILTER.getAddress());
			if (sdpFilterStore.isPresent()) {
				builder.setSdpFilter(MnsSdpFilter.restore(sdpFilterStore.get()));

				final Store sdpFilterUnknownOptionsStore = MnsSdpFilter.restoreUnknownOptions(sdpFilterStore.get());
				if (!sdpFilterUnknownOptionsStore.isEmpty()) {
					unknownOptionsBuilder.setStore(Stores.SDP_FILTER.getAddress(), sdpFilterUnknownOptionsStore);
				}
			}

			// Restored without a pass for nested unknown options, unlike the other sub-stores.
			final Optional<Store> rtpDynamicPayloadTypesStore = store.getStore(Stores.RTP_DYNAMIC_PAYLOAD_TYPES.getAddress());
			if (rtpDynamicPayloadTypesStore.isPresent()) {
				builder.setRtpDynamicPayloadTypes(MnsPayloadRtpMask.restore(rtpDynamicPayloadTypesStore.get()));
			}

			final Optional<Store> rtpPayloadTypeMappingStore = store.getStore(Stores.RTP_PAYLOAD_TYPE_MAPPING.getAddress());
			if (rtpPayloadTypeMappingStore.isPresent()) {
				builder.setRtpPayloadTypeMapping(MnsPayloadRtpMap.restore(rtpPayloadTypeMappingStore.get()));
			}

			final Optional<Store> audioReceiveQueueOptionsStore = store.getStore(Stores.AUDIO_RECEIVE_QUEUE_OPTIONS.getAddress());
			if (audioReceiveQueueOptionsStore.isPresent()) {
				builder.setAudioReceiveQueueOptions(MediaQueueOptions.restore(audioReceiveQueueOptionsStore.get()));

				final Store audioReceiveQueueOptionsUnknownOptionsStore = MediaQueueOptions.restoreUnknownOptions(audioReceiveQueueOptionsStore.get());
				if (!audioReceiveQueueOptionsUnknownOptionsStore.isEmpty()) {
					unknownOptionsBuilder.setStore(Stores.AUDIO_RECEIVE_QUEUE_OPTIONS.getAddress(), audioReceiveQueueOptionsUnknownOptionsStore);
				}
			}
			final Optional<Count> audioReceiveProbation = Count.fromInt(store.getValueInt(Values.AUDIO_RECEIVE_PROBATION.getAddress()));
			if (audioReceiveProbation.isPresent()) {
				builder.setAudioReceiveProbation(audioReceiveProbation.get());
			}
			final Optional<Count> audioSendMaxJitter = Count.fromInt(store.getValueInt(Values.AUDIO_SEND_MAX_JITTER.getAddress()));
			if (audioSendMaxJitter.isPresent()) {
				builder.setAudioSendMaxJitter(audioSendMaxJitter.get());
			}

			final Optional<Store> audioEventReceiveQueueOptionsStore = store.getStore(Stores.AUDIO_EVENT_RECEIVE_QUEUE_OPTIONS.getAddress());
			if (audioEventReceiveQueueOptionsStore.isPresent()) {
				builder.setAudioEventReceiveQueueOptions(MediaQueueOptions.restore(audioEventReceiveQueueOptionsStore.get()));

				final Store audioEventReceiveQueueOptionsUnknownOptionsStore = MediaQueueOptions.restoreUnknownOptions(audioEventReceiveQueueOptionsStore.get());
				if (!audioEventReceiveQueueOptionsUnknownOptionsStore.isEmpty()) {
					unknownOptionsBuilder.setStore(Stores.AUDIO_EVENT_RECEIVE_QUEUE_OPTIONS.getAddress(), audioEventReceiveQueueOptionsUnknownOptionsStore);
				}
			}
			final Optional<Count> audioEventReceiveProbation = Count.fromInt(store.getValueInt(Values.AUDIO_EVENT_RECEIVE_PROBATION.getAddress()));
			if (audioEventReceiveProbation.isPresent()) {
				builder.setAudioEventReceiveProbation(audioEventReceiveProbation.get());
			}
			final Optional<Count> audioEventReceiveSilenceHold = Count.fromInt(store.getValueInt(Values.AUDIO_EVENT_RECEIVE_SILENCE_HOLD.getAddress()));
			if (audioEventReceiveSilenceHold.isPresent()) {
				builder.setAudioEventReceiveSilenceHold(audioEventReceiveSilenceHold.get());
			}
			final Optional<Count> audioEventReceiveDtmfHold = Count.fromInt(store.getValueInt(Values.AUDIO_EVENT_RECEIVE_DTMF_HOLD.getAddress()));
			if (audioEventReceiveDtmfHold.isPresent()) {
				builder.setAudioEventReceiveDtmfHold(audioEventReceiveDtmfHold.get());
			}
			// Read as a long so that values above the int range written by store() come back
			// whole.
			final Optional<Long> audioEventSendDtmfMaxDurationLong = store.getValueLong(Values.AUDIO_EVENT_SEND_DTMF_MAX_DURATION.getAddress());
			if (audioEventSendDtmfMaxDurationLong.isPresent()) {
				// -1L marks an explicitly empty value; any other value must pass Count64.isOk or
				// it is dropped.
				if (audioEventSendDtmfMaxDurationLong.get().longValue() == -1L) {
					builder.setAudioEventSendDtmfMaxDuration(Optional.<Count64> empty());
				} else if (Count64.isOk(audioEventSendDtmfMaxDurationLong.get())) {
					builder.setAudioEventSendDtmfMaxDuration(audioEventSendDtmfMaxDurationLong.get().longValue());
				}
			}

			final Optional<Store> faxReceiveQueueOptionsStore = store.getStore(Stores.FAX_RECEIVE_QUEUE_OPTIONS.getAddress());
			if (faxReceiveQueueOptionsStore.isPresent()) {
				builder.setFaxReceiveQueueOptions(MediaQueueOptions.restore(faxReceiveQueueOptionsStore.get()));

				final Store faxReceiveQueueOptionsUnknownOptionsStore = MediaQueueOptions.restoreUnknownOptions(faxReceiveQueueOptionsStore.get());
				if (!faxReceiveQueueOptionsUnknownOptionsStore.isEmpty()) {
					unknownOptionsBuilder.setStore(Stores.FAX_RECEIVE_QUEUE_OPTIONS.getAddress(), faxReceiveQueueOptionsUnknownOptionsStore);
				}
			}

			// Unknown options
			builder.setUnknownOptions(unknownOptionsBuilder.build());

			// @formatter:on
			return builder;
		}

		// Data members builder API @formatter:off
		private MnsDefaults defaults = MnsDefaults.STANDARD;
		/**
		 * The only non-Defaultable field apart from defaults and unknownOptions. It starts at the
		 * shared default instance rather than unset.
		 */
		private MediaNegotiationNetworkOptions networkOptions = MediaNegotiationNetworkOptions.getDefaultInstance();
		private Defaultable<PbFlagSet<MnsFlag>> flags = Defaultable.getDefault();
		private Defaultable<MnsSecurity> security = Defaultable.getDefault();
		private Defaultable<Count> maxTentativeAnswers = Defaultable.getDefault();
		private Defaultable<Boolean> endToAccessEdgeMediaSecurity = Defaultable.getDefault();
		private Defaultable<PbFlagSet<MnsNullFlag>> nullFlags = Defaultable.getDefault();
		private Defaultable<PbFlagSet<MnsTransportFlag>> transportFlags = Defaultable.getDefault();
		private Defaultable<ImnOptions> transportImnOptions = Defaultable.getDefault();
		private Defaultable<PbFlagSet<MnsPayloadFlag>> payloadFlags = Defaultable.getDefault();
		private Defaultable<PbFlagSet<MnsPayloadSecurityFlag>> payloadSecurityFlags = Defaultable.getDefault();
		private Defaultable<Optional<Increment>> desiredPayloadPacketization = Defaultable.getDefault();
		private Defaultable<MediaSetup> mediaSetup = Defaultable.getDefault();
		private Defaultable<SdpValueUserName> sdpOriginUserName = Defaultable.getDefault();
		private Defaultable<Optional<SdpAddress>> sdpOriginAddress = Defaultable.getDefault();
		private Defaultable<MnsSdpFilter> sdpFilter = Defaultable.getDefault();
		private Defaultable<MnsPayloadRtpMask> rtpDynamicPayloadTypes = Defaultable.getDefault();
		private Defaultable<MnsPayloadRtpMap> rtpPayloadTypeMapping = Defaultable.getDefault();
		private Defaultable<MediaQueueOptions> audioReceiveQueueOptions = Defaultable.getDefault();
		private Defaultable<Count> audioReceiveProbation = Defaultable.getDefault();
		private Defaultable<Count> audioSendMaxJitter = Defaultable.getDefault();
		private Defaultable<MediaQueueOptions> audioEventReceiveQueueOptions = Defaultable.getDefault();
		private Defaultable<Count> audioEventReceiveProbation = Defaultable.getDefault();
		private Defaultable<Count> audioEventReceiveSilenceHold = Defaultable.getDefault();
		private Defaultable<Count> audioEventReceiveDtmfHold = Defaultable.getDefault();
		private Defaultable<Optional<Count64>> audioEventSendDtmfMaxDuration = Defaultable.getDefault();
		private Defaultable<MediaQueueOptions> faxReceiveQueueOptions = Defaultable.getDefault();
		private Store unknownOptions = Store.getEmptyInstance();
		// @formatter:on

		private Builder() { // --------------------------------------------------------------------
			super();
		}

		/**
		 * Copies references only. Setting a field on this builder replaces the reference and does
		 * not touch the source object.
		 */
		private Builder(final MediaNegotiationViaSdpOptions source) { // --------------------------
			super();
			Arguments.checkNotNull(source, "source");
			// @formatter:off
			this.defaults = source.defaults;
			this.networkOptions = source.networkOptions;
			this.flags = source.flags;
			this.security = source.security;
			this.maxTentativeAnswers = source.maxTentativeAnswers;
			this.endToAccessEdgeMediaSecurity = source.endToAccessEdgeMediaSecurity;
			this.nullFlags = source.nullFlags;
			this.transportFlags = source.transportFlags;
			this.transportImnOptions = source.transportImnOptions;
			this.payloadFlags = source.payloadFlags;
			this.payloadSecurityFlags = source.payloadSecurityFlags;
			this.desiredPayloadPacketization = source.desiredPayloadPacketization;
			this.mediaSetup = source.mediaSetup;
			this.sdpOriginUserName = source.sdpOriginUserName;
			this.sdpOriginAddress = source.sdpOriginAddress;
			this.sdpFilter = source.sdpFilter;
			this.rtpDynamicPayloadTypes = source.rtpDynamicPayloadTypes;
			this.rtpPayloadTypeMapping = source.rtpPayloadTypeMapping;
			this.audioReceiveQueueOptions = source.audioReceiveQueueOptions;
			this.audioReceiveProbation = source.audioReceiveProbation;
			this.audioSendMaxJitter = source.audioSendMaxJitter;
			this.audioEventReceiveQueueOptions = source.audioEventReceiveQueueOptions;
			this.audioEventReceiveProbation = source.audioEventReceiveProbation;
			this.audioEventReceiveSilenceHold = source.audioEventReceiveSilenceHold;
			this.audioEventReceiveDtmfHold = source.audioEventReceiveDtmfHold;
			this.audioEventSendDtmfMaxDuration = source.audioEventSendDtmfMaxDuration;
			this.faxReceiveQueueOptions = source.faxReceiveQueueOptions;
			this.unknownOptions = source.unknownOptions;
			// @formatter:on
		}

		// Setter/Getter --------------------------------------------------------------------------

		// @formatter:off

		public MnsDefaults getDefaults() { return this.defaults; }
		/**
		 * Changes how every unset field resolves when the options are stored, not just a single
		 * value.
		 */
		public Builder setDefaults(final MnsDefaults defaults) {
			Arguments.checkNotNull(defaults, "defaults");
			this.defaults = defaults;
			return this;
		}

		public MediaNegotiationNetworkOptions getNetworkOptions() { return this.networkOptions; }
		public Builder setNetworkOptions(final MediaNegotiationNetworkOptions networkOptions) {
			Arguments.checkNotNull(networkOptions, "networkOptions");
			this.networkOptions = networkOptions;
			return this;
		}

		public Defaultable<PbFlagSet<MnsFlag>> getFlags() { return this.flags; }
		public Builder setFlags(final Defaultable<PbFlagSet<MnsFlag>> flags) {
			Arguments.checkNotNull(flags, "flags");
			this.flags = flags;
			return this;
		}
		/**
		 * Wraps the set as explicitly set, even if it equals the default. A later store() then
		 * writes it without includeDefaults.
		 */
		public Builder setFlags(final PbFlagSet<MnsFlag> flags) {
			return setFlags(Defaultable.of(flags));
		}
		/**
		 * Needs at least one flag; to get an unset field, pass Defaultable.getDefault() to the
		 * Defaultable overload instead.
		 */
		public Builder setFlags(final MnsFlag firstFlag, final MnsFlag ... flags) {
			return setFlags(PbFlagSet.of(firstFlag, flags));
		}

		public Defaultable<MnsSecurity> getSecurity() { return this.security; }
		public Builder setSecurity(final Defaultable<MnsSecurity> security) {
			Arguments.checkNotNull(security, "security");
			this.security = security;
			return this;
		}
		public Builder setSecurity(final MnsSecurity security) {
			return setSecurity(Defaultable.of(security));
		}

		public Defaultable<Count> getMaxTentativeAnswers() { return this.maxTentativeAnswers; }
		public Builder setMaxTentativeAnswers(final Defaultable<Count> maxTentativeAnswers) {
			Arguments.checkNotNull(maxTentativeAnswers, "maxTentativeAnswers");
			this.maxTentativeAnswers = maxTentativeAnswers;
			return this;
		}
		public Builder setMaxTentativeAnswers(final Count maxTentativeAnswers) {
			return setMaxTentativeAnswers(Defaultable.of(maxTentativeAnswers));
		}
		/**
		 * The int goes through Count.valueOf, so whatever range Count enforces applies here as
		 * well.
		 */
		public Builder setMaxTentativeAnswers(final int maxTentativeAnswers) {
			return setMaxTentativeAnswers(Count.valueOf(maxTentativeAnswers));
		}

		public Defaultable<Boolean> getEndToAccessEdgeMediaSecurity() { return this.endToAccessEdgeMediaSecurity; }
		public Builder setEndToAccessEdgeMediaSecurity(final Defaultable<Boolean> endToAccessEdgeMediaSecurity) {
			Arguments.checkNotNull(endToAccessEdgeMediaSecurity, "endToAccessEdgeMediaSecurity");
			this.endToAccessEdgeMediaSecurity = endToAccessEdgeMediaSecurity;
			return this;
		}
		public Builder setEndToAccessEdgeMediaSecurity(final Boolean endToAccessEdgeMediaSecurity) {
			return setEndToAccessEdgeMediaSecurity(Defaultable.of(endToAccessEdgeMediaSecurity));
		}
		public Builder setEndToAccessEdgeMediaSecurity(final boolean endToAccessEdgeMediaSecurity) {
			return setEndToAccessEdgeMediaSecurity(Boolean.valueOf(endToAccessEdgeMediaSecurity));
		}

		public Defaultable<PbFlagSet<MnsNullFlag>> getNullFlags() { return this.nullFlags; }
		public Builder setNullFlags(final Defaultable<PbFlagSet<MnsNullFlag>> nullFlags) {
			Arguments.checkNotNull(nullFlags, "nullFlags");
			this.nullFlags = nullFlags;
			return this;
		}
		public Builder setNullFlags(final PbFlagSet<MnsNullFlag> nullFlags) {
			return setNullFlags(Defaultable.of(nullFlags));
		}
		public Builder setNullFlags(final MnsNullFlag firstNullFlag, final MnsNullFlag ... nullFlags) {
			return setNullFlags(PbFlagSet.of(firstNullFlag, nullFlags));
		}

		public Defaultable<PbFlagSet<MnsTransportFlag>> getTransportFlags() { return this.transportFlags; }
		public Builder setTransportFlags(final Defaultable<PbFlagSet<MnsTransportFlag>> transportFlags) {
			Arguments.checkNotNull(transportFlags, "transportFlags");
			this.transportFlags = transportFlags;
			return this;
		}
		public Builder setTransportFlags(final PbFlagSet<MnsTransportFlag> transportFlags) {
			return setTransportFlags(Defaultable.of(transportFlags));
		}
		/**
		 * Takes exactly two flags, not a variable list like the other flag setters.
		 */
		public Builder setTransportFlags(final MnsTransportFlag firstTransportFlag, final MnsTransportFlag transportFlag) {
			return setTransportFlags(PbFlagSet.of(firstTransportFlag, new MnsTransportFlag[] { transportFlag }));
		}

		public Defaultable<ImnOptions> getTransportImnOptions() { return this.transportImnOptions; }
		public Builder setTransportImnOptions(final Defaultable<ImnOptions> transportImnOptions) {
			Arguments.checkNotNull(transportImnOptions, "transportImnOptions");
			this.transportImnOptions = transportImnOptions;
			return this;
		}
		public Builder setTransportImnOptions(final ImnOptions transportImnOptions) {
			return setTransportImnOptions(Defaultable.of(transportImnOptions));
		}

		public Defaultable<PbFlagSet<MnsPayloadFlag>> getPayloadFlags() { return this.payloadFlags; }
		public Builder setPayloadFlags(final Defaultable<PbFlagSet<MnsPayloadFlag>> payloadFlags) {
			Arguments.checkNotNull(payloadFlags, "payloadFlags");
			this.payloadFlags = payloadFlags;
			return this;
		}
		public Builder setPayloadFlags(final PbFlagSet<MnsPayloadFlag> payloadFlags) {
			return setPayloadFlags(Defaultable.of(payloadFlags));
		}
		public Builder setPayloadFlags(final MnsPayloadFlag firstPayloadFlag, final MnsPayloadFlag ... payloadFlags) {
			return setPayloadFlags(PbFlagSet.of(firstPayloadFlag, payloadFlags));
		}

		public Defaultable<PbFlagSet<MnsPayloadSecurityFlag>> getPayloadSecurityFlags() { return this.payloadSecurityFlags; }
		public Builder setPayloadSecurityFlags(final Defaultable<PbFlagSet<MnsPayloadSecurityFlag>> payloadSecurityFlags) {
			Arguments.checkNotNull(payloadSecurityFlags, "payloadSecurityFlags");
			this.payloadSecurityFlags = payloadSecurityFlags;
			return this;
		}
		public Builder setPayloadSecurityFlags(final PbFlagSet<MnsPayloadSecurityFlag> payloadSecurityFlags) {
			return setPayloadSecurityFlags(Defaultable.of(payloadSecurityFlags));
		}
		public Builder setPayloadSecurityFlags(final MnsPayloadSecurityFlag firstPayloadSecurityFlag, final MnsPayloadSecurityFlag ... payloadSecurityFlags) {
			return setPayloadSecurityFlags(PbFlagSet.of(firstPayloadSecurityFlag, payloadSecurityFlags));
		}

		public Defaultable<Optional<Increment>> getDesiredPayloadPacketization() { return this.desiredPayloadPacketization; }
		public Builder setDesiredPayloadPacketization(final Defaultable<Optional<Increment>> desiredPayloadPacketization) {
			Arguments.checkNotNull(desiredPayloadPacketization, "desiredPayloadPacketization");
			this.desiredPayloadPacketization = desiredPayloadPacketization;
			return this;
		}
		/**
		 * Optional.empty() here means explicitly no packetization, which store() writes as -1. It
		 * does not reset the field to unset.
		 */
		public Builder setDesiredPayloadPacketization(final Optional<Increment> desiredPayloadPacketization) {
			return setDesiredPayloadPacketization(Defaultable.of(desiredPayloadPacketization));
		}
		public Builder setDesiredPayloadPacketization(final Increment desiredPayloadPacketization) {
			return setDesiredPayloadPacketization(Optional.of(desiredPayloadPacketization));
		}
		public Builder setDesiredPayloadPacketization(final int desiredPayloadPacketization) {
			return setDesiredPayloadPacketization(Increment.valueOf(desiredPayloadPacketization));
		}

		public Defaultable<MediaSetup> getMediaSetup() { return this.mediaSetup; }
		public Builder setMediaSetup(final Defaultable<MediaSetup> mediaSetup) {
			Arguments.checkNotNull(mediaSetup, "mediaSetup");
			this.mediaSetup = mediaSetup;
			return this;
		}
		public Builder setMediaSetup(final MediaSetup mediaSetup) {
			return setMediaSetup(Defaultable.of(mediaSetup));
		}

		public Defaultable<SdpValueUserName> getSdpOriginUserName() { return this.sdpOriginUserName; }
		public Builder setSdpOriginUserName(final Defaultable<SdpValueUserName> sdpOriginUserName) {
			Arguments.checkNotNull(sdpOriginUserName, "sdpOriginUserName");
			this.sdpOriginUserName = sdpOriginUserName;
			return this;
		}
		public Builder setSdpOriginUserName(final SdpValueUserName sdpOriginUserName) {
			return setSdpOriginUserName(Defaultable.of(sdpOriginUserName));
		}
		/**
		 * The string is wrapped with SdpValueUserName.newInstance before being set.
		 */
		public Builder setSdpOriginUserName(final String sdpOriginUserName) {
			return setSdpOriginUserName(SdpValueUserName.newInstance(sdpOriginUserName));
		}

		public Defaultable<Optional<SdpAddress>> getSdpOriginAddress() { return this.sdpOriginAddress; }
		public Builder setSdpOriginAddress(final Defaultable<Optional<SdpAddress>> sdpOriginAddress) {
			Arguments.checkNotNull(sdpOriginAddress, "sdpOriginAddress");
			this.sdpOriginAddress = sdpOriginAddress;
			return this;
		}
		/**
		 * An empty Optional is an explicit setting and is stored as an empty string.
		 */
		public Builder setSdpOriginAddress(final Optional<SdpAddress> sdpOriginAddress) {
			return setSdpOriginAddress(Defaultable.of(sdpOriginAddress));
		}
		public Builder setSdpOriginAddress(final SdpAddress sdpOriginAddress) {
			return setSdpOriginAddress(Optional.of(sdpOriginAddress));
		}

		public Defaultable<MnsSdpFilter> getSdpFilter() { return this.sdpFilter; }
		public Builder setSdpFilter(final Defaultable<MnsSdpFilter> sdpFilter) {
			Arguments.checkNotNull(sdpFilter, "sdpFilter");
			this.sdpFilter = sdpFilter;
			return this;
		}
		public Builder setSdpFilter(final MnsSdpFilter sdpFilter) {
			return setSdpFilter(Defaultable.of(sdpFilter));
		}

		public Defaultable<MnsPayloadRtpMask> getRtpDynamicPayloadTypes() { return this.rtpDynamicPayloadTypes; }
		public Builder setRtpDynamicPayloadTypes(final Defaultable<MnsPayloadRtpMask> rtpDynamicPayloadTypes) {
			Arguments.checkNotNull(rtpDynamicPayloadTypes, "rtpDynamicPayloadTypes");
			this.rtpDynamicPayloadTypes = rtpDynamicPayloadTypes;
			return this;
		}
		public Builder setRtpDynamicPayloadTypes(final MnsPayloadRtpMask rtpDynamicPayloadTypes) {
			return setRtpDynamicPayloadTypes(Defaultable.of(rtpDynamicPayloadTypes));
		}

		public Defaultable<MnsPayloadRtpMap> getRtpPayloadTypeMapping() { return this.rtpPayloadTypeMapping; }
		public Builder setRtpPayloadTypeMapping(final Defaultable<MnsPayloadRtpMap> rtpPayloadTypeMapping) {
			Arguments.checkNotNull(rtpPayloadTypeMapping, "rtpPayloadTypeMapping");
			this.rtpPayloadTypeMapping = rtpPayloadTypeMapping;
			return this;
		}
		public Builder setRtpPayloadTypeMapping(final MnsPayloadRtpMap rtpPayloadTypeMapping) {
			return setRtpPayloadTypeMapping(Defaultable.of(rtpPayloadTypeMapping));
		}

		public Defaultable<MediaQueueOptions> getAudioReceiveQueueOptions() { return this.audioReceiveQueueOptions; }
		public Builder setAudioReceiveQueueOptions(final Defaultable<MediaQueueOptions> audioReceiveQueueOptions) {
			Arguments.checkNotNull(audioReceiveQueueOptions, "audioReceiveQueueOptions");
			this.audioReceiveQueueOptions = audioReceiveQueueOptions;
			return this;
		}
		public Builder setAudioReceiveQueueOptions(final MediaQueueOptions audioReceiveQueueOptions) {
			return setAudioReceiveQueueOptions(Defaultable.of(audioReceiveQueueOptions));
		}
		public Defaultable<Count> getAudioReceiveProbation() { return this.audioReceiveProbation; }
		public Builder setAudioReceiveProbation(final Defaultable<Count> audioReceiveProbation) {
			Arguments.checkNotNull(audioReceiveProbation, "audioReceiveProbation");
			this.audioReceiveProbation = audioReceiveProbation;
			return this;
		}
		public Builder setAudioReceiveProbation(final Count audioReceiveProbation) {
			return setAudioReceiveProbation(Defaultable.of(audioReceiveProbation));
		}
		public Builder setAudioReceiveProbation(final int audioReceiveProbation) {
			return setAudioReceiveProbation(Count.valueOf(audioReceiveProbation));
		}
		public Defaultable<Count> getAudioSendMaxJitter() { return this.audioSendMaxJitter; }
		public Builder setAudioSendMaxJitter(final Defaultable<Count> audioSendMaxJitter) {
			Arguments.checkNotNull(audioSendMaxJitter, "audioSendMaxJitter");
			this.audioSendMaxJitter = audioSendMaxJitter;
			return this;
		}
		public Builder setAudioSendMaxJitter(final Count audioSendMaxJitter) {
			return setAudioSendMaxJitter(Defaultable.of(audioSendMaxJitter));
		}
		public Builder setAudioSendMaxJitter(final int audioSendMaxJitter) {
			return setAudioSendMaxJitter(Count.valueOf(audioSendMaxJitter));
		}

		public Defaultable<MediaQueueOptions> getAudioEventReceiveQueueOptions() { return this.audioEventReceiveQueueOptions; }
		public Builder setAudioEventReceiveQueueOptions(final Defaultable<MediaQueueOptions> audioEventReceiveQueueOptions) {
			Arguments.checkNotNull(audioEventReceiveQueueOptions, "audioEventReceiveQueueOptions");
			this.audioEventReceiveQueueOptions = audioEventReceiveQueueOptions;
			return this;
		}
		public Builder setAudioEventReceiveQueueOptions(final MediaQueueOptions audioEventReceiveQueueOptions) {
			return setAudioEventReceiveQueueOptions(Defaultable.of(audioEventReceiveQueueOptions));
		}
		public Defaultable<Count> getAudioEventReceiveProbation() { return this.audioEventReceiveProbation; }
		public Builder setAudioEventReceiveProbation(final Defaultable<Count> audioEventReceiveProbation) {
			Arguments.checkNotNull(audioEventReceiveProbation, "audioEventReceiveProbation");
			this.audioEventReceiveProbation = audioEventReceiveProbation;
			return this;
		}
		public Builder setAudioEventReceiveProbation(final Count audioEventReceiveProbation) {
			return setAudioEventReceiveProbation(Defaultable.of(audioEventReceiveProbation));
		}
		public Builder setAudioEventReceiveProbation(final int audioEventReceiveProbation) {
			return setAudioEventReceiveProbation(Count.valueOf(audioEventReceiveProbation));
		}
		public Defaultable<Count> getAudioEventReceiveSilenceHold() { return this.audioEventReceiveSilenceHold; }
		public Builder setAudioEventReceiveSilenceHold(final Defaultable<Count> audioEventReceiveSilenceHold) {
			Arguments.checkNotNull(audioEventReceiveSilenceHold, "audioEventReceiveSilenceHold");
			this.audioEventReceiveSilenceHold = audioEventReceiveSilenceHold;
			return this;
		}
		public Builder setAudioEventReceiveSilenceHold(final Count audioEventReceiveSilenceHold) {
			return setAudioEventReceiveSilenceHold(Defaultable.of(audioEventReceiveSilenceHold));
		}
		public Builder setAudioEventReceiveSilenceHold(final int audioEventReceiveSilenceHold) {
			return setAudioEventReceiveSilenceHold(Count.valueOf(audioEventReceiveSilenceHold));
		}
		public Defaultable<Count> getAudioEventReceiveDtmfHold() { return this.audioEventReceiveDtmfHold; }
		public Builder setAudioEventReceiveDtmfHold(final Defaultable<Count> audioEventReceiveDtmfHold) {
			Arguments.checkNotNull(audioEventReceiveDtmfHold, "audioEventReceiveDtmfHold");
			this.audioEventReceiveDtmfHold = audioEventReceiveDtmfHold;
			return this;
		}
		public Builder setAudioEventReceiveDtmfHold(final Count audioEventReceiveDtmfHold) {
			return setAudioEventReceiveDtmfHold(Defaultable.of(audioEventReceiveDtmfHold));
		}
		public Builder setAudioEventReceiveDtmfHold(final int audioEventReceiveDtmfHold) {
			return setAudioEventReceiveDtmfHold(Count.valueOf(audioEventReceiveDtmfHold));
		}
		public Defaultable<Optional<Count64>> getAudioEventSendDtmfMaxDuration() { return this.audioEventSendDtmfMaxDuration; }
		public Builder setAudioEventSendDtmfMaxDuration(final Defaultable<Optional<Count64>> audioEventSendDtmfMaxDuration) {
			Arguments.checkNotNull(audioEventSendDtmfMaxDuration, "audioEventSendDtmfMaxDuration");
			this.audioEventSendDtmfMaxDuration = audioEventSendDtmfMaxDuration;
			return this;
		}
		public Builder setAudioEventSendDtmfMaxDuration(final Optional<Count64> audioEventSendDtmfMaxDuration) {
			return setAudioEventSendDtmfMaxDuration(Defaultable.of(audioEventSendDtmfMaxDuration));
		}
		public Builder setAudioEventSendDtmfMaxDuration(final Count64 audioEventSendDtmfMaxDuration) {
			return setAudioEventSendDtmfMaxDuration(Optional.of(audioEventSendDtmfMaxDuration));
		}
		/**
		 * The long passes through Count64.fromLong before the value is set.
		 */
		public Builder setAudioEventSendDtmfMaxDuration(final long audioEventSendDtmfMaxDuration) {
			return setAudioEventSendDtmfMaxDuration(Count64.fromLong(audioEventSendDtmfMaxDuration));
		}

		public Defaultable<MediaQueueOptions> getFaxReceiveQueueOptions() { return this.faxReceiveQueueOptions; }
		public Builder setFaxReceiveQueueOptions(final Defaultable<MediaQueueOptions> faxReceiveQueueOptions) {
			Arguments.checkNotNull(faxReceiveQueueOptions, "faxReceiveQueueOptions");
			this.faxReceiveQueueOptions = faxReceiveQueueOptions;
			return this;
		}
		public Builder setFaxReceiveQueueOptions(final MediaQueueOptions faxReceiveQueueOptions) {
			return setFaxReceiveQueueOptions(Defaultable.of(faxReceiveQueueOptions));
		}

		public Store getUnknownOptions() { return this.unknownOptions; }
		/**
		 * Replaces all unknown options at once; nothing is merged with the previous ones.
		 */
		public Builder setUnknownOptions(final Store unknownOptions) {
			Arguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}
		// @formatter:on

		// Builders building ----------------------------------------------------------------------

		public MediaNegotiationViaSdpOptions build() { // -----------------------------------------------
			return new MediaNegotiationViaSdpOptions(this);
		}

		/**
		 * Builds a fresh immutable instance for each call, so the result matches what build()
		 * would return at that moment.
		 */
		public Store store(final StoreOptions storeOptions) {
			return build().store(storeOptions);
		}

		// Implementations ------------------------------------------------------------------------

		@Override
		public int hashCode() { // ----------------------------------------------------------------------
			// Builds a new instance on every call, and that instance's cached hash is thrown away,
			// so the cost is a full build plus hash each time. The value changes whenever a setter
			// is called, so a builder must not be kept in a hash-based collection while it is
			// modified.
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) { // ----------------------------------------------------
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder) obj;
			// Two builders are equal when the options they would build are equal, so builders that
			// share no reference can still be equal.
			return build().equals(other.build());
		}

		@Override
		public String toString() { // -------------------------------------------------------------------
			return build().toString();
		}
	}
}
