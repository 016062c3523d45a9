/*
 * Immutable options for a SIP phones registrar page: visible and apply flags, a selection
 * auto-adjustment, a selection of USE_REFERENCE or CREATE_NEW, an optional directory name, and a
 * new-instance comment and user record table. The nested Builder is the only way to make them; it
 * starts from defaults, copies an instance or restores one from a PbStore. store() writes each
 * field under a key from the Values or Stores enums. Builder.restore reads those keys back and
 * keeps the builder default for any key that is missing or, for the enums, whose text does not
 * parse. Equality compares all seven fields, with the lazily cached hash as an early reject.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.usrt.UsrtUserRecordTable;

public final class SipPhonesRegistrarPageOptions {
	
	/**
	 * Equal to a fresh builder's output: hidden, not applied,
	 * BASED_ON_STATIC_USER_DIRECTORY_EXISTENCE, USE_REFERENCE, no directory name, empty comment
	 * and empty user record table.
	 */
	private final static SipPhonesRegistrarPageOptions DEFAULT_INSTANCE = new SipPhonesRegistrarPageOptions(Builder.newInstance());
	
	private final boolean visible;
	
	private final boolean apply;
	
	private final SipPhonesRegistrarSelectionAutoAdjustment selectionAutoAdjustment;
	
	private final SipPhonesRegistrarSelection selection;
	
	/**
	 * Never null; an absent name is PbOptional.empty(), which is also the default.
	 */
	private final PbOptional<CsObjectRecordName> directoryName;
	
	private final String newInstanceComment;
	
	private final UsrtUserRecordTable newInstanceUserRecordTable;
	
	/**
	 * Lazily cached hash, with 0 meaning not computed yet; a real hash of 0 is recomputed on each
	 * call.
	 */
	private int hash;
	
	public static SipPhonesRegistrarPageOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	public static SipPhonesRegistrarPageOptions restore(PbStore store) {
		return Builder.restore(store).build();
	}
	
	private SipPhonesRegistrarPageOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.visible = builder.visible;
		this.apply = builder.apply;
		this.selectionAutoAdjustment = builder.selectionAutoAdjustment;
		this.selection = builder.selection;
		this.directoryName = builder.directoryName;
		this.newInstanceComment = builder.newInstanceComment;
		this.newInstanceUserRecordTable = builder.newInstanceUserRecordTable;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public boolean isApply() {
		return apply;
	}
	
	public SipPhonesRegistrarSelectionAutoAdjustment getSelectionAutoAdjustment() {
		return selectionAutoAdjustment;
	}
	
	public SipPhonesRegistrarSelection getSelection() {
		return selection;
	}
	
	public PbOptional<CsObjectRecordName> getDirectoryName() {
		return directoryName;
	}
	
	public String getNewInstanceComment() {
		return newInstanceComment;
	}
	
	public UsrtUserRecordTable getNewInstanceUserRecordTable() {
		return newInstanceUserRecordTable;
	}
	
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValueBool(Values.VISIBLE.getAddress(), visible);
		storeBuilder.setValueBool(Values.APPLY.getAddress(), apply);
		// Enum fields are handed to setValue; Builder.restore reads them back as strings and
		// accepts only text that equals, ignoring case, one constant's toString.
		storeBuilder.setValue(Values.SELECTION_AUTO_ADJUSTMENT.getAddress(), selectionAutoAdjustment);
		storeBuilder.setValue(Values.SELECTION.getAddress(), selection);
		// An empty directory name writes no key at all; restore then keeps the builder default,
		// which is also empty, so the round trip still holds.
		if (directoryName.isPresent()) {
			storeBuilder.setValue(Values.DIRECTORY_NAME.getAddress(), directoryName.get());
		}
		storeBuilder.setValue(Values.NEW_INSTANCE_COMMENT.getAddress(), newInstanceComment);
		// The user record table is nested as its own store and rebuilt by
		// UsrtUserRecordTable.restore.
		storeBuilder.setStore(Stores.NEW_INSTANCE_USER_RECORD_TABLE.getAddress(), newInstanceUserRecordTable.store());
		return storeBuilder.build();
	}
	
	/**
	 * Builds a new instance of this same class from the selection, directory name, comment and
	 * user record table. Visible, apply and auto-adjustment are not passed on, so they take the
	 * builder defaults of false, false and BASED_ON_STATIC_USER_DIRECTORY_EXISTENCE.
	 */
	public de.galberex.anfe.config.telephony.presets.SipPhonesRegistrarPageOptions toNodeWizardOptions() {
		return de.galberex.anfe.config.telephony.presets.SipPhonesRegistrarPageOptions.Builder.newInstance()
				.setSelection(selection)
				.setDirectoryName(directoryName)
				.setNewInstanceComment(newInstanceComment)
				.setNewInstanceUserRecordTable(newInstanceUserRecordTable)
				.build();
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
			// The usual 31-based combination over all seven fields. Every field hashed here must
			// also be compared in equals, otherwise the early hash reject in equals could call
			// equal objects unequal.
			result = prime * result + Booleans.hashCode(visible);
			result = prime * result + Booleans.hashCode(apply);
			result = prime * result + selectionAutoAdjustment.hashCode();
			result = prime * result + selection.hashCode();
			result = prime * result + directoryName.hashCode();
			result = prime * result + newInstanceComment.hashCode();
			result = prime * result + newInstanceUserRecordTable.hashCode();
			hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (!(obj instanceof SipPhonesRegistrarPageOptions)) {
			return false;
		} else {
			SipPhonesRegistrarPageOptions other = (SipPhonesRegistrarPageOptions) obj;
			// Differing cached hashes prove inequality only when both have been computed; if
			// either is 0, the field-by-field checks decide.
			if (hash != 0 && other.hash != 0 && hash != other.hash) {
				return false;
			} else if (visible != other.visible) {
				return false;
			} else if (apply != other.apply) {
				return false;
			} else if (!selectionAutoAdjustment.equals(other.selectionAutoAdjustment)) {
				return false;
			} else if (!selection.equals(other.selection)) {
				return false;
			} else if (!directoryName.equals(other.directoryName)) {
				return false;
			} else if (!newInstanceComment.equals(other.newInstanceComment)) {
				return false;
			} else if (!newInstanceUserRecordTable.equals(other.newInstanceUserRecordTable)) {
				return false;
			} else {
				return true;
			}
		}
	}
	
	@Override
	public String toString() {
		return store().toString();
	}
	
	public static final class Builder {
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(SipPhonesRegistrarPageOptions source) {
			return new Builder(source);
		}
		
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			PbOptional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
			if (visible.isPresent()) {
				builder.setVisible(visible.get());
			}
			PbOptional<Boolean> apply = store.getValueBool(Values.APPLY.getAddress());
			if (apply.isPresent()) {
				builder.setApply(apply.get());
			}
			// A stored string that matches no constant yields empty, and the default stays. For
			// example, the text BASED_ON_USER_AAA_DIRECTORY_EXISTENCE restores
			// BASED_ON_STATIC_USER_DIRECTORY_EXISTENCE, while that constant's own name matches
			// nothing.
			PbOptional<SipPhonesRegistrarSelectionAutoAdjustment> selectionAutoAdjustment = SipPhonesRegistrarSelectionAutoAdjustment
					.fromString(store.getValue(Values.SELECTION_AUTO_ADJUSTMENT.getAddress()));
			if (selectionAutoAdjustment.isPresent()) {
				builder.setSelectionAutoAdjustment(selectionAutoAdjustment.get());
			}
			PbOptional<SipPhonesRegistrarSelection> selection = SipPhonesRegistrarSelection.fromString(store.getValue(Values.SELECTION.getAddress()));
			if (selection.isPresent()) {
				builder.setSelection(selection.get());
			}
			// CsObjectRecordName.fromString receives the optional store value directly, and only a
			// present result replaces the empty default.
			PbOptional<CsObjectRecordName> directoryName = CsObjectRecordName.fromString(store.getValue(Values.DIRECTORY_NAME.getAddress()));
			if (directoryName.isPresent()) {
				builder.setDirectoryName(directoryName);
			}
			PbOptional<String> newInstanceComment = store.getValue(Values.NEW_INSTANCE_COMMENT.getAddress());
			if (newInstanceComment.isPresent()) {
				builder.setNewInstanceComment(newInstanceComment.get());
			}
			PbOptional<PbStore> newInstanceUserRecordTable = store.getStore(Stores.NEW_INSTANCE_USER_RECORD_TABLE.getAddress());
			if (newInstanceUserRecordTable.isPresent()) {
				builder.setNewInstanceUserRecordTable(UsrtUserRecordTable.restore(newInstanceUserRecordTable.get()));
			}
			return builder;
		}
		
		private boolean visible;
		
		private boolean apply;
		
		private SipPhonesRegistrarSelectionAutoAdjustment selectionAutoAdjustment;
		
		private SipPhonesRegistrarSelection selection;
		
		private PbOptional<CsObjectRecordName> directoryName;
		
		private String newInstanceComment;
		
		private UsrtUserRecordTable newInstanceUserRecordTable;
		
		/**
		 * Each setter for an object field rejects null through PbArguments.checkNotNull, and these
		 * defaults are non-null, so hashCode and equals can dereference every field.
		 */
		private Builder() {
			visible = false;
			apply = false;
			selectionAutoAdjustment = SipPhonesRegistrarSelectionAutoAdjustment.BASED_ON_STATIC_USER_DIRECTORY_EXISTENCE;
			selection = SipPhonesRegistrarSelection.USE_REFERENCE;
			directoryName = PbOptional.empty();
			newInstanceComment = "";
			newInstanceUserRecordTable = UsrtUserRecordTable.getEmptyInstance();
		}
		
		/**
		 * Copies the source's field references into the builder's own fields, so later setter
		 * calls reassign only the builder and leave the source, whose fields are final, unchanged.
		 */
		private Builder(SipPhonesRegistrarPageOptions source) {
			PbArguments.checkNotNull(source, "source");
			this.visible = source.visible;
			this.apply = source.apply;
			this.selectionAutoAdjustment = source.selectionAutoAdjustment;
			this.selection = source.selection;
			this.directoryName = source.directoryName;
			this.newInstanceComment = source.newInstanceComment;
			this.newInstanceUserRecordTable = source.newInstanceUserRecordTable;
		}
		
		public boolean isVisible() {
			return visible;
		}
		
		public Builder setVisible(boolean visible) {
			this.visible = visible;
			return this;
		}
		
		public boolean isApply() {
			return apply;
		}
		
		public Builder setApply(boolean apply) {
			this.apply = apply;
			return this;
		}
		
		public SipPhonesRegistrarSelectionAutoAdjustment getSelectionAutoAdjustment() {
			return selectionAutoAdjustment;
		}
		
		public Builder setSelectionAutoAdjustment(SipPhonesRegistrarSelectionAutoAdjustment selectionAutoAdjustment) {
			PbArguments.checkNotNull(selectionAutoAdjustment, "selectionAutoAdjustment");
			this.selectionAutoAdjustment = selectionAutoAdjustment;
			return this;
		}
		
		public SipPhonesRegistrarSelection getSelection() {
			return selection;
		}
		
		public Builder setSelection(SipPhonesRegistrarSelection selection) {
			PbArguments.checkNotNull(selection, "selection");
			this.selection = selection;
			return this;
		}
		
		public PbOptional<CsObjectRecordName> getDirectoryName() {
			return directoryName;
		}
		
		public Builder setDirectoryName(PbOptional<CsObjectRecordName> directoryName) {
			PbArguments.checkNotNull(directoryName, "directoryName");
			this.directoryName = directoryName;
			return this;
		}
		
		/**
		 * Wraps the name with PbOptional.of and delegates; to clear the name, pass
		 * PbOptional.empty() to the PbOptional overload instead.
		 */
		public Builder setDirectoryName(CsObjectRecordName directoryName) {
			return setDirectoryName(PbOptional.of(directoryName));
		}
		
		/**
		 * Converts the text with CsObjectRecordName.newInstance before wrapping it, and any check
		 * on the text is left to that call.
		 */
		public Builder setDirectoryName(String directoryName) {
			return setDirectoryName(CsObjectRecordName.newInstance(directoryName));
		}
		
		public String getNewInstanceComment() {
			return newInstanceComment;
		}
		
		public Builder setNewInstanceComment(String newInstanceComment) {
			PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
			this.newInstanceComment = newInstanceComment;
			return this;
		}
		
		public UsrtUserRecordTable getNewInstanceUserRecordTable() {
			return newInstanceUserRecordTable;
		}
		
		public Builder setNewInstanceUserRecordTable(UsrtUserRecordTable newInstanceUserRecordTable) {
			PbArguments.checkNotNull(newInstanceUserRecordTable, "newInstanceUserRecordTable");
			this.newInstanceUserRecordTable = newInstanceUserRecordTable;
			return this;
		}
		
		public SipPhonesRegistrarPageOptions build() {
			return new SipPhonesRegistrarPageOptions(this);
		}
		
		public PbStore store() {
			return build().store();
		}
		
		/**
		 * Each call builds a temporary options object, so the builder's hash and equality follow
		 * its current setter state and change as it is edited.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			} else if (!(obj instanceof Builder)) {
				return false;
			} else {
				Builder other = (Builder) obj;
				return build().equals(other.build());
			}
		}
		
		@Override
		public String toString() {
			return build().toString();
		}
		
	}
	
	/**
	 * Keys under which store() writes scalar values. The strings are the persisted key names, so
	 * renaming one makes restore miss data stored under the old name and fall back to the default.
	 */
	@SuppressWarnings("unused")
	private static enum Values implements PbStoreField {
		VISIBLE("visible"),
		APPLY("apply"),
		SELECTION_AUTO_ADJUSTMENT("selectionAutoAdjustment"),
		SELECTION("selection"),
		NEW_INSTANCE_COMMENT("newInstanceComment"),
		DIRECTORY_NAME("directoryName"),
		;
		
		private final PbStoreAddress address;
		
		Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
		
	}
	
	/**
	 * Key for the single nested store, kept apart from the scalar keys because it is written with
	 * setStore and read with getStore.
	 */
	@SuppressWarnings("unused")
	private static enum Stores implements PbStoreField {
		NEW_INSTANCE_USER_RECORD_TABLE("newInstanceUserRecordTable"),
		;
		
		private final PbStoreAddress address;
		
		Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
		
	}
}
