/*
 * Wraps a product vendor string in an immutable value type that is only created after
 * PbRuntimeProductVendor.isOk accepts the text. The fromString overloads report a rejected value
 * as an empty PbOptional. The fromStringOrFail overloads throw BuildProductVendorInvalidException
 * instead, and newInstance rethrows that as an unchecked IllegalArgumentException. Equality,
 * hashing, ordering and toString all use the one stored string.
 */
package de.galberex.xzwo.build;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.runtime.PbRuntimeProductVendor;

public final
class BuildProductVendor
		implements Comparable<BuildProductVendor>
{
	/*
	 * public
	 */

	public static
	BuildProductVendor newInstance(String productVendor)
	{
		// The checked conversion failure becomes an IllegalArgumentException that keeps the
		// original exception as its cause, so callers need no throws clause.
		try {
			return fromStringOrFail(productVendor);
		} catch (BuildProductVendorInvalidException ex) {
			throw new IllegalArgumentException(ex);
		}
	}

	public static
	PbOptional<BuildProductVendor> fromString(String productVendor)
	{
		PbArguments.checkNotNull(productVendor, "productVendor");

		if (isOk(productVendor))
			return PbOptional.of(new BuildProductVendor(productVendor));

		return PbOptional.empty();
	}

	public static
	PbOptional<BuildProductVendor> fromString(PbOptional<String> productVendor)
	{
		PbArguments.checkNotNull(productVendor, "productVendor");

		// An absent input returns empty without validation. A present one is validated as in the
		// String overload, so absent and invalid inputs both come back empty.
		if (productVendor.isPresent())
			return fromString(productVendor.get());

		return PbOptional.empty();
	}

	public static
	BuildProductVendor fromStringOrFail(String productVendor)
			throws BuildProductVendorInvalidException
	{
		PbArguments.checkNotNull(productVendor, "productVendor");

		if (!isOk(productVendor))
			throw BuildProductVendorInvalidException.newInstance(productVendor);

		return new BuildProductVendor(productVendor);
	}

	public static
	PbOptional<BuildProductVendor> fromStringOrFail(PbOptional<String> productVendor)
			throws BuildProductVendorInvalidException
	{
		PbArguments.checkNotNull(productVendor, "productVendor");

		// An absent input passes through as empty; only a present but rejected string throws.
		if (!productVendor.isPresent())
			return PbOptional.empty();

		return PbOptional.of(fromStringOrFail(productVendor.get()));
	}

	public static
	boolean isOk(String productVendor)
	{
		return PbRuntimeProductVendor.isOk(productVendor);
	}

	@Override
	public final
	int hashCode()
	{
		// Hashing and equals both use only the stored string, so two instances made from equal
		// strings act as the same map key.
		return productVendor.hashCode();
	}

	@Override
	public final
	boolean equals(Object obj)
	{
		if (this == obj)
			return true;

		if (!(obj instanceof BuildProductVendor))
			return false;

		final BuildProductVendor other = (BuildProductVendor)obj;
		if (!productVendor.equals(other.productVendor))
			return false;

		return true;
	}

	@Override
	public final
	String toString()
	{
		return productVendor;
	}

	@Override
	public final
	int compareTo(BuildProductVendor other)
	{
		// Uses plain String order by UTF-16 code units, so case matters: "Zeta" sorts before
		// "alpha". A null other fails on the field access.
		return productVendor.compareTo(other.productVendor);
	}

	/*
	 * private
	 */

	private final String productVendor;

	private
	BuildProductVendor(String productVendor)
	{
		this.productVendor = productVendor;
	}
}
