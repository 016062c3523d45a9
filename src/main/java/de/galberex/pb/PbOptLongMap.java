package de.galberex.pb;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.maps.PbBaseTreeMap;

import java.util.Map;
import java.util.SortedMap;

/**
 * An immutable enum based command line options map that refers to long option strings.
 *
 * <p>This map maps long option strings to options.
 *
 * <p>The class also provides a match method to match an option string to an OPT.
 * If abbreviations are allowed, then also abbreviated options match.
 * If no exact match has been found when calling the match method, then all entries are checked
 * whether they start with the specified string.
 * If exactly one such an entry has been found, then this very entry is returned.
 * If no such entry exists, then this map does not contain this option.
 * If more than one such entries have been found, then a PbOptAmbiguousException will be thrown.
 *
 * @concurrency <p>Instances of this class are immutable and therefore thread-safe.
 */
public abstract class PbOptLongMap<OPT extends Enum<OPT>,
                                   B extends PbOptLongMap.Builder<OPT, ?, B>,
                                   M extends PbOptLongMap<OPT, B, M>>
                               extends PbBaseTreeMap<PbNotEmptyString, OPT, B, M>
                               implements PbToStoreConvertible {

  ///////////////////////////////////////////////////////////////////////////////////////////////
  // INITIALIZATION
  ///////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Instantiates a new opt map.
   *
   * @param map the immutable map the new instance shall refer to.
   */
  protected PbOptLongMap(ImmutableSortedMap<PbNotEmptyString, OPT> map) {
    super(map);
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////
  // METHODS
  ///////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Matches the specified option string with the options stored in the map.
   * <p>
   * An empty option string never matches. Otherwise see {@link #match(PbNotEmptyString, boolean)}.
   *
   * @param optStr
   *          the option string that shall be searched in the map.
   * @param allowAbbreviations
   *          if allowed, uses abbreviations.
   * @return
   *           the MatchResult with the found OPT and abbreviation, if the command line option contained it, <tt>PbOptional#empty</tt> if there is no match.
   * @throws PbOptAmbiguousException
   *           if more than one matching abbreviations have been found.
   */
  public final PbOptional<MatchResult<OPT>> match(String optStr,
                                                  boolean allowAbbreviations) throws PbOptAmbiguousException {
    PbArguments.checkNotNull(optStr, "optStr");

    // The empty string returns no match instead of an error, because it cannot become a
    // PbNotEmptyString. Without this check, the empty string would also be a prefix of every key.
    if (optStr.isEmpty())
      return PbOptional.empty();
    return match(PbNotEmptyString.newInstance(optStr), allowAbbreviations);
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
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    for (Map.Entry<PbNotEmptyString, OPT> entry: entrySet()) {
      PbStore.Builder entryStore = PbStore.Builder.newInstance();

      // Stores the key both as the sub-store address and as a value inside the entry, the same
      // layout PbOptFlagsMap uses.
      entryStore.setValue("optStr", entry.getKey());
      entryStore.setValue("opt", entry.getValue());

      // Keys are unique and sorted in the tree map, so the addresses are distinct and are written
      // in key order.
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
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  /**
   * Matches the specified option string with the options stored in the map.
   * <p>
   * This method first looks for an option string in the map that is exactly equal to the specified one.
   * If there is none and abbreviations are allowed, then it looks for option strings in the map that start
   * with the specified one. If exactly one is found, it matches as an abbreviation.<br>
   * If there are more than one results for abbreviations, then PbOptAmbiguousException is thrown.
   *
   * @param optStr
   *          the argument that matches with the key value.
   * @param allowAbbreviations
   *          if allowed, uses abbreviations.
   * @return
   *           the match result; {@link PbOptional#empty()} if there is no match.
   * @throws PbOptAmbiguousException
   *           if more than one matching abbreviations have been found.
   */
  public PbOptional<MatchResult<OPT>> match(PbNotEmptyString optStr,
                                          boolean allowAbbreviations) throws PbOptAmbiguousException {
    PbArguments.checkNotNull(optStr, "optStr");

    PbOptional<MatchResult<OPT>> result = PbOptional.empty();

    // An exact match wins even when the same string is also a prefix of other keys. For example,
    // with keys "in" and "input", "in" matches "in" exactly and is not reported as ambiguous.
    OPT opt = map.get(optStr);
    if (opt != null)
      result = PbOptional.of(new MatchResult<OPT>(opt, false));
    else if (allowAbbreviations)
      for (Map.Entry<PbNotEmptyString, OPT> entry: map.entrySet())
        if (entry.getKey().startsWith(optStr)) {
          // A second key with the same prefix throws at once, even when both keys map to the same
          // OPT. For example, "out" against keys "output" and "outdir" throws. The message adds a
          // "--" prefix to the string.
          if (result.isPresent())
            throw PbOptAmbiguousException.newInstance("--" + optStr);

          // Abbreviated matches are flagged with true so callers can tell them apart from exact
          // matches.
          result = PbOptional.of(new MatchResult<OPT>(entry.getValue(), true));
        }

    return result;
  }

///////////////////////////////////////////////////////////////////////////////////////////////
// BUILDER
///////////////////////////////////////////////////////////////////////////////////////////////

  public static abstract class Builder<OPT extends Enum<OPT>,
                                       M extends PbOptLongMap<OPT, ?, M>,
                                       B extends Builder<OPT, M, B>>
                                  extends PbBaseTreeMap.Builder<PbNotEmptyString, OPT, M, B>
                                  implements PbToStoreConvertible {

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // INITIALIZATION
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Instantiates a new builder.
     */
    protected Builder() {}

    /**
     * Instantiates a new builder that is pre-filled with mappings.
     *
     * @param source The source map.
     */
    protected Builder(M source) {
      super(source);
    }

    /**
     * Instantiates a new builder that is pre-filled with mappings.
     *
     * @param map The source map.
     */
    protected Builder(SortedMap<PbNotEmptyString, OPT> map) {
      super(map);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // METHODS
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Put.
     *
     * @param key the key
     * @param value the value
     * @return the pb optional
     */
    public final PbOptional<OPT> put(String key, OPT value) {
      // Throws for an empty key, because only non-empty option strings can be stored.
      return put(PbNotEmptyString.newInstance(key), value);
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
      return ((PbOptLongMap<?, ?, ?>)build()).store(options);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
      return ((PbOptLongMap<?, ?, ?>)build()).toString();
    }
  }

  /**
   * The result of matching an option string with the options in the map.
   *
   * @param <OPT>
   *          the generic type
   * @concurrency <p>This class is immutable and therefore thread-safe.
   */
  public static final class MatchResult<OPT extends Enum<OPT>> {
    private final OPT opt;
    private final boolean abbreviated;

    /**
     * Instantiates a new instance of the class.
     *
     * @param opt the opt
     * @param abbreviated if the option string is an abbreviation of the option.
     */
    public MatchResult(OPT opt, boolean abbreviated) {
      // A match always carries an option. "No match" is expressed by an empty PbOptional instead.
      PbArguments.checkNotNull(opt, "opt");

      this.opt = opt;
      this.abbreviated = abbreviated;
    }

    /**
     * Gets the option.
     *
     * @return the option that is associated with the option string.
     */
    public OPT getOpt() {
      return opt;
    }

    /**
     * Checks if an abbreviation of the option string has been matched.
     *
     * @return
     * <tt>true</tt> if the option string is an abbreviation of the option, <tt>false</tt> if the option string has matched it exactly.
     */
    public boolean isAbbreviated() {
      return abbreviated;
    }
  }
}
