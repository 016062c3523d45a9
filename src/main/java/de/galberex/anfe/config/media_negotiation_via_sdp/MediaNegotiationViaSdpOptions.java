/*
 * Holds the settings for media negotiation via SDP as one value object whose option fields are all
 * final, and converts it to and from a PbStore. A Builder is filled through its setters, through
 * copyOf or through restore, and build() copies its fields into a new instance. Most settings are
 * wrapped in PbDefaultable, so an unset setting stays distinct from one set explicitly. Only at
 * store time is an unset setting resolved, through the static default getters, which forward to
 * MnsOptions and mostly take the MnsDefaults preset. Keys found in a restored store that this
 * class does not read are kept as unknown options and merged back in when the object is stored
 * again.
 */
package de.galberex.anfe.config.media_negotiation_via_sdp;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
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
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.sdp.SdpAddress;
import de.galberex.xzwo.sdp.SdpValueUserName;

/**
 * Has no setters and only final option fields, so the one piece of mutable state is the lazily
 * cached hash; every change goes through newBuilder(), the setters and build(), which yields a
 * separate instance.
 */
public final class MediaNegotiationViaSdpOptions {

	/**
	 * Built from a fresh Builder, so the preset is STANDARD, the network options are their default
	 * instance, every defaultable setting is unset and the unknown options are empty; restore of
	 * an empty store builds an object with equal content.
	 */
	private static final MediaNegotiationViaSdpOptions DEFAULT_INSTANCE =
			new MediaNegotiationViaSdpOptions(Builder.newInstance());

	// Static constructors, utils, ... ------------------------------------------------------------

	public static MediaNegotiationViaSdpOptions getDefaultInstance() {
		// Returns the same shared instance on every call, so callers who need a variant must go
		// through newBuilder() rather than expect a fresh object here.
		return DEFAULT_INSTANCE;
	}

	/**
	 * Restores through Builder.restore and builds at once; a null store is rejected by the
	 * argument check there, and unrecognized keys end up in getUnknownOptions() of the result.
	 */
	public static MediaNegotiationViaSdpOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	// @formatter:off
	public static PbFlagSet<MnsFlag> getFlagsDefault(final MnsDefaults defaults) { return MnsOptions.getFlagsDefault(defaults); }
	/**
	 * Like every getter in this group, this forwards to MnsOptions; the ones that take an
	 * MnsDefaults return preset-specific values, and store() always passes this.defaults, so
	 * changing the preset changes what an unset setting resolves to without touching the setting
	 * itself.
	 */
	public static MnsSecurity getSecurityDefault(final MnsDefaults defaults) { return MnsOptions.getSecurityDefault(defaults); }
	/**
	 * Takes no preset, so an unset maximum number of tentative answers resolves to the same value
	 * whatever getDefaults() returns; store() writes it through intValue().
	 */
	public static PbIntUnsigned getMaxTentativeAnswersDefault() { return MnsOptions.getMaxTentativeAnswersDefault(); }
	/**
	 * Returns a primitive boolean, which store() boxes with Boolean.valueOf so it can be passed to
	 * orDefault on the PbDefaultable<Boolean> field.
	 */
	public static boolean getEndToAccessEdgeMediaSecurityDefault() { return MnsOptions.getEndToAccessEdgeMediaSecurityDefault(); }
	public static PbFlagSet<MnsNullFlag> getNullFlagsDefault(final MnsDefaults defaults) { return MnsOptions.getNullFlagsDefault(defaults); }
	public static PbFlagSet<MnsTransportFlag> getTransportFlagsDefault(final MnsDefaults defaults) { return MnsOptions.getTransportFlagsDefault(defaults); }
	/**
	 * Unlike the flag defaults, this resolves to a whole ImnOptions object, which store() then
	 * serializes as a nested store under TRANSPORT_IMN_OPTIONS, passing the same storeOptions
	 * down.
	 */
	public static ImnOptions getTransportImnOptionsDefault(final MnsDefaults defaults) { return MnsOptions.getTransportImnOptionsDefault(defaults); }

	public static PbFlagSet<MnsPayloadFlag> getPayloadFlagsDefault(final MnsDefaults defaults) { return MnsOptions.getPayloadFlagsDefault(defaults); }
	/**
	 * Independent of the preset, unlike the plain payload flags above, which take MnsDefaults.
	 */
	public static PbFlagSet<MnsPayloadSecurityFlag> getPayloadSecurityFlagsDefault() { return MnsOptions.getPayloadSecurityFlagsDefault(); }
	/**
	 * The default is itself an optional; when it is empty and store() has to write it, the stored
	 * int becomes -1 instead of a packetization value.
	 */
	public static PbOptional<PbIntPositive> getDesiredPayloadPacketizationDefault() { return MnsOptions.getDesiredPayloadPacketizationDefault(); }

	/**
	 * Resolves to a MediaSetup that store() writes as a nested store under MEDIA_SETUP, passing
	 * storeOptions down.
	 */
	public static MediaSetup getMediaSetupDefault(final MnsDefaults defaults) { return MnsOptions.getMediaSetupDefault(defaults); }

	public static SdpValueUserName getSdpOriginUserNameDefault() { return MnsOptions.getSdpOriginUserNameDefault(); }
	/**
	 * Returns an optional address; when empty and written, store() puts an empty string under
	 * SDP_ORIGIN_ADDRESS, and restore maps an empty string back to an explicit empty optional.
	 */
	public static PbOptional<SdpAddress> getSdpOriginAddressDefault() { return MnsOptions.getSdpOriginAddressDefault(); }
	public static MnsSdpFilter getSdpFilterDefault(final MnsDefaults defaults) { return MnsOptions.getSdpFilterDefault(defaults); }
	public static MnsPayloadRtpMask getRtpDynamicPayloadTypesDefault() { return MnsOptions.getRtpDynamicPayloadTypesDefault(); }
	/**
	 * Depends on the preset; store() serializes the resolved mapping with storeOptions, whereas
	 * the dynamic payload type mask above is stored without them.
	 */
	public static MnsPayloadRtpMap getRtpPayloadTypeMappingDefault(final MnsDefaults defaults) { return MnsOptions.getRtpPayloadTypeMappingDefault(defaults); }

	/**
	 * The audio, audio event and fax receive queues each have their own default getter, though all
	 * three settings share the MediaQueueOptions type and are stored without storeOptions.
	 */
	public static MediaQueueOptions getAudioReceiveQueueOptionsDefault() { return MnsOptions.getAudioReceiveQueueOptionsDefault(); }
	public static PbIntUnsigned getAudioReceiveProbationDefault() { return MnsOptions.getAudioReceiveProbationDefault(); }
	public static PbIntUnsigned getAudioSendMaxJitterDefault() { return MnsOptions.getAudioSendMaxJitterDefault(); }

	public static MediaQueueOptions getAudioEventReceiveQueueOptionsDefault() { return MnsOptions.getAudioEventReceiveQueueOptionsDefault(); }
	public static PbIntUnsigned getAudioEventReceiveProbationDefault() { return MnsOptions.getAudioEventReceiveProbationDefault(); }
	public static PbIntUnsigned getAudioEventReceiveSilenceHoldDefault() { return MnsOptions.getAudioEventReceiveSilenceHoldDefault(); }
	public static PbIntUnsigned getAudioEventReceiveDtmfHoldDefault() { return MnsOptions.getAudioEventReceiveDtmfHoldDefault(); }
	/**
	 * Optional like the packetization default; an empty value is written as -1L through
	 * setValueLong.
	 */
	public static PbOptional<PbLongUnsigned> getAudioEventSendDtmfMaxDurationDefault() { return MnsOptions.getAudioEventSendDtmfMaxDurationDefault(); }

	public static MediaQueueOptions getFaxReceiveQueueOptionsDefault() { return MnsOptions.getFaxReceiveQueueOptionsDefault(); }
	// @formatter:on

	// Additional static things -------------------------------------------------------------------

	// @formatter:off
	public enum Values implements PbStoreField {

		/**
		 * Keys of the scalar entries written with setValue, setValueInt, setValueBool or
		 * setValueLong; restore deletes each of these addresses from its copy of the input before
		 * keeping the rest as unknown options, so a key added here must also be read and written
		 * or it is silently dropped.
		 */
		DEFAULTS("defaults"),
		/**
		 * Holds the flag set as passed to setValue; restore parses it back with
		 * PbFlagSet.parseDefaultable against MnsFlag.values().
		 */
		FLAGS("flags"),
		SECURITY("security"),
		MAX_TENTATIVE_ANSWERS("maxTentativeAnswers"),
		END_TO_ACCESS_EDGE_MEDIA_SECURITY("endToAccessEdgeMediaSecurity"),
		NULL_FLAGS("nullFlags"),
		TRANSPORT_FLAGS("transportFlags"),

		PAYLOAD_FLAGS("payloadFlags"),
		PAYLOAD_SECURITY_FLAGS("payloadSecurityFlags"),
		/**
		 * Stored as an int in which -1 marks an explicitly empty optional; any other stored value
		 * must pass PbIntPositive.isOk to be restored.
		 */
		DESIRED_PAYLOAD_PACKETIZATION("desiredPayloadPacketization"),

		SDP_ORIGIN_USER_NAME("sdpOriginUserName"),
		/**
		 * Stored as the encoded SdpAddress string, or as an empty string when the address is an
		 * explicit empty optional.
		 */
		SDP_ORIGIN_ADDRESS("sdpOriginAddress"),

		AUDIO_RECEIVE_PROBATION("audioReceiveProbation"),
		AUDIO_SEND_MAX_JITTER("audioSendMaxJitter"),

		AUDIO_EVENT_RECEIVE_PROBATION("audioEventReceiveProbation"),
		AUDIO_EVENT_RECEIVE_SILENCE_HOLD("audioEventReceiveSilenceHold"),
		AUDIO_EVENT_RECEIVE_DTMF_HOLD("audioEventReceiveDtmfHold"),
		/**
		 * The only key stored as a long; -1L marks an explicitly empty optional, mirroring the -1
		 * convention of DESIRED_PAYLOAD_PACKETIZATION.
		 */
		AUDIO_EVENT_SEND_DTMF_MAX_DURATION("audioEventSendDtmfMaxDuration");

		/**
		 * Created once per constant during enum initialization, so store() and restore reuse the
		 * same address object on every call.
		 */
		private final PbStoreAddress address;

		Values(final String address) {
			// Guards the literal passed by each constant before it is turned into a store address.
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			// Satisfies PbStoreField, which lets restore loop over Values.values() and
			// Stores.values() generically.
			return this.address;
		}
	}

	public enum Stores implements PbStoreField {

		/**
		 * Keys of nested sub-stores; restore removes each of them with delStore and re-adds under
		 * the same key only the unknown remainder reported by the matching restoreUnknownOptions
		 * call. NETWORK_OPTIONS is the one nested entry store() writes unconditionally.
		 */
		NETWORK_OPTIONS("networkOptions"),

		/**
		 * Written only when the IMN options are set or defaults are included, in which case the
		 * resolved ImnOptions is stored recursively.
		 */
		TRANSPORT_IMN_OPTIONS("transportImnOptions"),

		MEDIA_SETUP("mediaSetup"),

		SDP_FILTER("sdpFilter"),
		/**
		 * Restored with MnsPayloadRtpMask.restore; unlike most nested entries, restore reads no
		 * unknown remainder back from it.
		 */
		RTP_DYNAMIC_PAYLOAD_TYPES("rtpDynamicPayloadTypes"),
		/**
		 * Stored with storeOptions passed down, and, like RTP_DYNAMIC_PAYLOAD_TYPES, restored
		 * without collecting an unknown remainder.
		 */
		RTP_PAYLOAD_TYPE_MAPPING("rtpPayloadTypeMapping"),

		AUDIO_RECEIVE_QUEUE_OPTIONS("audioReceiveQueueOptions"),

		AUDIO_EVENT_RECEIVE_QUEUE_OPTIONS("audioEventReceiveQueueOptions"),

		/**
		 * The fax queue options, stored and restored like the two audio queue entries.
		 */
		FAX_RECEIVE_QUEUE_OPTIONS("faxReceiveQueueOptions");

		/**
		 * Same role as in Values: one address per constant, built at initialization.
		 */
		private final PbStoreAddress address;

		Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
	// @formatter:on

	// Data members -------------------------------------------------------------------------------

	// @formatter:off
	private final MnsDefaults defaults;

	/**
	 * Not wrapped in PbDefaultable: it always holds a concrete object, starting from
	 * MediaNegotiationNetworkOptions.getDefaultInstance() in the Builder, and is always written by
	 * store().
	 */
	private final MediaNegotiationNetworkOptions networkOptions;

	/**
	 * Each PbDefaultable field from here on is either unset (isDefault() true) or carries an
	 * explicit value; none of the getters resolves it, so code reading a setting must call
	 * orDefault with the matching static default getter and, where that getter takes one,
	 * getDefaults().
	 */
	private final PbDefaultable<PbFlagSet<MnsFlag>> flags;
	private final PbDefaultable<MnsSecurity> security;
	private final PbDefaultable<PbIntUnsigned> maxTentativeAnswers;
	private final PbDefaultable<Boolean> endToAccessEdgeMediaSecurity;
	private final PbDefaultable<PbFlagSet<MnsNullFlag>> nullFlags;
	private final PbDefaultable<PbFlagSet<MnsTransportFlag>> transportFlags;
	private final PbDefaultable<ImnOptions> transportImnOptions;

	private final PbDefaultable<PbFlagSet<MnsPayloadFlag>> payloadFlags;
	private final PbDefaultable<PbFlagSet<MnsPayloadSecurityFlag>> payloadSecurityFlags;
	/**
	 * A defaultable optional has three states: unset, explicitly empty and explicitly set to a
	 * positive value; store() and restore keep all three apart through the -1 marker.
	 */
	private final PbDefaultable<PbOptional<PbIntPositive>> desiredPayloadPacketization;

	private final PbDefaultable<MediaSetup> mediaSetup;

	private final PbDefaultable<SdpValueUserName> sdpOriginUserName;
	/**
	 * Same three-state shape as desiredPayloadPacketization, but an explicitly empty address is
	 * encoded as an empty string rather than -1.
	 */
	private final PbDefaultable<PbOptional<SdpAddress>> sdpOriginAddress;
	private final PbDefaultable<MnsSdpFilter> sdpFilter;
	private final PbDefaultable<MnsPayloadRtpMask> rtpDynamicPayloadTypes;
	private final PbDefaultable<MnsPayloadRtpMap> rtpPayloadTypeMapping;

	private final PbDefaultable<MediaQueueOptions> audioReceiveQueueOptions;
	private final PbDefaultable<PbIntUnsigned> audioReceiveProbation;
	private final PbDefaultable<PbIntUnsigned> audioSendMaxJitter;

	private final PbDefaultable<MediaQueueOptions> audioEventReceiveQueueOptions;
	private final PbDefaultable<PbIntUnsigned> audioEventReceiveProbation;
	private final PbDefaultable<PbIntUnsigned> audioEventReceiveSilenceHold;
	private final PbDefaultable<PbIntUnsigned> audioEventReceiveDtmfHold;
	private final PbDefaultable<PbOptional<PbLongUnsigned>> audioEventSendDtmfMaxDuration;

	private final PbDefaultable<MediaQueueOptions> faxReceiveQueueOptions;

	/**
	 * Entries read from a store that this class does not handle itself, including the unknown
	 * parts of nested stores placed back under their Stores key; store() merges them into its
	 * output so that a restore and store round trip carries them along.
	 */
	private final PbStore unknownOptions;
	// @formatter:on

	// Cached hash --------------------------------------------------------------------------------

	private int hash;

	// Private constructor ------------------------------------------------------------------------

	private MediaNegotiationViaSdpOptions(final Builder builder) { // -------------------------------
		// Only Builder.build() calls this; the class has no other way to create an instance.
		super();
		PbArguments.checkNotNull(builder, "builder");

		// @formatter:off
		this.defaults = builder.defaults;

		// Copies references from the builder without copying the values; the builder's fields
		// start non-null and every builder setter rejects null, so every field here is non-null,
		// which hashCode and equals rely on since they call methods on each field without checks.
		// Later setter calls on the builder replace the builder's references and leave this
		// instance untouched.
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
	 * Returns the network options as stored; unlike the defaultable getters below, there is
	 * nothing to resolve.
	 */
	public MediaNegotiationNetworkOptions getNetworkOptions() { return this.networkOptions; }

	/**
	 * Returns the wrapper, not the effective value; a caller wanting the flags in force writes
	 * getFlags().orDefault(getFlagsDefault(getDefaults())), the same expression store() uses.
	 */
	public PbDefaultable<PbFlagSet<MnsFlag>> getFlags() { return this.flags; }
	public PbDefaultable<MnsSecurity> getSecurity() { return this.security; }
	public PbDefaultable<PbIntUnsigned> getMaxTentativeAnswers() { return this.maxTentativeAnswers; }
	public PbDefaultable<Boolean> getEndToAccessEdgeMediaSecurity() { return this.endToAccessEdgeMediaSecurity; }
	public PbDefaultable<PbFlagSet<MnsNullFlag>> getNullFlags() { return this.nullFlags; }
	public PbDefaultable<PbFlagSet<MnsTransportFlag>> getTransportFlags() { return this.transportFlags; }
	public PbDefaultable<ImnOptions> getTransportImnOptions() { return this.transportImnOptions; }
	public PbDefaultable<PbFlagSet<MnsPayloadFlag>> getPayloadFlags() { return this.payloadFlags; }
	public PbDefaultable<PbFlagSet<MnsPayloadSecurityFlag>> getPayloadSecurityFlags() { return this.payloadSecurityFlags; }
	/**
	 * Unwrapping takes two steps: orDefault yields a PbOptional, which may still be empty when the
	 * setting was explicitly cleared.
	 */
	public PbDefaultable<PbOptional<PbIntPositive>> getDesiredPayloadPacketization() { return this.desiredPayloadPacketization; }

	public PbDefaultable<MediaSetup> getMediaSetup() { return this.mediaSetup; }

	public PbDefaultable<SdpValueUserName> getSdpOriginUserName() { return this.sdpOriginUserName; }
	public PbDefaultable<PbOptional<SdpAddress>> getSdpOriginAddress() { return this.sdpOriginAddress; }
	public PbDefaultable<MnsSdpFilter> getSdpFilter() { return this.sdpFilter; }
	public PbDefaultable<MnsPayloadRtpMask> getRtpDynamicPayloadTypes() { return this.rtpDynamicPayloadTypes; }
	public PbDefaultable<MnsPayloadRtpMap> getRtpPayloadTypeMapping() { return this.rtpPayloadTypeMapping; }

	public PbDefaultable<MediaQueueOptions> getAudioReceiveQueueOptions() { return this.audioReceiveQueueOptions; }
	public PbDefaultable<PbIntUnsigned> getAudioReceiveProbation() { return this.audioReceiveProbation; }
	public PbDefaultable<PbIntUnsigned> getAudioSendMaxJitter() { return this.audioSendMaxJitter; }

	public PbDefaultable<MediaQueueOptions> getAudioEventReceiveQueueOptions() { return this.audioEventReceiveQueueOptions; }
	public PbDefaultable<PbIntUnsigned> getAudioEventReceiveProbation() { return this.audioEventReceiveProbation; }
	public PbDefaultable<PbIntUnsigned> getAudioEventReceiveSilenceHold() { return this.audioEventReceiveSilenceHold; }
	public PbDefaultable<PbIntUnsigned> getAudioEventReceiveDtmfHold() { return this.audioEventReceiveDtmfHold; }
	public PbDefaultable<PbOptional<PbLongUnsigned>> getAudioEventSendDtmfMaxDuration() { return this.audioEventSendDtmfMaxDuration; }

	public PbDefaultable<MediaQueueOptions> getFaxReceiveQueueOptions() { return this.faxReceiveQueueOptions; }

	/**
	 * Holds the leftover entries collected by restore, or whatever was passed to
	 * Builder.setUnknownOptions; empty for objects built only through setters.
	 */
	public PbStore getUnknownOptions() { return this.unknownOptions; }
	// @formatter:on

	// Store --------------------------------------------------------------------------------------

	public PbStore store(final PbStoreOptions storeOptions) { // -----------------------------------------
		// Each setting is written only when it is set or storeOptions.isIncludeDefaults() is true,
		// so by default the output holds just the deviations from the defaults; for example, with
		// only maxTentativeAnswers set to 3, the result holds that int 3, the network options
		// sub-store and any unknown options.
		PbArguments.checkNotNull(storeOptions, "storeOptions");
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// The preset is compared by reference against STANDARD, so STANDARD itself is omitted
		// unless defaults are included, and restore falls back to STANDARD when the key is
		// missing.
		if (this.defaults != MnsDefaults.STANDARD || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValue(Values.DEFAULTS.getAddress(), this.defaults);
		}

		// Written unconditionally, with storeOptions passed down, so the nested store decides for
		// itself which of its own entries to include.
		storeBuilder.setStore(Stores.NETWORK_OPTIONS.getAddress(), this.networkOptions.store(storeOptions));

		if (!this.flags.isDefault() || storeOptions.isIncludeDefaults()) {
			// orDefault returns the explicit value when one is set; the preset default is only
			// reached when includeDefaults forced an unset field to be written, which turns the
			// stored output into a full resolved snapshot.
			storeBuilder.setValue(Values.FLAGS.getAddress(), this.flags.orDefault(getFlagsDefault(this.defaults)));
		}

		if (!this.security.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValue(Values.SECURITY.getAddress(), this.security.orDefault(getSecurityDefault(this.defaults)));
		}

		if (!this.maxTentativeAnswers.isDefault() || storeOptions.isIncludeDefaults()) {
			// The unsigned wrapper is reduced to a plain int for setValueInt; restore rebuilds it
			// with PbIntUnsigned.fromInt.
			storeBuilder.setValueInt(Values.MAX_TENTATIVE_ANSWERS.getAddress(), this.maxTentativeAnswers.orDefault(getMaxTentativeAnswersDefault()).intValue());
		}

		if (!this.endToAccessEdgeMediaSecurity.isDefault() || storeOptions.isIncludeDefaults()) {
			// Boxes the primitive default so it fits orDefault on PbDefaultable<Boolean>, then
			// unboxes the result for setValueBool.
			storeBuilder.setValueBool(Values.END_TO_ACCESS_EDGE_MEDIA_SECURITY.getAddress(), this.endToAccessEdgeMediaSecurity.orDefault(Boolean.valueOf(getEndToAccessEdgeMediaSecurityDefault())).booleanValue());
		}

		if (!this.nullFlags.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValue(Values.NULL_FLAGS.getAddress(), this.nullFlags.orDefault(getNullFlagsDefault(this.defaults)));
		}

		if (!this.transportFlags.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValue(Values.TRANSPORT_FLAGS.getAddress(), this.transportFlags.orDefault(getTransportFlagsDefault(this.defaults)));
		}

		if (!this.transportImnOptions.isDefault() || storeOptions.isIncludeDefaults()) {
			// Resolves the IMN options first and then serializes the object with the same
			// storeOptions, so includeDefaults also applies inside the nested store.
			storeBuilder.setStore(Stores.TRANSPORT_IMN_OPTIONS.getAddress(), this.transportImnOptions.orDefault(getTransportImnOptionsDefault(this.defaults)).store(storeOptions));
		}

		if (!this.payloadFlags.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValue(Values.PAYLOAD_FLAGS.getAddress(), this.payloadFlags.orDefault(getPayloadFlagsDefault(this.defaults)));
		}

		if (!this.payloadSecurityFlags.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValue(Values.PAYLOAD_SECURITY_FLAGS.getAddress(), this.payloadSecurityFlags.orDefault(getPayloadSecurityFlagsDefault()));
		}

		if (!this.desiredPayloadPacketization.isDefault() || storeOptions.isIncludeDefaults()) {
			// Example: set to 20, the stored int is 20; explicitly set to an empty optional, or
			// unset with includeDefaults and an empty default, the stored int is -1, which restore
			// turns back into an explicit empty optional.
			final PbOptional<PbIntPositive> desiredPayloadPacketization = this.desiredPayloadPacketization.orDefault(getDesiredPayloadPacketizationDefault());
			if (desiredPayloadPacketization.isPresent()) {
				storeBuilder.setValueInt(Values.DESIRED_PAYLOAD_PACKETIZATION.getAddress(), desiredPayloadPacketization.get().intValue());
			} else {
				// -1 cannot collide with a real value, because restore only accepts other values
				// that pass PbIntPositive.isOk.
				storeBuilder.setValueInt(Values.DESIRED_PAYLOAD_PACKETIZATION.getAddress(), -1);
			}
		}

		if (!this.mediaSetup.isDefault() || storeOptions.isIncludeDefaults()) {
			// Serializes the resolved MediaSetup with storeOptions passed down.
			storeBuilder.setStore(Stores.MEDIA_SETUP.getAddress(), this.mediaSetup.orDefault(getMediaSetupDefault(this.defaults)).store(storeOptions));
		}

		if (!this.sdpOriginUserName.isDefault() || storeOptions.isIncludeDefaults()) {
			// The user name object is passed straight to setValue; restore parses it back with
			// SdpValueUserName.fromString.
			storeBuilder.setValue(Values.SDP_ORIGIN_USER_NAME.getAddress(), this.sdpOriginUserName.orDefault(getSdpOriginUserNameDefault()));
		}

		if (!this.sdpOriginAddress.isDefault() || storeOptions.isIncludeDefaults()) {
			String sdpOriginAddressStr = ""; // compression for default (Optional.empty())
			// Example: an explicit address is written as its encode() text, while an explicit
			// empty optional keeps the empty string initialised above; restore reverses both
			// cases.
			final PbOptional<SdpAddress> optSdpOriginAddress = this.sdpOriginAddress.orDefault(getSdpOriginAddressDefault());
			if (optSdpOriginAddress.isPresent()) {
				sdpOriginAddressStr = optSdpOriginAddress.get().encode();
			}
			storeBuilder.setValue(Values.SDP_ORIGIN_ADDRESS.getAddress(), sdpOriginAddressStr);
		}

		if (!this.sdpFilter.isDefault() || storeOptions.isIncludeDefaults()) {
			// MnsSdpFilter.store() takes no options, so includeDefaults only decides whether the
			// filter entry appears at all, not what it contains.
			storeBuilder.setStore(Stores.SDP_FILTER.getAddress(), this.sdpFilter.orDefault(getSdpFilterDefault(this.defaults)).store());
		}

		if (!this.rtpDynamicPayloadTypes.isDefault() || storeOptions.isIncludeDefaults()) {
			// Also stored without storeOptions, as are the three queue option entries further
			// down.
			storeBuilder.setStore(Stores.RTP_DYNAMIC_PAYLOAD_TYPES.getAddress(), this.rtpDynamicPayloadTypes.orDefault(getRtpDynamicPayloadTypesDefault()).store());
		}

		if (!this.rtpPayloadTypeMapping.isDefault() || storeOptions.isIncludeDefaults()) {
			// Unlike the dynamic payload type mask just above, the mapping receives storeOptions.
			storeBuilder.setStore(Stores.RTP_PAYLOAD_TYPE_MAPPING.getAddress(), this.rtpPayloadTypeMapping.orDefault(getRtpPayloadTypeMappingDefault(this.defaults)).store(storeOptions));
		}

		if (!this.audioReceiveQueueOptions.isDefault() || storeOptions.isIncludeDefaults()) {
			// Written without storeOptions, the same way as the audio event and fax receive queue
			// options.
			storeBuilder.setStore(Stores.AUDIO_RECEIVE_QUEUE_OPTIONS.getAddress(), this.audioReceiveQueueOptions.orDefault(getAudioReceiveQueueOptionsDefault()).store());
		}
		if (!this.audioReceiveProbation.isDefault() || storeOptions.isIncludeDefaults()) {
			// Every unsigned int setting from here on follows the same pattern: resolve with
			// orDefault, reduce with intValue(), write with setValueInt.
			storeBuilder.setValueInt(Values.AUDIO_RECEIVE_PROBATION.getAddress(), this.audioReceiveProbation.orDefault(getAudioReceiveProbationDefault()).intValue());
		}
		if (!this.audioSendMaxJitter.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValueInt(Values.AUDIO_SEND_MAX_JITTER.getAddress(), this.audioSendMaxJitter.orDefault(getAudioSendMaxJitterDefault()).intValue());
		}

		if (!this.audioEventReceiveQueueOptions.isDefault() || storeOptions.isIncludeDefaults()) {
			// Same layout as the audio receive queue options, under its own Stores key.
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
			// Resolved to an optional first, because an explicit empty optional must still be
			// written, as the -1L below.
			final PbOptional<PbLongUnsigned> audioEventSendDtmfMaxDuration = this.audioEventSendDtmfMaxDuration.orDefault(getAudioEventSendDtmfMaxDurationDefault());
			if (audioEventSendDtmfMaxDuration.isPresent()) {
				storeBuilder.setValueLong(Values.AUDIO_EVENT_SEND_DTMF_MAX_DURATION.getAddress(), audioEventSendDtmfMaxDuration.get().longValue());
			} else {
				// The long counterpart of the -1 marker used for packetization; restore maps -1L
				// back to an explicit empty optional.
				storeBuilder.setValueLong(Values.AUDIO_EVENT_SEND_DTMF_MAX_DURATION.getAddress(), -1L);
			}
		}

		if (!this.faxReceiveQueueOptions.isDefault() || storeOptions.isIncludeDefaults()) {
			// The last of the known entries; the unknown options are merged in after all known
			// keys are set.
			storeBuilder.setStore(Stores.FAX_RECEIVE_QUEUE_OPTIONS.getAddress(), this.faxReceiveQueueOptions.orDefault(getFaxReceiveQueueOptionsDefault()).store());
		}

		// Merge the unknown options back in
		storeBuilder.merge(this.unknownOptions, true);

		// Built only after the unknown options have been merged, so they are part of the returned
		// store.
		return storeBuilder.build();
	}

	// Builder ------------------------------------------------------------------------------------

	public Builder newBuilder() {
		// Starts a builder from this instance's current references; the builder's setters then
		// replace fields without affecting this object.
		return Builder.copyOf(this);
	}

	// Implementations ----------------------------------------------------------------------------

	@Override
	public int hashCode() { // ----------------------------------------------------------------------
		// A cached value of 0 stands for not yet computed, so an instance whose computed hash
		// happens to be 0 recomputes it on every call.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			// Combines all fields in a fixed order with the multiplier 31, starting from 1: after
			// the first field the result is 31 + defaults.hashCode(), and each further field
			// multiplies the running result by 31 before adding its own hash. Every field is
			// included, unknownOptions too, matching the fields compared in equals.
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
			// Stored only after the full computation, so a concurrent reader sees either 0, and
			// computes the hash itself, or the finished value.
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
			// Two cached hashes that differ prove inequality; when either side has not cached its
			// hash yet, the full comparison below decides.
			return false;
		}

		// @formatter:off
		if (!this.defaults.equals(other.defaults)) return false;
		// Compares the PbDefaultable wrappers rather than resolved values, so whether an explicit
		// default value counts as equal to an unset one depends on PbDefaultable.equals; the field
		// order mirrors hashCode.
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
		// Unknown options take part in equality, so two objects with identical known settings but
		// different leftover keys from restore are not equal.
		if (!this.unknownOptions.equals(other.unknownOptions)) return false;
		// @formatter:on

		return true;
	}

	@Override
	public String toString() { // -------------------------------------------------------------------
		// Reuses store() with the TO_STRING_INSTANCE options, so the text shows the same keys and
		// values a store would contain under those options.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	// Builder class ------------------------------------------------------------------------------

	public static final class Builder {

		// Construction ---------------------------------------------------------------------------

		public static Builder newInstance() {
			// Starts with the preset STANDARD, default network options, every defaultable setting
			// unset and empty unknown options.
			return new Builder();
		}

		/**
		 * A null source is rejected by the private copy constructor.
		 */
		public static Builder copyOf(final MediaNegotiationViaSdpOptions source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			// Reads each known key independently; a key that is missing or cannot be parsed leaves
			// its builder field at the initial value, so restore builds from whatever entries it
			// can read rather than failing on a bad one.
			PbArguments.checkNotNull(store, "store");
			final Builder builder = Builder.newInstance();
			// @formatter:off

			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

			// The leftover store starts as a full copy of the input; deleting every known scalar
			// key and every known nested key below leaves only entries this class does not read.
			for (final PbStoreField field : Values.values()) {
				unknownOptionsBuilder.delValue(field.getAddress());
			}
			// delStore removes each nested entry as a whole; the known sub-stores that collect
			// unknown options put back only their unknown remainder further down.
			for (final PbStoreField field : Stores.values()) {
				unknownOptionsBuilder.delStore(field.getAddress());
			}

			// Parsed independently of the other keys: the preset is only used when store()
			// resolves unset values, so nothing here depends on reading it before the other
			// settings.
			final PbOptional<MnsDefaults> defaults = MnsDefaults.fromString(store.getValue(Values.DEFAULTS.getAddress()));
			if (defaults.isPresent()) {
				builder.setDefaults(defaults.get());
			}

			final PbOptional<PbStore> networkOptionsStore = store.getStore(Stores.NETWORK_OPTIONS.getAddress());
			if (networkOptionsStore.isPresent()) {
				// Restores the network options and then asks the same class for the keys it
				// ignored, so those survive under NETWORK_OPTIONS in the unknown options.
				builder.setNetworkOptions(MediaNegotiationNetworkOptions.restore(networkOptionsStore.get()));

				final PbStore networkOptionsUnknownOptionsStore = MediaNegotiationNetworkOptions.restoreUnknownOptions(networkOptionsStore.get());
				if (!networkOptionsUnknownOptionsStore.isEmpty()) {
					// Only a non-empty remainder is put back, so a fully understood sub-store
					// leaves no empty entry in the unknown options.
					unknownOptionsBuilder.setStore(Stores.NETWORK_OPTIONS.getAddress(), networkOptionsUnknownOptionsStore);
				}
			}

			// The parser yields a PbDefaultable; a result that is still default leaves the
			// builder's flags unset, while any other result is kept as given.
			final PbDefaultable<PbFlagSet<MnsFlag>> flags = PbFlagSet.parseDefaultable(store.getValue(Values.FLAGS.getAddress()), MnsFlag.values(), MnsFlag.class);
			if (!flags.isDefault()) {
				builder.setFlags(flags);
			}

			// An absent or unrecognized security value yields an empty optional and leaves the
			// setting unset.
			final PbOptional<MnsSecurity> security = MnsSecurity.fromString(store.getValue(Values.SECURITY.getAddress()));
			if (security.isPresent()) {
				builder.setSecurity(security.get());
			}

			// getValueInt yields an optional int, and fromInt turns it into an optional unsigned
			// value; an empty result at either step leaves the setting unset.
			final PbOptional<PbIntUnsigned> maxTentativeAnswers = PbIntUnsigned.fromInt(store.getValueInt(Values.MAX_TENTATIVE_ANSWERS.getAddress()));
			if (maxTentativeAnswers.isPresent()) {
				builder.setMaxTentativeAnswers(maxTentativeAnswers.get());
			}

			// The boolean is passed through to the setter without further checks.
			final PbOptional<Boolean> endToAccessEdgeMediaSecurity = store.getValueBool(Values.END_TO_ACCESS_EDGE_MEDIA_SECURITY.getAddress());
			if (endToAccessEdgeMediaSecurity.isPresent()) {
				builder.setEndToAccessEdgeMediaSecurity(endToAccessEdgeMediaSecurity.get());
			}

			// Same handling as the flags, using the null flag enum values.
			final PbDefaultable<PbFlagSet<MnsNullFlag>> nullFlags = PbFlagSet.parseDefaultable(store.getValue(Values.NULL_FLAGS.getAddress()), MnsNullFlag.values(), MnsNullFlag.class);
			if (!nullFlags.isDefault()) {
				builder.setNullFlags(nullFlags);
			}

			final PbDefaultable<PbFlagSet<MnsTransportFlag>> transportFlags = PbFlagSet.parseDefaultable(store.getValue(Values.TRANSPORT_FLAGS.getAddress()), MnsTransportFlag.values(), MnsTransportFlag.class);
			if (!transportFlags.isDefault()) {
				builder.setTransportFlags(transportFlags);
			}

			final PbOptional<PbStore> transportImnOptionsStore = store.getStore(Stores.TRANSPORT_IMN_OPTIONS.getAddress());
			if (transportImnOptionsStore.isPresent()) {
				// Handled like the network options: restore the known part, then keep the
				// sub-store's unknown keys under TRANSPORT_IMN_OPTIONS.
				builder.setTransportImnOptions(ImnOptions.restore(transportImnOptionsStore.get()));

				final PbStore transportImnOptionsUnknownOptionsStore = ImnOptions.restoreUnknownOptions(transportImnOptionsStore.get());
				if (!transportImnOptionsUnknownOptionsStore.isEmpty()) {
					unknownOptionsBuilder.setStore(Stores.TRANSPORT_IMN_OPTIONS.getAddress(), transportImnOptionsUnknownOptionsStore);
				}
			}

			final PbDefaultable<PbFlagSet<MnsPayloadFlag>> payloadFlags = PbFlagSet.parseDefaultable(store.getValue(Values.PAYLOAD_FLAGS.getAddress()), MnsPayloadFlag.values(), MnsPayloadFlag.class);
			if (!payloadFlags.isDefault()) {
				builder.setPayloadFlags(payloadFlags);
			}

			// Same pattern as the other flag sets, with MnsPayloadSecurityFlag.values().
			final PbDefaultable<PbFlagSet<MnsPayloadSecurityFlag>> payloadSecurityFlags = PbFlagSet.parseDefaultable(store.getValue(Values.PAYLOAD_SECURITY_FLAGS.getAddress()), MnsPayloadSecurityFlag.values(), MnsPayloadSecurityFlag.class);
			if (!payloadSecurityFlags.isDefault()) {
				builder.setPayloadSecurityFlags(payloadSecurityFlags);
			}

			final PbOptional<Integer> desiredPayloadPacketizationInt = store.getValueInt(Values.DESIRED_PAYLOAD_PACKETIZATION.getAddress());
			if (desiredPayloadPacketizationInt.isPresent()) {
				// Example: a stored -1 becomes an explicit empty optional, a stored 20 becomes 20
				// if PbIntPositive.isOk accepts it, and any other value that fails isOk is
				// ignored, leaving the setting unset rather than empty.
				if (desiredPayloadPacketizationInt.get().intValue() == -1) {
					builder.setDesiredPayloadPacketization(PbOptional.<PbIntPositive> empty());
				} else if (PbIntPositive.isOk(desiredPayloadPacketizationInt.get())) {
					builder.setDesiredPayloadPacketization(desiredPayloadPacketizationInt.get().intValue());
				}
			}

			final PbOptional<PbStore> mediaSetupStore = store.getStore(Stores.MEDIA_SETUP.getAddress());
			if (mediaSetupStore.isPresent()) {
				// Restores the media setup and keeps its unknown remainder under MEDIA_SETUP.
				builder.setMediaSetup(MediaSetup.restore(mediaSetupStore.get()));

				final PbStore mediaSetupUnknownOptionsStore = MediaSetup.restoreUnknownOptions(mediaSetupStore.get());
				if (!mediaSetupUnknownOptionsStore.isEmpty()) {
					unknownOptionsBuilder.setStore(Stores.MEDIA_SETUP.getAddress(), mediaSetupUnknownOptionsStore);
				}
			}

			// An absent or unparsable user name leaves the setting unset.
			final PbOptional<SdpValueUserName> sdpOriginUserName = SdpValueUserName.fromString(store.getValue(Values.SDP_ORIGIN_USER_NAME.getAddress()));
			if (sdpOriginUserName.isPresent()) {
				builder.setSdpOriginUserName(sdpOriginUserName.get());
			}

			final PbOptional<String> sdpOriginAddressStr = store.getValue(Values.SDP_ORIGIN_ADDRESS.getAddress());
			// an empty string stands for Optional.empty()
			if (sdpOriginAddressStr.isPresent()) {
				if (sdpOriginAddressStr.get().isEmpty()) {
					builder.setSdpOriginAddress(PbOptional.<SdpAddress> empty());
				} else {
					// A non-empty string that SdpAddress.fromString cannot parse leaves the
					// setting unset; only the empty string yields an explicit empty optional.
					final PbOptional<SdpAddress> sdpOriginAddress = SdpAddress.fromString(sdpOriginAddressStr.get());
					if (sdpOriginAddress.isPresent()) {
						builder.setSdpOriginAddress(sdpOriginAddress);
					}
				}
			}

			final PbOptional<PbStore> sdpFilterStore = store.getStore(Stores.SDP_FILTER.getAddress());
			if (sdpFilterStore.isPresent()) {
				// Restores the SDP filter and keeps its unknown remainder under SDP_FILTER.
				builder.setSdpFilter(MnsSdpFilter.restore(sdpFilterStore.get()));

				final PbStore sdpFilterUnknownOptionsStore = MnsSdpFilter.restoreUnknownOptions(sdpFilterStore.get());
				if (!sdpFilterUnknownOptionsStore.isEmpty()) {
					unknownOptionsBuilder.setStore(Stores.SDP_FILTER.getAddress(), sdpFilterUnknownOptionsStore);
				}
			}

			final PbOptional<PbStore> rtpDynamicPayloadTypesStore = store.getStore(Stores.RTP_DYNAMIC_PAYLOAD_TYPES.getAddress());
			if (rtpDynamicPayloadTypesStore.isPresent()) {
				// Restored without calling a restoreUnknownOptions counterpart, unlike the
				// sub-stores above.
				builder.setRtpDynamicPayloadTypes(MnsPayloadRtpMask.restore(rtpDynamicPayloadTypesStore.get()));
			}

			final PbOptional<PbStore> rtpPayloadTypeMappingStore = store.getStore(Stores.RTP_PAYLOAD_TYPE_MAPPING.getAddress());
			if (rtpPayloadTypeMappingStore.isPresent()) {
				// Restored the same way as the dynamic payload types, with no unknown remainder
				// collected.
				builder.setRtpPayloadTypeMapping(MnsPayloadRtpMap.restore(rtpPayloadTypeMappingStore.get()));
			}

			final PbOptional<PbStore> audioReceiveQueueOptionsStore = store.getStore(Stores.AUDIO_RECEIVE_QUEUE_OPTIONS.getAddress());
			if (audioReceiveQueueOptionsStore.isPresent()) {
				// Each of the three queue option entries is restored with MediaQueueOptions, and
				// its unknown remainder goes back under its own Stores key.
				builder.setAudioReceiveQueueOptions(MediaQueueOptions.restore(audioReceiveQueueOptionsStore.get()));

				final PbStore audioReceiveQueueOptionsUnknownOptionsStore = MediaQueueOptions.restoreUnknownOptions(audioReceiveQueueOptionsStore.get());
				if (!audioReceiveQueueOptionsUnknownOptionsStore.isEmpty()) {
					unknownOptionsBuilder.setStore(Stores.AUDIO_RECEIVE_QUEUE_OPTIONS.getAddress(), audioReceiveQueueOptionsUnknownOptionsStore);
				}
			}
			// The unsigned int settings below follow the same rule as maxTentativeAnswers: an
			// empty result from fromInt leaves the setting unset.
			final PbOptional<PbIntUnsigned> audioReceiveProbation = PbIntUnsigned.fromInt(store.getValueInt(Values.AUDIO_RECEIVE_PROBATION.getAddress()));
			if (audioReceiveProbation.isPresent()) {
				builder.setAudioReceiveProbation(audioReceiveProbation.get());
			}
			final PbOptional<PbIntUnsigned> audioSendMaxJitter = PbIntUnsigned.fromInt(store.getValueInt(Values.AUDIO_SEND_MAX_JITTER.getAddress()));
			if (audioSendMaxJitter.isPresent()) {
				builder.setAudioSendMaxJitter(audioSendMaxJitter.get());
			}

			final PbOptional<PbStore> audioEventReceiveQueueOptionsStore = store.getStore(Stores.AUDIO_EVENT_RECEIVE_QUEUE_OPTIONS.getAddress());
			if (audioEventReceiveQueueOptionsStore.isPresent()) {
				builder.setAudioEventReceiveQueueOptions(MediaQueueOptions.restore(audioEventReceiveQueueOptionsStore.get()));

				final PbStore audioEventReceiveQueueOptionsUnknownOptionsStore = MediaQueueOptions.restoreUnknownOptions(audioEventReceiveQueueOptionsStore.get());
				if (!audioEventReceiveQueueOptionsUnknownOptionsStore.isEmpty()) {
					unknownOptionsBuilder.setStore(Stores.AUDIO_EVENT_RECEIVE_QUEUE_OPTIONS.getAddress(), audioEventReceiveQueueOptionsUnknownOptionsStore);
				}
			}
			final PbOptional<PbIntUnsigned> audioEventReceiveProbation = PbIntUnsigned.fromInt(store.getValueInt(Values.AUDIO_EVENT_RECEIVE_PROBATION.getAddress()));
			if (audioEventReceiveProbation.isPresent()) {
				builder.setAudioEventReceiveProbation(audioEventReceiveProbation.get());
			}
			final PbOptional<PbIntUnsigned> audioEventReceiveSilenceHold = PbIntUnsigned.fromInt(store.getValueInt(Values.AUDIO_EVENT_RECEIVE_SILENCE_HOLD.getAddress()));
			if (audioEventReceiveSilenceHold.isPresent()) {
				builder.setAudioEventReceiveSilenceHold(audioEventReceiveSilenceHold.get());
			}
			final PbOptional<PbIntUnsigned> audioEventReceiveDtmfHold = PbIntUnsigned.fromInt(store.getValueInt(Values.AUDIO_EVENT_RECEIVE_DTMF_HOLD.getAddress()));
			if (audioEventReceiveDtmfHold.isPresent()) {
				builder.setAudioEventReceiveDtmfHold(audioEventReceiveDtmfHold.get());
			}
			final PbOptional<Long> audioEventSendDtmfMaxDurationLong = store.getValueLong(Values.AUDIO_EVENT_SEND_DTMF_MAX_DURATION.getAddress());
			if (audioEventSendDtmfMaxDurationLong.isPresent()) {
				// Example: a stored -1L becomes an explicit empty optional, a value accepted by
				// PbLongUnsigned.isOk goes to the long setter, and any other value is ignored,
				// leaving the setting unset.
				if (audioEventSendDtmfMaxDurationLong.get().longValue() == -1L) {
					builder.setAudioEventSendDtmfMaxDuration(PbOptional.<PbLongUnsigned> empty());
				} else if (PbLongUnsigned.isOk(audioEventSendDtmfMaxDurationLong.get())) {
					builder.setAudioEventSendDtmfMaxDuration(audioEventSendDtmfMaxDurationLong.get().longValue());
				}
			}

			final PbOptional<PbStore> faxReceiveQueueOptionsStore = store.getStore(Stores.FAX_RECEIVE_QUEUE_OPTIONS.getAddress());
			if (faxReceiveQueueOptionsStore.isPresent()) {
				// After this last nested entry, the collected leftovers are handed to
				// setUnknownOptions, so every unknown remainder gathered above has to be added
				// before that call.
				builder.setFaxReceiveQueueOptions(MediaQueueOptions.restore(faxReceiveQueueOptionsStore.get()));

				final PbStore faxReceiveQueueOptionsUnknownOptionsStore = MediaQueueOptions.restoreUnknownOptions(faxReceiveQueueOptionsStore.get());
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
		 * Unlike the PbDefaultable fields below, the network options start as a concrete default
		 * instance, not as an unset wrapper.
		 */
		private MediaNegotiationNetworkOptions networkOptions = MediaNegotiationNetworkOptions.getDefaultInstance();
		/**
		 * Every defaultable field starts unset; only a setter call, or a parsed value in restore,
		 * makes it explicit.
		 */
		private PbDefaultable<PbFlagSet<MnsFlag>> flags = PbDefaultable.getDefault();
		private PbDefaultable<MnsSecurity> security = PbDefaultable.getDefault();
		private PbDefaultable<PbIntUnsigned> maxTentativeAnswers = PbDefaultable.getDefault();
		private PbDefaultable<Boolean> endToAccessEdgeMediaSecurity = PbDefaultable.getDefault();
		private PbDefaultable<PbFlagSet<MnsNullFlag>> nullFlags = PbDefaultable.getDefault();
		private PbDefaultable<PbFlagSet<MnsTransportFlag>> transportFlags = PbDefaultable.getDefault();
		private PbDefaultable<ImnOptions> transportImnOptions = PbDefaultable.getDefault();
		private PbDefaultable<PbFlagSet<MnsPayloadFlag>> payloadFlags = PbDefaultable.getDefault();
		private PbDefaultable<PbFlagSet<MnsPayloadSecurityFlag>> payloadSecurityFlags = PbDefaultable.getDefault();
		private PbDefaultable<PbOptional<PbIntPositive>> desiredPayloadPacketization = PbDefaultable.getDefault();
		private PbDefaultable<MediaSetup> mediaSetup = PbDefaultable.getDefault();
		private PbDefaultable<SdpValueUserName> sdpOriginUserName = PbDefaultable.getDefault();
		private PbDefaultable<PbOptional<SdpAddress>> sdpOriginAddress = PbDefaultable.getDefault();
		private PbDefaultable<MnsSdpFilter> sdpFilter = PbDefaultable.getDefault();
		private PbDefaultable<MnsPayloadRtpMask> rtpDynamicPayloadTypes = PbDefaultable.getDefault();
		private PbDefaultable<MnsPayloadRtpMap> rtpPayloadTypeMapping = PbDefaultable.getDefault();
		private PbDefaultable<MediaQueueOptions> audioReceiveQueueOptions = PbDefaultable.getDefault();
		private PbDefaultable<PbIntUnsigned> audioReceiveProbation = PbDefaultable.getDefault();
		private PbDefaultable<PbIntUnsigned> audioSendMaxJitter = PbDefaultable.getDefault();
		private PbDefaultable<MediaQueueOptions> audioEventReceiveQueueOptions = PbDefaultable.getDefault();
		private PbDefaultable<PbIntUnsigned> audioEventReceiveProbation = PbDefaultable.getDefault();
		private PbDefaultable<PbIntUnsigned> audioEventReceiveSilenceHold = PbDefaultable.getDefault();
		private PbDefaultable<PbIntUnsigned> audioEventReceiveDtmfHold = PbDefaultable.getDefault();
		private PbDefaultable<PbOptional<PbLongUnsigned>> audioEventSendDtmfMaxDuration = PbDefaultable.getDefault();
		private PbDefaultable<MediaQueueOptions> faxReceiveQueueOptions = PbDefaultable.getDefault();
		/**
		 * Starts empty, so objects built only through setters store no unknown entries.
		 */
		private PbStore unknownOptions = PbStore.getEmptyInstance();
		// @formatter:on

		private Builder() { // --------------------------------------------------------------------
			// Private so that builders are created only through newInstance, copyOf or restore.
			super();
		}

		private Builder(final MediaNegotiationViaSdpOptions source) { // --------------------------
			super();
			// Copies references from the source, so the builder starts with exactly the source's
			// settings, unset ones included, and its unknown options.
			PbArguments.checkNotNull(source, "source");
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
		 * Changes only the preset; settings that are already explicit keep their values, while
		 * unset ones resolve against the new preset the next time the built object is stored.
		 */
		public Builder setDefaults(final MnsDefaults defaults) {
			PbArguments.checkNotNull(defaults, "defaults");
			this.defaults = defaults;
			return this;
		}

		public MediaNegotiationNetworkOptions getNetworkOptions() { return this.networkOptions; }
		/**
		 * Replaces the network options as a whole; there is no unset state for them.
		 */
		public Builder setNetworkOptions(final MediaNegotiationNetworkOptions networkOptions) {
			PbArguments.checkNotNull(networkOptions, "networkOptions");
			this.networkOptions = networkOptions;
			return this;
		}

		public PbDefaultable<PbFlagSet<MnsFlag>> getFlags() { return this.flags; }
		/**
		 * Taking a PbDefaultable lets a caller return a setting to unset by passing
		 * PbDefaultable.getDefault(); the other overloads wrap their argument with
		 * PbDefaultable.of and funnel into this method, so the null check lives here alone.
		 */
		public Builder setFlags(final PbDefaultable<PbFlagSet<MnsFlag>> flags) {
			PbArguments.checkNotNull(flags, "flags");
			this.flags = flags;
			return this;
		}
		public Builder setFlags(final PbFlagSet<MnsFlag> flags) {
			// Marks the flags explicit even when the set equals the preset default, so store()
			// will then always write them.
			return setFlags(PbDefaultable.of(flags));
		}
		public Builder setFlags(final MnsFlag firstFlag, final MnsFlag ... flags) {
			// Requires at least one flag; the varargs part may be empty.
			return setFlags(PbFlagSet.of(firstFlag, flags));
		}

		public PbDefaultable<MnsSecurity> getSecurity() { return this.security; }
		public Builder setSecurity(final PbDefaultable<MnsSecurity> security) {
			PbArguments.checkNotNull(security, "security");
			this.security = security;
			return this;
		}
		public Builder setSecurity(final MnsSecurity security) {
			return setSecurity(PbDefaultable.of(security));
		}

		public PbDefaultable<PbIntUnsigned> getMaxTentativeAnswers() { return this.maxTentativeAnswers; }
		public Builder setMaxTentativeAnswers(final PbDefaultable<PbIntUnsigned> maxTentativeAnswers) {
			PbArguments.checkNotNull(maxTentativeAnswers, "maxTentativeAnswers");
			this.maxTentativeAnswers = maxTentativeAnswers;
			return this;
		}
		public Builder setMaxTentativeAnswers(final PbIntUnsigned maxTentativeAnswers) {
			// Wraps the value as explicitly set; use the PbDefaultable overload to unset it again.
			return setMaxTentativeAnswers(PbDefaultable.of(maxTentativeAnswers));
		}
		public Builder setMaxTentativeAnswers(final int maxTentativeAnswers) {
			// Converts through PbIntUnsigned.valueOf before wrapping.
			return setMaxTentativeAnswers(PbIntUnsigned.valueOf(maxTentativeAnswers));
		}

		public PbDefaultable<Boolean> getEndToAccessEdgeMediaSecurity() { return this.endToAccessEdgeMediaSecurity; }
		public Builder setEndToAccessEdgeMediaSecurity(final PbDefaultable<Boolean> endToAccessEdgeMediaSecurity) {
			PbArguments.checkNotNull(endToAccessEdgeMediaSecurity, "endToAccessEdgeMediaSecurity");
			this.endToAccessEdgeMediaSecurity = endToAccessEdgeMediaSecurity;
			return this;
		}
		public Builder setEndToAccessEdgeMediaSecurity(final Boolean endToAccessEdgeMediaSecurity) {
			// The boxed and primitive overloads both end up in the PbDefaultable setter.
			return setEndToAccessEdgeMediaSecurity(PbDefaultable.of(endToAccessEdgeMediaSecurity));
		}
		public Builder setEndToAccessEdgeMediaSecurity(final boolean endToAccessEdgeMediaSecurity) {
			return setEndToAccessEdgeMediaSecurity(Boolean.valueOf(endToAccessEdgeMediaSecurity));
		}

		public PbDefaultable<PbFlagSet<MnsNullFlag>> getNullFlags() { return this.nullFlags; }
		public Builder setNullFlags(final PbDefaultable<PbFlagSet<MnsNullFlag>> nullFlags) {
			PbArguments.checkNotNull(nullFlags, "nullFlags");
			this.nullFlags = nullFlags;
			return this;
		}
		public Builder setNullFlags(final PbFlagSet<MnsNullFlag> nullFlags) {
			return setNullFlags(PbDefaultable.of(nullFlags));
		}
		public Builder setNullFlags(final MnsNullFlag firstNullFlag, final MnsNullFlag ... nullFlags) {
			// Same shape as setFlags with varargs: one mandatory flag followed by any number of
			// further ones.
			return setNullFlags(PbFlagSet.of(firstNullFlag, nullFlags));
		}

		public PbDefaultable<PbFlagSet<MnsTransportFlag>> getTransportFlags() { return this.transportFlags; }
		public Builder setTransportFlags(final PbDefaultable<PbFlagSet<MnsTransportFlag>> transportFlags) {
			PbArguments.checkNotNull(transportFlags, "transportFlags");
			this.transportFlags = transportFlags;
			return this;
		}
		public Builder setTransportFlags(final PbFlagSet<MnsTransportFlag> transportFlags) {
			return setTransportFlags(PbDefaultable.of(transportFlags));
		}
		public Builder setTransportFlags(final MnsTransportFlag firstTransportFlag, final MnsTransportFlag transportFlag) {
			// Takes exactly two flags and packs the second into a one-element array for
			// PbFlagSet.of; callers with one flag, or more than two, pass a PbFlagSet instead.
			return setTransportFlags(PbFlagSet.of(firstTransportFlag, new MnsTransportFlag[] { transportFlag }));
		}

		public PbDefaultable<ImnOptions> getTransportImnOptions() { return this.transportImnOptions; }
		public Builder setTransportImnOptions(final PbDefaultable<ImnOptions> transportImnOptions) {
			PbArguments.checkNotNull(transportImnOptions, "transportImnOptions");
			this.transportImnOptions = transportImnOptions;
			return this;
		}
		public Builder setTransportImnOptions(final ImnOptions transportImnOptions) {
			// Wraps the given ImnOptions as explicit; store() will then write it as a nested store
			// even when includeDefaults is false.
			return setTransportImnOptions(PbDefaultable.of(transportImnOptions));
		}

		public PbDefaultable<PbFlagSet<MnsPayloadFlag>> getPayloadFlags() { return this.payloadFlags; }
		public Builder setPayloadFlags(final PbDefaultable<PbFlagSet<MnsPayloadFlag>> payloadFlags) {
			PbArguments.checkNotNull(payloadFlags, "payloadFlags");
			this.payloadFlags = payloadFlags;
			return this;
		}
		public Builder setPayloadFlags(final PbFlagSet<MnsPayloadFlag> payloadFlags) {
			return setPayloadFlags(PbDefaultable.of(payloadFlags));
		}
		public Builder setPayloadFlags(final MnsPayloadFlag firstPayloadFlag, final MnsPayloadFlag ... payloadFlags) {
			// Varargs variant: one flag required, any number of further flags allowed.
			return setPayloadFlags(PbFlagSet.of(firstPayloadFlag, payloadFlags));
		}

		public PbDefaultable<PbFlagSet<MnsPayloadSecurityFlag>> getPayloadSecurityFlags() { return this.payloadSecurityFlags; }
		public Builder setPayloadSecurityFlags(final PbDefaultable<PbFlagSet<MnsPayloadSecurityFlag>> payloadSecurityFlags) {
			PbArguments.checkNotNull(payloadSecurityFlags, "payloadSecurityFlags");
			this.payloadSecurityFlags = payloadSecurityFlags;
			return this;
		}
		public Builder setPayloadSecurityFlags(final PbFlagSet<MnsPayloadSecurityFlag> payloadSecurityFlags) {
			return setPayloadSecurityFlags(PbDefaultable.of(payloadSecurityFlags));
		}
		public Builder setPayloadSecurityFlags(final MnsPayloadSecurityFlag firstPayloadSecurityFlag, final MnsPayloadSecurityFlag ... payloadSecurityFlags) {
			// Varargs variant for payload security flags, built the same way.
			return setPayloadSecurityFlags(PbFlagSet.of(firstPayloadSecurityFlag, payloadSecurityFlags));
		}

		public PbDefaultable<PbOptional<PbIntPositive>> getDesiredPayloadPacketization() { return this.desiredPayloadPacketization; }
		public Builder setDesiredPayloadPacketization(final PbDefaultable<PbOptional<PbIntPositive>> desiredPayloadPacketization) {
			PbArguments.checkNotNull(desiredPayloadPacketization, "desiredPayloadPacketization");
			this.desiredPayloadPacketization = desiredPayloadPacketization;
			return this;
		}
		public Builder setDesiredPayloadPacketization(final PbOptional<PbIntPositive> desiredPayloadPacketization) {
			// Passing PbOptional.empty() here makes the setting explicitly empty, which store()
			// writes as -1; that differs from unset, which is written only when defaults are
			// included.
			return setDesiredPayloadPacketization(PbDefaultable.of(desiredPayloadPacketization));
		}
		public Builder setDesiredPayloadPacketization(final PbIntPositive desiredPayloadPacketization) {
			return setDesiredPayloadPacketization(PbOptional.of(desiredPayloadPacketization));
		}
		public Builder setDesiredPayloadPacketization(final int desiredPayloadPacketization) {
			// Overloads chain from int to PbIntPositive.valueOf, then to PbOptional.of, then to
			// PbDefaultable.of.
			return setDesiredPayloadPacketization(PbIntPositive.valueOf(desiredPayloadPacketization));
		}

		public PbDefaultable<MediaSetup> getMediaSetup() { return this.mediaSetup; }
		public Builder setMediaSetup(final PbDefaultable<MediaSetup> mediaSetup) {
			PbArguments.checkNotNull(mediaSetup, "mediaSetup");
			this.mediaSetup = mediaSetup;
			return this;
		}
		public Builder setMediaSetup(final MediaSetup mediaSetup) {
			// Wraps the MediaSetup as an explicit value.
			return setMediaSetup(PbDefaultable.of(mediaSetup));
		}

		public PbDefaultable<SdpValueUserName> getSdpOriginUserName() { return this.sdpOriginUserName; }
		public Builder setSdpOriginUserName(final PbDefaultable<SdpValueUserName> sdpOriginUserName) {
			PbArguments.checkNotNull(sdpOriginUserName, "sdpOriginUserName");
			this.sdpOriginUserName = sdpOriginUserName;
			return this;
		}
		public Builder setSdpOriginUserName(final SdpValueUserName sdpOriginUserName) {
			return setSdpOriginUserName(PbDefaultable.of(sdpOriginUserName));
		}
		public Builder setSdpOriginUserName(final String sdpOriginUserName) {
			// Builds the user name with SdpValueUserName.newInstance before wrapping it as
			// explicit.
			return setSdpOriginUserName(SdpValueUserName.newInstance(sdpOriginUserName));
		}

		public PbDefaultable<PbOptional<SdpAddress>> getSdpOriginAddress() { return this.sdpOriginAddress; }
		public Builder setSdpOriginAddress(final PbDefaultable<PbOptional<SdpAddress>> sdpOriginAddress) {
			PbArguments.checkNotNull(sdpOriginAddress, "sdpOriginAddress");
			this.sdpOriginAddress = sdpOriginAddress;
			return this;
		}
		public Builder setSdpOriginAddress(final PbOptional<SdpAddress> sdpOriginAddress) {
			// An explicit empty optional is stored as an empty string; the SdpAddress overload
			// below wraps a present address instead.
			return setSdpOriginAddress(PbDefaultable.of(sdpOriginAddress));
		}
		public Builder setSdpOriginAddress(final SdpAddress sdpOriginAddress) {
			return setSdpOriginAddress(PbOptional.of(sdpOriginAddress));
		}

		public PbDefaultable<MnsSdpFilter> getSdpFilter() { return this.sdpFilter; }
		public Builder setSdpFilter(final PbDefaultable<MnsSdpFilter> sdpFilter) {
			PbArguments.checkNotNull(sdpFilter, "sdpFilter");
			this.sdpFilter = sdpFilter;
			return this;
		}
		public Builder setSdpFilter(final MnsSdpFilter sdpFilter) {
			// Wraps the filter as explicit; store() then always writes its nested store.
			return setSdpFilter(PbDefaultable.of(sdpFilter));
		}

		public PbDefaultable<MnsPayloadRtpMask> getRtpDynamicPayloadTypes() { return this.rtpDynamicPayloadTypes; }
		public Builder setRtpDynamicPayloadTypes(final PbDefaultable<MnsPayloadRtpMask> rtpDynamicPayloadTypes) {
			PbArguments.checkNotNull(rtpDynamicPayloadTypes, "rtpDynamicPayloadTypes");
			this.rtpDynamicPayloadTypes = rtpDynamicPayloadTypes;
			return this;
		}
		public Builder setRtpDynamicPayloadTypes(final MnsPayloadRtpMask rtpDynamicPayloadTypes) {
			// Wraps the mask as explicit.
			return setRtpDynamicPayloadTypes(PbDefaultable.of(rtpDynamicPayloadTypes));
		}

		public PbDefaultable<MnsPayloadRtpMap> getRtpPayloadTypeMapping() { return this.rtpPayloadTypeMapping; }
		public Builder setRtpPayloadTypeMapping(final PbDefaultable<MnsPayloadRtpMap> rtpPayloadTypeMapping) {
			PbArguments.checkNotNull(rtpPayloadTypeMapping, "rtpPayloadTypeMapping");
			this.rtpPayloadTypeMapping = rtpPayloadTypeMapping;
			return this;
		}
		public Builder setRtpPayloadTypeMapping(final MnsPayloadRtpMap rtpPayloadTypeMapping) {
			// Wraps the mapping as explicit.
			return setRtpPayloadTypeMapping(PbDefaultable.of(rtpPayloadTypeMapping));
		}

		public PbDefaultable<MediaQueueOptions> getAudioReceiveQueueOptions() { return this.audioReceiveQueueOptions; }
		public Builder setAudioReceiveQueueOptions(final PbDefaultable<MediaQueueOptions> audioReceiveQueueOptions) {
			PbArguments.checkNotNull(audioReceiveQueueOptions, "audioReceiveQueueOptions");
			this.audioReceiveQueueOptions = audioReceiveQueueOptions;
			return this;
		}
		public Builder setAudioReceiveQueueOptions(final MediaQueueOptions audioReceiveQueueOptions) {
			// Each queue options setter wraps its object with PbDefaultable.of in the same way.
			return setAudioReceiveQueueOptions(PbDefaultable.of(audioReceiveQueueOptions));
		}
		public PbDefaultable<PbIntUnsigned> getAudioReceiveProbation() { return this.audioReceiveProbation; }
		public Builder setAudioReceiveProbation(final PbDefaultable<PbIntUnsigned> audioReceiveProbation) {
			PbArguments.checkNotNull(audioReceiveProbation, "audioReceiveProbation");
			this.audioReceiveProbation = audioReceiveProbation;
			return this;
		}
		public Builder setAudioReceiveProbation(final PbIntUnsigned audioReceiveProbation) {
			return setAudioReceiveProbation(PbDefaultable.of(audioReceiveProbation));
		}
		public Builder setAudioReceiveProbation(final int audioReceiveProbation) {
			// Converts through PbIntUnsigned.valueOf, like the other int overloads of the unsigned
			// settings.
			return setAudioReceiveProbation(PbIntUnsigned.valueOf(audioReceiveProbation));
		}
		public PbDefaultable<PbIntUnsigned> getAudioSendMaxJitter() { return this.audioSendMaxJitter; }
		public Builder setAudioSendMaxJitter(final PbDefaultable<PbIntUnsigned> audioSendMaxJitter) {
			PbArguments.checkNotNull(audioSendMaxJitter, "audioSendMaxJitter");
			this.audioSendMaxJitter = audioSendMaxJitter;
			return this;
		}
		public Builder setAudioSendMaxJitter(final PbIntUnsigned audioSendMaxJitter) {
			return setAudioSendMaxJitter(PbDefaultable.of(audioSendMaxJitter));
		}
		public Builder setAudioSendMaxJitter(final int audioSendMaxJitter) {
			// Same conversion chain as setAudioReceiveProbation(int).
			return setAudioSendMaxJitter(PbIntUnsigned.valueOf(audioSendMaxJitter));
		}

		public PbDefaultable<MediaQueueOptions> getAudioEventReceiveQueueOptions() { return this.audioEventReceiveQueueOptions; }
		public Builder setAudioEventReceiveQueueOptions(final PbDefaultable<MediaQueueOptions> audioEventReceiveQueueOptions) {
			PbArguments.checkNotNull(audioEventReceiveQueueOptions, "audioEventReceiveQueueOptions");
			this.audioEventReceiveQueueOptions = audioEventReceiveQueueOptions;
			return this;
		}
		public Builder setAudioEventReceiveQueueOptions(final MediaQueueOptions audioEventReceiveQueueOptions) {
			// Explicit audio event queue options, stored under AUDIO_EVENT_RECEIVE_QUEUE_OPTIONS.
			return setAudioEventReceiveQueueOptions(PbDefaultable.of(audioEventReceiveQueueOptions));
		}
		public PbDefaultable<PbIntUnsigned> getAudioEventReceiveProbation() { return this.audioEventReceiveProbation; }
		public Builder setAudioEventReceiveProbation(final PbDefaultable<PbIntUnsigned> audioEventReceiveProbation) {
			PbArguments.checkNotNull(audioEventReceiveProbation, "audioEventReceiveProbation");
			this.audioEventReceiveProbation = audioEventReceiveProbation;
			return this;
		}
		public Builder setAudioEventReceiveProbation(final PbIntUnsigned audioEventReceiveProbation) {
			return setAudioEventReceiveProbation(PbDefaultable.of(audioEventReceiveProbation));
		}
		public Builder setAudioEventReceiveProbation(final int audioEventReceiveProbation) {
			// Int overload converting through PbIntUnsigned.valueOf.
			return setAudioEventReceiveProbation(PbIntUnsigned.valueOf(audioEventReceiveProbation));
		}
		public PbDefaultable<PbIntUnsigned> getAudioEventReceiveSilenceHold() { return this.audioEventReceiveSilenceHold; }
		public Builder setAudioEventReceiveSilenceHold(final PbDefaultable<PbIntUnsigned> audioEventReceiveSilenceHold) {
			PbArguments.checkNotNull(audioEventReceiveSilenceHold, "audioEventReceiveSilenceHold");
			this.audioEventReceiveSilenceHold = audioEventReceiveSilenceHold;
			return this;
		}
		public Builder setAudioEventReceiveSilenceHold(final PbIntUnsigned audioEventReceiveSilenceHold) {
			return setAudioEventReceiveSilenceHold(PbDefaultable.of(audioEventReceiveSilenceHold));
		}
		public Builder setAudioEventReceiveSilenceHold(final int audioEventReceiveSilenceHold) {
			// Int overload converting through PbIntUnsigned.valueOf.
			return setAudioEventReceiveSilenceHold(PbIntUnsigned.valueOf(audioEventReceiveSilenceHold));
		}
		public PbDefaultable<PbIntUnsigned> getAudioEventReceiveDtmfHold() { return this.audioEventReceiveDtmfHold; }
		public Builder setAudioEventReceiveDtmfHold(final PbDefaultable<PbIntUnsigned> audioEventReceiveDtmfHold) {
			PbArguments.checkNotNull(audioEventReceiveDtmfHold, "audioEventReceiveDtmfHold");
			this.audioEventReceiveDtmfHold = audioEventReceiveDtmfHold;
			return this;
		}
		public Builder setAudioEventReceiveDtmfHold(final PbIntUnsigned audioEventReceiveDtmfHold) {
			return setAudioEventReceiveDtmfHold(PbDefaultable.of(audioEventReceiveDtmfHold));
		}
		public Builder setAudioEventReceiveDtmfHold(final int audioEventReceiveDtmfHold) {
			// Int overload converting through PbIntUnsigned.valueOf.
			return setAudioEventReceiveDtmfHold(PbIntUnsigned.valueOf(audioEventReceiveDtmfHold));
		}
		public PbDefaultable<PbOptional<PbLongUnsigned>> getAudioEventSendDtmfMaxDuration() { return this.audioEventSendDtmfMaxDuration; }
		public Builder setAudioEventSendDtmfMaxDuration(final PbDefaultable<PbOptional<PbLongUnsigned>> audioEventSendDtmfMaxDuration) {
			PbArguments.checkNotNull(audioEventSendDtmfMaxDuration, "audioEventSendDtmfMaxDuration");
			this.audioEventSendDtmfMaxDuration = audioEventSendDtmfMaxDuration;
			return this;
		}
		public Builder setAudioEventSendDtmfMaxDuration(final PbOptional<PbLongUnsigned> audioEventSendDtmfMaxDuration) {
			// Passing PbOptional.empty() makes the duration explicitly empty, which store() writes
			// as -1L.
			return setAudioEventSendDtmfMaxDuration(PbDefaultable.of(audioEventSendDtmfMaxDuration));
		}
		public Builder setAudioEventSendDtmfMaxDuration(final PbLongUnsigned audioEventSendDtmfMaxDuration) {
			return setAudioEventSendDtmfMaxDuration(PbOptional.of(audioEventSendDtmfMaxDuration));
		}
		public Builder setAudioEventSendDtmfMaxDuration(final long audioEventSendDtmfMaxDuration) {
			// Converts the primitive with PbLongUnsigned.fromLong, while the int overloads
			// elsewhere use valueOf.
			return setAudioEventSendDtmfMaxDuration(PbLongUnsigned.fromLong(audioEventSendDtmfMaxDuration));
		}

		public PbDefaultable<MediaQueueOptions> getFaxReceiveQueueOptions() { return this.faxReceiveQueueOptions; }
		public Builder setFaxReceiveQueueOptions(final PbDefaultable<MediaQueueOptions> faxReceiveQueueOptions) {
			PbArguments.checkNotNull(faxReceiveQueueOptions, "faxReceiveQueueOptions");
			this.faxReceiveQueueOptions = faxReceiveQueueOptions;
			return this;
		}
		public Builder setFaxReceiveQueueOptions(final MediaQueueOptions faxReceiveQueueOptions) {
			// Explicit fax queue options, stored under FAX_RECEIVE_QUEUE_OPTIONS.
			return setFaxReceiveQueueOptions(PbDefaultable.of(faxReceiveQueueOptions));
		}

		public PbStore getUnknownOptions() { return this.unknownOptions; }
		/**
		 * Replaces the leftover entries as a whole; store() merges whatever is set here into its
		 * output.
		 */
		public Builder setUnknownOptions(final PbStore unknownOptions) {
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}
		// @formatter:on

		// Builders building ----------------------------------------------------------------------

		public MediaNegotiationViaSdpOptions build() { // -----------------------------------------------
			// Each call creates a new instance from the builder's current references, so the
			// builder stays usable and further setter calls do not affect objects already built.
			return new MediaNegotiationViaSdpOptions(this);
		}

		public PbStore store(final PbStoreOptions storeOptions) {
			// Convenience that builds a temporary instance and stores it, so the output matches
			// what build().store(storeOptions) would give.
			return build().store(storeOptions);
		}

		// Implementations ------------------------------------------------------------------------

		@Override
		public int hashCode() { // ----------------------------------------------------------------------
			// Builds a fresh instance on every call, so the hash is computed again each time and
			// none of the instances' caching carries over to the builder.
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
			// Two builders are equal exactly when the objects they would build are equal, so
			// unknown options and the unset or explicit state of each setting count.
			return build().equals(other.build());
		}

		@Override
		public String toString() { // -------------------------------------------------------------------
			// Shows the text of the object the builder would currently build.
			return build().toString();
		}
	}
}
