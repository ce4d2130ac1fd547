/*
 * Uploads a local file with HTTP PUTs to a given upload URL, in consecutive byte ranges of at most
 * 32,768,000 bytes, through a Retrofit UploadApi built on GraphClientFactory's shared client. The
 * constructor sends the first chunk at once. Each accepted response adds that chunk's length to
 * uploaded and, while bytes remain, sends the next range, so chunks go strictly one after another.
 * The listener gets onUploaded with the last response body's value when uploaded equals the file
 * size, and onError on any other status or on a transport failure.
 */
package com.dravanex.checklist.onedrive;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class FileUploader {
    private final String TAG = FileUploader.class.getName();
    /**
     * fileSize is read once in the constructor; uploaded counts the bytes the server has accepted
     * and is also the offset of the next chunk.
     */
    long fileSize=0,uploaded=0;
    private UploadApi uploadApi;

    private UploadListener listener;


    FileUploader(File file, String fName, String uploadURL){
        fileSize = file.length();
        Log.d(TAG,"filesize: "+fileSize);

        uploadApi = GraphClientFactory.getClient().create(UploadApi.class);

        Log.d(TAG,"interfaceDesignation: "+uploadApi.toString());

        uploaded = 0;
        // Example: a 50,000,000-byte file sends bytes 0 to 32,767,999 first, then the remaining
        // 17,232,000 bytes from offset 32,768,000.
        uploadChunk(file, fName, uploadURL,uploaded, Math.min(fileSize,32000*1024) );
    }

    private void uploadChunk(final File file, final String fName, final String uploadURL, final long chunkOffset, long chunkSize){
        final long chunk = chunkSize;

        RequestBody requestContent = new ChunkRequestBody(file,chunkOffset,chunk);

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Length",String.format("%d",chunk));
        // The range end is inclusive, hence the -1; for the first chunk above this gives "bytes
        // 0-32767999/50000000".
        headers.put("Content-Range",String.format("bytes %d-%d/%d",chunkOffset, chunkOffset+chunk-1, fileSize));

        uploadApi.upload(uploadURL,headers,requestContent).enqueue(new retrofit2.Callback<StackTraceUtils>() {
            @Override
            public void onResponse(retrofit2.Call<StackTraceUtils> call, Response<StackTraceUtils> response) {
                if(response != null) {
                    // Any of 200, 201 or 202 counts as accepted; every other code stops the upload
                    // with no retry.
                    if((response.code()==200) || (response.code()==201) || (response.code()==202) ) {
                        uploaded += chunk;

                        if(uploaded == fileSize) {
                            listener.onUploaded(response.body().getValue());
                        }
                        else {
                            uploadChunk(file,fName,uploadURL,uploaded, Math.min(fileSize-uploaded,32000*1024));
                        }
                    }
                    else if(response.message()!=null) {
                        listener.onError(response.code()+": "+response.message());
                    }
                    else {
                        listener.onError("Upload failed with code: "+response.code());
                    }

                }
            }

            @Override
            public void onFailure(retrofit2.Call<StackTraceUtils> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }
    public void setListener(UploadListener l) {
        listener = l;
    }


    public interface UploadListener {
        void onProgress(int progress, int progressNum,String message);
        void onUploaded(String message);
        void onError(String errorMessage);
    }


    private class ProgressUpdate implements Runnable {

        private long bytesSent, totalBytes;

        ProgressUpdate(long bytesSent, long totalBytes) {
            this.bytesSent = bytesSent;
            this.totalBytes = totalBytes;
        }
        private String formatSize(long sizeInByte) {
            if(sizeInByte<=0) return "0";

            final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
            // digitGroups is the floor of the base-1024 logarithm; for example, 1,500,000 bytes
            // gives 2 and prints as 1.4 MB.
            int digitGroups = (int) (Math.log10(sizeInByte) / Math.log10(1024));
            return new DecimalFormat("#,##0.#").format(sizeInByte / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
        }

        @Override
        public void run() {
            // Integer division on long values, so 1,500 of 10,000 bytes gives 15; progress and
            // progressNum receive the same value.
            int progress = (int)((bytesSent*100L)/(totalBytes));
            int progressNum = (int)((bytesSent*100L)/(totalBytes));
            // The message shows the size of the whole file, not of the chunk.
            listener.onProgress(progress,progressNum,"File Size: "+formatSize(fileSize));
        }
    }


    public class ChunkRequestBody extends RequestBody {
        private File file;
        private long offset, chunkSize;


        public ChunkRequestBody(File file, long offset, long chunkSize) {
            this.file = file;
            this.offset = offset;
            this.chunkSize = chunkSize;
        }

        @Override
        public long contentLength() throws IOException {
            return this.chunkSize;
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("multipart/related");
        }

        @Override
        public void writeTo(okio.BufferedSink sink) throws IOException {
            // Length of the whole file, used as the denominator so that progress covers the entire
            // upload and not just this chunk.
            long fileLength = file.length();

            // A 16,384,000-byte buffer, so a full 32,768,000-byte chunk needs at least two reads.
            int bufferSize = 500*32*1024;
            byte[] buffer = new byte[bufferSize];

            FileInputStream in = new FileInputStream(file);

            try {
                long uploadLength = 0;

                final Handler handler = new Handler(Looper.getMainLooper());

                // Moves the stream to the first byte of this chunk.
                in.skip(this.offset);

                int read;
                while ((read = in.read(buffer)) != -1) {

                    // Posted before the count grows, so each report gives the bytes already handed
                    // to the sink before this read.
                    handler.post(new ProgressUpdate(offset+uploadLength, fileLength));

                    uploadLength +=read;

                    // Only the remainder of this chunk is written from the last buffer
                    if(uploadLength>=this.chunkSize) {
                        // Example: chunkSize 20,000,000 with reads of 16,384,000 bytes; after the
                        // second read uploadLength is 32,768,000, so 3,616,000 bytes are written
                        // and the loop ends.
                        sink.write(buffer,0,(int)(this.chunkSize-(uploadLength-read)));
                        break;
                    }
                    sink.write(buffer,0,read);
                }
            }catch(Exception e){
                Log.e(TAG,e.getMessage());
                // Rethrown after logging so that OkHttp fails the call and onFailure reports it;
                // the finally block closes the file in both cases.
                throw e;
            }finally {
                in.close();
            }
        }
    }
}
