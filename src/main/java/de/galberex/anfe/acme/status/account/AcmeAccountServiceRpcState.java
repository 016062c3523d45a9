/*
 * Enumerates the lifecycle states of an account status record, each carrying a lowercase name that
 * toString returns. The static lookups turn text into a state, giving either an optional result or
 * an AcmeAuthorizationStatusInvalidException on failure.
 */
package de.galberex.anfe.acme.status.account;

import de.galberex.acme.protocol.AcmeAuthorizationStatusInvalidException;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AcmeAccountServiceRpcState {

  NOT_INITIALIZED("notInitialized"), VALID("valid"), DEACTIVATED("deactivated"), REVOKED("revoked");

  private final String name;

  private AcmeAccountServiceRpcState(final String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    // Returns the name given to the constructor rather than the constant name, e.g.
    // "notInitialized" for NOT_INITIALIZED.
    return name;
  }

  public static PbOptional<AcmeAccountServiceRpcState> fromString(final String value) {
    return Enums.fromString(value, values());
  }

  public static PbOptional<AcmeAccountServiceRpcState> fromString(final PbOptional<String> value) {
    return Enums.fromString(value, values());
  }

  public static AcmeAccountServiceRpcState fromStringOrFail(final String value)
      throws AcmeAuthorizationStatusInvalidException {
    // The strict variant hands Enums the exception constructor, so an unmatched value raises a
    // checked exception instead of giving an empty result.
    return Enums.fromStringOrFail(value, values(), AcmeAuthorizationStatusInvalidException::new);
  }

  public static PbOptional<AcmeAccountServiceRpcState> fromStringOrFail(final PbOptional<String> value)
      throws AcmeAuthorizationStatusInvalidException {
    return Enums.fromStringOrFail(value, values(), AcmeAuthorizationStatusInvalidException::new);
  }
}
