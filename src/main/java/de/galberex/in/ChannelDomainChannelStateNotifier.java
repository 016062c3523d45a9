package de.galberex.in;

/**
 * The channel states a channel domain can be notified about.
 */
public enum ChannelDomainChannelStateNotifier {

    /**
     * Emits a notification when the channel is connectable.
     */
    CONNECTABLE {
        // The four values are distinct single bits, so several states can be combined into one
        // interest mask with a bitwise OR and tested with AND.
        @Override
        int getOperationBit() {
            return 8;
        }
    },

    /**
     * Emits a notification when the channel is acceptable.
     */
    ACCEPTABLE {
        @Override
        int getOperationBit() {
            return 16;
        }
    },

    /**
     * Emits a notification when the channel is readable.
     */
    READABLE {
        @Override
        int getOperationBit() {
            return 1;
        }
    },

    /**
     * Emits a notification when the channel is writeable.
     */
    WRITEABLE {
        @Override
        int getOperationBit() {
            return 4;
        }
    },

    /**
     * The bare semicolon ends the constant list so the abstract method below can follow; every new
     * constant must override getOperationBit().
     */
    ;

    /**
     * Gets the bit matching to the operation.
     *
     * @return The operation bit.
     */
    abstract int getOperationBit();

}
