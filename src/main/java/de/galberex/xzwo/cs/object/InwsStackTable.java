/*
 * Holds the INWS stack records of the object table and links each one to the stack named as its
 * backend. Traversal records the name in the shared visited set and reports the record. It then
 * looks the backend name up in the in-stacks table and traverses the result with this record as
 * parent. The builder starts empty or from an existing table. On removal or rename of a record,
 * the builder forwards its name to the four operand name lists of the conditions table builder.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.in.InStack;

import java.util.HashSet;
import de.galberex.xzwo.inws.InwsStack;

/**
 * Table of {@link InwsStack} objects. An INWS stack references the network stack it runs over.
 */
public final class InwsStackTable extends CsSortObjectTable<InwsStack> {

    /** The object sort. */
    public static final PbSort SORT = InwsStack.SORT;

    private InwsStackTable(CsObjectTable table,
                                  InwsStackTable.Builder builder) {
        super(table, builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    /**
     * Each object is visited once per traversal; the objects it references are walked only when
     * the visitor returns true.
     */
    @Override
    public void traverse(
            final InwsStack object,
            final PbOptional<CsObjectRecord<?>> parent,
            final HashSet<CsObjectRecordName> visitedObjects,
            final CsObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");
        // A false result from add means the name was already seen in this walk, so the record is
        // neither reported nor descended into again.
        if (!visitedObjects.add(object.getName())) {
            return;
        }
        if (visitor.visit(parent, object)) {
            // The backend name is read with no presence check. If no in-stack carries that name,
            // the lookup is empty and the walk ends at this record.
            final PbOptional<InStack> inStack = table.inStacks().get(object.getConfig().getBackendStackName());
            if (inStack.isPresent()) {
                // The same visited set is passed down, so the walk into the in-stacks table shares
                // one record of seen names. The cast sets the optional's type argument to
                // CsObjectRecord<?>.
                table.inStacks().traverse(inStack.get(), PbOptional.of((CsObjectRecord<?>) object), visitedObjects, visitor);
            }
        }
    }

    InwsStackTable.Builder newBuilder(CsObjectTable.Builder tableBuilder) {
        // Copies this table's records into a builder bound to the given parent builder.
        return InwsStackTable.Builder.copyOf(tableBuilder, this);
    }

    /** Builds sortable object tables. */
    public static final class Builder extends CsSortObjectTable.Builder<InwsStack> {

        static InwsStackTable.Builder newInstance(CsObjectTable.Builder tableBuilder) {
            return new InwsStackTable.Builder(tableBuilder);
        }

        static InwsStackTable.Builder copyOf(
                CsObjectTable.Builder tableBuilder,
                InwsStackTable source) {
            return new InwsStackTable.Builder(tableBuilder, source);
        }

        private Builder(CsObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(CsObjectTable.Builder tableBuilder,
                        InwsStackTable source) {
            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort() {
            return InwsStackTable.SORT;
        }

        /**
         * Objects of this sort can be referenced only from condition rule operands, plain and
         * hysteresis, so these four calls are all that removal needs.
         */
        @Override
        public void removeReferences(final CsObjectRecordName name) {
            this.tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
            this.tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
            this.tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            this.tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
        }

        @Override
        public void replaceReferences(final CsObjectRecordName oldName,
                                      final CsObjectRecordName newName) {
            // Both names are always present here, so matching operands are renamed and never
            // cleared.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
            this.tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            this.tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            this.tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            this.tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
        }

        @Override
        InwsStackTable build(CsObjectTable table) {
            // The table is built against the finished parent table, through which traverse reaches
            // the in-stacks table.
            return new InwsStackTable(table, this);
        }
    }
}
