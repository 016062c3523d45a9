/*
 * Holds an immutable set of telephony forwarding options and converts it to and from a PbStore
 * tree. Builder.restore reads each known address into a typed field, keeps every other entry as
 * unknown options, and the Builder's defaults fill any field the store lacks. store() writes the
 * known fields back under the same addresses and merges the unknown options in last, so entries
 * this class does not model survive a restore-then-store round trip. New instances come only from
 * Builder.build(); newBuilder() copies an instance into a Builder for changes. hashCode is
 * computed lazily and cached, and equals uses the cached values as a quick rejection.
 */
package de.galberex.anfe.config.telephony_forwarding;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.sipsn.SipsnMessageHeaderName;
import de.galberex.xzwo.telfw.TelfwFlowOptions;
import de.galberex.xzwo.telfw.TelfwSipHeaderList;

public final class TelephonyForwardingOptions
{
// Static public API

   public static final TelephonyForwardingOptions getDefaultInstance()
   {
      // Built from a fresh Builder: default master-slave flow options, no slave-master flow
      // options, empty domain name set, no request IRI header, empty additional header list and
      // empty unknown options.
      return DEFAULT_INSTANCE;
   }

   public static TelephonyForwardingOptions restore(PbStore store)
   {
      // Missing fields fall back to the Builder defaults, so an empty store restores to an
      // instance equal to the default instance.
      return Builder.restore(store).build();
   }

// Private

   private static final TelephonyForwardingOptions DEFAULT_INSTANCE = new TelephonyForwardingOptions(Builder.newInstance());

   /**
    * Always set, unlike the slave-master flow options, which may be absent.
    */
   private final TelfwFlowOptions                 masterSlaveFlowOptions;
   private final PbOptional<TelfwFlowOptions>       slaveMasterFlowOptions;
   private final CsObjectRecordNameSet            domainNames;
   /**
    * Present only after passing the Builder's setter, which stores the normalized form of the
    * header name.
    */
   private final PbOptional<SipsnMessageHeaderName> sipInitialInviteRequestIriToHeader;
   private final TelfwSipHeaderList               sipInitialInviteAdditionalHeaders;

   /**
    * Entries of a restored store that sit under none of the Values or Stores addresses; store()
    * writes them back unchanged.
    */
   private final PbStore                            unknownOptions;

   /**
    * Cached hashCode result; 0 means not yet computed, so an options set whose real hash is 0 is
    * recomputed on each call.
    */
   private int                                    hash;

   private TelephonyForwardingOptions(Builder builder)
   {
      PbArguments.checkNotNull(builder, "builder");

      masterSlaveFlowOptions = builder.masterSlaveFlowOptions;
      slaveMasterFlowOptions = builder.slaveMasterFlowOptions;
      domainNames = builder.domainNames;
      sipInitialInviteRequestIriToHeader = builder.sipInitialInviteRequestIriToHeader;
      sipInitialInviteAdditionalHeaders = builder.sipInitialInviteAdditionalHeaders;

      unknownOptions = builder.unknownOptions;
   }

// Public API

   public TelfwFlowOptions getMasterSlaveFlowOptions()
   {
      return masterSlaveFlowOptions;
   }

   public PbOptional<TelfwFlowOptions> getSlaveMasterFlowOptions()
   {
      return slaveMasterFlowOptions;
   }

   public CsObjectRecordNameSet getDomainNames()
   {
      return domainNames;
   }

   public PbOptional<SipsnMessageHeaderName> getSipInitialInviteRequestIriToHeader()
   {
      return sipInitialInviteRequestIriToHeader;
   }

   public TelfwSipHeaderList getSipInitialInviteAdditionalHeaders()
   {
      return sipInitialInviteAdditionalHeaders;
   }

   public PbStore getUnknownOptions()
   {
      return unknownOptions;
   }

   /**
    * includeDefaults is passed only to the flow option stores. Master-slave flow options and
    * domain names are always written, even when empty, while the slave-master options and the
    * header name are written only when present and the additional headers only when non-empty.
    */
   public PbStore store(boolean includeDefaults)
   {
      final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

      storeBuilder.setStore(Stores.MASTER_SLAVE_FLOW_OPTIONS.getAddress(), masterSlaveFlowOptions.store(includeDefaults));
      if (slaveMasterFlowOptions.isPresent())
      {
         storeBuilder.setStore(Stores.SLAVE_MASTER_FLOW_OPTIONS.getAddress(), slaveMasterFlowOptions.get().store(includeDefaults));
      }
      storeBuilder.setStore(Stores.DOMAIN_NAMES.getAddress(), domainNames.store());
      if (sipInitialInviteRequestIriToHeader.isPresent())
      {
         storeBuilder.setValue(Values.SIP_INITIAL_INVITE_REQUEST_IRI_TO_HEADER.getAddress(), sipInitialInviteRequestIriToHeader.get());
      }
      if (!sipInitialInviteAdditionalHeaders.isEmpty())
      {
         storeBuilder.setStore(Stores.SIP_INITIAL_INVITE_ADDITIONAL_HEADERS.getAddress(), sipInitialInviteAdditionalHeaders.store());
      }

      // Merged after all known fields. For a restored instance, restore has already deleted the
      // known addresses from the unknown set, so this only adds the entries that were left over.
      storeBuilder.merge(unknownOptions, true);

      return storeBuilder.build();
   }

   public Builder newBuilder()
   {
      // The copy shares field references with this instance; this is fine because the fields are
      // immutable values and the builder replaces references rather than changing them.
      return Builder.copyOf(this);
   }

   @Override
   public int hashCode()
   {
      // Standard 31-based accumulation over every field, including unknown options. It must
      // include the same fields that equals compares, or equal instances could hash differently.
      int result = hash;
      if (result == 0)
      {
         final int prime = 0x1F;

         result = 1;

         result = prime * result + masterSlaveFlowOptions.hashCode();
         result = prime * result + slaveMasterFlowOptions.hashCode();
         result = prime * result + domainNames.hashCode();
         result = prime * result + sipInitialInviteRequestIriToHeader.hashCode();
         result = prime * result + sipInitialInviteAdditionalHeaders.hashCode();
         result = prime * result + unknownOptions.hashCode();

         hash = result;
      }
      return result;
   }

   @Override
   public boolean equals(Object obj)
   {
      if (this == obj)
         return true;
      if (!(obj instanceof TelephonyForwardingOptions))
         return false;

      final TelephonyForwardingOptions other = (TelephonyForwardingOptions) obj;

      // A quick rejection: two cached, differing hashes prove inequality. If either hash is still
      // 0 (not computed yet, or truly 0), the full field comparison decides.
      if (hash != 0 && other.hash != 0)
      {
         if (hash != other.hash)
            return false;
      }

      if (!masterSlaveFlowOptions.equals(other.masterSlaveFlowOptions))
         return false;
      if (!slaveMasterFlowOptions.equals(other.slaveMasterFlowOptions))
         return false;
      if (!domainNames.equals(other.domainNames))
         return false;
      if (!sipInitialInviteRequestIriToHeader.equals(other.sipInitialInviteRequestIriToHeader))
         return false;
      if (!sipInitialInviteAdditionalHeaders.equals(other.sipInitialInviteAdditionalHeaders))
         return false;

      if (!unknownOptions.equals(other.unknownOptions))
         return false;

      return true;
   }

   @Override
   public String toString()
   {
      // Uses the same layout as store(false), so two instances print alike exactly when their
      // stored forms are alike.
      return store(false).toString();
   }

// Nested types

   public static final class Builder
   {
      public static Builder newInstance()
      {
         return new Builder();
      }

      public static Builder copyOf(TelephonyForwardingOptions source)
      {
         return new Builder(source);
      }

      public static Builder restore(PbStore store)
      {
         // Rejects a null store before anything else runs.
         PbArguments.checkNotNull(store, "store");

         final Builder builder = newInstance();

         // Whatever remains after removing the known fields is kept as unknown options
         final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

         // Every constant of both enums is deleted, so adding a constant to Values or Stores also
         // removes it from the unknown options on restore.
         for (PbStoreField field : Values.values())
         {
            unknownOptionsBuilder.delValue(field.getAddress());
         }
         for (PbStoreField field : Stores.values())
         {
            unknownOptionsBuilder.delStore(field.getAddress());
         }

         // Each known field overwrites the builder default only when its address is present; an
         // absent field keeps the default.
         final PbOptional<PbStore> masterSlaveFlowOptionsStore = store.getStore(Stores.MASTER_SLAVE_FLOW_OPTIONS.getAddress());
         if (masterSlaveFlowOptionsStore.isPresent())
         {
            builder.setMasterSlaveFlowOptions(TelfwFlowOptions.restore(masterSlaveFlowOptionsStore.get()));
         }

         final PbOptional<PbStore> slaveMasterFlowOptionsStore = store.getStore(Stores.SLAVE_MASTER_FLOW_OPTIONS.getAddress());
         if (slaveMasterFlowOptionsStore.isPresent())
         {
            builder.setSlaveMasterFlowOptions(TelfwFlowOptions.restore(slaveMasterFlowOptionsStore.get()));
         }

         final PbOptional<PbStore> domainNamesStore = store.getStore(Stores.DOMAIN_NAMES.getAddress());
         if (domainNamesStore.isPresent())
         {
            builder.setDomainNames(CsObjectRecordNameSet.restore(domainNamesStore.get()));
         }

         // The raw value is parsed by fromString, and only a present result is set. An absent or
         // unparseable value leaves the header empty, and the setter below still applies
         // normalization.
         final PbOptional<SipsnMessageHeaderName> sipInitialInviteRequestIriToHeader = SipsnMessageHeaderName.fromString(store.getValue(Values.SIP_INITIAL_INVITE_REQUEST_IRI_TO_HEADER.getAddress()));
         if (sipInitialInviteRequestIriToHeader.isPresent())
         {
            builder.setSipInitialInviteRequestIriToHeader(sipInitialInviteRequestIriToHeader);
         }

         final PbOptional<PbStore> sipInitialInviteAdditionalHeadersStore = store.getStore(Stores.SIP_INITIAL_INVITE_ADDITIONAL_HEADERS.getAddress());
         if (sipInitialInviteAdditionalHeadersStore.isPresent())
         {
            builder.setSipInitialInviteAdditionalHeaders(TelfwSipHeaderList.restore(sipInitialInviteAdditionalHeadersStore.get()));
         }

         // Set last, after the unknown set has been stripped of all known addresses in the loops
         // above.
         builder.setUnknownOptions(unknownOptionsBuilder.build());

         return builder;
      }

      /**
       * These initializers are the defaults that newInstance, restore and the default instance
       * rely on.
       */
      private TelfwFlowOptions                 masterSlaveFlowOptions             = TelfwFlowOptions.getDefaultInstance();
      private PbOptional<TelfwFlowOptions>       slaveMasterFlowOptions             = PbOptional.empty();
      private CsObjectRecordNameSet            domainNames                        = CsObjectRecordNameSet.getEmptyInstance();
      private PbOptional<SipsnMessageHeaderName> sipInitialInviteRequestIriToHeader = PbOptional.empty();
      private TelfwSipHeaderList               sipInitialInviteAdditionalHeaders  = TelfwSipHeaderList.getEmptyInstance();

      private PbStore                            unknownOptions                     = PbStore.getEmptyInstance();

      private Builder()
      {
      }

      private Builder(TelephonyForwardingOptions source)
      {
         PbArguments.checkNotNull(source, "source");

         masterSlaveFlowOptions = source.masterSlaveFlowOptions;
         slaveMasterFlowOptions = source.slaveMasterFlowOptions;
         domainNames = source.domainNames;
         sipInitialInviteRequestIriToHeader = source.sipInitialInviteRequestIriToHeader;
         sipInitialInviteAdditionalHeaders = source.sipInitialInviteAdditionalHeaders;

         unknownOptions = source.unknownOptions;
      }

      public TelfwFlowOptions getMasterSlaveFlowOptions()
      {
         return masterSlaveFlowOptions;
      }

      public Builder setMasterSlaveFlowOptions(TelfwFlowOptions masterSlaveFlowOptions)
      {
         PbArguments.checkNotNull(masterSlaveFlowOptions, "masterSlaveFlowOptions");

         this.masterSlaveFlowOptions = masterSlaveFlowOptions;
         return this;
      }

      public PbOptional<TelfwFlowOptions> getSlaveMasterFlowOptions()
      {
         return slaveMasterFlowOptions;
      }

      public Builder setSlaveMasterFlowOptions(PbOptional<TelfwFlowOptions> slaveMasterFlowOptions)
      {
         // Takes an empty optional to clear the slave-master flow options; only a null reference
         // is rejected.
         PbArguments.checkNotNull(slaveMasterFlowOptions, "slaveMasterFlowOptions");

         this.slaveMasterFlowOptions = slaveMasterFlowOptions;
         return this;
      }

      public Builder setSlaveMasterFlowOptions(TelfwFlowOptions slaveMasterFlowOptions)
      {
         // A convenience overload that wraps the value with PbOptional.of before passing it to the
         // optional setter.
         return setSlaveMasterFlowOptions(PbOptional.of(slaveMasterFlowOptions));
      }

      public CsObjectRecordNameSet getDomainNames()
      {
         return domainNames;
      }

      public Builder setDomainNames(CsObjectRecordNameSet domainNames)
      {
         PbArguments.checkNotNull(domainNames, "domainNames");

         this.domainNames = domainNames;
         return this;
      }

      public PbOptional<SipsnMessageHeaderName> getSipInitialInviteRequestIriToHeader()
      {
         return sipInitialInviteRequestIriToHeader;
      }

      public Builder setSipInitialInviteRequestIriToHeader(PbOptional<SipsnMessageHeaderName> sipInitialInviteRequestIriToHeader)
      {
         PbArguments.checkNotNull(sipInitialInviteRequestIriToHeader, "sipInitialInviteRequestIriToHeader");

         // Normalizes a present header name, and replaces it only when the normalized form
         // differs. Two spellings that normalize to the same name therefore build equal instances
         // and store the same value.
         if (sipInitialInviteRequestIriToHeader.isPresent())
         {
            final SipsnMessageHeaderName normalized = sipInitialInviteRequestIriToHeader.get().normalize();
            if (!normalized.equals(sipInitialInviteRequestIriToHeader.get()))
            {
               sipInitialInviteRequestIriToHeader = PbOptional.of(normalized);
            }
         }

         this.sipInitialInviteRequestIriToHeader = sipInitialInviteRequestIriToHeader;
         return this;
      }

      public Builder setSipInitialInviteRequestIriToHeader(SipsnMessageHeaderName sipInitialInviteRequestIriToHeader)
      {
         return setSipInitialInviteRequestIriToHeader(PbOptional.of(sipInitialInviteRequestIriToHeader));
      }

      public Builder setSipInitialInviteRequestIriToHeader(String sipInitialInviteRequestIriToHeader)
      {
         // When fromString yields an empty optional, the header is cleared and any earlier value
         // is dropped.
         return setSipInitialInviteRequestIriToHeader(SipsnMessageHeaderName.fromString(sipInitialInviteRequestIriToHeader));
      }

      public TelfwSipHeaderList getSipInitialInviteAdditionalHeaders()
      {
         return sipInitialInviteAdditionalHeaders;
      }

      public Builder setSipInitialInviteAdditionalHeaders(TelfwSipHeaderList sipInitialInviteAdditionalHeaders)
      {
         PbArguments.checkNotNull(sipInitialInviteAdditionalHeaders, "sipInitialInviteAdditionalHeaders");

         this.sipInitialInviteAdditionalHeaders = sipInitialInviteAdditionalHeaders;
         return this;
      }

      public PbStore getUnknownOptions()
      {
         return unknownOptions;
      }

      public Builder setUnknownOptions(PbStore unknownOptions)
      {
         // The store is kept as given and is not filtered. A caller can therefore place entries
         // under known addresses here, and store() then merges them over the written fields.
         PbArguments.checkNotNull(unknownOptions, "unknownOptions");

         this.unknownOptions = unknownOptions;
         return this;
      }

      public TelephonyForwardingOptions build()
      {
         // Each call creates a new instance from the current field references. Later builder
         // changes do not affect instances that were built earlier.
         return new TelephonyForwardingOptions(this);
      }

      public PbStore store(boolean includeDefaults)
      {
         // This and the other overrides below build a fresh instance on each call. The builder's
         // hash and equality therefore follow its current contents and change as setters run, so a
         // builder should not be used as a hash key while it is being modified.
         return build().store(includeDefaults);
      }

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
         // Builders are equal when the options they would build are equal, regardless of how each
         // builder was filled.
         return build().equals(other.build());
      }

      @Override
      public String toString()
      {
         return build().toString();
      }
   }

   /**
    * Addresses of scalar values, read with getValue and removed with delValue during restore.
    */
   private enum Values implements PbStoreField
   {
      SIP_INITIAL_INVITE_REQUEST_IRI_TO_HEADER("sipInitialInviteRequestIriToHeader");

      private final PbStoreAddress address;

      private Values(String address)
      {
         PbArguments.checkNotNull(address, "address");

         // Each address is created once, when the enum is first initialized, and shared by store()
         // and restore.
         this.address = PbStoreAddress.newInstance(address);
      }

      @Override
      public PbStoreAddress getAddress()
      {
         return address;
      }
   }

   /**
    * Addresses of nested stores, read with getStore and removed with delStore during restore.
    * Unlike Values, this enum is public.
    */
   public enum Stores implements PbStoreField
   {
      MASTER_SLAVE_FLOW_OPTIONS("masterSlaveFlowOptions"),
      SLAVE_MASTER_FLOW_OPTIONS("slaveMasterFlowOptions"),
      DOMAIN_NAMES("domainNames"),
      SIP_INITIAL_INVITE_ADDITIONAL_HEADERS("sipInitialInviteAdditionalHeaders");

      private final PbStoreAddress address;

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
   }
}
