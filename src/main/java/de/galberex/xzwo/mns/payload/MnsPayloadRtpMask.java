/*
 * Holds a set of RTP payload type numbers 0 to 127 as a 128-slot boolean array, where an index is
 * a payload type number and true means it is included. A mutable Builder collects the types, and
 * build() copies its array into an immutable mask. Text such as "0, 8, 96-100" is read by
 * splitting on commas and then on the first hyphen. toRangesList turns the array back into that
 * compact form, and both toString and store use it. fromString rejects the whole text if any piece
 * is bad, while restore from a PbStore skips bad entries.
 */
package de.galberex.xzwo.mns.payload;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStringList;
import de.galberex.xzwo.rtp.RtpPayloadType;

import java.util.Arrays;

public final class MnsPayloadRtpMask {
        
    /**
     * Shared instance with no payload type set; it is built once from a fresh Builder when the
     * class is initialized.
     */
    public static MnsPayloadRtpMask getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * @throws IllegalArgumentException in case of a parsing error
     */
    public static MnsPayloadRtpMask newInstance(final String rangesStr) {
        return Builder.newInstance(rangesStr).build();
    }

    /**
     * An absent input gives an absent result; present text is parsed as in the String overload, so
     * unparsable text also gives an empty result rather than an exception.
     */
    public static PbOptional<MnsPayloadRtpMask> fromString(final PbOptional<String> rangesStr) {
        PbArguments.checkNotNull(rangesStr, "rangesStr");
        if(!rangesStr.isPresent()) {
            return PbOptional.empty();
        } else {
            return fromString(rangesStr.get());
        }
    }
    
    /**
     * Returns empty as soon as any comma-separated piece fails to parse, so a partly valid string
     * such as "0, abc" yields no mask at all.
     */
    public static PbOptional<MnsPayloadRtpMask> fromString(final String rangesStr) {
        final PbOptional<Builder> builder = Builder.fromString(rangesStr);
        if(!builder.isPresent()) {
            return PbOptional.empty();
        } else {
            return PbOptional.of(builder.get().build());
        }
    }

    public static MnsPayloadRtpMask restore(final PbStore store) {
        return Builder.restore(store).build();
    }
    
    /**
     * Always 128 long, one slot per payload type number; the instance never writes to it after
     * construction.
     */
    private final boolean[] mask;
    
    private MnsPayloadRtpMask(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        // The builder's array is copied into a fresh one, so a later change to the builder, or a
        // second build(), cannot alter a mask already built.
        mask = new boolean[128];
        System.arraycopy(builder.mask, 0, mask, 0, builder.mask.length);
    }

    public boolean contains(final RtpPayloadType payloadType) {
        PbArguments.checkNotNull(payloadType, "payloadType");
        // The payload type value is the array index directly, so a value outside 0..127 would
        // raise ArrayIndexOutOfBoundsException here.
        return mask[payloadType.intValue() - 0];
    }
    
    /**
     * Each range string goes to its own index address, with the list size passed along; restore
     * reads the values back, so {0, 8, 9, 10} round-trips as "0" and "8-10".
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        final PbStringList.Builder rangesList = toRangesList();
        int index = 0;
        for(final String range : rangesList) {
            storeBuilder.setValue(PbStoreAddress.fromIndex(index ++, rangesList.size()), range);
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }
    
    @Override
    public int hashCode() {
        // Zero marks "not yet computed"; if the array's own hash happens to be 0 it is simply
        // recomputed on each call, which still gives the right value because the array never
        // changes.
        int result = hash;
        if(result == 0) {
            result = Arrays.hashCode(mask);
            hash = result;
        }
        return result;
    }
    
    @Override
    public boolean equals(final Object obj) {
        if(this == obj) {
            return true;
        } else if(!(obj instanceof MnsPayloadRtpMask)) {
            return false;
        } else {
            final MnsPayloadRtpMask other = (MnsPayloadRtpMask) obj;
            // Equal arrays always hash alike, so two cached hashes that differ prove inequality
            // without comparing all 128 slots; the shortcut is used only when both hashes are
            // already cached.
            if((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
                return false;
            } else {
                return Arrays.equals(mask, other.mask);
            }
        }
    }

    @Override
    public String toString() {
        // Joins the ranges with ", ", so {0, 8, 9, 10} prints as "0, 8-10" and an empty mask
        // prints as an empty string.
        final StringBuilder sb = new StringBuilder();
        final PbStringList.Builder rangesList = toRangesList();
        for(int i = 0; i < rangesList.size(); i++) {
            if(i > 0) {
                sb.append(", ");
            }
            sb.append(rangesList.get(i));
        }
        return sb.toString();
    }

    /**
     * Scans from 0 and collapses each run of set slots into one entry; for slots 8, 9 and 10 set,
     * A stops at 8, B runs on to 11, and since B is not A+1 the entry is "8-10", after which the
     * scan resumes at 11.
     */
    private PbStringList.Builder toRangesList() {
        final PbStringList.Builder result = PbStringList.Builder.newInstance();
        int payloadTypeA = 0;
        while(payloadTypeA <= 127) {
            if(!mask[payloadTypeA - 0]) {
                payloadTypeA ++;
            } else {
                int payloadTypeB = payloadTypeA + 1;
                // The bound on B keeps the index inside the array; a run that reaches 127 leaves B
                // at 128, so the range is written as ending at 127.
                while((payloadTypeB <= 127) && mask[payloadTypeB - 0]) {
                    payloadTypeB ++;
                }
                if(payloadTypeB == payloadTypeA + 1) {
                    result.add(Integer.toString(payloadTypeA));
                } else {
                    result.add(Integer.toString(payloadTypeA) + "-" + Integer.toString(payloadTypeB - 1));
                }
                payloadTypeA = payloadTypeB;
            }
        }
        return result;
    }

    /**
     * Mutable counterpart with its own 128-slot array; it can keep changing after build() and be
     * built again, since each build copies it.
     */
    @SuppressWarnings({ "javadoc", "unused" })
    public static final class Builder {
                
        public static Builder newInstance() {
            return new Builder();
        }

        // Unlike fromString, invalid text throws IllegalArgumentException naming the input instead
        // of giving an empty result.
        public static Builder newInstance(final String rangesStr) {
            PbArguments.checkNotNull(rangesStr, "rangesStr");
            final PbOptional<Builder> builder = fromString(rangesStr);
            if(!builder.isPresent()) {
                throw new IllegalArgumentException("Invalid ranges string: " + rangesStr);
            } else {
                return builder.get();
            }
        }
        
        public static Builder copyOf(final MnsPayloadRtpMask source) {
            return new Builder(source);
        }
        
        public static PbOptional<Builder> fromString(final PbOptional<String> rangesStr) {
            PbArguments.checkNotNull(rangesStr, "rangesStr");
            if(!rangesStr.isPresent()) {
                return PbOptional.empty();
            } else {
                return fromString(rangesStr.get());
            }
        }
        
        // Pieces are trimmed and blank ones, as from ",," or a trailing comma, are skipped, so an
        // empty string gives a present builder with nothing set; the first invalid piece discards
        // the whole builder, including ranges already added.
        public static PbOptional<Builder> fromString(final String rangesStr) {
            PbArguments.checkNotNull(rangesStr, "rangesStr");
            final Builder builder = Builder.newInstance();
            final String[] ranges = rangesStr.split(",");
            for(String range : ranges) {
                range = range.trim();
                if(!range.isEmpty()) {
                    try {
                        builder.addRangeStr(range);
                    } catch (final PbParsingException e) {
                        return PbOptional.empty();
                    }
                }
            }
            return PbOptional.of(builder);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            // Every value in the store is parsed as one range string; entries that fail to parse
            // are skipped without error, so a partly damaged store still gives the valid part.
            return fromRangesList(PbStringList.Builder.copyOf(store.values()));
        }

        private static Builder fromRangesList(final PbStringList.Builder rangesList) {
            PbArguments.checkNotNull(rangesList, "rangesList");
            final Builder builder = Builder.newInstance();
            for(final String range : rangesList) {
                try {
                    builder.addRangeStr(range);
                } catch (final PbParsingException e) {
                    // invalid ranges are skipped
                }
            }
            return builder;
        }

        private final boolean[] mask = new boolean[128];
    
        private Builder() {
        }
        
        private Builder(final MnsPayloadRtpMask source) {
            PbArguments.checkNotNull(source, "source");
            System.arraycopy(source.mask, 0, mask, 0, source.mask.length);
        }

        public boolean contains(final RtpPayloadType payloadType) {
            PbArguments.checkNotNull(payloadType, "payloadType");
            return mask[payloadType.intValue() - 0];
        }

        public Builder add(final RtpPayloadType payloadType) {
            PbArguments.checkNotNull(payloadType, "payloadType");
            mask[payloadType.intValue() - 0] = true;
            return this;
        }

        public Builder addRange(final RtpPayloadType payloadTypeA, final RtpPayloadType payloadTypeB) {
            PbArguments.checkNotNull(payloadTypeA, "payloadTypeA");
            PbArguments.checkNotNull(payloadTypeB, "payloadTypeB");
            // Order of the two ends does not matter: addRange(10, 8) sets 8, 9 and 10, the same as
            // addRange(8, 10).
            if(payloadTypeA.compareTo(payloadTypeB) <= 0) {
                for(int i = payloadTypeA.intValue(); i <= payloadTypeB.intValue(); i++) {
                    mask[i - 0] = true;
                }
            } else {
                for(int i = payloadTypeB.intValue(); i <= payloadTypeA.intValue(); i++) {
                    mask[i - 0] = true;
                }
            }
            return this;
        }

        public Builder addRangeStr(final String rangeStr) throws PbParsingException {
            // The limit of 2 splits at the first hyphen only, so in "96-98-100" the second part is
            // "98-100", which the full-length check below rejects.
            final String[] parts = rangeStr.split("-", 2);
            String part = parts[0].trim();
            PbOptional<PbIntegers.ParseResult> parseResult = PbIntegers.parse(part);
            // Each part must parse, the parse must use up every character of the trimmed part (so
            // "12abc" is rejected), and the value must pass RtpPayloadType.isOk.
            if(!parseResult.isPresent()
                || (parseResult.get().getCharsRead() != part.length())
                || (!RtpPayloadType.isOk(parseResult.get().intValue()))) {
                throw PbParsingException.newInstance("Invalid first part: " + part);
            }
            final int payloadTypeA = parseResult.get().intValue();
            final int payloadTypeB;
            // A lone number becomes a one-element range, so "8" sets only slot 8.
            if(parts.length == 1) {
                payloadTypeB = payloadTypeA;
            } else {
                part = parts[1].trim();
                parseResult = PbIntegers.parse(part);
                if(!parseResult.isPresent()
                    || (parseResult.get().getCharsRead() != part.length())
                    || (!RtpPayloadType.isOk(parseResult.get().intValue()))) {
                    throw PbParsingException.newInstance("Invalid second part: " + part);
                }
                payloadTypeB = parseResult.get().intValue();
            }
            addRange(RtpPayloadType.newInstance(payloadTypeA), RtpPayloadType.newInstance(payloadTypeB));
            return this;
        }

        public Builder remove(final RtpPayloadType payloadType) {
            PbArguments.checkNotNull(payloadType, "payloadType");
            mask[payloadType.intValue() - 0] = false;
            return this;
        }

        public Builder removeRange(final RtpPayloadType payloadTypeA, final RtpPayloadType payloadTypeB) {
            PbArguments.checkNotNull(payloadTypeA, "payloadTypeA");
            PbArguments.checkNotNull(payloadTypeB, "payloadTypeB");
            // Like addRange, the ends may come in either order, and the range includes both ends.
            if(payloadTypeA.compareTo(payloadTypeB) <= 0) {
                for(int i = payloadTypeA.intValue(); i <= payloadTypeB.intValue(); i++) {
                    mask[i - 0] = false;
                }
            } else {
                for(int i = payloadTypeB.intValue(); i <= payloadTypeA.intValue(); i++) {
                    mask[i - 0] = false;
                }
            }
            return this;
        }
        
        public MnsPayloadRtpMask build() {
            return new MnsPayloadRtpMask(this);
        }

        // Builds a fresh mask on each call and stores that, so the output reflects the builder's
        // state at the time of the call.
        public PbStore store() {
            return build().store();
        }
        
        @Override
        public int hashCode() {
            // Hashing a built copy keeps this consistent with equals; the value changes whenever
            // the builder is changed, and each call allocates a new mask.
            return build().hashCode();
        }
        
        @Override
        public boolean equals(final Object obj) {
            if(obj == this) {
                return true;
            } else if(!(obj instanceof Builder)) {
                return false;
            } else {
                final Builder other = (Builder) obj;
                // Two builders are equal when their built masks hold the same payload types,
                // whatever order the types were added in.
                return build().equals(other.build());
            }
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    private static final MnsPayloadRtpMask EMPTY_INSTANCE = new MnsPayloadRtpMask(Builder.newInstance());
    
    /**
     * Lazily cached result of hashCode; 0 means not yet computed.
     */
    private int hash;
}
