/*
 * Thin wrappers that null-check their argument and then leave conversion between DateTime and its
 * string form to DateTime itself.
 */
package de.galberex.base.deprecated;

import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;

public final class PbTimeUtils {
    
    /*---------------------------------------------------------------------------------------- Instance management --*/
    
    private PbTimeUtils() {
        // Utility class
    }
    
    
    /*------------------------------------------------------------------------------------------------ Conversion --*/
    
    public static PbOptional<DateTime> fromString(PbOptional<String> str) {
        // Only the PbOptional wrapper is checked here; its content goes unchanged to
        // DateTime.fromString.
        PbArguments.checkNotNull(str, "str");
        
        return DateTime.fromString(str);
    }
    
    public static String toString(DateTime dateTime) {
        PbArguments.checkNotNull(dateTime, "dateTime");
        
        return dateTime.toString();
    }
    
}
