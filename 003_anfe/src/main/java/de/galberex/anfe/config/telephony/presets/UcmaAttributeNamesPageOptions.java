/*
 * Holds the display and selection settings for the UCMA attribute-names page as an immutable value
 * and converts it both ways with a flat key/value Store. A Builder carries defaults that are
 * overridden one field at a time. restore() parses the store into a Builder and then builds it,
 * while store() writes the keys back out. The private Values enum supplies the three store keys,
 * so the writer and the reader always use the same addresses. toNodeWizardOptions() turns the
 * value into the node wizard's own page options.
 */
package de.galberex.anfe.config.telephony.presets;

import static de.galberex.base.Arguments.checkNotNull;

import de.galberex.anynodeucma.ucma.TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames;
import de.galberex.base.Booleans;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

public final class UcmaAttributeNamesPageOptions {

	/**
	 * Built from an untouched Builder, so it holds the Builder's field defaults: visible,
	 * MS_RTCSIP_LINE, and an empty attribute-names instance.
	 */
	private static final UcmaAttributeNamesPageOptions DEFAULT_INSTANCE = new UcmaAttributeNamesPageOptions(Builder.newInstance());

	public static UcmaAttributeNamesPageOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Any key that is missing or unreadable in the store keeps its Builder default, so an empty
	 * store gives a value equal to the default instance.
	 */
	public static UcmaAttributeNamesPageOptions restore(final Store store) {
		return Builder.restore(store).build();
	}

	private final boolean visible;

	private final UcmaAttributeNamesSelection selection;

	/**
	 * Can be empty when a restored store had no attributeNames key. The Builder default is a
	 * present but empty instance.
	 */
	private final Optional<TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames> attributeNames;

	private UcmaAttributeNamesPageOptions(final Builder builder) {
		checkNotNull(builder, "builder");

		this.visible = builder.visible;
		this.selection = builder.selection;
		this.attributeNames = builder.attributeNames;
	}

	public boolean isVisible() {
		return visible;
	}

	public UcmaAttributeNamesSelection getSelection() {
		return selection;
	}

	public Optional<TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames> getAttributeNames() {
		return attributeNames;
	}

	/**
	 * visible and selection are always written. attributeNames is written only when present, which
	 * matches restore(), where a missing key reads back as empty.
	 */
	public Store store() {
		final Store.Builder storeBuilder = Store.Builder.newInstance();

		storeBuilder.setValueBool(Values.VISIBLE.getAddress(), visible);
		storeBuilder.setValue(Values.SELECTION.getAddress(), selection);
		if (attributeNames.isPresent()) {
			storeBuilder.setValue(Values.ATTRIBUTE_NAMES.getAddress(), attributeNames.get());
		}

		return storeBuilder.build();
	}

	/**
	 * Only the selection and the attribute names are carried over; visible has no counterpart
	 * here.
	 */
	public de.galberex.anfe.node_wizard.pages.UcmaAttributeNamesPageOptions toNodeWizardOptions() {
		return de.galberex.anfe.node_wizard.pages.UcmaAttributeNamesPageOptions.Builder.newInstance().setSelection(selection).setAttributeNames(attributeNames).build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Caches the hash code; 0 means it has not been computed yet. A set whose fields really mix to
	 * 0 is recomputed on every call, which gives the same result.
	 */
	private int hash;

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			// Starting from 1, the three fields mix to 29791 + 961·h(visible) + 31·h(selection) +
			// h(attributeNames).
			result = prime * result + Booleans.hashCode(visible);
			result = prime * result + selection.hashCode();
			result = prime * result + attributeNames.hashCode();

			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof UcmaAttributeNamesPageOptions)) {
			return false;
		}
		final UcmaAttributeNamesPageOptions other = (UcmaAttributeNamesPageOptions) obj;

		// When both hashes are already cached, differing values prove inequality without comparing
		// the fields. Equal hashes still fall through to the full comparison.
		if (hash != 0 && other.hash != 0) {
			if (hash != other.hash) {
				return false;
			}
		}

		if (visible != other.visible) {
			return false;
		}
		if (!selection.equals(other.selection)) {
			return false;
		}
		if (!attributeNames.equals(other.attributeNames)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Prints the same key/value form that store() would persist.
		return store().toString();
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final UcmaAttributeNamesPageOptions source) {
			return new Builder(source);
		}

		public static Builder restore(final Store store) {
			checkNotNull(store, "store");

			final Builder builder = newInstance();

			final Optional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
			if (visible.isPresent()) {
				builder.setVisible(visible.get());
			}

			// The stored name is matched without regard to case. An unknown or missing name leaves
			// the MS_RTCSIP_LINE default in place.
			final Optional<UcmaAttributeNamesSelection> selection = UcmaAttributeNamesSelection.fromString(store.getValue(Values.SELECTION.getAddress()));
			if (selection.isPresent()) {
				builder.setSelection(selection.get());
			}

			final Optional<TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames> attributeNames =
					TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames.fromString(store.getValue(Values.ATTRIBUTE_NAMES.getAddress()));
			// Set even when absent, so a missing key replaces the present-but-empty default with
			// an empty Optional. This keeps the round trip with store() exact.
			builder.setAttributeNames(attributeNames);

			return builder;
		}

		private boolean visible = true;

		private UcmaAttributeNamesSelection selection = UcmaAttributeNamesSelection.MS_RTCSIP_LINE;

		private Optional<TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames> attributeNames = Optional.of(TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames.getEmptyInstance());

		private Builder() {}

		/**
		 * Copies the field references, so the Builder starts out equal to the source value.
		 */
		private Builder(final UcmaAttributeNamesPageOptions source) {
			checkNotNull(source, "source");

			this.visible = source.visible;
			this.selection = source.selection;
			this.attributeNames = source.attributeNames;
		}

		public boolean isVisible() {
			return visible;
		}

		public Builder setVisible(final boolean visible) {
			this.visible = visible;

			return this;
		}

		public UcmaAttributeNamesSelection getSelection() {
			return selection;
		}

		public Builder setSelection(final UcmaAttributeNamesSelection selection) {
			checkNotNull(selection, "selection");

			this.selection = selection;

			return this;
		}

		public Optional<TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames> getAttributeNames() {
			return attributeNames;
		}

		public Builder setAttributeNames(final Optional<TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames> attributeNames) {
			checkNotNull(attributeNames, "attributeNames");

			this.attributeNames = attributeNames;

			return this;
		}

		public Builder setAttributeNames(final TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames attributeNames) {
			return setAttributeNames(Optional.of(attributeNames));
		}

		/**
		 * Wraps the raw string through newInstance and then Optional.of, which always marks the
		 * value as present.
		 */
		public Builder setAttributeNames(final String attributeNames) {
			return setAttributeNames(TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames.newInstance(attributeNames));
		}

		public UcmaAttributeNamesPageOptions build() {
			return new UcmaAttributeNamesPageOptions(this);
		}

		public Store store() {
			return build().store();
		}

		/**
		 * Hashing and equality go through a fresh build(), so two Builders compare equal exactly
		 * when the values they would build are equal.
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
	 * Keys under which each field is stored. Renaming one changes the persisted format and breaks
	 * restoring stores written earlier.
	 */
	private static enum Values implements StoreField {

		VISIBLE("visible"),

		SELECTION("selection"),

		ATTRIBUTE_NAMES("attributeNames");

		private final StoreAddress address;

		private Values(final String address) {
			checkNotNull(address, "address");

			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress() {
			return address;
		}
	}
}
