/*
 * Defines the notify flags as an enum in which each member carries a wire name, returned by
 * toString, and an id derived from its bit position by PbIdEnumSets. Name lookup goes through
 * PbIdEnums over values(), and normalize turns any collection of flags into an immutable enum set.
 */
package de.galberex.xzwo.ipc.control;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbEnumSets;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

import java.util.EnumSet;

public enum IpcControlNotifyFlag implements PbIdEnum
{
  END            ("IPC_CONTROL_NOTIFY_FLAG_END"           , 0),
  UPDATE         ("IPC_CONTROL_NOTIFY_FLAG_UPDATE"        , 1),
  STATE          ("IPC_CONTROL_NOTIFY_FLAG_STATE"         , 2),
  STATE_FULL     ("IPC_CONTROL_NOTIFY_FLAG_STATE_FULL"    , 3),
  TERMINATE      ("IPC_CONTROL_NOTIFY_FLAG_TERMINATE"     , 4)  ;

  private final String                name;
  private final long                  id;

  private IpcControlNotifyFlag(String name, int bit)
  {
    this.name = name;
    this.id   = PbIdEnumSets.id(bit);
  }

  @Override
  public String toString()
  {
    return name;
  }

  public long id()
  {
    return id;
  }

  public static PbOptional<IpcControlNotifyFlag> fromString(String value)
  {
    return PbIdEnums.fromString(value, values());
  }

  public static PbOptional<IpcControlNotifyFlag> fromString(PbOptional<String> value)
  {
    return PbIdEnums.fromString(value, values());
  }

  public static ImmutableSet<IpcControlNotifyFlag> normalize(Iterable<IpcControlNotifyFlag> values)
  {
    PbArguments.checkNotNull(values, "values");
    EnumSet<IpcControlNotifyFlag> newValues = PbEnumSets.copyOf(values, IpcControlNotifyFlag.class);
    // STATE_FULL depends on STATE, so input {END, STATE_FULL} becomes {END}, while {STATE,
    // STATE_FULL} stays as it is.
    if (! newValues.contains(STATE)) {newValues.remove(STATE_FULL);}
    // EnumSet.equals is true only when values is a Set with the same members, so a list, even one
    // with duplicates, always yields the deduplicated copy.
    return Sets.immutableEnumSet((newValues.equals(values)) ? (values) : (newValues));
  }
}
