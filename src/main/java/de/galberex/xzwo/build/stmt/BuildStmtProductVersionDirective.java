/*
 * Models the product version directive: the keyword version followed by one argument parsed into a
 * BuildProductVersion. parse consumes the argument list through the version option sequence,
 * accepts the first positional argument, and rejects both a second argument and an empty list.
 * newInstance builds a directive directly from a value. Instances compare and hash by the version
 * value, and print as the keyword, two tabs and the escaped version text.
 */
package de.galberex.xzwo.build.stmt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbException;
import de.galberex.pb.PbStringList;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.build.BuildFile;
import de.galberex.xzwo.build.BuildProductVersion;
import de.galberex.xzwo.build.BuildProductVersionInvalidException;
import de.galberex.xzwo.build.parser.BuildParser;

public class BuildStmtProductVersionDirective
  implements BuildStmtProductDirective
{
	public static final String	KEYWORD	= "version";

	private final BuildProductVersion	value;

	public static BuildStmtProductVersionDirective newInstance(final BuildProductVersion value)
	{

		return new BuildStmtProductVersionDirective(value);
	}

	public static BuildStmtProductVersionDirective parse(final PbStringList argv, final BuildFile<?, ?> file, final int line)
	  throws PbException
	{

		// Null means no argument has been seen yet. The loop relies on this to reject a second
		// argument, and the check after the loop relies on it to detect that none came.
		BuildProductVersion productVersion = null;

		final BuildStmtProductVersionDirectiveOptSeq optSeq = BuildStmtProductVersionDirectiveOptSeq.newInstance(argv);

		while (optSeq.hasNext())
		{
			final BuildStmtProductVersionDirectiveOpt opt;

			try
			{
				opt = optSeq.next();
			} catch (final PbException e)
			{
				// Any PbException from next() is replaced by one that reports the file and the
				// line.
				throw PbException.newInstanceFmt("Getting next option failed. File: '%s', Line: %d", file, line);
			}

			switch (opt)
			{
				case OPTION_ARG:
				{
					if (productVersion != null)
					{
						throw PbException.newInstanceFmt("Product version directive expects exactly one argument. File: '%s', Line: %d", file, line);
					}

					// Asserts the argument is present before get() reads it below.
					PbAsserts.assertPresent(optSeq.getArg(), "optSeq.getArg()");

					try
					{
						productVersion = BuildProductVersion.fromStringOrFail(optSeq.getArg().get());
					} catch (final BuildProductVersionInvalidException e)
					{
						throw PbException.newInstanceFmt("Product version is invalid. File: '%s', Line: %d", e, file, line);
					}
				}
				break;

				default:
				{
					// Reached only if the enum gains a constant that has no case here.
					throw new UnimplementedEnumError(opt);
				}
			}
		}

		// An empty argv never enters the loop, so it ends up here and fails.
		if (productVersion == null)
		{
			throw PbException.newInstanceFmt("Product version is missing. File: '%s', Line: %d", file, line);
		}

		return new BuildStmtProductVersionDirective(productVersion);
	}

	@Override
	public String getKeyword()
	{

		return KEYWORD;
	}

	private BuildStmtProductVersionDirective(final BuildProductVersion value)
	{

		// Rejecting null here keeps getValue, equals, hashCode and toString free of null handling.
		PbArguments.checkNotNull(value, "value");

		this.value = value;
	}

	public BuildProductVersion getValue()
	{

		return value;
	}

	@Override
	public final int hashCode()
	{
		return value.hashCode();
	}

	@Override
	public final boolean equals(final Object obj)
	{

		if (this == obj)
		{
			return true;
		}

		if ( !(obj instanceof BuildStmtProductVersionDirective) )
		{
			return false;
		}

		final BuildStmtProductVersionDirective other = (BuildStmtProductVersionDirective) obj;
		if ( !value.equals(other.value) )
		{
			return false;
		}
		return true;
	}

	@Override
	public final String toString()
	{
		return KEYWORD + "\t\t" + BuildParser.escape(value.toString());
	}

}
