package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClient;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Marks path, that is subordinated to {@link InterprocessCommunicationClient}.
 *
 * @param <RE>  the root ITEM type
 * @param <BOE> the root OBJECT_RECORD type
 * @param <PE>  the parent ITEM type
 */
public interface SubInterprocessCommunicationClientPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
      extends InterprocessCommunicationClientPath<RE, BOE, PbOptional<PE>>,
              SubObjectChildPath<RE, BOE, PE, InterprocessCommunicationClient>
{
    /**
     * {@inheritDoc}
     */
    @Override
    SubInterprocessCommunicationClientPath<RE, BOE, PE> relocate(final CsObjectRecordName objectRecordName,
                                                                 final ConfigStatusConfiguration configStatusConfiguration);
}
