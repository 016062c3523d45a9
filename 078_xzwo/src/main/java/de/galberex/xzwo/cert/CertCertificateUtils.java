/*
 * Converts certificate serial numbers between BigInteger and hexadecimal text.
 */
package de.galberex.xzwo.cert;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbArrayUtils;
import de.galberex.pb.PbConversionException;

import java.math.BigInteger;

public final class CertCertificateUtils {

	
	/**
	 * toByteArray is two's complement and adds a sign byte where needed, so 128 becomes the bytes
	 * 00 80 rather than just 80.
	 */
	public static String serialToString( final BigInteger serial ) {
		PbArguments.checkNotNull( serial, "serial" );

		final byte[] serialBytes = serial.toByteArray();
		return PbArrayUtils.toHexString( serialBytes, "" );
	}
	
	
	/**
	 * Parses base 16, so leading zeros are harmless and "0080" gives 128. Empty or non-hex text
	 * surfaces as PbConversionException.
	 */
	public static BigInteger serialFromString( final String serial ) throws PbConversionException {
		PbArguments.checkNotNull( serial, "serial" );

		try {
			return new BigInteger( serial, 16 );
		//CHECKSTYLE:OFF
		} catch( final NumberFormatException e ) {
		//CHECKSTYLE:ON
			throw PbConversionException.newInstance( "Serial is invalid. Serial: " + serial, e );
		}
	}

	
	
	private CertCertificateUtils() {
		super();
	}
	
	
	
}
