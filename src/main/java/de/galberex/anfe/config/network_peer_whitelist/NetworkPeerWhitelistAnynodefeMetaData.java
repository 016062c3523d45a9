/*
 * Holds the per-record metadata of a network peer whitelist, adding one migration requirement
 * value to the common ConfigStatusAnynodefeMetaData fields. Instances come from a Builder, which
 * starts empty, copies an existing instance, or restores from a PbStore. storeObjectSpecific
 * writes the requirement under the same key that the Values enum address names for restoring, so
 * values round-trip. When nothing usable is restored or set, the requirement is DONE, and both
 * version and compatibility are 0.
 */
package de.galberex.anfe.config.network_peer_whitelist;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.anfe.planned_migrations.migration20220110.Migration20220110Requirement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class NetworkPeerWhitelistAnynodefeMetaData
  extends ConfigStatusAnynodefeMetaData
{
  /**
   * Version and compatibility are both 0; they are returned by the metadata and by its Builder
   * alike.
   */
  private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
  private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);
  /**
   * Built from an empty Builder, so its migration requirement is the Builder's default, DONE.
   */
  private static final NetworkPeerWhitelistAnynodefeMetaData DEFAULT_INSTANCE =
    new NetworkPeerWhitelistAnynodefeMetaData(Builder.newInstance());

  public static NetworkPeerWhitelistAnynodefeMetaData getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }

  public static NetworkPeerWhitelistAnynodefeMetaData newInstance()
  {
    return Builder.newInstance().build();
  }

  public static NetworkPeerWhitelistAnynodefeMetaData restore(PbStore store)
  {
    return Builder.restore(store).build();
  }

  private NetworkPeerWhitelistAnynodefeMetaData(Builder builder)
  {
    super(builder);
    migration20220110Requirement = builder.migration20220110Requirement;
  }

  /**
   * Never null: the Builder default is non-null, its setter rejects null, and copying and
   * restoring keep a non-null value.
   */
  private final Migration20220110Requirement migration20220110Requirement;

  public Migration20220110Requirement getMigration20220110Requirement()
  {
    return migration20220110Requirement;
  }

  @Override
  public PbIntUnsigned getVersion()
  {
    return VERSION;
  }

  @Override
  public PbIntUnsigned getCompatibility()
  {
    return COMPATIBILITY;
  }

  @Override
  public Builder newBuilder()
  {
    return Builder.copyOf(this);
  }

  @Override
  protected void storeObjectSpecific(
    PbStore.Builder storeBuilder, boolean includeDefaults, boolean includePrivateData)
  {
    PbArguments.checkNotNull(storeBuilder, "storeBuilder");
    // The key string must equal the address of Values.MIGRATION_20220110_REQUIREMENT, which
    // restoring reads; it is written whatever includeDefaults and includePrivateData are.
    storeBuilder.setValue("migration20220110Requirement", migration20220110Requirement);
  }

  @Override
  protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData)
  {
    PbArguments.checkNotNull(otherMetaData, "otherMetaData");
    // The caller must pass metadata of this same class, otherwise the cast throws
    // ClassCastException.
    final NetworkPeerWhitelistAnynodefeMetaData other =
      (NetworkPeerWhitelistAnynodefeMetaData)otherMetaData;
    if (!migration20220110Requirement.equals(other.migration20220110Requirement)) return false;
    return true;
  }

  @Override
  protected int hashCodeObjectSpecific()
  {
    // With only one field the result is 31 + the requirement's hashCode, for example 31 + 7 = 38
    // when that hash is 7.
    final int prime = 31;
    int result = 1;
    result = prime * result + migration20220110Requirement.hashCode();
    return result;
  }

  public enum Stores implements PbStoreField
  {

    ;

    private final PbStoreAddress address;

    Stores(String address)
    {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress()
    {
      return address;
    }
  }

  /**
   * Store addresses for restoring fields; the one entry names the key that storeObjectSpecific
   * writes.
   */
  public enum Values implements PbStoreField
  {
    MIGRATION_20220110_REQUIREMENT("migration20220110Requirement");

    private final PbStoreAddress address;

    Values(String address)
    {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress()
    {
      return address;
    }
  }

  public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder
  {
    public static Builder newInstance()
    {
      return new Builder();
    }

    public static Builder copyOf(NetworkPeerWhitelistAnynodefeMetaData source)
    {
      return new Builder(source);
    }

    public static Builder restore(PbStore store)
    {
      return new Builder(store);
    }

    private Builder()
    {
    }

    private Builder(NetworkPeerWhitelistAnynodefeMetaData source)
    {
      super(source);
      migration20220110Requirement = source.migration20220110Requirement;
    }

    /**
     * If fromString yields no value for the stored entry, the field keeps its default DONE instead
     * of failing.
     */
    private Builder(PbStore store)
    {
      super(store);

      final PbOptional<Migration20220110Requirement> migration20220110Requirement =
        Migration20220110Requirement.fromString(
          store.getValue(Values.MIGRATION_20220110_REQUIREMENT.getAddress()));
      if (migration20220110Requirement.isPresent())
        this.migration20220110Requirement = migration20220110Requirement.get();
    }

    /**
     * Default for fresh builders and for restores that find no usable stored value.
     */
    private Migration20220110Requirement migration20220110Requirement =
      Migration20220110Requirement.DONE;

    public Migration20220110Requirement getMigration20220110Requirement()
    {
      return migration20220110Requirement;
    }

    public Builder setMigration20220110Requirement(
      Migration20220110Requirement migration20220110Requirement)
    {
      // Rejects null so that built metadata always has a requirement for equals and hashCode.
      PbArguments.checkNotNull(migration20220110Requirement, "migration20220110Requirement");
      this.migration20220110Requirement = migration20220110Requirement;
      return this;
    }

    @Override
    public PbIntUnsigned getVersion()
    {
      return VERSION;
    }

    @Override
    public PbIntUnsigned getCompatibility()
    {
      return COMPATIBILITY;
    }

    @Override
    public NetworkPeerWhitelistAnynodefeMetaData build()
    {
      return new NetworkPeerWhitelistAnynodefeMetaData(this);
    }

    /**
     * The setters below override the superclass setters only to return this Builder type, so that
     * chained calls can still reach setMigration20220110Requirement.
     */
    @Override
    public Builder setNote(String notes)
    {
      return (Builder)super.setNote(notes);
    }

    @Override
    public Builder setNodeWizard(PbOptional<NodeWizardMetaData> nodeWizard)
    {
      return (Builder)super.setNodeWizard(nodeWizard);
    }

    @Override
    public Builder setNodeWizard(NodeWizardMetaData nodeWizard)
    {
      return (Builder)super.setNodeWizard(nodeWizard);
    }

    @Override
    public Builder setGeneratedBy(String generatedBy)
    {
      return (Builder)super.setGeneratedBy(generatedBy);
    }
    @Override
    public Builder setObjectInformationId(PbOptional<PbIdentifier> objectInformationId)
    {
      return (Builder)super.setObjectInformationId(objectInformationId);
    }
    @Override
    public Builder setObjectInformationId(PbIdentifier objectInformationId)
    {
      return (Builder)super.setObjectInformationId(objectInformationId);
    }
  }
}
