/*
 * Keeps an immutable, ordered list of AnfeIpcxSiprtPlainErrorFlag values and converts it to and
 * from a PbStore array of flag names. Callers build instances through of, copyOf or the mutable
 * Builder; store writes each flag's toString value, and Builder.restore turns each stored value
 * back into a flag through AnfeIpcxSiprtPlainErrorFlag.fromString, dropping entries for which that
 * yields nothing. Empty input to of and copyOf is answered with one shared empty instance, and the
 * base class moves between list and builder through copyOfImpl and copyToBuilderImpl.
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

public final class AnfeIpcxSiprtPlainErrorFlagSet
    extends
    PbBaseArrayList<AnfeIpcxSiprtPlainErrorFlag, AnfeIpcxSiprtPlainErrorFlagSet.Builder, AnfeIpcxSiprtPlainErrorFlagSet> {

  /**
   * The single empty list handed out by getEmptyInstance, of and copyOf.
   */
  private static final AnfeIpcxSiprtPlainErrorFlagSet EMPTY_INSTANCE = new AnfeIpcxSiprtPlainErrorFlagSet(
      ImmutableList.<AnfeIpcxSiprtPlainErrorFlag> of());

  public static AnfeIpcxSiprtPlainErrorFlagSet getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  /**
   * Rejects a null array, returns the shared instance for zero arguments and otherwise keeps the
   * argument order without normalizing.
   */
  public static AnfeIpcxSiprtPlainErrorFlagSet of(AnfeIpcxSiprtPlainErrorFlag... elements) {
    PbArguments.checkNotNull(elements, "elements");

    if (elements.length == 0) {
      return getEmptyInstance();
    }
    return new AnfeIpcxSiprtPlainErrorFlagSet(ImmutableList.copyOf(elements));
  }

  public static AnfeIpcxSiprtPlainErrorFlagSet copyOf(
      Collection<AnfeIpcxSiprtPlainErrorFlag> collection) {
    PbArguments.checkNotNull(collection, "collection");

    if (collection.isEmpty()) {
      return getEmptyInstance();
    }
    return new AnfeIpcxSiprtPlainErrorFlagSet(ImmutableList.copyOf(collection));
  }

  /**
   * Equivalent to Builder.restore followed by build, so unrecognized names are dropped here as
   * well.
   */
  public static AnfeIpcxSiprtPlainErrorFlagSet restore(PbStore store) {
    return AnfeIpcxSiprtPlainErrorFlagSet.Builder.restore(store).build();

  }

  /**
   * Mutable counterpart; its private constructors leave the static factories as the only way in.
   */
  public static final class Builder
      extends
      PbBaseArrayList.Builder<AnfeIpcxSiprtPlainErrorFlag, AnfeIpcxSiprtPlainErrorFlagSet, AnfeIpcxSiprtPlainErrorFlagSet.Builder> {

    public static AnfeIpcxSiprtPlainErrorFlagSet.Builder newInstance() {
      return new AnfeIpcxSiprtPlainErrorFlagSet.Builder();
    }

    public static AnfeIpcxSiprtPlainErrorFlagSet.Builder newInstance(int initialCapacity) {
      return new AnfeIpcxSiprtPlainErrorFlagSet.Builder(initialCapacity);
    }

    public static AnfeIpcxSiprtPlainErrorFlagSet.Builder copyOf(
        Collection<AnfeIpcxSiprtPlainErrorFlag> collection) {
      return new AnfeIpcxSiprtPlainErrorFlagSet.Builder(collection);
    }

    public static AnfeIpcxSiprtPlainErrorFlagSet.Builder copyOf(AnfeIpcxSiprtPlainErrorFlagSet source) {
      return new AnfeIpcxSiprtPlainErrorFlagSet.Builder(source);
    }

    public static AnfeIpcxSiprtPlainErrorFlagSet.Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");

      // The capacity counts every stored entry, including those later skipped.
      final AnfeIpcxSiprtPlainErrorFlagSet.Builder builder = newInstance(store.length());

      // unknown flag names are skipped
      for (PbStoreValue value : store.asManagedOrUnmanaged().values()) {
        final PbOptional<AnfeIpcxSiprtPlainErrorFlag> element = AnfeIpcxSiprtPlainErrorFlag
            .fromString(value.getValue());

        // For example, an array holding DOWN and an unrecognized value yields a builder with just
        // DOWN.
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

    private Builder(Collection<AnfeIpcxSiprtPlainErrorFlag> collection) {
      super(collection);
    }

    private Builder(AnfeIpcxSiprtPlainErrorFlagSet list) {
      super(list);
    }

    @Override
    public AnfeIpcxSiprtPlainErrorFlag[] toArray() {
      // The presized typed array makes the result an AnfeIpcxSiprtPlainErrorFlag[] instead of
      // Object[].
      return list.toArray(new AnfeIpcxSiprtPlainErrorFlag[size()]);
    }

    /**
     * Serializes through build() so the output matches the finished list's store.
     */
    public PbStore store() {
      return build().store();
    }

    @Override
    protected AnfeIpcxSiprtPlainErrorFlagSet.Builder copyOfImpl(
        List<AnfeIpcxSiprtPlainErrorFlag> collection) {
      return copyOf(collection);
    }

    @Override
    protected AnfeIpcxSiprtPlainErrorFlagSet copyToListImpl(
        ArrayList<AnfeIpcxSiprtPlainErrorFlag> collection) {
      return AnfeIpcxSiprtPlainErrorFlagSet.copyOf(collection);
    }
  }

  private AnfeIpcxSiprtPlainErrorFlagSet(ImmutableList<AnfeIpcxSiprtPlainErrorFlag> list) {
    super(list);
  }

  /**
   * Appends one name per flag in list order, e.g. [FAILOVER, DOWN] stores FAILOVER then DOWN.
   */
  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

    for (AnfeIpcxSiprtPlainErrorFlag element : list) {
      storeBuilder.appendValue(element.toString());
    }

    return storeBuilder.build();
  }

  @Override
  public AnfeIpcxSiprtPlainErrorFlag[] toArray() {
    return list.toArray(new AnfeIpcxSiprtPlainErrorFlag[size()]);
  }

  @Override
  public String toString() {
    // Renders the stored array, so the text lists flag names.
    return store().toString();
  }

  @Override
  protected AnfeIpcxSiprtPlainErrorFlagSet copyOfImpl(List<AnfeIpcxSiprtPlainErrorFlag> list) {
    return new AnfeIpcxSiprtPlainErrorFlagSet(ImmutableList.copyOf(list));
  }

  @Override
  protected AnfeIpcxSiprtPlainErrorFlagSet.Builder copyToBuilderImpl(ImmutableList<AnfeIpcxSiprtPlainErrorFlag> list) {
    return new AnfeIpcxSiprtPlainErrorFlagSet.Builder(list);
  }
}
