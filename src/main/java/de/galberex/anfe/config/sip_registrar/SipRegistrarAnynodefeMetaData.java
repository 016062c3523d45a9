/*
 * Holds the editor metadata for a SIP registrar; it keeps no fields of its own, so everything it
 * stores comes from the base class. Its object-specific store, equality and hash parts are empty
 * or constant, and both version and compatibility are fixed at 0. Builder setters only narrow the
 * base setters' return type, and build makes a new instance from the builder's state. A shared
 * default instance, made from an empty Builder, is returned by getDefaultInstance.
 */
package de.galberex.anfe.config.sip_registrar;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class SipRegistrarAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {

  /**
   * The record and its Builder both return these constants, so the two always report the same
   * version and compatibility.
   */
  private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
  private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

  /**
   * Returns the same shared instance on every call.
   */
  public static SipRegistrarAnynodefeMetaData getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static SipRegistrarAnynodefeMetaData newInstance() {
    return Builder.newInstance().build();
  }

  public static SipRegistrarAnynodefeMetaData restore(PbStore store) {
    return Builder.restore(store).build();
  }

  private SipRegistrarAnynodefeMetaData(SipRegistrarAnynodefeMetaData.Builder builder) {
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
   * There are no fields of its own to write; only the null check runs.
   */
  @Override
  protected void storeObjectSpecific(PbStore.Builder storeBuilder, boolean includeDefaults, boolean includePrivateData) {
    PbArguments.checkNotNull(storeBuilder, "storeBuilder");
  }

  @Override
  protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData) {
    PbArguments.checkNotNull(otherMetaData, "otherMetaData");
    // The cast throws ClassCastException for any other metadata subclass; with no fields of its
    // own, any two instances compare equal here.
    SipRegistrarAnynodefeMetaData other = (SipRegistrarAnynodefeMetaData) otherMetaData;
    return true;
  }

  @Override
  protected int hashCodeObjectSpecific() {
    // The constant 1 keeps the hash part in step with equalsObjectSpecific, which always returns
    // true.
    final int prime = 31;
    int result = 1;
    return result;
  }

  /**
   * Has no constants, so this constructor never runs and no value addresses are defined.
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

  /**
   * Also has no constants, so no nested store addresses are defined.
   */
  public enum Stores implements PbStoreField {
    ;

    private final PbStoreAddress address;

    private Stores(String address) {
      PbArguments.checkNotNull(address,
          "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

  public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(SipRegistrarAnynodefeMetaData source) {
      return new Builder(source);
    }

    public static Builder restore(PbStore store) {
      return new Builder(store);
    }

    /**
     * Starts from whatever the base Builder uses when no source or store is given.
     */
    private Builder() {
    }

    private Builder(SipRegistrarAnynodefeMetaData source) {
      super(source);
    }

    /**
     * Unlike SipRegistrar's restore, this constructor declares no checked restoration exception.
     */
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
    public SipRegistrarAnynodefeMetaData build() {
      return new SipRegistrarAnynodefeMetaData(this);
    }

    @Override
    public Builder setNote(String notes) {
      return (Builder) super.setNote(notes);
    }

    /**
     * The optional form lets a caller set or clear the node wizard, while the plain overload below
     * only sets one.
     */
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
   * Built once when the class loads, from an empty Builder; it comes after VERSION and
   * COMPATIBILITY in the file, so they are already set when it is made.
   */
  private static final SipRegistrarAnynodefeMetaData DEFAULT_INSTANCE = new SipRegistrarAnynodefeMetaData(Builder.newInstance());
}
