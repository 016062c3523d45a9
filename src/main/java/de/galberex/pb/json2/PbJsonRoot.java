package de.galberex.pb.json2;

/**
 * Root JSON type.
 */
public interface PbJsonRoot {
}
