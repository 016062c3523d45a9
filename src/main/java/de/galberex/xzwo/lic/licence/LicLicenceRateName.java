package de.galberex.xzwo.lic.licence;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStoreAddress;

/**
 * Keys of {@link LicLicenceRate} instances within {@link LicLicenceRateMap}
 * instances.
 */
public final class LicLicenceRateName implements Comparable<LicLicenceRateName> {

	/** Name of the {@code SIPLP_REDIRECT} licence rate. */
	public static final String NAME_SIPLP_REDIRECT = "siplbRedirect";

	/** Licence rate name {@value #NAME_SIPLP_REDIRECT}. */
	public final static LicLicenceRateName SIPLP_REDIRECT = new LicLicenceRateName(
			NAME_SIPLP_REDIRECT );

	/**
	 * Returns a new {@code LicLicenceRateName} instance for the given name.
	 *
	 * @param name
	 *        must be ok licence rate name
	 * @throws IllegalArgumentException
	 *         if {@code name} is invalid
	 * @see #isOk(String)
	 */
	public static LicLicenceRateName newInstance(final String name) {
		// The known name returns the shared constant; any other name gets a new instance,
		// validated by the constructor.
		if( NAME_SIPLP_REDIRECT.equals( name ) ) {
			return SIPLP_REDIRECT;
		}
		return new LicLicenceRateName( name );
	}

	/**
	 * Returns new a {@code LicLicenceRateName} instance for the given name if
	 * the name is ok or empty if not.
	 *
	 * @param name
	 *        must not be {@code null}
	 * @see #isOk(String)
	 */
	public static PbOptional<LicLicenceRateName> fromString(final String name) {
		PbArguments.checkNotNull( name, "name" );

		// Invalid names give an empty result here, while the constructor would throw.
		if( isOk( name ) ) {
			return PbOptional.of( newInstance( name ) );
		}
		return PbOptional.empty();
	}

	/**
	 * Returns a new {@code LicLicenceRateName} instance for the given name like
	 * {@code fromString(String)} but if {@code name} is empty an empty
	 * {@code Optional} is returned.
	 */
	public static PbOptional<LicLicenceRateName> fromString(final PbOptional<String> name) {
		PbArguments.checkNotNull( name, "name" );

		if( name.isPresent() ) {
			return fromString( name.get() );
		}
		return PbOptional.empty();
	}

	/**
	 * Returns if the given name is an ok licence rate name. The licence rate
	 * name must be an ok store address.
	 */
	public static boolean isOk(final String name) {
		return PbStoreAddress.isOk( name );
	}

	private final String name;

	/** Constructs a {@code LicLicenceRateName} instance. */
	private LicLicenceRateName(final String name) {
		// An invalid name throws IllegalArgumentException, so every instance holds an ok name.
		if( !isOk( name ) ) {
			throw new IllegalArgumentException( "Invalid name: " + name );
		}
		this.name = name;
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if( this == obj ) {
			return true;
		}

		if( !( obj instanceof LicLicenceRateName ) ) {
			return false;
		}
		final LicLicenceRateName other = (LicLicenceRateName)obj;

		if( !name.equals( other.name ) ) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public int compareTo(final LicLicenceRateName other) {
		// Ordering is plain string order of the names, which fixes the iteration and store order
		// in rate maps.
		return name.compareTo( other.name );
	}

}
