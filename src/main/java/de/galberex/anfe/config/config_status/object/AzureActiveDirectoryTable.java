/*
 * Answers, for one directory record, which records of other sorts name it. It does this by
 * scanning each sort's records in the overall table and comparing their optional directory names
 * with the directory's own name. Each lookup comes as a pair: an add method appends matches to a
 * caller's builder, and a get method runs it into a fresh builder and builds the result.
 * addReferencingObjects chains every add method into one builder, and traverse walks from a
 * directory to its graph client and rewrite domains under a shared visited set. The nested Builder
 * creates and edits directories and pushes removals and renames of a directory name into every
 * referring sort.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.aggregate_directory.AggregateDirectory;
import de.galberex.anfe.config.azure_active_directory.AzureActiveDirectory;
import de.galberex.anfe.config.azure_active_directory.AzureActiveDirectoryAnynodefeMetaData;
import de.galberex.anfe.config.azure_active_directory.AzureActiveDirectoryOptions;
import de.galberex.anfe.config.directory_route_supervision.DirectoryRouteSupervision;
import de.galberex.anfe.config.directory_route_supervision.DirectoryRouteSupervisionOptions;
import de.galberex.anfe.config.ms_graph.client.MsGraphClient;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationOptions;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationStack;
import de.galberex.anfe.config.sip_dialogs.SipDialogsClientAuthenticationPolicy;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainOptions;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRoute;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistrationOptions;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRoute;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteEstablish;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteFilter;
import de.galberex.anfe.config.webrtc.WebrtcServerOptions;
import de.galberex.anfe.config.webrtc.WebrtcServerStack;
import de.galberex.anfe.config.websocket.WebsocketOptions;
import de.galberex.anfe.config.websocket.WebsocketStack;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.usr.UsrReference;
import de.galberex.xzwo.usragg.UsraggBackend;

import java.util.HashSet;

/**
 * This table of directory records answers which objects of other sorts refer to a given directory
 * by name, and walks from a directory to the objects it depends on.
 */
public final class AzureActiveDirectoryTable extends ConfigStatusSortObjectTable<AzureActiveDirectory> {
    /**
     * The sort comes from the record class, so getSort on the table and on its Builder reports the
     * same value as the records held.
     */
    public static final PbSort SORT = AzureActiveDirectory.SORT;
    /**
     * This is shared with the record class. getCsStatusItemNameAndTypes hands out this one
     * instance on every call instead of building a new table.
     */
    public static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE
            = AzureActiveDirectory.STATUS_ITEM_NAME_AND_TYPE_TABLE;

    /**
     * This is private, so instances come only from Builder.build.
     */
    private AzureActiveDirectoryTable(ConfigStatusObjectTable table, Builder builder) {
        // Both arguments go straight to the superclass, which is where the field table, read by
        // every lookup below, comes from.
        super(table, builder);
    }

    /**
     * Both overrides return the static constants, so the answers depend on neither the instance
     * nor its records.
     */
    @Override
    public PbSort getSort() {
        return SORT;
    }

    /**
     * This returns the same shared table for every instance of this class.
     */
    @Override
    public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes() {
        return STATUS_ITEM_NAME_AND_TYPE_TABLE;
    }

    /**
     * This appends, to a caller-supplied builder, every SIP authentication stack whose client user
     * reference names this directory. Nothing is cleared first, so one builder can collect results
     * from several lookups.
     */
    public void addByClientUsrReferenceDirectoryNameReferencingSipAuthenticationStacks(
            AzureActiveDirectory object, ConfigStatusObjectTable.Builder builder) {
        // The argument checks come before the loop, so they apply even when there are no stacks to
        // scan.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // Unlike the route filters, each stack has only one client reference, so no break is
        // needed to avoid adding the same stack twice in this call.
        for (SipAuthenticationStack referencingObject : table.sipAuthenticationStacks()) {
            // Both the client user reference and its directory name are optional. A stack without
            // either is not a referrer and is skipped.
            if (referencingObject.getConfig().getClientUsrReference().isPresent()) {
                // Example: a stack whose client reference names directory D is added when object
                // is D. A stack whose reference is present but has no directory name is skipped.
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig()
                        .getClientUsrReference().get().getDirectoryName();
                if (name.isPresent()) {
                    // The match is exact equality of record names. The directory's enabled and
                    // visible flags are not consulted, so a disabled directory still reports its
                    // referrers.
                    if (object.getName().equals(name.get())) {
                        builder.sipAuthenticationStacks().add(referencingObject);
                    }
                }
            }
        }
    }

    /**
     * This runs the same lookup into a fresh builder and returns only these referrers as a
     * standalone table.
     */
    public ConfigStatusObjectTable getByClientUsrReferenceDirectoryNameReferencingSipAuthenticationStacks(
            AzureActiveDirectory object) {
        // A builder created here holds only the referrers found by this one lookup, so the built
        // table lists only them.
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByClientUsrReferenceDirectoryNameReferencingSipAuthenticationStacks(
                object, builder);
        // Building the fresh builder gives a separate table. The table the lookup read from is not
        // touched.
        return builder.build();

        
    }
    /**
     * This adds each SIP authentication stack whose server-side user directory name equals this
     * directory's name. It writes to the same builder collection as the client reference lookup,
     * so a stack naming the directory on both sides has add called once by each method.
     */
    public void addByServerUserAaaDirectoryNameReferencingSipAuthenticationStacks(
            AzureActiveDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (SipAuthenticationStack referencingObject : table.sipAuthenticationStacks()) {
            // The server-side directory name hangs directly off the config, so only one optional
            // has to be checked.
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getServerUserDirectoryName();
            // Example: server user directory name D with object D gives a match. An empty name, or
            // the name E, leaves the builder unchanged.
            if (name.isPresent()) {
                if (object.getName().equals(name.get())) {
                    builder.sipAuthenticationStacks().add(referencingObject);
                }
            }
        }
    }

    /**
     * This runs the server-side lookup into a fresh builder and returns a table holding just those
     * stacks.
     */
    public ConfigStatusObjectTable getByServerUserAaaDirectoryNameReferencingSipAuthenticationStacks(
            AzureActiveDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByServerUserAaaDirectoryNameReferencingSipAuthenticationStacks(
                object, builder);
        return builder.build();

        
    }
    /**
     * This adds each SIP user agent stack whose RFC 3261 client authentication policy has a user
     * reference naming this directory. The proxy policy is scanned by the next method, so a stack
     * naming the directory in both policies is offered to the builder once by each.
     */
    public void addByRfc3261ClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(
            AzureActiveDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (SipUserAgentStack referencingObject : table.sipUserAgentStacks()) {
            // The policy and its user reference are both optional. They are checked in this order
            // because the second test calls get() on the first, and short-circuit && keeps get()
            // off an empty policy.
            if (referencingObject.getConfig().getRfc3261ClientAuthenticationPolicy().isPresent()
                    && referencingObject.getConfig().getRfc3261ClientAuthenticationPolicy().get().getUsrReference().isPresent()) {
                // By this point both outer optionals have been tested, so the chain is walked
                // again from the config down. Only the innermost optional, the directory name, can
                // still be empty.
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig()
                        .getRfc3261ClientAuthenticationPolicy().get().getUsrReference().get().getDirectoryName();
                if (name.isPresent()) {
                    if (object.getName().equals(name.get())) {
                        builder.sipUserAgentStacks().add(referencingObject);
                    }
                }
            }
        }
    }

    /**
     * This returns, as a standalone table, only the user agent stacks found through the
     * authentication policy.
     */
    public ConfigStatusObjectTable getByRfc3261ClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(
            AzureActiveDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByRfc3261ClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(
                object, builder);
        return builder.build();

        
    }
    /**
     * This adds each user agent stack whose RFC 3261 client proxy authentication policy carries a
     * user reference with this directory's name.
     */
    public void addByRfc3261ClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(
            AzureActiveDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (SipUserAgentStack referencingObject : table.sipUserAgentStacks()) {
            // This applies the same two-level presence check as the authentication policy, here
            // for the proxy authentication policy.
            if (referencingObject.getConfig().getRfc3261ClientProxyAuthenticationPolicy().isPresent()
                    && referencingObject.getConfig().getRfc3261ClientProxyAuthenticationPolicy().get().getUsrReference().isPresent()) {
                // Example: with the proxy policy present, the user reference present and directory
                // name D, the stack matches when object is D. If the policy is present but has no
                // user reference, the && test fails and this line is not reached.
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig()
                        .getRfc3261ClientProxyAuthenticationPolicy().get().getUsrReference().get().getDirectoryName();
                if (name.isPresent()) {
                    if (object.getName().equals(name.get())) {
                        builder.sipUserAgentStacks().add(referencingObject);
                    }
                }
            }
        }
    }

    /**
     * This returns only the user agent stacks that name the directory through the proxy policy.
     */
    public ConfigStatusObjectTable getByRfc3261ClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(
            AzureActiveDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByRfc3261ClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(
                object, builder);
        return builder.build();

        
    }
    /**
     * This adds each SIP user agent registration whose client authentication policy has a user
     * reference naming this directory. Registrations go to their own collection in the builder,
     * apart from the stacks.
     */
    public void addByClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(
            AzureActiveDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (SipUserAgentRegistration referencingObject : table.sipUserAgentRegistrations()) {
            // Registrations carry their own client authentication policy. Absent policy or absent
            // user reference means the registration does not point at any directory.
            if (referencingObject.getConfig().getClientAuthenticationPolicy().isPresent()
                    && referencingObject.getConfig().getClientAuthenticationPolicy().get().getUsrReference().isPresent()) {
                // Example: a registration with policy, reference and directory name D is added for
                // object D. A registration with no policy is dropped by the test above.
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig()
                        .getClientAuthenticationPolicy().get().getUsrReference().get().getDirectoryName();
                if (name.isPresent()) {
                    if (object.getName().equals(name.get())) {
                        builder.sipUserAgentRegistrations().add(referencingObject);
                    }
                }
            }
        }
    }

    /**
     * This wraps the registration lookup through the authentication policy in a fresh builder and
     * returns the built table.
     */
    public ConfigStatusObjectTable getByClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(
            AzureActiveDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(
                object, builder);
        return builder.build();

        
    }
    /**
     * This adds each registration whose client proxy authentication policy has a user reference
     * with this directory's name. A registration naming it in both policies is offered once by
     * this method and once by the previous one.
     */
    public void addByClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(
            AzureActiveDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (SipUserAgentRegistration referencingObject : table.sipUserAgentRegistrations()) {
            // The proxy variant of the registration check uses the same ordering for the same
            // reason.
            if (referencingObject.getConfig().getClientProxyAuthenticationPolicy().isPresent()
                    && referencingObject.getConfig().getClientProxyAuthenticationPolicy().get().getUsrReference().isPresent()) {
                // Example: a proxy reference naming E does not match object D, and a missing
                // directory name is skipped at the presence test below.
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig()
                        .getClientProxyAuthenticationPolicy().get().getUsrReference().get().getDirectoryName();
                if (name.isPresent()) {
                    if (object.getName().equals(name.get())) {
                        builder.sipUserAgentRegistrations().add(referencingObject);
                    }
                }
            }
        }
    }

    /**
     * This returns only the registrations found through the proxy policy.
     */
    public ConfigStatusObjectTable getByClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(
            AzureActiveDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(
                object, builder);
        return builder.build();

        
    }
    /**
     * This adds each plain SIP route whose client authentication policy user reference names this
     * directory. Matching routes go to the builder's plain route collection.
     */
    public void addByClientAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(
            AzureActiveDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (SipRoutesPlainRoute referencingObject : table.sipRoutesPlainRoutes()) {
            // Plain routes are matched through the client authentication policy's user reference,
            // with the same presence checks.
            if (referencingObject.getConfig().getClientAuthenticationPolicy().isPresent()
                    && referencingObject.getConfig().getClientAuthenticationPolicy().get().getUsrReference().isPresent()) {
                // Example: a route whose policy reference names D is added for object D. A route
                // with a reference but no directory name adds nothing.
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig()
                        .getClientAuthenticationPolicy().get().getUsrReference().get().getDirectoryName();
                if (name.isPresent()) {
                    if (object.getName().equals(name.get())) {
                        builder.sipRoutesPlainRoutes().add(referencingObject);
                    }
                }
            }
        }
    }

    /**
     * This returns the plain routes found through the authentication policy as their own table.
     */
    public ConfigStatusObjectTable getByClientAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(
            AzureActiveDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByClientAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(
                object, builder);
        return builder.build();

        
    }
    /**
     * This adds each plain route whose client proxy authentication policy user reference names
     * this directory. Together with the previous method, this covers both policies a plain route
     * can carry.
     */
    public void addByClientProxyAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(
            AzureActiveDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (SipRoutesPlainRoute referencingObject : table.sipRoutesPlainRoutes()) {
            // The proxy policy on plain routes is handled identically.
            if (referencingObject.getConfig().getClientProxyAuthenticationPolicy().isPresent()
                    && referencingObject.getConfig().getClientProxyAuthenticationPolicy().get().getUsrReference().isPresent()) {
                // Example: proxy reference D with object D gives a match. A route whose proxy
                // policy is absent fails the && test and is never read this far.
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig()
                        .getClientProxyAuthenticationPolicy().get().getUsrReference().get().getDirectoryName();
                if (name.isPresent()) {
                    if (object.getName().equals(name.get())) {
                        builder.sipRoutesPlainRoutes().add(referencingObject);
                    }
                }
            }
        }
    }

    /**
     * This returns only the plain routes that name the directory through the proxy policy.
     */
    public ConfigStatusObjectTable getByClientProxyAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(
            AzureActiveDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByClientProxyAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(
                object, builder);
        return builder.build();

        
    }
    /**
     * This adds each standard transport connection whose authentication policy has a user
     * reference naming this directory. One method is enough here because a connection has one
     * policy.
     */
    public void addByAuthenticationPolicyUsrReferenceReferencingStandardTransportConnections(
            AzureActiveDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (StandardTransportConnection referencingObject : table.standardTransportConnections()) {
            // Transport connections have a single authentication policy. The user reference must
            // be present before its directory name can be read.
            if (referencingObject.getConfig().getAuthenticationPolicy().isPresent()
                    && referencingObject.getConfig().getAuthenticationPolicy().get().getUsrReference().isPresent()) {
                // Example: policy present, reference present, directory name D, object D: the
                // connection is added. If any of the three is missing, it is not added.
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig()
                        .getAuthenticationPolicy().get().getUsrReference().get().getDirectoryName();
                if (name.isPresent()) {
                    if (object.getName().equals(name.get())) {
                        builder.standardTransportConnections().add(referencingObject);
                    }
                }
            }
        }
    }

    /**
     * This returns the matching transport connections as a standalone table.
     */
    public ConfigStatusObjectTable getByAuthenticationPolicyUsrReferenceReferencingStandardTransportConnections(
            AzureActiveDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByAuthenticationPolicyUsrReferenceReferencingStandardTransportConnections(
                object, builder);
        return builder.build();

        
    }
    /**
     * This adds each telephony router stack in which any filter of any establishment route has
     * this directory as its source directory name. The scan goes through stacks, then routes in
     * order, then filters in order, and stops work on a stack at its first hit.
     */
    public void addByEstablishmentRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(
            AzureActiveDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // The label lets a match in any filter of any route move straight on to the next stack.
        // Each stack is added at most once per call, no matter how many filters name this
        // directory.
        routes: for (TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {
            for (TelephonyRouterRoute route : referencingObject.getConfig().getEstablishmentRoutes()) {
                for (TelephonyRouterRouteFilter filter : route.getFilters()) {
                    PbOptional<CsObjectRecordName> name = filter.getSourceDirectoryName();
                    if (name.isPresent()) {
                        // Example: a stack has routes r1 (filters f1 naming E, f2 naming D) and r2
                        // (f3 naming D), and the lookup is for D. f1 fails, f2 matches, the stack
                        // is added once, and r2 is never examined.
                        if (object.getName().equals(name.get())) {
                            builder.telephonyRouterStacks().add(referencingObject);
                            // This skips the remaining filters and routes of the current stack.
                            // Without it the same stack could be added to the builder once per
                            // matching filter.
                            continue routes;
                        }
                    }
                }
            }
        }
    }

    /**
     * This returns the stacks found through establishment route source names.
     */
    public ConfigStatusObjectTable getByEstablishmentRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(
            AzureActiveDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByEstablishmentRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);
        return builder.build();

        
    }
    /**
     * This uses the same three-level scan as the source lookup, reading each filter's destination
     * directory name. The label again limits each stack to one add per call.
     */
    public void addByEstablishmentRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(
            AzureActiveDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        routes: for (TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {
            for (TelephonyRouterRoute route : referencingObject.getConfig().getEstablishmentRoutes()) {
                for (TelephonyRouterRouteFilter filter : route.getFilters()) {
                    // A filter with no destination name is passed over, and the scan moves on to
                    // the next filter of the same route.
                    PbOptional<CsObjectRecordName> name = filter.getDestinationDirectoryName();
                    if (name.isPresent()) {
                        if (object.getName().equals(name.get())) {
                            builder.telephonyRouterStacks().add(referencingObject);
                            continue routes;
                        }
                    }
                }
            }
        }
    }

    /**
     * This returns the stacks found through establishment route destination names.
     */
    public ConfigStatusObjectTable getByEstablishmentRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(
            AzureActiveDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByEstablishmentRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);
        return builder.build();

        
    }
    /**
     * This adds each router stack with an establishment route filter whose asserted directory name
     * equals this directory's name.
     */
    public void addByEstablishmentRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(
            AzureActiveDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        routes: for (TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {
            for (TelephonyRouterRoute route : referencingObject.getConfig().getEstablishmentRoutes()) {
                for (TelephonyRouterRouteFilter filter : route.getFilters()) {
                    // Example: filters naming D as asserted in two different routes of one stack
                    // still give one add, because the first hit jumps to the next stack.
                    PbOptional<CsObjectRecordName> name = filter.getAssertedDirectoryName();
                    if (name.isPresent()) {
                        if (object.getName().equals(name.get())) {
                            builder.telephonyRouterStacks().add(referencingObject);
                            continue routes;
                        }
                    }
                }
            }
        }
    }

    /**
     * This returns the stacks found through establishment route asserted names.
     */
    public ConfigStatusObjectTable getByEstablishmentRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(
            AzureActiveDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByEstablishmentRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);
        return builder.build();

        
    }
    /**
     * This adds each router stack with an establishment route filter whose first redirect
     * directory name equals this directory's name.
     */
    public void addByEstablishmentRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(
            AzureActiveDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        routes: for (TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {
            for (TelephonyRouterRoute route : referencingObject.getConfig().getEstablishmentRoutes()) {
                for (TelephonyRouterRouteFilter filter : route.getFilters()) {
                    // Only the first redirect field is read here. A filter naming D only as last
                    // redirect is found by the next method, not by this one.
                    PbOptional<CsObjectRecordName> name = filter.getFirstRedirectDirectoryName();
                    if (name.isPresent()) {
                        if (object.getName().equals(name.get())) {
                            builder.telephonyRouterStacks().add(referencingObject);
                            continue routes;
                        }
                    }
                }
            }
        }
    }

    /**
     * This returns the stacks found through establishment route first redirect names.
     */
    public ConfigStatusObjectTable getByEstablishmentRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(
            AzureActiveDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByEstablishmentRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);
        return builder.build();

        
    }
    /**
     * This adds each router stack with an establishment route filter whose last redirect directory
     * name equals this directory's name.
     */
    public void addByEstablishmentRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(
            AzureActiveDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        routes: for (TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {
            for (TelephonyRouterRoute route : referencingObject.getConfig().getEstablishmentRoutes()) {
                for (TelephonyRouterRouteFilter filter : route.getFilters()) {
                    // An empty last redirect name never matches, whatever the other name fields of
                    // the same filter hold.
                    PbOptional<CsObjectRecordName> name = filter.getLastRedirectDirectoryName();
                    if (name.isPresent()) {
                        if (object.getName().equals(name.get())) {
                            builder.telephonyRouterStacks().add(referencingObject);
                            continue routes;
                        }
                    }
                }
            }
        }
    }

    /**
     * This returns the stacks found through establishment route last redirect names.
     */
    public ConfigStatusObjectTable getByEstablishmentRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(
            AzureActiveDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByEstablishmentRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);
        return builder.build();

        
    }
    /**
     * This adds each router stack with an establishment route filter whose transferrer directory
     * name equals this directory's name.
     */
    public void addByEstablishmentRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(
            AzureActiveDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        routes: for (TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {
            for (TelephonyRouterRoute route : referencingObject.getConfig().getEstablishmentRoutes()) {
                for (TelephonyRouterRouteFilter filter : route.getFilters()) {
                    // Example: a stack whose only reference to D is a transferrer name in its
                    // third route is added once, after the first two routes' filters are checked.
                    PbOptional<CsObjectRecordName> name = filter.getTransferrerDirectoryName();
                    if (name.isPresent()) {
                        if (object.getName().equals(name.get())) {
                            builder.telephonyRouterStacks().add(referencingObject);
                            continue routes;
                        }
                    }
                }
            }
        }
    }

    /**
     * This returns the stacks found through establishment route transferrer names.
     */
    public ConfigStatusObjectTable getByEstablishmentRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(
            AzureActiveDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByEstablishmentRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);
        return builder.build();

        
    }
    /**
     * This adds each router stack with an establishment route filter whose Elin directory name
     * equals this directory's name.
     */
    public void addByEstablishmentRouteFilterElinDirectoryNameReferencingTelephonyRouterStacks(
            AzureActiveDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        routes: for (TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {
            for (TelephonyRouterRoute route : referencingObject.getConfig().getEstablishmentRoutes()) {
                for (TelephonyRouterRouteFilter filter : route.getFilters()) {
                    // The same optional test and name comparison are applied to the Elin field as
                    // to the other filter fields.
                    PbOptional<CsObjectRecordName> name = filter.getElinDirectoryName();
                    if (name.isPresent()) {
                        if (object.getName().equals(name.get())) {
                            builder.telephonyRouterStacks().add(referencingObject);
                            continue routes;
                        }
                    }
                }
            }
        }
    }

    /**
     * This returns the stacks found through establishment route Elin names.
     */
    public ConfigStatusObjectTable getByEstablishmentRouteFilterElinDirectoryNameReferencingTelephonyRouterStacks(
            AzureActiveDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByEstablishmentRouteFilterElinDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);
        return builder.build();

        
    }
    /**
     * This adds each router stack in which an establishment route's establish part has this
     * directory as its fork directory name. Filters are not looked at by this method.
     */
    public void addByEstablishmentRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(
            AzureActiveDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // Fork names sit on the route's establish part and not on filters, so there is only one
        // inner loop. A plain break is enough to stop after the first matching route of this
        // stack.
        for (TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {
            for (TelephonyRouterRoute route : referencingObject.getConfig().getEstablishmentRoutes()) {
                // Example: routes r1 without establish, r2 with fork D and r3 with fork D, looked
                // up for D: r1 is skipped, r2 adds the stack, and the break leaves r3 unexamined.
                if (route.getEstablish().isPresent()) {
                    PbOptional<CsObjectRecordName> name = route.getEstablish().get().getForkDirectoryName();
                    if (name.isPresent()) {
                        if (object.getName().equals(name.get())) {
                            builder.telephonyRouterStacks().add(referencingObject);
                            // This leaves only the route loop. The outer loop goes on with the
                            // next stack, so each stack is still added at most once.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * This returns the stacks found through establishment route fork names.
     */
    public ConfigStatusObjectTable getByEstablishmentRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(
            AzureActiveDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByEstablishmentRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);
        return builder.build();

        
    }
    /**
     * This adds each router stack with a path replacement route filter whose source directory name
     * equals this directory's name. The labelled loop keeps one add per stack, as with the
     * establishment routes.
     */
    public void addByPathReplacementRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(
            AzureActiveDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        routes: for (TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {
            // Path replacement routes are scanned separately from establishment routes. A stack
            // referring to this directory in both lists can therefore be added once by each
            // method.
            for (TelephonyRouterRoute route : referencingObject.getConfig().getPathReplacementRoutes()) {
                for (TelephonyRouterRouteFilter filter : route.getFilters()) {
                    // Example: a stack whose path replacement filter names D as source is added
                    // for D, even if none of its establishment routes mention D.
                    PbOptional<CsObjectRecordName> name = filter.getSourceDirectoryName();
                    if (name.isPresent()) {
                        if (object.getName().equals(name.get())) {
                            builder.telephonyRouterStacks().add(referencingObject);
                            continue routes;
                        }
                    }
                }
            }
        }
    }

    /**
     * This returns the stacks found through path replacement source names.
     */
    public ConfigStatusObjectTable getByPathReplacementRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(
            AzureActiveDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByPathReplacementRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);
        return builder.build();

        
    }
    /**
     * This adds each router stack with a path replacement route filter whose destination directory
     * name equals this directory's name.
     */
    public void addByPathReplacementRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(
            AzureActiveDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        routes: for (TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {
            for (TelephonyRouterRoute route : referencingObject.getConfig().getPathReplacementRoutes()) {
                for (TelephonyRouterRouteFilter filter : route.getFilters()) {
                    // The first filter naming the directory as destination ends the scan of that
                    // stack through continue routes.
                    PbOptional<CsObjectRecordName> name = filter.getDestinationDirectoryName();
                    if (name.isPresent()) {
                        if (object.getName().equals(name.get())) {
                            builder.telephonyRouterStacks().add(referencingObject);
                            continue routes;
                        }
                    }
                }
            }
        }
    }

    /**
     * This returns the stacks found through path replacement destination names.
     */
    public ConfigStatusObjectTable getByPathReplacementRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(
            AzureActiveDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByPathReplacementRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);
        return builder.build();

        
    }
    /**
     * This adds each router stack with a path replacement route filter whose asserted directory
     * name equals this directory's name.
     */
    public void addByPathReplacementRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(
            AzureActiveDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        routes: for (TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {
            for (TelephonyRouterRoute route : referencingObject.getConfig().getPathReplacementRoutes()) {
                for (TelephonyRouterRouteFilter filter : route.getFilters()) {
                    // An empty asserted name fails the presence test, so filters without one never
                    // reach the comparison.
                    PbOptional<CsObjectRecordName> name = filter.getAssertedDirectoryName();
                    if (name.isPresent()) {
                        if (object.getName().equals(name.get())) {
                            builder.telephonyRouterStacks().add(referencingObject);
                            continue routes;
                        }
                    }
                }
            }
        }
    }

    /**
     * This returns the stacks found through path replacement asserted names.
     */
    public ConfigStatusObjectTable getByPathReplacementRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(
            AzureActiveDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByPathReplacementRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);
        return builder.build();

        
    }
    /**
     * This adds each router stack with a path replacement route filter whose first redirect
     * directory name equals this directory's name.
     */
    public void addByPathReplacementRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(
            AzureActiveDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        routes: for (TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {
            for (TelephonyRouterRoute route : referencingObject.getConfig().getPathReplacementRoutes()) {
                for (TelephonyRouterRouteFilter filter : route.getFilters()) {
                    // As for establishment routes, only the first redirect field is read. The last
                    // redirect field has its own method.
                    PbOptional<CsObjectRecordName> name = filter.getFirstRedirectDirectoryName();
                    if (name.isPresent()) {
                        if (object.getName().equals(name.get())) {
                            builder.telephonyRouterStacks().add(referencingObject);
                            continue routes;
                        }
                    }
                }
            }
        }
    }

    /**
     * This returns the stacks found through path replacement first redirect names.
     */
    public ConfigStatusObjectTable getByPathReplacementRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(
            AzureActiveDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByPathReplacementRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);
        return builder.build();

        
    }
    /**
     * This adds each router stack with a path replacement route filter whose last redirect
     * directory name equals this directory's name.
     */
    public void addByPathReplacementRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(
            AzureActiveDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        routes: for (TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {
            for (TelephonyRouterRoute route : referencingObject.getConfig().getPathReplacementRoutes()) {
                for (TelephonyRouterRouteFilter filter : route.getFilters()) {
                    // Example: filters naming D as last redirect in two routes of one stack give
                    // one add, because the label moves on to the next stack after the first.
                    PbOptional<CsObjectRecordName> name = filter.getLastRedirectDirectoryName();
                    if (name.isPresent()) {
                        if (object.getName().equals(name.get())) {
                            builder.telephonyRouterStacks().add(referencingObject);
                            continue routes;
                        }
                    }
                }
            }
        }
    }

    /**
     * This returns the stacks found through path replacement last redirect names.
     */
    public ConfigStatusObjectTable getByPathReplacementRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(
            AzureActiveDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByPathReplacementRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);
        return builder.build();

        
    }
    /**
     * This adds each router stack with a path replacement route filter whose transferrer directory
     * name equals this directory's name.
     */
    public void addByPathReplacementRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(
            AzureActiveDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        routes: for (TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {
            for (TelephonyRouterRoute route : referencingObject.getConfig().getPathReplacementRoutes()) {
                for (TelephonyRouterRouteFilter filter : route.getFilters()) {
                    // The transferrer field is compared the same way as the other filter fields:
                    // presence first, then exact name equality.
                    PbOptional<CsObjectRecordName> name = filter.getTransferrerDirectoryName();
                    if (name.isPresent()) {
                        if (object.getName().equals(name.get())) {
                            builder.telephonyRouterStacks().add(referencingObject);
                            continue routes;
                        }
                    }
                }
            }
        }
    }

    /**
     * This returns the stacks found through path replacement transferrer names.
     */
    public ConfigStatusObjectTable getByPathReplacementRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(
            AzureActiveDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByPathReplacementRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);
        return builder.build();

        
    }
    /**
     * This adds each router stack with a path replacement route filter whose Elin directory name
     * equals this directory's name.
     */
    public void addByPathReplacementRouteFilterElinDirectoryNameReferencingTelephonyRouterStacks(
            AzureActiveDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        routes: for (TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {
            for (TelephonyRouterRoute route : referencingObject.getConfig().getPathReplacementRoutes()) {
                for (TelephonyRouterRouteFilter filter : route.getFilters()) {
                    // A stack with no path replacement routes, or with routes that have no
                    // filters, runs no inner iterations and is never added.
                    PbOptional<CsObjectRecordName> name = filter.getElinDirectoryName();
                    if (name.isPresent()) {
                        if (object.getName().equals(name.get())) {
                            builder.telephonyRouterStacks().add(referencingObject);
                            continue routes;
                        }
                    }
                }
            }
        }
    }

    /**
     * This returns the stacks found through path replacement Elin names.
     */
    public ConfigStatusObjectTable getByPathReplacementRouteFilterElinDirectoryNameReferencingTelephonyRouterStacks(
            AzureActiveDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByPathReplacementRouteFilterElinDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);
        return builder.build();

        
    }
    /**
     * This adds each router stack in which a path replacement route's establish part has this
     * directory as its fork directory name.
     */
    public void addByPathReplacementRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(
            AzureActiveDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {
            for (TelephonyRouterRoute route : referencingObject.getConfig().getPathReplacementRoutes()) {
                if (route.getEstablish().isPresent()) {
                    // The fork name is read only from routes that have an establish part. Routes
                    // without one cannot refer to a directory this way.
                    PbOptional<CsObjectRecordName> name = route.getEstablish().get().getForkDirectoryName();
                    if (name.isPresent()) {
                        if (object.getName().equals(name.get())) {
                            builder.telephonyRouterStacks().add(referencingObject);
                            // The break leaves only the route loop, and the outer loop goes on
                            // with the next stack, so each stack is added at most once here.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * This returns the stacks found through path replacement fork names.
     */
    public ConfigStatusObjectTable getByPathReplacementRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(
            AzureActiveDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByPathReplacementRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);
        return builder.build();

        
    }
    /**
     * This adds each aggregate directory that lists this directory among its backends. A backend
     * without a directory name is ignored.
     */
    public void addByBackendsDirectoryNameReferencingAggregateDirectorys(
            AzureActiveDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (AggregateDirectory referencingObject : table.aggregateDirectorys()) {
            for (UsraggBackend backend : referencingObject.getConfig().getBackends()) {
                // Example: backends [no name, E, D, D] for object D: the first is skipped, E
                // fails, the third matches, and the break skips the fourth.
                if (backend.getDirectoryName().isPresent()) {
                    // The comparison is the reverse of the other methods, backend name against
                    // object name. This matters only if equality on these names were not
                    // symmetric.
                    if (backend.getDirectoryName().get().equals(object.getName())) {
                        builder.aggregateDirectorys().add(referencingObject);
                        // This stops after the first backend that names this directory. An
                        // aggregate that lists it as several backends is added only once.
                        break;
                    }
                }
            }
        }
    }

    /**
     * This returns the aggregate directories that use this directory as a backend.
     */
    public ConfigStatusObjectTable getByBackendsDirectoryNameReferencingAggregateDirectorys(
            AzureActiveDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByBackendsDirectoryNameReferencingAggregateDirectorys(
                object, builder);
        return builder.build();

        
    }
    /**
     * This adds each directory route supervision whose directory name equals this directory's
     * name.
     */
    public void addByDirectoryNameReferencingDirectoryRouteSupervisions(
            AzureActiveDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (DirectoryRouteSupervision referencingObject : table.directoryRouteSupervisions()) {
            // A supervision refers to at most one directory, so every supervision naming this one
            // is added once.
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getDirectoryName();
            // Example: supervisions naming D, E and nothing, looked up for D: only the first is
            // added.
            if (name.isPresent()) {
                if (object.getName().equals(name.get())) {
                    builder.directoryRouteSupervisions().add(referencingObject);
                }
            }
        }
    }

    /**
     * This returns the matching supervisions as a standalone table.
     */
    public ConfigStatusObjectTable getByDirectoryNameReferencingDirectoryRouteSupervisions(
            AzureActiveDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByDirectoryNameReferencingDirectoryRouteSupervisions(
                object, builder);
        return builder.build();

        
    }
    /**
     * This adds each WebRTC server stack whose user directory name equals this directory's name.
     */
    public void addByUsrDirectoryNameReferencingWebrtcServerStacks(
            AzureActiveDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (WebrtcServerStack referencingObject : table.webrtcServerStacks()) {
            // WebRTC server stacks refer to a directory through the user directory name only.
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getUsrDirectoryName();
            // A stack with no user directory name set is skipped.
            if (name.isPresent()) {
                if (object.getName().equals(name.get())) {
                    builder.webrtcServerStacks().add(referencingObject);
                }
            }
        }
    }

    /**
     * This returns the matching WebRTC server stacks as their own table.
     */
    public ConfigStatusObjectTable getByUsrDirectoryNameReferencingWebrtcServerStacks(
            AzureActiveDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByUsrDirectoryNameReferencingWebrtcServerStacks(
                object, builder);
        return builder.build();

        
    }
    /**
     * This adds each websocket stack whose authentication directory name equals this directory's
     * name.
     */
    public void addByAuthenticationDirectoryNameReferencingWebsocketStacks(
            AzureActiveDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (WebsocketStack referencingObject : table.websocketStacks()) {
            // Websocket stacks refer to a directory through the authentication directory name.
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getAuthenticationDirectoryName();
            // Example: authentication directory name D with object D gives a match. An empty name
            // never matches.
            if (name.isPresent()) {
                if (object.getName().equals(name.get())) {
                    builder.websocketStacks().add(referencingObject);
                }
            }
        }
    }

    /**
     * This returns the matching websocket stacks as their own table.
     */
    public ConfigStatusObjectTable getByAuthenticationDirectoryNameReferencingWebsocketStacks(
            AzureActiveDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByAuthenticationDirectoryNameReferencingWebsocketStacks(
                object, builder);
        return builder.build();

        
    }
    /**
     * This gathers every kind of referrer into one builder: first whatever the superclass adds,
     * then the 29 lookups of this class in a fixed order. Lookups that share a collection, such as
     * the sixteen telephony router ones, may each call add for the same stack. Whether that gives
     * one entry depends on the builder's collections.
     */
    @Override
    public void addReferencingObjects(AzureActiveDirectory object, ConfigStatusObjectTable.Builder builder) {
        // The superclass call runs before the sort-specific lookups, so its additions are made
        // first.
        super.addReferencingObjects(object, builder);
        // The nine lookups through SIP authentication, user agent, registration, plain route and
        // transport settings come first.
        addByClientUsrReferenceDirectoryNameReferencingSipAuthenticationStacks(
                object, builder);
        addByServerUserAaaDirectoryNameReferencingSipAuthenticationStacks(
                object, builder);
        addByRfc3261ClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(
                object, builder);
        addByRfc3261ClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(
                object, builder);
        addByClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(
                object, builder);
        addByClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(
                object, builder);
        addByClientAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(
                object, builder);
        addByClientProxyAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(
                object, builder);
        addByAuthenticationPolicyUsrReferenceReferencingStandardTransportConnections(
                object, builder);
        // The telephony router lookups follow, with establishment routes before path replacement
        // routes. removeReferences and replaceReferences use the same order.
        addByEstablishmentRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);
        addByEstablishmentRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);
        addByEstablishmentRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);
        addByEstablishmentRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);
        addByEstablishmentRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);
        addByEstablishmentRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);
        addByEstablishmentRouteFilterElinDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);
        addByEstablishmentRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);
        addByPathReplacementRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);
        addByPathReplacementRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);
        addByPathReplacementRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);
        addByPathReplacementRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);
        addByPathReplacementRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);
        addByPathReplacementRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);
        addByPathReplacementRouteFilterElinDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);
        addByPathReplacementRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);
        // The last four sorts each have a single lookup.
        addByBackendsDirectoryNameReferencingAggregateDirectorys(
                object, builder);
        addByDirectoryNameReferencingDirectoryRouteSupervisions(
                object, builder);
        addByUsrDirectoryNameReferencingWebrtcServerStacks(
                object, builder);
        addByAuthenticationDirectoryNameReferencingWebsocketStacks(
                object, builder);
    }

    /**
     * This is a depth-first walk from this directory to the objects it depends on: its graph
     * client and its two rewrite domains. Each child is passed this directory as its parent.
     */
    @Override
    public void traverse(AzureActiveDirectory object,
            PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
            HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor) {
        // All four arguments must be non-null. parent is an optional and not a nullable reference.
        PbArguments.checkNotNull(object, "object");
        // The optional parent is checked as well, because the visitor receives it as given.
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // The name is marked visited before the visitor runs or children are followed. A cycle
        // back to this directory through a shared domain or client then stops here instead of
        // recursing without end. Each directory is visited at most once per traversal, even if it
        // is reached through several parents.
        if (!visitedObjects.contains(object.getName())) {
            visitedObjects.add(object.getName());
            // Children are followed only when the visitor returns true. A false return prunes this
            // subtree, but the directory stays in visitedObjects, so it is not offered again
            // through another path.
            if (visitor.visit(parent, object)) {
                // The client lookup may be empty when the name is unset or points at no existing
                // record. A dangling reference is skipped silently rather than treated as an
                // error.
                PbOptional<MsGraphClient> msGraphClient = table.msGraphClients()
                        .get(object.getConfig().getMsGraphClientName());
                // Each child is traversed by its own sort's table with the same visited set and
                // visitor, so names marked anywhere in the walk are shared across sorts.
                if (msGraphClient.isPresent()) {
                    // The parent handed on is this directory wrapped as a present optional, so the
                    // visitor can see which directory led to the client.
                    table.msGraphClients().traverse(msGraphClient.get(),
                            PbOptional.of(object), visitedObjects, visitor);
                }
                // The query and result domains are looked up and traversed separately. If both
                // name the same domain, the second traversal finds it already visited and adds
                // nothing.
                PbOptional<TelephonyRewriteDomain> rewriteQueryDomain = table.telephonyRewriteDomains()
                        .get(object.getConfig().getRewriteTableQueryName());
                if (rewriteQueryDomain.isPresent()) {
                    table.telephonyRewriteDomains().traverse(rewriteQueryDomain.get(),
                            PbOptional.of(object), visitedObjects, visitor);
                }
                // Order in one call: the client subtree is finished before the query domain, and
                // the query domain before the result domain. For D with client C and domains Q and
                // R, the visitor sees D, then C, then Q, then R, each followed by its own
                // descendants.
                PbOptional<TelephonyRewriteDomain> rewriteResultDomain = table.telephonyRewriteDomains()
                        .get(object.getConfig().getRewriteTableResultName());
                if (rewriteResultDomain.isPresent()) {
                    table.telephonyRewriteDomains().traverse(rewriteResultDomain.get(),
                            PbOptional.of(object), visitedObjects, visitor);
                }
            }
        }
    }


    /**
     * The copy starts from this table's current records and is attached to the given table
     * builder, which is used to create and update related objects.
     */
    @Override
    Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder) {
        // This is package-private, so editing a table starts from within this package. It goes
        // through copyOf, which passes this table to the two-argument constructor.
        return Builder.copyOf(tableBuilder, this);
    }

    /**
     * This builder holds the mutable set of directories. Through tableBuilder it reaches the
     * builders of other sorts, so that creation, renames and removals stay consistent across the
     * whole configuration.
     */
    public static final class Builder
            extends ConfigStatusSortObjectTable.Builder<AzureActiveDirectory> {
        /**
         * This creates an empty builder for this sort, bound to the overall table builder through
         * which the builders of other sorts are reached.
         */
        static Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder) {
            return new Builder(tableBuilder);
        }

        /**
         * This starts a builder from an existing table of this sort. newBuilder is its caller in
         * this file.
         */
        static Builder copyOf(ConfigStatusObjectTable.Builder tableBuilder,
                AzureActiveDirectoryTable source) {
            return new Builder(tableBuilder, source);
        }

        /**
         * Both constructors are private, so the two static factories are the only ways to obtain a
         * builder.
         */
        private Builder(ConfigStatusObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(ConfigStatusObjectTable.Builder tableBuilder,
                AzureActiveDirectoryTable source) {
            super(tableBuilder, source);
        }

        /**
         * The builder reports the same sort as the table it builds, through the table's constant.
         */
        @Override
        public PbSort getSort() {
            return AzureActiveDirectoryTable.SORT;
        }
        @Override
        public AzureActiveDirectory createGraph(ObjectGraphOptions options) {
            // Passing the default marker asks the overload to create a new graph client as well,
            // so the returned directory never refers to a missing client.
            return createGraph(options,
                    PbDefaultable.<PbOptional<CsObjectRecordName>>getDefault());
        }

        /**
         * The two-argument form lets a caller reuse an existing client or leave the client unset.
         * The one-argument override always comes through here with the default marker.
         */
        public AzureActiveDirectory createGraph(ObjectGraphOptions options,
                PbDefaultable<PbOptional<CsObjectRecordName>> msGraphClientName) {
            // Both arguments are checked before anything is created, so a rejected call adds
            // neither a client nor a directory.
            PbArguments.checkNotNull(options, "options");
            PbArguments.checkNotNull(msGraphClientName, "msGraphClient");
            // A fresh options builder is used for each call, so no settings carry over between
            // created directories.
            AzureActiveDirectoryOptions.Builder configBuilder = AzureActiveDirectoryOptions.Builder.newInstance();
            // A default value creates and registers a new client through the shared table builder
            // and uses its name. Any explicit value is used as given, even an empty optional, in
            // which case no client is linked.
            if (msGraphClientName.isDefault()) {
                // Example: with the default marker, one call adds two records, a new graph client
                // in the client builder and the directory here. The directory's client name equals
                // the new client's name.
                MsGraphClient msGraphClient = tableBuilder.msGraphClients().createGraph(options);
                configBuilder.setMsGraphClientName(msGraphClient.getName());
            } else {
                // An explicit name is passed through unchanged and is not checked against existing
                // clients. traverse skips a name whose lookup finds nothing.
                configBuilder.setMsGraphClientName(msGraphClientName.get());
            }

            // Every new record gets a fresh UUID-based name, so repeated calls never collide with
            // existing records. The config holds only the client name, and the rewrite fields keep
            // their builder defaults.
            AzureActiveDirectory object = AzureActiveDirectory
                    .Builder
                    .newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(options.getComment())
                    .setVisible(options.isVisible())
                    .setEnabled(options.isEnabled())
                    .setAnynodefeMetaData(AzureActiveDirectoryAnynodefeMetaData.Builder
                            .newInstance()
                            .setGeneratedBy(options.getGeneratedBy())
                            .build())
                    .setConfig(configBuilder.build())
                    .build();
            // The record is added to this builder before it is returned. Callers must not add it
            // again.
            add(object);
            return object;
        }

        /**
         * This creates a bare directory with only comment, visibility and enabled flag set. Unlike
         * createGraph, it sets no config or metadata and creates no client.
         */
        @Override
        public AzureActiveDirectory createDetached(String comment, boolean visible, boolean enabled) {
            // A null comment is rejected. An empty string is accepted as is.
            PbArguments.checkNotNull(comment, "comment");
            AzureActiveDirectory object = AzureActiveDirectory
                    .Builder
                    .newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(comment)
                    .setVisible(visible)
                    .setEnabled(enabled).build();
            // The record is registered in this builder before it is returned, as createGraph does.
            add(object);
            return object;
        }
        /**
         * This rewrites both rewrite table name fields in every directory of this builder wherever
         * they equal oldName. Each changed record is stored with replace, which keeps its name.
         */
        public void replaceRewriteTableName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            // Null optionals are rejected before the equality test below is reached.
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            // If old and new are equal, the method returns without iterating. Iterating would
            // rebuild and replace every matching record with an identical copy for nothing.
            if (newName.equals(oldName)) {
                return;
            }

        // Named option rewriteTableQueryName
            // Named option rewriteTableResultName
            for (AzureActiveDirectory object : this) {
                // Example: oldName R, newName S, and a record with query R and result R. This
                // branch sets query to S, the next sets result to S, and the record is replaced
                // twice, ending with both fields S.
                if (object.getConfig().getRewriteTableQueryName().equals(oldName)) {
                    AzureActiveDirectoryOptions options = object.getConfig().newBuilder()
                            .setRewriteTableQueryName(newName).build();
                    // The updated record is assigned back to the loop variable so that the
                    // result-name check below reads the config that already has the new query
                    // name. If the old record were used, a record whose query and result names
                    // both equal oldName would be rebuilt from stale options, and the first change
                    // would be lost.
                    object = object.newBuilder().setConfig(options).build();
                    // The record name is unchanged, so nothing that refers to this directory has
                    // to be renamed after this step.
                    replace(object);
                }
                // This check is not an else branch, because one record may use the same rewrite
                // domain for both query and result. Both fields must be rewritten, one after the
                // other, on the same evolving record.
                if (object.getConfig().getRewriteTableResultName().equals(oldName)) {
                    AzureActiveDirectoryOptions options = object.getConfig().newBuilder()
                            .setRewriteTableResultName(newName).build();
                    object = object.newBuilder().setConfig(options).build();
                    replace(object);
                }
            }
        }

        /**
         * Example: a directory with query R and result E. Removing R leaves query empty and result
         * E.
         */
        public void removeRewriteTableName(CsObjectRecordName name) {
            // Removing a name is a rename to empty. Both rewrite fields that hold this name are
            // cleared, and unrelated values stay as they are.
            replaceRewriteTableName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
        }
        /**
         * This retargets every directory whose graph client name equals oldName to newName. It is
         * used when a client is renamed and, through the remove variant, when a client is deleted.
         */
        public void replaceMsGraphClientName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            // This is the same early exit as for rewrite table names. Equal optionals, including
            // both empty, leave the table untouched.
            if (newName.equals(oldName)) {
                return;
            }

        // Named option msGraphClientName
            
            for (AzureActiveDirectory object : this) {
                // Matching compares whole optionals. An empty oldName therefore matches every
                // record with no client name set, and those records would receive newName. The
                // remove variant always passes a present oldName, so it only clears records that
                // actually point at that name.
                if (object.getConfig().getMsGraphClientName().equals(oldName)) {
                    // Example: oldName C and newName C2. Records with client C get C2, and records
                    // with client E are left alone.
                    AzureActiveDirectoryOptions options = object.getConfig().newBuilder()
                            .setMsGraphClientName(newName).build();
                    object = object.newBuilder().setConfig(options).build();
                    replace(object);
                }
            }
        }

        /**
         * Example: removing client C clears the client name of each directory that pointed at C.
         * traverse then finds no client for those directories.
         */
        public void removeMsGraphClientName(CsObjectRecordName name) {
            // Removal is expressed as replacing the given name with an empty optional. Only
            // records whose client name equals the given name change.
            replaceMsGraphClientName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
        }
        /**
         * This clears the name of a removed directory from every sort that can hold it. The four
         * condition operand fields come first, then the same 29 reference fields the lookups scan,
         * in the same order.
         */
        @Override
        public void removeReferences(CsObjectRecordName name) {
            // Each call goes to the builder of the sort that owns the field, reached through
            // tableBuilder. This builder itself changes nothing here.
            tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
            // From here on, each line pairs with one lookup above. A new reference field needs a
            // matching lookup, remove line and replace line, or removals and renames would leave
            // references to the old name.
            tableBuilder.sipAuthenticationStacks().removeClientUsrReferenceDirectoryName(name);
            tableBuilder.sipAuthenticationStacks().removeServerUserDirectoryName(name);
            tableBuilder.sipUserAgentStacks().removeRfc3261ClientAuthenticationPolicyUsrReferenceDirectoryName(name);
            tableBuilder.sipUserAgentStacks().removeRfc3261ClientProxyAuthenticationPolicyUsrReferenceDirectoryName(name);
            tableBuilder.sipUserAgentRegistrations().removeClientAuthenticationPolicyUsrReferenceDirectoryName(name);
            tableBuilder.sipUserAgentRegistrations().removeClientProxyAuthenticationPolicyUsrReferenceDirectoryName(name);
            tableBuilder.sipRoutesPlainRoutes().removeClientAuthenticationPolicyUsrReferenceDirectoryName(name);
            tableBuilder.sipRoutesPlainRoutes().removeClientProxyAuthenticationPolicyUsrReferenceDirectoryName(name);
            tableBuilder.standardTransportConnections().removeAuthenticationPolicyUsrReferenceDirectoryName(name);
            // The sixteen router fields follow the lookup order: establishment route filters and
            // fork, then path replacement filters and fork.
            tableBuilder.telephonyRouterStacks().removeEstablishmentRouteFiltersSourceDirectoryName(name);
            tableBuilder.telephonyRouterStacks().removeEstablishmentRouteFiltersDestinationDirectoryName(name);
            tableBuilder.telephonyRouterStacks().removeEstablishmentRouteFiltersAssertedDirectoryName(name);
            tableBuilder.telephonyRouterStacks().removeEstablishmentRouteFiltersFirstRedirectDirectoryName(name);
            tableBuilder.telephonyRouterStacks().removeEstablishmentRouteFiltersLastRedirectDirectoryName(name);
            tableBuilder.telephonyRouterStacks().removeEstablishmentRouteFiltersTransferrerDirectoryName(name);
            tableBuilder.telephonyRouterStacks().removeEstablishmentRouteFiltersElinDirectoryName(name);
            tableBuilder.telephonyRouterStacks().removeEstablishmentRouteEstablishForkDirectoryName(name);
            tableBuilder.telephonyRouterStacks().removePathReplacementRouteFiltersSourceDirectoryName(name);
            tableBuilder.telephonyRouterStacks().removePathReplacementRouteFiltersDestinationDirectoryName(name);
            tableBuilder.telephonyRouterStacks().removePathReplacementRouteFiltersAssertedDirectoryName(name);
            tableBuilder.telephonyRouterStacks().removePathReplacementRouteFiltersFirstRedirectDirectoryName(name);
            tableBuilder.telephonyRouterStacks().removePathReplacementRouteFiltersLastRedirectDirectoryName(name);
            tableBuilder.telephonyRouterStacks().removePathReplacementRouteFiltersTransferrerDirectoryName(name);
            tableBuilder.telephonyRouterStacks().removePathReplacementRouteFiltersElinDirectoryName(name);
            tableBuilder.telephonyRouterStacks().removePathReplacementRouteEstablishForkDirectoryName(name);
            tableBuilder.aggregateDirectorys().removeBackendsDirectoryName(name);
            tableBuilder.directoryRouteSupervisions().removeDirectoryName(name);
            tableBuilder.webrtcServerStacks().removeUsrDirectoryName(name);
            tableBuilder.websocketStacks().removeAuthenticationDirectoryName(name);
        }

        /**
         * This propagates a rename of a directory to every field that can hold its name. It covers
         * the same fields, in the same order, as removeReferences.
         */
        @Override
        public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
            // The bare names are wrapped as present optionals because the per-sort replace methods
            // take optionals. Example: renaming D to D2 rewrites each field equal to D to D2.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
            // Condition rules can name any object as an operand, so they are rewritten along with
            // the sort-specific references.
            tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            // The condition operand fields are renamed first, as in removeReferences.
            tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            // The remaining lines pair one to one with the remove lines above and with the lookups
            // of the table.
            tableBuilder.sipAuthenticationStacks().replaceClientUsrReferenceDirectoryName(optOldName, optNewName);
            tableBuilder.sipAuthenticationStacks().replaceServerUserDirectoryName(optOldName, optNewName);
            tableBuilder.sipUserAgentStacks().replaceRfc3261ClientAuthenticationPolicyUsrReferenceDirectoryName(optOldName, optNewName);
            tableBuilder.sipUserAgentStacks().replaceRfc3261ClientProxyAuthenticationPolicyUsrReferenceDirectoryName(optOldName, optNewName);
            tableBuilder.sipUserAgentRegistrations().replaceClientAuthenticationPolicyUsrReferenceDirectoryName(optOldName, optNewName);
            tableBuilder.sipUserAgentRegistrations().replaceClientProxyAuthenticationPolicyUsrReferenceDirectoryName(optOldName, optNewName);
            tableBuilder.sipRoutesPlainRoutes().replaceClientAuthenticationPolicyUsrReferenceDirectoryName(optOldName, optNewName);
            tableBuilder.sipRoutesPlainRoutes().replaceClientProxyAuthenticationPolicyUsrReferenceDirectoryName(optOldName, optNewName);
            tableBuilder.standardTransportConnections().replaceAuthenticationPolicyUsrReferenceDirectoryName(optOldName, optNewName);
            tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteFiltersSourceDirectoryName(optOldName, optNewName);
            tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteFiltersDestinationDirectoryName(optOldName, optNewName);
            tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteFiltersAssertedDirectoryName(optOldName, optNewName);
            tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteFiltersFirstRedirectDirectoryName(optOldName, optNewName);
            tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteFiltersLastRedirectDirectoryName(optOldName, optNewName);
            tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteFiltersTransferrerDirectoryName(optOldName, optNewName);
            tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteFiltersElinDirectoryName(optOldName, optNewName);
            tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteEstablishForkDirectoryName(optOldName, optNewName);
            tableBuilder.telephonyRouterStacks().replacePathReplacementRouteFiltersSourceDirectoryName(optOldName, optNewName);
            tableBuilder.telephonyRouterStacks().replacePathReplacementRouteFiltersDestinationDirectoryName(optOldName, optNewName);
            tableBuilder.telephonyRouterStacks().replacePathReplacementRouteFiltersAssertedDirectoryName(optOldName, optNewName);
            tableBuilder.telephonyRouterStacks().replacePathReplacementRouteFiltersFirstRedirectDirectoryName(optOldName, optNewName);
            tableBuilder.telephonyRouterStacks().replacePathReplacementRouteFiltersLastRedirectDirectoryName(optOldName, optNewName);
            tableBuilder.telephonyRouterStacks().replacePathReplacementRouteFiltersTransferrerDirectoryName(optOldName, optNewName);
            tableBuilder.telephonyRouterStacks().replacePathReplacementRouteFiltersElinDirectoryName(optOldName, optNewName);
            tableBuilder.telephonyRouterStacks().replacePathReplacementRouteEstablishForkDirectoryName(optOldName, optNewName);
            tableBuilder.aggregateDirectorys().replaceBackendsDirectoryName(optOldName, optNewName);
            tableBuilder.directoryRouteSupervisions().replaceDirectoryName(optOldName, optNewName);
            tableBuilder.webrtcServerStacks().replaceUsrDirectoryName(optOldName, optNewName);
            tableBuilder.websocketStacks().replaceAuthenticationDirectoryName(optOldName, optNewName);
        }

        /**
         * This freezes the builder's records into an immutable table bound to the finished overall
         * table. The lookups above query that table for referrers.
         */
        @Override
        AzureActiveDirectoryTable build(ConfigStatusObjectTable table) {
            // The whole builder goes to the private constructor, and table becomes the overall
            // table that every lookup of the new instance scans.
            return new AzureActiveDirectoryTable(table, this);
        }
    }
}
