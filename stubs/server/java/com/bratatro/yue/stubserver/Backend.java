/*
 * Stands in for the app backend's business side (see StubServer): cities, stores, goods, discount
 * cards, users, tokens and SMS codes, collections, red packets and orders, all kept in memory and
 * seeded from stubserver-seed.json. Every call runs under the StubServer's lock on this object.
 */
package com.bratatro.yue.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bratatro.yue.stubserver.StubServer.ApiError;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class Backend {
  /**
   * ERR is the generic failure code; TOKEN_INVALID (400) is thrown only when the token is missing
   * or unknown, or when it does not match the userId that was sent.
   */
  static final int ERR = 1, TOKEN_INVALID = 400;
  /**
   * All times are epoch milliseconds, so PAY_WINDOW is 15 × 60,000 = 900,000 ms.
   */
  static final long MIN = 60_000L, HOUR = 60 * MIN, DAY = 24 * HOUR, PAY_WINDOW = 15 * MIN;
  /**
   * Day boundaries, discount times and calendar days are all worked out at UTC+8, whatever the
   * host's time zone.
   */
  static final ZoneOffset CN = ZoneOffset.ofHours(8);

  /**
   * Put in place of every "@/" in the seed text, and used as the prefix of the download URL that
   * checkUpdate builds.
   */
  final String base;
  final JSONObject config;
  /**
   * Keyed by id; LinkedHashMap keeps seed or creation order, so unsorted results such as city
   * lists and unsorted store searches come back in that order.
   */
  final Map<Long, JSONObject> cities = new LinkedHashMap<>(), stores = new LinkedHashMap<>(), goods = new LinkedHashMap<>(),
      slots = new LinkedHashMap<>(), users = new LinkedHashMap<>(), orders = new LinkedHashMap<>();
  /**
   * holds are card holdings (status 0 held, 1 ordered, 3 released), grabs feed the recent-grab
   * ticker, and packets holds red packets of all users.
   */
  final List<JSONObject> menus = new ArrayList<>(), holds = new ArrayList<>(), grabs = new ArrayList<>(),
      collections = new ArrayList<>(), packets = new ArrayList<>();
  /**
   * Token to userId; each login adds a token and none is removed except by exitLogin, so one user
   * can have several live tokens.
   */
  final Map<String, Long> tokens = new HashMap<>();
  /**
   * Keyed "phone/type" with the code and its send time; lastSms keeps the latest code per phone,
   * whatever its type.
   */
  final Map<String, JSONObject> sms = new HashMap<>();
  final Map<String, String> lastSms = new HashMap<>();
  final Random random = new Random();
  /**
   * One counter for slot, hold, user, collection and red-packet ids, so these never collide and
   * newer ids are always larger; the first one issued is 100001.
   */
  long seq = 100_000;

  Backend(String seedText, String base) {
    this.base = base;
    // A seed path written as @/x becomes base followed by x before parsing.
    JSONObject s = JSON.parseObject(seedText.replace("@/", base));
    config = s.getJSONObject("config");
    long now = StubServer.now();
    for (JSONObject c : objs(s, "cities")) cities.put(c.getLong("cityId"), c);
    for (JSONObject st : objs(s, "stores")) stores.put(st.getLong("storeId"), st);
    for (JSONObject m : objs(s, "menus")) {
      for (JSONObject g : objs(m, "goods")) {
        // Goods are flattened into one map: each gets its menu's storeId, the four flags default
        // to false and onShelf to true.
        g.put("storeId", m.getLong("storeId"));
        for (String flag : new String[]{"isMust", "isPreferential", "isSingle", "isRecommend"}) g.putIfAbsent(flag, false);
        g.putIfAbsent("onShelf", true);
        goods.put(g.getLong("goodsId"), g);
      }
      // The menu keeps only goods ids, so later changes to a goods object show through every menu
      // that lists it.
      m.put("goods", list(objs(m, "goods").stream().map(g -> g.getLong("goodsId"))));
      menus.add(m);
    }
    // Discount cards: every table at every listed time on each of the next `days` days (UTC+8).
    LocalDate today = Instant.ofEpochMilli(now).atOffset(CN).toLocalDate();
    for (JSONObject d : objs(s, "discounts")) {
      // One slot per day × time × table: days 2, times 12:00 and 18:00 and 3 tables give 12 slots,
      // each at that local time on today+day in UTC+8.
      for (int day = 0; day < d.getIntValue("days"); day++) {
        for (Object time : d.getJSONArray("times")) {
          long use = today.plusDays(day).atTime(LocalTime.parse((String) time)).toInstant(CN).toEpochMilli();
          for (JSONObject t : objs(d, "tables")) {
            // Each slot gets a fresh id from seq and starts with none of its inventory used.
            JSONObject slot = o("storeDiscountId", ++seq, "storeId", d.getLong("storeId"), "useTime", use,
                "tableName", t.get("tableName"), "tableDesc", t.get("tableDesc"), "discount", t.get("discount"),
                "inventory", t.get("inventory"), "usedInventory", 0, "aadCreateTime", now);
            slots.put(slot.getLong("storeDiscountId"), slot);
          }
        }
      }
    }
    for (JSONObject u : objs(s, "users")) {
      // passwordIsSet follows whether the seed gave a password, and the push alias is alias_ plus
      // the userId.
      u.put("passwordIsSet", u.getString("password") != null);
      u.put("pushToken", "alias_" + u.get("userId"));
      users.put(u.getLong("userId"), u);
      // Seeded red packets go through grant, so their expiry counts from server start; they are
      // then dropped from the user object and live only in packets.
      for (JSONObject rp : objs(u, "redPackets")) grant(u, rp);
      u.remove("redPackets");
    }
    for (JSONObject g : objs(s, "recentGrabs")) {
      // Seed grabs are back-dated by minutesAgo so the ticker shows them as that many minutes old.
      grabs.add(o("phone", g.get("phone"), "discount", g.get("discount"), "time", now - g.getLongValue("minutesAgo") * MIN));
    }
  }

  Object call(String path, JSONObject p, String token) {
    // Sweeping first means time-outs and finished refunds are applied before any endpoint reads
    // order or card state.
    sweep();
    switch (path) {
      case "common/serviceCities": return serviceCities();
      case "common/homePage": return o("searchTip", config.get("searchTip"), "banners", config.get("banners"),
          "serviceCities", serviceCities(), "defaultCity", cityView(cities.get(config.getLong("defaultCityId"))),
          "storeRefoundRatio", config.get("storeRefoundRatio"));
      case "common/checkUpdate": return checkUpdate(p);
      case "goods/getStoreHomeInfo": return storeHome(p, token);
      case "goods/getCouponExist": return couponExist(p, token);
      case "goods/getCouponList": return couponList(p);
      case "goods/grabCard": return grab(p, token, false);
      case "goods/changeCard": return grab(p, token, true);
      case "goods/storeHomeGoods": return storeGoods(p);
      case "goods/goodsDetail": return goodsView(goodsOf(p.getLongValue("goodsId")));
      case "goods/addOrDeleteCollection": return collect(p, token);
      case "goods/getFeatureStores": return list(where(stores.values(), st -> st.getLongValue("cityId") == p.getLongValue("cityId")
          && st.getBooleanValue("featured")).map(st -> storeView(st, null, null)));
      case "goods/searchStores": return searchStores(p);
      case "goods/getGrabTicketsList": return grabTickets();
      case "user/sendSms": return sendSms(p);
      case "user/registerByCode": return loginByCode(p);
      case "user/registerByPassword": return loginByPassword(p);
      // changePwd below needs a type-3 SMS code as well, while setPwd only needs the login.
      case "user/setPwd": return setPwd(needUser(p, token), p.getString("password"));
      case "user/changePwd": {
        JSONObject u = needUser(p, token);
        checkCode(u.getString("phone"), "3", p.getString("code"));
        return setPwd(u, p.getString("password"));
      }
      case "user/updateUserInfo": return updateUser(p, token);
      // Logout needs no valid token: removing an unknown or null token does nothing and still
      // returns an empty object.
      case "user/exitLogin": tokens.remove(token); return o();
      case "user/getMineInfo": return mine(needUser(p, token));
      case "user/getRedPacket": return myPackets(needUser(p, token), p.getIntValue("type"));
      case "user/collectionList": return collectionList(p, token);
      // Passing a null user skips the ownership check, so any non-deleted order can be verified by
      // id.
      case "merchant/verifyOrder": return complete(order(null, p.getLongValue("orderId")));
      default:
    }
    // needUser runs before Orders is reached, so every order/ path needs a valid token;
    // substring(6) drops "order/".
    if (path.startsWith("order/")) return Orders.call(this, path.substring(6), p, needUser(p, token));
    if (path.startsWith("common/agreement/")) {
      // substring(17) drops "common/agreement/"; a name not in config gives 404.
      JSONObject a = config.getJSONObject("agreements").getJSONObject(path.substring(17));
      if (a == null) throw new ApiError(404, "协议不存在");
      return a;
    }
    throw new ApiError(404, "接口不存在: " + path);
  }

  // ---- common ----

  List<JSONObject> serviceCities() {
    // Only cities with at least one store are served, in the cities map's order.
    return list(where(cities.values(), c -> stores.values().stream().anyMatch(st -> st.getLong("cityId").equals(c.getLong("cityId"))))
        .map(this::cityView));
  }

  JSONObject cityView(JSONObject c) {
    return o("cityId", c.get("cityId"), "cityName", c.get("cityName"));
  }

  /**
   * Among releases of the same appType newer than appVersion the highest is offered, and forced is
   * set if any of them is forced: with current 1.0, a forced 1.1 and an optional 1.2 the reply is
   * 1.2 with appLevel 1; appLevel 0 is optional and 2 means no newer release.
   */
  JSONObject checkUpdate(JSONObject p) {
    String current = p.getString("appVersion");
    JSONObject latest = null;
    boolean forced = false;
    for (JSONObject r : objs(config, "releases")) {
      if (r.getIntValue("appType") == p.getIntValue("appType") && compareVersions(r.getString("appVersion"), current) > 0) {
        forced |= r.getBooleanValue("forced");
        if (latest == null || compareVersions(r.getString("appVersion"), latest.getString("appVersion")) > 0) latest = r;
      }
    }
    if (latest == null) return o("appLevel", 2, "appVersion", current, "updateDescription", "已是最新版本");
    String v = latest.getString("appVersion");
    return o("appLevel", forced ? 1 : 0, "appVersion", v, "appUrl", base + "download/app-" + v + ".apk",
        "updateDescription", latest.get("updateDescription"));
  }

  /**
   * Compares part by part with missing parts as 0, so 1.2 equals 1.2.0 and 1.10 is above 1.9; a
   * null becomes the text "null", which counts as 0.
   */
  static int compareVersions(String a, String b) {
    String[] x = String.valueOf(a).split("\\."), y = String.valueOf(b).split("\\.");
    for (int i = 0; i < Math.max(x.length, y.length); i++) {
      int c = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
      if (c != 0) return c;
    }
    return 0;
  }

  /**
   * Non-digits are stripped, so 3beta counts as 3 and a part with no digits as 0.
   */
  static int num(String s) {
    String d = s.replaceAll("\\D", "");
    return d.isEmpty() ? 0 : Integer.parseInt(d);
  }

  // ---- stores and goods ----

  JSONObject storeOf(long id) {
    JSONObject st = stores.get(id);
    if (st == null) throw new ApiError(ERR, "店铺不存在");
    return st;
  }

  JSONObject goodsOf(long id) {
    JSONObject g = goods.get(id);
    if (g == null) throw new ApiError(9014, "商品不存在");
    return g;
  }

  /**
   * Only slots whose use time is strictly after now; the stream is lazy and is re-read by each
   * caller.
   */
  Stream<JSONObject> upcomingSlots(long storeId) {
    long now = StubServer.now();
    return where(slots.values(), sl -> sl.getLongValue("storeId") == storeId && sl.getLongValue("useTime") > now);
  }

  JSONObject storeView(JSONObject st, Double lng, Double lat) {
    // Works on a copy so the added fields never reach the stored store.
    JSONObject v = copy(st);
    long id = st.getLongValue("storeId");
    // lowestDiscount is set only when the store has a slot still ahead; otherwise the field is
    // left out.
    upcomingSlots(id).mapToDouble(sl -> sl.getDoubleValue("discount")).min()
        .ifPresent(d -> v.put("lowestDiscount", d));
    v.put("recommendGoods", list(where(goods.values(), g -> g.getLongValue("storeId") == id && g.getBooleanValue("onShelf")
        && g.getBooleanValue("isRecommend")).map(this::goodsView)));
    // Distance is added only when both coordinates were sent, in metres as a float.
    if (lng != null && lat != null) v.put("distance", (float) distance(st, lng, lat));
    return v;
  }

  /** Metres between a store and a point (haversine). */
  static double distance(JSONObject st, double lng, double lat) {
    double la1 = Math.toRadians(st.getDoubleValue("latitude")), la2 = Math.toRadians(lat);
    double dLa = la2 - la1, dLo = Math.toRadians(lng - st.getDoubleValue("longitude"));
    double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
    // 6,371,000 m is the earth's mean radius; points one degree of latitude apart on one meridian
    // come out near 111,195 m.
    return 2 * 6_371_000 * Math.asin(Math.sqrt(h));
  }

  JSONObject goodsView(JSONObject g) {
    JSONObject v = copy(g);
    // Sales are the seeded monthlySale plus buyCount of this goods in orders paid within the last
    // 30 days; unpaid orders read payTime as 0 and never count.
    long id = g.getLongValue("goodsId"), since = StubServer.now() - 30 * DAY;
    int sold = 0;
    for (JSONObject od : orders.values()) {
      if (od.getLongValue("payTime") > since) {
        for (JSONObject line : objs(od, "goodsInfos")) if (line.getLongValue("goodsId") == id) sold += line.getIntValue("buyCount");
      }
    }
    v.put("monthlySale", g.getIntValue("monthlySale") + sold);
    return v;
  }

  JSONObject storeHome(JSONObject p, String token) {
    JSONObject v = storeView(storeOf(p.getLongValue("storeId")), null, null);
    // The token is optional here: a valid one must match any userId sent, otherwise the userId
    // parameter is used, and with neither the user is -1 and collect is false.
    Long uid = tokens.get(token);
    if (uid != null) checkUserId(p, uid);
    else uid = p.getLong("userId");
    long user = uid == null ? -1 : uid, id = v.getLongValue("storeId");
    v.put("collect", collections.stream().anyMatch(c -> c.getLongValue("userId") == user && c.getLongValue("storeId") == id));
    TreeSet<Long> days = new TreeSet<>();
    // The TreeSet keeps one entry per UTC+8 day that still has a slot, in ascending order.
    upcomingSlots(id).forEach(sl -> days.add(dayStart(sl.getLongValue("useTime"))));
    v.put("discountCalendars", list(days.stream().map(t -> o("time", t))));
    return v;
  }

  static long dayStart(long t) {
    // A time at 23:30 UTC+8 maps to 00:00 of that same UTC+8 day, which is 16:00 UTC of the day
    // before.
    return Instant.ofEpochMilli(t).atOffset(CN).toLocalDate().atStartOfDay().toInstant(CN).toEpochMilli();
  }

  List<JSONObject> storeGoods(JSONObject p) {
    // storeOf is called for its check: an unknown store throws before any menu is read.
    long id = storeOf(p.getLongValue("storeId")).getLongValue("storeId");
    List<JSONObject> out = new ArrayList<>();
    for (JSONObject m : menus) {
      if (m.getLongValue("storeId") != id) continue;
      List<JSONObject> list = list(m.getJSONArray("goods").stream().map(g -> goods.get(((Number) g).longValue()))
          .filter(g -> g.getBooleanValue("onShelf")).map(this::goodsView));
      // Menus are kept in seed order, with off-shelf goods left out; a menu left with no goods is
      // dropped.
      if (!list.isEmpty()) out.add(o("menuId", m.get("menuId"), "menuName", m.get("menuName"), "menuGoods", list));
    }
    return out;
  }

  List<JSONObject> searchStores(JSONObject p) {
    Long city = p.getLong("cityId");
    String name = p.getString("storeName");
    Double lng = p.getDouble("longitude"), lat = p.getDouble("latitude");
    // City and name are optional filters; the name matches as a plain substring of storeName.
    Stream<JSONObject> found = where(stores.values(), st -> (city == null || city.equals(st.getLong("cityId")))
        && (name == null || st.getString("storeName").contains(name))).map(st -> storeView(st, lng, lat));
    // Sorted nearest first only when both coordinates are given; the views are built for every
    // match before paging.
    return page(lng == null || lat == null ? found : found.sorted(Comparator.comparingDouble(st -> st.getDoubleValue("distance"))), p);
  }

  /** One page of pageSize items (default 10); pageNo counts from 1. */
  static <T> List<T> page(Stream<T> all, JSONObject p) {
    // pageSize defaults to 10 and pageNo to 1, with pageNo below 1 taken as 1; pageNo 3 with size
    // 10 skips 20 items.
    int size = p.getInteger("pageSize") == null ? 10 : p.getIntValue("pageSize");
    int no = p.getInteger("pageNo") == null ? 1 : Math.max(1, p.getIntValue("pageNo"));
    return list(all.skip((long) (no - 1) * size).limit(size));
  }

  List<JSONObject> grabTickets() {
    long now = StubServer.now();
    // The 20 newest grabs; an 11-digit phone keeps its first three and last four digits, and
    // timeInterval is whole minutes ago, rounded down.
    return list(grabs.stream().sorted(Comparator.comparingLong(g -> -g.getLongValue("time"))).limit(20).map(g -> {
      String phone = g.getString("phone");
      return o("phone", phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone,
          "discount", g.get("discount"), "timeInterval", (int) ((now - g.getLongValue("time")) / MIN));
    }));
  }

  // ---- discount cards ----

  /** A DiscountCard: the slot plus this holding's status (0 held, 1 ordered and unpaid), orderId and orderTime. */
  JSONObject cardView(JSONObject hold) {
    // The slot is copied, so these hold fields never reach the stored slot.
    JSONObject v = copy(slots.get(hold.getLong("slotId")));
    v.put("status", hold.get("status"));
    v.put("orderId", hold.get("orderId"));
    v.put("orderTime", hold.get("orderTime"));
    return v;
  }

  /** The user's unused card at the store whose use time is still ahead, or null. */
  JSONObject heldCard(long userId, long storeId) {
    long now = StubServer.now();
    // Only status 0 holdings count, so a card already tied to an order is not found here; the
    // first match in holds order wins.
    return holds.stream().filter(h -> h.getLongValue("userId") == userId && h.getLongValue("storeId") == storeId
        && h.getIntValue("status") == 0 && slots.get(h.getLong("slotId")).getLongValue("useTime") > now).findFirst().orElse(null);
  }

  JSONObject unpaidOrder(long userId, long storeId) {
    // Status 0 marks an order placed but not yet paid.
    return orders.values().stream().filter(od -> od.getLongValue("userId") == userId && od.getLongValue("storeId") == storeId
        && od.getIntValue("status") == 0).findFirst().orElse(null);
  }

  /** Gives the card back: the holding ends (status 3) and the slot's inventory returns. */
  void release(JSONObject hold) {
    // Repeat calls and null are no-ops, so inventory is returned at most once per holding and
    // never drops below 0.
    if (hold == null || hold.getIntValue("status") == 3) return;
    hold.put("status", 3);
    JSONObject slot = slots.get(hold.getLong("slotId"));
    slot.put("usedInventory", Math.max(0, slot.getIntValue("usedInventory") - 1));
  }

  Object couponExist(JSONObject p, String token) {
    long uid = needUser(p, token).getLongValue("userId"), sid = p.getLongValue("storeId");
    JSONObject hold = heldCard(uid, sid);
    JSONObject unpaid = unpaidOrder(uid, sid);
    // A card tied to an unpaid order wins over a freely held one; with neither, the reply is null.
    if (unpaid != null) hold = holdOf(unpaid);
    return hold == null ? null : cardView(hold);
  }

  JSONObject holdOf(JSONObject order) {
    return holds.stream().filter(h -> h.getLongValue("holdId") == order.getLongValue("holdId")).findFirst().orElse(null);
  }

  List<JSONObject> couponList(JSONObject p) {
    // Every slot of the store on the UTC+8 day of useDate, past ones included, as copies sorted by
    // use time.
    long sid = p.getLongValue("storeId"), day = dayStart(p.getLongValue("useDate"));
    return list(where(slots.values(), sl -> sl.getLongValue("storeId") == sid && dayStart(sl.getLongValue("useTime")) == day)
        .map(Backend::copy).sorted(Comparator.comparingLong(sl -> sl.getLongValue("useTime"))));
  }

  /** goods/grabCard (change=false) and goods/changeCard (change=true). */
  JSONObject grab(JSONObject p, String token, boolean change) {
    JSONObject u = needUser(p, token);
    long uid = u.getLongValue("userId");
    JSONObject slot = slots.get(p.getLong("storeDiscountId"));
    if (slot == null) throw new ApiError(ERR, "优惠不存在");
    long sid = slot.getLongValue("storeId");
    // A slot at 12:00 can be grabbed until 11:00; at 11:01 this gives 9003.
    if (slot.getLongValue("useTime") - StubServer.now() < HOUR) throw new ApiError(9003, "需在用餐时间1小时前抢购");
    JSONObject unpaid = unpaidOrder(uid, sid);
    if (unpaid != null) {
      // An unpaid order at this store blocks both grabbing and changing, and the error carries
      // that order and its card.
      throw new ApiError(9009, "您在该店有待支付订单", o("orderId", unpaid.get("orderId"), "storeDiscount", cardView(holdOf(unpaid))));
    }
    JSONObject held = heldCard(uid, sid);
    // grabCard refuses when a card is already held; changeCard goes on to swap it.
    if (held != null && !change) throw new ApiError(9004, "您已持有该店的优惠卡", o("storeDiscount", copy(slot)));
    // Changing to the slot already held returns it without touching inventory.
    if (held != null && held.getLongValue("slotId") == slot.getLongValue("storeDiscountId")) return o("storeDiscount", cardView(held));
    // The sold-out check comes before release, so a failed change leaves the old card held.
    if (slot.getIntValue("usedInventory") >= slot.getIntValue("inventory")) throw new ApiError(9006, "该优惠已抢完");
    // The old card's inventory is given back before the new one is taken, so a user holds at most
    // one live card per store.
    release(held);
    slot.put("usedInventory", slot.getIntValue("usedInventory") + 1);
    JSONObject hold = o("holdId", ++seq, "userId", uid, "storeId", sid, "slotId", slot.get("storeDiscountId"), "status", 0,
        "grabTime", StubServer.now());
    holds.add(hold);
    grabs.add(o("phone", u.get("phone"), "discount", slot.get("discount"), "time", StubServer.now()));
    return o("storeDiscount", cardView(hold));
  }

  // ---- collections ----

  JSONObject collect(JSONObject p, String token) {
    long uid = needUser(p, token).getLongValue("userId"), sid = storeOf(p.getLongValue("storeId")).getLongValue("storeId");
    // type 1 adds the store once, so repeats make no duplicate; any other type removes it.
    boolean on = p.getIntValue("type") == 1;
    Predicate<JSONObject> mine = c -> c.getLongValue("userId") == uid && c.getLongValue("storeId") == sid;
    if (!on) collections.removeIf(mine);
    else if (collections.stream().noneMatch(mine)) collections.add(o("collectionId", ++seq, "userId", uid, "storeId", sid, "time", StubServer.now()));
    return o("storeId", sid, "collect", on);
  }

  List<JSONObject> collectionList(JSONObject p, String token) {
    long uid = needUser(p, token).getLongValue("userId");
    Long pageId = p.getLong("pageId");
    Double lng = p.getDouble("longitude"), lat = p.getDouble("latitude");
    // Pages by pageId: up to 10 collections with ids below pageId, newest first, so the next call
    // passes the last collectionId it got.
    return list(where(collections, c -> c.getLongValue("userId") == uid && (pageId == null || c.getLongValue("collectionId") < pageId))
        .sorted(Comparator.comparingLong(c -> -c.getLongValue("collectionId"))).limit(10).map(c -> {
          JSONObject v = storeView(stores.get(c.getLong("storeId")), lng, lat);
          v.put("collectionId", c.get("collectionId"));
          return v;
        }));
  }

  // ---- users ----

  JSONObject needUser(JSONObject p, String token) {
    // A missing or unknown token gives TOKEN_INVALID, and checkUserId then rejects a userId that
    // differs from the token's.
    Long uid = token == null ? null : tokens.get(token);
    if (uid == null) throw new ApiError(TOKEN_INVALID, "登录已失效，请重新登录");
    checkUserId(p, uid);
    return users.get(uid);
  }

  static void checkUserId(JSONObject p, long uid) {
    Long sent = p.getLong("userId");
    // sent is unboxed here, so the ids are compared as numbers.
    if (sent != null && sent != uid) throw new ApiError(TOKEN_INVALID, "登录信息不匹配，请重新登录");
  }

  JSONObject sendSms(JSONObject p) {
    String phone = p.getString("phone"), type = p.getString("type");
    // The phone must be 1 followed by ten digits.
    if (phone == null || !phone.matches("1\\d{10}")) throw new ApiError(ERR, "请输入正确的手机号");
    long now = StubServer.now();
    JSONObject last = sms.get(phone + "/" + type);
    // Each phone and type may get a new code once a minute; a new code replaces the old one.
    if (last != null && now - last.getLongValue("sent") < MIN) throw new ApiError(ERR, "验证码发送太频繁，请稍后再试");
    // Four digits with zeros in front, so 42 becomes 0042; the code is only printed to the
    // server's console.
    String code = String.format("%04d", random.nextInt(10_000));
    sms.put(phone + "/" + type, o("code", code, "sent", now));
    lastSms.put(phone, code);
    System.out.println("[stubserver] SMS to " + phone + " (type " + type + "): " + code);
    return o();
  }

  /** Checks and uses up the code sent to this phone for this type (valid for 5 minutes). */
  void checkCode(String phone, String type, String code) {
    JSONObject sent = sms.get(phone + "/" + type);
    // A code works for 5 minutes and is removed on success, so it is single-use; a wrong try
    // leaves it in place.
    if (sent == null || StubServer.now() - sent.getLongValue("sent") > 5 * MIN || !sent.getString("code").equals(code)) {
      throw new ApiError(ERR, "验证码错误或已过期");
    }
    sms.remove(phone + "/" + type);
  }

  JSONObject login(JSONObject u) {
    // A random UUID without dashes, 32 hex characters; earlier tokens of the user stay valid.
    String token = UUID.randomUUID().toString().replace("-", "");
    tokens.put(token, u.getLong("userId"));
    JSONObject v = userView(u);
    v.put("token", token);
    return v;
  }

  static JSONObject userView(JSONObject u) {
    return o("userId", u.get("userId"), "phone", u.get("phone"), "nickName", u.get("nickName"), "avatar", u.get("avatar"),
        "passwordIsSet", u.get("passwordIsSet"), "pushToken", u.get("pushToken"));
  }

  JSONObject userByPhone(String phone) {
    return users.values().stream().filter(u -> u.getString("phone").equals(phone)).findFirst().orElse(null);
  }

  JSONObject loginByCode(JSONObject p) {
    String phone = p.getString("phone");
    // loginByCode uses SMS type 2, changePwd type 3.
    checkCode(phone, "2", p.getString("code"));
    JSONObject u = userByPhone(phone);
    // An unknown phone registers a new user named from the last four digits of the phone, with the
    // default avatar and the welcome red packets.
    if (u == null) {
      long id = ++seq;
      u = o("userId", id, "phone", phone, "nickName", "食客" + phone.substring(7), "avatar", config.get("defaultAvatar"),
          "passwordIsSet", false, "pushToken", "alias_" + id);
      users.put(id, u);
      for (JSONObject rp : objs(config, "welcomePackets")) grant(u, rp);
    }
    return login(u);
  }

  JSONObject loginByPassword(JSONObject p) {
    JSONObject u = userByPhone(String.valueOf(p.getString("phone")));
    if (u == null) throw new ApiError(ERR, "该手机号未注册，请使用验证码登录");
    if (u.getString("password") == null) throw new ApiError(ERR, "未设置密码，请使用验证码登录");
    // The stored password is compared ignoring case.
    if (!u.getString("password").equalsIgnoreCase(p.getString("password"))) throw new ApiError(ERR, "手机号或密码错误");
    return login(u);
  }

  JSONObject setPwd(JSONObject u, String password) {
    if (password == null || password.isEmpty()) throw new ApiError(ERR, "密码不能为空");
    u.put("password", password);
    u.put("passwordIsSet", true);
    return o();
  }

  JSONObject updateUser(JSONObject p, String token) {
    JSONObject u = needUser(p, token);
    // type 1 changes the avatar; any other type changes the nickname; the value is trimmed and
    // blank is refused.
    String key = p.getIntValue("type") == 1 ? "avatar" : "nickName";
    String value = p.getString(key);
    if (value == null || value.trim().isEmpty()) throw new ApiError(ERR, key.equals("avatar") ? "头像不能为空" : "昵称不能为空");
    u.put(key, value.trim());
    return userView(u);
  }

  JSONObject mine(JSONObject u) {
    long uid = u.getLongValue("userId");
    JSONObject v = userView(u);
    // Only usable red packets are counted.
    v.put("redPacketCount", myPackets(u, 1).size());
    v.put("collectionCount", collections.stream().filter(c -> c.getLongValue("userId") == uid).count());
    // orderCount0 to orderCount5 count the user's non-deleted orders with each status 0 to 5.
    for (int st = 0; st <= 5; st++) {
      int status = st;
      v.put("orderCount" + st, orders.values().stream().filter(od -> od.getLongValue("userId") == uid
          && !od.getBooleanValue("deleted") && od.getIntValue("status") == status).count());
    }
    return v;
  }

  // ---- red packets ----

  void grant(JSONObject u, JSONObject rp) {
    // Packet ids are the text RP plus the next seq; expiry is days × DAY from now.
    packets.add(o("paperId", "RP" + (++seq), "userId", u.get("userId"), "name", rp.get("name"), "urpPrice", rp.get("urpPrice"),
        "limitPrice", rp.get("limitPrice"), "expireTime", StubServer.now() + rp.getLongValue("days") * DAY, "used", false));
  }

  boolean usable(JSONObject rp) {
    // A packet tied to an order (orderId set) is not usable until releaseOrder unties it.
    return !rp.getBooleanValue("used") && rp.get("orderId") == null && rp.getLongValue("expireTime") > StubServer.now();
  }

  JSONObject packetView(JSONObject rp) {
    JSONObject v = copy(rp);
    v.remove("used");
    // status 1 means used and wins over expiry, status 0 means expired, and a usable packet gets
    // no status field.
    if (rp.getBooleanValue("used")) v.put("status", 1);
    else if (rp.getLongValue("expireTime") <= StubServer.now()) v.put("status", 0);
    return v;
  }

  /** type 1: usable packets; type 0: used (status 1) or expired (status 0) ones. */
  List<JSONObject> myPackets(JSONObject u, int type) {
    long uid = u.getLongValue("userId"), now = StubServer.now();
    // Sorted with the soonest expiry first.
    return list(where(packets, rp -> rp.getLongValue("userId") == uid && (type == 1 ? usable(rp)
        : rp.getBooleanValue("used") || rp.getLongValue("expireTime") <= now))
        .sorted(Comparator.comparingLong(rp -> rp.getLongValue("expireTime"))).map(this::packetView));
  }

  // ---- orders (state kept here, endpoints in Orders) ----

  JSONObject order(JSONObject u, long id) {
    JSONObject od = orders.get(id);
    // A null user skips the ownership check; deleted orders look as if they do not exist.
    if (od == null || od.getBooleanValue("deleted") || (u != null && od.getLongValue("userId") != u.getLongValue("userId"))) {
      throw new ApiError(ERR, "订单不存在");
    }
    return od;
  }

  /** Dining done (merchant scan or the user's acknowledgement): status 1 -> 2. */
  JSONObject complete(JSONObject od) {
    // Only status 1 can complete; any other status fails without change.
    if (od.getIntValue("status") != 1) throw new ApiError(ERR, "订单当前状态不能核销");
    od.put("status", 2);
    od.put("completeTime", StubServer.now());
    od.put("updateTime", StubServer.now());
    return o("orderId", od.get("orderId"), "status", 2);
  }

  /** Unpaid orders time out after 15 minutes; refunds finish a minute after they start. */
  void sweep() {
    long now = StubServer.now();
    for (JSONObject od : orders.values()) {
      // An order placed at time T and swept at T+20 minutes becomes status 3, cancelStatus 2, with
      // updateTime T+15 minutes, the deadline rather than the sweep time.
      if (od.getIntValue("status") == 0 && now - od.getLongValue("orderTime") >= PAY_WINDOW) {
        od.put("status", 3);
        od.put("cancelStatus", 2);
        od.put("updateTime", od.getLongValue("orderTime") + PAY_WINDOW);
        releaseOrder(od);
      } else if (od.getIntValue("status") == 4 && now - od.getLongValue("updateTime") >= MIN) {
        od.put("status", 5);
        od.put("updateTime", now);
      }
    }
  }

  /** Gives back what an unpaid order held: its card and its red packet. */
  void releaseOrder(JSONObject od) {
    release(holdOf(od));
    // Removing orderId makes the packet usable again if it has not expired.
    for (JSONObject rp : packets) if (od.get("orderId").equals(rp.get("orderId"))) rp.remove("orderId");
  }

  // ---- helpers ----

  static JSONObject o(Object... kv) {
    // Arguments alternate key and value; the ordered JSONObject keeps keys in argument order in
    // the output.
    JSONObject j = new JSONObject(true);
    for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
    return j;
  }

  static JSONObject copy(JSONObject j) {
    // A deep copy through JSON text, so changes to the result never reach the stored object.
    return JSON.parseObject(j.toJSONString());
  }

  static List<JSONObject> objs(JSONObject j, String key) {
    // A missing key gives an empty list, so loops over optional seed arrays just do nothing.
    JSONArray a = j.getJSONArray(key);
    List<JSONObject> out = new ArrayList<>();
    if (a != null) for (int i = 0; i < a.size(); i++) out.add(a.getJSONObject(i));
    return out;
  }

  static Stream<JSONObject> where(Collection<JSONObject> all, Predicate<JSONObject> keep) {
    return all.stream().filter(keep);
  }

  static <T> List<T> list(Stream<T> s) {
    return s.collect(Collectors.toList());
  }

  static double r2(double v) {
    // Rounds to two decimals: 3.456 gives 3.46.
    return Math.round(v * 100) / 100.0;
  }

}
