/*
 * Enumerates the lifecycle statuses of an order service, declared from IDLE to END, each with a
 * text form equal to its constant name. The fromString overloads look text up through Enums and
 * return a PbOptional, while fromStringOrFail throws AcmeAuthorizationStatusInvalidException built
 * from the rejected text.
 */
package de.galberex.acme.order;

import de.galberex.acme.protocol.AcmeAuthorizationStatusInvalidException;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AcmeOrderServiceLifecycleStatus {
  
  IDLE("IDLE"),
  PENDING("PENDING"),
  READY("READY"),
  FINALIZING("FINALIZING"),
  WAITING_FOR_PROCESSING("WAITING_FOR_PROCESSING"),
  PROCESSING("PROCESSING"),
  VALID("VALID"),
  GETTING_CERTIFICATE("GETTING_CERTIFICATE"),
  END("END");

  /**
   * The text returned by toString; each constant passes its own name here, so renaming a constant
   * and changing its text are separate edits.
   */
  private final String name;
  
  private AcmeOrderServiceLifecycleStatus(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }
  
  
  public static PbOptional<AcmeOrderServiceLifecycleStatus> fromString(String value) {
    return Enums.fromString(value, AcmeOrderServiceLifecycleStatus.values());
  }
  
  public static PbOptional<AcmeOrderServiceLifecycleStatus> fromString(PbOptional<String> value) {
    return Enums.fromString(value, AcmeOrderServiceLifecycleStatus.values());
  }
  
  /**
   * The failure type is the authorization-status exception, built with the unmatched string passed
   * in by Enums.fromStringOrFail.
   */
  public static AcmeOrderServiceLifecycleStatus fromStringOrFail(String value)
  throws AcmeAuthorizationStatusInvalidException {
    return Enums.fromStringOrFail(value, AcmeOrderServiceLifecycleStatus.values(), 
        valueStr -> new AcmeAuthorizationStatusInvalidException(valueStr));
  }
  
  public static PbOptional<AcmeOrderServiceLifecycleStatus> fromStringOrFail(
      PbOptional<String> value)
  throws AcmeAuthorizationStatusInvalidException {
    return Enums.fromStringOrFail(value, AcmeOrderServiceLifecycleStatus.values(), 
        valueStr -> new AcmeAuthorizationStatusInvalidException(valueStr));
  }
}
