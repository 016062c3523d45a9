/*
 * Holds per-user options in an immutable map sorted by user id, with a mutable Builder over a
 * TreeMap that collects entries and whose build() copies them into that map. Tables turn into a
 * PbStore with one nested store per user, addressed by the id's string form, and Builder.restore
 * reads such a store back into a builder. newBuilder() copies a table into a builder for edits,
 * and build() yields a new table. Tables compare and hash by map content, and builders compare and
 * hash through a freshly built table.
 */
package de.galberex.anfe.user_management;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Immutable table of user options keyed and sorted by user id.
 */
public final class CustomUserTable implements Iterable<CustomUserOptions> {

    /**
     * Returned by getEmptyInstance, by copyOf for an empty collection and by Builder.build for an
     * empty map, so empty results need no new object.
     */
    private static final CustomUserTable EMPTY_INSTANCE =
        new CustomUserTable(ImmutableSortedMap.<CustomUserId, CustomUserOptions>of());

    public static CustomUserTable getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * An empty collection returns the shared empty instance.
     */
    public static CustomUserTable copyOf(Collection<CustomUserOptions> users) {

        // Non-empty input goes through Builder, which rejects null elements and keeps the last
        // options seen for a repeated id.
        if (users.isEmpty())
            return getEmptyInstance();
        else
            return Builder.copyOf(users).build();
    }

    /**
     * Delegates to Builder.restore, so a store with no usable entries also yields the shared empty
     * instance.
     */
    public static CustomUserTable restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Keys are each user's own getId(), so the order of iteration, first and last follows the
     * CustomUserId ordering.
     */
    private final ImmutableSortedMap<CustomUserId, CustomUserOptions> users;

    /**
     * Lazily cached hash code; 0 means not yet computed.
     */
    private int hash;

    private CustomUserTable(ImmutableSortedMap<CustomUserId, CustomUserOptions> users) {

        // Only build() and the empty instance call this private constructor, so the map is always
        // an immutable sorted copy.
        PbArguments.checkNotNull(users, "users");

        this.users = users;
    }

    public boolean isEmpty() {
        return users.isEmpty();
    }

    public int size() {
        return users.size();
    }

    /**
     * Values come in ascending id order, the same order as iterator and store.
     */
    public ImmutableCollection<CustomUserOptions> asCollection() {
        return users.values();
    }

    public boolean contains(CustomUserId id) {

        PbArguments.checkNotNull(id, "id");

        return users.containsKey(id);
    }

    public boolean contains(CustomUserOptions user) {

        PbArguments.checkNotNull(user, "user");

        // containsValue scans every value and relies on CustomUserOptions.equals; contains(id) is
        // the direct key lookup.
        return users.containsValue(user);
    }

    /**
     * The emptiness check is needed because firstKey throws on an empty map.
     */
    public PbOptional<CustomUserOptions> first() {

        CustomUserId key = users.isEmpty() ? null : users.firstKey();

        if (key != null)
            return PbOptional.of(users.get(key));
        else
            return PbOptional.empty();
    }

    /**
     * Mirror of first using the highest id; an empty table gives empty.
     */
    public PbOptional<CustomUserOptions> last() {

        CustomUserId key = users.isEmpty() ? null : users.lastKey();

        if (key != null)
            return PbOptional.of(users.get(key));
        else
            return PbOptional.empty();
    }

    public PbOptional<CustomUserOptions> get(CustomUserId id) {

        PbArguments.checkNotNull(id, "id");

        // An unknown id gives empty rather than null.
        return PbOptional.ofNullable(users.get(id));
    }

    /** Provides the ids of all users of this table. */
    public ImmutableSortedSet<CustomUserId> ids() {
        return users.keySet();
    }

    @Override
    public Iterator<CustomUserOptions> iterator() {
        return users.values().iterator();
    }

    /**
     * Each user's store goes under its id and leaves the id out of the nested store; restore reads
     * the id back from the address.
     */
    public PbStore store(boolean includeDefaults) {

        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Users are written in ascending id order.
        for (CustomUserOptions user: users.values()) {
            // The id string must parse with CustomUserId.fromString, otherwise Builder.restore
            // drops this entry.
            storeBuilder.setStore(user.getId().toString(),
                                  user.store(false, includeDefaults));
        }

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {

        // The field is read once into a local; a race between threads only recomputes the same
        // value because the map is final and immutable.
        int result = hash;

        // A map whose real hash is 0 is recomputed on every call but stays correct; for example
        // the empty map hashes to 0 under the Map contract.
        if (result == 0) {

            result = users.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj)
            return true;

        if (!(obj instanceof CustomUserTable))
            return false;

        CustomUserTable other = (CustomUserTable) obj;

        // Differing cached hashes prove inequality; the check is skipped while either hash is
        // still 0.
        if (hash != 0 && other.hash != 0 && hash != other.hash)
            return false;

        if (!users.equals(other.users))
            return false;

        return true;
    }

    @Override
    public String toString() {
        // Shows the stored form produced with includeDefaults set to false.
        return store(false).toString();
    }

    public static final class Builder implements Iterable<CustomUserOptions> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(Collection<CustomUserOptions> source) {
            return new Builder(source);
        }

        public static Builder copyOf(CustomUserTable source) {
            return new Builder(source);
        }

        /**
         * Skips entries that are not stores or whose address is not a valid id. A later entry with
         * the same id replaces an earlier one.
         */
        public static Builder restore(PbStore store) {

            PbArguments.checkNotNull(store, "store");

            // Starts empty, so a store with no usable entries builds the shared empty table.
            Builder builder = newInstance();

            for (PbStore.Entry entry: store.entries()) {

                PbOptional<PbStore> user = entry.getOptionalStore();

                if (!user.isPresent())
                    continue;

                // Parses back the address that store() wrote from getId().toString().
                PbOptional<CustomUserId> id =
                    CustomUserId.fromString(entry.getAddress().toString());

                if (!id.isPresent())
                    continue;

                builder.add(CustomUserOptions.restore(id.get(), user.get()));
            }

            return builder;
        }

        /**
         * The TreeMap keeps ids sorted while building, so build can use copyOfSorted without
         * sorting again.
         */
        private final TreeMap<CustomUserId, CustomUserOptions> users;

        private Builder() {
            this.users = new TreeMap<>();
        }

        private Builder(Collection<CustomUserOptions> source) {

            PbArguments.checkNotNull(source, "source");

            this.users = new TreeMap<>();

            addAll(source);
        }

        private Builder(CustomUserTable source) {

            PbArguments.checkNotNull(source, "source");

            // Copies the table's map, so edits to this builder leave the source table unchanged.
            this.users = new TreeMap<>(source.users);
        }

        public int size() {
            return users.size();
        }

        public boolean isEmpty() {
            return users.isEmpty();
        }

        public boolean contains(CustomUserId id) {

            PbArguments.checkNotNull(id, "id");

            return users.containsKey(id);
        }

        public boolean contains(CustomUserOptions user) {

            PbArguments.checkNotNull(user, "user");

            return users.containsValue(user);
        }

        public PbOptional<CustomUserOptions> first() {

            CustomUserId key = users.isEmpty() ? null : users.firstKey();

            if (key != null)
                return PbOptional.of(users.get(key));
            else
                return PbOptional.empty();
        }

        public PbOptional<CustomUserOptions> last() {

            CustomUserId key = users.isEmpty() ? null : users.lastKey();

            if (key != null)
                return PbOptional.of(users.get(key));
            else
                return PbOptional.empty();
        }

        public PbOptional<CustomUserOptions> get(CustomUserId id) {

            PbArguments.checkNotNull(id, "id");

            return PbOptional.ofNullable(users.get(id));
        }

        /**
         * Keyed by user.getId(). Returns the options it replaced, or empty if the id was new.
         */
        public PbOptional<CustomUserOptions> add(CustomUserOptions user) {

            PbArguments.checkNotNull(user, "user");

            // put returns the previous value for that id or null, which ofNullable turns into
            // empty.
            return PbOptional.ofNullable(users.put(user.getId(), user));
        }

        public void addAll(CustomUserTable users) {

            PbArguments.checkNotNull(users, "users");

            // this.users is the builder's map and users.users is the other table's; same-id
            // entries from the table overwrite those here.
            this.users.putAll(users.users);
        }

        public void addAll(Builder builder) {

            PbArguments.checkNotNull(builder, "builder");

            // Entries from the other builder overwrite same-id ones here, and the other builder is
            // not changed.
            users.putAll(builder.users);
        }

        /**
         * Later users with the same id replace earlier ones.
         */
        public void addAll(Collection<CustomUserOptions> users) {

            PbArguments.checkNotNull(users, "users");

            int i = 0;
            for (CustomUserOptions user: users) {

                // A null element fails with its zero-based index in the message, so the third
                // element reports 2; elements before it have already been added.
                PbArguments.checkNotNull(user, "interface[" + i + "]");

                this.users.put(user.getId(), user);

                i++;
            }
        }

        public PbOptional<CustomUserOptions> remove(CustomUserId id) {

            PbArguments.checkNotNull(id, "id");

            // Removing an id that is not present returns empty and leaves the map as it is.
            return PbOptional.ofNullable(users.remove(id));
        }

        public void clear() {
            users.clear();
        }

        /**
         * A live view of the builder's keys: later add or remove calls show up in it, and removing
         * through its iterator removes that user.
         */
        public Iterable<CustomUserId> ids() {
            return users.keySet();
        }

        @Override
        public Iterator<CustomUserOptions> iterator() {
            // Also a live view, so changing the builder while iterating fails as a TreeMap does.
            return users.values().iterator();
        }

        /**
         * Copies the map so that later builder changes do not leak into the table; an empty map
         * returns the shared empty instance.
         */
        public CustomUserTable build() {

            if (users.isEmpty())
                return CustomUserTable.getEmptyInstance();
            else
                return new CustomUserTable(ImmutableSortedMap.copyOfSorted(users));
        }

        public PbStore store(boolean includeDefaults) {
            // Builds a table on every call, then stores it.
            return build().store(includeDefaults);
        }

        /**
         * Builds on every call. A builder that changes after being put into a hashed collection
         * will be lost there.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {

            if (this == obj)
                return true;

            if (!(obj instanceof Builder))
                return false;

            Builder other = (Builder) obj;

            // Compares by built content, so two distinct builders holding equal users are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
