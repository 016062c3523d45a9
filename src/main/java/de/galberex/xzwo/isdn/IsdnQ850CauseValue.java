/*
 * Maps the cause values 0 through 127 onto enum constants, each holding a protocol identifier
 * string, its integer value and a reason text built once when the class initialises. Values with
 * no defined meaning get constants named N plus the number and a generated "Unknown cause value"
 * text, so every integer in range resolves to a constant. Integers reach a constant through
 * fromInt, which checks the range with isOk and then scans values(); getInstance turns an empty
 * result into an exception. Strings are resolved through the shared PbIdEnums helper, and getText
 * and getTextDefault return the precomputed reason text.
 */
package de.galberex.xzwo.isdn;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.sipsn.SipsnReasonText;

/**
 * Constants are declared in ascending cause order with no gaps from 0 to 127, so ordinal() equals
 * intValue() for every constant; fromInt does not rely on this and compares the stored value
 * instead.
 */
public enum IsdnQ850CauseValue implements PbIdEnum {

    /**
     * Value 0 uses the two-argument constructor, so its text reads "Unknown cause value 0".
     */
    N0("ISDN_Q850_CAUSE_VALUE_N0", 0),
    UNALLOCATED_NUMBER("ISDN_Q850_CAUSE_VALUE_UNALLOCATED_NUMBER", 1,"Unallocated (unassigned) number"),
    NO_ROUTE_TO_SPECIFIED_TRANSIT_NETWORK("ISDN_Q850_CAUSE_VALUE_NO_ROUTE_TO_SPECIFIED_TRANSIT_NETWORK", 2,"No route to specified transit network"),
    NO_ROUTE_TO_DESTINATION("ISDN_Q850_CAUSE_VALUE_NO_ROUTE_TO_DESTINATION", 3,"No route to destination"),
    SEND_SPECIAL_INFORMATION_TONE("ISDN_Q850_CAUSE_VALUE_SEND_SPECIAL_INFORMATION_TONE", 4,"Send special information tone"),
    MISDIALLED_TRUNK_PREFIX("ISDN_Q850_CAUSE_VALUE_MISDIALLED_TRUNK_PREFIX", 5,"Misdialled trunk prefix"),
    CHANNEL_UNACCEPTABLE("ISDN_Q850_CAUSE_VALUE_CHANNEL_UNACCEPTABLE", 6,"Channel unacceptable"),
    CALL_DELIVERED_IN_ESTABLISHED_CHANNEL("ISDN_Q850_CAUSE_VALUE_CALL_DELIVERED_IN_ESTABLISHED_CHANNEL", 7,"Call awarded and being delivered in an established channel"),
    PREEMPTION("ISDN_Q850_CAUSE_VALUE_PREEMPTION", 8,"Preemption"),
    PREEMPTION_CIRCUIT_RESERVED_FOR_REUSE("ISDN_Q850_CAUSE_VALUE_PREEMPTION_CIRCUIT_RESERVED_FOR_REUSE", 9,"Preemption -- circuit reserved for reuse"),

    /**
     * Unassigned values between defined causes still need constants so that fromInt finds a match
     * for them; N10 through N13 fill 10 to 13 here.
     */
    N10("ISDN_Q850_CAUSE_VALUE_N10", 10),
    N11("ISDN_Q850_CAUSE_VALUE_N11", 11),
    N12("ISDN_Q850_CAUSE_VALUE_N12", 12),
    N13("ISDN_Q850_CAUSE_VALUE_N13", 13),
    QOR_PORTED_NUMBER("ISDN_Q850_CAUSE_VALUE_QOR_PORTED_NUMBER", 14,"QoR: ported number"),
    N15("ISDN_Q850_CAUSE_VALUE_N15", 15),

    NORMAL_CALL_CLEARING("ISDN_Q850_CAUSE_VALUE_NORMAL_CALL_CLEARING", 16,"Normal call clearing"),
    USER_BUSY("ISDN_Q850_CAUSE_VALUE_USER_BUSY", 17,"User busy"),
    NO_USER_RESPONDING("ISDN_Q850_CAUSE_VALUE_NO_USER_RESPONDING", 18,"No user responding"),
    NO_ANSWER_FROM_USER_USER_ALERTED("ISDN_Q850_CAUSE_VALUE_NO_ANSWER_FROM_USER_USER_ALERTED", 19,"No answer from user (user alerted)"),
    SUBSCRIBER_ABSENT("ISDN_Q850_CAUSE_VALUE_SUBSCRIBER_ABSENT", 20,"Subscriber absent"),
    CALL_REJECTED("ISDN_Q850_CAUSE_VALUE_CALL_REJECTED", 21,"Call rejected"),
    NUMBER_CHANGED("ISDN_Q850_CAUSE_VALUE_NUMBER_CHANGED", 22,"Number changed"),
    REDIRECTION_TO_NEW_DESTINATION("ISDN_Q850_CAUSE_VALUE_REDIRECTION_TO_NEW_DESTINATION", 23,"Redirection to new destination"),
    CALL_REJECTED_DUE_TO_FEATURE_AT_DESTINATION("ISDN_Q850_CAUSE_VALUE_CALL_REJECTED_DUE_TO_FEATURE_AT_DESTINATION", 24,"Call rejected due to feature at the destination"),
    EXCHANGE_ROUTING_ERROR("ISDN_Q850_CAUSE_VALUE_EXCHANGE_ROUTING_ERROR", 25,"Exchange routing error"),
    NON_SELECTED_USER_CLEARING("ISDN_Q850_CAUSE_VALUE_NON_SELECTED_USER_CLEARING", 26,"Non-selected user clearing"),
    DESTINATION_OUT_OF_ORDER("ISDN_Q850_CAUSE_VALUE_DESTINATION_OUT_OF_ORDER", 27,"Destination out of order"),
    INVALID_NUMBER_FORMAT_ADDRESS_INCOMPLETE("ISDN_Q850_CAUSE_VALUE_INVALID_NUMBER_FORMAT_ADDRESS_INCOMPLETE", 28,"Invalid number format (address incomplete)"),
    FACILITY_REJECTED("ISDN_Q850_CAUSE_VALUE_FACILITY_REJECTED", 29,"Facility rejected"),
    RESPONSE_TO_STATUS_ENQUIRY("ISDN_Q850_CAUSE_VALUE_RESPONSE_TO_STATUS_ENQUIRY", 30,"Response to STATUS ENQUIRY"),
    NORMAL_UNSPECIFIED("ISDN_Q850_CAUSE_VALUE_NORMAL_UNSPECIFIED", 31,"Normal, unspecified"),

    N32("ISDN_Q850_CAUSE_VALUE_N32", 32),
    N33("ISDN_Q850_CAUSE_VALUE_N33", 33),
    NO_CIRCUIT_OR_CHANNEL_AVAILABLE("ISDN_Q850_CAUSE_VALUE_NO_CIRCUIT_OR_CHANNEL_AVAILABLE", 34,"No circuit or channel available"),
    N35("ISDN_Q850_CAUSE_VALUE_N35", 35),
    N36("ISDN_Q850_CAUSE_VALUE_N36", 36),
    N37("ISDN_Q850_CAUSE_VALUE_N37", 37),
    NETWORK_OUT_OF_ORDER("ISDN_Q850_CAUSE_VALUE_NETWORK_OUT_OF_ORDER", 38,"Network out of order"),
    PERMANENT_FRAME_MODE_CONNECTION_OUT_OF_SERVICE("ISDN_Q850_CAUSE_VALUE_PERMANENT_FRAME_MODE_CONNECTION_OUT_OF_SERVICE", 39,"Permanent frame mode connection out of service"),
    PERMANENT_FRAME_MODE_CONNECTION_OPERATIONAL("ISDN_Q850_CAUSE_VALUE_PERMANENT_FRAME_MODE_CONNECTION_OPERATIONAL", 40,"Permanent frame mode connection operational"),
    TEMPORARY_FAILURE("ISDN_Q850_CAUSE_VALUE_TEMPORARY_FAILURE", 41,"Temporary failure"),
    SWITCHING_EQUIPMENT_CONGESTION("ISDN_Q850_CAUSE_VALUE_SWITCHING_EQUIPMENT_CONGESTION", 42,"Switching equipment congestion"),
    ACCESS_INFORMATION_DISCARDED("ISDN_Q850_CAUSE_VALUE_ACCESS_INFORMATION_DISCARDED", 43,"Access information discarded"),
    REQUESTED_CIRCUIT_OR_CHANNEL_NOT_AVAILABLE("ISDN_Q850_CAUSE_VALUE_REQUESTED_CIRCUIT_OR_CHANNEL_NOT_AVAILABLE", 44,"Requested circuit/channel not available"),

    N45("ISDN_Q850_CAUSE_VALUE_N45", 45),
    PRECEDENCE_CALL_BLOCKED("ISDN_Q850_CAUSE_VALUE_PRECEDENCE_CALL_BLOCKED", 46,"Precedence call blocked"),
    RESOURCE_UNAVAILABLE_UNSPECIFIED("ISDN_Q850_CAUSE_VALUE_RESOURCE_UNAVAILABLE_UNSPECIFIED", 47,"Resource unavailable, unspecified"),

    N48("ISDN_Q850_CAUSE_VALUE_N48", 48),
    QUALITY_OF_SERVICE_NOT_AVAILABLE("ISDN_Q850_CAUSE_VALUE_QUALITY_OF_SERVICE_NOT_AVAILABLE", 49,"Quality of service not available"),
    REQUESTED_FACILITY_NOT_SUBSCRIBED("ISDN_Q850_CAUSE_VALUE_REQUESTED_FACILITY_NOT_SUBSCRIBED", 50,"Requested facility not subscribed"),
    N51("ISDN_Q850_CAUSE_VALUE_N51", 51),
    N52("ISDN_Q850_CAUSE_VALUE_N52", 52),
    OUTGOING_CALLS_BARRED_WITHIN_CUG("ISDN_Q850_CAUSE_VALUE_OUTGOING_CALLS_BARRED_WITHIN_CUG", 53,"Outgoing calls barred within CUG"),
    N54("ISDN_Q850_CAUSE_VALUE_N54", 54),
    INCOMING_CALLS_BARRED_WITHIN_CUG("ISDN_Q850_CAUSE_VALUE_INCOMING_CALLS_BARRED_WITHIN_CUG", 55,"Incoming calls barred within CUG"),
    N56("ISDN_Q850_CAUSE_VALUE_N56", 56),
    BEARER_CAPABILITY_NOT_AUTHORIZED("ISDN_Q850_CAUSE_VALUE_BEARER_CAPABILITY_NOT_AUTHORIZED", 57,"Bearer capability not authorized"),
    BEARER_CAPABILITY_NOT_PRESENTLY_AVAILABLE("ISDN_Q850_CAUSE_VALUE_BEARER_CAPABILITY_NOT_PRESENTLY_AVAILABLE", 58,"Bearer capability not presently available"),

    N59("ISDN_Q850_CAUSE_VALUE_N59", 59),
    N60("ISDN_Q850_CAUSE_VALUE_N60", 60),
    N61("ISDN_Q850_CAUSE_VALUE_N61", 61),
    INCONSISTENCY_IN_ACCESS_INFORMATION("ISDN_Q850_CAUSE_VALUE_INCONSISTENCY_IN_ACCESS_INFORMATION", 62,"Inconsistency in designated outgoing access information and subscriber class"),
    SERVICE_OR_OPTION_NOT_AVAILABLE_UNSPECIFIED("ISDN_Q850_CAUSE_VALUE_SERVICE_OR_OPTION_NOT_AVAILABLE_UNSPECIFIED", 63,"Service or option not available, unspecified"),

    N64("ISDN_Q850_CAUSE_VALUE_N64", 64),
    BEARER_CAPABILITY_NOT_IMPLEMENTED("ISDN_Q850_CAUSE_VALUE_BEARER_CAPABILITY_NOT_IMPLEMENTED", 65,"Bearer capability not implemented"),
    CHANNEL_TYPE_NOT_IMPLEMENTED("ISDN_Q850_CAUSE_VALUE_CHANNEL_TYPE_NOT_IMPLEMENTED", 66,"Channel type not implemented"),

    N67("ISDN_Q850_CAUSE_VALUE_N67", 67),
    N68("ISDN_Q850_CAUSE_VALUE_N68", 68),
    REQUESTED_FACILITY_NOT_IMPLEMENTED("ISDN_Q850_CAUSE_VALUE_REQUESTED_FACILITY_NOT_IMPLEMENTED", 69,"Requested facility not implemented"),
    ONLY_RESTRICTED_DIGITAL_INFORMATION_AVAILABLE("ISDN_Q850_CAUSE_VALUE_ONLY_RESTRICTED_DIGITAL_INFORMATION_AVAILABLE", 70,"Only restricted digital information bearer capability is available"),

    N71("ISDN_Q850_CAUSE_VALUE_N71", 71),
    N72("ISDN_Q850_CAUSE_VALUE_N72", 72),
    N73("ISDN_Q850_CAUSE_VALUE_N73", 73),
    N74("ISDN_Q850_CAUSE_VALUE_N74", 74),
    N75("ISDN_Q850_CAUSE_VALUE_N75", 75),
    N76("ISDN_Q850_CAUSE_VALUE_N76", 76),
    N77("ISDN_Q850_CAUSE_VALUE_N77", 77),
    N78("ISDN_Q850_CAUSE_VALUE_N78", 78),
    SERVICE_OR_OPTION_NOT_IMPLEMENTED_UNSPECIFIED("ISDN_Q850_CAUSE_VALUE_SERVICE_OR_OPTION_NOT_IMPLEMENTED_UNSPECIFIED", 79,"Service or option not implemented, unspecified"),

    N80("ISDN_Q850_CAUSE_VALUE_N80", 80),
    INVALID_CALL_REFERENCE_VALUE("ISDN_Q850_CAUSE_VALUE_INVALID_CALL_REFERENCE_VALUE", 81,"Invalid call reference value"),
    IDENTIFIED_CHANNEL_DOES_NOT_EXIST("ISDN_Q850_CAUSE_VALUE_IDENTIFIED_CHANNEL_DOES_NOT_EXIST", 82,"Identified channel does not exist"),
    SUSPENDED_CALL_EXISTS_CALL_IDENTITY_DOES_NOT("ISDN_Q850_CAUSE_VALUE_SUSPENDED_CALL_EXISTS_CALL_IDENTITY_DOES_NOT", 83,"A suspended call exists, but this call identity does not"),
    CALL_IDENTITY_IN_USE("ISDN_Q850_CAUSE_VALUE_CALL_IDENTITY_IN_USE", 84,"Call identity in use"),
    NO_CALL_SUSPENDED("ISDN_Q850_CAUSE_VALUE_NO_CALL_SUSPENDED", 85,"No call suspended"),
    CALL_WITH_REQUESTED_CALL_IDENTITY_CLEARED("ISDN_Q850_CAUSE_VALUE_CALL_WITH_REQUESTED_CALL_IDENTITY_CLEARED", 86,"Call having the requested call identity has been cleared"),
    USER_NOT_MEMBER_OF_CUG("ISDN_Q850_CAUSE_VALUE_USER_NOT_MEMBER_OF_CUG", 87,"User not member of CUG"),
    INCOMPATIBLE_DESTINATION("ISDN_Q850_CAUSE_VALUE_INCOMPATIBLE_DESTINATION", 88,"Incompatible destination"),

    N89("ISDN_Q850_CAUSE_VALUE_N89", 89),
    NON_EXISTENT_CUG("ISDN_Q850_CAUSE_VALUE_NON_EXISTENT_CUG", 90,"Non-existent CUG"),
    INVALID_TRANSIT_NETWORK_SELECTION("ISDN_Q850_CAUSE_VALUE_INVALID_TRANSIT_NETWORK_SELECTION", 91,"Invalid transit network selection"),

    N92("ISDN_Q850_CAUSE_VALUE_N92", 92),
    N93("ISDN_Q850_CAUSE_VALUE_N93", 93),
    N94("ISDN_Q850_CAUSE_VALUE_N94", 94),
    INVALID_MESSAGE_UNSPECIFIED("ISDN_Q850_CAUSE_VALUE_INVALID_MESSAGE_UNSPECIFIED", 95,"Invalid message, unspecified"),
    MANDATORY_INFORMATION_ELEMENT_MISSING("ISDN_Q850_CAUSE_VALUE_MANDATORY_INFORMATION_ELEMENT_MISSING", 96,"Mandatory information element is missing"),
    MESSAGE_TYPE_NON_EXISTENT("ISDN_Q850_CAUSE_VALUE_MESSAGE_TYPE_NON_EXISTENT", 97,"Message type non-existent or not implemented"),
    MESSAGE_NOT_COMPATIBLE_OR_NON_EXISTENT("ISDN_Q850_CAUSE_VALUE_MESSAGE_NOT_COMPATIBLE_OR_NON_EXISTENT", 98,"Message not compatible with call state or message type non-existent or not implemented"),
    INFORMATION_ELEMENT_NON_EXISTENT("ISDN_Q850_CAUSE_VALUE_INFORMATION_ELEMENT_NON_EXISTENT", 99,"Information element/parameter non-existent or not implemented"),
    INVALID_INFORMATION_ELEMENT_CONTENTS("ISDN_Q850_CAUSE_VALUE_INVALID_INFORMATION_ELEMENT_CONTENTS", 100,"Invalid information element contents"),
    MESSAGE_NOT_COMPATIBLE_WITH_CALL_STATE("ISDN_Q850_CAUSE_VALUE_MESSAGE_NOT_COMPATIBLE_WITH_CALL_STATE", 101,"Message not compatible with call state"),
    RECOVERY_ON_TIMER_EXPIRY("ISDN_Q850_CAUSE_VALUE_RECOVERY_ON_TIMER_EXPIRY", 102,"Recovery on timer expiry"),
    PARAMETER_NON_EXISTENT_PASSED_ON("ISDN_Q850_CAUSE_VALUE_PARAMETER_NON_EXISTENT_PASSED_ON", 103,"Parameter non-existent or not implemented, passed on"),

    N104("ISDN_Q850_CAUSE_VALUE_N104", 104),
    N105("ISDN_Q850_CAUSE_VALUE_N105", 105),
    N106("ISDN_Q850_CAUSE_VALUE_N106", 106),
    N107("ISDN_Q850_CAUSE_VALUE_N107", 107),
    N108("ISDN_Q850_CAUSE_VALUE_N108", 108),
    N109("ISDN_Q850_CAUSE_VALUE_N109", 109),
    MESSAGE_WITH_UNRECOGNIZED_PARAMETER_DISCARDED("ISDN_Q850_CAUSE_VALUE_MESSAGE_WITH_UNRECOGNIZED_PARAMETER_DISCARDED", 110,"Message with unrecognized parameter, discarded"),
    PROTOCOL_ERROR_UNSPECIFIED("ISDN_Q850_CAUSE_VALUE_PROTOCOL_ERROR_UNSPECIFIED", 111,"Protocol error, unspecified"),

    N112("ISDN_Q850_CAUSE_VALUE_N112", 112),
    N113("ISDN_Q850_CAUSE_VALUE_N113", 113),
    N114("ISDN_Q850_CAUSE_VALUE_N114", 114),
    N115("ISDN_Q850_CAUSE_VALUE_N115", 115),
    N116("ISDN_Q850_CAUSE_VALUE_N116", 116),
    N117("ISDN_Q850_CAUSE_VALUE_N117", 117),
    N118("ISDN_Q850_CAUSE_VALUE_N118", 118),
    N119("ISDN_Q850_CAUSE_VALUE_N119", 119),
    N120("ISDN_Q850_CAUSE_VALUE_N120", 120),
    N121("ISDN_Q850_CAUSE_VALUE_N121", 121),
    N122("ISDN_Q850_CAUSE_VALUE_N122", 122),
    N123("ISDN_Q850_CAUSE_VALUE_N123", 123),
    N124("ISDN_Q850_CAUSE_VALUE_N124", 124),
    N125("ISDN_Q850_CAUSE_VALUE_N125", 125),
    N126("ISDN_Q850_CAUSE_VALUE_N126", 126),
    /**
     * Value 127 is the upper bound that isOk accepts, so fromInt would never return a constant
     * carrying a value above it.
     */
    INTERWORKING_UNSPECIFIED("ISDN_Q850_CAUSE_VALUE_INTERWORKING_UNSPECIFIED", 127,"Interworking, unspecified");

    /**
     * Identifier returned by toString. It carries the ISDN_Q850_CAUSE_VALUE_ prefix, unlike the
     * constant's own name().
     */
    private final String name;
    /**
     * Cause number in 0..127, read by intValue, id and the fromInt search.
     */
    private final int causeValue;
    /**
     * Created once per constant in the constructor, so getText returns the same instance on every
     * call.
     */
    private final SipsnReasonText text;

    /**
     * Used for values without a defined description. It delegates to the full constructor with a
     * generated text; for 45 this gives "Unknown cause value 45".
     */
    IsdnQ850CauseValue(final String name, final int causeValue) {
        this(name, causeValue, "Unknown cause value " + causeValue);
    }

    /**
     * Runs once per constant during class initialisation, storing the identifier and value as
     * given and wrapping the description in a SipsnReasonText.
     */
    IsdnQ850CauseValue(final String name, final int causeValue, final String text) {
        this.name = name;
        this.causeValue = causeValue;
        this.text = SipsnReasonText.newInstance(text);
    }

    /**
     * Returns the identifier string rather than the Java constant name, so printing USER_BUSY
     * gives "ISDN_Q850_CAUSE_VALUE_USER_BUSY", while name() still returns "USER_BUSY".
     */
    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Raw cause number, for example 17 for USER_BUSY or 127 for INTERWORKING_UNSPECIFIED.
     */
    public int intValue() {
        return causeValue;
    }
    
    /**
     * Returns the text fixed at construction, either the given description or the generated
     * "Unknown cause value" form.
     */
    public SipsnReasonText getText() {
    	return text;
    }

    /**
     * Delegates matching to PbIdEnums over all constants. The result is an optional, so this
     * method itself does not throw for an unrecognised string.
     */
    public static PbOptional<IsdnQ850CauseValue> fromString(String value) {
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Same lookup for an input that may itself be absent; PbIdEnums handles the absent case.
     */
    public static PbOptional<IsdnQ850CauseValue> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Static form of getText. The argument is passed to PbArguments.checkNotNull with the label
     * "causeValue" before getText is called on it.
     */
    public static SipsnReasonText getTextDefault(final IsdnQ850CauseValue causeValue) {
    	PbArguments.checkNotNull(causeValue, "causeValue");
    	return causeValue.getText();
    }
    
    /**
     * Strict form of fromInt. A number outside the range, such as 128 or -1, gives an empty
     * optional and becomes an IllegalArgumentException that names the value. Because the constants
     * cover 0 to 127 without gaps, any number in range returns a constant.
     */
    public static IsdnQ850CauseValue getInstance(final int causeValue) {
    	final PbOptional<IsdnQ850CauseValue> result = fromInt(causeValue);
    	// An empty result can only come from a failed range check, so the message quotes the
    	// rejected number.
    	if(!result.isPresent()) {
    		throw new IllegalArgumentException("Invalid cause value: " + causeValue);
    	}
    	return result.get();
    }

    /**
     * Accepts an optional integer. The optional itself must not be null, an empty one gives an
     * empty result, and a present one is unboxed and passed to fromInt(int), which applies the
     * same range check.
     */
    public static PbOptional<IsdnQ850CauseValue> fromInt(PbOptional<Integer> causeValue) {
    	PbArguments.checkNotNull(causeValue, "causeValue");
        // The present branch unboxes with intValue(), so the range check and search below see a
        // plain int.
        if (causeValue.isPresent()) {
            return fromInt(causeValue.get().intValue());
        } else {
            return PbOptional.empty();
        }
    }

    /**
     * Returns an empty optional instead of throwing, so callers choose how to treat unknown
     * numbers; getInstance is the throwing alternative.
     */
    public static PbOptional<IsdnQ850CauseValue> fromInt(int causeValue) {
        // The range check runs first, so input outside the range skips the scan entirely.
        if (isOk(causeValue)) {
            // Linear search over values() that compares stored causes rather than ordinals; for
            // example, 34 returns NO_CIRCUIT_OR_CHANNEL_AVAILABLE after passing the constants 0 to
            // 33.
            for (IsdnQ850CauseValue value : values()) {
                if (value.causeValue == causeValue) {
                    return PbOptional.of(value);
                }
            }
        }
        // Reached when the range check fails or no constant carries the value.
        return PbOptional.empty();
    }


    /**
     * Bounds are inclusive: 0 and 127 pass, while 128 and every negative number fail.
     */
    public static boolean isOk(int causeValue) {
        return 0 <= causeValue && causeValue <= 127;
    }

    /**
     * Returns the cause number widened to long, equal to intValue() for every constant, e.g. 16L
     * for NORMAL_CALL_CLEARING.
     */
    public long id() {
        return causeValue;
    }

}
