/*
 * Immutable, reference-counted set of IpcxEndpoint values with a mutable Builder, wired into the
 * generic PbRcBaseObjectSet the same way as the endpoint queue set. The base class calls
 * copyOfImpl and copyToBuilderImpl to create new instances of this concrete type, and the Builder
 * calls copyToSetImpl to finish a set. Each class carries its own SORT under IpcxModule. Besides
 * the empty factory, copyOf lets callers wrap any collection directly without going through a
 * builder.
 */
package de.galberex.ipcx;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.rc.PbRcBaseObjectSet;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.Collection;
import java.util.Set;

public final class IpcxEndpointSet extends
                                   PbRcBaseObjectSet<IpcxEndpoint, IpcxEndpointSet.Builder, IpcxEndpointSet> {

  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxEndpointSet.class);

  public static IpcxEndpointSet newEmptyInstance() {
    return new IpcxEndpointSet(ImmutableSet.of());
  }

  /**
   * ImmutableSet.copyOf drops duplicate endpoints, keeping the first one met. It throws
   * NullPointerException if the collection or any element is null, so a set never holds null.
   */
  public static IpcxEndpointSet copyOf(final Collection<IpcxEndpoint> endpointSet) {
    return new IpcxEndpointSet(ImmutableSet.copyOf(endpointSet));
  }

  private IpcxEndpointSet(final ImmutableSet<IpcxEndpoint> endpointSet) {
    super(SORT, endpointSet);
  }

  @Override
  protected IpcxEndpointSet copyOfImpl(final ImmutableSet<IpcxEndpoint> set) {
    return new IpcxEndpointSet(set);
  }

  @Override
  protected Builder copyToBuilderImpl(final ImmutableSet<IpcxEndpoint> set) {
    return new Builder(set);
  }

  public static final class Builder extends
                                    PbRcBaseObjectSet.Builder<IpcxEndpoint, IpcxEndpointSet, Builder> {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE,
        IpcxEndpointSet.Builder.class);

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder newInstance(final Set<IpcxEndpoint> set) {
      return new Builder(set);
    }

    private Builder() {
      super(SORT);
    }

    private Builder(final Set<IpcxEndpoint> set) {
      super(SORT, set);
    }

    private Builder(final Collection<IpcxEndpoint> collection) {
      super(SORT, collection);
    }

    private Builder(final IpcxEndpointSet source) {
      super(SORT, source);
    }

    @Override
    protected Builder copyOfImpl(final Set<IpcxEndpoint> set) {
      return new Builder(set);
    }

    @Override
    protected IpcxEndpointSet copyToSetImpl(final Set<IpcxEndpoint> set) {
      // Snapshots the builder's contents, so later edits to the builder leave the returned set
      // unchanged.
      return new IpcxEndpointSet(ImmutableSet.copyOf(set));
    }

  }
}
