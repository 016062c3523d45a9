/*
 * Names the TLS protocol versions a connector can be set to, each with a display name and a
 * numeric id. Each id is a distinct power of two, from 1 for SSLv3 up to 16 for TLSv1_3. Text
 * lookup goes through PbIdEnums, and normalize turns any set into an immutable enum set.
 */
package de.galberex.anfe_ipcx.webserver_connectors;

import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

import java.util.Set;

public enum AnfeIpcxWebServerTlsProtocol implements PbIdEnum {
    /**
     * The name strings are what AnfeIpcxWebServerTlsProtocolSet writes into its store, so changing
     * one alters the stored form.
     */
    SSLv3("SSLv3", 1),
    TLSv1("TLSv1", 2),
    TLSv1_1("TLSv1_1", 4),
    TLSv1_2("TLSv1_2", 8),
    TLSv1_3("TLSv1_3", 16);

    private final String name;
    private final long id;


    private AnfeIpcxWebServerTlsProtocol(final String name, final long id) {
        this.name = name;
        this.id = id;
    }


    @Override
    public String toString() {
        return this.name;
    }

    @Override
    public long id() {
        return this.id;
    }


    public static PbOptional<AnfeIpcxWebServerTlsProtocol> fromString(final String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<AnfeIpcxWebServerTlsProtocol> fromString(final PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }


    /**
     * Guava's immutableEnumSet returns an immutable set that iterates in declaration order; for
     * example, {TLSv1_3, TLSv1_2} becomes [TLSv1_2, TLSv1_3].
     */
    public static Set<AnfeIpcxWebServerTlsProtocol> normalize(final Set<AnfeIpcxWebServerTlsProtocol> values) {
        PbArguments.checkNotNull(values, "values");

        return Sets.immutableEnumSet(values);
    }
}
