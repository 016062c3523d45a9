package de.galberex.xzwo.lic.licence;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Known licence statuses:
 *
 * <ul>
 * <li>{@code CONFIGURED}: CLI has configured values.</li>
 * <li>{@code ACTIVE}: CLI has activated values.</li>
 * <li>{@code SIGNATURE}: The licence signature is not valid.</li>
 * <li>{@code  PRODUCT}: The product name is not equal to the own product name.</li>
 * <li>{@code APPLICATION}: The application level is not part of the licence
 * message values.</li>
 * <li>{@code SYSTEM_ID}: The CLI system identification is not part of the
 * licence message values.</li>
 * <li>{@code VALID_FROM}: The current time is before the
 * {@code validFrom} time.</li>
 * <li>{@code VALID_UNTIL}: The current time is after
 * the {@code validUntil} time.</li>
 * <li>{@code SUS_UNTIL}: The current time is after
 * the {@code susUntil} time.</li>
 * </ul>
 */
public enum LicLicenceStatus implements PbIdEnum {

	/**
	 * The ids are assigned in sequence from zero; keep each id fixed when adding statuses.
	 */
	CONFIGURED( "LIC_LICENCE_STATUS_CONFIGURED", 0L ), ACTIVE( "LIC_LICENCE_STATUS_ACTIVE", 1L ), SIGNATURE(
			"LIC_LICENCE_STATUS_SIGNATURE", 2L ), PRODUCT( "LIC_LICENCE_STATUS_PRODUCT", 3L ), APPLICATION(
			"LIC_LICENCE_STATUS_APPLICATION", 4L ), SYSTEM_ID( "LIC_LICENCE_STATUS_SYSTEM_ID", 5L ), VALID_FROM(
			"LIC_LICENCE_STATUS_VALID_FROM", 6L ), VALID_UNTIL( "LIC_LICENCE_STATUS_VALID_UNTIL", 7L ), SUS_UNTIL(
			"LIC_LICENCE_STATUS_SUS_UNTIL", 8L ), INVALIDATED( "LIC_LICENCE_STATUS_INVALIDATED", 9L ), IDENTIFIER(
			"LIC_LICENCE_STATUS_IDENTIFIER", 10L ), MUTEX( "LIC_LICENCE_STATUS_MUTEX", 11L ), ;

	/** String representation of this status. */
	private final String name;

	/** Numeric id of this status. */
	private final long id;

	/** Constructs a {@code LicLicenceStatus}. */
	private LicLicenceStatus(final String name, final long id) {
		this.name = name;
		this.id = id;
	}

	@Override
	public String toString() {
		return name;
	}

	public long id() {
		return id;
	}

	/** Returns the {@code LicLicenceStatus} for the given name, if any. */
	public static PbOptional<LicLicenceStatus> fromString(final String value) {
		// Lookup is by the prefixed names given here, not by the Java constant names.
		return PbIdEnums.fromString( value, values() );
	}

	/** Returns the {@code LicLicenceStatus} for the given name, if any. */
	public static PbOptional<LicLicenceStatus> fromString(final PbOptional<String> value) {
		return PbIdEnums.fromString( value, values() );
	}

}
