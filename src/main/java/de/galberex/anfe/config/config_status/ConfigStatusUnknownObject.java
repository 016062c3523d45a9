/*
 * Holds a configuration object of any sort as a raw store, without parsing it into typed fields.
 * Each way of making a record (new, copy, restore, or conversion from a CsUnknownObject) sets the
 * sort on the Builder, and the XzwoConverter carries it in both directions. Table membership,
 * adding and replacing all go through the per-sort table that the object table looks up by sort.
 * The record reports no referenced or referencing objects, so dependency queries return empty
 * tables and traversal visits only the record itself.
 */
package de.galberex.anfe.config.config_status;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordTraverseVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.ConfigStatusUnknownObjectTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.CsUnknownObject;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

/**
 * Config record for an object whose sort has no dedicated type. The configuration is kept as a raw
 * Store and passed through unchanged, and the PbSort decides which per-sort table in an object
 * table holds it.
 */
public final class ConfigStatusUnknownObject extends ConfigStatusObjectRecord<PbStore, ConfigStatusUnknownObjectAnynodefeMetaData> {
    /**
     * Fixed at build time. The Builder rejects a null sort, so every built instance has one.
     */
    private final PbSort sort;

    /**
     * Goes through Builder.newInstance, so a null sort fails in setSort before anything is built,
     * and the config starts as the empty store from getConfigDefault.
     */
    public static ConfigStatusUnknownObject newInstance(CsObjectRecordName name, PbSort sort) {
        return ConfigStatusUnknownObject.Builder.newInstance(name, sort).build();
    }

    /**
     * The base Builder reads name, flags, metadata and config from the store, and any
     * PbRestorationException it raises passes straight to the caller. The config itself is taken
     * over as the raw store.
     */
    public static ConfigStatusUnknownObject restore(CsObjectRecordName name, PbSort sort, PbStore store) throws PbRestorationException {
        return ConfigStatusUnknownObject.Builder.restore(name, sort, store).build();
    }

    /**
     * The config is passed separately from the object and goes to the converter, which creates the
     * builder with the object's own sort.
     */
    public static ConfigStatusUnknownObject fromXzwoObject(CsUnknownObject object, PbStore config) {
        return ConfigStatusUnknownObject.Builder.fromXzwoObject(object, config).build();
    }

    /**
     * The sort is copied from the builder after the base constructor has taken the shared fields,
     * and the Builder's null check ensures it is set.
     */
    private ConfigStatusUnknownObject(ConfigStatusUnknownObject.Builder builder) {
        super(builder);
        this.sort = builder.sort;
    }

    @Override
    public PbSort getSort() {
        return this.sort;
    }

    /**
     * Reads the per-sort table from a finished object table. If there is no table for this sort,
     * the answer is false without any lookup; for example, a record of sort A tested against a
     * table holding only sort B objects gives false.
     */
    @Override
    public boolean containedIn(ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        PbOptional<ConfigStatusUnknownObjectTable> unknownObjects = objectTable.configStatusUnknownObjects(this.sort);
        if (!unknownObjects.isPresent()) {
            return false;
        } else {
            return unknownObjects.get().contains(this);
        }
    }

    @Override
    public boolean containedIn(ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Checked first so that a lookup does not run for a sort with no table. addTo calls
        // configStatusUnknownObjects directly, without such a check.
        if (!objectTableBuilder.hasConfigStatusUnknownObjects(this.sort)) {
            return false;
        } else {
            return objectTableBuilder.configStatusUnknownObjects(this.sort).contains(this);
        }
    }

    @Override
    public void addTo(ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Adds to the table for this object's own sort, so objects of different sorts never share
        // a table.
        objectTableBuilder.configStatusUnknownObjects(this.sort).add(this);
    }

    @Override
    public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(CsObjectRecordName oldName, ConfigStatusObjectTable.Builder objectTableBuilder, boolean replaceReferences) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Replacement looks only in this sort's table, so a record under oldName in another sort's
        // table is left alone. The optional result is whatever that table's replace returns.
        return objectTableBuilder.configStatusUnknownObjects(this.sort).replace(oldName, this);
    }

    @Override
    public ConfigStatusObjectTable getReferencedObjects(ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // The raw store is never read for references, so an unknown object is treated as depending
        // on nothing, whatever the given table holds.
        return ConfigStatusObjectTable.getEmptyInstance();
    }

    @Override
    public void addReferencingObjects(ConfigStatusObjectTable objectTable, ConfigStatusObjectTable.Builder builder) {
        // Nothing is added to the builder, because no object is found to point at this one.
        PbArguments.checkNotNull(objectTable, "objectTable");
    }

    @Override
    public ConfigStatusObjectTable getReferencingObjects(ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Matches getReferencedObjects: an empty table, so removing or renaming this record shows
        // no dependents.
        return ConfigStatusObjectTable.getEmptyInstance();
    }

    @Override
    public void visit(ConfigStatusObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(visitor, "visitor");
        // Double dispatch: the visitor picks its overload for this type.
        visitor.visit(this);
    }

    @Override
    public void traverse(ConfigStatusObjectTable objectTable, PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        PbArguments.checkNotNull(visitor, "visitor");
        // There are no children to descend into, so the visitor sees this record once under the
        // given parent, and visitedObjects is not consulted or changed.
        visitor.visit(parent, this);
    }

    public final CsUnknownObject toXzwoObject(PbStore config, AnynodeCsConfigurationGenerationOptions options) {
        // Builds at once from the builder that toXzwoObjectBuilder returns, so callers who need to
        // adjust the output should use that method instead.
        return this.toXzwoObjectBuilder(config, options).build();
    }

    public final CsUnknownObject.Builder toXzwoObjectBuilder(PbStore config, AnynodeCsConfigurationGenerationOptions options) {
        // A new converter is created per call with this object's sort, so the output object
        // carries the same sort as the record.
        return new ConfigStatusUnknownObject.XzwoConverter(this.sort).toXzwoObject(this, config, options);
    }

    @Override
    public ConfigStatusUnknownObject.Builder newBuilder() {
        // The copy keeps the sort and all base fields. Setters on the new builder do not affect
        // this record.
        return ConfigStatusUnknownObject.Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData) {
        // The stored config is the raw store as held, with the same content whatever
        // includeDefaults and includePrivateData say, because there are no typed defaults or
        // private fields to filter.
        return this.getConfig();
    }

    public static final class Builder extends ConfigStatusObjectRecord.Builder<PbStore, ConfigStatusUnknownObjectAnynodefeMetaData> {
        /**
         * Null only in the short span of the name-and-sort constructors before setSort runs. Every
         * public entry point sets it before build is reachable.
         */
        private PbSort sort;

        public static ConfigStatusUnknownObject.Builder newInstance(CsObjectRecordName name, PbSort sort) {
            return new ConfigStatusUnknownObject.Builder(name, sort);
        }

        public static ConfigStatusUnknownObject.Builder copyOf(ConfigStatusUnknownObject source) {
            return new ConfigStatusUnknownObject.Builder(source);
        }

        public static ConfigStatusUnknownObject.Builder restore(CsObjectRecordName name, PbSort sort, PbStore store) throws PbRestorationException {
            return new ConfigStatusUnknownObject.Builder(name, sort, store);
        }

        /**
         * The sort is taken from the source object, so the resulting record keeps the sort it came
         * with.
         */
        public static ConfigStatusUnknownObject.Builder fromXzwoObject(CsUnknownObject object, PbStore config) {
            PbArguments.checkNotNull(object, "object");
            return new ConfigStatusUnknownObject.XzwoConverter(object.getSort()).fromXzwoObject(object, config);
        }

        private Builder(CsObjectRecordName name, PbSort sort) {
            super(name);
            // setSort is called after super(name) so the null check runs, and newInstance(name,
            // null) throws here rather than producing a record without a sort.
            this.setSort(sort);
        }

        private Builder(ConfigStatusUnknownObject source) {
            // Copies the sort field directly. It needs no check because the source was already
            // built with a non-null sort.
            super(source);
            this.sort = source.sort;
        }

        private Builder(CsObjectRecordName name, PbSort sort, PbStore store) throws PbRestorationException {
            // The sort goes to the base restore as well as to setSort, so the restored record and
            // its sort field agree.
            super(name, sort, store);
            this.setSort(sort);
        }

        public PbSort getSort() {
            return this.sort;
        }

        public ConfigStatusUnknownObject.Builder setSort(PbSort sort) {
            // The null check keeps the invariant that build always finds a sort, on which getSort,
            // the table routing and the converter all depend.
            PbArguments.checkNotNull(sort, "sort");
            this.sort = sort;
            return this;
        }

        /**
         * Converts the string through PbSort.newInstance before applying the same null check as
         * the PbSort overload.
         */
        public ConfigStatusUnknownObject.Builder setSort(String sort) {
            return this.setSort(PbSort.newInstance(sort));
        }

        @Override
        public ConfigStatusUnknownObject.Builder setName(CsObjectRecordName name) {
            return (ConfigStatusUnknownObject.Builder)super.setName(name);
        }

        @Override
        public ConfigStatusUnknownObject.Builder setEnabled(boolean enabled) {
            return (ConfigStatusUnknownObject.Builder)super.setEnabled(enabled);
        }

        @Override
        public ConfigStatusUnknownObject.Builder setDisabledHere(boolean disabledHere) {
            return (ConfigStatusUnknownObject.Builder)super.setDisabledHere(disabledHere);
        }

        @Override
        public ConfigStatusUnknownObject.Builder setFallback(boolean fallback) {
            return (ConfigStatusUnknownObject.Builder)super.setFallback(fallback);
        }

        @Override
        public ConfigStatusUnknownObject.Builder setVisible(boolean visible) {
            return (ConfigStatusUnknownObject.Builder)super.setVisible(visible);
        }

        @Override
        public ConfigStatusUnknownObject.Builder setProtected(boolean value) {
            return (ConfigStatusUnknownObject.Builder)super.setProtected(value);
        }

        @Override
        public ConfigStatusUnknownObject.Builder setTrMark(boolean trMark) {
            return (ConfigStatusUnknownObject.Builder)super.setTrMark(trMark);
        }

        @Override
        public ConfigStatusUnknownObject.Builder setName(String name) {
            return (ConfigStatusUnknownObject.Builder)super.setName(name);
        }

        @Override
        public ConfigStatusUnknownObject.Builder setComment(String comment) {
            return (ConfigStatusUnknownObject.Builder)super.setComment(comment);
        }

        @Override
        public ConfigStatusUnknownObject.Builder setMetaData(PbStore metaData) {
            return (ConfigStatusUnknownObject.Builder)super.setMetaData(metaData);
        }

        @Override
        public ConfigStatusUnknownObject.Builder setConfig(PbStore config) {
            return (ConfigStatusUnknownObject.Builder)super.setConfig(config);
        }

        @Override
        public ConfigStatusUnknownObject.Builder setAnynodefeMetaData(ConfigStatusUnknownObjectAnynodefeMetaData anynodefeMetaData) {
            return (ConfigStatusUnknownObject.Builder)super.setAnynodefeMetaData(anynodefeMetaData);
        }

        @Override
        public ConfigStatusUnknownObject.Builder setReplication(ReplicationOptions replication) {
            return (ConfigStatusUnknownObject.Builder)super.setReplication(replication);
        }

        @Override
        public ConfigStatusUnknownObject.Builder removeNamesOfObjectsToBeGenerated() {
            // Leaves the builder unchanged and returns it, so chained calls keep working.
            return this;
        }

        @Override
        public ConfigStatusUnknownObject build() {
            // No check happens here beyond what setSort already did, so the sort on the record is
            // whatever was last set.
            return new ConfigStatusUnknownObject(this);
        }

        @Override
        protected PbStore getConfigDefault() {
            // A new record without setConfig gets the shared empty store as its configuration.
            return PbStore.getEmptyInstance();
        }

        @Override
        protected PbStore restoreConfig(PbStore store) {
            // The restored config is the given store itself, with no validation, which keeps
            // content of an unknown sort intact for the round trip back to a CsUnknownObject.
            return store;
        }

        @Override
        protected ConfigStatusUnknownObjectAnynodefeMetaData getAnynodefeMetaDataDefault() {
            return ConfigStatusUnknownObjectAnynodefeMetaData.getDefaultInstance();
        }

        @Override
        protected ConfigStatusUnknownObjectAnynodefeMetaData restoreAnynodefeMetaData(PbStore store) {
            // Delegates to the metadata type, which reads only the fields inherited from its base
            // class.
            return ConfigStatusUnknownObjectAnynodefeMetaData.restore(store);
        }
    }

    /**
     * Converter bound to one sort. Both the record builder and the output object builder are
     * created with that sort, so a round trip keeps it. A null sort is rejected when the converter
     * is constructed.
     */
    private static final class XzwoConverter extends ConfigStatusObjectRecord.XzwoConverter<ConfigStatusUnknownObject.Builder, PbStore, ConfigStatusUnknownObjectAnynodefeMetaData, CsUnknownObject.Builder, PbStore> {
        /**
         * Used for both directions, so the record builder made from a CsUnknownObject and the
         * CsUnknownObject built from a record share this sort.
         */
        private final PbSort sort;

        private XzwoConverter(PbSort sort) {
            PbArguments.checkNotNull(sort, "sort");
            this.sort = sort;
        }

        @Override
        protected ConfigStatusUnknownObjectAnynodefeMetaData getAnynodefeMetaDataDefault() {
            return ConfigStatusUnknownObjectAnynodefeMetaData.getDefaultInstance();
        }

        @Override
        protected ConfigStatusUnknownObjectAnynodefeMetaData restoreAnynodefeMetaData(PbStore anynodefeMetaDataStore) {
            return ConfigStatusUnknownObjectAnynodefeMetaData.restore(anynodefeMetaDataStore);
        }

        @Override
        protected ConfigStatusUnknownObject.Builder newBuilderInstance(CsObjectRecordName name) {
            // Goes through Builder.newInstance, so the sort is checked again by setSort on the
            // record side.
            return ConfigStatusUnknownObject.Builder.newInstance(name, this.sort);
        }

        @Override
        protected CsUnknownObject.Builder newXzwoBuilderInstance(CsObjectRecordName name, PbStore config) {
            // The output builder gets the sort along with the name and config, which
            // toXzwoObjectBuilder relies on to produce an object of the record's own sort.
            return CsUnknownObject.Builder.newInstance(name, this.sort, config);
        }
    }
}
