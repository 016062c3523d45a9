/*
 * Holds four page settings as an immutable value: a selection, a shared-TLS flag, an optional node
 * name and an extension range. An instance is made in one of three ways: from a Builder that
 * starts at fixed defaults, from a copy of an existing instance via newBuilder, or by reading a
 * PbStore field by field in Builder.restore. store() writes the same fields back under the
 * addresses in Values and Stores, with the range as a nested store. Equality, hashing and toString
 * all work from these four fields, and Builders compare by building an instance.
 */
package de.galberex.anfe.node_wizard.pages;

import com.google.common.primitives.Booleans;

import de.galberex.anfe.config.telephony.presets.DeutscheTelekomNodeBasisSelection;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.tel.match.TelMatchExtensionRange;

public final class DeutscheTelekomCompanyFlexNodeBasisPageOptions {

	public static DeutscheTelekomCompanyFlexNodeBasisPageOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static DeutscheTelekomCompanyFlexNodeBasisPageOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * This must stay above DEFAULT_INSTANCE. Static fields initialize in textual order, and the
	 * Builder constructor run for DEFAULT_INSTANCE reads this value, so moving it below would
	 * leave the default range null.
	 */
	private static final TelMatchExtensionRange EXTENSION_RANGE_INIT_VALUE = TelMatchExtensionRange.Builder.newInstance().setZeroExtend(true).build();

	/**
	 * Built from a fresh Builder: CREATE_NEW selection, shared TLS off, no node name and the
	 * zero-extending range. Every getDefaultInstance call returns this one object.
	 */
	private static final DeutscheTelekomCompanyFlexNodeBasisPageOptions DEFAULT_INSTANCE = new DeutscheTelekomCompanyFlexNodeBasisPageOptions(Builder.newInstance());

	private final DeutscheTelekomNodeBasisSelection selection;

	private final boolean sharedTlsConnection;

	private final PbOptional<CsObjectRecordName> nodeName;

	private final TelMatchExtensionRange extensionRange;

	private DeutscheTelekomCompanyFlexNodeBasisPageOptions(final Builder builder) {
		super();
		PbArguments.checkNotNull(builder, "builder");
		this.selection = builder.selection;
		this.sharedTlsConnection = builder.sharedTlsConnection;
		this.nodeName = builder.nodeName;
		this.extensionRange = builder.extensionRange;
	}

	public DeutscheTelekomNodeBasisSelection getSelection() {
		return this.selection;
	}

	public boolean isSharedTlsConnection() {
		return this.sharedTlsConnection;
	}

	public PbOptional<CsObjectRecordName> getNodeName() {
		return this.nodeName;
	}

	public TelMatchExtensionRange getExtensionRange() {
		return this.extensionRange;
	}

	/**
	 * The node name is written only when present, so an empty name leaves no key and restore keeps
	 * its empty default. The range is stored as its own nested store under the Stores address, not
	 * as a single value.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.SELECTION.getAddress(), this.selection);
		storeBuilder.setValueBool(Values.SHARED_TLS_CONNECTION.getAddress(), this.sharedTlsConnection);
		if (this.nodeName.isPresent()) {
			storeBuilder.setValue(Values.NODE_NAME.getAddress(), this.nodeName.get());
		}
		storeBuilder.setStore(Stores.EXTENSION_RANGE.getAddress(), this.extensionRange.store());
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Lazily cached hash where 0 means not yet computed, so a field mix that truly hashes to 0 is
	 * recomputed on every call.
	 */
	private int hash;

	@Override
	public int hashCode() {
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.selection.hashCode();
			// Guava's Booleans.hashCode gives 1231 for true and 1237 for false, the same values as
			// Boolean.hashCode.
			result = prime * result + Booleans.hashCode(this.sharedTlsConnection);
			result = prime * result + this.nodeName.hashCode();
			result = prime * result + this.extensionRange.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof DeutscheTelekomCompanyFlexNodeBasisPageOptions)) {
			return false;
		}
		final DeutscheTelekomCompanyFlexNodeBasisPageOptions other = (DeutscheTelekomCompanyFlexNodeBasisPageOptions) obj;
		// Shortcut used only when both hashes are already cached: differing cached hashes prove
		// inequality, while equal ones still fall through to the field checks.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
			return false;
		}
		if (!this.selection.equals(other.selection)) {
			return false;
		}
		if (this.sharedTlsConnection != other.sharedTlsConnection) {
			return false;
		}
		if (!this.nodeName.equals(other.nodeName)) {
			return false;
		}
		if (!this.extensionRange.equals(other.extensionRange)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// The text is the stored form, so an absent node name does not appear in it at all.
		return store().toString();
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * The new builder holds the same field objects as the source; nothing is deep-copied.
		 */
		public static Builder copyOf(final DeutscheTelekomCompanyFlexNodeBasisPageOptions source) {
			return new Builder(source);
		}

		/**
		 * Each field is looked up on its own. When a lookup or parse yields no value, the builder
		 * keeps its default for that field, so a partial store still produces a complete instance.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			{
				final PbOptional<DeutscheTelekomNodeBasisSelection> selection = DeutscheTelekomNodeBasisSelection.fromString(store.getValue(Values.SELECTION.getAddress()));
				if (selection.isPresent()) {
					builder.setSelection(selection.get());
				}
				final PbOptional<Boolean> sharedTlsConnection = store.getValueBool(Values.SHARED_TLS_CONNECTION.getAddress());
				if (sharedTlsConnection.isPresent()) {
					builder.setSharedTlsConnection(sharedTlsConnection.get());
				}
				final PbOptional<CsObjectRecordName> nodeName = CsObjectRecordName.fromString(store.getValue(Values.NODE_NAME.getAddress()));
				if (nodeName.isPresent()) {
					// The PbOptional is passed as-is, which selects the optional overload of
					// setNodeName.
					builder.setNodeName(nodeName);
				}
				final PbOptional<PbStore> extensionRangeStore = store.getStore(Stores.EXTENSION_RANGE.getAddress());
				if (extensionRangeStore.isPresent()) {
					builder.setExtensionRange(TelMatchExtensionRange.restore(extensionRangeStore.get()));
				}
			}
			return builder;
		}

		private DeutscheTelekomNodeBasisSelection selection;

		private boolean sharedTlsConnection;

		private PbOptional<CsObjectRecordName> nodeName;

		private TelMatchExtensionRange extensionRange;

		private Builder() {
			super();
			this.selection = DeutscheTelekomNodeBasisSelection.CREATE_NEW;
			this.sharedTlsConnection = false;
			this.nodeName = PbOptional.empty();
			this.extensionRange = EXTENSION_RANGE_INIT_VALUE;
		}

		private Builder(final DeutscheTelekomCompanyFlexNodeBasisPageOptions source) {
			super();
			PbArguments.checkNotNull(source, "source");
			this.selection = source.selection;
			this.sharedTlsConnection = source.sharedTlsConnection;
			this.nodeName = source.nodeName;
			this.extensionRange = source.extensionRange;
		}

		public DeutscheTelekomNodeBasisSelection getSelection() {
			return this.selection;
		}

		public Builder setSelection(final DeutscheTelekomNodeBasisSelection selection) {
			PbArguments.checkNotNull(selection, "selection");
			this.selection = selection;
			return this;
		}

		public boolean isSharedTlsConnection() {
			return this.sharedTlsConnection;
		}

		public Builder setSharedTlsConnection(final boolean sharedTlsConnection) {
			PbArguments.checkNotNull(sharedTlsConnection, "sharedTlsConnection");
			this.sharedTlsConnection = sharedTlsConnection;
			return this;
		}

		public PbOptional<CsObjectRecordName> getNodeName() {
			return this.nodeName;
		}

		/**
		 * Taking an optional lets a caller clear the name with PbOptional.empty(). The two other
		 * overloads wrap a value in PbOptional.of and end here.
		 */
		public Builder setNodeName(final PbOptional<CsObjectRecordName> nodeName) {
			PbArguments.checkNotNull(nodeName, "nodeName");
			this.nodeName = nodeName;
			return this;
		}

		public Builder setNodeName(final CsObjectRecordName nodeName) {
			return setNodeName(PbOptional.of(nodeName));
		}

		/**
		 * The string goes through CsObjectRecordName.newInstance and then the record-name
		 * overload.
		 */
		public Builder setNodeName(final String nodeName) {
			return setNodeName(CsObjectRecordName.newInstance(nodeName));
		}

		public TelMatchExtensionRange getExtensionRange() {
			return this.extensionRange;
		}

		public Builder setExtensionRange(final TelMatchExtensionRange extensionRange) {
			PbArguments.checkNotNull(extensionRange, "extensionRange");
			this.extensionRange = extensionRange;
			return this;
		}

		public DeutscheTelekomCompanyFlexNodeBasisPageOptions build() {
			return new DeutscheTelekomCompanyFlexNodeBasisPageOptions(this);
		}

		public PbStore store() {
			return build().store();
		}

		/**
		 * Builders hash and compare by building a new immutable instance on each call. The result
		 * therefore tracks the builder's current values and is never cached on the builder.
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

	/**
	 * These strings are the keys that store writes and restore reads. Renaming one means stores
	 * written earlier no longer restore that field and fall back to its default.
	 */
	private enum Values implements PbStoreField {

		SELECTION("selection"),
		SHARED_TLS_CONNECTION("sharedTlsConnection"),
		NODE_NAME("nodeName");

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

	private enum Stores implements PbStoreField {

		EXTENSION_RANGE("extensionRange");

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

}
