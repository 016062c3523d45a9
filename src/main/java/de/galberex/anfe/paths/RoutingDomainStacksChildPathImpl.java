package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Abstract base implementation of the {@link RoutingDomainStacksChildPath} interface.
 *
 * @param <RE> Result element type (bottom result value of the latest inner path).
 * @param <PE> Parent element type (result of the super path).
 */
public abstract class RoutingDomainStacksChildPathImpl<RE, PE>
        extends ObjectSortChildPathImpl<RE, PE, TelephonyRouterStack>
        implements RoutingDomainStacksChildPath<RE, PE> {

    // Constructors

    RoutingDomainStacksChildPathImpl(
            final Path<RE, PE> parentPath) {
        // Child objects are sorted with the routing domain sort order.
        super(parentPath, TelephonyRouterStack.SORT);
    }

    // RoutingDomainStacksChildPath

    @Override
    public final BaseRoutingDomainStackPath<RE, ConfigStatusObjectTable> objectPath(
            final CsObjectRecordName baseObjectName) {
        // Each base object name gets its own path with this list path as parent.
        return new RoutingDomainPathImpl<>(
                this,
                baseObjectName);
    }

}
