/*
 * Describes a path to a routing-domain object whose element is a TelephonyRouterStack, and
 * supplies three kinds of child path under it: source telephony stacks keyed by name, and
 * establishment and path-replacement routes keyed by list index. Each nested path resolves against
 * a ConfigStatusConfiguration by first resolving its parent's TelephonyRouterStack and then
 * reading that stack's config, so a missing parent or a missing child yields an empty PbOptional
 * rather than an exception. relocate rebuilds a child over a relocated parent while keeping its
 * name or index. Equality and hashing are by value, so equal paths can be used interchangeably as
 * keys.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.config.routing_domain.RoutingDomainOptions;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRoute;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * The element type is fixed to TelephonyRouterStack, and every child path below reads that stack's
 * config.
 */
public interface RoutingDomainPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
	extends ObjectChildPath<RE, BOE, PE, TelephonyRouterStack>
{
	// PUBLIC --------------------------------------------------------------------------------------------------------

	@Override
	RoutingDomainPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

	/**
	 * The nested SourceTelephonyStackPathImpl is one such path: it resolves only while its name is
	 * listed in the router stack's source telephony stack names.
	 */
	SubTelephonyStackPath<RE, BOE, TelephonyRouterStack> sourceTelephonyStackPath(CsObjectRecordName baseObjectName);

	/**
	 * In the nested implementation, a negative index is rejected on construction, and an index
	 * past the end of the list resolves to empty.
	 */
	RoutingDomainRoutePath<RE, BOE, TelephonyRouterStack> establishmentRoutePath(int index);

	RoutingDomainRoutePath<RE, BOE, TelephonyRouterStack> pathReplacementRoutePath(int index);

	// ---------------------------------------------------------------------------------------------------------------

	final class SourceTelephonyStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
		extends SubTelephonyStackPathImpl<RE, BOE, TelephonyRouterStack>
	{
		// PUBLIC ----------------------------------------------------------------------------------------------------

		// Path ------------------------------------------------------------------------------------------------------

		@Override
		public RoutingDomainPath<RE, BOE, ?> getParentPath() {
			// The cast holds because the constructor accepts only a RoutingDomainPath as the
			// parent and hands it to super.
			return (RoutingDomainPath<RE, BOE, ?>) super.getParentPath();
		}

		// ---------------------------------------------------------------------------------------------------------------

		@Override
		public PbOptional<TelephonyStack> getElement(final ConfigStatusConfiguration configuration) {
			// The lookup key comes from getName, which is empty unless the parent router stack
			// currently lists this name, so the stored name alone does not decide the lookup.
			return getObjectTable(configuration).telephonyStacks().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			// For a name N, the result is QUALIFIER followed by "(N)".
			return QUALIFIER + '(' + name + ')';
		}

		// ---------------------------------------------------------------------------------------------------------------

		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			final PbOptional<TelephonyRouterStack> parentObject = getParentPath().getElement(configuration);
			// Both conditions are needed: an unresolvable parent gives empty, and so does a parent
			// whose config no longer lists this name.
			if (parentObject.isPresent() && parentObject.get().getConfig().getSourceTelephonyStackNames().contains(name)) {
				return PbOptional.of(name);
			} else {
				return PbOptional.empty();
			}
		}

		// ---------------------------------------------------------------------------------------------------------------

		@Override
		public SourceTelephonyStackPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final
			ConfigStatusConfiguration configuration)
		{
			// Only the parent is moved; the name is copied unchanged and is checked again only
			// when the new path is resolved.
			final RoutingDomainPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new SourceTelephonyStackPathImpl<>(newParentPath, name);
		}

		// Object ----------------------------------------------------------------------------------------------------

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Including the class keeps this hash apart from sibling path types that share the
			// same parent, and it matches the exact class check in equals.
			result = prime * result + getClass().hashCode();
			result = prime * result + parentPath.hashCode();
			result = prime * result + controlTarget.hashCode();
			result = prime * result + sort.hashCode();
			result = prime * result + name.hashCode();
			return result;
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			// An exact class comparison is used, so instances of other path classes never compare
			// equal even when their fields match.
			if (getClass() != obj.getClass()) {
				return false;
			}
			final SourceTelephonyStackPathImpl<?, ?> other = (SourceTelephonyStackPathImpl<?, ?>) obj;
			if (!parentPath.equals(other.parentPath)) {
				return false;
			}
			if (!controlTarget.equals(other.controlTarget)) {
				return false;
			}
			if (!sort.equals(other.sort)) {
				return false;
			}
			if (!name.equals(other.name)) {
				return false;
			}
			return true;
		}

		// PROTECTED -------------------------------------------------------------------------------------------------

		SourceTelephonyStackPathImpl(final RoutingDomainPath<RE, BOE, ?> parentPath, final CsObjectRecordName name) {
			super(parentPath);

			// Rejecting null here is what lets hashCode and equals dereference name without
			// checks.
			PbArguments.checkNotNull(name, "name");

			this.name = name;
		}

		/**
		 * The qualifier text is the address of the source-telephony-stack-names store, which ties
		 * the qualification to that config entry.
		 */
		public static final String QUALIFIER = RoutingDomainOptions.Stores.SOURCE_TELEPHONY_STACK_NAMES.getAddress().toString();

		private final CsObjectRecordName name;
	}

	// ---------------------------------------------------------------------------------------------------------------

	final class EstablishmentRoutePathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
		extends RoutingDomainRoutePathImpl<RE, BOE, TelephonyRouterStack>
	{
		// PUBLIC ----------------------------------------------------------------------------------------------------

		// Path ------------------------------------------------------------------------------------------------------

		@Override
		public RoutingDomainPath<RE, BOE, ?> getParentPath() {
			return (RoutingDomainPath<RE, BOE, ?>) super.getParentPath();
		}

		// ---------------------------------------------------------------------------------------------------------------

		@Override
		public PbOptional<TelephonyRouterRoute> getElement(final ConfigStatusConfiguration configuration) {
			final PbOptional<TelephonyRouterStack> parentObject = getParentPath().getElement(configuration);
			// The constructor guarantees index >= 0, so only the upper bound is checked; with
			// three establishment routes, index 2 yields the third route and index 3 yields empty.
			if (parentObject.isPresent() && index < parentObject.get().getConfig().getEstablishmentRoutes().size()) {
				return PbOptional.of(parentObject.get().getConfig().getEstablishmentRoutes().get(index));
			} else {
				return PbOptional.empty();
			}
		}

		@Override
		public String getQualification() {
			// For example, index 2 yields QUALIFIER followed by "(2)".
			return QUALIFIER + '(' + index + ')';
		}

		// ---------------------------------------------------------------------------------------------------------------

		@Override
		public EstablishmentRoutePathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final
			ConfigStatusConfiguration configuration)
		{
			final RoutingDomainPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new EstablishmentRoutePathImpl<>(newParentPath, index);
		}

		// Object ----------------------------------------------------------------------------------------------------

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getClass().hashCode();
			result = prime * result + parentPath.hashCode();
			// The index itself is used as its hash contribution.
			result = prime * result + index;
			return result;
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			final EstablishmentRoutePathImpl<?, ?> other = (EstablishmentRoutePathImpl<?, ?>) obj;
			if (!parentPath.equals(other.parentPath)) {
				return false;
			}
			if (index != other.index) {
				return false;
			}
			return true;
		}

		// ---------------------------------------------------------------------------------------------------------------

		EstablishmentRoutePathImpl(final RoutingDomainPath<RE, BOE, ?> parentPath, final int index) {
			super(parentPath);

			// A negative index fails here, at construction, instead of producing a path that could
			// never resolve.
			PbArguments.checkGreaterOrEqual(index, "index", 0, "0");

			this.index = index;
		}

		/**
		 * The qualifier is taken from the establishment-routes store address, which distinguishes
		 * these qualifications from path-replacement ones that use the same index.
		 */
		public static final String QUALIFIER = RoutingDomainOptions.Stores.ESTABLISHMENT_ROUTES.getAddress().toString();

		private final int index;
	}

	// ---------------------------------------------------------------------------------------------------------------

	final class PathReplacementRoutePathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
		extends RoutingDomainRoutePathImpl<RE, BOE, TelephonyRouterStack>
	{
		// PUBLIC ----------------------------------------------------------------------------------------------------

		// Path ------------------------------------------------------------------------------------------------------

		@Override
		public RoutingDomainPath<RE, BOE, ?> getParentPath() {
			return (RoutingDomainPath<RE, BOE, ?>) super.getParentPath();
		}

		// ---------------------------------------------------------------------------------------------------------------

		@Override
		public PbOptional<TelephonyRouterRoute> getElement(final ConfigStatusConfiguration configuration) {
			final PbOptional<TelephonyRouterStack> parentObject = getParentPath().getElement(configuration);
			// This reads the path-replacement list, which is separate from the establishment list,
			// so the same index can select a different route, or be out of range in one list and
			// valid in the other.
			if (parentObject.isPresent() && index < parentObject.get().getConfig().getPathReplacementRoutes().size()) {
				return PbOptional.of(parentObject.get().getConfig().getPathReplacementRoutes().get(index));
			} else {
				return PbOptional.empty();
			}
		}

		@Override
		public String getQualification() {
			// This has the same "(index)" format as establishment routes; only QUALIFIER differs.
			return QUALIFIER + '(' + index + ')';
		}

		// ---------------------------------------------------------------------------------------------------------------

		@Override
		public PathReplacementRoutePathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final
			ConfigStatusConfiguration configuration)
		{
			// The index is kept as is, so after relocation it may fall outside the new parent's
			// list and resolve to empty.
			final RoutingDomainPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new PathReplacementRoutePathImpl<>(newParentPath, index);
		}

		// Object ----------------------------------------------------------------------------------------------------

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Without the class term, this path and an establishment path with the same parent and
			// index would always collide in hash-based collections.
			result = prime * result + getClass().hashCode();
			result = prime * result + parentPath.hashCode();
			result = prime * result + index;
			return result;
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			final PathReplacementRoutePathImpl<?, ?> other = (PathReplacementRoutePathImpl<?, ?>) obj;
			if (!parentPath.equals(other.parentPath)) {
				return false;
			}
			if (index != other.index) {
				return false;
			}
			return true;
		}

		// ---------------------------------------------------------------------------------------------------------------

		PathReplacementRoutePathImpl(final RoutingDomainPath<RE, BOE, ?> parentPath, final int index) {
			super(parentPath);

			// As with establishment routes, only non-negative indices are accepted, which lets
			// getElement skip a lower-bound check.
			PbArguments.checkGreaterOrEqual(index, "index", 0, "0");

			this.index = index;
		}

		/**
		 * The qualifier is derived from the path-replacement-routes store address.
		 */
		public static final String QUALIFIER = RoutingDomainOptions.Stores.PATH_REPLACEMENT_ROUTES.getAddress().toString();

		private final int index;
	}
}
