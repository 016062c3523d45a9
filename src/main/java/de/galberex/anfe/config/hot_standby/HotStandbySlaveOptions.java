/*
 * Holds an immutable set of options for a hot standby slave and converts it to and from a PbStore.
 * Instances are created only through Builder: from scratch, from an existing instance, or by
 * restore. restore reads each known key from a store and keeps every other entry as unknown
 * options. store writes the known fields back under the addresses of Values and Stores, then
 * merges the unknown options in, so entries this class does not model are written back too.
 * toAnStandbySlaveOptions maps part of the fields, plus a link identifier from the caller, onto
 * AnStandbySlaveOptions.
 */
package de.galberex.anfe.config.hot_standby;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.base.Booleans;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.an_standby.slave.AnStandbySlaveOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbIdentifier;

/**
 * The options of a slave of a hot standby.
 */
public final class HotStandbySlaveOptions
{
  /**
   * The xzwo-name property.
   */
  private final PbOptional<CsObjectRecordName> xzwoName;

  /**
   * The maintenance-active property.
   */
  private final PbDefaultable<Boolean> maintenanceActive;

  /**
   * The condition-name property.
   */
  private final PbOptional<CsObjectRecordName> conditionName;

  /**
   * The link-initial-standby-timeout property.
   */
  private final PbDefaultable<PbIntPositive> linkInitialStandbyTimeout;

  /**
   * The recovery-condition-name property.
   */
  private final PbOptional<CsObjectRecordName> recoveryConditionName;

  /**
   * The disabled-here property.
   * <p>
   * This option specifies that the AN:Standby Slave is disabled on this node.
   */
  private final boolean disabledHere;

  /**
   * The options of the hot standby replication.
   */
  private final ReplicationOptions replication;

  /**
   * The unknown options.
   */
  private final PbStore unknownOptions;

  /**
   * The cached hash of this object, 0 if not yet computed.
   */
  private int hash;

  /**
   * Takes the builder's current fields as they are and leaves hash at 0, meaning not yet computed.
   */
  private HotStandbySlaveOptions(Builder builder)
  {
    checkNotNull(builder, "builder");
    xzwoName = builder.xzwoName;
    maintenanceActive = builder.maintenanceActive;
    conditionName = builder.conditionName;
    linkInitialStandbyTimeout = builder.linkInitialStandbyTimeout;
    recoveryConditionName = builder.recoveryConditionName;
    disabledHere = builder.disabledHere;
    replication = builder.replication;
    unknownOptions = builder.unknownOptions;
  }

  /**
   * Built from an empty Builder, so it has all three names empty, both defaultable fields at their
   * default, disabledHere false, default replication and no unknown options. It is created once at
   * class initialisation and returned by every getDefaultInstance call.
   */
  private static final HotStandbySlaveOptions DEFAULT_INSTANCE =
          new HotStandbySlaveOptions(Builder.newInstance());

  public static HotStandbySlaveOptions getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }

  public static HotStandbySlaveOptions restore(PbStore store)
  {
    return Builder.restore(store).build();
  }

  /**
   * Yields the same unknown options that restore keeps. It copies the input store and deletes the
   * value at each Values address and the sub-store at the Stores address. For example, a store
   * holding maintenanceActive, replication and one other key yields a store with only that other
   * key.
   */
  public static PbStore restoreUnknownOptions(PbStore store)
  {
    checkNotNull(store, "store");
    PbStore.Builder unknownOptionsBuilder = store.newBuilder();
    for (PbStoreField field : Values.values()) {
      unknownOptionsBuilder.delValue(field.getAddress());
    }
    for (PbStoreField field : Stores.values()) {
      unknownOptionsBuilder.delStore(field.getAddress());
    }
    return unknownOptionsBuilder.build();
  }

  /**
   * Delegates to AnStandbySlaveOptions, so this class and the options made by
   * toAnStandbySlaveOptions share one default; store writes it when includeDefaults is true and
   * the field is unset.
   */
  public static boolean getMaintenanceActiveDefault()
  {
    return AnStandbySlaveOptions.getMaintenanceActiveDefault();
  }

  public static PbIntPositive getLinkInitialStandbyTimeoutDefault()
  {
    return AnStandbySlaveOptions.getLinkInitialStandbyTimeoutDefault();
  }

  public PbOptional<CsObjectRecordName> getXzwoName()
  {
    return xzwoName;
  }

  public PbDefaultable<Boolean> getMaintenanceActive()
  {
    return maintenanceActive;
  }

  public PbOptional<CsObjectRecordName> getConditionName()
  {
    return conditionName;
  }

  public PbDefaultable<PbIntPositive> getLinkInitialStandbyTimeout()
  {
    return linkInitialStandbyTimeout;
  }

  public PbOptional<CsObjectRecordName> getRecoveryConditionName()
  {
    return recoveryConditionName;
  }

  public boolean isDisabledHere()
  {
    return disabledHere;
  }

  public ReplicationOptions getReplication()
  {
    return replication;
  }

  public PbStore getUnknownOptions()
  {
    return unknownOptions;
  }

  /**
   * Optional names are written only when present, so an empty name leaves no key. The two
   * defaultable fields are written when explicitly set, or when includeDefaults is true, in which
   * case an unset field is written as its shared default. With includeDefaults false and nothing
   * set, the result holds only disabledHere, replication and the unknown options.
   */
  public PbStore store(boolean includeDefaults)
  {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    if (xzwoName.isPresent()) {
      storeBuilder.setValue(Values.XZWO_NAME.getAddress(),
              xzwoName.get());
    }
    // Example: with maintenanceActive unset, store(false) skips this key, while store(true) writes
    // getMaintenanceActiveDefault(). A value given through setMaintenanceActive(true) is written
    // in both cases.
    if (!maintenanceActive.isDefault() || includeDefaults) {
      storeBuilder.setValueBool(Values.MAINTENANCE_ACTIVE.getAddress(),
              maintenanceActive.orDefault(
                      getMaintenanceActiveDefault()));
    }
    if (conditionName.isPresent()) {
      storeBuilder.setValue(Values.CONDITION_NAME.getAddress(),
              conditionName.get());
    }
    if (!linkInitialStandbyTimeout.isDefault() || includeDefaults) {
      storeBuilder.setValueInt(Values.LINK_INITIAL_STANDBY_TIMEOUT.getAddress(),
              linkInitialStandbyTimeout.orDefault(
                      getLinkInitialStandbyTimeoutDefault())
              .intValue());
    }
    if (recoveryConditionName.isPresent()) {
      storeBuilder.setValue(Values.RECOVERY_CONDITION_NAME.getAddress(),
              recoveryConditionName.get());
    }
    // disabledHere and the replication sub-store have no default handling and are written on every
    // call, so even store(false) on the default instance contains them.
    storeBuilder.setValueBool(Values.DISABLED_HERE.getAddress(),
            disabledHere);
    storeBuilder.setStore(Stores.REPLICATION.getAddress(),
            replication.store());
    // The unknown options kept by restore are merged in last, after every known key has been set.
    storeBuilder.merge(unknownOptions, true);
    return storeBuilder.build();
  }

  /**
   * xzwoName, disabledHere and replication are not passed on; the link identifier comes only from
   * the argument.
   */
  public AnStandbySlaveOptions
          toAnStandbySlaveOptions(PbOptional<PbIdentifier> linkIdentifier)
  {
    return AnStandbySlaveOptions.Builder.newInstance()
            .setMaintenanceActive(maintenanceActive)
            .setCsConditionName(conditionName)
            .setLinkIdentifier(linkIdentifier)
            .setLinkInitialStandbyTimeout(linkInitialStandbyTimeout)
            .setRecoveryCsConditionName(recoveryConditionName)
            .setUnknownOptions(unknownOptions)
            .build();
  }

  /**
   * The returned builder starts from every field of this instance; setting fields on it leaves
   * this object unchanged, and build() yields a new instance.
   */
  public Builder newBuilder()
  {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode()
  {
    // The hash is computed lazily and cached in the non-final field. Because 0 also means not
    // computed, an object whose combined hash is exactly 0 recomputes it on every call. Fields are
    // folded as 31 * result + field, starting from 1.
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + xzwoName.hashCode();
      result = prime * result + maintenanceActive.hashCode();
      result = prime * result + conditionName.hashCode();
      result = prime * result + linkInitialStandbyTimeout.hashCode();
      result = prime * result + recoveryConditionName.hashCode();
      result = prime * result + Booleans.hashCode(disabledHere);
      result = prime * result + replication.hashCode();
      result = prime * result + unknownOptions.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof HotStandbySlaveOptions)) {
      return false;
    }
    HotStandbySlaveOptions other = (HotStandbySlaveOptions) obj;
    // If both objects have already cached a hash and the two differ, they cannot be equal, so the
    // field comparison is skipped. If either hash is still 0, nothing is decided here.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }
    if (!xzwoName.equals(other.xzwoName)) {
      return false;
    }
    if (!maintenanceActive.equals(other.maintenanceActive)) {
      return false;
    }
    if (!conditionName.equals(other.conditionName)) {
      return false;
    }
    if (!linkInitialStandbyTimeout.equals(other.linkInitialStandbyTimeout)) {
      return false;
    }
    if (!recoveryConditionName.equals(other.recoveryConditionName)) {
      return false;
    }
    if (disabledHere != other.disabledHere) {
      return false;
    }
    if (!replication.equals(other.replication)) {
      return false;
    }
    if (!unknownOptions.equals(other.unknownOptions)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString()
  {
    // Uses store(false), so the text lists only explicitly set fields plus disabledHere,
    // replication and unknown options. An unset field and one set explicitly to its default value
    // therefore print differently.
    return store(false).toString();
  }

  /**
   * Mutable counterpart used to create instances. Setters return the builder for chaining, and
   * build() copies the current fields into a new instance, so the builder can be changed and built
   * again.
   */
  public static final class Builder
  {
    public static Builder newInstance()
    {
      return new Builder();
    }

    public static Builder copyOf(HotStandbySlaveOptions source)
    {
      return new Builder(source);
    }

    /**
     * Sets each known field on a fresh builder only when a value results from the store. The names
     * go through CsObjectRecordName.fromString and the timeout through PbIntPositive.fromInt, so a
     * missing key, or one these give back empty, keeps the builder's default. Everything not at a
     * Values or Stores address becomes the unknown options, as in restoreUnknownOptions.
     */
    public static Builder restore(PbStore store)
    {
      checkNotNull(store, "store");
      Builder builder = newInstance();
      // This copy of the input store has the known addresses deleted below; whatever remains is
      // set as the unknown options at the end.
      PbStore.Builder unknownOptionsBuilder = store.newBuilder();
      for (PbStoreField field : Values.values()) {
        unknownOptionsBuilder.delValue(field.getAddress());
      }
      for (PbStoreField field : Stores.values()) {
        unknownOptionsBuilder.delStore(field.getAddress());
      }
      PbOptional<CsObjectRecordName> xzwoName =
              CsObjectRecordName.fromString(store.getValue(Values.XZWO_NAME.getAddress()));
      if (xzwoName.isPresent()) {
        builder.setXzwoName(xzwoName);
      }
      PbOptional<Boolean> maintenanceActive =
              store.getValueBool(Values.MAINTENANCE_ACTIVE.getAddress());
      if (maintenanceActive.isPresent()) {
        builder.setMaintenanceActive(maintenanceActive.get());
      }
      PbOptional<CsObjectRecordName> conditionName =
              CsObjectRecordName.fromString(store.getValue(Values.CONDITION_NAME.getAddress()));
      if (conditionName.isPresent()) {
        builder.setConditionName(conditionName);
      }
      PbOptional<PbIntPositive> linkInitialStandbyTimeout = PbIntPositive.fromInt(store.getValueInt(Values.LINK_INITIAL_STANDBY_TIMEOUT.getAddress()));
      if (linkInitialStandbyTimeout.isPresent()) {
        builder.setLinkInitialStandbyTimeout(linkInitialStandbyTimeout.get());
      }
      PbOptional<CsObjectRecordName> recoveryConditionName =
              CsObjectRecordName.fromString(store.getValue(Values.RECOVERY_CONDITION_NAME.getAddress()));
      if (recoveryConditionName.isPresent()) {
        builder.setRecoveryConditionName(recoveryConditionName);
      }
      PbOptional<Boolean> disabledHere =
              store.getValueBool(Values.DISABLED_HERE.getAddress());
      if (disabledHere.isPresent()) {
        builder.setDisabledHere(disabledHere.get());
      }
      // Without a replication sub-store, the builder keeps
      // ReplicationOptions.getDefaultInstance().
      PbOptional<PbStore> replicationStore = store.getStore(Stores.REPLICATION.getAddress());
      if (replicationStore.isPresent()) {
        builder.setReplication(ReplicationOptions.restore(replicationStore.get()));
      }
      builder.setUnknownOptions(unknownOptionsBuilder.build());
      return builder;
    }

    /**
     * These starting values are also the values of the default instance; disabledHere starts as
     * false.
     */
    private PbOptional<CsObjectRecordName> xzwoName =
            PbOptional.empty();

    private PbDefaultable<Boolean> maintenanceActive =
            PbDefaultable.getDefault();

    private PbOptional<CsObjectRecordName> conditionName =
            PbOptional.empty();

    private PbDefaultable<PbIntPositive> linkInitialStandbyTimeout =
            PbDefaultable.getDefault();

    private PbOptional<CsObjectRecordName> recoveryConditionName =
            PbOptional.empty();

    private boolean disabledHere;

    private ReplicationOptions replication =
            ReplicationOptions.getDefaultInstance();

    private PbStore unknownOptions = PbStore.getEmptyInstance();

    private Builder()
    {
    }

    private Builder(HotStandbySlaveOptions source)
    {
      checkNotNull(source, "source");
      xzwoName = source.xzwoName;
      maintenanceActive = source.maintenanceActive;
      conditionName = source.conditionName;
      linkInitialStandbyTimeout = source.linkInitialStandbyTimeout;
      recoveryConditionName = source.recoveryConditionName;
      disabledHere = source.disabledHere;
      replication = source.replication;
      unknownOptions = source.unknownOptions;
    }

    public PbOptional<CsObjectRecordName> getXzwoName()
    {
      return xzwoName;
    }

    public Builder setXzwoName(PbOptional<CsObjectRecordName> xzwoName)
    {
      checkNotNull(xzwoName, "xzwoName");
      this.xzwoName = xzwoName;
      return this;
    }

    /**
     * Wraps the name as present; to clear it, pass PbOptional.empty() to the PbOptional overload.
     */
    public Builder setXzwoName(CsObjectRecordName xzwoName)
    {
      return setXzwoName(PbOptional.of(xzwoName));
    }

    public Builder setXzwoName(String xzwoName)
    {
      return setXzwoName(CsObjectRecordName.newInstance(xzwoName));
    }

    public PbDefaultable<Boolean> getMaintenanceActive()
    {
      return maintenanceActive;
    }

    public Builder setMaintenanceActive(
            PbDefaultable<Boolean> maintenanceActive)
    {
      checkNotNull(maintenanceActive, "maintenanceActive");
      this.maintenanceActive = maintenanceActive;
      return this;
    }

    /**
     * Both the Boolean and boolean overloads mark the field as explicitly set, so store(false)
     * writes it even when it equals the default.
     */
    public Builder setMaintenanceActive(Boolean maintenanceActive)
    {
      return setMaintenanceActive(PbDefaultable.of(maintenanceActive));
    }

    public Builder setMaintenanceActive(boolean maintenanceActive)
    {
      return setMaintenanceActive(Boolean.valueOf(maintenanceActive));
    }

    public PbOptional<CsObjectRecordName> getConditionName()
    {
      return conditionName;
    }

    public Builder setConditionName(
            PbOptional<CsObjectRecordName> conditionName)
    {
      checkNotNull(conditionName, "conditionName");
      this.conditionName = conditionName;
      return this;
    }

    public Builder setConditionName(CsObjectRecordName conditionName)
    {
      return setConditionName(PbOptional.of(conditionName));
    }

    public Builder setConditionName(String conditionName)
    {
      return
              setConditionName(CsObjectRecordName.newInstance(conditionName));
    }

    public PbDefaultable<PbIntPositive> getLinkInitialStandbyTimeout()
    {
      return linkInitialStandbyTimeout;
    }

    public Builder setLinkInitialStandbyTimeout(
            PbDefaultable<PbIntPositive> linkInitialStandbyTimeout)
    {
      this.linkInitialStandbyTimeout = linkInitialStandbyTimeout;
      return this;
    }

    public Builder setLinkInitialStandbyTimeout(
            PbIntPositive linkInitialStandbyTimeout)
    {
      return setLinkInitialStandbyTimeout(PbDefaultable.of(linkInitialStandbyTimeout));
    }

    public Builder setLinkInitialStandbyTimeout(
            int linkInitialStandbyTimeout)
    {
      return setLinkInitialStandbyTimeout(PbIntPositive.valueOf(linkInitialStandbyTimeout));
    }

    public PbOptional<CsObjectRecordName> getRecoveryConditionName()
    {
      return recoveryConditionName;
    }

    public Builder setRecoveryConditionName(
            PbOptional<CsObjectRecordName> recoveryConditionName)
    {
      checkNotNull(recoveryConditionName, "recoveryConditionName");
      this.recoveryConditionName = recoveryConditionName;
      return this;
    }

    public Builder setRecoveryConditionName(CsObjectRecordName recoveryConditionName)
    {
      return setRecoveryConditionName(PbOptional.of(recoveryConditionName));
    }

    public Builder setRecoveryConditionName(String recoveryConditionName)
    {
      return
              setRecoveryConditionName(CsObjectRecordName.newInstance(recoveryConditionName));
    }

    public boolean isDisabledHere()
    {
      return disabledHere;
    }

    public Builder setDisabledHere(boolean disabledHere)
    {
      this.disabledHere = disabledHere;
      return this;
    }

    public ReplicationOptions getReplication()
    {
      return replication;
    }

    public Builder setReplication(ReplicationOptions replication)
    {
      checkNotNull(replication, "replication");
      this.replication = replication;
      return this;
    }

    public PbStore getUnknownOptions()
    {
      return unknownOptions;
    }

    public Builder setUnknownOptions(PbStore unknownOptions)
    {
      checkNotNull(unknownOptions, "unknownOptions");
      this.unknownOptions = unknownOptions;
      return this;
    }

    /**
     * Each call creates a new instance, so later setter calls do not affect instances already
     * built.
     */
    public HotStandbySlaveOptions build()
    {
      return new HotStandbySlaveOptions(this);
    }

    public PbStore store(boolean includeDefaults)
    {
      return build().store(includeDefaults);
    }

    @Override
    public int hashCode()
    {
      // Builds a temporary instance, so builder hashing and equality follow the built options and
      // change as setters are called.
      return build().hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Builder)) {
        return false;
      }
      Builder other = (Builder) obj;
      return build().equals(other.build());
    }

    @Override
    public String toString()
    {
      return build().toString();
    }
  }

  /**
   * Store keys of the scalar fields, used by restore, restoreUnknownOptions and store. If an
   * address is renamed, a store written under the old key is read back with that key kept as an
   * unknown option.
   */
  public enum Values implements PbStoreField
  {
    XZWO_NAME("xzwoName"),
    MAINTENANCE_ACTIVE("maintenanceActive"),
    CONDITION_NAME("conditionName"),
    LINK_INITIAL_STANDBY_TIMEOUT("linkInitialStandbyTimeout"),
    RECOVERY_CONDITION_NAME("recoveryConditionName"),
    DISABLED_HERE("disabledHere");

    private final PbStoreAddress address;

    private Values(String address)
    {
      checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress()
    {
      return address;
    }
  }

  /**
   * Address of the single sub-store field. It is kept apart from Values because it is read with
   * getStore and deleted with delStore rather than handled as a value.
   */
  private enum Stores implements PbStoreField
  {
    REPLICATION("replication");

    private final PbStoreAddress address;

    private Stores(String address)
    {
      checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress()
    {
      return address;
    }
  }
}
