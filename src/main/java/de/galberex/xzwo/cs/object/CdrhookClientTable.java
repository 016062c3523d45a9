/*
 * Holds the CDR hook client records of the object table and links each one to the HTTP client
 * named in its REST options. Traversal marks the record's name in the shared visited set and
 * reports the record. It then looks up the HTTP client named in the optional REST options and
 * traverses that client with this record as parent. The builder starts empty or from an existing
 * table. When a record is removed or renamed, the builder pushes its name into the condition
 * operand lists of the conditions table builder.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.http.client.HttpClient;

import java.util.HashSet;
import de.galberex.xzwo.cdrhook.CdrhookClient;

/**
 * Table of {@link CdrhookClient} objects. A CDR hook client references, through its REST options, the HTTP client it posts with.
 */
public final class CdrhookClientTable extends CsSortObjectTable<CdrhookClient> {

    /** The object sort. */
    public static final PbSort SORT = CdrhookClient.SORT;

    private CdrhookClientTable(CsObjectTable table,
                                  CdrhookClientTable.Builder builder) {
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
            final CdrhookClient object,
            final PbOptional<CsObjectRecord<?>> parent,
            final HashSet<CsObjectRecordName> visitedObjects,
            final CsObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");
        // HashSet.add returns false for a name already present, so one call both tests for and
        // records the visit.
        if (!visitedObjects.add(object.getName())) {
            return;
        }
        if (visitor.visit(parent, object)) {
            // A client without REST options references no HTTP client, so nothing below it is
            // walked. A name missing from the HTTP clients table also gives an empty lookup and is
            // skipped.
            if (object.getConfig().getRestOptions().isPresent()) {
                final PbOptional<HttpClient> httpClient = table.httpClients().get(object.getConfig().getRestOptions().get().getHttpClientName());
                if (httpClient.isPresent()) {
                    // The cast gives the optional the CsObjectRecord<?> type argument that the
                    // parent parameter expects.
                    table.httpClients().traverse(httpClient.get(), PbOptional.of((CsObjectRecord<?>) object), visitedObjects, visitor);
                }
            }
        }
    }

    CdrhookClientTable.Builder newBuilder(CsObjectTable.Builder tableBuilder) {
        // The new builder starts from this table's records and works against the given parent
        // builder.
        return CdrhookClientTable.Builder.copyOf(tableBuilder, this);
    }

    /** Builds sortable object tables. */
    public static final class Builder extends CsSortObjectTable.Builder<CdrhookClient> {

        static CdrhookClientTable.Builder newInstance(CsObjectTable.Builder tableBuilder) {
            return new CdrhookClientTable.Builder(tableBuilder);
        }

        static CdrhookClientTable.Builder copyOf(
                CsObjectTable.Builder tableBuilder,
                CdrhookClientTable source) {
            return new CdrhookClientTable.Builder(tableBuilder, source);
        }

        private Builder(CsObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(CsObjectTable.Builder tableBuilder,
                        CdrhookClientTable source) {
            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort() {
            return CdrhookClientTable.SORT;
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
            // Wrapping both names as present optionals means matching operands are always set to
            // the new name and never cleared.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
            this.tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            this.tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            this.tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            this.tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
        }

        @Override
        CdrhookClientTable build(CsObjectTable table) {
            // The built table keeps the finished parent table, which traverse uses to look up HTTP
            // clients.
            return new CdrhookClientTable(table, this);
        }
    }
}
