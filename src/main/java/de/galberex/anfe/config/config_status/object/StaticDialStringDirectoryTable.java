/*
 * Holds the static dial string directory records of a configuration status snapshot and answers,
 * field by field, which other records name a given directory. Each add method scans one record
 * type through the inherited table field, compares an optional directory name with the directory's
 * record name, and appends matches to a builder the caller supplies. Each get method runs its add
 * method on a fresh builder, and addReferencingObjects runs all of them after the base class has
 * added its own. The nested Builder creates directories under fresh names, and removeReferences
 * and replaceReferences push a deletion or a rename into the same fields through the parent table
 * builder. Condition operands appear only in those two Builder methods. traverse visits a
 * directory once and goes no further.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.aggregate_directory.AggregateDirectory;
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
import de.galberex.anfe.config.static_dial_string_directory.StaticDialStringDirectory;
import de.galberex.anfe.config.static_dial_string_directory.StaticDialStringDirectoryAnynodefeMetaData;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRoute;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteEstablish;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteFilter;
import de.galberex.anfe.config.webrtc.WebrtcServerOptions;
import de.galberex.anfe.config.webrtc.WebrtcServerStack;
import de.galberex.anfe.config.websocket.WebsocketOptions;
import de.galberex.anfe.config.websocket.WebsocketStack;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.usr.UsrReference;
import de.galberex.xzwo.usragg.UsraggBackend;

import java.util.HashSet;

/**
 * Table of static dial string directories within a configuration status snapshot. Besides holding
 * the records, it answers which other records name a given directory, in one pair of methods per
 * referencing field.
 */
public final class StaticDialStringDirectoryTable extends
        ConfigStatusSortObjectTable<StaticDialStringDirectory> {

    /**
     * The same sort value as the record type, so the table and its builder always report the sort
     * of the records they hold.
     */
    public static final PbSort SORT = StaticDialStringDirectory.SORT;

    /**
     * Private, so in this file only Builder.build creates tables, passing the finished parent
     * table together with the builder that holds the records.
     */
    private StaticDialStringDirectoryTable(
            final ConfigStatusObjectTable table,
            final StaticDialStringDirectoryTable.Builder builder) {
        // Both arguments go to the base class. The lookups below reach the other record types
        // through the inherited table field, since this class declares no field of its own besides
        // SORT.
        super(table, builder);
    }

    /**
     * Returns the same constant as Builder.getSort, so code that dispatches on the sort treats a
     * table and its builder alike.
     */
    @Override
    public PbSort getSort() {
        return SORT;
    }

    /**
     * Adds each SIP authentication stack whose client usr reference names this directory. Stacks
     * without a client usr reference, or whose reference has no directory name, are skipped.
     */
    public void addByClientUsrReferenceDirectoryNameReferencingSipAuthenticationStacks(
            final StaticDialStringDirectory object,
            final ConfigStatusObjectTable.Builder builder) {

        // Both arguments are checked before the scan starts, so a null fails at once even when the
        // snapshot holds no SIP authentication stacks at all.
        PbArguments.checkNotNull(object, "object");
        // The builder is only appended to and nothing it already holds is removed. This is what
        // lets addReferencingObjects collect the results of many lookups in one builder.
        PbArguments.checkNotNull(builder, "builder");

        // Each stack is looked at once and has at most one client usr reference, so this method
        // adds a given stack at most one time.
        for (final SipAuthenticationStack referencingObject : table.sipAuthenticationStacks()) {

            // The client usr reference is optional, so presence is checked before get() is called.
            if (referencingObject.getConfig().getClientUsrReference().isPresent()) {

                // A usr reference can still lack a directory name, so this gives another optional,
                // which is tested before any comparison.
                final PbOptional<CsObjectRecordName> name = referencingObject.getConfig()
                        .getClientUsrReference().get().getDirectoryName();

                // Matching is by record name only; any other field of the directory is not
                // compared.
                if (name.isPresent() && object.getName().equals(name.get())) {
                    // Example: if this directory is named dirA, a stack whose client reference
                    // names dirA is added, while one naming dirB or naming no directory is not.
                    builder.sipAuthenticationStacks().add(referencingObject);
                }
            }
        }
    }

    /**
     * Each get method runs its add counterpart against a fresh builder, so the result holds only
     * the matches of that one field.
     */
    public ConfigStatusObjectTable getByClientUsrReferenceDirectoryNameReferencingSipAuthenticationStacks(
            final StaticDialStringDirectory object) {

        // A new, empty builder for each call keeps this result free of matches from any earlier
        // query.
        final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder
                .newInstance();

        // The add method performs the argument checks, so a null object fails here before anything
        // is built.
        addByClientUsrReferenceDirectoryNameReferencingSipAuthenticationStacks(object, builder);

        // Only the SIP authentication stack part of this builder has been written to, so the
        // returned table holds just the matches of the client reference field.
        return builder.build();
    }

    /**
     * Adds each SIP authentication stack whose server user directory name equals this directory's
     * name.
     */
    public void addByServerUserAaaDirectoryNameReferencingSipAuthenticationStacks(
            final StaticDialStringDirectory object,
            final ConfigStatusObjectTable.Builder builder) {

        // The checks match the client reference lookup, so this lookup can be called alone or
        // through addReferencingObjects.
        PbArguments.checkNotNull(object, "object");
        // The builder is owned by the caller. This method returns nothing and reports only by
        // adding to it.
        PbArguments.checkNotNull(builder, "builder");

        // The same stack collection is scanned again. A stack that names this directory both
        // through its client reference and as its server user directory is therefore added once by
        // each of the two lookups.
        for (final SipAuthenticationStack referencingObject : table.sipAuthenticationStacks()) {

            // This name sits directly on the stack configuration, with no optional reference in
            // between, so one presence test is enough.
            final PbOptional<CsObjectRecordName> name = referencingObject.getConfig()
                    .getServerUserDirectoryName();

            // An empty name never matches, because isPresent is tested first and the && skips the
            // equals call.
            if (name.isPresent() && object.getName().equals(name.get())) {
                // Added at most once for each stack, because there is no inner loop that could
                // match the same stack again.
                builder.sipAuthenticationStacks().add(referencingObject);
            }
        }
    }

    /**
     * Gives a separate result that covers the server user directory field only.
     */
    public ConfigStatusObjectTable getByServerUserAaaDirectoryNameReferencingSipAuthenticationStacks(
            final StaticDialStringDirectory object) {

        // A fresh builder, so the answer for this field is not mixed with matches of the client
        // reference field.
        final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder
                .newInstance();

        addByServerUserAaaDirectoryNameReferencingSipAuthenticationStacks(object, builder);

        // The SIP authentication stack part of the result can be empty when no stack names the
        // directory in this field.
        return builder.build();
    }

    /**
     * Adds each SIP user agent stack whose RFC 3261 client authentication policy has a usr
     * reference naming this directory.
     */
    public void addByRfc3261ClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(
            final StaticDialStringDirectory object,
            final ConfigStatusObjectTable.Builder builder) {

        // Null arguments are rejected before any user agent stack is read.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // Each SIP user agent stack is checked once, and a stack has one client policy, so it
        // cannot be added twice here.
        for (final SipUserAgentStack referencingObject : table.sipUserAgentStacks()) {

            // Both the policy and its usr reference are optional; both must be present before the
            // chain of get() calls below is safe.
            if (referencingObject.getConfig().getRfc3261ClientAuthenticationPolicy()
                    .isPresent() && referencingObject
                            .getConfig()
                            .getRfc3261ClientAuthenticationPolicy()
                            .get()
                            .getUsrReference()
                            .isPresent()) {

                // Each get() in this chain has a value because both optionals were tested just
                // above. The trailing getDirectoryName is a third optional, and the next test
                // handles it.
                final PbOptional<CsObjectRecordName> name = referencingObject
                        .getConfig()
                        .getRfc3261ClientAuthenticationPolicy()
                        .get()
                        .getUsrReference()
                        .get()
                        .getDirectoryName();

                // Example: a policy and a usr reference that are both present, with directory name
                // dirA, match a directory named dirA. An empty directory name matches nothing.
                if (name.isPresent() && object.getName().equals(name.get())) {
                    // Matches go to the user agent stack part of the builder the caller shares.
                    builder.sipUserAgentStacks().add(referencingObject);
                }
            }
        }
    }

    /**
     * Answers for the client authentication policy field alone.
     */
    public ConfigStatusObjectTable getByRfc3261ClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(
            final StaticDialStringDirectory object) {

        final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder
                .newInstance();

        // Delegating keeps a single copy of the matching rules for this field.
        addByRfc3261ClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(object,
                builder);

        // Empty when no stack has the policy, the reference or the name.
        return builder.build();
    }

    /**
     * Same as the client policy lookup, but for the RFC 3261 client proxy authentication policy.
     */
    public void addByRfc3261ClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(
            final StaticDialStringDirectory object,
            final ConfigStatusObjectTable.Builder builder) {

        // Same argument rules as the client policy lookup.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // The proxy policy is a separate field, so a stack can match here, in the client policy
        // lookup, or in both.
        for (final SipUserAgentStack referencingObject : table.sipUserAgentStacks()) {

            // The policy is read through the configuration getters each time it is needed, both in
            // this condition and again below, because no local variable holds it.
            if (referencingObject.getConfig().getRfc3261ClientProxyAuthenticationPolicy()
                    .isPresent() && referencingObject
                            .getConfig()
                            .getRfc3261ClientProxyAuthenticationPolicy()
                            .get()
                            .getUsrReference()
                            .isPresent()) {

                // Reached only when the proxy policy and its usr reference exist, so no get() in
                // this chain meets an empty optional.
                final PbOptional<CsObjectRecordName> name = referencingObject
                        .getConfig()
                        .getRfc3261ClientProxyAuthenticationPolicy()
                        .get()
                        .getUsrReference()
                        .get()
                        .getDirectoryName();

                // A match needs a directory name that is present and equal to this directory's
                // record name.
                if (name.isPresent() && object.getName().equals(name.get())) {
                    // Added to the same user agent stack part as the client policy matches, so a
                    // combined builder cannot tell which field matched.
                    builder.sipUserAgentStacks().add(referencingObject);
                }
            }
        }
    }

    /**
     * Covers proxy policy matches only.
     */
    public ConfigStatusObjectTable getByRfc3261ClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(
            final StaticDialStringDirectory object) {

        // A fresh builder, so no client policy matches end up in this result.
        final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder
                .newInstance();

        addByRfc3261ClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(
                object, builder);

        // The result can list stacks that the client policy query would not list, and the other
        // way round.
        return builder.build();
    }

    /**
     * Adds each SIP user agent registration whose client authentication policy has a usr reference
     * naming this directory.
     */
    public void addByClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(
            final StaticDialStringDirectory object,
            final ConfigStatusObjectTable.Builder builder) {

        // Null arguments are rejected before any registration is read.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // Registrations come from their own collection in the table, separate from the user agent
        // stacks above.
        for (final SipUserAgentRegistration referencingObject : table
                .sipUserAgentRegistrations()) {

            // Both the client authentication policy and its usr reference are optional. The &&
            // stops at the first one that is absent, so no get() runs on an empty value.
            if (referencingObject.getConfig().getClientAuthenticationPolicy()
                    .isPresent() && referencingObject
                            .getConfig()
                            .getClientAuthenticationPolicy()
                            .get()
                            .getUsrReference()
                            .isPresent()) {

                // The directory name inside the reference is optional as well, so it stays wrapped
                // until the next test.
                final PbOptional<CsObjectRecordName> name = referencingObject
                        .getConfig()
                        .getClientAuthenticationPolicy()
                        .get()
                        .getUsrReference()
                        .get()
                        .getDirectoryName();

                // Example: a registration whose policy reference names dirA matches a directory
                // named dirA. A registration whose reference has no name is passed over.
                if (name.isPresent() && object.getName().equals(name.get())) {
                    // Matches go to the registration part of the builder.
                    builder.sipUserAgentRegistrations().add(referencingObject);
                }
            }
        }
    }

    /**
     * A query over registrations for the client policy field only.
     */
    public ConfigStatusObjectTable getByClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(
            final StaticDialStringDirectory object) {

        final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder
                .newInstance();

        // All checks happen inside the add method.
        addByClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(object,
                builder);

        return builder.build();
    }

    /**
     * Adds each SIP user agent registration whose client proxy authentication policy has a usr
     * reference naming this directory.
     */
    public void addByClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(
            final StaticDialStringDirectory object,
            final ConfigStatusObjectTable.Builder builder) {

        // The same null checks as in the other registration lookup.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // Each registration is visited once, so this method adds it at most once.
        for (final SipUserAgentRegistration referencingObject : table
                .sipUserAgentRegistrations()) {

            // Guards both optional layers before the get() chain below.
            if (referencingObject.getConfig().getClientProxyAuthenticationPolicy()
                    .isPresent() && referencingObject
                            .getConfig()
                            .getClientProxyAuthenticationPolicy()
                            .get()
                            .getUsrReference()
                            .isPresent()) {

                // The same chain as for the client policy, but through the proxy authentication
                // policy.
                final PbOptional<CsObjectRecordName> name = referencingObject
                        .getConfig()
                        .getClientProxyAuthenticationPolicy()
                        .get()
                        .getUsrReference()
                        .get()
                        .getDirectoryName();

                // Only the record name is compared.
                if (name.isPresent() && object.getName().equals(name.get())) {
                    // Appended to the registration part of the builder.
                    builder.sipUserAgentRegistrations().add(referencingObject);
                }
            }
        }
    }

    /**
     * A proxy policy query over registrations.
     */
    public ConfigStatusObjectTable getByClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(
            final StaticDialStringDirectory object) {

        final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder
                .newInstance();

        // Delegates to the add method with the fresh builder made just above.
        addByClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(object,
                builder);

        return builder.build();
    }

    /**
     * Adds each plain SIP route whose client authentication policy has a usr reference naming this
     * directory.
     */
    public void addByClientAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(
            final StaticDialStringDirectory object,
            final ConfigStatusObjectTable.Builder builder) {

        // Arguments are checked before the plain routes are scanned.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // Plain SIP routes have their own collection in the table.
        for (final SipRoutesPlainRoute referencingObject : table.sipRoutesPlainRoutes()) {

            // The policy and its usr reference are both checked for presence, so the later get()
            // calls cannot meet an empty optional.
            if (referencingObject.getConfig().getClientAuthenticationPolicy()
                    .isPresent() && referencingObject
                            .getConfig()
                            .getClientAuthenticationPolicy()
                            .get()
                            .getUsrReference()
                            .isPresent()) {

                // Takes the optional directory name from the route's client policy reference.
                final PbOptional<CsObjectRecordName> name = referencingObject
                        .getConfig()
                        .getClientAuthenticationPolicy()
                        .get()
                        .getUsrReference()
                        .get()
                        .getDirectoryName();

                // Example: a route with no client authentication policy is skipped before this
                // test. A route whose reference names dirA matches a directory named dirA.
                if (name.isPresent() && object.getName().equals(name.get())) {
                    // Added to the plain route part of the builder.
                    builder.sipRoutesPlainRoutes().add(referencingObject);
                }
            }
        }
    }

    /**
     * A client policy query over plain routes.
     */
    public ConfigStatusObjectTable getByClientAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(
            final StaticDialStringDirectory object) {

        final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder
                .newInstance();

        addByClientAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(object, builder);

        // The result holds only plain routes.
        return builder.build();
    }

    /**
     * Adds each plain SIP route whose client proxy authentication policy has a usr reference
     * naming this directory.
     */
    public void addByClientProxyAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(
            final StaticDialStringDirectory object,
            final ConfigStatusObjectTable.Builder builder) {

        // Null arguments are rejected before the scan.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // Scanned again for the proxy policy field. A route that names this directory in both
        // policies is added once by each of the two lookups.
        for (final SipRoutesPlainRoute referencingObject : table.sipRoutesPlainRoutes()) {

            // Both optional layers must be present before the chain below is read.
            if (referencingObject.getConfig().getClientProxyAuthenticationPolicy()
                    .isPresent() && referencingObject
                            .getConfig()
                            .getClientProxyAuthenticationPolicy()
                            .get()
                            .getUsrReference()
                            .isPresent()) {

                // The same extraction as the client policy lookup, through the proxy
                // authentication policy.
                final PbOptional<CsObjectRecordName> name = referencingObject
                        .getConfig()
                        .getClientProxyAuthenticationPolicy()
                        .get()
                        .getUsrReference()
                        .get()
                        .getDirectoryName();

                // Compares by record name. An absent name ends the test at isPresent.
                if (name.isPresent() && object.getName().equals(name.get())) {
                    // Appended to the plain route part of the builder.
                    builder.sipRoutesPlainRoutes().add(referencingObject);
                }
            }
        }
    }

    /**
     * A proxy policy query over plain routes.
     */
    public ConfigStatusObjectTable getByClientProxyAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(
            final StaticDialStringDirectory object) {

        final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder
                .newInstance();

        // The add method carries the checks and the matching rules.
        addByClientProxyAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(object,
                builder);

        // Empty when no route's proxy policy names the directory.
        return builder.build();
    }

    /**
     * Adds each standard transport connection whose authentication policy has a usr reference
     * naming this directory.
     */
    public void addByAuthenticationPolicyUsrReferenceReferencingStandardTransportConnections(
            final StaticDialStringDirectory object,
            final ConfigStatusObjectTable.Builder builder) {

        // Checked before any connection is read.
        PbArguments.checkNotNull(object, "object");
        // The caller's builder collects the matches, and nothing it already holds is removed.
        PbArguments.checkNotNull(builder, "builder");

        // Standard transport connections are read from their own collection and each is visited
        // once.
        for (final StandardTransportConnection referencingObject : table
                .standardTransportConnections()) {

            // The authentication policy and its usr reference are optional, and both are tested
            // before the get() chain.
            if (referencingObject.getConfig().getAuthenticationPolicy()
                    .isPresent() && referencingObject
                            .getConfig()
                            .getAuthenticationPolicy()
                            .get()
                            .getUsrReference()
                            .isPresent()) {

                // Takes the optional directory name from the connection policy's usr reference.
                final PbOptional<CsObjectRecordName> name = referencingObject
                        .getConfig()
                        .getAuthenticationPolicy()
                        .get()
                        .getUsrReference()
                        .get()
                        .getDirectoryName();

                // Example: a connection whose policy reference names dirA matches a directory
                // named dirA. A connection without the policy is skipped by the test above.
                if (name.isPresent() && object.getName().equals(name.get())) {
                    // Matches go to the standard transport connection part of the builder.
                    builder.standardTransportConnections().add(referencingObject);
                }
            }
        }
    }

    /**
     * A query for this single field on connections.
     */
    public ConfigStatusObjectTable getByAuthenticationPolicyUsrReferenceReferencingStandardTransportConnections(
            final StaticDialStringDirectory object) {

        // A fresh builder for each query.
        final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder
                .newInstance();

        addByAuthenticationPolicyUsrReferenceReferencingStandardTransportConnections(object,
                builder);

        // The returned table holds only connections that name the directory.
        return builder.build();
    }

    /**
     * Adds each telephony router stack in which any filter of any establishment route has this
     * directory as its source directory. A stack with no routes, or routes with no filters, is
     * never added.
     */
    public void addByEstablishmentRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(
            final StaticDialStringDirectory object,
            final ConfigStatusObjectTable.Builder builder) {

        // Checked once before the three nested loops start.
        PbArguments.checkNotNull(object, "object");
        // The builder is appended to, never cleared.
        PbArguments.checkNotNull(builder, "builder");

        // The label lets a stack that matches in several filters, or in several routes, be added
        // only once by this method; a plain break would only leave the filter loop and the next
        // route could add the same stack again.
        outer: for (final TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {

            // Only the establishment routes are read here. Path replacement routes have their own
            // lookups further down.
            for (final TelephonyRouterRoute route : referencingObject.getConfig()
                    .getEstablishmentRoutes()) {

                // A route can carry several filters, and each one can hold its own source
                // directory name.
                for (final TelephonyRouterRouteFilter filter : route.getFilters()) {

                    // The filter's source directory name is optional.
                    final PbOptional<CsObjectRecordName> name = filter.getSourceDirectoryName();

                    // An empty name is skipped by isPresent before equals runs.
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        // Added to the telephony router stack part of the builder.
                        builder.telephonyRouterStacks().add(referencingObject);
                        // Example: a stack has route R1 with filters F1, which does not match, and
                        // F2, which does, and route R2 with a matching F3. F2 adds the stack, and
                        // this jump skips F3 and R2, so the stack is added once.
                        continue outer;
                    }
                }
            }
        }
    }

    /**
     * Covers the source field of establishment route filters only.
     */
    public ConfigStatusObjectTable getByEstablishmentRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(
            final StaticDialStringDirectory object) {

        // A fresh builder for each query.
        final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder
                .newInstance();

        // The nested scan and the single-add rule live in the add method.
        addByEstablishmentRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(object,
                builder);

        // Lists each matching stack, and may be empty.
        return builder.build();
    }

    /**
     * Adds each telephony router stack in which any establishment route filter names this
     * directory as its destination directory.
     */
    public void addByEstablishmentRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(
            final StaticDialStringDirectory object,
            final ConfigStatusObjectTable.Builder builder) {

        // Null arguments are rejected before any stack is read.
        PbArguments.checkNotNull(object, "object");
        // The caller's builder collects the matches.
        PbArguments.checkNotNull(builder, "builder");

        // Labeled for the same reason as in the source lookup: the first match anywhere in a stack
        // ends that stack's scan.
        outer: for (final TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {

            // Only establishment routes are scanned here.
            for (final TelephonyRouterRoute route : referencingObject.getConfig()
                    .getEstablishmentRoutes()) {

                // Every filter of a route is checked until one matches.
                for (final TelephonyRouterRouteFilter filter : route.getFilters()) {

                    // The destination directory name of the filter is optional.
                    final PbOptional<CsObjectRecordName> name = filter
                            .getDestinationDirectoryName();

                    // A match needs a present name equal to this directory's record name.
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        // Added to the telephony router stack part of the builder.
                        builder.telephonyRouterStacks().add(referencingObject);
                        // Example: two routes, each with a filter naming dirA as destination, add
                        // the stack once, and the second route is never read.
                        continue outer;
                    }
                }
            }
        }
    }

    /**
     * Covers the destination field of establishment route filters only.
     */
    public ConfigStatusObjectTable getByEstablishmentRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(
            final StaticDialStringDirectory object) {

        // A fresh builder, so source matches do not appear in this result.
        final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder
                .newInstance();

        addByEstablishmentRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);

        // Empty when no filter names the directory as its destination.
        return builder.build();
    }

    /**
     * Adds each telephony router stack in which any establishment route filter names this
     * directory as its asserted directory.
     */
    public void addByEstablishmentRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(
            final StaticDialStringDirectory object,
            final ConfigStatusObjectTable.Builder builder) {

        // Arguments are checked before the scan.
        PbArguments.checkNotNull(object, "object");
        // The builder only receives additions.
        PbArguments.checkNotNull(builder, "builder");

        // The label lets a match jump straight to the next stack.
        outer: for (final TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {

            // Reads establishment routes.
            for (final TelephonyRouterRoute route : referencingObject.getConfig()
                    .getEstablishmentRoutes()) {

                // Checks each filter of the route in turn.
                for (final TelephonyRouterRouteFilter filter : route.getFilters()) {

                    // The asserted directory name of the filter is optional.
                    final PbOptional<CsObjectRecordName> name = filter.getAssertedDirectoryName();

                    // An absent name ends the test before equals runs.
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        // Matches go to the telephony router stack part of the builder.
                        builder.telephonyRouterStacks().add(referencingObject);
                        // Skips the remaining filters and routes of this stack, so the stack is
                        // added at most once here.
                        continue outer;
                    }
                }
            }
        }
    }

    /**
     * Covers the asserted field of establishment route filters only.
     */
    public ConfigStatusObjectTable getByEstablishmentRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(
            final StaticDialStringDirectory object) {

        final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder
                .newInstance();

        // Delegates with the fresh builder made just above.
        addByEstablishmentRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(object,
                builder);

        // The result holds only stacks matched on the asserted field.
        return builder.build();
    }

    /**
     * Adds each telephony router stack in which any establishment route filter names this
     * directory as its first redirect directory.
     */
    public void addByEstablishmentRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(
            final StaticDialStringDirectory object,
            final ConfigStatusObjectTable.Builder builder) {

        // Null arguments are rejected first.
        PbArguments.checkNotNull(object, "object");
        // Additions only, and nothing in the builder is removed.
        PbArguments.checkNotNull(builder, "builder");

        // Labeled loop, so one match ends the stack's scan.
        outer: for (final TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {

            // Reads establishment routes only.
            for (final TelephonyRouterRoute route : referencingObject.getConfig()
                    .getEstablishmentRoutes()) {

                // Filters are checked in order until one matches.
                for (final TelephonyRouterRouteFilter filter : route.getFilters()) {

                    // The first redirect directory name of the filter is optional.
                    final PbOptional<CsObjectRecordName> name = filter
                            .getFirstRedirectDirectoryName();

                    // A match needs a present name equal to this directory's record name.
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        // Appended to the telephony router stack part of the builder.
                        builder.telephonyRouterStacks().add(referencingObject);
                        // Example: if the second filter of the first route matches, no later
                        // filter or route of this stack is read.
                        continue outer;
                    }
                }
            }
        }
    }

    /**
     * Covers the first redirect field of establishment route filters only.
     */
    public ConfigStatusObjectTable getByEstablishmentRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(
            final StaticDialStringDirectory object) {

        final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder
                .newInstance();

        // The add method performs the checks and the scan.
        addByEstablishmentRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);

        // Empty when no filter names the directory as its first redirect directory.
        return builder.build();
    }

    /**
     * Adds each telephony router stack in which any establishment route filter names this
     * directory as its last redirect directory.
     */
    public void addByEstablishmentRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(
            final StaticDialStringDirectory object,
            final ConfigStatusObjectTable.Builder builder) {

        // Arguments are checked before the scan.
        PbArguments.checkNotNull(object, "object");
        // The builder only gains entries.
        PbArguments.checkNotNull(builder, "builder");

        // The label bounds this method to one addition for each stack.
        outer: for (final TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {

            // Reads establishment routes.
            for (final TelephonyRouterRoute route : referencingObject.getConfig()
                    .getEstablishmentRoutes()) {

                // Each filter can carry its own last redirect name.
                for (final TelephonyRouterRouteFilter filter : route.getFilters()) {

                    // The last redirect directory name of the filter is optional.
                    final PbOptional<CsObjectRecordName> name = filter
                            .getLastRedirectDirectoryName();

                    // An empty name is skipped before the comparison.
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        // Matches go to the telephony router stack part of the builder.
                        builder.telephonyRouterStacks().add(referencingObject);
                        // Ends this stack's scan after its first match.
                        continue outer;
                    }
                }
            }
        }
    }

    /**
     * Covers the last redirect field of establishment route filters only.
     */
    public ConfigStatusObjectTable getByEstablishmentRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(
            final StaticDialStringDirectory object) {

        final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder
                .newInstance();

        // Delegates with the fresh builder made just above.
        addByEstablishmentRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);

        // The result holds only stacks matched on the last redirect field.
        return builder.build();
    }

    /**
     * Adds each telephony router stack in which any establishment route filter names this
     * directory as its transferrer directory.
     */
    public void addByEstablishmentRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(
            final StaticDialStringDirectory object,
            final ConfigStatusObjectTable.Builder builder) {

        // Null arguments are rejected first.
        PbArguments.checkNotNull(object, "object");
        // The builder collects matches without being cleared.
        PbArguments.checkNotNull(builder, "builder");

        // The label gives one addition for each stack.
        outer: for (final TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {

            // Reads establishment routes only.
            for (final TelephonyRouterRoute route : referencingObject.getConfig()
                    .getEstablishmentRoutes()) {

                // Filters are checked until one matches.
                for (final TelephonyRouterRouteFilter filter : route.getFilters()) {

                    // The transferrer directory name of the filter is optional.
                    final PbOptional<CsObjectRecordName> name = filter
                            .getTransferrerDirectoryName();

                    // A match needs a present name equal to this directory's record name.
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        // Appended to the telephony router stack part of the builder.
                        builder.telephonyRouterStacks().add(referencingObject);
                        // Jumps to the next stack, skipping the rest of this one.
                        continue outer;
                    }
                }
            }
        }
    }

    /**
     * Covers the transferrer field of establishment route filters only.
     */
    public ConfigStatusObjectTable getByEstablishmentRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(
            final StaticDialStringDirectory object) {

        final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder
                .newInstance();

        // The add method carries the checks and the scan.
        addByEstablishmentRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);

        // Empty when no filter names the directory as its transferrer directory.
        return builder.build();
    }

    /**
     * Adds each telephony router stack in which any establishment route filter names this
     * directory as its elin directory.
     */
    public void addByEstablishmentRouteFilterElinDirectoryNameReferencingTelephonyRouterStacks(
            final StaticDialStringDirectory object,
            final ConfigStatusObjectTable.Builder builder) {

        // Arguments are checked before the scan.
        PbArguments.checkNotNull(object, "object");
        // The builder only receives additions.
        PbArguments.checkNotNull(builder, "builder");

        // The label gives one addition for each stack.
        outer: for (final TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {

            // Reads establishment routes.
            for (final TelephonyRouterRoute route : referencingObject.getConfig()
                    .getEstablishmentRoutes()) {

                // Each filter can hold its own elin directory name.
                for (final TelephonyRouterRouteFilter filter : route.getFilters()) {

                    // The elin directory name of the filter is optional.
                    final PbOptional<CsObjectRecordName> name = filter.getElinDirectoryName();

                    // An absent name ends the test at isPresent.
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        // Matches go to the telephony router stack part of the builder.
                        builder.telephonyRouterStacks().add(referencingObject);
                        // The first match in a stack ends the scan of that stack.
                        continue outer;
                    }
                }
            }
        }
    }

    /**
     * Covers the elin field of establishment route filters only.
     */
    public ConfigStatusObjectTable getByEstablishmentRouteFilterElinDirectoryNameReferencingTelephonyRouterStacks(
            final StaticDialStringDirectory object) {

        final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder
                .newInstance();

        // Delegates with the fresh builder made just above.
        addByEstablishmentRouteFilterElinDirectoryNameReferencingTelephonyRouterStacks(object,
                builder);

        // The result holds only stacks matched on the elin field.
        return builder.build();
    }

    /**
     * Adds each telephony router stack in which the establish part of any establishment route
     * names this directory as its fork directory.
     */
    public void addByEstablishmentRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(
            final StaticDialStringDirectory object,
            final ConfigStatusObjectTable.Builder builder) {

        // Null arguments are rejected first.
        PbArguments.checkNotNull(object, "object");
        // The caller's builder collects the matches.
        PbArguments.checkNotNull(builder, "builder");

        // No label is needed, because the routes form the inner loop, so a plain break is enough
        // to end this stack's scan.
        for (final TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {

            // Fork names sit on a route's establish part, not on its filters, so no filter is read
            // here.
            for (final TelephonyRouterRoute route : referencingObject.getConfig()
                    .getEstablishmentRoutes()) {

                // Routes without an establish part cannot name a fork directory, so they are
                // skipped rather than calling get() on an empty Optional.
                if (!route.getEstablish().isPresent()) {
                    continue;
                }

                // get() is reached only for routes whose establish part is present, and the fork
                // name inside it is optional again.
                final PbOptional<CsObjectRecordName> name = route.getEstablish().get()
                        .getForkDirectoryName();

                // Example: a stack has route R1 with no establish part and route R2 whose fork
                // names dirA. R1 is skipped and R2 matches a directory named dirA.
                if (name.isPresent() && object.getName().equals(name.get())) {
                    // Appended to the telephony router stack part of the builder.
                    builder.telephonyRouterStacks().add(referencingObject);
                    // Stops scanning this stack's routes after the first fork match, so each stack
                    // is added at most once here; the outer loop then moves on to the next stack.
                    break;
                }
            }
        }
    }

    /**
     * Covers the fork field of establishment routes only.
     */
    public ConfigStatusObjectTable getByEstablishmentRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(
            final StaticDialStringDirectory object) {

        final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder
                .newInstance();

        // The add method performs the checks and the scan.
        addByEstablishmentRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(object,
                builder);

        // Empty when no establish part names the directory as its fork directory.
        return builder.build();
    }

    /**
     * Same as the establishment route source lookup, but over the path replacement routes.
     */
    public void addByPathReplacementRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(
            final StaticDialStringDirectory object,
            final ConfigStatusObjectTable.Builder builder) {

        // Null arguments are rejected before the scan.
        PbArguments.checkNotNull(object, "object");
        // The builder is appended to, never cleared.
        PbArguments.checkNotNull(builder, "builder");

        // The label keeps this method to one addition for each stack.
        outer: for (final TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {

            // getPathReplacementRoutes supplies the routes here, and each route is handled like an
            // establishment route.
            for (final TelephonyRouterRoute route : referencingObject.getConfig()
                    .getPathReplacementRoutes()) {

                // Each filter of a path replacement route is checked in turn.
                for (final TelephonyRouterRouteFilter filter : route.getFilters()) {

                    // The source directory name of the filter is optional.
                    final PbOptional<CsObjectRecordName> name = filter.getSourceDirectoryName();

                    // An empty name never matches.
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        // Matches share the telephony router stack part with the establishment
                        // lookups.
                        builder.telephonyRouterStacks().add(referencingObject);
                        // Example: a stack that matches in its first path replacement route is not
                        // scanned further.
                        continue outer;
                    }
                }
            }
        }
    }

    /**
     * Covers the source field of path replacement route filters only.
     */
    public ConfigStatusObjectTable getByPathReplacementRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(
            final StaticDialStringDirectory object) {

        final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder
                .newInstance();

        // Delegates with the fresh builder made just above.
        addByPathReplacementRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(object,
                builder);

        // The result holds only stacks matched on this field.
        return builder.build();
    }

    /**
     * Same as the establishment route destination lookup, but over the path replacement routes.
     */
    public void addByPathReplacementRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(
            final StaticDialStringDirectory object,
            final ConfigStatusObjectTable.Builder builder) {

        // Arguments are checked first.
        PbArguments.checkNotNull(object, "object");
        // Additions only.
        PbArguments.checkNotNull(builder, "builder");

        // The label gives one addition for each stack.
        outer: for (final TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {

            // Reads path replacement routes only.
            for (final TelephonyRouterRoute route : referencingObject.getConfig()
                    .getPathReplacementRoutes()) {

                // Filters are checked until one matches.
                for (final TelephonyRouterRouteFilter filter : route.getFilters()) {

                    // The destination directory name of the filter is optional.
                    final PbOptional<CsObjectRecordName> name = filter
                            .getDestinationDirectoryName();

                    // A match needs a present name equal to this directory's record name.
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        // Appended to the telephony router stack part of the builder.
                        builder.telephonyRouterStacks().add(referencingObject);
                        // Moves on to the next stack after the first match.
                        continue outer;
                    }
                }
            }
        }
    }

    /**
     * Covers the destination field of path replacement route filters only.
     */
    public ConfigStatusObjectTable getByPathReplacementRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(
            final StaticDialStringDirectory object) {

        final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder
                .newInstance();

        // The add method carries the checks and the scan.
        addByPathReplacementRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);

        // Empty when no such filter names the directory.
        return builder.build();
    }

    /**
     * Same as the establishment route asserted lookup, but over the path replacement routes.
     */
    public void addByPathReplacementRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(
            final StaticDialStringDirectory object,
            final ConfigStatusObjectTable.Builder builder) {

        // Null arguments are rejected first.
        PbArguments.checkNotNull(object, "object");
        // The builder only gains entries.
        PbArguments.checkNotNull(builder, "builder");

        // The label gives one addition for each stack.
        outer: for (final TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {

            // Reads path replacement routes.
            for (final TelephonyRouterRoute route : referencingObject.getConfig()
                    .getPathReplacementRoutes()) {

                // Each filter is checked in turn.
                for (final TelephonyRouterRouteFilter filter : route.getFilters()) {

                    // The asserted directory name of the filter is optional.
                    final PbOptional<CsObjectRecordName> name = filter.getAssertedDirectoryName();

                    // An absent name ends the test before equals runs.
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        // Matches go to the telephony router stack part of the builder.
                        builder.telephonyRouterStacks().add(referencingObject);
                        // Skips the rest of this stack's filters and routes.
                        continue outer;
                    }
                }
            }
        }
    }

    /**
     * Covers the asserted field of path replacement route filters only.
     */
    public ConfigStatusObjectTable getByPathReplacementRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(
            final StaticDialStringDirectory object) {

        final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder
                .newInstance();

        // Delegates with the fresh builder made just above.
        addByPathReplacementRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(object,
                builder);

        // The result holds only stacks matched on this field.
        return builder.build();
    }

    /**
     * Same as the establishment route first redirect lookup, but over the path replacement routes.
     */
    public void addByPathReplacementRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(
            final StaticDialStringDirectory object,
            final ConfigStatusObjectTable.Builder builder) {

        // Arguments are checked before the scan.
        PbArguments.checkNotNull(object, "object");
        // The caller's builder collects the matches.
        PbArguments.checkNotNull(builder, "builder");

        // The label gives one addition for each stack.
        outer: for (final TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {

            // Reads path replacement routes only.
            for (final TelephonyRouterRoute route : referencingObject.getConfig()
                    .getPathReplacementRoutes()) {

                // Filters are checked until one matches.
                for (final TelephonyRouterRouteFilter filter : route.getFilters()) {

                    // The first redirect directory name of the filter is optional.
                    final PbOptional<CsObjectRecordName> name = filter
                            .getFirstRedirectDirectoryName();

                    // A match needs a present name equal to this directory's record name.
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        // Appended to the telephony router stack part of the builder.
                        builder.telephonyRouterStacks().add(referencingObject);
                        // Ends the scan of this stack.
                        continue outer;
                    }
                }
            }
        }
    }

    /**
     * Covers the first redirect field of path replacement route filters only.
     */
    public ConfigStatusObjectTable getByPathReplacementRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(
            final StaticDialStringDirectory object) {

        final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder
                .newInstance();

        // The add method performs the work.
        addByPathReplacementRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);

        // Empty when nothing matches.
        return builder.build();
    }

    /**
     * Same as the establishment route last redirect lookup, but over the path replacement routes.
     */
    public void addByPathReplacementRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(
            final StaticDialStringDirectory object,
            final ConfigStatusObjectTable.Builder builder) {

        // Null arguments are rejected first.
        PbArguments.checkNotNull(object, "object");
        // The builder is appended to, never cleared.
        PbArguments.checkNotNull(builder, "builder");

        // The label gives one addition for each stack.
        outer: for (final TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {

            // Reads path replacement routes.
            for (final TelephonyRouterRoute route : referencingObject.getConfig()
                    .getPathReplacementRoutes()) {

                // Each filter is checked in turn.
                for (final TelephonyRouterRouteFilter filter : route.getFilters()) {

                    // The last redirect directory name of the filter is optional.
                    final PbOptional<CsObjectRecordName> name = filter
                            .getLastRedirectDirectoryName();

                    // An empty name is skipped before the comparison.
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        // Matches go to the telephony router stack part of the builder.
                        builder.telephonyRouterStacks().add(referencingObject);
                        // Jumps to the next stack after the first match.
                        continue outer;
                    }
                }
            }
        }
    }

    /**
     * Covers the last redirect field of path replacement route filters only.
     */
    public ConfigStatusObjectTable getByPathReplacementRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(
            final StaticDialStringDirectory object) {

        final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder
                .newInstance();

        // Delegates with the fresh builder made just above.
        addByPathReplacementRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);

        // The result holds only stacks matched on this field.
        return builder.build();
    }

    /**
     * Same as the establishment route transferrer lookup, but over the path replacement routes.
     */
    public void addByPathReplacementRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(
            final StaticDialStringDirectory object,
            final ConfigStatusObjectTable.Builder builder) {

        // Arguments are checked before the scan.
        PbArguments.checkNotNull(object, "object");
        // Additions only.
        PbArguments.checkNotNull(builder, "builder");

        // The label gives one addition for each stack.
        outer: for (final TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {

            // Reads path replacement routes only.
            for (final TelephonyRouterRoute route : referencingObject.getConfig()
                    .getPathReplacementRoutes()) {

                // Filters are checked until one matches.
                for (final TelephonyRouterRouteFilter filter : route.getFilters()) {

                    // The transferrer directory name of the filter is optional.
                    final PbOptional<CsObjectRecordName> name = filter
                            .getTransferrerDirectoryName();

                    // A match needs a present name equal to this directory's record name.
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        // Appended to the telephony router stack part of the builder.
                        builder.telephonyRouterStacks().add(referencingObject);
                        // Skips the remaining filters and routes of this stack.
                        continue outer;
                    }
                }
            }
        }
    }

    /**
     * Covers the transferrer field of path replacement route filters only.
     */
    public ConfigStatusObjectTable getByPathReplacementRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(
            final StaticDialStringDirectory object) {

        final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder
                .newInstance();

        // The add method carries the checks and the scan.
        addByPathReplacementRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);

        // Empty when no filter names the directory.
        return builder.build();
    }

    /**
     * Same as the establishment route elin lookup, but over the path replacement routes.
     */
    public void addByPathReplacementRouteFilterElinDirectoryNameReferencingTelephonyRouterStacks(
            final StaticDialStringDirectory object,
            final ConfigStatusObjectTable.Builder builder) {

        // Null arguments are rejected first.
        PbArguments.checkNotNull(object, "object");
        // The builder only receives additions.
        PbArguments.checkNotNull(builder, "builder");

        // The label gives one addition for each stack.
        outer: for (final TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {

            // Reads path replacement routes.
            for (final TelephonyRouterRoute route : referencingObject.getConfig()
                    .getPathReplacementRoutes()) {

                // Each filter is checked in turn.
                for (final TelephonyRouterRouteFilter filter : route.getFilters()) {

                    // The elin directory name of the filter is optional.
                    final PbOptional<CsObjectRecordName> name = filter.getElinDirectoryName();

                    // An absent name ends the test at isPresent.
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        // Matches go to the telephony router stack part of the builder.
                        builder.telephonyRouterStacks().add(referencingObject);
                        // The first match ends this stack's scan.
                        continue outer;
                    }
                }
            }
        }
    }

    /**
     * Covers the elin field of path replacement route filters only.
     */
    public ConfigStatusObjectTable getByPathReplacementRouteFilterElinDirectoryNameReferencingTelephonyRouterStacks(
            final StaticDialStringDirectory object) {

        final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder
                .newInstance();

        // Delegates with the fresh builder made just above.
        addByPathReplacementRouteFilterElinDirectoryNameReferencingTelephonyRouterStacks(object,
                builder);

        // The result holds only stacks matched on this field.
        return builder.build();
    }

    /**
     * Same as the establishment fork lookup, but over the path replacement routes.
     */
    public void addByPathReplacementRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(
            final StaticDialStringDirectory object,
            final ConfigStatusObjectTable.Builder builder) {

        // Arguments are checked before the scan.
        PbArguments.checkNotNull(object, "object");
        // The caller's builder collects the matches.
        PbArguments.checkNotNull(builder, "builder");

        // A plain loop, because the break below already ends the scan of this stack's routes.
        for (final TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {

            // Reads path replacement routes, whose establish part can also name a fork directory.
            for (final TelephonyRouterRoute route : referencingObject.getConfig()
                    .getPathReplacementRoutes()) {

                // Routes without an establish part are skipped, as in the establishment route
                // variant.
                if (!route.getEstablish().isPresent()) {
                    continue;
                }

                // Reached only with an establish part present, and the fork name itself is
                // optional.
                final PbOptional<CsObjectRecordName> name = route.getEstablish().get()
                        .getForkDirectoryName();

                // Example: a path replacement route whose fork names dirA matches a directory
                // named dirA.
                if (name.isPresent() && object.getName().equals(name.get())) {
                    // Appended to the telephony router stack part of the builder.
                    builder.telephonyRouterStacks().add(referencingObject);
                    // Leaves the route loop, so each stack is added at most once here.
                    break;
                }
            }
        }
    }

    /**
     * Covers the fork field of path replacement routes only.
     */
    public ConfigStatusObjectTable getByPathReplacementRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(
            final StaticDialStringDirectory object) {

        final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder
                .newInstance();

        // The add method performs the checks and the scan.
        addByPathReplacementRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(object,
                builder);

        // Empty when no path replacement route forks to the directory.
        return builder.build();
    }

    /**
     * Adds each aggregate directory that lists this directory among its backends. An aggregate
     * that lists it several times is added once, since the loop stops at the first match.
     */
    public void addByBackendsDirectoryNameReferencingAggregateDirectorys(
            final StaticDialStringDirectory object,
            final ConfigStatusObjectTable.Builder builder) {

        // Null arguments are rejected before any aggregate is read.
        PbArguments.checkNotNull(object, "object");
        // The builder only gains entries.
        PbArguments.checkNotNull(builder, "builder");

        // Each aggregate directory is visited once.
        for (final AggregateDirectory referencingObject : table.aggregateDirectorys()) {

            // Backends are checked in list order, and each backend's directory name is optional.
            for (final UsraggBackend backend : referencingObject.getConfig().getBackends()) {

                // The comparison runs the other way round from the other lookups, but equality of
                // record names is expected to give the same answer.
                if (backend.getDirectoryName().isPresent() && backend.getDirectoryName().get()
                        .equals(object.getName())) {
                    // Matches go to the aggregate directory part of the builder.
                    builder.aggregateDirectorys().add(referencingObject);
                    break;
                }
            }
        }
    }

    /**
     * Covers the backends field of aggregate directories only.
     */
    public ConfigStatusObjectTable getByBackendsDirectoryNameReferencingAggregateDirectorys(
            final StaticDialStringDirectory object) {

        final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder
                .newInstance();

        // The add method performs the checks and the scan.
        addByBackendsDirectoryNameReferencingAggregateDirectorys(object, builder);

        // Empty when no aggregate lists the directory as a backend.
        return builder.build();
    }

    /**
     * Adds each WebRTC server stack whose usr directory name equals this directory's name.
     */
    public void addByUsrDirectoryNameReferencingWebrtcServerStacks(
            final StaticDialStringDirectory object,

            final ConfigStatusObjectTable.Builder builder) {

        // Null arguments are rejected before the scan.
        PbArguments.checkNotNull(object, "object");
        // The caller's builder collects the matches.
        PbArguments.checkNotNull(builder, "builder");

        // Each WebRTC server stack is visited once and has a single field to test, so it is added
        // at most once.
        for (final WebrtcServerStack referencingObject : table.webrtcServerStacks()) {

            // The usr directory name sits directly on the configuration and is optional.
            final PbOptional<CsObjectRecordName> name = referencingObject.getConfig()
                    .getUsrDirectoryName();

            // A match needs a present name equal to this directory's record name.
            if (name.isPresent() && object.getName().equals(name.get())) {
                // Appended to the WebRTC server stack part of the builder.
                builder.webrtcServerStacks().add(referencingObject);
            }
        }
    }

    /**
     * Covers this one field of WebRTC server stacks.
     */
    public ConfigStatusObjectTable getByUsrDirectoryNameReferencingWebrtcServerStacks(
            final StaticDialStringDirectory object) {

        final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder
                .newInstance();

        // Delegates with a fresh builder.
        addByUsrDirectoryNameReferencingWebrtcServerStacks(object, builder);

        return builder.build();
    }

    /**
     * Adds each websocket stack whose authentication directory name equals this directory's name.
     */
    public void addByAuthenticationDirectoryNameReferencingWebsocketStacks(
            final StaticDialStringDirectory object,
            final ConfigStatusObjectTable.Builder builder) {

        // Null arguments are rejected before the scan.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // Each websocket stack is visited once and is added at most once.
        for (final WebsocketStack referencingObject : table.websocketStacks()) {

            // The authentication directory name is optional and sits directly on the
            // configuration.
            final PbOptional<CsObjectRecordName> name = referencingObject.getConfig()
                    .getAuthenticationDirectoryName();

            // An empty name never matches.
            if (name.isPresent() && object.getName().equals(name.get())) {
                // Appended to the websocket stack part of the builder.
                builder.websocketStacks().add(referencingObject);
            }
        }
    }

    /**
     * Covers this one field of websocket stacks.
     */
    public ConfigStatusObjectTable getByAuthenticationDirectoryNameReferencingWebsocketStacks(
            final StaticDialStringDirectory object) {

        final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder
                .newInstance();

        // Delegates with a fresh builder.
        addByAuthenticationDirectoryNameReferencingWebsocketStacks(object, builder);

        return builder.build();
    }

    /**
     * Collects every record whose configuration names this directory, across all referencing
     * types. Each call below adds at most once per referencing object, but the same object can be
     * added by more than one call when it names the directory in several fields; what the builder
     * does with such repeats is up to the builder.
     */
    @Override
    public void addReferencingObjects(final StaticDialStringDirectory object,
            final ConfigStatusObjectTable.Builder builder) {

        // The base class contributes its own referencing objects before the type-specific lookups
        // below.
        super.addReferencingObjects(object, builder);

        // Twenty-eight lookups follow, one for each referencing field, and all of them write into
        // the same builder. SIP authentication stacks come first, with their two fields.
        addByClientUsrReferenceDirectoryNameReferencingSipAuthenticationStacks(object, builder);

        addByServerUserAaaDirectoryNameReferencingSipAuthenticationStacks(object, builder);

        // User agent stacks, through the client policy and then the proxy policy.
        addByRfc3261ClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(object,
                builder);

        addByRfc3261ClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(
                object, builder);

        // Registrations, through the same two policy fields.
        addByClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(object,
                builder);

        addByClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(object,
                builder);

        // Plain routes, through the same two policy fields.
        addByClientAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(object, builder);

        addByClientProxyAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(object,
                builder);

        // Standard transport connections have a single field.
        addByAuthenticationPolicyUsrReferenceReferencingStandardTransportConnections(object,
                builder);

        // Sixteen telephony router calls follow: seven filter fields plus the fork field, first
        // for establishment routes and then for path replacement routes. A stack that names this
        // directory in several of these fields is added by each call that matches.
        addByEstablishmentRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(object,
                builder);

        addByEstablishmentRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(object,
                builder);

        addByEstablishmentRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(object,
                builder);

        addByEstablishmentRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);

        addByEstablishmentRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);

        addByEstablishmentRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);

        addByEstablishmentRouteFilterElinDirectoryNameReferencingTelephonyRouterStacks(object,
                builder);

        // The fork lookup closes the establishment route group.
        addByEstablishmentRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(object,
                builder);

        // The path replacement group starts here, in the same field order as the establishment
        // calls.
        addByPathReplacementRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(object,
                builder);

        addByPathReplacementRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);

        addByPathReplacementRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(object,
                builder);

        addByPathReplacementRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);

        addByPathReplacementRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);

        addByPathReplacementRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(
                object, builder);

        addByPathReplacementRouteFilterElinDirectoryNameReferencingTelephonyRouterStacks(object,
                builder);

        addByPathReplacementRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(object,
                builder);

        // Aggregate directories, WebRTC server stacks and websocket stacks follow, with one field
        // each.
        addByBackendsDirectoryNameReferencingAggregateDirectorys(object, builder);

        addByUsrDirectoryNameReferencingWebrtcServerStacks(object, builder);

        addByAuthenticationDirectoryNameReferencingWebsocketStacks(object, builder);
    }

    /**
     * A static dial string directory is treated as a leaf: it is visited itself but no further
     * records are reached from it.
     */
    @Override
    public void traverse(final StaticDialStringDirectory object,
            final PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
            final HashSet<CsObjectRecordName> visitedObjects,
            final ConfigStatusObjectRecordTraverseVisitor visitor) {

        // All four arguments are required; parent is an Optional, so an absent parent is passed as
        // an empty Optional rather than null.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // Records the name before visiting, so a graph that reaches this directory along several
        // paths, or in a cycle, reports it to the visitor only once, under the parent of the first
        // path.
        if (!visitedObjects.contains(object.getName())) {
            // The set is a HashSet, so membership follows the equals and hashCode of
            // CsObjectRecordName. A different record object with an equal name counts as already
            // visited, and the caller's set grows by at most one name for each call.
            visitedObjects.add(object.getName());
            // Nothing is traversed below this record, so the walk ends here.
            visitor.visit(parent, object);
        }
    }

    /**
     * Returns a builder seeded with this table's current contents, tied to the given parent table
     * builder.
     */
    @Override
    StaticDialStringDirectoryTable.Builder newBuilder(final ConfigStatusObjectTable.Builder builder) {

        // Package-private, so only code in this package can ask for an editing builder. This table
        // is passed as the copy source.
        return StaticDialStringDirectoryTable.Builder.copyOf(builder, this);
    }

    /**
     * Mutable counterpart of the table. It holds the parent table builder as tableBuilder, which
     * removeReferences and replaceReferences use to reach the other record types.
     */
    public static final class Builder extends ConfigStatusSortObjectTable.Builder<StaticDialStringDirectory> {

        /**
         * Starts with no records. Being package-private, it can only be reached from this package.
         */
        static StaticDialStringDirectoryTable.Builder newInstance(
                final ConfigStatusObjectTable.Builder builder) {

            return new StaticDialStringDirectoryTable.Builder(builder);
        }

        /**
         * Starts from an existing table's records, so edits can be made without changing the
         * source table.
         */
        static StaticDialStringDirectoryTable.Builder copyOf(
                final ConfigStatusObjectTable.Builder builder,
                final StaticDialStringDirectoryTable source) {

            // Hands the source table to the base builder. How much is copied is decided there.
            return new StaticDialStringDirectoryTable.Builder(builder, source);
        }

        /**
         * Both constructors are private, so newInstance and copyOf are the only ways to get a
         * builder.
         */
        private Builder(final ConfigStatusObjectTable.Builder builder) {
            // Builder declares no fields, so all its state lives in the base builder.
            super(builder);
        }

        /**
         * Used by copyOf, which passes the source table on so the builder begins with its records.
         */
        private Builder(final ConfigStatusObjectTable.Builder builder,
                final StaticDialStringDirectoryTable source) {
            super(builder, source);
        }

        /**
         * The same constant as the table's getSort.
         */
        @Override
        public PbSort getSort() {
            return StaticDialStringDirectoryTable.SORT;
        }

        /**
         * Creates a new directory with a fresh UUID-based name, taking comment, visibility,
         * enabled state and the generator marker from the options, and registers it in this
         * builder.
         */
        @Override
        public StaticDialStringDirectory createGraph(final ObjectGraphOptions options) {

            // A null options value is rejected before a name is generated.
            PbArguments.checkNotNull(options, "options");

            // Each call asks newUuidInstance for a name, so two calls with identical options give
            // two records with different names.
            final StaticDialStringDirectory object = StaticDialStringDirectory.Builder
                    .newInstance(
                            CsObjectRecordName.newUuidInstance())

                    .setComment(
                            options.getComment())

                    .setVisible(
                            options.isVisible())

                    .setEnabled(
                            options.isEnabled())

                    .setAnynodefeMetaData(
                            StaticDialStringDirectoryAnynodefeMetaData.Builder.newInstance()
                                    .setGeneratedBy(
                                            options.getGeneratedBy())
                                    .build())

                    .build();

            // Without this add the new directory would exist only as a value and would not be part
            // of the table that is built.
            add(object);

            // Returns the same instance that was added, so the caller can use its name to point
            // other records at it.
            return object;
        }

        /**
         * Like createGraph but with caller-supplied settings and no metadata. The comment must not
         * be null; visible and enabled are taken as given.
         */
        @Override
        public StaticDialStringDirectory createDetached(final String comment,
                final boolean visible, final boolean enabled) {

            // Only the comment is checked, because the two boolean parameters are primitives and
            // cannot be null.
            PbArguments.checkNotNull(comment, "comment");

            // There is no setAnynodefeMetaData call here, unlike createGraph, so no generator
            // marker is set.
            final StaticDialStringDirectory object = StaticDialStringDirectory.Builder
                    .newInstance(
                            CsObjectRecordName.newUuidInstance())

                    .setComment(
                            comment)

                    .setVisible(
                            visible)

                    .setEnabled(
                            enabled)

                    .build();

            // The detached object is still added to this builder, so it becomes part of the built
            // table.
            add(object);

            // Returns the record that was added, which is now one of this builder's records.
            return object;
        }

        /**
         * Clears every field that can hold this directory's name, so that deleting the directory
         * leaves no record pointing at a name that no longer exists. Each call here mirrors one of
         * the lookups used by addReferencingObjects.
         */
        @Override
        public void removeReferences(final CsObjectRecordName name) {

            // The four condition calls clear the name where it is operand A or B of ruleset and
            // hysteresis ruleset rules. No add lookup in this class covers these fields.
            tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);

            tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);

            // From here on, the calls follow the order of addReferencingObjects, one for each
            // lookup.
            tableBuilder.sipAuthenticationStacks().removeClientUsrReferenceDirectoryName(name);
            tableBuilder.sipAuthenticationStacks().removeServerUserDirectoryName(name);

            // Clears the name from the usr reference of the client authentication policy.
            tableBuilder.sipUserAgentStacks()
                    .removeRfc3261ClientAuthenticationPolicyUsrReferenceDirectoryName(
                            name);

            // The same for the proxy authentication policy of user agent stacks.
            tableBuilder.sipUserAgentStacks()
                    .removeRfc3261ClientProxyAuthenticationPolicyUsrReferenceDirectoryName(
                            name);

            // Registrations: client policy first, then proxy policy.
            tableBuilder.sipUserAgentRegistrations()
                    .removeClientAuthenticationPolicyUsrReferenceDirectoryName(name);

            tableBuilder.sipUserAgentRegistrations()
                    .removeClientProxyAuthenticationPolicyUsrReferenceDirectoryName(
                            name);

            // Plain routes: client policy first, then proxy policy.
            tableBuilder.sipRoutesPlainRoutes()
                    .removeClientAuthenticationPolicyUsrReferenceDirectoryName(name);

            tableBuilder.sipRoutesPlainRoutes()
                    .removeClientProxyAuthenticationPolicyUsrReferenceDirectoryName(
                            name);

            // The single connection field.
            tableBuilder.standardTransportConnections()
                    .removeAuthenticationPolicyUsrReferenceDirectoryName(name);

            // The sixteen telephony router calls match the sixteen telephony lookups field for
            // field, establishment routes first.
            tableBuilder.telephonyRouterStacks()
                    .removeEstablishmentRouteFiltersSourceDirectoryName(name);

            tableBuilder.telephonyRouterStacks()
                    .removeEstablishmentRouteFiltersDestinationDirectoryName(name);

            tableBuilder.telephonyRouterStacks()
                    .removeEstablishmentRouteFiltersAssertedDirectoryName(name);

            tableBuilder.telephonyRouterStacks()
                    .removeEstablishmentRouteFiltersFirstRedirectDirectoryName(name);

            tableBuilder.telephonyRouterStacks()
                    .removeEstablishmentRouteFiltersLastRedirectDirectoryName(name);

            tableBuilder.telephonyRouterStacks()
                    .removeEstablishmentRouteFiltersTransferrerDirectoryName(name);

            tableBuilder.telephonyRouterStacks()
                    .removeEstablishmentRouteFiltersElinDirectoryName(name);

            tableBuilder.telephonyRouterStacks()
                    .removeEstablishmentRouteEstablishForkDirectoryName(name);

            // The path replacement group, in the same field order.
            tableBuilder.telephonyRouterStacks()
                    .removePathReplacementRouteFiltersSourceDirectoryName(name);

            tableBuilder.telephonyRouterStacks()
                    .removePathReplacementRouteFiltersDestinationDirectoryName(name);

            tableBuilder.telephonyRouterStacks()
                    .removePathReplacementRouteFiltersAssertedDirectoryName(name);

            tableBuilder.telephonyRouterStacks()
                    .removePathReplacementRouteFiltersFirstRedirectDirectoryName(name);

            tableBuilder.telephonyRouterStacks()
                    .removePathReplacementRouteFiltersLastRedirectDirectoryName(name);

            tableBuilder.telephonyRouterStacks()
                    .removePathReplacementRouteFiltersTransferrerDirectoryName(name);

            tableBuilder.telephonyRouterStacks()
                    .removePathReplacementRouteFiltersElinDirectoryName(name);

            tableBuilder.telephonyRouterStacks()
                    .removePathReplacementRouteEstablishForkDirectoryName(name);

            // Aggregate backends, then WebRTC and websocket stacks, close the list as they close
            // addReferencingObjects.
            tableBuilder.aggregateDirectorys().removeBackendsDirectoryName(name);

            tableBuilder.webrtcServerStacks().removeUsrDirectoryName(name);

            tableBuilder.websocketStacks().removeAuthenticationDirectoryName(name);
        }

        /**
         * Rewrites every field that names oldName so it names newName instead, keeping references
         * intact when a directory record is renamed.
         */
        @Override
        public void replaceReferences(final CsObjectRecordName oldName,
                final CsObjectRecordName newName) {

            // The referencing builders compare and store optional names, so both names are wrapped
            // once here and reused for every call below.
            final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

            // Conditions are rewritten first, in the same order as in removeReferences.
            tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);

            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName,
                    optNewName);

            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName,
                    optNewName);

            // Example: renaming dirA to dirB makes a stack whose client reference named dirA name
            // dirB, so the client reference lookup for the renamed record still finds that stack.
            tableBuilder.sipAuthenticationStacks().replaceClientUsrReferenceDirectoryName(optOldName,
                    optNewName);

            // The server user directory field of SIP authentication stacks.
            tableBuilder.sipAuthenticationStacks().replaceServerUserDirectoryName(optOldName,
                    optNewName);

            // Client policy, then proxy policy, for user agent stacks.
            tableBuilder.sipUserAgentStacks()
                    .replaceRfc3261ClientAuthenticationPolicyUsrReferenceDirectoryName(
                            optOldName,
                            optNewName);

            tableBuilder.sipUserAgentStacks()
                    .replaceRfc3261ClientProxyAuthenticationPolicyUsrReferenceDirectoryName(
                            optOldName,
                            optNewName);

            // The same two policy fields for registrations.
            tableBuilder.sipUserAgentRegistrations()
                    .replaceClientAuthenticationPolicyUsrReferenceDirectoryName(
                            optOldName,
                            optNewName);

            tableBuilder.sipUserAgentRegistrations()
                    .replaceClientProxyAuthenticationPolicyUsrReferenceDirectoryName(
                            optOldName,
                            optNewName);

            // The same two policy fields for plain routes.
            tableBuilder.sipRoutesPlainRoutes()
                    .replaceClientAuthenticationPolicyUsrReferenceDirectoryName(
                            optOldName,
                            optNewName);

            tableBuilder.sipRoutesPlainRoutes()
                    .replaceClientProxyAuthenticationPolicyUsrReferenceDirectoryName(
                            optOldName,
                            optNewName);

            // The single connection field.
            tableBuilder.standardTransportConnections()
                    .replaceAuthenticationPolicyUsrReferenceDirectoryName(optOldName,
                            optNewName);

            // The same sixteen telephony fields as in removeReferences, establishment routes
            // first.
            tableBuilder.telephonyRouterStacks()
                    .replaceEstablishmentRouteFiltersSourceDirectoryName(
                            optOldName,
                            optNewName);

            tableBuilder.telephonyRouterStacks()
                    .replaceEstablishmentRouteFiltersDestinationDirectoryName(
                            optOldName,
                            optNewName);

            tableBuilder.telephonyRouterStacks()
                    .replaceEstablishmentRouteFiltersAssertedDirectoryName(
                            optOldName,
                            optNewName);

            tableBuilder.telephonyRouterStacks()
                    .replaceEstablishmentRouteFiltersFirstRedirectDirectoryName(
                            optOldName,
                            optNewName);

            tableBuilder.telephonyRouterStacks()
                    .replaceEstablishmentRouteFiltersLastRedirectDirectoryName(
                            optOldName,
                            optNewName);

            tableBuilder.telephonyRouterStacks()
                    .replaceEstablishmentRouteFiltersTransferrerDirectoryName(
                            optOldName,
                            optNewName);

            tableBuilder.telephonyRouterStacks()
                    .replaceEstablishmentRouteFiltersElinDirectoryName(
                            optOldName,
                            optNewName);

            tableBuilder.telephonyRouterStacks()
                    .replaceEstablishmentRouteEstablishForkDirectoryName(
                            optOldName,
                            optNewName);

            // The path replacement group, in the same field order.
            tableBuilder.telephonyRouterStacks()
                    .replacePathReplacementRouteFiltersSourceDirectoryName(
                            optOldName,
                            optNewName);

            tableBuilder.telephonyRouterStacks()
                    .replacePathReplacementRouteFiltersDestinationDirectoryName(
                            optOldName,
                            optNewName);

            tableBuilder.telephonyRouterStacks()
                    .replacePathReplacementRouteFiltersAssertedDirectoryName(
                            optOldName,
                            optNewName);

            tableBuilder.telephonyRouterStacks()
                    .replacePathReplacementRouteFiltersFirstRedirectDirectoryName(
                            optOldName,
                            optNewName);

            tableBuilder.telephonyRouterStacks()
                    .replacePathReplacementRouteFiltersLastRedirectDirectoryName(
                            optOldName,
                            optNewName);

            tableBuilder.telephonyRouterStacks()
                    .replacePathReplacementRouteFiltersTransferrerDirectoryName(
                            optOldName,
                            optNewName);

            tableBuilder.telephonyRouterStacks()
                    .replacePathReplacementRouteFiltersElinDirectoryName(
                            optOldName,
                            optNewName);

            tableBuilder.telephonyRouterStacks()
                    .replacePathReplacementRouteEstablishForkDirectoryName(
                            optOldName,
                            optNewName);

            // Aggregate backends.
            tableBuilder.aggregateDirectorys().replaceBackendsDirectoryName(optOldName,
                    optNewName);

            // WebRTC server stacks.
            tableBuilder.webrtcServerStacks().replaceUsrDirectoryName(optOldName, optNewName);

            // Websocket stacks complete the set.
            tableBuilder.websocketStacks().replaceAuthenticationDirectoryName(optOldName,
                    optNewName);
        }

        /**
         * The finished parent table is passed in so the built table can resolve references through
         * it.
         */
        @Override
        StaticDialStringDirectoryTable build(
                final ConfigStatusObjectTable table) {

            // In this file, the only caller of the table's private constructor. It passes this
            // builder as the record source.
            return new StaticDialStringDirectoryTable(table, this);
        }
    }
}
