package stubs.gesture;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.obleno.sdk.alert.gesture.shake.payload.SampleBatch;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the gesture-recognizer service, which can't be had here: a WebSocket server on
 * the loopback address (Java-WebSocket) at the port its caller gives (0: any free port), which
 * the SDK's WebSocketShakeDetector reaches through the service-endpoint-url of its shake detector
 * settings. Each connection's first message is the device information; every later one is a
 * SampleBatch of motion readings. When a batch holds MIN_READINGS readings stronger than
 * THRESHOLD m/s², the service answers "ShakeDetected", and counts it.
 */
public final class GestureServiceStandIn extends WebSocketServer {
    private static final float THRESHOLD = 15;
    private static final int MIN_READINGS = 3;
    private final CountDownLatch started = new CountDownLatch(1);
    private final AtomicInteger shakes = new AtomicInteger();

    private GestureServiceStandIn(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    public static GestureServiceStandIn start(int port) throws InterruptedException {
        GestureServiceStandIn service = new GestureServiceStandIn(port);
        service.start();
        service.started.await();
        return service;
    }

    /** "ws://127.0.0.1:PORT/". */
    public String getUrl() {
        return "ws://127.0.0.1:" + getPort() + "/";
    }

    /** How many shakes the service has recognised. */
    public int shakes() {
        return shakes.get();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket connection, ClientHandshake handshake) {
        connection.setAttachment(Boolean.FALSE);
    }

    @Override
    public void onMessage(WebSocket connection, ByteBuffer message) {
        if (connection.getAttachment() == Boolean.FALSE) {
            // the device information
            connection.setAttachment(Boolean.TRUE);
            return;
        }
        byte[] bytes = new byte[message.remaining()];
        message.get(bytes);
        try {
            int strong = 0;
            for (SampleBatch.SensorSample sample : MessageNano.mergeFrom(new SampleBatch(), bytes).samples) {
                if (sample.x * sample.x + sample.y * sample.y + sample.z * sample.z > THRESHOLD * THRESHOLD) {
                    strong++;
                }
            }
            if (strong >= MIN_READINGS) {
                shakes.incrementAndGet();
                connection.send("ShakeDetected");
            }
        } catch (InvalidProtocolBufferNanoException e) {
            connection.close(1003, "not a sample batch");
        }
    }

    @Override
    public void onMessage(WebSocket connection, String message) {
        connection.close(1003, "binary messages only");
    }

    @Override
    public void onClose(WebSocket connection, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket connection, Exception e) {
        started.countDown();
    }
}
