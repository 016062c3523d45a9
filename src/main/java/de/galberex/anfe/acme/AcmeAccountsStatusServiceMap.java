/*
 * Gives a reference-counted, immutable map from PbIdentifier to AcmeAccountsStatusService, with a
 * mutable Builder. The generic PbRcBaseObjectMap base class does the map work and calls the impl
 * hooks here to create instances of these concrete types.
 */
package de.galberex.anfe.acme;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.pb.PbIdentifier;

import java.util.HashMap;
import java.util.Map;

public final class AcmeAccountsStatusServiceMap extends PbRcBaseObjectMap<
               PbIdentifier,
               AcmeAccountsStatusService,
               AcmeAccountsStatusServiceMap.Builder,
               AcmeAccountsStatusServiceMap>
{
  // **** Sort ****

  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
      AcmeAccountsStatusServiceMap.class);

  // **** Functions ****

  public static AcmeAccountsStatusServiceMap newEmptyInstance()
  {
    // Every empty map starts from Guava's shared empty ImmutableMap.
    return new AcmeAccountsStatusServiceMap(ImmutableMap.of());
  }

  // **** Usage ****

  @Override
  protected AcmeAccountsStatusServiceMap copyOfImpl(ImmutableMap<PbIdentifier, AcmeAccountsStatusService> map)
  {
    // Hook the base class uses to wrap an already immutable map in this concrete type.
    return new AcmeAccountsStatusServiceMap(map);
  }

  /**
   * Hook that seeds a mutable Builder with the entries of an immutable map.
   */
  @Override
  protected Builder copyToBuilderImpl(ImmutableMap<PbIdentifier, AcmeAccountsStatusService> map)
  {
    return new Builder(map);
  }
  
  // **** Private ****
  
  private AcmeAccountsStatusServiceMap(ImmutableMap<PbIdentifier, AcmeAccountsStatusService> map)
  {
    super(SORT, map);
  }

  // **** Builder ****
  
  public final static class Builder extends PbRcBaseObjectMap.Builder<
                                 PbIdentifier,
                                 AcmeAccountsStatusService,
                                 AcmeAccountsStatusServiceMap,
                                 Builder>
  {
    // **** Sort ****

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
        Builder.class);

    // **** Constructor ****
    
    public static Builder newInstance()
    {
      // Starts with no entries.
      return new Builder();
    }

    // **** Usage ****

    @Override
    protected Builder copyOfImpl(Map<PbIdentifier, AcmeAccountsStatusService> map)
    {
      return new Builder(map);
    }

    /**
     * ImmutableMap.copyOf freezes the builder's working HashMap into a separate copy, rejecting
     * null keys or values, so later builder changes do not reach the returned map.
     */
    @Override
    protected AcmeAccountsStatusServiceMap copyToMapImpl(HashMap<PbIdentifier, AcmeAccountsStatusService> map)
    {
      return new AcmeAccountsStatusServiceMap(ImmutableMap.copyOf(map));
    }

    // **** Private ****

    private Builder()
    {
      super(SORT);
    }

    private Builder(Map<PbIdentifier, AcmeAccountsStatusService> map)
    {
      // Seeds the builder from any Map, which is the path taken by both copy hooks.
      super(SORT, map);
    }

    private Builder(AcmeAccountsStatusServiceMap source)
    {
      super(SORT, source);
    }
  }
}
