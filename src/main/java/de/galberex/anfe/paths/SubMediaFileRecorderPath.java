package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_file_recorder.MediaFileRecorder;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Marks path, that is subordinated to {@link MediaFileRecorder}.
 *
 * @param <RE>  the root ITEM type
 * @param <BOE> the root OBJECT_RECORD type
 * @param <PE>  the parent ITEM type
 */
public interface SubMediaFileRecorderPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
      extends MediaFileRecorderPath<RE, BOE, PbOptional<PE>>,
              SubMediaRecorderBackendPath<RE, BOE, PE, MediaFileRecorder>
{
    /**
     * {@inheritDoc}
     */
    @Override
    SubMediaFileRecorderPath<RE, BOE, PE> relocate(final CsObjectRecordName objectRecordName,
                                                   final ConfigStatusConfiguration configStatusConfiguration);
}
