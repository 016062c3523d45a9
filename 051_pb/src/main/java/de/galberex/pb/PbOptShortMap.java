/*
 * Holds a sorted, immutable map from single characters to enum options, so that an option can be
 * looked up by its short character. Recursive generics tie each concrete map to its builder, which
 * lets the inherited tree-map operations return the concrete types. The map and its builder both
 * render through a PbStore. That store holds one nested entry per character, keyed by that
 * character, with the character and its option as values.
 */
package de.galberex.pb;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.maps.PbBaseTreeMap;

import java.util.Map;
import java.util.SortedMap;

public abstract class PbOptShortMap<
        OPT extends Enum<OPT>,
        B extends PbOptShortMap.Builder<OPT, ?, B>,
        M extends PbOptShortMap<OPT, B, M>> extends PbBaseTreeMap<Character, OPT, B, M>
        implements PbToStoreConvertible {

    protected PbOptShortMap(ImmutableSortedMap<Character, OPT> map) {
        super(map);
    }

    public final PbOptional<OPT> match(char optChar) {
        // Boxes the char to the Character key type before delegating to the inherited lookup.
        return get(optChar);
    }

    @Override
    public final PbStore store(PbStoreOptions options) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        for (Map.Entry<Character, OPT> entry : entrySet()) {
            // Sized 2 for the two values set on each entry just below.
            PbStore.Builder entryStore = PbStore.Builder.newInstance(2);
            entryStore.setValue("optChar", entry.getKey());
            entryStore.setValue("opt", entry.getValue());
            // Each entry's address is the key's one-character string, so the store follows the
            // map's sorted, unique keys.
            storeBuilder.setStore(PbStoreAddress.newInstance(entry.getKey().toString()),
                    entryStore.build());
        }
        return storeBuilder.build();
    }

    @Override
    public final String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    public static abstract class Builder<OPT extends Enum<OPT>,
            M extends PbOptShortMap<OPT, ?, M>,
            B extends Builder<OPT, M, B>> extends PbBaseTreeMap.Builder<Character, OPT, M, B>
            implements PbToStoreConvertible {

        protected Builder() {
        }

        protected Builder(M source) {
            super(source);
        }

        protected Builder(SortedMap<Character, OPT> map) {
            super(map);
        }

        @Override
        public final PbStore store(PbStoreOptions options) {
            // Builds a fresh immutable map on every call, so the output shows the builder's
            // contents at that moment and costs a full copy.
            return build().store(options);
        }

        @Override
        public final String toString() {
            return build().toString();
        }
    }
}
