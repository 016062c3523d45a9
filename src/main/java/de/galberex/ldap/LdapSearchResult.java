/*
 * Holds an ordered, immutable list of LDAP search result entries and a mutable Builder for
 * assembling one. Results are made through copyOf, which returns the shared empty instance for an
 * empty list and otherwise an ImmutableList copy; Builder.build, reverse and subList all pass
 * through it. store writes each entry's own store under an index-based address, and restore reads
 * the sub-stores back entry by entry through Builder.restore and LdapSearchResultEntry.restore.
 */
package de.galberex.ldap;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class LdapSearchResult
    implements Iterable<LdapSearchResultEntry> {
  /**
   * Built with the constructor rather than copyOf, since copyOf itself returns this instance for
   * empty input.
   */
  private static final
  LdapSearchResult EMPTY_INSTANCE =
      new LdapSearchResult (ImmutableList.<LdapSearchResultEntry>of ());

  /**
   * A Guava ImmutableList cannot change after construction and holds no null elements, so a result
   * can be shared and its hashCode stays stable.
   */
  private final ImmutableList<LdapSearchResultEntry> entries;

  public static LdapSearchResult getEmptyInstance () {
    return EMPTY_INSTANCE;
  }

  public static LdapSearchResult copyOf (
      final List<LdapSearchResultEntry> entries) {
    PbArguments.checkNotNull (entries, "entries");

    // Empty input maps to the singleton, so every empty result, including one built from an empty
    // builder or an empty subList, is the same object; equals still compares by content.
    if (entries.isEmpty ())
      return getEmptyInstance ();
    else
      return new LdapSearchResult (ImmutableList.copyOf (entries));
  }

  public static LdapSearchResult restore (final PbStore store) {
    return Builder.restore (store).build ();
  }

  private LdapSearchResult (
      final ImmutableList<LdapSearchResultEntry> entries) {
    PbArguments.checkNotNull (entries, "entries");

    this.entries = entries;
  }

  public boolean isEmpty () {
    return entries.isEmpty ();
  }

  public int size () {
    return entries.size ();
  }

  public boolean contains (final LdapSearchResultEntry entry) {
    return entries.contains (entry);
  }

  public boolean containsAll (final LdapSearchResult result) {
    PbArguments.checkNotNull (result, "result");

    return entries.containsAll (result.entries);
  }

  public int indexOf (final LdapSearchResultEntry entry) {
    PbArguments.checkNotNull (entry, "entry");

    return entries.indexOf (entry);
  }

  public int lastIndexOf (final LdapSearchResultEntry entry) {
    PbArguments.checkNotNull (entry, "entry");

    return entries.lastIndexOf (entry);
  }

  public LdapSearchResultEntry get (final int index) {
    return entries.get (index);
  }

  @Override
  public Iterator<LdapSearchResultEntry> iterator () {
    return entries.iterator ();
  }

  public ListIterator<LdapSearchResultEntry> listIterator () {
    return entries.listIterator ();
  }

  public ListIterator<LdapSearchResultEntry> listIterator (final int index) {
    return entries.listIterator (index);
  }

  public LdapSearchResult reverse () {
    // ImmutableList.reverse gives a reversed view that copyOf wraps into a new result, e.g.
    // entries [a, b, c] give [c, b, a].
    return copyOf (entries.reverse ());
  }

  public LdapSearchResult subList (final int fromIndex, final int toIndex) {
    // Bounds follow List.subList: fromIndex inclusive, toIndex exclusive, out-of-range bounds
    // throw IndexOutOfBoundsException, and equal indices give the empty instance.
    return copyOf (entries.subList (fromIndex, toIndex));
  }

  /**
   * Copies the entries in list order; an empty result gives a zero-length array.
   */
  public LdapSearchResultEntry[] toArray () {
    return entries.toArray (new LdapSearchResultEntry[size ()]);
  }

  public PbStore store () {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance (); {
      // Each address is derived from the entry's position and the total count, so entry 0 of a
      // three-entry result is stored at fromIndex(0, 3).
      int index = 0;
      for (final LdapSearchResultEntry entry : entries)
        storeBuilder.setStore (PbStoreAddress.fromIndex (index++, size ()),
            entry.store ());
    }
    return storeBuilder.build ();
  }

  public Builder newBuilder () {
    return Builder.copyOf (this);
  }

  @Override
  public int hashCode () {
    return entries.hashCode ();
  }

  @Override
  public boolean equals (final Object obj) {
    if (this == obj)
        return true;
    
    if (! (obj instanceof LdapSearchResult))
      return false;
    final LdapSearchResult other = (LdapSearchResult) obj;
    if (! entries.equals (other.entries))
      return false;
    
    return true;
  }

  @Override
  public String toString () {
    // Renders through store, so the text is the stored form of every entry.
    return store ().toString ();
  }

  /**
   * Mutable counterpart over its own ArrayList; the factories that take entries copy them, so
   * changes to a builder never reach the collection or result it came from.
   */
  public static final class Builder {
    public static Builder newInstance () {
      return new Builder ();
    }

    public static Builder newInstance (final int initialCapacity) {
      return new Builder (initialCapacity);
    }

    public static Builder copyOf (
        final Collection<? extends LdapSearchResultEntry> entries) {
      return new Builder (entries);
    }

    public static Builder copyOf (final LdapSearchResult source) {
      return new Builder (source);
    }

    public static Builder restore (final PbStore store) {
      PbArguments.checkNotNull (store, "store");

      // Sized to the number of sub-stores; entries are appended in the order store.stores() yields
      // them, and that order becomes the result's order.
      final Builder builder = newInstance (store.stores ().size ());
      for (final PbStore subStore : store.stores ())
        builder.add (LdapSearchResultEntry.restore (subStore));

      return builder;
    }

    private final List<LdapSearchResultEntry> entries;

    private Builder () {
      entries = new ArrayList<LdapSearchResultEntry> ();
    }

    private Builder (final int initialCapacity) {
      entries = new ArrayList<LdapSearchResultEntry> (initialCapacity);
    }

    private Builder (
        final Collection<? extends LdapSearchResultEntry> entries) {
      PbArguments.checkNotNull (entries, "entries");

      this.entries = new ArrayList<LdapSearchResultEntry> (entries);
    }

    private Builder (final LdapSearchResult source) {
      PbArguments.checkNotNull (source, "source");

      this.entries = new ArrayList<LdapSearchResultEntry> (source.entries);
    }

    public int size () {
      return entries.size ();
    }

    public boolean isEmpty () {
      return entries.isEmpty ();
    }

    public boolean contains (final LdapSearchResultEntry entry) {
      PbArguments.checkNotNull (entry, "entry");

      return entries.contains (entry);
    }

    public boolean containsAll (final LdapSearchResult result) {
      PbArguments.checkNotNull (result, "result");

      return entries.containsAll (result.entries);
    }

    public boolean add (final LdapSearchResultEntry entry) {
      // Rejecting null here keeps the list free of nulls, which build relies on because
      // ImmutableList.copyOf throws a NullPointerException on a null element.
      PbArguments.checkNotNull (entry, "entry");

      return entries.add (entry);
    }

    public void add (final int index, final LdapSearchResultEntry entry) {
      PbArguments.checkNotNull (entry, "entry");

      entries.add (index, entry);
    }

    public boolean addAll (final LdapSearchResult result) {
      PbArguments.checkNotNull (result, "result");

      // Appends all of result's entries, keeping duplicates; returns false only when result is
      // empty.
      return entries.addAll (result.entries);
    }

    public boolean addAll (final int index, final LdapSearchResult result) {
      PbArguments.checkNotNull (result, "result");

      return entries.addAll (index, result.entries);
    }

    public boolean remove (final LdapSearchResultEntry entry) {
      PbArguments.checkNotNull (entry, "entry");

      return entries.remove (entry);
    }

    public LdapSearchResultEntry remove (final int index) {
      return entries.remove (index);
    }

    public boolean removeAll (final LdapSearchResult result) {
      PbArguments.checkNotNull (result, "result");

      // Removes every occurrence of each entry found in result, as List.removeAll does, not one
      // occurrence per match.
      return entries.removeAll (result.entries);
    }

    public boolean retainAll (final LdapSearchResult result) {
      PbArguments.checkNotNull (result, "result");

      return entries.retainAll (result.entries);
    }

    public void clear () {
      entries.clear ();
    }

    public LdapSearchResultEntry get (final int index) {
      return entries.get (index);
    }

    public LdapSearchResultEntry set (final int index,
        final LdapSearchResultEntry entry) {
      PbArguments.checkNotNull (entry, "entry");

      return entries.set (index, entry);
    }

    public int indexOf (final LdapSearchResultEntry entry) {
      PbArguments.checkNotNull (entry, "entry");

      return entries.indexOf (entry);
    }

    public int lastIndexOf (final LdapSearchResultEntry entry) {
      PbArguments.checkNotNull (entry, "entry");

      return entries.lastIndexOf (entry);
    }

    public Iterator<LdapSearchResultEntry> iterator () {
      return entries.iterator ();
    }

    public ListIterator<LdapSearchResultEntry> listIterator () {
      return entries.listIterator ();
    }

    public ListIterator<LdapSearchResultEntry> listIterator (final int index) {
      return entries.listIterator (index);
    }

    public Builder subList (final int fromIndex, final int toIndex) {
      // Unlike List.subList this returns a separate builder holding a copy of the range, so
      // changes to it leave this builder untouched.
      return new Builder (entries.subList (fromIndex, toIndex));
    }

    /**
     * Same entry array as LdapSearchResult.toArray, for the entries held so far.
     */
    public LdapSearchResultEntry[] toArray () {
      return entries.toArray (new LdapSearchResultEntry[size ()]);
    }

    public LdapSearchResult build () {
      // Copies the current entries, so the builder can go on changing and be built again without
      // affecting earlier results; an empty builder yields the shared empty instance.
      return LdapSearchResult.copyOf (entries);
    }

    @Override
    public String toString () {
      // Builds a full result on each call just to render it.
      return build ().toString ();
    }
  }
}
