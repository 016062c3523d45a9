/*
 * Holds the meta data of a websocket controller record and adds nothing beyond what
 * ConfigStatusAnynodefeMetaData already carries. The object-specific hooks therefore store no
 * fields, treat any two instances as equal and return a fixed hash. The Values and Stores enums
 * declare no constants. Instances come from the Builder, which starts empty, copies an instance or
 * restores one from a PbStore, and a single shared default is built from an empty builder.
 */
package de.galberex.anfe.config.websocket_controller;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class WebsocketControllerAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {

  /**
   * Both are 0, and the record and its builder return the same pair, so either side reports
   * identical version data.
   */
  private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
  private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

  /**
   * Built once when the class loads, from an empty builder; getDefaultInstance hands out this same
   * object on every call.
   */
  private static final WebsocketControllerAnynodefeMetaData DEFAULT_INSTANCE =
      new WebsocketControllerAnynodefeMetaData(Builder.newInstance());

  public static WebsocketControllerAnynodefeMetaData getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static WebsocketControllerAnynodefeMetaData newInstance() {
    return Builder.newInstance().build();
  }

  public static WebsocketControllerAnynodefeMetaData restore(PbStore store) {
    return Builder.restore(store).build();
  }

  private WebsocketControllerAnynodefeMetaData(WebsocketControllerAnynodefeMetaData.Builder builder) {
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
  protected void storeObjectSpecific(
      PbStore.Builder storeBuilder, boolean includeDefaults, boolean includePrivateData) {
    // Writes nothing: with no object-specific fields, the only step is the argument check.
    PbArguments.checkNotNull(storeBuilder, "storeBuilder");
  }

  @Override
  protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData) {
    PbArguments.checkNotNull(otherMetaData, "otherMetaData");

    // The cast throws ClassCastException if otherMetaData is a different subclass; with no fields
    // to compare, any two instances of this class count as equal here.
    final WebsocketControllerAnynodefeMetaData other = (WebsocketControllerAnynodefeMetaData) otherMetaData;

    return true;
  }

  @Override
  protected int hashCodeObjectSpecific() {
    // Returns the constant 1 for every instance, which keeps the hash consistent with the
    // always-true equality above.
    int prime = 31;
    int result = 1;
    return result;
  }

  public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {

    public static WebsocketControllerAnynodefeMetaData.Builder newInstance() {
      return new Builder();
    }

    public static WebsocketControllerAnynodefeMetaData.Builder copyOf(WebsocketControllerAnynodefeMetaData source) {
      return new Builder(source);
    }

    public static WebsocketControllerAnynodefeMetaData.Builder restore(PbStore store) {
      return new Builder(store);
    }

    private Builder() {}

    private Builder(WebsocketControllerAnynodefeMetaData source) {
      super(source);
    }

    private Builder(PbStore store) {
      super(store);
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
    public WebsocketControllerAnynodefeMetaData build() {
      return new WebsocketControllerAnynodefeMetaData(this);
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
   * Empty enum: no stored value fields exist, so neither the constructor nor getAddress is ever
   * reached through a constant.
   */
  public enum Values implements PbStoreField {
    /* nothing */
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
   * Likewise empty, for nested stores; a constant added here would wrap its address string in a
   * PbStoreAddress and reject null.
   */
  public enum Stores implements PbStoreField {
    /* nothing */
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
