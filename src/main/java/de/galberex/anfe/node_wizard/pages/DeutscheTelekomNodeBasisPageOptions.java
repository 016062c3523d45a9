/*
 * Holds six page settings as an immutable value. The Builder's defaults, its copy constructor, or
 * restore from a PbStore decide the field values, and build() freezes them. store() writes every
 * field under its address from Values or Stores. The one exception is the node name, which is
 * written only when present; the extension range goes in as a nested store. Builder.restore reads
 * the same addresses back, so the two must stay in step. Equality and hashing cover all six
 * fields, and toString shows the stored form.
 */
package de.galberex.anfe.node_wizard.pages;

import de.galberex.anfe.config.telephony.presets.DeutscheTelekomNodeBasisPageVariety;
import de.galberex.anfe.config.telephony.presets.DeutscheTelekomNodeBasisSelection;
import de.galberex.anfe.config.telephony.presets.DeutscheTelekomNodeBasisSelectionAutoAdjustment;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.tel.match.TelMatchExtensionRange;

/**
 * Immutable options for the node basis page: whether it is shown, the Deutsche Telekom product it
 * is shown for, how the selection is adjusted, the selection, an optional node name and an extension
 * range. It has the same layout as the company flex variant, without the shared TLS flag.
 */
public final class DeutscheTelekomNodeBasisPageOptions {

	public static DeutscheTelekomNodeBasisPageOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static DeutscheTelekomNodeBasisPageOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * This must stay above DEFAULT_INSTANCE. Static fields initialize in textual order and the
	 * Builder constructor reads this value while DEFAULT_INSTANCE is being built, so moving it
	 * below would leave the default range null.
	 */
	private static final TelMatchExtensionRange EXTENSION_RANGE_INIT_VALUE = TelMatchExtensionRange.Builder.newInstance().setZeroExtend(true).build();

	/**
	 * Built from a fresh Builder: not visible, DEUTSCHLAND_LAN variety, BASED_ON_NODE_EXISTENCE
	 * adjustment, CREATE_NEW selection, no node name and the zero-extending range.
	 */
	private static final DeutscheTelekomNodeBasisPageOptions DEFAULT_INSTANCE = new DeutscheTelekomNodeBasisPageOptions(Builder.newInstance());

	private final boolean visible;

	private final DeutscheTelekomNodeBasisPageVariety variety;

	private final DeutscheTelekomNodeBasisSelectionAutoAdjustment selectionAutoAdjustment;

	private final DeutscheTelekomNodeBasisSelection selection;

	private final PbOptional<CsObjectRecordName> nodeName;

	private final TelMatchExtensionRange extensionRange;

	private DeutscheTelekomNodeBasisPageOptions(final Builder builder) {
		super();
		PbArguments.checkNotNull(builder, "builder");
		this.visible = builder.visible;
		this.variety = builder.variety;
		this.selectionAutoAdjustment = builder.selectionAutoAdjustment;
		this.selection = builder.selection;
		this.nodeName = builder.nodeName;
		this.extensionRange = builder.extensionRange;
	}

	public boolean isVisible() {
		return this.visible;
	}

	public DeutscheTelekomNodeBasisPageVariety getVariety() {
		return this.variety;
	}

	public DeutscheTelekomNodeBasisSelectionAutoAdjustment getSelectionAutoAdjustment() {
		return this.selectionAutoAdjustment;
	}

	public DeutscheTelekomNodeBasisSelection getSelection() {
		return this.selection;
	}

	public PbOptional<CsObjectRecordName> getNodeName() {
		return this.nodeName;
	}

	public TelMatchExtensionRange getExtensionRange() {
		return this.extensionRange;
	}

	/**
	 * Every field except the node name is written unconditionally. An empty node name writes no
	 * key, and restore then keeps the builder's empty default.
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
			// 1231 and 1237 are Boolean.hashCode's values for true and false, so this step gives
			// the same result as hashing a boxed Boolean.
			result = prime * result + (this.visible ? 1231 : 1237);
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
		// Differing hashes settle inequality only when both are already cached. Equal or uncached
		// hashes still go through every field check below.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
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
		// The text is the stored form, so an absent node name is left out of it.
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
		 * The six fields are read independently. Any lookup or parse that yields no value leaves
		 * the builder's default in place, so a store missing, for example, the variety key
		 * restores with DEUTSCHLAND_LAN.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			{
				final PbOptional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
				if (visible.isPresent()) {
					builder.setVisible(visible.get());
				}
				// The stored value is parsed back with fromString. A store whose variety text
				// fromString cannot map gives an empty optional here and keeps the default.
				final PbOptional<DeutscheTelekomNodeBasisPageVariety> variety = DeutscheTelekomNodeBasisPageVariety.fromString(store.getValue(Values.VARIETY.getAddress()));
				if (variety.isPresent()) {
					builder.setVariety(variety.get());
				}
				final PbOptional<DeutscheTelekomNodeBasisSelectionAutoAdjustment> selectionAutoAdjustment = DeutscheTelekomNodeBasisSelectionAutoAdjustment.fromString(store.getValue(Values.SELECTION_AUTO_ADJUSTMENT.getAddress()));
				if (selectionAutoAdjustment.isPresent()) {
					builder.setSelectionAutoAdjustment(selectionAutoAdjustment.get());
				}
				final PbOptional<DeutscheTelekomNodeBasisSelection> selection = DeutscheTelekomNodeBasisSelection.fromString(store.getValue(Values.SELECTION.getAddress()));
				if (selection.isPresent()) {
					builder.setSelection(selection.get());
				}
				final PbOptional<CsObjectRecordName> nodeName = CsObjectRecordName.fromString(store.getValue(Values.NODE_NAME.getAddress()));
				if (nodeName.isPresent()) {
					// The PbOptional itself is passed, which selects the optional overload of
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

		/**
		 * Neither this field nor either constructor sets an initial value here, so new builders
		 * start with Java's default of false and the page is hidden until setVisible(true).
		 */
		private boolean visible;

		/**
		 * This field and selectionAutoAdjustment are set by initializers, which run before either
		 * constructor body. The copy constructor then overwrites both with the source's values.
		 */
		private DeutscheTelekomNodeBasisPageVariety variety = DeutscheTelekomNodeBasisPageVariety.DEUTSCHLAND_LAN;

		private DeutscheTelekomNodeBasisSelectionAutoAdjustment selectionAutoAdjustment = DeutscheTelekomNodeBasisSelectionAutoAdjustment.BASED_ON_NODE_EXISTENCE;

		private DeutscheTelekomNodeBasisSelection selection;

		private PbOptional<CsObjectRecordName> nodeName;

		private TelMatchExtensionRange extensionRange;

		/**
		 * Sets the defaults the field initializers leave out: CREATE_NEW selection, an empty node
		 * name and the zero-extending range.
		 */
		private Builder() {
			super();
			this.selection = DeutscheTelekomNodeBasisSelection.CREATE_NEW;
			this.nodeName = PbOptional.empty();
			this.extensionRange = EXTENSION_RANGE_INIT_VALUE;
		}

		/**
		 * The builder takes the source's field objects as they are; nothing is deep-copied.
		 */
		private Builder(final DeutscheTelekomNodeBasisPageOptions source) {
			super();
			PbArguments.checkNotNull(source, "source");
			this.visible = source.visible;
			this.variety = source.variety;
			this.selectionAutoAdjustment = source.selectionAutoAdjustment;
			this.selection = source.selection;
			this.nodeName = source.nodeName;
			this.extensionRange = source.extensionRange;
		}

		public boolean isVisible() {
			return this.visible;
		}

		/**
		 * There is no null check here because the parameter is a primitive boolean.
		 */
		public Builder setVisible(final boolean visible) {
			this.visible = visible;
			return this;
		}

		public DeutscheTelekomNodeBasisPageVariety getVariety() {
			return this.variety;
		}

		public Builder setVariety(final DeutscheTelekomNodeBasisPageVariety variety) {
			PbArguments.checkNotNull(variety, "variety");
			this.variety = variety;
			return this;
		}

		public DeutscheTelekomNodeBasisSelectionAutoAdjustment getSelectionAutoAdjustment() {
			return this.selectionAutoAdjustment;
		}

		public Builder setSelectionAutoAdjustment(final DeutscheTelekomNodeBasisSelectionAutoAdjustment selectionAutoAdjustment) {
			PbArguments.checkNotNull(selectionAutoAdjustment, "selectionAutoAdjustment");
			this.selectionAutoAdjustment = selectionAutoAdjustment;
			return this;
		}

		public DeutscheTelekomNodeBasisSelection getSelection() {
			return this.selection;
		}

		public Builder setSelection(final DeutscheTelekomNodeBasisSelection selection) {
			PbArguments.checkNotNull(selection, "selection");
			this.selection = selection;
			return this;
		}

		public PbOptional<CsObjectRecordName> getNodeName() {
			return this.nodeName;
		}

		/**
		 * Accepting an optional lets a caller clear the name with PbOptional.empty(). The
		 * record-name and string overloads wrap their value with PbOptional.of and arrive here.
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
		 * The string is converted by CsObjectRecordName.newInstance before it reaches the
		 * record-name overload.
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

		public DeutscheTelekomNodeBasisPageOptions build() {
			return new DeutscheTelekomNodeBasisPageOptions(this);
		}

		public PbStore store() {
			return build().store();
		}

		/**
		 * Each call builds a fresh instance, so the hash follows the builder's current state and
		 * nothing is cached on the builder itself.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		/**
		 * Two builders are equal when the instances they build now are equal, even if they are
		 * different builder objects.
		 */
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
	 * written earlier no longer restore that field and it falls back to its default.
	 */
	private enum Values implements PbStoreField {

		VISIBLE("visible"),
		VARIETY("variety"),
		SELECTION_AUTO_ADJUSTMENT("selectionAutoAdjustment"),
		SELECTION("selection"),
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

	/**
	 * This holds the key of the nested range store. It is kept apart from Values because it goes
	 * through setStore and getStore, not single values.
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
			return this.address;
		}

	}

}
