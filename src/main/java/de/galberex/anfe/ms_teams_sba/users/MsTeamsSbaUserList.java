/*
 * Wraps an immutable list of MsTeamsSbaUser values on top of PbBaseArrayList, with a nested
 * Builder for assembling one. A list is read from a PbStore whose sub-stores hold one user each,
 * or from a JsonArray of user objects. It is written back through store and toJson, which call
 * each user's own store and toJson. The copyOfImpl and copyToBuilderImpl hooks give the base class
 * its conversions between list and builder.
 */
package de.galberex.anfe.ms_teams_sba.users;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class MsTeamsSbaUserList extends PbBaseArrayList<MsTeamsSbaUser, MsTeamsSbaUserList.Builder, MsTeamsSbaUserList> {

    /**
     * Shared result for every empty copy, so copyOf of an empty collection returns this same
     * object.
     */
    private static final MsTeamsSbaUserList EMPTY_INSTANCE = new MsTeamsSbaUserList(ImmutableList.of());

    public static MsTeamsSbaUserList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static MsTeamsSbaUserList copyOf(Collection<MsTeamsSbaUser> collection) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        } else {
            return new MsTeamsSbaUserList(ImmutableList.copyOf(collection));
        }
    }

    public static MsTeamsSbaUserList restore(PbStore store) {
        return Builder.restore(store).build();
    }

    public static MsTeamsSbaUserList fromJson(JsonArray jsonArray) {
        return Builder.fromJson(jsonArray).build();
    }

    private MsTeamsSbaUserList(ImmutableList<MsTeamsSbaUser> list) {
        super(list);
    }

    /**
     * Each user's store is nested under an address made from its index and the list size; with
     * three users the indices run 0, 1, 2 and each call passes 3 as the size.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        for (MsTeamsSbaUser user : list) {
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), user.store());
        }
        return storeBuilder.build();
    }

    /**
     * Users are added in list order, one JSON object per user, with no index keys.
     */
    public JsonArray toJson() {
        final JsonArray.Builder builder = JsonArray.Builder.newInstance();
        for (MsTeamsSbaUser user : list) {
            builder.add(user.toJson());
        }
        return builder.build();
    }

    @Override
    public MsTeamsSbaUser[] toArray() {
        return list.toArray(new MsTeamsSbaUser[size()]);
    }

    @Override
    public String toString() {
        return store().toString();
    }

    @Override
    protected MsTeamsSbaUserList copyOfImpl(List<MsTeamsSbaUser> list) {
        return new MsTeamsSbaUserList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableList<MsTeamsSbaUser> list) {
        return new Builder(list);
    }

    public static final class Builder
        extends PbBaseArrayList.Builder<MsTeamsSbaUser, MsTeamsSbaUserList, MsTeamsSbaUserList.Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(Collection<MsTeamsSbaUser> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(MsTeamsSbaUserList source) {
            return new Builder(source);
        }

        /**
         * Sizes the builder from the number of sub-stores and restores one user from each, in the
         * order that store.stores() returns them.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance(store.stores().size());
            for (PbStore subStore : store.stores()) {
                builder.add(MsTeamsSbaUser.restore(subStore));
            }
            return builder;
        }

        /**
         * Entries for which getObject yields no value are skipped, so an array of four entries
         * with one such entry gives three users.
         */
        public static Builder fromJson(JsonArray jsonArray) {
            PbArguments.checkNotNull(jsonArray, "jsonArray");
            final Builder builder = Builder.newInstance();
            for (int i = 0; i < jsonArray.size(); i++) {
                PbOptional<JsonObject> userJson = jsonArray.getObject(i);
                if (userJson.isPresent()) {
                    builder.add(MsTeamsSbaUser.fromJson(userJson.get()));
                }
            }
            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(int initialCapacity) {
            super(initialCapacity);
        }

        @SuppressWarnings("null")
        private Builder(Collection<MsTeamsSbaUser> collection) {
            super(collection);
        }

        private Builder(MsTeamsSbaUserList source) {
            super(source);
        }

        @Override
        public MsTeamsSbaUser[] toArray() {
            return list.toArray(new MsTeamsSbaUser[size()]);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        protected Builder copyOfImpl(List<MsTeamsSbaUser> list) {
            return Builder.copyOf(list);
        }

        @Override
        protected MsTeamsSbaUserList copyToListImpl(ArrayList<MsTeamsSbaUser> list) {
            return MsTeamsSbaUserList.copyOf(list);
        }
    }
}
