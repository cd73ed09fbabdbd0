// Stand-in for the app's backend: an in-process HTTP server answering the app's API calls,
// computed per request from in-memory data loaded from stubs/backend.json.
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.*;
import javax.imageio.ImageIO;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
  public static JsonObject data;
  static final Gson G = new Gson();
  static String url;

  static class Fail extends RuntimeException {
    final int code;
    Fail(int code, String m) { super(m); this.code = code; }
  }

  public static synchronized String start() {
    if (url == null) try {
      reset();
      HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      s.createContext("/", StubServer::handle);
      s.setExecutor(Executors.newFixedThreadPool(4));
      s.start();
      System.setProperty("app.base_url", url = "http://127.0.0.1:" + s.getAddress().getPort() + "/");
    } catch (IOException e) { throw new UncheckedIOException(e); }
    return url;
  }

  public static synchronized void reset() {
    try (Reader r = Files.newBufferedReader(Paths.get("stubs/backend.json"))) { data = G.fromJson(r, JsonObject.class); }
    catch (IOException e) { throw new UncheckedIOException(e); }
  }

  public static synchronized String session(String type) {
    if (data == null) reset();
    for (JsonObject u : items("users", eq("type", type))) return pick(data, "organizationDetails shareData helpVideo", "user", u).toString();
    throw new IllegalArgumentException("Unknown user type " + type);
  }

  static void handle(HttpExchange ex) throws IOException {
    String m = ex.getRequestMethod(), p = ex.getRequestURI().getPath(), raw = ex.getRequestURI().getRawQuery();
    Map<String, String> q = new HashMap<>();
    for (String kv : raw == null ? new String[0] : raw.split("&")) {
      int i = kv.indexOf('=');
      if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
    }
    int code = 200;
    Object r;
    try {
      JsonObject b = G.fromJson(new String(ex.getRequestBody().readAllBytes(), UTF_8), JsonObject.class);
      synchronized (StubServer.class) { r = route(m, p, q, b == null ? new JsonObject() : b, ex.getRequestHeaders().getFirst("Host")); }
    } catch (RuntimeException e) {
      code = e instanceof Fail f ? f.code : 400;
      r = msg(e instanceof Fail ? e.getMessage() : "Bad request: " + e);
    }
    byte[] out = r instanceof byte[] png ? png : r.toString().getBytes(UTF_8);
    ex.getResponseHeaders().set("Content-Type", r instanceof byte[] ? "image/png" : "application/json; charset=utf-8");
    ex.sendResponseHeaders(code, out.length);
    ex.getResponseBody().write(out);
    ex.close();
  }

  static Object route(String m, String p, Map<String, String> q, JsonObject b, String host) {
    String[] s = p.split("/");
    String k = m + " " + p.replaceAll("^/(videos|folders|batches|images)/(?!(filters|templates|mine)$)[^/]+", "/$1/*"), id = s.length > 2 ? s[2] : "",
        bc = q.get("batchCode"), t = str(b, "title"), name = str(b, "name"), key = str(b, "key"), d = str(b, "duration");
    JsonObject it = k.matches("PUT /videos/\\*/(title|hidden)|DELETE /(videos|folders)/\\*|GET /batches/\\*/tags") ? find(s[1], s[1].equals("batches") ? "batchCode" : "id", id, s[1].replaceAll("e?s$", "")) : null;
    switch (k) {
      case "GET /posters/tags":
        if (arr("posterTags").size() == 0) throw no("No poster tags");
        return obj("marketingFilterTags", arr("posterTags"));
      case "GET /posters":
        find("posterTags", "id", id = q.get("tagId"), "poster tag");
        return obj("data", page(map(items("posters", eq("tagId", id)), o -> pick(o, "id", "imageUrl", img(host, "poster", o))), q));
      case "GET /videos/filters":
        if (arr("videoCategories").size() == 0) throw no("No video categories");
        return obj("videoFilters", obj("emblem", data.get("emblem"), "userVideoCount", items("userVideos", eq("ownerId", q.get("userId"))).size(), "templateCategories", arr("videoCategories")));
      case "GET /videos/templates":
        find("videoCategories", "category", id = q.get("category"), "video category");
        return obj("videoTemplates", page(templates(items("templates", eq("category", id)), host), q));
      case "GET /videos/mine":
        return obj("videoTemplates", templates(items("userVideos", eq("ownerId", q.get("userId"))), host));
      case "GET /resources":
        return obj("data", resources(q));
      case "GET /batches/*/tags":
        return map(items("tags", eq("batchCode", id)), o -> pick(o, "id name"));
      case "GET /images/*":
        return png(p.hashCode());
      case "POST /folders":
        if (blank(name)) throw new Fail(400, "Folder name is required");
        if (str(b, "id") == null) {
          add("folders", b, "name", name.trim(), "tagIds", b.has("tagIds") ? b.get("tagIds") : new JsonArray());
          return msg("Folder created");
        }
        it = find("folders", "id", str(b, "id"), "folder");
        it.addProperty("name", name.trim());
        if (b.has("tagIds")) it.add("tagIds", b.get("tagIds"));
        return msg("Folder updated");
      case "POST /videos":
        if (blank(t) || blank(key)) throw new Fail(400, "Title and link are required");
        add("videos", b, "title", t.trim(), "key", key.trim(), "type", str(b, "type"), "duration", blank(d) ? "0" : d, "isHidden", 0, "speedControl", 0);
        return msg("Video added");
      case "PUT /videos/*/title":
        if (!blank(bc) && !bc.equals(str(it, "batchCode"))) throw no("No video " + id);
        if (blank(t)) throw new Fail(400, "Title is required");
        it.addProperty("title", t.trim());
        return obj("message", "Renamed successfully", "title", t.trim());
      case "PUT /videos/*/hidden":
        int h = b.get("isHidden").getAsInt();
        it.addProperty("isHidden", h);
        return obj("message", h == 1 ? "Video hidden" : "Video shown", "isHidden", h);
      case "DELETE /videos/*":
        arr("videos").remove(it);
        return msg("Video deleted");
      case "DELETE /folders/*":
        if (!"true".equals(q.get("withContents")) && items("folders", in(id)).size() + items("videos", in(id)).size() > 0) throw new Fail(409, "Folder is not empty");
        drop(id);
        return msg("Folder deleted");
    }
    throw no("Unknown request: " + m + " " + p);
  }

  static JsonObject resources(Map<String, String> q) {
    String bc = blank(q.get("batchCode")) ? null : q.get("batchCode"), pf = q.getOrDefault("parentFolderId", "0"), s = q.getOrDefault("search", "").toLowerCase(),
        by = q.getOrDefault("sortBy", "createdAt"), so = q.get("sortOrder"), tg = q.get("tagIds");
    if (bc != null) find("batches", "batchCode", bc, "batch");
    if (!pf.equals("0")) find("folders", "id", pf, "folder");
    List<String> tags = blank(tg) ? null : Arrays.asList(tg.trim().split(" *, *"));
    boolean desc = blank(so) ? by.equals("createdAt") : so.equals("desc");
    JsonArray all = new JsonArray(), f = new JsonArray(), v = new JsonArray();
    int[] n = new int[2];
    for (int i = 0; i < 2; i++) {
      String nk = i == 0 ? "name" : "title";
      List<JsonObject> l = items(i == 0 ? "folders" : "videos", o -> Objects.equals(bc, str(o, "batchCode")) && in(pf).test(o)
          && str(o, nk).toLowerCase().contains(s) && (tags == null || tagIds(o).stream().anyMatch(tags::contains)));
      Comparator<JsonObject> c = by.equals("createdAt") ? Comparator.comparingInt(o -> o.get("createdAt").getAsInt()) : Comparator.comparing(o -> str(o, nk), String.CASE_INSENSITIVE_ORDER);
      l.sort(desc ? c.reversed() : c);
      n[i] = l.size();
      for (JsonObject o : l) all.add(i == 1 ? pick(o, "id title key type duration isHidden speedControl")
          : pick(o, "id name", "tags", map(items("tags", x -> tagIds(o).contains(str(x, "id"))), x -> pick(x, "id name"))));
    }
    for (JsonElement e : page(all, q)) (e.getAsJsonObject().has("name") ? f : v).add(e);
    return obj("folders", f, "videos", v, "foldersCount", n[0], "videoCount", n[1]);
  }

  static void add(String k, JsonObject b, Object... kv) {
    JsonObject o = obj(kv);
    String bc = str(b, "batchCode");
    o.addProperty("id", max(k, "id") + 1);
    o.addProperty("parentFolderId", b.has("parentFolderId") ? b.get("parentFolderId").getAsInt() : 0);
    if (!blank(bc)) o.addProperty("batchCode", bc);
    o.addProperty("createdAt", Math.max(max("folders", "createdAt"), max("videos", "createdAt")) + 1);
    arr(k).add(o);
  }

  static void drop(String id) {
    for (JsonObject o : items("folders", in(id))) drop(str(o, "id"));
    items("videos", in(id)).forEach(arr("videos")::remove);
    arr("folders").remove(find("folders", "id", id, "folder"));
  }

  static JsonArray templates(List<JsonObject> l, String host) { return map(l, o -> pick(o, "id title videoUrl", "thumbnailUrl", img(host, "template", o))); }

  static String img(String host, String kind, JsonObject o) { return "http://" + host + "/images/" + kind + "-" + str(o, "id") + ".png"; }

  static byte[] png(int rgb) {
    BufferedImage i = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
    for (int n = 0; n < 14400; n++) i.setRGB(n % 120, n / 120, rgb);
    ByteArrayOutputStream o = new ByteArrayOutputStream();
    try { ImageIO.write(i, "png", o); } catch (IOException e) { throw new UncheckedIOException(e); }
    return o.toByteArray();
  }

  static JsonArray page(JsonArray a, Map<String, String> q) {
    JsonArray r = new JsonArray();
    for (int i = num(q, "offset", 0), to = Math.min(a.size(), i + num(q, "limit", 20)); i < to; i++) r.add(a.get(i));
    return r;
  }

  static JsonArray arr(String k) {
    if (!(data.get(k) instanceof JsonArray)) data.add(k, new JsonArray());
    return data.getAsJsonArray(k);
  }

  static List<JsonObject> items(String k, Predicate<JsonObject> keep) {
    List<JsonObject> l = new ArrayList<>();
    for (JsonElement e : arr(k)) if (keep.test(e.getAsJsonObject())) l.add(e.getAsJsonObject());
    return l;
  }

  static JsonObject find(String k, String f, String v, String what) {
    for (JsonObject o : items(k, eq(f, v))) return o;
    throw no("No " + what + " " + v);
  }

  static List<String> tagIds(JsonObject o) {
    List<String> l = new ArrayList<>();
    if (o.get("tagIds") instanceof JsonArray a) for (JsonElement e : a) l.add(e.getAsString());
    return l;
  }

  static JsonObject pick(JsonObject o, String keys, Object... kv) {
    JsonObject r = obj(kv);
    for (String k : keys.split(" ")) if (o.has(k)) r.add(k, o.get(k));
    return r;
  }

  static JsonObject obj(Object... kv) {
    JsonObject r = new JsonObject();
    for (int i = 0; i < kv.length; i += 2) r.add((String) kv[i], kv[i + 1] instanceof JsonElement e ? e : G.toJsonTree(kv[i + 1]));
    return r;
  }

  static JsonArray map(List<JsonObject> l, Function<JsonObject, JsonElement> f) {
    JsonArray a = new JsonArray();
    l.forEach(o -> a.add(f.apply(o)));
    return a;
  }

  static Predicate<JsonObject> eq(String f, String v) { return o -> Objects.equals(v, str(o, f)); }

  static Predicate<JsonObject> in(String folder) { return o -> folder.equals(Objects.toString(str(o, "parentFolderId"), "0")); }

  static int max(String k, String f) { return items(k, o -> true).stream().mapToInt(o -> o.get(f).getAsInt()).max().orElse(0); }

  static String str(JsonObject o, String k) { return o.get(k) == null || o.get(k).isJsonNull() ? null : o.get(k).getAsString(); }

  static int num(Map<String, String> q, String k, int d) { return blank(q.get(k)) ? d : Integer.parseInt(q.get(k)); }

  static boolean blank(String s) { return s == null || s.isBlank(); }

  static Fail no(String m) { return new Fail(404, m); }

  static JsonObject msg(String m) { return obj("message", m); }
}
