/*
 * Keeps the SipLoadBalancingStack records of one configuration status snapshot and answers two
 * questions about them: which other records refer to a given stack by name, and which records a
 * stack itself points to. Lookups and traversal read the enclosing ConfigStatusObjectTable held in
 * `table`, scanning the other kinds of records in it. The nested Builder creates stacks, keeps
 * name references consistent when a name is replaced or removed, and reaches the sibling tables
 * through the shared `tableBuilder`. A built table comes only from Builder.build, so the enclosing
 * table and its builder are fixed at construction.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.condition.Condition;
import de.galberex.anfe.config.load_balancer.LoadBalancer;
import de.galberex.anfe.config.load_balancer.LoadBalancerOptions;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivity;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivityOptions;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingOptions;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStack;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStackAnynodefeMetaData;
import de.galberex.anfe.config.sip_routes.SipRoutesRoute;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistrationOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRoute;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.siplb.SiplbTarget;
import de.galberex.xzwo.siplb.SiplbTargetList;

import java.util.HashSet;

public final class SipLoadBalancingStackTable extends ConfigStatusSortObjectTable<SipLoadBalancingStack> {

    /**
     * Reuses the record type's own sort, so this table, its Builder and SipLoadBalancingStack all
     * report the same PbSort value.
     */
    public static final PbSort SORT = SipLoadBalancingStack.SORT;

    @Override
    public PbSort getSort() {
        return SORT;
    }


    /**
     * Private, so instances come only from Builder.build; `table` is the enclosing object table
     * that the lookup and traverse methods read through `this.table`.
     */
    private SipLoadBalancingStackTable(final ConfigStatusObjectTable table, final Builder builder) {
        super(table, builder);
    }


    //Object Table methods to get objects referencing the supplied object in 1st level.
    public void addBySipLoadBalancingStackNameReferencingLoadBalancers(final SipLoadBalancingStack object, final ConfigStatusObjectTable.Builder builder) {
        // Both arguments are checked for null before the scan, so a null fails here rather than
        // partway through filling the builder.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // Linear scan over every load balancer in the enclosing table, so the cost grows with that
        // table's size; matching is by name equality only.
        for(final LoadBalancer referencingObject : this.table.loadBalancers()) {
            final PbOptional<CsObjectRecordName> value = referencingObject.getConfig().getSipLoadBalancingStackName();
            // The presence test comes first, so a load balancer with no stack name set is skipped
            // and never compared.
            if(value.isPresent() && object.getName().equals(value.get())) {
                builder.loadBalancers().add(referencingObject);
            }
        }
    }

    /**
     * Wraps the add variant with a fresh builder, so the returned table holds only the load
     * balancers found for this one stack.
     */
    public ConfigStatusObjectTable getBySipLoadBalancingStackNameReferencingLoadBalancers(final SipLoadBalancingStack object) {
        final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addBySipLoadBalancingStackNameReferencingLoadBalancers(object, builder);
        return builder.build();
    }

    public void addByBaseRoutesSipRoutesRouteNameReferencingTelephonyViaSipStacks(final SipLoadBalancingStack object, final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // The stack's name is compared with route names, so this finds telephony stacks that use
        // the stack as one of their base routes.
        for(final TelephonyViaSipStack referencingObject : this.table.telephonyViaSipStacks()) {
            for(final TelephonyViaSipRoute value : referencingObject.getConfig().getBaseRoutes()) {
                final PbOptional<CsObjectRecordName> valueName = value.getSipRoutesRouteName();
                if(valueName.isPresent() && object.getName().equals(valueName.get())) {
                    builder.telephonyViaSipStacks().add(referencingObject);
                    // Stops at the first matching route, so a telephony stack listing this object
                    // under several base routes is added only once per call.
                    break;
                }
            }
        }
    }

    public ConfigStatusObjectTable getByBaseRoutesSipRoutesRouteNameReferencingTelephonyViaSipStacks(final SipLoadBalancingStack object) {
        final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByBaseRoutesSipRoutesRouteNameReferencingTelephonyViaSipStacks(object, builder);
        return builder.build();
    }

    public void addBySipRoutesRouteNameReferencingSipUserAgentRegistrations(final SipLoadBalancingStack object, final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // Same pattern as the load balancer lookup, over the single optional route name of each
        // registration.
        for(final SipUserAgentRegistration referencingObject : this.table.sipUserAgentRegistrations()) {
            final PbOptional<CsObjectRecordName> value = referencingObject.getConfig().getSipRoutesRouteName();
            if(value.isPresent() && object.getName().equals(value.get())) {
                builder.sipUserAgentRegistrations().add(referencingObject);
            }
        }
    }

    public ConfigStatusObjectTable getBySipRoutesRouteNameReferencingSipUserAgentRegistrations(final SipLoadBalancingStack object) {
        final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addBySipRoutesRouteNameReferencingSipUserAgentRegistrations(object, builder);
        return builder.build();
    }

    public void addByTargetsRouteNameReferencingSipLoadBalancingStacks(final SipLoadBalancingStack object, final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // Scans stacks of the same kind, including the given object itself; a stack whose own
        // targets name it is therefore reported as referencing itself.
        for(final SipLoadBalancingStack referencingObject : this.table.sipLoadBalancingStacks()) {
            final SiplbTargetList values = referencingObject.getConfig().getTargets();
            for(final SiplbTarget value : values) {
                final PbOptional<CsObjectRecordName> valueName = value.getRouteName();
                if(valueName.isPresent() && object.getName().equals(valueName.get())) {
                    builder.sipLoadBalancingStacks().add(referencingObject);
                    // A stack with several targets naming the object is added once, because the
                    // inner loop ends at the first match.
                    break;
                }
            }
        }
    }

    public ConfigStatusObjectTable getByTargetsRouteNameReferencingSipLoadBalancingStacks(final SipLoadBalancingStack object) {
        final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByTargetsRouteNameReferencingSipLoadBalancingStacks(object, builder);
        return builder.build();
    }

    public void addByCloudExplicitRouteNameReferencingMsTeamsConnectivitys(final SipLoadBalancingStack object, final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // The cloud and SBA route fields are checked by separate methods, so a connectivity naming
        // the object in both fields is passed to the builder once by each method.
        for(final MsTeamsConnectivity referencingObject : this.table.msTeamsConnectivitys()) {
            final PbOptional<CsObjectRecordName> value = referencingObject.getConfig().getCloudExplicitRouteName();
            if(value.isPresent() && object.getName().equals(value.get())) {
                builder.msTeamsConnectivitys().add(referencingObject);
            }
        }
    }

    public ConfigStatusObjectTable getByCloudExplicitRouteNameReferencingMsTeamsConnectivitys(final SipLoadBalancingStack object) {
        final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByCloudExplicitRouteNameReferencingMsTeamsConnectivitys(object, builder);
        return builder.build();
    }

    public void addBySbaExplicitRouteNameReferencingMsTeamsConnectivitys(final SipLoadBalancingStack object, final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for(final MsTeamsConnectivity referencingObject : this.table.msTeamsConnectivitys()) {
            final PbOptional<CsObjectRecordName> value = referencingObject.getConfig().getSbaExplicitRouteName();
            if(value.isPresent() && object.getName().equals(value.get())) {
                builder.msTeamsConnectivitys().add(referencingObject);
            }
        }
    }

    public ConfigStatusObjectTable getBySbaExplicitRouteNameReferencingMsTeamsConnectivitys(final SipLoadBalancingStack object) {
        final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addBySbaExplicitRouteNameReferencingMsTeamsConnectivitys(object, builder);
        return builder.build();
    }


    @Override
    public void addReferencingObjects(final SipLoadBalancingStack object, final ConfigStatusObjectTable.Builder builder) {
        super.addReferencingObjects(object, builder);
        addBySipLoadBalancingStackNameReferencingLoadBalancers(object, builder);
        addByBaseRoutesSipRoutesRouteNameReferencingTelephonyViaSipStacks(object, builder);
        addBySipRoutesRouteNameReferencingSipUserAgentRegistrations(object, builder);
        addByTargetsRouteNameReferencingSipLoadBalancingStacks(object, builder);
        addByCloudExplicitRouteNameReferencingMsTeamsConnectivitys(object, builder);
        addBySbaExplicitRouteNameReferencingMsTeamsConnectivitys(object, builder);
    }

    @Override
    public void traverse(final SipLoadBalancingStack object, final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final HashSet<CsObjectRecordName> visitedObjects, final ConfigStatusObjectRecordTraverseVisitor visitor) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // Names already seen are not visited again, which stops endless loops when stacks reach
        // each other through their target routes, e.g. stack A targets route B and B targets A.
        if(visitedObjects.contains(object.getName())) {
            return;
        }
        // The name is recorded before the visitor is asked, so a stack the visitor declines stays
        // marked and is not reached again by another path.
        visitedObjects.add(object.getName());
        // When the visitor returns false, the stack's outgoing references are not followed at all.
        if(visitor.visit(parent, object)) {
            // Children are walked in a fixed order: redirect SIP stack, then redirect condition,
            // then each target in list order; only present lookup results are followed.
            final PbOptional<SipStack> redirectSipStack = this.table.sipStacks().get(object.getConfig().getRedirectSipStackName());
            if(redirectSipStack.isPresent()) {
                this.table.sipStacks().traverse(redirectSipStack.get(), PbOptional.of(object), visitedObjects, visitor);
            }
            final PbOptional<Condition> redirectCondition = this.table.conditions().get(object.getConfig().getRedirectConditionName());
            if(redirectCondition.isPresent()) {
                this.table.conditions().traverse(redirectCondition.get(), PbOptional.of(object), visitedObjects, visitor);
            }
            // Each target's route name is resolved through the combined route table, and the found
            // route traverses itself with this stack as its parent.
            for(final SiplbTarget target : object.getConfig().getTargets()) {
                final PbOptional<? extends SipRoutesRoute<?, ?>> sipRoutesRoute = this.table.sipRoutesRoutes().get(target.getRouteName());
                if(sipRoutesRoute.isPresent()) {
                    sipRoutesRoute.get().traverse(this.table, PbOptional.of(object), visitedObjects, visitor);
                }
            }
        }
    }


    @Override
    Builder newBuilder(final ConfigStatusObjectTable.Builder tableBuilder) {
        return SipLoadBalancingStackTable.Builder.copyOf(tableBuilder, this);
    }


    /**
     * Mutable counterpart of the table; its replace and remove methods rebuild the immutable
     * records and store the new copies.
     */
    public static final class Builder extends ConfigStatusSortObjectTable.Builder<SipLoadBalancingStack> {

        /**
         * Starts an empty builder for the stacks of the given table builder.
         */
        static Builder newInstance(final ConfigStatusObjectTable.Builder tableBuilder) {
            return new Builder(tableBuilder);
        }

        /**
         * Starts a builder pre-filled from an existing table, used by newBuilder.
         */
        static Builder copyOf(final ConfigStatusObjectTable.Builder tableBuilder, final SipLoadBalancingStackTable source) {
            return new Builder(tableBuilder, source);
        }


        private Builder(final ConfigStatusObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(final ConfigStatusObjectTable.Builder tableBuilder, final SipLoadBalancingStackTable source) {
            super(tableBuilder, source);
        }


        @Override
        public PbSort getSort() {
            return SORT;
        }


        @Override
        public SipLoadBalancingStack createGraph(final ObjectGraphOptions options) {
            return this.createGraph(options, PbDefaultable.getDefault(), PbDefaultable.getDefault());
        }

        /**
         * PbDefaultable separates "not given" from a given value; a given value, even an empty
         * optional, is stored as is, so passing an empty optional leaves the redirect stack unset
         * and creates no SIP stack.
         */
        public SipLoadBalancingStack createGraph(final ObjectGraphOptions options,
                final PbDefaultable<PbOptional<CsObjectRecordName>> redirectSipStackName,
                final PbDefaultable<PbOptional<CsObjectRecordName>> redirectConditionName) {
            PbArguments.checkNotNull(options, "options");
            PbArguments.checkNotNull(redirectSipStackName, "redirectSipStackName");
            PbArguments.checkNotNull(redirectConditionName, "redirectConditionName");

            // * field redirectSipStackName
            final SipLoadBalancingOptions.Builder config = SipLoadBalancingOptions.Builder.newInstance();
            if(redirectSipStackName.isDefault()) {
                // Side effect: a new SipStack built with the same options is created in the
                // sibling SIP stack table, and its name becomes the redirect target.
                final SipStack sipStack = this.tableBuilder.sipStacks().createGraph(options);
                config.setRedirectSipStackName(sipStack.getName());
            } else {
                config.setRedirectSipStackName(redirectSipStackName.get());
            }
            // * field redirectConditionName
            if(!redirectConditionName.isDefault()) {
                config.setRedirectConditionName(redirectConditionName.get());
            }

            // * combine everything
            final SipLoadBalancingStack object = SipLoadBalancingStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(options.getComment())
                    .setVisible(options.isVisible())
                    .setEnabled(options.isEnabled())
                    .setAnynodefeMetaData(SipLoadBalancingStackAnynodefeMetaData.Builder.newInstance()
                            .setGeneratedBy(options.getGeneratedBy())
                            .build())
                    .setConfig(config.build())
                    .build();

            // The new record, named with a fresh UUID-based name, is stored in this builder before
            // it is returned to the caller.
            this.add(object);

            return object;
        }

        @Override
        public SipLoadBalancingStack createDetached(final String comment, final boolean visible, final boolean enabled) {
            PbArguments.checkNotNull(comment, "comment");

            // * combine everything
            final SipLoadBalancingStack object = SipLoadBalancingStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(comment)
                    .setVisible(visible)
                    .setEnabled(enabled)
                    .build();

            this.add(object);

            return object;
        }


        //Tables methods to replace names of reference fields in objects for relinking/removing in a 1st level.
        public void replaceRedirectSipStackName(final PbOptional<CsObjectRecordName> oldName, final PbOptional<CsObjectRecordName> newName) {
            // Rewrites the redirect SIP stack name of every stack whose value equals oldName;
            // oldName may be empty, in which case every stack with no redirect stack gets newName.
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            // Equal names would leave every record unchanged, so the loop is skipped instead of
            // rebuilding records for nothing.
            if(newName.equals(oldName)) {
                return;
            }

            for(SipLoadBalancingStack object : this) {
                // Comparison is between optionals, so an empty oldName matches only records whose
                // field is also empty.
                if(object.getConfig().getRedirectSipStackName().equals(oldName)) {
                    final SipLoadBalancingOptions value = object.getConfig().newBuilder()
                            .setRedirectSipStackName(newName)
                            .build();
                    // Records are immutable; only the config changes, so the rebuilt record keeps
                    // its name and replace stores it in place of the old one.
                    object = object.newBuilder()
                            .setConfig(value)
                            .build();
                    this.replace(object);
                }
            }
        }

        public void removeRedirectSipStackName(final CsObjectRecordName name) {
            // Removing clears the reference but keeps the stack record itself.
            this.replaceRedirectSipStackName(PbOptional.of(name), PbOptional.empty());
        }

        public void replaceRedirectConditionName(final PbOptional<CsObjectRecordName> oldName, final PbOptional<CsObjectRecordName> newName) {
            // Same scheme as the SIP stack rename, applied to the optional redirect condition
            // name.
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if(newName.equals(oldName)) {
                return;
            }

            for(SipLoadBalancingStack object : this) {
                if(object.getConfig().getRedirectConditionName().equals(oldName)) {
                    final SipLoadBalancingOptions value = object.getConfig().newBuilder()
                            .setRedirectConditionName(newName)
                            .build();
                    object = object.newBuilder()
                            .setConfig(value)
                            .build();
                    this.replace(object);
                }
            }
        }

        public void removeRedirectConditionName(final CsObjectRecordName name) {
            this.replaceRedirectConditionName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Replaces oldName in every target of every stack, not just the first match; each stack is
         * rebuilt at most once.
         */
        public void replaceTragetsRouteName(final PbOptional<CsObjectRecordName> oldName, final PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if(newName.equals(oldName)) {
                return;
            }

            for(SipLoadBalancingStack object : this) {
                final SiplbTargetList targets = object.getConfig().getTargets();
                // The target list builder is made only on the first match, so stacks with no
                // matching target are neither rebuilt nor replaced.
                SiplbTargetList.Builder newTargetsBuilder = null;
                for(int i = 0; i < targets.size(); i++) {
                    final SiplbTarget target = targets.get(i);
                    if(target.getRouteName().equals(oldName)) {
                        if(newTargetsBuilder == null) {
                            newTargetsBuilder = targets.newBuilder();
                        }
                        // Example: targets [A, B, A] with oldName A and newName C create the
                        // builder at index 0, set indexes 0 and 2, and yield [C, B, C] with one
                        // replace call.
                        newTargetsBuilder.set(i, target.newBuilder()
                                .setRouteName(newName)
                                .build());
                    }
                }
                if(newTargetsBuilder != null) {
                    final SipLoadBalancingOptions value = object.getConfig().newBuilder()
                            .setTargets(newTargetsBuilder.build())
                            .build();
                    object = object.newBuilder()
                            .setConfig(value)
                            .build();
                    this.replace(object);
                }
            }
        }

        public void removeTargetsRouteName(final CsObjectRecordName name) {
            // Sets every target route equal to the name to empty; the targets stay in the list, so
            // its size is kept.
            this.replaceTragetsRouteName(PbOptional.of(name), PbOptional.empty());
        }


        @Override
        public void removeReferences(final CsObjectRecordName name) {
            this.tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
            this.tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
            this.tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            this.tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
            this.tableBuilder.loadBalancers().removeSipLoadBalancingStackName(name);
            this.tableBuilder.msTeamsConnectivitys().removeCloudExplicitRouteName(name);
            this.tableBuilder.msTeamsConnectivitys().removeSbaExplicitRouteName(name);
            this.tableBuilder.telephonyViaSipStacks().removeBaseRoutesSipRoutesRouteName(name);
            this.tableBuilder.sipUserAgentRegistrations().removeSipRoutesRouteName(name);
            this.tableBuilder.sipLoadBalancingStacks().removeTargetsRouteName(name);
        }

        @Override
        public void replaceReferences(final CsObjectRecordName oldName, final CsObjectRecordName newName) {
            // Both names are wrapped as present, so fields that are empty are never changed; only
            // fields equal to oldName get newName.
            final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
            this.tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            this.tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            this.tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            this.tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            this.tableBuilder.loadBalancers().replaceSipLoadBalancingStackName(optOldName, optNewName);
            this.tableBuilder.msTeamsConnectivitys().replaceCloudExplicitRouteName(optOldName, optNewName);
            this.tableBuilder.msTeamsConnectivitys().replaceSbaExplicitRouteName(optOldName, optNewName);
            this.tableBuilder.telephonyViaSipStacks().replaceBaseRoutesSipRoutesRouteName(optOldName, optNewName);
            this.tableBuilder.sipUserAgentRegistrations().replaceSipRoutesRouteName(optOldName, optNewName);
            this.tableBuilder.sipLoadBalancingStacks().replaceTragetsRouteName(optOldName, optNewName);
        }


        @Override
        SipLoadBalancingStackTable build(final ConfigStatusObjectTable table) {
            return new SipLoadBalancingStackTable(table, this);
        }
    }

}
