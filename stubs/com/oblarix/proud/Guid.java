/*
 * Stand-in for the network client library com.oblarix.proud (absent here): part of a small working
 * client written from its callers (see NetClient).
 */
package com.oblarix.proud;

import java.util.UUID;

/** A 128-bit identifier with value equality; mutable, so Message.read(Guid) can fill one in. */
public class Guid {
    public static final Guid Empty = new Guid();

    long high;
    long low;

    /** The empty Guid (all zero). */
    public Guid() {
    }

    /** Parses the usual text form, e.g. 123e4567-e89b-12d3-a456-426614174000. */
    public Guid(String text) {
        UUID uuid = UUID.fromString(text);
        high = uuid.getMostSignificantBits();
        low = uuid.getLeastSignificantBits();
    }

    public static Guid randomGuid() {
        UUID uuid = UUID.randomUUID();
        Guid guid = new Guid();
        guid.high = uuid.getMostSignificantBits();
        guid.low = uuid.getLeastSignificantBits();
        return guid;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Guid && ((Guid) other).high == high && ((Guid) other).low == low;
    }

    @Override
    public int hashCode() {
        return (int) (high ^ (high >>> 32) ^ low ^ (low >>> 32));
    }

    @Override
    public String toString() {
        return new UUID(high, low).toString();
    }
}
