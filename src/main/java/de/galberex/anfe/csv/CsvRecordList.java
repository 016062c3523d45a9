/*
 * Holds an ordered, unchangeable sequence of CsvRecord values in a Guava ImmutableList, and pairs
 * it with a mutable, ArrayList-backed Builder for edits. Instances come from copyOf, restore or
 * Builder.build, and build goes through copyOf, so any empty result is the one shared empty
 * instance. store() writes each record as a child PbStore under an index-based address. restore()
 * rebuilds the records from the children in the order that store.stores() yields them. The hash is
 * computed lazily and cached, and equals uses two cached hashes only as a quick way to rule out a
 * match.
 */
package de.galberex.anfe.csv;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class CsvRecordList implements Iterable<CsvRecord> {

    /**
     * Returned for every empty input to copyOf, so an empty list never allocates a new instance.
     */
    private static final CsvRecordList EMPTY_INSTANCE = new CsvRecordList(ImmutableList.<CsvRecord> of());

    public static CsvRecordList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * A null element inside the list makes Guava's ImmutableList.copyOf throw
     * NullPointerException, so every instance holds only non-null records.
     */
    public static CsvRecordList copyOf(final List<CsvRecord> records) {
        PbArguments.checkNotNull(records, "records");

        if (records.isEmpty()) {
            return getEmptyInstance();
        } else {
            return new CsvRecordList(ImmutableList.copyOf(records));
        }
    }

    public static CsvRecordList restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Never null: the constructor checks it, and every caller passes an ImmutableList.
     */
    private final ImmutableList<CsvRecord> records;

    private CsvRecordList(final ImmutableList<CsvRecord> records) {
        PbArguments.checkNotNull(records, "records");
        this.records = records;
    }

    public boolean isEmpty() {
        return records.isEmpty();
    }

    public int size() {
        return records.size();
    }

    public boolean contains(final CsvRecord record) {
        return records.contains(record);
    }

    public boolean containsAll(final CsvRecordList list) {
        PbArguments.checkNotNull(list, "list");
        // Ignores order and counts: [a] containsAll [a, a] is true, because each element only
        // needs to appear at least once.
        return records.containsAll(list.records);
    }

    public int indexOf(final CsvRecord record) {
        PbArguments.checkNotNull(record, "record");
        return records.indexOf(record);
    }

    public int lastIndexOf(final CsvRecord record) {
        PbArguments.checkNotNull(record, "record");
        return records.lastIndexOf(record);
    }

    /**
     * Throws IndexOutOfBoundsException unless 0 <= index < size().
     */
    public CsvRecord get(final int index) {
        return records.get(index);
    }

    @Override
    public Iterator<CsvRecord> iterator() {
        // The iterator comes from the immutable list, so calling remove() on it throws
        // UnsupportedOperationException.
        return records.iterator();
    }

    public ListIterator<CsvRecord> listIterator() {
        return records.listIterator();
    }

    public ListIterator<CsvRecord> listIterator(final int index) {
        return records.listIterator(index);
    }

    public CsvRecordList reverse() {
        // Guava's reverse() yields a reversed list that copyOf then wraps: [a, b, c] becomes [c,
        // b, a], and an empty list stays the shared empty instance.
        return copyOf(records.reverse());
    }

    public CsvRecordList subList(final int fromIndex, final int toIndex) {
        // fromIndex is inclusive and toIndex exclusive, so subList(1, 3) of [a, b, c, d] gives [b,
        // c], and equal indices give the shared empty instance.
        return copyOf(records.subList(fromIndex, toIndex));
    }

    public CsvRecord[] toArray() {
        // The array is sized to exactly size(), so the result is a new array with no trailing
        // slots.
        return records.toArray(new CsvRecord[size()]);
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        int index = 0;
        for (final CsvRecord record : records) {
            // Post-increment gives the first record position 0; with three records the addresses
            // come from (0, 3), (1, 3) and (2, 3), because size() is passed along with each
            // position.
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), record.store());
        }

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * 0 means the hash is not cached yet, and two threads may both compute it, which gives the
     * same value. A list whose real hash is 0 is hashed again on every call.
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            result = this.records.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof CsvRecordList)) {
            return false;
        }

        final CsvRecordList other = (CsvRecordList) obj;

        // Differing cached hashes prove the lists differ. Equal or uncached hashes still need the
        // full element-by-element comparison below.
        if ((this.hash != 0) && (other.hash != 0)) {
            if (this.hash != other.hash) {
                return false;
            }
        }

        if (!this.records.equals(other.records)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Builds the whole stored form on every call, so the cost grows with the number of records
        // and the size of each record's store.
        return store().toString();
    }

    /**
     * Holds a plain ArrayList with no synchronization, so one builder must not be changed from
     * several threads at once.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(final int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(Collection<? extends CsvRecord> records) {
            return new Builder(records);
        }

        public static Builder copyOf(CsvRecordList source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            // Sizes the list to the child count so that appending never has to grow it.
            final Builder builder = newInstance(store.stores().size());

            for (final PbStore recordStore : store.stores()) {
                builder.add(CsvRecord.restore(recordStore));
            }

            return builder;
        }

        private final List<CsvRecord> records;

        private Builder() {
            this.records = new ArrayList<>();
        }

        private Builder(final int initialCapacity) {
            this.records = new ArrayList<>(initialCapacity);
        }

        private Builder(Collection<? extends CsvRecord> records) {
            PbArguments.checkNotNull(records, "records");
            // ArrayList's copy constructor takes its own copy, so later changes to the source
            // collection do not reach this builder.
            this.records = new ArrayList<>(records);
        }

        private Builder(CsvRecordList source) {
            PbArguments.checkNotNull(source, "source");
            // Copies the source's elements, so edits to the builder leave the immutable source
            // untouched.
            this.records = new ArrayList<>(source.records);
        }

        public int size() {
            return records.size();
        }

        public boolean isEmpty() {
            return records.isEmpty();
        }

        public boolean contains(final CsvRecord record) {
            PbArguments.checkNotNull(record, "record");
            return records.contains(record);
        }

        public boolean containsAll(final CsvRecordList list) {
            PbArguments.checkNotNull(list, "list");
            return records.containsAll(list.records);
        }

        public boolean add(final CsvRecord record) {
            PbArguments.checkNotNull(record, "record");
            // ArrayList.add always returns true.
            return records.add(record);
        }

        public void add(final int index, final CsvRecord record) {
            PbArguments.checkNotNull(record, "record");
            // index may range from 0 to size(). Later elements shift one place to the right.
            records.add(index, record);
        }

        public boolean addAll(final CsvRecordList list) {
            PbArguments.checkNotNull(list, "list");
            return records.addAll(list.records);
        }

        public boolean addAll(final Builder builder) {
            PbArguments.checkNotNull(builder, "builder");
            return records.addAll(builder.records);
        }

        public boolean addAll(final Collection<CsvRecord> records) {
            PbArguments.checkNotNull(records, "records");
            // The parameter shadows the field, so the field has to be named through this. Elements
            // are not checked for null here, and a null element makes build() throw.
            return this.records.addAll(records);
        }

        public boolean addAll(final int index, final CsvRecordList list) {
            PbArguments.checkNotNull(list, "list");
            return records.addAll(index, list.records);
        }

        public boolean addAll(final int index, final Builder builder) {
            PbArguments.checkNotNull(builder, "builder");
            return records.addAll(index, builder.records);
        }

        public boolean addAll(final int index, final Collection<CsvRecord> records) {
            PbArguments.checkNotNull(records, "records");
            return this.records.addAll(index, records);
        }

        public boolean remove(final CsvRecord record) {
            PbArguments.checkNotNull(record, "record");
            // Removes only the first equal element. A plain int argument selects remove(int)
            // instead, which removes by position.
            return records.remove(record);
        }

        public CsvRecord remove(final int index) {
            return records.remove(index);
        }

        public boolean removeAll(final CsvRecordList list) {
            PbArguments.checkNotNull(list, "list");
            // Removes every occurrence of each element found in list, not only the first one.
            return records.removeAll(list.records);
        }

        public boolean removeAll(final Builder builder) {
            PbArguments.checkNotNull(builder, "builder");
            return records.removeAll(builder.records);
        }

        public boolean removeAll(final Collection<CsvRecord> records) {
            PbArguments.checkNotNull(records, "records");
            return this.records.removeAll(records);
        }

        public boolean retainAll(final CsvRecordList list) {
            PbArguments.checkNotNull(list, "list");
            // Keeps only the elements equal to some element of list; every other element is
            // dropped, duplicates included.
            return records.retainAll(list.records);
        }

        public boolean retainAll(final Builder builder) {
            PbArguments.checkNotNull(builder, "builder");
            return records.retainAll(builder.records);
        }

        public boolean retainAll(final Collection<CsvRecord> records) {
            PbArguments.checkNotNull(records, "records");
            return this.records.retainAll(records);
        }

        public void clear() {
            records.clear();
        }

        public CsvRecord get(final int index) {
            return records.get(index);
        }

        public CsvRecord set(final int index, final CsvRecord record) {
            PbArguments.checkNotNull(record, "record");
            // Returns the element that was replaced at index.
            return records.set(index, record);
        }

        public int indexOf(final CsvRecord record) {
            PbArguments.checkNotNull(record, "record");
            return records.indexOf(record);
        }

        public int lastIndexOf(final CsvRecord record) {
            PbArguments.checkNotNull(record, "record");
            return records.lastIndexOf(record);
        }

        public Iterator<CsvRecord> iterator() {
            return records.iterator();
        }

        public ListIterator<CsvRecord> listIterator() {
            return records.listIterator();
        }

        public ListIterator<CsvRecord> listIterator(final int index) {
            return records.listIterator(index);
        }

        public Builder subList(final int fromIndex, final int toIndex) {
            // The constructor copies the view into a new ArrayList, so edits to the returned
            // builder do not write back into this one.
            return new Builder(records.subList(fromIndex, toIndex));
        }

        public CsvRecord[] toArray() {
            return records.toArray(new CsvRecord[size()]);
        }

        public CsvRecordList build() {
            // Copies the current contents, so the builder can keep changing without affecting
            // lists it has already built.
            return CsvRecordList.copyOf(records);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a full copy on each call, and the value changes whenever the contents change,
            // so a builder used as a hash key goes stale after a mutation.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

}
