/*
 * Keeps the hot standby records of a configuration status in a table sorted by their sort key. It
 * also walks from each record to the conditions and interprocess communication clients that its
 * master and slave options name. The nested Builder creates hot standby records and rewrites or
 * clears the names held in their master and slave options when those targets are renamed or
 * removed. It also asks the conditions builder to update rule operands that name a hot standby. A
 * builder becomes a table through build, and newBuilder copies a table back into a builder tied to
 * a parent builder.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.condition.Condition;
import de.galberex.anfe.config.hot_standby.HotStandby;
import de.galberex.anfe.config.hot_standby.HotStandbyAnynodefeMetaData;
import de.galberex.anfe.config.hot_standby.HotStandbyMasterOptions;
import de.galberex.anfe.config.hot_standby.HotStandbyOptions;
import de.galberex.anfe.config.hot_standby.HotStandbySlaveOptions;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClient;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbSort;

import java.util.HashSet;

public final class HotStandbyTable extends ConfigStatusSortObjectTable<HotStandby> {
    
    /**
     * Shared with HotStandby so that the table and its Builder report the same sort key.
     */
    public static final PbSort SORT = HotStandby.SORT;

    @Override
    public PbSort getSort() {
        return SORT;
    }

    /**
     * Private, so tables are only made through Builder.build; the parent table goes to the
     * superclass, and traverse resolves names through the inherited table field.
     */
    private HotStandbyTable(ConfigStatusObjectTable table, Builder builder) {
        super(table, builder);
    }
    
    /**
     * Adds nothing beyond the superclass behaviour; records that point at a hot standby are found
     * elsewhere.
     */
    @Override
    public void addReferencingObjects(HotStandby object, ConfigStatusObjectTable.Builder builder) {
        super.addReferencingObjects(object, builder);
    }

    @Override
    public void traverse(HotStandby object, PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor) {
        // All four arguments are checked before the visited set is touched, so a null argument
        // leaves the set unchanged.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");
        
        // Marking the name before calling the visitor stops cycles: if a child condition leads
        // back to this hot standby, the nested call finds the name already present and returns at
        // once. With one shared set, each name is visited at most once per walk.
        if (!visitedObjects.contains(object.getName())) {
            visitedObjects.add(object.getName());
            // Children are walked only when the visitor returns true. The name stays marked either
            // way, so a record the visitor declined is not offered again through another path in
            // the same walk.
            if (visitor.visit(parent, object)) {
            
                // Master and slave options are both optional; an absent section contributes no
                // children.
                if (object.getConfig().getMaster().isPresent()) {
                    HotStandbyMasterOptions master = object.getConfig().getMaster().get();
                    {
                        // A name that resolves to no condition is skipped silently. The master's
                        // children are visited depth-first in this order: condition, link IPC
                        // client, handover condition, recovery condition. Each gets this hot
                        // standby as its parent.
                        PbOptional<Condition> masterCondition = table.conditions().get(master.getConditionName());
                        if (masterCondition.isPresent()) {
                            table.conditions().traverse(masterCondition.get(), PbOptional.of(object), visitedObjects, visitor);
                        }
                    }
                    {
                        // The link client lives in a different table, so the lookup and the walk
                        // both go through the interprocess communication clients table, not the
                        // conditions table.
                        PbOptional<InterprocessCommunicationClient> masterLinkIpcClient = table.interprocessCommunicationClients().get(master.getLinkIpcClientName());
                        if (masterLinkIpcClient.isPresent()) {
                            table.interprocessCommunicationClients().traverse(masterLinkIpcClient.get(), PbOptional.of(object), visitedObjects, visitor);
                        }
                    }
                    {
                        PbOptional<Condition> masterHandoverCondition = table.conditions().get(master.getHandoverConditionName());
                        if (masterHandoverCondition.isPresent()) {
                            table.conditions().traverse(masterHandoverCondition.get(), PbOptional.of(object), visitedObjects, visitor);
                        }
                    }
                    {
                        PbOptional<Condition> masterRecoveryCondition = table.conditions().get(master.getRecoveryConditionName());
                        if (masterRecoveryCondition.isPresent()) {
                            table.conditions().traverse(masterRecoveryCondition.get(), PbOptional.of(object), visitedObjects, visitor);
                        }
                    }
                }
                
                if (object.getConfig().getSlave().isPresent()) {
                    HotStandbySlaveOptions slave = object.getConfig().getSlave().get();
                    {
                        // The slave's condition is resolved and walked the same way as the
                        // master's, with this hot standby as parent.
                        PbOptional<Condition> masterCondition = table.conditions().get(slave.getConditionName());
                        if (masterCondition.isPresent()) {
                            table.conditions().traverse(masterCondition.get(), PbOptional.of(object), visitedObjects, visitor);
                        }
                    }
                    {
                        // The slave recovery condition is the last child visited, after all master
                        // references.
                        PbOptional<Condition> slaveRecoveryCondition = table.conditions().get(slave.getRecoveryConditionName());
                        if (slaveRecoveryCondition.isPresent()) {
                            table.conditions().traverse(slaveRecoveryCondition.get(), PbOptional.of(object), visitedObjects, visitor);
                        }
                    }
                }
                
            }
        }
    }

    /**
     * Copies this table's records into a new builder that belongs to the given parent builder, so
     * further changes go through that builder.
     */
    @Override
    Builder newBuilder(ConfigStatusObjectTable.Builder builder) {
        return Builder.copyOf(builder, this);
    }
    
    
    /**
     * Accumulates hot standby records and offers create, rename and removal operations. It reaches
     * sibling tables through tableBuilder to create linked IPC clients and to update conditions.
     */
    public static final class Builder extends ConfigStatusSortObjectTable.Builder<HotStandby> {
        
        /**
         * Starts an empty builder under the given parent builder.
         */
        static Builder newInstance(ConfigStatusObjectTable.Builder builder) {
            return new Builder(builder);
        }
        
        /**
         * Starts a builder seeded with the records of an existing table.
         */
        static Builder copyOf(ConfigStatusObjectTable.Builder builder, HotStandbyTable source) {
            return new Builder(builder, source);
        }

        private Builder(ConfigStatusObjectTable.Builder builder) {
            super(builder);
        }

        private Builder(ConfigStatusObjectTable.Builder builder, HotStandbyTable source) {
            super(builder, source);
        }

        @Override
        public PbSort getSort() {
            return HotStandbyTable.SORT;
        }
        
        @Override
        public HotStandby createGraph(ObjectGraphOptions options) {
            // Passing the default for every reference leaves all four conditions unset and makes
            // the overload create a new IPC client for the master link.
            return createGraph(options,
                                PbDefaultable.getDefault(),
                                PbDefaultable.getDefault(),
                                PbDefaultable.getDefault(),
                                PbDefaultable.getDefault(),
                                PbDefaultable.getDefault(),
                                PbDefaultable.getDefault());    
        }
        
        /**
         * Create a hot standby object with master and slave options. Unless a master link
         * IPC client name is given, a new IPC client is created for the master link.
         */
        public HotStandby createGraph(ObjectGraphOptions options, 
                                        PbDefaultable<PbOptional<CsObjectRecordName>> masterConditionName,
                                        PbDefaultable<PbOptional<CsObjectRecordName>> masterLinkIpcClientName,
                                        PbDefaultable<PbOptional<CsObjectRecordName>> masterHandoverConditionName,
                                        PbDefaultable<PbOptional<CsObjectRecordName>> masterRecoveryConditionName,
                                        PbDefaultable<PbOptional<CsObjectRecordName>> slaveConditionName,
                                        PbDefaultable<PbOptional<CsObjectRecordName>> slaveRecoveryConditionName) {
            // Only options is null-checked; each defaultable argument is read only through
            // isDefault and get.
            PbArguments.checkNotNull(options, "options");
            
            HotStandbyOptions.Builder config = HotStandbyOptions.Builder.newInstance();           
            // This UUID is used twice: as the master's own name and as the record name of the hot
            // standby built below.
            CsObjectRecordName masterName = CsObjectRecordName.newUuidInstance();
            HotStandbyMasterOptions.Builder master = HotStandbyMasterOptions.Builder.newInstance();
            master.setXzwoName(masterName);
            // Each created graph gets its own random link identifier.
            config.setLinkIdentifier(PbIdentifier.newRandomInstance());
            // A default argument leaves the master condition unset. A non-default one is stored as
            // given, which may be an empty optional.
            if (!masterConditionName.isDefault()) {
                master.setConditionName(masterConditionName.get());
            }
            // Default case: a new IPC client graph is built with the same options through the
            // sibling builder, and the master points at its name. Otherwise the given name,
            // possibly empty, is stored and no client is created.
            if (masterLinkIpcClientName.isDefault()) {
                PbOptional<InterprocessCommunicationClient> masterLinkIpcClient = PbOptional.of(tableBuilder.interprocessCommunicationClients().createGraph(options));
                master.setLinkIpcClientName(masterLinkIpcClient.get().getName());
            } else {
                master.setLinkIpcClientName(masterLinkIpcClientName.get());
            }
            if (!masterHandoverConditionName.isDefault()) {
                master.setHandoverConditionName(masterHandoverConditionName.get());
            }
            if (!masterRecoveryConditionName.isDefault()) {
                master.setRecoveryConditionName(masterRecoveryConditionName.get());
            }
            // The master options are complete here, before the slave section is built.
            config.setMaster(master.build());
            
             HotStandbySlaveOptions.Builder slave = HotStandbySlaveOptions.Builder.newInstance();
             // The slave gets a fresh UUID name of its own, distinct from the record name taken
             // from the master.
             slave.setXzwoName(CsObjectRecordName.newUuidInstance());
             if (!slaveConditionName.isDefault()) {
                 slave.setConditionName(slaveConditionName.get());
             }
             if (!slaveRecoveryConditionName.isDefault()) {
                 slave.setRecoveryConditionName(slaveRecoveryConditionName.get());
             }
             config.setSlave(slave.build());
            
            // Record name, comment, visibility, enabled flag and generated-by metadata come from
            // masterName and options. The config holds both master and slave sections.
            HotStandby object = HotStandby.Builder.newInstance(masterName)
                                    .setComment(options.getComment())
                                    .setVisible(options.isVisible())
                                    .setEnabled(options.isEnabled())
                                    .setAnynodefeMetaData(HotStandbyAnynodefeMetaData.Builder.newInstance().
                                                              setGeneratedBy(options.getGeneratedBy()).
                                                              build()).
                                                                setConfig(config.build()).build();
            // The record is registered in this builder before being returned, so later replace
            // calls see it.
            add(object);
            return object;
        }
        
        
        /**
         * Makes a bare record with a fresh UUID name, no config and no metadata, so it references
         * no other object.
         */
        @Override
        public HotStandby createDetached(String comment,
                                          boolean visible,
                                          boolean enabled) {
            // Only comment can be null-checked; the two flags are primitives.
            PbArguments.checkNotNull(comment, "comment");             

            HotStandby object = HotStandby.Builder.newInstance(CsObjectRecordName.newUuidInstance()).
                                                    setComment(comment).
                                                    setVisible(visible).
                                                    setEnabled(enabled).
                                                    build();
            add(object);
            return object;
        }


        /**
         * Repoints every master whose condition name equals oldName. Example: oldName of(A) and
         * newName empty clear the condition on masters that named A; masters naming B, and records
         * without a master, are left as they are. Equal arguments return at once, which also
         * covers a call with the same name twice.
         */
        public void replaceMasterConditionName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            
            if (newName.equals(oldName)) {
                return;
            }
            
            for(HotStandby object : this) {
                if (object.getConfig().getMaster().isPresent()) {
                    HotStandbyMasterOptions master = object.getConfig().getMaster().get();
                    if (master.getConditionName().equals(oldName)) {
                        // Records are rebuilt from the inside out, master into config into record,
                        // because the record holds the config and the config holds the master.
                        master = master.newBuilder().setConditionName(newName).build();
                        HotStandbyOptions options = object.getConfig().newBuilder().setMaster(master).build();
                        object = object.newBuilder().setConfig(options).build();
                        // Only the config changes, so the rebuilt record is put back under its
                        // existing name.
                        replace(object);
                    }
                }
            }
        }
        
        /**
         * Clearing is a rename to an empty optional, so masters that pointed at name end with no
         * condition.
         */
        public void removeMasterConditionName(CsObjectRecordName name) {
            replaceMasterConditionName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Same pattern as the condition rename, but it matches and rewrites the master's link IPC
         * client name.
         */
        public void replaceMasterLinkIpcClientName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            
            if (newName.equals(oldName)) {
                return;
            }
            
            for(HotStandby object : this) {
                if (object.getConfig().getMaster().isPresent()) {
                    HotStandbyMasterOptions master = object.getConfig().getMaster().get();
                    if (master.getLinkIpcClientName().equals(oldName)) {
                        master = master.newBuilder().setLinkIpcClientName(newName).build();
                        HotStandbyOptions options = object.getConfig().newBuilder().setMaster(master).build();
                        object = object.newBuilder().setConfig(options).build();
                        replace(object);
                    }
                }
            }
        }        
        
        /**
         * Leaves matching masters with no link client name. This can also clear a name that
         * createGraph filled in automatically.
         */
        public void removeMasterLinkIpcClientName(CsObjectRecordName name) {
            replaceMasterLinkIpcClientName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Same pattern, applied to the master's handover condition name.
         */
        public void replaceMasterHandoverConditionName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            
            if (newName.equals(oldName)) {
                return;
            }
            
            for(HotStandby object : this) {
                if (object.getConfig().getMaster().isPresent()) {
                    HotStandbyMasterOptions master = object.getConfig().getMaster().get();
                    if (master.getHandoverConditionName().equals(oldName)) {
                        master = master.newBuilder().setHandoverConditionName(newName).build();
                        HotStandbyOptions options = object.getConfig().newBuilder().setMaster(master).build();
                        object = object.newBuilder().setConfig(options).build();
                        replace(object);
                    }
                }
            }
        }
        
        /**
         * Clears the handover condition on every master that named it.
         */
        public void removeMasterHandoverConditionName(CsObjectRecordName name) {
            replaceMasterHandoverConditionName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Same pattern, applied to the master's recovery condition name.
         */
        public void replaceMasterRecoveryConditionName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            
            if (newName.equals(oldName)) {
                return;
            }
            
            for(HotStandby object : this) {
                if (object.getConfig().getMaster().isPresent()) {
                    HotStandbyMasterOptions master = object.getConfig().getMaster().get();
                    if (master.getRecoveryConditionName().equals(oldName)) {
                        master = master.newBuilder().setRecoveryConditionName(newName).build();
                        HotStandbyOptions options = object.getConfig().newBuilder().setMaster(master).build();
                        object = object.newBuilder().setConfig(options).build();
                        replace(object);
                    }
                }
            }
        }
        
        /**
         * Clears the recovery condition on every master that named it.
         */
        public void removeMasterRecoveryConditionName(CsObjectRecordName name) {
            replaceMasterRecoveryConditionName(PbOptional.of(name), PbOptional.empty());
        }
        
        /**
         * Same pattern on the slave section: records without slave options are skipped, and only
         * the slave is rebuilt into the config.
         */
        public void replaceSlaveConditionName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            
            if (newName.equals(oldName)) {
                return;
            }
            
            for(HotStandby object : this) {
                if (object.getConfig().getSlave().isPresent()) {
                    HotStandbySlaveOptions slave = object.getConfig().getSlave().get();
                    if (slave.getConditionName().equals(oldName)) {
                        slave = slave.newBuilder().setConditionName(newName).build();
                        HotStandbyOptions options = object.getConfig().newBuilder().setSlave(slave).build();
                        object = object.newBuilder().setConfig(options).build();
                        replace(object);
                    }
                }
            }
        }
        
        /**
         * Clears the slave condition on every slave that named it.
         */
        public void removeSlaveConditionName(CsObjectRecordName name) {
            replaceSlaveConditionName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Same pattern, applied to the slave's recovery condition name.
         */
        public void replaceSlaveRecoveryConditionName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            
            if (newName.equals(oldName)) {
                return;
            }
            
            for(HotStandby object : this) {
                if (object.getConfig().getSlave().isPresent()) {
                    HotStandbySlaveOptions slave = object.getConfig().getSlave().get();
                    if (slave.getRecoveryConditionName().equals(oldName)) {
                        slave = slave.newBuilder().setRecoveryConditionName(newName).build();
                        HotStandbyOptions options = object.getConfig().newBuilder().setSlave(slave).build();
                        object = object.newBuilder().setConfig(options).build();
                        replace(object);
                    }
                }
            }
        }
        
        /**
         * Clears the slave recovery condition on every slave that named it.
         */
        public void removeSlaveRecoveryConditionName(CsObjectRecordName name) {
            replaceSlaveRecoveryConditionName(PbOptional.of(name), PbOptional.empty());
        }
        
        /**
         * When a hot standby is removed, the conditions builder clears its name wherever it
         * appears as operand A or B. This covers both plain and hysteresis ruleset rules.
         * Conditions are the only table updated here.
         */
        @Override
        public void removeReferences(CsObjectRecordName name) {
            tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name); 
        }

        @Override
        public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
            // Both names are wrapped as present optionals, so a rename rewrites the four operand
            // slots and never clears them.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
            tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
        }

        /**
         * Binds this builder's records to the finished parent table; the private constructor is
         * only reachable from here.
         */
        @Override
        HotStandbyTable build(ConfigStatusObjectTable table) {
            return new HotStandbyTable(table, this);
        }

    }

}
