/*
 * Bundles three persistable components, a facility info table, a constraint set and a licence rate
 * map, into an immutable value with a mutable Builder. The Builder starts from the empty instance
 * of each component and its setters reject null, so neither it nor a built value holds null. build
 * passes its current references to the private constructor. store writes each component as a
 * sub-store under the keys in Stores, and restore reads them back, leaving any missing sub-store
 * at its empty default. Builder equality, hashing and text each build a fresh value and delegate
 * to it.
 */
package de.galberex.xzwo.lic.system;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.lic.LicConstraintSet;
import de.galberex.xzwo.lic.LicFacilityInfoTable;
import de.galberex.xzwo.lic.licence.LicLicenceRateMap;

/**
 * Unmodifiable, persistable container for system licencing info. Use {@link #newBuilder()} to create
 * a modified instance.
 *
 */
public final class LicSystemLicencingInfo {

   public static final class Builder {

      public static Builder newInstance() {
         return new Builder();
      }

      public static Builder copyOf(LicSystemLicencingInfo source) {
         return new Builder(source);
      }

      public static Builder restore(PbStore store) {
         checkNotNull(store, "store");
         Builder storeBuilder = newInstance();

         // Each sub-store is optional: a store that lacks the rates key, for example, restores to
         // a value whose rates are the empty map.
         PbOptional<PbStore> p = store.getStore(Stores.FACILITIES.getAddress());
         if (p.isPresent())
            storeBuilder.setFacilities(LicFacilityInfoTable.restore(p.get()));
         p = store.getStore(Stores.CONSTRAINTS.getAddress());
         if (p.isPresent())
            storeBuilder.setConstraints(LicConstraintSet.restore(p.get(), false));
         p = store.getStore(Stores.RATES.getAddress());
         if (p.isPresent())
            storeBuilder.setRates(LicLicenceRateMap.restore(p.get()));

         return storeBuilder;
      }

      private LicFacilityInfoTable facilities = LicFacilityInfoTable.getEmptyInstance();
      private LicConstraintSet constraints = LicConstraintSet.getEmptyInstance();
      private LicLicenceRateMap rates = LicLicenceRateMap.getEmptyInstance();

      private Builder() {

      }

      private Builder(LicSystemLicencingInfo source) {
         checkNotNull(source, "source");

         // Copies the component references, not the components, so the builder starts out equal to
         // source.
         facilities = source.facilities;
         constraints = source.constraints;
         rates = source.rates;
      }

      public LicFacilityInfoTable getFacilities() {
         return facilities;
      }

      public Builder setFacilities(LicFacilityInfoTable facilities) {
         checkNotNull(facilities, "facilities");

         this.facilities = facilities;
         return this;
      }

      public LicConstraintSet getConstraints() {
         return constraints;
      }

      public Builder setConstraints(LicConstraintSet constraints) {
         checkNotNull(constraints, "constraints");

         this.constraints = constraints;
         return this;
      }

      public LicLicenceRateMap getRates() {
         return rates;
      }

      public Builder setRates(LicLicenceRateMap rates) {
         checkNotNull(rates, "rates");

         this.rates = rates;
         return this;
      }

      public LicSystemLicencingInfo build() {
         return new LicSystemLicencingInfo(this);
      }

      public PbStore store() {
         return build().store();
      }

      @Override
      public int hashCode() {
         // Builds a new value on every call, so the result follows the builder's current content
         // and changes after any setter; a builder kept in a hash-based collection must not be
         // modified.
         return build().hashCode();
      }

      @Override
      public boolean equals(Object obj) {
         if (this == obj)
            return true;
         if (!(obj instanceof Builder))
            return false;

         final Builder other = (Builder) obj;

         return build().equals(other.build());
      }

      @Override
      public String toString() {
         return build().toString();
      }
   }

   /**
    * Built from a fresh Builder, so all three components are their empty instances.
    */
   private final static LicSystemLicencingInfo DEFAULT_INSTANCE = Builder.newInstance()
         .build();

   public static LicSystemLicencingInfo getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static LicSystemLicencingInfo restore(PbStore store) {
      return Builder.restore(store).build();
   }

   private final LicFacilityInfoTable facilities;
   private final LicConstraintSet constraints;
   private final LicLicenceRateMap rates;

   private LicSystemLicencingInfo(Builder builder) {
      checkNotNull(builder, "builder");

      facilities = builder.facilities;
      constraints = builder.constraints;
      rates = builder.rates;
   }

   public LicFacilityInfoTable getFacilities() {
      return facilities;
   }

   public LicConstraintSet getConstraints() {
      return constraints;
   };

   public LicLicenceRateMap getRates() {
      return rates;
   }

   public PbStore store() {
      final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

      // All three sub-stores are written even when empty, so restore finds every key in output
      // produced here.
      storeBuilder.setStore(Stores.FACILITIES.getAddress(), facilities.store());
      storeBuilder.setStore(Stores.CONSTRAINTS.getAddress(), constraints.store(false));
      storeBuilder.setStore(Stores.RATES.getAddress(), rates.store());

      return storeBuilder.build();
   }

   public Builder newBuilder() {
      return Builder.copyOf(this);
   }

   // cached hash code, 0 until first computed
   private int hash;

   /**
    * Combines the component hashes as 31 * (31 * (31 + f) + c) + r and caches the result in hash;
    * a result that happens to be 0 looks the same as not computed and is recomputed on each call.
    */
   @Override
   public int hashCode() {
      int h = hash;
      if (h == 0) {
         final int prime = 31;
         h = 1;
         h = prime * h + facilities.hashCode();
         h = prime * h + constraints.hashCode();
         h = prime * h + rates.hashCode();
         hash = h;
      }
      return h;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj)
         return true;
      if (!(obj instanceof LicSystemLicencingInfo))
         return false;

      LicSystemLicencingInfo other = (LicSystemLicencingInfo) obj;
      // Equal values always have equal hashes, so two differing cached hashes prove inequality
      // without comparing components; a zero on either side skips this shortcut.
      if (hash != 0 && other.hash != 0 && hash != other.hash)
         return false;

      if (!facilities.equals(other.facilities))
         return false;
      if (!constraints.equals(other.constraints))
         return false;
      if (!rates.equals(other.rates))
         return false;

      return true;
   }

   @Override
   public String toString() {
      return store().toString();
   }

   //--------------------------------------------------------------------------

   public enum Stores implements PbStoreField {

      FACILITIES("facilities"), CONSTRAINTS("constraints"), RATES("rates");

      private final PbStoreAddress address;

      private Stores(String address) {
         checkNotNull(address, "address");

         // Each constant converts its key string to an address once, when the enum is initialised.
         this.address = PbStoreAddress.newInstance(address);
      }

      @Override
      public PbStoreAddress getAddress() {
         return address;
      }
   }
}
