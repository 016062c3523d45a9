/*
 * Declares a public class that has no fields, constructors or methods.
 */
package de.galberex.pb.unicode;

public class PbUnicodeProperties {
}
