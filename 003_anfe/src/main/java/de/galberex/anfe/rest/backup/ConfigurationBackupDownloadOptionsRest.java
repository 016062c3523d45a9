package de.galberex.anfe.rest.backup;

import static de.galberex.base.Arguments.checkNotNull;

import de.galberex.anfe.configuration_backup.ConfigurationBackupDownloadOptions;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.base.Optional;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

/**
 * {@code ConfigurationBackupDownloadOptionsRest} provides JSON conversion for {@code ConfigurationBackupDownloadOptions}.
 */
public class ConfigurationBackupDownloadOptionsRest {

    /**
     * Restores a {@code ConfigurationBackupDownloadOptions} from a {@code JsonObject}.
     */
    public static ConfigurationBackupDownloadOptions fromJson(JsonObject json) {
        // Every field is optional; a missing key leaves the builder's own value in place, and
        // unknown keys are ignored.
        ConfigurationBackupDownloadOptions.Builder builder = ConfigurationBackupDownloadOptions.Builder.newInstance();

        Optional<JsonArray> selectionJson = json.getArray(Values.SELECTION.toString());
        if (selectionJson.isPresent()) {
            builder.setSelection(ConfigurationBackupIncludededDataSelectionRest.fromJson(selectionJson.get()));
        }

        Optional<Boolean> encryptData = json.getBool(Values.ENCRYPT_DATA.toString());
        if (encryptData.isPresent()) {
            builder.setEncryptData(encryptData.get());
        }

        Optional<String> password = json.getString(Values.PASSWORD.toString());
        if (password.isPresent()) {
            // The whole Optional is passed on, not its value, unlike the boolean above.
            builder.setPassword(password);
        }

        Optional<String> filename = json.getString(Values.FILENAME.toString());
        if (filename.isPresent()) {
            builder.setFilename(filename);
        }

        return builder.build();
    }

    /**
     * The JSON key of each field is its store address, so renaming a constant keeps the wire
     * format but changing its string breaks existing clients.
     */
    private enum Values implements StoreField {

        SELECTION("includedData"),
        ENCRYPT_DATA("encryptData"),
        PASSWORD("password"),
        FILENAME("filename");

        private final StoreAddress address;

        private Values(String address) {
            checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return address;
        }

        @Override
        public String toString() {
            return address.toString();
        }
    }
}
