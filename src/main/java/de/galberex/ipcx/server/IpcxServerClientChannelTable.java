/*
 * Holds an immutable, reference-counted map from PbIdentifier to IpcxServerClientChannel, with a
 * Builder that assembles one. The builder takes each entry's key from the channel itself through
 * extractKey. copyToTableImpl then freezes the builder's LinkedHashMap into an ImmutableMap, which
 * keeps the insertion order. The table and builder turn into each other through the copy hooks
 * that the base classes call. Construction outside those hooks goes only through newEmptyInstance
 * and Builder.newInstance, since every constructor is private.
 */
package de.galberex.ipcx.server;

import com.google.common.collect.ImmutableMap;

import de.galberex.ipcx.IpcxModule;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.rc.PbRcBaseObjectTable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An immutable mapping of {@link IpcxServerClientChannel} objects by the object
 * identifier.
 *
 */
public final class IpcxServerClientChannelTable
  extends
    PbRcBaseObjectTable<PbIdentifier, IpcxServerClientChannel, IpcxServerClientChannelTable.Builder, IpcxServerClientChannelTable>
{
  /**
   * The sort of {@link IpcxServerClientChannelTable} objects.
   */
  public static final ReferenceCountedObjectSort SORT =
    ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxServerClientChannelTable.class);
  
  /**
   * Returns an empty {@link IpcxServerClientChannelTable} object.
   * 
   * @return
   *         an empty {@link IpcxServerClientChannelTable} object
   */
  public static IpcxServerClientChannelTable newEmptyInstance() {
    return new IpcxServerClientChannelTable(
      ImmutableMap.<PbIdentifier, IpcxServerClientChannel> of());
  }
  
  private IpcxServerClientChannelTable(
                                       final ImmutableMap<PbIdentifier, IpcxServerClientChannel> table)
  {
    super(SORT, table);
  }
  
  @Override
  protected IpcxServerClientChannelTable
    copyOfImpl(final ImmutableMap<PbIdentifier, IpcxServerClientChannel> table)
  {
    // Wraps the given ImmutableMap without copying it again, because an ImmutableMap cannot change
    // after it is built.
    return new IpcxServerClientChannelTable(table);
  }
  
  @Override
  protected IpcxServerClientChannelTable.Builder
    copyToBuilderImpl(final ImmutableMap<PbIdentifier, IpcxServerClientChannel> table)
  {
    // Passes the table's immutable map to the builder's Map constructor. The table itself cannot
    // be changed through the builder.
    return new IpcxServerClientChannelTable.Builder(table);
  }
  
  /**
   * A builder for an {@link IpcxServerClientChannelTable} object.
   *
   */
  public final static class Builder
    extends
      PbRcBaseObjectTable.Builder<PbIdentifier, IpcxServerClientChannel, IpcxServerClientChannelTable, IpcxServerClientChannelTable.Builder>
  {
    public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxServerClientChannelTable.Builder.class);
    
    /**
     * Returns a new empty {@link IpcxServerClientChannelTable.Builder} object.
     * 
     * @return
     *         a new empty {@link IpcxServerClientChannelTable.Builder} object
     */
    public static Builder newInstance() {
      return new Builder();
    }
    
    private Builder() {
      super(SORT);
    }
    
    private Builder(final Map<PbIdentifier, IpcxServerClientChannel> table) {
      super(SORT, table);
    }
    
    private Builder(final IpcxServerClientChannelTable source) {
      super(SORT, source);
    }
    
    @Override
    protected PbIdentifier
      extractKey(final IpcxServerClientChannel value)
    {
      // The key is always the channel's own identifier, so callers supply only the channel. For
      // example, a channel whose getIdentifier returns id A is stored under A.
      return value.getIdentifier();
    }
    
    @Override
    protected IpcxServerClientChannelTable.Builder
      copyOfImpl(final Map<PbIdentifier, IpcxServerClientChannel> table)
    {
      return new IpcxServerClientChannelTable.Builder(table);
    }
    
    @Override
    protected IpcxServerClientChannelTable
      copyToTableImpl(final LinkedHashMap<PbIdentifier, IpcxServerClientChannel> table)
    {
      // ImmutableMap.copyOf keeps the LinkedHashMap's iteration order, so the table lists channels
      // in the order they were added. It also throws NullPointerException if the map holds a null
      // key or value.
      return new IpcxServerClientChannelTable(ImmutableMap.copyOf(table));
    }
  }
}
