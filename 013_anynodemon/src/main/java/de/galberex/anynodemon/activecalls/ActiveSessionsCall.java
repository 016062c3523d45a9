package de.galberex.anynodemon.activecalls;

import de.galberex.anynodemon.base.RecordingStatus;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDate;
import de.galberex.base.DateTime;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbNotEmptyString;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbTimeOfDay;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.anm_monitor.AnmMonitorDateUtils;
import de.galberex.xzwo.anm_monitor.AnmMonitorMediaCodec;
import de.galberex.xzwo.anm_monitor.AnmMonitorPriority;
import de.galberex.xzwo.anm_monitor.AnmMonitorRecordingMode;
import de.galberex.xzwo.anm_monitor.AnmMonitorRtpProfile;
import de.galberex.xzwo.anm_monitor.AnmMonitorSignalingProtocol;
import de.galberex.xzwo.anm_monitor.AnmMonitorTimeUtils;
import de.galberex.xzwo.anm_monitor.AnmMonitorTransportProtocol;
import de.galberex.xzwo.sipbn.SipbnSipIri;

/**
 * Represents a used call.
 */
public final class ActiveSessionsCall {

	/**
	 * Date of query time.
	 */
	private final PbDate date;

	/**
	 * Start time of call.
	 */
	private final PbTimeOfDay startTime;

	/**
	 * Connect time of call.
	 */
	private final PbOptional<PbTimeOfDay> connectTime;

	/**
	 * Duration of call.
	 */
	private final PbDuration duration;

	/**
	 * Cluster node.
	 */
	private final PbNotEmptyString node;

	/**
	 * Route.
	 */
	private final PbOptional<PbNotEmptyString> route;

	/**
	 * Flag whether route uses supervision.
	 */
	private final boolean usesRouteSupervision;

	/**
	 * Name of used registration client.
	 */
	private final String usedRegistrationClientName;

	/**
	 * IRI of used transport
	 */
	private final String usedTransportIri;

	/**
	 * Call state.
	 */
	private final ActiveSessionsCallState callState;

	/**
	 * Reason in case of call was failed.
	 */
	private final PbOptional<ActiveSessionsCallFailedReason> failedReason;

	/**
	 * Local telephone number.
	 */
	private final String telLocalNumber;

	/**
	 * Local telephone name.
	 */
	private final String telLocalName;

	/**
	 * Remote telephone number.
	 */
	private final String telRemoteNumber;

	/**
	 * Remote telephone name.
	 */
	private final String telRemoteName;

	/**
	 * Local SIP-IRI.
	 */
	private final PbOptional<SipbnSipIri> sipLocalUri;

	/**
	 * Local SIP name.
	 */
	private final String sipLocalName;

	/**
	 * Remote SIP-IRI.
	 */
	private final PbOptional<SipbnSipIri> sipRemoteUri;

	/**
	 * Remote SIP name.
	 */
	private final String sipRemoteName;

	/**
	 * Used transport protocol.
	 */
	private final PbOptional<AnmMonitorTransportProtocol> transportProtocol;

	/**
	 * Used signaling protocol.
	 */
	private final PbOptional<AnmMonitorSignalingProtocol> signalingProtocol;

	/**
	 * Used codec for sending media.
	 */
	private final PbOptional<AnmMonitorMediaCodec> mediaSendCodec;

	/**
	 * Used codec for receiving media.
	 */
	private final PbOptional<AnmMonitorMediaCodec> mediaReceiveCodec;

	/**
	 * Flag whether a registration is used.
	 */
	private final boolean usesRegistration;

	/**
	 * Number of packets lost.
	 */
	private final PbOptional<PbIntUnsigned> rtpPacketsLost;

	/**
	 * Number of occurred packet loss.
	 */
	private final PbOptional<PbIntUnsigned> rtpPacketLossOccurrences;

	/**
	 * Number of sent packets lost.
	 */
	private final PbOptional<PbIntUnsigned> rtpSendPacketsLost;

	/**
	 * Number of occurred packet sent loss.
	 */
	private final PbOptional<PbIntUnsigned> rtpSendPacketLossOccurrences;

	/**
	 * Number of total of packets received.
	 */
	private final PbOptional<PbIntUnsigned> rtpReceiveTotalPackets;

	/**
	 * Number of total packets sent.
	 */
	private final PbOptional<PbIntUnsigned> rtpSendTotalPackets;

	/**
	 * Used RTP sending profile.
	 */
	private final PbOptional<AnmMonitorRtpProfile> rtpSendProfile;

	/**
	 * Used RTP receiving profile.
	 */
	private final PbOptional<AnmMonitorRtpProfile> rtpReceiveProfile;

	/**
	 * Priority of session.
	 */
	private final PbOptional<AnmMonitorPriority> priority;

	/**
	 * Recording mode of call.
	 */
	private final AnmMonitorRecordingMode recordingMode;

	/**
	 * Recording status of call.
	 */
	private final RecordingStatus recordingStatus;

	/**
	 * Hash code.
	 */
	private int hash;

	/**
	 * Restores an instance from store.
	 *
	 * @param store
	 *            store
	 * @return instance of this class
	 * @throws PbRestorationException
	 *             if restoring fails
	 */
	public static ActiveSessionsCall restore(final PbStore store) throws PbRestorationException {
		// Reads every field from the store; restoration of a mandatory value can fail with
		// PbRestorationException.
		return Builder.restore(store).build();
	}

	// ////////
	// Builder
	// ////////

	/**
	 * @return a new builder instance
	 */
	public Builder newBuilder() {
		// The builder starts with all values of this instance; building it unchanged gives an
		// equal, separate instance.
		return Builder.copyOf(this);
	}

	/**
	 * Builds an {@link ActiveSessionsCall} instance.
	 */
	public static final class Builder {

		/**
		 * Creates a builder from the five mandatory values. Each of them is null-checked through
		 * its setter; all other values start at their defaults.
		 */
		public static Builder newInstance(final PbDate date, final PbTimeOfDay startTime, final PbDuration duration,
				final PbNotEmptyString node, final ActiveSessionsCallState callState) {
			return new Builder(date, startTime, duration, node, callState);
		}

		public static Builder copyOf(final ActiveSessionsCall source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");

			// Date, start time, node and call state are mandatory. Restoration fails with a
			// missing-address error when any of them is absent or cannot be parsed.
			PbOptional<PbDate> date = AnmMonitorDateUtils.fromString(store.getValue(Values.DATE.getAddress()));
			if (!date.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.DATE.getAddress());
			}
			PbOptional<PbTimeOfDay> startTime = AnmMonitorTimeUtils.fromString(store.getValue(Values.START_TIME.getAddress()));
			if (!startTime.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.START_TIME.getAddress());
			}
			// Unlike the other mandatory values, a missing or unreadable duration does not fail
			// restoration; it defaults to 0 seconds.
			PbOptional<PbDuration> duration = PbDuration.fromInt(store.getValueInt(Values.DURATION.getAddress()));
			if (!duration.isPresent()) {
				duration = PbOptional.of(PbDuration.valueOf(0));
			}
			PbOptional<PbNotEmptyString> node = PbNotEmptyString.fromString(store.getValue(Values.NODE.getAddress()));
			if (!node.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.NODE.getAddress());
			}
			PbOptional<ActiveSessionsCallState> callState = ActiveSessionsCallState
					.fromString(store.getValue(Values.CALL_STATE.getAddress()));
			if (!callState.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.CALL_STATE.getAddress());
			}

			// The mandatory values are checked first because the builder constructor rejects
			// nulls. Optional values are applied afterwards and keep the builder defaults when
			// absent.
			Builder builder = Builder.newInstance(date.get(), startTime.get(), duration.get(), node.get(),
					callState.get());

			PbOptional<PbTimeOfDay> connectTime = AnmMonitorTimeUtils
					.fromString(store.getValue(Values.CONNECT_TIME.getAddress()));
			// Setters are only called for parsed values that are present, so absent entries leave
			// the builder defaults ("", false, empty, NONE) in place.
			if (connectTime.isPresent()) {
				builder.setConnectTime(connectTime);
			}
			PbOptional<PbNotEmptyString> route = PbNotEmptyString.fromString(store.getValue(Values.ROUTE.getAddress()));
			if (route.isPresent()) {
				builder.setRoute(route);
			}
			// A missing boolean leaves the builder default, which is false.
			PbOptional<Boolean> usesRouteSupervision = store.getValueBool(Values.USES_ROUTE_SUPERVISION.getAddress());
			if (usesRouteSupervision.isPresent()) {
				builder.setUsesRouteSupervision(usesRouteSupervision.get());
			}
			PbOptional<String> usedRegistrationClientName = store
					.getValue(Values.USED_REGISTRATION_CLIENT_NAME.getAddress());
			if (usedRegistrationClientName.isPresent()) {
				builder.setUsedRegistrationClientName(usedRegistrationClientName.get());
			}
			PbOptional<String> usedTransportIri = store.getValue(Values.USED_TRANSPORT_IRI.getAddress());
			if (usedTransportIri.isPresent()) {
				builder.setUsedTransportIri(usedTransportIri.get());
			}
			PbOptional<ActiveSessionsCallFailedReason> failedReason = ActiveSessionsCallFailedReason
					.fromString(store.getValue(Values.FAILED_REASON.getAddress()));
			if (failedReason.isPresent()) {
				builder.setFailedReason(failedReason);
			}
			PbOptional<String> telLocalNumber = store.getValue(Values.TEL_LOCAL_NUMBER.getAddress());
			if (telLocalNumber.isPresent()) {
				builder.setTelLocalNumber(telLocalNumber.get());
			}
			PbOptional<String> telLocalName = store.getValue(Values.TEL_LOCAL_NAME.getAddress());
			if (telLocalName.isPresent()) {
				builder.setTelLocalName(telLocalName.get());
			}
			PbOptional<String> telRemoteNumber = store.getValue(Values.TEL_REMOTE_NUMBER.getAddress());
			if (telRemoteNumber.isPresent()) {
				builder.setTelRemoteNumber(telRemoteNumber.get());
			}
			PbOptional<String> telRemoteName = store.getValue(Values.TEL_REMOTE_NAME.getAddress());
			if (telRemoteName.isPresent()) {
				builder.setTelRemoteName(telRemoteName.get());
			}
			PbOptional<SipbnSipIri> sipLocalUri = SipbnSipIri.fromString(store.getValue(Values.SIP_LOCAL_URI.getAddress()));
			if (sipLocalUri.isPresent()) {
				builder.setSipLocalUri(sipLocalUri);
			}
			PbOptional<String> sipLocalName = store.getValue(Values.SIP_LOCAL_NAME.getAddress());
			if (sipLocalName.isPresent()) {
				builder.setSipLocalName(sipLocalName.get());
			}
			PbOptional<SipbnSipIri> sipRemoteUri = SipbnSipIri
					.fromString(store.getValue(Values.SIP_REMOTE_URI.getAddress()));
			if (sipRemoteUri.isPresent()) {
				builder.setSipRemoteUri(sipRemoteUri);
			}
			PbOptional<String> sipRemoteName = store.getValue(Values.SIP_REMOTE_NAME.getAddress());
			if (sipRemoteName.isPresent()) {
				builder.setSipRemoteName(sipRemoteName.get());
			}
			PbOptional<AnmMonitorTransportProtocol> transportProtocol = AnmMonitorTransportProtocol
					.fromString(store.getValue(Values.TRANSPORT_PROTOCOL.getAddress()));
			if (transportProtocol.isPresent()) {
				builder.setTransportProtocol(transportProtocol);
			}
			PbOptional<AnmMonitorSignalingProtocol> signalingProtocol = AnmMonitorSignalingProtocol
					.fromString(store.getValue(Values.SIGNALING_PROTOCOL.getAddress()));
			if (signalingProtocol.isPresent()) {
				builder.setSignalingProtocol(signalingProtocol);
			}
			PbOptional<AnmMonitorMediaCodec> mediaSendCodec = AnmMonitorMediaCodec
					.fromString(store.getValue(Values.MEDIA_SEND_CODEC.getAddress()));
			if (mediaSendCodec.isPresent()) {
				builder.setMediaSendCodec(mediaSendCodec);
			}
			PbOptional<AnmMonitorMediaCodec> mediaReceiveCodec = AnmMonitorMediaCodec
					.fromString(store.getValue(Values.MEDIA_RECEIVE_CODEC.getAddress()));
			if (mediaReceiveCodec.isPresent()) {
				builder.setMediaReceiveCodec(mediaReceiveCodec);
			}
			PbOptional<Boolean> usesRegistration = store.getValueBool(Values.USES_REGISTRATION.getAddress());
			if (usesRegistration.isPresent()) {
				builder.setUsesRegistration(usesRegistration.get());
			}
			PbOptional<PbIntUnsigned> rtpPacketsLost = PbIntUnsigned.fromInt(store.getValueInt(Values.RTP_PACKETS_LOST.getAddress()));
			if (rtpPacketsLost.isPresent()) {
				builder.setRtpPacketsLost(rtpPacketsLost);
			}
			PbOptional<PbIntUnsigned> rtpPacketLossOccurrences = PbIntUnsigned
					.fromInt(store.getValueInt(Values.RTP_PACKET_LOSS_OCCURRENCES.getAddress()));
			if (rtpPacketLossOccurrences.isPresent()) {
				builder.setRtpPacketLossOccurrences(rtpPacketLossOccurrences);
			}
			PbOptional<PbIntUnsigned> rtpSendPacketsLost = PbIntUnsigned
					.fromInt(store.getValueInt(Values.RTP_SEND_PACKETS_LOST.getAddress()));
			if (rtpSendPacketsLost.isPresent()) {
				builder.setRtpSendPacketsLost(rtpSendPacketsLost);
			}
			PbOptional<PbIntUnsigned> rtpSendPacketLossOccurrences = PbIntUnsigned
					.fromInt(store.getValueInt(Values.RTP_SEND_PACKET_LOSS_OCCURRENCES.getAddress()));
			if (rtpSendPacketLossOccurrences.isPresent()) {
				builder.setRtpSendPacketLossOccurrences(rtpSendPacketLossOccurrences);
			}
			PbOptional<PbIntUnsigned> rtpReceiveTotalPackets = PbIntUnsigned
					.fromInt(store.getValueInt(Values.RTP_RECEIVE_TOTAL_PACKETS.getAddress()));
			if (rtpReceiveTotalPackets.isPresent()) {
				builder.setRtpReceiveTotalPackets(rtpReceiveTotalPackets);
			}
			PbOptional<PbIntUnsigned> rtpSendTotalPackets = PbIntUnsigned
					.fromInt(store.getValueInt(Values.RTP_SEND_TOTAL_PACKETS.getAddress()));
			if (rtpSendTotalPackets.isPresent()) {
				builder.setRtpSendTotalPackets(rtpSendTotalPackets);
			}
			PbOptional<AnmMonitorRtpProfile> rtpSendProfile = AnmMonitorRtpProfile
					.fromString(store.getValue(Values.RTP_SEND_PROFILE.getAddress()));
			if (rtpSendProfile.isPresent()) {
				builder.setRtpSendProfile(rtpSendProfile);
			}
			PbOptional<AnmMonitorRtpProfile> rtpReceiveProfile = AnmMonitorRtpProfile
					.fromString(store.getValue(Values.RTP_RECEIVE_PROFILE.getAddress()));
			if (rtpReceiveProfile.isPresent()) {
				builder.setRtpReceiveProfile(rtpReceiveProfile);
			}
			PbOptional<AnmMonitorPriority> priority = AnmMonitorPriority
					.fromString(store.getValue(Values.PRIORITY.getAddress()));
			if (priority.isPresent()) {
				builder.setPriority(priority);
			}
			// An absent or unknown recording mode or status keeps NONE instead of failing.
			PbOptional<AnmMonitorRecordingMode> recordingMode = AnmMonitorRecordingMode
					.fromString(store.getValue(Values.RECORDING_MODE.getAddress()));
			if (recordingMode.isPresent()) {
				builder.setRecordingMode(recordingMode.get());
			}
			PbOptional<RecordingStatus> recordingStatus = RecordingStatus
					.fromString(store.getValue(Values.RECORDING_STATUS.getAddress()));
			if (recordingStatus.isPresent()) {
				builder.setRecordingStatus(recordingStatus.get());
			}

			return builder;
		}

		/**
		 * Date of query time.
		 */
		private PbDate date;

		/**
		 * Start time of call.
		 */
		private PbTimeOfDay startTime;

		/**
		 * Connect time of call.
		 */
		private PbOptional<PbTimeOfDay> connectTime = PbOptional.empty();

		/**
		 * Duration of call.
		 */
		private PbDuration duration;

		/**
		 * Cluster node.
		 */
		private PbNotEmptyString node;

		/**
		 * Route.
		 */
		private PbOptional<PbNotEmptyString> route = PbOptional.empty();

		/**
		 * Flag whether route uses supervision.
		 */
		private boolean usesRouteSupervision = false;

		/**
		 * Name of used registration client.
		 */
		private String usedRegistrationClientName = "";

		/**
		 * IRI of used transport
		 */
		private String usedTransportIri = "";

		/**
		 * Call state.
		 */
		private ActiveSessionsCallState callState;

		/**
		 * Reason in case of call was failed.
		 */
		private PbOptional<ActiveSessionsCallFailedReason> failedReason = PbOptional.empty();

		/**
		 * Local telephone number.
		 */
		private String telLocalNumber = "";

		/**
		 * Local telephone name.
		 */
		private String telLocalName = "";

		/**
		 * Remote telephone number.
		 */
		private String telRemoteNumber = "";

		/**
		 * Remote telephone name.
		 */
		private String telRemoteName = "";

		/**
		 * Local SIP-IRI.
		 */
		private PbOptional<SipbnSipIri> sipLocalUri = PbOptional.empty();

		/**
		 * Local SIP name.
		 */
		private String sipLocalName = "";

		/**
		 * Remote SIP-IRI.
		 */
		private PbOptional<SipbnSipIri> sipRemoteUri = PbOptional.empty();

		/**
		 * Remote SIP name.
		 */
		private String sipRemoteName = "";

		/**
		 * Used transport protocol.
		 */
		private PbOptional<AnmMonitorTransportProtocol> transportProtocol = PbOptional.empty();

		/**
		 * Used signaling protocol.
		 */
		private PbOptional<AnmMonitorSignalingProtocol> signalingProtocol = PbOptional.empty();

		/**
		 * Used codec for sending media.
		 */
		private PbOptional<AnmMonitorMediaCodec> mediaSendCodec = PbOptional.empty();

		/**
		 * Used codec for receiving media.
		 */
		private PbOptional<AnmMonitorMediaCodec> mediaReceiveCodec = PbOptional.empty();

		/**
		 * Flag whether a registration is used.
		 */
		private boolean usesRegistration;

		/**
		 * Number of packets lost.
		 */
		private PbOptional<PbIntUnsigned> rtpPacketsLost = PbOptional.empty();

		/**
		 * Number of occurred packet loss.
		 */
		private PbOptional<PbIntUnsigned> rtpPacketLossOccurrences = PbOptional.empty();

		/**
		 * Number of sent packets lost.
		 */
		private PbOptional<PbIntUnsigned> rtpSendPacketsLost = PbOptional.empty();

		/**
		 * Number of occurred packet loss at sending.
		 */
		private PbOptional<PbIntUnsigned> rtpSendPacketLossOccurrences = PbOptional.empty();

		/**
		 * Total number of packets received.
		 */
		private PbOptional<PbIntUnsigned> rtpReceiveTotalPackets = PbOptional.empty();

		/**
		 * Total number of packets sent.
		 */
		private PbOptional<PbIntUnsigned> rtpSendTotalPackets = PbOptional.empty();

		/**
		 * Used RTP sending profile.
		 */
		private PbOptional<AnmMonitorRtpProfile> rtpSendProfile = PbOptional.empty();

		/**
		 * Used RTP receiving profile.
		 */
		private PbOptional<AnmMonitorRtpProfile> rtpReceiveProfile = PbOptional.empty();

		/**
		 * Priority of session.
		 */
		private PbOptional<AnmMonitorPriority> priority = PbOptional.empty();

		/**
		 * Recording mode of call.
		 */
		private AnmMonitorRecordingMode recordingMode = AnmMonitorRecordingMode.NONE;

		/**
		 * Recording status of call.
		 */
		private RecordingStatus recordingStatus = RecordingStatus.NONE;

		/**
		 * Constructor.
		 *
		 * @param date
		 *            date
		 * @param startTime
		 *            start time
		 * @param duration
		 *            duration of call
		 * @param node
		 *            cluster node
		 * @param callState
		 *            call state
		 */
		private Builder(final PbDate date, final PbTimeOfDay startTime, final PbDuration duration, final PbNotEmptyString node,
				final ActiveSessionsCallState callState) {
			setDate(date);
			setStartTime(startTime);
			setDuration(duration);
			setNode(node);
			setCallState(callState);
		}

		/**
		 * Constructor.
		 *
		 * @param source
		 *            source instance for copying values
		 */
		private Builder(final ActiveSessionsCall source) {
			// The fields are copied by reference. This is valid because the source is immutable
			// and the field types are value types.
			PbArguments.checkNotNull(source, "source");
			this.date = source.date;
			this.startTime = source.startTime;
			this.connectTime = source.connectTime;
			this.duration = source.duration;
			this.node = source.node;
			this.route = source.route;
			this.usesRouteSupervision = source.usesRouteSupervision;
			this.usedRegistrationClientName = source.usedRegistrationClientName;
			this.usedTransportIri = source.usedTransportIri;
			this.callState = source.callState;
			this.failedReason = source.failedReason;
			this.telLocalName = source.telLocalName;
			this.telLocalNumber = source.telLocalNumber;
			this.telRemoteName = source.telRemoteName;
			this.telRemoteNumber = source.telRemoteNumber;
			this.sipLocalUri = source.sipLocalUri;
			this.sipLocalName = source.sipLocalName;
			this.sipRemoteUri = source.sipRemoteUri;
			this.sipRemoteName = source.sipRemoteName;
			this.transportProtocol = source.transportProtocol;
			this.signalingProtocol = source.signalingProtocol;
			this.mediaSendCodec = source.mediaSendCodec;
			this.mediaReceiveCodec = source.mediaReceiveCodec;
			this.usesRegistration = source.usesRegistration;
			this.rtpPacketsLost = source.rtpPacketsLost;
			this.rtpPacketLossOccurrences = source.rtpPacketLossOccurrences;
			this.rtpSendPacketsLost = source.rtpSendPacketsLost;
			this.rtpSendPacketLossOccurrences = source.rtpSendPacketLossOccurrences;
			this.rtpReceiveTotalPackets = source.rtpReceiveTotalPackets;
			this.rtpSendTotalPackets = source.rtpSendTotalPackets;
			this.rtpSendProfile = source.rtpSendProfile;
			this.rtpReceiveProfile = source.rtpReceiveProfile;
			this.priority = source.priority;
			this.recordingMode = source.recordingMode;
			this.recordingStatus = source.recordingStatus;
		}

		/**
		 * @return query date
		 */
		public PbDate getDate() {
			return date;
		}

		/**
		 * Sets query date.
		 *
		 * @param date
		 *            query date
		 * @return this instance
		 */
		public Builder setDate(final PbDate date) {
			PbArguments.checkNotNull(date, "date");
			this.date = date;
			return this;
		}

		/**
		 * @return start time of call
		 */
		public PbTimeOfDay getStartTime() {
			return startTime;
		}

		/**
		 * Sets start time of call.
		 *
		 * @param startTime
		 *            start time of call
		 * @return this instance
		 */
		public Builder setStartTime(final PbTimeOfDay startTime) {
			PbArguments.checkNotNull(startTime, "startTime");
			this.startTime = startTime;
			return this;
		}

		/**
		 * @return a connect time of call
		 */
		public PbOptional<PbTimeOfDay> getConnectTime() {
			return connectTime;
		}

		/**
		 * Sets a connect time of call.
		 *
		 * @param connectTime
		 *            a connect time of call
		 * @return this instance
		 */
		public Builder setConnectTime(final PbOptional<PbTimeOfDay> connectTime) {
			PbArguments.checkNotNull(connectTime, "connectTime");
			this.connectTime = connectTime;
			return this;
		}

		/**
		 * Sets a connect time of call.
		 *
		 * @param connectTime
		 *            a connect time of call
		 * @return this instance
		 */
		public Builder setConnectTime(final PbTimeOfDay connectTime) {
			// Wraps a non-null time. Clearing the value is only possible through the Optional
			// overload, with Optional.empty().
			return setConnectTime(PbOptional.of(connectTime));
		}

		/**
		 * @return duration of call in seconds
		 */
		public PbDuration getDuration() {
			return duration;
		}

		/**
		 * Sets duration of call in seconds.
		 *
		 * @param duration
		 *            duration of call in seconds
		 * @return this instance
		 */
		public Builder setDuration(final PbDuration duration) {
			PbArguments.checkNotNull(duration, "duration");
			this.duration = duration;
			return this;
		}

		/**
		 * @return cluster node
		 */
		public PbNotEmptyString getNode() {
			return node;
		}

		/**
		 * Sets cluster node.
		 *
		 * @param node
		 *            cluster node
		 * @return this instance
		 */
		public Builder setNode(final PbNotEmptyString node) {
			PbArguments.checkNotNull(node, "node");
			this.node = node;
			return this;
		}

		/**
		 * @return route
		 */
		public PbOptional<PbNotEmptyString> getRoute() {
			return route;
		}

		/**
		 * Sets route.
		 *
		 * @param route
		 *            route
		 * @return this instance
		 */
		public Builder setRoute(final PbOptional<PbNotEmptyString> route) {
			PbArguments.checkNotNull(route, "route");
			this.route = route;
			return this;
		}

		/**
		 * Sets route.
		 *
		 * @param route
		 *            route
		 * @return this instance
		 */
		public Builder setRoute(final PbNotEmptyString route) {
			// Clearing the route requires the Optional overload.
			return setRoute(PbOptional.of(route));
		}

		/**
		 * @return flag whether route uses supervision
		 */
		public boolean isUsesRouteSupervision() {
			return usesRouteSupervision;
		}

		/**
		 * Sets flag whether route uses supervision.
		 *
		 * @param usesRouteSupervision
		 *            flag whether route uses supervision
		 * @return this instance
		 */
		public Builder setUsesRouteSupervision(final boolean usesRouteSupervision) {
			this.usesRouteSupervision = usesRouteSupervision;
			return this;
		}

		/**
		 * @return name of used registration client
		 */
		public String getUsedRegistrationClientName() {
			return usedRegistrationClientName;
		}

		/**
		 * Sets name of used registration client.
		 *
		 * @param usedRegistrationClientName
		 *            name of used registration client
		 * @return this instance
		 */
		public Builder setUsedRegistrationClientName(final String usedRegistrationClientName) {
			PbArguments.checkNotNull(usedRegistrationClientName, "usedRegistrationClientName");
			this.usedRegistrationClientName = usedRegistrationClientName;
			return this;
		}

		/**
		 * @return IRI of used transport
		 */
		public String getUsedTransportIri() {
			return usedTransportIri;
		}

		/**
		 * Sets IRI of used transport.
		 *
		 * @param usedTransportIri
		 *            IRI of used transport
		 * @return this instance
		 */
		public Builder setUsedTransportIri(final String usedTransportIri) {
			PbArguments.checkNotNull(usedTransportIri, "usedTransportIri");
			this.usedTransportIri = usedTransportIri;
			return this;
		}

		/**
		 * @return call state
		 */
		public ActiveSessionsCallState getCallState() {
			return callState;
		}

		/**
		 * Sets call state.
		 *
		 * @param callState
		 *            call state
		 * @return this instance
		 */
		public Builder setCallState(final ActiveSessionsCallState callState) {
			PbArguments.checkNotNull(callState, "callState");
			this.callState = callState;
			return this;
		}

		/**
		 * @return reason in case of call was failed
		 */
		public PbOptional<ActiveSessionsCallFailedReason> getFailedReason() {
			return failedReason;
		}

		/**
		 * Sets reason in case of call was failed.
		 *
		 * @param failedReason
		 *            reason in case of call was failed
		 * @return this instance
		 */
		public Builder setFailedReason(final PbOptional<ActiveSessionsCallFailedReason> failedReason) {
			PbArguments.checkNotNull(failedReason, "failedReason");
			this.failedReason = failedReason;
			return this;
		}

		/**
		 * Sets reason in case of call was failed.
		 *
		 * @param failedReason
		 *            reason in case of call was failed
		 * @return this instance
		 */
		public Builder setFailedReason(final ActiveSessionsCallFailedReason failedReason) {
			return setFailedReason(PbOptional.of(failedReason));
		}

		/**
		 * @return local telephone number
		 */
		public String getTelLocalNumber() {
			return telLocalNumber;
		}

		/**
		 * Sets local telephone number.
		 *
		 * @param telLocalNumber
		 *            local telephone number
		 * @return this instance
		 */
		public Builder setTelLocalNumber(final String telLocalNumber) {
			PbArguments.checkNotNull(telLocalNumber, "telLocalNumber");
			this.telLocalNumber = telLocalNumber;
			return this;
		}

		/**
		 * @return local telephone name
		 */
		public String getTelLocalName() {
			return telLocalName;
		}

		/**
		 * Sets local telephone name.
		 *
		 * @param telLocalName
		 *            local telephone name
		 * @return this instance
		 */
		public Builder setTelLocalName(final String telLocalName) {
			PbArguments.checkNotNull(telLocalName, "telLocalName");
			this.telLocalName = telLocalName;
			return this;
		}

		/**
		 * @return remote telephone number
		 */
		public String getTelRemoteNumber() {
			return telRemoteNumber;
		}

		/**
		 * Sets remote telephone number.
		 *
		 * @param telRemoteNumber
		 *            remote telephone number
		 * @return this instance
		 */
		public Builder setTelRemoteNumber(final String telRemoteNumber) {
			PbArguments.checkNotNull(telRemoteNumber, "telRemoteNumber");
			this.telRemoteNumber = telRemoteNumber;
			return this;
		}

		/**
		 * @return remote telephone name
		 */
		public String getTelRemoteName() {
			return telRemoteName;
		}

		/**
		 * Sets remote telephone name.
		 *
		 * @param telRemoteName
		 *            remote telephone name
		 * @return this instance
		 */
		public Builder setTelRemoteName(final String telRemoteName) {
			PbArguments.checkNotNull(telRemoteName, "telRemoteName");
			this.telRemoteName = telRemoteName;
			return this;
		}

		/**
		 * @return local SIP-IRI
		 */
		public PbOptional<SipbnSipIri> getSipLocalUri() {
			return sipLocalUri;
		}

		/**
		 * Sets local SIP-IRI.
		 *
		 * @param sipLocalUri
		 *            local SIP-IRI
		 * @return this instance
		 */
		public Builder setSipLocalUri(final PbOptional<SipbnSipIri> sipLocalUri) {
			PbArguments.checkNotNull(sipLocalUri, "sipLocalUri");
			this.sipLocalUri = sipLocalUri;
			return this;
		}

		/**
		 * Sets local SIP-IRI.
		 *
		 * @param sipLocalUri
		 *            local SIP-IRI
		 * @return this instance
		 */
		public Builder setSipLocalUri(final SipbnSipIri sipLocalUri) {
			return setSipLocalUri(PbOptional.of(sipLocalUri));
		}

		/**
		 * @return local SIP name
		 */
		public String getSipLocalName() {
			return sipLocalName;
		}

		/**
		 * Sets local SIP name.
		 *
		 * @param sipLocalName
		 *            local SIP name
		 * @return this instance
		 */
		public Builder setSipLocalName(final String sipLocalName) {
			PbArguments.checkNotNull(sipLocalName, "sipLocalName");
			this.sipLocalName = sipLocalName;
			return this;
		}

		/**
		 * @return remote SIP-IRI
		 */
		public PbOptional<SipbnSipIri> getSipRemoteUri() {
			return sipRemoteUri;
		}

		/**
		 * Sets remote SIP-IRI.
		 *
		 * @param sipRemoteUri
		 *            remote SIP-IRI
		 * @return this instance
		 */
		public Builder setSipRemoteUri(final PbOptional<SipbnSipIri> sipRemoteUri) {
			PbArguments.checkNotNull(sipRemoteUri, "sipRemoteUri");
			this.sipRemoteUri = sipRemoteUri;
			return this;
		}

		/**
		 * Sets remote SIP-IRI.
		 *
		 * @param sipRemoteUri
		 *            remote SIP-IRI
		 * @return this instance
		 */
		public Builder setSipRemoteUri(final SipbnSipIri sipRemoteUri) {
			return setSipRemoteUri(PbOptional.of(sipRemoteUri));
		}

		/**
		 * @return remote SIP name
		 */
		public String getSipRemoteName() {
			return sipRemoteName;
		}

		/**
		 * Sets remote SIP name.
		 *
		 * @param sipRemoteName
		 *            remote SIP name
		 * @return this instance
		 */
		public Builder setSipRemoteName(final String sipRemoteName) {
			PbArguments.checkNotNull(sipRemoteName, "sipRemoteName");
			this.sipRemoteName = sipRemoteName;
			return this;
		}

		/**
		 * @return used transport protocol
		 */
		public PbOptional<AnmMonitorTransportProtocol> getTransportProtocol() {
			return transportProtocol;
		}

		/**
		 * Sets used transport protocol.
		 *
		 * @param transportProtocol
		 *            used transport protocol
		 * @return this instance
		 */
		public Builder setTransportProtocol(final PbOptional<AnmMonitorTransportProtocol> transportProtocol) {
			PbArguments.checkNotNull(transportProtocol, "transportProtocol");
			this.transportProtocol = transportProtocol;
			return this;
		}

		/**
		 * Sets used transport protocol.
		 *
		 * @param transportProtocol
		 *            used transport protocol
		 * @return this instance
		 */
		public Builder setTransportProtocol(final AnmMonitorTransportProtocol transportProtocol) {
			return setTransportProtocol(PbOptional.of(transportProtocol));
		}

		/**
		 * @return used signaling protocol
		 */
		public PbOptional<AnmMonitorSignalingProtocol> getSignalingProtocol() {
			return signalingProtocol;
		}

		/**
		 * Sets used signaling protocol.
		 *
		 * @param signalingProtocol
		 *            used signaling protocol
		 * @return this instance
		 */
		public Builder setSignalingProtocol(final PbOptional<AnmMonitorSignalingProtocol> signalingProtocol) {
			PbArguments.checkNotNull(signalingProtocol, "signalingProtocol");
			this.signalingProtocol = signalingProtocol;
			return this;
		}

		/**
		 * Sets used signaling protocol.
		 *
		 * @param signalingProtocol
		 *            used signaling protocol
		 * @return this instance
		 */
		public Builder setSignalingProtocol(final AnmMonitorSignalingProtocol signalingProtocol) {
			return setSignalingProtocol(PbOptional.of(signalingProtocol));
		}

		/**
		 * @return used codec for sending media
		 */
		public PbOptional<AnmMonitorMediaCodec> getMediaSendCodec() {
			return mediaSendCodec;
		}

		/**
		 * Sets used codec for sending media.
		 *
		 * @param mediaSendCodec
		 *            used codec for sending media
		 * @return this instance
		 */
		public Builder setMediaSendCodec(final PbOptional<AnmMonitorMediaCodec> mediaSendCodec) {
			PbArguments.checkNotNull(mediaSendCodec, "mediaSendCodec");
			this.mediaSendCodec = mediaSendCodec;
			return this;
		}

		/**
		 * Sets used codec for sending media.
		 *
		 * @param mediaSendCodec
		 *            used codec for sending media
		 * @return this instance
		 */
		public Builder setMediaSendCodec(final AnmMonitorMediaCodec mediaSendCodec) {
			return setMediaSendCodec(PbOptional.of(mediaSendCodec));
		}

		/**
		 * @return used codec for receiving media
		 */
		public PbOptional<AnmMonitorMediaCodec> getMediaReceiveCodec() {
			return mediaReceiveCodec;
		}

		/**
		 * Sets used codec for receiving media.
		 *
		 * @param mediaReceiveCodec
		 *            used codec for receiving media
		 * @return this instance
		 */
		public Builder setMediaReceiveCodec(final PbOptional<AnmMonitorMediaCodec> mediaReceiveCodec) {
			PbArguments.checkNotNull(mediaReceiveCodec, "mediaReceiveCodec");
			this.mediaReceiveCodec = mediaReceiveCodec;
			return this;
		}

		/**
		 * Sets used codec for receiving media.
		 *
		 * @param mediaReceiveCodec
		 *            used codec for receiving media
		 * @return this instance
		 */
		public Builder setMediaReceiveCodec(final AnmMonitorMediaCodec mediaReceiveCodec) {
			return setMediaReceiveCodec(PbOptional.of(mediaReceiveCodec));
		}

		/**
		 * @return flag whether a registration is used
		 */
		public boolean isUsesRegistration() {
			return usesRegistration;
		}

		/**
		 * Sets flag whether a registration is used.
		 *
		 * @param usesRegistration
		 *            flag whether a registration is used
		 * @return this instance
		 */
		public Builder setUsesRegistration(final boolean usesRegistration) {
			this.usesRegistration = usesRegistration;
			return this;
		}

		/**
		 * @return number of packets lost
		 */
		public PbOptional<PbIntUnsigned> getRtpPacketsLost() {
			return rtpPacketsLost;
		}

		/**
		 * Sets number of packets lost.
		 *
		 * @param rtpPacketsLost
		 *            number of packets lost
		 * @return this instance
		 */
		public Builder setRtpPacketsLost(final PbOptional<PbIntUnsigned> rtpPacketsLost) {
			PbArguments.checkNotNull(rtpPacketsLost, "rtpPacketsLost");
			this.rtpPacketsLost = rtpPacketsLost;
			return this;
		}

		/**
		 * Sets number of packets lost.
		 *
		 * @param rtpPacketsLost
		 *            number of packets lost
		 * @return this instance
		 */
		public Builder setRtpPacketsLost(final PbIntUnsigned rtpPacketsLost) {
			return setRtpPacketsLost(PbOptional.of(rtpPacketsLost));
		}

		/**
		 * Sets number of packets lost.
		 *
		 * @param rtpPacketsLost
		 *            number of packets lost
		 * @return this instance
		 */
		public Builder setRtpPacketsLost(final int rtpPacketsLost) {
			// The int is converted with Count.valueOf, which decides which ranges are valid;
			// setting the value to empty is only possible through the Optional overload.
			return setRtpPacketsLost(PbIntUnsigned.valueOf(rtpPacketsLost));
		}

		/**
		 * @return number of occurred packet loss
		 */
		public PbOptional<PbIntUnsigned> getRtpPacketLossOccurrences() {
			return rtpPacketLossOccurrences;
		}

		/**
		 * Sets number of occurred packet loss.
		 *
		 * @param rtpPacketLossOccurrences
		 *            number of occurred packet loss
		 * @return this instance
		 */
		public Builder setRtpPacketLossOccurrences(final PbOptional<PbIntUnsigned> rtpPacketLossOccurrences) {
			PbArguments.checkNotNull(rtpPacketLossOccurrences, "rtpPacketLossOccurrences");
			this.rtpPacketLossOccurrences = rtpPacketLossOccurrences;
			return this;
		}

		/**
		 * Sets number of occurred packet loss.
		 *
		 * @param rtpPacketLossOccurrences
		 *            number of occurred packet loss
		 * @return this instance
		 */
		public Builder setRtpPacketLossOccurrences(final PbIntUnsigned rtpPacketLossOccurrences) {
			return setRtpPacketLossOccurrences(PbOptional.of(rtpPacketLossOccurrences));
		}

		/**
		 * Sets number of occurred packet loss.
		 *
		 * @param rtpPacketLossOccurrences
		 *            number of occurred packet loss
		 * @return this instance
		 */
		public Builder setRtpPacketLossOccurrences(final int rtpPacketLossOccurrences) {
			return setRtpPacketLossOccurrences(PbIntUnsigned.valueOf(rtpPacketLossOccurrences));
		}

		/**
		 * @return number of sent packets lost
		 */
		public PbOptional<PbIntUnsigned> getRtpSendPacketsLost() {
			return rtpSendPacketsLost;
		}

		/**
		 * Sets number of sent packets lost.
		 *
		 * @param rtpSendPacketsLost
		 *            number of sent packets lost
		 * @return this instance
		 */
		public Builder setRtpSendPacketsLost(final PbOptional<PbIntUnsigned> rtpSendPacketsLost) {
			PbArguments.checkNotNull(rtpSendPacketsLost, "rtpSendPacketsLost");
			this.rtpSendPacketsLost = rtpSendPacketsLost;
			return this;
		}

		/**
		 * Sets number of sent packets lost.
		 *
		 * @param rtpSendPacketsLost
		 *            number of sent packets lost
		 * @return this instance
		 */
		public Builder setRtpSendPacketsLost(final PbIntUnsigned rtpSendPacketsLost) {
			return setRtpSendPacketsLost(PbOptional.of(rtpSendPacketsLost));
		}

		/**
		 * Sets number of sent packets lost.
		 *
		 * @param rtpSendPacketsLost
		 *            number of sent packets lost
		 * @return this instance
		 */
		public Builder setRtpSendPacketsLost(final int rtpSendPacketsLost) {
			return setRtpSendPacketsLost(PbIntUnsigned.valueOf(rtpSendPacketsLost));
		}

		/**
		 * @return number of occurred packet loss at sending
		 */
		public PbOptional<PbIntUnsigned> getRtpSendPacketLossOccurrences() {
			return rtpSendPacketLossOccurrences;
		}

		/**
		 * Sets number of occurred packet loss at sending.
		 *
		 * @param rtpSendPacketLossOccurrences
		 *            number of occurred packet loss at sending
		 * @return this instance
		 */
		public Builder setRtpSendPacketLossOccurrences(final PbOptional<PbIntUnsigned> rtpSendPacketLossOccurrences) {
			PbArguments.checkNotNull(rtpSendPacketLossOccurrences, "rtpSendPacketLossOccurrences");
			this.rtpSendPacketLossOccurrences = rtpSendPacketLossOccurrences;
			return this;
		}

		/**
		 * Sets number of occurred packet loss at sending.
		 *
		 * @param rtpSendPacketLossOccurrences
		 *            number of occurred packet loss at sending
		 * @return this instance
		 */
		public Builder setRtpSendPacketLossOccurrences(final PbIntUnsigned rtpSendPacketLossOccurrences) {
			return setRtpSendPacketLossOccurrences(PbOptional.of(rtpSendPacketLossOccurrences));
		}

		/**
		 * Sets number of occurred packet loss at sending.
		 *
		 * @param rtpSendPacketLossOccurrences
		 *            number of occurred packet loss at sending
		 * @return this instance
		 */
		public Builder setRtpSendPacketLossOccurrences(final int rtpSendPacketLossOccurrences) {
			return setRtpSendPacketLossOccurrences(PbIntUnsigned.valueOf(rtpSendPacketLossOccurrences));
		}

		/**
		 * @return total of packets received
		 */
		public PbOptional<PbIntUnsigned> getRtpReceiveTotalPackets() {
			return rtpReceiveTotalPackets;
		}

		/**
		 * Sets total of packets received.
		 *
		 * @param rtpReceiveTotalPackets
		 *            total of packets received
		 * @return this instance
		 */
		public Builder setRtpReceiveTotalPackets(final PbOptional<PbIntUnsigned> rtpReceiveTotalPackets) {
			PbArguments.checkNotNull(rtpReceiveTotalPackets, "rtpReceiveTotalPackets");
			this.rtpReceiveTotalPackets = rtpReceiveTotalPackets;
			return this;
		}

		/**
		 * Sets total of packets received.
		 *
		 * @param rtpReceiveTotalPackets
		 *            total of packets received
		 * @return this instance
		 */
		public Builder setRtpReceiveTotalPackets(final PbIntUnsigned rtpReceiveTotalPackets) {
			return setRtpReceiveTotalPackets(PbOptional.of(rtpReceiveTotalPackets));
		}

		/**
		 * Sets total of packets received.
		 *
		 * @param rtpReceiveTotalPackets
		 *            total of packets received
		 * @return this instance
		 */
		public Builder setRtpReceiveTotalPackets(final int rtpReceiveTotalPackets) {
			return setRtpReceiveTotalPackets(PbIntUnsigned.valueOf(rtpReceiveTotalPackets));
		}

		/**
		 * @return total number of packets sent
		 */
		public PbOptional<PbIntUnsigned> getRtpSendTotalPackets() {
			return rtpSendTotalPackets;
		}

		/**
		 * Sets total number of packets sent.
		 *
		 * @param rtpSendTotalPackets
		 *            total number of packets sent
		 * @return this instance
		 */
		public Builder setRtpSendTotalPackets(final PbOptional<PbIntUnsigned> rtpSendTotalPackets) {
			PbArguments.checkNotNull(rtpSendTotalPackets, "rtpSendTotalPackets");
			this.rtpSendTotalPackets = rtpSendTotalPackets;
			return this;
		}

		/**
		 * Sets total number of packets sent.
		 *
		 * @param rtpSendTotalPackets
		 *            total number of packets sent
		 * @return this instance
		 */
		public Builder setRtpSendTotalPackets(final PbIntUnsigned rtpSendTotalPackets) {
			return setRtpSendTotalPackets(PbOptional.of(rtpSendTotalPackets));
		}

		/**
		 * Sets total number of packets sent.
		 *
		 * @param rtpSendTotalPackets
		 *            total number of packets sent
		 * @return this instance
		 */
		public Builder setRtpSendTotalPackets(final int rtpSendTotalPackets) {
			return setRtpSendTotalPackets(PbIntUnsigned.valueOf(rtpSendTotalPackets));
		}

		/**
		 * @return used RTP sending profile
		 */
		public PbOptional<AnmMonitorRtpProfile> getRtpSendProfile() {
			return rtpSendProfile;
		}

		/**
		 * Sets used RTP sending profile.
		 *
		 * @param rtpSendProfile
		 *            used RTP sending profile
		 * @return this instance
		 */
		public Builder setRtpSendProfile(final PbOptional<AnmMonitorRtpProfile> rtpSendProfile) {
			PbArguments.checkNotNull(rtpSendProfile, "rtpSendProfile");
			this.rtpSendProfile = rtpSendProfile;
			return this;
		}

		/**
		 * Sets used RTP sending profile.
		 *
		 * @param rtpSendProfile
		 *            used RTP sending profile
		 * @return this instance
		 */
		public Builder setRtpSendProfile(final AnmMonitorRtpProfile rtpSendProfile) {
			return setRtpSendProfile(PbOptional.of(rtpSendProfile));
		}

		/**
		 * @return used RTP receiving profile
		 */
		public PbOptional<AnmMonitorRtpProfile> getRtpReceiveProfile() {
			return rtpReceiveProfile;
		}

		/**
		 * Sets used RTP receiving profile.
		 *
		 * @param rtpReceiveProfile
		 *            used RTP receiving profile
		 * @return this instance
		 */
		public Builder setRtpReceiveProfile(final PbOptional<AnmMonitorRtpProfile> rtpReceiveProfile) {
			PbArguments.checkNotNull(rtpReceiveProfile, "rtpReceiveProfile");
			this.rtpReceiveProfile = rtpReceiveProfile;
			return this;
		}

		/**
		 * Sets used RTP receiving profile.
		 *
		 * @param rtpReceiveProfile
		 *            used RTP receiving profile
		 * @return this instance
		 */
		public Builder setRtpReceiveProfile(final AnmMonitorRtpProfile rtpReceiveProfile) {
			return setRtpReceiveProfile(PbOptional.of(rtpReceiveProfile));
		}

		/**
		 * @return priority of session
		 */
		public PbOptional<AnmMonitorPriority> getPriority() {
			return priority;
		}

		/**
		 * Sets priority of session.
		 *
		 * @param priority
		 *            priority of session
		 * @return this instance
		 */
		public Builder setPriority(final PbOptional<AnmMonitorPriority> priority) {
			PbArguments.checkNotNull(priority, "priority");
			this.priority = priority;
			return this;
		}

		/**
		 * Sets priority of session.
		 *
		 * @param priority
		 *            priority of session
		 * @return this instance
		 */
		public Builder setPriority(final AnmMonitorPriority priority) {
			return setPriority(PbOptional.of(priority));
		}

		/**
		 * @return recording mode of call
		 */
		public AnmMonitorRecordingMode getRecordingMode() {
			return recordingMode;
		}

		/**
		 * Sets recording mode of call.
		 *
		 * @param recordingMode
		 *            recording mode of call
		 * @return this instance
		 */
		public Builder setRecordingMode(final AnmMonitorRecordingMode recordingMode) {
			PbArguments.checkNotNull(recordingMode, "recordingMode");
			this.recordingMode = recordingMode;
			return this;
		}

		/**
		 * @return recording status of call
		 */
		public RecordingStatus getRecordingStatus() {
			return recordingStatus;
		}

		/**
		 * Sets recording status of call.
		 *
		 * @param recordingStatus
		 *            recording status of call
		 * @return this instance
		 */
		public Builder setRecordingStatus(final RecordingStatus recordingStatus) {
			PbArguments.checkNotNull(recordingStatus, "recordingStatus");
			this.recordingStatus = recordingStatus;
			return this;
		}

		/**
		 * Builds an instance of class {@link ActiveSessionsCall}.
		 *
		 * @return new instance of class {@link ActiveSessionsCall}
		 */
		public ActiveSessionsCall build() {
			// The builder can be reused: each call creates a new immutable snapshot of its current
			// values, and later setter calls do not affect instances built earlier.
			return new ActiveSessionsCall(this);
		}

		/**
		 * @return a store representing the current call
		 */
		public PbStore store() {
			// Builds a snapshot and stores it, so it matches what restore would read back for the
			// current values.
			return build().store();
		}

		// ///////////////
		// default methods
		// ///////////////

		/**
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			// The hash is delegated to a freshly built instance, so it reflects the current
			// builder values and changes as soon as a setter is called. A builder used as a hash
			// key while it is still being modified will be lost.
			return build().hashCode();
		}

		/**
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			// Builders are only equal to other builders, never to a built ActiveSessionsCall with
			// the same values.
			if (!(obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder) obj;
			// Builders are equal exactly when the calls they would build are equal. Every call to
			// equals builds two new instances.
			return this.build().equals(other.build());
		}

		/**
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return build().toString();
		}

	}

	/**
	 * Constants for values.
	 */
	private enum Values implements PbStoreField {

		/**
		 * The store keys match the field names. Restore and store must use the same constant for
		 * each field.
		 */
		DATE("date"),
		START_TIME("startTime"),
		CONNECT_TIME("connectTime"),
		DURATION("duration"),
		NODE("node"),
		ROUTE("route"),
		USES_ROUTE_SUPERVISION("usesRouteSupervision"),
		USED_REGISTRATION_CLIENT_NAME("usedRegistrationClientName"),
		USED_TRANSPORT_IRI("usedTransportIri"),
		CALL_STATE("callState"),
		FAILED_REASON("failedReason"),
		TEL_LOCAL_NUMBER("telLocalNumber"),
		TEL_LOCAL_NAME("telLocalName"),
		TEL_REMOTE_NUMBER("telRemoteNumber"),
		TEL_REMOTE_NAME("telRemoteName"),
		SIP_LOCAL_URI("sipLocalUri"),
		SIP_LOCAL_NAME("sipLocalName"),
		SIP_REMOTE_URI("sipRemoteUri"),
		SIP_REMOTE_NAME("sipRemoteName"),
		TRANSPORT_PROTOCOL("transportProtocol"),
		SIGNALING_PROTOCOL("signalingProtocol"),
		MEDIA_SEND_CODEC("mediaSendCodec"),
		MEDIA_RECEIVE_CODEC("mediaReceiveCodec"),
		USES_REGISTRATION("usesRegistration"),
		RTP_PACKETS_LOST("rtpPacketsLost"),
		RTP_PACKET_LOSS_OCCURRENCES("rtpPacketLossOccurrences"),
		RTP_SEND_PACKETS_LOST("rtpSendPacketsLost"),
		RTP_SEND_PACKET_LOSS_OCCURRENCES("rtpSendPacketLossOccurrences"),
		RTP_RECEIVE_TOTAL_PACKETS("rtpReceiveTotalPackets"),
		RTP_SEND_TOTAL_PACKETS("rtpSendTotalPackets"),
		RTP_SEND_PROFILE("rtpSendProfile"),
		RTP_RECEIVE_PROFILE("rtpReceiveProfile"),
		PRIORITY("priority"),
		RECORDING_MODE("recordingMode"),
		RECORDING_STATUS("recordingStatus");

		/**
		 * Store address.
		 */
		private final PbStoreAddress address;

		/**
		 * Constructor.
		 *
		 * @param address
		 *            store address value
		 */
		Values(final String address) {
			// Each store key is the fixed name given to its constant. Renaming one changes the
			// stored format and breaks reading of stores written earlier.
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		/**
		 * @see de.galberex.base.deprecated.StoreField#getAddress()
		 */
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	// ///////////
	// Constructor
	// ///////////

	/**
	 * Constructor.
	 *
	 * @param builder
	 *            value builder
	 */
	private ActiveSessionsCall(final Builder builder) {
		super();
		// Takes the values as they are; the setters have already ensured that none of them is
		// null.
		PbArguments.checkNotNull(builder, "builder");
		this.date = builder.date;
		this.startTime = builder.startTime;
		this.connectTime = builder.connectTime;
		this.duration = builder.duration;
		this.node = builder.node;
		this.route = builder.route;
		this.usesRouteSupervision = builder.usesRouteSupervision;
		this.usedRegistrationClientName = builder.usedRegistrationClientName;
		this.usedTransportIri = builder.usedTransportIri;
		this.callState = builder.callState;
		this.failedReason = builder.failedReason;
		this.telLocalName = builder.telLocalName;
		this.telLocalNumber = builder.telLocalNumber;
		this.telRemoteName = builder.telRemoteName;
		this.telRemoteNumber = builder.telRemoteNumber;
		this.sipLocalUri = builder.sipLocalUri;
		this.sipLocalName = builder.sipLocalName;
		this.sipRemoteUri = builder.sipRemoteUri;
		this.sipRemoteName = builder.sipRemoteName;
		this.transportProtocol = builder.transportProtocol;
		this.signalingProtocol = builder.signalingProtocol;
		this.mediaSendCodec = builder.mediaSendCodec;
		this.mediaReceiveCodec = builder.mediaReceiveCodec;
		this.usesRegistration = builder.usesRegistration;
		this.rtpPacketsLost = builder.rtpPacketsLost;
		this.rtpPacketLossOccurrences = builder.rtpPacketLossOccurrences;
		this.rtpSendPacketsLost = builder.rtpSendPacketsLost;
		this.rtpSendPacketLossOccurrences = builder.rtpSendPacketLossOccurrences;
		this.rtpReceiveTotalPackets = builder.rtpReceiveTotalPackets;
		this.rtpSendTotalPackets = builder.rtpSendTotalPackets;
		this.rtpSendProfile = builder.rtpSendProfile;
		this.rtpReceiveProfile = builder.rtpReceiveProfile;
		this.priority = builder.priority;
		this.recordingMode = builder.recordingMode;
		this.recordingStatus = builder.recordingStatus;
	}

	/**
	 * @return date
	 */
	public PbDate getDate() {
		return date;
	}

	/**
	 * @return start time of call
	 */
	public PbTimeOfDay getStartTime() {
		return startTime;
	}

	/**
	 * @return start date and time of call
	 */
	public DateTime getStartDateTime() {
		// Combines the query date with the start time. The start is assumed to lie on the query
		// date.
		return DateTime.newInstance(date, startTime);
	}

	/**
	 * @return connect time of call
	 */
	public PbOptional<PbTimeOfDay> getConnectTime() {
		return connectTime;
	}

	/**
	 * @return connect date and time of call
	 */
	public PbOptional<DateTime> getConnectDateTime() {
		// Without a connect time there is no connect instant, so the result is empty.
		if (!connectTime.isPresent()) {
			return PbOptional.empty();
		}
		final DateTime connectDateTime = DateTime.newInstance(date, connectTime.get());
		// Only the time of day is stored for both instants, sharing the single query date. A
		// connect time earlier than the start time is taken to mean the next day; a call whose
		// connect phase lasts longer than 24 hours cannot be told apart.
		if (startTime.compareTo(connectTime.get()) <= 0) {
			// Start time is less than connect time or both are identical.
			// Start and connect date are on same days.
			return PbOptional.of(connectDateTime);
		}
		// Start time is greater than connect time (started yesterday at night).
		// Connect date is one day later than start date (today).
		return PbOptional.of(connectDateTime.addDays(1));
	}

	/**
	 * @return duration of call in seconds
	 */
	public PbDuration getDuration() {
		return duration;
	}

	/**
	 * @return duration time from call start to call connect
	 */
	public PbOptional<PbDuration> getConnectingDuration() {
		if (!connectTime.isPresent()) {
			return PbOptional.empty();
		}
		int pastMilliseconds;
		// A connect time earlier than the start time means the call crossed midnight, so one day
		// (86400000 ms) is added. Example: start 23:59:50, connect 00:00:10 gives 10000 - 86390000
		// + 86400000 = 20000 ms, i.e. 20 seconds.
		if (startTime.compareTo(connectTime.get()) <= 0) {
			// Start time is less than connect time or both are identical.
			// Start and connect time are on same days.
			pastMilliseconds = connectTime.get().asMilliseconds() - startTime.asMilliseconds();
		} else {
			// Start time is greater than connect time (started yesterday at night).
			// Connect date is one day later than start date (today).
			pastMilliseconds = connectTime.get().asMilliseconds() - startTime.asMilliseconds() + 86400000;
		}
		// The result can never be negative: same-day pairs have connect >= start, and the wrapped
		// case adds a full day to a difference greater than minus one day.
		PbAsserts.assertGreaterOrEqual(pastMilliseconds, "pastMilliseconds", 0, "0");
		// Integer division truncates to whole seconds, so 1999 ms yields a duration of 1 second.
		return PbOptional.of(PbDuration.valueOf(pastMilliseconds / 1000));
	}

	/**
	 * @return duration time from call connect to call termination
	 */
	public PbOptional<PbDuration> getConnectedDuration() {
		// Absent whenever no connect time is known, because the connecting part cannot be split
		// off from the total.
		final PbOptional<PbDuration> connectingDuration = getConnectingDuration();
		if (!connectingDuration.isPresent()) {
			return PbOptional.empty();
		}
		// The connected duration is the total duration minus the connecting duration. Example: a
		// duration of 120 s with connect 20 s after start gives 100 s. Its behaviour when the
		// connecting part exceeds the stored duration depends on Duration.sub.
		return PbOptional.of(duration.sub(connectingDuration.get()));
	}

	/**
	 * @return cluster node of call
	 */
	public PbNotEmptyString getNode() {
		return node;
	}

	/**
	 * @return route of call
	 */
	public PbOptional<PbNotEmptyString> getRoute() {
		return route;
	}

	/**
	 * @return flag whether route uses supervision
	 */
	public boolean isUsesRouteSupervision() {
		return usesRouteSupervision;
	}

	/**
	 * @return name of used registration client
	 */
	public String getUsedRegistrationClientName() {
		return usedRegistrationClientName;
	}

	/**
	 * @return IRI of used transport
	 */
	public String getUsedTransportIri() {
		return usedTransportIri;
	}

	/**
	 * @return call state
	 */
	public ActiveSessionsCallState getCallState() {
		return callState;
	}

	/**
	 * @return reason in case of call was failed
	 */
	public PbOptional<ActiveSessionsCallFailedReason> getFailedReason() {
		return failedReason;
	}

	/**
	 * @return local telephone number
	 */
	public String getTelLocalNumber() {
		return telLocalNumber;
	}

	/**
	 * @return local telephone name
	 */
	public String getTelLocalName() {
		return telLocalName;
	}

	/**
	 * @return remote telephone number
	 */
	public String getTelRemoteNumber() {
		return telRemoteNumber;
	}

	/**
	 * @return remote telephone name
	 */
	public String getTelRemoteName() {
		return telRemoteName;
	}

	/**
	 * @return local SIP-IRI
	 */
	public PbOptional<SipbnSipIri> getSipLocalUri() {
		return sipLocalUri;
	}

	/**
	 * @return name of local SIP-IRI
	 */
	public String getSipLocalName() {
		return sipLocalName;
	}

	/**
	 * @return remote SIP-IRI
	 */
	public PbOptional<SipbnSipIri> getSipRemoteUri() {
		return sipRemoteUri;
	}

	/**
	 * @return name of remote SIP-IRI
	 */
	public String getSipRemoteName() {
		return sipRemoteName;
	}

	/**
	 * @return used transport protocol
	 */
	public PbOptional<AnmMonitorTransportProtocol> getTransportProtocol() {
		return transportProtocol;
	}

	/**
	 * @return used signaling protocol
	 */
	public PbOptional<AnmMonitorSignalingProtocol> getSignalingProtocol() {
		return signalingProtocol;
	}

	/**
	 * @return used codec for sending media
	 */
	public PbOptional<AnmMonitorMediaCodec> getMediaSendCodec() {
		return mediaSendCodec;
	}

	/**
	 * @return used codec for receiving media
	 */
	public PbOptional<AnmMonitorMediaCodec> getMediaReceiveCodec() {
		return mediaReceiveCodec;
	}

	/**
	 * @return flag whether a registration is used
	 */
	public boolean isUsesRegistration() {
		return usesRegistration;
	}

	/**
	 * @return number of packets lost
	 */
	public PbOptional<PbIntUnsigned> getRtpPacketsLost() {
		return rtpPacketsLost;
	}

	/**
	 * @return number of occurred packet loss
	 */
	public PbOptional<PbIntUnsigned> getRtpPacketLossOccurrences() {
		return rtpPacketLossOccurrences;
	}

	/**
	 * @return number of sent packets lost
	 */
	public PbOptional<PbIntUnsigned> getRtpSendPacketsLost() {
		return rtpSendPacketsLost;
	}

	/**
	 * @return number of occurred packet sent loss
	 */
	public PbOptional<PbIntUnsigned> getRtpSendPacketLossOccurrences() {
		return rtpSendPacketLossOccurrences;
	}

	/**
	 * @return number of total of packets received
	 */
	public PbOptional<PbIntUnsigned> getRtpReceiveTotalPackets() {
		return rtpReceiveTotalPackets;
	}

	/**
	 * @return number of total packets sent
	 */
	public PbOptional<PbIntUnsigned> getRtpSendTotalPackets() {
		return rtpSendTotalPackets;
	}

	/**
	 * @return used RTP sending profile
	 */
	public PbOptional<AnmMonitorRtpProfile> getRtpSendProfile() {
		return rtpSendProfile;
	}

	/**
	 * @return used RTP receiving profile
	 */
	public PbOptional<AnmMonitorRtpProfile> getRtpReceiveProfile() {
		return rtpReceiveProfile;
	}

	/**
	 * @return priority of call
	 */
	public PbOptional<AnmMonitorPriority> getPriority() {
		return priority;
	}

	/**
	 * @return recording mode of call
	 */
	public AnmMonitorRecordingMode getRecordingMode() {
		return recordingMode;
	}

	/**
	 * @return recording status of call
	 */
	public RecordingStatus getRecordingStatus() {
		return recordingStatus;
	}

	/**
	 * @return a store representing this call
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.DATE.getAddress(), AnmMonitorDateUtils.toString(date));
		storeBuilder.setValue(Values.START_TIME.getAddress(), AnmMonitorTimeUtils.toString(startTime));
		if (connectTime.isPresent()) {
			storeBuilder.setValue(Values.CONNECT_TIME.getAddress(), AnmMonitorTimeUtils.toString(connectTime.get()));
		} else {
			// An absent connect time is written as an empty string rather than omitted. Restore
			// relies on AnmMonitorTimeUtils.fromString to map that back to empty.
			storeBuilder.setValue(Values.CONNECT_TIME.getAddress(), "");
		}
		// The duration is stored as an int number of seconds; restore falls back to 0 when it
		// cannot be read.
		storeBuilder.setValueInt(Values.DURATION.getAddress(), duration.intValue());
		storeBuilder.setValue(Values.NODE.getAddress(), node);
		if (route.isPresent()) {
			storeBuilder.setValue(Values.ROUTE.getAddress(), route.get());
		} else {
			storeBuilder.setValue(Values.ROUTE.getAddress(), "");
		}
		storeBuilder.setValue(Values.USES_ROUTE_SUPERVISION.getAddress(), Boolean.valueOf(usesRouteSupervision));
		storeBuilder.setValue(Values.USED_REGISTRATION_CLIENT_NAME.getAddress(), usedRegistrationClientName);
		storeBuilder.setValue(Values.USED_TRANSPORT_IRI.getAddress(), usedTransportIri);
		storeBuilder.setValue(Values.CALL_STATE.getAddress(), callState);
		// An absent failure reason, priority and RTP counters are left out of the store entirely,
		// whereas other optionals are written as "" or "unknown". Restore treats a missing entry
		// the same as an unparsable one.
		if (failedReason.isPresent()) {
			storeBuilder.setValue(Values.FAILED_REASON.getAddress(), failedReason.get());
		}
		storeBuilder.setValue(Values.TEL_LOCAL_NAME.getAddress(), telLocalName);
		storeBuilder.setValue(Values.TEL_LOCAL_NUMBER.getAddress(), telLocalNumber);
		storeBuilder.setValue(Values.TEL_REMOTE_NAME.getAddress(), telRemoteName);
		storeBuilder.setValue(Values.TEL_REMOTE_NUMBER.getAddress(), telRemoteNumber);
		if (sipLocalUri.isPresent()) {
			storeBuilder.setValue(Values.SIP_LOCAL_URI.getAddress(), sipLocalUri.get());
		} else {
			storeBuilder.setValue(Values.SIP_LOCAL_URI.getAddress(), "");
		}
		storeBuilder.setValue(Values.SIP_LOCAL_NAME.getAddress(), sipLocalName);
		if (sipRemoteUri.isPresent()) {
			storeBuilder.setValue(Values.SIP_REMOTE_URI.getAddress(), sipRemoteUri.get());
		} else {
			storeBuilder.setValue(Values.SIP_REMOTE_URI.getAddress(), "");
		}
		storeBuilder.setValue(Values.SIP_REMOTE_NAME.getAddress(), sipRemoteName);
		if (transportProtocol.isPresent()) {
			storeBuilder.setValue(Values.TRANSPORT_PROTOCOL.getAddress(), transportProtocol.get());
		} else {
			storeBuilder.setValue(Values.TRANSPORT_PROTOCOL.getAddress(), "");
		}
		if (signalingProtocol.isPresent()) {
			storeBuilder.setValue(Values.SIGNALING_PROTOCOL.getAddress(), signalingProtocol.get());
		} else {
			storeBuilder.setValue(Values.SIGNALING_PROTOCOL.getAddress(), "");
		}
		if (mediaSendCodec.isPresent()) {
			storeBuilder.setValue(Values.MEDIA_SEND_CODEC.getAddress(), mediaSendCodec.get());
		} else {
			// Absent codecs are written as the literal "unknown", not as an empty value. On
			// restore, whether such an entry comes back as empty depends on
			// AnmMonitorMediaCodec.fromString.
			storeBuilder.setValue(Values.MEDIA_SEND_CODEC.getAddress(), "unknown");
		}
		if (mediaReceiveCodec.isPresent()) {
			storeBuilder.setValue(Values.MEDIA_RECEIVE_CODEC.getAddress(), mediaReceiveCodec.get());
		} else {
			storeBuilder.setValue(Values.MEDIA_RECEIVE_CODEC.getAddress(), "unknown");
		}
		storeBuilder.setValueBool(Values.USES_REGISTRATION.getAddress(), usesRegistration);
		// The counters are stored as plain ints via intValue and read back through Count.fromInt,
		// which yields empty for values it rejects.
		if (rtpPacketsLost.isPresent()) {
			storeBuilder.setValueInt(Values.RTP_PACKETS_LOST.getAddress(), rtpPacketsLost.get().intValue());
		}
		if (rtpPacketLossOccurrences.isPresent()) {
			storeBuilder.setValueInt(Values.RTP_PACKET_LOSS_OCCURRENCES.getAddress(), rtpPacketLossOccurrences.get().intValue());
		}
		if (rtpSendPacketsLost.isPresent()) {
			storeBuilder.setValueInt(Values.RTP_SEND_PACKETS_LOST.getAddress(), rtpSendPacketsLost.get().intValue());
		}
		if (rtpSendPacketLossOccurrences.isPresent()) {
			storeBuilder.setValueInt(Values.RTP_SEND_PACKET_LOSS_OCCURRENCES.getAddress(), rtpSendPacketLossOccurrences.get().intValue());
		}
		if (rtpReceiveTotalPackets.isPresent()) {
			storeBuilder.setValueInt(Values.RTP_RECEIVE_TOTAL_PACKETS.getAddress(), rtpReceiveTotalPackets.get().intValue());
		}
		if (rtpSendTotalPackets.isPresent()) {
			storeBuilder.setValueInt(Values.RTP_SEND_TOTAL_PACKETS.getAddress(), rtpSendTotalPackets.get().intValue());
		}
		if (rtpSendProfile.isPresent()) {
			storeBuilder.setValue(Values.RTP_SEND_PROFILE.getAddress(), rtpSendProfile.get());
		} else {
			// Absent RTP profiles are also written as "unknown"; the round trip depends on
			// AnmMonitorRtpProfile.fromString.
			storeBuilder.setValue(Values.RTP_SEND_PROFILE.getAddress(), "unknown");
		}
		if (rtpReceiveProfile.isPresent()) {
			storeBuilder.setValue(Values.RTP_RECEIVE_PROFILE.getAddress(), rtpReceiveProfile.get());
		} else {
			storeBuilder.setValue(Values.RTP_RECEIVE_PROFILE.getAddress(), "unknown");
		}
		if (priority.isPresent()) {
			storeBuilder.setValue(Values.PRIORITY.getAddress(), priority.get());
		}
		storeBuilder.setValue(Values.RECORDING_MODE.getAddress(), recordingMode);
		storeBuilder.setValue(Values.RECORDING_STATUS.getAddress(), recordingStatus);
		return storeBuilder.build();
	}

	// ///////////////
	// default methods
	// ///////////////

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// The hash is computed lazily and cached in a non-final field. The value 0 means "not yet
		// computed", so an object whose real hash is 0 recomputes it on every call. Concurrent
		// callers may both compute the hash, but they store the same value.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			// Each field taken into account here must also be compared in equals, and the reverse
			// holds as well, otherwise the contract between equals and hashCode breaks.
			result = prime * result + date.hashCode();
			result = prime * result + startTime.hashCode();
			result = prime * result + connectTime.hashCode();
			result = prime * result + duration.hashCode();
			result = prime * result + node.hashCode();
			result = prime * result + route.hashCode();
			result = prime * result + Booleans.hashCode(usesRouteSupervision);
			result = prime * result + usedRegistrationClientName.hashCode();
			result = prime * result + usedTransportIri.hashCode();
			result = prime * result + callState.hashCode();
			result = prime * result + failedReason.hashCode();
			result = prime * result + telLocalName.hashCode();
			result = prime * result + telLocalNumber.hashCode();
			result = prime * result + telRemoteName.hashCode();
			result = prime * result + telRemoteNumber.hashCode();
			result = prime * result + sipLocalUri.hashCode();
			result = prime * result + sipLocalName.hashCode();
			result = prime * result + sipRemoteUri.hashCode();
			result = prime * result + sipRemoteName.hashCode();
			result = prime * result + transportProtocol.hashCode();
			result = prime * result + signalingProtocol.hashCode();
			result = prime * result + mediaSendCodec.hashCode();
			result = prime * result + mediaReceiveCodec.hashCode();
			result = prime * result + Booleans.hashCode(usesRegistration);
			result = prime * result + rtpPacketsLost.hashCode();
			result = prime * result + rtpPacketLossOccurrences.hashCode();
			result = prime * result + rtpSendPacketsLost.hashCode();
			result = prime * result + rtpSendPacketLossOccurrences.hashCode();
			result = prime * result + rtpReceiveTotalPackets.hashCode();
			result = prime * result + rtpSendTotalPackets.hashCode();
			result = prime * result + rtpSendProfile.hashCode();
			result = prime * result + rtpReceiveProfile.hashCode();
			result = prime * result + priority.hashCode();
			result = prime * result + recordingMode.hashCode();
			result = prime * result + recordingStatus.hashCode();
			// Caching is only valid because every field is final and the instance never changes
			// after construction.
			hash = result;
		}
		return result;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ActiveSessionsCall)) {
			return false;
		}
		final ActiveSessionsCall other = (ActiveSessionsCall) obj;
		// High performance check
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}
		// The fields are compared in the same order as in hashCode. Adding a field means extending
		// the constructor, the copy constructor, restore, store, hashCode and equals together.
		if (!date.equals(other.date)) {
			return false;
		}
		if (!startTime.equals(other.startTime)) {
			return false;
		}
		if (!connectTime.equals(other.connectTime)) {
			return false;
		}
		if (!duration.equals(other.duration)) {
			return false;
		}
		if (!node.equals(other.node)) {
			return false;
		}
		if (!route.equals(other.route)) {
			return false;
		}
		if (usesRouteSupervision != other.usesRouteSupervision) {
			return false;
		}
		if (!usedRegistrationClientName.equals(other.usedRegistrationClientName)) {
			return false;
		}
		if (!usedTransportIri.equals(other.usedTransportIri)) {
			return false;
		}
		if (!callState.equals(other.callState)) {
			return false;
		}
		if (!failedReason.equals(other.failedReason)) {
			return false;
		}
		if (!telLocalName.equals(other.telLocalName)) {
			return false;
		}
		if (!telLocalNumber.equals(other.telLocalNumber)) {
			return false;
		}
		if (!telRemoteName.equals(other.telRemoteName)) {
			return false;
		}
		if (!telRemoteNumber.equals(other.telRemoteNumber)) {
			return false;
		}
		if (!sipLocalUri.equals(other.sipLocalUri)) {
			return false;
		}
		if (!sipLocalName.equals(other.sipLocalName)) {
			return false;
		}
		if (!sipRemoteUri.equals(other.sipRemoteUri)) {
			return false;
		}
		if (!sipRemoteName.equals(other.sipRemoteName)) {
			return false;
		}
		if (!transportProtocol.equals(other.transportProtocol)) {
			return false;
		}
		if (!signalingProtocol.equals(other.signalingProtocol)) {
			return false;
		}
		if (!mediaSendCodec.equals(other.mediaSendCodec)) {
			return false;
		}
		if (!mediaReceiveCodec.equals(other.mediaReceiveCodec)) {
			return false;
		}
		if (usesRegistration != other.usesRegistration) {
			return false;
		}
		if (!rtpPacketsLost.equals(other.rtpPacketsLost)) {
			return false;
		}
		if (!rtpPacketLossOccurrences.equals(other.rtpPacketLossOccurrences)) {
			return false;
		}
		if (!rtpSendPacketsLost.equals(other.rtpSendPacketsLost)) {
			return false;
		}
		if (!rtpSendPacketLossOccurrences.equals(other.rtpSendPacketLossOccurrences)) {
			return false;
		}
		if (!rtpReceiveTotalPackets.equals(other.rtpReceiveTotalPackets)) {
			return false;
		}
		if (!rtpSendTotalPackets.equals(other.rtpSendTotalPackets)) {
			return false;
		}
		if (!rtpSendProfile.equals(other.rtpSendProfile)) {
			return false;
		}
		if (!rtpReceiveProfile.equals(other.rtpReceiveProfile)) {
			return false;
		}
		if (!priority.equals(other.priority)) {
			return false;
		}
		if (!recordingMode.equals(other.recordingMode)) {
			return false;
		}
		if (!recordingStatus.equals(other.recordingStatus)) {
			return false;
		}
		return true;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The text form is the rendered store, so it shows the substitutes "", "unknown" and
		// omitted entries, not the Optional values themselves.
		return store().toString();
	}

}
