/*
 * Describes the path from a route-establish record to the directory named by its fork directory
 * field, in five typed forms. Each nested class takes a route-establish path as its parent. Its
 * getName asks that parent for its element and reads the fork directory name from it. Its
 * getElement then looks that name up in the one object table matching the class's own type.
 * relocate moves the parent first and wraps the result in a fresh child of the same class, so the
 * child follows the parent to its new base object.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.aggregate_directory.AggregateDirectory;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.ldap_directory.LdapDirectory;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteEstablish;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.static_dial_string_directory.StaticDialStringDirectory;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectory;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbOptional;

/**
 * Path to a {@link RoutingDomainRouteEstablish}.
 */
public interface RoutingDomainRouteEstablishPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
		extends SubObjectBasedChildPath<RE, BOE, PE, TelephonyRouterRouteEstablish> {
	/**
	 * Narrows the return type so that a relocated route-establish path still offers the
	 * fork-directory methods declared below.
	 */
	@Override
	RoutingDomainRouteEstablishPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName,
			ConfigStatusConfiguration configuration);

	/**
	 * Returns whichever typed fork-directory path resolves to an element in the given
	 * configuration, or empty when none of the typings finds its target.
	 */
	PbOptional<? extends SubDirectoryPath<RE, BOE, TelephonyRouterRouteEstablish, ?>> forkDirectoryPath(
			ConfigStatusConfiguration configuration);

	/**
	 * Each of these factories yields a path that reads the same fork directory name but searches a
	 * different kind of directory table.
	 */
	SubAggregateDirectoryPath<RE, BOE, TelephonyRouterRouteEstablish> forkDirectoryAsAggregateDirectoryPath();

	SubLdapDirectoryPath<RE, BOE, TelephonyRouterRouteEstablish> forkDirectoryAsLdapDirectoryPath();

	SubSipRegistrarPath<RE, BOE, TelephonyRouterRouteEstablish> forkDirectoryAsSipRegistrarPath();

	SubStaticDialStringDirectoryPath<RE, BOE, TelephonyRouterRouteEstablish> forkDirectoryAsStaticDialStringDirectoryPath();

	SubStaticUserDirectoryPath<RE, BOE, TelephonyRouterRouteEstablish> forkDirectoryAsStaticUserDirectoryPath();

	/**
	 * Aggregate-directory typing of the fork directory: the route's fork directory name is
	 * resolved against the aggregate directory table.
	 */
	final class ForkDirectoryAsAggregateDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubAggregateDirectoryPathImpl<RE, BOE, TelephonyRouterRouteEstablish> {
		/**
		 * All five nested classes share this qualifier, taken from the address of the
		 * fork-directory-name field, because they are alternative typings of one field; only the
		 * class and its element type tell them apart.
		 */
		public static final String QUALIFIER = TelephonyRouterRouteEstablish.Values.FORK_DIRECTORY_NAME.getAddress()
				.toString();

		/**
		 * The parent must be a route-establish path, since getName reads the fork directory name
		 * from the parent's element.
		 */
		ForkDirectoryAsAggregateDirectoryPathImpl(RoutingDomainRouteEstablishPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		public RoutingDomainRouteEstablishPath<RE, BOE, ?> getParentPath() {
			RoutingDomainRouteEstablishPath<RE, BOE, ?> parentPath;
			// Narrows the inherited getter's result back to the route-establish type the
			// constructor takes, so getName and relocate can use its route-specific signatures.
			parentPath = (RoutingDomainRouteEstablishPath<RE, BOE, ?>) super.getParentPath();
			return parentPath;
		}

		@Override
		public PbOptional<AggregateDirectory> getElement(ConfigStatusConfiguration configuration) {
			// Resolves the name first, through the parent's element, and then searches the table,
			// so each call re-reads the parent route from the given configuration.
			return getObjectTable(configuration).aggregateDirectorys().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}


		/**
		 * Walks up one level: when the parent route resolves, its fork directory name is the
		 * result; when it does not, as with a route missing from this configuration, the name is
		 * empty.
		 */
		@Override
		public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
			PbOptional<TelephonyRouterRouteEstablish> parentObject;
			// The parent's element type is a wildcard here, so it is cast to the route-establish
			// record whose fork directory name is needed.
			parentObject = (PbOptional<TelephonyRouterRouteEstablish>) getParentPath().getElement(configuration);

			if (parentObject.isPresent()) {
				return parentObject.get().getForkDirectoryName();
			}

			return PbOptional.empty();
		}

		@Override
		public ForkDirectoryAsAggregateDirectoryPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
				ConfigStatusConfiguration configuration) {
			// This path holds no name of its own, so relocating means relocating the parent; the
			// new child re-derives the fork directory name from the moved route on every lookup.
			RoutingDomainRouteEstablishPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName,
					configuration);
			return new ForkDirectoryAsAggregateDirectoryPathImpl<>(newParentPath);
		}
	}

	/**
	 * LDAP-directory typing of the fork directory, identical to the aggregate form except for the
	 * table searched and the element type.
	 */
	final class ForkDirectoryAsLdapDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>> extends
			SubLdapDirectoryPathImpl<RE, BOE, TelephonyRouterRouteEstablish> {
		public static final String QUALIFIER = TelephonyRouterRouteEstablish.Values.FORK_DIRECTORY_NAME.getAddress()
				.toString();

		ForkDirectoryAsLdapDirectoryPathImpl(RoutingDomainRouteEstablishPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		/**
		 * Same narrowing as in the aggregate form, needed for the route-specific calls below.
		 */
		@Override
		public RoutingDomainRouteEstablishPath<RE, BOE, ?> getParentPath() {
			RoutingDomainRouteEstablishPath<RE, BOE, ?> parentPath;
			parentPath = (RoutingDomainRouteEstablishPath<RE, BOE, ?>) super.getParentPath();
			return parentPath;
		}

		@Override
		public PbOptional<LdapDirectory> getElement(ConfigStatusConfiguration configuration) {
			// Searches the LDAP directory table with the name derived from the parent route.
			return getObjectTable(configuration).ldapDirectories().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		/**
		 * Yields the parent route's fork directory name, or empty when the route does not resolve.
		 */
		@Override
		public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
			PbOptional<TelephonyRouterRouteEstablish> parentObject;
			parentObject = (PbOptional<TelephonyRouterRouteEstablish>) getParentPath().getElement(configuration);

			if (parentObject.isPresent()) {
				return parentObject.get().getForkDirectoryName();
			}

			return PbOptional.empty();
		}

		@Override
		public ForkDirectoryAsLdapDirectoryPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
				ConfigStatusConfiguration configuration) {
			// Relocates the parent and wraps it anew, keeping the LDAP typing.
			RoutingDomainRouteEstablishPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName,
					configuration);
			return new ForkDirectoryAsLdapDirectoryPathImpl<>(newParentPath);
		}
	}

	/**
	 * SIP-registrar typing of the fork directory, resolving the same name against the SIP
	 * registrar table.
	 */
	final class ForkDirectoryAsSipRegistrarPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>> extends
			SubSipRegistrarPathImpl<RE, BOE, TelephonyRouterRouteEstablish> {
		public static final String QUALIFIER = TelephonyRouterRouteEstablish.Values.FORK_DIRECTORY_NAME.getAddress()
				.toString();

		ForkDirectoryAsSipRegistrarPathImpl(RoutingDomainRouteEstablishPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		public RoutingDomainRouteEstablishPath<RE, BOE, ?> getParentPath() {
			RoutingDomainRouteEstablishPath<RE, BOE, ?> parentPath;
			parentPath = (RoutingDomainRouteEstablishPath<RE, BOE, ?>) super.getParentPath();
			return parentPath;
		}

		@Override
		public PbOptional<SipRegistrar> getElement(ConfigStatusConfiguration configuration) {
			// Name resolution goes through the parent route on each call, as in the other typings.
			return getObjectTable(configuration).sipRegistrars().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		/**
		 * Reads the fork directory name from the parent route when that route is present in the
		 * configuration.
		 */
		@Override
		public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
			PbOptional<TelephonyRouterRouteEstablish> parentObject;
			parentObject = (PbOptional<TelephonyRouterRouteEstablish>) getParentPath().getElement(configuration);

			if (parentObject.isPresent()) {
				return parentObject.get().getForkDirectoryName();
			}

			return PbOptional.empty();
		}

		@Override
		public ForkDirectoryAsSipRegistrarPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
				ConfigStatusConfiguration configuration) {
			// Relocates the parent and wraps it anew, keeping the SIP registrar typing.
			RoutingDomainRouteEstablishPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName,
					configuration);
			return new ForkDirectoryAsSipRegistrarPathImpl<>(newParentPath);
		}
	}

	/**
	 * Static dial string directory typing of the fork directory.
	 */
	final class ForkDirectoryAsStaticDialStringDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends SubStaticDialStringDirectoryPathImpl<RE, BOE, TelephonyRouterRouteEstablish> {
		public static final String QUALIFIER = TelephonyRouterRouteEstablish.Values.FORK_DIRECTORY_NAME.getAddress()
				.toString();

		ForkDirectoryAsStaticDialStringDirectoryPathImpl(RoutingDomainRouteEstablishPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		public RoutingDomainRouteEstablishPath<RE, BOE, ?> getParentPath() {
			RoutingDomainRouteEstablishPath<RE, BOE, ?> parentPath;
			parentPath = (RoutingDomainRouteEstablishPath<RE, BOE, ?>) super.getParentPath();
			return parentPath;
		}

		@Override
		public PbOptional<StaticDialStringDirectory> getElement(ConfigStatusConfiguration configuration) {
			// Searches the static dial string directory table with the name taken from the parent
			// route.
			return getObjectTable(configuration).staticDialStringDirectories().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		/**
		 * Empty when the parent route does not resolve; otherwise the route's fork directory name.
		 */
		@Override
		public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
			PbOptional<TelephonyRouterRouteEstablish> parentObject;
			parentObject = (PbOptional<TelephonyRouterRouteEstablish>) getParentPath().getElement(configuration);

			if (parentObject.isPresent()) {
				return parentObject.get().getForkDirectoryName();
			}

			return PbOptional.empty();
		}

		@Override
		public ForkDirectoryAsStaticDialStringDirectoryPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
				ConfigStatusConfiguration configuration) {
			// Relocates the parent and wraps it anew, keeping the static dial string typing.
			RoutingDomainRouteEstablishPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName,
					configuration);
			return new ForkDirectoryAsStaticDialStringDirectoryPathImpl<>(newParentPath);
		}
	}

	/**
	 * Static user directory typing of the fork directory, the last one tried by forkDirectoryPath.
	 */
	final class ForkDirectoryAsStaticUserDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>> extends
			SubStaticUserDirectoryPathImpl<RE, BOE, TelephonyRouterRouteEstablish> {
		public static final String QUALIFIER = TelephonyRouterRouteEstablish.Values.FORK_DIRECTORY_NAME.getAddress()
				.toString();

		ForkDirectoryAsStaticUserDirectoryPathImpl(RoutingDomainRouteEstablishPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		public RoutingDomainRouteEstablishPath<RE, BOE, ?> getParentPath() {
			RoutingDomainRouteEstablishPath<RE, BOE, ?> parentPath;
			parentPath = (RoutingDomainRouteEstablishPath<RE, BOE, ?>) super.getParentPath();
			return parentPath;
		}

		@Override
		public PbOptional<StaticUserDirectory> getElement(ConfigStatusConfiguration configuration) {
			// Searches the static user directory table with the name taken from the parent route.
			return getObjectTable(configuration).staticUserDirectories().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		/**
		 * Empty when the parent route does not resolve; otherwise the route's fork directory name.
		 */
		@Override
		public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
			PbOptional<TelephonyRouterRouteEstablish> parentObject;
			parentObject = (PbOptional<TelephonyRouterRouteEstablish>) getParentPath().getElement(configuration);

			if (parentObject.isPresent()) {
				return parentObject.get().getForkDirectoryName();
			}

			return PbOptional.empty();
		}

		@Override
		public ForkDirectoryAsStaticUserDirectoryPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
				ConfigStatusConfiguration configuration) {
			// Relocates the parent and wraps it anew, keeping the static user directory typing.
			RoutingDomainRouteEstablishPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName,
					configuration);
			return new ForkDirectoryAsStaticUserDirectoryPathImpl<>(newParentPath);
		}
	}
}
