/*
 * Renders three LUT PNGs at construction, stores them on the backend as objects and registers a
 * list route and an order route. Each paid LUT has the fixed price 12, and createOrder keeps its
 * orders only in memory and returns an order string with a fixed amount of 12.00.
 */
package com.talnolin.stormtool.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.IntUnaryOperator;

import javax.imageio.ImageIO;

/**
 * STAND-IN part of the backend: the official LUTs as PNG images (16-step square LUTs made here),
 * their prices, and the payment orders. An order stays unpaid: nothing here pays it, so a paid LUT
 * stays unpaid for every user.
 */
class LutEndpoints {

    static class Lut {
        final String id;
        final String name;
        final boolean paid;

        Lut(String id, String name, boolean paid) {
            this.id = id;
            this.name = name;
            this.paid = paid;
        }
    }

    static final int SIZE = 16;
    static final Lut[] LUTS = {new Lut("identity", "原色", false), new Lut("warm", "暖调", false), new Lut("mono", "黑白", true)};

    /** The skuIds each user has paid for. */
    private final Map<Integer, Set<String>> paid = new ConcurrentHashMap<>();
    private final Map<String, String> orders = new ConcurrentHashMap<>();

    LutEndpoints(StormBackend backend) {
        backend.putObject("/luts/identity.png", png(rgb -> rgb));
        backend.putObject("/luts/warm.png", png(rgb -> clamp(((rgb >> 16) & 0xff) + 24) << 16 | (rgb & 0xff00) | clamp((rgb & 0xff) - 24)));
        backend.putObject("/luts/mono.png", png(rgb -> {
            int gray = clamp(Math.round(0.299f * ((rgb >> 16) & 0xff) + 0.587f * ((rgb >> 8) & 0xff) + 0.114f * (rgb & 0xff)));
            return gray << 16 | gray << 8 | gray;
        }));
        backend.on("v1/items/luts/list", false, (body, user) -> {
            JsonArray list = new JsonArray();
            for (Lut lut : LUTS) {
                String url = "http://" + backend.ossHost() + "/luts/" + lut.id + ".png";
                JsonObject payInfo = new JsonObject();
                payInfo.addProperty("skuId", "lut-" + lut.id);
                payInfo.addProperty("skuPaidType", lut.paid ? 1 : 0);
                payInfo.addProperty("skuOriginalPrice", lut.paid ? "12" : "0");
                payInfo.addProperty("userPaid", user != null && paid.getOrDefault(user.uid, Set.of()).contains("lut-" + lut.id));
                JsonObject item = new JsonObject();
                item.addProperty("lutName", lut.name);
                item.addProperty("lutImage", url);
                item.addProperty("demoImage", url);
                item.add("payInfo", payInfo);
                list.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });
        backend.on("v1/payment/createOrder", true, (body, user) -> {
            String itemId = StormBackend.required(body, "itemId");
            Lut lut = null;
            for (Lut candidate : LUTS) {
                if (itemId.equals("lut-" + candidate.id) && candidate.paid) {
                    lut = candidate;
                }
            }
            if (lut == null) {
                throw new StormBackend.ApiError(4001, "商品不存在");
            }
            String orderId = UUID.randomUUID().toString().replace("-", "");
            orders.put(orderId, user.uid + ":" + itemId);
            JsonObject data = new JsonObject();
            data.addProperty("orderInfo", "app_id=stormtool&out_trade_no=" + orderId + "&subject=" + itemId + "&total_amount=12.00");
            return data;
        });
    }

    /** A square LUT image: 4 x 4 tiles of 16 x 16, red along x, green along y, blue by tile. */
    static byte[] png(IntUnaryOperator colour) {
        int tiles = (int) Math.sqrt(SIZE);
        BufferedImage image = new BufferedImage(SIZE * tiles, SIZE * tiles, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int r = (x % SIZE) * 255 / (SIZE - 1);
                int g = (y % SIZE) * 255 / (SIZE - 1);
                int b = ((y / SIZE) * tiles + x / SIZE) * 255 / (SIZE - 1);
                image.setRGB(x, y, colour.applyAsInt(r << 16 | g << 8 | b));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }
}
