/*
 * Holds the RestClientRouteSupervision records of one config status snapshot, finds the telephony
 * router stacks whose establishment or path-replacement routes name a given supervision, and walks
 * from a supervision to the HTTP client it names. The nested Builder is the mutable side. It
 * creates supervisions, rewrites or clears their HTTP client name, and pushes removals and renames
 * of a supervision name into the conditions and telephony router stack builders of the same table
 * builder. An immutable table is produced by Builder.build. A builder seeded from an existing
 * table comes from newBuilder, and the enclosing ConfigStatusObjectTable and its builder drive
 * both steps.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.http.client.HttpClient;
import de.galberex.anfe.config.rest_client_route_supervision.RestClientRouteSupervision;
import de.galberex.anfe.config.rest_client_route_supervision.RestClientRouteSupervisionAnynodefeMetaData;
import de.galberex.anfe.config.rest_client_route_supervision.RestClientRouteSupervisionOptions;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRoute;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

/** Table of {@link RestClientRouteSupervision} objects. */
public final class RestClientRouteSupervisionTable
        extends ConfigStatusSortObjectTable<RestClientRouteSupervision> {
    /**
     * Reuses the record type's sort, so the table, its Builder.getSort and
     * RestClientRouteSupervision all report one sort key.
     */
    public static final PbSort SORT = RestClientRouteSupervision.SORT;

    @Override
    public PbSort getSort() { return SORT; }

    private RestClientRouteSupervisionTable(
            ConfigStatusObjectTable table,
            RestClientRouteSupervisionTable.Builder builder) {
        super(table, builder);
    }

    /**
     * Scans every telephony router stack of the enclosing table and adds a stack to
     * builder.telephonyRouterStacks() when one of its establishment routes carries this
     * supervision's name. Routes with no supervision name are skipped. The break ends the inner
     * loop at the first match, so one call adds a stack once however many of its routes match.
     * Example: a stack with routes [none, "A", "A"] and an object named A: the first route is
     * skipped, the second matches and the stack is added, and the third is never examined.
     */
    public void addByEstablishmentRouteSupervisionNameReferencingTelephonyRouterStacks(
            RestClientRouteSupervision object,
            ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {
            for (TelephonyRouterRoute route
                    : referencingObject.getConfig().getEstablishmentRoutes()) {
                if (route.getSupervisionName().isPresent()
                        && object.getName().equals(route.getSupervisionName().get())) {
                    builder.telephonyRouterStacks().add(referencingObject);
                    break;
                }
            }
        }
    }

    /**
     * Runs the same lookup into a fresh builder and returns a table holding only the matching
     * stacks, without touching any caller's builder.
     */
    public ConfigStatusObjectTable getByEstablishmentRouteSupervisionNameReferencingTelephonyRouterStacks(
            RestClientRouteSupervision object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByEstablishmentRouteSupervisionNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }

    /**
     * Same scan as the establishment variant but over getPathReplacementRoutes. A stack that names
     * the supervision in both route lists is found by both methods.
     */
    public void addByPathReplacementRouteSupervisionNameReferencingTelephonyRouterStacks(
            RestClientRouteSupervision object,
            ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {
            for (TelephonyRouterRoute route
                    : referencingObject.getConfig().getPathReplacementRoutes()) {
                if (route.getSupervisionName().isPresent()
                        && object.getName().equals(route.getSupervisionName().get())) {
                    builder.telephonyRouterStacks().add(referencingObject);
                    break;
                }
            }
        }
    }

    public ConfigStatusObjectTable getByPathReplacementRouteSupervisionNameReferencingTelephonyRouterStacks(
            RestClientRouteSupervision object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByPathReplacementRouteSupervisionNameReferencingTelephonyRouterStacks(object, builder);
        return builder.build();
    }

    /**
     * Gathers everything that points at object: the base class's contributions first, then the
     * stacks that reference it through establishment routes, then those that reference it through
     * path-replacement routes, all into the one builder.
     */
    @Override
    public void addReferencingObjects(
            RestClientRouteSupervision object, ConfigStatusObjectTable.Builder builder) {
        super.addReferencingObjects(object, builder);
        addByEstablishmentRouteSupervisionNameReferencingTelephonyRouterStacks(
                object, builder);
        addByPathReplacementRouteSupervisionNameReferencingTelephonyRouterStacks(
                object, builder);
    }

    @Override
    public void traverse(
            RestClientRouteSupervision object,
            PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
            HashSet<CsObjectRecordName> visitedObjects,
            ConfigStatusObjectRecordTraverseVisitor visitor) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // The visited set is keyed by record name. A supervision reached along two paths, or
        // through a cycle, reaches the visitor only once. It is marked before the visitor runs, so
        // it counts as visited even when the visitor declines to descend.
        if (visitedObjects.contains(object.getName())) {
            return;
        }
        visitedObjects.add(object.getName());

        // The visitor's result decides whether to go deeper. On false, the HTTP client is not
        // visited along this path.
        if (visitor.visit(parent, object)) {
            // The client is looked up by the name in the supervision's config. When that name
            // finds no HTTP client in the table, the walk ends at this supervision.
            PbOptional<HttpClient> httpClient = table.httpClients().get(
                    object.getConfig()
                            .getHttpClientName());
            if (httpClient.isPresent()) {
                // Passes this supervision as the parent, so the visitor sees the edge from
                // supervision to client, and shares the same visited set.
                httpClient.get().traverse(table, PbOptional.of(object), visitedObjects, visitor);
            }
        }
    }

    /** @see
     *     ConfigStatusSortObjectTable#newBuilder(ConfigStatusObjectTable.Builder) */
    @Override
    RestClientRouteSupervisionTable.Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder) {
        // The copy is bound to tableBuilder, which lets later edits through the Builder reach
        // sibling tables such as conditions and telephony router stacks.
        return RestClientRouteSupervisionTable.Builder.copyOf(tableBuilder, this);
    }

    public static final class Builder
            extends ConfigStatusSortObjectTable.Builder<RestClientRouteSupervision> {
        /**
         * Package-private factories: newInstance starts an empty builder and copyOf seeds one from
         * an existing table, both tied to the shared table builder.
         */
        static RestClientRouteSupervisionTable.Builder newInstance(
                ConfigStatusObjectTable.Builder tableBuilder) {
            return new RestClientRouteSupervisionTable.Builder(tableBuilder);
        }

        static RestClientRouteSupervisionTable.Builder copyOf(ConfigStatusObjectTable.Builder tableBuilder,
                RestClientRouteSupervisionTable source) {
            return new RestClientRouteSupervisionTable.Builder(
                    tableBuilder, source);
        }

        private Builder(ConfigStatusObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(ConfigStatusObjectTable.Builder tableBuilder,
                RestClientRouteSupervisionTable source) {
            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort() { return RestClientRouteSupervisionTable.SORT; }

        @Override
        public RestClientRouteSupervision createGraph(ObjectGraphOptions options) {
            // With the default httpClientName, the graph also gets a newly created HTTP client.
            return createGraph(options, PbDefaultable.getDefault());
        }

        /**
         * Create object graph.
         * @param options create options
         * @param httpClientName default: create a new named HttpClient
         *     with default config
         * @return created object (the top of the created object graph)
         */
        public RestClientRouteSupervision createGraph(ObjectGraphOptions options,
                PbDefaultable<PbOptional<CsObjectRecordName>> httpClientName) {
            PbArguments.checkNotNull(options, "options");
            PbArguments.checkNotNull(httpClientName, "httpClientName");
            // config, referencing a given or newly created HttpClient
            RestClientRouteSupervisionOptions.Builder config
                    = RestClientRouteSupervisionOptions.Builder.newInstance();
            // In the default case the HTTP client is built first, through the shared httpClients
            // builder, so its name exists before the supervision refers to it. Otherwise the given
            // optional is used as is, and an empty one leaves the supervision with no client name.
            if (httpClientName.isDefault()) {
                HttpClient httpClient
                        = tableBuilder.httpClients().createGraph(options);
                config.setHttpClientName(httpClient.getName());
            } else {
                config.setHttpClientName(httpClientName.get());
            }
            // create main object
            RestClientRouteSupervision object =
                    RestClientRouteSupervision.Builder.newInstance(
                                    CsObjectRecordName.newUuidInstance())
                            .setComment(options.getComment())
                            .setVisible(options.isVisible())
                            .setEnabled(options.isEnabled())
                            .setAnynodefeMetaData(RestClientRouteSupervisionAnynodefeMetaData.Builder.newInstance()
                                    .setGeneratedBy(options.getGeneratedBy())
                                    .build())
                            .setConfig(config.build())
                            .build();
            // The finished supervision is registered in this builder only after its config is
            // complete, and the same instance is returned as the top of the graph.
            add(object);
            return object;
        }

        @Override
        public RestClientRouteSupervision createDetached(
                String comment, boolean visible, boolean enabled) {
            PbArguments.checkNotNull(comment, "comment");
            // Unlike createGraph, this sets no config and no metadata and creates no HTTP client.
            // Only the comment and the two flags come from the caller.
            RestClientRouteSupervision object =
                    RestClientRouteSupervision.Builder.newInstance(
                                    CsObjectRecordName.newUuidInstance())
                            .setComment(comment)
                            .setVisible(visible)
                            .setEnabled(enabled)
                            .build();
            add(object);
            return object;
        }

        /**
         * Set a new httpClientName for all
         * {@link RestClientRouteSupervision} objects
         * referencing oldName.
         * @param oldName the old httpClientName
         * @param newName the new httpClientName to set
         */
        public void replaceHttpClientName(
                PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            // Equal names mean there is nothing to rewrite, so the loop is skipped.
            if (newName.equals(oldName)) return;
            // Records are immutable. Each match is rebuilt with a new config and swapped in
            // through replace. Example: oldName = C1 and newName = empty: every supervision whose
            // client name is C1 ends up with an empty client name, and all others are left
            // unchanged.
            for (RestClientRouteSupervision object : this) {
                if (object.getConfig()
                        .getHttpClientName()
                        .equals(oldName)) {
                    RestClientRouteSupervisionOptions config
                            = object.getConfig().newBuilder()
                            .setHttpClientName(newName)
                            .build();
                    object = object.newBuilder().setConfig(config).build();
                    replace(object);
                }
            }
        }

        /**
         * Set empty httpClientName for all
         * {@link RestClientRouteSupervision} objects
         * referencing name.
         * @param name the old httpClientName
         */
        public void removeHttpClientName(CsObjectRecordName name) {
            // Clears the client name wherever it equals name, leaving those supervisions without
            // an HTTP client instead of pointing at one that is gone.
            replaceHttpClientName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * When a supervision with this name is removed, the name is cleared from four condition
         * operand slots and from both route lists of the telephony router stacks. These are the
         * places the reference lookups and the group builder also cover.
         */
        @Override
        public void removeReferences(CsObjectRecordName name) {
            tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
            tableBuilder.telephonyRouterStacks().removeEstablishmentRouteSupervisionName(name);
            tableBuilder.telephonyRouterStacks().removePathReplacementRouteSupervisionName(name);
        }

        /**
         * Both names are wrapped as present optionals because the target replace methods compare
         * optionals. The rename covers the same six places as removeReferences.
         */
        @Override
        public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
            tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteSupervisionName(optOldName, optNewName);
            tableBuilder.telephonyRouterStacks().replacePathReplacementRouteSupervisionName(optOldName, optNewName);
        }

        /** @see ConfigStatusSortObjectTable.Builder#build(
         *      ConfigStatusObjectTable) */
        @Override
        RestClientRouteSupervisionTable build(ConfigStatusObjectTable table) {
            // The table is built from this builder's current contents and bound to the finished
            // enclosing table, which traverse and the reference lookups read.
            return new RestClientRouteSupervisionTable(table, this);
        }
    }
}
