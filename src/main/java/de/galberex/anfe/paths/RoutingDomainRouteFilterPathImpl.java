/*
 * Gives a telephony-router route filter a way to navigate to its related sub-paths: its condition,
 * its source and destination telephony stacks, and six directory roles (source, destination,
 * asserted, first redirect, last redirect, transferrer). Each role has five factory methods, one
 * per directory kind, and each factory returns a new path object bound to this filter path. Each
 * role also has a resolver that, given a staged configuration, probes those factories in a fixed
 * order and returns the first path whose element is present there. No state is kept here: every
 * call builds fresh path objects, and only the parent path reaches the superclass.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteFilter;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbOptional;

/**
 * Implementation of {@link RoutingDomainRouteFilterPath}.
 *
 * @param <RE>
 *            Route Element
 * @param <BOE>
 *            Base Object Element
 * @param <PE>
 *            Parent Element
 */
public abstract class RoutingDomainRouteFilterPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
		extends SubObjectBasedChildPathImpl<RE, BOE, PE, TelephonyRouterRouteFilter>
		implements RoutingDomainRouteFilterPath<RE, BOE, PE> {

	/**
	 * The constructor is package-private, so only classes in this package can subclass it. The
	 * parent path is handed straight to the superclass, which resolves the route filter under that
	 * parent's object.
	 */
	RoutingDomainRouteFilterPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
		super(parentPath);
	}

	/**
	 * This is re-declared abstract with a covariant return type, so callers that relocate a filter
	 * path keep this type and its directory resolvers without casting. Each concrete subclass
	 * decides how the name and parent element rebuild it.
	 */
	@Override
	public abstract RoutingDomainRouteFilterPathImpl<RE, BOE, PE> relocate(CsObjectRecordName path, ConfigStatusConfiguration parentElement);

	/**
	 * A new condition path wraps this filter path on every call. Nothing is cached, so two calls
	 * give two distinct objects.
	 */
	@Override
	public final SubConditionPath<RE, BOE, TelephonyRouterRouteFilter> conditionPath() {
		return new ConditionPathImpl<>(this);
	}

	/**
	 * The record name is passed through unchanged to pick which telephony stack the source path
	 * addresses. Unlike the directory factories, this method takes the name from the caller
	 * instead of deriving it from the filter.
	 */
	@Override
	public final SubTelephonyStackPath<RE, BOE, TelephonyRouterRouteFilter> sourceTelephonyStackPath(CsObjectRecordName path) {
		return new SourceTelephonyStackPathImpl<>(this, path);
	}

	/**
	 * This mirrors the source stack factory, but builds the destination-side implementation with
	 * the same name handling.
	 */
	@Override
	public final SubTelephonyStackPath<RE, BOE, TelephonyRouterRouteFilter> destinationTelephonyStackPath(CsObjectRecordName path) {
		return new DestinationTelephonyStackPathImpl<>(this, path);
	}

	/**
	 * The five candidates are tried in a fixed order: aggregate, LDAP, SIP registrar, static dial
	 * string, static user. The first whose element is present in the stager wins. For example, if
	 * the stager holds no aggregate directory for the source but does hold an LDAP one, the first
	 * check fails and the second returns the LDAP path; the last three are never built or checked.
	 * If several kinds are present, the earlier one in this order shadows the rest.
	 */
	@Override
	public final PbOptional<? extends SubDirectoryPath<RE, BOE, TelephonyRouterRouteFilter, ?>> sourceDirectoryPath(ConfigStatusConfiguration stager) {
		// The variable is typed as the common directory supertype, so one local can hold each
		// specialised candidate in turn.
		SubDirectoryPath<RE, BOE, TelephonyRouterRouteFilter, ?> path = sourceDirectoryAsAggregateDirectoryPath();
		if (path.getElement(stager).isPresent()) {
			return PbOptional.of(path);
		}
		path = sourceDirectoryAsLdapDirectoryPath();
		if (path.getElement(stager).isPresent()) {
			return PbOptional.of(path);
		}
		path = sourceDirectoryAsSipRegistrarStackPath();
		if (path.getElement(stager).isPresent()) {
			return PbOptional.of(path);
		}
		path = sourceDirectoryAsStaticDialStringDirectoryPath();
		if (path.getElement(stager).isPresent()) {
			return PbOptional.of(path);
		}
		path = sourceDirectoryAsStaticUserDirectoryPath();
		if (path.getElement(stager).isPresent()) {
			return PbOptional.of(path);
		}
		// This is reached only when none of the five lookups finds an element, so an empty result
		// means "no source directory in this stager". It does not mean the filter itself is
		// missing.
		return PbOptional.empty();
	}

	/**
	 * Each of the five source factories below builds its path from this filter alone, with no
	 * stager check. The returned path may therefore point at an element that does not exist; use
	 * the resolver above when presence matters.
	 */
	@Override
	public final SubAggregateDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> sourceDirectoryAsAggregateDirectoryPath() {
		return new SourceDirectoryAsAggregateDirectoryPathImpl<>(this);
	}

	@Override
	public final SubLdapDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> sourceDirectoryAsLdapDirectoryPath() {
		return new SourceDirectoryAsLdapDirectoryPathImpl<>(this);
	}

	@Override
	public final SubSipRegistrarPath<RE, BOE, TelephonyRouterRouteFilter> sourceDirectoryAsSipRegistrarStackPath() {
		return new SourceDirectoryAsSipRegistrarStackPathImpl<>(this);
	}

	@Override
	public final SubStaticDialStringDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> sourceDirectoryAsStaticDialStringDirectoryPath() {
		return new SourceDirectoryAsStaticDialStringDirectoryPathImpl<>(this);
	}

	@Override
	public final SubStaticUserDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> sourceDirectoryAsStaticUserDirectoryPath() {
		return new SourceDirectoryAsStaticUserDirectoryPathImpl<>(this);
	}

	/**
	 * This uses the same probe order and first-present rule as the source resolver, but through
	 * the destination factories. Changing the order here changes which kind wins when more than
	 * one is configured.
	 */
	@Override
	public final PbOptional<? extends SubDirectoryPath<RE, BOE, TelephonyRouterRouteFilter, ?>> destinationDirectoryPath(ConfigStatusConfiguration stager) {
		SubDirectoryPath<RE, BOE, TelephonyRouterRouteFilter, ?> path = destinationDirectoryAsAggregateDirectoryPath();
		if (path.getElement(stager).isPresent()) {
			return PbOptional.of(path);
		}
		path = destinationDirectoryAsLdapDirectoryPath();
		if (path.getElement(stager).isPresent()) {
			return PbOptional.of(path);
		}
		path = destinationDirectoryAsSipRegistrarStackPath();
		if (path.getElement(stager).isPresent()) {
			return PbOptional.of(path);
		}
		path = destinationDirectoryAsStaticDialStringDirectoryPath();
		if (path.getElement(stager).isPresent()) {
			return PbOptional.of(path);
		}
		path = destinationDirectoryAsStaticUserDirectoryPath();
		if (path.getElement(stager).isPresent()) {
			return PbOptional.of(path);
		}
		return PbOptional.empty();
	}

	/**
	 * Like the source factories, these destination paths are created unconditionally; the resolver
	 * above calls them one at a time until a lookup succeeds.
	 */
	@Override
	public final SubAggregateDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> destinationDirectoryAsAggregateDirectoryPath() {
		return new DestinationDirectoryAsAggregateDirectoryPathImpl<>(this);
	}

	@Override
	public final SubLdapDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> destinationDirectoryAsLdapDirectoryPath() {
		return new DestinationDirectoryAsLdapDirectoryPathImpl<>(this);
	}

	@Override
	public final SubSipRegistrarPath<RE, BOE, TelephonyRouterRouteFilter> destinationDirectoryAsSipRegistrarStackPath() {
		return new DestinationDirectoryAsSipRegistrarStackPathImpl<>(this);
	}

	@Override
	public final SubStaticDialStringDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> destinationDirectoryAsStaticDialStringDirectoryPath() {
		return new DestinationDirectoryAsStaticDialStringDirectoryPathImpl<>(this);
	}

	@Override
	public final SubStaticUserDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> destinationDirectoryAsStaticUserDirectoryPath() {
		return new DestinationDirectoryAsStaticUserDirectoryPathImpl<>(this);
	}

	/**
	 * This resolves the asserted directory in the usual order: aggregate, LDAP, SIP registrar,
	 * static dial string, static user. With a stager that has nothing for this role, all five
	 * lookups run and the result is empty.
	 */
	@Override
	public final PbOptional<? extends SubDirectoryPath<RE, BOE, TelephonyRouterRouteFilter, ?>> assertedDirectoryPath(ConfigStatusConfiguration stager) {
		SubDirectoryPath<RE, BOE, TelephonyRouterRouteFilter, ?> path = assertedDirectoryAsAggregateDirectoryPath();
		if (path.getElement(stager).isPresent()) {
			return PbOptional.of(path);
		}
		path = assertedDirectoryAsLdapDirectoryPath();
		if (path.getElement(stager).isPresent()) {
			return PbOptional.of(path);
		}
		path = assertedDirectoryAsSipRegistrarStackPath();
		if (path.getElement(stager).isPresent()) {
			return PbOptional.of(path);
		}
		path = assertedDirectoryAsStaticDialStringDirectoryPath();
		if (path.getElement(stager).isPresent()) {
			return PbOptional.of(path);
		}
		path = assertedDirectoryAsStaticUserDirectoryPath();
		if (path.getElement(stager).isPresent()) {
			return PbOptional.of(path);
		}
		return PbOptional.empty();
	}

	/**
	 * The asserted-role factories return new path objects on each call. The resolver relies on
	 * each one being cheap to build, since it may create up to five before it finds a match.
	 */
	@Override
	public final SubAggregateDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> assertedDirectoryAsAggregateDirectoryPath() {
		return new AssertedDirectoryAsAggregateDirectoryPathImpl<>(this);
	}

	@Override
	public final SubLdapDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> assertedDirectoryAsLdapDirectoryPath() {
		return new AssertedDirectoryAsLdapDirectoryPathImpl<>(this);
	}

	@Override
	public final SubSipRegistrarPath<RE, BOE, TelephonyRouterRouteFilter> assertedDirectoryAsSipRegistrarStackPath() {
		return new AssertedDirectoryAsSipRegistrarStackPathImpl<>(this);
	}

	@Override
	public final SubStaticDialStringDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> assertedDirectoryAsStaticDialStringDirectoryPath() {
		return new AssertedDirectoryAsStaticDialStringDirectoryPathImpl<>(this);
	}

	@Override
	public final SubStaticUserDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> assertedDirectoryAsStaticUserDirectoryPath() {
		return new AssertedDirectoryAsStaticUserDirectoryPathImpl<>(this);
	}

	/**
	 * This resolves the first-redirect directory by calling getElement on each candidate in turn.
	 * At most five lookups run, and the search stops at the first present element.
	 */
	@Override
	public final PbOptional<? extends SubDirectoryPath<RE, BOE, TelephonyRouterRouteFilter, ?>> firstRedirectDirectoryPath(ConfigStatusConfiguration stager) {
		SubDirectoryPath<RE, BOE, TelephonyRouterRouteFilter, ?> path = firstRedirectDirectoryAsAggregateDirectoryPath();
		if (path.getElement(stager).isPresent()) {
			return PbOptional.of(path);
		}
		path = firstRedirectDirectoryAsLdapDirectoryPath();
		if (path.getElement(stager).isPresent()) {
			return PbOptional.of(path);
		}
		path = firstRedirectDirectoryAsSipRegistrarStackPath();
		if (path.getElement(stager).isPresent()) {
			return PbOptional.of(path);
		}
		path = firstRedirectDirectoryAsStaticDialStringDirectoryPath();
		if (path.getElement(stager).isPresent()) {
			return PbOptional.of(path);
		}
		path = firstRedirectDirectoryAsStaticUserDirectoryPath();
		if (path.getElement(stager).isPresent()) {
			return PbOptional.of(path);
		}
		return PbOptional.empty();
	}

	/**
	 * These first-redirect factories are the candidates probed above. A new directory kind would
	 * need a factory here and a matching step in the resolver.
	 */
	@Override
	public final SubAggregateDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> firstRedirectDirectoryAsAggregateDirectoryPath() {
		return new FirstRedirectDirectoryAsAggregateDirectoryPathImpl<>(this);
	}

	@Override
	public final SubLdapDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> firstRedirectDirectoryAsLdapDirectoryPath() {
		return new FirstRedirectDirectoryAsLdapDirectoryPathImpl<>(this);
	}

	@Override
	public final SubSipRegistrarPath<RE, BOE, TelephonyRouterRouteFilter> firstRedirectDirectoryAsSipRegistrarStackPath() {
		return new FirstRedirectDirectoryAsSipRegistrarStackPathImpl<>(this);
	}

	@Override
	public final SubStaticDialStringDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> firstRedirectDirectoryAsStaticDialStringDirectoryPath() {
		return new FirstRedirectDirectoryAsStaticDialStringDirectoryPathImpl<>(this);
	}

	@Override
	public final SubStaticUserDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> firstRedirectDirectoryAsStaticUserDirectoryPath() {
		return new FirstRedirectDirectoryAsStaticUserDirectoryPathImpl<>(this);
	}

	/**
	 * This resolves the last-redirect directory with the same first-present rule. It is
	 * independent of the first-redirect resolver, so the two roles can resolve to different
	 * directory kinds in the same stager.
	 */
	@Override
	public final PbOptional<? extends SubDirectoryPath<RE, BOE, TelephonyRouterRouteFilter, ?>> lastRedirectDirectoryPath(ConfigStatusConfiguration stager) {
		SubDirectoryPath<RE, BOE, TelephonyRouterRouteFilter, ?> path = lastRedirectDirectoryAsAggregateDirectoryPath();
		if (path.getElement(stager).isPresent()) {
			return PbOptional.of(path);
		}
		path = lastRedirectDirectoryAsLdapDirectoryPath();
		if (path.getElement(stager).isPresent()) {
			return PbOptional.of(path);
		}
		path = lastRedirectDirectoryAsSipRegistrarStackPath();
		if (path.getElement(stager).isPresent()) {
			return PbOptional.of(path);
		}
		path = lastRedirectDirectoryAsStaticDialStringDirectoryPath();
		if (path.getElement(stager).isPresent()) {
			return PbOptional.of(path);
		}
		path = lastRedirectDirectoryAsStaticUserDirectoryPath();
		if (path.getElement(stager).isPresent()) {
			return PbOptional.of(path);
		}
		return PbOptional.empty();
	}

	/**
	 * These last-redirect factories build paths bound to this filter. Their existence is checked
	 * only when the resolver or a caller asks the stager.
	 */
	@Override
	public final SubAggregateDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> lastRedirectDirectoryAsAggregateDirectoryPath() {
		return new LastRedirectDirectoryAsAggregateDirectoryPathImpl<>(this);
	}

	@Override
	public final SubLdapDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> lastRedirectDirectoryAsLdapDirectoryPath() {
		return new LastRedirectDirectoryAsLdapDirectoryPathImpl<>(this);
	}

	@Override
	public final SubSipRegistrarPath<RE, BOE, TelephonyRouterRouteFilter> lastRedirectDirectoryAsSipRegistrarStackPath() {
		return new LastRedirectDirectoryAsSipRegistrarStackPathImpl<>(this);
	}

	@Override
	public final SubStaticDialStringDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> lastRedirectDirectoryAsStaticDialStringDirectoryPath() {
		return new LastRedirectDirectoryAsStaticDialStringDirectoryPathImpl<>(this);
	}

	@Override
	public final SubStaticUserDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> lastRedirectDirectoryAsStaticUserDirectoryPath() {
		return new LastRedirectDirectoryAsStaticUserDirectoryPathImpl<>(this);
	}

	/**
	 * This resolves the transferrer directory, the last of the six roles, with the same order and
	 * the same empty result when nothing matches.
	 */
	@Override
	public final PbOptional<? extends SubDirectoryPath<RE, BOE, TelephonyRouterRouteFilter, ?>> transferrerDirectoryPath(ConfigStatusConfiguration stager) {
		SubDirectoryPath<RE, BOE, TelephonyRouterRouteFilter, ?> path = transferrerDirectoryAsAggregateDirectoryPath();
		if (path.getElement(stager).isPresent()) {
			return PbOptional.of(path);
		}
		path = transferrerDirectoryAsLdapDirectoryPath();
		if (path.getElement(stager).isPresent()) {
			return PbOptional.of(path);
		}
		path = transferrerDirectoryAsSipRegistrarStackPath();
		if (path.getElement(stager).isPresent()) {
			return PbOptional.of(path);
		}
		path = transferrerDirectoryAsStaticDialStringDirectoryPath();
		if (path.getElement(stager).isPresent()) {
			return PbOptional.of(path);
		}
		path = transferrerDirectoryAsStaticUserDirectoryPath();
		if (path.getElement(stager).isPresent()) {
			return PbOptional.of(path);
		}
		return PbOptional.empty();
	}

	/**
	 * These transferrer factories follow the pattern of the other roles: one new implementation
	 * object per call, each bound to this filter path.
	 */
	@Override
	public final SubAggregateDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> transferrerDirectoryAsAggregateDirectoryPath() {
		return new TransferrerDirectoryAsAggregateDirectoryPathImpl<>(this);
	}

	@Override
	public final SubLdapDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> transferrerDirectoryAsLdapDirectoryPath() {
		return new TransferrerDirectoryAsLdapDirectoryPathImpl<>(this);
	}

	@Override
	public final SubSipRegistrarPath<RE, BOE, TelephonyRouterRouteFilter> transferrerDirectoryAsSipRegistrarStackPath() {
		return new TransferrerDirectoryAsSipRegistrarStackPathImpl<>(this);
	}

	@Override
	public final SubStaticDialStringDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> transferrerDirectoryAsStaticDialStringDirectoryPath() {
		return new TransferrerDirectoryAsStaticDialStringDirectoryPathImpl<>(this);
	}

	/**
	 * This is the last candidate in the transferrer resolver, so a static user directory is chosen
	 * only when no other kind is present.
	 */
	@Override
	public final SubStaticUserDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> transferrerDirectoryAsStaticUserDirectoryPath() {
		return new TransferrerDirectoryAsStaticUserDirectoryPathImpl<>(this);
	}

}
