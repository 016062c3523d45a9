/*
 * Keeps domain names in an immutable set that is sorted and deduplicated by
 * IdnaDomainName.compareTo, which is case sensitive. The mutable Builder collects names in a
 * TreeSet, and build hands them to copyOf, which freezes them into an ImmutableSortedSet. store
 * writes each name's string into a PbStore array in sorted order. restore reads the strings back
 * through Builder.restore, which validates each one with IdnaDomainName.isOk. An empty result from
 * copyOf, subSet or build is always the shared empty instance.
 */
package de.galberex.xzwo.in.dns.simplification;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

// Immutable set of domain names
// A domain name can be added only once
public final class IdnaDomainNameSet implements Iterable<IdnaDomainName>
{

    // ------------------------------------------------------------------------
    // Static
    // ------------------------------------------------------------------------
    private static final IdnaDomainNameSet EMPTY_INSTANCE = new IdnaDomainNameSet(ImmutableSortedSet.of());

    /**
     * The set cannot change after construction, so every empty result reuses this one object.
     * Compare sets with equals, not identity.
     */
    public static IdnaDomainNameSet getEmptyInstance()
    {
        return EMPTY_INSTANCE;
    }

    /**
     * Elements are ordered and deduplicated by compareTo, which is case sensitive; an empty
     * collection gives the shared empty instance.
     */
    public static IdnaDomainNameSet copyOf(final Collection<IdnaDomainName> domainNames)
    {
        PbArguments.checkNotNull(domainNames, "domainNames");

        if (domainNames.isEmpty())
        {
            return getEmptyInstance();
        }

        // Natural ordering is used. For example, input [b.de, A.de, a.de, b.de] gives [A.de, a.de,
        // b.de], because 'A' (65) sorts before 'a' (97) and the second b.de is equal by compareTo.
        return new IdnaDomainNameSet(ImmutableSortedSet.copyOf(domainNames));
    }

    /**
     * Invalid stored strings are skipped and duplicates collapse, so the set can be smaller than
     * the store.
     */
    public static IdnaDomainNameSet restore(final PbStore store)
    {
        return Builder.restore(store).build();
    }

    // ------------------------------------------------------------------------
    // Instance
    // ------------------------------------------------------------------------
    private final ImmutableSortedSet<IdnaDomainName> domainNames;

    /**
     * The constructor does not copy its argument, so callers must pass a set that is already
     * immutable and sorted.
     */
    private IdnaDomainNameSet(final ImmutableSortedSet<IdnaDomainName> domainNames)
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
        // Matching goes by compareTo, so a name that differs only in case is not found.
        return domainNames.contains(domainName);
    }

    public boolean containsAll(final IdnaDomainNameSet set)
    {
        PbArguments.checkNotNull(set, "set");
        // Both sides are compared by compareTo, so each name of the argument must occur here with
        // the same case.
        return domainNames.containsAll(set.domainNames);
    }

    /**
     * Empty sets give an empty optional instead of the NoSuchElementException that SortedSet.first
     * throws.
     */
    public PbOptional<IdnaDomainName> first()
    {
        return PbOptional.ofNullable(domainNames.isEmpty() ? null : domainNames.first());
    }

    public PbOptional<IdnaDomainName> last()
    {
        // The greatest name by compareTo. For example, b.de comes after B.de and after a.de.
        return PbOptional.ofNullable(domainNames.isEmpty() ? null : domainNames.last());
    }

    @Override
    public Iterator<IdnaDomainName> iterator()
    {
        return domainNames.iterator();
    }

    /**
     * fromElement is inclusive and toElement exclusive; ImmutableSortedSet throws
     * IllegalArgumentException if fromElement sorts after toElement.
     */
    public IdnaDomainNameSet subSet(final IdnaDomainName fromElement, final IdnaDomainName toElement)
    {
        // The bounds need not be members. For example, subSet(a.de, c.de) of [a.de, b.de, c.de]
        // gives [a.de, b.de].
        return IdnaDomainNameSet.copyOf(domainNames.subSet(fromElement, toElement));
    }

    public IdnaDomainName[] toArray()
    {
        // The array is new on each call and in sorted order, so changing it does not affect the
        // set.
        return domainNames.toArray(new IdnaDomainName[size()]);
    }

    /**
     * Values are written in sorted order, so equal sets always produce the same store.
     */
    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

        for (final IdnaDomainName domainName : domainNames)
        {
            // toString gives the stored name string, so restore can read it back.
            storeBuilder.appendValue(domainName.toString());
        }

        return storeBuilder.build();
    }

    public Builder newBuilder()
    {
        // The builder copies the elements into its own TreeSet, so editing the builder never
        // changes this set.
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        // Hash and equality come from the ImmutableSortedSet, which compares by element. Two sets
        // holding the same names are equal however they were built.
        return domainNames.hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof IdnaDomainNameSet))
        {
            return false;
        }
        final IdnaDomainNameSet other = (IdnaDomainNameSet) obj;
        if (!domainNames.equals(other.domainNames))
        {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        // The text form matches what store writes.
        return store().toString();
    }

    public static final class Builder
    {

        // ----------------------------------------------------------------------------
        // Static
        // ----------------------------------------------------------------------------
        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(final Collection<? extends IdnaDomainName> domainNames)
        {
            return new Builder(domainNames);
        }

        public static Builder copyOf(final IdnaDomainNameSet source)
        {
            // The source's elements are copied, so the source stays unchanged.
            return new Builder(source);
        }

        /**
         * Invalid stored strings are skipped; a repeated name is kept only once.
         */
        public static Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            // No capacity is given here, unlike the list builder, because a TreeSet takes none.
            final Builder builder = newInstance();

            for (final String value : store.valueStrings())
            {
                if (IdnaDomainName.isOk(value))
                {
                    // isOk has already passed at this point, so the validation repeated inside
                    // newInstance does not throw.
                    builder.add(IdnaDomainName.newInstance(value));
                }
            }

            return builder;
        }

        // ----------------------------------------------------------------------------
        // Instance
        // ----------------------------------------------------------------------------
        private final SortedSet<IdnaDomainName> domainNames;

        private Builder()
        {
            // The TreeSet uses compareTo, so "A.de" and "a.de" are different entries and a null
            // element fails.
            domainNames = new TreeSet<IdnaDomainName>();
        }

        private Builder(final Collection<? extends IdnaDomainName> domainNames)
        {
            PbArguments.checkNotNull(domainNames, "domainNames");
            // Copies and sorts the collection; duplicates in it are dropped.
            this.domainNames = new TreeSet<IdnaDomainName>(domainNames);
        }

        private Builder(final IdnaDomainNameSet source)
        {
            PbArguments.checkNotNull(source, "source");
            domainNames = new TreeSet<IdnaDomainName>(source.domainNames);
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
            // Unlike the set's own contains, this rejects a null argument through checkNotNull.
            return domainNames.contains(domainName);
        }

        public boolean containsAll(final IdnaDomainNameSet set)
        {
            PbArguments.checkNotNull(set, "set");
            return domainNames.containsAll(set.domainNames);
        }

        public boolean add(final IdnaDomainName domainName)
        {
            PbArguments.checkNotNull(domainName, "domainName");
            // Returns false if an equal name is already present.
            return domainNames.add(domainName);
        }

        public boolean addAll(final IdnaDomainNameSet set)
        {
            PbArguments.checkNotNull(set, "set");
            // Returns true when at least one name was not yet present.
            return domainNames.addAll(set.domainNames);
        }

        public boolean remove(final IdnaDomainName domainName)
        {
            PbArguments.checkNotNull(domainName, "domainName");
            // Removal matches by compareTo, so a name in another case stays.
            return domainNames.remove(domainName);
        }

        public boolean removeAll(final IdnaDomainNameSet set)
        {
            PbArguments.checkNotNull(set, "set");
            // Returns true if any name was removed.
            return domainNames.removeAll(set.domainNames);
        }

        public boolean retainAll(final IdnaDomainNameSet set)
        {
            PbArguments.checkNotNull(set, "set");
            // Keeps only names that also occur in the argument, compared by compareTo. An empty
            // argument clears the builder.
            return domainNames.retainAll(set.domainNames);
        }

        public void clear()
        {
            domainNames.clear();
        }

        public PbOptional<IdnaDomainName> first()
        {
            // Empty sets give an empty optional instead of the exception TreeSet.first throws.
            return PbOptional.ofNullable(domainNames.isEmpty() ? null : domainNames.first());
        }

        public PbOptional<IdnaDomainName> last()
        {
            // Mirrors first: an empty builder gives an empty optional instead of an exception.
            return PbOptional.ofNullable(domainNames.isEmpty() ? null : domainNames.last());
        }

        public Iterator<IdnaDomainName> iterator()
        {
            // The iterator is live over the TreeSet. Changing the builder while iterating makes it
            // throw ConcurrentModificationException.
            return domainNames.iterator();
        }

        public IdnaDomainName[] toArray()
        {
            // Gives a sorted snapshot that later changes to the builder do not touch.
            return domainNames.toArray(new IdnaDomainName[size()]);
        }

        /**
         * Makes a new immutable sorted copy on each call; an empty builder gives the shared empty
         * instance.
         */
        public IdnaDomainNameSet build()
        {
            // The TreeSet is already sorted by compareTo, so the immutable copy keeps the same
            // order and elements.
            return IdnaDomainNameSet.copyOf(domainNames);
        }

        @Override
        public String toString()
        {
            // Builds a full immutable set on each call just to produce the text form.
            return build().toString();
        }
    }
}
