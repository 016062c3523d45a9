/*
 * Abstract base for call-history system-info query responses, which are restored either as pending
 * or as completed. restore picks the concrete builder from what the store contains. Subclasses
 * extend storeImpl, hashCodeImpl, equalsImpl and restoreImpl by calling the base version first.
 * The base has no fields of its own, so its hooks only check arguments and pass values through.
 */
package de.galberex.xzwo.anm_monitor.call_history;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;

public abstract class AnmMonitorQueryCallHistorySystemInfoResponseData
{
  public static AnmMonitorQueryCallHistorySystemInfoResponseData restore(final PbStore store) throws PbRestorationException
  {
    return AnmMonitorQueryCallHistorySystemInfoResponseData.Builder.restore(store).build();
  }
  
  protected AnmMonitorQueryCallHistorySystemInfoResponseData(final Builder builder)
  {
    super();
    
    PbArguments.checkNotNull(builder, "builder");
  }
  
  public abstract PbStore store();
  
  public abstract Builder newBuilder();
  
  @Override
  public abstract int hashCode();
  
  @Override
  public abstract boolean equals(final Object obj);
  
  @Override
  public abstract String toString();
  
  protected void storeImpl(final PbStore.Builder storeBuilder)
  {
    PbArguments.checkNotNull(storeBuilder, "storeBuilder");
  }
  
  /**
   * Adds nothing, so a subclass's hash starts from exactly the seed it passes in.
   */
  protected int hashCodeImpl(final int prime, final int result)
  {
    return result;
  }
  
  protected boolean equalsImpl(final AnmMonitorQueryCallHistorySystemInfoResponseData other)
  {
    PbArguments.checkNotNull(other, "other");
    // With no base fields to compare, only subclass fields decide equality.
    return true;
  }
  
  public static abstract class Builder
  {
    public static Builder restore(final PbStore store) throws PbRestorationException
    {
      PbArguments.checkNotNull(store, "store");
      
      // A stored identifier marks a pending response
      if (store.hasValue(AnmMonitorQueryCallHistorySystemInfoResponsePending.Values.IDENTIFIER.getAddress()))
      {
        return AnmMonitorQueryCallHistorySystemInfoResponsePending.Builder.restore(store);
      }
      // Any store without that identifier, including an empty one, is restored as a completed
      // response.
      return AnmMonitorQueryCallHistorySystemInfoResponseCompleted.Builder.restore(store);
    }
    
    protected static void restoreImpl(final Builder builder, final PbStore store)
    {
      PbArguments.checkNotNull(builder, "builder");
      PbArguments.checkNotNull(store, "store");
    }
    
    protected Builder()
    {
      super();
    }
    
    protected Builder(final AnmMonitorQueryCallHistorySystemInfoResponseData source)
    {
      super();
      
      PbArguments.checkNotNull(source, "source");
    }
    
    public abstract AnmMonitorQueryCallHistorySystemInfoResponseData build();
    
    /**
     * These value methods build a new instance on every call and delegate to it, so they reflect
     * the builder's current state but repeat the build each time.
     */
    public final PbStore store()
    {
      return this.build().store();
    }
    
    @Override
    public final int hashCode()
    {
      return this.build().hashCode();
    }
    
    @SuppressWarnings("PMD.CompareObjectsWithEquals")
    @Override
    public final boolean equals(final Object obj)
    {
      if (this == obj)
      {
        return true;
      }
      if (false == obj instanceof Builder)
      {
        return false;
      }
      final Builder other = (Builder)obj;
      // Equality is by built value, so two separate builders with the same contents are equal.
      return this.build().equals(other.build());
    }
    
    @Override
    public final String toString()
    {
      return this.build().toString();
    }
  }
}
