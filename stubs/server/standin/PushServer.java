package standin;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's push server, which can't be had: a UDP server on 127.0.0.1 speaking the
 * packets org.caldanor.android.notice.Network writes (status byte, 8-byte push server id, 8-byte
 * client group, device id in UTF-8). A login or keep-alive records the client's source address
 * under its device id, a quit forgets it; send hands a notice (UTF-8 text) to every client
 * logged in, and no one else ever hears from it. sendNotices sends each line of
 * stubs/server/data/notices.txt.
 */
public class PushServer {
    private static final byte CLIENT_QUIT = 0x02;

    private final DatagramSocket socket;
    private final Map<String, SocketAddress> clients = new ConcurrentHashMap<>();

    private PushServer(int port) throws IOException {
        socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::receive, "push-server");
        thread.setDaemon(true);
        thread.start();
    }

    public static PushServer start(int port) throws IOException {
        return new PushServer(port);
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** Device ids of the clients logged in. */
    public Set<String> clients() {
        return clients.keySet();
    }

    public void send(String notice) throws IOException {
        byte[] bytes = notice.getBytes(StandardCharsets.UTF_8);
        for (SocketAddress address : clients.values()) {
            socket.send(new DatagramPacket(bytes, bytes.length, address));
        }
    }

    public void sendNotices() throws IOException {
        for (String notice : Files.readAllLines(new File(NewsServer.DATA, "notices.txt").toPath(), StandardCharsets.UTF_8)) {
            send(notice);
        }
    }

    public void stop() {
        socket.close();
    }

    private void receive() {
        byte[] data = new byte[1024];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(data, data.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                return;
            }
            byte status = data[0];
            String deviceId = new String(data, 17, packet.getLength() - 17, StandardCharsets.UTF_8);
            if (status == CLIENT_QUIT) {
                clients.remove(deviceId);
            } else {
                clients.put(deviceId, packet.getSocketAddress());
            }
        }
    }
}
