package de.galberex.pb;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;
import java.util.TreeSet;
import de.galberex.base.Enums;

public final class PbEnumSets {
    public static <E extends Enum<E>> EnumSet<E> copyOf(Iterable<E> iterable, Class<E> elementType) {
        checkNotNull(iterable, "iterable");
        checkNotNull(elementType, "elementType");

        EnumSet<E> result = EnumSet.noneOf(elementType);
        for (E element : iterable) {
            result.add(element);
        }
        return result;
    }

    public static <E extends Enum<E>> EnumSet<E> complementOf(Collection<E> collection, Class<E> elementType) {
        checkNotNull(collection, "collection");

        // EnumSet.copyOf throws on an empty plain collection, so the empty case goes to allOf with
        // the given type.
        if (collection instanceof EnumSet) {
            return EnumSet.complementOf((EnumSet<E>)collection);
        }
        else {
            if (collection.isEmpty()) {
                return EnumSet.allOf(elementType);
            }
            else {
                return EnumSet.complementOf(EnumSet.copyOf(collection));
            }
        }
    }

    public static <E extends Enum<E>> ParseResult<E> parseAll(String valueSet, E[] values, Class<E> clazz) {
        checkNotNull(valueSet, "valueSet");

        // An empty input, as generate gives for an empty set, parses to no tokens.
        final String[] splittedValues = valueSet.isEmpty() ? new String[0] : valueSet.split("\\|");

        return parseAll(Arrays.asList(splittedValues), values, clazz);
    }

    public static <E extends Enum<E>> ParseResult<E> parseAll(PbOptional<String> valueSet, E[] values, Class<E> clazz) {
        checkNotNull(valueSet, "valueSet");

        if (valueSet.isPresent()) {
            return parseAll(valueSet.get(), values, clazz);
        }

        // An absent string gives an empty result with no unknown values.
        return parseAll(ImmutableSet.of(), values, clazz);
    }

    public static <E extends Enum<E>> ParseResult<E> parseAll(Collection<String> valueSet, E[] values, Class<E> clazz) {
        checkNotNull(valueSet, "valueSet");
        checkNotNull(values, "values");
        checkNotNull(clazz, "clazz");

        EnumSet<E> enumValues = EnumSet.noneOf(clazz);
        // A TreeSet keeps unknown values sorted and without duplicates, so the output order is
        // stable.
        TreeSet<String> unknownValues = new TreeSet<>();

        for (String value : valueSet) {
            // Trimming here means the unknown values are stored without surrounding spaces.
            value = value.trim();

            PbOptional<E> enumValue = Enums.fromString(value, values);

            if (enumValue.isPresent()) {
                enumValues.add(enumValue.get());
            }
            else {
                unknownValues.add(value);
            }
        }

        return new ParseResult<E>(Sets.immutableEnumSet(enumValues), ImmutableSet.copyOf(unknownValues));
    }

    /**
     * Parses a compound string of enum values into a set; unknown values are ignored.
     * @param valueSet A compound string in the form of "value1|value2|value3"
     * @param values The array of valid values (Normally just "MyEnum.values()")
     * @param clazz The enum type
     * @return An {@link ImmutableSet} containing all recognized values.
     */
    public static <E extends Enum<E>> ImmutableSet<E> parseEnums(String valueSet, E[] values, Class<E> clazz) {
        return parseAll(valueSet, values, clazz).values();
    }

    /**
     * Parses an optional compound string of enum values into a set; unknown values are ignored.
     * @param valueSet A compound string in the form of "value1|value2|value3", or empty
     * @param values The array of valid values (Normally just "MyEnum.values()")
     * @param clazz The enum type
     * @return An {@link ImmutableSet} containing all recognized values, empty if valueSet is empty.
     */
    public static <E extends Enum<E>> ImmutableSet<E> parseEnums(PbOptional<String> valueSet, E[] values, Class<E> clazz) {
        return parseAll(valueSet, values, clazz).values();
    }

    public static <E extends Enum<E>> String generate(Set<E> values) {
        checkNotNull(values, "values");

        StringBuilder sb = new StringBuilder();

        for (E value : values) {
            // The separator is left out only before the first element; an empty set gives "".
            if (sb.length() == 0) {
                sb.append(value);
            }
            else {
                sb.append('|');
                sb.append(value);
            }
        }

        return sb.toString();
    }

    /**
     * Unknown values follow the known ones, so parsing the output of generate gives back both
     * sets.
     */
    public static <E extends Enum<E>> String generate(Set<E> values, Set<String> unknownValues) {
        checkNotNull(unknownValues, "unknownValues");

        StringBuilder sb = new StringBuilder();

        sb.append(generate(values));

        for (String unknownValue : unknownValues) {
            if (sb.length() == 0) {
                sb.append(unknownValue);
            }
            else {
                sb.append('|');
                sb.append(unknownValue);
            }
        }

        return sb.toString();
    }

    public static <E extends Enum<E>> String toString(Set<E> values) {
        return generate(values);
    }

    public static <E extends Enum<E>> String toString(Set<E> values, Set<String> unknownValues) {
        return generate(values, unknownValues);
    }

    public static final class ParseResult<E extends Enum<E>> {
        private ParseResult(ImmutableSet<E> values, ImmutableSet<String> unknownValues) {
            checkNotNull(values, "values");
            checkNotNull(unknownValues, "unknownValues");

            this.values = values;
            this.unknownValues = unknownValues;
        }

        public ImmutableSet<E> values() {
            return values;
        }

        public ImmutableSet<String> unknownValues() {
            return unknownValues;
        }

        private final ImmutableSet<E> values;
        private final ImmutableSet<String> unknownValues;
    }

    private PbEnumSets() {}
}
