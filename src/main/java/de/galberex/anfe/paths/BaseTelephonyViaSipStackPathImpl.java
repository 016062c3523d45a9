/*
 * Resolves a named telephony via SIP stack and builds paths to its children: the user agent stack,
 * a condition, three rewrite domains, indexed base routes and registrar options. getElement is the
 * only method that reads a configuration directly. baseRoutePathCount reuses getElement, so the
 * count and the element come from the same lookup.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Base class for the base telephony via SIP stack path.
 * @param <RE> Type of the referenced source element (entry point).
 * @param <PE> Type of the parent source element.
 */
public abstract class BaseTelephonyViaSipStackPathImpl<RE, PE>
        extends BaseObjectChildPathImpl<RE, PE, TelephonyViaSipStack>
        implements BaseTelephonyViaSipStackPath<RE, PE> {

    /**
     * Binds every subclass to the SIP stack SORT.
     */
    BaseTelephonyViaSipStackPathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName) {
        super(parentPath, baseObjectName, TelephonyViaSipStack.SORT);
    }

    /** {@inheritDoc} */
    @Override
    public final PbOptional<TelephonyViaSipStack> getElement(ConfigStatusConfiguration configuration) {
        PbArguments.checkNotNull(configuration, "configuration");
        // Looked up by baseObjectName after the configuration check; baseRoutePathCount depends on
        // this result.
        return getObjectTable(configuration).telephonyViaSipStacks().get(baseObjectName);
    }

    /** {@inheritDoc} */
    @Override
    public abstract BaseTelephonyViaSipStackPathImpl<RE, PE> relocate(CsObjectRecordName objectName,
                                                                      ConfigStatusConfiguration configuration);

    // common child elements

    /** {@inheritDoc} */
    @Override
    public final SubSipUserAgentStackPath<RE, TelephonyViaSipStack, TelephonyViaSipStack> baseSipUserAgentStackPath() {
        return new BaseSipUserAgentStackPathImpl<>(this);
    }

    /** {@inheritDoc} */
    @Override
    public final SubConditionPath<RE, TelephonyViaSipStack, TelephonyViaSipStack> baseUpCsConditionPath() {
        return new BaseUpCsConditionPathImpl<>(this);
    }

    /** {@inheritDoc} */
    @Override
    public final SubTelephonyRewriteDomainPath<RE, TelephonyViaSipStack, TelephonyViaSipStack>
    incomingRewriteDomainPath() {
        // The incoming, outgoing and ELIN rewrite domains share one return type but are built by
        // different implementations, so the factory chosen decides which domain is addressed.
        return new IncomingTelephonyRewriteDomainPathImpl<>(this);
    }

    /** {@inheritDoc} */
    @Override
    public final SubTelephonyRewriteDomainPath<RE, TelephonyViaSipStack, TelephonyViaSipStack>
    outgoingRewriteDomainPath() {
        return new OutgoingTelephonyRewriteDomainPathImpl<>(this);
    }

    /** {@inheritDoc} */
    @Override
    public final SubTelephonyRewriteDomainPath<RE, TelephonyViaSipStack, TelephonyViaSipStack>
    elinRewriteDomainPath() {
        return new ElinTelephonyRewriteDomainPathImpl<>(this);
    }

    /** {@inheritDoc} */
    @Override
    public final BaseRoutePathImpl<RE, TelephonyViaSipStack> baseRoutePath(int index) {
        // The index is stored as given and not checked here; baseRoutePathCount gives the bound
        // for a given configuration.
        return new BaseRoutePathImpl<>(this, index);
    }

    /** {@inheritDoc} */
    @Override
    public final int baseRoutePathCount(ConfigStatusConfiguration configuration) {
        // Counts through getElement, so the configuration goes through the same argument check. A
        // stack missing from the configuration gives 0; a stack with three base routes gives 3.
        PbOptional<TelephonyViaSipStack> element = getElement(configuration);
        if (element.isPresent()) {
            return element.get().getConfig().getBaseRoutes().size();
        }
        return 0;
    }

    /** {@inheritDoc} */
    @Override
    public final TelephonyViaSipUsingRegistrarServicesOptionsPath<RE, TelephonyViaSipStack, TelephonyViaSipStack>
    registrarOptionsPath() {
        return new RegistrarOptionsPathImpl<>(this);
    }

}
