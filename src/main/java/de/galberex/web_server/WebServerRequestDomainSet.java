/*
 * Holds an immutable, sorted set of request domains backed by a Guava ImmutableSortedSet, plus a
 * mutable Builder for putting one together. The newInstance and both copyOf overloads return one
 * shared empty instance for empty input instead of allocating a new set. A set persists as an
 * array store holding each element's string form. Restore reads such a store back through the
 * Builder, which parses each valid string into a domain and, when built, hands its contents back
 * through copyOf(SortedSet).
 */
package de.galberex.web_server;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.sets.PbBaseTreeSet;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

public final class WebServerRequestDomainSet
  extends PbBaseTreeSet<WebServerRequestDomain, WebServerRequestDomainSet.Builder, WebServerRequestDomainSet> {
//##################################################################################################################

  private static final WebServerRequestDomainSet EMPTY_INSTANCE = new WebServerRequestDomainSet(ImmutableSortedSet.<WebServerRequestDomain>of());

  public static WebServerRequestDomainSet getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  /**
   * An array with no elements maps to the shared empty instance; duplicates collapse in the copy,
   * so newInstance(a, a) holds one element.
   */
  public static WebServerRequestDomainSet newInstance(final WebServerRequestDomain... requestDomains) {
    PbArguments.checkNotNull(requestDomains, "requestDomains");
    if (requestDomains.length == 0)
      return getEmptyInstance();
    else
      return new WebServerRequestDomainSet(ImmutableSortedSet.copyOf(requestDomains));
  }

  /**
   * Copies in the elements' natural ordering, whatever order the collection iterates in.
   */
  public static WebServerRequestDomainSet copyOf(final Collection<WebServerRequestDomain> collection) {
    PbArguments.checkNotNull(collection, "collection");
    if (collection.isEmpty())
      return getEmptyInstance();
    else
      return new WebServerRequestDomainSet(ImmutableSortedSet.copyOf(collection));
  }

  /**
   * Chosen over the Collection overload whenever the argument's static type is SortedSet;
   * copyOfSorted keeps the source set's comparator rather than switching to natural ordering.
   */
  public static WebServerRequestDomainSet copyOf(final SortedSet<WebServerRequestDomain> collection) {
    PbArguments.checkNotNull(collection, "collection");
    if (collection.isEmpty())
      return getEmptyInstance();
    else
      return new WebServerRequestDomainSet(ImmutableSortedSet.copyOfSorted(collection));
  }

  /**
   * Strings in the store that are not valid domains are dropped by Builder.restore, not reported.
   */
  public static WebServerRequestDomainSet restore(final PbStore store) {
    return WebServerRequestDomainSet.Builder.restore(store).build();
  }

  private WebServerRequestDomainSet(final ImmutableSortedSet<WebServerRequestDomain> set) {
    super(set);
  }

  /**
   * Each element becomes one array value via String.valueOf, in the set's sorted order, which is
   * the form restore reads back.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
    for (final WebServerRequestDomain identifier: set)
      storeBuilder.appendValue(String.valueOf(identifier));
    return storeBuilder.build();
  }

  @Override
  public WebServerRequestDomain[] toArray() {
    // The array is sized to the set so it is filled in place rather than replaced by a newly
    // allocated one.
    return set.toArray(new WebServerRequestDomain[size()]);
  }

  @Override
  public String toString() {
    // Renders the stored array form, so the text matches what store persists.
    return store().toString();
  }

  @Override
  protected WebServerRequestDomainSet copyOfImpl(final ImmutableSortedSet<WebServerRequestDomain> set) {
    return new WebServerRequestDomainSet(set);
  }

  @Override
  protected Builder copyToBuilderImpl(final ImmutableSortedSet<WebServerRequestDomain> set) {
    return new Builder(set);
  }
//##################################################################################################################

  public final static class Builder
    extends PbBaseTreeSet.Builder<WebServerRequestDomain, WebServerRequestDomainSet, Builder> {
  //================================================================================================================

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final Collection<WebServerRequestDomain> collection) {
      return new Builder(collection);
    }

    public static Builder copyOf(final WebServerRequestDomainSet source) {
      return new Builder(source);
    }

    public static Builder copyOf(final SortedSet<WebServerRequestDomain> source) {
      return new Builder(source);
    }

    /**
     * Values for which isOk is false are skipped, so a store with some malformed entries still
     * restores the valid rest, and a store whose values all fail yields an empty builder.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = newInstance();
      for (final String value: store.valueStrings()) {
        if (WebServerRequestDomain.isOk(value)) {
          final WebServerRequestDomain requestDomain = WebServerRequestDomain.newInstance(value);
          builder.add(requestDomain);
        }
      }
      return builder;
    }

    private Builder() {
      super();
    }

    private Builder(final Collection<WebServerRequestDomain> collection) {
      super(collection);
    }

    private Builder(final SortedSet<WebServerRequestDomain> source) {
      super(source);
    }

    private Builder(final WebServerRequestDomainSet source) {
      super(source);
    }

    public PbStore store() {
      // Builds a full immutable set on each call just to serialize it, so the builder and the
      // built set produce the same store.
      return build().store();
    }

    public WebServerRequestDomain[] toArray() {
      return set.toArray(new WebServerRequestDomain[size()]);
    }

    @Override
    protected WebServerRequestDomainSet copyOfImpl(final TreeSet<WebServerRequestDomain> set) {
      // Goes through copyOf(SortedSet), so an empty tree set becomes the shared empty instance and
      // a non-empty one keeps its comparator.
      return WebServerRequestDomainSet.copyOf(set);
    }
  }
}
