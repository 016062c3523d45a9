/*
 * Holds an immutable record with three optional fields: a version, an OS string and a CPU string.
 * Records are created only through the nested Builder, and each field of the record is final.
 * store() writes each present field into a PbStore under the address given by the private Values
 * enum. Builder.restore reads the same addresses back and parses the version with
 * AnaAdminVersionsVersion.fromString. The Builder's equals, hashCode, store and toString all build
 * a fresh record and delegate to it, so they always reflect the builder's current contents.
 */
package de.galberex.anynodead.ana_admin.misc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnaAdminVersionsVersionRecord {

   /**
    * Built from an empty Builder, so all three fields are empty and store() on it yields a store
    * with no values.
    */
   private static final AnaAdminVersionsVersionRecord DEFAULT_INSTANCE = new AnaAdminVersionsVersionRecord(Builder.newInstance());

   public static AnaAdminVersionsVersionRecord getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static AnaAdminVersionsVersionRecord restore(PbStore store) {
      return Builder.restore(store).build();
   }

   private final PbOptional<AnaAdminVersionsVersion>      version;
   private final PbOptional<String>                       os;
   private final PbOptional<String>                       cpu;
   /**
    * Cached result of hashCode(), where 0 means not yet computed; a record whose real hash is 0
    * simply recomputes it on each call.
    */
   private       int                                      hash;

   private AnaAdminVersionsVersionRecord(Builder builder) {
      PbArguments.checkNotNull(builder, "builder");
      this.version = builder.version;
      this.os = builder.os;
      this.cpu = builder.cpu;
   }

   public PbOptional<AnaAdminVersionsVersion> getVersion() {
      return this.version;
   }

   public PbOptional<String> getOs() {
      return this.os;
   }

   public PbOptional<String> getCpu() {
      return this.cpu;
   }

   public PbStore store() {
      PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
      // Absent fields are left out rather than written as empty, so restore finds no value at that
      // address and leaves the field empty.
      if (this.version.isPresent()) {
         storeBuilder.setValue(Values.VERSION.getAddress(), this.version.get());
      }
      if (this.os.isPresent()) {
         storeBuilder.setValue(Values.OS.getAddress(), this.os.get());
      }
      if (this.cpu.isPresent()) {
         storeBuilder.setValue(Values.CPU.getAddress(), this.cpu.get());
      }
      return storeBuilder.build();
   }

   public Builder newBuilder() {
      return Builder.copyOf(this);
   }

   @Override
   public int hashCode() {
      // Combines the three field hashes as ((1*31 + h(version))*31 + h(os))*31 + h(cpu), with int
      // overflow wrapping; the fields are final, so the cached value never goes stale.
      int result = this.hash;
      if (result == 0) {
         final int prime = 31;
         result = 1;
         result = result * prime + this.version.hashCode();
         result = result * prime + this.os.hashCode();
         result = result * prime + this.cpu.hashCode();
         this.hash = result;
      }
      return result;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      if (!(obj instanceof AnaAdminVersionsVersionRecord)) {
         return false;
      }
      AnaAdminVersionsVersionRecord other = (AnaAdminVersionsVersionRecord)obj;
      // Quick rejection, used only when both hashes are already cached: equal records must have
      // equal hashes, so two different cached values prove inequality.
      if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
         return false;
      }
      if (!this.version.equals(other.version)) {
         return false;
      }
      if (!this.os.equals(other.os)) {
         return false;
      }
      if (!this.cpu.equals(other.cpu)) {
         return false;
      }
      return true;
   }

   @Override
   public String toString() {
      // Renders the stored form, so absent fields do not appear in the text.
      return this.store().toString();
   }

   public static final class Builder {

      public static Builder newInstance() {
         return new Builder();
      }

      public static Builder copyOf(AnaAdminVersionsVersionRecord source) {
         return new Builder(source);
      }

      /**
       * Never fails on missing addresses: each field that is absent, or whose version text
       * fromString turns into an empty optional, stays empty as in newInstance().
       */
      public static Builder restore(PbStore store) {
         PbArguments.checkNotNull(store, "store");
         Builder builder = newInstance();
         PbOptional<AnaAdminVersionsVersion> version = AnaAdminVersionsVersion.fromString(store.getValue(Values.VERSION.getAddress()));
         if (version.isPresent()) {
            builder.setVersion(version);
         }
         PbOptional<String> os = store.getValue(Values.OS.getAddress());
         if (os.isPresent()) {
            builder.setOs(os);
         }
         PbOptional<String> cpu = store.getValue(Values.CPU.getAddress());
         if (cpu.isPresent()) {
            builder.setCpu(cpu);
         }
         return builder;
      }

      private Builder() {
         super();
      }


      /**
       * Copies the source's field references; later set calls only replace the builder's
       * references, so the source record is left unchanged.
       */
      private Builder(AnaAdminVersionsVersionRecord source) {
         super();
         PbArguments.checkNotNull(source, "source");
         this.version = source.version;
         this.os = source.os;
         this.cpu = source.cpu;
      }
      /**
       * Empty defaults make a newInstance() builder build a record equal to the default instance.
       */
      private PbOptional<AnaAdminVersionsVersion> version = PbOptional.empty();
      private PbOptional<String>                  os      = PbOptional.empty();
      private PbOptional<String>                  cpu     = PbOptional.empty();

      public PbOptional<AnaAdminVersionsVersion> getVersion() {
         return this.version;
      }

      /**
       * Null is rejected; passing PbOptional.empty() clears the field.
       */
      public Builder setVersion(PbOptional<AnaAdminVersionsVersion> version) {
         PbArguments.checkNotNull(version, "version");
         this.version = version;
         return this;
      }

      public Builder setVersion(AnaAdminVersionsVersion version) {
         return this.setVersion(PbOptional.of(version));
      }

      public PbOptional<String> getOs() {
         return this.os;
      }

      public Builder setOs(PbOptional<String> os) {
         PbArguments.checkNotNull(os, "os");
         this.os = os;
         return this;
      }

      public Builder setOs(String os) {
         return this.setOs(PbOptional.of(os));
      }

      public PbOptional<String> getCpu() {
         return this.cpu;
      }

      public Builder setCpu(PbOptional<String> cpu) {
         PbArguments.checkNotNull(cpu, "cpu");
         this.cpu = cpu;
         return this;
      }

      public Builder setCpu(String cpu) {
         return this.setCpu(PbOptional.of(cpu));
      }

      public AnaAdminVersionsVersionRecord build() {
         return new AnaAdminVersionsVersionRecord(this);
      }

      public PbStore store() {
         return this.build().store();
      }

      /**
       * Builds a record on every call, so the hash changes whenever a setter changes the builder's
       * contents; a builder kept as a hash key must not be modified.
       */
      @Override
      public int hashCode() {
         return this.build().hashCode();
      }

      @Override
      public boolean equals(Object obj) {
         if (this == obj) {
            return true;
         }
         if (!(obj instanceof Builder)) {
            return false;
         }
         Builder other = (Builder)obj;
         return this.build().equals(other.build());
      }

      @Override
      public String toString() {
         return this.build().toString();
      }

   }

   /**
    * The strings are the keys used in the stored form, so changing one makes stores written
    * earlier restore with that field empty.
    */
   private enum Values implements PbStoreField {

      VERSION("version"),
      OS("os"),
      CPU("cpu");

      private Values(String address) {
         PbArguments.checkNotNull(address, "address");
         this.address = PbStoreAddress.newInstance(address);
      }
      private final PbStoreAddress address;

      @Override
      public PbStoreAddress getAddress() {
         return this.address;
      }

   }

}
