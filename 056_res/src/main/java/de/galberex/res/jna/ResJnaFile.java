/*
 * Offers static file and directory operations backed by ResJnaLibrary. Most operations come in two
 * overloads. One takes a ResJnaName and calls the native function with its pointer. The other
 * takes a ResName, creates a temporary ResJnaName, delegates, and releases the temporary in a
 * finally block even if the call throws. When the native open or list calls return a null pointer,
 * the result is an empty PbOptional. listDirectory also converts the native directory into a Java
 * ResDirectory before releasing it.
 */
package de.galberex.res.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.jna.PbJnaBuffer;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.io.PbJnaByteSink;
import de.galberex.pb.jna.io.PbJnaByteSource;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.res.ResDirectory;
import de.galberex.res.ResName;

@SuppressWarnings("javadoc")
public final class ResJnaFile extends PbJnaObject<ResJnaFile> {

	public static PbJnaBuffer readBuffer(final ResJnaName fileName, final long maxBytes) {
		PbArguments.checkNotNull(fileName, "fileName");
		return PbJnaBuffer.wrap(ResJnaLibrary.resFileReadBuffer(fileName._ptr(), maxBytes));
	}

	public static boolean writeBuffer(final ResJnaName fileName, final PbJnaBuffer buf) {
		PbArguments.checkNotNull(fileName, "fileName");
		PbArguments.checkNotNull(buf, "buf");
		return ResJnaLibrary.resFileWriteBuffer(fileName._ptr(), buf._ptr());
	}

	public static PbOptional<PbJnaByteSource> openByteSource(final ResJnaName fileName) {
		PbArguments.checkNotNull(fileName, "fileName");
		final Pointer byteSourcePtr = ResJnaLibrary.resFileOpenByteSource(fileName._ptr());
		// A null pointer from the native open becomes an empty result instead of a wrapper around
		// null.
		if (byteSourcePtr == null) {
			return PbOptional.empty();
		} else {
			return PbOptional.of(PbJnaByteSource.wrap(byteSourcePtr));
		}
	}

	public static PbOptional<PbJnaByteSource> openByteSource(final ResName fileName) {
		final ResJnaName fileNameJna = ResJnaName.create(fileName);
		try {
			// Only the temporary name is released here; the byte source inside the result is not
			// released and passes to the caller.
			return openByteSource(fileNameJna);
		} finally {
			PbRcReferences.cleanup(fileNameJna);
		}
	}

	public static PbOptional<PbJnaByteSink> openByteSink(final ResJnaName fileName) {
		PbArguments.checkNotNull(fileName, "fileName");
		final Pointer byteSinkPtr = ResJnaLibrary.resFileOpenByteSink(fileName._ptr());
		if (byteSinkPtr == null) {
			return PbOptional.empty();
		} else {
			return PbOptional.of(PbJnaByteSink.wrap(byteSinkPtr));
		}
	}

	public static PbOptional<PbJnaByteSink> openByteSink(final ResName fileName) {
		final ResJnaName fileNameJna = ResJnaName.create(fileName);
		try {
			return openByteSink(fileNameJna);
		} finally {
			PbRcReferences.cleanup(fileNameJna);
		}
	}

	public static boolean fileExists(final ResName fileName) {
		final ResJnaName fileNameJna = ResJnaName.create(fileName);
		try {
			return fileExists(fileNameJna);
		} finally {
			PbRcReferences.cleanup(fileNameJna);
		}
	}

	public static boolean fileExists(final ResJnaName fileName) {
		return ResJnaLibrary.resFileExists(fileName._ptr());
	}

	public static boolean fileDelete(final ResName fileName) {
		final ResJnaName fileNameJna = ResJnaName.create(fileName);
		try {
			return fileDelete(fileNameJna);
		} finally {
			PbRcReferences.cleanup(fileNameJna);
		}
	}

	public static boolean fileDelete(final ResJnaName fileName) {
		return ResJnaLibrary.resFileDelete(fileName._ptr());
	}

	public static long fileSize(final ResName fileName) {
		final ResJnaName fileNameJna = ResJnaName.create(fileName);
		try {
			return fileSize(fileNameJna);
		} finally {
			PbRcReferences.cleanup(fileNameJna);
		}
	}

	public static long fileSize(final ResJnaName fileName) {
		return ResJnaLibrary.resFileSize(fileName._ptr());
	}

	public static boolean isDirectory(final ResName fileName) {
		final ResJnaName fileNameJna = ResJnaName.create(fileName);
		try {
			return isDirectory(fileNameJna);
		} finally {
			PbRcReferences.cleanup(fileNameJna);
		}
	}

	public static boolean isDirectory(final ResJnaName fileName) {
		return ResJnaLibrary.resFileIsDirectory(fileName._ptr());
	}

	public static PbOptional<ResDirectory> listDirectory(final ResName name) {
		final ResJnaName nameJna = ResJnaName.create(name);
		try {
			// The wrapper is converted while it is still alive, because toDirectory reads the name
			// and every entry through native calls before the cleanup below runs.
			final PbOptional<ResJnaDirectory> directoryJna = listDirectory(nameJna);
			try {
				if (directoryJna.isPresent()) {
					return PbOptional.of(directoryJna.get().toDirectory());
				} else {
					return PbOptional.empty();
				}
			} finally {
				// The directory wrapper is released before the name it was listed from, the
				// reverse of their creation order.
				PbRcReferences.cleanup(directoryJna);
			}
		} finally {
			PbRcReferences.cleanup(nameJna);
		}
	}

	public static PbOptional<ResJnaDirectory> listDirectory(final ResJnaName name) {
		PbArguments.checkNotNull(name, "name");
		final Pointer directoryPtr = ResJnaLibrary.resFileListDirectory(name._ptr());
		// A null native result becomes an empty optional, which the ResName overload passes on as
		// an empty result.
		if (directoryPtr == null) {
			return PbOptional.empty();
		} else {
			return PbOptional.of(ResJnaDirectory.wrap(directoryPtr));
		}
	}

	public static boolean createDirectory(final ResName path) {
		final ResJnaName pathJna = ResJnaName.create(path);
		try {
			return createDirectory(pathJna);
		} finally {
			PbRcReferences.cleanup(pathJna);
		}
	}

	public static boolean createDirectory(final ResJnaName path) {
		return ResJnaLibrary.resFileCreateDirectory(path._ptr());
	}

	public static boolean deleteDirectory(final ResName path, final boolean recursive) {
		final ResJnaName pathJna = ResJnaName.create(path);
		try {
			return deleteDirectory(pathJna, recursive);
		} finally {
			PbRcReferences.cleanup(pathJna);
		}
	}

	public static boolean deleteDirectory(final ResJnaName path, final boolean recursive) {
		return ResJnaLibrary.resFileDeleteDirectory(path._ptr(), recursive);
	}

	/**
	 * Instances only hold a native file pointer; every operation above is static and needs no
	 * instance.
	 */
	public static ResJnaFile wrap(final Pointer ptr) {
		return new ResJnaFile(ptr);
	}

	private ResJnaFile(final Pointer ptr) {
		super(ptr);
	}

	private ResJnaFile(final PointerByReference ptrByRef) {
		super(ptrByRef);
	}

	@Override
	protected ResJnaFile wrapImpl(final PointerByReference ptrByRef) {
		return new ResJnaFile(ptrByRef);
	}
}
