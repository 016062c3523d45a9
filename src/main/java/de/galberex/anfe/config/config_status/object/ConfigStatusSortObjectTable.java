/*
 * Holds the records of one sort, keyed by name, either as an immutable sorted table or as a
 * mutable Builder. The table answers lookups and comment-uniqueness questions, serializes its
 * records into a PbStore, and reports references. For references it reports the records one record
 * reaches through the subclass traverse, and the conditions in the owning table whose rule
 * operands name it. Builder edits its own HashMap and mirrors each add, replace, rename, removal
 * and clear into the owning table builder's shared objects map. Before a new name enters, it runs
 * a naming-collision check and the checkBeforeAdd hook. Subclasses supply the sort, traversal,
 * graph creation, build, and the reference hooks, which do nothing in this base.
 */
package de.galberex.anfe.config.config_status.object;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.ImmutableSortedSet;

import de.galberex.anfe.config.condition.Condition;
import de.galberex.pb.PbArguments;
import de.galberex.base.ImmutableIterator;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.condition.CsConditionRule;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.pb.PbSort;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Iterating a table yields its records in the natural order of their names, because the backing
 * map is an ImmutableSortedMap.
 */
public abstract class ConfigStatusSortObjectTable<O extends ConfigStatusObjectRecord<?, ?>> implements Iterable<O> {

    /**
     * Stops at the first name that is a key of the map; an empty names collection yields false.
     */
    private static final <O extends ConfigStatusObjectRecord<?, ?>> boolean containsAnyName(Map<CsObjectRecordName, O> objects, Collection<CsObjectRecordName> names) {
        PbArguments.checkNotNull(objects, "objects");
        PbArguments.checkNotNull(names, "names");
        for (CsObjectRecordName name : names) {
            if (objects.containsKey(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear scan over all records comparing comments exactly, so case differences count as
     * distinct.
     */
    private static final <O extends ConfigStatusObjectRecord<?, ?>> boolean containsComment(Map<CsObjectRecordName, O> objects, String comment) {
        PbArguments.checkNotNull(objects, "objects");
        PbArguments.checkNotNull(comment, "comment");

        for (O object : objects.values()) {
            if (object.getComment().equals(comment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as containsComment but with equalsIgnoreCase; proposeUniqueComment uses this
     * variant, so proposals never collide with an existing comment that differs only in case.
     */
    private static final <O extends ConfigStatusObjectRecord<?, ?>> boolean containsCommentIgnoreCase(Map<CsObjectRecordName, O> objects, String comment) {
        PbArguments.checkNotNull(objects, "objects");
        PbArguments.checkNotNull(comment, "comment");

        for (O object : objects.values()) {
            if (object.getComment().equalsIgnoreCase(comment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each probe is a full linear scan, so finding the k-th free suffix costs k scans. Example:
     * records hold "Pump" and "pump 2". With includeOne false and "Pump", the bare comment is
     * taken (case-insensitively), "Pump 2" matches "pump 2", and "Pump 3" is returned. With
     * includeOne true the result is "Pump 1".
     */
    private static final <O extends ConfigStatusObjectRecord<?, ?>> String proposeUniqueComment(Map<CsObjectRecordName, O> objects, String comment, boolean includeOne) {
        PbArguments.checkNotNull(objects, "objects");
        PbArguments.checkNotNull(comment, "comment");

        String commentWithNumber;
        if (includeOne) {
            // With includeOne the bare comment is never offered, even when it is free; numbering
            // starts at 1.
            for (int i = 1; i < Integer.MAX_VALUE; ++i) {
                commentWithNumber = comment + " " + i;
                if (!containsCommentIgnoreCase(objects, commentWithNumber)) {
                    return commentWithNumber;
                }
            }
        } else {
            // Without includeOne the bare comment wins when free, and the suffix " 1" is never
            // produced; numbering resumes at 2.
            if (!containsCommentIgnoreCase(objects, comment)) {
                return comment;
            }
            for (int i = 2; i < Integer.MAX_VALUE; ++i) {
                commentWithNumber = comment + " " + i;
                if (!containsCommentIgnoreCase(objects, commentWithNumber)) {
                    return commentWithNumber;
                }
            }
        }
        // Reached only when every suffix from the start value up to Integer.MAX_VALUE - 1 is
        // already in use.
        throw new AssertionError("More than Integer.MAX_VALUE comments are invalid.");
    }

    /**
     * Each record's own store is placed under its name's store address. Entries follow the map's
     * iteration order: sorted for a table, hash order for a builder.
     */
    private static final <O extends ConfigStatusObjectRecord<?, ?>> PbStore store(Map<CsObjectRecordName, O> objects, boolean includeDefaults, boolean includePrivateData) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        for (O object : objects.values()) {
            storeBuilder.setStore(object.getName().asStoreAddress(), object.store(includeDefaults, includePrivateData));
        }
        return storeBuilder.build();
    }

    /**
     * Owning object table; the referencing-condition queries read its conditions() list.
     */
    protected final ConfigStatusObjectTable table;
    /**
     * Keyed by record name; immutable, so a built table never changes after construction.
     */
    protected final ImmutableSortedMap<CsObjectRecordName, O> objects;

    public abstract PbSort getSort();

    /**
     * copyOf takes a sorted snapshot of the builder's HashMap, so later edits to the builder do
     * not reach this table.
     */
    ConfigStatusSortObjectTable(ConfigStatusObjectTable table, Builder<O> builder) {
        PbArguments.checkNotNull(table, "table");
        PbArguments.checkNotNull(builder, "builder");

        this.table = table;
        this.objects = ImmutableSortedMap.copyOf(builder.objects);
    }

    /**
     * Builds an empty table for the given owner without needing a builder.
     */
    ConfigStatusSortObjectTable(ConfigStatusObjectTable table) {
        PbArguments.checkNotNull(table, "table");

        this.table = table;
        this.objects = ImmutableSortedMap.of();
    }

    public final boolean isEmpty() {
        return this.objects.isEmpty();
    }

    public final int size() {
        return this.objects.size();
    }

    public final Iterator<O> iterator() {
        return this.objects.values().iterator();
    }

    public final boolean containsAny(Collection<CsObjectRecordName> names) {
        return containsAnyName(this.objects, names);
    }

    public final boolean contains(CsObjectRecordName name) {
        PbArguments.checkNotNull(name, "name");

        return this.objects.containsKey(name);
    }

    /**
     * An absent optional name counts as not contained rather than as an error.
     */
    public final boolean contains(PbOptional<CsObjectRecordName> name) {
        PbArguments.checkNotNull(name, "name");

        if (name.isPresent()) {
            return this.contains(name.get());
        } else {
            return false;
        }
    }

    /**
     * Matches by value equality with a scan over all records, unlike Builder.contains(O), which
     * looks the record up by its name first.
     */
    public final boolean contains(O object) {
        PbArguments.checkNotNull(object, "object");

        return this.objects.containsValue(object);
    }

    public final boolean containsComment(String comment) {
        return containsComment(this.objects, comment);
    }

    public final boolean containsCommentIgnoreCase(String comment) {
        return containsCommentIgnoreCase(this.objects, comment);
    }

    public final String proposeUniqueComment(String comment, boolean includeOne) {
        return proposeUniqueComment(this.objects, comment, includeOne);
    }

    /**
     * Empty result when no record has this name.
     */
    public final PbOptional<O> get(CsObjectRecordName name) {
        PbArguments.checkNotNull(name, "name");

        return PbOptional.ofNullable(this.objects.get(name));
    }

    /**
     * An absent optional name yields an empty result.
     */
    public final PbOptional<O> get(PbOptional<CsObjectRecordName> name) {
        PbArguments.checkNotNull(name, "name");

        if (name.isPresent()) {
            return get(name.get());
        } else {
            return PbOptional.empty();
        }
    }

    /**
     * Returns the map's own sorted key set, with no copy made.
     */
    public final ImmutableSortedSet<CsObjectRecordName> names() {
        return this.objects.keySet();
    }

    /**
     * Unlike names(), this builds a separate CsObjectRecordNameSet from the keys.
     */
    public final CsObjectRecordNameSet namesSet() {
        return CsObjectRecordNameSet.copyOf(this.objects.keySet());
    }

    public final ImmutableCollection<O> objects() {
        return this.objects.values();
    }

    // Traverse

    public CsObjectRecordNameSet getBuiltInReferences() {
        // Base default for sorts with no built-in references; subclasses may override.
        return CsObjectRecordNameSet.getEmptyInstance();
    }
    public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes() {
        // Base default with no status items; subclasses may override.
        return CsStatusItemNameAndTypeTable.getEmptyInstance();
    }

    /**
     * Starts a traversal at the given record with no parent and collects every visited record
     * whose parent is that same record instance. The result therefore holds the records it refers
     * to directly, gathered into a new object table.
     */
    public final ConfigStatusObjectTable getReferencedObjects(O object) {
        PbArguments.checkNotNull(object, "object");

        final ConfigStatusObjectTable.Builder referencedObjectsBuilder = ConfigStatusObjectTable.Builder.newInstance();

        // Held in a final local so the anonymous visitor can capture it; it is compared by
        // identity, not by equals.
        final O expectedParent = object;

        this.traverse(
              object
            , ConfigStatusObjectRecordTraverseVisitor.newInstanceFromUniformTraverseVisitor(
                new ConfigStatusObjectRecordUniformTraverseVisitor() {
                    public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, ConfigStatusObjectRecord<?, ?> object) {
                        PbArguments.checkNotNull(parent, "parent");

                        // A record reached under some other parent is not added, even when it
                        // equals the start record.
                        if (parent.isPresent() && (expectedParent == parent.get())) {
                            referencedObjectsBuilder.add(object);
                        }

                        // True only for the root visit, where no parent is present, and false for
                        // every visit below it.
                        return !parent.isPresent();
                    }
                }));

        return referencedObjectsBuilder.build();
    }

    /**
     * Checks every rule of every condition in the owning table. A condition is added when operand
     * A of one of its rules names this record, matched by name equality. A condition with several
     * matching rules reaches builder.conditions().add once per matching rule.
     */
    public final void addByRulesetRulesOperandAObjectNameReferencingConditions(O object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (Condition referencingObject : this.table.conditions()) {
            for (CsConditionRule rule : referencingObject.getConfig().getRuleset().getRules()) {
                // Stays empty when the rule has no operand A, or when that operand carries no
                // object name.
                PbOptional<CsObjectRecordName> name = PbOptional.empty();
                if (rule.getOperandA().isPresent()) {
                    name = rule.getOperandA().get().getObjectName();
                }
                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.conditions().add(referencingObject);
                }
            }
        }
    }

    /**
     * Runs the operand-A scan into a fresh builder and returns the built table.
     */
    public final ConfigStatusObjectTable getByRulesetRulesOperandAObjectNameReferencingConditions(O object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();

        this.addByRulesetRulesOperandAObjectNameReferencingConditions(object, builder);

        return builder.build();
    }

    /**
     * Same scan as the operand-A variant but reads operand B of each main-ruleset rule.
     */
    public final void addByRulesetRulesOperandBObjectNameReferencingConditions(O object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (Condition referencingObject : this.table.conditions()) {
            for (CsConditionRule rule : referencingObject.getConfig().getRuleset().getRules()) {
                PbOptional<CsObjectRecordName> name = PbOptional.empty();
                if (rule.getOperandB().isPresent()) {
                    name = rule.getOperandB().get().getObjectName();
                }
                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.conditions().add(referencingObject);
                }
            }
        }
    }

    /**
     * Operand-B scan wrapped with a fresh builder.
     */
    public final ConfigStatusObjectTable getByRulesetRulesOperandBObjectNameReferencingConditions(O object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();

        this.addByRulesetRulesOperandBObjectNameReferencingConditions(object, builder);

        return builder.build();
    }

    /**
     * Same operand-A matching, but over the optional hysteresis ruleset instead of the main one.
     */
    public final void addByHysteresisRulesetRulesOperandAObjectNameReferencingConditions(O object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (Condition referencingObject : this.table.conditions()) {
            // Conditions without a hysteresis ruleset cannot reference anything here and are
            // skipped.
            if (!referencingObject.getConfig().getHysteresisRuleset().isPresent()) {
                continue;
            }
            for (CsConditionRule rule : referencingObject.getConfig().getHysteresisRuleset().get().getRules()) {
                PbOptional<CsObjectRecordName> name = PbOptional.empty();
                if (rule.getOperandA().isPresent()) {
                    name = rule.getOperandA().get().getObjectName();
                }
                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.conditions().add(referencingObject);
                }
            }
        }
    }

    /**
     * Hysteresis operand-A scan wrapped with a fresh builder.
     */
    public final ConfigStatusObjectTable getByHysteresisRulesetRulesOperandAObjectNameReferencingConditions(O object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();

        this.addByHysteresisRulesetRulesOperandAObjectNameReferencingConditions(object, builder);

        return builder.build();
    }

    /**
     * Hysteresis-ruleset counterpart of the operand-B scan.
     */
    public final void addByHysteresisRulesetRulesOperandBObjectNameReferencingConditions(O object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (Condition referencingObject : this.table.conditions()) {
            // Conditions lacking a hysteresis ruleset are skipped.
            if (!referencingObject.getConfig().getHysteresisRuleset().isPresent()) {
                continue;
            }
            for (CsConditionRule rule : referencingObject.getConfig().getHysteresisRuleset().get().getRules()) {
                PbOptional<CsObjectRecordName> name = PbOptional.empty();
                if (rule.getOperandB().isPresent()) {
                    name = rule.getOperandB().get().getObjectName();
                }
                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.conditions().add(referencingObject);
                }
            }
        }
    }

    /**
     * Hysteresis operand-B scan wrapped with a fresh builder.
     */
    public final ConfigStatusObjectTable getByHysteresisRulesetRulesOperandBObjectNameReferencingConditions(O object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();

        this.addByHysteresisRulesetRulesOperandBObjectNameReferencingConditions(object, builder);

        return builder.build();
    }

    /**
     * Gathers all four condition scans into one builder; not final, so a subclass may add further
     * referencing kinds.
     */
    public void addReferencingObjects(O object, ConfigStatusObjectTable.Builder builder) {
        this.addByRulesetRulesOperandAObjectNameReferencingConditions(object, builder);
        this.addByRulesetRulesOperandBObjectNameReferencingConditions(object, builder);
        this.addByHysteresisRulesetRulesOperandAObjectNameReferencingConditions(object, builder);
        this.addByHysteresisRulesetRulesOperandBObjectNameReferencingConditions(object, builder);
    }

    /**
     * Runs addReferencingObjects, including any subclass override, against a fresh builder.
     */
    public final ConfigStatusObjectTable getReferencingObject(O object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();

        this.addReferencingObjects(object, builder);

        return builder.build();
    }

    /**
     * Subclass traversal; visitedNames is threaded through each call and parent is empty for the
     * starting record.
     */
    public abstract void traverse(O object, PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HashSet<CsObjectRecordName> visitedNames, ConfigStatusObjectRecordTraverseVisitor visitor);

    public final void traverse(O object, ConfigStatusObjectRecordTraverseVisitor visitor) {
        // Each top-level traversal begins with no parent and a new, empty visited-name set.
        this.traverse(object, PbOptional.empty(), new HashSet<CsObjectRecordName>(), visitor);
    }

    public final void traverse(O object, ConfigStatusObjectRecord<?, ?> parent, ConfigStatusObjectRecordTraverseVisitor visitor) {
        // The parent is required here and is wrapped as a present optional.
        PbArguments.checkNotNull(parent, "parent");

        this.traverse(object, PbOptional.of(parent), new HashSet<CsObjectRecordName>(), visitor);
    }

    // Store

    public final PbStore store(boolean includeDefaults, boolean includePrivateData) {
        // Delegates to the shared static helper over this table's sorted map.
        return store(this.objects, includeDefaults, includePrivateData);
    }

    // Java

    private int hash;
    @Override
    public final int hashCode() {
        // A hash of 0 means not yet computed. A table whose hash genuinely works out to 0 is
        // recomputed on each call.
        int result = this.hash;
        if (result == 0) {
            // Combines the record hashes in name order. Example: records hashing to 5 then 7 give
            // 31 * (31 * 1 + 5) + 7 = 1123; an empty table gives 1.
            final int prime = 31;
            result = 1;
            for (O object : this.objects.values()) {
                result = prime * result + object.hashCode();
            }
            this.hash = result;
        }
        return result;
    }
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Any subclass instance may compare equal; only the record maps are compared, never
        // getSort().
        if (!(obj instanceof ConfigStatusSortObjectTable<?>)) {
            return false;
        }
        ConfigStatusSortObjectTable<?> other = (ConfigStatusSortObjectTable<?>) obj;
        // Shortcut applies only when both hashes are already cached and differ; otherwise the maps
        // decide.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        // Map equality compares name-to-record pairs regardless of the concrete subclass.
        if (!this.objects.equals(other.objects)) {
            return false;
        }
        return true;
    }
    @Override
    public final String toString() {
        // Renders the store without defaults or private data.
        return this.store(false, false).toString();
    }

    /**
     * Each sort creates its own builder bound to the given table builder.
     */
    abstract Builder<O> newBuilder(ConfigStatusObjectTable.Builder tableBuilder);

    // Builder

    public static abstract class Builder<O extends ConfigStatusObjectRecord<?, ?>> implements Iterable<O> {

        /**
         * Owning table builder; its objects map holds the records of every sort and is updated
         * alongside this builder's map on each change.
         */
        protected final ConfigStatusObjectTable.Builder tableBuilder;
        /**
         * Unordered working map; ordering is imposed only when a table copies it on build.
         */
        protected final Map<CsObjectRecordName, O> objects;

        /**
         * Starts empty and does not touch the table builder's map.
         */
        Builder(ConfigStatusObjectTable.Builder tableBuilder) {
            PbArguments.checkNotNull(tableBuilder, "tableBuilder");

            this.tableBuilder = tableBuilder;
            this.objects = new HashMap<>();
        }

        /**
         * Seeds with a shallow copy of the source's map. The records are shared, and nothing is
         * written to the table builder's map here.
         */
        Builder(ConfigStatusObjectTable.Builder tableBuilder, ConfigStatusSortObjectTable<O> source) {
            PbArguments.checkNotNull(tableBuilder, "tableBuilder");
            PbArguments.checkNotNull(source, "source");

            this.tableBuilder = tableBuilder;
            this.objects = new HashMap<>(source.objects);
        }

        public abstract PbSort getSort();

        public final boolean isEmpty() {
            return this.objects.isEmpty();
        }

        public final int size() {
            return this.objects.size();
        }

        /**
         * Goes through IteratorImpl so that Iterator.remove also clears references and the table
         * builder's entry.
         */
        public final Iterator<O> iterator() {
            return new IteratorImpl<O>(this);
        }

        /**
         * Each call to iterator() reads the current key set; ImmutableIterator wraps it, so names
         * cannot be removed through this view.
         */
        public final Iterable<CsObjectRecordName> names() {
            return new Iterable<CsObjectRecordName>() {
                public Iterator<CsObjectRecordName> iterator() {
                    return ImmutableIterator.newInstance(Builder.this.objects.keySet().iterator());
                }
            };
        }

        /**
         * A separate copy of the current names, so it does not follow later edits.
         */
        public final CsObjectRecordNameSet namesSet() {
            return CsObjectRecordNameSet.copyOf(this.objects.keySet());
        }

        public final boolean containsAny(Collection<CsObjectRecordName> names) {
            return containsAnyName(this.objects, names);
        }

        public final boolean contains(CsObjectRecordName name) {
            PbArguments.checkNotNull(name, "name");

            return this.objects.containsKey(name);
        }

        public final boolean contains(PbOptional<CsObjectRecordName> name) {
            PbArguments.checkNotNull(name, "name");

            if (name.isPresent()) {
                return this.contains(name.get());
            } else {
                return false;
            }
        }

        /**
         * Looks the record up by name, then requires the stored record to equal the argument. A
         * record with a known name but different content therefore yields false.
         */
        public final boolean contains(O object) {
            PbArguments.checkNotNull(object, "object");

            O internalObject = this.objects.get(object.getName());
            if (internalObject == null) {
                return false;
            } else {
                return internalObject.equals(object);
            }
        }

        public final boolean containsComment(String comment) {
            return ConfigStatusSortObjectTable.containsComment(this.objects, comment);
        }

        public final boolean containsCommentIgnoreCase(String comment) {
            return ConfigStatusSortObjectTable.containsCommentIgnoreCase(this.objects, comment);
        }

        public final String proposeUniqueComment(String comment, boolean includeOne) {
            return ConfigStatusSortObjectTable.proposeUniqueComment(this.objects, comment, includeOne);
        }

        public final PbOptional<O> get(CsObjectRecordName name) {
            PbArguments.checkNotNull(name, "name");

            return PbOptional.ofNullable(this.objects.get(name));
        }

        public final PbOptional<O> get(PbOptional<CsObjectRecordName> name) {
            PbArguments.checkNotNull(name, "name");

            if (name.isPresent()) {
                return get(name.get());
            } else {
                return PbOptional.empty();
            }
        }

        /**
         * Validation hook for subclasses. Every add, addAll and replace path calls it before
         * writing either map, so an exception thrown from it leaves that write undone.
         */
        protected void checkBeforeAdd(O object) {
            /* empty */
        }

        /**
         * The collision check runs only for names new to this sort. Re-adding an existing name
         * silently replaces that record here and in the table builder.
         */
        public final void add(O object) {
            PbArguments.checkNotNull(object, "object");

            if (!this.objects.containsKey(object.getName())) {
                this.tableBuilder.checkForNamingCollision(object.getName());
            }
            this.checkBeforeAdd(object);
            this.objects.put(object.getName(), object);
            this.tableBuilder.objects.put(object.getName(), object);
        }

        /**
         * Adds one record at a time, so a failure partway leaves the earlier records already added
         * in both maps.
         */
        public final void addAll(Iterable<O> objects) {
            for (O object : objects) {
                this.add(object);
            }
        }
        /**
         * Checks every entry before writing anything, then copies all entries into both maps. A
         * failing check on any entry therefore leaves both maps unchanged.
         */
        public final void addAll(ConfigStatusSortObjectTable<O> sortObjectTable) {
            PbArguments.checkNotNull(sortObjectTable, "sortObjectTable");

            for (Map.Entry<CsObjectRecordName, O> entry : sortObjectTable.objects.entrySet()) {
                if (!this.objects.containsKey(entry.getKey())) {
                    this.tableBuilder.checkForNamingCollision(entry.getKey());
                }
                this.checkBeforeAdd(entry.getValue());
            }
            this.objects.putAll(sortObjectTable.objects);
            this.tableBuilder.objects.putAll(sortObjectTable.objects);
        }
        /**
         * Same validate-then-copy order as the table overload, reading from another builder's
         * working map.
         */
        public final void addAll(Builder<O> sortObjectTableBuilder) {
            PbArguments.checkNotNull(sortObjectTableBuilder, "sortObjectTableBuilder");

            for (Map.Entry<CsObjectRecordName, O> entry : sortObjectTableBuilder.objects.entrySet()) {
                if (!this.objects.containsKey(entry.getKey())) {
                    this.tableBuilder.checkForNamingCollision(entry.getKey());
                }
                this.checkBeforeAdd(entry.getValue());
            }
            this.objects.putAll(sortObjectTableBuilder.objects);
            this.tableBuilder.objects.putAll(sortObjectTableBuilder.objects);
        }

        /**
         * Packs the three flags into ObjectGraphOptions and delegates to the abstract overload.
         */
        public final O createGraph(String comment, boolean visible, boolean enabled) {
            return this.createGraph(ObjectGraphOptions.Builder.newInstance().setComment(comment).setVisible(visible).setEnabled(enabled).build());
        }
        public abstract O createGraph(ObjectGraphOptions options);

        /**
         * Creates the object graph like {@link #createGraph(ObjectGraphOptions)}; the object
         * information database is handed on to the referenced objects' tables.
         */
        public O createGraph(de.galberex.anfe.object_information.ObjectInformationDb objectInformationDb, ObjectGraphOptions options) {
            // In this base the database argument is not used and the call goes straight to
            // createGraph(options); a subclass may override.
            return this.createGraph(options);
        }

        /**
         * Subclasses create a record from these flags.
         */
        public abstract O createDetached(String comment, boolean visible, boolean enabled);

        /**
         * Defaults to updating references on a replace.
         */
        public final PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replace(CsObjectRecordName oldName, O newObject) {
            return this.replace(oldName, newObject, true);
        }
        /**
         * Returns the displaced record, which may come from another sort through the table builder
         * when oldName is not in this sort, or an empty result when no record had that name.
         */
        public final PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replace(CsObjectRecordName oldName, O newObject, boolean replaceReferences) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newObject, "newObject");

            // The same flag decides whether the table builder removal also removes references, so
            // one switch governs both rewriting and removing.
            boolean removeReferences = replaceReferences;
            if (oldName.equals(newObject.getName())) {
                // In the same-name branch, the name is already held by the record being replaced,
                // so no collision check is needed.
                this.checkBeforeAdd(newObject);
                // no rename required
                PbOptional<? extends ConfigStatusObjectRecord<?, ?>> oldObject = PbOptional.ofNullable(this.objects.get(oldName));
                // The name is not in this sort, so any record of another sort with that name is
                // removed through the table builder before the new one takes the name.
                if (!oldObject.isPresent()) {
                    oldObject = this.tableBuilder.remove(oldName, removeReferences);
                }
                this.objects.put(newObject.getName(), newObject);
                this.tableBuilder.objects.put(newObject.getName(), newObject);
                return oldObject;
            } else {
                // Renaming branch: the new name must be free across the whole table builder before
                // anything changes.
                this.tableBuilder.checkForNamingCollision(newObject.getName());
                this.checkBeforeAdd(newObject);
                if (replaceReferences) {
                    // References are rewritten while the old record is still present in both maps.
                    this.replaceReferences(oldName, newObject.getName());
                }
                PbOptional<? extends ConfigStatusObjectRecord<?, ?>> oldObject = PbOptional.ofNullable(this.objects.remove(oldName));
                // When the old record belonged to this sort, only the shared map entry still needs
                // dropping; otherwise the table builder removes it from whichever sort holds it.
                if (oldObject.isPresent()) {
                    this.tableBuilder.objects.remove(oldName);
                } else {
                    oldObject = this.tableBuilder.remove(oldName, removeReferences);
                }
                this.objects.put(newObject.getName(), newObject);
                this.tableBuilder.objects.put(newObject.getName(), newObject);
                return oldObject;
            }
        }

        /**
         * Uses the record's own name, so it always takes the same-name branch.
         */
        public final PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replace(O newObject) {
            return this.replace(newObject, true);
        }
        public final PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replace(O newObject, boolean replaceReferences) {
            PbArguments.checkNotNull(newObject, "newObject");

            return this.replace(newObject.getName(), newObject, replaceReferences);
        }

        public final void replaceAll(Iterable<O> newObjects) {
            this.replaceAll(newObjects, true);
        }
        public final void replaceAll(Iterable<O> newObjects, boolean replaceReferences) {
            PbArguments.checkNotNull(newObjects, "newObjects");

            // Each record is replaced independently; a failure stops the loop with the earlier
            // replacements kept.
            for (O newObject : newObjects) {
                this.replace(newObject, replaceReferences);
            }
        }

        public final void replaceAll(ConfigStatusSortObjectTable<O> sortObjectTable) {
            this.replaceAll(sortObjectTable, true);
        }
        public final void replaceAll(ConfigStatusSortObjectTable<O> sortObjectTable, boolean replaceReferences) {
            PbArguments.checkNotNull(sortObjectTable, "sortObjectTable");

            // Replaces from the source table's records, one replace call each.
            this.replaceAll(sortObjectTable.objects.values(), replaceReferences);
        }
        public final void replaceAll(Builder<O> sortObjectTableBuilder) {
            this.replaceAll(sortObjectTableBuilder, true);
        }
        public final void replaceAll(Builder<O> sortObjectTableBuilder, boolean replaceReferences) {
            PbArguments.checkNotNull(sortObjectTableBuilder, "sortObjectTableBuilder");

            // Replaces from the source builder's working records, one replace call each.
            this.replaceAll(sortObjectTableBuilder.objects.values(), replaceReferences);
        }

        public final PbOptional<O> rename(CsObjectRecordName oldName, CsObjectRecordName newName) {
            // Defaults to rewriting references along with the rename.
            return this.rename(oldName, newName, true);
        }
        /**
         * Renaming to the same name changes nothing and returns the current record, or an empty
         * result.
         */
        public final PbOptional<O> rename(CsObjectRecordName oldName, CsObjectRecordName newName, boolean renameReferences) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (oldName.equals(newName)) {
                return PbOptional.ofNullable(this.objects.get(oldName));
            }
            // Checked first, so a taken new name aborts before any reference or map changes.
            this.tableBuilder.checkForNamingCollision(newName);
            if (renameReferences) {
                // Runs before the lookup below, so references are rewritten even when oldName
                // turns out not to be in this sort.
                this.replaceReferences(oldName, newName);
            }
            // An empty result means no record of this sort had oldName; the table builder's map is
            // then left untouched.
            O oldObject = this.objects.remove(oldName);
            if (oldObject == null) {
                return PbOptional.empty();
            }
            this.tableBuilder.objects.remove(oldName);
            // The record is rebuilt through its own builder with only the name changed. The
            // unchecked cast relies on that builder producing the same record type, and
            // checkBeforeAdd is not called on this path.
            O newObject = (O) oldObject.newBuilder().setName(newName).build();
            this.objects.put(newObject.getName(), newObject);
            this.tableBuilder.objects.put(newObject.getName(), newObject);
            return PbOptional.of(newObject);
        }

        public final PbOptional<O> remove(CsObjectRecordName name) {
            // Defaults to removing references along with the record.
            return this.remove(name, true);
        }
        public final PbOptional<O> remove(CsObjectRecordName name, boolean removeReferences) {
            PbArguments.checkNotNull(name, "name");

            // References are removed before the lookup, so this happens even for names this sort
            // does not hold.
            if (removeReferences) {
                this.removeReferences(name);
            }
            PbOptional<O> removedObject = PbOptional.ofNullable(this.objects.remove(name));
            // The shared map entry is dropped only for records this sort actually held, leaving
            // other sorts' records with the same name alone.
            if (removedObject.isPresent()) {
                this.tableBuilder.objects.remove(name);
            }
            return removedObject;
        }

        public final boolean removeAll(Iterable<CsObjectRecordName> names) {
            return this.removeAll(names, true);
        }
        /**
         * Returns true if at least one name was actually removed; absent names are skipped without
         * error.
         */
        public final boolean removeAll(Iterable<CsObjectRecordName> names, boolean removeReferences) {
            PbArguments.checkNotNull(names, "names");

            boolean modified = false;
            for (CsObjectRecordName name : names) {
                if (this.remove(name, removeReferences).isPresent()) {
                    modified = true;
                }
            }
            return modified;
        }

        public final void clear() {
            // For each name, removes references and the shared map entry before this sort's own
            // map is cleared in one step.
            for (CsObjectRecordName name : this.objects.keySet()) {
                this.removeReferences(name);
                this.tableBuilder.objects.remove(name);
            }
            this.objects.clear();
        }

        // Traverse

        public CsObjectRecordNameSet getBuiltInReferences() {
            // Base default with no built-in references; subclasses may override.
            return CsObjectRecordNameSet.getEmptyInstance();
        }

        /**
         * Hook for reference cleanup; it does nothing here and runs on each remove, clear and
         * iterator removal.
         */
        public void removeReferences(CsObjectRecordName name) {
            /* empty */
        }
        /**
         * Hook for rewriting references during rename and replace; it does nothing here.
         */
        public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
            /* empty */
        }

        // Store

        public final PbStore store(boolean includeDefaults, boolean includePrivateData) {
            // Same serialization as the table, but entries follow the HashMap's iteration order.
            return ConfigStatusSortObjectTable.store(this.objects, includeDefaults, includePrivateData);
        }

        // Java

        @Override
        public final int hashCode() {
            // Not cached as in the table, because the builder's records can change between calls.
            final int prime = 31;
            int result = 1;
            for (O object : this.objects.values()) {
                result = prime * result + object.hashCode();
            }
            return result;
        }
        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            // Any Builder subclass may compare equal; only the working maps are compared.
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder<?> other = (Builder<?>) obj;
            if (!this.objects.equals(other.objects)) {
                return false;
            }
            return true;
        }
        @Override
        public final String toString() {
            // Renders the store without defaults or private data.
            return this.store(false, false).toString();
        }

        /**
         * Subclasses build an immutable table of their sort owned by the given table.
         */
        abstract ConfigStatusSortObjectTable<O> build(ConfigStatusObjectTable table);

        /**
         * Wraps the working map's value iterator so that removal keeps the table builder and
         * references in step.
         */
        private static final class IteratorImpl<O extends ConfigStatusObjectRecord<?, ?>> implements Iterator<O> {

            /**
             * Builder whose map is iterated and whose hooks and table builder are updated on
             * removal.
             */
            private final Builder<O> closure;
            private final Iterator<O> delegate;
            /**
             * Last record returned by next(); it is null before the first next() and after each
             * remove().
             */
            private O current;

            private IteratorImpl(Builder<O> closure) {
                PbArguments.checkNotNull(closure, "closure");

                this.closure = closure;
                this.delegate = this.closure.objects.values().iterator();
            }

            public boolean hasNext() {
                return this.delegate.hasNext();
            }

            public O next() {
                this.current = this.delegate.next();
                return this.current;
            }

            public void remove() {
                // Removing before next() or twice in a row has no current record to act on.
                if (this.current == null) {
                    throw new IllegalStateException();
                }
                // remove
                this.closure.removeReferences(this.current.getName());
                // References are removed first, then the entry leaves the builder map through the
                // delegate, then the shared map entry is dropped by name.
                this.delegate.remove();
                this.closure.tableBuilder.objects.remove(this.current.getName());
                // Cleared so that a second remove without next() fails instead of acting on a
                // record already removed.
                this.current = null;
            }
        }
    }
}
