// Stand-in for ComputerCraft's IPeripheral: a block exposed to attached computers.
package dan200.computercraft.api.peripheral;

public interface IPeripheral {
    String getType();

    boolean equals(IPeripheral other);

    default Object getTarget() {
        return null;
    }

    default void attach(IComputerAccess computer) {
    }

    default void detach(IComputerAccess computer) {
    }
}
