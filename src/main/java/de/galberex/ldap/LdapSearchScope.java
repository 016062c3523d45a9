/*
 * Lists the three LDAP search scopes, base, one level and subtree, each with a text name and a
 * numeric id of 0, 1 or 2 for PbIdEnum; both fromString overloads hand the lookup over all
 * constants to PbIdEnums.
 */
package de.galberex.ldap;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum LdapSearchScope
    implements PbIdEnum {
  BASE		("LDAP_SEARCH_SCOPE_BASE", 0x0),
  ONE_LEVEL	("LDAP_SEARCH_SCOPE_ONE_LEVEL", 0x1),
  SUBTREE	("LDAP_SEARCH_SCOPE_SUBTREE", 0x2);

  private final String name;
  private final long id;

  private LdapSearchScope (final String name, final long id) {
    this.name = name;
    this.id = id;
  }

  /**
   * Returns the prefixed text, e.g. "LDAP_SEARCH_SCOPE_BASE", not the constant name BASE that
   * name() gives.
   */
  @Override
  public String toString () {
    return name;
  }

  @Override
  public long id () {
    return id;
  }

  public static PbOptional<LdapSearchScope> fromString (final String value) {
    return PbIdEnums.fromString (value, values ());
  }

  public static PbOptional<LdapSearchScope> fromString (
      final PbOptional<String> value) {
    return PbIdEnums.fromString (value, values ());
  }
}
