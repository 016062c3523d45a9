/*
 * Places an HTTP client path beneath another object-based path and exposes its network controller
 * and network security profile child paths. The constructor passes the parent together with
 * HttpClient.SORT to the shared base class. Relocate is left to concrete subclasses, with its
 * return type narrowed to this class.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.http.client.HttpClient;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Implementation of {@link SubHttpClientPath}.
 *
 * @param <RE>  the root ITEM type
 * @param <BOE> the root OBJECT_RECORD type
 * @param <PE>  the parent ITEM type
 */
public abstract class SubHttpClientPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
      extends SubObjectChildPathImpl<RE, BOE, PE, HttpClient>
      implements SubHttpClientPath<RE, BOE, PE>
{
    SubHttpClientPathImpl(final ObjectBasedChildPath<RE, BOE, ?, PE> parentPath)
    {
        super(parentPath,
              HttpClient.SORT);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract SubHttpClientPathImpl<RE, BOE, PE> relocate(final CsObjectRecordName objectRecordName,
                                                                final ConfigStatusConfiguration configStatusConfiguration);

    /**
     * {@inheritDoc}
     */
    @Override
    public final SubNetworkControllerPath<RE, BOE, HttpClient> networkControllerPath()
    {
        // Each call returns a new object whose parent is this path, so RE and BOE are kept and
        // HttpClient becomes the child's parent type.
        return new HttpClientPath.NetworkControllerPathImpl<>(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final SubNetworkSecurityProfilePath<RE, BOE, HttpClient> networkSecurityProfilePath()
    {
        return new HttpClientPath.NetworkSecurityProfilePathImpl<>(this);
    }
}
