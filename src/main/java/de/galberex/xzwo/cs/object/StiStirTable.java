/*
 * Holds the STIR records of the object table and links each one to the X.509 stack it names.
 * Traversal marks the name in the shared visited set and reports the record. It then looks the
 * stack name up in the X.509 stacks table and traverses the result with this record as parent. The
 * builder starts empty or from an existing table. On removal or rename of a record, the builder
 * forwards the name to the four operand name lists of the conditions table builder.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.cry.x509.CryX509Stack;

import java.util.HashSet;
import de.galberex.xzwo.sti.stir.StiStir;

/**
 * Table of {@link StiStir} objects. A STIR object references its X.509 stack.
 */
public final class StiStirTable extends CsSortObjectTable<StiStir> {

    /** The object sort. */
    public static final PbSort SORT = StiStir.SORT;

    private StiStirTable(CsObjectTable table,
                                  StiStirTable.Builder builder) {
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
            final StiStir object,
            final PbOptional<CsObjectRecord<?>> parent,
            final HashSet<CsObjectRecordName> visitedObjects,
            final CsObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");
        // HashSet.add returns false for a name seen earlier in this walk, which stops repeats and
        // cycles before the visitor runs.
        if (!visitedObjects.add(object.getName())) {
            return;
        }
        if (visitor.visit(parent, object)) {
            // An unknown stack name gives an empty lookup, so the walk simply ends at this record.
            final PbOptional<CryX509Stack> cryX509Stack = table.cryX509Stacks().get(object.getConfig().getCryX509StackName());
            if (cryX509Stack.isPresent()) {
                // The visited set is handed down unchanged, and the cast fixes the optional's type
                // argument to the parent parameter's CsObjectRecord<?>.
                table.cryX509Stacks().traverse(cryX509Stack.get(), PbOptional.of((CsObjectRecord<?>) object), visitedObjects, visitor);
            }
        }
    }

    StiStirTable.Builder newBuilder(CsObjectTable.Builder tableBuilder) {
        // Copies this table's records into a builder bound to the given parent builder.
        return StiStirTable.Builder.copyOf(tableBuilder, this);
    }

    /** Builds sortable object tables. */
    public static final class Builder extends CsSortObjectTable.Builder<StiStir> {

        static StiStirTable.Builder newInstance(CsObjectTable.Builder tableBuilder) {
            return new StiStirTable.Builder(tableBuilder);
        }

        static StiStirTable.Builder copyOf(
                CsObjectTable.Builder tableBuilder,
                StiStirTable source) {
            return new StiStirTable.Builder(tableBuilder, source);
        }

        private Builder(CsObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(CsObjectTable.Builder tableBuilder,
                        StiStirTable source) {
            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort() {
            return StiStirTable.SORT;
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
            // Both names are always present, so matching operands are renamed and never cleared;
            // clearing goes through removeReferences.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
            this.tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            this.tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            this.tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            this.tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
        }

        @Override
        StiStirTable build(CsObjectTable table) {
            // The table is built against the finished parent table, through which traverse reaches
            // the X.509 stacks table.
            return new StiStirTable(table, this);
        }
    }
}
