package de.galberex.xzwo.tel;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Status code.
 */
public enum TelStatus implements PbIdEnum {
    /**
     * Valid indicator.
     */
    SUCCESS("TEL_STATUS_SUCCESS", 0),
    /**
     * Code 1. Every id from 0 to 32 is used once, in declaration order, so a new constant needs an
     * id no other constant has.
     */
    DIAL_STRING("TEL_STATUS_DIAL_STRING", 1),
    /**
     * No permission granted on the network.
     */
    NETWORK_PERMISSION("TEL_STATUS_NETWORK_PERMISSION", 2),
    /**
     * No capacity granted on the network.
     */
    NETWORK_CONGESTION("TEL_STATUS_NETWORK_CONGESTION", 3),
    /**
     * Temporary failure of network equipment.
     */
    NETWORK_EQUIPMENT("TEL_STATUS_NETWORK_EQUIPMENT", 4),
    /**
     * The party which is an object of an attempt to be reached is busy. This phrase does not indicate that the
     * the user-machine connection is busy.
     */
    USER_BUSY("TEL_STATUS_USER_BUSY", 5),
    /**
     * Indicates that an redirection has happened during route search (e.g. call forwarding) or that the receiver
     * has decided to forward to another destination.
     */
    USER_REDIRECTED("TEL_STATUS_USER_REDIRECTED", 6),
    /**
     * The receiver did not react.
     */
    USER_NOT_RESPONDING("TEL_STATUS_USER_NOT_RESPONDING", 7),
    /**
     * The receiver is principally reachable, but not at the moment (e.g. because of being deactivated
     * temporarily or because of being uninitialized)
     */
    USER_NOT_SELECTED("TEL_STATUS_USER_NOT_SELECTED", 8),
    /**
     * The receiver refuses the terminal.
     */
    USER_REJECTED("TEL_STATUS_USER_REJECTED", 9),
    /**
     * The receiver has been unintendedly terminated (not through user action, but through network or even
     * terminal malfunction). The network should prevent the other side from getting idle this way.
     */
    USER_TERMINATED("TEL_STATUS_USER_TERMINATED", 10),
    /**
     * The media negotiation has not been successful.
     */
    MEDIA_NEGOTIATION("TEL_STATUS_MEDIA_NEGOTIATION", 11),
    /**
     * A semantic or syntactic failure in an XZW URI, an invocation request, a channel number assigned by a
     * terminal, or a request respectively assumed by an entity. Semantic errors are errors in the URI such
     * that its implied supplier, recipient, security session... does not match the application description
     * or the context of the invoking task.
     * The error can't be specified in more detail.
     */
    ERROR("TEL_STATUS_ERROR", 12),
    /**
     * Domain specific values. Can be described by an implementation specific or standard conform Info file.
     */
    DOMAIN_SPECIFIC_0("TEL_STATUS_DOMAIN_SPECIFIC_0", 13),
    /**
     * Domain specific values. Can be described by an implementation specific or standard conform Info file.
     */
    DOMAIN_SPECIFIC_1("TEL_STATUS_DOMAIN_SPECIFIC_1", 14),
    /**
     * Domain specific values. Can be described by an implementation specific or standard conform Info file.
     */
    DOMAIN_SPECIFIC_2("TEL_STATUS_DOMAIN_SPECIFIC_2", 15),
    /**
     * Domain specific values. Can be described by an implementation specific or standard conform Info file.
     */
    DOMAIN_SPECIFIC_3("TEL_STATUS_DOMAIN_SPECIFIC_3", 16),
    /**
     * Domain specific values. Can be described by an implementation specific or standard conform Info file.
     */
    DOMAIN_SPECIFIC_4("TEL_STATUS_DOMAIN_SPECIFIC_4", 17),
    /**
     * Domain specific values. Can be described by an implementation specific or standard conform Info file.
     */
    DOMAIN_SPECIFIC_5("TEL_STATUS_DOMAIN_SPECIFIC_5", 18),
    /**
     * Domain specific values. Can be described by an implementation specific or standard conform Info file.
     */
    DOMAIN_SPECIFIC_6("TEL_STATUS_DOMAIN_SPECIFIC_6", 19),
    /**
     * Domain specific values. Can be described by an implementation specific or standard conform Info file.
     */
    DOMAIN_SPECIFIC_7("TEL_STATUS_DOMAIN_SPECIFIC_7", 20),
    /**
     * Domain specific values. Can be described by an implementation specific or standard conform Info file.
     */
    DOMAIN_SPECIFIC_8("TEL_STATUS_DOMAIN_SPECIFIC_8", 21),
    /**
     * Domain specific values. Can be described by an implementation specific or standard conform Info file.
     */
    DOMAIN_SPECIFIC_9("TEL_STATUS_DOMAIN_SPECIFIC_9", 22),
    /**
     * Domain specific values. Can be described by an implementation specific or standard conform Info file.
     */
    DOMAIN_SPECIFIC_10("TEL_STATUS_DOMAIN_SPECIFIC_10", 23),
    /**
     * Domain specific values. Can be described by an implementation specific or standard conform Info file.
     */
    DOMAIN_SPECIFIC_11("TEL_STATUS_DOMAIN_SPECIFIC_11", 24),
    /**
     * Domain specific values. Can be described by an implementation specific or standard conform Info file.
     */
    DOMAIN_SPECIFIC_12("TEL_STATUS_DOMAIN_SPECIFIC_12", 25),
    /**
     * Domain specific values. Can be described by an implementation specific or standard conform Info file.
     */
    DOMAIN_SPECIFIC_13("TEL_STATUS_DOMAIN_SPECIFIC_13", 26),
    /**
     * Domain specific values. Can be described by an implementation specific or standard conform Info file.
     */
    DOMAIN_SPECIFIC_14("TEL_STATUS_DOMAIN_SPECIFIC_14", 27),
    /**
     * Domain specific values. Can be described by an implementation specific or standard conform Info file.
     */
    DOMAIN_SPECIFIC_15("TEL_STATUS_DOMAIN_SPECIFIC_15", 28),
    /**
     * Domain specific values. Can be described by an implementation specific or standard conform Info file.
     */
    DOMAIN_SPECIFIC_16("TEL_STATUS_DOMAIN_SPECIFIC_16", 29),
    /**
     * Domain specific values. Can be described by an implementation specific or standard conform Info file.
     */
    DOMAIN_SPECIFIC_17("TEL_STATUS_DOMAIN_SPECIFIC_17", 30),
    /**
     * Domain specific values. Can be described by an implementation specific or standard conform Info file.
     */
    DOMAIN_SPECIFIC_18("TEL_STATUS_DOMAIN_SPECIFIC_18", 31),
    /**
     * Domain specific values. Can be described by an implementation specific or standard conform Info file.
     */
    DOMAIN_SPECIFIC_19("TEL_STATUS_DOMAIN_SPECIFIC_19", 32);

    /**
     * The prefixed text, such as "TEL_STATUS_USER_BUSY". It differs from the Java constant name
     * returned by name().
     */
    private final String name;
    /**
     * Numeric code. Only SUCCESS has 0, and the other constants count up from it.
     */
    private final long id;

    TelStatus(String name, long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        // Returns the prefixed text, not the constant name. So SUCCESS.toString() gives
        // "TEL_STATUS_SUCCESS", while valueOf("TEL_STATUS_SUCCESS") would throw.
        return this.name;
    }

    public long id() {
        return this.id;
    }

    /**
     * Find by name.
     *
     * @param name the name.
     */
    public static PbOptional<TelStatus> fromString(String name) {
        // The lookup runs over all constants, SUCCESS included. The result is an optional, so an
        // unknown name needs no exception handling here.
        return PbIdEnums.fromString(name, values());
    }

    /**
     * Find by name.
     *
     * @param name the name.
     */
    public static PbOptional<TelStatus> fromString(PbOptional<String> name) {
        // Same lookup for a name that may itself be absent.
        return PbIdEnums.fromString(name, values());
    }
}
