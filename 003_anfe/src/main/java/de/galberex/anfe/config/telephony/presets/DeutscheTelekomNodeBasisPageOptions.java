/*
 * Keeps an immutable set of page options: a visibility flag, a page variety, the selection
 * auto-adjustment mode, the selection, an optional node name and an extension range. Every
 * instance is made by the nested Builder, whose field defaults also fill in whatever restore finds
 * missing in a PbStore. store writes the fields back under the addresses listed in Values and
 * Stores. toNodeWizardOptions passes a subset on to the node-wizard class of the same simple name,
 * and the hash is cached on first use so equals can fail fast.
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
 * <li>DeutscheTelekomNodeBasisPageOptions</li>
 * <li>visible: Boolean</li>
 * <li>variety: DeutscheTelekomNodeBasisPageVariety</li>
 * <li>selectionAutoAdjustment: DeutscheTelekomNodeBasisSelectionAutoAdjustment</li>
 * <li>selection: DeutscheTelekomNodeBasisSelection</li>
 * <li>nodeName: CsObjectRecordName</li>
 * <li>extensionRange: TelMatchExtensionRange</li>
 * </ul>
 */
public final class DeutscheTelekomNodeBasisPageOptions {

	/**
	 * Extension range given to each new Builder, with zero-extend on. It is declared before
	 * DEFAULT_INSTANCE on purpose: the Builder's initializer reads it while that instance is
	 * built, and static initialization runs top to bottom.
	 */
	private static final TelMatchExtensionRange EXTENSION_RANGE_INIT_VALUE = TelMatchExtensionRange.Builder //
			.newInstance() //
			.setZeroExtend(true) //
			.build();

	/**
	 * Instance holding every Builder default, DEUTSCHLAND_LAN variety included.
	 */
	private static final DeutscheTelekomNodeBasisPageOptions DEFAULT_INSTANCE = new DeutscheTelekomNodeBasisPageOptions( //
			Builder.newInstance() //
	);

	public static DeutscheTelekomNodeBasisPageOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Builds from Builder.restore, so unreadable or absent entries come out as Builder defaults.
	 */
	public static DeutscheTelekomNodeBasisPageOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private final boolean visible;
	private final DeutscheTelekomNodeBasisPageVariety variety;
	private final DeutscheTelekomNodeBasisSelectionAutoAdjustment selectionAutoAdjustment;
	private final DeutscheTelekomNodeBasisSelection selection;
	/**
	 * Empty unless a name was set. An empty value adds no entry to the store.
	 */
	private final PbOptional<CsObjectRecordName> nodeName;
	private final TelMatchExtensionRange extensionRange;

	/**
	 * Reached only from Builder.build; the values are copied into final fields, so later setter
	 * calls on that Builder leave this instance alone.
	 */
	private DeutscheTelekomNodeBasisPageOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.visible = builder.visible;
		this.variety = builder.variety;
		this.selectionAutoAdjustment = builder.selectionAutoAdjustment;
		this.selection = builder.selection;
		this.nodeName = builder.nodeName;
		this.extensionRange = builder.extensionRange;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * {@link DeutscheTelekomNodeBasisPageVariety#DEUTSCHLAND_LAN}
	 * 
	 * @return variety
	 */
	public DeutscheTelekomNodeBasisPageVariety getVariety() {
		return variety;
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

	public PbOptional<CsObjectRecordName> getNodeName() {
		return nodeName;
	}

	public TelMatchExtensionRange getExtensionRange() {
		return extensionRange;
	}

	/**
	 * variety is written next to the other scalars under its own key. The extension range becomes
	 * a nested sub-store, and nodeName is written only when present.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValueBool(Values.VISIBLE.getAddress(), this.visible);
		storeBuilder.setValue(Values.VARIETY.getAddress(), this.variety);
		storeBuilder.setValue(Values.SELECTION_AUTO_ADJUSTMENT.getAddress(), this.selectionAutoAdjustment);
		storeBuilder.setValue(Values.SELECTION.getAddress(), this.selection);
		if (this.nodeName.isPresent()) {
			storeBuilder.setValue(Values.NODE_NAME.getAddress(), this.nodeName.get());
		}
		storeBuilder.setStore(Stores.EXTENSION_RANGE.getAddress(), this.extensionRange.store());
		return storeBuilder.build();
	}

	/**
	 * Only selection, nodeName and extensionRange reach the node-wizard options; visible, variety
	 * and selectionAutoAdjustment are dropped.
	 */
	public de.galberex.anfe.node_wizard.pages.DeutscheTelekomNodeBasisPageOptions toNodeWizardOptions() {
		return de.galberex.anfe.node_wizard.pages.DeutscheTelekomNodeBasisPageOptions.Builder.newInstance() //
				.setSelection(this.selection) //
				.setNodeName(this.nodeName) //
				.setExtensionRange(this.extensionRange) //
				.build();
	}

	/**
	 * Starting point for a modified copy; the returned Builder holds this instance's values.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Cached hash, 0 standing for not yet computed. A genuine hash of 0 is therefore recomputed on
	 * every call.
	 */
	private int hash;

	@Override
	public int hashCode() {
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			// Seeded with 31 plus the visible hash; each later field multiplies the running value
			// by 31 and adds its own hash, variety coming second.
			result = prime + PbBooleans.hashCode(this.visible);
			result = prime * result + this.variety.hashCode();
			result = prime * result + this.selectionAutoAdjustment.hashCode();
			result = prime * result + this.selection.hashCode();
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
		if (!(obj instanceof DeutscheTelekomNodeBasisPageOptions)) {
			return false;
		}

		final DeutscheTelekomNodeBasisPageOptions other = (DeutscheTelekomNodeBasisPageOptions) obj;

		// Skips the field comparison when both hashes are cached and unequal, since equal fields
		// would hash alike; an uncached side with value 0 tells nothing.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}

		if (this.visible != other.visible) {
			return false;
		}

		if (!this.variety.equals(other.variety)) {
			return false;
		}

		if (!this.selectionAutoAdjustment.equals(other.selectionAutoAdjustment)) {
			return false;
		}

		if (!this.selection.equals(other.selection)) {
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
		// Renders through store, so the text lists the stored entries and omits an empty node
		// name.
		return store().toString();
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final DeutscheTelekomNodeBasisPageOptions source) {
			return new Builder(source);
		}

		/**
		 * Applies each entry over the newInstance defaults only when its lookup gives a value. For
		 * example, a store lacking variety keeps DEUTSCHLAND_LAN.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = Builder.newInstance();
			final PbOptional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
			if (visible.isPresent()) {
				builder.setVisible(visible.get());
			}
			// The variety entry is turned back into the enum; an empty result leaves the default.
			final PbOptional<DeutscheTelekomNodeBasisPageVariety> selectionVariety = DeutscheTelekomNodeBasisPageVariety
					.fromString(store.getValue(Values.VARIETY.getAddress()));
			if (selectionVariety.isPresent()) {
				builder.setVariety(selectionVariety.get());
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
			final PbOptional<CsObjectRecordName> nodeName = CsObjectRecordName.fromString(store.getValue(Values.NODE_NAME.getAddress()));
			if (nodeName.isPresent()) {
				builder.setNodeName(nodeName);
			}
			final PbOptional<PbStore> extensionRange = store.getStore(Stores.EXTENSION_RANGE.getAddress());
			if (extensionRange.isPresent()) {
				// A present extensionRange sub-store replaces the zero-extend default through
				// TelMatchExtensionRange.restore.
				builder.setExtensionRange(TelMatchExtensionRange.restore(extensionRange.get()));
			}
			return builder;
		}

		private boolean visible;
		/**
		 * Field defaults, shared by new builders and by restore for entries it cannot read.
		 */
		private DeutscheTelekomNodeBasisPageVariety variety = DeutscheTelekomNodeBasisPageVariety.DEUTSCHLAND_LAN;
		private DeutscheTelekomNodeBasisSelectionAutoAdjustment selectionAutoAdjustment = DeutscheTelekomNodeBasisSelectionAutoAdjustment.BASED_ON_NODE_EXISTENCE;
		private DeutscheTelekomNodeBasisSelection selection = DeutscheTelekomNodeBasisSelection.CREATE_NEW;
		private PbOptional<CsObjectRecordName> nodeName = PbOptional.empty();
		private TelMatchExtensionRange extensionRange = EXTENSION_RANGE_INIT_VALUE;

		private Builder() {
		}

		/**
		 * Used by copyOf and newBuilder; takes every field from the given instance.
		 */
		private Builder(final DeutscheTelekomNodeBasisPageOptions source) {
			PbArguments.checkNotNull(source, "source");
			this.visible = source.visible;
			this.variety = source.variety;
			this.selectionAutoAdjustment = source.selectionAutoAdjustment;
			this.selection = source.selection;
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
		 * {@link DeutscheTelekomNodeBasisPageVariety#DEUTSCHLAND_LAN}
		 * 
		 * @return variety
		 */
		public DeutscheTelekomNodeBasisPageVariety getVariety() {
			return variety;
		}

		public Builder setVariety(final DeutscheTelekomNodeBasisPageVariety variety) {
			PbArguments.checkNotNull(variety, "variety");
			this.variety = variety;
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

		public PbOptional<CsObjectRecordName> getNodeName() {
			return nodeName;
		}

		public Builder setNodeName(final PbOptional<CsObjectRecordName> nodeName) {
			PbArguments.checkNotNull(nodeName, "nodeName");
			this.nodeName = nodeName;
			return this;
		}

		/**
		 * Sets a present name; clearing needs the PbOptional overload with PbOptional.empty().
		 */
		public Builder setNodeName(final CsObjectRecordName nodeName) {
			return setNodeName(PbOptional.of(nodeName));
		}

		/**
		 * The text passes through CsObjectRecordName.newInstance, then is stored as a present
		 * name.
		 */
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
		 * Produces a new instance on every call; the Builder keeps its values and can be built
		 * again.
		 */
		public DeutscheTelekomNodeBasisPageOptions build() {
			return new DeutscheTelekomNodeBasisPageOptions(this);
		}

		public PbStore store() {
			return build().store();
		}

		/**
		 * Delegates to a newly built instance, so Builders compare and hash by their current
		 * values, which can change after any setter.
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
			if (!(obj instanceof DeutscheTelekomNodeBasisPageOptions.Builder)) {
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
	 * Persisted keys of the scalar entries. A rename breaks reading of stores written earlier,
	 * since restore would find nothing and fall back to the default.
	 */
	private enum Values implements PbStoreField {

		VISIBLE("visible"), //
		VARIETY("variety"), //
		SELECTION_AUTO_ADJUSTMENT("selectionAutoAdjustment"), //
		SELECTION("selection"), //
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
	 * Address of the nested extensionRange sub-store, kept apart because it is written as a store
	 * rather than a single value.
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
