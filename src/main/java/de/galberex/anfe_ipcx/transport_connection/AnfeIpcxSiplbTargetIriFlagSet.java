/*
 * Holds an immutable, ordered list of AnfeIpcxSiplbTargetIriFlag values, built either through the
 * static factories or through the mutable Builder, and serialized as a PbStore array of flag
 * names. store writes each flag's toString value, and restore reads the entries back through
 * AnfeIpcxSiplbTargetIriFlag.fromString, so a stored list restores to the same flags as long as
 * fromString recognizes each stored name. Empty input to of and copyOf maps to one shared empty
 * instance. The base class calls copyOfImpl and copyToBuilderImpl to move between list and
 * builder.
 */
package de.galberex.anfe_ipcx.transport_connection;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreValue;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxSiplbTargetIriFlagSet
    extends
    PbBaseArrayList<AnfeIpcxSiplbTargetIriFlag, AnfeIpcxSiplbTargetIriFlagSet.Builder, AnfeIpcxSiplbTargetIriFlagSet> {

  /**
   * Shared by every empty result of of and copyOf, so those callers never allocate an empty list.
   */
  private static final AnfeIpcxSiplbTargetIriFlagSet EMPTY_INSTANCE = new AnfeIpcxSiplbTargetIriFlagSet(
      ImmutableList.<AnfeIpcxSiplbTargetIriFlag> of());

  public static AnfeIpcxSiplbTargetIriFlagSet getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  /**
   * Copies the varargs into an ImmutableList in argument order; no normalization is applied here.
   */
  public static AnfeIpcxSiplbTargetIriFlagSet of(AnfeIpcxSiplbTargetIriFlag... elements) {
    PbArguments.checkNotNull(elements, "elements");

    if (elements.length == 0) {
      return getEmptyInstance();
    }
    return new AnfeIpcxSiplbTargetIriFlagSet(ImmutableList.copyOf(elements));
  }

  public static AnfeIpcxSiplbTargetIriFlagSet copyOf(
      Collection<AnfeIpcxSiplbTargetIriFlag> collection) {
    PbArguments.checkNotNull(collection, "collection");

    if (collection.isEmpty()) {
      return getEmptyInstance();
    }
    return new AnfeIpcxSiplbTargetIriFlagSet(ImmutableList.copyOf(collection));
  }

  /**
   * Shortcut for Builder.restore followed by build.
   */
  public static AnfeIpcxSiplbTargetIriFlagSet restore(PbStore store) {
    return AnfeIpcxSiplbTargetIriFlagSet.Builder.restore(store).build();

  }

  /**
   * Mutable counterpart; its constructors are private, so instances come only from the static
   * factories.
   */
  public static final class Builder
      extends
      PbBaseArrayList.Builder<AnfeIpcxSiplbTargetIriFlag, AnfeIpcxSiplbTargetIriFlagSet, AnfeIpcxSiplbTargetIriFlagSet.Builder> {

    public static AnfeIpcxSiplbTargetIriFlagSet.Builder newInstance() {
      return new AnfeIpcxSiplbTargetIriFlagSet.Builder();
    }

    public static AnfeIpcxSiplbTargetIriFlagSet.Builder newInstance(int initialCapacity) {
      return new AnfeIpcxSiplbTargetIriFlagSet.Builder(initialCapacity);
    }

    public static AnfeIpcxSiplbTargetIriFlagSet.Builder copyOf(
        Collection<AnfeIpcxSiplbTargetIriFlag> collection) {
      return new AnfeIpcxSiplbTargetIriFlagSet.Builder(collection);
    }

    public static AnfeIpcxSiplbTargetIriFlagSet.Builder copyOf(AnfeIpcxSiplbTargetIriFlagSet source) {
      return new AnfeIpcxSiplbTargetIriFlagSet.Builder(source);
    }

    public static AnfeIpcxSiplbTargetIriFlagSet.Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");

      // Sized from store.length() so the builder holds every entry without growing, even though
      // skipped entries leave capacity unused.
      final AnfeIpcxSiplbTargetIriFlagSet.Builder builder = newInstance(store.length());

      // unknown flag names are skipped
      for (PbStoreValue value : store.asManagedOrUnmanaged().values()) {
        final PbOptional<AnfeIpcxSiplbTargetIriFlag> element = AnfeIpcxSiplbTargetIriFlag
            .fromString(value.getValue());

        if (element.isPresent()) {
          builder.add(element.get());
        }
      }

      return builder;
    }

    private Builder() {
      super();
    }

    private Builder(int initialCapacity) {
      super(initialCapacity);
    }

    private Builder(Collection<AnfeIpcxSiplbTargetIriFlag> collection) {
      super(collection);
    }

    private Builder(AnfeIpcxSiplbTargetIriFlagSet list) {
      super(list);
    }

    @Override
    public AnfeIpcxSiplbTargetIriFlag[] toArray() {
      // Passing a presized typed array gives an AnfeIpcxSiplbTargetIriFlag[] rather than an
      // Object[].
      return list.toArray(new AnfeIpcxSiplbTargetIriFlag[size()]);
    }

    /**
     * Builds an immutable snapshot first so the builder serializes exactly like the finished list.
     */
    public PbStore store() {
      return build().store();
    }

    @Override
    protected AnfeIpcxSiplbTargetIriFlagSet.Builder copyOfImpl(
        List<AnfeIpcxSiplbTargetIriFlag> collection) {
      return copyOf(collection);
    }

    @Override
    protected AnfeIpcxSiplbTargetIriFlagSet copyToListImpl(
        ArrayList<AnfeIpcxSiplbTargetIriFlag> collection) {
      return AnfeIpcxSiplbTargetIriFlagSet.copyOf(collection);
    }
  }

  private AnfeIpcxSiplbTargetIriFlagSet(ImmutableList<AnfeIpcxSiplbTargetIriFlag> list) {
    super(list);
  }

  /**
   * Writes one string value per flag in list order, e.g. [USER_INFO, USER_PARAMETER] becomes an
   * array holding USER_INFO then USER_PARAMETER.
   */
  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

    for (AnfeIpcxSiplbTargetIriFlag element : list) {
      storeBuilder.appendValue(element.toString());
    }

    return storeBuilder.build();
  }

  @Override
  public AnfeIpcxSiplbTargetIriFlag[] toArray() {
    return list.toArray(new AnfeIpcxSiplbTargetIriFlag[size()]);
  }

  @Override
  public String toString() {
    // The text form is that of the stored array, so it shows flag names.
    return store().toString();
  }

  @Override
  protected AnfeIpcxSiplbTargetIriFlagSet copyOfImpl(List<AnfeIpcxSiplbTargetIriFlag> list) {
    return new AnfeIpcxSiplbTargetIriFlagSet(ImmutableList.copyOf(list));
  }

  @Override
  protected AnfeIpcxSiplbTargetIriFlagSet.Builder copyToBuilderImpl(ImmutableList<AnfeIpcxSiplbTargetIriFlag> list) {
    return new AnfeIpcxSiplbTargetIriFlagSet.Builder(list);
  }
}
