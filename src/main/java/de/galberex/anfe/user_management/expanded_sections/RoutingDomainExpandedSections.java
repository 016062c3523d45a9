/*
 * Holds seven boolean flags as an immutable value, created through a Builder and converted to and
 * from a PbStore. The Builder starts with only routes true and everything else false; build()
 * copies the current flags into a new instance, and newBuilder() copies an instance back into an
 * editable Builder. store() writes every flag under its Values address, and restore() reads those
 * addresses through the Builder setters. setGeneral overwrites all six other flags, so restore()
 * applies it first and the specific flags after it. Two instances are equal exactly when all seven
 * flags match, and the hash is cached after first use.
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class RoutingDomainExpandedSections {

  /**
   * Shared instance holding the Builder defaults; isDefault() checks against it by value.
   */
  public static RoutingDomainExpandedSections getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Flags not present in the store stay at their Builder defaults, so an empty store gives a value
   * equal to the default instance.
   */
  public static RoutingDomainExpandedSections restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  private static final RoutingDomainExpandedSections DEFAULT_INSTANCE =
      new RoutingDomainExpandedSections(Builder.newInstance());

  private final Boolean general;
  private final Boolean object;
  private final Boolean sourceNodes;
  private final Boolean routes;
  private final Boolean pathReplacement;
  private final Boolean replication;
  private final Boolean unboundSettings;

  /**
   * Hash cache where zero means not computed; if the real hash happens to be zero, it is
   * recomputed on each call.
   */
  private int hash;

  /**
   * Copies the seven flags from the builder; builder changes made afterwards do not reach this
   * instance.
   */
  private RoutingDomainExpandedSections(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    general = builder.general;
    object = builder.object;
    sourceNodes = builder.sourceNodes;
    routes = builder.routes;
    pathReplacement = builder.pathReplacement;
    replication = builder.replication;
    unboundSettings = builder.unboundSettings;
  }

  public Boolean getGeneral() {
    return general;
  }

  public Boolean getObject() {
    return object;
  }

  public Boolean getSourceNodes() {
    return sourceNodes;
  }

  public Boolean getRoutes() {
    return routes;
  }

  public Boolean getPathReplacement() {
    return pathReplacement;
  }

  public Boolean getReplication() {
    return replication;
  }

  public Boolean getUnboundSettings() {
    return unboundSettings;
  }

  /**
   * Uses equals, so any instance whose flags all match the defaults qualifies, not only the shared
   * object.
   */
  public boolean isDefault() {
    return equals(DEFAULT_INSTANCE);
  }

  /**
   * Writes all seven flags, defaults included. restore() needs this to rebuild an equal value: it
   * first applies general, which overwrites the others, then puts each specific flag back from the
   * store. The last flag is unboxed and written through the boolean setter; the others use
   * setValue.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValue(Values.GENERAL.getAddress(), general);
    storeBuilder.setValue(Values.OBJECT.getAddress(), object);
    storeBuilder.setValue(Values.SOURCE_NODES.getAddress(), sourceNodes);
    storeBuilder.setValue(Values.ROUTES.getAddress(), routes);
    storeBuilder.setValue(Values.PATH_REPLACEMENT.getAddress(), pathReplacement);
    storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);
    storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), unboundSettings.booleanValue());
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // Each flag adds Boolean.hashCode, 1231 for true and 1237 for false, after multiplying the
    // running result by 31. Overflow wraps as normal int arithmetic. Fields need no null checks,
    // since the Builder never holds null.
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + general.hashCode();
      result = prime * result + object.hashCode();
      result = prime * result + sourceNodes.hashCode();
      result = prime * result + routes.hashCode();
      result = prime * result + pathReplacement.hashCode();
      result = prime * result + replication.hashCode();
      result = prime * result + unboundSettings.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof RoutingDomainExpandedSections)) {
      return false;
    }
    final RoutingDomainExpandedSections other = (RoutingDomainExpandedSections) obj;
    // If both hashes are already cached and differ, the flags must differ, so the per-flag checks
    // are skipped; zero on either side disables this shortcut.
    if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
      return false;
    }
    if (!general.equals(other.general)) {
      return false;
    }
    if (!object.equals(other.object)) {
      return false;
    }
    if (!sourceNodes.equals(other.sourceNodes)) {
      return false;
    }
    if (!routes.equals(other.routes)) {
      return false;
    }
    if (!pathReplacement.equals(other.pathReplacement)) {
      return false;
    }
    if (!replication.equals(other.replication)) {
      return false;
    }
    if (!unboundSettings.equals(other.unboundSettings)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // The text is PbStore's rendering of store(), so it shows all seven flags under their keys.
    return store().toString();
  }

  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final RoutingDomainExpandedSections source) {
      return new Builder(source);
    }

    /**
     * General is read first because setGeneral overwrites all other flags; reading it later would
     * wipe the specific values. Example: general=true with routes=false yields routes false and
     * the other five true. A store with only general=false also turns routes false, so the result
     * differs from the default, where routes is true.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = newInstance();
      {
        final PbOptional<Boolean> value = store.getValueBool(Values.GENERAL.getAddress());
        if (value.isPresent()) {
          builder.setGeneral(value.get());
        }
      }
      {
        final PbOptional<Boolean> value = store.getValueBool(Values.OBJECT.getAddress());
        if (value.isPresent()) {
          builder.setObject(value.get());
        }
      }
      {
        final PbOptional<Boolean> value = store.getValueBool(Values.SOURCE_NODES.getAddress());
        if (value.isPresent()) {
          builder.setSourceNodes(value.get());
        }
      }
      {
        final PbOptional<Boolean> value = store.getValueBool(Values.ROUTES.getAddress());
        if (value.isPresent()) {
          builder.setRoutes(value.get());
        }
      }
      {
        final PbOptional<Boolean> value = store.getValueBool(Values.PATH_REPLACEMENT.getAddress());
        if (value.isPresent()) {
          builder.setPathReplacement(value.get());
        }
      }
      {
        final PbOptional<Boolean> value = store.getValueBool(Values.REPLICATION.getAddress());
        if (value.isPresent()) {
          builder.setReplication(value.get());
        }
      }
      {
        final PbOptional<Boolean> value = store.getValueBool(Values.UNBOUND_SETTINGS.getAddress());
        if (value.isPresent()) {
          builder.setUnboundSettings(value.get());
        }
      }
      return builder;
    }

    private Boolean general;
    private Boolean object;
    private Boolean sourceNodes;
    private Boolean routes;
    private Boolean pathReplacement;
    private Boolean replication;
    private Boolean unboundSettings;

    /**
     * Defaults: routes is the only flag that starts true.
     */
    private Builder() {
      general = false;
      object = false;
      sourceNodes = false;
      routes = true;
      pathReplacement = false;
      replication = false;
      unboundSettings = false;
    }

    private Builder(final RoutingDomainExpandedSections source) {
      PbArguments.checkNotNull(source, "source");
      general = source.general;
      object = source.object;
      sourceNodes = source.sourceNodes;
      routes = source.routes;
      pathReplacement = source.pathReplacement;
      replication = source.replication;
      unboundSettings = source.unboundSettings;
    }

    public Boolean getGeneral() {
      return general;
    }

    /**
     * Works as a master switch: the value is copied into all six other flags, so specific flags
     * must be set after this call to survive.
     */
    public Builder setGeneral(final Boolean general) {
      PbArguments.checkNotNull(general, "general");
      this.general = general;
      object = general;
      sourceNodes = general;
      routes = general;
      pathReplacement = general;
      replication = general;
      unboundSettings = general;
      return this;
    }

    public Boolean getObject() {
      return object;
    }

    public Builder setObject(final Boolean object) {
      PbArguments.checkNotNull(object, "object");
      this.object = object;
      return this;
    }

    public Boolean getSourceNodes() {
      return sourceNodes;
    }

    public Builder setSourceNodes(final Boolean sourceNodes) {
      PbArguments.checkNotNull(sourceNodes, "sourceNodes");
      this.sourceNodes = sourceNodes;
      return this;
    }

    public Boolean getRoutes() {
      return routes;
    }

    public Builder setRoutes(final Boolean routes) {
      PbArguments.checkNotNull(routes, "routes");
      this.routes = routes;
      return this;
    }

    public Boolean getPathReplacement() {
      return pathReplacement;
    }

    public Builder setPathReplacement(final Boolean pathReplacement) {
      PbArguments.checkNotNull(pathReplacement, "pathReplacement");
      this.pathReplacement = pathReplacement;
      return this;
    }

    public Boolean getReplication() {
      return replication;
    }

    public Builder setReplication(final Boolean replication) {
      PbArguments.checkNotNull(replication, "replication");
      this.replication = replication;
      return this;
    }

    public Boolean getUnboundSettings() {
      return unboundSettings;
    }

    public Builder setUnboundSettings(final Boolean unboundSettings) {
      PbArguments.checkNotNull(unboundSettings, "unboundSettings");
      this.unboundSettings = unboundSettings;
      return this;
    }

    /**
     * Creates a new immutable instance on every call; the builder stays usable.
     */
    public RoutingDomainExpandedSections build() {
      return new RoutingDomainExpandedSections(this);
    }

    public PbStore store() {
      return build().store();
    }

    @Override
    public int hashCode() {
      // Builds a throwaway instance just to hash it, so the value tracks the builder's current
      // flags and changes after any setter.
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
      // Equality is defined by the values the two builders would build right now.
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }

  /**
   * Store keys for the seven flags, used by both store() and restore(). If a key string changes, a
   * store written with the old name no longer matches, and that flag restores as its default.
   */
  private static enum Values implements PbStoreField {
    GENERAL("general"),
    OBJECT("object"),
    SOURCE_NODES("sourceNodes"),
    ROUTES("routes"),
    PATH_REPLACEMENT("pathReplacement"),
    REPLICATION("replication"),
    UNBOUND_SETTINGS("unboundSettings");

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
}
