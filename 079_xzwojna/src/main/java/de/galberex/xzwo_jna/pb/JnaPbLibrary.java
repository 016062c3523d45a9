package de.galberex.xzwo_jna.pb;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.base.refcount.RuntimeModule;
import de.galberex.xzwo_jna.XzwoJnaUtils;

/**
 * JNA direct-mapped bindings for the native pb library; the comment above each method gives the
 * matching C signature.
 */
public class JnaPbLibrary {

    //----- MODULE INTERNALS -----
    
    public static final RuntimeModule.StartupFunction MODULE_STARTUP = new RuntimeModule.StartupFunction() {
        @Override
        protected void startup() {
            // Binds the native methods of this class to the library; no method here may be called
            // before this startup has run.
            XzwoJnaUtils.registerXzwoLibrary(JnaPbLibrary.class, "anynodefe-pb");
        }
    };

    public static final RuntimeModule.ShutdownFunction MODULE_SHUTDOWN = new RuntimeModule.ShutdownFunction() {
        @Override
        protected void shutdown() {
            XzwoJnaUtils.unregisterXzwoLibrary(JnaPbLibrary.class);
        }
    };

    //----- COMMON -----

    // int64_t pbObjCompare(void* lhs, void* rhs)
    public static native long pbObjCompare(Pointer obj, Pointer other);

    // String pbObjToString(void* object)
    public static native Pointer pbObjToString(Pointer obj);

    // int64_t pb___ObjUnique(void* object)
    // used for hashCode()
    public static native long pb___ObjUnique(Pointer obj);

    // void pb___ThreadEncapsulateBegin(void* object)
    public static native void pb___ThreadEncapsulateBegin(Pointer obj);

    // void pb___ThreadEncapsulateEnd(void)
    public static native void pb___ThreadEncapsulateEnd();

    //----- PB STRING -----

    // String pbStringCreate()
    public static native Pointer pbStringCreate();

    // String pbStringCreateFromCstr(const char* cstr, int64* widthOpt)
    public static native Pointer pbStringCreateFromCstr(String cstr, long length);

    // String pbStringCreateFromUtf8(const uint8_t* utf8, int64 utf8Size)
    public static native Pointer pbStringCreateFromUtf8(byte[] utf8, long length);

    // void* pbStringConvertToCstr(void* pbString, bool encodeNull, int64* size)
    public static native Pointer pbStringConvertToCstr(Pointer str, boolean flag, Pointer arg);

    // String pbStringCreateFromCharsCopy(const int32_t* chars, int64 count)
    public static native Pointer pbStringCreateFromCharsCopy(int[] chars, long length);

    // int64_t pbStringLength(void* object)
    public static native long pbStringLength(Pointer str);

    public static native Pointer pbStringBacking(Pointer str);

    //----- PB SIGNALABLE  -----

    // Signalable pbSignalableCreate(PbSignalableSignalFunc signalFunc, void* closure)
    public static native Pointer pbSignalableCreate(JnaPbSignalableSignalFunc signalFunc, Pointer closure);

    //----- PB BYTESOURCE -----

    // bool pbByteSourceEnd(void* byteSource)
    public static native boolean pbByteSourceEnd(Pointer source);

    // bool pbByteSourceError(void* byteSource)
    public static native boolean pbByteSourceError(Pointer source);

    // int64_t pbByteSourceRead(void* byteSource, void** buffer, int64_t maxCount)
    public static native long pbByteSourceRead(Pointer source, PointerByReference buffer, long size);

    public static native long pbByteSourceReadBytes(Pointer source, byte[] bytes, long size);


    //----- PB BYTESINK -----

    // bool pbByteSinkWriteBytes(void* object, const uint8_t* bytes, int64_t count)
    public static native boolean pbByteSinkWriteBytes(Pointer sink, byte[] bytes, long size);


    // bool pbByteSinkError(void* byteSink)
    public static native boolean pbByteSinkError(Pointer sink);

    // bool pbByteSinkFlush(void* byteSink)
    public static native boolean pbByteSinkFlush(Pointer sink);


    //----- PB BUFFER  -----

    // Buffer pbBufferCreate()
    public static native Pointer pbBufferCreate();

    // Buffer pbBufferCreateFrom(void* source)
    public static native Pointer pbBufferCreateFrom(Pointer src);

    // Buffer pbBufferCreateFromBytesCopy(const uint8_t* bytes, int64_t count)
    public static native Pointer pbBufferCreateFromBytesCopy(byte[] bytes, long length);

    // void pbBufferClear(Buffer* buffer)
    public static native void pbBufferClear(PointerByReference buffer);

    // int64_t pbBufferLength(void* buffer)
    public static native long pbBufferLength(Pointer buffer);

    /**
     * Returns a pointer to the raw bytes, which is valid only while the buffer is alive and
     * unchanged.
     */
    public static native Pointer pbBufferBacking(Pointer buffer);

    // void pbBufferReadBytes(void* buffer, int64_t readOffset, uint8_t* bytes, int64_t count)
    public static native void pbBufferReadBytes(Pointer buffer, long byteIdx, byte[] bytes, long length);

    // void pbBufferWriteBytes(Buffer* pbBuffer, int64_t writeOffset, const uint8_t* bytes, int64_t count)
    public static native void pbBufferWriteBytes(PointerByReference buffer, long byteIdx, byte[] bytes, long length);

    // void pbBufferAppendBytes(Buffer* buffer, const uint8_t* bytes, int64_t count)
    public static native void pbBufferAppendBytes(PointerByReference buffer, byte[] bytes, long length);


    //----- PB ENCODER  -----

    // Encoder pbEncoderCreate()
    public static native Pointer pbEncoderCreate();


    // void pbEncoderEncodeStore(Encoder enc, Store data)
    public static native void pbEncoderEncodeStore(Pointer encoder, Pointer store);

    // Buffer pbEncoderBuffer(Encoder enc)
    public static native Pointer pbEncoderBuffer(Pointer encoder);



    //----- PB FLAGSET  -----

    // Flagset pbFlagsetCreate()
    public static native Pointer pbFlagsetCreate();

    // int64_t pbFlagsetFlag(Flagset* flagset, String name)
    public static native long pbFlagsetFlag(Pointer flagset, Pointer flag);

    // bool pbFlagsetHasFlag(Flagset* flagset, String name)
    public static native boolean pbFlagsetHasFlag(Pointer flagset, Pointer name);

    // void pbFlagsetSetFlag(Flagset* flagset, String name, int64_t value)
    public static native void pbFlagsetSetFlag(PointerByReference flagset, Pointer name, long value);

    // void pbFlagsetDelFlag(Flagset* flagset, String name)
    public static native void pbFlagsetDelFlag(PointerByReference flagset, Pointer name);

    // String pbFlagsetGenerate(Flagset* flagset, int64_t flags)
    public static native Pointer pbFlagsetGenerate(Pointer flagset, long flags);

    // int64_t pbFlagsetParse(Flagset* flagset, String flags)
    public static native long pbFlagsetParse(Pointer flagset, Pointer flags);


    //----- PB IDENTIFIER  -----

    // Identifier pbIdentifierCreate()
    public static native Pointer pbIdentifierCreate();
    // Identifier pbIdentifierTryCreateFromBuffer(Buffer buffer)
    public static native Pointer pbIdentifierTryCreateFromBuffer(Pointer buffer);

    // Identifier pbIdentifierTryCreateFromString(String string)
    public static native Pointer pbIdentifierTryCreateFromString(Pointer str);

    // Buffer pbIdentifierBuffer(Identifier identifier)
    public static native Pointer pbIdentifierBuffer(Pointer identifier);

    // String pbIdentifierString(Identifier identifier)
    public static native Pointer pbIdentifierString(Pointer identifier);


    //----- PB STORE  -----

    // Store pbStoreCreate()
    public static native Pointer pbStoreCreate();

    // Store pbStoreCreateFrom(Store store)
    public static native Pointer pbStoreCreateFrom(Pointer store);

    // void pbStoreClear(Store* store)
    public static native void pbStoreClear(PointerByReference store);

    // void pbStoreMerge(Store* store, Store store2)
    public static native void pbStoreMerge(PointerByReference store, Pointer other);

    // int64_t pbStoreLength(Store store)
    public static native long pbStoreLength(Pointer store);

    // Address pbStoreAddressAt(Store store, int64_t index)
    public static native Pointer pbStoreAddressAt(Pointer store, long index);

    // Vector pbStoreAddressesVector(Store store)
    public static native Pointer pbStoreAddressesVector(Pointer store);

    // Vector pbStoreValueAddressesVector(Store store)
    public static native Pointer pbStoreValueAddressesVector(Pointer store);

    // Vector pbStoreStoreAddressesVector(Store store)
    public static native Pointer pbStoreStoreAddressesVector(Pointer store);


    // void* pbStoreValueAt(Store store, int64_t index)
    public static native Pointer pbStoreValueAt(Pointer store, long index);

    // bool pbStoreHasValueAt(Store* store, int64_t index)
    public static native boolean pbStoreHasValueAt(Pointer store, long index);

    // void pbStoreSetValueAt(Store* store, int64_t index, void* value)
    public static native void pbStoreSetValueAt(PointerByReference store, long index, Pointer value);

    // void pbStoreDelValueAt(Store* store, int64_t index)
    public static native void pbStoreDelValueAt(PointerByReference store, long index);

    // void pbStoreValueBoolAt(Store store, void* value, int64_t index)
    public static native void pbStoreValueBoolAt(Pointer store, Pointer value, long index);

    // void pbStoreSetValueBoolAt(Store* store, int64_t index, bool value)
    public static native void pbStoreSetValueBoolAt(PointerByReference store, long index, boolean value);

    // bool pbStoreValueIntAt(Store store, int64_t* value, int64_t index)
    public static native boolean pbStoreValueIntAt(Pointer store, Pointer value, long index);

    // void pbStoreSetValueIntAt(Store* store, int64_t index, int64_t value)
    public static native void pbStoreSetValueIntAt(PointerByReference store, long index, long value);

    // Store pbStoreStoreAt(Store store, int64_t index)
    public static native Pointer pbStoreStoreAt(Pointer store, long index);

    // void pbStoreSetStoreAt(Store* store, int64_t index, Store value)
    public static native void pbStoreSetStoreAt(PointerByReference store, long index, Pointer value);

    // void pbStoreDelStoreAt(Store* store, int64_t index)
    public static native void pbStoreDelStoreAt(PointerByReference store, long index);

    //----- PB STORE ADDRESS -----

    // bool pbStoreHasAddress(Store store, Address address)
    public static native boolean pbStoreHasAddress(Pointer store, Pointer address);

    // void* pbStoreValue(Store store, Address address)
    public static native Pointer pbStoreValue(Pointer store, Pointer address);

    // bool pbStoreHasValue(Store store, Address address)
    public static native boolean pbStoreHasValue(Pointer store, Pointer address);

    // void pbStoreSetValue(Store* store, Address address, void* value)
    public static native void pbStoreSetValue(PointerByReference store, Pointer address, Pointer value);

    // void pbStoreDelValue(Store* store, Address address)
    public static native void pbStoreDelValue(PointerByReference store, Pointer address);


    // bool pbStoreValueBool(Store store, bool* value, Address address)
    public static native boolean pbStoreValueBool(Pointer store, IntByReference value, Pointer address);

    // void pbStoreSetValueBool(Store* store, Address address, bool value)
    public static native void pbStoreSetValueBool(PointerByReference store, Pointer address, boolean value);

    // bool pbStoreValueInt(Store store, int64_t* value, Address address)
    public static native boolean pbStoreValueInt(Pointer store, LongByReference value, Pointer address);

    // void pbStoreSetValueInt(Store* store, Address address, int64_t value)
    public static native void pbStoreSetValueInt(PointerByReference store, Pointer address, long value);

    // Store pbStoreStore(Store store, Address address)
    public static native Pointer pbStoreStore(Pointer store, Pointer address);

    // void pbStoreSetStore(Store* store, Address address, Store value)
    public static native void pbStoreSetStore(PointerByReference store, Pointer address, Pointer value);

    // void pbStoreDelStore(Store* store, Address address)
    public static native void pbStoreDelStore(PointerByReference store, Pointer address);

    //----- PB STORE ENCODING -----

    // Buffer pbStoreTextTryEncodeToBuffer(Store data)
    public static native Pointer pbStoreTextTryEncodeToBuffer(Pointer store);

    // Store pbStoreTextTryDecodeFromBuffer(Buffer buffer)
    public static native Pointer pbStoreTextTryDecodeFromBuffer(Pointer buffer);



    // Buffer pbStoreBinaryEncodeToBuffer(Store store)
    public static native Pointer pbStoreBinaryEncodeToBuffer(Pointer store);

    // Store pbStoreBinaryTryDecodeFromBuffer(Buffer buffer)
    public static native Pointer pbStoreBinaryTryDecodeFromBuffer(Pointer buffer);


    //----- PB VECTOR  -----

    // int64_t pbVectorLength(Vector vec)
    public static native long pbVectorLength(Pointer vector);

    // void* pbVectorObjAt(Vector vec, int64_t idx)
    public static native Pointer pbVectorObjAt(Pointer vector, long index);

    //----- PB PRINT  -----

    // void pbPrint(String message)
    public static native void pbPrint(Pointer message);


    //----- PB RUNTIME -----

    // anynodefe_pb_runtime_hardware
    public native static long pbRuntimeHardware();

    // anynodefe_pb_runtime_hardware_friendlyName
    public native static Pointer pbRuntimeHardwareFriendlyName(long hardware);

    // anynodefe_pb_runtime_os
    public native static long pbRuntimeOs();

    // anynodefe_pb_runtime_os_friendlyName
    public native static Pointer pbRuntimeOsFriendlyName(long os);

    // anynodefe_pb_runtime_variant
    public native static long pbRuntimeVariant();

    // anynodefe_pb_runtime_variant_friendlyName
    public native static Pointer pbRuntimeVariantFriendlyName(long variant);

    //----- PB RUNTIME VERSION -----

    // String pbRuntimeVersionProductName()
    public static native Pointer pbRuntimeVersionProductName();
    // String pbRuntimeVersionProductFriendlyName()
    public static native Pointer pbRuntimeVersionProductFriendlyName();

    // String pbRuntimeVersionProductVersion()
    public static native Pointer pbRuntimeVersionProductVersion();

}
