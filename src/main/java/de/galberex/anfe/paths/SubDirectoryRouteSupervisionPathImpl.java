package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.directory_route_supervision.DirectoryRouteSupervision;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Implementation of {@link SubDirectoryRouteSupervisionPath}.
 *
 * @param <RE>  the root ITEM type
 * @param <BOE> the root OBJECT_RECORD type
 * @param <PE>  the parent ITEM type
 */
public abstract class SubDirectoryRouteSupervisionPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
      extends SubObjectChildPathImpl<RE, BOE, PE, DirectoryRouteSupervision>
      implements SubDirectoryRouteSupervisionPath<RE, BOE, PE>
{
    /**
     * Package-private, so only classes in this package can create it; the parent path is handed to
     * the superclass, which builds this child below it.
     */
    SubDirectoryRouteSupervisionPathImpl(final ObjectBasedChildPath<RE, BOE, ?, PE> parentPath)
    {
        super(parentPath,
              DirectoryRouteSupervision.SORT);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract SubDirectoryRouteSupervisionPathImpl<RE, BOE, PE> relocate(final CsObjectRecordName objectRecordName,
                                                                               final ConfigStatusConfiguration configStatusConfiguration);
}
