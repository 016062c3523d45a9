/*
 * Represents a rewrite rule as a value object with final fields: a type, two flag sets, a match,
 * optional branch and else tables, optional legacy prefix/suffix and wildcard parts, a segment
 * list and an optional tag rewrite. Rules are only created through the nested Builder, which
 * starts from defaults, copies an existing rule or restores one from a PbStore. store() and
 * toJson() write the fields back out under the keys defined once in the Values and Stores enums.
 * Values keys hold plain entries and Stores keys hold nested stores, so restore reads each key
 * with the matching getValue or getStore call. Equality and hashing cover every field, and the
 * hash is cached after its first computation.
 */
package de.galberex.xzwo.tel.rewrite;

import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.json.PbJsonObject;
import de.galberex.pb.tag.PbTagRewrite;
import de.galberex.xzwo.tel.match.TelMatch;
import de.galberex.xzwo.tel.match.TelMatchPlain;

public final class TelRewrite {

  /**
   * Keys for plain entries, written with setValue and read with getValue; each constant's string
   * becomes its PbStoreAddress once, when the enum is initialised.
   */
  private static enum Values implements PbStoreField {

    COMMENT("comment"),
    TYPE("type"),
    FLAGS("flags"),
    ADDRESS_CONTEXTS("addressContexts"),
    DISPLAY_NAME("displayName");

    private final PbStoreAddress address;

    private Values(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

  /**
   * Keys for nested stores, written with setStore and read with getStore; toJson reuses the same
   * strings as JSON keys, so renaming a constant changes both output formats at once.
   */
  private static enum Stores implements PbStoreField {

    MATCH("match"),
    SEGMENTS("segments"),
    BRANCH_REWRITE_TABLE("branchRewriteTable"),
    BRANCH_ELSE_REWRITE_TABLE("branchElseRewriteTable"),
    LEGACY_PREFIX_SUFFIX("legacyPrefixSuffix"),
    LEGACY_WILDCARD_PATTERN("legacyWildcardPattern"),
    TAG_REWRITE("tagRewrite");

    private final PbStoreAddress address;

    private Stores(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

  /**
   * Differs from Builder.newInstance().build() only in its match: the builder default is the
   * match-always instance, while this shared instance holds a plain match built from
   * TelMatchPlain's default.
   */
  private static final TelRewrite DEFAULT_INSTANCE = new TelRewrite(Builder.newInstance()
      .setMatch(TelMatch.Builder.newInstance().setPlain(TelMatchPlain.getDefaultInstance()).build()));

  public static TelRewrite getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Each key absent from the store leaves the corresponding builder default in place, and a stored
   * branch table switches the type to BRANCH unless a stored type is restored over it.
   */
  public static TelRewrite restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  private final PbOptional<String> comment;
  private final TelRewriteType type;
  private final PbFlagSet<TelRewriteFlag> flags;
  private final PbFlagSet<TelRewriteAddressContexts> addressContexts;
  private final TelMatch match;
  private final PbOptional<String> displayName;
  private final PbOptional<TelRewriteTable> branchRewriteTable;
  private final PbOptional<TelRewriteTable> branchElseRewriteTable;
  private final PbOptional<TelRewriteLegacyPrefixSuffix> legacyPrefixSuffix;
  private final PbOptional<TelRewriteLegacyWildcardPattern> legacyWildcardPattern;
  private final TelRewriteSegmentList segments;
  private final PbOptional<PbTagRewrite> tagRewrite;

  /**
   * Cached result of hashCode, also consulted by equals; 0 means not yet computed, so a rule whose
   * hash really is 0 recomputes it on every call.
   */
  private int hash;

  /**
   * Copies the builder's field references; later setter calls on the same builder do not reach
   * this instance, because the setters replace builder fields rather than changing the objects
   * those fields hold.
   */
  private TelRewrite(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");

    this.comment = builder.comment;
    this.type = builder.type;
    this.flags = builder.flags;
    this.addressContexts = builder.addressContexts;
    this.match = builder.match;
    this.displayName = builder.displayName;
    this.branchRewriteTable = builder.branchRewriteTable;
    this.branchElseRewriteTable = builder.branchElseRewriteTable;
    this.legacyPrefixSuffix = builder.legacyPrefixSuffix;
    this.legacyWildcardPattern = builder.legacyWildcardPattern;
    this.segments = builder.segments;
    this.tagRewrite = builder.tagRewrite;
  }

  public PbOptional<String> getComment() {
    return comment;
  }

  public TelRewriteType getType() {
    return type;
  }

  public PbFlagSet<TelRewriteFlag> getFlags() {
    return flags;
  }

  public PbFlagSet<TelRewriteAddressContexts> getAddressContexts() {
    return addressContexts;
  }

  public TelMatch getMatch() {
    return match;
  }

  public PbOptional<String> getDisplayName() {
    return displayName;
  }

  public TelRewriteSegmentList getSegments() {
    return segments;
  }

  public PbOptional<TelRewriteTable> getBranchRewriteTable() {
    return branchRewriteTable;
  }

  public PbOptional<TelRewriteTable> getBranchElseRewriteTable() {
    return branchElseRewriteTable;
  }

  public PbOptional<TelRewriteLegacyPrefixSuffix> getLegacyPrefixSuffix() {
    return legacyPrefixSuffix;
  }

  public PbOptional<TelRewriteLegacyWildcardPattern> getLegacyWildcardPattern() {
    return legacyWildcardPattern;
  }

  public PbOptional<PbTagRewrite> getTagRewrite() {
    return tagRewrite;
  }

  /**
   * Type, flags, addressContexts, match and segments are always written; each optional field is
   * written only when present, so restore finds its key missing and keeps the empty default.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    if (comment.isPresent()) {
      storeBuilder.setValue(Values.COMMENT.getAddress(), comment.get());
    }
    // These three are handed to setValue as objects, while restore reads them back as strings and
    // parses them with TelRewriteType.fromString and PbFlagSet.parse, so the stored form must be
    // one those parsers accept.
    storeBuilder.setValue(Values.TYPE.getAddress(), type);
    storeBuilder.setValue(Values.FLAGS.getAddress(), flags);
    storeBuilder.setValue(Values.ADDRESS_CONTEXTS.getAddress(), addressContexts);
    storeBuilder.setStore(Stores.MATCH.getAddress(), match.store());
    if (displayName.isPresent()) {
      storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), displayName.get());
    }
    if (branchRewriteTable.isPresent()) {
      storeBuilder.setStore(Stores.BRANCH_REWRITE_TABLE.getAddress(), branchRewriteTable.get().store());
    }
    if (branchElseRewriteTable.isPresent()) {
      storeBuilder.setStore(Stores.BRANCH_ELSE_REWRITE_TABLE.getAddress(), branchElseRewriteTable.get().store());
    }
    if (legacyPrefixSuffix.isPresent()) {
      storeBuilder.setStore(Stores.LEGACY_PREFIX_SUFFIX.getAddress(), legacyPrefixSuffix.get().store());
    }
    if (legacyWildcardPattern.isPresent()) {
      storeBuilder.setStore(Stores.LEGACY_WILDCARD_PATTERN.getAddress(), legacyWildcardPattern.get().store());
    }
    storeBuilder.setStore(Stores.SEGMENTS.getAddress(), segments.store());
    if (tagRewrite.isPresent()) {
      storeBuilder.setStore(Stores.TAG_REWRITE.getAddress(), tagRewrite.get().store());
    }

    final PbStore store = storeBuilder.build();
    return store;
  }

  /**
   * Uses the same keys and the same presence rule as store(), but writes type, flags and
   * addressContexts as their toString text and segments as a JSON array.
   */
  public PbJsonObject toJson() {
    final PbJsonObject.Builder builder = PbJsonObject.Builder.newInstance();

    if (comment.isPresent()) {
      builder.putString(Values.COMMENT.getAddress().toString(), comment.get());
    }
    builder.putString(Values.TYPE.getAddress().toString(), type.toString());
    builder.putString(Values.FLAGS.getAddress().toString(), flags.toString());
    builder.putString(Values.ADDRESS_CONTEXTS.getAddress().toString(), addressContexts.toString());
    // The match and both legacy parts are converted through their store() and then toJsonObject,
    // while the branch tables, segments and tag rewrite supply their own toJson.
    builder.putObject(Stores.MATCH.getAddress().toString(), match.store().toJsonObject());
    if (displayName.isPresent()) {
      builder.putString(Values.DISPLAY_NAME.getAddress().toString(), displayName.get());
    }
    if (branchRewriteTable.isPresent()) {
      builder.putObject(Stores.BRANCH_REWRITE_TABLE.getAddress().toString(), branchRewriteTable.get().toJson());
    }
    if (branchElseRewriteTable.isPresent()) {
      builder.putObject(Stores.BRANCH_ELSE_REWRITE_TABLE.getAddress().toString(),
          branchElseRewriteTable.get().toJson());
    }
    if (legacyPrefixSuffix.isPresent()) {
      builder.putObject(Stores.LEGACY_PREFIX_SUFFIX.getAddress().toString(),
          legacyPrefixSuffix.get().store().toJsonObject());
    }
    if (legacyWildcardPattern.isPresent()) {
      builder.putObject(Stores.LEGACY_WILDCARD_PATTERN.getAddress().toString(),
          legacyWildcardPattern.get().store().toJsonObject());
    }
    builder.putArray(Stores.SEGMENTS.getAddress().toString(), segments.toJson());
    if (tagRewrite.isPresent()) {
      builder.putObject(Stores.TAG_REWRITE.getAddress().toString(), tagRewrite.get().toJson());
    }

    final PbJsonObject json = builder.build();
    return json;
  }

  /**
   * The returned builder holds every field of this rule, so building it without changes gives a
   * rule equal to this one.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Folds the field hashes in declaration order with multiplier 31; for two fields a and b this
   * gives 31 * (31 * 1 + a) + b. Concurrent first calls may each compute and store the same value,
   * since it depends only on final fields.
   */
  @Override
  public int hashCode() {
    int h = hash;
    if (h == 0) {
      final int prime = 31;
      h = 1;
      h = prime * h + comment.hashCode();
      h = prime * h + type.hashCode();
      h = prime * h + flags.hashCode();
      h = prime * h + addressContexts.hashCode();
      h = prime * h + match.hashCode();
      h = prime * h + displayName.hashCode();
      h = prime * h + branchRewriteTable.hashCode();
      h = prime * h + branchElseRewriteTable.hashCode();
      h = prime * h + legacyPrefixSuffix.hashCode();
      h = prime * h + legacyWildcardPattern.hashCode();
      h = prime * h + segments.hashCode();
      h = prime * h + tagRewrite.hashCode();
      hash = h;
    }
    return h;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof TelRewrite)) {
      return false;
    }
    final TelRewrite other = (TelRewrite) obj;
    // Two cached, non-zero hashes that differ prove inequality, because equal rules always hash
    // equally; if either hash is still 0, the field comparisons below decide.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }
    // Optional fields compare both presence and content, so an absent comment never equals a
    // present one.
    if (!comment.equals(other.comment)) {
      return false;
    }
    if (!type.equals(other.type)) {
      return false;
    }
    if (!flags.equals(other.flags)) {
      return false;
    }
    if (!addressContexts.equals(other.addressContexts)) {
      return false;
    }
    if (!match.equals(other.match)) {
      return false;
    }
    if (!displayName.equals(other.displayName)) {
      return false;
    }
    if (!branchRewriteTable.equals(other.branchRewriteTable)) {
      return false;
    }
    if (!branchElseRewriteTable.equals(other.branchElseRewriteTable)) {
      return false;
    }
    if (!legacyPrefixSuffix.equals(other.legacyPrefixSuffix)) {
      return false;
    }
    if (!legacyWildcardPattern.equals(other.legacyWildcardPattern)) {
      return false;
    }
    if (!segments.equals(other.segments)) {
      return false;
    }
    if (!tagRewrite.equals(other.tagRewrite)) {
      return false;
    }
    return true;
  }

  /**
   * Builds a fresh store on each call, so the text shows the same keys and presence rules as
   * store().
   */
  @Override
  public String toString() {
    return store().toString();
  }

  /**
   * Collects fields through chainable setters that each return this; the overloads taking a
   * PbOptional reject a null optional through PbArguments, while the plain-value overloads wrap
   * their argument with PbOptional.of.
   */
  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final TelRewrite source) {
      return new Builder(source);
    }

    /**
     * Reads each key independently and calls a setter only when the key is present, so anything
     * absent keeps the field defaults declared below.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = Builder.newInstance();

      final PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());
      if (comment.isPresent()) {
        builder.setComment(comment);
      }

      // When fromString yields no value, the default MATCH stays, unless a branch table is found
      // further down, which leaves the type at BRANCH.
      final PbOptional<TelRewriteType> type = TelRewriteType.fromString(store.getValue(Values.TYPE.getAddress()));
      if (type.isPresent()) {
        builder.setType(type.get());
      }

      final PbOptional<String> flagsStr = store.getValue(Values.FLAGS.getAddress());
      if (flagsStr.isPresent()) {
        // The flag text is parsed against every TelRewriteFlag constant, and the result replaces
        // the default empty set rather than adding to it.
        builder.setFlags(PbFlagSet.parse(flagsStr.get(), TelRewriteFlag.values(), TelRewriteFlag.class));
      }

      final PbOptional<String> addressContextsStr = store.getValue(Values.ADDRESS_CONTEXTS.getAddress());
      // A parsed set replaces the default set holding only ANY, so a stored set without ANY drops
      // it.
      if (addressContextsStr.isPresent()) {
        builder.setAddressContexts(PbFlagSet.parse(addressContextsStr.get(), TelRewriteAddressContexts.values(),
            TelRewriteAddressContexts.class));
      }

      final PbOptional<PbStore> matchStore = store.getStore(Stores.MATCH.getAddress());
      if (matchStore.isPresent()) {
        builder.setMatch(TelMatch.restore(matchStore.get()));
      }

      final PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
      if (displayName.isPresent()) {
        builder.setDisplayName(displayName);
      }

      // Restoring a branch table sets the type to BRANCH through setBranchRewriteTable, and the
      // type read earlier from the store, if any, is applied again afterwards.
      final PbOptional<PbStore> branchRewriteTableStore = store.getStore(Stores.BRANCH_REWRITE_TABLE.getAddress());
      if (branchRewriteTableStore.isPresent()) {
        builder.setBranchRewriteTable(TelRewriteTable.restore(branchRewriteTableStore.get()));
        if (type.isPresent()) {
          builder.setType(type.get());
        }
      }

      // Unlike the branch table setter, setBranchElseRewriteTable leaves the type alone, so no
      // type needs reapplying here.
      final PbOptional<PbStore> branchElseRewriteTableStore = store.getStore(
          Stores.BRANCH_ELSE_REWRITE_TABLE.getAddress());
      if (branchElseRewriteTableStore.isPresent()) {
        builder.setBranchElseRewriteTable(TelRewriteTable.restore(branchElseRewriteTableStore.get()));
      }

      final PbOptional<PbStore> legacyPrefixSuffixStore = store.getStore(Stores.LEGACY_PREFIX_SUFFIX.getAddress());
      if (legacyPrefixSuffixStore.isPresent()) {
        builder.setLegacyPrefixSuffix(TelRewriteLegacyPrefixSuffix.restore(legacyPrefixSuffixStore.get()));
      }

      final PbOptional<PbStore> legacyWildcardPatternStore = store.getStore(Stores.LEGACY_WILDCARD_PATTERN.getAddress());
      if (legacyWildcardPatternStore.isPresent()) {
        builder.setLegacyWildcardPattern(TelRewriteLegacyWildcardPattern.restore(legacyWildcardPatternStore.get()));
      }

      final PbOptional<PbStore> segmentsStore = store.getStore(Stores.SEGMENTS.getAddress());
      if (segmentsStore.isPresent()) {
        builder.setSegments(TelRewriteSegmentList.restore(segmentsStore.get()));
      }

      final PbOptional<PbStore> tagRewriteStore = store.getStore(Stores.TAG_REWRITE.getAddress());
      if (tagRewriteStore.isPresent()) {
        builder.setTagRewrite(PbTagRewrite.restore(tagRewriteStore.get()));
      }

      return builder;
    }

    /**
     * Defaults used by newInstance and by restore for absent keys: no comment, type MATCH, no
     * flags, ANY as the only address context, the match-always instance and an empty segment list.
     */
    private PbOptional<String> comment = PbOptional.empty();
    private TelRewriteType type = TelRewriteType.MATCH;
    private PbFlagSet<TelRewriteFlag> flags = PbFlagSet.getEmptyInstance();
    private PbFlagSet<TelRewriteAddressContexts> addressContexts = PbFlagSet.of(TelRewriteAddressContexts.ANY);
    private TelMatch match = TelMatch.getMatchAlwaysInstance();
    private PbOptional<String> displayName = PbOptional.empty();
    private PbOptional<TelRewriteTable> branchRewriteTable = PbOptional.empty();
    private PbOptional<TelRewriteTable> branchElseRewriteTable = PbOptional.empty();
    private PbOptional<TelRewriteLegacyPrefixSuffix> legacyPrefixSuffix = PbOptional.empty();
    private PbOptional<TelRewriteLegacyWildcardPattern> legacyWildcardPattern = PbOptional.empty();
    private TelRewriteSegmentList segments = TelRewriteSegmentList.getEmptyInstance();
    private PbOptional<PbTagRewrite> tagRewrite = PbOptional.empty();

    private Builder() {}

    /**
     * Takes the source's field references as they are without running any setter, so a branch
     * table held alongside a type other than BRANCH carries over unchanged.
     */
    private Builder(final TelRewrite source) {
      PbArguments.checkNotNull(source, "source");

      this.comment = source.comment;
      this.type = source.type;
      this.flags = source.flags;
      this.addressContexts = source.addressContexts;
      this.match = source.match;
      this.displayName = source.displayName;
      this.branchRewriteTable = source.branchRewriteTable;
      this.branchElseRewriteTable = source.branchElseRewriteTable;
      this.legacyPrefixSuffix = source.legacyPrefixSuffix;
      this.legacyWildcardPattern = source.legacyWildcardPattern;
      this.segments = source.segments;
      this.tagRewrite = source.tagRewrite;
    }

    public PbOptional<String> getComment() {
      return comment;
    }

    public Builder setComment(final PbOptional<String> comment) {
      PbArguments.checkNotNull(comment, "comment");
      this.comment = comment;
      return this;
    }

    /**
     * Wraps the string with PbOptional.of; to clear the comment, pass PbOptional.empty() to the
     * other overload.
     */
    public Builder setComment(final String comment) {
      return setComment(PbOptional.of(comment));
    }

    public TelRewriteType getType() {
      return type;
    }

    public Builder setType(final TelRewriteType type) {
      PbArguments.checkNotNull(type, "type");
      this.type = type;
      return this;
    }

    public PbFlagSet<TelRewriteFlag> getFlags() {
      return flags;
    }

    public Builder setFlags(final PbFlagSet<TelRewriteFlag> flags) {
      PbArguments.checkNotNull(flags, "flags");
      this.flags = flags;
      return this;
    }

    /**
     * Converts the iterable through PbFlagSet.of, and the resulting set replaces the previous
     * flags entirely.
     */
    public Builder setFlags(final Iterable<TelRewriteFlag> flags) {
      PbArguments.checkNotNull(flags, "flags");
      return setFlags(PbFlagSet.of(flags));
    }

    public Builder setFlags(final TelRewriteFlag flag0, final TelRewriteFlag... otherFlags) {
      PbArguments.checkNotNull(flag0, "flag0");
      PbArguments.checkNotNull(otherFlags, "otherFlags");
      return setFlags(PbFlagSet.of(flag0, otherFlags));
    }

    public PbFlagSet<TelRewriteAddressContexts> getAddressContexts() {
      return addressContexts;
    }

    public Builder setAddressContexts(final PbFlagSet<TelRewriteAddressContexts> addressContexts) {
      PbArguments.checkNotNull(addressContexts, "addressContexts");
      this.addressContexts = addressContexts;
      return this;
    }

    public Builder setAddressContexts(final Iterable<TelRewriteAddressContexts> addressContexts) {
      PbArguments.checkNotNull(addressContexts, "addressContexts");
      return setAddressContexts(PbFlagSet.of(addressContexts));
    }

    /**
     * Guava's immutableEnumSet drops duplicates, so setAddressContexts(ANY, ANY) stores a
     * one-element set; the call then passes through the Iterable overload.
     */
    public Builder setAddressContexts(final TelRewriteAddressContexts addressContext0,
        final TelRewriteAddressContexts... otherAddressContexts) {
      PbArguments.checkNotNull(addressContext0, "addressContext0");
      PbArguments.checkNotNull(otherAddressContexts, "otherAddressContexts");
      return setAddressContexts(Sets.immutableEnumSet(addressContext0, otherAddressContexts));
    }

    public TelMatch getMatch() {
      return match;
    }

    public Builder setMatch(final TelMatch match) {
      PbArguments.checkNotNull(match, "match");
      this.match = match;
      return this;
    }

    public PbOptional<String> getDisplayName() {
      return displayName;
    }

    public Builder setDisplayName(final PbOptional<String> displayName) {
      PbArguments.checkNotNull(displayName, "displayName");
      this.displayName = displayName;
      return this;
    }

    public Builder setDisplayName(final String displayName) {
      return setDisplayName(PbOptional.of(displayName));
    }

    public PbOptional<TelRewriteTable> getBranchRewriteTable() {
      return branchRewriteTable;
    }

    /**
     * Switches the type to BRANCH on every call, even when given PbOptional.empty(); a caller
     * wanting another type must call setType afterwards, as restore does.
     */
    public Builder setBranchRewriteTable(final PbOptional<TelRewriteTable> branchRewriteTable) {
      PbArguments.checkNotNull(branchRewriteTable, "branchRewriteTable");
      this.branchRewriteTable = branchRewriteTable;
      this.type = TelRewriteType.BRANCH;
      return this;
    }

    public Builder setBranchRewriteTable(final TelRewriteTable branchRewriteTable) {
      return setBranchRewriteTable(PbOptional.of(branchRewriteTable));
    }

    public PbOptional<TelRewriteTable> getBranchElseRewriteTable() {
      return branchElseRewriteTable;
    }

    public Builder setBranchElseRewriteTable(final PbOptional<TelRewriteTable> branchElseRewriteTable) {
      PbArguments.checkNotNull(branchElseRewriteTable, "branchElseRewriteTable");
      this.branchElseRewriteTable = branchElseRewriteTable;
      return this;
    }

    public Builder setBranchElseRewriteTable(final TelRewriteTable branchElseRewriteTable) {
      return setBranchElseRewriteTable(PbOptional.of(branchElseRewriteTable));
    }

    public PbOptional<TelRewriteLegacyPrefixSuffix> getLegacyPrefixSuffix() {
      return legacyPrefixSuffix;
    }

    public Builder setLegacyPrefixSuffix(final PbOptional<TelRewriteLegacyPrefixSuffix> legacyPrefixSuffix) {
      PbArguments.checkNotNull(legacyPrefixSuffix, "legacyPrefixSuffix");
      this.legacyPrefixSuffix = legacyPrefixSuffix;
      return this;
    }

    public Builder setLegacyPrefixSuffix(final TelRewriteLegacyPrefixSuffix legacyPrefixSuffix) {
      return setLegacyPrefixSuffix(PbOptional.of(legacyPrefixSuffix));
    }

    public PbOptional<TelRewriteLegacyWildcardPattern> getLegacyWildcardPattern() {
      return legacyWildcardPattern;
    }

    public Builder setLegacyWildcardPattern(
        final PbOptional<TelRewriteLegacyWildcardPattern> legacyWildcardPattern) {
      PbArguments.checkNotNull(legacyWildcardPattern, "legacyWildcardPattern");
      this.legacyWildcardPattern = legacyWildcardPattern;
      return this;
    }

    public Builder setLegacyWildcardPattern(final TelRewriteLegacyWildcardPattern legacyWildcardPattern) {
      return setLegacyWildcardPattern(PbOptional.of(legacyWildcardPattern));
    }

    public TelRewriteSegmentList getSegments() {
      return segments;
    }

    /**
     * Segments have no optional form, so the empty list from the defaults is the state with no
     * segments.
     */
    public Builder setSegments(final TelRewriteSegmentList segments) {
      PbArguments.checkNotNull(segments, "segments");
      this.segments = segments;
      return this;
    }

    public PbOptional<PbTagRewrite> getTagRewrite() {
      return tagRewrite;
    }

    public Builder setTagRewrite(final PbOptional<PbTagRewrite> tagRewrite) {
      PbArguments.checkNotNull(tagRewrite, "tagRewrite");
      this.tagRewrite = tagRewrite;
      return this;
    }

    public Builder setTagRewrite(final PbTagRewrite tagRewrite) {
      return setTagRewrite(PbOptional.of(tagRewrite));
    }

    /**
     * Each call creates a new rule from the current fields; the builder stays usable, and later
     * setter calls do not reach rules already built.
     */
    public TelRewrite build() {
      return new TelRewrite(this);
    }

    public PbStore store() {
      return build().store();
    }

    /**
     * Builds a throwaway rule on every call, so a builder's hash and equality follow the rule it
     * would build and change whenever a setter changes a field.
     */
    @Override
    public int hashCode() {
      return build().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Builder)) {
        return false;
      }
      final Builder other = (Builder) obj;
      return build().equals(other.build());
    }

    /**
     * Also builds a rule on each call and prints that rule's store form.
     */
    @Override
    public String toString() {
      return build().toString();
    }
  }
}
