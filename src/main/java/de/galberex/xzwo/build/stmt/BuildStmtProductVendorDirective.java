/*
 * Parses and holds the product vendor directive, which is the keyword followed by exactly one
 * vendor argument. parse walks the arguments through the vendor option sequence and converts the
 * single positional argument with BuildProductVendor.fromStringOrFail. It rejects a second
 * argument or a missing one. Equality and hashing depend only on the vendor value, and toString
 * writes the directive back in keyword, tabs, value form.
 */
package de.galberex.xzwo.build.stmt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbException;
import de.galberex.pb.PbStringList;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.build.BuildFile;
import de.galberex.xzwo.build.BuildProductVendor;
import de.galberex.xzwo.build.BuildProductVendorInvalidException;
import de.galberex.xzwo.build.parser.BuildParser;

public class BuildStmtProductVendorDirective
  implements BuildStmtProductDirective
{
	public static final String	KEYWORD	= "vendor";

	private final BuildProductVendor	value;

	public static BuildStmtProductVendorDirective newInstance(final BuildProductVendor value)
	{

		return new BuildStmtProductVendorDirective(value);
	}

	/**
	 * Traced on argv: one token sets productVendor and the loop ends. Two tokens fail, because the
	 * second finds productVendor already set. An empty argv skips the loop and fails the missing
	 * check. Every failure surfaces as a PbException that names the file and the line.
	 */
	public static BuildStmtProductVendorDirective parse(final PbStringList argv, final BuildFile<?, ?> file, final int line)
	  throws PbException
	{

		BuildProductVendor productVendor = null;

		final BuildStmtProductVendorDirectiveOptSeq optSeq = BuildStmtProductVendorDirectiveOptSeq.newInstance(argv);

		while (optSeq.hasNext())
		{
			final BuildStmtProductVendorDirectiveOpt opt;

			try
			{
				opt = optSeq.next();
			} catch (final PbException e)
			{
				throw PbException.newInstanceFmt("Getting next option failed. File: '%s', Line: %d", file, line);
			}

			// OPTION_ARG is the enum's only constant, so the default branch is reached only if a
			// constant is added without a matching case here.
			switch (opt)
			{
				case OPTION_ARG:
				{
					if (productVendor != null)
					{
						throw PbException.newInstanceFmt("Product vendor directive expects exactly one argument. File: '%s', Line: %d", file, line);
					}

					PbAsserts.assertPresent(optSeq.getArg(), "optSeq.getArg()");

					try
					{
						productVendor = BuildProductVendor.fromStringOrFail(optSeq.getArg().get());
					} catch (final BuildProductVendorInvalidException e)
					{
						throw PbException.newInstanceFmt("Product vendor is invalid. File: '%s', Line: %d", e, file, line);
					}
				}
				break;

				default:
				{
					throw new UnimplementedEnumError(opt);
				}
			}
		}

		if (productVendor == null)
		{
			throw PbException.newInstanceFmt("Product vendor is missing. File: '%s', Line: %d", file, line);
		}

		return new BuildStmtProductVendorDirective(productVendor);
	}

	@Override
	public String getKeyword()
	{

		return KEYWORD;
	}

	private BuildStmtProductVendorDirective(final BuildProductVendor value)
	{

		// Rejecting null here lets equals, hashCode and toString dereference value without further
		// checks.
		PbArguments.checkNotNull(value, "value");

		this.value = value;
	}

	public BuildProductVendor getValue()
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

		if ( !(obj instanceof BuildStmtProductVendorDirective) )
		{
			return false;
		}

		final BuildStmtProductVendorDirective other = (BuildStmtProductVendorDirective) obj;
		if ( !value.equals(other.value) )
		{
			return false;
		}
		return true;
	}

	@Override
	public final String toString()
	{
		// The value text passes through BuildParser.escape and is joined to the keyword with two
		// tabs.
		return KEYWORD + "\t\t" + BuildParser.escape(value.toString());
	}

}
