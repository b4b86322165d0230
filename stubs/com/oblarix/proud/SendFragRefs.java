/*
 * Stand-in for the network client library com.oblarix.proud (absent here): part of a small working
 * client written from its callers (see NetClient).
 */
package com.oblarix.proud;

import java.util.ArrayList;
import java.util.List;

/** Messages sent back to back as one TCP message. */
final class SendFragRefs {
    private final List<Message> fragments = new ArrayList<Message>();

    SendFragRefs() {
    }

    void add(Message message) {
        fragments.add(message);
    }

    byte[] toByteArray() {
        Message all = new Message();
        for (Message fragment : fragments) {
            all.writeRaw(fragment.toByteArray());
        }
        return all.toByteArray();
    }
}
