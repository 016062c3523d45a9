package de.galberex.anfe.paths;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

/**
 * Path to a {@link ConfigStatusObjectTable} holding objects of several {@link PbSort}s.
 */
public interface ObjectCollectionChildPath<RE, PE, BOE extends ConfigStatusObjectRecord<?, ?>>
        extends ChildPath<RE, PE, ConfigStatusObjectTable> {

    /**
     * @return A {@link BaseObjectChildPath} pointing to a child of this path.
     */
    BaseObjectChildPath<RE, ConfigStatusObjectTable, ? extends BOE>
    objectPath(
            PbSort sort,
            CsObjectRecordName baseObjectName );

    /**
     * Every sort that an object in this collection's table may have.
     */
    ImmutableSet<PbSort>
    getSorts();

    PbSort getCollectionSort();
}
