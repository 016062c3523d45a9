package de.galberex.anfe.password_policy;

import de.galberex.base.Arguments;
import de.galberex.base.Booleans;
import de.galberex.base.Count;
import de.galberex.base.Defaultable;
import de.galberex.base.Optional;
import de.galberex.base.PbRestorationException;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.misc.password.MiscPasswordPolicyBlacklistItem;
import de.galberex.xzwo.misc.password.MiscPasswordPolicyBlacklistItemList;
import de.galberex.xzwo.misc.password.MiscPasswordPolicyOptions;

/**
 * Immutable password policy. Unset minimums stay empty and defaultable settings stay default, so
 * they can be told apart from explicit values when stored or handed to the native layer.
 */
public final class PasswordPolicy {

	/**
	 * Built from an untouched builder: every minimum empty, every defaultable setting default, an
	 * empty blacklist and no username entry.
	 */
	private static final PasswordPolicy DEFAULT_INSTANCE = new PasswordPolicy(Builder.newInstance());

	public static PasswordPolicy getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Unreadable invalid-characters data is dropped during restoration, so this returns a policy
	 * with that setting left default instead of failing.
	 */
	public static PasswordPolicy restore(Store store) {
		return Builder.restore(store).build();
	}

	/**
	 * The default constraint-area count depends on which minimums are set, so callers must pass
	 * the same minimums the policy holds to get the value it would use.
	 */
	public static Count getConstraintAreasDefault(Optional<Count> minDigits, Optional<Count> minCharacters,
			Optional<Count> minLowerCase, Optional<Count> minUpperCase, Optional<Count> minSpecial) {
		return MiscPasswordPolicyOptions.getConstraintAreasDefault(minDigits, minCharacters, minLowerCase, minUpperCase,
				minSpecial);
	}

	public static boolean getPatternsDefault() {
		return MiscPasswordPolicyOptions.getPatternsDefault();
	}

	public static PasswordPolicyInvalidCharacters getInvalidCharactersDefault() {
		return PasswordPolicyInvalidCharacters.getDefaultInstance();
	}

	private final Optional<Count> minLength;
	private final Optional<Count> maxLength;
	private final Optional<Count> minDigits;
	private final Optional<Count> minCharacters;
	private final Optional<Count> minLowerCase;
	private final Optional<Count> minUpperCase;
	private final Optional<Count> minSpecial;
	private final Defaultable<Count> constraintAreas;
	private final Defaultable<Boolean> patterns;
	private final MiscPasswordPolicyBlacklistItemList blacklist;
	private final boolean addUsernameToBlacklist;
	private final Defaultable<PasswordPolicyInvalidCharacters> invalidCharacters;
	/**
	 * Lazily cached hash; zero means not yet computed. Fields are final, so the cached value never
	 * goes stale.
	 */
	private int hash;

	private PasswordPolicy(Builder builder) {
		Arguments.checkNotNull(builder, "builder");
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

	public Optional<Count> getMinLength() {
		return minLength;
	}

	public Optional<Count> getMaxLength() {
		return maxLength;
	}

	public Optional<Count> getMinDigits() {
		return minDigits;
	}

	public Optional<Count> getMinCharacters() {
		return minCharacters;
	}

	public Optional<Count> getMinLowerCase() {
		return minLowerCase;
	}

	public Optional<Count> getMinUpperCase() {
		return minUpperCase;
	}

	public Optional<Count> getMinSpecial() {
		return minSpecial;
	}

	public Defaultable<Count> getConstraintAreas() {
		return constraintAreas;
	}

	public Defaultable<Boolean> getPatterns() {
		return patterns;
	}

	public MiscPasswordPolicyBlacklistItemList getBlacklist() {
		return blacklist;
	}

	public boolean isAddUsernameToBlacklist() {
		return addUsernameToBlacklist;
	}

	public Defaultable<PasswordPolicyInvalidCharacters> getInvalidCharacters() {
		return invalidCharacters;
	}

	/**
	 * With includeDefaults false, only explicitly set values are written, so restore gives back a
	 * policy that equals this one. With true, defaults are resolved and written as if they were
	 * explicit, and a restored copy then no longer equals the original.
	 */
	public Store store(boolean includeDefaults) {
		Store.Builder storeBuilder = Store.Builder.newInstance();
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
		// The default is computed from the current minimums at store time. A policy stored with
		// defaults included and later restored has that number fixed, even if minimums change
		// afterwards.
		if (!constraintAreas.isDefault() || includeDefaults) {
			storeBuilder.setValueInt(Values.CONSTRAINT_AREAS.getAddress(), constraintAreas.orDefault(
					getConstraintAreasDefault(minDigits, minCharacters, minLowerCase, minUpperCase, minSpecial))
							.intValue());
		}
		if (!patterns.isDefault() || includeDefaults) {
			storeBuilder.setValueBool(Values.PATTERNS.getAddress(), patterns.orDefault(getPatternsDefault()));
		}
		// The blacklist and the username flag are always written, since they have no default
		// marker of their own.
		storeBuilder.setStore(Stores.BLACKLIST.getAddress(), blacklist.store(includeDefaults));
		storeBuilder.setValueBool(Values.ADD_USERNAME_TO_BLACKLIST.getAddress(), addUsernameToBlacklist);
		if (!invalidCharacters.isDefault() || includeDefaults) {
			storeBuilder.setStore(Stores.INVALID_CHARACTERS.getAddress(),
					invalidCharacters.orDefault(getInvalidCharactersDefault()).store());
		}
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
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
		// A quick reject that uses cached hashes only when both sides have already computed one.
		// Zero means unknown and never decides the result.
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
		return store(false).toString();
	}

	/**
	 * The username is added only to the blacklist sent in this call, as a case-insensitive
	 * substring entry. The stored policy keeps its blacklist unchanged. An empty username, or a
	 * false flag, leaves the blacklist as stored.
	 */
	public MiscPasswordPolicyOptions toJni(Optional<String> username) {
		MiscPasswordPolicyBlacklistItemList blacklist = this.blacklist;
		if (addUsernameToBlacklist && username.isPresent()) {
			MiscPasswordPolicyBlacklistItemList.Builder blacklistBuilder = blacklist.newBuilder();
			blacklistBuilder.add(
					MiscPasswordPolicyBlacklistItem.Builder.newInstance(username.get()).setSubstring(true).setIgnoreCase(true).build());
			blacklist = blacklistBuilder.build();
		}
		Defaultable<String> invalidCharacters;
		// A default invalid-characters setting is passed on still marked as default, so the native
		// side applies its own default rather than receiving a resolved value from this side.
		if (this.invalidCharacters.isDefault()) {
			invalidCharacters = Defaultable.getDefault();
		} else {
			invalidCharacters = Defaultable.of(this.invalidCharacters.get().toJni());
		}
		return MiscPasswordPolicyOptions.Builder.newInstance().setMinLength(minLength).setMaxLength(maxLength)
				.setMinDigits(minDigits).setMinCharacters(minCharacters).setMinLowerCase(minLowerCase)
				.setMinUpperCase(minUpperCase).setMinSpecial(minSpecial).setConstraintAreas(constraintAreas)
				.setPatterns(patterns).setBlacklist(blacklist).setInvalidCharacters(invalidCharacters).build();
	}

	/**
	 * Mutable builder. Every setter rejects null and returns this for chaining. Builders can be
	 * copied from a policy and compared by the policy they would build.
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(PasswordPolicy source) {
			return new Builder(source);
		}

		/**
		 * Each field is set only if present in the store, so anything absent keeps the value a new
		 * builder starts with.
		 */
		public static Builder restore(Store store) {
			Arguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			// Count.fromInt yields an empty result for values it does not accept, so such stored
			// values end up as not set rather than causing an error.
			Optional<Count> minLength = Count.fromInt(store.getValueInt(Values.MIN_LENGTH.getAddress()));
			if (minLength.isPresent()) {
				builder.setMinLength(minLength);
			}
			Optional<Count> maxLength = Count.fromInt(store.getValueInt(Values.MAX_LENGTH.getAddress()));
			if (maxLength.isPresent()) {
				builder.setMaxLength(maxLength);
			}
			Optional<Count> minDigits = Count.fromInt(store.getValueInt(Values.MIN_DIGITS.getAddress()));
			if (minDigits.isPresent()) {
				builder.setMinDigits(minDigits);
			}
			Optional<Count> minCharacters = Count.fromInt(store.getValueInt(Values.MIN_CHARACTERS.getAddress()));
			if (minCharacters.isPresent()) {
				builder.setMinCharacters(minCharacters);
			}
			Optional<Count> minLowerCase = Count.fromInt(store.getValueInt(Values.MIN_LOWER_CASE.getAddress()));
			if (minLowerCase.isPresent()) {
				builder.setMinLowerCase(minLowerCase);
			}
			Optional<Count> minUpperCase = Count.fromInt(store.getValueInt(Values.MIN_UPPER_CASE.getAddress()));
			if (minUpperCase.isPresent()) {
				builder.setMinUpperCase(minUpperCase);
			}
			Optional<Count> minSpecial = Count.fromInt(store.getValueInt(Values.MIN_SPECIAL.getAddress()));
			if (minSpecial.isPresent()) {
				builder.setMinSpecial(minSpecial);
			}
			// A stored constraint-area count becomes explicit, not default, even if it was written
			// only because includeDefaults was set.
			Optional<Count> constraintAreas = Count.fromInt(store.getValueInt(Values.CONSTRAINT_AREAS.getAddress()));
			if (constraintAreas.isPresent()) {
				builder.setConstraintAreas(constraintAreas.get());
			}
			Optional<Boolean> patterns = store.getValueBool(Values.PATTERNS.getAddress());
			if (patterns.isPresent()) {
				builder.setPatterns(patterns.get());
			}
			Optional<Store> blacklistStore = store.getStore(Stores.BLACKLIST.getAddress());
			if (blacklistStore.isPresent()) {
				builder.setBlacklist(MiscPasswordPolicyBlacklistItemList.restore(blacklistStore.get()));
			}
			Optional<Boolean> addUsernameToBlacklist = store
					.getValueBool(Values.ADD_USERNAME_TO_BLACKLIST.getAddress());
			if (addUsernameToBlacklist.isPresent()) {
				builder.setAddUsernameToBlacklist(addUsernameToBlacklist.get());
			}
			Optional<Store> invalidCharactersStore = store.getStore(Stores.INVALID_CHARACTERS.getAddress());
			if (invalidCharactersStore.isPresent()) {
				// A malformed invalid-characters entry is ignored and the setting stays default,
				// so the rest of the policy can still be restored.
				try {
					builder.setInvalidCharacters(PasswordPolicyInvalidCharacters.restore(invalidCharactersStore.get()));
				} catch (PbRestorationException ex) {
					// NOP
				}
			}
			return builder;
		}

		private Optional<Count> minLength;
		private Optional<Count> maxLength;
		private Optional<Count> minDigits;
		private Optional<Count> minCharacters;
		private Optional<Count> minLowerCase;
		private Optional<Count> minUpperCase;
		private Optional<Count> minSpecial;
		private Defaultable<Count> constraintAreas;
		private Defaultable<Boolean> patterns;
		private MiscPasswordPolicyBlacklistItemList blacklist;
		private boolean addUsernameToBlacklist;
		private Defaultable<PasswordPolicyInvalidCharacters> invalidCharacters;

		private Builder() {
			this.minLength = Optional.empty();
			this.maxLength = Optional.empty();
			this.minDigits = Optional.empty();
			this.minCharacters = Optional.empty();
			this.minLowerCase = Optional.empty();
			this.minUpperCase = Optional.empty();
			this.minSpecial = Optional.empty();
			this.constraintAreas = Defaultable.getDefault();
			this.patterns = Defaultable.getDefault();
			this.blacklist = MiscPasswordPolicyBlacklistItemList.getEmptyInstance();
			this.addUsernameToBlacklist = false;
			this.invalidCharacters = Defaultable.getDefault();
		}

		private Builder(PasswordPolicy source) {
			Arguments.checkNotNull(source, "source");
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

		public Optional<Count> getMinLength() {
			return minLength;
		}

		public Builder setMinLength(Optional<Count> minLength) {
			Arguments.checkNotNull(minLength, "minLength");
			this.minLength = minLength;
			return this;
		}

		public Builder setMinLength(Count minLength) {
			return setMinLength(Optional.of(minLength));
		}

		public Builder setMinLength(int minLength) {
			return setMinLength(Count.valueOf(minLength));
		}

		public Optional<Count> getMaxLength() {
			return maxLength;
		}

		public Builder setMaxLength(Optional<Count> maxLength) {
			Arguments.checkNotNull(maxLength, "maxLength");
			this.maxLength = maxLength;
			return this;
		}

		public Builder setMaxLength(Count maxLength) {
			return setMaxLength(Optional.of(maxLength));
		}

		public Builder setMaxLength(int maxLength) {
			return setMaxLength(Count.valueOf(maxLength));
		}

		public Optional<Count> getMinDigits() {
			return minDigits;
		}

		public Builder setMinDigits(Optional<Count> minDigits) {
			Arguments.checkNotNull(minDigits, "minDigits");
			this.minDigits = minDigits;
			return this;
		}

		public Builder setMinDigits(Count minDigits) {
			return setMinDigits(Optional.of(minDigits));
		}

		public Builder setMinDigits(int minDigits) {
			return setMinDigits(Count.valueOf(minDigits));
		}

		public Optional<Count> getMinCharacters() {
			return minCharacters;
		}

		public Builder setMinCharacters(Optional<Count> minCharacters) {
			Arguments.checkNotNull(minCharacters, "minCharacters");
			this.minCharacters = minCharacters;
			return this;
		}

		public Builder setMinCharacters(Count minCharacters) {
			return setMinCharacters(Optional.of(minCharacters));
		}

		public Builder setMinCharacters(int minCharacters) {
			return setMinCharacters(Count.valueOf(minCharacters));
		}

		public Optional<Count> getMinLowerCase() {
			return minLowerCase;
		}

		public Builder setMinLowerCase(Optional<Count> minLowerCase) {
			Arguments.checkNotNull(minLowerCase, "minLowerCase");
			this.minLowerCase = minLowerCase;
			return this;
		}

		public Builder setMinLowerCase(Count minLowerCase) {
			return setMinLowerCase(Optional.of(minLowerCase));
		}

		public Builder setMinLowerCase(int minLowerCase) {
			return setMinLowerCase(Count.valueOf(minLowerCase));
		}

		public Optional<Count> getMinUpperCase() {
			return minUpperCase;
		}

		public Builder setMinUpperCase(Optional<Count> minUpperCase) {
			Arguments.checkNotNull(minUpperCase, "minUpperCase");
			this.minUpperCase = minUpperCase;
			return this;
		}

		public Builder setMinUpperCase(Count minUpperCase) {
			return setMinUpperCase(Optional.of(minUpperCase));
		}

		public Builder setMinUpperCase(int minUpperCase) {
			return setMinUpperCase(Count.valueOf(minUpperCase));
		}

		public Optional<Count> getMinSpecial() {
			return minSpecial;
		}

		public Builder setMinSpecial(Optional<Count> minSpecial) {
			Arguments.checkNotNull(minSpecial, "minSpecial");
			this.minSpecial = minSpecial;
			return this;
		}

		public Builder setMinSpecial(Count minSpecial) {
			return setMinSpecial(Optional.of(minSpecial));
		}

		public Builder setMinSpecial(int minSpecial) {
			return setMinSpecial(Count.valueOf(minSpecial));
		}

		public Defaultable<Count> getConstraintAreas() {
			return constraintAreas;
		}

		public Builder setConstraintAreas(Defaultable<Count> constraintAreas) {
			Arguments.checkNotNull(constraintAreas, "constraintAreas");
			this.constraintAreas = constraintAreas;
			return this;
		}

		public Builder setConstraintAreas(Count constraintAreas) {
			return setConstraintAreas(Defaultable.of(constraintAreas));
		}

		public Builder setConstraintAreas(int constraintAreas) {
			return setConstraintAreas(Count.valueOf(constraintAreas));
		}

		public Defaultable<Boolean> getPatterns() {
			return patterns;
		}

		public Builder setPatterns(Defaultable<Boolean> patterns) {
			Arguments.checkNotNull(patterns, "patterns");
			this.patterns = patterns;
			return this;
		}

		public Builder setPatterns(Boolean patterns) {
			return setPatterns(Defaultable.of(patterns));
		}

		public Builder setPatterns(boolean patterns) {
			return setPatterns(Defaultable.of(patterns));
		}

		public MiscPasswordPolicyBlacklistItemList getBlacklist() {
			return blacklist;
		}

		public Builder setBlacklist(MiscPasswordPolicyBlacklistItemList blacklist) {
			Arguments.checkNotNull(blacklist, "blacklist");
			this.blacklist = blacklist;
			return this;
		}

		public boolean isAddUsernameToBlacklist() {
			return addUsernameToBlacklist;
		}

		/**
		 * The primitive boolean is boxed and never null, so this null check never fails.
		 */
		public Builder setAddUsernameToBlacklist(boolean addUsernameToBlacklist) {
			Arguments.checkNotNull(addUsernameToBlacklist, "addUsernameToBlacklist");
			this.addUsernameToBlacklist = addUsernameToBlacklist;
			return this;
		}

		public Defaultable<PasswordPolicyInvalidCharacters> getInvalidCharacters() {
			return invalidCharacters;
		}

		public Builder setInvalidCharacters(Defaultable<PasswordPolicyInvalidCharacters> invalidCharacters) {
			Arguments.checkNotNull(invalidCharacters, "invalidCharacters");
			this.invalidCharacters = invalidCharacters;
			return this;
		}

		public Builder setInvalidCharacters(PasswordPolicyInvalidCharacters invalidCharacters) {
			return setInvalidCharacters(Defaultable.of(invalidCharacters));
		}

		public PasswordPolicy build() {
			return new PasswordPolicy(this);
		}

		/**
		 * Each of these builds a full policy first, so results always match what build() would
		 * produce for the current state.
		 */
		public Store store(boolean includeDefaults) {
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
	 * The address strings are the keys used in stored data. Renaming one makes existing stored
	 * policies lose that field when restored.
	 */
	private static enum Values implements StoreField {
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

		private final StoreAddress address;

		private Values(String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress() {
			return address;
		}
	}

	private static enum Stores implements StoreField {
		BLACKLIST("blacklist"),
		INVALID_CHARACTERS("invalidCharacters");

		private final StoreAddress address;

		private Stores(String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress() {
			return address;
		}
	}
}
