/*
 * Holds an immutable set of SIP authentication settings and converts it to and from a PbStore
 * tree. Builder collects the values, build() copies them into the outer class, and store() writes
 * them out again. restore() reads a store into a Builder: it parses each known address and keeps
 * every other entry as unknown options, so a store round trip does not drop them. Most settings
 * are defaultable; left at default, they are omitted on store unless the store options ask for
 * defaults. Their effective value then comes from SipauthOptions, and for several of them it
 * depends on the chosen SipauthDefaults profile.
 */
package de.galberex.anfe.config.sip_authentication;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.rfc.RfcBaseOptions;
import de.galberex.xzwo.sipauth.SipauthDefaults;
import de.galberex.xzwo.sipauth.SipauthOptions;
import de.galberex.xzwo.sipauth.SipauthScheme;
import de.galberex.xzwo.sipauth.digest.SipauthDigestAlgorithm;
import de.galberex.xzwo.sipauth.digest.SipauthDigestQop;
import de.galberex.xzwo.usr.UsrReference;

import java.util.ArrayList;

@SuppressWarnings("javadoc")
public final class SipAuthenticationOptions {

  /**
   * Built from an untouched Builder, so it has the COMPATIBLE profile, every defaultable setting
   * at default, no optional values and an empty unknown store; storing it without defaults writes
   * none of the known addresses.
   */
  private static final SipAuthenticationOptions DEFAULT_INSTANCE = Builder.newInstance()
      .build();

  /**
   * Returns the same shared instance on every call, so callers can compare against it or reuse it
   * instead of building an empty options object.
   */
  public static SipAuthenticationOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Shorthand for Builder.restore followed by build; the store must not be null, and entries that
   * fail to parse leave their field at default.
   */
  public static SipAuthenticationOptions restore(final PbStore store) {
    return Builder.restore(store)
        .build();
  }

  /**
   * The static default getters only forward to SipauthOptions; store() uses them to resolve the
   * effective value written for a field that was left at default.
   */
  public static PbFlagSet<SipauthScheme> getSchemesDefault() {
    return SipauthOptions.getSchemesDefault();
  }

  /**
   * Takes the profile because the default algorithm set depends on it; store() passes
   * this.defaults, so changing the profile changes what an unset algorithm field is stored as.
   */
  public static PbFlagSet<SipauthDigestAlgorithm> getDigestAlgorithmsDefault(
      final SipauthDefaults defaults) {
    return SipauthOptions.getDigestAlgorithmsDefault(defaults);
  }

  /**
   * Profile dependent like the algorithm default; store() passes this.defaults here as well.
   */
  public static PbFlagSet<SipauthDigestQop> getDigestQopsDefault(final SipauthDefaults defaults) {
    return SipauthOptions.getDigestQopsDefault(defaults);
  }

  public static boolean getDigestLowQualityRandomnessDefault() {
    return SipauthOptions.getDigestLowQualityRandomnessDefault();
  }

  /**
   * The unsigned value is written as a plain int through intValue() when store() resolves an unset
   * expiration.
   */
  public static PbIntUnsigned getServerChallengeExpirationDefault() {
    return SipauthOptions.getServerChallengeExpirationDefault();
  }

  /**
   * Profile dependent; store() resolves an unset authorization-reuse field through this with
   * this.defaults.
   */
  public static boolean getServerAcceptAuthorizationReuseDefault(final SipauthDefaults defaults) {
    return SipauthOptions.getServerAcceptAuthorizationReuseDefault(defaults);
  }

  /**
   * Profile dependent; store() resolves an unset rechallenge field through this with
   * this.defaults.
   */
  public static boolean getServerRechallengeDefault(final SipauthDefaults defaults) {
    return SipauthOptions.getServerRechallengeDefault(defaults);
  }

  /**
   * This default and the omit-opaque default take no profile, so switching SipauthDefaults does
   * not change them.
   */
  public static boolean getServerDigestAcceptNonceReuseDefault() {
    return SipauthOptions.getServerDigestAcceptNonceReuseDefault();
  }

  public static boolean getServerDigestOmitOpaqueDefault() {
    return SipauthOptions.getServerDigestOmitOpaqueDefault();
  }

  /**
   * When written, its own store() output is nested as a sub-store under the rfcBaseOptions
   * address.
   */
  public static RfcBaseOptions getRfcBaseOptionsDefault() {
    return SipauthOptions.getRfcBaseOptionsDefault();
  }

  /**
   * Profile that several defaults are derived from. It is not wrapped in PbDefaultable: COMPATIBLE
   * plays the part of the default when storing, and the builder setter rejects null, so it is
   * never null.
   */
  private final SipauthDefaults defaults;
  /**
   * The flag sets for schemes, algorithms and qops can carry unknown flag names besides the enum
   * constants; store() keeps such a name only when it is a valid store address.
   */
  private final PbDefaultable<PbFlagSet<SipauthScheme>> schemes;
  private final PbDefaultable<PbFlagSet<SipauthDigestAlgorithm>> digestAlgorithms;
  private final PbDefaultable<PbFlagSet<SipauthDigestQop>> digestQops;
  private final PbDefaultable<Boolean> digestLowQualityRandomness;
  /**
   * Optional settings have no default value; when empty they are simply absent from the stored
   * form, even with includeDefaults.
   */
  private final PbOptional<UsrReference> clientUsrReference;
  private final PbOptional<String> serverRealm;
  private final PbOptional<CsObjectRecordName> serverUserDirectoryName;
  private final PbDefaultable<PbIntUnsigned> serverChallengeExpiration;
  private final PbDefaultable<Boolean> serverAcceptAuthorizationReuse;
  private final PbDefaultable<Boolean> serverRechallenge;
  private final PbDefaultable<Boolean> serverDigestAcceptNonceReuse;
  private final PbDefaultable<Boolean> serverDigestOmitOpaque;
  private final PbDefaultable<RfcBaseOptions> rfcBaseOptions;
  /**
   * Entries of a restored store that matched none of the Values or Stores addresses; store()
   * merges them back into its output after all known fields.
   */
  private final PbStore unknownOptions;
  /**
   * Lazily cached hash code, 0 meaning not yet computed; since the fields are final the cached
   * value stays valid, but an instance whose computed hash is 0 recomputes it on every call.
   */
  private int hash;

  /**
   * Copies the builder's current field references; later setter calls on the builder only replace
   * the builder's own fields, so this instance keeps the values it was built with.
   */
  private SipAuthenticationOptions(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");

    this.defaults = builder.defaults;
    this.schemes = builder.schemes;
    this.digestAlgorithms = builder.digestAlgorithms;
    this.digestQops = builder.digestQops;
    this.digestLowQualityRandomness = builder.digestLowQualityRandomness;
    this.clientUsrReference = builder.clientUsrReference;
    this.serverRealm = builder.serverRealm;
    this.serverUserDirectoryName = builder.serverUserDirectoryName;
    this.serverChallengeExpiration = builder.serverChallengeExpiration;
    this.serverAcceptAuthorizationReuse = builder.serverAcceptAuthorizationReuse;
    this.serverRechallenge = builder.serverRechallenge;
    this.serverDigestAcceptNonceReuse = builder.serverDigestAcceptNonceReuse;
    this.serverDigestOmitOpaque = builder.serverDigestOmitOpaque;
    this.rfcBaseOptions = builder.rfcBaseOptions;
    this.unknownOptions = builder.unknownOptions;
  }

  public SipauthDefaults getDefaults() {
    return this.defaults;
  }

  public PbDefaultable<PbFlagSet<SipauthScheme>> getSchemes() {
    return this.schemes;
  }

  public PbDefaultable<PbFlagSet<SipauthDigestAlgorithm>> getDigestAlgorithms() {
    return this.digestAlgorithms;
  }

  public PbDefaultable<PbFlagSet<SipauthDigestQop>> getDigestQops() {
    return this.digestQops;
  }

  public PbDefaultable<Boolean> getDigestLowQualityRandomness() {
    return this.digestLowQualityRandomness;
  }

  public PbOptional<UsrReference> getClientUsrReference() {
    return this.clientUsrReference;
  }

  public PbOptional<String> getServerRealm() {
    return this.serverRealm;
  }

  public PbOptional<CsObjectRecordName> getServerUserDirectoryName() {
    return this.serverUserDirectoryName;
  }

  public PbDefaultable<PbIntUnsigned> getServerChallengeExpiration() {
    return this.serverChallengeExpiration;
  }

  public PbDefaultable<Boolean> getServerAcceptAuthorizationReuse() {
    return this.serverAcceptAuthorizationReuse;
  }

  public PbDefaultable<Boolean> getServerRechallenge() {
    return this.serverRechallenge;
  }

  public PbDefaultable<Boolean> getServerDigestAcceptNonceReuse() {
    return this.serverDigestAcceptNonceReuse;
  }

  public PbDefaultable<Boolean> getServerDigestOmitOpaque() {
    return this.serverDigestOmitOpaque;
  }

  public PbDefaultable<RfcBaseOptions> getRfcBaseOptions() {
    return this.rfcBaseOptions;
  }

  /**
   * Empty unless the instance came from restore or from a builder given setUnknownOptions.
   */
  public PbStore getUnknownOptions() {
    return this.unknownOptions;
  }

  /**
   * Writes each field under its address in a fresh store. Defaultable fields are written when set
   * or when includeDefaults is on, as their effective value via orDefault. Optional fields are
   * written only when present, and unknown options are merged last. Example: profile not
   * COMPATIBLE, digestAlgorithms unset, includeDefaults off gives only the "defaults" value of the
   * two. On restore the profile comes back, and the algorithm default is derived from it again.
   */
  public PbStore store(final PbStoreOptions storeOptions) {
    PbArguments.checkNotNull(storeOptions, "storeOptions");

    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    // COMPATIBLE is the builder's starting profile, so only it may be left out; any other profile
    // must be written, because the profile-dependent defaults are recomputed from it on restore.
    if ((this.defaults != SipauthDefaults.COMPATIBLE)
        || storeOptions.isIncludeDefaults()) {
      storeBuilder.setValue(Values.DEFAULTS.getAddress(), this.defaults);
    }
    // A flag set becomes a sub-store with one boolean per enum constant, true if the set holds it
    // and false otherwise. Example: constants A, B and C with the set {A} give A=true, B=false,
    // C=false, so every known flag is listed explicitly.
    if (!this.schemes.isDefault() || storeOptions.isIncludeDefaults()) {
      PbStore.Builder schemesStoreBuilder = PbStore.Builder.newInstance();
      PbFlagSet<SipauthScheme> schemes = this.schemes.orDefault(getSchemesDefault());
      for (SipauthScheme scheme : SipauthScheme.values()) {
        schemesStoreBuilder.setValueBool(
            scheme.toString(),
            schemes.getKnownFlags().contains(scheme));
      }
      // Unknown flag names are written only as true; a name that is not a valid store address is
      // skipped here, so it is absent after a later restore.
      for (final String scheme : schemes.getUnknownFlags()) {
        if (PbStoreAddress.isOk(scheme)) {
          schemesStoreBuilder.setValueBool(scheme, true);
        }
      }
      storeBuilder.setStore(Stores.SCHEMES.getAddress(), schemesStoreBuilder.build());
    }
    if (!this.digestAlgorithms.isDefault() || storeOptions.isIncludeDefaults()) {
      PbStore.Builder digestAlgorithmsStoreBuilder = PbStore.Builder.newInstance();
      // The default here is computed from this.defaults, so the same unset field stores different
      // sets under different profiles when includeDefaults is on.
      PbFlagSet<SipauthDigestAlgorithm> digestAlgorithms =
          this.digestAlgorithms.orDefault(getDigestAlgorithmsDefault(this.defaults));
      // Same layout as the schemes sub-store: every known algorithm constant written with true or
      // false.
      for (SipauthDigestAlgorithm digestAlgorithm : SipauthDigestAlgorithm.values()) {
        digestAlgorithmsStoreBuilder.setValueBool(
            digestAlgorithm.toString(),
            digestAlgorithms.getKnownFlags().contains(digestAlgorithm));
      }
      for (final String digestAlgorithm : digestAlgorithms.getUnknownFlags()) {
        if (PbStoreAddress.isOk(digestAlgorithm)) {
          digestAlgorithmsStoreBuilder.setValueBool(digestAlgorithm, true);
        }
      }
      storeBuilder.setStore(Stores.DIGEST_ALGORITHMS.getAddress(), digestAlgorithmsStoreBuilder.build());
    }
    if (!this.digestQops.isDefault() || storeOptions.isIncludeDefaults()) {
      PbStore.Builder digestQopsStoreBuilder = PbStore.Builder.newInstance();
      // Also profile dependent, resolved with this.defaults like the algorithm set.
      PbFlagSet<SipauthDigestQop> digestQops =
          this.digestQops.orDefault(getDigestQopsDefault(this.defaults));
      for (SipauthDigestQop digestQop : SipauthDigestQop.values()) {
        digestQopsStoreBuilder.setValueBool(digestQop.toString(), digestQops.getKnownFlags()
            .contains(digestQop));
      }
      // As with schemes, unknown qop names survive only if they are valid store addresses.
      for (final String digestQop : digestQops.getUnknownFlags()) {
        if (PbStoreAddress.isOk(digestQop)) {
          digestQopsStoreBuilder.setValueBool(digestQop, true);
        }
      }
      storeBuilder.setStore(Stores.DIGEST_QUOPS.getAddress(), digestQopsStoreBuilder.build());
    }
    // The unwrapped effective value is written, not whether it was set, so the stored form of an
    // unset field with includeDefaults matches that of a field explicitly set to the same value.
    if (!this.digestLowQualityRandomness.isDefault() || storeOptions.isIncludeDefaults()) {
      storeBuilder.setValueBool(
          Values.DIGEST_LOW_QUALITY_RANDOMNESS.getAddress(),
          this.digestLowQualityRandomness.orDefault(getDigestLowQualityRandomnessDefault()));
    }
    // The client reference is written as its own nested store, which restore reads back through
    // UsrReference.restore.
    if (this.clientUsrReference.isPresent()) {
      storeBuilder.setStore(
          Stores.CLIENT_USR_REFERENCE.getAddress(),
          this.clientUsrReference.get()
              .store());
    }
    // The realm string is written as given when present; there is no default realm to fall back
    // to.
    if (this.serverRealm.isPresent()) {
      storeBuilder.setValue(Values.SERVER_REALM.getAddress(), this.serverRealm.get());
    }
    if (this.serverUserDirectoryName.isPresent()) {
      storeBuilder.setValue(
          Values.SERVER_USER_DIRECTORY_NAME.getAddress(),
          this.serverUserDirectoryName.get());
    }
    // Stored as a plain int via intValue(); restore reads it back with getValueInt and
    // PbIntUnsigned.fromInt.
    if (!this.serverChallengeExpiration.isDefault() || storeOptions.isIncludeDefaults()) {
      storeBuilder.setValueInt(
          Values.SERVER_CHALLENGE_EXPIRATION.getAddress(),
          this.serverChallengeExpiration.orDefault(getServerChallengeExpirationDefault())
              .intValue());
    }
    // Effective value resolved with the current profile when the field was left at default.
    if (!this.serverAcceptAuthorizationReuse.isDefault() || storeOptions.isIncludeDefaults()) {
      storeBuilder.setValueBool(
          Values.SERVER_ACCEPT_AUTHORIZATION_REUSE.getAddress(),
          this.serverAcceptAuthorizationReuse.orDefault(
              getServerAcceptAuthorizationReuseDefault(this.defaults)));
    }
    // Effective value resolved with the current profile when the field was left at default.
    if (!this.serverRechallenge.isDefault() || storeOptions.isIncludeDefaults()) {
      storeBuilder.setValueBool(
          Values.SERVER_RECHALLENGE.getAddress(),
          this.serverRechallenge.orDefault(getServerRechallengeDefault(this.defaults)));
    }
    // This default and the omit-opaque one below ignore the profile.
    if (!this.serverDigestAcceptNonceReuse.isDefault() || storeOptions.isIncludeDefaults()) {
      storeBuilder.setValueBool(
          Values.SERVER_DIGEST_ACCEPT_NONCE_REUSE.getAddress(),
          this.serverDigestAcceptNonceReuse.orDefault(getServerDigestAcceptNonceReuseDefault()));
    }
    if (!this.serverDigestOmitOpaque.isDefault() || storeOptions.isIncludeDefaults()) {
      storeBuilder
          .setValueBool(
              Values.SERVER_DIGEST_OMIT_OPAQUE.getAddress(), this.serverDigestOmitOpaque
                  .orDefault(getServerDigestOmitOpaqueDefault()));
    }
    // The nested options receive the same storeOptions, so includeDefaults also governs which of
    // their own fields get written.
    if (!this.rfcBaseOptions.isDefault() || storeOptions.isIncludeDefaults()) {
      storeBuilder.setStore(
          Stores.RFC_BASE_OPTIONS.getAddress(),
          this.rfcBaseOptions.orDefault(getRfcBaseOptionsDefault())
              .store(storeOptions));
    }

    // Merged after all known fields. For a restored instance the unknown store has had every known
    // address removed, so its entries sit beside the known ones.
    storeBuilder.merge(this.unknownOptions, true);

    return storeBuilder.build();
  }

  /**
   * The builder starts from this instance's values, so changing it and building yields a modified
   * copy while this instance stays as it is.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // Example: a first call finds hash 0, folds all fifteen field hashes with the factor 31
    // starting from 1, and caches the result; later calls return the cached value directly.
    int hc = this.hash;
    if (hc == 0) {
      final int prime = 31;
      hc = 1;
      hc = (prime * hc) + this.defaults.hashCode();
      hc = (prime * hc) + this.schemes.hashCode();
      hc = (prime * hc) + this.digestAlgorithms.hashCode();
      hc = (prime * hc) + this.digestQops.hashCode();
      hc = (prime * hc) + this.digestLowQualityRandomness.hashCode();
      hc = (prime * hc) + this.clientUsrReference.hashCode();
      hc = (prime * hc) + this.serverRealm.hashCode();
      hc = (prime * hc) + this.serverUserDirectoryName.hashCode();
      hc = (prime * hc) + this.serverChallengeExpiration.hashCode();
      hc = (prime * hc) + this.serverAcceptAuthorizationReuse.hashCode();
      hc = (prime * hc) + this.serverRechallenge.hashCode();
      hc = (prime * hc) + this.serverDigestAcceptNonceReuse.hashCode();
      hc = (prime * hc) + this.serverDigestOmitOpaque.hashCode();
      hc = (prime * hc) + this.rfcBaseOptions.hashCode();
      hc = (prime * hc) + this.unknownOptions.hashCode();
      this.hash = hc;
    }
    return hc;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof SipAuthenticationOptions)) {
      return false;
    }
    SipAuthenticationOptions o = (SipAuthenticationOptions) obj;
    // Shortcut used only when both caches are filled; a 0 cache says nothing about the other
    // object, so the field comparison still runs.
    if ((this.hash != 0) && (o.hash != 0) && (this.hash != o.hash)) {
      return false;
    }
    // Every field that hashCode folds in is compared here too, unknownOptions included, which
    // keeps equal instances at equal hash codes.
    if (!this.defaults.equals(o.defaults)) {
      return false;
    }
    if (!this.schemes.equals(o.schemes)) {
      return false;
    }
    if (!this.digestAlgorithms.equals(o.digestAlgorithms)) {
      return false;
    }
    if (!this.digestQops.equals(o.digestQops)) {
      return false;
    }
    if (!this.digestLowQualityRandomness.equals(o.digestLowQualityRandomness)) {
      return false;
    }
    if (!this.clientUsrReference.equals(o.clientUsrReference)) {
      return false;
    }
    if (!this.serverRealm.equals(o.serverRealm)) {
      return false;
    }
    if (!this.serverUserDirectoryName.equals(o.serverUserDirectoryName)) {
      return false;
    }
    if (!this.serverChallengeExpiration.equals(o.serverChallengeExpiration)) {
      return false;
    }
    if (!this.serverAcceptAuthorizationReuse.equals(o.serverAcceptAuthorizationReuse)) {
      return false;
    }
    if (!this.serverRechallenge.equals(o.serverRechallenge)) {
      return false;
    }
    if (!this.serverDigestAcceptNonceReuse.equals(o.serverDigestAcceptNonceReuse)) {
      return false;
    }
    if (!this.serverDigestOmitOpaque.equals(o.serverDigestOmitOpaque)) {
      return false;
    }
    if (!this.rfcBaseOptions.equals(o.rfcBaseOptions)) {
      return false;
    }
    if (!this.unknownOptions.equals(o.unknownOptions)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Shows the store form under TO_STRING_INSTANCE options, so the text reflects what store()
    // writes for those options rather than the raw field wrappers.
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  /**
   * Mutable collector for one options instance. Each setter rejects null, replaces one field
   * reference and returns this for chaining. The convenience overloads wrap a plain value and
   * delegate to the PbDefaultable or PbOptional setter.
   */
  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    /**
     * Starts from the source's current field references, the same ones newBuilder() hands out.
     */
    public static Builder copyOf(final SipAuthenticationOptions source) {
      return new Builder(source);
    }

    /**
     * First removes known addresses from a copy of the input to form the unknown options, then
     * parses each known address on its own. A missing or unparseable entry leaves its field at the
     * builder's default. Because that entry was already removed from the unknown copy, an
     * unparseable value appears nowhere in the result.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");

      Builder builder = newInstance();

      // Whatever is not a known field is kept as unknown options.
      PbStore.Builder unknownOptionsBuilder = store.newBuilder();
      // Known scalar values are removed with delValue and known sub-stores with delStore. A field
      // added to this class needs an entry in Values or Stores; otherwise its entry is both parsed
      // and kept as unknown, and is written twice.
      for (final PbStoreField field : Values.values()) {
        unknownOptionsBuilder.delValue(field.getAddress());
      }
      for (final PbStoreField field : Stores.values()) {
        unknownOptionsBuilder.delStore(field.getAddress());
      }

      // When the profile text is absent or yields no SipauthDefaults, the builder keeps
      // COMPATIBLE, matching store() leaving that profile out.
      PbOptional<SipauthDefaults> defaults =
          SipauthDefaults.fromString(store.getValue(Values.DEFAULTS.getAddress()));
      if (defaults.isPresent()) {
        builder.setDefaults(defaults.get());
      }

      // Only sub-store entries that read as boolean true become flag names; false entries and
      // entries that do not read as a boolean are ignored. Example: {x=true, y=false} collects
      // ["x"].
      PbOptional<PbStore> schemes = store.getStore(Stores.SCHEMES.getAddress());
      if (schemes.isPresent()) {
        // Sized by the number of entries, an upper bound on the names that can be collected.
        ArrayList<String> schemeFlags = new ArrayList<>(schemes.get()
            .length());
        for (final PbStore.Entry entry : schemes.get()
            .entries()) {
          PbOptional<Boolean> value = entry.getValueAsBool();
          if (value.isPresent() && value.get()) {
            schemeFlags.add(entry.getAddress()
                .toString());
          }
        }

        // The presence of the sub-store alone makes the field explicitly set, even when no entry
        // is true and the collected list is empty.
        builder.setSchemes(PbFlagSet.parse(schemeFlags, SipauthScheme.values(),
            SipauthScheme.class));
      }

      // Same reading as schemes: true entries become names and are parsed against the algorithm
      // constants.
      PbOptional<PbStore> digestAlgorithms = store.getStore(Stores.DIGEST_ALGORITHMS.getAddress());
      if (digestAlgorithms.isPresent()) {
        ArrayList<String> digestAlgorithmFlags = new ArrayList<>(digestAlgorithms.get()
            .length());
        for (final PbStore.Entry entry : digestAlgorithms.get()
            .entries()) {
          PbOptional<Boolean> value = entry.getValueAsBool();
          if (value.isPresent() && value.get()) {
            digestAlgorithmFlags.add(entry.getAddress()
                .toString());
          }
        }

        builder.setDigestAlgorithms(PbFlagSet.parse(digestAlgorithmFlags,
            SipauthDigestAlgorithm.values(), SipauthDigestAlgorithm.class));
      }

      // Same reading as schemes: true entries become names and are parsed against the qop
      // constants.
      PbOptional<PbStore> digestQops = store.getStore(Stores.DIGEST_QUOPS.getAddress());
      if (digestQops.isPresent()) {
        ArrayList<String> digestQopFlags = new ArrayList<>(digestQops.get()
            .length());
        for (final PbStore.Entry entry : digestQops.get()
            .entries()) {
          PbOptional<Boolean> value = entry.getValueAsBool();
          if (value.isPresent() && value.get()) {
            digestQopFlags.add(entry.getAddress()
                .toString());
          }
        }

        builder.setDigestQops(PbFlagSet.parse(digestQopFlags, SipauthDigestQop.values(),
            SipauthDigestQop.class));
      }

      // getValueBool is empty when the address is missing or its value is not read as a boolean,
      // and the setting then stays at default.
      PbOptional<Boolean> digestLowQualityRandomness = store.getValueBool(Values.DIGEST_LOW_QUALITY_RANDOMNESS.getAddress());
      if (digestLowQualityRandomness.isPresent()) {
        builder.setDigestLowQualityRandomness(digestLowQualityRandomness.get());
      }

      // The nested store is handed whole to UsrReference.restore; its parsing rules are that
      // class's.
      PbOptional<PbStore> clientUsrReferenceStore = store.getStore(Stores.CLIENT_USR_REFERENCE.getAddress());
      if (clientUsrReferenceStore.isPresent()) {
        builder.setClientUsrReference(UsrReference.restore(clientUsrReferenceStore.get()));
      }

      // The already present PbOptional is passed to the optional setter directly rather than
      // unwrapped.
      PbOptional<String> serverRealm = store.getValue(Values.SERVER_REALM.getAddress());
      if (serverRealm.isPresent()) {
        builder.setServerRealm(serverRealm);
      }

      // fromString takes the optional stored text; an empty result leaves the directory name
      // absent.
      PbOptional<CsObjectRecordName> serverUserDirectoryName =
          CsObjectRecordName.fromString(store.getValue(Values.SERVER_USER_DIRECTORY_NAME.getAddress()));
      if (serverUserDirectoryName.isPresent()) {
        builder.setServerUserDirectoryName(serverUserDirectoryName);
      }

      // The int read is converted by PbIntUnsigned.fromInt; an empty result, whether from a
      // missing value or a failed conversion, keeps the default expiration.
      PbOptional<PbIntUnsigned> serverChallengeExpiration = PbIntUnsigned.fromInt(store.getValueInt(Values.SERVER_CHALLENGE_EXPIRATION.getAddress()));
      if (serverChallengeExpiration.isPresent()) {
        builder.setServerChallengeExpiration(serverChallengeExpiration.get());
      }

      PbOptional<Boolean> serverAcceptAuthorizationReuse = store.getValueBool(Values.SERVER_ACCEPT_AUTHORIZATION_REUSE.getAddress());
      if (serverAcceptAuthorizationReuse.isPresent()) {
        builder.setServerAcceptAuthorizationReuse(serverAcceptAuthorizationReuse.get());
      }

      PbOptional<Boolean> serverRechallenge = store.getValueBool(Values.SERVER_RECHALLENGE.getAddress());
      if (serverRechallenge.isPresent()) {
        builder.setServerRechallenge(serverRechallenge.get());
      }

      PbOptional<Boolean> serverDigestAcceptNonceReuse =
          store.getValueBool(Values.SERVER_DIGEST_ACCEPT_NONCE_REUSE.getAddress());
      if (serverDigestAcceptNonceReuse.isPresent()) {
        builder.setServerDigestAcceptNonceReuse(serverDigestAcceptNonceReuse.get());
      }

      PbOptional<Boolean> serverDigestOmitOpaque = store.getValueBool(Values.SERVER_DIGEST_OMIT_OPAQUE.getAddress());
      if (serverDigestOmitOpaque.isPresent()) {
        builder.setServerDigestOmitOpaque(serverDigestOmitOpaque.get());
      }

      // Nested options are restored from their own sub-store, so their unknown entries stay inside
      // that nested object.
      PbOptional<PbStore> rfcBaseOptions = store.getStore(Stores.RFC_BASE_OPTIONS.getAddress());
      if (rfcBaseOptions.isPresent()) {
        builder.setRfcBaseOptions(RfcBaseOptions.restore(rfcBaseOptions.get()));
      }

      // Set last; the unknown copy was fixed before any parsing, so it is the same whether or not
      // the known fields parsed.
      builder.setUnknownOptions(unknownOptionsBuilder.build());

      return builder;
    }

    /**
     * These starting values define the default instance: COMPATIBLE profile, all defaultable
     * fields at default, no optional values and no unknown options.
     */
    private SipauthDefaults defaults = SipauthDefaults.COMPATIBLE;
    private PbDefaultable<PbFlagSet<SipauthScheme>> schemes = PbDefaultable.getDefault();
    private PbDefaultable<PbFlagSet<SipauthDigestAlgorithm>> digestAlgorithms = PbDefaultable.getDefault();
    private PbDefaultable<PbFlagSet<SipauthDigestQop>> digestQops = PbDefaultable.getDefault();
    private PbDefaultable<Boolean> digestLowQualityRandomness = PbDefaultable.getDefault();
    private PbOptional<UsrReference> clientUsrReference = PbOptional.empty();
    private PbOptional<String> serverRealm = PbOptional.empty();
    private PbOptional<CsObjectRecordName> serverUserDirectoryName = PbOptional.empty();
    private PbDefaultable<PbIntUnsigned> serverChallengeExpiration = PbDefaultable.getDefault();
    private PbDefaultable<Boolean> serverAcceptAuthorizationReuse = PbDefaultable.getDefault();
    private PbDefaultable<Boolean> serverRechallenge = PbDefaultable.getDefault();
    private PbDefaultable<Boolean> serverDigestAcceptNonceReuse = PbDefaultable.getDefault();
    private PbDefaultable<Boolean> serverDigestOmitOpaque = PbDefaultable.getDefault();
    private PbDefaultable<RfcBaseOptions> rfcBaseOptions = PbDefaultable.getDefault();
    private PbStore unknownOptions = PbStore.getEmptyInstance();

    private Builder() {

    }

    /**
     * Takes over the source's field references one by one; the fifteen assignments must stay in
     * step with the fields of the outer class.
     */
    private Builder(final SipAuthenticationOptions source) {
      PbArguments.checkNotNull(source, "source");

      this.defaults = source.defaults;
      this.schemes = source.schemes;
      this.digestAlgorithms = source.digestAlgorithms;
      this.digestQops = source.digestQops;
      this.digestLowQualityRandomness = source.digestLowQualityRandomness;
      this.clientUsrReference = source.clientUsrReference;
      this.serverRealm = source.serverRealm;
      this.serverUserDirectoryName = source.serverUserDirectoryName;
      this.serverChallengeExpiration = source.serverChallengeExpiration;
      this.serverAcceptAuthorizationReuse = source.serverAcceptAuthorizationReuse;
      this.serverRechallenge = source.serverRechallenge;
      this.serverDigestAcceptNonceReuse = source.serverDigestAcceptNonceReuse;
      this.serverDigestOmitOpaque = source.serverDigestOmitOpaque;
      this.rfcBaseOptions = source.rfcBaseOptions;
      this.unknownOptions = source.unknownOptions;
    }

    public SipauthDefaults getDefaults() {
      return this.defaults;
    }

    public Builder setDefaults(final SipauthDefaults defaults) {
      PbArguments.checkNotNull(defaults, "defaults");
      this.defaults = defaults;
      return this;
    }

    public PbDefaultable<PbFlagSet<SipauthScheme>> getSchemes() {
      return this.schemes;
    }

    public Builder setSchemes(final PbDefaultable<PbFlagSet<SipauthScheme>> schemes) {
      PbArguments.checkNotNull(schemes, "schemes");
      this.schemes = schemes;
      return this;
    }

    /**
     * Wraps the set with PbDefaultable.of, moving the field away from the default marker, so
     * store() writes it even without includeDefaults.
     */
    public Builder setSchemes(final PbFlagSet<SipauthScheme> schemes) {
      return setSchemes(PbDefaultable.of(schemes));
    }

    /**
     * The separate first parameter makes at least one scheme mandatory in this overload; all given
     * schemes end up in one flag set.
     */
    public Builder setSchemes(final SipauthScheme firstScheme, final SipauthScheme... schemes) {
      return setSchemes(PbFlagSet.of(firstScheme, schemes));
    }

    public PbDefaultable<PbFlagSet<SipauthDigestAlgorithm>> getDigestAlgorithms() {
      return this.digestAlgorithms;
    }

    public Builder setDigestAlgorithms(
        final PbDefaultable<PbFlagSet<SipauthDigestAlgorithm>> digestAlgorithms) {
      PbArguments.checkNotNull(digestAlgorithms, "digestAlgorithms");
      this.digestAlgorithms = digestAlgorithms;
      return this;
    }

    public Builder setDigestAlgorithms(final PbFlagSet<SipauthDigestAlgorithm> digestAlgorithms) {
      return setDigestAlgorithms(PbDefaultable.of(digestAlgorithms));
    }

    /**
     * At least one algorithm is required by this signature; the values are collected with
     * PbFlagSet.of.
     */
    public Builder setDigestAlgorithms(final SipauthDigestAlgorithm firstDigestAlgorithm,
        final SipauthDigestAlgorithm... digestAlgorithms) {
      return setDigestAlgorithms(PbFlagSet.of(firstDigestAlgorithm, digestAlgorithms));
    }

    public PbDefaultable<PbFlagSet<SipauthDigestQop>> getDigestQops() {
      return this.digestQops;
    }

    public Builder setDigestQops(final PbDefaultable<PbFlagSet<SipauthDigestQop>> digestQops) {
      PbArguments.checkNotNull(digestQops, "digestQops");
      this.digestQops = digestQops;
      return this;
    }

    public Builder setDigestQops(final PbFlagSet<SipauthDigestQop> digestQops) {
      return setDigestQops(PbDefaultable.of(digestQops));
    }

    /**
     * At least one qop is required by this signature; the values are collected with PbFlagSet.of.
     */
    public Builder setDigestQops(final SipauthDigestQop firstDigestQop,
        final SipauthDigestQop... digestQops) {
      return setDigestQops(PbFlagSet.of(firstDigestQop, digestQops));
    }

    public PbDefaultable<Boolean> getDigestLowQualityRandomness() {
      return this.digestLowQualityRandomness;
    }

    public Builder setDigestLowQualityRandomness(final PbDefaultable<Boolean> digestLowQualityRandomness) {
      PbArguments.checkNotNull(digestLowQualityRandomness, "digestLowQualityRandomness");
      this.digestLowQualityRandomness = digestLowQualityRandomness;
      return this;
    }

    public Builder setDigestLowQualityRandomness(final Boolean digestLowQualityRandomness) {
      return setDigestLowQualityRandomness(PbDefaultable.of(digestLowQualityRandomness));
    }

    public PbOptional<UsrReference> getClientUsrReference() {
      return this.clientUsrReference;
    }

    public Builder setClientUsrReference(final PbOptional<UsrReference> clientUsrReference) {
      PbArguments.checkNotNull(clientUsrReference, "clientUsrReference");
      this.clientUsrReference = clientUsrReference;
      return this;
    }

    public Builder setClientUsrReference(final UsrReference clientUsrReference) {
      return setClientUsrReference(PbOptional.of(clientUsrReference));
    }

    public PbOptional<String> getServerRealm() {
      return this.serverRealm;
    }

    public Builder setServerRealm(final PbOptional<String> serverRealm) {
      PbArguments.checkNotNull(serverRealm, "serverRealm");
      this.serverRealm = serverRealm;
      return this;
    }

    public Builder setServerRealm(final String serverRealm) {
      return setServerRealm(PbOptional.of(serverRealm));
    }

    public PbOptional<CsObjectRecordName> getServerUserDirectoryName() {
      return this.serverUserDirectoryName;
    }

    public Builder setServerUserDirectoryName(final PbOptional<CsObjectRecordName> serverUserDirectoryName) {
      PbArguments.checkNotNull(serverUserDirectoryName, "serverUserDirectoryName");
      this.serverUserDirectoryName = serverUserDirectoryName;
      return this;
    }

    public Builder setServerUserDirectoryName(final CsObjectRecordName serverUserDirectoryName) {
      return setServerUserDirectoryName(PbOptional.of(serverUserDirectoryName));
    }

    /**
     * The string is first turned into a CsObjectRecordName through newInstance, then wrapped as a
     * present optional.
     */
    public Builder setServerUserDirectoryName(final String serverUserDirectoryName) {
      return setServerUserDirectoryName(CsObjectRecordName.newInstance(serverUserDirectoryName));
    }

    public PbDefaultable<PbIntUnsigned> getServerChallengeExpiration() {
      return this.serverChallengeExpiration;
    }

    public Builder setServerChallengeExpiration(final PbDefaultable<PbIntUnsigned> serverChallengeExpiration) {
      PbArguments.checkNotNull(serverChallengeExpiration, "serverChallengeExpiration");
      this.serverChallengeExpiration = serverChallengeExpiration;
      return this;
    }

    public Builder setServerChallengeExpiration(final PbIntUnsigned serverChallengeExpiration) {
      return setServerChallengeExpiration(PbDefaultable.of(serverChallengeExpiration));
    }

    /**
     * The int is converted through PbIntUnsigned.valueOf before being wrapped as an explicitly set
     * value.
     */
    public Builder setServerChallengeExpiration(final int serverChallengeExpiration) {
      return setServerChallengeExpiration(PbIntUnsigned.valueOf(serverChallengeExpiration));
    }

    public PbDefaultable<Boolean> getServerAcceptAuthorizationReuse() {
      return this.serverAcceptAuthorizationReuse;
    }

    public Builder setServerAcceptAuthorizationReuse(
        final PbDefaultable<Boolean> serverAcceptAuthorizationReuse) {
      PbArguments.checkNotNull(serverAcceptAuthorizationReuse, "serverAcceptAuthorizationReuse");
      this.serverAcceptAuthorizationReuse = serverAcceptAuthorizationReuse;
      return this;
    }

    public Builder setServerAcceptAuthorizationReuse(final Boolean serverAcceptAuthorizationReuse) {
      return setServerAcceptAuthorizationReuse(PbDefaultable.of(serverAcceptAuthorizationReuse));
    }

    public PbDefaultable<Boolean> getServerRechallenge() {
      return this.serverRechallenge;
    }

    public Builder setServerRechallenge(final PbDefaultable<Boolean> serverRechallenge) {
      PbArguments.checkNotNull(serverRechallenge, "serverRechallenge");
      this.serverRechallenge = serverRechallenge;
      return this;
    }

    public Builder setServerRechallenge(final Boolean serverRechallenge) {
      return setServerRechallenge(PbDefaultable.of(serverRechallenge));
    }

    /**
     * Primitive overload that boxes the value and goes through the Boolean overload.
     */
    public Builder setServerRechallenge(final boolean serverRechallenge) {
      return setServerRechallenge(Boolean.valueOf(serverRechallenge));
    }

    public PbDefaultable<Boolean> getServerDigestAcceptNonceReuse() {
      return this.serverDigestAcceptNonceReuse;
    }

    public Builder setServerDigestAcceptNonceReuse(
        final PbDefaultable<Boolean> serverDigestAcceptNonceReuse) {
      PbArguments.checkNotNull(serverDigestAcceptNonceReuse, "serverDigestAcceptNonceReuse");
      this.serverDigestAcceptNonceReuse = serverDigestAcceptNonceReuse;
      return this;
    }

    public Builder setServerDigestAcceptNonceReuse(final Boolean serverDigestAcceptNonceReuse) {
      return setServerDigestAcceptNonceReuse(PbDefaultable.of(serverDigestAcceptNonceReuse));
    }

    public PbDefaultable<Boolean> getServerDigestOmitOpaque() {
      return this.serverDigestOmitOpaque;
    }

    public Builder setServerDigestOmitOpaque(final PbDefaultable<Boolean> serverDigestOmitOpaque) {
      PbArguments.checkNotNull(serverDigestOmitOpaque, "serverDigestOmitOpaque");
      this.serverDigestOmitOpaque = serverDigestOmitOpaque;
      return this;
    }

    public Builder setServerDigestOmitOpaque(final Boolean serverDigestOmitOpaque) {
      return setServerDigestOmitOpaque(PbDefaultable.of(serverDigestOmitOpaque));
    }

    public PbDefaultable<RfcBaseOptions> getRfcBaseOptions() {
      return this.rfcBaseOptions;
    }

    public Builder setRfcBaseOptions(final PbDefaultable<RfcBaseOptions> rfcBaseOptions) {
      PbArguments.checkNotNull(rfcBaseOptions, "rfcBaseOptions");
      this.rfcBaseOptions = rfcBaseOptions;
      return this;
    }

    public Builder setRfcBaseOptions(final RfcBaseOptions rfcBaseOptions) {
      return setRfcBaseOptions(PbDefaultable.of(rfcBaseOptions));
    }

    public PbStore getUnknownOptions() {
      return this.unknownOptions;
    }

    /**
     * Replaces the whole unknown store; store() merges whatever is given here after the known
     * fields.
     */
    public Builder setUnknownOptions(final PbStore unknownOptions) {
      PbArguments.checkNotNull(unknownOptions, "unknownOptions");
      this.unknownOptions = unknownOptions;
      return this;
    }

    /**
     * Each call creates a new immutable instance, so the builder can keep being changed and built
     * again.
     */
    public SipAuthenticationOptions build() {
      return new SipAuthenticationOptions(this);
    }

    /**
     * Builds a temporary instance just to produce its stored form.
     */
    public PbStore store(final PbStoreOptions storeOptions) {
      return build().store(storeOptions);
    }

    /**
     * Builds a fresh instance on every call, so the result equals that of an instance built from
     * the same values, at the cost of a full build and hash each time.
     */
    @Override
    public int hashCode() {
      return build().hashCode();
    }

    /**
     * Two builders are equal when the instances they would build at this moment are equal.
     */
    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Builder)) {
        return false;
      }
      Builder o = (Builder) obj;
      return build().equals(o.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }

  }

  /**
   * Addresses of scalar values held directly in the top-level store; restore deletes these from
   * the unknown copy with delValue, so only fields written with setValue belong here.
   */
  public enum Values implements PbStoreField {

    DEFAULTS("defaults"),
    DIGEST_LOW_QUALITY_RANDOMNESS("digestLowQualityRandomness"),
    SERVER_REALM("serverRealm"),
    SERVER_USER_DIRECTORY_NAME("serverUserDirectoryName"),
    SERVER_CHALLENGE_EXPIRATION("serverChallengeExpiration"),
    SERVER_ACCEPT_AUTHORIZATION_REUSE("serverAcceptAuthorizationReuse"),
    SERVER_RECHALLENGE("serverRechallenge"),
    SERVER_DIGEST_ACCEPT_NONCE_REUSE("serverDigestAcceptNonceReuse"),
    SERVER_DIGEST_OMIT_OPAQUE("serverDigestOmitOpaque");

    private final PbStoreAddress address;

    /**
     * Each address string is turned into a PbStoreAddress once when the enum is initialised, and
     * store() and restore() reuse that object.
     */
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
   * Addresses of nested sub-stores; restore deletes these with delStore, so a field stored with
   * setStore must be listed here, not in Values.
   */
  public enum Stores implements PbStoreField {

    SCHEMES("schemes"),
    DIGEST_ALGORITHMS("digestAlgorithms"),
    DIGEST_QUOPS("digestQops"),
    CLIENT_USR_REFERENCE("clientUsrReference"),
    RFC_BASE_OPTIONS("rfcBaseOptions");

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

}
