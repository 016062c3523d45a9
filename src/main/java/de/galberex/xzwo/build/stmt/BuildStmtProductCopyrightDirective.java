package de.galberex.xzwo.build.stmt;

import static de.galberex.pb.PbArguments.checkNotNull;
import static de.galberex.pb.PbAsserts.assertPresent;

import de.galberex.pb.PbException;
import de.galberex.pb.PbStringList;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.build.BuildFile;
import de.galberex.xzwo.build.BuildProductCopyright;
import de.galberex.xzwo.build.BuildProductCopyrightInvalidException;
import de.galberex.xzwo.build.parser.BuildParser;

public class BuildStmtProductCopyrightDirective
implements BuildStmtProductDirective 
{
	public static final String 
	KEYWORD = "copyright";
	
	private final BuildProductCopyright 
	value;
	
	
	public static BuildStmtProductCopyrightDirective newInstance(
		final BuildProductCopyright value) 
	{
		return new BuildStmtProductCopyrightDirective(value);
	}

	
	public static BuildStmtProductCopyrightDirective parse(
		final PbStringList argv,
		final BuildFile<?, ?> file,
		final int line)
	throws PbException
	{	
		// Stays null until the first argument is accepted; it also serves as the marker that an
		// argument was already seen.
		BuildProductCopyright productCopyright = null;
		
		final BuildStmtProductCopyrightDirectiveOptSeq optSeq = 
			BuildStmtProductCopyrightDirectiveOptSeq.newInstance(argv);
		
		while (optSeq.hasNext()) {
			BuildStmtProductCopyrightDirectiveOpt opt;
			
			try {
				opt = optSeq.next();
			}
			catch (final PbException e) {
				// Reports a failed option step together with the file and line of the directive.
				throw PbException.newInstanceFmt(
					"Getting next option failed. File: '%s', Line: %d",
					file, line);
			}
			
			switch (opt) {
				case OPTION_ARG: {
					// A second argument is rejected: for argv ["a", "b"], the first sets
					// productCopyright and the second throws here.
					if (productCopyright != null) {
						throw PbException.newInstanceFmt(
							"Product copyright directive expects exactly one argument. File: '%s', Line: %d",
							file, line);
					}	

					assertPresent(optSeq.getArg(), "optSeq.getArg()");					
					try {
						productCopyright = BuildProductCopyright.fromStringOrFail(optSeq.getArg().get());
					}
					catch (final BuildProductCopyrightInvalidException e) {
						// The caught validation exception is passed along with the file and line.
						throw PbException.newInstanceFmt(
							"Product copyright is invalid. File: '%s', Line: %d",
							e, file, line);
					}			
				}
				break;
				
				default:
					// OPTION_ARG is the enum's only constant, so this branch is reached only if a
					// constant is added without a matching case here.
					throw new UnimplementedEnumError(opt);
			}
		}
			
		// An empty argument list leaves productCopyright null and ends here.
		if (productCopyright == null) {
			throw PbException.newInstanceFmt(
				"Product copyright is missing. File: '%s', Line: %d",
				file, line);
		}

		return new BuildStmtProductCopyrightDirective(productCopyright);
	}
	
	
	@Override
	public String getKeyword() {
		return KEYWORD;
	}


	private BuildStmtProductCopyrightDirective(final BuildProductCopyright value) {
		checkNotNull(value, "value");
		
		this.value = value;	
	}
	
	
	public BuildProductCopyright getValue() {
		return value;
	}
	
	
	
	@Override
	public final int hashCode() {
		return value.hashCode();
	}
	
	@Override
	public final boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof BuildStmtProductCopyrightDirective)) return false;
		
		final BuildStmtProductCopyrightDirective other = (BuildStmtProductCopyrightDirective) obj;
		{
			if (!value.equals(other.value)) return false;
		}
		return true;
	}
    	
    @Override
    public final String toString() {
    	return KEYWORD + "\t\t" + BuildParser.escape(value.toString());
    }
}
