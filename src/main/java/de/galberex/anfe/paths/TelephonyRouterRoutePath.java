/*
 * Navigates from a route record in a config-status configuration down to its parts: the indexed
 * filters, the establish part, the replace part and a supervision that the route names. Each
 * nested implementation holds only its parent path. Its getElement first resolves the parent's
 * element against the given configuration, then reads its own part, and returns empty whenever the
 * parent is absent. relocate rebuilds the same step on top of the relocated parent, so a whole
 * chain can be moved to another base object while keeping its steps. getQualification returns the
 * address of the store or value that the step reads.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.rest_client_route_supervision.RestClientRouteSupervision;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRoute;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteEstablish;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteFilter;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.telrt.route.TelrtRouteReplace;

public interface TelephonyRouterRoutePath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
    extends SubObjectBasedChildPath<RE, BOE, PE, TelephonyRouterRoute> {

	@Override
	public TelephonyRouterRoutePath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName,
			ConfigStatusConfiguration configuration);

	/**
	 * Takes no configuration, so the returned path may point past the end of the list;
	 * filterPathCount gives the number of filters in a specific configuration.
	 */
	public TelephonyRouterRouteFilterPath<RE, BOE, TelephonyRouterRoute> filterPath(int index);
	public int filterPathCount(ConfigStatusConfiguration configuration);

	/**
	 * Present only when the supervision actually resolves in the given configuration, unlike
	 * supervisionAsRestClientRouteSupervisionPath, which always returns a path.
	 */
	public PbOptional<? extends SubRouteSupervisionPath<RE, BOE, TelephonyRouterRoute, ?>> supervisionPath(
	    ConfigStatusConfiguration configuration);
	/**
	 * Treats the named supervision as a REST-client route supervision without checking that such a
	 * record exists.
	 */
	public SubRestClientRouteSupervisionPath<RE, BOE, TelephonyRouterRoute> supervisionAsRestClientRouteSupervisionPath();

	public TelephonyRouterRouteEstablishPath<RE, BOE, TelephonyRouterRoute> establishPath();

	public TelephonyRouterRouteReplacePath<RE, BOE, TelephonyRouterRoute> replacePath();

	static final class FilterPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
	    extends TelephonyRouterRouteFilterPathImpl<RE, BOE, TelephonyRouterRoute> {

		/**
		 * Address of the route's filters store; getQualification adds the index in brackets to
		 * tell the filters apart.
		 */
		public static final String QUALIFIER = TelephonyRouterRoute.Stores.FILTERS.getAddress().toString();

		private final int index;

		FilterPathImpl(TelephonyRouterRoutePath<RE, BOE, ?> parentPath, int index) {
			super(parentPath);
			// Negative indexes fail here, at construction. Indexes past the current list are
			// accepted and later resolve to empty.
			PbArguments.checkGreaterOrEqual(index, "index", 0, "0");
			this.index = index;
		}

		@Override
		public TelephonyRouterRoutePath<RE, BOE, ?> getParentPath() {
			// The constructor only takes a TelephonyRouterRoutePath as parent, so the stored
			// parent is narrowed back to that type here.
			@SuppressWarnings("unchecked")
			TelephonyRouterRoutePath<RE, BOE, ?> parentPath = (TelephonyRouterRoutePath<RE, BOE, ?>)super.getParentPath();
			return parentPath;
		}

		@Override
		public PbOptional<TelephonyRouterRouteFilter> getElement(ConfigStatusConfiguration configuration) {
			PbOptional<TelephonyRouterRoute> parentObject = getParentPath().getElement(configuration);
			// Bounds check instead of an exception: with three filters, index 2 returns the last
			// filter and index 3 returns empty. A missing route also gives empty.
			if (parentObject.isPresent() && (index < parentObject.get().getFilters().size())) {
				return PbOptional.of(parentObject.get().getFilters().get(index));
			}
			return PbOptional.empty();
		}

		@Override
		public String getQualification() {
			// For index 2 this yields the filters address followed by "(2)".
			return QUALIFIER + '(' + index + ')';
		}

		@Override
		public FilterPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
				ConfigStatusConfiguration configuration) {
			// Only the parent moves; the same index is kept, so the new path may resolve to a
			// different filter or to none.
			TelephonyRouterRoutePath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new FilterPathImpl<>(newParentPath, index);
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Mixes in the class, the parent path and the index, the same fields that equals
			// compares, so equal paths get equal hashes.
			result = prime * result + getClass().hashCode();
			result = prime * result + parentPath.hashCode();
			result = prime * result + index;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			// Exact class match, so paths of other classes with the same parent and index are
			// never equal.
			if (getClass() != obj.getClass()) {
				return false;
			}
			FilterPathImpl<?, ?> other = (FilterPathImpl<?, ?>)obj;
			if (!parentPath.equals(other.parentPath)) {
				return false;
			}
			if (index != other.index) {
				return false;
			}
			return true;
		}

	}

	static final class SupervisionAsRestClientRouteSupervisionPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
	    extends SubRestClientRouteSupervisionPathImpl<RE, BOE, TelephonyRouterRoute> {

		/**
		 * The supervision is reached through a name stored in the route, so the qualifier is the
		 * supervision-name value address rather than a store address.
		 */
		public static final String QUALIFIER = TelephonyRouterRoute.Values.SUPERVISION_NAME.getAddress().toString();

		SupervisionAsRestClientRouteSupervisionPathImpl(TelephonyRouterRoutePath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		public TelephonyRouterRoutePath<RE, BOE, ?> getParentPath() {
			@SuppressWarnings("unchecked")
			TelephonyRouterRoutePath<RE, BOE, ?> parentPath = (TelephonyRouterRoutePath<RE, BOE, ?>)super.getParentPath();
			return parentPath;
		}

		@Override
		public PbOptional<RestClientRouteSupervision> getElement(ConfigStatusConfiguration configuration) {
			// Resolves the name through getName, then looks it up in the REST-client route
			// supervision table of the configuration's object table.
			return getObjectTable(configuration).restClientRouteSupervisions().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
			PbOptional<TelephonyRouterRoute> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				// The route's supervision name is passed on as is, so a route without a name gives
				// an empty name.
				return parentObject.get().getSupervisionName();
			}
			return PbOptional.empty();
		}

		@Override
		public SupervisionAsRestClientRouteSupervisionPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
				ConfigStatusConfiguration configuration) {
			TelephonyRouterRoutePath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new SupervisionAsRestClientRouteSupervisionPathImpl<>(newParentPath);
		}

	}

	static final class EstablishPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
	    extends TelephonyRouterRouteEstablishPathImpl<RE, BOE, TelephonyRouterRoute> {

		public static final String QUALIFIER = TelephonyRouterRoute.Stores.ESTABLISH.getAddress().toString();

		EstablishPathImpl(TelephonyRouterRoutePath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		public TelephonyRouterRoutePath<RE, BOE, ?> getParentPath() {
			@SuppressWarnings("unchecked")
			TelephonyRouterRoutePath<RE, BOE, ?> parentPath = (TelephonyRouterRoutePath<RE, BOE, ?>)super.getParentPath();
			return parentPath;
		}

		@Override
		public PbOptional<TelephonyRouterRouteEstablish> getElement(ConfigStatusConfiguration configuration) {
			// The establish part comes from the route and may itself be empty even when the route
			// exists.
			PbOptional<TelephonyRouterRoute> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getEstablish();
			}
			return PbOptional.empty();
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		@Override
		public EstablishPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
				ConfigStatusConfiguration configuration) {
			// Relocates the parent; this step keeps no state of its own, so nothing else needs to
			// be carried over.
			TelephonyRouterRoutePath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new EstablishPathImpl<>(newParentPath);
		}

	}

	static final class ReplacePathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
	    extends TelephonyRouterRouteReplacePathImpl<RE, BOE, TelephonyRouterRoute> {

		public static final String QUALIFIER = TelephonyRouterRoute.Stores.REPLACE.getAddress().toString();

		ReplacePathImpl(TelephonyRouterRoutePath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		public TelephonyRouterRoutePath<RE, BOE, ?> getParentPath() {
			@SuppressWarnings("unchecked")
			TelephonyRouterRoutePath<RE, BOE, ?> parentPath = (TelephonyRouterRoutePath<RE, BOE, ?>)super.getParentPath();
			return parentPath;
		}

		@Override
		public PbOptional<TelrtRouteReplace> getElement(ConfigStatusConfiguration configuration) {
			// The replace part comes from the route and may be empty even when the route exists.
			PbOptional<TelephonyRouterRoute> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getReplace();
			}
			return PbOptional.empty();
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		@Override
		public ReplacePathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
				ConfigStatusConfiguration configuration) {
			// As with the other steps, only the parent is relocated and a fresh replace step is
			// built on it.
			TelephonyRouterRoutePath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new ReplacePathImpl<>(newParentPath);
		}

	}

}
