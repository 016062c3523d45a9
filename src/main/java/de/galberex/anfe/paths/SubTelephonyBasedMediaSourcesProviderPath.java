/*
 * Path interface for a TelephonyBasedMediaSourcesProvider under a parent, typed both as its own
 * path with a PbOptional-wrapped PE and as a media sources provider child of PE.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.telephony_based_media_sources.TelephonyBasedMediaSourcesProvider;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

@SuppressWarnings("WeakerAccess")
public interface SubTelephonyBasedMediaSourcesProviderPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends TelephonyBasedMediaSourcesProviderPath<RE, BOE, PbOptional<PE>>,
        SubMediaSourcesProviderPath<RE, BOE, PE, TelephonyBasedMediaSourcesProvider> {

    /**
     * Narrowed so a relocated path keeps this provider sub-path type and its accessors.
     */
    @Override
    SubTelephonyBasedMediaSourcesProviderPath<RE, BOE, PE> relocate(CsObjectRecordName name,
                                                                     ConfigStatusConfiguration configurationContext);
}
