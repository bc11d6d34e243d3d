// Stand-in for Minecraft's ScreenHandlerType (intermediary class_3917): a menu kind and its client-side factory.
package net.minecraft;

public class class_3917<T extends class_1703> {
    private final class_3918<T> factory;

    /**
     * requiredFeatures is dropped; Minecraft keeps it for feature toggling.
     */
    public class_3917(class_3918<T> factory, class_7699 requiredFeatures) { this.factory = factory; }

    /** The client-side menu for a sync id. */
    public T create(int syncId, class_1661 inventory) { return factory.create(syncId, inventory); }

    public interface class_3918<T extends class_1703> {
        T create(int syncId, class_1661 inventory);
    }
}
