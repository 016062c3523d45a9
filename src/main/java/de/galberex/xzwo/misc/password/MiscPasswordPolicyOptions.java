/*
 * Holds an immutable set of password policy settings and converts it to and from a PbStore
 * key/value tree. Builder collects values, build() copies them into MiscPasswordPolicyOptions, and
 * store() and Builder.restore() write and read them under the keys in Values and Stores. Length
 * and minimum-count settings are plain optionals, either set or absent. constraintAreas, patterns
 * and invalidCharacters are defaultable: unset means a default that is resolved only when storing.
 * The blacklist is a nested store handled by MiscPasswordPolicyBlacklistItemList, and instances
 * cache their hash and compare field by field.
 */
package de.galberex.xzwo.misc.password;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Built only through Builder; apart from the cached hash, an instance never changes after
 * construction.
 */
public final class MiscPasswordPolicyOptions {

	/**
	 * Mutable, chainable collector for the options; every setter rejects null and returns this. It
	 * holds references only, so build() and copyOf share value objects with the instance they come
	 * from.
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final MiscPasswordPolicyOptions source) {
			return new Builder(source);
		}

		/**
		 * Starts from newInstance() defaults and overrides only the keys found in the store. A
		 * missing key therefore leaves the field absent or at its default instead of failing.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = Builder.newInstance();

			// fromInt converts the result of getValueInt into a PbOptional<PbIntUnsigned>; only a
			// present one replaces the builder's empty optional.
			final PbOptional<PbIntUnsigned> minLength = PbIntUnsigned.fromInt(store.getValueInt(Values.MIN_LENGTH.getAddress()));

			if (minLength.isPresent()) {
				builder.setMinLength(minLength);
			}

			final PbOptional<PbIntUnsigned> maxLength = PbIntUnsigned.fromInt(store.getValueInt(Values.MAX_LENGTH.getAddress()));

			if (maxLength.isPresent()) {
				builder.setMaxLength(maxLength);
			}

			final PbOptional<PbIntUnsigned> minDigits = PbIntUnsigned.fromInt(store.getValueInt(Values.MIN_DIGITS.getAddress()));

			if (minDigits.isPresent()) {
				builder.setMinDigits(minDigits);
			}

			final PbOptional<PbIntUnsigned> minCharacters = PbIntUnsigned.fromInt(store.getValueInt(Values.MIN_CHARACTERS.getAddress()));

			if (minCharacters.isPresent()) {
				builder.setMinCharacters(minCharacters);
			}

			final PbOptional<PbIntUnsigned> minLowerCase = PbIntUnsigned.fromInt(store.getValueInt(Values.MIN_LOWER_CASE.getAddress()));

			if (minLowerCase.isPresent()) {
				builder.setMinLowerCase(minLowerCase);
			}

			final PbOptional<PbIntUnsigned> minUpperCase = PbIntUnsigned.fromInt(store.getValueInt(Values.MIN_UPPER_CASE.getAddress()));

			if (minUpperCase.isPresent()) {
				builder.setMinUpperCase(minUpperCase);
			}

			final PbOptional<PbIntUnsigned> minSpecial = PbIntUnsigned.fromInt(store.getValueInt(Values.MIN_SPECIAL.getAddress()));

			if (minSpecial.isPresent()) {
				builder.setMinSpecial(minSpecial);
			}

			// Read like the counts but set through the PbIntUnsigned overload, which wraps it with
			// PbDefaultable.of, so a restored value is always explicit, never default. Example:
			// options with minDigits and minSpecial set and no explicit constraintAreas, stored
			// with includeDefaults true, write 2. Restoring gives an explicit 2, which equals()
			// does not match against the original unset value.
			final PbOptional<PbIntUnsigned> constraintAreas = PbIntUnsigned.fromInt(store.getValueInt(Values.CONSTRAINT_AREAS.getAddress()));

			if (constraintAreas.isPresent()) {
				builder.setConstraintAreas(constraintAreas.get());
			}

			final PbOptional<Boolean> patterns = store.getValueBool(Values.PATTERNS.getAddress());

			if (patterns.isPresent()) {
				builder.setPatterns(patterns.get());
			}

			// The blacklist lives in its own nested store; without that store the builder keeps
			// the empty list.
			final PbOptional<PbStore> blacklistStore = store.getStore(Stores.BLACKLIST.getAddress());

			if (blacklistStore.isPresent()) {
				builder.setBlacklist(MiscPasswordPolicyBlacklistItemList.restore(blacklistStore.get()));
			}

			// Any stored string, even one equal to the default set, comes back as an explicit
			// value.
			final PbOptional<String> invalidCharacters = store.getValue(Values.INVALID_CHARACTERS.getAddress());

			if (invalidCharacters.isPresent()) {
				builder.setInvalidCharacters(invalidCharacters.get());
			}

			return builder;
		}

		private PbOptional<PbIntUnsigned> minLength;

		private PbOptional<PbIntUnsigned> maxLength;

		private PbOptional<PbIntUnsigned> minDigits;

		private PbOptional<PbIntUnsigned> minCharacters;

		private PbOptional<PbIntUnsigned> minLowerCase;

		private PbOptional<PbIntUnsigned> minUpperCase;

		private PbOptional<PbIntUnsigned> minSpecial;

		private PbDefaultable<PbIntUnsigned> constraintAreas;

		private PbDefaultable<Boolean> patterns;

		private MiscPasswordPolicyBlacklistItemList blacklist;

		private PbDefaultable<String> invalidCharacters;

		/**
		 * Fresh state: all counts and lengths absent, the three defaultable fields marked default,
		 * and the blacklist empty. Defaults are resolved only in store(), so constraintAreas
		 * follows whichever counts are set at that moment.
		 */
		private Builder() {
			this.minLength = PbOptional.empty();
			this.maxLength = PbOptional.empty();
			this.minDigits = PbOptional.empty();
			this.minCharacters = PbOptional.empty();
			this.minLowerCase = PbOptional.empty();
			this.minUpperCase = PbOptional.empty();
			this.minSpecial = PbOptional.empty();
			this.constraintAreas = PbDefaultable.getDefault();
			this.patterns = PbDefaultable.getDefault();
			this.blacklist = MiscPasswordPolicyBlacklistItemList.getEmptyInstance();
			this.invalidCharacters = PbDefaultable.getDefault();
		}

		/**
		 * Copies references, so a later setter on this builder replaces its own field without
		 * touching source.
		 */
		private Builder(final MiscPasswordPolicyOptions source) {
			PbArguments.checkNotNull(source, "source");

			this.minLength = source.minLength;
			this.maxLength = source.maxLength;
			this.minDigits = source.minDigits;
			this.minCharacters = source.minCharacters;
			this.minLowerCase = source.minLowerCase;
			this.minUpperCase = source.minUpperCase;
			this.minSpecial = source.minSpecial;
			this.constraintAreas = source.constraintAreas;
			this.patterns = source.patterns;
			this.blacklist = source.blacklist;
			this.invalidCharacters = source.invalidCharacters;
		}

		public PbOptional<PbIntUnsigned> getMinLength() {
			return this.minLength;
		}

		public Builder setMinLength(final PbOptional<PbIntUnsigned> minLength) {
			PbArguments.checkNotNull(minLength, "minLength");

			this.minLength = minLength;

			return this;
		}

		/**
		 * Wraps a concrete value as present; the optional overload above is the way to clear the
		 * field with PbOptional.empty().
		 */
		public Builder setMinLength(final PbIntUnsigned minLength) {
			return setMinLength(PbOptional.of(minLength));
		}

		/**
		 * Converts through PbIntUnsigned.valueOf, so any range check on the int happens there.
		 */
		public Builder setMinLength(final int minLength) {
			return setMinLength(PbIntUnsigned.valueOf(minLength));
		}

		public PbOptional<PbIntUnsigned> getMaxLength() {
			return this.maxLength;
		}

		public Builder setMaxLength(final PbOptional<PbIntUnsigned> maxLength) {
			PbArguments.checkNotNull(maxLength, "maxLength");

			this.maxLength = maxLength;

			return this;
		}

		public Builder setMaxLength(final PbIntUnsigned maxLength) {
			return setMaxLength(PbOptional.of(maxLength));
		}

		public Builder setMaxLength(final int maxLength) {
			return setMaxLength(PbIntUnsigned.valueOf(maxLength));
		}

		public PbOptional<PbIntUnsigned> getMinDigits() {
			return this.minDigits;
		}

		public Builder setMinDigits(final PbOptional<PbIntUnsigned> minDigits) {
			PbArguments.checkNotNull(minDigits, "minDigits");

			this.minDigits = minDigits;

			return this;
		}

		public Builder setMinDigits(final PbIntUnsigned minDigits) {
			return setMinDigits(PbOptional.of(minDigits));
		}

		public Builder setMinDigits(final int minDigits) {
			return setMinDigits(PbIntUnsigned.valueOf(minDigits));
		}

		public PbOptional<PbIntUnsigned> getMinCharacters() {
			return this.minCharacters;
		}

		public Builder setMinCharacters(final PbOptional<PbIntUnsigned> minCharacters) {
			PbArguments.checkNotNull(minCharacters, "minCharacters");

			this.minCharacters = minCharacters;

			return this;
		}

		public Builder setMinCharacters(final PbIntUnsigned minCharacters) {
			return setMinCharacters(PbOptional.of(minCharacters));
		}

		public Builder setMinCharacters(final int minCharacters) {
			return setMinCharacters(PbIntUnsigned.valueOf(minCharacters));
		}

		public PbOptional<PbIntUnsigned> getMinLowerCase() {
			return this.minLowerCase;
		}

		public Builder setMinLowerCase(final PbOptional<PbIntUnsigned> minLowerCase) {
			PbArguments.checkNotNull(minLowerCase, "minLowerCase");

			this.minLowerCase = minLowerCase;

			return this;
		}

		public Builder setMinLowerCase(final PbIntUnsigned minLowerCase) {
			return setMinLowerCase(PbOptional.of(minLowerCase));
		}

		public Builder setMinLowerCase(final int minLowerCase) {
			return setMinLowerCase(PbIntUnsigned.valueOf(minLowerCase));
		}

		public PbOptional<PbIntUnsigned> getMinUpperCase() {
			return this.minUpperCase;
		}

		public Builder setMinUpperCase(final PbOptional<PbIntUnsigned> minUpperCase) {
			PbArguments.checkNotNull(minUpperCase, "minUpperCase");

			this.minUpperCase = minUpperCase;

			return this;
		}

		public Builder setMinUpperCase(final PbIntUnsigned minUpperCase) {
			return setMinUpperCase(PbOptional.of(minUpperCase));
		}

		public Builder setMinUpperCase(final int minUpperCase) {
			return setMinUpperCase(PbIntUnsigned.valueOf(minUpperCase));
		}

		public PbOptional<PbIntUnsigned> getMinSpecial() {
			return this.minSpecial;
		}

		public Builder setMinSpecial(final PbOptional<PbIntUnsigned> minSpecial) {
			PbArguments.checkNotNull(minSpecial, "minSpecial");

			this.minSpecial = minSpecial;

			return this;
		}

		public Builder setMinSpecial(final PbIntUnsigned minSpecial) {
			return setMinSpecial(PbOptional.of(minSpecial));
		}

		public Builder setMinSpecial(final int minSpecial) {
			return setMinSpecial(PbIntUnsigned.valueOf(minSpecial));
		}

		public PbDefaultable<PbIntUnsigned> getConstraintAreas() {
			return this.constraintAreas;
		}

		/**
		 * Passing PbDefaultable.getDefault() returns the field to its derived default, the number
		 * of minimum-count fields that are set.
		 */
		public Builder setConstraintAreas(final PbDefaultable<PbIntUnsigned> constraintAreas) {
			PbArguments.checkNotNull(constraintAreas, "constraintAreas");

			this.constraintAreas = constraintAreas;

			return this;
		}

		public Builder setConstraintAreas(final PbIntUnsigned constraintAreas) {
			return setConstraintAreas(PbDefaultable.of(constraintAreas));
		}

		public Builder setConstraintAreas(final int constraintAreas) {
			return setConstraintAreas(PbIntUnsigned.valueOf(constraintAreas));
		}

		public PbDefaultable<Boolean> getPatterns() {
			return this.patterns;
		}

		public Builder setPatterns(final PbDefaultable<Boolean> patterns) {
			PbArguments.checkNotNull(patterns, "patterns");

			this.patterns = patterns;

			return this;
		}

		public Builder setPatterns(final Boolean patterns) {
			return setPatterns(PbDefaultable.of(patterns));
		}

		/**
		 * Autoboxes into the same PbDefaultable.of path as the Boolean overload.
		 */
		public Builder setPatterns(final boolean patterns) {
			return setPatterns(PbDefaultable.of(patterns));
		}

		public MiscPasswordPolicyBlacklistItemList getBlacklist() {
			return this.blacklist;
		}

		public Builder setBlacklist(final MiscPasswordPolicyBlacklistItemList blacklist) {
			PbArguments.checkNotNull(blacklist, "blacklist");

			this.blacklist = blacklist;

			return this;
		}

		public PbDefaultable<String> getInvalidCharacters() {
			return this.invalidCharacters;
		}

		/**
		 * Passing a default resets the field to the control-character set returned by
		 * getInvalidCharactersDefault().
		 */
		public Builder setInvalidCharacters(final PbDefaultable<String> invalidCharacters) {
			PbArguments.checkNotNull(invalidCharacters, "invalidCharacters");

			this.invalidCharacters = invalidCharacters;

			return this;
		}

		public Builder setInvalidCharacters(final String invalidCharacters) {
			return setInvalidCharacters(PbDefaultable.of(invalidCharacters));
		}

		public MiscPasswordPolicyOptions build() {
			return new MiscPasswordPolicyOptions(this);
		}

		/**
		 * Builds a snapshot first, so the output matches what build() would return right now.
		 */
		public PbStore store(final boolean includeDefaults) {
			return build().store(includeDefaults);
		}

		/**
		 * Hash, equality and text all build a fresh snapshot on each call. Two builders are equal
		 * exactly when their current contents would build equal options. Because the builder is
		 * mutable, its hash changes after any setter, which matters if it is kept in a hash-based
		 * collection.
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

			final Builder other = (Builder)obj;

			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Key for the nested blacklist store, kept apart from Values because it is written with
	 * setStore and read with getStore.
	 */
	private enum Stores implements PbStoreField {

		BLACKLIST("blacklist");

		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	/**
	 * Key names for the scalar settings. store() and Builder.restore() must use the same constant
	 * for each field, or written data is not read back.
	 */
	private enum Values implements PbStoreField {

		MIN_LENGTH("minLength"),
		MAX_LENGTH("maxLength"),
		MIN_DIGITS("minDigits"),
		MIN_CHARACTERS("minCharacters"),
		MIN_LOWER_CASE("minLowerCase"),
		MIN_UPPER_CASE("minUpperCase"),
		MIN_SPECIAL("minSpecial"),
		CONSTRAINT_AREAS("constraintAreas"),
		PATTERNS("patterns"),
		INVALID_CHARACTERS("invalidCharacters");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	private static final MiscPasswordPolicyOptions DEFAULT_INSTANCE;

	private static final String INVALID_CHARACTERS_DEFAULT;

	static {
		// Built from an empty builder before INVALID_CHARACTERS_DEFAULT is assigned. This works
		// because the builder marks invalidCharacters as default instead of copying the string,
		// and store() reads the string later.
		DEFAULT_INSTANCE = new MiscPasswordPolicyOptions(Builder.newInstance());

		// by default all ASCII control characters (0-31 and DEL) are invalid
		final StringBuilder builder = new StringBuilder();

		// Appends code points 0 through 31; together with 127 below, the default string has 33
		// characters.
		for (char i = 0; i < 32; ++i) {
			builder.append(i);
		}

		builder.append((char)127);

		INVALID_CHARACTERS_DEFAULT = builder.toString();
	}

	public static MiscPasswordPolicyOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static MiscPasswordPolicyOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Counts how many of the five minimum-count settings are present, ignoring their values and
	 * the length limits. Example: with minDigits=1 and minUpperCase=3 set and the rest absent, the
	 * sum is 1+0+0+1+0 = 2. With none set it is 0.
	 */
	public static PbIntUnsigned getConstraintAreasDefault(final PbOptional<PbIntUnsigned> minDigits, final PbOptional<PbIntUnsigned> minCharacters, final PbOptional<PbIntUnsigned> minLowerCase, final PbOptional<PbIntUnsigned> minUpperCase, final PbOptional<PbIntUnsigned> minSpecial) {
		PbArguments.checkNotNull(minDigits, "minDigits");
		PbArguments.checkNotNull(minCharacters, "minCharacters");
		PbArguments.checkNotNull(minLowerCase, "minLowerCase");
		PbArguments.checkNotNull(minUpperCase, "minUpperCase");
		PbArguments.checkNotNull(minSpecial, "minSpecial");

		return PbIntUnsigned.valueOf((minDigits.isPresent() ? 1 : 0) + (minCharacters.isPresent() ? 1 : 0) + (minLowerCase.isPresent() ? 1 : 0) + (minUpperCase.isPresent() ? 1 : 0) + (minSpecial.isPresent() ? 1 : 0));
	}

	/**
	 * Resolved value for an unset patterns field when storing with includeDefaults.
	 */
	public static boolean getPatternsDefault() {
		return false;
	}

	public static String getInvalidCharactersDefault() {
		return INVALID_CHARACTERS_DEFAULT;
	}

	private final PbOptional<PbIntUnsigned> minLength;

	private final PbOptional<PbIntUnsigned> maxLength;

	private final PbOptional<PbIntUnsigned> minDigits;

	private final PbOptional<PbIntUnsigned> minCharacters;

	private final PbOptional<PbIntUnsigned> minLowerCase;

	private final PbOptional<PbIntUnsigned> minUpperCase;

	private final PbOptional<PbIntUnsigned> minSpecial;

	private final PbDefaultable<PbIntUnsigned> constraintAreas;

	private final PbDefaultable<Boolean> patterns;

	private final MiscPasswordPolicyBlacklistItemList blacklist;

	private final PbDefaultable<String> invalidCharacters;

	/**
	 * Cached hash, where 0 means not computed yet, so a hash that really is 0 is recomputed on
	 * every call. The field is not volatile, but every thread computes the same value from the
	 * final fields.
	 */
	private int hash;

	private MiscPasswordPolicyOptions(final Builder builder) {
		super();

		PbArguments.checkNotNull(builder, "builder");

		this.minLength = builder.minLength;
		this.maxLength = builder.maxLength;
		this.minDigits = builder.minDigits;
		this.minCharacters = builder.minCharacters;
		this.minLowerCase = builder.minLowerCase;
		this.minUpperCase = builder.minUpperCase;
		this.minSpecial = builder.minSpecial;
		this.constraintAreas = builder.constraintAreas;
		this.patterns = builder.patterns;
		this.blacklist = builder.blacklist;
		this.invalidCharacters = builder.invalidCharacters;
	}

	public PbOptional<PbIntUnsigned> getMinLength() {
		return this.minLength;
	}

	public PbOptional<PbIntUnsigned> getMaxLength() {
		return this.maxLength;
	}

	public PbOptional<PbIntUnsigned> getMinDigits() {
		return this.minDigits;
	}

	public PbOptional<PbIntUnsigned> getMinCharacters() {
		return this.minCharacters;
	}

	public PbOptional<PbIntUnsigned> getMinLowerCase() {
		return this.minLowerCase;
	}

	public PbOptional<PbIntUnsigned> getMinUpperCase() {
		return this.minUpperCase;
	}

	public PbOptional<PbIntUnsigned> getMinSpecial() {
		return this.minSpecial;
	}

	public PbDefaultable<PbIntUnsigned> getConstraintAreas() {
		return this.constraintAreas;
	}

	public PbDefaultable<Boolean> getPatterns() {
		return this.patterns;
	}

	public MiscPasswordPolicyBlacklistItemList getBlacklist() {
		return this.blacklist;
	}

	public PbDefaultable<String> getInvalidCharacters() {
		return this.invalidCharacters;
	}

	/**
	 * Optional fields are written only when present, whatever includeDefaults says. Defaultable
	 * fields are written when explicitly set, or, with includeDefaults, as their resolved default.
	 * The blacklist is always written as a nested store, and includeDefaults is passed on to it.
	 */
	public PbStore store(final boolean includeDefaults) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		if (this.minLength.isPresent()) {
			storeBuilder.setValueInt(Values.MIN_LENGTH.getAddress(), this.minLength.get().intValue());
		}

		if (this.maxLength.isPresent()) {
			storeBuilder.setValueInt(Values.MAX_LENGTH.getAddress(), this.maxLength.get().intValue());
		}

		if (this.minDigits.isPresent()) {
			storeBuilder.setValueInt(Values.MIN_DIGITS.getAddress(), this.minDigits.get().intValue());
		}

		if (this.minCharacters.isPresent()) {
			storeBuilder.setValueInt(Values.MIN_CHARACTERS.getAddress(), this.minCharacters.get().intValue());
		}

		if (this.minLowerCase.isPresent()) {
			storeBuilder.setValueInt(Values.MIN_LOWER_CASE.getAddress(), this.minLowerCase.get().intValue());
		}

		if (this.minUpperCase.isPresent()) {
			storeBuilder.setValueInt(Values.MIN_UPPER_CASE.getAddress(), this.minUpperCase.get().intValue());
		}

		if (this.minSpecial.isPresent()) {
			storeBuilder.setValueInt(Values.MIN_SPECIAL.getAddress(), this.minSpecial.get().intValue());
		}

		// The default is derived from the current counts. With includeDefaults and no explicit
		// value, options with three minimum-count fields set write 3.
		if (!this.constraintAreas.isDefault() || includeDefaults) {
			storeBuilder.setValueInt(Values.CONSTRAINT_AREAS.getAddress(), this.constraintAreas.orDefault(getConstraintAreasDefault(this.minDigits, this.minCharacters, this.minLowerCase, this.minUpperCase, this.minSpecial)).intValue());
		}

		if (!this.patterns.isDefault() || includeDefaults) {
			storeBuilder.setValueBool(Values.PATTERNS.getAddress(), this.patterns.orDefault(getPatternsDefault()).booleanValue());
		}

		storeBuilder.setStore(Stores.BLACKLIST.getAddress(), this.blacklist.store(includeDefaults));

		if (!this.invalidCharacters.isDefault() || includeDefaults) {
			storeBuilder.setValue(Values.INVALID_CHARACTERS.getAddress(), this.invalidCharacters.orDefault(getInvalidCharactersDefault()));
		}

		return storeBuilder.build();
	}

	/**
	 * Starts a builder holding this instance's values, as the way to make a modified copy.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = this.hash;

		// Folds all eleven fields with factor 31. Every field that equals() compares must take
		// part here, or equal objects could hash differently.
		if (result == 0) {
			final int prime = 31;

			result = 1;
			result = prime * result + this.minLength.hashCode();
			result = prime * result + this.maxLength.hashCode();
			result = prime * result + this.minDigits.hashCode();
			result = prime * result + this.minCharacters.hashCode();
			result = prime * result + this.minLowerCase.hashCode();
			result = prime * result + this.minUpperCase.hashCode();
			result = prime * result + this.minSpecial.hashCode();
			result = prime * result + this.constraintAreas.hashCode();
			result = prime * result + this.patterns.hashCode();
			result = prime * result + this.blacklist.hashCode();
			result = prime * result + this.invalidCharacters.hashCode();

			this.hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof MiscPasswordPolicyOptions)) {
			return false;
		}

		final MiscPasswordPolicyOptions other = (MiscPasswordPolicyOptions)obj;

		// A shortcut that applies only when both hashes are cached and nonzero. Equal objects
		// always hash alike, so differing cached hashes prove inequality without comparing fields.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
			return false;
		}

		if (!this.minLength.equals(other.minLength)) {
			return false;
		}

		if (!this.maxLength.equals(other.maxLength)) {
			return false;
		}

		if (!this.minDigits.equals(other.minDigits)) {
			return false;
		}

		if (!this.minCharacters.equals(other.minCharacters)) {
			return false;
		}

		if (!this.minLowerCase.equals(other.minLowerCase)) {
			return false;
		}

		if (!this.minUpperCase.equals(other.minUpperCase)) {
			return false;
		}

		if (!this.minSpecial.equals(other.minSpecial)) {
			return false;
		}

		// Compares the defaultable wrappers, not resolved values, so an explicit value equal to
		// the default still differs from an unset one.
		if (!this.constraintAreas.equals(other.constraintAreas)) {
			return false;
		}

		if (!this.patterns.equals(other.patterns)) {
			return false;
		}

		if (!this.blacklist.equals(other.blacklist)) {
			return false;
		}

		return this.invalidCharacters.equals(other.invalidCharacters);
	}

	@Override
	public String toString() {
		// Uses store(false), so the text shows only present or explicitly set values plus the
		// blacklist's own output.
		return store(false).toString();
	}
}
