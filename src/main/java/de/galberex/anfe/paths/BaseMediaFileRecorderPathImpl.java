/*
 * Base path implementation for a media file recorder. The constructor passes the parent path, the
 * record name and the MediaFileRecorder sort to the shared child-path base. getElement finds the
 * recorder by that name in the configuration's media file recorder table. mediaPumpDomainPath
 * hands out a nested path built over this one, and subclasses supply relocate.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.media_file_recorder.MediaFileRecorder;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class BaseMediaFileRecorderPathImpl<RE, PE>
        extends
                BaseObjectChildPathImpl<RE, PE, MediaFileRecorder>
        implements
                BaseMediaFileRecorderPath<RE, PE> {

    /**
     * The constructor is package-private, so only classes in this package can extend this base.
     */
    BaseMediaFileRecorderPathImpl(
            final Path<RE, PE> parentPath,
            final CsObjectRecordName baseObjectName) {

        super(parentPath, baseObjectName, MediaFileRecorder.SORT);
    }

    @Override
    public final PbOptional<MediaFileRecorder> getElement(final ConfigStatusConfiguration configuration) {
        PbArguments.checkNotNull(configuration, "configuration");
        return getObjectTable(configuration).mediaFileRecorders().get(this.baseObjectName);
    }

    @Override
    public abstract BaseMediaFileRecorderPathImpl<RE, PE> relocate(
            final CsObjectRecordName moveToName,
            final ConfigStatusConfiguration configuration);

    @Override
    public final SubMediaTranscodingOptionsPath<RE, MediaFileRecorder, MediaFileRecorder> mediaPumpDomainPath() {
        // Each call builds a new path object and passes this path into it.
        return new MediaPumpDomainPathImpl<>(this);
    }

}
