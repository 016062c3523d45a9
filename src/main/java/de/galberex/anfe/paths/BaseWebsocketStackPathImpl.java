/*
 * Resolves a path to a WebsocketStack record against a configuration and builds the child paths
 * below it. getElement reads the record name from the websocket stack table, and each child path
 * is created with this instance as its parent. The two network paths are returned unconditionally,
 * while directoryPath probes seven directory variants in a fixed order and returns the first whose
 * element is present.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.websocket.WebsocketStack;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * The abstract common superclass of all implementations of {@link BaseWebsocketStackPath}s.
 * <p>
 * In addition to the element lookup, this class implements the network paths and the sub-directory paths.
 *
 * @param <RE> The root-type of this path.
 * @param <PE> The type of the parent-element of this {@link Path}.
 */
public abstract class BaseWebsocketStackPathImpl<RE, PE> extends BaseObjectChildPathImpl<RE, PE, WebsocketStack>
        implements BaseWebsocketStackPath<RE, PE> {
    /**
     * Package-private, so only subclasses in this package can create instances;
     * WebsocketStack.SORT goes to the superclass with the parent path and record name.
     */
    BaseWebsocketStackPathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName) {
        super(parentPath, baseObjectName, WebsocketStack.SORT);
    }


    @Override
    public final PbOptional<WebsocketStack> getElement(ConfigStatusConfiguration configuration) {
        PbArguments.checkNotNull(configuration, "configuration");
        // Only the websocketStacks table is searched, keyed by the record name fixed at
        // construction; the path keeps no result, so each call reflects the configuration passed
        // in.
        return getObjectTable(configuration).websocketStacks().get(baseObjectName);
    }


    /**
     * Redeclared with the narrower Impl return type so callers holding this class get an Impl
     * without casting; concrete subclasses must implement it.
     */
    @Override
    public abstract BaseWebsocketStackPathImpl<RE, PE> relocate(CsObjectRecordName baseObjectName,
                                                                ConfigStatusConfiguration configuration);


    /**
     * Built without looking at any configuration, so the returned path can name a controller whose
     * element is absent; it is a new object per call.
     */
    @Override
    public final SubNetworkControllerPath<RE, WebsocketStack, WebsocketStack> networkControllerPath() {
        return new WebsocketStackPath.NetworkControllerPathImpl<>(this);
    }


    @Override
    public final SubNetworkSecurityProfilePath<RE, WebsocketStack, WebsocketStack> networkSecurityProfilePath() {
        return new WebsocketStackPath.NetworkSecurityProfilePathImpl<>(this);
    }


    // Returns the first directory variant whose element exists in the given configuration.
    @Override
    public PbOptional<? extends SubDirectoryPath<RE, WebsocketStack, WebsocketStack, ?>> directoryPath(
            ConfigStatusConfiguration configuration) {
        // First present variant wins: with both a DB and an aggregate directory element present,
        // the aggregate path is returned because it is probed first.
        SubDirectoryPath<RE, WebsocketStack, WebsocketStack, ?> result;
        result = directoryAsAggregateDirectoryPath();
        // Each probe creates a new sub-path and resolves it against the same configuration, which
        // this method passes on without its own null check.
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
        // Reached only when none of the seven variants resolves to a present element.
        return PbOptional.empty();
    }


    /**
     * This factory and the six below are final, so the probe order above always works on these
     * exact variants, each new per call with this path as parent.
     */
    @Override
    public final SubAggregateDirectoryPath<RE, WebsocketStack, WebsocketStack> directoryAsAggregateDirectoryPath() {
        return new WebsocketStackPath.DirectoryAsAggregateDirectoryPathImpl<>(this);
    }

    @Override
    public final SubAzureActiveDirectoryPath<RE, WebsocketStack, WebsocketStack> directoryAsAzureActiveDirectoryPath() {
        return new WebsocketStackPath.DirectoryAsAzureActiveDirectoryPathImpl<>(this);
    }

    @Override
    public final SubDbDirectoryPath<RE, WebsocketStack, WebsocketStack> directoryAsDbDirectoryPath() {
        return new WebsocketStackPath.DirectoryAsDbDirectoryPathImpl<>(this);
    }

    @Override
    public final SubLdapDirectoryPath<RE, WebsocketStack, WebsocketStack> directoryAsLdapDirectoryPath() {
        return new WebsocketStackPath.DirectoryAsLdapDirectoryPathImpl<>(this);
    }

    @Override
    public final SubSipRegistrarPath<RE, WebsocketStack, WebsocketStack> directoryAsSipRegistrarPath() {
        return new WebsocketStackPath.DirectoryAsSipRegistrarPathImpl<>(this);
    }

    @Override
    public final SubStaticDialStringDirectoryPath<RE, WebsocketStack, WebsocketStack>
    directoryAsStaticDialStringDirectoryPath() {
        return new WebsocketStackPath.DirectoryAsStaticDialStringDirectoryPathImpl<>(this);
    }

    @Override
    public final SubStaticUserDirectoryPath<RE, WebsocketStack, WebsocketStack> directoryAsStaticUserDirectoryPath() {
        return new WebsocketStackPath.DirectoryAsStaticUserDirectoryPathImpl<>(this);
    }
}
