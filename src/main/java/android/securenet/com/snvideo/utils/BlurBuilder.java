package android.securenet.com.snvideo.utils;

import android.graphics.Bitmap;

/**
 * Blurs a camera frame for the settings screen's background.
 */
public class BlurBuilder {

    private static final int RADIUS = 4;

    private BlurBuilder() {
    }

    /**
     * A blurred copy: each pixel becomes the mean of the (2 * RADIUS + 1) square around it, done as
     * a horizontal and then a vertical box pass.
     */
    public static Bitmap fastBlur(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        pixels = boxPass(boxPass(pixels, w, h, 1, w), w, h, w, 1);
        Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, w, 0, 0, w, h);
        return blurred;
    }

    /**
     * One box pass along lines of the image: step is the distance between neighbours in a line,
     * lineStep the distance between lines.
     */
    private static int[] boxPass(int[] in, int w, int h, int step, int lineStep) {
        int[] out = new int[in.length];
        int lines = step == 1 ? h : w, length = step == 1 ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++, n++) {
                    int c = in[line * lineStep + k * step];
                    a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
                }
                out[line * lineStep + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
            }
        }
        return out;
    }
}
