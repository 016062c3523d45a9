/*
 * Holds an immutable, ordered list of TelMatchPatternSegmentRest values and converts it to and
 * from JSON arrays and TelMatchPatternSegmentList, handing each element to
 * TelMatchPatternSegmentRest. The Builder is where lists are assembled: the static factories and
 * both converters fill a Builder and then call build. The base class PbBaseArrayList moves between
 * list and Builder through the copyOfImpl, copyToBuilderImpl and copyToListImpl hooks overridden
 * here. When a Builder is built, the result passes through copyOf, so an empty result is the
 * shared EMPTY_INSTANCE.
 */
package de.galberex.anfe.rest.objects.telephony_rewrites;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.lists.PbBaseArrayList;
import de.galberex.xzwo.tel.match.TelMatchPatternSegment;
import de.galberex.xzwo.tel.match.TelMatchPatternSegmentList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Immutable list of segments with a matching Builder; all empty results share one instance.
 */
public final class TelMatchPatternSegmentListRest extends PbBaseArrayList<TelMatchPatternSegmentRest, TelMatchPatternSegmentListRest.Builder, TelMatchPatternSegmentListRest> {

    /**
     * Uses the private constructor directly, because copyOf itself returns this field for empty
     * input.
     */
    private static final TelMatchPatternSegmentListRest EMPTY_INSTANCE = new TelMatchPatternSegmentListRest(ImmutableList.of());

    public static TelMatchPatternSegmentListRest getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Empty input returns the shared empty instance rather than a new object, so identity checks
     * against it hold.
     */
    public static TelMatchPatternSegmentListRest copyOf(Collection<TelMatchPatternSegmentRest> collection) {
        PbArguments.checkNotNull(collection, "collection");

        if (collection.isEmpty()) {
            return getEmptyInstance();
        }

        // ImmutableList.copyOf takes a snapshot, so later changes to the caller's collection do
        // not reach this list; it also rejects null elements.
        return new TelMatchPatternSegmentListRest(ImmutableList.copyOf(collection));
    }

    /**
     * Non-object array elements are skipped; see Builder.fromJson.
     */
    public static TelMatchPatternSegmentListRest fromJson(JsonArray json) {
        // Parsing happens only in Builder.fromJson, and this method just freezes its result.
        return Builder.fromJson(json).build();
    }

    public static TelMatchPatternSegmentListRest fromTelMatchPatternSegmentList(TelMatchPatternSegmentList telMatchPatternSegmentList) {
        return Builder.fromTelMatchPatternSegmentList(telMatchPatternSegmentList).build();
    }

    private TelMatchPatternSegmentListRest(ImmutableList<TelMatchPatternSegmentRest> list) {
        super(list);
    }

    /**
     * Serialises segments in list order; order is kept because segments are matched in sequence.
     */
    public JsonArray toJson() {
        final JsonArray.Builder builder = JsonArray.Builder.newInstance();

        // list is the ImmutableList held by the base class; the JSON array follows its order.
        for (final TelMatchPatternSegmentRest segment : list) {
            builder.add(segment.toJson());
        }

        return builder.build();
    }

    public TelMatchPatternSegmentList toTelMatchPatternSegmentList() {
        final TelMatchPatternSegmentList.Builder builder = TelMatchPatternSegmentList.Builder.newInstance();

        for (final TelMatchPatternSegmentRest segment : list) {
            // Each segment converts itself through toTelMatchPatternSegment, and the builder keeps
            // the same order.
            builder.add(segment.toTelMatchPatternSegment());
        }

        return builder.build();
    }

    @Override
    public TelMatchPatternSegmentRest[] toArray() {
        // The array is sized to the list, so toArray fills it in place and returns a typed array
        // rather than Object[].
        return list.toArray(new TelMatchPatternSegmentRest[this.size()]);
    }

    /**
     * Uses the JSON form, so the cost grows with list size.
     */
    @Override
    public String toString() {
        return toJson().toString();
    }

    @Override
    protected TelMatchPatternSegmentListRest copyOfImpl(List<TelMatchPatternSegmentRest> list) {
        // Hook used by the base class to wrap a plain List; the list is copied into an
        // ImmutableList before wrapping.
        return new TelMatchPatternSegmentListRest(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableList<TelMatchPatternSegmentRest> list) {
        // Hook that starts a mutable Builder seeded with this list's elements, as used when a list
        // is edited through its builder.
        return new Builder(list);
    }

    public static final class Builder extends PbBaseArrayList.Builder<TelMatchPatternSegmentRest, TelMatchPatternSegmentListRest, TelMatchPatternSegmentListRest.Builder> {

        public static TelMatchPatternSegmentListRest.Builder newInstance() {
            return new TelMatchPatternSegmentListRest.Builder();
        }

        public static TelMatchPatternSegmentListRest.Builder newInstance(int initialCapacity) {
            return new TelMatchPatternSegmentListRest.Builder(initialCapacity);
        }

        public static TelMatchPatternSegmentListRest.Builder copyOf(Collection<TelMatchPatternSegmentRest> collection) {
            return new TelMatchPatternSegmentListRest.Builder(collection);
        }

        public static TelMatchPatternSegmentListRest.Builder copyOf(TelMatchPatternSegmentListRest source) {
            return new TelMatchPatternSegmentListRest.Builder(source);
        }

        /**
         * Capacity is sized to the whole array, but elements that are not objects are skipped
         * without error, so the result can be shorter.
         */
        public static TelMatchPatternSegmentListRest.Builder fromJson(JsonArray json) {
            PbArguments.checkNotNull(json, "json");

            final TelMatchPatternSegmentListRest.Builder builder = TelMatchPatternSegmentListRest.Builder.newInstance(json.size());

            for (int i = 0; i < json.size(); i++) {
                PbOptional<JsonObject> jsonObject = json.getObject(i);

                if (jsonObject.isPresent()) {
                    // Each object is parsed by TelMatchPatternSegmentRest.fromJson, where missing
                    // fields keep the segment defaults.
                    builder.add(TelMatchPatternSegmentRest.fromJson(jsonObject.get()));
                }
            }

            // The builder is returned unbuilt so callers can add or change segments before calling
            // build.
            return builder;
        }

        /**
         * Converts each segment in iteration order, keeping sequence.
         */
        public static TelMatchPatternSegmentListRest.Builder fromTelMatchPatternSegmentList(TelMatchPatternSegmentList telMatchPatternSegmentList) {
            PbArguments.checkNotNull(telMatchPatternSegmentList, "telMatchPatternSegmentList");

            final Builder builder = TelMatchPatternSegmentListRest.Builder.newInstance();

            for (final TelMatchPatternSegment segment : telMatchPatternSegmentList) {
                // A DIGITS segment with no digits comes back from this conversion typed as ANY.
                builder.add(TelMatchPatternSegmentRest.fromTelMatchPatternSegment(segment));
            }

            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(Collection<TelMatchPatternSegmentRest> collection) {
            super(collection);
        }

        private Builder(TelMatchPatternSegmentListRest source) {
            super(source);
        }

        @Override
        public TelMatchPatternSegmentRest[] toArray() {
            return list.toArray(new TelMatchPatternSegmentRest[this.size()]);
        }

        @Override
        protected TelMatchPatternSegmentListRest.Builder copyOfImpl(List<TelMatchPatternSegmentRest> list) {
            // Copying goes through Builder.copyOf(Collection), which passes the list to the base
            // builder constructor.
            return TelMatchPatternSegmentListRest.Builder.copyOf(list);
        }

        @Override
        protected TelMatchPatternSegmentListRest copyToListImpl(ArrayList<TelMatchPatternSegmentRest> list) {
            // Because building goes through copyOf, a builder holding no segments yields the
            // shared empty instance rather than a new object.
            return TelMatchPatternSegmentListRest.copyOf(list);
        }
    }
}
