package de.galberex.anfe.config.sip_authentication;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.base.Arguments;
import de.galberex.base.Count;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

/**
 * Frontend metadata for a SIP authentication stack. It adds no fields of its own, so only the base
 * metadata is stored and compared.
 */
public final class SipAuthenticationStackAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {

  /**
   * Version and compatibility are both 0; they are reported by the instance and the builder alike
   * and must stay equal between the two.
   */
  private static final Count VERSION = Count.valueOf(0);

  private static final Count COMPATIBILITY = Count.valueOf(0);

  /**
   * Shared default instance built from an empty builder; safe to share because instances are
   * immutable.
   */
  private static final SipAuthenticationStackAnynodefeMetaData DEFAULT_INSTANCE = new SipAuthenticationStackAnynodefeMetaData(
      Builder.newInstance());

  public static SipAuthenticationStackAnynodefeMetaData getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static SipAuthenticationStackAnynodefeMetaData newInstance() {
    return Builder.newInstance().build();
  }

  public static SipAuthenticationStackAnynodefeMetaData restore(Store store) {
    return Builder.restore(store).build();
  }

  private SipAuthenticationStackAnynodefeMetaData(Builder builder) {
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

  /**
   * Nothing type-specific to store; the null check still rejects a missing builder.
   */
  @Override
  protected void storeObjectSpecific(Store.Builder storeBuilder, boolean includeDefaults,
      boolean includePrivateData) {
    Arguments.checkNotNull(storeBuilder, "storeBuilder");
  }

  /**
   * The cast throws ClassCastException if a different metadata type is passed. With no own fields,
   * any two of this type compare equal here.
   */
  @Override
  protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData) {
    Arguments.checkNotNull(otherMetaData, "otherMetaData");
    SipAuthenticationStackAnynodefeMetaData other = (SipAuthenticationStackAnynodefeMetaData) otherMetaData;
    return true;
  }

  /**
   * Constant result, which is consistent with equalsObjectSpecific treating all instances as
   * equal.
   */
  @Override
  protected int hashCodeObjectSpecific() {
    int prime = 31;
    int result = 1;
    return result;
  }

  public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(SipAuthenticationStackAnynodefeMetaData source) {
      return new Builder(source);
    }

    public static Builder restore(Store store) {
      return new Builder(store);
    }

    private Builder() {
    }

    private Builder(SipAuthenticationStackAnynodefeMetaData source) {
      super(source);
    }

    private Builder(Store store) {
      super(store);
    }

    @Override
    public Count getVersion() {
      return SipAuthenticationStackAnynodefeMetaData.VERSION;
    }

    @Override
    public Count getCompatibility() {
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
   * Empty field tables; constants added here need a store address string, which must not be null.
   */
  public enum Values implements StoreField {

    ;

    private final StoreAddress address;

    Values(String address) {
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

    Stores(String address) {
      Arguments.checkNotNull(address, "address");
      this.address = StoreAddress.newInstance(address);
    }

    @Override
    public StoreAddress getAddress() {
      return address;
    }
  }
}
