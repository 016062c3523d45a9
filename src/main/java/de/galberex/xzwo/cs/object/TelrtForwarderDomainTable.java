/*
 * Holds the telrt forwarder domain records of an object table, finds which telrt stacks point at a
 * given domain through their routes, walks a domain's own dependencies, and rewrites names through
 * its Builder. The reverse lookups scan every telrt stack's routes and write matches into a
 * caller-supplied table builder; addReferencingObjects merges both route lookups with the
 * superclass result. Traversal is depth-first over a shared visitedObjects set of names, so each
 * name is entered at most once per walk and cycles end. The Builder never mutates a record: it
 * rebuilds options and record and calls replace, and it pushes renames or removals of a domain
 * name into the condition and telrt stack builders.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.ms.MsProvider;
import de.galberex.xzwo.rec.RecStack;
import de.galberex.xzwo.telfw.TelfwStack;
import de.galberex.xzwo.telrt.TelrtStack;
import de.galberex.xzwo.telrt.forwarder.TelrtForwarderDomain;
import de.galberex.xzwo.telrt.forwarder.TelrtForwarderOptions;
import de.galberex.xzwo.telrt.route.TelrtRoute;

import java.util.HashSet;
import java.util.Iterator;

/**
 * The telrt forwarder domain table.
 */
public final class TelrtForwarderDomainTable extends CsSortObjectTable<TelrtForwarderDomain> {

    /**
     * Same sort as the record type, so the table, its Builder and the records all report one sort
     * value.
     */
    public static final PbSort SORT = TelrtForwarderDomain.SORT;

    /**
     * Private: instances are only made by Builder.build, which passes the owning object table and
     * the filled builder.
     */
    private TelrtForwarderDomainTable(final CsObjectTable table, final Builder builder) {
        super(table, builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    /**
     * Adds each telrt stack that has at least one route whose establish part names this domain as
     * accept forwarder domain. Routes without an establish part, or with no name in it, are
     * skipped.
     */
    public void addByEstablishRouteAcceptForwarderDomainNameReferencingTelrtStacks(final TelrtForwarderDomain object, final CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (final TelrtStack referencingObject : this.table.telrtStacks()) {
            for (final TelrtRoute route : referencingObject.getConfig().getRoutes()) {
                if (!route.getEstablish().isPresent()) continue;

                final PbOptional<CsObjectRecordName> name = route.getEstablish().get().getAcceptForwarderDomainName();

                if (!name.isPresent()) continue;

                // Compares the record's name with the optional's value, so an empty name can never
                // match.
                if (object.getName().equals(name.get())) {
                    builder.telrtStacks().add(referencingObject);
                    // Leaves only the route loop. A stack with routes [no establish, establish
                    // "d1", establish "d1"] is added once for "d1", then the next stack is
                    // checked.
                    break;
                }
            }
        }
    }

    /**
     * Uses a fresh table builder, so the returned table holds only the matching telrt stacks and
     * nothing from the superclass lookup.
     */
    public CsObjectTable getByEstablishRouteAcceptForwarderDomainNameReferencingTelrtStacks(final TelrtForwarderDomain object) {
        final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();

        addByEstablishRouteAcceptForwarderDomainNameReferencingTelrtStacks(object, builder);

        return builder.build();
    }

    /**
     * Same scan as the establish lookup, but reads each route's replace part. A stack is added at
     * most once per call.
     */
    public void addByRoutesReplaceAcceptForwarderDomainNameReferencingTelrtStacks(final TelrtForwarderDomain object, final CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (final TelrtStack referencingObject : this.table.telrtStacks()) {
            for (final TelrtRoute route : referencingObject.getConfig().getRoutes()) {
                if (!route.getReplace().isPresent()) continue;

                final PbOptional<CsObjectRecordName> name = route.getReplace().get().getAcceptForwarderDomainName();

                if (!name.isPresent()) continue;

                if (object.getName().equals(name.get())) {
                    builder.telrtStacks().add(referencingObject);
                    break;
                }
            }
        }
    }

    public CsObjectTable getByRoutesReplaceAcceptForwarderDomainNameReferencingTelrtStacks(final TelrtForwarderDomain object) {
        final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();

        addByRoutesReplaceAcceptForwarderDomainNameReferencingTelrtStacks(object, builder);

        return builder.build();
    }

    /**
     * All three lookups write into the one builder passed in. A stack that names this domain in
     * both an establish and a replace part is offered to the builder by both route lookups.
     */
    @Override
    public void addReferencingObjects(final TelrtForwarderDomain object, final CsObjectTable.Builder builder) {
        super.addReferencingObjects(object, builder);

        addByEstablishRouteAcceptForwarderDomainNameReferencingTelrtStacks(object, builder);
        addByRoutesReplaceAcceptForwarderDomainNameReferencingTelrtStacks(object, builder);
    }

    /**
     * Visits this domain, then, only if the visitor returns true, descends into its telfw stack,
     * rec stack and ms provider, in that order, with this domain as the parent.
     */
    @Override
    public void traverse(final TelrtForwarderDomain object, final PbOptional<CsObjectRecord<?>> parent, final HashSet<CsObjectRecordName> visitedObjects, final CsObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        if (visitedObjects.contains(object.getName()))
            return;

        // Marked before the visitor runs, so any dependency that leads back to this domain returns
        // at the check above instead of recursing.
        visitedObjects.add(object.getName());

        if (visitor.visit(parent, object)) {
            //telfwStackName

            {
                // The config holds an optional name. When the telfw stack table yields no record
                // for it, this dependency is skipped and the others are still tried.
                final PbOptional<TelfwStack> telfwStack = this.table.telfwStacks().get(object.getConfig().getTelfwStackName());

                if (telfwStack.isPresent()) {
                    this.table.telfwStacks().traverse(telfwStack.get(), PbOptional.of(object), visitedObjects, visitor);
                }
            }

            //recStackName

            {
                final PbOptional<RecStack> recStack = this.table.recStacks().get(object.getConfig().getRecStackName());

                if (recStack.isPresent()) {
                    this.table.recStacks().traverse(recStack.get(), PbOptional.of(object), visitedObjects, visitor);
                }
            }

            //msProviderName

            {
                final PbOptional<MsProvider> msProvider = this.table.msProviders().get(object.getConfig().getMsProviderName());

                if (msProvider.isPresent()) {
                    this.table.msProviders().traverse(msProvider.get(), PbOptional.of(object), visitedObjects, visitor);
                }
            }
        }
    }

    /**
     * Starts from copyOf, so the new builder begins with this table's records, bound to the given
     * object table builder.
     */
    Builder newBuilder(final CsObjectTable.Builder tableBuilder) {
        return TelrtForwarderDomainTable.Builder.copyOf(tableBuilder, this);
    }

    /**
     * Edits the domain records of one object table builder. Through tableBuilder it reaches
     * sibling builders so that references to a domain stay consistent.
     */
    public static final class Builder extends CsSortObjectTable.Builder<TelrtForwarderDomain> {

        static Builder newInstance(final CsObjectTable.Builder tableBuilder) {
            return new Builder(tableBuilder);
        }

        static Builder copyOf(final CsObjectTable.Builder tableBuilder, final TelrtForwarderDomainTable table) {
            return new Builder(tableBuilder, table);
        }

        private Builder(final CsObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(final CsObjectTable.Builder tableBuilder, final TelrtForwarderDomainTable table) {
            super(tableBuilder, table);
        }

        @Override
        public PbSort getSort() {
            return TelrtForwarderDomainTable.SORT;
        }

        /**
         * Points every domain whose telfw stack name equals oldName at newName. With oldName "s1"
         * and an empty newName, each domain using "s1" ends up with no telfw stack.
         */
        public void replaceTelfwStackName(final PbOptional<CsObjectRecordName> oldName, final PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            // Equal names would rebuild every matching record with the same value, so the loop is
            // skipped.
            if (newName.equals(oldName))
                return;

            for (final Iterator<TelrtForwarderDomain> iterator = iterator(); iterator.hasNext(); ) {
                TelrtForwarderDomain object = iterator.next();

                // The comparison is between optionals, so an empty oldName matches exactly the
                // domains that have no telfw stack name.
                if (object.getConfig().getTelfwStackName().equals(oldName)) {
                    final TelrtForwarderOptions options = object.getConfig().newBuilder().setTelfwStackName(newName).build();

                    // Records are immutable here: new options come from the old config's builder,
                    // and a new record carries them. replace then swaps it in for the old one.
                    object = object.newBuilder().setConfig(options).build();

                    replace(object);
                }
            }
        }

        /**
         * Removal is a replacement with an empty name.
         */
        public void removeTelfwStackName(final CsObjectRecordName name) {
            replaceTelfwStackName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Same pattern as replaceTelfwStackName, applied to the rec stack name.
         */
        public void replaceRecStackName(final PbOptional<CsObjectRecordName> oldName, final PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName))
                return;

            for (final Iterator<TelrtForwarderDomain> iterator = iterator(); iterator.hasNext(); ) {
                TelrtForwarderDomain object = iterator.next();

                if (object.getConfig().getRecStackName().equals(oldName)) {
                    final TelrtForwarderOptions options = object.getConfig().newBuilder().setRecStackName(newName).build();

                    object = object.newBuilder().setConfig(options).build();

                    replace(object);
                }
            }
        }

        public void removeRecStackName(final CsObjectRecordName name) {
            replaceRecStackName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Same pattern, applied to the ms provider name.
         */
        public void replaceMsProviderName(final PbOptional<CsObjectRecordName> oldName, final PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName))
                return;

            for (final Iterator<TelrtForwarderDomain> iterator = iterator(); iterator.hasNext(); ) {
                TelrtForwarderDomain object = iterator.next();

                if (object.getConfig().getMsProviderName().equals(oldName)) {
                    final TelrtForwarderOptions options = object.getConfig().newBuilder().setMsProviderName(newName).build();

                    object = object.newBuilder().setConfig(options).build();

                    replace(object);
                }
            }
        }

        public void removeMsProviderName(final CsObjectRecordName name) {
            replaceMsProviderName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Clears the name from every place a record can point at a forwarder domain. These are the
         * A and B operands of plain and hysteresis condition rulesets, and the establish and
         * replace accept names in telrt stack routes. The last two match the route lookups above.
         */
        @Override
        public void removeReferences(final CsObjectRecordName name) {
            this.tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
            this.tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);

            this.tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            this.tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);

            this.tableBuilder.telrtStacks().removeRouteEstablishAcceptForwarderDomainName(name);
            this.tableBuilder.telrtStacks().removeRouteReplaceAcceptForwarderDomainName(name);
        }

        @Override
        public void replaceReferences(final CsObjectRecordName oldName, final CsObjectRecordName newName) {
            // The sibling builders take optional names, so both names are wrapped before being
            // passed on. The six replacements cover the same places as removeReferences.
            final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

            this.tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            this.tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);

            this.tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            this.tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);

            this.tableBuilder.telrtStacks().replaceRouteEstablishAcceptForwarderDomainName(optOldName, optNewName);
            this.tableBuilder.telrtStacks().replaceRouteReplaceAcceptForwarderDomainName(optOldName, optNewName);
        }

        /**
         * Hands this builder to the private constructor together with the finished object table.
         */
        @Override
        TelrtForwarderDomainTable build(final CsObjectTable table) {
            return new TelrtForwarderDomainTable(table, this);
        }
    }
}
