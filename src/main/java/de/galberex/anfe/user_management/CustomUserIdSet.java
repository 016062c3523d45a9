package de.galberex.anfe.user_management;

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
 * Immutable, naturally sorted set of user ids; every change goes through a Builder, which produces
 * a new instance.
 */
public final class CustomUserIdSet implements Iterable<CustomUserId> {

    /**
     * Shared instance handed out by every factory for empty input, so empty sets never allocate.
     */
    private static final CustomUserIdSet EMPTY_INSTANCE =
        new CustomUserIdSet(ImmutableSortedSet.<CustomUserId>of());

    public static CustomUserIdSet getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Duplicate ids collapse into one element; an empty array returns the shared empty instance.
     */
    public static CustomUserIdSet newInstance(CustomUserId... ids) {

        PbArguments.checkNotNull(ids, "ids");

        if (ids.length == 0)
            return getEmptyInstance();
        else
            return new CustomUserIdSet(ImmutableSortedSet.copyOf(ids));
    }

    /**
     * The copy is made before the emptiness test because a general Iterable has no size; an input
     * that yields nothing still maps to the shared empty instance.
     */
    public static CustomUserIdSet copyOf(Iterable<CustomUserId> ids) {

        PbArguments.checkNotNull(ids, "ids");

        ImmutableSortedSet<CustomUserId> immutableSortedSet =
            ImmutableSortedSet.copyOf(ids);

        if (immutableSortedSet.isEmpty())
            return getEmptyInstance();
        else
            return new CustomUserIdSet(immutableSortedSet);
    }

    /**
     * A Collection reports isEmpty directly, so the empty case is decided before any copy is made.
     */
    public static CustomUserIdSet copyOf(Collection<CustomUserId> ids) {

        PbArguments.checkNotNull(ids, "ids");

        if (ids.isEmpty())
            return getEmptyInstance();
        else
            return new CustomUserIdSet(ImmutableSortedSet.copyOf(ids));
    }

    /**
     * Entries in the store that CustomUserId.fromString rejects are skipped rather than failing
     * the restore.
     */
    public static CustomUserIdSet restore(PbStore store) {
        return CustomUserIdSet.Builder.restore(store)
                                      .build();
    }

    private final ImmutableSortedSet<CustomUserId> ids;

    private CustomUserIdSet(ImmutableSortedSet<CustomUserId> ids) {

        PbArguments.checkNotNull(ids, "ids");

        this.ids = ids;
    }

    /**
     * Checks whether this set is empty.
     *
     * @return True, if this set is empty.
     */
    public boolean isEmpty() {
        return ids.isEmpty();
    }

    /**
     * Provides the number of ids in this set.
     */
    public int size() {
        return ids.size();
    }

    /**
     * Checks whether this set contains the given id.
     *
     * @param id The user id which will be checked.
     *
     * @return True, if this set contains the id.
     */
    public boolean contains(CustomUserId id) {
        return ids.contains(id);
    }

    /**
     * Checks whether this set contains the given {@link
     * CustomUserId}-String, ignoring the case.
     *
     * @param id The user id which will be checked.
     *
     * @return True, if this set contains the user id (string), ignoring
     * case.
     */
    public boolean containsIgnoreCase(CustomUserId id) {
        // Linear scan over the string forms, because the sorted set's own lookup uses the ids'
        // exact ordering; cost grows with the set size.
        for (CustomUserId element: ids) {
            if (element.toString().equalsIgnoreCase(id.toString()))
                return true;
        }

        return false;
    }

    /**
     * Checks whether this set contains all elements of the given set.
     *
     * @return True, if this set contains all elements of the given set.
     */
    public boolean containsAll(CustomUserIdSet set) {

        PbArguments.checkNotNull(set, "set");

        return ids.containsAll(set.ids);
    }

    /**
     * Checks whether this set case-insensitive contains all elements
     * of the given set.
     *
     * @return True, if this set contains all elements of the given set
     * (case-insensitive).
     */
    public boolean containsAllIgnoreCase(CustomUserIdSet set) {

        PbArguments.checkNotNull(set, "set");

        // Each id of the given set needs its own full scan, so this costs about size of this set
        // times size of the given set.
        for (CustomUserId id: set) {
            if (!containsIgnoreCase(id))
                return false;
        }

        return true;
    }

    /** Provides the first element of the sorted set. */
    public CustomUserId first() {
        // Like SortedSet.first, this throws on an empty set instead of returning null.
        return ids.first();
    }

    /** Provides the last element of the sorted set. */
    public CustomUserId last() {
        return ids.last();
    }

    @Override
    public Iterator<CustomUserId> iterator() {
        return ids.iterator();
    }

    /**
     * Provides a portion of this sorted set, whose elements range from
     * {@code fromElement} (inclusive) to {@code toElement} (exclusive).
     *
     * @param fromElement Low endpoint (inclusive) of the subset.
     *
     * @param toElement High endpoint (exclusive) of the subset.
     *
     * @return A copy of the specified range within this sorted set.
     */
    public CustomUserIdSet subSet(CustomUserId fromElement,
                                  CustomUserId toElement) {

        // The result is a new instance, not a live view; an empty range returns the shared empty
        // instance.
        return copyOf(ids.subSet(fromElement, toElement));
    }

    /** Provides this set as an array of {@link CustomUserId}s. */
    public CustomUserId[] toArray() {
        return ids.toArray(new CustomUserId[size()]);
    }

    /**
     * Ids are written in sorted order under index addresses derived from their position and the
     * total count. For a three-element set the addresses are built from (0, 3), (1, 3) and (2, 3).
     */
    public PbStore store() {

        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        int index = 0;

        for (CustomUserId id: ids) {
            // size() is passed on every call so that each address knows the total count.
            storeBuilder.setValue(PbStoreAddress.fromIndex(index++, size()), id);
        }

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        return ids.hashCode();
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj)
            return true;

        if (!(obj instanceof CustomUserIdSet))
            return false;

        CustomUserIdSet other = (CustomUserIdSet) obj;

        if (!ids.equals(other.ids))
            return false;

        return true;
    }

    @Override
    public String toString() {
        // The text form is the stored form, so it changes whenever the store layout changes.
        return store().toString();
    }

    /**
     * Mutable counterpart backed by a TreeSet; it is not thread-safe.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(Iterable<? extends CustomUserId> ids) {
            return new Builder(ids);
        }

        public static Builder copyOf(Collection<? extends CustomUserId> ids) {
            return new Builder(ids);
        }

        public static Builder copyOf(CustomUserIdSet source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {

            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            for (String id: store.values()) {

                PbOptional<CustomUserId> userName = CustomUserId.fromString(id);

                if (userName.isPresent())
                    builder.add(userName.get());
            }

            return builder;
        }

        private final SortedSet<CustomUserId> ids;

        private Builder() {
            this.ids = new TreeSet<>();
        }

        /**
         * Checks each element with its position in the message, because a null would otherwise
         * surface later as a bare error from the TreeSet.
         */
        private Builder(Iterable<? extends CustomUserId> ids) {

            PbArguments.checkNotNull(ids, "ids");

            this.ids = new TreeSet<>();

            int i = 0;
            for (CustomUserId id: ids) {

                PbArguments.checkNotNull(id, "ids[" + i + "]");

                this.ids.add(id);

                i++;
            }
        }

        /**
         * Unlike the Iterable constructor, this does not check elements for null one by one.
         */
        private Builder(Collection<? extends CustomUserId> ids) {

            PbArguments.checkNotNull(ids, "ids");

            this.ids = new TreeSet<>(ids);
        }

        private Builder(CustomUserIdSet source) {

            PbArguments.checkNotNull(source, "source");

            this.ids = new TreeSet<>(source.ids);
        }

        /** Provides the number of ids in this set. */
        public int size() {
            return ids.size();
        }

        /**
         * Checks whether this set is empty.
         *
         * @return True, if this set is empty.
         */
        public boolean isEmpty() {
            return ids.isEmpty();
        }

        /**
         * Checks whether this set contains the specified id.
         *
         * @param id The user id which will be checked.
         *
         * @return True, if this set contains the given user id.
         */
        public boolean contains(CustomUserId id) {

            PbArguments.checkNotNull(id, "id");

            return ids.contains(id);
        }

        /**
         * Checks whether this set contains the given {@link
         * CustomUserId}-String, ignoring the case.
         *
         * @param id The user id which will be checked.
         *
         * @return True, if this set contains the user id (string), ignoring
         * case.
         */
        public boolean containsIgnoreCase(CustomUserId id) {

            // Linear scan, because the TreeSet compares ids exactly.
            for (CustomUserId element: ids) {
                if (element.toString().equalsIgnoreCase(id.toString()))
                    return true;
            }

            return false;
        }

        /**
         * Checks whether this set contains all elements of the given set.
         *
         * @return True, if this set contains all elements of the given set.
         */
        public boolean containsAll(CustomUserIdSet set) {

            PbArguments.checkNotNull(set, "set");

            return ids.containsAll(set.ids);
        }

        /**
         * Checks whether this set case-insensitive contains all elements
         * of the given set.
         *
         * @return True, if this set contains all elements of the given set
         * (case-insensitive).
         */
        public boolean containsAllIgnoreCase(CustomUserIdSet set) {

            PbArguments.checkNotNull(set, "set");

            for (CustomUserId id: set) {
                if (!containsIgnoreCase(id))
                    return false;
            }

            return true;
        }

        /**
         * Adds the given id to this set.
         *
         * @return True, if the set did not already contain the user id.
         */
        public boolean add(CustomUserId id) {

            PbArguments.checkNotNull(id, "id");

            return ids.add(id);
        }

        /**
         * Adds the elements of the given set to this set if they are
         * not already present.
         *
         * @return True, if the given set changed this set.
         */
        public boolean addAll(CustomUserIdSet set) {

            PbArguments.checkNotNull(set, "set");

            return ids.addAll(set.ids);
        }

        /**
         * Removes the given user id, if it is present.
         *
         * @return True, if the set did already contain the user id.
         */
        public boolean remove(CustomUserId id) {

            PbArguments.checkNotNull(id, "id");

            return ids.remove(id);
        }

        /**
         * Removes all user id-elements of the given set from this set.
         *
         * @return True, if the given set changed this set.
         */
        public boolean removeAll(CustomUserIdSet set) {

            PbArguments.checkNotNull(set, "set");

            return ids.removeAll(set.ids);
        }

        /**
         * Only keeps the elements of this set which are also present in the
         * given set.
         *
         * @return True, if the this set was changed.
         */
        public boolean retainAll(CustomUserIdSet set) {

            PbArguments.checkNotNull(set, "set");

            return ids.retainAll(set.ids);
        }

        public void clear() {
            ids.clear();
        }

        /** Provides the first element of the sorted set. */
        public CustomUserId first() {
            return ids.first();
        }

        /** Provides the last element of the sorted set. */
        public CustomUserId last() {
            return ids.last();
        }

        /** Provides an iterator over the user ids of this set. */
        public Iterator<CustomUserId> iterator() {
            return ids.iterator();
        }

        /** Provides this set as an array of user ids. */
        public CustomUserId[] toArray() {
            return ids.toArray(new CustomUserId[size()]);
        }

        /**
         * Copies the ids, so later changes to the builder do not affect the built set.
         */
        public CustomUserIdSet build() {
            return CustomUserIdSet.copyOf(ids);
        }

        @Override
        public String toString() {
            // Builds a full copy on every call.
            return build().toString();
        }
    }
}
