package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.ice.IceStack;
import de.galberex.xzwo.in.InStack;
import de.galberex.xzwo.in.filter.InFilter;
import de.galberex.xzwo.in.map.InMapStack;
import de.galberex.xzwo.in.qos.InQosStack;
import de.galberex.xzwo.ins.stack.InsStack;
import de.galberex.xzwo.mns.MnsNetworkOptions;
import de.galberex.xzwo.mns.teams.MnsTeamsDomain;
import de.galberex.xzwo.mns.teams.MnsTeamsDomainOptions;
import de.galberex.xzwo.telteams.tenant.TelteamsTenant;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Table of {@link MnsTeamsDomain}s.
 */
public final class MnsTeamsDomainTable extends CsSortObjectTable<MnsTeamsDomain> {
    /**
     * {@link PbSort} of all objects of this table.
     */
    public static final PbSort SORT = MnsTeamsDomain.SORT;

    /**
     * Table constructor.
     *
     * @param table   The parent table.
     * @param builder The table builder.
     */
    private MnsTeamsDomainTable(CsObjectTable table, Builder builder) {
        super(table, builder);
    }

    /*
     * (non-Javadoc)
     * Returns the sort of the objects of this table.
     */
    @Override
    public PbSort getSort() {
        return SORT;
    }

    /**
     * Add all telteams tenants with the name of the MNS Teams domain as MPO domain name to the builder for the given
     * object.
     *
     * @param object  The object.
     * @param builder The builder.
     */
    public void addByMpoMnsTeamsDomainNameReferencingTelteamsTenants(MnsTeamsDomain object,
                                                                     CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        // This scans every telteams tenant in the parent table, so the cost grows with the number
        // of tenants, not with the number of actual references.
        for (TelteamsTenant referencingObject : table.telteamsTenants()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig()
                .getMpoMnsTeamsDomainName();
            // Tenants with no MPO domain name are skipped; only an exact name match counts.
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.telteamsTenants().add(referencingObject);
            }
        }
    }

    /**
     * Return all telteams tenants with the name of the MNS Teams domain as MPO domain name.
     *
     * @param object The object.
     * @return The referencing objects.
     */
    public CsObjectTable getByMpoMnsTeamsDomainNameReferencingTelteamsTenants(MnsTeamsDomain object) {
        // A fresh builder is used so the result holds only the matching tenants and nothing else.
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByMpoMnsTeamsDomainNameReferencingTelteamsTenants(object, builder);
        return builder.build();
    }

    /*
     * (non-Javadoc)
     * Adds the referencing objects of the superclass and the referencing telteams tenants.
     */
    @Override
    public void addReferencingObjects(MnsTeamsDomain object, CsObjectTable.Builder builder) {
        // The superclass references are collected first, then the tenants are added to the same
        // builder.
        super.addReferencingObjects(object, builder);
        addByMpoMnsTeamsDomainNameReferencingTelteamsTenants(object, builder);
    }

    /*
     * (non-Javadoc)
     * Visits the object and then the stacks and the filter referenced by its internal network options.
     */
    @Override
    public void traverse(MnsTeamsDomain object, PbOptional<CsObjectRecord<?>> parent,
                         HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");
        // The name is checked before the visitor runs so that a domain reachable along several
        // paths, or through a reference cycle, is visited only once per traversal; visitedObjects
        // is shared across all tables for this reason.
        if (visitedObjects.contains(object.getName())) {
            return;
        }
        // The name is recorded before the visitor is called, so it stays marked even when the
        // visitor declines to descend; a later path to the same domain is then also skipped.
        visitedObjects.add(object.getName());
        // A false result from the visitor stops descent into the stacks and filter of this domain,
        // but the domain still counts as visited.
        if (!visitor.visit(parent, object)) {
            return;
        }
        // A domain without internal network options references no further objects here, so
        // traversal ends with the domain itself.
        PbOptional<MnsNetworkOptions> internalNetworkOptions = object.getConfig().getInternalNetworkOptions();
        if (internalNetworkOptions.isPresent()) {
            // Each referenced name is looked up in its own table; a name that resolves to nothing
            // is skipped silently rather than treated as an error. The stacks are visited in a
            // fixed order: IN, INQOS, INMAP, filter, DTLS INS, then ICE.
            PbOptional<InStack> inStack = table.inStacks().get(internalNetworkOptions.get().getInStackName());
            if (inStack.isPresent()) {
                // The domain is passed as parent so the visitor sees which object led to the
                // stack.
                table.inStacks().traverse(inStack.get(), PbOptional.of(object), visitedObjects, visitor);
            }
            PbOptional<InQosStack> inQosStack =
                table.inQosStacks().get(internalNetworkOptions.get().getInQosStackName());
            if (inQosStack.isPresent()) {
                table.inQosStacks().traverse(inQosStack.get(), PbOptional.of(object), visitedObjects, visitor);
            }
            PbOptional<InMapStack> inMapStack =
                table.inMapStacks().get(internalNetworkOptions.get().getInMapStackName());
            if (inMapStack.isPresent()) {
                table.inMapStacks().traverse(inMapStack.get(), PbOptional.of(object), visitedObjects, visitor);
            }
            PbOptional<InFilter> inFilter =
                table.inFilters().get(internalNetworkOptions.get().getInFilterName());
            if (inFilter.isPresent()) {
                table.inFilters().traverse(inFilter.get(), PbOptional.of(object), visitedObjects, visitor);
            }
            PbOptional<InsStack> insStack =
                table.insStacks().get(internalNetworkOptions.get().getDtlsInsStackName());
            if (insStack.isPresent()) {
                table.insStacks().traverse(insStack.get(), PbOptional.of(object), visitedObjects, visitor);
            }
            PbOptional<IceStack> iceStack =
                table.iceStacks().get(internalNetworkOptions.get().getIceStackName());
            if (iceStack.isPresent()) {
                table.iceStacks().traverse(iceStack.get(), PbOptional.of(object), visitedObjects, visitor);
            }
        }
    }

    /*
     * (non-Javadoc)
     * Returns a builder initialized with a copy of this table.
     */
    Builder newBuilder(CsObjectTable.Builder tableBuilder) {
        return Builder.copyOf(tableBuilder, this);
    }

    /**
     * {@link CsSortObjectTable} builder.
     */
    public static final class Builder extends CsSortObjectTable.Builder<MnsTeamsDomain> {
        /**
         * Construct new builder.
         *
         * @param tableBuilder The builder of the whole table.
         * @return New builder.
         */
        static Builder newInstance(CsObjectTable.Builder tableBuilder) {
            return new Builder(tableBuilder);
        }

        /**
         * Construct copy of a source table.
         *
         * @param tableBuilder The builder of the whole table.
         * @param source       The source table.
         * @return Copy of the builder for the source table.
         */
        static Builder copyOf(CsObjectTable.Builder tableBuilder, MnsTeamsDomainTable source) {
            return new Builder(tableBuilder, source);
        }

        /**
         * Constructor of new empty table.
         *
         * @param tableBuilder The builder of the whole table.
         */
        private Builder(CsObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        /**
         * Constructor using source table.
         *
         * @param tableBuilder The builder of the whole table.
         * @param source       The source table.
         */
        private Builder(CsObjectTable.Builder tableBuilder, MnsTeamsDomainTable source) {
            super(tableBuilder, source);
        }

        /*
         * (non-Javadoc)
         * Returns the sort of the objects of the built table.
         */
        @Override
        public PbSort getSort() {
            return MnsTeamsDomainTable.SORT;
        }

        /**
         * Replace all references to the IN stack in the internal network options by another one.
         * If oldName equals newName nothing is done.
         *
         * @param oldName The old name.
         * @param newName The new name.
         */
        public void replaceInternalNetworkOptionsInStackName(PbOptional<CsObjectRecordName> oldName,
                                                             PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            // Equal optionals, including two empty ones, mean there is nothing to rename, so the
            // table is left untouched.
            if (newName.equals(oldName)) {
                return;
            }
            // The iterator walks the objects of this builder; matching domains are rebuilt and
            // swapped in through replace while iterating.
            Iterator<MnsTeamsDomain> iterator = iterator();
            while (iterator.hasNext()) {
                MnsTeamsDomain object = iterator.next();
                // Domains without internal network options cannot reference the stack and are left
                // as they are.
                if (object.getConfig().getInternalNetworkOptions().isPresent()) {
                    MnsNetworkOptions internalNetworkOptions = object.getConfig().getInternalNetworkOptions().get();
                    // Comparison is on the optional, so an empty oldName matches every domain
                    // whose IN stack name is unset.
                    if (internalNetworkOptions.getInStackName().equals(oldName)) {
                        // The options are immutable: the network options, the domain options and
                        // the domain are each rebuilt in turn, and only the final object is
                        // stored.
                        internalNetworkOptions = internalNetworkOptions.newBuilder().setInStackName(newName).build();
                        MnsTeamsDomainOptions options =
                            object.getConfig().newBuilder().setInternalNetworkOptions(internalNetworkOptions).build();
                        object = object.newBuilder().setConfig(options).build();
                        replace(object);
                    }
                }
            }
        }

        /**
         * Remove all references to the IN stack in the internal network options.
         *
         * @param name The name.
         */
        public void removeInternalNetworkOptionsInStackName(CsObjectRecordName name) {
            // Removing is a rename to an empty name, which clears the IN stack reference on every
            // matching domain.
            replaceInternalNetworkOptionsInStackName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Replace all references to the INQOS stack in the internal network options by another one.
         * If oldName equals newName nothing is done.
         *
         * @param oldName The old name.
         * @param newName The new name.
         */
        public void replaceInternalNetworkOptionsInQosStackName(PbOptional<CsObjectRecordName> oldName,
                                                                PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            // Same early exit as for the IN stack: identical names leave the table unchanged.
            if (newName.equals(oldName)) {
                return;
            }
            Iterator<MnsTeamsDomain> iterator = iterator();
            while (iterator.hasNext()) {
                MnsTeamsDomain object = iterator.next();
                if (object.getConfig().getInternalNetworkOptions().isPresent()) {
                    MnsNetworkOptions internalNetworkOptions = object.getConfig().getInternalNetworkOptions().get();
                    // An empty oldName matches every domain whose INQOS stack name is unset.
                    if (internalNetworkOptions.getInQosStackName().equals(oldName)) {
                        internalNetworkOptions = internalNetworkOptions.newBuilder().setInQosStackName(newName).build();
                        MnsTeamsDomainOptions options =
                            object.getConfig().newBuilder().setInternalNetworkOptions(internalNetworkOptions).build();
                        object = object.newBuilder().setConfig(options).build();
                        replace(object);
                    }
                }
            }
        }

        /**
         * Remove all references to the INQOS stack in the internal network options.
         *
         * @param name The name.
         */
        public void removeInternalNetworkOptionsInQosStackName(CsObjectRecordName name) {
            // Clears the INQOS stack reference by renaming it to an empty name.
            replaceInternalNetworkOptionsInQosStackName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Replace all references to the INMAP stack in the internal network options by another one.
         * If oldName equals newName nothing is done.
         *
         * @param oldName The old name.
         * @param newName The new name.
         */
        public void replaceInternalNetworkOptionsInMapStackName(PbOptional<CsObjectRecordName> oldName,
                                                                PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            // Identical names, including two empty ones, leave the table unchanged.
            if (newName.equals(oldName)) {
                return;
            }
            Iterator<MnsTeamsDomain> iterator = iterator();
            while (iterator.hasNext()) {
                MnsTeamsDomain object = iterator.next();
                if (object.getConfig().getInternalNetworkOptions().isPresent()) {
                    MnsNetworkOptions internalNetworkOptions = object.getConfig().getInternalNetworkOptions().get();
                    if (internalNetworkOptions.getInMapStackName().equals(oldName)) {
                        internalNetworkOptions = internalNetworkOptions.newBuilder().setInMapStackName(newName).build();
                        MnsTeamsDomainOptions options =
                            object.getConfig().newBuilder().setInternalNetworkOptions(internalNetworkOptions).build();
                        object = object.newBuilder().setConfig(options).build();
                        replace(object);
                    }
                }
            }
        }

        /**
         * Remove all references to the INMAP stack in the internal network options.
         *
         * @param name The name.
         */
        public void removeInternalNetworkOptionsInMapStackName(CsObjectRecordName name) {
            // Clears the INMAP stack reference by renaming it to an empty name.
            replaceInternalNetworkOptionsInMapStackName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Replace all references to the INFILTER stack in the internal network options by another one.
         * If oldName equals newName nothing is done.
         *
         * @param oldName The old name.
         * @param newName The new name.
         */
        public void replaceInternalNetworkOptionsInFilterName(PbOptional<CsObjectRecordName> oldName,
                                                              PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            // Identical names, including two empty ones, leave the table unchanged.
            if (newName.equals(oldName)) {
                return;
            }
            Iterator<MnsTeamsDomain> iterator = iterator();
            while (iterator.hasNext()) {
                MnsTeamsDomain object = iterator.next();
                if (object.getConfig().getInternalNetworkOptions().isPresent()) {
                    MnsNetworkOptions internalNetworkOptions = object.getConfig().getInternalNetworkOptions().get();
                    if (internalNetworkOptions.getInFilterName().equals(oldName)) {
                        internalNetworkOptions = internalNetworkOptions.newBuilder().setInFilterName(newName).build();
                        MnsTeamsDomainOptions options =
                            object.getConfig().newBuilder().setInternalNetworkOptions(internalNetworkOptions).build();
                        object = object.newBuilder().setConfig(options).build();
                        replace(object);
                    }
                }
            }
        }

        /**
         * Remove all references to the INFILTER stack in the internal network options.
         *
         * @param name The name.
         */
        public void removeInternalNetworkOptionsInFilterName(CsObjectRecordName name) {
            // Clears the filter reference by renaming it to an empty name.
            replaceInternalNetworkOptionsInFilterName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Replace all references to the DTLS INS stack in the internal network options by another one.
         * If oldName equals newName nothing is done.
         *
         * @param oldName The old name.
         * @param newName The new name.
         */
        public void replaceInternalNetworkOptionsDtlsInsStackName(PbOptional<CsObjectRecordName> oldName,
                                                                  PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            // Identical names, including two empty ones, leave the table unchanged.
            if (newName.equals(oldName)) {
                return;
            }
            Iterator<MnsTeamsDomain> iterator = iterator();
            while (iterator.hasNext()) {
                MnsTeamsDomain object = iterator.next();
                if (object.getConfig().getInternalNetworkOptions().isPresent()) {
                    MnsNetworkOptions internalNetworkOptions = object.getConfig().getInternalNetworkOptions().get();
                    if (internalNetworkOptions.getDtlsInsStackName().equals(oldName)) {
                        internalNetworkOptions =
                            internalNetworkOptions.newBuilder().setDtlsInsStackName(newName).build();
                        MnsTeamsDomainOptions options =
                            object.getConfig().newBuilder().setInternalNetworkOptions(internalNetworkOptions).build();
                        object = object.newBuilder().setConfig(options).build();
                        replace(object);
                    }
                }
            }
        }

        /**
         * Remove all references to the DTLS INS stack in the internal network options.
         *
         * @param name The name.
         */
        public void removeInternalNetworkOptionsDtlsInsStackName(CsObjectRecordName name) {
            // Clears the DTLS INS stack reference by renaming it to an empty name.
            replaceInternalNetworkOptionsDtlsInsStackName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Replace all references to the ICE stack in the internal network options by another one.
         * If oldName equals newName nothing is done.
         *
         * @param oldName The old name.
         * @param newName The new name.
         */
        public void replaceInternalNetworkOptionsIceStackName(PbOptional<CsObjectRecordName> oldName,
                                                              PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            // Identical names, including two empty ones, leave the table unchanged.
            if (newName.equals(oldName)) {
                return;
            }
            Iterator<MnsTeamsDomain> iterator = iterator();
            while (iterator.hasNext()) {
                MnsTeamsDomain object = iterator.next();
                if (object.getConfig().getInternalNetworkOptions().isPresent()) {
                    MnsNetworkOptions internalNetworkOptions = object.getConfig().getInternalNetworkOptions().get();
                    if (internalNetworkOptions.getIceStackName().equals(oldName)) {
                        internalNetworkOptions =
                            internalNetworkOptions.newBuilder().setIceStackName(newName).build();
                        MnsTeamsDomainOptions options =
                            object.getConfig().newBuilder().setInternalNetworkOptions(internalNetworkOptions).build();
                        object = object.newBuilder().setConfig(options).build();
                        replace(object);
                    }
                }
            }
        }

        /**
         * Remove all references to the ICE stack in the internal network options.
         *
         * @param name The name.
         */
        public void removeInternalNetworkOptionsIceStackName(CsObjectRecordName name) {
            // Clears the ICE stack reference by renaming it to an empty name.
            replaceInternalNetworkOptionsIceStackName(PbOptional.of(name), PbOptional.empty());
        }

        /*
         * (non-Javadoc)
         * Removes all references to the named object from the conditions and the telteams tenants.
         */
        @Override
        public void removeReferences(CsObjectRecordName name) {
            // The domain can be an operand of ordinary and hysteresis ruleset rules, A and B side
            // each, so all four are cleared along with the tenant references.
            tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
            tableBuilder.telteamsTenants().removeMpoMnsTeamsDomainName(name);
        }

        /*
         * (non-Javadoc)
         * Replaces all references to the old name in the conditions and the telteams tenants by the new name.
         */
        @Override
        public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
            // The names are wrapped as present optionals because the replace methods compare
            // optionals; a rename never produces an empty reference.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
            tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.telteamsTenants().replaceMpoMnsTeamsDomainName(optOldName, optNewName);
        }

        /*
         * (non-Javadoc)
         * Builds the table for the given parent table.
         */
        @Override
        MnsTeamsDomainTable build(CsObjectTable table) {
            // The table is bound to its parent table here, which later gives the lookups in
            // traverse and the tenant scan their source.
            return new MnsTeamsDomainTable(table, this);
        }
    }
}
