/*
 * Holds the parameters of a message history query as an immutable value built through the nested
 * Builder: filters on system, session and call index, output and time formatting, line layout, a
 * start index and count for paging, and an optional execution time limit. Values move between the
 * object and a PbStore keyed by the Values enum. store writes them, and restore reads them back
 * through Builder.restore, which fills a fresh builder and leaves every absent entry at its
 * builder default. Formatting fields use PbDefaultable, so an unset field can be left out of the
 * store and resolved to a class-level default only when it is written with includeDefaults.
 * Equality, hashing and toString of both the data object and the builder go through the built
 * value, and toString prints the store without defaults.
 */
package de.galberex.xzwo.anm_monitor.message_history;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Instances cannot change once built. Every field is final and is set only from a Builder, so the
 * only mutable state is the lazily cached hash.
 */
public final class AnynodeMonitorQueryMessageHistoryRequestData {

	/**
	 * Built from an untouched builder, so all three filters and the time limit are empty, the five
	 * formatting fields are default, and startIndex and count are both 0.
	 */
	private static final AnynodeMonitorQueryMessageHistoryRequestData DEFAULT_INSTANCE = new AnynodeMonitorQueryMessageHistoryRequestData(Builder.newInstance());

	public static AnynodeMonitorQueryMessageHistoryRequestData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * These constants are the values a default formatting field resolves to when store writes it
	 * with includeDefaults. A builder never holds them directly; it holds
	 * PbDefaultable.getDefault() instead.
	 */
	private static final AnmMonitorMessageHistoryResultFormat RESULT_FORMAT_DEFAULT = AnmMonitorMessageHistoryResultFormat.PCAP;

	public static AnmMonitorMessageHistoryResultFormat getResultFormatDefault() {
		return RESULT_FORMAT_DEFAULT;
	}

	private static final AnmMonitorMessageHistoryTimeFormat TIME_FORMAT_DEFAULT = AnmMonitorMessageHistoryTimeFormat.UTC;

	public static AnmMonitorMessageHistoryTimeFormat getTimeFormatDefault() {
		return TIME_FORMAT_DEFAULT;
	}

	/**
	 * Line layout defaults are 120 characters per line, a margin of 0 and an indent of 60.
	 */
	private static final PbIntPositive CHARS_PER_LINE_DEFAULT = PbIntPositive.valueOf(120);

	public static PbIntPositive getCharsPerLineDefault() {
		return CHARS_PER_LINE_DEFAULT;
	}

	private static final PbIntUnsigned CHARS_MARGIN_DEFAULT = PbIntUnsigned.valueOf(0);

	public static PbIntUnsigned getCharsMarginDefault() {
		return CHARS_MARGIN_DEFAULT;
	}

	private static final PbIntUnsigned CHARS_INDENT_DEFAULT = PbIntUnsigned.valueOf(60);

	public static PbIntUnsigned getCharsIndentDefault() {
		return CHARS_INDENT_DEFAULT;
	}

	/**
	 * Shortcut for Builder.restore followed by build, so any entry the builder does not find keeps
	 * the builder's starting value.
	 */
	public static AnynodeMonitorQueryMessageHistoryRequestData restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Copies the builder's current field references. Later setter calls replace the builder's own
	 * fields and do not reach this instance.
	 */
	private AnynodeMonitorQueryMessageHistoryRequestData(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.filterSystemIdentifier = builder.filterSystemIdentifier;
		this.filterSessionIdentifier = builder.filterSessionIdentifier;
		this.filterCallIndex = builder.filterCallIndex;
		this.resultFormat = builder.resultFormat;
		this.timeFormat = builder.timeFormat;
		this.utcOffsetSeconds = builder.utcOffsetSeconds;
		this.charsPerLine = builder.charsPerLine;
		this.charsMargin = builder.charsMargin;
		this.charsIndent = builder.charsIndent;
		this.startIndex = builder.startIndex;
		this.count = builder.count;
		this.maxExecutionTime = builder.maxExecutionTime;
	}

	/**
	 * Cached result of hashCode. A value of 0 means not yet computed, so a value whose real hash
	 * is 0 is recomputed on every call.
	 */
	private int hash;

	private final PbOptional<String> filterSystemIdentifier;

	public PbOptional<String> getFilterSystemIdentifier() {
		return this.filterSystemIdentifier;
	}

	private final PbOptional<String> filterSessionIdentifier;

	public PbOptional<String> getFilterSessionIdentifier() {
		return this.filterSessionIdentifier;
	}

	private final PbOptional<PbIntUnsigned> filterCallIndex;

	public PbOptional<PbIntUnsigned> getFilterCallIndex() {
		return this.filterCallIndex;
	}

	private final PbDefaultable<AnmMonitorMessageHistoryResultFormat> resultFormat;

	public PbDefaultable<AnmMonitorMessageHistoryResultFormat> getResultFormat() {
		return this.resultFormat;
	}

	private final PbDefaultable<AnmMonitorMessageHistoryTimeFormat> timeFormat;

	public PbDefaultable<AnmMonitorMessageHistoryTimeFormat> getTimeFormat() {
		return this.timeFormat;
	}

	/**
	 * Kept apart from timeFormat but shares its store address. When present, it is written there
	 * as an integer and takes the place of any named format.
	 */
	private final PbOptional<Integer> utcOffsetSeconds;

	public PbOptional<Integer> getUtcOffsetSeconds() {
		return this.utcOffsetSeconds;
	}

	private final PbDefaultable<PbIntPositive> charsPerLine;

	public PbDefaultable<PbIntPositive> getCharsPerLine() {
		return this.charsPerLine;
	}

	private final PbDefaultable<PbIntUnsigned> charsMargin;

	public PbDefaultable<PbIntUnsigned> getCharsMargin() {
		return this.charsMargin;
	}

	private final PbDefaultable<PbIntUnsigned> charsIndent;

	public PbDefaultable<PbIntUnsigned> getCharsIndent() {
		return this.charsIndent;
	}

	/**
	 * startIndex and count are plain values, neither optional nor defaultable, so store writes
	 * them in every case. Both start at 0 in a new builder.
	 */
	private final PbIntUnsigned startIndex;

	public PbIntUnsigned getStartIndex() {
		return this.startIndex;
	}

	private final PbIntUnsigned count;

	public PbIntUnsigned getCount() {
		return this.count;
	}

	private final PbOptional<PbIntUnsigned> maxExecutionTime;

	public PbOptional<PbIntUnsigned> getMaxExecutionTime() {
		return this.maxExecutionTime;
	}

	/**
	 * Builds a fresh PbStore from the fields. Optional fields are written only when present.
	 * Defaultable fields are written when set, or resolved to their class default when
	 * includeDefaults is true. startIndex and count are always written. For example, a value with
	 * charsPerLine left default writes nothing at charsPerLine when given false, and writes 120
	 * when given true.
	 */
	public PbStore store(final boolean includeDefaults) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Empty filters are left out of the store entirely, so restore leaves them empty in the
		// builder.
		if (this.filterSystemIdentifier.isPresent()) {
			storeBuilder.setValue(Values.FILTER_SYSTEM_IDENTIFIER.getAddress(), this.filterSystemIdentifier.get());
		}
		if (this.filterSessionIdentifier.isPresent()) {
			storeBuilder.setValue(Values.FILTER_SESSION_IDENTIFIER.getAddress(), this.filterSessionIdentifier.get());
		}
		if (this.filterCallIndex.isPresent()) {
			storeBuilder.setValueInt(Values.FILTER_CALL_INDEX.getAddress(), this.filterCallIndex.get().intValue());
		}
		// Enum formats are stored as their toString text, which restore parses back through
		// fromString.
		if (!this.resultFormat.isDefault() || includeDefaults) {
			storeBuilder.setValue(Values.RESULT_FORMAT.getAddress(), this.resultFormat.orDefault(getResultFormatDefault()).toString());
		}
		// A UTC offset is written to the time format address in place of a named format
		if (this.utcOffsetSeconds.isPresent()) {
			// When both an offset and a named time format are set, only the offset is written.
			// Restoring the result therefore gives the offset back and leaves timeFormat at its
			// default.
			storeBuilder.setValueInt(Values.TIME_FORMAT.getAddress(), this.utcOffsetSeconds.get().intValue());
		} else if (!this.timeFormat.isDefault() || includeDefaults) {
			storeBuilder.setValue(Values.TIME_FORMAT.getAddress(), this.timeFormat.orDefault(getTimeFormatDefault()).toString());
		}
		if (!this.charsPerLine.isDefault() || includeDefaults) {
			storeBuilder.setValueInt(Values.CHARS_PER_LINE.getAddress(), this.charsPerLine.orDefault(getCharsPerLineDefault()).intValue());
		}
		if (!this.charsMargin.isDefault() || includeDefaults) {
			storeBuilder.setValueInt(Values.CHARS_MARGIN.getAddress(), this.charsMargin.orDefault(getCharsMarginDefault()).intValue());
		}
		if (!this.charsIndent.isDefault() || includeDefaults) {
			storeBuilder.setValueInt(Values.CHARS_INDENT.getAddress(), this.charsIndent.orDefault(getCharsIndentDefault()).intValue());
		}
		// Written as a plain int, like the unsigned filter, margin and indent fields. restore
		// wraps the integer back with PbIntUnsigned.fromInt.
		storeBuilder.setValueInt(Values.START_INDEX.getAddress(), this.startIndex.intValue());
		storeBuilder.setValueInt(Values.COUNT.getAddress(), this.count.intValue());
		if (this.maxExecutionTime.isPresent()) {
			storeBuilder.setValueInt(Values.MAX_EXECUTION_TIME.getAddress(), this.maxExecutionTime.get().intValue());
		}
		return storeBuilder.build();
	}

	/**
	 * Starts a builder that holds this instance's field values, for making a changed copy. This
	 * instance itself is not affected.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Combines the twelve field hashes with the usual multiply-by-31 scheme, in the same order
		// that equals compares them, and caches the result in hash.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.filterSystemIdentifier.hashCode();
			result = prime * result + this.filterSessionIdentifier.hashCode();
			result = prime * result + this.filterCallIndex.hashCode();
			result = prime * result + this.resultFormat.hashCode();
			result = prime * result + this.timeFormat.hashCode();
			result = prime * result + this.utcOffsetSeconds.hashCode();
			result = prime * result + this.charsPerLine.hashCode();
			result = prime * result + this.charsMargin.hashCode();
			result = prime * result + this.charsIndent.hashCode();
			result = prime * result + this.startIndex.hashCode();
			result = prime * result + this.count.hashCode();
			result = prime * result + this.maxExecutionTime.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AnynodeMonitorQueryMessageHistoryRequestData)) {
			return false;
		}
		final AnynodeMonitorQueryMessageHistoryRequestData other = (AnynodeMonitorQueryMessageHistoryRequestData) obj;
		// Both cached hashes are known and differ, so the values cannot be equal. A 0 on either
		// side means not yet computed and falls through to the field comparison.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		if (!this.filterSystemIdentifier.equals(other.filterSystemIdentifier)) {
			return false;
		}
		if (!this.filterSessionIdentifier.equals(other.filterSessionIdentifier)) {
			return false;
		}
		if (!this.filterCallIndex.equals(other.filterCallIndex)) {
			return false;
		}
		if (!this.resultFormat.equals(other.resultFormat)) {
			return false;
		}
		if (!this.timeFormat.equals(other.timeFormat)) {
			return false;
		}
		if (!this.utcOffsetSeconds.equals(other.utcOffsetSeconds)) {
			return false;
		}
		if (!this.charsPerLine.equals(other.charsPerLine)) {
			return false;
		}
		if (!this.charsMargin.equals(other.charsMargin)) {
			return false;
		}
		if (!this.charsIndent.equals(other.charsIndent)) {
			return false;
		}
		if (!this.startIndex.equals(other.startIndex)) {
			return false;
		}
		if (!this.count.equals(other.count)) {
			return false;
		}
		if (!this.maxExecutionTime.equals(other.maxExecutionTime)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Prints the store without defaults, so only the fields that were set, plus startIndex and
		// count, appear in the text.
		return store(false).toString();
	}

	/**
	 * Mutable builder. Each setter replaces one field and returns this for chaining, and build
	 * copies the current fields into a new immutable value.
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final AnynodeMonitorQueryMessageHistoryRequestData source) {
			return new Builder(source);
		}

		/**
		 * Starts from newInstance and applies only the entries found in the store, each inside its
		 * own block, so anything absent leaves the builder default in place. Integer entries are
		 * wrapped with PbIntUnsigned.fromInt or PbIntPositive.fromInt, and each result is applied
		 * only when present.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			{
				final PbOptional<String> filterSystemIdentifier = store.getValue(Values.FILTER_SYSTEM_IDENTIFIER.getAddress());
				if (filterSystemIdentifier.isPresent()) {
					builder.setFilterSystemIdentifier(filterSystemIdentifier);
				}
			}
			{
				final PbOptional<String> filterSessionIdentifier = store.getValue(Values.FILTER_SESSION_IDENTIFIER.getAddress());
				if (filterSessionIdentifier.isPresent()) {
					builder.setFilterSessionIdentifier(filterSessionIdentifier);
				}
			}
			{
				final PbOptional<PbIntUnsigned> filterCallIndex = PbIntUnsigned.fromInt(store.getValueInt(Values.FILTER_CALL_INDEX.getAddress()));
				if (filterCallIndex.isPresent()) {
					builder.setFilterCallIndex(filterCallIndex);
				}
			}
			{
				// A result format is applied only when fromString yields a value for the stored
				// text; otherwise the builder keeps the default.
				final PbOptional<AnmMonitorMessageHistoryResultFormat> resultFormat = AnmMonitorMessageHistoryResultFormat.fromString(store.getValue(Values.RESULT_FORMAT.getAddress()));
				if (resultFormat.isPresent()) {
					builder.setResultFormat(resultFormat.get());
				}
			}
			{
				// The time format address holds either a named format or a UTC offset in seconds
				final PbOptional<AnmMonitorMessageHistoryTimeFormat> timeFormat = AnmMonitorMessageHistoryTimeFormat.fromString(store.getValue(Values.TIME_FORMAT.getAddress()));
				if (timeFormat.isPresent()) {
					builder.setTimeFormat(timeFormat.get());
				} else {
					// Reached only when the stored entry does not parse as a named format. Reading
					// the same address as an integer then recovers an offset that store wrote
					// there.
					final PbOptional<Integer> utcOffset = store.getValueInt(Values.TIME_FORMAT.getAddress());
					if (utcOffset.isPresent()) {
						builder.setUtcOffsetSeconds(utcOffset.get());
					}
				}
			}
			{
				final PbOptional<PbIntPositive> charsPerLine = PbIntPositive.fromInt(store.getValueInt(Values.CHARS_PER_LINE.getAddress()));
				if (charsPerLine.isPresent()) {
					builder.setCharsPerLine(charsPerLine.get());
				}
			}
			{
				final PbOptional<PbIntUnsigned> charsMargin = PbIntUnsigned.fromInt(store.getValueInt(Values.CHARS_MARGIN.getAddress()));
				if (charsMargin.isPresent()) {
					builder.setCharsMargin(charsMargin.get());
				}
			}
			{
				final PbOptional<PbIntUnsigned> charsIndent = PbIntUnsigned.fromInt(store.getValueInt(Values.CHARS_INDENT.getAddress()));
				if (charsIndent.isPresent()) {
					builder.setCharsIndent(charsIndent.get());
				}
			}
			{
				final PbOptional<PbIntUnsigned> startIndex = PbIntUnsigned.fromInt(store.getValueInt(Values.START_INDEX.getAddress()));
				if (startIndex.isPresent()) {
					builder.setStartIndex(startIndex.get());
				}
			}
			{
				final PbOptional<PbIntUnsigned> count = PbIntUnsigned.fromInt(store.getValueInt(Values.COUNT.getAddress()));
				if (count.isPresent()) {
					builder.setCount(count.get());
				}
			}
			{
				final PbOptional<PbIntUnsigned> maxExecutionTime = PbIntUnsigned.fromInt(store.getValueInt(Values.MAX_EXECUTION_TIME.getAddress()));
				if (maxExecutionTime.isPresent()) {
					builder.setMaxExecutionTime(maxExecutionTime);
				}
			}
			return builder;
		}

		/**
		 * Used by newInstance; the field initialisers below supply the starting values.
		 */
		private Builder() {}

		/**
		 * Shares the source's field objects rather than copying them. The data object's fields are
		 * final, and builder setters replace fields instead of changing them.
		 */
		private Builder(final AnynodeMonitorQueryMessageHistoryRequestData source) {
			PbArguments.checkNotNull(source, "source");
			this.filterSystemIdentifier = source.filterSystemIdentifier;
			this.filterSessionIdentifier = source.filterSessionIdentifier;
			this.filterCallIndex = source.filterCallIndex;
			this.resultFormat = source.resultFormat;
			this.timeFormat = source.timeFormat;
			this.utcOffsetSeconds = source.utcOffsetSeconds;
			this.charsPerLine = source.charsPerLine;
			this.charsMargin = source.charsMargin;
			this.charsIndent = source.charsIndent;
			this.startIndex = source.startIndex;
			this.count = source.count;
			this.maxExecutionTime = source.maxExecutionTime;
		}

		private PbOptional<String> filterSystemIdentifier = PbOptional.empty();

		public PbOptional<String> getFilterSystemIdentifier() {
			return this.filterSystemIdentifier;
		}

		/**
		 * The Optional overload sets or clears the filter, and passing PbOptional.empty() removes
		 * it. The String overload wraps its argument with PbOptional.of.
		 */
		public Builder setFilterSystemIdentifier(final PbOptional<String> filterSystemIdentifier) {
			PbArguments.checkNotNull(this.filterSystemIdentifier, "this.filterSystemIdentifier");
			this.filterSystemIdentifier = filterSystemIdentifier;
			return this;
		}

		public Builder setFilterSystemIdentifier(final String filterSystemIdentifier) {
			return setFilterSystemIdentifier(PbOptional.of(filterSystemIdentifier));
		}

		private PbOptional<String> filterSessionIdentifier = PbOptional.empty();

		public PbOptional<String> getFilterSessionIdentifier() {
			return this.filterSessionIdentifier;
		}

		public Builder setFilterSessionIdentifier(final PbOptional<String> filterSessionIdentifier) {
			PbArguments.checkNotNull(this.filterSessionIdentifier, "this.filterSessionIdentifier");
			this.filterSessionIdentifier = filterSessionIdentifier;
			return this;
		}

		public Builder setFilterSessionIdentifier(final String filterSessionIdentifier) {
			return setFilterSessionIdentifier(PbOptional.of(filterSessionIdentifier));
		}

		private PbOptional<PbIntUnsigned> filterCallIndex = PbOptional.empty();

		public PbOptional<PbIntUnsigned> getFilterCallIndex() {
			return this.filterCallIndex;
		}

		public Builder setFilterCallIndex(final PbOptional<PbIntUnsigned> filterCallIndex) {
			PbArguments.checkNotNull(this.filterCallIndex, "this.filterCallIndex");
			this.filterCallIndex = filterCallIndex;
			return this;
		}

		public Builder setFilterCallIndex(final PbIntUnsigned filterCallIndex) {
			return setFilterCallIndex(PbOptional.of(filterCallIndex));
		}

		private PbDefaultable<AnmMonitorMessageHistoryResultFormat> resultFormat = PbDefaultable.getDefault();

		public PbDefaultable<AnmMonitorMessageHistoryResultFormat> getResultFormat() {
			return this.resultFormat;
		}

		public Builder setResultFormat(final PbDefaultable<AnmMonitorMessageHistoryResultFormat> resultFormat) {
			PbArguments.checkNotNull(this.resultFormat, "this.resultFormat");
			this.resultFormat = resultFormat;
			return this;
		}

		public Builder setResultFormat(final AnmMonitorMessageHistoryResultFormat resultFormat) {
			return setResultFormat(PbDefaultable.of(resultFormat));
		}

		private PbDefaultable<AnmMonitorMessageHistoryTimeFormat> timeFormat = PbDefaultable.getDefault();

		public PbDefaultable<AnmMonitorMessageHistoryTimeFormat> getTimeFormat() {
			return this.timeFormat;
		}

		public Builder setTimeFormat(final PbDefaultable<AnmMonitorMessageHistoryTimeFormat> timeFormat) {
			PbArguments.checkNotNull(this.timeFormat, "this.timeFormat");
			this.timeFormat = timeFormat;
			return this;
		}

		public Builder setTimeFormat(final AnmMonitorMessageHistoryTimeFormat timeFormat) {
			return setTimeFormat(PbDefaultable.of(timeFormat));
		}

		private PbOptional<Integer> utcOffsetSeconds = PbOptional.empty();

		public PbOptional<Integer> getUtcOffsetSeconds() {
			return this.utcOffsetSeconds;
		}

		/**
		 * Rejects a null optional through PbArguments.checkNotNull. Pass PbOptional.empty() to
		 * clear the offset, so that store writes the named time format again.
		 */
		public Builder setUtcOffsetSeconds(final PbOptional<Integer> utcOffsetSeconds) {
			PbArguments.checkNotNull(utcOffsetSeconds, "utcOffsetSeconds");
			this.utcOffsetSeconds = utcOffsetSeconds;
			return this;
		}

		public Builder setUtcOffsetSeconds(final Integer utcOffsetSeconds) {
			return setUtcOffsetSeconds(PbOptional.of(utcOffsetSeconds));
		}

		/**
		 * Boxes the primitive and forwards it through the Integer overload, so all three overloads
		 * end in the Optional one.
		 */
		public Builder setUtcOffsetSeconds(final int utcOffsetSeconds) {
			return setUtcOffsetSeconds(Integer.valueOf(utcOffsetSeconds));
		}

		private PbDefaultable<PbIntPositive> charsPerLine = PbDefaultable.getDefault();

		public PbDefaultable<PbIntPositive> getCharsPerLine() {
			return this.charsPerLine;
		}

		public Builder setCharsPerLine(final PbDefaultable<PbIntPositive> charsPerLine) {
			PbArguments.checkNotNull(this.charsPerLine, "this.charsPerLine");
			this.charsPerLine = charsPerLine;
			return this;
		}

		public Builder setCharsPerLine(final PbIntPositive charsPerLine) {
			return setCharsPerLine(PbDefaultable.of(charsPerLine));
		}

		private PbDefaultable<PbIntUnsigned> charsMargin = PbDefaultable.getDefault();

		public PbDefaultable<PbIntUnsigned> getCharsMargin() {
			return this.charsMargin;
		}

		public Builder setCharsMargin(final PbDefaultable<PbIntUnsigned> charsMargin) {
			PbArguments.checkNotNull(this.charsMargin, "this.charsMargin");
			this.charsMargin = charsMargin;
			return this;
		}

		public Builder setCharsMargin(final PbIntUnsigned charsMargin) {
			return setCharsMargin(PbDefaultable.of(charsMargin));
		}

		private PbDefaultable<PbIntUnsigned> charsIndent = PbDefaultable.getDefault();

		public PbDefaultable<PbIntUnsigned> getCharsIndent() {
			return this.charsIndent;
		}

		public Builder setCharsIndent(final PbDefaultable<PbIntUnsigned> charsIndent) {
			PbArguments.checkNotNull(this.charsIndent, "this.charsIndent");
			this.charsIndent = charsIndent;
			return this;
		}

		public Builder setCharsIndent(final PbIntUnsigned charsIndent) {
			return setCharsIndent(PbDefaultable.of(charsIndent));
		}

		/**
		 * Paging starts at index 0 with a count of 0 unless these are set.
		 */
		private PbIntUnsigned startIndex = PbIntUnsigned.valueOf(0);

		public PbIntUnsigned getStartIndex() {
			return this.startIndex;
		}

		public Builder setStartIndex(final PbIntUnsigned startIndex) {
			PbArguments.checkNotNull(this.startIndex, "this.startIndex");
			this.startIndex = startIndex;
			return this;
		}

		private PbIntUnsigned count = PbIntUnsigned.valueOf(0);

		public PbIntUnsigned getCount() {
			return this.count;
		}

		public Builder setCount(final PbIntUnsigned count) {
			PbArguments.checkNotNull(this.count, "this.count");
			this.count = count;
			return this;
		}

		private PbOptional<PbIntUnsigned> maxExecutionTime = PbOptional.empty();

		public PbOptional<PbIntUnsigned> getMaxExecutionTime() {
			return this.maxExecutionTime;
		}

		public Builder setMaxExecutionTime(final PbOptional<PbIntUnsigned> maxExecutionTime) {
			PbArguments.checkNotNull(this.maxExecutionTime, "this.maxExecutionTime");
			this.maxExecutionTime = maxExecutionTime;
			return this;
		}

		public Builder setMaxExecutionTime(final PbIntUnsigned maxExecutionTime) {
			return setMaxExecutionTime(PbOptional.of(maxExecutionTime));
		}

		/**
		 * Each call makes a new instance from the builder's current fields, so values built before
		 * and after a setter call are independent of each other.
		 */
		public AnynodeMonitorQueryMessageHistoryRequestData build() {
			return new AnynodeMonitorQueryMessageHistoryRequestData(this);
		}

		public PbStore store(final boolean includeDefaults) {
			return build().store(includeDefaults);
		}

		/**
		 * Builds a value on each call, so the builder's hash follows its current fields and
		 * changes as setters run.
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
			// Two builders are equal when their built values are equal, which compares all twelve
			// fields.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}

	}

	/**
	 * Store keys, one per stored entry. utcOffsetSeconds has no key of its own and is written
	 * under TIME_FORMAT, so there are eleven keys for twelve fields.
	 */
	private static enum Values implements PbStoreField {
		FILTER_SYSTEM_IDENTIFIER("filterSystemIdentifier"),
		FILTER_SESSION_IDENTIFIER("filterSessionIdentifier"),
		FILTER_CALL_INDEX("filterCallIndex"),
		RESULT_FORMAT("resultFormat"),
		TIME_FORMAT("timeFormat"),
		CHARS_PER_LINE("charsPerLine"),
		CHARS_MARGIN("charsMargin"),
		CHARS_INDENT("charsIndent"),
		START_INDEX("startIndex"),
		COUNT("count"),
		MAX_EXECUTION_TIME("maxExecutionTime");

		private final PbStoreAddress address;

		/**
		 * Each constant wraps its key string in a PbStoreAddress once, when the enum is
		 * initialised.
		 */
		Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}

	/**
	 * Declares no constants, so it supplies no addresses.
	 */
	private static enum Stores implements PbStoreField {
		;

		private final PbStoreAddress address;

		Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}

}
