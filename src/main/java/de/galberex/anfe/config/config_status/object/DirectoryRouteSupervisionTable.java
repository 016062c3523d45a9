/*
 * Holds the directory route supervision objects of a config status object table and ties them to
 * the objects around them. Read-side methods scan the owning table's telephony router stacks for
 * establishment or path replacement routes naming a supervision, and traverse from a supervision
 * on to its configured directory. The nested builder creates supervisions, rewrites their
 * directory name, and pushes the rename or removal of a supervision name into the condition rules
 * and router stacks of the shared table builder. Because edits go through that shared table
 * builder, createGraph may add an Azure Active Directory alongside the supervision.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.azure_active_directory.AzureActiveDirectory;
import de.galberex.anfe.config.directory.Directory;
import de.galberex.anfe.config.directory_route_supervision.DirectoryRouteSupervision;
import de.galberex.anfe.config.directory_route_supervision.DirectoryRouteSupervisionAnynodefeMetaData;
import de.galberex.anfe.config.directory_route_supervision.DirectoryRouteSupervisionOptions;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRoute;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

/**
 * Table of the {@link DirectoryRouteSupervision} objects of a {@code ConfigStatusObjectTable}.
 */
public final class DirectoryRouteSupervisionTable extends ConfigStatusSortObjectTable<DirectoryRouteSupervision>
{
    /**
     * Taken from the object type so the table and its builder report the same sort; both getSort
     * methods return this value.
     */
    public static final PbSort SORT = DirectoryRouteSupervision.SORT;

    /**
     * Private, so instances come only from Builder.build, which binds the finished builder
     * contents to the owning table.
     */
    private DirectoryRouteSupervisionTable(final ConfigStatusObjectTable table, final Builder builder)
    {
        super(table, builder);
    }

    @Override
    public PbSort getSort()
    {
        return SORT;
    }

    /**
     * Add objects by object link relations.
     */

    public void addByEstablishmentRouteSupervisionNameReferencingTelephonyRouterStacks(final DirectoryRouteSupervision object,
                                                                                       final ConfigStatusObjectTable.Builder builder)
    {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // Each stack is added at most once per call: the inner loop breaks at the first matching
        // establishment route, so a stack with three establishment routes, two of them naming
        // supervision S, is added once, not twice.
        for (TelephonyRouterStack referencingObject : table.telephonyRouterStacks())
        {
            for (TelephonyRouterRoute route : referencingObject.getConfig().getEstablishmentRoutes())
            {
                // Routes without a supervision name are skipped by the isPresent check before get
                // is called, so they never match.
                if (route.getSupervisionName().isPresent() && object.getName().equals(route.getSupervisionName().get()))
                {
                    builder.telephonyRouterStacks().add(referencingObject);
                    break;
                }
            }
        }
    }

    /**
     * Search objects by object link relations.
     */

    public ConfigStatusObjectTable getByEstablishmentRouteSupervisionNameReferencingTelephonyRouterStacks(final DirectoryRouteSupervision object)
    {
        // A fresh table builder is used so the returned table holds only the stacks matched for
        // this one supervision.
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();

        addByEstablishmentRouteSupervisionNameReferencingTelephonyRouterStacks(object, builder);

        return builder.build();
    }

    /**
     * Add objects by object link relations.
     */

    public void addByPathReplacementRouteSupervisionNameReferencingTelephonyRouterStacks(final DirectoryRouteSupervision object,
                                                                                         final ConfigStatusObjectTable.Builder builder)
    {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // Same scan as the establishment relation, but over path replacement routes; a stack
        // matching in both route lists is found by both methods.
        for (TelephonyRouterStack referencingObject : table.telephonyRouterStacks())
        {
            for (TelephonyRouterRoute route : referencingObject.getConfig().getPathReplacementRoutes())
            {
                if (route.getSupervisionName().isPresent() && object.getName().equals(route.getSupervisionName().get()))
                {
                    builder.telephonyRouterStacks().add(referencingObject);
                    break;
                }
            }
        }
    }

    /**
     * Search objects by object link relations.
     */

    public ConfigStatusObjectTable getByPathReplacementRouteSupervisionNameReferencingTelephonyRouterStacks(final DirectoryRouteSupervision object)
    {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();

        addByPathReplacementRouteSupervisionNameReferencingTelephonyRouterStacks(object, builder);

        return builder.build();
    }

    /**
     * Add objects that are referencing {@code object} to the builder.
     *
     * @param object  object
     * @param builder builder
     */

    @Override
    public void addReferencingObjects(final DirectoryRouteSupervision object, final ConfigStatusObjectTable.Builder builder)
    {
        // Superclass references are added first, then both route relations; a stack that names the
        // supervision in an establishment route and in a path replacement route is handed to the
        // builder by both calls.
        super.addReferencingObjects(object, builder);

        addByEstablishmentRouteSupervisionNameReferencingTelephonyRouterStacks(object, builder);
        addByPathReplacementRouteSupervisionNameReferencingTelephonyRouterStacks(object, builder);
    }

    @Override
    public void traverse(final DirectoryRouteSupervision object,
                         final PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
                         final HashSet<CsObjectRecordName> visitedObjects,
                         final ConfigStatusObjectRecordTraverseVisitor visitor)
    {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // Visited objects are tracked by name and marked before visiting, so a supervision reached
        // a second time, whatever its parent, is skipped and cycles through directories end here.
        if (!visitedObjects.contains(object.getName()))
        {
            visitedObjects.add(object.getName());

            // The visitor's result decides whether to descend; returning false stops the walk at
            // this supervision without visiting its directory.
            if (visitor.visit(parent, object))
            {
                // The directory is looked up by the configured optional name; when the name is
                // empty or no directory has it, the walk ends here without error.
                PbOptional<? extends Directory<?, ?>> directory = table.directories().get(object.getConfig().getDirectoryName());

                if (directory.isPresent())
                {
                    // Continue...

                    directory.get().traverse(table, PbOptional.of(object), visitedObjects, visitor);
                }
            }
        }
    }

    @Override
    Builder newBuilder(final ConfigStatusObjectTable.Builder tableBuilder)
    {
        // Seeds a builder with this table's current objects, tied to the given table builder so
        // later reference edits reach the sibling collections.
        return Builder.copyOf(tableBuilder, this);
    }

    public static final class Builder extends ConfigStatusSortObjectTable.Builder<DirectoryRouteSupervision>
    {
        /**
         * Empty builder, as opposed to copyOf, which starts from an existing table's objects.
         */
        static Builder newInstance(final ConfigStatusObjectTable.Builder tableBuilder)
        {
            return new Builder(tableBuilder);
        }

        static Builder copyOf(final ConfigStatusObjectTable.Builder tableBuilder,
                              final DirectoryRouteSupervisionTable source)
        {
            return new Builder(tableBuilder, source);
        }


        private Builder(final ConfigStatusObjectTable.Builder tableBuilder)
        {
            super(tableBuilder);
        }

        private Builder(final ConfigStatusObjectTable.Builder tableBuilder,
                        final DirectoryRouteSupervisionTable source)
        {
            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort()
        {
            return SORT;
        }

        /**
         * Create object graph.
         */
        @Override
        public DirectoryRouteSupervision createGraph(final ObjectGraphOptions options)
        {
            // Passing the default marker means no directory was chosen, so the other overload
            // generates one.
            return createGraph(options, PbDefaultable.<PbOptional<CsObjectRecordName>>getDefault());
        }

        /**
         * Create object graph.
         */
        public DirectoryRouteSupervision createGraph(final ObjectGraphOptions options,
                                                     final PbDefaultable<PbOptional<CsObjectRecordName>> azureDirectoryName)
        {
            PbArguments.checkNotNull(options, "options");

            DirectoryRouteSupervisionOptions.Builder config = DirectoryRouteSupervisionOptions.Builder.newInstance();

            // DirectoryName

            if (!azureDirectoryName.isDefault())
            {
                // An explicit value is used as given, including an empty optional, which leaves
                // the new supervision without a directory.
                config.setDirectoryName(azureDirectoryName.get());
            }
            else
            {
                // Without an explicit name a new Azure Active Directory is generated in the same
                // table builder and its name is used, so one call adds two objects.
                AzureActiveDirectory directory = tableBuilder.azureActiveDirectories().createGraph(options);

                config.setDirectoryName(directory.getName());
            }

            // Object

            DirectoryRouteSupervision object = DirectoryRouteSupervision.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                                                                                .setComment(options.getComment()).setVisible(options.isVisible()).setEnabled(options.isEnabled())
                                                                                .setAnynodefeMetaData(DirectoryRouteSupervisionAnynodefeMetaData.Builder.newInstance().setGeneratedBy(options.getGeneratedBy()).build())
                                                                                .setConfig(config.build()).build();

            // Add...

            add(object);

            return object;
        }

        @Override
        public DirectoryRouteSupervision createDetached(final String comment, final boolean visible, final boolean enabled)
        {
            PbArguments.checkNotNull(comment, "comment");

            // Unlike createGraph, no config or generated-by metadata is set and no directory is
            // created; the object gets only a new UUID name and the flags.
            DirectoryRouteSupervision object = DirectoryRouteSupervision.Builder.newInstance(CsObjectRecordName.newUuidInstance()).
                                                                                setComment(comment).
                                                                                setVisible(visible).setEnabled(enabled).
                                                                                build();

            add(object);

            return object;
        }

        /**
         * Replace directory object name.
         *
         * @param oldName old directory object name
         * @param newName new directory object name
         */
        public void replaceDirectoryName(final PbOptional<CsObjectRecordName> oldName,
                                         final PbOptional<CsObjectRecordName> newName)
        {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            // Equal names leave nothing to change, so the scan is skipped.
            if (newName.equals(oldName))
            {
                return;
            }

            // Each matching supervision is rebuilt from its own builders with only the directory
            // name changed and then passed to replace; for example oldName of(A) and newName empty
            // clears the directory of every supervision pointing at A.
            for (DirectoryRouteSupervision object : this)
            {
                if (object.getConfig().getDirectoryName().equals(oldName))
                {
                    DirectoryRouteSupervisionOptions options = object.getConfig().newBuilder().setDirectoryName(newName).build();
                    object = object.newBuilder().setConfig(options).build();

                    replace(object);
                }
            }
        }

        /**
         * Remove directory object name. Objects referencing the directory get an empty directory name.
         *
         * @param name name
         */
        public void removeDirectoryName(final CsObjectRecordName name)
        {
            // Removal is expressed as replacement with an empty optional; of(name) never equals
            // empty, so the early return in replaceDirectoryName does not apply.
            replaceDirectoryName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
        }

        @Override
        public void removeReferences(final CsObjectRecordName name)
        {
            // Remove references...
            //
            // Conditions
            tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
            // A supervision name can sit in operand A or B of both ruleset and hysteresis ruleset
            // rules, so all four condition positions are cleared.
            tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
            // Telephony-Router
            tableBuilder.telephonyRouterStacks().removeEstablishmentRouteSupervisionName(name);
            // Together with the establishment call above, clears the supervision name from both
            // route kinds of every router stack, matching the two relations scanned by
            // addReferencingObjects.
            tableBuilder.telephonyRouterStacks().removePathReplacementRouteSupervisionName(name);
        }

        @Override
        public void replaceReferences(final CsObjectRecordName oldName, final CsObjectRecordName newName)
        {
            // Both names are wrapped because the collection-level replace methods take optionals;
            // unlike replaceDirectoryName there is no early return here when the names are equal.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

            // Replace references...
            //
            // Conditions
            tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            // Telephony-Router
            tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteSupervisionName(optOldName, optNewName);
            tableBuilder.telephonyRouterStacks().replacePathReplacementRouteSupervisionName(optOldName, optNewName);
        }

        @Override
        DirectoryRouteSupervisionTable build(final ConfigStatusObjectTable table)
        {
            // Called by the table builder once the owning table exists, so the new table's queries
            // can reach the other collections through it.
            return new DirectoryRouteSupervisionTable(table, this);
        }
    }
}
