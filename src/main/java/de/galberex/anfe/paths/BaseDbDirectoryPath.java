/*
 * Joins the DbDirectory path type with the generic directory path, fixing the element type to
 * DbDirectory.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.db_directory.DbDirectory;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseDbDirectoryPath<RE, PE> extends DbDirectoryPath<RE, DbDirectory, PE>, BaseDirectoryPath<RE, PE, DbDirectory> {
    /**
     * The covariant return keeps relocated paths typed.
     */
    @Override
    BaseDbDirectoryPath<RE, PE> relocate(CsObjectRecordName targetName, ConfigStatusConfiguration sourceConfiguration);
}
