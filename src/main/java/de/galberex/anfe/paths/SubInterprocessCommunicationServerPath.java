package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.interprocess_communication.InterprocessCommunicationServer;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Marks path, that is subordinated to {@link InterprocessCommunicationServer}.
 *
 * @param <RE>  the root ITEM type
 * @param <BOE> the root OBJECT_RECORD type
 * @param <PE>  the parent ITEM type
 */
public interface SubInterprocessCommunicationServerPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
      extends InterprocessCommunicationServerPath<RE, BOE, PbOptional<PE>>,
              SubObjectChildPath<RE, BOE, PE, InterprocessCommunicationServer>
{
    /**
     * {@inheritDoc}
     */
    @Override
    SubInterprocessCommunicationServerPath<RE, BOE, PE> relocate(final CsObjectRecordName objectRecordName,
                                                                 final ConfigStatusConfiguration configStatusConfiguration);
}
