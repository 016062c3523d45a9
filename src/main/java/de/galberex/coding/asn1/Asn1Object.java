/*
 * Base holder for the class and the primitive-or-constructed flag shared by decoded ASN.1 objects,
 * which subclasses extend with their value.
 */
package de.galberex.coding.asn1;

import de.galberex.pb.PbArguments;
import de.galberex.rfc.asn1.Asn1Class;

public class Asn1Object {

    private final Asn1Class classType;
    private final boolean constructed;

    protected Asn1Object(Asn1Class classType, boolean constructed) {
        // Rejecting null here means getClassType never returns null.
        PbArguments.checkNotNull(classType, "classType");

        this.classType = classType;
        this.constructed = constructed;
    }

    public Asn1Class getClassType() {
        return classType;
    }

    public boolean isConstructed() {
        return constructed;
    }
}
