/*
 * Turns one network interface status into a flat JSON object. The object holds displayName, a
 * state from the optional interface state and the IP match flag, a human-readable speed text, an
 * optional address and the system name. speedToDisplayText scales bit rates into units. The list
 * class builds its IPCX struct from this JSON and then sets the raw rx and tx speeds itself,
 * because here they exist only as text.
 */
package de.galberex.anfe.monitor.rest;

import de.galberex.anfe.monitor.status.MonitorNetworkInterfaceStatus;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.UnimplementedException;
import de.galberex.xzwo.in.nw.InNwInterfaceStatus;

import java.text.NumberFormat;

/**
 * Static class for conversion of {@link MonitorNetworkInterfaceStatus}
 * to json.
 */
public final class NetworkInterfaceStatusRest {

    /**
     * Holds the JSON keys; toString returns the key text written to the output.
     */
    private enum Values {
        DISPLAY_NAME("displayName"),
        STATE("state"),
        SPEED("speed"),
        ADDRESS("address"),
        SYSTEM_NAME("systemName");

        private final String name;

        Values(final String name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Convert to json object.
     * @param source source object
     */
    public static JsonObject toJson(
            final MonitorNetworkInterfaceStatus source) {
        PbArguments.checkNotNull(source, "source");

        final JsonObject.Builder builder =
                JsonObject.Builder.newInstance();

        builder.putString(Values.DISPLAY_NAME.toString(),
                source.getComment());

        builder.putString(Values.STATE.toString(), stateToString(source));

        // Equal speeds give one text; unequal ones give "rx / tx". Example: 1000000000 and
        // 100000000 give "1 GBit/s / 100 MBit/s".
        final long recieve = source.getNetworkRxLinkSpeed().longValue();
        final long transfer = source.getNetworkTxLinkSpeed().longValue();
        final String recieveStr = speedToDisplayText(recieve);
        final String transferStr = speedToDisplayText(transfer);
        if (recieve == transfer) {
            builder.putString(Values.SPEED.toString(), recieveStr);
        } else {
            builder.putString(Values.SPEED.toString(),
                    recieveStr + " / " + transferStr);
        }

        if(source.getInAddress().isPresent()) {
            builder.putString(Values.ADDRESS.toString(),
                    source.getInAddress().get().toHost());
        }
        builder.putString(Values.SYSTEM_NAME.toString(),
                source.getNetworkSystemDisplayName());

        return builder.build();
    }

    private NetworkInterfaceStatusRest() {}

    private static String stateToString(
            final MonitorNetworkInterfaceStatus source) {
        PbArguments.checkNotNull(source, "source");
        // Every path below replaces this initial value.
        String state = "";

        final PbOptional<InNwInterfaceStatus> inNwInterfaceStatus =
                source.getNetworkState();
        if(inNwInterfaceStatus.isPresent()) {
            switch (inNwInterfaceStatus.get()) {
            case DOWN:
                state = "inactive";
                break;
            case UP:
                state = "active";
                break;
            default:
                throw new UnimplementedEnumError(inNwInterfaceStatus.get());
            }
            // Only an explicit false overrides "active" or "inactive". An absent match flag keeps
            // the interface state.
            if (source.getNetworkIpAddressMatch().isPresent()
                    && source.getNetworkIpAddressMatch().get() == false) {
                state = "ipAddressMismatch";
            }
        } else {
            // Without an interface state, the IP match flag is not consulted.
            state = "unknown";
        }

        return state;
    }

    /**
     * Divides by 1024 when the rate is a multiple of 1024 but not of 1000, otherwise by 1000,
     * until the value is at most 999. Example: 2048 gives 2 with i=1, so "2 kBit/s". Example:
     * 1000000000 is divided three times to 1, so "1 GBit/s".
     */
    private static String speedToDisplayText(final double speed) {
        double deviser = speed;
        // Binary prefixes only for values that are multiples of 1024 but not of 1000
        final boolean baseTwo =
                (speed % 1024.d) == 0.d && (speed % 1000.d) != 0.d;
        int i = 0;
        // The cap of 6 keeps i within the unit cases below, even for very large rates.
        while (deviser > 999.d && i < 6) {
            if (baseTwo) {
                deviser = deviser / 1024.d;
            } else {
                deviser = deviser / 1000.d;
            }
            i++;
        }

        final String unit;
        switch (i) {
        case 0:
            unit = " Bit/s";
            break;
        case 1:
            unit = " kBit/s";
            break;
        case 2:
            unit = " MBit/s";
            break;
        case 3:
            unit = " GBit/s";
            break;
        case 4:
            unit = " TBit/s";
            break;
        case 5:
            unit = " PBit/s";
            break;
        case 6:
            unit = " EBit/s";
            break;
        default:
            throw new UnimplementedException();
        }

        // The default-locale number format decides separators and rounds to its default fraction
        // digits, e.g. 1536 becomes 1.536 with "kBit/s".
        final NumberFormat format = NumberFormat.getNumberInstance();
        return format.format(deviser) + unit;
    }
}
