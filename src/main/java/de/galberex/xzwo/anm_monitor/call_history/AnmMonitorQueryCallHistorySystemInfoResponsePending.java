/*
 * Holds an identifier string and a waiting flag for a query still in progress, on top of the
 * fields kept by the base response data class, and is immutable once built. Instances come only
 * from the nested Builder: made fresh, copied from an instance, or restored from a PbStore. Store
 * and restore write and read the two addresses named in Values. Storing, hashing and equality each
 * run the base class's implementation first and then add this class's two fields, so the base
 * class's Impl methods and these overrides must stay in step.
 */
package de.galberex.xzwo.anm_monitor.call_history;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Contains information about a query task in progress.
 * 
 */
public final class AnmMonitorQueryCallHistorySystemInfoResponsePending extends AnmMonitorQueryCallHistorySystemInfoResponseData
{
  /**
   * Reads the required identifier and waiting values and the base fields into a builder, then
   * builds it; throws PbRestorationException when either required address is absent.
   */
  public static AnmMonitorQueryCallHistorySystemInfoResponsePending restore(final PbStore store) throws PbRestorationException
  {
    return AnmMonitorQueryCallHistorySystemInfoResponsePending.Builder.restore(store).build();
  }
  
  /**
   * Never null: the builder's constructor and setter both reject null, and copies take it from an
   * existing instance, so equalsImpl and hashCodeImpl call methods on it without a null check.
   */
  private final String identifier;
  private final boolean waiting;
  
  /**
   * Cached hash where 0 means not yet computed, so an object whose hash works out to 0 recomputes
   * it on every call.
   */
  private int hash;
  
  private AnmMonitorQueryCallHistorySystemInfoResponsePending(final AnmMonitorQueryCallHistorySystemInfoResponsePending.Builder builder)
  {
    super(builder);
    
    this.identifier = builder.identifier;
    this.waiting = builder.waiting;
  }
  
  public String getIdentifier()
  {
    return this.identifier;
  }
  
  public boolean isWaiting()
  {
    return this.waiting;
  }
  
  @Override
  public PbStore store()
  {
    // Each call builds a new store; storeImpl fills in the base fields first and then this class's
    // two addresses.
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    this.storeImpl(storeBuilder);
    return storeBuilder.build();
  }
  
  @Override
  public AnmMonitorQueryCallHistorySystemInfoResponsePending.Builder newBuilder()
  {
    return AnmMonitorQueryCallHistorySystemInfoResponsePending.Builder.copyOf(this);
  }
  
  @Override
  public int hashCode()
  {
    // Computes the hash lazily on first use and reuses it afterwards; this is sound because every
    // field that feeds it is final.
    int result = this.hash;
    if (result == 0)
    {
      final int prime = 31;
      result = 1;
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
    // Also covers a null argument, because instanceof is false for null.
    if (false == obj instanceof AnmMonitorQueryCallHistorySystemInfoResponsePending)
    {
      return false;
    }
    final AnmMonitorQueryCallHistorySystemInfoResponsePending other = (AnmMonitorQueryCallHistorySystemInfoResponsePending)obj;
    // Hashes are compared only when both are already cached and nonzero; differing hashes rule out
    // equality because hashCodeImpl draws on the same fields that equalsImpl compares. An uncached
    // hash is not computed here.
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
    // Builds a full store on each call, so the text form matches the stored form.
    return this.store().toString();
  }
  
  @Override
  protected void storeImpl(final PbStore.Builder storeBuilder)
  {
    // Base fields go in first, and this class's addresses are added to the same builder.
    super.storeImpl(storeBuilder);
    storeBuilder.setValue(Values.IDENTIFIER.getAddress(), this.identifier);
    storeBuilder.setValueBool(Values.WAITING.getAddress(), this.waiting);
  }
  
  @Override
  protected int hashCodeImpl(final int prime, int result)
  {
    // With base value b, the result is 31 * (31 * b + identifier.hashCode()) +
    // Booleans.hashCode(waiting).
    result = super.hashCodeImpl(prime, result);
    result = prime * result + this.identifier.hashCode();
    // PbBooleans.hashCode keeps the boolean's share of the hash in step with equals, which
    // compares waiting directly.
    result = prime * result + Booleans.hashCode(this.waiting);
    return result;
  }
  
  protected boolean equalsImpl(final AnmMonitorQueryCallHistorySystemInfoResponsePending other)
  {
    if (false == super.equalsImpl(other))
    {
      return false;
    }
    if (false == this.identifier.equals(other.identifier))
    {
      return false;
    }
    if (this.waiting != other.waiting)
    {
      return false;
    }
    return true;
    
  }
  
  public static final class Builder extends AnmMonitorQueryCallHistorySystemInfoResponseData.Builder
  {
    public static AnmMonitorQueryCallHistorySystemInfoResponsePending.Builder newInstance(final String identifier, final boolean waiting)
    {
      return new AnmMonitorQueryCallHistorySystemInfoResponsePending.Builder(identifier, waiting);
    }
    
    public static AnmMonitorQueryCallHistorySystemInfoResponsePending.Builder copyOf(final AnmMonitorQueryCallHistorySystemInfoResponsePending source)
    {
      return new AnmMonitorQueryCallHistorySystemInfoResponsePending.Builder(source);
    }
    
    public static AnmMonitorQueryCallHistorySystemInfoResponsePending.Builder restore(final PbStore store) throws PbRestorationException
    {
      PbArguments.checkNotNull(store, "store");
      
      // Identifier and waiting are both required; a store missing either one throws a restoration
      // exception naming the missing address.
      final AnmMonitorQueryCallHistorySystemInfoResponsePending.Builder builder = newInstance(AnmMonitorQueryCallHistorySystemInfoResponsePending.Builder.restoreIdentifierImpl(store),
          AnmMonitorQueryCallHistorySystemInfoResponsePending.Builder.restoreWaitingImpl(store));
      
      // Base fields are restored only after the builder exists, since its constructor needs both
      // required values.
      AnmMonitorQueryCallHistorySystemInfoResponsePending.Builder.restoreImpl(builder, store);
      return builder;
    }
    
    private static String restoreIdentifierImpl(final PbStore store) throws PbRestorationException
    {
      final PbOptional<String> identifier = store.getValue(Values.IDENTIFIER.getAddress());
      if (false == identifier.isPresent())
      {
        // Restore goes through Values.IDENTIFIER, so the base class's dispatch on this address and
        // this check stay in step.
        throw PbRestorationException.newMissingAddressInstance(Values.IDENTIFIER.getAddress());
      }
      return identifier.get();
    }
    
    private static boolean restoreWaitingImpl(final PbStore store) throws PbRestorationException
    {
      final PbOptional<Boolean> waiting = store.getValueBool(Values.WAITING.getAddress());
      if (false == waiting.isPresent())
      {
        throw PbRestorationException.newMissingAddressInstance(Values.WAITING.getAddress());
      }
      // Unboxes the stored Boolean; the check just above ensures that a value is present.
      return waiting.get();
    }
    
    protected static void restoreImpl(final AnmMonitorQueryCallHistorySystemInfoResponsePending.Builder builder, final PbStore store) throws PbRestorationException
    {
      // This class adds only the two required values, which restore has already read, so only the
      // base fields remain to be restored here.
      AnmMonitorQueryCallHistorySystemInfoResponseData.Builder.restoreImpl(builder, store);
    }
    
    private String identifier;
    private boolean waiting;
    
    private Builder(final String identifier, final boolean waiting)
    {
      super();
      
      // Goes through the setter so a null identifier is rejected on construction as well.
      this.setIdentifier(identifier);
      this.setWaiting(waiting);
    }
    
    private Builder(final AnmMonitorQueryCallHistorySystemInfoResponsePending source)
    {
      // The base constructor rejects a null source before the fields are read.
      super(source);
      
      // Copied directly rather than through the setter, because the source's identifier is already
      // non-null.
      this.identifier = source.identifier;
      this.waiting = source.waiting;
    }
    
    public String getIdentifier()
    {
      return this.identifier;
    }
    
    public AnmMonitorQueryCallHistorySystemInfoResponsePending.Builder setIdentifier(String identifier)
    {
      PbArguments.checkNotNull(identifier, "identifier");
      
      this.identifier = identifier;
      
      return this;
    }
    
    public boolean isWaiting()
    {
      return this.waiting;
    }
    
    public AnmMonitorQueryCallHistorySystemInfoResponsePending.Builder setWaiting(boolean waiting)
    {
      this.waiting = waiting;
      
      return this;
    }
    
    @Override
    public AnmMonitorQueryCallHistorySystemInfoResponsePending build()
    {
      // Each call makes a new instance whose fields are final, so later setter calls on this
      // builder do not change instances already built.
      return new AnmMonitorQueryCallHistorySystemInfoResponsePending(this);
    }
  }
  
  /**
   * Public because the base class checks the identifier address to tell a pending response from a
   * completed one; renaming an address changes the stored format.
   */
  public static enum Values implements PbStoreField
  {
    IDENTIFIER("identifier"),
    WAITING("waiting");
    
    /**
     * Created once when the enum is initialized and shared by store and restore.
     */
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
