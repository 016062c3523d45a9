/*
 * Immutable value holding a total count, a list of call history entries and a list of system info
 * records, with conversion to and from a PbStore. store writes the count as an int under "count"
 * and the two lists as nested stores under "entries" and "systemInfoList". restore reads each key
 * independently, and a missing key leaves the Builder default of 0 or an empty list in place. The
 * Builder is the only way to construct an instance. Its own hashCode, equals and toString delegate
 * to a freshly built snapshot.
 */
package de.galberex.anfe.rpc_server_client.backend.call_history.gwt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryEntryList;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistorySystemInfoList;

public final class CallHistoryWaitForResponseData
{
   public static CallHistoryWaitForResponseData getDefaultInstance()
   {
      return DEFAULT_INSTANCE;
   }

   /**
    * Any field missing from the store takes its default, so an empty store restores an instance
    * equal to getDefaultInstance().
    */
   public static CallHistoryWaitForResponseData restore(PbStore store)
   {
      return Builder.restore(store).build();
   }

   private CallHistoryWaitForResponseData(Builder builder)
   {
      PbArguments.checkNotNull(builder,
                             "builder");

      totalCount = builder.totalCount;
      entries = builder.entries;
      systemInfoList = builder.systemInfoList;
   }

   /**
    * Lazily cached hash, where 0 means "not computed yet". A value whose real hash is 0 is
    * therefore recomputed on every call.
    */
   private int hash;

   private final PbIntUnsigned totalCount;

   private final AnmMonitorCallHistoryEntryList entries;

   private final AnmMonitorCallHistorySystemInfoList systemInfoList;


   public PbIntUnsigned getTotalCount()
   {
      return totalCount;
   }

   public AnmMonitorCallHistoryEntryList getEntries()
   {
      return entries;
   }

   public AnmMonitorCallHistorySystemInfoList getSystemInfoList()
   {
      return systemInfoList;
   }



   public PbStore store()
   {
      PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

      // The unsigned count is written as a plain int value, and restore converts it back through
      // PbIntUnsigned.fromInt.
      storeBuilder.setValueInt(Values.COUNT.getAddress(),totalCount.intValue());

      storeBuilder.setStore(Stores.ENTRIES.getAddress(),entries.store());

      storeBuilder.setStore(Stores.SYSTEM_INFO_LIST.getAddress(),systemInfoList.store());

      return storeBuilder.build();
   }

   public Builder newBuilder()
   {
      return Builder.copyOf(this);
   }

   @Override
   public int hashCode()
   {
      // Folds the three field hashes with multiplier 31, starting from 1. For example, field
      // hashes 2, 3 and 4 give 31*1+2=33, then 31*33+3=1026, then 31*1026+4=31810.
      int result = hash;
      if(result == 0)
      {
         final int prime = 31;
         result = 1;
         result = prime * result + totalCount.hashCode();
         result = prime * result + entries.hashCode();
         result = prime * result + systemInfoList.hashCode();
         hash = result;
      }
      return result;
   }

   @Override
   public boolean equals(Object obj)
   {
      if(this == obj)
      {
         return true;
      }
      if(!(obj instanceof CallHistoryWaitForResponseData))
      {
         return false;
      }
      CallHistoryWaitForResponseData other = (CallHistoryWaitForResponseData)obj;
      // Shortcut that returns false early. It is taken only when both hashes are already cached
      // and differ, since an uncached hash of 0 proves nothing.
      if(hash != 0
             && other.hash != 0
             && hash != other.hash)
      {
         return false;
      }
      if(!totalCount.equals(other.totalCount))
      {
         return false;
      }
      if(!entries.equals(other.entries))
      {
         return false;
      }
      if(!systemInfoList.equals(other.systemInfoList))
      {
         return false;
      }
      return true;
   }

   @Override
   public String toString()
   {
      return store().toString();
   }

   public static final class Builder
   {
      public static Builder newInstance()
      {
         return new Builder();
      }

      public static Builder copyOf(CallHistoryWaitForResponseData source)
      {
         return new Builder(source);
      }

      public static Builder restore(PbStore store)
      {
         PbArguments.checkNotNull(store,
                                "store");

         Builder builder = Builder.newInstance();

         // When fromInt yields no value, the builder keeps its default count of 0.
         PbOptional<PbIntUnsigned> totalCount = PbIntUnsigned.fromInt(store.getValueInt(Values.COUNT.getAddress()));

         if(totalCount.isPresent())
         {
            builder.setTotalCount(totalCount.get());
         }

         PbOptional<PbStore> entriesStore = store.getStore(Stores.ENTRIES.getAddress());

         if(entriesStore.isPresent())
         {
            builder.setEntries(AnmMonitorCallHistoryEntryList.restore(entriesStore.get()));
         }

         PbOptional<PbStore> systemInfoListStore = store.getStore(Stores.SYSTEM_INFO_LIST.getAddress());

         if(systemInfoListStore.isPresent())
         {
            builder.setSystemInfoList(AnmMonitorCallHistorySystemInfoList.restore(systemInfoListStore.get()));
         }

         return builder;
      }


      /**
       * Defaults of zero and the shared empty lists. Because of these, build() never produces null
       * fields, even without any setter calls.
       */
      private PbIntUnsigned totalCount = PbIntUnsigned.valueOf(0);
      private AnmMonitorCallHistoryEntryList entries = AnmMonitorCallHistoryEntryList.getEmptyInstance();
      private AnmMonitorCallHistorySystemInfoList systemInfoList = AnmMonitorCallHistorySystemInfoList.getEmptyInstance();

      private Builder()
      {
      }

      /**
       * Copies field references directly, so the copy shares the source's lists.
       */
      private Builder(CallHistoryWaitForResponseData source)
      {
         PbArguments.checkNotNull(source,
                                "source");

         totalCount = source.totalCount;
         entries = source.entries;
         systemInfoList = source.systemInfoList;
      }



      public PbIntUnsigned getTotalCount()
      {
         return totalCount;
      }

      public Builder setTotalCount(PbIntUnsigned totalCount)
      {
         PbArguments.checkNotNull(totalCount,
                                "totalCount");

         this.totalCount = totalCount;
         return this;
      }

      public AnmMonitorCallHistoryEntryList getEntries()
      {
         return entries;
      }

      public Builder setEntries(AnmMonitorCallHistoryEntryList entries)
      {
         PbArguments.checkNotNull(entries,
                                "entries");

         this.entries = entries;
         return this;
      }

      public AnmMonitorCallHistorySystemInfoList getSystemInfoList()
      {
         return systemInfoList;
      }

      public Builder setSystemInfoList(AnmMonitorCallHistorySystemInfoList systemInfoList)
      {
         PbArguments.checkNotNull(systemInfoList,
                                "systemInfoList");

         this.systemInfoList = systemInfoList;
         return this;
      }

      /**
       * Each call creates a new instance, so store, hashCode, equals and toString below rebuild
       * every time. None of them reuse a cached hash.
       */
      public CallHistoryWaitForResponseData build()
      {
         return new CallHistoryWaitForResponseData(this);
      }

      public final PbStore store()
      {
         return build().store();
      }

      @Override
      public final int hashCode()
      {
         return build().hashCode();
      }

      @Override
      public final boolean equals(Object obj)
      {
         if(this == obj)
         {
            return true;
         }
         if(!(obj instanceof Builder))
         {
            return false;
         }
         Builder other = (Builder)obj;
         return build().equals(other.build());
      }

      @Override
      public final String toString()
      {
         return build().toString();
      }
   }

   /**
    * Holds scalar fields that are stored as values, currently only the count.
    */
   private enum Values implements PbStoreField
   {
      COUNT("count");

      private final PbStoreAddress address;

      private Values(String address)
      {
         PbArguments.checkNotNull(address,
                                "address");

         this.address = PbStoreAddress.newInstance(address);
      }

      public PbStoreAddress getAddress()
      {
         return address;
      }
   }

   /**
    * Holds fields that are stored as nested PbStores, one per list.
    */
   private enum Stores implements PbStoreField
   {
      ENTRIES("entries"),
      SYSTEM_INFO_LIST("systemInfoList");

      private final PbStoreAddress address;

      private Stores(String address)
      {
         PbArguments.checkNotNull(address,
                                "address");

         this.address = PbStoreAddress.newInstance(address);
      }

      public PbStoreAddress getAddress()
      {
         return address;
      }
   }


   /**
    * Built from a fresh Builder, so the default instance has a count of 0 and both lists empty.
    */
   private static final CallHistoryWaitForResponseData DEFAULT_INSTANCE = new CallHistoryWaitForResponseData(Builder.newInstance());

}
