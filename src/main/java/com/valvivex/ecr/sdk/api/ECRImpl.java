package com.valvivex.ecr.sdk.api;

import com.valvivex.ecr.sdk.ConnectionManager;
import com.valvivex.ecr.sdk.api.listener.ECRCore;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * ECRCore over TCP/IP. The wire format, in UTF-8, one line each way:
 * <pre>
 * request: command|key|payload\n   for example "17|key|ABC123;Till1!\n"
 * reply:   reply\n                  the terminal's answer, returned as it comes
 * </pre>
 * The payload holds fields split by ';' and ends in '!'.
 */
public class ECRImpl implements ECRCore {
    private static ECRImpl instance;

    public static synchronized ECRImpl getConnectInstance() {
        if (instance == null) {
            instance = new ECRImpl();
        }
        return instance;
    }

    /** Returns 1 once connected. */
    @Override
    public int doTCPIPConnection(String ip, int port) throws IOException {
        ConnectionManager.instance().connect(ip, port);
        return 1;
    }

    /** Uses the connection held, or one opened for this call alone. */
    @Override
    public String doTCPIPTransaction(String ip, int port, String message, int command, String key) throws IOException {
        String request = command + "|" + key + "|" + message + "\n";
        ConnectionManager connection = ConnectionManager.instance();
        synchronized (connection) {
            if (connection.isConnected()) {
                return exchange(connection.getSocket(), request);
            }
        }
        try (Socket socket = new Socket(ip, port)) {
            return exchange(socket, request);
        }
    }

    private static String exchange(Socket socket, String request) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write(request.getBytes(StandardCharsets.UTF_8));
        out.flush();
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\n') {
            if (b == -1) {
                throw new EOFException("The ECR terminal closed the connection");
            }
            reply.write(b);
        }
        return reply.toString(StandardCharsets.UTF_8);
    }

    /** Returns 1 once the connection is closed. */
    @Override
    public int doDisconnection() throws IOException {
        ConnectionManager.instance().close();
        return 1;
    }

    /** The lower-case hex SHA-256 of the input's UTF-8 bytes. */
    @Override
    public String computeSha256Hash(String input) throws NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(input.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
