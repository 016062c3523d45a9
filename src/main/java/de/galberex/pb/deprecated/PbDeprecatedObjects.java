package de.galberex.pb.deprecated;

/**
 * <b>DO NOT USE! DEPRECATED!</b>
 */
public final class PbDeprecatedObjects
{
}
