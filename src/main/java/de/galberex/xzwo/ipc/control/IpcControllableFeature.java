/*
 * Lists the controllable features as an enum in which each member keeps a wire name, shown by
 * toString, and an id built from its bit position through PbIdEnumSets. Both fromString overloads
 * resolve names against values() via PbIdEnums.
 */
package de.galberex.xzwo.ipc.control;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum IpcControllableFeature implements PbIdEnum
{
  STATE             ("IPC_CONTROLLABLE_FEATURE_STATE"       , 0),
  UPDATE            ("IPC_CONTROLLABLE_FEATURE_UPDATE"      , 1),
  TERMINATE         ("IPC_CONTROLLABLE_FEATURE_TERMINATE"   , 2),
  REQUEST           ("IPC_CONTROLLABLE_FEATURE_REQUEST"     , 3)  ;

  private final String              name;
  private final long                id;

  private IpcControllableFeature(String name, int bit)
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

  public static PbOptional<IpcControllableFeature> fromString(String value)
  {
    return PbIdEnums.fromString(value, values());
  }

  public static PbOptional<IpcControllableFeature> fromString(PbOptional<String> value)
  {
    return PbIdEnums.fromString(value, values());
  }

  public static ImmutableSet<IpcControllableFeature> normalize(Iterable<IpcControllableFeature> values)
  {
    PbArguments.checkNotNull(values, "values");
    // Unlike IpcControlNotifyFlag.normalize, no member here implies another, so the result is just
    // the distinct members of the input as an immutable enum set; a null element makes Guava
    // throw.
    return Sets.immutableEnumSet(values);
  }
}
