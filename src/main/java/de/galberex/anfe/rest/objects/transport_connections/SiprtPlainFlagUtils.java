/*
 * Translates SiprtPlainFlag values to and from their JSON names: fromJsonString walks a chain of
 * equals checks and toJsonString a switch, and both spell the eight flags identically, so a name
 * written by one reads back as the same flag through the other.
 */
package de.galberex.anfe.rest.objects.transport_connections;

import de.galberex.pb.PbArguments;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.UnimplementedException;
import de.galberex.xzwo.siprt.plain.SiprtPlainFlag;

/**
 * Maps flags to their JSON names; fromJsonString and toJsonString must use the same spelling for
 * every flag so values round-trip.
 */
public class SiprtPlainFlagUtils {

	/**
	 * Comparison is exact and case sensitive; any other name, including an empty string, throws
	 * UnimplementedException.
	 */
	public static SiprtPlainFlag fromJsonString(String flagStr) {
		// Null is rejected here, before any equals call is made on the string.
		PbArguments.checkNotNull(flagStr, "flagStr");

		if (flagStr.equals("FLOW")) {
			return SiprtPlainFlag.FLOW;
		} else if (flagStr.equals("FLOW_PRIVATE")) {
			return SiprtPlainFlag.FLOW_PRIVATE;
		} else if (flagStr.equals("LYNC_INCOMING")) {
			return SiprtPlainFlag.LYNC_INCOMING;
		} else if (flagStr.equals("LYNC_MASTER_DOMAIN_NAME")) {
			return SiprtPlainFlag.LYNC_MASTER_DOMAIN_NAME;
		} else if (flagStr.equals("OPTIONS")) {
			return SiprtPlainFlag.OPTIONS;
		} else if (flagStr.equals("OPTIONS_DOWN_ONLY")) {
			return SiprtPlainFlag.OPTIONS_DOWN_ONLY;
		} else if (flagStr.equals("OPTIONS_FLOW_ADDRESS")) {
			return SiprtPlainFlag.OPTIONS_FLOW_ADDRESS;
		} else if (flagStr.equals("OPTIONS_LOAD")) {
			return SiprtPlainFlag.OPTIONS_LOAD;
		} else {
			throw new UnimplementedException(flagStr);
		}
	}

	/**
	 * Unlike fromJsonString, there is no explicit null check; a null flag fails in the switch
	 * itself with NullPointerException.
	 */
	public static String toJsonString(SiprtPlainFlag flag) {
		switch (flag) {
			case FLOW:
				return "FLOW";
			case FLOW_PRIVATE:
				return "FLOW_PRIVATE";
			case LYNC_INCOMING:
				return "LYNC_INCOMING";
			case LYNC_MASTER_DOMAIN_NAME:
				return "LYNC_MASTER_DOMAIN_NAME";
			case OPTIONS:
				return "OPTIONS";
			case OPTIONS_DOWN_ONLY:
				return "OPTIONS_DOWN_ONLY";
			case OPTIONS_FLOW_ADDRESS:
				return "OPTIONS_FLOW_ADDRESS";
			case OPTIONS_LOAD:
				return "OPTIONS_LOAD";
			// Reached only by a constant the enum has but this switch does not list, such as one
			// added later.
			default:
				throw new UnimplementedEnumError(flag);
		}
	}
}
