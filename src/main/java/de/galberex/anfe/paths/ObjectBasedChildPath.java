/*
 * Declares paths whose element is optional and lives in a ConfigStatusObjectTable, reached by way
 * of a base object record held at another path. Implementations expose the table, the base
 * object's path, element, sort and name. They also offer relocate, which yields an equivalent path
 * pointed at a different base object name within a given configuration.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

/**
 * Reference to an element in a {@link ConfigStatusObjectTable} that is related to a
 * {@link ConfigStatusObjectRecord} represented by a {@link BaseObjectChildPath}.
 */
public interface ObjectBasedChildPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE, E>
        extends ChildPath<RE, PE, PbOptional<E>> {

    ConfigStatusObjectTable
    getObjectTable(
            ConfigStatusConfiguration configuration );

    BaseObjectChildPath<RE, ?, BOE>
    getBaseObjectPath();

    PbOptional<BOE>
    getBaseObjectElement( ConfigStatusConfiguration configuration );

    PbSort getBaseObjectSort();

    CsObjectRecordName getBaseObjectName();

    ObjectBasedChildPath<RE, BOE, PE, E> relocate(
            CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration );
}
