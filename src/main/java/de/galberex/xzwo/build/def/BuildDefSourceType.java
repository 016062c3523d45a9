package de.galberex.xzwo.build.def;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStringSet;
import de.galberex.xzwo.build.BuildFile;

/**
 * Defines the types of a build definition source, each with its file extensions.
 */
public enum BuildDefSourceType implements PbIdEnum {
	/** 
	 * The file has no known type.
	 */
	NULL ( "BUILD_DEF_SOURCE_TYPE_NULL",     0L, PbStringSet.getEmptyInstance()),
	
	/** 
	 * The file can be used for header inclusion.
	 */
	H ( "BUILD_DEF_SOURCE_TYPE_H",        1L, PbStringSet.newInstance(
			"h",
			"hpp",
			"hxx"
	)),
	
	/** 
	 * The file can be compiled for C.
	 */
	C ( "BUILD_DEF_SOURCE_TYPE_C",        2L, PbStringSet.newInstance(
			"c"
	)),
	
	/** 
	 * The file can be compiled for C++.
	 */
	CXX ( "BUILD_DEF_SOURCE_TYPE_CXX",      3L, PbStringSet.newInstance(
			"cxx",
			"cpp"
	)),
	
	/** 
	 * The file can be linked.
	 */
	LINK ( "BUILD_DEF_SOURCE_TYPE_LINK",     4L, PbStringSet.newInstance(
			"a",
			"lib",
			"o",
			"obj"
	)),
	
	/** 
	 * The file can be used for Windows resource compilation.
	 */
	WINRC ( "BUILD_DEF_SOURCE_TYPE_WINRC",    5L, PbStringSet.newInstance(
			"rc"
	)),
	
	/** 
	 * The file can be used for Windows message compilation.
	 */
	WINMC ( "BUILD_DEF_SOURCE_TYPE_WINMC",    6L, PbStringSet.newInstance(
			"mc"
	)),
	
	/** 
	 * The file can be used for Windows IDL compilation.
	 */
	WINIDL ( "BUILD_DEF_SOURCE_TYPE_WINIDL",   7L, PbStringSet.newInstance(
			"idl"
	)),
	
	/** 
	 * Windows import library; matched by no file extension.
	 */
	WINIMPLIB ( "BUILD_DEF_SOURCE_TYPE_WINIMPLIB", 8L, PbStringSet.getEmptyInstance()),
	
	/**
	 * Declaration order matters: fromFile returns the first type whose extensions contain the
	 * match.
	 */
	;

	/**
	 * Picks the type from the text after the last dot, e.g. "src/a.b.cpp" gives "cpp" and so CXX.
	 */
	public static PbOptional<BuildDefSourceType> fromFile(final BuildFile<?, ?> file) {
		PbArguments.checkNotNull(file, "file");
		
		// Limit -1 keeps trailing empty parts, so "a." yields an empty extension that matches no
		// type.
		final String[] str = file.toString().split("\\.", -1);
		// No dot at all means no extension and no type.
		if (str.length < 2) {
			return PbOptional.empty();
		} else {
			final String extension = str[str.length - 1];
			for(BuildDefSourceType sourceType : BuildDefSourceType.values()) {
				// Match is exact, so case must agree, e.g. "C" does not match C; NULL and
				// WINIMPLIB never match because their sets are empty.
				if (sourceType.getExtension().contains(extension)) {
					return PbOptional.of(sourceType);
				}
			}
		}
		
		return PbOptional.empty();
	}

	private final String name;
	private final long id;
	private final PbStringSet extension;

	/**
	 * Extension sets are shared by all users of the constant.
	 */
	private BuildDefSourceType(final String name, final long id, final PbStringSet extension) {
		this.name = name;
		this.id = id;
		this.extension = extension;
	}
	
	/**
	 * Returns the type name.
	 * 
	 * @return String
	 */
	@Override
	public String toString() {
		return this.name;
	}
	
	/**
	 * Returns the type identifier.
	 * 
	 * @return long
	 */
	@Override
	public long id() {
		return this.id;
	}

	public PbStringSet getExtension() {
		return this.extension;
	}

	/**
	 * Returns the build definition source type for the specified string.
	 *
	 * @param value the string to get its build definition source type
	 *
	 * @return a build definition source type or PbOptional&lt;BuildDefSourceType&gt;.empty() if the specified string does not match any values
	 */
	public static PbOptional<BuildDefSourceType> fromString(final String value) {
		return PbIdEnums.fromString(value, BuildDefSourceType.values());
	}

	public static PbOptional<BuildDefSourceType> fromString(final PbOptional<String> value) {
		return PbIdEnums.fromString(value, BuildDefSourceType.values());
	}
}
