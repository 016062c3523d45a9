/*
 * Holds an immutable sorted map from status codes in the 300–699 range to TelStatusNoSuccess
 * values, with a mutable Builder for changes. store() writes each entry at an address made from
 * the key's string form, and Builder.restore reads such a store back. Restore skips, without
 * failing, any entry whose address is not a whole integer, whose integer names no status code, or
 * whose value does not parse as a status. Empty maps built through copyOf share one instance.
 */
package de.galberex.xzwo.tel;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.maps.PbBaseTreeMap;
import de.galberex.xzwo.sipsn.SipsnStatusCodeFrom300To699;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public final class SipsnStatusCodeFrom300To699ToTelStatusNoSuccessMap
  extends PbBaseTreeMap<SipsnStatusCodeFrom300To699, TelStatusNoSuccess,
      SipsnStatusCodeFrom300To699ToTelStatusNoSuccessMap.Builder, SipsnStatusCodeFrom300To699ToTelStatusNoSuccessMap> {
  // Constants
  // ---------------------------------------------------------------------------
  private static final SipsnStatusCodeFrom300To699ToTelStatusNoSuccessMap EMPTY_INSTANCE =
      new SipsnStatusCodeFrom300To699ToTelStatusNoSuccessMap(ImmutableSortedMap.of());

  // Constructors
  // ---------------------------------------------------------------------------
  public static SipsnStatusCodeFrom300To699ToTelStatusNoSuccessMap getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  /**
   * Rejects a null map. An empty input returns the shared empty instance, so every empty map
   * created this way is the same object.
   */
  public static SipsnStatusCodeFrom300To699ToTelStatusNoSuccessMap copyOf(
      final SortedMap<SipsnStatusCodeFrom300To699, TelStatusNoSuccess> map) {
    PbArguments.checkNotNull(map, "map");
    if (map.isEmpty()) {
      return getEmptyInstance();
    }
    // copyOfSorted keeps the ordering of the given sorted map instead of re-sorting by natural
    // order.
    return new SipsnStatusCodeFrom300To699ToTelStatusNoSuccessMap(ImmutableSortedMap.copyOfSorted(map));
  }

  /**
   * Lenient: unusable entries are dropped instead of raising an error, so the result may have
   * fewer entries than the store.
   */
  public static SipsnStatusCodeFrom300To699ToTelStatusNoSuccessMap restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  // ---------------------------------------------------------------------------
  private SipsnStatusCodeFrom300To699ToTelStatusNoSuccessMap(
      final ImmutableSortedMap<SipsnStatusCodeFrom300To699, TelStatusNoSuccess> map) {
    super(map);
  }

  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    for (Map.Entry<SipsnStatusCodeFrom300To699, TelStatusNoSuccess> entry : entrySet()) {
      // restore can read an entry back only if this key string parses as an integer that uses
      // every character.
      PbStoreAddress address = PbStoreAddress.newInstance(entry.getKey().toString());
      storeBuilder.setValue(address, entry.getValue());
    }

    return storeBuilder.build();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    // The text form is the stored form, so toString shows the same address and value pairs that
    // store() writes.
    return store().toString();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected SipsnStatusCodeFrom300To699ToTelStatusNoSuccessMap copyOfImpl(
      final ImmutableSortedMap<SipsnStatusCodeFrom300To699, TelStatusNoSuccess> map) {
    // Always creates a new instance, even for an empty map, unlike the static copyOf.
    return new SipsnStatusCodeFrom300To699ToTelStatusNoSuccessMap(map);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected SipsnStatusCodeFrom300To699ToTelStatusNoSuccessMap.Builder copyToBuilderImpl(
      final ImmutableSortedMap<SipsnStatusCodeFrom300To699, TelStatusNoSuccess> map) {
    return new SipsnStatusCodeFrom300To699ToTelStatusNoSuccessMap.Builder(map);
  }

  public static final class Builder extends PbBaseTreeMap.Builder<SipsnStatusCodeFrom300To699, TelStatusNoSuccess,
      SipsnStatusCodeFrom300To699ToTelStatusNoSuccessMap, Builder> {
    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final SortedMap<SipsnStatusCodeFrom300To699, TelStatusNoSuccess> map) {
      return new Builder(map);
    }

    public static Builder copyOf(final SipsnStatusCodeFrom300To699ToTelStatusNoSuccessMap source) {
      return new Builder(source);
    }

    /**
     * Each value-bearing entry must pass three checks in turn (integer address, known status code,
     * parseable value) before it is put into the builder.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = newInstance();
      for (PbStore.Entry entry : store.entries()) {
        // Entries that carry no value of their own are not mappings and are skipped.
        if (!entry.hasValue()) {
          continue;
        }
        String addressStr = entry.getAddress().toString();
        PbOptional<PbIntegers.ParseResult> parseResult = PbIntegers.parse(addressStr);
        // Requiring charsRead to equal the length rejects partial parses. For example, "404x"
        // reads 3 of 4 characters and is skipped, while "404" reads 3 of 3 and passes.
        if (!parseResult.isPresent() || parseResult.get().getCharsRead() != addressStr.length()) {
          continue;
        }
        PbOptional<SipsnStatusCodeFrom300To699> statusCode =
            SipsnStatusCodeFrom300To699.fromInt(parseResult.get().intValue());
        if (!statusCode.isPresent()) {
          continue;
        }
        PbOptional<TelStatusNoSuccess> status = TelStatusNoSuccess.fromString(entry.getValue());
        if (!status.isPresent()) {
          continue;
        }
        builder.put(statusCode.get(), status.get());
      }
      return builder;
    }

    private Builder() { }

    private Builder(final SortedMap<SipsnStatusCodeFrom300To699, TelStatusNoSuccess> map) {
      super(map);
    }

    private Builder(final SipsnStatusCodeFrom300To699ToTelStatusNoSuccessMap source) {
      super(source);
    }

    /**
     * Builds a snapshot first, so the store reflects the builder's contents at the time of the
     * call.
     */
    public PbStore store() {
      return build().store();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected SipsnStatusCodeFrom300To699ToTelStatusNoSuccessMap copyOfImpl(
        final TreeMap<SipsnStatusCodeFrom300To699, TelStatusNoSuccess> map) {
      // Goes through the static copyOf, so an empty builder yields the shared empty instance.
      return SipsnStatusCodeFrom300To699ToTelStatusNoSuccessMap.copyOf(map);
    }
  }
}
