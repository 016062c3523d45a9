package de.galberex.anynodeucma.ipc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * One address (dialable number) of a TAPI line as the UCMA service reports it. Any text that is
 * not empty and has no line break is an address; only valid addresses can be constructed.
 */
public final class UcmaIpcTapiProviderLineAddress implements Comparable<UcmaIpcTapiProviderLineAddress> {

    public static UcmaIpcTapiProviderLineAddress newInstance(final String address) {
        return new UcmaIpcTapiProviderLineAddress(address);
    }

    /**
     * A null argument throws. Non-null text that fails isOk gives an empty result rather than the
     * exception newInstance raises.
     */
    public static PbOptional<UcmaIpcTapiProviderLineAddress> fromString(final String address) {
        PbArguments.checkNotNull(address, "address");
        if (isOk(address)) {
            return PbOptional.of(newInstance(address));
        }
        return PbOptional.empty();
    }

    /**
     * An absent value gives an empty result, but a null optional itself throws.
     */
    public static PbOptional<UcmaIpcTapiProviderLineAddress> fromString(final PbOptional<String> address) {
        PbArguments.checkNotNull(address, "address");
        if (address.isPresent()) {
            return fromString(address.get());
        }
        return PbOptional.empty();
    }

    public static boolean isOk(final String address) {
        PbArguments.checkNotNull(address, "address");
        if (address.isEmpty()) {
            return false;
        }
        // Both line feed and carriage return are refused, so "12\r" fails. Tabs, spaces and other
        // control characters pass.
        return address.indexOf('\n') < 0 && address.indexOf('\r') < 0;
    }

    private final String address;

    private UcmaIpcTapiProviderLineAddress(final String address) {
        // Every path to construction checks validity here, so newInstance throws
        // IllegalArgumentException for bad input.
        if (!isOk(address)) {
            throw new IllegalArgumentException("Invalid address: " + address);
        }
        this.address = address;
    }

    @Override
    public int hashCode() {
        return address.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UcmaIpcTapiProviderLineAddress)) {
            return false;
        }
        return address.equals(((UcmaIpcTapiProviderLineAddress) obj).address);
    }

    /**
     * The address text, which is also the stored form.
     */
    @Override
    public String toString() {
        return address;
    }

    @Override
    public int compareTo(final UcmaIpcTapiProviderLineAddress other) {
        // Orders by plain String.compareTo on the same text that equals compares, so the ordering
        // agrees with equals.
        return address.compareTo(other.address);
    }
}
