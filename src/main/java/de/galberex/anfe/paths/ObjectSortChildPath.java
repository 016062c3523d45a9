package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

/**
 * Path to a {@link ConfigStatusObjectTable} holding objects of a single {@link PbSort}.
 */
public interface ObjectSortChildPath<RE, PE, BOE extends ConfigStatusObjectRecord<?, ?>>
        extends ChildPath<RE, PE, ConfigStatusObjectTable> {

    /**
     * @return A {@link BaseObjectChildPath} pointing to a child of this path.
     */
    BaseObjectChildPath<RE, ConfigStatusObjectTable, BOE>
    objectPath( CsObjectRecordName baseObjectName );

    PbSort getSort();
}
