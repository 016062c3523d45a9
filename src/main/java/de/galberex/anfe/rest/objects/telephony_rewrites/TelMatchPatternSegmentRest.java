/*
 * Holds one immutable segment of a telephone match pattern and converts it between the JSON form
 * used by the REST layer and the TelMatchPatternSegment model. Values enter through the Builder,
 * which can be filled field by field, from a JsonObject, from a model segment or from an existing
 * instance, and build() copies the builder's fields into a new instance. The segment type decides
 * which payload counts: DIGITS uses digits, STRING uses string, and ANY and DISCARD carry none.
 * toJson, toTelMatchPatternSegment, hashCode and equals each switch on that type and touch only
 * the matching payload.
 */
package de.galberex.anfe.rest.objects.telephony_rewrites;

import com.google.common.primitives.Booleans;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.tel.match.TelMatchPatternSegment;

/**
 * A pattern segment.
 * 
 */
public final class TelMatchPatternSegmentRest {

	/**
	 * Built from a fresh Builder, so it is an ANY segment with no comment, minCount 1, no maxCount
	 * and greedy true.
	 */
	private static final TelMatchPatternSegmentRest DEFAULT_INSTANCE = new TelMatchPatternSegmentRest(
			Builder.newInstance());

	private final PbOptional<String> comment;
	/**
	 * Selects which of digits and string is meaningful; every Builder setter that sets the type
	 * also empties the payload the new type does not use.
	 */
	private final TelMatchPatternSegmentTypeRest type;
	private final PbOptional<TelMatchPatternDigitsRest> digits;
	private final PbOptional<String> string;
	/**
	 * Lower repeat bound; the Builder starts it at 1 and toJson always writes it.
	 */
	private final PbIntUnsigned minCount;
	/**
	 * When empty, toJson leaves the key out; fromJson also turns an explicit -1 into empty.
	 */
	private final PbOptional<PbIntUnsigned> maxCount;
	private final boolean greedy;

	public static TelMatchPatternSegmentRest getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static TelMatchPatternSegmentRest fromJson(
			final JsonObject json) {
		return Builder.fromJson(json).build();
	}

	public static TelMatchPatternSegmentRest fromTelMatchPatternSegment(
			final TelMatchPatternSegment telMatchPatternSegment) {
		return Builder.fromTelMatchPatternSegment(telMatchPatternSegment).build();
	}

	/**
	 * Copies the builder's fields without further checks, so the type and payload rules come only
	 * from the Builder setters.
	 */
	private TelMatchPatternSegmentRest(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		comment = builder.comment;
		type = builder.type;
		digits = builder.digits;
		string = builder.string;
		minCount = builder.minCount;
		maxCount = builder.maxCount;
		greedy = builder.greedy;
	}

	public PbOptional<String> getComment() {
		return comment;
	}

	public TelMatchPatternSegmentTypeRest getType() {
		return type;
	}

	public PbOptional<TelMatchPatternDigitsRest> getDigits() {
		return digits;
	}

	public PbOptional<String> getString() {
		return string;
	}

	public PbIntUnsigned getMinCount() {
		return minCount;
	}

	public PbOptional<PbIntUnsigned> getMaxCount() {
		return maxCount;
	}

	public boolean isGreedy() {
		return greedy;
	}

	/**
	 * Every segment writes its comment, type, counts and greedy flag; DIGITS and STRING also write
	 * their payload. A DIGITS segment with no digits set fails here on digits.get().
	 */
	public JsonObject toJson() {
		final JsonObject.Builder builder = JsonObject.Builder.newInstance();
		if (comment.isPresent()) {
			builder.putString(Values.COMMENT.getAddress(), comment.get());
		}
		// The type is written as its text from TelMatchPatternSegmentTypeRest.toString, which
		// fromJson reads back through fromString.
		builder.putString(Values.TYPE.getAddress(), type.toString());
		switch (type) {
			case ANY:
			{
				break;
			}
			case DIGITS:
			{
				builder.putString(Values.DIGITS.getAddress(),
						digits.get().toString());
				break;
			}
			case DISCARD:
			{
				break;
			}
			case STRING:
			{
				builder.putString(Values.STRING.getAddress(), string.get());
				break;
			}
			default:
			{
				throw new UnimplementedEnumError(type);
			}
		}
		builder.putInt(Values.MIN_COUNT.getAddress(), minCount.intValue());
		if (maxCount.isPresent()) {
			builder.putInt(Values.MAX_COUNT.getAddress(), maxCount.get()
					.intValue());
		}
		builder.putBool(Values.GREEDY.getAddress(), greedy);
		return builder.build();
	}

	/**
	 * Maps this segment to the model type; unlike toJson, a DIGITS segment with no digits leaves
	 * digits unset here instead of failing.
	 */
	public TelMatchPatternSegment toTelMatchPatternSegment() {
		final TelMatchPatternSegment.Builder builder = TelMatchPatternSegment.Builder
				.newInstance();
		// The type is mapped through getTelMatchPatternSegmentType and set before the payload
		// setters below.
		builder.setComment(comment).setType(type.getTelMatchPatternSegmentType());
		switch (type) {
			case ANY:
			{
				break;
			}
			case DIGITS:
			{
				if (digits.isPresent()) {
					builder.setDigits(digits.get().toDigitSet());
				}
				break;
			}
			case DISCARD:
			{
				break;
			}
			case STRING:
			{
				builder.setString(string);
				break;
			}
			default:
			{
				throw new UnimplementedEnumError(type);
			}
		}
		builder.setMinCount(minCount).setMaxCount(maxCount).setGreedy(greedy);
		return builder.build();
	}

	/**
	 * Returns a Builder preloaded with this instance's fields, for building a changed copy.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Cached hash code, written on the first hashCode call; 0 means not yet computed, so a segment
	 * whose hash really is 0 recomputes it on every call.
	 */
	private int hash;

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + comment.hashCode();
			result = prime * result + type.hashCode();
			// Only the payload that matches the type enters the hash, the same fields equals
			// compares, so equal segments hash alike.
			switch (type) {
				case ANY:
				{
					break;
				}
				case DIGITS:
				{
					result = prime * result + digits.hashCode();
					break;
				}
				case DISCARD:
				{
					break;
				}
				case STRING:
				{
					result = prime * result + string.hashCode();
					break;
				}
				default:
				{
					throw new UnimplementedEnumError(type);
				}
			}
			result = prime * result + minCount.hashCode();
			result = prime * result + maxCount.hashCode();
			result = prime * result + Booleans.hashCode(greedy);
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TelMatchPatternSegmentRest)) {
			return false;
		}
		final TelMatchPatternSegmentRest other = (TelMatchPatternSegmentRest) obj;
		// If both hashes are cached and differ, the segments cannot be equal and the field checks
		// are skipped; a 0 on either side means not cached and proves nothing.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}
		if (!comment.equals(other.comment)) {
			return false;
		}
		if (!type.equals(other.type)) {
			return false;
		}
		// The types are equal at this point, so switching on this type picks the payload both
		// sides use.
		switch (type) {
			case ANY:
			{
				break;
			}
			case DIGITS:
			{
				if (!digits.equals(other.digits)) {
					return false;
				}
				break;
			}
			case DISCARD:
			{
				break;
			}
			case STRING:
			{
				if (!string.equals(other.string)) {
					return false;
				}
				break;
			}
			default:
			{
				throw new UnimplementedEnumError(type);
			}
		}
		if (!minCount.equals(other.minCount)) {
			return false;
		}
		if (!maxCount.equals(other.maxCount)) {
			return false;
		}
		if (greedy != other.greedy) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return toJson().toString();
	}

	/**
	 * JSON keys shared by toJson and Builder.fromJson, so changing a key here changes reading and
	 * writing together.
	 */
	private static enum Values {

		COMMENT("comment"),
		TYPE("type"),
		DIGITS("digits"),
		STRING("text"),
		MIN_COUNT("minCount"),
		MAX_COUNT("maxCount"),
		GREEDY("greedyMatch");

		private final String address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = address;
		}

		public String getAddress() {
			return address;
		}

	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final TelMatchPatternSegmentRest source) {
			return new Builder(source);
		}

		/**
		 * Starts from the defaults and overrides only fields whose keys are present and convert;
		 * an absent or unconvertible key leaves the default in place.
		 */
		public static Builder fromJson(final JsonObject json) {
			PbArguments.checkNotNull(json, "json");
			Builder builder = Builder.newInstance();
			PbOptional<String> comment = json.getString(Values.COMMENT
					.getAddress());
			if (comment.isPresent()) {
				builder.setComment(comment);
			}
			// A missing type key, or a text the lookup cannot resolve, falls back to ANY.
			final TelMatchPatternSegmentTypeRest type = TelMatchPatternSegmentTypeRest
					.fromString(json.getString(Values.TYPE.getAddress()))
					.orElse(TelMatchPatternSegmentTypeRest.ANY);
			switch (type) {
				case ANY:
				{
					builder.setAny();
					break;
				}
				case DIGITS:
				{
					final PbOptional<TelMatchPatternDigitsRest> digits = TelMatchPatternDigitsRest
							.fromString(json.getString(Values.DIGITS
									.getAddress()));
					// setDigits is the call that sets the DIGITS type, so when no digits parse the
					// builder keeps its ANY default.
					if (digits.isPresent()) {
						builder.setDigits(digits);
					}
					break;
				}
				case DISCARD:
				{
					builder.setDiscard();
					break;
				}
				case STRING:
				{
					final PbOptional<String> string = json.getString(Values.STRING
							.getAddress());
					// A missing text key becomes an empty string, so a STRING segment read from
					// JSON always carries a string.
					builder.setString(string.orElse(""));
					break;
				}
				default:
				{
					throw new UnimplementedEnumError(type);
				}
			}
			final PbOptional<PbIntUnsigned> minCount = PbIntUnsigned.fromInt(json
					.getInt(Values.MIN_COUNT.getAddress()));
			if (minCount.isPresent()) {
				builder.setMinCount(minCount.get());
			}
			// Read as a plain Integer first so that -1 can be recognised before the unsigned
			// conversion.
			final PbOptional<Integer> maxCountInt = json
					.getInt(Values.MAX_COUNT.getAddress());
			if (maxCountInt.isPresent()) {
				// -1 explicitly clears maxCount; for example {"type":"text","maxCount":-1} yields
				// a STRING segment with string "" and no maxCount.
				if (maxCountInt.get().intValue() == -1) {
					builder.setMaxCount(PbOptional.<PbIntUnsigned> empty());
				} else {
					// Any other value goes through PbIntUnsigned.fromInt; if that yields no value,
					// maxCount stays at its default, empty.
					final PbOptional<PbIntUnsigned> maxCount = PbIntUnsigned.fromInt(maxCountInt.get().intValue());
					if (maxCount.isPresent()) {
						builder.setMaxCount(maxCount);
					}
				}
			}
			final PbOptional<Boolean> greedy = json.getBool(Values.GREEDY
					.getAddress());
			if (greedy.isPresent()) {
				builder.setGreedy(greedy.get());
			}
			return builder;
		}

		/**
		 * Copies every field of the model segment; as in fromJson, a DIGITS model segment without
		 * digits leaves the builder at type ANY.
		 */
		public static Builder fromTelMatchPatternSegment(
				final TelMatchPatternSegment telMatchPatternSegment) {
			PbArguments.checkNotNull(telMatchPatternSegment, "telMatchPatternSegment");
			Builder builder = Builder.newInstance();
			builder.setComment(telMatchPatternSegment.getComment());
			switch (telMatchPatternSegment.getType()) {
				case ANY:
				{
					builder.setAny();
					break;
				}
				case DIGITS:
				{
					if (telMatchPatternSegment.getDigits().isPresent()) {
						builder.setDigits(TelMatchPatternDigitsRest.newInstance(telMatchPatternSegment.getDigits().get()));
					}
					break;
				}
				case DISCARD:
				{
					builder.setDiscard();
					break;
				}
				case STRING:
				{
					builder.setString(telMatchPatternSegment.getString());
					break;
				}
				default:
				{
					throw new UnimplementedEnumError(telMatchPatternSegment.getType());
				}
			}
			builder.setMinCount(telMatchPatternSegment.getMinCount());
			builder.setMaxCount(telMatchPatternSegment.getMaxCount());
			builder.setGreedy(telMatchPatternSegment.isGreedy());
			return builder;
		}

		private PbOptional<String> comment;
		private TelMatchPatternSegmentTypeRest type;
		private PbOptional<TelMatchPatternDigitsRest> digits;
		private PbOptional<String> string;
		private PbIntUnsigned minCount;
		private PbOptional<PbIntUnsigned> maxCount;
		private boolean greedy;

		/**
		 * Defaults used by newInstance, and so by fromJson and getDefaultInstance: type ANY, no
		 * payload or comment, minCount 1, no maxCount, greedy.
		 */
		private Builder() {
			comment = PbOptional.empty();
			type = TelMatchPatternSegmentTypeRest.ANY;
			digits = PbOptional.empty();
			string = PbOptional.empty();
			minCount = PbIntUnsigned.valueOf(1);
			maxCount = PbOptional.empty();
			greedy = true;
		}

		private Builder(final TelMatchPatternSegmentRest source) {
			PbArguments.checkNotNull(source, "source");
			comment = source.comment;
			type = source.type;
			digits = source.digits;
			string = source.string;
			minCount = source.minCount;
			maxCount = source.maxCount;
			greedy = source.greedy;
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

		public TelMatchPatternSegmentTypeRest getType() {
			return type;
		}

		/**
		 * Delegates to the matching setter, so the unused payload is cleared and a DIGITS or
		 * STRING type starts with an empty payload.
		 */
		public Builder setType(final TelMatchPatternSegmentTypeRest type) {
			PbArguments.checkNotNull(type, "type");
			switch (type) {
				case ANY:
					return setAny();
				case DIGITS:
					return setDigits(PbOptional.<TelMatchPatternDigitsRest> empty());
				case DISCARD:
					return setDiscard();
				case STRING:
					return setString(PbOptional.<String> empty());
				default:
					throw new UnimplementedEnumError(type);
			}
		}

		public PbOptional<TelMatchPatternDigitsRest> getDigits() {
			return digits;
		}

		public PbOptional<String> getString() {
			return string;
		}
		
		/**
		 * setAny, setDiscard, setDigits and setString are the only methods that write type, and
		 * each one empties the payload the new type does not use.
		 */
		public Builder setAny() {
			this.type = TelMatchPatternSegmentTypeRest.ANY;
			this.digits = PbOptional.empty();
			this.string = PbOptional.empty();
			return this;
		}

		public Builder setDiscard() {
			this.type = TelMatchPatternSegmentTypeRest.DISCARD;
			this.digits = PbOptional.empty();
			this.string = PbOptional.empty();
			return this;
		}

		public Builder setDigits(final PbOptional<TelMatchPatternDigitsRest> digits) {
			PbArguments.checkNotNull(digits, "digits");
			this.type = TelMatchPatternSegmentTypeRest.DIGITS;
			this.digits = digits;
			this.string = PbOptional.empty();
			return this;
		}

		public Builder setDigits(
				final TelMatchPatternDigitsRest digits) {
			return setDigits(PbOptional.of(digits));
		}

		public Builder setString(final PbOptional<String> string) {
			PbArguments.checkNotNull(string, "string");
			this.type = TelMatchPatternSegmentTypeRest.STRING;
			this.digits = PbOptional.empty();
			this.string = string;
			return this;
		}

		public Builder setString(final String string) {
			return setString(PbOptional.of(string));
		}

		public PbIntUnsigned getMinCount() {
			return minCount;
		}

		public Builder setMinCount(final PbIntUnsigned minCount) {
			PbArguments.checkNotNull(minCount, "minCount");
			this.minCount = minCount;
			return this;
		}

		public Builder setMinCount(final int minCount) {
			return setMinCount(PbIntUnsigned.valueOf(minCount));
		}

		public PbOptional<PbIntUnsigned> getMaxCount() {
			return maxCount;
		}

		public Builder setMaxCount(final PbOptional<PbIntUnsigned> maxCount) {
			PbArguments.checkNotNull(maxCount, "maxCount");
			this.maxCount = maxCount;
			return this;
		}

		public Builder setMaxCount(final PbIntUnsigned maxCount) {
			return setMaxCount(PbOptional.of(maxCount));
		}

		public Builder setMaxCount(final int maxCount) {
			return setMaxCount(PbIntUnsigned.valueOf(maxCount));
		}

		public boolean isGreedy() {
			return greedy;
		}

		public Builder setGreedy(final boolean greedy) {
			this.greedy = greedy;
			return this;
		}

		public TelMatchPatternSegmentRest build() {
			return new TelMatchPatternSegmentRest(this);
		}

		/**
		 * Builds a new instance on every call, so two builders are equal and hash alike exactly
		 * when the segments they would build are.
		 */
		@Override
		public int hashCode() {
			return this.build().hashCode();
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
			return this.build().equals(other.build());
		}

		@Override
		public String toString() {
			return this.build().toString();
		}

	}

}
