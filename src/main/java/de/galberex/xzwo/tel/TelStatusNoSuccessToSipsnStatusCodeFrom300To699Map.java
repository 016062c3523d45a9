package de.galberex.xzwo.tel;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.base.maps.BaseEnumMap;
import de.galberex.xzwo.sipsn.SipsnStatusCodeFrom300To699;

import java.util.EnumMap;
import java.util.Map;

/**
 * Maps of type {@link TelStatusNoSuccess}, {@link SipsnStatusCodeFrom300To699}. It is immutable. To create a new instance use the {@link Builder} class.
 */
public final class TelStatusNoSuccessToSipsnStatusCodeFrom300To699Map
        extends
        BaseEnumMap<TelStatusNoSuccess, SipsnStatusCodeFrom300To699, TelStatusNoSuccessToSipsnStatusCodeFrom300To699Map.Builder, TelStatusNoSuccessToSipsnStatusCodeFrom300To699Map> {
    /**
     * Shared by every empty map, so comparing empty results by reference is consistent.
     */
    private static final TelStatusNoSuccessToSipsnStatusCodeFrom300To699Map EMPTY_INSTANCE =
            new TelStatusNoSuccessToSipsnStatusCodeFrom300To699Map(ImmutableMap.<TelStatusNoSuccess, SipsnStatusCodeFrom300To699>of());

    /**
     * Get empty immutable instance
     */
    public static TelStatusNoSuccessToSipsnStatusCodeFrom300To699Map getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Create from map
     *
     * @param map the map
     */
    public static TelStatusNoSuccessToSipsnStatusCodeFrom300To699Map copyOf(Map<TelStatusNoSuccess, SipsnStatusCodeFrom300To699> map) {

        PbArguments.checkNotNull(map, "map");
        // Any empty input, whatever its type, yields the single shared instance rather than a new
        // object.
        if (map.isEmpty()) {
            return getEmptyInstance();
        } else {
            // Copies into an immutable enum-keyed map. Later changes to the argument are not seen,
            // and iteration follows TelStatusNoSuccess declaration order.
            return new TelStatusNoSuccessToSipsnStatusCodeFrom300To699Map(Maps.immutableEnumMap(map));
        }
    }

    /**
     * Creates a new instance from given {@link PbStore} instance.
     *
     * @param store the store to read from.
     */
    public static TelStatusNoSuccessToSipsnStatusCodeFrom300To699Map restore(PbStore store) {
        // Entries that cannot be read are dropped by the builder, so the result may hold fewer
        // entries than the store.
        return Builder.restore(store).build();
    }

    /**
     * Private, so instances come only from copyOf, restore, the empty instance or the builder.
     */
    private TelStatusNoSuccessToSipsnStatusCodeFrom300To699Map(ImmutableMap<TelStatusNoSuccess, SipsnStatusCodeFrom300To699> map) {
        super(map);
    }

    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        for (Map.Entry<TelStatusNoSuccess, SipsnStatusCodeFrom300To699> sipStatus : entrySet()) {
            // The key is stored under its prefixed text and the value as its int. USER_BUSY is
            // stored at address "TEL_STATUS_USER_BUSY". restore reads keys back through
            // fromString, so changing toString breaks round-tripping.
            storeBuilder.setValueInt(PbStoreAddress.newInstance(sipStatus.getKey().toString()), sipStatus.getValue().intValue());
        }

        return storeBuilder.build();
    }

    @Override
    public String toString() {
        // Builds a fresh store on every call, so the text matches store() output but costs a full
        // pass over the entries.
        return store().toString();
    }

    @Override
    protected TelStatusNoSuccessToSipsnStatusCodeFrom300To699Map copyOfImpl(ImmutableMap<TelStatusNoSuccess, SipsnStatusCodeFrom300To699> map) {
        // Wraps the given immutable map directly; this path does not collapse empty maps to the
        // shared instance.
        return new TelStatusNoSuccessToSipsnStatusCodeFrom300To699Map(map);
    }

    @Override
    protected TelStatusNoSuccessToSipsnStatusCodeFrom300To699Map.Builder copyToBuilderImpl(ImmutableMap<TelStatusNoSuccess, SipsnStatusCodeFrom300To699> map) {
        return new TelStatusNoSuccessToSipsnStatusCodeFrom300To699Map.Builder(map);
    }

    /**
     * The {@link TelStatusNoSuccessToSipsnStatusCodeFrom300To699Map} builder.
     */
    public static final class Builder extends
            BaseEnumMap.Builder<TelStatusNoSuccess, SipsnStatusCodeFrom300To699, TelStatusNoSuccessToSipsnStatusCodeFrom300To699Map, Builder> {
        /**
         * Create a new instance.
         *
         * @return the new instance
         */
        public static TelStatusNoSuccessToSipsnStatusCodeFrom300To699Map.Builder newInstance() {
            return new TelStatusNoSuccessToSipsnStatusCodeFrom300To699Map.Builder();
        }

        /**
         * Create a new instance with content of {@code map} .
         *
         * @param map the content.
         * @return the new instance
         */
        public static TelStatusNoSuccessToSipsnStatusCodeFrom300To699Map.Builder copyOf(
                Map<TelStatusNoSuccess, SipsnStatusCodeFrom300To699> map) {
            return new TelStatusNoSuccessToSipsnStatusCodeFrom300To699Map.Builder(map);
        }

        /**
         * Create a new instance with content of {@code source} .
         *
         * @param source the content.
         * @return the new instance
         */
        public static TelStatusNoSuccessToSipsnStatusCodeFrom300To699Map.Builder copyOf(
                TelStatusNoSuccessToSipsnStatusCodeFrom300To699Map source) {
            return new TelStatusNoSuccessToSipsnStatusCodeFrom300To699Map.Builder(source);
        }

        /**
         * Creates a new instance from given {@link PbStore} instance.
         *
         * @param store the store to read from.
         * @return a new instance.
         */
        public static TelStatusNoSuccessToSipsnStatusCodeFrom300To699Map.Builder restore(PbStore store) {
            // Fails fast on a null store. Individual bad entries are skipped instead.
            PbArguments.checkNotNull(store, "store");
            TelStatusNoSuccessToSipsnStatusCodeFrom300To699Map.Builder result = newInstance();

            for (PbStore.Entry entry : store.entries()) {
                // Address-only entries carry no status code and are ignored.
                if (!entry.hasValue()) {
                    continue;
                }

                // An address that names no TelStatusNoSuccess is silently skipped. This includes
                // "TEL_STATUS_SUCCESS", which only TelStatus knows.
                PbOptional<TelStatusNoSuccess> statusOpt = TelStatusNoSuccess.fromString(entry.getAddress().toString());
                if (!statusOpt.isPresent()) {
                    continue;
                }

                // An int that SipsnStatusCodeFrom300To699.fromInt rejects is dropped rather than
                // failing the whole restore.
                PbOptional<SipsnStatusCodeFrom300To699> statusCodeOpt = SipsnStatusCodeFrom300To699.fromInt(entry.getValueAsInt());
                if (!statusCodeOpt.isPresent()) {
                    continue;
                }

                // Only entries that passed all three checks reach the map.
                result.put(statusOpt.get(), statusCodeOpt.get());
            }

            return result;
        }

        private Builder() {
            // The key class lets the base builder keep an EnumMap for TelStatusNoSuccess keys.
            super(TelStatusNoSuccess.class);
        }

        private Builder(Map<TelStatusNoSuccess, SipsnStatusCodeFrom300To699> source) {
            super(source, TelStatusNoSuccess.class);
        }

        private Builder(TelStatusNoSuccessToSipsnStatusCodeFrom300To699Map source) {
            super(source, TelStatusNoSuccess.class);
        }

        /**
         * Create a store from content of builder.
         */
        public PbStore store() {
            // Builds a complete immutable map on each call just to serialize it.
            return build().store();
        }

        @Override
        protected TelStatusNoSuccessToSipsnStatusCodeFrom300To699Map copyOfImpl(EnumMap<TelStatusNoSuccess, SipsnStatusCodeFrom300To699> map) {
            // Goes through copyOf, so building an empty builder returns the shared empty instance.
            return TelStatusNoSuccessToSipsnStatusCodeFrom300To699Map.copyOf(map);
        }
    }

}
