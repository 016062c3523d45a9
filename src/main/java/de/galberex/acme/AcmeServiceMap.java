/*
 * Holds AcmeService instances keyed by identifier, in an immutable map and a mutable builder that
 * convert into each other. Each protected override only wraps the given contents in a new instance
 * of the concrete map or builder type, so the generic base class can return results of that type.
 */
package de.galberex.acme;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.pb.PbIdentifier;

import java.util.HashMap;
import java.util.Map;

/**
 * Immutable, reference-counted map from identifier to AcmeService. Builder is the mutable
 * counterpart. Copying and retaining entries is handled by BaseReferenceCountedObjectMap.
 */
public final class AcmeServiceMap
    extends PbRcBaseObjectMap<PbIdentifier, AcmeService, AcmeServiceMap.Builder, AcmeServiceMap> {
  public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(AcmeModule.INSTANCE, AcmeServiceMap.class);

  /**
   * Builds on an ImmutableMap with no entries, so the result holds no services.
   */
  public static AcmeServiceMap newEmptyInstance() {
    return new AcmeServiceMap(ImmutableMap.of());
  }

  /**
   * Private, so maps come only from newEmptyInstance or the copy hooks.
   */
  private AcmeServiceMap(ImmutableMap<PbIdentifier, AcmeService> map) {
    super(SORT, map);
  }

  @Override
  protected AcmeServiceMap copyOfImpl(ImmutableMap<PbIdentifier, AcmeService> map) {
    return new AcmeServiceMap(map);
  }

  @Override
  protected AcmeServiceMap.Builder copyToBuilderImpl(ImmutableMap<PbIdentifier, AcmeService> map) {
    return new AcmeServiceMap.Builder(map);
  }

  public static final class Builder
      extends PbRcBaseObjectMap.Builder<PbIdentifier, AcmeService, AcmeServiceMap, Builder> {
    /**
     * A separate sort from the map's, so builders and maps are counted as different kinds of
     * objects.
     */
    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(AcmeModule.INSTANCE, Builder.class);

    public static Builder newInstance() {
      return new Builder();
    }

    private Builder() {
      super(SORT);
    }

    /**
     * Used by both copyToBuilderImpl and the builder's copyOfImpl.
     */
    private Builder(Map<PbIdentifier, AcmeService> map) {
      super(SORT, map);
    }

    private Builder(AcmeServiceMap source) {
      super(SORT, source);
    }

    @Override
    protected Builder copyOfImpl(Map<PbIdentifier, AcmeService> map) {
      return new Builder(map);
    }

    /**
     * Freezes the builder's contents into an immutable map. Later builder changes do not affect
     * the built map.
     */
    @Override
    protected AcmeServiceMap copyToMapImpl(HashMap<PbIdentifier, AcmeService> map) {
      return new AcmeServiceMap(ImmutableMap.copyOf(map));
    }
  }
}
