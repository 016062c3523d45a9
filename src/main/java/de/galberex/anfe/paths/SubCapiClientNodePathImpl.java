/*
 * Abstract base for paths to a CapiClientNode under an object-based parent path. It fixes the sort
 * to CapiClientNode.SORT and leaves relocation to subclasses. It derives child paths for the base
 * CapiClient and for the incoming and outgoing rewrite domains, each built anew with this path as
 * parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.capi_client_node.CapiClientNode;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Implementation of {@link SubCapiClientNodePath}.
 *
 * @param <RE>
 *         the return type
 * @param <BOE>
 *         the base object element type
 * @param <PE>
 *         parent element type
 *
 * @see SubCapiClientNodePath
 */
public abstract class SubCapiClientNodePathImpl<
        RE,
        BOE extends ConfigStatusObjectRecord<?, ?>,
        PE>

        extends SubObjectChildPathImpl<RE, BOE, PE, CapiClientNode>
        implements SubCapiClientNodePath<RE, BOE, PE> {

    SubCapiClientNodePathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        super(parentPath, CapiClientNode.SORT);
    }

    @Override
    public abstract SubCapiClientNodePathImpl<RE, BOE, PE> relocate(
            CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration);

    /**
     * This getter is final, so subclasses keep this child path; the two rewrite-domain getters
     * stay overridable.
     */
    @Override
    public final SubCapiClientPath<RE, BOE, CapiClientNode> baseCapiClientPath() {
        return new BaseCapiClientPathImpl<>(this);
    }

    /**
     * The incoming and outgoing paths share this parent but use distinct implementation classes.
     */
    @Override
    public SubTelephonyRewriteDomainPath<RE, BOE, CapiClientNode> incomingRewriteDomainPath() {
        return new IncomingTelephonyRewriteDomainPathImpl<>(this);
    }

    @Override
    public SubTelephonyRewriteDomainPath<RE, BOE, CapiClientNode> outgoingRewriteDomainPath() {
        return new OutgoingTelephonyRewriteDomainPathImpl<>(this);
    }
}
