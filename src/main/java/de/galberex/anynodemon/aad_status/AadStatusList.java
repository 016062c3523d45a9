/*
 * Holds an immutable, ordered list of AadStatus values, paired with a mutable Builder used to
 * assemble or reorder them. Restoring reads an array-shaped PbStore into a Builder, decoding each
 * nested store with AadStatus.restore, and then builds the list. Storing writes each element's own
 * store back in list order. Sorting a built list copies it into a Builder, sorts that copy in
 * place with the shared comment comparator and builds a new list, leaving the original untouched.
 * Copies of empty collections all resolve to one shared empty instance.
 */
package de.galberex.anynodemon.aad_status;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbStore;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public final class AadStatusList extends PbBaseArrayList<AadStatus, AadStatusList.Builder, AadStatusList> {

    /**
     * Orders by comment ignoring case, treating an absent comment as the empty string, then breaks
     * ties case-sensitively; for example "ABC" and "abc" tie ignoring case, and then 'A' (65)
     * sorts before 'a' (97), so "ABC" comes first.
     */
    private static final Comparator<AadStatus> COMMENT_COMPARATOR =
            new Comparator<AadStatus>() {
                @Override
                public int compare(final AadStatus o1, final AadStatus o2) {
                    checkNotNull(o1, "o1");
                    checkNotNull(o2, "o2");
                    // 1. compare by comment
                    int result = o1.getComment().orElse("").compareToIgnoreCase(o2.getComment().orElse(""));
                    if (result == 0) {
                        result = o1.getComment().orElse("").compareTo(o2.getComment().orElse(""));
                    }
                    // 2. compare by object record name, present names first
                    if (result == 0) {
                        if (o1.getObjectRecordName().isPresent()) {
                            if (o2.getObjectRecordName().isPresent()) {
                                result = o1.getObjectRecordName().get().compareTo(o2.getObjectRecordName().get());
                            } else {
                                result = -1;
                            }
                        } else if (o2.getObjectRecordName().isPresent()) {
                            result = 1;
                        } else {
                            result = 0;
                        }
                    }
                    return result;
                }
            };

    /**
     * Returned by copyOf for any empty input, so empty lists share this one object instead of
     * allocating new ones.
     */
    private static final AadStatusList EMPTY_INSTANCE =
            new AadStatusList(ImmutableList.of());

    public static AadStatusList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Rejects a null collection; an empty one yields the shared empty instance, otherwise the
     * elements are copied into a new immutable list.
     */
    public static AadStatusList copyOf(final Collection<AadStatus> collection) {
        checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        return new AadStatusList(ImmutableList.copyOf(collection));
    }

    public static AadStatusList restore(final PbStore store) {
        return AadStatusList.Builder.restore(store).build();
    }

    private AadStatusList(final ImmutableList<AadStatus> list) {
        super(list);
    }

    /**
     * Produces an array store holding one nested store per element in list order, which is the
     * shape Builder.restore reads back.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        for (final AadStatus path : list) {
            storeBuilder.appendStore(path.store());
        }
        return storeBuilder.build();
    }

    @Override
    public AadStatus[] toArray() {
        return list.toArray(new AadStatus[size()]);
    }

    @Override
    public String toString() {
        // The text form is the serialised store, so it shows exactly what store() would persist.
        return store().toString();
    }

    /**
     * Returns a new sorted list; this instance keeps its order because the sort runs on a Builder
     * copy.
     */
    public AadStatusList sortByComment() {
        return copyToBuilderImpl(list)
                .sortByComment()
                .build();
    }

    @Override
    protected AadStatusList copyOfImpl(final java.util.List<AadStatus> list) {
        return new AadStatusList(ImmutableList.copyOf(list));
    }

    @Override
    protected AadStatusList.Builder copyToBuilderImpl(final ImmutableList<AadStatus> list) {
        return new AadStatusList.Builder(list);
    }

    public static final class Builder extends PbBaseArrayList.Builder<AadStatus, AadStatusList, AadStatusList.Builder> {

        public static AadStatusList.Builder newInstance() {
            return new AadStatusList.Builder();
        }

        public static AadStatusList.Builder newInstance(final int initialCapacity) {
            return new AadStatusList.Builder(initialCapacity);
        }

        public static AadStatusList.Builder copyOf(final Collection<AadStatus> collection) {
            return new AadStatusList.Builder(collection);
        }

        public static AadStatusList.Builder copyOf(final AadStatusList source) {
            return new AadStatusList.Builder(source);
        }

        /**
         * Capacity is taken from store.length(), so adding one element per nested store does not
         * need to grow the backing list.
         */
        public static AadStatusList.Builder restore(final PbStore store) {
            checkNotNull(store, "store");
            final AadStatusList.Builder builder = newInstance(store.length());
            for (final PbStore pathStore : store.stores()) {
                builder.add(AadStatus.restore(pathStore));
            }
            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(final int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(final Collection<AadStatus> collection) {
            super(collection);
        }

        private Builder(final AadStatusList source) {
            super(source);
        }

        @Override
        public AadStatus[] toArray() {
            return list.toArray(new AadStatus[size()]);
        }

        /**
         * Builds a snapshot list first, so the result reflects the Builder's contents at the time
         * of the call.
         */
        public PbStore store() {
            return build().store();
        }

        public AadStatusList.Builder sortByComment() {
            // Sorts the backing list in place and returns this for chaining; Collections.sort is
            // stable, so elements the comparator treats as equal keep their insertion order.
            Collections.sort(list, COMMENT_COMPARATOR);
            return this;
        }

        @Override
        protected AadStatusList.Builder copyOfImpl(final java.util.List<AadStatus> list) {
            return AadStatusList.Builder.copyOf(list);
        }

        @Override
        protected AadStatusList copyToListImpl(final ArrayList<AadStatus> list) {
            return AadStatusList.copyOf(list);
        }
    }
}
