/*
 * Supplies the shared fork-directory behaviour for route-establish paths. The five typed factories
 * each wrap this path as the parent, and forkDirectoryPath probes them in turn against a
 * configuration. Subclasses supply only relocate, which must return this implementation type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteEstablish;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbOptional;

public abstract class RoutingDomainRouteEstablishPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
		extends SubObjectBasedChildPathImpl<RE, BOE, PE, TelephonyRouterRouteEstablish>
		implements RoutingDomainRouteEstablishPath<RE, BOE, PE> {
	RoutingDomainRouteEstablishPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
		super(parentPath);
	}

	/**
	 * Covariant return, so a relocated path keeps the final fork-directory methods of this class.
	 */
	@Override
	public abstract RoutingDomainRouteEstablishPathImpl<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName,
			ConfigStatusConfiguration configuration);

	/**
	 * Probes the typings in a fixed order (aggregate, LDAP, SIP registrar, static dial string,
	 * static user) and returns the first whose element resolves. If the name exists in both the
	 * LDAP and static user tables, the LDAP path is returned and the later one is never tried.
	 * Each probe resolves the parent route again.
	 */
	@Override
	public final PbOptional<? extends SubDirectoryPath<RE, BOE, TelephonyRouterRouteEstablish, ?>> forkDirectoryPath(
			ConfigStatusConfiguration configuration) {
		SubDirectoryPath<RE, BOE, TelephonyRouterRouteEstablish, ?> result = forkDirectoryAsAggregateDirectoryPath();

		if (result.getElement(configuration).isPresent()) {
			return PbOptional.of(result);
		}

		result = forkDirectoryAsLdapDirectoryPath();

		if (result.getElement(configuration).isPresent()) {
			return PbOptional.of(result);
		}

		result = forkDirectoryAsSipRegistrarPath();

		if (result.getElement(configuration).isPresent()) {
			return PbOptional.of(result);
		}

		result = forkDirectoryAsStaticDialStringDirectoryPath();

		if (result.getElement(configuration).isPresent()) {
			return PbOptional.of(result);
		}

		result = forkDirectoryAsStaticUserDirectoryPath();

		if (result.getElement(configuration).isPresent()) {
			return PbOptional.of(result);
		}

		// Reached when none of the five typed paths resolves an element.
		return PbOptional.empty();
	}

	/**
	 * The factories only build path objects and read no configuration; passing this path lets the
	 * child derive its name from this route.
	 */
	@Override
	public final SubAggregateDirectoryPath<RE, BOE, TelephonyRouterRouteEstablish> forkDirectoryAsAggregateDirectoryPath() {
		return new ForkDirectoryAsAggregateDirectoryPathImpl<>(this);
	}

	@Override
	public final SubLdapDirectoryPath<RE, BOE, TelephonyRouterRouteEstablish> forkDirectoryAsLdapDirectoryPath() {
		return new ForkDirectoryAsLdapDirectoryPathImpl<>(this);
	}

	@Override
	public final SubSipRegistrarPath<RE, BOE, TelephonyRouterRouteEstablish> forkDirectoryAsSipRegistrarPath() {
		return new ForkDirectoryAsSipRegistrarPathImpl<>(this);
	}

	@Override
	public final SubStaticDialStringDirectoryPath<RE, BOE, TelephonyRouterRouteEstablish> forkDirectoryAsStaticDialStringDirectoryPath() {
		return new ForkDirectoryAsStaticDialStringDirectoryPathImpl<>(this);
	}

	@Override
	public final SubStaticUserDirectoryPath<RE, BOE, TelephonyRouterRouteEstablish> forkDirectoryAsStaticUserDirectoryPath() {
		return new ForkDirectoryAsStaticUserDirectoryPathImpl<>(this);
	}
}
