/*
 * Lists the three encryption modes an LDAP connection may use, each carrying a string name that
 * toString returns and a numeric id from 0 to 2. Both fromString overloads pass the text and all
 * constants to PbIdEnums and return an optional result.
 */
package de.galberex.xzwo.ldap.connection;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum LdapEncryptionType implements PbIdEnum {
  NONE("LDAP_ENCRYPTION_TYPE_NONE", 0),
  SSL("LDAP_ENCRYPTION_TYPE_SSL", 1),
  START_TLS("LDAP_ENCRYPTION_TYPE_START_TLS", 2);

  private final String name;
  private final long id;

  private LdapEncryptionType(String name, long id) {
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
  public static PbOptional<LdapEncryptionType> fromString(String value) {
    return PbIdEnums.fromString(value, values());
  }
  public static PbOptional<LdapEncryptionType> fromString(PbOptional<String> value) {
    return PbIdEnums.fromString(value, values());
  }
}
