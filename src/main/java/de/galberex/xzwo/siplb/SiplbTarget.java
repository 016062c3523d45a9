/*
 * Holds one target entry: a set of IRI flags, an optional route name, a priority, a weight and a
 * load level, each except the route either explicitly set or left at its default. Instances are
 * immutable and built by the nested Builder, which also restores them from a PbStore by reading
 * only the keys that are present. store writes the reverse mapping, leaving out fields still at
 * their default unless the options ask for defaults, and always leaving out an empty route name.
 * Equality covers all five fields; the hash is computed once and cached, and the Builder's equals,
 * hashCode and toString work on a freshly built snapshot.
 */
package de.galberex.xzwo.siplb;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.sipst.SipstLoad;

public final class SiplbTarget {

   /**
    * Value substituted for unset IRI flags when storing with defaults included; both flags are on
    * by default.
    */
   private static final PbFlagSet<SiplbTargetIriFlag> IRI_FLAGS_DEFAULT =
      PbFlagSet.of(SiplbTargetIriFlag.USER_INFO, SiplbTargetIriFlag.USER_PARAMETER);

   /**
    * Priority and weight both default to zero.
    */
   private static final PbLongUnsigned PRIORITY_DEFAULT = PbLongUnsigned.valueOf(0L);
   private static final PbLongUnsigned WEIGHT_DEFAULT = PbLongUnsigned.valueOf(0L);

   /**
    * Every field is at its default and the route name is empty, exactly the state of a new
    * Builder.
    */
   private static final SiplbTarget DEFAULT_INSTANCE = new SiplbTarget(Builder.newInstance());

   public static SiplbTarget getDefaultInstance() {

      return DEFAULT_INSTANCE;
   }

   public static SiplbTarget restore(final PbStore store) {

      return Builder.restore(store).build();
   }

   public static PbFlagSet<SiplbTargetIriFlag> getIriFlagsDefault() {
      return IRI_FLAGS_DEFAULT;
   }

   public static PbLongUnsigned getPriorityDefault() {
      return PRIORITY_DEFAULT;
   }

   public static PbLongUnsigned getWeightDefault() {
      return WEIGHT_DEFAULT;
   }

   /**
    * Unlike the other defaults this is not held in a field but returned directly on each call.
    */
   public static SipstLoad getLoadDefault() {
      return SipstLoad.MEDIUM;
   }

   /**
    * Store keys for the five fields; store and Builder.restore both use these addresses so written
    * and read keys match.
    */
   public enum Values implements PbStoreField {

      IRI_FLAGS("iriFlags"),
      ROUTE_NAME("routeName"),
      PRIORITY("priority"),
      WEIGHT("weight"),
      LOAD("load"),

      ;

      private final PbStoreAddress address;

      private Values(final String address) {

         PbArguments.checkNotNull(address, "address");

         this.address = PbStoreAddress.newInstance(address);
      }

      @Override
      public PbStoreAddress getAddress() {
         return address;
      }
   }

   private final PbDefaultable<PbFlagSet<SiplbTargetIriFlag>> iriFlags; // 0..1
   private final PbOptional<CsObjectRecordName> routeName; // 0..1
   private final PbDefaultable<PbLongUnsigned> priority; // 0..1
   private final PbDefaultable<PbLongUnsigned> weight; // 0..1
   private final PbDefaultable<SipstLoad> load; // 0..1

   /**
    * Cached hashCode result; zero means not yet computed, so a target whose real hash is zero
    * recomputes it on every call.
    */
   private int hash;

   private SiplbTarget(final Builder builder) {

      PbArguments.checkNotNull(builder, "builder");

      this.iriFlags = builder.iriFlags;
      this.routeName = builder.routeName;
      this.priority = builder.priority;
      this.weight = builder.weight;
      this.load = builder.load;
   }

   public PbDefaultable<PbFlagSet<SiplbTargetIriFlag>> getIriFlags() {

      return iriFlags;
   }

   public PbOptional<CsObjectRecordName> getRouteName() {

      return routeName;
   }

   public PbDefaultable<PbLongUnsigned> getPriority() {

      return priority;
   }

   public PbDefaultable<PbLongUnsigned> getWeight() {

      return weight;
   }

   public PbDefaultable<SipstLoad> getLoad() {

      return load;
   }

   /**
    * Example: with priority never set and includeDefaults false no priority key is written; with
    * includeDefaults true the key is written with the default 0. The route name is written only
    * when present, whatever the options say.
    */
   public PbStore store(final PbStoreOptions storeOptions) {

      PbArguments.checkNotNull(storeOptions, "storeOptions");

      final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

      if (!this.iriFlags.isDefault() || storeOptions.isIncludeDefaults()) {
         storeBuilder.setValue(
            Values.IRI_FLAGS.getAddress(),
            this.iriFlags.orDefault(getIriFlagsDefault()));
      }

      if (this.routeName.isPresent()) {
         storeBuilder.setValue(Values.ROUTE_NAME.getAddress(), this.routeName.get());
      }

      if (!this.priority.isDefault() || storeOptions.isIncludeDefaults()) {
         storeBuilder.setValueLong(
            Values.PRIORITY.getAddress(),
            this.priority.orDefault(getPriorityDefault()).longValue());
      }

      if (!this.weight.isDefault() || storeOptions.isIncludeDefaults()) {
         storeBuilder.setValueLong(
            Values.WEIGHT.getAddress(),
            this.weight.orDefault(getWeightDefault()).longValue());
      }

      if (!this.load.isDefault() || storeOptions.isIncludeDefaults()) {
         storeBuilder.setValue(
            Values.LOAD.getAddress(),
            this.load.orDefault(getLoadDefault()));
      }

      return storeBuilder.build();
   }

   public Builder newBuilder() {

      return Builder.copyOf(this);
   }

   @Override
   public int hashCode() {

      // Combines the five field hashes with multiplier 31 starting from 1, then caches the result
      // in hash for later calls.
      int result = this.hash;

      if (result == 0) {

         final int prime = 0x1f;
         result = 1;

         result = prime * result + this.iriFlags.hashCode();
         result = prime * result + this.routeName.hashCode();
         result = prime * result + this.priority.hashCode();
         result = prime * result + this.weight.hashCode();
         result = prime * result + this.load.hashCode();

         this.hash = result;
      }

      return result;
   }

   @Override
   public boolean equals(final Object obj) {

      if (this == obj) {
         return true;
      }
      if (!(obj instanceof SiplbTarget)) {
         return false;
      }
      final SiplbTarget other = (SiplbTarget) obj;

      // Shortcut: when both cached hashes are already computed and differ, the targets cannot be
      // equal, so the field comparisons are skipped.
      if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
         return false;
      }

      if (!this.iriFlags.equals(other.iriFlags)) {
         return false;
      }

      if (!this.routeName.equals(other.routeName)) {
         return false;
      }

      if (!this.priority.equals(other.priority)) {
         return false;
      }

      if (!this.weight.equals(other.weight)) {
         return false;
      }

      if (!this.load.equals(other.load)) {
         return false;
      }

      return true;
   }

   @Override
   public String toString() {

      // Reuses the store format with the to-string options, so the text shows the same keys store
      // produces.
      return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
   }

   public static final class Builder {

      public static Builder newInstance() {

         return new Builder();
      }

      public static Builder copyOf(final SiplbTarget source) {

         return new Builder(source);
      }

      /**
       * Missing keys leave the builder's defaults in place; present keys are set through the
       * explicit setters. Example: a store holding priority 0 restores priority as an explicit 0
       * via PbDefaultable.of rather than as the default marker, so equality with a target whose
       * priority is merely defaulted depends on PbDefaultable's equals.
       */
      public static Builder restore(final PbStore store) {

         PbArguments.checkNotNull(store, "store");

         final Builder builder = newInstance();

         // The optional string is handed to parseEnums whole, after the presence check above.
         PbOptional<String> iriFlagsStr = store.getValue(Values.IRI_FLAGS.getAddress());
         if (iriFlagsStr.isPresent()) {
            builder.setIriFlags(
               PbIdEnumSets.parseEnums(iriFlagsStr, SiplbTargetIriFlag.values(), SiplbTargetIriFlag.class));
         }

         // fromString takes the optional value directly, so an absent key produces an empty route
         // name and nothing is set.
         final PbOptional<CsObjectRecordName> routeName =
            CsObjectRecordName.fromString(store.getValue(Values.ROUTE_NAME.getAddress()));
         if (routeName.isPresent()) {
            builder.setRouteName(routeName);
         }

         // The stored long is converted through PbLongUnsigned.fromLong; only a present result
         // replaces the default.
         final PbOptional<PbLongUnsigned> priority =
            PbLongUnsigned.fromLong(store.getValueLong(Values.PRIORITY.getAddress()));
         if (priority.isPresent()) {
            builder.setPriority(priority.get());
         }

         final PbOptional<PbLongUnsigned> weight =
            PbLongUnsigned.fromLong(store.getValueLong(Values.WEIGHT.getAddress()));
         if (weight.isPresent()) {
            builder.setWeight(weight.get());
         }

         final PbOptional<SipstLoad> load =
            SipstLoad.fromString(store.getValue(Values.LOAD.getAddress()));
         if (load.isPresent()) {
            builder.setLoad(load.get());
         }

         return builder;
      }

      /**
       * A new builder starts in the default state: every defaultable field at its default and no
       * route name.
       */
      private PbDefaultable<PbFlagSet<SiplbTargetIriFlag>> iriFlags = PbDefaultable.getDefault();
      private PbOptional<CsObjectRecordName> routeName = PbOptional.empty();
      private PbDefaultable<PbLongUnsigned> priority = PbDefaultable.getDefault();
      private PbDefaultable<PbLongUnsigned> weight = PbDefaultable.getDefault();
      private PbDefaultable<SipstLoad> load = PbDefaultable.getDefault();

      private Builder() {

         // no action
      }

      /**
       * Copies the field values from the source by reference; because setters replace whole
       * fields, later changes do not reach the source.
       */
      private Builder(final SiplbTarget source) {

         PbArguments.checkNotNull(source, "source");

         this.iriFlags = source.iriFlags;
         this.routeName = source.routeName;
         this.priority = source.priority;
         this.weight = source.weight;
         this.load = source.load;
      }

      public PbDefaultable<PbFlagSet<SiplbTargetIriFlag>> getIriFlags() {
         return this.iriFlags;
      }

      public Builder setIriFlags(final PbDefaultable<PbFlagSet<SiplbTargetIriFlag>> iriFlags) {

         PbArguments.checkNotNull(iriFlags, "iriFlags");

         this.iriFlags = iriFlags;
         return this;
      }

      /**
       * These overloads funnel into the PbDefaultable setter: a flag set is wrapped as an explicit
       * value, an Iterable or one-or-more flags are first turned into a PbFlagSet.
       */
      public Builder setIriFlags(final PbFlagSet<SiplbTargetIriFlag> iriFlags) {

         return setIriFlags(PbDefaultable.of(iriFlags));
      }

      public Builder setIriFlags(final Iterable<SiplbTargetIriFlag> iriFlags) {

         PbArguments.checkNotNull(iriFlags, "iriFlags");

         return setIriFlags(PbFlagSet.of(iriFlags));
      }

      /**
       * The varargs form needs at least one flag, flag0; an empty set has to go through the
       * Iterable or PbFlagSet overload.
       */
      public Builder setIriFlags(
            final SiplbTargetIriFlag flag0,
            final SiplbTargetIriFlag... otherFlags) {

         PbArguments.checkNotNull(flag0, "flag0");
         PbArguments.checkNotNull(otherFlags, "otherFlags");

         return setIriFlags(PbFlagSet.of(flag0, otherFlags));
      }

      public PbOptional<CsObjectRecordName> getRouteName() {
         return this.routeName;
      }

      /**
       * Passing PbOptional.empty() here is the way to clear a route name; the other two overloads
       * always set one.
       */
      public Builder setRouteName(final PbOptional<CsObjectRecordName> routeName) {

         PbArguments.checkNotNull(routeName, "routeName");

         this.routeName = routeName;
         return this;
      }

      public Builder setRouteName(final CsObjectRecordName routeName) {

         return setRouteName(PbOptional.of(routeName));
      }

      /**
       * The string goes through CsObjectRecordName.newInstance before being wrapped as present.
       */
      public Builder setRouteName(final String routeName) {

         return setRouteName(CsObjectRecordName.newInstance(routeName));
      }

      public PbDefaultable<PbLongUnsigned> getPriority() {
         return this.priority;
      }

      public Builder setPriority(final PbDefaultable<PbLongUnsigned> priority) {

         PbArguments.checkNotNull(priority, "priority");

         this.priority = priority;
         return this;
      }

      public Builder setPriority(final PbLongUnsigned priority) {

         return setPriority(PbDefaultable.of(priority));
      }

      /**
       * The raw long goes through PbLongUnsigned.valueOf and then becomes an explicit priority;
       * setWeight(long) below does the same.
       */
      public Builder setPriority(final long priority) {

         return setPriority(PbLongUnsigned.valueOf(priority));
      }

      public PbDefaultable<PbLongUnsigned> getWeight() {
         return this.weight;
      }

      public Builder setWeight(final PbDefaultable<PbLongUnsigned> weight) {

         PbArguments.checkNotNull(weight, "weight");

         this.weight = weight;
         return this;
      }

      public Builder setWeight(final PbLongUnsigned weight) {

         return setWeight(PbDefaultable.of(weight));
      }

      public Builder setWeight(final long weight) {

         return setWeight(PbLongUnsigned.valueOf(weight));
      }

      public PbDefaultable<SipstLoad> getLoad() {
         return this.load;
      }

      public Builder setLoad(final PbDefaultable<SipstLoad> load) {

         PbArguments.checkNotNull(load, "load");

         this.load = load;
         return this;
      }

      public Builder setLoad(final SipstLoad load) {

         return setLoad(PbDefaultable.of(load));
      }

      public SiplbTarget build() {

         return new SiplbTarget(this);
      }

      /**
       * Builds a snapshot target first, so the builder is stored exactly as the built target would
       * be.
       */
      public PbStore store(final PbStoreOptions storeOptions) {

         return build().store(storeOptions);
      }

      /**
       * Each call builds a new target and hashes it, so nothing is cached on the builder; two
       * builders are equal exactly when their built targets are equal.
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
}
