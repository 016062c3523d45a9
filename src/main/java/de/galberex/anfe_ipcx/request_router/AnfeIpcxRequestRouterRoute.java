/*
 * Holds an immutable route made of a required route id and an optional filter, and converts it to
 * and from a PbStore tree. Instances come from the nested Builder, which starts fresh from a route
 * id, copies an existing route, or is filled by restore; build copies the builder's fields into a
 * new route. store writes the route id as a flat value and the filter as a nested store, and
 * restore reads those same addresses back, handing the nested part to the filter class. Equality,
 * hashing and toString all work from the two fields, and toString prints the stored form.
 */
package de.galberex.anfe_ipcx.request_router;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxRequestRouterRoute {
  public static AnfeIpcxRequestRouterRoute restore(final PbStore store) throws PbRestorationException {
    return Builder.restore(store).build();
  }

  /**
   * Lazily cached hash where 0 means not yet computed, so a field combination that really hashes
   * to 0 is recomputed on every call.
   */
  private int hash;

  private final PbOptional<AnfeIpcxRequestRouterRouteFilter> filter;
  private final CsObjectRecordName routeId;

  public AnfeIpcxRequestRouterRoute(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.filter = builder.filter;
    this.routeId = builder.routeId;
  }

  public PbOptional<AnfeIpcxRequestRouterRouteFilter> getFilter() {
    return filter;
  }

  public CsObjectRecordName getRouteId() {
    return routeId;
  }

  public PbStore store() {
    Values values;
    Stores stores;
    final PbStore.Builder source = PbStore.Builder.newInstance();

    stores = Stores.FILTER;
    // An absent filter writes no nested store at all, and restore reads that back as an empty
    // filter.
    if (this.filter.isPresent()) {
      source.setStore(stores.getAddress(), this.filter.get().store());
    }

    values = Values.ROUTE_ID;
    // The route id goes under the address "transportConnectionId", not "routeId"; restore parses
    // it back with CsObjectRecordName.fromString, so its toString form must be one that fromString
    // accepts for a round trip.
    source.setValue(values.getAddress(), this.routeId.toString());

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
      result = prime * result + this.filter.hashCode();
      result = prime * result + this.routeId.hashCode();
      this.hash = result;
    }
    return this.hash;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof AnfeIpcxRequestRouterRoute)) {
      return false;
    }
    final AnfeIpcxRequestRouterRoute other = (AnfeIpcxRequestRouterRoute) obj;
    // Equal routes always have equal hashes, so when both hashes are already cached a mismatch
    // rejects early without comparing fields; a 0 on either side skips this shortcut.
    if ((0 != this.hash) && (0 != other.hash) && (this.hash != other.hash)) {
      return false;
    }
    if (!this.filter.equals(other.filter)) {
      return false;
    }
    if (!this.routeId.equals(other.routeId)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Output follows the store layout, so the route id appears under "transportConnectionId" and a
    // missing filter leaves no filter entry.
    return this.store().toString();
  }

  // Values
  private enum Values implements PbStoreField {
    ROUTE_ID("transportConnectionId");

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
    FILTER("filter");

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
    public static Builder newInstance(final CsObjectRecordName routeId) {
      return new Builder(routeId);
    }

    public static Builder copyOf(final AnfeIpcxRequestRouterRoute source) {
      return new Builder(source);
    }

    public static Builder restore(final PbStore store) throws PbRestorationException {
      Values v;
      Stores s;
      PbOptional<PbStore> oStore;
      PbOptional<CsObjectRecordName> oRouteId;

      PbArguments.checkNotNull(store, "store");

      v = Values.ROUTE_ID;
      // The route id is mandatory: when fromString yields no value, restore fails with a
      // missing-address error naming "transportConnectionId".
      oRouteId = CsObjectRecordName.fromString(store.getValue(v.getAddress()));
      if (!oRouteId.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance(v.getAddress());
      }

      final Builder builder = newInstance(oRouteId.get());

      s = Stores.FILTER;
      oStore = store.getStore(s.getAddress());
      // The filter is optional; without a nested store the builder keeps the empty filter from its
      // field initializer.
      if (oStore.isPresent()) {
        builder.setFilter(AnfeIpcxRequestRouterRouteFilter.restore(oStore.get()));
      }

      return builder;
    }

    private Builder(final CsObjectRecordName routeId) {
      super();
      this.routeId = routeId;
    }

    private Builder(final AnfeIpcxRequestRouterRoute source) {
      super();

      PbArguments.checkNotNull(source, "source");

      this.filter = source.filter;
      this.routeId = source.routeId;
    }

    /**
     * Defaults to empty, so a builder made from a route id alone builds a route with no filter.
     */
    private PbOptional<AnfeIpcxRequestRouterRouteFilter> filter = PbOptional.empty();
    private CsObjectRecordName routeId;

    public PbOptional<AnfeIpcxRequestRouterRouteFilter> getFilter() {
      return this.filter;
    }

    public Builder setFilter(final PbOptional<AnfeIpcxRequestRouterRouteFilter> filter) {
      PbArguments.checkNotNull(filter, "filter");
      this.filter = filter;
      return this;
    }

    /**
     * Wraps a concrete filter in an optional and delegates to the overload above.
     */
    public Builder setFilter(final AnfeIpcxRequestRouterRouteFilter filter) {
      return this.setFilter(PbOptional.of(filter));
    }

    public CsObjectRecordName getRouteId() {
      return this.routeId;
    }

    public Builder setRouteId(final CsObjectRecordName routeId) {
      PbArguments.checkNotNull(routeId, "routeId");
      this.routeId = routeId;
      return this;
    }

    public AnfeIpcxRequestRouterRoute build() {
      return new AnfeIpcxRequestRouterRoute(this);
    }

    public PbStore store() {
      return this.build().store();
    }

    /**
     * Builds a throwaway route on each call, so the hash follows the builder's current fields and
     * changes after any setter; equals below likewise treats two builders as equal when they would
     * build equal routes.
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
}
