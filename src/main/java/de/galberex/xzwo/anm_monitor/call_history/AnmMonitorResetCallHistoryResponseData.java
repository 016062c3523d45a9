/*
 * Holds one success flag for a reset call-history response, immutable once built, and converts it
 * to and from a PbStore under a single result address. The flag is written as an integer code, 0
 * for success and 1 for failure, and restore treats only 0 as success. The nested Builder is the
 * only way to create instances. Its own equals, hashCode and toString build a new instance on each
 * call and delegate to it, so builders compare by their current content.
 */
package de.galberex.xzwo.anm_monitor.call_history;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnmMonitorResetCallHistoryResponseData
{
  /**
   * The default instance reports failure, since a new builder starts with succeeded false.
   */
  private static final AnmMonitorResetCallHistoryResponseData DEFAULT_INSTANCE = new AnmMonitorResetCallHistoryResponseData(AnmMonitorResetCallHistoryResponseData.Builder.newInstance());
  
  public static AnmMonitorResetCallHistoryResponseData getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }
  
  /**
   * Never fails on a missing or nonzero result code; both produce a response whose flag is false.
   */
  public static AnmMonitorResetCallHistoryResponseData restore(final PbStore store)
  {
    return AnmMonitorResetCallHistoryResponseData.Builder.restore(store).build();
  }
  
  private final boolean succeeded;
  
  /**
   * Cached hash where 0 means not yet computed; it is recomputed whenever the computed value is 0.
   */
  private int hash;
  
  private AnmMonitorResetCallHistoryResponseData(final AnmMonitorResetCallHistoryResponseData.Builder builder)
  {
    super();
    
    PbArguments.checkNotNull(builder, "builder");
    
    this.succeeded = builder.succeeded;
    
  }
  
  public boolean isSucceeded()
  {
    return this.succeeded;
  }
  
  public PbStore store()
  {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    // Stored as an integer result code, as restore reads it: 0 means success.
    storeBuilder.setValueInt(Values.RESULT.getAddress(), this.succeeded ? 0 : 1);
    return storeBuilder.build();
  }
  
  public Builder newBuilder()
  {
    return AnmMonitorResetCallHistoryResponseData.Builder.copyOf(this);
  }
  
  @Override
  public int hashCode()
  {
    int result = this.hash;
    if (result == 0)
    {
      final int prime = 31;
      result = 1;
      // PbBooleans.hashCode keeps the hash in line with equals, which compares succeeded directly.
      result = prime * result + Booleans.hashCode(this.succeeded);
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
    if (false == obj instanceof AnmMonitorResetCallHistoryResponseData)
    {
      return false;
    }
    final AnmMonitorResetCallHistoryResponseData other = (AnmMonitorResetCallHistoryResponseData)obj;
    // Compared only when both hashes are cached and nonzero; a mismatch proves inequality because
    // the hash derives solely from succeeded.
    if ((0 != this.hash) && (0 != other.hash))
    {
      if (this.hash != other.hash)
      {
        return false;
      }
    }
    if (this.succeeded != other.succeeded)
    {
      return false;
    }
    return true;
    
  }
  
  @Override
  public String toString()
  {
    // The text form is the stored form, so a successful response prints with result code 0.
    return this.store().toString();
  }
  
  public static final class Builder
  {
    public static AnmMonitorResetCallHistoryResponseData.Builder newInstance()
    {
      return new AnmMonitorResetCallHistoryResponseData.Builder();
    }
    
    public static AnmMonitorResetCallHistoryResponseData.Builder copyOf(final AnmMonitorResetCallHistoryResponseData source)
    {
      return new AnmMonitorResetCallHistoryResponseData.Builder(source);
    }
    
    public static AnmMonitorResetCallHistoryResponseData.Builder restore(final PbStore store)
    {
      PbArguments.checkNotNull(store, "store");
      
      final AnmMonitorResetCallHistoryResponseData.Builder builder = newInstance();
      
      // A result code of 0 means success
      final PbOptional<Integer> succeeded = store.getValueInt(Values.RESULT.getAddress());
      // A missing result leaves the builder's default, so the response reads as failed.
      if (succeeded.isPresent())
      {
        // Any nonzero code counts as failure: a stored 1 or 7 gives false, and only a stored 0
        // gives true.
        builder.setSucceeded(succeeded.get().intValue() == 0);
      }
      return builder;
    }
    
    private boolean succeeded;
    
    private Builder()
    {
      super();
      
      // An explicit false that both the default instance and a restore without a result code
      // depend on.
      this.succeeded = false;
    }
    
    private Builder(final AnmMonitorResetCallHistoryResponseData source)
    {
      super();
      
      // A null source would otherwise fail on the field read below with a less descriptive error.
      PbArguments.checkNotNull(source, "source");
      
      this.succeeded = source.succeeded;
    }
    
    public boolean isSucceeded()
    {
      return this.succeeded;
    }
    
    public AnmMonitorResetCallHistoryResponseData.Builder setSucceeded(final boolean succeeded)
    {
      // Succeeded is a primitive and autoboxes to a non-null value, so this check can never fail.
      PbArguments.checkNotNull(succeeded, "succeeded");
      
      this.succeeded = succeeded;
      
      return this;
    }
    
    public AnmMonitorResetCallHistoryResponseData build()
    {
      return new AnmMonitorResetCallHistoryResponseData(this);
    }
    
    public PbStore store()
    {
      // Builds a new instance first, so the store reflects the builder's current state.
      return this.build().store();
    }
    
    /**
     * Builds a fresh object on every call, so the result follows the builder's current state.
     */
    @Override
    public int hashCode()
    {
      return this.build().hashCode();
    }
    
    @SuppressWarnings("PMD.CompareObjectsWithEquals")
    @Override
    public boolean equals(final Object obj)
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
      // Builds both sides and compares the results, so two distinct builders holding the same flag
      // are equal.
      return this.build().equals(other.build());
    }
    
    @Override
    public String toString()
    {
      return this.build().toString();
    }
  }
  
  private static enum Values implements PbStoreField
  {
    /**
     * The only stored field; renaming this address changes the format that restore reads.
     */
    RESULT("result");
    
    private final PbStoreAddress address;
    
    private Values(final String address)
    {
      PbArguments.checkNotNull(address, "address");
      
      this.address = PbStoreAddress.newInstance(address);
    }
    
    @Override
    public PbStoreAddress getAddress()
    {
      return this.address;
    }
  }
  
}
