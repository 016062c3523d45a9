package de.galberex.anfe.config.shaken;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Meta data for ShakenAnynodefe objects.
 */
public final class ShakenAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {

  /**
   * Internal version number.
   */
  private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0x00);

  /**
   * Internal compatibility version.
   */
  private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0x00);

  /** Shared default instance. */
  private static final ShakenAnynodefeMetaData DEFAULT_INSTANCE;

  // Initialize static values.
  static {
    // The default instance is built once at class load, so every caller of getDefaultInstance
    // shares the same object; it carries no object-specific fields, so sharing it is harmless.
    DEFAULT_INSTANCE = new ShakenAnynodefeMetaData(Builder.newInstance());
  }

  /**
   * Field addresses.
   *
   * <p>Allowed characters in addresses: Small letters, digits, .-_ AddressNames must start with a small letter.
   */
  public enum Values implements PbStoreField {
    /**
     * The enum has no constants: this type adds no fields of its own, and the enum only exists to
     * fit the PbStoreField pattern used by the other configuration types.
     */
    ;

    /** Field address information: Small letters, digits, .-_, Name starts with a small letter. */
    private final PbStoreAddress address;

    /**
     * Internal constructor.
     *
     * @param address The address.
     */
    private Values(final String address) {
      PbArguments.checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    /**
     * Returns the field address.
     *
     * @returns The field address
     */
    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }

  /**
   * Object addresses.
   *
   * <p>Allowed characters in addresses: Small letters, digits, .-_ AddressNames must start with a small letter.
   */
  public enum Stores implements PbStoreField {
    /**
     * No constants here either, so this type stores no nested objects beyond those handled by the
     * parent class.
     */
    ;

    /** Object address information: Small letters, digits, .-_, Name starts with a small letter. */
    private final PbStoreAddress address;

    /**
     * Internal constructor.
     *
     * @param address The address.
     */
    private Stores(final String address) {
      PbArguments.checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    /**
     * Returns the object address.
     *
     * @returns The object address.
     */
    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }

  /**
   * Returns the shared object with default values.
   */
  public static ShakenAnynodefeMetaData getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Creates a fresh object with default values.
   */
  public static ShakenAnynodefeMetaData newInstance() {
    return Builder.newInstance().build();
  }

  /**
   * Restores the object information object from the given store information.
   *
   * @param store The store from where the object is restored.
   */
  public static ShakenAnynodefeMetaData restore(final PbStore store) {
    // Restoring goes through the builder, so the parent class reads every stored field; this class
    // has none of its own to read.
    return Builder.restore(store).build();
  }

  /** Internal constructor. */
  private ShakenAnynodefeMetaData(final Builder builder) {
    super(builder);
  }

  /**
   * Returns internal version number.
   */
  @Override
  public PbIntUnsigned getVersion() {
    // Version and compatibility are both 0 and are fixed per class, not per instance, so the
    // builder reports the same values.
    return VERSION;
  }

  /**
   * Returns internal compatibility version.
   */
  @Override
  public PbIntUnsigned getCompatibility() {
    return COMPATIBILITY;
  }

  /**
   * Returns a builder populated with this instances values.
   *
   * @return A builder populated with this instances values.
   */
  @Override
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Internal store handler.
   */
  @Override
  protected void storeObjectSpecific(final PbStore.Builder builder, final boolean includeDefaults, final boolean writePrivate) {
    // Nothing is written here, because all stored values belong to the parent class; the null
    // check still rejects a missing builder.
    PbArguments.checkNotNull(builder, "storeBuilder");
  }

  /**
   * Internal equals handler.
   */
  @Override
  protected boolean equalsObjectSpecific(final ConfigStatusAnynodefeMetaData otherMetaData) {
    PbArguments.checkNotNull(otherMetaData, "otherMetaData");

    // The cast relies on the parent calling this only with an object of the same class; with no
    // own fields, any two such objects compare equal here.
    final ShakenAnynodefeMetaData other = (ShakenAnynodefeMetaData) otherMetaData;

    return true;
  }

  /**
   * Internal hash code component handler.
   */
  @Override
  protected int hashCodeObjectSpecific() {
    final int prime = 31;
    int result = 1;

    // With no own fields this always returns 1, so the hash code depends only on the parent's
    // fields.
    return result;
  }

  /**
   * Builder for ShakenAnynodefeMetaData objects.
   */
  public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {

    /**
     * Creates a fresh builder with default values.
     */
    public static Builder newInstance() {
      return new Builder();
    }

    /**
     * Creates a fresh builder with values copied from the given instance.
     *
     * @param source Source object.
     */
    public static Builder copyOf(final ShakenAnynodefeMetaData source) {
      return new Builder(source);
    }

    /**
     * Restores the object information object from the given store information.
     *
     * @param store The store from where the object is restored.
     */
    public static Builder restore(final PbStore store) {
      return new Builder(store);
    }

    /** Internal constructor. */
    private Builder() {
      super();
    }

    /** Internal constructor. */
    private Builder(final ShakenAnynodefeMetaData source) {
      super(source);
    }

    /** Internal constructor. */
    private Builder(final PbStore store) {
      super(store);
    }

    /**
     * Returns internal version number.
     */
    @Override
    public PbIntUnsigned getVersion() {
      // This must match ShakenAnynodefeMetaData.getVersion so that a builder and the object it
      // builds report the same version.
      return ShakenAnynodefeMetaData.VERSION;
    }

    /**
     * Returns internal compatibility version.
     */
    @Override
    public PbIntUnsigned getCompatibility() {
      return ShakenAnynodefeMetaData.COMPATIBILITY;
    }

    /**
     * Builds a new ShakenAnynodefeMetaData object using the current values in this builder.
     *
     * @return A new ShakenAnynodefeMetaData object.
     */
    @Override
    public ShakenAnynodefeMetaData build() {
      return new ShakenAnynodefeMetaData(this);
    }

    /**
     * Sets a free text.
     *
     * @param note Free text.
     * @return This builder.
     */
    @Override
    public Builder setNote(final String note) {
      // The cast narrows the parent's return type so chained calls keep this builder type; it
      // holds only while the parent returns this.
      return (Builder) super.setNote(note);
    }

    /**
     * Sets the meta data.
     *
     * @param nodeWizard Meta data.
     * @return This builder.
     */
    @Override
    public Builder setNodeWizard(final PbOptional<NodeWizardMetaData> nodeWizard) {
      return (Builder) super.setNodeWizard(nodeWizard);
    }

    /**
     * Sets the meta data.
     *
     * @param nodeWizard Meta data.
     * @return This builder.
     */
    @Override
    public Builder setNodeWizard(final NodeWizardMetaData nodeWizard) {
      return (Builder) super.setNodeWizard(nodeWizard);
    }

    /**
     * Sets the reference to the generator of this configuration instance.
     *
     * @param generatedBy Reference to the generator of this configuration instance.
     * @return This builder.
     */
    @Override
    public Builder setGeneratedBy(final String generatedBy) {
      return (Builder) super.setGeneratedBy(generatedBy);
    }

    /**
     * Sets an optional reference to the relating object information.
     *
     * @param objectInformationId Optional IdentifierName of the object info object.
     * @return This builder.
     */
    @Override
    public Builder setObjectInformationId(final PbOptional<PbIdentifier> objectInformationId) {
      return (Builder) super.setObjectInformationId(objectInformationId);
    }

    /**
     * Sets an optional reference to the relating object information.
     *
     * @param objectInformationId IdentifierName of the object info object.
     * @return This builder.
     */
    @Override
    public Builder setObjectInformationId(final PbIdentifier objectInformationId) {
      return (Builder) super.setObjectInformationId(objectInformationId);
    }
  }
}
