/*
 * Abstract base for sub-paths to a SIP telephony stack. Most accessors return a new nested path
 * from TelephonyViaSipStackPath with this instance as parent. They cover the base user agent
 * stack, the up condition, three rewrite domains, indexed base routes and registrar options.
 * baseRoutePathCount is the one method that reads a configuration; it resolves this path's own
 * element to count base routes. Subclasses supply relocate.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubTelephonyViaSipStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends SubObjectChildPathImpl<RE, BOE, PE, TelephonyViaSipStack>
        implements SubTelephonyViaSipStackPath<RE, BOE, PE> {
    /**
     * Hands TelephonyViaSipStack.SORT to the superclass so the path resolves to that object type.
     */
    SubTelephonyViaSipStackPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parent) {
        super(parent, TelephonyViaSipStack.SORT);
    }

    @Override
    public abstract SubTelephonyViaSipStackPathImpl<RE, BOE, PE>
    relocate(CsObjectRecordName newObject, ConfigStatusConfiguration config);

    @Override
    public final SubSipUserAgentStackPath<RE, BOE, TelephonyViaSipStack> baseSipUserAgentStackPath() {
        return new TelephonyViaSipStackPath.BaseSipUserAgentStackPathImpl<>(this);
    }

    @Override
    public final SubConditionPath<RE, BOE, TelephonyViaSipStack> baseUpCsConditionPath() {
        return new TelephonyViaSipStackPath.BaseUpCsConditionPathImpl<>(this);
    }

    /**
     * The incoming, outgoing and ELIN rewrite domains share one return type and differ only in the
     * nested implementation class chosen.
     */
    @Override
    public final SubTelephonyRewriteDomainPath<RE, BOE, TelephonyViaSipStack> incomingRewriteDomainPath() {
        return new TelephonyViaSipStackPath.IncomingTelephonyRewriteDomainPathImpl<>(this);
    }

    @Override
    public final SubTelephonyRewriteDomainPath<RE, BOE, TelephonyViaSipStack> outgoingRewriteDomainPath() {
        return new TelephonyViaSipStackPath.OutgoingTelephonyRewriteDomainPathImpl<>(this);
    }

    @Override
    public final SubTelephonyRewriteDomainPath<RE, BOE, TelephonyViaSipStack> elinRewriteDomainPath() {
        return new TelephonyViaSipStackPath.ElinTelephonyRewriteDomainPathImpl<>(this);
    }

    /**
     * Declared to return the concrete BaseRoutePathImpl. idx goes through without a range check
     * here; baseRoutePathCount gives the number of base routes for a given config.
     */
    @Override
    public final TelephonyViaSipStackPath.BaseRoutePathImpl<RE, BOE> baseRoutePath(int idx) {
        return new TelephonyViaSipStackPath.BaseRoutePathImpl<>(this, idx);
    }

    /**
     * Resolves this path's element in config. If it is present, the method returns the size of its
     * base route list, otherwise 0. Example: a stack configured with three base routes yields 3,
     * and a missing stack yields 0.
     */
    @Override
    public final int baseRoutePathCount(ConfigStatusConfiguration config) {
        // The raw cast re-types the inherited getElement result as an optional
        // TelephonyViaSipStack so that its config can be read.
        PbOptional<TelephonyViaSipStack> object = (PbOptional) getElement(config);
        return object.isPresent() ? object.get().getConfig().getBaseRoutes().size() : 0;
    }

    @Override
    public final TelephonyViaSipUsingRegistrarServicesOptionsPath<RE, BOE, TelephonyViaSipStack>
    registrarOptionsPath() {
        return new TelephonyViaSipStackPath.RegistrarOptionsPathImpl<>(this);
    }
}
