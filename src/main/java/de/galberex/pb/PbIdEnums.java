/*
 * Looks up constants of id-carrying enums either by numeric id or by string, scanning the values
 * array linearly so that the first match wins. String lookup tries Enums.fromString first and
 * falls back to parsing the whole string as an id. The OrFail and OrThrow variants turn a miss
 * into an exception, while the PbOptional overloads pass through absence.
 */
package de.galberex.pb;

import de.galberex.base.Enums;

public class PbIdEnums {

    public static <E extends Enum<E> & PbIdEnum> PbOptional<E> fromId(long id, E[] values) {
        PbArguments.checkNotNull(values, "values");
        for (E enumValue : values) {
            if (enumValue.id() == id) {
                return PbOptional.of(enumValue);
            }
        }
        return PbOptional.empty();
    }

    public static <E extends Enum<E> & PbIdEnum> E fromIdOrThrow(long id, E[] values) {
        PbArguments.checkNotNull(values, "values");
        for (E enumValue : values) {
            if (enumValue.id() == id) {
                return enumValue;
            }
        }
        // A missing id is treated as a broken program assumption rather than bad input, which is
        // why this throws AssertionError.
        throw new AssertionError(PbStrings.format("Unknown ID. ID: %d", Long.valueOf(id)));
    }

    public static <E extends Enum<E> & PbIdEnum> PbOptional<E> fromString(String value, E[] values) {
        PbOptional<E> result = Enums.fromString(value, values);
        if (!result.isPresent()) {
            PbOptional<PbLongs.ParseResult> parseResult = PbLongs.parse(value);
            // The id fallback applies only when the name lookup failed and the reported character
            // count equals the string length, so "12x" never matches id 12.
            if (parseResult.isPresent() && parseResult.get().getCharsRead() == value.length()) {
                for (E enumValue : values) {
                    if ((enumValue instanceof PbIdEnum) && ((PbIdEnum) enumValue).id() == parseResult.get()
                            .longValue()) {
                        return PbOptional.of(enumValue);
                    }
                }
            }
        }
        return result;
    }

    public static <E extends Enum<E> & PbIdEnum> PbOptional<E> fromString(PbOptional<String> value, E[] values) {
        PbArguments.checkNotNull(value, "value");
        if (!value.isPresent()) {
            return PbOptional.empty();
        }
        return fromString(value.get(), values);
    }

    public static <E extends Enum<E> & PbIdEnum, EXCEPTION extends PbException> E fromStringOrFail(
            String value, E[] values, ExceptionFactory<EXCEPTION> factory) throws EXCEPTION {
        PbArguments.checkNotNull(factory, "factory");
        final PbOptional<E> result = fromString(value, values);
        if (!result.isPresent()) {
            // The factory receives the original string, so the exception can report exactly what
            // failed to resolve.
            throw factory.newInstance(value);
        }
        return result.get();
    }

    public static <E extends Enum<E> & PbIdEnum, EXCEPTION extends PbException> PbOptional<E> fromStringOrFail(
            PbOptional<String> value, E[] values, ExceptionFactory<EXCEPTION> factory) throws EXCEPTION {
        PbArguments.checkNotNull(value, "value");
        if (!value.isPresent()) {
            return PbOptional.empty();
        }
        return PbOptional.of(fromStringOrFail(value.get(), values, factory));
    }

    @Deprecated
    public static <E extends Enum<E> & PbIdEnum> E parse(String value, E[] values) {
        // Null input returns null, and so does an unmatched value.
        if (value == null) {
            return null;
        }
        return fromString(value, values).orElse(null);
    }

    public interface ExceptionFactory<EXCEPTION extends PbException> {

        public EXCEPTION newInstance(String value);

    }

}
