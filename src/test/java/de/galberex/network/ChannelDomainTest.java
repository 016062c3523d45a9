/*
 * Tests drive a ChannelDomain selector loop with non-blocking Pipe source channels and count
 * readable signals on a Semaphore. RunningProgram.port() runs first so the program is started in
 * this JVM. One test checks that a channel registered again from inside its own readable signal is
 * signalled again for a second write. The other checks that a channel closed before its
 * registration is taken does not stop the loop from signalling another channel. Each finally block
 * deregisters the open channel, hands the domain to References.cleanup and closes the pipe ends
 * still open.
 */
package de.galberex.network;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.galberex.base.Signalable;
import de.galberex.base.refcount.References;
import de.galberex.pb.PbOptional;
import de.galberex.stand_in.RunningProgram;
import java.nio.ByteBuffer;
import java.nio.channels.Pipe;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

/** The selector loop that every IPC session and connection reads through. */
class ChannelDomainTest {

  @Test
  void aChannelRegisteredAgainRightAfterItsReadinessIsSignalledAgain() throws Exception {
    RunningProgram.port();
    final ChannelDomain domain = ChannelDomain.newInstance();
    final Pipe pipe = Pipe.open();
    pipe.source().configureBlocking(false);
    final Semaphore readable = new Semaphore(0);
    // Registration is one-shot: the readable signalable registers the channel again at once, before
    // the loop's next select has dropped the key it cancelled after this dispatch.
    final ChannelDomain.RegisteredSignalables[] signalables = new ChannelDomain.RegisteredSignalables[1];
    // The one-element array lets the anonymous Signalable refer to the RegisteredSignalables it
    // belongs to, because a local variable cannot be read in its own initializer; only the third
    // slot holds a signalable.
    signalables[0] = ChannelDomain.RegisteredSignalables.newInstance(PbOptional.empty(), PbOptional.empty(),
        PbOptional.of(new Signalable() {
          @Override
          public void signal() {
            domain.registerChannel(pipe.source(), signalables[0]);
            // Released once registered: the test thread's deregistration must not meet this call.
            readable.release();
          }
        }), PbOptional.empty());
    try {
      domain.registerChannel(pipe.source(), signalables[0]);
      // The second pass can only succeed if the registration made inside signal() took effect,
      // because the first registration is consumed by the first dispatch.
      for (int i = 1; i <= 2; i++) {
        pipe.sink().write(ByteBuffer.wrap(new byte[] {(byte) i}));
        // The five-second timeout turns a missed signal into a failed assertion instead of a hung
        // test.
        assertTrue(readable.tryAcquire(5, TimeUnit.SECONDS), "readiness " + i + " signalled");
        while (pipe.source().read(ByteBuffer.allocate(16)) > 0) readable.drainPermits();
      }
    } finally {
      domain.deregisterChannel(pipe.source());
      References.cleanup(domain);
      pipe.sink().close();
      pipe.source().close();
    }
  }

  @Test
  void aChannelClosedWhileItsRegistrationIsQueuedLeavesTheLoopServingTheOthers() throws Exception {
    RunningProgram.port();
    final ChannelDomain domain = ChannelDomain.newInstance();
    final Pipe closed = Pipe.open();
    final Pipe pipe = Pipe.open();
    closed.source().configureBlocking(false);
    pipe.source().configureBlocking(false);
    final Semaphore readable = new Semaphore(0);
    final ChannelDomain.RegisteredSignalables signalables = ChannelDomain.RegisteredSignalables.newInstance(PbOptional.empty(),
        PbOptional.empty(), PbOptional.of(new Signalable() {
          @Override
          public void signal() {
            readable.release();
          }
        }), PbOptional.empty());
    try {
      // The caller closes its channel before the loop has taken the queued registration.
      closed.source().close();
      // The closed channel's registration is waited for before the open channel is queued, so the
      // loop meets the closed channel first.
      domain.registerChannel(closed.source(), signalables).endWait();
      domain.registerChannel(pipe.source(), signalables);
      pipe.sink().write(ByteBuffer.wrap(new byte[] {1}));
      // This signal only arrives if the loop kept serving after it met the closed channel.
      assertTrue(readable.tryAcquire(5, TimeUnit.SECONDS), "readiness of the open channel signalled");
    } finally {
      domain.deregisterChannel(pipe.source());
      References.cleanup(domain);
      pipe.sink().close();
      pipe.source().close();
      // closed.source() was already closed before it was registered, so only its sink is left open
      // here.
      closed.sink().close();
    }
  }
}
