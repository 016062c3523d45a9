/*
 * Holds the sort constant named ROUTE_SUPERVISION for route supervision collections.
 */
package de.galberex.anfe.paths;

import de.galberex.pb.PbSort;

public final class RouteSupervisionCollection {
    
    public static final PbSort SORT = PbSort.newInstance("ROUTE_SUPERVISION");
    
}
