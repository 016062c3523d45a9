package de.galberex.pb;

/**
 * An {@link Enum} whose members carry a bit {@link #id}, so that several members can be
 * combined into one {@code long} bit set (see {@link PbIdEnumSets#id(int)} and
 * {@link PbIdEnumSets#generateBits}).
 */
public interface PbIdEnum
{

  /**
   * Expected to be a bit value such as PbIdEnumSets.id(n), so that ids can be or-ed together.
   */
  public long id();

}
