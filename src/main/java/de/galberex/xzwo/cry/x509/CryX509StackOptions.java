package de.galberex.xzwo.cry.x509;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.cry.x509.CryX509StackTrustMode;

/** Options for the stack. */
@SuppressWarnings("checkstyle:methodcount")
public final class CryX509StackOptions {

  /**
   * The shared default is built from a fresh builder, so every field holds its unset or empty
   * state.
   */
  private static final CryX509StackOptions DEFAULT_INSTANCE = new CryX509StackOptions(
      Builder.newInstance());

  /**
   * Returns the default instance.
   *
   * @return the default instance
   */
  public static CryX509StackOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * This must match the default that store() substitutes when withDefaults is true and the trust
   * mode is unset.
   */
  private static final CryX509StackTrustMode TRUST_MODE_DEFAULT = CryX509StackTrustMode.FIXED;

  /**
   * Returns the default trust mode.
   *
   * @return the default trust mode
   */
  public static CryX509StackTrustMode getTrustModeDefault() {
    return TRUST_MODE_DEFAULT;
  }

  /**
   * Restores stack options from the given store.
   *
   * @param store
   *          the store to restore from
   * @return the restored stack options
   */
  public static CryX509StackOptions restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  /**
   * Returns the default identityMode.
   *
   * @return the identityMode
   */
  public static CryX509StackIdentityMode getIdentityModeDefault() {
    return CryX509StackIdentityMode.FIXED;
  }

  private final PbDefaultable<CryX509StackIdentityMode> identityMode;

  /**
   * Returns the identityMode.
   *
   * @return the identityMode
   */
  public PbDefaultable<CryX509StackIdentityMode> getIdentityMode() {
    return this.identityMode;
  }

  private final PbOptional<CryX509Identity> identity;

  /**
   * Returns the identity.
   *
   * @return the identity
   */
  public PbOptional<CryX509Identity> getIdentity() {
    return this.identity;
  }

  private final PbOptional<PbIdentifier> identityVaultIdentifier;

  /**
   * Returns if present, the identifier for the vaulted identity.
   *
   * @return the identityVaultIdentifier
   */
  public PbOptional<PbIdentifier> getIdentityVaultIdentifier() {
    return this.identityVaultIdentifier;
  }

  private final PbDefaultable<CryX509StackTrustMode> trustMode;

  /**
   * Returns the trustMode.
   *
   * @return the trustMode
   */
  public PbDefaultable<CryX509StackTrustMode> getTrustMode() {
    return this.trustMode;
  }

  private final CryX509CertificateList synchronizedTrustedCertificates;

  /**
   * Returns the synchronizedTrustedCertificates.
   *
   * @return the synchronizedTrustedCertificates
   */
  public CryX509CertificateList getSynchronizedTrustedCertificates() {
    return this.synchronizedTrustedCertificates;
  }

  private final CryX509CertificateList trustedCertificates;

  /**
   * Returns the trustedCertificates.
   *
   * @return the trustedCertificates
   */
  public CryX509CertificateList getTrustedCertificates() {
    return this.trustedCertificates;
  }

  private final CryX509SanList trustedSans;

  /**
   * Returns the trustedSans.
   *
   * @return the trustedSans
   */
  public CryX509SanList getTrustedSans() {
    return this.trustedSans;
  }

  /**
   * Returns the default trustIdentity.
   *
   * @return the trustIdentity
   */
  public static boolean getTrustIdentityDefault() {
    return false;
  }

  private final PbDefaultable<Boolean> trustIdentity;

  /**
   * Returns the trustIdentity.
   *
   * @return the trustIdentity
   */
  public PbDefaultable<Boolean> getTrustIdentity() {
    return this.trustIdentity;
  }

  /**
   * Returns the default policyFlags.
   *
   * @return the policyFlags
   */
  public static PbFlagSet<CryX509PolicyFlag> getPolicyFlagsDefault() {
    return PbFlagSet.getEmptyInstance();
  }

  private final PbDefaultable<PbFlagSet<CryX509PolicyFlag>> policyFlags;

  /**
   * Returns the policyFlags.
   *
   * @return the policyFlags
   */
  public PbDefaultable<PbFlagSet<CryX509PolicyFlag>> getPolicyFlags() {
    return this.policyFlags;
  }

  private final PbStore unknownOptions;

  /**
   * Returns the unknownOptions.
   *
   * @return the unknownOptions
   */
  public PbStore getUnknownOptions() {
    return this.unknownOptions;
  }

  /**
   * Creates the options from the given builder.
   *
   * @param builder
   *          the options builder
   */
  private CryX509StackOptions(final CryX509StackOptions.Builder builder) {

    // Fields are copied by reference. Immutability therefore depends on the builder values
    // themselves not changing.
    PbArguments.checkNotNull(builder, "builder");

    this.identityMode = builder.identityMode;
    this.identity = builder.identity;
    this.identityVaultIdentifier = builder.identityVaultIdentifier;
    this.trustMode = builder.trustMode;
    this.synchronizedTrustedCertificates = builder.synchronizedTrustedCertificates;
    this.trustedCertificates = builder.trustedCertificates;
    this.trustedSans = builder.trustedSans;
    this.trustIdentity = builder.trustIdentity;
    this.policyFlags = builder.policyFlags;
    this.unknownOptions = builder.unknownOptions;
  }

  /**
   * These are the scalar keys. Restore deletes them with delValue, so a new scalar field must be
   * added here or it will also be kept as an unknown option.
   */
  private enum Values implements PbStoreField {
    IDENTITY_MODE("identityMode"),

    IDENTITY_VAULT_IDENTIFIER("identityVaultIdentifier"),

    TRUST_IDENTITY("trustIdentity"),

    POLICY_FLAGS("policyFlags"),

    TRUST_MODE("trustMode");

    private final PbStoreAddress address;

    private Values(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }

  /**
   * These are the nested-store keys. Restore deletes them with delStore, so a new sub-store field
   * must be added here.
   */
  private enum Stores implements PbStoreField {
    IDENTITY("identity"),

    SYNCHRONIZED_TRUSTED_CERTIFICATES("synchronizedTrustedCertificates"),

    TRUSTED_CERTIFICATES("trustedCertificates"),

    TRUSTED_SANS("trustedSans");

    private final PbStoreAddress address;

    private Stores(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }

  /**
   * Converts the stack options to a store.
   *
   * @param withDefaults
   *          if true, also store default values
   * @param withSecrets
   *          if true, also store secret values
   * @return the options as store
   */
  public PbStore store(final boolean withDefaults, final boolean withSecrets) {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    // A value that was never set is left out unless withDefaults is true, and then the default is
    // written in its place. For example, an unset identity mode is stored as FIXED only when
    // withDefaults is true.
    if (!this.identityMode.isDefault() || withDefaults) {
      storeBuilder.setValue(
          CryX509StackOptions.Values.IDENTITY_MODE.getAddress(),
          this.identityMode.orDefault(CryX509StackOptions.getIdentityModeDefault()));
    }
    // The identity is written only when secrets are requested. A store made with withSecrets false
    // therefore loses the identity on restore, while the vault identifier below is always kept.
    if (this.identity.isPresent() && withSecrets) {
      storeBuilder.setStore(
          CryX509StackOptions.Stores.IDENTITY.getAddress(),
          this.identity.get().store(withSecrets));
    }
    // The vault identifier is written whenever present, whatever withDefaults and withSecrets are,
    // so it outlives a non-secret round trip.
    if (this.identityVaultIdentifier.isPresent()) {
      storeBuilder.setValue(
          CryX509StackOptions.Values.IDENTITY_VAULT_IDENTIFIER.getAddress(),
          this.identityVaultIdentifier.get());
    }
    if (!this.trustMode.isDefault() || withDefaults) {
      storeBuilder.setValue(
          CryX509StackOptions.Values.TRUST_MODE.getAddress(),
          this.trustMode.orDefault(CryX509StackOptions.getTrustModeDefault()));
    }
    // An empty certificate list is never written. On restore a missing store leaves the builder's
    // empty instance, so empty and absent read back as the same thing.
    if (!this.synchronizedTrustedCertificates.isEmpty()) {
      storeBuilder.setStore(
          CryX509StackOptions.Stores.SYNCHRONIZED_TRUSTED_CERTIFICATES.getAddress(),
          this.synchronizedTrustedCertificates.store());
    }
    if (!this.trustedCertificates.isEmpty()) {
      storeBuilder.setStore(
          CryX509StackOptions.Stores.TRUSTED_CERTIFICATES.getAddress(),
          this.trustedCertificates.store());
    }
    if (!this.trustedSans.isEmpty()) {
      storeBuilder.setStore(
          CryX509StackOptions.Stores.TRUSTED_SANS.getAddress(),
          this.trustedSans.store());
    }
    if (!this.trustIdentity.isDefault() || withDefaults) {
      storeBuilder.setValueBool(
          CryX509StackOptions.Values.TRUST_IDENTITY.getAddress(),
          this.trustIdentity.orDefault(CryX509StackOptions.getTrustIdentityDefault()));
    }
    if (!this.policyFlags.isDefault() || withDefaults) {
      storeBuilder.setValue(
          CryX509StackOptions.Values.POLICY_FLAGS.getAddress(),
          this.policyFlags.orDefault(CryX509StackOptions.getPolicyFlagsDefault()));
    }
    // Unknown options are merged last, after all known fields. With the true flag they can
    // overwrite known keys written above, but restore() strips those keys first, so a clash only
    // arises from a store passed in through setUnknownOptions.
    storeBuilder.merge(this.unknownOptions, true);

    return storeBuilder.build();
  }

  /**
   * Returns a new builder initialized with a copy of these options.
   *
   * @return a new stack options builder
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /** A builder for stack options. */
  public static final class Builder {

    /**
     * Returns a new builder.
     *
     * @return a new builder
     */
    public static Builder newInstance() {
      return new Builder();
    }

    /**
     * Creates a builder, copies attributes from the source.
     *
     * @param source
     *          the source to copy from
     * @return the builder copy
     */
    public static Builder copyOf(final CryX509StackOptions source) {
      return new Builder(source);
    }

    /**
     * Restores a stack options builder from the given store.
     *
     * @param store
     *          the store to restore from
     * @return the restored builder
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = Builder.newInstance();

      // Unknown options start as a full copy of the input store with every known value and
      // sub-store address removed. Whatever is left over is carried along, so store() can write it
      // back and keys this class does not model survive a restore/store round trip.
      final de.galberex.pb.PbStore.Builder unknownOptionsBuilder = store.newBuilder();
      for (final CryX509StackOptions.Values field : CryX509StackOptions.Values.values()) {
        unknownOptionsBuilder.delValue(field.getAddress());
      }
      for (final CryX509StackOptions.Stores field : CryX509StackOptions.Stores.values()) {
        unknownOptionsBuilder.delStore(field.getAddress());
      }

      final PbOptional<CryX509StackIdentityMode> identityMode =
          CryX509StackIdentityMode.fromString(store.getValue(
              CryX509StackOptions.Values.IDENTITY_MODE.getAddress()));
      // An identity mode that is missing or does not match any enum name is skipped without error,
      // and the field keeps its default.
      if (identityMode.isPresent()) {
        builder.setIdentityMode(identityMode.get());
      }

      final PbOptional<PbStore> identityStore =
          store.getStore(CryX509StackOptions.Stores.IDENTITY.getAddress());
      if (identityStore.isPresent()) {
        // A present identity sub-store is restored no matter what withSecrets was when it was
        // written.
        builder.setIdentity(CryX509Identity.restore(identityStore.get()));
      }

      final PbOptional<PbIdentifier> identityVaultIdentifier = PbIdentifier.fromString(store
          .getValue(CryX509StackOptions.Values.IDENTITY_VAULT_IDENTIFIER.getAddress()));
      // The optional is passed through as a whole, so the PbOptional overload is used here and not
      // the one that wraps a bare identifier.
      if (identityVaultIdentifier.isPresent()) {
        builder.setIdentityVaultIdentifier(identityVaultIdentifier);
      }

      final PbOptional<CryX509StackTrustMode> trustMode =
          CryX509StackTrustMode.fromString(store.getValue(
              CryX509StackOptions.Values.TRUST_MODE.getAddress()));
      if (trustMode.isPresent()) {
        builder.setTrustMode(trustMode.get());
      }

      final PbOptional<PbStore> synchronizedTrustedCertificatesStore =
          store.getStore(CryX509StackOptions.Stores.SYNCHRONIZED_TRUSTED_CERTIFICATES
              .getAddress());
      if (synchronizedTrustedCertificatesStore.isPresent()) {
        builder.setSynchronizedTrustedCertificates(
            CryX509CertificateList.restore(synchronizedTrustedCertificatesStore.get()));
      }

      final PbOptional<PbStore> trustedCertificatesStore =
          store.getStore(CryX509StackOptions.Stores.TRUSTED_CERTIFICATES.getAddress());
      if (trustedCertificatesStore.isPresent()) {
        builder.setTrustedCertificates(
            CryX509CertificateList.restore(trustedCertificatesStore.get()));
      }

      final PbOptional<PbStore> trustedSansStore =
          store.getStore(CryX509StackOptions.Stores.TRUSTED_SANS.getAddress());
      if (trustedSansStore.isPresent()) {
        builder.setTrustedSans(CryX509SanList.restore(trustedSansStore.get()));
      }

      final PbOptional<Boolean> trustIdentity =
          store.getValueBool(CryX509StackOptions.Values.TRUST_IDENTITY.getAddress());
      if (trustIdentity.isPresent()) {
        builder.setTrustIdentity(trustIdentity.get());
      }

      final PbDefaultable<PbFlagSet<CryX509PolicyFlag>> policyFlags = PbFlagSet.parseDefaultable(
          store.getValue(
              CryX509StackOptions.Values.POLICY_FLAGS.getAddress()),
          CryX509PolicyFlag.values(),
          CryX509PolicyFlag.class);
      // Only a non-default parse result is taken over. A missing value leaves the builder's own
      // default in place, so an unset field stays unset after restore.
      if (!policyFlags.isDefault()) {
        builder.setPolicyFlags(policyFlags);
      }

      builder.setUnknownOptions(unknownOptionsBuilder.build());

      return builder;
    }

    private PbDefaultable<CryX509StackIdentityMode> identityMode = PbDefaultable.getDefault();
    private PbOptional<CryX509Identity> identity = PbOptional.empty();
    private PbOptional<PbIdentifier> identityVaultIdentifier = PbOptional.empty();
    private PbDefaultable<CryX509StackTrustMode> trustMode = PbDefaultable.getDefault();
    private CryX509CertificateList synchronizedTrustedCertificates =
        CryX509CertificateList.getEmptyInstance();
    private CryX509CertificateList trustedCertificates = CryX509CertificateList.getEmptyInstance();
    private CryX509SanList trustedSans = CryX509SanList.getEmptyInstance();
    private PbDefaultable<Boolean> trustIdentity = PbDefaultable.getDefault();
    private PbDefaultable<PbFlagSet<CryX509PolicyFlag>> policyFlags = PbDefaultable.getDefault();
    private PbStore unknownOptions = PbStore.getEmptyInstance();

    /** Creates a builder with default attributes. */
    private Builder() {
    }

    /**
     * Creates a builder, copies attributes from the source.
     *
     * @param source
     *          the source to copy from
     */
    private Builder(final CryX509StackOptions source) {
      PbArguments.checkNotNull(source, "source");
      // This copies references, not deep values, so the copy and the source share the same field
      // objects.
      this.identityMode = source.identityMode;
      this.identity = source.identity;
      this.identityVaultIdentifier = source.identityVaultIdentifier;
      this.trustMode = source.trustMode;
      this.synchronizedTrustedCertificates = source.synchronizedTrustedCertificates;
      this.trustedCertificates = source.trustedCertificates;
      this.trustedSans = source.trustedSans;
      this.trustIdentity = source.trustIdentity;
      this.policyFlags = source.policyFlags;
      this.unknownOptions = source.unknownOptions;
    }

    /**
     * Returns the identityMode.
     *
     * @return the identityMode
     */
    public PbDefaultable<CryX509StackIdentityMode> getIdentityMode() {
      return this.identityMode;
    }

    /**
     * Sets the identityMode.
     *
     * @param identityMode
     *          the new identityMode
     * @return this builder
     */
    public Builder setIdentityMode(
      final PbDefaultable<CryX509StackIdentityMode> identityMode) {
      PbArguments.checkNotNull(identityMode, "identityMode");
      this.identityMode = identityMode;
      return this;
    }

    /**
     * Sets the identityMode.
     *
     * @param identityMode
     *          the new identityMode
     * @return this builder
     */
    public Builder setIdentityMode(final CryX509StackIdentityMode identityMode) {
      // This wraps a concrete value, so after this call the field no longer counts as default,
      // even if the value equals the default.
      return setIdentityMode(PbDefaultable.of(identityMode));
    }

    /**
     * Returns the identity.
     *
     * @return the identity
     */
    public PbOptional<CryX509Identity> getIdentity() {
      return this.identity;
    }

    /**
     * Sets the identity.
     *
     * @param identity
     *          the new identity
     * @return this builder
     */
    public Builder setIdentity(final PbOptional<CryX509Identity> identity) {
      PbArguments.checkNotNull(identity, "identity");
      this.identity = identity;
      return this;
    }

    /**
     * Sets the identity.
     *
     * @param identity
     *          the new identity
     * @return this builder
     */
    public Builder setIdentity(final CryX509Identity identity) {
      return setIdentity(PbOptional.of(identity));
    }

    /**
     * Returns the vaulted identity identifier if present.
     *
     * @return the identityVaultIdentifier
     */
    public PbOptional<PbIdentifier> getIdentityVaultIdentifier() {
      return this.identityVaultIdentifier;
    }

    /**
     * Sets the identityVaultIdentifier.
     *
     * @param identityVaultIdentifier
     *          the new identityVaultIdentifier
     * @return this builder
     */
    public Builder setIdentityVaultIdentifier(
      final PbOptional<PbIdentifier> identityVaultIdentifier) {
      PbArguments.checkNotNull(identityVaultIdentifier, "identityVaultIdentifier");
      this.identityVaultIdentifier = identityVaultIdentifier;
      return this;
    }

    /**
     * Sets the identityVaultIdentifier.
     *
     * @param identityVaultIdentifier
     *          the new identityVaultIdentifier
     * @return this builder
     */
    public Builder setIdentityVaultIdentifier(final PbIdentifier identityVaultIdentifier) {
      return setIdentityVaultIdentifier(PbOptional.of(identityVaultIdentifier));
    }

    /**
     * Returns the trustMode.
     *
     * @return the trustMode
     */
    public PbDefaultable<CryX509StackTrustMode> getTrustMode() {
      return this.trustMode;
    }

    /**
     * Sets the trustMode.
     *
     * @param trustMode
     *          the new trustMode
     * @return this builder
     */
    public Builder setTrustMode(
      final PbDefaultable<CryX509StackTrustMode> trustMode) {
      PbArguments.checkNotNull(trustMode, "trustMode");
      this.trustMode = trustMode;
      return this;
    }

    /**
     * Sets the trustMode.
     *
     * @param trustMode
     *          the new trustMode
     * @return this builder
     */
    public Builder setTrustMode(final CryX509StackTrustMode trustMode) {
      return setTrustMode(PbDefaultable.of(trustMode));
    }

    /**
     * Returns the synchronizedTrustedCertificates.
     *
     * @return the synchronizedTrustedCertificates
     */
    public CryX509CertificateList getSynchronizedTrustedCertificates() {
      return this.synchronizedTrustedCertificates;
    }

    /**
     * Sets the synchronizedTrustedCertificates.
     *
     * @param synchronizedTrustedCertificates
     *          the new synchronizedTrustedCertificates
     * @return this builder
     */
    public Builder setSynchronizedTrustedCertificates(
      final CryX509CertificateList synchronizedTrustedCertificates) {
      PbArguments.checkNotNull(synchronizedTrustedCertificates, "synchronizedTrustedCertificates");
      this.synchronizedTrustedCertificates = synchronizedTrustedCertificates;
      return this;
    }

    /**
     * Returns the trustedCertificates.
     *
     * @return the trustedCertificates
     */
    public CryX509CertificateList getTrustedCertificates() {
      return this.trustedCertificates;
    }

    /**
     * Sets the trustedCertificates.
     *
     * @param trustedCertificates
     *          the new trustedCertificates
     * @return this builder
     */
    public Builder setTrustedCertificates(
      final CryX509CertificateList trustedCertificates) {
      PbArguments.checkNotNull(trustedCertificates, "trustedCertificates");
      this.trustedCertificates = trustedCertificates;
      return this;
    }

    /**
     * Returns the trustedSans.
     *
     * @return the trustedSans
     */
    public CryX509SanList getTrustedSans() {
      return this.trustedSans;
    }

    /**
     * Sets the trustedSans.
     *
     * @param trustedSans
     *          the new trustedSans
     * @return this builder
     */
    public Builder setTrustedSans(
      final CryX509SanList trustedSans) {
      PbArguments.checkNotNull(trustedSans, "trustedSans");
      this.trustedSans = trustedSans;
      return this;
    }

    /**
     * Returns the trustIdentity.
     *
     * @return the trustIdentity
     */
    public PbDefaultable<Boolean> getTrustIdentity() {
      return this.trustIdentity;
    }

    /**
     * Sets the trustIdentity.
     *
     * @param trustIdentity
     *          the new trustIdentity
     * @return this builder
     */
    public Builder setTrustIdentity(
      final PbDefaultable<Boolean> trustIdentity) {
      PbArguments.checkNotNull(trustIdentity, "trustIdentity");
      this.trustIdentity = trustIdentity;
      return this;
    }

    /**
     * Sets the trustIdentity.
     *
     * @param trustIdentity
     *          the new trustIdentity
     * @return this builder
     */
    public Builder setTrustIdentity(final Boolean trustIdentity) {
      return setTrustIdentity(PbDefaultable.of(trustIdentity));
    }

    /**
     * Returns the policyFlags.
     *
     * @return the policyFlags
     */
    public PbDefaultable<PbFlagSet<CryX509PolicyFlag>> getPolicyFlags() {
      return this.policyFlags;
    }

    /**
     * Sets the policyFlags.
     *
     * @param policyFlags
     *          the new policyFlags
     * @return this builder
     */
    public Builder setPolicyFlags(
      final PbDefaultable<PbFlagSet<CryX509PolicyFlag>> policyFlags) {
      PbArguments.checkNotNull(policyFlags, "policyFlags");
      this.policyFlags = policyFlags;
      return this;
    }

    /**
     * Sets the policyFlags.
     *
     * @param policyFlags
     *          the new policyFlags
     * @return this builder
     */
    public Builder setPolicyFlags(final PbFlagSet<CryX509PolicyFlag> policyFlags) {
      return setPolicyFlags(PbDefaultable.of(policyFlags));
    }

    /**
     * Sets the policyFlags.
     *
     * @param policyFlag0
     *          the first policy flag
     * @param otherPolicyFlags
     *          further policy flags
     * @return this builder
     */
    public Builder setPolicyFlags(
        final CryX509PolicyFlag policyFlag0,
        final CryX509PolicyFlag... otherPolicyFlags) {
      PbArguments.checkNotNull(policyFlag0, "policyFlag0");
      // The null check covers only the varargs array itself, not the elements inside it.
      PbArguments.checkNotNull(otherPolicyFlags, "otherPolicyFlags");
      return setPolicyFlags(PbFlagSet.of(policyFlag0, otherPolicyFlags));
    }

    /**
     * Returns the unknownOptions.
     *
     * @return the unknownOptions
     */
    public PbStore getUnknownOptions() {
      return this.unknownOptions;
    }

    /**
     * Sets the unknownOptions.
     *
     * @param unknownOptions
     *          the new unknownOptions
     * @return this builder
     */
    public Builder setUnknownOptions(final PbStore unknownOptions) {
      PbArguments.checkNotNull(unknownOptions, "unknownOptions");
      this.unknownOptions = unknownOptions;
      return this;
    }

    /**
     * Builds a new options instance from the builder.
     *
     * @return the new stack options
     */
    public CryX509StackOptions build() {
      return new CryX509StackOptions(this);
    }

    /**
     * Converts the stack options to a store.
     *
     * @param withDefaults
     *          if true, also store default values
     * @param withSecrets
     *          if true, also store secret values
     * @return the options as store
     */
    public PbStore store(final boolean withDefaults, final boolean withSecrets) {
      // Each call builds a new options instance and stores that. The builder itself stays
      // unchanged.
      return build().store(withDefaults, withSecrets);
    }

    /** {@inheritDoc}} */
    @Override
    public int hashCode() {
      // Hashing, equality and text for a builder are delegated to a freshly built snapshot, so two
      // builders are equal exactly when their current options would be equal.
      return build().hashCode();
    }

    /** {@inheritDoc}} */
    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Builder)) {
        return false;
      }
      final Builder other = (Builder) obj;
      return build().equals(other.build());
    }

    /** {@inheritDoc}} */
    @Override
    public String toString() {
      return build().toString();
    }
  }

  /** Cached hash code, 0 if not yet computed. */
  private int hash = 0;

  /** {@inheritDoc}} */
  @Override
  public int hashCode() {
    // The hash is computed lazily and cached, which is sound only because every field is final and
    // set once from the builder. A result that happens to be 0 is never cached and is recomputed
    // on each call, which costs time but gives the same value.
    if (this.hash == 0) {

      int result = 1;
      result = 31 * result + this.identityMode.hashCode();
      result = 31 * result + this.identity.hashCode();
      result = 31 * result + this.identityVaultIdentifier.hashCode();
      result = 31 * result + this.trustMode.hashCode();
      result = 31 * result + this.synchronizedTrustedCertificates.hashCode();
      result = 31 * result + this.trustedCertificates.hashCode();
      result = 31 * result + this.trustedSans.hashCode();
      result = 31 * result + this.trustIdentity.hashCode();
      result = 31 * result + this.policyFlags.hashCode();
      result = 31 * result + this.unknownOptions.hashCode();

      this.hash = result;
    }

    return this.hash;
  }

  /** {@inheritDoc}} */
  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof CryX509StackOptions)) {
      return false;
    }
    final CryX509StackOptions other = (CryX509StackOptions) obj;

    // Both hashes are compared only when both have already been computed. A zero hash means "not
    // yet known", so an uncomputed side never causes a false mismatch.
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
      return false;
    }

    if (!this.identityMode.equals(other.identityMode)) {
      return false;
    }
    if (!this.identity.equals(other.identity)) {
      return false;
    }
    if (!this.identityVaultIdentifier.equals(other.identityVaultIdentifier)) {
      return false;
    }
    if (!this.trustMode.equals(other.trustMode)) {
      return false;
    }
    if (!this.synchronizedTrustedCertificates.equals(other.synchronizedTrustedCertificates)) {
      return false;
    }
    if (!this.trustedCertificates.equals(other.trustedCertificates)) {
      return false;
    }
    if (!this.trustedSans.equals(other.trustedSans)) {
      return false;
    }
    if (!this.trustIdentity.equals(other.trustIdentity)) {
      return false;
    }
    if (!this.policyFlags.equals(other.policyFlags)) {
      return false;
    }
    if (!this.unknownOptions.equals(other.unknownOptions)) {
      return false;
    }

    return true;
  }

  /** {@inheritDoc}} */
  @Override
  public String toString() {
    // Text output leaves out both defaults and secrets, so the identity never shows up in it.
    return store(false, false).toString();
  }
}
