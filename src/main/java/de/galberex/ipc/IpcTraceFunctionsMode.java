package de.galberex.ipc;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * How the function table of the session options selects the functions whose payloads are traced:
 * BLACKLIST traces every function but those listed, WHITELIST only those listed.
 */
public enum IpcTraceFunctionsMode implements PbIdEnum
{
  /**
   * Each constant carries a name and a numeric id. toString gives the name, so changing either one
   * alters values that other code already holds or parses.
   */
  BLACKLIST         ("IPC_TRACE_FUNCTIONS_MODE_BLACKLIST"   , 0),
  WHITELIST         ("IPC_TRACE_FUNCTIONS_MODE_WHITELIST"   , 1)  ;

  private final String              name;
  private final long                id;

  private IpcTraceFunctionsMode(String name, long id)
  {
    this.name = name;
    this.id   = id;
  }

  /**
   * Returns the wire name, which fromString parses back.
   */
  @Override
  public String toString()
  {
    return name;
  }

  public long id()
  {
    return id;
  }

  public static PbOptional<IpcTraceFunctionsMode> fromString(String value)
  {
    return PbIdEnums.fromString(value, values());
  }

  /**
   * Overload for input that may itself be absent.
   */
  public static PbOptional<IpcTraceFunctionsMode> fromString(PbOptional<String> value)
  {
    return PbIdEnums.fromString(value, values());
  }
}
