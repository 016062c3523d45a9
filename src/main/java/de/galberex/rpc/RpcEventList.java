/*
 * Holds an immutable ordered sequence of RpcEvent values plus a mutable Builder for assembling
 * one. Lists come from copyOf, the Builder or restore, and copyOf (which the Builder's build also
 * uses) returns one shared empty instance whenever there are no events. store writes each event as
 * a nested store keyed by its position, and restore goes the other way through Builder.restore,
 * reading every nested store. Read methods forward to the wrapped ImmutableList; the Builder
 * mirrors java.util.List mutation over an ArrayList, and build copies that ArrayList so later
 * edits never reach a built list.
 */
package de.galberex.rpc;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class RpcEventList implements Iterable<RpcEvent> {

    /**
     * Shared result for every empty copyOf, so empty lists from different sources are the same
     * object.
     */
    private static final RpcEventList EMPTY_INSTANCE = new RpcEventList(ImmutableList.<RpcEvent> of());

    public static RpcEventList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * ImmutableList.copyOf throws NullPointerException on a null element, and later changes to the
     * argument list do not reach the result.
     */
    public static RpcEventList copyOf(List<RpcEvent> events) {
        PbArguments.checkNotNull(events, "events");
        if (events.isEmpty()) {
            return getEmptyInstance();
        } else {
            return new RpcEventList(ImmutableList.copyOf(events));
        }
    }

    /**
     * Events whose stores fail to restore are dropped, so the result can be shorter than the
     * number of nested stores.
     */
    public static RpcEventList restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final ImmutableList<RpcEvent> events;

    /**
     * Lazily cached hash where 0 means not yet computed; a list whose real hash is 0 recomputes it
     * on every call.
     */
    private int hash;

    private RpcEventList(ImmutableList<RpcEvent> events) {
        PbArguments.checkNotNull(events, "events");
        this.events = events;
    }

    public boolean isEmpty() {
        return events.isEmpty();
    }

    public int size() {
        return events.size();
    }

    public boolean contains(RpcEvent event) {
        return events.contains(event);
    }

    public boolean containsAll(RpcEventList list) {
        PbArguments.checkNotNull(list, "list");
        return events.containsAll(list.events);
    }

    public int indexOf(RpcEvent event) {
        PbArguments.checkNotNull(event, "event");
        return events.indexOf(event);
    }

    public int lastIndexOf(RpcEvent event) {
        PbArguments.checkNotNull(event, "event");
        return events.lastIndexOf(event);
    }

    public RpcEvent get(int index) {
        return events.get(index);
    }

    @Override
    public Iterator<RpcEvent> iterator() {
        return events.iterator();
    }

    public ListIterator<RpcEvent> listIterator() {
        return events.listIterator();
    }

    public ListIterator<RpcEvent> listIterator(int index) {
        return events.listIterator(index);
    }

    /**
     * Reverse order as a new list; an empty list comes back as the shared empty instance.
     */
    public RpcEventList reverse() {
        return copyOf(events.reverse());
    }

    /**
     * fromIndex is inclusive and toIndex exclusive, e.g. (1, 3) on five events yields the events
     * at positions 1 and 2; the result is a copy, not a view.
     */
    public RpcEventList subList(int fromIndex, int toIndex) {
        return copyOf(events.subList(fromIndex, toIndex));
    }

    /**
     * A fresh array each call, so writing into it leaves the list unchanged.
     */
    public RpcEvent[] toArray() {
        return events.toArray(new RpcEvent[this.size()]);
    }

    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        for (RpcEvent event : events) {
            // Each address is derived from the event's position and the list size, e.g. the third
            // of five events uses index 2 with size 5; size() stays constant across the loop
            // because the list is immutable.
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), event.store());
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
            result = events.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RpcEventList)) {
            return false;
        }
        RpcEventList other = (RpcEventList) obj;

        // Differing cached hashes prove inequality without comparing elements; the shortcut is
        // skipped while either side has not computed its hash yet.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!events.equals(other.events)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // The text form is the stored representation, so it shows what store would write.
        return store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(Collection<? extends RpcEvent> events) {
            return new Builder(events);
        }

        public static Builder copyOf(RpcEventList source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            // Capacity is sized to the number of nested stores, the most events this loop can add.
            Builder builder = Builder.newInstance(store.stores().size());
            for (PbStore eventStore : store.stores()) {
                try {
                    builder.add(RpcEvent.restore(eventStore));
                } catch (PbRestorationException e) {
                    // events that cannot be restored are skipped
                }
            }
            return builder;
        }

        private final List<RpcEvent> events;

        private Builder() {
            events = new ArrayList<RpcEvent>();
        }

        private Builder(int initialCapacity) {
            events = new ArrayList<RpcEvent>(initialCapacity);
        }

        /**
         * Copies into a new ArrayList, so the builder never shares storage with its source;
         * subList depends on this to return an independent builder.
         */
        private Builder(Collection<? extends RpcEvent> events) {
            PbArguments.checkNotNull(events, "events");
            this.events = new ArrayList<RpcEvent>(events);
        }

        private Builder(RpcEventList source) {
            PbArguments.checkNotNull(source, "source");
            this.events = new ArrayList<RpcEvent>(source.events);
        }

        public int size() {
            return events.size();
        }

        public boolean isEmpty() {
            return events.isEmpty();
        }

        public boolean contains(RpcEvent event) {
            PbArguments.checkNotNull(event, "event");
            return events.contains(event);
        }

        public boolean containsAll(RpcEventList list) {
            PbArguments.checkNotNull(list, "list");
            return events.containsAll(list.events);
        }

        public boolean add(RpcEvent event) {
            // Single additions and set reject a null event, but the addAll overloads check only
            // the container, so a null element inside it surfaces only when build copies into an
            // ImmutableList.
            PbArguments.checkNotNull(event, "event");
            return events.add(event);
        }

        public void add(int index, RpcEvent event) {
            PbArguments.checkNotNull(event, "event");
            events.add(index, event);
        }

        public boolean addAll(RpcEventList list) {
            PbArguments.checkNotNull(list, "list");
            return events.addAll(list.events);
        }

        /**
         * Passing a builder to itself appends a copy of its current contents, because
         * ArrayList.addAll takes an array of the argument before adding.
         */
        public boolean addAll(Builder builder) {
            PbArguments.checkNotNull(builder, "builder");
            return events.addAll(builder.events);
        }

        public boolean addAll(Collection<RpcEvent> events) {
            PbArguments.checkNotNull(events, "events");
            return this.events.addAll(events);
        }

        public boolean addAll(int index, RpcEventList list) {
            PbArguments.checkNotNull(list, "list");
            return events.addAll(index, list.events);
        }

        public boolean addAll(int index, Builder builder) {
            PbArguments.checkNotNull(builder, "builder");
            return events.addAll(index, builder.events);
        }

        public boolean addAll(int index, Collection<RpcEvent> events) {
            PbArguments.checkNotNull(events, "events");
            return this.events.addAll(index, events);
        }

        public boolean remove(RpcEvent event) {
            PbArguments.checkNotNull(event, "event");
            return events.remove(event);
        }

        /**
         * With an int argument this overload removes by position and returns the removed event;
         * remove(RpcEvent) instead removes the first equal occurrence and returns whether one was
         * found.
         */
        public RpcEvent remove(int index) {
            return events.remove(index);
        }

        public boolean removeAll(RpcEventList list) {
            PbArguments.checkNotNull(list, "list");
            return events.removeAll(list.events);
        }

        public boolean removeAll(Builder builder) {
            PbArguments.checkNotNull(builder, "builder");
            return events.removeAll(builder.events);
        }

        public boolean removeAll(Collection<RpcEvent> events) {
            PbArguments.checkNotNull(events, "events");
            return this.events.removeAll(events);
        }

        public boolean retainAll(RpcEventList list) {
            PbArguments.checkNotNull(list, "list");
            return events.retainAll(list.events);
        }

        public boolean retainAll(Builder builder) {
            PbArguments.checkNotNull(builder, "builder");
            return events.retainAll(builder.events);
        }

        public boolean retainAll(Collection<RpcEvent> events) {
            PbArguments.checkNotNull(events, "events");
            return this.events.retainAll(events);
        }

        public void clear() {
            events.clear();
        }

        public RpcEvent get(int index) {
            return events.get(index);
        }

        public RpcEvent set(int index, RpcEvent event) {
            PbArguments.checkNotNull(event, "event");
            return events.set(index, event);
        }

        public int indexOf(RpcEvent event) {
            PbArguments.checkNotNull(event, "event");
            return events.indexOf(event);
        }

        public int lastIndexOf(RpcEvent event) {
            PbArguments.checkNotNull(event, "event");
            return events.lastIndexOf(event);
        }

        public Iterator<RpcEvent> iterator() {
            return events.iterator();
        }

        public ListIterator<RpcEvent> listIterator() {
            return events.listIterator();
        }

        public ListIterator<RpcEvent> listIterator(int index) {
            return events.listIterator(index);
        }

        public Builder subList(int fromIndex, int toIndex) {
            return new Builder(events.subList(fromIndex, toIndex));
        }

        public RpcEvent[] toArray() {
            return events.toArray(new RpcEvent[this.size()]);
        }

        /**
         * Every call makes a new immutable copy; an empty builder yields the shared empty
         * instance.
         */
        public RpcEventList build() {
            return RpcEventList.copyOf(events);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Follows the current contents, so the value changes whenever the builder is modified; a
         * builder used as a hash key must not be changed afterwards.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            // Compares contents by building both sides, so two builders holding equal events in
            // the same order are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

}
