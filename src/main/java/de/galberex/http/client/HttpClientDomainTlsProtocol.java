/*
 * Lists the TLS protocol versions an HTTP client domain can use, each with an upper-case text name
 * returned by toString and a numeric id, the ids being distinct powers of two. fromString resolves
 * a value against all constants through PbIdEnums, and normalize turns any set of them into an
 * immutable enum set.
 */
package de.galberex.http.client;

import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

import java.util.Set;

public enum HttpClientDomainTlsProtocol implements PbIdEnum {
    SSLv3("SSL_V3", 1),
    TLSv1("TLS_V1", 2),
    TLSv1_1("TLS_V1_1", 4),
    TLSv1_2("TLS_V1_2", 8),
    TLSv1_3("TLS_V1_3", 16);

    private final String name;
    private final long id;

    private HttpClientDomainTlsProtocol(String name, long id) {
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

    public static PbOptional<HttpClientDomainTlsProtocol> fromString(String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<HttpClientDomainTlsProtocol> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }

    public static Set<HttpClientDomainTlsProtocol> normalize(Set<HttpClientDomainTlsProtocol> values) {
        PbArguments.checkNotNull(values, "values");
        // Guava's immutable enum set iterates in declaration order, so equal input sets normalize
        // to equal, identically ordered results.
        return Sets.immutableEnumSet(values);
    }
}
