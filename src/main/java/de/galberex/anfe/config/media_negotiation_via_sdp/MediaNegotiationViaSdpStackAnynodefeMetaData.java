package de.galberex.anfe.config.media_negotiation_via_sdp;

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
 * The anynodefe meta data of MNS stack CS object records.
 */
public final class MediaNegotiationViaSdpStackAnynodefeMetaData
    extends
    ConfigStatusAnynodefeMetaData {

  /**
   * Values related to anynodefe meta data.
   */
  public enum Values implements PbStoreField {
    /**
     * No values are declared, so this meta data type adds no fields of its own to the store.
     */
    ;

    private final PbStoreAddress address;



    /**
     * Creates a new enum element for the MNS stack CS object config with the given address.
     * 
     * @param address the address, not {@code null}
     */
    Values(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }



    /**
     * Gets the address.
     * 
     * @see de.galberex.base.deprecated.StoreField#getAddress()
     */
    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }

  /**
   * Stores related to anynodefe meta data.
   */
  public enum Stores implements PbStoreField {
    /**
     * No nested stores are declared, so this type writes no sub-stores of its own.
     */
    ;

    private final PbStoreAddress address;



    /**
     * Creates a new enum element for the MNS stack CS object config with the given address.
     * 
     * @param address the address, not {@code null}
     */
    Stores(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }



    /**
     * Gets the address.
     * 
     * @see de.galberex.base.deprecated.StoreField#getAddress()
     */
    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }

  /**
   * The version of the MNS stack anynodefe meta data.
   */
  private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);

  /**
   * The compatibility level of the MNS stack anynodefe meta data.
   */
  private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

  /** The default instance. */
  private static final MediaNegotiationViaSdpStackAnynodefeMetaData DEFAULT_INSTANCE =
      new MediaNegotiationViaSdpStackAnynodefeMetaData(Builder.newInstance());



  /**
   * Gets the default instance.
   * 
   * @return the default instance, not {@code null}
   */
  public static MediaNegotiationViaSdpStackAnynodefeMetaData getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }



  /**
   * Creates a new instance.
   * 
   * @return the new instance, not {@code null}
   */
  public static MediaNegotiationViaSdpStackAnynodefeMetaData newInstance() {
    return Builder.newInstance().build();
  }



  /**
   * Restores an instance from a store.
   *
   * @param store the store, not {@code null}
   * @return the new instance, not {@code null}
   */
  public static MediaNegotiationViaSdpStackAnynodefeMetaData restore(final PbStore store) {
    return Builder.restore(store).build();
  }



  /**
   * Creates a new instance.
   * 
   * @param builder the builder, not {@code null}
   */
  private MediaNegotiationViaSdpStackAnynodefeMetaData(final Builder builder) {
    super(builder);
  }



  /**
   * Gets the version.
   */
  @Override
  public PbIntUnsigned getVersion() {
    return VERSION;
  }



  /**
   * Gets the version compatibility.
   */
  @Override
  public PbIntUnsigned getCompatibility() {
    return COMPATIBILITY;
  }



  /**
   * Creates a copy of this object as builder.
   * 
   * @return the builder initialized with a copy of this object, not {@code null}
   */
  @Override
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }



  /**
   * Stores the object-specific data.
   * 
   * @param storeBuilder the builder the object-specific data is written to, not {@code null}
   * @param includeDefaults specifies if default values should be written to the store
   * @param includePrivateData specifies if private data should be written to the store
   */
  @Override
  protected void storeObjectSpecific(final PbStore.Builder storeBuilder,
      final boolean includeDefaults, final boolean includePrivateData) {
    // Nothing is written beyond the base data, because this type has no fields of its own.
    PbArguments.checkNotNull(storeBuilder, "storeBuilder");
  }



  /**
   * Checks if the object-specific data equals the object-specific data of another object.
   * 
   * @param otherMetaData the other object meta data, not {@code null}
   * @return {@code true} for equal object-specific data, otherwise {@code false}
   */
  @Override
  protected boolean equalsObjectSpecific(final ConfigStatusAnynodefeMetaData otherMetaData) {
    PbArguments.checkNotNull(otherMetaData, "otherMetaData");

    // The cast throws ClassCastException if the other meta data is of another type; callers are
    // expected to compare only matching types.
    final MediaNegotiationViaSdpStackAnynodefeMetaData other =
        (MediaNegotiationViaSdpStackAnynodefeMetaData) otherMetaData;

    // With no own fields, any two instances of this type are equal in their object-specific part,
    // so equality rests on the base data alone.
    return true;
  }



  /**
   * Calculates a hash code for the object's object-specific data.
   * 
   * @return the hash code of the object's object-specific data
   */
  @Override
  protected int hashCodeObjectSpecific() {
    // The result is always 1, which keeps the hash consistent with equalsObjectSpecific returning
    // true for every pair.
    final int prime = 31;
    int result = 1;

    return result;
  }

  /**
   * The builder for the object.
   */
  public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {

    /**
     * Creates a new builder for a new instance.
     * 
     * @return the new builder, not {@code null}
     */
    public static Builder newInstance() {
      return new Builder();
    }



    /**
     * Creates a new builder that is initialized with a copy of an object.
     * 
     * @param source the object to copy, not {@code null}
     * @return the new builder, not {@code null}
     */
    public static Builder copyOf(final MediaNegotiationViaSdpStackAnynodefeMetaData source) {
      return new Builder(source);
    }



    /**
     * Creates a new builder that is initialized with the config store of an already existing
     * meta data object.
     * 
     * @param store the config store, not {@code null}
     * @return the new builder, not {@code null}
     */
    public static Builder restore(final PbStore store) {
      return new Builder(store);
    }



    /**
     * Creates a new builder for a new instance.
     */
    private Builder() {
      super();
    }



    /**
     * Creates a new builder that is initialized with a copy of an object.
     * 
     * @param source the object to copy, not {@code null}
     */
    private Builder(final MediaNegotiationViaSdpStackAnynodefeMetaData source) {
      super(source);
    }



    /**
     * Creates a new builder that is initialized with the config store of an already existing
     * meta data object.
     * 
     * @param store the config store, not {@code null}
     */
    private Builder(final PbStore store) {
      super(store);
    }



    /**
     * Gets the version.
     */
    @Override
    public PbIntUnsigned getVersion() {
      return VERSION;
    }



    /**
     * Gets the version compatibility.
     */
    @Override
    public PbIntUnsigned getCompatibility() {
      return COMPATIBILITY;
    }



    /**
     * Creates the object.
     * 
     * @return the object, not {@code null}
     */
    @Override
    public MediaNegotiationViaSdpStackAnynodefeMetaData build() {
      return new MediaNegotiationViaSdpStackAnynodefeMetaData(this);
    }



    /**
     * Sets free notes.
     * 
     * @return the updated instance of this builder
     */
    @Override
    public Builder setNote(final String notes) {
      // The cast holds because the base setter returns this same builder.
      return (Builder) super.setNote(notes);
    }



    /**
     * Sets the node wizard meta data.
     * 
     * @param nodeWizard the node wizard meta data instance, not {@code null}
     * @return the updated instance of this builder
     */
    @Override
    public Builder setNodeWizard(final PbOptional<NodeWizardMetaData> nodeWizard) {
      return (Builder) super.setNodeWizard(nodeWizard);
    }



    /**
     * Sets the node wizard meta data.
     * 
     * @param nodeWizard the node wizard meta data instance, not {@code null}
     * @return the updated instance of this builder
     */
    @Override
    public Builder setNodeWizard(final NodeWizardMetaData nodeWizard) {
      return (Builder) super.setNodeWizard(nodeWizard);
    }



    /**
     * Sets the name of the tool the ANFE data has been generated by.
     * 
     * @param generatedBy the tool the ANFE data has been generated by, not {@code null}
     * @return the updated instance of this builder
     */
    @Override
    public Builder setGeneratedBy(final String generatedBy) {
      return (Builder) super.setGeneratedBy(generatedBy);
    }

    @Override
    public Builder setObjectInformationId(final PbOptional<PbIdentifier> objectInformationId) {
      return (Builder) super.setObjectInformationId(objectInformationId);
    }

    @Override
    public Builder setObjectInformationId(final PbIdentifier objectInformationId) {
      return (Builder) super.setObjectInformationId(objectInformationId);
    }
  }
}
