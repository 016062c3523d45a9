/*
 * Pairs each constant with a symbolic name, returned by toString, and a numeric id exposed through
 * PbIdEnum, and looks constants up through PbIdEnums. Ids run from 0 to 9 and then from 16 to 28,
 * leaving 10 to 15 unused, so the id and the ordinal differ from the tenth constant on.
 */
package de.galberex.xzwo.capi;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum CapiCipValue implements PbIdEnum {
	
	NONE("CAPI_CIP_VALUE_NONE", 0),
	SPEECH("CAPI_CIP_VALUE_SPEECH", 1),
	UNRESTRICTED_DIGITAL_INFORMATION("CAPI_CIP_VALUE_UNRESTRICTED_DIGITAL_INFORMATION", 2),
	RESTRICTED_DIGITAL_INFORMATION("CAPI_CIP_VALUE_RESTRICTED_DIGITAL_INFORMATION", 3),
	/**
	 * A Java identifier cannot start with a digit, hence the leading underscore, which the stored
	 * name string does not have.
	 */
	_3_1_KHZ_AUDIO("CAPI_CIP_VALUE_3_1KHZ_AUDIO", 4),
	_7_KHZ_AUDIO("CAPI_CIP_VALUE_7KHZ_AUDIO", 5),
	VIDEO("CAPI_CIP_VALUE_VIDEO", 6),
	PACKET_MODE("CAPI_CIP_VALUE_PACKET_MODE", 7),
	_56_KBITS_RATE_ADAPTION("CAPI_CIP_VALUE_56_KBITS_RATE_ADAPTION", 8),
	UNRESTRICTED_DIGITAL_INFORMATION_TONES_ANNOUNCEMENTS("CAPI_CIP_VALUE_UNRESTRICTED_DIGITAL_INFORMATION_TONES_ANNOUNCEMENTS", 9),
	
	/**
	 * The id jumps from 9 to 16 here while ordinal() is 10, so only id() gives this constant's
	 * numeric value.
	 */
	TELEPHONY("CAPI_CIP_VALUE_TELEPHONY", 16),
	GROUP_2_3_FACSIMILE("CAPI_CIP_VALUE_GROUP_2_3_FACSIMILE", 17),
	GROUP_4_FACSIMILE_CLASS_1("CAPI_CIP_VALUE_GROUP_4_FACSIMILE_CLASS_1", 18),
	TELETEX_SERVICE_BASIC_MIXED_MODE_GROUP_4_FACISIMILE_CLASSES_II_III("CAPI_CIP_VALUE_TELETEX_SERVICE_BASIC_MIXED_MODE_GROUP_4_FACISIMILE_CLASSES_II_III", 19),
	TELETEX_SERVICES_BASIC_AND_PROCESSABLE_MODE("CAPI_CIP_VALUE_TELETEX_SERVICES_BASIC_AND_PROCESSABLE_MODE", 20),
	TELETEX_SERVICES_BASIC_MODE("CAPI_CIP_VALUE_TELETEX_SERVICES_BASIC_MODE", 21),
	INTERNATIONAL_INTERWORKING_FOR_VIDEOTEX("CAPI_CIP_VALUE_INTERNATIONAL_INTERWORKING_FOR_VIDEOTEX", 22),
	TELEX("CAPI_CIP_VALUE_TELEX", 23),
	MESSAGE_HANDLING_SYSTEM_X_400("CAPI_CIP_VALUE_MESSAGE_HANDLING_SYSTEM_X_400", 24),
	OSI_APPLICATION_X_200("CAPI_CIP_VALUE_OSI_APPLICATION_X_200", 25),
	_7_KHZ_TELEPHONY("CAPI_CIP_VALUE_7_KHZ_TELEPHONY", 26),
	VIDEO_TELEPHONY_FIRST_CONNECTION("CAPI_CIP_VALUE_VIDEO_TELEPHONY_FIRST_CONNECTION", 27),
	VIDEO_TELEPHONY_SECOND_CONNECTION("CAPI_CIP_VALUE_VIDEO_TELEPHONY_SECOND_CONNECTION", 28);
	
	
	private final String name;
	/**
	 * Kept as a long to match the return type of id().
	 */
	private final long id;
	
	CapiCipValue(String name, long id) {
		this.name=name;
		this.id=id;
	}

	@Override
	public String toString() {
		return name;
	}
	
	@Override
	public long id() {
		return id;
	}
	
	/**
	 * Both lookups pass every constant to PbIdEnums, which decides how the text is matched.
	 */
	public static PbOptional<CapiCipValue> fromString(String value) {
		return PbIdEnums.fromString(value, CapiCipValue.values());
	}

	public static PbOptional<CapiCipValue> fromString(PbOptional<String> value) {
		return PbIdEnums.fromString(value, CapiCipValue.values());
	}
	
}
