/*
 * Wraps an immutable set of runtime variants held in the base class field set, with a Builder that
 * collects variants and produces new sets. Builder.copyOfImpl hands its enum set to copyOf, which
 * returns the shared empty or full instance when the contents match them and a new wrapper
 * otherwise. fromString reads a comma-separated list of variants, dropping tokens that match none,
 * and toString writes the variants joined by commas.
 */
package de.galberex.pb.runtime;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.sets.PbBaseEnumSet;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;

@SuppressWarnings("javadoc")
public final class PbRuntimeVariantSet
    extends PbBaseEnumSet<PbRuntimeVariant, PbRuntimeVariantSet.Builder, PbRuntimeVariantSet>
{

  /**
   * Shared instances returned by copyOf, getEmptyInstance and getFullInstance, so an empty or
   * complete set does not allocate a new wrapper.
   */
  private static final PbRuntimeVariantSet EMPTY_INSTANCE =
      new PbRuntimeVariantSet(Sets.immutableEnumSet(EnumSet.noneOf(PbRuntimeVariant.class)));

  private static final PbRuntimeVariantSet FULL_INSTANCE =
      new PbRuntimeVariantSet(Sets.immutableEnumSet(EnumSet.allOf(PbRuntimeVariant.class)));

  public static PbRuntimeVariantSet getEmptyInstance()
  {
    return EMPTY_INSTANCE;
  }

  public static PbRuntimeVariantSet getFullInstance()
  {
    return FULL_INSTANCE;
  }

  public static PbRuntimeVariantSet of(PbRuntimeVariant value0, PbRuntimeVariant... other)
  {
    return Builder.of(value0, other).build();
  }

  public static PbRuntimeVariantSet copyOf(Collection<PbRuntimeVariant> collection)
  {
    PbArguments.checkNotNull(collection, "collection");
    // An empty collection returns the shared empty instance without building an enum set.
    if (collection.isEmpty()) {
      return getEmptyInstance();
    }
    // An enum set of the same size as the full set must hold every constant. For a collection with
    // duplicates, such as a list, the count is taken after duplicates are dropped.
    final ImmutableSet<PbRuntimeVariant> set = Sets.immutableEnumSet(collection);
    if (set.size() == FULL_INSTANCE.size()) {
      return getFullInstance();
    }
    return new PbRuntimeVariantSet(set);
  }

  public static PbOptional<PbRuntimeVariantSet> fromString(PbOptional<String> string)
  {
    PbArguments.checkNotNull(string, "string");
    if (string.isPresent()) {
      return PbOptional.of(fromString(string.get()));
    }
    return PbOptional.empty();
  }

  /**
   * A null string throws NullPointerException when the Builder calls trim on it.
   */
  public static PbRuntimeVariantSet fromString(String string)
  {
    return Builder.fromString(string).build();
  }

  private PbRuntimeVariantSet(ImmutableSet<PbRuntimeVariant> set)
  {
    super(set);
  }

  @Override
  public PbRuntimeVariant[] toArray()
  {
    // The array is sized to the set and filled in the set's iteration order, which for an enum set
    // is declaration order.
    return set.toArray(new PbRuntimeVariant[size()]);
  }

  @Override
  public String toString()
  {
    // With RELEASE and DEBUG this yields "PB_RUNTIME_VARIANT_RELEASE,PB_RUNTIME_VARIANT_DEBUG",
    // since each element's toString gives its label; an empty set yields the empty string.
    Iterator<PbRuntimeVariant> it = set.iterator();
    if (!it.hasNext()) {
      return "";
    }
    StringBuilder sb = new StringBuilder();
    sb.append(it.next());
    while (it.hasNext()) {
      sb.append(',');
      sb.append(it.next());
    }
    return sb.toString();
  }

  @Override
  protected PbRuntimeVariantSet copyOfImpl(ImmutableSet<PbRuntimeVariant> set)
  {
    return new PbRuntimeVariantSet(set);
  }

  @Override
  protected Builder copyToBuilderImpl(ImmutableSet<PbRuntimeVariant> set)
  {
    return new Builder(set);
  }

  public static final class Builder extends PbBaseEnumSet.Builder<PbRuntimeVariant, PbRuntimeVariantSet, PbRuntimeVariantSet.Builder>
  {

    public static Builder newInstance()
    {
      return new Builder();
    }

    public static Builder copyOf(Collection<PbRuntimeVariant> collection)
    {
      return new Builder(collection);
    }

    public static Builder copyOf(PbRuntimeVariantSet source)
    {
      return new Builder(source);
    }

    public static Builder of(PbRuntimeVariant value0, PbRuntimeVariant... other)
    {
      return new Builder(value0, other);
    }

    public static PbOptional<Builder> fromString(PbOptional<String> string)
    {
      PbArguments.checkNotNull(string, "string");
      if (string.isPresent()) {
        return PbOptional.of(fromString(string.get()));
      }
      return PbOptional.empty();
    }

    public static Builder fromString(String string)
    {
      Builder builder = newInstance();
      // The whole string is trimmed first and each token again below; split without a limit drops
      // trailing empty tokens, so a trailing comma adds no token.
      String[] results = string.trim().split(",");
      for (String result : results) {
        // Tokens that match no variant are skipped without error, so input with no recognizable
        // token gives an empty builder.
        PbOptional<PbRuntimeVariant> resultAsEnum = PbRuntimeVariant.fromString(PbOptional.of(result.trim()));
        if (resultAsEnum.isPresent()) {
          builder.add(resultAsEnum.get());
        }
      }
      return builder;
    }

    private Builder()
    {
      super(PbRuntimeVariant.class);
    }

    private Builder(Collection<PbRuntimeVariant> collection)
    {
      super(collection, PbRuntimeVariant.class);
    }

    private Builder(PbRuntimeVariantSet source)
    {
      super(source, PbRuntimeVariant.class);
    }

    private Builder(PbRuntimeVariant value0, PbRuntimeVariant... other)
    {
      super(value0, other);
    }

    @Override
    public PbRuntimeVariant[] toArray()
    {
      return set.toArray(new PbRuntimeVariant[size()]);
    }

    @Override
    protected PbRuntimeVariantSet copyOfImpl(EnumSet<PbRuntimeVariant> set)
    {
      // Routing through copyOf lets a built empty or complete set resolve to the shared instances.
      return PbRuntimeVariantSet.copyOf(set);
    }

  }

}
