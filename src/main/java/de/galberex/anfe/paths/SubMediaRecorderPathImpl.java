/*
 * Base implementation of the nested MediaRecorder path: it binds the generic child path to
 * MediaRecorder.SORT and builds one child path per backend variant. backendPath then picks the
 * variant actually present in a given configuration by probing each one in turn.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_recorder.MediaRecorder;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubMediaRecorderPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends SubObjectChildPathImpl<RE, BOE, PE, MediaRecorder> implements SubMediaRecorderPath<RE, BOE, PE> {
    SubMediaRecorderPathImpl(final ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        super(parentPath, MediaRecorder.SORT);
    }
    @Override
    public abstract SubMediaRecorderPathImpl<RE, BOE, PE> relocate(final CsObjectRecordName element, final ConfigStatusConfiguration configuration);
    @Override
    public PbOptional<? extends SubMediaRecorderBackendPath<RE, BOE, MediaRecorder, ?>> backendPath(final ConfigStatusConfiguration configuration) {
        // Checked before any probe, since each getElement call needs the configuration.
        PbArguments.checkNotNull(configuration, "configuration");
        SubMediaRecorderBackendPath<RE, BOE, MediaRecorder, ?> path;
        path = backendAsMediaFileRecorderPath();
        if (path.getElement(configuration).isPresent()) {
            return PbOptional.of(path);
        }
        path = backendAsMediaRecordingMultiplexerPath();
        if (path.getElement(configuration).isPresent()) {
            return PbOptional.of(path);
        }
        path = backendAsMediaTelephonyRecorderPath();
        if (path.getElement(configuration).isPresent()) {
            return PbOptional.of(path);
        }
        path = backendAsSiprecMediaRecorderPath();
        if (path.getElement(configuration).isPresent()) {
            return PbOptional.of(path);
        }
        return PbOptional.empty();
    }
    /**
     * Each backend accessor creates a new field path on every call, with this recorder path as its
     * parent.
     */
    @SuppressWarnings("unchecked")
    @Override
    public SubMediaFileRecorderPath<RE, BOE, MediaRecorder> backendAsMediaFileRecorderPath() {
        return new BackendMediaFileRecorderPathField<>(this);
    }
    @SuppressWarnings("unchecked")
    @Override
    public SubMediaRecordingMultiplexerPath<RE, BOE, MediaRecorder> backendAsMediaRecordingMultiplexerPath() {
        return new BackendMediaRecordingMultiplexerPathField<>(this);
    }
    @SuppressWarnings("unchecked")
    @Override
    public SubMediaTelephonyRecorderPath<RE, BOE, MediaRecorder> backendAsMediaTelephonyRecorderPath() {
        return new BackendMediaTelephonyRecorderPathField<>(this);
    }
    @SuppressWarnings("unchecked")
    @Override
    public SubSiprecMediaRecorderPath<RE, BOE, MediaRecorder> backendAsSiprecMediaRecorderPath() {
        return new BackendSiprecMediaRecorderPathField<>(this);
    }
}
