/*
 * Maps single option characters to option enum values in a sorted immutable map, giving the
 * short-option parser its lookup and a conversion to a store. The self-referential generics let
 * subclasses name their own concrete builder and map. The builder's store and toString build a map
 * first and delegate to it.
 */
package de.galberex.pb;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.maps.PbBaseTreeMap;

import java.util.Map;
import java.util.SortedMap;

public abstract class PbOptShortMap<
    OPT extends Enum<OPT>,
    B extends PbOptShortMap.Builder<OPT, ?, B>,
    M extends PbOptShortMap<OPT, B, M>>
    extends
    PbBaseTreeMap<Character, OPT, B, M>
    implements
    PbToStoreConvertible {

  // -------------------------------------------------------------------------
  // Builder
  // -------------------------------------------------------------------------

  public abstract static class Builder<
      OPT extends Enum<OPT>,
      M extends PbOptShortMap<OPT, ?, M>,
      B extends Builder<OPT, M, B>>
      extends
      PbBaseTreeMap.Builder<Character, OPT, M, B>
      implements
      PbToStoreConvertible {

    protected Builder() {
      super();
    }

    protected Builder(M source) {
      super(source);
    }

    protected Builder(SortedMap<Character, OPT> map) {
      super(map);
    }

    @Override
    public final PbStore store(PbStoreOptions options) {
      return build()
          .store(options);
    }

    @Override
    public final String toString() {
      return build()
          .toString();
    }
  }

  // -------------------------------------------------------------------------
  // OPT Map
  // -------------------------------------------------------------------------

  protected PbOptShortMap(
      ImmutableSortedMap<Character, OPT> map) {
    super(map);
  }

  /**
   * Returns empty when no option is mapped to the character, which PbOptSeq reports as an
   * undefined option.
   */
  public final PbOptional<OPT> match(char optChar) {
    return get(optChar);
  }

  @Override
  public final PbStore store(PbStoreOptions options) {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    // Each entry becomes a sub-store addressed by its character. For example, 'v' gives address
    // "v", holding the values optChar 'v' and opt.
    for (Map.Entry<Character, OPT> entry : entrySet()) {
      PbStore.Builder entryStore = PbStore.Builder.newInstance();

      entryStore.setValue("optChar", entry.getKey());
      entryStore.setValue("opt", entry.getValue());

      storeBuilder.setStore(PbStoreAddress.newInstance(entry.getKey().toString()), entryStore.build());
    }

    return storeBuilder.build();
  }

  @Override
  public final String toString() {
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }
}
