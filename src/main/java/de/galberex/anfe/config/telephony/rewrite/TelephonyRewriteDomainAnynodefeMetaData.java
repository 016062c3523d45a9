/*
 * Holds rewrite-domain metadata that adds nothing beyond the base class. storeObjectSpecific
 * writes no entries, equalsObjectSpecific returns true once the cast succeeds, and
 * hashCodeObjectSpecific always returns 1, so stored content, equality and hashing come from the
 * base fields alone. The object and its builder both report the same version and compatibility
 * constants. Instances come from a builder that is empty, copied or restored from a PbStore, and
 * the builder setters only narrow the return type so chained calls keep this builder type.
 */
package de.galberex.anfe.config.telephony.rewrite;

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
 * Anynodefe metadata for rewrite domains. It adds no fields of its own, so everything it stores
 * comes from the base class.
 */
public final class TelephonyRewriteDomainAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {

  /**
   * Both the metadata version and the compatibility level are 0, and the builder reports the same
   * constants.
   */
  private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
  private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

  /**
   * Shared default built from an empty builder; getDefaultInstance always returns this one object.
   */
  private static final TelephonyRewriteDomainAnynodefeMetaData DEFAULT_INSTANCE = new TelephonyRewriteDomainAnynodefeMetaData(
      Builder.newInstance());

  /**
   * Returns one shared object, unlike newInstance, which builds a new object on each call.
   */
  public static TelephonyRewriteDomainAnynodefeMetaData getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static TelephonyRewriteDomainAnynodefeMetaData newInstance() {
    return Builder.newInstance().build();
  }

  /**
   * All reading is done by the base builder's store constructor, since this type has no fields of
   * its own to restore.
   */
  public static TelephonyRewriteDomainAnynodefeMetaData restore(PbStore store) {
    return Builder.restore(store).build();
  }

  private TelephonyRewriteDomainAnynodefeMetaData(Builder builder) {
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
   * Writes nothing because there are no own fields; only the null check runs.
   */
  @Override
  protected void storeObjectSpecific(PbStore.Builder storeBuilder, boolean includeDefaults,
                                     boolean includePrivateData) {
    PbArguments.checkNotNull(storeBuilder, "storeBuilder");

  }

  @Override
  protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData) {
    PbArguments.checkNotNull(otherMetaData, "otherMetaData");

    // There are no own fields to compare, so once this cast succeeds the result is always true.
    TelephonyRewriteDomainAnynodefeMetaData other = (TelephonyRewriteDomainAnynodefeMetaData) otherMetaData;

    return true;
  }

  /**
   * Always 1, a constant that matches equalsObjectSpecific treating any two instances as equal.
   */
  @Override
  protected int hashCodeObjectSpecific() {
    final int prime = 31;
    int result = 1;

    return result;
  }

  /**
   * Each setter only narrows the base return type; the casts hold because the base setters return
   * this.
   */
  public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(TelephonyRewriteDomainAnynodefeMetaData source) {
      return new Builder(source);
    }

    public static Builder restore(PbStore store) {
      return new Builder(store);
    }

    private Builder() {
      super();
    }

    private Builder(TelephonyRewriteDomainAnynodefeMetaData source) {
      super(source);
    }

    private Builder(PbStore store) {
      super(store);
    }

    /**
     * Matches the built object's version, so code reading either one sees the same value.
     */
    @Override
    public PbIntUnsigned getVersion() {
      return VERSION;
    }

    @Override
    public PbIntUnsigned getCompatibility() {
      return COMPATIBILITY;
    }

    /**
     * Each call creates a new object, so later changes to the builder do not affect objects
     * already built.
     */
    @Override
    public TelephonyRewriteDomainAnynodefeMetaData build() {
      return new TelephonyRewriteDomainAnynodefeMetaData(this);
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
   * Both enums have no constants, so they give no store addresses for this type.
   */
  public enum Values implements PbStoreField {
    
    ;

    private final PbStoreAddress address;

    private Values(String address) {
      PbArguments.checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

  public enum Stores implements PbStoreField {
    
    ;

    private final PbStoreAddress address;

    private Stores(String address) {
      PbArguments.checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }
}
