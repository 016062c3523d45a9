/*
 * An immutable, ordered list of ObsoletePassword values with a mutable Builder for making changes.
 * Every instance wraps a Guava ImmutableList, so the read methods delegate straight to it, and
 * every list-producing method goes through copyOf, which returns the one shared empty instance
 * whenever the result has no elements. Builder copies elements into an ArrayList, edits them, and
 * build() freezes them again through copyOf. store() and restore() convert to and from a PbStore
 * that holds one nested store per element in list order, and toString, hashCode and equals of both
 * types are derived from that same content.
 */
package de.galberex.anfe.user_management;

import com.google.common.collect.ImmutableList;
import com.google.gwt.core.shared.GwtIncompatible;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class ObsoletePasswordList implements Iterable<ObsoletePassword> {

    /**
     * Shared by copyOf, build() and restore() for every empty result, so empty lists compare equal
     * and no new object is allocated for them.
     */
    private static final ObsoletePasswordList EMPTY_INSTANCE = new ObsoletePasswordList(ImmutableList.<ObsoletePassword> of());

    public static ObsoletePasswordList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static ObsoletePasswordList copyOf(final List<ObsoletePassword> passwords) {
        PbArguments.checkNotNull(passwords, "passwords");

        // Returning the singleton here is what makes getEmptyInstance() the only empty instance
        // reachable through the public factories.
        if (passwords.isEmpty()) {
            return getEmptyInstance();
        }

        // ImmutableList.copyOf takes a snapshot, so later changes to the caller's list do not
        // reach this one, and a null element throws NullPointerException here.
        return new ObsoletePasswordList(ImmutableList.copyOf(passwords));
    }

    /**
     * Delegates to Builder.restore so element decoding lives in one place; an empty store yields
     * the shared empty instance via build().
     */
    public static ObsoletePasswordList restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final ImmutableList<ObsoletePassword> passwords;
    // Lazily computed hash code; 0 means not yet computed.
    private int hash;

    private ObsoletePasswordList(final ImmutableList<ObsoletePassword> passwords) {
        PbArguments.checkNotNull(passwords, "passwords");

        this.passwords = passwords;
    }

    public boolean isEmpty() {
        return this.passwords.isEmpty();
    }

    public int size() {
        return this.passwords.size();
    }

    /**
     * True as soon as any element's test accepts the string, scanning in list order; an empty list
     * gives false. The annotation keeps this overload out of GWT client builds.
     */
    @GwtIncompatible
    public boolean contains(String password) {
        for (ObsoletePassword obsoletePassword : this.passwords) {
            if (obsoletePassword.test(password)) {
                return true;
            }
        }
        return false;
    }

    public boolean contains(final ObsoletePassword password) {
        return this.passwords.contains(password);
    }

    public boolean containsAll(final ObsoletePasswordList list) {
        PbArguments.checkNotNull(list, "list");

        return this.passwords.containsAll(list.passwords);
    }

    public int indexOf(final ObsoletePassword password) {
        PbArguments.checkNotNull(password, "password");

        return this.passwords.indexOf(password);
    }

    public int lastIndexOf(final ObsoletePassword password) {
        PbArguments.checkNotNull(password, "password");

        return this.passwords.lastIndexOf(password);
    }

    public ObsoletePassword get(final int index) {
        return this.passwords.get(index);
    }

    @Override
    public Iterator<ObsoletePassword> iterator() {
        return this.passwords.iterator();
    }

    public ListIterator<ObsoletePassword> listIterator() {
        return this.passwords.listIterator();
    }

    public ListIterator<ObsoletePassword> listIterator(final int index) {
        return this.passwords.listIterator(index);
    }

    public ObsoletePasswordList reverse() {
        // Guava's reverse() is a view, but copyOf snapshots it; for [a, b, c] the result is a new
        // list [c, b, a].
        return ObsoletePasswordList.copyOf(this.passwords.reverse());
    }

    public ObsoletePasswordList subList(final int fromIndex, final int toIndex) {
        // Index rules follow List.subList: fromIndex inclusive, toIndex exclusive, and bad bounds
        // throw IndexOutOfBoundsException; an empty range returns the shared empty instance.
        return ObsoletePasswordList.copyOf(this.passwords.subList(fromIndex, toIndex));
    }

    public ObsoletePassword[] toArray() {
        return this.passwords.toArray(new ObsoletePassword[this.size()]);
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Running position for each element, paired with the total size when the nested store
        // address is built.
        int index = 0;

        for (final ObsoletePassword password : this.passwords) {
            // Each element is stored under an address made from its position and the list size, so
            // a three-element list uses index addresses 0, 1 and 2 with size 3; Builder.restore
            // reads them back in the store's order.
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, this.size()), password.store());
        }

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The cached value is recomputed whenever it is zero, so a list whose content really
        // hashes to 0 (such as the empty list, whose List hash is 1, does not) repeats the work
        // but stays correct.
        int result = this.hash;
        if (result == 0) {
            result = this.passwords.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ObsoletePasswordList)) {
            return false;
        }
        final ObsoletePasswordList other = (ObsoletePasswordList) obj;
        // Cheap rejection when both hashes are already cached and differ; it never returns true,
        // so the full element comparison below still decides equality.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.passwords.equals(other.passwords)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Renders through the PbStore form, so the text shows what store() would persist.
        return this.store().toString();
    }

    /**
     * Mutable and not synchronized; callers must not share one builder across threads while
     * changing it.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(final int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(final Collection<? extends ObsoletePassword> passwords) {
            return new Builder(passwords);
        }

        public static Builder copyOf(final ObsoletePasswordList source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            // Presizes the ArrayList to the number of nested stores so adding each element does
            // not reallocate.
            final Builder builder = Builder.newInstance(store.stores().size());

            for (final PbStore passwordStore : store.stores()) {
                // Elements are added in the order store.stores() returns them, which sets the
                // restored list order.
                builder.add(ObsoletePassword.restore(passwordStore));
            }

            return builder;
        }

        private final List<ObsoletePassword> passwords;

        private Builder() {
            this.passwords = new ArrayList<>();
        }

        private Builder(final int initialCapacity) {
            this.passwords = new ArrayList<>(initialCapacity);
        }

        private Builder(final Collection<? extends ObsoletePassword> passwords) {
            PbArguments.checkNotNull(passwords, "passwords");

            // Defensive copy: later changes to the given collection do not affect the builder.
            this.passwords = new ArrayList<>(passwords);
        }

        private Builder(final ObsoletePasswordList source) {
            PbArguments.checkNotNull(source, "source");

            // Copies the immutable backing list so edits never touch the source list.
            this.passwords = new ArrayList<>(source.passwords);
        }

        public int size() {
            return this.passwords.size();
        }

        public boolean isEmpty() {
            return this.passwords.isEmpty();
        }

        public boolean contains(final ObsoletePassword password) {
            PbArguments.checkNotNull(password, "password");

            return this.passwords.contains(password);
        }

        public boolean containsAll(final ObsoletePasswordList list) {
            PbArguments.checkNotNull(list, "list");

            return this.passwords.containsAll(list.passwords);
        }

        public boolean add(final ObsoletePassword password) {
            // Single-element inserts reject null up front; bulk adds from plain collections do not
            // check elements, and a null slipping in that way only fails at build() when
            // ImmutableList.copyOf rejects it.
            PbArguments.checkNotNull(password, "password");

            return this.passwords.add(password);
        }

        public void add(final int index, final ObsoletePassword password) {
            PbArguments.checkNotNull(password, "password");

            this.passwords.add(index, password);
        }

        public boolean addAll(final ObsoletePasswordList list) {
            PbArguments.checkNotNull(list, "list");

            return this.passwords.addAll(list.passwords);
        }

        public boolean addAll(final Builder builder) {
            PbArguments.checkNotNull(builder, "builder");

            // Adding a builder to itself appends a copy of its current elements, since
            // ArrayList.addAll converts the argument to an array first.
            return this.passwords.addAll(builder.passwords);
        }

        public boolean addAll(final Collection<ObsoletePassword> passwords) {
            PbArguments.checkNotNull(passwords, "passwords");

            return this.passwords.addAll(passwords);
        }

        public boolean addAll(final int index, final ObsoletePasswordList list) {
            PbArguments.checkNotNull(list, "list");

            return this.passwords.addAll(index, list.passwords);
        }

        public boolean addAll(final int index, final Builder builder) {
            PbArguments.checkNotNull(builder, "builder");

            return this.passwords.addAll(index, builder.passwords);
        }

        public boolean addAll(final int index, final Collection<ObsoletePassword> passwords) {
            PbArguments.checkNotNull(passwords, "passwords");

            return this.passwords.addAll(index, passwords);
        }

        public boolean remove(final ObsoletePassword password) {
            PbArguments.checkNotNull(password, "password");

            // Removes only the first equal element; later duplicates stay.
            return this.passwords.remove(password);
        }

        public ObsoletePassword remove(final int index) {
            // Removes by position and returns the element; distinct from remove(ObsoletePassword)
            // by parameter type.
            return this.passwords.remove(index);
        }

        public boolean removeAll(final ObsoletePasswordList list) {
            PbArguments.checkNotNull(list, "list");

            return this.passwords.removeAll(list.passwords);
        }

        public boolean removeAll(final Builder builder) {
            PbArguments.checkNotNull(builder, "builder");

            return this.passwords.removeAll(builder.passwords);
        }

        public boolean removeAll(final Collection<ObsoletePassword> passwords) {
            PbArguments.checkNotNull(passwords, "passwords");

            return this.passwords.removeAll(passwords);
        }

        public boolean retainAll(final ObsoletePasswordList list) {
            PbArguments.checkNotNull(list, "list");

            return this.passwords.retainAll(list.passwords);
        }

        public boolean retainAll(final Builder builder) {
            PbArguments.checkNotNull(builder, "builder");

            return this.passwords.retainAll(builder.passwords);
        }

        public boolean retainAll(final Collection<ObsoletePassword> passwords) {
            PbArguments.checkNotNull(passwords, "passwords");

            return this.passwords.retainAll(passwords);
        }

        public void clear() {
            this.passwords.clear();
        }

        public ObsoletePassword get(final int index) {
            return this.passwords.get(index);
        }

        public ObsoletePassword set(final int index, final ObsoletePassword password) {
            PbArguments.checkNotNull(password, "password");

            return this.passwords.set(index, password);
        }

        public int indexOf(final ObsoletePassword password) {
            PbArguments.checkNotNull(password, "password");

            return this.passwords.indexOf(password);
        }

        public int lastIndexOf(final ObsoletePassword password) {
            PbArguments.checkNotNull(password, "password");

            return this.passwords.lastIndexOf(password);
        }

        public Iterator<ObsoletePassword> iterator() {
            return this.passwords.iterator();
        }

        public ListIterator<ObsoletePassword> listIterator() {
            return this.passwords.listIterator();
        }

        public ListIterator<ObsoletePassword> listIterator(final int index) {
            return this.passwords.listIterator(index);
        }

        public Builder subList(final int fromIndex, final int toIndex) {
            // Copies the range into a new builder, so edits to the result do not write back into
            // this builder.
            return new Builder(this.passwords.subList(fromIndex, toIndex));
        }

        public ObsoletePassword[] toArray() {
            return this.passwords.toArray(new ObsoletePassword[this.size()]);
        }

        public ObsoletePasswordList build() {
            // Each call makes a fresh snapshot; the builder can be changed and built again without
            // affecting earlier results.
            return ObsoletePasswordList.copyOf(this.passwords);
        }

        public PbStore store() {
            return this.build().store();
        }

        @Override
        public int hashCode() {
            // Builds a full copy on each call, so the value matches the built list's hash but
            // costs linear time every time.
            return this.build().hashCode();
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
            // Two builders are equal exactly when their built lists would be equal, meaning the
            // same elements in the same order.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }
}
