// Stand-in for Minecraft's NativeImage (intermediary class_1011): a PNG decoded with javax.imageio, pixels read as ABGR.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public class class_1011 implements AutoCloseable {
    private final BufferedImage img;

    class_1011(BufferedImage img) { this.img = img; }

    public static class_1011 method_4309(InputStream in) throws IOException {
        BufferedImage b = ImageIO.read(in);
        if (b == null) throw new IOException("not an image");
        return new class_1011(b);
    }

    public int method_4307() { return img.getWidth(); }
    public int method_4323() { return img.getHeight(); }

    public int method_4315(int x, int y) {
        int argb = img.getRGB(x, y);
        return (argb & 0xFF00FF00) | ((argb & 0xFF) << 16) | ((argb >> 16) & 0xFF);
    }

    /**
     * close frees nothing here, unlike the game's NativeImage, which releases its native pixel
     * memory.
     */
    @Override public void close() {}
}
