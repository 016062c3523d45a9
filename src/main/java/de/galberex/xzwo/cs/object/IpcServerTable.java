/*
 * Holds the IPC server rows of a CsObjectTable and follows their links to other records. traverse
 * walks forward from a server to its input stack, ins stack, input filter and input QoS stack,
 * using a visited-name set shared across tables so repeated names are skipped. The nested Builder
 * changes rows by rebuilding a server with new options and passing it to replace, one method pair
 * per referenced name field. When a server name is deleted or renamed, the Builder pushes the
 * change into condition rulesets and capis domains through the shared tableBuilder.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.in.InStack;
import de.galberex.xzwo.in.filter.InFilter;
import de.galberex.xzwo.in.qos.InQosStack;
import de.galberex.xzwo.ins.stack.InsStack;
import de.galberex.xzwo.ipc.server.IpcServer;
import de.galberex.xzwo.ipc.server.IpcServerOptions;

import java.util.HashSet;
import java.util.Iterator;

/**
 * A table of IPC servers.
 */
public final class IpcServerTable extends CsSortObjectTable<IpcServer> {

    /**
     * Reuses the record type's sort so table, Builder and records report the same sort.
     */
    public static final PbSort SORT = IpcServer.SORT;

    /**
     * Private; tables are created only by Builder.build.
     */
    private IpcServerTable(CsObjectTable table, Builder builder) {
        super(table, builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    @Override
    public void traverse(
            IpcServer object,
            PbOptional<CsObjectRecord<?>> parent,
            HashSet<CsObjectRecordName> visitedObjects,
            CsObjectRecordVisitor visitor
    ) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // A name already in the set ends the walk before the visitor runs, which stops cycles
        // across tables sharing the set.
        if (visitedObjects.contains(object.getName())) {
            return;
        }

        // Recorded before the visitor call, so a server the visitor declines is still not
        // revisited in this traversal.
        visitedObjects.add(object.getName());
        // On true, each config name is looked up in its table; empty or unknown names give empty
        // and that branch is skipped. The server is passed as parent, in the order in stack, ins
        // stack, in filter, QoS stack.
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
     * The copy is bound to the given table builder, so reference edits reach sibling tables of the
     * same build.
     */
    Builder newBuilder(CsObjectTable.Builder tableBuilder) {
        return Builder.copyOf(tableBuilder, this);
    }

    /**
     * Mutable counterpart of the table, holding IpcServer rows and the shared tableBuilder.
     */
    public static final class Builder extends CsSortObjectTable.Builder<IpcServer> {

        /**
         * Creates a new table builder.
         */
        static Builder newInstance(CsObjectTable.Builder tableBuilder) {
            return new Builder(tableBuilder);
        }

        /**
         * Creates a new table builder which contains all table rows from the given source table.
         */
        static Builder copyOf(CsObjectTable.Builder tableBuilder, IpcServerTable source) {
            return new Builder(tableBuilder, source);
        }

        private Builder(CsObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(CsObjectTable.Builder tableBuilder, IpcServerTable source) {
            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort() {
            return IpcServerTable.SORT;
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

            // Optionals are compared, so equal names, or both empty, return early without
            // rebuilding any server.
            if (newName.equals(oldName)) {
                return;
            }

            // Each server whose in-stack name equals oldName is rebuilt; with oldName "s1" and
            // newName "s2", its options are rebuilt pointing at "s2" and passed to replace, while
            // other servers are untouched.
            for (Iterator<IpcServer> it = this.iterator(); it.hasNext(); ) {
                IpcServer obj = it.next();
                if (obj.getConfig().getInStackName().equals(oldName)) {
                    // Options and record are rebuilt through their builders from the current
                    // config, setting only this one name.
                    IpcServerOptions newOptions = obj.getConfig().newBuilder().setInStackName(newName).build();
                    obj = obj.newBuilder().setConfig(newOptions).build();
                    replace(obj);
                }
            }
        }

        /**
         * Sets the referenced input stack name to empty.
         */
        public void removeInStackName(CsObjectRecordName name) {
            // Removal is a replace to empty, leaving matching servers with no in-stack reference.
            replaceInStackName(PbOptional.of(name), PbOptional.empty());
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

            for (Iterator<IpcServer> it = this.iterator(); it.hasNext(); ) {
                IpcServer obj = it.next();
                // Same rebuild-and-replace step for the ins stack name field.
                if (obj.getConfig().getInsStackName().equals(oldName)) {
                    IpcServerOptions newOptions = obj.getConfig().newBuilder().setInsStackName(newName).build();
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
         * Replaces the referenced input QoS stack name.
         */
        public void replaceInQosStackName(
                PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName
        ) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }

            for (Iterator<IpcServer> it = this.iterator(); it.hasNext(); ) {
                IpcServer obj = it.next();
                // Same step for the input QoS stack name field.
                if (obj.getConfig().getInQosStackName().equals(oldName)) {
                    IpcServerOptions newOptions = obj.getConfig().newBuilder().setInQosStackName(newName).build();
                    obj = obj.newBuilder().setConfig(newOptions).build();
                    replace(obj);
                }
            }
        }

        /**
         * Sets the referenced input QoS stack name to empty.
         */
        public void removeInQosStackName(CsObjectRecordName name) {
            replaceInQosStackName(PbOptional.of(name), PbOptional.empty());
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

            for (Iterator<IpcServer> it = this.iterator(); it.hasNext(); ) {
                IpcServer obj = it.next();
                // Same step for the input filter name; an empty filter name matches only an empty
                // oldName.
                if (obj.getConfig().getInFilterName().equals(oldName)) {
                    IpcServerOptions newOptions = obj.getConfig().newBuilder().setInFilterName(newName).build();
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
            // Runs when a server name is deleted: clears it from condition ruleset operands A and
            // B, plain and hysteresis, then from capis domains, through the shared tableBuilder.
            tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);

            tableBuilder.capisDomains().removeIpcServerName(name);
        }

        /**
         * Replaces all references to the old name with the new name.
         */
        @Override
        public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
            // Names are wrapped as present optionals for the sibling replace methods; only
            // references equal to oldName change.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
            tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);

            tableBuilder.capisDomains().replaceIpcServerName(optOldName, optNewName);
        }

        @Override
        IpcServerTable build(CsObjectTable table) {
            // Hands the owning table and this builder's rows to the private constructor.
            return new IpcServerTable(table, this);
        }

    }

}
