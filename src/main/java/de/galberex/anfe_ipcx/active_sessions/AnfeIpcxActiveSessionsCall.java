/*
 * Holds one immutable record of a call's data, every field optional: date and times, node and
 * route ids, local and remote party names, numbers and SIP IRIs, protocols, codecs, RTP packet
 * counters and profiles, and priority. A mutable Builder collects the values and build() copies
 * them into a new instance, while newBuilder() goes the other way so a record can be edited.
 * store() flattens the present fields into a PbStore under addresses taken from the Values enum,
 * and restore() reads such a store back through the Builder, so both sides must agree on addresses
 * and text forms. Equality, hashing and toString all work on the field values, and the hash is
 * cached after its first computation.
 */
package de.galberex.anfe_ipcx.active_sessions;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDate;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbNotEmptyString;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbTimeOfDay;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.xzwo.anm_monitor.AnmMonitorMediaCodec;
import de.galberex.xzwo.anm_monitor.AnmMonitorPriority;
import de.galberex.xzwo.anm_monitor.AnmMonitorRtpProfile;
import de.galberex.xzwo.anm_monitor.AnmMonitorSignalingProtocol;
import de.galberex.xzwo.anm_monitor.AnmMonitorTransportProtocol;
import de.galberex.xzwo.anm_monitor.active_calls.ActiveCallFailedReason;
import de.galberex.xzwo.anm_monitor.active_calls.ActiveCallState;
import de.galberex.xzwo.sipbn.SipbnSipIri;

/**
 * Every field is a final PbOptional set once from a Builder, so an instance does not change after
 * construction apart from its cached hash. An empty optional is left out of the store entirely.
 */
public class AnfeIpcxActiveSessionsCall implements PbToStoreConvertible {

	/**
	 * Built from a fresh Builder, so every field is empty. It is created once during class
	 * initialization and shared by every caller of getDefaultInstance().
	 */
	private static final AnfeIpcxActiveSessionsCall DEFAULT_INSTANCE = new AnfeIpcxActiveSessionsCall(Builder.newInstance());

	/**
	 * The fields below mirror the Builder's fields one for one and in the same order. The
	 * constructor, copy constructor, store, restore, hashCode and equals each list them in that
	 * order, so a new field has to be added to all of them or it is quietly dropped from one of
	 * these paths.
	 */
	private final PbOptional<PbDate> date;
	private final PbOptional<PbTimeOfDay> startTime;
	private final PbOptional<PbTimeOfDay> connectTime;
	private final PbOptional<PbDuration> duration;
	/**
	 * Typed as PbNotEmptyString rather than String. store writes its toString text, and restore
	 * reads it back through PbNotEmptyString.fromString, keeping only a present parse result.
	 */
	private final PbOptional<PbNotEmptyString> nodeId;
	private final PbOptional<PbNotEmptyString> routeId;
	/**
	 * Boolean flags go through setValueBool and getValueBool rather than as text, unlike most
	 * other fields.
	 */
	private final PbOptional<Boolean> usesRouteSupervision;
	/**
	 * Plain String fields like this one are passed to setValue and read back from getValue without
	 * any parse step, so whatever text the store yields is kept as is.
	 */
	private final PbOptional<String> usedRegistrationClientName;
	private final PbOptional<String> usedTransportIri;
	/**
	 * Stored as the toString text of the state and parsed back with ActiveCallState.fromString;
	 * failedReason below follows the same pattern. The class keeps no rule linking the two fields.
	 */
	private final PbOptional<ActiveCallState> callState;
	private final PbOptional<ActiveCallFailedReason> failedReason;
	private final PbOptional<String> telLocalName;
	private final PbOptional<String> telLocalNumber;
	private final PbOptional<String> telRemoteName;
	private final PbOptional<String> telRemoteNumber;
	private final PbOptional<SipbnSipIri> sipLocalUri;
	private final PbOptional<String> sipLocalName;
	private final PbOptional<SipbnSipIri> sipRemoteUri;
	private final PbOptional<String> sipRemoteName;
	private final PbOptional<AnmMonitorTransportProtocol> transportProtocol;
	private final PbOptional<AnmMonitorSignalingProtocol> signalingProtocol;
	private final PbOptional<AnmMonitorMediaCodec> mediaSendCodec;
	private final PbOptional<AnmMonitorMediaCodec> mediaReceiveCodec;
	private final PbOptional<Boolean> usesRegistration;
	/**
	 * The RTP counters below are PbIntUnsigned values. They are stored through intValue() with
	 * setValueInt and restored with PbIntUnsigned.fromInt on getValueInt.
	 */
	private final PbOptional<PbIntUnsigned> rtpPacketsLost;
	private final PbOptional<PbIntUnsigned> rtpPacketLossOccurrences;
	private final PbOptional<PbIntUnsigned> rtpSendPacketsLost;
	private final PbOptional<PbIntUnsigned> rtpSendPacketLossOccurrences;
	private final PbOptional<PbIntUnsigned> rtpReceiveTotalPackets;
	private final PbOptional<PbIntUnsigned> rtpSendTotalPackets;
	private final PbOptional<AnmMonitorRtpProfile> rtpSendProfile;
	private final PbOptional<AnmMonitorRtpProfile> rtpReceiveProfile;
	private final PbOptional<AnmMonitorPriority> priority;

	/**
	 * Lazily cached result of hashCode, where 0 means not yet computed. A field set whose hash
	 * works out to exactly 0 is therefore recomputed on every call. The fields it depends on are
	 * final, so every computation yields the same number.
	 */
	private int hash;

	/**
	 * Returns the shared all-empty instance instead of building a new one. Its fields are final,
	 * so callers cannot change it through this class's methods.
	 */
	public static AnfeIpcxActiveSessionsCall getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Shortcut for Builder.restore(store).build(). A null store is rejected inside Builder.restore
	 * by PbArguments.checkNotNull.
	 */
	public static AnfeIpcxActiveSessionsCall restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Public, so callers may pass a Builder directly instead of calling build(). The values are
	 * copied into final fields at this point, so later setter calls on the same builder do not
	 * affect this instance.
	 */
	public AnfeIpcxActiveSessionsCall(final Builder builder) {
		// Rejects a null builder before any field is read.
		PbArguments.checkNotNull(builder, "builder");
		this.date = builder.date;
		this.startTime = builder.startTime;
		this.connectTime = builder.connectTime;
		this.duration = builder.duration;
		this.nodeId = builder.nodeId;
		this.routeId = builder.routeId;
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
	}

	/**
	 * Getters return the stored PbOptional itself. An absent value comes back as an empty optional
	 * rather than null, because every Builder field starts as PbOptional.empty() and its setters
	 * reject a null optional.
	 */
	public PbOptional<PbDate> getDate() {
		return this.date;
	}

	public PbOptional<PbTimeOfDay> getStartTime() {
		return this.startTime;
	}

	public PbOptional<PbTimeOfDay> getConnectTime() {
		return this.connectTime;
	}

	public PbOptional<PbDuration> getDuration() {
		return this.duration;
	}

	public PbOptional<PbNotEmptyString> getNodeId() {
		return this.nodeId;
	}

	public PbOptional<PbNotEmptyString> getRouteId() {
		return this.routeId;
	}

	public PbOptional<Boolean> getUsesRouteSupervision() {
		return this.usesRouteSupervision;
	}

	public PbOptional<String> getUsedRegistrationClientName() {
		return this.usedRegistrationClientName;
	}

	public PbOptional<String> getUsedTransportIri() {
		return this.usedTransportIri;
	}

	public PbOptional<ActiveCallState> getCallState() {
		return this.callState;
	}

	public PbOptional<ActiveCallFailedReason> getFailedReason() {
		return this.failedReason;
	}

	public PbOptional<String> getTelLocalName() {
		return this.telLocalName;
	}

	public PbOptional<String> getTelLocalNumber() {
		return this.telLocalNumber;
	}

	public PbOptional<String> getTelRemoteName() {
		return this.telRemoteName;
	}

	public PbOptional<String> getTelRemoteNumber() {
		return this.telRemoteNumber;
	}

	public PbOptional<SipbnSipIri> getSipLocalUri() {
		return this.sipLocalUri;
	}

	public PbOptional<String> getSipLocalName() {
		return this.sipLocalName;
	}

	public PbOptional<SipbnSipIri> getSipRemoteUri() {
		return this.sipRemoteUri;
	}

	public PbOptional<String> getSipRemoteName() {
		return this.sipRemoteName;
	}

	public PbOptional<AnmMonitorTransportProtocol> getTransportProtocol() {
		return this.transportProtocol;
	}

	public PbOptional<AnmMonitorSignalingProtocol> getSignalingProtocol() {
		return this.signalingProtocol;
	}

	public PbOptional<AnmMonitorMediaCodec> getMediaSendCodec() {
		return this.mediaSendCodec;
	}

	public PbOptional<AnmMonitorMediaCodec> getMediaReceiveCodec() {
		return this.mediaReceiveCodec;
	}

	public PbOptional<Boolean> getUsesRegistration() {
		return this.usesRegistration;
	}

	public PbOptional<PbIntUnsigned> getRtpPacketsLost() {
		return this.rtpPacketsLost;
	}

	public PbOptional<PbIntUnsigned> getRtpPacketLossOccurrences() {
		return this.rtpPacketLossOccurrences;
	}

	public PbOptional<PbIntUnsigned> getRtpSendPacketsLost() {
		return this.rtpSendPacketsLost;
	}

	public PbOptional<PbIntUnsigned> getRtpSendPacketLossOccurrences() {
		return this.rtpSendPacketLossOccurrences;
	}

	public PbOptional<PbIntUnsigned> getRtpReceiveTotalPackets() {
		return this.rtpReceiveTotalPackets;
	}

	public PbOptional<PbIntUnsigned> getRtpSendTotalPackets() {
		return this.rtpSendTotalPackets;
	}

	public PbOptional<AnmMonitorRtpProfile> getRtpSendProfile() {
		return this.rtpSendProfile;
	}

	public PbOptional<AnmMonitorRtpProfile> getRtpReceiveProfile() {
		return this.rtpReceiveProfile;
	}

	public PbOptional<AnmMonitorPriority> getPriority() {
		return this.priority;
	}

	/**
	 * Writes each present field into a fresh PbStore under its Values address and skips each empty
	 * one, so restoring the result leaves the skipped fields empty. Strings are written as is,
	 * typed values through toString(), booleans through setValueBool and numbers through
	 * intValue() with setValueInt.
	 */
	@Override
	public PbStore store(final PbStoreOptions options) {
		// A new store builder is made per call, so repeated calls produce separate stores.
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// The date is written as PbDate text, and restore reads it back with PbDate.fromString.
		// The two text forms must agree for the date to survive a store and restore round trip.
		if (this.date.isPresent()) {
			storeBuilder.setValue(Values.DATE.getAddress(), this.date.get().toString());
		}

		// Both time-of-day fields are written with toString here and read in restore with
		// PbTimeOfDay.fromString, passing false as its second argument.
		if (this.startTime.isPresent()) {
			storeBuilder.setValue(Values.START_TIME.getAddress(), this.startTime.get().toString());
		}

		if (this.connectTime.isPresent()) {
			storeBuilder.setValue(Values.CONNECT_TIME.getAddress(), this.connectTime.get().toString());
		}

		// The duration is stored as an int from intValue(), not as text, and restored through
		// PbDuration.fromInt. A duration whose intValue() is 75 is written as 75 and read back as
		// PbDuration.fromInt of 75.
		if (this.duration.isPresent()) {
			storeBuilder.setValueInt(Values.DURATION.getAddress(), this.duration.get().intValue());
		}

		if (this.nodeId.isPresent()) {
			storeBuilder.setValue(Values.NODE_ID.getAddress(), this.nodeId.get().toString());
		}

		if (this.routeId.isPresent()) {
			storeBuilder.setValue(Values.ROUTE_ID.getAddress(), this.routeId.get().toString());
		}

		// Written with setValueBool, so the store holds a boolean entry that getValueBool in
		// restore can read back.
		if (this.usesRouteSupervision.isPresent()) {
			storeBuilder.setValueBool(Values.USES_ROUTE_SUPERVISION.getAddress(), this.usesRouteSupervision.get());
		}

		// Plain strings are passed straight through without conversion.
		if (this.usedRegistrationClientName.isPresent()) {
			storeBuilder.setValue(Values.USED_REGISTRATION_CLIENT_NAME.getAddress(), this.usedRegistrationClientName.get());
		}

		if (this.usedTransportIri.isPresent()) {
			storeBuilder.setValue(Values.USED_TRANSPORT_IRI.getAddress(), this.usedTransportIri.get());
		}

		// Typed values such as the call state are stored by their toString text, and restore maps
		// that text back with the type's own fromString.
		if (this.callState.isPresent()) {
			storeBuilder.setValue(Values.CALL_STATE.getAddress(), this.callState.get().toString());
		}

		if (this.failedReason.isPresent()) {
			storeBuilder.setValue(Values.FAILED_REASON.getAddress(), this.failedReason.get().toString());
		}

		if (this.telLocalName.isPresent()) {
			storeBuilder.setValue(Values.TEL_LOCAL_NAME.getAddress(), this.telLocalName.get());
		}

		if (this.telLocalNumber.isPresent()) {
			storeBuilder.setValue(Values.TEL_LOCAL_NUMBER.getAddress(), this.telLocalNumber.get());
		}

		if (this.telRemoteName.isPresent()) {
			storeBuilder.setValue(Values.TEL_REMOTE_NAME.getAddress(), this.telRemoteName.get());
		}

		if (this.telRemoteNumber.isPresent()) {
			storeBuilder.setValue(Values.TEL_REMOTE_NUMBER.getAddress(), this.telRemoteNumber.get());
		}

		// The SIP IRI is stored as text, and restore parses it again with SipbnSipIri.fromString.
		if (this.sipLocalUri.isPresent()) {
			storeBuilder.setValue(Values.SIP_LOCAL_URI.getAddress(), this.sipLocalUri.get().toString());
		}

		if (this.sipLocalName.isPresent()) {
			storeBuilder.setValue(Values.SIP_LOCAL_NAME.getAddress(), this.sipLocalName.get());
		}

		if (this.sipRemoteUri.isPresent()) {
			storeBuilder.setValue(Values.SIP_REMOTE_URI.getAddress(), this.sipRemoteUri.get().toString());
		}

		if (this.sipRemoteName.isPresent()) {
			storeBuilder.setValue(Values.SIP_REMOTE_NAME.getAddress(), this.sipRemoteName.get());
		}

		if (this.transportProtocol.isPresent()) {
			storeBuilder.setValue(Values.TRANSPORT_PROTOCOL.getAddress(), this.transportProtocol.get().toString());
		}

		if (this.signalingProtocol.isPresent()) {
			storeBuilder.setValue(Values.SIGNALING_PROTOCOL.getAddress(), this.signalingProtocol.get().toString());
		}

		if (this.mediaSendCodec.isPresent()) {
			storeBuilder.setValue(Values.MEDIA_SEND_CODEC.getAddress(), this.mediaSendCodec.get().toString());
		}

		if (this.mediaReceiveCodec.isPresent()) {
			storeBuilder.setValue(Values.MEDIA_RECEIVE_CODEC.getAddress(), this.mediaReceiveCodec.get().toString());
		}

		if (this.usesRegistration.isPresent()) {
			storeBuilder.setValueBool(Values.USES_REGISTRATION.getAddress(), this.usesRegistration.get());
		}

		// All six RTP counters follow this int pattern and are read back with
		// PbIntUnsigned.fromInt.
		if (this.rtpPacketsLost.isPresent()) {
			storeBuilder.setValueInt(Values.RTP_PACKETS_LOST.getAddress(), this.rtpPacketsLost.get().intValue());
		}

		if (this.rtpPacketLossOccurrences.isPresent()) {
			storeBuilder.setValueInt(Values.RTP_PACKET_LOSS_OCCURRENCES.getAddress(), this.rtpPacketLossOccurrences.get().intValue());
		}

		if (this.rtpSendPacketsLost.isPresent()) {
			storeBuilder.setValueInt(Values.RTP_SEND_PACKETS_LOST.getAddress(), this.rtpSendPacketsLost.get().intValue());
		}

		if (this.rtpSendPacketLossOccurrences.isPresent()) {
			storeBuilder.setValueInt(Values.RTP_SEND_PACKET_LOSS_OCCURRENCES.getAddress(), this.rtpSendPacketLossOccurrences.get().intValue());
		}

		if (this.rtpReceiveTotalPackets.isPresent()) {
			storeBuilder.setValueInt(Values.RTP_RECEIVE_TOTAL_PACKETS.getAddress(), this.rtpReceiveTotalPackets.get().intValue());
		}

		if (this.rtpSendTotalPackets.isPresent()) {
			storeBuilder.setValueInt(Values.RTP_SEND_TOTAL_PACKETS.getAddress(), this.rtpSendTotalPackets.get().intValue());
		}

		if (this.rtpSendProfile.isPresent()) {
			storeBuilder.setValue(Values.RTP_SEND_PROFILE.getAddress(), this.rtpSendProfile.get().toString());
		}

		if (this.rtpReceiveProfile.isPresent()) {
			storeBuilder.setValue(Values.RTP_RECEIVE_PROFILE.getAddress(), this.rtpReceiveProfile.get().toString());
		}

		if (this.priority.isPresent()) {
			storeBuilder.setValue(Values.PRIORITY.getAddress(), this.priority.get().toString());
		}

		// The store is built even when no field was present. For the default instance that gives a
		// store with no entries from this class.
		return storeBuilder.build();
	}

	/**
	 * Gets a builder for this instance.
	 */
	public Builder newBuilder() {
		// Copies every field into a fresh Builder, so edits to the builder leave this instance
		// unchanged. Calling build() without edits gives an instance with the same field values.
		return Builder.copyOf(this);
	}

	/**
	 * Combines all field hashes in declaration order using the usual 31-multiplier scheme and
	 * caches the result in hash. The early exit in equals depends on equal instances producing
	 * equal hashes.
	 */
	@Override
	public int hashCode() {
		// Reads the cache once into a local, so the value tested is the value returned.
		int result = this.hash;

		// 0 marks an uncomputed hash. A genuine result of 0 is never treated as cached and is
		// recomputed next time.
		if (result == 0) {
			// Starts at 1 and folds in each field as result = 31 * result + field hash. For
			// example, if date hashes to 5, the first step gives 31 * 1 + 5 = 36. Products that
			// exceed the int range wrap around, as Java defines for int arithmetic.
			final int prime = 31;
			result = 1;
			result = prime * result + this.date.hashCode();
			result = prime * result + this.startTime.hashCode();
			result = prime * result + this.connectTime.hashCode();
			result = prime * result + this.duration.hashCode();
			result = prime * result + this.nodeId.hashCode();
			result = prime * result + this.routeId.hashCode();
			result = prime * result + this.usesRouteSupervision.hashCode();
			result = prime * result + this.usedRegistrationClientName.hashCode();
			result = prime * result + this.usedTransportIri.hashCode();
			result = prime * result + this.callState.hashCode();
			result = prime * result + this.failedReason.hashCode();
			result = prime * result + this.telLocalName.hashCode();
			result = prime * result + this.telLocalNumber.hashCode();
			result = prime * result + this.telRemoteName.hashCode();
			result = prime * result + this.telRemoteNumber.hashCode();
			result = prime * result + this.sipLocalUri.hashCode();
			result = prime * result + this.sipLocalName.hashCode();
			result = prime * result + this.sipRemoteUri.hashCode();
			result = prime * result + this.sipRemoteName.hashCode();
			result = prime * result + this.transportProtocol.hashCode();
			result = prime * result + this.signalingProtocol.hashCode();
			result = prime * result + this.mediaSendCodec.hashCode();
			result = prime * result + this.mediaReceiveCodec.hashCode();
			result = prime * result + this.usesRegistration.hashCode();
			result = prime * result + this.rtpPacketsLost.hashCode();
			result = prime * result + this.rtpPacketLossOccurrences.hashCode();
			result = prime * result + this.rtpSendPacketsLost.hashCode();
			result = prime * result + this.rtpSendPacketLossOccurrences.hashCode();
			result = prime * result + this.rtpReceiveTotalPackets.hashCode();
			result = prime * result + this.rtpSendTotalPackets.hashCode();
			result = prime * result + this.rtpSendProfile.hashCode();
			result = prime * result + this.rtpReceiveProfile.hashCode();
			result = prime * result + this.priority.hashCode();
			// Stores the result so later calls return it without walking the fields again.
			this.hash = result;
		}
		return result;
	}

	/**
	 * Compares every field of two instances in field order and returns false at the first
	 * mismatch.
	 */
	@Override
	public boolean equals(final Object obj) {
		// The same reference is equal without comparing any field.
		if (this == obj) {
			return true;
		}

		// instanceof is false for null, so a null argument returns false here.
		if (!(obj instanceof AnfeIpcxActiveSessionsCall)) {
			return false;
		}

		final AnfeIpcxActiveSessionsCall other = (AnfeIpcxActiveSessionsCall)obj;

		// Fast rejection: when both instances have already cached a nonzero hash and the hashes
		// differ, the fields cannot all be equal. If either hash is still 0, the check is skipped
		// because 0 means not yet computed.
		if (((this.hash != 0) && (other.hash != 0)) && (this.hash != other.hash)) {
			return false;
		}

		// Each comparison delegates to PbOptional.equals on the matching fields of both instances.
		if (!this.date.equals(other.date)) {
			return false;
		}

		if (!this.startTime.equals(other.startTime)) {
			return false;
		}

		if (!this.connectTime.equals(other.connectTime)) {
			return false;
		}

		if (!this.duration.equals(other.duration)) {
			return false;
		}

		if (!this.nodeId.equals(other.nodeId)) {
			return false;
		}

		if (!this.routeId.equals(other.routeId)) {
			return false;
		}

		if (!this.usesRouteSupervision.equals(other.usesRouteSupervision)) {
			return false;
		}

		if (!this.usedRegistrationClientName.equals(other.usedRegistrationClientName)) {
			return false;
		}

		if (!this.usedTransportIri.equals(other.usedTransportIri)) {
			return false;
		}

		if (!this.callState.equals(other.callState)) {
			return false;
		}

		if (!this.failedReason.equals(other.failedReason)) {
			return false;
		}

		if (!this.telLocalName.equals(other.telLocalName)) {
			return false;
		}

		if (!this.telLocalNumber.equals(other.telLocalNumber)) {
			return false;
		}

		if (!this.telRemoteName.equals(other.telRemoteName)) {
			return false;
		}

		if (!this.telRemoteNumber.equals(other.telRemoteNumber)) {
			return false;
		}

		if (!this.sipLocalUri.equals(other.sipLocalUri)) {
			return false;
		}

		if (!this.sipLocalName.equals(other.sipLocalName)) {
			return false;
		}

		if (!this.sipRemoteUri.equals(other.sipRemoteUri)) {
			return false;
		}

		if (!this.sipRemoteName.equals(other.sipRemoteName)) {
			return false;
		}

		if (!this.transportProtocol.equals(other.transportProtocol)) {
			return false;
		}

		if (!this.signalingProtocol.equals(other.signalingProtocol)) {
			return false;
		}

		if (!this.mediaSendCodec.equals(other.mediaSendCodec)) {
			return false;
		}

		if (!this.mediaReceiveCodec.equals(other.mediaReceiveCodec)) {
			return false;
		}

		if (!this.usesRegistration.equals(other.usesRegistration)) {
			return false;
		}

		if (!this.rtpPacketsLost.equals(other.rtpPacketsLost)) {
			return false;
		}

		if (!this.rtpPacketLossOccurrences.equals(other.rtpPacketLossOccurrences)) {
			return false;
		}

		if (!this.rtpSendPacketsLost.equals(other.rtpSendPacketsLost)) {
			return false;
		}

		if (!this.rtpSendPacketLossOccurrences.equals(other.rtpSendPacketLossOccurrences)) {
			return false;
		}

		if (!this.rtpReceiveTotalPackets.equals(other.rtpReceiveTotalPackets)) {
			return false;
		}

		if (!this.rtpSendTotalPackets.equals(other.rtpSendTotalPackets)) {
			return false;
		}

		if (!this.rtpSendProfile.equals(other.rtpSendProfile)) {
			return false;
		}

		if (!this.rtpReceiveProfile.equals(other.rtpReceiveProfile)) {
			return false;
		}

		// The last field decides the result once all the others have matched.
		return this.priority.equals(other.priority);
	}

	/**
	 * Renders the store built from the present fields, so empty fields do not appear in the text.
	 */
	@Override
	public String toString() {
		return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	/**
	 * Maps each field to the PbStoreAddress key used by store() and restore(). Renaming a
	 * constant's string changes the key that is written, and restore then looks only under the new
	 * key.
	 */
	public enum Values implements PbStoreField {

		/**
		 * Each address string equals the Java field name of the value it keys.
		 */
		DATE("date"),
		START_TIME("startTime"),
		CONNECT_TIME("connectTime"),
		DURATION("duration"),
		NODE_ID("nodeId"),
		ROUTE_ID("routeId"),
		USES_ROUTE_SUPERVISION("usesRouteSupervision"),
		USED_REGISTRATION_CLIENT_NAME("usedRegistrationClientName"),
		USED_TRANSPORT_IRI("usedTransportIri"),
		CALL_STATE("callState"),
		FAILED_REASON("failedReason"),
		TEL_LOCAL_NAME("telLocalName"),
		TEL_LOCAL_NUMBER("telLocalNumber"),
		TEL_REMOTE_NAME("telRemoteName"),
		TEL_REMOTE_NUMBER("telRemoteNumber"),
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
		PRIORITY("priority");

		/**
		 * Built once when the enum is initialized, so getAddress() returns the same object on
		 * every call.
		 */
		private final PbStoreAddress address;

		/**
		 * Checks the string before wrapping it. With the literal strings above, the check always
		 * passes.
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
	 * Mutable collector for the same fields, each starting empty. Setters replace one field and
	 * return this for chaining, and build() takes a snapshot of the current values as a new
	 * immutable instance.
	 */
	public static final class Builder {

		/**
		 * Returns a builder with every field empty. Building it right away gives an instance with
		 * the same all-empty content as getDefaultInstance().
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Starts from an existing instance's values. A null source is rejected in the private
		 * constructor.
		 */
		public static Builder copyOf(final AnfeIpcxActiveSessionsCall source) {
			return new Builder(source);
		}

		/**
		 * Reads each field from the store in the same order store() writes them and parses it with
		 * the matching type's factory. A field is set only when that parse returns a present
		 * value; otherwise it stays at its empty default, so a partial store gives a partly filled
		 * builder.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			// Starting from a fresh builder means that fields with no usable entry stay
			// PbOptional.empty().
			final Builder builder = Builder.newInstance();

			// store.getValue returns optional text, which PbDate.fromString turns into an optional
			// date. The isPresent check then guards the call to get().
			final PbOptional<PbDate> date = PbDate.fromString(store.getValue(Values.DATE.getAddress()));
			if (date.isPresent()) {
				builder.setDate(date.get());
			}

			// Both time fields pass false as the second argument of PbTimeOfDay.fromString.
			final PbOptional<PbTimeOfDay> startTime = PbTimeOfDay.fromString(store.getValue(Values.START_TIME.getAddress()), false);
			if (startTime.isPresent()) {
				builder.setStartTime(startTime.get());
			}

			final PbOptional<PbTimeOfDay> connectTime = PbTimeOfDay.fromString(store.getValue(Values.CONNECT_TIME.getAddress()), false);
			if (connectTime.isPresent()) {
				builder.setConnectTime(connectTime.get());
			}

			// Numeric fields go through getValueInt and a fromInt factory instead of text parsing,
			// matching setValueInt in store().
			final PbOptional<PbDuration> duration = PbDuration.fromInt(store.getValueInt(Values.DURATION.getAddress()));
			if (duration.isPresent()) {
				builder.setDuration(duration.get());
			}

			// Id text is accepted only through PbNotEmptyString.fromString. When that gives no
			// value, the id stays empty.
			final PbOptional<PbNotEmptyString> nodeId = PbNotEmptyString.fromString(store.getValue(Values.NODE_ID.getAddress()));
			if (nodeId.isPresent()) {
				builder.setNodeId(nodeId.get());
			}

			final PbOptional<PbNotEmptyString> routeId = PbNotEmptyString.fromString(store.getValue(Values.ROUTE_ID.getAddress()));
			if (routeId.isPresent()) {
				builder.setRouteId(routeId.get());
			}

			// getValueBool already returns an optional Boolean, so no further parse is needed.
			final PbOptional<Boolean> usesRouteSupervision = store.getValueBool(Values.USES_ROUTE_SUPERVISION.getAddress());
			if (usesRouteSupervision.isPresent()) {
				builder.setUsesRouteSupervision(usesRouteSupervision.get());
			}

			// String fields are taken straight from getValue with no parse step.
			final PbOptional<String> usedRegistrationClientName = store.getValue(Values.USED_REGISTRATION_CLIENT_NAME.getAddress());
			if (usedRegistrationClientName.isPresent()) {
				builder.setUsedRegistrationClientName(usedRegistrationClientName.get());
			}

			final PbOptional<String> usedTransportIri = store.getValue(Values.USED_TRANSPORT_IRI.getAddress());
			if (usedTransportIri.isPresent()) {
				builder.setUsedTransportIri(usedTransportIri.get());
			}

			// The call state and the failure reason are restored independently, and either may be
			// present without the other.
			final PbOptional<ActiveCallState> callState = ActiveCallState.fromString(store.getValue(Values.CALL_STATE.getAddress()));
			if (callState.isPresent()) {
				builder.setCallState(callState.get());
			}

			final PbOptional<ActiveCallFailedReason> failedReason = ActiveCallFailedReason.fromString(store.getValue(Values.FAILED_REASON.getAddress()));
			if (failedReason.isPresent()) {
				builder.setFailedReason(failedReason.get());
			}

			final PbOptional<String> telLocalName = store.getValue(Values.TEL_LOCAL_NAME.getAddress());
			if (telLocalName.isPresent()) {
				builder.setTelLocalName(telLocalName.get());
			}

			final PbOptional<String> telLocalNumber = store.getValue(Values.TEL_LOCAL_NUMBER.getAddress());
			if (telLocalNumber.isPresent()) {
				builder.setTelLocalNumber(telLocalNumber.get());
			}

			final PbOptional<String> telRemoteName = store.getValue(Values.TEL_REMOTE_NAME.getAddress());
			if (telRemoteName.isPresent()) {
				builder.setTelRemoteName(telRemoteName.get());
			}

			final PbOptional<String> telRemoteNumber = store.getValue(Values.TEL_REMOTE_NUMBER.getAddress());
			if (telRemoteNumber.isPresent()) {
				builder.setTelRemoteNumber(telRemoteNumber.get());
			}

			// The local and remote SIP IRIs are parsed with SipbnSipIri.fromString, while their
			// display names stay plain strings.
			final PbOptional<SipbnSipIri> sipLocalUri = SipbnSipIri.fromString(store.getValue(Values.SIP_LOCAL_URI.getAddress()));
			if (sipLocalUri.isPresent()) {
				builder.setSipLocalUri(sipLocalUri.get());
			}

			final PbOptional<String> sipLocalName = store.getValue(Values.SIP_LOCAL_NAME.getAddress());
			if (sipLocalName.isPresent()) {
				builder.setSipLocalName(sipLocalName.get());
			}

			final PbOptional<SipbnSipIri> sipRemoteUri = SipbnSipIri.fromString(store.getValue(Values.SIP_REMOTE_URI.getAddress()));
			if (sipRemoteUri.isPresent()) {
				builder.setSipRemoteUri(sipRemoteUri.get());
			}

			final PbOptional<String> sipRemoteName = store.getValue(Values.SIP_REMOTE_NAME.getAddress());
			if (sipRemoteName.isPresent()) {
				builder.setSipRemoteName(sipRemoteName.get());
			}

			// The transport and signalling protocol texts are mapped back with their own
			// fromString methods.
			final PbOptional<AnmMonitorTransportProtocol> transportProtocol = AnmMonitorTransportProtocol.fromString(store.getValue(Values.TRANSPORT_PROTOCOL.getAddress()));
			if (transportProtocol.isPresent()) {
				builder.setTransportProtocol(transportProtocol.get());
			}

			final PbOptional<AnmMonitorSignalingProtocol> signalingProtocol = AnmMonitorSignalingProtocol.fromString(store.getValue(Values.SIGNALING_PROTOCOL.getAddress()));
			if (signalingProtocol.isPresent()) {
				builder.setSignalingProtocol(signalingProtocol.get());
			}

			// The send and receive codecs share AnmMonitorMediaCodec.fromString but read different
			// addresses.
			final PbOptional<AnmMonitorMediaCodec> mediaSendCodec = AnmMonitorMediaCodec.fromString(store.getValue(Values.MEDIA_SEND_CODEC.getAddress()));
			if (mediaSendCodec.isPresent()) {
				builder.setMediaSendCodec(mediaSendCodec.get());
			}

			final PbOptional<AnmMonitorMediaCodec> mediaReceiveCodec = AnmMonitorMediaCodec.fromString(store.getValue(Values.MEDIA_RECEIVE_CODEC.getAddress()));
			if (mediaReceiveCodec.isPresent()) {
				builder.setMediaReceiveCodec(mediaReceiveCodec.get());
			}

			final PbOptional<Boolean> usesRegistration = store.getValueBool(Values.USES_REGISTRATION.getAddress());
			if (usesRegistration.isPresent()) {
				builder.setUsesRegistration(usesRegistration.get());
			}

			// Each RTP counter is read as an int and wrapped by PbIntUnsigned.fromInt, and only a
			// present result is set.
			final PbOptional<PbIntUnsigned> rtpPacketsLost = PbIntUnsigned.fromInt(store.getValueInt(Values.RTP_PACKETS_LOST.getAddress()));
			if (rtpPacketsLost.isPresent()) {
				builder.setRtpPacketsLost(rtpPacketsLost.get());
			}

			final PbOptional<PbIntUnsigned> rtpPacketLossOccurrences = PbIntUnsigned.fromInt(store.getValueInt(Values.RTP_PACKET_LOSS_OCCURRENCES.getAddress()));
			if (rtpPacketLossOccurrences.isPresent()) {
				builder.setRtpPacketLossOccurrences(rtpPacketLossOccurrences.get());
			}

			final PbOptional<PbIntUnsigned> rtpSendPacketsLost = PbIntUnsigned.fromInt(store.getValueInt(Values.RTP_SEND_PACKETS_LOST.getAddress()));
			if (rtpSendPacketsLost.isPresent()) {
				builder.setRtpSendPacketsLost(rtpSendPacketsLost.get());
			}

			final PbOptional<PbIntUnsigned> rtpSendPacketLossOccurrences = PbIntUnsigned.fromInt(store.getValueInt(Values.RTP_SEND_PACKET_LOSS_OCCURRENCES.getAddress()));
			if (rtpSendPacketLossOccurrences.isPresent()) {
				builder.setRtpSendPacketLossOccurrences(rtpSendPacketLossOccurrences.get());
			}

			final PbOptional<PbIntUnsigned> rtpReceiveTotalPackets = PbIntUnsigned.fromInt(store.getValueInt(Values.RTP_RECEIVE_TOTAL_PACKETS.getAddress()));
			if (rtpReceiveTotalPackets.isPresent()) {
				builder.setRtpReceiveTotalPackets(rtpReceiveTotalPackets.get());
			}

			final PbOptional<PbIntUnsigned> rtpSendTotalPackets = PbIntUnsigned.fromInt(store.getValueInt(Values.RTP_SEND_TOTAL_PACKETS.getAddress()));
			if (rtpSendTotalPackets.isPresent()) {
				builder.setRtpSendTotalPackets(rtpSendTotalPackets.get());
			}

			final PbOptional<AnmMonitorRtpProfile> rtpSendProfile = AnmMonitorRtpProfile.fromString(store.getValue(Values.RTP_SEND_PROFILE.getAddress()));
			if (rtpSendProfile.isPresent()) {
				builder.setRtpSendProfile(rtpSendProfile.get());
			}

			final PbOptional<AnmMonitorRtpProfile> rtpReceiveProfile = AnmMonitorRtpProfile.fromString(store.getValue(Values.RTP_RECEIVE_PROFILE.getAddress()));
			if (rtpReceiveProfile.isPresent()) {
				builder.setRtpReceiveProfile(rtpReceiveProfile.get());
			}

			// Priority is the last field read, mirroring its last place in store().
			final PbOptional<AnmMonitorPriority> priority = AnmMonitorPriority.fromString(store.getValue(Values.PRIORITY.getAddress()));
			if (priority.isPresent()) {
				builder.setPriority(priority.get());
			}

			// Returns the builder, not a built instance, so callers can adjust fields before
			// build(). The outer class's restore() builds it directly.
			return builder;
		}

		/**
		 * Every builder field starts as PbOptional.empty(), not null. The getters and the outer
		 * class's store(), hashCode and equals call methods on these values without null checks.
		 */
		private PbOptional<PbDate> date = PbOptional.empty();
		private PbOptional<PbTimeOfDay> startTime = PbOptional.empty();
		private PbOptional<PbTimeOfDay> connectTime = PbOptional.empty();
		private PbOptional<PbDuration> duration = PbOptional.empty();
		private PbOptional<PbNotEmptyString> nodeId = PbOptional.empty();
		private PbOptional<PbNotEmptyString> routeId = PbOptional.empty();
		private PbOptional<Boolean> usesRouteSupervision = PbOptional.empty();
		private PbOptional<String> usedRegistrationClientName = PbOptional.empty();
		private PbOptional<String> usedTransportIri = PbOptional.empty();
		private PbOptional<ActiveCallState> callState = PbOptional.empty();
		private PbOptional<ActiveCallFailedReason> failedReason = PbOptional.empty();
		private PbOptional<String> telLocalName = PbOptional.empty();
		private PbOptional<String> telLocalNumber = PbOptional.empty();
		private PbOptional<String> telRemoteName = PbOptional.empty();
		private PbOptional<String> telRemoteNumber = PbOptional.empty();
		private PbOptional<SipbnSipIri> sipLocalUri = PbOptional.empty();
		private PbOptional<String> sipLocalName = PbOptional.empty();
		private PbOptional<SipbnSipIri> sipRemoteUri = PbOptional.empty();
		private PbOptional<String> sipRemoteName = PbOptional.empty();
		private PbOptional<AnmMonitorTransportProtocol> transportProtocol = PbOptional.empty();
		private PbOptional<AnmMonitorSignalingProtocol> signalingProtocol = PbOptional.empty();
		private PbOptional<AnmMonitorMediaCodec> mediaSendCodec = PbOptional.empty();
		private PbOptional<AnmMonitorMediaCodec> mediaReceiveCodec = PbOptional.empty();
		private PbOptional<Boolean> usesRegistration = PbOptional.empty();
		private PbOptional<PbIntUnsigned> rtpPacketsLost = PbOptional.empty();
		private PbOptional<PbIntUnsigned> rtpPacketLossOccurrences = PbOptional.empty();
		private PbOptional<PbIntUnsigned> rtpSendPacketsLost = PbOptional.empty();
		private PbOptional<PbIntUnsigned> rtpSendPacketLossOccurrences = PbOptional.empty();
		private PbOptional<PbIntUnsigned> rtpReceiveTotalPackets = PbOptional.empty();
		private PbOptional<PbIntUnsigned> rtpSendTotalPackets = PbOptional.empty();
		private PbOptional<AnmMonitorRtpProfile> rtpSendProfile = PbOptional.empty();
		private PbOptional<AnmMonitorRtpProfile> rtpReceiveProfile = PbOptional.empty();
		private PbOptional<AnmMonitorPriority> priority = PbOptional.empty();

		/**
		 * Private, so builders are created only through the static factories newInstance, copyOf
		 * and restore.
		 */
		private Builder() {
		}

		/**
		 * Copies the source's PbOptional references. The source's fields are final, so later
		 * setter calls reassign only the builder's fields and leave the source as it was.
		 */
		private Builder(final AnfeIpcxActiveSessionsCall source) {
			PbArguments.checkNotNull(source, "source");
			this.date = source.date;
			this.startTime = source.startTime;
			this.connectTime = source.connectTime;
			this.duration = source.duration;
			this.nodeId = source.nodeId;
			this.routeId = source.routeId;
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
		}

		/**
		 * Builder getters report the value that build() would copy at this moment.
		 */
		public PbOptional<PbDate> getDate() {
			return this.date;
		}

		/**
		 * Takes the optional itself, so passing PbOptional.empty() clears a field that was set
		 * earlier, and a null optional is rejected by checkNotNull. Each optional-taking setter
		 * below works the same way.
		 */
		public Builder setDate(final PbOptional<PbDate> date) {
			PbArguments.checkNotNull(date, "date");
			this.date = date;
			return this;
		}

		/**
		 * Convenience overload that wraps the plain value with PbOptional.of and delegates to the
		 * optional setter, so both paths end in the same null check on the wrapper.
		 */
		public Builder setDate(final PbDate date) {
			return this.setDate(PbOptional.of(date));
		}

		public PbOptional<PbTimeOfDay> getStartTime() {
			return this.startTime;
		}

		public Builder setStartTime(final PbOptional<PbTimeOfDay> startTime) {
			PbArguments.checkNotNull(startTime, "startTime");
			this.startTime = startTime;
			return this;
		}

		public Builder setStartTime(final PbTimeOfDay startTime) {
			return this.setStartTime(PbOptional.of(startTime));
		}

		public PbOptional<PbTimeOfDay> getConnectTime() {
			return this.connectTime;
		}

		public Builder setConnectTime(final PbOptional<PbTimeOfDay> connectTime) {
			PbArguments.checkNotNull(connectTime, "connectTime");
			this.connectTime = connectTime;
			return this;
		}

		public Builder setConnectTime(final PbTimeOfDay connectTime) {
			return this.setConnectTime(PbOptional.of(connectTime));
		}

		public PbOptional<PbDuration> getDuration() {
			return this.duration;
		}

		public Builder setDuration(final PbOptional<PbDuration> duration) {
			PbArguments.checkNotNull(duration, "duration");
			this.duration = duration;
			return this;
		}

		public Builder setDuration(final PbDuration duration) {
			return this.setDuration(PbOptional.of(duration));
		}

		public PbOptional<PbNotEmptyString> getNodeId() {
			return this.nodeId;
		}

		public Builder setNodeId(final PbOptional<PbNotEmptyString> nodeId) {
			PbArguments.checkNotNull(nodeId, "nodeId");
			this.nodeId = nodeId;
			return this;
		}

		public Builder setNodeId(final PbNotEmptyString nodeId) {
			return this.setNodeId(PbOptional.of(nodeId));
		}

		public PbOptional<PbNotEmptyString> getRouteId() {
			return this.routeId;
		}

		public Builder setRouteId(final PbOptional<PbNotEmptyString> routeId) {
			PbArguments.checkNotNull(routeId, "routeId");
			this.routeId = routeId;
			return this;
		}

		public Builder setRouteId(final PbNotEmptyString routeId) {
			return this.setRouteId(PbOptional.of(routeId));
		}

		public PbOptional<Boolean> getUsesRouteSupervision() {
			return this.usesRouteSupervision;
		}

		public Builder setUsesRouteSupervision(final PbOptional<Boolean> usesRouteSupervision) {
			PbArguments.checkNotNull(usesRouteSupervision, "usesRouteSupervision");
			this.usesRouteSupervision = usesRouteSupervision;
			return this;
		}

		/**
		 * Takes a boxed Boolean, so a literal true or false is autoboxed before being wrapped.
		 */
		public Builder setUsesRouteSupervision(final Boolean usesRouteSupervision) {
			return this.setUsesRouteSupervision(PbOptional.of(usesRouteSupervision));
		}

		public PbOptional<String> getUsedRegistrationClientName() {
			return this.usedRegistrationClientName;
		}

		public Builder setUsedRegistrationClientName(final PbOptional<String> usedRegistrationClientName) {
			PbArguments.checkNotNull(usedRegistrationClientName, "usedRegistrationClientName");
			this.usedRegistrationClientName = usedRegistrationClientName;
			return this;
		}

		public Builder setUsedRegistrationClientName(final String usedRegistrationClientName) {
			return this.setUsedRegistrationClientName(PbOptional.of(usedRegistrationClientName));
		}

		public PbOptional<String> getUsedTransportIri() {
			return this.usedTransportIri;
		}

		public Builder setUsedTransportIri(final PbOptional<String> usedTransportIri) {
			PbArguments.checkNotNull(usedTransportIri, "usedTransportIri");
			this.usedTransportIri = usedTransportIri;
			return this;
		}

		public Builder setUsedTransportIri(final String usedTransportIri) {
			return this.setUsedTransportIri(PbOptional.of(usedTransportIri));
		}

		public PbOptional<ActiveCallState> getCallState() {
			return this.callState;
		}

		public Builder setCallState(final PbOptional<ActiveCallState> callState) {
			PbArguments.checkNotNull(callState, "callState");
			this.callState = callState;
			return this;
		}

		public Builder setCallState(final ActiveCallState callState) {
			return this.setCallState(PbOptional.of(callState));
		}

		public PbOptional<ActiveCallFailedReason> getFailedReason() {
			return this.failedReason;
		}

		public Builder setFailedReason(final PbOptional<ActiveCallFailedReason> failedReason) {
			PbArguments.checkNotNull(failedReason, "failedReason");
			this.failedReason = failedReason;
			return this;
		}

		public Builder setFailedReason(final ActiveCallFailedReason failedReason) {
			return this.setFailedReason(PbOptional.of(failedReason));
		}

		public PbOptional<String> getTelLocalName() {
			return this.telLocalName;
		}

		public Builder setTelLocalName(final PbOptional<String> telLocalName) {
			PbArguments.checkNotNull(telLocalName, "telLocalName");
			this.telLocalName = telLocalName;
			return this;
		}

		public Builder setTelLocalName(final String telLocalName) {
			return this.setTelLocalName(PbOptional.of(telLocalName));
		}

		public PbOptional<String> getTelLocalNumber() {
			return this.telLocalNumber;
		}

		public Builder setTelLocalNumber(final PbOptional<String> telLocalNumber) {
			PbArguments.checkNotNull(telLocalNumber, "telLocalNumber");
			this.telLocalNumber = telLocalNumber;
			return this;
		}

		public Builder setTelLocalNumber(final String telLocalNumber) {
			return this.setTelLocalNumber(PbOptional.of(telLocalNumber));
		}

		public PbOptional<String> getTelRemoteName() {
			return this.telRemoteName;
		}

		public Builder setTelRemoteName(final PbOptional<String> telRemoteName) {
			PbArguments.checkNotNull(telRemoteName, "telRemoteName");
			this.telRemoteName = telRemoteName;
			return this;
		}

		public Builder setTelRemoteName(final String telRemoteName) {
			return this.setTelRemoteName(PbOptional.of(telRemoteName));
		}

		public PbOptional<String> getTelRemoteNumber() {
			return this.telRemoteNumber;
		}

		public Builder setTelRemoteNumber(final PbOptional<String> telRemoteNumber) {
			PbArguments.checkNotNull(telRemoteNumber, "telRemoteNumber");
			this.telRemoteNumber = telRemoteNumber;
			return this;
		}

		public Builder setTelRemoteNumber(final String telRemoteNumber) {
			return this.setTelRemoteNumber(PbOptional.of(telRemoteNumber));
		}

		public PbOptional<SipbnSipIri> getSipLocalUri() {
			return this.sipLocalUri;
		}

		public Builder setSipLocalUri(final PbOptional<SipbnSipIri> sipLocalUri) {
			PbArguments.checkNotNull(sipLocalUri, "sipLocalUri");
			this.sipLocalUri = sipLocalUri;
			return this;
		}

		public Builder setSipLocalUri(final SipbnSipIri sipLocalUri) {
			return this.setSipLocalUri(PbOptional.of(sipLocalUri));
		}

		public PbOptional<String> getSipLocalName() {
			return this.sipLocalName;
		}

		public Builder setSipLocalName(final PbOptional<String> sipLocalName) {
			PbArguments.checkNotNull(sipLocalName, "sipLocalName");
			this.sipLocalName = sipLocalName;
			return this;
		}

		public Builder setSipLocalName(final String sipLocalName) {
			return this.setSipLocalName(PbOptional.of(sipLocalName));
		}

		public PbOptional<SipbnSipIri> getSipRemoteUri() {
			return this.sipRemoteUri;
		}

		public Builder setSipRemoteUri(final PbOptional<SipbnSipIri> sipRemoteUri) {
			PbArguments.checkNotNull(sipRemoteUri, "sipRemoteUri");
			this.sipRemoteUri = sipRemoteUri;
			return this;
		}

		public Builder setSipRemoteUri(final SipbnSipIri sipRemoteUri) {
			return this.setSipRemoteUri(PbOptional.of(sipRemoteUri));
		}

		public PbOptional<String> getSipRemoteName() {
			return this.sipRemoteName;
		}

		public Builder setSipRemoteName(final PbOptional<String> sipRemoteName) {
			PbArguments.checkNotNull(sipRemoteName, "sipRemoteName");
			this.sipRemoteName = sipRemoteName;
			return this;
		}

		public Builder setSipRemoteName(final String sipRemoteName) {
			return this.setSipRemoteName(PbOptional.of(sipRemoteName));
		}

		public PbOptional<AnmMonitorTransportProtocol> getTransportProtocol() {
			return this.transportProtocol;
		}

		public Builder setTransportProtocol(final PbOptional<AnmMonitorTransportProtocol> transportProtocol) {
			PbArguments.checkNotNull(transportProtocol, "transportProtocol");
			this.transportProtocol = transportProtocol;
			return this;
		}

		public Builder setTransportProtocol(final AnmMonitorTransportProtocol transportProtocol) {
			return this.setTransportProtocol(PbOptional.of(transportProtocol));
		}

		public PbOptional<AnmMonitorSignalingProtocol> getSignalingProtocol() {
			return this.signalingProtocol;
		}

		public Builder setSignalingProtocol(final PbOptional<AnmMonitorSignalingProtocol> signalingProtocol) {
			PbArguments.checkNotNull(signalingProtocol, "signalingProtocol");
			this.signalingProtocol = signalingProtocol;
			return this;
		}

		public Builder setSignalingProtocol(final AnmMonitorSignalingProtocol signalingProtocol) {
			return this.setSignalingProtocol(PbOptional.of(signalingProtocol));
		}

		public PbOptional<AnmMonitorMediaCodec> getMediaSendCodec() {
			return this.mediaSendCodec;
		}

		public Builder setMediaSendCodec(final PbOptional<AnmMonitorMediaCodec> mediaSendCodec) {
			PbArguments.checkNotNull(mediaSendCodec, "mediaSendCodec");
			this.mediaSendCodec = mediaSendCodec;
			return this;
		}

		public Builder setMediaSendCodec(final AnmMonitorMediaCodec mediaSendCodec) {
			return this.setMediaSendCodec(PbOptional.of(mediaSendCodec));
		}

		public PbOptional<AnmMonitorMediaCodec> getMediaReceiveCodec() {
			return this.mediaReceiveCodec;
		}

		public Builder setMediaReceiveCodec(final PbOptional<AnmMonitorMediaCodec> mediaReceiveCodec) {
			PbArguments.checkNotNull(mediaReceiveCodec, "mediaReceiveCodec");
			this.mediaReceiveCodec = mediaReceiveCodec;
			return this;
		}

		public Builder setMediaReceiveCodec(final AnmMonitorMediaCodec mediaReceiveCodec) {
			return this.setMediaReceiveCodec(PbOptional.of(mediaReceiveCodec));
		}

		public PbOptional<Boolean> getUsesRegistration() {
			return this.usesRegistration;
		}

		public Builder setUsesRegistration(final PbOptional<Boolean> usesRegistration) {
			PbArguments.checkNotNull(usesRegistration, "usesRegistration");
			this.usesRegistration = usesRegistration;
			return this;
		}

		public Builder setUsesRegistration(final Boolean usesRegistration) {
			return this.setUsesRegistration(PbOptional.of(usesRegistration));
		}

		public PbOptional<PbIntUnsigned> getRtpPacketsLost() {
			return this.rtpPacketsLost;
		}

		public Builder setRtpPacketsLost(final PbOptional<PbIntUnsigned> rtpPacketsLost) {
			PbArguments.checkNotNull(rtpPacketsLost, "rtpPacketsLost");
			this.rtpPacketsLost = rtpPacketsLost;
			return this;
		}

		public Builder setRtpPacketsLost(final PbIntUnsigned rtpPacketsLost) {
			return this.setRtpPacketsLost(PbOptional.of(rtpPacketsLost));
		}

		public PbOptional<PbIntUnsigned> getRtpPacketLossOccurrences() {
			return this.rtpPacketLossOccurrences;
		}

		public Builder setRtpPacketLossOccurrences(final PbOptional<PbIntUnsigned> rtpPacketLossOccurrences) {
			PbArguments.checkNotNull(rtpPacketLossOccurrences, "rtpPacketLossOccurrences");
			this.rtpPacketLossOccurrences = rtpPacketLossOccurrences;
			return this;
		}

		public Builder setRtpPacketLossOccurrences(final PbIntUnsigned rtpPacketLossOccurrences) {
			return this.setRtpPacketLossOccurrences(PbOptional.of(rtpPacketLossOccurrences));
		}

		public PbOptional<PbIntUnsigned> getRtpSendPacketsLost() {
			return this.rtpSendPacketsLost;
		}

		public Builder setRtpSendPacketsLost(final PbOptional<PbIntUnsigned> rtpSendPacketsLost) {
			PbArguments.checkNotNull(rtpSendPacketsLost, "rtpSendPacketsLost");
			this.rtpSendPacketsLost = rtpSendPacketsLost;
			return this;
		}

		public Builder setRtpSendPacketsLost(final PbIntUnsigned rtpSendPacketsLost) {
			return this.setRtpSendPacketsLost(PbOptional.of(rtpSendPacketsLost));
		}

		public PbOptional<PbIntUnsigned> getRtpSendPacketLossOccurrences() {
			return this.rtpSendPacketLossOccurrences;
		}

		public Builder setRtpSendPacketLossOccurrences(final PbOptional<PbIntUnsigned> rtpSendPacketLossOccurrences) {
			PbArguments.checkNotNull(rtpSendPacketLossOccurrences, "rtpSendPacketLossOccurrences");
			this.rtpSendPacketLossOccurrences = rtpSendPacketLossOccurrences;
			return this;
		}

		public Builder setRtpSendPacketLossOccurrences(final PbIntUnsigned rtpSendPacketLossOccurrences) {
			return this.setRtpSendPacketLossOccurrences(PbOptional.of(rtpSendPacketLossOccurrences));
		}

		public PbOptional<PbIntUnsigned> getRtpReceiveTotalPackets() {
			return this.rtpReceiveTotalPackets;
		}

		public Builder setRtpReceiveTotalPackets(final PbOptional<PbIntUnsigned> rtpReceiveTotalPackets) {
			PbArguments.checkNotNull(rtpReceiveTotalPackets, "rtpReceiveTotalPackets");
			this.rtpReceiveTotalPackets = rtpReceiveTotalPackets;
			return this;
		}

		public Builder setRtpReceiveTotalPackets(final PbIntUnsigned rtpReceiveTotalPackets) {
			return this.setRtpReceiveTotalPackets(PbOptional.of(rtpReceiveTotalPackets));
		}

		public PbOptional<PbIntUnsigned> getRtpSendTotalPackets() {
			return this.rtpSendTotalPackets;
		}

		public Builder setRtpSendTotalPackets(final PbOptional<PbIntUnsigned> rtpSendTotalPackets) {
			PbArguments.checkNotNull(rtpSendTotalPackets, "rtpSendTotalPackets");
			this.rtpSendTotalPackets = rtpSendTotalPackets;
			return this;
		}

		public Builder setRtpSendTotalPackets(final PbIntUnsigned rtpSendTotalPackets) {
			return this.setRtpSendTotalPackets(PbOptional.of(rtpSendTotalPackets));
		}

		public PbOptional<AnmMonitorRtpProfile> getRtpSendProfile() {
			return this.rtpSendProfile;
		}

		public Builder setRtpSendProfile(final PbOptional<AnmMonitorRtpProfile> rtpSendProfile) {
			PbArguments.checkNotNull(rtpSendProfile, "rtpSendProfile");
			this.rtpSendProfile = rtpSendProfile;
			return this;
		}

		public Builder setRtpSendProfile(final AnmMonitorRtpProfile rtpSendProfile) {
			return this.setRtpSendProfile(PbOptional.of(rtpSendProfile));
		}

		public PbOptional<AnmMonitorRtpProfile> getRtpReceiveProfile() {
			return this.rtpReceiveProfile;
		}

		public Builder setRtpReceiveProfile(final PbOptional<AnmMonitorRtpProfile> rtpReceiveProfile) {
			PbArguments.checkNotNull(rtpReceiveProfile, "rtpReceiveProfile");
			this.rtpReceiveProfile = rtpReceiveProfile;
			return this;
		}

		public Builder setRtpReceiveProfile(final AnmMonitorRtpProfile rtpReceiveProfile) {
			return this.setRtpReceiveProfile(PbOptional.of(rtpReceiveProfile));
		}

		public PbOptional<AnmMonitorPriority> getPriority() {
			return this.priority;
		}

		/**
		 * The last field setter. Like the others, it returns this so calls can be chained, as in
		 * newInstance().setNodeId(id).setPriority(p).build().
		 */
		public Builder setPriority(final PbOptional<AnmMonitorPriority> priority) {
			PbArguments.checkNotNull(priority, "priority");
			this.priority = priority;
			return this;
		}

		public Builder setPriority(final AnmMonitorPriority priority) {
			return this.setPriority(PbOptional.of(priority));
		}

		/**
		 * Builds a new instance.
		 */
		public AnfeIpcxActiveSessionsCall build() {
			// Each call makes a new instance with its own uncached hash. The builder stays usable
			// and can build again after further changes.
			return new AnfeIpcxActiveSessionsCall(this);
		}

		/**
		 * Returns the {@link PbStore} representation of the current {@link #build()} call.
		 */
		public PbStore store(final PbStoreOptions options) {
			// Builds a throwaway instance and stores it, so the result reflects the builder's
			// current fields.
			return this.build().store(options);
		}

		/**
		 * Hashes a freshly built instance, so each call walks every field again and nothing is
		 * cached on the builder. The value matches hashCode() of build() at that moment.
		 */
		@Override
		public int hashCode() {
			return this.build().hashCode();
		}

		/**
		 * Two builders are equal when the instances they would build are equal, so the result
		 * follows their current fields and can change after any setter call.
		 */
		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}

			// A builder is never equal to a built AnfeIpcxActiveSessionsCall, because that type
			// fails this check.
			if (!(obj instanceof Builder)) {
				return false;
			}

			final Builder other = (Builder)obj;
			return this.build().equals(other.build());
		}

		/**
		 * Shows the store text of what build() would produce now.
		 */
		@Override
		public String toString() {
			return this.build().toString();
		}
	}
}
