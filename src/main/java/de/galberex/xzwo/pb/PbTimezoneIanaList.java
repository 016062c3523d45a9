/*
 * Keeps an immutable, ordered list of IANA timezone values on top of PbBaseArrayList, with a
 * mutable Builder for assembly. Empty input to copyOf() yields one shared empty instance. The
 * copyOfImpl and copyToBuilderImpl hooks let base-class operations create lists and builders of
 * this concrete type. Each timezone is stored as its string form in an array store. restore()
 * parses those strings back in order and drops any that PbTimezone.Iana.fromString does not
 * recognize.
 */
package de.galberex.xzwo.pb;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTimezone;

public final class PbTimezoneIanaList extends
        PbBaseArrayList<PbTimezone.Iana, PbTimezoneIanaList.Builder, PbTimezoneIanaList>
{
    private static final PbTimezoneIanaList EMPTY_INSTANCE = new PbTimezoneIanaList(ImmutableList.<PbTimezone.Iana> of());

    public static PbTimezoneIanaList getEmptyInstance()
    {
        return EMPTY_INSTANCE;
    }

    public static PbTimezoneIanaList copyOf(Collection<PbTimezone.Iana> collection)
    {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty())
        {
            return getEmptyInstance();
        }
        return new PbTimezoneIanaList(ImmutableList.copyOf(collection));
    }

    public static PbTimezoneIanaList restore(PbStore store)
    {
        return Builder.restore(store).build();
    }

    private PbTimezoneIanaList(ImmutableList<PbTimezone.Iana> list)
    {
        super(list);
        return;
    }

    /**
     * Writes one string per element, in list order; restore() reads these back through
     * PbTimezone.Iana.fromString.
     */
    public PbStore store()
    {
        PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        for (PbTimezone.Iana timezone : list)
        {
            storeBuilder.appendValue(timezone.toString());
        }
        return storeBuilder.build();
    }

    @Override
    public PbTimezone.Iana[] toArray()
    {
        return list.toArray(new PbTimezone.Iana[this.size()]);
    }

    @Override
    public String toString()
    {
        return this.store().toString();
    }

    /**
     * Wraps the given list directly, even when it is empty, instead of returning the shared empty
     * instance.
     */
    @Override
    protected PbTimezoneIanaList copyOfImpl(List<PbTimezone.Iana> list)
    {
        return new PbTimezoneIanaList(ImmutableList.copyOf(list));
    }

    @Override
    protected PbTimezoneIanaList.Builder copyToBuilderImpl(ImmutableList<PbTimezone.Iana> list)
    {
        return new PbTimezoneIanaList.Builder(list);
    }

    public static final class Builder extends
            PbBaseArrayList.Builder<PbTimezone.Iana, PbTimezoneIanaList, PbTimezoneIanaList.Builder>
    {
        public static PbTimezoneIanaList.Builder newInstance()
        {
            return new PbTimezoneIanaList.Builder();
        }

        public static PbTimezoneIanaList.Builder newInstance(int initialCapacity)
        {
            return new PbTimezoneIanaList.Builder(initialCapacity);
        }

        public static PbTimezoneIanaList.Builder copyOf(Collection<PbTimezone.Iana> collection)
        {
            return new PbTimezoneIanaList.Builder(collection);
        }

        public static PbTimezoneIanaList.Builder copyOf(PbTimezoneIanaList source)
        {
            return new PbTimezoneIanaList.Builder(source);
        }

        /**
         * The store length is only a capacity hint, because strings without a recognized timezone
         * are skipped. For example, a store of three strings whose middle one is unrecognized
         * restores to a two-element list. The other two keep their original order.
         */
        public static PbTimezoneIanaList.Builder restore(PbStore store)
        {
            PbArguments.checkNotNull(store, "store");
            PbTimezoneIanaList.Builder builder = newInstance(store.length());
            for (String timezoneString : store.valueStrings())
            {
                PbOptional<PbTimezone.Iana> timezone = PbTimezone.Iana.fromString(timezoneString);
                // An absent result is the only failure handled here; the entry is dropped without
                // any error.
                if (!timezone.isPresent())
                {
                    continue;
                }
                builder.add(timezone.get());
            }
            return builder;
        }

        private Builder()
        {
            super();
            return;
        }

        private Builder(int initialCapacity)
        {
            super(initialCapacity);
            return;
        }

        private Builder(Collection<PbTimezone.Iana> collection)
        {
            super(collection);
            return;
        }

        private Builder(PbTimezoneIanaList source)
        {
            super(source);
            return;
        }

        @Override
        public PbTimezone.Iana[] toArray()
        {
            return list.toArray(new PbTimezone.Iana[this.size()]);
        }

        /**
         * Builds an immutable list first, so each call copies the builder's current contents.
         */
        public PbStore store()
        {
            return this.build().store();
        }

        @Override
        protected PbTimezoneIanaList.Builder copyOfImpl(List<PbTimezone.Iana> list)
        {
            return PbTimezoneIanaList.Builder.copyOf(list);
        }

        @Override
        protected PbTimezoneIanaList copyToListImpl(ArrayList<PbTimezone.Iana> list)
        {
            return PbTimezoneIanaList.copyOf(list);
        }
    }
}
