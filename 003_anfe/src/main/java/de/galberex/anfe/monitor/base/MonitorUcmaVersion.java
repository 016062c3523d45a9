package de.galberex.anfe.monitor.base;

import de.galberex.base.Arguments;
import de.galberex.base.Count;
import de.galberex.base.DateTime;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.anm_monitor.AnmMonitorDateTimeUtils;

/**
 * Information about the UCMA version of the ANM.
 */
public final class MonitorUcmaVersion {

   /**
    * Built from a fresh builder, so it holds versions 0.0.0 with no operating system info and no
    * service start time.
    */
   private static final MonitorUcmaVersion DEFAULT_INSTANCE =
         new MonitorUcmaVersion(Builder.newInstance());

   private final Count majorVersion;
   private final Count minorVersion;
   private final Count buildNumber;
   private final Optional<String> operatingSystemInfo;
   private final Optional<DateTime> serviceStartTime;

   /**
    * Lazily cached hash code; 0 means not yet computed. The fields are final, so a racing
    * recomputation always writes the same value.
    */
   private int hash;

   public static MonitorUcmaVersion getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   /**
    * Fields missing or unreadable in the store keep the builder defaults, so restoring an empty
    * store yields an instance equal to the default instance.
    */
   public static MonitorUcmaVersion restore(final Store store) {
      return Builder.restore(store).build();
   }

   private MonitorUcmaVersion(final Builder builder) {
      Arguments.checkNotNull(builder, "builder");
      this.majorVersion = builder.majorVersion;
      this.minorVersion = builder.minorVersion;
      this.buildNumber = builder.buildNumber;
      this.operatingSystemInfo = builder.operatingSystemInfo;
      this.serviceStartTime = builder.serviceStartTime;
   }

   public Count getMajorVersion() {
      return this.majorVersion;
   }

   public Count getMinorVersion() {
      return this.minorVersion;
   }

   public Count getBuildNumber() {
      return this.buildNumber;
   }

   public Optional<String> getOperatingSystemInfo() {
      return this.operatingSystemInfo;
   }

   public Optional<DateTime> getServiceStartTime() {
      return this.serviceStartTime;
   }

   /**
    * Optional fields are written only when present, so restore() reads an absent key back as empty
    * and the round trip is preserved. The start time is stored as a string in the same format that
    * restore() parses.
    */
   public Store store() {
      final Store.Builder storeBuilder = Store.Builder.newInstance();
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
      // A hash that really computes to 0 is recomputed on every call; the result is still correct.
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
      // This is only a shortcut. Two instances whose cached hashes are both set and differ cannot
      // be equal, because hashCode() is built from the same fields that are compared below.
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
      // The text form is the store form, so two equal instances print the same text.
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
       * If the store holds a value that Count.fromInt rejects, that field silently stays 0 instead
       * of failing.
       */
      public static Builder restore(final Store store) {
         Arguments.checkNotNull(store, "store");
         final Builder builder = Builder.newInstance();

         final Optional<Count> majorVersion =
               Count.fromInt(store.getValueInt(Values.MAJOR_VERSION.getAddress()));
         if (majorVersion.isPresent()) {
            builder.setMajorVersion(majorVersion.get());
         }

         final Optional<Count> minorVersion =
               Count.fromInt(store.getValueInt(Values.MINOR_VERSION.getAddress()));
         if (minorVersion.isPresent()) {
            builder.setMinorVersion(minorVersion.get());
         }

         final Optional<Count> buildNumber =
               Count.fromInt(store.getValueInt(Values.BUILD_NUMBER.getAddress()));
         if (buildNumber.isPresent()) {
            builder.setBuildNumber(buildNumber.get());
         }

         final Optional<String> operatingSystemInfo =
               store.getValue(Values.OPERATING_SYSTEM_INFO.getAddress());
         if (operatingSystemInfo.isPresent()) {
            builder.setOperatingSystemInfo(operatingSystemInfo);
         }

         final Optional<DateTime> serviceStartTime =
               AnmMonitorDateTimeUtils.fromString(store.getValue(
                     Values.SERVICE_START_TIME.getAddress()));
         if (serviceStartTime.isPresent()) {
            builder.setServiceStartTime(serviceStartTime);
         }

         return builder;
      }

      /**
       * These defaults define the default instance and what restore() leaves in place for missing
       * store entries.
       */
      private Count majorVersion = Count.valueOf(0);
      private Count minorVersion = Count.valueOf(0);
      private Count buildNumber = Count.valueOf(0);
      private Optional<String> operatingSystemInfo = Optional.empty();
      private Optional<DateTime> serviceStartTime = Optional.empty();

      private Builder() {
         super();
      }

      private Builder(final MonitorUcmaVersion source) {
         super();
         Arguments.checkNotNull(source, "source");
         this.majorVersion = source.majorVersion;
         this.minorVersion = source.minorVersion;
         this.buildNumber = source.buildNumber;
         this.operatingSystemInfo = source.operatingSystemInfo;
         this.serviceStartTime = source.serviceStartTime;
      }

      public Count getMajorVersion() {
         return this.majorVersion;
      }

      /**
       * The Count setters do not check for null. A null value is only caught later, as a
       * NullPointerException from hashCode(), equals() or store().
       */
      public Builder setMajorVersion(final Count majorVersion) {
         this.majorVersion = majorVersion;
         return this;
      }

      public Count getMinorVersion() {
         return this.minorVersion;
      }

      public Builder setMinorVersion(final Count minorVersion) {
         this.minorVersion = minorVersion;
         return this;
      }

      public Count getBuildNumber() {
         return this.buildNumber;
      }

      public Builder setBuildNumber(final Count buildNumber) {
         this.buildNumber = buildNumber;
         return this;
      }

      public Optional<String> getOperatingSystemInfo() {
         return this.operatingSystemInfo;
      }

      /**
       * Passing Optional.empty() clears the field. A null Optional is rejected.
       */
      public Builder setOperatingSystemInfo(final Optional<String> operatingSystemInfo) {
         Arguments.checkNotNull(operatingSystemInfo, "operatingSystemInfo"); 
         this.operatingSystemInfo = operatingSystemInfo;
         return this;
      }

      public Builder setOperatingSystemInfo(final String operatingSystemInfo) {
         return setOperatingSystemInfo(Optional.of(operatingSystemInfo));
      }

      public Optional<DateTime> getServiceStartTime() {
         return this.serviceStartTime;
      }

      public Builder setServiceStartTime(final Optional<DateTime> serviceStartTime) {
         Arguments.checkNotNull(serviceStartTime, "serviceStartTime");
         this.serviceStartTime = serviceStartTime;
         return this;
      }

      public Builder setServiceStartTime(final DateTime serviceStartTime) {
         return setServiceStartTime(Optional.of(serviceStartTime));
      }

      public MonitorUcmaVersion build() {
         return new MonitorUcmaVersion(this);
      }

      public Store store() {
         return build().store();
      }

      /**
       * Builder equality and hashing follow the values the builder holds right now. A builder used
       * as a map key and then changed becomes unreachable under its old hash.
       */
      @Override
      public int hashCode() {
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
    * The string given to each constant is its key in the store. Renaming one breaks restore() for
    * stores that were already written.
    */
   private static enum Values implements StoreField {

      MAJOR_VERSION("majorVersion"), 

      MINOR_VERSION("minorVersion"), 

      BUILD_NUMBER("buildNumber"), 

      OPERATING_SYSTEM_INFO("operatingSystemInfo"), 

      SERVICE_START_TIME("serviceStartTime");

      private final StoreAddress address;

      private Values(final String address) {
         Arguments.checkNotNull(address, "address");
         this.address = StoreAddress.newInstance(address);
      }

      @Override
      public StoreAddress getAddress() {
         return this.address;
      }

   }

}
