/*
 * Exception reporting that a connection to a product could not be set up because no IPC access
 * data exists, and it carries the product it concerns. It is created with newInstance, which
 * builds the message from the product. It is rebuilt with restore from a PbStore that holds the
 * message, cause, stack trace and product, and storeImpl writes the product under the same address
 * restore reads. Friend registers RESTORE_FACTORY with PbException for this class so stored
 * instances can be rebuilt by type, and deregisters it again.
 */
package de.galberex.xzwo_system;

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
import de.galberex.pb.PbStrings;
import de.galberex.xzwo.XzwoProduct;

/**
 * The connection to the product cannot be established since no IPC access data
 * is available.
 */
public class IpcSystemEstablisherNoAccessDataException extends PbException {
	
	// ----------------------------------------------------------------------
	// Static
	// ----------------------------------------------------------------------
	
	/**
	 * Required by {@link Friend}.
	 */
	public static final PbRestoreThrowableFactory<IpcSystemEstablisherNoAccessDataException> RESTORE_FACTORY = (store, options) -> restore(store, options);
	
	// ----------------------------------------------------------------------
	// Construction and Destruction
	// ----------------------------------------------------------------------
	
	public static IpcSystemEstablisherNoAccessDataException newInstance(XzwoProduct product) {
		return new IpcSystemEstablisherNoAccessDataException(product);
	}
	
	/**
	 * Message, cause and stack trace come from the PbException helpers; a missing product makes
	 * restoration fail, so no instance is built without one.
	 */
	public static IpcSystemEstablisherNoAccessDataException restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");
		PbArguments.checkNotNull(options, "options");
		return new IpcSystemEstablisherNoAccessDataException(
				restoreMessageImpl(store, options),
				restoreCauseImpl(store, options),
				restoreStackTraceImpl(store, options),
				restoreProductImpl(store, options));
	}
	
	// ----------------------------------------------------------------------
	// Construction Helper
	// ----------------------------------------------------------------------
	
	private static XzwoProduct restoreProductImpl(PbStore store, PbRestoreOptions options) throws PbRestorationException {
		// The product is parsed back from the stored value; when fromString yields no product,
		// restoration fails with a missing-address error that names the product field.
		PbOptional<XzwoProduct> product = XzwoProduct.fromString(store.getValue(Values.PRODUCT.getAddress()));
		if (!product.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.PRODUCT.getAddress());
		}
		return product.get();
	}
	
	// ----------------------------------------------------------------------
	// Members
	// ----------------------------------------------------------------------
	
	private final XzwoProduct product;
	
	// ----------------------------------------------------------------------
	// Construction and Destruction Helper
	// ----------------------------------------------------------------------
	
	private static final String generateMessage(XzwoProduct product) {
		// The check sits here because a constructor must call super first, so a null product is
		// rejected before the field is set.
		PbArguments.checkNotNull(product, "product");
		return PbStrings.format("The connection to the %s could not be established: No IPC access data available.", product);
	}
	
	protected IpcSystemEstablisherNoAccessDataException(XzwoProduct product) {
		super(generateMessage(product));
		this.product = product;
	}
	
	protected IpcSystemEstablisherNoAccessDataException(String message, PbOptional<PbException> cause, StackTraceElement[] stackTrace,
			XzwoProduct product) {
		super(message, cause, stackTrace);
		// The restore path gets its message from the store and never passes through
		// generateMessage, so the product is checked separately here.
		PbArguments.checkNotNull(product, "product");
		this.product = product;
	}
	
	// ----------------------------------------------------------------------
	// Pb
	// ----------------------------------------------------------------------
	
	public XzwoProduct getProduct() {
		return product;
	}
	
	@Override
	protected void storeImpl(PbStore.Builder storeBuilder, PbStoreOptions options) {
		super.storeImpl(storeBuilder, options);
		// Written under the same address that restoreProductImpl reads, so a stored instance
		// restores with its product.
		storeBuilder.setValue(Values.PRODUCT.getAddress(), this.product);
	}
	
	@Override
	protected int hashCodeImpl(int prime, int result) {
		result = super.hashCodeImpl(prime, result);
		// Folds the product into the superclass hash, matching equalsImpl, which also compares the
		// product.
		result = (prime * result) + product.hashCode();
		return result;
	}
	
	protected boolean equalsImpl(IpcSystemEstablisherNoAccessDataException other) {
		if (!super.equalsImpl(other)) return false;
		if (!product.equals(other.product)) return false;
		return true;
	}
	
	// ----------------------------------------------------------------------
	// Internal Classes
	// ----------------------------------------------------------------------
	
	private static enum Values implements PbStoreField {
		/**
		 * Name of the store field under which the product is written and read.
		 */
		PRODUCT("product");
		private final PbStoreAddress address;
		Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		public PbStoreAddress getAddress() {
			return address;
		}
	}
	
	/**
	 * Registration of the restore factory.
	 */
	public static interface Friend {
		public static void startup() {
			// Registers RESTORE_FACTORY with PbException, keyed by this class; shutdown
			// deregisters the same key.
			PbException.registerRestoreFactory(IpcSystemEstablisherNoAccessDataException.class, RESTORE_FACTORY);
		}
		public static void shutdown() {
			PbException.deregisterRestoreFactory(IpcSystemEstablisherNoAccessDataException.class);
		}
	}
	
}
