/*
 * Keeps the MiscTimeReporter records of a larger CsObjectTable. Traverse visits each reporter name
 * at most once per visited set. Its Builder clears or rewrites a reporter name only in condition
 * ruleset operands, through the shared tableBuilder.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.misc.time.MiscTimeReporter;

import java.util.HashSet;

/**
 * Table of {@link MiscTimeReporter} objects.
 */
public final class MiscTimeReporterTable extends CsSortObjectTable<MiscTimeReporter> {

    /** The object sort. */
    public static final PbSort SORT = MiscTimeReporter.SORT;

    /**
     * Private, so instances come only from Builder.build.
     */
    private MiscTimeReporterTable(CsObjectTable table,
                                  MiscTimeReporterTable.Builder builder) {
        super(table, builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    /**
     * Visits a reporter once per visitedObjects set, keyed by name. No further records are reached
     * from a reporter.
     */
    @Override
    public void traverse(MiscTimeReporter object, PbOptional<CsObjectRecord<?>> parent,
                         HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // Marking the name before the visit stops a second call with the same set from visiting it
        // again.
        if (!visitedObjects.contains(object.getName())) {
            visitedObjects.add(object.getName());
            visitor.visit(parent, object);
        }
    }

    /**
     * Produces a builder seeded with this table's records and bound to tableBuilder.
     */
    MiscTimeReporterTable.Builder newBuilder(CsObjectTable.Builder tableBuilder) {
        return MiscTimeReporterTable.Builder.copyOf(tableBuilder, this);
    }

    /** Builds sortable object tables. */
    public static final class Builder extends CsSortObjectTable.Builder<MiscTimeReporter> {

        static MiscTimeReporterTable.Builder newInstance(CsObjectTable.Builder tableBuilder) {
            return new MiscTimeReporterTable.Builder(tableBuilder);
        }

        static MiscTimeReporterTable.Builder copyOf(
                CsObjectTable.Builder tableBuilder,
                MiscTimeReporterTable source) {
            return new MiscTimeReporterTable.Builder(tableBuilder, source);
        }

        private Builder(CsObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(CsObjectTable.Builder tableBuilder,
                        MiscTimeReporterTable source) {
            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort() {
            return MiscTimeReporterTable.SORT;
        }

        /**
         * The only references cleared are the A and B operands of plain and hysteresis condition
         * rulesets.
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
            // Both names are wrapped in PbOptional for the condition replace methods, which
            // rewrite the same four operand fields.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
            this.tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            this.tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            this.tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            this.tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
        }

        /**
         * Hands this builder to the private table constructor.
         */
        @Override
        MiscTimeReporterTable build(CsObjectTable table) {
            return new MiscTimeReporterTable(table, this);
        }
    }
}
