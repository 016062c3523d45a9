/*
 * Base path implementation for a media recording multiplexer. The constructor passes the parent
 * path, the record name and the multiplexer sort to the shared child-path base. getElement reads
 * the multiplexer by that name from the configuration's multiplexer table. The multiplexer has
 * indexed targets: targetPath builds a path for one target index, and targetsCount reports how
 * many targets the configured multiplexer has.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.media_recording_multiplexer.MediaRecordingMultiplexer;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class BaseMediaRecordingMultiplexerPathImpl<RE, PE>
        extends
                BaseObjectChildPathImpl<RE, PE, MediaRecordingMultiplexer>
        implements
                BaseMediaRecordingMultiplexerPath<RE, PE> {

    BaseMediaRecordingMultiplexerPathImpl(
            final Path<RE, PE> parentPath,
            final CsObjectRecordName baseObjectName) {

        super(parentPath, baseObjectName, MediaRecordingMultiplexer.SORT);
    }

    @Override
    public final PbOptional<MediaRecordingMultiplexer> getElement(final ConfigStatusConfiguration configuration) {
        PbArguments.checkNotNull(configuration, "configuration");
        return getObjectTable(configuration).mediaRecordingMultiplexers().get(this.baseObjectName);
    }

    @Override
    public abstract BaseMediaRecordingMultiplexerPathImpl<RE, PE> relocate(
            final CsObjectRecordName moveToName,
            final ConfigStatusConfiguration configuration);

    @Override
    public final SubMediaRecorderPath<RE, MediaRecordingMultiplexer, MediaRecordingMultiplexer> targetPath(final int target) {
        return new TargetPathImpl<>(this, target);
    }

    @Override
    public final int targetsCount(final ConfigStatusConfiguration configuration) {
        PbOptional<MediaRecordingMultiplexer> object = getElement(configuration);
        if (object.isPresent()) {
            return object.get().getConfig().getTargets().size();
        } else {
            return 0;
        }
    }

}
