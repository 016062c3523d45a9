/*
 * Lists the three LDAP search scopes, each with a stored name string and a numeric id from 0 to 2,
 * and delegates string lookup to PbIdEnums over all constants.
 */
package de.galberex.xzwo.ldap.search;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum LdapSearchScope implements PbIdEnum {
  BASE("LDAP_SEARCH_SCOPE_BASE", 0), ONELEVEL("LDAP_SEARCH_SCOPE_ONELEVEL", 1), SUBTREE("LDAP_SEARCH_SCOPE_SUBTREE", 2),
  ;

  private final String name;
  private final long id;

  private LdapSearchScope(final String name, final long id) {
    this.name = name;
    this.id = id;
  }

  /**
   * Returns the stored name, so SUBTREE prints as LDAP_SEARCH_SCOPE_SUBTREE rather than as its
   * constant name.
   */
  @Override
  public String toString() {
    return name;
  }

  public long id() {
    return id;
  }

  public static PbOptional<LdapSearchScope> fromString(final String value) {
    return PbIdEnums.fromString(value, LdapSearchScope.values());
  }

  public static PbOptional<LdapSearchScope> fromString(final PbOptional<String> value) {
    return PbIdEnums.fromString(value, LdapSearchScope.values());
  }
}
