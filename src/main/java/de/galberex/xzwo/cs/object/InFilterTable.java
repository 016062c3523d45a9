/*
 * Holds the InFilter records of a shared object table and finds the records that refer to a filter
 * by name. MNS stacks and MNS teams domains refer through network options, SIP stacks through
 * transport options, and IPC clients and servers through their own config. Each lookup has an add
 * form that appends hits to a caller's builder and a get form that returns a table of only those
 * hits. addReferencingObjects chains all five add forms after the inherited ones. Traversal walks
 * from a filter to the IN stack it names, and the nested Builder edits that stack reference and
 * propagates removal or rename of a filter to every sort that can name one.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.in.InStack;
import de.galberex.xzwo.in.filter.InFilter;
import de.galberex.xzwo.in.filter.InFilterOptions;
import de.galberex.xzwo.ipc.client.IpcClient;
import de.galberex.xzwo.ipc.server.IpcServer;
import de.galberex.xzwo.mns.MnsNetworkOptions;
import de.galberex.xzwo.mns.MnsStack;
import de.galberex.xzwo.mns.teams.MnsTeamsDomain;
import de.galberex.xzwo.sipst.SipstStack;

import java.util.HashSet;

public final class InFilterTable extends CsSortObjectTable<InFilter> {

    /**
     * Shares InFilter's sort, so table and records agree on it.
     */
    public static final PbSort SORT = InFilter.SORT;

    private InFilterTable(final CsObjectTable table, final Builder builder) {
        super(table, builder);
    }

    @Override
    public PbSort getSort() {

        return SORT;
    }

    /**
     * Appends each MNS stack whose network options name this filter to the builder. An empty
     * option never matches, and the builder keeps what it already held.
     */
    public void addByNetworkOptionsInFilterNameReferencingMnsStacks(final InFilter object, final CsObjectTable.Builder builder) {

        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (final MnsStack referencingObject : table.mnsStacks()) {

            final PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getNetworkOptions().getInFilterName();

            if (name.isPresent() && object.getName().equals(name.get())) {

                builder.mnsStacks().add(referencingObject);
            }
        }
    }

    /**
     * Collects into a fresh builder, so the returned table holds only these MNS stacks.
     */
    public CsObjectTable getByNetworkOptionsInFilterNameReferencingMnsStacks(final InFilter object) {

        final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();

        addByNetworkOptionsInFilterNameReferencingMnsStacks(object, builder);

        return builder.build();
    }

    /**
     * Scans MNS teams domains, whose filter name sits inside optional internal network options.
     */
    public void addByInternalNetworkOptionsInFilterNameReferencingMnsTeamsDomains(final InFilter object, final CsObjectTable.Builder builder) {

        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (final MnsTeamsDomain referencingObject : table.mnsTeamsDomains()) {

            final PbOptional<MnsNetworkOptions> internalNetworkOptions = referencingObject.getConfig().getInternalNetworkOptions();

            // Domains without internal network options are skipped before the filter name is read.
            if (!internalNetworkOptions.isPresent()) {

                continue;
            }

            final PbOptional<CsObjectRecordName> name = internalNetworkOptions.get().getInFilterName();

            if (name.isPresent() && object.getName().equals(name.get())) {

                builder.mnsTeamsDomains().add(referencingObject);
            }
        }
    }

    public CsObjectTable getByInternalNetworkOptionsInFilterNameReferencingMnsTeamsDomains(final InFilter object) {

        final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();

        addByInternalNetworkOptionsInFilterNameReferencingMnsTeamsDomains(object, builder);

        return builder.build();
    }

    /**
     * SIP stacks are matched on the filter name in their transport options rather than their
     * network options.
     */
    public void addByTransportOptionsInFilterNameReferencingSipstStacks(final InFilter object, final CsObjectTable.Builder builder) {

        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (final SipstStack referencingObject : table.sipstStacks()) {

            final PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getTransportOptions().getInFilterName();

            if (name.isPresent() && object.getName().equals(name.get())) {

                builder.sipstStacks().add(referencingObject);
            }
        }
    }

    public CsObjectTable getByTransportOptionsInFilterNameReferencingSipstStacks(final InFilter object) {

        final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();

        addByTransportOptionsInFilterNameReferencingSipstStacks(object, builder);

        return builder.build();
    }

    /**
     * IPC clients carry the filter name directly in their config, with no options level in
     * between.
     */
    public void addByInFilterNameReferencingIpcClients(final InFilter object, final CsObjectTable.Builder builder) {

        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (final IpcClient referencingObject : table.ipcClients()) {

            final PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getInFilterName();

            if (name.isPresent() && object.getName().equals(name.get())) {

                builder.ipcClients().add(referencingObject);
            }
        }
    }

    public CsObjectTable getByInFilterNameReferencingIpcClients(final InFilter object) {

        final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();

        addByInFilterNameReferencingIpcClients(object, builder);

        return builder.build();
    }

    /**
     * IPC servers are matched the same way, and this lookup also backs isIpcAccessRelatedObject.
     */
    public void addByInFilterNameReferencingIpcServers(final InFilter object, final CsObjectTable.Builder builder) {

        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (final IpcServer referencingObject : table.ipcServers()) {

            final PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getInFilterName();

            if (name.isPresent() && object.getName().equals(name.get())) {

                builder.ipcServers().add(referencingObject);
            }
        }
    }

    public CsObjectTable getByInFilterNameReferencingIpcServers(final InFilter object) {

        final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();

        addByInFilterNameReferencingIpcServers(object, builder);

        return builder.build();
    }

    /**
     * Runs the inherited collection first, then feeds all five lookups into the same builder. The
     * result therefore mixes MNS stacks, teams domains, SIP stacks, IPC clients and IPC servers,
     * each in its own sort section.
     */
    @Override
    public void addReferencingObjects(final InFilter object, final CsObjectTable.Builder builder) {

        super.addReferencingObjects(object, builder);

        addByNetworkOptionsInFilterNameReferencingMnsStacks(object, builder);
        addByInternalNetworkOptionsInFilterNameReferencingMnsTeamsDomains(object, builder);
        addByTransportOptionsInFilterNameReferencingSipstStacks(object, builder);
        addByInFilterNameReferencingIpcClients(object, builder);
        addByInFilterNameReferencingIpcServers(object, builder);
    }

    /**
     * Returns true when at least one IPC server names this filter. It builds the full server table
     * only to test whether it is empty. References from IPC clients or other sorts do not count.
     */
    public boolean isIpcAccessRelatedObject(final InFilter object) {

        return !getByInFilterNameReferencingIpcServers(object).isEmpty();
    }

    @Override
    public void traverse(final InFilter object, final PbOptional<CsObjectRecord<?>> parent, final HashSet<CsObjectRecordName> visitedObjects,
        final CsObjectRecordVisitor visitor) {

        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // Marking before the visit lets a cycle through the IN stack end here, and the mark stays
        // even if the visitor declines.
        if (!visitedObjects.contains(object.getName())) {

            visitedObjects.add(object.getName());

            // The named IN stack is walked only when the visitor accepts the filter, and the
            // filter is passed as its parent.
            if (visitor.visit(parent, object)) {

                // An absent or unknown stack name gives an empty result and ends the walk at the
                // filter.
                final PbOptional<InStack> stack = table.inStacks().get(object.getConfig().getStackName());

                if (stack.isPresent()) {

                    table.inStacks().traverse(stack.get(), PbOptional.of(object), visitedObjects, visitor);
                }
            }
        }
    }

    /**
     * Copies this table into a builder tied to the given table builder, so the reference updates
     * below can reach the other sorts.
     */
    Builder newBuilder(final CsObjectTable.Builder tableBuilder) {

        return Builder.copyOf(tableBuilder, this);
    }

    public static final class Builder extends CsSortObjectTable.Builder<InFilter> {

        static Builder newInstance(final CsObjectTable.Builder tableBuilder) {

            return new Builder(tableBuilder);
        }

        static Builder copyOf(final CsObjectTable.Builder tableBuilder, final InFilterTable source) {

            return new Builder(tableBuilder, source);
        }

        private Builder(final CsObjectTable.Builder tableBuilder) {

            super(tableBuilder);
        }

        private Builder(final CsObjectTable.Builder tableBuilder, final InFilterTable source) {

            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort() {

            return SORT;
        }

        /**
         * Points every filter whose stack reference equals oldName at newName, rebuilding the
         * options and then the record. For example, removeStackName(s) passes a present s and an
         * empty optional, which leaves matching filters with no stack.
         */
        public void replaceStackName(final PbOptional<CsObjectRecordName> oldName, final PbOptional<CsObjectRecordName> newName) {

            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            // Nothing would change for equal names, so the scan is skipped.
            if (newName.equals(oldName)) {

                return;
            }

            for (InFilter object : this) {

                if (object.getConfig().getStackName().equals(oldName)) {

                    final InFilterOptions options = object.getConfig().newBuilder().setStackName(newName).build();

                    object = object.newBuilder().setConfig(options).build();

                    // replace swaps in the rebuilt record, because the reassigned loop variable
                    // alone would change nothing in the builder.
                    replace(object);
                }
            }
        }

        public void removeStackName(final CsObjectRecordName name) {

            replaceStackName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
        }

        /**
         * Runs when a filter named name is removed. It clears the name from the condition operands
         * of plain and hysteresis rulesets and from the five kinds of referrer found by the
         * lookups above.
         */
        @Override
        public void removeReferences(final CsObjectRecordName name) {

            tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
            tableBuilder.mnsStacks().removeNetworkOptionsInFilterName(name);
            tableBuilder.mnsTeamsDomains().removeInternalNetworkOptionsInFilterName(name);
            tableBuilder.sipstStacks().removeTransportOptionsInFilterName(name);
            tableBuilder.ipcClients().removeInFilterName(name);
            tableBuilder.ipcServers().removeInFilterName(name);
        }

        /**
         * Runs on rename and mirrors removeReferences, but writes newName wherever oldName was.
         */
        @Override
        public void replaceReferences(final CsObjectRecordName oldName, final CsObjectRecordName newName) {

            // Present optionals are used because the per-sort replace methods take optional names,
            // so a rename always leaves a present reference.
            final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

            tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.mnsStacks().replaceNetworkOptionsInFilterName(optOldName, optNewName);
            tableBuilder.mnsTeamsDomains().replaceInternalNetworkOptionsInFilterName(optOldName, optNewName);
            tableBuilder.sipstStacks().replaceTransportOptionsInFilterName(optOldName, optNewName);
            tableBuilder.ipcClients().replaceInFilterName(optOldName, optNewName);
            tableBuilder.ipcServers().replaceInFilterName(optOldName, optNewName);
        }

        /**
         * Creates the table over the finished object table, so the lookups above search its
         * records.
         */
        @Override
        InFilterTable build(final CsObjectTable table) {

            return new InFilterTable(table, this);
        }
    }
}
