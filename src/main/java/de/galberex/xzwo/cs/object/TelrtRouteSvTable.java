/*
 * Holds the telrt route sv records of an object table, finds the telrt stacks whose routes name a
 * given sv, walks an sv's backend, and rewrites names through its Builder. The reverse lookup
 * scans every route of every telrt stack for a direct sv name and writes matches into a
 * caller-supplied table builder. Traversal resolves the single backend name against three tables,
 * restrt route svs, usrrt route svs and numvalrts, and descends into each one that yields a
 * record, sharing one visitedObjects set. The Builder rebuilds records to change backend names and
 * forwards renames or removals of an sv name to the condition and telrt stack builders.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.numvalrt.Numvalrt;
import de.galberex.xzwo.restrt.route.RestrtRouteSv;
import de.galberex.xzwo.telrt.TelrtStack;
import de.galberex.xzwo.telrt.route.TelrtRoute;
import de.galberex.xzwo.telrt.route.TelrtRouteSv;
import de.galberex.xzwo.telrt.route.TelrtRouteSvOptions;
import de.galberex.xzwo.usrrt.route.UsrrtRouteSv;

import java.util.HashSet;
import java.util.Iterator;

/**
 * The telrt route sv table.
 */
public final class TelrtRouteSvTable extends CsSortObjectTable<TelrtRouteSv> {

    /**
     * Same sort as the record type, returned by both the table's and the Builder's getSort.
     */
    public static final PbSort SORT = TelrtRouteSv.SORT;

    private TelrtRouteSvTable(final CsObjectTable table, final Builder builder) {
        super(table, builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    /**
     * The sv name sits directly on each route, with no establish or replace part. Routes with no
     * sv name are skipped, and the break adds each stack at most once per call.
     */
    public void addByRoutesSvNameReferencingTelrtStacks(final TelrtRouteSv object, final CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (final TelrtStack referencingObject : this.table.telrtStacks()) {
            for (final TelrtRoute route : referencingObject.getConfig().getRoutes()) {
                final PbOptional<CsObjectRecordName> name = route.getSvName();

                if (!name.isPresent()) continue;

                if (object.getName().equals(name.get())) {
                    builder.telrtStacks().add(referencingObject);
                    break;
                }
            }
        }
    }

    /**
     * Uses a fresh builder, so the result holds only the telrt stacks found by this lookup.
     */
    public CsObjectTable getByRoutesSvNameReferencingTelrtStacks(final TelrtRouteSv object) {
        final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();

        addByRoutesSvNameReferencingTelrtStacks(object, builder);

        return builder.build();
    }

    @Override
    public void addReferencingObjects(final TelrtRouteSv object, final CsObjectTable.Builder builder) {
        // The superclass result and the route lookup share the builder passed in.
        super.addReferencingObjects(object, builder);

        addByRoutesSvNameReferencingTelrtStacks(object, builder);
    }

    /**
     * Descends only when the visitor returns true, with this sv as the parent. For backend "b"
     * found only among usrrt route svs, just that table's traverse runs. If "b" yields a record in
     * several of the three tables, each is visited in order: restrt, usrrt, numvalrt.
     */
    @Override
    public void traverse(final TelrtRouteSv object, final PbOptional<CsObjectRecord<?>> parent, final HashSet<CsObjectRecordName> visitedObjects, final CsObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        if (visitedObjects.contains(object.getName()))
            return;

        // Marked before visiting, so a backend chain leading back to this sv stops at the check
        // above.
        visitedObjects.add(object.getName());

        if (visitor.visit(parent, object)) {
            //backendName

            {
                // Each of the three tables is probed with the same backend name, and a table that
                // yields no record is skipped.
                final PbOptional<RestrtRouteSv> restrtRouteSv = this.table.restrtRouteSvs().get(object.getConfig().getBackendName());

                if (restrtRouteSv.isPresent()) {
                    this.table.restrtRouteSvs().traverse(restrtRouteSv.get(), PbOptional.of(object), visitedObjects, visitor);
                }
            }

            //backendName

            {
                final PbOptional<UsrrtRouteSv> usrrtRouteSv = this.table.usrrtRouteSvs().get(object.getConfig().getBackendName());

                if (usrrtRouteSv.isPresent()) {
                    this.table.usrrtRouteSvs().traverse(usrrtRouteSv.get(), PbOptional.of(object), visitedObjects, visitor);
                }
            }

            //backendName

            {
                final PbOptional<Numvalrt> numvalrt = this.table.numvalrts().get(object.getConfig().getBackendName());

                if (numvalrt.isPresent()) {
                    this.table.numvalrts().traverse(numvalrt.get(), PbOptional.of(object), visitedObjects, visitor);
                }
            }
        }
    }

    /**
     * copyOf seeds the new builder with this table's records.
     */
    Builder newBuilder(final CsObjectTable.Builder tableBuilder) {
        return TelrtRouteSvTable.Builder.copyOf(tableBuilder, this);
    }

    public static final class Builder extends CsSortObjectTable.Builder<TelrtRouteSv> {

        static Builder newInstance(final CsObjectTable.Builder tableBuilder) {
            return new Builder(tableBuilder);
        }

        static Builder copyOf(final CsObjectTable.Builder tableBuilder, final TelrtRouteSvTable table) {
            return new Builder(tableBuilder, table);
        }

        private Builder(final CsObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(final CsObjectTable.Builder tableBuilder, final TelrtRouteSvTable table) {
            super(tableBuilder, table);
        }

        @Override
        public PbSort getSort() {
            return TelrtRouteSvTable.SORT;
        }

        /**
         * Rewrites the backend name of every sv whose current optional backend name equals
         * oldName. Equal names return at once. Each match gets new options and a new record, which
         * replace swaps in.
         */
        public void replaceBackendName(final PbOptional<CsObjectRecordName> oldName, final PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName))
                return;

            for (final Iterator<TelrtRouteSv> iterator = iterator(); iterator.hasNext(); ) {
                TelrtRouteSv object = iterator.next();

                if (object.getConfig().getBackendName().equals(oldName)) {
                    final TelrtRouteSvOptions options = object.getConfig().newBuilder().setBackendName(newName).build();

                    object = object.newBuilder().setConfig(options).build();

                    replace(object);
                }
            }
        }

        /**
         * An empty backend name leaves the sv without a backend.
         */
        public void removeBackendName(final CsObjectRecordName name) {
            replaceBackendName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Clears an sv name from the A and B operands of plain and hysteresis condition rulesets,
         * and from the sv name of telrt stack routes.
         */
        @Override
        public void removeReferences(final CsObjectRecordName name) {
            this.tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
            this.tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);

            this.tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            this.tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);

            this.tableBuilder.telrtStacks().removeRouteSvName(name);
        }

        @Override
        public void replaceReferences(final CsObjectRecordName oldName, final CsObjectRecordName newName) {
            // Wrapped as optionals because the sibling builders' replace methods take optional
            // names. The targets are the same five as removeReferences.
            final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

            this.tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            this.tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);

            this.tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            this.tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);

            this.tableBuilder.telrtStacks().replaceRouteSvName(optOldName, optNewName);
        }

        /**
         * Hands this builder to the private constructor together with the finished object table.
         */
        @Override
        TelrtRouteSvTable build(final CsObjectTable table) {
            return new TelrtRouteSvTable(table, this);
        }
    }
}
