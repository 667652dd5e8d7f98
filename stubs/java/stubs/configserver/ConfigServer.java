// Stand-in for the VOGO configuration server that a listening player hears: it sends the JSON file
// it is given, as one UDP datagram every period, to <player IP>:<port>, where the engine stand-in
// (stubs/native/vogolive.c) listens in every state but Stopped on the IP given to setListeningIP.
// The engine takes the JSON as its configuration (ConfigChanged, then ChannelsChanged); a JSON
// with a "text" key is taken as a subtitle, one with a "displayAsked" key as a document request.
// Plain JDK, so it runs outside the app too:
//   java -cp <build dir>/classes stubs.configserver.ConfigServer <config.json> [ip 127.0.0.1] [port 47010] [period ms 1000]
package stubs.configserver;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ConfigServer implements Runnable {
    /** The port the engine stand-in listens on (CONFIG_PORT in vogolive.c). */
    public static final int DEFAULT_PORT = 47010;

    private final DatagramPacket packet;
    private final int periodMs;
    private final DatagramSocket socket;
    private final Thread thread;

    public ConfigServer(byte[] json, String playerIp, int port, int periodMs) throws IOException {
        packet = new DatagramPacket(json, json.length, InetAddress.getByName(playerIp), port);
        this.periodMs = periodMs;
        socket = new DatagramSocket();
        thread = new Thread(this, "ConfigServer");
        thread.setDaemon(true);
    }

    public static void main(String[] args) throws Exception {
        byte[] json = Files.readAllBytes(Paths.get(args[0]));
        String ip = args.length > 1 ? args[1] : "127.0.0.1";
        int port = args.length > 2 ? Integer.parseInt(args[2]) : DEFAULT_PORT;
        int period = args.length > 3 ? Integer.parseInt(args[3]) : 1000;
        System.out.println("Sending " + args[0] + " to " + ip + ":" + port + " every " + period + " ms");
        new ConfigServer(json, ip, port, period).run();
    }

    public ConfigServer start() {
        thread.start();
        return this;
    }

    public void stop() throws InterruptedException {
        socket.close();
        thread.interrupt();
        thread.join();
    }

    @Override
    public void run() {
        try {
            while (!socket.isClosed()) {
                socket.send(packet);
                Thread.sleep(periodMs);
            }
        } catch (IOException | InterruptedException e) {
            // closed by stop()
        }
    }
}
