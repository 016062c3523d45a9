/*
 * Abstract base that links a TelephonyForwardingStack child path to its parent under
 * TelephonyForwardingStack.SORT and exposes its domain in two views: media negotiation forwarder
 * domain and media transcoding options. Each view comes in two overloads, one building a path with
 * no record name and one carrying a given CsObjectRecordName, so callers choose whether to fix the
 * domain record. Every accessor is final and returns a new path with this as parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.telephony_forwarding.TelephonyForwardingStack;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubTelephonyForwardingStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends SubObjectChildPathImpl<RE, BOE, PE, TelephonyForwardingStack>
        implements SubTelephonyForwardingStackPath<RE, BOE, PE> {

    /**
     * Package-private, so only classes in this package can subclass it.
     */
    SubTelephonyForwardingStackPathImpl(final ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        super(parentPath, TelephonyForwardingStack.SORT);
    }

    /**
     * Abstract with the Impl return type, so a relocated path keeps all four domain accessors.
     */
    @Override
    public abstract SubTelephonyForwardingStackPathImpl<RE, BOE, PE> relocate(CsObjectRecordName name,
                                                                              ConfigStatusConfiguration configurationContext);

    /**
     * Builds the unnamed variant; use the overload below when a specific record name must be
     * fixed.
     */
    @Override
    public final SubMediaNegotiationForwarderDomainPath<RE, BOE, TelephonyForwardingStack>
    domainAsMediaNegotiationForwarderDomainPath() {
        return new DomainAsMediaNegotiationForwarderDomainPathWithoutName<>(this);
    }

    /**
     * Passes the name on unchanged to the WithName path together with this parent.
     */
    @Override
    public final SubMediaNegotiationForwarderDomainPath<RE, BOE, TelephonyForwardingStack>
    domainAsMediaNegotiationForwarderDomainPath(CsObjectRecordName name) {
        return new DomainAsMediaNegotiationForwarderDomainPathWithName<>(this, name);
    }

    /**
     * Views the same domain as media transcoding options; this overload builds the variant with no
     * name.
     */
    @Override
    public final SubMediaTranscodingOptionsPath<RE, BOE, TelephonyForwardingStack>
    domainAsMediaTranscodingOptionsPath() {
        return new DomainAsMediaTranscodingOptionsPathWithoutName<>(this);
    }

    /**
     * Named variant of the transcoding options view; the name goes straight into the new path.
     */
    @Override
    public final SubMediaTranscodingOptionsPath<RE, BOE, TelephonyForwardingStack>
    domainAsMediaTranscodingOptionsPath(CsObjectRecordName name) {
        return new DomainAsMediaTranscodingOptionsPathWithName<>(this, name);
    }
}
