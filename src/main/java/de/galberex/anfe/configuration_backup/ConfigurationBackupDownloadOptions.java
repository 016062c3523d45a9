/*
 * Holds the options of one configuration backup download as an immutable value: which data to
 * include, whether to encrypt, and an optional password, filename and legacy-format flag.
 * Instances come only from the nested Builder, which also copies them and restores them from a
 * PbStore. store writes each field under the key given by the private Values enum, and restore
 * reads them back, leaving any absent key at the builder default. Equality covers all five fields,
 * and the hash code is computed lazily and then cached.
 */
package de.galberex.anfe.configuration_backup;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.deprecated.PbDeprecatedChars;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.rfc.RfcBaseDecode;
import de.galberex.xzwo.rfc.RfcBaseEncode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;

public class ConfigurationBackupDownloadOptions {

  /**
   * Built from a fresh builder, so it has an empty selection, no encryption and all three
   * optionals empty.
   */
  private static final ConfigurationBackupDownloadOptions DEFAULT_INSTANCE = new ConfigurationBackupDownloadOptions(Builder.newInstance());

  public static ConfigurationBackupDownloadOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static ConfigurationBackupDownloadOptions restore(PbStore store) {
    return Builder.restore(store).build();
  }

  private final PbFlagSet<ConfigurationBackupIncludededDataSelection> selection;
  /**
   * Default value is {@code false}.
   */
  private final boolean encryptData;
  private final PbOptional<String> password;
  private final PbOptional<String> filename;
  private final PbOptional<Boolean> legacyFormat;

  /**
   * Cached hash where zero means not yet computed, so a value whose hash really is zero is
   * recomputed on each call.
   */
  private int hash;

  private ConfigurationBackupDownloadOptions(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.selection = builder.selection;
    this.encryptData = builder.encryptData;
    this.password = builder.password;
    this.filename = builder.filename;
    this.legacyFormat = builder.legacyFormat;
  }

  public PbFlagSet<ConfigurationBackupIncludededDataSelection> getSelection() {
    return selection;
  }

  public boolean isEncryptData() {
    return encryptData;
  }

  public PbOptional<String> getPassword() {
    return password;
  }

  public PbOptional<String> getFilename() {
    return filename;
  }

  /**
   * Whether the backup is written in the legacy layout; absent means the current layout.
   */
  public PbOptional<Boolean> getLegacyFormat() {
    return legacyFormat;
  }

  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    // Selection and encryptData are always written; the three optionals are written only when
    // present, and restore mirrors this by skipping absent keys.
    storeBuilder.setValue(Values.SELECTION.getAddress(), selection);
    storeBuilder.setValueBool(Values.ENCRYPT_DATA.getAddress(), encryptData);

    if (password.isPresent()) {
      // The password is stored as base64 of its UTF-8 bytes under passwordBase64, never under the
      // plain password key; for example "abc" is stored as "YWJj".
      String passwordBase64 = RfcBaseEncode.encodeToString(PbBuffer.copyOf(PbDeprecatedChars.convertToUtf8(password.get())), RfcBaseEncoding.BASE64);
      storeBuilder.setValue(Values.PASSWORD_BASE_64.getAddress(), passwordBase64);
    }

    if (filename.isPresent()) {
      storeBuilder.setValue(Values.FILENAME.getAddress(), filename.get());
    }
    if (legacyFormat.isPresent()) {
      storeBuilder.setValueBool(Values.LEGACY_FORMAT.getAddress(), legacyFormat.get().booleanValue());
    }

    return storeBuilder.build();
  }

  /**
   * Seeds a builder with this instance's fields, so the caller can change and build a new value
   * without touching this one.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + selection.hashCode();
      result = prime * result + Booleans.hashCode(encryptData);
      result = prime * result + password.hashCode();
      result = prime * result + filename.hashCode();
      result = prime * result + legacyFormat.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (!(obj instanceof ConfigurationBackupDownloadOptions))
      return false;
    ConfigurationBackupDownloadOptions other = (ConfigurationBackupDownloadOptions) obj;
    // Cached hashes can only rule out equality early, and only when both are computed; equal
    // hashes still fall through to the field checks.
    if (hash != 0 && other.hash != 0) {
      if (hash != other.hash) {
        return false;
      }
    }
    if (!selection.equals(other.selection)) {
      return false;
    }
    if (encryptData != other.encryptData) {
      return false;
    }
    if (!password.equals(other.password)) {
      return false;
    }
    if (!filename.equals(other.filename)) {
      return false;
    }
    if (!legacyFormat.equals(other.legacyFormat)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // This renders through store() with the password left out.
    return newBuilder().setPassword(PbOptional.<String>empty()).build().store().toString();
  }

  public static final class Builder {
    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(ConfigurationBackupDownloadOptions source) {
      return new Builder(source);
    }

    /**
     * Reads every known key from the store, and each missing key keeps the builder default, so an
     * empty store restores the default instance's values.
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");
      Builder builder = newInstance();

      PbOptional<PbFlagSet<ConfigurationBackupIncludededDataSelection>> selection = PbFlagSet.parseOptional(
          store.getValue(Values.SELECTION.getAddress()), ConfigurationBackupIncludededDataSelection.values(),
          ConfigurationBackupIncludededDataSelection.class);
      if (selection.isPresent()) {
        builder.setSelection(selection.get());
      }

      PbOptional<Boolean> encryptData = store.getValueBool(Values.ENCRYPT_DATA.getAddress());
      if (encryptData.isPresent()) {
        builder.setEncryptData(encryptData.get());
      }

      // The base64 key takes priority, and the plain password key is read only when passwordBase64
      // is absent, so a store holding both uses the encoded one.
      PbOptional<String> passwordBase64 = store.getValue(Values.PASSWORD_BASE_64.getAddress());
      if (passwordBase64.isPresent()) {

        // If decoding throws a PbParsingException, the password stays empty and restore goes on
        // with the remaining fields.
        try {
          PbBuffer buffer = RfcBaseDecode.decodeString_(passwordBase64.get(), RfcBaseEncoding.BASE64);
          builder.setPassword(PbDeprecatedChars.convertFromUtf8(buffer.toByteArray()));
        } catch (PbParsingException e) {
        }
      } else {
        PbOptional<String> password = store.getValue(Values.PASSWORD.getAddress());
        if (password.isPresent()) {
          builder.setPassword(password);
        }
      }

      PbOptional<String> filename = store.getValue(Values.FILENAME.getAddress());
      if (filename.isPresent()) {
        builder.setFilename(filename);
      }
      PbOptional<Boolean> legacyFormat = store.getValueBool(Values.LEGACY_FORMAT.getAddress());
      if (legacyFormat.isPresent()) {
        builder.setLegacyFormat(legacyFormat);
      }

      return builder;
    }

    /**
     * These defaults define the default instance and the value of any key that restore does not
     * find.
     */
    private PbFlagSet<ConfigurationBackupIncludededDataSelection> selection = PbFlagSet.getEmptyInstance();
    private boolean encryptData = false;
    private PbOptional<String> password = PbOptional.empty();
    private PbOptional<String> filename = PbOptional.empty();
    private PbOptional<Boolean> legacyFormat = PbOptional.empty();

    private Builder() {
    }

    private Builder(ConfigurationBackupDownloadOptions source) {
      PbArguments.checkNotNull(source, "source");
      // Fields are taken over as they are, so a copied builder builds an instance equal to the
      // source until a setter is called.
      this.selection = source.selection;
      this.encryptData = source.encryptData;
      this.password = source.password;
      this.filename = source.filename;
      this.legacyFormat = source.legacyFormat;
    }

    public PbFlagSet<ConfigurationBackupIncludededDataSelection> getSelection() {
      return selection;
    }

    public Builder setSelection(PbFlagSet<ConfigurationBackupIncludededDataSelection> selection) {
      PbArguments.checkNotNull(selection, "selection");
      this.selection = selection;
      return this;
    }

    public boolean isEncryptData() {
      return encryptData;
    }

    public Builder setEncryptData(boolean encryptData) {
      PbArguments.checkNotNull(encryptData, "encryptData");
      this.encryptData = encryptData;
      return this;
    }

    public PbOptional<String> getPassword() {
      return password;
    }

    public Builder setPassword(PbOptional<String> password) {
      PbArguments.checkNotNull(password, "password");
      this.password = password;
      return this;
    }

    /**
     * Wraps the value with PbOptional.of; to clear the password, pass PbOptional.empty() to the
     * other overload, as toString does.
     */
    public Builder setPassword(String password) {
      return setPassword(PbOptional.of(password));
    }

    public PbOptional<String> getFilename() {
      return filename;
    }

    public Builder setFilename(PbOptional<String> filename) {
      PbArguments.checkNotNull(filename, "filename");
      this.filename = filename;
      return this;
    }

    public Builder setFilename(String filename) {
      return setFilename(PbOptional.of(filename));
    }

    public PbOptional<Boolean> getLegacyFormat() {
      return legacyFormat;
    }

    public Builder setLegacyFormat(PbOptional<Boolean> legacyFormat) {
      PbArguments.checkNotNull(legacyFormat, "legacyFormat");
      this.legacyFormat = legacyFormat;
      return this;
    }

    public Builder setLegacyFormat(boolean legacyFormat) {
      return setLegacyFormat(PbOptional.of(legacyFormat));
    }

    public ConfigurationBackupDownloadOptions build() {
      return new ConfigurationBackupDownloadOptions(this);
    }

    public PbStore store() {
      return build().store();
    }

    /**
     * Hashing and equality go through a freshly built instance, so two builders holding the same
     * field values compare equal.
     */
    @Override
    public int hashCode() {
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
      Builder other = (Builder) obj;
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }

  }

  /**
   * Maps each field to its store key; PASSWORD is only read by restore, and store never writes it.
   */
  private enum Values implements PbStoreField {
    // @formatter:off
    SELECTION("selection"),
    ENCRYPT_DATA("encryptData"),
    PASSWORD("password"),
    PASSWORD_BASE_64("passwordBase64"),
    LEGACY_FORMAT("legacyFormat"),
    FILENAME("filename");
    // @formatter:on

    private final PbStoreAddress address;

    private Values(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

}
