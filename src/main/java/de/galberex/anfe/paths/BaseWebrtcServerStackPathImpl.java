/*
 * Resolves a path to a WebrtcServerStack record against a given configuration and builds the typed
 * child paths below it. The constructor fixes the parent path and record name. getElement reads
 * that name from the stack table, and every child path is created with this instance as its
 * parent. directoryPath and backendPath try their typed child paths in a fixed order and return
 * the first one whose element is present, so callers need not know in advance which variant a
 * configuration holds.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.webrtc.WebrtcServerStack;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * The abstract common superclass of all implementations of {@link BaseWebrtcServerStackPath}s.
 * <p>
 * In addition to the element lookup, this class implements the sub-directory paths and the sub-backend paths.
 *
 * @param <RE> The root-type of this path.
 * @param <PE> The type of the parent-element of this {@link Path}.
 */
public abstract class BaseWebrtcServerStackPathImpl<RE, PE> extends BaseObjectChildPathImpl<RE, PE, WebrtcServerStack>
        implements BaseWebrtcServerStackPath<RE, PE> {
    /**
     * Package-private, so only subclasses in this package can create instances; the stack's SORT
     * goes to the superclass together with the parent path and record name.
     */
    BaseWebrtcServerStackPathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName) {
        super(parentPath, baseObjectName, WebrtcServerStack.SORT);
    }


    @Override
    public final PbOptional<WebrtcServerStack> getElement(ConfigStatusConfiguration configuration) {
        PbArguments.checkNotNull(configuration, "configuration");
        // Only the webrtcServerStacks table is consulted, keyed by the record name fixed at
        // construction; the result depends entirely on the configuration passed in, since nothing
        // is stored on the path.
        return getObjectTable(configuration).webrtcServerStacks().get(baseObjectName);
    }


    /**
     * Redeclared abstract with the narrower Impl return type, so code holding this class gets an
     * Impl back without a cast; every concrete subclass must supply it.
     */
    @Override
    public abstract BaseWebrtcServerStackPathImpl<RE, PE> relocate(CsObjectRecordName baseObjectName,
                                                                   ConfigStatusConfiguration configuration);

    // Returns the first directory variant whose element exists in the given configuration.
    @Override
    public PbOptional<? extends SubDirectoryPath<RE, WebrtcServerStack, WebrtcServerStack, ?>> directoryPath(
            ConfigStatusConfiguration configuration) {
        // Variants are tried in a fixed order and the first present one wins: if a configuration
        // holds both an LDAP and a static user directory element for this stack, the LDAP path is
        // returned, because it is probed fourth and static user seventh.
        SubDirectoryPath<RE, WebrtcServerStack, WebrtcServerStack, ?> result;
        result = directoryAsAggregateDirectoryPath();
        // Each probe builds a fresh sub-path and resolves it against the same configuration;
        // configuration is not null-checked in this method, so that is left to each sub-path's
        // getElement.
        if (result.getElement(configuration).isPresent()) return PbOptional.of(result);
        result = directoryAsAzureActiveDirectoryPath();
        if (result.getElement(configuration).isPresent()) return PbOptional.of(result);
        result = directoryAsDbDirectoryPath();
        if (result.getElement(configuration).isPresent()) return PbOptional.of(result);
        result = directoryAsLdapDirectoryPath();
        if (result.getElement(configuration).isPresent()) return PbOptional.of(result);
        result = directoryAsSipRegistrarPath();
        if (result.getElement(configuration).isPresent()) return PbOptional.of(result);
        result = directoryAsStaticDialStringDirectoryPath();
        if (result.getElement(configuration).isPresent()) return PbOptional.of(result);
        result = directoryAsStaticUserDirectoryPath();
        if (result.getElement(configuration).isPresent()) return PbOptional.of(result);
        // Reached only when all seven variants resolve to an empty element.
        return PbOptional.empty();
    }

    // Returns the first backend variant whose element exists in the given configuration.
    @Override
    public PbOptional<? extends SubWebrtcServerBackendPath<RE, WebrtcServerStack, WebrtcServerStack, ?>> backendPath(
            ConfigStatusConfiguration configuration) {
        // The websocket backend is the sole variant probed, so an empty result means exactly that
        // its element is absent in this configuration.
        SubWebrtcServerBackendPath<RE, WebrtcServerStack, WebrtcServerStack, ?> result;
        result = backendAsWebsocketPath();
        if (result.getElement(configuration).isPresent()) return PbOptional.of(result);
        return PbOptional.empty();
    }


    /**
     * This factory and the ones below are final and return a new sub-path on every call with this
     * path as parent, so two calls yield distinct objects.
     */
    @Override
    public final SubAggregateDirectoryPath<RE, WebrtcServerStack, WebrtcServerStack>
    directoryAsAggregateDirectoryPath() {
        return new WebrtcServerStackPath.DirectoryAsAggregateDirectoryPathImpl<>(this);
    }

    @Override
    public final SubAzureActiveDirectoryPath<RE, WebrtcServerStack, WebrtcServerStack>
    directoryAsAzureActiveDirectoryPath() {
        return new WebrtcServerStackPath.DirectoryAsAzureActiveDirectoryPathImpl<>(this);
    }

    @Override
    public final SubDbDirectoryPath<RE, WebrtcServerStack, WebrtcServerStack> directoryAsDbDirectoryPath() {
        return new WebrtcServerStackPath.DirectoryAsDbDirectoryPathImpl<>(this);
    }

    @Override
    public final SubLdapDirectoryPath<RE, WebrtcServerStack, WebrtcServerStack> directoryAsLdapDirectoryPath() {
        return new WebrtcServerStackPath.DirectoryAsLdapDirectoryPathImpl<>(this);
    }

    @Override
    public final SubSipRegistrarPath<RE, WebrtcServerStack, WebrtcServerStack> directoryAsSipRegistrarPath() {
        return new WebrtcServerStackPath.DirectoryAsSipRegistrarPathImpl<>(this);
    }

    @Override
    public final SubStaticDialStringDirectoryPath<RE, WebrtcServerStack, WebrtcServerStack>
    directoryAsStaticDialStringDirectoryPath() {
        return new WebrtcServerStackPath.DirectoryAsStaticDialStringDirectoryPathImpl<>(this);
    }

    @Override
    public final SubStaticUserDirectoryPath<RE, WebrtcServerStack, WebrtcServerStack>
    directoryAsStaticUserDirectoryPath() {
        return new WebrtcServerStackPath.DirectoryAsStaticUserDirectoryPathImpl<>(this);
    }


    @Override
    public final SubWebsocketStackPath<RE, WebrtcServerStack, WebrtcServerStack> backendAsWebsocketPath() {
        return new WebrtcServerStackPath.BackendAsWebsocketStackPathImpl<>(this);
    }


    /**
     * Unlike directoryPath and backendPath, this path is returned without consulting any
     * configuration, so its element may still be absent.
     */
    @Override
    public final SubHttpClientPath<RE, WebrtcServerStack, WebrtcServerStack> httpClientPath() {
        return new WebrtcServerStackPath.HttpClientPathImpl<>(this);
    }
}
