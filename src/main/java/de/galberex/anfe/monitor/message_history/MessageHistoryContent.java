/*
 * Models one message-history result in one of five formats, each held by its own subclass, and
 * converts it to and from a PbStore or a raw buffer. restore reads the format field that
 * storeBuilder writes and hands off to the matching subclass's restore. fromBuffer hands off on a
 * format given by the caller. getTextContent and getByteContent let callers read the payload
 * without casting: text formats yield string lists, and byte content either passes the capture
 * buffer through or joins the text lines. Subclass stores must start from storeBuilder so the
 * format field is present when restore runs.
 */
package de.galberex.anfe.monitor.message_history;

import com.google.common.annotations.GwtIncompatible;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreDecode;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStringList;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.anm_monitor.message_history.AnmMonitorMessageHistoryResultFormat;

public abstract class MessageHistoryContent {

    /**
     * Fails the PbArguments null check for a null store. When the store yields no format value, it
     * throws a missing-address error for the format field instead of guessing a subclass.
     */
    public static MessageHistoryContent restore(final PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");

        PbOptional<AnmMonitorMessageHistoryResultFormat> format =
            AnmMonitorMessageHistoryResultFormat.fromString(store.getValue(Values.FORMAT.getAddress()));

        if (!format.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.FORMAT.getAddress());
        } else {
            // Each subclass restore receives the whole store, including the format field, and
            // reads its own fields at the same level. A format constant with no case here ends in
            // UnimplementedEnumError.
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
                default:
                    throw new UnimplementedEnumError(format.get());
            }
        }
    }

    /**
     * Unlike restore, the format comes from the caller, because the raw buffer carries none.
     * Decode failures and unsupported formats surface as exceptions; nothing is absorbed here.
     */
    @GwtIncompatible
    public static final MessageHistoryContent fromBuffer(final AnmMonitorMessageHistoryResultFormat format,
                                                         final PbBuffer buffer) throws PbException {
        PbArguments.checkNotNull(format, "format");
        PbArguments.checkNotNull(buffer, "buffer");

        switch (format) {
            // are actually PbStore
            case DETAILS:
                // The buffer is decoded as a serialized store and getOrThrow unwraps the result,
                // so a buffer that does not decode propagates an exception instead of yielding an
                // empty details result.
                return MessageHistoryDetailsContent.restore(PbStoreDecode.decode(buffer).getOrThrow().getStore());

            case HTML:
                // are actually just ArrayLists of strings
                return MessageHistoryHtmlContent.fromBuffer(buffer);

            case PCAP:
                return MessageHistoryPcapContent.fromBuffer(buffer);

            // TEXT_MESSAGES uses the same list-of-strings decoding as TEXT_FLOW, in its own class,
            // so getFormat() on the result reports the requested format.
            case TEXT_MESSAGES:
                // are actually just ArrayLists of strings
                return MessageHistoryTextMessagesContent.fromBuffer(buffer);
            case TEXT_FLOW:
                return MessageHistoryTextFlowContent.fromBuffer(buffer);


            default:
                throw new UnimplementedEnumError(format);


        }
    }

    /**
     * Field addresses of the stored form; FORMAT is written by storeBuilder and read back by
     * restore to pick the subclass.
     */
    private enum Values implements PbStoreField {
        FORMAT("format");

        private final PbStoreAddress address;

        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Set once by the subclass constructor; it is what storeBuilder writes and what restore later
     * switches on.
     */
    protected final AnmMonitorMessageHistoryResultFormat format;

    protected MessageHistoryContent(final AnmMonitorMessageHistoryResultFormat format) {
        this.format = format;
    }

    public final AnmMonitorMessageHistoryResultFormat getFormat() {
        return format;
    }

    /**
     * Chooses by runtime type: TEXT_FLOW, TEXT_MESSAGES and HTML content come back as their string
     * lists, and any other subclass, such as details or PCAP, gives an empty optional.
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
     * PCAP content is returned as its buffer unchanged. For the three text-bearing subclasses,
     * every line, including the last, is followed by a newline, so the lines a and b become the
     * four bytes a\nb\n and an empty list becomes an empty buffer. Any other subclass gives an
     * empty optional.
     */
    public final PbOptional<PbBuffer> getByteContent() {
        if (this instanceof MessageHistoryPcapContent) {
            return PbOptional.of(((MessageHistoryPcapContent) this).getContent());
        } else if (this instanceof MessageHistoryTextFlowContent) {
            PbOptional<PbStringList> textContent = getTextContent();
            StringBuilder responseBuilder = new StringBuilder();
            if (textContent.isPresent()) {
                for (String line : textContent.get()) {
                    responseBuilder.append(line + "\n");
                }
            }
            // The no-argument getBytes encodes with the platform default charset.
            return PbOptional.of(PbBuffer.copyOf(responseBuilder.toString().getBytes()));
        } else if (this instanceof MessageHistoryTextMessagesContent) {
            PbOptional<PbStringList> textContent = getTextContent();
            StringBuilder responseBuilder = new StringBuilder();
            if (textContent.isPresent()) {
                for (String line : textContent.get()) {
                    responseBuilder.append(line + "\n");
                }
            }
            return PbOptional.of(PbBuffer.copyOf(responseBuilder.toString().getBytes()));
        } else if (this instanceof MessageHistoryHtmlContent) {
            PbOptional<PbStringList> textContent = getTextContent();
            StringBuilder responseBuilder = new StringBuilder();
            if (textContent.isPresent()) {
                for (String line : textContent.get()) {
                    responseBuilder.append(line + "\n");
                }
            }
            return PbOptional.of(PbBuffer.copyOf(responseBuilder.toString().getBytes()));
        } else {
            return PbOptional.empty();
        }
    }


    public abstract PbStore store();

    /**
     * Starts a store holding only the format field. A subclass store that does not start from this
     * builder lacks that field, and restore then fails with a missing-address error.
     */
    protected PbStore.Builder storeBuilder() {
        PbStore.Builder builder = PbStore.Builder.newInstance();
        builder.setValue(Values.FORMAT.getAddress(), format);
        return builder;
    }
}
