package de.galberex.ipcx.server;

import com.google.common.collect.ImmutableSet;

import de.galberex.ipcx.IpcxModule;
import de.galberex.pb.rc.PbRcBaseObjectSet;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.Collection;
import java.util.Set;

/**
 * An immutable set of {@link IpcxServerClientChannel} objects.
 * 
 */
public final class IpcxServerClientChannelSet
  extends
    PbRcBaseObjectSet<IpcxServerClientChannel, IpcxServerClientChannelSet.Builder, IpcxServerClientChannelSet>
{
  /**
   * The sort of {@link IpcxServerClientChannelSet} objects.
   */
  public static final ReferenceCountedObjectSort SORT =
    ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxServerClientChannelSet.class);
  
  /**
   * Returns an empty {@link IpcxServerClientChannelSet} object.
   * 
   * @return
   *         an empty {@link IpcxServerClientChannelSet} object
   */
  public static IpcxServerClientChannelSet newEmptyInstance() {
    // Every call builds a new empty set object.
    return new IpcxServerClientChannelSet(ImmutableSet.<IpcxServerClientChannel> of());
  }
  
  /**
   * Returns a new {@link IpcxServerClientChannelSet} object from the given
   * collection of {@link IpcxServerClientChannel} objects.
   * 
   * @param endpoints
   *          A valid collection of {@link IpcxServerClientChannel} objects that
   *          isn't referenced or used anywhere else
   * 
   * @return
   *         a new {@link IpcxServerClientChannelSet} object
   */
  public static IpcxServerClientChannelSet
    copyOf(final Collection<IpcxServerClientChannel> endpoints)
  {
    // The elements are copied, and ImmutableSet.copyOf drops duplicates, so two equal channels end
    // up as one member.
    return new IpcxServerClientChannelSet(ImmutableSet.copyOf(endpoints));
  }
  
  /**
   * The constructor is private and accepts only an ImmutableSet, so the set is fixed once built.
   */
  private IpcxServerClientChannelSet(final ImmutableSet<IpcxServerClientChannel> set) {
    super(SORT, set);
  }
  
  /**
   * The base class calls this with an already immutable set, so it is wrapped without copying.
   */
  @Override
  protected IpcxServerClientChannelSet
    copyOfImpl(final ImmutableSet<IpcxServerClientChannel> set)
  {
    return new IpcxServerClientChannelSet(set);
  }
  
  /**
   * Seeds a builder with this set's channels, so a changed copy can be built.
   */
  @Override
  protected IpcxServerClientChannelSet.Builder
    copyToBuilderImpl(final ImmutableSet<IpcxServerClientChannel> set)
  {
    return new IpcxServerClientChannelSet.Builder(set);
  }
  
  /**
   * A builder for an {@link IpcxServerClientChannelSet} object.
   *
   */
  public final static class Builder
    extends
      PbRcBaseObjectSet.Builder<IpcxServerClientChannel, IpcxServerClientChannelSet, IpcxServerClientChannelSet.Builder>
  {
    /**
     * The builder is registered under its own sort, separate from the set's.
     */
    public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxServerClientChannelSet.Builder.class);
    
    /**
     * Returns a new empty {@link IpcxServerClientChannelSet.Builder} object.
     * 
     * @return
     *         a new empty {@link IpcxServerClientChannelSet.Builder} object
     */
    public static Builder newInstance() {
      return new Builder();
    }
    
    /**
     * Returns a new {@link IpcxServerClientChannelSet.Builder} object from the
     * given collection of {@link IpcxServerClientChannel} objects.
     * 
     * @param set
     *          A valid collection of {@link IpcxServerClientChannel} objects
     *          that isn't referenced or used anywhere else
     * 
     * @return
     *         a new {@link IpcxServerClientChannelSet.Builder} object
     */
    public static Builder newInstance(final Set<IpcxServerClientChannel> set) {
      // The caller hands over the given set and must not keep or use it afterwards.
      return new Builder(set);
    }
    
    private Builder() {
      super(SORT);
    }
    
    private Builder(final Set<IpcxServerClientChannel> set) {
      super(SORT, set);
    }
    
    /**
     * This constructor and the source-set one are not called in this class.
     */
    private Builder(final Collection<IpcxServerClientChannel> collection) {
      super(SORT, collection);
    }
    
    private Builder(final IpcxServerClientChannelSet source) {
      super(SORT, source);
    }
    
    @Override
    protected IpcxServerClientChannelSet.Builder
      copyOfImpl(final Set<IpcxServerClientChannel> set)
    {
      return new IpcxServerClientChannelSet.Builder(set);
    }
    
    @Override
    protected IpcxServerClientChannelSet
      copyToSetImpl(final Set<IpcxServerClientChannel> set)
    {
      // The snapshot taken here means changes to the builder after building do not reach this set.
      return new IpcxServerClientChannelSet(ImmutableSet.copyOf(set));
    }
  }
}
