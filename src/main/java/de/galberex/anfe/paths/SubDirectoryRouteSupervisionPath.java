package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.directory_route_supervision.DirectoryRouteSupervision;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Marks path, that is subordinated to {@link DirectoryRouteSupervision}.
 *
 * @param <RE>  the root ITEM type
 * @param <BOE> the root OBJECT_RECORD type
 * @param <PE>  the parent ITEM type
 */
public interface SubDirectoryRouteSupervisionPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
      extends DirectoryRouteSupervisionPath<RE, BOE, PbOptional<PE>>,
              SubRouteSupervisionPath<RE, BOE, PE, DirectoryRouteSupervision>
{
    /**
     * {@inheritDoc}
     */
    @Override
    SubDirectoryRouteSupervisionPath<RE, BOE, PE> relocate(final CsObjectRecordName objectRecordName,
                                                           final ConfigStatusConfiguration configStatusConfiguration);
}
