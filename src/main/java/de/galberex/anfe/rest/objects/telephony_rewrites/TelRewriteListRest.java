/*
 * Holds an immutable list of TelRewriteRest entries and converts it to and from the domain
 * TelRewriteList, a JSON array and the AnfeIpcxTelRewriteList struct. The inbound paths
 * (fromTelRewriteList, fromJson, fromIpcxStruct) fill a Builder one entry at a time and then call
 * build. The outbound paths walk the held list. Both IPCX conversions pass through the JSON array,
 * so toJson and fromJson set the data shape for the struct as well. copyOf hands back one shared
 * instance for every empty collection.
 */
package de.galberex.anfe.rest.objects.telephony_rewrites;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.lists.PbBaseArrayList;
import de.galberex.xzwo.tel.rewrite.TelRewrite;
import de.galberex.xzwo.tel.rewrite.TelRewriteList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.dial_string_rewriting.AnfeIpcxTelRewriteList;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStoreOptions;

public final class TelRewriteListRest extends PbBaseArrayList<TelRewriteRest, TelRewriteListRest.Builder, TelRewriteListRest> {

    /**
     * Shared result for each empty list that copyOf returns, so an empty list never allocates a
     * new instance.
     */
    private static final TelRewriteListRest EMPTY_INSTANCE = new TelRewriteListRest(ImmutableList.<TelRewriteRest>of());

    public static TelRewriteListRest getEmptyInstance() { return EMPTY_INSTANCE; }

    public static TelRewriteListRest copyOf(final Collection<TelRewriteRest> collection) {

        PbArguments.checkNotNull(collection, "collection");

        // An empty input gives the shared EMPTY_INSTANCE. Any other input is copied into an
        // ImmutableList, so later changes to the caller's collection do not reach this list.
        if (collection.isEmpty()) { return getEmptyInstance(); }
        else                      { return new TelRewriteListRest(ImmutableList.copyOf(collection)); }
    }

    public static TelRewriteListRest fromTelRewriteList(final TelRewriteList telRewriteList) {
        return TelRewriteListRest.Builder.fromTelRewriteList(telRewriteList).build();
    }

    public static TelRewriteListRest fromJson(final JsonArray json) {
        // Builder.fromJson rejects a null array and skips elements that are not objects, so this
        // never returns null.
        return TelRewriteListRest.Builder.fromJson(json).build();
    }

    private TelRewriteListRest(final ImmutableList<TelRewriteRest> list) {
        super(list);
    }

    public JsonArray toJson() {

        final JsonArray.Builder builder = JsonArray.Builder.newInstance();

        // The position counts up from 0 in iteration order, so the array keeps the list order; for
        // example, the third entry lands at position 2.
        int index = 0;

        for (final TelRewriteRest telRewriteRest : list) {
            builder.setObject(index++, telRewriteRest.toJson());
        }

        return builder.build();
    }

    public TelRewriteList toTelRewriteList() {

        final TelRewriteList.Builder listBuilder = TelRewriteList.Builder.newInstance();

        for (final TelRewriteRest telRewriteRest : this) {

            // buildRewrite can yield no rewrite, and such entries are dropped. With 3 entries of
            // which one yields nothing, the resulting TelRewriteList holds 2.
            final PbOptional<TelRewrite> telRewriteOptional = telRewriteRest.buildRewrite();

            if (telRewriteOptional.isPresent()) {
                listBuilder.add(telRewriteOptional.get());
            }
        }

        return listBuilder.build();
    }

    @Override
    public TelRewriteRest[] toArray() {
        // The array is sized to the list, so toArray fills this array directly instead of
        // allocating another.
        return list.toArray(new TelRewriteRest[size()]);
    }

    @Override
    public String toString() {
        // The text form is the JSON array text, the same content that toJson sends.
        return toJson().toString();
    }

    @Override
    protected TelRewriteListRest copyOfImpl(final List<TelRewriteRest> list) {
        // Copies into an ImmutableList, so a list built through the base class is unaffected by
        // later changes to the passed list.
        return new TelRewriteListRest(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableList<TelRewriteRest> list) {
        return new Builder(list);
    }

    public static final class Builder extends PbBaseArrayList.Builder<TelRewriteRest, TelRewriteListRest, Builder> {

        public static Builder newInstance() { return new Builder(); }

        public static Builder newInstance(final int initialCapacity) { return new Builder(initialCapacity); }

        public static Builder copyOf(final Collection<TelRewriteRest> collection) { return new Builder(collection); }

        public static Builder copyOf(final TelRewriteListRest source) { return new Builder(source); }

        public static Builder fromTelRewriteList(final TelRewriteList telRewriteList) {

            // A null source list is rejected here, before any builder is created.
            PbArguments.checkNotNull(telRewriteList, "telRewriteList");

            final Builder builder = Builder.newInstance();

            // Every domain rewrite becomes one REST entry, in iteration order. Unlike
            // toTelRewriteList, nothing is dropped in this direction.
            for (final TelRewrite telRewrite : telRewriteList) {
                builder.add(TelRewriteRest.fromTelRewrite(telRewrite));
            }

            return builder;
        }

        public static TelRewriteListRest.Builder fromJson(final JsonArray json) {

            PbArguments.checkNotNull(json, "json");

            final TelRewriteListRest.Builder builder = TelRewriteListRest.Builder.newInstance();

            for (int i = 0; i < json.size(); i++) {

                final PbOptional<JsonObject> objectOptional = json.getObject(i);

                // Elements for which getObject yields nothing are skipped. For example, an array
                // of object, number, object gives two entries.
                if (objectOptional.isPresent()) {
                    builder.add(TelRewriteRest.fromJson(objectOptional.get()));
                }
            }

            return builder;
        }

        private Builder() { }

        private Builder(final int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(final Collection<TelRewriteRest> collection) {
            super(collection);
        }

        private Builder(final TelRewriteListRest source) {
            super(source);
        }

        @Override
        public TelRewriteRest[] toArray() {
            return list.toArray(new TelRewriteRest[size()]);
        }

        @Override
        protected TelRewriteListRest.Builder copyOfImpl(final List<TelRewriteRest> list) {
            return TelRewriteListRest.Builder.copyOf(list);
        }

        @Override
        protected TelRewriteListRest copyToListImpl(final ArrayList<TelRewriteRest> list) {
            // Building goes through copyOf, so an empty builder produces the shared empty
            // instance.
            return TelRewriteListRest.copyOf(list);
        }
    }

    /**
     * The IPCX struct is the store form of the JSON list written by toJson.
     */
    public AnfeIpcxTelRewriteList toIpcxStruct() {
        try {
            // Treats a failed restore of toJson output as impossible and turns it into an
            // AssertionError, so callers need not handle PbRestorationException.
            return AnfeIpcxTelRewriteList.restore(RestIpcxStoreUtils.toStore(toJson()));
        } catch (final PbRestorationException e) {
            throw new AssertionError("The JSON form of a rewrite list is no rewrite list struct.", e);
        }
    }

    public static TelRewriteListRest fromIpcxStruct(final AnfeIpcxTelRewriteList source) {
        PbArguments.checkNotNull(source, "source");
        // Stores the struct with the serialization options, turns that store into a JSON array and
        // reads it with fromJson, so the same skipping rules apply.
        return fromJson(RestIpcxStoreUtils.toJsonArray(source.store(PbStoreOptions.SERIALIZATION_INSTANCE)));
    }
}
