package de.galberex.pb;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * An immutable set of {@link PbIdEnum} flags, together with a sorted set of unrecognized flags.
 */
public final class PbFlagSet<E extends Enum<E> & PbIdEnum>
  implements
  Comparable<PbFlagSet<E>>
{

  /** The shared instance without any flags. */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  private static final PbFlagSet EMPTY_INSTANCE = new PbFlagSet(ImmutableSet.of(), ImmutableSortedSet.of());

  /** Returns an empty instance of this class. */
  @SuppressWarnings("unchecked")
  public static <E extends Enum<E> & PbIdEnum> PbFlagSet<E> getEmptyInstance()
  {
    // The shared instance holds no flags of any type, so the unchecked cast cannot expose a wrong
    // element type.
    return (PbFlagSet<E>) EMPTY_INSTANCE;
  }

  /**
   * Returns an instance of this class with the given {@code enumClass} provided to Java's {@link EnumSet#allOf}.
   *
   * @see EnumSet#allOf
   */
  public static <E extends Enum<E> & PbIdEnum> PbFlagSet<E> allOf(Class<E> enumClass)
  {
    PbArguments.checkNotNull(enumClass, "enumClass");


    return new PbFlagSet<E>(Sets.immutableEnumSet(EnumSet.allOf(enumClass)), ImmutableSortedSet.<String> of());
  }

  /** Returns an instance of this class with the given {@code flags} set. */
  public static <E extends Enum<E> & PbIdEnum> PbFlagSet<E> of(Iterable<E> flags)
  {
    PbArguments.checkNotNull(flags, "flags");


    return new PbFlagSet<E>(Sets.immutableEnumSet(flags), ImmutableSortedSet.<String> of());
  }

  /** Returns an instance of this class with the given {@code flag0} and {@code flags} set. */
  @SafeVarargs
  public static <E extends Enum<E> & PbIdEnum> PbFlagSet<E> of(E flag0, E... flags)
  {
    PbArguments.checkNotNull(flag0, "flag0");
    PbArguments.checkNotNull(flags, "flags");


    return new PbFlagSet<E>(Sets.immutableEnumSet(flag0, flags), ImmutableSortedSet.<String> of());
  }

  /*
   * Helper methods for parse.
   */

  /**
   * Parses the {@code flagSet} separated by the character "|" and returns an instance of this class with the
   * corresponding flags set. This includes the possibility to parse the {@link PbIdEnum#name}s and
   * {@link PbIdEnum#id}s of the provided {@code enumValues}.<br>
   * <br>
   * All unrecognized flag {@link #getUnknownFlags names} are collected in the publicly visible set
   * {@link #getUnknownFlags}. All unrecognized flag {@link PbIdEnum#id ids} are added to the
   * {@link #getUnknownFlags set of unknown flags} as one integer number.<br>
   * To simplify the recognition of unknown flags after {@link #parse} was called, they are encapsulated in the
   * publicly visible {@link ImmutableSortedSet} of this class.
   *
   * @see #parse(Iterable, PbIdEnum[], Class)
   * @see PbIdEnums#fromString
   */
  public static <E extends Enum<E> & PbIdEnum> PbFlagSet<E> parse(
    String flagSet,
    E[] enumValues,
    Class<E> enumClass)
  {
    PbArguments.checkNotNull(flagSet, "flagSet");


    // An empty input or "a||b" produces empty pieces; the Iterable parse skips them after
    // trimming.
    String[] splittedValues = flagSet.split("\\|");

    return parse(Arrays.asList(splittedValues), enumValues, enumClass);
  }

  /**
   * Parses the {@code flagSet} separated by the character "|" and returns an instance of this class with the
   * corresponding flags set or {@link PbOptional#empty()} if the {@code flagSet} is not available.
   * This includes the possibility to parse the {@link PbIdEnum#name}s and
   * {@link PbIdEnum#id}s of the provided {@code enumValues}.<br>
   * <br>
   * All unrecognized flag {@link #getUnknownFlags names} are collected in the publicly visible set
   * {@link #getUnknownFlags}. All unrecognized flag {@link PbIdEnum#id ids} are added to the
   * {@link #getUnknownFlags set of unknown flags} as one integer number.<br>
   * To simplify the recognition of unknown flags after {@link #parse} was called, they are encapsulated in the
   * publicly visible {@link ImmutableSortedSet} of this class.
   *
   * @see #parse(Iterable, PbIdEnum[], Class)
   * @see PbIdEnums#fromString
   */
  public static <E extends Enum<E> & PbIdEnum> PbOptional<PbFlagSet<E>> parseOptional(
    PbOptional<String> flagSet,
    E[] enumValues,
    Class<E> enumClass)
  {
    PbArguments.checkNotNull(flagSet, "flagSet");



    if (flagSet.isPresent()) {
      return PbOptional.of(parse(flagSet.get(), enumValues, enumClass));
    }

    return PbOptional.empty();
  }

  /**
   * Parses the {@code flagSet} separated by the character "|" and returns a default instance of this class with the
   * corresponding flags set or {@link PbDefaultable#getDefault()} if the {@code flagSet} is not available.
   * This includes the possibility to parse the {@link PbIdEnum#name}s and
   * {@link PbIdEnum#id}s of the provided {@code enumValues}.<br>
   * <br>
   * All unrecognized flag {@link #getUnknownFlags names} are collected in the publicly visible set
   * {@link #getUnknownFlags}. All unrecognized flag {@link PbIdEnum#id ids} are added to the
   * {@link #getUnknownFlags set of unknown flags} as one integer number.<br>
   * To simplify the recognition of unknown flags after {@link #parse} was called, they are encapsulated in the
   * publicly visible {@link ImmutableSortedSet} of this class.
   *
   * @see #parse(Iterable, PbIdEnum[], Class)
   * @see PbIdEnums#fromString
   */
  public static <E extends Enum<E> & PbIdEnum> PbDefaultable<PbFlagSet<E>> parseDefaultable(
    PbOptional<String> flagSet,
    E[] enumValues,
    Class<E> enumClass)
  {
    PbArguments.checkNotNull(flagSet, "flagSet");


    if (flagSet.isPresent()) {
      return PbDefaultable.of(parse(flagSet.get(), enumValues, enumClass));
    }

    return PbDefaultable.<PbFlagSet<E>> getDefault();
  }

  /**
   * Parses the {@code flagSet} and returns an instance of this class with the corresponding flags set.
   * This includes the possibility to parse the {@link PbIdEnum#name}s and {@link PbIdEnum#id}s
   * of the provided {@code enumValues}.<br>
   * <br>
   * All unrecognized flag {@link #getUnknownFlags names} are collected in the publicly visible set
   * {@link #getUnknownFlags}. All unrecognized flag {@link PbIdEnum#id ids} are added to the
   * {@link #getUnknownFlags set of unknown flags} as one integer number.<br>
   * To simplify the recognition of unknown flags after {@link #parse} was called, they are encapsulated in the
   * publicly visible {@link ImmutableSortedSet} of this class.
   *
   * @see #parse(String, PbIdEnum[], Class)
   * @see PbIdEnums#fromString
   */
  public static <E extends Enum<E> & PbIdEnum> PbFlagSet<E> parse(
    Iterable<String> flagSet,
    E[] enumValues,
    Class<E> enumClass)
  {
    PbArguments.checkNotNull(flagSet, "flagSet");
    PbArguments.checkNotNull(enumValues, "enumValues");
    PbArguments.checkNotNull(enumClass, "enumClass");


    EnumSet<E> knownFlags = EnumSet.<E> noneOf(enumClass);
    TreeSet<String> unknownFlags = null;
    long unknownIds = 0;

    // Each piece is tried first as a name or id via PbIdEnums.fromString, then as a number of
    // or-ed ids, and only then kept as an unknown string.
    for (String value : flagSet) {
      value = value.trim();
      if (value.isEmpty()) {
        continue;
      }

      PbOptional<E> enumValue = PbIdEnums.<E> fromString(value, enumValues);
      if (enumValue.isPresent()) {
        knownFlags.add(enumValue.get());
        continue;
      }

      // The number must consume the whole trimmed piece; "12x" reads only two characters and is
      // kept as an unknown string.
      PbOptional<PbLongs.ParseResult> parseResult = PbLongs.parse(value, -1);
      if (parseResult.isPresent() && (parseResult.get().getCharsRead() == value.length())) {
        long ids = parseResult.get().longValue();
        for (E v : enumValues) {
          PbIdEnum idEnum = v;
          if ((ids & idEnum.id()) != 0) {
            knownFlags.add(v);
            // Clearing each matched id leaves only the bits no member claims, e.g. 13 with ids 1
            // and 4 leaves 8.
            ids &= ~idEnum.id();
          }
        }

        // Leftover bits from all numeric pieces are merged and stored once as a single decimal
        // string, e.g. "8".
        unknownIds |= ids;
        continue;
      }

      // The TreeSet is created lazily so that fully known input allocates nothing for unknown
      // flags.
      if (unknownFlags == null) {
        unknownFlags = new TreeSet<String>();
      }
      unknownFlags.add(value);
    }

    if (unknownIds != 0) {
      if (unknownFlags == null) {
        unknownFlags = new TreeSet<String>();
      }
      unknownFlags.add(Long.toString(unknownIds));
    }

    return new PbFlagSet<E>(
      Sets.immutableEnumSet(knownFlags),
      (unknownFlags != null) ? ImmutableSortedSet.copyOf(unknownFlags) : ImmutableSortedSet.<String> of());
  }

  /**
   * Parses the given {@code flagSet} as one {@link #toBits bit set} and returns {@link #of an instance} of this
   * class
   * with the appropriate flags for each bit set to one.
   *
   * @see #toBits()
   */
  public static <E extends Enum<E> & PbIdEnum> PbFlagSet<E> parseBits(long flagSet, E[] enumValues, Class<E> enumClass)
  {
    return of(PbIdEnumSets.<E> parseBits(flagSet, enumValues, enumClass));
  }

  /*
   * Instance part.
   */

  private final ImmutableSet<E> knownFlags;
  private final ImmutableSortedSet<String> unknownFlags;

  /**
   * Cached hash code; 0 means not yet computed, so a set whose real hash is 0 is recomputed on
   * every call. Races are harmless because the value is deterministic.
   */
  private int hash;

  /** Creates a new instance of this class. */
  private PbFlagSet(ImmutableSet<E> knownFlags, ImmutableSortedSet<String> unknownFlags)
  {
    PbArguments.checkNotNull(knownFlags, "knownFlags");
    PbArguments.checkNotNull(unknownFlags, "unknownFlags");


    this.knownFlags = knownFlags;
    this.unknownFlags = unknownFlags;
  }

  /** Returns an emptiness check of the {@link #getKnownFlags set of known flags} and {@link #getUnknownFlags set of unknown flags}. */
  public boolean isEmpty()
  {
    return knownFlags.isEmpty() && unknownFlags.isEmpty();
  }

  /** Returns the immutable {@link Set} of {@link PbIdEnum}s of this class. */
  public ImmutableSet<E> getKnownFlags()
  {
    return knownFlags;
  }

  /** Stores the given {@link Iterable} as its immutable {@link Set} of {@link #getKnownFlags known flags}. */
  public PbFlagSet<E> setKnownFlags(Iterable<E> flags)
  {
    // Unlike the other factories this keeps an ordinary ImmutableSet, not an enum set; equals
    // still holds since Set equality ignores the implementation.
    return new PbFlagSet<E>(ImmutableSet.<E> copyOf(flags), unknownFlags);
  }

  /** Adds the given {@code flags} to the immutable {@link Set} of {@link #getKnownFlags known flags}. */
  public PbFlagSet<E> addKnownFlags(Iterable<E> flags)
  {
    PbArguments.checkNotNull(flags, "flags");

    EnumSet<E> newFlags;

    // Collections are copied in one step; EnumSet.copyOf needs a non-empty collection unless it is
    // an EnumSet, hence the empty check first.
    if (flags instanceof Collection<?>) {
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
      // EnumSet.of needs a first element to learn the enum type, since no class object is at hand
      // here.
      newFlags = EnumSet.<E> of(flagsIterator.next());
      while (flagsIterator.hasNext()) {
        newFlags.add(flagsIterator.next());
      }
    }

    // Returning this when nothing new is added keeps identity and avoids an allocation.
    if (knownFlags.containsAll(newFlags)) {
      return this;
    }

    newFlags.addAll(knownFlags);

    return new PbFlagSet<E>(ImmutableSet.<E> copyOf(newFlags), unknownFlags);
  }

  /** {@link #addKnownFlags Adds a variable amount of given {@code flags}} to the immutable {@link Set} of {@link #getKnownFlags known flags}. */
  @SafeVarargs
  public final PbFlagSet<E> addKnownFlags(E flag0, E... flags)
  {
    return addKnownFlags(Sets.<E> immutableEnumSet(flag0, flags));
  }

  /** Removes the given {@link Iterable} from the immutable {@link Set} of {@link #getKnownFlags known flags}. */
  public PbFlagSet<E> removeKnownFlags(Iterable<E> flags)
  {
    PbArguments.checkNotNull(flags, "flags");


    // Also guards EnumSet.copyOf, which throws for an empty collection that is not an EnumSet.
    if (knownFlags.isEmpty()) {
      return this;
    }

    EnumSet<E> newFlags = EnumSet.copyOf(knownFlags);

    if (flags instanceof Collection<?>) {
      Collection<E> flagsCollection = (Collection<E>) flags;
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

    return new PbFlagSet<E>(ImmutableSet.<E> copyOf(newFlags), unknownFlags);
  }

  /** {@link #removeKnownFlags Removes a variable amount of given {@code flags}} from the immutable {@link Set} of {@link #getKnownFlags known flags}. */
  @SafeVarargs
  public final PbFlagSet<E> removeKnownFlags(E flag0, E... flags)
  {
    return removeKnownFlags(Sets.<E> immutableEnumSet(flag0, flags));
  }

  /** Returns an instance with the same {@link #getUnknownFlags unknown flags} but no {@link #getKnownFlags known flags}. */
  public PbFlagSet<E> delKnownFlags()
  {
    // Returns the shared empty instance when nothing would remain.
    if (unknownFlags.isEmpty()) {
      return getEmptyInstance();
    }

    return new PbFlagSet<E>(ImmutableSet.<E> of(), unknownFlags);
  }

  /** Returns the immutable {@link Set} of unrecognized flags. This is a sorted set of {@link String}s. */
  public ImmutableSortedSet<String> getUnknownFlags()
  {
    return unknownFlags;
  }

  /**
   * Parses the given {@link Iterable} and stores the result as its new immutable {@link Set} of
   * {@link #getUnknownFlags unknown flags}; recognized flags are added to the {@link #getKnownFlags known flags}.
   */
  public PbFlagSet<E> setUnknownFlags(
    Iterable<String> unknownFlags,
    E[] enumValues,
    Class<E> enumClass)
  {
    PbFlagSet<E> temp = parse(unknownFlags, enumValues, enumClass);

    // The class argument allows copying when the current known flags are empty.
    EnumSet<E> flags = PbEnumSets.<E> copyOf(this.knownFlags, enumClass);
    flags.addAll(temp.getKnownFlags());

    // The old unknown flags are replaced, not merged; strings that now parse as known flags move
    // into the known set.
    return new PbFlagSet<E>(ImmutableSet.<E> copyOf(flags), temp.getUnknownFlags());
  }

  /**
   * Parses the "|"-separated list of {@link String}s and stores the result as its new immutable {@link Set} of
   * {@link #getUnknownFlags unknown flags}; recognized flags are added to the {@link #getKnownFlags known flags}.
   */
  public PbFlagSet<E> setUnknownFlags(
    String unknownFlags,
    E[] enumValues,
    Class<E> enumClass)
  {
    PbFlagSet<E> temp = parse(unknownFlags, enumValues, enumClass);

    EnumSet<E> flags = PbEnumSets.<E> copyOf(this.knownFlags, enumClass);
    flags.addAll(temp.getKnownFlags());

    return new PbFlagSet<E>(ImmutableSet.<E> copyOf(flags), temp.getUnknownFlags());
  }

  /**
   * {@link #addUnknownFlags Adds} a variable amount of given {@code flags} to the immutable {@link Set} of
   * {@link #getUnknownFlags unknown flags}; recognized flags are added to the {@link #getKnownFlags known flags}.
   */
  @SafeVarargs
  public final PbFlagSet<E> addUnknownFlags(
    E[] enumValues,
    Class<E> enumClass,
    String flag0,
    String... flags)
  {
    // Fast path when only flag0 is given and nothing is kept yet.
    if ((flags.length == 0) && unknownFlags.isEmpty()) {
      return setUnknownFlags(ImmutableSet.<String> of(flag0), enumValues, enumClass);
    }

    // Existing unknown flags are re-parsed together with the new ones, so a previously unknown
    // string can become known.
    ImmutableSet.Builder<String> builder = ImmutableSet.<String> builder();
    builder.addAll(this.unknownFlags);
    builder.add(flag0);
    builder.addAll(Arrays.asList(flags));

    return setUnknownFlags(builder.build(), enumValues, enumClass);
  }

  /** Returns an instance with the same {@link #getKnownFlags known flags} but no {@link #getUnknownFlags unknown flags}. */
  public PbFlagSet<E> delUnknownFlags()
  {
    if (knownFlags.isEmpty()) {
      return getEmptyInstance();
    }

    return new PbFlagSet<E>(this.knownFlags, ImmutableSortedSet.<String> of());
  }

  /**
   * Serializes all {@link #getUnknownFlags} of this class into a {@link String}.
   *
   * @see PbIdEnumSets#toString(Set, Set)
   */
  public String unknownFlagsToString()
  {
    return PbIdEnumSets.toString(ImmutableSet.<E> of(), unknownFlags);
  }

  /**
   * Does a simple {@link Object#hashCode()} call on {@link #getKnownFlags set of known flags} and
   * {@link #getUnknownFlags set of unknown flags} to build the hashcode of this class.
   */
  @Override
  public int hashCode()
  {
    int result = hash;

    if (result == 0) {
      final int prime = 31;

      result = 1;
      result = prime * result + knownFlags.hashCode();
      result = prime * result + unknownFlags.hashCode();

      hash = result;
    }

    return result;
  }

  /**
   * Optimized version of equals that checks fast if the hashcode differ and immediately returns false without
   * checking every element.<br>
   * <br>
   * Does a simple {@link Object#equals} call on {@link #getKnownFlags set of known flags} and
   * {@link #getUnknownFlags set of unknown flags} to compare two instances of this class.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof PbFlagSet<?>)) {
      return false;
    }

    PbFlagSet<?> other = (PbFlagSet<?>) obj;
    // Differing cached hashes prove inequality; an uncomputed hash of 0 skips this shortcut.
    if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
      return false;
    }

    if (!this.knownFlags.equals(other.knownFlags)) {
      return false;
    }
    if (!this.unknownFlags.equals(other.unknownFlags)) {
      return false;
    }

    return true;
  }

  /** Compares this instance to another instance by comparing {@link #knownFlags} and {@link #unknownFlags}. */
  @Override
  public int compareTo(PbFlagSet<E> other)
  {
    PbArguments.checkNotNull(other, "other");


    // Known flags are compared first, unknown flags only on a tie.
    int result = PbIterables.compare(knownFlags, other.knownFlags);
    if (result != 0) {
      return result;
    }

    result = PbIterables.compare(unknownFlags, other.unknownFlags);
    if (result != 0) {
      return result;
    }

    return 0;
  }

  /** Calculates a {@link PbIdEnumSets#generateBits generated bit set} of {@link #getKnownFlags known flags}. The result can be parsed with {@link #parseBits}. */
  public long toBits()
  {
    // Unknown flags, including leftover numeric bits, are not part of the result.
    return PbIdEnumSets.generateBits(this.knownFlags);
  }

  /**
   * Serializes the {@link #knownFlags known flags} and {@link #unknownFlags unknown flags} of this class into a
   * {@link String}.
   */
  @Override
  public String toString()
  {
    return PbIdEnumSets.toString(knownFlags, unknownFlags);
  }


}
