package cordova.plugin.bluetooth.printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads, on a thread of its own as a printer does, all that arrives on the stream of a printer
 * stand-in (a Bluetooth socket, a USB connection or a network socket).
 */
public class Received extends Thread {
    private final InputStream in;
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    public Received(InputStream in) {
        this.in = in;
        setDaemon(true);
        start();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[4096];
        try {
            for (int n; (n = in.read(buffer)) != -1; ) {
                synchronized (bytes) {
                    bytes.write(buffer, 0, n);
                }
            }
        } catch (IOException closed) {
            // the sender closed the pipe
        }
    }

    /**
     * Waits until the stream ended, or until the reader waits for more with nothing left to
     * read, then returns everything received so far.
     */
    public byte[] bytes() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (isAlive() && !idle() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        synchronized (bytes) {
            return bytes.toByteArray();
        }
    }

    /** The bytes as hex, 32 a line, then as GBK text, for the examples to print. */
    public static String dump(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            hex.append(String.format("%02x", bytes[i])).append(i % 32 == 31 ? "\n" : " ");
        }
        return hex.toString().trim() + "\n" + new String(bytes, "GBK");
    }

    public static int count(String text, String part) {
        return text.split(part, -1).length - 1;
    }

    public String text() throws Exception {
        return new String(bytes(), "GBK");
    }

    private boolean idle() {
        try {
            return getState() == State.TIMED_WAITING && in.available() == 0;
        } catch (IOException closed) {
            return false;
        }
    }
}
