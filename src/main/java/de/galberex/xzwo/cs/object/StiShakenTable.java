/*
 * Holds the SHAKEN records of the object table and links each one to an X.509 stack and an HTTP
 * client. Traversal marks the record's name in the shared visited set and reports the record. It
 * then descends first into the X.509 stacks table and then into the HTTP clients table, each time
 * with this record as parent. The builder starts empty or from an existing table. It forwards
 * removal and renaming of a record's name to the four condition operand lists of the conditions
 * table builder.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.cry.x509.CryX509Stack;
import de.galberex.xzwo.http.client.HttpClient;

import java.util.HashSet;
import de.galberex.xzwo.sti.shaken.StiShaken;

/**
 * Table of {@link StiShaken} objects. A SHAKEN object references its X.509 stack and its HTTP client.
 */
public final class StiShakenTable extends CsSortObjectTable<StiShaken> {

    /** The object sort. */
    public static final PbSort SORT = StiShaken.SORT;

    private StiShakenTable(CsObjectTable table,
                                  StiShakenTable.Builder builder) {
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
            final StiShaken object,
            final PbOptional<CsObjectRecord<?>> parent,
            final HashSet<CsObjectRecordName> visitedObjects,
            final CsObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");
        // add both tests and records the name. A repeat ends the call before the visitor sees the
        // record.
        if (!visitedObjects.add(object.getName())) {
            return;
        }
        if (visitor.visit(parent, object)) {
            // The two lookups are independent: a missing or unknown X.509 stack name gives an
            // empty lookup but does not stop the HTTP client branch below.
            final PbOptional<CryX509Stack> cryX509Stack = table.cryX509Stacks().get(object.getConfig().getCryX509StackName());
            if (cryX509Stack.isPresent()) {
                // The cast gives the optional the CsObjectRecord<?> type argument that the parent
                // parameter expects.
                table.cryX509Stacks().traverse(cryX509Stack.get(), PbOptional.of((CsObjectRecord<?>) object), visitedObjects, visitor);
            }
            // The HTTP client branch is walked second and gets the same visited set as the X.509
            // stack branch.
            final PbOptional<HttpClient> httpClient = table.httpClients().get(object.getConfig().getHttpClientName());
            if (httpClient.isPresent()) {
                table.httpClients().traverse(httpClient.get(), PbOptional.of((CsObjectRecord<?>) object), visitedObjects, visitor);
            }
        }
    }

    StiShakenTable.Builder newBuilder(CsObjectTable.Builder tableBuilder) {
        // Seeds a builder with this table's records, tied to the given parent builder so that
        // reference updates reach the conditions table builder.
        return StiShakenTable.Builder.copyOf(tableBuilder, this);
    }

    /** Builds sortable object tables. */
    public static final class Builder extends CsSortObjectTable.Builder<StiShaken> {

        static StiShakenTable.Builder newInstance(CsObjectTable.Builder tableBuilder) {
            return new StiShakenTable.Builder(tableBuilder);
        }

        static StiShakenTable.Builder copyOf(
                CsObjectTable.Builder tableBuilder,
                StiShakenTable source) {
            return new StiShakenTable.Builder(tableBuilder, source);
        }

        private Builder(CsObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(CsObjectTable.Builder tableBuilder,
                        StiShakenTable source) {
            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort() {
            return StiShakenTable.SORT;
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
            // Both names are wrapped as present optionals, so matching operands are set to the new
            // name and never cleared.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
            this.tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            this.tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            this.tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            this.tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
        }

        @Override
        StiShakenTable build(CsObjectTable table) {
            // The new table keeps the finished parent table, from which traverse reads both the
            // X.509 stacks and the HTTP clients.
            return new StiShakenTable(table, this);
        }
    }
}
