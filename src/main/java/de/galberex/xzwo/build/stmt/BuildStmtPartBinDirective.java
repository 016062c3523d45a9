/*
 * Holds one "bin" directive of a build part: an optional binary type, base name and version, a set
 * of extended parts, a set of linker system libraries, and lists of C, C++ and linker arguments.
 * parse reads the option sequence built from argv, fills optionals and builders, and passes the
 * finished values to the private constructor. newInstance is the other entry point and takes
 * ready-made values after null checks. Every field is final except a lazily cached hash, and
 * equals, hashCode and toString all read the same eight fields. toString writes the directive back
 * as option text in a fixed order.
 */
package de.galberex.xzwo.build.stmt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbException;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbModuleVersionInvalidException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStringList;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.build.BuildFile;
import de.galberex.xzwo.build.BuildFileNameUnrestricted;
import de.galberex.xzwo.build.BuildFileNameUnrestrictedInvalidException;
import de.galberex.xzwo.build.BuildPartName;
import de.galberex.xzwo.build.BuildPartNameInvalidException;
import de.galberex.xzwo.build.BuildPartNameSet;
import de.galberex.xzwo.build.BuildSystemLibraryName;
import de.galberex.xzwo.build.BuildSystemLibraryNameInvalidException;
import de.galberex.xzwo.build.BuildSystemLibraryNameSet;
import de.galberex.xzwo.build.def.BuildDefBinType;
import de.galberex.xzwo.build.parser.BuildParser;

public class BuildStmtPartBinDirective implements BuildStmtPartDirective {
	
	/**
	 * Returned by getKeyword and written first by toString.
	 */
	public static final String KEYWORD = "bin";
	
	/**
	 * Factory for callers that already hold the values; each argument is rejected when null by
	 * PbArguments, while parse builds every value itself and goes straight to the constructor.
	 */
	public static BuildStmtPartBinDirective newInstance(PbOptional<BuildDefBinType> type, PbOptional<BuildFileNameUnrestricted> baseName, PbOptional<PbModuleVersion> version,
			BuildPartNameSet extends_, BuildSystemLibraryNameSet linkerSystemLibraries, PbStringList cCompilerArguments, PbStringList cxxCompilerArguments, PbStringList linkerArguments) {
		PbArguments.checkNotNull(type, "type");
		PbArguments.checkNotNull(baseName, "baseName");
		PbArguments.checkNotNull(version, "version");
		PbArguments.checkNotNull(extends_, "extends_");
		PbArguments.checkNotNull(linkerSystemLibraries, "linkerSystemLibraries");
		PbArguments.checkNotNull(cCompilerArguments, "cCompilerArguments");
		PbArguments.checkNotNull(cxxCompilerArguments, "cxxCompilerArguments");
		PbArguments.checkNotNull(linkerArguments, "linkerArguments");
		return new BuildStmtPartBinDirective(type, baseName, version, extends_, linkerSystemLibraries, cCompilerArguments, cxxCompilerArguments, linkerArguments);
	}
	
	/**
	 * Builds a directive from the tokens that follow the keyword; file and line are used only in
	 * error messages. Type, base name and version may each be given at most once, and a second one
	 * throws. Extends, system libraries and the three argument lists accept repeated options.
	 * Options left out stay as empty optionals or empty builders, so an empty argv gives a
	 * directive with nothing set.
	 */
	public static BuildStmtPartBinDirective parse(PbStringList argv, BuildFile<?,?> file, int line) throws PbException {
		PbOptional<BuildDefBinType> type = PbOptional.empty();
		PbOptional<BuildFileNameUnrestricted> baseName = PbOptional.empty();
		PbOptional<PbModuleVersion> version = PbOptional.empty();
		BuildPartNameSet.Builder extends_ = BuildPartNameSet.Builder.newInstance();
		BuildSystemLibraryNameSet.Builder linkerSystemLibraries = BuildSystemLibraryNameSet.Builder.newInstance();
		PbStringList.Builder cCompilerArguments = PbStringList.Builder.newInstance();
		PbStringList.Builder cxxCompilerArguments = PbStringList.Builder.newInstance();
		PbStringList.Builder linkerArguments = PbStringList.Builder.newInstance();
		// next yields one option constant per step, and getArg yields the argument of the option
		// next most recently returned.
		BuildStmtPartBinDirectiveOptSeq optSeq = BuildStmtPartBinDirectiveOptSeq.newInstance(argv);
		while(optSeq.hasNext()) {
			BuildStmtPartBinDirectiveOpt opt;
			try {
				opt = optSeq.next();
			} catch (PbException e) {
				// A failure to read the next option is reported with this directive's file and
				// line.
				throw PbException.newInstanceFmt("Getting next option failed. File: '%s', Line: %d", file, line);
			}
			switch(opt) {
				case OPTION_TYPE_MODULE:
				case OPTION_TYPE_LIBRARY:
				case OPTION_TYPE_EXECUTABLE:
					// The duplicate check sits before the nested switch, so for example --module
					// followed by --library fails on the second option whichever of the three
					// types came first.
					if(type.isPresent()) {
						throw PbException.newInstanceFmt("Duplicate type specification found. Type: %s, File: '%s', Line: %d", opt, file, line);
					}
					// Maps each of the three type options onto its BuildDefBinType; the default is
					// reached only if the outer case labels list a constant this switch lacks.
					switch (opt) {
					case OPTION_TYPE_MODULE:
						type = PbOptional.of(BuildDefBinType.MODULE);
						break;
					case OPTION_TYPE_LIBRARY:
						type = PbOptional.of(BuildDefBinType.LIBRARY);
						break;
					case OPTION_TYPE_EXECUTABLE:
						type = PbOptional.of(BuildDefBinType.EXECUTABLE);
						break;
					default:
						throw new UnimplementedEnumError(opt);
					}
					break;
				case OPTION_BASE_NAME:
					// Value-carrying options must have an argument, checked with assertPresent
					// before get() is called below.
					PbAsserts.assertPresent(optSeq.getArg(), "optSeq.getArg()");
					if(baseName.isPresent()) {
						throw PbException.newInstanceFmt("Duplicate specification of base name found. Base name: %s, File: '%s', Line: %d", optSeq.getArg(), file, line);
					}
					try {
						// The raw argument is parsed into a file name, and an invalid one becomes
						// a PbException carrying the cause plus file and line.
						baseName = PbOptional.of(BuildFileNameUnrestricted.fromStringOrFail(optSeq.getArg().get()));
					} catch (BuildFileNameUnrestrictedInvalidException e) {
						throw PbException.newInstanceFmt("Base name is invalid. File: '%s', Line: %d", e, file, line);
					}
					break;
				case OPTION_EXTENDS:
					PbAsserts.assertPresent(optSeq.getArg(), "optSeq.getArg()");
					try {
						// Unlike base name and version, extends may repeat, and each valid part
						// name is added to the set builder.
						extends_.add(BuildPartName.fromStringOrFail(optSeq.getArg().get()));
					} catch (BuildPartNameInvalidException e) {
						throw PbException.newInstanceFmt("Extends parts name is invalid. File: '%s', Line: %d", e, file, line);
					}
					break;
				case OPTION_VERSION:
					PbAsserts.assertPresent(optSeq.getArg(), "optSeq.getArg()");
					if(version.isPresent()) {
						throw PbException.newInstanceFmt("Duplicate specification of version found. Version: %s, File: '%s', Line: %d", optSeq.getArg(), file, line);
					}
					try {
						version = PbOptional.of(PbModuleVersion.fromStringOrFail(optSeq.getArg().get()));
					} catch (PbModuleVersionInvalidException e) {
						throw PbException.newInstanceFmt("Version is invalid. File: '%s', Line: %d", e, file, line);
					}
					break;
				case OPTION_C_COMPILER_ARGUMENT:
					PbAsserts.assertPresent(optSeq.getArg(), "optSeq.getArg()");
					// Compiler and linker arguments are kept verbatim, without validation, in the
					// order they appear.
					cCompilerArguments.add(optSeq.getArg().get());
					break;
				case OPTION_CXX_COMPILER_ARGUMENT:
					PbAsserts.assertPresent(optSeq.getArg(), "optSeq.getArg()");
					cxxCompilerArguments.add(optSeq.getArg().get());
					break;
				case OPTION_LINKER_ARGUMENT:
					PbAsserts.assertPresent(optSeq.getArg(), "optSeq.getArg()");
					linkerArguments.add(optSeq.getArg().get());
					break;
				case OPTION_LINKER_SYSTEM_LIBRARY:
					PbAsserts.assertPresent(optSeq.getArg(), "optSeq.getArg()");
					try {
						// Each system library name is validated before being added, and an invalid
						// one is reported with the cause, file and line.
						linkerSystemLibraries.add(BuildSystemLibraryName.fromStringOrFail(optSeq.getArg().get()));
					} catch (BuildSystemLibraryNameInvalidException e) {
						throw PbException.newInstanceFmt("System library is invalid. File: '%s', Line: %d", e, file, line);
					}
					break;
				default:
					throw new UnimplementedEnumError(opt);
			}
		}
		// The builders are turned into their final collections only here, after every option has
		// been consumed.
		return new BuildStmtPartBinDirective(type, baseName, version, extends_.build(), linkerSystemLibraries.build(), cCompilerArguments.build(), cxxCompilerArguments.build(), linkerArguments.build());
	}
	
	@Override
	public String getKeyword() {
		return BuildStmtPartBinDirective.KEYWORD;
	}
	
	/**
	 * Each optional stays empty unless its option appeared, and the sets and lists are empty
	 * rather than null when no option added to them.
	 */
	private final PbOptional<BuildDefBinType> type;
	private final PbOptional<BuildFileNameUnrestricted> baseName;
	private final PbOptional<PbModuleVersion> version;
	private final BuildPartNameSet extends_;
	private final BuildSystemLibraryNameSet linkerSystemLibraries;
	private final PbStringList cCompilerArguments;
	private final PbStringList cxxCompilerArguments;
	private final PbStringList linkerArguments;
	
	private BuildStmtPartBinDirective(PbOptional<BuildDefBinType> type, PbOptional<BuildFileNameUnrestricted> baseName, PbOptional<PbModuleVersion> version,
			BuildPartNameSet extends_, BuildSystemLibraryNameSet linkerSystemLibraries, PbStringList cCompilerArguments, PbStringList cxxCompilerArguments, PbStringList linkerArguments) {
		super();
		this.type = type;
		this.baseName = baseName;
		this.version = version;
		this.extends_ = extends_;
		this.linkerSystemLibraries = linkerSystemLibraries;
		this.cCompilerArguments = cCompilerArguments;
		this.cxxCompilerArguments = cxxCompilerArguments;
		this.linkerArguments = linkerArguments;
	}
	
	public PbOptional<BuildDefBinType> getType() {
		return type;
	}

	public PbOptional<BuildFileNameUnrestricted> getBaseName() {
		return baseName;
	}
	
	public PbOptional<PbModuleVersion> getVersion() {
		return version;
	}

	public BuildPartNameSet getExtends_() {
		return extends_;
	}

	/**
	 * Returns the linker system libraries field.
	 */
	public BuildSystemLibraryNameSet getSystemLibraries() {
		return linkerSystemLibraries;
	}

	public PbStringList getcCompilerArguments() {
		return cCompilerArguments;
	}

	public PbStringList getCxxCompilerArguments() {
		return cxxCompilerArguments;
	}

	public PbStringList getLinkerArguments() {
		return linkerArguments;
	}

	/**
	 * Cached hash code, where zero means not yet computed, so an instance whose real hash is zero
	 * recomputes it on every call.
	 */
	private int hash;
	
	@Override
	public final int hashCode() {
		// Combines all eight field hashes with multiplier 31 and stores the result in hash after
		// the first computation.
		int result = hash;
		if(result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + type.hashCode();
			result = prime * result + baseName.hashCode();
			result = prime * result + version.hashCode();
			result = prime * result + extends_.hashCode();
			result = prime * result + linkerSystemLibraries.hashCode();
			result = prime * result + cCompilerArguments.hashCode();
			result = prime * result + cxxCompilerArguments.hashCode();
			result = prime * result + linkerArguments.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof BuildStmtPartBinDirective))
			return false;
		BuildStmtPartBinDirective other = (BuildStmtPartBinDirective) obj;
		// The shortcut applies only when both hashes are cached: differing hashes prove
		// inequality, while equal or uncached ones fall through to the field comparison.
		if(hash != 0 && other.hash != 0) {
			if(hash != other.hash) {
				return false;
			}
		}
		if (!type.equals(other.type))
			return false;
		if (!baseName.equals(other.baseName))
			return false;
		if (!version.equals(other.version))
			return false;
		if(!extends_.equals(other.extends_)) {
			return false;
		}
		if (!linkerSystemLibraries.equals(other.linkerSystemLibraries))
			return false;
		if (!cCompilerArguments.equals(other.cCompilerArguments))
			return false;
		if (!cxxCompilerArguments.equals(other.cxxCompilerArguments))
			return false;
		if (!linkerArguments.equals(other.linkerArguments))
			return false;
		return true;
	}
	
	@Override
	public final String toString() {
		// Each present value becomes its option text, a space, the value escaped by
		// BuildParser.escape, and another space. For example, type LIBRARY with base name foo
		// gives "bin\t\t--library --base-name " followed by the escaped name and a trailing space.
		StringBuilder sb = new StringBuilder();
		sb.append(KEYWORD);
		sb.append("\t\t");
		// The output order is fixed as type, base name, extends, version, C, C++, linker
		// arguments, then system libraries, whatever order the options had in argv.
		if(type.isPresent()) {
			switch (type.get()) {
			case MODULE:
				sb.append("--module");
				break;
			case LIBRARY:
				sb.append("--library");
				break;
			case EXECUTABLE:
				sb.append("--executable");
				break;
			default:
				throw new UnimplementedEnumError(type.get());
			}
			sb.append(" ");
		}
		if(baseName.isPresent()) {
			sb.append("--base-name");
			sb.append(" ");
			sb.append(BuildParser.escape(baseName.get().toString()));
			sb.append(" ");
		}
		// Writes one --extends per part, following the set's iteration order.
		for(BuildPartName extend : extends_) {
			sb.append("--extends");
			sb.append(" ");
			sb.append(BuildParser.escape(extend.toString()));
			sb.append(" ");
		}
		if(version.isPresent()) {
			sb.append("--version");
			sb.append(" ");
			sb.append(BuildParser.escape(version.get().toString()));
			sb.append(" ");
		}
		for(String cCompilerArgument : cCompilerArguments) {
			sb.append("--c-compiler-argument");
			sb.append(" ");
			sb.append(BuildParser.escape(cCompilerArgument));
			sb.append(" ");
		}
		for(String cxxCompilerArgument : cxxCompilerArguments) {
			sb.append("--cxx-compiler-argument");
			sb.append(" ");
			sb.append(BuildParser.escape(cxxCompilerArgument));
			sb.append(" ");
		}
		for(String linkerArgument : linkerArguments) {
			sb.append("--linker-argument");
			sb.append(" ");
			sb.append(BuildParser.escape(linkerArgument));
			sb.append(" ");
		}
		for(BuildSystemLibraryName linkerSystemLibrary : linkerSystemLibraries) {
			sb.append("--linker-system-library");
			sb.append(" ");
			sb.append(BuildParser.escape(linkerSystemLibrary.toString()));
			sb.append(" ");
		}
		// drop the trailing separator
		sb.setLength(sb.length() - 1);
		// With no options set, the trimmed character is the second tab after the keyword, so the
		// result is "bin" followed by a single tab.
		return sb.toString();
	}
	
}
