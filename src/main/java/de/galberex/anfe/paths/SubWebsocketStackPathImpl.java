/*
 * Holds the shared behaviour of paths that address a WebsocketStack through a parent path. The
 * constructor hands the parent and the WebsocketStack sort to SubObjectChildPathImpl. The final
 * accessors build child paths for the network controller, the security profile and seven directory
 * sorts, each taking this path as its parent. directoryPath probes those directory paths against a
 * configuration. Relocation is left to subclasses, which return their own implementation type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.websocket.WebsocketStack;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Base for paths whose element is a WebsocketStack under a parent path; subclasses supply
 * relocation and element lookup.
 */
public abstract class SubWebsocketStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends SubObjectChildPathImpl<RE, BOE, PE, WebsocketStack>
        implements SubWebsocketStackPath<RE, BOE, PE> {
    /**
     * Package-private, so only classes in this package can subclass it.
     */
    SubWebsocketStackPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        // WebsocketStack.SORT tells the parent which object sort this child resolves to.
        super(parentPath, WebsocketStack.SORT);
    }

    /**
     * Redeclared abstract with the implementation type as return, so a relocated impl can still be
     * used where this base type is expected.
     */
    @Override
    public abstract SubWebsocketStackPathImpl<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

    @Override
    public final SubNetworkControllerPath<RE, BOE, WebsocketStack> networkControllerPath() {
        // Passes this path as parent, so the controller path's lookups go through this stack path.
        return new NetworkControllerPathImpl<>(this);
    }

    @Override
    public final SubNetworkSecurityProfilePath<RE, BOE, WebsocketStack> networkSecurityProfilePath() {
        // Same pattern as the controller accessor: the new path is built on this one as parent.
        return new NetworkSecurityProfilePathImpl<>(this);
    }

    /**
     * Checks directory kinds in a fixed order and returns the first that resolves in the
     * configuration; earlier kinds take precedence when more than one exists. Empty if none
     * resolves.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public final PbOptional<? extends SubDirectoryPath<RE, BOE, WebsocketStack, ?>> directoryPath(ConfigStatusConfiguration configuration) {
        // Each probe calls getElement with the same configuration. Example: if the name exists
        // only in the LDAP table, the Azure, aggregate and DB probes come back empty and the
        // fourth probe is returned.
        SubDirectoryPath<RE, BOE, WebsocketStack, ?> result = directoryAsAzureActiveDirectoryPath();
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
        // Reached only after all seven probes have returned empty elements.
        return PbOptional.empty();
    }

    /**
     * Each accessor creates a new path instance per call.
     */
    @Override
    public final SubAzureActiveDirectoryPath<RE, BOE, WebsocketStack> directoryAsAzureActiveDirectoryPath() {
        return new DirectoryAsAzureActiveDirectoryPathImpl<>(this);
    }

    @Override
    public final SubAggregateDirectoryPath<RE, BOE, WebsocketStack> directoryAsAggregateDirectoryPath() {
        // The accessors are final, so subclasses cannot swap the path types that directoryPath
        // probes.
        return new DirectoryAsAggregateDirectoryPathImpl<>(this);
    }

    @Override
    public final SubDbDirectoryPath<RE, BOE, WebsocketStack> directoryAsDbDirectoryPath() {
        return new DirectoryAsDbDirectoryPathImpl<>(this);
    }

    @Override
    public final SubLdapDirectoryPath<RE, BOE, WebsocketStack> directoryAsLdapDirectoryPath() {
        return new DirectoryAsLdapDirectoryPathImpl<>(this);
    }

    @Override
    public final SubSipRegistrarPath<RE, BOE, WebsocketStack> directoryAsSipRegistrarPath() {
        return new DirectoryAsSipRegistrarPathImpl<>(this);
    }

    @Override
    public final SubStaticDialStringDirectoryPath<RE, BOE, WebsocketStack> directoryAsStaticDialStringDirectoryPath() {
        return new DirectoryAsStaticDialStringDirectoryPathImpl<>(this);
    }

    @Override
    public final SubStaticUserDirectoryPath<RE, BOE, WebsocketStack> directoryAsStaticUserDirectoryPath() {
        return new DirectoryAsStaticUserDirectoryPathImpl<>(this);
    }
}
