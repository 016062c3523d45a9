/*
 * Provides navigation paths that lead from a route filter in the configuration-status object graph
 * to the objects it names: its condition, single telephony stacks from its source and destination
 * name collections, and one directory for each of six roles (source, destination, asserted, first
 * redirect, last redirect, transferrer). Each nested path resolves lazily. getName asks the parent
 * path for the current TelephonyRouterRouteFilter and reads the matching name from it, and
 * getElement then looks that name up in the object table for its type. For each role there are
 * five typed variants that read the same name field but search different tables, so which variant
 * finds an element depends on which table holds that name. relocate rebuilds a path over a
 * relocated parent and keeps only the child's own stack name, so a whole chain can move to another
 * base object without changing the original. No resolved name or element is cached; every call
 * works against the configuration passed in.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.aggregate_directory.AggregateDirectory;
import de.galberex.anfe.config.condition.Condition;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.ldap_directory.LdapDirectory;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteFilter;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.static_dial_string_directory.StaticDialStringDirectory;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectory;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * Route-filter path that hands out the child paths declared below. Every nested implementation
 * takes an instance of this interface as its parent, and that is what their getParentPath casts
 * rely on. The last type argument of SubObjectBasedChildPath is fixed to
 * TelephonyRouterRouteFilter, so getElement on this path yields the filter from which the children
 * read their names.
 */
public interface RoutingDomainRouteFilterPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends SubObjectBasedChildPath<RE, BOE, PE, TelephonyRouterRouteFilter> {

	/**
	 * Narrows the inherited return type so that a relocated route-filter path still offers the
	 * child factories. Every nested relocate below calls this on its parent and gets a
	 * RoutingDomainRouteFilterPath back without casting.
	 */
	@Override
	RoutingDomainRouteFilterPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

	/**
	 * Path to the Condition that the filter names. ConditionPathImpl below is a matching
	 * implementation: it reads getConditionName and looks that name up in the conditions table.
	 */
	SubConditionPath<RE, BOE, TelephonyRouterRouteFilter> conditionPath();

	/**
	 * Takes the stack name as an argument because the filter holds a collection of source stack
	 * names rather than a single one. A path of this kind resolves only while that name is still
	 * contained in the collection; see SourceTelephonyStackPathImpl.
	 */
	SubTelephonyStackPath<RE, BOE, TelephonyRouterRouteFilter> sourceTelephonyStackPath(CsObjectRecordName name);

	/**
	 * Counterpart of the source stack accessor for the filter's destination stack names. The name
	 * passed in is checked against getDestinationTelephonyStackNames on each resolution.
	 */
	SubTelephonyStackPath<RE, BOE, TelephonyRouterRouteFilter> destinationTelephonyStackPath(CsObjectRecordName name);

	/**
	 * Takes a configuration and returns an optional, unlike the five typed source accessors that
	 * follow. Those need no configuration and fix the table to search up front.
	 */
	PbOptional<? extends SubDirectoryPath<RE, BOE, TelephonyRouterRouteFilter, ?>> sourceDirectoryPath(ConfigStatusConfiguration configuration);

	/**
	 * Each of the five typed source accessors reads the filter's source directory name. They
	 * differ only in which table, here aggregate directories, the name is resolved in.
	 */
	SubAggregateDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> sourceDirectoryAsAggregateDirectoryPath();

	/**
	 * LDAP counterpart for the same source directory name.
	 */
	SubLdapDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> sourceDirectoryAsLdapDirectoryPath();

	/**
	 * Resolves the source directory name among SIP registrars.
	 */
	SubSipRegistrarPath<RE, BOE, TelephonyRouterRouteFilter> sourceDirectoryAsSipRegistrarStackPath();

	SubStaticDialStringDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> sourceDirectoryAsStaticDialStringDirectoryPath();

	SubStaticUserDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> sourceDirectoryAsStaticUserDirectoryPath();

	/**
	 * Destination-role counterpart of sourceDirectoryPath. It depends on a configuration for the
	 * same reason and may come back empty.
	 */
	PbOptional<? extends SubDirectoryPath<RE, BOE, TelephonyRouterRouteFilter, ?>> destinationDirectoryPath(ConfigStatusConfiguration configuration);

	/**
	 * The destination accessors mirror the source ones. Their implementations read
	 * getDestinationDirectoryName instead of getSourceDirectoryName.
	 */
	SubAggregateDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> destinationDirectoryAsAggregateDirectoryPath();

	SubLdapDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> destinationDirectoryAsLdapDirectoryPath();

	SubSipRegistrarPath<RE, BOE, TelephonyRouterRouteFilter> destinationDirectoryAsSipRegistrarStackPath();

	SubStaticDialStringDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> destinationDirectoryAsStaticDialStringDirectoryPath();

	SubStaticUserDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> destinationDirectoryAsStaticUserDirectoryPath();

	/**
	 * Configuration-dependent entry for the asserted directory name. The five accessors after it
	 * give the same name fixed to one table each.
	 */
	PbOptional<? extends SubDirectoryPath<RE, BOE, TelephonyRouterRouteFilter, ?>> assertedDirectoryPath(ConfigStatusConfiguration configuration);

	SubAggregateDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> assertedDirectoryAsAggregateDirectoryPath();

	SubLdapDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> assertedDirectoryAsLdapDirectoryPath();

	SubSipRegistrarPath<RE, BOE, TelephonyRouterRouteFilter> assertedDirectoryAsSipRegistrarStackPath();

	SubStaticDialStringDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> assertedDirectoryAsStaticDialStringDirectoryPath();

	SubStaticUserDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> assertedDirectoryAsStaticUserDirectoryPath();

	/**
	 * Configuration-dependent entry for the first-redirect directory. The typed accessors after it
	 * resolve getFirstRedirectDirectoryName.
	 */
	PbOptional<? extends SubDirectoryPath<RE, BOE, TelephonyRouterRouteFilter, ?>> firstRedirectDirectoryPath(ConfigStatusConfiguration configuration);

	SubAggregateDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> firstRedirectDirectoryAsAggregateDirectoryPath();

	SubLdapDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> firstRedirectDirectoryAsLdapDirectoryPath();

	SubSipRegistrarPath<RE, BOE, TelephonyRouterRouteFilter> firstRedirectDirectoryAsSipRegistrarStackPath();

	SubStaticDialStringDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> firstRedirectDirectoryAsStaticDialStringDirectoryPath();

	SubStaticUserDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> firstRedirectDirectoryAsStaticUserDirectoryPath();

	/**
	 * Configuration-dependent entry for the last-redirect directory. The typed accessors after it
	 * resolve getLastRedirectDirectoryName.
	 */
	PbOptional<? extends SubDirectoryPath<RE, BOE, TelephonyRouterRouteFilter, ?>> lastRedirectDirectoryPath(ConfigStatusConfiguration configuration);

	SubAggregateDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> lastRedirectDirectoryAsAggregateDirectoryPath();

	SubLdapDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> lastRedirectDirectoryAsLdapDirectoryPath();

	SubSipRegistrarPath<RE, BOE, TelephonyRouterRouteFilter> lastRedirectDirectoryAsSipRegistrarStackPath();

	SubStaticDialStringDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> lastRedirectDirectoryAsStaticDialStringDirectoryPath();

	SubStaticUserDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> lastRedirectDirectoryAsStaticUserDirectoryPath();

	/**
	 * Configuration-dependent entry for the transferrer directory. The typed accessors after it
	 * resolve getTransferrerDirectoryName.
	 */
	PbOptional<? extends SubDirectoryPath<RE, BOE, TelephonyRouterRouteFilter, ?>> transferrerDirectoryPath(ConfigStatusConfiguration configuration);

	SubAggregateDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> transferrerDirectoryAsAggregateDirectoryPath();

	SubLdapDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> transferrerDirectoryAsLdapDirectoryPath();

	SubSipRegistrarPath<RE, BOE, TelephonyRouterRouteFilter> transferrerDirectoryAsSipRegistrarStackPath();

	SubStaticDialStringDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> transferrerDirectoryAsStaticDialStringDirectoryPath();

	SubStaticUserDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> transferrerDirectoryAsStaticUserDirectoryPath();

	/**
	 * Path from a route filter to its Condition. It holds nothing but its parent, so two instances
	 * differ only in where their parent points.
	 */
	final class ConditionPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubConditionPathImpl<RE, BOE, TelephonyRouterRouteFilter> {
		/**
		 * Computed once when the class is initialised, from the address of the filter's
		 * condition-name value. Every condition path returns this same text as its qualification,
		 * whatever its parent.
		 */
		public final static String QUALIFIER = TelephonyRouterRouteFilter.Values.CONDITION_NAME.getAddress().toString();

		ConditionPathImpl(final RoutingDomainRouteFilterPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		/**
		 * The constructor admits only a RoutingDomainRouteFilterPath as parent, and this cast
		 * relies on that. It lets getName call getElement typed for route filters and lets
		 * relocate use the narrowed relocate.
		 */
		@Override
		@SuppressWarnings("unchecked")
		public RoutingDomainRouteFilterPath<RE, BOE, ?> getParentPath() {
			return (RoutingDomainRouteFilterPath<RE, BOE, ?>) super.getParentPath();
		}

		/**
		 * Two-step lookup. getName yields the condition name from the current filter, and that
		 * optional goes straight into the conditions table's get, so an empty name reaches the
		 * table unchanged.
		 */
		@Override
		public PbOptional<Condition> getElement(final ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).conditions().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		/**
		 * Asks the parent for the filter on every call. If no filter is present the result is
		 * empty. Otherwise the filter's own optional condition name is returned as is, so an unset
		 * name is also empty.
		 */
		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			final PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getConditionName();
			}
			return PbOptional.empty();
		}

		/**
		 * Relocation happens entirely in the parent. A new condition path is wrapped around the
		 * relocated parent, and this instance keeps pointing at the old one.
		 */
		@Override
		public ConditionPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
			final RoutingDomainRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new ConditionPathImpl<>(newParentPath);
		}

	}

	/**
	 * Path to one specific telephony stack named in the filter's source stack collection. Because
	 * the filter may list several, each instance carries the name it stands for and checks
	 * membership instead of reading a single value.
	 */
	final class SourceTelephonyStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubTelephonyStackPathImpl<RE, BOE, TelephonyRouterRouteFilter> {
		/**
		 * Taken from the Stores group, where the multi-valued source stack names live. The Values
		 * group supplies the single-name fields used by the other paths.
		 */
		public final static String QUALIFIER = TelephonyRouterRouteFilter.Stores.SOURCE_TELEPHONY_STACK_NAMES.getAddress().toString();

		/**
		 * Fixed at construction and kept through relocate. It serves as the key inside the
		 * qualification and takes part in equals and hashCode.
		 */
		private final CsObjectRecordName name;

		/**
		 * name is passed through PbArguments.checkNotNull before it is stored. getQualification,
		 * hashCode and equals then use it directly without a null check.
		 */
		SourceTelephonyStackPathImpl(final RoutingDomainRouteFilterPath<RE, BOE, ?> parentPath, final CsObjectRecordName name) {
			super(parentPath);
			PbArguments.checkNotNull(name, "name");
			this.name = name;
		}

		@Override
		@SuppressWarnings("unchecked")
		public RoutingDomainRouteFilterPath<RE, BOE, ?> getParentPath() {
			return (RoutingDomainRouteFilterPath<RE, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<TelephonyStack> getElement(final ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).telephonyStacks().get(getName(configuration));
		}

		/**
		 * Appends the stack name in brackets so that paths to different stacks of the same filter
		 * get distinct qualifications. For a name whose text is A, the result is QUALIFIER
		 * followed by (A).
		 */
		@Override
		public String getQualification() {
			return QUALIFIER + "(" + name + ")";
		}

		/**
		 * Returns the stored name only if the parent filter resolves and its source stack
		 * collection contains that name. Example with name A: filter lists {A, B} gives A; filter
		 * lists {B} gives empty; no filter gives empty. The configuration is therefore what
		 * decides whether the path currently points anywhere.
		 */
		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			final PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent() && parentObject.get().getSourceTelephonyStackNames().contains(name)) {
				return PbOptional.of(name);
			}
			return PbOptional.empty();
		}

		/**
		 * The stack name travels unchanged to the new instance. Only the parent chain is moved, so
		 * the relocated path asks the new filter for the same stack name.
		 */
		@Override
		public SourceTelephonyStackPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
			final RoutingDomainRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new SourceTelephonyStackPathImpl<>(newParentPath, name);
		}

		/**
		 * Combines five hashes in a fixed order with multiplier 31, in int arithmetic that wraps
		 * on overflow. With class c, parent p, control target t, sort s and name n, the result is
		 * 31^5 + 31^4·c + 31^3·p + 31^2·t + 31·s + n. Including the class keeps source and
		 * destination paths with equal fields apart in hash-based collections.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getClass().hashCode();
			result = prime * result + parentPath.hashCode();
			result = prime * result + controlTarget.hashCode();
			result = prime * result + sort.hashCode();
			result = prime * result + name.hashCode();
			return result;
		}

		/**
		 * Equality requires the exact same class, so a source stack path never equals a
		 * destination stack path with the same parent and name. After that the inherited
		 * parentPath, controlTarget and sort fields and the stored name must all be equal, which
		 * matches the fields hashed in hashCode.
		 */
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

	}

	/**
	 * Destination-side twin of SourceTelephonyStackPathImpl. It differs only in reading
	 * getDestinationTelephonyStackNames and in its qualifier.
	 */
	final class DestinationTelephonyStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubTelephonyStackPathImpl<RE, BOE, TelephonyRouterRouteFilter> {
		/**
		 * Destination stack names also come from the Stores group, which keeps this qualifier
		 * distinct from the source one even for the same stack name.
		 */
		public final static String QUALIFIER = TelephonyRouterRouteFilter.Stores.DESTINATION_TELEPHONY_STACK_NAMES.getAddress().toString();

		/**
		 * The destination stack this path stands for. It is never replaced, since relocate passes
		 * it on to the new instance.
		 */
		private final CsObjectRecordName name;

		/**
		 * The null check on name runs after super(parentPath), so the parent is handed to the base
		 * class even when the name is rejected.
		 */
		DestinationTelephonyStackPathImpl(final RoutingDomainRouteFilterPath<RE, BOE, ?> parentPath, final CsObjectRecordName name) {
			super(parentPath);
			PbArguments.checkNotNull(name, "name");
			this.name = name;
		}

		@Override
		@SuppressWarnings("unchecked")
		public RoutingDomainRouteFilterPath<RE, BOE, ?> getParentPath() {
			return (RoutingDomainRouteFilterPath<RE, BOE, ?>) super.getParentPath();
		}

		/**
		 * The stack is looked up in the shared telephonyStacks table, the same one used for source
		 * stacks; only the membership test in getName separates the two roles.
		 */
		@Override
		public PbOptional<TelephonyStack> getElement(final ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).telephonyStacks().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER + "(" + name + ")";
		}

		/**
		 * A stack that is present in telephonyStacks but missing from this filter's destination
		 * names still yields empty here, and so also from getElement.
		 */
		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			final PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent() && parentObject.get().getDestinationTelephonyStackNames().contains(name)) {
				return PbOptional.of(name);
			}
			return PbOptional.empty();
		}

		/**
		 * Rebuilds with the same name over the relocated parent, which keeps equals and hashCode
		 * comparable between the old and new path except for the parent part.
		 */
		@Override
		public DestinationTelephonyStackPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
			final RoutingDomainRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new DestinationTelephonyStackPathImpl<>(newParentPath, name);
		}

		/**
		 * Same layout as the source path's hashCode. The class hash comes first, so equal fields
		 * under the two classes still give different values in most cases.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getClass().hashCode();
			result = prime * result + parentPath.hashCode();
			result = prime * result + controlTarget.hashCode();
			result = prime * result + sort.hashCode();
			result = prime * result + name.hashCode();
			return result;
		}

		/**
		 * The exact class check also keeps out any other SubTelephonyStackPathImpl subtype. The
		 * cast below is reached only once the classes match.
		 */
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
			final DestinationTelephonyStackPathImpl<?, ?> other = (DestinationTelephonyStackPathImpl<?, ?>) obj;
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

	}

	/**
	 * Resolves the filter's source directory name in the aggregate directory table. Nothing here
	 * checks that the name belongs to an aggregate directory: the LDAP, SIP registrar, static
	 * dial-string and static user variants below read the same name, and each searches only its
	 * own table.
	 */
	final class SourceDirectoryAsAggregateDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubAggregateDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {
		/**
		 * Equal in text to the qualifiers of the other four source variants, because all five come
		 * from SOURCE_DIRECTORY_NAME; the concrete class, not getQualification, tells them apart.
		 */
		public final static String QUALIFIER = TelephonyRouterRouteFilter.Values.SOURCE_DIRECTORY_NAME.getAddress().toString();

		SourceDirectoryAsAggregateDirectoryPathImpl(final RoutingDomainRouteFilterPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		@SuppressWarnings("unchecked")
		public RoutingDomainRouteFilterPath<RE, BOE, ?> getParentPath() {
			return (RoutingDomainRouteFilterPath<RE, BOE, ?>) super.getParentPath();
		}

		/**
		 * Order of resolution is parent filter, then name, then table. The table is
		 * aggregateDirectorys, and the optional name is passed to get without unwrapping, so a
		 * missing filter and an unset name both arrive there as an empty optional.
		 */
		@Override
		public PbOptional<AggregateDirectory> getElement(final ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).aggregateDirectorys().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		/**
		 * Returns the filter's getSourceDirectoryName untouched when the parent resolves. A
		 * missing filter and a filter without a source directory both give empty, and the caller
		 * cannot tell the two cases apart.
		 */
		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			final PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getSourceDirectoryName();
			}
			return PbOptional.empty();
		}

		/**
		 * Only the parent is relocated. This path has no fields of its own, so a fresh instance
		 * over the new parent is the whole result, and the receiver stays as it was.
		 */
		@Override
		public SourceDirectoryAsAggregateDirectoryPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
			final RoutingDomainRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new SourceDirectoryAsAggregateDirectoryPathImpl<>(newParentPath);
		}

	}

	/**
	 * LDAP reading of the source directory name. It takes the same name as the aggregate variant
	 * and looks it up in ldapDirectories.
	 */
	final class SourceDirectoryAsLdapDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubLdapDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {
		public final static String QUALIFIER = TelephonyRouterRouteFilter.Values.SOURCE_DIRECTORY_NAME.getAddress().toString();

		SourceDirectoryAsLdapDirectoryPathImpl(final RoutingDomainRouteFilterPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		@SuppressWarnings("unchecked")
		public RoutingDomainRouteFilterPath<RE, BOE, ?> getParentPath() {
			return (RoutingDomainRouteFilterPath<RE, BOE, ?>) super.getParentPath();
		}

		/**
		 * If the name refers to an aggregate directory instead, this lookup simply finds nothing
		 * in ldapDirectories; no error is raised at this level.
		 */
		@Override
		public PbOptional<LdapDirectory> getElement(final ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).ldapDirectories().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		/**
		 * Re-reads the parent filter on each call instead of keeping the name, so a later call
		 * with another configuration sees that configuration's filter.
		 */
		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			final PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getSourceDirectoryName();
			}
			return PbOptional.empty();
		}

		@Override
		public SourceDirectoryAsLdapDirectoryPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
			final RoutingDomainRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new SourceDirectoryAsLdapDirectoryPathImpl<>(newParentPath);
		}

	}

	/**
	 * Resolves the source directory name among SIP registrars and yields SipRegistrar elements
	 * from the sipRegistrars table.
	 */
	final class SourceDirectoryAsSipRegistrarStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubSipRegistrarPathImpl<RE, BOE, TelephonyRouterRouteFilter> {
		public final static String QUALIFIER = TelephonyRouterRouteFilter.Values.SOURCE_DIRECTORY_NAME.getAddress().toString();

		SourceDirectoryAsSipRegistrarStackPathImpl(final RoutingDomainRouteFilterPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		@SuppressWarnings("unchecked")
		public RoutingDomainRouteFilterPath<RE, BOE, ?> getParentPath() {
			return (RoutingDomainRouteFilterPath<RE, BOE, ?>) super.getParentPath();
		}

		/**
		 * Uses the sipRegistrars table. The element type follows from the SubSipRegistrarPathImpl
		 * base and is unrelated to the telephony stack paths above.
		 */
		@Override
		public PbOptional<SipRegistrar> getElement(final ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).sipRegistrars().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			final PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getSourceDirectoryName();
			}
			return PbOptional.empty();
		}

		/**
		 * The rebuilt path keeps its class and therefore its table choice; only the parent
		 * underneath changes.
		 */
		@Override
		public SourceDirectoryAsSipRegistrarStackPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
			final RoutingDomainRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new SourceDirectoryAsSipRegistrarStackPathImpl<>(newParentPath);
		}

	}

	/**
	 * Resolves the source directory name as a static dial-string directory.
	 */
	final class SourceDirectoryAsStaticDialStringDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubStaticDialStringDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {
		public final static String QUALIFIER = TelephonyRouterRouteFilter.Values.SOURCE_DIRECTORY_NAME.getAddress().toString();

		SourceDirectoryAsStaticDialStringDirectoryPathImpl(final RoutingDomainRouteFilterPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		@SuppressWarnings("unchecked")
		public RoutingDomainRouteFilterPath<RE, BOE, ?> getParentPath() {
			return (RoutingDomainRouteFilterPath<RE, BOE, ?>) super.getParentPath();
		}

		/**
		 * Searches staticDialStringDirectories with whatever optional name getName produced.
		 */
		@Override
		public PbOptional<StaticDialStringDirectory> getElement(final ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).staticDialStringDirectories().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		/**
		 * Delegates to the parent's getElement, so resolving this path also resolves the whole
		 * chain above it on each call.
		 */
		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			final PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getSourceDirectoryName();
			}
			return PbOptional.empty();
		}

		@Override
		public SourceDirectoryAsStaticDialStringDirectoryPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
			final RoutingDomainRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new SourceDirectoryAsStaticDialStringDirectoryPathImpl<>(newParentPath);
		}

	}

	/**
	 * Resolves the source directory name as a static user directory. It is the last of the five
	 * source variants.
	 */
	final class SourceDirectoryAsStaticUserDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubStaticUserDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {
		public final static String QUALIFIER = TelephonyRouterRouteFilter.Values.SOURCE_DIRECTORY_NAME.getAddress().toString();

		SourceDirectoryAsStaticUserDirectoryPathImpl(final RoutingDomainRouteFilterPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		@SuppressWarnings("unchecked")
		public RoutingDomainRouteFilterPath<RE, BOE, ?> getParentPath() {
			return (RoutingDomainRouteFilterPath<RE, BOE, ?>) super.getParentPath();
		}

		/**
		 * Searches staticUserDirectories. A name that some other variant resolves gives empty here
		 * unless this table holds it too.
		 */
		@Override
		public PbOptional<StaticUserDirectory> getElement(final ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).staticUserDirectories().get(getName(configuration));
		}

		/**
		 * No suffix is added, because a filter has one source directory name and the qualifier
		 * alone identifies the field; the stack paths, which pick one of many, append (name).
		 */
		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			final PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getSourceDirectoryName();
			}
			return PbOptional.empty();
		}

		/**
		 * No equals or hashCode is declared in the directory classes, so the relocated instance
		 * and the original compare as the base class defines.
		 */
		@Override
		public SourceDirectoryAsStaticUserDirectoryPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
			final RoutingDomainRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new SourceDirectoryAsStaticUserDirectoryPathImpl<>(newParentPath);
		}

	}

	/**
	 * First destination variant. It reads getDestinationDirectoryName and searches aggregate
	 * directories.
	 */
	final class DestinationDirectoryAsAggregateDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubAggregateDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {
		/**
		 * Shared by all five destination variants, since each derives it from
		 * DESTINATION_DIRECTORY_NAME.
		 */
		public final static String QUALIFIER = TelephonyRouterRouteFilter.Values.DESTINATION_DIRECTORY_NAME.getAddress().toString();

		DestinationDirectoryAsAggregateDirectoryPathImpl(final RoutingDomainRouteFilterPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		@SuppressWarnings("unchecked")
		public RoutingDomainRouteFilterPath<RE, BOE, ?> getParentPath() {
			return (RoutingDomainRouteFilterPath<RE, BOE, ?>) super.getParentPath();
		}

		/**
		 * Aggregate lookup keyed by the destination name. An empty name from getName is passed
		 * through unchanged.
		 */
		@Override
		public PbOptional<AggregateDirectory> getElement(final ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).aggregateDirectorys().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		/**
		 * The only line that separates this class from the source aggregate path is the getter
		 * called on the filter here.
		 */
		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			final PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getDestinationDirectoryName();
			}
			return PbOptional.empty();
		}

		/**
		 * Delegates to the parent's covariant relocate, which returns a
		 * RoutingDomainRouteFilterPath, so the new instance can be built without a cast.
		 */
		@Override
		public DestinationDirectoryAsAggregateDirectoryPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
			final RoutingDomainRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new DestinationDirectoryAsAggregateDirectoryPathImpl<>(newParentPath);
		}

	}

	/**
	 * Destination directory name resolved among LDAP directories.
	 */
	final class DestinationDirectoryAsLdapDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubLdapDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {
		public final static String QUALIFIER = TelephonyRouterRouteFilter.Values.DESTINATION_DIRECTORY_NAME.getAddress().toString();

		DestinationDirectoryAsLdapDirectoryPathImpl(final RoutingDomainRouteFilterPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		@SuppressWarnings("unchecked")
		public RoutingDomainRouteFilterPath<RE, BOE, ?> getParentPath() {
			return (RoutingDomainRouteFilterPath<RE, BOE, ?>) super.getParentPath();
		}

		/**
		 * Looks the destination name up in ldapDirectories.
		 */
		@Override
		public PbOptional<LdapDirectory> getElement(final ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).ldapDirectories().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		/**
		 * Empty when the parent filter cannot be resolved in the given configuration; otherwise
		 * the filter's own optional destination name.
		 */
		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			final PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getDestinationDirectoryName();
			}
			return PbOptional.empty();
		}

		@Override
		public DestinationDirectoryAsLdapDirectoryPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
			final RoutingDomainRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new DestinationDirectoryAsLdapDirectoryPathImpl<>(newParentPath);
		}

	}

	/**
	 * Destination directory name resolved among SIP registrars.
	 */
	final class DestinationDirectoryAsSipRegistrarStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubSipRegistrarPathImpl<RE, BOE, TelephonyRouterRouteFilter> {
		public final static String QUALIFIER = TelephonyRouterRouteFilter.Values.DESTINATION_DIRECTORY_NAME.getAddress().toString();

		DestinationDirectoryAsSipRegistrarStackPathImpl(final RoutingDomainRouteFilterPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		/**
		 * Narrows the parent to the route-filter type the constructor required, so getName can
		 * read getDestinationDirectoryName.
		 */
		@Override
		@SuppressWarnings("unchecked")
		public RoutingDomainRouteFilterPath<RE, BOE, ?> getParentPath() {
			return (RoutingDomainRouteFilterPath<RE, BOE, ?>) super.getParentPath();
		}

		/**
		 * Searches sipRegistrars.
		 */
		@Override
		public PbOptional<SipRegistrar> getElement(final ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).sipRegistrars().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			final PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getDestinationDirectoryName();
			}
			return PbOptional.empty();
		}

		/**
		 * A new wrapper around the relocated parent; relocating never changes the role or the
		 * table.
		 */
		@Override
		public DestinationDirectoryAsSipRegistrarStackPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
			final RoutingDomainRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new DestinationDirectoryAsSipRegistrarStackPathImpl<>(newParentPath);
		}

	}

	/**
	 * Destination directory name treated as a static dial-string directory.
	 */
	final class DestinationDirectoryAsStaticDialStringDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubStaticDialStringDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {
		public final static String QUALIFIER = TelephonyRouterRouteFilter.Values.DESTINATION_DIRECTORY_NAME.getAddress().toString();

		DestinationDirectoryAsStaticDialStringDirectoryPathImpl(final RoutingDomainRouteFilterPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		@SuppressWarnings("unchecked")
		public RoutingDomainRouteFilterPath<RE, BOE, ?> getParentPath() {
			return (RoutingDomainRouteFilterPath<RE, BOE, ?>) super.getParentPath();
		}

		/**
		 * Searches staticDialStringDirectories for the destination name.
		 */
		@Override
		public PbOptional<StaticDialStringDirectory> getElement(final ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).staticDialStringDirectories().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		/**
		 * Builds on the parent's resolution, so an unresolvable base object anywhere up the chain
		 * ends here as empty.
		 */
		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			final PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getDestinationDirectoryName();
			}
			return PbOptional.empty();
		}

		@Override
		public DestinationDirectoryAsStaticDialStringDirectoryPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
			final RoutingDomainRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new DestinationDirectoryAsStaticDialStringDirectoryPathImpl<>(newParentPath);
		}

	}

	/**
	 * Destination directory name treated as a static user directory.
	 */
	final class DestinationDirectoryAsStaticUserDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubStaticUserDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {
		public final static String QUALIFIER = TelephonyRouterRouteFilter.Values.DESTINATION_DIRECTORY_NAME.getAddress().toString();

		DestinationDirectoryAsStaticUserDirectoryPathImpl(final RoutingDomainRouteFilterPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		@SuppressWarnings("unchecked")
		public RoutingDomainRouteFilterPath<RE, BOE, ?> getParentPath() {
			return (RoutingDomainRouteFilterPath<RE, BOE, ?>) super.getParentPath();
		}

		/**
		 * Searches staticUserDirectories for the destination name.
		 */
		@Override
		public PbOptional<StaticUserDirectory> getElement(final ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).staticUserDirectories().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			final PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getDestinationDirectoryName();
			}
			return PbOptional.empty();
		}

		/**
		 * Same relocation pattern as every directory path: relocate the parent, then wrap it
		 * again.
		 */
		@Override
		public DestinationDirectoryAsStaticUserDirectoryPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
			final RoutingDomainRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new DestinationDirectoryAsStaticUserDirectoryPathImpl<>(newParentPath);
		}

	}

	/**
	 * First of the asserted-directory variants. It reads getAssertedDirectoryName and searches
	 * aggregate directories.
	 */
	final class AssertedDirectoryAsAggregateDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubAggregateDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {
		/**
		 * Derived from ASSERTED_DIRECTORY_NAME and shared by the five asserted variants.
		 */
		public final static String QUALIFIER = TelephonyRouterRouteFilter.Values.ASSERTED_DIRECTORY_NAME.getAddress().toString();

		AssertedDirectoryAsAggregateDirectoryPathImpl(final RoutingDomainRouteFilterPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		@SuppressWarnings("unchecked")
		public RoutingDomainRouteFilterPath<RE, BOE, ?> getParentPath() {
			return (RoutingDomainRouteFilterPath<RE, BOE, ?>) super.getParentPath();
		}

		/**
		 * Aggregate lookup keyed by the asserted name.
		 */
		@Override
		public PbOptional<AggregateDirectory> getElement(final ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).aggregateDirectorys().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		/**
		 * Returns whatever optional the filter holds for its asserted directory, or empty when the
		 * parent yields no filter.
		 */
		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			final PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getAssertedDirectoryName();
			}
			return PbOptional.empty();
		}

		/**
		 * The receiver keeps its old parent; callers use the returned instance.
		 */
		@Override
		public AssertedDirectoryAsAggregateDirectoryPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
			final RoutingDomainRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new AssertedDirectoryAsAggregateDirectoryPathImpl<>(newParentPath);
		}

	}

	/**
	 * Asserted directory name resolved among LDAP directories.
	 */
	final class AssertedDirectoryAsLdapDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubLdapDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {
		public final static String QUALIFIER = TelephonyRouterRouteFilter.Values.ASSERTED_DIRECTORY_NAME.getAddress().toString();

		AssertedDirectoryAsLdapDirectoryPathImpl(final RoutingDomainRouteFilterPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		@SuppressWarnings("unchecked")
		public RoutingDomainRouteFilterPath<RE, BOE, ?> getParentPath() {
			return (RoutingDomainRouteFilterPath<RE, BOE, ?>) super.getParentPath();
		}

		/**
		 * Searches ldapDirectories.
		 */
		@Override
		public PbOptional<LdapDirectory> getElement(final ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).ldapDirectories().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		/**
		 * Calls the parent's getElement before anything else, so cost grows with the depth of the
		 * parent chain.
		 */
		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			final PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getAssertedDirectoryName();
			}
			return PbOptional.empty();
		}

		@Override
		public AssertedDirectoryAsLdapDirectoryPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
			final RoutingDomainRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new AssertedDirectoryAsLdapDirectoryPathImpl<>(newParentPath);
		}

	}

	/**
	 * Asserted directory name resolved among SIP registrars.
	 */
	final class AssertedDirectoryAsSipRegistrarStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubSipRegistrarPathImpl<RE, BOE, TelephonyRouterRouteFilter> {
		public final static String QUALIFIER = TelephonyRouterRouteFilter.Values.ASSERTED_DIRECTORY_NAME.getAddress().toString();

		AssertedDirectoryAsSipRegistrarStackPathImpl(final RoutingDomainRouteFilterPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		@SuppressWarnings("unchecked")
		public RoutingDomainRouteFilterPath<RE, BOE, ?> getParentPath() {
			return (RoutingDomainRouteFilterPath<RE, BOE, ?>) super.getParentPath();
		}

		/**
		 * Searches sipRegistrars for the asserted name.
		 */
		@Override
		public PbOptional<SipRegistrar> getElement(final ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).sipRegistrars().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			final PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getAssertedDirectoryName();
			}
			return PbOptional.empty();
		}

		/**
		 * Keeps the class, and so the SIP registrar table, for the relocated path.
		 */
		@Override
		public AssertedDirectoryAsSipRegistrarStackPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
			final RoutingDomainRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new AssertedDirectoryAsSipRegistrarStackPathImpl<>(newParentPath);
		}

	}

	/**
	 * Asserted directory name treated as a static dial-string directory.
	 */
	final class AssertedDirectoryAsStaticDialStringDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubStaticDialStringDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {
		public final static String QUALIFIER = TelephonyRouterRouteFilter.Values.ASSERTED_DIRECTORY_NAME.getAddress().toString();

		AssertedDirectoryAsStaticDialStringDirectoryPathImpl(final RoutingDomainRouteFilterPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		@SuppressWarnings("unchecked")
		public RoutingDomainRouteFilterPath<RE, BOE, ?> getParentPath() {
			return (RoutingDomainRouteFilterPath<RE, BOE, ?>) super.getParentPath();
		}

		/**
		 * Searches staticDialStringDirectories.
		 */
		@Override
		public PbOptional<StaticDialStringDirectory> getElement(final ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).staticDialStringDirectories().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		/**
		 * Reads the asserted name, not the source or destination one, even though the table
		 * matches the source and destination dial-string paths.
		 */
		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			final PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getAssertedDirectoryName();
			}
			return PbOptional.empty();
		}

		/**
		 * The parent does all the work of finding the new base object; this method only rewraps.
		 */
		@Override
		public AssertedDirectoryAsStaticDialStringDirectoryPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName,
				final ConfigStatusConfiguration configuration) {
			final RoutingDomainRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new AssertedDirectoryAsStaticDialStringDirectoryPathImpl<>(newParentPath);
		}

	}

	/**
	 * Asserted directory name treated as a static user directory.
	 */
	final class AssertedDirectoryAsStaticUserDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubStaticUserDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {
		public final static String QUALIFIER = TelephonyRouterRouteFilter.Values.ASSERTED_DIRECTORY_NAME.getAddress().toString();

		AssertedDirectoryAsStaticUserDirectoryPathImpl(final RoutingDomainRouteFilterPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		@SuppressWarnings("unchecked")
		public RoutingDomainRouteFilterPath<RE, BOE, ?> getParentPath() {
			return (RoutingDomainRouteFilterPath<RE, BOE, ?>) super.getParentPath();
		}

		/**
		 * Searches staticUserDirectories for the asserted name.
		 */
		@Override
		public PbOptional<StaticUserDirectory> getElement(final ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).staticUserDirectories().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		/**
		 * Empty in two cases, no filter or no asserted name, and the two are not told apart.
		 */
		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			final PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getAssertedDirectoryName();
			}
			return PbOptional.empty();
		}

		@Override
		public AssertedDirectoryAsStaticUserDirectoryPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
			final RoutingDomainRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new AssertedDirectoryAsStaticUserDirectoryPathImpl<>(newParentPath);
		}

	}

	/**
	 * First-redirect variants start here. This one reads getFirstRedirectDirectoryName and
	 * searches aggregate directories.
	 */
	final class FirstRedirectDirectoryAsAggregateDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubAggregateDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {
		/**
		 * Derived from FIRST_REDIRECT_DIRECTORY_NAME and shared by the five first-redirect
		 * variants.
		 */
		public final static String QUALIFIER = TelephonyRouterRouteFilter.Values.FIRST_REDIRECT_DIRECTORY_NAME.getAddress().toString();

		FirstRedirectDirectoryAsAggregateDirectoryPathImpl(final RoutingDomainRouteFilterPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		@SuppressWarnings("unchecked")
		public RoutingDomainRouteFilterPath<RE, BOE, ?> getParentPath() {
			return (RoutingDomainRouteFilterPath<RE, BOE, ?>) super.getParentPath();
		}

		/**
		 * Aggregate lookup keyed by the first-redirect name.
		 */
		@Override
		public PbOptional<AggregateDirectory> getElement(final ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).aggregateDirectorys().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		/**
		 * Reads the name from the filter fresh on every call, so nothing here goes stale when the
		 * configuration changes.
		 */
		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			final PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getFirstRedirectDirectoryName();
			}
			return PbOptional.empty();
		}

		/**
		 * Relocates the parent chain and wraps it again; the role and table stay fixed by the
		 * class.
		 */
		@Override
		public FirstRedirectDirectoryAsAggregateDirectoryPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
			final RoutingDomainRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new FirstRedirectDirectoryAsAggregateDirectoryPathImpl<>(newParentPath);
		}

	}

	/**
	 * First-redirect directory name resolved among LDAP directories.
	 */
	final class FirstRedirectDirectoryAsLdapDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubLdapDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {
		public final static String QUALIFIER = TelephonyRouterRouteFilter.Values.FIRST_REDIRECT_DIRECTORY_NAME.getAddress().toString();

		FirstRedirectDirectoryAsLdapDirectoryPathImpl(final RoutingDomainRouteFilterPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		@SuppressWarnings("unchecked")
		public RoutingDomainRouteFilterPath<RE, BOE, ?> getParentPath() {
			return (RoutingDomainRouteFilterPath<RE, BOE, ?>) super.getParentPath();
		}

		/**
		 * Searches ldapDirectories.
		 */
		@Override
		public PbOptional<LdapDirectory> getElement(final ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).ldapDirectories().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		/**
		 * The parent's getElement decides presence; the filter's optional first-redirect name is
		 * then returned as is.
		 */
		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			final PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getFirstRedirectDirectoryName();
			}
			return PbOptional.empty();
		}

		@Override
		public FirstRedirectDirectoryAsLdapDirectoryPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
			final RoutingDomainRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new FirstRedirectDirectoryAsLdapDirectoryPathImpl<>(newParentPath);
		}

	}

	/**
	 * First-redirect directory name resolved among SIP registrars.
	 */
	final class FirstRedirectDirectoryAsSipRegistrarStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubSipRegistrarPathImpl<RE, BOE, TelephonyRouterRouteFilter> {
		public final static String QUALIFIER = TelephonyRouterRouteFilter.Values.FIRST_REDIRECT_DIRECTORY_NAME.getAddress().toString();

		FirstRedirectDirectoryAsSipRegistrarStackPathImpl(final RoutingDomainRouteFilterPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		@SuppressWarnings("unchecked")
		public RoutingDomainRouteFilterPath<RE, BOE, ?> getParentPath() {
			return (RoutingDomainRouteFilterPath<RE, BOE, ?>) super.getParentPath();
		}

		/**
		 * Searches sipRegistrars for the first-redirect name.
		 */
		@Override
		public PbOptional<SipRegistrar> getElement(final ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).sipRegistrars().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			final PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getFirstRedirectDirectoryName();
			}
			return PbOptional.empty();
		}

		/**
		 * Returns a new instance of the same class over the relocated parent.
		 */
		@Override
		public FirstRedirectDirectoryAsSipRegistrarStackPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName,
				final ConfigStatusConfiguration configuration) {
			final RoutingDomainRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new FirstRedirectDirectoryAsSipRegistrarStackPathImpl<>(newParentPath);
		}

	}

	/**
	 * First-redirect directory name treated as a static dial-string directory.
	 */
	final class FirstRedirectDirectoryAsStaticDialStringDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubStaticDialStringDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {
		public final static String QUALIFIER = TelephonyRouterRouteFilter.Values.FIRST_REDIRECT_DIRECTORY_NAME.getAddress().toString();

		FirstRedirectDirectoryAsStaticDialStringDirectoryPathImpl(final RoutingDomainRouteFilterPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		@SuppressWarnings("unchecked")
		public RoutingDomainRouteFilterPath<RE, BOE, ?> getParentPath() {
			return (RoutingDomainRouteFilterPath<RE, BOE, ?>) super.getParentPath();
		}

		/**
		 * Searches staticDialStringDirectories.
		 */
		@Override
		public PbOptional<StaticDialStringDirectory> getElement(final ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).staticDialStringDirectories().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		/**
		 * Same first-redirect getter as the other four variants, so all five see the same name and
		 * differ only in the table.
		 */
		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			final PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getFirstRedirectDirectoryName();
			}
			return PbOptional.empty();
		}

		@Override
		public FirstRedirectDirectoryAsStaticDialStringDirectoryPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName,
				final ConfigStatusConfiguration configuration) {
			final RoutingDomainRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new FirstRedirectDirectoryAsStaticDialStringDirectoryPathImpl<>(newParentPath);
		}

	}

	/**
	 * First-redirect directory name treated as a static user directory.
	 */
	final class FirstRedirectDirectoryAsStaticUserDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubStaticUserDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {
		public final static String QUALIFIER = TelephonyRouterRouteFilter.Values.FIRST_REDIRECT_DIRECTORY_NAME.getAddress().toString();

		FirstRedirectDirectoryAsStaticUserDirectoryPathImpl(final RoutingDomainRouteFilterPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		@SuppressWarnings("unchecked")
		public RoutingDomainRouteFilterPath<RE, BOE, ?> getParentPath() {
			return (RoutingDomainRouteFilterPath<RE, BOE, ?>) super.getParentPath();
		}

		/**
		 * Searches staticUserDirectories for the first-redirect name.
		 */
		@Override
		public PbOptional<StaticUserDirectory> getElement(final ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).staticUserDirectories().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			final PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getFirstRedirectDirectoryName();
			}
			return PbOptional.empty();
		}

		/**
		 * Keeps no state beyond the parent, so nothing besides the parent needs to be carried
		 * over.
		 */
		@Override
		public FirstRedirectDirectoryAsStaticUserDirectoryPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName,
				final ConfigStatusConfiguration configuration) {
			final RoutingDomainRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new FirstRedirectDirectoryAsStaticUserDirectoryPathImpl<>(newParentPath);
		}

	}

	/**
	 * Last-redirect variants start here. This one reads getLastRedirectDirectoryName and searches
	 * aggregate directories.
	 */
	final class LastRedirectDirectoryAsAggregateDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubAggregateDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {
		/**
		 * Derived from LAST_REDIRECT_DIRECTORY_NAME, which keeps it apart from the first-redirect
		 * qualifier.
		 */
		public final static String QUALIFIER = TelephonyRouterRouteFilter.Values.LAST_REDIRECT_DIRECTORY_NAME.getAddress().toString();

		LastRedirectDirectoryAsAggregateDirectoryPathImpl(final RoutingDomainRouteFilterPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		@SuppressWarnings("unchecked")
		public RoutingDomainRouteFilterPath<RE, BOE, ?> getParentPath() {
			return (RoutingDomainRouteFilterPath<RE, BOE, ?>) super.getParentPath();
		}

		/**
		 * Aggregate lookup keyed by the last-redirect name.
		 */
		@Override
		public PbOptional<AggregateDirectory> getElement(final ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).aggregateDirectorys().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		/**
		 * Passes on the filter's optional last-redirect name, or empty when the filter is missing.
		 */
		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			final PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getLastRedirectDirectoryName();
			}
			return PbOptional.empty();
		}

		@Override
		public LastRedirectDirectoryAsAggregateDirectoryPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
			final RoutingDomainRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new LastRedirectDirectoryAsAggregateDirectoryPathImpl<>(newParentPath);
		}

	}

	/**
	 * Last-redirect directory name resolved among LDAP directories.
	 */
	final class LastRedirectDirectoryAsLdapDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubLdapDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {
		public final static String QUALIFIER = TelephonyRouterRouteFilter.Values.LAST_REDIRECT_DIRECTORY_NAME.getAddress().toString();

		LastRedirectDirectoryAsLdapDirectoryPathImpl(final RoutingDomainRouteFilterPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		@SuppressWarnings("unchecked")
		public RoutingDomainRouteFilterPath<RE, BOE, ?> getParentPath() {
			return (RoutingDomainRouteFilterPath<RE, BOE, ?>) super.getParentPath();
		}

		/**
		 * Searches ldapDirectories.
		 */
		@Override
		public PbOptional<LdapDirectory> getElement(final ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).ldapDirectories().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			final PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getLastRedirectDirectoryName();
			}
			return PbOptional.empty();
		}

		/**
		 * Rewraps the relocated parent in the same LDAP last-redirect path.
		 */
		@Override
		public LastRedirectDirectoryAsLdapDirectoryPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
			final RoutingDomainRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new LastRedirectDirectoryAsLdapDirectoryPathImpl<>(newParentPath);
		}

	}

	/**
	 * Last-redirect directory name resolved among SIP registrars.
	 */
	final class LastRedirectDirectoryAsSipRegistrarStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubSipRegistrarPathImpl<RE, BOE, TelephonyRouterRouteFilter> {
		public final static String QUALIFIER = TelephonyRouterRouteFilter.Values.LAST_REDIRECT_DIRECTORY_NAME.getAddress().toString();

		LastRedirectDirectoryAsSipRegistrarStackPathImpl(final RoutingDomainRouteFilterPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		@SuppressWarnings("unchecked")
		public RoutingDomainRouteFilterPath<RE, BOE, ?> getParentPath() {
			return (RoutingDomainRouteFilterPath<RE, BOE, ?>) super.getParentPath();
		}

		/**
		 * Searches sipRegistrars for the last-redirect name.
		 */
		@Override
		public PbOptional<SipRegistrar> getElement(final ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).sipRegistrars().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		/**
		 * Depends on the parent returning a filter for this configuration; otherwise the name is
		 * empty without further checks.
		 */
		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			final PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getLastRedirectDirectoryName();
			}
			return PbOptional.empty();
		}

		@Override
		public LastRedirectDirectoryAsSipRegistrarStackPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
			final RoutingDomainRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new LastRedirectDirectoryAsSipRegistrarStackPathImpl<>(newParentPath);
		}

	}

	/**
	 * Last-redirect directory name treated as a static dial-string directory.
	 */
	final class LastRedirectDirectoryAsStaticDialStringDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubStaticDialStringDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {
		public final static String QUALIFIER = TelephonyRouterRouteFilter.Values.LAST_REDIRECT_DIRECTORY_NAME.getAddress().toString();

		LastRedirectDirectoryAsStaticDialStringDirectoryPathImpl(final RoutingDomainRouteFilterPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		@SuppressWarnings("unchecked")
		public RoutingDomainRouteFilterPath<RE, BOE, ?> getParentPath() {
			return (RoutingDomainRouteFilterPath<RE, BOE, ?>) super.getParentPath();
		}

		/**
		 * Searches staticDialStringDirectories.
		 */
		@Override
		public PbOptional<StaticDialStringDirectory> getElement(final ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).staticDialStringDirectories().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			final PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getLastRedirectDirectoryName();
			}
			return PbOptional.empty();
		}

		/**
		 * The parent's relocate picks the new base object; this path only follows it.
		 */
		@Override
		public LastRedirectDirectoryAsStaticDialStringDirectoryPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName,
				final ConfigStatusConfiguration configuration) {
			final RoutingDomainRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new LastRedirectDirectoryAsStaticDialStringDirectoryPathImpl<>(newParentPath);
		}

	}

	/**
	 * Last-redirect directory name treated as a static user directory.
	 */
	final class LastRedirectDirectoryAsStaticUserDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubStaticUserDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {
		public final static String QUALIFIER = TelephonyRouterRouteFilter.Values.LAST_REDIRECT_DIRECTORY_NAME.getAddress().toString();

		LastRedirectDirectoryAsStaticUserDirectoryPathImpl(final RoutingDomainRouteFilterPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		@SuppressWarnings("unchecked")
		public RoutingDomainRouteFilterPath<RE, BOE, ?> getParentPath() {
			return (RoutingDomainRouteFilterPath<RE, BOE, ?>) super.getParentPath();
		}

		/**
		 * Searches staticUserDirectories for the last-redirect name.
		 */
		@Override
		public PbOptional<StaticUserDirectory> getElement(final ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).staticUserDirectories().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		/**
		 * Reads getLastRedirectDirectoryName from the freshly resolved filter.
		 */
		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			final PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getLastRedirectDirectoryName();
			}
			return PbOptional.empty();
		}

		@Override
		public LastRedirectDirectoryAsStaticUserDirectoryPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
			final RoutingDomainRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new LastRedirectDirectoryAsStaticUserDirectoryPathImpl<>(newParentPath);
		}

	}

	/**
	 * Transferrer variants start here. This one reads getTransferrerDirectoryName and searches
	 * aggregate directories.
	 */
	final class TransferrerDirectoryAsAggregateDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubAggregateDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {
		/**
		 * Derived from TRANSFERRER_DIRECTORY_NAME and shared by the five transferrer variants.
		 */
		public final static String QUALIFIER = TelephonyRouterRouteFilter.Values.TRANSFERRER_DIRECTORY_NAME.getAddress().toString();

		TransferrerDirectoryAsAggregateDirectoryPathImpl(final RoutingDomainRouteFilterPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		@SuppressWarnings("unchecked")
		public RoutingDomainRouteFilterPath<RE, BOE, ?> getParentPath() {
			return (RoutingDomainRouteFilterPath<RE, BOE, ?>) super.getParentPath();
		}

		/**
		 * Aggregate lookup keyed by the transferrer name.
		 */
		@Override
		public PbOptional<AggregateDirectory> getElement(final ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).aggregateDirectorys().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		/**
		 * Returns the filter's optional transferrer name when the parent resolves, else empty.
		 */
		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			final PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getTransferrerDirectoryName();
			}
			return PbOptional.empty();
		}

		@Override
		public TransferrerDirectoryAsAggregateDirectoryPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
			final RoutingDomainRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new TransferrerDirectoryAsAggregateDirectoryPathImpl<>(newParentPath);
		}

	}

	/**
	 * Transferrer directory name resolved among LDAP directories.
	 */
	final class TransferrerDirectoryAsLdapDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubLdapDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {
		public final static String QUALIFIER = TelephonyRouterRouteFilter.Values.TRANSFERRER_DIRECTORY_NAME.getAddress().toString();

		TransferrerDirectoryAsLdapDirectoryPathImpl(final RoutingDomainRouteFilterPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		@SuppressWarnings("unchecked")
		public RoutingDomainRouteFilterPath<RE, BOE, ?> getParentPath() {
			return (RoutingDomainRouteFilterPath<RE, BOE, ?>) super.getParentPath();
		}

		/**
		 * Searches ldapDirectories.
		 */
		@Override
		public PbOptional<LdapDirectory> getElement(final ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).ldapDirectories().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			final PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getTransferrerDirectoryName();
			}
			return PbOptional.empty();
		}

		/**
		 * New instance over the relocated parent; the original path is left unchanged.
		 */
		@Override
		public TransferrerDirectoryAsLdapDirectoryPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
			final RoutingDomainRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new TransferrerDirectoryAsLdapDirectoryPathImpl<>(newParentPath);
		}

	}

	/**
	 * Transferrer directory name resolved among SIP registrars.
	 */
	final class TransferrerDirectoryAsSipRegistrarStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubSipRegistrarPathImpl<RE, BOE, TelephonyRouterRouteFilter> {
		public final static String QUALIFIER = TelephonyRouterRouteFilter.Values.TRANSFERRER_DIRECTORY_NAME.getAddress().toString();

		TransferrerDirectoryAsSipRegistrarStackPathImpl(final RoutingDomainRouteFilterPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		@SuppressWarnings("unchecked")
		public RoutingDomainRouteFilterPath<RE, BOE, ?> getParentPath() {
			return (RoutingDomainRouteFilterPath<RE, BOE, ?>) super.getParentPath();
		}

		/**
		 * Searches sipRegistrars for the transferrer name.
		 */
		@Override
		public PbOptional<SipRegistrar> getElement(final ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).sipRegistrars().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		/**
		 * Same parent-then-getter pattern as every directory path; only the getter differs between
		 * roles.
		 */
		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			final PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getTransferrerDirectoryName();
			}
			return PbOptional.empty();
		}

		@Override
		public TransferrerDirectoryAsSipRegistrarStackPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
			final RoutingDomainRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new TransferrerDirectoryAsSipRegistrarStackPathImpl<>(newParentPath);
		}

	}

	/**
	 * Transferrer directory name treated as a static dial-string directory.
	 */
	final class TransferrerDirectoryAsStaticDialStringDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubStaticDialStringDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {
		public final static String QUALIFIER = TelephonyRouterRouteFilter.Values.TRANSFERRER_DIRECTORY_NAME.getAddress().toString();

		TransferrerDirectoryAsStaticDialStringDirectoryPathImpl(final RoutingDomainRouteFilterPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		@SuppressWarnings("unchecked")
		public RoutingDomainRouteFilterPath<RE, BOE, ?> getParentPath() {
			return (RoutingDomainRouteFilterPath<RE, BOE, ?>) super.getParentPath();
		}

		/**
		 * Searches staticDialStringDirectories.
		 */
		@Override
		public PbOptional<StaticDialStringDirectory> getElement(final ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).staticDialStringDirectories().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			final PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getTransferrerDirectoryName();
			}
			return PbOptional.empty();
		}

		/**
		 * Keeps the dial-string table choice through relocation, because that choice lives in the
		 * class.
		 */
		@Override
		public TransferrerDirectoryAsStaticDialStringDirectoryPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName,
				final ConfigStatusConfiguration configuration) {
			final RoutingDomainRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new TransferrerDirectoryAsStaticDialStringDirectoryPathImpl<>(newParentPath);
		}

	}

	/**
	 * Transferrer directory name treated as a static user directory, the last of the thirty
	 * directory variants.
	 */
	final class TransferrerDirectoryAsStaticUserDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubStaticUserDirectoryPathImpl<RE, BOE, TelephonyRouterRouteFilter> {
		public final static String QUALIFIER = TelephonyRouterRouteFilter.Values.TRANSFERRER_DIRECTORY_NAME.getAddress().toString();

		TransferrerDirectoryAsStaticUserDirectoryPathImpl(final RoutingDomainRouteFilterPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		@SuppressWarnings("unchecked")
		public RoutingDomainRouteFilterPath<RE, BOE, ?> getParentPath() {
			return (RoutingDomainRouteFilterPath<RE, BOE, ?>) super.getParentPath();
		}

		/**
		 * Searches staticUserDirectories for the transferrer name.
		 */
		@Override
		public PbOptional<StaticUserDirectory> getElement(final ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).staticUserDirectories().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		/**
		 * Empty when there is no filter or no transferrer name; otherwise the filter's own
		 * optional.
		 */
		@Override
		public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
			final PbOptional<TelephonyRouterRouteFilter> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				return parentObject.get().getTransferrerDirectoryName();
			}
			return PbOptional.empty();
		}

		/**
		 * Relocates the parent and rebuilds, as every nested path in this interface does.
		 */
		@Override
		public TransferrerDirectoryAsStaticUserDirectoryPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
			final RoutingDomainRouteFilterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
			return new TransferrerDirectoryAsStaticUserDirectoryPathImpl<>(newParentPath);
		}

	}

}
