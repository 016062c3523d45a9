/*
 * Places a media file recorder path beneath another object-based path and gives it one child path
 * for the media pump domain, typed as media transcoding options. The constructor forwards the
 * parent and MediaFileRecorder.SORT to the shared base class, and concrete subclasses in this
 * package implement relocate.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_file_recorder.MediaFileRecorder;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Implementation of {@link SubMediaFileRecorderPath}.
 *
 * @param <RE>  the root ITEM type
 * @param <BOE> the root OBJECT_RECORD type
 * @param <PE>  the parent ITEM type
 */
public abstract class SubMediaFileRecorderPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
      extends SubObjectChildPathImpl<RE, BOE, PE, MediaFileRecorder>
      implements SubMediaFileRecorderPath<RE, BOE, PE>
{
    SubMediaFileRecorderPathImpl(final ObjectBasedChildPath<RE, BOE, ?, PE> parentPath)
    {
        super(parentPath,
              MediaFileRecorder.SORT);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract SubMediaFileRecorderPathImpl<RE, BOE, PE> relocate(final CsObjectRecordName objectRecordName,
                                                                       final ConfigStatusConfiguration configStatusConfiguration);

    /**
     * {@inheritDoc}
     */
    @Override
    public final SubMediaTranscodingOptionsPath<RE, BOE, MediaFileRecorder> mediaPumpDomainPath()
    {
        // Each call builds a new child with this path as parent, keeping RE and BOE and using
        // MediaFileRecorder as the child's parent type.
        return new MediaFileRecorderPath.MediaPumpDomainPathImpl<>(this);
    }
}
