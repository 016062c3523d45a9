/*
 * Holds the settings a JSON reader and writer use (charsets, charset and newline flags, depth
 * limit, Unicode normal form, indent). Each setting is a wrapper that holds either an explicit
 * value or a default marker. The mutable Builder collects these wrappers, and build copies them
 * into an immutable options object. The store method writes them to a PbStore, and Builder.restore
 * reads them back. The private default constants are applied only when store resolves a marker,
 * and equals and hashCode compare the wrappers themselves, not resolved values.
 */
package de.galberex.pb.json2;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbCharset;
import de.galberex.pb.PbCharsetFlag;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbNlfFlag;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.unicode.PbUnicodeNormalForm;

public final class PbJsonOptions implements PbToStoreConvertible {

	/**
	 * The default for the JSON flag set is an empty set. Like every constant here, it is read only
	 * by store, through orDefault, when the matching field still holds the default marker; the
	 * fields themselves never hold it unless a caller sets it explicitly.
	 */
	private static final PbFlagSet<PbJsonFlag> FLAGS_DEFAULT = PbFlagSet.getEmptyInstance();

	/**
	 * When decoding, the default charset flags contain only ABORT_ON_INVALID_CHARACTER. The encode
	 * side (below) defaults to an empty set instead.
	 */
	private static final PbFlagSet<PbCharsetFlag> DECODE_CHARSET_FLAGS_DEFAULT = PbFlagSet.of(PbCharsetFlag.ABORT_ON_INVALID_CHARACTER);

	/**
	 * This depth of 50 is what store writes, as a plain int, for a decodeMaxDepth that is still at
	 * its default.
	 */
	private static final PbIntPositive DECODE_MAX_DEPTH_DEFAULT = PbIntPositive.valueOf(50);

	/**
	 * When decoding, the default newline flags hold every constant of PbNlfFlag, while the encode
	 * default below holds only LF.
	 */
	private static final PbFlagSet<PbNlfFlag> DECODE_NLF_FLAGS_DEFAULT = PbFlagSet.allOf(PbNlfFlag.class);

	private static final PbFlagSet<PbCharsetFlag> ENCODE_CHARSET_FLAGS_DEFAULT = PbFlagSet.getEmptyInstance();

	/**
	 * The default indent is one tab character per level.
	 */
	private static final String ENCODE_INDENT_DEFAULT = "\t";

	private static final PbFlagSet<PbNlfFlag> ENCODE_NLF_FLAGS_DEFAULT = PbFlagSet.of(PbNlfFlag.LF);

	/**
	 * The shared default instance is built from an empty builder, so every field holds the default
	 * marker that newInstance leaves there.
	 */
	private static final PbJsonOptions DEFAULT_INSTANCE = new PbJsonOptions(Builder.newInstance());

	/**
	 * Every call returns the same shared object, so newBuilder on it yields a builder whose fields
	 * are all default markers.
	 */
	@SuppressWarnings("synthetic-access")
	public static PbJsonOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Null is rejected inside Builder.restore. Fields whose store entry is missing or fails to
	 * parse keep the default marker.
	 */
	public static PbJsonOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Each of these default getters feeds only store. The charset defaults (UTF_8) and the normal
	 * form default (C) are returned directly rather than through a constant.
	 */
	@SuppressWarnings("synthetic-access")
	private static PbFlagSet<PbJsonFlag> getFlagsDefault() {
		return FLAGS_DEFAULT;
	}

	private static PbCharset getDecodeCharsetDefault() {
		return PbCharset.UTF_8;
	}

	@SuppressWarnings("synthetic-access")
	private static PbFlagSet<PbCharsetFlag> getDecodeCharsetFlagsDefault() {
		return DECODE_CHARSET_FLAGS_DEFAULT;
	}

	@SuppressWarnings("synthetic-access")
	private static PbIntPositive getDecodeMaxDepthDefault() {
		return DECODE_MAX_DEPTH_DEFAULT;
	}

	@SuppressWarnings("synthetic-access")
	private static PbFlagSet<PbNlfFlag> getDecodeNlfFlagsDefault() {
		return DECODE_NLF_FLAGS_DEFAULT;
	}

	private static PbUnicodeNormalForm getDecodeUnicodeNormalFormDefault() {
		return PbUnicodeNormalForm.C;
	}

	private static PbCharset getEncodeCharsetDefault() {
		return PbCharset.UTF_8;
	}

	@SuppressWarnings("synthetic-access")
	private static PbFlagSet<PbCharsetFlag> getEncodeCharsetFlagsDefault() {
		return ENCODE_CHARSET_FLAGS_DEFAULT;
	}

	private static String getEncodeIndentDefault() {
		return ENCODE_INDENT_DEFAULT;
	}

	@SuppressWarnings("synthetic-access")
	private static PbFlagSet<PbNlfFlag> getEncodeNlfFlagsDefault() {
		return ENCODE_NLF_FLAGS_DEFAULT;
	}

	/**
	 * This wrapper and the nine like it are either an explicit value or the default marker.
	 * Callers reading a getter must resolve the marker themselves, for example with orDefault as
	 * store does.
	 */
	private final PbDefaultable<PbFlagSet<PbJsonFlag>> flags;

	private final PbDefaultable<PbCharset> decodeCharset;

	private final PbDefaultable<PbFlagSet<PbCharsetFlag>> decodeCharsetFlags;

	private final PbDefaultable<PbIntPositive> decodeMaxDepth;

	private final PbDefaultable<PbFlagSet<PbNlfFlag>> decodeNlfFlags;

	private final PbDefaultable<PbUnicodeNormalForm> decodeUnicodeNormalForm;

	private final PbDefaultable<PbCharset> encodeCharset;

	private final PbDefaultable<PbFlagSet<PbCharsetFlag>> encodeCharsetFlags;

	private final PbDefaultable<String> encodeIndent;

	private final PbDefaultable<PbFlagSet<PbNlfFlag>> encodeNlfFlags;

	/**
	 * Holds the cached result of hashCode. 0 means not yet computed, so a combined hash that
	 * really is 0 is simply recomputed on every call.
	 */
	private int hash;

	@SuppressWarnings("synthetic-access")
	private PbJsonOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.flags = builder.flags;
		this.decodeCharset = builder.decodeCharset;
		this.decodeCharsetFlags = builder.decodeCharsetFlags;
		this.decodeMaxDepth = builder.decodeMaxDepth;
		this.decodeNlfFlags = builder.decodeNlfFlags;
		this.decodeUnicodeNormalForm = builder.decodeUnicodeNormalForm;
		this.encodeCharset = builder.encodeCharset;
		this.encodeCharsetFlags = builder.encodeCharsetFlags;
		this.encodeIndent = builder.encodeIndent;
		this.encodeNlfFlags = builder.encodeNlfFlags;
	}

	public PbDefaultable<PbFlagSet<PbJsonFlag>> getFlags() {
		return this.flags;
	}

	public PbDefaultable<PbCharset> getDecodeCharset() {
		return this.decodeCharset;
	}

	public PbDefaultable<PbFlagSet<PbCharsetFlag>> getDecodeCharsetFlags() {
		return this.decodeCharsetFlags;
	}

	public PbDefaultable<PbIntPositive> getDecodeMaxDepth() {
		return this.decodeMaxDepth;
	}

	public PbDefaultable<PbFlagSet<PbNlfFlag>> getDecodeNlfFlags() {
		return this.decodeNlfFlags;
	}

	public PbDefaultable<PbUnicodeNormalForm> getDecodeUnicodeNormalForm() {
		return this.decodeUnicodeNormalForm;
	}

	public PbDefaultable<PbCharset> getEncodeCharset() {
		return this.encodeCharset;
	}

	public PbDefaultable<PbFlagSet<PbCharsetFlag>> getEncodeCharsetFlags() {
		return this.encodeCharsetFlags;
	}

	public PbDefaultable<String> getEncodeIndent() {
		return this.encodeIndent;
	}

	public PbDefaultable<PbFlagSet<PbNlfFlag>> getEncodeNlfFlags() {
		return this.encodeNlfFlags;
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public PbStore store(final PbStoreOptions options) {
		PbArguments.checkNotNull(options, "options");
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if ((!this.flags.isDefault()) || options.isIncludeDefaults()) {
			storeBuilder.setValue(Values.FLAGS.getAddress(), this.flags.orDefault(getFlagsDefault()));
		}
		if ((!this.decodeCharset.isDefault()) || options.isIncludeDefaults()) {
			storeBuilder.setValue(Values.DECODE_CHARSET.getAddress(), this.decodeCharset.orDefault(getDecodeCharsetDefault()));
		}
		if ((!this.decodeCharsetFlags.isDefault()) || options.isIncludeDefaults()) {
			storeBuilder.setValue(Values.DECODE_CHARSET_FLAGS.getAddress(), this.decodeCharsetFlags.orDefault(getDecodeCharsetFlagsDefault()));
		}
		if ((!this.decodeMaxDepth.isDefault()) || options.isIncludeDefaults()) {
			// Depth goes in through setValueInt as a primitive int, matching the getValueInt read
			// in Builder.restore.
			storeBuilder.setValueInt(Values.DECODE_MAX_DEPTH.getAddress(), this.decodeMaxDepth.orDefault(getDecodeMaxDepthDefault()).intValue());
		}
		if ((!this.decodeNlfFlags.isDefault()) || options.isIncludeDefaults()) {
			storeBuilder.setValue(Values.DECODE_NLF_FLAGS.getAddress(), this.decodeNlfFlags.orDefault(getDecodeNlfFlagsDefault()));
		}
		if ((!this.decodeUnicodeNormalForm.isDefault()) || options.isIncludeDefaults()) {
			storeBuilder.setValue(Values.DECODE_UNICODE_NORMAL_FORM.getAddress(), this.decodeUnicodeNormalForm.orDefault(getDecodeUnicodeNormalFormDefault()));
		}
		if ((!this.encodeCharset.isDefault()) || options.isIncludeDefaults()) {
			storeBuilder.setValue(Values.ENCODE_CHARSET.getAddress(), this.encodeCharset.orDefault(getEncodeCharsetDefault()));
		}
		if ((!this.encodeCharsetFlags.isDefault()) || options.isIncludeDefaults()) {
			storeBuilder.setValue(Values.ENCODE_CHARSET_FLAGS.getAddress(), this.encodeCharsetFlags.orDefault(getEncodeCharsetFlagsDefault()));
		}
		if ((!this.encodeIndent.isDefault()) || options.isIncludeDefaults()) {
			storeBuilder.setValue(Values.ENCODE_INDENT.getAddress(), this.encodeIndent.orDefault(getEncodeIndentDefault()));
		}
		if ((!this.encodeNlfFlags.isDefault()) || options.isIncludeDefaults()) {
			storeBuilder.setValue(Values.ENCODE_NLF_FLAGS.getAddress(), this.encodeNlfFlags.orDefault(getEncodeNlfFlagsDefault()));
		}
		return storeBuilder.build();
	}

	/**
	 * The new builder starts from this instance's wrappers, so setters on it never change this
	 * object.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// The ten wrappers are combined with the usual 31-multiplier scheme in declaration order,
		// and the result is cached in hash. A new field must be added here and in equals, store,
		// restore and both Builder constructors, or those will disagree.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = (prime * result) + this.flags.hashCode();
			result = (prime * result) + this.decodeCharset.hashCode();
			result = (prime * result) + this.decodeCharsetFlags.hashCode();
			result = (prime * result) + this.decodeMaxDepth.hashCode();
			result = (prime * result) + this.decodeNlfFlags.hashCode();
			result = (prime * result) + this.decodeUnicodeNormalForm.hashCode();
			result = (prime * result) + this.encodeCharset.hashCode();
			result = (prime * result) + this.encodeCharsetFlags.hashCode();
			result = (prime * result) + this.encodeIndent.hashCode();
			result = (prime * result) + this.encodeNlfFlags.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PbJsonOptions)) {
			return false;
		}
		final PbJsonOptions other = (PbJsonOptions) obj;
		// The shortcut is used only when both hashes are already cached. Unequal cached hashes
		// prove inequality, since equal objects must hash alike. If either is still 0, the code
		// falls through to the field-by-field checks.
		if ((this.hash != 0) && (other.hash != 0)) {
			if (this.hash != other.hash) {
				return false;
			}
		}
		if (!this.flags.equals(other.flags)) {
			return false;
		}
		if (!this.decodeCharset.equals(other.decodeCharset)) {
			return false;
		}
		if (!this.decodeCharsetFlags.equals(other.decodeCharsetFlags)) {
			return false;
		}
		if (!this.decodeMaxDepth.equals(other.decodeMaxDepth)) {
			return false;
		}
		if (!this.decodeNlfFlags.equals(other.decodeNlfFlags)) {
			return false;
		}
		if (!this.decodeUnicodeNormalForm.equals(other.decodeUnicodeNormalForm)) {
			return false;
		}
		if (!this.encodeCharset.equals(other.encodeCharset)) {
			return false;
		}
		if (!this.encodeCharsetFlags.equals(other.encodeCharsetFlags)) {
			return false;
		}
		if (!this.encodeIndent.equals(other.encodeIndent)) {
			return false;
		}
		if (!this.encodeNlfFlags.equals(other.encodeNlfFlags)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// The text is the store rendered with TO_STRING_INSTANCE, so which fields appear depends
		// on whether that options object includes defaults.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	/**
	 * A mutable collector of the same ten wrappers. It can build any number of times, and each
	 * build snapshots the current wrappers.
	 */
	public static final class Builder implements PbToStoreConvertible {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final PbJsonOptions source) {
			return new Builder(source);
		}

		@SuppressWarnings({ "synthetic-access", "null" })
		public static Builder restore(final PbStore store) {
			// Each field is read, parsed into an optional, and set only when present. Absent or
			// unparsable entries therefore stay at the default marker. An entry written by store
			// with includeDefaults comes back as an explicit value, not a marker, so a later store
			// without includeDefaults still writes it.
			PbArguments.checkNotNull(store, "store");
			final Builder builder = Builder.newInstance();
			final PbOptional<PbFlagSet<PbJsonFlag>> flags = PbFlagSet.parseOptional(store.getValue(Values.FLAGS.getAddress()), PbJsonFlag.values(), PbJsonFlag.class);
			if (flags.isPresent()) {
				builder.setFlags(flags.get());
			}
			final PbOptional<PbCharset> decodeCharset = PbCharset.fromString(store.getValue(Values.DECODE_CHARSET.getAddress()));
			if (decodeCharset.isPresent()) {
				builder.setDecodeCharset(decodeCharset.get());
			}
			final PbOptional<PbFlagSet<PbCharsetFlag>> decodeCharsetFlags = PbFlagSet.parseOptional(store.getValue(Values.DECODE_CHARSET_FLAGS.getAddress()),
					PbCharsetFlag.values(), PbCharsetFlag.class);
			if (decodeCharsetFlags.isPresent()) {
				builder.setDecodeCharsetFlags(decodeCharsetFlags.get());
			}
			// Depth is read as an int and passed through PbIntPositive.fromInt. Only a value for
			// which that returns a present result replaces the default.
			final PbOptional<PbIntPositive> decodeMaxDepth = PbIntPositive.fromInt(store.getValueInt(Values.DECODE_MAX_DEPTH.getAddress()));
			if (decodeMaxDepth.isPresent()) {
				builder.setDecodeMaxDepth(decodeMaxDepth.get());
			}
			final PbOptional<PbFlagSet<PbNlfFlag>> decodeNlfFlags = PbFlagSet.parseOptional(store.getValue(Values.DECODE_NLF_FLAGS.getAddress()),
					PbNlfFlag.values(), PbNlfFlag.class);
			if (decodeNlfFlags.isPresent()) {
				builder.setDecodeNlfFlags(decodeNlfFlags.get());
			}
			final PbOptional<PbUnicodeNormalForm> decodeUnicodeNormalForm = PbUnicodeNormalForm.fromString(
					store.getValue(Values.DECODE_UNICODE_NORMAL_FORM.getAddress()));
			if (decodeUnicodeNormalForm.isPresent()) {
				builder.setDecodeUnicodeNormalForm(decodeUnicodeNormalForm.get());
			}
			final PbOptional<PbCharset> encodeCharset = PbCharset.fromString(store.getValue(Values.ENCODE_CHARSET.getAddress()));
			if (encodeCharset.isPresent()) {
				builder.setEncodeCharset(encodeCharset.get());
			}
			final PbOptional<PbFlagSet<PbCharsetFlag>> encodeCharsetFlags = PbFlagSet.parseOptional(store.getValue(Values.ENCODE_CHARSET_FLAGS.getAddress()),
					PbCharsetFlag.values(), PbCharsetFlag.class);
			if (encodeCharsetFlags.isPresent()) {
				builder.setEncodeCharsetFlags(encodeCharsetFlags.get());
			}
			// The indent is taken as the raw stored string without any parsing, so whatever text
			// was stored becomes the explicit indent.
			final PbOptional<String> encodeIndent = store.getValue(Values.ENCODE_INDENT.getAddress());
			if (encodeIndent.isPresent()) {
				builder.setEncodeIndent(encodeIndent.get());
			}
			final PbOptional<PbFlagSet<PbNlfFlag>> encodeNlfFlags = PbFlagSet.parseOptional(store.getValue(Values.ENCODE_NLF_FLAGS.getAddress()),
					PbNlfFlag.values(), PbNlfFlag.class);
			if (encodeNlfFlags.isPresent()) {
				builder.setEncodeNlfFlags(encodeNlfFlags.get());
			}
			return builder;
		}

		private PbDefaultable<PbFlagSet<PbJsonFlag>> flags;

		private PbDefaultable<PbCharset> decodeCharset;

		private PbDefaultable<PbFlagSet<PbCharsetFlag>> decodeCharsetFlags;

		private PbDefaultable<PbIntPositive> decodeMaxDepth;

		private PbDefaultable<PbFlagSet<PbNlfFlag>> decodeNlfFlags;

		private PbDefaultable<PbUnicodeNormalForm> decodeUnicodeNormalForm;

		private PbDefaultable<PbCharset> encodeCharset;

		private PbDefaultable<PbFlagSet<PbCharsetFlag>> encodeCharsetFlags;

		private PbDefaultable<String> encodeIndent;

		private PbDefaultable<PbFlagSet<PbNlfFlag>> encodeNlfFlags;

		/**
		 * With all ten fields at the default marker, an immediate build gives options that resolve
		 * to the default constants.
		 */
		private Builder() {
			this.flags = PbDefaultable.getDefault();
			this.decodeCharset = PbDefaultable.getDefault();
			this.decodeCharsetFlags = PbDefaultable.getDefault();
			this.decodeMaxDepth = PbDefaultable.getDefault();
			this.decodeNlfFlags = PbDefaultable.getDefault();
			this.decodeUnicodeNormalForm = PbDefaultable.getDefault();
			this.encodeCharset = PbDefaultable.getDefault();
			this.encodeCharsetFlags = PbDefaultable.getDefault();
			this.encodeIndent = PbDefaultable.getDefault();
			this.encodeNlfFlags = PbDefaultable.getDefault();
		}

		/**
		 * The source's wrappers are shared by reference. That is harmless because setters replace
		 * fields rather than altering the wrapper objects.
		 */
		private Builder(final PbJsonOptions source) {
			PbArguments.checkNotNull(source, "source");
			this.flags = source.flags;
			this.decodeCharset = source.decodeCharset;
			this.decodeCharsetFlags = source.decodeCharsetFlags;
			this.decodeMaxDepth = source.decodeMaxDepth;
			this.decodeNlfFlags = source.decodeNlfFlags;
			this.decodeUnicodeNormalForm = source.decodeUnicodeNormalForm;
			this.encodeCharset = source.encodeCharset;
			this.encodeCharsetFlags = source.encodeCharsetFlags;
			this.encodeIndent = source.encodeIndent;
			this.encodeNlfFlags = source.encodeNlfFlags;
		}

		public PbDefaultable<PbFlagSet<PbJsonFlag>> getFlags() {
			return this.flags;
		}

		/**
		 * This wrapper overload is the only setter that can put a field back to the default
		 * marker, by passing the marker itself. Null is rejected here, and the plain-value
		 * overloads wrap their argument with PbDefaultable.of and route through this one.
		 */
		public Builder setFlags(final PbDefaultable<PbFlagSet<PbJsonFlag>> flags) {
			PbArguments.checkNotNull(flags, "flags");
			this.flags = flags;
			return this;
		}

		public Builder setFlags(final PbFlagSet<PbJsonFlag> flags) {
			return setFlags(PbDefaultable.of(flags));
		}

		/**
		 * The varargs form needs at least one flag. An empty set has to go through the PbFlagSet
		 * overload.
		 */
		public Builder setFlags(final PbJsonFlag flag0, final PbJsonFlag... flags) {
			return setFlags(PbFlagSet.of(flag0, flags));
		}

		public PbDefaultable<PbCharset> getDecodeCharset() {
			return this.decodeCharset;
		}

		public Builder setDecodeCharset(final PbDefaultable<PbCharset> decodeCharset) {
			PbArguments.checkNotNull(decodeCharset, "decodeCharset");
			this.decodeCharset = decodeCharset;
			return this;
		}

		public Builder setDecodeCharset(final PbCharset decodeCharset) {
			return setDecodeCharset(PbDefaultable.of(decodeCharset));
		}

		public PbDefaultable<PbFlagSet<PbCharsetFlag>> getDecodeCharsetFlags() {
			return this.decodeCharsetFlags;
		}

		public Builder setDecodeCharsetFlags(final PbDefaultable<PbFlagSet<PbCharsetFlag>> decodeCharsetFlags) {
			PbArguments.checkNotNull(decodeCharsetFlags, "decodeCharsetFlags");
			this.decodeCharsetFlags = decodeCharsetFlags;
			return this;
		}

		public Builder setDecodeCharsetFlags(final PbFlagSet<PbCharsetFlag> decodeCharsetFlags) {
			return setDecodeCharsetFlags(PbDefaultable.of(decodeCharsetFlags));
		}

		/**
		 * As with the other varargs setters, flag0 is combined with the rest by PbFlagSet.of and
		 * stored as an explicit value.
		 */
		public Builder setDecodeCharsetFlags(final PbCharsetFlag decodeCharsetFlag0, final PbCharsetFlag... decodeCharsetFlags) {
			return setDecodeCharsetFlags(PbFlagSet.of(decodeCharsetFlag0, decodeCharsetFlags));
		}

		public PbDefaultable<PbIntPositive> getDecodeMaxDepth() {
			return this.decodeMaxDepth;
		}

		public Builder setDecodeMaxDepth(final PbDefaultable<PbIntPositive> decodeMaxDepth) {
			PbArguments.checkNotNull(decodeMaxDepth, "decodeMaxDepth");
			this.decodeMaxDepth = decodeMaxDepth;
			return this;
		}

		public Builder setDecodeMaxDepth(final PbIntPositive decodeMaxDepth) {
			return setDecodeMaxDepth(PbDefaultable.of(decodeMaxDepth));
		}

		/**
		 * The int goes through PbIntPositive.valueOf. How zero or negative numbers are treated is
		 * decided there, not in this builder.
		 */
		public Builder setDecodeMaxDepth(final int decodeMaxDepth) {
			return setDecodeMaxDepth(PbIntPositive.valueOf(decodeMaxDepth));
		}

		public PbDefaultable<PbFlagSet<PbNlfFlag>> getDecodeNlfFlags() {
			return this.decodeNlfFlags;
		}

		public Builder setDecodeNlfFlags(final PbDefaultable<PbFlagSet<PbNlfFlag>> decodeNlfFlags) {
			PbArguments.checkNotNull(decodeNlfFlags, "decodeNlfFlags");
			this.decodeNlfFlags = decodeNlfFlags;
			return this;
		}

		public Builder setDecodeNlfFlags(final PbFlagSet<PbNlfFlag> decodeNlfFlags) {
			return setDecodeNlfFlags(PbDefaultable.of(decodeNlfFlags));
		}

		public Builder setDecodeNlfFlags(final PbNlfFlag decodeNlfFlag0, final PbNlfFlag... decodeNlfFlags) {
			return setDecodeNlfFlags(PbFlagSet.of(decodeNlfFlag0, decodeNlfFlags));
		}

		public PbDefaultable<PbUnicodeNormalForm> getDecodeUnicodeNormalForm() {
			return this.decodeUnicodeNormalForm;
		}

		public Builder setDecodeUnicodeNormalForm(final PbDefaultable<PbUnicodeNormalForm> decodeUnicodeNormalForm) {
			PbArguments.checkNotNull(decodeUnicodeNormalForm, "decodeUnicodeNormalForm");
			this.decodeUnicodeNormalForm = decodeUnicodeNormalForm;
			return this;
		}

		public Builder setDecodeUnicodeNormalForm(final PbUnicodeNormalForm decodeUnicodeNormalForm) {
			return setDecodeUnicodeNormalForm(PbDefaultable.of(decodeUnicodeNormalForm));
		}

		public PbDefaultable<PbCharset> getEncodeCharset() {
			return this.encodeCharset;
		}

		public Builder setEncodeCharset(final PbDefaultable<PbCharset> encodeCharset) {
			PbArguments.checkNotNull(encodeCharset, "encodeCharset");
			this.encodeCharset = encodeCharset;
			return this;
		}

		public Builder setEncodeCharset(final PbCharset encodeCharset) {
			return setEncodeCharset(PbDefaultable.of(encodeCharset));
		}

		public PbDefaultable<PbFlagSet<PbCharsetFlag>> getEncodeCharsetFlags() {
			return this.encodeCharsetFlags;
		}

		public Builder setEncodeCharsetFlags(final PbDefaultable<PbFlagSet<PbCharsetFlag>> encodeCharsetFlags) {
			PbArguments.checkNotNull(encodeCharsetFlags, "encodeCharsetFlags");
			this.encodeCharsetFlags = encodeCharsetFlags;
			return this;
		}

		public Builder setEncodeCharsetFlags(final PbFlagSet<PbCharsetFlag> encodeCharsetFlags) {
			return setEncodeCharsetFlags(PbDefaultable.of(encodeCharsetFlags));
		}

		public Builder setEncodeCharsetFlags(final PbCharsetFlag encodeCharsetFlag0, final PbCharsetFlag... encodeCharsetFlags) {
			return setEncodeCharsetFlags(PbFlagSet.of(encodeCharsetFlag0, encodeCharsetFlags));
		}

		public PbDefaultable<String> getEncodeIndent() {
			return this.encodeIndent;
		}

		public Builder setEncodeIndent(final PbDefaultable<String> encodeIndent) {
			PbArguments.checkNotNull(encodeIndent, "encodeIndent");
			this.encodeIndent = encodeIndent;
			return this;
		}

		/**
		 * The string is wrapped as an explicit value, so even a string equal to the default tab
		 * stays marked as set and is written by store.
		 */
		public Builder setEncodeIndent(final String encodeIndent) {
			return setEncodeIndent(PbDefaultable.of(encodeIndent));
		}

		public PbDefaultable<PbFlagSet<PbNlfFlag>> getEncodeNlfFlags() {
			return this.encodeNlfFlags;
		}

		public Builder setEncodeNlfFlags(final PbDefaultable<PbFlagSet<PbNlfFlag>> encodeNlfFlags) {
			PbArguments.checkNotNull(encodeNlfFlags, "encodeNlfFlags");
			this.encodeNlfFlags = encodeNlfFlags;
			return this;
		}

		public Builder setEncodeNlfFlags(final PbFlagSet<PbNlfFlag> encodeNlfFlags) {
			return setEncodeNlfFlags(PbDefaultable.of(encodeNlfFlags));
		}

		public Builder setEncodeNlfFlags(final PbNlfFlag encodeNlfFlag0, final PbNlfFlag... encodeNlfFlags) {
			return setEncodeNlfFlags(PbFlagSet.of(encodeNlfFlag0, encodeNlfFlags));
		}

		/**
		 * Each call creates a new instance with its own empty hash cache.
		 */
		public PbJsonOptions build() {
			return new PbJsonOptions(this);
		}

		@Override
		public PbStore store(final PbStoreOptions options) {
			// This method and the hashCode, equals and toString below all build a fresh options
			// object and delegate to it. Two builders are therefore equal when the options they
			// would build are equal. A builder's hash changes after any setter, so it should not
			// be mutated while held in a hash-based collection.
			return build().store(options);
		}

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

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Maps each field to the store address named by its string. Both store and restore use these
	 * addresses, so renaming a string changes the stored format, and entries under the old name
	 * are no longer restored.
	 */
	private enum Values implements PbStoreField {

		FLAGS("flags"),
		DECODE_CHARSET("decodeCharset"),
		DECODE_CHARSET_FLAGS("decodeCharsetFlags"),
		DECODE_MAX_DEPTH("decodeMaxDepth"),
		DECODE_NLF_FLAGS("decodeNlfFlags"),
		DECODE_UNICODE_NORMAL_FORM("decodeUnicodeNormalForm"),
		ENCODE_CHARSET("encodeCharset"),
		ENCODE_CHARSET_FLAGS("encodeCharsetFlags"),
		ENCODE_INDENT("encodeIndent"),
		ENCODE_NLF_FLAGS("encodeNlfFlags");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			// The address is created once per constant when the enum is initialised and then
			// reused for every store and restore.
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
}
