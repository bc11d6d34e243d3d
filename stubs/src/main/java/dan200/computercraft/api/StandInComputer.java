// Stand-in for a ComputerCraft computer: attaches to a peripheral, calls its Lua functions and keeps queued events.
package dan200.computercraft.api;

import dan200.computercraft.api.lua.IArguments;
import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.lua.MethodResult;
import dan200.computercraft.api.peripheral.IComputerAccess;
import dan200.computercraft.api.peripheral.IPeripheral;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.server.MinecraftServer;

public final class StandInComputer {
    /** Most server ticks a call may wait for an event. */
    private static final int MAX_TICKS = 20000;

    private final String label;
    private final MinecraftServer server;
    private final List<Object[]> events = new ArrayList<>();
    private IPeripheral peripheral;
    private IComputerAccess access;

    public StandInComputer(String label, MinecraftServer server) {
        this.label = label;
        this.server = server;
    }

    /** Attaches the peripheral (replacing any earlier one) under the name "<type>_0". */
    public void attach(IPeripheral p) {
        if (peripheral != null) peripheral.detach(access);
        String name = p.getType() + "_0";
        peripheral = p;
        access = new IComputerAccess() {
            public void queueEvent(String event, Object... arguments) {
                Object[] e = new Object[arguments.length + 1];
                e[0] = event;
                System.arraycopy(arguments, 0, e, 1, arguments.length);
                synchronized (events) {
                    events.add(e);
                }
            }

            public String getAttachmentName() {
                return name;
            }
        };
        p.attach(access);
    }

    /** Queued events not yet consumed, each {name, args...}. */
    public List<Object[]> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** Calls a Lua function of the attached peripheral; numbers are passed as Lua gives them (Double). */
    public Object[] call(String method, Object... args) throws LuaException {
        if (peripheral == null) throw new LuaException(label + ": no peripheral attached");
        Method m = Arrays.stream(peripheral.getClass().getMethods())
                .filter(x -> x.getName().equals(method) && x.isAnnotationPresent(LuaFunction.class))
                .findFirst().orElseThrow(() -> new LuaException("attempt to call a nil value (method '" + method + "')"));
        Type[] types = m.getGenericParameterTypes();
        Object[] params = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            Type t = types[i];
            if (t == IComputerAccess.class) {
                params[i] = access;
            } else if (t == IArguments.class) {
                Object[] rest = Arrays.copyOfRange(args, Math.min(next, args.length), args.length);
                next = args.length;
                params[i] = new IArguments() {
                    public int count() {
                        return rest.length;
                    }

                    public Object get(int index) {
                        return index < rest.length ? rest[index] : null;
                    }
                };
            } else if (t instanceof ParameterizedType pt && pt.getRawType() == Optional.class) {
                Object v = next < args.length ? args[next] : null;
                params[i] = v == null ? Optional.empty() : Optional.of(convert(v, (Class<?>) pt.getActualTypeArguments()[0], next));
                next++;
            } else {
                params[i] = convert(next < args.length ? args[next] : null, m.getParameterTypes()[i], next);
                next++;
            }
        }
        Object result;
        try {
            result = m.invoke(peripheral, params);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof LuaException le) throw le;
            // A RuntimeException reaches the caller as it is; ComputerCraft turns it into a "Java
            // Exception Thrown" Lua error.
            if (cause instanceof RuntimeException re) throw re;
            throw new LuaException("Java Exception Thrown: " + cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        while (result instanceof MethodResult mr && mr.getCallback() != null) {
            result = mr.getCallback().resume(await(mr.getFilter()));
        }
        if (m.getReturnType() == void.class) return new Object[0];
        if (result instanceof MethodResult mr) return mr.getResult();
        if (result instanceof Object[] values) return values;
        return new Object[]{result};
    }

    /** Ticks the server until an event with this name is queued, then takes it out of the queue. */
    private Object[] await(String name) throws LuaException {
        for (int tick = 0; ; tick++) {
            synchronized (events) {
                for (Iterator<Object[]> it = events.iterator(); it.hasNext(); ) {
                    Object[] e = it.next();
                    if (e[0].equals(name)) {
                        it.remove();
                        return e;
                    }
                }
            }
            // Gives up after MAX_TICKS ticks, while a ComputerCraft computer waits for the event
            // with no limit.
            if (tick >= MAX_TICKS) throw new LuaException(label + ": no '" + name + "' event after " + MAX_TICKS + " ticks");
            server.tick();
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new LuaException("Interrupted");
            }
        }
    }

    /** Lua values to the Java parameter type, as the computer mod converts them. */
    private static Object convert(Object v, Class<?> type, int index) throws LuaException {
        String expected;
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == double.class || type == Double.class || type == float.class || type == Float.class) {
            // Only whole-number parameters need a finite value; NaN and infinities reach double parameters.
            boolean whole = type == int.class || type == Integer.class || type == long.class || type == Long.class;
            if (v instanceof Number n && (!whole || Double.isFinite(n.doubleValue()))) {
                if (type == int.class || type == Integer.class) return n.intValue();
                if (type == long.class || type == Long.class) return n.longValue();
                if (type == float.class || type == Float.class) return n.floatValue();
                return n.doubleValue();
            }
            expected = "number";
        } else if (type == boolean.class || type == Boolean.class) {
            if (v instanceof Boolean) return v;
            expected = "boolean";
        } else if (type == String.class) {
            if (v instanceof String) return v;
            expected = "string";
        } else if (type == Map.class) {
            if (v instanceof Map) return v;
            expected = "table";
        } else {
            if (v != null && type.isInstance(v)) return v;
            expected = type.getSimpleName();
        }
        String got = v == null ? "nil" : v instanceof Number ? "number" : v instanceof String ? "string"
                : v instanceof Boolean ? "boolean" : "table";
        throw new LuaException("bad argument #" + (index + 1) + " (" + expected + " expected, got " + got + ")");
    }

    @Override
    public String toString() {
        return "StandInComputer[" + label + "]";
    }
}
