package de.galberex.anfe.rest.backends.anynode.forwarded_session_recording;

import de.galberex.anfe_ipcx.forwarded_session_recording.AnfeIpcxSetMuteData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;

/**
 * Utilities for converting between SetMuteRequestData and
 * AnfeIpcxSetMuteData.
 */
public final class SetMuteRequestDataUtils {

  /**
   * Default constructor.
   */
  private SetMuteRequestDataUtils() {
  }

  /**
   * Creates a {@link SetMuteRequestData} object from an IPCX struct.
   *
   * @param restStruct
   *          the input struct
   * @return The object represented by the IPC struct
   * @throws PbConversionException
   *           when the conversion fails
   */
  public static SetMuteRequestData fromIpcxStruct(
          final AnfeIpcxSetMuteData restStruct)
          throws PbConversionException {
    // The identifier and mute flag are passed unchanged. Any validation failure from newInstance
    // surfaces as PbConversionException.
    PbArguments.checkNotNull(restStruct, "restStruct");
    return SetMuteRequestData.newInstance(restStruct.getIdentifier(),
            restStruct.getMute());
  }


  /**
   * Creates an object of type {@link AnfeIpcxSetMuteData} from a
   * {@link SetMuteRequestData}.
   * @param requestData
   *          the input object
   * @return The IPCX representation of the input object.
   */
  public static AnfeIpcxSetMuteData toIpcxStruct(
          final SetMuteRequestData requestData) {
    PbArguments.checkNotNull(requestData, "requestData");
    // Both fields are always set, so the struct never lacks the identifier or mute flag.
    return AnfeIpcxSetMuteData
            .Builder
            .newInstance(requestData.getIdentifier(), requestData.isMute())
            .build();
  }
}
