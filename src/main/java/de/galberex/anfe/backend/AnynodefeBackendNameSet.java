/*
 * Holds backend names as an immutable sorted set and converts it to and from a PbStore. Instances
 * come from copyOf, restore or a Builder. The Builder keeps a mutable TreeSet, and build hands it
 * to copyOf, which copies it, so later builder changes never reach a set that was already built.
 * Empty input always yields the shared empty instance. store writes the names in sorted order, and
 * restore reads them back through the Builder, which sorts them again and drops values that
 * AnynodefeBackendName.isOk rejects.
 */
package de.galberex.anfe.backend;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Provides an immutable set of {@link AnynodefeBackendName}s.
 */
public final class AnynodefeBackendNameSet implements Iterable<AnynodefeBackendName> {

    /**
     * Every empty result of copyOf returns this one object, so empty sets from different sources
     * are identical; equality still compares contents.
     */
    private static final AnynodefeBackendNameSet EMPTY_INSTANCE = new AnynodefeBackendNameSet(ImmutableSortedSet.<AnynodefeBackendName> of());

    public static AnynodefeBackendNameSet getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Copies into natural order and merges elements that compare as equal, so [b, a, b] becomes
     * {a, b}. Guava's copy throws NullPointerException for a null element.
     */
    public static AnynodefeBackendNameSet copyOf(final Collection<AnynodefeBackendName> names) {
        PbArguments.checkNotNull(names, "names");
        if (names.isEmpty()) {
            return getEmptyInstance();
        }
        return new AnynodefeBackendNameSet(ImmutableSortedSet.copyOf(names));
    }

    /**
     * Values that fail AnynodefeBackendName.isOk are skipped without any error, so a store with
     * two valid values and one invalid value gives a set of two.
     */
    public static AnynodefeBackendNameSet restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final ImmutableSortedSet<AnynodefeBackendName> names;
    /**
     * Lazily cached hash in which 0 means not yet computed, so a set whose real hash is 0 computes
     * it again on every call.
     */
    private int hash;

    private AnynodefeBackendNameSet(final ImmutableSortedSet<AnynodefeBackendName> names) {
        PbArguments.checkNotNull(names, "names");
        this.names = names;
    }

    public boolean isEmpty() {
        return names.isEmpty();
    }

    public int size() {
        return names.size();
    }

    public boolean contains(final AnynodefeBackendName name) {
        return names.contains(name);
    }

    public boolean containsAll(final AnynodefeBackendNameSet set) {
        PbArguments.checkNotNull(set, "set");
        return names.containsAll(set.names);
    }

    /**
     * Returns an empty optional where names.first() would throw NoSuchElementException on an empty
     * set.
     */
    public PbOptional<AnynodefeBackendName> first() {
        return PbOptional.ofNullable(names.isEmpty() ? null : names.first());
    }

    public PbOptional<AnynodefeBackendName> last() {
        return PbOptional.ofNullable(names.isEmpty() ? null : names.last());
    }

    @Override
    public Iterator<AnynodefeBackendName> iterator() {
        return names.iterator();
    }

    /**
     * Follows SortedSet.subSet: fromElement is included and toElement excluded, so on {a, b, c}
     * the call subSet(a, c) gives {a, b}. Guava throws IllegalArgumentException when fromElement
     * sorts after toElement, and an empty range comes back as the shared empty instance through
     * copyOf.
     */
    public AnynodefeBackendNameSet subSet(final AnynodefeBackendName fromElement, final AnynodefeBackendName toElement) {
        return copyOf(names.subSet(fromElement, toElement));
    }

    /**
     * The target array has exactly size() slots, so it is filled in sorted order with no trailing
     * nulls.
     */
    public AnynodefeBackendName[] toArray() {
        return names.toArray(new AnynodefeBackendName[size()]);
    }

    /**
     * Each name is written at an address built from its position in sorted order and the total
     * size, so equal sets produce the same addresses.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        for (final AnynodefeBackendName name : names) {
            storeBuilder.setValue(PbStoreAddress.fromIndex(index++, size()), name);
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            result = names.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (! (obj instanceof AnynodefeBackendNameSet)) {
            return false;
        }
        final AnynodefeBackendNameSet other = (AnynodefeBackendNameSet) obj;
        // Two cached hashes that differ prove that the sets differ, so the element comparison is
        // skipped. When either hash is still 0, nothing can be concluded.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!names.equals(other.names)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Renders through the store form, so the text shows the same addressing that store writes.
        return store().toString();
    }



    /**
     * Mutable counterpart for assembling a set step by step. It wraps a plain TreeSet, so it is
     * not thread-safe.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final Collection<AnynodefeBackendName> names) {
            return new Builder(names);
        }

        public static Builder copyOf(final AnynodefeBackendNameSet source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            for (final String value : store.values()) {
                if (AnynodefeBackendName.isOk(value)) {
                    builder.add(AnynodefeBackendName.newInstance(value));
                }
            }
            return builder;
        }

        /**
         * Kept in natural order. Unlike the immutable set, the membership methods here reject null
         * arguments through PbArguments checks.
         */
        private final SortedSet<AnynodefeBackendName> names;

        private Builder() {
            names = new TreeSet<>();
        }

        private Builder(final Collection<AnynodefeBackendName> names) {
            PbArguments.checkNotNull(names, "names");
            // TreeSet(Collection) uses natural ordering even when the argument is a SortedSet with
            // its own comparator.
            this.names = new TreeSet<>(names);
        }

        private Builder(final AnynodefeBackendNameSet source) {
            PbArguments.checkNotNull(source, "source");
            this.names = new TreeSet<>(source.names);
        }

        public int size() {
            return names.size();
        }

        public boolean isEmpty() {
            return names.isEmpty();
        }

        public boolean contains(final AnynodefeBackendName name) {
            PbArguments.checkNotNull(name, "name");
            return names.contains(name);
        }

        public boolean containsAll(final AnynodefeBackendNameSet set) {
            PbArguments.checkNotNull(set, "set");
            return names.containsAll(set.names);
        }

        public boolean add(final AnynodefeBackendName name) {
            PbArguments.checkNotNull(name, "name");
            return names.add(name);
        }

        public boolean addAll(final AnynodefeBackendNameSet set) {
            PbArguments.checkNotNull(set, "set");
            return names.addAll(set.names);
        }

        public boolean remove(final AnynodefeBackendName name) {
            PbArguments.checkNotNull(name, "name");
            return names.remove(name);
        }

        public boolean removeAll(final AnynodefeBackendNameSet set) {
            PbArguments.checkNotNull(set, "set");
            return names.removeAll(set.names);
        }

        public boolean retainAll(final AnynodefeBackendNameSet set) {
            PbArguments.checkNotNull(set, "set");
            return names.retainAll(set.names);
        }

        public void clear() {
            names.clear();
        }

        public PbOptional<AnynodefeBackendName> first() {
            return PbOptional.ofNullable(names.isEmpty() ? null : names.first());
        }

        public PbOptional<AnynodefeBackendName> last() {
            return PbOptional.ofNullable(names.isEmpty() ? null : names.last());
        }

        public Iterator<AnynodefeBackendName> iterator() {
            return names.iterator();
        }

        public AnynodefeBackendName[] toArray() {
            return names.toArray(new AnynodefeBackendName[size()]);
        }

        /**
         * Each call copies the current contents, so the builder can keep being changed and built
         * again. An empty builder returns the shared empty instance.
         */
        public AnynodefeBackendNameSet build() {
            return AnynodefeBackendNameSet.copyOf(names);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a snapshot on every call, so the value follows the current contents and changes
         * whenever the builder is modified. equals works the same way, so two builders holding the
         * same names are equal.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (! (obj instanceof Builder)) {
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
