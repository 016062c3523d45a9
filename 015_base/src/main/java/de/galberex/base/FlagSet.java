package de.galberex.base;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;

/**
 * A container class providing a fixed set of enumeration values.
 * 
 * Is logically immutable.
 * 
 * @param <E> The enumeration type to use for the flags. Must be an enumeration
 * type to be able to use it in an enum set.
 */
public final class FlagSet<E extends Enum<E>> implements Comparable<FlagSet<E>>, Iterable<E> {

	/**
	 * One raw shared empty set; it holds no enum values, so getEmptyInstance can cast it to any E.
	 */
	private static final FlagSet EMPTY_INSTANCE = new FlagSet<>(ImmutableSet.of());

	@SuppressWarnings("unchecked")
	public static<E extends Enum<E>> FlagSet<E> getEmptyInstance() {
		return (FlagSet<E>) EMPTY_INSTANCE;
	}
	
	/**
	 * Creates a {@link FlagSet} containing all values of the specified enumeration type.
	 * 
	 * @param enumClass The type of the enumeration the new flag set represents.
	 * @return A {@link FlagSet} containing all values of the specified enumeration type.
	 */
	public static <E extends Enum<E>> FlagSet<E> allOf(final Class<E> enumClass) {

		Arguments.checkNotNull(enumClass, "enumClass");
		return new FlagSet<>(Sets.immutableEnumSet(EnumSet.allOf(enumClass)));
	}

	public static <E extends Enum<E>> FlagSet<E> of(final Iterable<E> flags) {

		Arguments.checkNotNull(flags, "flags");
		return new FlagSet<>(Sets.immutableEnumSet(flags));
	}

	@SafeVarargs
	public static <E extends Enum<E>> FlagSet<E> of(final E flag0, final E... flags) {

		Arguments.checkNotNull(flag0, "flag0");
		Arguments.checkNotNull(flags, "flags");
		return new FlagSet<>(Sets.immutableEnumSet(flag0, flags));
	}

	public static <E extends Enum<E>> FlagSet<E> parse(String flagSet, E[] enumValues, Class<E> enumClass) {
		
		Arguments.checkNotNull(flagSet, "flagSet");
		// Flags are separated by "|"; "A||B" yields an empty part that parse then skips.
		final String[] splittedValues = flagSet.split("\\|");
		return parse(Arrays.asList(splittedValues), enumValues, enumClass);
	}

	public static <E extends Enum<E>> Optional<FlagSet<E>> parseOptional(Optional<String> flagSet, E[] enumValues, Class<E> enumClass) {
		
		Arguments.checkNotNull(flagSet, "flagSet");
		if (flagSet.isPresent()) {
			return Optional.of(parse(flagSet.get(), enumValues, enumClass));
		} else {
			return Optional.empty();
		}
	}

	public static <E extends Enum<E>> Defaultable<FlagSet<E>> parseDefaultable(Optional<String> flagSet, E[] enumValues, Class<E> enumClass) {
		
		Arguments.checkNotNull(flagSet, "flagSet");
		if (flagSet.isPresent()) {
			return Defaultable.of(parse(flagSet.get(), enumValues, enumClass));
		} else {
			return Defaultable.getDefault();
		}
	}

	/**
	 * Parts are trimmed and empty ones skipped; names that Enums.fromString does not resolve are
	 * dropped without an error.
	 */
	public static <E extends Enum<E>> FlagSet<E> parse(Iterable<String> flagSet, E[] enumValues, Class<E> enumClass) {

		Arguments.checkNotNull(flagSet, "flagSet");
		Arguments.checkNotNull(enumValues, "enumValues");
		Arguments.checkNotNull(enumClass, "enumClass");
		
		// The EnumSet is built mutably and then frozen, so duplicate names collapse to one flag.
		final EnumSet<E> flags = EnumSet.noneOf(enumClass);
		for (String value : flagSet) {
			value = value.trim();
			if (value.isEmpty()) {
				continue;
			}
			final Optional<E> enumValue = Enums.fromString(value, enumValues);
			if (enumValue.isPresent()) {
				flags.add(enumValue.get());
			}
		}

		return new FlagSet<>(Sets.immutableEnumSet(flags));
	}
	
	private final ImmutableSet<E> flags;

	/**
	 * Lazily cached hash code; 0 means not yet computed, and the write needs no lock because every
	 * thread computes the same value.
	 */
	private int hash;

	/**
	 * @param flags The flags this instance initialises with; may be empty.
	 */
	private FlagSet(final ImmutableSet<E> flags) {

		super();

		Arguments.checkNotNull(flags, "flags");
		this.flags = flags;
	}

	public boolean isEmpty() {

		return flags.isEmpty();
	}
	
	public boolean contains(final E flag) {

		return flags.contains(flag);
	}

	public ImmutableSet<E> getFlags() {

		return flags;
	}

	@Override
	public Iterator<E> iterator() {

		return flags.iterator();
	}

	public FlagSet<E> setFlags(final Iterable<E> flags) {

		// Replaces all flags with the given ones; unlike the add and remove methods, this always
		// returns a new instance.
		return new FlagSet<E>(ImmutableSet.copyOf(flags));
	}

	/**
	 * Generates this instance reference or a new one with the flags added.
	 *
	 *
	 * @param flags An instance containing the flags to add to the internal set.
	 * @return This instance reference or a new one with the flags added.
	 */
	public FlagSet<E> addFlags(final Iterable<E> flags) {

		Arguments.checkNotNull(flags, "flags");

		final EnumSet<E> newFlags;
		// Checking emptiness first matters because EnumSet.copyOf throws on an empty collection
		// that is not an EnumSet.
		if (flags instanceof Collection) {
			final Collection<E> flagsCollection = (Collection<E>) flags;
			if (flagsCollection.isEmpty()) {
				return this;
			}
			newFlags = EnumSet.copyOf(flagsCollection);

		} else { // flags not a collection
			final Iterator<E> flagsIterator = flags.iterator();
			if (!flagsIterator.hasNext()) {
				return this;
			}
			// EnumSet.of needs at least one element, which is why the first element is taken
			// before the loop.
			newFlags = EnumSet.of(flagsIterator.next());
			while (flagsIterator.hasNext()) {
				newFlags.add(flagsIterator.next());
			}
		}

		// Returning this when nothing new is added avoids creating an equal copy.
		if (this.flags.containsAll(newFlags)) {
			return this;
		}

		newFlags.addAll(this.flags);
		return new FlagSet<E>(ImmutableSet.copyOf(newFlags));
	}

	@SafeVarargs
	public final FlagSet<E> addFlags(final E flag0, final E... flags) {

		return addFlags(Sets.immutableEnumSet(flag0, flags));
	}

	/**
	 * Generates this instance reference or a new one with the flags removed.
	 * 
	 * @param flags An instance containing the flags to remove.
	 * @return This instance reference, if nothing was removed, or a new one with
	 *         the flags removed.
	 */
	public FlagSet<E> removeFlags(final Iterable<E> flags) {

		Arguments.checkNotNull(flags, "flags");

		if (this.flags.isEmpty()) {
			return this;
		}

		// Removal works on a mutable copy, so this instance stays unchanged.
		final EnumSet<E> newFlags = EnumSet.copyOf(this.flags);
		if (flags instanceof Collection) {
			final Collection<E> flagsCollection = (Collection<E>) flags;
			if (!newFlags.removeAll(flagsCollection)) {
				return this;
			}
		} else { // flags not a collection
			boolean modified = false;
			final Iterator<E> flagsIterator = flags.iterator();
			while (flagsIterator.hasNext()) {
				if (newFlags.remove(flagsIterator.next())) {
					modified = true;
				}
			}
			if (!modified) {
				return this;
			}
		}

		return new FlagSet<E>(ImmutableSet.copyOf(newFlags));
	}

	/**
	 * Generates this instance reference or a new one with the flags removed.
	 * 
	 * @param flag0 The first flag to remove.
	 * @param flags The further flags to remove.
	 * @return This instance reference, if nothing was removed, or a new one with
	 *         the flags removed.
	 */
	@SafeVarargs
	public final FlagSet<E> removeFlags(final E flag0, final E... flags) {

		return removeFlags(Sets.immutableEnumSet(flag0, flags));
	}
	
	/**
	 * (Re-)Set flags to be empty.
	 * 
	 * @return The empty {@link FlagSet}.
	 */
	public FlagSet<E> delFlags() {
		
		return getEmptyInstance();
	}

	@Override
	public int hashCode() {

		int result = hash;
		// A set whose real hash is 0 is recomputed on every call, which gives the same result each
		// time.
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + flags.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {

		if (this == obj) {
			return true;
		}
		if (!(obj instanceof FlagSet)) {
			return false;
		}

		final FlagSet<?> other = (FlagSet<?>) obj;
		// Cheap rejection using cached hashes, applied only when both sides have already computed
		// them.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (!flags.equals(other.flags)) {
			return false;
		}
		return true;
	}
	
	@Override
	public int compareTo(final FlagSet<E> other) {
		
		Arguments.checkNotNull(other, "other");
		// Ordering is defined by Iterables.compare over the flag sets.
		return Iterables.compare(flags, other.flags);
	}

	@Override
	public String toString() {

		return EnumSets.toString(flags);
	}

}
