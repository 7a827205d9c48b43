/*
 * A multipart body that reports write progress. writeTo first gives the listener the total length,
 * then writes the parts through CountingOutputStream, which reports the cumulative byte count
 * after every write. Callbacks run on whichever thread writes the entity.
 */
package com.zenvaria.core;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A multipart entity that reports, while it is written, the total size and the bytes sent so
 * far.
 */
public class CustomMultiPartEntity extends MultipartEntity {

    private final ProgressListener listener;

    public CustomMultiPartEntity(ProgressListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // The total is reported before any byte is written, so it arrives ahead of the first
        // transferred call.
        listener.total(getContentLength());
        super.writeTo(new CountingOutputStream(outstream, listener));
    }

    public interface ProgressListener {
        void transferred(long num);

        void total(long total);
    }

    /**
     * Passes bytes through and reports the running count after each write.
     */
    private static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long transferred;

        CountingOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            // Reports the running total, not the chunk size: writes of 100 then 50 bytes report
            // 100, then 150.
            transferred += len;
            listener.transferred(transferred);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            transferred++;
            listener.transferred(transferred);
        }
    }
}
