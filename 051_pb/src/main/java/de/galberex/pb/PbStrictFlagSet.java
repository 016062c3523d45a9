/*
 * Holds an immutable set of enum flags and makes changed copies of it. Factories, parsing and the
 * add and remove methods all build the backing Guava set from enum-ordered sets, so iteration
 * follows enum declaration order rather than input order. The add and remove methods return the
 * same instance when the result would be unchanged. The hash is computed lazily and cached, and
 * equals uses the cached hashes as a quick reject.
 */
package de.galberex.pb;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;

/**
 * An immutable set of flags.
 */
public final class PbStrictFlagSet<E extends Enum<E>>
  implements Comparable<PbStrictFlagSet<E>>,
             Iterable<E> {
  
  /**
   * A single raw empty instance is shared by every enum type, because with no elements there is no
   * value whose type could clash.
   */
  @SuppressWarnings("rawtypes")
  private static final PbStrictFlagSet EMPTY_INSTANCE =
    new PbStrictFlagSet<>(ImmutableSet.of());
  
  /**
   * Returns an empty instance.
   */
  @SuppressWarnings("unchecked")
  public static <E extends Enum<E>> PbStrictFlagSet<E> getEmptyInstance() {
    // The unchecked cast holds only because the shared instance is empty.
    return (PbStrictFlagSet<E>)EMPTY_INSTANCE;
  }
  
  /**
   * Returns an instance with all flags set.
   */
  public static <E extends Enum<E>> PbStrictFlagSet<E> allOf(Class<E> enumClass) {
    PbArguments.checkNotNull(enumClass, "enumClass");
    return new PbStrictFlagSet<>(Sets.immutableEnumSet(EnumSet.allOf(enumClass)));
  }
  
  /**
   * Returns an instance of the specified flags.
   */
  public static <E extends Enum<E>> PbStrictFlagSet<E> of(Iterable<E> flags) {
    PbArguments.checkNotNull(flags, "flags");
    
    // Duplicates collapse and order becomes enum order, so iterating A, B, A over an enum
    // declaring A before B yields A, B.
    return new PbStrictFlagSet<>(Sets.immutableEnumSet(flags));
  }
  
  /**
   * Returns an instance of the specified flags.
   */
  @SafeVarargs
  public static <E extends Enum<E>> PbStrictFlagSet<E> of(E flag0, E... flags) {
    PbArguments.checkNotNull(flag0, "flag0");
    PbArguments.checkNotNull(flags, "flags");
    
    return new PbStrictFlagSet<>(Sets.immutableEnumSet(flag0, flags));
  }
  
  /**
   * Parse a flag set string.
   */
  public static <E extends Enum<E>> PbStrictFlagSet<E> parse(String flagSet, E[] enumValues, Class<E> enumClass) {
    PbArguments.checkNotNull(flagSet, "flagSet");
    
    // Splitting "A||B " gives "A", "" and "B ", and split drops trailing empty pieces, so "A|"
    // gives only "A"; the Iterable overload then trims pieces and skips empty ones.
    String[] splittedValues = flagSet.split("\\|");
    return parse(Arrays.asList(splittedValues), enumValues, enumClass);
  }
  
  /**
   * Parse a flag set string.
   */
  public static <E extends Enum<E>> PbOptional<PbStrictFlagSet<E>> parseOptional(PbOptional<String> flagSet, E[] enumValues, Class<E> enumClass) {
    PbArguments.checkNotNull(flagSet, "flagSet");
    
    if (flagSet.isPresent()) {
      return PbOptional.of(parse(flagSet.get(), enumValues, enumClass));
    } else {
      return PbOptional.empty();
    }
  }
  
  /**
   * Parse a flag set string.
   */
  public static <E extends Enum<E>> PbDefaultable<PbStrictFlagSet<E>> parseDefaultable(PbOptional<String> flagSet, E[] enumValues, Class<E> enumClass) {
    PbArguments.checkNotNull(flagSet, "flagSet");
    
    // Unlike parseOptional, an absent string maps to the default marker instead of an empty
    // optional.
    if (flagSet.isPresent()) {
      return PbDefaultable.of(parse(flagSet.get(), enumValues, enumClass));
    } else {
      return PbDefaultable.getDefault();
    }
  }
  
  /**
   * Parse a sequence of flag set strings.
   *
   * <p>Unknown or empty flag set string flag sets will be ignored.</p>
   */
  public static <E extends Enum<E>> PbStrictFlagSet<E> parse(Iterable<String> flagSet, E[] enumValues, Class<E> enumClass) {
    PbArguments.checkNotNull(flagSet, "flagSet");
    PbArguments.checkNotNull(enumValues, "enumValues");
    PbArguments.checkNotNull(enumClass, "enumClass");
    
    // The enum class is needed because the input may yield no flags, and EnumSet.noneOf cannot
    // infer the type from an element.
    EnumSet<E> flags = EnumSet.noneOf(enumClass);
    
    for (String value : flagSet) {
      value = value.trim();
      if (value.isEmpty()) {
        continue;
      }
      
      // Names that PbEnums.fromString does not resolve are dropped without an error.
      PbOptional<E> enumValue = PbEnums.fromString(value, enumValues);
      if (enumValue.isPresent()) {
        flags.add(enumValue.get());
      }
    }
    
    return new PbStrictFlagSet<>(Sets.immutableEnumSet(flags));
  }
  
  private final ImmutableSet<E> flags;
  /**
   * A value of 0 means the hash is not yet computed; because flags never change, a recomputation
   * always gives the same value.
   */
  private int hash;
  
  private PbStrictFlagSet(ImmutableSet<E> flags) {
    PbArguments.checkNotNull(flags, "flags");
    
    this.flags = flags;
  }
  
  /**
   * Tests if this set is empty.
   */
  public boolean isEmpty() {
    return flags.isEmpty();
  }
  
  /**
   * Tests if the specified flag is set.
   */
  public boolean contains(E flag) {
    return flags.contains(flag);
  }
  
  /**
   * Returns the set of flags.
   */
  public ImmutableSet<E> getFlags() {
    return flags;
  }
  
  @Override
  public Iterator<E> iterator() {
    return flags.iterator();
  }
  
  /**
   * Sets the specified sequence of flags.
   */
  public PbStrictFlagSet<E> setFlags(Iterable<E> flags) {
    // This replaces the whole set and ignores the current flags. Like the factory methods, it
    // keeps enum order, not the input's iteration order.
    return new PbStrictFlagSet<>(Sets.immutableEnumSet(flags));
  }
  
  /**
   * Adds the specified sequence of flags.
   */
  public PbStrictFlagSet<E> addFlags(Iterable<E> flags) {
    PbArguments.checkNotNull(flags, "flags");
    
    EnumSet<E> newFlags;
    // The empty check must come first, because EnumSet.copyOf throws on an empty collection that
    // is not itself an EnumSet.
    if (flags instanceof Collection<?>) {
      @SuppressWarnings("unchecked")
      Collection<E> flagsCollection = (Collection<E>)flags;
      if (flagsCollection.isEmpty()) {
        return this;
      }
      newFlags = EnumSet.copyOf(flagsCollection);
    } else {
      Iterator<E> flagsIterator = flags.iterator();
      if (!flagsIterator.hasNext()) {
        return this;
      }
      // Seeding from the first element avoids needing the enum class, which this method does not
      // have.
      newFlags = EnumSet.of(flagsIterator.next());
      while (flagsIterator.hasNext()) {
        newFlags.add(flagsIterator.next());
      }
    }
    // If every new flag is already set, this instance is returned and no allocation happens.
    if (this.flags.containsAll(newFlags)) {
      return this;
    }
    newFlags.addAll(this.flags);
    return new PbStrictFlagSet<>(ImmutableSet.copyOf(newFlags));
  }
  
  /**
   * Adds the specified flags.
   */
  @SafeVarargs
  public final PbStrictFlagSet<E> addFlags(E flag0, E... flags) {
    // flag0 guarantees the set is non-empty before the call to the Iterable overload.
    return addFlags(Sets.immutableEnumSet(flag0, flags));
  }
  
  /**
   * Removes the specified sequence of flags.
   */
  public PbStrictFlagSet<E> removeFlags(Iterable<E> flags) {
    PbArguments.checkNotNull(flags, "flags");
    
    // This early return is required, because EnumSet.copyOf cannot copy an empty non-EnumSet
    // collection.
    if (this.flags.isEmpty()) {
      return this;
    }
    EnumSet<E> newFlags = EnumSet.copyOf(this.flags);
    if (flags instanceof Collection<?>) {
      @SuppressWarnings("unchecked")
      Collection<E> flagsCollection = (Collection<E>)flags;
      // removeAll returns false when nothing matched, and in that case the current instance is
      // reused.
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
    return new PbStrictFlagSet<>(ImmutableSet.copyOf(newFlags));
  }
  
  /**
   * Removes the specified flags.
   */
  @SafeVarargs
  public final PbStrictFlagSet<E> removeFlags(E flag0, E... flags) {
    return removeFlags(Sets.immutableEnumSet(flag0, flags));
  }
  
  /**
   * Removes all flags.
   */
  public PbStrictFlagSet<E> delFlags() {
    return getEmptyInstance();
  }
  
  @Override
  public int hashCode() {
    int result = hash;
    if (result == 0) {
      // For the empty set, flags.hashCode() is 0, so the result is 31 * 1 + 0 = 31. A result of
      // exactly 0 is never cached and is recomputed on each call.
      final int prime = 0x1f;
      result = 0x01;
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
    if (!(obj instanceof PbStrictFlagSet<?>)) {
      return false;
    }
    
    PbStrictFlagSet<?> other = (PbStrictFlagSet<?>)obj;
    // The hashes are compared only when both have already been computed, since 0 means not
    // computed.
    if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
      return false;
    }
    
    if (!this.flags.equals(other.flags)) {
      return false;
    }
    return true;
  }
  
  @Override
  public int compareTo(PbStrictFlagSet<E> other) {
    PbArguments.checkNotNull(other, "other");
    
    // The ordering comes from PbIterables.compare applied to both sets in enum order.
    return PbIterables.compare(this.flags, other.flags);
  }
  
  @Override
  public String toString() {
    return PbEnumSets.toString(flags);
  }
  
}
