package de.galberex.anfe.client_filetransfer;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * The value object keeps the state of a client file upload.
 */
public enum ClientFiletransferUploadState
{
  /**
   * The string passed to each constant is what toString returns and what fromString matches, so
   * changing it breaks restoring stored states.
   */
  IDLE("IDLE"), // Initial state.
  UPLOADING("UPLOADING"), // Uploading.
  UPLOAD_COMPLETED("UPLOAD_COMPLETED"), // Upload completed.
  ERROR("ERROR"); // Error occurred.

  //
  // MEMBER ACCESS
  //
  //

  private final String name;

  //
  // CONSTRUCTION
  //
  //

  private ClientFiletransferUploadState(String name)
  {
    this.name = name;
  } // ClientFiletransferUploadState()

  //
  // ENUM METHODS
  //
  //

  @Override
  public String toString()
  {
    return name;
  } // toString()

  //
  // STATIC METHODS
  //
  //

  public static PbOptional<ClientFiletransferUploadState> fromString(String value)
  {
    PbArguments.checkNotNull(value, "value");
    //
    return Enums.fromString(value, values());
  } // fromString()

  //
  //
  //

  public static PbOptional<ClientFiletransferUploadState> fromString(PbOptional<String> value)
  {
    PbArguments.checkNotNull(value, "value");
    //
    return Enums.fromString(value, values());
  } // fromString()
}
