/*
 * Two-state flag telling whether order creation is IDLE or RUNNING, with string conversion through
 * the shared Enums helper.
 */
package de.galberex.anfe_ipcx.dashboard.certificate_issuance;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxAcmeOrderServiceOrderCreationStatus {

  IDLE,
  RUNNING;


  private final String name;

  /**
   * toString returns this cached name(), the exact constant spelling.
   */
  private AnfeIpcxAcmeOrderServiceOrderCreationStatus() {
    this.name = name();
  }

  @Override
  public String toString() {
    return this.name;
  }


  public static PbOptional<AnfeIpcxAcmeOrderServiceOrderCreationStatus> fromString(final String value) {
    return Enums.fromString(value, values());
  }

  public static PbOptional<AnfeIpcxAcmeOrderServiceOrderCreationStatus> fromString(final PbOptional<String> value) {
    return Enums.fromString(value, values());
  }

}
