/*
 * Immutable set of built-in roles backed by a Guava enum set, with a mutable Builder for
 * assembling one. The static factories and the Builder lead to copyOf, which returns shared
 * instances for the empty set and for the set of every role. Text is parsed by
 * PbEnumSets.parseEnums into a builder, and toString formats with PbEnumSets.
 */
package de.galberex.anfe.user_management;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbEnumSets;
import de.galberex.pb.PbOptional;
import de.galberex.pb.sets.PbBaseEnumSet;

import java.util.Collection;
import java.util.EnumSet;

public final class RoleBuiltInSet extends PbBaseEnumSet<RoleBuiltIn,
    RoleBuiltInSet.Builder,
    RoleBuiltInSet> {

  /**
   * Both shared instances are built directly through the constructor. This means class setup never
   * runs copyOf, which reads FULL_INSTANCE.
   */
  private static final RoleBuiltInSet EMPTY_INSTANCE =
      new RoleBuiltInSet(Sets.immutableEnumSet(EnumSet.noneOf(RoleBuiltIn.class)));

  public static RoleBuiltInSet getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  private static final RoleBuiltInSet FULL_INSTANCE =
      new RoleBuiltInSet(Sets.immutableEnumSet(EnumSet.allOf(RoleBuiltIn.class)));

  public static RoleBuiltInSet getFullInstance() {
    return FULL_INSTANCE;
  }

  public static RoleBuiltInSet of(final RoleBuiltIn value0, final RoleBuiltIn... other) {
    return Builder.of(value0, other).build();
  }

  /**
   * Empty input returns the shared empty instance. When the input has as many distinct elements
   * as there are roles, the shared full instance is returned. Duplicates are counted once, so a
   * collection with duplicates and the same count does not map to the full set. For example, a
   * list of six entries with one role repeated does not count as full.
   */
  public static RoleBuiltInSet copyOf(final Collection<RoleBuiltIn> collection) {
    PbArguments.checkNotNull(collection, "collection");
    if (collection.isEmpty()) {
      return getEmptyInstance();
    }
    final ImmutableSet<RoleBuiltIn> set = Sets.immutableEnumSet(collection);
    // A set with as many distinct roles as exist must hold every role, so it equals the full
    // instance.
    if (set.size() == FULL_INSTANCE.size()) {
      return getFullInstance();
    }
    return new RoleBuiltInSet(set);
  }

  /**
   * An absent string gives an absent result; a present one is parsed as fromString(String) does.
   */
  public static PbOptional<RoleBuiltInSet> fromString(final PbOptional<String> string) {
    PbArguments.checkNotNull(string, "string");
    if (string.isPresent()) {
      return PbOptional.of(fromString(string.get()));
    }
    return PbOptional.empty();
  }

  public static RoleBuiltInSet fromString(final String string) {
    return Builder.fromString(string).build();
  }

  private RoleBuiltInSet(final ImmutableSet<RoleBuiltIn> set) {
    super(set);
  }

  /**
   * The array is sized to the set so toArray fills it rather than allocating another. Order
   * follows Guava's enum set, which iterates in declaration order.
   */
  @Override
  public RoleBuiltIn[] toArray() {
    return set.toArray(new RoleBuiltIn[size()]);
  }

  @Override
  public String toString() {
    return PbEnumSets.toString(set);
  }

  /**
   * Unlike copyOf, this wraps the given set directly and does not map empty or full input to the
   * shared instances.
   */
  @Override
  protected RoleBuiltInSet copyOfImpl(final ImmutableSet<RoleBuiltIn> set) {
    return new RoleBuiltInSet(set);
  }

  @Override
  protected Builder copyToBuilderImpl(final ImmutableSet<RoleBuiltIn> set) {
    return new Builder(set);
  }

  public static final class Builder extends PbBaseEnumSet.Builder<RoleBuiltIn,
      RoleBuiltInSet,
      Builder> {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final Collection<RoleBuiltIn> collection) {
      return new Builder(collection);
    }

    public static Builder copyOf(final RoleBuiltInSet source) {
      return new Builder(source);
    }

    public static Builder of(final RoleBuiltIn value0, final RoleBuiltIn... other) {
      return new Builder(value0, other);
    }

    public static PbOptional<Builder> fromString(final PbOptional<String> string) {
      PbArguments.checkNotNull(string, "string");
      if (string.isPresent()) {
        return PbOptional.of(fromString(string.get()));
      }
      return PbOptional.empty();
    }

    /**
     * Starts from an empty builder and adds every role that parseEnums yields from the text.
     */
    public static Builder fromString(final String string) {
      final Builder builder = newInstance();
      builder.addAll(PbEnumSets.parseEnums(string, RoleBuiltIn.values(), RoleBuiltIn.class));
      return builder;
    }

    private Builder() {
      super(RoleBuiltIn.class);
    }

    private Builder(final Collection<RoleBuiltIn> collection) {
      super(collection, RoleBuiltIn.class);
    }

    private Builder(final RoleBuiltInSet source) {
      super(source, RoleBuiltIn.class);
    }

    private Builder(final RoleBuiltIn value0, final RoleBuiltIn... other) {
      super(value0, other);
    }

    @Override
    public RoleBuiltIn[] toArray() {
      return set.toArray(new RoleBuiltIn[size()]);
    }

    /**
     * Routes building through the outer copyOf, so a builder holding no roles or every role yields
     * the shared empty or full instance.
     */
    @Override
    protected RoleBuiltInSet copyOfImpl(final EnumSet<RoleBuiltIn> set) {
      return RoleBuiltInSet.copyOf(set);
    }
  }
}
