/*
 * Holds an ordered, immutable sequence of ACME challenges and converts it to and from the store
 * form and JSON arrays. The static factories go either through the private constructor or through
 * the Builder. of and copyOf return one shared empty instance for empty input. restore and
 * fromJson build each element with AcmeChallenge, which picks the subclass from the element's type
 * field. restore drops elements that fail, while fromJson stops at the first failing element and
 * throws. copyToBuilderImpl and copyToListImpl wrap a list into a Builder and a Builder's contents
 * back into a list.
 */
package de.galberex.acme.protocol;

import com.google.common.annotations.GwtIncompatible;
import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.base.JsonArray;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;
import de.galberex.xzwo.iri.Iri;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Immutable list of challenges. Empty input always returns the shared EMPTY_INSTANCE.
 */
public final class AcmeChallengeList
        extends PbBaseArrayList<AcmeChallenge, AcmeChallengeList.Builder, AcmeChallengeList> {

    /**
     * of, copyOf and copyToListImpl hand this out for empty input, but copyOfImpl does not, so an
     * empty list need not be this object.
     */
    private static final AcmeChallengeList EMPTY_INSTANCE = new AcmeChallengeList(ImmutableList.of());

    public static AcmeChallengeList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static AcmeChallengeList of(final AcmeChallenge... elements) {
        PbArguments.checkNotNull(elements, "elements");

        if (elements.length == 0) {
            return getEmptyInstance();
        }

        // ImmutableList.copyOf throws NullPointerException if any element is null, so a list never
        // holds null challenges.
        return new AcmeChallengeList(ImmutableList.copyOf(elements));
    }

    public static AcmeChallengeList copyOf(final Collection<AcmeChallenge> collection) {
        PbArguments.checkNotNull(collection, "collection");

        if (collection.isEmpty()) {
            return getEmptyInstance();
        }

        return new AcmeChallengeList(ImmutableList.copyOf(collection));
    }

    /**
     * Never throws for bad elements: they are skipped during restore, so two stored challenges
     * with one broken gives a list of one.
     */
    public static AcmeChallengeList restore(final PbStore store) {
        return AcmeChallengeList.Builder.restore(store).build();
    }

    @GwtIncompatible
    public static AcmeChallengeList fromJson(final JsonArray jsonArray) throws PbConversionException {
        return AcmeChallengeList.Builder.fromJson(jsonArray).build();
    }

    private AcmeChallengeList(final ImmutableList<AcmeChallenge> list) {
        super(list);
    }

    /**
     * Matches on URL equality only. Duplicate URLs are not rejected anywhere in this class.
     */
    public boolean containsUrl(final Iri challengeUrl) {
        PbArguments.checkNotNull(challengeUrl, "challengeUrl");

        // Linear scan that returns on the first URL match; an empty list always answers false.
        for (final AcmeChallenge element : list) {
            if (element.getUrl().equals(challengeUrl)) {
                return true;
            }
        }

        return false;
    }

    public PbStore store(final boolean includeDefaults) {
        // The list itself is written as a store of substores only, one per challenge, with no
        // top-level values.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        int index = 0;

        for (final AcmeChallenge element : list) {
            // Each element is stored under an index address derived from the list size, and is
            // restored in store iteration order.
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), element.store(includeDefaults));
        }

        return storeBuilder.build();
    }

    public JsonArray toJson(final boolean includeDefaults) {
        // Sized to the list up front, since exactly one JSON object is added per challenge.
        final JsonArray.Builder builder = JsonArray.Builder.newInstance(list.size());

        for (final AcmeChallenge element : list) {
            builder.add(element.toJson(includeDefaults));
        }

        return builder.build();
    }

    @Override
    public AcmeChallenge[] toArray() {
        // The array is sized to the list, so toArray fills it and returns that same array.
        return list.toArray(new AcmeChallenge[size()]);
    }

    /**
     * Renders through the store form, with defaults left out.
     */
    @Override
    public String toString() {
        return store(false).toString();
    }

    @Override
    protected AcmeChallengeList copyOfImpl(final List<AcmeChallenge> list) {
        // Always allocates, even for an empty input list.
        return new AcmeChallengeList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableList<AcmeChallenge> list) {
        // The new builder starts from the given elements and can be changed without affecting this
        // list.
        return new AcmeChallengeList.Builder(list);
    }

    public static final class Builder
            extends PbBaseArrayList.Builder<AcmeChallenge, AcmeChallengeList, AcmeChallengeList.Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(final int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(final Collection<AcmeChallenge> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(final AcmeChallengeList source) {
            return new Builder(source);
        }

        /**
         * Substores that fail to restore are skipped silently, so the result can be shorter than
         * the input and does not signal any loss. The capacity is only a hint, taken from the
         * count of values rather than substores.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance(store.values().size());

            // Only substores are read; plain values at the top level of the store are ignored.
            for (final PbStore substore : store.stores()) {
                try {
                    builder.add(AcmeChallenge.restore(substore));
                } catch (PbRestorationException e) {
                    continue;
                }
            }

            return builder;
        }

        @GwtIncompatible
        public static Builder fromJson(final JsonArray jsonArray) throws PbConversionException {
            PbArguments.checkNotNull(jsonArray, "jsonArray");

            // Capacity matches the array length, since each array entry adds one challenge or
            // aborts.
            final Builder builder = newInstance(jsonArray.size());

            for (int i = 0; i < jsonArray.size(); ++i) {
                // Elements keep their JSON array order.
                builder.add(AcmeChallenge.fromJson(jsonArray.getObject2(i)));
            }

            return builder;
        }

        private Builder() {
            //nop
        }

        private Builder(final int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(final Collection<AcmeChallenge> collection) {
            super(collection);
        }

        private Builder(final AcmeChallengeList source) {
            super(source);
        }

        @Override
        public AcmeChallenge[] toArray() {
            return list.toArray(new AcmeChallenge[size()]);
        }

        public PbStore store(final boolean includeDefaults) {
            // Builds a fresh list on each call, so repeated calls repeat the copy.
            return build().store(includeDefaults);
        }

        @Override
        protected Builder copyOfImpl(final List<AcmeChallenge> list) {
            // Returns a separate builder, so later changes to either builder do not affect the
            // other.
            return Builder.copyOf(list);
        }

        @Override
        protected AcmeChallengeList copyToListImpl(final ArrayList<AcmeChallenge> list) {
            // Going through AcmeChallengeList.copyOf means an empty builder yields the shared
            // empty instance.
            return AcmeChallengeList.copyOf(list);
        }
    }
}
