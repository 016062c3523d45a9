/*
 * Implementers hand out the handle that carries their selectable channel and its state.
 */
package de.galberex.network;

public interface ChannelDomainChannel {

    ChannelDomainChannelHandle getHandle();

}
