/*
 * Carries the front-end meta data attached to a time-range record and converts it to and from a
 * PbStore. The nested Builder starts empty, from a copy or from a store. build() passes it through
 * the private constructor to the superclass, which holds all content. No fields are added here:
 * nothing extra is stored, the equality hook accepts every pair of this type and the hash hook is
 * fixed at 1. The object and its builder both give version 0 and compatibility 0.
 */
package de.galberex.anfe.config.time_range;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class TimeRangeAnynodefeMetaData extends ConfigStatusAnynodefeMetaData
{
   // ================================
   // CLASS
   // ================================

   public enum Stores implements PbStoreField
   {
      /**
       * With no constants listed, the semicolon is still required so the enum can declare its
       * field, constructor and getter.
       */
      ;

      private final PbStoreAddress address;

      private Stores(final String address)
      {
         // Null addresses are refused up front; since the enum has no constants, this constructor
         // is not called as written.
         PbArguments.checkNotNull(address, "address");

         this.address = PbStoreAddress.newInstance(address);
      }

      @Override
      public PbStoreAddress getAddress()
      {
         return this.address;
      }
   }

   // --------------------------------

   public enum Values implements PbStoreField
   {
      /**
       * Also empty, so no value names are mapped to store addresses.
       */
      ;

      private final PbStoreAddress address;

      private Values(final String address)
      {
         PbArguments.checkNotNull(address, "address");

         this.address = PbStoreAddress.newInstance(address);
      }

      @Override
      public PbStoreAddress getAddress()
      {
         return this.address;
      }
   }

   // --------------------------------

   private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
   /**
    * Both are 0 and are returned by the object and its Builder alike, so a restored or rebuilt
    * instance reports the same numbers.
    */
   private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

   // --------------------------------

   private static final TimeRangeAnynodefeMetaData DEFAULT_INSTANCE = new TimeRangeAnynodefeMetaData(Builder.newInstance());

   /**
    * Returns the single instance made when the class loads; VERSION and COMPATIBILITY come before
    * it in the source, so they already hold their values during its construction.
    */
   public static final TimeRangeAnynodefeMetaData getDefaultInstance()
   {
      return DEFAULT_INSTANCE;
   }

   // --------------------------------

   public static final TimeRangeAnynodefeMetaData newInstance()
   {
      // Unlike getDefaultInstance, allocates a new object on each call.
      return Builder.newInstance().build();
   }

   public static final TimeRangeAnynodefeMetaData restore(final PbStore store)
   {
      // The Builder's store constructor passes the store to the superclass, which does all the
      // reading.
      return Builder.restore(store).build();
   }

   // =====================================================
   // CONSTRUCTION
   // =====================================================

   private TimeRangeAnynodefeMetaData(final Builder builder)
   {
      super(builder);
   }

   // =====================================================
   // VERSION AND COMPATIBILITY
   // =====================================================

   @Override
   public PbIntUnsigned getVersion()
   {
      return VERSION;
   }

   @Override
   public PbIntUnsigned getCompatibility()
   {
      return COMPATIBILITY;
   }

   // =====================================================
   // OVERRIDDEN METHODS FROM 'ConfigStatusAnynodefeMetaData'
   // =====================================================

   @Override
   public Builder newBuilder()
   {
      // Copies this instance into a new builder through Builder.copyOf.
      return Builder.copyOf(this);
   }

   @Override
   protected void storeObjectSpecific(final PbStore.Builder storeBuilder, final boolean includeDefaults, final boolean includePrivateData)
   {
      // Writes nothing after the null check, so the store carries only the fields the superclass
      // adds.
      PbArguments.checkNotNull(storeBuilder, "storeBuilder");

   }

   // --------------------------------

   @Override
   protected boolean equalsObjectSpecific(final ConfigStatusAnynodefeMetaData otherMetaData)
   {
      PbArguments.checkNotNull(otherMetaData, "otherMetaData");
      // otherMetaData must be a TimeRangeAnynodefeMetaData or the cast throws ClassCastException;
      // any two such objects then pass this hook.
      final TimeRangeAnynodefeMetaData other = (TimeRangeAnynodefeMetaData)otherMetaData;

      return true;
   }

   // --------------------------------

   @Override
   protected int hashCodeObjectSpecific()
   {
      final int prime = 31;
      int result = 1;

      // A constant 1 matches the equality hook, which never separates two instances of this class.
      return result;
   }

   // =====================================================
   // BUILDER
   // =====================================================

   public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder
   {
      // =====================================================
      // STATIC
      // =====================================================

      public static final Builder newInstance()
      {
         return new Builder();
      }

      // --------------------------------

      public static final Builder copyOf(final TimeRangeAnynodefeMetaData source)
      {
         return new Builder(source);
      }

      // --------------------------------

      public static final Builder restore(final PbStore store)
      {
         return new Builder(store);
      }

      // =====================================================
      // CONSTRUCTION
      // =====================================================

      private Builder()
      {
      }

      // --------------------------------

      private Builder(final TimeRangeAnynodefeMetaData source)
      {
         // The superclass constructor copies the common meta data from source.
         super(source);
      }

      // --------------------------------

      private Builder(final PbStore store)
      {
         // Only the common part is read; this class has nothing of its own to restore.
         super(store);
      }

      // =====================================================
      // VERSION AND COMPATIBILITY
      // =====================================================

      @Override
      public PbIntUnsigned getVersion()
      {
         return VERSION;
      }

      @Override
      public PbIntUnsigned getCompatibility()
      {
         return COMPATIBILITY;
      }

      // =====================================================
      // BUILD
      // =====================================================

      @Override
      public TimeRangeAnynodefeMetaData build()
      {
         // A new object per call, built from what the builder holds at that moment.
         return new TimeRangeAnynodefeMetaData(this);
      }

      // =====================================================
      // OVERRIDDEN METHODS FROM 'ConfigStatusAnynodefeMetaData.Builder'
      // =====================================================

      @Override
      public Builder setNote(final String notes)
      {
         // These overrides narrow the return type to this Builder so setter chains end in the
         // build() that returns this class; the cast throws if the superclass setter returns a
         // different builder type.
         return (Builder)super.setNote(notes);
      }

      @Override
      public Builder setNodeWizard(final PbOptional<NodeWizardMetaData> nodeWizard)
      {
         return (Builder)super.setNodeWizard(nodeWizard);
      }

      @Override
      public Builder setNodeWizard(final NodeWizardMetaData nodeWizard)
      {
         return (Builder)super.setNodeWizard(nodeWizard);
      }

      @Override
      public Builder setGeneratedBy(final String generatedBy)
      {
         return (Builder)super.setGeneratedBy(generatedBy);
      }

      @Override
      public Builder setObjectInformationId(final PbOptional<PbIdentifier> objectInformationId)
      {
         return (Builder)super.setObjectInformationId(objectInformationId);
      }

      @Override
      public Builder setObjectInformationId(final PbIdentifier objectInformationId)
      {
         return (Builder)super.setObjectInformationId(objectInformationId);
      }
   }
}
