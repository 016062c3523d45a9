/*
 * Holds the front-end meta data for one kind of configuration record and turns it into and out of
 * a PbStore. Instances come from the nested Builder, which starts empty, copies an existing
 * instance or reads a store. build() hands the builder to the private constructor and on to the
 * superclass. The class adds no fields of its own: storing writes nothing extra, the equality hook
 * sets no condition and the hash hook is fixed, so anything that tells two instances apart lives
 * in the superclass. Version and compatibility are both 0, on the object and on its builder.
 */
package de.galberex.anfe.config.telephony_via_webrtc;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class TelephonyViaWebrtcStackAnynodefeMetaData extends ConfigStatusAnynodefeMetaData
{
   // ================================
   // CLASS
   // ================================

   public enum Stores implements PbStoreField
   {
      /**
       * The enum declares no constants, so this class defines no store addresses; Java still needs
       * this semicolon before the field and constructor that follow.
       */
      ;

      private final PbStoreAddress address;

      private Stores(final String address)
      {
         // Rejects a null address before it is turned into a PbStoreAddress.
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
       * Like Stores, this enum has no constants, so this constructor is never invoked as written.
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
    * Both values are 0, and the Builder returns these same constants, so a builder and the object
    * it builds report identical version and compatibility.
    */
   private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

   // --------------------------------

   private static final TelephonyViaWebrtcStackAnynodefeMetaData DEFAULT_INSTANCE = new TelephonyViaWebrtcStackAnynodefeMetaData(Builder.newInstance());

   /**
    * Returns one shared instance created at class load from an empty builder. It is declared after
    * VERSION and COMPATIBILITY, and static fields initialise in textual order, so both constants
    * are already set while it is built.
    */
   public static final TelephonyViaWebrtcStackAnynodefeMetaData getDefaultInstance()
   {
      return DEFAULT_INSTANCE;
   }

   // --------------------------------

   public static final TelephonyViaWebrtcStackAnynodefeMetaData newInstance()
   {
      // Builds a new object from an empty builder on each call, starting from the same empty state
      // as the default instance.
      return Builder.newInstance().build();
   }

   public static final TelephonyViaWebrtcStackAnynodefeMetaData restore(final PbStore store)
   {
      // Restoration goes through the Builder's store constructor, which passes the store to the
      // superclass; this class reads no fields of its own.
      return Builder.restore(store).build();
   }

   // =====================================================
   // CONSTRUCTION
   // =====================================================

   private TelephonyViaWebrtcStackAnynodefeMetaData(final Builder builder)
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
      // Returns a builder seeded from this instance through Builder.copyOf; build() on it yields a
      // new object.
      return Builder.copyOf(this);
   }

   @Override
   protected void storeObjectSpecific(final PbStore.Builder storeBuilder, final boolean includeDefaults, final boolean includePrivateData)
   {
      // Only validates the builder and writes nothing, so the stored form holds just what the
      // superclass puts there.
      PbArguments.checkNotNull(storeBuilder, "storeBuilder");

   }

   // --------------------------------

   @Override
   protected boolean equalsObjectSpecific(final ConfigStatusAnynodefeMetaData otherMetaData)
   {
      PbArguments.checkNotNull(otherMetaData, "otherMetaData");
      // The class is final, so the cast needs otherMetaData to be exactly this class or it throws
      // ClassCastException; with no own fields the hook then reports equal for every such pair.
      final TelephonyViaWebrtcStackAnynodefeMetaData other = (TelephonyViaWebrtcStackAnynodefeMetaData)otherMetaData;

      return true;
   }

   // --------------------------------

   @Override
   protected int hashCodeObjectSpecific()
   {
      final int prime = 31;
      int result = 1;

      // Returns 1 for every instance, which keeps hashing consistent with the equality hook never
      // separating two instances.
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

      public static final Builder copyOf(final TelephonyViaWebrtcStackAnynodefeMetaData source)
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

      private Builder(final TelephonyViaWebrtcStackAnynodefeMetaData source)
      {
         // Copies the common meta data from source through the superclass constructor.
         super(source);
      }

      // --------------------------------

      private Builder(final PbStore store)
      {
         // The superclass reads the common meta data from the store; there is nothing
         // class-specific to restore.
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
      public TelephonyViaWebrtcStackAnynodefeMetaData build()
      {
         // Creates a new object on each call from the builder's current state.
         return new TelephonyViaWebrtcStackAnynodefeMetaData(this);
      }

      // =====================================================
      // OVERRIDDEN METHODS FROM 'ConfigStatusAnynodefeMetaData.Builder'
      // =====================================================

      @Override
      public Builder setNote(final String notes)
      {
         // These overrides only narrow the return type to this Builder, so chained setter calls
         // end in the build() that returns this concrete class. The cast throws if the superclass
         // setter returns another builder type.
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
