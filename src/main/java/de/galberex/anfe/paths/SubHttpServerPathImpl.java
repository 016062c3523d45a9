/*
 * Places an HTTP server path beneath another object-based path and lets it branch into network
 * controller and network security profile child paths. Construction forwards the parent and
 * HttpServer.SORT to the shared base class. Concrete subclasses in this package must implement
 * relocate, whose return type is narrowed to this class.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.http.server.HttpServer;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Implementation of {@link SubHttpServerPath}.
 *
 * @param <RE>  the root ITEM type
 * @param <BOE> the root OBJECT_RECORD type
 * @param <PE>  the parent ITEM type
 */
public abstract class SubHttpServerPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
      extends SubObjectChildPathImpl<RE, BOE, PE, HttpServer>
      implements SubHttpServerPath<RE, BOE, PE>
{
    /**
     * Package-private, so instances come only from subclasses in the same package.
     */
    SubHttpServerPathImpl(final ObjectBasedChildPath<RE, BOE, ?, PE> parentPath)
    {
        super(parentPath,
              HttpServer.SORT);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract SubHttpServerPathImpl<RE, BOE, PE> relocate(final CsObjectRecordName objectRecordName,
                                                                final ConfigStatusConfiguration configStatusConfiguration);

    /**
     * {@inheritDoc}
     */
    @Override
    public final SubNetworkControllerPath<RE, BOE, HttpServer> networkControllerPath()
    {
        // A fresh child path is built per call, rooted at this path, with HttpServer as its parent
        // type.
        return new HttpServerPath.NetworkControllerPathImpl<>(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final SubNetworkSecurityProfilePath<RE, BOE, HttpServer> networkSecurityProfilePath()
    {
        return new HttpServerPath.NetworkSecurityProfilePathImpl<>(this);
    }
}
