/*
 * Stand-in for the anynode monitor daemon's suspension of one of its databases (event log, call
 * history, message history; part of the monitor stand-in, StandInMonitor; the host program is not
 * here): a flag. Suspend without payload holds until Resume; Suspend with a store (an identifier,
 * or none for a new one) answers the identifier and holds for 60 s unless renewed with it. While
 * suspended the database shows as not open.
 */
package de.galberex.stand_in;

import java.io.File;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import de.galberex.anynodemon.status.DatabaseState;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;

final class StandInMonitorSuspension {

  static final int EXPIRES_SECONDS = 60;

  /** The answer to a suspension with an identifier, in the database's own response class. */
  interface Answer {
    PbStore store(String identifier, int expiresSeconds);
  }

  /** The identifier of a suspension request, read with the database's own request class. */
  interface Request {
    PbOptional<String> identifier(PbStore store) throws Exception;
  }

  private final StandInDaemon daemon;
  private final Runnable changed;
  private final Answer answer;
  private final Request request;
  private boolean suspended;
  private PbOptional<String> identifier = PbOptional.empty();
  private ScheduledFuture<?> expiry;

  StandInMonitorSuspension(final StandInDaemon daemon, final Runnable changed, final Answer answer, final Request request) {
    this.daemon = daemon;
    this.changed = changed;
    this.answer = answer;
    this.request = request;
  }

  void suspend(final StandInDaemon.Call call) throws Exception {
    final PbDecoder in = call.decoder();
    if (call.payload().length() == 0) {
      synchronized (this) {
        cancelExpiry();
        suspended = true;
        identifier = PbOptional.empty();
      }
      changed.run();
      call.answerEmpty();
      return;
    }
    final PbOptional<String> asked = request.identifier(in.decodeStore());
    in.ensureEof();
    final String id;
    synchronized (this) {
      id = asked.isPresent() ? asked.get() : PbIdentifier.newRandomInstance().toString();
      cancelExpiry();
      suspended = true;
      identifier = PbOptional.of(id);
      expiry = daemon.scheduler().schedule(() -> expire(id), EXPIRES_SECONDS, TimeUnit.SECONDS);
    }
    changed.run();
    call.answer(PbEncoder.newInstance().encodeStore(answer.store(id, EXPIRES_SECONDS)));
  }

  void resume(final StandInDaemon.Call call) throws PbParsingException {
    call.decoder().ensureEof();
    synchronized (this) {
      cancelExpiry();
      suspended = false;
      identifier = PbOptional.empty();
    }
    changed.run();
    call.answerEmpty();
  }

  private void expire(final String id) {
    synchronized (this) {
      if (!identifier.isPresent() || !identifier.get().equals(id)) return;
      suspended = false;
      identifier = PbOptional.empty();
    }
    changed.run();
  }

  private void cancelExpiry() {
    if (expiry != null) expiry.cancel(false);
    expiry = null;
  }

  /** The state of the database kept in the file. */
  synchronized DatabaseState databaseState(final File location) {
    final DatabaseState.Builder state = DatabaseState.Builder.newInstance().setLocation(location.getPath()).setOpen(!suspended);
    if (suspended) state.setReason("suspended");
    return state.build();
  }
}
