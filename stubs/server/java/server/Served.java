/*
 * Part of the stand-in for the app's server (see AppServer): the files it makes itself and serves
 * from State.files — plain one-colour pictures for the images its answers name, the web cashier
 * page of an order, and small packages for the downloads it hands out (the app's update, the
 * mobile-POS service). They are placeholders: a package holds a note, no program.
 */
package server;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Served {

    private Served() {
    }

    /** The address of a picture named so, made on first use: one colour, told apart by the name. */
    static String picture(State state, Request request, String name) {
        return picture(state, request, name, 240, 120);
    }

    /** The same, of this size (a poster's picture is as tall as a phone's screen). */
    static String picture(State state, Request request, String name, int width, int height) {
        String path = "img/" + name + ".png";
        state.files.computeIfAbsent(path, p -> {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            int[] pixels = new int[width * height];
            Arrays.fill(pixels, java.awt.Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
            image.setRGB(0, 0, width, height, pixels, 0, width);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        });
        return request.base() + path;
    }

    /** The web cashier page of an order (pay types 3 and 4); paying there is the provider's part. */
    static String payPage(State state, Request request, Order order, String title) {
        return page(state, request, "pay/" + order.no + ".html", title, "订单号：" + order.no, "金额：¥" + Order.yuan(order.money));
    }

    /** A page at this path, made now: the title and a paragraph a line (the pay pages a payer opens). */
    static String page(State state, Request request, String path, String title, String... lines) {
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>");
        for (String line : lines) {
            page.append("<p>").append(line).append("</p>");
        }
        state.files.put(path, page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
        return request.base() + path;
    }

    /** A package at this path, made on first use: a zip holding a note of what it stands for. */
    static void pack(State state, String path, String note) {
        state.files.computeIfAbsent(path, p -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("README.txt"));
                zip.write(note.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        });
    }
}
