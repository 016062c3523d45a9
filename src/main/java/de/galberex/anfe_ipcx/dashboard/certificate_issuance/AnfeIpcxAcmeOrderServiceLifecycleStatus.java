/*
 * Names the steps an ACME order service moves through, from IDLE to END, and gives each constant a
 * string form for lookup by name.
 */
package de.galberex.anfe_ipcx.dashboard.certificate_issuance;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxAcmeOrderServiceLifecycleStatus {

  IDLE,
  PENDING,
  READY,
  FINALIZING,
  WAITING_FOR_PROCESSING,
  PROCESSING,
  VALID,
  GETTING_CERTIFICATE,
  END;


  /**
   * Cached copy of name(), so toString returns the exact constant name, which fromString takes as
   * input.
   */
  private final String name;

  private AnfeIpcxAcmeOrderServiceLifecycleStatus() {
    this.name = name();
  }

  @Override
  public String toString() {
    return this.name;
  }


  public static PbOptional<AnfeIpcxAcmeOrderServiceLifecycleStatus> fromString(final String value) {
    return Enums.fromString(value, values());
  }

  public static PbOptional<AnfeIpcxAcmeOrderServiceLifecycleStatus> fromString(final PbOptional<String> value) {
    return Enums.fromString(value, values());
  }

}
