/*
 * Holds the optional settings of a configuration backup download and converts them to and from a
 * PbStore key tree. A Builder collects five optional fields, build turns them into an immutable
 * object, and newBuilder or copyOf reopens an object for change. store writes each present field
 * under its key from Values or Stores, with the included-data list written as a nested sub-store,
 * and Builder.restore reads the same keys back. Hashing, equality and the text form all derive
 * from the five fields; the object caches its hash after first use, while the builder's versions
 * go through a fresh build each time.
 */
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
import de.galberex.xzwo.rfc.RfcBaseDecode;
import de.galberex.xzwo.rfc.RfcBaseEncode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;

/**
 * Immutable set of optional download settings; every field may be absent, and an absent field is
 * left out of the stored form entirely.
 */
public class AnfeIpcxConfigurationBackupDownloadOptions {

    /**
     * Returns the same shared object on every call, which works because the class is immutable;
     * every field in it is empty.
     */
    public static AnfeIpcxConfigurationBackupDownloadOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.restore followed by build, so absent keys give empty fields rather than
     * an error.
     */
    public static AnfeIpcxConfigurationBackupDownloadOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Copies the five optional references out of the builder; because setters replace whole
     * fields, later builder changes never reach the built object.
     */
    private AnfeIpcxConfigurationBackupDownloadOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.includedData = builder.includedData;
        this.encryptData = builder.encryptData;
        this.password = builder.password;
        this.filename = builder.filename;
        this.legacyFormat = builder.legacyFormat;
    }

    /**
     * The list is kept as its own type and is written as a nested store, not as a plain value.
     */
    public PbOptional<AnfeIpcxConfigurationBackupIncludededDataSelectionList> getIncludedData() {
        return this.includedData;
    }

    public PbOptional<Boolean> getEncryptData() {
        return this.encryptData;
    }

    public PbOptional<String> getPassword() {
        return this.password;
    }

    public PbOptional<String> getFilename() {
        return this.filename;
    }

    public PbOptional<Boolean> getLegacyFormat() {
        return this.legacyFormat;
    }

    /**
     * Only present fields are written, so restoring a store not made with the to-string options
     * gives an equal object.
     */
    public PbStore store(final PbStoreOptions options) {
        // A fresh store builder is made on each call, and fields are written in a fixed order; the
        // key of an empty field is never set.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (this.includedData.isPresent()) {
            storeBuilder.setStore(Stores.SELECTION.getAddress(), this.includedData.get().store(options));
        }
        if (this.encryptData.isPresent()) {
            storeBuilder.setValueBool(Values.ENCRYPT_DATA.getAddress(), this.encryptData.get().booleanValue());
        }
        // Both checks are needed: an empty password writes nothing, and the to-string options
        // suppress even a present password. Example: "abc" gives the UTF-8 bytes 61 62 63 and is
        // written as "YWJj".
        if (this.password.isPresent() && !PbStoreOptions.TO_STRING_INSTANCE.equals(options)) {
            // The password is stored as Base64 of its UTF-8 bytes under passwordBase64, never
            // under the plain password key, and is left out of the text form.
            final String passwordBase64 = RfcBaseEncode.encodeToString(PbBuffer.copyOf(PbDeprecatedChars.convertToUtf8(this.password.get())), RfcBaseEncoding.BASE64);
            storeBuilder.setValue(Values.PASSWORD_BASE_64.getAddress(), passwordBase64);
        }
        if (this.filename.isPresent()) {
            storeBuilder.setValue(Values.FILENAME.getAddress(), this.filename.get());
        }
        if (this.legacyFormat.isPresent()) {
            storeBuilder.setValueBool(Values.LEGACY_FORMAT.getAddress(), this.legacyFormat.get().booleanValue());
        }
        return storeBuilder.build();
    }

    /**
     * Starts a builder that holds this object's current values, which is the way to derive a
     * changed copy.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The hash is cached in a non-final field; zero means not yet computed, so an object whose
        // real hash is zero recomputes it on every call.
        int result = this.hash;
        // Fields are mixed in declaration order with the multiplier 31, so reordering these lines
        // changes the hash values but not which objects are equal.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.includedData.hashCode();
            result = prime * result + this.encryptData.hashCode();
            result = prime * result + this.password.hashCode();
            result = prime * result + this.filename.hashCode();
            result = prime * result + this.legacyFormat.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnfeIpcxConfigurationBackupDownloadOptions)) {
            return false;
        }
        final AnfeIpcxConfigurationBackupDownloadOptions other = (AnfeIpcxConfigurationBackupDownloadOptions) obj;
        // Two cached, differing hashes prove inequality early; a zero hash means unknown and skips
        // this shortcut.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        // Fields are compared in the same order as in hashCode, and the first mismatch returns
        // false.
        if (!this.includedData.equals(other.includedData)) {
            return false;
        }
        if (!this.encryptData.equals(other.encryptData)) {
            return false;
        }
        if (!this.password.equals(other.password)) {
            return false;
        }
        if (!this.filename.equals(other.filename)) {
            return false;
        }
        if (!this.legacyFormat.equals(other.legacyFormat)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text form goes through the store with the to-string options.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Mutable, unsynchronized collector for the five fields. Each setter returns the builder for
     * chaining, and build may be called any number of times, each call making a new immutable
     * object.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final AnfeIpcxConfigurationBackupDownloadOptions source) {
            return new Builder(source);
        }

        /**
         * Reads each key independently; a missing key leaves that field empty.
         */
        public static Builder restore(final PbStore store) {
            // A null store is rejected before any key is read.
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            final PbOptional<PbStore> includedDataStore = store.getStore(Stores.SELECTION.getAddress());
            if (includedDataStore.isPresent()) {
                // The nested store is handed to the list type's own restore, so its inner keys are
                // not interpreted here.
                builder.setIncludedData(AnfeIpcxConfigurationBackupIncludededDataSelectionList.restore(includedDataStore.get()));
            }
            final PbOptional<Boolean> encryptData = store.getValueBool(Values.ENCRYPT_DATA.getAddress());
            if (encryptData.isPresent()) {
                // The optional itself is passed on, so the restored value stays present.
                builder.setEncryptData(encryptData);
            }
            final PbOptional<String> passwordBase64 = store.getValue(Values.PASSWORD_BASE_64.getAddress());
            // passwordBase64 takes precedence; the plain password key is only read when no Base64
            // entry exists.
            if (passwordBase64.isPresent()) {
                try {
                    // If decoding throws PbParsingException, the password stays empty. The plain
                    // password key is read only in the else branch, so it is not used as a
                    // fallback here.
                    final PbBuffer buffer = RfcBaseDecode.decodeString_(passwordBase64.get(), RfcBaseEncoding.BASE64);
                    builder.setPassword(PbDeprecatedChars.convertFromUtf8(buffer.toByteArray()));
                } catch (final PbParsingException e) {
                    // ignore
                }
            } else {
                // Accepts stores that hold the password under the plain key, which this class's
                // store never writes.
                final PbOptional<String> password = store.getValue(Values.PASSWORD.getAddress());
                if (password.isPresent()) {
                    builder.setPassword(password);
                }
            }
            // The filename is taken as text, with no check on its content.
            final PbOptional<String> filename = store.getValue(Values.FILENAME.getAddress());
            if (filename.isPresent()) {
                builder.setFilename(filename);
            }
            final PbOptional<Boolean> legacyFormat = store.getValueBool(Values.LEGACY_FORMAT.getAddress());
            if (legacyFormat.isPresent()) {
                builder.setLegacyFormat(legacyFormat);
            }
            return builder;
        }

        /**
         * Private, so builders come only from newInstance, copyOf or restore.
         */
        private Builder() {
        }

        /**
         * Shares the source's optional references. Since the source is immutable and the setters
         * replace whole fields, changes made through this builder never reach the source.
         */
        private Builder(final AnfeIpcxConfigurationBackupDownloadOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.includedData = source.includedData;
            this.encryptData = source.encryptData;
            this.password = source.password;
            this.filename = source.filename;
            this.legacyFormat = source.legacyFormat;
        }

        public PbOptional<AnfeIpcxConfigurationBackupIncludededDataSelectionList> getIncludedData() {
            return this.includedData;
        }

        /**
         * The optional overloads accept an empty value to clear a field; the plain overloads
         * always set it present.
         */
        public Builder setIncludedData(final PbOptional<AnfeIpcxConfigurationBackupIncludededDataSelectionList> includedData) {
            PbArguments.checkNotNull(includedData, "includedData");
            this.includedData = includedData;
            return this;
        }

        /**
         * The plain overload wraps the value with PbOptional.of and delegates, so the null check
         * and the assignment live in one place.
         */
        public Builder setIncludedData(final AnfeIpcxConfigurationBackupIncludededDataSelectionList includedData) {
            return setIncludedData(PbOptional.of(includedData));
        }

        public PbOptional<Boolean> getEncryptData() {
            return this.encryptData;
        }

        /**
         * A null optional is rejected by checkNotNull; to clear the field, pass an empty optional
         * instead.
         */
        public Builder setEncryptData(final PbOptional<Boolean> encryptData) {
            PbArguments.checkNotNull(encryptData, "encryptData");
            this.encryptData = encryptData;
            return this;
        }

        public Builder setEncryptData(final Boolean encryptData) {
            return setEncryptData(PbOptional.of(encryptData));
        }

        public PbOptional<String> getPassword() {
            return this.password;
        }

        public Builder setPassword(final PbOptional<String> password) {
            PbArguments.checkNotNull(password, "password");
            this.password = password;
            return this;
        }

        public Builder setPassword(final String password) {
            return setPassword(PbOptional.of(password));
        }

        public PbOptional<String> getFilename() {
            return this.filename;
        }

        public Builder setFilename(final PbOptional<String> filename) {
            PbArguments.checkNotNull(filename, "filename");
            this.filename = filename;
            return this;
        }

        public Builder setFilename(final String filename) {
            return setFilename(PbOptional.of(filename));
        }

        public PbOptional<Boolean> getLegacyFormat() {
            return this.legacyFormat;
        }

        public Builder setLegacyFormat(final PbOptional<Boolean> legacyFormat) {
            PbArguments.checkNotNull(legacyFormat, "legacyFormat");
            this.legacyFormat = legacyFormat;
            return this;
        }

        public Builder setLegacyFormat(final Boolean legacyFormat) {
            return setLegacyFormat(PbOptional.of(legacyFormat));
        }

        /**
         * Each call makes a new object, and the builder stays usable and unchanged.
         */
        public AnfeIpcxConfigurationBackupDownloadOptions build() {
            return new AnfeIpcxConfigurationBackupDownloadOptions(this);
        }

        /**
         * Builds a snapshot first, so it writes exactly what the built object would write.
         */
        public PbStore store(final PbStoreOptions options) {
            return build().store(options);
        }

        /**
         * Hashing and equality build a snapshot, so two builders are equal exactly when the
         * objects they would build are equal.
         */
        @Override
        public int hashCode() {
            // A new object is built on every call, so no cached hash is reused and each call
            // computes the full hash. Because the builder is mutable, its hash changes when a
            // field changes, so a builder used as a hash key must not be modified.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            // Only another Builder can match, so a builder is never equal to a built options
            // object even when the fields are the same.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            // The text form comes from a fresh build, so it leaves out the password as well.
            return build().toString();
        }

        /**
         * All fields start empty, which is also the state of the default instance.
         */
        private PbOptional<AnfeIpcxConfigurationBackupIncludededDataSelectionList> includedData = PbOptional.empty();
        private PbOptional<Boolean> encryptData = PbOptional.empty();
        private PbOptional<String> password = PbOptional.empty();
        private PbOptional<String> filename = PbOptional.empty();
        private PbOptional<Boolean> legacyFormat = PbOptional.empty();
    }

    /**
     * The strings are the keys of the stored form; changing one breaks reading stores written
     * earlier.
     */
    private enum Values implements PbStoreField {
        ENCRYPT_DATA("encryptData"),
        /**
         * Only restore reads this key; store writes the password under PASSWORD_BASE_64 instead.
         */
        PASSWORD("password"),
        PASSWORD_BASE_64("passwordBase64"),
        FILENAME("filename"),
        LEGACY_FORMAT("legacyFormat");

        /**
         * Each key string is turned into an address once, when the enum is initialized, and is
         * then reused by every store and restore call.
         */
        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

        private final PbStoreAddress address;
    }

    /**
     * Holds the key of the nested sub-store. It is kept apart from Values because it is written
     * with setStore and read with getStore rather than as a plain value.
     */
    private enum Stores implements PbStoreField {
        SELECTION("includedData");

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

        private final PbStoreAddress address;
    }

    /**
     * Built from an empty builder, so every getter of the default instance returns an empty
     * optional.
     */
    private static final AnfeIpcxConfigurationBackupDownloadOptions DEFAULT_INSTANCE = new AnfeIpcxConfigurationBackupDownloadOptions(Builder.newInstance());

    /**
     * Never null: the builder starts with empty optionals and its setters reject null ones.
     */
    private final PbOptional<AnfeIpcxConfigurationBackupIncludededDataSelectionList> includedData;
    private final PbOptional<Boolean> encryptData;
    private final PbOptional<String> password;
    private final PbOptional<String> filename;
    private final PbOptional<Boolean> legacyFormat;

    /**
     * Written lazily by hashCode without synchronization; racing threads compute the same value,
     * so the race is harmless.
     */
    private int hash;
}
