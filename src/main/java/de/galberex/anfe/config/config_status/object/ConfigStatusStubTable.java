/*
 * Keeps the ConfigStatusStub records of a configuration status table under the fixed sort
 * ConfigStatusStub.SORT, paired with a Builder that edits them. A table hands out a Builder
 * through newBuilder, seeded from itself and bound to an enclosing table builder. The Builder
 * creates stubs with fresh UUID names and adds them, and build(table) turns it back into a new
 * table. Traversal treats a stub as a leaf: it visits the stub once, guarded by the caller's
 * visited-name set. When a stub is removed or renamed, the Builder updates the references to it in
 * the conditions table, and a rename also updates the base CAPI client names in the CAPI client
 * nodes table.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.config_status.ConfigStatusStub;
import de.galberex.anfe.config.config_status.ConfigStatusStubAnynodefeMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

/**
 * Table for objects of type {@link ConfigStatusStub}.
 */
public final class ConfigStatusStubTable
    extends ConfigStatusSortObjectTable<ConfigStatusStub>
{
    /**
     * The sort of this table.
     */
    public static final PbSort SORT = ConfigStatusStub.SORT;


    // ================================================================================================================
    // CONSTRUCTION

    /**
     * Private constructor.
     */
    private ConfigStatusStubTable(final ConfigStatusObjectTable table, final Builder builder)
    {
        // The base class takes the table's contents from the builder; being private, this
        // constructor is reached only through Builder.build.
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
        // The table and its Builder return the same constant, so a table and any builder seeded
        // from it agree on the sort.
        return SORT;
    }


    /**
     * Traverses the specified object graph, applying the specified visitor to every contained {@link ConfigStatusObjectRecord}.
     * <p>
     * The specified set of visited object names is used to prevent duplicate visits. It may be pre-filled before the method is invoked.
     * </p>
     */
    @Override
    public void traverse(final ConfigStatusStub object,
                         final PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
                         final HashSet<CsObjectRecordName> visitedObjects,
                         final ConfigStatusObjectRecordTraverseVisitor visitor)
    {
        // All four arguments are checked before the visited set is touched, so a null argument
        // fails without marking anything as visited.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // A stub has no child records to descend into, so traversal ends here. The name check
        // makes a repeated call with the same set do nothing: if visitedObjects already holds this
        // stub's name, because of an earlier visit or because the caller pre-filled it,
        // visitor.visit is not called.
        if(!visitedObjects.contains(object.getName()))
        {
            // The name is recorded before the visitor runs, so a visitor that re-enters traversal
            // for this stub finds it already visited.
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
        // The new builder is seeded from this table and tied to the given enclosing table builder.
        // Its reference methods edit the conditions and CAPI client node tables through that
        // enclosing builder.
        return Builder.copyOf(tableBuilder, this);
    }


    // ================================================================================================================
    // BUILDER CLASS

    /**
     * Builder for objects of type {@link ConfigStatusStubTable}.
     * <p>This builder is not thread-safe.</p>
     */
    public final static class Builder
        extends ConfigStatusSortObjectTable.Builder<ConfigStatusStub>
    {

        // ----------------------------------------------------------------------------------------------------------------
        // FACTORY METHODS

        /**
         * Returns a new instance.
         */
        static Builder newInstance(final ConfigStatusObjectTable.Builder tableBuilder)
        {
            // Starts a builder with no source table, for a table that begins without stubs.
            return new Builder(tableBuilder);
        }


        /**
         * Returns a new instance with argument values copied from the specified object.
         */
        static Builder copyOf(final ConfigStatusObjectTable.Builder tableBuilder, final ConfigStatusStubTable source)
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
        private Builder(final ConfigStatusObjectTable.Builder tableBuilder, final ConfigStatusStubTable source)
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
         * Builds a stub with a random UUID name and copies the comment, visibility, enabled flag
         * and generated-by metadata from the options. It then adds the stub to this builder, so
         * the returned object already belongs to the table being built.
         */
        @Override
        public ConfigStatusStub createGraph(final ObjectGraphOptions options)
        {
            PbArguments.checkNotNull(options, "options");

            final ConfigStatusStub object =
                ConfigStatusStub.Builder
                    .newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(options.getComment())
                    .setVisible(options.isVisible())
                    .setEnabled(options.isEnabled())
                    .setAnynodefeMetaData(
                        ConfigStatusStubAnynodefeMetaData.Builder
                            .newInstance()
                            .setGeneratedBy(options.getGeneratedBy())
                            .build())
                    .build();

            // The stub is fully built before it is added, so an exception while building leaves
            // this builder unchanged.
            this.add(object);

            return object;
        }


        @Override
        public ConfigStatusStub createDetached(final String comment, final boolean visible, final boolean enabled)
        {
            // Only the comment needs a null check because the flags are primitives. Unlike
            // createGraph, this sets no Anynodefe metadata.
            PbArguments.checkNotNull(comment, "comment");

            final ConfigStatusStub object =
                ConfigStatusStub.Builder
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
            // Removal clears the stub's name from four operand slots of the conditions table:
            // operands A and B of ruleset rules and of hysteresis ruleset rules. Unlike
            // replaceReferences, it does not touch the CAPI client nodes table.
            tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
        }


        @Override
        public void replaceReferences(final CsObjectRecordName oldName, final CsObjectRecordName newName)
        {
            // The replace methods of the other tables take PbOptional names, so both names are
            // wrapped once here and reused for all five calls.
            final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

            tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            // Renaming a stub also rewrites base CAPI client names that point at it. This step is
            // specific to stubs; the unknown-object and wrapped tables stop after the conditions
            // table.
            tableBuilder.capiClientNodes().replaceBaseCapiClientName(optOldName, optNewName);
        }


        // ----------------------------------------------------------------------------------------------------------------
        // PROTECTED METHODS (IMPLEMENTATION)

        /**
         * Builds the object.
         */
        @Override
        ConfigStatusStubTable build(final ConfigStatusObjectTable table)
        {
            // Passes this builder, with the enclosing table, to the private constructor of the new
            // table.
            return new ConfigStatusStubTable(table, this);
        }


    }

}
