package de.galberex.ipcx.server;

import com.google.common.collect.ImmutableSet;

import de.galberex.ipcx.IpcxModule;
import de.galberex.pb.rc.PbRcBaseObjectSet;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.Collection;
import java.util.Set;

/**
 * An immutable set of {@link IpcxServerChannelServer} objects.
 *
 */
public final class IpcxServerChannelServerSet
  extends
    PbRcBaseObjectSet<IpcxServerChannelServer, IpcxServerChannelServerSet.Builder, IpcxServerChannelServerSet>
{
  /**
   * The sort of {@link IpcxServerChannelServerSet} objects.
   */
  public static final ReferenceCountedObjectSort SORT =
    ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxServerChannelServerSet.class);
  
  /**
   * Returns an empty {@link IpcxServerChannelServerSet} object.
   * 
   * @return
   *         an empty {@link IpcxServerChannelServerSet} object
   */
  public static IpcxServerChannelServerSet newEmptyInstance() {
    // Every call builds a new empty set object, not a shared constant.
    return new IpcxServerChannelServerSet(ImmutableSet.<IpcxServerChannelServer> of());
  }
  
  /**
   * Takes an ImmutableSet so the set can never change after construction; every path in passes
   * one.
   */
  private IpcxServerChannelServerSet(final ImmutableSet<IpcxServerChannelServer> set) {
    super(SORT, set);
  }
  
  /**
   * The base class calls this to wrap an already immutable set, so no copy is made here.
   */
  @Override
  protected IpcxServerChannelServerSet
    copyOfImpl(final ImmutableSet<IpcxServerChannelServer> set)
  {
    return new IpcxServerChannelServerSet(set);
  }
  
  /**
   * Turns this set back into a builder seeded with its members, for building a changed copy.
   */
  @Override
  protected IpcxServerChannelServerSet.Builder
    copyToBuilderImpl(final ImmutableSet<IpcxServerChannelServer> set)
  {
    return new IpcxServerChannelServerSet.Builder(set);
  }
  
  /**
   * A builder for an {@link IpcxServerChannelServerSet} object.
   * 
   */
  public final static class Builder
    extends
      PbRcBaseObjectSet.Builder<IpcxServerChannelServer, IpcxServerChannelServerSet, IpcxServerChannelServerSet.Builder>
  {
    /**
     * The builder has its own sort, separate from the set it builds.
     */
    public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxServerChannelServerSet.Builder.class);
    
    /**
     * Returns a new empty {@link IpcxServerChannelServerSet.Builder} object.
     * 
     * @return
     *         a new empty {@link IpcxServerChannelServerSet.Builder} object
     */
    public static Builder newInstance() {
      return new Builder();
    }
    
    /**
     * Returns a new {@link IpcxServerChannelServerSet.Builder} object from the
     * given collection of {@link IpcxServerChannelServer} objects.
     * 
     * @param set
     *          A valid collection of {@link IpcxServerChannelServer} objects
     *          that isn't referenced or used anywhere else
     * 
     * @return
     *         a new {@link IpcxServerChannelServerSet.Builder} object
     */
    public static Builder newInstance(final Set<IpcxServerChannelServer> set) {
      // Per the contract above, the caller must not keep or use the passed set afterwards, since
      // the builder may hold it as it is.
      return new Builder(set);
    }
    
    private Builder() {
      super(SORT);
    }
    
    private Builder(final Set<IpcxServerChannelServer> set) {
      super(SORT, set);
    }
    
    /**
     * This constructor and the one taking a source set are not called in this class.
     */
    private Builder(final Collection<IpcxServerChannelServer> collection) {
      super(SORT, collection);
    }
    
    private Builder(final IpcxServerChannelServerSet source) {
      super(SORT, source);
    }
    
    @Override
    protected IpcxServerChannelServerSet.Builder
      copyOfImpl(final Set<IpcxServerChannelServer> set)
    {
      return new IpcxServerChannelServerSet.Builder(set);
    }
    
    @Override
    protected IpcxServerChannelServerSet
      copyToSetImpl(final Set<IpcxServerChannelServer> set)
    {
      // Copies into an ImmutableSet so later changes to the builder do not reach the finished set.
      return new IpcxServerChannelServerSet(ImmutableSet.copyOf(set));
    }
  }
}
