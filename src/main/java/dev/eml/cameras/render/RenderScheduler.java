/*
 * Turns queued camera frame requests into rendered frames without overrunning the server tick. The
 * server thread calls tick(), which first runs the completions that workers have queued. Within
 * the configured microsecond budget, it then takes the oldest eligible request and fills a Prep
 * with section and far-column snapshots from a per-dimension SnapshotCache. Once a Prep is
 * complete, submit gathers nearby entities, freezes everything into a RenderTask and hands it to
 * the thread pool. Workers raycast the frame, run each listener's post function and queue a
 * Runnable, so callbacks run on the server thread at the start of a later tick. start must run
 * before get returns an instance, and stop shuts the pool down.
 */
package dev.eml.cameras.render;

import dev.eml.cameras.CCCameras;
import dev.eml.cameras.config.CamerasConfig;
import dev.eml.cameras.render.bake.BakeTable;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_1542;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.minecraft.class_3620;
import net.minecraft.class_4076;
import net.minecraft.class_5321;
import net.minecraft.class_8836;
import net.minecraft.server.MinecraftServer;

/**
 * Spends a slice of the server tick budget each tick materializing section snapshots, then hands a
 * frozen {@link RenderTask} to a small worker pool. The caller's callback runs on the server thread
 * once the frame is done.
 */
public final class RenderScheduler {
    /**
     * A queued frame. Identical requests share one render; each listener's post-processing runs on
     * the worker and only its result crosses threads.
     *
     * @param quantizer colour quantizer for the frame; null for none
     */
    public record Request(
            ViewSpec view,
            int width,
            int height,
            Object source,
            Quantizer quantizer,
            List<Listener<?>> callbacks
    ) {
    }

    /**
     * One waiter on a frame: post runs on the worker thread and callback receives its result on
     * the server thread.
     */
    public record Listener<T>(java.util.function.Function<Frame, T> post, Consumer<T> callback) {
        @SuppressWarnings("unchecked")
        void deliver(Object value) {
            // The unchecked cast holds because value is whatever this same listener's post
            // returned, or null if post threw.
            callback.accept((T) value);
        }
    }

    /**
     * Set by start and cleared by stop; get returns null before start or after stop.
     */
    private static RenderScheduler instance;

    private final MinecraftServer server;
    /**
     * Requests not yet being prepared, in arrival order; request appends to it and nextRequest
     * removes from it.
     */
    private final ArrayDeque<Request> pending = new ArrayDeque<>();
    /**
     * Completion tasks built on worker threads; tick drains the queue on the server thread, which
     * is why it is a concurrent queue.
     */
    private final ConcurrentLinkedQueue<Runnable> done = new ConcurrentLinkedQueue<>();
    /**
     * One snapshot cache per dimension key, created lazily by cache().
     */
    private final Map<class_5321<class_1937>, SnapshotCache> caches = new HashMap<>();
    private final ThreadPoolExecutor pool;
    /**
     * Frames submitted to the pool whose completion has not yet run on the server thread; it is
     * decremented only when the done task runs, not when rendering ends.
     */
    private final AtomicInteger inFlight = new AtomicInteger();
    /**
     * Sources with a frame queued or running.
     */
    private final Set<Object> activeSources = ConcurrentHashMap.newKeySet();

    /**
     * The single frame currently collecting snapshots, possibly across several ticks; null when
     * none is in progress.
     */
    private Prep prep;
    private static final ThreadMXBean CPU = ManagementFactory.getThreadMXBean();

    // timing of tick() and its parts, for instrumentation
    private long lastTickNanos;
    private long lastTickCpuNanos;
    private long maxTickNanos;
    /**
     * Static, so these maxima survive stop/start and copyCosts can read them without an instance.
     */
    private static long maxSubmitNanos;
    private static long maxDoneNanos;
    /**
     * Starting guesses in nanoseconds for the per-copy running averages, used to predict whether
     * one more copy fits in the tick budget.
     */
    private long avgSectionCopy = 10_000;
    private long avgColumnCopy = 30_000;
    private double avgTickNanos;
    private long ticks;
    private final AtomicLong framesDone = new AtomicLong();
    private final AtomicLong renderNanos = new AtomicLong();

    private RenderScheduler(MinecraftServer server) {
        this.server = server;
        int threads = threadCount();
        AtomicInteger n = new AtomicInteger();
        // Fixed-size pool with an unbounded queue; the 30-second keep-alive does not apply to core
        // threads, so all threads stay alive.
        this.pool = new ThreadPoolExecutor(
                threads,
                threads,
                30,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(),
                r -> {
                    Thread th = new Thread(r, "CC Cameras render #" + n.incrementAndGet());
                    // Daemon threads keep the pool from blocking JVM exit, and the lower priority
                    // favours the server thread.
                    th.setDaemon(true);
                    th.setPriority(Thread.NORM_PRIORITY - 1);
                    return th;
                }
        );
        // Starts the workers up front so the first frame does not pay for thread creation.
        this.pool.prestartAllCoreThreads();
    }

    public static int threadCount() {
        int c = CamerasConfig.get().renderThreads;
        // A configured count above zero is used as is; otherwise a quarter of the cores, clamped
        // to 1..4: 16 cores gives 4, 2 cores gives 0, which becomes 1.
        return c > 0 ? c : Math.max(1, Math.min(4, Runtime.getRuntime().availableProcessors() / 4));
    }

    public static void start(MinecraftServer server) {
        // Stopping first means a restart never leaves an older pool running.
        stop(server);
        instance = new RenderScheduler(server);
    }

    public static void stop(MinecraftServer server) {
        if (instance != null) {
            // shutdownNow interrupts running renders; completions they would have queued are never
            // drained because the instance is dropped.
            instance.pool.shutdownNow();
            instance = null;
        }
    }

    public static RenderScheduler get() {
        return instance;
    }

    /**
     * Queue a frame. {@code callback} runs on the server thread.
     */
    public void request(ViewSpec view, int width, int height, Object source, Consumer<Frame> callback) {
        // An identity post function, so the callback receives the raw Frame.
        request(view, width, height, source, f -> f, callback);
    }

    /**
     * Same, but post-processing happens on the worker thread so nothing heavy runs on the server
     * thread.
     */
    public <T> void request(
            ViewSpec view,
            int width,
            int height,
            Object source,
            java.util.function.Function<Frame, T> post,
            Consumer<T> callback
    ) {
        request(view, width, height, source, null, post, callback);
    }

    public <T> void request(
            ViewSpec view,
            int width,
            int height,
            Object source,
            Quantizer quantizer,
            java.util.function.Function<Frame, T> post,
            Consumer<T> callback
    ) {
        // Identical pending requests share one render.
        Listener<T> listener = new Listener<>(post, callback);
        // Linear scan for a merge: the source is matched with equals, the quantizer by reference
        // and the view with sameView. A match adds a listener instead of queueing a second render.
        for (Request r : pending) {
            if (r.source.equals(source)
                    && r.width == width
                    && r.height == height
                    && r.quantizer == quantizer
                    && sameView(r.view, view)) {
                r.callbacks.add(listener);
                return;
            }
        }
        // The list stays mutable because later identical requests append to it while it waits in
        // pending.
        List<Listener<?>> cbs = new java.util.ArrayList<>(2);
        cbs.add(listener);
        pending.add(new Request(view, width, height, source, quantizer, cbs));
    }

    private static boolean sameView(ViewSpec a, ViewSpec b) {
        // The level is compared by reference and the angles exactly, so a view that moved by any
        // amount counts as a different view.
        return a.level() == b.level()
                && a.eye().equals(b.eye())
                && a.yaw() == b.yaw()
                && a.pitch() == b.pitch()
                && a.fov() == b.fov()
                && a.fisheye() == b.fisheye();
    }

    public int pendingCount() {
        // Counts queued requests, plus one for the frame in preparation, plus frames in flight.
        return pending.size() + (prep != null ? 1 : 0) + inFlight.get();
    }

    public void tick() {
        long start = System.nanoTime();
        long cpuStart = CPU.isCurrentThreadCpuTimeSupported() ? CPU.getCurrentThreadCpuTime() : -1;
        ticks++;
        // Completions run first so finished frames free their inFlight slots and sources before
        // new work is chosen.
        Runnable r;
        while ((r = done.poll()) != null) r.run();
        maxDoneNanos = Math.max(maxDoneNanos, System.nanoTime() - start);

        CamerasConfig cfg = CamerasConfig.get();
        // The config stores microseconds; for example, 2000 µs becomes a budget of 2,000,000 ns
        // measured from the start of this tick.
        long budget = cfg.tickBudgetMicros * 1000L;
        int maxAge = cfg.snapshotMaxAgeTicks;
        long now = server.method_30002().method_8510();
        // At most two frames per worker thread are submitted or awaiting completion; with 2
        // threads that is 4.
        int maxInFlight = pool.getMaximumPoolSize() * 2;
        boolean copied = false;

        while (System.nanoTime() - start < budget) {
            // The loop can finish several frames in one tick when snapshots are cache hits and
            // time remains.
            if (prep == null) {
                // Don't start preparing another frame while the pool is saturated.
                if (inFlight.get() >= maxInFlight) break;
                Request next = nextRequest(cfg.maxActiveCameras);
                if (next == null) break;
                prep = new Prep(next, cache(next.view.level()));
                // Marking the source active stops nextRequest from preparing a second frame for it
                // until the completion removes it.
                activeSources.add(next.source);
            }
            // Copy sections until the budget runs out; the rest continues next tick.
            boolean finished = true;
            while (prep.next < prep.keys.length) {
                // The running average is the predicted cost, so after the tick's first copy a copy is
                // only started if it is expected to finish inside the budget. The first always goes
                // ahead, so an average above the budget is measured again. Cache hits are not timed.
                if (copied && System.nanoTime() - start + avgSectionCopy >= budget) {
                    finished = false;
                    break;
                }
                // next advances before the copy, so a tick that breaks out resumes at the
                // following key on the next tick.
                long key = prep.keys[prep.next++];
                SectionSnap s = prep.cache.fresh(key, now, maxAge);
                if (s == null) {
                    long c0 = System.nanoTime();
                    s = prep.cache.copy(key, now);
                    copied = true;
                    // EWMA of the real copy cost.
                    avgSectionCopy = (avgSectionCopy * 15 + (System.nanoTime() - c0)) / 16;
                }
                // Average example: at 10,000 ns, a 26,000 ns copy gives (150,000 + 26,000) / 16 =
                // 11,000.
                prep.sections.put(key, s);
            }
            // Far-terrain columns once all sections are copied
            while (finished && prep.nextColumn < prep.columnKeys.length) {
                // Columns use the same rule as sections, with their own average and age limit;
                // they start only after every section is in place.
                if (copied && System.nanoTime() - start + avgColumnCopy >= budget) {
                    finished = false;
                    break;
                }
                long key = prep.columnKeys[prep.nextColumn++];
                ColumnSnap c = prep.cache.freshColumn(key, now, cfg.farSnapshotMaxAgeTicks);
                if (c == null) {
                    long c0 = System.nanoTime();
                    c = prep.cache.copyColumn(key, now);
                    copied = true;
                    avgColumnCopy = (avgColumnCopy * 15 + (System.nanoTime() - c0)) / 16;
                }
                prep.columns.put(key, c);
            }
            // An unfinished Prep stays in the field and resumes next tick with its collected
            // snapshots.
            if (!finished) break;
            long s0 = System.nanoTime();
            submit(prep);
            maxSubmitNanos = Math.max(maxSubmitNanos, System.nanoTime() - s0);
            // Cleared after submit so the next loop pass can take another request; if submit
            // throws, the exception leaves tick with prep still set.
            prep = null;
        }
        // Eviction runs every 100 ticks; with a max age of 20 the section limit is max(200, 80) =
        // 200 ticks, and columns get twice their own max age.
        if (ticks % 100 == 0) {
            for (SnapshotCache c : caches.values()) {
                c.evict(now, Math.max(200, maxAge * 4), cfg.farSnapshotMaxAgeTicks * 2);
            }
        }
        long took = System.nanoTime() - start;
        lastTickNanos = took;
        // Without thread CPU-time support, wall time stands in for CPU time.
        lastTickCpuNanos = cpuStart < 0 ? took : CPU.getCurrentThreadCpuTime() - cpuStart;
        maxTickNanos = Math.max(maxTickNanos, took);
        // Moving average with weight 0.05 per tick, so roughly the last twenty ticks dominate.
        avgTickNanos = avgTickNanos * 0.95 + took * 0.05;
    }

    /**
     * First pending request whose source is not already rendering. If the source cap is
     * hit, nothing (preserving arrival order).
     */
    private Request nextRequest(int maxActive) {
        Iterator<Request> it = pending.iterator();
        while (it.hasNext()) {
            Request r = it.next();
            // Requests for a source that is already rendering are skipped but kept, so they run
            // after its frame completes.
            if (activeSources.contains(r.source)) continue;
            // The cap is checked only after a startable request is found, so a full cap returns
            // null rather than jumping the queue.
            if (activeSources.size() >= maxActive) return null;
            it.remove();
            return r;
        }
        return null;
    }

    private SnapshotCache cache(class_3218 level) {
        // Keyed by the level's key; the first level seen for a key is the one the cache is built
        // with.
        return caches.computeIfAbsent(level.method_27983(), k -> new SnapshotCache(level));
    }

    /**
     * Runs on the server thread: reads live entities and level state, then passes only copied
     * arrays and snapshots to the worker.
     */
    private void submit(Prep p) {
        Request req = p.request;
        ViewSpec v = req.view;
        class_3218 level = v.level();
        CamerasConfig cfg = CamerasConfig.get();
        double maxDist = cfg.maxDistance;

        // The same basis and half-extents are computed as in Prep, from the same view and size.
        double[] basis = basis(v);
        double[] halves = halves(v.fov(), req.width, req.height, v.fisheye());

        // Entities, as camera-relative boxes
        // The viewer's own entity is skipped.
        List<float[]> boxes = new java.util.ArrayList<>();
        List<Integer> colors = new java.util.ArrayList<>();
        List<Integer> models = new java.util.ArrayList<>();
        List<float[]> poses = new java.util.ArrayList<>();
        BakeTable bake = BakeTable.get();
        class_243 eye = v.eye();
        // A cube of half-size maxDist around the eye limits the entity query before the finer
        // tests below.
        class_238 range = new class_238(eye, eye).method_1014(maxDist);
        // Widen the cone a little past the frustum so boxes just behind the edge do not pop
        double coneAngle = v.fisheye()
                ? Math.sqrt(halves[0] * halves[0] + halves[1] * halves[1])
                : Math.atan(Math.sqrt(halves[0] * halves[0] + halves[1] * halves[1]));
        // 0.2 rad is added to the cone half-angle and capped at π; a cap at π makes cosLimit −1,
        // which accepts every direction.
        double cosLimit = Math.cos(Math.min(Math.PI, coneAngle + 0.2));
        for (class_1297 e : level.method_8333(null, range, RenderScheduler::visible)) {
            // The entity matching selfEntity is left out so a camera does not render what it is
            // attached to.
            if (v.selfEntity() != null && v.selfEntity().equals(e.method_5667())) continue;
            class_238 bb = e.method_5829();
            class_243 c = bb.method_1005().method_1020(eye);
            double len = c.method_1033();
            // The range cube allows corners out to √3·maxDist, so this trims to a sphere with 2
            // blocks of slack; then entities closer than 2 blocks skip the cone test, which
            // compares the cosine of the angle to forward against cosLimit.
            if (len > maxDist + 2) continue;
            // outside the view cone
            if (len > 2 && (c.field_1352 * basis[0] + c.field_1351 * basis[1] + c.field_1350 * basis[2]) / len < cosLimit) {
                continue;
            }
            // Entities with a baked model get a slightly enlarged box.
            Integer model = bake == null ? null : bake.entityModels.get(e.method_5864());
            // Enlarging the box by 0.6, 0.3 and 0.6 is done before the box is written out.
            if (model != null) bb = bb.method_1009(0.6, 0.3, 0.6);
            // Six floats per entity: the two corner coordinates minus the eye position, in x, y, z
            // order.
            boxes.add(new float[]{
                    (float) (bb.field_1323 - eye.field_1352),
                    (float) (bb.field_1322 - eye.field_1351),
                    (float) (bb.field_1321 - eye.field_1350),
                    (float) (bb.field_1320 - eye.field_1352),
                    (float) (bb.field_1325 - eye.field_1351),
                    (float) (bb.field_1324 - eye.field_1350)
            });
            // Palette.base maps the category colour from entityColor; the item override below
            // replaces it only when baked data has a colour for that item.
            int rgb = Palette.base(entityColor(e).field_16021);
            // Items take the colour of the item they hold, when baked
            if (e instanceof class_1542 item && bake != null) {
                rgb = bake.itemColours.getOrDefault(item.method_6983().method_7909(), rgb);
            }
            colors.add(rgb);
            // −1 marks an entity with no baked model.
            models.add(model == null ? -1 : model);
            float yaw = e instanceof class_1309 living
                    ? living.field_6283
                    : e.method_36454();
            float scale = e instanceof class_1309 livingScale
                    ? livingScale.method_55693()
                    : 1f;
            // Five floats per entity: position relative to the eye, yaw in radians and scale (1
            // for entities outside the yaw/scale branch).
            poses.add(new float[]{
                    (float) (e.method_23317() - eye.field_1352),
                    (float) (e.method_23318() - eye.field_1351),
                    (float) (e.method_23321() - eye.field_1350),
                    (float) Math.toRadians(yaw),
                    scale
            });
        }
        // The lists are flattened into parallel arrays, where entity i occupies eb[6i..6i+5],
        // ep[5i..5i+4], ec[i] and em[i].
        float[] eb = new float[boxes.size() * 6];
        int[] ec = new int[boxes.size()];
        int[] em = new int[boxes.size()];
        float[] ep = new float[boxes.size() * 5];
        for (int i = 0; i < boxes.size(); i++) {
            System.arraycopy(boxes.get(i), 0, eb, i * 6, 6);
            System.arraycopy(poses.get(i), 0, ep, i * 5, 5);
            ec[i] = colors.get(i);
            em[i] = models.get(i);
        }

        boolean hasSky = level.method_8597().comp_642();
        // The task receives the Prep's maps directly; the Prep is dropped right after submit, so
        // nothing else writes to them.
        RenderTask task = new RenderTask(
                p.sections,
                p.columns,
                p.farDist,
                level.method_31607(),
                level.method_31600(),
                hasSky,
                level.method_8594(),
                level.method_8597().comp_656(),
                skyColor(level),
                eye.field_1352,
                eye.field_1351,
                eye.field_1350,
                basis,
                halves[0],
                halves[1],
                req.width,
                req.height,
                maxDist,
                eb,
                ec,
                em,
                ep,
                v.self() == null ? 0 : v.self().method_10263(),
                v.self() == null ? 0 : v.self().method_10264(),
                v.self() == null ? 0 : v.self().method_10260(),
                v.self() != null,
                v.fisheye(),
                req.quantizer
        );

        // Incremented before execute so pendingCount never misses a frame; the catch undoes this
        // if the pool rejects the task.
        inFlight.incrementAndGet();
        try {
            pool.execute(() -> {
                Frame frame = null;
                try {
                    long t0 = System.nanoTime();
                    // The render time and frame count cover successful renders only, so
                    // avgRenderMillis ignores failures.
                    frame = new Frame(req.width, req.height, new Raycaster(task).render());
                    renderNanos.addAndGet(System.nanoTime() - t0);
                    framesDone.incrementAndGet();
                } catch (Throwable ex) {
                    CCCameras.LOG.error("Camera render failed", ex);
                    // A failed render still completes with a zero-filled width × height byte
                    // buffer, so listeners always get called.
                    frame = new Frame(req.width, req.height, new byte[req.width * req.height]);
                } finally {
                    // post-processing runs here, off the server thread
                    Object[] results = new Object[req.callbacks.size()];
                    for (int i = 0; i < results.length; i++) {
                        try {
                            // A throwing post leaves that listener's result null, and its callback
                            // still receives null.
                            results[i] = req.callbacks.get(i).post().apply(frame);
                        } catch (Throwable ex) {
                            CCCameras.LOG.error("Camera frame processing failed", ex);
                        }
                    }
                    // Only the computed results cross back; source and inFlight bookkeeping happen
                    // here, on the server thread, before callbacks run.
                    done.add(() -> {
                        inFlight.decrementAndGet();
                        activeSources.remove(req.source);
                        for (int i = 0; i < results.length; i++) {
                            try {
                                // Each callback is isolated, so one failure does not stop the
                                // others.
                                req.callbacks.get(i).deliver(results[i]);
                            } catch (Throwable ex) {
                                CCCameras.LOG.error("Camera frame callback failed", ex);
                            }
                        }
                    });
                }
            });
        } catch (RuntimeException ex) {
            // A rejected submit frees its counters and source before rethrowing, so the source is
            // not blocked forever.
            inFlight.decrementAndGet();
            activeSources.remove(req.source);
            throw ex;
        }
    }

    private static boolean visible(class_1297 e) {
        // Entities that fail any of the three flag checks are dropped first; only the three listed
        // kinds pass.
        if (!e.method_5805() || e.method_7325() || e.method_5767()) return false;
        return e instanceof class_1309
                || e instanceof class_1542
                || e instanceof class_8836;
    }

    /**
     * Entity colour by category.
     */
    static class_3620 entityColor(class_1297 e) {
        // Checks run in order and the first match wins; anything not matched earlier and not one
        // of the last two kinds gets the generic colour.
        if (e instanceof class_1657) return class_3620.field_15994;
        if (e instanceof class_1569) return class_3620.field_16020;
        if (e instanceof class_1542) return class_3620.field_15983;
        if (!(e instanceof class_1531) && !(e instanceof class_8836)) {
            return class_3620.field_16030;
        }
        return class_3620.field_15993;
    }

    /**
     * Camera basis as {forward, right, up}.
     */
    static double[] basis(ViewSpec v) {
        double y = Math.toRadians(v.yaw());
        double p = Math.toRadians(v.pitch());
        // Forward from yaw and pitch in degrees; yaw 0, pitch 0 gives forward (0,0,1), right
        // (−1,0,0) and up (0,1,0).
        double fx = -Math.sin(y) * Math.cos(p);
        double fy = Math.sin(p);
        double fz = Math.cos(y) * Math.cos(p);
        double rx = -Math.cos(y);
        double ry = 0;
        double rz = -Math.sin(y);
        // Up is right × forward, so the three vectors are orthonormal and the ninth element is
        // up.z.
        double ux = ry * fz - rz * fy;
        double uy = rz * fx - rx * fz;
        double uz = rx * fy - ry * fx;
        return new double[]{fx, fy, fz, rx, ry, rz, ux, uy, uz};
    }

    /**
     * Half-extents of the view plane by projection. Pinhole: tangent at unit depth.
     * Fisheye: angle from the gaze, in radians.
     */
    static double[] halves(float fov, int w, int h, boolean fisheye) {
        // For fov 90 pinhole, hBase = tan 45° = 1; fisheye uses the half-angle itself, π/4.
        double hBase = fisheye
                ? Math.toRadians(fov) / 2
                : Math.tan(Math.toRadians(fov) / 2);
        double vBase = hBase * 9 / 16; // vertical extent of a 16:9 frame
        double aspect = (double) w / h;
        // Frames wider than 16:9 keep the horizontal extent, and narrower ones keep the vertical.
        // 320×180 gives {1, 0.5625} and 128×128 gives {0.5625, 0.5625}.
        return aspect >= 16.0 / 9.0
                ? new double[]{hBase, hBase / aspect}
                : new double[]{vBase * aspect, vBase};
    }

    static int skyColor(class_3218 level) {
        if (!level.method_8597().comp_642()) {
            // Levels without skylight get one of two fixed colours, chosen by the second dimension
            // flag.
            return level.method_8597().comp_644() ? 0x3C0C0A : 0x181220;
        }
        float time = level.method_30274(1.0F);
        // Day factor is clamp(2·cos(2π·time) + 0.5, 0, 1): time 0 gives 1 (full noon colour), time
        // 0.5 gives 0 (night colour).
        float day = class_3532.method_15363(class_3532.method_15362(time * (float) (Math.PI * 2)) * 2.0F + 0.5F, 0.0F, 1.0F);

        float r = 120, g = 167, b = 255; // noon
        float rain = level.method_8430(1.0F);
        float thunder = level.method_8478(1.0F);
        if (rain > 0) {
            // Rain blends toward 60% of the noon colour's luminance by up to 75%; full rain moves
            // red from 120 to about 103.
            float gray = (r * 0.3f + g * 0.59f + b * 0.11f) * 0.6f;
            float k = rain * 0.75f;
            r += (gray - r) * k;
            g += (gray - g) * k;
            b += (gray - b) * k;
        }
        if (thunder > 0) {
            // Full thunder halves every channel.
            float k = 1 - thunder * 0.5f;
            r *= k;
            g *= k;
            b *= k;
        }
        // night colour
        int nr = 6, ng = 8, nb = 20;
        int or = Math.round(nr + (r - nr) * day);
        int og = Math.round(ng + (g - ng) * day);
        int ob = Math.round(nb + (b - nb) * day);
        // Packed as 0xRRGGBB; each channel stays within 0..255 because it interpolates between the
        // night colour and at most the noon colour.
        return (or << 16) | (og << 8) | ob;
    }

    /**
     * All section keys within reach whose bounding sphere touches the view cone.
     */
    static long[] sectionsInView(ViewSpec v, double[] basis, double[] halves, double maxDist, int minSection, int maxSection) {
        class_243 eye = v.eye();
        int cx = class_3532.method_15357(eye.field_1352) >> 4;
        int cy = class_3532.method_15357(eye.field_1351) >> 4;
        int cz = class_3532.method_15357(eye.field_1350) >> 4;
        // With maxDistance 64, r = 4 + 1 = 5, so an 11×11×11 section grid is scanned, clipped
        // vertically to the level's section range.
        int r = (int) Math.ceil(maxDist / 16) + 1;
        // Half-angle of the cone enclosing the view
        double coneHalf = v.fisheye()
                ? Math.min(Math.PI, Math.sqrt(halves[0] * halves[0] + halves[1] * halves[1]))
                : Math.atan(Math.sqrt(halves[0] * halves[0] + halves[1] * halves[1]));
        // 8√3 ≈ 13.86 is half the diagonal of a 16-block cube, the radius of a sphere enclosing a
        // section.
        double sectionRadius = 8 * Math.sqrt(3);
        double reach = maxDist + sectionRadius;
        long[] out = new long[64];
        int n = 0;
        for (int x = cx - r; x <= cx + r; x++) {
            for (int y = Math.max(minSection, cy - r); y <= Math.min(maxSection - 1, cy + r); y++) {
                for (int z = cz - r; z <= cz + r; z++) {
                    double dx = x * 16 + 8 - eye.field_1352;
                    double dy = y * 16 + 8 - eye.field_1351;
                    double dz = z * 16 + 8 - eye.field_1350;
                    double d2 = dx * dx + dy * dy + dz * dz;
                    // Section centres beyond maxDist plus that radius cannot contain a visible
                    // block.
                    if (d2 > reach * reach) continue;
                    double d = Math.sqrt(d2);
                    // A section whose sphere contains the eye is always kept; otherwise the cone
                    // widens by asin(radius/d), about 0.139 rad at d = 100.
                    if (d > sectionRadius) {
                        double widen = Math.asin(sectionRadius / d);
                        double limit = coneHalf + widen;
                        // A widened limit of π or more covers every direction, so no test is
                        // needed.
                        if (limit < Math.PI) {
                            double cos = (dx * basis[0] + dy * basis[1] + dz * basis[2]) / d;
                            if (cos < Math.cos(limit)) continue;
                        }
                    }
                    // Doubling keeps appends amortised; the final copyOf trims to the n keys
                    // found.
                    if (n == out.length) out = java.util.Arrays.copyOf(out, n * 2);
                    out[n++] = class_4076.method_18685(x, y, z);
                }
            }
        }
        return java.util.Arrays.copyOf(out, n);
    }

    /**
     * Column keys for far terrain between {@code near} and {@code far}, within the horizontal
     * view angle.
     */
    static long[] columnsInView(ViewSpec v, double[] halves, double near, double far) {
        class_243 eye = v.eye();
        int cx = class_3532.method_15357(eye.field_1352) >> 4;
        int cz = class_3532.method_15357(eye.field_1350) >> 4;
        // The grid spans far/16 + 1 columns around the eye; the loop tests distance only in x and
        // z, and there is no vertical range.
        int r = (int) Math.ceil(far / 16) + 1;
        // 8√2 ≈ 11.31 is half a column's horizontal diagonal.
        double radius = 8 * Math.sqrt(2);
        double p = Math.toRadians(v.pitch());
        double half;
        if (v.fisheye()) {
            // No horizontal culling for fisheye views.
            half = Math.PI;
        } else {
            // Horizontal half-angle, widened by the vertical extent of a pitched frame.
            double denom = Math.cos(p) - halves[1] * Math.abs(Math.sin(p));
            // A pitched frame sees more horizontal angle; when the denominator falls to 0.05 or
            // below, the view is treated as horizontally unbounded.
            half = denom <= 0.05 ? Math.PI : Math.atan(halves[0] / denom);
        }
        double yaw = Math.toRadians(v.yaw());
        double fx = -Math.sin(yaw);
        double fz = Math.cos(yaw);
        long[] out = new long[64];
        int n = 0;
        for (int x = cx - r; x <= cx + r; x++) {
            for (int z = cz - r; z <= cz + r; z++) {
                double dx = x * 16 + 8 - eye.field_1352;
                double dz = z * 16 + 8 - eye.field_1350;
                double d = Math.sqrt(dx * dx + dz * dz);
                // Columns entirely past far are dropped, as are those whose far edge, with 16
                // blocks of slack, stays inside near, where sections already cover the terrain.
                if (d > far + radius || d + radius + 16 < near) continue;
                if (half < Math.PI && d > radius) {
                    // Math.min keeps asin defined; d > radius already makes the ratio below 1.
                    double limit = half + Math.asin(Math.min(1, radius / d));
                    if (limit < Math.PI && (dx * fx + dz * fz) / d < Math.cos(limit)) continue;
                }
                if (n == out.length) out = java.util.Arrays.copyOf(out, n * 2);
                out[n++] = class_1923.method_8331(x, z);
            }
        }
        return java.util.Arrays.copyOf(out, n);
    }

    /**
     * Non-static inner class, so its instances belong to one scheduler; the key arrays are fixed
     * at construction and the two cursors track copy progress.
     */
    private final class Prep {
        final Request request;
        final SnapshotCache cache;
        final long[] keys;
        final long[] columnKeys;
        final double farDist;
        final Map<Long, SectionSnap> sections = new HashMap<>();
        final Map<Long, ColumnSnap> columns = new HashMap<>();
        int next;
        int nextColumn;

        Prep(Request r, SnapshotCache cache) {
            this.request = r;
            this.cache = cache;
            class_3218 level = r.view.level();
            CamerasConfig cfg = CamerasConfig.get();
            double[] basis = RenderScheduler.basis(r.view);
            double[] halves = RenderScheduler.halves(r.view.fov(), r.width, r.height, r.view.fisheye());
            // Section keys are computed once per frame, so the snapshot set reflects the view at
            // the moment preparation started.
            this.keys = RenderScheduler.sectionsInView(r.view, basis, halves, cfg.maxDistance, level.method_32891(), level.method_31597());
            // Far terrain only in dimensions with skylight and no ceiling
            boolean far = cfg.farTerrainDistance() > 0
                    && level.method_8597().comp_642()
                    && !level.method_8597().comp_643();
            // farDist is 0 and columnKeys empty unless far terrain is enabled in a level with
            // skylight that fails the second flag check.
            this.farDist = far ? cfg.farTerrainDistance() : 0;
            // Columns start at maxDistance, where section coverage ends, and run to farDist.
            this.columnKeys = far ? RenderScheduler.columnsInView(r.view, halves, cfg.maxDistance, this.farDist) : new long[0];
        }
    }

    // --- instrumentation -----------------------------------------------------

    public long lastTickNanos() {
        return lastTickNanos;
    }

    public long lastTickCpuNanos() {
        return lastTickCpuNanos;
    }

    public long maxTickNanos() {
        return maxTickNanos;
    }

    public void resetMaxTick() {
        maxTickNanos = 0;
    }

    public double avgTickNanos() {
        return avgTickNanos;
    }

    public long framesDone() {
        return framesDone.get();
    }

    public double avgRenderMillis() {
        long n = framesDone.get();
        // Average over successful renders only; returns 0 before the first one to avoid dividing
        // by zero.
        return n == 0 ? 0 : renderNanos.get() / 1e6 / n;
    }

    public int cachedSections() {
        int n = 0;
        for (SnapshotCache c : caches.values()) n += c.size();
        return n;
    }

    /** Summary of snapshot copy, submit and callback costs. */
    public static String copyCosts() {
        // Counts and totals come from SnapshotCache statics, so they include copies made by every
        // cache.
        long sc = SnapshotCache.sectionCopies.get();
        long cc = SnapshotCache.columnCopies.get();
        // Locale.ROOT keeps the decimal point fixed regardless of system locale; a zero count
        // prints 0 instead of dividing.
        return String.format(java.util.Locale.ROOT,
                "section copy %.1f us (%d, max %d), far chunk copy %.1f us (%d, max %d), submit max %d us, callbacks max %d us",
                sc == 0 ? 0 : SnapshotCache.sectionNanos.get() / 1000.0 / sc, sc, SnapshotCache.maxSectionNanos.get() / 1000,
                cc == 0 ? 0 : SnapshotCache.columnNanos.get() / 1000.0 / cc, cc, SnapshotCache.maxColumnNanos.get() / 1000,
                maxSubmitNanos / 1000, maxDoneNanos / 1000);
    }

    public int cachedColumns() {
        int n = 0;
        for (SnapshotCache c : caches.values()) n += c.columnCount();
        return n;
    }
}
