/*
 * Looks up enum constants by their toString text and returns an empty optional, or throws an
 * exception the caller chooses, when nothing matches. The String forms trim the input, then try an
 * exact match before a case-insensitive one. The optional forms pass an absent input through as
 * empty. The OrFail forms turn a miss into whatever exception the given factory builds from the
 * input.
 */
package de.galberex.pb;

import static de.galberex.pb.PbArguments.checkNotNull;

public final class PbEnums {
    public static <E extends Enum<E>> PbOptional<E> fromString(String value, E[] values) {
        checkNotNull(value, "value");
        checkNotNull(values, "values");

        final String enumStr = value.trim();

        // Blank input returns empty before any comparison.
        if (enumStr.length() == 0) {
            return PbOptional.empty();
        }

        for (E enumValue : values) {
            if (enumValue.toString().equals(enumStr)) {
                return PbOptional.of(enumValue);
            }
        }

        // Because the exact pass runs first, when two constants differ only in case, the one
        // spelled exactly like the input wins.
        for (E enumValue : values) {
            if (enumValue.toString().equalsIgnoreCase(enumStr)) {
                return PbOptional.of(enumValue);
            }
        }

        return PbOptional.empty();
    }

    public static <E extends Enum<E>> PbOptional<E> fromString(PbOptional<String> value, E[] values) {
        checkNotNull(value, "value");

        if (! value.isPresent()) {
            return PbOptional.empty();
        }

        return fromString(value.get(), values);
    }

    public static <E extends Enum<E>, EXCEPTION extends PbException> E fromStringOrFail(String value, E[] values, ExceptionFactory<EXCEPTION> factory) throws EXCEPTION {
        checkNotNull(factory, "factory");

        PbOptional<E> result = fromString(value, values);
        if (! result.isPresent()) {
            // The factory receives value as passed in, not the trimmed text.
            throw factory.newInstance(value);
        }

        return result.get();
    }

    public static <E extends Enum<E>, EXCEPTION extends PbException> PbOptional<E> fromStringOrFail(PbOptional<String> value, E[] values, ExceptionFactory<EXCEPTION> factory) throws EXCEPTION {
        checkNotNull(value, "value");

        // An absent value isn't a failure here: it returns empty without calling the factory.
        if (! value.isPresent()) {
            return PbOptional.empty();
        }

        return PbOptional.of(
            fromStringOrFail(value.get(), values, factory)
        );
    }

    public interface ExceptionFactory<EXCEPTION extends PbException> {
        public EXCEPTION newInstance(String enumValue);
    }

    private PbEnums() {}
}
