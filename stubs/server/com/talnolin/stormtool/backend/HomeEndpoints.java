/*
 * Registers four routes on the given backend in its constructor and answers them from memory:
 * three seeded articles whose ids are their 1-based list positions, like sets keyed by user uid,
 * and weather worked out by weather() from the request alone. The article list is locked for reads
 * and appends, while the like sets are concurrent and are changed after article() has released
 * that lock.
 */
package com.talnolin.stormtool.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN part of the backend: the home tab's weather (sun and moon times computed from the
 * position and date, the weather from a simple seasonal model) and the news articles with likes
 * per user.
 */
class HomeEndpoints {

    static class Article {
        int id;
        String title;
        String intro;
        String thumbnail = "";
        final Set<Integer> likers = ConcurrentHashMap.newKeySet();
    }

    private static final String[] CONDITIONS = {"晴", "多云", "阴", "小雨"};
    /** A new moon (2000-01-06 18:14 UT) and the synodic month, in days. */
    private static final double NEW_MOON_EPOCH_DAY = LocalDate.of(2000, 1, 6).toEpochDay() + 0.76;
    private static final double SYNODIC_MONTH = 29.530588853;

    private final List<Article> articles = new ArrayList<>();

    HomeEndpoints(StormBackend backend) {
        addArticle("变形宽银幕镜头入门", "1.33x 与 2x 的取景区别");
        addArticle("用 LUT 统一一组照片的色调", "从 .cube 文件到成片");
        addArticle("布光：一盏灯也能出效果", "主光的角度和色温");
        backend.on("v1/article/getList", false, (body, user) -> {
            int page = body.has("page") ? body.get("page").getAsInt() : 1;
            int size = body.has("pageSize") ? body.get("pageSize").getAsInt() : 20;
            JsonArray list = new JsonArray();
            synchronized (articles) {
                for (int i = (page - 1) * size; i >= 0 && i < articles.size() && i < page * size; i++) {
                    list.add(articleJson(articles.get(i), user));
                }
            }
            JsonObject data = new JsonObject();
            data.add("newsList", list);
            return data;
        });
        backend.on("v1/article/like", true, (body, user) -> {
            article(body).likers.add(user.uid);
            return new JsonObject();
        });
        backend.on("v1/article/unlike", true, (body, user) -> {
            article(body).likers.remove(user.uid);
            return new JsonObject();
        });
        backend.on("v1/utils/getMainWeather", false, (body, user) ->
                weather(body.get("latitude").getAsDouble(), body.get("longitude").getAsDouble(),
                        LocalDate.parse(StormBackend.required(body, "date")),
                        Double.parseDouble(StormBackend.required(body, "timezone"))));
    }

    Article addArticle(String title, String intro) {
        synchronized (articles) {
            Article article = new Article();
            article.id = articles.size() + 1;
            article.title = title;
            article.intro = intro;
            articles.add(article);
            return article;
        }
    }

    private Article article(JsonObject body) throws StormBackend.ApiError {
        int id = body.has("id") ? body.get("id").getAsInt() : 0;
        synchronized (articles) {
            if (id < 1 || id > articles.size()) {
                throw new StormBackend.ApiError(2001, "文章不存在");
            }
            return articles.get(id - 1);
        }
    }

    private static JsonObject articleJson(Article article, StormBackend.User user) {
        JsonObject json = new JsonObject();
        json.addProperty("id", article.id);
        json.addProperty("title", article.title);
        json.addProperty("intro", article.intro);
        json.addProperty("thumbnail", article.thumbnail);
        json.addProperty("liked", user != null && article.likers.contains(user.uid));
        json.addProperty("likeNum", article.likers.size());
        return json;
    }

    static JsonObject weather(double lat, double lon, LocalDate date, double timezone) {
        int day = date.getDayOfYear();
        double sunrise = sunTime(lat, lon, day, true) + timezone;
        double sunset = sunTime(lat, lon, day, false) + timezone;
        // the moon rises about when the sun does at new moon, and at sunset at full moon
        double phase = ((date.toEpochDay() - NEW_MOON_EPOCH_DAY) / SYNODIC_MONTH) % 1;
        double moonrise = sunrise + phase * 24.8;
        double moonset = moonrise + 12.4;
        // seasonal model: warmer towards the equator, summer in July north and January south
        double season = Math.cos(2 * Math.PI * (day - 196) / 365.0) * (lat >= 0 ? 1 : -1);
        double mean = 28 - 0.45 * Math.abs(lat) + 0.25 * Math.abs(lat) * season;

        JsonObject now = new JsonObject();
        now.addProperty("cond_txt", CONDITIONS[Math.floorMod(day + (int) Math.round(lat) + (int) Math.round(lon), CONDITIONS.length)]);
        now.addProperty("tmp", String.valueOf(Math.round(mean)));
        JsonObject forecast = new JsonObject();
        forecast.addProperty("date", date.toString());
        forecast.addProperty("sr", clock(sunrise));
        forecast.addProperty("ss", clock(sunset));
        forecast.addProperty("mr", clock(moonrise));
        forecast.addProperty("ms", clock(moonset));
        forecast.addProperty("tmp_max", String.valueOf(Math.round(mean + 4)));
        forecast.addProperty("tmp_min", String.valueOf(Math.round(mean - 4)));
        JsonObject data = new JsonObject();
        data.addProperty("location", String.format("%.2f°%s, %.2f°%s",
                Math.abs(lat), lat >= 0 ? "N" : "S", Math.abs(lon), lon >= 0 ? "E" : "W"));
        data.add("now", now);
        data.add("forecast", forecast);
        return data;
    }

    /**
     * Sunrise or sunset in hours UT (the sunrise equation of the Almanac for Computers, zenith
     * 90.833°); in polar day or night the sun stays at its nearest point.
     */
    static double sunTime(double lat, double lon, int dayOfYear, boolean rising) {
        double lngHour = lon / 15;
        double t = dayOfYear + ((rising ? 6 : 18) - lngHour) / 24;
        double m = 0.9856 * t - 3.289;
        double l = mod(m + 1.916 * sin(m) + 0.020 * sin(2 * m) + 282.634, 360);
        double ra = mod(Math.toDegrees(Math.atan(0.91764 * Math.tan(Math.toRadians(l)))), 360);
        ra = (ra + (Math.floor(l / 90) - Math.floor(ra / 90)) * 90) / 15;
        double sinDec = 0.39782 * sin(l);
        double cosDec = Math.cos(Math.asin(sinDec));
        double cosH = (Math.cos(Math.toRadians(90.833)) - sinDec * sin(lat)) / (cosDec * Math.cos(Math.toRadians(lat)));
        double h = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosH))));
        h = (rising ? 360 - h : h) / 15;
        return mod(h + ra - 0.06571 * t - 6.622 - lngHour, 24);
    }

    private static double sin(double degrees) {
        return Math.sin(Math.toRadians(degrees));
    }

    private static double mod(double x, double m) {
        return ((x % m) + m) % m;
    }

    static String clock(double hours) {
        int minutes = (int) Math.round(mod(hours, 24) * 60) % (24 * 60);
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }
}
