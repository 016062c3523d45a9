/*
 * Holds an immutable, ordered list of certificate usage flags and converts it two ways: to and
 * from a PbStore array of strings, and to and from a PbFlagSet of CertCertificateUsageFlag. The
 * outer restore and fromXzwo factories fill the nested Builder and call build(), while of and
 * copyOf wrap a Guava ImmutableList directly. Empty input to of or copyOf yields one shared empty
 * instance. Storing writes each flag's toString value, and restoring parses those strings back
 * with fromString.
 */
package de.galberex.anfe_ipcx.xzwo.cert;

import com.google.common.collect.ImmutableList;

import de.galberex.cert.CertCertificateUsageFlag;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreValue;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxCertCertificateUsageFlagSet
    extends
    PbBaseArrayList<AnfeIpcxCertCertificateUsageFlag,
        AnfeIpcxCertCertificateUsageFlagSet.Builder,
        AnfeIpcxCertCertificateUsageFlagSet>
{
    /**
     * Returned by of and copyOf whenever their input is empty, so all empty results from those
     * paths are the same object.
     */
    private static final AnfeIpcxCertCertificateUsageFlagSet EMPTY_INSTANCE =
        new AnfeIpcxCertCertificateUsageFlagSet(ImmutableList.of());

    public static AnfeIpcxCertCertificateUsageFlagSet getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static AnfeIpcxCertCertificateUsageFlagSet of(AnfeIpcxCertCertificateUsageFlag ... elements) {
        PbArguments.checkNotNull(elements, "elements");
        // A null array is rejected before the length test; otherwise the elements are copied, so
        // later writes to the caller's array do not reach the list, and Guava's copyOf throws on a
        // null element.
        if (elements.length == 0) {
            return getEmptyInstance();
        }
        return new AnfeIpcxCertCertificateUsageFlagSet(ImmutableList.copyOf(elements));
    }

    public static AnfeIpcxCertCertificateUsageFlagSet
        copyOf(Collection<AnfeIpcxCertCertificateUsageFlag> collection)
    {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        return new AnfeIpcxCertCertificateUsageFlagSet(ImmutableList.copyOf(collection));
    }

    /**
     * Goes through Builder.restore, so strings that do not parse are dropped rather than causing a
     * failure.
     */
    public static AnfeIpcxCertCertificateUsageFlagSet restore(PbStore store) {
        return Builder.restore(store).build();
    }

    public static AnfeIpcxCertCertificateUsageFlagSet fromXzwo(PbFlagSet<CertCertificateUsageFlag> source) {
        return Builder.fromXzwo(source).build();
    }

    private AnfeIpcxCertCertificateUsageFlagSet(ImmutableList<AnfeIpcxCertCertificateUsageFlag> list) {
        super(list);
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        // Writes flags in list order, which is the order Builder.restore reads them back.
        for (final AnfeIpcxCertCertificateUsageFlag element : list) {
            storeBuilder.appendValue(element.toString());
        }
        return storeBuilder.build();
    }

    public PbFlagSet<CertCertificateUsageFlag> toXzwo() {
        // Starts from the empty set and reassigns it with each addKnownFlags result, so every
        // flag's mapped type is kept; with no flags the empty set itself is returned.
        PbFlagSet<CertCertificateUsageFlag> set = PbFlagSet.getEmptyInstance();
        for (final AnfeIpcxCertCertificateUsageFlag flag : this) {
            set = set.addKnownFlags(flag.getXzwoType());
        }
        return set;
    }

    @Override
    public AnfeIpcxCertCertificateUsageFlag[] toArray() {
        // An array of exactly size() lets the list fill it in place instead of allocating a second
        // one.
        return list.toArray(new AnfeIpcxCertCertificateUsageFlag[size()]);
    }

    @Override
    public String toString() {
        return store().toString();
    }

    @Override
    protected AnfeIpcxCertCertificateUsageFlagSet copyOfImpl(List<AnfeIpcxCertCertificateUsageFlag> list) {
        return new AnfeIpcxCertCertificateUsageFlagSet(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableList<AnfeIpcxCertCertificateUsageFlag> list) {
        return new Builder(list);
    }

    public static final class Builder
        extends PbBaseArrayList.Builder<AnfeIpcxCertCertificateUsageFlag,
            AnfeIpcxCertCertificateUsageFlagSet,
            AnfeIpcxCertCertificateUsageFlagSet.Builder>
    {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(Collection<AnfeIpcxCertCertificateUsageFlag> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(AnfeIpcxCertCertificateUsageFlagSet source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            // Sizes the builder to the store length, then parses each value with fromString and
            // adds only present results; for example, a store of three strings where one does not
            // parse gives a builder of two flags in store order.
            final Builder builder = newInstance(store.length());
            for (final PbStoreValue value : store.asManagedOrUnmanaged().values()) {
                final PbOptional<AnfeIpcxCertCertificateUsageFlag> element =
                    AnfeIpcxCertCertificateUsageFlag.fromString(value.getValue());
                if (element.isPresent()) {
                    builder.add(element.get());
                }
            }
            return builder;
        }

        public static Builder fromXzwo(PbFlagSet<CertCertificateUsageFlag> source) {
            PbArguments.checkNotNull(source, "xzwoObject");
            final Builder builder = newInstance();
            // Maps each known flag through fromXzwoType, keeping the order getKnownFlags returns.
            for (final CertCertificateUsageFlag type : source.getKnownFlags()) {
                builder.add(AnfeIpcxCertCertificateUsageFlag.fromXzwoType(type));
            }
            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(Collection<AnfeIpcxCertCertificateUsageFlag> collection) {
            super(collection);
        }

        private Builder(AnfeIpcxCertCertificateUsageFlagSet source) {
            super(source);
        }

        @Override
        public AnfeIpcxCertCertificateUsageFlag[] toArray() {
            return list.toArray(new AnfeIpcxCertCertificateUsageFlag[size()]);
        }

        /**
         * Builds a new list on every call, so the store reflects the builder's contents at that
         * moment.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        protected Builder copyOfImpl(List<AnfeIpcxCertCertificateUsageFlag> list) {
            // Resolves to Builder.copyOf(Collection), starting a new builder from the given list.
            return copyOf(list);
        }

        @Override
        protected AnfeIpcxCertCertificateUsageFlagSet copyToListImpl(ArrayList<AnfeIpcxCertCertificateUsageFlag> list) {
            // Goes through the outer copyOf, so an empty builder produces the shared empty
            // instance.
            return AnfeIpcxCertCertificateUsageFlagSet.copyOf(list);
        }
    }
}
