/*
 * Holds a value with two independent optional parts, a route replacement type and a routing
 * forward profile id. It is assembled through its Builder and converted to and from a PbStore
 * keyed by the addresses in the Values enum. store writes only the parts that are present, and
 * Builder.restore sets a part only when parsing the stored string yields a value. The hash is
 * computed lazily and cached, and equals uses cached hashes as a quick rejection. The Builder's
 * equality, hash and text form each build a fresh instance and delegate to it.
 */
package de.galberex.anfe_ipcx.routing_domain;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxRoutingDomainRoutePathReplacement {
  /**
   * Built from an empty Builder, so both parts are empty and its store holds no values.
   */
  private static final AnfeIpcxRoutingDomainRoutePathReplacement DEFAULT_INSTANCE = new AnfeIpcxRoutingDomainRoutePathReplacement(Builder.newInstance());
  public static AnfeIpcxRoutingDomainRoutePathReplacement getDefaultInstance() { return DEFAULT_INSTANCE; }
  public static AnfeIpcxRoutingDomainRoutePathReplacement restore(final PbStore store) { return Builder.restore(store).build(); }
  
  private final PbOptional<AnfeIpcxTelrtRouteReplaceType> type;
  private final PbOptional<CsObjectRecordName> routingForwardProfileId;
  
  /**
   * Takes the builder's current optionals, so later setter calls on that builder replace the
   * builder's own references and leave this instance unchanged.
   */
  public AnfeIpcxRoutingDomainRoutePathReplacement(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    type = builder.type;
    routingForwardProfileId = builder.routingForwardProfileId;
  }
  
  public PbOptional<AnfeIpcxTelrtRouteReplaceType> getType() { return type; }
  public PbOptional<CsObjectRecordName> getRoutingForwardProfileId() { return routingForwardProfileId; }
  
  /**
   * Each present part is written as its toString under its address, and an empty part writes
   * nothing, so restore sees it as absent.
   */
  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    if (type.isPresent()) storeBuilder.setValue(Values.TYPE.getAddress(), type.get().toString());
    if (routingForwardProfileId.isPresent()) storeBuilder.setValue(Values.ROUTING_FORWARD_PROFILE_ID.getAddress(), routingForwardProfileId.get().toString());
    return storeBuilder.build();
  }
  
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }
  
  /**
   * Zero means not yet computed; a real hash of zero is just recomputed on each call, always
   * giving the same value because both fields are final.
   */
  private int hash;
  @Override
  public int hashCode() {
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      // Combines the parts as 31 * (31 * 1 + hash(type)) + hash(routingForwardProfileId), so both
      // the order and each part affect the result.
      result = prime * result + type.hashCode();
      result = prime * result + routingForwardProfileId.hashCode();
      hash = result;
    }
    return result;
  }
  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (!(obj instanceof AnfeIpcxRoutingDomainRoutePathReplacement)) return false;
    AnfeIpcxRoutingDomainRoutePathReplacement other = (AnfeIpcxRoutingDomainRoutePathReplacement) obj;
    // Only when both hashes are already cached does a difference prove inequality without
    // comparing the fields.
    if (hash != 0 && other.hash != 0 && hash != other.hash) return false;
    if (!type.equals(other.type)) return false;
    if (!routingForwardProfileId.equals(other.routingForwardProfileId)) return false;
    return true;
  }
  @Override
  public String toString() {
    return store().toString();
  }
  
  public static final class Builder {
    public static Builder newInstance() { return new Builder(); }
    public static Builder copyOf(AnfeIpcxRoutingDomainRoutePathReplacement source) { return new Builder(source); }
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");
      Builder builder = newInstance();
      // An absent or unparseable type leaves the builder's type at its empty default rather than
      // failing the restore; the profile id below follows the same rule.
      PbOptional<AnfeIpcxTelrtRouteReplaceType> type = AnfeIpcxTelrtRouteReplaceType.fromString(store.getValue(Values.TYPE.getAddress()));
      if (type.isPresent()) builder.setType(type.get());
      PbOptional<CsObjectRecordName> routingForwardProfileId = CsObjectRecordName.fromString(store.getValue(Values.ROUTING_FORWARD_PROFILE_ID.getAddress()));
      if (routingForwardProfileId.isPresent()) builder.setRoutingForwardProfileId(routingForwardProfileId.get());
      return builder;
    }
    private Builder() {}
    /**
     * A null source is rejected, and both optionals are taken over as they are.
     */
    private Builder(AnfeIpcxRoutingDomainRoutePathReplacement source) {
      super();
      PbArguments.checkNotNull(source, "source");
      type = source.type;
      routingForwardProfileId = source.routingForwardProfileId;
    }
    private PbOptional<AnfeIpcxTelrtRouteReplaceType> type = PbOptional.empty();
    public PbOptional<AnfeIpcxTelrtRouteReplaceType> getType() { return type; }
    /**
     * Passing an empty optional clears the part, while null is rejected.
     */
    public Builder setType(PbOptional<AnfeIpcxTelrtRouteReplaceType> type) {
      PbArguments.checkNotNull(type, "type");
      this.type = type;
      return this;
    }
    public Builder setType(AnfeIpcxTelrtRouteReplaceType type) { return setType(PbOptional.of(type)); }
    private PbOptional<CsObjectRecordName> routingForwardProfileId = PbOptional.empty();
    public PbOptional<CsObjectRecordName> getRoutingForwardProfileId() { return routingForwardProfileId; }
    public Builder setRoutingForwardProfileId(PbOptional<CsObjectRecordName> routingForwardProfileId) {
      PbArguments.checkNotNull(routingForwardProfileId, "routingForwardProfileId");
      this.routingForwardProfileId = routingForwardProfileId;
      return this;
    }
    public Builder setRoutingForwardProfileId(CsObjectRecordName routingForwardProfileId) { return setRoutingForwardProfileId(PbOptional.of(routingForwardProfileId)); }
    public AnfeIpcxRoutingDomainRoutePathReplacement build() { return new AnfeIpcxRoutingDomainRoutePathReplacement(this); }
    public PbStore store() { return build().store(); }
    /**
     * A new instance is built on every call, so the hash tracks the builder's current contents and
     * agrees with equals, which also compares built values.
     */
    @Override
    public int hashCode() {
      return build().hashCode();
    }
    @Override
    public boolean equals(Object obj) {
      if (this == obj) return true;
      if (!(obj instanceof Builder)) return false;
      Builder other = (Builder) obj;
      return build().equals(other.build());
    }
    @Override
    public String toString() {
      return build().toString();
    }
  }
  
  /**
   * Supplies the keys used by both store and restore; renaming one changes the stored form, and
   * stores written under the old key no longer restore that part.
   */
  private static enum Values implements PbStoreField {
    TYPE("type"),
    ROUTING_FORWARD_PROFILE_ID("routingForwardProfileId");
    private final PbStoreAddress address;
    private Values(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }
    public PbStoreAddress getAddress() { return address; }
  }
  
}
