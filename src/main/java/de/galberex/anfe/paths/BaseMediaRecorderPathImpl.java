/*
 * Base path implementation for a media recorder. The constructor passes the parent path, the
 * record name and the MediaRecorder sort to the shared child-path base, and getElement reads the
 * recorder from the configuration's media recorder table by that name. Four accessors build one
 * path for each possible backend variant, each over this path. backendPath uses those accessors to
 * find which variant is actually present in a given configuration. Subclasses supply relocate.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.media_recorder.MediaRecorder;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class BaseMediaRecorderPathImpl<RE, PE>
        extends
                BaseObjectChildPathImpl<RE, PE, MediaRecorder>
        implements
                BaseMediaRecorderPath<RE, PE> {

    /**
     * The constructor is package-private, so only classes in this package can extend this base.
     */
    BaseMediaRecorderPathImpl(
            final Path<RE, PE> parentPath,
            final CsObjectRecordName baseObjectName) {

        super(parentPath, baseObjectName, MediaRecorder.SORT);
    }

    @Override
    public final PbOptional<MediaRecorder> getElement(final ConfigStatusConfiguration configuration) {
        PbArguments.checkNotNull(configuration, "configuration");
        return getObjectTable(configuration).mediaRecorders().get(this.baseObjectName);
    }

    /**
     * Probes the backend variants in a fixed order: file recorder, then multiplexer, then
     * telephony recorder, then Siprec recorder. Each probe builds the variant's path and asks it
     * for its element in the given configuration. For example, if a configuration holds both a
     * multiplexer and a Siprec recorder here, the file recorder probe finds nothing and the
     * multiplexer probe finds its element, so the multiplexer path is returned. Changing the order
     * of the checks would change that answer.
     */
    @Override
    public PbOptional<? extends SubMediaRecorderBackendPath<RE, MediaRecorder, MediaRecorder, ?>> backendPath(
            final ConfigStatusConfiguration configuration) {

        PbArguments.checkNotNull(configuration, "configuration");

        // The first backend variant whose element exists in the configuration wins.
        SubMediaRecorderBackendPath<RE, MediaRecorder, MediaRecorder, ?> path;

        path = this.backendAsMediaFileRecorderPath();
        if (path.getElement(configuration).isPresent()) {
            return PbOptional.of(path);
        }

        path = this.backendAsMediaRecordingMultiplexerPath();
        if (path.getElement(configuration).isPresent()) {
            return PbOptional.of(path);
        }

        path = this.backendAsMediaTelephonyRecorderPath();
        if (path.getElement(configuration).isPresent()) {
            return PbOptional.of(path);
        }

        path = this.backendAsSiprecMediaRecorderPath();
        if (path.getElement(configuration).isPresent()) {
            return PbOptional.of(path);
        }

        // This point is reached only when none of the four probes found an element, so callers get
        // an empty optional and no path.
        return PbOptional.empty();
    }

    @Override
    public abstract BaseMediaRecorderPathImpl<RE, PE> relocate(
            final CsObjectRecordName moveToName,
            final ConfigStatusConfiguration configuration);

    @Override
    public final SubMediaFileRecorderPath<RE, MediaRecorder, MediaRecorder> backendAsMediaFileRecorderPath() {
        return new BackendMediaFileRecorderPathField<>(this);
    }

    @Override
    public final SubMediaRecordingMultiplexerPath<RE, MediaRecorder, MediaRecorder> backendAsMediaRecordingMultiplexerPath() {
        return new BackendMediaRecordingMultiplexerPathField<>(this);
    }

    @Override
    public SubMediaTelephonyRecorderPath<RE, MediaRecorder, MediaRecorder> backendAsMediaTelephonyRecorderPath() {
        return new BackendMediaTelephonyRecorderPathField<>(this);
    }

    @Override
    public SubSiprecMediaRecorderPath<RE, MediaRecorder, MediaRecorder> backendAsSiprecMediaRecorderPath() {
        return new BackendSiprecMediaRecorderPathField<>(this);
    }

}
