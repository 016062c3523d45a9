/*
 * Exception for a product name that differs from the expected one; it holds both names so callers
 * can read them back. newInstance builds the message from the two names. restore rebuilds an
 * instance from a PbStore with the stored message, cause, stack trace and both names, and each
 * name must be present. storeImpl writes both names under the addresses the restore helpers read,
 * and hashCodeImpl and equalsImpl take both names into account. Friend adds and removes
 * RESTORE_FACTORY in PbException's restore registry for this class.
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

/**
 * The product name differs from the expected product name.
 */
public class IpcSystemProductNameMismatchException extends PbException {
	
	// ----------------------------------------------------------------------
	// Static
	// ----------------------------------------------------------------------
	
	/**
	 * Required by {@link Friend}.
	 */
	public static final PbRestoreThrowableFactory<IpcSystemProductNameMismatchException> RESTORE_FACTORY = (store, options) -> restore(store, options);
	
	// ----------------------------------------------------------------------
	// Construction and Destruction
	// ----------------------------------------------------------------------
	
	public static IpcSystemProductNameMismatchException newInstance(String productName, String expectedProductName) {
		return new IpcSystemProductNameMismatchException(productName, expectedProductName);
	}
	
	/**
	 * If either name is missing from the store, restoration stops with a PbRestorationException
	 * that names that field's address; message, cause and stack trace come from the PbException
	 * helpers.
	 */
	public static IpcSystemProductNameMismatchException restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");
		PbArguments.checkNotNull(options, "options");
		return new IpcSystemProductNameMismatchException(
				restoreMessageImpl(store, options),
				restoreCauseImpl(store, options),
				restoreStackTraceImpl(store, options),
				restoreProductNameImpl(store, options),
				restoreExpectedProductNameImpl(store, options));
	}
	
	// ----------------------------------------------------------------------
	// Construction Helper
	// ----------------------------------------------------------------------
	
	private static String restoreProductNameImpl(PbStore store, PbRestoreOptions options) throws PbRestorationException {
		// The stored value is used as a plain string, with no parsing.
		PbOptional<String> productName = store.getValue(Values.PRODUCT_NAME.getAddress());
		if (!productName.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.PRODUCT_NAME.getAddress());
		}
		return productName.get();
	}
	
	private static String restoreExpectedProductNameImpl(PbStore store, PbRestoreOptions options) throws PbRestorationException {
		PbOptional<String> expectedProductName = store.getValue(Values.EXPECTED_PRODUCT_NAME.getAddress());
		if (!expectedProductName.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.EXPECTED_PRODUCT_NAME.getAddress());
		}
		return expectedProductName.get();
	}
	
	// ----------------------------------------------------------------------
	// Members
	// ----------------------------------------------------------------------
	
	private final String productName;
	private final String expectedProductName;
	
	// ----------------------------------------------------------------------
	// Construction and Destruction Helper
	// ----------------------------------------------------------------------
	
	private static final String generateMessage(String productName, String expectedProductName) {
		// Both names are checked inside message generation because the superclass constructor must
		// run before any field is set, so a null name is rejected before construction continues.
		PbArguments.checkNotNull(productName, "productName");
		PbArguments.checkNotNull(expectedProductName, "expectedProductName");
		return PbStrings.format("Unexpected product name (Product name: %s, Expected product name: %s)", productName, expectedProductName);
	}
	
	protected IpcSystemProductNameMismatchException(String productName, String expectedProductName) {
		super(generateMessage(productName, expectedProductName));
		this.productName = productName;
		this.expectedProductName = expectedProductName;
	}
	
	protected IpcSystemProductNameMismatchException(String message, PbOptional<PbException> cause, StackTraceElement[] stackTrace,
			String productName, String expectedProductName) {
		super(message, cause, stackTrace);
		// The restore path takes its message from the store and skips generateMessage, so the
		// product name is checked here instead.
		PbArguments.checkNotNull(productName, "productName");
		this.productName = productName;
		this.expectedProductName = expectedProductName;
	}
	
	// ----------------------------------------------------------------------
	// Pb
	// ----------------------------------------------------------------------
	
	public String getProductName() {
		return productName;
	}
	
	public String getExpectedProductName() {
		return expectedProductName;
	}
	
	@Override
	protected void storeImpl(PbStore.Builder storeBuilder, PbStoreOptions options) {
		super.storeImpl(storeBuilder, options);
		storeBuilder.setValue(Values.PRODUCT_NAME.getAddress(), this.productName);
		// Both names are written under the addresses that restoreProductNameImpl and
		// restoreExpectedProductNameImpl read.
		storeBuilder.setValue(Values.EXPECTED_PRODUCT_NAME.getAddress(), this.expectedProductName);
	}
	
	@Override
	protected int hashCodeImpl(int prime, int result) {
		result = super.hashCodeImpl(prime, result);
		// With prime p and superclass hash h, the result is p*(p*h + productName hash) +
		// expectedProductName hash, so the two names carry different weights; int overflow wraps.
		result = (prime * result) + productName.hashCode();
		result = (prime * result) + expectedProductName.hashCode();
		return result;
	}
	
	protected boolean equalsImpl(IpcSystemProductNameMismatchException other) {
		if (!super.equalsImpl(other)) return false;
		// Names are compared with String.equals, so the comparison is exact and case-sensitive.
		if (!productName.equals(other.productName)) return false;
		if (!expectedProductName.equals(other.expectedProductName)) return false;
		return true;
	}
	
	// ----------------------------------------------------------------------
	// Internal Classes
	// ----------------------------------------------------------------------
	
	private static enum Values implements PbStoreField {
		/**
		 * Store field names; restore reads the same addresses that storeImpl writes.
		 */
		PRODUCT_NAME("productName"),
		EXPECTED_PRODUCT_NAME("expectedProductName");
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
			// Registers RESTORE_FACTORY under this class so PbException can rebuild stored
			// instances of it; shutdown removes that registration.
			PbException.registerRestoreFactory(IpcSystemProductNameMismatchException.class, RESTORE_FACTORY);
		}
		public static void shutdown() {
			PbException.deregisterRestoreFactory(IpcSystemProductNameMismatchException.class);
		}
	}
	
}
