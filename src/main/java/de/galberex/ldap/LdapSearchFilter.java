/*
 * Wraps an LDAP search filter string in a value type whose equality, hashing, ordering and text
 * form all come straight from that string. Instances come from newInstance, which rejects null, or
 * from fromString, which returns an empty optional when isOk refuses the text or the input
 * optional is empty. The shared empty instance holds the empty string.
 */
package de.galberex.ldap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public final class LdapSearchFilter
    implements Comparable<LdapSearchFilter> {
  private static final
  LdapSearchFilter EMPTY_INSTANCE =
      new LdapSearchFilter("");

  /**
   * Never null: every path into the constructor passes through a null check or supplies a literal,
   * so isEmpty, hashCode and the compare methods can dereference it directly.
   */
  private String filter;

  public static LdapSearchFilter getEmptyInstance () {
    return EMPTY_INSTANCE;
  }

  public static LdapSearchFilter newInstance (final String filter) {
    PbArguments.checkNotNull (filter, "filter");

    return new LdapSearchFilter (filter);
  }

  public static PbOptional<LdapSearchFilter> fromString (final String filter) {
    PbArguments.checkNotNull (filter, "filter");

    if (isOk (filter))
      return PbOptional.of (newInstance (filter));
    else
      return PbOptional.empty ();
  }

  public static PbOptional<LdapSearchFilter> fromString (
      final PbOptional<String> filter) {
    PbArguments.checkNotNull (filter, "filter");

    // The optional overload only unwraps and delegates, so both overloads share the same
    // acceptance check.
    if  (filter.isPresent ())
      return fromString (filter.get ());
    else
      return PbOptional.empty ();
  }

  public static boolean isOk (final String filter) {
    PbArguments.checkNotNull (filter, "filter");

    return true;
  }

  private LdapSearchFilter (final String filter) {
    // Rechecks isOk so the private path enforces the same rule as fromString and newInstance.
    if (! isOk (filter))
      throw new IllegalArgumentException ("Illegal filter: " + filter);
    this.filter = filter;
  }

  public boolean isEmpty () {
    return filter.isEmpty ();
  }

  @Override
  public int hashCode () {
    return filter.hashCode ();
  }

  @Override
  public boolean equals (final Object obj) {
    if (this == obj)
        return true;
    
    if (! (obj instanceof LdapSearchFilter))
      return false;
    final LdapSearchFilter other = (LdapSearchFilter) obj;
    if (!filter.equals (other.filter))
      return false;
    
    return true;
  }

  @Override
  public String toString () {
    return filter;
  }

  @Override
  public int compareTo (final LdapSearchFilter other) {
    // Case-sensitive lexicographic order of the raw strings, consistent with equals;
    // compareToIgnoreCase below is not, e.g. "(CN=a)" and "(cn=a)" compare as 0 there but are
    // unequal.
    return filter.compareTo (other.filter);
  }

  public int compareToIgnoreCase (final LdapSearchFilter other) {
    return filter.compareToIgnoreCase (other.filter);
  }
}
