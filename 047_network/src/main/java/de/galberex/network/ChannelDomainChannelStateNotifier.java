/*
 * Maps four channel readiness states to the matching java.nio SelectionKey operation bits, letting
 * callers turn a state into the flag that a SelectionKey interest or ready set uses.
 */
package de.galberex.network;

import java.nio.channels.SelectionKey;

public enum ChannelDomainChannelStateNotifier {

    CONNECTABLE {
        @Override
        int getOperationBit() {
            return SelectionKey.OP_CONNECT;
        }
    },
    ACCEPTABLE {
        @Override
        int getOperationBit() {
            return SelectionKey.OP_ACCEPT;
        }
    },
    READABLE {
        @Override
        int getOperationBit() {
            return SelectionKey.OP_READ;
        }
    },
    WRITEABLE {
        @Override
        int getOperationBit() {
            return SelectionKey.OP_WRITE;
        }
    };

    /**
     * Package-private, so only this package reads the bits; each constant returns a distinct
     * SelectionKey flag, so several can be OR-ed into one mask.
     */
    abstract int getOperationBit();

}
