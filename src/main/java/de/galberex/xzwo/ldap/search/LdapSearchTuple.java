/*
 * Describes one LDAP search request as an immutable value: a required base, filter and scope, plus
 * an optional attribute list and an attributesOnly flag that defaults to false. The required parts
 * enter through the Builder constructor, whose setters reject null, so a built tuple always has a
 * non-null base, filter and scope. store writes those three as values, writes the attribute list
 * as a sub-store when present, and always writes the flag. restore reverses this and throws
 * PbRestorationException when a required value is missing. Equality and the cached hash cover all
 * five fields.
 */
package de.galberex.xzwo.ldap.search;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStringList;
import de.galberex.ldap.LdapSearchScope;

public final class LdapSearchTuple {

  /**
   * Shortcut for a tuple with no attribute list and attributesOnly left false.
   */
  public static LdapSearchTuple newInstance(final String base,
                                            final String filter,
                                            final LdapSearchScope scope) {
    return Builder.newInstance(base, filter, scope).build();
  }

  /**
   * Declares PbRestorationException for a missing base, filter or scope; the search options
   * restore catches it and drops the tuple.
   */
  public static LdapSearchTuple restore(final PbStore store) throws PbRestorationException {
    return Builder.restore(store).build();
  }

  private final String base;
  private final String filter;
  private final LdapSearchScope scope;
  /**
   * Empty means no attribute list was given; restore never yields a present but empty list,
   * because it drops empty ones.
   */
  private final PbOptional<PbStringList> attributes;
  private final boolean attributesOnly;

  /**
   * Lazily cached hash, where 0 means not yet computed.
   */
  private int hash;

  private LdapSearchTuple(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    base = builder.base;
    filter = builder.filter;
    scope = builder.scope;
    attributes = builder.attributes;
    attributesOnly = builder.attributesOnly;
  }

  public String getBase() {
    return base;
  }

  public String getFilter() {
    return filter;
  }

  public LdapSearchScope getScope() {
    return scope;
  }

  public PbOptional<PbStringList> getAttributes() {
    return attributes;
  }

  public boolean isAttributesOnly() {
    return attributesOnly;
  }

  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    // Base, filter and scope are always written, which matches restore's demand for all three.
    storeBuilder.setValue(Values.BASE.getAddress(), base);
    storeBuilder.setValue(Values.FILTER.getAddress(), filter);
    // The scope object itself is handed to setValue, while restore reads the entry back as a
    // string and parses it with LdapSearchScope.fromString; the two must agree on the text form
    // for a round trip to work.
    storeBuilder.setValue(Values.SCOPE.getAddress(), scope);
    if (attributes.isPresent()) {
      storeBuilder.setStore(Stores.ATTRIBUTES.getAddress(), attributes.get().store());
    }
    // The flag is written even when false, so every stored tuple records it explicitly.
    storeBuilder.setValueBool(Values.ATTRIBUTES_ONLY.getAddress(), attributesOnly);
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + base.hashCode();
      result = prime * result + filter.hashCode();
      result = prime * result + scope.hashCode();
      result = prime * result + attributes.hashCode();
      // Example fold for five fields: each step multiplies the running result by 31 before adding
      // the next hash, so the base hash is weighted by 31 to the fourth power, that is 923521.
      result = prime * result + Booleans.hashCode(attributesOnly);
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof LdapSearchTuple)) {
      return false;
    }
    final LdapSearchTuple other = (LdapSearchTuple) obj;
    // Differing cached hashes prove inequality early; when either hash is still 0, all fields are
    // compared.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }
    if (!base.equals(other.base)) {
      return false;
    }
    if (!filter.equals(other.filter)) {
      return false;
    }
    if (!scope.equals(other.scope)) {
      return false;
    }
    if (!attributes.equals(other.attributes)) {
      return false;
    }
    if (attributesOnly != other.attributesOnly) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return store().toString();
  }

  public static final class Builder {
    public static Builder newInstance(final String base, final String filter, final LdapSearchScope scope) {
      return new Builder(base, filter, scope);
    }

    public static Builder copyOf(final LdapSearchTuple source) {
      return new Builder(source);
    }

    public static Builder restore(final PbStore store) throws PbRestorationException {
      PbArguments.checkNotNull(store, "store");
      // Checks run in the order base, filter, scope, and the first one missing names its address
      // in the thrown exception.
      final PbOptional<String> base = store.getValue(Values.BASE.getAddress());
      if (!base.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance(Values.BASE.getAddress());
      }
      final PbOptional<String> filter = store.getValue(Values.FILTER.getAddress());
      if (!filter.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance(Values.FILTER.getAddress());
      }
      final PbOptional<LdapSearchScope> scope =
          LdapSearchScope.fromString(store.getValue(Values.SCOPE.getAddress()));
      // Any empty result from fromString, whether the entry was absent or not matched, is reported
      // as a missing scope address.
      if (!scope.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance(Values.SCOPE.getAddress());
      }
      final Builder builder = Builder.newInstance(base.get(), filter.get(), scope.get());
      final PbOptional<PbStore> attributesStore = store.getStore(Stores.ATTRIBUTES.getAddress());
      if (attributesStore.isPresent()) {
        final PbStringList attributes = PbStringList.restore(attributesStore.get());
        // An attribute list that restores as empty is not set, leaving the field empty. A tuple
        // built with an explicitly empty list therefore does not equal its own restored copy.
        if (!attributes.isEmpty()) {
          builder.setAttributes(attributes);
        }
      }
      final PbOptional<Boolean> attributesOnly = store.getValueBool(Values.ATTRIBUTES_ONLY.getAddress());
      // A missing flag leaves the builder default of false.
      if (attributesOnly.isPresent()) {
        builder.setAttributesOnly(attributesOnly.get());
      }
      return builder;
    }

    private String base;
    private String filter;
    private LdapSearchScope scope;
    private PbOptional<PbStringList> attributes = PbOptional.empty();
    /**
     * Primitive flag, false until set; it needs no null check and no optional wrapper.
     */
    private boolean attributesOnly;

    /**
     * Routes through the setters so the null checks apply to the required parts from the start.
     */
    private Builder(final String base, final String filter, final LdapSearchScope scope) {
      setBase(base);
      setFilter(filter);
      setScope(scope);
    }

    /**
     * Copies fields directly without re-checking, relying on the source having passed the setter
     * checks when it was built.
     */
    private Builder(final LdapSearchTuple source) {
      PbArguments.checkNotNull(source, "source");
      base = source.base;
      filter = source.filter;
      scope = source.scope;
      attributes = source.attributes;
      attributesOnly = source.attributesOnly;
    }

    public String getBase() {
      return base;
    }

    public Builder setBase(final String base) {
      PbArguments.checkNotNull(base, "base");
      this.base = base;
      return this;
    }

    public String getFilter() {
      return filter;
    }

    public Builder setFilter(final String filter) {
      PbArguments.checkNotNull(filter, "filter");
      this.filter = filter;
      return this;
    }

    public LdapSearchScope getScope() {
      return scope;
    }

    public Builder setScope(final LdapSearchScope scope) {
      PbArguments.checkNotNull(scope, "scope");
      this.scope = scope;
      return this;
    }

    public PbOptional<PbStringList> getAttributes() {
      return attributes;
    }

    /**
     * Rejects a null optional; PbOptional.empty() removes the attribute list.
     */
    public Builder setAttributes(final PbOptional<PbStringList> attributes) {
      PbArguments.checkNotNull(attributes, "attributes");
      this.attributes = attributes;
      return this;
    }

    public Builder setAttributes(final PbStringList attributes) {
      return setAttributes(PbOptional.of(attributes));
    }

    public boolean isAttributesOnly() {
      return attributesOnly;
    }

    public Builder setAttributesOnly(final boolean attributesOnly) {
      this.attributesOnly = attributesOnly;
      return this;
    }

    /**
     * Each call makes a new instance from the builder's current fields; the builder's hashCode,
     * equals and toString below build one every time.
     */
    public LdapSearchTuple build() {
      return new LdapSearchTuple(this);
    }

    public PbStore store() {
      return build().store();
    }

    @Override
    public int hashCode() {
      return build().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Builder)) {
        return false;
      }
      final Builder other = (Builder) obj;
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }

  /**
   * Value addresses for the scalar fields; the declaration order does not matter, since store and
   * restore look each entry up by its address.
   */
  private enum Values implements PbStoreField {
    BASE("base"), FILTER("filter"), ATTRIBUTES_ONLY("attributesOnly"), SCOPE("scope"),
    ;

    private final PbStoreAddress address;

    private Values(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

  /**
   * Single sub-store address, used for the attribute list only when it is present.
   */
  private enum Stores implements PbStoreField {
    ATTRIBUTES("attributes"),
    ;

    private final PbStoreAddress address;

    private Stores(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }
}
