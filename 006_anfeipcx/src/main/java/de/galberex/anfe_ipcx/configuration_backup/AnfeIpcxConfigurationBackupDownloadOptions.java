package de.galberex.anfe_ipcx.configuration_backup;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.deprecated.PbDeprecatedChars;
import de.galberex.rfc.RfcBaseDecode;
import de.galberex.rfc.RfcBaseEncode;
import de.galberex.rfc.RfcBaseEncoding;

/** Options of anynode configuration backup download */
public class AnfeIpcxConfigurationBackupDownloadOptions {
  /**
   * Built from an empty builder, so every field is absent; restore and copy paths start from the
   * same empty state.
   */
  private static final AnfeIpcxConfigurationBackupDownloadOptions DEFAULT_INSTANCE =
      new AnfeIpcxConfigurationBackupDownloadOptions(Builder.newInstance());

  /** {@return return the default instance} */
  public static AnfeIpcxConfigurationBackupDownloadOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /** Restores an {@code AnfeIpcxConfigurationBackupDownloadOptions} instance from {@code store} */
  public static AnfeIpcxConfigurationBackupDownloadOptions restore(PbStore store) {
    return Builder.restore(store).build();
  }

  /**
   * Keys of plain values in the store. PASSWORD is only read on restore; store writes
   * PASSWORD_BASE_64 instead, except in the text form.
   */
  private enum Values implements PbStoreField {
    ENCRYPT_DATA("encryptData"),
    PASSWORD("password"),
    PASSWORD_BASE_64("passwordBase64"),
    FILENAME("filename");

    private final PbStoreAddress address;

    Values(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

  /**
   * Keys of nested stores; the included data list is written under "includedData", not under the
   * field name.
   */
  private enum Stores implements PbStoreField {
    SELECTION("includedData");

    private final PbStoreAddress address;

    Stores(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

  private final PbOptional<AnfeIpcxConfigurationBackupIncludededDataSelectionList> includedData;
  private final PbOptional<Boolean> encryptData;
  private final PbOptional<String> password;
  private final PbOptional<String> filename;

  /**
   * Lazily cached hash code; 0 means not yet computed, so a real hash of 0 is recomputed on every
   * call.
   */
  private int hash;

  private AnfeIpcxConfigurationBackupDownloadOptions(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.includedData = builder.includedData;
    this.encryptData = builder.encryptData;
    this.password = builder.password;
    this.filename = builder.filename;
  }

  /** {@return the list of included data to be downloaded} */
  public PbOptional<AnfeIpcxConfigurationBackupIncludededDataSelectionList> getIncludedData() {
    // Returns the shared list instance; the list is built on an ImmutableList, so sharing it does
    // not expose mutation.
    return includedData; // allow get internal reference
  }

  /** {@return if true, download data will be encrypted with provided {@code password}} */
  public PbOptional<Boolean> getEncryptData() {
    return encryptData;
  }

  /** {@return the password for encryption of data} */
  public PbOptional<String> getPassword() {
    return password;
  }

  /** {@return the filename of the downloaded data} */
  public PbOptional<String> getFilename() {
    return filename;
  }

  /** Stores this {@code AnfeIpcxConfigurationBackupDownloadOptions} instance to a new store */
  public PbStore store(PbStoreOptions options) {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    if (includedData.isPresent()) {
      storeBuilder.setStore(
          Stores.SELECTION.getAddress(), includedData.get().store(options
      ));
    }
    if (encryptData.isPresent()) {
      storeBuilder.setValueBool(Values.ENCRYPT_DATA.getAddress(), encryptData.get());
    }
    // The password is written only as base64 of its UTF-8 bytes, never as plain text under
    // "password", and is left out of the text form.
    if (password.isPresent() && !PbStoreOptions.TO_STRING_INSTANCE.equals(options)) {
      String passwordBase64 =
          RfcBaseEncode.encodeToString(PbBuffer.copyOf(
                                           PbDeprecatedChars.convertToUtf8(password.get())
                                       ), RfcBaseEncoding.BASE64);
      storeBuilder.setValue(Values.PASSWORD_BASE_64.getAddress(), passwordBase64);
    }
    if (filename.isPresent()) {
      storeBuilder.setValue(Values.FILENAME.getAddress(), filename.get());
    }
    return storeBuilder.build();
  }

  /**
   * {@return a new {@code AnfeIpcxConfigurationBackupDownloadOptions} builder instance initialized
   * with values of this {@code AnfeIpcxConfigurationBackupDownloadOptions} instance}
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    int result = hash;
    // Benign race: all fields are final, so concurrent threads compute the same value before
    // caching it.
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + includedData.hashCode();
      result = prime * result + encryptData.hashCode();
      result = prime * result + password.hashCode();
      result = prime * result + filename.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof AnfeIpcxConfigurationBackupDownloadOptions)) {
      return false;
    }
    AnfeIpcxConfigurationBackupDownloadOptions other =
        (AnfeIpcxConfigurationBackupDownloadOptions) obj;
    // Shortcut only when both hashes are already cached; differing cached hashes prove inequality,
    // equal ones prove nothing.
    if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
      return false;
    }
    if (!includedData.equals(other.includedData)) {
      return false;
    }
    if (!encryptData.equals(other.encryptData)) {
      return false;
    }
    if (!password.equals(other.password)) {
      return false;
    }
    if (!filename.equals(other.filename)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // The text form goes through store, which leaves a present password out.
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  /** Builder of {@code AnfeIpcxConfigurationBackupDownloadOptions} instances */
  public static final class Builder {
    /** {@return a new {@code AnfeIpcxConfigurationBackupDownloadOptions} builder instance} */
    public static Builder newInstance() {
      return new Builder();
    }

    /**
     * {@return a new {@code AnfeIpcxConfigurationBackupDownloadOptions} builder instance
     * initialized with values copied from {@code source}}
     */
    public static Builder copyOf(AnfeIpcxConfigurationBackupDownloadOptions source) {
      return new Builder(source);
    }

    /**
     * {@return a new {@code AnfeIpcxConfigurationBackupDownloadOptions} builder instance
     * initialized with values of {@code store}}
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");
      Builder builder = newInstance();

      // Fields absent from the store stay empty in the builder; nothing is defaulted here.
      PbOptional<PbStore> includedDataStore = store.getStore(Stores.SELECTION.getAddress());
      if (includedDataStore.isPresent()) {
        builder.setIncludedData(AnfeIpcxConfigurationBackupIncludededDataSelectionList.restore(includedDataStore.get()));
      }
      PbOptional<Boolean> encryptData = store.getValueBool(Values.ENCRYPT_DATA.getAddress());
      if (encryptData.isPresent()) {
        builder.setEncryptData(encryptData);
      }
      // passwordBase64 takes precedence; the plain "password" key is read only when the encoded
      // key is absent.
      PbOptional<String> passwordBase64 = store.getValue(Values.PASSWORD_BASE_64.getAddress());
      if (passwordBase64.isPresent()) {
        try {
          PbBuffer buffer =
              RfcBaseDecode.decodeString_(passwordBase64.get(), RfcBaseEncoding.BASE64);
          builder.setPassword(PbDeprecatedChars.convertFromUtf8(buffer.toByteArray()));
        }
        catch (PbParsingException e) {
          // ignore
        }
      }
      else {
        PbOptional<String> password = store.getValue(Values.PASSWORD.getAddress());
        if (password.isPresent()) {
          builder.setPassword(password);
        }
      }
      PbOptional<String> filename = store.getValue(Values.FILENAME.getAddress());
      if (filename.isPresent()) {
        builder.setFilename(filename);
      }
      return builder;
    }

    private PbOptional<AnfeIpcxConfigurationBackupIncludededDataSelectionList> includedData =
        PbOptional.empty();
    private PbOptional<Boolean> encryptData = PbOptional.empty();
    private PbOptional<String> password = PbOptional.empty();
    private PbOptional<String> filename = PbOptional.empty();

    private Builder() {}

    private Builder(AnfeIpcxConfigurationBackupDownloadOptions source) {
      PbArguments.checkNotNull(source, "source");
      // The optional and its list are shared, not copied, with the source instance.
      this.includedData = source.includedData; // allow store internal instance
      this.encryptData = source.encryptData;
      this.password = source.password;
      this.filename = source.filename;
    }

    /** {@return the list of included data to be downloaded} */
    public PbOptional<AnfeIpcxConfigurationBackupIncludededDataSelectionList> getIncludedData() {
      return includedData; // allow get internal reference
    }

    /** Sets the list of included data to be downloaded */
    public Builder setIncludedData(
        PbOptional<AnfeIpcxConfigurationBackupIncludededDataSelectionList> includedData) {
      PbArguments.checkNotNull(includedData, "includedData");
      this.includedData = includedData;
      return this;
    }

    /** Sets the list of included data to be downloaded */
    public Builder setIncludedData(
        AnfeIpcxConfigurationBackupIncludededDataSelectionList includedData) {
      // Wraps the value in a present optional; whether a null argument is rejected depends on
      // PbOptional.of.
      return setIncludedData(PbOptional.of(includedData));
    }

    /** {@return if true, download data will be encrypted with provided {@code password}} */
    public PbOptional<Boolean> getEncryptData() {
      return encryptData;
    }

    /** Sets if true, download data will be encrypted with provided {@code password} */
    public Builder setEncryptData(PbOptional<Boolean> encryptData) {
      PbArguments.checkNotNull(encryptData, "encryptData");
      this.encryptData = encryptData;
      return this;
    }

    /** Sets if true, download data will be encrypted with provided {@code password} */
    public Builder setEncryptData(Boolean encryptData) {
      return setEncryptData(PbOptional.of(encryptData));
    }

    /** {@return the password for encryption of data} */
    public PbOptional<String> getPassword() {
      return password;
    }

    /** Sets the password for encryption of data */
    public Builder setPassword(PbOptional<String> password) {
      PbArguments.checkNotNull(password, "password");
      this.password = password;
      return this;
    }

    /** Sets the password for encryption of data */
    public Builder setPassword(String password) {
      return setPassword(PbOptional.of(password));
    }

    /** {@return the filename of the downloaded data} */
    public PbOptional<String> getFilename() {
      return filename;
    }

    /** Sets the filename of the downloaded data */
    public Builder setFilename(PbOptional<String> filename) {
      PbArguments.checkNotNull(filename, "filename");
      this.filename = filename;
      return this;
    }

    /** Sets the filename of the downloaded data */
    public Builder setFilename(String filename) {
      return setFilename(PbOptional.of(filename));
    }

    /**
     * {@return a new {@code AnfeIpcxConfigurationBackupDownloadOptions} instance initialized with
     * values of this {@code Builder} instance}
     */
    public AnfeIpcxConfigurationBackupDownloadOptions build() {
      return new AnfeIpcxConfigurationBackupDownloadOptions(this);
    }

    /** Stores this {@code Builder} instance to a new store and {@return the store} */
    public PbStore store(PbStoreOptions options) {
      return build().store(options);
    }

    @Override
    public int hashCode() {
      // Equality and hashing of a builder go through a freshly built instance, so they reflect the
      // current field values at call time.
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
}
