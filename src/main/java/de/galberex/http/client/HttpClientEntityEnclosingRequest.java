/*
 * Lets a caller stream a request body into an Apache HttpClient request one buffer at a time. The
 * public wrapper checks that it is not released and forwards each call to its Imp, which keeps the
 * shared send state under isMonitor. send() hands over a single buffer and unblocks a barrier; the
 * InputStreamImpl installed as the request entity waits on that barrier and copies bytes out. Once
 * a buffer is used up, the reader completes its future and sets the send-ready alert so the next
 * buffer may be sent. setSendCompleted() unblocks the reader a final time so it reports end of
 * stream.
 */
package de.galberex.http.client;

import de.galberex.base.Alert;
import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbArrayUtils;
import de.galberex.pb.PbAsserts;
import de.galberex.base.Barrier;
import de.galberex.pb.PbBuffer;
import de.galberex.base.ConstFutureResult;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbLongs;
import de.galberex.pb.PbOptional;
import de.galberex.base.SimpleFutureResult;
import de.galberex.pb.PbException;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.entity.InputStreamEntity;

public abstract class HttpClientEntityEnclosingRequest
        extends HttpClientRequest {
    protected HttpClientEntityEnclosingRequest(ReferenceCountedObjectSort sort,
                                               Imp imp) {
        super(sort, imp);
    }

    public final boolean isSendReady() {
        synchronized (isMonitor) {
            checkReleased();

            return imp().isSendReady();

        }
    }

    /**
     * Only the released check runs under this lock; the wait itself happens in the Imp, with this
     * monitor already released.
     */
    public final void sendReadyWait()
            throws InterruptedException {
        synchronized (isMonitor) {
            checkReleased();
        }

        imp().sendReadyWait();
    }

    public final void addSendReadyAlertable(Alertable alertable) {
        synchronized (isMonitor) {
            checkReleased();

            imp().addSendReadyAlertable(alertable);
        }
    }

    public final void removeSendReadyAlertable(Alertable alertable) {
        synchronized (isMonitor) {
            checkReleased();

            imp().removeSendReadyAlertable(alertable);
        }
    }

    /**
     * Returns the Imp's future, which completes with an empty optional once the reader has copied
     * out every byte of buffer.
     */
    public final PbFutureResult<PbOptional<Void>, PbException> send(
            PbBuffer buffer) {
        PbArguments.checkNotNull(buffer, "buffer");

        synchronized (isMonitor) {
            checkReleased();

            return imp().send(buffer);
        }
    }

    public final void setSendCompleted() {
        synchronized (isMonitor) {
            checkReleased();

            imp().setSendCompleted();
        }
    }

    public final PbLongUnsigned getTotalSent() {
        synchronized (isMonitor) {
            checkReleased();

            return imp().getTotalSent();
        }
    }

    /**
     * The constructor only accepts this nested Imp type, so the downcast of the inherited field
     * always holds.
     */
    private Imp imp() {
        return (Imp) imp;
    }


    protected static abstract class Imp
            extends HttpClientRequest.Imp {
        /**
         * Blocked by the reader while no buffer is pending and sending is not complete; send and
         * setSendCompleted unblock it so a waiting read can continue.
         */
        protected final Barrier intSendBarrier = Barrier.newInstance(false);
        /**
         * State of the single pending buffer: the future to complete, the buffer itself and how
         * far the reader has consumed it; all three are reset together when the buffer is used up.
         */
        protected SimpleFutureResult<PbOptional<Void>, PbException> intSendResult;
        protected PbBuffer intSendBuffer;
        protected int intSendBufferOffset = 0;
        /**
         * Set once by setSendCompleted; afterwards send fails and the reader returns -1 as soon as
         * no buffer remains.
         */
        protected boolean extSendCompleted;
        /**
         * Set while a new buffer may be sent; send unsets it, and the reader sets it again after
         * draining the buffer.
         */
        protected final Alert extSendReadyAlert = Alert.newInstance();
        /**
         * Running count of bytes handed to the request; it is advanced by the reader as bytes are
         * copied out, not by send.
         */
        protected long extTotalSent;

        protected Imp(ReferenceCountedObjectSort sort,
                      Class<?> clazz,
                      HttpEntityEnclosingRequestBase fixRequest,
                      HttpClientDomain domain,
                      HttpClientRequestOptions options,
                      TraceAnchorFactory trsParentRa) {
            super(sort, clazz, fixRequest, domain, options, trsParentRa);
        }

        public final boolean isSendReady() {
            synchronized (isMonitor) {
                checkReleased();

                return extSendReadyAlert.isSet();

            }
        }

        /**
         * Waits outside isMonitor because the reader must take that monitor to set the alert after
         * draining a buffer; waiting while holding it would keep the alert from ever being set.
         */
        public final void sendReadyWait()
                throws InterruptedException {
            synchronized (isMonitor) {
                checkReleased();
            }

            extSendReadyAlert.waitSet();
        }

        public final void addSendReadyAlertable(Alertable alertable) {
            synchronized (isMonitor) {
                checkReleased();

                extSendReadyAlert.addAlertable(alertable);
            }
        }

        public final void removeSendReadyAlertable(Alertable alertable) {
            synchronized (isMonitor) {
                checkReleased();

                extSendReadyAlert.removeAlertable(alertable);
            }
        }

        public final PbFutureResult<PbOptional<Void>, PbException> send(
                PbBuffer buffer) {
            PbArguments.checkNotNull(buffer, "buffer");

            synchronized (isMonitor) {
                checkReleased();

                // After completion a send does not throw but returns a result that already carries
                // a PbException.
                if (extSendCompleted) {
                    return ConstFutureResult.newInstance(
                            PbException.newInstance(
                                    "Sending has already been completed."));
                }

                // Only one buffer may be outstanding; callers must wait for the previous future or
                // the send-ready alert before sending again, otherwise this throws
                // IllegalStateException.
                if (intSendBuffer != null) {
                    throw new IllegalStateException("Send pending.");
                }

                PbAsserts.assertNull(intSendResult, "intSendResult");
                PbAsserts.assertEqual(intSendBufferOffset,
                        "intSendBufferOffset",
                        0,
                        "0");

                // Not-ready is signalled while a buffer is pending. The alert is set again once
                // the reader has consumed the buffer.
                extSendReadyAlert.unset();

                intSendBuffer = buffer;
                intSendResult =
                        SimpleFutureResult.newInstance();

                // Wakes a reader that blocked the barrier because no buffer was pending.
                intSendBarrier.unblock();

                return intSendResult;
            }
        }

        public final void setSendCompleted() {
            synchronized (isMonitor) {
                checkReleased();

                // Repeated calls return here and have no further effect.
                if (extSendCompleted) {
                    return;
                }

                extSendCompleted = true;

                // Releases a waiting reader; a buffer still pending is drained first, and once
                // none remains the reader returns end of stream.
                intSendBarrier.unblock();
            }
        }

        public final PbLongUnsigned getTotalSent() {
            synchronized (isMonitor) {
                checkReleased();

                return PbLongUnsigned.valueOf(extTotalSent);
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void initializeRequestBody(PbOptional<PbLongUnsigned> contentLength)
                throws PbException {
            // With a known length the entity is fixed-length; without one, InputStreamEntity
            // reports an unknown length of -1 and the transfer encoding is left to HttpClient.
            HttpEntityEnclosingRequestBase fixRequest =
                    (HttpEntityEnclosingRequestBase) this.fixRequest;

            InputStreamEntity entity;
            if (contentLength.isPresent()) {
                entity = new InputStreamEntity(
                        new InputStreamImpl(this),
                        contentLength.get().longValue());
            } else {
                entity = new InputStreamEntity(new InputStreamImpl(this));
            }

            fixRequest.setEntity(entity);
        }

        /**
         * Entity stream read by HttpClient; it pulls bytes from the Imp's pending buffer and
         * blocks while none is available and sending is not complete.
         */
        private final static class InputStreamImpl
                extends InputStream {
            private Imp closure;
            /**
             * Records whether the Imp reference was retained, so close releases it only in that
             * case.
             */
            private boolean referenceRetained;

            private InputStreamImpl(Imp closure) {
                PbArguments.checkNotNull(closure, "closure");

                this.closure = closure;
            }

            @Override
            public int read()
                    throws IOException {
                byte[] b = new byte[1];

                int result = read(b, 0, 1);
                if (result == -1) {
                    return -1;
                }

                // Masking with 0xFF maps the signed byte into 0..255, so a data byte of value -1
                // is not mistaken for end of stream.
                return b[0] & 0xFF;
            }

            @Override
            public int read(byte[] b)
                    throws IOException {
                PbArguments.checkNotNull(b, "b");

                return read(b, 0, b.length);
            }

            @Override
            public int read(byte[] b, int off, int len)
                    throws IOException {
                PbArguments.checkNotNull(b, "b");
                PbArrayUtils.checkOffsetAndCount(off, "off",
                        len, "len",
                        b.length, "b.length");

                checkClosed();

                // The Imp is retained on the first read, a zero-length one included, and released
                // again in close.
                if (!referenceRetained) {
                    closure.retainReference();

                    referenceRetained = true;
                }

                // A zero-length read returns at once without waiting for data.
                if (len == 0) {
                    return 0;
                }

                synchronized (closure.isMonitor) {

                    // Checking and blocking under the monitor makes the pair atomic with respect
                    // to send and setSendCompleted, so their unblock cannot fall between the check
                    // and the block and be lost.
                    if (closure.intSendBuffer == null
                            && !closure.extSendCompleted) {
                        closure.intSendBarrier.block();
                    }

                }

                // pass runs outside the monitor so that send or setSendCompleted can take it and
                // unblock the barrier.
                try {
                    closure.intSendBarrier.pass();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and reports the interruption as the IOException
                    // subtype that InputStream callers expect.
                    Thread.currentThread().interrupt();

                    throw new InterruptedIOException();
                }

                synchronized (closure.isMonitor) {
                    if (closure.intSendBuffer != null) {
                        PbIntegers.assertSubOk(closure.intSendBuffer.size(),
                                "closure.intSendBuffer.size()",
                                closure.intSendBufferOffset,
                                "closure.intSendBufferOffset");

                        int remaining = closure.intSendBuffer.size()
                                - closure.intSendBufferOffset;
                        PbAsserts.assertGreaterOrEqual(remaining,
                                "remaining",
                                0,
                                "0");
                        PbAsserts.assertLessOrEqual(remaining,
                                "remaining",
                                closure.intSendBuffer.size(),
                                "closure.intSendBuffer.size()");

                        // Example: a 10-byte buffer read with len 4 returns 4, 4 and then 2; the
                        // last read brings the offset to 10, completes the future, clears the
                        // buffer state and sets the send-ready alert, and extTotalSent has grown
                        // by 10.
                        int count = Math.min(remaining, len);

                        closure.intSendBuffer.read(closure.intSendBufferOffset,
                                b,
                                off,
                                count);

                        closure.isTrs.append(getClass(),
                                "read",
                                "Bytes sent: " + count);

                        PbIntegers.assertAddOk(closure.intSendBufferOffset,
                                "closure.intSendBufferOffset",
                                count,
                                "count");

                        closure.intSendBufferOffset += count;

                        PbLongs.assertAddOk(closure.extTotalSent,
                                "closure.extTotalSent",
                                count,
                                "count");

                        closure.extTotalSent += count;

                        if (closure.intSendBuffer.size()
                                == closure.intSendBufferOffset) {
                            PbAsserts.assertNotNull(closure.intSendResult,
                                    "closure.intSendResult");

                            closure.intSendResult.set(PbOptional.empty());

                            closure.intSendBuffer = null;
                            closure.intSendBufferOffset = 0;
                            closure.intSendResult = null;

                            closure.extSendReadyAlert.set();
                        }

                        return count;
                    }

                    // Past the barrier with no buffer, only a completed send can have released the
                    // reader; any other state is treated as unreachable.
                    if (!closure.extSendCompleted) {
                        throw new PbUnreachableCodeError();
                    }
                }

                // End of stream: sending was completed and no buffer remains.
                return -1;
            }

            @Override
            public int available()
                    throws IOException {
                checkClosed();

                synchronized (closure.isMonitor) {
                    // Reports 0 between buffers, even though more data may still be sent.
                    if (closure.intSendBuffer == null) {
                        return 0;
                    }

                    PbIntegers.assertSubOk(closure.intSendBuffer.size(),
                            "closure.intSendBuffer.size()",
                            closure.intSendBufferOffset,
                            "closure.intSendBufferOffset");

                    int remaining = closure.intSendBuffer.size()
                            - closure.intSendBufferOffset;
                    PbAsserts.assertGreaterOrEqual(remaining,
                            "remaining",
                            0,
                            "0");
                    PbAsserts.assertLessOrEqual(remaining,
                            "remaining",
                            closure.intSendBuffer.size(),
                            "closure.intSendBuffer.size()");

                    return remaining;
                }
            }

            @Override
            public void close()
                    throws IOException {
                // A second close throws IOException from checkClosed, and clearing closure makes
                // every later read or available call throw as well.
                checkClosed();

                if (referenceRetained) {
                    // Releases the reference taken by the first read.
                    References.cleanup(closure);
                }
                closure = null;
            }

            private void checkClosed()
                    throws IOException {
                if (closure == null) {
                    throw new IOException(
                            "InputStream already closed.");
                }
            }
        }
    }
}
