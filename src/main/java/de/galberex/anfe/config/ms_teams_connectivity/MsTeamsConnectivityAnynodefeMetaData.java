/*
 * Meta data companion for the connectivity record that adds no fields of its own and carries only
 * what ConfigStatusAnynodefeMetaData already holds. Both the instance and its Builder report
 * version 0 and compatibility 0. A single shared default instance is created at class load, and
 * further instances come from the Builder, fresh, copied or restored from a PbStore. The
 * object-specific store, equals and hash hooks contribute nothing beyond a null check, and the
 * Values and Stores enums declare no constants.
 */
package de.galberex.anfe.config.ms_teams_connectivity;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class MsTeamsConnectivityAnynodefeMetaData
   extends ConfigStatusAnynodefeMetaData
{
   /**
    * The same constants are returned by the instance and by its Builder, so a builder and the
    * object it builds agree on version and compatibility.
    */
   private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
   private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

   /**
    * Declared after VERSION and COMPATIBILITY, so Java's textual static initialisation order has
    * already set them when this instance is constructed.
    */
   private static final MsTeamsConnectivityAnynodefeMetaData DEFAULT_INSTANCE = new
      MsTeamsConnectivityAnynodefeMetaData(Builder.newInstance());

   public static MsTeamsConnectivityAnynodefeMetaData getDefaultInstance()
   {
      return DEFAULT_INSTANCE;
   }

   public static MsTeamsConnectivityAnynodefeMetaData newInstance()
   {
      return Builder.newInstance().build();
   }

   public static MsTeamsConnectivityAnynodefeMetaData restore(PbStore store)
   {
      return Builder.restore(store).build();
   }

   private MsTeamsConnectivityAnynodefeMetaData(Builder builder)
   {
      super(builder);
   }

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

   @Override
   public Builder newBuilder()
   {
      return Builder.copyOf(this);
   }

   /**
    * Writes nothing: there are no class-specific fields, so all stored content comes from the
    * superclass; only the null check runs.
    */
   @Override
   protected void storeObjectSpecific(
      PbStore.Builder storeBuilder, boolean includeDefaults, boolean includePrivateData)
   {
      PbArguments.checkNotNull(storeBuilder, "storeBuilder");
   }

   /**
    * With no fields of its own, any two objects of this class compare equal at this level; the
    * cast throws ClassCastException if another subclass is passed.
    */
   @Override
   protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData)
   {
      PbArguments.checkNotNull(otherMetaData, "otherMetaData");
      MsTeamsConnectivityAnynodefeMetaData other = (MsTeamsConnectivityAnynodefeMetaData) otherMetaData;
      return true;
   }

   /**
    * Always yields 1, which agrees with the object-specific equality above treating all instances
    * as equal.
    */
   @Override
   protected int hashCodeObjectSpecific()
   {
      final int prime = 31;
      int result = 1;
      return result;
   }

   public static final class Builder
      extends ConfigStatusAnynodefeMetaData.Builder
   {
      public static Builder newInstance()
      {
         return new Builder();
      }

      public static Builder copyOf(MsTeamsConnectivityAnynodefeMetaData source)
      {
         return new Builder(source);
      }

      public static Builder restore(PbStore store)
      {
         return new Builder(store);
      }

      /**
       * Relies on the implicit no-argument superclass constructor for all initial values.
       */
      private Builder()
      {
      }

      private Builder(MsTeamsConnectivityAnynodefeMetaData source)
      {
         super(source);
      }

      private Builder(PbStore store)
      {
         super(store);
      }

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

      @Override
      public MsTeamsConnectivityAnynodefeMetaData build()
      {
         return new MsTeamsConnectivityAnynodefeMetaData(this);
      }

      /**
       * Overridden only to narrow the return type so chained setter calls keep this Builder type.
       */
      @Override
      public Builder setNote(String notes)
      {
         return (Builder) super.setNote(notes);
      }

      @Override
      public Builder setNodeWizard(PbOptional<NodeWizardMetaData> nodeWizard)
      {
         return (Builder) super.setNodeWizard(nodeWizard);
      }

      @Override
      public Builder setNodeWizard(NodeWizardMetaData nodeWizard)
      {
         return (Builder) super.setNodeWizard(nodeWizard);
      }

      @Override
      public Builder setGeneratedBy(String generatedBy)
      {
         return (Builder) super.setGeneratedBy(generatedBy);
      }
      @Override
      public Builder setObjectInformationId(PbOptional<PbIdentifier> objectInformationId)
      {
         return (Builder) super.setObjectInformationId(objectInformationId);
      }
      @Override
      public Builder setObjectInformationId(PbIdentifier objectInformationId)
      {
         return (Builder) super.setObjectInformationId(objectInformationId);
      }
   }

   /**
    * Has no constants, so the constructor never runs; a constant would wrap its address string in
    * a PbStoreAddress and reject null.
    */
   public enum Values
      implements PbStoreField
   {;
      private final PbStoreAddress address;

      Values(String address)
      {
         PbArguments.checkNotNull(address, "address");
         this.address = PbStoreAddress.newInstance(address);
      }

      @Override
      public PbStoreAddress getAddress()
      {
         return address;
      }
   }

   /**
    * Has no constants either; like Values, a constant would turn its string into a PbStoreAddress
    * after a null check.
    */
   public enum Stores
      implements PbStoreField
   {;
      private final PbStoreAddress address;

      Stores(String address)
      {
         PbArguments.checkNotNull(address, "address");
         this.address = PbStoreAddress.newInstance(address);
      }

      @Override
      public PbStoreAddress getAddress()
      {
         return address;
      }
   }
}
