/*
 * Stands in for the app backend's order/ endpoints (see StubServer): pricing, saving, paying,
 * cancelling and refunding orders, their red packets and redemption codes. Payment is simulated:
 * getPayInfo records an attempt, getPayStatus marks the order paid only when the client reports it.
 */
package com.bratatro.yue.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bratatro.yue.stubserver.StubServer.ApiError;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import static com.bratatro.yue.stubserver.Backend.ERR;
import static com.bratatro.yue.stubserver.Backend.o;
import static com.bratatro.yue.stubserver.Backend.r2;

final class Orders {
  private Orders() {
  }

  static Object call(Backend b, String method, JSONObject p, JSONObject u) {
    long id = p.getLongValue("orderId");
    switch (method) {
      case "getOrderInfo": return price(b, u, p, false);
      case "saveOrder": return save(b, u, p);
      case "getOrderDetail": return view(b.order(u, id));
      case "getOrderList": return list(b, u, p);
      case "cancelOrder": return cancel(b, b.order(u, id));
      case "deleteOrder": {
        JSONObject od = b.order(u, id);
        int s = od.getIntValue("status");
        if (s < 2) throw new ApiError(ERR, "订单当前状态不能删除");
        od.put("deleted", true);
        return o("orderId", id);
      }
      case "acknowledgeOrder": return b.complete(b.order(u, id));
      case "getPayInfo": return payInfo(b, b.order(u, id), p.getIntValue("payType"));
      case "getPayStatus": return payStatus(b, b.order(u, id), p.getIntValue("payType"));
      case "getRecommendRedPacket": {
        List<JSONObject> list = packetsFor(b, u, p);
        if (list.isEmpty()) return null;
        list.get(0).put("canNotUseType", 0);
        return list.get(0);
      }
      case "getAvailableRedPacket": return packetsFor(b, u, p);
      case "getOrderQrCode": return qrCode(b, b.order(u, id));
      case "getQrCodeResult": return b.order(u, id).getIntValue("status");
      default: throw new ApiError(404, "接口不存在: order/" + method);
    }
  }

  static JSONObject view(JSONObject od) {
    JSONObject v = Backend.copy(od);
    v.remove("deleted");
    v.remove("holdId");
    return v;
  }

  /**
  * Prices {storeId, goodsList:[{goodsId, buyCount, totalPrice}]} against the user's card at the store.
  * strict (saveOrder) rejects unknown or off-shelf goods, stale prices and missing must-order goods;
  * the preview drops unknown and off-shelf goods and reprices the rest, so the app can refresh its cart.
  */
  static JSONObject price(Backend b, JSONObject u, JSONObject p, boolean strict) {
    long sid = p.getLongValue("storeId");
    JSONObject st = b.storeOf(sid);
    JSONObject hold = b.heldCard(u.getLongValue("userId"), sid);
    if (hold == null) throw new ApiError(9007, "优惠已失效，请重新抢购");
    if (st.getBooleanValue("closed")) throw new ApiError(9016, "店铺已打烊");
    JSONObject slot = b.slots.get(hold.getLong("slotId"));
    double discount = slot.getDoubleValue("discount"), total = 0, after = 0;
    List<JSONObject> infos = new ArrayList<>();
    Set<Long> bought = new HashSet<>();
    for (JSONObject line : Backend.objs(p, "goodsList")) {
      JSONObject g = b.goods.get(line.getLong("goodsId"));
      int n = line.getIntValue("buyCount");
      if (g == null || g.getLongValue("storeId") != sid) {
        if (strict) throw new ApiError(9014, "商品不存在");
        continue;
      }
      if (!g.getBooleanValue("onShelf")) {
        if (strict) throw new ApiError(9012, g.getString("goodsName") + "已下架");
        continue;
      }
      if (n <= 0) continue;
      double unit = g.getDoubleValue("currentPrice"), sum = r2(unit * n);
      if (strict && (line.get("totalPrice") == null || Math.abs(line.getDoubleValue("totalPrice") - sum) > 0.001)) {
        throw new ApiError(9010, g.getString("goodsName") + "的价格已变动");
      }
      JSONObject v = b.goodsView(g);
      v.put("buyCount", n);
      v.put("totalPrice", sum);
      infos.add(v);
      bought.add(g.getLong("goodsId"));
      total += sum;
      after += g.getBooleanValue("isPreferential") ? unit * discount / 10 * n : sum;
    }
    if (strict) {
      for (JSONObject g : b.goods.values()) {
        if (g.getLongValue("storeId") == sid && g.getBooleanValue("isMust") && g.getBooleanValue("onShelf")
            && !bought.contains(g.getLong("goodsId"))) {
          throw new ApiError(9013, "请选择必点商品：" + g.getString("goodsName"));
        }
      }
    }
    // serviceCharge is a fixed fee per order, in yuan.
    double service = st.getDoubleValue("serviceCharge");
    return o("storeId", sid, "goodsInfos", infos, "totalAmount", r2(total), "discount", discount,
        "afterDiscountAmount", r2(after), "serviceAmount", service, "paymentAmount", r2(r2(after) + service),
        "useTime", slot.get("useTime"), "tableInfo", slot.getString("tableName") + "（" + slot.getString("tableDesc") + "）",
        "storeDiscountId", slot.get("storeDiscountId"));
  }

  static JSONObject save(Backend b, JSONObject u, JSONObject p) {
    long uid = u.getLongValue("userId"), sid = p.getLongValue("storeId");
    JSONObject unpaid = b.unpaidOrder(uid, sid);
    if (unpaid != null) throw new ApiError(9009, "您在该店有待支付订单", o("orderId", unpaid.get("orderId")));
    JSONObject od = price(b, u, p, true);
    double pay = od.getDoubleValue("paymentAmount"), red = 0;
    String paper = p.getString("paperId") != null ? p.getString("paperId") : p.getString("redPacketId");
    JSONObject rp = null;
    if (paper != null && !paper.isEmpty()) {
      rp = b.packets.stream().filter(x -> paper.equals(x.getString("paperId"))).findFirst().orElse(null);
      if (rp == null || rp.getLongValue("userId") != uid || !b.usable(rp) || rp.getDoubleValue("limitPrice") > pay) {
        throw new ApiError(9015, "红包不可用");
      }
      red = rp.getDoubleValue("urpPrice");
    }
    pay = r2(pay - red);
    Double sent = p.getDouble("paymentAmount");
    if (sent == null || Math.abs(sent - pay) > 0.001) throw new ApiError(9015, "订单价格有误，应付" + pay + "元");
    JSONObject hold = b.heldCard(uid, sid), st = b.stores.get(sid);
    long id = ++b.seq, now = StubServer.now();
    String no = "YUE" + DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(Instant.ofEpochMilli(now).atOffset(Backend.CN)) + id;
    od.putAll(o("orderId", id, "orderNo", no, "userId", uid, "status", 0, "cancelStatus", 0, "orderTime", now,
        "updateTime", now, "redPacketAmount", red, "paymentAmount", pay, "refundAmount", 0, "paperId", paper,
        "holdId", hold.get("holdId"), "merchantInfo", o("storeId", sid, "storeName", st.get("storeName"),
            "storeAvatar", st.get("storeAvatar"), "storeAddress", st.get("storeAddress"), "storePhone", st.get("storePhone"))));
    hold.put("status", 1);
    hold.put("orderId", id);
    hold.put("orderTime", now);
    if (rp != null) rp.put("orderId", id);
    b.orders.put(id, od);
    return view(od);
  }

  /** status: 0 all, 1 unpaid, 2 paid and not yet used, 3 cancelled or refunded. */
  static List<JSONObject> list(Backend b, JSONObject u, JSONObject p) {
    long uid = u.getLongValue("userId");
    Long storeId = p.getLong("storeId");
    int tab = p.getIntValue("status");
    return Backend.page(Backend.where(b.orders.values(), od -> {
      int s = od.getIntValue("status");
      return od.getLongValue("userId") == uid && !od.getBooleanValue("deleted")
          && (storeId == null || storeId == od.getLongValue("storeId"))
          && (tab == 0 || (tab == 1 && s == 0) || (tab == 2 && s == 1) || (tab == 3 && s >= 3));
    }).sorted(Comparator.comparingLong(od -> -od.getLongValue("orderId"))).map(Orders::view), p);
  }

  /**
  * Unpaid: cancelled by the user, card and red packet given back. Paid: refunded less a penalty from
  * the home page's storeRefoundRatio "p1,p2,p3": p1% within 6 h of the use time, p2% earlier, p3% after it.
  */
  static JSONObject cancel(Backend b, JSONObject od) {
    long now = StubServer.now();
    int s = od.getIntValue("status");
    if (s == 0) {
      od.put("status", 3);
      b.releaseOrder(od);
    } else if (s == 1) {
      String[] ratio = String.valueOf(b.config.get("storeRefoundRatio")).split(",");
      long left = od.getLongValue("useTime") - now;
      int pct = Backend.num(ratio[left <= 0 ? 2 : left < 6 * Backend.HOUR ? 0 : 1]);
      od.put("status", 4);
      od.put("refundAmount", r2(od.getDoubleValue("paymentAmount") * (100 - pct) / 100));
      b.release(b.holdOf(od));
    } else {
      throw new ApiError(ERR, "订单当前状态不能取消");
    }
    od.put("cancelStatus", 1);
    od.put("updateTime", now);
    return o("orderId", od.get("orderId"), "status", od.get("status"), "refundAmount", od.get("refundAmount"));
  }

  static JSONObject payInfo(Backend b, JSONObject od, int payType) {
    if (od.getIntValue("status") != 0) throw new ApiError(ERR, od.getIntValue("status") == 3 ? "订单已取消" : "订单无需支付");
    if (payType != 1 && payType != 2) throw new ApiError(ERR, "不支持的支付方式");
    long now = StubServer.now();
    String tradeNo = "PAY" + (++b.seq);
    od.put("payType", payType);
    od.put("tradeNo", tradeNo);
    if (payType == 1) {
      String biz = JSON.toJSONString(o("out_trade_no", tradeNo, "total_amount", String.format("%.2f", od.getDoubleValue("paymentAmount")),
          "subject", od.getJSONObject("merchantInfo").get("storeName"), "product_code", "QUICK_MSECURITY_PAY"));
      // The sign appended below is the hex of this string's Java hashCode, although sign_type
      // names RSA2. An Alipay app-pay order string instead carries a Base64 RSA2 signature made
      // with the merchant's private key. Its values, biz_content included, are URL-encoded in that
      // string, while here they are joined raw.
      String unsigned = "app_id=stand-in&biz_content=" + biz + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
          + now + "&version=1.0";
      return o("orderId", od.get("orderId"), "payType", 1, "alipayStr", unsigned + "&sign=" + Integer.toHexString(unsigned.hashCode()));
    }
    JSONObject req = o("appId", "wxstandin", "partnerId", "1900000000", "prepayId", tradeNo, "packageValue", "Sign=WXPay",
        "nonceStr", UUID.randomUUID().toString().replace("-", "").substring(0, 16), "timeStamp", String.valueOf(now / 1000));
    // The sign is the hex Java hashCode of the request's JSON text. WeChat Pay app-payment
    // parameters are instead signed with the merchant's key over the sorted key=value pairs, so
    // the WeChat client cannot verify this one.
    req.put("sign", Integer.toHexString(req.toJSONString().hashCode()));
    return o("orderId", od.get("orderId"), "payType", 2, "weChatResponseVO", req);
  }

  /** The client reports a finished payment: an order with a matching pay attempt becomes paid (status 1). */
  static JSONObject payStatus(Backend b, JSONObject od, int payType) {
    if (od.getIntValue("status") == 0) {
      if (od.get("tradeNo") == null || od.getIntValue("payType") != payType) throw new ApiError(ERR, "未找到支付记录");
      long now = StubServer.now();
      od.put("status", 1);
      od.put("payTime", now);
      od.put("updateTime", now);
      b.holdOf(od).put("status", 2);
      for (JSONObject rp : b.packets) if (od.get("orderId").equals(rp.get("orderId"))) rp.put("used", true);
    } else if (od.getIntValue("status") != 1) {
      throw new ApiError(ERR, "订单已取消，支付未完成");
    }
    return o("orderId", od.get("orderId"), "status", od.get("status"), "payTime", od.get("payTime"));
  }

  /** The user's usable packets whose threshold the priced order reaches, the largest first. */
  static List<JSONObject> packetsFor(Backend b, JSONObject u, JSONObject p) {
    double pay = price(b, u, p, false).getDoubleValue("paymentAmount");
    long uid = u.getLongValue("userId");
    return Backend.list(Backend.where(b.packets, rp -> rp.getLongValue("userId") == uid && b.usable(rp) && rp.getDoubleValue("limitPrice") <= pay)
        .sorted(Comparator.comparingDouble(rp -> -rp.getDoubleValue("urpPrice"))).map(b::packetView));
  }

  static JSONObject qrCode(Backend b, JSONObject od) {
    if (od.getIntValue("status") != 1) throw new ApiError(ERR, "订单当前状态没有核销码");
    if (od.get("verifyCode") == null) od.put("verifyCode", String.format("%08d", b.random.nextInt(100_000_000)));
    return o("orderId", od.get("orderId"), "orderNo", od.get("orderNo"), "verifyCode", od.get("verifyCode"),
        "qrCode", "yue-verify:" + od.get("orderNo") + ":" + od.get("verifyCode"), "useTime", od.get("useTime"),
        "tableInfo", od.get("tableInfo"), "storeName", od.getJSONObject("merchantInfo").get("storeName"), "status", 1);
  }
}
