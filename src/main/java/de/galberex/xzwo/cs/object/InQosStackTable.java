/*
 * Keeps the InQosStack records of a CsObjectTable and answers which other records point at a given
 * stack by name. Each add method scans one sort of the enclosing table for a stack-name field
 * equal to the stack's name and appends the matches to a caller-supplied builder, while each get
 * method wraps that scan in a fresh builder. addReferencingObjects chains the inherited lookup
 * with all five scans. The nested Builder keeps other sorts consistent when a stack is removed or
 * renamed by clearing or rewriting every field that can hold its name.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.in.qos.InQosStack;
import de.galberex.xzwo.ipc.client.IpcClient;
import de.galberex.xzwo.ipc.server.IpcServer;
import de.galberex.xzwo.mns.MnsNetworkOptions;
import de.galberex.xzwo.mns.MnsStack;
import de.galberex.xzwo.mns.teams.MnsTeamsDomain;
import de.galberex.xzwo.sipst.SipstStack;

import java.util.HashSet;

public final class InQosStackTable extends CsSortObjectTable<InQosStack> {
    /**
     * Same value as InQosStack.SORT, so the table and its builder both report the sort the records
     * carry.
     */
    public static final PbSort SORT = InQosStack.SORT;

    private InQosStackTable(CsObjectTable table, Builder builder) {
        super(table, builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    /**
     * Matches an MNS stack only when its network options hold a stack name and that name equals
     * the given stack's name; stacks with no name set are skipped. The scan is linear over every
     * MNS stack in the enclosing table, and anything already in the builder stays there.
     */
    public void addByNetworkOptionsInQosStackNameReferencingMnsStacks(InQosStack object, CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (MnsStack referencingObject : table.mnsStacks()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getNetworkOptions().getInQosStackName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.mnsStacks().add(referencingObject);
            }
        }
    }

    /**
     * A new builder is used so the built table holds only the MNS stacks found by this one scan.
     */
    public CsObjectTable getByNetworkOptionsInQosStackNameReferencingMnsStacks(InQosStack object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByNetworkOptionsInQosStackNameReferencingMnsStacks(object, builder);
        return builder.build();
    }

    /**
     * The stack name here sits two optionals deep, first the internal network options and then the
     * name inside them, so both must be present for a domain to match.
     */
    public void addByInternalNetworkOptionsInQosStackNameReferencingMnsTeamsDomains(InQosStack object, CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (MnsTeamsDomain referencingObject : table.mnsTeamsDomains()) {
            PbOptional<MnsNetworkOptions> internalNetworkOptions = referencingObject.getConfig().getInternalNetworkOptions();
            // A domain without internal network options cannot name a stack, so it is passed over
            // rather than read.
            if (!internalNetworkOptions.isPresent()) continue;
            PbOptional<CsObjectRecordName> name = internalNetworkOptions.get().getInQosStackName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.mnsTeamsDomains().add(referencingObject);
            }
        }
    }

    public CsObjectTable getByInternalNetworkOptionsInQosStackNameReferencingMnsTeamsDomains(InQosStack object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByInternalNetworkOptionsInQosStackNameReferencingMnsTeamsDomains(object, builder);
        return builder.build();
    }

    /**
     * Same name test as the other scans, applied to the stack-name field directly on each IPC
     * client's config.
     */
    public void addByInQosStackNameReferencingIpcClients(InQosStack object, CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (IpcClient referencingObject : table.ipcClients()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getInQosStackName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.ipcClients().add(referencingObject);
            }
        }
    }

    public CsObjectTable getByInQosStackNameReferencingIpcClients(InQosStack object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByInQosStackNameReferencingIpcClients(object, builder);
        return builder.build();
    }

    /**
     * Same name test as for IPC clients, but over the table's IPC servers.
     */
    public void addByInQosStackNameReferencingIpcServers(InQosStack object, CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (IpcServer referencingObject : table.ipcServers()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getInQosStackName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.ipcServers().add(referencingObject);
            }
        }
    }

    public CsObjectTable getByInQosStackNameReferencingIpcServers(InQosStack object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByInQosStackNameReferencingIpcServers(object, builder);
        return builder.build();
    }

    /**
     * For SIPST stacks the name is read from the transport options, not the network options, which
     * matches the field that the Builder clears and rewrites for this sort.
     */
    public void addByInQosStackNameReferencingSipstStacks(InQosStack object, CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (SipstStack referencingObject : table.sipstStacks()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getTransportOptions().getInQosStackName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.sipstStacks().add(referencingObject);
            }
        }
    }

    public CsObjectTable getByInQosStackNameReferencingSipstStacks(InQosStack object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByInQosStackNameReferencingSipstStacks(object, builder);
        return builder.build();
    }

    /**
     * Runs the inherited lookup first and then all five name scans into the same builder, so the
     * result is the union of every record found to point at the stack.
     */
    @Override
    public void addReferencingObjects(InQosStack object, CsObjectTable.Builder builder) {
        super.addReferencingObjects(object, builder);

        addByInternalNetworkOptionsInQosStackNameReferencingMnsTeamsDomains(object, builder);
        addByInQosStackNameReferencingIpcClients(object, builder);
        addByInQosStackNameReferencingIpcServers(object, builder);
        addByNetworkOptionsInQosStackNameReferencingMnsStacks(object, builder);
        addByInQosStackNameReferencingSipstStacks(object, builder);
    }

    @Override
    public void traverse(InQosStack object, PbOptional<CsObjectRecord<?>> parent, HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        if (!visitedObjects.contains(object.getName())) {
            visitedObjects.add(object.getName());
            visitor.visit(parent, object);
        }
    }

    /**
     * Seeds a builder with this table's current records, tied to the given table builder so that
     * later removes and renames can reach the other sorts.
     */
    Builder newBuilder(CsObjectTable.Builder tableBuilder) {
        return Builder.copyOf(tableBuilder, this);
    }

    public static final class Builder extends CsSortObjectTable.Builder<InQosStack> {
        static Builder newInstance(CsObjectTable.Builder tableBuilder) {
            return new Builder(tableBuilder);
        }

        static Builder copyOf(CsObjectTable.Builder tableBuilder, InQosStackTable source) {
            return new Builder(tableBuilder, source);
        }

        private Builder(CsObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(CsObjectTable.Builder tableBuilder, InQosStackTable source) {
            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort() {
            return SORT;
        }

        /**
         * Clears this name from every field that can refer to a stack. Besides the five fields the
         * lookups scan, this also covers operands A and B of condition rulesets and of hysteresis
         * rulesets. Those condition fields are not searched by addReferencingObjects, so they are
         * handled only here.
         */
        @Override
        public void removeReferences(CsObjectRecordName name) {
            tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);

            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);

            tableBuilder.mnsTeamsDomains().removeInternalNetworkOptionsInQosStackName(name);

            tableBuilder.ipcClients().removeInQosStackName(name);
            tableBuilder.ipcServers().removeInQosStackName(name);

            tableBuilder.mnsStacks().removeNetworkOptionsInQosStackName(name);

            tableBuilder.sipstStacks().removeTransportOptionsInQosStackName(name);
        }

        /**
         * Rewrites the same set of fields as removeReferences, so any field that can name a stack
         * follows a rename. Both names are wrapped as present optionals because the target
         * builders' replace methods take optionals.
         */
        @Override
        public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

            tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);

            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);

            tableBuilder.mnsTeamsDomains().replaceInternalNetworkOptionsInQosStackName(optOldName, optNewName);

            tableBuilder.ipcClients().replaceInQosStackName(optOldName, optNewName);
            tableBuilder.ipcServers().replaceInQosStackName(optOldName, optNewName);

            tableBuilder.mnsStacks().replaceNetworkOptionsInQosStackName(optOldName, optNewName);

            tableBuilder.sipstStacks().replaceTransportOptionsInQosStackName(optOldName, optNewName);
        }

        @Override
        InQosStackTable build(CsObjectTable table) {
            return new InQosStackTable(table, this);
        }
    }
}
