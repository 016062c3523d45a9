/*
 * Holds a user record table together with a store of every option this class does not recognise,
 * so that restoring and then storing again keeps those options. Builder.restore splits an incoming
 * store into the known userRecords sub-store and the remainder. store() writes the table back
 * under the same address and then merges the remainder in. Instances are built only through
 * Builder, whose fields go straight to the constructor. Equality and hash cover both fields, and
 * the hash is cached on first use.
 */
package de.galberex.xzwo.usrt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

final public class UsrtOptions
{
  /**
   * Addresses of known plain values; it declares no constants, so the delete loop over it in
   * Builder.restore removes nothing.
   */
  private static enum Values
  implements PbStoreField
  {;

    private final PbStoreAddress address;
    
    
    Values (final String address)
    {
      PbArguments.checkNotNull (address, "address");
      
      this.address = PbStoreAddress.newInstance (address);
    }

    
    public PbStoreAddress getAddress ()
    {
      return (address);
    }
  }

  
  /**
   * Addresses of known sub-stores; USER_RECORDS maps to "userRecords", which restore strips from
   * the unknown options and store writes back.
   */
  private static enum Stores
  implements PbStoreField
  {
    USER_RECORDS ("userRecords");

    private final PbStoreAddress address;
    
    
    Stores (final String address)
    {
      PbArguments.checkNotNull (address, "address");
      
      this.address = PbStoreAddress.newInstance (address);
    }


    public PbStoreAddress getAddress ()
    {
      return (address);
    }
  }


  /**
   * Built from an empty Builder, so it holds an empty user record table and an empty
   * unknown-options store.
   */
  final private static UsrtOptions DEFAULT_INSTANCE =
    new UsrtOptions (Builder.newInstance ());

  
  public static UsrtOptions getDefaultInstance ()
  {
    return (DEFAULT_INSTANCE);
  }
  
  
  public static UsrtOptions restore (PbStore store)
  {
    return Builder.restore (store).build ();
  }



  private final UsrtUserRecordTable userRecords;
  private final PbStore unknownOptions;

  /**
   * Lazily computed hash, where 0 means not yet computed.
   */
  private int hash;
  

  private UsrtOptions (Builder builder)
  {
    PbArguments.checkNotNull (builder, "builder");

    userRecords = builder.userRecords;
    unknownOptions = builder.unknownOptions;
  }


  public UsrtUserRecordTable getUserRecords ()
  {
    return (userRecords);
  }


  public PbStore getUnknownOptions ()
  {
    return (unknownOptions);
  }

  
  /**
   * The user record table is set at its address first and the unknown options are merged in after
   * it, so they travel along with the known data to the next restore.
   */
  public PbStore store ()
  {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance ();

    storeBuilder.setStore (Stores.USER_RECORDS.getAddress (),
                           userRecords.store ());
    
    storeBuilder.merge (unknownOptions, true);
    
    return storeBuilder.build ();
  }

  
  public Builder newBuilder ()
  {
    return Builder.copyOf (this);
  }

  
  @Override
  public int hashCode ()
  {
    int hash = this.hash;

    // A hash that works out to exactly 0 cannot be told apart from "not computed" and is
    // recomputed on each call, giving the same value each time.
    if (hash == 0)
    {
      final int prime = 31;

      hash = 1;
      
      // With a as the table hash and b as the store hash this gives 31 * (31 + a) + b, so for a =
      // 2 and b = 3 the hash is 1026.
      hash = prime * hash + userRecords.hashCode ();
      hash = prime * hash + unknownOptions.hashCode ();

      this.hash = hash;
    }

    return (hash);
  }

  
  @Override
  public boolean equals (Object obj)
  {
    if (this == obj)
      return true;

    if (!(obj instanceof UsrtOptions))
      return false;

    final UsrtOptions other = (UsrtOptions) obj;

    // This shortcut applies only when both hashes are already cached: different hashes mean the
    // objects cannot be equal, and otherwise the fields decide.
    if ((hash != 0) && (other.hash != 0))
      if (hash != other.hash)
        return false;

    if (!userRecords.equals (other.userRecords))
      return false;
    
    if (!unknownOptions.equals (other.unknownOptions))
      return false;
    
    return true;
  }


  @Override
  public String toString ()
  {
    return store ().toString ();
  }

  
  final public static class Builder
  {
    public static Builder newInstance ()
    {
      return new Builder ();
    }


    public static Builder copyOf (UsrtOptions options)
    {
      return new Builder (options);
    }


    /**
     * Starts from a copy of the whole store and deletes every known address from it, so whatever
     * remains becomes unknownOptions; a missing userRecords sub-store leaves the table empty, as
     * set by newInstance.
     */
    public static Builder restore (PbStore store)
    {
      PbArguments.checkNotNull (store, "store");
      
      Builder builder = newInstance ();

      PbStore.Builder unknownOptionsBuilder = store.newBuilder ();

      // Delete known values
      for (PbStoreField field : Values.values ())
        unknownOptionsBuilder.delValue (field.getAddress ());
      
      // Delete known stores
      for (PbStoreField field : Stores.values ())
        unknownOptionsBuilder.delStore (field.getAddress ());

      PbOptional <PbStore> userRecordsStore = store.getStore (Stores.USER_RECORDS.getAddress ());

      if (userRecordsStore.isPresent ())
        builder.setUserRecords (UsrtUserRecordTable.restore (userRecordsStore.get ()));

      builder.setUnknownOptions (unknownOptionsBuilder.build ());
      
      return builder;
    }



    private UsrtUserRecordTable userRecords;
    private PbStore unknownOptions;


    private Builder ()
    {
      userRecords =
        UsrtUserRecordTable.getEmptyInstance ();

      unknownOptions =
          PbStore.getEmptyInstance ();
    }


    /**
     * The copy refers to the same table and store objects as the source; a null source is reported
     * under the name "source".
     */
    private Builder (UsrtOptions options)
    {
      PbArguments.checkNotNull (options, "source");
      
      userRecords = options.userRecords;
      unknownOptions = options.unknownOptions;
    }


    public UsrtUserRecordTable getUserRecords ()
    {
      return (userRecords);
    }
    
    
    public Builder setUserRecords (UsrtUserRecordTable userRecords)
    {
      PbArguments.checkNotNull (userRecords, "userRecords");

      this.userRecords = userRecords;

      return (this);
    }

    
    public PbStore getUnknownOptions ()
    {
      return (unknownOptions);
    }

    
    public Builder setUnknownOptions (PbStore unknownOptions)
    {
      PbArguments.checkNotNull (unknownOptions, "unknownOptions");

      this.unknownOptions = unknownOptions;

      return (this);
    }

    
    public UsrtOptions build ()
    {
      return (new UsrtOptions (this));
    }

    
    public PbStore store ()
    {
      return build ().store ();
    }
    

    /**
     * hashCode, equals and toString each build a fresh UsrtOptions, so a Builder compares and
     * prints by its current content and no hash is cached between calls.
     */
    @Override
    public int hashCode ()
    {
      return build ().hashCode ();
    }

    
    @Override
    public boolean equals (Object obj)
    {
      if (this == obj)
        return true;

      if (!(obj instanceof Builder))
        return false;

      Builder other = (Builder) obj;

      return build ().equals (other.build ());
    }
    
    
    @Override
    public String toString ()
    {
      return build ().toString ();
    }
  }
}
