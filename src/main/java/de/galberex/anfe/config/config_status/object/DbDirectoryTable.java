package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.aggregate_directory.AggregateDirectory;
import de.galberex.anfe.config.db_directory.DbDirectory;
import de.galberex.anfe.config.db_directory.DbDirectoryAnynodefeMetaData;
import de.galberex.anfe.config.db_directory.DbDirectoryOptions;
import de.galberex.anfe.config.directory_route_supervision.DirectoryRouteSupervision;
import de.galberex.anfe.config.directory_route_supervision.DirectoryRouteSupervisionOptions;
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
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.usr.UsrReference;
import de.galberex.xzwo.usragg.UsraggBackend;

import java.util.HashSet;

/**
 * Table of {@link DbDirectory}
 * 
 * @see DbDirectory
 */
public final class DbDirectoryTable extends ConfigStatusSortObjectTable<DbDirectory> {

    /** Static instance of sort of this type */
    public static final PbSort SORT = DbDirectory.SORT;


    /**
     * Constructor
     * 
     * @param table table
     * @param builder builder
     */
    private DbDirectoryTable(ConfigStatusObjectTable table,
            Builder builder) {

        super(table, builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }
    
    // SipAuthenticationStack
    
    /**
     * Adding {@link SipAuthenticationStack} objects where {@link SipAuthenticationOptions#getClientUsrReference()} 
     * refers to <code>object</code> to given builder
     * 
     * @param object object for which the referencing objects will be added
     * @param builder builder
     * 
     * @see SipAuthenticationOptions#getClientUsrReference()
     * @see SipAuthenticationStack
     * @see UsrReference#getDirectoryName()
     */
    public void addByClientUsrReferenceDirectoryNameReferencingSipAuthenticationStacks(DbDirectory object,
            ConfigStatusObjectTable.Builder builder) {
        
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        // Scans every SipAuthenticationStack in the owning table; the cost grows with the number
        // of stacks, and a stack is added at most once per call because each is visited once.
        for (SipAuthenticationStack referencingObject : this.table.sipAuthenticationStacks()) {
            // The client reference is optional, and so is its directory name; only a stack that
            // has both and whose name equals the directory's name matches.
            if (referencingObject.getConfig().getClientUsrReference().isPresent()) {
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getClientUsrReference().get().getDirectoryName();
                // The comparison is made from the directory's name, so an absent reference never
                // matches and never reaches equals.
                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.sipAuthenticationStacks().add(referencingObject);
                }
            }
        }
    }
    
    /**
     * Returning {@link SipAuthenticationStack} objects where {@link SipAuthenticationOptions#getClientUsrReference()} 
     * refers to <code>object</code>
     * 
     * @param object object for which the referencing objects will be returned
     * @return result {@link ConfigStatusObjectTable}
     * 
     * @see SipAuthenticationOptions#getClientUsrReference()
     * @see SipAuthenticationStack
     * @see UsrReference#getDirectoryName()
     */
    public ConfigStatusObjectTable 
            getByClientUsrReferenceDirectoryNameReferencingSipAuthenticationStacks(DbDirectory object) {
        
        // Each get method uses a fresh builder, so its result holds only the objects found by this
        // one relation and nothing gathered elsewhere.
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByClientUsrReferenceDirectoryNameReferencingSipAuthenticationStacks(object, builder);
        return builder.build();
    }
    
    /**
     * Adding all {@link SipAuthenticationStack} objects 
     * where {@link SipAuthenticationOptions#getServerUserDirectoryName()} refers to <code>object</code> 
     * to given builder
     * 
     * @param object object for which the referencing objects will be added
     * @param builder builder
     * 
     * @see SipAuthenticationOptions#getServerUserDirectoryName()
     * @see SipAuthenticationStack
     * @see UsrReference#getDirectoryName()
     */
    public void addByServerUserAaaDirectoryNameReferencingSipAuthenticationStacks(DbDirectory object,
            ConfigStatusObjectTable.Builder builder) {
        
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        // Unlike the client reference, the server user directory name is read straight from the
        // options; there is no enclosing reference to test first.
        for (SipAuthenticationStack referencingObject : this.table.sipAuthenticationStacks()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getServerUserDirectoryName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.sipAuthenticationStacks().add(referencingObject);
            }
        }
    }
    
    /**
     * Returning {@link SipAuthenticationStack} objects 
     * where {@link SipAuthenticationOptions#getServerUserDirectoryName()} refers to <code>object</code>
     * 
     * @param object object for which the referencing objects will be returned
     * @return result {@link ConfigStatusObjectTable}
     * 
     * @see SipAuthenticationOptions#getServerUserDirectoryName()
     * @see SipAuthenticationStack
     * @see UsrReference#getDirectoryName()
     */
    public ConfigStatusObjectTable 
            getByServerUserAaaDirectoryNameReferencingSipAuthenticationStacks(DbDirectory object) {
        
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByServerUserAaaDirectoryNameReferencingSipAuthenticationStacks(object, builder);
        return builder.build();
    }
    
    // SipUserAgentStack
    
    /**
     * Adding {@link SipUserAgentStack} objects 
     * where {@link SipUserAgentOptions#getRfc3261ClientAuthenticationPolicy()} 
     * {@link SipDialogsClientAuthenticationPolicy#getUsrReference()} refers to <code>object</code> 
     * to given builder
     * 
     * @param object object for which the referencing objects will be added
     * @param builder builder
     * 
     * @see SipDialogsClientAuthenticationPolicy#getUsrReference()
     * @see SipUserAgentOptions#getRfc3261ClientAuthenticationPolicy()
     * @see SipUserAgentStack
     * @see UsrReference#getDirectoryName()
     */
    public void addByRfc3261ClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(
            DbDirectory object, ConfigStatusObjectTable.Builder builder) {
        
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        for (SipUserAgentStack referencingObject : this.table.sipUserAgentStacks()) {
            // Both the policy and its user reference are optional; they are tested in this order
            // so that the get() calls on the next line never see an empty value.
            if (referencingObject.getConfig().getRfc3261ClientAuthenticationPolicy().isPresent() 
                    && referencingObject.getConfig().getRfc3261ClientAuthenticationPolicy().get().getUsrReference().isPresent()) {
                
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getRfc3261ClientAuthenticationPolicy().get().getUsrReference().get().getDirectoryName();
                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.sipUserAgentStacks().add(referencingObject);
                }
            }
        }
    }
    
    /**
     * Returning {@link SipUserAgentStack} objects 
     * where {@link SipUserAgentOptions#getRfc3261ClientAuthenticationPolicy()} 
     * {@link SipDialogsClientAuthenticationPolicy#getUsrReference()} refers to <code>object</code> 
     * 
     * @param object object for which the referencing objects will be returned
     * @return result {@link ConfigStatusObjectTable}
     * 
     * @see SipDialogsClientAuthenticationPolicy#getUsrReference()
     * @see SipUserAgentOptions#getRfc3261ClientAuthenticationPolicy()
     * @see SipUserAgentStack
     * @see UsrReference#getDirectoryName()
     */
    public ConfigStatusObjectTable 
            getByRfc3261ClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(
            DbDirectory object) {
        
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByRfc3261ClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(object, builder);
        return builder.build();
    }
    
    /**
     * Adding {@link SipUserAgentStack} objects 
     * where {@link SipUserAgentOptions#getRfc3261ClientProxyAuthenticationPolicy()} 
     * {@link SipDialogsClientAuthenticationPolicy#getUsrReference()} refers to <code>object</code> 
     * to given builder
     * 
     * @param object object for which the referencing objects will be added
     * @param builder builder
     * 
     * @see SipDialogsClientAuthenticationPolicy#getUsrReference()
     * @see SipUserAgentOptions#getRfc3261ClientProxyAuthenticationPolicy()
     * @see SipUserAgentStack
     * @see UsrReference#getDirectoryName()
     */
    public void addByRfc3261ClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(
            DbDirectory object, ConfigStatusObjectTable.Builder builder) {
        
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        for (SipUserAgentStack referencingObject : this.table.sipUserAgentStacks()) {
            // This is the same guard as for the client authentication policy, but here it is
            // applied to the proxy authentication policy of the same stack.
            if (referencingObject.getConfig().getRfc3261ClientProxyAuthenticationPolicy().isPresent() 
                    && referencingObject.getConfig().getRfc3261ClientProxyAuthenticationPolicy().get().getUsrReference().isPresent()) {
                
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getRfc3261ClientProxyAuthenticationPolicy().get().getUsrReference().get().getDirectoryName();
                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.sipUserAgentStacks().add(referencingObject);
                }
            }
        }
    }
    
    /**
     * Returning {@link SipUserAgentStack} objects 
     * where {@link SipUserAgentOptions#getRfc3261ClientProxyAuthenticationPolicy()} 
     * {@link SipDialogsClientAuthenticationPolicy#getUsrReference()} refers to <code>object</code> 
     * 
     * @param object object for which the referencing objects will be returned
     * @return result {@link ConfigStatusObjectTable}
     * 
     * @see SipDialogsClientAuthenticationPolicy#getUsrReference()
     * @see SipUserAgentOptions#getRfc3261ClientProxyAuthenticationPolicy()
     * @see SipUserAgentStack
     * @see UsrReference#getDirectoryName()
     */
    public ConfigStatusObjectTable 
            getByRfc3261ClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(
            DbDirectory object) {
        
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByRfc3261ClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(object, builder);
        return builder.build();
    }
    
    // SipUserAgentRegistration
    
    /**
     * Adding {@link SipUserAgentRegistration} objects 
     * where {@link SipUserAgentRegistrationOptions#getClientAuthenticationPolicy()} 
     * {@link SipDialogsClientAuthenticationPolicy#getUsrReference()} refers to <code>object</code> 
     * to given builder
     * 
     * @param object object for which the referencing objects will be added
     * @param builder builder
     * 
     * @see SipDialogsClientAuthenticationPolicy#getUsrReference()
     * @see SipUserAgentRegistrationOptions#getClientAuthenticationPolicy() 
     * @see SipUserAgentRegistration
     * @see UsrReference#getDirectoryName()
     */
    public void addByClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(
            DbDirectory object, ConfigStatusObjectTable.Builder builder) {
        
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        for (SipUserAgentRegistration referencingObject : this.table.sipUserAgentRegistrations()) {
            // The policy and its user reference must both be present before the directory name is
            // read.
            if (referencingObject.getConfig().getClientAuthenticationPolicy().isPresent() 
                    && referencingObject.getConfig().getClientAuthenticationPolicy().get().getUsrReference().isPresent()) {
                
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getClientAuthenticationPolicy().get().getUsrReference().get().getDirectoryName();
                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.sipUserAgentRegistrations().add(referencingObject);
                }
            }
        }
    }
    
    /**
     * Returning {@link SipUserAgentRegistration} objects 
     * where {@link SipUserAgentRegistrationOptions#getClientAuthenticationPolicy()} 
     * {@link SipDialogsClientAuthenticationPolicy#getUsrReference()} refers to <code>object</code> 
     * 
     * @param object object for which the referencing objects will be returned
     * @return result {@link ConfigStatusObjectTable}
     * 
     * @see SipDialogsClientAuthenticationPolicy#getUsrReference()
     * @see SipUserAgentRegistrationOptions#getClientAuthenticationPolicy() 
     * @see SipUserAgentRegistration
     * @see UsrReference#getDirectoryName()
     */
    public ConfigStatusObjectTable 
        getByClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(
            DbDirectory object) {
        
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(object, builder);
        return builder.build();
    }
    
    /**
     * Adding {@link SipUserAgentRegistration} objects 
     * where {@link SipUserAgentRegistrationOptions#getClientProxyAuthenticationPolicy()} 
     * {@link SipDialogsClientAuthenticationPolicy#getUsrReference()} refers to <code>object</code> 
     * to given builder
     * 
     * @param object object for which the referencing objects will be added
     * @param builder builder
     * 
     * @see SipDialogsClientAuthenticationPolicy#getUsrReference()
     * @see SipUserAgentRegistrationOptions#getClientProxyAuthenticationPolicy() 
     * @see SipUserAgentRegistration
     * @see UsrReference#getDirectoryName()
     */
    public void addByClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(
            DbDirectory object, ConfigStatusObjectTable.Builder builder) {
        
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        for (SipUserAgentRegistration referencingObject : this.table.sipUserAgentRegistrations()) {
            // This uses the same guard for the proxy policy; a registration whose two policies
            // both name this directory is added once by each method.
            if (referencingObject.getConfig().getClientProxyAuthenticationPolicy().isPresent() 
                    && referencingObject.getConfig().getClientProxyAuthenticationPolicy().get().getUsrReference().isPresent()) {
                
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getClientProxyAuthenticationPolicy().get().getUsrReference().get().getDirectoryName();
                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.sipUserAgentRegistrations().add(referencingObject);
                }
            }
        }
    }
    
    /**
     * Returning {@link SipUserAgentRegistration} objects 
     * where {@link SipUserAgentRegistrationOptions#getClientProxyAuthenticationPolicy()} 
     * {@link SipDialogsClientAuthenticationPolicy#getUsrReference()} refers to <code>object</code> 
     * 
     * @param object object for which the referencing objects will be returned
     * @return result {@link ConfigStatusObjectTable}
     * 
     * @see SipDialogsClientAuthenticationPolicy#getUsrReference()
     * @see SipUserAgentRegistrationOptions#getClientProxyAuthenticationPolicy() 
     * @see SipUserAgentRegistration
     * @see UsrReference#getDirectoryName()
     */
    public ConfigStatusObjectTable 
        getByClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(
            DbDirectory object) {
        
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(object, builder);
        return builder.build();
    }
    
    // SipRoutesPlainRoute
    
    /**
     * Adding {@link SipRoutesPlainRoute} objects 
     * where {@link SipRoutesPlainOptions#getClientAuthenticationPolicy()} 
     * {@link SipDialogsClientAuthenticationPolicy#getUsrReference()} refers to <code>object</code> 
     * to given builder
     * 
     * @param object object for which the referencing objects will be added
     * @param builder builder
     * 
     * @see SipDialogsClientAuthenticationPolicy#getUsrReference()
     * @see SipRoutesPlainOptions#getClientAuthenticationPolicy() 
     * @see SipRoutesPlainRoute
     * @see UsrReference#getDirectoryName()
     */
    public void addByClientAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(
            DbDirectory object, ConfigStatusObjectTable.Builder builder) {
        
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        for (SipRoutesPlainRoute referencingObject : this.table.sipRoutesPlainRoutes()) {
            // The policy and its user reference must both be present before the directory name is
            // read from the route's options.
            if (referencingObject.getConfig().getClientAuthenticationPolicy().isPresent() 
                    && referencingObject.getConfig().getClientAuthenticationPolicy().get().getUsrReference().isPresent()) {
                
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getClientAuthenticationPolicy().get().getUsrReference().get().getDirectoryName();
                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.sipRoutesPlainRoutes().add(referencingObject);
                }
            }
        }
    }
    
    /**
     * Returning {@link SipRoutesPlainRoute} objects 
     * where {@link SipRoutesPlainOptions#getClientAuthenticationPolicy()} 
     * {@link SipDialogsClientAuthenticationPolicy#getUsrReference()} refers to <code>object</code> 
     * 
     * @param object object for which the referencing objects will be returned
     * @return result {@link ConfigStatusObjectTable}
     * 
     * @see SipDialogsClientAuthenticationPolicy#getUsrReference()
     * @see SipRoutesPlainOptions#getClientAuthenticationPolicy() 
     * @see SipRoutesPlainRoute
     * @see UsrReference#getDirectoryName()
     */
    public ConfigStatusObjectTable 
        getByClientAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(
            DbDirectory object) {
        
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByClientAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(object, builder);
        return builder.build();
    }
    
    /**
     * Adding {@link SipRoutesPlainRoute} objects 
     * where {@link SipRoutesPlainOptions#getClientProxyAuthenticationPolicy()} 
     * {@link SipDialogsClientAuthenticationPolicy#getUsrReference()} refers to <code>object</code> 
     * to given builder
     * 
     * @param object object for which the referencing objects will be added
     * @param builder builder
     * 
     * @see SipDialogsClientAuthenticationPolicy#getUsrReference()
     * @see SipRoutesPlainOptions#getClientProxyAuthenticationPolicy() 
     * @see SipRoutesPlainRoute
     * @see UsrReference#getDirectoryName()
     */
    public void addByClientProxyAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(
            DbDirectory object, ConfigStatusObjectTable.Builder builder) {
        
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        for (SipRoutesPlainRoute referencingObject : this.table.sipRoutesPlainRoutes()) {
            // This uses the same guard for the route's proxy authentication policy.
            if (referencingObject.getConfig().getClientProxyAuthenticationPolicy().isPresent() 
                    && referencingObject.getConfig().getClientProxyAuthenticationPolicy().get().getUsrReference().isPresent()) {
                
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getClientProxyAuthenticationPolicy().get().getUsrReference().get().getDirectoryName();
                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.sipRoutesPlainRoutes().add(referencingObject);
                }
            }
        }
    }
    
    /**
     * Returning {@link SipRoutesPlainRoute} objects 
     * where {@link SipRoutesPlainOptions#getClientProxyAuthenticationPolicy()} 
     * {@link SipDialogsClientAuthenticationPolicy#getUsrReference()} refers to <code>object</code> 
     * 
     * @param object object for which the referencing objects will be returned
     * @return result {@link ConfigStatusObjectTable}
     * 
     * @see SipDialogsClientAuthenticationPolicy#getUsrReference()
     * @see SipRoutesPlainOptions#getClientProxyAuthenticationPolicy() 
     * @see SipRoutesPlainRoute
     * @see UsrReference#getDirectoryName()
     */
    public ConfigStatusObjectTable 
        getByClientProxyAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(
            DbDirectory object) {
        
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByClientProxyAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(object, builder);
        return builder.build();
    }
    
    // StandardTransportConnection

    /**
     * Adding {@link StandardTransportConnection} objects 
     * where {@link StandardTransportConnectionOptions#getAuthenticationPolicy()} 
     * {@link SipDialogsClientAuthenticationPolicy#getUsrReference()} refers to <code>object</code>  
     * to given builder
     * 
     * @param object object for which the referencing objects will be added
     * @param builder builder
     * 
     * @see SipDialogsClientAuthenticationPolicy#getUsrReference()
     * @see StandardTransportConnectionOptions#getAuthenticationPolicy() 
     * @see StandardTransportConnection
     * @see UsrReference#getDirectoryName()
     */
    public void addByAuthenticationPolicyUsrReferenceReferencingStandardTransportConnections(
            DbDirectory object, ConfigStatusObjectTable.Builder builder) {
        
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        for (StandardTransportConnection referencingObject : this.table.standardTransportConnections()) {
            // The connection's authentication policy and its user reference are optional and must
            // both be present before the directory name is read.
            if (referencingObject.getConfig().getAuthenticationPolicy().isPresent() 
                    && referencingObject.getConfig().getAuthenticationPolicy().get().getUsrReference().isPresent()) {
                
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getAuthenticationPolicy().get().getUsrReference().get().getDirectoryName();
                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.standardTransportConnections().add(referencingObject);
                }
            }
        }
    }
    
    /**
     * Returning {@link StandardTransportConnection} objects 
     * where {@link StandardTransportConnectionOptions#getAuthenticationPolicy()} 
     * {@link SipDialogsClientAuthenticationPolicy#getUsrReference()} refers to <code>object</code>  
     * 
     * @param object object for which the referencing objects will be returned
     * @return result {@link ConfigStatusObjectTable}
     * 
     * @see SipDialogsClientAuthenticationPolicy#getUsrReference()
     * @see StandardTransportConnectionOptions#getAuthenticationPolicy() 
     * @see StandardTransportConnection
     * @see UsrReference#getDirectoryName()
     */
    public ConfigStatusObjectTable 
            getByAuthenticationPolicyUsrReferenceReferencingStandardTransportConnections(
                    DbDirectory object) {
        
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByAuthenticationPolicyUsrReferenceReferencingStandardTransportConnections(object, builder);
        return builder.build();
    }
    
    // TelephonyRouterStack

    /**
     * Adding {@link TelephonyRouterStack} objects 
     * where {@link TelephonyRouterRouteFilter#getSourceDirectoryName()} 
     * (establishment routing) refers to <code>object</code> to given builder
     * 
     * @param object object for which the referencing objects will be added
     * @param builder builder
     * 
     * @see TelephonyRouterRouteFilter#getSourceDirectoryName()
     * @see TelephonyRouterStack
     * @see CsObjectRecordName
     */
    public void addByEstablishmentRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(
            DbDirectory object, ConfigStatusObjectTable.Builder builder) {
        
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        // A stack matches if any filter of any establishment route names this directory. Once a
        // filter matches, the stack has been added, and both loops stop so that the same stack is
        // not added again for later filters or routes.
        for (TelephonyRouterStack referencingObject : this.table.telephonyRouterStacks()) {
            for (TelephonyRouterRoute route : referencingObject.getConfig().getEstablishmentRoutes()) {
                // This flag carries the inner break out to the route loop. Without it, the same
                // stack would be added once for every route that matches.
                boolean found = false;
                for (TelephonyRouterRouteFilter filter : route.getFilters()) {
                    PbOptional<CsObjectRecordName> name = filter.getSourceDirectoryName();
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        builder.telephonyRouterStacks().add(referencingObject);
                        found = true;
                        break;
                    }
                }
                // This ends the route loop after the stack has been added; the outer loop then
                // continues with the next stack.
                if (found) {
                    break;
                }
            }
        }
    }
    
    /**
     * Returning {@link TelephonyRouterStack} objects 
     * where {@link TelephonyRouterRouteFilter#getSourceDirectoryName()} 
     * (establishment routing) refers to <code>object</code>
     * 
     * @param object object for which the referencing objects will be returned
     * @return result {@link ConfigStatusObjectTable}
     * 
     * @see TelephonyRouterRouteFilter#getSourceDirectoryName()
     * @see TelephonyRouterStack
     * @see CsObjectRecordName
     */
    public ConfigStatusObjectTable 
            getByEstablishmentRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(
                    DbDirectory object) {
        
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByEstablishmentRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }
    
    /**
     * Adding {@link TelephonyRouterStack} objects 
     * where {@link TelephonyRouterRouteFilter#getDestinationDirectoryName()} 
     * (establishment routing) refers to <code>object</code> to given builder
     * 
     * @param object object for which the referencing objects will be added
     * @param builder builder
     * 
     * @see TelephonyRouterRouteFilter#getDestinationDirectoryName()
     * @see TelephonyRouterStack
     * @see CsObjectRecordName
     */
    public void addByEstablishmentRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(
            DbDirectory object, ConfigStatusObjectTable.Builder builder) {
        
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        // The scan is the same as for source names, but it reads each filter's destination
        // directory name. Once a match is found, the stack is added only once.
        for (TelephonyRouterStack referencingObject : this.table.telephonyRouterStacks()) {
            for (TelephonyRouterRoute route : referencingObject.getConfig().getEstablishmentRoutes()) {
                boolean found = false;
                for (TelephonyRouterRouteFilter filter : route.getFilters()) {
                    PbOptional<CsObjectRecordName> name = filter.getDestinationDirectoryName();
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        builder.telephonyRouterStacks().add(referencingObject);
                        found = true;
                        break;
                    }
                }
                if (found) {
                    break;
                }
            }
        }
    }
    
    /**
     * Returning {@link TelephonyRouterStack} objects 
     * where {@link TelephonyRouterRouteFilter#getDestinationDirectoryName()} 
     * (establishment routing) refers to <code>object</code>
     * 
     * @param object object for which the referencing objects will be returned
     * @return result {@link ConfigStatusObjectTable}
     * 
     * @see TelephonyRouterRouteFilter#getDestinationDirectoryName()
     * @see TelephonyRouterStack
     * @see CsObjectRecordName
     */
    public ConfigStatusObjectTable 
            getByEstablishmentRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(
                    DbDirectory object) {
        
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByEstablishmentRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }
    
    /**
     * Adding {@link TelephonyRouterStack} objects 
     * where {@link TelephonyRouterRouteFilter#getAssertedDirectoryName()} 
     * (establishment routing) refers to <code>object</code> to given builder
     * 
     * @param object object for which the referencing objects will be added
     * @param builder builder
     * 
     * @see TelephonyRouterRouteFilter#getAssertedDirectoryName()
     * @see TelephonyRouterStack
     * @see CsObjectRecordName
     */
    public void addByEstablishmentRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(
            DbDirectory object, ConfigStatusObjectTable.Builder builder) {
        
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        // The scan is the same, but it reads each filter's asserted directory name. Once a match
        // is found, the stack is added only once.
        for (TelephonyRouterStack referencingObject : this.table.telephonyRouterStacks()) {
            for (TelephonyRouterRoute route : referencingObject.getConfig().getEstablishmentRoutes()) {
                boolean found = false;
                for (TelephonyRouterRouteFilter filter : route.getFilters()) {
                    PbOptional<CsObjectRecordName> name = filter.getAssertedDirectoryName();
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        builder.telephonyRouterStacks().add(referencingObject);
                        found = true;
                        break;
                    }
                }
                if (found) {
                    break;
                }
            }
        }
    }
    
    /**
     * Returning {@link TelephonyRouterStack} objects 
     * where {@link TelephonyRouterRouteFilter#getAssertedDirectoryName()} 
     * (establishment routing) refers to <code>object</code>
     * 
     * @param object object for which the referencing objects will be returned
     * @return result {@link ConfigStatusObjectTable}
     * 
     * @see TelephonyRouterRouteFilter#getAssertedDirectoryName()
     * @see TelephonyRouterStack
     * @see CsObjectRecordName
     */
    public ConfigStatusObjectTable 
            getByEstablishmentRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(
                    DbDirectory object) {
        
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByEstablishmentRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }
    
    /**
     * Adding {@link TelephonyRouterStack} objects 
     * where {@link TelephonyRouterRouteFilter#getFirstRedirectDirectoryName()} 
     * (establishment routing) refers to <code>object</code> to given builder
     * 
     * @param object object for which the referencing objects will be added
     * @param builder builder
     * 
     * @see TelephonyRouterRouteFilter#getFirstRedirectDirectoryName()
     * @see TelephonyRouterStack
     * @see CsObjectRecordName
     */
    public void addByEstablishmentRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(
            DbDirectory object, ConfigStatusObjectTable.Builder builder) {
        
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        // The scan is the same, but it reads each filter's first-redirect directory name. Once a
        // match is found, the stack is added only once.
        for (TelephonyRouterStack referencingObject : this.table.telephonyRouterStacks()) {
            for (TelephonyRouterRoute route : referencingObject.getConfig().getEstablishmentRoutes()) {
                boolean found = false;
                for (TelephonyRouterRouteFilter filter : route.getFilters()) {
                    PbOptional<CsObjectRecordName> name = filter.getFirstRedirectDirectoryName();
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        builder.telephonyRouterStacks().add(referencingObject);
                        found = true;
                        break;
                    }
                }
                if (found) {
                    break;
                }
            }
        }
    }
    
    /**
     * Returning {@link TelephonyRouterStack} objects 
     * where {@link TelephonyRouterRouteFilter#getFirstRedirectDirectoryName()} 
     * (establishment routing) refers to <code>object</code>
     * 
     * @param object object for which the referencing objects will be returned
     * @return result {@link ConfigStatusObjectTable}
     * 
     * @see TelephonyRouterRouteFilter#getFirstRedirectDirectoryName()
     * @see TelephonyRouterStack
     * @see CsObjectRecordName
     */
    public ConfigStatusObjectTable 
            getByEstablishmentRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(
                    DbDirectory object) {
        
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByEstablishmentRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }
    
    /**
     * Adding {@link TelephonyRouterStack} objects 
     * where {@link TelephonyRouterRouteFilter#getLastRedirectDirectoryName()} 
     * (establishment routing) refers to <code>object</code> to given builder
     * 
     * @param object object for which the referencing objects will be added
     * @param builder builder
     * 
     * @see TelephonyRouterRouteFilter#getLastRedirectDirectoryName()
     * @see TelephonyRouterStack
     * @see CsObjectRecordName
     */
    public void addByEstablishmentRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(
            DbDirectory object, ConfigStatusObjectTable.Builder builder) {
        
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        // The scan is the same, but it reads each filter's last-redirect directory name. Once a
        // match is found, the stack is added only once.
        for (TelephonyRouterStack referencingObject : this.table.telephonyRouterStacks()) {
            for (TelephonyRouterRoute route : referencingObject.getConfig().getEstablishmentRoutes()) {
                boolean found = false;
                for (TelephonyRouterRouteFilter filter : route.getFilters()) {
                    PbOptional<CsObjectRecordName> name = filter.getLastRedirectDirectoryName();
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        builder.telephonyRouterStacks().add(referencingObject);
                        found = true;
                        break;
                    }
                }
                if (found) {
                    break;
                }
            }
        }
    }
    
    /**
     * Returning {@link TelephonyRouterStack} objects 
     * where {@link TelephonyRouterRouteFilter#getLastRedirectDirectoryName()} 
     * (establishment routing) refers to <code>object</code>
     * 
     * @param object object for which the referencing objects will be returned
     * @return result {@link ConfigStatusObjectTable}
     * 
     * @see TelephonyRouterRouteFilter#getLastRedirectDirectoryName()
     * @see TelephonyRouterStack
     * @see CsObjectRecordName
     */
    public ConfigStatusObjectTable 
            getByEstablishmentRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(
                    DbDirectory object) {
        
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByEstablishmentRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }
    
    /**
     * Adding {@link TelephonyRouterStack} objects 
     * where {@link TelephonyRouterRouteFilter#getTransferrerDirectoryName()} 
     * (establishment routing) refers to <code>object</code> to given builder
     * 
     * @param object object for which the referencing objects will be added
     * @param builder builder
     * 
     * @see TelephonyRouterRouteFilter#getTransferrerDirectoryName()
     * @see TelephonyRouterStack
     * @see CsObjectRecordName
     */
    public void addByEstablishmentRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(
            DbDirectory object, ConfigStatusObjectTable.Builder builder) {
        
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        // The scan is the same, but it reads each filter's transferrer directory name. Once a
        // match is found, the stack is added only once.
        for (TelephonyRouterStack referencingObject : this.table.telephonyRouterStacks()) {
            for (TelephonyRouterRoute route : referencingObject.getConfig().getEstablishmentRoutes()) {
                boolean found = false;
                for (TelephonyRouterRouteFilter filter : route.getFilters()) {
                    PbOptional<CsObjectRecordName> name = filter.getTransferrerDirectoryName();
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        builder.telephonyRouterStacks().add(referencingObject);
                        found = true;
                        break;
                    }
                }
                if (found) {
                    break;
                }
            }
        }
    }
    
    /**
     * Returning {@link TelephonyRouterStack} objects 
     * where {@link TelephonyRouterRouteFilter#getTransferrerDirectoryName()} 
     * (establishment routing) refers to <code>object</code>
     * 
     * @param object object for which the referencing objects will be returned
     * @return result {@link ConfigStatusObjectTable}
     * 
     * @see TelephonyRouterRouteFilter#getTransferrerDirectoryName()
     * @see TelephonyRouterStack
     * @see CsObjectRecordName
     */
    public ConfigStatusObjectTable 
            getByEstablishmentRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(
                    DbDirectory object) {
        
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByEstablishmentRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }
    
    /**
     * Adding {@link TelephonyRouterStack} objects 
     * where {@link TelephonyRouterRoute#getEstablish()} ({@link TelephonyRouterRouteEstablish#getForkDirectoryName()})
     * (establishment routing) refers to <code>object</code> to given builder
     * 
     * @param object object for which the referencing objects will be added
     * @param builder builder
     * 
     * @see TelephonyRouterRouteEstablish#getForkDirectoryName()
     * @see TelephonyRouterStack
     * @see CsObjectRecordName
     */
    public void addByEstablishmentRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(
            DbDirectory object, ConfigStatusObjectTable.Builder builder) {
        
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        // Here the name sits on the route's optional establish part rather than on its filters, so
        // there is only one loop. The break after adding ends the route loop, which stops the
        // stack from being added again.
        for (TelephonyRouterStack referencingObject : this.table.telephonyRouterStacks()) {
            for (TelephonyRouterRoute route : referencingObject.getConfig().getEstablishmentRoutes()) {
                // A route without an establish part can never match.
                if (route.getEstablish().isPresent()) { 
                    PbOptional<CsObjectRecordName> name = route.getEstablish().get().getForkDirectoryName();
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        builder.telephonyRouterStacks().add(referencingObject);
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Returning {@link TelephonyRouterStack} objects 
     * where {@link TelephonyRouterRoute#getEstablish()} ({@link TelephonyRouterRouteEstablish#getForkDirectoryName()})
     * (establishment routing) refers to <code>object</code>
     * 
     * @param object object for which the referencing objects will be returned
     * @return result {@link ConfigStatusObjectTable}
     * 
     * @see TelephonyRouterRouteEstablish#getForkDirectoryName()
     * @see TelephonyRouterStack
     * @see CsObjectRecordName
     */
    public ConfigStatusObjectTable 
            getByEstablishmentRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(
                    DbDirectory object) {
        
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByEstablishmentRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }
    
    /**
     * Adding {@link TelephonyRouterStack} objects 
     * where {@link TelephonyRouterRouteFilter#getSourceDirectoryName()} (path replacement routing)
     * refers to <code>object</code> to given builder
     * 
     * @param object object for which the referencing objects will be added
     * @param builder builder
     * 
     * @see TelephonyRouterRouteFilter#getSourceDirectoryName()
     * @see TelephonyRouterStack
     * @see CsObjectRecordName
     */
    public void addByPathReplacementRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(
            DbDirectory object, ConfigStatusObjectTable.Builder builder) {
        
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        // This scans the path replacement routes rather than the establishment routes, using the
        // same search over filter source names. Once a match is found, the stack is added only
        // once.
        for (TelephonyRouterStack referencingObject : this.table.telephonyRouterStacks()) {
            for (TelephonyRouterRoute route : referencingObject.getConfig().getPathReplacementRoutes()) {
                boolean found = false;
                for (TelephonyRouterRouteFilter filter : route.getFilters()) {
                    PbOptional<CsObjectRecordName> name = filter.getSourceDirectoryName();
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        builder.telephonyRouterStacks().add(referencingObject);
                        found = true;
                        break;
                    }
                }
                if (found) {
                    break;
                }
            }
        }
    }
    
    /**
     * Returning {@link TelephonyRouterStack} objects 
     * where {@link TelephonyRouterRouteFilter#getSourceDirectoryName()}
     * (path replacement routing) refers to <code>object</code>
     * 
     * @param object object for which the referencing objects will be returned
     * @return result {@link ConfigStatusObjectTable}
     * 
     * @see TelephonyRouterRouteFilter#getSourceDirectoryName()
     * @see TelephonyRouterStack
     * @see CsObjectRecordName
     */
    public ConfigStatusObjectTable 
            getByPathReplacementRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(
                    DbDirectory object) {
        
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByPathReplacementRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }
    
    /**
     * Adding {@link TelephonyRouterStack} objects 
     * where {@link TelephonyRouterRouteFilter#getDestinationDirectoryName()}
     * (path replacement routing) refers to <code>object</code> to given builder
     * 
     * @param object object for which the referencing objects will be added
     * @param builder builder
     * 
     * @see TelephonyRouterRouteFilter#getDestinationDirectoryName()
     * @see TelephonyRouterStack
     * @see CsObjectRecordName
     */
    public void addByPathReplacementRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(
            DbDirectory object, ConfigStatusObjectTable.Builder builder) {
        
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        // This searches the path replacement routes by filter destination name. Once a match is
        // found, the stack is added only once.
        for (TelephonyRouterStack referencingObject : this.table.telephonyRouterStacks()) {
            for (TelephonyRouterRoute route : referencingObject.getConfig().getPathReplacementRoutes()) {
                boolean found = false;
                for (TelephonyRouterRouteFilter filter : route.getFilters()) {
                    PbOptional<CsObjectRecordName> name = filter.getDestinationDirectoryName();
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        builder.telephonyRouterStacks().add(referencingObject);
                        found = true;
                        break;
                    }
                }
                if (found) {
                    break;
                }
            }
        }
    }
    
    /**
     * Returning {@link TelephonyRouterStack} objects 
     * where {@link TelephonyRouterRouteFilter#getDestinationDirectoryName()}
     * (path replacement routing) refers to <code>object</code>
     * 
     * @param object object for which the referencing objects will be returned
     * @return result {@link ConfigStatusObjectTable}
     * 
     * @see TelephonyRouterRouteFilter#getDestinationDirectoryName()
     * @see TelephonyRouterStack
     * @see CsObjectRecordName
     */
    public ConfigStatusObjectTable 
            getByPathReplacementRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(
                    DbDirectory object) {
        
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByPathReplacementRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }
    
    /**
     * Adding {@link TelephonyRouterStack} objects 
     * where {@link TelephonyRouterRouteFilter#getAssertedDirectoryName()}
     * (path replacement routing) refers to <code>object</code> to given builder
     * 
     * @param object object for which the referencing objects will be added
     * @param builder builder
     * 
     * @see TelephonyRouterRouteFilter#getAssertedDirectoryName()
     * @see TelephonyRouterStack
     * @see CsObjectRecordName
     */
    public void addByPathReplacementRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(
            DbDirectory object, ConfigStatusObjectTable.Builder builder) {
        
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        // This searches the path replacement routes by filter asserted name. Once a match is
        // found, the stack is added only once.
        for (TelephonyRouterStack referencingObject : this.table.telephonyRouterStacks()) {
            for (TelephonyRouterRoute route : referencingObject.getConfig().getPathReplacementRoutes()) {
                boolean found = false;
                for (TelephonyRouterRouteFilter filter : route.getFilters()) {
                    PbOptional<CsObjectRecordName> name = filter.getAssertedDirectoryName();
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        builder.telephonyRouterStacks().add(referencingObject);
                        found = true;
                        break;
                    }
                }
                if (found) {
                    break;
                }
            }
        }
    }
    
    /**
     * Returning {@link TelephonyRouterStack} objects 
     * where {@link TelephonyRouterRouteFilter#getAssertedDirectoryName()}
     * (path replacement routing) refers to <code>object</code>
     * 
     * @param object object for which the referencing objects will be returned
     * @return result {@link ConfigStatusObjectTable}
     * 
     * @see TelephonyRouterRouteFilter#getAssertedDirectoryName()
     * @see TelephonyRouterStack
     * @see CsObjectRecordName
     */
    public ConfigStatusObjectTable 
            getByPathReplacementRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(
                    DbDirectory object) {
        
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByPathReplacementRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }
    
    /**
     * Adding {@link TelephonyRouterStack} objects 
     * where {@link TelephonyRouterRouteFilter#getFirstRedirectDirectoryName()}
     * (path replacement routing) refers to <code>object</code> to given builder
     * 
     * @param object object for which the referencing objects will be added
     * @param builder builder
     * 
     * @see TelephonyRouterRouteFilter#getFirstRedirectDirectoryName()
     * @see TelephonyRouterStack
     * @see CsObjectRecordName
     */
    public void addByPathReplacementRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(
            DbDirectory object, ConfigStatusObjectTable.Builder builder) {
        
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        // This searches the path replacement routes by filter first-redirect name. Once a match is
        // found, the stack is added only once.
        for (TelephonyRouterStack referencingObject : this.table.telephonyRouterStacks()) {
            for (TelephonyRouterRoute route : referencingObject.getConfig().getPathReplacementRoutes()) {
                boolean found = false;
                for (TelephonyRouterRouteFilter filter : route.getFilters()) {
                    PbOptional<CsObjectRecordName> name = filter.getFirstRedirectDirectoryName();
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        builder.telephonyRouterStacks().add(referencingObject);
                        found = true;
                        break;
                    }
                }
                if (found) {
                    break;
                }
            }
        }
    }
    
    /**
     * Returning {@link TelephonyRouterStack} objects 
     * where {@link TelephonyRouterRouteFilter#getFirstRedirectDirectoryName()}
     * (path replacement routing) refers to <code>object</code>
     * 
     * @param object object for which the referencing objects will be returned
     * @return result {@link ConfigStatusObjectTable}
     * 
     * @see TelephonyRouterRouteFilter#getFirstRedirectDirectoryName()
     * @see TelephonyRouterStack
     * @see CsObjectRecordName
     */
    public ConfigStatusObjectTable 
            getByPathReplacementRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(
                    DbDirectory object) {
        
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByPathReplacementRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }
    
    /**
     * Adding {@link TelephonyRouterStack} objects 
     * where {@link TelephonyRouterRouteFilter#getLastRedirectDirectoryName()}
     * (path replacement routing) refers to <code>object</code> to given builder
     * 
     * @param object object for which the referencing objects will be added
     * @param builder builder
     * 
     * @see TelephonyRouterRouteFilter#getLastRedirectDirectoryName()
     * @see TelephonyRouterStack
     * @see CsObjectRecordName
     */
    public void addByPathReplacementRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(
            DbDirectory object, ConfigStatusObjectTable.Builder builder) {
        
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        // This searches the path replacement routes by filter last-redirect name. Once a match is
        // found, the stack is added only once.
        for (TelephonyRouterStack referencingObject : this.table.telephonyRouterStacks()) {
            for (TelephonyRouterRoute route : referencingObject.getConfig().getPathReplacementRoutes()) {
                boolean found = false;
                for (TelephonyRouterRouteFilter filter : route.getFilters()) {
                    PbOptional<CsObjectRecordName> name = filter.getLastRedirectDirectoryName();
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        builder.telephonyRouterStacks().add(referencingObject);
                        found = true;
                        break;
                    }
                }
                if (found) {
                    break;
                }
            }
        }
    }
    
    /**
     * Returning {@link TelephonyRouterStack} objects 
     * where {@link TelephonyRouterRouteFilter#getLastRedirectDirectoryName()}
     * (path replacement routing) refers to <code>object</code>
     * 
     * @param object object for which the referencing objects will be returned
     * @return result {@link ConfigStatusObjectTable}
     * 
     * @see TelephonyRouterRouteFilter#getLastRedirectDirectoryName()
     * @see TelephonyRouterStack
     * @see CsObjectRecordName
     */
    public ConfigStatusObjectTable 
            getByPathReplacementRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(
                    DbDirectory object) {
        
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByPathReplacementRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }
    
    /**
     * Adding {@link TelephonyRouterStack} objects 
     * where {@link TelephonyRouterRouteFilter#getTransferrerDirectoryName()}
     * (path replacement routing) refers to <code>object</code> to given builder
     * 
     * @param object object for which the referencing objects will be added
     * @param builder builder
     * 
     * @see TelephonyRouterRouteFilter#getTransferrerDirectoryName()
     * @see TelephonyRouterStack
     * @see CsObjectRecordName
     */
    public void addByPathReplacementRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(
            DbDirectory object, ConfigStatusObjectTable.Builder builder) {
        
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        // This searches the path replacement routes by filter transferrer name. Once a match is
        // found, the stack is added only once.
        for (TelephonyRouterStack referencingObject : this.table.telephonyRouterStacks()) {
            for (TelephonyRouterRoute route : referencingObject.getConfig().getPathReplacementRoutes()) {
                boolean found = false;
                for (TelephonyRouterRouteFilter filter : route.getFilters()) {
                    PbOptional<CsObjectRecordName> name = filter.getTransferrerDirectoryName();
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        builder.telephonyRouterStacks().add(referencingObject);
                        found = true;
                        break;
                    }
                }
                if (found) {
                    break;
                }
            }
        }
    }
    
    /**
     * Returning {@link TelephonyRouterStack} objects 
     * where {@link TelephonyRouterRouteFilter#getTransferrerDirectoryName()}
     * (path replacement routing) refers to <code>object</code>
     * 
     * @param object object for which the referencing objects will be returned
     * @return result {@link ConfigStatusObjectTable}
     * 
     * @see TelephonyRouterRouteFilter#getTransferrerDirectoryName()
     * @see TelephonyRouterStack
     * @see CsObjectRecordName
     */
    public ConfigStatusObjectTable 
            getByPathReplacementRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(
                    DbDirectory object) {
        
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByPathReplacementRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }
    
    /**
     * Adding {@link TelephonyRouterStack} objects 
     * where {@link TelephonyRouterRoute#getEstablish()} ({@link TelephonyRouterRouteEstablish#getForkDirectoryName()})
     * (path replacement routing) refers to <code>object</code> to given builder
     * 
     * @param object object for which the referencing objects will be added
     * @param builder builder
     * 
     * @see TelephonyRouterRouteEstablish#getForkDirectoryName()
     * @see TelephonyRouterStack
     * @see CsObjectRecordName
     */
    public void addByPathReplacementRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(
            DbDirectory object, ConfigStatusObjectTable.Builder builder) {
        
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        // This searches the path replacement routes by the fork directory name of the establish
        // part. The break stops the stack from being added once per matching route.
        for (TelephonyRouterStack referencingObject : this.table.telephonyRouterStacks()) {
            for (TelephonyRouterRoute route : referencingObject.getConfig().getPathReplacementRoutes()) {
                if (route.getEstablish().isPresent()) { 
                    PbOptional<CsObjectRecordName> name = route.getEstablish().get().getForkDirectoryName();
                    if (name.isPresent() && object.getName().equals(name.get())) {
                        builder.telephonyRouterStacks().add(referencingObject);
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Returning {@link TelephonyRouterStack} objects 
     * where {@link TelephonyRouterRoute#getEstablish()} ({@link TelephonyRouterRouteEstablish#getForkDirectoryName()})
     * (path replacement routing) refers to <code>object</code>
     * 
     * @param object object for which the referencing objects will be returned
     * @return result {@link ConfigStatusObjectTable}
     * 
     * @see TelephonyRouterRouteEstablish#getForkDirectoryName()
     * @see TelephonyRouterStack
     * @see CsObjectRecordName
     */
    public ConfigStatusObjectTable 
            getByPathReplacementRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(
                    DbDirectory object) {
        
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByPathReplacementRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }
    
    // AggregateDirectory

    /**
     * Adding {@link AggregateDirectory} objects 
     * where {@link UsraggBackend#getDirectoryName()} refers to <code>object</code> to given builder
     * 
     * @param object object for which the referencing objects will be added
     * @param builder builder
     * 
     * @see UsraggBackend#getDirectoryName()
     * @see AggregateDirectory
     * @see CsObjectRecordName
     */
    public void addByBackendsDirectoryNameReferencingAggregateDirectorys(
            DbDirectory object, ConfigStatusObjectTable.Builder builder) {
        
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        for (AggregateDirectory referencingObject : this.table.aggregateDirectorys()) {
            // An aggregate directory may list several backends. The first backend that names this
            // directory adds it, and the break keeps it from being added once per backend.
            for (UsraggBackend backend : referencingObject.getConfig().getBackends()) {
                // This comparison runs from the backend's name towards the directory's name, the
                // reverse of the other methods; it is still reached only when the name is present.
                if (backend.getDirectoryName().isPresent() 
                        && backend.getDirectoryName().get().equals(object.getName())) {
                    builder.aggregateDirectorys().add(referencingObject);
                    break;
                }
            }
        }
    }
    
    /**
     * Returning {@link AggregateDirectory} objects 
     * where {@link UsraggBackend#getDirectoryName()} refers to <code>object</code>
     * 
     * @param object object for which the referencing objects will be returned
     * @return result {@link ConfigStatusObjectTable}
     * 
     * @see UsraggBackend#getDirectoryName()
     * @see AggregateDirectory
     * @see CsObjectRecordName
     */
    public ConfigStatusObjectTable 
            getByBackendsDirectoryNameReferencingAggregateDirectorys(
                    DbDirectory object) {
        
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByBackendsDirectoryNameReferencingAggregateDirectorys(object, builder);
        return builder.build();
    }
    
    // DirectoryRouteSupervision

    /**
     * Adding {@link DirectoryRouteSupervision} objects 
     * where {@link DirectoryRouteSupervisionOptions#getDirectoryName()} refers to <code>object</code> to given builder
     * 
     * @param object object for which the referencing objects will be added
     * @param builder builder
     * 
     * @see DirectoryRouteSupervisionOptions#getDirectoryName()
     * @see DirectoryRouteSupervision
     * @see CsObjectRecordName
     */
    public void addByDirectoryNameReferencingDirectoryRouteSupervisions(
            DbDirectory object, ConfigStatusObjectTable.Builder builder) {
        
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        // A supervision holds at most one directory name, so no break is needed to avoid
        // duplicates.
        for (DirectoryRouteSupervision referencingObject : this.table.directoryRouteSupervisions()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getDirectoryName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.directoryRouteSupervisions().add(referencingObject);
            }
        }
    }
    
    /**
     * Returning {@link DirectoryRouteSupervision} objects 
     * where {@link DirectoryRouteSupervisionOptions#getDirectoryName()} refers to <code>object</code>
     * 
     * @param object object for which the referencing objects will be returned
     * @return result {@link ConfigStatusObjectTable}
     * 
     * @see DirectoryRouteSupervisionOptions#getDirectoryName()
     * @see DirectoryRouteSupervision
     * @see CsObjectRecordName
     */
    public ConfigStatusObjectTable 
            getByDirectoryNameReferencingDirectoryRouteSupervisions(
                    DbDirectory object) {
        
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByDirectoryNameReferencingDirectoryRouteSupervisions(object, builder);
        return builder.build();
    }
    
    // WebrtcServerStack

    /**
     * Adding {@link WebrtcServerStack} objects 
     * where {@link WebrtcServerOptions#getUsrDirectoryName()} refers to 
     * <code>object</code> to given builder
     * 
     * @param object object for which the referencing objects will be added
     * @param builder builder
     * 
     * @see WebrtcServerOptions#getUsrDirectoryName()
     * @see WebrtcServerStack
     * @see CsObjectRecordName
     */
    public void addByUsrDirectoryNameReferencingWebrtcServerStacks(
            DbDirectory object, ConfigStatusObjectTable.Builder builder) {
        
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        // A WebRTC server stack holds at most one user directory name, so each stack is added at
        // most once.
        for (WebrtcServerStack referencingObject : this.table.webrtcServerStacks()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getUsrDirectoryName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.webrtcServerStacks().add(referencingObject);
            }
        }
    }
    
    /**
     * Returning {@link WebrtcServerStack} objects 
     * where {@link WebrtcServerOptions#getUsrDirectoryName()} refers to 
     * <code>object</code>
     * 
     * @param object object for which the referencing objects will be returned
     * @return result {@link ConfigStatusObjectTable}
     * 
     * @see WebrtcServerOptions#getUsrDirectoryName()
     * @see WebrtcServerStack
     * @see CsObjectRecordName
     */
    public ConfigStatusObjectTable 
            getByUsrDirectoryNameReferencingWebrtcServerStacks(
                    DbDirectory object) {
        
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByUsrDirectoryNameReferencingWebrtcServerStacks(object, builder);
        return builder.build();
    }
    
    // WebsocketStack

    /**
     * Adding {@link WebsocketStack} objects 
     * where {@link WebsocketOptions#getAuthenticationDirectoryName()} refers to 
     * <code>object</code> to given builder
     * 
     * @param object object for which the referencing objects will be added
     * @param builder builder
     * 
     * @see WebsocketOptions#getAuthenticationDirectoryName()
     * @see WebsocketStack
     * @see CsObjectRecordName
     */
    public void addByAuthenticationDirectoryNameReferencingWebsocketStacks(
            DbDirectory object, ConfigStatusObjectTable.Builder builder) {
        
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        // A websocket stack holds at most one authentication directory name, so each stack is
        // added at most once.
        for (WebsocketStack referencingObject : this.table.websocketStacks()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getAuthenticationDirectoryName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.websocketStacks().add(referencingObject);
            }
        }
    }
    
    /**
     * Returning {@link WebsocketStack} objects 
     * where {@link WebsocketOptions#getAuthenticationDirectoryName()} refers to 
     * <code>object</code>
     * 
     * @param object object for which the referencing objects will be returned
     * @return result {@link ConfigStatusObjectTable}
     * 
     * @see WebsocketOptions#getAuthenticationDirectoryName()
     * @see WebsocketStack
     * @see CsObjectRecordName
     */
    public ConfigStatusObjectTable 
            getByAuthenticationDirectoryNameReferencingWebsocketStacks(
                    DbDirectory object) {
        
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByAuthenticationDirectoryNameReferencingWebsocketStacks(object, builder);
        return builder.build();
    }
    
    /**
     * Collects every object that refers to this directory by name, for every relation listed
     * above. One stack may be added by several of these calls when it refers to the directory in
     * more than one place; how such repeats are stored is up to the builder.
     */
    @Override
    public void addReferencingObjects(DbDirectory object, ConfigStatusObjectTable.Builder builder) {
        // The base class's referencing objects are added first, then the relations specific to
        // directories.
        super.addReferencingObjects(object, builder);

        addByClientUsrReferenceDirectoryNameReferencingSipAuthenticationStacks(object, builder);
        addByServerUserAaaDirectoryNameReferencingSipAuthenticationStacks(object, builder);
        
        addByRfc3261ClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(object, builder);
        addByRfc3261ClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(object, builder);
        
        addByClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(object, builder);
        addByClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(object, builder);
        
        addByClientAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(object, builder);
        addByClientProxyAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(object, builder);
        
        addByAuthenticationPolicyUsrReferenceReferencingStandardTransportConnections(object, builder);
        
        // Establishment routes are checked through seven relations: six filter name fields and the
        // fork name of the establish part.
        addByEstablishmentRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        addByEstablishmentRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        addByEstablishmentRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        addByEstablishmentRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        addByEstablishmentRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        addByEstablishmentRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        addByEstablishmentRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        
        // Path replacement routes are checked through the same seven relations.
        addByPathReplacementRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        addByPathReplacementRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        addByPathReplacementRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        addByPathReplacementRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        addByPathReplacementRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        addByPathReplacementRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        addByPathReplacementRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(object, builder);
        
        addByBackendsDirectoryNameReferencingAggregateDirectorys(object, builder);
        
        addByDirectoryNameReferencingDirectoryRouteSupervisions(object, builder);
        
        addByUsrDirectoryNameReferencingWebrtcServerStacks(object, builder);
        
        addByAuthenticationDirectoryNameReferencingWebsocketStacks(object, builder);
    }

    /**
     * Walks from this directory into the rewrite domains it names, passing this directory as their
     * parent.
     */
    @Override
    public void traverse(DbDirectory object, PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
            HashSet<CsObjectRecordName> visitedObjects, 
            ConfigStatusObjectRecordTraverseVisitor visitor) {

        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");
        
        // A directory already in visitedObjects is skipped, which ends any cycle in the graph and
        // keeps shared objects from being visited twice.
        if (visitedObjects.contains(object.getName())) {
            return;
        }
        // The name is recorded before the visitor is called and before any child is walked, so a
        // cycle that leads back here stops at the check above.
        visitedObjects.add(object.getName());

        // When the visitor returns false, the directory stays marked as visited but its rewrite
        // domains are not walked.
        if (visitor.visit(parent, object)) {
            // The query rewrite domain is walked before the result rewrite domain. If both names
            // refer to the same domain, the second walk stops at that domain's own visited check.
            PbOptional<TelephonyRewriteDomain> telephonyRewriteDomainQuery = this.table.telephonyRewriteDomains().get(object.getConfig().getRewriteDomainQueryName());
            // If the name is absent or does not resolve in the table, the lookup yields nothing
            // and this domain is skipped.
            if (telephonyRewriteDomainQuery.isPresent()) {
                this.table.telephonyRewriteDomains().traverse(telephonyRewriteDomainQuery.get(), PbOptional.of(object), 
                        visitedObjects, visitor);
            }
            PbOptional<TelephonyRewriteDomain> telephonyRewriteDomainResult = this.table.telephonyRewriteDomains().get(object.getConfig().getRewriteDomainResultName());
            if (telephonyRewriteDomainResult.isPresent()) {
                this.table.telephonyRewriteDomains().traverse(telephonyRewriteDomainResult.get(), PbOptional.of(object), 
                        visitedObjects, visitor);
            }
        }
    }

    @Override
    Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder) {
        // The new builder starts as a copy of this table's objects and is tied to the given table
        // builder.
        return Builder.copyOf(tableBuilder, this);
    }

    /**
     * Builder of {@link DbDirectoryTable}
     * 
     * @see DbDirectory
     */
    public static final class Builder extends ConfigStatusSortObjectTable.Builder<DbDirectory> {

        /**
         * Creating new instance of this type
         * 
         * @return new instance of this type
         */
        static Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder) {
            return new Builder(tableBuilder);
        }

        /**
         * Creating new instance of this type by copying
         * 
         * @return new instance of this type
         */
        static Builder copyOf(ConfigStatusObjectTable.Builder tableBuilder, DbDirectoryTable source) {
            return new Builder(tableBuilder, source);
        }

        /**
         * Constructor
         */
        private Builder(ConfigStatusObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        /**
         * Constructor
         */
        private Builder(ConfigStatusObjectTable.Builder tableBuilder, DbDirectoryTable source) {
            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort() {
            return DbDirectoryTable.SORT;
        }

        /**
         * Creates a directory with a fresh UUID name and default options, then adds it to this
         * builder. Its comment, visibility, enabled flag and generated-by metadata are taken from
         * options.
         */
        @Override
        public DbDirectory createGraph(ObjectGraphOptions options) {
            PbArguments.checkNotNull(options, "options");

            // A new options builder is built with no setters, so every option keeps the default
            // that DbDirectoryOptions gives it.
            DbDirectoryOptions.Builder configBuilder = DbDirectoryOptions.Builder.newInstance();
            
            DbDirectory object = DbDirectory.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(options.getComment())
                    .setVisible(options.isVisible())
                    .setEnabled(options.isEnabled())
                    .setAnynodefeMetaData(DbDirectoryAnynodefeMetaData.Builder.newInstance()
                            .setGeneratedBy(options.getGeneratedBy())
                            .build())
                    .setConfig(configBuilder.build())
                    .build();
            add(object);
            return object;
        }

        /**
         * Unlike createGraph, this sets neither options nor metadata; the object keeps whatever
         * the DbDirectory builder uses by default. It is still added to this builder.
         */
        @Override
        public DbDirectory createDetached(String comment, boolean visible, boolean enabled) {
            PbArguments.checkNotNull(comment, "comment");

            DbDirectory object = DbDirectory.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(comment)
                    .setVisible(visible)
                    .setEnabled(enabled)
                    .build();
            add(object);
            return object;
        }

        /**
         * Replacing old name references by new name
         * 
         * @param oldName old name to be replaced; if missing any reference without defined name reference will be replaced
         * @param newName new name
         */
        public void replaceRewriteTableName(PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {

            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            // When the two names are equal, nothing needs to change and the loop is skipped. This
            // also covers the case where both are empty.
            if (newName.equals(oldName)) {
                return;
            }
            
            // The query name and the result name are checked and replaced separately, so a
            // directory that uses oldName in both places is rebuilt twice.
            for (DbDirectory object : this) {
                // The comparison is between Optionals, so an empty oldName matches directories
                // that have no query name set; those directories receive newName.
                if (object.getConfig().getRewriteDomainQueryName().equals(oldName)) {
                    DbDirectoryOptions options = object.getConfig().newBuilder()
                            .setRewriteDomainQueryName(newName)
                            .build();
                    // The rebuilt object is assigned back to the loop variable so that the result
                    // name check below reads the updated object. Without this, the second replace
                    // would throw away the new query name.
                    object = object.newBuilder().setConfig(options).build();
                    replace(object);
                }
                // With an empty oldName, this matches directories that have no result name set.
                if (object.getConfig().getRewriteDomainResultName().equals(oldName)) {
                    DbDirectoryOptions options = object.getConfig().newBuilder()
                            .setRewriteDomainResultName(newName)
                            .build();
                    object = object.newBuilder().setConfig(options).build();
                    replace(object);
                }
            }
        }

        /**
         * Removing given name references
         * @param name name to be removed
         */
        public void removeRewriteTableName(CsObjectRecordName name) {
            // Removal is done by replacement with an empty name, so every directory that names
            // this rewrite table in either its query or its result field loses that reference.
            replaceRewriteTableName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Clears this directory's name from every kind of object that can refer to it, including
         * the condition rule operands. This list must stay in step with addReferencingObjects and
         * replaceReferences.
         */
        @Override
        public void removeReferences(CsObjectRecordName name) {
            this.tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
            this.tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
            this.tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            this.tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
            
            this.tableBuilder.sipAuthenticationStacks().removeClientUsrReferenceDirectoryName(name);
            this.tableBuilder.sipAuthenticationStacks().removeServerUserDirectoryName(name);
            
            this.tableBuilder.sipUserAgentStacks().removeRfc3261ClientAuthenticationPolicyUsrReferenceDirectoryName(name);
            this.tableBuilder.sipUserAgentStacks().removeRfc3261ClientProxyAuthenticationPolicyUsrReferenceDirectoryName(name);
            
            this.tableBuilder.sipUserAgentRegistrations().removeClientAuthenticationPolicyUsrReferenceDirectoryName(name);
            this.tableBuilder.sipUserAgentRegistrations().removeClientProxyAuthenticationPolicyUsrReferenceDirectoryName(name);
            
            this.tableBuilder.sipRoutesPlainRoutes().removeClientAuthenticationPolicyUsrReferenceDirectoryName(name);
            this.tableBuilder.sipRoutesPlainRoutes().removeClientProxyAuthenticationPolicyUsrReferenceDirectoryName(name);
            
            this.tableBuilder.standardTransportConnections().removeAuthenticationPolicyUsrReferenceDirectoryName(name);
            
            // The establishment routes are cleared through all six filter fields and the fork name
            // of the establish part.
            this.tableBuilder.telephonyRouterStacks().removeEstablishmentRouteFiltersSourceDirectoryName(name);
            this.tableBuilder.telephonyRouterStacks().removeEstablishmentRouteFiltersDestinationDirectoryName(name);
            this.tableBuilder.telephonyRouterStacks().removeEstablishmentRouteFiltersAssertedDirectoryName(name);
            this.tableBuilder.telephonyRouterStacks().removeEstablishmentRouteFiltersFirstRedirectDirectoryName(name);
            this.tableBuilder.telephonyRouterStacks().removeEstablishmentRouteFiltersLastRedirectDirectoryName(name);
            this.tableBuilder.telephonyRouterStacks().removeEstablishmentRouteFiltersTransferrerDirectoryName(name);
            this.tableBuilder.telephonyRouterStacks().removeEstablishmentRouteEstablishForkDirectoryName(name);
            
            // The path replacement routes are cleared through the same six filter fields and the
            // fork name of the establish part.
            this.tableBuilder.telephonyRouterStacks().removePathReplacementRouteFiltersSourceDirectoryName(name);
            this.tableBuilder.telephonyRouterStacks().removePathReplacementRouteFiltersDestinationDirectoryName(name);
            this.tableBuilder.telephonyRouterStacks().removePathReplacementRouteFiltersAssertedDirectoryName(name);
            this.tableBuilder.telephonyRouterStacks().removePathReplacementRouteFiltersFirstRedirectDirectoryName(name);
            this.tableBuilder.telephonyRouterStacks().removePathReplacementRouteFiltersLastRedirectDirectoryName(name);
            this.tableBuilder.telephonyRouterStacks().removePathReplacementRouteFiltersTransferrerDirectoryName(name);
            this.tableBuilder.telephonyRouterStacks().removePathReplacementRouteEstablishForkDirectoryName(name);
            
            this.tableBuilder.aggregateDirectorys().removeBackendsDirectoryName(name);
            
            this.tableBuilder.directoryRouteSupervisions().removeDirectoryName(name);
            
            this.tableBuilder.webrtcServerStacks().removeUsrDirectoryName(name);
            
            this.tableBuilder.websocketStacks().removeAuthenticationDirectoryName(name);
        }

        /**
         * Renames this directory in every kind of object that can refer to it. Both names are
         * wrapped in Optionals because the replace methods of the other builders take Optionals.
         */
        @Override
        public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
            PbOptional<CsObjectRecordName> optOldName;
            PbOptional<CsObjectRecordName> optNewName;

            // Optional.of is used, so neither name may be empty; an empty oldName would also match
            // references that have no name set.
            optOldName = PbOptional.of(oldName);
            optNewName = PbOptional.of(newName);

            this.tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            this.tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            this.tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            this.tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            
            this.tableBuilder.sipAuthenticationStacks().replaceClientUsrReferenceDirectoryName(optOldName, optNewName);
            this.tableBuilder.sipAuthenticationStacks().replaceServerUserDirectoryName(optOldName, optNewName);
            
            this.tableBuilder.sipUserAgentStacks().replaceRfc3261ClientAuthenticationPolicyUsrReferenceDirectoryName(
                    optOldName, optNewName);
            this.tableBuilder.sipUserAgentStacks().replaceRfc3261ClientProxyAuthenticationPolicyUsrReferenceDirectoryName(
                    optOldName, optNewName);
            
            this.tableBuilder.sipUserAgentRegistrations().replaceClientAuthenticationPolicyUsrReferenceDirectoryName(
                    optOldName, optNewName);
            this.tableBuilder.sipUserAgentRegistrations().replaceClientProxyAuthenticationPolicyUsrReferenceDirectoryName(
                    optOldName, optNewName);
            
            this.tableBuilder.sipRoutesPlainRoutes().replaceClientAuthenticationPolicyUsrReferenceDirectoryName(
                    optOldName, optNewName);
            this.tableBuilder.sipRoutesPlainRoutes().replaceClientProxyAuthenticationPolicyUsrReferenceDirectoryName(
                    optOldName, optNewName);
            
            this.tableBuilder.standardTransportConnections().replaceAuthenticationPolicyUsrReferenceDirectoryName(
                    optOldName, optNewName);
            
            this.tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteFiltersSourceDirectoryName(
                    optOldName, optNewName);
            this.tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteFiltersDestinationDirectoryName(
                    optOldName, optNewName);
            this.tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteFiltersAssertedDirectoryName(
                    optOldName, optNewName);
            this.tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteFiltersFirstRedirectDirectoryName(
                    optOldName, optNewName);
            this.tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteFiltersLastRedirectDirectoryName(
                    optOldName, optNewName);
            this.tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteFiltersTransferrerDirectoryName(
                    optOldName, optNewName);
            this.tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteEstablishForkDirectoryName(
                    optOldName, optNewName);
            
            // As in removeReferences, the path replacement routes are updated through their six
            // filter fields and their establish fork name.
            this.tableBuilder.telephonyRouterStacks().replacePathReplacementRouteFiltersSourceDirectoryName(
                    optOldName, optNewName);
            this.tableBuilder.telephonyRouterStacks().replacePathReplacementRouteFiltersDestinationDirectoryName(
                    optOldName, optNewName);
            this.tableBuilder.telephonyRouterStacks().replacePathReplacementRouteFiltersAssertedDirectoryName(
                    optOldName, optNewName);
            this.tableBuilder.telephonyRouterStacks().replacePathReplacementRouteFiltersFirstRedirectDirectoryName(
                    optOldName, optNewName);
            this.tableBuilder.telephonyRouterStacks().replacePathReplacementRouteFiltersLastRedirectDirectoryName(
                    optOldName, optNewName);
            this.tableBuilder.telephonyRouterStacks().replacePathReplacementRouteFiltersTransferrerDirectoryName(
                    optOldName, optNewName);
            this.tableBuilder.telephonyRouterStacks().replacePathReplacementRouteEstablishForkDirectoryName(
                    optOldName, optNewName);
            
            this.tableBuilder.aggregateDirectorys().replaceBackendsDirectoryName(optOldName, optNewName);
            
            this.tableBuilder.directoryRouteSupervisions().replaceDirectoryName(optOldName, optNewName);
            
            this.tableBuilder.webrtcServerStacks().replaceUsrDirectoryName(optOldName, optNewName);
            
            this.tableBuilder.websocketStacks().replaceAuthenticationDirectoryName(optOldName, optNewName);
        }

        @Override
        DbDirectoryTable build(ConfigStatusObjectTable table) {
            // The table is built from this builder's current contents and bound to the given
            // owning table, which the lookup methods read through this.table.
            return new DbDirectoryTable(table, this);
        }
    }
}
