/*
 * Holds the IPC client rows of a CsObjectTable and answers questions about how they link to other
 * records. Reverse lookups scan the shared table's AN standby masters and TELUCMA stacks for
 * configs whose name field equals a client's name, and collect the matches into a
 * CsObjectTable.Builder; addReferencingObjects merges these with the superclass's results.
 * traverse walks forward from a client to its input stack, ins stack, input filter and input QoS
 * stack, sharing one visited-name set across tables. The nested Builder edits rows by rebuilding a
 * client with new options and calling replace, and pushes deletions or renames of a client name
 * into conditions, standby masters and TELUCMA stacks through the shared tableBuilder.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.an_standby.master.AnStandbyMaster;
import de.galberex.xzwo.in.InStack;
import de.galberex.xzwo.in.filter.InFilter;
import de.galberex.xzwo.in.qos.InQosStack;
import de.galberex.xzwo.ins.stack.InsStack;
import de.galberex.xzwo.ipc.client.IpcClient;
import de.galberex.xzwo.ipc.client.IpcClientOptions;
import de.galberex.xzwo.telucma.TelucmaStack;

import java.util.HashSet;
import java.util.Iterator;

/**
 * A table of IPC clients.
 */
public final class IpcClientTable extends CsSortObjectTable<IpcClient> {

    /**
     * Reuses the record type's sort so the table, its Builder and the IpcClient records all report
     * the same sort.
     */
    public static final PbSort SORT = IpcClient.SORT;

    /**
     * Private, so instances come only from Builder.build, which passes the owning table and the
     * builder holding the rows.
     */
    private IpcClientTable(CsObjectTable table, Builder builder) {
        super(table, builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    /**
     * Adds all AN standby masters to the builder which reference the given IPC client.
     */
    public void addByLinkIpcClientNameReferencingAnStandbyMasters(IpcClient object, CsObjectTable.Builder builder) {
        // Both arguments must be non-null; results are added to the caller's builder instead of
        // being returned, so several lookups can fill one builder.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // Scans every standby master in the shared table. A master whose link name is empty never
        // matches; for client "c1", only masters whose link name is present and equal to "c1" are
        // added.
        for (AnStandbyMaster obj : table.anStandbyMasters()) {
            PbOptional<CsObjectRecordName> name = obj.getConfig().getLinkIpcClientName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.anStandbyMasters().add(obj);
            }
        }
    }

    /**
     * Returns all AN standby masters which reference the given IPC client.
     */
    public CsObjectTable getByLinkIpcClientNameReferencingAnStandbyMasters(IpcClient object) {
        // A fresh builder per call means the returned table holds only the matching masters and no
        // other rows.
        CsObjectTable.Builder b = CsObjectTable.Builder.newInstance();
        addByLinkIpcClientNameReferencingAnStandbyMasters(object, b);
        return b.build();
    }

    /**
     * Adds all TELUCMA stacks to the builder which reference the given IPC client.
     */
    public void addByIpcClientNameReferencingTelucmaStacks(IpcClient object, CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // Same scan as for standby masters, but over TELUCMA stacks and their client name field;
        // empty names never match.
        for (TelucmaStack obj : table.telucmaStacks()) {
            PbOptional<CsObjectRecordName> name = obj.getConfig().getIpcClientName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.telucmaStacks().add(obj);
            }
        }
    }

    /**
     * Returns all TELUCMA stacks which reference the given IPC client.
     */
    public CsObjectTable getByIpcClientNameReferencingTelucmaStacks(IpcClient object) {
        // Fresh builder, so the result contains only the TELUCMA stacks that point at this client.
        CsObjectTable.Builder b = CsObjectTable.Builder.newInstance();
        addByIpcClientNameReferencingTelucmaStacks(object, b);
        return b.build();
    }

    @Override
    public void addReferencingObjects(IpcClient object, CsObjectTable.Builder builder) {
        // The superclass adds its own referencers first; the two reverse lookups then add to the
        // same builder, so one builder collects every referencer this table knows of.
        super.addReferencingObjects(object, builder);
        addByLinkIpcClientNameReferencingAnStandbyMasters(object, builder);
        addByIpcClientNameReferencingTelucmaStacks(object, builder);
    }

    @Override
    public void traverse(
            IpcClient object,
            PbOptional<CsObjectRecord<?>> parent,
            HashSet<CsObjectRecordName> visitedObjects,
            CsObjectRecordVisitor visitor
    ) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // A name already in the set ends the walk before the visitor runs, which stops cycles and
        // repeat visits across all tables that share the set.
        if (visitedObjects.contains(object.getName())) {
            return;
        }

        // The name is recorded before the visitor is called, so a client the visitor declines is
        // still not visited again during this traversal.
        visitedObjects.add(object.getName());
        // The visitor returning true means descend into referenced records; false stops here. Each
        // config name is looked up in its table, an empty or unknown name yields empty and that
        // branch is skipped, and the client is passed as parent in the order in stack, ins stack,
        // in filter, QoS stack.
        if (visitor.visit(parent, object)) {
            // Traverse through all referenced stacks and filters
            PbOptional<InStack> inStack = table.inStacks().get(object.getConfig().getInStackName());
            if (inStack.isPresent()) {
                table.inStacks().traverse(inStack.get(), PbOptional.of(object), visitedObjects, visitor);
            }

            PbOptional<InsStack> insStack = table.insStacks().get(object.getConfig().getInsStackName());
            if (insStack.isPresent()) {
                table.insStacks().traverse(insStack.get(), PbOptional.of(object), visitedObjects, visitor);
            }

            PbOptional<InFilter> inFilter = table.inFilters().get(object.getConfig().getInFilterName());
            if (inFilter.isPresent()) {
                table.inFilters().traverse(inFilter.get(), PbOptional.of(object), visitedObjects, visitor);
            }

            PbOptional<InQosStack> inQosStack = table.inQosStacks().get(object.getConfig().getInQosStackName());
            if (inQosStack.isPresent()) {
                table.inQosStacks().traverse(inQosStack.get(), PbOptional.of(object), visitedObjects, visitor);
            }
        }
    }

    /**
     * The copy is bound to the given table builder, so reference edits made through it reach the
     * sibling table builders of the same build.
     */
    Builder newBuilder(CsObjectTable.Builder tableBuilder) {
        return Builder.copyOf(tableBuilder, this);
    }

    /**
     * Mutable counterpart of the table: holds IpcClient rows plus the shared tableBuilder used to
     * change records in other tables.
     */
    public static final class Builder extends CsSortObjectTable.Builder<IpcClient> {

        /**
         * Creates a new table builder.
         */
        static Builder newInstance(CsObjectTable.Builder tableBuilder) {
            return new Builder(tableBuilder);
        }

        /**
         * Creates a new table builder which contains all table rows from the given source table.
         */
        static Builder copyOf(CsObjectTable.Builder tableBuilder, IpcClientTable source) {
            return new Builder(tableBuilder, source);
        }

        private Builder(CsObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(CsObjectTable.Builder tableBuilder, IpcClientTable source) {
            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort() {
            return IpcClientTable.SORT;
        }

        /**
         * Replaces the referenced input stack name.
         */
        public void replaceInStackName(
                PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName
        ) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            // Optionals are compared, so both empty or both the same name return early and no
            // record is rebuilt.
            if (newName.equals(oldName)) {
                return;
            }

            // Each client whose in-stack name equals oldName is rebuilt; with oldName "s1" and
            // newName "s2", a client pointing at "s1" gets options pointing at "s2" and is passed
            // to replace, while clients pointing elsewhere are untouched.
            for (Iterator<IpcClient> it = this.iterator(); it.hasNext(); ) {
                IpcClient obj = it.next();
                if (obj.getConfig().getInStackName().equals(oldName)) {
                    // Options and record are rebuilt through their builders, starting from the
                    // current config, and only the in-stack name is set.
                    IpcClientOptions newOptions = obj.getConfig().newBuilder().setInStackName(newName).build();
                    obj = obj.newBuilder().setConfig(newOptions).build();
                    replace(obj);
                }
            }
        }

        /**
         * Sets the referenced input stack name to empty.
         */
        public void removeInStackName(CsObjectRecordName name) {
            // Removal is a replace to empty, so every client that pointed at name is left with no
            // in-stack reference.
            replaceInStackName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Replaces the referenced input QoS stack name.
         */
        public void replaceInQosStackName(
                PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName
        ) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            // Early return when names are equal, same as for the in-stack field.
            if (newName.equals(oldName)) {
                return;
            }

            for (Iterator<IpcClient> it = this.iterator(); it.hasNext(); ) {
                IpcClient obj = it.next();
                // Same rebuild-and-replace step, applied to the input QoS stack name field.
                if (obj.getConfig().getInQosStackName().equals(oldName)) {
                    IpcClientOptions newOptions = obj.getConfig().newBuilder().setInQosStackName(newName).build();
                    obj = obj.newBuilder().setConfig(newOptions).build();
                    replace(obj);
                }
            }
        }

        /**
         * Sets the referenced input QoS stack name to empty.
         */
        public void removeInQosStackName(CsObjectRecordName name) {
            // Clients pointing at name end with an empty QoS stack reference.
            replaceInQosStackName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Replaces the referenced ins stack name.
         */
        public void replaceInsStackName(
                PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName
        ) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }

            for (Iterator<IpcClient> it = this.iterator(); it.hasNext(); ) {
                IpcClient obj = it.next();
                // Same rebuild-and-replace step for the ins stack name; other config fields are
                // set only through the config builder.
                if (obj.getConfig().getInsStackName().equals(oldName)) {
                    IpcClientOptions newOptions = obj.getConfig().newBuilder().setInsStackName(newName).build();
                    obj = obj.newBuilder().setConfig(newOptions).build();
                    replace(obj);
                }
            }
        }

        /**
         * Sets the referenced ins stack name to empty.
         */
        public void removeInsStackName(CsObjectRecordName name) {
            replaceInsStackName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Replaces the referenced input filter name.
         */
        public void replaceInFilterName(
                PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName
        ) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }

            for (Iterator<IpcClient> it = this.iterator(); it.hasNext(); ) {
                IpcClient obj = it.next();
                // Same step for the input filter name; a client with an empty filter name only
                // matches when oldName is also empty.
                if (obj.getConfig().getInFilterName().equals(oldName)) {
                    IpcClientOptions newOptions = obj.getConfig().newBuilder().setInFilterName(newName).build();
                    obj = obj.newBuilder().setConfig(newOptions).build();
                    replace(obj);
                }
            }
        }

        /**
         * Sets the referenced input filter name to empty.
         */
        public void removeInFilterName(CsObjectRecordName name) {
            replaceInFilterName(PbOptional.of(name), PbOptional.empty());
        }

        @Override
        public void removeReferences(CsObjectRecordName name) {
            // Runs when a client name is deleted: clears it from condition ruleset operands A and
            // B, plain and hysteresis, then from standby master link names and TELUCMA client
            // names, all through the shared tableBuilder.
            tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);

            tableBuilder.anStandbyMasters().removeLinkIpcClientName(name);

            tableBuilder.telucmaStacks().removeIpcClientName(name);
        }

        /**
         * Replaces all references to the old name with the new name.
         */
        @Override
        public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
            // Both names are wrapped as present optionals because the sibling replace methods
            // compare optional names; only references equal to oldName change.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
            tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);

            tableBuilder.anStandbyMasters().replaceLinkIpcClientName(optOldName, optNewName);

            tableBuilder.telucmaStacks().replaceIpcClientName(optOldName, optNewName);
        }

        @Override
        IpcClientTable build(CsObjectTable table) {
            // Hands the owning table and this builder's rows to the private constructor.
            return new IpcClientTable(table, this);
        }

    }

}
