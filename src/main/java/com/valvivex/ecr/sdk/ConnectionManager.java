/*
 * Holds one shared socket to the ECR terminal in a lazily made singleton; every method locks the
 * instance, so connecting, closing and reading the socket never interleave across threads.
 */
package com.valvivex.ecr.sdk;

import java.io.IOException;
import java.net.Socket;

/**
 * Holds the one TCP/IP connection to the ECR terminal.
 */
public class ConnectionManager {
    private static ConnectionManager instance;
    private Socket socket;

    public static synchronized ConnectionManager instance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    /** Opens a connection in place of the one held. */
    public synchronized void connect(String ip, int port) throws IOException {
        // Closes any socket already held first; if the new Socket throws, no socket is held.
        close();
        socket = new Socket(ip, port);
    }

    public synchronized boolean isConnected() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    public synchronized Socket getSocket() {
        return socket;
    }

    public synchronized void close() throws IOException {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
