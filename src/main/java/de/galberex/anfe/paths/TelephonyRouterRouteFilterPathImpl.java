/*
 * Builds typed child paths below a telephony router route filter in a config status tree. Each
 * accessor creates a new child path object with this path as its parent, so nothing is cached and
 * repeated calls give distinct instances. Six directory roles (source, destination, asserted,
 * first redirect, last redirect, transferrer) each get one factory per directory kind. Each role
 * also gets a resolver that tries those factories against a ConfigStatusConfiguration in a fixed
 * order and returns the first one whose element exists. Subclasses supply only relocate, because
 * every other override here is final.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteFilter;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Abstract base for route filter paths. The fourth type argument to SubObjectBasedChildPathImpl is
 * TelephonyRouterRouteFilter, and every child path below is parameterised on it. RE and BOE pass
 * through to each child, while PE appears only on this level and its parent.
 */
public abstract class TelephonyRouterRouteFilterPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
    extends SubObjectBasedChildPathImpl<RE, BOE, PE, TelephonyRouterRouteFilter>
    implements TelephonyRouterRouteFilterPath<RE, BOE, PE> {

    /**
     * Package-private, so only classes in this package can extend or construct it. The parent must
     * be an object-based child path that shares RE, BOE and PE, with its own element type left
     * open.
     */
    TelephonyRouterRouteFilterPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        super(parentPath);
    }

    /**
     * Redeclared abstract with a return type narrowed to this class. Every concrete subclass must
     * implement it, and any result still offers the final child factories below.
     */
    @Override
    public abstract TelephonyRouterRouteFilterPathImpl<RE, BOE, PE> relocate(CsObjectRecordName configStatusObjectId,
                                                                             ConfigStatusConfiguration configStatusApi);

    /**
     * Returns a new condition path whose parent is this filter; no lookup against any
     * configuration happens here.
     */
    @Override
    public final SubConditionPath<RE, BOE, TelephonyRouterRouteFilter> conditionPath() {
        return new ConditionPathImpl<>(this);
    }

    /**
     * Unlike the directory factories, the telephony stack factories take the name of a config
     * status object, which is passed to the child together with this parent.
     */
    @Override
    public final SubTelephonyStackPath<RE, BOE, TelephonyRouterRouteFilter> sourceTelephonyStackPath(CsObjectRecordName configStatusObjectId) {
        return new SourceTelephonyStackPathImpl<>(this, configStatusObjectId);
    }

    /**
     * Same shape as the source stack factory; the two differ only in which child implementation
     * class they build.
     */
    @Override
    public final SubTelephonyStackPath<RE, BOE, TelephonyRouterRouteFilter> destinationTelephonyStackPath(CsObjectRecordName configStatusObjectId) {
        return new DestinationTelephonyStackPathImpl<>(this, configStatusObjectId);
    }

    /**
     * Finds which directory kind backs the source role by building each candidate path and asking
     * it for its element in the given configuration. The order is aggregate, LDAP, SIP registrar,
     * static dial string, static user. The first present element wins and the remaining candidates
     * are never queried. Example: if only the SIP registrar candidate resolves, three lookups run
     * and that path is returned. If none resolve, the result is empty.
     */
    @Override
    public final PbOptional<? extends SubDirectoryPath<RE, BOE, TelephonyRouterRouteFilter, ?>> sourceDirectoryPath(ConfigStatusConfiguration configStatusApi) {
        // The variable uses the shared SubDirectoryPath supertype with a wildcard last argument,
        // so each differently typed candidate can be stored in it in turn.
        SubDirectoryPath<RE, BOE, TelephonyRouterRouteFilter, ?> result = sourceDirectoryAsAggregateDirectoryPath();
        if (result.getElement(configStatusApi).isPresent()) {
            return PbOptional.of(result);
        }
        result = sourceDirectoryAsLdapDirectoryPath();
        if (result.getElement(configStatusApi).isPresent()) {
            return PbOptional.of(result);
        }
        result = sourceDirectoryAsSipRegistrarStackPath();
        if (result.getElement(configStatusApi).isPresent()) {
            return PbOptional.of(result);
        }
        result = sourceDirectoryAsStaticDialStringDirectoryPath();
        if (result.getElement(configStatusApi).isPresent()) {
            return PbOptional.of(result);
        }
        result = sourceDirectoryAsStaticUserDirectoryPath();
        if (result.getElement(configStatusApi).isPresent()) {
            return PbOptional.of(result);
        }
        // Reached only when all five lookups found nothing, so callers must handle the empty case
        // rather than assume a source directory exists.
        return PbOptional.empty();
    }

    /**
     * Builds the candidate without checking that the configuration holds an aggregate directory
     * there; use sourceDirectoryPath when the kind is not known in advance.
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
     * Tries destination candidates in the same order as the source resolver. When more than one
     * kind resolves, the earlier one in that order hides the later ones.
     */
    @Override
    public final PbOptional<? extends SubDirectoryPath<RE, BOE, TelephonyRouterRouteFilter, ?>> destinationDirectoryPath(ConfigStatusConfiguration configStatusApi) {
        SubDirectoryPath<RE, BOE, TelephonyRouterRouteFilter, ?> result = destinationDirectoryAsAggregateDirectoryPath();
        if (result.getElement(configStatusApi).isPresent()) {
            return PbOptional.of(result);
        }
        result = destinationDirectoryAsLdapDirectoryPath();
        if (result.getElement(configStatusApi).isPresent()) {
            return PbOptional.of(result);
        }
        result = destinationDirectoryAsSipRegistrarStackPath();
        if (result.getElement(configStatusApi).isPresent()) {
            return PbOptional.of(result);
        }
        result = destinationDirectoryAsStaticDialStringDirectoryPath();
        if (result.getElement(configStatusApi).isPresent()) {
            return PbOptional.of(result);
        }
        result = destinationDirectoryAsStaticUserDirectoryPath();
        if (result.getElement(configStatusApi).isPresent()) {
            return PbOptional.of(result);
        }
        // Empty only after all five destination candidates reported no element.
        return PbOptional.empty();
    }

    /**
     * Each destination factory returns a new, unchecked candidate, and the resolver above calls
     * them in its fixed order.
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
     * Asserted role resolver with the same order and early return as the other roles; each probe
     * costs one getElement call against configStatusApi.
     */
    @Override
    public final PbOptional<? extends SubDirectoryPath<RE, BOE, TelephonyRouterRouteFilter, ?>> assertedDirectoryPath(ConfigStatusConfiguration configStatusApi) {
        SubDirectoryPath<RE, BOE, TelephonyRouterRouteFilter, ?> result = assertedDirectoryAsAggregateDirectoryPath();
        if (result.getElement(configStatusApi).isPresent()) {
            return PbOptional.of(result);
        }
        result = assertedDirectoryAsLdapDirectoryPath();
        if (result.getElement(configStatusApi).isPresent()) {
            return PbOptional.of(result);
        }
        result = assertedDirectoryAsSipRegistrarStackPath();
        if (result.getElement(configStatusApi).isPresent()) {
            return PbOptional.of(result);
        }
        result = assertedDirectoryAsStaticDialStringDirectoryPath();
        if (result.getElement(configStatusApi).isPresent()) {
            return PbOptional.of(result);
        }
        result = assertedDirectoryAsStaticUserDirectoryPath();
        if (result.getElement(configStatusApi).isPresent()) {
            return PbOptional.of(result);
        }
        return PbOptional.empty();
    }

    /**
     * These build fresh unchecked candidates, like the other roles; each differs from its source
     * or destination counterpart only in the implementation class it creates.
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
     * First redirect role resolver. The path it returns is the same instance it probed, wrapped in
     * PbOptional.
     */
    @Override
    public final PbOptional<? extends SubDirectoryPath<RE, BOE, TelephonyRouterRouteFilter, ?>> firstRedirectDirectoryPath(ConfigStatusConfiguration configStatusApi) {
        SubDirectoryPath<RE, BOE, TelephonyRouterRouteFilter, ?> result = firstRedirectDirectoryAsAggregateDirectoryPath();
        if (result.getElement(configStatusApi).isPresent()) {
            return PbOptional.of(result);
        }
        result = firstRedirectDirectoryAsLdapDirectoryPath();
        if (result.getElement(configStatusApi).isPresent()) {
            return PbOptional.of(result);
        }
        result = firstRedirectDirectoryAsSipRegistrarStackPath();
        if (result.getElement(configStatusApi).isPresent()) {
            return PbOptional.of(result);
        }
        result = firstRedirectDirectoryAsStaticDialStringDirectoryPath();
        if (result.getElement(configStatusApi).isPresent()) {
            return PbOptional.of(result);
        }
        result = firstRedirectDirectoryAsStaticUserDirectoryPath();
        if (result.getElement(configStatusApi).isPresent()) {
            return PbOptional.of(result);
        }
        return PbOptional.empty();
    }

    /**
     * These are the candidates firstRedirectDirectoryPath tries, in the order aggregate, LDAP, SIP
     * registrar, static dial string, static user.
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
     * Last redirect role resolver with the same five-step fallback. A new directory kind must be
     * added to this chain and to the five sibling resolvers, or it can never be selected by them.
     */
    @Override
    public final PbOptional<? extends SubDirectoryPath<RE, BOE, TelephonyRouterRouteFilter, ?>> lastRedirectDirectoryPath(ConfigStatusConfiguration configStatusApi) {
        SubDirectoryPath<RE, BOE, TelephonyRouterRouteFilter, ?> result = lastRedirectDirectoryAsAggregateDirectoryPath();
        if (result.getElement(configStatusApi).isPresent()) {
            return PbOptional.of(result);
        }
        result = lastRedirectDirectoryAsLdapDirectoryPath();
        if (result.getElement(configStatusApi).isPresent()) {
            return PbOptional.of(result);
        }
        result = lastRedirectDirectoryAsSipRegistrarStackPath();
        if (result.getElement(configStatusApi).isPresent()) {
            return PbOptional.of(result);
        }
        result = lastRedirectDirectoryAsStaticDialStringDirectoryPath();
        if (result.getElement(configStatusApi).isPresent()) {
            return PbOptional.of(result);
        }
        result = lastRedirectDirectoryAsStaticUserDirectoryPath();
        if (result.getElement(configStatusApi).isPresent()) {
            return PbOptional.of(result);
        }
        return PbOptional.empty();
    }

    /**
     * Last redirect factories; each call creates a new path bound to this filter.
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
     * Transferrer role resolver, the last of the six. It follows the same fixed order and returns
     * empty when no candidate resolves.
     */
    @Override
    public final PbOptional<? extends SubDirectoryPath<RE, BOE, TelephonyRouterRouteFilter, ?>> transferrerDirectoryPath(ConfigStatusConfiguration configStatusApi) {
        SubDirectoryPath<RE, BOE, TelephonyRouterRouteFilter, ?> result = transferrerDirectoryAsAggregateDirectoryPath();
        if (result.getElement(configStatusApi).isPresent()) {
            return PbOptional.of(result);
        }
        result = transferrerDirectoryAsLdapDirectoryPath();
        if (result.getElement(configStatusApi).isPresent()) {
            return PbOptional.of(result);
        }
        result = transferrerDirectoryAsSipRegistrarStackPath();
        if (result.getElement(configStatusApi).isPresent()) {
            return PbOptional.of(result);
        }
        result = transferrerDirectoryAsStaticDialStringDirectoryPath();
        if (result.getElement(configStatusApi).isPresent()) {
            return PbOptional.of(result);
        }
        result = transferrerDirectoryAsStaticUserDirectoryPath();
        if (result.getElement(configStatusApi).isPresent()) {
            return PbOptional.of(result);
        }
        return PbOptional.empty();
    }

    /**
     * Transferrer factories; their results are not checked until getElement is called against a
     * configuration.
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

    @Override
    public final SubStaticUserDirectoryPath<RE, BOE, TelephonyRouterRouteFilter> transferrerDirectoryAsStaticUserDirectoryPath() {
        return new TransferrerDirectoryAsStaticUserDirectoryPathImpl<>(this);
    }
}
