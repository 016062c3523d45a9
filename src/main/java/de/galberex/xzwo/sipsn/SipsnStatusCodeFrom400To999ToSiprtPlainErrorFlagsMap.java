/*
 * Maps status codes 400 to 999 to sets of SiprtPlainErrorFlag values, held in a fixed 600-slot
 * array where slot i belongs to code 400 + i and null means the code has no entry. The Builder
 * fills that array, build copies its slots into a new instance, and newBuilder copies them back,
 * so later builder edits never reach a built map. For output, toRangesMap folds runs of
 * neighbouring codes with equal flag sets into keys such as "480-489". store and toString use
 * those keys, and restore parses them back through putRangeStr.
 */
package de.galberex.xzwo.sipsn;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.xzwo.siprt.plain.SiprtPlainErrorFlag;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap {

    /**
     * Built from a fresh Builder, so every slot is null and isEmpty returns true.
     */
    private static final SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap EMPTY_INSTANCE = new SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap(Builder.newInstance());

    public static SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Slot index is the status code minus 400, so code 486 sits in slot 86; a code outside 400 to
     * 999 would throw ArrayIndexOutOfBoundsException on access.
     */
    private final PbFlagSet<SiprtPlainErrorFlag>[] mask;
    /**
     * Lazily cached result of Arrays.hashCode over the slots; 0 stands for not yet computed, so a
     * real hash of 0 is simply recomputed on each call.
     */
    private int hash;

    private SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap(final Builder builder) {

        PbArguments.checkNotNull(builder, "builder");

        // Always allocates the full 600 slots and copies the builder's slots in, so the builder
        // can keep changing without affecting this instance; the flag sets themselves are shared
        // by reference.
        final PbFlagSet<SiprtPlainErrorFlag>[] mask = new PbFlagSet[600];
        System.arraycopy(builder.mask, 0, mask, 0, builder.mask.length);

        this.mask = mask;

    }

    public boolean isEmpty() {

        // Scans the 600 slots and stops at the first non-null one.
        for (int i = 0; i < mask.length; i++) {

            if (mask[i] != null) {
                return false;
            }

        }

        return true;

    }

    public boolean contains(final SipsnStatusCodeFrom400To999 statusCode) {

        PbArguments.checkNotNull(statusCode, "statusCode");

        // Example: 503 reads slot 103.
        return mask[statusCode.intValue() - 400] != null;

    }

    public boolean containsAny(final SipsnStatusCodeFrom400To999Set statusCodes) {

        PbArguments.checkNotNull(statusCodes, "statusCodes");

        // Returns true at the first code of the set that has an entry; an empty set gives false.
        for (final SipsnStatusCodeFrom400To999 statusCode : statusCodes) {

            if (mask[statusCode.intValue() - 400] != null) {
                return true;
            }

        }

        return false;

    }

    public PbStore store() {

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Each run of equal flags becomes one store address, so a map whose 600 entries are all
        // equal stores the single key "400-999".
        final HashMap<String, PbFlagSet<SiprtPlainErrorFlag>> rangesMap = toRangesMap();

        for (final Map.Entry<String, PbFlagSet<SiprtPlainErrorFlag>> entry : rangesMap.entrySet()) {
            storeBuilder.setValue(PbStoreAddress.newInstance(entry.getKey()), entry.getValue());
        }

        return storeBuilder.build();

    }

    public Set<Map.Entry<String, PbFlagSet<SiprtPlainErrorFlag>>> entrySet() {
        // The ranges map is built fresh on each call, so changes made through the returned set
        // never reach this map.
        return toRangesMap().entrySet();
    }

    public Builder newBuilder() {
        // The copy starts with the same slots; edits on it leave this instance unchanged.
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {

        int result = hash;

        // The slots never change after construction, so two threads that race here at worst both
        // compute and store the same value.
        if (result == 0) {

            result = Arrays.hashCode(mask);

            hash = result;

        }

        return result;

    }

    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap)) {
            return false;
        }

        final SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap other = (SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap) obj;

        // Cheap early exit: differing cached hashes prove the arrays differ; when either hash is
        // still 0 the full comparison runs.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        // Compares slot by slot with PbFlagSet.equals, with a null slot matching only a null slot.
        return Arrays.equals(mask, other.mask);

    }

    @Override
    public String toString() {

        final StringBuilder sb = new StringBuilder();

        // Entries come from a HashMap, so the ranges appear in no guaranteed order.
        final HashMap<String, PbFlagSet<SiprtPlainErrorFlag>> rangesMap = toRangesMap();

        boolean first = true;

        // Produces text such as "480-489=…,503=…", with each flag set rendered by its own
        // toString.
        for (final Map.Entry<String, PbFlagSet<SiprtPlainErrorFlag>> entry : rangesMap.entrySet()) {

            if (first) {
                first = false;
            } else {
                sb.append(",");
            }

            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());

        }

        return sb.toString();

    }

    /**
     * Walks codes 400 to 999 once, grouping maximal runs of consecutive codes whose flag sets are
     * equal. Example: 480, 481 and 482 hold equal sets and 483 is null, so the run ends with B =
     * 483 and the key is "480-482"; a lone 503 gives the key "503".
     */
    private HashMap<String, PbFlagSet<SiprtPlainErrorFlag>> toRangesMap() {

        final HashMap<String, PbFlagSet<SiprtPlainErrorFlag>> result = new HashMap<>();

        int statusCodeA = 400;
        int statusCodeB;

        while (statusCodeA <= 999) {

            // Codes without an entry never start a run.
            if (mask[statusCodeA - 400] == null) {
                ++statusCodeA;
                continue;
            }

            statusCodeB = statusCodeA + 1;

            // B advances while its slot equals the run's set; a null slot or passing 999 stops it.
            while (statusCodeB <= 999 && mask[statusCodeA - 400].equals(mask[statusCodeB - 400])) {
                ++statusCodeB;
            }

            // B only one past A means the run covers a single code, written without a dash.
            if (statusCodeB == statusCodeA + 1) {
                result.put(Integer.toString(statusCodeA), mask[statusCodeA - 400]);
            } else {
                result.put(Integer.toString(statusCodeA) + "-" + Integer.toString(statusCodeB - 1), mask[statusCodeA - 400]);
            }

            // Continues from the first code outside the run, so each code lands in at most one
            // key.
            statusCodeA = statusCodeB;

        }

        return result;

    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap source) {
            return new Builder(source);
        }

        /**
         * Reads every store entry that has a value, takes the address text as the range key,
         * parses the value into a flag set, and hands the collected pairs to fromRangesMap.
         */
        public static Builder restore(final PbStore store) {

            PbArguments.checkNotNull(store, "store");

            final HashMap<String, PbFlagSet<SiprtPlainErrorFlag>> map = new HashMap<>();

            for (final PbStore.Entry entry : store.entries()) {

                if (!entry.hasValue()) {
                    continue;
                }

                map.put(entry.getAddress().toString(), PbFlagSet.parse(entry.getValue(), SiprtPlainErrorFlag.values(), SiprtPlainErrorFlag.class));

            }

            return fromRangesMap(map);

        }

        private static Builder fromRangesMap(final Map<String, PbFlagSet<SiprtPlainErrorFlag>> rangesMap) {

            PbArguments.checkNotNull(rangesMap, "rangesMap");

            final Builder builder = newInstance();

            for (final Map.Entry<String, PbFlagSet<SiprtPlainErrorFlag>> entry : rangesMap.entrySet()) {

                // Keys that fail to parse as a code or range are dropped rather than failing the
                // whole restore; overlapping keys are applied in HashMap order, so whichever comes
                // later wins where they overlap.
                try {
                    builder.putRangeStr(entry.getKey(), entry.getValue());
                } catch (final PbParsingException ex) {
                    continue;
                }

            }

            return builder;

        }

        /**
         * Same slot layout as the built map: index is code minus 400, and null means no entry.
         */
        private final PbFlagSet<SiprtPlainErrorFlag>[] mask;

        private Builder() {
            mask = new PbFlagSet[600];
        }

        private Builder(final SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap source) {

            PbArguments.checkNotNull(source, "source");

            mask = new PbFlagSet[600];
            // Copies slot references, so the builder can change slots without altering the source
            // map.
            System.arraycopy(source.mask, 0, mask, 0, source.mask.length);

        }

        public boolean isEmpty() {

            for (int i = 0; i < mask.length; i++) {

                if (mask[i] != null) {
                    return false;
                }

            }

            return true;

        }

        public boolean contains(final SipsnStatusCodeFrom400To999 statusCode) {

            PbArguments.checkNotNull(statusCode, "statusCode");

            return mask[statusCode.intValue() - 400] != null;

        }

        public Builder put(final SipsnStatusCodeFrom400To999 statusCode, final PbFlagSet<SiprtPlainErrorFlag> flags) {

            PbArguments.checkNotNull(statusCode, "statusCode");
            PbArguments.checkNotNull(flags, "flags");

            // Overwrites any earlier flags for the code.
            mask[statusCode.intValue() - 400] = flags;

            return this;

        }

        public Builder putRange(final SipsnStatusCodeFrom400To999 statusCodeA, final SipsnStatusCodeFrom400To999 statusCodeB, final PbFlagSet<SiprtPlainErrorFlag> flags) {

            PbArguments.checkNotNull(statusCodeA, "statusCodeA");
            PbArguments.checkNotNull(statusCodeB, "statusCodeB");
            PbArguments.checkNotNull(flags, "flags");

            // Either order of the two ends is accepted and both loops fill the same inclusive
            // range, so putRange(410, 400) sets codes 400 through 410.
            if (statusCodeA.compareTo(statusCodeB) <= 0) {

                for (int i = statusCodeA.intValue(); i <= statusCodeB.intValue(); i++) {
                    mask[i - 400] = flags;
                }

            } else {

                for (int i = statusCodeB.intValue(); i <= statusCodeA.intValue(); i++) {
                    mask[i - 400] = flags;
                }

            }

            return this;

        }

        public Builder putRangeStr(final String rangeStr, final PbFlagSet<SiprtPlainErrorFlag> flags) throws PbParsingException {

            PbArguments.checkNotNull(rangeStr, "rangeStr");
            PbArguments.checkNotNull(flags, "flags");

            // The limit of 2 splits only at the first dash, so "480-489" gives two parts and "480"
            // gives one; any further dash stays in the second part.
            final String[] parts = rangeStr.split("-", 2);
            String part = parts[0].trim();
            PbOptional<PbIntegers.ParseResult> parseResult = PbIntegers.parse(part);

            // Each part must parse as an integer using all of its characters and pass
            // SipsnStatusCodeFrom400To999.isOk; input with trailing characters such as "480x"
            // fails the length check and throws PbParsingException.
            if (!parseResult.isPresent()
                    || parseResult.get().getCharsRead() != part.length()
                    || !SipsnStatusCodeFrom400To999.isOk(parseResult.get().intValue())) {
                throw PbParsingException.newInstance("Invalid first part: " + part);
            }

            final int statusCodeA = parseResult.get().intValue();
            int statusCodeB;

            // A single number is treated as a range of one code.
            if (parts.length == 1) {

                statusCodeB = statusCodeA;

            } else {

                part = parts[1].trim();
                parseResult = PbIntegers.parse(part);

                if (!parseResult.isPresent()
                        || parseResult.get().getCharsRead() != part.length()
                        || !SipsnStatusCodeFrom400To999.isOk(parseResult.get().intValue())) {
                    throw PbParsingException.newInstance("Invalid second part: " + part);
                }

                statusCodeB = parseResult.get().intValue();

            }

            // Both parts are validated before any slot changes, so a bad second part leaves the
            // builder untouched.
            putRange(SipsnStatusCodeFrom400To999.newInstance(statusCodeA), SipsnStatusCodeFrom400To999.newInstance(statusCodeB), flags);

            return this;

        }

        public Builder putAll(final SipsnStatusCodeFrom400To999Set statusCodes, final PbFlagSet<SiprtPlainErrorFlag> flags) {

            PbArguments.checkNotNull(statusCodes, "statusCodes");
            PbArguments.checkNotNull(flags, "flags");

            for (final SipsnStatusCodeFrom400To999 statusCode : statusCodes) {
                // Later codes simply overwrite earlier entries; an empty set changes nothing.
                put(statusCode, flags);
            }

            return this;

        }

        public Builder remove(final SipsnStatusCodeFrom400To999 statusCode) {

            PbArguments.checkNotNull(statusCode, "statusCode");

            mask[statusCode.intValue() - 400] = null;

            return this;

        }

        public Builder removeRange(final SipsnStatusCodeFrom400To999 statusCodeA, final SipsnStatusCodeFrom400To999 statusCodeB) {

            PbArguments.checkNotNull(statusCodeA, "statusCodeA");
            PbArguments.checkNotNull(statusCodeB, "statusCodeB");

            // Like putRange, accepts the ends in either order and clears the inclusive range.
            if (statusCodeA.compareTo(statusCodeB) <= 0) {

                for (int i = statusCodeA.intValue(); i <= statusCodeB.intValue(); i++) {
                    mask[i - 400] = null;
                }

            } else {

                for (int i = statusCodeB.intValue(); i <= statusCodeA.intValue(); i++) {
                    mask[i - 400] = null;
                }

            }

            return this;

        }

        public Builder removeRangeStr(final String rangeStr) throws PbParsingException {

            PbArguments.checkNotNull(rangeStr, "rangeStr");

            // Same parsing rules as putRangeStr; only the final step clears slots instead of
            // setting them.
            final String[] parts = rangeStr.split("-", 2);
            String part = parts[0].trim();
            PbOptional<PbIntegers.ParseResult> parseResult = PbIntegers.parse(part);

            if (!parseResult.isPresent()
                    || parseResult.get().getCharsRead() != part.length()
                    || !SipsnStatusCodeFrom400To999.isOk(parseResult.get().intValue())) {
                throw PbParsingException.newInstance("Invalid first part: " + part);
            }

            final int statusCodeA = parseResult.get().intValue();
            int statusCodeB;

            if (parts.length == 1) {

                statusCodeB = statusCodeA;

            } else {

                part = parts[1].trim();
                parseResult = PbIntegers.parse(part);

                if (!parseResult.isPresent()
                        || parseResult.get().getCharsRead() != part.length()
                        || !SipsnStatusCodeFrom400To999.isOk(parseResult.get().intValue())) {
                    throw PbParsingException.newInstance("Invalid second part: " + part);
                }

                statusCodeB = parseResult.get().intValue();

            }

            removeRange(SipsnStatusCodeFrom400To999.newInstance(statusCodeA), SipsnStatusCodeFrom400To999.newInstance(statusCodeB));

            return this;

        }

        public Builder removeAll(final SipsnStatusCodeFrom400To999Set statusCodes) {

            PbArguments.checkNotNull(statusCodes, "statusCodes");

            for (final SipsnStatusCodeFrom400To999 statusCode : statusCodes) {
                // Clearing a code that has no entry has no effect.
                mask[statusCode.intValue() - 400] = null;
            }

            return this;

        }

        public SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap build() {
            // The new map copies the slots, so the builder stays usable after build.
            return new SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap(this);
        }

        public PbStore store() {
            // Goes through a built snapshot, so the stored keys match those of build().store().
            return build().store();
        }

        @Override
        public int hashCode() {
            // Each call builds a full snapshot, a 600-slot copy, so builders with equal contents
            // hash like equal maps.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {

            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) obj;

            // Builders are equal when their current slots would build equal maps.
            return build().equals(other.build());

        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

}
