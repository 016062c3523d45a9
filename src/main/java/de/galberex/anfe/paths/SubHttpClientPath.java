package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.http.client.HttpClient;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Marks path, that is subordinated to {@link HttpClient}.
 *
 * @param <RE>  the root ITEM type
 * @param <BOE> the root OBJECT_RECORD type
 * @param <PE>  the parent ITEM type
 */
public interface SubHttpClientPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
      extends HttpClientPath<RE, BOE, PbOptional<PE>>,
              SubObjectChildPath<RE, BOE, PE, HttpClient>
{
    /**
     * {@inheritDoc}
     */
    @Override
    SubHttpClientPath<RE, BOE, PE> relocate(final CsObjectRecordName objectRecordName,
                                            final ConfigStatusConfiguration configStatusConfiguration);
}
