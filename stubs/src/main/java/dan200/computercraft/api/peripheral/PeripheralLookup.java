// Stand-in for ComputerCraft's PeripheralLookup: the Fabric block API lookup that finds peripherals.
package dan200.computercraft.api.peripheral;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.minecraft.class_2350;

public final class PeripheralLookup {
    private static final BlockApiLookup<IPeripheral, class_2350> LOOKUP = new BlockApiLookup<>();

    private PeripheralLookup() {
    }

    public static BlockApiLookup<IPeripheral, class_2350> get() {
        return LOOKUP;
    }
}
