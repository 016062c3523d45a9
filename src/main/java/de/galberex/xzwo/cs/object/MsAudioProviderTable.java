package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.ms.MsProvider;
import de.galberex.xzwo.ms.audio.MsAudioProvider;

import java.util.HashSet;

/**
 * Table of {@link MsAudioProvider}s.
 */
public final class MsAudioProviderTable extends CsSortObjectTable<MsAudioProvider> {
    /**
     * {@link PbSort} of all objects of this table.
     */
    public static final PbSort SORT = MsAudioProvider.SORT;

    /**
     * Table constructor.
     *
     * @param table   The parent table.
     * @param builder The table builder.
     */
    private MsAudioProviderTable(CsObjectTable table, Builder builder) {
        super(table, builder);
    }

    /*
     * (non-Javadoc)
     * Returns the sort of the objects of this table.
     */
    @Override
    public PbSort getSort() {
        return SORT;
    }

    /**
     * Add all MS providers with the name of the audio provider as backend provider name to the builder for
     * the given object.
     *
     * @param object  The object.
     * @param builder The builder.
     */
    public void addByBackendProviderNameReferencingMsProvider(MsAudioProvider object,
                                                              CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        // This scans every MS provider in the parent table, so the cost grows with the number of
        // providers.
        for (MsProvider referencingObject : table.msProviders()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getBackendProviderName();
            // Providers without a backend provider name are skipped; only an exact name match
            // counts.
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.msProviders().add(referencingObject);
            }
        }
    }

    /**
     * Return all MS providers with the name of the audio provider as backend provider name.
     *
     * @param object The object.
     * @return The referencing objects.
     */
    public CsObjectTable getByBackendProviderNameReferencingMsProvider(MsAudioProvider object) {
        // A fresh builder is used so the result holds only the matching providers.
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByBackendProviderNameReferencingMsProvider(object, builder);
        return builder.build();
    }

    /*
     * (non-Javadoc)
     * Adds the referencing objects of the superclass and the referencing MS providers.
     */
    @Override
    public void addReferencingObjects(MsAudioProvider object, CsObjectTable.Builder builder) {
        // The superclass references are collected first, then the providers are added to the same
        // builder.
        super.addReferencingObjects(object, builder);
        addByBackendProviderNameReferencingMsProvider(object, builder);
    }

    /*
     * (non-Javadoc)
     * Visits the object once; it references no further objects.
     */
    @Override
    public void traverse(MsAudioProvider object, PbOptional<CsObjectRecord<?>> parent,
                         HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");
        // The name check makes a second visit of the same provider within one traversal a no-op.
        if (visitedObjects.contains(object.getName())) {
            return;
        }
        visitedObjects.add(object.getName());
        // The visitor result is not used, since an audio provider has no further objects to
        // descend into.
        visitor.visit(parent, object);
    }

    /*
     * (non-Javadoc)
     * Returns a builder initialized with a copy of this table.
     */
    Builder newBuilder(CsObjectTable.Builder tableBuilder) {
        return Builder.copyOf(tableBuilder, this);
    }

    /**
     * {@link CsSortObjectTable} builder.
     */
    public static final class Builder extends CsSortObjectTable.Builder<MsAudioProvider> {
        /**
         * Construct new builder.
         *
         * @param tableBuilder The builder of the whole table.
         * @return New builder.
         */
        static Builder newInstance(CsObjectTable.Builder tableBuilder) {
            return new Builder(tableBuilder);
        }

        /**
         * Construct copy of a source table.
         *
         * @param tableBuilder The builder of the whole table.
         * @param source       The source table.
         * @return Copy of the builder for the source table.
         */
        static Builder copyOf(CsObjectTable.Builder tableBuilder, MsAudioProviderTable source) {
            return new Builder(tableBuilder, source);
        }

        /**
         * Constructor of new empty table.
         *
         * @param tableBuilder The builder of the whole table.
         */
        private Builder(CsObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        /**
         * Constructor using source table.
         *
         * @param tableBuilder The builder of the whole table.
         * @param source       The source table.
         */
        private Builder(CsObjectTable.Builder tableBuilder, MsAudioProviderTable source) {
            super(tableBuilder, source);
        }

        /*
         * (non-Javadoc)
         * Returns the sort of the objects of the built table.
         */
        @Override
        public PbSort getSort() {
            return MsAudioProviderTable.SORT;
        }

        /*
         * (non-Javadoc)
         * Removes all references to the named object from the conditions and the MS providers.
         */
        @Override
        public void removeReferences(CsObjectRecordName name) {
            // The provider can be an operand of ordinary and hysteresis ruleset rules, A and B
            // side each, so all four are cleared along with the MS provider references.
            tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
            tableBuilder.msProviders().removeBackendStackName(name);
        }

        /*
         * (non-Javadoc)
         * Replaces all references to the old name in the conditions and the MS providers by the new name.
         */
        @Override
        public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
            // The names are wrapped as present optionals to match the optional-based replace
            // methods; a rename never yields an empty reference.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
            tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.msProviders().replaceBackendStackName(optOldName, optNewName);
        }

        /*
         * (non-Javadoc)
         * Builds the table for the given parent table.
         */
        @Override
        MsAudioProviderTable build(CsObjectTable table) {
            return new MsAudioProviderTable(table, this);
        }
    }
}
