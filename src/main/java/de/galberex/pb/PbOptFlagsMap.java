package de.galberex.pb;

import com.google.common.collect.ImmutableMap;

import de.galberex.base.maps.BaseEnumMap;

import java.util.Map;

/**
 * An immutable enum based command line options map that maps options to flag sets.
 *
 * @concurrency <p>Instances of this class are immutable and therefore thread-safe.
 */
public abstract class PbOptFlagsMap<OPT extends Enum<OPT>, B extends PbOptFlagsMap.Builder<OPT, ?, B>, M extends PbOptFlagsMap<OPT, B, M>>
                                extends BaseEnumMap<OPT, PbFlagSet<PbOptFlag>, B, M>
                                implements PbToStoreConvertible {

  ///////////////////////////////////////////////////////////////////////////////////////////////
  // INITIALIZATION
  ///////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Instantiates a new opt map.
   *
   * @param map the immutable map the new instance shall refer to.
   */
  protected PbOptFlagsMap(ImmutableMap<OPT, PbFlagSet<PbOptFlag>> map) {
    super(map);
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////
  // IMPLEMENTATIONS
  ///////////////////////////////////////////////////////////////////////////////////////////////

  /*
   * (non-Javadoc)
   *
   * @see de.galberex.pb.PbToStoreConvertible#store(de.galberex.pb.PbStoreOptions)
   */
  @Override
  public final PbStore store(PbStoreOptions options) {
    // Each option becomes a sub-store addressed by the option's toString() and holds both the
    // option and its flags. Two constants with the same toString() would therefore share one
    // address.
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    for (Map.Entry<OPT, PbFlagSet<PbOptFlag>> entry: entrySet()) {
      PbStore.Builder entryStore = PbStore.Builder.newInstance();

      // The option is stored again inside the entry, so the entry can be read without parsing the
      // address.
      entryStore.setValue("opt", entry.getKey());
      entryStore.setValue("flags", entry.getValue());

      storeBuilder.setStore(PbStoreAddress.newInstance(entry.getKey().toString()),
                            entryStore.build());
    }

    return storeBuilder.build();
  }

  /*
   * (non-Javadoc)
   *
   * @see java.lang.Object#toString()
   */
  @Override
  public final String toString() {
    // Uses the TO_STRING_INSTANCE options, so this text form may differ from a store made with
    // other options.
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////
  // BUILDER
  ///////////////////////////////////////////////////////////////////////////////////////////////

  public static abstract class Builder<OPT extends Enum<OPT>,
                                       M extends PbOptFlagsMap<OPT, ?, M>,
                                       B extends Builder<OPT, M, B>>
                                  extends BaseEnumMap.Builder<OPT, PbFlagSet<PbOptFlag>, M, B>
                                  implements PbToStoreConvertible {

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // INITIALIZATION
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Instantiates a new builder.
     *
     * @param clazz The enumeration class.
     */
    protected Builder(Class<OPT> clazz) {
      super(clazz);
    }

    /**
     * Instantiates a new builder that is pre-filled with flag sets.
     *
     * @param source The source map to copy the flag sets from.
     * @param clazz The enumeration class.
     */
    protected Builder(M source, Class<OPT> clazz) {
      super(source, clazz);
    }

    /**
     * Instantiates a new builder that is pre-filled with flag sets.
     *
     * @param map The source map to copy the flag sets from.
     * @param clazz The enumeration class.
     */
    protected Builder(Map<OPT, PbFlagSet<PbOptFlag>> map, Class<OPT> clazz) {
      super(map, clazz);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // METHODS
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Sets a flag set for this option and returns a previous set for this option if it had been set.
     *
     * @param option The option that the flag shall be set for.
     * @param flag0 A flag to be set for this option.
     * @param flags An optional list of additional flag to be set for this option.
     * @return the previous value; {@link PbOptional#empty()} if no flag set had been set for this
     *         option.
     */
    @SuppressWarnings("boxing")
    public final PbOptional<PbFlagSet<PbOptFlag>> put(OPT option, PbOptFlag flag0, PbOptFlag... flags) {
      // flag0 is required, so this overload always puts at least one flag. Use put(option) to
      // record the option with no flags.
      return put(option, PbFlagSet.of(flag0, flags));
    }

    /**
     * Marks the option as set by putting in an empty flag set.
     *
     * @param option The option that shall be marked as set by putting in an empty flag set.
     * @return the previous value; {@link PbOptional#empty()} if no flag set had been set for this option.
     */
    public final PbOptional<PbFlagSet<PbOptFlag>> put(OPT option) {
      // An empty flag set still counts as a mapping, so the option is reported as present even
      // though it carries no flags.
      return put(option, PbFlagSet.getEmptyInstance());
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // IMPLEMENTATIONS
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /*
     * (non-Javadoc)
     *
     * @see de.galberex.pb.PbToStoreConvertible#store(de.galberex.pb.PbStoreOptions)
     */
    @Override
    public final PbStore store(PbStoreOptions options) {
      // The cast selects the map's store(). The builder itself holds no store logic, so each call
      // builds a new map first.
      return ((PbOptFlagsMap<?, ?, ?>)build()).store(options);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
      // Builds a new map for every call, so calling toString() repeatedly in a loop is costly.
      return ((PbOptFlagsMap<?, ?, ?>)build()).toString();
    }
  }
}
