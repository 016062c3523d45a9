/*
 * Builds an immutable table of identifier-and-comment entries keyed by each entry's identifier,
 * held in an ImmutableSortedMap ordered by PbIdentifier.compareTo. Tables are made through the
 * Builder from a collection, another table or a store, and the protected overrides supply
 * PbBaseTreeTable with this concrete table and builder type. The store method writes entries in
 * key order, and restore reads them back while silently skipping any entry that fails to restore.
 */
package de.galberex.pb;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.tables.PbBaseTreeTable;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public final class PbIdentifierAndCommentTable
        extends PbBaseTreeTable<PbIdentifier, PbIdentifierAndComment, PbIdentifierAndCommentTable.Builder,
                PbIdentifierAndCommentTable> {

    // == Constants

    private static final PbIdentifierAndCommentTable EMPTY_INSTANCE =
            new PbIdentifierAndCommentTable(ImmutableSortedMap.of());

    // == Static Methods

    public static PbIdentifierAndCommentTable getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static PbIdentifierAndCommentTable copyOf(Collection<PbIdentifierAndComment> collection) {
        return Builder.copyOf(collection).build();
    }

    public static PbIdentifierAndCommentTable restore(PbStore store) {
        return Builder.restore(store).build();
    }

    // == Constructors

    private PbIdentifierAndCommentTable(ImmutableSortedMap<PbIdentifier, PbIdentifierAndComment> table) {
        super(table);
    }

    // == Public Methods

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        // Sub-stores are appended in ascending identifier order because the values come from a
        // sorted map.
        for (PbIdentifierAndComment identifierAndComment : this.table.values()) {
            storeBuilder.appendStore(identifierAndComment.store());
        }
        return storeBuilder.build();
    }

    @Override
    public String toString() {
        // The text form is the store's text form, so it shows exactly what store would persist.
        return this.store().toString();
    }

    @Override
    protected PbIdentifierAndCommentTable copyOfImpl(ImmutableSortedMap<PbIdentifier, PbIdentifierAndComment> table) {
        return new PbIdentifierAndCommentTable(table);
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableSortedMap<PbIdentifier, PbIdentifierAndComment> table) {
        return new Builder(table);
    }

    // == Inner Classes

    public static final class Builder
            extends PbBaseTreeTable.Builder<PbIdentifier, PbIdentifierAndComment, PbIdentifierAndCommentTable,
                    Builder> {

        // == Static Methods

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(Collection<PbIdentifierAndComment> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(PbIdentifierAndCommentTable source) {
            return new Builder(source);
        }

        /**
         * Restoring tolerates bad data: with three sub-stores of which one throws
         * PbRestorationException, the result holds the other two and no error is reported.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            for (PbStore subStore : store.stores()) {
                final PbIdentifierAndComment pbIdentifierAndComment;
                try {
                    pbIdentifierAndComment = PbIdentifierAndComment.restore(subStore);
                } catch (PbRestorationException e) {
                    continue;
                }
                builder.add(pbIdentifierAndComment);
            }
            return builder;
        }

        // == Constructors

        private Builder() {
            super();
        }

        private Builder(Collection<PbIdentifierAndComment> collection) {
            super(collection);
        }

        private Builder(PbIdentifierAndCommentTable source) {
            super(source);
        }

        private Builder(ImmutableSortedMap<PbIdentifier, PbIdentifierAndComment> source) {
            super(source);
        }

        // == Implementations

        @Override
        protected PbIdentifier extractKey(PbIdentifierAndComment value) {
            // Each entry's own identifier becomes its key, so the key cannot be given separately
            // from the value.
            PbArguments.checkNotNull(value, "value");
            return value.getIdentifier();
        }

        @Override
        protected Builder copyOfImpl(SortedMap<PbIdentifier, PbIdentifierAndComment> table) {
            return new Builder(ImmutableSortedMap.copyOfSorted(table));
        }

        @Override
        protected PbIdentifierAndCommentTable copyToTableImpl(TreeMap<PbIdentifier, PbIdentifierAndComment> table) {
            PbArguments.checkNotNull(table, "table");
            // An empty builder yields the shared empty table instead of a new object.
            if (table.isEmpty()) {
                return PbIdentifierAndCommentTable.getEmptyInstance();
            }
            return new PbIdentifierAndCommentTable(ImmutableSortedMap.copyOfSorted(table));
        }

    }

}
