/*
 * Places an interprocess communication server path beneath another object-based path and gives it
 * network controller, peer whitelist and security profile child paths. The constructor forwards
 * the parent with InterprocessCommunicationServer.SORT to the shared base class. Relocate remains
 * abstract with its return type narrowed to this class, and the three child methods are final so
 * subclasses cannot redirect them.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.interprocess_communication.InterprocessCommunicationServer;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Implementation of {@link SubInterprocessCommunicationServerPath}.
 *
 * @param <RE>  the root ITEM type
 * @param <BOE> the root OBJECT_RECORD type
 * @param <PE>  the parent ITEM type
 */
public abstract class SubInterprocessCommunicationServerPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
      extends SubObjectChildPathImpl<RE, BOE, PE, InterprocessCommunicationServer>
      implements SubInterprocessCommunicationServerPath<RE, BOE, PE>
{
    /**
     * Package-private, so only subclasses in this package create instances.
     */
    SubInterprocessCommunicationServerPathImpl(final ObjectBasedChildPath<RE, BOE, ?, PE> parentPath)
    {
        super(parentPath,
              InterprocessCommunicationServer.SORT);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract SubInterprocessCommunicationServerPathImpl<RE, BOE, PE> relocate(final CsObjectRecordName objectRecordName,
                                                                                     final ConfigStatusConfiguration configStatusConfiguration);

    /**
     * {@inheritDoc}
     */
    @Override
    public final SubNetworkControllerPath<RE, BOE, InterprocessCommunicationServer> networkControllerPath()
    {
        // Builds a new child per call with this path as parent, so RE and BOE pass through and
        // InterprocessCommunicationServer becomes the child's parent type.
        return new InterprocessCommunicationServerPath.NetworkControllerPathImpl<>(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final SubNetworkPeerWhitelistPath<RE, BOE, InterprocessCommunicationServer> networkPeerWhitelistPath()
    {
        // Same construction, using the whitelist implementation nested in
        // InterprocessCommunicationServerPath.
        return new InterprocessCommunicationServerPath.NetworkPeerWhitelistPathImpl<>(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final SubNetworkSecurityProfilePath<RE, BOE, InterprocessCommunicationServer> networkSecurityProfilePath()
    {
        return new InterprocessCommunicationServerPath.NetworkSecurityProfilePathImpl<>(this);
    }
}
