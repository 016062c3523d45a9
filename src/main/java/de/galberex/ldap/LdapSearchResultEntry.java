/*
 * Represents one LDAP search result entry as a distinguished name plus an attribute table, with a
 * Builder that carries the same two fields. store writes the name as its RFC 2253 string under
 * "name" and the attribute table's own store under "attributes"; Builder.restore reads them back,
 * keeping the empty defaults for any part it cannot obtain. The entry's hash is computed once and
 * cached, and equals uses the cached values as a quick mismatch test.
 */
package de.galberex.ldap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.crypt.auth.X500Name;

public final class LdapSearchResultEntry {
  /**
   * Built from a fresh builder, so it holds the empty name and the empty attribute table.
   */
  private static final
  LdapSearchResultEntry DEFAULT_INSTANCE =
      new LdapSearchResultEntry (Builder.newInstance ());

  private enum Values implements PbStoreField {
    NAME ("name");

    private final PbStoreAddress address;

    private Values (final String address) {
      PbArguments.checkNotNull (address, "address");

      this.address = PbStoreAddress.newInstance (address);
    }

    @Override
    public PbStoreAddress getAddress () {
      return address;
    }
  }

  private enum Stores implements PbStoreField {
    ATTRIBUTES ("attributes");

    private final PbStoreAddress address;

    private Stores (final String address) {
      PbArguments.checkNotNull (address, "address");

      this.address = PbStoreAddress.newInstance (address);
    }

    @Override
    public PbStoreAddress getAddress () {
      return address;
    }
  }

  private final X500Name name;
  private final LdapAttributeTable attributes;

  /**
   * Zero means not yet computed; content whose hash really is zero is recomputed on each call but
   * still gives the right value.
   */
  private int hash;

  public static LdapSearchResultEntry getDefaultInstance () {
    return DEFAULT_INSTANCE;
  }

  public static LdapSearchResultEntry restore (final PbStore store) {
    return Builder.restore (store).build ();
  }

  private LdapSearchResultEntry (final Builder builder) {
    PbArguments.checkNotNull (builder, "builder");

    this.name = builder.name;
    this.attributes = builder.attributes;
  }

  public X500Name getName () {
    return name;
  }

  public LdapAttributeTable getAttributes () {
    return attributes;
  }

  public PbStore store () {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance ();
    storeBuilder.setValue (Values.NAME.getAddress (), name.toRfc2253String ());
    storeBuilder.setStore (Stores.ATTRIBUTES.getAddress (), attributes.store ());
    return storeBuilder.build ();
  }

  public Builder newBuilder () {
    return Builder.copyOf (this);
  }

  @Override
  public int hashCode () {
    // Works on a local copy and stores it once; e.g. if both fields hash to 0 the result is 31 *
    // (31 * 1 + 0) + 0 = 961.
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + name.hashCode ();
      result = prime * result + attributes.hashCode ();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals (final Object obj) {
    if (this == obj)
        return true;
    
    if (! (obj instanceof LdapSearchResultEntry))
      return false;
    final LdapSearchResultEntry other = (LdapSearchResultEntry) obj;
    // Differing cached hashes prove the entries differ, since equal entries hash equally; the test
    // is skipped while either side has not yet computed its hash.
    if (hash != 0 && other.hash != 0 && hash != other.hash)
      return false;
    if (! name.equals (other.name))
      return false;
    if (! attributes.equals (other.attributes))
      return false;
    
    return true;
  }

  @Override
  public String toString () {
    return store ().toString ();
  }

  public static final class Builder {
    public static Builder newInstance () {
      return new Builder ();
    }

    public static Builder copyOf (final LdapSearchResultEntry source) {
      return new Builder (source);
    }

    public static Builder restore (final PbStore store) {
      PbArguments.checkNotNull (store, "store");

      final Builder builder = newInstance ();

      final PbOptional<X500Name> name =
          X500Name.fromString (store.getValue (Values.NAME.getAddress ()));
      // When fromString yields no name, the builder keeps its empty default name instead of
      // failing.
      if (name.isPresent ())
        builder.setName (name.get ());

      final PbOptional<PbStore> attributesStore =
          store.getStore (Stores.ATTRIBUTES.getAddress ());
      if (attributesStore.isPresent ())
        builder.setAttributes (LdapAttributeTable.restore (attributesStore.get ()));

      return builder;
    }

    private X500Name name;
    private LdapAttributeTable attributes;

    private Builder () {
      this.name = X500Name.getEmptyInstance ();
      this.attributes = LdapAttributeTable.getEmptyInstance ();
    }

    private Builder (final LdapSearchResultEntry source) {
      PbArguments.checkNotNull (source, "source");

      // Shares the source's name and attribute objects; the setters replace these references
      // rather than changing the objects, so the source entry is unaffected.
      this.name = source.name;
      this.attributes = source.attributes;
    }

    public X500Name getName () {
      return name;
    }

    public Builder setName (final X500Name name) {
      PbArguments.checkNotNull (name, "name");

      this.name = name;
      return this;
    }

    public LdapAttributeTable getAttributes () {
      return attributes;
    }

    public Builder setAttributes (final LdapAttributeTable attributes) {
      PbArguments.checkNotNull (attributes, "attributes");

      this.attributes = attributes;
      return this;
    }

    public LdapSearchResultEntry build () {
      return new LdapSearchResultEntry (this);
    }

    public PbStore store () {return build ().store ();}

    @Override
    public int hashCode () {
      // Equality and hashing go through build, so builders with equal fields are equal; each call
      // creates a new entry and computes its hash afresh.
      return build ().hashCode ();
    }

    @Override
    public boolean equals (final Object obj) {
      if (this == obj)
          return true;
      if (! (obj instanceof Builder))
          return false;
      final Builder other = (Builder) obj;
      return build ().equals (other.build ());
    }

    @Override
    public String toString () {
      return build ().toString ();
    }
  }
}
