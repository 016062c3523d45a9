/*
 * Holds an immutable, sorted, duplicate-free set of URIs in a Guava ImmutableSortedSet, ordered by
 * URI's natural ordering. Every factory that ends up with no elements returns one shared empty
 * instance. The mutable Builder collects URIs in a TreeSet, and build() copies them into a new
 * immutable set. newBuilder() goes the other way and copies this set into a fresh Builder. store()
 * writes each URI's string form into an array store, and restore() reads such a store back through
 * the Builder, dropping strings that do not parse as URIs.
 */
package de.galberex.pb;

import com.google.common.collect.ImmutableSortedSet;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public final class PbUriSet implements Iterable<URI> {
  /**
   * Every empty PbUriSet produced by the factories here is this one object, because each of them
   * checks for emptiness before building.
   */
  private static final PbUriSet EMPTY_INSTANCE = new PbUriSet(ImmutableSortedSet.<URI>of());

  public static PbUriSet getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  /**
   * Equal URIs passed more than once collapse into one element and the result is sorted. For
   * example, three arguments of which two are equal give a set of size 2.
   */
  public static PbUriSet newInstance(URI... uris) {
    PbArguments.checkNotNull(uris, "uris");
    if (uris.length == 0) {
      return getEmptyInstance();
    }
    return new PbUriSet(ImmutableSortedSet.copyOf(uris));
  }

  /**
   * Copies first and checks emptiness afterwards, because a general Iterable has no size to test
   * beforehand.
   */
  public static PbUriSet copyOf(Iterable<URI> uris) {
    PbArguments.checkNotNull(uris, "uris");
    ImmutableSortedSet<URI> immutableSortedSet = ImmutableSortedSet.copyOf(uris);
    if (immutableSortedSet.isEmpty()) {
      return getEmptyInstance();
    }
    return new PbUriSet(immutableSortedSet);
  }

  /**
   * Chosen over the Iterable overload whenever the static type is a Collection, as in subSet() and
   * Builder.build(). That lets it test emptiness before copying anything.
   */
  public static PbUriSet copyOf(Collection<URI> uris) {
    PbArguments.checkNotNull(uris, "uris");
    if (uris.isEmpty()) {
      return getEmptyInstance();
    }
    return new PbUriSet(ImmutableSortedSet.copyOf(uris));
  }

  public static PbUriSet restore(PbStore store) {
    return Builder.restore(store).build();
  }

  private final ImmutableSortedSet<URI> uris;

  /**
   * Private, so every instance goes through a factory that has already turned empty input into the
   * shared empty instance.
   */
  private PbUriSet(ImmutableSortedSet<URI> uris) {
    super();
    PbArguments.checkNotNull(uris, "uris");

    this.uris = uris;

    return;}
  public boolean isEmpty() {
    return this.uris.isEmpty();
  }

  public int size() {
    return this.uris.size();
  }

  public boolean contains(URI uri) {
    return this.uris.contains(uri);
  }

  public boolean containsAll(PbUriSet set) {
    PbArguments.checkNotNull(set, "set");
    return this.uris.containsAll(set.uris);
  }

  /**
   * Throws NoSuchElementException on an empty set, as the SortedSet contract requires; the same
   * holds for last().
   */
  public URI first() {
    return this.uris.first();
  }

  public URI last() {
    return this.uris.last();
  }

  @Override
  public Iterator<URI> iterator() {
    return this.uris.iterator();
  }

  /**
   * The range includes fromElement and excludes toElement, as in SortedSet.subSet. An empty range
   * yields the shared empty instance through copyOf.
   */
  public PbUriSet subSet(URI fromElement, URI toElement) {
    return PbUriSet.copyOf(this.uris.subSet(fromElement, toElement));
  }

  public URI[] toArray() {
    return this.uris.toArray(new URI[this.size()]);
  }

  /**
   * Lists the URIs in sorted order, one string each, which is the layout Builder.restore() reads
   * back.
   */
  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
    for (URI uri : this.uris) {
      storeBuilder.appendValue(uri.toString());
    }
    return storeBuilder.build();
  }

  /**
   * The Builder works on its own TreeSet copy, so later changes to it never reach this set.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    return this.uris.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof PbUriSet)) {
      return false;
    }
    PbUriSet other = (PbUriSet) obj;
    // Equality and hashCode() both depend only on the contained URIs, so two sets with the same
    // elements are equal whichever factory built them.
    if (!this.uris.equals(other.uris)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Renders the stored form, so the text matches what store() would persist.
    return this.store().toString();
  }

  /**
   * Mutable companion that sorts and de-duplicates URIs as they are added. build() can be called
   * repeatedly, and each call snapshots the current contents into a new immutable set.
   */
  public static final class Builder {
    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(Iterable<? extends URI> uris) {
      return new Builder(uris);
    }

    public static Builder copyOf(Collection<? extends URI> uris) {
      return new Builder(uris);
    }

    public static Builder copyOf(PbUriSet source) {
      return new Builder(source);
    }

    /**
     * Strings that throw URISyntaxException are skipped without any error. For example, a store of
     * three strings with one malformed entry yields a builder with two URIs. Order and duplicates
     * in the store do not matter, because the TreeSet sorts them and collapses repeats.
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");
      Builder builder = Builder.newInstance();
      for (String uriStr : store.valueStrings()) {
        URI uri;
        try {
          uri = new URI(uriStr);
        } catch (URISyntaxException e) {
          continue;
        }
        builder.add(uri);
      }
      return builder;
    }

    private final SortedSet<URI> uris;

    private Builder() {
      super();

      this.uris = new TreeSet<URI>();

      return;}
    /**
     * Checks each element separately and names its position in the message, for example "uris[2]"
     * for the third element.
     */
    private Builder(Iterable<? extends URI> uris) {
      super();
      PbArguments.checkNotNull(uris, "uris");

      this.uris = new TreeSet<URI>();
      {
        int i = 0;
        for (URI uri : uris) {
          PbArguments.checkNotNull(uri, "uris[" + i + "]");
          this.uris.add(uri);

          i += 1;
        }
      }

      return;}
    private Builder(Collection<? extends URI> uris) {
      super();
      PbArguments.checkNotNull(uris, "uris");

      this.uris = new TreeSet<URI>(uris);

      return;}
    private Builder(PbUriSet source) {
      super();
      PbArguments.checkNotNull(source, "source");

      this.uris = new TreeSet<URI>(source.uris);

      return;}
    public int size() {
      return this.uris.size();
    }

    public boolean isEmpty() {
      return this.uris.isEmpty();
    }

    public boolean contains(URI uri) {
      PbArguments.checkNotNull(uri, "uri");
      return this.uris.contains(uri);
    }

    public boolean containsAll(PbUriSet set) {
      PbArguments.checkNotNull(set, "set");
      return this.uris.containsAll(set.uris);
    }

    public boolean add(URI uri) {
      PbArguments.checkNotNull(uri, "uri");
      return this.uris.add(uri);
    }

    public boolean addAll(PbUriSet set) {
      PbArguments.checkNotNull(set, "set");
      return this.uris.addAll(set.uris);
    }

    public boolean remove(URI uri) {
      PbArguments.checkNotNull(uri, "uri");
      return this.uris.remove(uri);
    }

    public boolean removeAll(PbUriSet set) {
      PbArguments.checkNotNull(set, "set");
      return this.uris.removeAll(set.uris);
    }

    public boolean retainAll(PbUriSet set) {
      PbArguments.checkNotNull(set, "set");
      return this.uris.retainAll(set.uris);
    }

    public void clear() {
      this.uris.clear();
      return;
    }

    public URI first() {
      return this.uris.first();
    }

    public URI last() {
      return this.uris.last();
    }

    public Iterator<URI> iterator() {
      return this.uris.iterator();
    }

    public URI[] toArray() {
      return this.uris.toArray(new URI[this.size()]);
    }

    /**
     * Goes through PbUriSet.copyOf(Collection), so an empty builder yields the shared empty
     * instance.
     */
    public PbUriSet build() {
      return PbUriSet.copyOf(this.uris);
    }

    @Override
    public String toString() {
      return this.build().toString();
    }
  }
}
