/*
 * Builds shared JNA options and uses them to bind library classes by direct mapping. A type mapper
 * converts Java Boolean to a native int and back, and object arguments are allowed.
 * registerXzwoLibrary binds the class against the library returned for a null name, which JNA
 * resolves to the symbols of the current process; unregisterXzwoLibrary removes that binding.
 */
package de.galberex.pb.jna;

import com.google.common.collect.ImmutableMap;
import com.sun.jna.DefaultTypeMapper;
import com.sun.jna.FromNativeContext;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.ToNativeContext;
import com.sun.jna.TypeConverter;

import de.galberex.pb.PbArguments;

public final class PbJnaUtils {
    private static final TypeConverter xzwoPbBoolMapper = new TypeConverter() {
        @Override
        public Class<?> nativeType() {
            return Integer.class;
        }

        @Override
        public Object toNative(final Object value, final ToNativeContext context) {
            // A null Boolean is sent as 0, the same as false.
            if (value == null) {
                return 0;
            }
            return ((Boolean) value).booleanValue() ? 1 : 0;
        }

        @Override
        public Object fromNative(final Object nativeValue, final FromNativeContext context) {
            if (nativeValue == null) {
                return Boolean.FALSE;
            }
            // Any nonzero int reads as true, so 2 or -1 become TRUE, not only 1.
            return ((Integer) nativeValue).intValue() == 0 ? Boolean.FALSE : Boolean.TRUE;
        }
    };

    private static final DefaultTypeMapper xzwoTypeMapper = new DefaultTypeMapper();

    static {
        xzwoTypeMapper.addTypeConverter(Boolean.class, xzwoPbBoolMapper);
    }

    private static final ImmutableMap<String, Object> options;

    static {
        final ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
        builder.put(Library.OPTION_TYPE_MAPPER, xzwoTypeMapper);
        // Permits Object-typed arguments in direct-mapped native methods.
        builder.put(Library.OPTION_ALLOW_OBJECTS, Boolean.TRUE);
        options = builder.build();
    }

    public static void registerXzwoLibrary(final Class<?> libraryClass) {
        PbArguments.checkNotNull(libraryClass, "libraryClass");
        final NativeLibrary library = NativeLibrary.getInstance(null, options);
        Native.register(libraryClass, library);
    }

    public static void unregisterXzwoLibrary(final Class<?> libraryClass) {
        PbArguments.checkNotNull(libraryClass, "libraryClass");
        Native.unregister(libraryClass);
    }

    private PbJnaUtils() {
    }
}
