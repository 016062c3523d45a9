package de.galberex.ipcx.server;

import com.google.common.collect.ImmutableSet;

import de.galberex.ipcx.IpcxModule;
import de.galberex.pb.rc.PbRcBaseObjectSet;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.Collection;
import java.util.Set;

/**
 * An immutable set of {@link IpcxServerClientChannelQueue} objects.
 *
 */
public final class IpcxServerClientChannelQueueSet
  extends
    PbRcBaseObjectSet<IpcxServerClientChannelQueue, IpcxServerClientChannelQueueSet.Builder, IpcxServerClientChannelQueueSet>
{
  /**
   * The sort of {@link IpcxServerClientChannelQueueSet} objects.
   */
  public static final ReferenceCountedObjectSort SORT =
    ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxServerClientChannelQueueSet.class);
  
  /**
   * Returns an empty {@link IpcxServerClientChannelQueueSet} object.
   * 
   * @return
   *         an empty {@link IpcxServerClientChannelQueueSet} object
   */
  public static IpcxServerClientChannelQueueSet newEmptyInstance() {
    // Every call builds a new empty set object.
    return new IpcxServerClientChannelQueueSet(ImmutableSet.<IpcxServerClientChannelQueue> of());
  }
  
  /**
   * Only ImmutableSet is accepted, so the set never changes after construction.
   */
  private IpcxServerClientChannelQueueSet(final ImmutableSet<IpcxServerClientChannelQueue> set) {
    super(SORT, set);
  }
  
  /**
   * The base class calls this with an already immutable set, so the set is wrapped without
   * copying.
   */
  @Override
  protected IpcxServerClientChannelQueueSet
    copyOfImpl(final ImmutableSet<IpcxServerClientChannelQueue> set)
  {
    return new IpcxServerClientChannelQueueSet(set);
  }
  
  /**
   * Turns this set into a builder seeded with its queues, so a changed copy can be built.
   */
  @Override
  protected IpcxServerClientChannelQueueSet.Builder
    copyToBuilderImpl(final ImmutableSet<IpcxServerClientChannelQueue> set)
  {
    return new IpcxServerClientChannelQueueSet.Builder(set);
  }
  
  /**
   * A builder for an {@link IpcxServerClientChannelQueueSet} object.
   * 
   */
  public final static class Builder
    extends
      PbRcBaseObjectSet.Builder<IpcxServerClientChannelQueue, IpcxServerClientChannelQueueSet, IpcxServerClientChannelQueueSet.Builder>
  {
    /**
     * The builder has its own sort, separate from the set it produces.
     */
    public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxServerClientChannelQueueSet.Builder.class);
    
    /**
     * Returns a new empty {@link IpcxServerClientChannelQueueSet.Builder}
     * object.
     * 
     * @return
     *         a new empty {@link IpcxServerClientChannelQueueSet.Builder} object
     */
    public static Builder newInstance() {
      return new Builder();
    }
    
    /**
     * Returns a new {@link IpcxServerClientChannelQueueSet.Builder} object from
     * the given collection of {@link IpcxServerClientChannelQueue} objects.
     * 
     * @param set
     *          A valid collection of {@link IpcxServerClientChannelQueue}
     *          objects that isn't referenced or used anywhere else
     * 
     * @return
     *         a new {@link IpcxServerClientChannelQueueSet.Builder} object
     */
    public static Builder newInstance(final Set<IpcxServerClientChannelQueue> set) {
      // The caller hands over the given set and must not keep or use it afterwards.
      return new Builder(set);
    }
    
    private Builder() {
      super(SORT);
    }
    
    private Builder(final Set<IpcxServerClientChannelQueue> set) {
      super(SORT, set);
    }
    
    /**
     * Neither this constructor nor the one taking a source set is called in this class.
     */
    private Builder(final Collection<IpcxServerClientChannelQueue> collection) {
      super(SORT, collection);
    }
    
    private Builder(final IpcxServerClientChannelQueueSet source) {
      super(SORT, source);
    }
    
    @Override
    protected IpcxServerClientChannelQueueSet.Builder
      copyOfImpl(final Set<IpcxServerClientChannelQueue> set)
    {
      return new IpcxServerClientChannelQueueSet.Builder(set);
    }
    
    @Override
    protected IpcxServerClientChannelQueueSet
      copyToSetImpl(final Set<IpcxServerClientChannelQueue> set)
    {
      // ImmutableSet.copyOf takes a snapshot, so later builder changes do not reach the built set.
      return new IpcxServerClientChannelQueueSet(ImmutableSet.copyOf(set));
    }
  }
}
