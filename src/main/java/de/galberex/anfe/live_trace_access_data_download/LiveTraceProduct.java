/*
 * Names the products whose live-trace access data can be downloaded. Each constant carries the
 * text used in the "product" request parameter, which toString returns and fromString looks up.
 */
package de.galberex.anfe.live_trace_access_data_download;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum LiveTraceProduct {


  ANYNODE("anynode"),
  ANYNODEFE("anynodefe"),
  ANYNODE_MONITOR("anynodemon"),
  ANYNODEUCMA("anynodeucma"),
  ANYNODE_ADMINISTRATION("anynodeAd");

  private final String name;



  private LiveTraceProduct( final String name) {

    this.name = name;
  }



  /**
   * @return the product's name
   */
  @Override
  public String toString() {

    return this.name;
  }



  /**
   * Both overloads reject null and then match against all constants through Enums.fromString.
   */
  public static PbOptional<LiveTraceProduct> fromString( final String value) {

    PbArguments.checkNotNull( value, "value");


    return Enums.fromString( value, values());
  }



  public static PbOptional<LiveTraceProduct> fromString( final PbOptional<String> value) {

    PbArguments.checkNotNull( value, "value");


    return Enums.fromString( value, values());
  }

}
