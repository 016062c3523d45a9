/*
 * Names the two proxy kinds and maps each to java.net.Proxy.Type through its own type() override.
 * The fromString lookups delegate to PbEnums over all constants.
 */
package de.galberex.http;

import com.google.common.annotations.GwtIncompatible;

import de.galberex.pb.PbEnums;
import de.galberex.pb.PbOptional;

import java.net.Proxy;

public enum ProxyType {
	SOCKS {
		@GwtIncompatible
		@Override
		public Proxy.Type type() {
			return Proxy.Type.SOCKS;
		}
	},
	HTTP {
		@GwtIncompatible
		@Override
		public Proxy.Type type() {
			return Proxy.Type.HTTP;
		}
	};

	@GwtIncompatible
	public abstract Proxy.Type type();

	public static PbOptional<ProxyType> fromString(String value) {
		return PbEnums.fromString(value, ProxyType.values());
	}

	/**
	 * Overload for an optional input, passed on to PbEnums unchanged.
	 */
	public static PbOptional<ProxyType> fromString(PbOptional<String> value) {
		return PbEnums.fromString(value, ProxyType.values());
	}
}
