package com.pelnenix.stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the PubNub network, which can't be had here: an in-memory network shared by every
 * client in this process. Each published message gets a rising timetoken. While a test has set it
 * offline, history fails.
 */
public class PubNub {

    public static class Item {
        public final String message;
        public final long timetoken;

        Item(String message, long timetoken) {
            this.message = message;
            this.timetoken = timetoken;
        }
    }

    private static final Map<String, List<Item>> network = new HashMap<>();
    private static long lastTimetoken;
    private static boolean offline;

    public static synchronized void setOffline(boolean offline) {
        PubNub.offline = offline;
    }

    public static synchronized long publish(String channel, String messageJson) {
        // Unlike PubNub, whose server assigns timetokens, this stub takes them from the local
        // clock in units of 10^-7 seconds, adding one when needed so every publish gets a larger
        // token.
        lastTimetoken = Math.max(lastTimetoken + 1, System.currentTimeMillis() * 10000);
        network.computeIfAbsent(channel, c -> new ArrayList<>()).add(new Item(messageJson, lastTimetoken));
        return lastTimetoken;
    }

    /**
     * Connects in the background, then runs onConnected there.
     */
    public void start(Runnable onConnected) {
        new Thread(onConnected).start();
    }

    /**
     * The channel's last count messages, oldest first.
     */
    public List<Item> history(String channel, int count) throws IOException {
        synchronized (PubNub.class) {
            if (offline) {
                throw new IOException("PubNub is offline");
            }
            List<Item> items = network.getOrDefault(channel, new ArrayList<>());
            return new ArrayList<>(items.subList(Math.max(0, items.size() - count), items.size()));
        }
    }
}
