/*
 * Holds one call's timing, routing, party, protocol, RTP and recording values as an immutable
 * object, and converts it to and from a PbStore keyed by fixed string addresses. Instances come
 * only from the nested Builder, which can start from five required values, from a copy of an
 * existing call, or from a store. build() hands the builder's current fields to the private
 * constructor. store() writes each field under the address of its Values constant, and
 * Builder.restore reads those same addresses back; it throws when date, start time, node or call
 * state cannot be read and keeps the builder defaults for everything else. The connect-time
 * accessors derive a date-time and durations from two times of day, and equality and hashing cover
 * every value field, with the hash cached in the one non-final field.
 */
package de.galberex.xzwo.anm_monitor.active_calls;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.Booleans;
import de.galberex.pb.PbDate;
import de.galberex.base.DateTime;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbNotEmptyString;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbTimeOfDay;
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
 * Immutable snapshot of one call. It is built only through Builder and can be turned into a
 * PbStore and restored from one.
 */
public final class ActiveCall {

    /**
     * Entry point for turning a store back into a call. Any PbRestorationException comes from
     * Builder.restore, which needs date, start time, node and call state. The build() call that
     * follows does no further validation.
     */
    public static ActiveCall restore(final PbStore store)
            throws PbRestorationException {
        return Builder.restore(store).build();
    }

    /**
     * Calendar day the call started on. It is the only date held; the connect date-time is derived
     * from it together with the two times of day.
     */
    private final PbDate date;
    private final PbTimeOfDay startTime;
    /**
     * Empty when the call has no connect time. Its presence decides whether getConnectDateTime,
     * getConnectingDuration and getConnectedDuration return a value or an empty optional.
     */
    private final PbOptional<PbTimeOfDay> connectTime;
    /**
     * Total duration of the call. getConnectedDuration subtracts the connecting part from it;
     * after a restore it may be zero if the store held no readable duration.
     */
    private final PbDuration duration;
    /**
     * Required and non-empty by type; restore throws if the stored text does not yield a
     * PbNotEmptyString.
     */
    private final PbNotEmptyString node;
    /**
     * Empty when no route is known. store() writes an empty string in that case, and restore only
     * sets it when the stored text parses.
     */
    private final PbOptional<PbNotEmptyString> route;
    private final boolean usesRouteSupervision;
    /**
     * Plain strings default to "" in the builder rather than being optional, so an empty string is
     * the "not known" value for these fields.
     */
    private final String usedRegistrationClientName;
    private final String usedTransportIri;
    /**
     * Required state; restore fails with a missing-address exception when it cannot be parsed from
     * the store.
     */
    private final ActiveCallState callState;
    /**
     * Only written to the store when present, so a call without a failed reason leaves no entry
     * under its address.
     */
    private final PbOptional<ActiveCallFailedReason> failedReason;
    private final String telLocalNumber;
    private final String telLocalName;
    private final String telRemoteNumber;
    private final String telRemoteName;
    /**
     * SIP addresses are optional; an absent one is stored as an empty string and only reinstated
     * on restore when SipbnSipIri.fromString yields a value.
     */
    private final PbOptional<SipbnSipIri> sipLocalUri;
    private final String sipLocalName;
    private final PbOptional<SipbnSipIri> sipRemoteUri;
    private final String sipRemoteName;
    private final PbOptional<AnmMonitorTransportProtocol> transportProtocol;
    private final PbOptional<AnmMonitorSignalingProtocol> signalingProtocol;
    /**
     * Codecs are optional here, but store() writes "unknown" in place of an empty value rather
     * than omitting the entry.
     */
    private final PbOptional<AnmMonitorMediaCodec> mediaSendCodec;
    private final PbOptional<AnmMonitorMediaCodec> mediaReceiveCodec;
    private final boolean usesRegistration;
    /**
     * The six RTP counters are optional unsigned values, stored as plain ints and only when
     * present, so an absent counter and a zero counter stay distinct across store and restore.
     */
    private final PbOptional<PbIntUnsigned> rtpPacketsLost;
    private final PbOptional<PbIntUnsigned> rtpPacketLossOccurrences;
    private final PbOptional<PbIntUnsigned> rtpSendPacketsLost;
    private final PbOptional<PbIntUnsigned> rtpSendPacketLossOccurrences;
    private final PbOptional<PbIntUnsigned> rtpReceiveTotalPackets;
    private final PbOptional<PbIntUnsigned> rtpSendTotalPackets;
    /**
     * RTP profiles follow the same "unknown" placeholder rule as the codecs when absent.
     */
    private final PbOptional<AnmMonitorRtpProfile> rtpSendProfile;
    private final PbOptional<AnmMonitorRtpProfile> rtpReceiveProfile;
    private final PbOptional<AnmMonitorPriority> priority;
    /**
     * Recording mode and status are never optional; the builder starts them at NONE, and store()
     * always writes both.
     */
    private final AnmMonitorRecordingMode recordingMode;
    private final ActiveCallsRecordingStatus recordingStatus;

    /**
     * Lazily filled cache for hashCode, with 0 meaning not yet computed. It is the one field that
     * changes after construction, and equals reads it as a fast mismatch test.
     */
    private int hash;

    /**
     * Called only from Builder.build(). It copies each builder field as is and performs no checks
     * of its own, so any rule on the values has to be enforced by the builder's setters.
     */
    private ActiveCall(final Builder builder) {
        // Guards the only input; every later read assumes a non-null builder.
        PbArguments.checkNotNull(builder, "builder");
        date = builder.date;
        startTime = builder.startTime;
        connectTime = builder.connectTime;
        duration = builder.duration;
        node = builder.node;
        route = builder.route;
        usesRouteSupervision = builder.usesRouteSupervision;
        usedRegistrationClientName = builder.usedRegistrationClientName;
        usedTransportIri = builder.usedTransportIri;
        callState = builder.callState;
        failedReason = builder.failedReason;
        telLocalName = builder.telLocalName;
        telLocalNumber = builder.telLocalNumber;
        telRemoteName = builder.telRemoteName;
        telRemoteNumber = builder.telRemoteNumber;
        sipLocalUri = builder.sipLocalUri;
        sipLocalName = builder.sipLocalName;
        sipRemoteUri = builder.sipRemoteUri;
        sipRemoteName = builder.sipRemoteName;
        transportProtocol = builder.transportProtocol;
        signalingProtocol = builder.signalingProtocol;
        mediaSendCodec = builder.mediaSendCodec;
        mediaReceiveCodec = builder.mediaReceiveCodec;
        usesRegistration = builder.usesRegistration;
        rtpPacketsLost = builder.rtpPacketsLost;
        rtpPacketLossOccurrences = builder.rtpPacketLossOccurrences;
        rtpSendPacketsLost = builder.rtpSendPacketsLost;
        rtpSendPacketLossOccurrences = builder.rtpSendPacketLossOccurrences;
        rtpReceiveTotalPackets = builder.rtpReceiveTotalPackets;
        rtpSendTotalPackets = builder.rtpSendTotalPackets;
        rtpSendProfile = builder.rtpSendProfile;
        rtpReceiveProfile = builder.rtpReceiveProfile;
        priority = builder.priority;
        recordingMode = builder.recordingMode;
        recordingStatus = builder.recordingStatus;
    }

    public PbDate getDate() {
        return date;
    }

    public PbTimeOfDay getStartTime() {
        return startTime;
    }

    /**
     * Combines the call date with the start time; the start is taken to fall on the stored date.
     */
    public DateTime getStartDateTime() {
        return DateTime.newInstance(date, startTime);
    }

    public PbOptional<PbTimeOfDay> getConnectTime() {
        return connectTime;
    }

    /**
     * Returns a full date-time for the connect moment, or empty when no connect time was recorded.
     */
    public PbOptional<DateTime> getConnectDateTime() {
        // Nothing to combine without a connect time, so no date arithmetic is done.
        if (!connectTime.isPresent()) {
            return PbOptional.empty();
        }

        // First placed on the start date; the comparison below decides whether it moves one day
        // later. Example: start 23:50, connect 00:05 on date D gives D 00:05 here, and because
        // 23:50 is later than 00:05 the result becomes D+1 00:05.
        final DateTime connectDateTime = DateTime.newInstance(date, connectTime.get());

        // A connect time earlier than the start time is read as the day after the start date. This
        // assumes the connect came less than 24 hours after the start; a longer gap cannot be told
        // apart from a same-day one.
        if (startTime.compareTo(connectTime.get()) <= 0) {
            // call and connect occurred on the same calendar day
            return PbOptional.of(connectDateTime);
        } else {
            // call and connect occurred on different calendar days
            return PbOptional.of(connectDateTime.addDays(1));
        }
    }

    public PbDuration getDuration() {
        return duration;
    }

    /**
     * Time from start to connect in whole seconds. It is empty when there is no connect time. Like
     * the method above, it assumes the connect came less than a day after the start.
     */
    public PbOptional<PbDuration> getConnectingDuration() {
        // Without a connect time there is no connecting phase, so the result is empty rather than
        // zero.
        if (!connectTime.isPresent()) {
            return PbOptional.empty();
        }

        // Holds the gap in milliseconds between start and connect. Example: start 23:59:30 and
        // connect 00:00:10 takes the second branch, giving 10,000 − 86,370,000 + 86,400,000 =
        // 40,000 ms, which becomes 40 s below.
        final int pastMilliseconds;
        // Equal times count as the same day, so a connect at the very start gives zero, not a full
        // day.
        if (startTime.compareTo(connectTime.get()) <= 0) {
            // call and connect occurred on the same calendar day
            pastMilliseconds = connectTime.get().asMilliseconds() - startTime.asMilliseconds();
        } else {
            // call and connect occurred on different calendar days
            pastMilliseconds =
                    connectTime.get().asMilliseconds() - startTime.asMilliseconds() + (24 * 60 * 60 * 1000);
        }
        // Checks the difference from either branch; adding a whole day in the second branch is
        // what keeps a connect earlier than the start at or above zero.
        PbAsserts.assertGreaterOrEqual(pastMilliseconds, "pastMilliseconds", 0, "0");
        // Integer division truncates toward zero, so 1,999 ms becomes 1 s.
        return PbOptional.of(PbDuration.valueOf(pastMilliseconds / 1000));
    }

    /**
     * Total duration minus the connecting duration; it is empty exactly when there is no connect
     * time. Nothing here checks that the stored duration is at least the connecting time.
     */
    public PbOptional<PbDuration> getConnectedDuration() {
        // Reuses getConnectingDuration so that both results share the same day-rollover and
        // truncation rules.
        final PbOptional<PbDuration> connectingDuration = getConnectingDuration();

        if (!connectingDuration.isPresent()) {
            return PbOptional.empty();
        }

        // Example: a duration of 120 s with a connecting duration of 40 s gives 80 s. The result
        // depends on PbDuration.sub for the case where the connecting time exceeds the total.
        return PbOptional.of(duration.sub(connectingDuration.get()));
    }

    public PbNotEmptyString getNode() {
        return node;
    }

    /**
     * Empty when no route is known; see the field for how absence is stored.
     */
    public PbOptional<PbNotEmptyString> getRoute() {
        return route;
    }

    public boolean isUsesRouteSupervision() {
        return usesRouteSupervision;
    }

    /**
     * Never null when the builder is used, since its setter checks for null; "" is the default
     * when the value was never set.
     */
    public String getUsedRegistrationClientName() {
        return usedRegistrationClientName;
    }

    /**
     * Same defaulting as the other plain strings: "" unless set or restored.
     */
    public String getUsedTransportIri() {
        return usedTransportIri;
    }

    public ActiveCallState getCallState() {
        return callState;
    }

    /**
     * Empty unless set on the builder or found parseable in the store.
     */
    public PbOptional<ActiveCallFailedReason> getFailedReason() {
        return failedReason;
    }

    public String getTelLocalNumber() {
        return telLocalNumber;
    }

    public String getTelLocalName() {
        return telLocalName;
    }

    public String getTelRemoteNumber() {
        return telRemoteNumber;
    }

    public String getTelRemoteName() {
        return telRemoteName;
    }

    public PbOptional<SipbnSipIri> getSipLocalUri() {
        return sipLocalUri;
    }

    public String getSipLocalName() {
        return sipLocalName;
    }

    public PbOptional<SipbnSipIri> getSipRemoteUri() {
        return sipRemoteUri;
    }

    public String getSipRemoteName() {
        return sipRemoteName;
    }

    public PbOptional<AnmMonitorTransportProtocol> getTransportProtocol() {
        return transportProtocol;
    }

    public PbOptional<AnmMonitorSignalingProtocol> getSignalingProtocol() {
        return signalingProtocol;
    }

    public PbOptional<AnmMonitorMediaCodec> getMediaSendCodec() {
        return mediaSendCodec;
    }

    public PbOptional<AnmMonitorMediaCodec> getMediaReceiveCodec() {
        return mediaReceiveCodec;
    }

    /**
     * False unless set; it is a primitive, so there is no "unknown" state distinct from false.
     */
    public boolean isUsesRegistration() {
        return usesRegistration;
    }

    public PbOptional<PbIntUnsigned> getRtpPacketsLost() {
        return rtpPacketsLost;
    }

    public PbOptional<PbIntUnsigned> getRtpPacketLossOccurrences() {
        return rtpPacketLossOccurrences;
    }

    public PbOptional<PbIntUnsigned> getRtpSendPacketsLost() {
        return rtpSendPacketsLost;
    }

    public PbOptional<PbIntUnsigned> getRtpSendPacketLossOccurrences() {
        return rtpSendPacketLossOccurrences;
    }

    public PbOptional<PbIntUnsigned> getRtpReceiveTotalPackets() {
        return rtpReceiveTotalPackets;
    }

    public PbOptional<PbIntUnsigned> getRtpSendTotalPackets() {
        return rtpSendTotalPackets;
    }

    public PbOptional<AnmMonitorRtpProfile> getRtpSendProfile() {
        return rtpSendProfile;
    }

    public PbOptional<AnmMonitorRtpProfile> getRtpReceiveProfile() {
        return rtpReceiveProfile;
    }

    public PbOptional<AnmMonitorPriority> getPriority() {
        return priority;
    }

    /**
     * NONE unless set or restored from a parseable value.
     */
    public AnmMonitorRecordingMode getRecordingMode() {
        return recordingMode;
    }

    /**
     * NONE unless set or restored from a parseable value.
     */
    public ActiveCallsRecordingStatus getRecordingStatus() {
        return recordingStatus;
    }

    /**
     * Writes every field under its fixed address in Values. Absence is encoded differently per
     * field, and restore relies on this. Connect time, route, SIP URIs, transport and signalling
     * protocol become an empty string. Codecs and RTP profiles become "unknown". The failed
     * reason, RTP counters and priority are not written at all.
     */
    public PbStore store() {
        // A fresh store builder for each call, so each call to store() produces a new, independent
        // PbStore.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Date and times are written as text through the monitor's utility classes, and restore
        // reads them back through the matching fromString methods.
        storeBuilder.setValue(Values.DATE.getAddress(), AnmMonitorDateUtils.toString(date));
        storeBuilder.setValue(Values.START_TIME.getAddress(), AnmMonitorTimeUtils.toString(startTime));
        if (connectTime.isPresent()) {
            storeBuilder.setValue(Values.CONNECT_TIME.getAddress(),
                    AnmMonitorTimeUtils.toString(connectTime.get()));
        } else {
            // An empty string is written so the address exists. On restore,
            // AnmMonitorTimeUtils.fromString must turn it back into an empty optional.
            storeBuilder.setValue(Values.CONNECT_TIME.getAddress(), "");
        }
        // Duration is written as an int via intValue(), and restore reads it with getValueInt at
        // the same address.
        storeBuilder.setValueInt(Values.DURATION.getAddress(), duration.intValue());
        // The required node is written directly; restore rebuilds it with
        // PbNotEmptyString.fromString.
        storeBuilder.setValue(Values.NODE.getAddress(), node);
        // An absent route is written as "", so the address always exists. Restore only sets the
        // route when the stored text parses as a non-empty string.
        if (route.isPresent()) {
            storeBuilder.setValue(Values.ROUTE.getAddress(), route.get());
        } else {
            storeBuilder.setValue(Values.ROUTE.getAddress(), "");
        }
        // Written with the general setValue overload, while restore reads it back with
        // getValueBool.
        storeBuilder.setValue(Values.USES_ROUTE_SUPERVISION.getAddress(), usesRouteSupervision);
        // Plain strings are written unchanged, including the empty default.
        storeBuilder.setValue(Values.USED_REGISTRATION_CLIENT_NAME.getAddress(),
                usedRegistrationClientName);
        storeBuilder.setValue(Values.USED_TRANSPORT_IRI.getAddress(), usedTransportIri);
        // Required state written directly; restore parses it with ActiveCallState.fromString and
        // throws if that yields nothing.
        storeBuilder.setValue(Values.CALL_STATE.getAddress(), callState);
        // Written only when present; with no entry at this address, restore keeps the builder's
        // empty default.
        if (failedReason.isPresent()) {
            storeBuilder.setValue(Values.FAILED_REASON.getAddress(), failedReason.get());
        }
        // Local and remote names and numbers are always written, even when they are "".
        storeBuilder.setValue(Values.TEL_LOCAL_NAME.getAddress(), telLocalName);
        storeBuilder.setValue(Values.TEL_LOCAL_NUMBER.getAddress(), telLocalNumber);
        storeBuilder.setValue(Values.TEL_REMOTE_NAME.getAddress(), telRemoteName);
        storeBuilder.setValue(Values.TEL_REMOTE_NUMBER.getAddress(), telRemoteNumber);
        // An absent SIP URI becomes "" so the address exists; restore sets the URI only when
        // SipbnSipIri.fromString returns a value.
        if (sipLocalUri.isPresent()) {
            storeBuilder.setValue(Values.SIP_LOCAL_URI.getAddress(), sipLocalUri.get());
        } else {
            storeBuilder.setValue(Values.SIP_LOCAL_URI.getAddress(), "");
        }
        // Display names are always written, like the telephone strings.
        storeBuilder.setValue(Values.SIP_LOCAL_NAME.getAddress(), sipLocalName);
        if (sipRemoteUri.isPresent()) {
            storeBuilder.setValue(Values.SIP_REMOTE_URI.getAddress(), sipRemoteUri.get());
        } else {
            storeBuilder.setValue(Values.SIP_REMOTE_URI.getAddress(), "");
        }
        storeBuilder.setValue(Values.SIP_REMOTE_NAME.getAddress(), sipRemoteName);
        // Absent transport and signalling protocols are written as "" and restored only when the
        // enum's fromString yields a value.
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
            // Unlike the other optionals, a missing codec is written as "unknown" rather than left
            // empty. Restore passes this text to AnmMonitorMediaCodec.fromString like any other
            // value.
            storeBuilder.setValue(Values.MEDIA_SEND_CODEC.getAddress(), "unknown");
        }
        if (mediaReceiveCodec.isPresent()) {
            storeBuilder.setValue(Values.MEDIA_RECEIVE_CODEC.getAddress(), mediaReceiveCodec.get());
        } else {
            storeBuilder.setValue(Values.MEDIA_RECEIVE_CODEC.getAddress(), "unknown");
        }
        // Written with setValueBool and read back with getValueBool during restore.
        storeBuilder.setValueBool(Values.USES_REGISTRATION.getAddress(), usesRegistration);
        if (rtpPacketsLost.isPresent()) {
            // Counters are stored as plain ints via intValue(). An absent counter leaves no entry
            // at all, so restore sees a missing int rather than zero.
            storeBuilder.setValueInt(Values.RTP_PACKETS_LOST.getAddress(),
                    rtpPacketsLost.get().intValue());
        }
        // Same rule as the first counter: an int entry only when the value is present.
        if (rtpPacketLossOccurrences.isPresent()) {
            storeBuilder.setValueInt(Values.RTP_PACKET_LOSS_OCCURRENCES.getAddress(),
                    rtpPacketLossOccurrences.get().intValue());
        }
        if (rtpSendPacketsLost.isPresent()) {
            storeBuilder.setValueInt(Values.RTP_SEND_PACKETS_LOST.getAddress(),
                    rtpSendPacketsLost.get().intValue());
        }
        if (rtpSendPacketLossOccurrences.isPresent()) {
            storeBuilder.setValueInt(Values.RTP_SEND_PACKET_LOSS_OCCURRENCES.getAddress(),
                    rtpSendPacketLossOccurrences.get().intValue());
        }
        // Packet totals follow the same present-only rule as the loss counters.
        if (rtpReceiveTotalPackets.isPresent()) {
            storeBuilder.setValueInt(Values.RTP_RECEIVE_TOTAL_PACKETS.getAddress(),
                    rtpReceiveTotalPackets.get().intValue());
        }
        if (rtpSendTotalPackets.isPresent()) {
            storeBuilder.setValueInt(Values.RTP_SEND_TOTAL_PACKETS.getAddress(),
                    rtpSendTotalPackets.get().intValue());
        }
        // Profiles are always written, with "unknown" standing in for an empty value.
        if (rtpSendProfile.isPresent()) {
            storeBuilder.setValue(Values.RTP_SEND_PROFILE.getAddress(), rtpSendProfile.get());
        } else {
            // A missing RTP profile is written as "unknown", in the same way as the codecs.
            storeBuilder.setValue(Values.RTP_SEND_PROFILE.getAddress(), "unknown");
        }
        if (rtpReceiveProfile.isPresent()) {
            storeBuilder.setValue(Values.RTP_RECEIVE_PROFILE.getAddress(), rtpReceiveProfile.get());
        } else {
            storeBuilder.setValue(Values.RTP_RECEIVE_PROFILE.getAddress(), "unknown");
        }
        // Priority has no placeholder; an absent priority leaves the address unset, so restore
        // keeps the empty default.
        if (priority.isPresent()) {
            storeBuilder.setValue(Values.PRIORITY.getAddress(), priority.get());
        }
        // Mode and status are written unconditionally because the object always has both.
        storeBuilder.setValue(Values.RECORDING_MODE.getAddress(), recordingMode);
        storeBuilder.setValue(Values.RECORDING_STATUS.getAddress(), recordingStatus);
        // The returned store is also what toString() prints.
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        // Starting point for making a changed copy. The new builder holds this call's values, and
        // this object is never affected by later edits to it.
        return Builder.copyOf(this);
    }

    /**
     * The hash is computed once and cached, because all fields are final. A value of 0 means "not
     * yet computed". A call whose real hash is 0 is recomputed on every call, which is still
     * correct. Threads racing here only write the same value.
     */
    @Override
    public int hashCode() {
        // Reads the cached field once into a local, so the method works with a single value even
        // if another thread writes the cache meanwhile.
        int result = hash;
        if (result == 0) {
            // Combines the fields in the usual multiply-by-31 pattern. The fields must match those
            // compared in equals, so that equal calls always produce equal hashes.
            final int prime = 31;
            result = 1;
            // Each field's own hashCode is called directly, which relies on the builder never
            // letting a null field through.
            result = prime * result + date.hashCode();
            result = prime * result + startTime.hashCode();
            result = prime * result + connectTime.hashCode();
            result = prime * result + duration.hashCode();
            result = prime * result + node.hashCode();
            result = prime * result + route.hashCode();
            // Primitive booleans go through Booleans.hashCode because they have no hashCode method
            // of their own.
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
            // Caches the result so later calls skip the computation, unless the result is 0.
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        // Identity check first; it is cheap and always correct.
        if (this == obj) {
            return true;
        }
        // The instanceof test also returns false for null.
        if (!(obj instanceof ActiveCall)) {
            return false;
        }
        final ActiveCall other = (ActiveCall) obj;
        // The cached hashes are used only as a shortcut to rule out equality, and only when both
        // sides have computed one; 0 means unknown. Every field must still be compared, because
        // equal hashes prove nothing.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        // Compares the same fields as hashCode. A field added to one of the two methods must be
        // added to the other.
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
        // Primitive flags are compared with != rather than equals.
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
        // Reached only when every field matched.
        return true;
    }

    /**
     * The text form is the full store, so it grows with every field added to store().
     */
    @Override
    public String toString() {
        // Builds a complete store on every call, so it is not free to call in tight loops.
        return store().toString();
    }

    /**
     * Mutable collector for an immutable ActiveCall. The five required values are set through the
     * constructor and null-checked there. Every other field has a default, so build() can be
     * called at once.
     */
    public static final class Builder {

        /**
         * Takes exactly the values that the builder has no default for. The private constructor
         * passes each of them through its null-checking setter.
         */
        public static Builder newInstance(final PbDate date,
                final PbTimeOfDay startTime,
                final PbDuration duration,
                final PbNotEmptyString node,
                final ActiveCallState callState) {
            return new Builder(date, startTime, duration, node, callState);
        }

        /**
         * Copies an existing call field by field, for example as the basis of newBuilder().
         */
        public static Builder copyOf(final ActiveCall source) {
            return new Builder(source);
        }

        /**
         * Date, start time, node and call state are required; a missing or unparsable value throws
         * a missing-address exception naming that field. Every other field is optional. If it is
         * absent or does not parse, the builder default is kept, so bad optional data is dropped
         * silently instead of failing the restore.
         */
        public static Builder restore(final PbStore store)
                throws PbRestorationException {
            // The store itself is required; only individual entries inside it may be missing.
            PbArguments.checkNotNull(store, "store");

            // getValue returns an optional string that goes straight into fromString, so a missing
            // address and unparsable text both come back as an empty optional and lead to the same
            // exception.
            final PbOptional<PbDate> date =
                    AnmMonitorDateUtils.fromString(store.getValue(Values.DATE.getAddress()));
            if (!date.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.DATE.getAddress());
            }
            final PbOptional<PbTimeOfDay> startTime =
                    AnmMonitorTimeUtils.fromString(store.getValue(Values.START_TIME.getAddress()));
            if (!startTime.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.START_TIME.getAddress());
            }
            // Read as an int and converted with PbDuration.fromInt; an absent int or a value that
            // fromInt rejects both give an empty optional here.
            PbOptional<PbDuration> duration =
                    PbDuration.fromInt(store.getValueInt(Values.DURATION.getAddress()));
            // A missing or invalid duration is restored as zero instead of failing. Because of
            // this, a restored call can report a connected duration below zero if it has a connect
            // time.
            if (!duration.isPresent()) {
                // a missing duration is restored as zero instead of failing
                duration = PbOptional.of(PbDuration.valueOf(0));
            }
            // Missing text and text that cannot make a non-empty string both end in the exception
            // below.
            final PbOptional<PbNotEmptyString> node =
                    PbNotEmptyString.fromString(store.getValue(Values.NODE.getAddress()));
            if (!node.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.NODE.getAddress());
            }
            // The last of the required values; only after this check are all four known to be
            // present.
            final PbOptional<ActiveCallState> callState =
                    ActiveCallState.fromString(store.getValue(Values.CALL_STATE.getAddress()));
            if (!callState.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.CALL_STATE.getAddress());
            }

            // The required values are checked before the builder is created, so newInstance never
            // receives an empty optional.
            final Builder builder =
                    newInstance(date.get(), startTime.get(), duration.get(), node.get(), callState.get());

            // An empty string written by store() for a missing connect time goes through the same
            // parsing as any other text.
            final PbOptional<PbTimeOfDay> connectTime =
                    AnmMonitorTimeUtils.fromString(store.getValue(Values.CONNECT_TIME.getAddress()));
            // The builder field already defaults to empty, so it is only overwritten when the
            // stored text parsed.
            if (connectTime.isPresent()) {
                builder.setConnectTime(connectTime);
            }

            // A stored "" for a missing route is not set on the builder unless
            // PbNotEmptyString.fromString yields a value for it.
            final PbOptional<PbNotEmptyString> route =
                    PbNotEmptyString.fromString(store.getValue(Values.ROUTE.getAddress()));
            if (route.isPresent()) {
                builder.setRoute(route);
            }

            // Optional flags are only copied when the store holds a readable boolean; otherwise
            // the builder keeps false.
            final PbOptional<Boolean> usesRouteSupervision =
                    store.getValueBool(Values.USES_ROUTE_SUPERVISION.getAddress());
            if (usesRouteSupervision.isPresent()) {
                builder.setUsesRouteSupervision(usesRouteSupervision.get());
            }

            // Plain strings are taken exactly as stored, including an empty one, since only
            // absence of the address is checked.
            final PbOptional<String> usedRegistrationClientName =
                    store.getValue(Values.USED_REGISTRATION_CLIENT_NAME.getAddress());
            if (usedRegistrationClientName.isPresent()) {
                builder.setUsedRegistrationClientName(usedRegistrationClientName.get());
            }

            final PbOptional<String> usedTransportIri =
                    store.getValue(Values.USED_TRANSPORT_IRI.getAddress());
            if (usedTransportIri.isPresent()) {
                builder.setUsedTransportIri(usedTransportIri.get());
            }

            // Present only when store() wrote a failed reason and it parses again.
            final PbOptional<ActiveCallFailedReason> failedReason =
                    ActiveCallFailedReason.fromString(store.getValue(Values.FAILED_REASON.getAddress()));
            if (failedReason.isPresent()) {
                builder.setFailedReason(failedReason);
            }

            // The four telephone strings are each restored independently; a missing one keeps the
            // "" default.
            final PbOptional<String> telLocalNumber =
                    store.getValue(Values.TEL_LOCAL_NUMBER.getAddress());
            if (telLocalNumber.isPresent()) {
                builder.setTelLocalNumber(telLocalNumber.get());
            }

            final PbOptional<String> telLocalName =
                    store.getValue(Values.TEL_LOCAL_NAME.getAddress());
            if (telLocalName.isPresent()) {
                builder.setTelLocalName(telLocalName.get());
            }

            final PbOptional<String> telRemoteNumber =
                    store.getValue(Values.TEL_REMOTE_NUMBER.getAddress());
            if (telRemoteNumber.isPresent()) {
                builder.setTelRemoteNumber(telRemoteNumber.get());
            }

            final PbOptional<String> telRemoteName =
                    store.getValue(Values.TEL_REMOTE_NAME.getAddress());
            if (telRemoteName.isPresent()) {
                builder.setTelRemoteName(telRemoteName.get());
            }

            // An empty stored URI is set only if SipbnSipIri.fromString returns a value for it;
            // otherwise the builder keeps empty.
            final PbOptional<SipbnSipIri> sipLocalUri =
                    SipbnSipIri.fromString(store.getValue(Values.SIP_LOCAL_URI.getAddress()));
            if (sipLocalUri.isPresent()) {
                builder.setSipLocalUri(sipLocalUri);
            }

            final PbOptional<String> sipLocalName =
                    store.getValue(Values.SIP_LOCAL_NAME.getAddress());
            if (sipLocalName.isPresent()) {
                builder.setSipLocalName(sipLocalName.get());
            }

            final PbOptional<SipbnSipIri> sipRemoteUri =
                    SipbnSipIri.fromString(store.getValue(Values.SIP_REMOTE_URI.getAddress()));
            if (sipRemoteUri.isPresent()) {
                builder.setSipRemoteUri(sipRemoteUri);
            }

            final PbOptional<String> sipRemoteName =
                    store.getValue(Values.SIP_REMOTE_NAME.getAddress());
            if (sipRemoteName.isPresent()) {
                builder.setSipRemoteName(sipRemoteName.get());
            }

            // Transport and signalling protocols are parsed from their stored text and ignored
            // when parsing yields nothing.
            final PbOptional<AnmMonitorTransportProtocol> transportProtocol =
                    AnmMonitorTransportProtocol.fromString(store.getValue(Values.TRANSPORT_PROTOCOL.getAddress()));
            if (transportProtocol.isPresent()) {
                builder.setTransportProtocol(transportProtocol);
            }

            final PbOptional<AnmMonitorSignalingProtocol> signalingProtocol =
                    AnmMonitorSignalingProtocol.fromString(store.getValue(Values.SIGNALING_PROTOCOL.getAddress()));
            if (signalingProtocol.isPresent()) {
                builder.setSignalingProtocol(signalingProtocol);
            }

            // The "unknown" text written for a missing codec is parsed here like any other value,
            // and whether it yields a codec depends on AnmMonitorMediaCodec.fromString.
            final PbOptional<AnmMonitorMediaCodec> mediaSendCodec =
                    AnmMonitorMediaCodec.fromString(store.getValue(Values.MEDIA_SEND_CODEC.getAddress()));
            if (mediaSendCodec.isPresent()) {
                builder.setMediaSendCodec(mediaSendCodec);
            }

            final PbOptional<AnmMonitorMediaCodec> mediaReceiveCodec =
                    AnmMonitorMediaCodec.fromString(store.getValue(Values.MEDIA_RECEIVE_CODEC.getAddress()));
            if (mediaReceiveCodec.isPresent()) {
                builder.setMediaReceiveCodec(mediaReceiveCodec);
            }

            // Read with getValueBool, matching the setValueBool used by store().
            final PbOptional<Boolean> usesRegistration =
                    store.getValueBool(Values.USES_REGISTRATION.getAddress());
            if (usesRegistration.isPresent()) {
                builder.setUsesRegistration(usesRegistration.get());
            }

            // The counters go through PbIntUnsigned.fromInt, so a stored value it rejects is
            // treated the same as a missing one.
            final PbOptional<PbIntUnsigned> rtpPacketsLost =
                    PbIntUnsigned.fromInt(store.getValueInt(Values.RTP_PACKETS_LOST.getAddress()));
            if (rtpPacketsLost.isPresent()) {
                builder.setRtpPacketsLost(rtpPacketsLost);
            }

            final PbOptional<PbIntUnsigned> rtpPacketLossOccurrences =
                    PbIntUnsigned.fromInt(store.getValueInt(Values.RTP_PACKET_LOSS_OCCURRENCES.getAddress()));
            if (rtpPacketLossOccurrences.isPresent()) {
                builder.setRtpPacketLossOccurrences(rtpPacketLossOccurrences);
            }

            final PbOptional<PbIntUnsigned> rtpSendPacketsLost =
                    PbIntUnsigned.fromInt(store.getValueInt(Values.RTP_SEND_PACKETS_LOST.getAddress()));
            if (rtpSendPacketsLost.isPresent()) {
                builder.setRtpSendPacketsLost(rtpSendPacketsLost);
            }

            final PbOptional<PbIntUnsigned> rtpSendPacketLossOccurrences =
                    PbIntUnsigned.fromInt(store.getValueInt(Values.RTP_SEND_PACKET_LOSS_OCCURRENCES.getAddress()));
            if (rtpSendPacketLossOccurrences.isPresent()) {
                builder.setRtpSendPacketLossOccurrences(rtpSendPacketLossOccurrences);
            }

            final PbOptional<PbIntUnsigned> rtpReceiveTotalPackets =
                    PbIntUnsigned.fromInt(store.getValueInt(Values.RTP_RECEIVE_TOTAL_PACKETS.getAddress()));
            if (rtpReceiveTotalPackets.isPresent()) {
                builder.setRtpReceiveTotalPackets(rtpReceiveTotalPackets);
            }

            final PbOptional<PbIntUnsigned> rtpSendTotalPackets =
                    PbIntUnsigned.fromInt(store.getValueInt(Values.RTP_SEND_TOTAL_PACKETS.getAddress()));
            if (rtpSendTotalPackets.isPresent()) {
                builder.setRtpSendTotalPackets(rtpSendTotalPackets);
            }

            // Profiles are parsed the same way as the codecs, including the "unknown" placeholder.
            final PbOptional<AnmMonitorRtpProfile> rtpSendProfile =
                    AnmMonitorRtpProfile.fromString(store.getValue(Values.RTP_SEND_PROFILE.getAddress()));
            if (rtpSendProfile.isPresent()) {
                builder.setRtpSendProfile(rtpSendProfile);
            }

            final PbOptional<AnmMonitorRtpProfile> rtpReceiveProfile =
                    AnmMonitorRtpProfile.fromString(store.getValue(Values.RTP_RECEIVE_PROFILE.getAddress()));
            if (rtpReceiveProfile.isPresent()) {
                builder.setRtpReceiveProfile(rtpReceiveProfile);
            }

            // Absent whenever store() had no priority, since nothing was written in that case.
            final PbOptional<AnmMonitorPriority> priority =
                    AnmMonitorPriority.fromString(store.getValue(Values.PRIORITY.getAddress()));
            if (priority.isPresent()) {
                builder.setPriority(priority);
            }

            // If no recording mode or status is stored, or it does not parse, the builder keeps
            // NONE.
            final PbOptional<AnmMonitorRecordingMode> recordingMode =
                    AnmMonitorRecordingMode.fromString(store.getValue(Values.RECORDING_MODE.getAddress()));
            if (recordingMode.isPresent()) {
                builder.setRecordingMode(recordingMode.get());
            }
            final PbOptional<ActiveCallsRecordingStatus> recordingStatus =
                    ActiveCallsRecordingStatus.fromString(store.getValue(Values.RECORDING_STATUS.getAddress()));
            if (recordingStatus.isPresent()) {
                builder.setRecordingStatus(recordingStatus.get());
            }

            // Returned unbuilt so the caller can still adjust values before calling build().
            return builder;
        }

        /**
         * Defaults are used for any field that is not set: optionals are empty, strings are "",
         * booleans are false, and recording mode and status are NONE. The required fields have no
         * default and are always assigned by either constructor.
         */
        private PbDate date;
        /**
         * The required fields start as null and are filled by either constructor.
         */
        private PbTimeOfDay startTime;
        /**
         * The optional fields start as empty optionals, so a freshly made builder can be built
         * without setting them.
         */
        private PbOptional<PbTimeOfDay> connectTime = PbOptional.empty();
        private PbDuration duration;
        private PbNotEmptyString node;
        private PbOptional<PbNotEmptyString> route = PbOptional.empty();
        private boolean usesRouteSupervision = false;
        private String usedRegistrationClientName = "";
        private String usedTransportIri = "";
        private ActiveCallState callState;
        private PbOptional<ActiveCallFailedReason> failedReason = PbOptional.empty();
        private String telLocalNumber = "";
        private String telLocalName = "";
        private String telRemoteNumber = "";
        private String telRemoteName = "";
        private PbOptional<SipbnSipIri> sipLocalUri = PbOptional.empty();
        private String sipLocalName = "";
        private PbOptional<SipbnSipIri> sipRemoteUri = PbOptional.empty();
        private String sipRemoteName = "";
        private PbOptional<AnmMonitorTransportProtocol> transportProtocol = PbOptional.empty();
        private PbOptional<AnmMonitorSignalingProtocol> signalingProtocol = PbOptional.empty();
        private PbOptional<AnmMonitorMediaCodec> mediaSendCodec = PbOptional.empty();
        private PbOptional<AnmMonitorMediaCodec> mediaReceiveCodec = PbOptional.empty();
        /**
         * Has no initializer, so Java's default false applies, the same as usesRouteSupervision.
         */
        private boolean usesRegistration;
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
         * Both recording values start at NONE and stay there unless a setter or restore changes
         * them.
         */
        private AnmMonitorRecordingMode recordingMode = AnmMonitorRecordingMode.NONE;
        private ActiveCallsRecordingStatus recordingStatus = ActiveCallsRecordingStatus.NONE;

        /**
         * This goes through the setters so that the required values get the same null checks as
         * later changes.
         */
        private Builder(final PbDate date,
                final PbTimeOfDay startTime,
                final PbDuration duration,
                final PbNotEmptyString node,
                final ActiveCallState callState) {
            // Each required value goes through its setter, so a null argument meets the same
            // PbArguments.checkNotNull as a later call to that setter would.
            setDate(date);
            setStartTime(startTime);
            setDuration(duration);
            setNode(node);
            setCallState(callState);
        }

        /**
         * Fields are copied by reference. This is only sound because all field types are held as
         * final values in ActiveCall and are never changed through the builder.
         */
        private Builder(final ActiveCall source) {
            // Reads the source's private fields directly; this works because Builder is nested
            // inside ActiveCall.
            PbArguments.checkNotNull(source, "source");
            date = source.date;
            startTime = source.startTime;
            connectTime = source.connectTime;
            duration = source.duration;
            node = source.node;
            route = source.route;
            usesRouteSupervision = source.usesRouteSupervision;
            usedRegistrationClientName = source.usedRegistrationClientName;
            usedTransportIri = source.usedTransportIri;
            callState = source.callState;
            failedReason = source.failedReason;
            telLocalName = source.telLocalName;
            telLocalNumber = source.telLocalNumber;
            telRemoteName = source.telRemoteName;
            telRemoteNumber = source.telRemoteNumber;
            sipLocalUri = source.sipLocalUri;
            sipLocalName = source.sipLocalName;
            sipRemoteUri = source.sipRemoteUri;
            sipRemoteName = source.sipRemoteName;
            transportProtocol = source.transportProtocol;
            signalingProtocol = source.signalingProtocol;
            mediaSendCodec = source.mediaSendCodec;
            mediaReceiveCodec = source.mediaReceiveCodec;
            usesRegistration = source.usesRegistration;
            rtpPacketsLost = source.rtpPacketsLost;
            rtpPacketLossOccurrences = source.rtpPacketLossOccurrences;
            rtpSendPacketsLost = source.rtpSendPacketsLost;
            rtpSendPacketLossOccurrences = source.rtpSendPacketLossOccurrences;
            rtpReceiveTotalPackets = source.rtpReceiveTotalPackets;
            rtpSendTotalPackets = source.rtpSendTotalPackets;
            rtpSendProfile = source.rtpSendProfile;
            rtpReceiveProfile = source.rtpReceiveProfile;
            priority = source.priority;
            recordingMode = source.recordingMode;
            recordingStatus = source.recordingStatus;
        }

        public PbDate getDate() {
            return date;
        }

        public Builder setDate(final PbDate date) {
            PbArguments.checkNotNull(date, "date");
            this.date = date;
            return this;
        }

        public PbTimeOfDay getStartTime() {
            return startTime;
        }

        public Builder setStartTime(final PbTimeOfDay startTime) {
            PbArguments.checkNotNull(startTime, "startTime");
            this.startTime = startTime;
            return this;
        }

        public PbOptional<PbTimeOfDay> getConnectTime() {
            return connectTime;
        }

        /**
         * Accepts an empty optional, which clears a connect time that was set earlier.
         */
        public Builder setConnectTime(final PbOptional<PbTimeOfDay> connectTime) {
            PbArguments.checkNotNull(connectTime, "connectTime");
            this.connectTime = connectTime;
            return this;
        }

        /**
         * Convenience overload that wraps the value in PbOptional.of and then goes through the
         * checked setter above.
         */
        public Builder setConnectTime(final PbTimeOfDay connectTime) {
            return setConnectTime(PbOptional.of(connectTime));
        }

        public PbDuration getDuration() {
            return duration;
        }

        public Builder setDuration(final PbDuration duration) {
            PbArguments.checkNotNull(duration, "duration");
            this.duration = duration;
            return this;
        }

        public PbNotEmptyString getNode() {
            return node;
        }

        public Builder setNode(final PbNotEmptyString node) {
            PbArguments.checkNotNull(node, "node");
            this.node = node;
            return this;
        }

        public PbOptional<PbNotEmptyString> getRoute() {
            return route;
        }

        /**
         * Passing an empty optional clears the route; the overload below wraps a single value.
         */
        public Builder setRoute(final PbOptional<PbNotEmptyString> route) {
            PbArguments.checkNotNull(route, "route");
            this.route = route;
            return this;
        }

        public Builder setRoute(final PbNotEmptyString route) {
            return setRoute(PbOptional.of(route));
        }

        public boolean isUsesRouteSupervision() {
            return usesRouteSupervision;
        }

        /**
         * Primitive flag, so no null check is needed.
         */
        public Builder setUsesRouteSupervision(final boolean usesRouteSupervision) {
            this.usesRouteSupervision = usesRouteSupervision;
            return this;
        }

        public String getUsedRegistrationClientName() {
            return usedRegistrationClientName;
        }

        /**
         * All plain-string setters reject null; use "" for "not known".
         */
        public Builder setUsedRegistrationClientName(final String usedRegistrationClientName) {
            PbArguments.checkNotNull(usedRegistrationClientName, "usedRegistrationClientName");
            this.usedRegistrationClientName = usedRegistrationClientName;
            return this;
        }

        public String getUsedTransportIri() {
            return usedTransportIri;
        }

        public Builder setUsedTransportIri(final String usedTransportIri) {
            PbArguments.checkNotNull(usedTransportIri, "usedTransportIri");
            this.usedTransportIri = usedTransportIri;
            return this;
        }

        public ActiveCallState getCallState() {
            return callState;
        }

        /**
         * Call state can be changed but not cleared, since it has no optional form.
         */
        public Builder setCallState(final ActiveCallState callState) {
            PbArguments.checkNotNull(callState, "callState");
            this.callState = callState;
            return this;
        }

        public PbOptional<ActiveCallFailedReason> getFailedReason() {
            return failedReason;
        }

        /**
         * An empty optional clears the failed reason, which then is not written by store().
         */
        public Builder setFailedReason(final PbOptional<ActiveCallFailedReason> failedReason) {
            PbArguments.checkNotNull(failedReason, "failedReason");
            this.failedReason = failedReason;
            return this;
        }

        public Builder setFailedReason(final ActiveCallFailedReason failedReason) {
            return setFailedReason(PbOptional.of(failedReason));
        }

        public String getTelLocalNumber() {
            return telLocalNumber;
        }

        public Builder setTelLocalNumber(final String telLocalNumber) {
            PbArguments.checkNotNull(telLocalNumber, "telLocalNumber");
            this.telLocalNumber = telLocalNumber;
            return this;
        }

        public String getTelLocalName() {
            return telLocalName;
        }

        public Builder setTelLocalName(final String telLocalName) {
            PbArguments.checkNotNull(telLocalName, "telLocalName");
            this.telLocalName = telLocalName;
            return this;
        }

        public String getTelRemoteNumber() {
            return telRemoteNumber;
        }

        public Builder setTelRemoteNumber(final String telRemoteNumber) {
            PbArguments.checkNotNull(telRemoteNumber, "telRemoteNumber");
            this.telRemoteNumber = telRemoteNumber;
            return this;
        }

        public String getTelRemoteName() {
            return telRemoteName;
        }

        public Builder setTelRemoteName(final String telRemoteName) {
            PbArguments.checkNotNull(telRemoteName, "telRemoteName");
            this.telRemoteName = telRemoteName;
            return this;
        }

        public PbOptional<SipbnSipIri> getSipLocalUri() {
            return sipLocalUri;
        }

        /**
         * SIP URI setters follow the same pair pattern: an optional form that can clear, and a
         * single-value form that wraps.
         */
        public Builder setSipLocalUri(final PbOptional<SipbnSipIri> sipLocalUri) {
            PbArguments.checkNotNull(sipLocalUri, "sipLocalUri");
            this.sipLocalUri = sipLocalUri;
            return this;
        }

        public Builder setSipLocalUri(final SipbnSipIri sipLocalUri) {
            return setSipLocalUri(PbOptional.of(sipLocalUri));
        }

        public String getSipLocalName() {
            return sipLocalName;
        }

        public Builder setSipLocalName(final String sipLocalName) {
            PbArguments.checkNotNull(sipLocalName, "sipLocalName");
            this.sipLocalName = sipLocalName;
            return this;
        }

        public PbOptional<SipbnSipIri> getSipRemoteUri() {
            return sipRemoteUri;
        }

        public Builder setSipRemoteUri(final PbOptional<SipbnSipIri> sipRemoteUri) {
            PbArguments.checkNotNull(sipRemoteUri, "sipRemoteUri");
            this.sipRemoteUri = sipRemoteUri;
            return this;
        }

        public Builder setSipRemoteUri(final SipbnSipIri sipRemoteUri) {
            return setSipRemoteUri(PbOptional.of(sipRemoteUri));
        }

        public String getSipRemoteName() {
            return sipRemoteName;
        }

        public Builder setSipRemoteName(final String sipRemoteName) {
            PbArguments.checkNotNull(sipRemoteName, "sipRemoteName");
            this.sipRemoteName = sipRemoteName;
            return this;
        }

        public PbOptional<AnmMonitorTransportProtocol> getTransportProtocol() {
            return transportProtocol;
        }

        public Builder setTransportProtocol(final PbOptional<AnmMonitorTransportProtocol> transportProtocol) {
            PbArguments.checkNotNull(transportProtocol, "transportProtocol");
            this.transportProtocol = transportProtocol;
            return this;
        }

        public Builder setTransportProtocol(final AnmMonitorTransportProtocol transportProtocol) {
            return setTransportProtocol(PbOptional.of(transportProtocol));
        }

        public PbOptional<AnmMonitorSignalingProtocol> getSignalingProtocol() {
            return signalingProtocol;
        }

        public Builder setSignalingProtocol(final PbOptional<AnmMonitorSignalingProtocol> signalingProtocol) {
            PbArguments.checkNotNull(signalingProtocol, "signalingProtocol");
            this.signalingProtocol = signalingProtocol;
            return this;
        }

        public Builder setSignalingProtocol(final AnmMonitorSignalingProtocol signalingProtocol) {
            return setSignalingProtocol(PbOptional.of(signalingProtocol));
        }

        public PbOptional<AnmMonitorMediaCodec> getMediaSendCodec() {
            return mediaSendCodec;
        }

        /**
         * Codec setters accept an empty optional, which store() later writes as "unknown".
         */
        public Builder setMediaSendCodec(final PbOptional<AnmMonitorMediaCodec> mediaSendCodec) {
            PbArguments.checkNotNull(mediaSendCodec, "mediaSendCodec");
            this.mediaSendCodec = mediaSendCodec;
            return this;
        }

        public Builder setMediaSendCodec(final AnmMonitorMediaCodec mediaSendCodec) {
            return setMediaSendCodec(PbOptional.of(mediaSendCodec));
        }

        public PbOptional<AnmMonitorMediaCodec> getMediaReceiveCodec() {
            return mediaReceiveCodec;
        }

        public Builder setMediaReceiveCodec(final PbOptional<AnmMonitorMediaCodec> mediaReceiveCodec) {
            PbArguments.checkNotNull(mediaReceiveCodec, "mediaReceiveCodec");
            this.mediaReceiveCodec = mediaReceiveCodec;
            return this;
        }

        public Builder setMediaReceiveCodec(final AnmMonitorMediaCodec mediaReceiveCodec) {
            return setMediaReceiveCodec(PbOptional.of(mediaReceiveCodec));
        }

        public boolean isUsesRegistration() {
            return usesRegistration;
        }

        public Builder setUsesRegistration(final boolean usesRegistration) {
            this.usesRegistration = usesRegistration;
            return this;
        }

        public PbOptional<PbIntUnsigned> getRtpPacketsLost() {
            return rtpPacketsLost;
        }

        /**
         * Each RTP counter has three setters: an optional form that can clear, a PbIntUnsigned
         * form that wraps it, and an int form that converts first.
         */
        public Builder setRtpPacketsLost(final PbOptional<PbIntUnsigned> rtpPacketsLost) {
            PbArguments.checkNotNull(rtpPacketsLost, "rtpPacketsLost");
            this.rtpPacketsLost = rtpPacketsLost;
            return this;
        }

        public Builder setRtpPacketsLost(final PbIntUnsigned rtpPacketsLost) {
            return setRtpPacketsLost(PbOptional.of(rtpPacketsLost));
        }

        /**
         * The int form is converted by PbIntUnsigned.valueOf, which decides how negative input is
         * handled. The same applies to the other int counter setters below.
         */
        public Builder setRtpPacketsLost(final int rtpPacketsLost) {
            return setRtpPacketsLost(PbIntUnsigned.valueOf(rtpPacketsLost));
        }

        public PbOptional<PbIntUnsigned> getRtpPacketLossOccurrences() {
            return rtpPacketLossOccurrences;
        }

        public Builder setRtpPacketLossOccurrences(final PbOptional<PbIntUnsigned> rtpPacketLossOccurrences) {
            PbArguments.checkNotNull(rtpPacketLossOccurrences, "rtpPacketLossOccurrences");
            this.rtpPacketLossOccurrences = rtpPacketLossOccurrences;
            return this;
        }

        public Builder setRtpPacketLossOccurrences(final PbIntUnsigned rtpPacketLossOccurrences) {
            return setRtpPacketLossOccurrences(PbOptional.of(rtpPacketLossOccurrences));
        }

        public Builder setRtpPacketLossOccurrences(final int rtpPacketLossOccurrences) {
            return setRtpPacketLossOccurrences(PbIntUnsigned.valueOf(rtpPacketLossOccurrences));
        }

        public PbOptional<PbIntUnsigned> getRtpSendPacketsLost() {
            return rtpSendPacketsLost;
        }

        public Builder setRtpSendPacketsLost(final PbOptional<PbIntUnsigned> rtpSendPacketsLost) {
            PbArguments.checkNotNull(rtpSendPacketsLost, "rtpSendPacketsLost");
            this.rtpSendPacketsLost = rtpSendPacketsLost;
            return this;
        }

        public Builder setRtpSendPacketsLost(final PbIntUnsigned rtpSendPacketsLost) {
            return setRtpSendPacketsLost(PbOptional.of(rtpSendPacketsLost));
        }

        public Builder setRtpSendPacketsLost(final int rtpSendPacketsLost) {
            return setRtpSendPacketsLost(PbIntUnsigned.valueOf(rtpSendPacketsLost));
        }

        public PbOptional<PbIntUnsigned> getRtpSendPacketLossOccurrences() {
            return rtpSendPacketLossOccurrences;
        }

        public Builder setRtpSendPacketLossOccurrences(final PbOptional<PbIntUnsigned> rtpSendPacketLossOccurrences) {
            PbArguments.checkNotNull(rtpSendPacketLossOccurrences, "rtpSendPacketLossOccurrences");
            this.rtpSendPacketLossOccurrences = rtpSendPacketLossOccurrences;
            return this;
        }

        public Builder setRtpSendPacketLossOccurrences(final PbIntUnsigned rtpSendPacketLossOccurrences) {
            return setRtpSendPacketLossOccurrences(PbOptional.of(rtpSendPacketLossOccurrences));
        }

        public Builder setRtpSendPacketLossOccurrences(final int rtpSendPacketLossOccurrences) {
            return setRtpSendPacketLossOccurrences(PbIntUnsigned.valueOf(rtpSendPacketLossOccurrences));
        }

        public PbOptional<PbIntUnsigned> getRtpReceiveTotalPackets() {
            return rtpReceiveTotalPackets;
        }

        public Builder setRtpReceiveTotalPackets(final PbOptional<PbIntUnsigned> rtpReceiveTotalPackets) {
            PbArguments.checkNotNull(rtpReceiveTotalPackets, "rtpReceiveTotalPackets");
            this.rtpReceiveTotalPackets = rtpReceiveTotalPackets;
            return this;
        }

        public Builder setRtpReceiveTotalPackets(final PbIntUnsigned rtpReceiveTotalPackets) {
            return setRtpReceiveTotalPackets(PbOptional.of(rtpReceiveTotalPackets));
        }

        public Builder setRtpReceiveTotalPackets(final int rtpReceiveTotalPackets) {
            return setRtpReceiveTotalPackets(PbIntUnsigned.valueOf(rtpReceiveTotalPackets));
        }

        public PbOptional<PbIntUnsigned> getRtpSendTotalPackets() {
            return rtpSendTotalPackets;
        }

        public Builder setRtpSendTotalPackets(final PbOptional<PbIntUnsigned> rtpSendTotalPackets) {
            PbArguments.checkNotNull(rtpSendTotalPackets, "rtpSendTotalPackets");
            this.rtpSendTotalPackets = rtpSendTotalPackets;
            return this;
        }

        public Builder setRtpSendTotalPackets(final PbIntUnsigned rtpSendTotalPackets) {
            return setRtpSendTotalPackets(PbOptional.of(rtpSendTotalPackets));
        }

        public Builder setRtpSendTotalPackets(final int rtpSendTotalPackets) {
            return setRtpSendTotalPackets(PbIntUnsigned.valueOf(rtpSendTotalPackets));
        }

        public PbOptional<AnmMonitorRtpProfile> getRtpSendProfile() {
            return rtpSendProfile;
        }

        public Builder setRtpSendProfile(final PbOptional<AnmMonitorRtpProfile> rtpSendProfile) {
            PbArguments.checkNotNull(rtpSendProfile, "rtpSendProfile");
            this.rtpSendProfile = rtpSendProfile;
            return this;
        }

        public Builder setRtpSendProfile(final AnmMonitorRtpProfile rtpSendProfile) {
            return setRtpSendProfile(PbOptional.of(rtpSendProfile));
        }

        public PbOptional<AnmMonitorRtpProfile> getRtpReceiveProfile() {
            return rtpReceiveProfile;
        }

        public Builder setRtpReceiveProfile(final PbOptional<AnmMonitorRtpProfile> rtpReceiveProfile) {
            PbArguments.checkNotNull(rtpReceiveProfile, "rtpReceiveProfile");
            this.rtpReceiveProfile = rtpReceiveProfile;
            return this;
        }

        public Builder setRtpReceiveProfile(final AnmMonitorRtpProfile rtpReceiveProfile) {
            return setRtpReceiveProfile(PbOptional.of(rtpReceiveProfile));
        }

        public PbOptional<AnmMonitorPriority> getPriority() {
            return priority;
        }

        /**
         * Clearing the priority means store() writes no entry for it.
         */
        public Builder setPriority(final PbOptional<AnmMonitorPriority> priority) {
            PbArguments.checkNotNull(priority, "priority");
            this.priority = priority;
            return this;
        }

        public Builder setPriority(final AnmMonitorPriority priority) {
            return setPriority(PbOptional.of(priority));
        }

        public AnmMonitorRecordingMode getRecordingMode() {
            return recordingMode;
        }

        /**
         * Recording mode and status have no optional form and cannot be cleared, only replaced.
         */
        public Builder setRecordingMode(final AnmMonitorRecordingMode recordingMode) {
            PbArguments.checkNotNull(recordingMode, "recordingMode");
            this.recordingMode = recordingMode;
            return this;
        }

        public ActiveCallsRecordingStatus getRecordingStatus() {
            return recordingStatus;
        }

        public Builder setRecordingStatus(final ActiveCallsRecordingStatus recordingStatus) {
            PbArguments.checkNotNull(recordingStatus, "recordingStatus");
            this.recordingStatus = recordingStatus;
            return this;
        }

        /**
         * Each call makes a new, independent ActiveCall. Later changes to the builder do not
         * affect calls that were already built.
         */
        public ActiveCall build() {
            // Passes the builder to the constructor, which copies the current field values into
            // the new call.
            return new ActiveCall(this);
        }

        /**
         * Builds a full call first, so the store always reflects the builder's current values.
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * Builders hash and compare by the call they would build now. The result therefore changes
         * if the builder is changed, so a builder must not be changed while it is held as a key in
         * a hash-based collection.
         */
        @Override
        public int hashCode() {
            // Builds a fresh ActiveCall each time, so the cached hash on that temporary object is
            // never reused and every call does the full computation.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            // Identity short-cut before building two calls.
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            // Two builders are equal exactly when the calls they would build now are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            // Prints the store of the call this builder would build now.
            return build().toString();
        }
    }

    /**
     * These strings are the persisted keys used by store() and restore(). Renaming one makes
     * stored data under the old key unreadable: for a required field restore will throw, and for
     * an optional field the value is silently dropped.
     */
    private static enum Values implements PbStoreField {

        /**
         * Each constant's text is the persisted key for one ActiveCall field.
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
         * Created once per constant, when the enum class is initialized.
         */
        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            // The key text is checked for null and turned into a store address a single time, so
            // store() and restore() share the same address objects.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            // The only member PbStoreField requires; both store() and restore() reach every
            // address through it.
            return address;
        }
    }
}
