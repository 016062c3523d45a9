/*
 * Abstract base for paths to a WebRTC server stack that hangs under a parent object path. The
 * constructor ties the path to the WebrtcServerStack sort. The factory methods each build a fresh
 * child path object bound to this one. directoryPath and backendPath resolve a polymorphic child
 * by trying these factories against a given configuration. Subclasses supply relocate and the
 * element lookup inherited from the child-path base.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.webrtc.WebrtcServerStack;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubWebrtcServerStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends SubObjectChildPathImpl<RE, BOE, PE, WebrtcServerStack>
        implements SubWebrtcServerStackPath<RE, BOE, PE> {
    /**
     * Package-private, so only subclasses in this package can create instances; the parent path is
     * handed to the base together with the sort constant.
     */
    SubWebrtcServerStackPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        super(parentPath, WebrtcServerStack.SORT);
    }

    @Override
    public abstract SubWebrtcServerStackPathImpl<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public final PbOptional<? extends SubDirectoryPath<RE, BOE, WebrtcServerStack, ?>> directoryPath(ConfigStatusConfiguration configuration) {
        // The variable is typed with a wildcard so that each concrete directory sub-path can be
        // assigned to it in turn.
        SubDirectoryPath<RE, BOE, WebrtcServerStack, ?> result = directoryAsAzureActiveDirectoryPath();
        if (result.getElement(configuration).isPresent()) {
            return PbOptional.of(result);
        }
        result = directoryAsAggregateDirectoryPath();
        if (result.getElement(configuration).isPresent()) {
            return PbOptional.of(result);
        }
        result = directoryAsDbDirectoryPath();
        if (result.getElement(configuration).isPresent()) {
            return PbOptional.of(result);
        }
        result = directoryAsLdapDirectoryPath();
        if (result.getElement(configuration).isPresent()) {
            return PbOptional.of(result);
        }
        result = directoryAsSipRegistrarPath();
        if (result.getElement(configuration).isPresent()) {
            return PbOptional.of(result);
        }
        result = directoryAsStaticDialStringDirectoryPath();
        if (result.getElement(configuration).isPresent()) {
            return PbOptional.of(result);
        }
        result = directoryAsStaticUserDirectoryPath();
        if (result.getElement(configuration).isPresent()) {
            return PbOptional.of(result);
        }
        return PbOptional.empty();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public PbOptional<? extends SubWebrtcServerBackendPath<RE, BOE, WebrtcServerStack, ?>> backendPath(ConfigStatusConfiguration configuration) {
        SubWebrtcServerBackendPath<RE, BOE, WebrtcServerStack, ?> result = backendAsWebsocketPath();
        if (result.getElement(configuration).isPresent()) {
            return PbOptional.of(result);
        }
        return PbOptional.empty();
    }

    @Override
    public final SubAzureActiveDirectoryPath<RE, BOE, WebrtcServerStack> directoryAsAzureActiveDirectoryPath() {
        return new DirectoryAsAzureActiveDirectoryPathImpl<>(this);
    }

    @Override
    public final SubAggregateDirectoryPath<RE, BOE, WebrtcServerStack> directoryAsAggregateDirectoryPath() {
        return new DirectoryAsAggregateDirectoryPathImpl<>(this);
    }

    @Override
    public final SubDbDirectoryPath<RE, BOE, WebrtcServerStack> directoryAsDbDirectoryPath() {
        return new DirectoryAsDbDirectoryPathImpl<>(this);
    }

    @Override
    public final SubLdapDirectoryPath<RE, BOE, WebrtcServerStack> directoryAsLdapDirectoryPath() {
        return new DirectoryAsLdapDirectoryPathImpl<>(this);
    }

    @Override
    public final SubSipRegistrarPath<RE, BOE, WebrtcServerStack> directoryAsSipRegistrarPath() {
        return new DirectoryAsSipRegistrarPathImpl<>(this);
    }

    @Override
    public final SubStaticDialStringDirectoryPath<RE, BOE, WebrtcServerStack> directoryAsStaticDialStringDirectoryPath() {
        return new DirectoryAsStaticDialStringDirectoryPathImpl<>(this);
    }

    @Override
    public final SubStaticUserDirectoryPath<RE, BOE, WebrtcServerStack> directoryAsStaticUserDirectoryPath() {
        return new DirectoryAsStaticUserDirectoryPathImpl<>(this);
    }

    @Override
    public final SubWebsocketStackPath<RE, BOE, WebrtcServerStack> backendAsWebsocketPath() {
        return new BackendAsWebsocketStackPathImpl<>(this);
    }

    @Override
    public final SubHttpClientPath<RE, BOE, WebrtcServerStack> httpClientPath() {
        return new HttpClientPathImpl<>(this);
    }
}
