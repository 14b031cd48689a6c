// Stand-in for the ECR payment terminal that ValvivexModule talks to: a small TCP server on this
// machine's loopback that speaks ECRImpl's wire format ("command|key|payload\n" in, one line out).
// Its replies are made from the request's fields; it has no terminal logic beyond that.
// Start: java -cp target/classes com.valvivex.ecr.terminal.EcrTerminal PORT
package com.valvivex.ecr.terminal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class EcrTerminal {

  public static void main(String[] args) throws Exception {
    ServerSocket server = serve(Integer.parseInt(args[0]));
    System.out.println("ECR terminal stand-in listening on 127.0.0.1:" + server.getLocalPort());
    Thread.currentThread().join();
  }

  /** Listens on the port (0 for any free one) and answers each connection on its own thread. */
  public static ServerSocket serve(int port) throws IOException {
    ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    Thread acceptor = new Thread(() -> {
      while (!server.isClosed()) {
        try {
          Socket socket = server.accept();
          Thread session = new Thread(() -> answer(socket));
          session.setDaemon(true);
          session.start();
        } catch (IOException e) {
          return;
        }
      }
    });
    acceptor.setDaemon(true);
    acceptor.start();
    return server;
  }

  private static void answer(Socket socket) {
    try (Socket s = socket;
         BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
         PrintWriter out = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8)) {
      String request;
      while ((request = in.readLine()) != null) {
        String reply = reply(request);
        System.out.println("ECR terminal: " + request + " -> " + reply);
        out.print(reply + "\n");
        out.flush();
      }
    } catch (IOException e) {
      System.out.println("ECR terminal: " + e);
    }
  }

  static String reply(String request) {
    String[] parts = request.split("\\|", 3);
    if (parts.length < 3 || !parts[2].endsWith("!")) {
      return "ERROR;MALFORMED REQUEST";
    }
    String[] fields = parts[2].substring(0, parts[2].length() - 1).split(";", -1);
    switch (parts[0]) {
      case "17":
        return fields.length == 2 ? "OK;REGISTERED;" + fields[1] + ";TID" + code(parts[2], 8) : malformed();
      case "18":
        return fields.length == 2 ? "OK;SESSION STARTED;" + fields[0] + ";" + fields[1] : malformed();
      case "19":
        return fields.length == 2 ? "OK;SESSION ENDED;" + fields[0] + ";" + fields[1] : malformed();
      case "0":
        if (fields.length != 4 || !fields[1].matches("\\d+")) {
          return malformed();
        }
        return "OK;APPROVED;" + fields[2] + ";" + fields[1] + ";" + fields[3] + ";AUTH" + code(parts[1] + parts[2], 6);
      default:
        return "ERROR;UNKNOWN COMMAND;" + parts[0];
    }
  }

  private static String malformed() {
    return "ERROR;MALFORMED PAYLOAD";
  }

  /** Digits derived from the text, so the same request always gets the same code. */
  private static String code(String text, int digits) {
    return String.format("%0" + digits + "d", Math.floorMod(text.hashCode(), (int) Math.pow(10, digits)));
  }
}
