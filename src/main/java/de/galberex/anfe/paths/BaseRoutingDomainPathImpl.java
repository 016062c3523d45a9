/*
 * Resolves a telephony router stack by its base object name from the routing-domain table of a
 * configuration's object table. It also creates child paths that hang off this stack. The
 * constructor registers TelephonyRouterStack.SORT with the base class together with the parent
 * path and the name. Every sub-path factory passes this path as the parent, plus an endpoint name
 * or a route index where one is needed.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public abstract class BaseRoutingDomainPathImpl<RE, PE>
        extends
            BaseObjectChildPathImpl<RE, PE, TelephonyRouterStack>
        implements
            BaseRoutingDomainStackPath<RE, PE> {
    BaseRoutingDomainPathImpl(final Path<RE, PE> parentPath, final CsObjectRecordName baseObjectName) {
        super(parentPath,
                baseObjectName, TelephonyRouterStack.SORT);
    }

    //    PATH
    //

    @Override
    public abstract BaseRoutingDomainPathImpl<RE, PE> relocate(final CsObjectRecordName newBaseObjectName, final ConfigStatusConfiguration configuration);

    //    ELEMENT
    //

    @Override
    public final PbOptional<TelephonyRouterStack> getElement(final ConfigStatusConfiguration configuration) {
        PbArguments.checkNotNull(configuration, "configuration");
        // The lookup yields an empty optional when no routing domain exists under baseObjectName
        // in this configuration.
        return getObjectTable(configuration).routingDomains().get(this.baseObjectName);
    }

    //    SUB-PATHS
    //

    @Override
    public final SubTelephonyStackPath<RE, TelephonyRouterStack, TelephonyRouterStack> sourceTelephonyStackPath(final CsObjectRecordName sourceEndpointName) {
        return new SourceTelephonyStackPathImpl<>(this, sourceEndpointName);
    }

    @Override
    public final RoutingDomainRoutePath<RE, TelephonyRouterStack, TelephonyRouterStack> establishmentRoutePath(final int index) {
        // The index is only stored in the new path; this method does not check it against the
        // establishment route list. For example, index 2 refers to the third route if that route
        // exists.
        return new EstablishmentRoutePathImpl<>(this, index);
    }

    @Override
    public final RoutingDomainRoutePath<RE, TelephonyRouterStack, TelephonyRouterStack> pathReplacementRoutePath(final int index) {
        return new PathReplacementRoutePathImpl<>(this, index);
    }
}
