/*
 * Defines an exception for the case where no session to a given XzwoProduct is available, holding
 * that product and a message built from its friendly name. An instance can be written into a
 * PbStore by storeImpl and rebuilt by restore, which Friend.startup registers with PbException as
 * the restore factory for this class and Friend.shutdown removes again. Equality and hashing
 * extend the base class results with the product.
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

public class NoXzwoSystemSessionAvailableException extends PbException {
	public static final PbRestoreThrowableFactory<NoXzwoSystemSessionAvailableException> RESTORE_FACTORY = (store, options) -> restore(store, options);

	private final XzwoProduct product;

	public static NoXzwoSystemSessionAvailableException newInstance(XzwoProduct product) {
		return new NoXzwoSystemSessionAvailableException(product);
	}

	/**
	 * Message, cause and stack trace come from the base class restore helpers, and the product
	 * comes from restoreProductImpl, so any missing part makes restoration fail with
	 * PbRestorationException.
	 */
	public static NoXzwoSystemSessionAvailableException restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");
		PbArguments.checkNotNull(options, "options");
		return new NoXzwoSystemSessionAvailableException(restoreMessageImpl(store, options), restoreCauseImpl(store, options), restoreStackTraceImpl(store, options),
		        restoreProductImpl(store, options));
	}

	private static XzwoProduct restoreProductImpl(PbStore store, PbRestoreOptions options) throws PbRestorationException {
		PbOptional<XzwoProduct> product = XzwoProduct.fromString(store.getValue(Values.PRODUCT.getAddress()));
		// The product is required: if XzwoProduct.fromString yields nothing for the PRODUCT
		// address, restoration reports that address as missing rather than building an instance
		// without a product.
		if (!product.isPresent())
			throw PbRestorationException.newMissingAddressInstance(Values.PRODUCT.getAddress());
		return product.get();
	}

	private static final String generateMessage(XzwoProduct product) {
		return PbStrings.format("There is currently no connection to the %s.", product.getFriendlyName());
	}

	/**
	 * Product must be non-null here, because generateMessage calls getFriendlyName on it before
	 * the field is assigned.
	 */
	protected NoXzwoSystemSessionAvailableException(XzwoProduct product) {
		super(generateMessage(product));
		this.product = product;
	}

	/**
	 * Used only by restore, which supplies the stored message instead of generating one, so this
	 * path checks product explicitly.
	 */
	protected NoXzwoSystemSessionAvailableException(String message, PbOptional<PbException> cause, StackTraceElement[] stackTrace, XzwoProduct product) {
		super(message, cause, stackTrace);
		PbArguments.checkNotNull(product, "product");
		this.product = product;
	}

	public XzwoProduct getProduct() {
		return product;
	}

	@Override
	protected void storeImpl(PbStore.Builder storeBuilder, PbStoreOptions options) {
		super.storeImpl(storeBuilder, options);
		// Written under the same address that restoreProductImpl reads, so the two sides must keep
		// using Values.PRODUCT.
		storeBuilder.setValue(Values.PRODUCT.getAddress(), product);
	}

	@Override
	protected int hashCodeImpl(int prime, int result) {
		result = super.hashCodeImpl(prime, result);
		// Folds the product into the base result with the usual prime-multiply step, matching
		// equalsImpl, which also compares the product after the base fields.
		result = prime * result + product.hashCode();
		return result;
	}

	protected boolean equalsImpl(NoXzwoSystemSessionAvailableException other) {
		if (!super.equalsImpl(other))
			return false;
		// product
		if (!product.equals(other.product))
			return false;
		return true;
	}

	/**
	 * Store addresses for this class's own field only; the base class stores message, cause and
	 * stack trace itself.
	 */
	private static enum Values implements PbStoreField {
		PRODUCT("product"),
		;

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
	 * startup registers RESTORE_FACTORY for this class with PbException, and shutdown deregisters
	 * it, undoing startup.
	 */
	public interface Friend {
		public static void startup() {
			PbException.registerRestoreFactory(NoXzwoSystemSessionAvailableException.class, RESTORE_FACTORY);
		}

		public static void shutdown() {
			PbException.deregisterRestoreFactory(NoXzwoSystemSessionAvailableException.class);
		}
	}
}
