/*
 * Resolves the objects a CAPI client node points to by name: its base CAPI client and its incoming
 * and outgoing telephony rewrite domains. Each nested path keeps the node path as its parent and
 * finds its target in two steps against the same configuration. First it evaluates the parent to
 * get the node, then it reads the referenced name from the node's config and looks that name up in
 * the object table. When the node is absent the name is empty, and the table lookup receives that
 * empty name. Relocating a nested path relocates its parent and rebuilds the child on top, so it
 * keeps following the same reference field.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.capi_client.CapiClient;
import de.galberex.anfe.config.capi_client_node.CapiClientNode;
import de.galberex.anfe.config.capi_client_node.CapiClientNodeMapAddress;
import de.galberex.anfe.config.capi_client_node.CapiClientNodeOptions;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Path ending at a CAPI client node, which adds paths to the objects that the node names.
 */
public interface CapiClientNodePath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends ObjectChildPath<RE, BOE, PE, CapiClientNode>
{
    @Override
    CapiClientNodePath<RE, BOE, PE> relocate( CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration );

    /**
     * Path to the CAPI client whose name the node stores as its base CAPI client name.
     */
    SubCapiClientPath<RE, BOE, CapiClientNode> baseCapiClientPath();

    SubTelephonyRewriteDomainPath<RE, BOE, CapiClientNode> incomingRewriteDomainPath();

    SubTelephonyRewriteDomainPath<RE, BOE, CapiClientNode> outgoingRewriteDomainPath();

    /**
     * Follows the node's base CAPI client name into the table of CAPI clients.
     */
    static final class BaseCapiClientPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>> extends SubCapiClientPathImpl<RE, BOE, CapiClientNode>
    {
        /**
         * Address string of the base CAPI client option, returned by getQualification as this
         * step's label.
         */
        public static final String QUALIFIER = CapiClientNodeOptions.Values.BASE_CAPI_CLIENT_NAME.getAddress().toString();

        BaseCapiClientPathImpl( CapiClientNodePath<RE, BOE, ?> parentPath )
        {
            super( parentPath );
        }

        @Override
        public CapiClientNodePath<RE, BOE, ?> getParentPath()
        {
            // The cast relies on the constructor, which only accepts a CapiClientNodePath parent.
            return (CapiClientNodePath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<CapiClient> getElement( ConfigStatusConfiguration configuration )
        {
            // The name comes from getName and may be empty when the node is missing or its config
            // holds no name; the lookup receives it unchanged.
            return getObjectTable( configuration ).capiClients().get( getName( configuration ) );
        }

        @Override
        public String getQualification()
        {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName( ConfigStatusConfiguration configuration )
        {
            // Evaluates the parent path in the same configuration, so a node that is absent there
            // yields an empty name.
            PbOptional<CapiClientNode> parentObject = getParentPath().getElement( configuration );
            if ( parentObject.isPresent() )
                return parentObject.get().getConfig().getBaseCapiClientName();
            else
                return PbOptional.empty();
        }

        @Override
        public BaseCapiClientPathImpl<RE, BOE> relocate( CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration )
        {
            // Moves the node path to the new base object first, so the new child reads the
            // reference from that node and not from the old one.
            CapiClientNodePath<RE, BOE, ?> newParentPath = getParentPath().relocate( baseObjectName, configuration );
            return new BaseCapiClientPathImpl<>( newParentPath );
        }
    }

    public static final class IncomingTelephonyRewriteDomainPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubTelephonyRewriteDomainPathImpl<RE, BOE, CapiClientNode>
    {
        /**
         * Address string of the incoming rewrite table map address, used as this step's label.
         */
        public static final String QUALIFIER = CapiClientNodeMapAddress.Values.REWRITE_TABLE_INCOMING.getAddress().toString();

        IncomingTelephonyRewriteDomainPathImpl( CapiClientNodePath<RE, BOE, ?> parentPath )
        {
            super( parentPath );
        }

        @Override
        public CapiClientNodePath<RE, BOE, ?> getParentPath()
        {
            return (CapiClientNodePath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<TelephonyRewriteDomain> getElement( ConfigStatusConfiguration configuration )
        {
            // Searches the telephony rewrite domain table, as the outgoing path does, but with the
            // name from the incoming rewrite table field.
            return getObjectTable( configuration ).telephonyRewriteDomains().get( getName( configuration ) );
        }

        @Override
        public String getQualification()
        {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName( ConfigStatusConfiguration configuration )
        {
            // The name sits one level deeper than the base client name, inside the map address of
            // the node config.
            PbOptional<CapiClientNode> parentObject = getParentPath().getElement( configuration );
            if ( parentObject.isPresent() )
                return parentObject.get().getConfig().getMapAddress().getRewriteTableIncoming();
            else
                return PbOptional.empty();
        }

        @Override
        public IncomingTelephonyRewriteDomainPathImpl<RE, BOE> relocate( CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration )
        {
            // Relocation keeps the incoming role and changes only the node.
            CapiClientNodePath<RE, BOE, ?> newParentPath = getParentPath().relocate( baseObjectName, configuration );
            return new IncomingTelephonyRewriteDomainPathImpl<>( newParentPath );
        }
    }

    public static final class OutgoingTelephonyRewriteDomainPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubTelephonyRewriteDomainPathImpl<RE, BOE, CapiClientNode>
    {
        /**
         * Address string of the outgoing rewrite table map address, used as this step's label.
         */
        public static final String QUALIFIER = CapiClientNodeMapAddress.Values.REWRITE_TABLE_OUTGOING.getAddress().toString();

        OutgoingTelephonyRewriteDomainPathImpl( CapiClientNodePath<RE, BOE, ?> parentPath )
        {
            super( parentPath );
        }

        @Override
        public CapiClientNodePath<RE, BOE, ?> getParentPath()
        {
            return (CapiClientNodePath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<TelephonyRewriteDomain> getElement( ConfigStatusConfiguration configuration )
        {
            return getObjectTable( configuration ).telephonyRewriteDomains().get( getName( configuration ) );
        }

        @Override
        public String getQualification()
        {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName( ConfigStatusConfiguration configuration )
        {
            PbOptional<CapiClientNode> parentObject = getParentPath().getElement( configuration );
            // Reads the outgoing rewrite table name; the two rewrite paths differ only in this
            // field and their qualifier.
            if ( parentObject.isPresent() )
                return parentObject.get().getConfig().getMapAddress().getRewriteTableOutgoing();
            else
                return PbOptional.empty();
        }

        @Override
        public OutgoingTelephonyRewriteDomainPathImpl<RE, BOE> relocate( CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration )
        {
            CapiClientNodePath<RE, BOE, ?> newParentPath = getParentPath().relocate( baseObjectName, configuration );
            return new OutgoingTelephonyRewriteDomainPathImpl<>( newParentPath );
        }
    }
}
