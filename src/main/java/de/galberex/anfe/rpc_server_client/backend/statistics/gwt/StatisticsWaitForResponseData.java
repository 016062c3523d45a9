/*
 * Holds a single AnmMonitorStatistics value as an immutable object, built through the nested
 * Builder and converted to and from a PbStore. Serialization puts the statistics' own store under
 * the address defined by the Stores enum. Restoring reads it back from that same address. The
 * Builder starts from the default statistics, and restore leaves that default in place when the
 * store has no such entry. The Builder's equals, hashCode, store and toString each build a fresh
 * instance and delegate to it, so they always reflect the builder's current contents.
 */
package de.galberex.anfe.rpc_server_client.backend.statistics.gwt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.anm_monitor.statistics.AnmMonitorStatistics;

public final class StatisticsWaitForResponseData
{
   /**
    * Built from an untouched builder, so it carries AnmMonitorStatistics.getDefaultInstance() and
    * is shared by every caller of getDefaultInstance.
    */
   private static final StatisticsWaitForResponseData DEFAULT_INSTANCE = new StatisticsWaitForResponseData(Builder.newInstance());
   
   public static StatisticsWaitForResponseData getDefaultInstance()
   {
      return DEFAULT_INSTANCE;
   }

   /**
    * A store without a "statistics" entry restores to an instance equal to the default instance.
    */
   public static StatisticsWaitForResponseData restore(final PbStore store)
   {
      return Builder.restore(store).build();
   }

   private final AnmMonitorStatistics statistics;
   
   /**
    * Caches hashCode, with 0 meaning "not yet computed". If the real hash happens to be 0, it is
    * recomputed on every call, which gives the same result because statistics never changes.
    */
   private int hash = 0;

   private StatisticsWaitForResponseData(final Builder builder)
   {
      PbArguments.checkNotNull(builder, "builder");
      statistics = builder.statistics;
   }

   public AnmMonitorStatistics getStatistics()
   {
      return statistics;
   }
   
   public PbStore store()
   {
      final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
      // Writes the nested store under the same address that Builder.restore reads, so store()
      // followed by restore() yields an equal instance.
      storeBuilder.setStore(Stores.STATISTICS.getAddress(), statistics.store());
      return storeBuilder.build();
   }

   public Builder newBuilder()
   {
      return Builder.copyOf(this);
   }

   @Override
   public int hashCode()
   {
      int result = hash;
      if (result == 0)
      {
         final int prime = 31;
         result = 1;
         // With result starting at 1, the value is 31 + statistics.hashCode(); a statistics hash
         // of 5 gives 36.
         result = prime * result + statistics.hashCode();
         hash = result;
      }
      return result;
   }

   @Override
   public boolean equals(final Object obj)
   {
      if (this == obj)
      {
         return true;
      }
      if (!(obj instanceof StatisticsWaitForResponseData))
      {
         return false;
      }
      final StatisticsWaitForResponseData other = (StatisticsWaitForResponseData) obj;
      // Cached hashes are compared only when both objects have already computed them; unequal
      // hashes prove inequality without calling statistics.equals.
      if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
      {
         return false;
      }
      if (!statistics.equals(other.statistics))
      {
         return false;
      }
      return true;
   }

   @Override
   public String toString()
   {
      // The text form is the serialized store, so it shows exactly what store() would emit.
      return store().toString();
   }

   public static final class Builder
   {
      public static Builder newInstance()
      {
         return new Builder();
      }

      public static Builder copyOf(final StatisticsWaitForResponseData source)
      {
         return new Builder(source);
      }

      public static Builder restore(final PbStore store)
      {
         PbArguments.checkNotNull(store, "store");
         final Builder builder = newInstance();
         final PbOptional<PbStore> statisticsStore = store.getStore(Stores.STATISTICS.getAddress());
         if (statisticsStore.isPresent())
         {
            builder.setStatistics(AnmMonitorStatistics.restore(statisticsStore.get()));
         }
         return builder;
      }

      /**
       * A new builder holds the default statistics until setStatistics is called.
       */
      private AnmMonitorStatistics statistics = AnmMonitorStatistics.getDefaultInstance();

      private Builder()
      {
         super();
      }

      private Builder(final StatisticsWaitForResponseData source)
      {
         PbArguments.checkNotNull(source, "source");
         // The copy shares the source's statistics reference; nothing is duplicated here.
         statistics = source.statistics;
      }

      public AnmMonitorStatistics getStatistics()
      {
         return statistics;
      }

      public Builder setStatistics(final AnmMonitorStatistics statistics)
      {
         PbArguments.checkNotNull(statistics, "statistics");
         this.statistics = statistics;
         return this;
      }

      /**
       * Each call creates a new instance, so later setter calls on this builder do not affect
       * instances already built.
       */
      public StatisticsWaitForResponseData build()
      {
         return new StatisticsWaitForResponseData(this);
      }

      public final PbStore store()
      {
         return build().store();
      }

      @Override
      public final int hashCode()
      {
         // The hash follows the builder's current contents, so it changes after setStatistics; a
         // builder used as a hash key must not be modified while stored.
         return build().hashCode();
      }

      @Override
      public final boolean equals(final Object obj)
      {
         if (this == obj)
         {
            return true;
         }
         if (!(obj instanceof Builder))
         {
            return false;
         }
         final Builder other = (Builder) obj;
         // Two builders are equal exactly when the instances they would build are equal.
         return build().equals(other.build());
      }

      @Override
      public final String toString()
      {
         return build().toString();
      }
   }

   /**
    * Names the single stored field; its "statistics" address is shared by store() and
    * Builder.restore.
    */
   private static enum Stores
   implements PbStoreField
   {
      STATISTICS("statistics");

      private final PbStoreAddress address;

      private Stores(final String address)
      {
         PbArguments.checkNotNull(address, "address");
         this.address = PbStoreAddress.newInstance(address);
      }

      @Override
      public PbStoreAddress getAddress()
      {
         return address;
      }
   }
}
