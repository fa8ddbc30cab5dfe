package com.myapp.base.server_requests;

import cz.msebera.android.httpclient.entity.AbstractHttpEntity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Request body of one upload chunk: exactly chunkBytes raw bytes read from the stream's current
 * position. The stream is shared by all chunks of a file, so it is neither reset nor closed here,
 * and after writing it stands at the start of the next chunk.
 */
public class UploadChunkBytesEntity extends AbstractHttpEntity {

    private static final int BUFFER_SIZE = 64 * 1024;

    private final InputStream mInputStream;
    private final long mChunkBytes;
    private UploadRequestAsynchttpResponseHandler mProgressHandler;

    public UploadChunkBytesEntity(InputStream fis, long chunkBytes) {
        this.mInputStream = fis;
        this.mChunkBytes = chunkBytes < 0 ? 0 : chunkBytes;
    }

    /**
     * The handler gets onRequestProgress after each block written; without one no progress is
     * reported.
     */
    public void setProgressHandler(UploadRequestAsynchttpResponseHandler handler) {
        this.mProgressHandler = handler;
    }

    @Override
    public boolean isRepeatable() {
        // The bytes come from a stream that is not rewound.
        return false;
    }

    @Override
    public long getContentLength() {
        return mChunkBytes;
    }

    @Override
    public InputStream getContent() throws IOException {
        return mInputStream;
    }

    /**
     * Writes chunkBytes bytes. A stream that ends before that throws an IOException, so the
     * request fails rather than sending fewer bytes than its Content-Length.
     */
    @Override
    public void writeTo(OutputStream outStream) throws IOException {
        if (outStream == null)
            throw new IllegalArgumentException("Output stream may not be null");

        byte[] buffer = new byte[BUFFER_SIZE];
        long written = 0;
        while (written < mChunkBytes) {
            int toRead = (int) Math.min(buffer.length, mChunkBytes - written);
            int read = mInputStream.read(buffer, 0, toRead);
            if (read == -1)
                throw new IOException("Stream ended after " + written + " of " + mChunkBytes + " bytes");
            outStream.write(buffer, 0, read);
            written += read;
            if (mProgressHandler != null)
                mProgressHandler.onRequestProgress(written, mChunkBytes);
        }
        outStream.flush();
    }

    @Override
    public boolean isStreaming() {
        return true;
    }
}
