/*
 * Base for CapiClientNode paths: getElement looks the node up by name in the configuration's
 * capiClientNodes table. The factories build sub-paths for its base capi client and for its
 * incoming and outgoing rewrite domains, each bound to this path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.capi_client_node.CapiClientNode;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class BaseCapiClientNodePathImpl<RE, PE> extends BaseObjectChildPathImpl<RE, PE, CapiClientNode> implements BaseCapiClientNodePath<RE, PE> {

    BaseCapiClientNodePathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName) {
        // Sort is fixed to CapiClientNode.SORT for every subclass.
        super(parentPath, baseObjectName, CapiClientNode.SORT);
    }

    @Override
    public final PbOptional<CapiClientNode> getElement(ConfigStatusConfiguration configuration) {
        PbArguments.checkNotNull(configuration, "configuration");
        // Gives an empty optional when the table holds no node under baseObjectName.
        return getObjectTable(configuration).capiClientNodes().get(baseObjectName);
    }

    @Override
    public abstract BaseCapiClientNodePathImpl<RE, PE> relocate(CsObjectRecordName targetName, ConfigStatusConfiguration sourceConfiguration);

    @Override
    public final SubCapiClientPath<RE, CapiClientNode, CapiClientNode> baseCapiClientPath() {
        return new CapiClientNodePath.BaseCapiClientPathImpl<>(this);
    }

    @Override
    public SubTelephonyRewriteDomainPath<RE, CapiClientNode, CapiClientNode> incomingRewriteDomainPath() {
        // Not final, unlike baseCapiClientPath, so subclasses may override it and the outgoing
        // variant; every call makes a new object.
        return new CapiClientNodePath.IncomingTelephonyRewriteDomainPathImpl<>(this);
    }

    @Override
    public SubTelephonyRewriteDomainPath<RE, CapiClientNode, CapiClientNode> outgoingRewriteDomainPath() {
        return new CapiClientNodePath.OutgoingTelephonyRewriteDomainPathImpl<>(this);
    }
}
