/*
 * Holds one immutable telephone-number rewrite rule and moves it between three forms: a Builder, a
 * PbStore and a JsonObject. The rule has a type, flag sets, address contexts, a match, a segment
 * list and several optional parts (comment, display name, two branch tables, two legacy parts, a
 * tag rewrite). Instances come only from Builder.build(). Builder.restore reads a PbStore into a
 * Builder field by field, and store() writes the same addresses back. The addresses come from the
 * Values enum for plain values and the Stores enum for nested stores. newBuilder() copies every
 * field so a changed rule can be rebuilt. The hash is computed lazily and cached on the instance.
 */
package de.galberex.xzwo.usrdb.tel.rewrite;

import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.tel.match.TelMatch;
import de.galberex.xzwo.tel.match.TelMatchPlain;
import de.galberex.xzwo.tel.rewrite.TelRewriteAddressContexts;
import de.galberex.xzwo.tel.rewrite.TelRewriteFlag;
import de.galberex.xzwo.tel.rewrite.TelRewriteSegmentList;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;
import de.galberex.xzwo.tel.rewrite.TelRewriteType;
import de.galberex.xzwo.usrdb.UsrdbMarker;
import de.galberex.xzwo.usrdb.pb.tag.UsrdbPbTagRewrite;

/**
 * Extended Telephone Number Rewriting.
 */
public final class UsrdbTelRewrite {
	/**
	 * Built from a fresh builder, so every field keeps its builder default except the match, which
	 * is set to a TelMatch built from TelMatchPlain's default instance.
	 */
	private static final UsrdbTelRewrite DEFAULT_INSTANCE =
			new UsrdbTelRewrite(
					Builder.newInstance()
							.setMatch(TelMatch.Builder.newInstance()
									.setPlain(TelMatchPlain.getDefaultInstance())
									.build()));

	public static UsrdbTelRewrite getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Shorthand for Builder.restore(...).build(), so any entry missing from the store takes the
	 * builder default for that field.
	 */
	public static UsrdbTelRewrite restore(PbStore store, UsrdbMarker usrdbMarker) {
		return Builder.restore(store, usrdbMarker).build();
	}

	/**
	 * Addresses for entries written with setValue and read back with getValue. In toJson these
	 * entries become JSON strings.
	 */
	private enum Values implements PbStoreField {
		COMMENT("comment"),
		TYPE("type"),
		FLAGS("flags"),
		ADDRESS_CONTEXTS("addressContexts"),
		DISPLAY_NAME("displayName");

		private final PbStoreAddress address;

		Values(String address) {
			PbArguments.checkNotNull(address, "address");
			// Each constant wraps its key once in a PbStoreAddress, so callers share that instance
			// and never rebuild it.
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Addresses for entries that hold a nested PbStore, written with setStore and read back with
	 * getStore. In toJson they become nested JSON objects or, for segments, an array.
	 */
	private enum Stores implements PbStoreField {
		MATCH("match"),
		SEGMENTS("segments"),
		BRANCH_REWRITE_TABLE("branchRewriteTable"),
		BRANCH_ELSE_REWRITE_TABLE("branchElseRewriteTable"),
		LEGACY_PREFIX_SUFFIX("legacyPrefixSuffix"),
		LEGACY_WILDCARD_PATTERN("legacyWildcardPattern"),
		TAG_REWRITE("tagRewrite");

		private final PbStoreAddress address;

		Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * The Builder setters reject null, so the optional fields hold an empty PbOptional, never
	 * null. The other fields always hold a value.
	 */
	private final PbOptional<String> comment;
	private final TelRewriteType type;
	private final PbFlagSet<TelRewriteFlag> flags;
	private final PbFlagSet<TelRewriteAddressContexts> addressContexts;
	private final TelMatch match;
	private final PbOptional<String> displayName;
	private final PbOptional<TelRewriteTable> branchRewriteTable;
	private final PbOptional<TelRewriteTable> branchElseRewriteTable;
	private final PbOptional<UsrdbTelRewriteLegacyPrefixSuffix> legacyPrefixSuffix;
	private final PbOptional<UsrdbTelRewriteLegacyWildcardPattern> legacyWildcardPattern;
	private final TelRewriteSegmentList segments;
	private final PbOptional<UsrdbPbTagRewrite> tagRewrite;

	/**
	 * Caches hashCode(). Zero means the hash has not been computed yet. Every field is final, so
	 * threads that race on this field compute and write the same value.
	 */
	private int hash;

	/**
	 * Copies the builder's current references, so later setter calls on the same builder do not
	 * change this instance.
	 */
	private UsrdbTelRewrite(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		comment = builder.comment;
		type = builder.type;
		flags = builder.flags;
		addressContexts = builder.addressContexts;
		match = builder.match;
		displayName = builder.displayName;
		branchRewriteTable = builder.branchRewriteTable;
		branchElseRewriteTable = builder.branchElseRewriteTable;
		legacyPrefixSuffix = builder.legacyPrefixSuffix;
		legacyWildcardPattern = builder.legacyWildcardPattern;
		segments = builder.segments;
		tagRewrite = builder.tagRewrite;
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

	public PbOptional<UsrdbTelRewriteLegacyPrefixSuffix> getLegacyPrefixSuffix() {
		return legacyPrefixSuffix;
	}

	public PbOptional<UsrdbTelRewriteLegacyWildcardPattern> getLegacyWildcardPattern() {
		return legacyWildcardPattern;
	}

	public PbOptional<UsrdbPbTagRewrite> getTagRewrite() {
		return tagRewrite;
	}

	/**
	 * Type, flags, address contexts, match and segments are always written. Each optional part is
	 * written only when present, so an empty optional leaves no entry and restore falls back to
	 * the builder default.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (comment.isPresent()) {
			storeBuilder.setValue(Values.COMMENT.getAddress(), comment.get());
		}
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
		return storeBuilder.build();
	}

	/**
	 * Uses the same keys as store(), taken from each address's toString(). Absent optionals are
	 * left out here too.
	 */
	public JsonObject toJson() {
		JsonObject.Builder builder = JsonObject.Builder.newInstance();
		if (comment.isPresent()) {
			builder.putString(Values.COMMENT.getAddress().toString(), comment.get());
		}
		// The JSON form has a "type" entry, like store(), so the type can be read back from
		// this output.
		builder.putString(Values.TYPE.getAddress().toString(), type.toString());
		builder.putString(Values.FLAGS.getAddress().toString(), flags.toString());
		builder.putString(Values.ADDRESS_CONTEXTS.getAddress().toString(), addressContexts.toString());
		// The match and both legacy parts are converted through their own store() and then
		// toJsonObject(). The branch tables, segments and tag rewrite provide their own toJson().
		builder.putObject(Stores.MATCH.getAddress().toString(), match.store().toJsonObject());
		if (displayName.isPresent()) {
			builder.putString(Values.DISPLAY_NAME.getAddress().toString(), displayName.get());
		}
		if (branchRewriteTable.isPresent()) {
			builder.putObject(Stores.BRANCH_REWRITE_TABLE.getAddress().toString(), branchRewriteTable.get().toJson());
		}
		if (branchElseRewriteTable.isPresent()) {
			builder.putObject(Stores.BRANCH_ELSE_REWRITE_TABLE.getAddress().toString(), branchElseRewriteTable.get().toJson());
		}
		if (legacyPrefixSuffix.isPresent()) {
			builder.putObject(Stores.LEGACY_PREFIX_SUFFIX.getAddress().toString(), legacyPrefixSuffix.get().store().toJsonObject());
		}
		if (legacyWildcardPattern.isPresent()) {
			builder.putObject(Stores.LEGACY_WILDCARD_PATTERN.getAddress().toString(), legacyWildcardPattern.get().store().toJsonObject());
		}
		// Segments are the only part written as a JSON array rather than an object.
		builder.putArray(Stores.SEGMENTS.getAddress().toString(), segments.toJson());
		if (tagRewrite.isPresent()) {
			builder.putObject(Stores.TAG_REWRITE.getAddress().toString(), tagRewrite.get().toJson());
		}
		return builder.build();
	}

	/**
	 * Returns a builder that starts from every current field, so a caller can change one field and
	 * build a new rule while this one stays unchanged.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Copy the field to a local first so the method reads the cache only once. A hash that
		// happens to compute to 0 is never cached and is recomputed on every call.
		int result = hash;
		if (result == 0) {
			// Standard 31-based fold over all twelve fields in declaration order. Arithmetic
			// overflow just wraps around. For example, after the first step the result is 31 +
			// comment.hashCode().
			final int prime = 31;
			result = 1;
			result = prime * result + comment.hashCode();
			result = prime * result + type.hashCode();
			result = prime * result + flags.hashCode();
			result = prime * result + addressContexts.hashCode();
			result = prime * result + match.hashCode();
			result = prime * result + displayName.hashCode();
			result = prime * result + branchRewriteTable.hashCode();
			result = prime * result + branchElseRewriteTable.hashCode();
			result = prime * result + legacyPrefixSuffix.hashCode();
			result = prime * result + legacyWildcardPattern.hashCode();
			result = prime * result + segments.hashCode();
			result = prime * result + tagRewrite.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof UsrdbTelRewrite)) {
			return false;
		}
		UsrdbTelRewrite other = (UsrdbTelRewrite) obj;
		// Shortcut for the case where both hashes are already cached and they differ, because
		// equal objects always have equal hashes. An uncached side (0) skips this check and goes
		// straight to the field comparison.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		// Compares the same twelve fields that hashCode folds, which keeps equals and hashCode
		// consistent.
		if (!this.comment.equals(other.comment)) {
			return false;
		}
		if (!this.type.equals(other.type)) {
			return false;
		}
		if (!this.flags.equals(other.flags)) {
			return false;
		}
		if (!this.addressContexts.equals(other.addressContexts)) {
			return false;
		}
		if (!this.match.equals(other.match)) {
			return false;
		}
		if (!this.displayName.equals(other.displayName)) {
			return false;
		}
		if (!this.branchRewriteTable.equals(other.branchRewriteTable)) {
			return false;
		}
		if (!this.branchElseRewriteTable.equals(other.branchElseRewriteTable)) {
			return false;
		}
		if (!this.legacyPrefixSuffix.equals(other.legacyPrefixSuffix)) {
			return false;
		}
		if (!this.legacyWildcardPattern.equals(other.legacyWildcardPattern)) {
			return false;
		}
		if (!this.segments.equals(other.segments)) {
			return false;
		}
		if (!this.tagRewrite.equals(other.tagRewrite)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Builds a complete PbStore on every call, so this costs as much as store().
		return store().toString();
	}

	/**
	 * Mutable collector for the twelve fields. The static factories and restore are the only ways
	 * to obtain one.
	 */
	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(UsrdbTelRewrite source) {
			return new Builder(source);
		}

		/**
		 * Returns a builder rather than an instance, so callers can adjust fields before build().
		 * A branch table found in the store also switches the type to BRANCH, unless a type was
		 * stored.
		 */
		public static Builder restore(PbStore store, UsrdbMarker usrdbMarker) {
			// Only the store is checked for null. usrdbMarker is passed through unchecked to the
			// legacy and tag-rewrite restore calls.
			PbArguments.checkNotNull(store, "store");
			Builder builder = Builder.newInstance();
			PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());
			if (comment.isPresent()) {
				builder.setComment(comment);
			}
			// The raw optional string is handed to fromString. When it yields nothing, the builder
			// keeps its MATCH default.
			PbOptional<TelRewriteType> type = TelRewriteType.fromString(store.getValue(Values.TYPE.getAddress()));
			if (type.isPresent()) {
				builder.setType(type.get());
			}
			PbOptional<String> flagsStr = store.getValue(Values.FLAGS.getAddress());
			if (flagsStr.isPresent()) {
				// Flags are stored as one string and parsed against the full TelRewriteFlag value
				// list. When the entry is absent, the empty default set stays.
				builder.setFlags(PbFlagSet.parse(flagsStr.get(), TelRewriteFlag.values(), TelRewriteFlag.class));
			}
			PbOptional<String> addressContextsStr = store.getValue(Values.ADDRESS_CONTEXTS.getAddress());
			if (addressContextsStr.isPresent()) {
				builder.setAddressContexts(PbFlagSet.parse(addressContextsStr.get(),
						TelRewriteAddressContexts.values(), TelRewriteAddressContexts.class));
			}
			PbOptional<PbStore> matchStore = store.getStore(Stores.MATCH.getAddress());
			if (matchStore.isPresent()) {
				builder.setMatch(TelMatch.restore(matchStore.get()));
			}
			PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
			if (displayName.isPresent()) {
				builder.setDisplayName(displayName);
			}
			PbOptional<PbStore> branchRewriteTableStore = store.getStore(Stores.BRANCH_REWRITE_TABLE.getAddress());
			if (branchRewriteTableStore.isPresent()) {
				builder.setBranchRewriteTable(TelRewriteTable.restore(branchRewriteTableStore.get()));
				// setBranchRewriteTable just forced the type to BRANCH, so a stored type is set
				// again here. For example, a stored MATCH plus a branch table first becomes BRANCH
				// and then returns to MATCH on the next line.
				if (type.isPresent()) {
					builder.setType(type.get());
				}
			}
			PbOptional<PbStore> branchElseRewriteTableStore = store.getStore(Stores.BRANCH_ELSE_REWRITE_TABLE.getAddress());
			if (branchElseRewriteTableStore.isPresent()) {
				builder.setBranchElseRewriteTable(TelRewriteTable.restore(branchElseRewriteTableStore.get()));
			}
			PbOptional<PbStore> legacyPrefixSuffixStore = store.getStore(Stores.LEGACY_PREFIX_SUFFIX.getAddress());
			if (legacyPrefixSuffixStore.isPresent()) {
				// The usrdbMarker is needed only by the two legacy parts and the tag rewrite. The
				// other nested stores restore without it.
				builder.setLegacyPrefixSuffix(UsrdbTelRewriteLegacyPrefixSuffix.restore(legacyPrefixSuffixStore.get(), usrdbMarker));
			}
			PbOptional<PbStore> legacyWildcardPatternStore = store.getStore(Stores.LEGACY_WILDCARD_PATTERN.getAddress());
			if (legacyWildcardPatternStore.isPresent()) {
				builder.setLegacyWildcardPattern(UsrdbTelRewriteLegacyWildcardPattern.restore(legacyWildcardPatternStore.get(), usrdbMarker));
			}
			PbOptional<PbStore> segmentsStore = store.getStore(Stores.SEGMENTS.getAddress());
			if (segmentsStore.isPresent()) {
				builder.setSegments(TelRewriteSegmentList.restore(segmentsStore.get()));
			}
			PbOptional<PbStore> tagRewriteStore = store.getStore(Stores.TAG_REWRITE.getAddress());
			if (tagRewriteStore.isPresent()) {
				builder.setTagRewrite(UsrdbPbTagRewrite.restore(tagRewriteStore.get(), usrdbMarker));
			}
			return builder;
		}

		private PbOptional<String> comment = PbOptional.empty();
		/**
		 * The defaults here are also what restore leaves for missing entries: type MATCH, no
		 * flags, the ANY address context, a match-always TelMatch and an empty segment list.
		 */
		private TelRewriteType type = TelRewriteType.MATCH;
		private PbFlagSet<TelRewriteFlag> flags = PbFlagSet.getEmptyInstance();
		private PbFlagSet<TelRewriteAddressContexts> addressContexts = PbFlagSet.of(TelRewriteAddressContexts.ANY);
		private TelMatch match = TelMatch.getMatchAlwaysInstance();
		private PbOptional<String> displayName = PbOptional.empty();
		private PbOptional<TelRewriteTable> branchRewriteTable = PbOptional.empty();
		private PbOptional<TelRewriteTable> branchElseRewriteTable = PbOptional.empty();
		private PbOptional<UsrdbTelRewriteLegacyPrefixSuffix> legacyPrefixSuffix = PbOptional.empty();
		private PbOptional<UsrdbTelRewriteLegacyWildcardPattern> legacyWildcardPattern = PbOptional.empty();
		private TelRewriteSegmentList segments = TelRewriteSegmentList.getEmptyInstance();
		private PbOptional<UsrdbPbTagRewrite> tagRewrite = PbOptional.empty();

		private Builder() {}

		/**
		 * Copies references field by field, so the builder and the source share the same nested
		 * objects until a setter replaces one.
		 */
		private Builder(UsrdbTelRewrite source) {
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

		/**
		 * Passing PbOptional.empty() is how a comment is cleared. The String overload can only set
		 * one.
		 */
		public Builder setComment(PbOptional<String> comment) {
			PbArguments.checkNotNull(comment, "comment");
			this.comment = comment;
			return this;
		}

		public Builder setComment(String comment) {
			return setComment(PbOptional.of(comment));
		}

		public TelRewriteType getType() {
			return type;
		}

		public Builder setType(TelRewriteType type) {
			PbArguments.checkNotNull(type, "type");
			this.type = type;
			return this;
		}

		public PbFlagSet<TelRewriteFlag> getFlags() {
			return flags;
		}

		public Builder setFlags(PbFlagSet<TelRewriteFlag> flags) {
			PbArguments.checkNotNull(flags, "flags");
			this.flags = flags;
			return this;
		}

		/**
		 * Any Iterable is converted into a PbFlagSet through PbFlagSet.of.
		 */
		public Builder setFlags(Iterable<TelRewriteFlag> flags) {
			PbArguments.checkNotNull(flags, "flags");
			return setFlags(PbFlagSet.of(flags));
		}

		/**
		 * At least one flag is required by the signature. Clearing the flags needs the PbFlagSet
		 * overload with an empty set.
		 */
		public Builder setFlags(TelRewriteFlag flag0, TelRewriteFlag... otherFlags) {
			PbArguments.checkNotNull(flag0, "flag0");
			PbArguments.checkNotNull(otherFlags, "otherFlags");
			return setFlags(PbFlagSet.of(flag0, otherFlags));
		}

		public PbFlagSet<TelRewriteAddressContexts> getAddressContexts() {
			return addressContexts;
		}

		public Builder setAddressContexts(PbFlagSet<TelRewriteAddressContexts> addressContexts) {
			PbArguments.checkNotNull(addressContexts, "addressContexts");
			this.addressContexts = addressContexts;
			return this;
		}

		public Builder setAddressContexts(Iterable<TelRewriteAddressContexts> addressContexts) {
			PbArguments.checkNotNull(addressContexts, "addressContexts");
			return setAddressContexts(PbFlagSet.of(addressContexts));
		}

		public Builder setAddressContexts(TelRewriteAddressContexts addressContext0, TelRewriteAddressContexts... otherAddressContexts) {
			PbArguments.checkNotNull(addressContext0, "addressContext0");
			PbArguments.checkNotNull(otherAddressContexts, "otherAddressContexts");
			// Guava's immutableEnumSet drops duplicate contexts, and its result is routed through
			// the Iterable overload above.
			return setAddressContexts(Sets.immutableEnumSet(addressContext0, otherAddressContexts));
		}

		public TelMatch getMatch() {
			return match;
		}

		public Builder setMatch(TelMatch match) {
			PbArguments.checkNotNull(match, "match");
			this.match = match;
			return this;
		}

		public PbOptional<String> getDisplayName() {
			return displayName;
		}

		public Builder setDisplayName(PbOptional<String> displayName) {
			PbArguments.checkNotNull(displayName, "displayName");
			this.displayName = displayName;
			return this;
		}

		public Builder setDisplayName(String displayName) {
			return setDisplayName(PbOptional.of(displayName));
		}

		public PbOptional<TelRewriteTable> getBranchRewriteTable() {
			return branchRewriteTable;
		}

		public Builder setBranchRewriteTable(PbOptional<TelRewriteTable> branchRewriteTable) {
			PbArguments.checkNotNull(branchRewriteTable, "branchRewriteTable");
			this.branchRewriteTable = branchRewriteTable;
			// Every call sets the type to BRANCH, even with an empty optional. A setType call made
			// before this one is therefore overwritten, so set a different type afterwards.
			this.type = TelRewriteType.BRANCH;
			return this;
		}

		public Builder setBranchRewriteTable(TelRewriteTable branchRewriteTable) {
			return setBranchRewriteTable(PbOptional.of(branchRewriteTable));
		}

		public PbOptional<TelRewriteTable> getBranchElseRewriteTable() {
			return branchElseRewriteTable;
		}

		/**
		 * Unlike the branch table setter, this one leaves the type unchanged.
		 */
		public Builder setBranchElseRewriteTable(PbOptional<TelRewriteTable> branchElseRewriteTable) {
			PbArguments.checkNotNull(branchElseRewriteTable, "branchElseRewriteTable");
			this.branchElseRewriteTable = branchElseRewriteTable;
			return this;
		}

		public Builder setBranchElseRewriteTable(TelRewriteTable branchElseRewriteTable) {
			return setBranchElseRewriteTable(PbOptional.of(branchElseRewriteTable));
		}

		public PbOptional<UsrdbTelRewriteLegacyPrefixSuffix> getLegacyPrefixSuffix() {
			return legacyPrefixSuffix;
		}

		public Builder setLegacyPrefixSuffix(PbOptional<UsrdbTelRewriteLegacyPrefixSuffix> legacyPrefixSuffix) {
			PbArguments.checkNotNull(legacyPrefixSuffix, "legacyPrefixSuffix");
			this.legacyPrefixSuffix = legacyPrefixSuffix;
			return this;
		}

		public Builder setLegacyPrefixSuffix(UsrdbTelRewriteLegacyPrefixSuffix legacyPrefixSuffix) {
			return setLegacyPrefixSuffix(PbOptional.of(legacyPrefixSuffix));
		}

		public PbOptional<UsrdbTelRewriteLegacyWildcardPattern> getLegacyWildcardPattern() {
			return legacyWildcardPattern;
		}

		public Builder setLegacyWildcardPattern(PbOptional<UsrdbTelRewriteLegacyWildcardPattern> legacyWildcardPattern) {
			PbArguments.checkNotNull(legacyWildcardPattern, "legacyWildcardPattern");
			this.legacyWildcardPattern = legacyWildcardPattern;
			return this;
		}

		public Builder setLegacyWildcardPattern(UsrdbTelRewriteLegacyWildcardPattern legacyWildcardPattern) {
			return setLegacyWildcardPattern(PbOptional.of(legacyWildcardPattern));
		}

		public TelRewriteSegmentList getSegments() {
			return segments;
		}

		public Builder setSegments(TelRewriteSegmentList segments) {
			PbArguments.checkNotNull(segments, "segments");
			this.segments = segments;
			return this;
		}

		public PbOptional<UsrdbPbTagRewrite> getTagRewrite() {
			return tagRewrite;
		}

		public Builder setTagRewrite(PbOptional<UsrdbPbTagRewrite> tagRewrite) {
			PbArguments.checkNotNull(tagRewrite, "tagRewrite");
			this.tagRewrite = tagRewrite;
			return this;
		}

		public Builder setTagRewrite(UsrdbPbTagRewrite tagRewrite) {
			return setTagRewrite(PbOptional.of(tagRewrite));
		}

		/**
		 * Each call returns a new instance from the current fields, so the builder can be changed
		 * and built again.
		 */
		public UsrdbTelRewrite build() {
			return new UsrdbTelRewrite(this);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Builds a new instance on every call, so the result follows the builder's current
			// fields and changes after any setter. Do not keep a builder in a hash-based
			// collection while changing it.
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			Builder other = (Builder) obj;
			// Two builders are equal when the rules they would build now are equal, not when they
			// are the same builder.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			// Builds the rule and then serializes it to a store, so this costs as much as build()
			// followed by store().
			return build().toString();
		}
	}
}
