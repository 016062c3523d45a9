/*
 * Holds the metadata attached to an LdapClientConnection record, and adds no fields of its own to
 * ConfigStatusAnynodefeMetaData. Storing writes nothing type-specific, the equality part compares
 * nothing and the hash part is a constant. Instances come from the nested Builder, which starts
 * fresh, copies an object or restores one from a PbStore. A shared default instance is built once
 * when the class loads. Version and compatibility are both unsigned 0 and are reported the same by
 * the object and its builder.
 */
package de.galberex.anfe.config.ldap_client;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * This class represents an object of the type
 * {@link LdapClientConnectionAnynodefeMetaData}.
 */
public final class LdapClientConnectionAnynodefeMetaData
    extends ConfigStatusAnynodefeMetaData {

  /**
   * Returned by getVersion on both the object and its builder.
   */
  private static final PbIntUnsigned VERSION;

  private static final PbIntUnsigned COMPATIBILITY;

  static {
    // This static block precedes the one that builds DEFAULT_INSTANCE. Java runs static
    // initializers in textual order, so both constants are set before the default object is
    // constructed.
    VERSION = PbIntUnsigned.valueOf(0);
    COMPATIBILITY = PbIntUnsigned.valueOf(0);
  }

  /**
   * Shared object returned by getDefaultInstance; LdapClientConnection's builder uses it as the
   * metadata default.
   */
  private static final LdapClientConnectionAnynodefeMetaData DEFAULT_INSTANCE;

  static {
    DEFAULT_INSTANCE =
        new LdapClientConnectionAnynodefeMetaData(Builder.newInstance());
  }

  public static LdapClientConnectionAnynodefeMetaData getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Unlike getDefaultInstance, this builds a new object on every call.
   */
  public static LdapClientConnectionAnynodefeMetaData newInstance() {
    return Builder.newInstance().build();
  }

  /**
   * Only the base class restores anything from the store; this type reads nothing of its own.
   */
  public static LdapClientConnectionAnynodefeMetaData restore(
      final PbStore store) {
    return Builder.restore(store).build();
  }

  private LdapClientConnectionAnynodefeMetaData(final Builder builder) {
    super(builder);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public PbIntUnsigned getVersion() {
    return VERSION;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public PbIntUnsigned getCompatibility() {
    return COMPATIBILITY;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public LdapClientConnectionAnynodefeMetaData.Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void storeObjectSpecific(final PbStore.Builder storeBuilder,
      final boolean includeDefaults, final boolean includePrivateData) {
    // Only the null check runs; no entries are added to storeBuilder, whatever the two flags are.
    PbArguments.checkNotNull(storeBuilder, "storeBuilder");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected boolean equalsObjectSpecific(
      final ConfigStatusAnynodefeMetaData otherMetaData) {
    PbArguments.checkNotNull(otherMetaData, "otherMetaData");

    // The cast throws ClassCastException if otherMetaData is another metadata class. For this
    // class there are no fields to compare, so the result is true.
    final LdapClientConnectionAnynodefeMetaData other =
        (LdapClientConnectionAnynodefeMetaData) otherMetaData;
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected int hashCodeObjectSpecific() {
    final int prime = 31;
    int result = 1;
    // Returning the constant 1 keeps hashing consistent with equalsObjectSpecific, which treats
    // all instances of this class as equal.
    return result;
  }

  public static final class Builder
      extends
        ConfigStatusAnynodefeMetaData.Builder {

    public static LdapClientConnectionAnynodefeMetaData.Builder newInstance() {
      return new Builder();
    }

    public static LdapClientConnectionAnynodefeMetaData.Builder
        copyOf(final LdapClientConnectionAnynodefeMetaData source) {
      return new Builder(source);
    }

    public static LdapClientConnectionAnynodefeMetaData.Builder
        restore(final PbStore store) {
      return new Builder(store);
    }

    /**
     * Used by newInstance and for the default instance; all state comes from the base builder's
     * no-argument constructor.
     */
    private Builder() {
    }

    private Builder(final LdapClientConnectionAnynodefeMetaData source) {
      super(source);
    }

    private Builder(final PbStore store) {
      super(store);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PbIntUnsigned getVersion() {
      // Matches the object's getVersion, so a builder and the object it builds report the same
      // value.
      return VERSION;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PbIntUnsigned getCompatibility() {
      return COMPATIBILITY;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LdapClientConnectionAnynodefeMetaData build() {
      return new LdapClientConnectionAnynodefeMetaData(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LdapClientConnectionAnynodefeMetaData.Builder
        setNote(final String notes) {
      // The cast narrows the return type so chained calls keep this Builder; the setNodeWizard and
      // setGeneratedBy overrides do the same.
      return (Builder) super.setNote(notes);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LdapClientConnectionAnynodefeMetaData.Builder setNodeWizard(
        final PbOptional<NodeWizardMetaData> nodeWizard) {
      return (Builder) super.setNodeWizard(nodeWizard);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LdapClientConnectionAnynodefeMetaData.Builder setNodeWizard(
        final NodeWizardMetaData nodeWizard) {
      return (Builder) super.setNodeWizard(nodeWizard);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LdapClientConnectionAnynodefeMetaData.Builder setGeneratedBy(
        final String generatedBy) {
      return (Builder) super.setGeneratedBy(
          generatedBy);
    }
  }

  public static enum Values
      implements
        PbStoreField {
    /**
     * The constant list is empty, so values() returns an empty array and the constructor never
     * runs.
     */
    ;

    private final PbStoreAddress address;

    private Values(final String address) {
      PbArguments.checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

  public static enum Stores
      implements
        PbStoreField {
    /**
     * Also empty, so no nested store address is defined for this type.
     */
    ;

    private final PbStoreAddress address;

    private Stores(final String address) {
      PbArguments.checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }
}
