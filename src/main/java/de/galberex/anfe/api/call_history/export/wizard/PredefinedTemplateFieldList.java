/*
 * Wraps an ordered list of PredefinedTemplateField constants in an immutable value type and pairs
 * it with a mutable Builder that delegates every operation to the builder of the underlying
 * ImmutableDuplicateFreeEnumList. Lists come from the copyOf factories, from a Builder, or from a
 * PbStore. Every creation path that sees no fields returns one shared empty instance. store()
 * writes each field's name under an index-derived address, and restore() reads those names back
 * through Builder.restore. Equality and hashing depend only on the wrapped list, and the hash is
 * cached lazily in the instance.
 */
package de.galberex.anfe.api.call_history.export.wizard;

import de.galberex.pb.PbArguments;
import de.galberex.base.ImmutableDuplicateFreeEnumList;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * Immutable list of template fields in a fixed order, compared by content and persistable as field
 * names.
 */
public final class PredefinedTemplateFieldList implements Iterable<PredefinedTemplateField> {

    /**
     * Shared singletons: the empty list, and a list of every PredefinedTemplateField constant
     * built from EnumSet.allOf, which iterates in declaration order.
     */
    private static final PredefinedTemplateFieldList EMPTY_INSTANCE = new PredefinedTemplateFieldList(ImmutableDuplicateFreeEnumList.<PredefinedTemplateField>getEmptyInstance());
    private static final PredefinedTemplateFieldList FULL_INSTANCE = new PredefinedTemplateFieldList(ImmutableDuplicateFreeEnumList.copyOf(EnumSet.allOf(PredefinedTemplateField.class)));

    public static PredefinedTemplateFieldList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static PredefinedTemplateFieldList getFullInstance() {
        return FULL_INSTANCE;
    }

    public static PredefinedTemplateFieldList copyOf(ImmutableDuplicateFreeEnumList<PredefinedTemplateField> fields) {
        PbArguments.checkNotNull(fields, "fields");

        // Empty input maps to the shared empty instance rather than a new wrapper. equals still
        // compares by content, so this only saves allocations.
        if (fields.isEmpty()) {
            return getEmptyInstance();
        }

        return new PredefinedTemplateFieldList(fields);
    }

    public static PredefinedTemplateFieldList copyOf(Collection<PredefinedTemplateField> fields) {
        PbArguments.checkNotNull(fields, "fields");

        // Same empty-input shortcut as the other copyOf, applied before copying the collection
        // into the wrapped list type.
        if (fields.isEmpty()) {
            return getEmptyInstance();
        }

        return new PredefinedTemplateFieldList(ImmutableDuplicateFreeEnumList.copyOf(fields));
    }

    /**
     * Goes through the Builder so unrecognised names in the store are dropped instead of failing
     * the restore.
     */
    public static PredefinedTemplateFieldList restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final ImmutableDuplicateFreeEnumList<PredefinedTemplateField> fields;
    /**
     * Lazily cached hash of the fields; 0 means not yet computed.
     */
    private int hash;

    private PredefinedTemplateFieldList(ImmutableDuplicateFreeEnumList<PredefinedTemplateField> fields) {
        PbArguments.checkNotNull(fields, "fields");

        this.fields = fields;
    }

    public boolean isEmpty() {
        return this.fields.isEmpty();
    }

    public int size() {
        return this.fields.size();
    }

    public boolean contains(PredefinedTemplateField field) {
        return this.fields.contains(field);
    }

    public boolean containsAll(PredefinedTemplateFieldList list) {
        PbArguments.checkNotNull(list, "list");

        return this.fields.containsAll(list.fields);
    }

    public int indexOf(PredefinedTemplateField field) {
        PbArguments.checkNotNull(field, "field");

        return this.fields.indexOf(field);
    }

    public int lastIndexOf(PredefinedTemplateField field) {
        PbArguments.checkNotNull(field, "field");

        return this.fields.lastIndexOf(field);
    }

    public PredefinedTemplateField get(int index) {
        return this.fields.get(index);
    }

    @Override
    public Iterator<PredefinedTemplateField> iterator() {
        return this.fields.iterator();
    }

    public ListIterator<PredefinedTemplateField> listIterator() {
        return this.fields.listIterator();
    }

    public ListIterator<PredefinedTemplateField> listIterator(int index) {
        return this.fields.listIterator(index);
    }

    /**
     * reverse and subList route their results through copyOf, so an empty result becomes the
     * shared empty instance.
     */
    public PredefinedTemplateFieldList reverse() {
        return copyOf(this.fields.reverse());
    }

    public PredefinedTemplateFieldList subList(int fromIndex, int toIndex) {
        return copyOf(this.fields.subList(fromIndex, toIndex));
    }

    public PredefinedTemplateField[] toArray() {
        return this.fields.toArray(new PredefinedTemplateField[size()]);
    }

    /**
     * Each field is stored by name under an address built from its position and the list size. For
     * example, [A, B] puts A's name at fromIndex(0, 2) and B's at fromIndex(1, 2).
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        int index = 0;
        for (PredefinedTemplateField field : this.fields) {
            storeBuilder.setValue(PbStoreAddress.fromIndex(index++, size()), field.getName());
        }

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;

        // Computes the hash on first call and caches it. A list whose hash is genuinely 0
        // recomputes it on every call, because 0 doubles as the "not cached" marker.
        if (result == 0) {
            result = this.fields.hashCode();

            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof PredefinedTemplateFieldList)) {
            return false;
        }

        PredefinedTemplateFieldList other = (PredefinedTemplateFieldList) obj;

        // Shortcut that applies only when both hashes are already cached and they differ; if
        // either is still 0, the full list comparison below decides.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }

        if (!this.fields.equals(other.fields)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Text form is the store's text form, so it shows the field names exactly as they are
        // persisted.
        return store().toString();
    }

    /**
     * Mutable counterpart whose methods forward directly to the inner enum-list builder; build()
     * freezes the current contents into a PredefinedTemplateFieldList.
     */
    public static final class Builder implements Iterable<PredefinedTemplateField> {

        public static Builder newInstance() {
            return new Builder(ImmutableDuplicateFreeEnumList.Builder.<PredefinedTemplateField>newInstance(PredefinedTemplateField.class));
        }

        public static Builder newInstance(int initialCapacity) {
            return new Builder(ImmutableDuplicateFreeEnumList.Builder.<PredefinedTemplateField>newInstance(initialCapacity, PredefinedTemplateField.class));
        }

        public static Builder copyOf(Collection<PredefinedTemplateField> fields) {
            return new Builder(ImmutableDuplicateFreeEnumList.Builder.<PredefinedTemplateField>copyOf(fields, PredefinedTemplateField.class));
        }

        /**
         * Starts from the source's wrapped list, so the new builder holds the same fields in the
         * same order.
         */
        public static Builder copyOf(PredefinedTemplateFieldList source) {
            return new Builder(ImmutableDuplicateFreeEnumList.Builder.<PredefinedTemplateField>copyOf(source.fields, PredefinedTemplateField.class));
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            // The number of sub-stores is passed as the initial capacity before the stored values
            // are read.
            Builder builder = newInstance(store.stores().size());

            // Each stored value is parsed as a field name. Names that fromString does not
            // recognise are skipped silently, so the restored list can be shorter than the stored
            // one.
            for (String value : store.values()) {
                PbOptional<PredefinedTemplateField> field = PredefinedTemplateField.fromString(value);
                if (field.isPresent()) {
                    builder.add(field.get());
                }
            }

            return builder;
        }

        private final ImmutableDuplicateFreeEnumList.Builder<PredefinedTemplateField> builder;

        private Builder(ImmutableDuplicateFreeEnumList.Builder<PredefinedTemplateField> builder) {
            this.builder = builder;
        }

        public int size() {
            return this.builder.size();
        }

        public boolean isEmpty() {
            return this.builder.isEmpty();
        }

        public boolean contains(PredefinedTemplateField field) {
            return this.builder.contains(field);
        }

        public boolean containsAll(PredefinedTemplateFieldList list) {
            return this.builder.containsAll(list);
        }

        public boolean add(PredefinedTemplateField field) {
            return this.builder.add(field);
        }

        public void add(int index, PredefinedTemplateField field) {
            this.builder.add(index, field);
        }

        public boolean addAll(PredefinedTemplateFieldList list) {
            return this.builder.addAll(list);
        }

        public boolean addAll(Builder builder) {
            return this.builder.addAll(builder);
        }

        public boolean addAll(Collection<PredefinedTemplateField> fields) {
            return this.builder.addAll(fields);
        }

        public boolean addAll(int index, PredefinedTemplateFieldList list) {
            return this.builder.addAll(index, list);
        }

        public boolean addAll(int index, Builder builder) {
            return this.builder.addAll(index, builder);
        }

        public boolean addAll(int index, Collection<PredefinedTemplateField> fields) {
            return this.builder.addAll(index, fields);
        }

        public boolean remove(PredefinedTemplateField field) {
            return this.builder.remove(field);
        }

        public PbOptional<PredefinedTemplateField> remove(int index) {
            return this.builder.remove(index);
        }

        public boolean removeAll(PredefinedTemplateFieldList list) {
            return this.builder.removeAll(list);
        }

        public boolean removeAll(Builder builder) {
            return this.builder.removeAll(builder);
        }

        public boolean removeAll(Collection<PredefinedTemplateField> fields) {
            return this.builder.removeAll(fields);
        }

        public boolean retainAll(PredefinedTemplateFieldList list) {
            return this.builder.retainAll(list);
        }

        public boolean retainAll(Builder builder) {
            return this.builder.retainAll(builder);
        }

        public boolean retainAll(Collection<PredefinedTemplateField> fields) {
            return this.builder.retainAll(fields);
        }

        public void clear() {
            this.builder.clear();
        }

        public PredefinedTemplateField get(int index) {
            return this.builder.get(index);
        }

        public PredefinedTemplateField set(int index, PredefinedTemplateField field) {
            return this.builder.set(index, field);
        }

        public void exchange(int index1, int index2) {
            this.builder.exchange(index1, index2);
        }

        public int indexOf(PredefinedTemplateField field) {
            return this.builder.indexOf(field);
        }

        public int lastIndexOf(PredefinedTemplateField field) {
            return this.builder.lastIndexOf(field);
        }

        @Override
        public Iterator<PredefinedTemplateField> iterator() {
            return this.builder.iterator();
        }

        public ListIterator<PredefinedTemplateField> listIterator() {
            return this.builder.listIterator();
        }

        public ListIterator<PredefinedTemplateField> listIterator(int index) {
            return this.builder.listIterator(index);
        }

        public Builder subList(int fromIndex, int toIndex) {
            return new Builder(this.builder.subList(fromIndex, toIndex));
        }

        public PredefinedTemplateField[] toArray() {
            return this.builder.toArray(new PredefinedTemplateField[size()]);
        }

        /**
         * Goes through copyOf, so building an empty builder returns the shared empty list
         * instance.
         */
        public PredefinedTemplateFieldList build() {
            return PredefinedTemplateFieldList.copyOf(this.builder.build());
        }

        /**
         * Builds a snapshot and stores it, giving the same layout as
         * PredefinedTemplateFieldList.store.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a full list on every call, so the hash always follows the current contents. A
            // builder changed after being placed in a hash-based collection will report a
            // different hash there.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            Builder other = (Builder) obj;

            // Two builders are equal when the lists they would build are equal, meaning the same
            // fields in the same order.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            // Shows the stored form of the current contents by building a list on each call.
            return build().toString();
        }
    }
}
