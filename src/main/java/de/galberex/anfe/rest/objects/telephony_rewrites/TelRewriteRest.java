/*
 * Converts a telephony rewrite rule between three forms: the domain TelRewrite, this immutable
 * REST view that keeps every setting as its own flat field, and a JSON object. Every instance
 * comes out of Builder, which is filled in one of three ways: from a TelRewrite through its
 * constructor, from JSON through fromJson, or from another instance through copyOf. build() then
 * passes the builder's fields to the private constructor. An instance goes back out through
 * toJson, or through buildRewrite, which rebuilds a TelRewrite and picks its TelMatch from the
 * rewrite type and the match type. Address contexts are held in two parts: three applyTo booleans
 * for the combined caller and callee cases, and a flag set for the remaining contexts. Both
 * conversion directions map between these parts and the domain context set. The only mutable state
 * is the lazily cached hash value.
 */
package de.galberex.anfe.rest.objects.telephony_rewrites;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.rest.objects.nodes.TelMatchExtensionRangeRest;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.tel.match.TelMatch;
import de.galberex.xzwo.tel.match.TelMatchCucmPattern;
import de.galberex.xzwo.tel.match.TelMatchDirectory;
import de.galberex.xzwo.tel.match.TelMatchExtensionRange;
import de.galberex.xzwo.tel.match.TelMatchFlag;
import de.galberex.xzwo.tel.match.TelMatchPattern;
import de.galberex.xzwo.tel.match.TelMatchPlain;
import de.galberex.xzwo.tel.match.TelMatchType;
import de.galberex.xzwo.tel.rewrite.TelRewrite;
import de.galberex.xzwo.tel.rewrite.TelRewriteAddressContexts;
import de.galberex.xzwo.tel.rewrite.TelRewriteFlag;
import de.galberex.xzwo.tel.rewrite.TelRewriteLegacyPrefixSuffix;
import de.galberex.xzwo.tel.rewrite.TelRewriteLegacyWildcardPattern;
import de.galberex.xzwo.tel.rewrite.TelRewriteSegmentList;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;
import de.galberex.xzwo.tel.rewrite.TelRewriteType;

/**
 * Provides the rest interface of {@link TelRewrite}.
 */
public final class TelRewriteRest {
	/**
	 * Built from an untouched builder, so it carries the builder defaults: rewrite type
	 * PREFIX_AND_SUFFIX, done true, every optional empty, every list empty and the other booleans
	 * false.
	 */
	private static final TelRewriteRest DEFAULT_INSTANCE = new TelRewriteRest(Builder.newInstance());

	/**
	 * The REST rewrite type. buildRewrite maps it with getTelRewriteType to the domain
	 * TelRewriteType that selects its switch branch, and toJson writes its toString form.
	 */
	private final RewriteType telRewriteType;
	/**
	 * Selects the kind of TelMatch that buildRewrite builds. It is read only for the BRANCH and
	 * SEGMENTS rewrite types. An empty value leaves the match with only its case flag and tag
	 * match.
	 */
	private final PbOptional<TelMatchTypeRest> telMatchType;
	/**
	 * Has two uses. It is the PLAIN match prefix for match-based types, and it is the prefix
	 * condition of a LEGACY_PREFIX_SUFFIX rewrite. matchSuffix below is shared the same way.
	 */
	private final PbOptional<String> matchPrefix;
	private final PbOptional<String> matchSuffix;
	/**
	 * Serves both as the CUCM_PATTERN match string and as the pattern of a LEGACY_WILDCARD_PATTERN
	 * rewrite. In JSON it appears under "wildcardPattern".
	 */
	private final PbOptional<String> matchCucmPattern;
	/**
	 * Never null. It starts as the empty directory, and toJson leaves out an empty directory, so a
	 * round trip through JSON keeps it empty.
	 */
	private final TelMatchDirectory matchDirectory;
	private final PbOptional<TelMatchExtensionRange> matchExtensionRange;
	private final TelMatchPatternSegmentListRest matchPattern;
	/**
	 * Together with the two add fields below, it is read by buildRewrite only for the two legacy
	 * rewrite types.
	 */
	private final PbOptional<PbIntUnsigned> deleteLeadingCharacters;
	private final PbOptional<PbIntUnsigned> deleteTrailingCharacters;
	private final PbOptional<String> addPrefix;
	private final PbOptional<String> addSuffix;
	private final PbOptional<String> displayName;
	/**
	 * Read by buildRewrite only for the SEGMENTS type. The two branch tables below are read only
	 * for BRANCH.
	 */
	private final TelRewriteSegmentList rewriteSegments;
	private final PbOptional<TelRewriteListRest> branchRewriteTable;
	private final PbOptional<TelRewriteListRest> branchElseRewriteTable;
	private final PbOptional<PbTagMatchRest> tagMatch;
	private final PbOptional<PbTagRewriteRest> tagRewrite;
	/**
	 * Holds the address contexts other than ANY, ANY_CALLEE and ANY_CALLER. toJson and
	 * buildRewrite consult it only when all three applyTo booleans are false.
	 */
	private final PbFlagSet<TelRewriteAddressContextsRest> addressContexts;
	/**
	 * The three applyTo booleans are independent. With destination and source both true,
	 * buildRewrite produces the same ANY context as applyToAllDialStrings does.
	 */
	private final boolean applyToAllDialStrings;
	private final boolean applyToDestinationDialString;
	private final boolean applyToSourceDialString;
	/**
	 * Maps to the DONE rewrite flag and the "skipFurtherRules" key. breakValue maps to BREAK and
	 * "skipRulesBelow".
	 */
	private final boolean done;
	private final boolean breakValue;
	private final boolean clearDisplayName;
	private final PbOptional<RewriteCase> rewriteCase;
	private final PbOptional<String> comment;
	/**
	 * Cached result of hashCode. Zero means it has not been computed yet, so a hash that really
	 * comes out as zero is recomputed on every call.
	 */
	private int hash;

	/**
	 * Returns the JSON address definition for the attributes.
	 */
	private static enum Values {
		// Attributes
		REWRITE_TYPE("rewriteType"),
		/**
		 * Each constant pairs a scalar attribute with the JSON key that toJson writes and fromJson
		 * reads. Renaming a key changes the wire format in both directions at once.
		 */
		MATCH_TYPE("matchType"),
		MATCH_PREFIX("prefix"),
		MATCH_SUFFIX("suffix"),
		MATCH_WILDCARD_PATTERN("wildcardPattern"),
		DELETE_LEADING_CHARACTERS("deleteLeadingCharacters"),
		DELETE_TRAILING_CHARACTERS("deleteTrailingCharacters"),
		ADD_PREFIX("addPrefix"),
		ADD_SUFFIX("addSuffix"),
		CLEAR_DISPLAY_NAME("clearDisplayName"),
		DISPLAY_NAME("displayName"),
		CASE("case"),
		APPLY_TO_ALL_DIAL_STRINGS("applyToAllDialStrings"),
		/**
		 * The JSON keys for the source and destination constants are singular, unlike the constant
		 * names. Clients must send these exact strings.
		 */
		APPLY_TO_SOURCE_DIAL_STRINGS("applyToSourceDialString"),
		APPLY_TO_DESTINATION_DIAL_STRINGS("applyToDestinationDialString"),
		/**
		 * The processing flags travel under descriptive keys rather than their field names: done
		 * is "skipFurtherRules" and breakValue is "skipRulesBelow".
		 */
		PROCESSING_DONE("skipFurtherRules"),
		PROCESSING_BREAK("skipRulesBelow"),
		COMMENT("comment")
		;

		/**
		 * The JSON address string.
		 */
		private final String address;

		/**
		 * Initializes the JSON address.
		 * @param address the JSON address
		 */
		private Values(final String address) {
			// Rejects a null key at class initialization, so every constant carries a usable
			// address.
			PbArguments.checkNotNull(address, "address");
			this.address = address;
		}

		/**
		 * Returns the JSON address.
		 * @return the JSON address
		 */
		public String getAddress() {
			return address;
		}
	}

	/**
	 * Returns the JSON address definition for the store attributes.
	 */
	private static enum Stores {
		// Stores
		APPLY_TO("applyTo"),
		/**
		 * Store keys hold nested arrays or objects rather than scalars. "matchDialStringList"
		 * carries the directory array.
		 */
		MATCH_DIRECTORY("matchDialStringList"),
		MATCH_EXTENSION_RANGE("matchExtensionRange"),
		/**
		 * "structuralPattern" carries the match pattern segment list that
		 * TelMatchPatternSegmentListRest converts.
		 */
		STRUCTURAL_PATTERN("structuralPattern"),
		REWRITE_SEGMENTS("rewriteSegments"),
		BRANCH_REWRITES("branchRewrites"),
		BRANCH_ELSE_REWRITES("branchElseRewrites"),
		MATCH_TAGS("matchTags"),
		TAG_REWRITE("tagRewrite"),
		;

		/**
		 * The JSON address string.
		 */
		private final String address;

		/**
		 * Initializes the JSON address.
		 * @param address the JSON address
		 */
		private Stores(final String address) {
			// Same null guard as the Values constructor, applied to the store keys.
			PbArguments.checkNotNull(address, "address");
			this.address = address;
		}

		/**
		 * Returns the JSON address.
		 * @return the JSON address
		 */
		public String getAddress() {
			return address;
		}
	}

	/**
	 * Returns the default instance.
	 * @return the default instance
	 */
	public static TelRewriteRest getDefaultInstance() {
		// Shared immutable instance; callers can compare against it or start from it through
		// newBuilder.
		return DEFAULT_INSTANCE;
	}

	/**
	 * Creates a new instance from a {@link TelRewrite}.
	 * @param telRewrite the {@link TelRewrite}
	 * @return the new instance
	 */
	public static TelRewriteRest fromTelRewrite(final TelRewrite telRewrite) {
		// Runs the Builder(TelRewrite) constructor. An unsupported rewrite type, match type or
		// address context ends in UnimplementedEnumError instead of a partial result.
		return Builder.newInstance(telRewrite).build();
	}

	/**
	 * Creates a new instance from a JSON object.
	 * @param json the JSON object
	 * @return the new instance
	 */
	public static TelRewriteRest fromJson(final JsonObject json) {
		// Any key that is absent or not recognized keeps its builder default. For example, JSON
		// with only "comment" yields PREFIX_AND_SUFFIX with done true.
		return Builder.fromJson(json).build();
	}

	/**
	 * Initializes all members.
	 * @param builder the builder to copy from
	 */
	private TelRewriteRest(final Builder builder) {
		// Copies the builder's references. Later setter calls on the builder replace the builder's
		// own references and do not reach an instance that was already built.
		PbArguments.checkNotNull(builder, "builder");

		// hash is not assigned here, so it starts at zero and hashCode fills it on first use.
		telRewriteType = builder.telRewriteType;
		telMatchType = builder.telMatchType;
		matchPrefix = builder.matchPrefix;
		matchSuffix = builder.matchSuffix;
		matchCucmPattern = builder.matchCucmPattern;
		matchDirectory = builder.matchDirectory;
		matchExtensionRange = builder.matchExtensionRange;
		matchPattern = builder.matchPattern;
		deleteLeadingCharacters = builder.deleteLeadingCharacters;
		deleteTrailingCharacters = builder.deleteTrailingCharacters;
		addPrefix = builder.addPrefix;
		addSuffix = builder.addSuffix;
		displayName = builder.displayName;
		rewriteSegments = builder.rewriteSegments;
		branchRewriteTable = builder.branchRewriteTable;
		branchElseRewriteTable = builder.branchElseRewriteTable;
		tagMatch = builder.tagMatch;
		tagRewrite = builder.tagRewrite;
		addressContexts = builder.addressContexts;
		applyToAllDialStrings = builder.applyToAllDialStrings;
		applyToDestinationDialString = builder.applyToDestinationDialString;
		applyToSourceDialString = builder.applyToSourceDialString;
		done = builder.done;
		breakValue = builder.breakValue;
		clearDisplayName = builder.clearDisplayName;
		rewriteCase = builder.rewriteCase;
		comment = builder.comment;
	}

	public RewriteType getTelRewriteType() {
		return telRewriteType;
	}

	public PbOptional<TelMatchTypeRest> getTelMatchType() {
		return telMatchType;
	}

	public PbOptional<String> getMatchPrefix() {
		return matchPrefix;
	}

	public PbOptional<String> getMatchSuffix() {
		return matchSuffix;
	}

	public PbOptional<String> getMatchCucmPattern() {
		return matchCucmPattern;
	}

	/**
	 * Never null; it is the empty directory when none was set.
	 */
	public TelMatchDirectory getMatchDirectory() {
		return matchDirectory;
	}

	public PbOptional<TelMatchExtensionRange> getMatchExtensionRange() {
		return matchExtensionRange;
	}

	public TelMatchPatternSegmentListRest getMatchPattern() {
		return matchPattern;
	}

	public PbOptional<PbIntUnsigned> getDeleteLeadingCharacters() {
		return deleteLeadingCharacters;
	}

	public PbOptional<PbIntUnsigned> getDeleteTrailingCharacters() {
		return deleteTrailingCharacters;
	}

	public PbOptional<String> getAddPrefix() {
		return addPrefix;
	}

	public PbOptional<String> getAddSuffix() {
		return addSuffix;
	}

	public PbOptional<String> getDisplayName() {
		return displayName;
	}

	public TelRewriteSegmentList getRewriteSegments() {
		return rewriteSegments;
	}

	public PbOptional<TelRewriteListRest> getBranchRewriteTable() {
		return branchRewriteTable;
	}

	public PbOptional<TelRewriteListRest> getBranchElseRewriteTable() {
		return branchElseRewriteTable;
	}

	public PbOptional<PbTagMatchRest> getTagMatch() {
		return tagMatch;
	}

	public PbOptional<PbTagRewriteRest> getTagRewrite() {
		return tagRewrite;
	}

	public PbFlagSet<TelRewriteAddressContextsRest> getAddressContexts() {
		return addressContexts;
	}

	/**
	 * Defaults to true for instances built without an explicit value, including those parsed from
	 * JSON that lack "skipFurtherRules".
	 */
	public boolean isDone() {
		return done;
	}

	public boolean isBreakValue() {
		return breakValue;
	}

	public boolean isClearDisplayName() {
		return clearDisplayName;
	}

	public PbOptional<RewriteCase> getRewriteCase() {
		return rewriteCase;
	}

	public PbOptional<String> getComment() {
		return comment;
	}

	/**
	 * Creates a JSON object of the current instance.
	 * @return the JSON object for the current instance
	 */
	public JsonObject toJson() {
		// Writes the fields key by key. Optional values and empty lists are skipped, while the
		// rewrite type and the done, break and clearDisplayName booleans are always written.
		final JsonObject.Builder builder = JsonObject.Builder.newInstance();
		// Uses toString, and fromJson parses the value back with RewriteType.fromString, so the
		// two string forms must agree for a round trip.
		builder.putString(Values.REWRITE_TYPE.getAddress(), telRewriteType.toString());
		if (telMatchType.isPresent()) {
			// The match type is written only when present. fromJson then restores it through
			// TelMatchTypeRest.fromString.
			builder.putString(Values.MATCH_TYPE.getAddress(), telMatchType.get().toString());
		}
		if (matchPrefix.isPresent()) {
			builder.putString(Values.MATCH_PREFIX.getAddress(), matchPrefix.get());
		}
		if (matchSuffix.isPresent()) {
			builder.putString(Values.MATCH_SUFFIX.getAddress(), matchSuffix.get());
		}
		if (matchCucmPattern.isPresent()) {
			builder.putString(Values.MATCH_WILDCARD_PATTERN.getAddress(), matchCucmPattern.get());
		}
		// An empty directory is left out. fromJson then leaves the default empty directory in
		// place, so both sides agree.
		if (!matchDirectory.isEmpty()) {
			builder.putArray(Stores.MATCH_DIRECTORY.getAddress(), TelMatchDirectoryRest.toJson(matchDirectory));
		}
		if (matchExtensionRange.isPresent()) {
			builder.putObject(
				Stores.MATCH_EXTENSION_RANGE.getAddress(),
				TelMatchExtensionRangeRest.toJson(matchExtensionRange.get())
			);
		}
		// An empty structural pattern is also left out, matching the empty default on parse.
		if (!matchPattern.isEmpty()) {
			builder.putArray(Stores.STRUCTURAL_PATTERN.getAddress(), matchPattern.toJson());
		}
		if (deleteLeadingCharacters.isPresent()) {
			// The unsigned value is written through intValue, and fromJson reads it back with
			// PbIntUnsigned.fromInt.
			builder.putInt(Values.DELETE_LEADING_CHARACTERS.getAddress(), deleteLeadingCharacters.get().intValue());
		}
		if (deleteTrailingCharacters.isPresent()) {
			builder.putInt(Values.DELETE_TRAILING_CHARACTERS.getAddress(), deleteTrailingCharacters.get().intValue());
		}
		if (addPrefix.isPresent()) {
			builder.putString(Values.ADD_PREFIX.getAddress(), addPrefix.get());
		}
		if (addSuffix.isPresent()) {
			builder.putString(Values.ADD_SUFFIX.getAddress(), addSuffix.get());
		}
		// clearDisplayName is always written, even when false.
		builder.putBool(Values.CLEAR_DISPLAY_NAME.getAddress(), clearDisplayName);
		if (displayName.isPresent()) {
			builder.putString(Values.DISPLAY_NAME.getAddress(), displayName.get());
		}
		if (!rewriteSegments.isEmpty()) {
			builder.putArray(Stores.REWRITE_SEGMENTS.getAddress(), TelRewriteSegmentListRest.toJsonList(rewriteSegments));
		}
		if (branchRewriteTable.isPresent()) {
			builder.putArray(Stores.BRANCH_REWRITES.getAddress(), branchRewriteTable.get().toJson());
		}
		if (branchElseRewriteTable.isPresent()) {
			builder.putArray(Stores.BRANCH_ELSE_REWRITES.getAddress(), branchElseRewriteTable.get().toJson());
		}
		if (tagMatch.isPresent()) {
			builder.putObject(Stores.MATCH_TAGS.getAddress(), tagMatch.get().toJson());
		}
		if (tagRewrite.isPresent()) {
			builder.putObject(Stores.TAG_REWRITE.getAddress(), tagRewrite.get().toJson());
		}
		// The "applyTo" forms are checked in this order: all, destination,
		// source, then the explicit context list. With both destination and source set, both
		// booleans are emitted. The list is written only when none of the three booleans is true.
		if (applyToAllDialStrings) {
			builder.putBool(Values.APPLY_TO_ALL_DIAL_STRINGS.getAddress(), true);
		} else if (applyToDestinationDialString) {
			builder.putBool(Values.APPLY_TO_DESTINATION_DIAL_STRINGS.getAddress(), true);
			if (applyToSourceDialString) {
				builder.putBool(Values.APPLY_TO_SOURCE_DIAL_STRINGS.getAddress(), true);
			}
		} else if (applyToSourceDialString) {
			builder.putBool(Values.APPLY_TO_SOURCE_DIAL_STRINGS.getAddress(), true);
		} else if (!addressContexts.isEmpty()) {
			final JsonArray.Builder addressContextsArrayBuilder = JsonArray.Builder.newInstance();
			// Only known flags are written, each as its toString name. fromJson parses each name
			// with fromString and drops any name it does not recognize.
			for (final TelRewriteAddressContextsRest addressContext : addressContexts.getKnownFlags()) {
				addressContextsArrayBuilder.add(addressContext.toString());
			}
			builder.putArray(Stores.APPLY_TO.getAddress(), addressContextsArrayBuilder.build());
		}
		// Always written. A client that omits it on input gets the builder default true, not
		// false.
		builder.putBool(Values.PROCESSING_DONE.getAddress(), done);
		builder.putBool(Values.PROCESSING_BREAK.getAddress(), breakValue);
		builder.putBool(Values.CLEAR_DISPLAY_NAME.getAddress(), clearDisplayName);
		if (displayName.isPresent()) {
			builder.putString(Values.DISPLAY_NAME.getAddress(), displayName.get());
		}
		if (rewriteCase.isPresent()) {
			// The case is written by toString and parsed by RewriteCase.fromString.
			builder.putString(Values.CASE.getAddress(), rewriteCase.get().toString());
		}
		if (comment.isPresent()) {
			builder.putString(Values.COMMENT.getAddress(), comment.get());
		}
		return builder.build();
	}

	/**
	 * Builds a {@link TelRewrite} from the current instance.
	 * @return the built rewrite
	 */
	public PbOptional<TelRewrite> buildRewrite() {
		// Rewrite Builder
		final TelRewrite.Builder rewriteBuilder = TelRewrite.Builder.newInstance();
		// The comment and type go on first. Everything else is added in the steps below, and the
		// rewrite is built only at the end.
		rewriteBuilder.setComment(comment);
		// The domain type produced here also drives the switch further down. For example,
		// RewriteType.PREFIX_AND_SUFFIX reaches the LEGACY_PREFIX_SUFFIX branch through
		// getTelRewriteType.
		rewriteBuilder.setType(telRewriteType.getTelRewriteType());

		// Flags
		PbFlagSet<TelRewriteFlag> rewriteFlags = PbFlagSet.getEmptyInstance();
		// Context
		if (applyToAllDialStrings) {
			// ANY
			rewriteBuilder.setAddressContexts(TelRewriteAddressContexts.ANY);
		} else if (applyToDestinationDialString && applyToSourceDialString) {
			// Destination and Source == any
			rewriteBuilder.setAddressContexts(TelRewriteAddressContexts.ANY);
		} else if (applyToDestinationDialString) {
			// Destination only
			rewriteBuilder.setAddressContexts(TelRewriteAddressContexts.ANY_CALLEE);
		} else if (applyToSourceDialString) {
			// Source only
			rewriteBuilder.setAddressContexts(TelRewriteAddressContexts.ANY_CALLER);
		} else {
			// Reached only when none of the three applyTo booleans is set. Each REST context is
			// translated through getAddressContext, and an empty REST set gives an empty domain
			// set.
			PbFlagSet<TelRewriteAddressContexts> newAddressContexts = PbFlagSet.getEmptyInstance();
			for (final TelRewriteAddressContextsRest addressContext : addressContexts.getKnownFlags()) {
				newAddressContexts = newAddressContexts.addKnownFlags(addressContext.getAddressContext());
			}
			rewriteBuilder.setAddressContexts(newAddressContexts);
		}
		// addKnownFlags returns a new set that is reassigned here, so each flag must be captured
		// in rewriteFlags before setFlags runs below.
		if (clearDisplayName) {
			rewriteFlags = rewriteFlags.addKnownFlags(TelRewriteFlag.CLEAR_DISPLAY_NAME);
		}
		if (done) {
			rewriteFlags = rewriteFlags.addKnownFlags(TelRewriteFlag.DONE);
		}
		if (breakValue) {
			rewriteFlags = rewriteFlags.addKnownFlags(TelRewriteFlag.BREAK);
		}
		rewriteBuilder.setDisplayName(displayName).build();

		// Match Builder
		final TelMatch.Builder matchBuilder = TelMatch.Builder.newInstance();
		// The case flag goes onto the match, not the rewrite. It takes effect only in the branches
		// that build matchBuilder: BRANCH, SEGMENTS and the two legacy types with a pattern or
		// prefix.
		if (rewriteCase.isPresent()) {
			matchBuilder.setFlags(rewriteCase.get().getMatchFlag());
		}
		// A tag rewrite with no operations is treated like an absent one, so the rewrite carries
		// no tag rewrite at all.
		if (tagRewrite.isPresent() && !tagRewrite.get().getOperations().isEmpty()) {
			rewriteBuilder.setTagRewrite(tagRewrite.get().toPbTagRewrite()).build();
		}
		if (tagMatch.isPresent()) {
			// Like the case flag, the tag match lives on matchBuilder and is lost where a branch
			// installs a different match.
			matchBuilder.setTagMatch(tagMatch.get().toTagMatch());
		}
		// Set after all three flag checks, so the set holds every flag that was collected.
		rewriteBuilder.setFlags(rewriteFlags);
		rewriteBuilder.setType(telRewriteType.getTelRewriteType());
		// Each domain rewrite type fills a different part of the rewrite. A type with no case here
		// fails with UnimplementedEnumError.
		switch (telRewriteType.getTelRewriteType()) {
			// Type "Match"
			case MATCH: {
				// A MATCH rewrite gets no match from this method; matchBuilder, with its case flag
				// and tag match, is discarded.
				break;
			}

			// Type "Modify" and "Branch"
			case BRANCH:
			// BRANCH and SEGMENTS share the match construction and differ only in the step after
			// it.
			case SEGMENTS: {
				// Match Type
				// A list is implicit. It simply needs a TelRewrite without a Match
				if (telMatchType.isPresent()) {
					// Each match type reads only its own field. For example, CUCM_PATTERN uses
					// matchCucmPattern and ignores matchPrefix even when that is set.
					switch (telMatchType.get()) {
						case ALWAYS: {
							matchBuilder.setAlways();
							break;
						}
						case NEVER: {
							matchBuilder.setNever();
							break;
						}
						case CUCM_PATTERN: {
							// An absent pattern becomes the empty string, so a CUCM_PATTERN match
							// is built in every case.
							matchBuilder.setCucmPattern(TelMatchCucmPattern.Builder.newInstance(matchCucmPattern.orElse("")).build());
							break;
						}
						case DIRECTORY: {
							// Passes the held directory, which is the empty instance when none was
							// given.
							matchBuilder.setDirectory(matchDirectory);
							break;
						}
						case EXTENSION_RANGE: {
							// An absent range falls back to the default extension range rather
							// than leaving the match unset.
							matchBuilder.setExtensionRange(matchExtensionRange.orElse(TelMatchExtensionRange.getDefaultInstance()));
							break;
						}
						case LIST: {
							// No Match needed. Implicitly true.
							break;
						}
						case PATTERN: {
							// Converts the REST segment list to the domain list and wraps it in a
							// new TelMatchPattern.
							matchBuilder.setPattern(TelMatchPattern.Builder.newInstance().setSegments(matchPattern.toTelMatchPatternSegmentList()).build());
							break;
						}
						case PLAIN: {
							// Prefix and suffix are passed on as optionals, so either one may be
							// absent.
							matchBuilder.setPlain(TelMatchPlain.Builder.newInstance().setPrefix(matchPrefix).setSuffix(matchSuffix).build());
							break;
						}
						default: {
							// Reached only by a TelMatchTypeRest constant that has no case above.
							throw new UnimplementedEnumError(telMatchType.get());
						}
					}
				}

				// Rewrite Segments (for Modify)
				if (telRewriteType.getTelRewriteType() == TelRewriteType.SEGMENTS) {
					// Only SEGMENTS carries segment lists. The branch tables are ignored for this
					// type.
					rewriteBuilder.setSegments(rewriteSegments);
				} else {
					// Branch
					// Each branch table is set only if present, as fromTelRewrite copies them.
					if (branchRewriteTable.isPresent()) {
						TelRewriteTable.Builder branchRewriteTableBuilder = TelRewriteTable.Builder.newInstance();
						// Each REST list is converted to a domain rewrite list, which in turn runs
						// buildRewrite for the nested entries.
						branchRewriteTableBuilder.setRewrites(branchRewriteTable.get().toTelRewriteList());
						rewriteBuilder.setBranchRewriteTable(branchRewriteTableBuilder.build());
					}
					if (branchElseRewriteTable.isPresent()) {
						TelRewriteTable.Builder branchElseRewriteTableBuilder = TelRewriteTable.Builder.newInstance();
						branchElseRewriteTableBuilder.setRewrites(branchElseRewriteTable.get().toTelRewriteList());
						rewriteBuilder.setBranchElseRewriteTable(branchElseRewriteTableBuilder.build());
					}
				}
				// The match is built after the segment or branch step. With no match type it
				// carries only the case flag and tag match set earlier.
				rewriteBuilder.setMatch(matchBuilder.build());
				break;
			}

			// Type "Prefix and Suffix"
			case LEGACY_PREFIX_SUFFIX: {
				// The legacy prefix and suffix rewrite takes its condition from matchPrefix and
				// matchSuffix, and its edit from the delete and add fields.
				final TelRewriteLegacyPrefixSuffix.Builder prefixSuffixBuilder = TelRewriteLegacyPrefixSuffix.Builder.newInstance();
				prefixSuffixBuilder.setPrefix(matchPrefix);
				prefixSuffixBuilder.setSuffix(matchSuffix);
				prefixSuffixBuilder.setDelLeading(deleteLeadingCharacters);
				prefixSuffixBuilder.setDelTrailing(deleteTrailingCharacters);
				prefixSuffixBuilder.setAddPrefix(addPrefix);
				prefixSuffixBuilder.setAddSuffix(addSuffix);
				rewriteBuilder.setLegacyPrefixSuffix(prefixSuffixBuilder.build());
				// Forces the match type to ALWAYS while keeping the case flag and tag match
				// already on matchBuilder.
				rewriteBuilder.setMatch(matchBuilder.setType(TelMatchType.ALWAYS).build());
				break;
			}

			// Type "Cisco Wildcard Pattern"
			case LEGACY_WILDCARD_PATTERN: {
				final TelRewriteLegacyWildcardPattern.Builder cucmPatternBuilder = TelRewriteLegacyWildcardPattern.Builder.newInstance();
				// The pattern optional is passed on unchanged; no empty-string substitution
				// happens here.
				cucmPatternBuilder.setPattern(matchCucmPattern);
				cucmPatternBuilder.setDelLeading(deleteLeadingCharacters);
				cucmPatternBuilder.setDelTrailing(deleteTrailingCharacters);
				cucmPatternBuilder.setAddPrefix(addPrefix);
				cucmPatternBuilder.setAddSuffix(addSuffix);
				rewriteBuilder.setLegacyWildcardPattern(cucmPatternBuilder.build());
				// As in the prefix and suffix case, the match is ALWAYS but keeps its case flag
				// and tag match.
				rewriteBuilder.setMatch(matchBuilder.setType(TelMatchType.ALWAYS).build());
				break;
			}

			// Type "Remove Extension Number"
			case LEGACY_REMOVE_EXT: {
				// Uses the shared always-match instance, so the case flag and tag match from
				// matchBuilder are not included.
				rewriteBuilder.setMatch(TelMatch.getMatchAlwaysInstance());
				break;
			}

			default: {
				// Reached only by a domain rewrite type that none of the cases above handle.
				throw new UnimplementedEnumError(telRewriteType.getTelRewriteType());
			}
		}

		// The result is always a present optional; failures surface as thrown errors, never as an
		// empty value.
		return PbOptional.of(rewriteBuilder.build());
	}

	/**
	 * Creates a new builder and copies the current instance into it.
	 * @return a builder, preset with the current instance
	 */
	public Builder newBuilder() {
		// Presets the builder with every field of this instance, so a caller can change one
		// setting and build a new instance.
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Uses the cached value when it is nonzero; otherwise it computes the hash once and stores
		// it.
		int result = hash;
		if (result == 0) {
			// The standard 31-multiplier accumulator over the fields in a fixed order. Every field
			// used here is also compared in equals, so equal instances give equal hashes.
			final int prime = 31;
			result = 1;
			result = prime * result + telRewriteType.hashCode();
			result = prime * result + telMatchType.hashCode();
			result = prime * result + matchPrefix.hashCode();
			result = prime * result + matchSuffix.hashCode();
			result = prime * result + matchCucmPattern.hashCode();
			result = prime * result + matchDirectory.hashCode();
			result = prime * result + matchExtensionRange.hashCode();
			result = prime * result + matchPattern.hashCode();
			result = prime * result + deleteLeadingCharacters.hashCode();
			result = prime * result + deleteTrailingCharacters.hashCode();
			result = prime * result + addPrefix.hashCode();
			result = prime * result + addSuffix.hashCode();
			result = prime * result + displayName.hashCode();
			result = prime * result + rewriteSegments.hashCode();
			result = prime * result + branchElseRewriteTable.hashCode();
			result = prime * result + branchElseRewriteTable.hashCode();
			result = prime * result + tagMatch.hashCode();
			result = prime * result + tagRewrite.hashCode();
			result = prime * result + addressContexts.hashCode();
			result = prime * result + Booleans.hashCode(done);
			result = prime * result + Booleans.hashCode(clearDisplayName);
			result = prime * result + rewriteCase.hashCode();
			result = prime * result + comment.hashCode();
			// Caching is safe because all fields are final. Two threads may both compute the
			// value, but they write the same result.
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TelRewriteRest)) {
			return false;
		}
		final TelRewriteRest other = (TelRewriteRest) obj;
		// Shortcut that applies only when both hashes are already cached and differ. Uncomputed
		// hashes, which are zero, skip it.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		// The fields are compared one by one, and the first mismatch ends the check. Any field
		// added to the class needs a line here.
		if (!telRewriteType.equals(other.telRewriteType)) {
			return false;
		}
		if (!telMatchType.equals(other.telMatchType)) {
			return false;
		}
		if (!matchPrefix.equals(other.matchPrefix)) {
			return false;
		}
		if (!matchSuffix.equals(other.matchSuffix)) {
			return false;
		}
		if (!matchCucmPattern.equals(other.matchCucmPattern)) {
			return false;
		}
		if (!matchDirectory.equals(other.matchDirectory)) {
			return false;
		}
		if (!matchExtensionRange.equals(other.matchExtensionRange)) {
			return false;
		}
		if (!matchPattern.equals(other.matchPattern)) {
			return false;
		}
		if (!deleteLeadingCharacters.equals(other.deleteLeadingCharacters)) {
			return false;
		}
		if (!deleteTrailingCharacters.equals(other.deleteTrailingCharacters)) {
			return false;
		}
		if (!addPrefix.equals(other.addPrefix)) {
			return false;
		}
		if (!addSuffix.equals(other.addSuffix)) {
			return false;
		}
		if (!displayName.equals(other.displayName)) {
			return false;
		}
		if (!rewriteSegments.equals(other.rewriteSegments)) {
			return false;
		}
		if (!branchRewriteTable.equals(other.branchRewriteTable)) {
			return false;
		}
		if (!branchElseRewriteTable.equals(other.branchElseRewriteTable)) {
			return false;
		}
		if (!tagMatch.equals(other.tagMatch)) {
			return false;
		}
		if (!tagRewrite.equals(other.tagRewrite)) {
			return false;
		}
		if (!addressContexts.equals(other.addressContexts)) {
			return false;
		}
		if (done != other.done) {
			return false;
		}
		if (breakValue != other.breakValue) {
			return false;
		}
		if (applyToAllDialStrings != other.applyToAllDialStrings) {
			return false;
		}
		if (applyToDestinationDialString != other.applyToDestinationDialString) {
			return false;
		}
		if (applyToSourceDialString != other.applyToSourceDialString) {
			return false;
		}
		if (clearDisplayName != other.clearDisplayName) {
			return false;
		}
		if (!rewriteCase.equals(other.rewriteCase)) {
			return false;
		}
		if (!comment.equals(other.comment)) {
			return false;
		}
		// All fields matched, including the three applyTo booleans and breakValue.
		return true;
	}

	@Override
	public String toString() {
		// Builds the full JSON object on every call, so the text matches what toJson would send.
		return toJson().toString();
	}

	/**
	 * The builder for {@link TelRewriteRest}.
	 */
	public static final class Builder {

		/**
		 * Creates an empty builder.
		 * @return a new empty instance
		 */
		public static Builder newInstance() {
			// Starts from the field initializers below: PREFIX_AND_SUFFIX, done true, and
			// everything else empty or false.
			return new Builder();
		}

		/**
		 * Creates a builder and preset it with a {@link TelRewrite}.
		 * @param rewrite the {@link TelRewrite} to copy from
		 * @return a preset builder
		 */
		public static Builder newInstance(final TelRewrite rewrite) {
			// Copies from a domain rewrite and may throw UnimplementedEnumError, as described for
			// the constructor.
			return new Builder(rewrite);
		}

		/**
		 * Creates a builder and copies the content of an existing instance.
		 * @param source the instance to copy from
		 * @return a preset builder
		 */
		public static Builder copyOf(final TelRewriteRest source) {
			// Copies every field of the source. Building without changes yields an instance equal
			// to the source.
			return new Builder(source);
		}

		/**
		 * Creates a builder from JSON. Parser errors are ignored.
		 * @param json the JSON object to parse
		 * @return a preset builder, if successfully parsed
		 */
		public static Builder fromJson(final JsonObject json) {
			// Only a null object is rejected. After that, every key is optional and handled on its
			// own.
			PbArguments.checkNotNull(json, "json");

			final Builder builder = newInstance();

			// On Parser Errors - Use ignore mode!
			PbOptional<RewriteType> rewriteType;

			// RewriteType.fromString receives the optional string, and only a present result
			// replaces the PREFIX_AND_SUFFIX default.
			rewriteType = RewriteType.fromString(json.getString(Values.REWRITE_TYPE.getAddress()));
			if (rewriteType.isPresent()) {
				builder.setTelRewriteType(rewriteType.get());
			}

			final PbOptional<TelMatchTypeRest> telMatchType = TelMatchTypeRest.fromString(json.getString(Values.MATCH_TYPE.getAddress()));
			if (telMatchType.isPresent()) {
				// Stores the optional as returned, which is present here.
				builder.setTelMatchType(telMatchType);
			}

			PbOptional<String> matchPrefix;

			matchPrefix = json.getString(Values.MATCH_PREFIX.getAddress());
			if (matchPrefix.isPresent()) {
				builder.setMatchPrefix(matchPrefix);
			}

			PbOptional<String> matchSuffix;

			matchSuffix = json.getString(Values.MATCH_SUFFIX.getAddress());
			if (matchSuffix.isPresent()) {
				builder.setMatchSuffix(matchSuffix);
			}

			PbOptional<String> matchCucmPattern;

			matchCucmPattern = json.getString(Values.MATCH_WILDCARD_PATTERN.getAddress());
			if (matchCucmPattern.isPresent()) {
				builder.setMatchCucmPattern(matchCucmPattern);
			}

			PbOptional<JsonArray> matchDirectoryArray;

			matchDirectoryArray = json.getArray(Stores.MATCH_DIRECTORY.getAddress());
			if (matchDirectoryArray.isPresent()) {
				// The directory array is converted by TelMatchDirectoryRest, and its result
				// replaces the empty default.
				builder.setMatchDirectory(TelMatchDirectoryRest.fromJsonArry(matchDirectoryArray.get()));
			}

			PbOptional<JsonObject> matchExtensionRangeObject;

			matchExtensionRangeObject = json.getObject(Stores.MATCH_EXTENSION_RANGE.getAddress());
			if (matchExtensionRangeObject.isPresent()) {
				// The nested range object is converted by TelMatchExtensionRangeRest and stored as
				// present.
				builder.setMatchExtensionRange(TelMatchExtensionRangeRest.fromJson(matchExtensionRangeObject.get()));
			}

			PbOptional<JsonArray> matchPatternArray;

			matchPatternArray = json.getArray(Stores.STRUCTURAL_PATTERN.getAddress());
			if (matchPatternArray.isPresent()) {
				// The structural pattern array becomes the REST segment list kept in matchPattern.
				builder.setMatchPattern(TelMatchPatternSegmentListRest.fromJson(matchPatternArray.get()));
			}

			PbOptional<PbIntUnsigned> deleteLeadingCharacters;

			// PbIntUnsigned.fromInt receives the optional int read from JSON, and only a present
			// result is stored.
			deleteLeadingCharacters = PbIntUnsigned.fromInt(json.getInt(Values.DELETE_LEADING_CHARACTERS.getAddress()));
			if (deleteLeadingCharacters.isPresent()) {
				builder.setDeleteLeadingCharacters(deleteLeadingCharacters);
			}

			PbOptional<PbIntUnsigned> deleteTrailingCharacters;

			deleteTrailingCharacters = PbIntUnsigned.fromInt(json.getInt(Values.DELETE_TRAILING_CHARACTERS.getAddress()));
			if (deleteTrailingCharacters.isPresent()) {
				builder.setDeleteTrailingCharacters(deleteTrailingCharacters);
			}

			PbOptional<String> addPrefix;

			addPrefix = json.getString(Values.ADD_PREFIX.getAddress());
			if (addPrefix.isPresent()) {
				builder.setAddPrefix(addPrefix);
			}

			PbOptional<String> addSuffix;

			addSuffix = json.getString(Values.ADD_SUFFIX.getAddress());
			if (addSuffix.isPresent()) {
				builder.setAddSuffix(addSuffix);
			}

			PbOptional<String> displayName;

			displayName = json.getString(Values.DISPLAY_NAME.getAddress());
			if (displayName.isPresent()) {
				builder.setDisplayName(displayName);
			}

			PbOptional<JsonArray> rewriteSegmentsArray;

			rewriteSegmentsArray = json.getArray(Stores.REWRITE_SEGMENTS.getAddress());
			if (rewriteSegmentsArray.isPresent()) {
				// The segment array is converted by TelRewriteSegmentListRest into the domain
				// segment list.
				builder.setRewriteSegments(TelRewriteSegmentListRest.fromJson(rewriteSegmentsArray.get()));
			}

			PbOptional<JsonArray> branchRewriteTableArray;

			branchRewriteTableArray = json.tryGetArray(Stores.BRANCH_REWRITES.getAddress());
			if (branchRewriteTableArray.isPresent()) {
				// Branch tables are nested lists of rewrites, so TelRewriteListRest parses each
				// entry through this same class.
				builder.setBranchRewriteTable(TelRewriteListRest.fromJson(branchRewriteTableArray.get()));
			}

			PbOptional<JsonArray> branchElseRewriteTableArray;

			branchElseRewriteTableArray = json.tryGetArray(Stores.BRANCH_ELSE_REWRITES.getAddress());
			if (branchElseRewriteTableArray.isPresent()) {
				builder.setBranchElseRewriteTable(TelRewriteListRest.fromJson(branchElseRewriteTableArray.get()));
			}

			PbOptional<JsonObject> tagMatchObject;

			tagMatchObject = json.getObject(Stores.MATCH_TAGS.getAddress());
			if (tagMatchObject.isPresent()) {
				// The match tags object is converted by PbTagMatchRest and later attached to the
				// match in buildRewrite.
				builder.setTagMatch(PbTagMatchRest.fromJson(tagMatchObject.get()));
			}

			PbOptional<JsonObject> tagRewriteObject;

			tagRewriteObject = json.getObject(Stores.TAG_REWRITE.getAddress());
			if (tagRewriteObject.isPresent()) {
				builder.setTagRewrite(PbTagRewriteRest.fromJson(tagRewriteObject.get()));
			}

			PbOptional<JsonArray> addressContextsArray;

			addressContextsArray = json.getArray(Stores.APPLY_TO.getAddress());
			if (addressContextsArray.isPresent()) {
				// Accumulates into a new flag set, reassigning it on each add because
				// addKnownFlags returns a new set.
				PbFlagSet<TelRewriteAddressContextsRest> addressContextsSet = PbFlagSet.getEmptyInstance();
				for (int i = 0; i < addressContextsArray.get().size(); ++i) {
					// Each entry is read by index and parsed; an entry that fromString does not
					// recognize is skipped without error.
					final PbOptional<TelRewriteAddressContextsRest> addressContext = TelRewriteAddressContextsRest.fromString(addressContextsArray.get().getString(i));
					if (addressContext.isPresent()) {
						// Set Context
						addressContextsSet = addressContextsSet.addKnownFlags(addressContext.get());
					}
				}
				// A present but empty array stores an empty set, which is the same as the default.
				builder.setAddressContexts(addressContextsSet);
			}

			PbOptional<Boolean> applyToAllDialStrings;

			// The three applyTo keys are read independently and may all be true. For example,
			// destination and source both true leads buildRewrite to ANY, while an "applyTo" list
			// in the same object is kept but not used.
			applyToAllDialStrings = json.getBool(Values.APPLY_TO_ALL_DIAL_STRINGS.getAddress());
			if (applyToAllDialStrings.isPresent()) {
				builder.setApplyToAllDialStrings(applyToAllDialStrings.get());
			}

			PbOptional<Boolean> applyToDestinationDialStrings;

			applyToDestinationDialStrings = json.getBool(Values.APPLY_TO_DESTINATION_DIAL_STRINGS.getAddress());
			if (applyToDestinationDialStrings.isPresent()) {
				builder.setApplyToDestinationDialString(applyToDestinationDialStrings.get());
			}

			PbOptional<Boolean> applyToSourceDialStrings;

			applyToSourceDialStrings = json.getBool(Values.APPLY_TO_SOURCE_DIAL_STRINGS.getAddress());
			if (applyToSourceDialStrings.isPresent()) {
				builder.setApplyToSourceDialString(applyToSourceDialStrings.get());
			}

			PbOptional<Boolean> done;

			// When the key is absent, done stays at its default of true.
			done = json.getBool(Values.PROCESSING_DONE.getAddress());
			if (done.isPresent()) {
				builder.setDone(done.get());
			}

			PbOptional<Boolean> processingBreak;

			processingBreak = json.getBool(Values.PROCESSING_BREAK.getAddress());
			if (processingBreak.isPresent()) {
				// setBreak and setBreakValue write the same field.
				builder.setBreak(processingBreak.get());
			}

			PbOptional<Boolean> clearDisplayName;

			clearDisplayName = json.getBool(Values.CLEAR_DISPLAY_NAME.getAddress());
			if (clearDisplayName.isPresent()) {
				builder.setClearDisplayName(clearDisplayName.get());
			}

			PbOptional<RewriteCase> rewriteCase;

			// The case string is parsed by RewriteCase.fromString and stored only if recognized.
			rewriteCase = RewriteCase.fromString(json.getString(Values.CASE.getAddress()));
			if (rewriteCase.isPresent()) {
				builder.setRewriteCase(rewriteCase);
			}

			PbOptional<String> comment;

			comment = json.getString(Values.COMMENT.getAddress());
			if (comment.isPresent()) {
				builder.setComment(comment);
			}

			// The builder is returned unbuilt, so the caller can adjust fields before calling
			// build.
			return builder;
		}

		// Rewrite
		private RewriteType telRewriteType = RewriteType.PREFIX_AND_SUFFIX;
		/**
		 * These initial values are the defaults for newInstance and fromJson. The TelRewrite
		 * constructor overwrites several of them.
		 */
		private PbOptional<TelMatchTypeRest> telMatchType = PbOptional.empty();
		private PbOptional<String> matchPrefix = PbOptional.empty();
		private PbOptional<String> matchSuffix = PbOptional.empty();
		private PbOptional<String> matchCucmPattern = PbOptional.empty();
		private TelMatchDirectory matchDirectory = TelMatchDirectory.getEmptyInstance();
		private PbOptional<TelMatchExtensionRange> matchExtensionRange = PbOptional.empty();
		private TelMatchPatternSegmentListRest matchPattern = TelMatchPatternSegmentListRest.getEmptyInstance();
		private PbOptional<PbIntUnsigned> deleteLeadingCharacters = PbOptional.empty();
		private PbOptional<PbIntUnsigned> deleteTrailingCharacters = PbOptional.empty();
		private PbOptional<String> addPrefix = PbOptional.empty();
		private PbOptional<String> addSuffix = PbOptional.empty();
		private PbOptional<String> displayName = PbOptional.empty();
		private TelRewriteSegmentList rewriteSegments = TelRewriteSegmentList.getEmptyInstance();
		private PbOptional<TelRewriteListRest> branchRewriteTable = PbOptional.empty();
		private PbOptional<TelRewriteListRest> branchElseRewriteTable = PbOptional.empty();
		private PbOptional<PbTagMatchRest> tagMatch = PbOptional.empty();
		private PbOptional<PbTagRewriteRest> tagRewrite = PbOptional.empty();
		private PbFlagSet<TelRewriteAddressContextsRest> addressContexts = PbFlagSet.getEmptyInstance();
		private boolean applyToAllDialStrings = false;
		private boolean applyToDestinationDialString = false;
		private boolean applyToSourceDialString = false;
		/**
		 * The one true default. The TelRewrite constructor sets it from the DONE flag, so a domain
		 * rewrite without DONE yields false.
		 */
		private boolean done = true;
		private boolean breakValue = false;
		private boolean clearDisplayName = false;
		private PbOptional<RewriteCase> rewriteCase = PbOptional.empty();
		private PbOptional<String> comment = PbOptional.empty();

		/**
		 * Initializes the builder with default values.
		 */
		private Builder() {
		}

		/**
		 * Initializes the builder and copies from a {@link TelRewrite}.
		 * @param rewrite the rewrite to copy from
		 */
		@SuppressWarnings("incomplete-switch")
		private Builder(final TelRewrite rewrite) {
			// Copies in a fixed order: flags, address contexts, case, the type-dependent fields,
			// tag match, tag rewrite, then display name and comment.
			PbArguments.checkNotNull(rewrite, "rewrite");

			// Flags
			final PbFlagSet<TelRewriteFlag> rewriteFlags = rewrite.getFlags();
			// Each processing boolean is true only if its flag is among the known flags of the
			// rewrite.
			breakValue = rewriteFlags.getKnownFlags().contains(TelRewriteFlag.BREAK);
			clearDisplayName = rewriteFlags.getKnownFlags().contains(TelRewriteFlag.CLEAR_DISPLAY_NAME);
			done = rewriteFlags.getKnownFlags().contains(TelRewriteFlag.DONE);

			// Context
			PbFlagSet<TelRewriteAddressContextsRest> newAddressContexts = PbFlagSet.getEmptyInstance();
			// ANY, ANY_CALLEE and ANY_CALLER turn on the matching booleans, and every other
			// context goes into the REST flag set. For example, {ANY_CALLEE, SOURCE} gives
			// applyToDestinationDialString true and the set {SOURCE}; toJson and buildRewrite then
			// use only the boolean.
			final ImmutableSet<TelRewriteAddressContexts> addressContexts = rewrite.getAddressContexts().getKnownFlags().asSet();
			for (final TelRewriteAddressContexts addressContext : addressContexts) {
				switch (addressContext) {
					case ANY: {
						setApplyToAllDialStrings(true);
						break;
					}
					case ANY_CALLEE: {
						setApplyToDestinationDialString(true);
						break;
					}
					case ANY_CALLER: {
						setApplyToSourceDialString(true);
						break;
					}
					case ASSERTED: {
						newAddressContexts = newAddressContexts.addKnownFlags(TelRewriteAddressContextsRest.ASSERTED);
						break;
					}
					case CONNECTED: {
						newAddressContexts = newAddressContexts.addKnownFlags(TelRewriteAddressContextsRest.CONNECTED);
						break;
					}
					case DESTINATION: {
						newAddressContexts = newAddressContexts.addKnownFlags(TelRewriteAddressContextsRest.DESTINATION);
						break;
					}
					case ELIN: {
						newAddressContexts = newAddressContexts.addKnownFlags(TelRewriteAddressContextsRest.ELIN);
						break;
					}
					case MWI_DESTINATION: {
						newAddressContexts = newAddressContexts.addKnownFlags(TelRewriteAddressContextsRest.MWI_DESTINATION);
						break;
					}
					case MWI_SOURCE: {
						newAddressContexts = newAddressContexts.addKnownFlags(TelRewriteAddressContextsRest.MWI_SOURCE);
						break;
					}
					case REASON_REDIRECTION: {
						newAddressContexts = newAddressContexts.addKnownFlags(TelRewriteAddressContextsRest.REASON_REDIRECTION);
						break;
					}
					case REASON_SELECTED: {
						newAddressContexts = newAddressContexts.addKnownFlags(TelRewriteAddressContextsRest.REASON_SELECTED);
						break;
					}
					case REDIRECT_HISTORY: {
						newAddressContexts = newAddressContexts.addKnownFlags(TelRewriteAddressContextsRest.REDIRECT_HISTORY);
						break;
					}
					case SOURCE: {
						newAddressContexts = newAddressContexts.addKnownFlags(TelRewriteAddressContextsRest.SOURCE);
						break;
					}
					case TRANSFERRER: {
						newAddressContexts = newAddressContexts.addKnownFlags(TelRewriteAddressContextsRest.TRANSFERRER);
						break;
					}
					case UNSPECIFIED: {
						newAddressContexts = newAddressContexts.addKnownFlags(TelRewriteAddressContextsRest.UNSPECIFIED);
						break;
					}
					default: {
						throw new UnimplementedEnumError(addressContext);
					}
				}
			}
			// An empty result leaves the default empty set, so skipping the setter does not change
			// the outcome.
			if (!newAddressContexts.isEmpty()) {
				setAddressContexts(newAddressContexts);
			}

			// Case
			final ImmutableSet<TelMatchFlag> rewriteCases = rewrite.getMatch().getFlags();
			// Only one case is kept, checked in priority order. A match with both LOWER_CASE and
			// UPPER_CASE yields LOWERCASE.
			if (rewriteCases.contains(TelMatchFlag.LOWER_CASE)) {
				rewriteCase = PbOptional.of(RewriteCase.LOWERCASE);
			} else if (rewriteCases.contains(TelMatchFlag.UPPER_CASE)) {
				rewriteCase = PbOptional.of(RewriteCase.UPPERCASE);
			} else if (rewriteCases.contains(TelMatchFlag.CASE_FOLD)) {
				rewriteCase = PbOptional.of(RewriteCase.CASE_FOLD);
			}

			// Match and Type Dependent
			switch (rewrite.getType()) {
				// BRANCH sets its type and then deliberately falls through, sharing the match
				// copying below with SEGMENTS.
				case BRANCH: {
					setTelRewriteType(RewriteType.MATCH_AND_BRANCH);
					// no break
				}
				case SEGMENTS: {
					// The guard keeps the MATCH_AND_BRANCH type set just above when control falls
					// through from BRANCH.
					if (rewrite.getType() != TelRewriteType.BRANCH) {
						setTelRewriteType(RewriteType.MATCH_AND_MODIFY);
					}
					// SEGMENTS copies its segment list; BRANCH copies its branch tables instead.
					if (rewrite.getType() == TelRewriteType.SEGMENTS) {
						// Segments
						setRewriteSegments(rewrite.getSegments());
					} else {
						// Branch
						if (rewrite.getBranchRewriteTable().isPresent()) {
							// Each branch table is copied only if present. An absent table stays
							// absent here, as in buildRewrite.
							setBranchRewriteTable(TelRewriteListRest.fromTelRewriteList(rewrite.getBranchRewriteTable().get().getRewrites()));
						}
						if (rewrite.getBranchElseRewriteTable().isPresent()) {
							setBranchElseRewriteTable(TelRewriteListRest.fromTelRewriteList(rewrite.getBranchElseRewriteTable().get().getRewrites()));
						}
					}
					// The match type is converted into the REST enum, and only the field belonging
					// to that type is copied.
					final TelMatch telMatch = rewrite.getMatch();
					// The result is an optional, and an empty result falls through to the error
					// thrown below.
					setTelMatchType(TelMatchTypeRest.fromTelMatchType(telMatch.getType()));
					if (telMatchType.isPresent()) {
						switch (telMatchType.get()) {
							case CUCM_PATTERN: {
								// Each copy is guarded by presence, so a match of the right type
								// but without its data leaves the default in place.
								if (telMatch.getCucmPattern().isPresent()) {
									setMatchCucmPattern(telMatch.getCucmPattern().get().getString());
								}
								break;
							}
							case DIRECTORY: {
								if (telMatch.getDirectory().isPresent()) {
									setMatchDirectory(telMatch.getDirectory().get());
								}
								break;
							}
							case EXTENSION_RANGE: {
								if (telMatch.getExtensionRange().isPresent()) {
									setMatchExtensionRange(telMatch.getExtensionRange().get());
								}
								break;
							}
							case PATTERN: {
								// The pattern segments are converted to the REST segment list that
								// toJson writes as "structuralPattern".
								setMatchPattern(TelMatchPatternSegmentListRest.fromTelMatchPatternSegmentList(telMatch.getPattern().get().getSegments()));
								break;
							}
							case PLAIN: {
								if (telMatch.getPlain().isPresent()) {
									setMatchPrefix(telMatch.getPlain().get().getPrefix());
									setMatchSuffix(telMatch.getPlain().get().getSuffix());
								}
								break;
							}
							// These match types carry no extra data to copy.
							case ALWAYS:
							case LIST:
							case NEVER: {
								break;
							}
							default: {
								throw new UnimplementedEnumError(telMatchType.get());
							}
						}
						// Leaves the outer switch. It is reached only when the match type was
						// recognized.
						break;
					}
					// A rewrite without a known match type is not supported
					throw new UnimplementedEnumError(rewrite.getType());
				}
				// A MATCH rewrite copies nothing type-specific and keeps the default rewrite type
				// PREFIX_AND_SUFFIX.
				case MATCH: {
					break;
				}
				case LEGACY_REMOVE_EXT: {
					// Removing the extension number needs no fields beyond the type.
					setTelRewriteType(RewriteType.CUT_EXTENSION_NUMBER);
					break;
				}
				case LEGACY_WILDCARD_PATTERN: {
					setTelRewriteType(RewriteType.WILDCARD_PATTERN);
					// Set Values
					final TelRewriteLegacyWildcardPattern rewriteCucmPattern = rewrite.getLegacyWildcardPattern().orElse(TelRewriteLegacyWildcardPattern.getDefaultInstance());
					// An absent pattern becomes the empty string, so matchCucmPattern is always
					// present for this type.
					setMatchCucmPattern(rewriteCucmPattern.getPattern().orElse(""));
					setDeleteLeadingCharacters(rewriteCucmPattern.getDelLeading());
					setDeleteTrailingCharacters(rewriteCucmPattern.getDelTrailing());
					setAddPrefix(rewriteCucmPattern.getAddPrefix());
					setAddSuffix(rewriteCucmPattern.getAddSuffix());
					break;
				}
				case LEGACY_PREFIX_SUFFIX: {
					setTelRewriteType(RewriteType.PREFIX_AND_SUFFIX);
					// An absent prefix and suffix part falls back to the default instance, whose
					// optional fields are then copied as they are.
					final TelRewriteLegacyPrefixSuffix rewritePrefixSuffix = rewrite.getLegacyPrefixSuffix().orElse(TelRewriteLegacyPrefixSuffix.getDefaultInstance());
					setMatchPrefix(rewritePrefixSuffix.getPrefix());
					setMatchSuffix(rewritePrefixSuffix.getSuffix());
					setDeleteLeadingCharacters(rewritePrefixSuffix.getDelLeading());
					setDeleteTrailingCharacters(rewritePrefixSuffix.getDelTrailing());
					setAddPrefix(rewritePrefixSuffix.getAddPrefix());
					setAddSuffix(rewritePrefixSuffix.getAddSuffix());
					break;
				}
				default: {
					throw new UnimplementedEnumError(rewrite.getType());
				}
			}

			// Tag Match
			if (rewrite.getMatch().getTagMatch().isPresent()) {
				// The tag match is read from the rewrite's match for every rewrite type, including
				// the legacy ones.
				setTagMatch(PbTagMatchRest.fromPbTagMatch(rewrite.getMatch().getTagMatch().get()));
			}

			// Tag Rewrite
			if (rewrite.getTagRewrite().isPresent()) {
				// Converted into the REST form that toJson writes under "tagRewrite".
				setTagRewrite(PbTagRewriteRest.fromPbTagRewrite(rewrite.getTagRewrite().get()));
			}

			// Display Name and comment
			setDisplayName(rewrite.getDisplayName());
			// The display name and comment are copied as optionals, so absent values stay absent.
			setComment(rewrite.getComment());
		}

		/**
		 * Initializes the builder and copies from an existing instance.
		 * @param source the instance to copy from
		 */
		private Builder(final TelRewriteRest source) {
			// Copies every field of the source. The cached hash is not part of the builder and is
			// recomputed on the built instance.
			PbArguments.checkNotNull(source, "source");

			telRewriteType = source.telRewriteType;
			telMatchType = source.telMatchType;
			matchPrefix = source.matchPrefix;
			matchSuffix = source.matchSuffix;
			matchCucmPattern = source.matchCucmPattern;
			matchDirectory = source.matchDirectory;
			matchExtensionRange = source.matchExtensionRange;
			matchPattern = source.matchPattern;
			deleteLeadingCharacters = source.deleteLeadingCharacters;
			deleteTrailingCharacters = source.deleteTrailingCharacters;
			addPrefix = source.addPrefix;
			addSuffix = source.addSuffix;
			displayName = source.displayName;
			rewriteSegments = source.rewriteSegments;
			branchRewriteTable = source.branchRewriteTable;
			branchElseRewriteTable = source.branchElseRewriteTable;
			tagMatch = source.tagMatch;
			tagRewrite = source.tagRewrite;
			addressContexts = source.addressContexts;
			applyToAllDialStrings = source.applyToAllDialStrings;
			applyToDestinationDialString = source.applyToDestinationDialString;
			applyToSourceDialString = source.applyToSourceDialString;
			done = source.done;
			breakValue = source.breakValue;
			clearDisplayName = source.clearDisplayName;
			rewriteCase = source.rewriteCase;
			comment = source.comment;
		}

		public RewriteType getTelRewriteType() {
			return telRewriteType;
		}

		public Builder setTelRewriteType(final RewriteType telRewriteType) {
			PbArguments.checkNotNull(telRewriteType, "telRewriteType");
			this.telRewriteType = telRewriteType;
			return this;
		}

		public PbOptional<TelMatchTypeRest> getTelMatchType() {
			return telMatchType;
		}

		/**
		 * Optional-taking setters reject a null optional but accept an empty one, which clears the
		 * field.
		 */
		public Builder setTelMatchType(final PbOptional<TelMatchTypeRest> telMatchType) {
			PbArguments.checkNotNull(telMatchType, "telMatchType");
			this.telMatchType = telMatchType;
			return this;
		}

		public Builder setTelMatchType(final TelMatchTypeRest telMatchType) {
			// Convenience overload that wraps the value in PbOptional.of, making the field
			// present.
			return setTelMatchType(PbOptional.of(telMatchType));
		}

		public PbOptional<String> getMatchPrefix() {
			return matchPrefix;
		}

		public Builder setMatchPrefix(final PbOptional<String> matchPrefix) {
			PbArguments.checkNotNull(matchPrefix, "matchPrefix");
			this.matchPrefix = matchPrefix;
			return this;
		}

		public Builder setMatchPrefix(final String matchPrefix) {
			return setMatchPrefix(PbOptional.of(matchPrefix));
		}

		public PbOptional<String> getMatchSuffix() {
			return matchSuffix;
		}

		public Builder setMatchSuffix(final PbOptional<String> matchSuffix) {
			PbArguments.checkNotNull(matchSuffix, "matchSuffix");
			this.matchSuffix = matchSuffix;
			return this;
		}

		public Builder setMatchSuffix(final String matchSuffix) {
			return setMatchSuffix(PbOptional.of(matchSuffix));
		}

		public PbOptional<String> getMatchCucmPattern() {
			return matchCucmPattern;
		}

		public Builder setMatchCucmPattern(final PbOptional<String> matchCucmPattern) {
			PbArguments.checkNotNull(matchCucmPattern, "matchCucmPattern");
			this.matchCucmPattern = matchCucmPattern;
			return this;
		}

		public Builder setMatchCucmPattern(final String matchCucmPattern) {
			return setMatchCucmPattern(PbOptional.of(matchCucmPattern));
		}

		public TelMatchDirectory getMatchDirectory() {
			return matchDirectory;
		}

		public Builder setMatchDirectory(final TelMatchDirectory matchDirectory) {
			PbArguments.checkNotNull(matchDirectory, "matchDirectory");
			this.matchDirectory = matchDirectory;
			return this;
		}

		public PbOptional<TelMatchExtensionRange> getMatchExtensionRange() {
			return matchExtensionRange;
		}

		public Builder setMatchExtensionRange(final PbOptional<TelMatchExtensionRange> matchExtensionRange) {
			PbArguments.checkNotNull(matchExtensionRange, "matchExtensionRange");
			this.matchExtensionRange = matchExtensionRange;
			return this;
		}

		public Builder setMatchExtensionRange(final TelMatchExtensionRange matchExtensionRange) {
			return setMatchExtensionRange(PbOptional.of(matchExtensionRange));
		}

		public TelMatchPatternSegmentListRest getMatchPattern() {
			return matchPattern;
		}

		public Builder setMatchPattern(final TelMatchPatternSegmentListRest matchPattern) {
			PbArguments.checkNotNull(matchPattern, "matchPattern");
			this.matchPattern = matchPattern;
			return this;
		}

		public PbOptional<PbIntUnsigned> getDeleteLeadingCharacters() {
			return deleteLeadingCharacters;
		}

		public Builder setDeleteLeadingCharacters(final PbOptional<PbIntUnsigned> deleteLeadingCharacters) {
			PbArguments.checkNotNull(deleteLeadingCharacters, "deleteLeadingCharacters");
			this.deleteLeadingCharacters = deleteLeadingCharacters;
			return this;
		}

		public Builder setDeleteLeadingCharacters(final PbIntUnsigned deleteLeadingCharacters) {
			return setDeleteLeadingCharacters(PbOptional.of(deleteLeadingCharacters));
		}

		public Builder setDeleteLeadingCharacters(final int deleteLeadingCharacters) {
			// The int overload converts through PbIntUnsigned.valueOf before wrapping the value.
			return setDeleteLeadingCharacters(PbIntUnsigned.valueOf(deleteLeadingCharacters));
		}

		public PbOptional<PbIntUnsigned> getDeleteTrailingCharacters() {
			return deleteTrailingCharacters;
		}

		public Builder setDeleteTrailingCharacters(final PbOptional<PbIntUnsigned> deleteTrailingCharacters) {
			PbArguments.checkNotNull(deleteTrailingCharacters, "deleteTrailingCharacters");
			this.deleteTrailingCharacters = deleteTrailingCharacters;
			return this;
		}

		public Builder setDeleteTrailingCharacters(final PbIntUnsigned deleteTrailingCharacters) {
			return setDeleteTrailingCharacters(PbOptional.of(deleteTrailingCharacters));
		}

		public Builder setDeleteTrailingCharacters(final int deleteTrailingCharacters) {
			return setDeleteTrailingCharacters(PbIntUnsigned.valueOf(deleteTrailingCharacters));
		}

		public PbOptional<String> getAddPrefix() {
			return addPrefix;
		}

		public Builder setAddPrefix(final PbOptional<String> addPrefix) {
			PbArguments.checkNotNull(addPrefix, "addPrefix");
			this.addPrefix = addPrefix;
			return this;
		}

		public Builder setAddPrefix(final String addPrefix) {
			return setAddPrefix(PbOptional.of(addPrefix));
		}

		public PbOptional<String> getAddSuffix() {
			return addSuffix;
		}

		public Builder setAddSuffix(final PbOptional<String> addSuffix) {
			PbArguments.checkNotNull(addSuffix, "addSuffix");
			this.addSuffix = addSuffix;
			return this;
		}

		public Builder setAddSuffix(final String addSuffix) {
			return setAddSuffix(PbOptional.of(addSuffix));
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

		public TelRewriteSegmentList getRewriteSegments() {
			return rewriteSegments;
		}

		public Builder setRewriteSegments(final TelRewriteSegmentList rewriteSegments) {
			PbArguments.checkNotNull(rewriteSegments, "rewriteSegments");
			this.rewriteSegments = rewriteSegments;
			return this;
		}

		public PbOptional<TelRewriteListRest> getBranchRewriteTable() {
			return branchRewriteTable;
		}

		public Builder setBranchRewriteTable(final PbOptional<TelRewriteListRest> branchRewriteTable) {
			PbArguments.checkNotNull(branchRewriteTable, "branchRewriteTable");
			this.branchRewriteTable = branchRewriteTable;
			return this;
		}

		public Builder setBranchRewriteTable(final TelRewriteListRest branchRewriteTable) {
			return setBranchRewriteTable(PbOptional.of(branchRewriteTable));
		}

		public PbOptional<TelRewriteListRest> getBranchElseRewriteTable() {
			return branchElseRewriteTable;
		}

		public Builder setBranchElseRewriteTable(final PbOptional<TelRewriteListRest> branchElseRewriteTable) {
			PbArguments.checkNotNull(branchElseRewriteTable, "branchElseRewriteTable");
			this.branchElseRewriteTable = branchElseRewriteTable;
			return this;
		}

		public Builder setBranchElseRewriteTable(final TelRewriteListRest branchElseRewriteTable) {
			return setBranchElseRewriteTable(PbOptional.of(branchElseRewriteTable));
		}

		public PbOptional<PbTagMatchRest> getTagMatch() {
			return tagMatch;
		}

		public Builder setTagMatch(final PbOptional<PbTagMatchRest> tagMatch) {
			PbArguments.checkNotNull(tagMatch, "tagMatch");
			this.tagMatch = tagMatch;
			return this;
		}

		public Builder setTagMatch(final PbTagMatchRest tagMatch) {
			return setTagMatch(PbOptional.of(tagMatch));
		}

		public PbOptional<PbTagRewriteRest> getTagRewrite() {
			return tagRewrite;
		}

		public Builder setTagRewrite(final PbOptional<PbTagRewriteRest> tagRewrite) {
			PbArguments.checkNotNull(tagRewrite, "tagRewrite");
			this.tagRewrite = tagRewrite;
			return this;
		}

		public Builder setTagRewrite(final PbTagRewriteRest tagRewrite) {
			return setTagRewrite(PbOptional.of(tagRewrite));
		}

		public PbFlagSet<TelRewriteAddressContextsRest> getAddressContexts() {
			return addressContexts;
		}

		/**
		 * Replaces the whole context set rather than adding to it.
		 */
		public Builder setAddressContexts(final PbFlagSet<TelRewriteAddressContextsRest> addressContexts) {
			PbArguments.checkNotNull(addressContexts, "addressContexts");
			this.addressContexts = addressContexts;
			return this;
		}

		public boolean isApplyToAllDialStrings() {
			return applyToAllDialStrings;
		}

		public Builder setApplyToAllDialStrings(final boolean applyToAllDialStrings) {
			PbArguments.checkNotNull(applyToAllDialStrings, "applyToAllDialStrings");
			this.applyToAllDialStrings = applyToAllDialStrings;
			return this;
		}

		public boolean isApplyToDestinationDialString() {
			return applyToDestinationDialString;
		}

		public Builder setApplyToDestinationDialString(final boolean applyToDestinationDialString) {
			PbArguments.checkNotNull(applyToDestinationDialString, "applyToDestinationDialString");
			this.applyToDestinationDialString = applyToDestinationDialString;
			return this;
		}

		public boolean isApplyToSourceDialString() {
			return applyToSourceDialString;
		}

		public Builder setApplyToSourceDialString(final boolean applyToSourceDialString) {
			PbArguments.checkNotNull(applyToSourceDialString, "applyToSourceDialString");
			this.applyToSourceDialString = applyToSourceDialString;
			return this;
		}

		public boolean isBreakValue() {
			return breakValue;
		}

		/**
		 * Writes the same field as setBreak, which fromJson uses.
		 */
		public Builder setBreakValue(final boolean breakValue) {
			PbArguments.checkNotNull(breakValue, "breakValue");
			this.breakValue = breakValue;
			return this;
		}

		public boolean isDone() {
			return done;
		}

		public Builder setDone(final boolean done) {
			PbArguments.checkNotNull(done, "done");
			this.done = done;
			return this;
		}

		/**
		 * Same value as isBreakValue; both read breakValue.
		 */
		public boolean isBreak() {
			return breakValue;
		}

		public Builder setBreak(final boolean breakValue) {
			PbArguments.checkNotNull(breakValue, "breakValue");
			this.breakValue = breakValue;
			return this;
		}

		public boolean isClearDisplayName() {
			return clearDisplayName;
		}

		public Builder setClearDisplayName(final boolean clearDisplayName) {
			PbArguments.checkNotNull(clearDisplayName, "clearDisplayName");
			this.clearDisplayName = clearDisplayName;
			return this;
		}

		public PbOptional<RewriteCase> getRewriteCase() {
			return rewriteCase;
		}

		public Builder setRewriteCase(final PbOptional<RewriteCase> rewriteCase) {
			PbArguments.checkNotNull(rewriteCase, "rewriteCase");
			this.rewriteCase = rewriteCase;
			return this;
		}

		public Builder setRewriteCase(final RewriteCase rewriteCase) {
			return setRewriteCase(PbOptional.of(rewriteCase));
		}

		public PbOptional<String> getComment() {
			return comment;
		}

		public Builder setComment(final PbOptional<String> comment) {
			PbArguments.checkNotNull(comment, "comment");
			this.comment = comment;
			return this;
		}

		public Builder setComment(final String comment) {
			return setComment(PbOptional.of(comment));
		}

		/**
		 * Creates a new instance from the current builder settings.
		 * @return the new instance
		 */
		public TelRewriteRest build() {
			// Each call creates a new instance from the current fields, so the builder can keep
			// changing and be built again.
			return new TelRewriteRest(this);
		}

		@Override
		public int hashCode() {
			// Builds a fresh instance on every call, so nothing is cached. Because the builder is
			// mutable, its hash changes with its fields, and it should not be used as a map key
			// while being changed.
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
			// Two builders are equal when the instances they would build are equal.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			// Shows the JSON of the instance the builder would currently build.
			return build().toString();
		}
	}
}
