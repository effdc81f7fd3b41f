package camera;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the camera's Wi-Fi side (see README): a small HTTP server on 127.0.0.1 that answers
 * the commands the app sends, with a folder of files as the camera's memory card. The app's
 * requests for the camera's fixed address reach it through the JVM's proxy settings
 * (http.proxyHost, http.proxyPort), so it reads the absolute URL of each request line.
 *
 *     java -cp target/classes camera.CameraServer folder [port] [card size in MB]
 */
public class CameraServer {
    /** The folder's files stand on the card as A:\CARDV\MOVIE\name, asked for as /CARDV/MOVIE/name. */
    private static final String CARD_FOLDER = "/CARDV/MOVIE/";

    private final File folder;
    private final long totalMB;
    private boolean recording = false;
    private ServerSocket server;

    public CameraServer(File folder, long totalMB) {
        this.folder = folder;
        this.totalMB = totalMB;
    }

    /** Starts serving on the port (0: a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try (Socket socket = server.accept()) {
                        handle(new BufferedInputStream(socket.getInputStream()), socket.getOutputStream());
                    } catch (Exception e) {
                        if (!server.isClosed()) e.printStackTrace();
                    }
                }
            }
        }, "camera").start();
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    /** One request a connection; the request line may hold "http://host?query", with no path. */
    private void handle(InputStream in, OutputStream out) throws Exception {
        String[] request = line(in).split(" ");
        Map<String, String> headers = new HashMap<>();
        for (String header = line(in); !header.isEmpty(); header = line(in)) {
            String[] item = header.split(":", 2);
            headers.put(item[0].trim().toLowerCase(), item.length > 1 ? item[1].trim() : "");
        }
        URI uri = new URI(request[1]);
        Map<String, String> query = new HashMap<>();
        if (uri.getQuery() != null) {
            for (String pair : uri.getQuery().split("&")) {
                String[] item = pair.split("=", 2);
                query.put(item[0], item.length > 1 ? item[1] : "");
            }
        }
        if ("1".equals(query.get("custom"))) {
            command(out, query.get("cmd"), query.get("par"));
        } else if (uri.getPath().startsWith(CARD_FOLDER)) {
            File file = new File(folder, uri.getPath().substring(CARD_FOLDER.length()));
            if (!file.isFile()) {
                send(out, 404, null, new byte[0]);
            } else if ("1".equals(query.get("del"))) {
                reply(out, function(4003, file.delete() ? 0 : -1, null));
            } else {
                file(out, file, headers.get("range"));
            }
        } else {
            send(out, 404, null, new byte[0]);
        }
    }

    private void command(OutputStream out, String cmd, String par) throws IOException {
        if ("2016".equals(cmd)) {
            reply(out, function(2016, 0, recording ? "1" : "0"));
        } else if ("2001".equals(cmd)) {
            recording = "1".equals(par);
            reply(out, function(2001, 0, null));
        } else if ("3015".equals(cmd)) {
            reply(out, fileList());
        } else if ("6003".equals(cmd)) {
            long used = 0;
            for (File file : files()) used += file.length();
            // a file takes at least a whole megabyte of the card
            long usedMB = (used + (1 << 20) - 1) >> 20;
            reply(out, "<STARBURST>\n<CMD>6003</CMD>\n<TOTAL>" + totalMB + "</TOTAL>\n<USED>" + usedMB
                    + "</USED>\n<REMAIN>" + Math.max(0, totalMB - usedMB) + "</REMAIN>\n<LOCK>0</LOCK>\n<LOCKSIZE>0</LOCKSIZE>\n</STARBURST>\n");
        } else {
            send(out, 404, null, new byte[0]);
        }
    }

    private String function(int cmd, int status, String value) {
        return "<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>" + status + "</Status>\n"
                + (value != null ? "<Value>" + value + "</Value>\n" : "") + "</Function>\n";
    }

    private String fileList() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        StringBuilder list = new StringBuilder("<LIST>\n");
        for (File file : files()) {
            list.append("<ALLFile><File>\n<NAME>").append(file.getName()).append("</NAME>\n")
                    .append("<FPATH>A:\\CARDV\\MOVIE\\").append(file.getName()).append("</FPATH>\n")
                    .append("<SIZE>").append((int) file.length()).append("</SIZE>\n")
                    .append("<TIMECODE>").append(file.lastModified() / 1000).append("</TIMECODE>\n")
                    .append("<TIME>").append(format.format(new Date(file.lastModified()))).append("</TIME>\n")
                    .append("<ATTR>32</ATTR>\n</File>\n</ALLFile>\n");
        }
        return list.append("</LIST>\n").toString();
    }

    /** The file's bytes, or with "Range: bytes=a-b" the part asked for. */
    private void file(OutputStream out, File file, String range) throws IOException {
        long length = file.length();
        long first = 0, last = length - 1;
        String contentRange = null;
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", 2);
            first = Long.parseLong(bounds[0].trim());
            if (bounds.length > 1 && !bounds[1].trim().isEmpty())
                last = Math.min(last, Long.parseLong(bounds[1].trim()));
            if (first > last) {
                send(out, 416, "Content-Range: bytes */" + length, new byte[0]);
                return;
            }
            contentRange = "Content-Range: bytes " + first + "-" + last + "/" + length;
        }
        byte[] body = new byte[(int) (last - first + 1)];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(first);
            in.readFully(body);
        }
        send(out, contentRange != null ? 206 : 200, contentRange, body);
    }

    private File[] files() {
        File[] files = folder.listFiles(File::isFile);
        if (files == null) return new File[0];
        Arrays.sort(files);
        return files;
    }

    private void reply(OutputStream out, String xml) throws IOException {
        send(out, 200, "Content-Type: text/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" + xml).getBytes(StandardCharsets.UTF_8));
    }

    private void send(OutputStream out, int code, String header, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + code + (code < 300 ? " OK" : " Error") + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n" + (header != null ? header + "\r\n" : "") + "\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') line.write(c);
        }
        return line.toString("US-ASCII");
    }

    public static void main(String[] args) throws IOException {
        CameraServer camera = new CameraServer(new File(args[0]), args.length > 2 ? Long.parseLong(args[2]) : 32768);
        int port = camera.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Camera stand-in serving " + args[0] + " on 127.0.0.1:" + port);
    }
}
