/*
 * Maps each SiprtPlainErrorFlag constant to and from a JSON string that is spelled the same as the
 * constant. fromJsonString throws UnimplementedException for unknown text, and toJsonString throws
 * UnimplementedEnumError for an unhandled constant, so for the five flags each method undoes the
 * other.
 */
package de.galberex.anfe.rest.objects.transport_connections;

import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.UnimplementedException;
import de.galberex.xzwo.siprt.plain.SiprtPlainErrorFlag;

public class SiprtPlainErrorFlagUtils {
	/**
	 * Comparison is exact and case-sensitive, and a null flagStr throws NullPointerException at
	 * the first equals call.
	 */
	public static SiprtPlainErrorFlag fromJsonString(String flagStr) {
		if (flagStr.equals("DOWN")) {
			return SiprtPlainErrorFlag.DOWN;
		} else if (flagStr.equals("DOWN_RETRY_AFTER")) {
			return SiprtPlainErrorFlag.DOWN_RETRY_AFTER;
		} else if (flagStr.equals("FAILOVER")) {
			return SiprtPlainErrorFlag.FAILOVER;
		} else if (flagStr.equals("TERMINATE_INCOMING")) {
			return SiprtPlainErrorFlag.TERMINATE_INCOMING;
		} else if (flagStr.equals("TERMINATE_OUTGOING")) {
			return SiprtPlainErrorFlag.TERMINATE_OUTGOING;
		} else {
			throw new UnimplementedException(flagStr);
		}
	}

	public static String toJsonString(SiprtPlainErrorFlag flag) {
		switch (flag) {
			case DOWN:
				return "DOWN";
			case DOWN_RETRY_AFTER:
				return "DOWN_RETRY_AFTER";
			case FAILOVER:
				return "FAILOVER";
			case TERMINATE_INCOMING:
				return "TERMINATE_INCOMING";
			case TERMINATE_OUTGOING:
				return "TERMINATE_OUTGOING";
			default:
				throw new UnimplementedEnumError(flag);
		}
	}
}
