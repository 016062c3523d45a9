/*
 * Holds the six optional settings of the basic config service and converts them to and from a
 * PbStore: two PEM values, an IP address string, a fingerprint and two trust-store entries.
 * Instances are made from the nested Builder, whose current field references the constructor
 * copies, and newBuilder goes the other way to produce edited copies. store writes each present
 * field under an address from the Values or Stores enum, and Builder.restore reads the same
 * addresses back. equals and hashCode compare all six optionals, and the hash is cached in a
 * mutable field.
 */
package de.galberex.anfe_ipcx.ms_teams_sba;

import de.galberex.anfe_ipcx.xzwo.cry.AnfeIpcxCryPem;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxMsTeamsSbaBasicConfigServiceOptions
    implements
      PbToStoreConvertible {

  private static final AnfeIpcxMsTeamsSbaBasicConfigServiceOptions DEFAULT_INSTANCE;

  public static AnfeIpcxMsTeamsSbaBasicConfigServiceOptions
      getDefaultInstance() {

    return DEFAULT_INSTANCE;
  }

  public static AnfeIpcxMsTeamsSbaBasicConfigServiceOptions
      restore(final PbStore store) {

    // Delegates to Builder.restore, so any field with no entry in the store stays empty in the
    // result.
    return Builder.restore(store).build();
  }

  private final PbOptional<AnfeIpcxCryPem> privateKey;

  private final PbOptional<AnfeIpcxCryPem> certificate;

  private final PbOptional<String> ipAddress;

  private final PbOptional<AnfeIpcxMsTeamsSbaBasicFingerprint> fingerprint;

  private final PbOptional<
      AnfeIpcxMsTeamsSbaBasicConfigTrustStoreEntry> personalTrustStoreEntry;

  private final PbOptional<
      AnfeIpcxMsTeamsSbaBasicConfigTrustStoreEntry> trustedTrustStoreEntry;

  /**
   * Cached result of hashCode, where 0 means not computed yet; if the computed value happens to be
   * 0 itself, it is recomputed on every call.
   */
  private int hash;

  public AnfeIpcxMsTeamsSbaBasicConfigServiceOptions(
      final Builder builder) {

    // The fields below take the builder's current references; builder setters later replace the
    // builder's own fields, so they do not change an instance already built.
    PbArguments.checkNotNull(builder, "builder");

    privateKey = builder.privateKey;
    certificate = builder.certificate;
    ipAddress = builder.ipAddress;
    fingerprint = builder.fingerprint;
    personalTrustStoreEntry = builder.personalTrustStoreEntry;
    trustedTrustStoreEntry = builder.trustedTrustStoreEntry;
  }

  public PbOptional<AnfeIpcxCryPem> getPrivateKey() {

    return privateKey;
  }

  public PbOptional<AnfeIpcxCryPem> getCertificate() {

    return certificate;
  }

  public PbOptional<String> getIpAddress() {

    return ipAddress;
  }

  public PbOptional<AnfeIpcxMsTeamsSbaBasicFingerprint> getFingerprint() {

    return fingerprint;
  }

  public PbOptional<AnfeIpcxMsTeamsSbaBasicConfigTrustStoreEntry>
      getPersonalTrustStoreEntry() {

    return personalTrustStoreEntry;
  }

  public PbOptional<AnfeIpcxMsTeamsSbaBasicConfigTrustStoreEntry>
      getTrustedTrustStoreEntry() {

    return trustedTrustStoreEntry;
  }

  @Override
  public PbStore store(
      final PbStoreOptions options) {

    // Only present fields are written, so an absent field leaves no entry at all, and restore
    // turns a missing entry back into an empty optional.
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    if (privateKey.isPresent()) {
      storeBuilder.setStore(Stores.PRIVATE_KEY.getAddress(), privateKey.get()
          .store());
    }

    if (certificate.isPresent()) {
      storeBuilder.setStore(Stores.CERTIFICATE.getAddress(), certificate.get()
          .store());
    }

    if (ipAddress.isPresent()) {
      // The IP address is a plain string value rather than a nested store, which is why it uses
      // setValue and an address from Values; restore reads it with getValue to match.
      storeBuilder.setValue(Values.IP_ADDRESS.getAddress(), ipAddress.get());
    }

    if (fingerprint.isPresent()) {
      // Of the nested values, only the fingerprint is stored with the caller's options; the PEM
      // values and trust-store entries use their store method without options.
      storeBuilder.setStore(Stores.FINGERPRINT.getAddress(), fingerprint.get()
          .store(options));
    }

    if (personalTrustStoreEntry.isPresent()) {
      storeBuilder.setStore(Stores.PERSONAL_TRUST_STORE_ENTRY.getAddress(),
          personalTrustStoreEntry.get()
              .store());
    }

    if (trustedTrustStoreEntry.isPresent()) {
      storeBuilder.setStore(Stores.TRUSTED_TRUST_STORE_ENTRY.getAddress(),
          trustedTrustStoreEntry.get()
              .store());
    }

    return storeBuilder.build();
  }

  public Builder newBuilder() {

    // Starts a builder holding this instance's field references, so callers can replace some
    // fields and build a new instance while this one stays unchanged.
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {

    int result = hash;

    // Computes lazily: starting at 1, each field multiplies the running value by 31 and adds its
    // own hash. For example, if all six field hashes were 0, the result would be 31^6 = 887503681.
    if (result == 0) {
      result = 1;
      result = 31 * result + privateKey.hashCode();
      result = 31 * result + certificate.hashCode();
      result = 31 * result + ipAddress.hashCode();
      result = 31 * result + fingerprint.hashCode();
      result = 31 * result + personalTrustStoreEntry.hashCode();
      result = 31 * result + trustedTrustStoreEntry.hashCode();
      hash = result;
    }

    return result;
  }

  @Override
  public boolean equals(
      final Object obj) {

    if (this == obj) {
      return true;
    }
    if (obj instanceof AnfeIpcxMsTeamsSbaBasicConfigServiceOptions == false) {
      return false;
    }

    final AnfeIpcxMsTeamsSbaBasicConfigServiceOptions other =
        (AnfeIpcxMsTeamsSbaBasicConfigServiceOptions) obj;

    // A shortcut that applies only when both hashes are already cached and differ, since equal
    // objects must hash alike; if either is still 0 it falls through to the field checks without
    // computing a hash.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }

    if (!privateKey.equals(other.privateKey)) {
      return false;
    }
    if (!certificate.equals(other.certificate)) {
      return false;
    }
    if (!ipAddress.equals(other.ipAddress)) {
      return false;
    }
    if (!fingerprint.equals(other.fingerprint)) {
      return false;
    }
    if (!personalTrustStoreEntry.equals(other.personalTrustStoreEntry)) {
      return false;
    }
    if (!trustedTrustStoreEntry.equals(other.trustedTrustStoreEntry)) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {

    // Renders the stored form built with the to-string options, so the text lists only present
    // fields.
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  static {
    // Built from a fresh builder, so every field of the default instance is empty and its store
    // has no entries.
    DEFAULT_INSTANCE =
        new AnfeIpcxMsTeamsSbaBasicConfigServiceOptions(
            Builder.newInstance());
  }

  /**
   * Mutable, unsynchronized helper for assembling instances. Each field has two setters: the
   * PbOptional form rejects a null optional but accepts an empty one, which clears the field,
   * while the plain form wraps its argument with PbOptional.of.
   */
  public static final class Builder {

    public static Builder newInstance() {

      return new Builder();
    }

    public static Builder copyOf(
        final AnfeIpcxMsTeamsSbaBasicConfigServiceOptions source) {

      return new Builder(source);
    }

    public static Builder restore(
        final PbStore store) {

      PbArguments.checkNotNull(store, "store");

      // Starts from all-empty fields, so every address that is missing from the store leaves its
      // field empty.
      final Builder builder = newInstance();

      PbOptional<PbStore> storeTemporary;
      PbOptional<String> valueTemporary;

      // Each nested entry is turned back into its type by that type's own restore method, using
      // the same address that store wrote it under.
      storeTemporary = store.getStore(Stores.PRIVATE_KEY.getAddress());
      if (storeTemporary.isPresent()) {
        builder.setPrivateKey(AnfeIpcxCryPem.restore(storeTemporary.get()));
      }

      storeTemporary = store.getStore(Stores.CERTIFICATE.getAddress());
      if (storeTemporary.isPresent()) {
        builder.setCertificate(AnfeIpcxCryPem.restore(storeTemporary.get()));
      }

      // The IP address is read with getValue, not getStore, because store writes it with setValue.
      valueTemporary = store.getValue(Values.IP_ADDRESS.getAddress());
      if (valueTemporary.isPresent()) {
        builder.setIpAddress(valueTemporary.get());
      }

      storeTemporary = store.getStore(Stores.FINGERPRINT.getAddress());
      if (storeTemporary.isPresent()) {
        builder.setFingerprint(AnfeIpcxMsTeamsSbaBasicFingerprint.restore(storeTemporary.get()));
      }

      storeTemporary =
          store.getStore(Stores.PERSONAL_TRUST_STORE_ENTRY.getAddress());
      if (storeTemporary.isPresent()) {
        builder.setPersonalTrustStoreEntry(AnfeIpcxMsTeamsSbaBasicConfigTrustStoreEntry
            .restore(storeTemporary.get()));
      }

      storeTemporary =
          store.getStore(Stores.TRUSTED_TRUST_STORE_ENTRY.getAddress());
      if (storeTemporary.isPresent()) {
        builder.setTrustedTrustStoreEntry(AnfeIpcxMsTeamsSbaBasicConfigTrustStoreEntry
            .restore(storeTemporary.get()));
      }

      return builder;
    }

    private PbOptional<AnfeIpcxCryPem> privateKey;

    private PbOptional<AnfeIpcxCryPem> certificate;

    private PbOptional<String> ipAddress;

    private PbOptional<AnfeIpcxMsTeamsSbaBasicFingerprint> fingerprint;

    private PbOptional<
        AnfeIpcxMsTeamsSbaBasicConfigTrustStoreEntry> personalTrustStoreEntry;

    private PbOptional<
        AnfeIpcxMsTeamsSbaBasicConfigTrustStoreEntry> trustedTrustStoreEntry;

    private Builder() {

      // All fields start empty, so building a new builder unchanged gives an instance equal to the
      // default instance.
      privateKey = PbOptional.empty();
      certificate = PbOptional.empty();
      ipAddress = PbOptional.empty();
      fingerprint = PbOptional.empty();
      personalTrustStoreEntry = PbOptional.empty();
      trustedTrustStoreEntry = PbOptional.empty();
    }

    private Builder(
        final AnfeIpcxMsTeamsSbaBasicConfigServiceOptions source) {

      PbArguments.checkNotNull(source, "source");

      // References are shared with the source, and later setter calls replace them here without
      // touching the source's fields.
      privateKey = source.privateKey;
      certificate = source.certificate;
      ipAddress = source.ipAddress;
      fingerprint = source.fingerprint;
      personalTrustStoreEntry = source.personalTrustStoreEntry;
      trustedTrustStoreEntry = source.trustedTrustStoreEntry;
    }

    public PbOptional<AnfeIpcxCryPem> getPrivateKey() {

      return privateKey;
    }

    public Builder setPrivateKey(
        final PbOptional<AnfeIpcxCryPem> privateKey) {

      // A null optional is rejected; pass PbOptional.empty() to clear the field instead.
      PbArguments.checkNotNull(privateKey, "privateKey");

      this.privateKey = privateKey;

      return this;
    }

    public Builder setPrivateKey(
        final AnfeIpcxCryPem privateKey) {

      return setPrivateKey(PbOptional.of(privateKey));
    }

    public PbOptional<AnfeIpcxCryPem> getCertificate() {

      return certificate;
    }

    public Builder setCertificate(
        final PbOptional<AnfeIpcxCryPem> certificate) {

      PbArguments.checkNotNull(certificate, "certificate");

      this.certificate = certificate;

      return this;
    }

    public Builder setCertificate(
        final AnfeIpcxCryPem certificate) {

      return setCertificate(PbOptional.of(certificate));
    }

    public PbOptional<String> getIpAddress() {

      return ipAddress;
    }

    public Builder setIpAddress(
        final PbOptional<String> ipAddress) {

      PbArguments.checkNotNull(ipAddress, "ipAddress");

      this.ipAddress = ipAddress;

      return this;
    }

    public Builder setIpAddress(
        final String ipAddress) {

      return setIpAddress(PbOptional.of(ipAddress));
    }

    public PbOptional<AnfeIpcxMsTeamsSbaBasicFingerprint> getFingerprint() {

      return fingerprint;
    }

    public Builder setFingerprint(
        final PbOptional<AnfeIpcxMsTeamsSbaBasicFingerprint> fingerprint) {

      PbArguments.checkNotNull(fingerprint, "fingerprint");

      this.fingerprint = fingerprint;

      return this;
    }

    public Builder setFingerprint(
        final AnfeIpcxMsTeamsSbaBasicFingerprint fingerprint) {

      return setFingerprint(PbOptional.of(fingerprint));
    }

    public PbOptional<AnfeIpcxMsTeamsSbaBasicConfigTrustStoreEntry>
        getPersonalTrustStoreEntry() {

      return personalTrustStoreEntry;
    }

    public Builder setPersonalTrustStoreEntry(
        final PbOptional<
            AnfeIpcxMsTeamsSbaBasicConfigTrustStoreEntry> personalTrustStoreEntry) {

      PbArguments.checkNotNull(personalTrustStoreEntry, "personalTrustStoreEntry");

      this.personalTrustStoreEntry = personalTrustStoreEntry;

      return this;
    }

    public Builder setPersonalTrustStoreEntry(
        final AnfeIpcxMsTeamsSbaBasicConfigTrustStoreEntry personalTrustStoreEntry) {

      return setPersonalTrustStoreEntry(PbOptional.of(personalTrustStoreEntry));
    }

    public PbOptional<AnfeIpcxMsTeamsSbaBasicConfigTrustStoreEntry>
        getTrustedTrustStoreEntry() {

      return trustedTrustStoreEntry;
    }

    public Builder setTrustedTrustStoreEntry(
        final PbOptional<
            AnfeIpcxMsTeamsSbaBasicConfigTrustStoreEntry> trustedTrustStoreEntry) {

      PbArguments.checkNotNull(trustedTrustStoreEntry, "trustedTrustStoreEntry");

      this.trustedTrustStoreEntry = trustedTrustStoreEntry;

      return this;
    }

    public Builder setTrustedTrustStoreEntry(
        final AnfeIpcxMsTeamsSbaBasicConfigTrustStoreEntry trustedTrustStoreEntry) {

      return setTrustedTrustStoreEntry(PbOptional.of(trustedTrustStoreEntry));
    }

    public AnfeIpcxMsTeamsSbaBasicConfigServiceOptions build() {

      return new AnfeIpcxMsTeamsSbaBasicConfigServiceOptions(
          this);
    }

    public PbStore store(
        final PbStoreOptions options) {

      // Builds a fresh instance on each call, then stores it.
      return build().store(options);
    }

    @Override
    public int hashCode() {

      // hashCode, equals and toString all build a fresh instance on each call, so two builders are
      // equal exactly when the instances they would build are equal, and the result tracks later
      // setter calls.
      return build().hashCode();
    }

    @Override
    public boolean equals(
        final Object obj) {

      if (this == obj) {
        return true;
      }
      if (obj instanceof Builder == false) {
        return false;
      }

      final Builder other =
          (Builder) obj;

      return build().equals(other.build());
    }

    @Override
    public String toString() {

      return build().toString();
    }
  }

  /**
   * Address for the field kept as a plain string value; the string given to each constant is its
   * key in the store, and both store and restore look fields up by that key.
   */
  private enum Values
      implements
        PbStoreField {

    IP_ADDRESS("ipAddress");

    private final PbStoreAddress address;

    private Values(
        final String address) {

      PbArguments.checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    public PbStoreAddress getAddress() {

      return address;
    }
  }

  /**
   * Addresses for fields kept as nested stores; renaming a key here changes where store writes the
   * field and where restore looks for it.
   */
  private enum Stores
      implements
        PbStoreField {

    PRIVATE_KEY("privateKey"),
    CERTIFICATE("certificate"),
    FINGERPRINT("fingerprint"),
    PERSONAL_TRUST_STORE_ENTRY("personalTrustStoreEntry"),
    TRUSTED_TRUST_STORE_ENTRY("trustedTrustStoreEntry");

    private final PbStoreAddress address;

    private Stores(
        final String address) {

      PbArguments.checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    public PbStoreAddress getAddress() {

      return address;
    }
  }
}
