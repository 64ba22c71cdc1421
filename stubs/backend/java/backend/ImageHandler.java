/*
 * Stand-in for the program's back end (not served here): the pictures (posters, channel logos,
 * backgrounds) the other answers point at, below <base>/images/.
 */
package backend;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Draws a plain picture: a colour computed from the id, the label (query "label") in the middle.
 * Path: images/{type}/{id}.png; size from the query (w, h) or from the image type.
 */
public class ImageHandler implements Handler {

    static {
        System.setProperty("java.awt.headless", "true");
    }

    @Override
    public Answer answer(Request r) throws IOException {
        String[] s = r.segments();
        if (!"GET".equals(r.method) || s.length != 2 || !s[1].endsWith(".png")) {
            return null;
        }
        String type = s[0];
        String id = s[1].substring(0, s[1].length() - 4);
        int[] size = defaultSize(type);
        int w = clamp(r.intParam("w", size[0]));
        int h = clamp(r.intParam("h", size[1]));
        // The program appends its size query to the address, after the label: it is not the label.
        String label = r.param("label", id).split("\\?")[0];
        return Answer.png(draw(id, label, w, h));
    }

    static int[] defaultSize(String type) {
        switch (type.toLowerCase()) {
            case "portrait":
            case "jaq3p4h":
                return new int[]{300, 400};
            case "logo":
            case "color":
            case "white":
            case "grayscale":
                return new int[]{200, 200};
            default:
                return new int[]{640, 360};
        }
    }

    private static int clamp(int v) {
        return Math.max(16, Math.min(v, 1920));
    }

    /** PNG of the given size: background from the id's hash, label in white. */
    static byte[] draw(String id, String label, int w, int h) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            float hue = (id.hashCode() & 0xffff) / (float) 0xffff;
            g.setColor(Color.getHSBColor(hue, 0.55f, 0.45f));
            g.fillRect(0, 0, w, h);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(Color.WHITE);
            int fontSize = Math.max(10, Math.min(h / 8, w / 9));
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, fontSize));
            FontMetrics m = g.getFontMetrics();
            // Words go on as many lines as the width needs, centred.
            List<String> lines = new ArrayList<>();
            String line = "";
            for (String word : label.split(" ")) {
                String next = line.isEmpty() ? word : line + " " + word;
                if (!line.isEmpty() && m.stringWidth(next) > w - 8) {
                    lines.add(line);
                    line = word;
                } else {
                    line = next;
                }
            }
            lines.add(line);
            int y = (h - lines.size() * m.getHeight()) / 2 + m.getAscent();
            for (String l : lines) {
                g.drawString(l, Math.max(4, (w - m.stringWidth(l)) / 2), y);
                y += m.getHeight();
            }
        } finally {
            g.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
