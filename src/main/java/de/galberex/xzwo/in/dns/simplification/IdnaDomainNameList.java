/*
 * Keeps an ordered, unmodifiable sequence of IdnaDomainName values, duplicates allowed, backed by
 * a Guava ImmutableList, with a mutable Builder backed by an ArrayList for edits. Builder.build
 * and newBuilder each copy, so a built list never changes when a builder is modified. Lists
 * persist as a PbStore array of the names' text in order; restoring reads that array back through
 * a builder, re-validating each string and dropping any that fail. Empty results from copyOf share
 * one instance.
 */
package de.galberex.xzwo.in.dns.simplification;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

// Immutable list of domain names
// A domain name can be added multiple times
public final class IdnaDomainNameList implements Iterable<IdnaDomainName>
{

    // ------------------------------------------------------------------------
    // Static
    // ------------------------------------------------------------------------
    private static final IdnaDomainNameList EMPTY_INSTANCE = new IdnaDomainNameList(ImmutableList.of());

    /**
     * Shared result for every empty copyOf, and so for empty builds, restores, reversals and
     * sublists.
     */
    public static IdnaDomainNameList getEmptyInstance()
    {
        return EMPTY_INSTANCE;
    }

    /**
     * ImmutableList.copyOf throws NullPointerException if any element is null, so a built list
     * never holds null.
     */
    public static IdnaDomainNameList copyOf(final List<IdnaDomainName> domainNames)
    {
        PbArguments.checkNotNull(domainNames, "domainNames");

        if (domainNames.isEmpty())
        {
            return getEmptyInstance();
        }

        return new IdnaDomainNameList(ImmutableList.copyOf(domainNames));
    }

    /**
     * Strings in the store that fail IdnaDomainName.isOk are skipped without error, so the
     * restored list can be shorter than the store.
     */
    public static IdnaDomainNameList restore(final PbStore store)
    {
        return Builder.restore(store).build();
    }

    // ------------------------------------------------------------------------
    // Instance
    // ------------------------------------------------------------------------
    private final ImmutableList<IdnaDomainName> domainNames;

    private IdnaDomainNameList(final ImmutableList<IdnaDomainName> domainNames)
    {
        PbArguments.checkNotNull(domainNames, "domainNames");
        this.domainNames = domainNames;
    }

    public boolean isEmpty()
    {
        return domainNames.isEmpty();
    }

    public int size()
    {
        return domainNames.size();
    }

    public boolean contains(final IdnaDomainName domainName)
    {
        return domainNames.contains(domainName);
    }

    // The containsIgnoreCase also contains the domain name if an equal domain
    // name in another case is part of the list
    public boolean containsIgnoreCase(final IdnaDomainName domainName)
    {
        // Linear scan using IdnaDomainName.equalsIgnoreCase; a null argument matches no entry and
        // returns false.
        for (final IdnaDomainName entry : domainNames)
        {
            if (entry.equalsIgnoreCase(domainName))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Case-sensitive and ignores counts: a list holding "a.org" once contains all of ["a.org",
     * "a.org"].
     */
    public boolean containsAll(final IdnaDomainNameList list)
    {
        PbArguments.checkNotNull(list, "list");
        return domainNames.containsAll(list.domainNames);
    }

    /**
     * Returns -1 if absent; matching is case-sensitive via IdnaDomainName.equals.
     */
    public int indexOf(final IdnaDomainName domainName)
    {
        PbArguments.checkNotNull(domainName, "domainName");
        return domainNames.indexOf(domainName);
    }

    public int lastIndexOf(final IdnaDomainName domainName)
    {
        PbArguments.checkNotNull(domainName, "domainName");
        return domainNames.lastIndexOf(domainName);
    }

    public IdnaDomainName get(final int index)
    {
        return domainNames.get(index);
    }

    @Override
    public Iterator<IdnaDomainName> iterator()
    {
        return domainNames.iterator();
    }

    public ListIterator<IdnaDomainName> listIterator()
    {
        return domainNames.listIterator();
    }

    public ListIterator<IdnaDomainName> listIterator(final int index)
    {
        return domainNames.listIterator(index);
    }

    /**
     * Copies into a new list; reversing an empty list yields the shared empty instance.
     */
    public IdnaDomainNameList reverse()
    {
        return IdnaDomainNameList.copyOf(domainNames.reverse());
    }

    /**
     * Follows List.subList: fromIndex inclusive, toIndex exclusive, IndexOutOfBoundsException
     * outside 0..size; the result is a copy, not a view.
     */
    public IdnaDomainNameList subList(final int fromIndex, final int toIndex)
    {
        return IdnaDomainNameList.copyOf(domainNames.subList(fromIndex, toIndex));
    }

    /**
     * Gives each name's stored text, not the name objects; e.g. names "a.org" and "b.org" yield
     * {"a.org", "b.org"}.
     */
    public String[] toArray()
    {
        final String[] result = new String[size()];
        for (int i = 0; i < result.length; ++i)
        {
            result[i] = domainNames.get(i).toString();
        }
        return result;
    }

    /**
     * Writes names in list order, duplicates included, which restore reads back in the same order.
     */
    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

        for (final IdnaDomainName domainName : domainNames)
        {
            storeBuilder.appendValue(domainName.toString());
        }

        return storeBuilder.build();
    }

    /**
     * Starts a builder from a copy of these names; editing it never changes this list.
     */
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        return domainNames.hashCode();
    }

    /**
     * Equal only for the same names in the same order with the same counts; case matters.
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof IdnaDomainNameList))
        {
            return false;
        }
        final IdnaDomainNameList other = (IdnaDomainNameList) obj;
        if (!domainNames.equals(other.domainNames))
        {
            return false;
        }

        return true;
    }

    /**
     * The text form comes from the PbStore, so it matches what store would persist.
     */
    @Override
    public String toString()
    {
        return store().toString();
    }

    /**
     * Mutable counterpart whose contents become an IdnaDomainNameList only when build copies them.
     */
    public static final class Builder
    {

        // ----------------------------------------------------------------------------
        // Static
        // ----------------------------------------------------------------------------
        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder newInstance(final int initialCapacity)
        {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(final Collection<? extends IdnaDomainName> domainNames)
        {
            return new Builder(domainNames);
        }

        public static Builder copyOf(final IdnaDomainNameList source)
        {
            return new Builder(source);
        }

        /**
         * Presizes with store.length() as a capacity hint; entries failing isOk are skipped, so
         * the size may end below it.
         */
        public static Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance(store.length());

            for (final String value : store.valueStrings())
            {
                if (IdnaDomainName.isOk(value))
                {
                    builder.add(IdnaDomainName.newInstance(value));
                }
            }

            return builder;
        }

        // ----------------------------------------------------------------------------
        // Instance
        // ----------------------------------------------------------------------------
        private final List<IdnaDomainName> domainNames;

        /**
         * Every constructor creates its own ArrayList, copying any input, so no caller holds the
         * builder's backing list.
         */
        private Builder()
        {
            domainNames = new ArrayList<IdnaDomainName>();
        }

        private Builder(final int initialCapacity)
        {
            domainNames = new ArrayList<IdnaDomainName>(initialCapacity);
        }

        /**
         * Elements are not null-checked one by one here; a null would surface when build calls
         * ImmutableList.copyOf.
         */
        private Builder(final Collection<? extends IdnaDomainName> domainNames)
        {
            PbArguments.checkNotNull(domainNames, "domainNames");
            this.domainNames = new ArrayList<IdnaDomainName>(domainNames);
        }

        private Builder(final IdnaDomainNameList source)
        {
            PbArguments.checkNotNull(source, "source");
            domainNames = new ArrayList<IdnaDomainName>(source.domainNames);
        }

        public int size()
        {
            return domainNames.size();
        }

        public boolean isEmpty()
        {
            return domainNames.isEmpty();
        }

        public boolean contains(final IdnaDomainName domainName)
        {
            PbArguments.checkNotNull(domainName, "domainName");
            return domainNames.contains(domainName);
        }

        // The containsIgnoreCase also contains the domain name if an equal domain
        // name in another case is part of the list
        public boolean containsIgnoreCase(final IdnaDomainName domainName)
        {
            for (final IdnaDomainName entry : domainNames)
            {
                if (entry.equalsIgnoreCase(domainName))
                {
                    return true;
                }
            }

            return false;
        }

        public boolean containsAll(final IdnaDomainNameList list)
        {
            PbArguments.checkNotNull(list, "list");
            return domainNames.containsAll(list.domainNames);
        }

        /**
         * Always appends, so ArrayList.add returns true even if an equal name is already present.
         */
        public boolean add(final IdnaDomainName domainName)
        {
            PbArguments.checkNotNull(domainName, "domainName");
            return domainNames.add(domainName);
        }

        public void add(final int index, final IdnaDomainName domainName)
        {
            PbArguments.checkNotNull(domainName, "domainName");
            domainNames.add(index, domainName);
        }

        public boolean addAll(final IdnaDomainNameList list)
        {
            PbArguments.checkNotNull(list, "list");
            return domainNames.addAll(list.domainNames);
        }

        public boolean addAll(final int index, final IdnaDomainNameList list)
        {
            PbArguments.checkNotNull(list, "list");
            return domainNames.addAll(index, list.domainNames);
        }

        /**
         * Removes only the first equal entry, case-sensitively; returns false if none matched.
         */
        public boolean remove(final IdnaDomainName domainName)
        {
            PbArguments.checkNotNull(domainName, "domainName");
            return domainNames.remove(domainName);
        }

        public IdnaDomainName remove(final int index)
        {
            return domainNames.remove(index);
        }

        /**
         * Removes every occurrence of each name in list, not one per occurrence.
         */
        public boolean removeAll(final IdnaDomainNameList list)
        {
            PbArguments.checkNotNull(list, "list");
            return domainNames.removeAll(list.domainNames);
        }

        /**
         * Keeps only names equal to some entry of list; all duplicates of a kept name stay.
         */
        public boolean retainAll(final IdnaDomainNameList list)
        {
            PbArguments.checkNotNull(list, "list");
            return domainNames.retainAll(list.domainNames);
        }

        public void clear()
        {
            domainNames.clear();
        }

        public IdnaDomainName get(final int index)
        {
            return domainNames.get(index);
        }

        public IdnaDomainName set(final int index, final IdnaDomainName domainName)
        {
            PbArguments.checkNotNull(domainName, "domainName");
            return domainNames.set(index, domainName);
        }

        public int indexOf(final IdnaDomainName domainName)
        {
            PbArguments.checkNotNull(domainName, "domainName");
            return domainNames.indexOf(domainName);
        }

        public int lastIndexOf(final IdnaDomainName domainName)
        {
            PbArguments.checkNotNull(domainName, "domainName");
            return domainNames.lastIndexOf(domainName);
        }

        /**
         * Iterators run over the live backing list, so removals through them change the builder,
         * and other builder edits during iteration make ArrayList's iterator throw
         * ConcurrentModificationException.
         */
        public Iterator<IdnaDomainName> iterator()
        {
            return domainNames.iterator();
        }

        public ListIterator<IdnaDomainName> listIterator()
        {
            return domainNames.listIterator();
        }

        public ListIterator<IdnaDomainName> listIterator(final int index)
        {
            return domainNames.listIterator(index);
        }

        /**
         * The range is copied into a new builder, so edits to either builder do not touch the
         * other.
         */
        public Builder subList(final int fromIndex, final int toIndex)
        {
            return new Builder(domainNames.subList(fromIndex, toIndex));
        }

        public String[] toArray()
        {
            final String[] result = new String[size()];
            for (int i = 0; i < result.length; ++i)
            {
                result[i] = domainNames.get(i).toString();
            }
            return result;
        }

        /**
         * Copies the current contents; the builder stays usable and later edits do not affect the
         * returned list.
         */
        public IdnaDomainNameList build()
        {
            return IdnaDomainNameList.copyOf(domainNames);
        }

        /**
         * Builds a fresh list on every call just to format it.
         */
        @Override
        public String toString()
        {
            return build().toString();
        }
    }
}
