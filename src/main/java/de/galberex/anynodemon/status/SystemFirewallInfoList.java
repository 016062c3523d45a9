/*
 * Holds an immutable, ordered list of firewall records backed by a Guava ImmutableList. It offers
 * read-only List-style queries and a mutable nested Builder backed by an ArrayList. Every empty
 * result, whether from copyOf, build, reverse or subList, returns one shared empty instance.
 * Serialization writes each element as a substore addressed by its position, and restoring
 * rebuilds the elements in the order that store.stores() yields. The hash is cached lazily, and
 * equals relies on the list's order-sensitive equality.
 */
package de.galberex.anynodemon.status;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class SystemFirewallInfoList implements Iterable<SystemFirewallInfo>
{
    /**
     * The shared instance that every empty result is routed to.
     */
    private static final SystemFirewallInfoList EMPTY_INSTANCE = new SystemFirewallInfoList(
            ImmutableList.<SystemFirewallInfo> of());

    public static SystemFirewallInfoList getEmptyInstance()
    {
        return EMPTY_INSTANCE;
    }

    /**
     * Empty input returns the shared empty instance; otherwise the elements are copied into an
     * ImmutableList, which throws NullPointerException if any element is null.
     */
    public static SystemFirewallInfoList copyOf(List<SystemFirewallInfo> infos)
    {
        PbArguments.checkNotNull(infos, "infos");

        if (infos.isEmpty())
        {
            return getEmptyInstance();
        }

        return new SystemFirewallInfoList(ImmutableList.copyOf(infos));
    }

    public static SystemFirewallInfoList restore(PbStore store)
    {
        return Builder.restore(store).build();
    }

    private final ImmutableList<SystemFirewallInfo> infos;

    /**
     * Lazily computed hash, where 0 means not computed yet.
     */
    private int h;

    private SystemFirewallInfoList(ImmutableList<SystemFirewallInfo> infos)
    {
        PbArguments.checkNotNull(infos, "infos");

        this.infos = infos;
    }

    public boolean isEmpty()
    {
        return infos.isEmpty();
    }

    public int size()
    {
        return infos.size();
    }

    public boolean contains(SystemFirewallInfo info)
    {
        return infos.contains(info);
    }

    public boolean containsAll(SystemFirewallInfoList list)
    {
        PbArguments.checkNotNull(list, "list");

        return infos.containsAll(list.infos);
    }

    public int indexOf(SystemFirewallInfo info)
    {
        PbArguments.checkNotNull(info, "info");

        return infos.indexOf(info);
    }

    public int lastIndexOf(SystemFirewallInfo info)
    {
        PbArguments.checkNotNull(info, "info");

        return infos.lastIndexOf(info);
    }

    public SystemFirewallInfo get(int index)
    {
        return infos.get(index);
    }

    @Override
    public Iterator<SystemFirewallInfo> iterator()
    {
        return infos.iterator();
    }

    public ListIterator<SystemFirewallInfo> listIterator()
    {
        return infos.listIterator();
    }

    public ListIterator<SystemFirewallInfo> listIterator(int index)
    {
        return infos.listIterator(index);
    }

    /**
     * Routed through copyOf, so reversing an empty list gives back the shared empty instance.
     */
    public SystemFirewallInfoList reverse()
    {
        return copyOf(infos.reverse());
    }

    /**
     * The start index is inclusive and the end exclusive: on four elements, subList(1, 3) gives
     * the elements at indexes 1 and 2, and an index out of range throws IndexOutOfBoundsException.
     */
    public SystemFirewallInfoList subList(int fromIndex, int toIndex)
    {
        return copyOf(infos.subList(fromIndex, toIndex));
    }

    public SystemFirewallInfo[] toArray()
    {
        // Passing an array of exactly size() elements lets toArray fill it and return it without
        // allocating another.
        return infos.toArray(new SystemFirewallInfo[size()]);
    }

    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The address of each element is derived from its position and the total size; for three
        // elements these are fromIndex(0, 3), fromIndex(1, 3) and fromIndex(2, 3).
        int index = 0;
        for (SystemFirewallInfo info : infos)
        {
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), info.store());
        }

        return storeBuilder.build();
    }

    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        int hash = h;
        if (hash == 0)
        {
            // Uses the list's hash, which depends on element order, so two lists holding the same
            // records in a different order usually hash differently.
            hash = infos.hashCode();

            h = hash;
        }

        return hash;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof SystemFirewallInfoList))
        {
            return false;
        }
        final SystemFirewallInfoList other = (SystemFirewallInfoList) obj;

        // When both hashes are already cached and differ, the lists cannot be equal.
        if ((this.h != 0) && (other.h != 0) && (this.h != other.h))
        {
            return false;
        }

        if (!infos.equals(other.infos))
        {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        return store().toString();
    }

    public static final class Builder
    {
        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder newInstance(int initialCapacity)
        {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(Collection<? extends SystemFirewallInfo> infos)
        {
            return new Builder(infos);
        }

        public static Builder copyOf(SystemFirewallInfoList source)
        {
            return new Builder(source);
        }

        public static Builder restore(PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            // The builder is sized to the number of substores, and each substore becomes one
            // element through SystemFirewallInfo.restore, which fills in defaults for any missing
            // values.
            final Builder builder = newInstance(store.stores().size());
            for (PbStore infoStore : store.stores())
            {
                builder.add(SystemFirewallInfo.restore(infoStore));
            }

            return builder;
        }

        /**
         * A mutable working copy; build copies it, so the lists that come out never share it.
         */
        private final List<SystemFirewallInfo> infos;

        private Builder()
        {
            this.infos = new ArrayList<>();
        }

        private Builder(int initialCapacity)
        {
            this.infos = new ArrayList<>(initialCapacity);
        }

        /**
         * Unlike add, this copies elements without a null check, so a null element only fails
         * later, when build reaches ImmutableList.copyOf.
         */
        private Builder(Collection<? extends SystemFirewallInfo> infos)
        {
            PbArguments.checkNotNull(infos, "infos");

            this.infos = new ArrayList<>(infos);
        }

        private Builder(SystemFirewallInfoList source)
        {
            PbArguments.checkNotNull(source, "source");

            // Copies the source's elements, so changes to the builder never reach the source list.
            this.infos = new ArrayList<>(source.infos);
        }

        public int size()
        {
            return infos.size();
        }

        public boolean isEmpty()
        {
            return infos.isEmpty();
        }

        public boolean contains(SystemFirewallInfo info)
        {
            PbArguments.checkNotNull(info, "info");

            return infos.contains(info);
        }

        public boolean containsAll(SystemFirewallInfoList list)
        {
            PbArguments.checkNotNull(list, "list");

            return infos.containsAll(list.infos);
        }

        public boolean add(SystemFirewallInfo info)
        {
            PbArguments.checkNotNull(info, "info");

            return infos.add(info);
        }

        /**
         * The index may range from 0 to size(); the element at that position and all later ones
         * move up by one.
         */
        public void add(int index, SystemFirewallInfo info)
        {
            PbArguments.checkNotNull(info, "info");

            infos.add(index, info);
        }

        public boolean addAll(SystemFirewallInfoList list)
        {
            PbArguments.checkNotNull(list, "list");

            return infos.addAll(list.infos);
        }

        public boolean addAll(Builder builder)
        {
            PbArguments.checkNotNull(builder, "builder");

            return infos.addAll(builder.infos);
        }

        public boolean addAll(Collection<SystemFirewallInfo> infos)
        {
            PbArguments.checkNotNull(infos, "infos");

            return this.infos.addAll(infos);
        }

        public boolean addAll(int index, SystemFirewallInfoList list)
        {
            PbArguments.checkNotNull(list, "list");

            return infos.addAll(index, list.infos);
        }

        public boolean addAll(int index, Builder builder)
        {
            PbArguments.checkNotNull(builder, "builder");

            return infos.addAll(index, builder.infos);
        }

        public boolean addAll(int index, Collection<SystemFirewallInfo> infos)
        {
            PbArguments.checkNotNull(infos, "infos");

            return this.infos.addAll(index, infos);
        }

        /**
         * Removes only the first element equal to the argument and reports whether one was found.
         */
        public boolean remove(SystemFirewallInfo info)
        {
            PbArguments.checkNotNull(info, "info");

            return infos.remove(info);
        }

        /**
         * This int overload removes by position and returns the removed element, while
         * remove(SystemFirewallInfo) removes by equality.
         */
        public SystemFirewallInfo remove(int index)
        {
            return infos.remove(index);
        }

        public boolean removeAll(SystemFirewallInfoList list)
        {
            PbArguments.checkNotNull(list, "list");

            return infos.removeAll(list.infos);
        }

        public boolean removeAll(Builder builder)
        {
            PbArguments.checkNotNull(builder, "builder");

            return infos.removeAll(builder.infos);
        }

        public boolean removeAll(Collection<SystemFirewallInfo> infos)
        {
            PbArguments.checkNotNull(infos, "infos");

            return this.infos.removeAll(infos);
        }

        /**
         * Keeps only the elements that are equal to some element of the argument, in their current
         * order.
         */
        public boolean retainAll(SystemFirewallInfoList list)
        {
            PbArguments.checkNotNull(list, "list");

            return infos.retainAll(list.infos);
        }

        public boolean retainAll(Builder builder)
        {
            PbArguments.checkNotNull(builder, "builder");

            return infos.retainAll(builder.infos);
        }

        public boolean retainAll(Collection<SystemFirewallInfo> infos)
        {
            PbArguments.checkNotNull(infos, "infos");

            return this.infos.retainAll(infos);
        }

        public void clear()
        {
            infos.clear();
        }

        public SystemFirewallInfo get(int index)
        {
            return infos.get(index);
        }

        public SystemFirewallInfo set(int index, SystemFirewallInfo info)
        {
            PbArguments.checkNotNull(info, "info");

            return infos.set(index, info);
        }

        public int indexOf(SystemFirewallInfo info)
        {
            PbArguments.checkNotNull(info, "info");

            return infos.indexOf(info);
        }

        public int lastIndexOf(SystemFirewallInfo info)
        {
            PbArguments.checkNotNull(info, "info");

            return infos.lastIndexOf(info);
        }

        public Iterator<SystemFirewallInfo> iterator()
        {
            return infos.iterator();
        }

        public ListIterator<SystemFirewallInfo> listIterator()
        {
            return infos.listIterator();
        }

        public ListIterator<SystemFirewallInfo> listIterator(int index)
        {
            return infos.listIterator(index);
        }

        public Builder subList(int fromIndex, int toIndex)
        {
            // Copies the range into a new independent builder, so changes to the result do not
            // affect this builder.
            return new Builder(infos.subList(fromIndex, toIndex));
        }

        public SystemFirewallInfo[] toArray()
        {
            return infos.toArray(new SystemFirewallInfo[size()]);
        }

        public SystemFirewallInfoList build()
        {
            // Each call copies the current elements, and an empty builder yields the shared empty
            // instance.
            return SystemFirewallInfoList.copyOf(infos);
        }

        public PbStore store()
        {
            return build().store();
        }

        @Override
        public int hashCode()
        {
            // Builds and copies the whole list on each call, so the value follows the builder's
            // current contents.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (!(obj instanceof Builder))
            {
                return false;
            }
            final Builder other = (Builder) obj;

            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return build().toString();
        }
    }
}
