package com.evdavan.william.evdavan;

import com.evdavan.william.enviroment.Host;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * TCP link from the phone to the server while the phone is the Bluetooth gateway of a meter
 * (singleton, see sharedCenter). It keeps reconnecting on a background thread while isstart is
 * true. Frames from the meter go to the server through send; from the server, a message of
 * decimal digits is the count of commands still waiting for the meter and goes to the received
 * callback, and any other message is a frame for the meter and is written to it over Bluetooth.
 * timersend sends the meter's listen frame every 30 seconds while the link is up.
 * <p>
 * The server is the host of Host.PROD_HTTP on port 8000. The Java system property
 * "evdavan.tcp" ("host:port") replaces both; it is read at every startConnect.
 */
public class tcpclient {

    public static volatile boolean isstart = false;
    /** Seconds since the last listen frame; reset to 0 by a screen that just sent one. */
    public static volatile int timercnt = 0;
    public static String meterid = "";
    /** Drives the listen frame; timersend replaces it, a screen may cancel it. */
    public static Timer timer = new Timer("tcpclient-timer", true);

    public interface OnReceiveCallbackBlock {
        void callback(String str);
    }

    static final String ADDRESS_PROPERTY = "evdavan.tcp";
    private static final int DEFAULT_PORT = 8000;
    private static final int CONNECT_TIMEOUT_MS = 8000;
    /** Read time-out, so the reading thread notices isstart going false. */
    private static final int READ_POLL_MS = 1000;
    private static final long RETRY_MS = 5000;
    private static final int LISTEN_EVERY_SECONDS = 30;

    private static tcpclient instance;
    private static volatile Socket socket;
    /** Bumped by each startConnect and disconnect; a reading thread of an older value ends. */
    private static volatile int generation;

    private volatile OnReceiveCallbackBlock receivedCallback;
    private final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "tcpclient-send");
        t.setDaemon(true);
        return t;
    });

    private tcpclient() {
    }

    public static synchronized tcpclient sharedCenter() {
        if (instance == null) {
            instance = new tcpclient();
        }
        return instance;
    }

    public static boolean isconnect() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    /** Starts the background connection; it reconnects after a drop until isstart is false. */
    public static void startConnect() {
        isstart = true;
        final int gen;
        synchronized (tcpclient.class) {
            gen = ++generation;
        }
        Thread t = new Thread(() -> sharedCenter().run(gen), "tcpclient");
        t.setDaemon(true);
        t.start();
    }

    /** Closes the link and stops reconnecting. */
    public void disconnect() {
        synchronized (tcpclient.class) {
            generation++;
        }
        Socket s = socket;
        socket = null;
        close(s);
    }

    public void setReceivedCallback(OnReceiveCallbackBlock callback) {
        receivedCallback = callback;
    }

    /** Sends the bytes on a background thread; nothing is sent while the link is down. */
    public void send(final byte[] data) {
        if (data == null) {
            return;
        }
        final byte[] copy = data.clone();
        sender.execute(() -> {
            Socket s = socket;
            if (s == null || s.isClosed()) {
                return;
            }
            try {
                OutputStream out = s.getOutputStream();
                out.write(copy);
                out.flush();
            } catch (IOException e) {
                if (socket == s) {
                    socket = null;
                }
                close(s);
            }
        });
    }

    /**
     * Restarts the once-a-second timer that sends the listen frame of the meter every 30 seconds
     * while the link is up. The timer ends itself once isstart is false.
     */
    public static void timersend() {
        if (timer != null) {
            timer.cancel();
        }
        timercnt = 0;
        timer = new Timer("tcpclient-timer", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!isstart) {
                    cancel();
                    return;
                }
                if (!isconnect() || meterid == null || meterid.isEmpty()) {
                    return;
                }
                timercnt++;
                if (timercnt >= LISTEN_EVERY_SECONDS) {
                    timercnt = 0;
                    DeviceDetailActivity.gotoMeterListen();
                }
            }
        }, 1000, 1000);
    }

    /** True when hex is the token-request frame of the meter shown in DeviceDetailActivity. */
    public static boolean isTokenReq(String hex) {
        if (hex == null) {
            return false;
        }
        try {
            return hex.equalsIgnoreCase(bluetooth.bytesToHexString(DeviceDetailActivity.backTokenReq()));
        } catch (RuntimeException e) {
            return false;
        }
    }

    private void run(int gen) {
        while (isstart && gen == generation) {
            Socket s = new Socket();
            try {
                s.connect(serverAddress(), CONNECT_TIMEOUT_MS);
                s.setSoTimeout(READ_POLL_MS);
                if (!isstart || gen != generation) {
                    break;
                }
                socket = s;
                InputStream in = s.getInputStream();
                byte[] buf = new byte[2048];
                while (isstart && gen == generation) {
                    int n;
                    try {
                        n = in.read(buf);
                    } catch (SocketTimeoutException e) {
                        continue;
                    }
                    if (n < 0) {
                        break;
                    }
                    if (n > 0) {
                        received(Arrays.copyOf(buf, n));
                    }
                }
            } catch (IOException | RuntimeException e) {
                // Unreachable server or dropped link: retried below while still wanted.
            } finally {
                if (socket == s) {
                    socket = null;
                }
                close(s);
            }
            if (!isstart || gen != generation) {
                break;
            }
            try {
                Thread.sleep(RETRY_MS);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    private void received(byte[] data) {
        String count = pendingCount(data);
        if (count != null) {
            OnReceiveCallbackBlock cb = receivedCallback;
            if (cb != null) {
                cb.callback(count);
            }
        } else if (bluetooth.isconnect()) {
            bluetooth.easySendData(bluetooth.bytesToHexString(data), true);
        }
    }

    /** The last number of a message made only of decimal digits and white space, else null. */
    private static String pendingCount(byte[] data) {
        String text = new String(data, java.nio.charset.StandardCharsets.US_ASCII).trim();
        if (text.isEmpty() || !text.matches("[0-9\\s]+")) {
            return null;
        }
        String[] parts = text.split("\\s+");
        String last = parts[parts.length - 1];
        return last.length() > 9 ? null : last;
    }

    private static InetSocketAddress serverAddress() {
        String setting = System.getProperty(ADDRESS_PROPERTY);
        if (setting != null && setting.lastIndexOf(':') > 0) {
            int colon = setting.lastIndexOf(':');
            return new InetSocketAddress(setting.substring(0, colon).trim(),
                    Integer.parseInt(setting.substring(colon + 1).trim()));
        }
        return new InetSocketAddress(URI.create(Host.PROD_HTTP).getHost(), DEFAULT_PORT);
    }

    private static void close(Socket s) {
        if (s == null) {
            return;
        }
        try {
            s.close();
        } catch (IOException e) {
        }
    }
}
