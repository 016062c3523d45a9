/*
 * Holds the frontend metadata attached to the Azure Active Directory configuration record, adding
 * no fields of its own beyond what the base metadata class keeps. Instances come from a Builder:
 * empty via newInstance, copied via newBuilder, or read back from a PbStore via restore. Because
 * the object-specific hooks for storing, equality and hashing contribute nothing, all stored
 * content and comparison rest on the inherited part. Both the object and its builder report
 * version 0 and compatibility 0.
 */
package de.galberex.anfe.config.azure_active_directory;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class AzureActiveDirectoryAnynodefeMetaData
  extends ConfigStatusAnynodefeMetaData {
  /**
   * Stored-format version, reported by both the instance and the Builder so the two always agree.
   */
  private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf( 0 );
  private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf( 0 );
  /**
   * Built once at class load from an empty builder; it is declared after VERSION and
   * COMPATIBILITY, so those are already set when this constructor runs.
   */
  private static final AzureActiveDirectoryAnynodefeMetaData DEFAULT_INSTANCE =
    new AzureActiveDirectoryAnynodefeMetaData( Builder.newInstance() );

  public static AzureActiveDirectoryAnynodefeMetaData getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static AzureActiveDirectoryAnynodefeMetaData newInstance() {
    return Builder.newInstance().build();
  }

  /**
   * The Builder's store constructor reads the common metadata from the store before build wraps
   * it.
   */
  public static AzureActiveDirectoryAnynodefeMetaData restore( final PbStore store ) {
    return Builder.restore( store ).build();
  }

  private AzureActiveDirectoryAnynodefeMetaData( final Builder builder ) {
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
   * Writes nothing after the null check, because the class has no fields of its own; both flags
   * are therefore ignored.
   */
  @Override
  protected void storeObjectSpecific(
    final PbStore.Builder storeBuilder,
    final boolean     includeDefaults,
    final boolean     includePrivateData ) {
    PbArguments.checkNotNull( storeBuilder, "storeBuilder" );
  }

  /**
   * The cast requires the argument to be this same subtype, else a ClassCastException is thrown;
   * with no own fields, any two instances match here.
   */
  @Override
  protected boolean equalsObjectSpecific( final ConfigStatusAnynodefeMetaData otherMetaData ) {
    PbArguments.checkNotNull( otherMetaData, "otherMetaData" );
    final AzureActiveDirectoryAnynodefeMetaData other = (AzureActiveDirectoryAnynodefeMetaData) otherMetaData;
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
   * Each setter override only narrows the return type to this Builder, so chained calls still
   * reach a build that returns this metadata type.
   */
  public static final class Builder
    extends ConfigStatusAnynodefeMetaData.Builder {
    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf( final AzureActiveDirectoryAnynodefeMetaData source ) {
      return new Builder( source );
    }

    public static Builder restore( final PbStore store ) {
      return new Builder( store );
    }

    private Builder() {
      super();
    }

    private Builder( final AzureActiveDirectoryAnynodefeMetaData source ) {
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
    public AzureActiveDirectoryAnynodefeMetaData build() {
      return new AzureActiveDirectoryAnynodefeMetaData( this );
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
}
