package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.condition.Condition;
import de.galberex.anfe.config.request_router.RequestRouter;
import de.galberex.anfe.config.request_router.RequestRouterAnynodefeMetaData;
import de.galberex.anfe.config.request_router.RequestRouterOptions;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.sip_routes.SipRoutesRoute;
import de.galberex.anfe.object_information.ObjectInformationDb;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.sippx.SippxSideOptions;
import de.galberex.xzwo.sippx.SippxSideRoute;
import de.galberex.xzwo.sippx.SippxSideRouteList;

import java.util.HashSet;

/**
 * Collection of all {@link RequestRouter} objects.
 */
public final class RequestRouterTable extends ConfigStatusSortObjectTable<RequestRouter> {
    public static final PbSort SORT = RequestRouter.SORT;

    /**
     * Tables are only built from a Builder through build, which keeps the table immutable once
     * created.
     */
    private RequestRouterTable(final ConfigStatusObjectTable table, final RequestRouterTable.Builder builder) {
        super(table, builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    /**
     * Routers add nothing beyond the base class, so only the generic referencing objects are
     * collected.
     */
    @Override
    public void addReferencingObjects(final RequestRouter object, final ConfigStatusObjectTable.Builder builder) {
        super.addReferencingObjects(object, builder);
    }

    @Override
    public void traverse(final RequestRouter object, final PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
                         final HashSet<CsObjectRecordName> visitedObjects, final ConfigStatusObjectRecordTraverseVisitor visitor) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // The name is recorded before the visitor runs, so a reference cycle back to this router
        // stops here instead of recursing without end.
        if (!visitedObjects.contains(object.getName())) {
            visitedObjects.add(object.getName());
            // Referenced objects are only walked when the visitor returns true; returning false
            // prunes this whole branch, including its condition, stacks and routes.
            if (visitor.visit(parent, object)) {

                {
                    // A router without a condition, or whose condition name is not in the table,
                    // yields an empty optional and the step is skipped.
                    final PbOptional<Condition> csCondition = table.conditions().get(object.getConfig().getCsConditionName());
                    if (csCondition.isPresent()) {
                        table.conditions().traverse(csCondition.get(), PbOptional.of(object), visitedObjects, visitor);
                    }
                }

                {
                    // References are walked in a fixed order: condition, primary stack, primary
                    // routes, secondary stack, secondary routes. Visitors that record order depend
                    // on it.
                    final PbOptional<SipStack> primarySipStack = table.sipStacks().get(object.getConfig().getPrimarySideOptions().getSipstStackName());
                    if (primarySipStack.isPresent()) {
                        table.sipStacks().traverse(primarySipStack.get(), PbOptional.of(object), visitedObjects, visitor);
                    }
                }
                // Each route name is looked up on its own; a name that matches no route in the
                // table is skipped without error.
                for (final SippxSideRoute route : object.getConfig().getPrimarySideOptions().getRoutes()) {
                    // Two routes naming the same route object reach it only once, because the
                    // shared visitedObjects set stops the second visit.
                    final PbOptional<? extends SipRoutesRoute<?, ?>> primarySipRoute = table.sipRoutesRoutes().get(route.getSiprtRouteName());
                    if (primarySipRoute.isPresent()) {
                        table.sipRoutesRoutes().traverse(primarySipRoute.get(), PbOptional.of(object), visitedObjects, visitor);
                    }
                }

                {
                    final PbOptional<SipStack> secondarySipStack = table.sipStacks().get(object.getConfig().getSecondarySideOptions().getSipstStackName());
                    if (secondarySipStack.isPresent()) {
                        table.sipStacks().traverse(secondarySipStack.get(), PbOptional.of(object), visitedObjects, visitor);
                    }
                }
                for (final SippxSideRoute route : object.getConfig().getSecondarySideOptions().getRoutes()) {
                    final PbOptional<? extends SipRoutesRoute<?, ?>> secondarySipRoute = table.sipRoutesRoutes().get(route.getSiprtRouteName());
                    if (secondarySipRoute.isPresent()) {
                        table.sipRoutesRoutes().traverse(secondarySipRoute.get(), PbOptional.of(object), visitedObjects, visitor);
                    }
                }
            }
        }
    }

    @Override
    Builder newBuilder(final ConfigStatusObjectTable.Builder tableBuilder) {
        return RequestRouterTable.Builder.copyOf(tableBuilder, this);
    }

    /**
     * Modifiable variant of the {@link RequestRouterTable}.
     * Provides an API for modifying groups of {@link RequestRouter RequestRouters} altogether instead of handling every object by itself.
     */
    public static final class Builder extends ConfigStatusSortObjectTable.Builder<RequestRouter> {

        /**
         * Creates a new {@link RequestRouterTable.Builder}.
         *
         * @param tableBuilder the underlying table builder.
         * @return a new {@link RequestRouterTable.Builder}.
         */
        static RequestRouterTable.Builder newInstance(final ConfigStatusObjectTable.Builder tableBuilder) {
            return new RequestRouterTable.Builder(tableBuilder);
        }

        /**
         * Creates a new {@link RequestRouterTable.Builder} that is a copy of the given {@link RequestRouterTable}.
         *
         * @param tableBuilder the underlying table builder.
         * @param source       the source {@link RequestRouterTable} to copy from.
         * @return a new {@link RequestRouterTable.Builder} that is a copy of the source table.
         */
        static RequestRouterTable.Builder copyOf(final ConfigStatusObjectTable.Builder tableBuilder, final RequestRouterTable source) {
            return new RequestRouterTable.Builder(tableBuilder, source);
        }

        private Builder(final ConfigStatusObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(final ConfigStatusObjectTable.Builder tableBuilder, final RequestRouterTable source) {
            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort() {
            return RequestRouterTable.SORT;
        }

        @Override
        public RequestRouter createGraph(ObjectGraphOptions options) {
            return createGraph(ObjectInformationDb.getEmptyInstance(), options);
        }

        @Override
        public RequestRouter createGraph(final ObjectInformationDb objectInformationDb, final ObjectGraphOptions options) {
            PbArguments.checkNotNull(options, "options");

            final RequestRouterOptions.Builder config = RequestRouterOptions.Builder.newInstance();
            final RequestRouter object = RequestRouter.Builder
                    .newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(options.getComment())
                    .setVisible(options.isVisible())
                    .setEnabled(options.isEnabled())
                    .setAnynodefeMetaData(
                            RequestRouterAnynodefeMetaData.Builder.newInstance()
                                    .setGeneratedBy(options.getGeneratedBy())
                                    .build())
                    .setConfig(config.build())
                    .build();
            // The new router starts from default options with no condition, stacks or routes;
            // callers link those afterwards.
            add(object);
            return object;
        }

        @Override
        public RequestRouter createDetached(final String comment, final boolean visible, final boolean enabled) {
            PbArguments.checkNotNull(comment, "comment");

            // Detached objects get no metadata and default config, unlike those from createGraph.
            final RequestRouter object = RequestRouter.Builder
                    .newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(comment)
                    .setVisible(visible)
                    .setEnabled(enabled)
                    .build();
            add(object);
            return object;
        }

        /**
         * Replaces the {@link RequestRouterOptions#getCsConditionName()} in all {@link RequestRouter RequestRouters} that have the same conditionName in their {@link RequestRouterOptions}.
         *
         * @param oldName the old condition name.
         * @param newName the new condition name to replace the old one.
         */
        public void replaceConditionName(final PbOptional<CsObjectRecordName> oldName, final PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            // Equal old and new names would rebuild every matching router with no change, so the
            // call returns at once.
            if (newName.equals(oldName)) {
                return;
            }

            // Routers are immutable, so each match is rebuilt through its builders and written
            // back with replace, keyed by its unchanged name.
            for (RequestRouter object : this) {
                // An empty oldName matches routers that have no condition, so replacing empty with
                // a name assigns that condition to all of them.
                if (object.getConfig().getCsConditionName().equals(oldName)) {
                    final RequestRouterOptions options = object.getConfig().newBuilder()
                            .setCsConditionName(newName)
                            .build();
                    object = object.newBuilder()
                            .setConfig(options)
                            .build();
                    replace(object);
                }
            }
        }

        /**
         * Replaces the {@link RequestRouterOptions#getCsConditionName()} in all {@link RequestRouter RequestRouters} that have the same conditionName in their {@link RequestRouterOptions}.
         *
         * @param name the condition name to remove.
         */
        public void removeConditionName(final CsObjectRecordName name) {
            // Passing an empty new name clears the condition reference in every router that
            // pointed at this name.
            replaceConditionName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Replaces the {@link SippxSideOptions#getRoutes()} -> {@link SippxSideRoute#getSiprtRouteName()} in all {@link RequestRouter RequestRouters} that have the same siprtRouteName in their {@link SippxSideOptions}.
         *
         * @param oldName the old siprtRoute name.
         * @param newName the new siprtRoute name to replace the old one.
         */
        public void replacePrimarySideSiprtRouteName(final PbOptional<CsObjectRecordName> oldName, final PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(newName, "newName");
            PbArguments.checkNotNull(oldName, "oldName");

            if (newName.equals(oldName)) {
                return;
            }

            // A new route list is built for every router, but it is only stored when at least one
            // entry changed, so untouched routers are never replaced.
            for (RequestRouter object : this) {
                boolean modified = false;
                final SippxSideRouteList.Builder routeListBuilder = SippxSideRouteList.Builder.newInstance();
                // Route order is kept; only the name of each matching entry changes, and every
                // matching entry in the list is rewritten, not just the first.
                for (final SippxSideRoute route : object.getConfig().getPrimarySideOptions().getRoutes()) {
                    if (route.getSiprtRouteName().equals(oldName)) {
                        // Removal sets the route's name to empty rather than dropping the entry,
                        // so the list length stays the same.
                        routeListBuilder.add(route.newBuilder()
                                .setSiprtRouteName(newName)
                                .build());
                        modified = true;
                    } else {
                        routeListBuilder.add(route);
                    }
                }

                if (modified) {
                    final SippxSideOptions sideOptions = object.getConfig().getPrimarySideOptions().newBuilder()
                            .setRoutes(routeListBuilder.build())
                            .build();
                    final RequestRouterOptions options = object.getConfig().newBuilder()
                            .setPrimarySideOptions(sideOptions)
                            .build();
                    object = object.newBuilder()
                            .setConfig(options)
                            .build();
                    replace(object);
                }
            }
        }

        /**
         * Replaces the {@link SippxSideOptions#getRoutes()} -> {@link SippxSideRoute#getSiprtRouteName()} in all {@link RequestRouter RequestRouters} that have the same siprtRouteName in their {@link SippxSideOptions}.
         *
         * @param name the siprtRoute name to remove.
         */
        public void removePrimarySideSiprtRouteName(final CsObjectRecordName name) {
            replacePrimarySideSiprtRouteName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Replaces the {@link SippxSideOptions#getSipstStackName()} in all {@link RequestRouter RequestRouters} that have the same sipstStackName in their {@link SippxSideOptions}.
         *
         * @param oldName the old sipstStack name.
         * @param newName the new sipstStack name to replace the old one.
         */
        public void replacePrimarySideSipstStackName(final PbOptional<CsObjectRecordName> oldName, final PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(newName, "newName");
            PbArguments.checkNotNull(oldName, "oldName");

            if (newName.equals(oldName)) {
                return;
            }

            // Only the primary side is checked here; the secondary side has its own method and is
            // left untouched.
            for (RequestRouter object : this) {
                if (object.getConfig().getPrimarySideOptions().getSipstStackName().equals(oldName)) {
                    final SippxSideOptions sideOptions = object.getConfig().getPrimarySideOptions().newBuilder()
                            .setSipstStackName(newName)
                            .build();
                    final RequestRouterOptions options = object.getConfig().newBuilder()
                            .setPrimarySideOptions(sideOptions)
                            .build();
                    object = object.newBuilder()
                            .setConfig(options)
                            .build();
                    replace(object);
                }
            }
        }

        /**
         * Removes the {@link SippxSideOptions#getSipstStackName()} in all {@link RequestRouter RequestRouters} that have the same sipstStackName in their {@link SippxSideOptions}.
         *
         * @param name the sipstStack name to remove.
         */
        public void removePrimarySideSipstStackName(final CsObjectRecordName name) {
            replacePrimarySideSipstStackName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Replaces the {@link SippxSideOptions#getRoutes()} -> {@link SippxSideRoute#getSiprtRouteName()} in all {@link RequestRouter RequestRouters} that have the same siprtRouteName in their {@link SippxSideOptions}.
         *
         * @param oldName the old siprtRoute name.
         * @param newName the new siprtRoute name to replace the old one.
         */
        public void replaceSecondarySideSiprtRouteName(final PbOptional<CsObjectRecordName> oldName, final PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(newName, "newName");
            PbArguments.checkNotNull(oldName, "oldName");

            if (newName.equals(oldName)) {
                return;
            }

            for (RequestRouter object : this) {
                boolean modified = false;
                final SippxSideRouteList.Builder routeListBuilder = SippxSideRouteList.Builder.newInstance();
                for (final SippxSideRoute route : object.getConfig().getSecondarySideOptions().getRoutes()) {
                    if (route.getSiprtRouteName().equals(oldName)) {
                        routeListBuilder.add(route.newBuilder()
                                .setSiprtRouteName(newName)
                                .build());
                        modified = true;
                    } else {
                        routeListBuilder.add(route);
                    }
                }

                if (modified) {
                    final SippxSideOptions sideOptions = object.getConfig().getSecondarySideOptions().newBuilder()
                            .setRoutes(routeListBuilder.build())
                            .build();
                    final RequestRouterOptions options = object.getConfig().newBuilder()
                            .setSecondarySideOptions(sideOptions)
                            .build();
                    object = object.newBuilder()
                            .setConfig(options)
                            .build();
                    replace(object);
                }
            }
        }

        /**
         * Replaces the {@link SippxSideOptions#getRoutes()} -> {@link SippxSideRoute#getSiprtRouteName()} in all {@link RequestRouter RequestRouters} that have the same siprtRouteName in their {@link SippxSideOptions}.
         *
         * @param name the siprtRoute name to remove.
         */
        public void removeSecondarySideSiprtRouteName(final CsObjectRecordName name) {
            replaceSecondarySideSiprtRouteName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Replaces the {@link SippxSideOptions#getSipstStackName()} in all {@link RequestRouter RequestRouters} that have the same sipstStackName in their {@link SippxSideOptions}.
         *
         * @param oldName the old sipstStack name.
         * @param newName the new sipstStack name to replace the old one.
         */
        public void replaceSecondarySideSipstStackName(final PbOptional<CsObjectRecordName> oldName, final PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(newName, "newName");
            PbArguments.checkNotNull(oldName, "oldName");

            if (newName.equals(oldName)) {
                return;
            }

            // Only the secondary side is checked here; the primary stack name is left untouched.
            for (RequestRouter object : this) {
                if (object.getConfig().getSecondarySideOptions().getSipstStackName().equals(oldName)) {
                    final SippxSideOptions sideOptions = object.getConfig().getSecondarySideOptions().newBuilder()
                            .setSipstStackName(newName)
                            .build();
                    final RequestRouterOptions options = object.getConfig().newBuilder()
                            .setSecondarySideOptions(sideOptions)
                            .build();
                    object = object.newBuilder()
                            .setConfig(options)
                            .build();
                    replace(object);
                }
            }
        }

        /**
         * Removes the {@link SippxSideOptions#getSipstStackName()} in all {@link RequestRouter RequestRouters} that have the same sipstStackName in their {@link SippxSideOptions}.
         *
         * @param name the sipstStack name to remove.
         */
        public void removeSecondarySideSipstStackName(final CsObjectRecordName name) {
            replaceSecondarySideSipstStackName(PbOptional.of(name), PbOptional.empty());
        }

        @Override
        public void removeReferences(final CsObjectRecordName name) {
            // Only condition rule operands can point at a router, so these four calls clear every
            // reference to a removed router.
            tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
        }

        @Override
        public void replaceReferences(final CsObjectRecordName oldName, final CsObjectRecordName newName) {
            // Both names are wrapped as present values; the condition table matches operands
            // against the optional old name.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

            tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
        }

        @Override
        RequestRouterTable build(final ConfigStatusObjectTable table) {
            return new RequestRouterTable(table, this);
        }
    }
}
