package de.galberex.xzwo.tel.match;

import static de.galberex.pb.PbArguments.checkNotNull;
import static de.galberex.pb.PbCollections.checkContainsNoNull;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * This class implements a sorted set of {@linkplain String Strings}, representing dial strings.
 * <p>
 * An instance of this class is immutable. To create an instance, either use the {@linkplain Builder Builder}, the
 * <i>copyOf</i> method or {@linkplain #restore(PbStore) restore(PbStore)}.
 * </p>
 */
public final class TelMatchDirectory implements Iterable<String> {

    /**
     * Shared by every empty result of copyOf and the builders, so empty directories share this one
     * instance.
     */
    private static final TelMatchDirectory EMPTY_INSTANCE = new TelMatchDirectory(ImmutableSortedSet.<String>of());

    /**
     * Kept in natural String order, so first, last, the range views and the stored index order all
     * follow String.compareTo.
     */
    private final ImmutableSortedSet<String> dialStrings;

    /**
     * Lazily cached hash code; zero means not yet computed. A set whose real hash is zero is
     * recomputed on every call, which is harmless because the value is the same each time.
     */
    private int hash;

    public static TelMatchDirectory getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * @param dialStrings a collection of dial strings (must not contain <code>null</code> elements)
     * @return an instance of this class initialized with the given collection
     * @throws NullPointerException if the given collection or one of its elements is <code>null</code>
     */
    public static TelMatchDirectory copyOf(final Collection<String> dialStrings) {
        checkNotNull(dialStrings, "dialStrings");
        // An empty input returns the shared empty instance instead of allocating. Duplicates
        // collapse and order is not kept, so a list of "20", "10", "20" yields the two strings
        // "10" and "20".
        return dialStrings.isEmpty() ? getEmptyInstance() : new TelMatchDirectory(ImmutableSortedSet.copyOf(dialStrings));
    }

    /**
     * A store without a dial strings entry restores to the empty directory.
     */
    public static TelMatchDirectory restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Store field names are part of the persisted format; renaming one makes previously stored
     * directories restore as empty.
     */
    private enum Stores implements PbStoreField {

        DIAL_STRINGS("dialStrings");

        private final PbStoreAddress address;

        private Stores(final String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    private TelMatchDirectory(final ImmutableSortedSet<String> dialStrings) {
        checkNotNull(dialStrings, "dialStrings");
        this.dialStrings = dialStrings;
    }

    public boolean isEmpty() {
        return this.dialStrings.isEmpty();
    }

    public int size() {
        return this.dialStrings.size();
    }

    /**
     * Membership is decided by String ordering in the sorted set.
     */
    public boolean contains(final String dialString) {
        return this.dialStrings.contains(dialString);
    }

    public boolean containsAll(final TelMatchDirectory directory) {
        checkNotNull(directory, "directory");
        return this.dialStrings.containsAll(directory.dialStrings);
    }

    /**
     * Throws NoSuchElementException on an empty directory, as ImmutableSortedSet does.
     */
    public String first() {
        return this.dialStrings.first();
    }

    public String last() {
        return this.dialStrings.last();
    }

    /**
     * Half-open range: fromElement is included and toElement is excluded, compared as Strings, so
     * "1" to "2" keeps "1", "10" and "199" but not "2". If fromElement is greater than toElement,
     * an IllegalArgumentException is thrown.
     */
    public TelMatchDirectory subDirectory(final String fromElement, final String toElement) {
        checkNotNull(fromElement, "fromElement");
        checkNotNull(toElement, "toElement");
        // The view is wrapped directly without going through copyOf, so an empty range gives a new
        // empty instance, not the shared one. equals still treats it as equal to the shared one.
        return new TelMatchDirectory(this.dialStrings.subSet(fromElement, toElement));
    }

    /**
     * Keeps every dial string strictly less than toElement.
     */
    public TelMatchDirectory headDirectory(final String toElement) {
        checkNotNull(toElement, "toElement");
        return new TelMatchDirectory(this.dialStrings.headSet(toElement));
    }

    /**
     * Keeps every dial string greater than or equal to fromElement.
     */
    public TelMatchDirectory tailDirectory(final String fromElement) {
        checkNotNull(fromElement, "fromElement");
        return new TelMatchDirectory(this.dialStrings.tailSet(fromElement));
    }

    @Override
    public Iterator<String> iterator() {
        return this.dialStrings.iterator();
    }

    public String[] toArray() {
        // The array is sized exactly, so the elements are written into it in sorted order.
        return this.dialStrings.toArray(new String[this.dialStrings.size()]);
    }

    /**
     * Each dial string is stored under an index address inside a nested store. The set size is
     * passed along with the index, so the address format can depend on the element count.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        final PbStore.Builder dialStringsStoreBuilder = PbStore.Builder.newInstance();
        int index = 0;
        for (final String dialString : this.dialStrings) {
            // The index follows iteration order, so stored positions run from 0 to size minus 1 in
            // ascending String order.
            dialStringsStoreBuilder.setValue(PbStoreAddress.fromIndex(index++, this.dialStrings.size()), dialString);
        }
        storeBuilder.setStore(Stores.DIAL_STRINGS.getAddress(), dialStringsStoreBuilder.build());
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Reads the field once into a local variable, so a concurrent write to the cache cannot
        // change the value returned within this call.
        int result = this.hash;
        if (result == 0) {
            result = this.dialStrings.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TelMatchDirectory)) {
            return false;
        }
        final TelMatchDirectory other = (TelMatchDirectory) obj;
        // A shortcut that only applies when both hashes are already cached. Differing cached
        // hashes prove the sets differ, so the set comparison is skipped.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.dialStrings.equals(other.dialStrings)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text form is the stored form, so it costs a full store build on every call.
        return store().toString();
    }

    /**
     * A mutable, sorted builder. It is not thread-safe. hashCode and equals build a snapshot
     * first, so a builder used as a hash key breaks once it is modified.
     */
    public static final class Builder implements Iterable<String> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final TelMatchDirectory source) {
            return new Builder(source);
        }

        /**
         * Restoring adds every value of the nested store, whatever its address. Duplicate values
         * collapse, and a missing nested store leaves the builder empty.
         */
        public static Builder restore(final PbStore store) {
            checkNotNull(store, "store");
            final Builder builder = newInstance();
            final PbOptional<PbStore> dialStringStore = store.getStore(Stores.DIAL_STRINGS.getAddress());
            if (dialStringStore.isPresent()) {
                builder.addAll(dialStringStore.get().values());
            }
            return builder;
        }

        private final TreeSet<String> dialStrings;

        private Builder() {
            this.dialStrings = new TreeSet<String>();
        }

        /**
         * Copies the source set, so range results from subDirectory and its siblings do not write
         * through to this builder.
         */
        private Builder(final Set<String> source) {
            checkNotNull(source, "source");
            this.dialStrings = new TreeSet<String>(source);
        }

        private Builder(final TelMatchDirectory source) {
            checkNotNull(source, "source");
            this.dialStrings = new TreeSet<String>(source.dialStrings);
        }

        public boolean isEmpty() {
            return this.dialStrings.isEmpty();
        }

        public int size() {
            return this.dialStrings.size();
        }

        public boolean contains(final String dialString) {
            return this.dialStrings.contains(dialString);
        }

        /**
         * Returns whether all the dial strings of the given {@linkplain TelMatchDirectory directory} are also contained
         * in this builder.
         */
        public boolean containsAll(final TelMatchDirectory directory) {
            checkNotNull(directory, "directory");
            return this.dialStrings.containsAll(directory.dialStrings);
        }

        /**
         * Throws NoSuchElementException when the builder is empty.
         */
        public String first() {
            return this.dialStrings.first();
        }

        public String last() {
            return this.dialStrings.last();
        }

        /**
         * @param dialString dial string to add (must not be <code>null</code>)
         * @return <code>true</code> if this {@linkplain TelMatchDirectory directory} has changed after invoking this method,
         * <code>false</code> if it remains unchanged
         * @throws NullPointerException if the given dial string is <code>null</code>
         */
        public boolean add(final String dialString) {
            checkNotNull(dialString, "dialString");
            return this.dialStrings.add(dialString);
        }

        public boolean addAll(final TelMatchDirectory directory) {
            checkNotNull(directory, "directory");
            return this.dialStrings.addAll(directory.dialStrings);
        }

        public boolean addAll(final Builder builder) {
            checkNotNull(builder, "builder");
            return this.dialStrings.addAll(builder.dialStrings);
        }

        /**
         * @param dialStrings a collection of dial strings (must not contain <code>null</code> elements)
         * @return <code>true</code> if this {@linkplain TelMatchDirectory directory} has changed after invoking this method,
         * <code>false</code> if it remains unchanged
         * @throws NullPointerException if the given collection or one of its elements is <code>null</code>
         */
        public boolean addAll(final Collection<? extends String> dialStrings) {
            checkNotNull(dialStrings, "dialStrings");
            // Every element is checked before any is added, so a null element throws without
            // partially changing the builder.
            checkContainsNoNull(dialStrings, "dialStrings");
            return this.dialStrings.addAll(dialStrings);
        }

        /**
         * @param dialString dial string to remove (must not be <code>null</code>)
         * @return <code>true</code> if this {@linkplain TelMatchDirectory directory} has changed after invoking this method,
         * <code>false</code> if it remains unchanged
         * @throws NullPointerException if the given dial string is <code>null</code>
         */
        public boolean remove(final String dialString) {
            checkNotNull(dialString, "dialString");
            return this.dialStrings.remove(dialString);
        }

        /**
         * Removes all dial strings from this {@linkplain TelMatchDirectory directory} that are also contained in the
         * given {@linkplain TelMatchDirectory directory}.
         *
         * @param directory directory that contains the dial strings to remove
         * @return <code>true</code> if this {@linkplain TelMatchDirectory directory} has changed after invoking this method,
         * <code>false</code> if it remains unchanged
         * @throws NullPointerException if the given directory is <code>null</code>
         */
        public boolean removeAll(final TelMatchDirectory directory) {
            checkNotNull(directory, "directory");
            return this.dialStrings.removeAll(directory.dialStrings);
        }

        /**
         * @return <code>true</code> if this {@linkplain TelMatchDirectory directory} has changed after invoking this method,
         * <code>false</code> if it remains unchanged
         * @throws NullPointerException if the given builder is <code>null</code>
         */
        public boolean removeAll(final Builder builder) {
            checkNotNull(builder, "builder");
            return this.dialStrings.removeAll(builder.dialStrings);
        }

        /**
         * @param dialStrings a collection of dial strings to remove (must not contain <code>null</code> elements)
         * @return <code>true</code> if this {@linkplain TelMatchDirectory directory} has changed after invoking this method,
         * <code>false</code> if it remains unchanged
         * @throws NullPointerException if the given collection is <code>null</code>
         */
        public boolean removeAll(final Collection<String> dialStrings) {
            checkNotNull(dialStrings, "dialStrings");
            // Elements are not checked for null. TreeSet may throw on a null element, depending on
            // which set is larger.
            return this.dialStrings.removeAll(dialStrings);
        }

        /**
         * Removes all dial strings from this {@linkplain TelMatchDirectory directory} that are not contained in the given
         * {@linkplain TelMatchDirectory directory}.
         *
         * @param directory directory that contains the dial strings to keep
         * @return <code>true</code> if this {@linkplain TelMatchDirectory directory} has changed after invoking this method,
         * <code>false</code> if it remains unchanged
         * @throws NullPointerException if the given directory is <code>null</code>
         */
        public boolean retainAll(final TelMatchDirectory directory) {
            checkNotNull(directory, "directory");
            return this.dialStrings.retainAll(directory.dialStrings);
        }

        /**
         * Removes all dial strings from this {@linkplain TelMatchDirectory directory} that are not contained in the given
         * builder.
         *
         * @param builder builder that contains the dial strings to keep
         * @return <code>true</code> if this {@linkplain TelMatchDirectory directory} has changed after invoking this method,
         * <code>false</code> if it remains unchanged
         * @throws NullPointerException if the given builder is <code>null</code>
         */
        public boolean retainAll(final Builder builder) {
            checkNotNull(builder, "builder");
            return this.dialStrings.retainAll(builder.dialStrings);
        }

        /**
         * @param dialStrings a collection of dial strings to keep (must not contain <code>null</code> elements)
         * @return <code>true</code> if this {@linkplain TelMatchDirectory directory} has changed after invoking this method,
         * <code>false</code> if it remains unchanged
         * @throws NullPointerException if the given collection is <code>null</code>
         */
        public boolean retainAll(final Collection<? extends String> dialStrings) {
            checkNotNull(dialStrings, "dialStrings");
            // Elements are not checked for null here either.
            return this.dialStrings.retainAll(dialStrings);
        }

        public void clear() {
            this.dialStrings.clear();
        }

        public Builder subDirectory(final String fromElement, final String toElement) {
            checkNotNull(fromElement, "fromElement");
            checkNotNull(toElement, "toElement");
            // Returns an independent copy of the half-open range from fromElement up to, but not
            // including, toElement.
            return new Builder(this.dialStrings.subSet(fromElement, toElement));
        }

        public Builder headDirectory(final String toElement) {
            checkNotNull(toElement, "toElement");
            return new Builder(this.dialStrings.headSet(toElement));
        }

        public Builder tailDirectory(final String fromElement) {
            checkNotNull(fromElement, "fromElement");
            return new Builder(this.dialStrings.tailSet(fromElement));
        }

        /**
         * @return iterator that iterates all dial strings in the order defined by {@linkplain String#compareTo(String)}.
         */
        @Override
        public Iterator<String> iterator() {
            return this.dialStrings.iterator();
        }

        public String[] toArray() {
            return this.dialStrings.toArray(new String[this.dialStrings.size()]);
        }

        public TelMatchDirectory build() {
            // Goes through copyOf, so an empty builder yields the shared empty instance.
            return TelMatchDirectory.copyOf(this.dialStrings);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a full immutable copy on every call, so it is linear in the size of the
            // builder.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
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
