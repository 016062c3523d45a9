package de.galberex.pb;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import de.galberex.base.Enums;

/**
 * A strict flag set represents a set of flags for enum values. The content of a
 * strict flag set isn't allowed to change. This class provides operations to
 * create a changed content and to get the content.
 * 
 * The main usage of strict flag sests is to keep them immutable. Immutable
 * flags are perfect for background computing, because they doesn't need to be
 * locked.
 * 
 * The implementation of the operations are thread-safe and save.
 * 
 * @param <E>
 *            the enum type
 */
public final class PbStrictFlagSet<E extends Enum<E>> implements Comparable<PbStrictFlagSet<E>>, Iterable<E> {

	/**
	 * One shared raw-typed empty instance serves every enum type; it holds no elements, so handing
	 * it out under any type argument cannot put a wrongly typed flag in a caller's hands.
	 */
	private static final PbStrictFlagSet EMPTY_INSTANCE = new PbStrictFlagSet(ImmutableSet.of());

	/**
	 * Gets the empty instance, it contains zero flags.
	 * 
	 * @param <E>
	 *            the enum type
	 * @return the empty instance of the desired generic type
	 */
	public static <E extends Enum<E>> PbStrictFlagSet<E> getEmptyInstance() {
		// Unchecked cast, sound only because the shared instance is empty and immutable.
		return (PbStrictFlagSet<E>) EMPTY_INSTANCE;
	}

	/**
	 * Returns an {@link PbStrictFlagSet} for an enum type containing all enum values.
	 * 
	 * @param enumClass
	 *            the enum class
	 * @param <E>
	 *            the desired enum type
	 * @return an strict flag set of the enum.
	 */
	public static <E extends Enum<E>> PbStrictFlagSet<E> allOf(Class<E> enumClass) {
		PbArguments.checkNotNull(enumClass, "enumClass");

		return new PbStrictFlagSet<E>(Sets.immutableEnumSet(EnumSet.allOf(enumClass)));
	}

	/**
	 * Gets a strict flag set of an enumerator of flags. Duplications will
	 * be ignored.
	 * 
	 * @param flags
	 *            enumerator flags.
	 * @param <E>
	 *            the enum tpye
	 * @return strict flag set of the flags.
	 */
	public static <E extends Enum<E>> PbStrictFlagSet<E> of(Iterable<E> flags) {
		PbArguments.checkNotNull(flags, "flags");

		// Sets.immutableEnumSet drops duplicates, so [A, A, B] gives a set of size 2.
		return new PbStrictFlagSet<E>(Sets.immutableEnumSet(flags));
	}

	/**
	 * Gets a strict flag set of an optional list of flags. Duplications will
	 * be ignored.
	 * 
	 * @param flag0
	 *            the first flag to add
	 * @param flags
	 *            additional flags
	 * @param <E>
	 *            the enum type
	 * @return strict flag set of the flags.
	 */
	@SafeVarargs
	public static <E extends Enum<E>> PbStrictFlagSet<E> of(E flag0, E... flags) {
		PbArguments.checkNotNull(flag0, "flag0");
		PbArguments.checkNotNull(flags, "flags");

		// flag0 is taken separately so that at least one value is always present.
		return new PbStrictFlagSet<E>(Sets.immutableEnumSet(flag0, flags));
	}

	/**
	 * Gets a strict flag set of the string representation of the strict flag set for
	 * the given enum. Values are separated by '|'; unknown values are ignored.
	 * 
	 * @param flagSet
	 *            the strict flag set string representation
	 * @param enumValues
	 *            the enum values
	 * @param enumClass
	 *            the enum class
	 * @param <E>
	 *            the enum type
	 * @return strict flag set of the string representation
	 */
	public static <E extends Enum<E>> PbStrictFlagSet<E> parse(String flagSet, E[] enumValues, Class<E> enumClass) {
		PbArguments.checkNotNull(flagSet, "flagSet");

		// The pattern is escaped because split takes a regular expression and a bare '|' would
		// match the empty string between every character. With "A| B||C", the pieces are "A", "
		// B", "" and "C"; the blank piece is skipped and " B" is trimmed later.
		String[] splittedValues = flagSet.split("\\|");

		return parse(Arrays.asList(splittedValues), enumValues, enumClass);
	}

	/**
	 * Gets an strict flag set of the optional string representation or empty if the string
	 * representation is not present.
	 * 
	 * @param flagSet
	 *            the optional strict flag set string representation
	 * @param enumValues
	 *            the enum values
	 * @param enumClass
	 *            the enum class
	 * @param <E>
	 *            the enum type parameter
	 * @return strict flag set of the optional string representation
	 */
	public static <E extends Enum<E>> PbOptional<PbStrictFlagSet<E>> parseOptional(PbOptional<String> flagSet,
			E[] enumValues, Class<E> enumClass) {
		PbArguments.checkNotNull(flagSet, "flagSet");

		if (flagSet.isPresent()) {
			return PbOptional.of(parse(flagSet.get(), enumValues, enumClass));
		} else {
			return PbOptional.empty();
		}
	}

	/**
	 * Gets a defaultable strict flag set from an optional string representation of a strict flag set. If the
	 * string representation is not present, the default is returned.
	 * 
	 * @param flagSet
	 *            optional strict flag set string representation
	 * @param enumValues
	 *            the enum values
	 * @param enumClass
	 *            the enum class
	 * @param <E>
	 *            the enum type
	 * @return defaultable strict flag set.
	 */
	public static <E extends Enum<E>> PbDefaultable<PbStrictFlagSet<E>> parseDefaultable(PbOptional<String> flagSet,
			E[] enumValues, Class<E> enumClass) {
		PbArguments.checkNotNull(flagSet, "flagSet");

		if (flagSet.isPresent()) {
			return PbDefaultable.of(parse(flagSet.get(), enumValues, enumClass));
		} else {
			// An absent string gives the default marker rather than an empty flag set, so callers
			// can tell "not given" apart from "given but empty".
			return PbDefaultable.getDefault();
		}
	}

	/**
	 * Gets a strict flag set of a string iterable represeting the strict flag set. Empty strings and unknown
	 * values will be ignored.
	 * 
	 * @param flagSet
	 *            strict flag set represented as string list.
	 * @param enumValues
	 *            enum values
	 * @param enumClass
	 *            enum class
	 * @param <E>
	 *            enum type
	 * @return strict flag set of the strings
	 */
	public static <E extends Enum<E>> PbStrictFlagSet<E> parse(Iterable<String> flagSet, E[] enumValues, Class<E> enumClass) {
		PbArguments.checkNotNull(flagSet, "flagSet");
		PbArguments.checkNotNull(enumValues, "enumValues");
		PbArguments.checkNotNull(enumClass, "enumClass");

		// The EnumSet is built from enumClass and not from a parsed value, so input with no known
		// names still yields a typed empty result.
		EnumSet<E> flags = EnumSet.noneOf(enumClass);

		for (String value0 : flagSet) {
			// Each piece is trimmed, so "A | B" parses the same as "A|B".
			String value = value0.trim();

			if (value.isEmpty()) {
				continue;
			}

			PbOptional<E> enumValue = Enums.fromString(value, enumValues);

			// Unknown names are skipped silently rather than rejected.
			if (enumValue.isPresent()) {
				flags.add(enumValue.get());
			}
		}

		return new PbStrictFlagSet<E>(Sets.immutableEnumSet(flags));
	}

	/**
	 * Gets a strict flag of a call from a bit field (8byte) to bits array. First bit in the
	 * byte equals to the first array entry. If the corresponding bit in the strict flag set is set, the strict flag set contains
	 * the element of the array.
	 * 
	 * @param flagSet
	 *            a bit field (8byte)
	 * @param enumValues
	 *            an array to map bits
	 * @param enumClass
	 *            the class of the enum
	 * @param <E>
	 *            the type of the enum
	 * @return strict flag set of the set bits
	 */
	public static <E extends Enum<E> & PbIdEnum> PbStrictFlagSet<E> parseBits(long flagSet, E[] enumValues, Class<E> enumClass) {
		// Which bit maps to which value is decided by PbIdEnumSets.parseBits.
		return of(PbIdEnumSets.parseBits(flagSet, enumValues, enumClass));
	}

	private final ImmutableSet<E> flags;

	/**
	 * Cached hash, where 0 means "not computed yet". It can stay unsynchronized because racing
	 * threads always compute the same value from the immutable flags.
	 */
	private int hash;

	private PbStrictFlagSet(ImmutableSet<E> flags) {
		PbArguments.checkNotNull(flags, "flags");

		this.flags = flags;
	}

	/**
	 * Checks if the strict flag set is empty.
	 * 
	 * @return true if the strict flag set is empty
	 */
	public boolean isEmpty() {
		return flags.isEmpty();
	}

	/**
	 * Gets the number of elements in the strict flag set.
	 * 
	 * @return the size of the strict flag set.
	 */
	public int size() {
		return flags.size();
	}

	/**
	 * Checks if the flag is in the flag set.
	 * 
	 * @param flag
	 *            the flag to check
	 * @return true if the flag is in the flag set or false if not.
	 */
	public boolean contains(E flag) {
		return flags.contains(flag);
	}

	/**
	 * Checks if the flag set contains all flags of an other flag set.
	 * 
	 * @param flags
	 *            the other flag set
	 * @return true if the flag set contains all other flags.
	 */
	public boolean containsAll(PbStrictFlagSet<E> flags) {
		return this.flags.containsAll(flags.asSet());
	}

	/**
	 * Checks if the flag set contains all flags of a iterable collection.
	 * 
	 * @param flags
	 *            the collection containing flags
	 * @return true if all flags in the collection are flags in the flag set
	 */
	public boolean containsAll(Collection<E> flags) {
		return this.flags.containsAll(flags);
	}

	/**
	 * Creates an immutable set of the flag set.
	 * 
	 * @return strict flag set as immutable set.
	 */
	public ImmutableSet<E> asSet() {
		return flags;
	}

	@Override
	public Iterator<E> iterator() {
		return flags.iterator();
	}

	/**
	 * Replaces the flags of the flag set by the given flags. Duplications will be ignored.
	 * 
	 * @param flags
	 *            the new flags
	 * @return a strict flag set containing only the given flags
	 */
	public PbStrictFlagSet<E> setFlags(Iterable<E> flags) {
		// Unlike the other mutators, this never returns this; it copies through an enum set, so
		// iteration follows declaration order and not the caller's order.
		return new PbStrictFlagSet<E>(Sets.immutableEnumSet(flags));
	}

	/**
	 * Adds an iterable list of flags to the flag set. Duplications will be ignored.
	 * 
	 * @param flags
	 *            flags to add
	 * @return a strict flag set containing the changed flags
	 */
	public PbStrictFlagSet<E> addFlags(Iterable<E> flags) {
		PbArguments.checkNotNull(flags, "flags");

		EnumSet<E> newFlags;

		// Collections are checked with isEmpty first because EnumSet.copyOf throws on an empty
		// Collection that is not an EnumSet.
		if (flags instanceof Collection) {
			Collection<E> flagsCollection = (Collection<E>) flags;

			if (flagsCollection.isEmpty()) {
				return this;
			}

			newFlags = EnumSet.copyOf(flagsCollection);
		} else {
			Iterator<E> flagsIterator = flags.iterator();

			if (!flagsIterator.hasNext()) {
				return this;
			}

			// For a plain Iterable the first element seeds EnumSet.of, which needs no enum class;
			// that is why the empty case has to return early above.
			newFlags = EnumSet.of(flagsIterator.next());

			while (flagsIterator.hasNext()) {
				newFlags.add(flagsIterator.next());
			}
		}

		// If nothing would be added, this instance is returned as is, so callers can compare by
		// identity to detect "no change".
		if (this.flags.containsAll(newFlags)) {
			return this;
		}

		// The existing flags are merged into the new set, not the reverse, so this.flags is never
		// modified.
		newFlags.addAll(this.flags);

		return new PbStrictFlagSet<E>(ImmutableSet.copyOf(newFlags));
	}

	/**
	 * Adds an optional list of flags to the flag set. Duplications will be ignored.
	 * 
	 * @param flag0
	 *            flag to add
	 * @param flags
	 *            additional flags to add
	 * @return a new strict flag set containing all flags including the
	 *         added flags
	 */
	@SafeVarargs
	public final PbStrictFlagSet<E> addFlags(E flag0, E... flags) {
		return addFlags(Sets.immutableEnumSet(flag0, flags));
	}

	/**
	 * Removes an iterable list of flags from the flag set. Duplications and
	 * flags that are not in the flag set will be ignored.
	 * 
	 * @param flags
	 *            the flag iterator to remove
	 * @return a new strict flag set containing all flags except the removed flags
	 */
	public PbStrictFlagSet<E> removeFlags(Iterable<E> flags) {
		PbArguments.checkNotNull(flags, "flags");

		// Returning early on an empty set also avoids EnumSet.copyOf, which would throw on an
		// empty ImmutableSet because it cannot infer the enum type.
		if (this.flags.isEmpty()) {
			return this;
		}

		EnumSet<E> newFlags = EnumSet.copyOf(this.flags);

		if (flags instanceof Collection) {
			Collection<E> flagsCollection = (Collection<E>) flags;

			// removeAll reports whether anything was removed; if nothing was, this is returned
			// unchanged.
			if (!newFlags.removeAll(flagsCollection)) {
				return this;
			}
		} else {
			boolean modified = false;
			Iterator<E> flagsIterator = flags.iterator();

			while (flagsIterator.hasNext()) {
				if (newFlags.remove(flagsIterator.next())) {
					modified = true;
				}
			}

			if (!modified) {
				return this;
			}
		}

		return new PbStrictFlagSet<E>(ImmutableSet.copyOf(newFlags));
	}

	/**
	 * Removes a flag list from the strict flag set. Duplications and
	 * flags that are not in the strict flag set will be ignored.
	 * 
	 * @param flag0
	 *            the first flag to remove
	 * @param flags
	 *            additional flag to remove
	 * @return a new strict flag set containing all flags except the removed flags
	 */
	@SafeVarargs
	public final PbStrictFlagSet<E> removeFlags(E flag0, E... flags) {
		return removeFlags(Sets.immutableEnumSet(flag0, flags));
	}

	/**
	 * Deletes all flags of the flag set.
	 * 
	 * @return empty strict flag set
	 */
	public PbStrictFlagSet<E> delFlags() {
		return getEmptyInstance();
	}

	@Override
	public int hashCode() {
		int result = hash;

		// A hash that really computes to 0 is recomputed on every call; the result is still
		// correct.
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + flags.hashCode();
			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof PbStrictFlagSet)) {
			return false;
		}

		PbStrictFlagSet<?> other = (PbStrictFlagSet<?>) obj;

		// The cached hashes are compared only when both are already computed, as a fast way to
		// reject; a 0 means unknown and must fall through to the full comparison.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}

		if (!flags.equals(other.flags)) {
			return false;
		}

		return true;
	}

	/**
	 * Compares two strict flag set by ther order (see {@link PbIterables#compare(Iterable, Iterable)}
	 */
	@Override
	public int compareTo(PbStrictFlagSet<E> other) {
		PbArguments.checkNotNull(other, "other");

		// Ordering is element-wise over iteration order, which for enum-set-backed instances is
		// declaration order.
		return PbIterables.compare(flags, other.flags);
	}

	/**
	 * Gets a string representation of the strict flag set.
	 */
	@Override
	public String toString() {
		return PbEnumSets.toString(flags);
	}
}
