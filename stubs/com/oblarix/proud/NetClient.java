/*
 * Stand-in for the network client library com.oblarix.proud (absent here): a small working client
 * written from its callers (PN_EntryClient, PN_GameClient, P2PConnectionTrialContext). The server it
 * talks to is standin.GameServer; MessageType describes the messages.
 *
 * connect opens TCP to the server at once and sends the join (protocol version Guid and a public key for
 * the session key); the server answers with this client's host ID or a refusal. Two threads of this class
 * only receive (TCP and UDP) and queue what arrived; frameMove, on the caller's thread, handles it all:
 * join result, leave, received RMI to the attached stubs, P2P group members and hole punching.
 * The TCP reader sends a keep-alive every third of the timeout; nothing received for the whole timeout
 * (setDefaultTimeoutTimeSec) ends the join or the connection with TimeOut.
 */
package com.oblarix.proud;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class NetClient {
    /** Host ID of the server. */
    static final int HostID_Server = 1;
    /** Priority of hole-punch datagrams (this stand-in sends every datagram at once). */
    static final int MessagePriority_Holepunch = 0;
    private static final int READ_POLL_MS = 200;

    boolean enableLog = false;
    final NetSettings settings = new NetSettings();
    final Guid serverInstanceGuid = new Guid();
    final C2CProxy c2cProxy = new C2CProxy();
    final C2SProxy c2sProxy = new C2SProxy();
    ToServerUdp toServerUdp_fallbackable;
    TcpLayer toServerTcpLayer;
    /** Seconds a hole-punch trial may take. */
    double p2pConnectionTrialEndTime = 30;
    /** Seconds between two peer hole-punch rounds. */
    double p2pHolepunchInterval = 0.3;

    private INetClientEvent eventSink;
    private final List<RmiStub> stubs = new ArrayList<RmiStub>();
    private final Map<Integer, RemotePeer> peers = new ConcurrentHashMap<Integer, RemotePeer>();
    private final ConcurrentLinkedQueue<Incoming> received = new ConcurrentLinkedQueue<Incoming>();
    private long timeoutMs = 10000;
    private Socket socket;
    private UdpSocket udpSocket;
    private SessionKey sessionKey;
    private volatile boolean joined;
    private volatile boolean closed;
    private boolean left;
    private int localHostID;
    private final long startNanos = System.nanoTime();
    private long lastFrameMoveNanos = startNanos;
    private double elapsedTime;

    /** One arrival: a TCP message, a UDP datagram (from is set) or the end of the connection (leave is set). */
    private static final class Incoming {
        final byte[] data;
        final InetSocketAddress from;
        final ErrorInfo leave;

        Incoming(byte[] data, InetSocketAddress from, ErrorInfo leave) {
            this.data = data;
            this.from = from;
            this.leave = leave;
        }
    }

    public NetClient() {
        c2cProxy.core = this;
        c2sProxy.core = this;
        stubs.add(new C2CStub(this));
    }

    public void setEventSink(INetClientEvent eventSink) {
        this.eventSink = eventSink;
    }

    public void attachProxy(RmiProxy proxy) {
        proxy.core = this;
    }

    public void attachStub(RmiStub stub) {
        stubs.add(stub);
    }

    public void setDefaultTimeoutTimeSec(double seconds) {
        timeoutMs = (long) (seconds * 1000);
    }

    /**
     * Opens TCP to param's server (bounded by the timeout) and sends the join; false at once when the
     * connection can't be made. The join's result comes through frameMove.
     */
    public boolean connect(NetConnectionParam param) {
        if (socket != null || closed) {
            return false;
        }
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(param.serverIP, param.serverPort), (int) timeoutMs);
            socket.setTcpNoDelay(true);
            socket.setSoTimeout(READ_POLL_MS);
            udpSocket = new UdpSocket(socket.getLocalAddress());
            toServerTcpLayer = new TcpLayer(socket.getOutputStream());
        } catch (IOException | IllegalArgumentException e) {
            close();
            received.add(new Incoming(null, null, ErrorInfo.of(ErrorType.TCPConnectFailure, e.toString())));
            return false;
        }
        sessionKey = new SessionKey();
        Message join = new Message();
        join.write(MessageType.JoinRequest);
        join.write(param.protocolVersion);
        join.write(sessionKey.publicKey());
        toServerTcpLayer.send(join.toByteArray());
        startDaemon(new Runnable() {
            public void run() {
                readTcp();
            }
        }, "NetClient TCP");
        startDaemon(new Runnable() {
            public void run() {
                readUdp();
            }
        }, "NetClient UDP");
        return true;
    }

    /** Closes the connection; onLeaveServer (DisconnectFromLocal) follows in frameMove. */
    public void disconnect() {
        if (close()) {
            received.add(new Incoming(null, null, ErrorInfo.of(ErrorType.DisconnectFromLocal, "")));
        }
    }

    /** True from the delivered join until the connection ends. */
    public boolean hasServerConnection() {
        return joined && !closed;
    }

    /**
     * Handles everything that arrived since the last call, then runs the hole-punch trials. The callers
     * pass null: nothing is given back.
     */
    public void frameMove(Object unused) {
        long now = System.nanoTime();
        elapsedTime = (now - lastFrameMoveNanos) / 1e9;
        lastFrameMoveNanos = now;
        Incoming in;
        while ((in = received.poll()) != null) {
            if (left) {
                continue;
            }
            if (in.leave != null) {
                leave(in.leave);
            } else if (in.from != null) {
                processUdp(in.data, in.from);
            } else {
                processTcp(in.data);
            }
        }
        for (RemotePeer peer : peers.values()) {
            P2PConnectionTrialContext trial = peer.p2pConnectionTrialContext;
            if (trial != null && !trial.heartbeat()) {
                peer.p2pConnectionTrialContext = null;
                eventSink.onWarning(ErrorInfo.of(ErrorType.TimeOut,
                        "P2P hole punching with host " + peer.getPeerHostID() + " gave up"));
            }
        }
    }

    int getLocalHostID() {
        return localHostID;
    }

    RemotePeer getPeerByHostID(int hostID) {
        return peers.get(hostID);
    }

    /** Seconds since this client was made. */
    double getAbsoluteTime() {
        return (System.nanoTime() - startNanos) / 1e9;
    }

    /** Seconds between the last two frameMove calls. */
    double getElapsedTime() {
        return elapsedTime;
    }

    void log(TraceID id, String text) {
        if (enableLog) {
            System.out.println("NetClient " + id + ": " + text);
        }
    }

    /** Sends an RMI (ID and arguments in rmi) to the server, or relayed through it to a peer. */
    boolean sendRmi(int remote, RmiContext rmiContext, Message rmi) {
        if (!hasServerConnection()) {
            return false;
        }
        boolean secure = rmiContext.encryptMode == EncryptMode.Secure;
        Message msg = new Message();
        if (remote == HostID_Server) {
            msg.write(MessageType.Rmi);
        } else {
            msg.write(MessageType.Relay);
            msg.write(remote);
        }
        msg.write(secure ? 1 : 0);
        try {
            msg.write(secure ? sessionKey.encrypt(rmi.toByteArray()) : rmi.toByteArray());
        } catch (GeneralSecurityException e) {
            return false;
        }
        return toServerTcpLayer.send(msg.toByteArray());
    }

    private void processTcp(byte[] data) {
        Message msg = new Message(data);
        try {
            switch (msg.readMessageType()) {
                case JoinReply:
                    processJoinReply(msg);
                    break;
                case Rmi:
                    processRmi(HostID_Server, msg);
                    break;
                case Relay:
                    processRmi(msg.readHostID(), msg);
                    break;
                case P2PMemberJoin: {
                    int groupID = msg.readInt();
                    int hostID = msg.readHostID();
                    int memberCount = msg.readInt();
                    RemotePeer peer = new RemotePeer(this, hostID, udpSocket);
                    msg.read(peer.magicNumber);
                    peer.p2pConnectionTrialContext = new P2PConnectionTrialContext(peer);
                    peers.put(hostID, peer);
                    eventSink.onP2PMemberJoin(hostID, groupID, memberCount, new ByteArray(new byte[0], 0));
                    break;
                }
                case P2PMemberLeave: {
                    int groupID = msg.readInt();
                    int hostID = msg.readHostID();
                    int memberCount = msg.readInt();
                    RemotePeer peer = peers.remove(hostID);
                    if (peer != null) {
                        peer.garbaged = true;
                        peer.p2pConnectionTrialContext = null;
                    }
                    eventSink.onP2PMemberLeave(hostID, groupID, memberCount);
                    break;
                }
                case StartPeerHolepunch: {
                    RemotePeer peer = peers.get(msg.readHostID());
                    InetSocketAddress external = msg.readInetSocketAddress();
                    InetSocketAddress internal = msg.readInetSocketAddress();
                    P2PConnectionTrialContext trial = peer == null ? null : peer.p2pConnectionTrialContext;
                    if (trial != null) {
                        peer.udpAddrFromServer = external;
                        peer.udpAddrInternal = internal;
                        trial.createPeerHolepunchState(external.getPort());
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (RuntimeException | GeneralSecurityException e) {
            ErrorInfo info = ErrorInfo.of(ErrorType.InvalidPacketFormat, e.toString());
            if (joined) {
                eventSink.onError(info);
            } else {
                leave(info);
            }
        }
    }

    private void processJoinReply(Message msg) throws GeneralSecurityException {
        if (msg.readInt() == 0) {
            leave(ErrorInfo.of(ErrorType.ProtocolVersionMismatch, "the server refused the protocol version"));
            return;
        }
        localHostID = msg.readHostID();
        msg.read(serverInstanceGuid);
        sessionKey.agree(msg.readBytes());
        toServerUdp_fallbackable = new ToServerUdp(new InetSocketAddress(socket.getInetAddress(), msg.readInt()));
        joined = true;
        eventSink.onJoinServerComplete(ErrorInfo.of(ErrorType.Ok, ""), new ByteArray(new byte[0], 0));
    }

    /** msg holds the encrypted flag and the call's bytes; the call goes to the first stub that takes it. */
    private void processRmi(int remote, Message msg) throws GeneralSecurityException {
        boolean secure = msg.readInt() != 0;
        byte[] bytes = msg.readBytes();
        Message args = new Message(secure ? sessionKey.decrypt(bytes) : bytes);
        int rmiId = args.readInt();
        RmiContext rmiContext = new RmiContext();
        rmiContext.encryptMode = secure ? EncryptMode.Secure : EncryptMode.None;
        try {
            for (RmiStub stub : stubs) {
                if (stub.processReceivedMessage(remote, rmiContext, rmiId, args)) {
                    return;
                }
            }
        } catch (RuntimeException e) {
            eventSink.onException(remote, e);
            return;
        }
        eventSink.onNoRmiProcessed(rmiId);
    }

    /** A datagram is the filter tag, then the message; one for another host or unreadable is dropped. */
    private void processUdp(byte[] data, InetSocketAddress from) {
        Message msg = new Message(data);
        try {
            if ((msg.readInt() & 0xFFFF) != localHostID) {
                return;
            }
            ReceivedMessage ri = new ReceivedMessage(msg, from);
            switch (msg.readMessageType()) {
                case PeerUdp_ServerHolepunchAck: {
                    Guid magicNumber = new Guid();
                    msg.read(magicNumber);
                    InetSocketAddress addrOfHereAtServer = msg.readInetSocketAddress();
                    int peerID = msg.readHostID();
                    RemotePeer peer = peers.get(peerID);
                    P2PConnectionTrialContext trial = peer == null ? null : peer.p2pConnectionTrialContext;
                    if (trial != null) {
                        trial.processMessage_PeerUdp_ServerHolepunchAck(ri, magicNumber, addrOfHereAtServer, peerID);
                    }
                    break;
                }
                case PeerUdp_PeerHolepunch:
                    P2PConnectionTrialContext.processPeerHolepunch(this, ri);
                    break;
                case PeerUdp_PeerHolepunchAck:
                    P2PConnectionTrialContext.processPeerHolepunchAck(this, ri);
                    break;
                default:
                    break;
            }
        } catch (RuntimeException e) {
            // UDP may bring anything: a datagram that can't be read is dropped
        }
    }

    /** Ends the connection once: a join not yet complete fails first, then onLeaveServer. */
    private void leave(ErrorInfo info) {
        left = true;
        close();
        for (RemotePeer peer : peers.values()) {
            peer.garbaged = true;
            peer.p2pConnectionTrialContext = null;
        }
        peers.clear();
        if (!joined) {
            eventSink.onJoinServerComplete(ErrorInfo.of(info.errorType, info.comment), null);
        }
        joined = false;
        eventSink.onLeaveServer(info);
    }

    /** Closes the sockets; true for the call that closed them. */
    private synchronized boolean close() {
        if (closed) {
            return false;
        }
        closed = true;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // closed anyway
        }
        if (udpSocket != null) {
            udpSocket.socket.close();
        }
        return true;
    }

    /** The receiving thread's end of the connection: queued for frameMove unless disconnect came first. */
    private void lost(ErrorType type, String comment) {
        if (close()) {
            received.add(new Incoming(null, null, ErrorInfo.of(type, comment)));
        }
    }

    private void readTcp() {
        byte[] buf = new byte[4096];
        int length = 0;
        long lastReceived = System.currentTimeMillis();
        long lastKeepAlive = lastReceived;
        try {
            InputStream in = socket.getInputStream();
            while (!closed) {
                int n;
                try {
                    n = in.read(buf, length, buf.length - length);
                } catch (SocketTimeoutException e) {
                    n = 0;
                }
                if (n < 0) {
                    lost(ErrorType.DisconnectFromRemote, "the server closed the connection");
                    return;
                }
                long now = System.currentTimeMillis();
                if (n > 0) {
                    lastReceived = now;
                    length += n;
                    int start = 0;
                    while (length - start >= 4) {
                        int size = new Message(Arrays.copyOfRange(buf, start, start + 4)).readInt();
                        if (size < 0) {
                            throw new IOException("bad message length " + size);
                        }
                        if (length - start - 4 < size) {
                            if (size + 4 > buf.length) {
                                buf = Arrays.copyOf(buf, size + 4);
                            }
                            break;
                        }
                        received.add(new Incoming(Arrays.copyOfRange(buf, start + 4, start + 4 + size), null, null));
                        start += 4 + size;
                    }
                    System.arraycopy(buf, start, buf, 0, length - start);
                    length -= start;
                } else if (now - lastReceived > timeoutMs) {
                    lost(ErrorType.TimeOut, "no answer from the server");
                    return;
                }
                if (now - lastKeepAlive >= timeoutMs / 3) {
                    lastKeepAlive = now;
                    Message keepAlive = new Message();
                    keepAlive.write(MessageType.KeepAlive);
                    toServerTcpLayer.send(keepAlive.toByteArray());
                }
            }
        } catch (IOException e) {
            lost(ErrorType.DisconnectFromRemote, e.toString());
        }
    }

    private void readUdp() {
        byte[] buf = new byte[65536];
        while (!closed) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                udpSocket.socket.receive(packet);
            } catch (IOException e) {
                return;
            }
            received.add(new Incoming(Arrays.copyOfRange(buf, 0, packet.getLength()),
                    (InetSocketAddress) packet.getSocketAddress(), null));
        }
    }

    private static void startDaemon(Runnable body, String name) {
        Thread thread = new Thread(body, name);
        thread.setDaemon(true);
        thread.start();
    }
}
