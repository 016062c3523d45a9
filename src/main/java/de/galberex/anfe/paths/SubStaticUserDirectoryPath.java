/*
 * Path interface for a StaticUserDirectory under a parent, typed both as a StaticUserDirectoryPath
 * with PbOptional-wrapped PE and as a directory child of PE.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectory;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

@SuppressWarnings("WeakerAccess")
public interface SubStaticUserDirectoryPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends StaticUserDirectoryPath<RE, BOE, PbOptional<PE>>, SubDirectoryPath<RE, BOE, PE, StaticUserDirectory> {

    /**
     * Narrowed so relocation keeps the static user directory sub-path type.
     */
    @Override
    SubStaticUserDirectoryPath<RE, BOE, PE> relocate(CsObjectRecordName name,
                                                     ConfigStatusConfiguration configurationContext);
}
