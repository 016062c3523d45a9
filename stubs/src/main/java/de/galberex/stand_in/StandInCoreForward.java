/*
 * Stand-in for the anynode core daemon's forwarded sessions (part of the core stand-in,
 * StandInCore; the host program is not here). No call runs on this system, so it holds no
 * forwarded session:
 *   recForwardLookupByLocalTelIdent(mode, ident) -> no identifiers (none matches),
 *   ipcControlStart(version, session, controllable) -> the error frame (no such controllable).
 */
package de.galberex.stand_in;

import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbParsingException;
import de.galberex.xzwo.tel.TelIdent;
import de.galberex.xzwo.tel.TelIdentDbLookupMode;

final class StandInCoreForward {

  static void install(final StandInDaemon daemon) {
    daemon.register("recForwardLookupByLocalTelIdent", call -> {
      final PbDecoder in = call.decoder();
      final String mode = in.decodeString();
      if (!TelIdentDbLookupMode.fromString(mode).isPresent()) throw PbParsingException.newInstance("Invalid lookup mode: " + mode);
      TelIdent.restore(in.decodeStore());
      in.ensureEof();
      call.answer(PbEncoder.newInstance());
    });
    daemon.register("ipcControlStart", call -> {
      final PbDecoder in = call.decoder();
      in.decodeLong();
      in.decodeBuffer();
      in.decodeBuffer();
      in.ensureEof();
      call.fail();
    });
  }

  private StandInCoreForward() {
  }
}
