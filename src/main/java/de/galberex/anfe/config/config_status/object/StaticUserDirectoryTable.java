/*
 * Finds, for one static user directory, every other configuration object that points at it by
 * name, and keeps those name links in step when the directory is removed or renamed. Each add
 * method scans one object list of the parent table, read through the inherited table field, and
 * checks one optional directory-name field. It appends each match to a table builder that the
 * caller passes in. Each get method runs its add method against a new builder and builds the
 * result. addReferencingObjects runs the inherited collection and then all twenty-eight add
 * methods into one shared builder. The nested Builder creates directories under UUID-based names,
 * and it removes or rewrites the same twenty-eight reference fields, plus four condition rule
 * operands, in the table builder it wraps.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.aggregate_directory.AggregateDirectory;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationStack;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRoute;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectory;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectoryAnynodefeMetaData;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRoute;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteFilter;
import de.galberex.anfe.config.webrtc.WebrtcServerStack;
import de.galberex.anfe.config.websocket.WebsocketStack;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.usragg.UsraggBackend;

import java.util.HashSet;

/**
 * Sort-specific table for StaticUserDirectory records. Its sort key is taken from
 * StaticUserDirectory.SORT, so the table, its Builder and the record type all report one and the
 * same sort.
 */
public final class StaticUserDirectoryTable extends ConfigStatusSortObjectTable<StaticUserDirectory> {

    // <editor-fold defaultstate="collapsed" desc="fields">
    public static final PbSort SORT = StaticUserDirectory.SORT;
    // </editor-fold>

    /**
     * Constructor
     *
     * @param table Parent table
     * @param builder Builder
     */
    private StaticUserDirectoryTable(ConfigStatusObjectTable table, StaticUserDirectoryTable.Builder builder) {
        // The constructor is private, so an instance is made only through Builder.build, which
        // passes itself in as the source of the table's contents.
        super(table, builder);
    }

    // <editor-fold defaultstate="collapsed" desc="get">
    @Override
    public PbSort getSort() {
        // Returns the shared static constant, the same value that Builder.getSort returns, so a
        // table and the builder copied from it never disagree on their sort.
        return SORT;
    }

    /**
     * Returns by UsrReference.DirectoryName referencing objects of type
     * SipAuthenticationStack.
     *
     * @param object Referenced Object.
     * @param builder Builder
     */
    public void addByClientUsrReferenceDirectoryNameReferencingSipAuthenticationStacks(StaticUserDirectory object, ConfigStatusObjectTable.Builder builder) {
        // Both arguments are checked up front, before any object of the parent table is read. The
        // builder is only appended to and never cleared, so entries that the caller added earlier
        // stay in place.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // lookup objects in list
        for (SipAuthenticationStack referencingObject : this.table.sipAuthenticationStacks()) {
            // A stack with no client user reference is skipped. Only the directory name inside the
            // reference is compared, so a reference that carries no directory name never matches.
            if (referencingObject.getConfig().getClientUsrReference().isPresent()) {
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getClientUsrReference().get().getDirectoryName();
                // A match needs a present name equal to this directory's name. Example: for a
                // directory named dir1 and stacks A (reference to dir1), B (no reference) and C
                // (reference to dir2), only A is added. Each stack holds one such field, so this
                // method adds a stack at most once.
                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.sipAuthenticationStacks().add(referencingObject);
                }
            }
        }

        return;
    }

    /**
     * Returns by UsrReference.DirectoryName referencing objects of type
     * SipAuthenticationStack.
     *
     * @param object Referenced Object.
     * @return Table
     */
    public ConfigStatusObjectTable getByClientUsrReferenceDirectoryNameReferencingSipAuthenticationStacks(StaticUserDirectory object) {
        // A new builder keeps the result limited to stacks matched through the client reference
        // field. addReferencingObjects instead pours every kind of match into one shared builder.
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByClientUsrReferenceDirectoryNameReferencingSipAuthenticationStacks(object, builder);
        return builder.build();
    }

    /**
     * Returns by ServerUserAaaDirectoryName referencing objects of type
     * SipAuthenticationStack.
     *
     * @param object Referenced Object.
     * @param builder Builder
     */
    public void addByServerUserAaaDirectoryNameReferencingSipAuthenticationStacks(StaticUserDirectory object, ConfigStatusObjectTable.Builder builder) {
        // The same null checks as the client-reference variant. After them the whole SIP
        // authentication stack list of the parent table is scanned again.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // lookup objects in list
        for (SipAuthenticationStack referencingObject : this.table.sipAuthenticationStacks()) {
            // The server-side directory name sits directly on the stack configuration with no
            // enclosing optional, so the presence test on the name alone decides whether the stack
            // can match.
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getServerUserDirectoryName();
            // When addReferencingObjects runs, a stack that names this directory both here and in
            // its client user reference is offered to the builder by both add methods.
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.sipAuthenticationStacks().add(referencingObject);
            }
        }

        return;
    }

    /**
     * Returns by ServerUserAaaDirectoryName referencing objects of type
     * SipAuthenticationStack.
     *
     * @param object Referenced Object.
     * @return Table
     */
    public ConfigStatusObjectTable getByServerUserAaaDirectoryNameReferencingSipAuthenticationStacks(StaticUserDirectory object) {
        // Wraps the server-side scan around a new builder so that callers can ask for this one
        // relation in isolation.
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByServerUserAaaDirectoryNameReferencingSipAuthenticationStacks(object, builder);
        return builder.build();
    }

    /**
     * Returns by Rfc3261ClientAuthenticationPolicy.UsrReference.DirectoryName
     * referencing objects of type SipUserAgentStack.
     *
     * @param object Referenced Object.
     * @param builder Builder
     */
    public void addByRfc3261ClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(StaticUserDirectory object, ConfigStatusObjectTable.Builder builder) {
        // Scans the SIP user agent stacks. Only the plain RFC 3261 client authentication policy is
        // looked at here; the proxy variant has its own method below.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // lookup objects in list
        for (SipUserAgentStack referencingObject : this.table.sipUserAgentStacks()) {
            // Both the policy and its user reference must be present. The && stops evaluation
            // early, so get() is never called on an absent policy. A stack with a policy but no
            // user reference is skipped.
            if (referencingObject.getConfig().getRfc3261ClientAuthenticationPolicy().isPresent()
                    && referencingObject.getConfig().getRfc3261ClientAuthenticationPolicy().get().getUsrReference().isPresent()) {
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getRfc3261ClientAuthenticationPolicy().get().getUsrReference().get().getDirectoryName();
                // Example: a stack whose policy reference names dir1 is added when this directory
                // is dir1. A stack whose policy is absent, or whose reference has no directory
                // name, is not added.
                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.sipUserAgentStacks().add(referencingObject);
                }
            }
        }

        return;
    }

    /**
     * Returns by Rfc3261ClientAuthenticationPolicy.UsrReference.DirectoryName
     * referencing objects of type SipUserAgentStack.
     *
     * @param object Referenced Object.
     * @return Table
     */
    public ConfigStatusObjectTable getByRfc3261ClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(StaticUserDirectory object) {
        // Result table holding only user agent stacks matched through the client authentication
        // policy reference.
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByRfc3261ClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(object, builder);
        return builder.build();
    }

    /**
     * Returns by
     * Rfc3261ClientProxyAuthenticationPolicy.UsrReference.DirectoryName
     * referencing objects of type SipUserAgentStack.
     *
     * @param object Referenced Object.
     * @param builder Builder
     */
    public void addByRfc3261ClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(StaticUserDirectory object, ConfigStatusObjectTable.Builder builder) {
        // Same shape as the previous method, but it follows the proxy authentication policy, which
        // is a separate optional field on the same stack configuration.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // lookup objects in list
        for (SipUserAgentStack referencingObject : this.table.sipUserAgentStacks()) {
            // The proxy policy and its user reference must both be present before the directory
            // name is read. The short-circuit keeps get() from being called on an empty optional.
            if (referencingObject.getConfig().getRfc3261ClientProxyAuthenticationPolicy().isPresent()
                    && referencingObject.getConfig().getRfc3261ClientProxyAuthenticationPolicy().get().getUsrReference().isPresent()) {
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getRfc3261ClientProxyAuthenticationPolicy().get().getUsrReference().get().getDirectoryName();
                if (name.isPresent() && object.getName().equals(name.get())) {
                    // A stack that uses this directory in both its client and its proxy policy is
                    // offered once by each of the two methods when addReferencingObjects calls
                    // both.
                    builder.sipUserAgentStacks().add(referencingObject);
                }
            }
        }

        return;
    }

    /**
     * Returns by
     * Rfc3261ClientProxyAuthenticationPolicy.UsrReference.DirectoryName
     * referencing objects of type SipUserAgentStack.
     *
     * @param object Referenced Object.
     * @return Table
     */
    public ConfigStatusObjectTable getByRfc3261ClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(StaticUserDirectory object) {
        // Result table holding only user agent stacks matched through the proxy authentication
        // policy reference.
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByRfc3261ClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(object, builder);
        return builder.build();
    }

    /**
     * Returns by
     * ClientAuthenticationPolicy.UsrReference.DirectoryName referencing objects
     * of type SipUserAgentRegistration.
     *
     * @param object Referenced Object.
     * @param builder Builder
     */
    public void addByClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(StaticUserDirectory object, ConfigStatusObjectTable.Builder builder) {
        // Scans SIP user agent registrations, not stacks, and adds matches to the registrations
        // list of the builder.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // lookup objects in list
        for (SipUserAgentRegistration referencingObject : this.table.sipUserAgentRegistrations()) {
            // The registration's client authentication policy and its user reference must both be
            // present. A missing level at either step skips the registration.
            if (referencingObject.getConfig().getClientAuthenticationPolicy().isPresent()
                    && referencingObject.getConfig().getClientAuthenticationPolicy().get().getUsrReference().isPresent()) {
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getClientAuthenticationPolicy().get().getUsrReference().get().getDirectoryName();
                // Matching compares the directory name inside the reference with this directory's
                // name. An absent name, or a different one, leaves the builder unchanged for this
                // registration.
                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.sipUserAgentRegistrations().add(referencingObject);
                }
            }
        }

        return;
    }

    /**
     * Returns by
     * ClientAuthenticationPolicy.UsrReference.DirectoryName referencing objects
     * of type SipUserAgentRegistration.
     *
     * @param object Referenced Object.
     * @return Table
     */
    public ConfigStatusObjectTable getByClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(StaticUserDirectory object) {
        // Result table holding only registrations matched through the client authentication policy
        // reference.
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(object, builder);
        return builder.build();
    }

    /**
     * Returns by
     * ClientProxyAuthenticationPolicy.UsrReference.DirectoryName referencing
     * objects of type SipUserAgentRegistration.
     *
     * @param object Referenced Object.
     * @param builder Builder
     */
    public void addByClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(StaticUserDirectory object, ConfigStatusObjectTable.Builder builder) {
        // Proxy counterpart of the registration scan. It reads a separate optional policy on each
        // registration.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // lookup objects in list
        for (SipUserAgentRegistration referencingObject : this.table.sipUserAgentRegistrations()) {
            // Requires both the proxy policy and its user reference. The nested get() calls rely
            // on these checks having passed.
            if (referencingObject.getConfig().getClientProxyAuthenticationPolicy().isPresent()
                    && referencingObject.getConfig().getClientProxyAuthenticationPolicy().get().getUsrReference().isPresent()) {
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getClientProxyAuthenticationPolicy().get().getUsrReference().get().getDirectoryName();
                if (name.isPresent() && object.getName().equals(name.get())) {
                    // Matches go to the registrations list of the builder. A registration that
                    // names the directory in both policies ends up offered twice once
                    // addReferencingObjects has run both scans.
                    builder.sipUserAgentRegistrations().add(referencingObject);
                }
            }
        }

        return;
    }

    /**
     * Returns by
     * ClientProxyAuthenticationPolicy.UsrReference.DirectoryName referencing
     * objects of type SipUserAgentRegistration.
     *
     * @param object Referenced Object.
     * @return Table
     */
    public ConfigStatusObjectTable getByClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(StaticUserDirectory object) {
        // Result table holding only registrations matched through the proxy authentication policy
        // reference.
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(object, builder);
        return builder.build();
    }

    /**
     * Returns by
     * ClientAuthenticationPolicy.UsrReference.DirectoryName referencing objects
     * of type SipRoutesPlainRoute.
     *
     * @param object Referenced Object.
     * @param builder Builder
     */
    public void addByClientAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(StaticUserDirectory object, ConfigStatusObjectTable.Builder builder) {
        // Scans plain SIP routes of the parent table for a client authentication policy that
        // refers to this directory.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // lookup objects in list
        for (SipRoutesPlainRoute referencingObject : this.table.sipRoutesPlainRoutes()) {
            // A route needs both a client authentication policy and a user reference inside it.
            // Either one missing skips the route without any error.
            if (referencingObject.getConfig().getClientAuthenticationPolicy().isPresent()
                    && referencingObject.getConfig().getClientAuthenticationPolicy().get().getUsrReference().isPresent()) {
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getClientAuthenticationPolicy().get().getUsrReference().get().getDirectoryName();
                if (name.isPresent() && object.getName().equals(name.get())) {
                    // Each route has one such policy, so this method adds a matching route at most
                    // once.
                    builder.sipRoutesPlainRoutes().add(referencingObject);
                }
            }
        }

        return;
    }

    /**
     * Returns by
     * ClientAuthenticationPolicy.UsrReference.DirectoryName referencing objects
     * of type SipRoutesPlainRoute.
     *
     * @param object Referenced Object.
     * @return Table
     */
    public ConfigStatusObjectTable getByClientAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(StaticUserDirectory object) {
        // Result table holding only plain routes matched through their client authentication
        // policy.
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByClientAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(object, builder);
        return builder.build();
    }

    /**
     * Returns by
     * ClientProxyAuthenticationPolicy.UsrReference.DirectoryName referencing
     * objects of type SipRoutesPlainRoute.
     *
     * @param object Referenced Object.
     * @param builder Builder
     */
    public void addByClientProxyAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(StaticUserDirectory object, ConfigStatusObjectTable.Builder builder) {
        // Proxy counterpart of the plain route scan. It reads the route's separate proxy
        // authentication policy.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // lookup objects in list
        for (SipRoutesPlainRoute referencingObject : this.table.sipRoutesPlainRoutes()) {
            // Guards against an absent proxy policy or an absent user reference before the chained
            // get() calls are made.
            if (referencingObject.getConfig().getClientProxyAuthenticationPolicy().isPresent()
                    && referencingObject.getConfig().getClientProxyAuthenticationPolicy().get().getUsrReference().isPresent()) {
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getClientProxyAuthenticationPolicy().get().getUsrReference().get().getDirectoryName();
                if (name.isPresent() && object.getName().equals(name.get())) {
                    // Example: with a directory named dir1, a route whose proxy policy references
                    // dir1 is added, and a route whose reference names dir2 is not.
                    builder.sipRoutesPlainRoutes().add(referencingObject);
                }
            }
        }

        return;
    }

    /**
     * Returns by
     * ClientProxyAuthenticationPolicy.UsrReference.DirectoryName referencing
     * objects of type SipRoutesPlainRoute.
     *
     * @param object Referenced Object.
     * @return Table
     */
    public ConfigStatusObjectTable getByClientProxyAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(StaticUserDirectory object) {
        // Result table holding only plain routes matched through their proxy authentication
        // policy.
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByClientProxyAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(object, builder);
        return builder.build();
    }

    /**
     * Returns by
     * AuthenticationPolicy.UsrReference.DirectoryName referencing objects of
     * type StandardTransportConnection.
     *
     * @param object Referenced Object.
     * @param builder Builder
     */
    public void addByAuthenticationPolicyUsrReferenceReferencingStandardTransportConnections(StaticUserDirectory object, ConfigStatusObjectTable.Builder builder) {
        // Scans standard transport connections. They carry a single authentication policy rather
        // than a client and proxy pair, so one method covers them.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // lookup objects in list
        for (StandardTransportConnection referencingObject : this.table.standardTransportConnections()) {
            // The connection's authentication policy and its user reference must both be present
            // before the directory name is read.
            if (referencingObject.getConfig().getAuthenticationPolicy().isPresent()
                    && referencingObject.getConfig().getAuthenticationPolicy().get().getUsrReference().isPresent()) {
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getAuthenticationPolicy().get().getUsrReference().get().getDirectoryName();
                if (name.isPresent() && object.getName().equals(name.get())) {
                    // Each connection has one authentication policy, so this method adds a
                    // matching connection at most once.
                    builder.standardTransportConnections().add(referencingObject);
                }
            }
        }

        return;
    }

    /**
     * Returns by
     * AuthenticationPolicy.UsrReference.DirectoryName referencing objects of
     * type StandardTransportConnection.
     *
     * @param object Referenced Object.
     * @return Table
     */
    public ConfigStatusObjectTable getByAuthenticationPolicyUsrReferenceReferencingStandardTransportConnections(StaticUserDirectory object) {
        // Result table holding only transport connections whose authentication policy names this
        // directory.
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByAuthenticationPolicyUsrReferenceReferencingStandardTransportConnections(object, builder);
        return builder.build();
    }

    /**
     * Returns by
     * EstablishmentRoutes.Filters.SourceDirectoryName referencing objects of
     * type TelephonyRouterStack.
     *
     * @param object Referenced Object.
     * @param builder Builder
     */
    public void addByEstablishmentRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(StaticUserDirectory object, ConfigStatusObjectTable.Builder builder) {
        // Walks three levels for each telephony router stack: its establishment routes, then each
        // route's filters, then one name field on each filter. The first match found anywhere in a
        // stack ends the search for that stack.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // lookup objects in list
        // for each object of TelephonyRouterStack
        nextTelephonyRouterStacks:
        for (TelephonyRouterStack referencingObject : this.table.telephonyRouterStacks()) {
            // for each establishment route
            for (TelephonyRouterRoute route : referencingObject.getConfig().getEstablishmentRoutes()) {
                // for each filter
                for (TelephonyRouterRouteFilter filter : route.getFilters()) {
                    PbOptional<CsObjectRecordName> name = filter.getSourceDirectoryName();
                    // The source directory name of each filter is compared with this directory's
                    // name. An absent name is skipped and the search goes on with the next filter.
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        builder.telephonyRouterStacks().add(referencingObject);
                        // The labelled continue jumps straight to the next stack. Example: a stack
                        // whose route R1 has filters F1 and F2 both naming dir1 is added once, not
                        // twice. Without the label it would be appended once per matching filter.
                        continue nextTelephonyRouterStacks;
                    }
                }
            }
        }

        return;
    }

    /**
     * Returns by
     * EstablishmentRoutes.Filters.SourceDirectoryName referencing objects of
     * type TelephonyRouterStack.
     *
     * @param object Referenced Object.
     * @return Table
     */
    public ConfigStatusObjectTable getByEstablishmentRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(StaticUserDirectory object) {
        // Result table holding each router stack whose establishment filters name this directory
        // as source, each stack at most once.
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByEstablishmentRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }

    /**
     * Returns by
     * EstablishmentRoutes.Filters.DestinationDirectoryName referencing objects
     * of type TelephonyRouterStack.
     *
     * @param object Referenced Object.
     * @param builder Builder
     */
    public void addByEstablishmentRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(StaticUserDirectory object, ConfigStatusObjectTable.Builder builder) {
        // Same three-level walk over establishment routes and their filters, this time reading the
        // destination directory name.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // lookup objects in list
        // for each object of TelephonyRouterStack
        nextTelephonyRouterStacks:
        for (TelephonyRouterStack referencingObject : this.table.telephonyRouterStacks()) {
            // for each establishment route
            for (TelephonyRouterRoute route : referencingObject.getConfig().getEstablishmentRoutes()) {
                // for each filter
                for (TelephonyRouterRouteFilter filter : route.getFilters()) {
                    PbOptional<CsObjectRecordName> name = filter.getDestinationDirectoryName();
                    // An absent destination name on a filter never matches. Later filters and
                    // routes of the same stack are still searched until one matches.
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        builder.telephonyRouterStacks().add(referencingObject);
                        // Leaves every remaining route and filter of this stack unread once one
                        // destination filter matches, so a stack is added at most once.
                        continue nextTelephonyRouterStacks;
                    }
                }
            }
        }

        return;
    }

    /**
     * Returns by
     * EstablishmentRoutes.Filters.DestinationDirectoryName referencing objects
     * of type TelephonyRouterStack.
     *
     * @param object Referenced Object.
     * @return Table
     */
    public ConfigStatusObjectTable getByEstablishmentRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(StaticUserDirectory object) {
        // Result table holding router stacks whose establishment filters name this directory as
        // destination.
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByEstablishmentRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }

    /**
     * Returns by
     * EstablishmentRoutes.Filters.AssertedDirectoryName referencing objects of
     * type TelephonyRouterStack.
     *
     * @param object Referenced Object.
     * @param builder Builder
     */
    public void addByEstablishmentRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(StaticUserDirectory object, ConfigStatusObjectTable.Builder builder) {
        // Establishment-route walk for the asserted directory name of each filter.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // lookup objects in list
        // for each object of TelephonyRouterStack
        nextTelephonyRouterStacks:
        for (TelephonyRouterStack referencingObject : this.table.telephonyRouterStacks()) {
            // for each establishment route
            for (TelephonyRouterRoute route : referencingObject.getConfig().getEstablishmentRoutes()) {
                // for each filter
                for (TelephonyRouterRouteFilter filter : route.getFilters()) {
                    PbOptional<CsObjectRecordName> name = filter.getAssertedDirectoryName();
                    // The match test needs a present asserted name equal to this directory's name.
                    // Stacks with no establishment routes, or routes with no filters, add nothing.
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        builder.telephonyRouterStacks().add(referencingObject);
                        // Leaves the route and filter loops at the first asserted-name match,
                        // keeping one entry per stack in this method's output.
                        continue nextTelephonyRouterStacks;
                    }
                }
            }
        }

        return;
    }

    /**
     * Returns by
     * EstablishmentRoutes.Filters.AssertedDirectoryName referencing objects of
     * type TelephonyRouterStack.
     *
     * @param object Referenced Object.
     * @return Table
     */
    public ConfigStatusObjectTable getByEstablishmentRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(StaticUserDirectory object) {
        // Result table holding router stacks whose establishment filters name this directory as
        // asserted directory.
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByEstablishmentRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }

    /**
     * Returns by
     * EstablishmentRoutes.Filters.FirstRedirectDirectoryName referencing objects
     * of type TelephonyRouterStack.
     *
     * @param object Referenced Object.
     * @param builder Builder
     */
    public void addByEstablishmentRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(StaticUserDirectory object, ConfigStatusObjectTable.Builder builder) {
        // Establishment-route walk for the first-redirect directory name of each filter.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // lookup objects in list
        // for each object of TelephonyRouterStack
        nextTelephonyRouterStacks:
        for (TelephonyRouterStack referencingObject : this.table.telephonyRouterStacks()) {
            // for each establishment route
            for (TelephonyRouterRoute route : referencingObject.getConfig().getEstablishmentRoutes()) {
                // for each filter
                for (TelephonyRouterRouteFilter filter : route.getFilters()) {
                    PbOptional<CsObjectRecordName> name = filter.getFirstRedirectDirectoryName();
                    // A filter matches when its first-redirect name is present and equal to this
                    // directory's name. All other filter fields are ignored by this method.
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        builder.telephonyRouterStacks().add(referencingObject);
                        // Ends the search for this stack after its first first-redirect match, so
                        // the stack is added once.
                        continue nextTelephonyRouterStacks;
                    }
                }
            }
        }

        return;
    }

    /**
     * Returns by
     * EstablishmentRoutes.Filters.FirstRedirectDirectoryName referencing objects
     * of type TelephonyRouterStack.
     *
     * @param object Referenced Object.
     * @return Table
     */
    public ConfigStatusObjectTable getByEstablishmentRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(StaticUserDirectory object) {
        // Result table holding router stacks whose establishment filters name this directory as
        // first redirect.
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByEstablishmentRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }

    /**
     * Returns by
     * EstablishmentRoutes.Filters.LastRedirectDirectoryName referencing objects
     * of type TelephonyRouterStack.
     *
     * @param object Referenced Object.
     * @param builder Builder
     */
    public void addByEstablishmentRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(StaticUserDirectory object, ConfigStatusObjectTable.Builder builder) {
        // Establishment-route walk for the last-redirect directory name of each filter.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // lookup objects in list
        // for each object of TelephonyRouterStack
        nextTelephonyRouterStacks:
        for (TelephonyRouterStack referencingObject : this.table.telephonyRouterStacks()) {
            // for each establishment route
            for (TelephonyRouterRoute route : referencingObject.getConfig().getEstablishmentRoutes()) {
                // for each filter
                for (TelephonyRouterRouteFilter filter : route.getFilters()) {
                    PbOptional<CsObjectRecordName> name = filter.getLastRedirectDirectoryName();
                    // Only the last-redirect field is read here. A stack that names the directory
                    // only as first redirect is found by the previous method instead.
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        builder.telephonyRouterStacks().add(referencingObject);
                        // The labelled continue keeps the stack from being added once per matching
                        // filter or route.
                        continue nextTelephonyRouterStacks;
                    }
                }
            }
        }

        return;
    }

    /**
     * Returns by
     * EstablishmentRoutes.Filters.LastRedirectDirectoryName referencing objects
     * of type TelephonyRouterStack.
     *
     * @param object Referenced Object.
     * @return Table
     */
    public ConfigStatusObjectTable getByEstablishmentRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(StaticUserDirectory object) {
        // Result table holding router stacks whose establishment filters name this directory as
        // last redirect.
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByEstablishmentRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }

    /**
     * Returns by
     * EstablishmentRoutes.Filters.TransferrerDirectoryName referencing objects
     * of type TelephonyRouterStack.
     *
     * @param object Referenced Object.
     * @param builder Builder
     */
    public void addByEstablishmentRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(StaticUserDirectory object, ConfigStatusObjectTable.Builder builder) {
        // Establishment-route walk for the transferrer directory name of each filter.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // lookup objects in list
        // for each object of TelephonyRouterStack
        nextTelephonyRouterStacks:
        for (TelephonyRouterStack referencingObject : this.table.telephonyRouterStacks()) {
            // for each establishment route
            for (TelephonyRouterRoute route : referencingObject.getConfig().getEstablishmentRoutes()) {
                // for each filter
                for (TelephonyRouterRouteFilter filter : route.getFilters()) {
                    PbOptional<CsObjectRecordName> name = filter.getTransferrerDirectoryName();
                    // The transferrer name must be present and equal to this directory's name. An
                    // empty optional is treated as no reference.
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        builder.telephonyRouterStacks().add(referencingObject);
                        // Moves on to the next stack at the first transferrer match, so duplicates
                        // within one stack never reach the builder.
                        continue nextTelephonyRouterStacks;
                    }
                }
            }
        }

        return;
    }

    /**
     * Returns by
     * EstablishmentRoutes.Filters.TransferrerDirectoryName referencing objects
     * of type TelephonyRouterStack.
     *
     * @param object Referenced Object.
     * @return Table
     */
    public ConfigStatusObjectTable getByEstablishmentRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(StaticUserDirectory object) {
        // Result table holding router stacks whose establishment filters name this directory as
        // transferrer.
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByEstablishmentRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }

    /**
     * Returns by
     * EstablishmentRoutes.Filters.ElinDirectoryName referencing objects of type
     * TelephonyRouterStack.
     *
     * @param object Referenced Object.
     * @param builder Builder
     */
    public void addByEstablishmentRouteFilterElinDirectoryNameReferencingTelephonyRouterStacks(StaticUserDirectory object, ConfigStatusObjectTable.Builder builder) {
        // Establishment-route walk for the ELIN directory name of each filter.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // lookup objects in list
        // for each object of TelephonyRouterStack
        nextTelephonyRouterStacks:
        for (TelephonyRouterStack referencingObject : this.table.telephonyRouterStacks()) {
            // for each establishment route
            for (TelephonyRouterRoute route : referencingObject.getConfig().getEstablishmentRoutes()) {
                // for each filter
                for (TelephonyRouterRouteFilter filter : route.getFilters()) {
                    PbOptional<CsObjectRecordName> name = filter.getElinDirectoryName();
                    // Reads the ELIN name on each filter. The comparison has the same form as the
                    // other filter fields, so the scan differs only in which getter it calls.
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        builder.telephonyRouterStacks().add(referencingObject);
                        // The first ELIN match ends the work for this stack, which keeps at most
                        // one entry per stack.
                        continue nextTelephonyRouterStacks;
                    }
                }
            }
        }

        return;
    }

    /**
     * Returns by
     * EstablishmentRoutes.Filters.ElinDirectoryName referencing objects of type
     * TelephonyRouterStack.
     *
     * @param object Referenced Object.
     * @return Table
     */
    public ConfigStatusObjectTable getByEstablishmentRouteFilterElinDirectoryNameReferencingTelephonyRouterStacks(StaticUserDirectory object) {
        // Result table holding router stacks whose establishment filters name this directory
        // through their ELIN field.
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByEstablishmentRouteFilterElinDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }

    /**
     * Returns by
     * EstablishmentRoutes.Establish.ForkDirectoryName referencing objects of
     * type TelephonyRouterStack.
     *
     * @param object Referenced Object.
     * @param builder Builder
     */
    public void addByEstablishmentRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(StaticUserDirectory object, ConfigStatusObjectTable.Builder builder) {
        // Unlike the filter scans, this one reads the optional Establish part of each
        // establishment route and its fork directory name, so there is no filter loop.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // lookup objects in list
        // for each object of TelephonyRouterStack
        nextTelephonyRouterStacks:
        for (TelephonyRouterStack referencingObject : this.table.telephonyRouterStacks()) {
            // for each establishment route
            for (TelephonyRouterRoute route : referencingObject.getConfig().getEstablishmentRoutes()) {
                // A route without an Establish part is skipped. The unlabelled continue moves to
                // the next route of the same stack, not to the next stack, so later routes can
                // still match.
                if (!route.getEstablish().isPresent()) {
                    continue;
                }
                // get() is safe to call here because the guard above has already skipped routes
                // whose Establish part is absent.
                PbOptional<CsObjectRecordName> name = route.getEstablish().get().getForkDirectoryName();
                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.telephonyRouterStacks().add(referencingObject);
                    // The labelled continue ends the route loop for this stack at the first fork
                    // match, so a stack is added once even if several routes fork to this
                    // directory.
                    continue nextTelephonyRouterStacks;
                }
            }
        }

        return;
    }

    /**
     * Returns by
     * EstablishmentRoutes.Establish.ForkDirectoryName referencing objects of
     * type TelephonyRouterStack.
     *
     * @param object Referenced Object.
     * @return Table
     */
    public ConfigStatusObjectTable getByEstablishmentRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(StaticUserDirectory object) {
        // Result table holding router stacks whose establishment routes fork to this directory.
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByEstablishmentRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }

    /**
     * Returns by
     * PathReplacementRoutes.Filters.SourceDirectoryName referencing objects of
     * type TelephonyRouterStack.
     *
     * @param object Referenced Object.
     * @param builder Builder
     */
    public void addByPathReplacementRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(StaticUserDirectory object, ConfigStatusObjectTable.Builder builder) {
        // Same three-level walk as the establishment variants, but over each stack's path
        // replacement routes, reading the source directory name of each filter.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // lookup objects in list
        // for each object of TelephonyRouterStack
        nextTelephonyRouterStacks:
        for (TelephonyRouterStack referencingObject : this.table.telephonyRouterStacks()) {
            // for each path replacement route
            for (TelephonyRouterRoute route : referencingObject.getConfig().getPathReplacementRoutes()) {
                // for each filter
                for (TelephonyRouterRouteFilter filter : route.getFilters()) {
                    PbOptional<CsObjectRecordName> name = filter.getSourceDirectoryName();
                    // A path replacement filter matches on a present source name equal to this
                    // directory's name. Establishment routes of the same stack are not read here.
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        builder.telephonyRouterStacks().add(referencingObject);
                        // Ends the search for this stack at the first match. A stack that names
                        // the directory in both route kinds is still offered by both the
                        // establishment and the path replacement method.
                        continue nextTelephonyRouterStacks;
                    }
                }
            }
        }

        return;
    }

    /**
     * Returns by
     * PathReplacementRoutes.Filters.SourceDirectoryName referencing objects of
     * type TelephonyRouterStack.
     *
     * @param object Referenced Object.
     * @return Table
     */
    public ConfigStatusObjectTable getByPathReplacementRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(StaticUserDirectory object) {
        // Result table holding router stacks whose path replacement filters name this directory as
        // source.
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByPathReplacementRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }

    /**
     * Returns by
     * PathReplacementRoutes.Filters.DestinationDirectoryName referencing
     * objects of type TelephonyRouterStack.
     *
     * @param object Referenced Object.
     * @param builder Builder
     */
    public void addByPathReplacementRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(StaticUserDirectory object, ConfigStatusObjectTable.Builder builder) {
        // Path replacement walk for the destination directory name of each filter.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // lookup objects in list
        // for each object of TelephonyRouterStack
        nextTelephonyRouterStacks:
        for (TelephonyRouterStack referencingObject : this.table.telephonyRouterStacks()) {
            // for each path replacement route
            for (TelephonyRouterRoute route : referencingObject.getConfig().getPathReplacementRoutes()) {
                // for each filter
                for (TelephonyRouterRouteFilter filter : route.getFilters()) {
                    PbOptional<CsObjectRecordName> name = filter.getDestinationDirectoryName();
                    // An absent destination name is skipped, and the search goes on through the
                    // remaining filters and routes of the stack.
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        builder.telephonyRouterStacks().add(referencingObject);
                        // Labelled jump to the next stack, so each stack is added at most once by
                        // this method.
                        continue nextTelephonyRouterStacks;
                    }
                }
            }
        }

        return;
    }

    /**
     * Returns by
     * PathReplacementRoutes.Filters.DestinationDirectoryName referencing
     * objects of type TelephonyRouterStack.
     *
     * @param object Referenced Object.
     * @return Table
     */
    public ConfigStatusObjectTable getByPathReplacementRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(StaticUserDirectory object) {
        // Result table holding router stacks whose path replacement filters name this directory as
        // destination.
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByPathReplacementRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }

    /**
     * Returns by
     * PathReplacementRoutes.Filters.AssertedDirectoryName referencing objects
     * of type TelephonyRouterStack.
     *
     * @param object Referenced Object.
     * @param builder Builder
     */
    public void addByPathReplacementRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(StaticUserDirectory object, ConfigStatusObjectTable.Builder builder) {
        // Path replacement walk for the asserted directory name of each filter.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // lookup objects in list
        // for each object of TelephonyRouterStack
        nextTelephonyRouterStacks:
        for (TelephonyRouterStack referencingObject : this.table.telephonyRouterStacks()) {
            // for each path replacement route
            for (TelephonyRouterRoute route : referencingObject.getConfig().getPathReplacementRoutes()) {
                // for each filter
                for (TelephonyRouterRouteFilter filter : route.getFilters()) {
                    PbOptional<CsObjectRecordName> name = filter.getAssertedDirectoryName();
                    // The match needs a present asserted name equal to this directory's name.
                    // Stacks with empty route or filter lists add nothing.
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        builder.telephonyRouterStacks().add(referencingObject);
                        // Stops reading this stack once its asserted name has matched in any path
                        // replacement filter.
                        continue nextTelephonyRouterStacks;
                    }
                }
            }
        }

        return;
    }

    /**
     * Returns by
     * PathReplacementRoutes.Filters.AssertedDirectoryName referencing objects
     * of type TelephonyRouterStack.
     *
     * @param object Referenced Object.
     * @return Table
     */
    public ConfigStatusObjectTable getByPathReplacementRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(StaticUserDirectory object) {
        // Result table holding router stacks whose path replacement filters name this directory as
        // asserted directory.
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByPathReplacementRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }

    /**
     * Returns by
     * PathReplacementRoutes.Filters.FirstRedirectDirectoryName referencing
     * objects of type TelephonyRouterStack.
     *
     * @param object Referenced Object.
     * @param builder Builder
     */
    public void addByPathReplacementRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(StaticUserDirectory object, ConfigStatusObjectTable.Builder builder) {
        // Path replacement walk for the first-redirect directory name of each filter.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // lookup objects in list
        // for each object of TelephonyRouterStack
        nextTelephonyRouterStacks:
        for (TelephonyRouterStack referencingObject : this.table.telephonyRouterStacks()) {
            // for each path replacement route
            for (TelephonyRouterRoute route : referencingObject.getConfig().getPathReplacementRoutes()) {
                // for each filter
                for (TelephonyRouterRouteFilter filter : route.getFilters()) {
                    PbOptional<CsObjectRecordName> name = filter.getFirstRedirectDirectoryName();
                    // Only the first-redirect field of each path replacement filter is compared.
                    // The other name fields are left to the sibling methods.
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        builder.telephonyRouterStacks().add(referencingObject);
                        // One entry per stack: the label skips the rest of the stack's routes
                        // after the first match.
                        continue nextTelephonyRouterStacks;
                    }
                }
            }
        }

        return;
    }

    /**
     * Returns by
     * PathReplacementRoutes.Filters.FirstRedirectDirectoryName referencing
     * objects of type TelephonyRouterStack.
     *
     * @param object Referenced Object.
     * @return Table
     */
    public ConfigStatusObjectTable getByPathReplacementRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(StaticUserDirectory object) {
        // Result table holding router stacks whose path replacement filters name this directory as
        // first redirect.
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByPathReplacementRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }

    /**
     * Returns by
     * PathReplacementRoutes.Filters.LastRedirectDirectoryName referencing
     * objects of type TelephonyRouterStack.
     *
     * @param object Referenced Object.
     * @param builder Builder
     */
    public void addByPathReplacementRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(StaticUserDirectory object, ConfigStatusObjectTable.Builder builder) {
        // Path replacement walk for the last-redirect directory name of each filter.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // lookup objects in list
        // for each object of TelephonyRouterStack
        nextTelephonyRouterStacks:
        for (TelephonyRouterStack referencingObject : this.table.telephonyRouterStacks()) {
            // for each path replacement route
            for (TelephonyRouterRoute route : referencingObject.getConfig().getPathReplacementRoutes()) {
                // for each filter
                for (TelephonyRouterRouteFilter filter : route.getFilters()) {
                    PbOptional<CsObjectRecordName> name = filter.getLastRedirectDirectoryName();
                    // A filter matches on a present last-redirect name equal to this directory's
                    // name. An empty optional is never treated as a match.
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        builder.telephonyRouterStacks().add(referencingObject);
                        // Jumps to the next stack at the first last-redirect match.
                        continue nextTelephonyRouterStacks;
                    }
                }
            }
        }

        return;
    }

    /**
     * Returns by
     * PathReplacementRoutes.Filters.LastRedirectDirectoryName referencing
     * objects of type TelephonyRouterStack.
     *
     * @param object Referenced Object.
     * @return Table
     */
    public ConfigStatusObjectTable getByPathReplacementRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(StaticUserDirectory object) {
        // Result table holding router stacks whose path replacement filters name this directory as
        // last redirect.
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByPathReplacementRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }

    /**
     * Returns by
     * PathReplacementRoutes.Filters.TransferrerDirectoryName referencing
     * objects of type TelephonyRouterStack.
     *
     * @param object Referenced Object.
     * @param builder Builder
     */
    public void addByPathReplacementRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(StaticUserDirectory object, ConfigStatusObjectTable.Builder builder) {
        // Path replacement walk for the transferrer directory name of each filter.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // lookup objects in list
        // for each object of TelephonyRouterStack
        nextTelephonyRouterStacks:
        for (TelephonyRouterStack referencingObject : this.table.telephonyRouterStacks()) {
            // for each path replacement route
            for (TelephonyRouterRoute route : referencingObject.getConfig().getPathReplacementRoutes()) {
                // for each filter
                for (TelephonyRouterRouteFilter filter : route.getFilters()) {
                    PbOptional<CsObjectRecordName> name = filter.getTransferrerDirectoryName();
                    // The transferrer name must be present and equal to this directory's name for
                    // the stack to be added.
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        builder.telephonyRouterStacks().add(referencingObject);
                        // The labelled continue prevents a second entry when several transferrer
                        // filters in one stack name this directory.
                        continue nextTelephonyRouterStacks;
                    }
                }
            }
        }

        return;
    }

    /**
     * Returns by
     * PathReplacementRoutes.Filters.TransferrerDirectoryName referencing
     * objects of type TelephonyRouterStack.
     *
     * @param object Referenced Object.
     * @return Table
     */
    public ConfigStatusObjectTable getByPathReplacementRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(StaticUserDirectory object) {
        // Result table holding router stacks whose path replacement filters name this directory as
        // transferrer.
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByPathReplacementRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }

    /**
     * Returns by
     * PathReplacementRoutes.Filters.ElinDirectoryName referencing objects of
     * type TelephonyRouterStack.
     *
     * @param object Referenced Object.
     * @param builder Builder
     */
    public void addByPathReplacementRouteFilterElinDirectoryNameReferencingTelephonyRouterStacks(StaticUserDirectory object, ConfigStatusObjectTable.Builder builder) {
        // Path replacement walk for the ELIN directory name of each filter.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // lookup objects in list
        // for each object of TelephonyRouterStack
        nextTelephonyRouterStacks:
        for (TelephonyRouterStack referencingObject : this.table.telephonyRouterStacks()) {
            // for each path replacement route
            for (TelephonyRouterRoute route : referencingObject.getConfig().getPathReplacementRoutes()) {
                // for each filter
                for (TelephonyRouterRouteFilter filter : route.getFilters()) {
                    PbOptional<CsObjectRecordName> name = filter.getElinDirectoryName();
                    // Reads the ELIN name on each path replacement filter and compares it with
                    // this directory's name.
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        builder.telephonyRouterStacks().add(referencingObject);
                        // The first ELIN match ends the scan of this stack.
                        continue nextTelephonyRouterStacks;
                    }
                }
            }
        }

        return;
    }

    /**
     * Returns by
     * PathReplacementRoutes.Filters.ElinDirectoryName referencing objects of
     * type TelephonyRouterStack.
     *
     * @param object Referenced Object.
     * @return Table
     */
    public ConfigStatusObjectTable getByPathReplacementRouteFilterElinDirectoryNameReferencingTelephonyRouterStacks(StaticUserDirectory object) {
        // Result table holding router stacks whose path replacement filters name this directory
        // through their ELIN field.
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByPathReplacementRouteFilterElinDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }

    /**
     * Returns by
     * PathReplacementRoutes.Establish.ForkDirectoryName referencing objects of
     * type TelephonyRouterStack.
     *
     * @param object Referenced Object.
     * @param builder Builder
     */
    public void addByPathReplacementRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(StaticUserDirectory object, ConfigStatusObjectTable.Builder builder) {
        // Fork scan over path replacement routes. It reads the optional Establish part of each
        // route rather than any filters.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // lookup objects in list
        // for each object of TelephonyRouterStack
        nextTelephonyRouterStacks:
        for (TelephonyRouterStack referencingObject : this.table.telephonyRouterStacks()) {
            // for each path replacement route
            for (TelephonyRouterRoute route : referencingObject.getConfig().getPathReplacementRoutes()) {
                // A path replacement route with no Establish part is skipped, and the loop goes on
                // with the next route of the same stack.
                if (!route.getEstablish().isPresent()) {
                    continue;
                }
                // get() is only reached after the presence check above, and then the fork
                // directory name is read from the Establish part.
                PbOptional<CsObjectRecordName> name = route.getEstablish().get().getForkDirectoryName();
                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.telephonyRouterStacks().add(referencingObject);
                    // Leaves the route loop of this stack at the first fork match, so a stack
                    // forking to this directory from several routes is added once.
                    continue nextTelephonyRouterStacks;
                }
            }
        }

        return;
    }

    /**
     * Returns by
     * PathReplacementRoutes.Establish.ForkDirectoryName referencing objects of
     * type TelephonyRouterStack.
     *
     * @param object Referenced Object.
     * @return Table
     */
    public ConfigStatusObjectTable getByPathReplacementRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(StaticUserDirectory object) {
        // Result table holding router stacks whose path replacement routes fork to this directory.
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByPathReplacementRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }

    /**
     * Returns by BackendsDirectoryName referencing objects of type
     * AggregateDirectory.
     *
     * @param object Referenced Object.
     * @param builder Builder
     */
    public void addByBackendsDirectoryNameReferencingAggregateDirectorys(StaticUserDirectory object, ConfigStatusObjectTable.Builder builder) {
        // Scans aggregate directories and looks at each backend of each one. An aggregate that
        // lists this directory as a backend depends on it.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // lookup objects in list
        // for each object of AggregateDirectory
        nextAggregateDirectorys:
        for (AggregateDirectory referencingObject : this.table.aggregateDirectorys()) {
            // for each backend
            for (UsraggBackend backend : referencingObject.getConfig().getBackends()) {
                // The comparison runs the other way round from the other scans, backend name
                // equals directory name, and reads getDirectoryName twice. The outcome is the
                // same: a backend without a name is skipped.
                if (backend.getDirectoryName().isPresent() && backend.getDirectoryName().get().equals(object.getName())) {
                    builder.aggregateDirectorys().add(referencingObject);
                    // The labelled continue adds an aggregate once even if several of its backends
                    // name this directory.
                    continue nextAggregateDirectorys;
                }
            }
        }

        return;
    }

    /**
     * Returns by BackendsDirectoryName referencing objects of type
     * AggregateDirectory.
     *
     * @param object Referenced Object.
     * @return Table
     */
    public ConfigStatusObjectTable getByBackendsDirectoryNameReferencingAggregateDirectorys(StaticUserDirectory object) {
        // Result table holding aggregate directories that use this directory as a backend.
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByBackendsDirectoryNameReferencingAggregateDirectorys(object, builder);
        return builder.build();
    }

    /**
     * Returns by UsrDirectoryName referencing objects of type
     * WebrtcServerStack.
     *
     * @param object Referenced Object.
     * @param builder Builder
     */
    public void addByUsrDirectoryNameReferencingWebrtcServerStacks(StaticUserDirectory object, ConfigStatusObjectTable.Builder builder) {
        // Scans WebRTC server stacks, each with one optional user directory name on its
        // configuration, so there is no nesting and no label.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // lookup objects in list
        for (WebrtcServerStack referencingObject : this.table.webrtcServerStacks()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getUsrDirectoryName();
            // A stack is added when its user directory name is present and equal to this
            // directory's name. Each stack has one such field, so it is added at most once.
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.webrtcServerStacks().add(referencingObject);
            }
        }

        return;
    }

    /**
     * Returns by UsrDirectoryName referencing objects of type WebrtcServerStack.
     *
     * @param object Referenced Object.
     * @return Table
     */
    public ConfigStatusObjectTable getByUsrDirectoryNameReferencingWebrtcServerStacks(StaticUserDirectory object) {
        // Result table holding WebRTC server stacks that name this directory.
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByUsrDirectoryNameReferencingWebrtcServerStacks(object, builder);
        return builder.build();
    }

    /**
     * Returns by AuthenticationDirectoryName referencing objects of type
     * WebsocketStack.
     *
     * @param object Referenced Object.
     * @param builder Builder
     */
    public void addByAuthenticationDirectoryNameReferencingWebsocketStacks(StaticUserDirectory object, ConfigStatusObjectTable.Builder builder) {
        // Scans WebSocket stacks for an authentication directory name that points at this
        // directory.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // lookup objects in list
        for (WebsocketStack referencingObject : this.table.websocketStacks()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getAuthenticationDirectoryName();
            // The single optional field decides the match. An absent name means the stack does not
            // reference any directory through this field.
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.websocketStacks().add(referencingObject);
            }
        }

        return;
    }

    /**
     * Returns by AuthenticationDirectoryName referencing objects of type
     * WebsocketStack.
     *
     * @param object Referenced Object.
     * @return Table
     */
    public ConfigStatusObjectTable getByAuthenticationDirectoryNameReferencingWebsocketStacks(StaticUserDirectory object) {
        // Result table holding WebSocket stacks whose authentication directory is this directory.
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByAuthenticationDirectoryNameReferencingWebsocketStacks(object, builder);
        return builder.build();
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="getReferencingObjects">
    @Override
    public void addReferencingObjects(StaticUserDirectory object, ConfigStatusObjectTable.Builder builder) {
        // The inherited collection runs first, then every directory-specific scan adds to the same
        // builder, so the builder ends up holding the union of all relations. An object found
        // through several fields is offered once per matching method.
        super.addReferencingObjects(object, builder);

        // These twenty-eight calls pair one to one with the removal and rename calls in Builder. A
        // new reference field needs an entry in all three places so that lookups, removal and
        // renaming stay in agreement.
        this.addByClientUsrReferenceDirectoryNameReferencingSipAuthenticationStacks(object, builder);
        this.addByServerUserAaaDirectoryNameReferencingSipAuthenticationStacks(object, builder);
        this.addByRfc3261ClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(object, builder);
        this.addByRfc3261ClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(object, builder);
        this.addByClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(object, builder);
        this.addByClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(object, builder);
        this.addByClientAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(object, builder);
        this.addByClientProxyAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(object, builder);
        this.addByAuthenticationPolicyUsrReferenceReferencingStandardTransportConnections(object, builder);
        this.addByEstablishmentRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        this.addByEstablishmentRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        this.addByEstablishmentRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        this.addByEstablishmentRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        this.addByEstablishmentRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        this.addByEstablishmentRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        this.addByEstablishmentRouteFilterElinDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        this.addByEstablishmentRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        this.addByPathReplacementRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        this.addByPathReplacementRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        this.addByPathReplacementRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        this.addByPathReplacementRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        this.addByPathReplacementRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        this.addByPathReplacementRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        this.addByPathReplacementRouteFilterElinDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        this.addByPathReplacementRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        this.addByBackendsDirectoryNameReferencingAggregateDirectorys(object, builder);
        this.addByUsrDirectoryNameReferencingWebrtcServerStacks(object, builder);
        this.addByAuthenticationDirectoryNameReferencingWebsocketStacks(object, builder);

        return;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="traverse">
    @Override
    public void traverse(StaticUserDirectory object, PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // The visited set is keyed by record name, so a directory reached along several paths in
        // one traversal is reported to the visitor only on the first visit. The method does not
        // follow the directory's own references any further.
        if (!visitedObjects.contains(object.getName())) {
            visitedObjects.add(object.getName());
            // The parent is passed through unchanged, so the visitor learns which record led here.
            // Marking the name as visited before the visit call means the visitor sees it already
            // in the set.
            visitor.visit(parent, object);
        }

        return;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="newBuilder">
    @Override
    StaticUserDirectoryTable.Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder) {
        // Makes a builder that starts from this table's contents and is tied to the given table
        // builder, so the copy's reference fixes act on the other tables of that same builder.
        return StaticUserDirectoryTable.Builder.copyOf(tableBuilder, this);
    }
    // </editor-fold>

    /**
     * Builder.
     */
    public final static class Builder extends ConfigStatusSortObjectTable.Builder<StaticUserDirectory> {

        // <editor-fold defaultstate="collapsed" desc="newInstance">
        /**
         * Returns new instance.
         *
         * @param tableBuilder Builder of table
         * @return New instance
         */
        static StaticUserDirectoryTable.Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder) {
            // Package-private factory for an empty sort builder bound to a table builder. It gives
            // the only route besides copyOf to the private constructors.
            return new StaticUserDirectoryTable.Builder(tableBuilder);
        }

        /**
         * Returns new instance based on source.
         *
         * @param tableBuilder Builder of table
         * @param source Source
         * @return New instance
         */
        static StaticUserDirectoryTable.Builder copyOf(ConfigStatusObjectTable.Builder tableBuilder, StaticUserDirectoryTable source) {
            // Package-private factory that seeds a new builder from an existing table. newBuilder
            // uses it when a whole table is turned back into a builder.
            return new StaticUserDirectoryTable.Builder(tableBuilder, source);
        }

        /**
         * Constructor
         *
         * @param tableBuilder Builder of table
         */
        private Builder(ConfigStatusObjectTable.Builder tableBuilder) {
            // Stores the table builder through the superclass. The inherited tableBuilder field is
            // what removeReferences and replaceReferences later reach across.
            super(tableBuilder);
        }

        /**
         * Copy constructor
         *
         * @param tableBuilder Builder of table
         * @param source Source
         */
        private Builder(ConfigStatusObjectTable.Builder tableBuilder, StaticUserDirectoryTable source) {
            // Copy constructor. The superclass receives both the owning table builder and the
            // source table to start from.
            super(tableBuilder, source);
        }
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="methods">
        @Override
        public PbSort getSort() {
            // Reads the sort from the outer class constant, so the builder and the tables it
            // builds agree without keeping a second copy.
            return StaticUserDirectoryTable.SORT;
        }

        @Override
        public StaticUserDirectory createGraph(ObjectGraphOptions options) {
            // The options object must be non-null. Everything the new directory carries is taken
            // from it apart from its name.
            PbArguments.checkNotNull(options, "options");

            // create object
            StaticUserDirectory object = StaticUserDirectory.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(options.getComment())
                    .setVisible(options.isVisible())
                    .setEnabled(options.isEnabled())
                    .setAnynodefeMetaData(StaticUserDirectoryAnynodefeMetaData.Builder.newInstance()
                            .setGeneratedBy(options.getGeneratedBy())
                            .build())
                    .build();

            // add to config
            this.add(object);

            // The directory has already been added to this builder by this.add, so the caller
            // receives an object that is part of the configuration being built.
            return object;
        }

        @Override
        public StaticUserDirectory createDetached(String comment, boolean visible, boolean enabled) {
            // Only the comment is checked; visible and enabled are primitive booleans. No metadata
            // builder is set here, unlike createGraph.
            PbArguments.checkNotNull(comment, "comment");

            // Gets a new UUID-based name on every call, the same way createGraph does.
            StaticUserDirectory object = StaticUserDirectory.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(comment)
                    .setVisible(visible)
                    .setEnabled(enabled)
                    .build();

            // The object is added to this builder just as in createGraph, so it is part of the
            // configuration as soon as the method returns.
            this.add(object);

            return object;
        }

        @Override
        public void removeReferences(CsObjectRecordName name) {
            // associated/sub objects
            this.tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
            // With the first operand call above, four condition rule operands are cleared first.
            // Then every field that the add methods of the outer class scan is cleared, so no
            // object keeps pointing at the removed name.
            this.tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
            this.tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            this.tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
            // The two SIP authentication stack fields match the two scans of
            // addReferencingObjects: the client user reference and the server user directory.
            this.tableBuilder.sipAuthenticationStacks().removeClientUsrReferenceDirectoryName(name);
            this.tableBuilder.sipAuthenticationStacks().removeServerUserDirectoryName(name);
            this.tableBuilder.sipUserAgentStacks().removeRfc3261ClientAuthenticationPolicyUsrReferenceDirectoryName(name);
            this.tableBuilder.sipUserAgentStacks().removeRfc3261ClientProxyAuthenticationPolicyUsrReferenceDirectoryName(name);
            this.tableBuilder.sipUserAgentRegistrations().removeClientAuthenticationPolicyUsrReferenceDirectoryName(name);
            this.tableBuilder.sipUserAgentRegistrations().removeClientProxyAuthenticationPolicyUsrReferenceDirectoryName(name);
            this.tableBuilder.sipRoutesPlainRoutes().removeClientAuthenticationPolicyUsrReferenceDirectoryName(name);
            this.tableBuilder.sipRoutesPlainRoutes().removeClientProxyAuthenticationPolicyUsrReferenceDirectoryName(name);
            this.tableBuilder.standardTransportConnections().removeAuthenticationPolicyUsrReferenceDirectoryName(name);
            // The sixteen telephony router calls below cover the seven filter fields and the fork
            // name, once for establishment routes and once for path replacement routes.
            this.tableBuilder.telephonyRouterStacks().removeEstablishmentRouteFiltersSourceDirectoryName(name);
            this.tableBuilder.telephonyRouterStacks().removeEstablishmentRouteFiltersDestinationDirectoryName(name);
            this.tableBuilder.telephonyRouterStacks().removeEstablishmentRouteFiltersAssertedDirectoryName(name);
            this.tableBuilder.telephonyRouterStacks().removeEstablishmentRouteFiltersFirstRedirectDirectoryName(name);
            this.tableBuilder.telephonyRouterStacks().removeEstablishmentRouteFiltersLastRedirectDirectoryName(name);
            this.tableBuilder.telephonyRouterStacks().removeEstablishmentRouteFiltersTransferrerDirectoryName(name);
            this.tableBuilder.telephonyRouterStacks().removeEstablishmentRouteFiltersElinDirectoryName(name);
            this.tableBuilder.telephonyRouterStacks().removeEstablishmentRouteEstablishForkDirectoryName(name);
            this.tableBuilder.telephonyRouterStacks().removePathReplacementRouteFiltersSourceDirectoryName(name);
            this.tableBuilder.telephonyRouterStacks().removePathReplacementRouteFiltersDestinationDirectoryName(name);
            this.tableBuilder.telephonyRouterStacks().removePathReplacementRouteFiltersAssertedDirectoryName(name);
            this.tableBuilder.telephonyRouterStacks().removePathReplacementRouteFiltersFirstRedirectDirectoryName(name);
            this.tableBuilder.telephonyRouterStacks().removePathReplacementRouteFiltersLastRedirectDirectoryName(name);
            this.tableBuilder.telephonyRouterStacks().removePathReplacementRouteFiltersTransferrerDirectoryName(name);
            this.tableBuilder.telephonyRouterStacks().removePathReplacementRouteFiltersElinDirectoryName(name);
            this.tableBuilder.telephonyRouterStacks().removePathReplacementRouteEstablishForkDirectoryName(name);
            // The last three calls handle aggregate backends, the WebRTC user directory and the
            // WebSocket authentication directory, which closes the set of twenty-eight
            // non-condition fields.
            this.tableBuilder.aggregateDirectorys().removeBackendsDirectoryName(name);
            this.tableBuilder.webrtcServerStacks().removeUsrDirectoryName(name);
            this.tableBuilder.websocketStacks().removeAuthenticationDirectoryName(name);
        }

        @Override
        public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
            // Both names are wrapped in PbOptional because the replace methods of the other tables
            // take optional names. The same four condition operands and twenty-eight reference
            // fields as in removeReferences are rewritten.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

            // The condition rule operands are renamed first, followed by every field that the
            // lookup methods of the outer class read.
            this.tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            this.tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            this.tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            this.tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            this.tableBuilder.sipAuthenticationStacks().replaceClientUsrReferenceDirectoryName(optOldName, optNewName);
            this.tableBuilder.sipAuthenticationStacks().replaceServerUserDirectoryName(optOldName, optNewName);
            this.tableBuilder.sipUserAgentStacks().replaceRfc3261ClientAuthenticationPolicyUsrReferenceDirectoryName(optOldName, optNewName);
            this.tableBuilder.sipUserAgentStacks().replaceRfc3261ClientProxyAuthenticationPolicyUsrReferenceDirectoryName(optOldName, optNewName);
            this.tableBuilder.sipUserAgentRegistrations().replaceClientAuthenticationPolicyUsrReferenceDirectoryName(optOldName, optNewName);
            this.tableBuilder.sipUserAgentRegistrations().replaceClientProxyAuthenticationPolicyUsrReferenceDirectoryName(optOldName, optNewName);
            this.tableBuilder.sipRoutesPlainRoutes().replaceClientAuthenticationPolicyUsrReferenceDirectoryName(optOldName, optNewName);
            this.tableBuilder.sipRoutesPlainRoutes().replaceClientProxyAuthenticationPolicyUsrReferenceDirectoryName(optOldName, optNewName);
            this.tableBuilder.standardTransportConnections().replaceAuthenticationPolicyUsrReferenceDirectoryName(optOldName, optNewName);
            // Establishment route filters, then the establishment fork name, then the same set for
            // path replacement routes, mirroring the order of the telephony calls in
            // removeReferences.
            this.tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteFiltersSourceDirectoryName(optOldName, optNewName);
            this.tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteFiltersDestinationDirectoryName(optOldName, optNewName);
            this.tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteFiltersAssertedDirectoryName(optOldName, optNewName);
            this.tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteFiltersFirstRedirectDirectoryName(optOldName, optNewName);
            this.tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteFiltersLastRedirectDirectoryName(optOldName, optNewName);
            this.tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteFiltersTransferrerDirectoryName(optOldName, optNewName);
            this.tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteFiltersElinDirectoryName(optOldName, optNewName);
            this.tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteEstablishForkDirectoryName(optOldName, optNewName);
            this.tableBuilder.telephonyRouterStacks().replacePathReplacementRouteFiltersSourceDirectoryName(optOldName, optNewName);
            this.tableBuilder.telephonyRouterStacks().replacePathReplacementRouteFiltersDestinationDirectoryName(optOldName, optNewName);
            this.tableBuilder.telephonyRouterStacks().replacePathReplacementRouteFiltersAssertedDirectoryName(optOldName, optNewName);
            this.tableBuilder.telephonyRouterStacks().replacePathReplacementRouteFiltersFirstRedirectDirectoryName(optOldName, optNewName);
            this.tableBuilder.telephonyRouterStacks().replacePathReplacementRouteFiltersLastRedirectDirectoryName(optOldName, optNewName);
            this.tableBuilder.telephonyRouterStacks().replacePathReplacementRouteFiltersTransferrerDirectoryName(optOldName, optNewName);
            this.tableBuilder.telephonyRouterStacks().replacePathReplacementRouteFiltersElinDirectoryName(optOldName, optNewName);
            this.tableBuilder.telephonyRouterStacks().replacePathReplacementRouteEstablishForkDirectoryName(optOldName, optNewName);
            // Aggregate backends, the WebRTC user directory and the WebSocket authentication
            // directory come last, in the same order as in removeReferences.
            this.tableBuilder.aggregateDirectorys().replaceBackendsDirectoryName(optOldName, optNewName);
            this.tableBuilder.webrtcServerStacks().replaceUsrDirectoryName(optOldName, optNewName);
            this.tableBuilder.websocketStacks().replaceAuthenticationDirectoryName(optOldName, optNewName);
        }

        @Override
        StaticUserDirectoryTable build(ConfigStatusObjectTable table) {
            // Turns this builder into a table attached to the given parent table. The private
            // table constructor takes the builder as the source of its contents.
            return new StaticUserDirectoryTable(table, this);
        }
        // </editor-fold>

    }

}
