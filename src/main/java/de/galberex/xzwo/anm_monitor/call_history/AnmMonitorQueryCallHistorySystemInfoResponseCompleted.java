/*
 * Immutable result of a finished call-history system-info query, carrying the list of matching
 * entries on top of the shared response data. Instances are made only through the nested Builder:
 * restore reads a store into a builder, build copies the builder's entries, and newBuilder goes
 * back from an instance to a builder. Serialization writes the base fields first and then merges
 * the entries' own store into the same flat store, so restore reads the list back from that whole
 * store. Hash and equality take the base class's part first and then the entries, and the hash is
 * cached after first use.
 */
package de.galberex.xzwo.anm_monitor.call_history;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;

/**
 * 
 * Contains information about a query task completed 
 * and the list of matching entries.
 * 
 */
public final class AnmMonitorQueryCallHistorySystemInfoResponseCompleted extends AnmMonitorQueryCallHistorySystemInfoResponseData
{
  /**
   * Built from a fresh builder, so it holds the empty entries list.
   */
  private static final AnmMonitorQueryCallHistorySystemInfoResponseCompleted DEFAULT_INSTANCE = new AnmMonitorQueryCallHistorySystemInfoResponseCompleted(AnmMonitorQueryCallHistorySystemInfoResponseCompleted.Builder.newInstance());
  
  public static AnmMonitorQueryCallHistorySystemInfoResponseCompleted getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }
  
  public static AnmMonitorQueryCallHistorySystemInfoResponseCompleted restore(final PbStore store)
  {
    return AnmMonitorQueryCallHistorySystemInfoResponseCompleted.Builder.restore(store).build();
  }
  
  private final AnmMonitorCallHistorySystemInfoList entries;
  
  /**
   * Lazily cached hash where 0 means not yet computed, so a hash that itself comes out as 0 is
   * recomputed on every call.
   */
  private int hash;
  
  private AnmMonitorQueryCallHistorySystemInfoResponseCompleted(final AnmMonitorQueryCallHistorySystemInfoResponseCompleted.Builder builder)
  {
    super(builder);
    
    this.entries = builder.entries;
  }
  
  public AnmMonitorCallHistorySystemInfoList getEntries()
  {
    return this.entries;
  }
  
  @Override
  public PbStore store()
  {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    // The overridden storeImpl chain writes the base class's part before the entries.
    this.storeImpl(storeBuilder);
    return storeBuilder.build();
  }
  
  @Override
  public AnmMonitorQueryCallHistorySystemInfoResponseCompleted.Builder newBuilder()
  {
    return AnmMonitorQueryCallHistorySystemInfoResponseCompleted.Builder.copyOf(this);
  }
  
  @Override
  public int hashCode()
  {
    int result = this.hash;
    if (result == 0)
    {
      final int prime = 31;
      result = 1;
      // The base part comes first; since the base hook returns the seed unchanged, the result is
      // 31 * 1 + entries.hashCode().
      result = this.hashCodeImpl(prime, result);
      this.hash = result;
    }
    return result;
  }
  
  @SuppressWarnings("PMD.CompareObjectsWithEquals")
  @Override
  public boolean equals(final Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (false == obj instanceof AnmMonitorQueryCallHistorySystemInfoResponseCompleted)
    {
      return false;
    }
    final AnmMonitorQueryCallHistorySystemInfoResponseCompleted other = (AnmMonitorQueryCallHistorySystemInfoResponseCompleted)obj;
    // Cached hashes are compared only when both sides have computed one; different hashes prove
    // inequality, while equal hashes still fall through to the field check.
    if ((0 != this.hash) && (0 != other.hash))
    {
      if (this.hash != other.hash)
      {
        return false;
      }
    }
    if (false == this.equalsImpl(other))
    {
      return false;
    }
    return true;
  }
  
  @Override
  public String toString()
  {
    return this.store().toString();
  }
  
  @Override
  protected void storeImpl(final PbStore.Builder storeBuilder)
  {
    super.storeImpl(storeBuilder);
    // The entries' store is merged into this builder rather than nested under an address, which is
    // why restoreImpl reads the list from the whole store.
    storeBuilder.merge(this.entries.store(), true);
  }
  
  @Override
  protected int hashCodeImpl(final int prime, int result)
  {
    result = super.hashCodeImpl(prime, result);
    result = prime * result + this.entries.hashCode();
    return result;
  }
  
  protected boolean equalsImpl(final AnmMonitorQueryCallHistorySystemInfoResponseCompleted other)
  {
    if (false == super.equalsImpl(other))
    {
      return false;
    }
    if (false == this.entries.equals(other.entries))
    {
      return false;
    }
    return true;
    
  }
  
  public static final class Builder extends AnmMonitorQueryCallHistorySystemInfoResponseData.Builder
  {
    public static AnmMonitorQueryCallHistorySystemInfoResponseCompleted.Builder newInstance()
    {
      return new AnmMonitorQueryCallHistorySystemInfoResponseCompleted.Builder();
    }
    
    public static AnmMonitorQueryCallHistorySystemInfoResponseCompleted.Builder copyOf(final AnmMonitorQueryCallHistorySystemInfoResponseCompleted source)
    {
      return new AnmMonitorQueryCallHistorySystemInfoResponseCompleted.Builder(source);
    }
    
    public static AnmMonitorQueryCallHistorySystemInfoResponseCompleted.Builder restore(final PbStore store)
    {
      PbArguments.checkNotNull(store, "store");
      
      final AnmMonitorQueryCallHistorySystemInfoResponseCompleted.Builder builder = newInstance();
      
      AnmMonitorQueryCallHistorySystemInfoResponseCompleted.Builder.restoreImpl(builder, store);
      return builder;
    }
    
    protected static void restoreImpl(final AnmMonitorQueryCallHistorySystemInfoResponseCompleted.Builder builder, final PbStore store)
    {
      AnmMonitorQueryCallHistorySystemInfoResponseData.Builder.restoreImpl(builder, store);
      // Base fields are restored first, then the list is read from the same store.
      builder.setEntries(AnmMonitorCallHistorySystemInfoList.restore(store));
    }
    
    private AnmMonitorCallHistorySystemInfoList entries;
    
    private Builder()
    {
      super();
      
      // A builder that is never given entries builds an instance with the empty list.
      this.entries = AnmMonitorCallHistorySystemInfoList.getEmptyInstance();
    }
    
    private Builder(final AnmMonitorQueryCallHistorySystemInfoResponseCompleted source)
    {
      super();
      
      PbArguments.checkNotNull(source, "source");
      
      // The builder starts with the same list object the source holds.
      this.entries = source.entries;
    }
    
    public AnmMonitorCallHistorySystemInfoList getEntries()
    {
      return this.entries;
    }
    
    public AnmMonitorQueryCallHistorySystemInfoResponseCompleted.Builder setEntries(AnmMonitorCallHistorySystemInfoList entries)
    {
      // Null is rejected here, so this setter cannot hand a null list to a later build.
      PbArguments.checkNotNull(entries, "entries");
      
      this.entries = entries;
      
      return this;
    }
    
    @Override
    public AnmMonitorQueryCallHistorySystemInfoResponseCompleted build()
    {
      // Each call makes a new instance, so later setter calls leave instances already built
      // unchanged.
      return new AnmMonitorQueryCallHistorySystemInfoResponseCompleted(this);
    }
  }
}
