// Stand-in for the game's server: the TCP push socket (one JSON object per write, login reply, pings, pushed messages).
package com.obmemex.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BiPredicate;

class PushSocket {
    /** Writes are kept apart so that each reaches the client in a read of its own. */
    private static final long WRITE_GAP_MS = 150;
    private static final long PING_EVERY_S = 10;

    private final ServerSocket serverSocket;
    private final BiPredicate<String, String> tokenCheck;
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private final Map<String, JSONObject> deviceData = new ConcurrentHashMap<>();
    private final Map<String, Integer> pingReplies = new ConcurrentHashMap<>();
    private final ScheduledExecutorService pinger;
    private volatile boolean running = true;

    private static class Client {
        final Socket socket;
        volatile String uid;
        volatile boolean loggedIn;
        private long lastWrite;

        Client(Socket socket) {
            this.socket = socket;
        }

        boolean send(String json) {
            return write(json + "\r\n");
        }

        synchronized boolean write(String text) {
            try {
                long wait = lastWrite + WRITE_GAP_MS - System.currentTimeMillis();
                if (wait > 0) {
                    Thread.sleep(wait);
                }
                OutputStream os = socket.getOutputStream();
                os.write(text.getBytes(StandardCharsets.UTF_8));
                os.flush();
                lastWrite = System.currentTimeMillis();
                return true;
            } catch (IOException | InterruptedException e) {
                return false;
            }
        }
    }

    PushSocket(BiPredicate<String, String> tokenCheck) throws IOException {
        this.tokenCheck = tokenCheck;
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "push-accept");
        accept.setDaemon(true);
        accept.start();
        pinger = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "push-ping");
            t.setDaemon(true);
            return t;
        });
        pinger.scheduleAtFixedRate(this::pingAll, PING_EVERY_S, PING_EVERY_S, TimeUnit.SECONDS);
    }

    int port() {
        return serverSocket.getLocalPort();
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = serverSocket.accept();
                s.setTcpNoDelay(true);
                Client c = new Client(s);
                clients.add(c);
                Thread reader = new Thread(() -> readLoop(c), "push-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                if (running) {
                    GameServer.log("push accept failed: " + e);
                }
            }
        }
    }

    private void readLoop(Client c) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(c.socket.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                JSONObject msg;
                try {
                    msg = JSON.parseObject(line);
                } catch (Exception e) {
                    GameServer.log("push: unreadable message " + line);
                    continue;
                }
                String type = msg.getString("type");
                if ("login".equals(type)) {
                    JSONObject data = msg.getJSONObject("data");
                    String uid = data == null ? null : data.getString("uid");
                    String token = data == null ? null : data.getString("token");
                    boolean ok = tokenCheck.test(uid, token);
                    c.uid = uid;
                    c.loggedIn = ok;
                    GameServer.log("push login uid=" + uid + (ok ? " accepted" : " refused"));
                    JSONObject reply = new JSONObject(true);
                    reply.put("type", "login");
                    reply.put("code", ok ? 1 : 0);
                    c.send(reply.toJSONString());
                } else if ("data".equals(type)) {
                    JSONObject data = msg.getJSONObject("data");
                    if (c.uid != null && data != null) {
                        deviceData.put(c.uid, data);
                    }
                    GameServer.log("push data uid=" + c.uid + " " + data);
                } else if ("ping".equals(type) && c.uid != null) {
                    pingReplies.merge(c.uid, 1, Integer::sum);
                }
            }
        } catch (IOException e) {
            // client gone
        } finally {
            clients.remove(c);
            try {
                c.socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void pingAll() {
        for (Client c : clients) {
            c.send("{\"type\":\"ping\"}");
        }
    }

    /** Sends one object to every logged-in client of uid (every logged-in client when uid is null); returns how many got it. */
    int push(String uid, JSONObject message) {
        String json = message.toJSONString();
        int n = 0;
        for (Client c : clients) {
            if (c.loggedIn && (uid == null || uid.equals(c.uid)) && c.send(json)) {
                n++;
            }
        }
        GameServer.log("push to " + n + " client(s): " + json);
        return n;
    }

    /** Writes each part as it is (parts may join or split messages) to every logged-in client of uid; returns how many got them. */
    int pushRaw(String uid, String... parts) {
        int n = 0;
        for (Client c : clients) {
            if (c.loggedIn && uid.equals(c.uid)) {
                for (String part : parts) {
                    c.write(part);
                }
                n++;
            }
        }
        GameServer.log("push raw to " + n + " client(s): " + String.join(" | ", parts));
        return n;
    }

    List<String> loggedInUids() {
        List<String> uids = new ArrayList<>();
        for (Client c : clients) {
            if (c.loggedIn) {
                uids.add(c.uid);
            }
        }
        return uids;
    }

    int pingReplies(String uid) {
        return pingReplies.getOrDefault(uid, 0);
    }

    void stopPings() {
        pinger.shutdownNow();
    }

    JSONObject deviceData(String uid) {
        return deviceData.get(uid);
    }

    void stop() {
        running = false;
        pinger.shutdownNow();
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Client c : clients) {
            try {
                c.socket.close();
            } catch (IOException ignored) {
            }
        }
        clients.clear();
    }
}
