package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.webrtc_server_backend.WebrtcServerBackend;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Interface for a generic path pointing to a webrtc server backend object.
 * @param <RE> Type of the referenced source element (entry point).
 * @param <PE> Type of the parent source element.
 * @param <BOE> Type of the referenced base object element.
 *
 */
public interface BaseWebrtcServerBackendPath<RE, PE, BOE extends WebrtcServerBackend<?, ?>>
        extends WebrtcServerBackendPath<RE, BOE, PE, BOE>,
        BaseObjectChildPath<RE, PE, BOE> {

    /**
     * Generates a new path for the same parent path with the given name and the configuration of the given path
     * config elements.
     * @param objectName the new object name
     * @param configuration the configuration
     * @return a Path for the relocated webrtc server backend
     */
    @Override
    BaseWebrtcServerBackendPath<RE, PE, BOE> relocate(CsObjectRecordName objectName,
                                                      ConfigStatusConfiguration configuration);
}
