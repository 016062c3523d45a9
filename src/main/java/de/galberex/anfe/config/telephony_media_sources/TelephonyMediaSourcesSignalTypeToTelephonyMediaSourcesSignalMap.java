/*
 * Holds an immutable map from telephony signal type to media source signal, and converts it to and
 * from a PbStore and a TelmsSignalTypeToTelmsSignalMap. Instances come from copyOf, restore or
 * fromXzwo. restore and fromXzwo fill a Builder and then build it. Builder.copyOfImpl hands its
 * EnumMap to copyOf, so a builder with no entries gives the shared empty instance. Store addresses
 * are the key's toString, and restore maps them back with TelmsSignalType.fromString, so the two
 * stay paired.
 */
package de.galberex.anfe.config.telephony_media_sources;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.base.maps.BaseEnumMap;
import de.galberex.xzwo.telms.TelmsSignal;
import de.galberex.xzwo.telms.TelmsSignalType;
import de.galberex.xzwo.telms.TelmsSignalTypeToTelmsSignalMap;

import java.util.EnumMap;
import java.util.Map;

public final class TelephonyMediaSourcesSignalTypeToTelephonyMediaSourcesSignalMap
    extends
    BaseEnumMap<TelmsSignalType,
                TelephonyMediaSourceSignal,
                TelephonyMediaSourcesSignalTypeToTelephonyMediaSourcesSignalMap.Builder,
                TelephonyMediaSourcesSignalTypeToTelephonyMediaSourcesSignalMap> {

    /**
     * One shared empty map, returned by getEmptyInstance and by copyOf for empty input, so every
     * empty result built through copyOf is this same object.
     */
    private static final TelephonyMediaSourcesSignalTypeToTelephonyMediaSourcesSignalMap EMPTY_INSTANCE = new TelephonyMediaSourcesSignalTypeToTelephonyMediaSourcesSignalMap(
        ImmutableMap.of()
    );

    public static TelephonyMediaSourcesSignalTypeToTelephonyMediaSourcesSignalMap getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static TelephonyMediaSourcesSignalTypeToTelephonyMediaSourcesSignalMap copyOf(
                                                                                         final Map<TelmsSignalType,
                                                                                                   TelephonyMediaSourceSignal> map) {
        PbArguments.checkNotNull(map, "map");
        // A null map fails the argument check above; an empty map skips the copy and reuses the
        // shared instance.
        if (map.isEmpty()) {
            return getEmptyInstance();
        }

        // Guava's immutableEnumMap copies the entries into an immutable map ordered by enum
        // declaration, and throws NullPointerException on a null key or value.
        return new TelephonyMediaSourcesSignalTypeToTelephonyMediaSourcesSignalMap(
            Maps.immutableEnumMap(map));
    }

    public static TelephonyMediaSourcesSignalTypeToTelephonyMediaSourcesSignalMap restore(
                                                                                          final PbStore store) {
        return Builder.restore(store).build();
    }

    public static TelephonyMediaSourcesSignalTypeToTelephonyMediaSourcesSignalMap fromXzwo(
                                                                                            final TelmsSignalTypeToTelmsSignalMap xzwoMap) {
        return Builder.fromXzwo(xzwoMap).build();
    }

    private TelephonyMediaSourcesSignalTypeToTelephonyMediaSourcesSignalMap(
                                                                             final ImmutableMap<TelmsSignalType, TelephonyMediaSourceSignal> map) {
        super(map);
    }

    /**
     * Each entry becomes a nested store at an address named by the key's toString, holding the
     * value's own store; Builder.restore reads this layout back.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        for (final Map.Entry<TelmsSignalType, TelephonyMediaSourceSignal> entry : entrySet()) {
            storeBuilder.setStore(PbStoreAddress.newInstance(entry.getKey().toString()),
                                  entry.getValue().store());
        }

        return storeBuilder.build();
    }

    public TelmsSignalTypeToTelmsSignalMap toXzwo() {
        final TelmsSignalTypeToTelmsSignalMap.Builder builder = TelmsSignalTypeToTelmsSignalMap.Builder.newInstance();

        for (final Map.Entry<TelmsSignalType, TelephonyMediaSourceSignal> entry : entrySet()) {
            // The flag passed to the value's toXzwo is true only for the MUSIC_ON_HOLD key; for
            // example, a MUSIC_ON_HOLD entry converts with toXzwo(true) and every other key with
            // toXzwo(false).
            builder.put(entry.getKey(),
                        entry.getValue().toXzwo(entry.getKey()
                                                     .equals(TelmsSignalType.MUSIC_ON_HOLD)));
        }

        return builder.build();
    }

    @Override
    public String toString() {
        // Printing goes through store(), so the text matches the persisted form.
        return store().toString();
    }

    @Override
    protected TelephonyMediaSourcesSignalTypeToTelephonyMediaSourcesSignalMap copyOfImpl(
                                                                                          final ImmutableMap<TelmsSignalType,
                                                                                                             TelephonyMediaSourceSignal> map) {
        // Wraps an already immutable map as is; unlike copyOf, it does not swap an empty map for
        // the shared instance.
        return new TelephonyMediaSourcesSignalTypeToTelephonyMediaSourcesSignalMap(map);
    }

    @Override
    protected Builder copyToBuilderImpl(
                                         final ImmutableMap<TelmsSignalType, TelephonyMediaSourceSignal> map) {
        return new Builder(map);
    }

    public static final class Builder
        extends
        BaseEnumMap.Builder<TelmsSignalType,
                            TelephonyMediaSourceSignal,
                            TelephonyMediaSourcesSignalTypeToTelephonyMediaSourcesSignalMap,
                            Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final Map<TelmsSignalType, TelephonyMediaSourceSignal> map) {
            return new Builder(map);
        }

        public static Builder copyOf(
                                      final TelephonyMediaSourcesSignalTypeToTelephonyMediaSourcesSignalMap source) {
            return new Builder(source);
        }

        /**
         * Entries that cannot be read are skipped, not reported: plain values instead of nested
         * stores, and addresses that fromString cannot map to a signal type.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            for (final PbStore.Entry entry : store.entries()) {
                if (!entry.hasStore()) {
                    continue;
                }

                final PbOptional<TelmsSignalType> signalType = TelmsSignalType.fromString(entry.getAddress()
                                                                                             .toString());
                if (!signalType.isPresent()) {
                    continue;
                }

                final TelephonyMediaSourceSignal signal = TelephonyMediaSourceSignal.restore(entry.getStore());

                // Adds the restored signal under the type parsed from the entry's address.
                builder.put(signalType.get(), signal);
            }

            return builder;
        }

        /**
         * Each signal is converted with fromXwzo under the same key; no music-on-hold flag is
         * passed here, unlike toXzwo.
         */
        public static Builder fromXzwo(final TelmsSignalTypeToTelmsSignalMap xzwoMap) {
            final Builder builder = Builder.newInstance();

            for (final Map.Entry<TelmsSignalType, TelmsSignal> entry : xzwoMap.entrySet()) {
                builder.put(entry.getKey(),
                            TelephonyMediaSourceSignal.fromXwzo(entry.getValue()));
            }

            return builder;
        }

        private Builder() {
            super(TelmsSignalType.class);
        }

        private Builder(final Map<TelmsSignalType, TelephonyMediaSourceSignal> map) {
            super(map, TelmsSignalType.class);
        }

        private Builder(
                         final TelephonyMediaSourcesSignalTypeToTelephonyMediaSourcesSignalMap source) {
            super(source, TelmsSignalType.class);
        }

        /**
         * Builds a snapshot first, so the output equals build().store() at the time of the call.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        protected TelephonyMediaSourcesSignalTypeToTelephonyMediaSourcesSignalMap copyOfImpl(
                                                                                              final EnumMap<TelmsSignalType,
                                                                                                            TelephonyMediaSourceSignal> map) {
            // Routing through copyOf means an empty builder yields the shared empty instance, and
            // null keys or values are rejected there.
            return TelephonyMediaSourcesSignalTypeToTelephonyMediaSourcesSignalMap.copyOf(map);
        }
    }
}
