/*
 * Holds an immutable description of an object information database: its generation time, whether
 * it has reached end of life, and an optional end-of-life IRI. Instances come from the nested
 * Builder, which can start from a generation time, copy an instance, or be read from a PbStore or
 * a community JSON object. store() writes the fields back under the Values addresses. Equality and
 * hashing cover all three fields, and the hash is cached in the instance.
 */
package de.galberex.anfe.object_information;

import com.google.common.annotations.GwtIncompatible;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbConversionException;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.json.PbJsonMissingMandatoryNameException;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.iri.Iri;

public final class ObjectInformationDbInfo {

   public static ObjectInformationDbInfo getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static ObjectInformationDbInfo restore(final PbStore store) throws PbConversionException {
      return Builder.restore(store).build();
   }

   @GwtIncompatible
   public static ObjectInformationDbInfo fromCommunityJson(final JsonObject jsonObject) throws PbConversionException {
      return Builder.fromCommunityJson(jsonObject).build();
   }

   private ObjectInformationDbInfo(final Builder builder) {
      PbArguments.checkNotNull(builder, "builder");
      generationTime = builder.generationTime;
      endOfLife = builder.endOfLife;
      endOfLifeIri = builder.endOfLifeIri;
   }

   public DateTime getGenerationTime() {
      return generationTime;
   }

   public boolean isEndOfLife() {
      return endOfLife;
   }

   public PbOptional<Iri> getEndOfLifeIri() {
      return endOfLifeIri;
   }

   /**
    * The generation time and the end-of-life flag are always written. The IRI address is written
    * only when an IRI is present.
    */
   public PbStore store() {

      final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

      storeBuilder.setValue(Values.GENERATION_TIME.getAddress(), generationTime);

      storeBuilder.setValueBool(Values.END_OF_LIFE.getAddress(), endOfLife);

      if (endOfLifeIri.isPresent()) {
         storeBuilder.setValue(Values.END_OF_LIFE_IRI.getAddress(), endOfLifeIri.get());
      }

      return storeBuilder.build();
   }

   public Builder newBuilder() {
      return Builder.copyOf(this);
   }

   @Override
   public int hashCode() {
      // The hash is cached; zero means not yet computed
      int result = hash;
      // A hash that computes to zero cannot be told apart from "not computed", so it is recomputed
      // on each call. The value returned is the same either way.
      if (result == 0) {
         final int prime = 31;
         result = 1;
         result = prime * result + generationTime.hashCode();
         result = prime * result + Booleans.hashCode(endOfLife);
         result = prime * result + endOfLifeIri.hashCode();
         hash = result;
      }
      return result;
   }

   @Override
   public boolean equals(final Object obj) {

      if (this == obj) {
         return true;
      }

      if (!(obj instanceof ObjectInformationDbInfo)) {
         return false;
      }

      final ObjectInformationDbInfo other = (ObjectInformationDbInfo) obj;

      // Cached hashes are compared only when both sides have computed them. Differing hashes prove
      // inequality; equal or uncomputed ones fall through to the field comparisons.
      if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
         return false;
      }

      if (!generationTime.equals(other.generationTime)) {
         return false;
      }

      if (endOfLife != other.endOfLife) {
         return false;
      }

      if (!endOfLifeIri.equals(other.endOfLifeIri)) {
         return false;
      }

      return true;
   }

   /**
    * Prints the stored form, so the text shows the same addresses that store() writes.
    */
   @Override
   public String toString() {
      return store().toString();
   }

   public static final class Builder {

      public static Builder newInstance(final DateTime generationTime) {
         return new Builder(generationTime);
      }

      public static Builder copyOf(final ObjectInformationDbInfo source) {
         return new Builder(source);
      }

      /**
       * The generation time is mandatory: when none is obtained, a missing-address restoration
       * exception is thrown. Absent end-of-life values leave the builder defaults of false and no
       * IRI.
       */
      public static Builder restore(final PbStore store) throws PbConversionException {

         PbArguments.checkNotNull(store, "store");

         final PbOptional<DateTime> generationTime = DateTime.fromString(store.getValue(Values.GENERATION_TIME.getAddress()));
         if (!generationTime.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.GENERATION_TIME.getAddress());
         }

         final Builder builder = newInstance(generationTime.get());

         final PbOptional<Boolean> endOfLife = store.getValueBool(Values.END_OF_LIFE.getAddress());
         if (endOfLife.isPresent()) {
            builder.setEndOfLife(endOfLife.get());
         }

         final PbOptional<Iri> endOfLifeIri = Iri.fromString(store.getValue(Values.END_OF_LIFE_IRI.getAddress()));
         if (endOfLifeIri.isPresent()) {
            builder.setEndOfLifeIri(endOfLifeIri);
         }

         return builder;
      }

      /**
       * Reads the community JSON form, whose IRI key is endOfLifeUrl rather than the endOfLifeIri
       * address the store uses. When no generation time is obtained,
       * PbJsonMissingMandatoryNameException is thrown.
       */
      @GwtIncompatible
      public static Builder fromCommunityJson(final JsonObject jsonObject) throws PbConversionException {

         PbArguments.checkNotNull(jsonObject, "jsonObject");

         final PbOptional<DateTime> generationTime = DateTime.fromString(jsonObject.getString2(JsonValues.GENERATION_TIME.getKey()));
         if (!generationTime.isPresent()) {
            throw new PbJsonMissingMandatoryNameException(JsonValues.GENERATION_TIME.getKey());
         }

         final Builder builder = newInstance(generationTime.get());

         final PbOptional<Boolean> endOfLife = jsonObject.getOptionalBool2(JsonValues.END_OF_LIFE.getKey(), false);
         if (endOfLife.isPresent()) {
            builder.setEndOfLife(endOfLife.get());
         }

         final PbOptional<Iri> endOfLifeIri = Iri.fromString(jsonObject.getOptionalString2(JsonValues.END_OF_LIFE_URL.getKey(), false));
         if (endOfLifeIri.isPresent()) {
            builder.setEndOfLifeIri(endOfLifeIri);
         }

         return builder;
      }

      /**
       * Every builder starts with a non-null generation time. This lets the instance's hashCode
       * and equals call generationTime methods without null checks.
       */
      private Builder(final DateTime generationTime) {
         setGenerationTime(generationTime);
      }

      /**
       * Copies field by field; the optional IRI reference is shared with the source, not rebuilt.
       */
      private Builder(final ObjectInformationDbInfo source) {
         PbArguments.checkNotNull(source, "source");
         generationTime = source.generationTime;
         endOfLife = source.endOfLife;
         endOfLifeIri = source.endOfLifeIri;
      }

      public DateTime getGenerationTime() {
         return generationTime;
      }

      public Builder setGenerationTime(final DateTime generationTime) {
         PbArguments.checkNotNull(generationTime, "generationTime");
         this.generationTime = generationTime;
         return this;
      }

      public boolean isEndOfLife() {
         return endOfLife;
      }

      public Builder setEndOfLife(final boolean endOfLife) {
         PbArguments.checkNotNull(endOfLife, "endOfLife");
         this.endOfLife = endOfLife;
         return this;
      }

      public PbOptional<Iri> getEndOfLifeIri() {
         return endOfLifeIri;
      }

      public Builder setEndOfLifeIri(final PbOptional<Iri> endOfLifeIri) {
         PbArguments.checkNotNull(endOfLifeIri, "endOfLifeIri");
         this.endOfLifeIri = endOfLifeIri;
         return this;
      }

      /**
       * This convenience overload wraps a plain IRI as a present optional.
       */
      public Builder setEndOfLifeIri(final Iri endOfLifeIri) {
         return setEndOfLifeIri(PbOptional.of(endOfLifeIri));
      }

      public ObjectInformationDbInfo build() {
         return new ObjectInformationDbInfo(this);
      }

      public PbStore store() {
         return build().store();
      }

      /**
       * Builds a fresh instance on every call, so a builder's hash, equality and text follow its
       * current field values and change as it is modified.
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

      private DateTime generationTime;
      /**
       * These defaults stay in place when the store or JSON supplies no end-of-life data.
       */
      private boolean endOfLife = false;
      private PbOptional<Iri> endOfLifeIri = PbOptional.empty();
   }

   /**
    * Store addresses for each persisted field. restore reads by these same names, so existing
    * stores restore only while the names stay unchanged.
    */
   private static enum Values implements PbStoreField {

      GENERATION_TIME("generationTime"),
      END_OF_LIFE("endOfLife"),
      END_OF_LIFE_IRI("endOfLifeIri");

      private Values(final String address) {
         PbArguments.checkNotNull(address, "address");
         this.address = PbStoreAddress.newInstance(address);
      }

      @Override
      public PbStoreAddress getAddress() {
         return address;
      }

      private final PbStoreAddress address;
   }

   /**
    * Keys of the community JSON form. They differ from the store addresses only for the IRI, which
    * is read from endOfLifeUrl.
    */
   private enum JsonValues {

      GENERATION_TIME("generationTime"),
      END_OF_LIFE("endOfLife"),
      END_OF_LIFE_URL("endOfLifeUrl");

      private JsonValues(final String key) {
         PbArguments.checkNotNull(key, "key");
         this.key = key;
      }

      public String getKey() {
         return key;
      }

      private final String key;
   }

   /**
    * Built from DateTime's default instance, with end of life false and no IRI.
    */
   private static final ObjectInformationDbInfo DEFAULT_INSTANCE = new ObjectInformationDbInfo(Builder.newInstance(DateTime.getDefaultInstance()));

   private final DateTime generationTime;
   private final boolean endOfLife;
   private final PbOptional<Iri> endOfLifeIri;
   /**
    * Zero until hashCode stores a computed value. equals reads it for its early mismatch check.
    */
   private int hash;
}
