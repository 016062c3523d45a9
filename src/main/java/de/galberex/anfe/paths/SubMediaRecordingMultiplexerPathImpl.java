/*
 * Base implementation of the nested MediaRecordingMultiplexer path: it binds the generic child
 * path to the multiplexer's SORT, creates indexed target recorder paths and counts targets from
 * the resolved configuration element.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_recording_multiplexer.MediaRecordingMultiplexer;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubMediaRecordingMultiplexerPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
    extends SubObjectChildPathImpl<RE, BOE, PE, MediaRecordingMultiplexer> implements SubMediaRecordingMultiplexerPath<RE, BOE, PE> {
    SubMediaRecordingMultiplexerPathImpl(final ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        super(parentPath, MediaRecordingMultiplexer.SORT);
    }
    @Override
    public abstract SubMediaRecordingMultiplexerPathImpl<RE, BOE, PE> relocate(
        final CsObjectRecordName element,
        final ConfigStatusConfiguration configuration);
    /**
     * The index goes to the new target path as given; targetsCount tells how many targets the
     * resolved element has.
     */
    @Override
    public final SubMediaRecorderPath<RE, BOE, MediaRecordingMultiplexer> targetPath(final int child) {
        return new TargetPathImpl<>(this, child);
    }
    @Override
    public int targetsCount(final ConfigStatusConfiguration configuration) {
        // An absent element yields 0 rather than an error, so a loop over targetPath indices does
        // nothing; with three configured targets the result is 3.
        final PbOptional<MediaRecordingMultiplexer> object = getElement(configuration);
        if (object.isPresent()) {
            return object.get().getConfig().getTargets().size();
        } else {
            return 0;
        }
    }
}
