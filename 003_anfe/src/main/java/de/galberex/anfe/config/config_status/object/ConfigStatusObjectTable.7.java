package de.galberex.anfe.config.config_status.object;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSortedMap;
import de.galberex.anfe.config.aggregate_directory.AggregateDirectory;
import de.galberex.anfe.config.azure_active_directory.AzureActiveDirectory;
import de.galberex.anfe.config.capi_client.CapiClient;
import de.galberex.anfe.config.condition.Condition;
import de.galberex.anfe.config.condition.ConditionRewriteUtils;
import de.galberex.anfe.config.config_status.ConfigStatusStub;
import de.galberex.anfe.config.config_status.ConfigStatusUnknownObject;
import de.galberex.anfe.config.config_status.ConfigStatusWrapped;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.hot_standby.HotStandbyRewriteUtils;
import de.galberex.anfe.config.ldap_client.LdapClientConnectionUtils;
import de.galberex.anfe.config.load_balancer.LoadBalancer;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.anfe.config.rate_limiter.RateLimiter;
import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.xcapi_controller.XcapiController;
import de.galberex.anfe.config.xcapi_controller_domain.XcapiControllerDomain;
import de.galberex.base.Arguments;
import de.galberex.base.Asserts;
import de.galberex.base.Defaultable;
import de.galberex.base.Optional;
import de.galberex.xzwo.cry.x509.CryX509Stack;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.cs.object.CsSortObjectTable;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.xzwo.ins.stack.InsStack;
import de.galberex.xzwo.pb.PbFlagSet;
import de.galberex.xzwo.pb.PbSort;
import de.galberex.xzwo.siptp.SiptpFlag;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeMap;

public final class ConfigStatusObjectTable implements Iterable<ConfigStatusObjectRecord<?, ?>> {
    final ImmutableSortedMap<CsObjectRecordName, ConfigStatusObjectRecord<?, ?>> objects;
    final ImmutableMap<PbSort, ConfigStatusUnknownObjectTable> unknownSortTables;



    
    public static final class Builder implements Iterable<ConfigStatusObjectRecord<?, ?>> {

        /*===========================================================================
         * Fields
         */

        final TreeMap<CsObjectRecordName, ConfigStatusObjectRecord<?, ?>> objects;

        final Map<PbSort, ConfigStatusSortObjectTable.Builder<?>> sortTableBuilders = 
            new HashMap<>();

        final Map<PbSort, ConfigStatusUnknownObjectTable.Builder> unknownSortTableBuilders = 
            new HashMap<>();



        /*===========================================================================
         * Operations
         */

        /**
         * Behaves as {@link #removeGraph(CsObjectRecordName, CsObjectRecordNameSet, CsObjectRecordNameSet, boolean) 
         * removeGraph} with <code>removeReferences = true</code> passed as argument.
         */
        public boolean removeGraph(
            final CsObjectRecordName baseObjectName, 
            final CsObjectRecordNameSet blackList,
            final CsObjectRecordNameSet whiteList)
        {
            return removeGraph(baseObjectName, blackList, whiteList, true);
        }

        /**
         * Removes a complete graph from this {@link Builder}.
         * 
         * The graph starts from the base object and is then defined by the objects it is
         * referencing.
         * 
         * @param baseObjectName            the name of the base-object defining the graph
         * @param blackList                 excluding objects when traversing the graph
         * @param whiteList                 keeping objects when traversing the graph
         * @param removeReferences          whether or not remove references to the removed objects
         * @return                          <code>true</code> if at least one graph object had been removed 
         *                                  from this {@link Builder} or <code>false</code> otherwise
         */
        public boolean removeGraph(
            final CsObjectRecordName baseObjectName, 
            final CsObjectRecordNameSet blackList,
            final CsObjectRecordNameSet whiteList,
            final boolean removeReferences)
        {
            //- 1.) Collect all objects that shall be removed because they are part of the graph:
            final ConfigStatusObjectTable objectsToRemove = build().getRemoveGraph(baseObjectName, blackList, whiteList);

            //- 2.) Do the remove
            return removeAll(objectsToRemove.names(), removeReferences);
        }

        /**
         * Behaves as {@link #setCommentGraph(CsObjectRecordName, String, CsObjectRecordNameSet, CsObjectRecordNameSet) 
         * setCommentGraph} with empty-set arguments passed for <code>blackList</code> and <code>whiteList</code>.
         */
        public void setCommentGraph(
            final CsObjectRecordName baseObjectName,
            final String comment)
        {
            setCommentGraph(baseObjectName, comment, CsObjectRecordNameSet.getEmptyInstance(), CsObjectRecordNameSet.getEmptyInstance());
        }

        /**
         * Sets a common comment for all objects of the graph
         * 
         * @param baseObjectName            the name of the base-object defining the graph
         * @param comment                   the comment to set
         * @param blackList                 excluding objects when traversing the graph
         * @param whiteList                 keeping objects when traversing the graph
         */
        public void setCommentGraph(final CsObjectRecordName baseObjectName,
                                    final String comment,
                                    final CsObjectRecordNameSet blackList,
                                    final CsObjectRecordNameSet whiteList)
        {
            final ConfigStatusObjectTable objectsToSetComment = build().getSetCommentGraph(baseObjectName,
                                                                                           blackList,
                                                                                           whiteList);
            for (final ConfigStatusObjectRecord<?, ?> objectToSetComment : objectsToSetComment) {
                final Optional<ConfigStatusObjectRecord<?, ?>> internalObject = get(objectToSetComment.getName());
                Asserts.assertPresent(internalObject, "internalObject");
                replace(internalObject.get().getName(),
                        internalObject.get().newBuilder().setComment(comment).build());
            }
        }

        /**
         * Behaves as {@link #setEnabledGraph(CsObjectRecordName, boolean, CsObjectRecordNameSet, CsObjectRecordNameSet) 
         * setEnabledGraph} with empty-set arguments passed for <code>blackList</code> and <code>whiteList</code>.
         */
        public void setEnabledGraph(
            final CsObjectRecordName baseObjectName,
            final boolean enabled)
        {
            setEnabledGraph(baseObjectName, enabled,
                            CsObjectRecordNameSet.getEmptyInstance(), CsObjectRecordNameSet.getEmptyInstance());
        }

        /**
         * Sets a common enabled state for all objects of the graph
         * 
         * @param baseObjectName            the name of the base-object defining the graph
         * @param enabled                   whether or not the object is active
         * @param blackList                 excluding objects when traversing the graph
         * @param whiteList                 keeping objects when traversing the graph
         */
        public void setEnabledGraph(final CsObjectRecordName baseObjectName,
                                    final boolean enabled,
                                    final CsObjectRecordNameSet blackList,
                                    final CsObjectRecordNameSet whiteList)
        {
            final ConfigStatusObjectTable objectsToSetEnabled = build().getSetEnabledGraph(baseObjectName,
                                                                                           enabled,
                                                                                           blackList,
                                                                                           whiteList);
            for (final ConfigStatusObjectRecord<?, ?> object : objectsToSetEnabled) {
                if (object.isEnabled() == enabled) {
                    continue;
                }
                replace(object.newBuilder().setEnabled(enabled).build()).isPresent();
            }
        }

        /**
         * Removes all objects from this {@link Builder}.
         */
        public void clear() {
            objects.clear();
            for (final ConfigStatusSortObjectTable.Builder<?> sortTableBuilder : sortTableBuilders.values()) {
                sortTableBuilder.clear();
            }
            unknownSortTableBuilders.clear();
        }

        private Builder extractNetworkSecurityProfilesFrom(final CsObjectTable.Builder builder) {
            Arguments.checkNotNull(builder, "builder");

            final CsSortObjectTable.Builder.ObjectIterator<InsStack> insStackIterator = builder.insStacks().iterator();
            while (insStackIterator.hasNext()) {
                final InsStack insStack = insStackIterator.next();
                insStackIterator.remove(false);
                final Optional<CryX509Stack> cryX509Stack =
                    builder.cryX509Stacks().get(insStack.getConfig().getCryX509StackName());

                NetworkSecurityProfile networkSecurityProfile;
                if (cryX509Stack.isPresent() && !cryX509Stack.get().isVisible()) {
                    
                    NetworkSecurityProfileOptions networkSecurityProfileOptions = NetworkSecurityProfileOptions
                        .fromXzwoOptions(insStack.getConfig(), cryX509Stack);
                    if (builder.cryX509Stacks().getReferencedObjectCount(cryX509Stack.get()) > 1) {
                        
                        // if the x509 stack is shared and referenced by other objects:
                        // create a "hidden" private x509 stack for the nsp object
                        networkSecurityProfileOptions = networkSecurityProfileOptions.newBuilder().setXzwoPrivateCryX509StackName(
                            CsObjectRecordName.newUuidInstance()).build();
                    } else {
                        // we can silently remove the x509 stack object from the
                        // builder, because it is an invisible x509 stack that is
                        // not referenced by other objects
                        builder.cryX509Stacks().remove(cryX509Stack.get().getName()); 
                    }
                    
                    networkSecurityProfile = NetworkSecurityProfile.fromXzwoObject(
                        insStack, networkSecurityProfileOptions);
                } else {
                    networkSecurityProfile = NetworkSecurityProfile.fromXzwoObject(
                        insStack, NetworkSecurityProfileOptions.fromXzwoOptions(insStack.getConfig(), Optional.empty()));
                }
                networkSecurityProfiles().add(networkSecurityProfile);
            }
            return this;
        }

        private Builder extractDigitalIdentityAndTrustsFrom(final CsObjectTable.Builder builder) {
            Arguments.checkNotNull(builder, "builder");

            for (final CryX509Stack cryX509Stack : builder.cryX509Stacks()) {
                digitalIdentityAndTrusts().add(DigitalIdentityAndTrust.fromXzwoObject(
                    cryX509Stack, DigitalIdentityAndTrustOptions.fromXzwo(cryX509Stack.getConfig())));
            }
            builder.cryX509Stacks().clear(false);
            return this;
        }

        /**
         * Extracts objects of the given {@link CsObjectTable.Builder} into this {@link Builder}:
         * conditions, ldap client connections, hot standby objects, network security profiles
         * and digital identity and trusts.
         * 
         * @param src the builder to extract the objects from
         */
        public Builder extractFrom(final CsObjectTable.Builder src) {
            Arguments.checkNotNull(src, "src");
            
            final CsObjectTable objectTableSnapshot = src.build();
            ConditionRewriteUtils.extractFrom(this, src, objectTableSnapshot);
            LdapClientConnectionUtils.extractAllFrom(this, src);
            HotStandbyRewriteUtils.extractFrom(this, src);
            
            extractNetworkSecurityProfilesFrom(src);
            extractDigitalIdentityAndTrustsFrom(src);
            
            return this;
        }



        /**
         * Assigns a new unique port pair to each of the given sip stacks.
         *
         * @param sipTransportNames              the unique names of the sip stacks
         * @param reassignPortsOnCollisionOnly   whether the current ports are kept as proposal
         *                                       (otherwise the default ports are proposed)
         * @param interfaces                     the interfaces
         * 
         * @return  <code>true</code> if any sip stack has been modified,
         *          <code>false</code> otherwise
         */
        public boolean assignSipStackNewUniquePortPair(CsObjectRecordNameSet sipTransportNames, 
                                                       boolean reassignPortsOnCollisionOnly,
                                                       InNwInterfaceTable interfaces)
        {
            Arguments.checkNotNull(sipTransportNames, "sipTransportNames");
 
            boolean modified = false;
            for (CsObjectRecordName sipTransportName : sipTransportNames) {
                if (assignSipStackNewUniquePortPair(sipTransportName, reassignPortsOnCollisionOnly, interfaces)) {
                    modified = true;
                }
            }
            return modified;
        }
        

        /**
         * Assigns a new unique port pair to the given sip stack.
         *
         * @param sipTransportName               the unique name of the sip stack
         * @param reassignPortsOnCollisionOnly   whether the current ports are kept as proposal
         *                                       (otherwise the default ports are proposed)
         * @param interfaces                     the interfaces
         *
         * @return  <code>true</code> if the sip stack has been modified,
         *          <code>false</code> otherwise
         */
        public boolean assignSipStackNewUniquePortPair(CsObjectRecordName sipTransportName,
                                                       boolean reassignPortsOnCollisionOnly,
                                                       InNwInterfaceTable interfaces)
        { 
            SipStack sipTransport = sipStacks().get(sipTransportName).orElse(null);
            if (sipTransport == null) {
                return false;
            }
            
            SipTransportLayerOptions transportOptions = sipTransport.getConfig().getTransportOptions();
            final SipStackTable.PortPair proposalPorts;
            if (reassignPortsOnCollisionOnly) {
                proposalPorts = SipStackTable.PortPair.
                    newInstance(transportOptions.getPort(),
                                transportOptions.getTlsPort());
            } else {
                proposalPorts = SipStackTable.PortPair.
                    newInstance(Defaultable.getDefault(), Defaultable.getDefault());   
            }
            
            final Optional<NetworkController> networkController = networkControllers().get(transportOptions.getNetworkControllerName());
            final SipStackTable.PortPair newPorts;
            if (networkController.isPresent()) {
                CsObjectRecordNameSet objectsToIgnore = CsObjectRecordNameSet.newInstance(sipTransportName);
                PbFlagSet<SiptpFlag> flags = transportOptions.getFlags().orDefault(
                    SipTransportLayerOptions.getFlagsDefault(transportOptions.getDefaults()));
                boolean portUsedForUdp = !flags.getKnownFlags().contains(SiptpFlag.DISABLE_UDP);
                boolean portUsedForTcp = !flags.getKnownFlags().contains(SiptpFlag.DISABLE_TCP);
                boolean tlsPortUsedForTcp = !flags.getKnownFlags().contains(SiptpFlag.DISABLE_TLS);
                newPorts = sipStacks().getUnassignedPortPair(proposalPorts, 
                                                             portUsedForUdp,
                                                             portUsedForTcp,
                                                             tlsPortUsedForTcp,
                                                             networkController.get().getConfig().getNetworkFilter(), interfaces,
                                                             objectsToIgnore);
            } else {
                newPorts = proposalPorts;
            }
            
            if (transportOptions.getPort().equals(newPorts.getPort()) &&
                transportOptions.getTlsPort().equals(newPorts.getTlsPort()))
            {
                // no changes
                return false;
            }
            
            // apply the new port pair
            transportOptions = transportOptions.newBuilder()
                .setPort(newPorts.getPort())
                .setTlsPort(newPorts.getTlsPort())
                .build();
            SipOptions config = sipTransport.getConfig().newBuilder().setTransportOptions(transportOptions).build();
            sipTransport = sipTransport.newBuilder().setConfig(config).build();
            
            sipStacks().replace(sipTransport);
            return true;
        }



        /**
         * Removes all empty unknown-object sort tables from this {@link Builder}.
         */
        public void packUnknownObjects() {
            final Iterator<Map.Entry<PbSort, ConfigStatusUnknownObjectTable.Builder>> builderIterator =
                unknownSortTableBuilders.entrySet().iterator();
            while (builderIterator.hasNext()) {
                if (builderIterator.next().getValue().isEmpty()) {
                    builderIterator.remove();
                }
            }
        }


        public ConfigStatusObjectTable build() {
            if (size() == 0) {
                return ConfigStatusObjectTable.getEmptyInstance();
            }
            return new ConfigStatusObjectTable(this);
        }

        @Override
        public String toString() {
            return build().toString();
        }



        /*===========================================================================
         * Operations package-private
         */

        void checkForNamingCollision(final CsObjectRecordName name) {
            if (contains(name)) {
                throw ConfigStatusObjectNamingCollisionException.newInstance(name);
            }
        }


        /*===========================================================================
         * Inner classes
         */
        private final class UnknownObjectsIterator implements Iterator<ConfigStatusUnknownObject> {
            
            private final Iterator<ConfigStatusUnknownObjectTable.Builder> unknownSortTableIterator;
            private Iterator<ConfigStatusUnknownObject> tableIterator;
            private ConfigStatusUnknownObject current;
            private ConfigStatusUnknownObject next;


            
            /*===========================================================================
             * Construction
             */

            public UnknownObjectsIterator() {
                this.unknownSortTableIterator = Builder.this.unknownSortTableBuilders.values().iterator();
                this.next = findNext();
            }

            

            /*===========================================================================
             * Operations
             */

            @Override
            public boolean hasNext() {
                return next != null;
            }

            @Override
            public ConfigStatusUnknownObject next() {
                if (next == null) {
                    throw new NoSuchElementException();
                }
                current = next;
                next = findNext();
                return current;
            }

            @Override
            public void remove() {
                if (current == null) {
                    throw new IllegalStateException();
                }
                Builder.this.objects.remove(current.getName());
                tableIterator.remove();
                current = null;
            }


            private ConfigStatusUnknownObject findNext() {
                while (tableIterator == null || !tableIterator.hasNext()) {
                    if (!unknownSortTableIterator.hasNext()) {
                        return null;
                    }
                    tableIterator = unknownSortTableIterator.next().iterator();
                }
                return tableIterator.next();
            }

        }
    }


    private final class UnknownObjectsIterator implements Iterator<ConfigStatusUnknownObject> {
        
        private final Iterator<ConfigStatusUnknownObjectTable> unknownSortTableIterator;
        private Iterator<ConfigStatusUnknownObject> tableIterator;
        private ConfigStatusUnknownObject next;

        public UnknownObjectsIterator() {
            this.unknownSortTableIterator = ConfigStatusObjectTable.this.unknownSortTables.values().iterator();
            this.next = findNext();
        }

        @Override
        public boolean hasNext() {
            return next != null;
        }

        @Override
        public ConfigStatusUnknownObject next() {
            if (next == null) {
                throw new NoSuchElementException();
            }
            final ConfigStatusUnknownObject current = next;
            next = findNext();
            return current;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }


        private ConfigStatusUnknownObject findNext() {
            while (tableIterator == null || !tableIterator.hasNext()) {
                if (!unknownSortTableIterator.hasNext()) {
                    return null;
                }
                tableIterator = unknownSortTableIterator.next().iterator();
            }
            return tableIterator.next();
        }
    }


    // an object together with the objects referencing it
    private final class Candidate {
        private final ConfigStatusObjectRecord<?, ?> object;
        private final ConfigStatusObjectTable referencingObjects;

        public Candidate(final ConfigStatusObjectRecord<?, ?> object, final ConfigStatusObjectTable referencingObjects) {
            Arguments.checkNotNull(object, "object");
            Arguments.checkNotNull(referencingObjects, "referencingObjects");
            this.object = object;
            this.referencingObjects = referencingObjects;
        }

        public ConfigStatusObjectRecord<?, ?> getObject() {
            return object;
        }

        public ConfigStatusObjectTable getReferencingObjects() {
            return referencingObjects;
        }
    }


    // collects the objects of a traversed graph that may be cloned
    private final class CloneGraphVisitor extends ConfigStatusObjectRecordTraverseVisitor {
        private final CsObjectRecordNameSet blackList;
        private final CsObjectRecordNameSet whiteList;
        private final ConfigStatusObjectTable.Builder objectsToCloneBuilder = ConfigStatusObjectTable.Builder.newInstance();

        private CloneGraphVisitor(final CsObjectRecordNameSet blackList,
                                  final CsObjectRecordNameSet whiteList)
        {
            Arguments.checkNotNull(blackList, "blackList");
            Arguments.checkNotNull(whiteList, "whiteList");
            this.blackList = blackList;
            this.whiteList = whiteList;
        }

        public ConfigStatusObjectTable buildResult() {
            return objectsToCloneBuilder.build();
        }


        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final AggregateDirectory object) {
            if (isCloneAllowed(parent, object, false)) {
                objectsToCloneBuilder.aggregateDirectorys().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final LoadBalancer object) {
            if (isCloneAllowed(parent, object, false)) {
                objectsToCloneBuilder.loadBalancers().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final StandardTransportConnection object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.standardTransportConnections().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final AzureActiveDirectory object) {
            if (isCloneAllowed(parent, object, false)) {
                objectsToCloneBuilder.azureActiveDirectories().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final CapiClient object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.capiClients().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final XcapiControllerDomain object) {
            if (isCloneAllowed(parent, object, false)) {
                objectsToCloneBuilder.xcapiControllerDomains().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final XcapiController object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.xcapiControllers().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final Condition object) {
            if (isCloneAllowed(parent, object, false)) {
                objectsToCloneBuilder.conditions().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final RateLimiter object) {
            if (isCloneAllowed(parent, object, false)) {
                objectsToCloneBuilder.rateLimiters().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final ConfigStatusStub object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.configStatusStubs().add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final ConfigStatusUnknownObject object) {
            Arguments.checkNotNull(object, "object");
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.configStatusUnknownObjects(object.getSort()).add(object);
                return true;
            }
            return false;
        }

        @Override
        public boolean visit(final Optional<ConfigStatusObjectRecord<?, ?>> parent, final ConfigStatusWrapped object) {
            if (isCloneAllowed(parent, object, true)) {
                objectsToCloneBuilder.configStatusWrappeds().add(object);
                return true;
            }
            return false;
        }

    }
}
