/*
 * Models an immutable route filter that combines a list of rules under one operator, and converts
 * it to and from a PbStore tree. The nested Builder starts with AND and an empty rule list, and
 * these defaults also make up the shared default instance. store writes the operator as text and
 * the rule list as a nested store; restore reads the same addresses back, requires the operator,
 * and hands the nested rules to the rule list class. Equality and hashing compare operator and
 * rules, and toString prints the stored form.
 */
package de.galberex.anfe_ipcx.request_router;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxRequestRouterRouteFilter {
  public static AnfeIpcxRequestRouterRouteFilter getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static AnfeIpcxRequestRouterRouteFilter restore(final PbStore store) throws PbRestorationException {
    return Builder.restore(store).build();
  }

  /**
   * Lazily cached hash; 0 means not yet computed, so a real hash of 0 is recomputed on each call.
   */
  private int hash;

  private final AnfeIpcxRequestRouterFilterOperator operator;
  private final AnfeIpcxRequestRouterRouteFilterRuleList rules;

  public AnfeIpcxRequestRouterRouteFilter(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.operator = builder.operator;
    this.rules = builder.rules;
  }

  public AnfeIpcxRequestRouterFilterOperator getOperator() {
    return operator;
  }

  public AnfeIpcxRequestRouterRouteFilterRuleList getRules() {
    return rules;
  }

  public PbStore store() {
    Values values;
    Stores stores;
    final PbStore.Builder source = PbStore.Builder.newInstance();

    values = Values.OPERATOR;
    // The operator is stored as its toString text and parsed back by fromString in restore, so the
    // two must stay matched for a round trip.
    source.setValue(values.getAddress(), this.operator.toString());

    stores = Stores.RULES;
    // Unlike the route's optional filter, the rule list is always written, even when it is empty.
    source.setStore(stores.getAddress(), this.rules.store());

    return source.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    if (0 == this.hash) {
      final int prime = 31;
      int result = 1;
      result = prime * result + this.operator.hashCode();
      result = prime * result + this.rules.hashCode();
      this.hash = result;
    }
    return this.hash;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof AnfeIpcxRequestRouterRouteFilter)) {
      return false;
    }
    final AnfeIpcxRequestRouterRouteFilter other = (AnfeIpcxRequestRouterRouteFilter) obj;
    // With both hashes cached, a mismatch proves inequality and skips the field comparisons; a 0
    // on either side falls through to them.
    if ((0 != this.hash) && (0 != other.hash) && (this.hash != other.hash)) {
      return false;
    }
    if (!this.operator.equals(other.operator)) {
      return false;
    }
    if (!this.rules.equals(other.rules)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return this.store().toString();
  }

  // Values
  private enum Values implements PbStoreField {
    OPERATOR("operator");

    private final PbStoreAddress address;

    private Values(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }

  // Stores
  private enum Stores implements PbStoreField {
    RULES("rules");

    private final PbStoreAddress address;

    private Stores(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }

  public static final class Builder {
    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final AnfeIpcxRequestRouterRouteFilter source) {
      return new Builder(source);
    }

    public static Builder restore(final PbStore store) throws PbRestorationException {
      Values v;
      Stores s;
      PbOptional<PbStore> oStore;
      PbOptional<AnfeIpcxRequestRouterFilterOperator> oOperator;

      PbArguments.checkNotNull(store, "store");

      final Builder builder = newInstance();

      v = Values.OPERATOR;
      oOperator = AnfeIpcxRequestRouterFilterOperator.fromString(store.getValue(v.getAddress()));
      // The operator is mandatory in the stored form even though the builder defaults to AND: when
      // fromString yields nothing, restore fails with a missing "operator" address instead of
      // falling back.
      if (oOperator.isPresent()) {
        builder.setOperator(oOperator.get());
      } else {
        throw PbRestorationException.newMissingAddressInstance(v.getAddress());
      }

      s = Stores.RULES;
      oStore = store.getStore(s.getAddress());
      // A missing "rules" store keeps the empty list from the field initializer, so a store
      // holding only an operator restores to a filter with no rules.
      if (oStore.isPresent()) {
        builder.setRules(AnfeIpcxRequestRouterRouteFilterRuleList.restore(oStore.get()));
      }

      return builder;
    }

    private Builder() {
      super();
    }

    private Builder(final AnfeIpcxRequestRouterRouteFilter source) {
      super();

      PbArguments.checkNotNull(source, "source");

      this.operator = source.operator;
      this.rules = source.rules;
    }

    /**
     * These initializers set what a fresh builder and getDefaultInstance produce: operator AND
     * with the empty rule list.
     */
    private AnfeIpcxRequestRouterFilterOperator operator = AnfeIpcxRequestRouterFilterOperator.AND;
    private AnfeIpcxRequestRouterRouteFilterRuleList rules = AnfeIpcxRequestRouterRouteFilterRuleList.getEmptyInstance();

    public AnfeIpcxRequestRouterFilterOperator getOperator() {
      return this.operator;
    }

    public Builder setOperator(final AnfeIpcxRequestRouterFilterOperator operator) {
      PbArguments.checkNotNull(operator, "operator");
      this.operator = operator;
      return this;
    }

    public AnfeIpcxRequestRouterRouteFilterRuleList getRules() {
      return this.rules;
    }

    public Builder setRules(final AnfeIpcxRequestRouterRouteFilterRuleList rules) {
      PbArguments.checkNotNull(rules, "rules");
      this.rules = rules;
      return this;
    }

    public AnfeIpcxRequestRouterRouteFilter build() {
      return new AnfeIpcxRequestRouterRouteFilter(this);
    }

    public PbStore store() {
      return this.build().store();
    }

    /**
     * Each call builds a throwaway filter, so hash, equality and text follow the builder's current
     * fields; two builders are equal when they would build equal filters.
     */
    @Override
    public int hashCode() {
      return this.build().hashCode();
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
      return this.build().equals(other.build());
    }

    @Override
    public String toString() {
      return this.build().toString();
    }
  }

  /**
   * Built once from a fresh builder, so it holds AND and the empty rule list; every call to
   * getDefaultInstance returns this same object.
   */
  private static final AnfeIpcxRequestRouterRouteFilter DEFAULT_INSTANCE = new AnfeIpcxRequestRouterRouteFilter(
    Builder.newInstance());
}
