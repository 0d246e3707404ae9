package com.talnolin.stormtool.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN part of the backend: each user's equipment, listed grouped by category.
 */
class EquipmentEndpoints {

    static final List<String> CATEGORIES = Arrays.asList("lens", "camera", "light", "storage", "tools", "others");

    static class Item {
        int id;
        transient int owner;
        String title;
        String image;
        String category;
    }

    private final Map<Integer, Item> items = new ConcurrentHashMap<>();
    private int nextId = 1;

    EquipmentEndpoints(StormBackend backend) {
        backend.on("v1/equipment/getList", true, (body, user) -> {
            JsonArray groups = new JsonArray();
            for (String category : CATEGORIES) {
                JsonArray single = new JsonArray();
                items.values().stream()
                        .filter(item -> item.owner == user.uid && item.category.equals(category))
                        .sorted((a, b) -> Integer.compare(a.id, b.id))
                        .forEach(item -> single.add(backend.gson().toJsonTree(item)));
                if (single.size() > 0) {
                    JsonObject group = new JsonObject();
                    group.addProperty("type", category);
                    group.add("singleTypeList", single);
                    groups.add(group);
                }
            }
            JsonObject data = new JsonObject();
            data.add("totalEquipmentList", groups);
            return data;
        });
        backend.on("v1/equipment/add", true, (body, user) -> {
            Item item = new Item();
            synchronized (this) {
                item.id = nextId++;
            }
            item.owner = user.uid;
            fill(item, body);
            items.put(item.id, item);
            return new JsonObject();
        });
        backend.on("v1/equipment/edit", true, (body, user) -> {
            fill(owned(body.get("id").getAsInt(), user), body);
            return new JsonObject();
        });
        backend.on("v1/equipment/remove", true, (body, user) -> {
            items.remove(owned(body.get("id").getAsInt(), user).id);
            return new JsonObject();
        });
        backend.on("v1/equipment/removeMulti", true, (body, user) -> {
            List<Item> owned = new ArrayList<>();
            for (JsonElement id : body.getAsJsonArray("ids")) {
                owned.add(owned(id.getAsInt(), user));
            }
            owned.forEach(item -> items.remove(item.id));
            return new JsonObject();
        });
    }

    private Item owned(int id, StormBackend.User user) throws StormBackend.ApiError {
        Item item = items.get(id);
        if (item == null || item.owner != user.uid) {
            throw new StormBackend.ApiError(3002, "器材不存在");
        }
        return item;
    }

    private static void fill(Item item, JsonObject body) throws StormBackend.ApiError {
        String title = StormBackend.required(body, "title");
        String category = StormBackend.required(body, "category");
        if (!CATEGORIES.contains(category)) {
            throw new StormBackend.ApiError(3001, "分类不正确");
        }
        item.title = title;
        item.category = category;
        item.image = body.has("image") && !body.get("image").isJsonNull() ? body.get("image").getAsString() : null;
    }
}
