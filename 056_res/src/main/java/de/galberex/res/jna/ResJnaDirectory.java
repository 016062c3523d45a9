/*
 * Wraps a native directory object and reads it into a Java ResDirectory. Each accessor passes the
 * held pointer to a ResJnaLibrary function. The overloads taking a PbJnaReturnType return a native
 * wrapper. The plain overloads convert that wrapper to a Java value and release it in a finally
 * block. toDirectory reads the name and length, then reads one name component and one entry per
 * index to fill an entry map.
 */
package de.galberex.res.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.res.ResDirectory;
import de.galberex.res.ResDirectoryEntry;
import de.galberex.res.ResDirectoryEntryMap;
import de.galberex.res.ResName;
import de.galberex.res.ResNameComponent;

@SuppressWarnings("javadoc")
public final class ResJnaDirectory extends PbJnaObject<ResJnaDirectory> {

	public static ResJnaDirectory create(final ResJnaName name) {
		PbArguments.checkNotNull(name, "name");
		final Pointer resultPtr = ResJnaLibrary.resDirectoryCreate(name._ptr());
		return new ResJnaDirectory(resultPtr);
	}

	public static ResJnaDirectory wrap(final Pointer ptr) {
		return new ResJnaDirectory(ptr);
	}

	private ResJnaDirectory(final Pointer ptr) {
		super(ptr);
	}

	private ResJnaDirectory(final PointerByReference ptrByRef) {
		super(ptrByRef);
	}

	public ResJnaName name(final PbJnaReturnType returnType) {
		return ResJnaName.wrap(ResJnaLibrary.resDirectoryName(ptrByRef.getValue()));
	}

	public ResName name() {
		final ResJnaName nameJna = name(PbJnaReturnType.USE);
		try {
			return nameJna.toName();
		} finally {
			PbRcReferences.cleanup(nameJna);
		}
	}

	public int length() {
		final long result = ResJnaLibrary.resDirectoryLength(ptrByRef.getValue());
		PbIntegers.assertOk(result, "result");
		// The value is checked by PbIntegers.assertOk before the cast narrows it to int.
		return (int) result;
	}

	public PbJnaString nameComponentAt(final PbJnaReturnType returnType, final long idx) {
		return PbJnaString.wrap(ResJnaLibrary.resDirectoryNameComponentAt(ptrByRef.getValue(), idx));
	}

	public ResNameComponent nameComponentAt(final long idx) {
		final PbJnaString resultJna = nameComponentAt(PbJnaReturnType.USE, idx);
		try {
			return ResNameComponent.newInstance(resultJna.toString());
		} finally {
			PbRcReferences.cleanup(resultJna);
		}
	}

	public ResJnaDirectoryEntry entryAt(final PbJnaReturnType returnType, final long idx) {
		return ResJnaDirectoryEntry.wrap(ResJnaLibrary.resDirectoryEntryAt(ptrByRef.getValue(), idx));
	}

	public ResDirectoryEntry entryAt(final long idx) {
		final ResJnaDirectoryEntry resultJna = entryAt(PbJnaReturnType.USE, idx);
		try {
			// Only the directory flag is copied from the native entry into the Java entry.
			return ResDirectoryEntry.Builder.newInstance() //
					.setDirectory(resultJna.isDirectory()) //
					.build();
		} finally {
			PbRcReferences.cleanup(resultJna);
		}
	}

	public ResDirectory toDirectory() {
		final ResDirectory.Builder result = ResDirectory.Builder.newInstance(name());
		final ResDirectoryEntryMap.Builder entries = ResDirectoryEntryMap.Builder.newInstance();
		final int length = length();
		// Indices run from 0 to length - 1, and the name component at each index keys the entry at
		// that same index; a length of 2 gives two put calls, for indices 0 and 1.
		for (int i = 0; i < length; ++i) {
			entries.put(nameComponentAt(i), entryAt(i));
		}
		result.setEntries(entries.build());
		return result.build();
	}

	@Override
	protected ResJnaDirectory wrapImpl(final PointerByReference ptrByRef) {
		return new ResJnaDirectory(ptrByRef);
	}
}
