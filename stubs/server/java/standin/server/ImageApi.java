/*
 * Stand-in backend (see StandInServer): the image files the JSON names (/images/NAME). Each is a
 * small solid PNG whose colour follows from the name, so different images look different.
 */
package standin.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

final class ImageApi {

    void routes(StandInServer s) {
        s.route("/images", this::image);
    }

    private Reply image(Request req) throws IOException {
        if (req.rest.length == 0) {
            throw new Reply.Fail(404, "no image named");
        }
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((req.path.hashCode() & 0xff) / 256f, 0.5f, 0.8f);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Reply.bytes("image/png", out.toByteArray());
    }
}
