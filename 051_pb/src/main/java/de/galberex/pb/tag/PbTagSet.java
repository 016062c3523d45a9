/*
 * Keeps an immutable sorted set of tags with a builder, and converts it to a space-separated text
 * form and to a store with one value per tag. Text decoding and store restoring both drop any
 * entry that PbTag.isOk rejects instead of failing. Malformed input therefore shrinks the set
 * rather than raising an error.
 */
package de.galberex.pb.tag;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.sets.PbBaseTreeSet;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

public final class PbTagSet extends PbBaseTreeSet<PbTag, PbTagSet.Builder, PbTagSet> {

  public static PbTagSet getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  /**
   * Tokens are split on single spaces and kept only when PbTag.isOk accepts them. The trailing
   * space that encode adds produces no token, since String.split drops trailing empty strings, so
   * "a b " decodes to a and b.
   */
  public static PbTagSet decode(final String input) {
    PbTagSet.Builder builder = PbTagSet.Builder.newInstance();
    for (String tagStr : input.split(" ")) {
      if (PbTag.isOk(tagStr)) {
        builder.add(PbTag.newInstance(tagStr));
      }
    }
    return builder.build();
  }

  /**
   * Natural ordering of the tags applies here. Empty input returns the shared empty instance.
   */
  public static PbTagSet copyOf(final Collection<PbTag> collection) {
    checkNotNull(collection, "collection");
    if (collection.isEmpty()) {
      return PbTagSet.getEmptyInstance();
    } else {
      return new PbTagSet(ImmutableSortedSet.copyOf(collection));
    }
  }

  /**
   * The compiler picks this overload for SortedSet arguments. copyOfSorted keeps the source set's
   * comparator instead of switching to natural ordering.
   */
  public static PbTagSet copyOf(final SortedSet<PbTag> collection) {
    checkNotNull(collection, "collection");
    if (collection.isEmpty()) {
      return PbTagSet.getEmptyInstance();
    } else {
      return new PbTagSet(ImmutableSortedSet.copyOfSorted(collection));
    }
  }

  public static PbTagSet restore(final PbStore store) {
    return PbTagSet.Builder.restore(store).build();
  }

  public static final class Builder extends PbBaseTreeSet.Builder<PbTag, PbTagSet, PbTagSet.Builder> {

    public static PbTagSet.Builder newInstance() {
      return new PbTagSet.Builder();
    }

    public static PbTagSet.Builder copyOf(final Collection<PbTag> collection) {
      return new PbTagSet.Builder(collection);
    }

    public static PbTagSet.Builder copyOf(final PbTagSet source) {
      return new PbTagSet.Builder(source);
    }

    /**
     * Reads every value in the store, skipping those PbTag.isOk rejects. Repeated values end up as
     * one entry because the builder is a set.
     */
    public static PbTagSet.Builder restore(final PbStore store) {
      checkNotNull(store, "store");
      final PbTagSet.Builder builder = PbTagSet.Builder.newInstance();
      for (String value : store.values()) {
        if (PbTag.isOk(value)) {
          builder.add(PbTag.newInstance(value));
        }
      }
      return builder;
    }

    private Builder() {}

    private Builder(final Collection<PbTag> collection) {
      super(collection);
    }

    private Builder(final SortedSet<PbTag> source) {
      super(source);
    }

    private Builder(final PbTagSet source) {
      super(source);
    }

    public PbStore store() {
      return build().store();
    }

    @Override
    public PbTag[] toArray() {
      return set.toArray(new PbTag[size()]);
    }

    /**
     * Base-class hook that goes through copyOf, so an empty builder yields the shared empty
     * instance.
     */
    @Override
    protected PbTagSet copyOfImpl(final TreeSet<PbTag> set) {
      return PbTagSet.copyOf(set);
    }
  }

  private static final PbTagSet EMPTY_INSTANCE = new PbTagSet(ImmutableSortedSet.of());

  private PbTagSet(final ImmutableSortedSet<PbTag> set) {
    super(set);
  }

  /**
   * Writes tags in sorted order at addresses derived from position and set size. Builder.restore
   * reads them back as plain values.
   */
  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    int index = 0;
    for (PbTag tag : set) {
      storeBuilder.setValue(PbStoreAddress.fromIndex(index++, this.size()), tag);
    }
    return storeBuilder.build();
  }

  /**
   * Each tag is followed by one space, including the last. For example, tags a and b give "a b ",
   * and the empty set gives an empty string.
   */
  public String encode() {
    final StringBuilder output = new StringBuilder();
    for (PbTag tag : set) {
      output.append(tag.toString());
      output.append(" ");
    }
    return output.toString();
  }

  @Override
  protected PbTagSet copyOfImpl(final ImmutableSortedSet<PbTag> set) {
    return new PbTagSet(set);
  }

  @Override
  protected PbTagSet.Builder copyToBuilderImpl(final ImmutableSortedSet<PbTag> set) {
    return new PbTagSet.Builder(set);
  }

  @Override
  public PbTag[] toArray() {
    return set.toArray(new PbTag[size()]);
  }

  @Override
  public String toString() {
    return encode().toString();
  }
}
