/*
 * Builds a ConfigurationBackupDownloadOptions from JSON, either directly or from an IPCX struct
 * that is first stored with serialization options and turned into a JsonObject. Each of the four
 * keys is optional, so a key missing from the JSON leaves the builder's own value untouched. The
 * Values enum supplies the key strings through the text of each constant's PbStoreAddress.
 */
package de.galberex.anfe.rest.backup;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.anfe.configuration_backup.ConfigurationBackupDownloadOptions;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.configuration_backup.AnfeIpcxConfigurationBackupDownloadOptions;
import de.galberex.pb.PbStoreOptions;

/**
 * {@code ConfigurationBackupDownloadOptionsRest} provides JSON conversion for {@code ConfigurationBackupDownloadOptions}.
 */
public class ConfigurationBackupDownloadOptionsRest {

    /**
     * Restores a {@code ConfigurationBackupDownloadOptions} from a {@code JsonObject}.
     */
    public static ConfigurationBackupDownloadOptions fromJson(JsonObject json) {
        ConfigurationBackupDownloadOptions.Builder builder = ConfigurationBackupDownloadOptions.Builder.newInstance();

        // The included-data key holds an array of names, which is handed whole to the selection
        // converter.
        PbOptional<JsonArray> selectionJson = json.getArray(Values.SELECTION.toString());
        if (selectionJson.isPresent()) {
            builder.setSelection(ConfigurationBackupIncludededDataSelectionRest.fromJson(selectionJson.get()));
        }

        PbOptional<Boolean> encryptData = json.getBool(Values.ENCRYPT_DATA.toString());
        if (encryptData.isPresent()) {
            builder.setEncryptData(encryptData.get());
        }

        PbOptional<String> password = json.getString(Values.PASSWORD.toString());
        if (password.isPresent()) {
            // The optional itself is passed on, not its unwrapped value.
            builder.setPassword(password);
        }

        PbOptional<String> filename = json.getString(Values.FILENAME.toString());
        if (filename.isPresent()) {
            builder.setFilename(filename);
        }

        return builder.build();
    }

    private enum Values implements PbStoreField {

        SELECTION("includedData"),
        ENCRYPT_DATA("encryptData"),
        PASSWORD("password"),
        FILENAME("filename");

        private final PbStoreAddress address;

        private Values(String address) {
            // Every constant passes a non-null literal, so this check only guards new constants.
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

        @Override
        public String toString() {
            // The address text is the exact JSON key that fromJson looks up, for example
            // "encryptData".
            return address.toString();
        }
    }

    /**
     * Reads the IPCX struct as the JSON form it is the store of.
     */
    public static ConfigurationBackupDownloadOptions fromIpcxStruct(AnfeIpcxConfigurationBackupDownloadOptions source) {
        // The conversion runs struct, then store, then JSON, then options, so the struct's stored
        // field names must match the Values keys or those fields are silently ignored.
        return fromJson(RestIpcxStoreUtils.toJsonObject(source.store(PbStoreOptions.SERIALIZATION_INSTANCE)));
    }
}
