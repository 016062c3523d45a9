/*
 * Immutable ordered list of DbQueryCondition that serializes to an array-style PbStore holding one
 * nested store per condition. It rebuilds from such a store by restoring each nested store in
 * order. The list and its Builder extend the shared PbBaseArrayList types. They supply the hooks
 * that let the base class copy between the immutable list and the mutable builder.
 */
package de.galberex.db.query;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class DbQueryConditionList extends PbBaseArrayList<DbQueryCondition, DbQueryConditionList.Builder, DbQueryConditionList> {
    /**
     * Shared empty list; copyOf returns it for any empty collection so empty results do not
     * allocate.
     */
    private final static DbQueryConditionList EMPTY_INSTANCE = new DbQueryConditionList(ImmutableList.of());

    public static DbQueryConditionList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static DbQueryConditionList copyOf(final Collection<DbQueryCondition> collection) {
        PbArguments.checkNotNull(collection, "collection");

        if (collection.isEmpty()) {
            return getEmptyInstance();
        }

        // ImmutableList.copyOf rejects null elements, so a collection containing null fails here.
        return new DbQueryConditionList(ImmutableList.copyOf(collection));
    }

    public static DbQueryConditionList restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private DbQueryConditionList(final ImmutableList<DbQueryCondition> list) {
        super(list);
    }

    /**
     * Each condition becomes its own nested store, appended in list order, which is the order
     * restore reads them back.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

        for (final DbQueryCondition condition : list) {
            storeBuilder.appendStore(condition.store());
        }

        return storeBuilder.build();
    }

    @Override
    public DbQueryCondition[] toArray() {
        // Passes an exactly sized typed array so the result is a DbQueryCondition[] rather than
        // Object[].
        return list.toArray(new DbQueryCondition[size()]);
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Hook for the base class to wrap a list of conditions; unlike the public copyOf, it always
     * creates a new instance, even for an empty list.
     */
    @Override
    protected DbQueryConditionList copyOfImpl(final List<DbQueryCondition> list) {
        return new DbQueryConditionList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableList<DbQueryCondition> list) {
        return new Builder(list);
    }

    public static final class Builder extends PbBaseArrayList.Builder<DbQueryCondition, DbQueryConditionList, Builder> {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(final int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(final Collection<DbQueryCondition> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(final DbQueryConditionList source) {
            return new Builder(source);
        }

        /**
         * Presizes the builder with store.length() and restores each nested store as one
         * condition, keeping their order. A nested store with missing fields yields a condition
         * holding the builder defaults.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance(store.length());
            for (final PbStore addressStore : store.stores()) {
                builder.add(DbQueryCondition.restore(addressStore));
            }

            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(final int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(final Collection<DbQueryCondition> collection) {
            super(collection);
        }

        private Builder(final DbQueryConditionList source) {
            super(source);
        }

        @Override
        public DbQueryCondition[] toArray() {
            return list.toArray(new DbQueryCondition[size()]);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        protected Builder copyOfImpl(final List<DbQueryCondition> list) {
            return copyOf(list);
        }

        /**
         * Goes through DbQueryConditionList.copyOf, so building from an empty builder yields the
         * shared empty instance.
         */
        @Override
        protected DbQueryConditionList copyToListImpl(final ArrayList<DbQueryCondition> list) {
            return DbQueryConditionList.copyOf(list);
        }
    }
}
