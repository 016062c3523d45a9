/*
 * Enumerates the states of an IPC access data upload, each carrying the text that toString
 * returns. UPLOAD_COMPLETED's text is UPLOAD_FINISHED, not its constant name.
 */
package de.galberex.anfe.ipc_access_upload;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum IpcAccessDataUploadState {
  IDLE("IDLE"),
  UPLOADING("UPLOADING"),
  UPLOAD_COMPLETED("UPLOAD_FINISHED"),
  ERROR("ERROR");

  private final String name;

  private IpcAccessDataUploadState(final String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }

  /**
   * Both overloads delegate to Enums.fromString over all constants and return an optional result.
   */
  public static PbOptional<IpcAccessDataUploadState> fromString(final String value) {
    PbArguments.checkNotNull(value, "value");

    return Enums.fromString(value, values());
  }

  public static PbOptional<IpcAccessDataUploadState> fromString(final PbOptional<String> value) {
    PbArguments.checkNotNull(value, "value");

    return Enums.fromString(value, values());
  }
}
