/*
 * Talks to the push server over UDP from one lazily created instance. startReceiveMonitor opens a
 * socket and a background thread that turns each incoming packet into text and hands it through
 * the handler to the registered listeners. sendStatusPkg builds status packets and sends them on a
 * new thread over that same socket, so it does nothing before startReceiveMonitor.
 * stopReceiveMonitor waits for the last send, closes the socket and waits for the receiver to end.
 */
package org.caldanor.android.notice;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.caldanor.android.base.DeviceParamters;
import org.caldanor.android.base.ServerAddress;
import org.caldanor.android.util.LogUtil;

/**
 * Packets to the push server: the status byte (CLIENT_LOGIN, CLIENT_IQ or CLIENT_QUIT), the push
 * server id and the client group as 8-byte big-endian numbers, then the device id in UTF-8. Each
 * packet from the server is one notice as UTF-8 text.
 *
 * Lazily created singleton; its constructor reads ServerAddress, which must be initialized before
 * the first getInstance call.
 */
public class Network {
    private final String TAG = "NetworkClass";
    /**
     * Resolved once in the constructor and used as the destination of every sent packet.
     */
    private InetAddress ip;
    
    public static final byte CLIENT_IQ = 0x00;
    public static final byte CLIENT_LOGIN = 0x01;
    public static final byte CLIENT_QUIT = 0x02;
    
    private static Network instance;
    private DatagramSocket datagramSocket;
    private byte[] data;
    /**
     * Each received packet is read into a buffer of this size; a longer datagram is cut to its
     * first 1024 bytes.
     */
    private int bufferLength = 1024;
    private Thread receiveThread;
    private Thread sendThread;
    
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            for (OnMessageReceiveListener listener : listeners) {
                listener.onMessageReceive((String) msg.obj);
            }
        }
    };
    
    private Network() {
        LogUtil.d(TAG, "Network create success!");
        try {
            ip = InetAddress.getByName(ServerAddress.getInstance().getPushServiceServerAddress());
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        
        listeners = new ArrayList<OnMessageReceiveListener>();
    }
    
    public static Network getInstance() {
        if (instance == null) {
            instance = new Network();
        }
        
        return instance;
    }
    
    public void startReceiveMonitor() {
        try {
            datagramSocket = new DatagramSocket();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        data = new byte[bufferLength];
        // The thread keeps its own reference because stopReceiveMonitor sets the field to null
        // after closing.
        final DatagramSocket socket = datagramSocket;
        // Runs until stopReceiveMonitor closes the socket.
        receiveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    DatagramPacket dp = new DatagramPacket(data, data.length);
                    try {
                        // receive blocks until a packet arrives; closing the socket makes it
                        // throw, the catch logs it and the isClosed check ends the loop. Reusing
                        // the shared buffer works because each packet becomes a String before the
                        // next receive.
                        socket.receive(dp);
                        Message msg = handler.obtainMessage();
                        msg.obj = new String(dp.getData(), 0, dp.getLength(), "UTF-8");
                        handler.sendMessage(msg);
                    } catch (IOException e) {
                        LogUtil.d(TAG, "receive stop: " + e.getMessage());
                    }
                }
            }
        });
        receiveThread.start();
    }
    
    private ArrayList<OnMessageReceiveListener> listeners;
    
    public void sendStatusPkg(byte status) {
        ServerAddress serverAddress = ServerAddress.getInstance();
        byte[] deviceId;
        try {
            deviceId = DeviceParamters.getInstance().getDeviceId().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        // The 17 bytes cover the status byte and the two 8-byte numbers; a 13-character id such as
        // "1400000000000" gives a 30-byte packet, with the longs written big-endian, ByteBuffer's
        // default order.
        ByteBuffer buffer = ByteBuffer.allocate(17 + deviceId.length);
        buffer.put(status).putLong(serverAddress.getPushServerId()).putLong(serverAddress.getClientGroup()).put(deviceId);
        sendPkg(buffer.array());
    }
    
    private void sendPkg(final byte[] seq) {
        // Only the most recent send thread is kept, and it is the one stopReceiveMonitor waits
        // for.
        if (datagramSocket != null) {
            sendThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The port is read from ServerAddress when the thread runs, so ServerAddress
                    // must still be initialized then.
                    DatagramPacket dp = new DatagramPacket(seq, seq.length, ip, ServerAddress.getInstance().getPushServiceServerPort());
                    LogUtil.d(TAG, "send msg start!");
                    try {
                        LogUtil.d(TAG, ip.getHostAddress());
                        datagramSocket.send(dp);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            sendThread.start();
        }
    }
    
    public void stopReceiveMonitor() {
        if (datagramSocket != null) {
            try {
                // The last packet sent (the quit) leaves before the socket closes.
                if (sendThread != null) {
                    sendThread.join();
                }
                datagramSocket.close();
                // Closing first unblocks the pending receive, so this join can return.
                receiveThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // A null field makes later sendPkg calls do nothing and lets startReceiveMonitor open
            // a new socket.
            datagramSocket = null;
        }
    }
    
    public void addOnMessageReceiveListener(OnMessageReceiveListener listener) {
        // Listeners are called in the order they were added; one added twice is called twice, and
        // a remove drops only one of those entries.
        listeners.add(listener);
    }
    
    public void removeOnMessageReceiveListener(OnMessageReceiveListener listener) {
        listeners.remove(listener);
    }
    
    public void clearAllMessageReceiveListener() {
        listeners.clear();
    }
}
