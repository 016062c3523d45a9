/*
 * Holds an immutable set of SIP transport settings (a selection, a used-by-other-nodes flag, a
 * shared comment and a transport id), each of which may be absent. Callers fill a Builder and call
 * build(), or call newBuilder() to copy an existing template for editing. store() writes only the
 * present fields into a PbStore under the keys in Values, and restore() reads them back through
 * Builder.restore. Equality, hashing and toString all go through these same four fields.
 */
package de.galberex.anfe_ipcx.nodes;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable transport settings where every field is optional; the store() method here takes no
 * options.
 */
public class AnfeIpcxSipTransportTemplate {
	/**
	 * Fixed store keys, one per field; store() writes under them and Builder.restore reads from
	 * them, so renaming a key string makes previously stored data restore as absent.
	 */
	private enum Values implements PbStoreField {
		SELECTION("selection"),
		USED_BY_OTHER_NODES("usedByOtherNodes"),
		SHARED_SIP_TRANSPORT_COMMENT("sharedSipTransportComment"),
		SIP_TRANSPORT_ID("sipTransportId");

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
	 * Built from a fresh Builder, so all four fields are empty and store() on it sets no values.
	 */
	private static final AnfeIpcxSipTransportTemplate DEFAULT_INSTANCE = new AnfeIpcxSipTransportTemplate(Builder.newInstance());

	public static AnfeIpcxSipTransportTemplate getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Missing keys leave their fields empty, so an empty store restores to a template equal to
	 * getDefaultInstance().
	 */
	public static AnfeIpcxSipTransportTemplate restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private final PbOptional<AnfeIpcxSipTransportSelection> selection;
	private final PbOptional<Boolean> usedByOtherNodes;
	private final PbOptional<String> sharedSipTransportComment;
	private final PbOptional<CsObjectRecordName> sipTransportId;
	/**
	 * Cached hash with zero meaning not computed; it is safe to reuse because all fields are final
	 * and immutable.
	 */
	private int hash;

	/**
	 * Copies the builder's four references; builder setters replace those references rather than
	 * changing the optionals, so later builder calls leave this instance unchanged.
	 */
	public AnfeIpcxSipTransportTemplate(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.selection = builder.selection;
		this.usedByOtherNodes = builder.usedByOtherNodes;
		this.sharedSipTransportComment = builder.sharedSipTransportComment;
		this.sipTransportId = builder.sipTransportId;
	}

	public PbOptional<AnfeIpcxSipTransportSelection> getSelection() {
		return selection;
	}

	public PbOptional<Boolean> getUsedByOtherNodes() {
		return usedByOtherNodes;
	}

	public PbOptional<String> getSharedSipTransportComment() {
		return sharedSipTransportComment;
	}

	public PbOptional<CsObjectRecordName> getSipTransportId() {
		return sipTransportId;
	}

	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Enum and record name are stored as text via toString(); restore() parses them back with
		// fromString.
		if (selection.isPresent()) storeBuilder.setValue(Values.SELECTION.getAddress(), selection.get().toString());
		// The flag uses the boolean store entry, which matches the getValueBool read in
		// Builder.restore.
		if (usedByOtherNodes.isPresent()) storeBuilder.setValueBool(Values.USED_BY_OTHER_NODES.getAddress(), usedByOtherNodes.get());
		if (sharedSipTransportComment.isPresent()) storeBuilder.setValue(Values.SHARED_SIP_TRANSPORT_COMMENT.getAddress(), sharedSipTransportComment.get());
		if (sipTransportId.isPresent()) storeBuilder.setValue(Values.SIP_TRANSPORT_ID.getAddress(), sipTransportId.get().toString());

		// Absent fields write no entry at all, so restore cannot tell a field that was never set
		// from one explicitly set to empty.
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// The hash is computed on first use. If the combined result happens to be zero it is
		// recomputed on every call, which gives the same value each time.
		if (this.hash == 0) {
			final int prime = 31;
			int result = 1;
			// Each step multiplies the running value by 31 and adds the next field's hash,
			// wrapping on int overflow; with field hashes h1 to h4 the result is ((((31 + h1) * 31
			// + h2) * 31 + h3) * 31 + h4).
			result = prime * result + selection.hashCode();
			result = prime * result + usedByOtherNodes.hashCode();
			result = prime * result + sharedSipTransportComment.hashCode();
			result = prime * result + sipTransportId.hashCode();
			this.hash = result;
		}
		return this.hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		// Uses instanceof rather than a class comparison, so a subclass instance with the same
		// fields compares equal.
		if (!(obj instanceof AnfeIpcxSipTransportTemplate)) return false;
		AnfeIpcxSipTransportTemplate other = (AnfeIpcxSipTransportTemplate) obj;

		// Mismatched cached hashes prove inequality; any other case goes on to compare every
		// field.
		if (this.hash != 0 &&
			other.hash != 0 &&
			this.hash != other.hash) {
			return false;
		}

		// Fields are compared in declaration order, and the method returns false at the first
		// mismatch.
		if (!this.selection.equals(other.selection)) return false;
		if (!this.usedByOtherNodes.equals(other.usedByOtherNodes)) return false;
		if (!this.sharedSipTransportComment.equals(other.sharedSipTransportComment)) return false;
		if (!this.sipTransportId.equals(other.sipTransportId)) return false;
		return true;
	}

	@Override
	public String toString() {
		// The text is the stored form, so absent fields do not appear in it.
		return store().toString();
	}

	/**
	 * Mutable counterpart of the template; setters return the builder so calls can be chained, and
	 * build() may be called repeatedly to produce independent templates.
	 */
	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(AnfeIpcxSipTransportTemplate source) {
			return new Builder(source);
		}

		/**
		 * Returns the builder rather than a template so that callers can adjust the restored
		 * fields before calling build().
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = Builder.newInstance();

			// An unrecognized selection string is silently dropped, leaving selection empty
			// instead of failing the restore.
			PbOptional<AnfeIpcxSipTransportSelection> selection = AnfeIpcxSipTransportSelection.fromString(store.getValue(Values.SELECTION.getAddress()));
			// Only present results are passed on, which keeps the builder's empty default for keys
			// that are missing or could not be parsed.
			if (selection.isPresent()) builder.setSelection(selection.get());
			PbOptional<Boolean> usedByOtherNodes = store.getValueBool(Values.USED_BY_OTHER_NODES.getAddress());
			if (usedByOtherNodes.isPresent()) builder.setUsedByOtherNodes(usedByOtherNodes.get());
			PbOptional<String> sharedSipTransportComment = store.getValue(Values.SHARED_SIP_TRANSPORT_COMMENT.getAddress());
			if (sharedSipTransportComment.isPresent()) builder.setSharedSipTransportComment(sharedSipTransportComment.get());
			// The id goes through CsObjectRecordName.fromString, so a stored value it cannot parse
			// ends up empty.
			PbOptional<CsObjectRecordName> sipTransportId = CsObjectRecordName.fromString(store.getValue(Values.SIP_TRANSPORT_ID.getAddress()));
			if (sipTransportId.isPresent()) builder.setSipTransportId(sipTransportId.get());
			return builder;
		}

		/**
		 * Never null: both constructors initialise these fields and every PbOptional setter
		 * rejects null, so build() and the template's equals and hashCode can call methods on them
		 * without checks.
		 */
		private PbOptional<AnfeIpcxSipTransportSelection> selection;
		private PbOptional<Boolean> usedByOtherNodes;
		private PbOptional<String> sharedSipTransportComment;
		private PbOptional<CsObjectRecordName> sipTransportId;

		private Builder() {
			this.selection = PbOptional.empty();
			this.usedByOtherNodes = PbOptional.empty();
			this.sharedSipTransportComment = PbOptional.empty();
			this.sipTransportId = PbOptional.empty();
		}

		/**
		 * Shares the source's optionals, which are immutable, so later setter calls on the builder
		 * never affect the source.
		 */
		private Builder(AnfeIpcxSipTransportTemplate source) {
			PbArguments.checkNotNull(source, "source");
			this.selection = source.selection;
			this.usedByOtherNodes = source.usedByOtherNodes;
			this.sharedSipTransportComment = source.sharedSipTransportComment;
			this.sipTransportId = source.sipTransportId;
		}

		public PbOptional<AnfeIpcxSipTransportSelection> getSelection() {
			return selection;
		}

		public Builder setSelection(PbOptional<AnfeIpcxSipTransportSelection> selection) {
			PbArguments.checkNotNull(selection, "selection");
			this.selection = selection;
			return this;
		}

		/**
		 * Wraps as present; pass an explicit PbOptional.empty() to the other overload to clear the
		 * field.
		 */
		public Builder setSelection(AnfeIpcxSipTransportSelection selection) {
			return setSelection(PbOptional.of(selection));
		}

		public PbOptional<Boolean> getUsedByOtherNodes() {
			return usedByOtherNodes;
		}

		public Builder setUsedByOtherNodes(PbOptional<Boolean> usedByOtherNodes) {
			PbArguments.checkNotNull(usedByOtherNodes, "usedByOtherNodes");
			this.usedByOtherNodes = usedByOtherNodes;
			return this;
		}

		/**
		 * Wraps the value as present; passing PbOptional.empty() to the other overload is the way
		 * to clear the flag.
		 */
		public Builder setUsedByOtherNodes(Boolean usedByOtherNodes) {
			return setUsedByOtherNodes(PbOptional.of(usedByOtherNodes));
		}

		public PbOptional<String> getSharedSipTransportComment() {
			return sharedSipTransportComment;
		}

		public Builder setSharedSipTransportComment(PbOptional<String> sharedSipTransportComment) {
			PbArguments.checkNotNull(sharedSipTransportComment, "sharedSipTransportComment");
			this.sharedSipTransportComment = sharedSipTransportComment;
			return this;
		}

		/**
		 * Wraps the comment as present; the PbOptional overload is the one that can clear it.
		 */
		public Builder setSharedSipTransportComment(String sharedSipTransportComment) {
			return setSharedSipTransportComment(PbOptional.of(sharedSipTransportComment));
		}

		public PbOptional<CsObjectRecordName> getSipTransportId() {
			return sipTransportId;
		}

		public Builder setSipTransportId(PbOptional<CsObjectRecordName> sipTransportId) {
			PbArguments.checkNotNull(sipTransportId, "sipTransportId");
			this.sipTransportId = sipTransportId;
			return this;
		}

		/**
		 * Wraps the id as present; use the PbOptional overload with empty() to remove it.
		 */
		public Builder setSipTransportId(CsObjectRecordName sipTransportId) {
			return setSipTransportId(PbOptional.of(sipTransportId));
		}

		public AnfeIpcxSipTransportTemplate build() {
			return new AnfeIpcxSipTransportTemplate(this);
		}

		/**
		 * Builds a temporary template on each call, so the output reflects the builder's fields at
		 * the moment of the call.
		 */
		public PbStore store() {
			return build().store();
		}

		/**
		 * Delegates to a freshly built template so that builder equality and hashing match
		 * template semantics.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (!(obj instanceof Builder)) return false;
			Builder other = (Builder) obj;

			// Builds two templates on every comparison; two builders are equal exactly when their
			// current fields would produce equal templates, even if they are different builder
			// objects.
			return this.build().equals(other.build());
		}

		@Override
		public String toString() {
			// Shows the same stored-form text that the built template would give.
			return build().toString();
		}
	}
}
