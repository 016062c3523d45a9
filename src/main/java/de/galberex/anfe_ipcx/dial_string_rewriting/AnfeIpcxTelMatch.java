package de.galberex.anfe_ipcx.dial_string_rewriting;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStringSet;
import de.galberex.xzwo.tel.match.TelMatchFlag;

/**
 * Dial string match with optional flags, type, wildcard pattern, directory search entry, expression list, regular
 * expression, plain string and extension range.
 */
public class AnfeIpcxTelMatch {

	/**
	 * Default {@link AnfeIpcxTelMatch}.
	 * 
	 * @return default {@link AnfeIpcxTelMatch}, not null
	 */
	public static AnfeIpcxTelMatch getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Restore {@link AnfeIpcxTelMatch} from {@link PbStore}.
	 * 
	 * @param store
	 *            {@link PbStore}, not null
	 * 
	 * @return restored {@link AnfeIpcxTelMatch}, not null
	 */
	public static AnfeIpcxTelMatch restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Additional flag bits.
	 * 
	 * @return {@link PbOptional} {@link PbFlagSet} {@link TelMatchFlag}, not null
	 */
	public PbOptional<PbFlagSet<TelMatchFlag>> getFlags() {
		return flags;
	}

	/**
	 * Type of match.
	 * 
	 * @return {@link PbOptional} {@link AnfeIpcxTelMatchType}, not null
	 */
	public PbOptional<AnfeIpcxTelMatchType> getType() {
		return type;
	}

	/**
	 * Wildcard pattern.
	 * 
	 * @return {@link PbOptional} {@link String}, not null
	 */
	public PbOptional<String> getWildcardPattern() {
		return wildcardPattern;
	}

	/**
	 * Directory search entry.
	 * 
	 * @return {@link PbOptional} {@link PbStringSet}, not null
	 */
	public PbOptional<PbStringSet> getDirectory() {
		return directory;
	}

	/**
	 * Expression list.
	 * 
	 * @return {@link PbOptional} {@link AnfeIpcxTelMatchExpression}, not null
	 */
	public PbOptional<AnfeIpcxTelMatchExpression> getList() {
		return list;
	}

	/**
	 * Regular expression.
	 * 
	 * @return {@link PbOptional} {@link AnfeIpcxTelMatchPattern}, not null
	 */
	public PbOptional<AnfeIpcxTelMatchPattern> getPattern() {
		return pattern;
	}

	/**
	 * Plain string.
	 * 
	 * @return {@link PbOptional} {@link AnfeIpcxTelMatchPlain}, not null
	 */
	public PbOptional<AnfeIpcxTelMatchPlain> getPlain() {
		return plain;
	}

	/**
	 * Extension range.
	 * 
	 * @return {@link PbOptional} {@link AnfeIpcxTelMatchExtensionRange}, not null
	 */
	public PbOptional<AnfeIpcxTelMatchExtensionRange> getExtensionRange() {
		return extensionRange;
	}

	/**
	 * Serialize only present fields; absent fields leave no entry, so restore gives them back as
	 * absent and a round trip preserves equality.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (flags.isPresent()) {
			// Flags are stored as text and parsed back by PbFlagSet.parseOptional in restore, so
			// both sides must agree on the format.
			storeBuilder.setValue(Values.FLAGS.getAddress(), flags.get().toString());
		}
		if (type.isPresent()) {
			// The type is stored by its string name, not its id, so renaming a type constant
			// breaks existing stores.
			storeBuilder.setValue(Values.TYPE.getAddress(), type.get().toString());
		}
		if (wildcardPattern.isPresent()) {
			storeBuilder.setValue(Values.WILDCARD_PATTERN.getAddress(), wildcardPattern.get());
		}
		if (directory.isPresent()) {
			storeBuilder.setStore(Stores.DIRECTORY.getAddress(), directory.get().store());
		}
		if (list.isPresent()) {
			storeBuilder.setStore(Stores.LIST.getAddress(), list.get().store());
		}
		if (pattern.isPresent()) {
			storeBuilder.setStore(Stores.PATTERN.getAddress(), pattern.get().store());
		}
		if (plain.isPresent()) {
			storeBuilder.setStore(Stores.PLAIN.getAddress(), plain.get().store());
		}
		if (extensionRange.isPresent()) {
			storeBuilder.setStore(Stores.EXTENSION_RANGE.getAddress(), extensionRange.get().store());
		}
		return storeBuilder.build();
	}

	/**
	 * Create {@link AnfeIpcxTelMatch} {@link Builder}.
	 * 
	 * @return {@link AnfeIpcxTelMatch} {@link Builder}
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// The hash is cached lazily; 0 means not yet computed, so a combination that really hashes
		// to 0 is recomputed on every call. All fields are final, which makes caching valid.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			// Field order here must stay fixed; reordering changes hash values but not equality.
			result = prime * 1 + (flags.hashCode());
			result = prime * result + type.hashCode();
			result = prime * result + wildcardPattern.hashCode();
			result = prime * result + directory.hashCode();
			result = prime * result + list.hashCode();
			result = prime * result + pattern.hashCode();
			result = prime * result + plain.hashCode();
			result = prime * result + extensionRange.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AnfeIpcxTelMatch)) {
			return false;
		}
		final AnfeIpcxTelMatch other = (AnfeIpcxTelMatch) obj;
		// give advantage to unequal hash codes when fully evaluated
		if ((hash != 0) && (other.hash != 0)) {
			if (hash != other.hash) {
				return false;
			}
		}
		if (!flags.equals(other.flags)) {
			return false;
		}
		if (!type.equals(other.type)) {
			return false;
		}
		if (!wildcardPattern.equals(other.wildcardPattern)) {
			return false;
		}
		if (!directory.equals(other.directory)) {
			return false;
		}
		if (!list.equals(other.list)) {
			return false;
		}
		if (!pattern.equals(other.pattern)) {
			return false;
		}
		if (!plain.equals(other.plain)) {
			return false;
		}
		if (!extensionRange.equals(other.extensionRange)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Text form is the store form, so two equal matches print identically.
		return store().toString();
	}

	/**
	 * Construct {@link AnfeIpcxTelMatch} from {@link Builder}.
	 * 
	 * @param builder
	 *            {@link Builder}, not null
	 */
	public AnfeIpcxTelMatch(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		// Optional fields are shared with the builder, not copied; the object stays immutable only
		// as far as the contained values are.
		flags = builder.flags;
		type = builder.type;
		wildcardPattern = builder.wildcardPattern;
		directory = builder.directory;
		list = builder.list;
		pattern = builder.pattern;
		plain = builder.plain;
		extensionRange = builder.extensionRange;
	}

	/**
	 * {@link AnfeIpcxTelMatch} builder.
	 */
	public static final class Builder {

		/**
		 * Create {@link Builder} of {@link AnfeIpcxTelMatch}.
		 * 
		 * @return {@link Builder} of {@link AnfeIpcxTelMatch}, not null
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Create {@link Builder} of {@link AnfeIpcxTelMatch}.
		 * 
		 * @param source
		 *            {@link AnfeIpcxTelMatch}, not null
		 * 
		 * @return {@link Builder} of {@link AnfeIpcxTelMatch}, not null
		 */
		public static Builder copyOf(final AnfeIpcxTelMatch source) {
			return new Builder(source);
		}

		/**
		 * Restore {@link AnfeIpcxTelMatch} {@link Builder} from {@link PbStore}.
		 * 
		 * @param store
		 *            {@link PbStore}, not null
		 * 
		 * @return {@link AnfeIpcxTelMatch} {@link Builder}, not null
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			// An unparseable flags value is treated like a missing one and leaves the field
			// absent.
			PbOptional<PbFlagSet<TelMatchFlag>> flags = PbFlagSet.parseOptional(store.getValue(Values.FLAGS.getAddress()),
					TelMatchFlag.values(), TelMatchFlag.class);
			if (flags.isPresent()) {
				builder.setFlags(flags.get());
			}
			// An unknown type name leaves the type absent instead of failing the restore.
			PbOptional<AnfeIpcxTelMatchType> type = AnfeIpcxTelMatchType.fromString(store.getValue(Values.TYPE.getAddress()));
			if (type.isPresent()) {
				builder.setType(type.get());
			}
			PbOptional<String> wildcardPattern = store.getValue(Values.WILDCARD_PATTERN.getAddress());
			if (wildcardPattern.isPresent()) {
				builder.setWildcardPattern(wildcardPattern.get());
			}
			PbOptional<PbStore> directory = store.getStore(Stores.DIRECTORY.getAddress());
			if (directory.isPresent()) {
				// Nested stores are restored recursively, so a malformed nested store fails
				// according to that type's own restore.
				builder.setDirectory(PbStringSet.restore(directory.get()));
			}
			PbOptional<PbStore> list = store.getStore(Stores.LIST.getAddress());
			if (list.isPresent()) {
				builder.setList(AnfeIpcxTelMatchExpression.restore(list.get()));
			}
			PbOptional<PbStore> pattern = store.getStore(Stores.PATTERN.getAddress());
			if (pattern.isPresent()) {
				builder.setPattern(AnfeIpcxTelMatchPattern.restore(pattern.get()));
			}
			PbOptional<PbStore> plain = store.getStore(Stores.PLAIN.getAddress());
			if (plain.isPresent()) {
				builder.setPlain(AnfeIpcxTelMatchPlain.restore(plain.get()));
			}
			PbOptional<PbStore> extensionRange = store.getStore(Stores.EXTENSION_RANGE.getAddress());
			if (extensionRange.isPresent()) {
				builder.setExtensionRange(AnfeIpcxTelMatchExtensionRange.restore(extensionRange.get()));
			}
			return builder;
		}

		private PbOptional<PbFlagSet<TelMatchFlag>> flags;
		private PbOptional<AnfeIpcxTelMatchType> type;
		private PbOptional<String> wildcardPattern;
		private PbOptional<PbStringSet> directory;
		private PbOptional<AnfeIpcxTelMatchExpression> list;
		private PbOptional<AnfeIpcxTelMatchPattern> pattern;
		private PbOptional<AnfeIpcxTelMatchPlain> plain;
		private PbOptional<AnfeIpcxTelMatchExtensionRange> extensionRange;

		private Builder() {
			flags = PbOptional.empty();
			type = PbOptional.empty();
			wildcardPattern = PbOptional.empty();
			directory = PbOptional.empty();
			list = PbOptional.empty();
			pattern = PbOptional.empty();
			plain = PbOptional.empty();
			extensionRange = PbOptional.empty();
		}

		/**
		 * Copying shares the source's optional values; later setter calls replace references
		 * without affecting the source.
		 */
		private Builder(final AnfeIpcxTelMatch source) {
			PbArguments.checkNotNull(source, "source");
			flags = source.flags;
			type = source.type;
			wildcardPattern = source.wildcardPattern;
			directory = source.directory;
			list = source.list;
			pattern = source.pattern;
			plain = source.plain;
			extensionRange = source.extensionRange;
		}

		/**
		 * Get additional flag bits.
		 * 
		 * @return {@link PbOptional} {@link PbFlagSet} {@link TelMatchFlag}, not null
		 *         
		 * @see #setFlags(PbOptional)
		 */
		public PbOptional<PbFlagSet<TelMatchFlag>> getFlags() {
			return flags;
		}

		/**
		 * Set additional flag bits.
		 * 
		 * @param flags
		 *            {@link PbOptional} {@link PbFlagSet} {@link TelMatchFlag}, not null
		 * 
		 * @return {@link Builder}, not null
		 *         
		 * @see #getFlags()
		 */
		public Builder setFlags(final PbOptional<PbFlagSet<TelMatchFlag>> flags) {
			PbArguments.checkNotNull(flags, "flags");
			this.flags = flags;
			return this;
		}

		/**
		 * Set additional flag bits.
		 * 
		 * @param flags
		 *            {@link PbFlagSet} {@link TelMatchFlag}, not null
		 * 
		 * @return {@link Builder}, not null
		 *         
		 * @see #setFlags(PbOptional)
		 */
		public Builder setFlags(final PbFlagSet<TelMatchFlag> flags) {
			// Passing null here is expected to fail inside PbOptional.of rather than clear the
			// field; use the optional overload with an empty value to clear it.
			return setFlags(PbOptional.of(flags));
		}

		/**
		 * Get type of match.
		 * 
		 * @return {@link PbOptional} {@link AnfeIpcxTelMatchType}, not null
		 *         
		 * @see #setType(PbOptional)
		 */
		public PbOptional<AnfeIpcxTelMatchType> getType() {
			return type;
		}

		/**
		 * Set type of match.
		 * 
		 * @param type
		 *            {@link PbOptional} {@link AnfeIpcxTelMatchType}, not null
		 * 
		 * @return {@link Builder}, not null
		 *         
		 * @see #getType()
		 */
		public Builder setType(final PbOptional<AnfeIpcxTelMatchType> type) {
			PbArguments.checkNotNull(type, "type");
			this.type = type;
			return this;
		}

		/**
		 * Set type of match.
		 * 
		 * @param type
		 *            {@link AnfeIpcxTelMatchType}, not null
		 * 
		 * @return {@link Builder}, not null
		 *         
		 * @see #setType(PbOptional)
		 */
		public Builder setType(final AnfeIpcxTelMatchType type) {
			return setType(PbOptional.of(type));
		}

		/**
		 * Get wildcard pattern.
		 * 
		 * @return {@link PbOptional} {@link String}, not null
		 *         
		 * @see #setWildcardPattern(PbOptional)
		 */
		public PbOptional<String> getWildcardPattern() {
			return wildcardPattern;
		}

		/**
		 * Set wildcard pattern.
		 * 
		 * @param wildcardPattern
		 *            {@link PbOptional} {@link String}, not null
		 * 
		 * @return {@link Builder}, not null
		 *         
		 * @see #getWildcardPattern()
		 */
		public Builder setWildcardPattern(final PbOptional<String> wildcardPattern) {
			PbArguments.checkNotNull(wildcardPattern, "wildcardPattern");
			this.wildcardPattern = wildcardPattern;
			return this;
		}

		/**
		 * Set wildcard pattern.
		 * 
		 * @param wildcardPattern
		 *            {@link String}, not null
		 * 
		 * @return {@link Builder}, not null
		 *         
		 * @see #setWildcardPattern(PbOptional)
		 */
		public Builder setWildcardPattern(final String wildcardPattern) {
			return setWildcardPattern(PbOptional.of(wildcardPattern));
		}

		/**
		 * Get directory search entry.
		 * 
		 * @return {@link PbOptional} {@link PbStringSet}, not null
		 *         
		 * @see #setDirectory(PbOptional)
		 */
		public PbOptional<PbStringSet> getDirectory() {
			return directory;
		}

		/**
		 * Set directory search entry.
		 * 
		 * @param directory
		 *            {@link PbOptional} {@link PbStringSet}, not null
		 * 
		 * @return {@link Builder}, not null
		 *         
		 * @see #getDirectory()
		 */
		public Builder setDirectory(final PbOptional<PbStringSet> directory) {
			PbArguments.checkNotNull(directory, "directory");
			this.directory = directory;
			return this;
		}

		/**
		 * Set directory search entry.
		 * 
		 * @param directory
		 *            {@link PbStringSet}, not null
		 * 
		 * @return {@link Builder}, not null
		 *         
		 * @see #setDirectory(PbOptional)
		 */
		public Builder setDirectory(final PbStringSet directory) {
			return setDirectory(PbOptional.of(directory));
		}

		/**
		 * Get expression list.
		 * 
		 * @return {@link PbOptional} {@link AnfeIpcxTelMatchExpression}, not null
		 *         
		 * @see #setList(PbOptional)
		 */
		public PbOptional<AnfeIpcxTelMatchExpression> getList() {
			return list;
		}

		/**
		 * Set expression list.
		 * 
		 * @param list
		 *            {@link PbOptional} {@link AnfeIpcxTelMatchExpression}, not null
		 * 
		 * @return {@link Builder}, not null
		 *         
		 * @see #getList()
		 */
		public Builder setList(final PbOptional<AnfeIpcxTelMatchExpression> list) {
			PbArguments.checkNotNull(list, "list");
			this.list = list;
			return this;
		}

		/**
		 * Set expression list.
		 * 
		 * @param list
		 *            {@link AnfeIpcxTelMatchExpression}, not null
		 * 
		 * @return {@link Builder}, not null
		 *         
		 * @see #setList(PbOptional)
		 */
		public Builder setList(final AnfeIpcxTelMatchExpression list) {
			return setList(PbOptional.of(list));
		}

		/**
		 * Get regular expression.
		 * 
		 * @return {@link PbOptional} {@link AnfeIpcxTelMatchPattern}, not null
		 *         
		 * @see #setPattern(PbOptional)
		 */
		public PbOptional<AnfeIpcxTelMatchPattern> getPattern() {
			return pattern;
		}

		/**
		 * Set regular expression.
		 * 
		 * @param pattern
		 *            {@link PbOptional} {@link AnfeIpcxTelMatchPattern}, not null
		 * 
		 * @return {@link Builder}, not null
		 *         
		 * @see #getPattern()
		 */
		public Builder setPattern(final PbOptional<AnfeIpcxTelMatchPattern> pattern) {
			PbArguments.checkNotNull(pattern, "pattern");
			this.pattern = pattern;
			return this;
		}

		/**
		 * Set regular expression.
		 * 
		 * @param pattern
		 *            {@link AnfeIpcxTelMatchPattern}, not null
		 * 
		 * @return {@link Builder}, not null
		 *         
		 * @see #setPattern(PbOptional)
		 */
		public Builder setPattern(final AnfeIpcxTelMatchPattern pattern) {
			return setPattern(PbOptional.of(pattern));
		}

		/**
		 * Get plain string.
		 * 
		 * @return {@link PbOptional} {@link AnfeIpcxTelMatchPlain}, not null
		 *         
		 * @see #setPlain(PbOptional)
		 */
		public PbOptional<AnfeIpcxTelMatchPlain> getPlain() {
			return plain;
		}

		/**
		 * Set plain string.
		 * 
		 * @param plain
		 *            {@link PbOptional} {@link AnfeIpcxTelMatchPlain}, not null
		 * 
		 * @return {@link Builder}, not null
		 *         
		 * @see #getPlain()
		 */
		public Builder setPlain(final PbOptional<AnfeIpcxTelMatchPlain> plain) {
			PbArguments.checkNotNull(plain, "plain");
			this.plain = plain;
			return this;
		}

		/**
		 * Set plain string.
		 * 
		 * @param plain
		 *            {@link AnfeIpcxTelMatchPlain}, not null
		 * 
		 * @return {@link Builder}, not null
		 *         
		 * @see #setPlain(PbOptional)
		 */
		public Builder setPlain(final AnfeIpcxTelMatchPlain plain) {
			return setPlain(PbOptional.of(plain));
		}

		/**
		 * Get extension range.
		 * 
		 * @return {@link PbOptional} {@link AnfeIpcxTelMatchExtensionRange}, not null
		 *         
		 * @see #setExtensionRange(PbOptional)
		 */
		public PbOptional<AnfeIpcxTelMatchExtensionRange> getExtensionRange() {
			return extensionRange;
		}

		/**
		 * Set extension range.
		 * 
		 * @param extensionRange
		 *            {@link PbOptional} {@link AnfeIpcxTelMatchExtensionRange}, not null
		 * 
		 * @return {@link Builder}, not null
		 *         
		 * @see #getExtensionRange()
		 */
		public Builder setExtensionRange(final PbOptional<AnfeIpcxTelMatchExtensionRange> extensionRange) {
			PbArguments.checkNotNull(extensionRange, "extensionRange");
			this.extensionRange = extensionRange;
			return this;
		}

		/**
		 * Set extension range.
		 * 
		 * @param extensionRange
		 *            {@link AnfeIpcxTelMatchExtensionRange}, not null
		 * 
		 * @return {@link Builder}, not null
		 *         
		 * @see #setExtensionRange(PbOptional)
		 */
		public Builder setExtensionRange(final AnfeIpcxTelMatchExtensionRange extensionRange) {
			return setExtensionRange(PbOptional.of(extensionRange));
		}

		/**
		 * Construct {@link AnfeIpcxTelMatch}.
		 * 
		 * @return {@link AnfeIpcxTelMatch}, not null
		 */
		public AnfeIpcxTelMatch build() {
			return new AnfeIpcxTelMatch(this);
		}

		/**
		 * Construct {@link PbStore}.
		 * 
		 * @return {@link PbStore}, not null
		 */
		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Builder equality and hash are defined by building a snapshot each call, so they
			// follow the current builder state and change after any setter; avoid builders as keys
			// in hash collections.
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

		@Override
		public String toString() {
			return build().toString();
		}
	};

	/**
	 * Field names for value fields.
	 */
	private static enum Values implements PbStoreField {
		/**
		 * Additional flag bits.
		 */
		FLAGS("flags"),

		/**
		 * Type of match.
		 */
		TYPE("type"),

		/**
		 * Wildcard pattern.
		 */
		WILDCARD_PATTERN("wildcardPattern");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			// The address string is the store key; changing it makes existing stores restore this
			// field as absent.
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Field names for store fields.
	 */
	private static enum Stores implements PbStoreField {
		/**
		 * Directory search entry.
		 */
		DIRECTORY("directory"),

		/**
		 * Expression list.
		 */
		LIST("list"),

		/**
		 * Regular expression.
		 */
		PATTERN("pattern"),

		/**
		 * Plain string.
		 */
		PLAIN("plain"),

		/**
		 * Extension range.
		 */
		EXTENSION_RANGE("extensionRange");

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
	 * The default instance has every field absent and serializes to an empty store.
	 */
	private static final AnfeIpcxTelMatch DEFAULT_INSTANCE = new AnfeIpcxTelMatch(Builder.newInstance());

	private final PbOptional<PbFlagSet<TelMatchFlag>> flags;
	private final PbOptional<AnfeIpcxTelMatchType> type;
	private final PbOptional<String> wildcardPattern;
	private final PbOptional<PbStringSet> directory;
	private final PbOptional<AnfeIpcxTelMatchExpression> list;
	private final PbOptional<AnfeIpcxTelMatchPattern> pattern;
	private final PbOptional<AnfeIpcxTelMatchPlain> plain;
	private final PbOptional<AnfeIpcxTelMatchExtensionRange> extensionRange;

	/**
	 * Not volatile: concurrent first calls may each compute the hash, but they write the same
	 * value, so the result is still consistent.
	 */
	private int hash;
}
