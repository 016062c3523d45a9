/*
 * Converts a TelMatchPatternSegment to and from a JSON object and to and from the
 * AnfeIpcxTelMatchPatternSegment struct. A segment has a type of ANY, DISCARD, DIGITS or STRING, a
 * value that depends on the type, minimum and maximum counts and a greedy flag. A switch on the
 * type decides which value is written or read, and any other type raises UnimplementedEnumError.
 * JSON carries the type without its enum prefix and the digit set as a PbIdEnumSets string. Only
 * the struct form carries the comment. Decoding works on a builder, so absent input fields keep
 * the builder's values.
 */
package de.galberex.anfe.rest.objects.nodes;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.tel.match.TelMatchPatternDigits;
import de.galberex.xzwo.tel.match.TelMatchPatternSegment;
import de.galberex.xzwo.tel.match.TelMatchPatternSegmentType;

import java.util.Set;
import de.galberex.anfe_ipcx.dial_string_rewriting.AnfeIpcxTelMatchPatternSegment;
import de.galberex.anfe_ipcx.dial_string_rewriting.AnfeIpcxTelMatchPatternSegmentType;

public final class TelMatchPatternSegmentRest {

    /**
     * Cut off on output and added back on input, so JSON holds only the part of the type's
     * toString after this prefix.
     */
    private static final String TEL_MATCH_PATTERN_SEGMENT_TYPE_PREFIX = "TEL_MATCH_PATTERN_SEGMENT_TYPE_";

    public static JsonObject toJson(TelMatchPatternSegment source) {
        checkNotNull(source, "source");

        JsonObject.Builder builder = JsonObject.Builder.newInstance();

        // type
        TelMatchPatternSegmentType type = source.getType();
        builder.putString(Values.TYPE.toString(), telMatchPatternSegmentTypeToString(type));

        // Only DIGITS and STRING carry a value of their own; for the other types only the shared
        // count and greedy fields follow.
        switch (type) {
            case ANY:
            case DISCARD:
                // for SegmentType.ANY and SegmentType.DISCARD there is no value to be added
                break;
            case DIGITS:
                // for SegmentType.DIGITS, the digits must be added
                PbOptional<ImmutableSet<TelMatchPatternDigits>> digits = source.getDigits();

                if (digits.isPresent()) {
                    // The digit set is written with PbIdEnumSets.toString and read back with
                    // parseEnums; an absent set writes no "digits" key.
                    builder.putString(Values.DIGITS.toString(), PbIdEnumSets.toString((Set) digits.get()));
                }

                break;
            case STRING:
                // for SegmentType.STRING, the string must be set
                PbOptional<String> string = source.getString();

                if (string.isPresent()) {
                    builder.putString(Values.STRING.toString(), string.get());
                }

                break;
            default:
                throw new UnimplementedEnumError(type);
        }

        // minCount
        PbIntUnsigned minCount = source.getMinCount();
        builder.putInt(Values.MIN_COUNT.toString(), minCount.intValue());

        // maxCount
        PbOptional<PbIntUnsigned> maxCount = source.getMaxCount();

        if (maxCount.isPresent()) {
            builder.putInt(Values.MAX_COUNT.toString(), maxCount.get().intValue());
        } else {
            // -1 marks an absent maximum, meaning no upper bound, and copyWithJson turns -1 back
            // into an empty maximum. A round trip therefore keeps the maximum unset, while a
            // maximum of 3 is written and read back as 3.
            builder.putInt(Values.MAX_COUNT.toString(), -1);
        }

        // greedy
        boolean greedy = source.isGreedy();
        builder.putBool(Values.GREEDY.toString(), greedy);

        return builder.build();
    }

    public static TelMatchPatternSegment fromJson(JsonObject object) {
        return TelMatchPatternSegmentRest.copyWithJson(TelMatchPatternSegment.getDefaultInstance(), object);
    }

    /**
     * Missing keys keep the value from source for minCount, maxCount and greedy. The type value,
     * however, is always set by the switch: it becomes an empty digit set or "" when its key is
     * absent.
     */
    public static TelMatchPatternSegment copyWithJson(TelMatchPatternSegment source, JsonObject object) {
        checkNotNull(source, "source");
        checkNotNull(object, "object");

        // Copy reused existing message
        TelMatchPatternSegment.Builder builder = source.newBuilder();

        // type
        TelMatchPatternSegmentType type = telMatchPatternSegmentTypeFromString(object.getString(Values.TYPE.toString())).orElse(TelMatchPatternSegmentType.ANY);

        switch (type) {
            case ANY:
                builder.setAny();
                break;
            case DISCARD:
                builder.setDiscard();
                break;
            case DIGITS:
                PbOptional<String> digitsStr = object.getString(Values.DIGITS.toString());

                if (digitsStr.isPresent()) {
                    builder.setDigits(PbIdEnumSets.parseEnums(digitsStr.get(), TelMatchPatternDigits.values(), TelMatchPatternDigits.class));
                } else {
                    builder.setDigits(ImmutableSet.of());
                }

                break;
            case STRING:
                PbOptional<String> string = object.getString(Values.STRING.toString());
                builder.setString(string.orElse(""));

                break;
            default:
                throw new UnimplementedEnumError(type);
        }

        // minCount
        PbOptional<PbIntUnsigned> minCount = PbIntUnsigned.fromInt(object.getInt(Values.MIN_COUNT.toString()));

        // Covers both a missing key and a number for which PbIntUnsigned.fromInt yields no value;
        // either way the minimum stays as it was in source.
        if (minCount.isPresent()) {
            builder.setMinCount(minCount.get());
        }

        // maxCount
        PbOptional<Integer> maxCountInt = object.getInt(Values.MAX_COUNT.toString());

        if (maxCountInt.isPresent()) {
            // -1 is the no-maximum marker written by toJson. Any other number goes through fromInt
            // and is ignored when fromInt yields nothing, leaving the maximum from source.
            if (maxCountInt.get() == -1) {
                builder.setMaxCount(PbOptional.empty());
            } else {
                PbOptional<PbIntUnsigned> maxCount = PbIntUnsigned.fromInt(maxCountInt.get());

                if (maxCount.isPresent()) {
                    builder.setMaxCount(maxCount);
                }
            }
        }

        // greedy
        PbOptional<Boolean> greedy = object.getBool(Values.GREEDY.toString());

        if (greedy.isPresent()) {
            builder.setGreedy(greedy.get());
        }

        // create message
        return builder.build();
    }

    // returns an empty Optional if no type string is given
    private static PbOptional<TelMatchPatternSegmentType> telMatchPatternSegmentTypeFromString(PbOptional<String> string) {
        // Argument checks
        checkNotNull(string, "string");

        if (!string.isPresent()) {
            return PbOptional.empty();
        }

        // Adds the prefix back so that the short JSON name matches the type's full toString.
        return TelMatchPatternSegmentType.fromString(TEL_MATCH_PATTERN_SEGMENT_TYPE_PREFIX + string.get());
    }

    private static String telMatchPatternSegmentTypeToString(TelMatchPatternSegmentType telMatchPatternSegmentType) {
        checkNotNull(telMatchPatternSegmentType, "telMatchPatternSegmentType");

        // Relies on every type's toString starting with the prefix, because exactly the prefix's
        // length is cut off.
        return telMatchPatternSegmentType.toString().substring(TEL_MATCH_PATTERN_SEGMENT_TYPE_PREFIX.length());
    }

    private TelMatchPatternSegmentRest() { }

    // Enums

    private enum Values {

        /**
         * These names are the JSON keys; toString returns them.
         */
        TYPE("type"),
        DIGITS("digits"),
        STRING("string"),
        MIN_COUNT("minCount"),
        MAX_COUNT("maxCount"),
        GREEDY("greedy");

        Values(String name) {
            checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

        private final String name;

    }

    /**
     * The digits are written as in the JSON form; the string of a STRING segment goes to "text".
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static AnfeIpcxTelMatchPatternSegment toIpcxStruct(TelMatchPatternSegment source) {
        checkNotNull(source, "source");

        AnfeIpcxTelMatchPatternSegment.Builder builder = AnfeIpcxTelMatchPatternSegment.Builder.newInstance();
        TelMatchPatternSegmentType type = source.getType();
        // The type is mapped with the struct enum's fromTelMatchPatternSegmentType. Unlike toJson,
        // this method also copies the comment.
        builder.setType(AnfeIpcxTelMatchPatternSegmentType.fromTelMatchPatternSegmentType(type));
        builder.setComment(source.getComment());
        switch (type) {
            case ANY:
            case DISCARD:
                break;
            case DIGITS:
                if (source.getDigits().isPresent()) {
                    builder.setDigits(PbIdEnumSets.toString((Set) source.getDigits().get()));
                }
                break;
            case STRING:
                builder.setText(source.getString());
                break;
            default:
                throw new UnimplementedEnumError(type);
        }
        builder.setMinCount(source.getMinCount());
        // The optional maximum is passed on as it is, so an unbounded segment stays without a
        // maximum instead of using the -1 marker of the JSON form.
        builder.setMaxCount(source.getMaxCount());
        builder.setGreedyMatch(source.isGreedy());
        return builder.build();
    }

    /**
     * A missing type gives ANY; a missing maximum count leaves the segment unbounded.
     */
    public static TelMatchPatternSegment fromIpcxStruct(AnfeIpcxTelMatchPatternSegment source) {
        checkNotNull(source, "source");

        // Starts from the default instance, so comment, minCount and greedy keep their defaults
        // when the struct leaves them out.
        TelMatchPatternSegment.Builder builder = TelMatchPatternSegment.getDefaultInstance().newBuilder();
        AnfeIpcxTelMatchPatternSegmentType type = source.getType().orElse(AnfeIpcxTelMatchPatternSegmentType.ANY);
        switch (type) {
            case ANY:
                builder.setAny();
                break;
            case DISCARD:
                builder.setDiscard();
                break;
            case DIGITS:
                if (source.getDigits().isPresent()) {
                    // Parses the same PbIdEnumSets digit format that the JSON path uses.
                    builder.setDigits(PbIdEnumSets.parseEnums(source.getDigits().get(), TelMatchPatternDigits.values(), TelMatchPatternDigits.class));
                } else {
                    builder.setDigits(ImmutableSet.of());
                }
                break;
            case STRING:
                builder.setString(source.getText().orElse(""));
                break;
            default:
                throw new UnimplementedEnumError(type);
        }
        if (source.getComment().isPresent()) {
            builder.setComment(source.getComment());
        }
        if (source.getMinCount().isPresent()) {
            builder.setMinCount(source.getMinCount().get());
        }
        builder.setMaxCount(source.getMaxCount());
        if (source.getGreedyMatch().isPresent()) {
            builder.setGreedy(source.getGreedyMatch().get());
        }
        return builder.build();
    }
}
