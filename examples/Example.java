/*
 * Walks through the library in order: a config value read at bootstrap from a system property and
 * then replaced by initializing the environment, a tracer whose level follows example.trace, an
 * address descriptor printed with its password masked, and one item written to and read back from
 * a four-slot ring buffer of StringBuilders.
 */
import com.prilavia.config.Config;
import com.prilavia.trace.Tracer;
import com.prilavia.util.UtlAddressDescriptor;
import com.prilavia.util.UtlConcurrentRingBuffer;

import java.util.Properties;

/**
 * Shows the library's calls, one job a few lines.
 */
public class Example {
    public static void main(String[] args) {
        // Config: a value read during bootstrap, then changed at initialization
        System.setProperty("example.port", "8080");
        // The first read sees the system property set just above, 8080; the 0 is only the default
        // for an absent name.
        System.out.println("bootstrap example.port = " + Config.getValue("example.port", 0));
        Properties props = new Properties();
        props.setProperty("example.port", "9090");
        props.setProperty("example.trace", "info");
        // Prints the names that were read during bootstrap and whose value the supplied properties
        // changed, here example.port, 8080 becoming 9090.
        System.out.println("changed at initialization: " + Config.initializeEnvironment(props));
        System.out.println("initialized example.port = " + Config.getValue("example.port", 0));

        // Tracer: its level comes from the example.trace setting
        Tracer tracer = Tracer.get("example");
        System.out.println("tracer level = " + tracer.getLevel());
        tracer.log("a line from the example tracer", Tracer.Level.INFO);

        // UtlAddressDescriptor
        UtlAddressDescriptor descriptor = UtlAddressDescriptor.parse("tcp://localhost:8080&user=ann&password=secret", null);
        System.out.println("descriptor = " + descriptor.toPasswordSanitizedFullString());

        // UtlConcurrentRingBuffer
        UtlConcurrentRingBuffer<StringBuilder> buffer = UtlConcurrentRingBuffer.create(4,
            new UtlConcurrentRingBuffer.ItemFactory<StringBuilder>() {
                public StringBuilder createItem() {
                    return new StringBuilder();
                }

                public StringBuilder[] createItemArray(int numItems) {
                    return new StringBuilder[numItems];
                }
            });
        // The slot number from nextWrite is filled through get and passed back to write; the
        // reader mirrors this with nextRead, get and read on its own slot.
        long slot = buffer.nextWrite();
        buffer.get(slot).append("an item");
        buffer.write(slot);
        slot = buffer.nextRead();
        System.out.println("ring buffer read = " + buffer.get(slot));
        buffer.read(slot);
    }
}
