/*
 * Part of the stand-in for the app's server (see AppServer): the plain HTML pages it makes for the
 * app's web screens (invite, QR code, payment, reports, online service, documents ...), and the
 * QR code images those pages and the share screens show.
 */
package server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class Html {

    /** Side of a QR code image, in pixels. */
    static final int QR_SIZE = 300;

    private Html() {
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + esc(title) + "</title></head>"
                + "<body style=\"font-family:sans-serif;margin:16px;color:#333\"><h3>" + esc(title) + "</h3>"
                + body + "</body></html>";
    }

    static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** One "name: value" line. */
    static String row(String name, String value) {
        return "<p>" + esc(name) + "：" + esc(value) + "</p>";
    }

    /** The path of a PNG QR code of this text, made once and served with the uploads. */
    static String qr(State state, String text) {
        String path = "qr/" + State.md5Lower(text) + ".png";
        if (!state.files.containsKey(path)) {
            try {
                BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
                BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < matrix.getWidth(); x++) {
                    for (int y = 0; y < matrix.getHeight(); y++) {
                        image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                    }
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, "png", out);
                state.files.put(path, out.toByteArray());
            } catch (WriterException | IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return path;
    }
}
