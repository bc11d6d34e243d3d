// Stand-in for Minecraft's ServerWorld (intermediary class_3218): a world owned by the server, saved to its folder.
package net.minecraft;

import java.io.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_3215 chunkManager = new class_3215(this);
    private final class_26 dataStorage;

    public class_3218(MinecraftServer server, class_5321<class_1937> dim) {
        super(false, dim);
        this.server = server;
        dataStorage = new class_26(server.method_27050(class_5218.field_24188).resolve("data"), server.method_30611());
    }

    @Override public MinecraftServer method_8503() { return server; }
    public class_3215 method_14178() { return chunkManager; }
    public class_26 method_17983() { return dataStorage; }

    boolean onServerThread() { return server.thread == null || server.thread == Thread.currentThread(); }

    /** Host: one world tick: block entities, then time. */
    public void tick() {
        // Block entities tick before the clock advances here; Minecraft advances time first and
        // ticks block entities last.
        tickBlockEntities();
        time++;
        // Day time always advances; Minecraft advances it only while the doDaylightCycle game rule
        // is on.
        dayTime++;
    }

    private Path file() {
        return server.method_27050(class_5218.field_24188).resolve(method_27983().method_29177().toString().replace(':', '_') + ".dat");
    }

    /** Host: writes time, map counter, chunk block-state ids, block entities and saved data. */
    public void save() throws IOException {
        Files.createDirectories(file().getParent());
        // One Java-serialized file per dimension; Minecraft stores chunks as NBT in region files,
        // so the formats don't mix.
        try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(Files.newOutputStream(file())))) {
            out.writeLong(time);
            out.writeLong(dayTime);
            out.writeInt(nextMapId);
            out.writeInt(chunks.size());
            for (class_2818 c : chunks.values()) {
                out.writeInt(c.x);
                out.writeInt(c.z);
                int[][] ids = new int[c.sections.length][];
                for (int i = 0; i < ids.length; i++) {
                    if (c.sections[i].method_38292()) continue;
                    ids[i] = new int[4096];
                    for (int j = 0; j < 4096; j++)
                        ids[i][j] = class_2248.field_10651.method_10206(c.sections[i].method_12254(j & 15, j >> 8, (j >> 4) & 15));
                }
                out.writeObject(ids);
                out.writeObject(new ArrayList<>(c.saveBlockEntities(server.method_30611())));
            }
        }
        dataStorage.save();
    }

    /** Host: reads back what save() wrote, then loads the block entities (BLOCK_ENTITY_LOAD). */
    @SuppressWarnings("unchecked")
    public void load() throws IOException {
        if (!Files.exists(file())) return;
        List<class_2818> read = new ArrayList<>();
        try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(Files.newInputStream(file())))) {
            time = in.readLong();
            dayTime = in.readLong();
            nextMapId = in.readInt();
            for (int n = in.readInt(); n > 0; n--) {
                class_2818 c = chunk(in.readInt(), in.readInt());
                int[][] ids = (int[][]) in.readObject();
                for (int i = 0; i < ids.length; i++) if (ids[i] != null)
                    for (int j = 0; j < 4096; j++)
                        c.sections[i].method_12256(j & 15, j >> 8, (j >> 4) & 15, class_2248.field_10651.method_10200(ids[i][j]));
                c.savedBlockEntities = (List<class_2487>) in.readObject();
                c.loaded = false;
                read.add(c);
            }
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
        for (class_2818 c : read) c.load(server.method_30611());
    }

    /** Host: unloads every chunk (BLOCK_ENTITY_UNLOAD). */
    public void unloadAll() {
        for (class_2818 c : chunks.values()) c.unload(server.method_30611());
    }
}
