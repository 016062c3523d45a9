/*
 * Immutable, reference-counted set of IpcxEndpointQueue values with a mutable Builder. The generic
 * PbRcBaseObjectSet holds the elements and calls back into copyOfImpl and copyToBuilderImpl
 * whenever it needs a new instance of this concrete type. The Builder calls copyToSetImpl to
 * produce a finished set. The set and its builder each register their own SORT under IpcxModule,
 * so the reference-counting layer tells them apart. Every constructor is private, so instances
 * come only from the static factories or from those callbacks.
 */
package de.galberex.ipcx;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.rc.PbRcBaseObjectSet;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.Collection;
import java.util.Set;

public final class IpcxEndpointQueueSet extends
                                        PbRcBaseObjectSet<IpcxEndpointQueue, IpcxEndpointQueueSet.Builder, IpcxEndpointQueueSet> {

  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxEndpointQueueSet.class);

  /**
   * Builds a new empty set on each call rather than returning a shared constant.
   */
  public static IpcxEndpointQueueSet newEmptyInstance() {
    return new IpcxEndpointQueueSet(ImmutableSet.of());
  }

  private IpcxEndpointQueueSet(final ImmutableSet<IpcxEndpointQueue> set) {
    super(SORT, set);
  }

  @Override
  protected IpcxEndpointQueueSet copyOfImpl(final ImmutableSet<IpcxEndpointQueue> set) {
    return new IpcxEndpointQueueSet(set);
  }

  @Override
  protected Builder copyToBuilderImpl(final ImmutableSet<IpcxEndpointQueue> set) {
    return new Builder(set);
  }

  public static final class Builder extends
                                    PbRcBaseObjectSet.Builder<IpcxEndpointQueue, IpcxEndpointQueueSet, Builder> {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE,
        IpcxEndpointQueueSet.Builder.class);

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder newInstance(final Set<IpcxEndpointQueue> set) {
      return new Builder(set);
    }

    private Builder() {
      super(SORT);
    }

    private Builder(final Set<IpcxEndpointQueue> set) {
      super(SORT, set);
    }

    private Builder(final Collection<IpcxEndpointQueue> collection) {
      super(SORT, collection);
    }

    private Builder(final IpcxEndpointQueueSet source) {
      super(SORT, source);
    }

    @Override
    protected Builder copyOfImpl(final Set<IpcxEndpointQueue> set) {
      return new Builder(set);
    }

    @Override
    protected IpcxEndpointQueueSet copyToSetImpl(final Set<IpcxEndpointQueue> set) {
      // ImmutableSet.copyOf snapshots the builder's current contents, so later changes to the
      // builder do not reach the returned set.
      return new IpcxEndpointQueueSet(ImmutableSet.copyOf(set));
    }

  }
}
