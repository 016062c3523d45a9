/*
 * Converts stack traces to PbStore trees and back. Each element becomes a child store whose
 * address is its position, holding class name, method name, an optional file name and the line
 * number under the addresses fixed by the Values enum. Restoring walks the child stores in the
 * order the store returns them and leaves out any element that cannot be rebuilt.
 */
package de.galberex.pb;

import java.util.ArrayList;

public final class PbStackTraceUtils {
    
    public static PbStore storeStackTrace(StackTraceElement[] stackTrace) {
        PbArguments.checkNotNull(stackTrace, "stackTrace");
        
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        
        int length = stackTrace.length;
        int index = 0;
        
        for (StackTraceElement stackTraceElement : stackTrace) {
            // fromIndex derives one digit width from the trace length, so every position in this
            // trace gets an address of the same width.
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, length),
                    storeStackTraceElement(stackTraceElement));
        }
        
        return storeBuilder.build();
    }
    
    public static StackTraceElement[] restoreStackTrace(PbStore store) {
        PbArguments.checkNotNull(store, "store");
        
        ArrayList<StackTraceElement> stackTrace = new ArrayList<StackTraceElement>(store.stores().size());
        
        // A child missing a required value is dropped instead of aborting, so the returned array
        // can be shorter than the stored trace.
        for (PbStore stackTraceElementStore : store.stores()) {
            try {
                stackTrace.add(restoreStackTraceElement(stackTraceElementStore));
            } catch (PbRestorationException e) {
                // Ignore.
            }
        }
        
        return stackTrace.toArray(new StackTraceElement[stackTrace.size()]);
    }
    
    public static PbStore storeStackTraceElement(StackTraceElement stackTraceElement) {
        PbArguments.checkNotNull(stackTraceElement, "stackTraceElement");
        
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        
        storeBuilder.setValue(Values.DECLARING_CLASS.getAddress(), stackTraceElement.getClassName());
        storeBuilder.setValue(Values.METHOD_NAME.getAddress(), stackTraceElement.getMethodName());
        // The file name is null when unknown, so it is written only when present; restoring maps
        // its absence back to null.
        if (stackTraceElement.getFileName() != null)
            storeBuilder.setValue(Values.FILE_NAME.getAddress(), stackTraceElement.getFileName());
        // Written even when negative, since StackTraceElement uses negative line numbers for
        // unknown or native frames.
        storeBuilder.setValueInt(Values.LINE_NUMBER.getAddress(), stackTraceElement.getLineNumber());
        
        return storeBuilder.build();
    }
    
    public static StackTraceElement restoreStackTraceElement(PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        
        // Class name, method name and line number are required; each one that is missing throws
        // with its own address.
        PbOptional<String> declaringClass = store.getValue(Values.DECLARING_CLASS.getAddress());
        if (!declaringClass.isPresent()) throw PbRestorationException
                .newMissingAddressInstance(Values.DECLARING_CLASS.getAddress());
        
        PbOptional<String> methodName = store.getValue(Values.METHOD_NAME.getAddress());
        if (!methodName.isPresent()) throw PbRestorationException
                .newMissingAddressInstance(Values.METHOD_NAME.getAddress());
        
        PbOptional<String> fileName = store.getValue(Values.FILE_NAME.getAddress());
        
        PbOptional<Integer> lineNumber = store.getValueInt(Values.LINE_NUMBER.getAddress());
        if (!lineNumber.isPresent()) throw PbRestorationException
                .newMissingAddressInstance(Values.LINE_NUMBER.getAddress());
        
        return new StackTraceElement(declaringClass.get(), methodName.get(), fileName.orElse(null),
                lineNumber.get().intValue());
    }
    
    private PbStackTraceUtils() {
        // Empty.
    }
    
    /**
     * Fixed address per stored field; the constructor validates each name through
     * PbStoreAddress.newInstance.
     */
    private static enum Values implements PbStoreField {
        
        DECLARING_CLASS("declaringClass"),
        METHOD_NAME("methodName"),
        FILE_NAME("fileName"),
        LINE_NUMBER("lineNumber");
        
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
}
