package dev.eml.cameras.peripheral;

import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.MethodResult;
import dan200.computercraft.api.peripheral.IComputerAccess;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * Turns an asynchronous frame capture into a Lua coroutine pause: the completion
 * stores the result and queues {@code cccameras_frame}; the awaiting call matches
 * the event by request id, so concurrent calls on one computer cannot steal each
 * other's frames.
 */
public final class FrameRequests {
    /**
     * One counter is shared by all computers, so two pending calls get different ids.
     */
    private static final AtomicInteger NEXT = new AtomicInteger();

    private FrameRequests() {
    }

    /** {@code result} arrives as {@code byte[]} on success or {@link Failure} on error. */
    public static MethodResult await(IComputerAccess computer, Consumer<Consumer<Object>> start) {
        int id = NEXT.incrementAndGet();
        // The result is held only by this call's completion and its wait, so it goes with the
        // wait when the Lua program ends before picking it up.
        AtomicReference<Object> box = new AtomicReference<>();
        start.accept(result -> {
            // The result is stored before the event is queued, so it is already there when the
            // matching event wakes the caller.
            box.set(result);
            try {
                computer.queueEvent(CameraPeripheral.FRAME_EVENT, new Object[]{id});
            } catch (RuntimeException e) {
                // The event could not be queued, so nothing will pick the result up.
                box.set(null);
            }
        });
        return waitFor(id, box);
    }

    private static MethodResult waitFor(int id, AtomicReference<Object> box) {
        return MethodResult.pullEvent(CameraPeripheral.FRAME_EVENT, args -> {
            // args[0] is the event name and args[1] the id; events for other requests are skipped
            // and the wait resumes.
            if (args.length <= 1 || !(args[1] instanceof Number n) || n.intValue() != id) {
                return waitFor(id, box);
            }
            // getAndSet hands the result out exactly once.
            Object result = box.getAndSet(null);
            if (result instanceof Failure failure) {
                throw new LuaException(failure.message());
            }
            if (result instanceof byte[] bytes) {
                // A ByteBuffer makes ComputerCraft pass the bytes to Lua as a string.
                return MethodResult.of(ByteBuffer.wrap(bytes));
            }
            // Anything else, including null when no entry was stored, is returned as is.
            return MethodResult.of(result);
        });
    }

    public record Failure(String message) {
    }
}
