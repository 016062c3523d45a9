/*
 * Converts active call records to and from JSON objects whose keys come from the nested Values
 * enum. toJson writes every field of a call. When an optional value is absent it writes an empty
 * string, the word "unknown", or no key at all, depending on the field. fromJson reads date, start
 * time, duration, node and call state, throws if any of these except duration is missing or
 * unparsable, builds a minimal call from them and hands it to copyWithJson. copyWithJson overlays
 * each remaining attribute onto a builder copied from a base call, changing a field only when its
 * value is present and parses. Both directions share the Values keys, so changing a key string
 * changes what is written and what is read.
 */
package de.galberex.anfe.monitor.active_sessions.rest;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDate;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbNotEmptyString;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbTimeOfDay;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.anm_monitor.AnmMonitorDateUtils;
import de.galberex.xzwo.anm_monitor.AnmMonitorMediaCodec;
import de.galberex.xzwo.anm_monitor.AnmMonitorPriority;
import de.galberex.xzwo.anm_monitor.AnmMonitorRtpProfile;
import de.galberex.xzwo.anm_monitor.AnmMonitorSignalingProtocol;
import de.galberex.xzwo.anm_monitor.AnmMonitorTimeUtils;
import de.galberex.xzwo.anm_monitor.AnmMonitorTransportProtocol;
import de.galberex.xzwo.anm_monitor.active_calls.ActiveCall;
import de.galberex.xzwo.anm_monitor.active_calls.ActiveCallFailedReason;
import de.galberex.xzwo.anm_monitor.active_calls.ActiveCallState;
import de.galberex.xzwo.sipbn.SipbnSipIri;

/**
 * Provides JSON conversion for {@link ActiveCall}s.
 */
public final class ActiveSessionsCallRest {
    /**
     * Converts the specified {@link ActiveCall} to JSON.
     *
     * @param source
     *         the active call to be converted to JSON
     * @return a JSON object representing the specified active call
     */
    public static JsonObject toJson(final ActiveCall source) {
        // Rejects a null call through the shared argument check before any builder is created, so
        // the getters below are never called on null.
        PbArguments.checkNotNull(source, "source");

        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        // Date, start time, duration, node and call state are written on every path without
        // presence checks, so the output always contains the keys that fromJson looks up for its
        // mandatory fields.
        final PbDate date = source.getDate();
        // Formatted with AnmMonitorDateUtils.toString, and fromJson parses it back with
        // AnmMonitorDateUtils.fromString, so the two helpers must stay paired for a call to
        // survive a round trip.
        builder.putString(Values.DATE.toString(),
                AnmMonitorDateUtils.toString(date));

        final PbTimeOfDay startTime = source.getStartTime();
        builder.putString(Values.START_TIME.toString(),
                AnmMonitorTimeUtils.toString(startTime));

        // An absent connect time is written as an empty string instead of being left out, so the
        // "connectTime" key is always present; copyWithJson changes the connect time only when
        // AnmMonitorTimeUtils yields a value.
        final PbOptional<PbTimeOfDay> connectTime = source.getConnectTime();
        if (connectTime.isPresent()) {
            builder.putString(Values.CONNECT_TIME.toString(),
                    AnmMonitorTimeUtils.toString(connectTime.get()));
        } else {
            builder.putString(Values.CONNECT_TIME.toString(), "");
        }

        final PbDuration duration = source.getDuration();
        // Duration is written as a plain int through intValue; fromJson reads it with
        // PbDuration.fromInt and falls back to zero when that gives no value.
        builder.putInt(Values.DURATION.toString(),
                duration.intValue());

        final PbNotEmptyString node = source.getNode();
        // Stored under the key "nodeId" (the string of Values.NODE), not "node", and read back in
        // fromJson as a mandatory PbNotEmptyString.
        builder.putString(Values.NODE.toString(),
                node.toString());

        // An absent route follows the connect time pattern: the "routeId" key is written with an
        // empty string rather than omitted.
        final PbOptional<PbNotEmptyString> route = source.getRoute();
        if (route.isPresent()) {
            builder.putString(Values.ROUTE.toString(),
                    route.get().toString());
        } else {
            builder.putString(Values.ROUTE.toString(), "");
        }

        final boolean usesRouteSupervision = source.isUsesRouteSupervision();
        builder.putBool(
                Values.USES_ROUTE_SUPERVISION.toString(),
                usesRouteSupervision);

        // These plain string fields are written exactly as the getters return them, with no
        // presence check or fallback value.
        final String usedRegistrationClientName =
                source.getUsedRegistrationClientName();
        builder.putString(Values.USED_REGISTRATION_CLIENT_NAME.toString(),
                usedRegistrationClientName);

        final String usedTransportIri = source.getUsedTransportIri();
        builder.putString(Values.USED_TRANSPORT_IRI.toString(),
                usedTransportIri);

        final ActiveCallState callState = source.getCallState();
        builder.putString(Values.CALL_STATE.toString(),
                callState.toString());

        // Unlike connect time and route, an absent failed reason leaves the "failedReason" key out
        // entirely, so readers of this JSON must expect the key to be missing.
        final PbOptional<ActiveCallFailedReason> failedReason =
                source.getFailedReason();
        if (failedReason.isPresent()) {
            builder.putString(Values.FAILED_REASON.toString(),
                    failedReason.get().toString());
        }

        final String telLocalName = source.getTelLocalName();
        builder.putString(Values.TEL_LOCAL_NAME.toString(),
                telLocalName);

        final String telLocalNumber = source.getTelLocalNumber();
        builder.putString(Values.TEL_LOCAL_NUMBER.toString(),
                telLocalNumber);

        final String telRemoteName = source.getTelRemoteName();
        builder.putString(Values.TEL_REMOTE_NAME.toString(),
                telRemoteName);

        final String telRemoteNumber = source.getTelRemoteNumber();
        builder.putString(Values.TEL_REMOTE_NUMBER.toString(),
                telRemoteNumber);

        // SIP URIs are written with toString and read back with SipbnSipIri.fromString in
        // copyWithJson; an absent URI becomes an empty string.
        final PbOptional<SipbnSipIri> sipLocalUri = source.getSipLocalUri();
        if (sipLocalUri.isPresent()) {
            builder.putString(Values.SIP_LOCAL_URI.toString(),
                    sipLocalUri.get().toString());
        } else {
            builder.putString(Values.SIP_LOCAL_URI.toString(), "");
        }

        final String sipLocalName = source.getSipLocalName();
        builder.putString(Values.SIP_LOCAL_NAME.toString(),
                sipLocalName);

        final PbOptional<SipbnSipIri> sipRemoteUri = source.getSipRemoteUri();
        if (sipRemoteUri.isPresent()) {
            builder.putString(Values.SIP_REMOTE_URI.toString(),
                    sipRemoteUri.get().toString());
        } else {
            builder.putString(Values.SIP_REMOTE_URI.toString(), "");
        }

        final String sipRemoteName = source.getSipRemoteName();
        builder.putString(Values.SIP_REMOTE_NAME.toString(),
                sipRemoteName);

        // Transport and signaling protocols use the empty string fallback, while the codecs and
        // RTP profiles below use "unknown" instead.
        final PbOptional<AnmMonitorTransportProtocol> transportProtocol =
                source.getTransportProtocol();
        if (transportProtocol.isPresent()) {
            builder.putString(Values.TRANSPORT_PROTOCOL.toString(),
                    transportProtocol.get().toString());
        } else {
            builder.putString(Values.TRANSPORT_PROTOCOL.toString(), "");
        }

        final PbOptional<AnmMonitorSignalingProtocol> signalingProtocol =
                source.getSignalingProtocol();
        if (signalingProtocol.isPresent()) {
            builder.putString(Values.SIGNALING_PROTOCOL.toString(),
                    signalingProtocol.get().toString());
        } else {
            builder.putString(Values.SIGNALING_PROTOCOL.toString(), "");
        }

        final PbOptional<AnmMonitorMediaCodec> mediaSendCodec =
                source.getMediaSendCodec();
        if (mediaSendCodec.isPresent()) {
            builder.putString(Values.MEDIA_SEND_CODEC.toString(),
                    mediaSendCodec.get().toString());
        } else {
            // An absent send codec is written as the literal "unknown"; copyWithJson passes that
            // text to AnmMonitorMediaCodec.fromString and changes the codec only if a value comes
            // back.
            builder.putString(Values.MEDIA_SEND_CODEC.toString(), "unknown");
        }

        final PbOptional<AnmMonitorMediaCodec> mediaReceiveCodec =
                source.getMediaReceiveCodec();
        if (mediaReceiveCodec.isPresent()) {
            builder.putString(Values.MEDIA_RECEIVE_CODEC.toString(),
                    mediaReceiveCodec.get().toString());
        } else {
            builder.putString(Values.MEDIA_RECEIVE_CODEC.toString(), "unknown");
        }

        final boolean usesRegistration = source.isUsesRegistration();
        builder.putBool(Values.USES_REGISTRATION.toString(),
                usesRegistration);

        // The RTP counters are omitted when absent rather than written as zero, so a missing key
        // and a zero count stay distinguishable in the JSON.
        final PbOptional<PbIntUnsigned> rtpPacketsLost =
                source.getRtpPacketsLost();
        if (rtpPacketsLost.isPresent()) {
            builder.putInt(Values.RTP_PACKETS_LOST.toString(),
                    rtpPacketsLost.get().intValue());
        }

        final PbOptional<PbIntUnsigned> rtpPacketLossOccurrences =
                source.getRtpPacketLossOccurrences();
        if (rtpPacketLossOccurrences.isPresent()) {
            builder.putInt(Values.RTP_PACKET_LOSS_OCCURRENCES.toString(),
                    rtpPacketLossOccurrences.get().intValue());
        }

        final PbOptional<PbIntUnsigned> rtpSendPacketsLost =
                source.getRtpSendPacketsLost();
        if (rtpSendPacketsLost.isPresent()) {
            builder.putInt(Values.RTP_SEND_PACKETS_LOST.toString(),
                    rtpSendPacketsLost.get().intValue());
        }

        final PbOptional<PbIntUnsigned> rtpSendPacketLossOccurrences =
                source.getRtpSendPacketLossOccurrences();
        if (rtpSendPacketLossOccurrences.isPresent()) {
            builder.putInt(Values.RTP_SEND_PACKET_LOSS_OCCURRENCES.toString(),
                    rtpSendPacketLossOccurrences.get().intValue());
        }

        final PbOptional<PbIntUnsigned> rtpReceiveTotalPackets =
                source.getRtpReceiveTotalPackets();
        if (rtpReceiveTotalPackets.isPresent()) {
            builder.putInt(Values.RTP_RECEIVE_TOTAL_PACKETS.toString(),
                    rtpReceiveTotalPackets.get().intValue());
        }

        final PbOptional<PbIntUnsigned> rtpSendTotalPackets =
                source.getRtpSendTotalPackets();
        if (rtpSendTotalPackets.isPresent()) {
            builder.putInt(Values.RTP_SEND_TOTAL_PACKETS.toString(),
                    rtpSendTotalPackets.get().intValue());
        }

        // RTP profiles follow the codec rule: when absent, "unknown" is written rather than
        // leaving the key out.
        final PbOptional<AnmMonitorRtpProfile> rtpSendProfile =
                source.getRtpSendProfile();
        if (rtpSendProfile.isPresent()) {
            builder.putString(Values.RTP_SEND_PROFILE.toString(),
                    rtpSendProfile.get().toString());
        } else {
            builder.putString(Values.RTP_SEND_PROFILE.toString(), "unknown");
        }

        final PbOptional<AnmMonitorRtpProfile> rtpReceiveProfile =
                source.getRtpReceiveProfile();
        if (rtpReceiveProfile.isPresent()) {
            builder.putString(Values.RTP_RECEIVE_PROFILE.toString(),
                    rtpReceiveProfile.get().toString());
        } else {
            builder.putString(Values.RTP_RECEIVE_PROFILE.toString(), "unknown");
        }

        // Priority is omitted when absent, like the failed reason and the RTP counters.
        final PbOptional<AnmMonitorPriority> priority = source.getPriority();
        if (priority.isPresent()) {
            builder.putString(Values.PRIORITY.toString(),
                    priority.get().toString());
        }

        return builder.build();
    }

    /**
     * Converts the specified JSON document to its equivalent {@link
     * ActiveCall}.
     * <p>
     * A missing or invalid duration is treated as a duration of zero.
     *
     * @param source
     *         the JSON document that is used as a base for the new {@link
     *         ActiveCall}
     * @return an {@link ActiveCall} that represents the given JSON document
     * @throws PbRestorationException
     *         if the date, start time, node or call state is missing or
     *         invalid
     */
    public static ActiveCall fromJson(final JsonObject source)
            throws PbRestorationException {
        // Rejects a null object with the same argument check used by the other entry points,
        // before any key is looked up.
        PbArguments.checkNotNull(source, "source");

        // The result of getString goes straight into the parser, and only isPresent is tested, so
        // a missing key and an unparsable value lead to the same exception.
        final PbOptional<PbDate> date =
                AnmMonitorDateUtils.fromString(source.getString(Values.DATE.toString()));
        if (!date.isPresent()) {
            // The exception names the JSON key ("date") rather than the enum constant, so callers
            // see the wire name of the failing attribute.
            throw PbRestorationException.newMissingAddressInstance(Values.DATE.toString());
        }

        final PbOptional<PbTimeOfDay> startTime =
                AnmMonitorTimeUtils.fromString(source.getString(Values.START_TIME.toString()));
        if (!startTime.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.START_TIME.toString());
        }

        // Not final because it is replaced below. A JSON object without "duration", or one whose
        // value PbDuration.fromInt rejects, yields a call with duration zero instead of failing.
        PbOptional<PbDuration> duration = PbDuration.fromInt(source.getInt(Values.DURATION.toString()));
        if (!duration.isPresent()) {
            // The default is wrapped in PbOptional so that duration.get() in the builder call
            // works the same way for the parsed and the defaulted case.
            duration = PbOptional.of(PbDuration.valueOf(0));
        }

        final PbOptional<PbNotEmptyString> node =
                PbNotEmptyString.fromString(source.getString(Values.NODE.toString()));
        if (!node.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.NODE.toString());
        }

        // The checks run in the order date, start time, node, call state, so when several of these
        // are missing the exception names the first one, for example "date".
        final PbOptional<ActiveCallState> callState =
                ActiveCallState.fromString(source.getString(Values.CALL_STATE.toString()));
        if (!callState.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.CALL_STATE.toString());
        }

        // The five mandatory values are passed by position, and this order must match the
        // parameter order of ActiveCall.Builder.newInstance.
        final ActiveCall.Builder callBuilder = ActiveCall.Builder.newInstance(
                date.get(),
                startTime.get(),
                duration.get(),
                node.get(),
                callState.get());

        // A minimal call is built and then overlaid with the remaining attributes, so fromJson and
        // copyWithJson share one reading of every optional field; changing how copyWithJson reads
        // a key changes both methods.
        return copyWithJson(callBuilder.build(), source);
    }

    /**
     * Creates a new active call based on the given source call, but using the
     * non-standard properties present in the specified JSON object to override
     * existing properties.
     * <p>
     * Any properties not found in the JSON object remain the same.
     *
     * @param source
     *         the active call that is used as the base for the new active
     *         call
     * @param object
     *         the JSON object containing active call properties, which are
     *         used to modify some of the existing properties
     * @return a new active call containing all properties of the given base
     * active call, plus the non-standard properties found in the specified
     * JSON object
     */
    public static ActiveCall copyWithJson(
            final ActiveCall source,
            final JsonObject object) {
        // Both the base call and the JSON object must be non-null; an empty JSON object leaves
        // every field as it is in the base.
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");

        // Starting from source.newBuilder() keeps date, start time, duration, node and call state
        // from the base, because this method never reads those keys; a "date" present in the
        // object is ignored.
        final ActiveCall.Builder builder = source.newBuilder();

        final PbOptional<PbTimeOfDay> connectTime =
                AnmMonitorTimeUtils.fromString(object.getString(Values.CONNECT_TIME.toString()));
        // A property is set only when its value is present, and no branch clears one, so a value
        // that fails to parse leaves the existing property in place rather than removing it.
        if (connectTime.isPresent()) {
            // Optional-typed properties receive the PbOptional itself, whereas the string and
            // boolean setters below receive the unwrapped value.
            builder.setConnectTime(connectTime);
        }

        final PbOptional<PbNotEmptyString> route =
                PbNotEmptyString.fromString(object.getString(Values.ROUTE.toString()));
        if (route.isPresent()) {
            builder.setRoute(route);
        }

        // Booleans are applied only when getBool yields a value, so a missing key keeps the base
        // call's flag.
        final PbOptional<Boolean> usesRouteSupervision =
                object.getBool(Values.USES_ROUTE_SUPERVISION.toString());
        if (usesRouteSupervision.isPresent()) {
            builder.setUsesRouteSupervision(usesRouteSupervision.get());
        }

        // Plain string attributes are applied as is, with no parsing, whenever getString yields a
        // value, so an empty string from toJson is copied unchanged.
        final PbOptional<String> usedRegistrationClientName =
                object.getString(Values.USED_REGISTRATION_CLIENT_NAME.toString());
        if (usedRegistrationClientName.isPresent()) {
            builder.setUsedRegistrationClientName(usedRegistrationClientName.get());
        }

        final PbOptional<String> usedTransportIri =
                object.getString(Values.USED_TRANSPORT_IRI.toString());
        if (usedTransportIri.isPresent()) {
            builder.setUsedTransportIri(usedTransportIri.get());
        }

        final PbOptional<ActiveCallFailedReason> failedReason =
                ActiveCallFailedReason.fromString(object.getString(Values.FAILED_REASON.toString()));
        if (failedReason.isPresent()) {
            builder.setFailedReason(failedReason);
        }

        // Numbers are read before names here, the reverse of toJson's order. The order has no
        // effect because each attribute sets a different builder property.
        final PbOptional<String> telLocalNumber =
                object.getString(Values.TEL_LOCAL_NUMBER.toString());
        if (telLocalNumber.isPresent()) {
            builder.setTelLocalNumber(telLocalNumber.get());
        }

        final PbOptional<String> telLocalName =
                object.getString(Values.TEL_LOCAL_NAME.toString());
        if (telLocalName.isPresent()) {
            builder.setTelLocalName(telLocalName.get());
        }

        final PbOptional<String> telRemoteNumber =
                object.getString(Values.TEL_REMOTE_NUMBER.toString());
        if (telRemoteNumber.isPresent()) {
            builder.setTelRemoteNumber(telRemoteNumber.get());
        }

        final PbOptional<String> telRemoteName =
                object.getString(Values.TEL_REMOTE_NAME.toString());
        if (telRemoteName.isPresent()) {
            builder.setTelRemoteName(telRemoteName.get());
        }

        final PbOptional<SipbnSipIri> sipLocalUri =
                SipbnSipIri.fromString(object.getString(Values.SIP_LOCAL_URI.toString()));
        if (sipLocalUri.isPresent()) {
            builder.setSipLocalUri(sipLocalUri);
        }

        final PbOptional<String> sipLocalName =
                object.getString(Values.SIP_LOCAL_NAME.toString());
        if (sipLocalName.isPresent()) {
            builder.setSipLocalName(sipLocalName.get());
        }

        final PbOptional<SipbnSipIri> sipRemoteUri =
                SipbnSipIri.fromString(object.getString(Values.SIP_REMOTE_URI.toString()));
        if (sipRemoteUri.isPresent()) {
            builder.setSipRemoteUri(sipRemoteUri);
        }

        final PbOptional<String> sipRemoteName =
                object.getString(Values.SIP_REMOTE_NAME.toString());
        if (sipRemoteName.isPresent()) {
            builder.setSipRemoteName(sipRemoteName.get());
        }

        final PbOptional<AnmMonitorTransportProtocol> transportProtocol =
                AnmMonitorTransportProtocol.fromString(object.getString(
                        Values.TRANSPORT_PROTOCOL.toString()));
        if (transportProtocol.isPresent()) {
            builder.setTransportProtocol(transportProtocol);
        }

        final PbOptional<AnmMonitorSignalingProtocol> signalingProtocol =
                AnmMonitorSignalingProtocol.fromString(object.getString(
                        Values.SIGNALING_PROTOCOL.toString()));
        if (signalingProtocol.isPresent()) {
            builder.setSignalingProtocol(signalingProtocol);
        }

        final PbOptional<AnmMonitorMediaCodec> mediaSendCodec =
                AnmMonitorMediaCodec.fromString(object.getString(Values.MEDIA_SEND_CODEC.toString()));
        if (mediaSendCodec.isPresent()) {
            builder.setMediaSendCodec(mediaSendCodec);
        }

        final PbOptional<AnmMonitorMediaCodec> mediaReceiveCodec =
                AnmMonitorMediaCodec.fromString(object.getString(Values.MEDIA_RECEIVE_CODEC.toString()));
        if (mediaReceiveCodec.isPresent()) {
            builder.setMediaReceiveCodec(mediaReceiveCodec);
        }

        final PbOptional<Boolean> usesRegistration =
                object.getBool(Values.USES_REGISTRATION.toString());
        if (usesRegistration.isPresent()) {
            builder.setUsesRegistration(usesRegistration.get());
        }

        // Counters go through PbIntUnsigned.fromInt, so an integer that it rejects leaves the base
        // counter unchanged instead of raising an error.
        final PbOptional<PbIntUnsigned> rtpPacketsLost =
                PbIntUnsigned.fromInt(object.getInt(Values.RTP_PACKETS_LOST.toString()));
        if (rtpPacketsLost.isPresent()) {
            builder.setRtpPacketsLost(rtpPacketsLost);
        }

        final PbOptional<PbIntUnsigned> rtpPacketLossOccurrences =
                PbIntUnsigned.fromInt(object.getInt(Values.RTP_PACKET_LOSS_OCCURRENCES
                        .toString()));
        if (rtpPacketLossOccurrences.isPresent()) {
            builder.setRtpPacketLossOccurrences(rtpPacketLossOccurrences);
        }

        final PbOptional<PbIntUnsigned> rtpSendPacketsLost =
                PbIntUnsigned.fromInt(object.getInt(Values.RTP_SEND_PACKETS_LOST.toString()));
        if (rtpSendPacketsLost.isPresent()) {
            builder.setRtpSendPacketsLost(rtpSendPacketsLost);
        }

        final PbOptional<PbIntUnsigned> rtpSendPacketLossOccurrences =
                PbIntUnsigned.fromInt(object.getInt(
                        Values.RTP_SEND_PACKET_LOSS_OCCURRENCES.toString()));
        if (rtpSendPacketLossOccurrences.isPresent()) {
            builder.setRtpSendPacketLossOccurrences(rtpSendPacketLossOccurrences);
        }

        final PbOptional<PbIntUnsigned> rtpReceiveTotalPackets =
                PbIntUnsigned.fromInt(object.getInt(Values.RTP_RECEIVE_TOTAL_PACKETS.toString()));
        if (rtpReceiveTotalPackets.isPresent()) {
            builder.setRtpReceiveTotalPackets(rtpReceiveTotalPackets);
        }

        final PbOptional<PbIntUnsigned> rtpSendTotalPackets =
                PbIntUnsigned.fromInt(object.getInt(Values.RTP_SEND_TOTAL_PACKETS.toString()));
        if (rtpSendTotalPackets.isPresent()) {
            builder.setRtpSendTotalPackets(rtpSendTotalPackets);
        }

        final PbOptional<AnmMonitorRtpProfile> rtpSendProfile =
                AnmMonitorRtpProfile.fromString(object.getString(Values.RTP_SEND_PROFILE.toString()));
        if (rtpSendProfile.isPresent()) {
            builder.setRtpSendProfile(rtpSendProfile);
        }

        final PbOptional<AnmMonitorRtpProfile> rtpReceiveProfile =
                AnmMonitorRtpProfile.fromString(object.getString(Values.RTP_RECEIVE_PROFILE.toString()));
        if (rtpReceiveProfile.isPresent()) {
            builder.setRtpReceiveProfile(rtpReceiveProfile);
        }

        // An absent or unparsable priority keeps the base priority, matching toJson, which omits
        // the key when there is none.
        final PbOptional<AnmMonitorPriority> priority =
                AnmMonitorPriority.fromString(object.getString(Values.PRIORITY.toString()));
        if (priority.isPresent()) {
            builder.setPriority(priority);
        }

        return builder.build();
    }

    /**
     * Defines the names of all JSON attributes of an active call.
     */
    private enum Values {
        /**
         * Each constant carries its JSON key string, and toString returns that string, which is
         * why the conversions build every key as Values.X.toString().
         */
        DATE("date"),
        START_TIME("startTime"),
        CONNECT_TIME("connectTime"),
        DURATION("duration"),
        /**
         * The wire key "nodeId" differs from the constant name NODE; ROUTE ("routeId") differs the
         * same way.
         */
        NODE("nodeId"),
        ROUTE("routeId"),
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
        PRIORITY("priority");

        private final String name;

        Values(final String name) {
            // The null check runs while the enum is initialised, so a null key would fail as soon
            // as the class loads rather than at first use.
            PbArguments.checkNotNull(name, "name");

            this.name = name;
        }

        /**
         * This overrides Enum.toString only. name() still returns the constant name, for example
         * "NODE", so using name() in place of toString would write and look up the wrong keys.
         */
        @Override
        public String toString() {
            return name;
        }

    }

    // It is not possible to instantiate this class
    private ActiveSessionsCallRest() {
    }

}
