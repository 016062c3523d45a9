/*
 * Holds either a vault item table or an error, and converts either case to and from a PbStore.
 * Restoring first reads the presence flag through the template, then takes the table from the
 * "value" address or the error from the template. The value side is written by storeValueImpl
 * under that same address, so both paths must keep using Stores.VALUE.
 */
package de.galberex.xzwo.cry.vault;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.base.ValueOrErrorTemplate;

import lombok.Getter;

public final class CryVaultItemTableOrError
		extends ValueOrErrorTemplate<CryVaultItemTable> {

	public static final PbRestoreThrowableFactory<CryVaultItemTableOrError> RESTORE_FACTORY = (store, options) -> restore(store, options);

	public static CryVaultItemTableOrError of(CryVaultItemTable value) {
		return new CryVaultItemTableOrError(value);
	}

	public static CryVaultItemTableOrError ofError(PbException error) {
		return new CryVaultItemTableOrError(error);
	}

	public static CryVaultItemTableOrError restore(PbStore store, PbRestoreOptions options)
			throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");

		// This flag alone picks the branch, so a stored error never reads the value address.
		final boolean present = ValueOrErrorTemplate.restorePresentImpl(store);
		if (present) {
			final PbOptional<PbStore> valueStoreOV = store.getStore(Stores.VALUE.getAddress());
			// A store flagged present but lacking the value sub-store is malformed and fails here
			// instead of yielding a null table.
			if (!valueStoreOV.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Stores.VALUE.getAddress());
			}

			return of(CryVaultItemTable.restore(valueStoreOV.get(), options));
		} else {
			return ofError(ValueOrErrorTemplate.restoreErrorImpl(store, options));
		}
	}

	private CryVaultItemTableOrError(CryVaultItemTable value) {
		super(value);
	}

	private CryVaultItemTableOrError(PbException error) {
		super(error);
	}

	@Override
	protected void storeValueImpl(PbStore.Builder builder, PbStoreOptions options, CryVaultItemTable value) {
		// Writes under the address that restore reads back at the value branch.
		builder.setStore(Stores.VALUE.getAddress(), value.store(options));
	}

	private enum Stores implements PbStoreField {
		VALUE("value"),
		;

		@Getter
		private final PbStoreAddress address;
		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
	}
}
