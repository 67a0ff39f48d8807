/*
 * Stand-in for a network receipt printer (a device, not rebuilt here): it listens on
 * 127.0.0.1:PORT and, when a connection closes, prints what it received as hex and as GBK text.
 *
 *     java stubs/NetworkPrinter.java PORT
 */

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class NetworkPrinter {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {
            System.out.println("network printer listening on 127.0.0.1:" + port);
            while (true) {
                try (Socket socket = server.accept(); InputStream in = socket.getInputStream()) {
                    ByteArrayOutputStream received = new ByteArrayOutputStream();
                    in.transferTo(received);
                    byte[] bytes = received.toByteArray();
                    StringBuilder hex = new StringBuilder();
                    for (int i = 0; i < bytes.length; i++) {
                        hex.append(String.format("%02x", bytes[i])).append(i % 32 == 31 ? "\n" : " ");
                    }
                    System.out.println("received " + bytes.length + " bytes from " + socket.getRemoteSocketAddress());
                    System.out.println(hex.toString().trim());
                    System.out.println(new String(bytes, "GBK"));
                    System.out.flush();
                }
            }
        }
    }
}
