/*
 * Holds one immutable set of option values and converts it to and from a PbStore. Its settings
 * fall into three kinds: a profile (SiptpDefaults), values wrapped in PbDefaultable that can sit
 * at a default marker, and plain PbOptional names and host that are either present or absent. A
 * default marker is turned into a concrete value only when store writes it out, using the static
 * get...Default methods, some of which depend on the profile. Instances come only from the nested
 * Builder, which can start empty, start from an existing instance through newBuilder, or be filled
 * from a store with restore. store and Builder.restore use the same Values keys, and an empty
 * optional number is encoded as -1 in both directions.
 */
package de.galberex.xzwo.siptp;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbEnumMaps;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.sipsn.SipsnHost;
import de.galberex.xzwo.sipsn.SipsnPort;

/**
 * Every field is final and is set once from a Builder, so the only state that changes after
 * construction is the cached hash.
 */
public final class SiptpOptions {

	/**
	 * Flag set a profile gets when its flags stay at the default marker; STANDARD maps to the
	 * empty set. A profile with no entry here gets FLAGS_DEFAULT through getFlagsDefault, so
	 * adding a profile without an entry gives it every flag.
	 */
	private static final ImmutableMap<SiptpDefaults, PbFlagSet<SiptpFlag>> FLAGS_DEFAULTS =
			PbEnumMaps.<SiptpDefaults, PbFlagSet<SiptpFlag>>immutableMapBuilder(SiptpDefaults.class)
			.put(SiptpDefaults.STANDARD, PbFlagSet.<SiptpFlag>getEmptyInstance())
			.put(SiptpDefaults.STANDARD_SECURE, PbFlagSet.of(SiptpFlag.DISABLE_UDP, SiptpFlag.DISABLE_TCP))
			.put(SiptpDefaults.AVAYA_ACM, PbFlagSet.of(SiptpFlag.DISABLE_UDP, SiptpFlag.DISABLE_TLS))
			.put(SiptpDefaults.AVAYA_ACM_SECURE, PbFlagSet.of(SiptpFlag.DISABLE_UDP, SiptpFlag.DISABLE_TCP))
			.put(SiptpDefaults.CISCO_WEBEX, PbFlagSet.of(SiptpFlag.DISABLE_UDP, SiptpFlag.DISABLE_TCP,
					SiptpFlag.IRI_PORT, SiptpFlag.IRI_OMIT_MADDR))
			.put(SiptpDefaults.ETSI_TS_103_389, PbFlagSet.of(SiptpFlag.DISABLE_TCP, SiptpFlag.DISABLE_TLS,
					SiptpFlag.IRI_ADDRESS, SiptpFlag.IRI_OMIT_MADDR, SiptpFlag.VIA_ADDRESS))
			.put(SiptpDefaults.INNOVAPHONE, PbFlagSet.of(SiptpFlag.DISABLE_UDP, SiptpFlag.DISABLE_TLS))
			.put(SiptpDefaults.INNOVAPHONE_SECURE, PbFlagSet.of(SiptpFlag.DISABLE_UDP, SiptpFlag.DISABLE_TCP))
			.put(SiptpDefaults.MICROSOFT_LYNC, PbFlagSet.of(SiptpFlag.DISABLE_UDP, SiptpFlag.DISABLE_TLS))
			.put(SiptpDefaults.MICROSOFT_LYNC_SECURE, PbFlagSet.of(SiptpFlag.DISABLE_UDP, SiptpFlag.DISABLE_TCP))
			.put(SiptpDefaults.MICROSOFT_SKYPE_FOR_BUSINESS, PbFlagSet.of(SiptpFlag.DISABLE_UDP, SiptpFlag.DISABLE_TLS))
			.put(SiptpDefaults.MICROSOFT_SKYPE_FOR_BUSINESS_SECURE, PbFlagSet.of(SiptpFlag.DISABLE_UDP, SiptpFlag.DISABLE_TCP))
			.put(SiptpDefaults.MICROSOFT_TEAMS, PbFlagSet.of(SiptpFlag.DISABLE_UDP, SiptpFlag.DISABLE_TCP,
					SiptpFlag.IRI_PORT, SiptpFlag.IRI_OMIT_MADDR))
			.put(SiptpDefaults.PLUSNET_IPFONIE_EXTENDED_CONNECT_1_6_TLS, PbFlagSet.of(SiptpFlag.DISABLE_UDP, SiptpFlag.DISABLE_TCP,
					SiptpFlag.IRI_ADDRESS, SiptpFlag.IRI_PORT))
			.put(SiptpDefaults.UDP_ONLY, PbFlagSet.of(SiptpFlag.DISABLE_TCP, SiptpFlag.DISABLE_TLS))
			.build()
			;

	/**
	 * Fallback for profiles missing from FLAGS_DEFAULTS: every SiptpFlag constant. Any new flag
	 * constant is therefore also switched on for those profiles.
	 */
	private static final PbFlagSet<SiptpFlag> FLAGS_DEFAULT =
			PbFlagSet.allOf(SiptpFlag.class)
			;

	/**
	 * Port that a default port marker resolves to; store(true) writes 5060 when the port was never
	 * set.
	 */
	private static final SipsnPort PORT_DEFAULT =
			SipsnPort.newInstance(5060)
			;

	private static final SipsnPort TLS_PORT_DEFAULT =
			SipsnPort.newInstance(5061)
			;

	/**
	 * Empty default: when this setting is at its default marker, store(true) writes -1 for it, and
	 * the same holds for the other empty defaults below.
	 */
	private static final PbOptional<PbIntUnsigned> SEND_UDP_MAX_MESSAGE_SIZE_DEFAULT =
			PbOptional.empty()
			;

	/**
	 * The only send limit with a present default. At the default marker store(true) writes 200,
	 * while its empty siblings write -1.
	 */
	private static final PbOptional<PbIntUnsigned> SEND_UDP_MTU_CEILING_DEFAULT =
			PbOptional.of(PbIntUnsigned.valueOf(200))
			;

	private static final PbOptional<PbIntUnsigned> RECEIVE_MAX_MESSAGE_SIZE_DEFAULT =
			PbOptional.empty()
			;

	/**
	 * Profile-independent, unlike the maximum idle time, which has a per-profile table.
	 */
	private static final PbOptional<PbIntUnsigned> FLOW_MIN_IDLE_TIME_DEFAULT =
			PbOptional.of(PbIntUnsigned.valueOf(800))
			;

	/**
	 * Per-profile overrides of the maximum idle time. An entry holding an empty optional still
	 * counts as a hit, so getFlowMaxIdleTimeDefault returns that empty value and does not fall
	 * back. Traced: INNOVAPHONE gives empty (stored as -1), CISCO_WEBEX gives 3_600_000, and
	 * STANDARD has no entry, so it gives 64_000.
	 */
	private static final ImmutableMap<SiptpDefaults, PbOptional<PbIntUnsigned>> FLOW_MAX_IDLE_TIME_DEFAULTS =
			PbEnumMaps.<SiptpDefaults, PbOptional<PbIntUnsigned>>immutableMapBuilder(SiptpDefaults.class)
			.put(SiptpDefaults.CISCO_WEBEX, PbOptional.of(PbIntUnsigned.valueOf(3_600_000)))
			.put(SiptpDefaults.INNOVAPHONE, PbOptional.empty())
			.put(SiptpDefaults.INNOVAPHONE_SECURE, PbOptional.empty())
			.put(SiptpDefaults.MICROSOFT_LYNC, PbOptional.empty())
			.put(SiptpDefaults.MICROSOFT_LYNC_SECURE, PbOptional.empty())
			.put(SiptpDefaults.MICROSOFT_SKYPE_FOR_BUSINESS, PbOptional.empty())
			.put(SiptpDefaults.MICROSOFT_SKYPE_FOR_BUSINESS_SECURE, PbOptional.empty())
			.put(SiptpDefaults.PLUSNET_IPFONIE_EXTENDED_CONNECT_1_6_TLS, PbOptional.empty())
			.build()
			;

	/**
	 * Fallback for any profile that has no entry in FLOW_MAX_IDLE_TIME_DEFAULTS.
	 */
	private static final PbOptional<PbIntUnsigned> FLOW_MAX_IDLE_TIME_DEFAULT =
			PbOptional.of(PbIntUnsigned.valueOf(64_000))
			;

	private static final PbOptional<PbIntUnsigned> FLOW_MAX_TERMINATE_DESIRED_TIME_DEFAULT =
			PbOptional.of(PbIntUnsigned.valueOf(64_000))
			;

	private static final PbOptional<PbIntUnsigned> MAX_FLOWS_DEFAULT =
			PbOptional.empty()
			;

	private static final PbOptional<PbIntUnsigned> MAX_RECEIVE_QUEUE_LENGTH_DEFAULT =
			PbOptional.empty()
			;

	/**
	 * Built from a fresh Builder, so it has profile STANDARD, every defaultable field at its
	 * marker and every optional empty. store(false) on it therefore writes no entries.
	 */
	private static final SiptpOptions DEFAULT_INSTANCE =
			new SiptpOptions(Builder.newInstance())
			;

	/**
	 * Returns the same shared instance on every call; its fields are final, so callers cannot
	 * change it.
	 */
	public static SiptpOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Shortcut for Builder.restore(store).build(). A key that is missing or does not parse leaves
	 * that setting at the builder's starting value.
	 */
	public static SiptpOptions restore(final PbStore store) {

		return Builder.restore(store).build();

	}

	/**
	 * Returns what remains of the given store once every key this class defines is removed. It
	 * deletes the value at each Values address and the sub-store at each Stores address from the
	 * builder that store.newBuilder() returns, then builds it. Example: a store holding "port" and
	 * some other key keeps only the other key. This must list the same keys that store and restore
	 * use, or known options would show up as unknown.
	 */
	public static PbStore restoreUnknownOptions(final PbStore store) {

		checkNotNull(store, "store");

		final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
		for (final PbStoreField field : Values.values()) {
			unknownOptionsBuilder.delValue(field.getAddress());
		}
		for (final PbStoreField field : Stores.values()) {
			unknownOptionsBuilder.delStore(field.getAddress());
		}

		return unknownOptionsBuilder.build();

	}

	/**
	 * Looks the profile up in FLAGS_DEFAULTS and falls back to FLAGS_DEFAULT on a miss. Guava's
	 * ImmutableMap holds no null values, so a null from get can only mean the profile has no
	 * entry.
	 */
	public static PbFlagSet<SiptpFlag> getFlagsDefault(final SiptpDefaults defaults) {

		checkNotNull(defaults, "defaults");

		PbFlagSet<SiptpFlag> result = FLAGS_DEFAULTS.get(defaults);
		if (result == null) {
			result = FLAGS_DEFAULT;
		}

		return result;

	}

	public static SipsnPort getPortDefault() {
		return PORT_DEFAULT;
	}

	public static SipsnPort getTlsPortDefault() {
		return TLS_PORT_DEFAULT;
	}

	/**
	 * Both RFC 3581 settings default to false whatever the profile, so these getters take no
	 * profile argument.
	 */
	public static boolean getRfc3581OutgoingDefault() {
		return false;
	}

	public static boolean getRfc3581IncomingDefault() {
		return false;
	}

	public static PbOptional<PbIntUnsigned> getSendUdpMaxMessageSizeDefault() {
		return SEND_UDP_MAX_MESSAGE_SIZE_DEFAULT;
	}

	public static PbOptional<PbIntUnsigned> getSendUdpMtuCeilingDefault() {
		return SEND_UDP_MTU_CEILING_DEFAULT;
	}

	public static PbOptional<PbIntUnsigned> getReceiveMaxMessageSizeDefault() {
		return RECEIVE_MAX_MESSAGE_SIZE_DEFAULT;
	}

	/**
	 * Chooses by profile: CISCO_WEBEX gives UNACQUIRABLE and every other profile gives
	 * TERMINATE_DESIRED. The null check comes first because a switch on a null enum throws
	 * NullPointerException without naming the argument.
	 */
	public static SiptpFlowChangeResponse getFlowChangeResponseIdentityDefault(final SiptpDefaults defaults) {

		checkNotNull(defaults, "defaults");

		switch (defaults) {

			case CISCO_WEBEX:
				return SiptpFlowChangeResponse.UNACQUIRABLE;

			default:
				return SiptpFlowChangeResponse.TERMINATE_DESIRED;

		}

	}

	/**
	 * Same profile rule as the identity default, kept in a separate method, so changing one of the
	 * two defaults does not change the other.
	 */
	public static SiptpFlowChangeResponse getFlowChangeResponseTrustDefault(final SiptpDefaults defaults) {

		checkNotNull(defaults, "defaults");

		switch (defaults) {

			case CISCO_WEBEX:
				return SiptpFlowChangeResponse.UNACQUIRABLE;

			default:
				return SiptpFlowChangeResponse.TERMINATE_DESIRED;

		}

	}

	public static PbOptional<PbIntUnsigned> getFlowMinIdleTimeDefault() {
		return FLOW_MIN_IDLE_TIME_DEFAULT;
	}

	/**
	 * An entry present in FLOW_MAX_IDLE_TIME_DEFAULTS wins even when it holds an empty optional;
	 * the fallback applies only when get returns null, that is, when the profile has no entry.
	 */
	public static PbOptional<PbIntUnsigned> getFlowMaxIdleTimeDefault(final SiptpDefaults defaults) {

		checkNotNull(defaults, "defaults");

		PbOptional<PbIntUnsigned> result = FLOW_MAX_IDLE_TIME_DEFAULTS.get(defaults);
		if (result == null) {
			result = FLOW_MAX_IDLE_TIME_DEFAULT;
		}

		return result;

	}

	public static PbOptional<PbIntUnsigned> getFlowMaxTerminateDesiredTimeDefault() {
		return FLOW_MAX_TERMINATE_DESIRED_TIME_DEFAULT;
	}

	public static PbOptional<PbIntUnsigned> getMaxFlowsDefault() {
		return MAX_FLOWS_DEFAULT;
	}

	public static PbOptional<PbIntUnsigned> getMaxReceiveQueueLengthDefault() {
		return MAX_RECEIVE_QUEUE_LENGTH_DEFAULT;
	}

	/**
	 * Chooses which profile-dependent default (flags, both flow change responses, maximum idle
	 * time) applies when the matching field is left at its default marker.
	 */
	private final SiptpDefaults defaults;
	/**
	 * PbDefaultable fields either hold an explicit value or the default marker, and store resolves
	 * the marker through the get...Default methods.
	 */
	private final PbDefaultable<PbFlagSet<SiptpFlag>> flags;
	/**
	 * Optional record names with no default: store writes each only when present, and restore sets
	 * each only when CsObjectRecordName.fromString yields a name.
	 */
	private final PbOptional<CsObjectRecordName> inStackName;
	private final PbOptional<CsObjectRecordName> inQosStackName;
	private final PbOptional<CsObjectRecordName> inMapStackName;
	private final PbOptional<CsObjectRecordName> inFilterName;
	private final PbOptional<CsObjectRecordName> insStackName;
	private final PbDefaultable<SipsnPort> port;
	private final PbDefaultable<SipsnPort> tlsPort;
	/**
	 * Optional with no default and no resolution step; it is absent unless set explicitly or
	 * restored.
	 */
	private final PbOptional<SipsnHost> overrideHost;
	private final PbDefaultable<Boolean> rfc3581Outgoing;
	private final PbDefaultable<Boolean> rfc3581Incoming;
	/**
	 * Two layers: the outer PbDefaultable says whether the setting was given at all, the inner
	 * PbOptional whether the given value is empty. An explicitly set empty value is not the
	 * default marker, so store(false) writes it as -1 even though the default is empty too.
	 */
	private final PbDefaultable<PbOptional<PbIntUnsigned>> sendUdpMaxMessageSize;
	private final PbDefaultable<PbOptional<PbIntUnsigned>> sendUdpMtuCeiling;
	private final PbDefaultable<PbOptional<PbIntUnsigned>> receiveMaxMessageSize;
	private final PbDefaultable<SiptpFlowChangeResponse> flowChangeResponseIdentity;
	private final PbDefaultable<SiptpFlowChangeResponse> flowChangeResponseTrust;
	private final PbDefaultable<PbOptional<PbIntUnsigned>> flowMinIdleTime;
	private final PbDefaultable<PbOptional<PbIntUnsigned>> flowMaxIdleTime;
	private final PbDefaultable<PbOptional<PbIntUnsigned>> flowMaxTerminateDesiredTime;
	private final PbDefaultable<PbOptional<PbIntUnsigned>> maxFlows;
	private final PbDefaultable<PbOptional<PbIntUnsigned>> maxReceiveQueueLength;

	/**
	 * Copies the builder's current references one by one, so later builder changes do not reach
	 * this instance. A new setting must be added here, in the Builder copy constructor, hashCode,
	 * equals, store and Builder.restore, or it will be lost on copy, compare or round trip.
	 */
	private SiptpOptions(final Builder builder) {

		checkNotNull(builder, "builder");

		defaults = builder.defaults;
		flags = builder.flags;
		inStackName = builder.inStackName;
		inQosStackName = builder.inQosStackName;
		inMapStackName = builder.inMapStackName;
		inFilterName = builder.inFilterName;
		insStackName = builder.insStackName;
		port = builder.port;
		tlsPort = builder.tlsPort;
		overrideHost = builder.overrideHost;
		rfc3581Outgoing = builder.rfc3581Outgoing;
		rfc3581Incoming = builder.rfc3581Incoming;
		sendUdpMaxMessageSize = builder.sendUdpMaxMessageSize;
		sendUdpMtuCeiling = builder.sendUdpMtuCeiling;
		receiveMaxMessageSize = builder.receiveMaxMessageSize;
		flowChangeResponseIdentity = builder.flowChangeResponseIdentity;
		flowChangeResponseTrust = builder.flowChangeResponseTrust;
		flowMinIdleTime = builder.flowMinIdleTime;
		flowMaxIdleTime = builder.flowMaxIdleTime;
		flowMaxTerminateDesiredTime = builder.flowMaxTerminateDesiredTime;
		maxFlows = builder.maxFlows;
		maxReceiveQueueLength = builder.maxReceiveQueueLength;

	}

	/**
	 * Returns the profile, which is never null because setDefaults rejects null and the builder
	 * starts at STANDARD.
	 */
	public SiptpDefaults getDefaults() {
		return defaults;
	}

	public PbDefaultable<PbFlagSet<SiptpFlag>> getFlags() {
		return flags;
	}

	public PbOptional<CsObjectRecordName> getInStackName() {
		return inStackName;
	}

	public PbOptional<CsObjectRecordName> getInQosStackName() {
		return inQosStackName;
	}

	public PbOptional<CsObjectRecordName> getInMapStackName() {
		return inMapStackName;
	}

	public PbOptional<CsObjectRecordName> getInFilterName() {
		return inFilterName;
	}

	public PbOptional<CsObjectRecordName> getInsStackName() {
		return insStackName;
	}

	public PbDefaultable<SipsnPort> getPort() {
		return port;
	}

	public PbDefaultable<SipsnPort> getTlsPort() {
		return tlsPort;
	}

	public PbOptional<SipsnHost> getOverrideHost() {
		return overrideHost;
	}

	public PbDefaultable<Boolean> getRfc3581Outgoing() {
		return rfc3581Outgoing;
	}

	public PbDefaultable<Boolean> getRfc3581Incoming() {
		return rfc3581Incoming;
	}

	public PbDefaultable<PbOptional<PbIntUnsigned>> getSendUdpMaxMessageSize() {
		return sendUdpMaxMessageSize;
	}

	public PbDefaultable<PbOptional<PbIntUnsigned>> getSendUdpMtuCeiling() {
		return sendUdpMtuCeiling;
	}

	public PbDefaultable<PbOptional<PbIntUnsigned>> getReceiveMaxMessageSize() {
		return receiveMaxMessageSize;
	}

	public PbDefaultable<SiptpFlowChangeResponse> getFlowChangeResponseIdentity() {
		return flowChangeResponseIdentity;
	}

	public PbDefaultable<SiptpFlowChangeResponse> getFlowChangeResponseTrust() {
		return flowChangeResponseTrust;
	}

	public PbDefaultable<PbOptional<PbIntUnsigned>> getFlowMinIdleTime() {
		return flowMinIdleTime;
	}

	public PbDefaultable<PbOptional<PbIntUnsigned>> getFlowMaxIdleTime() {
		return flowMaxIdleTime;
	}

	public PbDefaultable<PbOptional<PbIntUnsigned>> getFlowMaxTerminateDesiredTime() {
		return flowMaxTerminateDesiredTime;
	}

	public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxFlows() {
		return maxFlows;
	}

	public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxReceiveQueueLength() {
		return maxReceiveQueueLength;
	}

	/**
	 * Writes the settings into a new PbStore under the Values addresses. With includeDefaults
	 * false only settings that differ from their default state are written; with true every
	 * defaultable setting is written, resolved to its concrete default for the current profile.
	 * Optional names and the override host are written only when present, whatever includeDefaults
	 * says.
	 */
	public PbStore store(final boolean includeDefaults) {

		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// The profile counts as default when it is STANDARD, which matches the Builder's starting
		// value, so store(false) on a fresh build writes no profile.
		if (defaults != SiptpDefaults.STANDARD || includeDefaults) {
			storeBuilder.setValue(Values.DEFAULTS.getAddress(), defaults);
		}

		if (!flags.isDefault() || includeDefaults) {
			// Resolves the marker against this instance's profile. With includeDefaults true and
			// profile STANDARD this writes the empty flag set; a profile absent from
			// FLAGS_DEFAULTS writes every flag.
			storeBuilder.setValue(Values.FLAGS.getAddress(), flags.orDefault(getFlagsDefault(defaults)));
		}

		if (inStackName.isPresent()) {
			storeBuilder.setValue(Values.IN_STACK_NAME.getAddress(), inStackName.get());
		}

		if (inQosStackName.isPresent()) {
			storeBuilder.setValue(Values.IN_QOS_STACK_NAME.getAddress(), inQosStackName.get());
		}

		if (inMapStackName.isPresent()) {
			storeBuilder.setValue(Values.IN_MAP_STACK_NAME.getAddress(), inMapStackName.get());
		}

		if (inFilterName.isPresent()) {
			storeBuilder.setValue(Values.IN_FILTER_NAME.getAddress(), inFilterName.get());
		}

		if (insStackName.isPresent()) {
			storeBuilder.setValue(Values.INS_STACK_NAME.getAddress(), insStackName.get());
		}

		if (!port.isDefault() || includeDefaults) {
			// Ports are written as plain ints through intValue; Builder.restore reads them back
			// with SipsnPort.fromInt.
			storeBuilder.setValueInt(Values.PORT.getAddress(), port.orDefault(getPortDefault()).intValue());
		}

		if (!tlsPort.isDefault() || includeDefaults) {
			storeBuilder.setValueInt(Values.TLS_PORT.getAddress(), tlsPort.orDefault(getTlsPortDefault()).intValue());
		}

		if (overrideHost.isPresent()) {
			storeBuilder.setValue(Values.OVERRIDE_HOST.getAddress(), overrideHost.get());
		}

		if (!rfc3581Outgoing.isDefault() || includeDefaults) {
			storeBuilder.setValueBool(Values.RFC_3581_OUTGOING.getAddress(), rfc3581Outgoing.orDefault(getRfc3581OutgoingDefault()));
		}

		if (!rfc3581Incoming.isDefault() || includeDefaults) {
			storeBuilder.setValueBool(Values.RFC_3581_INCOMING.getAddress(), rfc3581Incoming.orDefault(getRfc3581IncomingDefault()));
		}

		// an empty optional value is stored as -1
		if (!sendUdpMaxMessageSize.isDefault() || includeDefaults) {
			// The marker is resolved before the present check. With includeDefaults true and the
			// field at its default, the empty default becomes -1; an explicit value such as 1400
			// is written as 1400 even when includeDefaults is false.
			final PbOptional<PbIntUnsigned> value = sendUdpMaxMessageSize.orDefault(getSendUdpMaxMessageSizeDefault());
			if (value.isPresent()) {
				storeBuilder.setValueInt(Values.SEND_UDP_MAX_MESSAGE_SIZE.getAddress(), value.get().intValue());
			} else {
				storeBuilder.setValueInt(Values.SEND_UDP_MAX_MESSAGE_SIZE.getAddress(), -1);
			}
		}

		if (!sendUdpMtuCeiling.isDefault() || includeDefaults) {
			// Traced: at the default marker with includeDefaults true this resolves to 200 and
			// writes 200; an explicitly set empty ceiling writes -1 even with includeDefaults
			// false.
			final PbOptional<PbIntUnsigned> value = sendUdpMtuCeiling.orDefault(getSendUdpMtuCeilingDefault());
			if (value.isPresent()) {
				storeBuilder.setValueInt(Values.SEND_UDP_MTU_CEILING.getAddress(), value.get().intValue());
			} else {
				storeBuilder.setValueInt(Values.SEND_UDP_MTU_CEILING.getAddress(), -1);
			}
		}

		if (!receiveMaxMessageSize.isDefault() || includeDefaults) {
			final PbOptional<PbIntUnsigned> value = receiveMaxMessageSize.orDefault(getReceiveMaxMessageSizeDefault());
			if (value.isPresent()) {
				storeBuilder.setValueInt(Values.RECEIVE_MAX_MESSAGES_SIZE.getAddress(), value.get().intValue());
			} else {
				storeBuilder.setValueInt(Values.RECEIVE_MAX_MESSAGES_SIZE.getAddress(), -1);
			}
		}

		if (!flowChangeResponseIdentity.isDefault() || includeDefaults) {
			// The resolved default depends on the profile: UNACQUIRABLE for CISCO_WEBEX,
			// TERMINATE_DESIRED otherwise. It is written as the enum value itself, and restore
			// parses it back with fromString.
			storeBuilder.setValue(Values.FLOW_CHANGE_RESPONSE_IDENTITY.getAddress(), flowChangeResponseIdentity.orDefault(getFlowChangeResponseIdentityDefault(defaults)));
		}

		if (!flowChangeResponseTrust.isDefault() || includeDefaults) {
			storeBuilder.setValue(Values.FLOW_CHANGE_RESPONSE_TRUST.getAddress(), flowChangeResponseTrust.orDefault(getFlowChangeResponseTrustDefault(defaults)));
		}

		if (!flowMinIdleTime.isDefault() || includeDefaults) {
			final PbOptional<PbIntUnsigned> value = flowMinIdleTime.orDefault(getFlowMinIdleTimeDefault());
			if (value.isPresent()) {
				storeBuilder.setValueInt(Values.FLOW_MIN_IDLE_TIME.getAddress(), value.get().intValue());
			} else {
				storeBuilder.setValueInt(Values.FLOW_MIN_IDLE_TIME.getAddress(), -1);
			}
		}

		if (!flowMaxIdleTime.isDefault() || includeDefaults) {
			// Profile-dependent: at the default marker with includeDefaults true, STANDARD writes
			// 64000, CISCO_WEBEX writes 3600000, and INNOVAPHONE writes -1 because its table entry
			// is empty.
			final PbOptional<PbIntUnsigned> value = flowMaxIdleTime.orDefault(getFlowMaxIdleTimeDefault(defaults));
			if (value.isPresent()) {
				storeBuilder.setValueInt(Values.FLOW_MAX_IDLE_TIME.getAddress(), value.get().intValue());
			} else {
				storeBuilder.setValueInt(Values.FLOW_MAX_IDLE_TIME.getAddress(), -1);
			}
		}

		if (!flowMaxTerminateDesiredTime.isDefault() || includeDefaults) {
			final PbOptional<PbIntUnsigned> value = flowMaxTerminateDesiredTime.orDefault(getFlowMaxTerminateDesiredTimeDefault());
			if (value.isPresent()) {
				storeBuilder.setValueInt(Values.FLOW_MAX_TERMINATE_DESIRED_TIME.getAddress(), value.get().intValue());
			} else {
				storeBuilder.setValueInt(Values.FLOW_MAX_TERMINATE_DESIRED_TIME.getAddress(), -1);
			}
		}

		if (!maxFlows.isDefault() || includeDefaults) {
			final PbOptional<PbIntUnsigned> value = maxFlows.orDefault(getMaxFlowsDefault());
			if (value.isPresent()) {
				storeBuilder.setValueInt(Values.MAX_FLOWS.getAddress(), value.get().intValue());
			} else {
				storeBuilder.setValueInt(Values.MAX_FLOWS.getAddress(), -1);
			}
		}

		if (!maxReceiveQueueLength.isDefault() || includeDefaults) {
			final PbOptional<PbIntUnsigned> value = maxReceiveQueueLength.orDefault(getMaxReceiveQueueLengthDefault());
			if (value.isPresent()) {
				storeBuilder.setValueInt(Values.MAX_RECEIVE_QUEUE_LENGTH.getAddress(), value.get().intValue());
			} else {
				storeBuilder.setValueInt(Values.MAX_RECEIVE_QUEUE_LENGTH.getAddress(), -1);
			}
		}

		return storeBuilder.build();

	}

	/**
	 * Starts a builder holding this instance's values, so a caller can change some settings and
	 * build a new instance without affecting this one.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Cached hash code where 0 means not yet computed. A set of options whose real hash is 0 is
	 * recomputed on every call. Threads making concurrent first calls may each compute and write
	 * it, but they all write the same int.
	 */
	private int hash;

	@Override
	public int hashCode() {

		// Reads the field once into a local so the zero check and the return use one value even if
		// another thread writes hash in between.
		int result = hash;
		if (result == 0) {

			final int prime = 31;
			result = 1;

			// Combines every field in declaration order with multiplier 31. It must cover exactly
			// the fields equals compares, or equal instances could hash differently.
			result = prime * result + defaults.hashCode();
			result = prime * result + flags.hashCode();
			result = prime * result + inStackName.hashCode();
			result = prime * result + inQosStackName.hashCode();
			result = prime * result + inMapStackName.hashCode();
			result = prime * result + inFilterName.hashCode();
			result = prime * result + insStackName.hashCode();
			result = prime * result + port.hashCode();
			result = prime * result + tlsPort.hashCode();
			result = prime * result + overrideHost.hashCode();
			result = prime * result + rfc3581Outgoing.hashCode();
			result = prime * result + rfc3581Incoming.hashCode();
			result = prime * result + sendUdpMaxMessageSize.hashCode();
			result = prime * result + sendUdpMtuCeiling.hashCode();
			result = prime * result + receiveMaxMessageSize.hashCode();
			result = prime * result + flowChangeResponseIdentity.hashCode();
			result = prime * result + flowChangeResponseTrust.hashCode();
			result = prime * result + flowMinIdleTime.hashCode();
			result = prime * result + flowMaxIdleTime.hashCode();
			result = prime * result + flowMaxTerminateDesiredTime.hashCode();
			result = prime * result + maxFlows.hashCode();
			result = prime * result + maxReceiveQueueLength.hashCode();

			hash = result;

		}

		return result;

	}

	@Override
	public boolean equals(final Object obj) {

		if (this == obj) {
			return true;
		}

		if (!(obj instanceof SiptpOptions)) {
			return false;
		}
		final SiptpOptions other = (SiptpOptions)obj;
		// Quick reject: differing hashes prove inequality only when both are already cached. A 0
		// means not computed, proves nothing, and leads to the full comparison.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}

		// Compares the stored wrappers directly, not values resolved against the profile defaults.
		if (!defaults.equals(other.defaults)) {
			return false;
		}

		if (!flags.equals(other.flags)) {
			return false;
		}

		if (!inStackName.equals(other.inStackName)) {
			return false;
		}

		if (!inQosStackName.equals(other.inQosStackName)) {
			return false;
		}

		if (!inMapStackName.equals(other.inMapStackName)) {
			return false;
		}

		if (!inFilterName.equals(other.inFilterName)) {
			return false;
		}

		if (!insStackName.equals(other.insStackName)) {
			return false;
		}

		if (!port.equals(other.port)) {
			return false;
		}

		if (!tlsPort.equals(other.tlsPort)) {
			return false;
		}

		if (!overrideHost.equals(other.overrideHost)) {
			return false;
		}

		if (!rfc3581Outgoing.equals(other.rfc3581Outgoing)) {
			return false;
		}

		if (!rfc3581Incoming.equals(other.rfc3581Incoming)) {
			return false;
		}

		if (!sendUdpMaxMessageSize.equals(other.sendUdpMaxMessageSize)) {
			return false;
		}

		if (!sendUdpMtuCeiling.equals(other.sendUdpMtuCeiling)) {
			return false;
		}

		if (!receiveMaxMessageSize.equals(other.receiveMaxMessageSize)) {
			return false;
		}

		if (!flowChangeResponseIdentity.equals(other.flowChangeResponseIdentity)) {
			return false;
		}

		if (!flowChangeResponseTrust.equals(other.flowChangeResponseTrust)) {
			return false;
		}

		if (!flowMinIdleTime.equals(other.flowMinIdleTime)) {
			return false;
		}

		if (!flowMaxIdleTime.equals(other.flowMaxIdleTime)) {
			return false;
		}

		if (!flowMaxTerminateDesiredTime.equals(other.flowMaxTerminateDesiredTime)) {
			return false;
		}

		if (!maxFlows.equals(other.maxFlows)) {
			return false;
		}

		if (!maxReceiveQueueLength.equals(other.maxReceiveQueueLength)) {
			return false;
		}

		return true;

	}

	@Override
	public String toString() {
		// Shows the store written without defaults, so only settings that differ from their
		// default state appear, and the default instance shows none.
		return store(false).toString();
	}

	/**
	 * Store keys, one per setting. Each constant's string is the key that store writes, restore
	 * reads and restoreUnknownOptions removes. Changing a string changes the stored form, and
	 * stores written with the old key would no longer restore that setting.
	 */
	private enum Values implements PbStoreField {
		DEFAULTS("defaults"),
		FLAGS("flags"),
		IN_STACK_NAME("inStackName"),
		IN_QOS_STACK_NAME("inQosStackName"),
		IN_MAP_STACK_NAME("inMapStackName"),
		IN_FILTER_NAME("inFilterName"),
		INS_STACK_NAME("insStackName"),
		PORT("port"),
		TLS_PORT("tlsPort"),
		OVERRIDE_HOST("overrideHost"),
		RFC_3581_OUTGOING("rfc3581Outgoing"),
		RFC_3581_INCOMING("rfc3581Incoming"),
		SEND_UDP_MAX_MESSAGE_SIZE("sendUdpMaxMessageSize"),
		SEND_UDP_MTU_CEILING("sendUdpMtuCeiling"),
		RECEIVE_MAX_MESSAGES_SIZE("receiveMaxMessageSize"),
		FLOW_CHANGE_RESPONSE_IDENTITY("flowChangeResponseIdentity"),
		FLOW_CHANGE_RESPONSE_TRUST("flowChangeResponseTrust"),
		FLOW_MIN_IDLE_TIME("flowMinIdleTime"),
		FLOW_MAX_IDLE_TIME("flowMaxIdleTime"),
		FLOW_MAX_TERMINATE_DESIRED_TIME("flowMaxTerminateDesiredTime"),
		MAX_FLOWS("maxFlows"),
		MAX_RECEIVE_QUEUE_LENGTH("maxReceiveQueueLength");

		private final PbStoreAddress address;

		private Values(final String address) {

			checkNotNull(address, "address");

			// Converts the key once, when the enum is initialized, so getAddress returns the same
			// PbStoreAddress on every call.
			this.address = PbStoreAddress.newInstance(address);

		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}

	/**
	 * Addresses of nested stores; restoreUnknownOptions removes each one with delStore rather than
	 * delValue.
	 */
	private enum Stores implements PbStoreField {
		;

		private final PbStoreAddress address;

		private Stores(final String address) {

			checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);

		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}

	/**
	 * Mutable, chainable builder: each main setter null-checks its argument and returns this, and
	 * every overload funnels into a main setter. Its fields start in the default state: profile
	 * STANDARD, defaultable fields at the marker, optionals empty. It has no synchronization, so
	 * one builder should not be changed from several threads at once.
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Starts from an existing instance's field references instead of from the default state.
		 */
		public static Builder copyOf(final SiptpOptions source) {
			return new Builder(source);
		}

		/**
		 * Fills a new builder from a store, key by key, so a partial store restores only what it
		 * holds. Every setting found is set explicitly, even when it equals the default. A store
		 * written with includeDefaults true therefore restores each defaultable setting as an
		 * explicit value, no longer at its marker.
		 */
		public static Builder restore(final PbStore store) {

			checkNotNull(store, "store");

			final Builder builder = newInstance();

			// The profile changes only when fromString yields one; otherwise it stays STANDARD.
			// Setting it first does not matter for the fields below, whose values are not resolved
			// here.
			final PbOptional<SiptpDefaults> defaults = SiptpDefaults.fromString(store.getValue(Values.DEFAULTS.getAddress()));
			if (defaults.isPresent()) {
				builder.setDefaults(defaults.get());
			}

			// Only a non-default result from parseDefaultable replaces the builder's flags, which
			// otherwise keep the default marker and follow the profile.
			final PbDefaultable<PbFlagSet<SiptpFlag>> flags = PbFlagSet.parseDefaultable(store.getValue(Values.FLAGS.getAddress()), SiptpFlag.values(), SiptpFlag.class);
			if (!flags.isDefault()) {
				builder.setFlags(flags);
			}

			final PbOptional<CsObjectRecordName> inStackName = CsObjectRecordName.fromString(store.getValue(Values.IN_STACK_NAME.getAddress()));
			if (inStackName.isPresent()) {
				builder.setInStackName(inStackName);
			}

			final PbOptional<CsObjectRecordName> inQosStackName = CsObjectRecordName.fromString(store.getValue(Values.IN_QOS_STACK_NAME.getAddress()));
			if (inQosStackName.isPresent()) {
				builder.setInQosStackName(inQosStackName);
			}

			final PbOptional<CsObjectRecordName> inMapStackName = CsObjectRecordName.fromString(store.getValue(Values.IN_MAP_STACK_NAME.getAddress()));
			if (inMapStackName.isPresent()) {
				builder.setInMapStackName(inMapStackName);
			}

			final PbOptional<CsObjectRecordName> inFilterName = CsObjectRecordName.fromString(store.getValue(Values.IN_FILTER_NAME.getAddress()));
			if (inFilterName.isPresent()) {
				builder.setInFilterName(inFilterName);
			}

			final PbOptional<CsObjectRecordName> insStackName = CsObjectRecordName.fromString(store.getValue(Values.INS_STACK_NAME.getAddress()));
			if (insStackName.isPresent()) {
				builder.setInsStackName(insStackName);
			}

			// getValueInt gives an optional int and fromInt an optional port, so a missing key, or
			// an int for which fromInt gives no port, leaves the port at its marker.
			final PbOptional<SipsnPort> port = SipsnPort.fromInt(store.getValueInt(Values.PORT.getAddress()));
			if (port.isPresent()) {
				builder.setPort(port.get());
			}

			final PbOptional<SipsnPort> tlsPort = SipsnPort.fromInt(store.getValueInt(Values.TLS_PORT.getAddress()));
			if (tlsPort.isPresent()) {
				builder.setTlsPort(tlsPort.get());
			}

			final PbOptional<SipsnHost> overrideHost = SipsnHost.fromString(store.getValue(Values.OVERRIDE_HOST.getAddress()));
			if (overrideHost.isPresent()) {
				builder.setOverrideHost(overrideHost);
			}

			// Booleans are read with getValueBool and set only when present, so a missing key
			// keeps the false default reachable through the marker.
			final PbOptional<Boolean> rfc3581Outgoing = store.getValueBool(Values.RFC_3581_OUTGOING.getAddress());
			if (rfc3581Outgoing.isPresent()) {
				builder.setRfc3581Outgoing(rfc3581Outgoing.get());
			}

			final PbOptional<Boolean> rfc3581Incoming = store.getValueBool(Values.RFC_3581_INCOMING.getAddress());
			if (rfc3581Incoming.isPresent()) {
				builder.setRfc3581Incoming(rfc3581Incoming.get());
			}

			// a stored -1 restores an empty optional value
			final PbOptional<Integer> sendUdpMaxMessageSizeInt = store.getValueInt(Values.SEND_UDP_MAX_MESSAGE_SIZE.getAddress());
			if (sendUdpMaxMessageSizeInt.isPresent()) {
				// The -1 sentinel is checked first. PbOptional.empty() selects the PbOptional
				// overload, which wraps it as an explicitly set empty value rather than the
				// default marker.
				if (sendUdpMaxMessageSizeInt.get().intValue() == -1) {
					builder.setSendUdpMaxMessageSize(PbOptional.empty());
				} else {
					// Any other int goes through PbIntUnsigned.fromInt; a stored 1400 restores as
					// explicit 1400. If fromInt gives no value, the field keeps its default
					// marker.
					final PbOptional<PbIntUnsigned> sendUdpMaxMessageSize = PbIntUnsigned.fromInt(sendUdpMaxMessageSizeInt);
					if (sendUdpMaxMessageSize.isPresent()) {
						builder.setSendUdpMaxMessageSize(sendUdpMaxMessageSize);
					}
				}
			}

			final PbOptional<Integer> sendUdpMtuCeilingInt = store.getValueInt(Values.SEND_UDP_MTU_CEILING.getAddress());
			if (sendUdpMtuCeilingInt.isPresent()) {
				// Traced: a stored -1 sets an explicit empty ceiling that overrides the present
				// default 200, while a missing key keeps the marker, which store later resolves to
				// 200.
				if (sendUdpMtuCeilingInt.get().intValue() == -1) {
					builder.setSendUdpMtuCeiling(PbOptional.empty());
				} else {
					final PbOptional<PbIntUnsigned> sendUdpMtuCeiling = PbIntUnsigned.fromInt(sendUdpMtuCeilingInt);
					if (sendUdpMtuCeiling.isPresent()) {
						builder.setSendUdpMtuCeiling(sendUdpMtuCeiling);
					}
				}
			}

			final PbOptional<Integer> receiveMaxMessageSizeInt = store.getValueInt(Values.RECEIVE_MAX_MESSAGES_SIZE.getAddress());
			if (receiveMaxMessageSizeInt.isPresent()) {
				if (receiveMaxMessageSizeInt.get().intValue() == -1) {
					builder.setReceiveMaxMessageSize(PbOptional.empty());
				} else {
					final PbOptional<PbIntUnsigned> receiveMaxMessageSize = PbIntUnsigned.fromInt(receiveMaxMessageSizeInt);
					if (receiveMaxMessageSize.isPresent()) {
						builder.setReceiveMaxMessageSize(receiveMaxMessageSize);
					}
				}
			}

			// Flow change responses are parsed from strings; a string fromString does not
			// recognise leaves the marker, which still resolves per profile.
			final PbOptional<SiptpFlowChangeResponse> flowChangeResponseIdentity = SiptpFlowChangeResponse.fromString(store.getValue(Values.FLOW_CHANGE_RESPONSE_IDENTITY.getAddress()));
			if (flowChangeResponseIdentity.isPresent()) {
				builder.setFlowChangeResponseIdentity(flowChangeResponseIdentity.get());
			}

			final PbOptional<SiptpFlowChangeResponse> flowChangeResponseTrust = SiptpFlowChangeResponse.fromString(store.getValue(Values.FLOW_CHANGE_RESPONSE_TRUST.getAddress()));
			if (flowChangeResponseTrust.isPresent()) {
				builder.setFlowChangeResponseTrust(flowChangeResponseTrust.get());
			}

			final PbOptional<Integer> flowMinIdleTimeInt = store.getValueInt(Values.FLOW_MIN_IDLE_TIME.getAddress());
			if (flowMinIdleTimeInt.isPresent()) {
				if (flowMinIdleTimeInt.get().intValue() == -1) {
					builder.setFlowMinIdleTime(PbOptional.empty());
				} else {
					final PbOptional<PbIntUnsigned> flowMinIdleTime = PbIntUnsigned.fromInt(flowMinIdleTimeInt);
					if (flowMinIdleTime.isPresent()) {
						builder.setFlowMinIdleTime(flowMinIdleTime);
					}
				}
			}

			// A restored value is explicit and no longer follows the profile: after restoring
			// 64000 and then switching the profile to CISCO_WEBEX, the maximum idle time stays
			// 64000.
			final PbOptional<Integer> flowMaxIdleTimeInt = store.getValueInt(Values.FLOW_MAX_IDLE_TIME.getAddress());
			if (flowMaxIdleTimeInt.isPresent()) {
				if (flowMaxIdleTimeInt.get().intValue() == -1) {
					builder.setFlowMaxIdleTime(PbOptional.empty());
				} else {
					final PbOptional<PbIntUnsigned> flowMaxIdleTime = PbIntUnsigned.fromInt(flowMaxIdleTimeInt);
					if (flowMaxIdleTime.isPresent()) {
						builder.setFlowMaxIdleTime(flowMaxIdleTime);
					}
				}
			}

			final PbOptional<Integer> flowMaxTerminateDesiredTimeInt = store.getValueInt(Values.FLOW_MAX_TERMINATE_DESIRED_TIME.getAddress());
			if (flowMaxTerminateDesiredTimeInt.isPresent()) {
				if (flowMaxTerminateDesiredTimeInt.get().intValue() == -1) {
					builder.setFlowMaxTerminateDesiredTime(PbOptional.empty());
				} else {
					final PbOptional<PbIntUnsigned> flowMaxTerminateDesiredTime = PbIntUnsigned.fromInt(flowMaxTerminateDesiredTimeInt);
					if (flowMaxTerminateDesiredTime.isPresent()) {
						builder.setFlowMaxTerminateDesiredTime(flowMaxTerminateDesiredTime);
					}
				}
			}

			final PbOptional<Integer> maxFlowsInt = store.getValueInt(Values.MAX_FLOWS.getAddress());
			if (maxFlowsInt.isPresent()) {
				if (maxFlowsInt.get().intValue() == -1) {
					builder.setMaxFlows(PbOptional.empty());
				} else {
					final PbOptional<PbIntUnsigned> maxFlows = PbIntUnsigned.fromInt(maxFlowsInt);
					if (maxFlows.isPresent()) {
						builder.setMaxFlows(maxFlows);
					}
				}
			}

			final PbOptional<Integer> maxReceiveQueueLengthInt = store.getValueInt(Values.MAX_RECEIVE_QUEUE_LENGTH.getAddress());
			if (maxReceiveQueueLengthInt.isPresent()) {
				if (maxReceiveQueueLengthInt.get().intValue() == -1) {
					builder.setMaxReceiveQueueLength(PbOptional.empty());
				} else {
					final PbOptional<PbIntUnsigned> maxReceiveQueueLength = PbIntUnsigned.fromInt(maxReceiveQueueLengthInt);
					if (maxReceiveQueueLength.isPresent()) {
						builder.setMaxReceiveQueueLength(maxReceiveQueueLength);
					}
				}
			}

			// Returns the builder so the caller can adjust settings before build.
			return builder;

		}

		/**
		 * Starting values match what store treats as default: STANDARD is the profile store(false)
		 * omits, and the markers below are what isDefault reports.
		 */
		private SiptpDefaults defaults =
				SiptpDefaults.STANDARD
				;
		private PbDefaultable<PbFlagSet<SiptpFlag>> flags =
				PbDefaultable.<PbFlagSet<SiptpFlag>>getDefault()
				;
		private PbOptional<CsObjectRecordName> inStackName =
				PbOptional.empty()
				;
		private PbOptional<CsObjectRecordName> inQosStackName =
				PbOptional.empty()
				;
		private PbOptional<CsObjectRecordName> inMapStackName =
				PbOptional.empty()
				;
		private PbOptional<CsObjectRecordName> inFilterName =
				PbOptional.empty()
				;
		private PbOptional<CsObjectRecordName> insStackName =
				PbOptional.empty()
				;
		private PbDefaultable<SipsnPort> port =
				PbDefaultable.<SipsnPort>getDefault()
				;
		private PbDefaultable<SipsnPort> tlsPort =
				PbDefaultable.<SipsnPort>getDefault()
				;
		private PbOptional<SipsnHost> overrideHost =
				PbOptional.empty()
				;
		private PbDefaultable<Boolean> rfc3581Outgoing =
				PbDefaultable.<Boolean>getDefault()
				;
		private PbDefaultable<Boolean> rfc3581Incoming =
				PbDefaultable.<Boolean>getDefault()
				;
		private PbDefaultable<PbOptional<PbIntUnsigned>> sendUdpMaxMessageSize =
				PbDefaultable.<PbOptional<PbIntUnsigned>>getDefault()
				;
		private PbDefaultable<PbOptional<PbIntUnsigned>> sendUdpMtuCeiling =
				PbDefaultable.<PbOptional<PbIntUnsigned>>getDefault()
				;
		private PbDefaultable<PbOptional<PbIntUnsigned>> receiveMaxMessageSize =
				PbDefaultable.<PbOptional<PbIntUnsigned>>getDefault()
				;
		private PbDefaultable<SiptpFlowChangeResponse> flowChangeResponseIdentity =
				PbDefaultable.<SiptpFlowChangeResponse>getDefault()
				;
		private PbDefaultable<SiptpFlowChangeResponse> flowChangeResponseTrust =
				PbDefaultable.<SiptpFlowChangeResponse>getDefault()
				;
		private PbDefaultable<PbOptional<PbIntUnsigned>> flowMinIdleTime =
				PbDefaultable.<PbOptional<PbIntUnsigned>>getDefault()
				;
		private PbDefaultable<PbOptional<PbIntUnsigned>> flowMaxIdleTime =
				PbDefaultable.<PbOptional<PbIntUnsigned>>getDefault()
				;
		private PbDefaultable<PbOptional<PbIntUnsigned>> flowMaxTerminateDesiredTime =
				PbDefaultable.<PbOptional<PbIntUnsigned>>getDefault()
				;
		private PbDefaultable<PbOptional<PbIntUnsigned>> maxFlows =
				PbDefaultable.<PbOptional<PbIntUnsigned>>getDefault()
				;
		private PbDefaultable<PbOptional<PbIntUnsigned>> maxReceiveQueueLength =
				PbDefaultable.<PbOptional<PbIntUnsigned>>getDefault()
				;

		private Builder() {

		}

		/**
		 * Copies references only, so the source's field objects are shared, not duplicated.
		 */
		private Builder(final SiptpOptions source) {

			checkNotNull(source, "source");

			defaults = source.defaults;
			flags = source.flags;
			inStackName = source.inStackName;
			inQosStackName = source.inQosStackName;
			inMapStackName = source.inMapStackName;
			inFilterName = source.inFilterName;
			insStackName = source.insStackName;
			port = source.port;
			tlsPort = source.tlsPort;
			overrideHost = source.overrideHost;
			rfc3581Outgoing = source.rfc3581Outgoing;
			rfc3581Incoming = source.rfc3581Incoming;
			sendUdpMaxMessageSize = source.sendUdpMaxMessageSize;
			sendUdpMtuCeiling = source.sendUdpMtuCeiling;
			receiveMaxMessageSize = source.receiveMaxMessageSize;
			flowChangeResponseIdentity = source.flowChangeResponseIdentity;
			flowChangeResponseTrust = source.flowChangeResponseTrust;
			flowMinIdleTime = source.flowMinIdleTime;
			flowMaxIdleTime = source.flowMaxIdleTime;
			flowMaxTerminateDesiredTime = source.flowMaxTerminateDesiredTime;
			maxFlows = source.maxFlows;
			maxReceiveQueueLength = source.maxReceiveQueueLength;

		}

		public SiptpDefaults getDefaults() {
			return defaults;
		}

		/**
		 * Changing the profile changes the resolved default of every profile-dependent field that
		 * is still at its marker, but not of fields set explicitly.
		 */
		public Builder setDefaults(final SiptpDefaults defaults) {

			checkNotNull(defaults, "defaults");

			this.defaults = defaults;

			return this;

		}

		public PbDefaultable<PbFlagSet<SiptpFlag>> getFlags() {
			return flags;
		}

		public Builder setFlags(final PbDefaultable<PbFlagSet<SiptpFlag>> flags) {

			checkNotNull(flags, "flags");

			this.flags = flags;

			return this;

		}

		/**
		 * Wraps the set as an explicit value. To return flags to their profile default, pass
		 * PbDefaultable.getDefault() to the PbDefaultable overload.
		 */
		public Builder setFlags(final PbFlagSet<SiptpFlag> flags) {

			return setFlags(PbDefaultable.of(flags));

		}

		public Builder setFlags(final Iterable<SiptpFlag> flags) {

			return setFlags(PbFlagSet.of(flags));

		}

		/**
		 * The varargs form needs at least one flag; an explicit empty set needs the Iterable or
		 * PbFlagSet overload.
		 */
		public Builder setFlags(final SiptpFlag flag0, final SiptpFlag... otherFlags) {

			return setFlags(PbFlagSet.of(flag0, otherFlags));

		}

		public PbOptional<CsObjectRecordName> getInStackName() {
			return inStackName;
		}

		/**
		 * Pass PbOptional.empty() to clear a name; the CsObjectRecordName and String overloads
		 * always set a present value.
		 */
		public Builder setInStackName(final PbOptional<CsObjectRecordName> inStackName) {

			checkNotNull(inStackName, "inStackName");

			this.inStackName = inStackName;

			return this;

		}

		public Builder setInStackName(final CsObjectRecordName inStackName) {

			return setInStackName(PbOptional.of(inStackName));

		}

		public Builder setInStackName(final String inStackName) {

			// Converts through CsObjectRecordName.newInstance before wrapping, so any rejection of
			// the string comes from that call.
			return setInStackName(CsObjectRecordName.newInstance(inStackName));

		}

		public PbOptional<CsObjectRecordName> getInQosStackName() {
			return inQosStackName;
		}

		public Builder setInQosStackName(final PbOptional<CsObjectRecordName> inQosStackName) {

			checkNotNull(inQosStackName, "inQosStackName");

			this.inQosStackName = inQosStackName;

			return this;

		}

		public Builder setInQosStackName(final CsObjectRecordName inQosStackName) {

			return setInQosStackName(PbOptional.of(inQosStackName));

		}

		public Builder setInQosStackName(final String inQosStackName) {

			return setInQosStackName(CsObjectRecordName.newInstance(inQosStackName));

		}

		public PbOptional<CsObjectRecordName> getInMapStackName() {
			return inMapStackName;
		}

		public Builder setInMapStackName(final PbOptional<CsObjectRecordName> inMapStackName) {

			checkNotNull(inMapStackName, "inMapStackName");

			this.inMapStackName = inMapStackName;

			return this;

		}

		public Builder setInMapStackName(final CsObjectRecordName inMapStackName) {

			return setInMapStackName(PbOptional.of(inMapStackName));

		}

		public Builder setInMapStackName(final String inMapStackName) {

			return setInMapStackName(CsObjectRecordName.newInstance(inMapStackName));

		}

		public PbOptional<CsObjectRecordName> getInFilterName() {
			return inFilterName;
		}

		public Builder setInFilterName(final PbOptional<CsObjectRecordName> inFilterName) {

			checkNotNull(inFilterName, "inFilterName");

			this.inFilterName = inFilterName;

			return this;

		}

		public Builder setInFilterName(final CsObjectRecordName inFilterName) {

			return setInFilterName(PbOptional.of(inFilterName));

		}

		public Builder setInFilterName(final String inFilterName) {

			return setInFilterName(CsObjectRecordName.newInstance(inFilterName));

		}

		public PbOptional<CsObjectRecordName> getInsStackName() {
			return insStackName;
		}

		public Builder setInsStackName(final PbOptional<CsObjectRecordName> insStackName) {

			checkNotNull(insStackName, "insStackName");

			this.insStackName = insStackName;

			return this;

		}

		public Builder setInsStackName(final CsObjectRecordName insStackName) {

			return setInsStackName(PbOptional.of(insStackName));

		}

		public Builder setInsStackName(final String insStackName) {

			return setInsStackName(CsObjectRecordName.newInstance(insStackName));

		}

		public PbDefaultable<SipsnPort> getPort() {
			return port;
		}

		/**
		 * Pass PbDefaultable.getDefault() to put the port back at its marker, which store resolves
		 * to 5060.
		 */
		public Builder setPort(final PbDefaultable<SipsnPort> port) {

			checkNotNull(port, "port");

			this.port = port;

			return this;

		}

		public Builder setPort(final SipsnPort port) {

			return setPort(PbDefaultable.of(port));

		}

		/**
		 * The int form converts through SipsnPort.newInstance before wrapping it as an explicit
		 * value.
		 */
		public Builder setPort(final int port) {

			return setPort(SipsnPort.newInstance(port));

		}

		public PbDefaultable<SipsnPort> getTlsPort() {
			return tlsPort;
		}

		public Builder setTlsPort(final PbDefaultable<SipsnPort> tlsPort) {

			checkNotNull(tlsPort, "tlsPort");

			this.tlsPort = tlsPort;

			return this;

		}

		public Builder setTlsPort(final SipsnPort tlsPort) {

			return setTlsPort(PbDefaultable.of(tlsPort));

		}

		public Builder setTlsPort(final int tlsPort) {

			return setTlsPort(SipsnPort.newInstance(tlsPort));

		}

		public PbOptional<SipsnHost> getOverrideHost() {
			return overrideHost;
		}

		/**
		 * Pass PbOptional.empty() to remove the override host; store then writes no entry for it.
		 */
		public Builder setOverrideHost(final PbOptional<SipsnHost> overrideHost) {

			checkNotNull(overrideHost, "overrideHost");

			this.overrideHost = overrideHost;

			return this;

		}

		public Builder setOverrideHost(final SipsnHost overrideHost) {

			return setOverrideHost(PbOptional.of(overrideHost));

		}

		public PbDefaultable<Boolean> getRfc3581Outgoing() {
			return rfc3581Outgoing;
		}

		public Builder setRfc3581Outgoing(final PbDefaultable<Boolean> rfc3581Outgoing) {

			checkNotNull(rfc3581Outgoing, "rfc3581Outgoing");

			this.rfc3581Outgoing = rfc3581Outgoing;

			return this;

		}

		public Builder setRfc3581Outgoing(final Boolean rfc3581Outgoing) {

			return setRfc3581Outgoing(PbDefaultable.of(rfc3581Outgoing));

		}

		/**
		 * The primitive form boxes through Boolean.valueOf before wrapping it as an explicit
		 * value.
		 */
		public Builder setRfc3581Outgoing(final boolean rfc3581Outgoing) {

			return setRfc3581Outgoing(PbDefaultable.of(Boolean.valueOf(rfc3581Outgoing)));

		}

		public PbDefaultable<Boolean> getRfc3581Incoming() {
			return rfc3581Incoming;
		}

		public Builder setRfc3581Incoming(final PbDefaultable<Boolean> rfc3581Incoming) {

			checkNotNull(rfc3581Incoming, "rfc3581Incoming");

			this.rfc3581Incoming = rfc3581Incoming;

			return this;

		}

		public Builder setRfc3581Incoming(final Boolean rfc3581Incoming) {

			return setRfc3581Incoming(PbDefaultable.of(rfc3581Incoming));

		}

		public Builder setRfc3581Incoming(final boolean rfc3581Incoming) {

			return setRfc3581Incoming(PbDefaultable.of(Boolean.valueOf(rfc3581Incoming)));

		}

		public PbDefaultable<PbOptional<PbIntUnsigned>> getSendUdpMaxMessageSize() {
			return sendUdpMaxMessageSize;
		}

		/**
		 * Passing PbDefaultable.of(PbOptional.empty()) sets an explicit empty value, which store
		 * writes as -1 even when includeDefaults is false.
		 */
		public Builder setSendUdpMaxMessageSize(final PbDefaultable<PbOptional<PbIntUnsigned>> sendUdpMaxMessageSize) {

			checkNotNull(sendUdpMaxMessageSize, "sendUdpMaxMessageSize");

			this.sendUdpMaxMessageSize = sendUdpMaxMessageSize;

			return this;

		}

		public Builder setSendUdpMaxMessageSize(final PbOptional<PbIntUnsigned> sendUdpMaxMessageSize) {

			return setSendUdpMaxMessageSize(PbDefaultable.of(sendUdpMaxMessageSize));

		}

		public Builder setSendUdpMaxMessageSize(final PbIntUnsigned sendUdpMaxMessageSize) {

			return setSendUdpMaxMessageSize(PbOptional.of(sendUdpMaxMessageSize));

		}

		/**
		 * The int form wraps through PbIntUnsigned.valueOf, PbOptional.of and PbDefaultable.of in
		 * turn, so it sets a present, explicit value; clearing needs the PbOptional overload.
		 */
		public Builder setSendUdpMaxMessageSize(final int sendUdpMaxMessageSize) {

			return setSendUdpMaxMessageSize(PbIntUnsigned.valueOf(sendUdpMaxMessageSize));

		}

		public PbDefaultable<PbOptional<PbIntUnsigned>> getSendUdpMtuCeiling() {
			return sendUdpMtuCeiling;
		}

		public Builder setSendUdpMtuCeiling(final PbDefaultable<PbOptional<PbIntUnsigned>> sendUdpMtuCeiling) {

			checkNotNull(sendUdpMtuCeiling, "sendUdpMtuCeiling");

			this.sendUdpMtuCeiling = sendUdpMtuCeiling;

			return this;

		}

		public Builder setSendUdpMtuCeiling(final PbOptional<PbIntUnsigned> sendUdpMtuCeiling) {

			return setSendUdpMtuCeiling(PbDefaultable.of(sendUdpMtuCeiling));

		}

		public Builder setSendUdpMtuCeiling(final PbIntUnsigned sendUdpMtuCeiling) {

			return setSendUdpMtuCeiling(PbOptional.of(sendUdpMtuCeiling));

		}

		/**
		 * Setting 200 explicitly matches the default value but still counts as non-default, so
		 * store(false) writes it.
		 */
		public Builder setSendUdpMtuCeiling(final int sendUdpMtuCeiling) {

			return setSendUdpMtuCeiling(PbIntUnsigned.valueOf(sendUdpMtuCeiling));

		}

		public PbDefaultable<PbOptional<PbIntUnsigned>> getReceiveMaxMessageSize() {
			return receiveMaxMessageSize;
		}

		public Builder setReceiveMaxMessageSize(final PbDefaultable<PbOptional<PbIntUnsigned>> receiveMaxMessageSize) {

			checkNotNull(receiveMaxMessageSize, "receiveMaxMessageSize");

			this.receiveMaxMessageSize = receiveMaxMessageSize;

			return this;

		}

		public Builder setReceiveMaxMessageSize(final PbOptional<PbIntUnsigned> receiveMaxMessageSize) {

			return setReceiveMaxMessageSize(PbDefaultable.of(receiveMaxMessageSize));

		}

		public Builder setReceiveMaxMessageSize(final PbIntUnsigned receiveMaxMessageSize) {

			return setReceiveMaxMessageSize(PbOptional.of(receiveMaxMessageSize));

		}

		public Builder setReceiveMaxMessageSize(final int receiveMaxMessageSize) {

			return setReceiveMaxMessageSize(PbIntUnsigned.valueOf(receiveMaxMessageSize));

		}

		public PbDefaultable<SiptpFlowChangeResponse> getFlowChangeResponseIdentity() {
			return flowChangeResponseIdentity;
		}

		/**
		 * An explicit value stops following the profile: a CISCO_WEBEX profile with an explicit
		 * TERMINATE_DESIRED keeps that response.
		 */
		public Builder setFlowChangeResponseIdentity(final PbDefaultable<SiptpFlowChangeResponse> flowChangeResponseIdentity) {

			checkNotNull(flowChangeResponseIdentity, "flowChangeResponseIdentity");

			this.flowChangeResponseIdentity = flowChangeResponseIdentity;

			return this;

		}

		public Builder setFlowChangeResponseIdentity(final SiptpFlowChangeResponse flowChangeResponseIdentity) {

			return setFlowChangeResponseIdentity(PbDefaultable.of(flowChangeResponseIdentity));

		}

		public PbDefaultable<SiptpFlowChangeResponse> getFlowChangeResponseTrust() {
			return flowChangeResponseTrust;
		}

		public Builder setFlowChangeResponseTrust(final PbDefaultable<SiptpFlowChangeResponse> flowChangeResponseTrust) {

			checkNotNull(flowChangeResponseTrust, "flowChangeResponseTrust");

			this.flowChangeResponseTrust = flowChangeResponseTrust;

			return this;

		}

		public Builder setFlowChangeResponseTrust(final SiptpFlowChangeResponse flowChangeResponseTrust) {

			return setFlowChangeResponseTrust(PbDefaultable.of(flowChangeResponseTrust));

		}

		public PbDefaultable<PbOptional<PbIntUnsigned>> getFlowMinIdleTime() {
			return flowMinIdleTime;
		}

		public Builder setFlowMinIdleTime(final PbDefaultable<PbOptional<PbIntUnsigned>> flowMinIdleTime) {

			checkNotNull(flowMinIdleTime, "flowMinIdleTime");

			this.flowMinIdleTime = flowMinIdleTime;

			return this;

		}

		public Builder setFlowMinIdleTime(final PbOptional<PbIntUnsigned> flowMinIdleTime) {

			return setFlowMinIdleTime(PbDefaultable.of(flowMinIdleTime));

		}

		public Builder setFlowMinIdleTime(final PbIntUnsigned flowMinIdleTime) {

			return setFlowMinIdleTime(PbOptional.of(flowMinIdleTime));

		}

		public Builder setFlowMinIdleTime(final int flowMinIdleTime) {

			return setFlowMinIdleTime(PbIntUnsigned.valueOf(flowMinIdleTime));

		}

		public PbDefaultable<PbOptional<PbIntUnsigned>> getFlowMaxIdleTime() {
			return flowMaxIdleTime;
		}

		/**
		 * Leave this at the marker to keep the profile-dependent lookup. Any explicit value,
		 * including an explicit empty one, overrides FLOW_MAX_IDLE_TIME_DEFAULTS.
		 */
		public Builder setFlowMaxIdleTime(final PbDefaultable<PbOptional<PbIntUnsigned>> flowMaxIdleTime) {

			checkNotNull(flowMaxIdleTime, "flowMaxIdleTime");

			this.flowMaxIdleTime = flowMaxIdleTime;

			return this;

		}

		public Builder setFlowMaxIdleTime(final PbOptional<PbIntUnsigned> flowMaxIdleTime) {

			return setFlowMaxIdleTime(PbDefaultable.of(flowMaxIdleTime));

		}

		public Builder setFlowMaxIdleTime(final PbIntUnsigned flowMaxIdleTime) {

			return setFlowMaxIdleTime(PbOptional.of(flowMaxIdleTime));

		}

		public Builder setFlowMaxIdleTime(final int flowMaxIdleTime) {

			return setFlowMaxIdleTime(PbIntUnsigned.valueOf(flowMaxIdleTime));

		}

		public PbDefaultable<PbOptional<PbIntUnsigned>> getFlowMaxTerminateDesiredTime() {
			return flowMaxTerminateDesiredTime;
		}

		public Builder setFlowMaxTerminateDesiredTime(final PbDefaultable<PbOptional<PbIntUnsigned>> flowMaxTerminateDesiredTime) {

			checkNotNull(flowMaxTerminateDesiredTime, "flowMaxTerminateDesiredTime");

			this.flowMaxTerminateDesiredTime = flowMaxTerminateDesiredTime;

			return this;

		}

		public Builder setFlowMaxTerminateDesiredTime(final PbOptional<PbIntUnsigned> flowMaxTerminateDesiredTime) {

			return setFlowMaxTerminateDesiredTime(PbDefaultable.of(flowMaxTerminateDesiredTime));

		}

		public Builder setFlowMaxTerminateDesiredTime(final PbIntUnsigned flowMaxTerminateDesiredTime) {

			return setFlowMaxTerminateDesiredTime(PbOptional.of(flowMaxTerminateDesiredTime));

		}

		public Builder setFlowMaxTerminateDesiredTime(final int flowMaxTerminateDesiredTime) {

			return setFlowMaxTerminateDesiredTime(PbIntUnsigned.valueOf(flowMaxTerminateDesiredTime));

		}

		public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxFlows() {
			return maxFlows;
		}

		/**
		 * An explicit empty value is written as -1 and restored as explicit empty, so it survives
		 * a store and restore round trip.
		 */
		public Builder setMaxFlows(final PbDefaultable<PbOptional<PbIntUnsigned>> maxFlows) {

			checkNotNull(maxFlows, "maxFlows");

			this.maxFlows = maxFlows;

			return this;

		}

		public Builder setMaxFlows(final PbOptional<PbIntUnsigned> maxFlows) {

			return setMaxFlows(PbDefaultable.of(maxFlows));

		}

		public Builder setMaxFlows(final PbIntUnsigned maxFlows) {

			return setMaxFlows(PbOptional.of(maxFlows));

		}

		public Builder setMaxFlows(final int maxFlows) {

			return setMaxFlows(PbIntUnsigned.valueOf(maxFlows));

		}

		public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxReceiveQueueLength() {
			return maxReceiveQueueLength;
		}

		public Builder setMaxReceiveQueueLength(final PbDefaultable<PbOptional<PbIntUnsigned>> maxReceiveQueueLength) {

			checkNotNull(maxReceiveQueueLength, "maxReceiveQueueLength");

			this.maxReceiveQueueLength = maxReceiveQueueLength;

			return this;

		}

		public Builder setMaxReceiveQueueLength(final PbOptional<PbIntUnsigned> maxReceiveQueueLength) {

			return setMaxReceiveQueueLength(PbDefaultable.of(maxReceiveQueueLength));

		}

		public Builder setMaxReceiveQueueLength(final PbIntUnsigned maxReceiveQueueLength) {

			return setMaxReceiveQueueLength(PbOptional.of(maxReceiveQueueLength));

		}

		public Builder setMaxReceiveQueueLength(final int maxReceiveQueueLength) {

			return setMaxReceiveQueueLength(PbIntUnsigned.valueOf(maxReceiveQueueLength));

		}

		/**
		 * Creates a new instance on each call from the current fields. The builder stays usable,
		 * and later changes do not reach instances already built.
		 */
		public SiptpOptions build() {
			return new SiptpOptions(this);
		}

		// convenience:

		public PbStore store(final boolean includeDefaults) {
			// Builds a throwaway instance on each call and stores it.
			return build().store(includeDefaults);
		}

		// Object override:

		@Override
		public int hashCode() {
			// Not cached: it builds a new instance on every call, so the hash follows later
			// changes to the builder. A builder used as a key in a hash-based collection must not
			// be changed afterwards.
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
			final Builder other = (Builder)obj;

			// Two builders are equal when the instances they currently build are equal field by
			// field.
			return build().equals(other.build());

		}

		@Override
		public String toString() {
			// Shows the same text as the built instance, that is, only the settings that differ
			// from their default state.
			return build().toString();
		}

	}

}
