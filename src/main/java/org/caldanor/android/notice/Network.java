package org.caldanor.android.notice;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.caldanor.android.base.ServerAddress;
import org.caldanor.android.util.LogUtil;

/**
 * Lazily created singleton; its constructor reads ServerAddress, which must be initialized before
 * the first getInstance call.
 */
public class Network {
    private final String TAG = "NetworkClass";
    private InetAddress ip;
    
    public static final byte CLIENT_IQ = 0x00;
    public static final byte CLIENT_LOGIN = 0x01;
    public static final byte CLIENT_QUIT = 0x02;
    
    private static Network instance;
    private DatagramSocket datagramSocket;
    private byte[] data;
    private int bufferLength = 1024;
    private Thread receiveThread;
    
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    
    private Network() {
        LogUtil.d(TAG, "Network create success!");
        try {
            // If the host cannot be resolved, ip stays null.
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
    }
    
    private ArrayList<OnMessageReceiveListener> listeners;
    
    public void sendStatusPkg(byte status) {
    }
    
    private void sendPkg(final byte[] seq) {
        // Packets are dropped without notice while no socket exists.
        if (datagramSocket != null) {
            // Each packet is sent on its own thread so the caller does not block on the socket;
            // send failures are only printed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The port is looked up at send time, so each packet uses the current
                    // ServerAddress value.
                    DatagramPacket dp = new DatagramPacket(seq, seq.length, ip, ServerAddress.getInstance().getPushServiceServerPort());
                    LogUtil.d(TAG, "send msg start!");
                    try {
                        LogUtil.d(TAG, ip.getHostAddress());
                        datagramSocket.send(dp);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
    
    public void stopReceiveMonitor() {
    }
    
    public void addOnMessageReceiveListener(OnMessageReceiveListener listener) {
    }
    
    public void removeOnMessageReceiveListener(OnMessageReceiveListener listener) {
    }
    
    public void clearAllMessageReceiveListener() {
    }
}
