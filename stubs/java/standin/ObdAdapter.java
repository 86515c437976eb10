// Stand-in for the car's OBD-II Wi-Fi adapter (an ELM327, a device): a TCP server on
// 127.0.0.1:35000 that answers the ELM327 commands the app sends. Each connection replays the drive
// in stubs/obd/drive.txt, one sample per 010C0D (rpm and speed) poll.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class ObdAdapter {
    private static ServerSocket server;

    /** Starts listening once; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (server != null) return;
        List<int[]> drive = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("standin.obd", "stubs/obd/drive.txt")))) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] sample = line.trim().split("\\s+");
            drive.add(new int[]{Integer.parseInt(sample[0]), Integer.parseInt(sample[1])});
        }
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 35000));
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket car = server.accept();
                    Thread session = new Thread(() -> serve(car, drive), "obd-session");
                    session.setDaemon(true);
                    session.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "obd-adapter");
        accept.setDaemon(true);
        accept.start();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("OBD-II adapter stand-in on 127.0.0.1:35000");
        Thread.currentThread().join();
    }

    private static void serve(Socket car, List<int[]> drive) {
        boolean echo = true;
        int next = 0;
        try (Socket s = car; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            StringBuilder command = new StringBuilder();
            int c;
            while ((c = in.read()) != -1) {
                if (c != '\r') {
                    if (c != '\n' && c != ' ') command.append((char) c);
                    continue;
                }
                String cmd = command.toString().toUpperCase();
                command.setLength(0);
                String answer;
                if (cmd.equals("ATZ")) {
                    echo = true;
                    answer = "\r\rELM327 v1.5";
                } else if (cmd.startsWith("ATE")) {
                    echo = cmd.equals("ATE1");
                    answer = "OK";
                } else if (cmd.startsWith("AT")) {
                    answer = "OK";
                } else if (cmd.equals("010C0D")) {
                    int[] sample = drive.get(Math.min(next++, drive.size() - 1));
                    int rpm = sample[0] * 4;
                    answer = String.format("41 0C %02X %02X 0D %02X ", rpm >> 8, rpm & 0xFF, sample[1]);
                } else {
                    // Any other request, even a single PID such as 010D, gets "?" here, whereas an
                    // ELM327 sends valid OBD requests on to the car and returns its answer.
                    answer = "?";
                }
                out.write(((echo ? cmd + "\r" : "") + answer + "\r\r>").getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
        } catch (IOException e) {
            // the app closed the connection
        }
    }
}
