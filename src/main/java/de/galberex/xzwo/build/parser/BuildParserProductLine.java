/*
 * Declares an empty interface with no methods or constants at all.
 */
package de.galberex.xzwo.build.parser;

public interface BuildParserProductLine {

}
