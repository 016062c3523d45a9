/*
 * Holds an immutable set of page options: a visibility flag, how and which node is selected, a
 * shared-TLS-connection flag, an optional node name and an extension range. Instances come only
 * from the nested Builder, which starts from fixed defaults. restore reads a PbStore into a fresh
 * Builder, and store writes the fields back under the addresses in Values and Stores, so these
 * three must stay in step. toNodeWizardOptions hands a subset of the fields to the node-wizard
 * class of the same simple name.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBooleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.tel.match.TelMatchExtensionRange;

/**
 * <ul>
 * <li>DeutscheTelekomCompanyFlexNodeBasisPageOptions</li>
 * <li>visible: Boolean</li>
 * <li>selectionAutoAdjustment: DeutscheTelekomNodeBasisSelectionAutoAdjustment</li>
 * <li>selection: DeutscheTelekomNodeBasisSelection</li>
 * <li>sharedTlsConnection: Boolean</li>
 * <li>nodeName: CsObjectRecordName</li>
 * <li>extensionRange: TelMatchExtensionRange</li>
 * </ul>
 */
public final class DeutscheTelekomCompanyFlexNodeBasisPageOptions {

	/**
	 * Default extension range for every new Builder: zero-extend set, all else left at the
	 * TelMatchExtensionRange builder defaults. It must stay above DEFAULT_INSTANCE, because static
	 * fields initialize in textual order and the Builder's field initializer reads this constant;
	 * moved below, the default instance would get a null range.
	 */
	private static final TelMatchExtensionRange EXTENSION_RANGE_INIT_VALUE = TelMatchExtensionRange.Builder //
			.newInstance() //
			.setZeroExtend(true) //
			.build();

	/**
	 * All-defaults instance: not visible, BASED_ON_NODE_EXISTENCE, CREATE_NEW, no shared TLS
	 * connection, no node name and the zero-extend range.
	 */
	private static final DeutscheTelekomCompanyFlexNodeBasisPageOptions DEFAULT_INSTANCE = new DeutscheTelekomCompanyFlexNodeBasisPageOptions( //
			Builder.newInstance() //
	);

	public static DeutscheTelekomCompanyFlexNodeBasisPageOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static TelMatchExtensionRange getExtensionRangeInitValue() {
		return EXTENSION_RANGE_INIT_VALUE;
	}

	/**
	 * Same as Builder.restore(store).build(), so any entry the store lacks keeps its Builder
	 * default.
	 */
	public static DeutscheTelekomCompanyFlexNodeBasisPageOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private final boolean visible;
	private final DeutscheTelekomNodeBasisSelectionAutoAdjustment selectionAutoAdjustment;
	private final DeutscheTelekomNodeBasisSelection selection;
	private final boolean sharedTlsConnection;
	/**
	 * Empty when no name was set; store then writes no nodeName entry at all.
	 */
	private final PbOptional<CsObjectRecordName> nodeName;
	private final TelMatchExtensionRange extensionRange;

	private DeutscheTelekomCompanyFlexNodeBasisPageOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.visible = builder.visible;
		this.selectionAutoAdjustment = builder.selectionAutoAdjustment;
		this.selection = builder.selection;
		this.sharedTlsConnection = builder.sharedTlsConnection;
		this.nodeName = builder.nodeName;
		this.extensionRange = builder.extensionRange;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * {@link DeutscheTelekomNodeBasisSelectionAutoAdjustment#BASED_ON_NODE_EXISTENCE}
	 * 
	 * @return selectionAutoAdjustment
	 */
	public DeutscheTelekomNodeBasisSelectionAutoAdjustment getSelectionAutoAdjustment() {
		return selectionAutoAdjustment;
	}

	/**
	 * {@link DeutscheTelekomNodeBasisSelection#CREATE_NEW}
	 * 
	 * @return selection
	 */
	public DeutscheTelekomNodeBasisSelection getSelection() {
		return selection;
	}

	public boolean isSharedTlsConnection() {
		return sharedTlsConnection;
	}

	public PbOptional<CsObjectRecordName> getNodeName() {
		return nodeName;
	}

	public TelMatchExtensionRange getExtensionRange() {
		return extensionRange;
	}

	/**
	 * Scalars go under Values addresses and the extension range under its own nested sub-store. An
	 * empty node name is skipped, and restore reads that absence back as the empty default.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValueBool(Values.VISIBLE.getAddress(), this.visible);
		storeBuilder.setValue(Values.SELECTION_AUTO_ADJUSTMENT.getAddress(), this.selectionAutoAdjustment);
		storeBuilder.setValueBool(Values.SHARED_TLS_CONNECTION.getAddress(), this.sharedTlsConnection);
		storeBuilder.setValue(Values.SELECTION.getAddress(), this.selection);
		if (this.nodeName.isPresent()) {
			storeBuilder.setValue(Values.NODE_NAME.getAddress(), this.nodeName.get());
		}
		storeBuilder.setStore(Stores.EXTENSION_RANGE.getAddress(), this.extensionRange.store());
		return storeBuilder.build();
	}

	/**
	 * Carries over only selection, sharedTlsConnection, nodeName and extensionRange; visible and
	 * selectionAutoAdjustment stay behind.
	 */
	public de.galberex.anfe.node_wizard.pages.DeutscheTelekomCompanyFlexNodeBasisPageOptions toNodeWizardOptions() {
		return de.galberex.anfe.node_wizard.pages.DeutscheTelekomCompanyFlexNodeBasisPageOptions.Builder.newInstance() //
				.setSelection(this.selection) //
				.setSharedTlsConnection(this.sharedTlsConnection) //
				.setNodeName(this.nodeName) //
				.setExtensionRange(this.extensionRange) //
				.build();
	}

	/**
	 * Builder preloaded with this instance's values, for making a changed copy while this one
	 * stays as it is.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Lazily cached hash, where 0 means not yet computed. If the fields happen to hash to 0, the
	 * value is recomputed on each call, with the same result each time.
	 */
	private int hash;

	@Override
	public int hashCode() {
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			// Starts at 31 plus the visible hash, then folds each further field in as 31 * result
			// + fieldHash. Adding or reordering fields changes every hash but not equality.
			result = prime + PbBooleans.hashCode(this.visible);
			result = prime * result + this.selectionAutoAdjustment.hashCode();
			result = prime * result + this.selection.hashCode();
			result = prime * result + PbBooleans.hashCode(this.sharedTlsConnection);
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

		// Two nonzero cached hashes that differ prove the fields differ, so the field checks are
		// skipped. A 0 on either side only means not yet computed.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}

		if (this.visible != other.visible) {
			return false;
		}

		if (!this.selectionAutoAdjustment.equals(other.selectionAutoAdjustment)) {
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
		// Text is the store contents, so it shows just what store writes and leaves out an empty
		// node name.
		return store().toString();
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final DeutscheTelekomCompanyFlexNodeBasisPageOptions source) {
			return new Builder(source);
		}

		/**
		 * Begins from newInstance defaults and overwrites only the fields whose lookup yields a
		 * value. For example, a store with no selection entry still gives CREATE_NEW.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = Builder.newInstance();
			final PbOptional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
			if (visible.isPresent()) {
				builder.setVisible(visible.get());
			}
			final PbOptional<DeutscheTelekomNodeBasisSelectionAutoAdjustment> selectionAutoAdjustment = DeutscheTelekomNodeBasisSelectionAutoAdjustment
					.fromString(store.getValue(Values.SELECTION_AUTO_ADJUSTMENT.getAddress()));
			if (selectionAutoAdjustment.isPresent()) {
				builder.setSelectionAutoAdjustment(selectionAutoAdjustment.get());
			}
			final PbOptional<DeutscheTelekomNodeBasisSelection> selection = DeutscheTelekomNodeBasisSelection
					.fromString(store.getValue(Values.SELECTION.getAddress()));
			if (selection.isPresent()) {
				builder.setSelection(selection.get());
			}
			final PbOptional<Boolean> sharedTlsConnection = store.getValueBool(Values.SHARED_TLS_CONNECTION.getAddress());
			if (sharedTlsConnection.isPresent()) {
				builder.setSharedTlsConnection(sharedTlsConnection.get());
			}
			final PbOptional<CsObjectRecordName> nodeName = CsObjectRecordName.fromString(store.getValue(Values.NODE_NAME.getAddress()));
			if (nodeName.isPresent()) {
				builder.setNodeName(nodeName);
			}
			final PbOptional<PbStore> extensionRange = store.getStore(Stores.EXTENSION_RANGE.getAddress());
			if (extensionRange.isPresent()) {
				// The range is rebuilt from its nested sub-store; without one, the zero-extend
				// default remains.
				builder.setExtensionRange(TelMatchExtensionRange.restore(extensionRange.get()));
			}
			return builder;
		}

		/**
		 * Defaults for new builders and for anything restore cannot find. visible starts false as
		 * the Java default.
		 */
		private boolean visible;
		private DeutscheTelekomNodeBasisSelectionAutoAdjustment selectionAutoAdjustment = DeutscheTelekomNodeBasisSelectionAutoAdjustment.BASED_ON_NODE_EXISTENCE;
		private DeutscheTelekomNodeBasisSelection selection = DeutscheTelekomNodeBasisSelection.CREATE_NEW;
		private boolean sharedTlsConnection = false;
		private PbOptional<CsObjectRecordName> nodeName = PbOptional.empty();
		private TelMatchExtensionRange extensionRange = EXTENSION_RANGE_INIT_VALUE;

		private Builder() {
		}

		private Builder(final DeutscheTelekomCompanyFlexNodeBasisPageOptions source) {
			PbArguments.checkNotNull(source, "source");
			this.visible = source.visible;
			this.selectionAutoAdjustment = source.selectionAutoAdjustment;
			this.selection = source.selection;
			this.sharedTlsConnection = source.sharedTlsConnection;
			this.nodeName = source.nodeName;
			this.extensionRange = source.extensionRange;
		}

		public boolean isVisible() {
			return visible;
		}

		public Builder setVisible(final boolean visible) {
			this.visible = visible;
			return this;
		}

		/**
		 * {@link DeutscheTelekomNodeBasisSelectionAutoAdjustment#BASED_ON_NODE_EXISTENCE}
		 * 
		 * @return selectionAutoAdjustment
		 */
		public DeutscheTelekomNodeBasisSelectionAutoAdjustment getSelectionAutoAdjustment() {
			return selectionAutoAdjustment;
		}

		public Builder setSelectionAutoAdjustment(final DeutscheTelekomNodeBasisSelectionAutoAdjustment selectionAutoAdjustment) {
			PbArguments.checkNotNull(selectionAutoAdjustment, "selectionAutoAdjustment");
			this.selectionAutoAdjustment = selectionAutoAdjustment;
			return this;
		}

		/**
		 * {@link DeutscheTelekomNodeBasisSelection#CREATE_NEW}
		 * 
		 * @return selection
		 */
		public DeutscheTelekomNodeBasisSelection getSelection() {
			return selection;
		}

		public Builder setSelection(final DeutscheTelekomNodeBasisSelection selection) {
			PbArguments.checkNotNull(selection, "selection");
			this.selection = selection;
			return this;
		}

		public boolean isSharedTlsConnection() {
			return sharedTlsConnection;
		}

		public Builder setSharedTlsConnection(final boolean sharedTlsConnection) {
			PbArguments.checkNotNull(sharedTlsConnection, "sharedTlsConnection");
			this.sharedTlsConnection = sharedTlsConnection;
			return this;
		}

		public PbOptional<CsObjectRecordName> getNodeName() {
			return nodeName;
		}

		public Builder setNodeName(final PbOptional<CsObjectRecordName> nodeName) {
			PbArguments.checkNotNull(nodeName, "nodeName");
			this.nodeName = nodeName;
			return this;
		}

		/**
		 * Always marks the name present; to clear it, pass PbOptional.empty() to the Optional
		 * overload.
		 */
		public Builder setNodeName(final CsObjectRecordName nodeName) {
			return setNodeName(PbOptional.of(nodeName));
		}

		public Builder setNodeName(final String nodeName) {
			return setNodeName(CsObjectRecordName.newInstance(nodeName));
		}

		public TelMatchExtensionRange getExtensionRange() {
			return extensionRange;
		}

		public Builder setExtensionRange(final TelMatchExtensionRange extensionRange) {
			PbArguments.checkNotNull(extensionRange, "extensionRange");
			this.extensionRange = extensionRange;
			return this;
		}

		/**
		 * Each call makes a new instance from the current values, and the Builder stays usable for
		 * further changes.
		 */
		public DeutscheTelekomCompanyFlexNodeBasisPageOptions build() {
			return new DeutscheTelekomCompanyFlexNodeBasisPageOptions(this);
		}

		public PbStore store() {
			return build().store();
		}

		/**
		 * Hash, equality and text come from a freshly built instance, so two Builders with the
		 * same values are equal. Each call builds anew, and the result follows later setter calls.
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
			if (!(obj instanceof DeutscheTelekomCompanyFlexNodeBasisPageOptions.Builder)) {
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
	 * Keys of the scalar entries. The strings are part of the stored form, so renaming one makes
	 * restore miss data written under the old key and fall back to the default.
	 */
	private enum Values implements PbStoreField {

		VISIBLE("visible"), //
		SELECTION_AUTO_ADJUSTMENT("selectionAutoAdjustment"), //
		SELECTION("selection"), //
		SHARED_TLS_CONNECTION("sharedTlsConnection"), //
		NODE_NAME("nodeName");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}

	/**
	 * Keys of nested sub-stores, here only the extension range, which is written with setStore
	 * rather than setValue.
	 */
	private enum Stores implements PbStoreField {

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

}
