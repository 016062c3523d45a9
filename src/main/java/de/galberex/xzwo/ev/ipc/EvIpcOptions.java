/*
 * An immutable IPC transport configuration made of a client type and a maximum duration in seconds
 * that may be left at its default. It is built through Builder, either directly or by
 * Builder.restore reading a PbStore. store writes the values back under the addresses defined in
 * the private Values enum, and toString and the builder's equality all go through that same built
 * form. The hash code is computed lazily and cached in the instance.
 */
package de.galberex.xzwo.ev.ipc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class EvIpcOptions {
   /**
    * Made from a fresh Builder, so it holds SNMP and a defaulted duration. It is initialized
    * before DEFAULT_MAX_DURATION_SECONDS, which works because neither the builder nor the
    * constructor reads that field.
    */
   private static final EvIpcOptions DEFAULT_INSTANCE = new EvIpcOptions(EvIpcOptions.Builder.newInstance());
   /**
    * Substituted when the duration is still at its default and store is asked to include defaults.
    */
   private static final PbIntPositive DEFAULT_MAX_DURATION_SECONDS = PbIntPositive.valueOf(3);

   public static EvIpcOptions getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static PbIntPositive getMaxDurationSecondsDefault() {
      return DEFAULT_MAX_DURATION_SECONDS;
   }

   public static EvIpcOptions restore(PbStore store) {
      return EvIpcOptions.Builder.restore(store).build();
   }

   private final EvIpcClientType type;
   private final PbDefaultable<PbIntPositive> maxDurationSeconds;
   /**
    * Cached hash, where 0 means not yet computed; a true hash of 0 is simply recomputed on each
    * call.
    */
   private int hash;

   private EvIpcOptions(EvIpcOptions.Builder builder) {
      PbArguments.checkNotNull(builder, "builder");
      this.type = builder.type;
      this.maxDurationSeconds = builder.maxDurationSeconds;
   }

   public EvIpcClientType getType() {
      return this.type;
   }

   public PbDefaultable<PbIntPositive> getMaxDurationSeconds() {
      return this.maxDurationSeconds;
   }

   /**
    * The client type is always written. The duration is written only when it was set explicitly or
    * includeDefaults is true; for example, the default instance stores just clientType with false,
    * and clientType plus maxDurationSeconds=3 with true.
    */
   public PbStore store(boolean includeDefaults) {
      PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

      storeBuilder.setValue(Values.TYPE.getAddress(), this.type);

      if (!this.maxDurationSeconds.isDefault() || includeDefaults) {
         storeBuilder.setValue(
            Values.MAX_DURATION_SECONDS.getAddress(),
            this.maxDurationSeconds.orDefault(getMaxDurationSecondsDefault())
         );
      }

      return storeBuilder.build();
   }

   public EvIpcOptions.Builder newBuilder() {
      return EvIpcOptions.Builder.copyOf(this);
   }

   @Override
   public int hashCode() {
      // Computed at most once per instance (unless it comes out 0), which is possible because both
      // fields are final.
      int h = this.hash;

      if (h == 0) {
         int prime = 31;
         h = 1;

         h = prime * h + this.type.hashCode();
         h = prime * h + this.maxDurationSeconds.hashCode();

         this.hash = h;
      }

      return h;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }

      if (!(obj instanceof EvIpcOptions)) {
         return false;
      }

      EvIpcOptions other = (EvIpcOptions)obj;
      // When both hashes are already cached and differ, the objects cannot be equal, so the field
      // comparison is skipped.
      if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
         return false;
      }

      if (!this.type.equals(other.type)) {
         return false;
      }

      if (!this.maxDurationSeconds.equals(other.maxDurationSeconds)) {
         return false;
      }

      return true;
   }

   @Override
   public String toString() {
      // Uses store(false), so a defaulted duration does not appear in the text.
      return store(false).toString();
   }

   public static final class Builder {
      public static EvIpcOptions.Builder newInstance() {
         return new EvIpcOptions.Builder();
      }

      public static EvIpcOptions.Builder copyOf(EvIpcOptions config) {
         return new EvIpcOptions.Builder(config);
      }

      /**
       * A missing or unrecognized clientType leaves the builder's SNMP default, and a missing
       * maxDurationSeconds leaves the duration defaulted. Only values that are present override.
       */
      public static EvIpcOptions.Builder restore(PbStore restoreStore) {
         PbArguments.checkNotNull(restoreStore, "store");

         EvIpcOptions.Builder builder = EvIpcOptions.Builder.newInstance();
         PbOptional<EvIpcClientType> type = EvIpcClientType.fromString(restoreStore.getValue(Values.TYPE.getAddress()));

         if (type.isPresent()) {
            builder.setType(type.get());
         }

         PbOptional<Integer> maxDurationSeconds = restoreStore.getValueInt(
            Values.MAX_DURATION_SECONDS.getAddress()
         );
         if (maxDurationSeconds.isPresent()) {
            builder.setMaxDurationSeconds(maxDurationSeconds.get().intValue());
         }

         return builder;
      }

      private EvIpcClientType type;
      private PbDefaultable<PbIntPositive> maxDurationSeconds;

      /**
       * Defaults: SNMP and a duration marked as default rather than set to 3.
       */
      private Builder() {
         this.type = EvIpcClientType.SNMP;
         this.maxDurationSeconds = PbDefaultable.getDefault();
      }

      private Builder(EvIpcOptions source) {
         PbArguments.checkNotNull(source, "source");

         this.type = source.type;
         this.maxDurationSeconds = source.maxDurationSeconds;
      }

      public EvIpcClientType getType() {
         return this.type;
      }

      public EvIpcOptions.Builder setType(EvIpcClientType type) {
         PbArguments.checkNotNull(type, "type");
         this.type = type;
         return this;
      }

      public PbDefaultable<PbIntPositive> getMaxDurationSeconds() {
         return this.maxDurationSeconds;
      }

      public EvIpcOptions.Builder setMaxDurationSeconds(
            PbDefaultable<PbIntPositive> maxDurationSeconds
      ) {
         PbArguments.checkNotNull(maxDurationSeconds, "maxDurationSeconds");
         this.maxDurationSeconds = maxDurationSeconds;
         return this;
      }

      public EvIpcOptions.Builder setMaxDurationSeconds(PbIntPositive maxDurationSeconds) {
         return setMaxDurationSeconds(PbDefaultable.of(maxDurationSeconds));
      }

      /**
       * Wraps the int first in PbIntPositive and then in PbDefaultable.of, so the value counts as
       * explicitly set.
       */
      public EvIpcOptions.Builder setMaxDurationSeconds(int maxDurationSeconds) {
         return setMaxDurationSeconds(PbIntPositive.valueOf(maxDurationSeconds));
      }

      public EvIpcOptions build() {
         return new EvIpcOptions(this);
      }

      /**
       * This and the overrides below each build a fresh EvIpcOptions, so two builders compare and
       * hash by the options they would produce.
       */
      public PbStore store(boolean incldueDefaults) {
         return build().store(incldueDefaults);
      }

      @Override
      public int hashCode() {
         return build().hashCode();
      }

      @Override
      public boolean equals(Object obj) {
         if (this == obj) {
            return true;
         }

         if (!(obj instanceof EvIpcOptions.Builder)) {
            return false;
         }

         EvIpcOptions.Builder other = (EvIpcOptions.Builder)obj;
         return build().equals(other.build());
      }

      @Override
      public String toString() {
         return build().toString();
      }
   }

   /**
    * Store keys for the two fields; store and Builder.restore both read addresses from here,
    * keeping reading and writing in step.
    */
   private enum Values implements PbStoreField {
      TYPE("clientType"),
      MAX_DURATION_SECONDS("maxDurationSeconds");

      private final PbStoreAddress address;

      private Values(String address) {
         PbArguments.checkNotNull(address, "address");
         this.address = PbStoreAddress.newInstance(address);
      }

      @Override
      public PbStoreAddress getAddress() {
         return this.address;
      }
   }
}
