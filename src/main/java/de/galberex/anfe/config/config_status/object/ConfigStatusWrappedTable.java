/*
 * Keeps ConfigStatusWrapped records under the fixed sort ConfigStatusWrapped.SORT, paired with a
 * Builder that edits them. A table produces a Builder through newBuilder, seeded from the table
 * and bound to an enclosing table builder. The Builder creates wrapped objects with fresh UUID
 * names and adds them, and build(table) produces a new table. Traversal visits each wrapped object
 * once as a leaf, guarded by the caller's visited-name set. Removing or renaming one updates
 * operand references in the conditions table only.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.config_status.ConfigStatusWrapped;
import de.galberex.anfe.config.config_status.ConfigStatusWrappedAnynodefeMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

/**
 * Table for objects of type {@link ConfigStatusWrapped}.
 */
public final class ConfigStatusWrappedTable
    extends ConfigStatusSortObjectTable<ConfigStatusWrapped>
{
    /**
     * The sort of this table.
     */
    public static final PbSort SORT = ConfigStatusWrapped.SORT;


    // ================================================================================================================
    // CONSTRUCTION

    /**
     * Private constructor.
     */
    private ConfigStatusWrappedTable(final ConfigStatusObjectTable table, final Builder builder)
    {
        // The base class reads the table's contents from the builder. This private constructor is
        // called only from Builder.build.
        super(table, builder);
    }


    // ================================================================================================================
    // PUBLIC METHODS

    /**
     * Returns the sort of this table.
     */
    @Override
    public PbSort getSort()
    {
        // Table and Builder share this constant, so a copied builder cannot disagree with its
        // table about the sort.
        return SORT;
    }


    /**
     * Traverses the specified object graph, applying the specified visitor to every contained {@link ConfigStatusObjectRecord}.
     * <p>
     * The specified set of visited object names is used to prevent duplicate visits. It may be pre-filled before the method is invoked.
     * </p>
     */
    @Override
    public void traverse(final ConfigStatusWrapped object,
                         final PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
                         final HashSet<CsObjectRecordName> visitedObjects,
                         final ConfigStatusObjectRecordTraverseVisitor visitor)
    {
        // Nulls are rejected before the visited set is read or changed.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // A wrapped object is handled as a leaf with no records beneath it. If its name is already
        // in visitedObjects, from an earlier visit or pre-filled by the caller, the visitor is
        // skipped.
        if(!visitedObjects.contains(object.getName()))
        {
            // The name goes into the set before the visitor runs, so re-entrant traversal of the
            // same object stops at the guard.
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
        // Produces a builder seeded from this table and attached to the given enclosing table
        // builder. The conditions table edited by the reference methods is reached through that
        // enclosing builder.
        return Builder.copyOf(tableBuilder, this);
    }


    // ================================================================================================================
    // BUILDER CLASS

    /**
     * Builder for objects of type {@link ConfigStatusWrappedTable}.
     * <p>This builder is not thread-safe.</p>
     */
    public final static class Builder
        extends ConfigStatusSortObjectTable.Builder<ConfigStatusWrapped>
    {

        // ----------------------------------------------------------------------------------------------------------------
        // FACTORY METHODS

        /**
         * Returns a new instance.
         */
        static Builder newInstance(final ConfigStatusObjectTable.Builder tableBuilder)
        {
            // Begins a builder that has no source table.
            return new Builder(tableBuilder);
        }


        /**
         * Returns a new instance with argument values copied from the specified object.
         */
        static Builder copyOf(final ConfigStatusObjectTable.Builder tableBuilder, final ConfigStatusWrappedTable source)
        {
            return new Builder(tableBuilder, source);
        }


        // ----------------------------------------------------------------------------------------------------------------
        // CONSTRUCTION

        /**
         * Private constructor for new instances.
         */
        private Builder(final ConfigStatusObjectTable.Builder tableBuilder)
        {
            super(tableBuilder);
        }


        /**
         * Private constructor for new instances with arguments copied from a source object.
         */
        private Builder(final ConfigStatusObjectTable.Builder tableBuilder, final ConfigStatusWrappedTable source)
        {
            super(tableBuilder, source);
        }


        // ----------------------------------------------------------------------------------------------------------------
        // PUBLIC METHODS

        /**
         * Returns the sort.
         */
        @Override
        public PbSort getSort()
        {
            return SORT;
        }


        /**
         * Creates a wrapped object under a random UUID name, taking comment, visibility, enabled
         * flag and generated-by metadata from the options. It adds the object to this builder
         * before returning it.
         */
        @Override
        public ConfigStatusWrapped createGraph(final ObjectGraphOptions options)
        {
            PbArguments.checkNotNull(options, "options");

            final ConfigStatusWrapped object =
                ConfigStatusWrapped.Builder
                    .newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(options.getComment())
                    .setVisible(options.isVisible())
                    .setEnabled(options.isEnabled())
                    .setAnynodefeMetaData(
                        ConfigStatusWrappedAnynodefeMetaData.Builder
                            .newInstance()
                            .setGeneratedBy(options.getGeneratedBy())
                            .build())
                    .build();

            // The add happens only after the object is fully built, so an exception in the builder
            // chain adds nothing.
            this.add(object);

            return object;
        }


        @Override
        public ConfigStatusWrapped createDetached(final String comment, final boolean visible, final boolean enabled)
        {
            // Only the comment can be null, and unlike createGraph no Anynodefe metadata is
            // attached.
            PbArguments.checkNotNull(comment, "comment");

            final ConfigStatusWrapped object =
                ConfigStatusWrapped.Builder
                    .newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(comment)
                    .setVisible(visible)
                    .setEnabled(enabled)
                    .build();

            this.add(object);

            return object;
        }


        @Override
        public void removeReferences(final CsObjectRecordName name)
        {
            // Drops the name from operands A and B of both ruleset rules and hysteresis ruleset
            // rules in the conditions table.
            tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
        }


        @Override
        public void replaceReferences(final CsObjectRecordName oldName, final CsObjectRecordName newName)
        {
            // The conditions-table replace methods take PbOptional names, so both are wrapped once
            // here.
            final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

            // The same four operand slots as removal are rewritten. Unlike the stub table, no CAPI
            // client name is touched.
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
        ConfigStatusWrappedTable build(final ConfigStatusObjectTable table)
        {
            // Hands this builder and the enclosing table to the private constructor of the new
            // table.
            return new ConfigStatusWrappedTable(table, this);
        }


    }

}
