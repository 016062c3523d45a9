package de.galberex.anfe.config.telephony.rewrite;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.base.Arguments;
import de.galberex.base.Count;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

/**
 * Anynodefe metadata for rewrite domains. It adds no fields of its own, so everything it stores
 * comes from the base class.
 */
public final class TelephonyRewriteDomainAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {

  /**
   * Both the metadata version and the compatibility level are 0, and the builder reports the same
   * constants.
   */
  private static final Count VERSION = Count.valueOf(0);
  private static final Count COMPATIBILITY = Count.valueOf(0);

  /**
   * Shared default built from an empty builder; getDefaultInstance always returns this one object.
   */
  private static final TelephonyRewriteDomainAnynodefeMetaData DEFAULT_INSTANCE = new TelephonyRewriteDomainAnynodefeMetaData(
      Builder.newInstance());

  public static TelephonyRewriteDomainAnynodefeMetaData getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static TelephonyRewriteDomainAnynodefeMetaData newInstance() {
    return Builder.newInstance().build();
  }

  public static TelephonyRewriteDomainAnynodefeMetaData restore(Store store) {
    return Builder.restore(store).build();
  }

  private TelephonyRewriteDomainAnynodefeMetaData(Builder builder) {
    super(builder);
  }

  @Override
  public Count getVersion() {
    return VERSION;
  }

  @Override
  public Count getCompatibility() {
    return COMPATIBILITY;
  }

  @Override
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  protected void storeObjectSpecific(Store.Builder storeBuilder, boolean includeDefaults,
                                     boolean includePrivateData) {
    Arguments.checkNotNull(storeBuilder, "storeBuilder");

  }

  @Override
  protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData) {
    Arguments.checkNotNull(otherMetaData, "otherMetaData");

    TelephonyRewriteDomainAnynodefeMetaData other = (TelephonyRewriteDomainAnynodefeMetaData) otherMetaData;

    return true;
  }

  @Override
  protected int hashCodeObjectSpecific() {
    final int prime = 31;
    int result = 1;

    return result;
  }

  public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(TelephonyRewriteDomainAnynodefeMetaData source) {
      return new Builder(source);
    }

    public static Builder restore(Store store) {
      return new Builder(store);
    }

    private Builder() {
      super();
    }

    private Builder(TelephonyRewriteDomainAnynodefeMetaData source) {
      super(source);
    }

    private Builder(Store store) {
      super(store);
    }

    @Override
    public Count getVersion() {
      return VERSION;
    }

    @Override
    public Count getCompatibility() {
      return COMPATIBILITY;
    }

    @Override
    public TelephonyRewriteDomainAnynodefeMetaData build() {
      return new TelephonyRewriteDomainAnynodefeMetaData(this);
    }

    @Override
    public Builder setNote(String notes) {
      return (Builder) super.setNote(notes);
    }

    @Override
    public Builder setNodeWizard(Optional<NodeWizardMetaData> nodeWizard) {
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
  }

  /**
   * Both enums have no constants, so they give no store addresses for this type.
   */
  public enum Values implements StoreField {
    
    ;

    private final StoreAddress address;

    private Values(String address) {
      Arguments.checkNotNull(address, "address");

      this.address = StoreAddress.newInstance(address);
    }

    @Override
    public StoreAddress getAddress() {
      return address;
    }
  }

  public enum Stores implements StoreField {
    
    ;

    private final StoreAddress address;

    private Stores(String address) {
      Arguments.checkNotNull(address, "address");

      this.address = StoreAddress.newInstance(address);
    }

    @Override
    public StoreAddress getAddress() {
      return address;
    }
  }
}
