package de.galberex.anfe.rest.backends.anynode.forwarded_session_recording;

import de.galberex.anfe_ipcx.forwarded_session_recording.AnfeIpcxTelIdent;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.xzwo.tel.TelIdent;

/**
 * Utilities for converting between {@link TelIdent} and
 * {@link AnfeIpcxTelIdent}.
 *
 */
public final class TelIdentRestUtils {
  /**
   * Sets the fields of {@link TelIdent} using a
   * {@link AnfeIpcxTelIdent} struct.
   *
   * @param builder
   *          the builder
   * @param restStruct
   *          the input struct
   * @return the builder
   */
  public static TelIdent.Builder fromIpcxStruct(final TelIdent.Builder builder,
          final AnfeIpcxTelIdent restStruct) {
    // The struct's null check reports the name "object", not "restStruct".
    PbArguments.checkNotNull(builder, "builder");
    PbArguments.checkNotNull(restStruct, "object");
    // Each field is set only when present in the struct, so values already in the builder survive
    // for absent fields. This lets a caller patch an existing builder.
    if (restStruct.getSipCallId().isPresent()) {
      // The Optional-style value is passed as is, not unwrapped, for the SIP fields and the port.
      builder.setSipCallId(restStruct.getSipCallId());
    }
    if (restStruct.getSipLocalTag().isPresent()) {
      builder.setSipLocalTag(restStruct.getSipLocalTag());
    }
    if (restStruct.getSipRemoteTag().isPresent()) {
      builder.setSipRemoteTag(restStruct.getSipRemoteTag());
    }
    if (restStruct.getSipUserAgentDialog().isPresent()) {
      // The struct's user-agent dialog field maps to the builder's XzSipua dialog identifier.
      builder.setSipXzSipuaDialogIdentifier(
              restStruct.getSipUserAgentDialog());
    }
    if (restStruct.getSdpOrigin().isPresent()) {
      // The SDP origin and m-line address are unwrapped with get() before setting, unlike the
      // other fields.
      builder.setSdpOrigin(restStruct.getSdpOrigin().get());
    }
    if (restStruct.getSdpMLineAddress().isPresent()) {
      builder.setSdpMLineAddress(restStruct.getSdpMLineAddress().get());
    }
    if (restStruct.getSdpMLinePort().isPresent()) {
      builder.setSdpMLinePort(restStruct.getSdpMLinePort());
    }
    return builder;
  }

  /**
   * Creates an object of type {@link TelIdent} from an AnfeIpcxTelIdent
   * struct.
   *
   * @param restStruct
   *          the input struct
   * @return The object represented by the AnfeIpcxTelIdent struct.
   * @throws PbConversionException
   *           when the conversion fails
   */
  public static TelIdent fromIpcxStruct(final AnfeIpcxTelIdent restStruct)
          throws PbConversionException {
      // Starts from a fresh builder, so absent struct fields take the builder's initial values.
      return TelIdentRestUtils.fromIpcxStruct(
              TelIdent.Builder.newInstance(), restStruct).build();
  }

  /**
   * Creates an object of type {@link AnfeIpcxTelIdent} as IPCX struct.
   * @param ident
   *          the input object
   * @return The IPCX representation of the input object.
   */
  public static AnfeIpcxTelIdent toIpcxStruct(final TelIdent ident) {
    PbArguments.checkNotNull(ident, "ident");
    // All seven fields are copied unconditionally. Fields empty on the TelIdent are passed through
    // as they are.
    final AnfeIpcxTelIdent.Builder builder = AnfeIpcxTelIdent.Builder
            .newInstance();
    builder.setSipCallId(ident.getSipCallId());
    builder.setSipLocalTag(ident.getSipLocalTag());
    builder.setSipRemoteTag(ident.getSipRemoteTag());
    // The reverse mapping: the XzSipua dialog identifier goes into the user-agent dialog field.
    builder.setSipUserAgentDialog(ident.getSipXzSipuaDialogIdentifier());
    builder.setSdpOrigin(ident.getSdpOrigin());
    builder.setSdpMLineAddress(ident.getSdpMLineAddress());
    builder.setSdpMLinePort(ident.getSdpMLinePort());
    return builder.build();
  }

  /**
   * Default constructor.
   */
  private TelIdentRestUtils() {
  }
}
