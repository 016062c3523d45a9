/*
 * Holds an immutable, ordered list of AnfeIpcxAcmeOrderChallengesState values, with a mutable
 * Builder for assembling one and a conversion to and from an array-shaped PbStore. restore reads
 * each sub-store through the element type's own restore and builds the list, and store writes each
 * element's store back in list order. Empty inputs to the factories all map to one shared empty
 * instance, so callers should compare lists with equals rather than identity.
 */
package de.galberex.anfe_ipcx.dashboard.certificate_issuance;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The element list comes from the PbBaseArrayList base; instances here are only created from Guava
 * ImmutableList copies, which reject null elements.
 */
public final class AnfeIpcxAcmeOrderChallengesStateList
               extends PbBaseArrayList<AnfeIpcxAcmeOrderChallengesState, AnfeIpcxAcmeOrderChallengesStateList.Builder, AnfeIpcxAcmeOrderChallengesStateList>
               implements PbToStoreConvertible {

  /**
   * Mutable counterpart of the list; the static factories are the only way in because every
   * constructor is private.
   */
  public static final class Builder
                 extends PbBaseArrayList.Builder<AnfeIpcxAcmeOrderChallengesState, AnfeIpcxAcmeOrderChallengesStateList, AnfeIpcxAcmeOrderChallengesStateList.Builder>  {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder newInstance(final int initialCapacity) {
      return new Builder(initialCapacity);
    }

    public static Builder copyOf(final Collection<AnfeIpcxAcmeOrderChallengesState> collection) {
      return new Builder(collection);
    }

    public static Builder copyOf(final AnfeIpcxAcmeOrderChallengesStateList list) {
      return new Builder(list);
    }

    /**
     * Any sub-store whose element restore throws is skipped, so the result can be shorter than the
     * source: three sub-stores with one bad entry give a builder of two, and later elements shift
     * down one index.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      // store.length() only presizes the backing list; it does not fix the final size.
      final Builder builder = newInstance(store.length());
      for(final PbStore subStore : store.stores()) {
        try {
          builder.add(AnfeIpcxAcmeOrderChallengesState.restore(subStore));
        }
        catch(final Exception e) {
          // ignored
        }
      }
      return builder;
    }


    private Builder() {
      super();
    }

    private Builder(final int initialCapacity) {
      super(initialCapacity);
    }

    private Builder(final Collection<AnfeIpcxAcmeOrderChallengesState> collection) {
      super(collection);
    }

    private Builder(final AnfeIpcxAcmeOrderChallengesStateList list) {
      super(list);
    }

    /**
     * Relies on the inherited list field being an ArrayList; the cast fails otherwise.
     */
    @Override
    public AnfeIpcxAcmeOrderChallengesState[] toArray() {
      return ((ArrayList<AnfeIpcxAcmeOrderChallengesState>) this.list).toArray(new AnfeIpcxAcmeOrderChallengesState[this.size()]);
    }

    /**
     * Builds a snapshot on each call, so the stored form matches the builder's contents at that
     * moment.
     */
    public PbStore store(final PbStoreOptions options) {
      return build().store(options);
    }


    @Override
    protected Builder copyOfImpl(final List<AnfeIpcxAcmeOrderChallengesState> list) {
      return Builder.copyOf(list);
    }

    /**
     * Goes through copyOf, so an empty builder yields the shared empty instance.
     */
    @Override
    protected AnfeIpcxAcmeOrderChallengesStateList copyToListImpl(final ArrayList<AnfeIpcxAcmeOrderChallengesState> list) {
      return AnfeIpcxAcmeOrderChallengesStateList.copyOf(list);
    }

  }


  /**
   * Single shared empty list returned by every empty-input factory path.
   */
  private static final AnfeIpcxAcmeOrderChallengesStateList EMPTY_INSTANCE = new AnfeIpcxAcmeOrderChallengesStateList(ImmutableList.of());

  public static AnfeIpcxAcmeOrderChallengesStateList getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  /**
   * Zero arguments give the shared empty instance; a null array is rejected before the length
   * check.
   */
  public static AnfeIpcxAcmeOrderChallengesStateList of(final AnfeIpcxAcmeOrderChallengesState... elements) {
    PbArguments.checkNotNull(elements, "elements");
    if(elements.length == 0) {
      return getEmptyInstance();
    }
    return new AnfeIpcxAcmeOrderChallengesStateList(ImmutableList.copyOf(elements));
  }

  /**
   * Copies the collection, so later changes to the caller's collection do not reach this list.
   */
  public static AnfeIpcxAcmeOrderChallengesStateList copyOf(final Collection<AnfeIpcxAcmeOrderChallengesState> collection) {
    PbArguments.checkNotNull(collection, "collection");
    if(collection.isEmpty()) {
      return getEmptyInstance();
    }
    return new AnfeIpcxAcmeOrderChallengesStateList(ImmutableList.copyOf(collection));
  }

  public static AnfeIpcxAcmeOrderChallengesStateList restore(final PbStore store) {
    return Builder.restore(store).build();
  }


  private AnfeIpcxAcmeOrderChallengesStateList(final ImmutableList<AnfeIpcxAcmeOrderChallengesState> list) {
    super(list);
  }

  /**
   * Produces an array store with one sub-store per element, in list order; restore reads them back
   * in the same order.
   */
  @Override
  public PbStore store(final PbStoreOptions options) {
    final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
    for(final AnfeIpcxAcmeOrderChallengesState element : this.list) {
      storeBuilder.appendStore(element.store(options));
    }
    return storeBuilder.build();
  }

  @Override
  public AnfeIpcxAcmeOrderChallengesState[] toArray() {
    return this.list.toArray(new AnfeIpcxAcmeOrderChallengesState[size()]);
  }

  /**
   * Text form is the store rendered with the to-string options, so it mirrors the serialized
   * structure.
   */
  @Override
  public String toString() {
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }


  /**
   * Unlike copyOf, this always makes a new instance, even for an empty list.
   */
  @Override
  protected AnfeIpcxAcmeOrderChallengesStateList copyOfImpl(final List<AnfeIpcxAcmeOrderChallengesState> list) {
    return new AnfeIpcxAcmeOrderChallengesStateList(ImmutableList.copyOf(list));
  }

  /**
   * Hands the immutable list to the Builder's collection constructor, so the builder starts with a
   * copy it can change.
   */
  @Override
  protected Builder copyToBuilderImpl(final ImmutableList<AnfeIpcxAcmeOrderChallengesState> list) {
    return new Builder(list);
  }

}
