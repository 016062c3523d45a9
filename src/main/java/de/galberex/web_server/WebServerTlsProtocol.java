package de.galberex.web_server;

import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

import java.util.Set;

/**
 * Lists the SSL and TLS protocol versions as PbIdEnum constants, each with a string name and a
 * distinct single-bit id, and offers lookup from strings and conversion of sets to immutable ones.
 */
public enum WebServerTlsProtocol implements PbIdEnum {

    /**
     * Ids are successive powers of two (1, 2, 4, 8, 16), so protocols can be combined as a bit
     * mask; TLSv1_2 together with TLSv1_3 gives 24.
     */
    SSLv3("SSL_V3", 1 << 0),
    TLSv1("TLS_V1", 1 << 1),
    TLSv1_1("TLS_V1_1", 1 << 2),
    TLSv1_2("TLS_V1_2", 1 << 3),
    TLSv1_3("TLS_V1_3", 1 << 4);

    private final String name;
    private final long id;

    private WebServerTlsProtocol(final String name, final long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public long id() {
        return id;
    }

    public static PbOptional<WebServerTlsProtocol> fromString(final String value) {
        return PbIdEnums.fromString(value, WebServerTlsProtocol.values());
    }

    public static PbOptional<WebServerTlsProtocol> fromString(final PbOptional<String> value) {
        return PbIdEnums.fromString(value, WebServerTlsProtocol.values());
    }

    public static Set<WebServerTlsProtocol> normalize(final Set<WebServerTlsProtocol> values) {
        PbArguments.checkNotNull(values, "values");
        // Returns an immutable enum set holding the same protocols; an empty input gives an empty
        // set.
        return Sets.immutableEnumSet(values);
    }
}
