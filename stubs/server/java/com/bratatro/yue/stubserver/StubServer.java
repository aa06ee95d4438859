/*
 * Stands in for the app's backend (the server behind Constants' base URLs): the endpoints that the
 * app calls (api/*Service.kt and common/checkUpdate).
 * Plain HTTP on 127.0.0.1, state in memory, seeded from stubserver-seed.json. Paths are served under
 * both "/" and "/api/".
 * This file: transport (envelope, parameters, multipart upload, served files) and the test hooks.
 */
package com.bratatro.yue.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Routes every request through handle, which strips leading slashes and one "api/" prefix and
 * waits on any future the test placed in held for that path. Paths under files/, img/ and
 * download/ return bytes directly; all others merge query, form or JSON body fields into one
 * parameter object, take the token from the header or else a parameter, and call Backend. Backend
 * calls, multipart upload and the stored-file maps all run under a lock on backend. Each call's
 * result or ApiError becomes an envelope of resultCode, resultMessage, data and systemTime, where
 * systemTime comes from now() and so includes clockOffset. Uploads get numbered names and are
 * served back under files/.
 */
public final class StubServer {

  /** Added to the wall clock for every server time (order timeout, card windows, systemTime). */
  public static volatile long clockOffset;

  public static long now() {
    return System.currentTimeMillis() + clockOffset;
  }

  public static void advanceClock(long millis) {
    clockOffset += millis;
  }

  private static final byte[] PNG = Base64.getDecoder().decode(
      "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

  private final HttpServer http;
  private final ExecutorService pool;
  private final String baseUrl;
  private final Backend backend;
  private final Map<String, byte[]> files = new HashMap<>();
  private final Map<String, String> fileTypes = new HashMap<>();
  /** Test hook, a slow network: a path's answers wait until its future completes. */
  public final Map<String, CompletableFuture<?>> held = new ConcurrentHashMap<>();

  private StubServer(int port) throws IOException {
    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    backend = new Backend(readSeed(), baseUrl);
    pool = Executors.newFixedThreadPool(4, r -> {
      Thread t = new Thread(r, "stubserver");
      t.setDaemon(true);
      return t;
    });
    http.setExecutor(pool);
    http.createContext("/", this::handle);
    http.start();
  }

  /** Starts a server on 127.0.0.1; port 0 picks a free port. */
  public static StubServer start(int port) throws IOException {
    return new StubServer(port);
  }

  public String baseUrl() {
    return baseUrl;
  }

  public void stop() {
    http.stop(0);
    pool.shutdownNow();
  }

  /** The last SMS code sent to this phone (any type), or null. */
  public String lastSmsCode(String phone) {
    synchronized (backend) {
      return backend.lastSms.get(phone);
    }
  }

  public static void main(String[] args) throws IOException {
    StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    System.out.println(s.baseUrl());
  }

  private static String readSeed() throws IOException {
    try (InputStream in = StubServer.class.getResourceAsStream("/stubserver-seed.json")) {
      if (in != null) return new String(readAll(in), StandardCharsets.UTF_8);
    }
    for (String f : new String[]{"stubs/server/data/stubserver-seed.json", "../stubs/server/data/stubserver-seed.json"}) {
      Path p = Paths.get(f);
      if (Files.exists(p)) return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
    }
    throw new IOException("stubserver-seed.json not found");
  }

  private void handle(HttpExchange ex) throws IOException {
    try {
      String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
      if (path.startsWith("api/")) path = path.substring(4);
      CompletableFuture<?> hold = held.get(path);
      if (hold != null) hold.join();
      byte[] body = readAll(ex.getRequestBody());
      if (path.startsWith("files/") || path.startsWith("img/") || path.startsWith("download/")) {
        serveFile(ex, path);
        return;
      }
      JSONObject p = new JSONObject();
      parseQuery(ex.getRequestURI().getRawQuery(), p);
      String ctRaw = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
      String ct = ctRaw.toLowerCase();
      String text = new String(body, StandardCharsets.UTF_8).trim();
      if (ct.startsWith("application/x-www-form-urlencoded")) parseQuery(text, p);
      else if (text.startsWith("{") && !ct.startsWith("multipart/")) p.putAll(JSON.parseObject(text));
      String token = ex.getRequestHeaders().getFirst("token");
      if (token == null) token = p.getString("token");
      JSONObject env = new JSONObject();
      Object data;
      try {
        synchronized (backend) {
          data = path.equals("common/multiFileUpload") ? upload(ctRaw, body) : backend.call(path, p, token);
        }
        env.put("resultCode", 200);
        env.put("resultMessage", "ok");
      } catch (ApiError e) {
        env.put("resultCode", e.code);
        env.put("resultMessage", e.getMessage());
        data = e.data;
      } catch (RuntimeException e) {
        e.printStackTrace();
        env.put("resultCode", 500);
        env.put("resultMessage", "服务器错误: " + e);
        data = null;
      }
      env.put("systemTime", now());
      env.put("data", data);
      send(ex, "application/json; charset=UTF-8",
          JSON.toJSONString(env, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
    } finally {
      ex.close();
    }
  }

  private void serveFile(HttpExchange ex, String path) throws IOException {
    String name = path.substring(path.indexOf('/') + 1);
    if (path.startsWith("img/")) {
      send(ex, "image/png", PNG);
    } else if (path.startsWith("download/")) {
      send(ex, "application/vnd.android.package-archive", ("stand-in package " + name).getBytes(StandardCharsets.UTF_8));
    } else {
      byte[] bytes;
      synchronized (backend) {
        bytes = files.get(name);
      }
      if (bytes != null) send(ex, fileTypes.get(name), bytes);
      else ex.sendResponseHeaders(404, -1);
    }
  }

  private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(200, bytes.length);
    ex.getResponseBody().write(bytes);
  }

  /** Stores every file part of a multipart body and returns, in order, the URLs that serve them. */
  private List<String> upload(String ct, byte[] body) {
    int b = ct.indexOf("boundary=");
    if (b < 0) throw new ApiError(Backend.ERR, "不是文件上传请求");
    String boundary = ct.substring(b + 9).split(";")[0].replace("\"", "").trim();
    byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
    List<String> urls = new ArrayList<>();
    int pos = indexOf(body, delim, 0);
    while (pos >= 0) {
      int start = pos + delim.length;
      if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
      start += 2;
      int next = indexOf(body, delim, start);
      int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
      if (next < 0 || headEnd < 0 || headEnd > next) break;
      String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
      String fileName = attr(head, "filename");
      if (fileName != null) {
        String name = (files.size() + 1) + "-" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        String type = "application/octet-stream";
        for (String line : head.split("\r\n")) {
          if (line.toLowerCase().startsWith("content-type:")) type = line.substring(13).trim();
        }
        files.put(name, Arrays.copyOfRange(body, headEnd + 4, next - 2));
        fileTypes.put(name, type);
        urls.add(baseUrl + "files/" + name);
      }
      pos = next;
    }
    if (urls.isEmpty()) throw new ApiError(Backend.ERR, "没有收到文件");
    return urls;
  }

  private static String attr(String head, String key) {
    int i = head.indexOf(key + "=\"");
    if (i < 0) return null;
    int s = i + key.length() + 2;
    return head.substring(s, head.indexOf('"', s));
  }

  private static int indexOf(byte[] hay, byte[] needle, int from) {
    outer:
    for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
      for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
      return i;
    }
    return -1;
  }

  private static void parseQuery(String q, JSONObject into) throws IOException {
    if (q == null || q.isEmpty()) return;
    for (String pair : q.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
    }
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    return out.toByteArray();
  }

  /** A business error: HTTP stays 200, resultCode carries the code, data is optional. */
  static final class ApiError extends RuntimeException {
    final int code;
    final Object data;

    ApiError(int code, String message) {
      this(code, message, null);
    }

    ApiError(int code, String message, Object data) {
      super(message, null, false, false);
      this.code = code;
      this.data = data;
    }
  }
}
