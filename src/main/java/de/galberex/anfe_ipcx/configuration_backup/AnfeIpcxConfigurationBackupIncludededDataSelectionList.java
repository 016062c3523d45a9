package de.galberex.anfe_ipcx.configuration_backup;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreValue;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Immutable list of included data selections, stored as an array of the selection names.
 */
public final class AnfeIpcxConfigurationBackupIncludededDataSelectionList extends PbBaseArrayList<AnfeIpcxConfigurationBackupIncludededDataSelection, AnfeIpcxConfigurationBackupIncludededDataSelectionList.Builder, AnfeIpcxConfigurationBackupIncludededDataSelectionList> implements PbToStoreConvertible {
  /**
   * Shared instance for every empty list, so of() and copyOf() with no elements return this same
   * object.
   */
  private static final AnfeIpcxConfigurationBackupIncludededDataSelectionList EMPTY_INSTANCE = new AnfeIpcxConfigurationBackupIncludededDataSelectionList(ImmutableList.of());

  /** {@return the empty {@code AnfeIpcxConfigurationBackupIncludededDataSelectionList} instance} */
  public static AnfeIpcxConfigurationBackupIncludededDataSelectionList getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  /** {@return a new {@code AnfeIpcxConfigurationBackupIncludededDataSelectionList} instance initialized with values of {@code elements}} */
  public static AnfeIpcxConfigurationBackupIncludededDataSelectionList of(AnfeIpcxConfigurationBackupIncludededDataSelection... elements) {
    PbArguments.checkNotNull(elements, "elements");
    if (elements.length == 0) {
      return getEmptyInstance();
    }
    // copyOf takes a snapshot, so later changes to the caller's array do not affect the list.
    return new AnfeIpcxConfigurationBackupIncludededDataSelectionList(ImmutableList.copyOf(elements));
  }

  /** {@return a new {@code AnfeIpcxConfigurationBackupIncludededDataSelectionList} instance initialized with values of {@code collection}} */
  public static AnfeIpcxConfigurationBackupIncludededDataSelectionList copyOf(Collection<AnfeIpcxConfigurationBackupIncludededDataSelection> collection) {
    PbArguments.checkNotNull(collection, "collection");
    if (collection.isEmpty()) {
      return getEmptyInstance();
    }
    // ImmutableList.copyOf rejects null elements with a NullPointerException.
    return new AnfeIpcxConfigurationBackupIncludededDataSelectionList(ImmutableList.copyOf(collection));
  }

  /** {@return a new {@code AnfeIpcxConfigurationBackupIncludededDataSelectionList} instance initialized with values of {@code store}} */
  public static AnfeIpcxConfigurationBackupIncludededDataSelectionList restore(PbStore store) {
    return Builder.restore(store).build();
  }

  private AnfeIpcxConfigurationBackupIncludededDataSelectionList(ImmutableList<AnfeIpcxConfigurationBackupIncludededDataSelection> list) {
    super(list);
  }

  /** Stores this {@code AnfeIpcxConfigurationBackupIncludededDataSelectionList} instance to a new store */
  @Override
  public PbStore store(PbStoreOptions options) {
    PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
    for (AnfeIpcxConfigurationBackupIncludededDataSelection element : list) {
      // Each element is written by its name string, e.g. MEDIA_FILES as "MEDIA_FILES", not by its
      // numeric id.
      storeBuilder.appendValue(element.toString());
    }
    return storeBuilder.build();
  }

  @Override
  public AnfeIpcxConfigurationBackupIncludededDataSelection[] toArray() {
    // Sized exactly to size(), so toArray fills the given array rather than allocating another.
    return list.toArray(new AnfeIpcxConfigurationBackupIncludededDataSelection[size()]);
  }

  @Override
  public String toString() {
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  @Override
  protected AnfeIpcxConfigurationBackupIncludededDataSelectionList copyOfImpl(List<AnfeIpcxConfigurationBackupIncludededDataSelection> list) {
    // Always allocates a new instance, even for an empty list, unlike of() and copyOf().
    return new AnfeIpcxConfigurationBackupIncludededDataSelectionList(ImmutableList.copyOf(list));
  }

  @Override
  protected Builder copyToBuilderImpl(ImmutableList<AnfeIpcxConfigurationBackupIncludededDataSelection> list) {
    return new Builder(list);
  }

  /** Builder of {@code AnfeIpcxConfigurationBackupIncludededDataSelectionList} instances */
  public static final class Builder extends PbBaseArrayList.Builder<AnfeIpcxConfigurationBackupIncludededDataSelection, AnfeIpcxConfigurationBackupIncludededDataSelectionList, Builder> {
    /** return a new {@code AnfeIpcxConfigurationBackupIncludededDataSelectionList} builder instance */
    public static Builder newInstance() {
      return new Builder();
    }

    /** {@return a new {@code AnfeIpcxConfigurationBackupIncludededDataSelectionList} builder instance with {@code initialCapacity}} */
    public static Builder newInstance(int initialCapacity) {
      return new Builder(initialCapacity);
    }

    /** {@return a new {@code AnfeIpcxConfigurationBackupIncludededDataSelectionList} builder instance initialized with values copied from {@code
     *       collection}} */
    public static Builder copyOf(Collection<AnfeIpcxConfigurationBackupIncludededDataSelection> collection) {
      return new Builder(collection);
    }

    /**
     * {@return a new {@code AnfeIpcxConfigurationBackupIncludededDataSelectionList} builder instance initialized with values copied from {@code
     *       source}}
     */
    public static Builder copyOf(AnfeIpcxConfigurationBackupIncludededDataSelectionList source) {
      return new Builder(source);
    }

    /**
     * {@return a new {@code AnfeIpcxConfigurationBackupIncludededDataSelectionList} builder instance initialized with values of {@code store}}
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");
      // Capacity is the store length, an upper bound since unknown values are skipped.
      Builder builder = newInstance(store.length());
      for (PbStoreValue storeValue : store.asManagedOrUnmanaged().values()) {
        // Entries whose text names no selection are silently dropped, so the restored list may be
        // shorter than the store; duplicates are kept.
        PbOptional<AnfeIpcxConfigurationBackupIncludededDataSelection> selection = AnfeIpcxConfigurationBackupIncludededDataSelection.fromString(storeValue.getValue());
        if (selection.isPresent()) {
          builder.add(selection.get());
        }
      }
      return builder;
    }

    private Builder() {}

    private Builder(int initialCapacity) {
      super(initialCapacity);
    }

    private Builder(Collection<AnfeIpcxConfigurationBackupIncludededDataSelection> collection) {
      super(collection);
    }

    private Builder(AnfeIpcxConfigurationBackupIncludededDataSelectionList source) {
      super(source);
    }

    @Override
    public AnfeIpcxConfigurationBackupIncludededDataSelection[] toArray() {
      return list.toArray(new AnfeIpcxConfigurationBackupIncludededDataSelection[size()]);
    }

    /** Stores this {@code Builder} instance to a new store and {@return the store} */
    public PbStore store(PbStoreOptions options) {
      return build().store(options);
    }

    @Override
    protected Builder copyOfImpl(List<AnfeIpcxConfigurationBackupIncludededDataSelection> list) {
      // Returns a new builder over a copy of the given list, leaving this builder unchanged.
      return Builder.copyOf(list);
    }

    @Override
    protected AnfeIpcxConfigurationBackupIncludededDataSelectionList copyToListImpl(ArrayList<AnfeIpcxConfigurationBackupIncludededDataSelection> list) {
      // Goes through copyOf so an empty builder yields the shared empty instance.
      return AnfeIpcxConfigurationBackupIncludededDataSelectionList.copyOf(list);
    }
  }
}
