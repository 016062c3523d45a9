/*
 * Defines an immutable list of condition rules on top of PbBaseArrayList, with a Builder for
 * changes. store() writes each rule as a sub-store under an address taken from its position, and
 * Builder.restore reads the sub-stores back in the order store.stores() gives them. Empty lists
 * from copyOf come back as one shared instance.
 */
package de.galberex.xzwo.ev;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class EvConditionRuleList extends PbBaseArrayList<EvConditionRule, EvConditionRuleList.Builder, EvConditionRuleList> {
    /**
     * Shared empty list, returned by copyOf whenever the input is empty.
     */
    private static final EvConditionRuleList EMPTY_INSTANCE = new EvConditionRuleList(ImmutableList.of());

    public static EvConditionRuleList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static EvConditionRuleList copyOf(final Collection<EvConditionRule> collection) {
        PbArguments.checkNotNull(collection, "collection");
        // An empty input returns the shared instance instead of a new object.
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        return new EvConditionRuleList(ImmutableList.copyOf(collection));
    }

    public static EvConditionRuleList restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private EvConditionRuleList(final ImmutableList<EvConditionRule> list) {
        super(list);
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        int index = 0;
        for (final EvConditionRule item : list) {
            // Each rule gets an address from its index and the list size; for three rules the
            // indexes are 0, 1 and 2.
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), item.store());
        }

        return storeBuilder.build();
    }

    @Override
    public EvConditionRule[] toArray() {
        return list.toArray(new EvConditionRule[size()]);
    }

    @Override
    public String toString() {
        return store().toString();
    }

    @Override
    protected EvConditionRuleList copyOfImpl(final List<EvConditionRule> list) {
        return new EvConditionRuleList(ImmutableList.copyOf(list));
    }

    @Override
    protected EvConditionRuleList.Builder copyToBuilderImpl(final ImmutableList<EvConditionRule> list) {
        return new EvConditionRuleList.Builder(list);
    }

    public static final class Builder extends PbBaseArrayList.Builder<EvConditionRule, EvConditionRuleList, EvConditionRuleList.Builder> {
        public static EvConditionRuleList.Builder newInstance() {
            return new EvConditionRuleList.Builder();
        }

        public static EvConditionRuleList.Builder newInstance(final int initialCapacity) {
            return new EvConditionRuleList.Builder(initialCapacity);
        }

        public static EvConditionRuleList.Builder copyOf(final Collection<EvConditionRule> collection) {
            return new EvConditionRuleList.Builder(collection);
        }

        public static EvConditionRuleList.Builder copyOf(final EvConditionRuleList source) {
            return new EvConditionRuleList.Builder(source);
        }

        public static EvConditionRuleList.Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            // Presizes the builder to the number of sub-stores. Items are read in the order
            // store.stores() returns them, each through EvConditionRule.restore.
            final Builder builder = newInstance(store.stores().size());

            for (final PbStore itemStore : store.stores()) {
                builder.add(EvConditionRule.restore(itemStore));
            }

            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(final int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(final Collection<EvConditionRule> collection) {
            super(collection);
        }

        private Builder(final EvConditionRuleList source) {
            super(source);
        }

        @Override
        public EvConditionRule[] toArray() {
            return list.toArray(new EvConditionRule[size()]);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        protected Builder copyOfImpl(final List<EvConditionRule> list) {
            return copyOf(list);
        }

        @Override
        protected EvConditionRuleList copyToListImpl(final ArrayList<EvConditionRule> list) {
            return EvConditionRuleList.copyOf(list);
        }
    }
}
