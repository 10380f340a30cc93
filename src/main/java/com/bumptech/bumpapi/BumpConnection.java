/*
 * Holds one session with a peer as six identifier strings and exchanges data through repeated HTTP
 * long-poll POSTs on pollUrl. A multipart body of bumpid, otherbumpid, apikey and apisession is
 * built once and sent with every poll, and again in front of every outgoing payload. start stores
 * the listener and handler and issues the first poll. Each framed response is parsed into named
 * values and, unless a goodbye or timeout arrives, triggers the next poll. Parceling keeps only
 * the six strings, so a restored instance needs start again.
 */
package com.bumptech.bumpapi;

import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;

import unnamed.ConnectionCreator;
import unnamed.ConnectionListener;
import unnamed.DisconnectReason;
import unnamed.GoodbyeTask;
import unnamed.PayloadTask;
import unnamed.PostRequest;
import unnamed.Request;
import unnamed.RequestListener;
import unnamed.RequestQueue;
import unnamed.StringSplitter;
import unnamed.TimeoutTask;

public class BumpConnection implements Parcelable, RequestListener {

    /**
     * Parcelable requires this static CREATOR.
     */
    public static final Creator CREATOR = new ConnectionCreator();

    private RequestQueue requestManager;

    private Handler handler;

    private ConnectionListener listener;

    private String bumpId;

    private String apiKey;

    private String sessionId;

    private String otherBumpId;

    private String apiSession;

    private String pollUrl;

    private byte[] requestBody;

    /**
     * Set by disconnect; startPolling then stops the queue instead of sending another poll.
     */
    private boolean closed;

    /**
     * Every part begins with CRLF, "--", the token, CRLF; the token matches the one passed to
     * setBoundary.
     */
    private final String boundary = "\r\n--B879ah3wiuh\r\n";

    /**
     * Reads the strings in the same order writeToParcel writes them. closed and the body are not
     * parceled, so they are reset and rebuilt here.
     */
    private BumpConnection(Parcel in) {
        bumpId = in.readString();
        apiKey = in.readString();
        sessionId = in.readString();
        otherBumpId = in.readString();
        apiSession = in.readString();
        pollUrl = in.readString();
        closed = false;
        requestManager = RequestQueue.getInstance();
        buildBody();
    }

    // Used by ConnectionCreator to restore a parceled connection.
    public BumpConnection(Parcel in, ConnectionCreator creator) {
        this(in);
    }

    /**
     * A null among bumpId, otherBumpId, apiKey or apiSession throws inside buildBody's try, so the
     * body stops before that part.
     */
    public BumpConnection(String bumpId, String apiKey, String sessionId, String otherBumpId, String apiSession, String pollUrl) {
        this.bumpId = bumpId;
        this.apiKey = apiKey;
        this.sessionId = sessionId;
        this.otherBumpId = otherBumpId;
        this.apiSession = apiSession;
        this.pollUrl = pollUrl;
        requestManager = RequestQueue.getInstance();
        buildBody();
    }

    public static ConnectionListener getListener(BumpConnection connection) {
        return connection.listener;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void disconnect() {
        try {
            // The goodbye marker goes out as an ordinary payload; onResponse on the peer's side
            // checks for this same text.
            sendPayload("=+++_>BUMP-GOODBYE-BUMP<_+++=".getBytes("ASCII"));
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        if (listener != null) {
            listener.onDisconnected(DisconnectReason.END_USER_QUIT);
        }

        // Set after notifying the listener, so the next poll response stops the queue.
        closed = true;
    }

    /**
     * The body is the shared fields, then mypayload, then nopoll set to 1. It goes to the same
     * pollUrl, and its response is skipped by name in onResponse.
     */
    public void sendPayload(byte[] data) {
        ByteArrayOutputStream s = new ByteArrayOutputStream();

        try {
            s.write(requestBody);
            s.write(buildPart("mypayload", data));
            s.write(buildPart("nopoll", new String("1").getBytes("UTF-8")));
        }
        catch(Exception e) {
            e.printStackTrace();
            Log.e("BumpAPI", "Failed to send chunk");
        }

        // The response goes back to this object's onResponse and onError; a failure here is
        // handled the same way as a failed poll.
        PostRequest r = new PostRequest(pollUrl, 60000, false, this);
        r.setName("api_post_data");
        r.setBody(s.toByteArray());
        r.setBoundary("B879ah3wiuh");
        RequestQueue.getInstance().add(r);
    }

    public void start(ConnectionListener f, Handler h) {
        // Both must be set before the first poll answers, since onResponse posts tasks to the
        // handler.
        listener = f;
        handler = h;
        startPolling();
    }

    // ============================================================================================
    // RequestListener interface

    @Override // RequestListener
    public void onResponse(Request request, InputStream inputStream) {
        // Only poll responses are parsed; replies to payload sends are dropped here.
        if(request.getName() == "api_post_data") {
            return;
        }

        // Frame layout: "AA", eight ASCII digits L, one skipped byte, L-1 header bytes of
        // "name,len;" entries, one skipped byte, then the values back to back. Example: header
        // "otherpayload,5" is 14 bytes, so L is 15. Any other prefix, including the empty string
        // readBytes returns on failure, schedules no further poll.
        String startBytes = new String(readBytes(inputStream, 2));

        if(startBytes.equals("AA")) {
            byte b[] = readBytes(inputStream, 8);
            int l;

            try {
                String chunkLength = new String(b, "UTF-8");
                // A non-numeric length is reported through onError, which notifies the listener
                // and stops the queue.
                l = Integer.parseInt(chunkLength);
            }
            catch(Exception e) {
                onError(request, e);
                return;
            }

            try {
                inputStream.skip(1);
            }
            catch(Exception e) {
                e.printStackTrace();
            }

            // L counts the byte skipped above, so the header is one byte shorter.
            l -= 1;

            String frame = new String(readBytes(inputStream, l));
            // A null split result means no entries; the code simply polls again.
            String[] payloadStr = StringSplitter.split(frame, ";");

            if(payloadStr == null) {
                startPolling();
                return;
            }

            try {
                // Skips the separator between the header and the values.
                inputStream.skip(1);
            }
            catch(Exception e) {
            }

            // Values carry no separators, so they must be read in header order using each entry's
            // length.
            for(int i = 0; i < payloadStr.length; i ++) {
                String currentObject[] = StringSplitter.split(payloadStr[i], ",");
                String name = currentObject[0];
                byte currentValue[] = readBytes(inputStream, Integer.parseInt(currentObject[1]));

                if(name.equals("otherpayload")) {
                    try {
                        String data = new String(currentValue, "ASCII");

                        // The goodbye marker posts GoodbyeTask and returns, so no further poll is
                        // sent.
                        if(data.equals("=+++_>BUMP-GOODBYE-BUMP<_+++=")) {
                            handler.post(new GoodbyeTask(this));
                            return;
                        }
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }

                    // With a handler, data reaches the listener through PayloadTask on the
                    // handler's thread; without one, the listener is called right here.
                    if (handler != null)
                        handler.post(new PayloadTask(this, currentValue));
                    else if(listener != null)
                        listener.onDataReceived(currentValue);
                }
                else if(name.equals("othertimedout")) {
                    // A peer timeout ends the loop, with no further poll.
                    handler.post(new TimeoutTask(this));
                    return;
                }
            }

            // Reached only after every entry is processed, which keeps exactly one poll
            // outstanding.
            startPolling();
        }
    }

    @Override // RequestListener
    public void onError(Request request, Exception exception) {
        // Any failed request, poll or send, reports END_LOST_NET and stops the shared queue.
        exception.printStackTrace();
        if(listener != null)
            listener.onDisconnected(DisconnectReason.END_LOST_NET);
        requestManager.stop();
    }

    // ============================================================================================
    // Parcelable interface

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flag is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order must match the Parcel constructor's reads.
        out.writeString(bumpId);
        out.writeString(apiKey);
        out.writeString(sessionId);
        out.writeString(otherBumpId);
        out.writeString(apiSession);
        out.writeString(pollUrl);
    }

    // ============================================================================================
    // BumpConnection

    private byte[] buildPart(String name, byte data[]) {
        // Example: name "nopoll" with data "1" yields the boundary, then Content-Disposition:
        // form-data; name="nopoll", a blank line, then 1. No closing boundary is ever appended.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        String hdr = "Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n";

        try {
            stream.write(boundary.getBytes("UTF-8"));
            stream.write(hdr.getBytes("UTF-8"));
            stream.write(data);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return stream.toByteArray();
    }

    private void buildBody() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        try {
            // The parts are built once and reused by every poll, and they open every sendPayload
            // body.
            stream.write(buildPart("bumpid", bumpId.getBytes("UTF-8")));
            stream.write(buildPart("otherbumpid", otherBumpId.getBytes("UTF-8")));
            stream.write(buildPart("apikey", apiKey.getBytes("UTF-8")));
            stream.write(buildPart("apisession", apiSession.getBytes("UTF-8")));
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        requestBody = stream.toByteArray();
    }

    // Reads exactly length bytes; on failure an empty array is returned.
    private byte[] readBytes(InputStream inputStream, int length) {
        // A zero or negative length returns an empty array without touching the stream.
        if (length <= 0) {
            return new byte[0];
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // read may return fewer bytes than asked, so this loops. For example, a length of 20000
        // reads at most 8192, 8192, then 3616.
        byte[] chunk = new byte[Math.min(length, 8192)];
        int totalBytesRead = 0;

        try
        {
            do
            {
                int bytesRead = inputStream.read(chunk, 0, Math.min(chunk.length, length
                        - totalBytesRead));
                // End of stream before length bytes, or any IO error, returns an empty array and
                // drops the partial data.
                if (bytesRead < 0) {
                    throw new EOFException();
                }
                stream.write(chunk, 0, bytesRead);
                totalBytesRead += bytesRead;
            } while(totalBytesRead < length);
        }
        catch (Exception e) {
            e.printStackTrace();
            return new byte[0];
        }
        return stream.toByteArray();
    }

    private void startPolling() {
        // Once closed, the queue is stopped rather than sent another poll.
        if (closed) {
            requestManager.stop();
        } else {
            PostRequest request = new PostRequest(pollUrl, 60000, false, this);
            request.setName("api_long_poll");
            request.setBody(requestBody);
            request.setBoundary("B879ah3wiuh");
            requestManager.add(request);
        }
    }
}
