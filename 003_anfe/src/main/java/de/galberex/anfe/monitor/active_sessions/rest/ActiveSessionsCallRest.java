/*
 * Maps one ActiveSessionsCall to a flat JSON object and back, using the wire keys held by the
 * private Values enum. toJson writes a fixed set of keys. When an optional value is absent it
 * writes "" for most of them and "unknown" for codecs and RTP profiles, and it leaves out the
 * failed reason, the packet counts and the priority entirely. fromJson needs a date, start time,
 * node and call state, throwing PbRestorationException when one does not parse, and defaults the
 * duration to 0. It builds a base call from those values and passes it to copyWithJson.
 * copyWithJson lays every other field over that base, and only a value that parses replaces the
 * base's.
 */
package de.galberex.anfe.monitor.active_sessions.rest;

import de.galberex.anynodemon.activecalls.ActiveSessionsCall;
import de.galberex.anynodemon.activecalls.ActiveSessionsCallFailedReason;
import de.galberex.anynodemon.activecalls.ActiveSessionsCallState;
import de.galberex.base.Arguments;
import de.galberex.base.Count;
import de.galberex.base.Date;
import de.galberex.base.Duration;
import de.galberex.base.JsonObject;
import de.galberex.base.NotEmptyString;
import de.galberex.base.Optional;
import de.galberex.base.PbRestorationException;
import de.galberex.base.Time;
import de.galberex.xzwo.anm_monitor.AnmMonitorDateUtils;
import de.galberex.xzwo.anm_monitor.AnmMonitorMediaCodec;
import de.galberex.xzwo.anm_monitor.AnmMonitorPriority;
import de.galberex.xzwo.anm_monitor.AnmMonitorRtpProfile;
import de.galberex.xzwo.anm_monitor.AnmMonitorSignalingProtocol;
import de.galberex.xzwo.anm_monitor.AnmMonitorTimeUtils;
import de.galberex.xzwo.anm_monitor.AnmMonitorTransportProtocol;
import de.galberex.xzwo.sipbn.SipbnSipIri;

/**
 * Stateless helper with only static methods; the private constructor keeps it from being
 * instantiated.
 */
public final class ActiveSessionsCallRest {

	private ActiveSessionsCallRest() {
	}

	/**
	 * Each block reads one getter and writes one key, so the key set here must stay in step with
	 * what copyWithJson and fromJson read back.
	 */
	public static JsonObject toJson(final ActiveSessionsCall source) {
		Arguments.checkNotNull(source, "source");

		final JsonObject.Builder builder = JsonObject.Builder.newInstance();

		{
			final Date date = source.getDate();
			// Date and start time are written without a presence check, using the same utility
			// classes that fromJson uses to parse them back.
			builder.putString(Values.DATE.toString(), AnmMonitorDateUtils.toString(date));
		}

		{
			final Time startTime = source.getStartTime();
			builder.putString(Values.START_TIME.toString(), AnmMonitorTimeUtils.toString(startTime));
		}

		{
			final Optional<Time> connectTime = source.getConnectTime();
			if (connectTime.isPresent()) {
				builder.putString(Values.CONNECT_TIME.toString(), AnmMonitorTimeUtils.toString(connectTime.get()));
			} else {
				// An absent connect time is written as an empty string, not omitted. On reading,
				// copyWithJson sets connect time only when AnmMonitorTimeUtils.fromString yields a
				// value.
				builder.putString(Values.CONNECT_TIME.toString(), "");
			}
		}

		{
			final Duration duration = source.getDuration();
			// Written as a plain int from intValue; fromJson turns it back with Duration.fromInt
			// and uses 0 when that yields nothing.
			builder.putInt(Values.DURATION.toString(), duration.intValue());
		}

		{
			final NotEmptyString node = source.getNode();
			// The node goes under the key "nodeId" and the route under "routeId", as the Values
			// enum maps them.
			builder.putString(Values.NODE.toString(), node.toString());
		}

		{
			final Optional<NotEmptyString> route = source.getRoute();
			if (route.isPresent()) {
				builder.putString(Values.ROUTE.toString(), route.get().toString());
			} else {
				builder.putString(Values.ROUTE.toString(), "");
			}
		}

		{
			final boolean usesRouteSupervision = source.isUsesRouteSupervision();
			builder.putBool(Values.USES_ROUTE_SUPERVISION.toString(), usesRouteSupervision);
		}

		{
			final String usedRegistrationClientName = source.getUsedRegistrationClientName();
			builder.putString(Values.USED_REGISTRATION_CLIENT_NAME.toString(), usedRegistrationClientName);
		}

		{
			final String usedTransportIri = source.getUsedTransportIri();
			builder.putString(Values.USED_TRANSPORT_IRI.toString(), usedTransportIri);
		}

		{
			final ActiveSessionsCallState callState = source.getCallState();
			builder.putString(Values.CALL_STATE.toString(), callState.toString());
		}

		{
			// Unlike the other optional enum values, an absent failed reason adds no key at all,
			// so readers must expect the key to be missing.
			final Optional<ActiveSessionsCallFailedReason> failedReason = source.getFailedReason();
			if (failedReason.isPresent()) {
				builder.putString(Values.FAILED_REASON.toString(), failedReason.get().toString());
			}
		}

		{
			// The telephone and SIP name and number strings are copied as the getters return them,
			// with no presence handling.
			final String telLocalName = source.getTelLocalName();
			builder.putString(Values.TEL_LOCAL_NAME.toString(), telLocalName);
		}

		{
			final String telLocalNumber = source.getTelLocalNumber();
			builder.putString(Values.TEL_LOCAL_NUMBER.toString(), telLocalNumber);
		}

		{
			final String telRemoteName = source.getTelRemoteName();
			builder.putString(Values.TEL_REMOTE_NAME.toString(), telRemoteName);
		}

		{
			final String telRemoteNumber = source.getTelRemoteNumber();
			builder.putString(Values.TEL_REMOTE_NUMBER.toString(), telRemoteNumber);
		}

		{
			final Optional<SipbnSipIri> sipLocalUri = source.getSipLocalUri();
			if (sipLocalUri.isPresent()) {
				builder.putString(Values.SIP_LOCAL_URI.toString(), sipLocalUri.get().toString());
			} else {
				// Absent SIP URIs, transport protocol and signaling protocol are all written as
				// "", matching the connect-time and route blocks.
				builder.putString(Values.SIP_LOCAL_URI.toString(), "");
			}
		}

		{
			final String sipLocalName = source.getSipLocalName();
			builder.putString(Values.SIP_LOCAL_NAME.toString(), sipLocalName);
		}

		{
			final Optional<SipbnSipIri> sipRemoteUri = source.getSipRemoteUri();
			if (sipRemoteUri.isPresent()) {
				builder.putString(Values.SIP_REMOTE_URI.toString(), sipRemoteUri.get().toString());
			} else {
				builder.putString(Values.SIP_REMOTE_URI.toString(), "");
			}
		}

		{
			final String sipRemoteName = source.getSipRemoteName();
			builder.putString(Values.SIP_REMOTE_NAME.toString(), sipRemoteName);
		}

		{
			final Optional<AnmMonitorTransportProtocol> transportProtocol = source.getTransportProtocol();
			if (transportProtocol.isPresent()) {
				builder.putString(Values.TRANSPORT_PROTOCOL.toString(), transportProtocol.get().toString());
			} else {
				builder.putString(Values.TRANSPORT_PROTOCOL.toString(), "");
			}
		}

		{
			final Optional<AnmMonitorSignalingProtocol> signalingProtocol = source.getSignalingProtocol();
			if (signalingProtocol.isPresent()) {
				builder.putString(Values.SIGNALING_PROTOCOL.toString(), signalingProtocol.get().toString());
			} else {
				builder.putString(Values.SIGNALING_PROTOCOL.toString(), "");
			}
		}

		{
			final Optional<AnmMonitorMediaCodec> mediaSendCodec = source.getMediaSendCodec();
			if (mediaSendCodec.isPresent()) {
				builder.putString(Values.MEDIA_SEND_CODEC.toString(), mediaSendCodec.get().toString());
			} else {
				// Absent media codecs are written as "unknown" rather than "", unlike the other
				// optional strings in this method.
				builder.putString(Values.MEDIA_SEND_CODEC.toString(), "unknown");
			}
		}

		{
			final Optional<AnmMonitorMediaCodec> mediaReceiveCodec = source.getMediaReceiveCodec();
			if (mediaReceiveCodec.isPresent()) {
				builder.putString(Values.MEDIA_RECEIVE_CODEC.toString(), mediaReceiveCodec.get().toString());
			} else {
				builder.putString(Values.MEDIA_RECEIVE_CODEC.toString(), "unknown");
			}
		}

		{
			final boolean usesRegistration = source.isUsesRegistration();
			builder.putBool(Values.USES_REGISTRATION.toString(), usesRegistration);
		}

		{
			// This block and the five RTP count blocks after it omit their key when the count is
			// absent, rather than writing 0 or a placeholder.
			final Optional<Count> rtpPacketsLost = source.getRtpPacketsLost();
			if (rtpPacketsLost.isPresent()) {
				builder.putInt(Values.RTP_PACKETS_LOST.toString(), rtpPacketsLost.get().intValue());
			}
		}

		{
			final Optional<Count> rtpPacketLossOccurrences = source.getRtpPacketLossOccurrences();
			if (rtpPacketLossOccurrences.isPresent()) {
				builder.putInt(Values.RTP_PACKET_LOSS_OCCURRENCES.toString(),
						rtpPacketLossOccurrences.get().intValue());
			}
		}

		{
			final Optional<Count> rtpSendPacketsLost = source.getRtpSendPacketsLost();
			if (rtpSendPacketsLost.isPresent()) {
				builder.putInt(Values.RTP_SEND_PACKETS_LOST.toString(), rtpSendPacketsLost.get().intValue());
			}
		}

		{
			final Optional<Count> rtpSendPacketLossOccurrences = source.getRtpSendPacketLossOccurrences();
			if (rtpSendPacketLossOccurrences.isPresent()) {
				builder.putInt(Values.RTP_SEND_PACKET_LOSS_OCCURRENCES.toString(),
						rtpSendPacketLossOccurrences.get().intValue());
			}
		}

		{
			final Optional<Count> rtpReceiveTotalPackets = source.getRtpReceiveTotalPackets();
			if (rtpReceiveTotalPackets.isPresent()) {
				builder.putInt(Values.RTP_RECEIVE_TOTAL_PACKETS.toString(), rtpReceiveTotalPackets.get().intValue());
			}
		}

		{
			final Optional<Count> rtpSendTotalPackets = source.getRtpSendTotalPackets();
			if (rtpSendTotalPackets.isPresent()) {
				builder.putInt(Values.RTP_SEND_TOTAL_PACKETS.toString(), rtpSendTotalPackets.get().intValue());
			}
		}

		{
			final Optional<AnmMonitorRtpProfile> rtpSendProfile = source.getRtpSendProfile();
			if (rtpSendProfile.isPresent()) {
				builder.putString(Values.RTP_SEND_PROFILE.toString(), rtpSendProfile.get().toString());
			} else {
				// Absent RTP profiles also use the "unknown" placeholder, like the media codecs.
				builder.putString(Values.RTP_SEND_PROFILE.toString(), "unknown");
			}
		}

		{
			final Optional<AnmMonitorRtpProfile> rtpReceiveProfile = source.getRtpReceiveProfile();
			if (rtpReceiveProfile.isPresent()) {
				builder.putString(Values.RTP_RECEIVE_PROFILE.toString(), rtpReceiveProfile.get().toString());
			} else {
				builder.putString(Values.RTP_RECEIVE_PROFILE.toString(), "unknown");
			}
		}

		{
			// Priority is omitted when absent, like the failed reason.
			final Optional<AnmMonitorPriority> priority = source.getPriority();
			if (priority.isPresent()) {
				builder.putString(Values.PRIORITY.toString(), priority.get().toString());
			}
		}

		return builder.build();
	}

	/**
	 * Only date, start time, node and call state can make this throw. For example, an object
	 * without "nodeId" or with an empty node string makes NotEmptyString.fromString yield nothing,
	 * and the exception names the key "nodeId".
	 */
	public static ActiveSessionsCall fromJson(final JsonObject source) throws PbRestorationException {
		Arguments.checkNotNull(source, "source");

		// The date string from getString is handed straight to AnmMonitorDateUtils.fromString,
		// which yields an Optional, so both a missing key and an unparsable value end in the same
		// exception.
		final Optional<Date> date =
				AnmMonitorDateUtils.fromString(source.getString(Values.DATE.toString()));

		if (!date.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.DATE.toString());
		}

		final Optional<Time> startTime =
				AnmMonitorTimeUtils.fromString(source.getString(Values.START_TIME.toString()));

		if (!startTime.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.START_TIME.toString());
		}

		// Duration is not required. If the "duration" key is missing, or Duration.fromInt rejects
		// the int, the call gets Duration.valueOf(0) instead of failing.
		Optional<Duration> duration = Duration.fromInt(source.getInt(Values.DURATION.toString()));

		if (!duration.isPresent()) {
			duration = Optional.of(Duration.valueOf(0));
		}

		final Optional<NotEmptyString> node =
				NotEmptyString.fromString(source.getString(Values.NODE.toString()));

		if (!node.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.NODE.toString());
		}

		// Call state uses the same string form that toJson writes through callState.toString().
		final Optional<ActiveSessionsCallState> callState =
				ActiveSessionsCallState.fromString(source.getString(Values.CALL_STATE.toString()));

		if (!callState.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.CALL_STATE.toString());
		}

		// The builder takes the five values it cannot do without. The built call then serves as
		// the base that copyWithJson fills in from the same JSON object.
		final ActiveSessionsCall.Builder builder = ActiveSessionsCall.Builder.newInstance(date.get(), startTime.get(), duration.get(), node.get(), callState.get());

		return copyWithJson(builder.build(), source);
	}

	/**
	 * Lays the optional fields of object over source. Date, start time, duration, node and call
	 * state are not read here, so they always keep source's values. A key that is missing or does
	 * not parse leaves source's value in place, so JSON cannot clear a field; for example,
	 * "connectTime": "" keeps an existing connect time.
	 */
	public static ActiveSessionsCall copyWithJson(final ActiveSessionsCall source, final JsonObject object) {
		Arguments.checkNotNull(source, "source");
		Arguments.checkNotNull(object, "object");

		final ActiveSessionsCall.Builder builder = source.newBuilder();

		{
			final Optional<Time> connectTime =
					AnmMonitorTimeUtils.fromString(object.getString(Values.CONNECT_TIME.toString()));

			if (connectTime.isPresent()) {
				// Setters for parsed value types take the whole Optional, while the string and
				// boolean setters below take the unwrapped value.
				builder.setConnectTime(connectTime);
			}
		}

		{
			final Optional<NotEmptyString> route =
					NotEmptyString.fromString(object.getString(Values.ROUTE.toString()));

			if (route.isPresent()) {
				builder.setRoute(route);
			}
		}

		{
			// getBool yields nothing for a missing key, and then the builder keeps source's flag.
			final Optional<Boolean> usesRouteSupervision =
					object.getBool(Values.USES_ROUTE_SUPERVISION.toString());

			if (usesRouteSupervision.isPresent()) {
				builder.setUsesRouteSupervision(usesRouteSupervision.get());
			}
		}

		{
			// String fields are taken as given once present, so an empty string from toJson does
			// replace source's value here.
			final Optional<String> usedRegistrationClientName =
					object.getString(Values.USED_REGISTRATION_CLIENT_NAME.toString());

			if (usedRegistrationClientName.isPresent()) {
				builder.setUsedRegistrationClientName(usedRegistrationClientName.get());
			}
		}

		{
			final Optional<String> usedTransportIri =
					object.getString(Values.USED_TRANSPORT_IRI.toString());

			if (usedTransportIri.isPresent()) {
				builder.setUsedTransportIri(usedTransportIri.get());
			}
		}

		{
			final Optional<ActiveSessionsCallFailedReason> failedReason =
					ActiveSessionsCallFailedReason.fromString(object.getString(Values.FAILED_REASON.toString()));

			if (failedReason.isPresent()) {
				builder.setFailedReason(failedReason);
			}
		}

		{
			final Optional<String> telLocalNumber =
					object.getString(Values.TEL_LOCAL_NUMBER.toString());

			if (telLocalNumber.isPresent()) {
				builder.setTelLocalNumber(telLocalNumber.get());
			}
		}

		{
			final Optional<String> telLocalName =
					object.getString(Values.TEL_LOCAL_NAME.toString());

			if (telLocalName.isPresent()) {
				builder.setTelLocalName(telLocalName.get());
			}
		}

		{
			final Optional<String> telRemoteNumber =
					object.getString(Values.TEL_REMOTE_NUMBER.toString());

			if (telRemoteNumber.isPresent()) {
				builder.setTelRemoteNumber(telRemoteNumber.get());
			}
		}

		{
			final Optional<String> telRemoteName =
					object.getString(Values.TEL_REMOTE_NAME.toString());

			if (telRemoteName.isPresent()) {
				builder.setTelRemoteName(telRemoteName.get());
			}
		}

		{
			// URIs, protocols, codecs and profiles are set only when their fromString parse yields
			// a value.
			final Optional<SipbnSipIri> sipLocalUri =
					SipbnSipIri.fromString(object.getString(Values.SIP_LOCAL_URI.toString()));

			if (sipLocalUri.isPresent()) {
				builder.setSipLocalUri(sipLocalUri);
			}
		}

		{
			final Optional<String> sipLocalName =
					object.getString(Values.SIP_LOCAL_NAME.toString());

			if (sipLocalName.isPresent()) {
				builder.setSipLocalName(sipLocalName.get());
			}
		}

		{
			final Optional<SipbnSipIri> sipRemoteUri =
					SipbnSipIri.fromString(object.getString(Values.SIP_REMOTE_URI.toString()));

			if (sipRemoteUri.isPresent()) {
				builder.setSipRemoteUri(sipRemoteUri);
			}
		}

		{
			final Optional<String> sipRemoteName =
					object.getString(Values.SIP_REMOTE_NAME.toString());

			if (sipRemoteName.isPresent()) {
				builder.setSipRemoteName(sipRemoteName.get());
			}
		}

		{
			final Optional<AnmMonitorTransportProtocol> transportProtocol =
					AnmMonitorTransportProtocol.fromString(object.getString(Values.TRANSPORT_PROTOCOL.toString()));

			if (transportProtocol.isPresent()) {
				builder.setTransportProtocol(transportProtocol);
			}
		}

		{
			final Optional<AnmMonitorSignalingProtocol> signalingProtocol =
					AnmMonitorSignalingProtocol.fromString(object.getString(Values.SIGNALING_PROTOCOL.toString()));

			if (signalingProtocol.isPresent()) {
				builder.setSignalingProtocol(signalingProtocol);
			}
		}

		{
			final Optional<AnmMonitorMediaCodec> mediaSendCodec =
					AnmMonitorMediaCodec.fromString(object.getString(Values.MEDIA_SEND_CODEC.toString()));

			if (mediaSendCodec.isPresent()) {
				builder.setMediaSendCodec(mediaSendCodec);
			}
		}

		{
			final Optional<AnmMonitorMediaCodec> mediaReceiveCodec =
					AnmMonitorMediaCodec.fromString(object.getString(Values.MEDIA_RECEIVE_CODEC.toString()));

			if (mediaReceiveCodec.isPresent()) {
				builder.setMediaReceiveCodec(mediaReceiveCodec);
			}
		}

		{
			final Optional<Boolean> usesRegistration =
					object.getBool(Values.USES_REGISTRATION.toString());

			if (usesRegistration.isPresent()) {
				builder.setUsesRegistration(usesRegistration.get());
			}
		}

		{
			// Each count is parsed from getInt through Count.fromInt, and an int that fromInt
			// rejects leaves source's count unchanged, just as a missing key does.
			final Optional<Count> rtpPacketsLost = Count.fromInt(object.getInt(Values.RTP_PACKETS_LOST.toString()));

			if (rtpPacketsLost.isPresent()) {
				builder.setRtpPacketsLost(rtpPacketsLost);
			}
		}

		{
			final Optional<Count> rtpPacketLossOccurrences =
					Count.fromInt(object.getInt(Values.RTP_PACKET_LOSS_OCCURRENCES.toString()));

			if (rtpPacketLossOccurrences.isPresent()) {
				builder.setRtpPacketLossOccurrences(rtpPacketLossOccurrences);
			}
		}

		{
			final Optional<Count> rtpSendPacketsLost =
					Count.fromInt(object.getInt(Values.RTP_SEND_PACKETS_LOST.toString()));

			if (rtpSendPacketsLost.isPresent()) {
				builder.setRtpSendPacketsLost(rtpSendPacketsLost);
			}
		}

		{
			final Optional<Count> rtpSendPacketLossOccurrences =
					Count.fromInt(object.getInt(Values.RTP_SEND_PACKET_LOSS_OCCURRENCES.toString()));

			if (rtpSendPacketLossOccurrences.isPresent()) {
				builder.setRtpSendPacketLossOccurrences(rtpSendPacketLossOccurrences);
			}
		}

		{
			final Optional<Count> rtpReceiveTotalPackets =
					Count.fromInt(object.getInt(Values.RTP_RECEIVE_TOTAL_PACKETS.toString()));

			if (rtpReceiveTotalPackets.isPresent()) {
				builder.setRtpReceiveTotalPackets(rtpReceiveTotalPackets);
			}
		}

		{
			final Optional<Count> rtpSendTotalPackets =
					Count.fromInt(object.getInt(Values.RTP_SEND_TOTAL_PACKETS.toString()));

			if (rtpSendTotalPackets.isPresent()) {
				builder.setRtpSendTotalPackets(rtpSendTotalPackets);
			}
		}

		{
			final Optional<AnmMonitorRtpProfile> rtpSendProfile =
					AnmMonitorRtpProfile.fromString(object.getString(Values.RTP_SEND_PROFILE.toString()));

			if (rtpSendProfile.isPresent()) {
				builder.setRtpSendProfile(rtpSendProfile);
			}
		}

		{
			final Optional<AnmMonitorRtpProfile> rtpReceiveProfile =
					AnmMonitorRtpProfile.fromString(object.getString(Values.RTP_RECEIVE_PROFILE.toString()));

			if (rtpReceiveProfile.isPresent()) {
				builder.setRtpReceiveProfile(rtpReceiveProfile);
			}
		}

		{
			// Priority may be missing, since toJson omits it when absent; then source's priority
			// stays.
			final Optional<AnmMonitorPriority> priority =
					AnmMonitorPriority.fromString(object.getString(Values.PRIORITY.toString()));

			if (priority.isPresent()) {
				builder.setPriority(priority);
			}
		}

		// Produces a new call from source.newBuilder() with the overlaid fields.
		return builder.build();
	}

	/**
	 * Each constant's string is the JSON key used by both directions, so changing one changes the
	 * wire format for writing and reading alike.
	 */
	private enum Values {
		DATE("date"),
		START_TIME("startTime"),
		CONNECT_TIME("connectTime"),
		DURATION("duration"),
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

		private Values(final String name) {
			// Every constant passes a literal, so this check only guards the constructor's
			// contract.
			Arguments.checkNotNull(name, "name");

			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
