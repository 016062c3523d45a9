/*
 * Holds one message history result in one of five formats, each handled by its own concrete
 * subclass that passes its format to the protected constructor. Two static entry points choose the
 * subclass from a format: restore reads the format out of a key-value store, and fromBuffer takes
 * it as an argument and passes the raw bytes on. The base class keeps only the format.
 * storeBuilder writes it under the "format" address for subclasses to extend. getTextContent and
 * getByteContent offer uniform views by testing the runtime subclass.
 */
package de.galberex.anfe.monitor.message_history;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStringList;
import de.galberex.pb.PbUnimplementedEnumError;
import de.galberex.xzwo.anm_monitor.message_history.AnmMonitorMessageHistoryResultFormat;

public abstract class MessageHistoryContent {

    /**
     * Store addresses owned by the base class; FORMAT is the key that storeBuilder writes and
     * restore reads back to pick the subclass.
     */
    private static enum Values implements PbStoreField {
        FORMAT("format");

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

        private final PbStoreAddress address;
    }

    /**
     * Dispatches on the stored format so the store is restored by the subclass that wrote it; that
     * subclass then reads its own entries from the same store.
     */
    public static MessageHistoryContent restore(PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");

        PbOptional<AnmMonitorMessageHistoryResultFormat> format = AnmMonitorMessageHistoryResultFormat.fromString(store.getValue(Values.FORMAT.getAddress()));
        // When fromString yields no format, restoration fails as a missing FORMAT address instead
        // of falling back to a default subclass.
        if (!format.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.FORMAT.getAddress());
        }

        switch (format.get()) {
        case DETAILS:
            return MessageHistoryDetailsContent.restore(store);
        case HTML:
            return MessageHistoryHtmlContent.restore(store);
        case PCAP:
            return MessageHistoryPcapContent.restore(store);
        case TEXT_MESSAGES:
            return MessageHistoryTextMessagesContent.restore(store);
        case TEXT_FLOW:
            return MessageHistoryTextFlowContent.restore(store);
        }

        // The switch has no default branch, so an enum constant without a case reaches this throw
        // after the switch.
        throw new PbUnimplementedEnumError(format.get());
    }

    /**
     * Unlike restore, the format comes from the caller. DETAILS bytes are first decoded into a
     * PbStore and restored from it. The other formats build their content straight from the
     * buffer.
     */
    public static final MessageHistoryContent fromBuffer(final AnmMonitorMessageHistoryResultFormat format, final PbBuffer buffer) throws PbParsingException {
        PbArguments.checkNotNull(format, "format");
        PbArguments.checkNotNull(buffer, "buffer");

        switch (format) {
        case DETAILS:
            return MessageHistoryDetailsContent.restore(PbStore.decodeFromBuffer(buffer));
        case HTML:
            return MessageHistoryHtmlContent.fromBuffer(buffer);
        case PCAP:
            return MessageHistoryPcapContent.fromBuffer(buffer);
        case TEXT_MESSAGES:
            // TEXT_MESSAGES produces a MessageHistoryTextMessagesContent here, so
            // getFormat() on the result reports the requested format.
            return MessageHistoryTextMessagesContent.fromBuffer(buffer);
        case TEXT_FLOW:
            return MessageHistoryTextFlowContent.fromBuffer(buffer);
        default:
            throw new PbUnimplementedEnumError(format);
        }
    }

    /**
     * Set by the subclass constructor: MessageHistoryDetailsContent passes DETAILS and
     * MessageHistoryHtmlContent passes HTML, tying the value to the concrete type.
     */
    protected final AnmMonitorMessageHistoryResultFormat format;

    protected MessageHistoryContent(AnmMonitorMessageHistoryResultFormat format) {
        this.format = format;
    }

    public final AnmMonitorMessageHistoryResultFormat getFormat() {
        return this.format;
    }

    /**
     * Returns the line list for text flow, text messages and HTML content, and empty for any other
     * subclass such as details content. The branches go by runtime type, so a new text-bearing
     * subclass needs its own branch here.
     */
    public final PbOptional<PbStringList> getTextContent() {
        if (this instanceof MessageHistoryTextFlowContent) {
            return PbOptional.of(((MessageHistoryTextFlowContent) this).getContent());
        } else if (this instanceof MessageHistoryTextMessagesContent) {
            return PbOptional.of(((MessageHistoryTextMessagesContent) this).getContent());
        } else if (this instanceof MessageHistoryHtmlContent) {
            return PbOptional.of(((MessageHistoryHtmlContent) this).getContent());
        } else {
            return PbOptional.empty();
        }
    }

    /**
     * PCAP content is returned as held. The three text forms are flattened by appending a newline
     * after every line, so ["a", "b"] becomes the bytes of "a\nb\n" and an empty list gives an
     * empty buffer. String.getBytes() encodes with the platform default charset.
     */
    public final PbOptional<PbBuffer> getByteContent() {
        if (this instanceof MessageHistoryPcapContent) {
            return PbOptional.of(((MessageHistoryPcapContent) this).getContent());
        } else if (this instanceof MessageHistoryTextFlowContent) {
            final PbOptional<PbStringList> textContent = this.getTextContent();
            final StringBuilder responseBuilder = new StringBuilder();
            if (textContent.isPresent()) {
                for (final String line : textContent.get()) {
                    responseBuilder.append(line + "\n");
                }
            }
            return PbOptional.of(PbBuffer.copyOf(responseBuilder.toString().getBytes()));
        } else if (this instanceof MessageHistoryTextMessagesContent) {
            final PbOptional<PbStringList> textContent = this.getTextContent();
            final StringBuilder responseBuilder = new StringBuilder();
            if (textContent.isPresent()) {
                for (final String line : textContent.get()) {
                    responseBuilder.append(line + "\n");
                }
            }
            return PbOptional.of(PbBuffer.copyOf(responseBuilder.toString().getBytes()));
        } else if (this instanceof MessageHistoryHtmlContent) {
            final PbOptional<PbStringList> textContent = this.getTextContent();
            final StringBuilder responseBuilder = new StringBuilder();
            if (textContent.isPresent()) {
                for (final String line : textContent.get()) {
                    responseBuilder.append(line + "\n");
                }
            }
            return PbOptional.of(PbBuffer.copyOf(responseBuilder.toString().getBytes()));
        }
        // Details content, and any subclass not tested above, has no byte form.
        return PbOptional.empty();
    }

    public abstract PbStore store();

    /**
     * Details and HTML content call this first in store() and then add their own entries, so their
     * stored form carries the FORMAT key that restore dispatches on.
     */
    protected PbStore.Builder storeBuilder() {
        final PbStore.Builder builder = PbStore.Builder.newInstance();

        builder.setValue(Values.FORMAT.getAddress(), this.format);

        return builder;
    }


}
