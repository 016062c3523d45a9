/*
 * Holds the metadata for a SIP authentication stack record. It adds no fields of its own beyond
 * the base class, so it stores nothing extra, and any two instances match on the object-specific
 * part of equality and hashing. Both the metadata and its Builder report version and compatibility
 * 0 from the same constants. Instances come from a new Builder, a copy of an existing instance, or
 * a restoring PbStore; getDefaultInstance returns one shared object.
 */
package de.galberex.anfe.config.sip_authentication;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class SipAuthenticationStackAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {

  /**
   * Returned by both the metadata and its Builder, so a builder and what it builds report the same
   * version.
   */
  private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);

  private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

  /**
   * Built once from a fresh Builder; getDefaultInstance returns this same object on every call,
   * while newInstance builds a new one each time.
   */
  private static final SipAuthenticationStackAnynodefeMetaData DEFAULT_INSTANCE = new SipAuthenticationStackAnynodefeMetaData(
      Builder.newInstance());

  public static SipAuthenticationStackAnynodefeMetaData getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static SipAuthenticationStackAnynodefeMetaData newInstance() {
    return Builder.newInstance().build();
  }

  public static SipAuthenticationStackAnynodefeMetaData restore(PbStore store) {
    return Builder.restore(store).build();
  }

  private SipAuthenticationStackAnynodefeMetaData(Builder builder) {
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
  protected void storeObjectSpecific(PbStore.Builder storeBuilder, boolean includeDefaults,
      boolean includePrivateData) {
    // Only checks the argument; nothing is written, so includeDefaults and includePrivateData have
    // no effect for this type.
    PbArguments.checkNotNull(storeBuilder, "storeBuilder");
  }

  @Override
  protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData) {
    PbArguments.checkNotNull(otherMetaData, "otherMetaData");
    // The cast throws ClassCastException if otherMetaData is a different metadata subtype; for a
    // matching type the result is true whatever the contents.
    SipAuthenticationStackAnynodefeMetaData other = (SipAuthenticationStackAnynodefeMetaData) otherMetaData;
    return true;
  }

  @Override
  protected int hashCodeObjectSpecific() {
    int prime = 31;
    int result = 1;
    // A constant hash fits equalsObjectSpecific returning true: equal objects always get the same
    // hash value.
    return result;
  }

  public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(SipAuthenticationStackAnynodefeMetaData source) {
      return new Builder(source);
    }

    public static Builder restore(PbStore store) {
      return new Builder(store);
    }

    private Builder() {
    }

    private Builder(SipAuthenticationStackAnynodefeMetaData source) {
      super(source);
    }

    private Builder(PbStore store) {
      super(store);
    }

    @Override
    public PbIntUnsigned getVersion() {
      // Uses the same constants as the built object, so version checks give the same answer before
      // and after build().
      return SipAuthenticationStackAnynodefeMetaData.VERSION;
    }

    @Override
    public PbIntUnsigned getCompatibility() {
      return SipAuthenticationStackAnynodefeMetaData.COMPATIBILITY;
    }

    @Override
    public SipAuthenticationStackAnynodefeMetaData build() {
      return new SipAuthenticationStackAnynodefeMetaData(this);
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
   * No constants are declared, so no value fields are listed; each constant would wrap its address
   * string in a PbStoreAddress through the constructor.
   */
  public enum Values implements PbStoreField {

    ;

    private final PbStoreAddress address;

    Values(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

  /**
   * Like Values, it declares no constants, so no nested stores are listed for this metadata.
   */
  public enum Stores implements PbStoreField {

    ;

    private final PbStoreAddress address;

    Stores(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }
}
