/*
 * Lists the two proxy kinds and maps each one to java.net.Proxy.Type. The mapping is marked
 * GwtIncompatible, so GWT client code keeps only the constants and the parsers.
 */
package de.galberex.http;

import com.google.gwt.core.shared.GwtIncompatible;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

import java.net.Proxy;

public enum ProxyType {
    SOCKS {
        @Override
        @GwtIncompatible
        public Proxy.Type type() {
            return Proxy.Type.SOCKS;
        }
    },

    HTTP {
        @Override
        @GwtIncompatible
        public Proxy.Type type() {
            return Proxy.Type.HTTP;
        }
    };

    @GwtIncompatible
    public abstract Proxy.Type type();


    /**
     * Both parsers delegate to Enums.fromString over all constants and return a PbOptional rather
     * than throwing.
     */
    public static PbOptional<ProxyType> fromString(String value) {
        return Enums.fromString(value, values());
    }

    public static PbOptional<ProxyType> fromString(PbOptional<String> value) {
        return Enums.fromString(value, values());
    }
}
