package de.galberex.anfe.config.network_security_profile;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.base.OneOf;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbStoreField;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceKey;
import de.galberex.xzwo.cry.x509.CryX509Stack;
import de.galberex.xzwo.cry.x509.CryX509StackOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.ins.stack.InsStackCertificateFlag;
import de.galberex.xzwo.ins.stack.InsStackCryX509StackFallbackMode;
import de.galberex.xzwo.ins.stack.InsStackDefaults;
import de.galberex.xzwo.ins.stack.InsStackFlag;
import de.galberex.xzwo.ins.stack.InsStackOpensslSecurityLevel;
import de.galberex.xzwo.ins.stack.InsStackOptions;
import de.galberex.pb.PbFlagSet;

/**
 * Options of a Network Security Profile.
 */
public final class NetworkSecurityProfileOptions {
    /**
     * Built from a fresh Builder, so it holds the Builder's starting values: STANDARD defaults,
     * NOT_SET_UP, no private stack name, default private Digital Identity and Trust options, all
     * Defaultables at default and no unknown options.
     */
    private static final NetworkSecurityProfileOptions DEFAULT_INSTANCE = new NetworkSecurityProfileOptions(Builder.newInstance());
    private final InsStackDefaults defaults;
    private final OneOf<DigitalIdentityAndTrustSetUp, CsObjectRecordName> digitalIdentityAndTrustSetUpOrName;
    private final PbOptional<CsObjectRecordName> xzwoPrivateCryX509StackName;
    private final DigitalIdentityAndTrustOptions privateDigitalIdentityAndTrustOptions;
    private final PbDefaultable<InsStackOpensslSecurityLevel> opensslSecurityLevel;
    private final PbDefaultable<PbFlagSet<InsStackCertificateFlag>> certificateFlags;
    private final PbDefaultable<PbFlagSet<InsStackFlag>> flags;
    private final PbStore unknownOptions;

    /**
     * Cache for hashCode(). Zero means "not computed yet", so a profile whose hash really is 0
     * recomputes it on every call.
     */
    private int hash;

    /**
     * Returns the default instance of {@link NetworkSecurityProfileOptions}.
     *
     * @return the default instance.
     */
    public static NetworkSecurityProfileOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Tries to restore a {@link NetworkSecurityProfileOptions} from the given {@code store}.
     *
     * @param store the {@link Store} to restore the {@link NetworkSecurityProfileOptions} from.
     * @return The restored {@link NetworkSecurityProfileOptions}.
     */
    public static NetworkSecurityProfileOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Creates a {@link NetworkSecurityProfileOptions} from an {@link InsStackOptions} and a {@link CryX509Stack}.
     *
     * @param options    The {@link InsStackOptions}.
     * @param cryX509Stack The private {@link CryX509Stack} to use in {@link InsStackCryX509StackFallbackMode} BLANK, if any.
     * @return the {@link NetworkSecurityProfileOptions} that represents this combination.
     */
    public static NetworkSecurityProfileOptions fromXzwoOptions(final InsStackOptions options, final CryX509Stack cryX509Stack) {
        return fromXzwoOptions(options, PbOptional.of(cryX509Stack));
    }

    /**
     * Creates a {@link NetworkSecurityProfileOptions} from an {@link InsStackOptions} and a {@link CryX509Stack}.
     *
     * @param options    The {@link InsStackOptions}.
     * @param cryX509Stack The private {@link CryX509Stack} to use in {@link InsStackCryX509StackFallbackMode} BLANK, if any.
     * @return the {@link NetworkSecurityProfileOptions} that represents this combination.
     */
    public static NetworkSecurityProfileOptions fromXzwoOptions(final InsStackOptions options, final PbOptional<CryX509Stack> cryX509Stack) {
        PbArguments.checkNotNull(cryX509Stack, "cryX509Stack");
        PbOptional<CertificateIssuanceKey> identityCertificateIssuanceKey = PbOptional.empty();
        if (cryX509Stack.isPresent()) {
            // The identity issuance key is read from the stack's metadata under the sub-store
            // "anynodefe", then "identityCertificateIssuanceKey". If either level is missing, the
            // key stays empty.
            final PbOptional<PbStore> anynodefeStore = cryX509Stack.get().getMetaData().getStore("anynodefe");
            if (anynodefeStore.isPresent()) {
                final PbOptional<PbStore> identityCertificateIssuanceKeyStore = anynodefeStore.get().getStore("identityCertificateIssuanceKey");
                if (identityCertificateIssuanceKeyStore.isPresent()) {
                    try {
                        // If restoring fails with a PbRestorationException, the profile is still
                        // built, only without an identity issuance key.
                        identityCertificateIssuanceKey = PbOptional.of(CertificateIssuanceKey.restore(identityCertificateIssuanceKeyStore.get(), PbRestoreOptions.SERIALIZATION_INSTANCE));
                    } catch (PbRestorationException e) {
                        // ignore, give up trying
                    }
                }
            }
        }
        // The stack's config is passed on only when a stack is present. An absent stack leads the
        // Builder to NOT_SET_UP, to GENERATE, or to a named Digital Identity and Trust.
        PbOptional<CryX509StackOptions> config = PbOptional.empty();
        if (cryX509Stack.isPresent()) {
            config = PbOptional.of(cryX509Stack.get().getConfig());
        }
        return Builder.fromXzwoOptions(options, config, identityCertificateIssuanceKey).build();
    }

    /**
     * Creates a {@link NetworkSecurityProfileOptions} from an {@link InsStackOptions}, a private {@link CryX509StackOptions} and an optional {@link CertificateIssuanceKey} for the identity X.509 certificate.
     *
     * @param options                         The {@link InsStackOptions}.
     * @param cryX509StackOptions               The private {@link CryX509StackOptions} to use in {@link InsStackCryX509StackFallbackMode} BLANK, if any.
     * @param identityCertificateIssuanceKey The optional {@link CertificateIssuanceKey} for the identity X.509 certificate.
     * @return the {@link NetworkSecurityProfileOptions} that represents this combination.
     */
    public static NetworkSecurityProfileOptions fromXzwoOptions(final InsStackOptions options, final CryX509StackOptions cryX509StackOptions, final PbOptional<CertificateIssuanceKey> identityCertificateIssuanceKey) {
        return fromXzwoOptions(options, PbOptional.of(cryX509StackOptions), identityCertificateIssuanceKey);
    }

    /**
     * Creates a {@link NetworkSecurityProfileOptions} from an {@link InsStackOptions}, a private {@link CryX509StackOptions} and an optional {@link CertificateIssuanceKey} for the identity X.509 certificate.
     *
     * @param options                         The {@link InsStackOptions}.
     * @param cryX509StackOptions               The private {@link CryX509StackOptions} to use in {@link InsStackCryX509StackFallbackMode} BLANK, if any.
     * @param identityCertificateIssuanceKey The optional {@link CertificateIssuanceKey} for the identity X.509 certificate.
     * @return the {@link NetworkSecurityProfileOptions} that represents this combination.
     */
    public static NetworkSecurityProfileOptions fromXzwoOptions(final InsStackOptions options, final PbOptional<CryX509StackOptions> cryX509StackOptions, final PbOptional<CertificateIssuanceKey> identityCertificateIssuanceKey) {
        return Builder.fromXzwoOptions(options, cryX509StackOptions, identityCertificateIssuanceKey).build();
    }

    /**
     * Returns the default for {@link #getOpensslSecurityLevel()}.
     *
     * @return the {@link #getOpensslSecurityLevel()}-default.
     */
    public static InsStackOpensslSecurityLevel getOpensslSecurityLevelDefault() {
        return InsStackOptions.getOpensslSecurityLevelDefault();
    }

    /**
     * Returns the default for {@link #getCertificateFlags()}.
     *
     * @param defaults The {@link InsStackDefaults}.
     * @return the {@link #getCertificateFlags()}-default.
     */
    public static PbFlagSet<InsStackCertificateFlag> getCertificateFlagsDefault(final InsStackDefaults defaults) {
        return InsStackOptions.getCertificateFlagsDefault(defaults);
    }

    /**
     * Returns the default for {@link #getFlags()}.
     *
     * @return the {@link #getFlags()}-default.
     */
    public static PbFlagSet<InsStackFlag> getFlagsDefault() {
        return InsStackOptions.getFlagsDefault();
    }

    private NetworkSecurityProfileOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.defaults = builder.defaults;
        this.digitalIdentityAndTrustSetUpOrName = builder.digitalIdentityAndTrustSetUpOrName;
        this.xzwoPrivateCryX509StackName = builder.xzwoPrivateCryX509StackName;
        this.privateDigitalIdentityAndTrustOptions = builder.privateDigitalIdentityAndTrustOptions;
        this.opensslSecurityLevel = builder.opensslSecurityLevel;
        this.certificateFlags = builder.certificateFlags;
        this.flags = builder.flags;
        this.unknownOptions = builder.unknownOptions;
    }

    /**
     * Returns the {@link InsStackDefaults}.
     *
     * @return the {@link InsStackDefaults}.
     */
    public InsStackDefaults getDefaults() {
        return this.defaults;
    }

    /**
     * Which Digital Identity and Trust to use.
     * {@link DigitalIdentityAndTrustSetUp#NOT_SET_UP} uses none.
     * {@link DigitalIdentityAndTrustSetUp#SET_UP_BELOW} uses the private Digital Identity and Trust options.
     * {@link DigitalIdentityAndTrustSetUp#GENERATE} uses the {@link InsStackCryX509StackFallbackMode} DTLS_SRTP.
     * To use a Digital Identity and Trust that is configured elsewhere, specify the name of it.
     *
     * @return which Digital Identity and Trust to use.
     */
    public OneOf<DigitalIdentityAndTrustSetUp, CsObjectRecordName> getDigitalIdentityAndTrustSetUpOrName() {
        return this.digitalIdentityAndTrustSetUpOrName;
    }

    /**
     * Will be used, if {@link #getDigitalIdentityAndTrustSetUpOrName()} is set to {@link DigitalIdentityAndTrustSetUp#SET_UP_BELOW} or {@link DigitalIdentityAndTrustSetUp#GENERATE}; ignored otherwise.
     *
     * @return the private {@link CsObjectRecordName} to use in {@link InsStackCryX509StackFallbackMode} BLANK, if any.
     */
    public PbOptional<CsObjectRecordName> getXzwoPrivateCryX509StackName() {
        return this.xzwoPrivateCryX509StackName;
    }

    /**
     * Will be used, if {@link #getDigitalIdentityAndTrustSetUpOrName()} is set to {@link DigitalIdentityAndTrustSetUp#SET_UP_BELOW}; ignored otherwise.
     *
     * @return the private {@link DigitalIdentityAndTrustOptions} to use in {@link InsStackCryX509StackFallbackMode} BLANK, if any.
     */
    public DigitalIdentityAndTrustOptions getPrivateDigitalIdentityAndTrustOptions() {
        return this.privateDigitalIdentityAndTrustOptions;
    }

    /**
     * OpenSSL Security Level
     *
     * @return the {@link Defaultable} {@link InsStackOpensslSecurityLevel}.
     */
    public PbDefaultable<InsStackOpensslSecurityLevel> getOpensslSecurityLevel() {
        return this.opensslSecurityLevel;
    }

    /**
     * Choose, which X.509 flags to add. Use with caution!
     *
     * @return the {@link Defaultable}-{@link PbFlagSet} of {@link InsStackCertificateFlag}s.
     */
    public PbDefaultable<PbFlagSet<InsStackCertificateFlag>> getCertificateFlags() {
        return this.certificateFlags;
    }

    /**
     * Choose, which flags to set. Use with caution!
     *
     * @return the {@link Defaultable}-{@link PbFlagSet} of {@link InsStackFlag}s.
     */
    public PbDefaultable<PbFlagSet<InsStackFlag>> getFlags() {
        return this.flags;
    }

    /**
     * Options not known to this class. They are stored and preserved, but otherwise ignored.
     *
     * @return if any {@link StoreAddress}es of this category were present, their {@link StoreAddress}es and values as strings.
     */
    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * Converts the {@link NetworkSecurityProfileOptions} to a {@link Store}.
     *
     * @param includeDefaults    whether to include configuration settings at default values (useful to construct documentation)
     * @param includePrivateData whether to include potential private data (such as keys or passwords)
     * @return the full {@link Store}
     */
    public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Defaults are written only when they differ from STANDARD, unless includeDefaults is set.
        // restore() keeps the Builder's STANDARD when the address is absent, so leaving it out
        // does not change the result.
        if (!this.defaults.equals(InsStackDefaults.STANDARD) || includeDefaults) {
            storeBuilder.setValue(Values.DEFAULTS.getAddress(), this.defaults);
        }
        // Exactly one of the two addresses is written: the set-up keyword or the name. restore()
        // reads the set-up first and only falls back to the name when no set-up is stored.
        if (this.digitalIdentityAndTrustSetUpOrName.isValueV0()) {
            storeBuilder.setValue(Values.DIGITAL_IDENTITY_AND_TRUST_SET_UP.getAddress(), this.digitalIdentityAndTrustSetUpOrName.getValue0());
        } else {
            storeBuilder.setValue(Values.DIGITAL_IDENTITY_AND_TRUST_NAME.getAddress(), this.digitalIdentityAndTrustSetUpOrName.getValue1());
        }
        if (this.xzwoPrivateCryX509StackName.isPresent()) {
            storeBuilder.setValue(Values.XZWO_PRIVATE_CRY_X509_STACK_NAME.getAddress(), this.xzwoPrivateCryX509StackName.get());
        }
        // The private Digital Identity and Trust options are always written as a sub-store, even
        // when they are unused or at default. includeDefaults and includePrivateData are passed
        // through unchanged.
        storeBuilder.setStore(Stores.PRIVATE_DIGITAL_IDENTITY_AND_TRUST_OPTIONS.getAddress(), this.privateDigitalIdentityAndTrustOptions.store(includeDefaults, includePrivateData));
        if (!this.opensslSecurityLevel.isDefault() || includeDefaults) {
            // With includeDefaults, a default value is written as the concrete value it resolves
            // to. Stored that way, it is no longer distinguishable from an explicit setting.
            storeBuilder.setValue(Values.OPENSSL_SECURITY_LEVEL.getAddress(), this.opensslSecurityLevel.orDefault(getOpensslSecurityLevelDefault()));
        }
        if (!this.certificateFlags.isDefault() || includeDefaults) {
            // The certificate-flag default depends on this profile's InsStackDefaults, so changing
            // the defaults changes what a default certificateFlags resolves to.
            storeBuilder.setValue(Values.CERTIFICATE_FLAGS.getAddress(), this.certificateFlags.orDefault(getCertificateFlagsDefault(this.defaults)));
        }
        if (!this.flags.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.FLAGS.getAddress(), this.flags.orDefault(getFlagsDefault()));
        }
        // Unknown options are merged last, after all known addresses have been set.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * Returns an {@link InsStackOptions.Builder} from {@link InsStackOptions}.
     *
     * @return the {@link InsStackOptions.Builder}.
     */
    public InsStackOptions.Builder toXzwoBuilder() {
        // The InsStackDefaults and Defaultable settings are handed over unresolved, so
        // InsStackOptions keeps them as default or explicit exactly as they are here.
        final InsStackOptions.Builder builder = InsStackOptions.Builder.newInstance()
                                                       .setDefaults(this.defaults)
                                                       .setOpensslSecurityLevel(this.opensslSecurityLevel)
                                                       .setCertificateFlags(this.certificateFlags)
                                                       .setFlags(this.flags)
                                                       .setUnknownOptions(this.unknownOptions);

        if (this.digitalIdentityAndTrustSetUpOrName.isValueV0()) {
            // Mapping of the set-up to the stack: NOT_SET_UP gives BLANK with no stack name,
            // SET_UP_BELOW gives BLANK with the private stack name, and GENERATE gives DTLS_SRTP
            // with the private stack name.
            switch (this.digitalIdentityAndTrustSetUpOrName.getValue0()) {
                case NOT_SET_UP:
                    builder.setCryX509StackFallbackMode(InsStackCryX509StackFallbackMode.BLANK).setCryX509StackName(PbOptional.empty());
                    break;
                case SET_UP_BELOW:
                    builder.setCryX509StackFallbackMode(InsStackCryX509StackFallbackMode.BLANK).setCryX509StackName(this.xzwoPrivateCryX509StackName);
                    break;
                case GENERATE:
                    builder.setCryX509StackFallbackMode(InsStackCryX509StackFallbackMode.DTLS_SRTP).setCryX509StackName(this.xzwoPrivateCryX509StackName);
                    break;
                default:
                    // Reached only if DigitalIdentityAndTrustSetUp gains a constant that this
                    // switch does not handle.
                    throw new UnimplementedEnumError(this.digitalIdentityAndTrustSetUpOrName.getValue0());
            }
        } else {
            // A named Digital Identity and Trust is used as the stack name in BLANK mode. The
            // private stack name is ignored in that case.
            builder.setCryX509StackFallbackMode(InsStackCryX509StackFallbackMode.BLANK).setCryX509StackName(this.digitalIdentityAndTrustSetUpOrName.getValue1());
        }

        return builder;
    }

    /**
     * Returns an {@link InsStackOptions} from {@link NetworkSecurityProfileOptions}.
     *
     * @return the {@link InsStackOptions}.
     */
    public InsStackOptions toXzwo() {
        return toXzwoBuilder().build();
    }

    /**
     * Returns the private {@link CryX509StackOptions} to use, if any.
     */
    public PbOptional<CryX509StackOptions> tryToXzwoCryX509StackOptions() {
        // A named Digital Identity and Trust has no private stack options of its own.
        if (!this.digitalIdentityAndTrustSetUpOrName.isValueV0()) {
            return PbOptional.empty();
        }
        // Only SET_UP_BELOW yields private options. GENERATE returns empty even though it uses the
        // private stack name.
        switch (this.digitalIdentityAndTrustSetUpOrName.getValue0()) {
            case NOT_SET_UP:
                return PbOptional.empty();
            case SET_UP_BELOW:
                return PbOptional.of(this.privateDigitalIdentityAndTrustOptions.toXzwo());
            case GENERATE:
                return PbOptional.empty();
            default:
                throw new UnimplementedEnumError(this.digitalIdentityAndTrustSetUpOrName.getValue0());
        }
    }

    /**
     * Returns the relevant {@link DigitalIdentityAndTrustOptions}, if any: either the private ones, or those of the
     * Digital Identity and Trust looked up by name in the {@link ConfigStatusObjectTable}.
     *
     * @param objectTable the {@link ConfigStatusObjectTable}.
     * @return the relevant {@link DigitalIdentityAndTrustOptions}, if any.
     */
    public PbOptional<DigitalIdentityAndTrustOptions> getRelevantDigitalIdentityAndTrustOptions(final ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        if (this.digitalIdentityAndTrustSetUpOrName.isValueV0()) {
            switch (this.digitalIdentityAndTrustSetUpOrName.getValue0()) {
                case NOT_SET_UP:
                    return PbOptional.empty();
                case SET_UP_BELOW:
                    return PbOptional.of(this.privateDigitalIdentityAndTrustOptions);
                case GENERATE:
                    return PbOptional.empty();
                default:
                    throw new UnimplementedEnumError(this.digitalIdentityAndTrustSetUpOrName.getValue0());

            }
        } else {
            // A name that is not in the object table gives empty, the same result as NOT_SET_UP;
            // no error is raised.
            final PbOptional<DigitalIdentityAndTrust> digitalIdentityAndTrust = objectTable.digitalIdentityAndTrusts().get(this.digitalIdentityAndTrustSetUpOrName.getValue1());
            if (digitalIdentityAndTrust.isPresent()) {
                return PbOptional.of(digitalIdentityAndTrust.get().getConfig());
            }
            return PbOptional.empty();
        }
    }

    /**
     * Creates a new {@link Builder} instance with the data of this instance.
     *
     * @return the new {@link Builder}.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The cache is filled at most once per computed value. It is not synchronized; concurrent
        // callers can each compute the same result and store it.
        if (hash == 0) {
            final int prime = 31;
            int result = 1;
            result = prime * result + this.defaults.hashCode();
            result = prime * result + this.digitalIdentityAndTrustSetUpOrName.hashCode();
            result = prime * result + this.xzwoPrivateCryX509StackName.hashCode();
            result = prime * result + this.privateDigitalIdentityAndTrustOptions.hashCode();
            result = prime * result + this.opensslSecurityLevel.hashCode();
            result = prime * result + this.certificateFlags.hashCode();
            result = prime * result + this.flags.hashCode();
            result = prime * result + this.unknownOptions.hashCode();
            hash = result;
        }
        return hash;
    }

    @Override
    public boolean equals(final Object obj) {
        // fast path for reference comparison
        if (this == obj) {
            return true;
        }

        // cheap type test
        if (!(obj instanceof NetworkSecurityProfileOptions)) {
            return false;
        }

        final NetworkSecurityProfileOptions other = (NetworkSecurityProfileOptions) obj;
        // The hashes are compared only when both have already been computed, because 0 also means
        // "not yet cached". Different cached hashes prove the objects differ; equal hashes still
        // go on to the field-by-field comparison.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!this.defaults.equals(other.defaults)) {
            return false;
        }
        if (!this.digitalIdentityAndTrustSetUpOrName.equals(other.digitalIdentityAndTrustSetUpOrName)) {
            return false;
        }
        if (!this.xzwoPrivateCryX509StackName.equals(other.xzwoPrivateCryX509StackName)) {
            return false;
        }
        if (!this.privateDigitalIdentityAndTrustOptions.equals(other.privateDigitalIdentityAndTrustOptions)) {
            return false;
        }
        if (!this.opensslSecurityLevel.equals(other.opensslSecurityLevel)) {
            return false;
        }
        if (!this.certificateFlags.equals(other.certificateFlags)) {
            return false;
        }
        if (!this.flags.equals(other.flags)) {
            return false;
        }
        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    /**
     * Returns a string representation of this {@link NetworkSecurityProfileOptions}, i.e. the {@link Store#toString()}
     * of {@link #store(boolean, boolean)} without defaults and private data.
     *
     * @return a string representation of this {@link NetworkSecurityProfileOptions}.
     */
    @Override
    public String toString() {
        return store(false, false).toString();
    }

    /**
     * A {@link NetworkSecurityProfileOptions} builder.
     */
    public static final class Builder {
        /**
         * Creates a new {@link Builder} instance.
         *
         * @return the new {@link Builder}.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates a new {@link Builder} instance from a {@link NetworkSecurityProfileOptions} instance.
         *
         * @return the new {@link Builder}.
         */
        public static Builder copyOf(final NetworkSecurityProfileOptions source) {
            return new Builder(source);
        }

        /**
         * Tries to restore a {@link NetworkSecurityProfileOptions} {@link Builder} from the given {@code store}.
         *
         * @param store the {@link Store} to restore the {@link NetworkSecurityProfileOptions} {@link Builder} from.
         * @return The restored {@link NetworkSecurityProfileOptions} {@link Builder}.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();
            // The unknown options start as a copy of the whole store. Every address known through
            // Values and Stores is then deleted, so only unrecognised entries remain. A new Values
            // or Stores constant automatically stops being treated as unknown.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for (final PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            // Each known value is applied only when it parses. A missing or unparsable entry
            // leaves the Builder's starting value in place.
            final PbOptional<InsStackDefaults> defaults = InsStackDefaults.fromString(store.getValue(Values.DEFAULTS.getAddress()));
            if (defaults.isPresent()) {
                builder.setDefaults(defaults.get());
            }
            // The set-up keyword takes precedence over the name. If neither parses, the profile
            // stays NOT_SET_UP.
            final PbOptional<DigitalIdentityAndTrustSetUp> digitalIdentityAndTrustSetUp = DigitalIdentityAndTrustSetUp.fromString(store.getValue(Values.DIGITAL_IDENTITY_AND_TRUST_SET_UP.getAddress()));
            if (digitalIdentityAndTrustSetUp.isPresent()) {
                builder.setDigitalIdentityAndTrustSetUp(digitalIdentityAndTrustSetUp.get());
            } else {
                final PbOptional<CsObjectRecordName> digitalIdentityAndTrustName = CsObjectRecordName.fromString(store.getValue(Values.DIGITAL_IDENTITY_AND_TRUST_NAME.getAddress()));
                if (digitalIdentityAndTrustName.isPresent()) {
                    builder.setDigitalIdentityAndTrustName(digitalIdentityAndTrustName.get());
                }
            }
            final PbOptional<CsObjectRecordName> xzwoPrivateCryX509StackName = CsObjectRecordName.fromString(store.getValue(Values.XZWO_PRIVATE_CRY_X509_STACK_NAME.getAddress()));
            if (xzwoPrivateCryX509StackName.isPresent()) {
                builder.setXzwoPrivateCryX509StackName(xzwoPrivateCryX509StackName.get());
            }
            final PbOptional<PbStore> privateDigitalIdentityAndTrustOptionsStore = store.getStore(Stores.PRIVATE_DIGITAL_IDENTITY_AND_TRUST_OPTIONS.getAddress());
            if (privateDigitalIdentityAndTrustOptionsStore.isPresent()) {
                // When the sub-store is absent, the Builder keeps
                // DigitalIdentityAndTrustOptions.getDefaultInstance().
                builder.setPrivateDigitalIdentityAndTrustOptions(DigitalIdentityAndTrustOptions.restore(privateDigitalIdentityAndTrustOptionsStore.get()));
            }
            final PbOptional<InsStackOpensslSecurityLevel> opensslSecurityLevel = InsStackOpensslSecurityLevel.fromString(store.getValue(Values.OPENSSL_SECURITY_LEVEL.getAddress()));
            if (opensslSecurityLevel.isPresent()) {
                builder.setOpensslSecurityLevel(opensslSecurityLevel.get());
            }
            // A parse result that is default is not applied. The Builder's starting value is
            // already default, so applying it would give the same result.
            final PbDefaultable<PbFlagSet<InsStackCertificateFlag>> certificateFlags = PbFlagSet.parseDefaultable(store.getValue(Values.CERTIFICATE_FLAGS.getAddress()), InsStackCertificateFlag.values(), InsStackCertificateFlag.class);
            if (!certificateFlags.isDefault()) {
                builder.setCertificateFlags(certificateFlags);
            }
            final PbDefaultable<PbFlagSet<InsStackFlag>> flags = PbFlagSet.parseDefaultable(store.getValue(Values.FLAGS.getAddress()), InsStackFlag.values(), InsStackFlag.class);
            if (!flags.isDefault()) {
                builder.setFlags(flags);
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        /**
         * Creates a {@link Builder} from an {@link InsStackOptions} and a {@link CryX509StackOptions}.
         *
         * @param options                     The {@link InsStackOptions}.
         * @param cryX509StackOptions           The private {@link CryX509StackOptions} to use in {@link InsStackCryX509StackFallbackMode} BLANK, if any.
         * @param identityCertificateIssuanceKey The optional {@link CertificateIssuanceKey} for the identity X.509 certificate.
         * @return the {@link Builder} that represents this combination.
         */
        public static Builder fromXzwoOptions(final InsStackOptions options, final CryX509StackOptions cryX509StackOptions, final PbOptional<CertificateIssuanceKey> identityCertificateIssuanceKey) {
            return fromXzwoOptions(options, PbOptional.of(cryX509StackOptions), identityCertificateIssuanceKey);
        }

        /**
         * Creates a {@link Builder} from an {@link InsStackOptions} and a {@link CryX509StackOptions}.
         *
         * @param options                     The {@link InsStackOptions}.
         * @param cryX509StackOptions           The private {@link CryX509StackOptions} to use in {@link InsStackCryX509StackFallbackMode} BLANK, if any.
         * @param identityCertificateIssuanceKey The optional {@link CertificateIssuanceKey} for the identity X.509 certificate.
         * @return the {@link Builder} that represents this combination.
         */
        public static Builder fromXzwoOptions(final InsStackOptions options, final PbOptional<CryX509StackOptions> cryX509StackOptions, final PbOptional<CertificateIssuanceKey> identityCertificateIssuanceKey) {
            // The Optional wrappers themselves must be non-null. Absence is expressed with an
            // empty Optional.
            PbArguments.checkNotNull(options, "options");
            PbArguments.checkNotNull(cryX509StackOptions, "cryX509StackOptions");
            PbArguments.checkNotNull(identityCertificateIssuanceKey, "identityCertificateIssuanceKey");

            final Builder builder = Builder.newInstance();
            builder.setDefaults(options.getDefaults())
                    .setOpensslSecurityLevel(options.getOpensslSecurityLevel())
                    .setCertificateFlags(options.getCertificateFlags())
                    .setFlags(options.getFlags())
                    .setUnknownOptions(options.getUnknownOptions());
            // An unset fallback mode is resolved against the defaults of the given options. The
            // choice of set-up therefore depends on options.getDefaults().
            final InsStackCryX509StackFallbackMode fallbackMode = options.getCryX509StackFallbackMode()
                                                                          .orDefault(InsStackOptions.getCryX509StackFallbackModeDefault(options.getDefaults()));
            switch (fallbackMode) {
                case BLANK:
                    // In BLANK mode, the presence of private stack options decides between
                    // SET_UP_BELOW and NOT_SET_UP.
                    if (cryX509StackOptions.isPresent()) {
                        builder.setDigitalIdentityAndTrustSetUp(DigitalIdentityAndTrustSetUp.SET_UP_BELOW);
                    } else {
                        builder.setDigitalIdentityAndTrustSetUp(DigitalIdentityAndTrustSetUp.NOT_SET_UP);
                    }
                    break;
                case DTLS_SRTP:
                    builder.setDigitalIdentityAndTrustSetUp(DigitalIdentityAndTrustSetUp.GENERATE);
                    break;
                default:
                    throw new UnimplementedEnumError(fallbackMode);
            }
            // The identity issuance key is attached only when private stack options are present;
            // otherwise it is dropped. The stack name is then kept as the private stack name.
            if (cryX509StackOptions.isPresent()) {
                DigitalIdentityAndTrustOptions privateDigitalIdentityAndTrustOptions = DigitalIdentityAndTrustOptions.fromXzwo(cryX509StackOptions.get());
                privateDigitalIdentityAndTrustOptions = privateDigitalIdentityAndTrustOptions.newBuilder().setIdentityCertificateIssuanceKey(identityCertificateIssuanceKey).build();
                builder.setPrivateDigitalIdentityAndTrustOptions(privateDigitalIdentityAndTrustOptions)
                       .setXzwoPrivateCryX509StackName(options.getCryX509StackName());
            } else if (options.getCryX509StackName().isPresent()) {
                // Without private stack options, a present stack name replaces the set-up chosen
                // above with a named Digital Identity and Trust. This happens in every fallback
                // mode, DTLS_SRTP included, and toXzwoBuilder() then maps it to BLANK.
                builder.setDigitalIdentityAndTrustSetUpOrName(OneOf.ofV1(options.getCryX509StackName().get()));
            }
            return builder;
        }

        private InsStackDefaults defaults;
        private OneOf<DigitalIdentityAndTrustSetUp, CsObjectRecordName> digitalIdentityAndTrustSetUpOrName;
        private PbOptional<CsObjectRecordName> xzwoPrivateCryX509StackName;
        private DigitalIdentityAndTrustOptions privateDigitalIdentityAndTrustOptions;
        private PbDefaultable<InsStackOpensslSecurityLevel> opensslSecurityLevel;
        private PbDefaultable<PbFlagSet<InsStackCertificateFlag>> certificateFlags;
        private PbDefaultable<PbFlagSet<InsStackFlag>> flags;
        private PbStore unknownOptions;

        /**
         * These starting values are also what restore() leaves in place for absent entries, and
         * what DEFAULT_INSTANCE holds.
         */
        private Builder() {
            defaults = InsStackDefaults.STANDARD;
            digitalIdentityAndTrustSetUpOrName = OneOf.ofV0(DigitalIdentityAndTrustSetUp.NOT_SET_UP);
            xzwoPrivateCryX509StackName = PbOptional.empty();
            privateDigitalIdentityAndTrustOptions = DigitalIdentityAndTrustOptions.getDefaultInstance();
            opensslSecurityLevel = PbDefaultable.getDefault();
            certificateFlags = PbDefaultable.getDefault();
            flags = PbDefaultable.getDefault();
            unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Copies references only; the copy and the source share the same field objects.
         */
        private Builder(final NetworkSecurityProfileOptions source) {
            PbArguments.checkNotNull(source, "source");

            defaults = source.defaults;
            digitalIdentityAndTrustSetUpOrName = source.digitalIdentityAndTrustSetUpOrName;
            xzwoPrivateCryX509StackName = source.xzwoPrivateCryX509StackName;
            privateDigitalIdentityAndTrustOptions = source.privateDigitalIdentityAndTrustOptions;
            flags = source.flags;
            certificateFlags = source.certificateFlags;
            opensslSecurityLevel = source.opensslSecurityLevel;
            unknownOptions = source.unknownOptions;
        }

        public InsStackDefaults getDefaults() {
            return this.defaults;
        }

        /**
         * Sets the {@link InsStackDefaults}.
         *
         * @param defaults the {@link InsStackDefaults}.
         * @return this {@link Builder}.
         */
        public Builder setDefaults(final InsStackDefaults defaults) {
            PbArguments.checkNotNull(defaults, "defaults");

            this.defaults = defaults;
            return this;
        }

        public OneOf<DigitalIdentityAndTrustSetUp, CsObjectRecordName> getDigitalIdentityAndTrustSetUpOrName() {
            return this.digitalIdentityAndTrustSetUpOrName;
        }

        /**
         * Sets which Digital Identity and Trust to use.
         *
         * @see #getDigitalIdentityAndTrustSetUpOrName()
         */
        public Builder setDigitalIdentityAndTrustSetUpOrName(final OneOf<DigitalIdentityAndTrustSetUp, CsObjectRecordName> digitalIdentityAndTrustSetUpOrName) {
            PbArguments.checkNotNull(digitalIdentityAndTrustSetUpOrName, "digitalIdentityAndTrustSetUpOrName");

            this.digitalIdentityAndTrustSetUpOrName = digitalIdentityAndTrustSetUpOrName;
            return this;
        }

        /**
         * Sets which Digital Identity and Trust to use.
         *
         * @see #getDigitalIdentityAndTrustSetUpOrName()
         */
        public Builder setDigitalIdentityAndTrustSetUp(final DigitalIdentityAndTrustSetUp digitalIdentityAndTrustSetUp) {
            // Wrapped as the V0 side of the OneOf. This replaces any previously set name.
            return setDigitalIdentityAndTrustSetUpOrName(OneOf.ofV0(digitalIdentityAndTrustSetUp));
        }

        /**
         * Sets which Digital Identity and Trust to use.
         *
         * @see #getDigitalIdentityAndTrustSetUpOrName()
         */
        public Builder setDigitalIdentityAndTrustName(final CsObjectRecordName digitalIdentityAndTrustName) {
            // Wrapped as the V1 side of the OneOf. This replaces any previously set set-up
            // keyword.
            return setDigitalIdentityAndTrustSetUpOrName(OneOf.ofV1(digitalIdentityAndTrustName));
        }

        /**
         * Returns the private {@link CsObjectRecordName} to use in {@link InsStackCryX509StackFallbackMode} BLANK, if any.
         *
         * @see #getXzwoPrivateCryX509StackName()
         */
        public PbOptional<CsObjectRecordName> getXzwoPrivateCryX509StackName() {
            return this.xzwoPrivateCryX509StackName;
        }

        /**
         * Sets the private {@link CsObjectRecordName} to use in {@link InsStackCryX509StackFallbackMode} BLANK, if any.
         *
         * @see #getXzwoPrivateCryX509StackName()
         */
        public Builder setXzwoPrivateCryX509StackName(final PbOptional<CsObjectRecordName> xzwoPrivateCryX509StackName) {
            PbArguments.checkNotNull(xzwoPrivateCryX509StackName, "xzwoPrivateCryX509StackName");

            this.xzwoPrivateCryX509StackName = xzwoPrivateCryX509StackName;
            return this;
        }

        /**
         * Sets the private {@link CsObjectRecordName} to use in {@link InsStackCryX509StackFallbackMode} BLANK, if any.
         *
         * @see #getXzwoPrivateCryX509StackName()
         */
        public Builder setXzwoPrivateCryX509StackName(final CsObjectRecordName xzwoPrivateCryX509StackName) {
            return setXzwoPrivateCryX509StackName(PbOptional.of(xzwoPrivateCryX509StackName));
        }

        /**
         * Returns the private {@link DigitalIdentityAndTrustOptions} to use in {@link InsStackCryX509StackFallbackMode} BLANK, if any.
         *
         * @see #getPrivateDigitalIdentityAndTrustOptions()
         */
        public DigitalIdentityAndTrustOptions getPrivateDigitalIdentityAndTrustOptions() {
            return this.privateDigitalIdentityAndTrustOptions;
        }

        /**
         * Sets the private {@link DigitalIdentityAndTrustOptions} to use in {@link InsStackCryX509StackFallbackMode} BLANK, if any.
         *
         * @see #getPrivateDigitalIdentityAndTrustOptions()
         */
        public Builder setPrivateDigitalIdentityAndTrustOptions(final DigitalIdentityAndTrustOptions privateDigitalIdentityAndTrustOptions) {
            PbArguments.checkNotNull(privateDigitalIdentityAndTrustOptions, "privateDigitalIdentityAndTrustOptions");

            this.privateDigitalIdentityAndTrustOptions = privateDigitalIdentityAndTrustOptions;
            return this;
        }

        public PbDefaultable<InsStackOpensslSecurityLevel> getOpensslSecurityLevel() {
            return this.opensslSecurityLevel;
        }

        /**
         * Sets the {@link Defaultable} {@link InsStackOpensslSecurityLevel}.
         *
         * @see #getOpensslSecurityLevel()
         */
        public Builder setOpensslSecurityLevel(final PbDefaultable<InsStackOpensslSecurityLevel> opensslSecurityLevel) {
            PbArguments.checkNotNull(opensslSecurityLevel, "opensslSecurityLevel");

            this.opensslSecurityLevel = opensslSecurityLevel;
            return this;
        }

        /**
         * Sets the {@link InsStackOpensslSecurityLevel}.
         *
         * @see #getOpensslSecurityLevel()
         */
        public Builder setOpensslSecurityLevel(final InsStackOpensslSecurityLevel opensslSecurityLevel) {
            // Wrapped as an explicit value, so store() writes it even when it equals the default.
            return setOpensslSecurityLevel(PbDefaultable.of(opensslSecurityLevel));
        }

        public PbDefaultable<PbFlagSet<InsStackCertificateFlag>> getCertificateFlags() {
            return this.certificateFlags;
        }

        /**
         * Sets the {@link Defaultable}-{@link PbFlagSet} of {@link InsStackCertificateFlag}s.
         *
         * @see #getCertificateFlags()
         */
        public Builder setCertificateFlags(final PbDefaultable<PbFlagSet<InsStackCertificateFlag>> certificateFlags) {
            PbArguments.checkNotNull(certificateFlags, "certificateFlags");

            this.certificateFlags = certificateFlags;
            return this;
        }

        /**
         * Sets the {@link PbFlagSet} of {@link InsStackCertificateFlag}s.
         *
         * @see #getCertificateFlags()
         */
        public Builder setCertificateFlags(final PbFlagSet<InsStackCertificateFlag> certificateFlags) {
            return setCertificateFlags(PbDefaultable.of(certificateFlags));
        }

        /**
         * Sets the {@link PbFlagSet} containing the specified {@link InsStackCertificateFlag}s.
         *
         * @see #getCertificateFlags()
         */
        public Builder setCertificateFlags(final InsStackCertificateFlag certificateFlag0, final InsStackCertificateFlag... otherCertificateFlags) {
            PbArguments.checkNotNull(certificateFlag0, "certificateFlag0");
            PbArguments.checkNotNull(otherCertificateFlags, "otherCertificateFlags");

            // At least one flag must be given. To get an empty set, pass an empty PbFlagSet to the
            // other overload.
            return setCertificateFlags(PbFlagSet.of(certificateFlag0, otherCertificateFlags));
        }

        public PbDefaultable<PbFlagSet<InsStackFlag>> getFlags() {
            return this.flags;
        }

        /**
         * Sets the {@link Defaultable}-{@link PbFlagSet} of {@link InsStackFlag}s.
         *
         * @see #getFlags()
         */
        public Builder setFlags(final PbDefaultable<PbFlagSet<InsStackFlag>> flags) {
            PbArguments.checkNotNull(flags, "flags");

            this.flags = flags;
            return this;
        }

        /**
         * Sets the {@link PbFlagSet} containing of {@link InsStackFlag}s.
         *
         * @see #getFlags()
         */
        public Builder setFlags(final PbFlagSet<InsStackFlag> flags) {
            return setFlags(PbDefaultable.of(flags));
        }

        /**
         * Sets the {@link PbFlagSet} of the specified {@link InsStackFlag}s.
         *
         * @see #getFlags()
         */
        public Builder setFlags(final InsStackFlag flag0, final InsStackFlag... otherFlags) {
            PbArguments.checkNotNull(flag0, "flag0");
            PbArguments.checkNotNull(otherFlags, "otherFlags");

            // At least one flag must be given. To get an empty set, pass an empty PbFlagSet to the
            // other overload.
            return setFlags(PbFlagSet.of(flag0, otherFlags));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * Sets the unknown options. They are stored and preserved, but otherwise ignored.
         *
         * @param unknownOptions the undocumented options to store
         * @return {@link Builder} for chaining.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Builds a new {@link NetworkSecurityProfileOptions} with the specified data.
         *
         * @return the new {@link NetworkSecurityProfileOptions}.
         */
        public NetworkSecurityProfileOptions build() {
            return new NetworkSecurityProfileOptions(this);
        }

        /**
         * Converts the {@link Builder} to a {@link Store}.
         *
         * @param includeDefaults    whether to include configuration settings at default values (useful to construct documentation)
         * @param includePrivateData whether to include potential private data (such as keys or passwords)
         * @return the full {@link Store}
         */
        public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
            // Builds a fresh instance on every call. The Builder itself holds no serialized form.
            return build().store(includeDefaults, includePrivateData);
        }

        /**
         * Returns an {@link InsStackOptions.Builder} from {@link InsStackOptions}.
         *
         * @return the {@link InsStackOptions.Builder}.
         */
        public InsStackOptions.Builder toXzwoBuilder() {
            return build().toXzwoBuilder();
        }

        /**
         * Returns an {@link InsStackOptions} from {@link NetworkSecurityProfileOptions}.
         *
         * @return the {@link InsStackOptions}.
         */
        public InsStackOptions toXzwo() {
            return build().toXzwo();
        }

        /**
         * Returns the private {@link CryX509StackOptions} to use, if any.
         *
         * @see #tryToXzwoCryX509StackOptions()
         */
        public PbOptional<CryX509StackOptions> tryToXzwoCryX509StackOptions() {
            return build().tryToXzwoCryX509StackOptions();
        }

        @Override
        public int hashCode() {
            // Builds a new instance on every call, so the result is never cached. It changes
            // whenever a setter changes a field, so a Builder used as a hash key must not be
            // modified.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            // fast path for reference comparison
            if (this == obj) {
                return true;
            }

            // cheap type test
            if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) obj;
            // Builders are equal exactly when the options they would build are equal. Each
            // comparison builds two new instances.
            return build().equals(other.build());
        }

        /**
         * Returns a string representation of this {@link NetworkSecurityProfileOptions.Builder}, i.e. the
         * {@link Store#toString()} of {@link #store(boolean, boolean)} without defaults and private data.
         *
         * @return a string representation of this {@link NetworkSecurityProfileOptions.Builder}.
         */
        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Field of the corresponding option group.
     */
    public enum Values implements PbStoreField {
        /**
         * These strings are the stored addresses. Renaming one makes restore() treat the old entry
         * as an unknown option instead of reading it.
         */
        DEFAULTS("defaults"),
        DIGITAL_IDENTITY_AND_TRUST_SET_UP("digitalIdentityAndTrustSetUp"),
        DIGITAL_IDENTITY_AND_TRUST_NAME("digitalIdentityAndTrustName"),
        XZWO_PRIVATE_CRY_X509_STACK_NAME("xzwoPrivateCryX509StackName"),
        OPENSSL_SECURITY_LEVEL("opensslSecurityLevel"),
        CERTIFICATE_FLAGS("certificateFlags"),
        FLAGS("flags");

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Aggregations
     */
    private enum Stores implements PbStoreField {
        /**
         * The sub-store address for the private Digital Identity and Trust options. restore() also
         * deletes it from the unknown options.
         */
        PRIVATE_DIGITAL_IDENTITY_AND_TRUST_OPTIONS("privateDigitalIdentityAndTrustOptions");

        private final PbStoreAddress address;

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
