/*
 * Holds an immutable, ordered list of tag rewrite operations and a mutable builder for it, both
 * built on the shared array-list base. A list is read from a store by restoring each child store
 * as one operation. It is written back with one child store per element, at addresses derived from
 * the element's index, and toJson writes the same elements as a JSON array. Lookups by tag scan in
 * list order and stop at the first match. Equality is decided by tag lookup rather than by
 * position.
 */
package de.galberex.pb.tag;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.json.PbJsonArray;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class PbTagRewriteOperationList
    extends PbBaseArrayList<
        PbTagRewriteOperation, PbTagRewriteOperationList.Builder, PbTagRewriteOperationList> {

  public static PbTagRewriteOperationList getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  /**
   * An empty input returns the shared empty instance, so it allocates nothing. Any other input is
   * copied into an ImmutableList, which rejects null elements.
   */
  public static PbTagRewriteOperationList copyOf(
      final Collection<PbTagRewriteOperation> collection) {
    checkNotNull(collection, "collection");
    if (collection.isEmpty()) {
      return PbTagRewriteOperationList.getEmptyInstance();
    } else {
      return new PbTagRewriteOperationList(ImmutableList.copyOf(collection));
    }
  }

  public static PbTagRewriteOperationList restore(final PbStore store) {
    return PbTagRewriteOperationList.Builder.restore(store).build();
  }

  public static final class Builder
      extends PbBaseArrayList.Builder<
          PbTagRewriteOperation, PbTagRewriteOperationList, PbTagRewriteOperationList.Builder> {

    public static PbTagRewriteOperationList.Builder newInstance() {
      return new PbTagRewriteOperationList.Builder();
    }

    public static PbTagRewriteOperationList.Builder newInstance(final int initialCapacity) {
      return new PbTagRewriteOperationList.Builder(initialCapacity);
    }

    public static PbTagRewriteOperationList.Builder copyOf(
        final Collection<PbTagRewriteOperation> collection) {
      return new PbTagRewriteOperationList.Builder(collection);
    }

    public static PbTagRewriteOperationList.Builder copyOf(
        final PbTagRewriteOperationList source) {
      return new PbTagRewriteOperationList.Builder(source);
    }

    /**
     * Pre-sizes the builder to the number of child stores and keeps the restored operations in the
     * order store.stores() yields them. A child whose restore throws PbRestorationException, for
     * example one without a tag, is dropped without notice. So three child stores with one bad
     * entry restore as a two-element list.
     */
    public static PbTagRewriteOperationList.Builder restore(final PbStore store) {
      checkNotNull(store, "store");
      final PbTagRewriteOperationList.Builder builder =
          PbTagRewriteOperationList.Builder.newInstance(store.stores().size());
      for (final PbStore operationStore : store.stores()) {
        try {
          final PbTagRewriteOperation operation = PbTagRewriteOperation.restore(operationStore);
          builder.add(operation);
        } catch (final PbRestorationException e) {
          // ignore
        }
      }
      return builder;
    }

    /**
     * Removes just the first operation whose tag equals the argument; later operations with the
     * same tag stay. An absent tag leaves the builder unchanged. The match is found first and
     * removed after the loop, so the list is not changed while it is being iterated.
     */
    public void removeByTag(final PbTag tag) {
      checkNotNull(tag, "tag");
      PbOptional<PbTagRewriteOperation> operationToRemove = PbOptional.empty();
      for (final PbTagRewriteOperation operation : list) {
        if (operation.getTag().equals(tag)) {
          operationToRemove = PbOptional.of(operation);
          break;
        }
      }
      if (operationToRemove.isPresent()) {
        remove(operationToRemove.get());
      }
    }

    private Builder() {}

    private Builder(final int initialCapacity) {
      super(initialCapacity);
    }

    private Builder(final Collection<PbTagRewriteOperation> collection) {
      super(collection);
    }

    private Builder(final PbTagRewriteOperationList source) {
      super(source);
    }

    /**
     * Fills a new array sized to the current element count, so callers may change the array
     * without touching the builder.
     */
    @Override
    public PbTagRewriteOperation[] toArray() {
      return list.toArray(new PbTagRewriteOperation[size()]);
    }

    /**
     * Builds a fresh list snapshot on each call and stores that.
     */
    public PbStore store() {
      return build().store();
    }

    /**
     * Base-class hook that makes a new builder over the given elements.
     */
    @Override
    protected PbTagRewriteOperationList.Builder copyOfImpl(
        final List<PbTagRewriteOperation> list) {
      return PbTagRewriteOperationList.Builder.copyOf(list);
    }

    /**
     * Base-class hook that turns builder contents into a finished list. It goes through copyOf, so
     * an empty builder yields the shared empty instance.
     */
    @Override
    protected PbTagRewriteOperationList copyToListImpl(
        final ArrayList<PbTagRewriteOperation> list) {
      return PbTagRewriteOperationList.copyOf(list);
    }
  }

  /**
   * Shared empty list, returned by getEmptyInstance and by copyOf for empty input.
   */
  private static final PbTagRewriteOperationList EMPTY_INSTANCE =
      new PbTagRewriteOperationList(ImmutableList.of());

  private PbTagRewriteOperationList(final ImmutableList<PbTagRewriteOperation> list) {
    super(list);
  }

  /**
   * Each element goes to the address that PbStoreAddress.fromIndex derives from its position and
   * the list size, for example positions 0 to 2 for a three-element list. restore reads the
   * elements back through store.stores().
   */
  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    int index = 0;
    for (PbTagRewriteOperation operation : list) {
      storeBuilder.setStore(PbStoreAddress.fromIndex(index++, this.size()), operation.store());
    }
    return storeBuilder.build();
  }

  public PbJsonArray toJson() {
    PbJsonArray.Builder jsonBuilder = PbJsonArray.Builder.newInstance();
    int index = 0;
    for (PbTagRewriteOperation operation : list) {
      jsonBuilder.setObject(index++, operation.toJson());
    }
    return jsonBuilder.build();
  }

  /**
   * Linear scan in list order that returns the first operation with an equal tag, or empty when
   * none matches.
   */
  public PbOptional<PbTagRewriteOperation> getByTag(final PbTag tag) {
    checkNotNull(tag, "tag");
    for (PbTagRewriteOperation op : this) {
      if (op.getTag().equals(tag)) {
        return PbOptional.of(op);
      }
    }
    return PbOptional.empty();
  }

  public boolean containsTag(final PbTag tag) {
    checkNotNull(tag, "tag");
    for (PbTagRewriteOperation operation : list) {
      if (operation.getTag().equals(tag)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Collects the tag of every operation into a tag set. The set's own ordering replaces the list
   * order, and operations with equal tags give one entry.
   */
  public PbTagSet getTeltTags() {
    PbTagSet.Builder setBuilder = PbTagSet.Builder.newInstance();
    for (PbTagRewriteOperation operation : list) {
      setBuilder.add(operation.getTag());
    }
    return setBuilder.build();
  }

  /**
   * Order-insensitive: once the sizes match, each operation here must be found in the other list
   * by its tag and be equal to it. So [SET a, DELETE b] equals [DELETE b, SET a], while [SET a]
   * does not equal [DELETE a].
   */
  @Override
  public boolean equals(Object otherObj) {
    if (!(otherObj instanceof PbTagRewriteOperationList)) {
      return false;
    }
    PbTagRewriteOperationList other = (PbTagRewriteOperationList) otherObj;
    if (this.size() != other.size()) {
      return false;
    }

    for (PbTagRewriteOperation operation : this) {
      PbOptional<PbTagRewriteOperation> otherOperation = other.getByTag(operation.getTag());
      if (otherOperation.isPresent() && otherOperation.get().equals(operation)) {
        continue;
      } else {
        return false;
      }
    }

    return true;
  }

  @Override
  protected PbTagRewriteOperationList
      copyOfImpl(final List<PbTagRewriteOperation> list) {
    return new PbTagRewriteOperationList(ImmutableList.copyOf(list));
  }

  /**
   * Base-class hook that opens a builder seeded with this list's elements.
   */
  @Override
  protected PbTagRewriteOperationList.Builder
      copyToBuilderImpl(final ImmutableList<PbTagRewriteOperation> list) {
    return new PbTagRewriteOperationList.Builder(list);
  }

  @Override
  public PbTagRewriteOperation[] toArray() {
    return list.toArray(new PbTagRewriteOperation[size()]);
  }

  /**
   * The text form is that of the store built by store().
   */
  @Override
  public String toString() {
    return store().toString();
  }
}
