/*
 * Stand-in for the tracker's FTP server on port 2108 (Config.VOICE_FTP_HOST, util/FtpUtil, util/pFtpUtil):
 * voice clips, pictures, icons and payment receipts. A minimal FTP server on plain sockets, with the
 * commands commons-net's FTPClient sends for what the app does (log in, passive mode, binary type, change
 * or make a folder, store, list, size, retrieve, delete, quit). Any user and password are accepted; files
 * are kept in memory by file name, whatever the folder, so an upload can be downloaded back (and icons and
 * ads are served over HTTP by TrackerServer from the same map).
 */
package com.melvidor.gps365.stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Locale;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

final class FtpStandIn {
    private final Map<String, byte[]> files;
    /** Told the name of each file stored, so the server can list a clip or picture in the chat. */
    private final java.util.function.BiConsumer<String, byte[]> stored;

    FtpStandIn(Map<String, byte[]> files, java.util.function.BiConsumer<String, byte[]> stored) {
        this.files = files;
        this.stored = stored;
    }

    void start(int port) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        TrackerServer.daemon("ftp-stand-in").newThread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    TrackerServer.daemon("ftp-stand-in-session").newThread(() -> session(s)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
    }

    private void session(Socket socket) {
        String cwd = "/";
        ServerSocket pasv = null;
        try (Socket c = socket;
             BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), UTF_8));
             Writer out = new OutputStreamWriter(c.getOutputStream(), UTF_8)) {
            c.setSoTimeout(60000);
            reply(out, "220 tracker FTP stand-in");
            for (String line; (line = in.readLine()) != null; ) {
                int sp = line.indexOf(' ');
                String cmd = (sp < 0 ? line : line.substring(0, sp)).toUpperCase(Locale.ROOT);
                String arg = sp < 0 ? "" : line.substring(sp + 1).trim();
                String name = arg.startsWith("-") ? "" : arg.substring(arg.lastIndexOf('/') + 1);
                switch (cmd) {
                    case "USER": reply(out, "331 Password required"); break;
                    case "PASS": reply(out, "230 Logged in"); break;
                    case "SYST": reply(out, "215 UNIX Type: L8"); break;
                    case "FEAT": reply(out, "211-Features:\r\n SIZE\r\n PASV\r\n211 End"); break;
                    case "OPTS": case "TYPE": case "MODE": case "STRU": case "NOOP": reply(out, "200 OK"); break;
                    case "PWD": case "XPWD": reply(out, "257 \"" + cwd + "\" is the current folder"); break;
                    case "CWD": case "XCWD":
                        cwd = arg.startsWith("/") ? arg : (cwd.endsWith("/") ? cwd : cwd + "/") + arg;
                        reply(out, "250 OK");
                        break;
                    case "CDUP": cwd = "/"; reply(out, "250 OK"); break;
                    case "MKD": case "XMKD": reply(out, "257 \"" + arg + "\" created"); break;
                    case "SIZE": reply(out, files.containsKey(name) ? "213 " + files.get(name).length : "550 No such file"); break;
                    case "DELE": reply(out, files.remove(name) != null ? "250 Deleted" : "550 No such file"); break;
                    case "PASV": case "EPSV":
                        if (pasv != null) {
                            pasv.close();
                        }
                        pasv = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
                        pasv.setSoTimeout(10000);
                        int p = pasv.getLocalPort();
                        reply(out, cmd.equals("PASV") ? "227 Entering Passive Mode (127,0,0,1," + (p >> 8) + "," + (p & 255) + ")"
                                : "229 Entering Extended Passive Mode (|||" + p + "|)");
                        break;
                    case "RETR": case "STOR": case "LIST": case "NLST":
                        if (cmd.equals("RETR") && !files.containsKey(name)) {
                            reply(out, "550 No such file");
                        } else if (pasv == null) {
                            reply(out, "425 Use PASV first");
                        } else {
                            reply(out, "150 Opening data connection");
                            try (ServerSocket ps = pasv; Socket d = ps.accept()) {
                                transfer(cmd, name, d);
                            }
                            pasv = null;
                            reply(out, "226 Transfer complete");
                        }
                        break;
                    case "QUIT": reply(out, "221 Bye"); return;
                    default: reply(out, "502 Not implemented");
                }
            }
        } catch (IOException ignored) {
        } finally {
            try {
                if (pasv != null) {
                    pasv.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    private void transfer(String cmd, String name, Socket d) throws IOException {
        if (cmd.equals("STOR")) {
            byte[] body = d.getInputStream().readAllBytes();
            files.put(name, body);
            stored.accept(name, body);
            return;
        }
        OutputStream o = d.getOutputStream();
        if (cmd.equals("RETR")) {
            o.write(files.get(name));
        } else {
            for (Map.Entry<String, byte[]> e : files.entrySet()) {
                if (name.isEmpty() || e.getKey().equals(name)) {
                    String entry = cmd.equals("NLST") ? "" : "-rw-r--r--   1 ftp      ftp      " + e.getValue().length + " Jan 01  2024 ";
                    o.write((entry + e.getKey() + "\r\n").getBytes(UTF_8));
                }
            }
        }
        o.flush();
    }

    private static void reply(Writer out, String line) throws IOException {
        out.write(line + "\r\n");
        out.flush();
    }
}
