/*
 * Turns a JSON array of names into a flag set, adding each name that
 * ConfigurationBackupIncludededDataSelection.fromString recognizes.
 */
package de.galberex.anfe.rest.backup;

import de.galberex.anfe.configuration_backup.ConfigurationBackupIncludededDataSelection;
import de.galberex.base.JsonArray;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbFlagSet;

/**
 * {@code ConfigurationBackupIncludededDataSelectionRest} provides JSON conversion for
 * {@code ConfigurationBackupIncludededDataSelection}.
 */
public class ConfigurationBackupIncludededDataSelectionRest {

    /**
     * Restores a {@code PbFlagSet<ConfigurationBackupIncludededDataSelection>} from a {@code JsonArray}.
     */
    public static PbFlagSet<ConfigurationBackupIncludededDataSelection> fromJson(JsonArray json) {
        // An empty array returns this empty set unchanged.
        PbFlagSet<ConfigurationBackupIncludededDataSelection> flagSet = PbFlagSet.getEmptyInstance();

        for (int i = 0; i < json.size(); ++i) {
            PbOptional<String> name = json.getString(i);

            PbOptional<ConfigurationBackupIncludededDataSelection> selection =
                    ConfigurationBackupIncludededDataSelection.fromString(name);

            // Unrecognized names, and entries the getString call cannot read, are skipped without
            // error, so ["unknown"] yields an empty set.
            if (selection.isPresent()) {
                // The return value of addKnownFlags is what is kept, so it is assigned back to
                // flagSet.
                flagSet = flagSet.addKnownFlags(selection.get());
            }
        }

        return flagSet;
    }
}
