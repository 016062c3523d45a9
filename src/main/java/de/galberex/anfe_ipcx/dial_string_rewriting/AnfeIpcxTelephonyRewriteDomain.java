/*
 * Holds one telephony rewrite domain as three optional parts (an id, a display name and a list of
 * rewrite rules) and converts it to and from a PbStore. Instances come from the nested Builder:
 * fresh, copied from an existing domain through newBuilder, or filled by restore from a store. The
 * constructor only takes over the builder's three optionals. store writes only the parts that are
 * present, and restore sets only the parts whose address it finds, so absent parts stay empty in
 * both directions. The rules part is nested as a sub-store that AnfeIpcxTelRewriteList writes and
 * reads itself.
 */
package de.galberex.anfe_ipcx.dial_string_rewriting;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxTelephonyRewriteDomain implements PbToStoreConvertible {

	/**
	 * Built from an empty builder, so all three parts are empty; every caller of
	 * getDefaultInstance gets this same object.
	 */
	private static final AnfeIpcxTelephonyRewriteDomain DEFAULT_INSTANCE = new AnfeIpcxTelephonyRewriteDomain(Builder.newInstance());

	public static AnfeIpcxTelephonyRewriteDomain getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static AnfeIpcxTelephonyRewriteDomain restore(final PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}

	private final PbOptional<CsObjectRecordName> id;
	private final PbOptional<String> displayName;
	private final PbOptional<AnfeIpcxTelRewriteList> rules;
	/**
	 * Cached result of hashCode, where 0 means not yet computed, so a domain whose hash really is
	 * 0 recomputes it on every call.
	 */
	private int hash;

	public AnfeIpcxTelephonyRewriteDomain(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.id = builder.id;
		this.displayName = builder.displayName;
		this.rules = builder.rules;
	}

	public PbOptional<CsObjectRecordName> getId() {
		return id;
	}

	public PbOptional<String> getDisplayName() {
		return displayName;
	}

	public PbOptional<AnfeIpcxTelRewriteList> getRules() {
		return rules;
	}

	/**
	 * An absent part produces no entry at all: a domain holding only a display name yields a store
	 * with just the displayName value. The options are passed on unchanged to the rules list's own
	 * store call.
	 */
	@Override
	public PbStore store(final PbStoreOptions options) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (this.id.isPresent()) {
			// The id is written in its string form, and Builder.restore parses it back with
			// CsObjectRecordName.fromString.
			storeBuilder.setValue(Values.ID.getAddress(), this.id.get().toString());
		}
		if (this.displayName.isPresent()) {
			storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), this.displayName.get());
		}
		if (this.rules.isPresent()) {
			storeBuilder.setStore(Stores.RULES.getAddress(), this.rules.get().store(options));
		}
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Combines the three parts with the usual multiply-by-31 scheme starting from 1, and keeps the
	 * result in hash after the first call.
	 */
	@Override
	public int hashCode() {
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.id.hashCode();
			result = prime * result + this.displayName.hashCode();
			result = prime * result + this.rules.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AnfeIpcxTelephonyRewriteDomain)) {
			return false;
		}
		final AnfeIpcxTelephonyRewriteDomain other = (AnfeIpcxTelephonyRewriteDomain) obj;
		// Cached hashes are compared only when both have already been computed. Both come from the
		// same three parts, so differing hashes already prove the objects unequal and the field
		// comparisons are skipped.
		if ((this.hash != 0) && (other.hash != 0)) {
			if (this.hash != other.hash) {
				return false;
			}
		}
		if (!this.id.equals(other.id)) {
			return false;
		}
		if (!this.displayName.equals(other.displayName)) {
			return false;
		}
		if (!this.rules.equals(other.rules)) {
			return false;
		}
		return true;
	}

	/**
	 * Renders the same structure that store produces, using the options intended for string
	 * output.
	 */
	@Override
	public String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	/**
	 * Store addresses of the plain string values, each created once with its enum constant.
	 */
	private static enum Values implements PbStoreField {
		ID("id"),
		DISPLAY_NAME("displayName");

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

	/**
	 * Addresses of nested sub-stores; RULES holds the rule list's own store.
	 */
	private static enum Stores implements PbStoreField {
		RULES("rules");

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
	 * Mutable holder of the three optional parts. Each setter rejects a null optional and returns
	 * the builder for chaining, and build hands the current optionals to a new domain.
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final AnfeIpcxTelephonyRewriteDomain source) {
			return new Builder(source);
		}

		/**
		 * Starts from an empty builder and sets only the parts found in the store, so a missing
		 * address leaves that part empty. Any PbRestorationException raised while reading
		 * propagates to the caller.
		 */
		public static Builder restore(final PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			// The optional string read at the id address is passed straight to fromString, which
			// yields the optional record name tested below.
			final PbOptional<CsObjectRecordName> id = CsObjectRecordName.fromString(store.getValue(Values.ID.getAddress()));
			if (id.isPresent()) {
				builder.setId(id.get());
			}
			final PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
			if (displayName.isPresent()) {
				builder.setDisplayName(displayName.get());
			}
			final PbOptional<PbStore> rulesStore = store.getStore(Stores.RULES.getAddress());
			if (rulesStore.isPresent()) {
				builder.setRules(AnfeIpcxTelRewriteList.restore(rulesStore.get()));
			}
			return builder;
		}

		private PbOptional<CsObjectRecordName> id = PbOptional.empty();
		private PbOptional<String> displayName = PbOptional.empty();
		private PbOptional<AnfeIpcxTelRewriteList> rules = PbOptional.empty();

		private Builder() {
			// NO_UCD (default constructor)
		}

		/**
		 * Takes over the source's optionals as they are, so a builder obtained from newBuilder
		 * starts out equal to its source.
		 */
		private Builder(final AnfeIpcxTelephonyRewriteDomain source) {
			PbArguments.checkNotNull(source, "source");
			this.id = source.id;
			this.displayName = source.displayName;
			this.rules = source.rules;
		}

		public PbOptional<CsObjectRecordName> getId() {
			return this.id;
		}

		public Builder setId(final PbOptional<CsObjectRecordName> id) {
			PbArguments.checkNotNull(id, "id");
			this.id = id;
			return this;
		}

		/**
		 * Convenience overload that wraps the value as a present optional before delegating.
		 */
		public Builder setId(final CsObjectRecordName id) {
			return setId(PbOptional.of(id));
		}

		public PbOptional<String> getDisplayName() {
			return this.displayName;
		}

		public Builder setDisplayName(final PbOptional<String> displayName) {
			PbArguments.checkNotNull(displayName, "displayName");
			this.displayName = displayName;
			return this;
		}

		public Builder setDisplayName(final String displayName) {
			return setDisplayName(PbOptional.of(displayName));
		}

		public PbOptional<AnfeIpcxTelRewriteList> getRules() {
			return this.rules;
		}

		public Builder setRules(final PbOptional<AnfeIpcxTelRewriteList> rules) {
			PbArguments.checkNotNull(rules, "rules");
			this.rules = rules;
			return this;
		}

		public Builder setRules(final AnfeIpcxTelRewriteList rules) {
			return setRules(PbOptional.of(rules));
		}

		public AnfeIpcxTelephonyRewriteDomain build() {
			return new AnfeIpcxTelephonyRewriteDomain(this);
		}

		public PbStore store(final PbStoreOptions options) {
			return build().store(options);
		}

		/**
		 * hashCode, equals and toString all work on a freshly built domain. Two builders are
		 * therefore equal exactly when the domains they would build are equal, and the results
		 * follow later setter calls.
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

		@Override
		public String toString() {
			return build().toString();
		}
	}
}
