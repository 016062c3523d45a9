/*
 * Wraps a product version string in an immutable value type that is only created after
 * PbRuntimeProductVersion.isOk accepts the text. Invalid input comes back as an empty PbOptional
 * from fromString, or as a thrown BuildProductVersionInvalidException from fromStringOrFail.
 * newInstance rethrows that exception as an unchecked IllegalArgumentException. Equality, hashing,
 * ordering and toString all use the one stored string.
 */
package de.galberex.xzwo.build;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.runtime.PbRuntimeProductVersion;

public final
class BuildProductVersion
		implements Comparable<BuildProductVersion>
{
	/*
	 * public
	 */

	public static
	BuildProductVersion newInstance(String productVersion)
	{
		// Wraps the checked failure in an IllegalArgumentException that keeps it as the cause.
		try {
			return fromStringOrFail(productVersion);
		} catch (BuildProductVersionInvalidException ex) {
			throw new IllegalArgumentException(ex);
		}
	}

	public static
	PbOptional<BuildProductVersion> fromString(String productVersion)
	{
		PbArguments.checkNotNull(productVersion, "productVersion");

		if (isOk(productVersion))
			return PbOptional.of(new BuildProductVersion(productVersion));

		return PbOptional.empty();
	}

	public static
	PbOptional<BuildProductVersion> fromString(PbOptional<String> productVersion)
	{
		PbArguments.checkNotNull(productVersion, "productVersion");

		// An absent input returns empty without validation; a present one goes through the String
		// overload.
		if (productVersion.isPresent())
			return fromString(productVersion.get());

		return PbOptional.empty();
	}

	public static
	BuildProductVersion fromStringOrFail(String productVersion)
			throws BuildProductVersionInvalidException
	{
		PbArguments.checkNotNull(productVersion, "productVersion");

		if (!isOk(productVersion))
			throw BuildProductVersionInvalidException.newInstance(productVersion);

		return new BuildProductVersion(productVersion);
	}

	public static
	PbOptional<BuildProductVersion> fromStringOrFail(PbOptional<String> productVersion)
			throws BuildProductVersionInvalidException
	{
		PbArguments.checkNotNull(productVersion, "productVersion");

		// An absent input passes through as empty; only a present but rejected string throws.
		if (!productVersion.isPresent())
			return PbOptional.empty();

		return PbOptional.of(fromStringOrFail(productVersion.get()));
	}

	public static
	boolean isOk(String productVersion)
	{
		// This class adds no version rule of its own. Both factory paths reach the private
		// constructor only after this check passes.
		return PbRuntimeProductVersion.isOk(productVersion);
	}

	@Override
	public final
	int hashCode()
	{
		return productVersion.hashCode();
	}

	@Override
	public final
	boolean equals(Object obj)
	{
		if (this == obj)
			return true;

		if (!(obj instanceof BuildProductVersion))
			return false;

		final BuildProductVersion other = (BuildProductVersion)obj;
		if (!productVersion.equals(other.productVersion))
			return false;

		return true;
	}

	@Override
	public final
	String toString()
	{
		return productVersion;
	}

	@Override
	public final
	int compareTo(BuildProductVersion other)
	{
		// Compares text character by character, not numerically: "1.10" sorts before "1.9" because
		// '1' is less than '9'.
		return productVersion.compareTo(other.productVersion);
	}

	/*
	 * private
	 */

	private final String productVersion;

	private
	BuildProductVersion(String productVersion)
	{
		this.productVersion = productVersion;
	}
}
