/*
 * Holds the Anynodefe metadata attached to a SIP load balancing stack record, adding no data of
 * its own to the base ConfigStatusAnynodefeMetaData. Version and compatibility are both fixed at 0
 * and reported identically by the record and its Builder. The object-specific store, equality and
 * hash hooks contribute nothing, so everything stored or compared comes from the base class. The
 * Values and Stores enums declare no constants and so define no store fields.
 */
package de.galberex.anfe.config.sip_load_balancing;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class SipLoadBalancingStackAnynodefeMetaData
extends ConfigStatusAnynodefeMetaData {
     /**
      * The record and its Builder both return these two constants, so they always report the same
      * version and compatibility.
      */
     private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
     private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);
   
     /**
      * Built once from an empty Builder; getDefaultInstance returns this same object each time,
      * while newInstance builds a fresh equal one.
      */
     private static final SipLoadBalancingStackAnynodefeMetaData DEFAULT_INSTANCE = new SipLoadBalancingStackAnynodefeMetaData(Builder.newInstance());



     public static SipLoadBalancingStackAnynodefeMetaData getDefaultInstance() {
          return DEFAULT_INSTANCE;
     }

     public static SipLoadBalancingStackAnynodefeMetaData newInstance() {
          return Builder.newInstance().build();
     }

     public static SipLoadBalancingStackAnynodefeMetaData restore(PbStore store) {
          return Builder.restore(store).build();
     }



     private SipLoadBalancingStackAnynodefeMetaData(Builder builder) {
          super(builder);
     }



     @Override
     public PbIntUnsigned getVersion() {
          return VERSION;
     }

     @Override
     public PbIntUnsigned getCompatibility() {
          return COMPATIBILITY;
     }



     @Override
     public Builder newBuilder() {
          return Builder.copyOf(this);
     }



     /**
      * Writes no fields because this type has none; only the null check on storeBuilder runs.
      */
     @Override
     protected void storeObjectSpecific(PbStore.Builder storeBuilder, boolean includeDefaults, boolean includePrivateData) {
          PbArguments.checkNotNull(storeBuilder, "storeBuilder");
     }

     /**
      * Always true once the cast succeeds, so two instances differ only in what the base class
      * compares; an argument of another metadata type makes the cast throw ClassCastException.
      */
     @Override
     protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData) {
          PbArguments.checkNotNull(otherMetaData, "otherMetaData");

          SipLoadBalancingStackAnynodefeMetaData other = (SipLoadBalancingStackAnynodefeMetaData) otherMetaData;

          return true;
     }

     /**
      * Returns the constant 1, so the hash comes only from the base-class part.
      */
     @Override
     protected int hashCodeObjectSpecific() {
          final int prime = 31;
          int result = 1;

          return result;
     }



     /**
      * The setters cast the base result back to Builder so chained calls keep this type and end in
      * build.
      */
     public static final class Builder
     extends ConfigStatusAnynodefeMetaData.Builder {
          public static Builder newInstance() {
               return new Builder();
          }

          public static Builder copyOf(SipLoadBalancingStackAnynodefeMetaData source) {
               return new Builder(source);
          }

          public static Builder restore(PbStore store) {
               return new Builder(store);
          }



          private Builder() {
               super();
          }

          private Builder(SipLoadBalancingStackAnynodefeMetaData source) {
               super(source);
          }

          private Builder(PbStore store) {
               super(store);
          }



          /**
           * Mirrors the record's getVersion so a Builder reports the same version before build.
           */
          @Override
          public PbIntUnsigned getVersion() {
               return VERSION;
          }

          @Override
          public PbIntUnsigned getCompatibility() {
               return COMPATIBILITY;
          }

          @Override
          public SipLoadBalancingStackAnynodefeMetaData build() {
               return new SipLoadBalancingStackAnynodefeMetaData(this);
          }

          @Override
          public Builder setNote(String notes) {
               return (Builder) super.setNote(notes);
          }

          @Override
          public Builder setNodeWizard(PbOptional<NodeWizardMetaData> nodeWizard) {
               return (Builder) super.setNodeWizard(nodeWizard);
          }

          @Override
          public Builder setNodeWizard(NodeWizardMetaData nodeWizard) {
               return (Builder) super.setNodeWizard(nodeWizard);
          }

          @Override
          public Builder setGeneratedBy(String generatedBy) {
               return (Builder) super.setGeneratedBy(generatedBy);
          }
          @Override
          public Builder setObjectInformationId(PbOptional<PbIdentifier> objectInformationId) {
               return (Builder) super.setObjectInformationId(objectInformationId);
          }
          @Override
          public Builder setObjectInformationId(PbIdentifier objectInformationId) {
               return (Builder) super.setObjectInformationId(objectInformationId);
          }
     }



     /**
      * Has no constants, so no value fields are defined and the constructor never runs; any
      * constant added must pass a non-null address string.
      */
     @SuppressWarnings("deprecation")
     public enum Values
     implements PbStoreField {
           ;



           private final PbStoreAddress address;

          private Values(String address) {
               PbArguments.checkNotNull(address, "address");

               this.address = PbStoreAddress.newInstance(address);
          }


          
          @Override
          public PbStoreAddress getAddress() {
               return this.address;
          }
     };



     /**
      * Also empty, so no nested store fields are defined for this metadata.
      */
     @SuppressWarnings("deprecation")
     public enum Stores
     implements PbStoreField {
          ;



          private final PbStoreAddress address;

          private Stores(String address) {
               PbArguments.checkNotNull(address, "address");

               this.address = PbStoreAddress.newInstance(address);
          }

          @Override
          public PbStoreAddress getAddress() {
               return this.address;
          }
     };
}
