package de.galberex.base.deprecated;

import de.galberex.base.Arguments;
import de.galberex.base.DateTime;
import de.galberex.base.Optional;

/**
 * Static passthroughs to DateTime, with null checks on the arguments.
 */
public final class PbTimeUtils {
    
    /*---------------------------------------------------------------------------------------- Instance management --*/
    
    private PbTimeUtils() {
        // Utility class
    }
    
    
    /*------------------------------------------------------------------------------------------------ Conversion --*/
    
    public static Optional<DateTime> fromString(Optional<String> str) {
        Arguments.checkNotNull(str, "str");
        
        // The string is passed on still wrapped in its Optional.
        return DateTime.fromString(str);
    }
    
    public static String toString(DateTime dateTime) {
        Arguments.checkNotNull(dateTime, "dateTime");
        
        return dateTime.toString();
    }
    
}
