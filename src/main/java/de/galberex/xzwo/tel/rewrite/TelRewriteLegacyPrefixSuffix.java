/*
 * Models an immutable set of six optional rewrite settings: match prefix and suffix strings,
 * counts of characters to delete at the leading and trailing end, and strings to add before and
 * after. It also converts that set to and from a PbStore keyed by the Values addresses. Instances
 * are made only through Builder, whose setters replace one field at a time before build() copies
 * all six into a new object. store() writes each present field and restore() reads them back, so
 * an absent field stays absent across the round trip. Equality and hashing cover all six fields,
 * with the hash computed lazily and cached.
 */
package de.galberex.xzwo.tel.rewrite;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Prefix/Suffix pattern designed to support legacy behaviour
 */
public class TelRewriteLegacyPrefixSuffix {
   /**
    * Built from an empty builder, so every field of the default instance is absent and store() on
    * it yields a store with no values.
    */
   private static final TelRewriteLegacyPrefixSuffix DEFAULT_INSTANCE = new TelRewriteLegacyPrefixSuffix(Builder.newInstance());

   public static TelRewriteLegacyPrefixSuffix getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   /**
    * Shortcut for Builder.restore followed by build; fields missing from the store come back as
    * empty optionals.
    */
   public static TelRewriteLegacyPrefixSuffix restore(final PbStore store) {
      return Builder.restore(store).build();
   }

   private final PbOptional<String> prefix;
   private final PbOptional<String> suffix;
   private final PbOptional<PbIntUnsigned> delLeading;
   private final PbOptional<PbIntUnsigned> delTrailing;
   private final PbOptional<String> addPrefix;
   private final PbOptional<String> addSuffix;
   /**
    * Cached hash code; zero means not yet computed, so a combined hash that happens to be zero is
    * recomputed on every call.
    */
   private int hash;

   /**
    * Takes the builder's optionals as they are; the builder starts every field as empty and its
    * setters reject null, so none of these fields is null.
    */
   private TelRewriteLegacyPrefixSuffix(final Builder builder) {
      PbArguments.checkNotNull(builder, "builder");
      this.prefix = builder.prefix;
      this.suffix = builder.suffix;
      this.delLeading = builder.delLeading;
      this.delTrailing = builder.delTrailing;
      this.addPrefix = builder.addPrefix;
      this.addSuffix = builder.addSuffix;
   }

   public PbOptional<String> getPrefix() {
      return this.prefix;
   }

   public PbOptional<String> getSuffix() {
      return this.suffix;
   }

   public PbOptional<PbIntUnsigned> getDelLeading() {
      return this.delLeading;
   }

   public PbOptional<PbIntUnsigned> getDelTrailing() {
      return this.delTrailing;
   }

   public PbOptional<String> getAddPrefix() {
      return this.addPrefix;
   }

   public PbOptional<String> getAddSuffix() {
      return this.addSuffix;
   }

   /**
    * A field is written only when present, so an instance with nothing set gives a store with no
    * entries; the two counts are written as plain int values through intValue().
    */
   public PbStore store() {
      final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
      if ((this.prefix.isPresent())) {
         storeBuilder.setValue(Values.PREFIX.getAddress(), this.prefix.get());
      }
      if ((this.suffix.isPresent())) {
         storeBuilder.setValue(Values.SUFFIX.getAddress(), this.suffix.get());
      }
      if ((this.delLeading.isPresent())) {
         storeBuilder.setValueInt(Values.DEL_LEADING.getAddress(), this.delLeading.get().intValue());
      }
      if ((this.delTrailing.isPresent())) {
         storeBuilder.setValueInt(Values.DEL_TRAILING.getAddress(), this.delTrailing.get().intValue());
      }
      if ((this.addPrefix.isPresent())) {
         storeBuilder.setValue(Values.ADD_PREFIX.getAddress(), this.addPrefix.get());
      }
      if ((this.addSuffix.isPresent())) {
         storeBuilder.setValue(Values.ADD_SUFFIX.getAddress(), this.addSuffix.get());
      }
      return storeBuilder.build();
   }

   /**
    * Starts a builder holding this instance's six values, so a caller can change some of them and
    * build a new instance while this one, whose fields are final, stays as it is.
    */
   public Builder newBuilder() {
      return Builder.copyOf(this);
   }

   @Override
   public int hashCode() {
      // Combines the six field hashes h1 to h6 in declaration order with multiplier 31, giving
      // 31^6 + 31^5*h1 + 31^4*h2 + ... + h6, where 31^6 alone is 887503681; reordering these lines
      // changes every hash value.
      int result = this.hash;
      if (result == 0) {
         final int prime = 31;
         result = 1;
         result = prime * result + this.prefix.hashCode();
         result = prime * result + this.suffix.hashCode();
         result = prime * result + this.delLeading.hashCode();
         result = prime * result + this.delTrailing.hashCode();
         result = prime * result + this.addPrefix.hashCode();
         result = prime * result + this.addSuffix.hashCode();
         this.hash = result;
      }
      return result;
   }

   @Override
   public boolean equals(final Object obj) {
      if ((this == obj)) {
         return true;
      }
      if (!(obj instanceof TelRewriteLegacyPrefixSuffix)) {
         return false;
      }
      final TelRewriteLegacyPrefixSuffix other = (TelRewriteLegacyPrefixSuffix) obj;
      // Quick rejection that applies only when both objects have already cached a nonzero hash and
      // those hashes differ; in every other case the field-by-field comparison below decides.
      if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
         return false;
      }
      if (!this.prefix.equals(other.prefix)) {
         return false;
      }
      if (!this.suffix.equals(other.suffix)) {
         return false;
      }
      if (!this.delLeading.equals(other.delLeading)) {
         return false;
      }
      if (!this.delTrailing.equals(other.delTrailing)) {
         return false;
      }
      if (!this.addPrefix.equals(other.addPrefix)) {
         return false;
      }
      if (!this.addSuffix.equals(other.addSuffix)) {
         return false;
      }
      return true;
   }

   @Override
   public String toString() {
      // The text form is the store's text, so it shows exactly the fields that store() writes and
      // omits absent ones.
      return this.store().toString();
   }

   /**
    * Mutable companion that collects field values; every field starts empty and each setter
    * returns the builder so calls can be chained.
    */
   public static final class Builder {
      public static Builder newInstance() {
         return new Builder();
      }

      public static Builder copyOf(final TelRewriteLegacyPrefixSuffix source) {
         return new Builder(source);
      }

      /**
       * Reads each of the six addresses and calls the matching setter only when a value is
       * present, leaving the empty default otherwise; the two counts are read as ints and wrapped
       * by PbIntUnsigned.fromInt before the presence test.
       */
      public static Builder restore(final PbStore store) {
         PbArguments.checkNotNull(store, "store");
         final Builder builder = newInstance();
         final PbOptional<String> prefix = store.getValue(Values.PREFIX.getAddress());
         if ((prefix.isPresent())) {
            builder.setPrefix(prefix);
         }
         final PbOptional<String> suffix = store.getValue(Values.SUFFIX.getAddress());
         if ((suffix.isPresent())) {
            builder.setSuffix(suffix);
         }
         final PbOptional<PbIntUnsigned> delLeading = PbIntUnsigned.fromInt(store.getValueInt(Values.DEL_LEADING.getAddress()));
         if ((delLeading.isPresent())) {
            builder.setDelLeading(delLeading);
         }
         final PbOptional<PbIntUnsigned> delTrailing = PbIntUnsigned.fromInt(store.getValueInt(Values.DEL_TRAILING.getAddress()));
         if ((delTrailing.isPresent())) {
            builder.setDelTrailing(delTrailing);
         }
         final PbOptional<String> addPrefix = store.getValue(Values.ADD_PREFIX.getAddress());
         if ((addPrefix.isPresent())) {
            builder.setAddPrefix(addPrefix);
         }
         final PbOptional<String> addSuffix = store.getValue(Values.ADD_SUFFIX.getAddress());
         if ((addSuffix.isPresent())) {
            builder.setAddSuffix(addSuffix);
         }
         return builder;
      }

      private PbOptional<String> prefix;
      private PbOptional<String> suffix;
      private PbOptional<PbIntUnsigned> delLeading;
      private PbOptional<PbIntUnsigned> delTrailing;
      private PbOptional<String> addPrefix;
      private PbOptional<String> addSuffix;

      private Builder() {
         this.prefix = PbOptional.empty();
         this.suffix = PbOptional.empty();
         this.delLeading = PbOptional.empty();
         this.delTrailing = PbOptional.empty();
         this.addPrefix = PbOptional.empty();
         this.addSuffix = PbOptional.empty();
      }

      /**
       * Copies the six optionals straight from the source instance, so building without changes
       * yields an instance equal to the source.
       */
      private Builder(final TelRewriteLegacyPrefixSuffix source) {
         PbArguments.checkNotNull(source, "source");
         this.prefix = source.prefix;
         this.suffix = source.suffix;
         this.delLeading = source.delLeading;
         this.delTrailing = source.delTrailing;
         this.addPrefix = source.addPrefix;
         this.addSuffix = source.addSuffix;
      }

      public PbOptional<String> getPrefix() {
         return this.prefix;
      }

      /**
       * Passing an empty optional clears the field; a null argument is refused by the check
       * instead of being stored.
       */
      public Builder setPrefix(final PbOptional<String> prefix) {
         PbArguments.checkNotNull(prefix, "prefix");
         this.prefix = prefix;
         return this;
      }

      /**
       * Wraps the plain string as a present optional and goes through the checked overload above,
       * as the other plain-value setters do.
       */
      public Builder setPrefix(final String prefix) {
         return this.setPrefix(PbOptional.of(prefix));
      }

      public PbOptional<String> getSuffix() {
         return this.suffix;
      }

      public Builder setSuffix(final PbOptional<String> suffix) {
         PbArguments.checkNotNull(suffix, "suffix");
         this.suffix = suffix;
         return this;
      }

      public Builder setSuffix(final String suffix) {
         return this.setSuffix(PbOptional.of(suffix));
      }

      public PbOptional<PbIntUnsigned> getDelLeading() {
         return this.delLeading;
      }

      public Builder setDelLeading(final PbOptional<PbIntUnsigned> delLeading) {
         PbArguments.checkNotNull(delLeading, "delLeading");
         this.delLeading = delLeading;
         return this;
      }

      public Builder setDelLeading(final PbIntUnsigned delLeading) {
         return this.setDelLeading(PbOptional.of(delLeading));
      }

      /**
       * Converts the int through PbIntUnsigned.valueOf and then stores it as a present optional
       * through the overload above.
       */
      public Builder setDelLeading(final int delLeading) {
         return this.setDelLeading(PbIntUnsigned.valueOf(delLeading));
      }

      public PbOptional<PbIntUnsigned> getDelTrailing() {
         return this.delTrailing;
      }

      public Builder setDelTrailing(final PbOptional<PbIntUnsigned> delTrailing) {
         PbArguments.checkNotNull(delTrailing, "delTrailing");
         this.delTrailing = delTrailing;
         return this;
      }

      public Builder setDelTrailing(final PbIntUnsigned delTrailing) {
         return this.setDelTrailing(PbOptional.of(delTrailing));
      }

      public Builder setDelTrailing(final int delTrailing) {
         return this.setDelTrailing(PbIntUnsigned.valueOf(delTrailing));
      }

      public PbOptional<String> getAddPrefix() {
         return this.addPrefix;
      }

      public Builder setAddPrefix(final PbOptional<String> addPrefix) {
         PbArguments.checkNotNull(addPrefix, "addPrefix");
         this.addPrefix = addPrefix;
         return this;
      }

      public Builder setAddPrefix(final String addPrefix) {
         return this.setAddPrefix(PbOptional.of(addPrefix));
      }

      public PbOptional<String> getAddSuffix() {
         return this.addSuffix;
      }

      public Builder setAddSuffix(final PbOptional<String> addSuffix) {
         PbArguments.checkNotNull(addSuffix, "addSuffix");
         this.addSuffix = addSuffix;
         return this;
      }

      public Builder setAddSuffix(final String addSuffix) {
         return this.setAddSuffix(PbOptional.of(addSuffix));
      }

      /**
       * Each call makes a new instance from the builder's current values; later setter calls
       * replace the builder's references and so leave instances already built unchanged.
       */
      public TelRewriteLegacyPrefixSuffix build() {
         return new TelRewriteLegacyPrefixSuffix(this);
      }

      public PbStore store() {
         return this.build().store();
      }

      @Override
      public int hashCode() {
         // Hashing, equality and text each build a fresh instance and delegate to it, so two
         // builders holding the same field values are equal even though builders are mutable.
         return this.build().hashCode();
      }

      @Override
      public boolean equals(final Object obj) {
         if ((this == obj)) {
            return true;
         }
         if (!(obj instanceof Builder)) {
            return false;
         }
         final Builder other = (Builder) obj;
         return this.build().equals(other.build());
      }

      @Override
      public String toString() {
         return this.build().toString();
      }
   }

   /**
    * Maps each field to the store address used by both store() and restore(); changing one of
    * these strings changes the key under which that value is written and read.
    */
   private static enum Values implements PbStoreField {
      PREFIX("prefix"),
      SUFFIX("suffix"),
      DEL_LEADING("delLeading"),
      DEL_TRAILING("delTrailing"),
      ADD_PREFIX("addPrefix"),
      ADD_SUFFIX("addSuffix");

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
