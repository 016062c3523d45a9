/*
 * Converts stack traces to and from PbStore trees so that they can be stored and read back.
 * storeStackTrace builds an array store with one child store per frame. Each child holds the
 * class, the method, the optional file name and the line number under the addresses that the
 * private Values enum fixes. restoreStackTrace walks the child stores in order and rebuilds each
 * frame with restoreStackTraceElement. It drops any child that lacks a required address, so the
 * result can be shorter than the stored array.
 */
package de.galberex.pb;

import java.util.ArrayList;

public final class PbStackTraceUtils {

	public static PbStore storeStackTrace(StackTraceElement[] stackTrace) {
		PbArguments.checkNotNull(stackTrace, "stackTrace");
		// Frames are appended in input order, so restoreStackTrace returns them in the same order
		// they were given.
		PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		for (StackTraceElement stackTraceElement : stackTrace) {
			storeBuilder.appendStore(storeStackTraceElement(stackTraceElement));
		}
		return storeBuilder.build();
	}

	public static StackTraceElement[] restoreStackTrace(PbStore store) {
		PbArguments.checkNotNull(store, "store");
		// The stored element count is an upper bound on the result size, because skipped elements
		// only make the list shorter.
		ArrayList<StackTraceElement> stackTrace = new ArrayList<StackTraceElement>(
				store.length());
		for (PbStore stackTraceElementStore : store.stores()) {
			try {
				// Elements that cannot be restored are skipped.
				stackTrace.add(restoreStackTraceElement(stackTraceElementStore));
			}
			catch (PbRestorationException e) {
			}
		}
		// Converting to a fresh array of the exact size gives callers a plain array, as
		// StackTraceElement users expect.
		return stackTrace.toArray(new StackTraceElement[stackTrace.size()]);
	}

	public static PbStore storeStackTraceElement(StackTraceElement stackTraceElement) {
		PbArguments.checkNotNull(stackTraceElement, "stackTraceElement");
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.DECLARING_CLASS.getAddress(),
						stackTraceElement.getClassName());
		storeBuilder.setValue(Values.METHOD_NAME.getAddress(), stackTraceElement.getMethodName());
		// Filename may be null.
		if (stackTraceElement.getFileName() != null) {
			storeBuilder.setValue(Values.FILE_NAME.getAddress(), stackTraceElement.getFileName());
		}
		// The line number is stored as it is, so negative values that StackTraceElement uses, such
		// as -2 for native methods, round-trip unchanged.
		storeBuilder.setValueInt(Values.LINE_NUMBER.getAddress(), stackTraceElement.getLineNumber());
		return storeBuilder.build();
	}

	/**
	 * Class, method and line number are required and are checked in that order, so the exception
	 * names the first missing one; a missing file name becomes null.
	 */
	public static StackTraceElement restoreStackTraceElement(PbStore store)
			throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");
		PbOptional<String> declaringClass = store.getValue(Values.DECLARING_CLASS.getAddress());
		if (declaringClass.isPresent() == false) {
			throw PbRestorationException.newMissingAddressInstance(Values.DECLARING_CLASS
					.getAddress());
		}
		PbOptional<String> methodName = store.getValue(Values.METHOD_NAME.getAddress());
		if (methodName.isPresent() == false) {
			throw PbRestorationException.newMissingAddressInstance(Values.METHOD_NAME.getAddress());
		}
		// An absent file name is not an error, which matches storeStackTraceElement leaving it out
		// when it is null.
		PbOptional<String> fileName = store.getValue(Values.FILE_NAME.getAddress());
		PbOptional<Integer> lineNumber = store.getValueInt(Values.LINE_NUMBER.getAddress());
		if (lineNumber.isPresent() == false) {
			throw PbRestorationException.newMissingAddressInstance(Values.LINE_NUMBER.getAddress());
		}
		return new StackTraceElement(declaringClass.get(), methodName.get(),
						fileName.orElse(null), lineNumber.get());
	}

	/**
	 * Initializes {@link PbStackTraceUtils}.
	 * */
	private PbStackTraceUtils() {
	}

	/**
	 * These four strings are the keys inside stored frames; changing one makes previously written
	 * stores fail restoration for that field.
	 */
	private enum Values implements PbStoreField {

		DECLARING_CLASS("declaringClass"),
		METHOD_NAME("methodName"),
		FILE_NAME("fileName"),
		LINE_NUMBER("lineNumber");

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			// newInstance validates the key and throws IllegalArgumentException for an invalid
			// one, so a bad key fails when the enum class initializes.
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
