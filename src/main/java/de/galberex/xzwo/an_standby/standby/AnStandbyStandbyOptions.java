package de.galberex.xzwo.an_standby.standby;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Standby options.
 */
public final class AnStandbyStandbyOptions {

  /*- Default values - */
  private static final PbOptional<PbIntPositive> LINK_STANDBY_TIMEOUT_DEFAULT =
      PbOptional.of(PbIntPositive.valueOf(30000));

  /*- Static attributes - */
  private static final AnStandbyStandbyOptions DEFAULT_INSTANCE =
      new AnStandbyStandbyOptions(Builder.newInstance());


  /**
   * Get default instance.
   *
   * @return Default (shared) instance of standby options.
   */
  public static AnStandbyStandbyOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Get default for enabled option.
   *
   * @return default enabled
   */
  public static boolean getEnabledDefault() {
    return true;
  }

  /**
   * Get default for maintenance active option.
   *
   * @return default maintenance active
   */
  public static boolean getMaintenanceActiveDefault() {
    return false;
  }

  /**
   * Get default for initial standby timeout option.
   *
   * @return default initial standby timeout
   */
  public static PbOptional<PbIntPositive> getLinkInitialStandbyTimeoutDefault() {
    return LINK_STANDBY_TIMEOUT_DEFAULT;
  }

  /**
   * Restore options from a store.
   *
   * @param options store of options being restored
   *
   * @return restored options
   */
  public static AnStandbyStandbyOptions restore(final PbStore options) {
    // Keys missing from the store keep their builder defaults; keys not known here are kept as
    // unknown options.
    return Builder.restore(options).build();
  }


  /*- Attributes - */
  private final PbDefaultable<Boolean> enabled;
  private final PbDefaultable<Boolean> maintenanceActive;
  private final PbOptional<CsObjectRecordName> csConditionName;
  private final PbOptional<PbIdentifier> linkIdentifier;
  private final PbDefaultable<PbOptional<PbIntPositive>> linkInitialStandbyTimeout;
  private final PbOptional<CsObjectRecordName> recoveryCsConditionName;
  private final PbStore unknownOptions;

  /*- Calculated values - */
  private int hash;


  /**
   * Standby options store keys
   */
  private enum Values implements PbStoreField {

    // @formatter:off
    ENABLED("enabled"),
    MAINTENANCE_ACTIVE("maintenanceActive"),
    CS_CONDITION_NAME("csConditionName"),
    LINK_IDENTIFIER("linkIdentifier"),
    LINK_INITIAL_STANDBY_TIMEOUT("linkInitialStandbyTimeout"),
    RECOVERY_CS_CONDITION_NAME("recoveryCsConditionName");
    // @formatter:on


    private final PbStoreAddress address;

    /**
     * The address string is the store key that store() writes and restore() reads, so renaming it
     * changes the persisted format.
     */
    private Values(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }


    /**
     * Get option address.
     *
     * @return option address
     */
    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }

  /**
   * Fields are copied by reference from the builder; changing the builder later does not affect
   * this instance, because the builder only reassigns its fields.
   */
  private AnStandbyStandbyOptions(final AnStandbyStandbyOptions.Builder builder) {
    PbArguments.checkNotNull(builder, "builder");

    this.enabled = builder.enabled;
    this.maintenanceActive = builder.maintenanceActive;
    this.csConditionName = builder.csConditionName;
    this.linkIdentifier = builder.linkIdentifier;
    this.linkInitialStandbyTimeout = builder.linkInitialStandbyTimeout;
    this.recoveryCsConditionName = builder.recoveryCsConditionName;
    this.unknownOptions = builder.unknownOptions;
  }


  /**
   * Get enabled.
   *
   * @return if standby is enabled for the an-site instance or not
   */
  public PbDefaultable<Boolean> getEnabled() {
    return this.enabled;
  }

  /**
   * Get maintenance active.
   *
   * @return if a maintenance situation requires a manual release of a fail-over freeze
   */
  public PbDefaultable<Boolean> getMaintenanceActive() {
    return this.maintenanceActive;
  }

  /**
   * Get cs condition name.
   *
   * @return name of the condition
   */
  public PbOptional<CsObjectRecordName> getCsConditionName() {
    return this.csConditionName;
  }

  /**
   * Get link identifier.
   *
   * @return identifier of link for monitoring
   */
  public PbOptional<PbIdentifier> getLinkIdentifier() {
    return this.linkIdentifier;
  }

  /**
   * Get link initial standby timeout.
   *
   * @return timeout value [ms]:
   *         <ol>
   *         <li><strong>not present</strong>: standby must be released manually
   *         <li><strong>present</strong>: value of maximal standby timeout (ms)
   *         </ol>
   */
  public PbDefaultable<PbOptional<PbIntPositive>> getLinkInitialStandbyTimeout() {
    return this.linkInitialStandbyTimeout;
  }

  /**
   * Get recovery cs condition name.
   *
   * @return name of the condition
   */
  public PbOptional<CsObjectRecordName> getRecoveryCsConditionName() {
    return this.recoveryCsConditionName;
  }

  /**
   * Get unknown options converted to store.
   *
   * @return unknown options
   */
  public PbStore getUnknownOptions() {
    return this.unknownOptions;
  }


  /**
   * Get store of options.
   *
   * @param explicit flag if all values should be set (`true`) in the store or only non-default
   *        elements are included (`false`)
   *
   * @return store of options
   */
  public PbStore store(final boolean explicit) {

    final PbStore.Builder options = PbStore.Builder.newInstance();

    /* enabled */
    if (!this.enabled.isDefault() || explicit) {
      options.setValueBool(Values.ENABLED.getAddress(),
          this.enabled.orDefault(AnStandbyStandbyOptions.getEnabledDefault()));
    }

    /* maintenance active */
    if (!this.maintenanceActive.isDefault() || explicit) {
      options.setValueBool(Values.MAINTENANCE_ACTIVE.getAddress(),
          this.maintenanceActive.orDefault(AnStandbyStandbyOptions.getMaintenanceActiveDefault()));
    }

    /* csConditionName */
    if (this.csConditionName.isPresent()) {
      options.setValue(Values.CS_CONDITION_NAME.getAddress(), this.csConditionName.get());
    }

    /* linkIdentifier */
    if (this.linkIdentifier.isPresent()) {
      options.setValue(Values.LINK_IDENTIFIER.getAddress(), this.linkIdentifier.get());
    }

    /* linkInitialStandbyTimeout; an absent timeout is stored as -1 */
    if (!this.linkInitialStandbyTimeout.isDefault() || explicit) {
      final PbOptional<PbIntPositive> initialStandbyTimeout = this.linkInitialStandbyTimeout
          .orDefault(AnStandbyStandbyOptions.getLinkInitialStandbyTimeoutDefault());
      if (initialStandbyTimeout.isPresent()) {
        options.setValueInt(Values.LINK_INITIAL_STANDBY_TIMEOUT.getAddress(),
            initialStandbyTimeout.get().intValue());
      } else {
        // A timeout set to "no timeout" is written as -1, since a store key cannot hold an empty
        // optional; restore() turns any non-positive int back into an empty optional, so -1
        // round-trips to "release manually".
        options.setValueInt(Values.LINK_INITIAL_STANDBY_TIMEOUT.getAddress(), -1);
      }
    }

    /* recoveryCsConditionName */
    if (this.recoveryCsConditionName.isPresent()) {
      options.setValue(Values.RECOVERY_CS_CONDITION_NAME.getAddress(),
          this.recoveryCsConditionName.get());
    }

    /* unknown */
    options.merge(this.unknownOptions, true);

    return options.build();
  }

  /**
   * Get builder as copy of the options.
   *
   * @return mutable copy of the options
   */
  public AnStandbyStandbyOptions.Builder newBuilder() {
    return AnStandbyStandbyOptions.Builder.copyOf(this);
  }


  /*- Object method overrides - */

  @Override
  public int hashCode() {

    int result = this.hash;

    // The hash is computed lazily and cached; this is sound because all fields are final. A result
    // that happens to be 0 is recomputed on every call, which costs time but stays correct.
    if (0 == result) {

      final int prime = 31;
      result = 1;
      result = prime * result + this.enabled.hashCode();
      result = prime * result + this.maintenanceActive.hashCode();
      result = prime * result + this.csConditionName.hashCode();
      result = prime * result + this.linkIdentifier.hashCode();
      result = prime * result + this.linkInitialStandbyTimeout.hashCode();
      result = prime * result + this.recoveryCsConditionName.hashCode();
      result = prime * result + this.unknownOptions.hashCode();

      // This write is not synchronized; concurrent callers may each compute the hash, but they all
      // store the same value, so the race does no harm.
      this.hash = result;
    }

    return result;
  }

  @Override
  public boolean equals(final Object obj) {

    if (this == obj) {
      return true;
    }

    if (!(obj instanceof AnStandbyStandbyOptions)) {
      return false;
    }

    final AnStandbyStandbyOptions other = (AnStandbyStandbyOptions)obj;

    // Only a cached hash is compared, and only when both sides have one; zero means "not computed
    // yet", so unequal cached hashes prove inequality without checking fields.
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
      return false;
    }

    if (!this.enabled.equals(other.enabled)) {
      return false;
    }

    if (!this.maintenanceActive.equals(other.maintenanceActive)) {
      return false;
    }

    if (!this.csConditionName.equals(other.csConditionName)) {
      return false;
    }

    if (!this.linkIdentifier.equals(other.linkIdentifier)) {
      return false;
    }

    if (!this.linkInitialStandbyTimeout.equals(other.linkInitialStandbyTimeout)) {
      return false;
    }

    if (!this.recoveryCsConditionName.equals(other.recoveryCsConditionName)) {
      return false;
    }

    if (!this.unknownOptions.equals(other.unknownOptions)) {
      return false;
    }

    return true;
  }


  @Override
  public String toString() {

    // Uses the non-explicit store, so only values that were set and unknown options appear.
    return this.store(false).toString();
  }


  /**
   * Standby options builder.
   */
  public static final class Builder {

    /*- Static methods - */


    public static Builder newInstance() {
      return new Builder();
    }


    public static Builder copyOf(final AnStandbyStandbyOptions source) {
      return new Builder(source);
    }


    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");

      final Builder builder = Builder.newInstance();

      // Unknown options start as a copy of the whole store with every known key removed, so
      // store() can merge them back and keys this class does not understand survive a
      // restore/store round trip.
      final PbStore.Builder unknownOptions = store.newBuilder();
      for (final Values value : Values.values()) {
        unknownOptions.delValue(value.getAddress());
      }

      /* enabled */
      final PbOptional<Boolean> enabled =
          store.getValueBool(Values.ENABLED.getAddress());
      if (enabled.isPresent()) {
        builder.setEnabled(enabled.get());
      }

      /* maintenanceActive */
      final PbOptional<Boolean> maintenanceActive =
          store.getValueBool(Values.MAINTENANCE_ACTIVE.getAddress());
      if (maintenanceActive.isPresent()) {
        builder.setMaintenanceActive(maintenanceActive.get());
      }

      /* csConditionName */
      final PbOptional<CsObjectRecordName> csConditionName =
          CsObjectRecordName.fromString(store.getValue(Values.CS_CONDITION_NAME.getAddress()));
      // An absent or unparsable name leaves the field empty; the same pattern applies to the link
      // identifier and the recovery condition name.
      if (csConditionName.isPresent()) {
        builder.setCsConditionName(csConditionName);
      }

      /* linkIdentifier */
      final PbOptional<PbIdentifier> linkIdentifier =
          PbIdentifier.fromString(store.getValue(Values.LINK_IDENTIFIER.getAddress()));
      if (linkIdentifier.isPresent()) {
        builder.setLinkIdentifier(linkIdentifier);
      }

      /* linkInitialStandbyTimeout; a non-positive value means no timeout */
      final PbOptional<Integer> linkInitialStandbyTimeoutInt =
          store.getValueInt(Values.LINK_INITIAL_STANDBY_TIMEOUT.getAddress());
      // A missing key leaves the builder at its default, which is different from an explicit empty
      // timeout: the default resolves to 30000 ms, while an explicit empty value means standby is
      // released manually.
      if (linkInitialStandbyTimeoutInt.isPresent()) {
        final PbOptional<PbIntPositive> linkInitialStandbyTimeout =
            PbIntPositive.fromInt(linkInitialStandbyTimeoutInt);
        // PbIntPositive.fromInt is empty for zero or negative values, so a stored -1 (or 0)
        // becomes an explicit "no timeout" rather than falling back to the 30000 ms default.
        if (linkInitialStandbyTimeout.isPresent()) {
          builder.setLinkInitialStandbyTimeout(linkInitialStandbyTimeout);
        } else {
          builder.setLinkInitialStandbyTimeout(PbOptional.empty());
        }
      }

      /* recoveryCsConditionName */
      final PbOptional<CsObjectRecordName> recoveryCsConditionName =
          CsObjectRecordName.fromString(store.getValue(Values.RECOVERY_CS_CONDITION_NAME.getAddress()));
      if (recoveryCsConditionName.isPresent()) {
        builder.setRecoveryCsConditionName(recoveryCsConditionName);
      }

      /* unknown options */
      builder.setUnknownOptions(unknownOptions.build());

      return builder;
    }


    /*- Builder attributes - */
    private PbDefaultable<Boolean> enabled = PbDefaultable.getDefault();
    private PbDefaultable<Boolean> maintenanceActive = PbDefaultable.getDefault();
    private PbOptional<CsObjectRecordName> csConditionName = PbOptional.empty();
    private PbOptional<PbIdentifier> linkIdentifier = PbOptional.empty();
    private PbDefaultable<PbOptional<PbIntPositive>> linkInitialStandbyTimeout =
        PbDefaultable.getDefault();
    private PbOptional<CsObjectRecordName> recoveryCsConditionName = PbOptional.empty();
    private PbStore unknownOptions = PbStore.getEmptyInstance();

    private Builder() {}


    /**
     * Shares the source's immutable field values; setters replace fields rather than mutating
     * them, so the source is unaffected.
     */
    private Builder(final AnStandbyStandbyOptions source) {
      PbArguments.checkNotNull(source, "source");

      this.enabled = source.enabled;
      this.maintenanceActive = source.maintenanceActive;
      this.csConditionName = source.csConditionName;
      this.linkIdentifier = source.linkIdentifier;
      this.linkInitialStandbyTimeout = source.linkInitialStandbyTimeout;
      this.recoveryCsConditionName = source.recoveryCsConditionName;
      this.unknownOptions = source.unknownOptions;
    }


    /**
     * Get enabled.
     *
     * @return if standby is enabled for the an-site instance or not
     */
    public PbDefaultable<Boolean> getEnabled() {
      return this.enabled;
    }

    /**
     * Set enabled.
     *
     * @param enabled if standby is enabled for the an-site instance or not
     *
     * @return this
     */
    public Builder setEnabled(final PbDefaultable<Boolean> enabled) {
      PbArguments.checkNotNull(enabled, "enabled");

      this.enabled = enabled;

      return this;
    }

    /**
     * Set enabled.
     *
     * @param enabled if standby is enabled for the an-site instance or not
     *
     * @return this
     */
    public Builder setEnabled(final Boolean enabled) {

      return this.setEnabled(PbDefaultable.of(enabled));
    }

    /**
     * Set enabled.
     *
     * @param enabled if standby is enabled for the an-site instance or not
     *
     * @return this
     */
    public Builder setEnabled(final boolean enabled) {

      return this.setEnabled(Boolean.valueOf(enabled));
    }


    /**
     * Get maintenance active.
     *
     * @return if a maintenance situation requires a manual release of a fail-over freeze
     */
    public PbDefaultable<Boolean> getMaintenanceActive() {
      return this.maintenanceActive;
    }

    /**
     * Set maintenance active.
     *
     * @param maintenanceActive if a maintenance situation requires a manual release of a fail-over
     *        freeze
     *
     * @return this
     */
    public Builder setMaintenanceActive(final PbDefaultable<Boolean> maintenanceActive) {
      PbArguments.checkNotNull(maintenanceActive, "maintenanceActive");

      this.maintenanceActive = maintenanceActive;

      return this;
    }

    /**
     * Set maintenance active.
     *
     * @param maintenanceActive if a maintenance situation requires a manual release of a fail-over
     *        freeze
     *
     * @return this
     */
    public Builder setMaintenanceActive(final Boolean maintenanceActive) {

      return this.setMaintenanceActive(PbDefaultable.of(maintenanceActive));
    }

    /**
     * Set maintenance active.
     *
     * @param maintenanceActive if a maintenance situation requires a manual release of a fail-over
     *        freeze
     *
     * @return this
     */
    public Builder setMaintenanceActive(final boolean maintenanceActive) {

      return this.setMaintenanceActive(Boolean.valueOf(maintenanceActive));
    }


    /**
     * Get cs condition name.
     *
     * @return name of the condition
     */
    public PbOptional<CsObjectRecordName> getCsConditionName() {
      return this.csConditionName;
    }

    /**
     * Set cs condition name.
     *
     * @param name name of the condition
     *
     * @return this
     */
    public Builder setCsConditionName(final PbOptional<CsObjectRecordName> name) {
      PbArguments.checkNotNull(name, "csConditionName");

      this.csConditionName = name;

      return this;
    }

    /**
     * Set cs condition name.
     *
     * @param name name of the condition
     *
     * @return this
     */
    public Builder setCsConditionName(final CsObjectRecordName name) {
      return this.setCsConditionName(PbOptional.of(name));
    }

    /**
     * Set cs condition name.
     *
     * @param name name of the condition
     *
     * @return this
     */
    public Builder setCsConditionName(final String name) {
      return this.setCsConditionName(CsObjectRecordName.newInstance(name));
    }


    /**
     * Get link identifier.
     *
     * @return identifier of link for monitoring
     */
    public PbOptional<PbIdentifier> getLinkIdentifier() {
      return this.linkIdentifier;
    }

    /**
     * Set link identifier.
     *
     * @param identifier identifier of link for monitoring
     *
     * @return this
     */
    public Builder setLinkIdentifier(final PbOptional<PbIdentifier> identifier) {
      PbArguments.checkNotNull(identifier, "linkIdentifier");

      this.linkIdentifier = identifier;

      return this;
    }

    /**
     * Set link identifier.
     *
     * @param identifier identifier of link for monitoring
     *
     * @return this
     */
    public Builder setLinkIdentifier(final PbIdentifier identifier) {
      return this.setLinkIdentifier(PbOptional.of(identifier));
    }


    /**
     * Get link initial standby timeout.
     *
     * @return timeout value [ms]:
     *         <ol>
     *         <li><strong>not present</strong>: standby must be released manually
     *         <li><strong>present</strong>: value of maximal standby timeout (ms)
     *         </ol>
     */
    public PbDefaultable<PbOptional<PbIntPositive>> getLinkInitialStandbyTimeout() {
      return this.linkInitialStandbyTimeout;
    }

    /**
     * Set link initial standby timeout.
     *
     * @param initialStandbyTimeout value [ms]:
     *        <ol>
     *        <li><strong>not present</strong>: standby must be released manually
     *        <li><strong>present</strong>: value of maximal standby timeout (ms)
     *        </ol>
     *
     * @return this
     */
    public Builder setLinkInitialStandbyTimeout(
        final PbDefaultable<PbOptional<PbIntPositive>> initialStandbyTimeout) {

      this.linkInitialStandbyTimeout = initialStandbyTimeout;

      return this;
    }

    /**
     * Set link initial standby timeout.
     *
     * @param initialStandbyTimeout value [ms]:
     *        <ol>
     *        <li><strong>not present</strong>: standby must be released manually
     *        <li><strong>present</strong>: value of maximal standby timeout (ms)
     *        </ol>
     *
     * @return this
     */
    public Builder setLinkInitialStandbyTimeout(
        final PbOptional<PbIntPositive> initialStandbyTimeout) {

      return this.setLinkInitialStandbyTimeout(PbDefaultable.of(initialStandbyTimeout));
    }

    /**
     * Set link initial standby timeout.
     *
     * @param initialStandbyTimeout value [ms]
     *
     * @return this
     */
    public Builder setLinkInitialStandbyTimeout(final PbIntPositive initialStandbyTimeout) {

      return this.setLinkInitialStandbyTimeout(PbOptional.of(initialStandbyTimeout));
    }

    /**
     * Set link initial standby timeout.
     *
     * @param initialStandbyTimeout value [ms]
     *
     * @return this
     */
    public Builder setLinkInitialStandbyTimeout(final int initialStandbyTimeout) {

      // The int is passed to PbIntPositive.valueOf; use the optional overload to set "no timeout"
      // explicitly.
      return this.setLinkInitialStandbyTimeout(PbIntPositive.valueOf(initialStandbyTimeout));
    }


    /**
     * Get recovery cs condition name.
     *
     * @return name of the condition
     */
    public PbOptional<CsObjectRecordName> getRecoveryCsConditionName() {
      return this.recoveryCsConditionName;
    }

    /**
     * Set recovery cs condition name.
     *
     * @param name name of the condition
     *
     * @return this
     */
    public Builder setRecoveryCsConditionName(final PbOptional<CsObjectRecordName> name) {
      PbArguments.checkNotNull(name, "recoveryCsConditionName");

      this.recoveryCsConditionName = name;

      return this;
    }

    /**
     * Set recovery cs condition name.
     *
     * @param name name of the condition
     *
     * @return this
     */
    public Builder setRecoveryCsConditionName(final CsObjectRecordName name) {
      return this.setRecoveryCsConditionName(PbOptional.of(name));
    }

    /**
     * Set recovery cs condition name.
     *
     * @param name name of the condition
     *
     * @return this
     */
    public Builder setRecoveryCsConditionName(final String name) {
      return this.setRecoveryCsConditionName(CsObjectRecordName.newInstance(name));
    }


    /**
     * Get unknown options.
     *
     * @return store of unknown options
     */
    public PbStore getUnknownOptions() {
      return this.unknownOptions;
    }

    /**
     * Set unknown options.
     *
     * @param unknownOptions store of unknown options
     *
     * @return this
     */
    public Builder setUnknownOptions(final PbStore unknownOptions) {
      PbArguments.checkNotNull(unknownOptions, "unknownOptions");

      this.unknownOptions = unknownOptions;

      return this;
    }


    /**
     * Build new instance of standby options.
     *
     * @return new standby options instance
     */
    public AnStandbyStandbyOptions build() {
      return new AnStandbyStandbyOptions(this);
    }

    /**
     * Get options store of current builder state.
     *
     * @param explicit flag if all values should be set or only non-default entries are included
     *
     * @return store of options
     */
    public PbStore store(final boolean explicit) {
      return this.build().store(explicit);
    }


    /*- Object method overrides - */

    @Override
    public int hashCode() {
      // Equality and hashing go through a freshly built instance, so two builders are equal
      // exactly when the options they would build are equal.
      return this.build().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }

      if (!(obj instanceof Builder)) {
        return false;
      }

      final Builder other = (Builder)obj;
      return this.build().equals(other.build());
    }

    @Override
    public String toString() {
      return this.build().toString();
    }
  }
}
