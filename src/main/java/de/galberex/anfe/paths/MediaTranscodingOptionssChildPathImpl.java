package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.media_transcoding_options.MediaTranscodingOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Implementation of children paths for the media transcoding options objects.
 *
 * @param <RE> Type of the root element.
 * @param <PE> Type of the parent element.
 */
public abstract class MediaTranscodingOptionssChildPathImpl<RE, PE>
    extends ObjectSortChildPathImpl<RE, PE, MediaTranscodingOptions> implements MediaTranscodingOptionssChildPath<RE, PE> {

    /**
     * The sort passed to the superclass is fixed to MediaTranscodingOptions.SORT, so subclasses
     * only choose the parent path.
     */
    MediaTranscodingOptionssChildPathImpl(final Path<RE, PE> parentPath) {
        super(parentPath, MediaTranscodingOptions.SORT);
    }

    /**
     * Final so every subclass builds object paths the same way, with this sort path as the parent.
     */
    @Override
    public final BaseMediaTranscodingOptionsPath<RE, ConfigStatusObjectTable> objectPath(final CsObjectRecordName baseObjectName) {
        return new MediaTranscodingOptionsPathImpl<>(this, baseObjectName);
    }
}
