/*
 * Immutable pair of a selectable channel and its ChannelDomainChannelState, built only through
 * newInstance.
 */
package de.galberex.network;

import de.galberex.pb.PbArguments;

import java.nio.channels.SelectableChannel;

public final class ChannelDomainChannelHandle {

    //
    // Fix
    //

    private final SelectableChannel selectableChannel;
    private final ChannelDomainChannelState channelState;


    //
    // Ctor
    //

    public static ChannelDomainChannelHandle newInstance(SelectableChannel selectableChannel, ChannelDomainChannelState channelState) {
        return new ChannelDomainChannelHandle(selectableChannel, channelState);
    }

    private ChannelDomainChannelHandle(SelectableChannel selectableChannel, ChannelDomainChannelState channelState) {
        // Both parts are required; a null channel or state is rejected before any field is set.
        PbArguments.checkNotNull(selectableChannel, "selectableChannel");
        PbArguments.checkNotNull(channelState, "channelState");

        this.selectableChannel = selectableChannel;
        this.channelState = channelState;
    }


    //
    // Access
    //

    SelectableChannel getSelectableChannel() {
        return selectableChannel;
    }

    ChannelDomainChannelState getChannelState() {
        return channelState;
    }

}
