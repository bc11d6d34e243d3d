// Stand-in for Fabric's BlockApiLookup: finds an API object (A) for the block entity at a position.
package net.fabricmc.fabric.api.lookup.v1.block;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2591;

public final class BlockApiLookup<A, C> {
    private final Map<class_2591<?>, BiFunction<class_2586, C, A>> providers = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends class_2586> void registerForBlockEntity(BiFunction<? super T, C, A> provider, class_2591<T> type) {
        // A repeat registration for a type replaces the earlier provider; Fabric keeps the first
        // and logs a warning.
        providers.put(type, (be, context) -> provider.apply((T) be, context));
    }

    /** Null when there is no block entity at pos or none was registered for its type. */
    public A find(class_1937 world, class_2338 pos, C context) {
        class_2586 be = world.method_8321(pos);
        BiFunction<class_2586, C, A> provider = be == null ? null : providers.get(be.method_11017());
        return provider == null ? null : provider.apply(be, context);
    }
}
