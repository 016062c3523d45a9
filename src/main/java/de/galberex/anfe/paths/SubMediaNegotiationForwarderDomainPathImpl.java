/*
 * Base implementation of the nested forwarder-domain path: it binds the generic child path to the
 * domain's SORT and hands out a transcoding-options child path built on itself.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_negotiation_forwarder.MediaNegotiationForwarderDomain;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubMediaNegotiationForwarderDomainPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends SubObjectChildPathImpl<RE, BOE, PE, MediaNegotiationForwarderDomain> implements SubMediaNegotiationForwarderDomainPath<RE, BOE, PE> {
    /**
     * Package-private, so only classes in this package can subclass it; the parent path and SORT
     * go straight to the generic child path.
     */
    SubMediaNegotiationForwarderDomainPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        super(parentPath, MediaNegotiationForwarderDomain.SORT);
    }
    @Override
    public abstract SubMediaNegotiationForwarderDomainPathImpl<RE, BOE, PE> relocate(CsObjectRecordName element, ConfigStatusConfiguration configuration);
    /**
     * Each call builds a fresh child path with this path as its parent; the method is final, so
     * subclasses cannot replace it.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final SubMediaTranscodingOptionsPath<RE, BOE, MediaNegotiationForwarderDomain> mediaTranscodingOptionsPath() {
        return new MediaTranscodingOptionsPathImpl<>(this);
    }
}
