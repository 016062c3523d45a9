/*
 * Lists the five states an LDAP connection can report, each with a string name returned by
 * toString and an id from 0 to 4; fromString looks one up through PbIdEnums. LdapConnectionStatus
 * builders start at NULL and keep it when restore finds no matching state.
 */
package de.galberex.xzwo.ldap.connection;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum LdapConnectionState implements PbIdEnum {
  NULL("LDAP_CONNECTION_STATE_NULL", 0),
  CONNECTING("LDAP_CONNECTION_STATE_CONNECTING", 1),
  CONNECTED("LDAP_CONNECTION_STATE_CONNECTED", 2),
  ERROR("LDAP_CONNECTION_STATE_ERROR", 3),
  CONFIGURATION_ERROR("LDAP_CONNECTION_STATE_CONFIGURATION_ERROR", 4);

  private final String name;
  private final long id;

  private LdapConnectionState(String name, long id) {
    this.name = name;
    this.id = id;
  }
  @Override
  public String toString() {
    return name;
  }
  public long id() {
    return id;
  }
  public static PbOptional<LdapConnectionState> fromString(String value) {
    return PbIdEnums.fromString(value, values());
  }
  public static PbOptional<LdapConnectionState> fromString(PbOptional<String> value) {
    return PbIdEnums.fromString(value, values());
  }
}
