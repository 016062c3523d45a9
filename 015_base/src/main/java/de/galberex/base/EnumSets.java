/*
 * Parses and formats sets of enum values as '|'-separated text and covers gaps in EnumSet's own
 * factories. Every parseAll overload ends in the Collection version, which trims each token, looks
 * it up through Enums.fromString, and splits the tokens into known constants and unrecognised
 * strings. generate writes the known values and then the unknown strings back into the same
 * '|'-joined form. parseEnums and toString are thin aliases that keep only the known values or
 * call generate.
 */
package de.galberex.base;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;
import java.util.TreeSet;

public final class EnumSets
{
    public static <E extends Enum<E>> EnumSet<E> copyOf(
            final Iterable<E> iterable,
            final Class<E> elementType)
    {
        Arguments.checkNotNull(iterable, "iterable");
        Arguments.checkNotNull(elementType, "elementType");

        // Starting from noneOf makes empty input work, whereas EnumSet.copyOf(Collection) throws
        // on an empty non-EnumSet collection.
        final EnumSet<E> result = EnumSet.noneOf(elementType);
        for (final E element : iterable)
        {
            result.add(element);
        }
        return result;
    }

    public static <E extends Enum<E>> EnumSet<E> complementOf(
            final Collection<E> collection,
            final Class<E> elementType)
    {
        Arguments.checkNotNull(collection, "collection");

        if (collection instanceof EnumSet<?>)
        {
            return EnumSet.complementOf((EnumSet<E>) collection);
        }
        else if (collection.isEmpty())
        {
            return EnumSet.allOf(elementType);
        }
        else
        {
            return EnumSet.complementOf(EnumSet.copyOf(collection));
        }
    }

    public static <E extends Enum<E>> ParseResult<E> parseAll(
            final String valueSet,
            final E[] values,
            final Class<E> clazz)
    {
        Arguments.checkNotNull(valueSet, "valueSet");

        // The pipe is escaped because split takes a regex. The empty check matters because
        // "".split gives [""], which would otherwise become an empty unknown value.
        final String[] splittedValues = valueSet.isEmpty() ? new String[0] : valueSet.split("\\|");
        return parseAll(Arrays.asList(splittedValues), values, clazz);
    }

    public static <E extends Enum<E>> ParseResult<E> parseAll(
            final Optional<String> valueSet,
            final E[] values,
            final Class<E> clazz)
    {
        Arguments.checkNotNull(valueSet, "valueSet");

        if (valueSet.isPresent())
        {
            return parseAll(valueSet.get(), values, clazz);
        }
        else
        {
            return parseAll(ImmutableSet.<String> of(), values, clazz);
        }
    }

    public static <E extends Enum<E>> ParseResult<E> parseAll(
            final Collection<String> valueSet,
            final E[] values,
            final Class<E> clazz)
    {
        Arguments.checkNotNull(valueSet, "valueSet");
        Arguments.checkNotNull(values, "values");
        Arguments.checkNotNull(clazz, "clazz");

        final EnumSet<E> enumValues = EnumSet.noneOf(clazz);
        // A TreeSet sorts and removes duplicate unknown strings, so the result is stable whatever
        // the input order.
        final TreeSet<String> unknownValues = new TreeSet<String>();
        for (String value : valueSet)
        {
            // Tokens are trimmed before lookup, and the trimmed form is what is kept as unknown.
            // For example "B | x|a" with constants A and B gives values {A, B} and unknown {"x"}.
            value = value.trim();
            final Optional<E> enumValue =
                    Enums.fromString(value, values);
            if (enumValue.isPresent())
            {
                enumValues.add(enumValue.get());
            }
            else
            {
                unknownValues.add(value);
            }
        }
        return new ParseResult<E>(
                Sets.immutableEnumSet(enumValues),
                ImmutableSet.copyOf(unknownValues));
    }

    public static <E extends Enum<E>> ImmutableSet<E> parseEnums(
            final String valueSet,
            final E[] values,
            final Class<E> clazz)
    {
        return parseAll(valueSet, values, clazz).values();
    }

    public static <E extends Enum<E>> ImmutableSet<E> parseEnums(
            final Optional<String> valueSet,
            final E[] values,
            final Class<E> clazz)
    {
        return parseAll(valueSet, values, clazz).values();
    }

    public static <E extends Enum<E>> String generate(final Set<E> values)
    {
        Arguments.checkNotNull(values, "values");

        final StringBuilder sb = new StringBuilder();
        for (final E value : values)
        {
            // A separator is added only after the first element, so a single value has no '|'. The
            // order follows the set's iteration order.
            if (sb.length() == 0)
            {
                sb.append(value);
            }
            else
            {
                sb.append('|');
                sb.append(value);
            }
        }
        return sb.toString();
    }

    public static <E extends Enum<E>> String generate(
            final Set<E> values,
            final Set<String> unknownValues)
    {
        Arguments.checkNotNull(unknownValues, "unknownValues");

        final StringBuilder sb = new StringBuilder();
        sb.append(generate(values));
        for (final String unknownValue : unknownValues)
        {
            // The length check also covers an empty values set, so the first unknown string then
            // gets no leading '|'. For example {A, B} plus {"x"} gives "A|B|x", and {} plus {"x"}
            // gives "x".
            if (sb.length() == 0)
            {
                sb.append(unknownValue);
            }
            else
            {
                sb.append('|');
                sb.append(unknownValue);
            }
        }
        return sb.toString();
    }

    public static <E extends Enum<E>> String toString(
            final Set<E> values)
    {
        return generate(values);
    }

    public static <E extends Enum<E>> String toString(
            final Set<E> values,
            final Set<String> unknownValues)
    {
        return generate(values, unknownValues);
    }

    private EnumSets()
    {
        // empty
    }

    /**
     * Holds the outcome of parseAll: the recognised constants and the unrecognised trimmed tokens,
     * both as immutable sets.
     */
    public static final class ParseResult<E extends Enum<E>>
    {
        private final ImmutableSet<E> values;

        private final ImmutableSet<String> unknownValues;

        private ParseResult(
                final ImmutableSet<E> values,
                final ImmutableSet<String> unknownValues)
        {
            Arguments.checkNotNull(values, "values");
            Arguments.checkNotNull(unknownValues, "unknownValues");

            this.values = values;
            this.unknownValues = unknownValues;
        }

        public ImmutableSet<E> values()
        {
            return this.values;
        }

        public ImmutableSet<String> unknownValues()
        {
            return this.unknownValues;
        }
    }
}
