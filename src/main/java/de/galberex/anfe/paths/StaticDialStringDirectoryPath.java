/*
 * Typed path to a StaticDialStringDirectory held in a directory collection under a
 * ConfigStatusObjectRecord. It only narrows relocate, so that a relocated path keeps this type,
 * and adds no lookups of its own.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.static_dial_string_directory.StaticDialStringDirectory;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface StaticDialStringDirectoryPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends DirectoryCollectionPath<RE, BOE, PE, StaticDialStringDirectory> {

    @SuppressWarnings("null")
    @Override
    public StaticDialStringDirectoryPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration);
}
