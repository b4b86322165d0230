/*
 * Stand-in for the game's entry server and game server (absent here): a plain server for the client
 * library stand-in com.oblarix.proud (messages in com.oblarix.proud.MessageType), on 127.0.0.1 only.
 *
 * Start: java -cp <classes> standin.GameServer <entry port> <game port>   (0 = a free one; prints both)
 * In-process (tests): int port = GameServer.startEntry(0) / GameServer.startGame(0); records(port); stop(port).
 *
 * Join: the entry server accepts only the entry client's protocol version a5089b6e-5c97-4c99-a193-1a7855637253,
 * the game server only the game client's a5089b70-5c97-4c99-a193-1a7855637253; any other is refused and the
 * connection closed. A joined client gets a host ID (2, 3, ... on each server), the server's instance Guid, the
 * server's half of the session key (com.oblarix.proud.SessionKey) and the server's UDP port.
 * SendEntryMSG / SendGameMSG: answered with the same call, the same cmd and the request's bytes in reverse
 * order, encrypted when the request arrived encrypted. Each is recorded as "<cmd> secure" or "<cmd> plain".
 * Refusals are recorded as "refused <protocol version>".
 * Game server only: every client is put in one P2P group (ID 100); members are told of each other with a
 * fresh magic number per pair, and of a member's leave. Server side of hole punching: a UDP ServerHolepunch
 * is answered with a ServerHolepunchAck carrying the address it came from; a NotifyHolepunchSuccess (TCP)
 * stores the sender's UDP addresses (internal, and as the server saw it); once both clients of a pair
 * reported about each other, each gets the start of peer hole punching with the other's addresses.
 * NotifyP2PHolepunchSuccess is recorded as "NotifyP2PHolepunchSuccess <A> <B>". Peer calls (Relay) are
 * passed on to the peer, re-encrypted with the peer's key when encrypted.
 */
package standin;

import com.oblarix.proud.FilterTag;
import com.oblarix.proud.Guid;
import com.oblarix.proud.Message;
import com.oblarix.proud.MessageType;
import com.oblarix.proud.SessionKey;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class GameServer {
    private static final Guid ENTRY_VERSION = new Guid("a5089b6e-5c97-4c99-a193-1a7855637253");
    private static final Guid GAME_VERSION = new Guid("a5089b70-5c97-4c99-a193-1a7855637253");
    /** RMI IDs, the same as the client's RMI classes and library. */
    private static final int RMI_SEND_ENTRY_MSG = 1001;
    private static final int RMI_SEND_GAME_MSG = 2001;
    private static final int RMI_NOTIFY_P2P_HOLEPUNCH_SUCCESS = 64001;
    private static final int SERVER_HOST_ID = 1;
    private static final int GROUP_ID = 100;
    private static final Map<Integer, GameServer> SERVERS = Collections.synchronizedMap(new LinkedHashMap<Integer, GameServer>());

    private final boolean game;
    private final Guid protocolVersion;
    private final int rmiId;
    private final ServerSocket tcp;
    private final DatagramSocket udp;
    private final Guid instanceGuid = Guid.randomGuid();
    private final List<String> records = Collections.synchronizedList(new ArrayList<String>());
    /** Joined clients by host ID; guarded by this. */
    private final Map<Integer, Client> clients = new LinkedHashMap<Integer, Client>();
    /** "A>B" once A reported its server hole punch for peer B; guarded by this. */
    private final Set<String> reported = new HashSet<String>();
    private int nextHostID = 2;

    /** One connected client; send may be called from any thread. */
    private final class Client {
        final Socket socket;
        final DataOutputStream out;
        final SessionKey key = new SessionKey();
        int hostID;
        InetSocketAddress udpInternal;
        InetSocketAddress udpExternal;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        synchronized void send(Message msg) {
            byte[] bytes = msg.toByteArray();
            try {
                out.writeInt(bytes.length);
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                close(socket);
            }
        }
    }

    private GameServer(boolean game, int port) throws IOException {
        this.game = game;
        this.protocolVersion = game ? GAME_VERSION : ENTRY_VERSION;
        this.rmiId = game ? RMI_SEND_GAME_MSG : RMI_SEND_ENTRY_MSG;
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        tcp = new ServerSocket(port, 50, loopback);
        udp = new DatagramSocket(new InetSocketAddress(loopback, 0));
    }

    public static void main(String[] args) throws Exception {
        int entry = startEntry(Integer.parseInt(args[0]));
        int game = startGame(Integer.parseInt(args[1]));
        System.out.println("entry server on 127.0.0.1:" + entry + ", game server on 127.0.0.1:" + game);
        while (true) {
            Thread.sleep(60000);
        }
    }

    /** Starts an entry server on port (0 = a free one) and returns the port. */
    public static int startEntry(int port) throws IOException {
        return start(false, port);
    }

    /** Starts a game server on port (0 = a free one) and returns the port. */
    public static int startGame(int port) throws IOException {
        return start(true, port);
    }

    /** What the server on port recorded so far (see the header). */
    public static List<String> records(int port) {
        GameServer server = SERVERS.get(port);
        synchronized (server.records) {
            return new ArrayList<String>(server.records);
        }
    }

    /** Stops the server on port and closes its connections. */
    public static void stop(int port) {
        GameServer server = SERVERS.remove(port);
        if (server != null) {
            close(server.tcp);
            server.udp.close();
            synchronized (server) {
                for (Client client : server.clients.values()) {
                    close(client.socket);
                }
            }
        }
    }

    private static int start(boolean game, int port) throws IOException {
        final GameServer server = new GameServer(game, port);
        SERVERS.put(server.tcp.getLocalPort(), server);
        daemon(new Runnable() {
            public void run() {
                server.accept();
            }
        });
        daemon(new Runnable() {
            public void run() {
                server.serveUdp();
            }
        });
        return server.tcp.getLocalPort();
    }

    private void accept() {
        while (!tcp.isClosed()) {
            try {
                final Client client = new Client(tcp.accept());
                daemon(new Runnable() {
                    public void run() {
                        serve(client);
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Client client) {
        try {
            DataInputStream in = new DataInputStream(client.socket.getInputStream());
            if (!join(client, read(in))) {
                return;
            }
            while (true) {
                Message msg = read(in);
                switch (msg.readMessageType()) {
                    case KeepAlive:
                        Message keepAlive = new Message();
                        keepAlive.write(MessageType.KeepAlive);
                        client.send(keepAlive);
                        break;
                    case Rmi:
                        call(client, msg);
                        break;
                    case Relay:
                        relay(client, msg);
                        break;
                    case PeerUdp_NotifyHolepunchSuccess:
                        holepunched(client, msg);
                        break;
                    default:
                        break;
                }
            }
        } catch (IOException | RuntimeException | GeneralSecurityException e) {
            leave(client);
        }
    }

    private static Message read(DataInputStream in) throws IOException {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return new Message(bytes);
    }

    /** Answers the join; false when it was refused (the connection is then closed). */
    private boolean join(Client client, Message msg) throws GeneralSecurityException {
        Guid version = new Guid();
        if (msg.readMessageType() != MessageType.JoinRequest || !msg.read(version)) {
            close(client.socket);
            return false;
        }
        Message reply = new Message();
        reply.write(MessageType.JoinReply);
        if (!version.equals(protocolVersion)) {
            records.add("refused " + version);
            reply.write(0);
            client.send(reply);
            close(client.socket);
            return false;
        }
        client.key.agree(msg.readBytes());
        synchronized (this) {
            client.hostID = nextHostID++;
            reply.write(1);
            reply.write(client.hostID);
            reply.write(instanceGuid);
            reply.write(client.key.publicKey());
            reply.write(udp.getLocalPort());
            client.send(reply);
            clients.put(client.hostID, client);
            if (game) {
                for (Client other : clients.values()) {
                    if (other != client) {
                        Guid magicNumber = Guid.randomGuid();
                        client.send(member(MessageType.P2PMemberJoin, other.hostID, magicNumber));
                        other.send(member(MessageType.P2PMemberJoin, client.hostID, magicNumber));
                    }
                }
            }
        }
        return true;
    }

    private Message member(MessageType type, int hostID, Guid magicNumber) {
        Message msg = new Message();
        msg.write(type);
        msg.write(GROUP_ID);
        msg.write(hostID);
        msg.write(clients.size());
        if (magicNumber != null) {
            msg.write(magicNumber);
        }
        return msg;
    }

    private synchronized void leave(Client client) {
        close(client.socket);
        if (clients.remove(client.hostID) != null && game) {
            for (Client other : clients.values()) {
                other.send(member(MessageType.P2PMemberLeave, client.hostID, null));
            }
        }
    }

    /** An RMI to the server: the encrypted flag, then the call's bytes (sealed when encrypted). */
    private void call(Client client, Message msg) throws GeneralSecurityException {
        boolean secure = msg.readInt() != 0;
        byte[] bytes = msg.readBytes();
        Message call = new Message(secure ? client.key.decrypt(bytes) : bytes);
        int id = call.readInt();
        if (id == rmiId) {
            String cmd = call.readString();
            byte[] data = call.readBytes();
            records.add(cmd + (secure ? " secure" : " plain"));
            byte[] answer = new byte[data.length];
            for (int i = 0; i < data.length; i++) {
                answer[i] = data[data.length - 1 - i];
            }
            Message reply = new Message();
            reply.write(rmiId);
            reply.write(cmd);
            reply.write(answer);
            Message out = new Message();
            out.write(MessageType.Rmi);
            out.write(secure ? 1 : 0);
            out.write(secure ? client.key.encrypt(reply.toByteArray()) : reply.toByteArray());
            client.send(out);
        } else if (id == RMI_NOTIFY_P2P_HOLEPUNCH_SUCCESS) {
            records.add("NotifyP2PHolepunchSuccess " + call.readInt() + " " + call.readInt());
        }
    }

    /** A call for a peer: passed on with the sender's host ID. */
    private void relay(Client client, Message msg) throws GeneralSecurityException {
        int peerID = msg.readInt();
        boolean secure = msg.readInt() != 0;
        byte[] bytes = msg.readBytes();
        Client peer;
        synchronized (this) {
            peer = clients.get(peerID);
        }
        if (peer == null) {
            return;
        }
        Message out = new Message();
        out.write(MessageType.Relay);
        out.write(client.hostID);
        out.write(secure ? 1 : 0);
        out.write(secure ? peer.key.encrypt(client.key.decrypt(bytes)) : bytes);
        peer.send(out);
    }

    private synchronized void holepunched(Client client, Message msg) {
        client.udpInternal = msg.readInetSocketAddress();
        client.udpExternal = msg.readInetSocketAddress();
        int peerID = msg.readInt();
        reported.add(client.hostID + ">" + peerID);
        Client peer = clients.get(peerID);
        if (peer != null && reported.contains(peerID + ">" + client.hostID)) {
            client.send(startPeerHolepunch(peer));
            peer.send(startPeerHolepunch(client));
        }
    }

    private static Message startPeerHolepunch(Client peer) {
        Message msg = new Message();
        msg.write(MessageType.StartPeerHolepunch);
        msg.write(peer.hostID);
        msg.write(peer.udpExternal);
        msg.write(peer.udpInternal);
        return msg;
    }

    /** Server hole punch: a datagram is the filter tag, then the message; answered to where it came from. */
    private void serveUdp() {
        byte[] buf = new byte[2048];
        while (!udp.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                udp.receive(packet);
                Message msg = new Message(Arrays.copyOf(buf, packet.getLength()));
                int tag = msg.readInt();
                int sender = tag >>> 16;
                boolean known;
                synchronized (this) {
                    known = clients.containsKey(sender);
                }
                if ((tag & 0xFFFF) != SERVER_HOST_ID || !known
                        || msg.readMessageType() != MessageType.PeerUdp_ServerHolepunch) {
                    continue;
                }
                Guid magicNumber = new Guid();
                msg.read(magicNumber);
                int peerID = msg.readInt();
                Message ack = new Message();
                ack.write(FilterTag.createFilterTag(SERVER_HOST_ID, sender));
                ack.write(MessageType.PeerUdp_ServerHolepunchAck);
                ack.write(magicNumber);
                ack.write((InetSocketAddress) packet.getSocketAddress());
                ack.write(peerID);
                byte[] bytes = ack.toByteArray();
                udp.send(new DatagramPacket(bytes, bytes.length, packet.getSocketAddress()));
            } catch (IOException e) {
                if (udp.isClosed()) {
                    return;
                }
            } catch (RuntimeException e) {
                // an unreadable datagram is dropped
            }
        }
    }

    private static void close(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            // closed anyway
        }
    }

    private static void daemon(Runnable body) {
        Thread thread = new Thread(body, "GameServer");
        thread.setDaemon(true);
        thread.start();
    }
}
