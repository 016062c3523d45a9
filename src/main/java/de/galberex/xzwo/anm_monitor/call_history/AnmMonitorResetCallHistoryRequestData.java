/*
 * Immutable request to reset call history, identified by a user string and a host string. It
 * round-trips through a PbStore: store writes both strings at the fixed addresses defined in
 * Values, and restore reads them back, failing if either is absent. Both fields are checked for
 * null in the constructor, which newInstance and restore both go through.
 */
package de.galberex.xzwo.anm_monitor.call_history;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnmMonitorResetCallHistoryRequestData
{
  public static AnmMonitorResetCallHistoryRequestData newInstance(final String user, final String host)
  {
    return new AnmMonitorResetCallHistoryRequestData(user, host);
  }
  
  public static AnmMonitorResetCallHistoryRequestData restore(final PbStore store) throws PbRestorationException
  {
    PbArguments.checkNotNull(store, "store");
    
    // User is checked before host, so a store missing both reports the user address.
    final PbOptional<String> user = store.getValue(Values.USER.getAddress());
    if (false == user.isPresent())
    {
      throw PbRestorationException.newMissingAddressInstance(Values.USER.getAddress());
    }
    final PbOptional<String> host = store.getValue(Values.HOST.getAddress());
    if (false == host.isPresent())
    {
      throw PbRestorationException.newMissingAddressInstance(Values.HOST.getAddress());
    }
    return new AnmMonitorResetCallHistoryRequestData(user.get(), host.get());
  }
  
  private final String user;
  private final String host;
  
  /**
   * Lazy hash cache where 0 means not yet computed.
   */
  private int hash;
  
  private AnmMonitorResetCallHistoryRequestData(final String user, final String host)
  {
    super();
    
    PbArguments.checkNotNull(user, "user");
    PbArguments.checkNotNull(host, "host");

    this.user = user;
    this.host = host;
  }
  
  public String getUser()
  {
    return this.user;
  }
  
  public String getHost()
  {
    return this.host;
  }
  
  public PbStore store()
  {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValue(Values.USER.getAddress(), this.user);
    storeBuilder.setValue(Values.HOST.getAddress(), this.host);
    return storeBuilder.build();
  }
  
  @Override
  public int hashCode()
  {
    int result = this.hash;
    if (result == 0)
    {
      final int prime = 31;
      result = 1;
      // With the seed 1, the hash works out to 31 * (31 + user.hashCode()) + host.hashCode().
      result = prime * result + this.user.hashCode();
      result = prime * result + this.host.hashCode();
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
    if (false == obj instanceof AnmMonitorResetCallHistoryRequestData)
    {
      return false;
    }
    final AnmMonitorResetCallHistoryRequestData other = (AnmMonitorResetCallHistoryRequestData)obj;
    // The hash shortcut applies only when both sides have already cached a non-zero value;
    // otherwise the strings decide.
    if ((0 != this.hash) && (0 != other.hash))
    {
      if (this.hash != other.hash)
      {
        return false;
      }
    }
    if (false == this.user.equals(other.user))
    {
      return false;
    }
    if (false == this.host.equals(other.host))
    {
      return false;
    }
    return true;
  }
  
  @Override
  public String toString()
  {
    // The text form is the stored form, so it covers both the user and the host.
    return this.store().toString();
  }
  
  /**
   * Maps each field to its store address; these strings are the keys both written and read, so
   * changing one makes restore throw on stores written with the old key.
   */
  private static enum Values implements PbStoreField
  {
    USER("user"),
    HOST("host");
    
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
