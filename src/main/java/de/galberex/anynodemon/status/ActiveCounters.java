/*
 * Immutable aggregate of activity counters with three parts, global, per-node and per-route, each
 * stored as a nested PbStore under its own key from the nested Stores enum. store() always writes
 * all three sub-stores by asking each part for its own store. restore reads each sub-store
 * independently and restores only the parts present, so the rest keep the builder defaults: the
 * global default instance and empty node and route lists. Builders and copies share the part
 * objects by reference rather than copying them. Hashing is lazy and cached, and equals tests the
 * parts in the order global, node, route.
 */
package de.galberex.anynodemon.status;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class ActiveCounters {
  private static final ActiveCounters DEFAULT_INSTANCE = new ActiveCounters(Builder.newInstance());

  private final ActiveGlobalCounters global;
  private final ActiveNodeCountersList node;
  private final ActiveRouteCountersList route;

  public static ActiveCounters getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Tolerant of partial input: a store with only "node", for instance, yields default global
   * counters, the restored node list and an empty route list.
   */
  public static ActiveCounters restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  private ActiveCounters(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");

    // The setters reject null and the defaults are non-null, so all three parts are non-null here;
    // hashCode, equals and store() call methods on them without checks.
    this.global = builder.global;
    this.node = builder.node;
    this.route = builder.route;
  }

  /**
   * @return The global counters.
   */
  public ActiveGlobalCounters getGlobal() {
    return global;
  }

  /**
   * @return The node counters.
   */
  public ActiveNodeCountersList getNode() {
    return node;
  }

  /**
   * @return The route counters.
   */
  public ActiveRouteCountersList getRoute() {
    return route;
  }

  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    // The parts are nested as sub-stores, not flattened, so each part's own keys stay scoped under
    // "global", "node" or "route".
    storeBuilder.setStore(Stores.GLOBAL.getAddress(), this.global.store());
    storeBuilder.setStore(Stores.NODE.getAddress(), this.node.store());
    storeBuilder.setStore(Stores.ROUTE.getAddress(), this.route.store());
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Cached hash, where 0 means not yet computed; a combined hash of exactly 0 is recomputed each
   * call.
   */
  private int hash = 0;

  @Override
  public int hashCode() {
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      // Folding the three parts with global hash g, node hash n and route hash r gives 29791 +
      // 961g + 31n + r, wrapping on int overflow. With g = 1 and n = r = 0 that is 30752.
      result = (prime * result) + this.global.hashCode();
      result = (prime * result) + this.node.hashCode();
      result = (prime * result) + this.route.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ActiveCounters)) {
      return false;
    }
    final ActiveCounters other = (ActiveCounters)obj;
    // Differing cached hashes prove inequality at once; otherwise the parts are compared one by
    // one.
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
      return false;
    }
    if (!this.global.equals(other.global)) {
      return false;
    }
    if (!this.node.equals(other.node)) {
      return false;
    }
    if (!this.route.equals(other.route)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return store().toString();
  }

  public static final class Builder {
    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final ActiveCounters source) {
      return new Builder(source);
    }

    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = Builder.newInstance();

      // Each part is looked up with getStore, so only a nested store at that address counts as
      // present.
      final PbOptional<PbStore> global = store.getStore(Stores.GLOBAL.getAddress());
      if (global.isPresent()) {
        // The sub-store is handed to the part's own restore, which applies that part's defaults
        // for any keys missing inside it.
        builder.setGlobal(ActiveGlobalCounters.restore(global.get()));
      }
      final PbOptional<PbStore> node = store.getStore(Stores.NODE.getAddress());
      if (node.isPresent()) {
        builder.setNode(ActiveNodeCountersList.restore(node.get()));
      }
      final PbOptional<PbStore> route = store.getStore(Stores.ROUTE.getAddress());
      if (route.isPresent()) {
        builder.setRoute(ActiveRouteCountersList.restore(route.get()));
      }
      return builder;
    }

    /**
     * Defaults match getDefaultInstance of the parts, so a builder that is never configured builds
     * a value equal to DEFAULT_INSTANCE.
     */
    private ActiveGlobalCounters global = ActiveGlobalCounters.getDefaultInstance();

    private ActiveNodeCountersList node = ActiveNodeCountersList.getEmptyInstance();

    private ActiveRouteCountersList route = ActiveRouteCountersList.getEmptyInstance();

    private Builder() {
    }

    private Builder(final ActiveCounters source) {
      PbArguments.checkNotNull(source, "source");

      // Copies share the source's part objects by reference; replacing a part on the copy does not
      // affect the source.
      this.global = source.global;
      this.node = source.node;
      this.route = source.route;
    }

    /**
     * @return The global counters.
     */
    public ActiveGlobalCounters getGlobal() {
      return this.global;
    }

    /**
     * @param global The global counters.
     */
    public Builder setGlobal(final ActiveGlobalCounters global) {
      PbArguments.checkNotNull(global, "global");
      this.global = global;
      return this;
    }

    /**
     * @return The node counters.
     */
    public ActiveNodeCountersList getNode() {
      return this.node;
    }

    /**
     * @param node The node counters.
     */
    public Builder setNode(final ActiveNodeCountersList node) {
      PbArguments.checkNotNull(node, "node");
      this.node = node;
      return this;
    }

    /**
     * @return The route counters.
     */
    public ActiveRouteCountersList getRoute() {
      return this.route;
    }

    /**
     * @param route The route counters.
     */
    public Builder setRoute(final ActiveRouteCountersList route) {
      PbArguments.checkNotNull(route, "route");
      this.route = route;
      return this;
    }

    /**
     * Each build makes a new aggregate around the builder's current parts, so earlier built
     * instances keep the parts they were given.
     */
    public ActiveCounters build() {
      return new ActiveCounters(this);
    }

    public PbStore store() {
      return build().store();
    }

    @Override
    public int hashCode() {
      // Rebuilds on every call, so the builder's hash follows its current parts and is never
      // cached.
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
      final Builder other = (Builder)obj;
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }

  /**
   * The enum names map to the lowercase keys "global", "node" and "route" that store() writes and
   * restore reads.
   */
  private static enum Stores implements PbStoreField {
    GLOBAL("global"),
    NODE("node"),
    ROUTE("route");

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
