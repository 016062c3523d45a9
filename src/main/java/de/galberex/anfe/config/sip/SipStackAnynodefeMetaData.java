/*
 * Holds ANFE metadata for a SIP stack that adds no fields of its own beyond those of
 * ConfigStatusAnynodefeMetaData. Its object-specific hooks store nothing, treat any two instances
 * as equal and contribute a constant hash, and the Values and Stores enums declare no constants.
 * Instances come from the nested Builder, either fresh, copied or restored from a PbStore, and one
 * default instance is shared through getDefaultInstance. Version and compatibility are both fixed
 * at 0 and are reported identically by the object and its Builder.
 */
package de.galberex.anfe.config.sip;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * This class represents the ANFE-specific meta-data for an SIP/signalling stack.
 */
public final class SipStackAnynodefeMetaData
    extends ConfigStatusAnynodefeMetaData {
  
  /**
   * Static fields initialize in textual order, so VERSION and COMPATIBILITY already hold their
   * values when DEFAULT_INSTANCE below is constructed.
   */
  private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
  
  private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);
  
  /**
   * Built once at class initialization from an empty builder; getDefaultInstance returns this same
   * object each time, while newInstance builds a new one per call.
   */
  private static final SipStackAnynodefeMetaData DEFAULT_INSTANCE =
      new SipStackAnynodefeMetaData(Builder.newInstance());
  
  
  public static SipStackAnynodefeMetaData getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
  
  public static SipStackAnynodefeMetaData newInstance() {
    return Builder.newInstance().build();
  }
  
  /**
   * Restoration reads only what the superclass builder reads from store, since this class declares
   * no stored fields of its own.
   */
  public static SipStackAnynodefeMetaData restore(PbStore store) {
    return Builder.restore(store).build();
  }
  
  
  private SipStackAnynodefeMetaData(Builder builder) {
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
  
  @Override
  protected void storeObjectSpecific(PbStore.Builder storeBuilder, boolean includeDefaults, boolean includePrivateData) {
    // Nothing object-specific is written; the null check still rejects a missing builder.
    PbArguments.checkNotNull(storeBuilder, "storeBuilder");
  }
  
  @Override
  protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData) {
    PbArguments.checkNotNull(otherMetaData, "otherMetaData");
    // The cast throws ClassCastException if otherMetaData is some other metadata type; with no own
    // fields, any two instances of this type compare equal here.
    final SipStackAnynodefeMetaData other = (SipStackAnynodefeMetaData) otherMetaData;
    return true;
  }
  
  @Override
  protected int hashCodeObjectSpecific() {
    // Yields 1 for every instance, which matches equalsObjectSpecific returning true so that equal
    // objects hash alike.
    final int prime = 31;
    int result = 1;
    return result;
  }
  
  /**
   * Declares no constants, so this constructor never runs; each constant would map a name to its
   * store address.
   */
  public enum Values implements PbStoreField { /* no object-specific values */ ;
    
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
  
  /**
   * Same empty pattern as Values, for nested stores instead of single values.
   */
  public enum Stores implements PbStoreField { /* no object-specific stores */ ;
    
    private final PbStoreAddress address;
    
    private Stores(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }
    
    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
    
  }
  
  public static final class Builder
      extends ConfigStatusAnynodefeMetaData.Builder {
    
    public static Builder newInstance() {
      return new Builder();
    }
    
    public static Builder copyOf(SipStackAnynodefeMetaData source) {
      return new Builder(source);
    }
    
    public static Builder restore(PbStore store) {
      return new Builder(store);
    }
    
    /**
     * Leaves every field at the superclass defaults; used by newInstance and therefore by
     * DEFAULT_INSTANCE.
     */
    private Builder() { // no-argument constructor
    }
    
    private Builder(SipStackAnynodefeMetaData source) {
      super(source);
    }
    
    private Builder(PbStore store) {
      super(store);
    }
    
    @Override
    public PbIntUnsigned getVersion() {
      // The builder reports the same constants as the built object, so both agree on version 0 and
      // compatibility 0.
      return SipStackAnynodefeMetaData.VERSION;
    }
    
    @Override
    public PbIntUnsigned getCompatibility() {
      return SipStackAnynodefeMetaData.COMPATIBILITY;
    }
    
    @Override
    public SipStackAnynodefeMetaData build() {
      return new SipStackAnynodefeMetaData(this);
    }
    
    @Override
    public Builder setNote(String notes) {
      // Setters call the superclass and cast back to this Builder to keep chains typed;
      // setNodeWizard and setObjectInformationId each take either a PbOptional or a plain value.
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
  
}
