package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.webrtc.WebrtcServerStack;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * The common interface of all {@linkplain Path}s referencing {@link WebrtcServerStack} objects.
 *
 * @param <RE> The root-type of this path.
 * @param <PE> The type of the parent-element of this {@link Path}.
 */
public interface BaseWebrtcServerStackPath<RE, PE>
        extends WebrtcServerStackPath<RE, WebrtcServerStack, PE>, BaseObjectChildPath<RE, PE, WebrtcServerStack> {


    /**
     * Narrows the return type so a relocated path keeps its WebrtcServerStack type, and callers
     * can go on using its directory and backend accessors without a cast.
     */
    @Override
    BaseWebrtcServerStackPath<RE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);
}
