/*
 * The server's side of the link between the phone and a meter: the Method downTokenAtOnce and the
 * TCP relay. The relay stands in for the server's socket that a phone joins while it is a meter's
 * Bluetooth gateway; it listens on 127.0.0.1 (relayAddress(), which the app's tcpclient reads from the
 * system property evdavan.tcp). What crosses it:
 * - from the phone, the meter's own frames ('/' and the meter's address in bytes 2-7, ending in
 *   '!' CR LF, a CRC-16 low byte first and sometimes 0x16) and the listen frame ('o' 0x8F 00 06, the
 *   address in bytes 4-9, CRC, 0x16; 13 bytes). Each tells the relay which meter the link serves and
 *   is answered with the number of that meter's commands still waiting, in decimal digits.
 * - to the phone, for the meter: a waiting recharge (a command-log row of type 1 with status 0 or 1)
 *   as a token frame: '/' '#' address, the kWh as 8 ASCII digits in hundredths, '!' CR LF, CRC, 0x16.
 * downTokenAtOnce sends the meter's first waiting recharge down its link. The meter's token request
 * ('/' 0x8F address 00 04 "1001" ...) after it means the meter took it: the row is finished (status 2,
 * result 2) and the next one follows. An address is the meter id's first ten digits as five bytes of
 * two hex digits, then its last digit.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LinkMethods {
    private static ServerSocket relay;
    private static final List<Link> links = new ArrayList<>();

    /** One phone joined to the relay, and the meter it serves once a frame named it. */
    private static class Link {
        final Socket socket;
        String meter;
        JSONObject pushed;

        Link(Socket socket) {
            this.socket = socket;
        }
    }

    static void register(StubServer s) {
        s.method("downTokenAtOnce", r -> {
            String metid = DeviceDetailMethods.meter(s, r, r.body.get("metid")).getString("MeterID");
            for (Link link : links()) {
                if (metid.equals(link.meter) && link.pushed == null) {
                    pushNext(s, link);
                }
            }
            return null;
        });
        try {
            relay = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        daemon(() -> {
            while (true) {
                Link link = new Link(relay.accept());
                synchronized (links) {
                    links.add(link);
                }
                daemon(() -> read(s, link));
            }
        });
    }

    /** "host:port" of the relay, the value of the app's system property evdavan.tcp. */
    public static String relayAddress() {
        return "127.0.0.1:" + relay.getLocalPort();
    }

    /** How many phones are joined to the relay now. */
    public static int relayLinks() {
        return links().size();
    }

    private static List<Link> links() {
        synchronized (links) {
            return new ArrayList<>(links);
        }
    }

    private interface Body {
        void run() throws IOException;
    }

    private static void daemon(Body body) {
        Thread t = new Thread(() -> {
            try {
                body.run();
            } catch (IOException e) {
                // The socket closed: the phone left, or the JVM ends.
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private static void read(StubServer s, Link link) throws IOException {
        try (Socket socket = link.socket) {
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream pending = new ByteArrayOutputStream();
            byte[] buf = new byte[2048];
            for (int n; (n = in.read(buf)) > 0; ) {
                pending.write(buf, 0, n);
                byte[] b = pending.toByteArray();
                int at = 0;
                while (at < b.length) {
                    int len = b[at] == 'o' ? (b.length - at >= 13 ? 13 : -1)
                            : b[at] == '/' ? frameLength(b, at, b.length) : 1;
                    if (len < 0) {
                        break;
                    }
                    if (len > 1) {
                        synchronized (s) {
                            received(s, link, Arrays.copyOfRange(b, at, at + len));
                        }
                    }
                    at += len;
                }
                pending.reset();
                pending.write(b, at, b.length - at);
            }
        } finally {
            synchronized (links) {
                links.remove(link);
            }
        }
    }

    private static void received(StubServer s, Link link, byte[] frame) {
        if (frame.length < 13) {
            return;
        }
        link.meter = meterId(frame, frame[0] == 'o' ? 4 : 2);
        boolean tokenRequest = frame[0] == '/' && frame.length >= 14 && (frame[1] & 0xFF) == 0x8F
                && "1001".equals(new String(frame, 10, 4, StandardCharsets.US_ASCII));
        if (tokenRequest && link.pushed != null) {
            link.pushed.put("T_Status", 2);
            link.pushed.put("result", 2);
            link.pushed = null;
            pushNext(s, link);
        }
        if (link.pushed == null) {
            send(link, String.valueOf(waiting(s, link.meter, false).size()).getBytes(StandardCharsets.US_ASCII));
        }
    }

    /** Sends the meter's first waiting recharge as a token frame. */
    private static void pushNext(StubServer s, Link link) {
        List<JSONObject> recharges = waiting(s, link.meter, true);
        if (recharges.isEmpty()) {
            return;
        }
        link.pushed = recharges.get(0);
        byte[] kwh = String.format("%08d", Math.round(link.pushed.getDoubleValue("T_Data") * 100)).getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write('/');
        frame.write('#');
        frame.write(address(link.meter), 0, 6);
        frame.write(kwh, 0, 8);
        send(link, withCrc(frame, true));
    }

    /** The meter's command-log rows still waiting for it (status 0 or 1), or only its recharges. */
    private static List<JSONObject> waiting(StubServer s, String meter, boolean rechargesOnly) {
        List<JSONObject> rows = new ArrayList<>();
        for (Object o : DeviceDetailMethods.rowsOf(s, "hists", "T_MNo", meter)) {
            JSONObject row = (JSONObject) o;
            if (row.getIntValue("T_Status") <= 1 && (!rechargesOnly || row.getIntValue("T_type") == 1)) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static void send(Link link, byte[] data) {
        synchronized (link) {
            try {
                link.socket.getOutputStream().write(data);
                link.socket.getOutputStream().flush();
            } catch (IOException e) {
                // The phone left; its reading thread ends the link.
            }
        }
    }

    /** The frame so far, then '!' CR LF, its CRC-16 (low byte first) and, if asked, 0x16. */
    public static byte[] withCrc(ByteArrayOutputStream frame, boolean end16) {
        frame.write('!');
        frame.write('\r');
        frame.write('\n');
        byte[] b = frame.toByteArray();
        int crc = crc16(b, 0, b.length);
        frame.write(crc & 0xFF);
        frame.write(crc >> 8);
        if (end16) {
            frame.write(0x16);
        }
        return frame.toByteArray();
    }

    /** CRC-16 (Modbus: from 0xFFFF, polynomial 0xA001) of b[from, to). */
    public static int crc16(byte[] b, int from, int to) {
        int crc = 0xFFFF;
        for (int i = from; i < to; i++) {
            crc ^= b[i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        return crc;
    }

    /** Length of the complete frame at b[from] ('!' CR LF, CRC, an optional 0x16), or -1. */
    public static int frameLength(byte[] b, int from, int to) {
        for (int end = from + 5; end <= to; end++) {
            int crc = crc16(b, from, end - 2);
            if (b[end - 5] == '!' && b[end - 4] == '\r' && b[end - 3] == '\n'
                    && (b[end - 2] & 0xFF) == (crc & 0xFF) && (b[end - 1] & 0xFF) == crc >> 8) {
                return end - from + (end < to && b[end] == 0x16 ? 1 : 0);
            }
        }
        return -1;
    }

    /** The six address bytes of a meter id. */
    public static byte[] address(String meter) {
        byte[] a = new byte[6];
        for (int i = 0; i < 5; i++) {
            a[i] = (byte) Integer.parseInt(meter.substring(2 * i, 2 * i + 2), 16);
        }
        a[5] = (byte) Character.digit(meter.charAt(10), 16);
        return a;
    }

    /** The meter id of the address at b[at]. */
    public static String meterId(byte[] b, int at) {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            id.append(String.format("%02x", b[at + i] & 0xFF));
        }
        return id.append(Integer.toHexString(b[at + 5] & 0x0F)).toString();
    }
}
