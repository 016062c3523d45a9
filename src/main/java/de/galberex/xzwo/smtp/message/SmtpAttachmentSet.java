/*
 * Keeps attachment options in an immutable sorted set ordered by SmtpAttachmentOptions.compareTo,
 * and converts the whole set to and from a PbStore with one nested store per element. Empty inputs
 * map to one shared empty instance. The nested Builder hands its TreeSet to copyOf when building.
 */
package de.galberex.xzwo.smtp.message;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.sets.PbBaseTreeSet;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

public final class SmtpAttachmentSet extends PbBaseTreeSet<SmtpAttachmentOptions, SmtpAttachmentSet.Builder, SmtpAttachmentSet> {

    private static final SmtpAttachmentSet EMPTY_INSTANCE = new SmtpAttachmentSet(ImmutableSortedSet.of());

    public static SmtpAttachmentSet getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * ImmutableSortedSet.copyOf uses natural ordering, so elements with equal store(false) text
     * are kept only once. Example: two options with the same file name and no other settings
     * collapse to one element.
     */
    public static SmtpAttachmentSet copyOf(Collection<SmtpAttachmentOptions> collection) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        return new SmtpAttachmentSet(ImmutableSortedSet.copyOf(collection));
    }

    /**
     * copyOfSorted keeps the comparator of the given set instead of using natural ordering.
     */
    public static SmtpAttachmentSet copyOf(SortedSet<SmtpAttachmentOptions> collection) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        return new SmtpAttachmentSet(ImmutableSortedSet.copyOfSorted(collection));
    }

    public static SmtpAttachmentSet restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private SmtpAttachmentSet(ImmutableSortedSet<SmtpAttachmentOptions> set) {
        super(set);
    }

    /**
     * Elements are written at indexes 0 to size()-1 in sorted order, each with store(false), so
     * fields at their defaults are left out.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        for (SmtpAttachmentOptions attachement : set) {
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), attachement.store(false));
        }
        return storeBuilder.build();
    }

    @Override
    public SmtpAttachmentOptions[] toArray() {
        return set.toArray(new SmtpAttachmentOptions[size()]);
    }

    @Override
    public String toString() {
        return this.store().toString();
    }

    @Override
    protected SmtpAttachmentSet copyOfImpl(ImmutableSortedSet<SmtpAttachmentOptions> set) {
        return new SmtpAttachmentSet(set);
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableSortedSet<SmtpAttachmentOptions> set) {
        return new Builder(set);
    }

    public static final class Builder extends PbBaseTreeSet.Builder<SmtpAttachmentOptions, SmtpAttachmentSet, Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(Collection<SmtpAttachmentOptions> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(SortedSet<SmtpAttachmentOptions> source) {
            return new Builder(source);
        }

        public static Builder copyOf(SmtpAttachmentSet source) {
            return new Builder(source);
        }

        /**
         * Each nested store is restored on its own. One that throws PbRestorationException is
         * dropped while the rest are still added, so the result can hold fewer elements than the
         * store.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            for (PbStore subStore : store.stores()) {
                try {
                    builder.add(SmtpAttachmentOptions.restore(subStore));
                } catch (PbRestorationException ex) {
                    // fail silently
                }
            }
            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(Collection<SmtpAttachmentOptions> collection) {
            super(collection);
        }

        private Builder(SortedSet<SmtpAttachmentOptions> source) {
            super(source);
        }

        private Builder(SmtpAttachmentSet source) {
            super(source);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public SmtpAttachmentOptions[] toArray() {
            return set.toArray(new SmtpAttachmentOptions[size()]);
        }

        @Override
        protected SmtpAttachmentSet copyOfImpl(TreeSet<SmtpAttachmentOptions> set) {
            return SmtpAttachmentSet.copyOf(set);
        }

    }

}
