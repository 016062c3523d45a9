/*
 * Holds an immutable list of user records and a mutable builder for it, and converts both to and
 * from a PbStore tree. Restoring reads each child store into a record through the builder and then
 * builds the list. Storing writes each record under an address made from its position. The builder
 * can sort its records so non-custom records come before custom ones, with each group ordered by
 * display name ignoring case. Lists made through copyOf from an empty collection share one cached
 * instance.
 */
package de.galberex.anfe.user_management.rpc;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class UserRecordList extends PbBaseArrayList
                                   <de.galberex.anfe.user_management.rpc.UserRecord,
                                    UserRecordList.Builder,
                                    UserRecordList> {

    //============================================================================================
    // static members
    //============================================================================================

    private final static Comparator<UserRecord> COMPARATOR = new Comparator<UserRecord>() {
        /*
         * - the super user record is always the first record
         * - the remaining records are sorted alphabetically *CASE INSENSITIVE*
         */
        @Override
        public int compare(
            final UserRecord  o1,
            final UserRecord  o2) {

            // Any type other than CUSTOM ranks before CUSTOM, and within the same group the
            // display names decide. For example, a SUPER_USER named root and custom records bob
            // and Alice sort as root, Alice, bob, because compareToIgnoreCase puts Alice before
            // bob regardless of case.
            if (o1.getRecordType() == UserRecordType.CUSTOM) {
                if (o2.getRecordType() == UserRecordType.CUSTOM) {
                    return o1.getDisplayName().compareToIgnoreCase(o2.getDisplayName());
                } else {
                    return 1;
                }
            } else {
                if (o2.getRecordType() == UserRecordType.CUSTOM) {
                    return -1;
                } else {
                    return o1.getDisplayName().compareToIgnoreCase(o2.getDisplayName());
                }
            }
        }

    };

    /**
     * Shared result for every empty copyOf, so callers may get the same object for different empty
     * inputs.
     */
    private static final UserRecordList EMPTY_INSTANCE = new UserRecordList(ImmutableList.<UserRecord>of());

    public static UserRecordList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static UserRecordList copyOf(
        final Collection<UserRecord>  collection) {

        PbArguments.checkNotNull(collection, "collection");

        // An empty collection returns the cached instance instead of allocating a new list.
        // ImmutableList.copyOf throws a NullPointerException if any element is null.
        if (collection.isEmpty()) {
            return getEmptyInstance();
        } else {
            return new UserRecordList(ImmutableList.copyOf(collection));
        }
    }

    public static UserRecordList restore(
        final PbStore  store) {

        // Entries that fail to restore are dropped by the builder, so the list can be shorter than
        // the store's child count.
        return Builder
               .restore(store)
               .build();
    }

    //============================================================================================
    // object implementation
    //============================================================================================

    private UserRecordList(
        final ImmutableList<UserRecord>  list) {

        super(list);
    }

    public PbStore store(
        final boolean  includePrivateData) {

        final PbStore.Builder  storeBuilder = PbStore.Builder.newInstance();

        // The index counts records in list order, and each address combines it with the total
        // size, so the stored entries follow the list order.
        int index = 0;
        for (final UserRecord  record:list) {
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), record.store(includePrivateData));
        }

        return storeBuilder.build();
    }

    @Override
    public UserRecord[] toArray() {
        return list.toArray(new UserRecord[size()]);
    }

    @Override
    public String toString() {
        // Renders the stored form with includePrivateData set to false, so the text follows the
        // store output without private data.
        return store(false).toString();
    }

    //============================================================================================
    // BaseArrayList implementation
    //============================================================================================

    @Override
    protected UserRecordList copyOfImpl(
        final List<UserRecord>  list) {

        // Unlike the static copyOf, this path always allocates a new list, even for an empty
        // input.
        return new UserRecordList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(
        final ImmutableList<UserRecord>  list) {

        return new Builder(list);
    }

    //============================================================================================
    // nested classes
    //============================================================================================

    public static final class Builder extends PbBaseArrayList.Builder<UserRecord, UserRecordList, Builder> {

        public static UserRecordList.Builder newInstance() {
            return new Builder();
        }

        public static UserRecordList.Builder newInstance(
            final int  initialCapacity) {

            return new Builder(initialCapacity);
        }

        public static Builder copyOf(
            final Collection<UserRecord>  collection) {

            return new Builder(collection);
        }

        public static Builder copyOf(
            final UserRecordList  list) {

            return new Builder(list);
        }

        public static Builder restore(
            final PbStore  store) {

            PbArguments.checkNotNull(store, "store");

            // Sized to the number of child stores, which is the most records the restore can add.
            final Builder  result = newInstance(store.stores().size());

            for(final PbStore  entryStore:store.stores()) {
                try {
                    // A record that throws PbRestorationException is skipped and the loop
                    // continues with the next entry, so the remaining records keep their store
                    // order.
                    result.add(UserRecord.restore(entryStore));

                } catch (final PbRestorationException  e) {
                    // Nothing to do
                }
            }

            return result;
        }

        private Builder() {
            super();
        }

        private Builder(
            final int  initialCapacity) {

            super(initialCapacity);
        }

        private Builder(
            final Collection<UserRecord>  collection) {

            super(collection);
        }

        private Builder(
            final UserRecordList  list) {

            super(list);
        }

        //========================================================================================
        // object implementation
        //========================================================================================

        @Override
        public UserRecord[] toArray() {
            return list.toArray(new UserRecord[size()]);
        }

        public PbStore store(
            final boolean  includePrivateData) {

            // Builds a fresh list on each call and stores that list, leaving the builder's own
            // records unchanged.
            return build()
                   .store(includePrivateData);
        }

        public Builder sort() {

            // Sorts the builder's records in place with COMPARATOR. Collections.sort is stable, so
            // records that compare equal keep their relative order. Returning this allows chained
            // calls.
            Collections.sort(list, COMPARATOR);
            return this;
        }

        //========================================================================================
        // BaseArrayList.Builder implementation
        //========================================================================================

        @Override
        protected UserRecordList.Builder copyOfImpl(
            final List<UserRecord>  list) {

            return copyOf(list);
        }

        @Override
        protected UserRecordList copyToListImpl(
            final ArrayList<UserRecord>  list) {

            // Goes through UserRecordList.copyOf, so an empty builder yields the shared empty
            // instance.
            return UserRecordList.copyOf(list);
        }
    }
}
