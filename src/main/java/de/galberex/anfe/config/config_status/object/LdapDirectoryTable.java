/*
 * Keeps the LDAP directory records in a sorted table and answers two kinds of question about them.
 * Each add method scans one sibling table through the inherited table field and puts into a
 * caller's builder every object whose directory-name field equals a given directory's name. Each
 * get method runs one add into a fresh builder, and addReferencingObjects chains all the add
 * methods. traverse walks the other way, from a directory to the connection and rewrite domains it
 * names. The nested Builder creates and edits directories and, through its table builder, clears
 * or renames a directory's name in the other tables.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.aggregate_directory.AggregateDirectory;
import de.galberex.anfe.config.directory_route_supervision.DirectoryRouteSupervision;
import de.galberex.anfe.config.directory_route_supervision.DirectoryRouteSupervisionOptions;
import de.galberex.anfe.config.ldap_client.LdapClientConnection;
import de.galberex.anfe.config.ldap_directory.LdapDirectory;
import de.galberex.anfe.config.ldap_directory.LdapDirectoryAnynodefeMetaData;
import de.galberex.anfe.config.ldap_directory.LdapDirectoryOptions;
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
import de.galberex.pb.PbSort;
import de.galberex.xzwo.usr.UsrReference;
import de.galberex.xzwo.usragg.UsraggBackend;

import java.util.HashSet;

/**
 * Lookup table for LDAP directory objects. Besides holding the directories, it answers which other
 * configuration objects refer to a given directory by name, and walks the objects a directory
 * itself refers to.
 */
public final class LdapDirectoryTable extends ConfigStatusSortObjectTable<LdapDirectory> {

    /**
     * Taken from LdapDirectory.SORT, so the table, its Builder and each record share one sort
     * value. getSort on both the table and the Builder returns this constant.
     */
    public static final PbSort SORT = LdapDirectory.SORT;

    /**
     * Private, so a table is made only by Builder.build at the end of this class. The table
     * argument is the enclosing whole-configuration table, whose sibling tables the lookups later
     * read through the inherited table field.
     */
    private LdapDirectoryTable(ConfigStatusObjectTable table, Builder builder) {
        super(table, builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    /**
     * The directory name sits two Optionals deep: the client user reference, then its directory
     * name. Stacks missing either level are skipped.
     */
    public void addByClientUsrReferenceDirectoryNameReferencingSipAuthenticationStacks(LdapDirectory object, ConfigStatusObjectTable.Builder builder) {
        // Both arguments are checked before any stack is read, so a call with a null argument
        // never reaches the loop. The same two checks open every add method below.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        // Each stack in the sibling table is looked at once. A table with no authentication stacks
        // leaves the builder unchanged.
        for (SipAuthenticationStack referencingObject: table.sipAuthenticationStacks()) {
            // Without this presence check, the get() on the next line would run on an empty client
            // user reference. A stack that has a reference but no directory name in it is filtered
            // out by the name.isPresent() test afterwards.
            if (referencingObject.getConfig().getClientUsrReference().isPresent()) {
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getClientUsrReference().get().getDirectoryName();
                // Matching is by name equality only, with the directory's own name on the left.
                // For example, a directory named D1 matches a stack whose reference holds D1, but
                // not one holding D2 or nothing.
                if (name.isPresent() && object.getName().equals(name.get())) {
                    // A stack that names this directory both here and in its server user field is
                    // offered to the builder twice: once by this method and once by the server
                    // user lookup that addReferencingObjects calls next.
                    builder.sipAuthenticationStacks().add(referencingObject);
                }
            }
        }
    }    

    /**
     * Builds a separate table holding only the matching stacks, leaving this table unchanged. The
     * get methods below follow the same pattern for their own reference kind.
     */
    public ConfigStatusObjectTable getByClientUsrReferenceDirectoryNameReferencingSipAuthenticationStacks(LdapDirectory object) {
        // The builder is created here rather than passed in. The result therefore holds only what
        // this one scan adds, and no other builder is touched.
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByClientUsrReferenceDirectoryNameReferencingSipAuthenticationStacks(object, builder);
        // The returned table is built from the fresh builder. When no stack matched, it is built
        // from a builder that received no adds.
        return builder.build();
    }

    /**
     * One optional name per stack, so each stack is checked once and added at most once.
     */
    public void addByServerUserAaaDirectoryNameReferencingSipAuthenticationStacks(LdapDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        for (SipAuthenticationStack referencingObject: table.sipAuthenticationStacks()) {
            // Here the directory name is a single Optional directly on the stack config. The
            // client user reference above needs an extra presence check first.
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getServerUserDirectoryName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.sipAuthenticationStacks().add(referencingObject);
            }
        }
    }    

    /**
     * Same wrapper shape as the client user reference variant, but filled only by the server user
     * scan.
     */
    public ConfigStatusObjectTable getByServerUserAaaDirectoryNameReferencingSipAuthenticationStacks(LdapDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByServerUserAaaDirectoryNameReferencingSipAuthenticationStacks(object, builder);
        return builder.build();
    }

    /**
     * Three optional levels are tested in order: the policy, its user reference, then the
     * directory name. get() is only called after isPresent() has confirmed the level before it.
     */
    public void addByRfc3261ClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(LdapDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        // Every user agent stack is visited, whichever of its policies is set.
        for (SipUserAgentStack referencingObject: table.sipUserAgentStacks()) {
            // The && short-circuits, so getUsrReference() is read only after the policy is known
            // to exist. As a result, neither get() in the condition nor the one on the next line
            // runs on an empty Optional.
            if (referencingObject.getConfig().getRfc3261ClientAuthenticationPolicy().isPresent() &&
                referencingObject.getConfig().getRfc3261ClientAuthenticationPolicy().get().getUsrReference().isPresent()) {
                // The chain is read again from the config rather than from locals, so the policy
                // getter runs up to three times for each stack that reaches the comparison.
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getRfc3261ClientAuthenticationPolicy().get().getUsrReference().get().getDirectoryName();
                if (name.isPresent() && object.getName().equals(name.get())) {
                    // Only one name per stack is compared, so this method adds a stack at most
                    // once.
                    builder.sipUserAgentStacks().add(referencingObject);
                }
            }
        }
    }    

    /**
     * Wraps the Rfc3261 client authentication scan in a fresh builder, like the other get methods.
     */
    public ConfigStatusObjectTable getByRfc3261ClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(LdapDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByRfc3261ClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(object, builder);
        return builder.build();
    }

    /**
     * Same three-level walk as the method above, but through the Rfc3261 client proxy
     * authentication policy. A stack whose two policies both name this directory is found by both
     * methods.
     */
    public void addByRfc3261ClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(LdapDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        for (SipUserAgentStack referencingObject: table.sipUserAgentStacks()) {
            // Both presence checks guard the get() calls on the next line, as in the non-proxy
            // variant.
            if (referencingObject.getConfig().getRfc3261ClientProxyAuthenticationPolicy().isPresent() &&
                referencingObject.getConfig().getRfc3261ClientProxyAuthenticationPolicy().get().getUsrReference().isPresent()) {
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getRfc3261ClientProxyAuthenticationPolicy().get().getUsrReference().get().getDirectoryName();
                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.sipUserAgentStacks().add(referencingObject);
                }
            }
        }
    }    

    /**
     * Returns only the user agent stacks that match through the proxy policy. A stack that matches
     * only through the non-proxy policy is not in this result.
     */
    public ConfigStatusObjectTable getByRfc3261ClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(LdapDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByRfc3261ClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(object, builder);
        return builder.build();
    }

    /**
     * Registrations carry the same policy shape as user agent stacks. The walk is the same, apart
     * from the policy getter and the registrations list it reads and fills.
     */
    public void addByClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(LdapDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        for (SipUserAgentRegistration referencingObject: table.sipUserAgentRegistrations()) {
            // A registration with no client authentication policy, or with a policy that has no
            // user reference, is skipped without comparing names.
            if (referencingObject.getConfig().getClientAuthenticationPolicy().isPresent() &&
                referencingObject.getConfig().getClientAuthenticationPolicy().get().getUsrReference().isPresent()) {
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getClientAuthenticationPolicy().get().getUsrReference().get().getDirectoryName();
                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.sipUserAgentRegistrations().add(referencingObject);
                }
            }
        }
    }    

    /**
     * The result holds registrations only, collected by the client authentication policy scan.
     */
    public ConfigStatusObjectTable getByClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(LdapDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(object, builder);
        return builder.build();
    }

    /**
     * Proxy counterpart of the registration lookup above, with the same presence checks on a
     * different policy field.
     */
    public void addByClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(LdapDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        for (SipUserAgentRegistration referencingObject: table.sipUserAgentRegistrations()) {
            if (referencingObject.getConfig().getClientProxyAuthenticationPolicy().isPresent() &&
                referencingObject.getConfig().getClientProxyAuthenticationPolicy().get().getUsrReference().isPresent()) {
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getClientProxyAuthenticationPolicy().get().getUsrReference().get().getDirectoryName();
                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.sipUserAgentRegistrations().add(referencingObject);
                }
            }
        }
    }    

    /**
     * Returns the registrations matched through the client proxy authentication policy only.
     */
    public ConfigStatusObjectTable getByClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(LdapDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(object, builder);
        return builder.build();
    }

    /**
     * Plain SIP routes use the same client authentication policy shape. Matching routes go into
     * the builder's plain routes list.
     */
    public void addByClientAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(LdapDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        for (SipRoutesPlainRoute referencingObject: table.sipRoutesPlainRoutes()) {
            // The short-circuit presence checks again keep both get() calls on present values.
            if (referencingObject.getConfig().getClientAuthenticationPolicy().isPresent() &&
                referencingObject.getConfig().getClientAuthenticationPolicy().get().getUsrReference().isPresent()) {
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getClientAuthenticationPolicy().get().getUsrReference().get().getDirectoryName();
                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.sipRoutesPlainRoutes().add(referencingObject);
                }
            }
        }
    }    

    /**
     * Returns a table holding only the plain routes found by the client authentication scan.
     */
    public ConfigStatusObjectTable getByClientAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(LdapDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByClientAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(object, builder);
        return builder.build();
    }

    /**
     * Proxy variant for plain routes. A route that names this directory in both policies is
     * offered by both methods when addReferencingObjects runs.
     */
    public void addByClientProxyAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(LdapDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        for (SipRoutesPlainRoute referencingObject: table.sipRoutesPlainRoutes()) {
            if (referencingObject.getConfig().getClientProxyAuthenticationPolicy().isPresent() &&
                referencingObject.getConfig().getClientProxyAuthenticationPolicy().get().getUsrReference().isPresent()) {
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getClientProxyAuthenticationPolicy().get().getUsrReference().get().getDirectoryName();
                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.sipRoutesPlainRoutes().add(referencingObject);
                }
            }
        }
    }    

    public ConfigStatusObjectTable getByClientProxyAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(LdapDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByClientProxyAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(object, builder);
        return builder.build();
    }

    /**
     * Standard transport connections have a single authentication policy, so there is one lookup
     * for them rather than a client and proxy pair.
     */
    public void addByAuthenticationPolicyUsrReferenceReferencingStandardTransportConnections(LdapDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        for (StandardTransportConnection referencingObject: table.standardTransportConnections()) {
            // The same two-step presence guard, on the policy and then on its user reference.
            if (referencingObject.getConfig().getAuthenticationPolicy().isPresent() &&
                referencingObject.getConfig().getAuthenticationPolicy().get().getUsrReference().isPresent()) {
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getAuthenticationPolicy().get().getUsrReference().get().getDirectoryName();
                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.standardTransportConnections().add(referencingObject);
                }
            }
        }
    }    

    /**
     * Returns only the transport connections matched through their authentication policy.
     */
    public ConfigStatusObjectTable getByAuthenticationPolicyUsrReferenceReferencingStandardTransportConnections(LdapDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByAuthenticationPolicyUsrReferenceReferencingStandardTransportConnections(object, builder);
        return builder.build();
    }

    /**
     * Adds each telephony router stack at most once, even if several filters in several
     * establishment routes name this directory. The labelled continue moves on to the next stack
     * at the first match.
     */
    public void addByEstablishmentRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(LdapDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        stackLoop:
        for (TelephonyRouterStack referencingObject: table.telephonyRouterStacks()) {
            // Every establishment route of the stack is searched, and inside each route every
            // filter, until the first hit. A stack with no establishment routes, or whose routes
            // have no filters, never matches.
            for (TelephonyRouterRoute route: referencingObject.getConfig().getEstablishmentRoutes()) {
                for (TelephonyRouterRouteFilter filter: route.getFilters()) {
                    // Only the source directory name of each filter is read. The other filter
                    // fields are covered by the sibling methods below.
                    PbOptional<CsObjectRecordName> name = filter.getSourceDirectoryName();
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        builder.telephonyRouterStacks().add(referencingObject);
                        // continue stackLoop leaves both inner loops. A plain break would end only
                        // the filter loop, and a matching filter in a later route would then add
                        // the same stack again.
                        continue stackLoop;
                    }
                }
            }
        }
    }    

    /**
     * Returns the stacks matched through establishment-route source filters only.
     */
    public ConfigStatusObjectTable getByEstablishmentRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(LdapDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByEstablishmentRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }

    /**
     * Same nested search as the source variant. Only the filter field that is read differs.
     */
    public void addByEstablishmentRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(LdapDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        stackLoop:
        for (TelephonyRouterStack referencingObject: table.telephonyRouterStacks()) {
            for (TelephonyRouterRoute route: referencingObject.getConfig().getEstablishmentRoutes()) {
                for (TelephonyRouterRouteFilter filter: route.getFilters()) {
                    // Reads the filter's destination directory name in place of the source name.
                    PbOptional<CsObjectRecordName> name = filter.getDestinationDirectoryName();
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        builder.telephonyRouterStacks().add(referencingObject);
                        // Labelled continue, for the same reason as in the source variant.
                        continue stackLoop;
                    }
                }
            }
        }
    }    

    public ConfigStatusObjectTable getByEstablishmentRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(LdapDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByEstablishmentRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }

    /**
     * Asserted directory name variant over establishment routes.
     */
    public void addByEstablishmentRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(LdapDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        stackLoop:
        for (TelephonyRouterStack referencingObject: table.telephonyRouterStacks()) {
            for (TelephonyRouterRoute route: referencingObject.getConfig().getEstablishmentRoutes()) {
                for (TelephonyRouterRouteFilter filter: route.getFilters()) {
                    // A filter with no asserted name fails the isPresent() test, and the search
                    // goes on to the next filter.
                    PbOptional<CsObjectRecordName> name = filter.getAssertedDirectoryName();
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        builder.telephonyRouterStacks().add(referencingObject);
                        continue stackLoop;
                    }
                }
            }
        }
    }    

    public ConfigStatusObjectTable getByEstablishmentRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(LdapDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByEstablishmentRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }

    /**
     * First redirect variant. The walk and the single add per stack work as in the source variant.
     */
    public void addByEstablishmentRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(LdapDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        stackLoop:
        for (TelephonyRouterStack referencingObject: table.telephonyRouterStacks()) {
            for (TelephonyRouterRoute route: referencingObject.getConfig().getEstablishmentRoutes()) {
                for (TelephonyRouterRouteFilter filter: route.getFilters()) {
                    PbOptional<CsObjectRecordName> name = filter.getFirstRedirectDirectoryName();
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        builder.telephonyRouterStacks().add(referencingObject);
                        continue stackLoop;
                    }
                }
            }
        }
    }    

    public ConfigStatusObjectTable getByEstablishmentRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(LdapDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByEstablishmentRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }

    /**
     * Last redirect variant over establishment routes.
     */
    public void addByEstablishmentRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(LdapDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        stackLoop:
        for (TelephonyRouterStack referencingObject: table.telephonyRouterStacks()) {
            for (TelephonyRouterRoute route: referencingObject.getConfig().getEstablishmentRoutes()) {
                for (TelephonyRouterRouteFilter filter: route.getFilters()) {
                    PbOptional<CsObjectRecordName> name = filter.getLastRedirectDirectoryName();
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        builder.telephonyRouterStacks().add(referencingObject);
                        continue stackLoop;
                    }
                }
            }
        }
    }    

    public ConfigStatusObjectTable getByEstablishmentRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(LdapDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByEstablishmentRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }

    /**
     * Transferrer variant, the last of the six filter fields checked for establishment routes.
     */
    public void addByEstablishmentRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(LdapDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        stackLoop:
        for (TelephonyRouterStack referencingObject: table.telephonyRouterStacks()) {
            for (TelephonyRouterRoute route: referencingObject.getConfig().getEstablishmentRoutes()) {
                for (TelephonyRouterRouteFilter filter: route.getFilters()) {
                    PbOptional<CsObjectRecordName> name = filter.getTransferrerDirectoryName();
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        builder.telephonyRouterStacks().add(referencingObject);
                        continue stackLoop;
                    }
                }
            }
        }
    }    

    /**
     * The six filter lookups and the fork lookup below make up the seven establishment-route
     * fields that addReferencingObjects scans.
     */
    public ConfigStatusObjectTable getByEstablishmentRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(LdapDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByEstablishmentRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }

    /**
     * Routes without an establish part are skipped. The break ends the route loop at the first
     * match, so a stack is added once however many routes fork to this directory.
     */
    public void addByEstablishmentRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(LdapDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        // The fork name sits on the route's establish part, not on a filter, so only the route
        // loop is nested inside the stack loop.
        for (TelephonyRouterStack referencingObject: table.telephonyRouterStacks()) {
            for (TelephonyRouterRoute route: referencingObject.getConfig().getEstablishmentRoutes()) {
                // This continue moves to the next route of the same stack, not to the next stack.
                // A route without an establish part therefore does not end the search.
                if (!route.getEstablish().isPresent()) {
                    continue;
                }
                // get() is reached only after the isPresent() test above has passed.
                PbOptional<CsObjectRecordName> name = route.getEstablish().get().getForkDirectoryName();
                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.telephonyRouterStacks().add(referencingObject);
                    // A plain break is enough here, because only the route loop sits inside the
                    // stack loop. The outer loop then goes on with the next stack.
                    break;
                }
            }
        }
    }    

    /**
     * Returns only the stacks whose establishment routes fork to this directory.
     */
    public ConfigStatusObjectTable getByEstablishmentRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(LdapDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByEstablishmentRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }

    /**
     * Same as the establishment-route variant, but looks only at path replacement routes. A stack
     * referring through both route lists is found by both methods.
     */
    public void addByPathReplacementRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(LdapDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        stackLoop:
        for (TelephonyRouterStack referencingObject: table.telephonyRouterStacks()) {
            // Reads getPathReplacementRoutes() instead of getEstablishmentRoutes(). The rest of
            // the search is unchanged.
            for (TelephonyRouterRoute route: referencingObject.getConfig().getPathReplacementRoutes()) {
                for (TelephonyRouterRouteFilter filter: route.getFilters()) {
                    PbOptional<CsObjectRecordName> name = filter.getSourceDirectoryName();
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        builder.telephonyRouterStacks().add(referencingObject);
                        // As before, the labelled continue keeps each stack to one add, even when
                        // several path replacement routes match.
                        continue stackLoop;
                    }
                }
            }
        }
    }    

    /**
     * Returns the stacks matched through path-replacement source filters only.
     */
    public ConfigStatusObjectTable getByPathReplacementRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(LdapDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByPathReplacementRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }

    /**
     * Destination variant over path replacement routes.
     */
    public void addByPathReplacementRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(LdapDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        stackLoop:
        for (TelephonyRouterStack referencingObject: table.telephonyRouterStacks()) {
            for (TelephonyRouterRoute route: referencingObject.getConfig().getPathReplacementRoutes()) {
                for (TelephonyRouterRouteFilter filter: route.getFilters()) {
                    PbOptional<CsObjectRecordName> name = filter.getDestinationDirectoryName();
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        builder.telephonyRouterStacks().add(referencingObject);
                        continue stackLoop;
                    }
                }
            }
        }
    }    

    public ConfigStatusObjectTable getByPathReplacementRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(LdapDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByPathReplacementRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }

    /**
     * Asserted variant over path replacement routes.
     */
    public void addByPathReplacementRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(LdapDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        stackLoop:
        for (TelephonyRouterStack referencingObject: table.telephonyRouterStacks()) {
            for (TelephonyRouterRoute route: referencingObject.getConfig().getPathReplacementRoutes()) {
                for (TelephonyRouterRouteFilter filter: route.getFilters()) {
                    PbOptional<CsObjectRecordName> name = filter.getAssertedDirectoryName();
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        builder.telephonyRouterStacks().add(referencingObject);
                        continue stackLoop;
                    }
                }
            }
        }
    }    

    public ConfigStatusObjectTable getByPathReplacementRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(LdapDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByPathReplacementRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }

    /**
     * First redirect variant over path replacement routes.
     */
    public void addByPathReplacementRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(LdapDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        stackLoop:
        for (TelephonyRouterStack referencingObject: table.telephonyRouterStacks()) {
            for (TelephonyRouterRoute route: referencingObject.getConfig().getPathReplacementRoutes()) {
                for (TelephonyRouterRouteFilter filter: route.getFilters()) {
                    PbOptional<CsObjectRecordName> name = filter.getFirstRedirectDirectoryName();
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        builder.telephonyRouterStacks().add(referencingObject);
                        continue stackLoop;
                    }
                }
            }
        }
    }    

    public ConfigStatusObjectTable getByPathReplacementRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(LdapDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByPathReplacementRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }

    /**
     * Last redirect variant over path replacement routes.
     */
    public void addByPathReplacementRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(LdapDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        stackLoop:
        for (TelephonyRouterStack referencingObject: table.telephonyRouterStacks()) {
            for (TelephonyRouterRoute route: referencingObject.getConfig().getPathReplacementRoutes()) {
                for (TelephonyRouterRouteFilter filter: route.getFilters()) {
                    PbOptional<CsObjectRecordName> name = filter.getLastRedirectDirectoryName();
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        builder.telephonyRouterStacks().add(referencingObject);
                        continue stackLoop;
                    }
                }
            }
        }
    }    

    public ConfigStatusObjectTable getByPathReplacementRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(LdapDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByPathReplacementRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }

    /**
     * Transferrer variant over path replacement routes.
     */
    public void addByPathReplacementRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(LdapDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        stackLoop:
        for (TelephonyRouterStack referencingObject: table.telephonyRouterStacks()) {
            for (TelephonyRouterRoute route: referencingObject.getConfig().getPathReplacementRoutes()) {
                for (TelephonyRouterRouteFilter filter: route.getFilters()) {
                    PbOptional<CsObjectRecordName> name = filter.getTransferrerDirectoryName();
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        builder.telephonyRouterStacks().add(referencingObject);
                        continue stackLoop;
                    }
                }
            }
        }
    }    

    public ConfigStatusObjectTable getByPathReplacementRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(LdapDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByPathReplacementRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }

    /**
     * Same as the establishment fork lookup, but over path replacement routes. The break keeps
     * each stack to a single add.
     */
    public void addByPathReplacementRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(LdapDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        for (TelephonyRouterStack referencingObject: table.telephonyRouterStacks()) {
            // Same route list as the path replacement filter lookups.
            for (TelephonyRouterRoute route: referencingObject.getConfig().getPathReplacementRoutes()) {
                // Routes without an establish part are passed over, and the next route of the same
                // stack is tried.
                if (!route.getEstablish().isPresent()) {
                    continue;
                }
                PbOptional<CsObjectRecordName> name = route.getEstablish().get().getForkDirectoryName();
                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.telephonyRouterStacks().add(referencingObject);
                    break;
                }
            }
        }
    }    

    public ConfigStatusObjectTable getByPathReplacementRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(LdapDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByPathReplacementRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }

    /**
     * An aggregate directory can list this directory as several backends. The break adds it once
     * per call.
     */
    public void addByBackendsDirectoryNameReferencingAggregateDirectorys(LdapDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        // Each aggregate directory's backends are scanned in order until the first match.
        for (AggregateDirectory referencingObject: table.aggregateDirectorys()) {
            for (UsraggBackend backend: referencingObject.getConfig().getBackends()) {
                // Backends without a directory name are skipped. Here the comparison puts the
                // backend's name on the left, whereas the other lookups call equals on the
                // directory's name.
                if (backend.getDirectoryName().isPresent() &&
                    backend.getDirectoryName().get().equals(object.getName())) {
                    builder.aggregateDirectorys().add(referencingObject);
                    // Without the break, an aggregate listing this directory as two backends would
                    // be added twice. For example, with backends [D1, D2, D1] and D1 searched, the
                    // aggregate is added once, at the first backend.
                    break;
                }
            }
        }
    }    

    public ConfigStatusObjectTable getByBackendsDirectoryNameReferencingAggregateDirectorys(LdapDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByBackendsDirectoryNameReferencingAggregateDirectorys(object, builder);
        return builder.build();
    }

    public void addByDirectoryNameReferencingDirectoryRouteSupervisions(LdapDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        // Each route supervision carries one optional directory name, so each is compared once.
        for (DirectoryRouteSupervision referencingObject: table.directoryRouteSupervisions()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getDirectoryName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.directoryRouteSupervisions().add(referencingObject);
            }
        }
    }    

    public ConfigStatusObjectTable getByDirectoryNameReferencingDirectoryRouteSupervisions(LdapDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByDirectoryNameReferencingDirectoryRouteSupervisions(object, builder);
        return builder.build();
    }

    public void addByUsrDirectoryNameReferencingWebrtcServerStacks(LdapDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        // WebRTC server stacks are matched by their usr directory name field.
        for (WebrtcServerStack referencingObject: table.webrtcServerStacks()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getUsrDirectoryName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.webrtcServerStacks().add(referencingObject);
            }
        }
    }    

    public ConfigStatusObjectTable getByUsrDirectoryNameReferencingWebrtcServerStacks(LdapDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByUsrDirectoryNameReferencingWebrtcServerStacks(object, builder);
        return builder.build();
    }

    public void addByAuthenticationDirectoryNameReferencingWebsocketStacks(LdapDirectory object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        // WebSocket stacks are matched by their authentication directory name.
        for (WebsocketStack referencingObject: table.websocketStacks()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getAuthenticationDirectoryName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.websocketStacks().add(referencingObject);
            }
        }
    }    

    public ConfigStatusObjectTable getByAuthenticationDirectoryNameReferencingWebsocketStacks(LdapDirectory object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByAuthenticationDirectoryNameReferencingWebsocketStacks(object, builder);
        return builder.build();
    }

    /**
     * Collects everything that refers to this directory: first whatever the base class adds, then
     * one lookup per field that can hold a directory name. A new such field needs a lookup added
     * here as well as in removeReferences and replaceReferences.
     */
    @Override
    public void addReferencingObjects(LdapDirectory object, ConfigStatusObjectTable.Builder builder) {
        // The base class runs first, so its entries reach the builder before any of the lookups
        // below.
        super.addReferencingObjects(object, builder);
        // There are two lookups for SIP authentication stacks, one per field that can name a
        // directory. A stack that matches in both fields is offered twice.
        addByClientUsrReferenceDirectoryNameReferencingSipAuthenticationStacks(object, builder);
        addByServerUserAaaDirectoryNameReferencingSipAuthenticationStacks(object, builder);
        // The next six calls cover user agent stacks, registrations and plain routes, each through
        // a client policy and a client proxy authentication policy.
        addByRfc3261ClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(object, builder);
        addByRfc3261ClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(object, builder);
        addByClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(object, builder);
        addByClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(object, builder);
        addByClientAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(object, builder);
        addByClientProxyAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(object, builder);
        addByAuthenticationPolicyUsrReferenceReferencingStandardTransportConnections(object, builder);
        // Fourteen telephony router lookups follow: six filter fields and one fork field, first
        // for establishment routes and then for path replacement routes. Each method adds a stack
        // at most once, but a stack that matches in several fields is offered by each matching
        // method.
        addByEstablishmentRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        addByEstablishmentRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        addByEstablishmentRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        addByEstablishmentRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        addByEstablishmentRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        addByEstablishmentRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        addByEstablishmentRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        addByPathReplacementRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        addByPathReplacementRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        addByPathReplacementRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        addByPathReplacementRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        addByPathReplacementRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        addByPathReplacementRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        addByPathReplacementRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        // The last four lookups cover aggregate directory backends, route supervisions, WebRTC
        // server stacks and WebSocket stacks.
        addByBackendsDirectoryNameReferencingAggregateDirectorys(object, builder);
        addByDirectoryNameReferencingDirectoryRouteSupervisions(object, builder);
        addByUsrDirectoryNameReferencingWebrtcServerStacks(object, builder);
        addByAuthenticationDirectoryNameReferencingWebsocketStacks(object, builder);
    }    

    /**
     * Depth-first walk from a directory to the LDAP client connection and the two rewrite domains
     * it names. visitedObjects is shared across the whole walk, so each object is visited at most
     * once even when several parents point to it.
     */
    @Override
    public void traverse(LdapDirectory object, PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor) {
        // All four arguments are checked before the visited set is read or changed.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");
        
        // The name is recorded before any child is followed. If a child leads back to this
        // directory, the walk stops at this check instead of looping forever.
        if (visitedObjects.contains(object.getName())) {
            return;
        }
        // HashSet membership rests on the equals and hashCode of CsObjectRecordName, so two
        // records with equal names count as one visit.
        visitedObjects.add(object.getName());
        
        // When the visitor returns false, the directory still counts as visited, but none of its
        // children are walked.
        if (visitor.visit(parent, object)) {
            PbOptional<LdapClientConnection> ldapClientConnection;
            // The configured name may not resolve to any connection in the table. In that case the
            // lookup is empty and the branch is skipped without error.
            ldapClientConnection = table.ldapClientConnections().get(object.getConfig().getLdapClientConnectionName());
            if (ldapClientConnection.isPresent()) {
                // PbOptional.of(object) makes this directory the parent the visitor sees for the
                // connection. The same visitedObjects set is passed along, so the connection
                // table's traverse shares this walk's bookkeeping.
                table.ldapClientConnections().traverse(ldapClientConnection.get(), PbOptional.of(object), visitedObjects, visitor);
            }
            // The query and result rewrite domains are looked up separately. If both name the same
            // domain, the second traverse returns at once, because the first one has already
            // marked that domain as visited.
            PbOptional<TelephonyRewriteDomain> telephonyRewriteDomainQuery = table.telephonyRewriteDomains().get(object.getConfig().getLdapRewriteTableQuery());
            // The query domain is looked up and walked whether or not a connection was found
            // above.
            if (telephonyRewriteDomainQuery.isPresent()) {
                table.telephonyRewriteDomains().traverse(telephonyRewriteDomainQuery.get(), PbOptional.of(object), visitedObjects, visitor);
            }
            // The result domain is walked only after the query domain's traverse call has
            // returned.
            PbOptional<TelephonyRewriteDomain> telephonyRewriteDomainResult = table.telephonyRewriteDomains().get(object.getConfig().getLdapRewriteTableResult());
            if (telephonyRewriteDomainResult.isPresent()) {
                table.telephonyRewriteDomains().traverse(telephonyRewriteDomainResult.get(), PbOptional.of(object), visitedObjects, visitor);
            }
        }
    }

    /**
     * Copies this table's contents into a builder bound to the given table builder, so cross-table
     * edits such as removeReferences reach the sibling tables.
     */
    @Override
    Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder) {
        return Builder.copyOf(tableBuilder, this);
    }

    /**
     * Mutable counterpart of the table. tableBuilder gives access to the other object tables, so
     * that creating, renaming or removing a directory can update the objects that refer to it.
     */
    public final static class Builder extends ConfigStatusSortObjectTable.Builder<LdapDirectory> {

        /**
         * Starts an empty directory builder bound to the given table builder. It is
         * package-private, so code outside this package cannot call it.
         */
        static Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder) {
            return new Builder(tableBuilder);
        }

        /**
         * Starts a builder from the records of an existing table. The table's newBuilder method
         * above is one caller.
         */
        static Builder copyOf(ConfigStatusObjectTable.Builder tableBuilder, LdapDirectoryTable source) {
            return new Builder(tableBuilder, source);
        }

        private Builder(ConfigStatusObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        /**
         * Both constructors pass tableBuilder to the base builder. The inherited tableBuilder
         * field used by createGraph and the reference edits below comes from there.
         */
        private Builder(ConfigStatusObjectTable.Builder tableBuilder, LdapDirectoryTable source) {
            super(tableBuilder, source);
        }
        
        @Override
        public PbSort getSort() {
            // Same constant as the table's getSort, so a table and its builder agree.
            return SORT;
        }

        @Override
        public LdapDirectory createGraph(ObjectGraphOptions options) {
            // The no-argument form always takes the path that creates a matching LDAP client
            // connection.
            return createGraph(options, PbDefaultable.<PbOptional<CsObjectRecordName>>getDefault());
        }
        
        /**
         * Builds a new directory with a fresh UUID name and adds it to this builder. A default
         * argument means a new LDAP client connection graph is also created in the same table
         * builder and linked by name. Any other value, including an empty Optional, is stored as
         * given and no connection is created.
         */
        public LdapDirectory createGraph(ObjectGraphOptions options, PbDefaultable<PbOptional<CsObjectRecordName>> ldapClientConnectionName) {
            // Both arguments are checked before any object is created, in this builder or in the
            // connection table.
            PbArguments.checkNotNull(options, "options");
            PbArguments.checkNotNull(ldapClientConnectionName, "ldapClientConnectionName");
        	// Only the connection name is set on this options builder. The rewrite table fields
        	// keep whatever values LdapDirectoryOptions.Builder starts with.
        	LdapDirectoryOptions.Builder configBuilder = LdapDirectoryOptions.Builder.newInstance();
            
            // The check is on isDefault, not on whether a value is present. A caller can therefore
            // ask for "no connection" explicitly with an empty Optional.
            if (ldapClientConnectionName.isDefault()) {
                // The connection graph is created with the same options, in the connection table
                // of the shared table builder. It is therefore in place before the directory that
                // names it is added.
                LdapClientConnection ldapClientConnection = tableBuilder.ldapClientConnections().createGraph(options);
                configBuilder.setLdapClientConnectionName(ldapClientConnection.getName());
            } else {
                // get() returns the wrapped Optional unchanged. For example, PbOptional.empty()
                // stores no connection name, and PbOptional.of(C1) stores C1 even if no connection
                // named C1 exists.
                configBuilder.setLdapClientConnectionName(ldapClientConnectionName.get());
            }
            
            // Metadata records options.getGeneratedBy(), so generated objects can be told apart
            // from ones entered by hand.
            LdapDirectory object = LdapDirectory.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(options.getComment())
                    .setVisible(options.isVisible())
                    .setEnabled(options.isEnabled())
                    .setAnynodefeMetaData(LdapDirectoryAnynodefeMetaData.Builder.newInstance()
                            .setGeneratedBy(options.getGeneratedBy())
                            .build())
                    .setConfig(configBuilder.build())
                    .build();
            // The finished directory is added to this builder and also returned, so the caller can
            // read its generated name.
            add(object);
            return object;
        }
        
        @Override
        public LdapDirectory createDetached(String comment, boolean visible, boolean enabled) {
            // Only the comment is null-checked. The two flags are primitives and cannot be null.
            PbArguments.checkNotNull(comment, "comment");
            // Unlike createGraph, this sets no options and no metadata, and creates no connection.
            // The config is whatever LdapDirectory.Builder leaves by default.
            LdapDirectory object = LdapDirectory.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(comment)
                    .setVisible(visible)
                    .setEnabled(enabled)
                    .build();
            add(object);
            // The returned object is the same one that was added, carrying its generated UUID
            // name.
            return object;
        }

        /**
         * Points every directory whose connection name equals oldName at newName. Both arguments
         * are Optionals, so an empty newName clears the reference, and an empty oldName matches
         * directories that have none.
         */
        public void replaceLdapClientConnectionName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            // The Optional arguments must themselves be non-null, even when they are empty.
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            // Returns early when nothing would change, so no objects are rebuilt for nothing.
            if (newName.equals(oldName)) {
                return;
            }

            // The loop visits every directory in this builder and compares with Optional equality.
            // For example, with oldName=C1 and newName=C2, directories naming C1 now name C2,
            // while those naming C3 or nothing stay as they are.
            for (LdapDirectory object: this) {
                if (object.getConfig().getLdapClientConnectionName().equals(oldName)) {
                    LdapDirectoryOptions options;
                    // The options and the directory are both immutable. A changed copy is built
                    // and put in place of the old entry under the same name.
                    options = object.getConfig().newBuilder()
                            .setLdapClientConnectionName(newName)
                            .build();
                    object = object.newBuilder()
                            .setConfig(options)
                            .build();
                    // replace puts the rebuilt directory in place of the entry with the same name.
                    // This edit does not change the directory's own name.
                    replace(object);
                }
            }
        }

        /**
         * Removal is a replacement with an empty name, so the matching directories keep existing
         * but no longer name a connection.
         */
        public void removeLdapClientConnectionName(CsObjectRecordName name) {
            // For example, removing C1 gives every directory whose connection name is C1 an empty
            // connection name. The directories themselves stay in the table.
            replaceLdapClientConnectionName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
        }

        /**
         * The query and result fields are checked one after the other on the same object, so one
         * call can rewrite both.
         */
        public void replaceRewriteTableName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            // As in the connection method, the Optionals must be non-null even when empty.
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            // Equal names would turn the loop into a series of no-op rebuilds, so the method
            // returns early.
            if (newName.equals(oldName)) {
                return;
            }

            // Every directory is tested on both rewrite fields, and each field may match oldName
            // on its own.
            for (LdapDirectory object: this) {
                if (object.getConfig().getLdapRewriteTableQuery().equals(oldName)) {
                    LdapDirectoryOptions options;
                    options = object.getConfig().newBuilder()
                            .setLdapRewriteTableQuery(newName)
                            .build();
                    // The local variable is reassigned to the rebuilt object on purpose. The
                    // result check below then starts from the copy with the new query name, and if
                    // both fields matched oldName, both changes are kept. For example, query=A,
                    // result=A, replacing A with B gives query=B, result=B. Starting again from
                    // the original object would leave query at A.
                    object = object.newBuilder()
                            .setConfig(options)
                            .build();
                    // This replace stores the query change even when the result field does not
                    // match. If the result field does match, a second replace below stores the
                    // copy that carries both changes.
                    replace(object);
                }
                // This check runs on the object as it is after the query replacement above. The
                // replacement only touches the query field, so this comparison is unaffected.
                if (object.getConfig().getLdapRewriteTableResult().equals(oldName)) {
                    LdapDirectoryOptions options;
                    options = object.getConfig().newBuilder()
                            .setLdapRewriteTableResult(newName)
                            .build();
                    object = object.newBuilder()
                            .setConfig(options)
                            .build();
                    // The second replace overwrites the entry from the first one, under the same
                    // name, with the version holding both new fields.
                    replace(object);
                }
            }
        }

        /**
         * As with the connection name, removal empties the query and result fields that held this
         * name.
         */
        public void removeRewriteTableName(CsObjectRecordName name) {
            // For example, removing R1 from a directory with query=R1 and result=R2 leaves query
            // empty and result=R2.
            replaceRewriteTableName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
        }

        /**
         * Called when a directory with this name goes away. It clears every field in other tables
         * that can hold a directory name, so no reference is left pointing to a missing object.
         */
        @Override
        public void removeReferences(CsObjectRecordName name) {
            // Operands A and B of condition rules are cleared first, for both plain and hysteresis
            // rulesets. The calls after them touch the same fields that the table's add lookups
            // compare.
            tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
            // The SIP authentication stack calls clear the client user reference directory name
            // and the server user directory name, the two fields the matching lookups compare.
            tableBuilder.sipAuthenticationStacks().removeClientUsrReferenceDirectoryName(name);
            tableBuilder.sipAuthenticationStacks().removeServerUserDirectoryName(name);
            tableBuilder.sipUserAgentStacks().removeRfc3261ClientAuthenticationPolicyUsrReferenceDirectoryName(name);
            tableBuilder.sipUserAgentStacks().removeRfc3261ClientProxyAuthenticationPolicyUsrReferenceDirectoryName(name);
            tableBuilder.sipUserAgentRegistrations().removeClientAuthenticationPolicyUsrReferenceDirectoryName(name);
            tableBuilder.sipUserAgentRegistrations().removeClientProxyAuthenticationPolicyUsrReferenceDirectoryName(name);
            tableBuilder.sipRoutesPlainRoutes().removeClientAuthenticationPolicyUsrReferenceDirectoryName(name);
            tableBuilder.sipRoutesPlainRoutes().removeClientProxyAuthenticationPolicyUsrReferenceDirectoryName(name);
            tableBuilder.standardTransportConnections().removeAuthenticationPolicyUsrReferenceDirectoryName(name);
            // The fourteen telephony router calls mirror the fourteen lookups in
            // addReferencingObjects: six filter fields plus the fork field, for establishment
            // routes and then for path replacement routes.
            tableBuilder.telephonyRouterStacks().removeEstablishmentRouteFiltersSourceDirectoryName(name);
            tableBuilder.telephonyRouterStacks().removeEstablishmentRouteFiltersDestinationDirectoryName(name);
            tableBuilder.telephonyRouterStacks().removeEstablishmentRouteFiltersAssertedDirectoryName(name);
            tableBuilder.telephonyRouterStacks().removeEstablishmentRouteFiltersFirstRedirectDirectoryName(name);
            tableBuilder.telephonyRouterStacks().removeEstablishmentRouteFiltersLastRedirectDirectoryName(name);
            tableBuilder.telephonyRouterStacks().removeEstablishmentRouteFiltersTransferrerDirectoryName(name);
            tableBuilder.telephonyRouterStacks().removeEstablishmentRouteEstablishForkDirectoryName(name);
            tableBuilder.telephonyRouterStacks().removePathReplacementRouteFiltersSourceDirectoryName(name);
            tableBuilder.telephonyRouterStacks().removePathReplacementRouteFiltersDestinationDirectoryName(name);
            tableBuilder.telephonyRouterStacks().removePathReplacementRouteFiltersAssertedDirectoryName(name);
            tableBuilder.telephonyRouterStacks().removePathReplacementRouteFiltersFirstRedirectDirectoryName(name);
            tableBuilder.telephonyRouterStacks().removePathReplacementRouteFiltersLastRedirectDirectoryName(name);
            tableBuilder.telephonyRouterStacks().removePathReplacementRouteFiltersTransferrerDirectoryName(name);
            tableBuilder.telephonyRouterStacks().removePathReplacementRouteEstablishForkDirectoryName(name);
            // Aggregate directory backends, route supervisions, WebRTC server stacks and WebSocket
            // stacks close the list.
            tableBuilder.aggregateDirectorys().removeBackendsDirectoryName(name);
            tableBuilder.directoryRouteSupervisions().removeDirectoryName(name);
            tableBuilder.webrtcServerStacks().removeUsrDirectoryName(name);
            tableBuilder.websocketStacks().removeAuthenticationDirectoryName(name);
        }

        /**
         * Called when a directory is renamed. Both names are wrapped with Optional.of, so they
         * must not be null, and only fields currently holding oldName are changed.
         */
        @Override
        public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
            // Wrapping both names fits the Optional parameters of the sibling replace methods. For
            // example, renaming D1 to D2 changes every listed field that holds D1 to D2, and
            // leaves fields holding other names or no name untouched.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
            // The calls follow the same order and field list as removeReferences, with each remove
            // swapped for a replace.
            tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.sipAuthenticationStacks().replaceClientUsrReferenceDirectoryName(optOldName, optNewName);
            tableBuilder.sipAuthenticationStacks().replaceServerUserDirectoryName(optOldName, optNewName);
            tableBuilder.sipUserAgentStacks().replaceRfc3261ClientAuthenticationPolicyUsrReferenceDirectoryName(optOldName, optNewName);
            tableBuilder.sipUserAgentStacks().replaceRfc3261ClientProxyAuthenticationPolicyUsrReferenceDirectoryName(optOldName, optNewName);
            tableBuilder.sipUserAgentRegistrations().replaceClientAuthenticationPolicyUsrReferenceDirectoryName(optOldName, optNewName);
            tableBuilder.sipUserAgentRegistrations().replaceClientProxyAuthenticationPolicyUsrReferenceDirectoryName(optOldName, optNewName);
            tableBuilder.sipRoutesPlainRoutes().replaceClientAuthenticationPolicyUsrReferenceDirectoryName(optOldName, optNewName);
            tableBuilder.sipRoutesPlainRoutes().replaceClientProxyAuthenticationPolicyUsrReferenceDirectoryName(optOldName, optNewName);
            tableBuilder.standardTransportConnections().replaceAuthenticationPolicyUsrReferenceDirectoryName(optOldName, optNewName);
            // The telephony router fields are replaced in the same order as in removeReferences:
            // establishment routes first, then path replacement routes.
            tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteFiltersSourceDirectoryName(optOldName, optNewName);
            tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteFiltersDestinationDirectoryName(optOldName, optNewName);
            tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteFiltersAssertedDirectoryName(optOldName, optNewName);
            tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteFiltersFirstRedirectDirectoryName(optOldName, optNewName);
            tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteFiltersLastRedirectDirectoryName(optOldName, optNewName);
            tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteFiltersTransferrerDirectoryName(optOldName, optNewName);
            tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteEstablishForkDirectoryName(optOldName, optNewName);
            tableBuilder.telephonyRouterStacks().replacePathReplacementRouteFiltersSourceDirectoryName(optOldName, optNewName);
            tableBuilder.telephonyRouterStacks().replacePathReplacementRouteFiltersDestinationDirectoryName(optOldName, optNewName);
            tableBuilder.telephonyRouterStacks().replacePathReplacementRouteFiltersAssertedDirectoryName(optOldName, optNewName);
            tableBuilder.telephonyRouterStacks().replacePathReplacementRouteFiltersFirstRedirectDirectoryName(optOldName, optNewName);
            tableBuilder.telephonyRouterStacks().replacePathReplacementRouteFiltersLastRedirectDirectoryName(optOldName, optNewName);
            tableBuilder.telephonyRouterStacks().replacePathReplacementRouteFiltersTransferrerDirectoryName(optOldName, optNewName);
            tableBuilder.telephonyRouterStacks().replacePathReplacementRouteEstablishForkDirectoryName(optOldName, optNewName);
            tableBuilder.aggregateDirectorys().replaceBackendsDirectoryName(optOldName, optNewName);
            tableBuilder.directoryRouteSupervisions().replaceDirectoryName(optOldName, optNewName);
            tableBuilder.webrtcServerStacks().replaceUsrDirectoryName(optOldName, optNewName);
            tableBuilder.websocketStacks().replaceAuthenticationDirectoryName(optOldName, optNewName);
        }

        @Override
        LdapDirectoryTable build(ConfigStatusObjectTable table) {
            // The finished table keeps a reference to the whole table, which the lookups above
            // read through the table field.
            return new LdapDirectoryTable(table, this);
        }
    }
}
