/*
 * Runs one HTTP request each time it is woken, on its own thread, and passes the outcome to the
 * listener's handleResponse. The request is described by the static fields baseUrl, the seven
 * query parts and method, which a caller sets before calling wakeUp; every instance shares them. A
 * GET joins them into one URL and reports the reply body. When method is not the "GET" literal,
 * the parts are posted as a form body to baseUrl, and "trimis" is reported on HTTP 200. Failures
 * report "error".
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpWorker extends Thread {

    private boolean running;
    private boolean pending;
    private HttpConnection connection;
    private BuzzMe listener;
    /**
     * Holds the last GET reply body, with its line breaks removed.
     */
    public static String response;
    /**
     * These are read without locking on the worker thread, so they need to be set before wakeUp
     * and left alone until handleResponse is called.
     */
    public static String baseUrl, queryPart1, queryPart2, queryPart3, queryPart4, queryPart5, queryPart6, queryPart7, method;

    /**
     * These are fields rather than locals so the IOException handler can close a stream that was
     * opened before the failure.
     */
    InputStream input = null;
    ByteArrayOutputStream buffer = null;

    public HttpWorker(BuzzMe listener) {
        this.listener = listener;
        this.running = true;
    }

    /**
     * The worker waits on this monitor only, and runs each request outside it, so wakeUp() never
     * waits for a request. pending keeps a wakeUp() that comes while the worker is not waiting.
     */
    public final void run() {
        while (running) {
            synchronized (this) {
                try {
                    if (!pending) {
                        wait();
                    }
                } catch (InterruptedException ex) {
                }
                pending = false;
            }
            // running is checked again after waking, so no request starts once it has been
            // cleared.
            if (running) {
                performRequest();
            }
        }
    }

    public final synchronized void wakeUp() {
        pending = true;
        notify();
    }

    /**
     * Closes the connection of the current or last request and ignores any close error.
     */
    public final void closeConnection() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (IOException ex) {
        }
    }

    private void performRequest() {
        String request;
        if (method == "GET") {
            try {
                // String concatenation writes "null" for a part that was never set, so unused
                // parts need to be empty strings.
                request = baseUrl + queryPart1 + queryPart2 + queryPart3 + queryPart4 + queryPart5 + queryPart6 + queryPart7;
                System.out.println("unu:" + request);
                connection = (HttpConnection) Connector.open(request);
                connection.setRequestMethod(HttpConnection.GET);
                connection.setRequestProperty("Connection", "close");
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpConnection.HTTP_OK) {
                    input = connection.openInputStream();
                    buffer = new ByteArrayOutputStream();
                    int value;
                    // Reads byte by byte until the end of the stream and drops CR and LF, so a
                    // body of "ok\r\n" is reported as "ok".
                    while ((value = input.read()) != -1) {
                        if ((value != '\n') && (value != '\r')) {
                            buffer.write(value);
                        }
                    }
                    // Converts the bytes with the platform default encoding.
                    response = new String(buffer.toByteArray());
                    input.close();
                    connection.close();

                    // Called on this worker thread, after the stream and the connection are
                    // closed.
                    listener.handleResponse(response);

                } else {
                    // On GET, a non-200 reply reports "error", as does an IOException below.
                    connection.close();
                    listener.handleResponse("error");
                }
            } catch (IOException ex) {
                System.out.println("ERR:" + ex.getMessage());
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException e) {
                }
                closeConnection();
                listener.handleResponse("error");
                connection = null;
            }
        } else {
            try {
                request = queryPart1 + queryPart2 + queryPart3 + queryPart4 + queryPart5 + queryPart6 + queryPart7;
                // The URL is baseUrl alone; the parts go in the body instead.
                connection = (HttpConnection) Connector.open(baseUrl);
                connection.setRequestMethod(HttpConnection.POST);
                connection.setRequestProperty("Connection", "close");
                connection.setRequestProperty("User-Agent", "ConnectDemo (MIDP-1.0; J2ME)");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Accept", "text/plain");
                System.out.println("unu:" + request);
                //POST DATA
                OutputStream os = connection.openOutputStream();
                // Encoded with the platform default encoding; the parts must already be
                // form-encoded to match the Content-Type header.
                os.write(request.getBytes());
                System.out.println("doi");
                os.close();
                // getResponseCode sends the request and waits for the status line.
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpConnection.HTTP_OK) {
                    // The reply body is not read; only the status code decides the outcome.
                    listener.handleResponse("trimis");
                } else {
                    listener.handleResponse("error");
                }
                connection.close();
            } catch (IOException ex) {
                System.out.println("ERR:" + ex.getMessage());
                closeConnection();
                listener.handleResponse("error");
                connection = null;
            }
        }
    }
}
