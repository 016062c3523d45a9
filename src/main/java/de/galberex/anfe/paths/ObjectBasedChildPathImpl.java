/*
 * Partly implements ObjectBasedChildPath by deriving the base object's element and sort from
 * getBaseObjectPath, which subclasses supply. relocate stays abstract but is narrowed to return
 * this implementation type, so chained calls keep the concrete class.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

/**
 * Reference to an element in a {@link ConfigStatusObjectTable} that is related to a
 * {@link ConfigStatusObjectRecord} represented by a {@link BaseObjectChildPath}.
 */
public abstract class ObjectBasedChildPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE, E>
        extends ChildPathImpl<RE, PE, PbOptional<E>>
        implements ObjectBasedChildPath<RE, BOE, PE, E> {

    ObjectBasedChildPathImpl( final Path<RE, PE> parentPath ) {
        super( parentPath );
    }

    @Override
    public final PbOptional<BOE>
    getBaseObjectElement( final ConfigStatusConfiguration configuration ) {

        // Delegated on each call with no caching, so the result follows whatever the given
        // configuration holds for the base object path.
        return getBaseObjectPath().getElement( configuration );
    }

    @Override
    public final PbSort getBaseObjectSort() {

        // Comes from the base object path, not from this path's own element or sort.
        return getBaseObjectPath().getSort();
    }

    @Override
    public abstract ObjectBasedChildPathImpl<RE, BOE, PE, E> relocate(
            final CsObjectRecordName baseObjectName,
            final ConfigStatusConfiguration configuration );
}
