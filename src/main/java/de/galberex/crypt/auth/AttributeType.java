/*
 * Resolves an attribute type from text by trying an object identifier first and then an unknown
 * keyword. It fails only when neither parser accepts the text, and each parser's own error is
 * discarded.
 */
package de.galberex.crypt.auth;

import de.galberex.pb.PbParsingException;

public abstract class AttributeType {
    
    public static AttributeType parse(String keywordOrOid)
            throws PbParsingException {
        try {
            return ObjectIdentifier.parse(keywordOrOid);
        } catch (PbParsingException e) {
        }
        try {
            return UnknownKeyword.parse(keywordOrOid);
        } catch (PbParsingException e) {
        }
        throw PbParsingException.newInstance("Invalid attribute type: " + keywordOrOid);
    }
    
}
