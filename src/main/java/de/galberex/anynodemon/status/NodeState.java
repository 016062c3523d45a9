/*
 * Fixed set of node states, each carrying a text name that both toString and getName return. Both
 * fromString overloads pass the given text and all constants from values() to Enums.fromString,
 * and return its PbOptional result.
 */
package de.galberex.anynodemon.status;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum NodeState {
  OK("ok"),
  NETWORK_ERROR("networkError"),
  TRANSPORT_DOWN("transportDown"),
  TRANSPORT_UDP_DOWN("transportUdpDown"),
  TRANSPORT_TCP_DOWN("transportTcpDown"),
  REGISTRATION_ERROR("registrationError"),
  REGISTRATION_PROTOCOL_ERROR("registrationProtocolError"),
  REGISTRATION_PENDING("registrationPending"),
  NOT_OPERATIONAL("notOperational"),
  DOWN_CONDITION("downCondition"),
  IPC_CLIENT_IDLE("ipcClientIdle"),
  IPC_CLIENT_CONNECTING("ipcClientConnecting"),
  IPC_CLIENT_DOWN("ipcClientDown"),
  UCMA_APPLICATION_STARTING("ucmaApplicationStarting"),
  UCMA_APPLICATION_REESTABLISHING("ucmaApplicationReestablishing"),
  UCMA_APPLICATION_DOWN("ucmaApplicationDown");

  private final String name;

  private NodeState(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }

  public String getName() {
    return name;
  }

  public static PbOptional<NodeState> fromString(String value) {
    return Enums.fromString(value, values());
  }

  /**
   * This overload takes the text already wrapped in a PbOptional, so a possibly absent value can
   * be looked up without unwrapping it first.
   */
  public static PbOptional<NodeState> fromString(PbOptional<String> value) {
    return Enums.fromString(value, values());
  }

}
