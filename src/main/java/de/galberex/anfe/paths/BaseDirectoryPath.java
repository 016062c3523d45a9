/*
 * Generic link between directory paths and object child paths for any Directory subtype BOE, which
 * is passed to DirectoryPath in two type positions.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.directory.Directory;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseDirectoryPath<RE, PE, BOE extends Directory<?,?>> extends DirectoryPath<RE, BOE, PE, BOE>, BaseObjectChildPath<RE, PE, BOE> {

    @Override
    public abstract BaseDirectoryPath<RE, PE, BOE> relocate(CsObjectRecordName targetName, ConfigStatusConfiguration sourceConfiguration);
}
