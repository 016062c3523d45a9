/*
 * Converts a TelIdent to and from a JSON object whose fields are all optional: SIP call id, local
 * and remote tags, a dialog identifier, SDP origin, and m-line address and port. fromJson parses
 * each present field into a TelIdent.Builder and throws a field-specific exception on a bad value.
 * It then rejects any name that is not a Values constant. toJson writes only the fields present on
 * the TelIdent, under the same names.
 */
package de.galberex.anfe.rest.backends.anynode.forwarded_session_recording;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.base.Enums;
import de.galberex.base.JsonIntFieldValueIsInvalidException;
import de.galberex.base.JsonObject;
import de.galberex.base.JsonStringFieldValueIsInvalidException;
import de.galberex.base.JsonUnknownNameException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo.sdp.SdpAddress;
import de.galberex.xzwo.sdp.SdpOrigin;
import de.galberex.xzwo.sdp.SdpValuePort;
import de.galberex.xzwo.sipsn.SipsnCallId;
import de.galberex.xzwo.sipsn.SipsnTag;
import de.galberex.xzwo.tel.TelIdent;

public final class TelIdentJsonUtils {

  /**
   * The JSON field names. Values.fromString also serves as the whitelist for the unknown-name
   * check in fromJson, so a new field needs a constant here as well as parse and write code.
   */
  private enum Values {
    SIP_CALL_ID("sipCallId"),
    SIP_LOCAL_TAG("sipLocalTag"),
    SIP_REMOTE_TAG("sipRemoteTag"),
    SIP_USER_AGENT_DIALOG("sipUserAgentDialog"),
    SDP_ORIGIN("sdpOrigin"),
    SDP_M_LINE_ADDRESS("sdpMLineAddress"),
    SDP_M_LINE_PORT("sdpMLinePort");

    private final String name;

    private Values(final String name) {
      PbArguments.checkNotNull(name, "name");

      this.name = name;
    }

    @Override
    public String toString() {
      return name;
    }

    public static PbOptional<Values> fromString(final String value) {
      return Enums.fromString(value, values());
    }

    public static PbOptional<Values> fromString(final PbOptional<String> value) {
      return Enums.fromString(value, values());
    }
  }

  private TelIdentJsonUtils() {}

  /**
   * Fills a builder supplied by the caller. Builder fields whose JSON names are absent keep
   * whatever values they already had, and the same builder is returned for chaining.
   */
  public static TelIdent.Builder fromJson(
      final TelIdent.Builder builder, final JsonObject object) throws PbConversionException {
    PbArguments.checkNotNull(builder, "builder");
    PbArguments.checkNotNull(object, "object");

    PbOptional<String> sipCallIdStr = object.getOptionalString2(Values.SIP_CALL_ID.toString(), false);
    if (sipCallIdStr.isPresent()) {
      final PbOptional<SipsnCallId> sipCallId = SipsnCallId.fromString(sipCallIdStr.get());
      if (!sipCallId.isPresent()) {
        throw new JsonStringFieldValueIsInvalidException(
            Values.SIP_CALL_ID.toString(), sipCallIdStr.get());
      }
      // The setter receives the PbOptional itself rather than its content.
      builder.setSipCallId(sipCallId);
    }

    // This one local is reused for every string field in turn: the tags, dialog identifier, SDP
    // origin and m-line address, not only the call id.
    sipCallIdStr = object.getOptionalString2(Values.SIP_LOCAL_TAG.toString(), false);
    if (sipCallIdStr.isPresent()) {
      final PbOptional<SipsnTag> sipLocalTag = SipsnTag.fromString(sipCallIdStr.get());
      if (!sipLocalTag.isPresent()) {
        throw new JsonStringFieldValueIsInvalidException(
            Values.SIP_LOCAL_TAG.toString(), sipCallIdStr.get());
      }
      builder.setSipLocalTag(sipLocalTag);
    }

    sipCallIdStr = object.getOptionalString2(Values.SIP_REMOTE_TAG.toString(), false);
    if (sipCallIdStr.isPresent()) {
      final PbOptional<SipsnTag> sipRemoteTag = SipsnTag.fromString(sipCallIdStr.get());
      if (!sipRemoteTag.isPresent()) {
        throw new JsonStringFieldValueIsInvalidException(
            Values.SIP_REMOTE_TAG.toString(), sipCallIdStr.get());
      }
      builder.setSipRemoteTag(sipRemoteTag);
    }

    sipCallIdStr = object.getOptionalString2(Values.SIP_USER_AGENT_DIALOG.toString(), false);
    if (sipCallIdStr.isPresent()) {
      final PbOptional<PbIdentifier> sipUserAgentDialog = PbIdentifier.fromString(sipCallIdStr.get());
      if (!sipUserAgentDialog.isPresent()) {
        throw new JsonStringFieldValueIsInvalidException(
            Values.SIP_USER_AGENT_DIALOG.toString(), sipCallIdStr.get());
      }
      builder.setSipXzSipuaDialogIdentifier(sipUserAgentDialog);
    }

    // SDP values are decoded rather than looked up. A PbParsingException is therefore wrapped,
    // with its cause, into the invalid-field exception instead of relying on an empty optional.
    sipCallIdStr = object.getOptionalString2(Values.SDP_ORIGIN.toString(), false);
    if (sipCallIdStr.isPresent()) {
      final SdpOrigin sdpOrigin;
      try {
        sdpOrigin = SdpOrigin.decode(sipCallIdStr.get());
      } catch (final PbParsingException e) {
        throw new JsonStringFieldValueIsInvalidException(
            Values.SDP_ORIGIN.toString(), sipCallIdStr.get(), e);
      }
      builder.setSdpOrigin(sdpOrigin);
    }

    sipCallIdStr = object.getOptionalString2(Values.SDP_M_LINE_ADDRESS.toString(), false);
    if (sipCallIdStr.isPresent()) {
      final SdpAddress sdpMLineAddress;
      try {
        sdpMLineAddress = SdpAddress.decode(sipCallIdStr.get());
      } catch (final PbParsingException e) {
        throw new JsonStringFieldValueIsInvalidException(
            Values.SDP_M_LINE_ADDRESS.toString(), sipCallIdStr.get(), e);
      }
      builder.setSdpMLineAddress(sdpMLineAddress);
    }

    // The port is read as an int. A number that SdpValuePort.fromInt rejects raises the int
    // variant of the invalid-field exception.
    final PbOptional<Integer> sdpMLinePortInt =
        object.getOptionalInt2(Values.SDP_M_LINE_PORT.toString(), false);
    if (sdpMLinePortInt.isPresent()) {
      final PbOptional<SdpValuePort> sdpMLinePort = SdpValuePort.fromInt(sdpMLinePortInt.get());
      if (!sdpMLinePort.isPresent()) {
        throw new JsonIntFieldValueIsInvalidException(
            Values.SDP_M_LINE_PORT.toString(), sdpMLinePortInt.get());
      }
      builder.setSdpMLinePort(sdpMLinePort);
    }

    // This runs only after all known fields have been parsed and set. If an unknown name throws
    // here, the caller's builder has already been modified.
    for (final String name : object.keySet()) {
      if (!Values.fromString(name).isPresent()) {
        throw new JsonUnknownNameException(name);
      }
    }

    return builder;
  }

  /**
   * Starts from a fresh builder, so only the fields present in the JSON are set before build.
   */
  public static TelIdent fromJson(final JsonObject object) throws PbConversionException {
    return fromJson(TelIdent.Builder.newInstance(), object).build();
  }

  /**
   * SIP tags, call id and dialog identifier are written with toString, SDP origin and address with
   * encode, and the port as an int. Absent fields are omitted rather than written as null.
   */
  public static JsonObject toJson(final TelIdent ident) {
    PbArguments.checkNotNull(ident, "ident");

    final JsonObject.Builder builder = JsonObject.Builder.newInstance();

    if (ident.getSipCallId().isPresent()) {
      builder.putString(Values.SIP_CALL_ID.toString(), ident.getSipCallId().get().toString());
    }

    if (ident.getSipLocalTag().isPresent()) {
      builder.putString(Values.SIP_LOCAL_TAG.toString(), ident.getSipLocalTag().get().toString());
    }

    if (ident.getSipRemoteTag().isPresent()) {
      builder.putString(Values.SIP_REMOTE_TAG.toString(), ident.getSipRemoteTag().get().toString());
    }

    if (ident.getSipXzSipuaDialogIdentifier().isPresent()) {
      builder.putString(
          Values.SIP_USER_AGENT_DIALOG.toString(),
          ident.getSipXzSipuaDialogIdentifier().get().toString());
    }

    if (ident.getSdpOrigin().isPresent()) {
      builder.putString(Values.SDP_ORIGIN.toString(), ident.getSdpOrigin().get().encode());
    }

    if (ident.getSdpMLineAddress().isPresent()) {
      builder.putString(
          Values.SDP_M_LINE_ADDRESS.toString(), ident.getSdpMLineAddress().get().encode());
    }

    if (ident.getSdpMLinePort().isPresent()) {
      builder.putInt(Values.SDP_M_LINE_PORT.toString(), ident.getSdpMLinePort().get().intValue());
    }

    return builder.build();
  }
}
