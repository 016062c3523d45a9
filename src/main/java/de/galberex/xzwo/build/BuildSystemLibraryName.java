/*
 * Validates system library names against its own character rules and wraps accepted ones in an
 * immutable, comparable value type. isOk is the single gate for every factory. fromString returns
 * an empty PbOptional on rejection, fromStringOrFail throws
 * BuildSystemLibraryNameInvalidException, and newInstance rethrows that as
 * IllegalArgumentException. Equality, hashing, ordering and toString use only the stored string.
 */
package de.galberex.xzwo.build;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public final
class BuildSystemLibraryName
		implements Comparable<BuildSystemLibraryName>
{
	/*
	 * public
	 */

	public static
	BuildSystemLibraryName newInstance(String systemLibraryName)
	{
		try {
			return fromStringOrFail(systemLibraryName);
		} catch (BuildSystemLibraryNameInvalidException ex) {
			throw new IllegalArgumentException(ex);
		}
	}

	public static
	PbOptional<BuildSystemLibraryName> fromString(String systemLibraryName)
	{
		PbArguments.checkNotNull(systemLibraryName, "systemLibraryName");

		// check the system library name
		if (isOk(systemLibraryName))
			return PbOptional.of(new BuildSystemLibraryName(systemLibraryName));

		return PbOptional.empty();
	}

	public static
	PbOptional<BuildSystemLibraryName> fromString(PbOptional<String> systemLibraryName)
	{
		PbArguments.checkNotNull(systemLibraryName, "systemLibraryName");

		// An absent input returns empty without any validation.
		if (systemLibraryName.isPresent())
			return fromString(systemLibraryName.get());

		return PbOptional.empty();
	}

	public static
	BuildSystemLibraryName fromStringOrFail(String systemLibraryName)
			throws BuildSystemLibraryNameInvalidException
	{
		PbArguments.checkNotNull(systemLibraryName, "systemLibraryName");

		// check the system library name
		if (!isOk(systemLibraryName))
			throw BuildSystemLibraryNameInvalidException.newInstance(systemLibraryName);

		return new BuildSystemLibraryName(systemLibraryName);
	}

	public static
	boolean isOk(String systemLibraryName)
	{
		PbArguments.checkNotNull(systemLibraryName, "systemLibraryName");

		// An empty name is refused before the scan begins.
		if (systemLibraryName.length() == 0)
			return false;

		// lower-case letters and digits, separated by single '_', '-' or '.'
		// characters, neither leading nor trailing
		boolean special = true;
		// special is true at the start and after each separator, so a separator is refused when it
		// comes first or follows another separator. Trace "lib-foo.2": 'l' clears special, '-'
		// sets it, 'f' clears it, '.' sets it, and '2' clears it, so the name is accepted.
		// "foo--bar" fails at the second '-', and "-foo" fails at index 0.
		for (int i = 0; i < systemLibraryName.length(); i++) {
			final char ch = systemLibraryName.charAt(i);
			// Only ASCII a-z and 0-9 clear the flag. Upper case as in "Foo", spaces and any other
			// character end the check with false.
			if (((ch >= 'a') && (ch <= 'z')) ||
					((ch >= '0') && (ch <= '9')))
				special = false;
			else if ((ch == '_') ||
					(ch == '-') ||
					(ch == '.')) {
				if (special)
					return false;
				special = true;
			} else
				return false;
		}

		// If special is still true here, the name ended on a separator, as in "foo.", and is
		// rejected.
		if (special)
			return false;

		return true;
	}

	@Override
	public final
	int hashCode()
	{
		return systemLibraryName.hashCode();
	}

	@Override
	public final
	boolean equals(final Object obj)
	{
		if (this == obj)
			return true;

		if (!(obj instanceof BuildSystemLibraryName))
			return false;

		final BuildSystemLibraryName other = (BuildSystemLibraryName)obj;
		if (!systemLibraryName.equals(other.systemLibraryName))
			return false;

		return true;
	}

	@Override
	public final
	String toString()
	{
		return systemLibraryName;
	}

	@Override
	public final
	int compareTo(BuildSystemLibraryName other)
	{
		// Uses String.compareTo over the accepted characters, which in ASCII order are '-' < '.' <
		// digits < '_' < letters. So "a-b" sorts before "a.b", which sorts before "a_b".
		return systemLibraryName.compareTo(other.systemLibraryName);
	}

	/*
	 * private
	 */

	private final String systemLibraryName;

	private
	BuildSystemLibraryName(String systemLibraryName)
	{
		this.systemLibraryName = systemLibraryName;
	}
}
