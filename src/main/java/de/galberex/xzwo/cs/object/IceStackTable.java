/*
 * Holds the IceStack records of a shared object table and answers both who refers to them and what
 * they refer to. Reverse lookups scan the table's MNS stacks and MNS teams domains for a matching
 * ICE stack name in their network options. Each lookup either adds hits to a caller's builder or
 * returns a new table of only those hits. Traversal walks forward from an IceStack to the IN stack
 * and static IN map stack its config names, sharing one visited set so each name is visited at
 * most once. The nested Builder edits records and, when an IceStack is removed or renamed, pushes
 * the change into the other sort builders of the same table builder.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.ice.IceOptions;
import de.galberex.xzwo.ice.IceStack;
import de.galberex.xzwo.in.InStack;
import de.galberex.xzwo.in.map.static_.InMapStaticStack;
import de.galberex.xzwo.mns.MnsNetworkOptions;
import de.galberex.xzwo.mns.MnsStack;
import de.galberex.xzwo.mns.teams.MnsTeamsDomain;

import java.util.HashSet;

public final class IceStackTable extends CsSortObjectTable<IceStack> {

    /**
     * Reuses IceStack's own sort, so the table and its records report the same sort.
     */
    public static final PbSort SORT = IceStack.SORT;

    private IceStackTable(final CsObjectTable table, final Builder builder) {
        super(table, builder);
    }

    @Override
    public PbSort getSort() {

        return SORT;
    }

    /**
     * Adds to the given builder every MNS stack whose network options name this IceStack. Matching
     * is by record name, so a stack whose option is empty never matches. The builder is not
     * cleared, so results accumulate with whatever it already holds.
     */
    public void addByNetworkOptionsIceStackNameReferencingMnsStacks(final IceStack object, final CsObjectTable.Builder builder) {

        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (final MnsStack referencingObject : table.mnsStacks()) {

            final PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getNetworkOptions().getIceStackName();

            if (name.isPresent() && object.getName().equals(name.get())) {

                builder.mnsStacks().add(referencingObject);
            }
        }
    }

    /**
     * Starts from a fresh builder, so the returned table holds only the MNS stacks that refer to
     * the object.
     */
    public CsObjectTable getByNetworkOptionsIceStackNameReferencingMnsStacks(final IceStack object) {

        final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();

        addByNetworkOptionsIceStackNameReferencingMnsStacks(object, builder);

        return builder.build();
    }

    /**
     * Runs the same scan over MNS teams domains, but here the ICE stack name sits inside optional
     * internal network options, so two levels may be absent.
     */
    public void addByInternalNetworkOptionsIceStackNameReferencingMnsTeamsDomains(final IceStack object, final CsObjectTable.Builder builder) {

        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (final MnsTeamsDomain referencingObject : table.mnsTeamsDomains()) {

            final PbOptional<MnsNetworkOptions> internalNetworkOptions = referencingObject.getConfig().getInternalNetworkOptions();

            // A domain without internal network options cannot name an ICE stack, so it is skipped
            // before anything is read from the empty optional.
            if (!internalNetworkOptions.isPresent()) {

                continue;
            }

            final PbOptional<CsObjectRecordName> name = internalNetworkOptions.get().getIceStackName();

            if (name.isPresent() && object.getName().equals(name.get())) {

                builder.mnsTeamsDomains().add(referencingObject);
            }
        }
    }

    public CsObjectTable getByInternalNetworkOptionsIceStackNameReferencingMnsTeamsDomains(final IceStack object) {

        final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();

        addByInternalNetworkOptionsIceStackNameReferencingMnsTeamsDomains(object, builder);

        return builder.build();
    }

    /**
     * Visits the object, then recurses into the records its config names, passing itself as their
     * parent.
     */
    @Override
    public void traverse(final IceStack object, final PbOptional<CsObjectRecord<?>> parent, final HashSet<CsObjectRecordName> visitedObjects,
        final CsObjectRecordVisitor visitor) {

        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // The name is recorded before the visitor runs, so a reference cycle back to this object
        // stops here instead of recursing forever. The name stays marked even if the visitor
        // declines.
        if (!visitedObjects.contains(object.getName())) {

            visitedObjects.add(object.getName());

            // A false return from the visitor prunes the walk, so the referenced IN stack and
            // static IN map stack are not reached through this path.
            if (visitor.visit(parent, object)) {

                // The lookup takes the configured name as an optional. An absent or unknown name
                // yields empty, and that branch is skipped.
                final PbOptional<InStack> inStack = table.inStacks().get(object.getConfig().getInStackName());

                if (inStack.isPresent()) {

                    table.inStacks().traverse(inStack.get(), PbOptional.of(object), visitedObjects, visitor);
                }

                final PbOptional<InMapStaticStack> inMapStaticStack = table.inMapStaticStacks().get(object.getConfig().getInMapStaticStackName());

                if (inMapStaticStack.isPresent()) {

                    table.inMapStaticStacks().traverse(inMapStaticStack.get(), PbOptional.of(object), visitedObjects, visitor);
                }
            }
        }
    }

    /**
     * Copies this table's records into a builder bound to the given table builder, which the
     * reference-update methods below use to reach the other sorts.
     */
    Builder newBuilder(final CsObjectTable.Builder tableBuilder) {

        return Builder.copyOf(tableBuilder, this);
    }

    public static final class Builder extends CsSortObjectTable.Builder<IceStack> {

        static Builder newInstance(final CsObjectTable.Builder tableBuilder) {

            return new Builder(tableBuilder);
        }

        static Builder copyOf(final CsObjectTable.Builder tableBuilder, final IceStackTable source) {

            return new Builder(tableBuilder, source);
        }

        private Builder(final CsObjectTable.Builder tableBuilder) {

            super(tableBuilder);
        }

        private Builder(final CsObjectTable.Builder tableBuilder, final IceStackTable source) {

            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort() {

            return SORT;
        }

        /**
         * Rewrites the IN stack reference of each IceStack whose current reference equals oldName,
         * rebuilding first the config and then the record. For example, with oldName a and newName
         * b, every IceStack pointing at a ends up pointing at b.
         */
        public void replaceInStackName(final PbOptional<CsObjectRecordName> oldName, final PbOptional<CsObjectRecordName> newName) {

            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            // Equal names would only rebuild matching records unchanged, so the loop is skipped.
            if (newName.equals(oldName)) {

                return;
            }

            for (IceStack object : this) {

                if (object.getConfig().getInStackName().equals(oldName)) {

                    final IceOptions options = object.getConfig().newBuilder().setInStackName(newName).build();

                    // Reassigning the loop variable only holds the rebuilt record; the builder's
                    // contents change through replace below.
                    object = object.newBuilder().setConfig(options).build();

                    replace(object);
                }
            }
        }

        /**
         * Clears the reference by replacing a present name with empty, so IceStacks that pointed
         * at the removed IN stack are left with no IN stack name.
         */
        public void removeInStackName(final CsObjectRecordName name) {

            replaceInStackName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
        }

        /**
         * Applies the same rewrite as replaceInStackName to the static IN map stack reference.
         */
        public void replaceInMapStaticStackName(final PbOptional<CsObjectRecordName> oldName, final PbOptional<CsObjectRecordName> newName) {

            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {

                return;
            }

            for (IceStack object : this) {

                if (object.getConfig().getInMapStaticStackName().equals(oldName)) {

                    final IceOptions options = object.getConfig().newBuilder().setInMapStaticStackName(newName).build();

                    object = object.newBuilder().setConfig(options).build();

                    replace(object);
                }
            }
        }

        public void removeInMapStaticStackName(final CsObjectRecordName name) {

            replaceInMapStaticStackName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
        }

        /**
         * Called when an IceStack named name is removed. It clears that name from the condition
         * operands of plain and hysteresis rulesets, and from the network options of MNS stacks
         * and MNS teams domains.
         */
        @Override
        public void removeReferences(final CsObjectRecordName name) {

            tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
            tableBuilder.mnsStacks().removeNetworkOptionsIceStackName(name);
            tableBuilder.mnsTeamsDomains().removeInternalNetworkOptionsIceStackName(name);
        }

        /**
         * Called on rename, and updates the same set of references that removeReferences clears.
         */
        @Override
        public void replaceReferences(final CsObjectRecordName oldName, final CsObjectRecordName newName) {

            // Both names are wrapped as present optionals because the per-sort replace methods
            // compare and store optional names, so a rename never leaves an empty reference.
            final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

            tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.mnsStacks().replaceNetworkOptionsIceStackName(optOldName, optNewName);
            tableBuilder.mnsTeamsDomains().replaceInternalNetworkOptionsIceStackName(optOldName, optNewName);
        }

        /**
         * Binds the finished records to the completed object table, which then backs the lookups
         * and traversal above.
         */
        @Override
        IceStackTable build(final CsObjectTable table) {

            return new IceStackTable(table, this);
        }
    }
}
