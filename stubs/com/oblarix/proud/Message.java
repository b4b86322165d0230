/*
 * Stand-in for the network client library com.oblarix.proud (absent here): part of a small working
 * client written from its callers (see NetClient).
 */
package com.oblarix.proud;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Bytes written and read in order: ints big-endian (4 bytes), a Guid as 16 bytes, a byte array or
 * string (UTF-8) as its length then its bytes, an address as its IP length (1 byte), IP and port (int).
 * Reads past the end throw IndexOutOfBoundsException, except read(Guid), which answers false.
 */
public class Message {
    private byte[] data;
    private int length;
    private int readOffset;

    /** An empty message to write. */
    public Message() {
        data = new byte[64];
    }

    /** A message to read. */
    public Message(byte[] bytes) {
        data = bytes;
        length = bytes.length;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(data, length);
    }

    public void write(MessageType type) {
        writeRaw(new byte[] {(byte) type.ordinal()});
    }

    public void write(int value) {
        writeRaw(new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value});
    }

    public void write(Guid guid) {
        write((int) (guid.high >>> 32));
        write((int) guid.high);
        write((int) (guid.low >>> 32));
        write((int) guid.low);
    }

    public void write(InetSocketAddress address) {
        byte[] ip = address.getAddress().getAddress();
        writeRaw(new byte[] {(byte) ip.length});
        writeRaw(ip);
        write(address.getPort());
    }

    public void write(byte[] bytes) {
        write(bytes.length);
        writeRaw(bytes);
    }

    public void write(String text) {
        write(text.getBytes(StandardCharsets.UTF_8));
    }

    void writeRaw(byte[] bytes) {
        if (length + bytes.length > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, length + bytes.length));
        }
        System.arraycopy(bytes, 0, data, length, bytes.length);
        length += bytes.length;
    }

    public MessageType readMessageType() {
        int ordinal = readRaw(1)[0] & 0xFF;
        if (ordinal >= MessageType.values().length) {
            throw new IllegalArgumentException("unknown message type " + ordinal);
        }
        return MessageType.values()[ordinal];
    }

    public int readInt() {
        byte[] b = readRaw(4);
        return (b[0] & 0xFF) << 24 | (b[1] & 0xFF) << 16 | (b[2] & 0xFF) << 8 | (b[3] & 0xFF);
    }

    public int readHostID() {
        return readInt();
    }

    /** Fills guid in; false, reading nothing, when fewer than 16 bytes are left. */
    public boolean read(Guid guid) {
        if (length - readOffset < 16) {
            return false;
        }
        guid.high = (long) readInt() << 32 | (readInt() & 0xFFFFFFFFL);
        guid.low = (long) readInt() << 32 | (readInt() & 0xFFFFFFFFL);
        return true;
    }

    public InetSocketAddress readInetSocketAddress() {
        byte[] ip = readRaw(readRaw(1)[0] & 0xFF);
        int port = readInt();
        try {
            return new InetSocketAddress(InetAddress.getByAddress(ip), port);
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public byte[] readBytes() {
        return readRaw(readInt());
    }

    public String readString() {
        return new String(readBytes(), StandardCharsets.UTF_8);
    }

    private byte[] readRaw(int count) {
        if (count < 0 || length - readOffset < count) {
            throw new IndexOutOfBoundsException("message too short");
        }
        byte[] bytes = Arrays.copyOfRange(data, readOffset, readOffset + count);
        readOffset += count;
        return bytes;
    }
}
