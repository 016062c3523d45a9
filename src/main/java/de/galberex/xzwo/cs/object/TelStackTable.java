package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.tel.TelOptions;
import de.galberex.xzwo.tel.TelStack;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Table of {@link TelStack} objects. A telephony stack sits on a backend stack of any sort, which
 * it names in {@link TelOptions#getBackendStackName()}; the stacks above it (DTMF, ELIN, media
 * source, policy and recording stacks) name it as their telephony stack.
 */
public final class TelStackTable extends CsSortObjectTable<TelStack> {

    /** The object sort. */
    public static final PbSort SORT = TelStack.SORT;

    /**
     * Private so that instances come only from Builder.build.
     */
    private TelStackTable(final CsObjectTable table, final TelStackTable.Builder builder) {
        super(table, builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    /**
     * The stack is visited once per traversal; its backend stack, whatever its sort, is walked
     * only when the visitor returns true.
     */
    @Override
    public void traverse(
            final TelStack object,
            final PbOptional<CsObjectRecord<?>> parent,
            final HashSet<CsObjectRecordName> visitedObjects,
            final CsObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");
        // A name already in the set means this stack was already walked, so it is skipped. The
        // name is recorded before the visitor is asked.
        if (!visitedObjects.add(object.getName())) {
            return;
        }
        if (visitor.visit(parent, object)) {
            // The backend name is optional. A stack without one has nothing beneath it to walk.
            final PbOptional<CsObjectRecordName> backendStackName = object.getConfig().getBackendStackName();
            if (backendStackName.isPresent()) {
                // The name is looked up across all sorts rather than in one sort table, so any
                // kind of object can be the backend. A name with no object behind it is skipped.
                final PbOptional<CsObjectRecord<?>> backendStack = table.getObject(backendStackName.get());
                if (backendStack.isPresent()) {
                    // The backend record runs its own sort's traverse with this stack as parent
                    // and the same visited set, so the walk continues with that sort's rules.
                    backendStack.get().traverse(table, PbOptional.of((CsObjectRecord<?>) object), visitedObjects, visitor);
                }
            }
        }
    }

    /**
     * Copies this table's rows into a builder that can be edited separately.
     */
    TelStackTable.Builder newBuilder(final CsObjectTable.Builder tableBuilder) {
        // The copy's reference updates act on the sibling stack tables and conditions of
        // tableBuilder.
        return TelStackTable.Builder.copyOf(tableBuilder, this);
    }

    /** Builds telephony stack tables. */
    public static final class Builder extends CsSortObjectTable.Builder<TelStack> {

        static TelStackTable.Builder newInstance(final CsObjectTable.Builder tableBuilder) {
            return new TelStackTable.Builder(tableBuilder);
        }

        static TelStackTable.Builder copyOf(
                final CsObjectTable.Builder tableBuilder,
                final TelStackTable source) {
            return new TelStackTable.Builder(tableBuilder, source);
        }

        private Builder(final CsObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(final CsObjectTable.Builder tableBuilder, final TelStackTable source) {
            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort() {
            return TelStackTable.SORT;
        }

        /**
         * Gives every telephony stack whose backend is oldName the backend newName; an empty
         * newName leaves those stacks without a backend.
         */
        public void replaceBackendStackName(
                final PbOptional<CsObjectRecordName> oldName,
                final PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            // An empty oldName would equal the empty backend of every stack that has none, and
            // would give all of them newName, so it is ignored. Equal names change nothing.
            if (!oldName.isPresent() || newName.equals(oldName)) {
                return;
            }

            for (final Iterator<TelStack> iterator = iterator(); iterator.hasNext();) {
                TelStack object = iterator.next();
                // Optionals are compared, so a stack with an empty backend never matches a present
                // oldName.
                if (object.getConfig().getBackendStackName().equals(oldName)) {
                    // Config and stack are rebuilt rather than changed in place. The rebuilt stack
                    // keeps its name, and replace stores it in place of the old row.
                    final TelOptions options = object.getConfig().newBuilder()
                            .setBackendStackName(newName)
                            .build();
                    object = object.newBuilder().setConfig(options).build();
                    replace(object);
                }
            }
        }

        /**
         * Removing a backend leaves the telephony stacks that sat on it in the table, without a
         * backend.
         */
        public void removeBackendStackName(final CsObjectRecordName name) {
            // An empty newName clears the backend. For example, removing backend b turns every
            // stack whose backend is b into one with an empty backend.
            replaceBackendStackName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
        }

        /**
         * On removal of a telephony stack, the stacks above it drop their reference to it, and
         * condition rules that name it as an operand are removed.
         */
        @Override
        public void removeReferences(final CsObjectRecordName name) {
            // The five sort tables that stack on a telephony stack each drop the name, and then
            // the four condition operand fields are cleared.
            this.tableBuilder.teldtmfStacks().removeTelStackName(name);
            this.tableBuilder.telelinStacks().removeTelStackName(name);
            this.tableBuilder.telmsStacks().removeTelStackName(name);
            this.tableBuilder.telpolStacks().removeTelStackName(name);
            this.tableBuilder.recTelStacks().removeTelStackName(name);
            this.tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
            this.tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
            this.tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            this.tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
        }

        /**
         * Renames the stack in the stacks above it and in the condition operand fields that
         * removeReferences clears.
         */
        @Override
        public void replaceReferences(final CsObjectRecordName oldName, final CsObjectRecordName newName) {
            // Both names are present, so the stacks above are renamed and keep their reference,
            // unlike removeTelStackName.
            final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
            this.tableBuilder.teldtmfStacks().replaceTelStackName(optOldName, optNewName);
            this.tableBuilder.telelinStacks().replaceTelStackName(optOldName, optNewName);
            this.tableBuilder.telmsStacks().replaceTelStackName(optOldName, optNewName);
            this.tableBuilder.telpolStacks().replaceTelStackName(optOldName, optNewName);
            this.tableBuilder.recTelStacks().replaceTelStackName(optOldName, optNewName);
            this.tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            this.tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            this.tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            this.tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
        }

        @Override
        TelStackTable build(final CsObjectTable table) {
            // The built table resolves backend names through this CsObjectTable, across all sorts.
            return new TelStackTable(table, this);
        }
    }
}
