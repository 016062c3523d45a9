/*
 * Holds an immutable set of authentication options (enabled schemes, digest algorithms and qops,
 * client and server settings, and nested base options) and converts it to and from a PbStore.
 * Instances come from the nested Builder: built from scratch, copied from an existing instance, or
 * filled by restore, which parses the known keys and keeps every other key as unknown options so
 * it survives a round trip. Most settings are PbDefaultable, so an unset setting is resolved at
 * store time against a default that may depend on the defaults preset. store writes only settings
 * that were explicitly set, unless its options ask for defaults too.
 */
package de.galberex.xzwo.sipauth;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbEnumMaps;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.rfc.RfcBaseOptions;
import de.galberex.xzwo.sipauth.digest.SipauthDigestAlgorithm;
import de.galberex.xzwo.sipauth.digest.SipauthDigestQop;
import de.galberex.xzwo.usr.UsrReference;

import java.util.ArrayList;
import java.util.List;

public final class SipauthOptions {
    /**
     * Scheme default used for every preset; getSchemesDefault returns it without consulting the
     * defaults field.
     */
    private static final PbFlagSet<SipauthScheme> SCHEMES_DEFAULT = PbFlagSet.of(SipauthScheme.DIGEST);

    /**
     * Per-preset digest algorithm defaults. STANDARD has no entry here, so
     * getDigestAlgorithmsDefault falls back to DIGEST_ALGORITHMS_DEFAULT for it. For example,
     * COMPATIBLE resolves to all ten listed algorithms, MD5 variants included, while STANDARD
     * resolves to the eight SHA variants only.
     */
    private static final ImmutableMap<SipauthDefaults, PbFlagSet<SipauthDigestAlgorithm>> DIGEST_ALGORITHMS_DEFAULTS = PbEnumMaps.<SipauthDefaults, PbFlagSet<SipauthDigestAlgorithm>>immutableMapBuilder(SipauthDefaults.class)
            .put(SipauthDefaults.COMPATIBLE, PbFlagSet.of(
                    SipauthDigestAlgorithm.MD5,
                    SipauthDigestAlgorithm.MD5_SESS,
                    SipauthDigestAlgorithm.SHA224,
                    SipauthDigestAlgorithm.SHA224_SESS,
                    SipauthDigestAlgorithm.SHA256,
                    SipauthDigestAlgorithm.SHA256_SESS,
                    SipauthDigestAlgorithm.SHA384,
                    SipauthDigestAlgorithm.SHA384_SESS,
                    SipauthDigestAlgorithm.SHA512,
                    SipauthDigestAlgorithm.SHA512_SESS
            ))
            .put(SipauthDefaults.MINIMAL, PbFlagSet.of(
                    SipauthDigestAlgorithm.MD5
            ))
            .put(SipauthDefaults.SWYX, PbFlagSet.of(
                    SipauthDigestAlgorithm.MD5
            ))
            .build();
    /**
     * Fallback digest algorithm set for any preset missing from DIGEST_ALGORITHMS_DEFAULTS, which
     * includes STANDARD.
     */
    private static final PbFlagSet<SipauthDigestAlgorithm> DIGEST_ALGORITHMS_DEFAULT = PbFlagSet.of(
            SipauthDigestAlgorithm.SHA224,
            SipauthDigestAlgorithm.SHA224_SESS,
            SipauthDigestAlgorithm.SHA256,
            SipauthDigestAlgorithm.SHA256_SESS,
            SipauthDigestAlgorithm.SHA384,
            SipauthDigestAlgorithm.SHA384_SESS,
            SipauthDigestAlgorithm.SHA512,
            SipauthDigestAlgorithm.SHA512_SESS
    );

    /**
     * Per-preset qop defaults, looked up the same way as the algorithm map. STANDARD again has no
     * entry and falls through to DIGEST_QOPS_DEFAULT, so it gets AUTH and AUTH_INT but not NONE.
     */
    private static final ImmutableMap<SipauthDefaults, PbFlagSet<SipauthDigestQop>> DIGEST_QOPS_DEFAULTS = PbEnumMaps.<SipauthDefaults, PbFlagSet<SipauthDigestQop>>immutableMapBuilder(SipauthDefaults.class)
            .put(SipauthDefaults.COMPATIBLE, PbFlagSet.of(
                    SipauthDigestQop.NONE,
                    SipauthDigestQop.AUTH,
                    SipauthDigestQop.AUTH_INT
            ))
            .put(SipauthDefaults.MINIMAL, PbFlagSet.of(
                    SipauthDigestQop.NONE
            ))
            .put(SipauthDefaults.SWYX, PbFlagSet.of(
                    SipauthDigestQop.NONE
            ))
            .build();
    /**
     * Fallback qop set for presets without an entry in DIGEST_QOPS_DEFAULTS.
     */
    private static final PbFlagSet<SipauthDigestQop> DIGEST_QOPS_DEFAULT = PbFlagSet.of(
            SipauthDigestQop.AUTH,
            SipauthDigestQop.AUTH_INT
    );
    /**
     * Default for serverChallengeExpiration. store writes it through intValue, and restore reads
     * it back through PbIntUnsigned.fromInt.
     */
    private static final PbIntUnsigned SERVER_CHALLENGE_EXPIRATION_DEFAULT = PbIntUnsigned.valueOf(5000);
    private static final RfcBaseOptions RFC_BASE_OPTIONS_DEFAULT = RfcBaseOptions.getDefaultInstance();

    /**
     * Built from an untouched builder, so the preset is STANDARD, every defaultable field is
     * unset, every optional field is empty and the unknown options are the empty store.
     */
    private static final SipauthOptions DEFAULT_INSTANCE = Builder.newInstance().build();

    /**
     * Returns one shared instance; because the class is immutable, callers can compare it or build
     * from it without copying.
     */
    public static SipauthOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.restore followed by build; the parsing rules, including how unknown
     * keys are kept, live in Builder.restore.
     */
    public static SipauthOptions restore(PbStore store) {
        return SipauthOptions.Builder.restore(store).build();
    }

    public static PbFlagSet<SipauthScheme> getSchemesDefault() {
        return SCHEMES_DEFAULT;
    }

    /**
     * Looks the preset up in DIGEST_ALGORITHMS_DEFAULTS and returns the fallback set when the map
     * has no entry. For example, MINIMAL yields only MD5, while STANDARD misses the map and yields
     * the eight SHA variants.
     */
    public static PbFlagSet<SipauthDigestAlgorithm> getDigestAlgorithmsDefault(SipauthDefaults defaults) {
        checkNotNull(defaults, "defaults");
        final PbFlagSet<SipauthDigestAlgorithm> result = DIGEST_ALGORITHMS_DEFAULTS.get(defaults);
        return result != null ? result : DIGEST_ALGORITHMS_DEFAULT;
    }

    /**
     * Same lookup as the algorithm default, but over the qop map. For example, COMPATIBLE yields
     * NONE, AUTH and AUTH_INT, while STANDARD misses the map and yields AUTH and AUTH_INT.
     */
    public static PbFlagSet<SipauthDigestQop> getDigestQopsDefault(SipauthDefaults defaults) {
        checkNotNull(defaults, "defaults");
        final PbFlagSet<SipauthDigestQop> result = DIGEST_QOPS_DEFAULTS.get(defaults);
        return result != null ? result : DIGEST_QOPS_DEFAULT;
    }

    /**
     * Preset-independent default; store uses it to resolve an unset digestLowQualityRandomness.
     */
    public static boolean getDigestLowQualityRandomnessDefault() {
        return false;
    }

    public static PbIntUnsigned getServerChallengeExpirationDefault() {
        return SERVER_CHALLENGE_EXPIRATION_DEFAULT;
    }

    /**
     * Only STANDARD defaults to true. A preset constant with no case here falls out of the switch
     * and reaches the UnimplementedEnumError, so a new preset fails at runtime until a case is
     * added.
     */
    public static boolean getServerRechallengeDefault(SipauthDefaults defaults) {
        checkNotNull(defaults, "defaults");

        switch (defaults) {
            case STANDARD:
                return true;
            case COMPATIBLE:
                return false;
            case MINIMAL:
                return false;
            case SWYX:
                return false;
        }

        throw new UnimplementedEnumError(defaults);
    }

    /**
     * Only COMPATIBLE defaults to true; the other listed presets are false, and an unlisted
     * constant throws as in getServerRechallengeDefault.
     */
    public static boolean getServerRechallengeInvalidAuthorizationDefault(SipauthDefaults defaults) {
        checkNotNull(defaults, "defaults");

        switch (defaults) {
            case STANDARD:
                return false;
            case COMPATIBLE:
                return true;
            case MINIMAL:
                return false;
            case SWYX:
                return false;
        }

        throw new UnimplementedEnumError(defaults);
    }

    /**
     * Only the last listed preset defaults to true; an unlisted constant throws
     * UnimplementedEnumError.
     */
    public static boolean getServerAcceptAuthorizationReuseDefault(SipauthDefaults defaults) {
        checkNotNull(defaults, "defaults");

        switch (defaults) {
            case STANDARD:
                return false;
            case COMPATIBLE:
                return false;
            case MINIMAL:
                return false;
            case SWYX:
                return true;
        }

        throw new UnimplementedEnumError(defaults);
    }

    /**
     * Preset-independent default, used by store when serverDigestAcceptNonceReuse is unset.
     */
    public static boolean getServerDigestAcceptNonceReuseDefault() {
        return false;
    }

    /**
     * Preset-independent default, used by store when serverDigestOmitOpaque is unset.
     */
    public static boolean getServerDigestOmitOpaqueDefault() {
        return false;
    }

    /**
     * Default nested options used when rfcBaseOptions is unset; store serializes it with the
     * caller's store options.
     */
    public static RfcBaseOptions getRfcBaseOptionsDefault() {
        return RFC_BASE_OPTIONS_DEFAULT;
    }

    /**
     * Preset that picks the default for several unset fields at store time. Changing it alters
     * what an unset field resolves to without touching the field itself.
     */
    private final SipauthDefaults defaults;
    /**
     * Defaultable fields keep "not set" apart from an explicit value equal to the default. That
     * difference is what store, equals and hashCode compare.
     */
    private final PbDefaultable<PbFlagSet<SipauthScheme>> schemes;
    private final PbDefaultable<PbFlagSet<SipauthDigestAlgorithm>> digestAlgorithms;
    private final PbDefaultable<PbFlagSet<SipauthDigestQop>> digestQops;
    private final PbDefaultable<Boolean> digestLowQualityRandomness;
    /**
     * Optional fields have no default: store writes them only when present, whether or not the
     * store options include defaults.
     */
    private final PbOptional<UsrReference> clientUsrReference;
    private final PbOptional<String> serverRealm;
    private final PbOptional<CsObjectRecordName> serverUsrDirectoryName;
    private final PbDefaultable<PbIntUnsigned> serverChallengeExpiration;
    private final PbDefaultable<Boolean> serverAcceptAuthorizationReuse;
    private final PbDefaultable<Boolean> serverRechallenge;
    private final PbDefaultable<Boolean> serverRechallengeInvalidAuthorization;
    private final PbDefaultable<Boolean> serverDigestAcceptNonceReuse;
    private final PbDefaultable<Boolean> serverDigestOmitOpaque;
    private final PbDefaultable<RfcBaseOptions> rfcBaseOptions;
    /**
     * Keys from a restored store that this class does not recognise. store merges them back in, so
     * data written by other code is not dropped.
     */
    private final PbStore unknownOptions;

    // cached hash code, 0 while not yet computed
    private int hash;

    /**
     * Copies references only; later setter calls on the builder replace the builder's own
     * references and so never reach an instance already built.
     */
    private SipauthOptions(Builder builder) {
        checkNotNull(builder, "builder");

        this.defaults = builder.defaults;
        this.schemes = builder.schemes;
        this.digestAlgorithms = builder.digestAlgorithms;
        this.digestQops = builder.digestQops;
        this.digestLowQualityRandomness = builder.digestLowQualityRandomness;
        this.clientUsrReference = builder.clientUsrReference;
        this.serverRealm = builder.serverRealm;
        this.serverUsrDirectoryName = builder.serverUsrDirectoryName;
        this.serverChallengeExpiration = builder.serverChallengeExpiration;
        this.serverAcceptAuthorizationReuse = builder.serverAcceptAuthorizationReuse;
        this.serverRechallenge = builder.serverRechallenge;
        this.serverRechallengeInvalidAuthorization = builder.serverRechallengeInvalidAuthorization;
        this.serverDigestAcceptNonceReuse = builder.serverDigestAcceptNonceReuse;
        this.serverDigestOmitOpaque = builder.serverDigestOmitOpaque;
        this.rfcBaseOptions = builder.rfcBaseOptions;
        this.unknownOptions = builder.unknownOptions;
    }

    public SipauthDefaults getDefaults() {
        return defaults;
    }

    public PbDefaultable<PbFlagSet<SipauthScheme>> getSchemes() {
        return schemes;
    }

    public PbDefaultable<PbFlagSet<SipauthDigestAlgorithm>> getDigestAlgorithms() {
        return digestAlgorithms;
    }

    public PbDefaultable<PbFlagSet<SipauthDigestQop>> getDigestQops() {
        return digestQops;
    }

    public PbDefaultable<Boolean> getDigestLowQualityRandomness() {
        return digestLowQualityRandomness;
    }

    public PbOptional<UsrReference> getClientUsrReference() {
        return clientUsrReference;
    }

    public PbOptional<String> getServerRealm() {
        return serverRealm;
    }

    public PbOptional<CsObjectRecordName> getServerUsrDirectoryName() {
        return serverUsrDirectoryName;
    }

    public PbDefaultable<PbIntUnsigned> getServerChallengeExpiration() {
        return serverChallengeExpiration;
    }

    public PbDefaultable<Boolean> getServerAcceptAuthorizationReuse() {
        return serverAcceptAuthorizationReuse;
    }

    public PbDefaultable<Boolean> getServerRechallenge() {
        return serverRechallenge;
    }

    public PbDefaultable<Boolean> getServerRechallengeInvalidAuthorization() {
        return serverRechallengeInvalidAuthorization;
    }

    public PbDefaultable<Boolean> getServerDigestAcceptNonceReuse() {
        return serverDigestAcceptNonceReuse;
    }

    public PbDefaultable<Boolean> getServerDigestOmitOpaque() {
        return serverDigestOmitOpaque;
    }

    public PbDefaultable<RfcBaseOptions> getRfcBaseOptions() {
        return rfcBaseOptions;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Writes each setting under its address from Values or Stores. A setting is skipped when it is
     * unset and storeOptions does not include defaults, so a plain store of the default instance
     * holds nothing except whatever the unknown options contain.
     */
    public PbStore store(PbStoreOptions storeOptions) {
        checkNotNull(storeOptions, "storeOptions");

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // STANDARD is the builder's starting preset, so leaving it out loses nothing: restore
        // starts from STANDARD when the key is absent.
        if (defaults != SipauthDefaults.STANDARD || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValue(Values.DEFAULTS.getAddress(), defaults);
        }

        // Writes one boolean entry for every known scheme, true or false, so a reader sees the
        // full state. Unknown flag names are written as true only when they form a valid store
        // address; other names are dropped from the output.
        if (!schemes.isDefault() || storeOptions.isIncludeDefaults()) {
            final PbStore.Builder schemesStoreBuilder = PbStore.Builder.newInstance();
            // Resolves an unset field against the preset-independent scheme default; this only
            // matters when include-defaults forced this branch.
            final PbFlagSet<SipauthScheme> schemes = this.schemes.orDefault(getSchemesDefault());
            for (SipauthScheme scheme : SipauthScheme.values()) {
                schemesStoreBuilder.setValueBool(scheme.toString(), schemes.getKnownFlags().contains(scheme));
            }
            for (String scheme : schemes.getUnknownFlags()) {
                if (PbStoreAddress.isOk(scheme)) {
                    schemesStoreBuilder.setValueBool(scheme, true);
                }
            }
            storeBuilder.setStore(Stores.SCHEMES.getAddress(), schemesStoreBuilder.build());
        }

        if (!digestAlgorithms.isDefault() || storeOptions.isIncludeDefaults()) {
            final PbStore.Builder digestAlgorithmsStoreBuilder = PbStore.Builder.newInstance();
            // Resolves against the preset's own default. With include-defaults and an unset field
            // under STANDARD, this writes true for the eight SHA variants and false for MD5 and
            // MD5_SESS.
            final PbFlagSet<SipauthDigestAlgorithm> digestAlgorithms = this.digestAlgorithms.orDefault(getDigestAlgorithmsDefault(defaults));
            for (SipauthDigestAlgorithm digestAlgorithm : SipauthDigestAlgorithm.values()) {
                digestAlgorithmsStoreBuilder.setValueBool(digestAlgorithm.toString(), digestAlgorithms.getKnownFlags().contains(digestAlgorithm));
            }
            for (String digestAlgorithm : digestAlgorithms.getUnknownFlags()) {
                if (PbStoreAddress.isOk(digestAlgorithm)) {
                    digestAlgorithmsStoreBuilder.setValueBool(digestAlgorithm, true);
                }
            }
            storeBuilder.setStore(Stores.DIGEST_ALGORITHMS.getAddress(), digestAlgorithmsStoreBuilder.build());
        }

        if (!digestQops.isDefault() || storeOptions.isIncludeDefaults()) {
            final PbStore.Builder digestQopsStoreBuilder = PbStore.Builder.newInstance();
            // Resolves against the preset's qop default. Under MINIMAL and include-defaults, for
            // example, only NONE is written as true.
            final PbFlagSet<SipauthDigestQop> digestQops = this.digestQops.orDefault(getDigestQopsDefault(defaults));
            for (SipauthDigestQop digestQop : SipauthDigestQop.values()) {
                digestQopsStoreBuilder.setValueBool(digestQop.toString(), digestQops.getKnownFlags().contains(digestQop));
            }
            for (String digestQop : digestQops.getUnknownFlags()) {
                if (PbStoreAddress.isOk(digestQop)) {
                    digestQopsStoreBuilder.setValueBool(digestQop, true);
                }
            }
            // The constant's odd name is kept as is; its address string matches the key restore
            // reads.
            storeBuilder.setStore(Stores.DIGEST_QUOPS.getAddress(), digestQopsStoreBuilder.build());
        }

        if (!digestLowQualityRandomness.isDefault() || storeOptions.isIncludeDefaults()) {
            // Stores the explicit value, or the preset-independent false when unset and defaults
            // are included.
            storeBuilder.setValueBool(Values.DIGEST_LOW_QUALITY_RANDOMNESS.getAddress(), digestLowQualityRandomness.orDefault(getDigestLowQualityRandomnessDefault()));
        }

        if (clientUsrReference.isPresent()) {
            storeBuilder.setStore(Stores.CLIENT_USR_REFERENCE.getAddress(), clientUsrReference.get().store());
        }

        if (serverRealm.isPresent()) {
            storeBuilder.setValue(Values.SERVER_REALM.getAddress(), serverRealm.get());
        }

        if (serverUsrDirectoryName.isPresent()) {
            storeBuilder.setValue(Values.SERVER_USR_DIRECTORY_NAME.getAddress(), serverUsrDirectoryName.get());
        }

        if (!serverChallengeExpiration.isDefault() || storeOptions.isIncludeDefaults()) {
            // The unsigned value is written with intValue and read back by PbIntUnsigned.fromInt
            // in restore.
            storeBuilder.setValueInt(Values.SERVER_CHALLENGE_EXPIRATION.getAddress(), serverChallengeExpiration.orDefault(getServerChallengeExpirationDefault()).intValue());
        }

        if (!serverAcceptAuthorizationReuse.isDefault() || storeOptions.isIncludeDefaults()) {
            // Falls back to the preset's default, so an unset field under COMPATIBLE and one under
            // the last listed preset store different booleans.
            storeBuilder.setValueBool(Values.SERVER_ACCEPT_AUTHORIZATION_REUSE.getAddress(), serverAcceptAuthorizationReuse.orDefault(getServerAcceptAuthorizationReuseDefault(defaults)));
        }

        if (!serverRechallenge.isDefault() || storeOptions.isIncludeDefaults()) {
            // An unset serverRechallenge under STANDARD, with defaults included, is stored as
            // true; under the other listed presets it is stored as false.
            storeBuilder.setValueBool(Values.SERVER_RECHALLENGE.getAddress(), serverRechallenge.orDefault(getServerRechallengeDefault(defaults)));
        }

        if (!serverRechallengeInvalidAuthorization.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueBool(Values.SERVER_RECHALLENGE_INVALID_AUTHORIZATION.getAddress(), serverRechallengeInvalidAuthorization.orDefault(getServerRechallengeInvalidAuthorizationDefault(defaults)));
        }

        if (!serverDigestAcceptNonceReuse.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueBool(Values.SERVER_DIGEST_ACCEPT_NONCE_REUSE.getAddress(), serverDigestAcceptNonceReuse.orDefault(getServerDigestAcceptNonceReuseDefault()));
        }

        if (!serverDigestOmitOpaque.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueBool(Values.SERVER_DIGEST_OMIT_OPAQUE.getAddress(), serverDigestOmitOpaque.orDefault(getServerDigestOmitOpaqueDefault()));
        }

        if (!rfcBaseOptions.isDefault() || storeOptions.isIncludeDefaults()) {
            // The nested options are stored with the same storeOptions, so include-defaults also
            // reaches the settings inside them.
            storeBuilder.setStore(Stores.RFC_BASE_OPTIONS.getAddress(), rfcBaseOptions.orDefault(getRfcBaseOptionsDefault()).store(storeOptions));
        }

        // Merged after all known fields. restore strips every known address from the unknown
        // options, so for restored data the two sets of keys normally do not overlap.
        storeBuilder.merge(unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * Starts a builder seeded with this instance's field references; changing that builder leaves
     * this instance unchanged.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Reads the cache once into a local so the method works on one value even if another
        // thread writes hash at the same time.
        int result = hash;

        // Concurrent callers may each compute the hash, but they all write the same value, because
        // the fields never change after construction.
        if (result == 0) {
            final int prime = 31;

            result = 1;
            result = prime * result + defaults.hashCode();
            result = prime * result + schemes.hashCode();
            result = prime * result + digestAlgorithms.hashCode();
            result = prime * result + digestQops.hashCode();
            result = prime * result + digestLowQualityRandomness.hashCode();
            result = prime * result + clientUsrReference.hashCode();
            result = prime * result + serverRealm.hashCode();
            result = prime * result + serverUsrDirectoryName.hashCode();
            result = prime * result + serverChallengeExpiration.hashCode();
            result = prime * result + serverAcceptAuthorizationReuse.hashCode();
            result = prime * result + serverRechallenge.hashCode();
            result = prime * result + serverRechallengeInvalidAuthorization.hashCode();
            result = prime * result + serverDigestAcceptNonceReuse.hashCode();
            result = prime * result + serverDigestOmitOpaque.hashCode();
            result = prime * result + rfcBaseOptions.hashCode();
            result = prime * result + unknownOptions.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof SipauthOptions)) {
            return false;
        }

        final SipauthOptions other = (SipauthOptions) obj;

        // Two hashes that have both been computed and differ prove the objects are unequal. The
        // shortcut is skipped when either side is still 0.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        // Compares the defaultable wrappers themselves, so an explicit value equal to its default
        // is unequal to an unset field, matching what store writes.
        if (!defaults.equals(other.defaults)) {
            return false;
        }
        if (!schemes.equals(other.schemes)) {
            return false;
        }
        if (!digestAlgorithms.equals(other.digestAlgorithms)) {
            return false;
        }
        if (!digestQops.equals(other.digestQops)) {
            return false;
        }
        if (!digestLowQualityRandomness.equals(other.digestLowQualityRandomness)) {
            return false;
        }
        if (!clientUsrReference.equals(other.clientUsrReference)) {
            return false;
        }
        if (!serverRealm.equals(other.serverRealm)) {
            return false;
        }
        if (!serverUsrDirectoryName.equals(other.serverUsrDirectoryName)) {
            return false;
        }
        if (!serverChallengeExpiration.equals(other.serverChallengeExpiration)) {
            return false;
        }
        if (!serverAcceptAuthorizationReuse.equals(other.serverAcceptAuthorizationReuse)) {
            return false;
        }
        if (!serverRechallenge.equals(other.serverRechallenge)) {
            return false;
        }
        if (!serverRechallengeInvalidAuthorization.equals(other.serverRechallengeInvalidAuthorization)) {
            return false;
        }
        if (!serverDigestAcceptNonceReuse.equals(other.serverDigestAcceptNonceReuse)) {
            return false;
        }
        if (!serverDigestOmitOpaque.equals(other.serverDigestOmitOpaque)) {
            return false;
        }
        if (!rfcBaseOptions.equals(other.rfcBaseOptions)) {
            return false;
        }
        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Renders through store with the toString options, so the text shows the same keys a store
        // would hold under those options.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Mutable, unsynchronized builder with chained setters. Each value-taking setter wraps its
     * argument and delegates to the wrapper-taking setter, which rejects a null wrapper.
     */
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(SipauthOptions source) {
            return new Builder(source);
        }

        /**
         * Parses known keys into a fresh builder. Keys that are missing, or that fail to convert,
         * leave the builder's starting value in place instead of raising an error. Everything else
         * in the store becomes the unknown options.
         */
        public static Builder restore(PbStore store) {
            checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            // whatever is left after removing the known fields is kept as unknown options
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // This removal depends on every parsed value key being listed in Values and every
            // nested store in Stores. A parsed key missing from those enums would also stay in the
            // unknown options, and store would write it a second time through merge.
            for (Values field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (Stores field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // If fromString gives no result for the stored text, or the key is absent, the builder
            // keeps STANDARD.
            final PbOptional<SipauthDefaults> defaults = SipauthDefaults.fromString(store.getValue(Values.DEFAULTS.getAddress()));
            if (defaults.isPresent()) {
                builder.setDefaults(defaults.get());
            }

            // Any nested store, even an empty one, makes schemes explicit rather than default.
            // Only entries whose value reads as boolean true are collected; false entries and
            // non-boolean entries are both ignored.
            final PbOptional<PbStore> schemesStore = store.getStore(SipauthOptions.Stores.SCHEMES.getAddress());
            if (schemesStore.isPresent()) {
                // Sized to the entry count, an upper bound on the names collected.
                final List<String> schemes = new ArrayList<>(schemesStore.get().length());
                for (PbStore.Entry entry : schemesStore.get().entries()) {
                    final PbOptional<Boolean> b = entry.getValueAsBool();
                    if (b.isPresent() && b.get()) {
                        schemes.add(entry.getAddress().toString());
                    }
                }
                // The true entry names, for example "DIGEST", are handed to PbFlagSet.parse
                // together with the enum constants to form the flag set.
                builder.setSchemes(PbFlagSet.parse(schemes, SipauthScheme.values(), SipauthScheme.class));
            }

            final PbOptional<PbStore> digestAlgorithmsStore = store.getStore(SipauthOptions.Stores.DIGEST_ALGORITHMS.getAddress());
            if (digestAlgorithmsStore.isPresent()) {
                final List<String> digestAlgorithms = new ArrayList<>(digestAlgorithmsStore.get().length());
                for (PbStore.Entry entry : digestAlgorithmsStore.get().entries()) {
                    final PbOptional<Boolean> b = entry.getValueAsBool();
                    if (b.isPresent() && b.get()) {
                        digestAlgorithms.add(entry.getAddress().toString());
                    }
                }
                // Built the same way as schemes. Because store writes false for disabled known
                // algorithms, those entries are skipped here rather than parsed.
                builder.setDigestAlgorithms(PbFlagSet.parse(digestAlgorithms, SipauthDigestAlgorithm.values(), SipauthDigestAlgorithm.class));
            }

            final PbOptional<PbStore> digestQopsStore = store.getStore(SipauthOptions.Stores.DIGEST_QUOPS.getAddress());
            if (digestQopsStore.isPresent()) {
                final List<String> digestQops = new ArrayList<>(digestQopsStore.get().length());
                for (PbStore.Entry entry : digestQopsStore.get().entries()) {
                    final PbOptional<Boolean> b = entry.getValueAsBool();
                    if (b.isPresent() && b.get()) {
                        digestQops.add(entry.getAddress().toString());
                    }
                }
                // Same collection as schemes, read from the address store writes under
                // DIGEST_QUOPS.
                builder.setDigestQops(PbFlagSet.parse(digestQops, SipauthDigestQop.values(), SipauthDigestQop.class));
            }

            // A missing key, or a value that does not read as boolean, leaves the field unset.
            final PbOptional<Boolean> digestLowQualityRandomness = store.getValueBool(Values.DIGEST_LOW_QUALITY_RANDOMNESS.getAddress());
            if (digestLowQualityRandomness.isPresent()) {
                builder.setDigestLowQualityRandomness(digestLowQualityRandomness.get());
            }

            final PbOptional<PbStore> clientUsrReference = store.getStore(SipauthOptions.Stores.CLIENT_USR_REFERENCE.getAddress());
            if (clientUsrReference.isPresent()) {
                // The nested store is handed whole to UsrReference.restore, mirroring
                // clientUsrReference.get().store() in store.
                builder.setClientUsrReference(UsrReference.restore(clientUsrReference.get()));
            }

            final PbOptional<String> serverRealm = store.getValue(Values.SERVER_REALM.getAddress());
            if (serverRealm.isPresent()) {
                // Passes the PbOptional straight through, since it is already known to be present.
                builder.setServerRealm(serverRealm);
            }

            // The raw value goes through CsObjectRecordName.fromString; when that yields nothing,
            // the field stays empty.
            final PbOptional<CsObjectRecordName> serverUsrDirectoryName = CsObjectRecordName.fromString(store.getValue(SipauthOptions.Values.SERVER_USR_DIRECTORY_NAME.getAddress()));
            if (serverUsrDirectoryName.isPresent()) {
                builder.setServerUsrDirectoryName(serverUsrDirectoryName);
            }

            // Set only when fromInt produces a value from the stored int, so an absent key leaves
            // the field unset.
            final PbOptional<PbIntUnsigned> serverChallengeExpiration = PbIntUnsigned.fromInt(store.getValueInt(Values.SERVER_CHALLENGE_EXPIRATION.getAddress()));
            if (serverChallengeExpiration.isPresent()) {
                builder.setServerChallengeExpiration(serverChallengeExpiration.get());
            }

            final PbOptional<Boolean> serverAcceptAuthorizationReuse = store.getValueBool(Values.SERVER_ACCEPT_AUTHORIZATION_REUSE.getAddress());
            if (serverAcceptAuthorizationReuse.isPresent()) {
                builder.setServerAcceptAuthorizationReuse(serverAcceptAuthorizationReuse.get());
            }

            final PbOptional<Boolean> serverRechallenge = store.getValueBool(Values.SERVER_RECHALLENGE.getAddress());
            if (serverRechallenge.isPresent()) {
                builder.setServerRechallenge(serverRechallenge.get());
            }

            final PbOptional<Boolean> serverRechallengeInvalidAuthorization = store.getValueBool(Values.SERVER_RECHALLENGE_INVALID_AUTHORIZATION.getAddress());
            if (serverRechallengeInvalidAuthorization.isPresent()) {
                builder.setServerRechallengeInvalidAuthorization(serverRechallengeInvalidAuthorization.get());
            }

            final PbOptional<Boolean> serverDigestAcceptNonceReuse = store.getValueBool(Values.SERVER_DIGEST_ACCEPT_NONCE_REUSE.getAddress());
            if (serverDigestAcceptNonceReuse.isPresent()) {
                builder.setServerDigestAcceptNonceReuse(serverDigestAcceptNonceReuse.get());
            }

            final PbOptional<Boolean> serverDigestOmitOpaque = store.getValueBool(Values.SERVER_DIGEST_OMIT_OPAQUE.getAddress());
            if (serverDigestOmitOpaque.isPresent()) {
                builder.setServerDigestOmitOpaque(serverDigestOmitOpaque.get());
            }

            final PbOptional<PbStore> rfcBaseOptions = store.getStore(Stores.RFC_BASE_OPTIONS.getAddress());
            if (rfcBaseOptions.isPresent()) {
                // Nested options are restored by RfcBaseOptions.restore, which handles their own
                // keys and defaults.
                builder.setRfcBaseOptions(RfcBaseOptions.restore(rfcBaseOptions.get()));
            }

            // Always set, even when empty, so a restored builder never keeps older unknown
            // options.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * Starting state: STANDARD preset, all defaultable fields unset and all optional fields
         * empty. build on this state gives a value equal to getDefaultInstance.
         */
        private SipauthDefaults defaults = SipauthDefaults.STANDARD;
        private PbDefaultable<PbFlagSet<SipauthScheme>> schemes = PbDefaultable.getDefault();
        private PbDefaultable<PbFlagSet<SipauthDigestAlgorithm>> digestAlgorithms = PbDefaultable.getDefault();
        private PbDefaultable<PbFlagSet<SipauthDigestQop>> digestQops = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> digestLowQualityRandomness = PbDefaultable.getDefault();
        private PbOptional<UsrReference> clientUsrReference = PbOptional.empty();
        private PbOptional<String> serverRealm = PbOptional.empty();
        private PbOptional<CsObjectRecordName> serverUsrDirectoryName = PbOptional.empty();
        private PbDefaultable<PbIntUnsigned> serverChallengeExpiration = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> serverAcceptAuthorizationReuse = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> serverRechallenge = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> serverRechallengeInvalidAuthorization = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> serverDigestAcceptNonceReuse = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> serverDigestOmitOpaque = PbDefaultable.getDefault();
        private PbDefaultable<RfcBaseOptions> rfcBaseOptions = PbDefaultable.getDefault();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        /**
         * Copies field references from an immutable instance, so the copy and its source can then
         * diverge without affecting each other.
         */
        private Builder(SipauthOptions source) {
            checkNotNull(source, "source");

            this.defaults = source.defaults;
            this.schemes = source.schemes;
            this.digestAlgorithms = source.digestAlgorithms;
            this.digestQops = source.digestQops;
            this.digestLowQualityRandomness = source.digestLowQualityRandomness;
            this.clientUsrReference = source.clientUsrReference;
            this.serverRealm = source.serverRealm;
            this.serverUsrDirectoryName = source.serverUsrDirectoryName;
            this.serverChallengeExpiration = source.serverChallengeExpiration;
            this.serverAcceptAuthorizationReuse = source.serverAcceptAuthorizationReuse;
            this.serverRechallenge = source.serverRechallenge;
            this.serverRechallengeInvalidAuthorization = source.serverRechallengeInvalidAuthorization;
            this.serverDigestAcceptNonceReuse = source.serverDigestAcceptNonceReuse;
            this.serverDigestOmitOpaque = source.serverDigestOmitOpaque;
            this.rfcBaseOptions = source.rfcBaseOptions;
            this.unknownOptions = source.unknownOptions;
        }

        public SipauthDefaults getDefaults() {
            return defaults;
        }

        public Builder setDefaults(SipauthDefaults defaults) {
            checkNotNull(defaults, "defaults");

            this.defaults = defaults;

            return this;
        }

        public PbDefaultable<PbFlagSet<SipauthScheme>> getSchemes() {
            return schemes;
        }

        public Builder setSchemes(PbDefaultable<PbFlagSet<SipauthScheme>> schemes) {
            checkNotNull(schemes, "schemes");

            this.schemes = schemes;

            return this;
        }

        /**
         * Wraps the set as an explicit value; to return to "unset", pass PbDefaultable.getDefault
         * to the wrapper-taking setter.
         */
        public Builder setSchemes(PbFlagSet<SipauthScheme> schemes) {
            return setSchemes(PbDefaultable.of(schemes));
        }

        /**
         * The separate first parameter means this form always gets at least one scheme; an empty
         * explicit set has to go through the PbFlagSet overload.
         */
        public Builder setSchemes(SipauthScheme firstScheme, SipauthScheme... schemes) {
            return setSchemes(PbFlagSet.of(firstScheme, schemes));
        }

        public PbDefaultable<PbFlagSet<SipauthDigestAlgorithm>> getDigestAlgorithms() {
            return digestAlgorithms;
        }

        public Builder setDigestAlgorithms(PbDefaultable<PbFlagSet<SipauthDigestAlgorithm>> digestAlgorithms) {
            checkNotNull(digestAlgorithms, "digestAlgorithms");

            this.digestAlgorithms = digestAlgorithms;

            return this;
        }

        public Builder setDigestAlgorithms(PbFlagSet<SipauthDigestAlgorithm> digestAlgorithms) {
            return setDigestAlgorithms(PbDefaultable.of(digestAlgorithms));
        }

        /**
         * Needs at least one algorithm because of the separate first parameter; pass a PbFlagSet
         * to set an empty explicit set.
         */
        public Builder setDigestAlgorithms(SipauthDigestAlgorithm firstDigestAlgorithm, SipauthDigestAlgorithm... digestAlgorithms) {
            return setDigestAlgorithms(PbFlagSet.of(firstDigestAlgorithm, digestAlgorithms));
        }

        public PbDefaultable<PbFlagSet<SipauthDigestQop>> getDigestQops() {
            return digestQops;
        }

        public Builder setDigestQops(PbDefaultable<PbFlagSet<SipauthDigestQop>> digestQops) {
            checkNotNull(digestQops, "digestQops");

            this.digestQops = digestQops;

            return this;
        }

        public Builder setDigestQops(PbFlagSet<SipauthDigestQop> digestQops) {
            return setDigestQops(PbDefaultable.of(digestQops));
        }

        /**
         * Needs at least one qop; an empty explicit set goes through the PbFlagSet overload.
         */
        public Builder setDigestQops(SipauthDigestQop firstDigestQop, SipauthDigestQop... digestQops) {
            return setDigestQops(PbFlagSet.of(firstDigestQop, digestQops));
        }

        public PbDefaultable<Boolean> getDigestLowQualityRandomness() {
            return digestLowQualityRandomness;
        }

        public Builder setDigestLowQualityRandomness(PbDefaultable<Boolean> digestLowQualityRandomness) {
            checkNotNull(digestLowQualityRandomness, "digestLowQualityRandomness");

            this.digestLowQualityRandomness = digestLowQualityRandomness;

            return this;
        }

        /**
         * Wraps the value as explicit, so an explicit false is still stored while an unset field
         * is not.
         */
        public Builder setDigestLowQualityRandomness(Boolean digestLowQualityRandomness) {
            return setDigestLowQualityRandomness(PbDefaultable.of(digestLowQualityRandomness));
        }

        public PbOptional<UsrReference> getClientUsrReference() {
            return clientUsrReference;
        }

        public Builder setClientUsrReference(PbOptional<UsrReference> clientUsrReference) {
            checkNotNull(clientUsrReference, "clientUsrReference");

            this.clientUsrReference = clientUsrReference;

            return this;
        }

        /**
         * Wraps as present; to clear the field, pass PbOptional.empty to the overload that takes
         * an optional.
         */
        public Builder setClientUsrReference(UsrReference clientUsrReference) {
            return setClientUsrReference(PbOptional.of(clientUsrReference));
        }

        public PbOptional<String> getServerRealm() {
            return serverRealm;
        }

        public Builder setServerRealm(PbOptional<String> serverRealm) {
            checkNotNull(serverRealm, "serverRealm");

            this.serverRealm = serverRealm;

            return this;
        }

        public Builder setServerRealm(String serverRealm) {
            return setServerRealm(PbOptional.of(serverRealm));
        }

        public PbOptional<CsObjectRecordName> getServerUsrDirectoryName() {
            return serverUsrDirectoryName;
        }

        public Builder setServerUsrDirectoryName(PbOptional<CsObjectRecordName> serverUsrDirectoryName) {
            checkNotNull(serverUsrDirectoryName, "serverUsrDirectoryName");

            this.serverUsrDirectoryName = serverUsrDirectoryName;

            return this;
        }

        public Builder setServerUsrDirectoryName(CsObjectRecordName serverUsrDirectoryName) {
            return setServerUsrDirectoryName(PbOptional.of(serverUsrDirectoryName));
        }

        /**
         * Converts the raw name through CsObjectRecordName.newInstance before storing it as
         * present.
         */
        public Builder setServerUsrDirectoryName(String serverUsrDirectoryName) {
            return setServerUsrDirectoryName(CsObjectRecordName.newInstance(serverUsrDirectoryName));
        }

        public PbDefaultable<PbIntUnsigned> getServerChallengeExpiration() {
            return serverChallengeExpiration;
        }

        public Builder setServerChallengeExpiration(PbDefaultable<PbIntUnsigned> serverChallengeExpiration) {
            checkNotNull(serverChallengeExpiration, "serverChallengeExpiration");

            this.serverChallengeExpiration = serverChallengeExpiration;

            return this;
        }

        public Builder setServerChallengeExpiration(PbIntUnsigned serverChallengeExpiration) {
            return setServerChallengeExpiration(PbDefaultable.of(serverChallengeExpiration));
        }

        /**
         * Converts through PbIntUnsigned.valueOf, the same route the 5000 default takes.
         */
        public Builder setServerChallengeExpiration(int serverChallengeExpiration) {
            return setServerChallengeExpiration(PbIntUnsigned.valueOf(serverChallengeExpiration));
        }

        public PbDefaultable<Boolean> getServerAcceptAuthorizationReuse() {
            return serverAcceptAuthorizationReuse;
        }

        public Builder setServerAcceptAuthorizationReuse(PbDefaultable<Boolean> serverAcceptAuthorizationReuse) {
            checkNotNull(serverAcceptAuthorizationReuse, "serverAcceptAuthorizationReuse");

            this.serverAcceptAuthorizationReuse = serverAcceptAuthorizationReuse;

            return this;
        }

        public Builder setServerAcceptAuthorizationReuse(Boolean serverAcceptAuthorizationReuse) {
            return setServerAcceptAuthorizationReuse(PbDefaultable.of(serverAcceptAuthorizationReuse));
        }

        public PbDefaultable<Boolean> getServerRechallenge() {
            return serverRechallenge;
        }

        public Builder setServerRechallenge(PbDefaultable<Boolean> serverRechallenge) {
            checkNotNull(serverRechallenge, "serverRechallenge");

            this.serverRechallenge = serverRechallenge;

            return this;
        }

        public Builder setServerRechallenge(Boolean serverRechallenge) {
            return setServerRechallenge(PbDefaultable.of(serverRechallenge));
        }

        /**
         * The primitive overload boxes through Boolean.valueOf and delegates, ending in the same
         * explicit wrapper as the Boolean overload.
         */
        public Builder setServerRechallenge(boolean serverRechallenge) {
            return setServerRechallenge(Boolean.valueOf(serverRechallenge));
        }

        public PbDefaultable<Boolean> getServerRechallengeInvalidAuthorization() {
            return serverRechallengeInvalidAuthorization;
        }

        public Builder setServerRechallengeInvalidAuthorization(PbDefaultable<Boolean> serverRechallengeInvalidAuthorization) {
            checkNotNull(serverRechallengeInvalidAuthorization, "serverRechallengeInvalidAuthorization");

            this.serverRechallengeInvalidAuthorization = serverRechallengeInvalidAuthorization;

            return this;
        }

        public Builder setServerRechallengeInvalidAuthorization(Boolean serverRechallengeInvalidAuthorization) {
            return setServerRechallengeInvalidAuthorization(PbDefaultable.of(serverRechallengeInvalidAuthorization));
        }

        public PbDefaultable<Boolean> getServerDigestAcceptNonceReuse() {
            return serverDigestAcceptNonceReuse;
        }

        public Builder setServerDigestAcceptNonceReuse(PbDefaultable<Boolean> serverDigestAcceptNonceReuse) {
            checkNotNull(serverDigestAcceptNonceReuse, "serverDigestAcceptNonceReuse");

            this.serverDigestAcceptNonceReuse = serverDigestAcceptNonceReuse;

            return this;
        }

        public Builder setServerDigestAcceptNonceReuse(Boolean serverDigestAcceptNonceReuse) {
            return setServerDigestAcceptNonceReuse(PbDefaultable.of(serverDigestAcceptNonceReuse));
        }

        public PbDefaultable<Boolean> getServerDigestOmitOpaque() {
            return serverDigestOmitOpaque;
        }

        public Builder setServerDigestOmitOpaque(PbDefaultable<Boolean> serverDigestOmitOpaque) {
            checkNotNull(serverDigestOmitOpaque, "serverDigestOmitOpaque");

            this.serverDigestOmitOpaque = serverDigestOmitOpaque;

            return this;
        }

        public Builder setServerDigestOmitOpaque(Boolean serverDigestOmitOpaque) {
            return setServerDigestOmitOpaque(PbDefaultable.of(serverDigestOmitOpaque));
        }

        public PbDefaultable<RfcBaseOptions> getRfcBaseOptions() {
            return rfcBaseOptions;
        }

        public Builder setRfcBaseOptions(PbDefaultable<RfcBaseOptions> rfcBaseOptions) {
            checkNotNull(rfcBaseOptions, "rfcBaseOptions");

            this.rfcBaseOptions = rfcBaseOptions;

            return this;
        }

        public Builder setRfcBaseOptions(RfcBaseOptions rfcBaseOptions) {
            return setRfcBaseOptions(PbDefaultable.of(rfcBaseOptions));
        }

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        /**
         * Replaces the unknown options outright; restore calls this with the remaining keys after
         * it has stripped the known ones.
         */
        public Builder setUnknownOptions(PbStore unknownOptions) {
            checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;

            return this;
        }

        /**
         * Each call creates a new instance from the current field references; the builder stays
         * usable afterwards.
         */
        public SipauthOptions build() {
            return new SipauthOptions(this);
        }

        /**
         * Builds a temporary instance and stores it, so the output matches what build().store
         * would produce at this moment.
         */
        public PbStore store(PbStoreOptions storeOptions) {
            return build().store(storeOptions);
        }

        @Override
        public int hashCode() {
            // Builds a fresh instance on every call, so the hash is never cached here, and it
            // changes whenever a setter changes a field.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) obj;

            // Two builders are equal exactly when the instances they would build are equal, which
            // also covers unset fields and unknown options.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            // Delegates to the built instance, so a builder prints the same store text as the
            // options it would produce.
            return build().toString();
        }
    }

    /**
     * Addresses of scalar values; store, restore and the unknown-option stripping all read these
     * same constants.
     */
    private enum Values implements PbStoreField {
        DEFAULTS("defaults"),
        DIGEST_LOW_QUALITY_RANDOMNESS("digestLowQualityRandomness"),
        SERVER_REALM("serverRealm"),
        SERVER_USR_DIRECTORY_NAME("serverUsrDirectoryName"),
        SERVER_CHALLENGE_EXPIRATION("serverChallengeExpiration"),
        SERVER_ACCEPT_AUTHORIZATION_REUSE("serverAcceptAuthorizationReuse"),
        SERVER_RECHALLENGE("serverRechallenge"),
        SERVER_RECHALLENGE_INVALID_AUTHORIZATION("serverRechallengeInvalidAuthorization"),
        SERVER_DIGEST_ACCEPT_NONCE_REUSE("serverDigestAcceptNonceReuse"),
        SERVER_DIGEST_OMIT_OPAQUE("serverDigestOmitOpaque");

        private final PbStoreAddress address;

        /**
         * Parses each name into a PbStoreAddress once, when the enum is initialised; a name it
         * rejects would fail at class load.
         */
        Values(String address) {
            checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Addresses of nested stores. restore removes these with delStore rather than delValue, so a
     * new nested field has to be listed here and not in Values.
     */
    private enum Stores implements PbStoreField {
        SCHEMES("schemes"),
        DIGEST_ALGORITHMS("digestAlgorithms"),
        DIGEST_QUOPS("digestQops"),
        CLIENT_USR_REFERENCE("clientUsrReference"),
        RFC_BASE_OPTIONS("rfcBaseOptions");

        private final PbStoreAddress address;

        Stores(String address) {
            checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
