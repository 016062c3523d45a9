/*
 * Converts certificate serial numbers between BigInteger and hexadecimal text.
 */
package de.galberex.cert;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbArrayUtils;
import de.galberex.pb.PbConversionException;

import java.math.BigInteger;

public final class CertCertificateUtils {
	public static String serialToString(BigInteger serial) {
		PbArguments.checkNotNull(serial, "serial");
		// toByteArray is two's-complement and big-endian, so 255 becomes the bytes 00 FF and the
		// text keeps that leading zero byte; parsing "00ff" in base 16 gives 255 again.
		byte[] serialBytes = serial.toByteArray();
		return PbArrayUtils.toHexString(serialBytes, "");
	}
	
	public static BigInteger serialFromString(String serial) throws PbConversionException {
		PbArguments.checkNotNull(serial, "serial");
		try {
			return new BigInteger(serial, 16);
		} catch (NumberFormatException e) {
			throw PbConversionException.newInstance("Serial is invalid. Serial: " + serial, e);
		}
	}
	
	private CertCertificateUtils() {
	}
}
