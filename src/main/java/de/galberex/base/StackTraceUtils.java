/*
 * Converts stack traces to PbStore trees and back. storeStackTrace writes each element through
 * storeStackTraceElement as a child store, under an address built from its index and the trace
 * length. restoreStackTrace reverses this by passing every child store to
 * restoreStackTraceElement. Both directions key the fields by the Values addresses, so changing
 * one of those strings means stores written before the change no longer restore that field.
 */
package de.galberex.base;

import de.galberex.pb.PbStoreField;

import java.util.ArrayList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

public final class StackTraceUtils {
    
    public static PbStore storeStackTrace(
            final StackTraceElement[] stackTrace)
    {
        PbArguments.checkNotNull(stackTrace, "stackTrace");
        
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        
        int length = stackTrace.length;
        
        int index = 0;
        // index goes up once per element, so the elements get the addresses for 0 through length -
        // 1; length is passed so that fromIndex sees the size of the whole trace.
        for (StackTraceElement current : stackTrace) {
            
            storeBuilder.setStore(
                    PbStoreAddress.fromIndex(index++, length),
                    storeStackTraceElement(current));
        }
        
        return storeBuilder.build();
    }
    
    public static StackTraceElement[] restoreStackTrace(
            final PbStore store)
    {
        PbArguments.checkNotNull(store, "store");
        
        ArrayList<StackTraceElement> stackTrace =
                new ArrayList<>(store.stores().size());
        
        for (PbStore stackTraceElementStore : store.stores()) {
            
            // A child store that lacks a required field is dropped instead of failing the whole
            // restore, so the array can be shorter than the number of child stores.
            try {
                stackTrace.add(restoreStackTraceElement(
                        stackTraceElementStore));
            } catch (PbRestorationException e) {
                // Ignore
            }
        }
        
        return stackTrace.toArray(new StackTraceElement[stackTrace.size()]);
    }
    
    public static PbStore storeStackTraceElement(
            final StackTraceElement stackTraceElement)
    {
        PbArguments.checkNotNull(stackTraceElement, "stackTraceElement");
        
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        
        storeBuilder.setValue(
                Values.DECLARING_CLASS.getAddress(),
                stackTraceElement.getClassName());
        
        storeBuilder.setValue(
                Values.METHOD_NAME.getAddress(),
                stackTraceElement.getMethodName());
        
        // getFileName can return null; the key is then left out instead of storing null, and
        // restoring turns the absent value back into null.
        if (stackTraceElement.getFileName() != null) {
            storeBuilder.setValue(
                    Values.FILE_NAME.getAddress(),
                    stackTraceElement.getFileName());
        }
        
        // The line number is always written, including the negative values a StackTraceElement
        // uses when the line is unknown.
        storeBuilder.setValueInt(
                Values.LINE_NUMBER.getAddress(),
                stackTraceElement.getLineNumber());
        
        return storeBuilder.build();
    }
    
    public static StackTraceElement restoreStackTraceElement(
            final PbStore store) throws PbRestorationException
    {
        PbArguments.checkNotNull(store, "store");
        
        PbOptional<String> declaringClass =
                store.getValue(Values.DECLARING_CLASS.getAddress());
        // Class name, method name and line number are required, and each absent one throws with
        // its address; only the file name may be missing.
        if (!declaringClass.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(
                    Values.DECLARING_CLASS.getAddress());
        }
        
        PbOptional<String> methodName =
                store.getValue(Values.METHOD_NAME.getAddress());
        if (!methodName.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(
                    Values.METHOD_NAME.getAddress());
        }
        
        PbOptional<String> fileName =
                store.getValue(Values.FILE_NAME.getAddress());
        
        PbOptional<Integer> lineNumber =
                store.getValueInt(Values.LINE_NUMBER.getAddress());
        if (!lineNumber.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(
                    Values.LINE_NUMBER.getAddress());
        }
        
        return new StackTraceElement(
                declaringClass.get(),
                methodName.get(),
                fileName.orElse(null),
                lineNumber.get());
    }
    
    private StackTraceUtils() {
        // Do nothing
    }

    /**
     * Keys of the fields inside one element's store; each constant wraps its string in a
     * PbStoreAddress once, when the enum is initialised.
     */
    private enum Values implements PbStoreField {
        
        DECLARING_CLASS("declaringClass"),
        METHOD_NAME("methodName"),
        FILE_NAME("fileName"),
        LINE_NUMBER("lineNumber");
        
        private final PbStoreAddress address;
        
        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address =
                    PbStoreAddress.newInstance(address);
        }
        
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
