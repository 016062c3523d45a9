/*
 * Keeps ConfigStatusUnknownObject records for one sort that is supplied at construction instead of
 * fixed in a constant, so one class serves many sorts. The sort goes from Builder.newInstance into
 * the builder, into the table on build, and back into a fresh builder through newBuilder and
 * copyOf. createGraph and createDetached stamp it on each new object, and checkBeforeAdd rejects
 * objects whose sort differs from it. Traversal visits each object once as a leaf, guarded by the
 * caller's visited-name set. Removing or renaming an object updates only the operand references
 * held by the conditions table.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.config_status.ConfigStatusUnknownObject;
import de.galberex.anfe.config.config_status.ConfigStatusUnknownObjectAnynodefeMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

/**
 * Table for objects of type {@link ConfigStatusUnknownObject}.
 */
public final class ConfigStatusUnknownObjectTable
    extends ConfigStatusSortObjectTable<ConfigStatusUnknownObject>
{
    /**
     * The sort of this table.
     */
    private final PbSort sort;


    // ================================================================================================================
    // CONSTRUCTION

    /**
     * Private constructor for tables built with a builder.
     */
    private ConfigStatusUnknownObjectTable(final ConfigStatusObjectTable table, final Builder builder)
    {
        // Contents come from the builder through the base class, and the sort comes from the
        // builder's field, so the built table keeps the sort its builder was created with.
        super(table, builder);
        this.sort = builder.sort;
    }


    /**
     * Private constructor for empty tables.
     */
    private ConfigStatusUnknownObjectTable(final ConfigStatusObjectTable table, final PbSort sort)
    {
        // Creates a table without a builder: the base class receives only the enclosing table, and
        // the sort is assigned directly.
        super(table);
        this.sort = sort;
    }


    // ================================================================================================================
    // PUBLIC METHODS

    /**
     * Returns the sort of this table.
     */
    @Override
    public PbSort getSort()
    {
        // Unlike the stub and wrapped tables, this returns the per-instance sort set by whichever
        // constructor ran.
        return sort;
    }


    /**
     * Traverses the specified object graph, applying the specified visitor to every contained {@link ConfigStatusObjectRecord}.
     * <p>
     * The specified set of visited object names is used to prevent duplicate visits. It may be pre-filled before the method is invoked.
     * </p>
     */
    @Override
    public void traverse(final ConfigStatusUnknownObject object,
                         final PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
                         final HashSet<CsObjectRecordName> visitedObjects,
                         final ConfigStatusObjectRecordTraverseVisitor visitor)
    {
        // Every argument is validated before the visited set is read or changed.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // An unknown object has no children to follow here. The name guard makes it visited at
        // most once per set, and a name pre-filled by the caller suppresses the visit entirely.
        if(!visitedObjects.contains(object.getName()))
        {
            // Recording the name before calling the visitor keeps a re-entrant visit of the same
            // object from running twice.
            visitedObjects.add(object.getName());
            visitor.visit(parent, object);
        }
    }


    // ================================================================================================================
    // PROTECTED METHODS (IMPLEMENTATION)

    /**
     * Returns a new table builder.
     */
    @Override
    Builder newBuilder(final ConfigStatusObjectTable.Builder tableBuilder)
    {
        // copyOf carries this table's sort into the new builder, so objects added through that
        // builder are still checked against the same sort.
        return Builder.copyOf(tableBuilder, this);
    }


    // ================================================================================================================
    // BUILDER CLASS

    /**
     * Builder for objects of type {@link ConfigStatusUnknownObjectTable}.
     * <p>This builder is not thread-safe.</p>
     */
    public final static class Builder
        extends ConfigStatusSortObjectTable.Builder<ConfigStatusUnknownObject>
    {

        // ----------------------------------------------------------------------------------------------------------------
        // ATTRIBUTES

        /**
         * Sort of this table.
         */
        private final PbSort sort;


        // ----------------------------------------------------------------------------------------------------------------
        // FACTORY METHODS

        /**
         * Returns a new instance.
         */
        static Builder newInstance(final ConfigStatusObjectTable.Builder tableBuilder,
                                   final PbSort sort)
        {
            // Starts an empty builder for the given sort. That sort is the one every object
            // created here receives.
            return new Builder(tableBuilder, sort);
        }


        /**
         * Returns a new instance with argument values copied from the specified object.
         */
        static Builder copyOf(final ConfigStatusObjectTable.Builder tableBuilder,
                              final ConfigStatusUnknownObjectTable source)
        {
            // Seeds the builder from an existing table, including its sort.
            return new Builder(tableBuilder, source);
        }


        // ----------------------------------------------------------------------------------------------------------------
        // CONSTRUCTION

        /**
         * Private constructor for new instances.
         */
        private Builder(final ConfigStatusObjectTable.Builder tableBuilder, final PbSort sort)
        {
            super(tableBuilder);
            // The sort is stored as given. Every later check in checkBeforeAdd calls equals on it.
            this.sort = sort;
        }


        /**
         * Private constructor for new instances with arguments copied from a source object.
         */
        private Builder(final ConfigStatusObjectTable.Builder tableBuilder, final ConfigStatusUnknownObjectTable source)
        {
            super(tableBuilder, source);
            // The sort is taken from the source table, not from tableBuilder, so a copied builder
            // matches the table it came from.
            this.sort = source.sort;
        }


        // ----------------------------------------------------------------------------------------------------------------
        // PUBLIC METHODS

        /**
         * Returns the sort.
         */
        @Override
        public PbSort getSort()
        {
            // Returns the builder's own sort, which equals the sort of the table it was copied
            // from or the value given to newInstance.
            return sort;
        }


        /**
         * This works like the fixed-sort tables, except that the builder's sort is passed to the
         * object builder together with the fresh UUID name. The new object therefore always
         * carries this builder's sort.
         */
        @Override
        public ConfigStatusUnknownObject createGraph(final ObjectGraphOptions options)
        {
            PbArguments.checkNotNull(options, "options");

            final ConfigStatusUnknownObject object =
                ConfigStatusUnknownObject.Builder
                    .newInstance(CsObjectRecordName.newUuidInstance(), sort)
                    .setComment(options.getComment())
                    .setVisible(options.isVisible())
                    .setEnabled(options.isEnabled())
                    .setAnynodefeMetaData(
                        ConfigStatusUnknownObjectAnynodefeMetaData.Builder
                            .newInstance()
                            .setGeneratedBy(options.getGeneratedBy())
                            .build())
                    .build();

            // The object is complete before it is added, so a failure in any builder step leaves
            // this table builder unchanged.
            this.add(object);

            return object;
        }


        @Override
        public ConfigStatusUnknownObject createDetached(final String comment, final boolean visible, final boolean enabled)
        {
            // The comment is the only reference argument, so it is the only one checked. No
            // generated-by metadata is attached here.
            PbArguments.checkNotNull(comment, "comment");

            final ConfigStatusUnknownObject object =
                ConfigStatusUnknownObject.Builder
                    .newInstance(CsObjectRecordName.newUuidInstance(), sort)
                    .setComment(comment)
                    .setVisible(visible)
                    .setEnabled(enabled)
                    .build();

            this.add(object);

            return object;
        }


        @Override
        protected void checkBeforeAdd(final ConfigStatusUnknownObject object)
        {
            // Returns normally only when the object is non-null and has this builder's sort.
            // Example: a builder for sort X given an object whose getSort() returns Y throws
            // IllegalArgumentException with "Invalid sort: Sort = Y, Expected = X".
            PbArguments.checkNotNull(object, "object");

            /* Sort */
            if (!sort.equals(object.getSort()))
            {
                throw new IllegalArgumentException("Invalid sort: Sort = " + object.getSort() + ", Expected = " + sort);
            }
        }


        @Override
        public void removeReferences(final CsObjectRecordName name)
        {
            // Clears this object's name from operands A and B of ruleset rules and hysteresis
            // ruleset rules in the conditions table. No other table is touched.
            tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
        }


        @Override
        public void replaceReferences(final CsObjectRecordName oldName, final CsObjectRecordName newName)
        {
            // Both names are wrapped once because each conditions-table replace call takes
            // PbOptional arguments.
            final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

            // The same four operand slots as in removal are rewritten. Unlike the stub table, CAPI
            // client nodes are left alone.
            tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
        }


        // ----------------------------------------------------------------------------------------------------------------
        // PROTECTED METHODS (IMPLEMENTATION)

        /**
         * Builds the object.
         */
        @Override
        ConfigStatusUnknownObjectTable build(final ConfigStatusObjectTable table)
        {
            // The new table reads both its contents and its sort from this builder.
            return new ConfigStatusUnknownObjectTable(table, this);
        }


    }

}
