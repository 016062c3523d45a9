/*
 * Places an interprocess communication client path beneath another object-based path and gives it
 * four child paths: network controller, peer whitelist, security profile and QoS profile. The
 * constructor forwards the parent and InterprocessCommunicationClient.SORT to the shared base
 * class, and relocate stays abstract with a return type narrowed to this class. The four child
 * methods are final, so subclasses cannot change where these children attach.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClient;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Implementation of {@link SubInterprocessCommunicationClientPath}.
 *
 * @param <RE>  the root ITEM type
 * @param <BOE> the root OBJECT_RECORD type
 * @param <PE>  the parent ITEM type
 */
public abstract class SubInterprocessCommunicationClientPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
      extends SubObjectChildPathImpl<RE, BOE, PE, InterprocessCommunicationClient>
      implements SubInterprocessCommunicationClientPath<RE, BOE, PE>
{
    /**
     * Package-private, so only subclasses in this package can construct it.
     */
    SubInterprocessCommunicationClientPathImpl(final ObjectBasedChildPath<RE, BOE, ?, PE> parentPath)
    {
        super(parentPath,
              InterprocessCommunicationClient.SORT);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract SubInterprocessCommunicationClientPathImpl<RE, BOE, PE> relocate(final CsObjectRecordName objectRecordName,
                                                                                     final ConfigStatusConfiguration configStatusConfiguration);

    /**
     * {@inheritDoc}
     */
    @Override
    public final SubNetworkControllerPath<RE, BOE, InterprocessCommunicationClient> networkControllerPath()
    {
        // Each child method builds a new path object on every call and passes this path as parent.
        // RE and BOE carry over unchanged, while InterprocessCommunicationClient becomes the
        // child's parent type.
        return new InterprocessCommunicationClientPath.NetworkControllerPathImpl<>(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final SubNetworkPeerWhitelistPath<RE, BOE, InterprocessCommunicationClient> networkPeerWhitelistPath()
    {
        // Follows the same pattern, through the whitelist implementation nested in
        // InterprocessCommunicationClientPath.
        return new InterprocessCommunicationClientPath.NetworkPeerWhitelistPathImpl<>(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final SubNetworkSecurityProfilePath<RE, BOE, InterprocessCommunicationClient> networkSecurityProfilePath()
    {
        return new InterprocessCommunicationClientPath.NetworkSecurityProfilePathImpl<>(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final SubQosProfilePath<RE, BOE, InterprocessCommunicationClient> qosProfilePath()
    {
        return new InterprocessCommunicationClientPath.QosProfilePathImpl<>(this);
    }
}
