/*
 * Loads native libraries with a shared JNA type mapper and binds or unbinds a class's static
 * native methods to them. The static initializer builds the mapper and the options map once, and
 * every registration reuses them.
 */
package de.galberex.xzwo_jna;

import com.google.common.collect.ImmutableMap;
import com.sun.jna.DefaultTypeMapper;
import com.sun.jna.FromNativeContext;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.ToNativeContext;
import com.sun.jna.TypeConverter;

import de.galberex.pb.PbArguments;

public final class XzwoJnaUtils {
	/**
	 * Maps Boolean to a C int: true becomes 1, and false or null becomes 0; on return, any nonzero
	 * int such as 2 reads as true, and 0 or null reads as false.
	 */
	private static final TypeConverter xzwoPbBoolMapper = new TypeConverter() {
		@Override
		public Class<?> nativeType() {
			return Integer.class;
		}

		@Override
		public Object toNative(final Object value, final ToNativeContext context) {
			if(value == null)
				return Integer.valueOf(0);
			return ((Boolean)value).booleanValue() ? Integer.valueOf(1) : Integer.valueOf(0);
		}

		@Override
		public Object fromNative(final Object nativeValue, final FromNativeContext context) {
			if(nativeValue == null)
				return Boolean.valueOf(false);
			return ((Integer)nativeValue).intValue() == 0 ? Boolean.valueOf(false) : Boolean.valueOf(true);
		}
	};
	private static final DefaultTypeMapper xzwoTypeMapper = new DefaultTypeMapper();
	private static final ImmutableMap<String, Object> options;
	static {
		xzwoTypeMapper.addTypeConverter(Boolean.class, xzwoPbBoolMapper);

		final ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
		// "type-mapper" is the JNA library option key under which the mapper is applied to the
		// functions of the loaded library.
		builder.put("type-mapper", xzwoTypeMapper);

		options = builder
				.build();
	}

	public static void registerXzwoLibrary(final Class<?> libraryClass, final String libraryName) {
		PbArguments.checkNotNull(libraryClass, "libraryClass");
		PbArguments.checkNotNull(libraryName, "libraryName");
		final NativeLibrary library = NativeLibrary.getInstance(libraryName, options);
		// Binds each static native method of libraryClass to the library function with the same
		// name; both arguments must be non-null.
		Native.register(libraryClass, library);
	}
	public static void unregisterXzwoLibrary(final Class<?> libraryClass) {
		PbArguments.checkNotNull(libraryClass, "libraryClass");
		// After this call, the class's native methods are no longer bound.
		Native.unregister(libraryClass);
	}

	private XzwoJnaUtils() {
		//default
	}
}
