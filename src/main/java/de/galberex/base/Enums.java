/*
 * Maps text to enum constants by comparing against each constant's toString, returning PbOptional
 * results or throwing a caller-supplied exception. The String overloads hold the matching logic;
 * the PbOptional overloads pass an empty input through unchanged without calling it.
 */
package de.galberex.base;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbException;

public final class Enums
{
    /**
     * Looks up an enum value by its string form, first case-sensitive, then ignoring case.
     */
    public static <E extends Enum<E>> PbOptional<E> fromString(
            String value,
            final E[] values)
    {
        PbArguments.checkNotNull(value, "value");
        PbArguments.checkNotNull(values, "values");

        // Trimming means " Foo " matches Foo. An input that is blank after trimming returns empty
        // at once.
        final String enumStr = value.trim();
        if (enumStr.length() == 0)
        {
            return PbOptional.empty();
        }

        // Exact matches are checked over the whole array before any case-insensitive pass, so with
        // constants Foo and FOO the input "FOO" returns FOO. The input "foo" returns whichever of
        // the two comes first in values.
        for (final E enumValue : values)
        {
            if (enumValue.toString().equals(enumStr))
            {
                return PbOptional.of(enumValue);
            }
        }

        for (final E enumValue : values)
        {
            if (enumValue.toString().equalsIgnoreCase(enumStr))
            {
                return PbOptional.of(enumValue);
            }
        }

        return PbOptional.<E> empty();
    }

    public static <E extends Enum<E>> PbOptional<E> fromString(
            final PbOptional<String> value,
            final E[] values)
    {
        PbArguments.checkNotNull(value, "value");

        if (!value.isPresent())
        {
            return PbOptional.empty();
        }

        return fromString(value.get(), values);
    }

    public static <E extends Enum<E>, EXCEPTION extends PbException> E fromStringOrFail(
            final String value,
            final E[] values,
            final ExceptionFactory<EXCEPTION> factory) throws EXCEPTION
    {
        // The factory is checked first, so a null factory fails even when the value would have
        // matched.
        PbArguments.checkNotNull(factory, "factory");

        final PbOptional<E> result = fromString(value, values);
        if (result.isPresent())
        {
            return result.get();
        }
        else
        {
            // The factory receives the caller's untrimmed string, so the exception message shows
            // the input as given.
            throw factory.newInstance(value);
        }
    }

    public static <E extends Enum<E>, EXCEPTION extends PbException> PbOptional<E> fromStringOrFail(
            final PbOptional<String> value,
            final E[] values,
            final ExceptionFactory<EXCEPTION> factory) throws EXCEPTION
    {
        PbArguments.checkNotNull(value, "value");

        // An empty input gives an empty result without calling the factory. A present but unknown
        // value still throws.
        if (!value.isPresent())
        {
            return PbOptional.empty();
        }
        else
        {
            return PbOptional.of(fromStringOrFail(value.get(), values, factory));
        }
    }

    private Enums()
    {
        // empty
    }

    /**
     * Builds the exception to throw for an unmatched input string.
     */
    public interface ExceptionFactory<EXCEPTION extends PbException>
    {
        EXCEPTION newInstance(final String value);
    }
}
