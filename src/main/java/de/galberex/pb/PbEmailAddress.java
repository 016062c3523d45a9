package de.galberex.pb;

/**
 * The {@link PbEmailAddress} represents a user email address.
 * 
 * <p>
 * This class always represents an immutable instance.
 */
public final class PbEmailAddress implements Comparable<PbEmailAddress>
{
	private final String address;

	/**
	 * Create a new email address for the specified address.
	 * 
	 * @param address the email address of the new instance
	 * @return a new instance for the requested {@code address}.
	 * @throws IllegalArgumentException in case provided address {@code address} is invalid
	 */
	public static PbEmailAddress newInstance(final String address)
	{
		if (!isOk(address))
		{
			throw new IllegalArgumentException("Invalid email address: " + address);
		}

		return new PbEmailAddress(address);
	}

	/**
	 * Creates a new instance of an email address based on the provided
	 * {@code address}.
	 * 
	 * @param address the string representing the email address of the new instance
	 * @return an optional which might be with the new {@link PbEmailAddress} instance
	 *         in case provided {@code address} is a valid email address or empty
	 *         in case the provided {@code address} is not a valid email address.
	 */
	public static PbOptional<PbEmailAddress> fromString(final String address)
	{
		PbArguments.checkNotNull(address, "address");

		if (!isOk(address))
		{
			return PbOptional.empty();
		}

		return PbOptional.of(new PbEmailAddress(address));
	}

	/**
	 * Creates a new instance of an email address based on the provided
	 * {@code address}.
	 * 
	 * @param address the string representing the email address of the new instance
	 * @return an optional which might be with the new {@link PbEmailAddress} instance
	 *         in case provided {@code address} is a valid email address or empty
	 *         in case the provided {@code address} is not a valid email address or has
	 *         not been provided as optional.
	 */
	public static PbOptional<PbEmailAddress> fromString(final PbOptional<String> address)
	{
		PbArguments.checkNotNull(address, "address");
		return (address.isPresent()) ? fromString(address.get()) : PbOptional.<PbEmailAddress>empty();
	}

	/**
	 * Checks if the given {@code address} is a valid email address.
	 * 
	 * @param address the email address to be checked
	 * @return true in case given {@code address} is a valid email address, false else
	 */
	public static boolean isOk(final String address)
	{
		PbArguments.checkNotNull(address, "address");

		final int atIndex = address.lastIndexOf('@');
		// Requires at least one character before the last '@'.
		if (atIndex < 1) // either not found or we have no prefix in front
		{
			return false;
		}

		final int dotIndex = address.lastIndexOf('.');
		if ((dotIndex < atIndex + 2) || (dotIndex > address.length() - 3))
		{
			return false;
		}

		// Only these positions are checked; spaces, further '@' characters and other content are
		// accepted.
		return true;
	}

	/**
	 * Create a new instance of {@link PbEmailAddress} backed with provided {@code address}.
	 * 
	 * <p>
	 * Please note that this constructor is private intentionally. One should use
	 * the static factory method {@link #newInstance(String)} in order to generate
	 * instances from this class.
	 * 
	 * @param address the encapsulated email address of this {@link PbEmailAddress}
	 */
	private PbEmailAddress(final String address)
	{
		this.address = address;
	}

	@Override
	public int hashCode()
	{
		return address.hashCode();
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
		{
			return true;
		}

		if (!(obj instanceof PbEmailAddress))
		{
			return false;
		}

		final PbEmailAddress other = (PbEmailAddress) obj;
		if (!address.equals(other.address))
		{
			return false;
		}

		return true;
	}

	@Override
	public String toString()
	{
		return address;
	}

	@Override
	public int compareTo(final PbEmailAddress other)
	{
		// Ordering is case-sensitive, so addresses differing only in case are distinct elements in
		// the sorted sets.
		return this.address.compareTo(other.address);
	}
}
