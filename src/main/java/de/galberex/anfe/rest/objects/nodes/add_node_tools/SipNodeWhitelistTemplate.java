/*
 * Holds two settings, a flag allowing only negotiated peers for RTP and a list of filter entries,
 * in final fields, and converts them to and from a PbStore. New values come only through the
 * nested Builder. A Builder starts either from the defaults (flag true, empty list) or as a copy
 * of an existing value. restore reads a store into such a builder and keeps the default for any
 * field the store lacks. The hash is computed on first use and cached, and equals uses two cached
 * hashes as a quick rejection before comparing fields.
 */
package de.galberex.anfe.rest.objects.nodes.add_node_tools;

import de.galberex.xzwo.in.filter.InFilterEntryList;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class SipNodeWhitelistTemplate
{
   /**
    * Shared value built from a fresh Builder, so it holds flag true and the empty entry list.
    */
   public static SipNodeWhitelistTemplate getDefaultInstance()
   {
      return DEFAULT_INSTANCE;
   }

   /**
    * An empty store restores to a value equal to the default instance, since every missing field
    * keeps its builder default.
    */
   public static SipNodeWhitelistTemplate restore(PbStore store)
   {
      return Builder.restore(store).build();
   }

   public boolean isAllowOnlyNegotiatedPeersForRtp()
   {
      return allowOnlyNegotiatedPeersForRtp;
   }

   public InFilterEntryList getEntries()
   {
      return entries;
   }

   /**
    * The flag goes in as a boolean value and the entries as a nested store, under the addresses
    * held by Values and Stores; Builder.restore reads back the same two addresses.
    */
   public PbStore store()
   {
      final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
      storeBuilder.setValueBool(Values.ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP.getAddress(), allowOnlyNegotiatedPeersForRtp);
      storeBuilder.setStore(Stores.ENTRIES.getAddress(), entries.store());

      return storeBuilder.build();
   }

   /**
    * The builder starts with this object's fields, so a caller can change one field and build a
    * new value while this one stays as it is.
    */
   public Builder newBuilder()
   {
      return Builder.copyOf(this);
   }

   @Override
   public int hashCode()
   {
      // Zero means not yet computed; a value whose real hash is zero is simply recomputed on each
      // call, giving the same result.
      int result = hash;
      if  (result == 0)
      {
         final int prime = 31;
         result = 1;
         result = prime * result + Booleans.hashCode(allowOnlyNegotiatedPeersForRtp);
         result = prime * result + entries.hashCode();
         hash = result;
      }
      return result;
   }

   @Override
   public boolean equals(Object obj)
   {
      if (this == obj)
         return true;
      if (!(obj instanceof SipNodeWhitelistTemplate))
         return false;
      final SipNodeWhitelistTemplate other = (SipNodeWhitelistTemplate) obj;

      // differing cached hashes mean the objects cannot be equal
      if (hash != 0 && other.hash != 0 && hash != other.hash)
         return false;

      // Reached when either hash is still uncomputed or both are equal, so the fields decide.
      if (allowOnlyNegotiatedPeersForRtp != other.allowOnlyNegotiatedPeersForRtp)
         return false;
      if (!entries.equals(other.entries))
         return false;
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

      public static Builder copyOf(SipNodeWhitelistTemplate source)
      {
         return new Builder(source);
      }

      public static Builder restore(PbStore store)
      {
         PbArguments.checkNotNull(store, "store");
         final Builder builder = newInstance();
         final PbOptional<Boolean> allowOnlyNegotiatedPeersForRtp = store.getValueBool(Values.ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP.getAddress());
         if (allowOnlyNegotiatedPeersForRtp.isPresent())
         {
            builder.setAllowOnlyNegotiatedPeersForRtp(allowOnlyNegotiatedPeersForRtp.get());
         }
         final PbOptional<PbStore> entriesStore = store.getStore(Stores.ENTRIES.getAddress());
         if (entriesStore.isPresent())
         {
            builder.setEntries(InFilterEntryList.restore(entriesStore.get()));
         }
         return builder;
      }

      /**
       * These starting values are what newInstance, restore and the default instance share: flag
       * true, list empty.
       */
      private boolean allowOnlyNegotiatedPeersForRtp = true;

      private InFilterEntryList entries = InFilterEntryList.getEmptyInstance();
      private Builder()
      {
      }

      /**
       * Takes the source's entries reference as is, so the builder and the source point at the
       * same list object.
       */
      private Builder(SipNodeWhitelistTemplate source)
      {
         PbArguments.checkNotNull(source, "source");
         this.allowOnlyNegotiatedPeersForRtp = source.allowOnlyNegotiatedPeersForRtp;
         this.entries = source.entries;
      }

      public boolean isAllowOnlyNegotiatedPeersForRtp()
      {
         return allowOnlyNegotiatedPeersForRtp;
      }

      public Builder setAllowOnlyNegotiatedPeersForRtp(boolean allowOnlyNegotiatedPeersForRtp)
      {
         this.allowOnlyNegotiatedPeersForRtp = allowOnlyNegotiatedPeersForRtp;
         return this;
      }

      public InFilterEntryList getEntries()
      {
         return entries;
      }

      public Builder setEntries(InFilterEntryList entries)
      {
         // Null is rejected here, so entries never holds null in any builder or built value.
         PbArguments.checkNotNull(entries, "entries");
         this.entries = entries;
         return this;
      }

      public SipNodeWhitelistTemplate build()
      {
         return new SipNodeWhitelistTemplate(this);
      }

      public PbStore store()
      {
         return build().store();
      }

      /**
       * Each call builds a fresh value, so a builder's hash and equality follow its current fields
       * and change after any setter call.
       */
      @Override
      public int hashCode()
      {
         return build().hashCode();
      }

      @Override
      public boolean equals(Object obj)
      {
         if (this == obj)
            return true;

         if (!(obj instanceof Builder))
            return false;
         final Builder other = (Builder) obj;

         return build().equals(other.build());
      }

      @Override
      public String toString()
      {
         return build().toString();
      }
   }

   /**
    * Only reachable through Builder.build and the default instance, so every value passes through
    * a builder.
    */
   private SipNodeWhitelistTemplate(Builder builder)
   {
      PbArguments.checkNotNull(builder, "builder");
      allowOnlyNegotiatedPeersForRtp = builder.allowOnlyNegotiatedPeersForRtp;
      entries = builder.entries;
   }

   private final boolean allowOnlyNegotiatedPeersForRtp;
   private final InFilterEntryList entries;

   /**
    * Not final because hashCode fills it on first use; equals reads it only as a shortcut.
    */
   private int hash;

   private static final SipNodeWhitelistTemplate DEFAULT_INSTANCE = new SipNodeWhitelistTemplate(Builder.newInstance());

   /**
    * The constructor turns each constant's name into a PbStoreAddress once, when the enum is
    * initialised; Stores does the same for the nested entries store.
    */
   private enum Values implements PbStoreField
   {
      ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP("allowOnlyNegotiatedPeersForRtp");

      private Values(String address)
      {
         PbArguments.checkNotNull(address, "address");
         this.address = PbStoreAddress.newInstance(address);
      }

      @Override
      public PbStoreAddress getAddress()
      {
         return address;
      }

      private final PbStoreAddress address;
   }

   private enum Stores implements PbStoreField
   {
      ENTRIES("entries");

      private Stores(String address)
      {
         PbArguments.checkNotNull(address, "address");
         this.address = PbStoreAddress.newInstance(address);
      }

      @Override
      public PbStoreAddress getAddress()
      {
         return address;
      }

      private final PbStoreAddress address;
   }
}
