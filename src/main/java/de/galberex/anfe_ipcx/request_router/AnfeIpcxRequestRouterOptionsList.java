/*
 * Immutable list of AnfeIpcxRequestRouterOptions built on PbBaseArrayList, with a nested Builder
 * for assembling one. Empty inputs to of, copyOf and the Builder's copyToListImpl all resolve to
 * one shared empty instance. store writes each element's store, in list order, into an array
 * store. restore walks those sub-stores back through AnfeIpcxRequestRouterOptions.restore and
 * leaves out any entry that throws PbRestorationException.
 */
package de.galberex.anfe_ipcx.request_router;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxRequestRouterOptionsList
    extends PbBaseArrayList<AnfeIpcxRequestRouterOptions, AnfeIpcxRequestRouterOptionsList.Builder, AnfeIpcxRequestRouterOptionsList>
    implements PbToStoreConvertible
{

  // class shared constants
  private static final AnfeIpcxRequestRouterOptionsList EMPTY_INSTANCE =
      new AnfeIpcxRequestRouterOptionsList(ImmutableList.<AnfeIpcxRequestRouterOptions>of());

  // class properties
  public static AnfeIpcxRequestRouterOptionsList getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  // object creation
  public static AnfeIpcxRequestRouterOptionsList of(final AnfeIpcxRequestRouterOptions... elements)
  {
    PbArguments.checkNotNull(elements, "elements");

    if (elements.length == 0)
      return getEmptyInstance();

    // Guava's ImmutableList.copyOf takes its own copy of the array, so later changes to the
    // caller's array do not reach the list, and it rejects null elements.
    return new AnfeIpcxRequestRouterOptionsList(ImmutableList.<AnfeIpcxRequestRouterOptions>copyOf(elements));
  }

  public static AnfeIpcxRequestRouterOptionsList copyOf(final Collection<AnfeIpcxRequestRouterOptions> collection)
  {
    PbArguments.checkNotNull(collection, "collection");

    if (collection.isEmpty())
      return getEmptyInstance();

    return new AnfeIpcxRequestRouterOptionsList(ImmutableList.<AnfeIpcxRequestRouterOptions>copyOf(collection));
  }

  // restoration
  public static AnfeIpcxRequestRouterOptionsList restore(final PbStore store)
  {
    return Builder.restore(store)
        .build();
  }

  // constructor
  private AnfeIpcxRequestRouterOptionsList(final ImmutableList<AnfeIpcxRequestRouterOptions> list)
  {
    super(list);
  }

  // storing
  @Override
  public PbStore store(final PbStoreOptions options)
  {
    // An array store keeps element order, so restoring it yields the elements in the same
    // sequence.
    final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

    for (final AnfeIpcxRequestRouterOptions element : this.list)
      storeBuilder.appendStore(element.store(options));

    return storeBuilder.build();
  }

  // conversion
  @Override
  public AnfeIpcxRequestRouterOptions[] toArray() {
    return list.toArray(new AnfeIpcxRequestRouterOptions[size()]);
  }

  // object functions
  @Override
  public String toString() {
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  // conversion
  @Override
  protected AnfeIpcxRequestRouterOptionsList copyOfImpl(final List<AnfeIpcxRequestRouterOptions> list) {
    // Uses the constructor directly, so an empty input here creates a new empty list rather than
    // returning the shared instance.
    return new AnfeIpcxRequestRouterOptionsList(ImmutableList.copyOf(list));
  }

  @Override
  protected Builder copyToBuilderImpl(final ImmutableList<AnfeIpcxRequestRouterOptions> list)
  {
    return new Builder(list);
  }

// object creation
  public static final class Builder
      extends PbBaseArrayList.Builder<AnfeIpcxRequestRouterOptions, AnfeIpcxRequestRouterOptionsList, Builder>
  {
    // class properties
    public static Builder newInstance()
    {
      return new Builder();
    }

    public static Builder newInstance(final int initialCapacity)
    {
      return new Builder(initialCapacity);
    }

    public static Builder copyOf(final Collection<AnfeIpcxRequestRouterOptions> collection)
    {
      return new Builder(collection);
    }

    public static Builder copyOf(final AnfeIpcxRequestRouterOptionsList source)
    {
      return new Builder(source);
    }

    // restoration
    public static Builder restore(final PbStore store)
    {
      PbArguments.checkNotNull(store, "store");

      // Sized to the number of stored entries, which is an upper bound because unreadable entries
      // are dropped.
      final Builder builder = newInstance(store.length());

      for (final PbStore subStore : store.stores()) {
        try {
          // Dropping failed entries shifts later indexes. For example, three stored entries where
          // the middle one has an unparsable condition id restore as a two-element list of the
          // first and third.
          builder.add(AnfeIpcxRequestRouterOptions.restore(subStore));
        }
        catch (final PbRestorationException dropped) {
          // entries that cannot be restored are skipped
        }
      }

      return builder;
    }

    // constructor
    private Builder()
    {
      // do nothing
    }

    private Builder(final int initialCapacity)
    {
      super(initialCapacity);
    }

    private Builder(final Collection<AnfeIpcxRequestRouterOptions> collection)
    {
      super(collection);
    }

    private Builder(final AnfeIpcxRequestRouterOptionsList source)
    {
      super(source);
    }

    // conversion
    @Override
    public AnfeIpcxRequestRouterOptions[] toArray() {
      return list.toArray(new AnfeIpcxRequestRouterOptions[size()]);
    }

    // storing
    public PbStore store(final PbStoreOptions options) {
      return build().store(options);
    }

    // conversion
    @Override
    protected Builder copyOfImpl(final List<AnfeIpcxRequestRouterOptions> list) {
      return copyOf(list);
    }

    @Override
    protected AnfeIpcxRequestRouterOptionsList copyToListImpl(final ArrayList<AnfeIpcxRequestRouterOptions> list) {
      // Routed through the list's copyOf, so a Builder that ends up empty builds the shared empty
      // instance.
      return AnfeIpcxRequestRouterOptionsList.copyOf(list);
    }

  }
}
