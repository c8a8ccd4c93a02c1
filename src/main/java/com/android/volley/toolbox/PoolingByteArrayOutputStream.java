/*
 * Output stream whose backing arrays come from a ByteArrayPool and go back to it, so buffers are
 * reused rather than freshly allocated. The constructor borrows at least 256 bytes, each write
 * first grows the buffer through the pool, and close hands the current buffer back.
 */
package com.android.volley.toolbox;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PoolingByteArrayOutputStream
extends ByteArrayOutputStream {
    private final ByteArrayPool pool;

    public PoolingByteArrayOutputStream(ByteArrayPool pool, int size) {
        this.pool = pool;
        this.buf = this.pool.getBuf(Math.max(size, 256));
    }

    // swaps in a pooled buffer twice the required size when the current one is too small
    private void ensureCapacity(int extra) {
        if (this.count + extra > this.buf.length) {
            // For example, a 256-byte buffer holding 250 bytes and asked for 10 more needs 260, so
            // a 520-byte buffer is requested and the 250 bytes are copied over.
            byte[] newBuf = this.pool.getBuf((this.count + extra) * 2);
            System.arraycopy(this.buf, 0, newBuf, 0, this.count);
            this.pool.returnBuf(this.buf);
            this.buf = newBuf;
        }
    }

    @Override
    public void close() throws IOException {
        this.pool.returnBuf(this.buf);
        this.buf = null;
        super.close();
    }

    @Override
    public void finalize() {
        this.pool.returnBuf(this.buf);
    }

    @Override
    public synchronized void write(int oneByte) {
        this.ensureCapacity(1);
        super.write(oneByte);
    }

    @Override
    public synchronized void write(byte[] buffer, int offset, int len) {
        this.ensureCapacity(len);
        super.write(buffer, offset, len);
    }
}
