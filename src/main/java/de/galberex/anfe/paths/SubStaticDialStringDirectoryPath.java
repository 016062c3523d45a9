/*
 * Path interface for a StaticDialStringDirectory under a parent, typed both as a
 * StaticDialStringDirectoryPath with PbOptional-wrapped PE and as a directory child of PE.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.static_dial_string_directory.StaticDialStringDirectory;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

@SuppressWarnings("WeakerAccess")
public interface SubStaticDialStringDirectoryPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends StaticDialStringDirectoryPath<RE, BOE, PbOptional<PE>>,
        SubDirectoryPath<RE, BOE, PE, StaticDialStringDirectory> {

    /**
     * Narrowed so a relocated path keeps the static dial string directory sub-path type.
     */
    @Override
    SubStaticDialStringDirectoryPath<RE, BOE, PE> relocate(CsObjectRecordName name,
                                                           ConfigStatusConfiguration configurationContext);
}
