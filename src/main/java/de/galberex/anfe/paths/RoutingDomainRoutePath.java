/*
 * Defines the path to a telephony router route inside a config-status configuration, together with
 * the child paths that lead from a route to its filters, its supervision, its establish store and
 * its replace store. Each child resolves its element by first asking its parent route path for the
 * route in the given configuration and returns an empty optional when that route is absent. Filter
 * and supervision children look up data on the route itself or by name in the object table.
 * Relocation always relocates the parent route path first and then wraps the result in a new child
 * of the same kind, so a whole chain follows a new base object name.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.rest_client_route_supervision.RestClientRouteSupervision;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRoute;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteEstablish;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteFilter;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.telrt.route.TelrtRouteReplace;

/**
 * Path for a {@link de.galberex.anfe.config.routing_domain.route.RoutingDomainRoute}.
 *
 * @param <RE> Result element type (bottom result value of the latest inner path).
 * @param <BOE> Config-status object element type (top path of the current path chain).
 * @param <PE> Parent element type (result of the super path).
 */
public interface RoutingDomainRoutePath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends SubObjectBasedChildPath<RE, BOE, PE, TelephonyRouterRoute> {

    /**
     * Narrows the return type so that a relocated route path still offers the filter, supervision,
     * establish and replace child paths.
     */
    @Override
    RoutingDomainRoutePath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration);

    /**
     * Builds a path for the filter at the given position without checking that the filter exists;
     * a negative index is rejected when the path is constructed.
     */
    RoutingDomainRouteFilterPath<RE, BOE, TelephonyRouterRoute> filterPath(int index);

    /**
     * Gives the number of filters of the resolved route, which callers can use as the exclusive
     * upper bound for filterPath indexes.
     */
    int filterPathCount(ConfigStatusConfiguration configuration);

    /**
     * Returns a supervision path only when a supervision element actually resolves in the given
     * configuration, so callers need not test the element again.
     */
    PbOptional<? extends SubRouteSupervisionPath<RE, BOE, TelephonyRouterRoute, ?>> supervisionPath(
            ConfigStatusConfiguration configuration);

    /**
     * Returns the REST client supervision path unconditionally, even when the route names no
     * supervision or the name does not resolve.
     */
    SubRestClientRouteSupervisionPath<RE, BOE, TelephonyRouterRoute> supervisionAsRestClientRouteSupervisionPath();

    RoutingDomainRouteEstablishPath<RE, BOE, TelephonyRouterRoute> establishPath();

    RoutingDomainRouteReplacePath<RE, BOE, TelephonyRouterRoute> replacePath();

    /**
     * Standard implementation of the {@link RoutingDomainRouteFilterPath} interface.
     *
     * @param <RE> Result element type (= {@link RoutingDomainRouteFilter}).
     * @param <BOE> Config-status object element type.
     */
    final class FilterPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends RoutingDomainRouteFilterPathImpl<RE, BOE, TelephonyRouterRoute> {

        /**
         * The qualification of each filter path combines this store address with the filter index.
         */
        public static final String QUALIFIER = TelephonyRouterRoute.Stores.FILTERS.getAddress().toString();

        /**
         * Position in the route's filter list; it is at least 0 and stays the same across
         * relocation.
         */
        private final int index;

        // Constructors

        FilterPathImpl(
                final RoutingDomainRoutePath<RE, BOE, ?> parentPath,
                final int index) {
            super(parentPath);

            // Negative positions are rejected here; positions past the end of the list are allowed
            // and only resolve to empty.
            PbArguments.checkGreaterOrEqual(
                    index,
                    "index",
                    0,
                    "0");

            this.index = index;
        }

        // ObjectChildPath

        @Override
        public RoutingDomainRoutePath<RE, BOE, ?> getParentPath() {
            // The constructor only accepts a RoutingDomainRoutePath as parent, so this narrowing
            // matches what was stored.
            return (RoutingDomainRoutePath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<TelephonyRouterRouteFilter> getElement(
                final ConfigStatusConfiguration configuration) {
            // The parent element is cast because the parent path is typed with a wildcard parent
            // element type.
            PbOptional<TelephonyRouterRoute> parentObject = (PbOptional<TelephonyRouterRoute>) getParentPath()
                    .getElement(configuration);
            // The size check turns an index past the end into an empty result instead of a list
            // access failure: with 2 filters, indexes 0 and 1 resolve and index 2 gives empty.
            if (parentObject.isPresent()
                    && this.index < parentObject.get().getFilters().size())
                return PbOptional.of(parentObject.get().getFilters().get(this.index));
            return PbOptional.empty();
        }

        @Override
        public String getQualification() {
            // For index 3 this yields the filters store address followed by "(3)", which keeps
            // sibling filter paths distinct.
            return QUALIFIER + "(" + this.index + ")";
        }

        // Path

        @Override
        public FilterPathImpl<RE, BOE> relocate(
                final CsObjectRecordName baseObjectName,
                final ConfigStatusConfiguration configuration) {
            // The parent is relocated first so the new filter path points at the same index of the
            // route under the new base object.
            RoutingDomainRoutePath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName,
                    configuration);
            return new FilterPathImpl<>(newParentPath,
                    this.index);
        }

        // Object

        @Override
        public int hashCode() {
            // The hash covers the concrete class, the parent path and the index, the same three
            // things that equals compares, so equal paths hash alike.
            final int prime = 31;
            int result = 1;
            result = prime * result + getClass().hashCode();
            result = prime * result + this.parentPath.hashCode();
            result = prime * result + this.index;
            return result;
        }

        @Override
        public boolean equals(
                final Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // Comparing classes exactly means only another FilterPathImpl can be equal, never a
            // different path type with the same parent.
            if (getClass() != obj.getClass())
                return false;
            FilterPathImpl<?, ?> other = (FilterPathImpl<?, ?>) obj;
            // Two filter paths are equal only when they hang off equal route paths and point at
            // the same index.
            if (!this.parentPath.equals(other.parentPath))
                return false;
            if (this.index != other.index)
                return false;
            return true;
        }

    }

    /**
     * Standard implementation of the {@link SubRestClientRouteSupervisionPath} interface.
     *
     * @param <RE> Result element type (= {@link RestClientRouteSupervision}).
     * @param <BOE> Config-status object element type.
     */
    final class SupervisionAsRestClientRouteSupervisionPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubRestClientRouteSupervisionPathImpl<RE, BOE, TelephonyRouterRoute> {

        /**
         * A route has a single supervision reference, so the qualifier carries no index.
         */
        public static final String QUALIFIER = TelephonyRouterRoute.Values.SUPERVISION_NAME.getAddress()
                .toString();

        // Constructors

        SupervisionAsRestClientRouteSupervisionPathImpl(
                final RoutingDomainRoutePath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        // ObjectChildPath

        @Override
        public RoutingDomainRoutePath<RE, BOE, ?> getParentPath() {
            return (RoutingDomainRoutePath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<RestClientRouteSupervision> getElement(
                final ConfigStatusConfiguration configuration) {
            // The route's supervision name from getName is passed as an optional straight to the
            // REST client supervision table of the object table, so an empty name leads to
            // whatever that table lookup returns for an empty key.
            return getObjectTable(configuration).restClientRouteSupervisions().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        // SubObjectBasedChildPath

        @Override
        public PbOptional<CsObjectRecordName> getName(
                final ConfigStatusConfiguration configuration) {
            // The supervision name is read from the resolved route; when the route does not
            // resolve, the name is empty.
            PbOptional<TelephonyRouterRoute> parentObject = (PbOptional<TelephonyRouterRoute>) getParentPath()
                    .getElement(configuration);
            if (parentObject.isPresent())
                return parentObject.get().getSupervisionName();
            return PbOptional.empty();
        }

        // Path

        @Override
        public SupervisionAsRestClientRouteSupervisionPathImpl<RE, BOE> relocate(
                final CsObjectRecordName baseObjectName,
                final ConfigStatusConfiguration configuration) {
            // Only the parent route path depends on the base object name; the supervision path is
            // rebuilt on top of the relocated parent.
            RoutingDomainRoutePath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName,
                    configuration);
            return new SupervisionAsRestClientRouteSupervisionPathImpl<>(newParentPath);
        }

    }

    /**
     * Standard implementation of the {@link RoutingDomainRouteEstablishPath} interface.
     *
     * @param <RE> Result element type (= {@link RoutingDomainRouteEstablish}).
     * @param <BOE> Config-status object element type.
     */
    final class EstablishPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends RoutingDomainRouteEstablishPathImpl<RE, BOE, TelephonyRouterRoute> {

        /**
         * The qualifier comes from the address of the route's establish store.
         */
        public static final String QUALIFIER = TelephonyRouterRoute.Stores.ESTABLISH.getAddress().toString();

        // Constructors

        EstablishPathImpl(
                final RoutingDomainRoutePath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        // ObjectChildPath

        @Override
        public RoutingDomainRoutePath<RE, BOE, ?> getParentPath() {
            return (RoutingDomainRoutePath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<TelephonyRouterRouteEstablish> getElement(
                final ConfigStatusConfiguration configuration) {
            // The establish data is taken from the resolved route; an absent route yields empty,
            // and a route without establish data yields whatever getEstablish returns.
            PbOptional<TelephonyRouterRoute> parentObject = (PbOptional<TelephonyRouterRoute>) getParentPath()
                    .getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getEstablish();
            }
            return PbOptional.empty();
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        // Path

        @Override
        public EstablishPathImpl<RE, BOE> relocate(
                final CsObjectRecordName baseObjectName,
                final ConfigStatusConfiguration configuration) {
            // The establish path itself holds no state besides its parent, so relocation only
            // needs a relocated parent.
            RoutingDomainRoutePath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName,
                    configuration);
            return new EstablishPathImpl<>(newParentPath);
        }

    }

    /**
     * Standard implementation of the {@link RoutingDomainRouteReplacePath} interface.
     *
     * @param <RE> Result element type (= {@link TelrtRouteReplace}).
     * @param <BOE> Config-status object element type.
     */
    final class ReplacePathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends RoutingDomainRouteReplacePathImpl<RE, BOE, TelephonyRouterRoute> {

        /**
         * The qualifier comes from the address of the route's replace store.
         */
        public static final String QUALIFIER = TelephonyRouterRoute.Stores.REPLACE.getAddress().toString();

        // Constructors

        ReplacePathImpl(
                final RoutingDomainRoutePath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        // ObjectChildPath

        @Override
        public RoutingDomainRoutePath<RE, BOE, ?> getParentPath() {
            return (RoutingDomainRoutePath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<TelrtRouteReplace> getElement(
                final ConfigStatusConfiguration configuration) {
            // The replace data is taken from the resolved route and is empty when the route itself
            // does not resolve.
            PbOptional<TelephonyRouterRoute> parentObject = (PbOptional<TelephonyRouterRoute>) getParentPath()
                    .getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getReplace();
            }
            return PbOptional.empty();
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        // Path

        @Override
        public ReplacePathImpl<RE, BOE> relocate(
                final CsObjectRecordName baseObjectName,
                final ConfigStatusConfiguration configuration) {
            // Relocating rebuilds the replace path over the relocated route path, so any child
            // paths built from it follow the new base object too.
            RoutingDomainRoutePath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName,
                    configuration);
            return new ReplacePathImpl<>(newParentPath);
        }

    }

}
