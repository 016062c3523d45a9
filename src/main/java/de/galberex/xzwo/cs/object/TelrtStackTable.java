/*
 * Keeps the table of TelrtStack records and keeps the record names they hold in step with the rest
 * of the object table. traverse takes one stack, calls the visitor on it, and then passes each tel
 * stack, route supervision, condition, user directory and forwarder domain that the stack names to
 * the traverse of the sibling table that holds that record, with the stack as parent. One
 * visited-name set is shared across all of these calls. The nested Builder is the editable side,
 * created fresh or from a built table through newBuilder. Its replace and remove methods rebuild
 * every stored stack whose config, routes or filters hold a given name. removeReferences and
 * replaceReferences push the removal or renaming of a stack's own name into the condition rulesets
 * held by the table builder.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.cs.condition.CsCondition;
import de.galberex.xzwo.tel.TelStack;
import de.galberex.xzwo.telrt.TelrtOptions;
import de.galberex.xzwo.telrt.TelrtStack;
import de.galberex.xzwo.telrt.forwarder.TelrtForwarderDomain;
import de.galberex.xzwo.telrt.route.TelrtRoute;
import de.galberex.xzwo.telrt.route.TelrtRouteEstablish;
import de.galberex.xzwo.telrt.route.TelrtRouteFilter;
import de.galberex.xzwo.telrt.route.TelrtRouteFilterList;
import de.galberex.xzwo.telrt.route.TelrtRouteList;
import de.galberex.xzwo.telrt.route.TelrtRouteReplace;
import de.galberex.xzwo.telrt.route.TelrtRouteSv;
import de.galberex.xzwo.usr.UsrDirectory;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Sorted table of TelrtStack records that belongs to an enclosing CsObjectTable; the inherited
 * table field is how traverse reaches the sibling tables that its lookups resolve names in.
 */
public final class TelrtStackTable extends CsSortObjectTable<TelrtStack>
{
    /**
     * Taken from TelrtStack, so the records and the table report one sort; the table and its
     * Builder both return this value from getSort.
     */
    public static final PbSort SORT = TelrtStack.SORT;

    ///////////////////////////////////////////////////////////////////////////

    private TelrtStackTable(
        final CsObjectTable table, final Builder builder)
    {
        // Private, so a table of this kind comes only from Builder.build, which passes the
        // enclosing table together with the builder whose records the superclass receives.
        super(table, builder);
    }

    ///////////////////////////////////////////////////////////////////////////

    @Override
    public PbSort getSort()
    {
        // Returns the same value as Builder.getSort, so a table and any builder made from it agree
        // on their sort.
        return SORT;
    }

    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void traverse(
        final TelrtStack object,
        final PbOptional<CsObjectRecord<?>> parent,
        final HashSet<CsObjectRecordName> visitedObjects,
        final CsObjectRecordVisitor visitor)
    {
        // All four arguments are required; parent is an optional, empty or not, and must never
        // itself be null.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // The name is checked before the visitor runs and is recorded straight away. If stack S is
        // reached a second time through the same visitedObjects set, that call returns here, so S
        // is visited at most once for each set.
        if (visitedObjects.contains(object.getName()))
        {
            return;
        }

        // The name is recorded before the visitor call and before any descent. Any later path that
        // leads back to this stack then ends at the check above instead of recursing again.
        visitedObjects.add(object.getName());

        // A false result from the visitor stops the walk below this stack, but the name stays in
        // visitedObjects, so later paths to the stack are cut off too.
        if (!visitor.visit(parent, object))
        {
            return;
        }

        // The stack-level source tel stacks come first. A name that has no record in the tel stack
        // table is skipped without error, so a name whose record no longer exists does not stop
        // the walk.
        for (final CsObjectRecordName sourceTelStackName : object.getConfig().getSourceTelStackNames())
        {
            // The lookup returns an optional instead of failing, which is why every child below is
            // guarded by isPresent.
            final PbOptional<TelStack> sourceTelStack = table.telStacks().get(sourceTelStackName);
            if (sourceTelStack.isPresent())
            {
                // The child gets this stack wrapped as its parent and the same visitedObjects set,
                // so duplicates are counted across the whole walk and not per branch.
                table.telStacks().traverse(sourceTelStack.get(), PbOptional.of(object), visitedObjects, visitor);
            }
        }

        // For each route the order is: supervision, then each filter's condition, tel stacks and
        // user directories, then the establish part and the replace part. Each child gets this
        // stack as its parent, not the route or the filter.
        for (final TelrtRoute route : object.getConfig().getRoutes())
        {
            {
                // The route's supervision name is resolved in the route supervision table; if it
                // does not resolve, no supervision record is visited for this route.
                final PbOptional<TelrtRouteSv> routeSupervision = table.telrtRouteSvs().get(route.getSvName());
                if (routeSupervision.isPresent())
                {
                    table.telrtRouteSvs().traverse(routeSupervision.get(), PbOptional.of(object), visitedObjects, visitor);
                }
            }

            // A filter can name one condition, two sets of tel stacks and several user
            // directories. Each name is resolved in the table that owns that kind of record.
            for (TelrtRouteFilter filter : route.getFilters())
            {
                {
                    // Resolves the filter's condition name in the condition table and descends
                    // only when a record comes back.
                    final PbOptional<CsCondition> csCondition = table.csConditions().get(filter.getCsConditionName());
                    if (csCondition.isPresent())
                    {
                        table.csConditions().traverse(csCondition.get(), PbOptional.of(object), visitedObjects, visitor);
                    }
                }

                // Each source tel stack named by the filter is followed; an empty set simply adds
                // nothing.
                for (final CsObjectRecordName sourceTelStackName : filter.getSourceTelStackNames())
                {
                    final PbOptional<TelStack> sourceTelStack = table.telStacks().get(sourceTelStackName);
                    if (sourceTelStack.isPresent())
                    {
                        table.telStacks().traverse(sourceTelStack.get(), PbOptional.of(object), visitedObjects, visitor);
                    }
                }

                // Destination tel stacks are handled the same way as sources, after them and
                // through the same tel stack table.
                for (final CsObjectRecordName destinationTelStackName : filter.getDestinationTelStackNames())
                {
                    final PbOptional<TelStack> destinationTelStack = table.telStacks().get(destinationTelStackName);
                    if (destinationTelStack.isPresent())
                    {
                        table.telStacks().traverse(destinationTelStack.get(), PbOptional.of(object), visitedObjects, visitor);
                    }
                }

                {
                    // Each user directory lookup below follows one pattern: resolve the filter's
                    // name for that role in usrDirectories, and descend only if a record is found.
                    final PbOptional<UsrDirectory> sourceDirectory = table.usrDirectories().get(filter.getSourceUsrDirectoryName());
                    if (sourceDirectory.isPresent())
                    {
                        table.usrDirectories().traverse(sourceDirectory.get(), PbOptional.of(object), visitedObjects, visitor);
                    }
                }

                {
                    // Destination directory of the filter, handled like the source directory just
                    // above.
                    final PbOptional<UsrDirectory> destinationDirectory = table.usrDirectories().get(filter.getDestinationUsrDirectoryName());
                    if (destinationDirectory.isPresent())
                    {
                        table.usrDirectories().traverse(destinationDirectory.get(), PbOptional.of(object), visitedObjects, visitor);
                    }
                }

                {
                    // First redirect directory, resolved and followed in the same way.
                    final PbOptional<UsrDirectory> firstRedirectDirectory = table.usrDirectories().get(filter.getFirstRedirectUsrDirectoryName());
                    if (firstRedirectDirectory.isPresent())
                    {
                        table.usrDirectories().traverse(firstRedirectDirectory.get(), PbOptional.of(object), visitedObjects, visitor);
                    }
                }

                {
                    // Last redirect directory, resolved and followed in the same way.
                    final PbOptional<UsrDirectory> lastRedirectDirectory = table.usrDirectories().get(filter.getLastRedirectUsrDirectoryName());
                    if (lastRedirectDirectory.isPresent())
                    {
                        table.usrDirectories().traverse(lastRedirectDirectory.get(), PbOptional.of(object), visitedObjects, visitor);
                    }
                }

                {
                    // Transferrer directory, resolved and followed in the same way.
                    final PbOptional<UsrDirectory> transferrerDirectory = table.usrDirectories().get(filter.getTransferrerUsrDirectoryName());
                    if (transferrerDirectory.isPresent())
                    {
                        table.usrDirectories().traverse(transferrerDirectory.get(), PbOptional.of(object), visitedObjects, visitor);
                    }
                }

                {
                    // Elin directory, the last directory this filter walk follows.
                    final PbOptional<UsrDirectory> elinDirectory = table.usrDirectories().get(filter.getElinUsrDirectoryName());
                    if (elinDirectory.isPresent())
                    {
                        table.usrDirectories().traverse(elinDirectory.get(), PbOptional.of(object), visitedObjects, visitor);
                    }
                }
            }

            // The establish part of a route is optional. Only when it is present are its accept
            // forwarder domain and accept tel stack followed.
            if (route.getEstablish().isPresent())
            {
                {
                    // The forwarder domain name is resolved in the forwarder domain table, and its
                    // record is visited only if found.
                    final PbOptional<TelrtForwarderDomain> acceptForwarderDomain = table.telrtForwarderDomains().get(route.getEstablish().get().getAcceptForwarderDomainName());
                    if (acceptForwarderDomain.isPresent())
                    {
                        table.telrtForwarderDomains().traverse(acceptForwarderDomain.get(), PbOptional.of(object), visitedObjects, visitor);
                    }
                }

                {
                    // The accept tel stack goes back into the tel stack table, so stacks can reach
                    // each other through establish parts as well as through filters.
                    final PbOptional<TelStack> acceptTelStack = table.telStacks().get(route.getEstablish().get().getAcceptTelStackName());
                    if (acceptTelStack.isPresent())
                    {
                        table.telStacks().traverse(acceptTelStack.get(), PbOptional.of(object), visitedObjects, visitor);
                    }
                }
            }

            // The replace part, when present, adds only its accept forwarder domain to the walk.
            if (route.getReplace().isPresent())
            {
                {
                    final PbOptional<TelrtForwarderDomain> acceptForwarderDomain = table.telrtForwarderDomains().get(route.getReplace().get().getAcceptForwarderDomainName());
                    if (acceptForwarderDomain.isPresent())
                    {
                        table.telrtForwarderDomains().traverse(acceptForwarderDomain.get(), PbOptional.of(object), visitedObjects, visitor);
                    }
                }
            }
        }

        // Goes over the routes again with the same order of lookups, the same parent and the same
        // visitedObjects set.
        for (final TelrtRoute route : object.getConfig().getRoutes())
        {
            {
                // Supervision lookup, as at the start of the loop above.
                final PbOptional<TelrtRouteSv> routeSupervision = table.telrtRouteSvs().get(route.getSvName());
                if (routeSupervision.isPresent())
                {
                    table.telrtRouteSvs().traverse(routeSupervision.get(), PbOptional.of(object), visitedObjects, visitor);
                }
            }

            // Filters are walked in list order, in the same way as in the loop above.
            for (TelrtRouteFilter filter : route.getFilters())
            {
                {
                    final PbOptional<CsCondition> csCondition = table.csConditions().get(filter.getCsConditionName());
                    if (csCondition.isPresent())
                    {
                        table.csConditions().traverse(csCondition.get(), PbOptional.of(object), visitedObjects, visitor);
                    }
                }

                for (final CsObjectRecordName sourceTelStackName : filter.getSourceTelStackNames())
                {
                    final PbOptional<TelStack> sourceTelStack = table.telStacks().get(sourceTelStackName);
                    if (sourceTelStack.isPresent())
                    {
                        table.telStacks().traverse(sourceTelStack.get(), PbOptional.of(object), visitedObjects, visitor);
                    }
                }

                for (final CsObjectRecordName destinationTelStackName : filter.getDestinationTelStackNames())
                {
                    final PbOptional<TelStack> destinationTelStack = table.telStacks().get(destinationTelStackName);
                    if (destinationTelStack.isPresent())
                    {
                        table.telStacks().traverse(destinationTelStack.get(), PbOptional.of(object), visitedObjects, visitor);
                    }
                }

                {
                    final PbOptional<UsrDirectory> sourceDirectory = table.usrDirectories().get(filter.getSourceUsrDirectoryName());
                    if (sourceDirectory.isPresent())
                    {
                        table.usrDirectories().traverse(sourceDirectory.get(), PbOptional.of(object), visitedObjects, visitor);
                    }
                }

                {
                    final PbOptional<UsrDirectory> destinationDirectory = table.usrDirectories().get(filter.getDestinationUsrDirectoryName());
                    if (destinationDirectory.isPresent())
                    {
                        table.usrDirectories().traverse(destinationDirectory.get(), PbOptional.of(object), visitedObjects, visitor);
                    }
                }

                {
                    final PbOptional<UsrDirectory> firstRedirectDirectory = table.usrDirectories().get(filter.getFirstRedirectUsrDirectoryName());
                    if (firstRedirectDirectory.isPresent())
                    {
                        table.usrDirectories().traverse(firstRedirectDirectory.get(), PbOptional.of(object), visitedObjects, visitor);
                    }
                }

                {
                    final PbOptional<UsrDirectory> lastRedirectDirectory = table.usrDirectories().get(filter.getLastRedirectUsrDirectoryName());
                    if (lastRedirectDirectory.isPresent())
                    {
                        table.usrDirectories().traverse(lastRedirectDirectory.get(), PbOptional.of(object), visitedObjects, visitor);
                    }
                }

                {
                    final PbOptional<UsrDirectory> transferrerDirectory = table.usrDirectories().get(filter.getTransferrerUsrDirectoryName());
                    if (transferrerDirectory.isPresent())
                    {
                        table.usrDirectories().traverse(transferrerDirectory.get(), PbOptional.of(object), visitedObjects, visitor);
                    }
                }

                {
                    final PbOptional<UsrDirectory> elinDirectory = table.usrDirectories().get(filter.getElinUsrDirectoryName());
                    if (elinDirectory.isPresent())
                    {
                        table.usrDirectories().traverse(elinDirectory.get(), PbOptional.of(object), visitedObjects, visitor);
                    }
                }
            }

            // Establish part handling, repeated with the same presence guard.
            if (route.getEstablish().isPresent())
            {
                {
                    final PbOptional<TelrtForwarderDomain> acceptForwarderDomain = table.telrtForwarderDomains().get(route.getEstablish().get().getAcceptForwarderDomainName());
                    if (acceptForwarderDomain.isPresent())
                    {
                        table.telrtForwarderDomains().traverse(acceptForwarderDomain.get(), PbOptional.of(object), visitedObjects, visitor);
                    }
                }

                {
                    final PbOptional<TelStack> acceptTelStack = table.telStacks().get(route.getEstablish().get().getAcceptTelStackName());
                    if (acceptTelStack.isPresent())
                    {
                        table.telStacks().traverse(acceptTelStack.get(), PbOptional.of(object), visitedObjects, visitor);
                    }
                }
            }

            // Replace part handling, repeated with the same presence guard.
            if (route.getReplace().isPresent())
            {
                {
                    final PbOptional<TelrtForwarderDomain> acceptForwarderDomain = table.telrtForwarderDomains().get(route.getReplace().get().getAcceptForwarderDomainName());
                    if (acceptForwarderDomain.isPresent())
                    {
                        table.telrtForwarderDomains().traverse(acceptForwarderDomain.get(), PbOptional.of(object), visitedObjects, visitor);
                    }
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    Builder newBuilder(final CsObjectTable.Builder tableBuilder)
    {
        // Package-level entry used by the table builder. It starts a Builder that is filled from
        // this table's records and attached to the given table builder.
        return Builder.copyOf(tableBuilder, this);
    }

    ///////////////////////////////////////////////////////////////////////////

    public static final class Builder
        extends CsSortObjectTable.Builder<TelrtStack>
    {
        /**
         * Creates an empty builder attached to the table builder; used when no built table exists
         * yet.
         */
        static Builder newInstance(
            final CsObjectTable.Builder tableBuilder)
        {
            return new Builder(tableBuilder);
        }

        /**
         * Creates a builder filled from an existing table; TelrtStackTable.newBuilder goes through
         * this.
         */
        static Builder copyOf(
            final CsObjectTable.Builder tableBuilder,
            final TelrtStackTable source)
        {
            return new Builder(tableBuilder, source);
        }

        /**
         * Private so that builders are only made through newInstance and copyOf.
         */
        private Builder(
            final CsObjectTable.Builder tableBuilder)
        {
            super(tableBuilder);
        }

        /**
         * The copying constructor, which hands the source table to the superclass to fill the
         * builder.
         */
        private Builder(
            final CsObjectTable.Builder tableBuilder,
            final TelrtStackTable source)
        {
            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort()
        {
            // Must match the built table's sort, so it reads the same constant.
            return TelrtStackTable.SORT;
        }

        ///////////////////////////////////////////////////////////////////////

        public void replaceSourceTelStackName(
            final CsObjectRecordName oldName,
            final PbOptional<CsObjectRecordName> newName)
        {
            // Edits the stack-level source tel stack set of every stored stack that lists oldName.
            // oldName is taken out and newName, if present, is put in, so an empty newName means
            // deletion. oldName is required here because the set holds plain names, unlike the
            // optional single-name fields handled further down.
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            // Renaming a name to itself would change nothing, so the walk over the stored stacks
            // is skipped.
            if (newName.isPresent() && newName.get().equals(oldName))
            {
                return;
            }

            // Walks the builder's own records. A changed stack is put in place with this.replace,
            // and a stack that does not list oldName is left as it is.
            final Iterator<TelrtStack> iterator = this.iterator();
            while (iterator.hasNext())
            {
                final TelrtStack object = iterator.next();

                // The check runs on the stack's current config, so only stacks that actually list
                // oldName pay for rebuilding.
                if (object.getConfig().getSourceTelStackNames().contains(oldName))
                {
                    // Worked case: with a set of A and B, oldName A and newName C, the set becomes
                    // B and C; with newName empty, it becomes just B.
                    final CsObjectRecordNameSet.Builder sourceTelStackNamesBuilder =
                        object.getConfig().getSourceTelStackNames().newBuilder();

                    sourceTelStackNamesBuilder.remove(oldName);

                    if (newName.isPresent())
                    {
                        sourceTelStackNamesBuilder.add(newName.get());
                    }

                    // The new set is wrapped in a rebuilt config and then in a rebuilt stack. Each
                    // level is changed through its own builder, not in place.
                    final TelrtOptions options = object.getConfig().newBuilder()
                        .setSourceTelStackNames(sourceTelStackNamesBuilder.build()).build();

                    this.replace(object.newBuilder().setConfig(options).build());
                }
            }
        }

        /**
         * Removal is renaming to nothing: the empty optional makes every set drop the name without
         * gaining one.
         */
        public void removeSourceTelStackName(
            final CsObjectRecordName name)
        {
            this.replaceSourceTelStackName(name, PbOptional.empty());
        }

        ///////////////////////////////////////////////////////////////////////

        public void replaceRouteFiltersSourceTelStackName(
            final CsObjectRecordName oldName,
            final PbOptional<CsObjectRecordName> newName)
        {
            // Does the same set edit as replaceSourceTelStackName, but on the source tel stack set
            // inside every filter of every route, not on the stack-level set.
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            // Same no-op guard as for the stack-level set: an unchanged name leaves the builder as
            // it is.
            if (newName.isPresent() && newName.get().equals(oldName))
            {
                return;
            }

            final Iterator<TelrtStack> iterator = this.iterator();
            while (iterator.hasNext())
            {
                final TelrtStack object = iterator.next();

                // Stays null until some route of this stack changes. A stack with no match
                // therefore produces no new route list and never reaches replace.
                TelrtRouteList.Builder routesBuilder = null;

                // Index loops are used so that changed routes and filters are set back at the
                // position they came from, keeping the order of both lists.
                for (int i = 0; i < object.getConfig().getRoutes().size(); i++)
                {
                    final TelrtRoute route = object.getConfig().getRoutes().get(i);

                    // The same lazy scheme one level down: the filter list of route i is copied
                    // only once one of its filters matches.
                    TelrtRouteFilterList.Builder filtersBuilder = null;

                    for (int j = 0; j < route.getFilters().size(); j++)
                    {
                        final TelrtRouteFilter filter = route.getFilters().get(j);

                        // Only filters whose source set holds oldName are rebuilt; other filters
                        // keep their current value in the copied list.
                        if (filter.getSourceTelStackNames().contains(oldName))
                        {
                            final CsObjectRecordNameSet.Builder sourceTelStackNamesBuilder =
                                filter.getSourceTelStackNames().newBuilder();

                            // The name is removed before the new one is added, so the set ends up
                            // with newName in place of oldName, or with neither when newName is
                            // empty.
                            sourceTelStackNamesBuilder.remove(oldName);
                            if (newName.isPresent())
                            {
                                sourceTelStackNamesBuilder.add(newName.get());
                            }

                            // Example: if filters 0 and 2 of route 1 match, the first match copies
                            // route 1's filter list, indexes 0 and 2 are overwritten in that one
                            // copy, and route 1 is then set in the copied route list.
                            if (filtersBuilder == null)
                            {
                                filtersBuilder = route.getFilters().newBuilder();
                            }
                            filtersBuilder.set(j, filter.newBuilder()
                                .setSourceTelStackNames(sourceTelStackNamesBuilder.build()).build());
                        }
                    }

                    // A non-null filtersBuilder means some filter of route i changed, so the route
                    // is rebuilt with the edited filter list.
                    if (filtersBuilder != null)
                    {
                        if (routesBuilder == null)
                        {
                            routesBuilder = object.getConfig().getRoutes().newBuilder();
                        }
                        routesBuilder.set(i, route.newBuilder().setFilters(filtersBuilder.build()).build());
                    }
                }

                // Only stacks with at least one changed route are rebuilt and swapped in.
                if (routesBuilder != null)
                {
                    final TelrtOptions options = object.getConfig().newBuilder()
                        .setRoutes(routesBuilder.build()).build();

                    this.replace(object.newBuilder().setConfig(options).build());
                }
            }
        }

        /**
         * Removes the name from the source sets of all filters by passing an empty replacement.
         */
        public void removeRouteFiltersSourceTelStackName(
            final CsObjectRecordName name)
        {
            this.replaceRouteFiltersSourceTelStackName(name, PbOptional.empty());
        }

        ///////////////////////////////////////////////////////////////////////

        public void replaceRouteFiltersDestinationTelStackName(
            final CsObjectRecordName oldName,
            final PbOptional<CsObjectRecordName> newName)
        {
            // Mirrors the source version, but on each filter's destination tel stack set: a match
            // drops oldName and adds newName, if it is present.
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.isPresent() && newName.get().equals(oldName))
            {
                return;
            }

            // The walk covers every stored stack; stacks without routes or filters just run empty
            // loops.
            final Iterator<TelrtStack> iterator = this.iterator();
            while (iterator.hasNext())
            {
                final TelrtStack object = iterator.next();

                TelrtRouteList.Builder routesBuilder = null;

                for (int i = 0; i < object.getConfig().getRoutes().size(); i++)
                {
                    final TelrtRoute route = object.getConfig().getRoutes().get(i);

                    TelrtRouteFilterList.Builder filtersBuilder = null;

                    for (int j = 0; j < route.getFilters().size(); j++)
                    {
                        final TelrtRouteFilter filter = route.getFilters().get(j);

                        // The destination set is checked on its own, so a name listed as both
                        // source and destination is changed here only on the destination side.
                        if (filter.getDestinationTelStackNames().contains(oldName))
                        {
                            final CsObjectRecordNameSet.Builder destinationTelStackNamesBuilder =
                                filter.getDestinationTelStackNames().newBuilder();

                            // Worked case: a destination set of X and Y with oldName Y and an
                            // empty newName leaves just X in that filter.
                            destinationTelStackNamesBuilder.remove(oldName);
                            if (newName.isPresent())
                            {
                                destinationTelStackNamesBuilder.add(newName.get());
                            }

                            if (filtersBuilder == null)
                            {
                                filtersBuilder = route.getFilters().newBuilder();
                            }
                            // The edited set replaces only the destination field of the filter;
                            // the filter's other fields are carried over by its builder.
                            filtersBuilder.set(j, filter.newBuilder()
                                .setDestinationTelStackNames(destinationTelStackNamesBuilder.build()).build());
                        }
                    }

                    if (filtersBuilder != null)
                    {
                        if (routesBuilder == null)
                        {
                            routesBuilder = object.getConfig().getRoutes().newBuilder();
                        }
                        // The rebuilt route takes the whole edited filter list, including filters
                        // that were not changed.
                        routesBuilder.set(i, route.newBuilder().setFilters(filtersBuilder.build()).build());
                    }
                }

                if (routesBuilder != null)
                {
                    final TelrtOptions options = object.getConfig().newBuilder()
                        .setRoutes(routesBuilder.build()).build();

                    this.replace(object.newBuilder().setConfig(options).build());
                }
            }
        }

        /**
         * Deletes the name from every filter's destination set by passing an empty replacement.
         */
        public void removeRouteFiltersDestinationTelStackName(
            final CsObjectRecordName name)
        {
            this.replaceRouteFiltersDestinationTelStackName(name, PbOptional.empty());
        }

        ///////////////////////////////////////////////////////////////////////

        public void replaceRouteFiltersCsConditionName(
            final PbOptional<CsObjectRecordName> oldName,
            final PbOptional<CsObjectRecordName> newName)
        {
            // The condition name on a filter is a single optional field, so both arguments are
            // optionals. A filter matches when its field equals oldName, and the field is then set
            // to newName, which clears it when newName is empty.
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            // Equal optionals mean there is nothing to change, so no stack is rebuilt.
            if (newName.equals(oldName))
            {
                return;
            }

            final Iterator<TelrtStack> iterator = this.iterator();
            while (iterator.hasNext())
            {
                final TelrtStack object = iterator.next();

                TelrtRouteList.Builder routesBuilder = null;

                for (int i = 0; i < object.getConfig().getRoutes().size(); i++)
                {
                    final TelrtRoute route = object.getConfig().getRoutes().get(i);

                    TelrtRouteFilterList.Builder filtersBuilder = null;

                    for (int j = 0; j < route.getFilters().size(); j++)
                    {
                        final TelrtRouteFilter filter = route.getFilters().get(j);

                        // Unlike the set-valued fields, the whole field is overwritten here, so no
                        // inner set builder is needed; the filter builder takes newName directly.
                        if (filter.getCsConditionName().equals(oldName))
                        {
                            if (filtersBuilder == null)
                            {
                                filtersBuilder = route.getFilters().newBuilder();
                            }
                            filtersBuilder.set(j, filter.newBuilder()
                                .setCsConditionName(newName).build());
                        }
                    }

                    if (filtersBuilder != null)
                    {
                        if (routesBuilder == null)
                        {
                            routesBuilder = object.getConfig().getRoutes().newBuilder();
                        }
                        routesBuilder.set(i, route.newBuilder().setFilters(filtersBuilder.build()).build());
                    }
                }

                // Stacks whose routes had no matching filter leave routesBuilder null and stay
                // untouched.
                if (routesBuilder != null)
                {
                    final TelrtOptions options = object.getConfig().newBuilder()
                        .setRoutes(routesBuilder.build()).build();

                    this.replace(object.newBuilder().setConfig(options).build());
                }
            }
        }

        /**
         * Wraps the name as the old value and passes an empty new value, which clears the
         * condition on every filter that holds it.
         */
        public void removeRouteFiltersCsConditionName(
            final CsObjectRecordName name)
        {
            this.replaceRouteFiltersCsConditionName(PbOptional.of(name), PbOptional.empty());
        }

        ///////////////////////////////////////////////////////////////////////

        public void replaceRouteFiltersSourceUsrDirectoryName(
            final PbOptional<CsObjectRecordName> oldName,
            final PbOptional<CsObjectRecordName> newName)
        {
            // Does the filter-level rewrite for the source user directory field: one pass over
            // stacks, routes and filters, with copies made only where the field equals oldName.
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName))
            {
                return;
            }

            final Iterator<TelrtStack> iterator = this.iterator();
            while (iterator.hasNext())
            {
                final TelrtStack object = iterator.next();

                TelrtRouteList.Builder routesBuilder = null;

                for (int i = 0; i < object.getConfig().getRoutes().size(); i++)
                {
                    final TelrtRoute route = object.getConfig().getRoutes().get(i);

                    TelrtRouteFilterList.Builder filtersBuilder = null;

                    for (int j = 0; j < route.getFilters().size(); j++)
                    {
                        final TelrtRouteFilter filter = route.getFilters().get(j);

                        // Example: with oldName D and newName E, route 0 with filters naming D and
                        // F is rebuilt so that they name E and F; routes without D stay at their
                        // current value.
                        if (filter.getSourceUsrDirectoryName().equals(oldName))
                        {
                            if (filtersBuilder == null)
                            {
                                filtersBuilder = route.getFilters().newBuilder();
                            }
                            // Only this field changes; the filter builder carries the condition,
                            // tel stack sets and the other directory roles over as they are.
                            filtersBuilder.set(j, filter.newBuilder()
                                .setSourceUsrDirectoryName(newName).build());
                        }
                    }

                    if (filtersBuilder != null)
                    {
                        if (routesBuilder == null)
                        {
                            routesBuilder = object.getConfig().getRoutes().newBuilder();
                        }
                        routesBuilder.set(i, route.newBuilder().setFilters(filtersBuilder.build()).build());
                    }
                }

                if (routesBuilder != null)
                {
                    final TelrtOptions options = object.getConfig().newBuilder()
                        .setRoutes(routesBuilder.build()).build();

                    this.replace(object.newBuilder().setConfig(options).build());
                }
            }
        }

        /**
         * Clears the source directory on every filter that names it.
         */
        public void removeRouteFiltersSourceUsrDirectoryName(
            final CsObjectRecordName name)
        {
            this.replaceRouteFiltersSourceUsrDirectoryName(PbOptional.of(name), PbOptional.empty());
        }

        ///////////////////////////////////////////////////////////////////////

        public void replaceRouteFiltersDestinationUsrDirectoryName(
            final PbOptional<CsObjectRecordName> oldName,
            final PbOptional<CsObjectRecordName> newName)
        {
            // Same optional-field rewrite for the destination user directory of each filter.
            // Matching uses equals on the optional value, so an empty oldName is compared like any
            // other value.
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName))
            {
                return;
            }

            final Iterator<TelrtStack> iterator = this.iterator();
            while (iterator.hasNext())
            {
                final TelrtStack object = iterator.next();

                TelrtRouteList.Builder routesBuilder = null;

                for (int i = 0; i < object.getConfig().getRoutes().size(); i++)
                {
                    final TelrtRoute route = object.getConfig().getRoutes().get(i);

                    TelrtRouteFilterList.Builder filtersBuilder = null;

                    for (int j = 0; j < route.getFilters().size(); j++)
                    {
                        final TelrtRouteFilter filter = route.getFilters().get(j);

                        // The destination role is compared on its own; a filter that names the
                        // same directory in another role is not changed by this method.
                        if (filter.getDestinationUsrDirectoryName().equals(oldName))
                        {
                            if (filtersBuilder == null)
                            {
                                filtersBuilder = route.getFilters().newBuilder();
                            }
                            filtersBuilder.set(j, filter.newBuilder()
                                .setDestinationUsrDirectoryName(newName).build());
                        }
                    }

                    if (filtersBuilder != null)
                    {
                        if (routesBuilder == null)
                        {
                            routesBuilder = object.getConfig().getRoutes().newBuilder();
                        }
                        // The route is rebuilt once for all of its changed filters, not once for
                        // each filter.
                        routesBuilder.set(i, route.newBuilder().setFilters(filtersBuilder.build()).build());
                    }
                }

                if (routesBuilder != null)
                {
                    final TelrtOptions options = object.getConfig().newBuilder()
                        .setRoutes(routesBuilder.build()).build();

                    this.replace(object.newBuilder().setConfig(options).build());
                }
            }
        }

        /**
         * Clears the destination directory on every filter that names it.
         */
        public void removeRouteFiltersDestinationUsrDirectoryName(
            final CsObjectRecordName name)
        {
            this.replaceRouteFiltersDestinationUsrDirectoryName(PbOptional.of(name), PbOptional.empty());
        }

        ///////////////////////////////////////////////////////////////////////

        public void replaceRouteFiltersAssertedUsrDirectoryName(
            final PbOptional<CsObjectRecordName> oldName,
            final PbOptional<CsObjectRecordName> newName)
        {
            // Rewrites the asserted user directory field of each filter that matches oldName,
            // using the same lazy copy of route and filter lists as the other single-field
            // methods.
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName))
            {
                return;
            }

            final Iterator<TelrtStack> iterator = this.iterator();
            while (iterator.hasNext())
            {
                final TelrtStack object = iterator.next();

                TelrtRouteList.Builder routesBuilder = null;

                for (int i = 0; i < object.getConfig().getRoutes().size(); i++)
                {
                    final TelrtRoute route = object.getConfig().getRoutes().get(i);

                    TelrtRouteFilterList.Builder filtersBuilder = null;

                    for (int j = 0; j < route.getFilters().size(); j++)
                    {
                        final TelrtRouteFilter filter = route.getFilters().get(j);

                        // Only the asserted role is compared here. Each directory role on a filter
                        // has its own replace method, and changing a name in all roles takes one
                        // call per role.
                        if (filter.getAssertedUsrDirectoryName().equals(oldName))
                        {
                            if (filtersBuilder == null)
                            {
                                filtersBuilder = route.getFilters().newBuilder();
                            }
                            filtersBuilder.set(j, filter.newBuilder()
                                .setAssertedUsrDirectoryName(newName).build());
                        }
                    }

                    if (filtersBuilder != null)
                    {
                        if (routesBuilder == null)
                        {
                            routesBuilder = object.getConfig().getRoutes().newBuilder();
                        }
                        routesBuilder.set(i, route.newBuilder().setFilters(filtersBuilder.build()).build());
                    }
                }

                if (routesBuilder != null)
                {
                    final TelrtOptions options = object.getConfig().newBuilder()
                        .setRoutes(routesBuilder.build()).build();

                    // The stack is replaced once, after all of its routes have been processed, so
                    // a stack with several matches is rebuilt a single time.
                    this.replace(object.newBuilder().setConfig(options).build());
                }
            }
        }

        /**
         * Clears the asserted directory on every filter that names it.
         */
        public void removeRouteFiltersAssertedUsrDirectoryName(
            final CsObjectRecordName name)
        {
            this.replaceRouteFiltersAssertedUsrDirectoryName(PbOptional.of(name), PbOptional.empty());
        }

        ///////////////////////////////////////////////////////////////////////

        public void replaceRouteFiltersFirstRedirectUsrDirectoryName(
            final PbOptional<CsObjectRecordName> oldName,
            final PbOptional<CsObjectRecordName> newName)
        {
            // Rewrites the first redirect user directory field of matching filters. Example: for a
            // stack with routes 0 and 2 matching, one route list copy gets new routes at indexes 0
            // and 2, and route 1 keeps its value.
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName))
            {
                return;
            }

            final Iterator<TelrtStack> iterator = this.iterator();
            while (iterator.hasNext())
            {
                final TelrtStack object = iterator.next();

                TelrtRouteList.Builder routesBuilder = null;

                for (int i = 0; i < object.getConfig().getRoutes().size(); i++)
                {
                    final TelrtRoute route = object.getConfig().getRoutes().get(i);

                    TelrtRouteFilterList.Builder filtersBuilder = null;

                    for (int j = 0; j < route.getFilters().size(); j++)
                    {
                        final TelrtRouteFilter filter = route.getFilters().get(j);

                        // A match needs the optional field to equal oldName exactly.
                        if (filter.getFirstRedirectUsrDirectoryName().equals(oldName))
                        {
                            if (filtersBuilder == null)
                            {
                                filtersBuilder = route.getFilters().newBuilder();
                            }
                            filtersBuilder.set(j, filter.newBuilder()
                                .setFirstRedirectUsrDirectoryName(newName).build());
                        }
                    }

                    if (filtersBuilder != null)
                    {
                        if (routesBuilder == null)
                        {
                            routesBuilder = object.getConfig().getRoutes().newBuilder();
                        }
                        routesBuilder.set(i, route.newBuilder().setFilters(filtersBuilder.build()).build());
                    }
                }

                if (routesBuilder != null)
                {
                    final TelrtOptions options = object.getConfig().newBuilder()
                        .setRoutes(routesBuilder.build()).build();

                    // The rebuilt stack keeps every config field except the route list, which the
                    // config builder replaces.
                    this.replace(object.newBuilder().setConfig(options).build());
                }
            }
        }

        /**
         * Clears the first redirect directory on every filter that names it.
         */
        public void removeRouteFiltersFirstRedirectUsrDirectoryName(
            final CsObjectRecordName name)
        {
            this.replaceRouteFiltersFirstRedirectUsrDirectoryName(PbOptional.of(name), PbOptional.empty());
        }

        ///////////////////////////////////////////////////////////////////////

        public void replaceRouteFiltersLastRedirectUsrDirectoryName(
            final PbOptional<CsObjectRecordName> oldName,
            final PbOptional<CsObjectRecordName> newName)
        {
            // Rewrites the last redirect user directory field, kept apart from the first redirect
            // field, so renaming one role does not touch the other.
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName))
            {
                return;
            }

            final Iterator<TelrtStack> iterator = this.iterator();
            while (iterator.hasNext())
            {
                final TelrtStack object = iterator.next();

                TelrtRouteList.Builder routesBuilder = null;

                for (int i = 0; i < object.getConfig().getRoutes().size(); i++)
                {
                    final TelrtRoute route = object.getConfig().getRoutes().get(i);

                    TelrtRouteFilterList.Builder filtersBuilder = null;

                    for (int j = 0; j < route.getFilters().size(); j++)
                    {
                        final TelrtRouteFilter filter = route.getFilters().get(j);

                        // Per-filter test against the last redirect role only.
                        if (filter.getLastRedirectUsrDirectoryName().equals(oldName))
                        {
                            if (filtersBuilder == null)
                            {
                                filtersBuilder = route.getFilters().newBuilder();
                            }
                            filtersBuilder.set(j, filter.newBuilder()
                                .setLastRedirectUsrDirectoryName(newName).build());
                        }
                    }

                    if (filtersBuilder != null)
                    {
                        if (routesBuilder == null)
                        {
                            routesBuilder = object.getConfig().getRoutes().newBuilder();
                        }
                        routesBuilder.set(i, route.newBuilder().setFilters(filtersBuilder.build()).build());
                    }
                }

                if (routesBuilder != null)
                {
                    final TelrtOptions options = object.getConfig().newBuilder()
                        .setRoutes(routesBuilder.build()).build();

                    // Swaps the rebuilt stack into the builder in place of the stored one.
                    this.replace(object.newBuilder().setConfig(options).build());
                }
            }
        }

        /**
         * Clears the last redirect directory on every filter that names it.
         */
        public void removeRouteFiltersLastRedirectUsrDirectoryName(
            final CsObjectRecordName name)
        {
            this.replaceRouteFiltersLastRedirectUsrDirectoryName(PbOptional.of(name), PbOptional.empty());
        }

        ///////////////////////////////////////////////////////////////////////

        public void replaceRouteFiltersTransferrerUsrDirectoryName(
            final PbOptional<CsObjectRecordName> oldName,
            final PbOptional<CsObjectRecordName> newName)
        {
            // Rewrites the transferrer user directory field of matching filters, with the same
            // no-op guard and lazy copying as the other directory roles.
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName))
            {
                return;
            }

            final Iterator<TelrtStack> iterator = this.iterator();
            while (iterator.hasNext())
            {
                final TelrtStack object = iterator.next();

                TelrtRouteList.Builder routesBuilder = null;

                for (int i = 0; i < object.getConfig().getRoutes().size(); i++)
                {
                    final TelrtRoute route = object.getConfig().getRoutes().get(i);

                    TelrtRouteFilterList.Builder filtersBuilder = null;

                    for (int j = 0; j < route.getFilters().size(); j++)
                    {
                        final TelrtRouteFilter filter = route.getFilters().get(j);

                        // Filters whose transferrer field differs from oldName are left as they
                        // are in the copied list.
                        if (filter.getTransferrerUsrDirectoryName().equals(oldName))
                        {
                            if (filtersBuilder == null)
                            {
                                filtersBuilder = route.getFilters().newBuilder();
                            }
                            filtersBuilder.set(j, filter.newBuilder()
                                .setTransferrerUsrDirectoryName(newName).build());
                        }
                    }

                    if (filtersBuilder != null)
                    {
                        if (routesBuilder == null)
                        {
                            routesBuilder = object.getConfig().getRoutes().newBuilder();
                        }
                        routesBuilder.set(i, route.newBuilder().setFilters(filtersBuilder.build()).build());
                    }
                }

                if (routesBuilder != null)
                {
                    final TelrtOptions options = object.getConfig().newBuilder()
                        .setRoutes(routesBuilder.build()).build();

                    this.replace(object.newBuilder().setConfig(options).build());
                }
            }
        }

        /**
         * Clears the transferrer directory on every filter that names it.
         */
        public void removeRouteFiltersTransferrerUsrDirectoryName(
            final CsObjectRecordName name)
        {
            this.replaceRouteFiltersTransferrerUsrDirectoryName(PbOptional.of(name), PbOptional.empty());
        }

        ///////////////////////////////////////////////////////////////////////

        public void replaceRouteFiltersElinUsrDirectoryName(
            final PbOptional<CsObjectRecordName> oldName,
            final PbOptional<CsObjectRecordName> newName)
        {
            // Rewrites the getElinUsrDirectoryName field of matching filters in every route of
            // every stored stack.
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName))
            {
                return;
            }

            final Iterator<TelrtStack> iterator = this.iterator();
            while (iterator.hasNext())
            {
                final TelrtStack object = iterator.next();

                TelrtRouteList.Builder routesBuilder = null;

                for (int i = 0; i < object.getConfig().getRoutes().size(); i++)
                {
                    final TelrtRoute route = object.getConfig().getRoutes().get(i);

                    TelrtRouteFilterList.Builder filtersBuilder = null;

                    for (int j = 0; j < route.getFilters().size(); j++)
                    {
                        final TelrtRouteFilter filter = route.getFilters().get(j);

                        // Compared like the other optional directory fields: equal optionals
                        // match, and the field is set to newName.
                        if (filter.getElinUsrDirectoryName().equals(oldName))
                        {
                            if (filtersBuilder == null)
                            {
                                filtersBuilder = route.getFilters().newBuilder();
                            }
                            filtersBuilder.set(j, filter.newBuilder()
                                .setElinUsrDirectoryName(newName).build());
                        }
                    }

                    if (filtersBuilder != null)
                    {
                        if (routesBuilder == null)
                        {
                            routesBuilder = object.getConfig().getRoutes().newBuilder();
                        }
                        routesBuilder.set(i, route.newBuilder().setFilters(filtersBuilder.build()).build());
                    }
                }

                if (routesBuilder != null)
                {
                    final TelrtOptions options = object.getConfig().newBuilder()
                        .setRoutes(routesBuilder.build()).build();

                    this.replace(object.newBuilder().setConfig(options).build());
                }
            }
        }

        /**
         * Clears that field on every filter that holds the name.
         */
        public void removeRouteFiltersElinUsrDirectoryName(
            final CsObjectRecordName name)
        {
            this.replaceRouteFiltersElinUsrDirectoryName(PbOptional.of(name), PbOptional.empty());
        }

        ///////////////////////////////////////////////////////////////////////

        public void replaceRouteSvName(
            final PbOptional<CsObjectRecordName> oldName,
            final PbOptional<CsObjectRecordName> newName)
        {
            // The supervision name sits on the route itself, so only the route level is walked and
            // no filter list builders are used.
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName))
            {
                return;
            }

            final Iterator<TelrtStack> iterator = this.iterator();
            while (iterator.hasNext())
            {
                final TelrtStack object = iterator.next();

                TelrtRouteList.Builder routesBuilder = null;

                for (int i = 0; i < object.getConfig().getRoutes().size(); i++)
                {
                    final TelrtRoute route = object.getConfig().getRoutes().get(i);

                    // Example: with three routes whose supervision names are S, T and S, renaming
                    // S to U sets indexes 0 and 2 in one route list copy and keeps index 1.
                    if (route.getSvName().equals(oldName))
                    {
                        if (routesBuilder == null)
                        {
                            routesBuilder = object.getConfig().getRoutes().newBuilder();
                        }
                        routesBuilder.set(i, route.newBuilder().setSvName(newName).build());
                    }
                }

                if (routesBuilder != null)
                {
                    final TelrtOptions options = object.getConfig().newBuilder()
                        .setRoutes(routesBuilder.build()).build();

                    this.replace(object.newBuilder().setConfig(options).build());
                }
            }
        }

        /**
         * Clears the supervision name on every route that names it.
         */
        public void removeRouteSvName(
            final CsObjectRecordName name)
        {
            this.replaceRouteSvName(PbOptional.of(name), PbOptional.empty());
        }

        ///////////////////////////////////////////////////////////////////////

        public void replaceRouteEstablishForkUsrDirectoryName(
            final PbOptional<CsObjectRecordName> oldName,
            final PbOptional<CsObjectRecordName> newName)
        {
            // Routes without an establish part are skipped before any name is compared. A matching
            // establish part is rebuilt with the new fork directory name and set into a rebuilt
            // route.
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName))
            {
                return;
            }

            final Iterator<TelrtStack> iterator = this.iterator();
            while (iterator.hasNext())
            {
                final TelrtStack object = iterator.next();

                TelrtRouteList.Builder routesBuilder = null;

                for (int i = 0; i < object.getConfig().getRoutes().size(); i++)
                {
                    final TelrtRoute route = object.getConfig().getRoutes().get(i);

                    // The isPresent test is evaluated first, so get is called only when an
                    // establish part exists.
                    if (route.getEstablish().isPresent()
                        && route.getEstablish().get().getForkUsrDirectoryName().equals(oldName))
                    {
                        if (routesBuilder == null)
                        {
                            routesBuilder = object.getConfig().getRoutes().newBuilder();
                        }
                        // The establish part is rebuilt through its own builder and then given to
                        // the route builder, so the establish part's other fields are kept.
                        final TelrtRouteEstablish establish = route.getEstablish().get().newBuilder()
                            .setForkUsrDirectoryName(newName).build();
                        routesBuilder.set(i, route.newBuilder().setEstablish(establish).build());
                    }
                }

                if (routesBuilder != null)
                {
                    final TelrtOptions options = object.getConfig().newBuilder()
                        .setRoutes(routesBuilder.build()).build();

                    this.replace(object.newBuilder().setConfig(options).build());
                }
            }
        }

        /**
         * Clears the fork directory name on every establish part that holds it.
         */
        public void removeRouteEstablishForkUsrDirectoryName(
            final CsObjectRecordName name)
        {
            this.replaceRouteEstablishForkUsrDirectoryName(PbOptional.of(name), PbOptional.empty());
        }

        ///////////////////////////////////////////////////////////////////////

        public void replaceRouteEstablishAcceptTelStackName(
            final PbOptional<CsObjectRecordName> oldName,
            final PbOptional<CsObjectRecordName> newName)
        {
            // Rewrites the accept tel stack name inside each present establish part. Matching
            // compares optionals, as for the fork directory.
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName))
            {
                return;
            }

            final Iterator<TelrtStack> iterator = this.iterator();
            while (iterator.hasNext())
            {
                final TelrtStack object = iterator.next();

                TelrtRouteList.Builder routesBuilder = null;

                for (int i = 0; i < object.getConfig().getRoutes().size(); i++)
                {
                    final TelrtRoute route = object.getConfig().getRoutes().get(i);

                    if (route.getEstablish().isPresent()
                        && route.getEstablish().get().getAcceptTelStackName().equals(oldName))
                    {
                        if (routesBuilder == null)
                        {
                            routesBuilder = object.getConfig().getRoutes().newBuilder();
                        }
                        // Only the accept tel stack field of the establish part changes.
                        final TelrtRouteEstablish establish = route.getEstablish().get().newBuilder()
                            .setAcceptTelStackName(newName).build();
                        routesBuilder.set(i, route.newBuilder().setEstablish(establish).build());
                    }
                }

                if (routesBuilder != null)
                {
                    final TelrtOptions options = object.getConfig().newBuilder()
                        .setRoutes(routesBuilder.build()).build();

                    this.replace(object.newBuilder().setConfig(options).build());
                }
            }
        }

        /**
         * Clears the establish accept tel stack name on every route that holds it.
         */
        public void removeRouteEstablishAcceptTelStackName(
            final CsObjectRecordName name)
        {
            this.replaceRouteEstablishAcceptTelStackName(PbOptional.of(name), PbOptional.empty());
        }

        ///////////////////////////////////////////////////////////////////////

        public void replaceRouteEstablishAcceptForwarderDomainName(
            final PbOptional<CsObjectRecordName> oldName,
            final PbOptional<CsObjectRecordName> newName)
        {
            // Rewrites the accept forwarder domain name held by establish parts; the same name
            // held by replace parts is handled by a separate method below.
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName))
            {
                return;
            }

            final Iterator<TelrtStack> iterator = this.iterator();
            while (iterator.hasNext())
            {
                final TelrtStack object = iterator.next();

                TelrtRouteList.Builder routesBuilder = null;

                for (int i = 0; i < object.getConfig().getRoutes().size(); i++)
                {
                    final TelrtRoute route = object.getConfig().getRoutes().get(i);

                    if (route.getEstablish().isPresent()
                        && route.getEstablish().get().getAcceptForwarderDomainName().equals(oldName))
                    {
                        if (routesBuilder == null)
                        {
                            routesBuilder = object.getConfig().getRoutes().newBuilder();
                        }
                        // The establish part is rebuilt with the new domain name before the route
                        // is set at index i.
                        final TelrtRouteEstablish establish = route.getEstablish().get().newBuilder()
                            .setAcceptForwarderDomainName(newName).build();
                        routesBuilder.set(i, route.newBuilder().setEstablish(establish).build());
                    }
                }

                if (routesBuilder != null)
                {
                    final TelrtOptions options = object.getConfig().newBuilder()
                        .setRoutes(routesBuilder.build()).build();

                    this.replace(object.newBuilder().setConfig(options).build());
                }
            }
        }

        /**
         * Clears the establish accept forwarder domain name on every route that holds it.
         */
        public void removeRouteEstablishAcceptForwarderDomainName(
            final CsObjectRecordName name)
        {
            this.replaceRouteEstablishAcceptForwarderDomainName(PbOptional.of(name), PbOptional.empty());
        }

        ///////////////////////////////////////////////////////////////////////

        public void replaceRouteReplaceAcceptForwarderDomainName(
            final PbOptional<CsObjectRecordName> oldName,
            final PbOptional<CsObjectRecordName> newName)
        {
            // Rewrites the accept forwarder domain name inside each route's replace part, and
            // leaves establish parts alone.
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName))
            {
                return;
            }

            final Iterator<TelrtStack> iterator = this.iterator();
            while (iterator.hasNext())
            {
                final TelrtStack object = iterator.next();

                TelrtRouteList.Builder routesBuilder = null;

                for (int i = 0; i < object.getConfig().getRoutes().size(); i++)
                {
                    final TelrtRoute route = object.getConfig().getRoutes().get(i);

                    // Routes without a replace part are skipped; for the others, the name in the
                    // replace part is compared to oldName.
                    if (route.getReplace().isPresent()
                        && route.getReplace().get().getAcceptForwarderDomainName().equals(oldName))
                    {
                        if (routesBuilder == null)
                        {
                            routesBuilder = object.getConfig().getRoutes().newBuilder();
                        }
                        // The replace part is rebuilt with newName and set on a rebuilt route at
                        // the same index.
                        final TelrtRouteReplace replace = route.getReplace().get().newBuilder()
                            .setAcceptForwarderDomainName(newName).build();
                        routesBuilder.set(i, route.newBuilder().setReplace(replace).build());
                    }
                }

                if (routesBuilder != null)
                {
                    final TelrtOptions options = object.getConfig().newBuilder()
                        .setRoutes(routesBuilder.build()).build();

                    this.replace(object.newBuilder().setConfig(options).build());
                }
            }
        }

        /**
         * Clears the replace part's accept forwarder domain name on every route that holds it.
         */
        public void removeRouteReplaceAcceptForwarderDomainName(
            final CsObjectRecordName name)
        {
            this.replaceRouteReplaceAcceptForwarderDomainName(PbOptional.of(name), PbOptional.empty());
        }

        ///////////////////////////////////////////////////////////////////////

        @Override
        public void removeReferences(
            final CsObjectRecordName name)
        {
            // Handles the removal of a stack named name. The stack's own name can be operand A or
            // B in plain and hysteresis condition rulesets, and all four places are cleared
            // through the condition table builder held by this builder.
            this.tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
            this.tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
            this.tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            this.tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
        }

        @Override
        public void replaceReferences(
            final CsObjectRecordName oldName,
            final CsObjectRecordName newName)
        {
            // Both names are wrapped once, because the condition builder methods take optionals,
            // as they do for the optional operand names they compare.
            final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
            // Renames the stack's name in the same four operand places that removeReferences
            // clears, so both hooks cover the same set of places.
            this.tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            this.tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            this.tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            this.tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
        }

        ///////////////////////////////////////////////////////////////////////

        @Override
        TelrtStackTable build(
            final CsObjectTable table)
        {
            // Passes this builder to the private constructor, together with the enclosing table
            // the new table will reach its sibling tables through during traverse.
            return new TelrtStackTable(table, this);
        }
    }
}
