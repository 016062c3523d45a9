/*
 * Provides a reference-counted map from PbIdentifier to AcmeOrderService backed by an
 * ImmutableMap, plus a mutable Builder, both built on PbRcBaseObjectMap. The base classes call
 * copyOfImpl and copyToBuilderImpl to make new maps and builders, and the Builder's copyToMapImpl
 * turns its HashMap into a new map. Each class supplies its own ReferenceCountedObjectSort to its
 * base.
 */
package de.galberex.acme.order;

import com.google.common.collect.ImmutableMap;

import de.galberex.acme.AcmeModule;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.pb.PbIdentifier;

import java.util.HashMap;
import java.util.Map;

public final class AcmeOrderServiceMap
extends PbRcBaseObjectMap<
    PbIdentifier,
    AcmeOrderService,
    AcmeOrderServiceMap.Builder,
    AcmeOrderServiceMap> {

  /**
   * Identifies this map type within AcmeModule for reference counting; the Builder passes a
   * separate sort.
   */
  public static final ReferenceCountedObjectSort SORT  =
      ReferenceCountedObjectSort.newInstance(AcmeModule.INSTANCE, AcmeOrderServiceMap.class);
  
  
  /**
   * Starts from an empty ImmutableMap; entries are added through a Builder.
   */
  public static AcmeOrderServiceMap newEmptyInstance() {
    return new AcmeOrderServiceMap(ImmutableMap.of());
  }
  
  
  private AcmeOrderServiceMap(ImmutableMap<PbIdentifier, AcmeOrderService> map) {
    super(SORT, map);
  }

  @Override
  protected AcmeOrderServiceMap copyOfImpl(ImmutableMap<PbIdentifier, AcmeOrderService> map) {
    return new AcmeOrderServiceMap(map);
  }

  @Override
  protected Builder copyToBuilderImpl(ImmutableMap<PbIdentifier, AcmeOrderService> map) {
    return new Builder(map);
  }
  

  public static final class Builder
  extends PbRcBaseObjectMap.Builder<
      PbIdentifier,
      AcmeOrderService,
      AcmeOrderServiceMap,
      Builder> {

    public static final ReferenceCountedObjectSort SORT  =
        ReferenceCountedObjectSort.newInstance(AcmeModule.INSTANCE, Builder.class);
    
    
    public static Builder newInstance() {
      return new Builder();
    }
    
    
    private Builder() {
      super(SORT);
    }
    
    private Builder(Map<PbIdentifier, AcmeOrderService> map) {
      super(SORT, map);
    }
    
    private Builder(AcmeOrderServiceMap source) {
      super(SORT, source);
    }

    @Override
    protected Builder copyOfImpl(Map<PbIdentifier, AcmeOrderService> map) {
      return new Builder(map);
    }

    @Override
    protected AcmeOrderServiceMap copyToMapImpl(HashMap<PbIdentifier, AcmeOrderService> map) {
      // ImmutableMap.copyOf takes a snapshot, so later changes to the builder's HashMap do not
      // reach the built map, and it throws NullPointerException for a null key or value.
      return new AcmeOrderServiceMap(ImmutableMap.copyOf(map));
    }
  }
}
