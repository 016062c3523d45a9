/*
 * Holds an immutable value of three unsigned version numbers (major, minor, build), plus optional
 * operating-system text and an optional service start time, and converts it to and from a PbStore.
 * Values are created only through the nested Builder: build() hands the builder to the private
 * constructor, newBuilder() starts a builder from an existing value, and restore() reads a store
 * into a builder. The private Values enum supplies the store address for each field, so store()
 * and Builder.restore() use the same keys. Equality and hashing cover all five fields, and the
 * hash is cached after its first use.
 */
package de.galberex.anfe.monitor.base;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.anm_monitor.AnmMonitorDateTimeUtils;

/**
 * Information about the UCMA version of the ANM.
 */
public final class MonitorUcmaVersion {

   /**
    * Value with all three numbers at 0 and both optionals empty, matching the Builder's field
    * defaults.
    */
   private static final MonitorUcmaVersion DEFAULT_INSTANCE =
         new MonitorUcmaVersion(Builder.newInstance());

   private final PbIntUnsigned majorVersion;
   private final PbIntUnsigned minorVersion;
   private final PbIntUnsigned buildNumber;
   private final PbOptional<String> operatingSystemInfo;
   private final PbOptional<DateTime> serviceStartTime;

   /**
    * Cached hashCode, where 0 means not yet computed; hashCode() fills it lazily and equals()
    * reads it as a shortcut.
    */
   private int hash;

   public static MonitorUcmaVersion getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   /**
    * Fields that are missing from the store keep the Builder defaults.
    */
   public static MonitorUcmaVersion restore(final PbStore store) {
      return Builder.restore(store).build();
   }

   private MonitorUcmaVersion(final Builder builder) {
      PbArguments.checkNotNull(builder, "builder");
      this.majorVersion = builder.majorVersion;
      this.minorVersion = builder.minorVersion;
      this.buildNumber = builder.buildNumber;
      this.operatingSystemInfo = builder.operatingSystemInfo;
      this.serviceStartTime = builder.serviceStartTime;
   }

   public PbIntUnsigned getMajorVersion() {
      return this.majorVersion;
   }

   public PbIntUnsigned getMinorVersion() {
      return this.minorVersion;
   }

   public PbIntUnsigned getBuildNumber() {
      return this.buildNumber;
   }

   public PbOptional<String> getOperatingSystemInfo() {
      return this.operatingSystemInfo;
   }

   public PbOptional<DateTime> getServiceStartTime() {
      return this.serviceStartTime;
   }

   /**
    * The three numbers are always written. Absent optionals are left out of the store, so
    * restore() leaves them empty again. The start time is written as text through
    * AnmMonitorDateTimeUtils.toString and parsed back by fromString in Builder.restore.
    */
   public PbStore store() {
      final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
      storeBuilder.setValue(Values.MAJOR_VERSION.getAddress(), this.majorVersion);
      storeBuilder.setValue(Values.MINOR_VERSION.getAddress(), this.minorVersion);
      storeBuilder.setValue(Values.BUILD_NUMBER.getAddress(), this.buildNumber);
      if (this.operatingSystemInfo.isPresent()) {
         storeBuilder.setValue(Values.OPERATING_SYSTEM_INFO.getAddress(),
               this.operatingSystemInfo.get());
      }
      if (this.serviceStartTime.isPresent()) {
         storeBuilder.setValue(Values.SERVICE_START_TIME.getAddress(),
               AnmMonitorDateTimeUtils.toString(this.serviceStartTime.get()));
      }
      return storeBuilder.build();
   }

   public Builder newBuilder() {
      return Builder.copyOf(this);
   }

   @Override
   public int hashCode() {
      // A computed hash of exactly 0 looks the same as not computed, so such a value is recomputed
      // on every call; the result is the same either way.
      int result = this.hash;
      if (result == 0) {
         final int prime = 31;
         result = 1;
         result = prime * result + this.majorVersion.hashCode();
         result = prime * result + this.minorVersion.hashCode();
         result = prime * result + this.buildNumber.hashCode();
         result = prime * result + this.operatingSystemInfo.hashCode();
         result = prime * result + this.serviceStartTime.hashCode();
         this.hash = result;
      }
      return result;
   }

   @Override
   public boolean equals(final Object obj) {
      if (this == obj) {
         return true;
      }
      if (!(obj instanceof MonitorUcmaVersion)) {
         return false;
      }
      final MonitorUcmaVersion other = (MonitorUcmaVersion) obj;
      // When both hashes are already cached and they differ, the objects cannot be equal, because
      // equal values give equal hashes, so the field comparisons are skipped.
      if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
         return false;
      }
      if (!this.majorVersion.equals(other.majorVersion)) {
         return false;
      }
      if (!this.minorVersion.equals(other.minorVersion)) {
         return false;
      }
      if (!this.buildNumber.equals(other.buildNumber)) {
         return false;
      }
      if (!this.operatingSystemInfo.equals(other.operatingSystemInfo)) {
         return false;
      }
      if (!this.serviceStartTime.equals(other.serviceStartTime)) {
         return false;
      }
      return true;
   }

   @Override
   public String toString() {
      // The text form is the store's text, so it lists only the fields that store() writes.
      return store().toString();
   }

   public static final class Builder {

      public static Builder newInstance() {
         return new Builder();
      }

      public static Builder copyOf(final MonitorUcmaVersion source) {
         return new Builder(source);
      }

      /**
       * Each field is set only when the store yields a present value; otherwise the builder keeps
       * its default (0 for numbers, empty for optionals).
       */
      public static Builder restore(final PbStore store) {
         PbArguments.checkNotNull(store, "store");
         final Builder builder = Builder.newInstance();

         // If fromInt yields an empty optional for the stored value, majorVersion stays at its
         // default 0; the minor version and build number below follow the same pattern.
         final PbOptional<PbIntUnsigned> majorVersion =
               PbIntUnsigned.fromInt(store.getValueInt(Values.MAJOR_VERSION.getAddress()));
         if (majorVersion.isPresent()) {
            builder.setMajorVersion(majorVersion.get());
         }

         final PbOptional<PbIntUnsigned> minorVersion =
               PbIntUnsigned.fromInt(store.getValueInt(Values.MINOR_VERSION.getAddress()));
         if (minorVersion.isPresent()) {
            builder.setMinorVersion(minorVersion.get());
         }

         final PbOptional<PbIntUnsigned> buildNumber =
               PbIntUnsigned.fromInt(store.getValueInt(Values.BUILD_NUMBER.getAddress()));
         if (buildNumber.isPresent()) {
            builder.setBuildNumber(buildNumber.get());
         }

         final PbOptional<String> operatingSystemInfo =
               store.getValue(Values.OPERATING_SYSTEM_INFO.getAddress());
         if (operatingSystemInfo.isPresent()) {
            builder.setOperatingSystemInfo(operatingSystemInfo);
         }

         // The stored text goes through AnmMonitorDateTimeUtils.fromString, and an empty result
         // leaves serviceStartTime empty.
         final PbOptional<DateTime> serviceStartTime =
               AnmMonitorDateTimeUtils.fromString(store.getValue(
                     Values.SERVICE_START_TIME.getAddress()));
         if (serviceStartTime.isPresent()) {
            builder.setServiceStartTime(serviceStartTime);
         }

         return builder;
      }

      private PbIntUnsigned majorVersion = PbIntUnsigned.valueOf(0);
      private PbIntUnsigned minorVersion = PbIntUnsigned.valueOf(0);
      private PbIntUnsigned buildNumber = PbIntUnsigned.valueOf(0);
      private PbOptional<String> operatingSystemInfo = PbOptional.empty();
      private PbOptional<DateTime> serviceStartTime = PbOptional.empty();

      private Builder() {
         super();
      }

      /**
       * Copies the field references from source, so the PbIntUnsigned, PbOptional and DateTime
       * objects are shared with source and not duplicated.
       */
      private Builder(final MonitorUcmaVersion source) {
         super();
         PbArguments.checkNotNull(source, "source");
         this.majorVersion = source.majorVersion;
         this.minorVersion = source.minorVersion;
         this.buildNumber = source.buildNumber;
         this.operatingSystemInfo = source.operatingSystemInfo;
         this.serviceStartTime = source.serviceStartTime;
      }

      public PbIntUnsigned getMajorVersion() {
         return this.majorVersion;
      }

      public Builder setMajorVersion(final PbIntUnsigned majorVersion) {
         this.majorVersion = majorVersion;
         return this;
      }

      public PbIntUnsigned getMinorVersion() {
         return this.minorVersion;
      }

      public Builder setMinorVersion(final PbIntUnsigned minorVersion) {
         this.minorVersion = minorVersion;
         return this;
      }

      public PbIntUnsigned getBuildNumber() {
         return this.buildNumber;
      }

      public Builder setBuildNumber(final PbIntUnsigned buildNumber) {
         this.buildNumber = buildNumber;
         return this;
      }

      public PbOptional<String> getOperatingSystemInfo() {
         return this.operatingSystemInfo;
      }

      /**
       * Rejects a null wrapper; pass PbOptional.empty() to clear the value.
       */
      public Builder setOperatingSystemInfo(final PbOptional<String> operatingSystemInfo) {
         PbArguments.checkNotNull(operatingSystemInfo, "operatingSystemInfo"); 
         this.operatingSystemInfo = operatingSystemInfo;
         return this;
      }

      /**
       * Convenience form that wraps the value with PbOptional.of.
       */
      public Builder setOperatingSystemInfo(final String operatingSystemInfo) {
         return setOperatingSystemInfo(PbOptional.of(operatingSystemInfo));
      }

      public PbOptional<DateTime> getServiceStartTime() {
         return this.serviceStartTime;
      }

      public Builder setServiceStartTime(final PbOptional<DateTime> serviceStartTime) {
         PbArguments.checkNotNull(serviceStartTime, "serviceStartTime");
         this.serviceStartTime = serviceStartTime;
         return this;
      }

      public Builder setServiceStartTime(final DateTime serviceStartTime) {
         return setServiceStartTime(PbOptional.of(serviceStartTime));
      }

      public MonitorUcmaVersion build() {
         return new MonitorUcmaVersion(this);
      }

      /**
       * Builds a fresh value on each call, so the store reflects the builder's current fields.
       */
      public PbStore store() {
         return build().store();
      }

      @Override
      public int hashCode() {
         // A builder's hash and equality are those of the value it would build now, so they change
         // whenever a setter is called.
         return build().hashCode();
      }

      @Override
      public boolean equals(final Object obj) {
         if (this == obj) {
            return true;
         }
         if (!(obj instanceof Builder)) {
            return false;
         }
         final Builder other = (Builder) obj;
         return build().equals(other.build());
      }

      @Override
      public String toString() {
         return build().toString();
      }

   }

   /**
    * Maps each field to its PbStoreAddress. The string keys are the names used in the stored form
    * and are shared by store() and Builder.restore(), so renaming one stops stores written under
    * the old name from being read back.
    */
   private static enum Values implements PbStoreField {

      MAJOR_VERSION("majorVersion"), 

      MINOR_VERSION("minorVersion"), 

      BUILD_NUMBER("buildNumber"), 

      OPERATING_SYSTEM_INFO("operatingSystemInfo"), 

      SERVICE_START_TIME("serviceStartTime");

      private final PbStoreAddress address;

      private Values(final String address) {
         PbArguments.checkNotNull(address, "address");
         this.address = PbStoreAddress.newInstance(address);
      }

      @Override
      public PbStoreAddress getAddress() {
         return this.address;
      }

   }

}
