/*
 * Holds one password policy in final fields: length bounds, per-class minimum counts, a
 * constraint-area count and a patterns flag that may stay at their defaults, a blacklist, a flag
 * to add the username to that blacklist, and optional invalid characters. Instances come only from
 * the nested Builder, which starts empty, copies a policy or restores one from a PbStore. store
 * writes the policy back to a PbStore, using the addresses held by Values and Stores. toJni turns
 * the policy into MiscPasswordPolicyOptions, and hashCode caches its result for equals to reuse.
 */
package de.galberex.anfe.password_policy;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.misc.password.MiscPasswordPolicyBlacklistItem;
import de.galberex.xzwo.misc.password.MiscPasswordPolicyBlacklistItemList;
import de.galberex.xzwo.misc.password.MiscPasswordPolicyOptions;

public final class PasswordPolicy {

	/**
	 * Built from a fresh Builder, so every count is empty, constraintAreas, patterns and
	 * invalidCharacters are at their defaults, the blacklist is the empty instance and the
	 * username flag is false.
	 */
	private static final PasswordPolicy DEFAULT_INSTANCE = new PasswordPolicy(Builder.newInstance());

	public static PasswordPolicy getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Entries missing from the store keep the builder's starting values, so an empty store yields
	 * a policy equal to the default instance.
	 */
	public static PasswordPolicy restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * The default constraint-area count is computed from whichever minimum counts are present, so
	 * it can differ between policies; store passes this policy's own counts when it has to resolve
	 * a defaulted value.
	 */
	public static PbIntUnsigned getConstraintAreasDefault(PbOptional<PbIntUnsigned> minDigits, PbOptional<PbIntUnsigned> minCharacters,
			PbOptional<PbIntUnsigned> minLowerCase, PbOptional<PbIntUnsigned> minUpperCase, PbOptional<PbIntUnsigned> minSpecial) {
		return MiscPasswordPolicyOptions.getConstraintAreasDefault(minDigits, minCharacters, minLowerCase, minUpperCase,
				minSpecial);
	}

	public static boolean getPatternsDefault() {
		return MiscPasswordPolicyOptions.getPatternsDefault();
	}

	public static PasswordPolicyInvalidCharacters getInvalidCharactersDefault() {
		return PasswordPolicyInvalidCharacters.getDefaultInstance();
	}

	/**
	 * An empty optional means the count is not set; store then writes no entry for it and toJni
	 * passes it on as empty.
	 */
	private final PbOptional<PbIntUnsigned> minLength;
	private final PbOptional<PbIntUnsigned> maxLength;
	private final PbOptional<PbIntUnsigned> minDigits;
	private final PbOptional<PbIntUnsigned> minCharacters;
	private final PbOptional<PbIntUnsigned> minLowerCase;
	private final PbOptional<PbIntUnsigned> minUpperCase;
	private final PbOptional<PbIntUnsigned> minSpecial;
	/**
	 * A default here is kept as a default and only resolved in store, and only when
	 * includeDefaults is true.
	 */
	private final PbDefaultable<PbIntUnsigned> constraintAreas;
	private final PbDefaultable<Boolean> patterns;
	private final MiscPasswordPolicyBlacklistItemList blacklist;
	private final boolean addUsernameToBlacklist;
	private final PbDefaultable<PasswordPolicyInvalidCharacters> invalidCharacters;
	/**
	 * Lazy cache for hashCode, where 0 means not computed yet; a policy whose real hash is 0
	 * recomputes it on every call.
	 */
	private int hash;

	/**
	 * Takes the builder's current references; later setter calls replace the builder's fields and
	 * so do not reach this instance.
	 */
	private PasswordPolicy(Builder builder) {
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
		this.addUsernameToBlacklist = builder.addUsernameToBlacklist;
		this.invalidCharacters = builder.invalidCharacters;
	}

	public PbOptional<PbIntUnsigned> getMinLength() {
		return minLength;
	}

	public PbOptional<PbIntUnsigned> getMaxLength() {
		return maxLength;
	}

	public PbOptional<PbIntUnsigned> getMinDigits() {
		return minDigits;
	}

	public PbOptional<PbIntUnsigned> getMinCharacters() {
		return minCharacters;
	}

	public PbOptional<PbIntUnsigned> getMinLowerCase() {
		return minLowerCase;
	}

	public PbOptional<PbIntUnsigned> getMinUpperCase() {
		return minUpperCase;
	}

	public PbOptional<PbIntUnsigned> getMinSpecial() {
		return minSpecial;
	}

	public PbDefaultable<PbIntUnsigned> getConstraintAreas() {
		return constraintAreas;
	}

	public PbDefaultable<Boolean> getPatterns() {
		return patterns;
	}

	public MiscPasswordPolicyBlacklistItemList getBlacklist() {
		return blacklist;
	}

	public boolean isAddUsernameToBlacklist() {
		return addUsernameToBlacklist;
	}

	public PbDefaultable<PasswordPolicyInvalidCharacters> getInvalidCharacters() {
		return invalidCharacters;
	}

	/**
	 * Counts are written only when present; constraintAreas, patterns and invalidCharacters are
	 * written when set explicitly, or in resolved default form when includeDefaults is true. The
	 * blacklist and the username flag are always written, so store(false) on the default instance
	 * gives just those two entries.
	 */
	public PbStore store(boolean includeDefaults) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (minLength.isPresent()) {
			storeBuilder.setValueInt(Values.MIN_LENGTH.getAddress(), minLength.get().intValue());
		}
		if (maxLength.isPresent()) {
			storeBuilder.setValueInt(Values.MAX_LENGTH.getAddress(), maxLength.get().intValue());
		}
		if (minDigits.isPresent()) {
			storeBuilder.setValueInt(Values.MIN_DIGITS.getAddress(), minDigits.get().intValue());
		}
		if (minCharacters.isPresent()) {
			storeBuilder.setValueInt(Values.MIN_CHARACTERS.getAddress(), minCharacters.get().intValue());
		}
		if (minLowerCase.isPresent()) {
			storeBuilder.setValueInt(Values.MIN_LOWER_CASE.getAddress(), minLowerCase.get().intValue());
		}
		if (minUpperCase.isPresent()) {
			storeBuilder.setValueInt(Values.MIN_UPPER_CASE.getAddress(), minUpperCase.get().intValue());
		}
		if (minSpecial.isPresent()) {
			storeBuilder.setValueInt(Values.MIN_SPECIAL.getAddress(), minSpecial.get().intValue());
		}
		if (!constraintAreas.isDefault() || includeDefaults) {
			// orDefault returns the explicit value if there is one, otherwise the default derived
			// from the current counts.
			storeBuilder.setValueInt(Values.CONSTRAINT_AREAS.getAddress(), constraintAreas.orDefault(
					getConstraintAreasDefault(minDigits, minCharacters, minLowerCase, minUpperCase, minSpecial))
							.intValue());
		}
		if (!patterns.isDefault() || includeDefaults) {
			storeBuilder.setValueBool(Values.PATTERNS.getAddress(), patterns.orDefault(getPatternsDefault()));
		}
		// The blacklist is nested as its own store and receives the same includeDefaults choice.
		storeBuilder.setStore(Stores.BLACKLIST.getAddress(), blacklist.store(includeDefaults));
		storeBuilder.setValueBool(Values.ADD_USERNAME_TO_BLACKLIST.getAddress(), addUsernameToBlacklist);
		if (!invalidCharacters.isDefault() || includeDefaults) {
			storeBuilder.setStore(Stores.INVALID_CHARACTERS.getAddress(),
					invalidCharacters.orDefault(getInvalidCharactersDefault()).store());
		}
		return storeBuilder.build();
	}

	/**
	 * The returned builder starts from this policy's values; changing it leaves this policy as it
	 * is.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Fields are final, so two threads computing at once reach the same value and writing it
		// twice does no harm.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + minLength.hashCode();
			result = prime * result + maxLength.hashCode();
			result = prime * result + minDigits.hashCode();
			result = prime * result + minCharacters.hashCode();
			result = prime * result + minLowerCase.hashCode();
			result = prime * result + minUpperCase.hashCode();
			result = prime * result + minSpecial.hashCode();
			result = prime * result + constraintAreas.hashCode();
			result = prime * result + patterns.hashCode();
			result = prime * result + blacklist.hashCode();
			result = prime * result + Booleans.hashCode(addUsernameToBlacklist);
			result = prime * result + invalidCharacters.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PasswordPolicy)) {
			return false;
		}
		PasswordPolicy other = (PasswordPolicy) obj;
		// Two cached hashes that differ prove the policies unequal without comparing fields; if
		// either hash is still 0, the full comparison runs.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (!minLength.equals(other.minLength)) {
			return false;
		}
		if (!maxLength.equals(other.maxLength)) {
			return false;
		}
		if (!minDigits.equals(other.minDigits)) {
			return false;
		}
		if (!minCharacters.equals(other.minCharacters)) {
			return false;
		}
		if (!minLowerCase.equals(other.minLowerCase)) {
			return false;
		}
		if (!minUpperCase.equals(other.minUpperCase)) {
			return false;
		}
		if (!minSpecial.equals(other.minSpecial)) {
			return false;
		}
		if (!constraintAreas.equals(other.constraintAreas)) {
			return false;
		}
		if (!patterns.equals(other.patterns)) {
			return false;
		}
		if (!blacklist.equals(other.blacklist)) {
			return false;
		}
		if (addUsernameToBlacklist != other.addUsernameToBlacklist) {
			return false;
		}
		if (!invalidCharacters.equals(other.invalidCharacters)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Shows only explicitly set values, because defaulted fields are left out by store(false)
		// rather than resolved.
		return store(false).toString();
	}

	/**
	 * The username is appended as a case-insensitive substring blacklist item only when the flag
	 * is set and the username is present and not empty. An explicit invalid-characters value is
	 * converted by its own toJni, while a default stays a default. The username flag itself is not
	 * part of the returned options.
	 */
	public MiscPasswordPolicyOptions toJni(PbOptional<String> username) {
		// The local copy shadows the field, so the extended list goes into the options while the
		// policy's own blacklist stays unchanged.
		MiscPasswordPolicyBlacklistItemList blacklist = this.blacklist;
		if (addUsernameToBlacklist && username.isPresent() && !username.get().isEmpty()) {
			MiscPasswordPolicyBlacklistItemList.Builder blacklistBuilder = blacklist.newBuilder();
			blacklistBuilder.add(
					MiscPasswordPolicyBlacklistItem.Builder.newInstance(username.get()).setSubstring(true).setIgnoreCase(true).build());
			blacklist = blacklistBuilder.build();
		}
		PbDefaultable<String> invalidCharacters;
		// get is reached only in the else branch, that is, when an explicit value exists.
		if (this.invalidCharacters.isDefault()) {
			invalidCharacters = PbDefaultable.getDefault();
		} else {
			invalidCharacters = PbDefaultable.of(this.invalidCharacters.get().toJni());
		}
		return MiscPasswordPolicyOptions.Builder.newInstance().setMinLength(minLength).setMaxLength(maxLength)
				.setMinDigits(minDigits).setMinCharacters(minCharacters).setMinLowerCase(minLowerCase)
				.setMinUpperCase(minUpperCase).setMinSpecial(minSpecial).setConstraintAreas(constraintAreas)
				.setPatterns(patterns).setBlacklist(blacklist).setInvalidCharacters(invalidCharacters).build();
	}

	/**
	 * Mutable, setter-chained counterpart of the policy. Each setter family has overloads that
	 * wrap a raw value into PbOptional or PbDefaultable. build copies the fields without checking
	 * how they combine, for example minLength against maxLength.
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(PasswordPolicy source) {
			return new Builder(source);
		}

		/**
		 * Each entry is read on its own, and anything absent leaves the starting value of
		 * newInstance. A defaulted field that was written by store(true) comes back as an explicit
		 * value, so the restored policy then differs from the stored one in isDefault, equals and
		 * hashCode.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			// Only a present result from fromInt is applied; otherwise the field stays empty.
			PbOptional<PbIntUnsigned> minLength = PbIntUnsigned.fromInt(store.getValueInt(Values.MIN_LENGTH.getAddress()));
			if (minLength.isPresent()) {
				builder.setMinLength(minLength);
			}
			PbOptional<PbIntUnsigned> maxLength = PbIntUnsigned.fromInt(store.getValueInt(Values.MAX_LENGTH.getAddress()));
			if (maxLength.isPresent()) {
				builder.setMaxLength(maxLength);
			}
			PbOptional<PbIntUnsigned> minDigits = PbIntUnsigned.fromInt(store.getValueInt(Values.MIN_DIGITS.getAddress()));
			if (minDigits.isPresent()) {
				builder.setMinDigits(minDigits);
			}
			PbOptional<PbIntUnsigned> minCharacters = PbIntUnsigned.fromInt(store.getValueInt(Values.MIN_CHARACTERS.getAddress()));
			if (minCharacters.isPresent()) {
				builder.setMinCharacters(minCharacters);
			}
			PbOptional<PbIntUnsigned> minLowerCase = PbIntUnsigned.fromInt(store.getValueInt(Values.MIN_LOWER_CASE.getAddress()));
			if (minLowerCase.isPresent()) {
				builder.setMinLowerCase(minLowerCase);
			}
			PbOptional<PbIntUnsigned> minUpperCase = PbIntUnsigned.fromInt(store.getValueInt(Values.MIN_UPPER_CASE.getAddress()));
			if (minUpperCase.isPresent()) {
				builder.setMinUpperCase(minUpperCase);
			}
			PbOptional<PbIntUnsigned> minSpecial = PbIntUnsigned.fromInt(store.getValueInt(Values.MIN_SPECIAL.getAddress()));
			if (minSpecial.isPresent()) {
				builder.setMinSpecial(minSpecial);
			}
			PbOptional<PbIntUnsigned> constraintAreas = PbIntUnsigned.fromInt(store.getValueInt(Values.CONSTRAINT_AREAS.getAddress()));
			if (constraintAreas.isPresent()) {
				// Passing the unwrapped value makes the count explicit, not defaulted.
				builder.setConstraintAreas(constraintAreas.get());
			}
			PbOptional<Boolean> patterns = store.getValueBool(Values.PATTERNS.getAddress());
			if (patterns.isPresent()) {
				builder.setPatterns(patterns.get());
			}
			// Unlike invalidCharacters below, a failure while restoring the blacklist is not
			// caught here.
			PbOptional<PbStore> blacklistStore = store.getStore(Stores.BLACKLIST.getAddress());
			if (blacklistStore.isPresent()) {
				builder.setBlacklist(MiscPasswordPolicyBlacklistItemList.restore(blacklistStore.get()));
			}
			PbOptional<Boolean> addUsernameToBlacklist = store
					.getValueBool(Values.ADD_USERNAME_TO_BLACKLIST.getAddress());
			if (addUsernameToBlacklist.isPresent()) {
				builder.setAddUsernameToBlacklist(addUsernameToBlacklist.get());
			}
			PbOptional<PbStore> invalidCharactersStore = store.getStore(Stores.INVALID_CHARACTERS.getAddress());
			if (invalidCharactersStore.isPresent()) {
				// A nested store that cannot be restored is ignored, so invalidCharacters stays at
				// its default while every other field is still restored.
				try {
					builder.setInvalidCharacters(PasswordPolicyInvalidCharacters.restore(invalidCharactersStore.get()));
				} catch (PbRestorationException ex) {
					// NOP
				}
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
		private boolean addUsernameToBlacklist;
		private PbDefaultable<PasswordPolicyInvalidCharacters> invalidCharacters;

		/**
		 * This starting state is the one DEFAULT_INSTANCE is built from.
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
			this.addUsernameToBlacklist = false;
			this.invalidCharacters = PbDefaultable.getDefault();
		}

		/**
		 * Shares the source's field references instead of copying their contents.
		 */
		private Builder(PasswordPolicy source) {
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
			this.addUsernameToBlacklist = source.addUsernameToBlacklist;
			this.invalidCharacters = source.invalidCharacters;
		}

		public PbOptional<PbIntUnsigned> getMinLength() {
			return minLength;
		}

		/**
		 * Only this overload can clear the value, by passing PbOptional.empty(); the PbIntUnsigned
		 * and int overloads always make it present.
		 */
		public Builder setMinLength(PbOptional<PbIntUnsigned> minLength) {
			PbArguments.checkNotNull(minLength, "minLength");
			this.minLength = minLength;
			return this;
		}

		public Builder setMinLength(PbIntUnsigned minLength) {
			return setMinLength(PbOptional.of(minLength));
		}

		public Builder setMinLength(int minLength) {
			return setMinLength(PbIntUnsigned.valueOf(minLength));
		}

		public PbOptional<PbIntUnsigned> getMaxLength() {
			return maxLength;
		}

		public Builder setMaxLength(PbOptional<PbIntUnsigned> maxLength) {
			PbArguments.checkNotNull(maxLength, "maxLength");
			this.maxLength = maxLength;
			return this;
		}

		public Builder setMaxLength(PbIntUnsigned maxLength) {
			return setMaxLength(PbOptional.of(maxLength));
		}

		public Builder setMaxLength(int maxLength) {
			return setMaxLength(PbIntUnsigned.valueOf(maxLength));
		}

		public PbOptional<PbIntUnsigned> getMinDigits() {
			return minDigits;
		}

		public Builder setMinDigits(PbOptional<PbIntUnsigned> minDigits) {
			PbArguments.checkNotNull(minDigits, "minDigits");
			this.minDigits = minDigits;
			return this;
		}

		public Builder setMinDigits(PbIntUnsigned minDigits) {
			return setMinDigits(PbOptional.of(minDigits));
		}

		public Builder setMinDigits(int minDigits) {
			return setMinDigits(PbIntUnsigned.valueOf(minDigits));
		}

		public PbOptional<PbIntUnsigned> getMinCharacters() {
			return minCharacters;
		}

		public Builder setMinCharacters(PbOptional<PbIntUnsigned> minCharacters) {
			PbArguments.checkNotNull(minCharacters, "minCharacters");
			this.minCharacters = minCharacters;
			return this;
		}

		public Builder setMinCharacters(PbIntUnsigned minCharacters) {
			return setMinCharacters(PbOptional.of(minCharacters));
		}

		public Builder setMinCharacters(int minCharacters) {
			return setMinCharacters(PbIntUnsigned.valueOf(minCharacters));
		}

		public PbOptional<PbIntUnsigned> getMinLowerCase() {
			return minLowerCase;
		}

		public Builder setMinLowerCase(PbOptional<PbIntUnsigned> minLowerCase) {
			PbArguments.checkNotNull(minLowerCase, "minLowerCase");
			this.minLowerCase = minLowerCase;
			return this;
		}

		public Builder setMinLowerCase(PbIntUnsigned minLowerCase) {
			return setMinLowerCase(PbOptional.of(minLowerCase));
		}

		public Builder setMinLowerCase(int minLowerCase) {
			return setMinLowerCase(PbIntUnsigned.valueOf(minLowerCase));
		}

		public PbOptional<PbIntUnsigned> getMinUpperCase() {
			return minUpperCase;
		}

		public Builder setMinUpperCase(PbOptional<PbIntUnsigned> minUpperCase) {
			PbArguments.checkNotNull(minUpperCase, "minUpperCase");
			this.minUpperCase = minUpperCase;
			return this;
		}

		public Builder setMinUpperCase(PbIntUnsigned minUpperCase) {
			return setMinUpperCase(PbOptional.of(minUpperCase));
		}

		public Builder setMinUpperCase(int minUpperCase) {
			return setMinUpperCase(PbIntUnsigned.valueOf(minUpperCase));
		}

		public PbOptional<PbIntUnsigned> getMinSpecial() {
			return minSpecial;
		}

		public Builder setMinSpecial(PbOptional<PbIntUnsigned> minSpecial) {
			PbArguments.checkNotNull(minSpecial, "minSpecial");
			this.minSpecial = minSpecial;
			return this;
		}

		public Builder setMinSpecial(PbIntUnsigned minSpecial) {
			return setMinSpecial(PbOptional.of(minSpecial));
		}

		public Builder setMinSpecial(int minSpecial) {
			return setMinSpecial(PbIntUnsigned.valueOf(minSpecial));
		}

		public PbDefaultable<PbIntUnsigned> getConstraintAreas() {
			return constraintAreas;
		}

		/**
		 * Pass PbDefaultable.getDefault() to return to the default; the other two overloads always
		 * make the value explicit.
		 */
		public Builder setConstraintAreas(PbDefaultable<PbIntUnsigned> constraintAreas) {
			PbArguments.checkNotNull(constraintAreas, "constraintAreas");
			this.constraintAreas = constraintAreas;
			return this;
		}

		public Builder setConstraintAreas(PbIntUnsigned constraintAreas) {
			return setConstraintAreas(PbDefaultable.of(constraintAreas));
		}

		public Builder setConstraintAreas(int constraintAreas) {
			return setConstraintAreas(PbIntUnsigned.valueOf(constraintAreas));
		}

		public PbDefaultable<Boolean> getPatterns() {
			return patterns;
		}

		/**
		 * Only this overload can put patterns back to default; both the boxed and the primitive
		 * overloads set an explicit value.
		 */
		public Builder setPatterns(PbDefaultable<Boolean> patterns) {
			PbArguments.checkNotNull(patterns, "patterns");
			this.patterns = patterns;
			return this;
		}

		public Builder setPatterns(Boolean patterns) {
			return setPatterns(PbDefaultable.of(patterns));
		}

		public Builder setPatterns(boolean patterns) {
			return setPatterns(PbDefaultable.of(patterns));
		}

		public MiscPasswordPolicyBlacklistItemList getBlacklist() {
			return blacklist;
		}

		public Builder setBlacklist(MiscPasswordPolicyBlacklistItemList blacklist) {
			PbArguments.checkNotNull(blacklist, "blacklist");
			this.blacklist = blacklist;
			return this;
		}

		public boolean isAddUsernameToBlacklist() {
			return addUsernameToBlacklist;
		}

		public Builder setAddUsernameToBlacklist(boolean addUsernameToBlacklist) {
			PbArguments.checkNotNull(addUsernameToBlacklist, "addUsernameToBlacklist");
			this.addUsernameToBlacklist = addUsernameToBlacklist;
			return this;
		}

		public PbDefaultable<PasswordPolicyInvalidCharacters> getInvalidCharacters() {
			return invalidCharacters;
		}

		/**
		 * Use this overload with PbDefaultable.getDefault() to drop explicit invalid characters;
		 * the single-value overload always sets one.
		 */
		public Builder setInvalidCharacters(PbDefaultable<PasswordPolicyInvalidCharacters> invalidCharacters) {
			PbArguments.checkNotNull(invalidCharacters, "invalidCharacters");
			this.invalidCharacters = invalidCharacters;
			return this;
		}

		public Builder setInvalidCharacters(PasswordPolicyInvalidCharacters invalidCharacters) {
			return setInvalidCharacters(PbDefaultable.of(invalidCharacters));
		}

		/**
		 * Each call creates a new policy, so the builder can be changed and built again without
		 * affecting earlier results.
		 */
		public PasswordPolicy build() {
			return new PasswordPolicy(this);
		}

		/**
		 * Like hashCode, equals and toString below, this builds a new policy on each call; two
		 * builders are equal exactly when the policies they would build are equal.
		 */
		public PbStore store(boolean includeDefaults) {
			return build().store(includeDefaults);
		}

		@Override
		public int hashCode() {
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
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Keys of scalar entries in the policy's PbStore; restore reads by these names, so renaming
	 * one stops stores written under the old name from being read.
	 */
	private static enum Values implements PbStoreField {
		MIN_LENGTH("minLength"),
		MAX_LENGTH("maxLength"),
		MIN_DIGITS("minDigits"),
		MIN_CHARACTERS("minCharacters"),
		MIN_LOWER_CASE("minLowerCase"),
		MIN_UPPER_CASE("minUpperCase"),
		MIN_SPECIAL("minSpecial"),
		CONSTRAINT_AREAS("constraintAreas"),
		PATTERNS("patterns"),
		ADD_USERNAME_TO_BLACKLIST("addUsernameToBlacklist");

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Keys of nested stores, one each for the blacklist and the invalid characters.
	 */
	private static enum Stores implements PbStoreField {
		BLACKLIST("blacklist"),
		INVALID_CHARACTERS("invalidCharacters");

		private final PbStoreAddress address;

		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
