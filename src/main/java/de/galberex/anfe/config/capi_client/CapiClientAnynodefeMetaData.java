/*
 * Holds the frontend metadata attached to a CAPI client record, with no fields of its own beyond
 * the base metadata class. Instances are made through a Builder: empty via newInstance, copied via
 * newBuilder, or read from a PbStore via restore. The object-specific store, equality and hash
 * hooks contribute nothing, so stored content and comparison rest on the inherited part. The
 * Values and Stores enums map constants to store addresses through PbStoreField, but list no
 * constants here.
 */
package de.galberex.anfe.config.capi_client;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CapiClientAnynodefeMetaData
  extends ConfigStatusAnynodefeMetaData {
  /**
   * Stored-format version, reported by both the instance and the Builder.
   */
  private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf( 0 );
  private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf( 0 );
  /**
   * Built once at class load from an empty builder, after VERSION and COMPATIBILITY are set.
   */
  private static final CapiClientAnynodefeMetaData DEFAULT_INSTANCE =
    new CapiClientAnynodefeMetaData( Builder.newInstance() );

  public static CapiClientAnynodefeMetaData getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static CapiClientAnynodefeMetaData newInstance() {
    return Builder.newInstance().build();
  }

  /**
   * The Builder's store constructor reads the common metadata before build wraps it.
   */
  public static CapiClientAnynodefeMetaData restore( final PbStore store ) {
    return Builder.restore( store ).build();
  }

  private CapiClientAnynodefeMetaData( final Builder builder ) {
    super( builder );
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
    return Builder.copyOf( this );
  }

  /**
   * Writes nothing after the null check; both flags are ignored since there are no own fields.
   */
  @Override
  protected void storeObjectSpecific(
    final PbStore.Builder storeBuilder,
    final boolean     includeDefaults,
    final boolean     includePrivateData ) {
    PbArguments.checkNotNull( storeBuilder, "storeBuilder" );
  }

  /**
   * The argument must be this same subtype, or the cast throws ClassCastException; any two
   * instances match here.
   */
  @Override
  protected boolean equalsObjectSpecific( final ConfigStatusAnynodefeMetaData otherMetaData ) {
    PbArguments.checkNotNull( otherMetaData, "otherMetaData" );
    final CapiClientAnynodefeMetaData other = (CapiClientAnynodefeMetaData) otherMetaData;
    return true;
  }

  /**
   * Always yields 1, consistent with equalsObjectSpecific always returning true.
   */
  @Override
  protected int hashCodeObjectSpecific() {
    final int prime = 31;
    int result = 1;
    return result;
  }

  /**
   * Setter overrides only narrow the return type so chained calls still reach this type's build.
   */
  public static final class Builder
    extends ConfigStatusAnynodefeMetaData.Builder {
    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf( final CapiClientAnynodefeMetaData source ) {
      return new Builder( source );
    }

    public static Builder restore( final PbStore store ) {
      return new Builder( store );
    }

    private Builder() {
      super();
    }

    private Builder( final CapiClientAnynodefeMetaData source ) {
      super( source );
    }

    private Builder( final PbStore store ) {
      super( store );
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
    public CapiClientAnynodefeMetaData build() {
      return new CapiClientAnynodefeMetaData( this );
    }

    @Override
    public Builder setNote( final String notes ) {
      return (Builder) super.setNote( notes );
    }

    @Override
    public Builder setNodeWizard( final PbOptional<NodeWizardMetaData> nodeWizard ) {
      return (Builder) super.setNodeWizard( nodeWizard );
    }

    @Override
    public Builder setNodeWizard( final NodeWizardMetaData nodeWizard ) {
      return (Builder) super.setNodeWizard( nodeWizard );
    }

    @Override
    public Builder setGeneratedBy( final String generatedBy )  {
      return (Builder) super.setGeneratedBy( generatedBy );
    }

    @Override
    public Builder setObjectInformationId( final PbOptional<PbIdentifier> objectInformationId )  {
      return (Builder) super.setObjectInformationId(objectInformationId);
    }

    @Override
    public Builder setObjectInformationId( final PbIdentifier objectInformationId )  {
      return (Builder) super.setObjectInformationId(objectInformationId);
    }
  }

  /**
   * Lists no constants, matching storeObjectSpecific writing no value fields.
   */
  public enum Values
    implements PbStoreField {
    ;

    private final PbStoreAddress address;

    /**
     * Rejects a null address and parses the string once into a PbStoreAddress when a constant is
     * created.
     */
    private Values( final String address ) {
      PbArguments.checkNotNull( address, "address" );

      this.address = PbStoreAddress.newInstance( address );
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

  /**
   * Lists no constants, so there are no nested sub-store addresses either.
   */
  public enum Stores
    implements PbStoreField {
    ;

    private final PbStoreAddress address;

    private Stores( final String address ) {
      PbArguments.checkNotNull( address, "address" );

      this.address = PbStoreAddress.newInstance( address );
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }
}
