/*
 * Converts between an X500Name and a PbStringList that holds one string per relative distinguished
 * name, keeping their order. Each string is parsed on the way in, and RFC 2253 text is written on
 * the way out.
 */
package de.galberex.crypt.xzwo_additions.cert;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.crypt.auth.RelativeDistinguishedName;
import de.galberex.crypt.auth.X500Name;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStringList;

public final class CertUtils {

  public static X500Name x500NameFromVector(PbStringList x500Name) throws PbParsingException {
    checkNotNull(x500Name, "x500NameVector");
    
    // An empty list maps straight to the shared empty name without using a builder.
    if (x500Name.isEmpty()) {
      return X500Name.getEmptyInstance();
    }
    
    X500Name.Builder builder = X500Name.Builder.newInstance(x500Name.size());
    
    // Each entry must parse as one RDN; the first one that fails throws PbParsingException and
    // ends the whole conversion.
    for (String e : x500Name) {
      RelativeDistinguishedName rdn = RelativeDistinguishedName.parse(e);
      builder.add(rdn);
    }
    
    return builder.build();
  }
  
  public static PbStringList x500NameToVector(X500Name x500Name) {
    checkNotNull(x500Name, "x500Name");
    
    // An empty name gives the shared empty list, the mirror of the empty case above.
    if (x500Name.isEmpty()) {
      return PbStringList.getEmptyInstance();
    }
    
    PbStringList.Builder builder = PbStringList.Builder.newInstance(x500Name.size());
    
    for (RelativeDistinguishedName rdn : x500Name) {
      String e = rdn.toRfc2253String();
      builder.add(e);
    }
    
    return builder.build();
  }

  private CertUtils() {
    // prevent instantiation
  }
  
}
