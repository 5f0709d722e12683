/*
 * Stand-in server (see StubServer): orders (create, pay, list, detail, cancel, comment), a car's care
 * records and its inspection report. Alipay and WeChat can't be reached from here, so only the balance
 * completes a payment; an order the balance does not cover stays unpaid.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.*;

import static stubserver.StubServer.*;

final class Orders {
	private static final List<String> CANCELABLE = List.of("waitPay", "paid", "assigned", "confirming", "confirmed");

	static void register(StubServer s) {
		s.on("order/carowner/orderAddForWeb", r -> {
			JsonObject o = build(r, r.user(), now());
			return ok("responseMsg", "下单成功", "id", s(o, "id"), "orderno", s(o, "orderno"), "carid", s(o, "carId"));
		});
		s.on("order/carowner/orderPayForApp", Orders::pay);
		s.on("order/carowner/orderListByCarowner", Orders::orders);
		s.on("order/carowner/orderInfo", r -> put(ok(), order(r.user(), r.p("id"))));
		s.on("order/carowner/canceledOrder", Orders::cancel);
		s.on("carowner/addComment", Orders::comment);
		s.on("order/carowner/getCarRecords", Orders::careRecords);
		s.on("carowner/getUserCarReport", r -> {
			JsonObject rep = null;
			for (JsonObject x : list(r.user(), "reports")) if (s(x, "carId").equals(r.p("carId"))) rep = x;
			return rep == null ? ok() : put(ok(), rep, "createTime", "items");
		});
		for (JsonObject u : list(s.db, "users")) {
			for (JsonObject so : list(u, "seedOrders")) seed(s, u, so);
			u.remove("seedOrders");
			// Report items are held in the seed as [name, value, children], children as [name, value, valueDesc, defaultValue].
			for (JsonObject rep : list(u, "reports")) {
				JsonArray items = new JsonArray();
				for (JsonElement e : rep.getAsJsonArray("items")) {
					JsonArray a = e.getAsJsonArray(), kids = new JsonArray();
					for (JsonElement c : a.get(2).getAsJsonArray()) {
						JsonArray x = c.getAsJsonArray();
						kids.add(obj("itemName", x.get(0).getAsString(), "itemValue", x.get(1).getAsString(), "valueDesc", x.get(2).getAsString(),
								"defaultValue", x.size() > 3 ? x.get(3).getAsString() : ""));
					}
					items.add(obj("itemName", a.get(0).getAsString(), "itemValue", a.get(1).getAsString(), "children", kids));
				}
				rep.add("items", items);
			}
		}
	}

	/** Builds a seed order through the same steps as the app's booking, then moves it on to its status. */
	private static void seed(StubServer s, JsonObject u, JsonObject so) {
		Map<String, String> p = new HashMap<>();
		JsonObject a = need(find(u, "addresses", "id", s(so, "address")), "地址");
		for (String k : CONTACT) p.put(k, s(a, k));
		JsonArray goods = new JsonArray();
		for (JsonElement e : arr(so, "goods")) {
			JsonArray g = e.getAsJsonArray();
			goods.add(obj("serviceId", g.get(0).getAsString(), "goodsId", g.get(1).getAsString(), "goodsCount", g.get(2).getAsString()));
		}
		p.putAll(Map.of("serviceids", s(so, "services"), "goods", goods.toString(), "carId", s(so, "car"), "coupons", s(so, "coupon"),
				"expectTime", s(so, "expectTime"), "remark", s(so, "remark")));
		String time = s(so, "time");
		JsonObject o = build(new Req(s, p, ""), u, time);
		if (n(so, "pay") == 1) charge(u, o, n(o, "actualAmount"), time);
		o.addProperty("status", s(so, "status"));
		JsonObject t = find(s.db, "technicians", "id", s(so, "tech"));
		if (t != null) put(o, obj("technicianName", s(t, "name"), "technicianMoblie", s(t, "mobile")));
		if (so.has("comment")) o.add("comment", so.get("comment"));
		o.addProperty("description", s(so, "description"));
	}

	private static final String[] CONTACT = { "contactName", "contactMobile", "pcadetail", "contactAddress", "province", "city", "area" };

	/**
	 * Prices the order from the chosen services, goods and counts as the app's booking sheet does: a
	 * service with goods charges its labour times the first part's count, counted as goods money when
	 * that part has servicePriceFlag 2; the call price is added; a coupon takes off at most the labour.
	 */
	static JsonObject build(Req r, JsonObject u, String time) {
		StubServer s = r.s;
		if (r.p("serviceids").isEmpty()) throw new Fail("10001", "请选择服务");
		for (int i = 0; i < 4; i++) if (r.p(CONTACT[i]).isEmpty()) throw new Fail("10001", "请选择服务地址");
		if (r.p("expectTime").isEmpty()) throw new Fail("10001", "请选择预约时间");
		JsonObject car = r.p("carId").isEmpty() ? null : need(find(u, "cars", "id", r.p("carId")), "车辆");
		if (car == null && (r.p("carBrand").isEmpty() || r.p("modelId").isEmpty())) throw new Fail("10001", "请选择车型");
		JsonArray goods = JsonParser.parseString(r.p("goods").isEmpty() ? "[]" : r.p("goods")).getAsJsonArray(), lines = new JsonArray();
		int labour = 0, parts = 0, fee = n(s.db, "callPrice");
		for (String sid : r.p("serviceids").split(",")) {
			JsonObject v = need(Services.service(s, sid.trim()), "服务"), line = Services.line(v);
			JsonArray gl = line.getAsJsonArray("goodsList");
			for (JsonElement e : goods) {
				JsonObject x = e.getAsJsonObject();
				if (!s(x, "serviceId").equals(sid.trim())) continue;
				JsonObject g = need(Services.goods(s, s(x, "goodsId")), "配件");
				int count = toInt(s(x, "goodsCount"));
				if (count < 1) throw new Fail("10001", "配件数量不正确");
				gl.add(Services.goodsLine(s, v, g, s(g, "slot"), count));
				parts += n(g, "goodsActualPrice") * count;
			}
			int price = n(v, "serviceActualPrice");
			JsonObject first = gl.size() == 0 ? null : gl.get(0).getAsJsonObject();
			if (first == null) labour += price;
			else if (n(first, "servicePriceFlag") == 2) parts += price * n(first, "goodcount");
			else labour += price * n(first, "goodcount");
			lines.add(line);
		}
		int amount = labour + parts + fee, discount = 0;
		JsonObject coupon = r.p("coupons").isEmpty() ? null : need(find(u, "coupons", "couponCode", r.p("coupons")), "优惠券"), t = null;
		if (coupon != null) {
			Accounts.expire(coupon);
			t = Accounts.template(s, s(coupon, "template"));
			if (!"0".equals(s(coupon, "status"))) throw new Fail("10008", "优惠券不可用");
			if (amount < n(t, "minimumUsage")) throw new Fail("10008", "未满足优惠券使用条件");
			discount = Math.min(n(t, "couponValue"), labour);
		}
		if (car == null) car = Cars.add(s, u, r.p("carBrand"), r.p("carSeries"), r.p("carModel"), r.p("modelId"));
		int id = s.nextId();
		for (JsonElement l : lines) put(l.getAsJsonObject(), obj("id", "" + s.nextId(), "carId", s(car, "id")));
		JsonObject o = obj("id", "" + id, "orderno", "QS" + time.substring(0, 10).replace("-", "") + id, "orderTime", time, "status", "waitPay",
				"payStatus", "n", "amount", amount, "actualAmount", amount - discount, "pAmount", 0, "otherAmount", fee, "rebate", "" + discount,
				"coupons", r.p("coupons"), "couponValue", t == null ? "" : s(t, "couponValue"), "carId", s(car, "id"),
				"cars", put(obj(), car, "id", "carBrand", "carSeries", "carModel"), "technicianName", "", "technicianMoblie", "",
				"expectTime", r.p("expectTime"), "remark", r.p("remark"), "description", "", "serviceList", lines);
		put(o, car, "carBrand", "carSeries", "carModel", "modelId");
		for (String k : CONTACT) o.addProperty(k, r.p(k));
		if (coupon != null) put(coupon, obj("status", "1", "orderId", "" + id));
		arr(u, "orders").add(o);
		return o;
	}

	private static JsonObject order(JsonObject u, String id) {
		return need(find(u, "orders", "id", id), "订单");
	}

	/** Takes the amount from the balance for the order; once the balance has paid it all, it is paid. */
	private static void charge(JsonObject u, JsonObject o, int amount, String time) {
		u.addProperty("balance", n(u, "balance") - amount);
		o.addProperty("pAmount", n(o, "pAmount") + amount);
		log(u, -amount, "支出", "已支付", "订单支付 " + s(o, "orderno"), time);
		if (n(o, "pAmount") < n(o, "actualAmount")) return;
		put(o, obj("payStatus", "y", "status", "paid"));
		msg(u, "订单已支付", "您的订单" + s(o, "orderno") + "已支付成功", time);
	}

	/**
	 * payType all: the balance pays what is due. alipay / wechatpay with balanceFlag y: the balance
	 * pays what it can, once; the rest would go through Alipay or WeChat, so the order stays unpaid.
	 */
	private static JsonObject pay(Req r) {
		JsonObject u = r.user(), o = order(u, r.p("id"));
		if (!"waitPay".equals(s(o, "status"))) throw new Fail("10007", "订单当前状态不能支付");
		int balance = n(u, "balance"), due = n(o, "actualAmount") - n(o, "pAmount");
		String type = r.p("payType");
		if (type.equals("all")) {
			if (balance < due) throw new Fail("10006", "余额不足");
			charge(u, o, due, now());
			return ok("responseMsg", "支付成功");
		}
		if (!type.equals("alipay") && !type.equals("wechatpay")) throw new Fail("10001", "不支持的支付方式");
		if ("y".equals(r.p("balanceFlag")) && n(o, "pAmount") == 0 && balance > 0) charge(u, o, Math.min(balance, due), now());
		if (type.equals("alipay")) return ok();
		String nonce = UUID.randomUUID().toString().replace("-", "");
		return ok("wechatMap", obj("appid", "wxstandin", "partnerid", "standin", "prepayid", "standin" + s(o, "id"), "noncestr", nonce,
				"timestamp", "" + System.currentTimeMillis() / 1000, "package", "Sign=WXPay", "signType", "MD5", "paySign", nonce, "code_url", "", "token", ""));
	}

	/** The user's orders, newest first; status may be given as x, ['x'] or ["x","y"]. */
	private static JsonObject orders(Req r) {
		List<String> want = new ArrayList<>(Arrays.asList(r.p("status").replaceAll("[\\[\\]'\" ]", "").split(",")));
		want.remove("");
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject o : Accounts.newestFirst(r.user(), "orders")) if (want.isEmpty() || want.contains(s(o, "status"))) l.add(o);
		return page(ok(), l, r);
	}

	/** Cancels an order not yet in work: the balance it took goes back and its coupon is free again. */
	private static JsonObject cancel(Req r) {
		JsonObject u = r.user(), o = order(u, r.p("id"));
		if (!CANCELABLE.contains(s(o, "status"))) throw new Fail("10007", "订单当前状态不能取消");
		String t = now();
		int paid = n(o, "pAmount");
		if (paid > 0) {
			u.addProperty("balance", n(u, "balance") + paid);
			log(u, paid, "收入", "已取消", "订单取消退款 " + s(o, "orderno"), t);
		}
		JsonObject c = find(u, "coupons", "orderId", s(o, "id"));
		if (c != null) put(c, obj("status", "0", "orderId", ""));
		put(o, obj("status", "canceled", "description", r.p("description")));
		msg(u, "订单已取消", "您的订单" + s(o, "orderno") + "已取消" + (paid > 0 ? "，" + paid + "元已退回余额" : ""), t);
		return ok("responseMsg", "订单已取消");
	}

	private static JsonObject comment(Req r) {
		JsonObject u = r.user(), o = order(u, r.p("orderId")), c = obj("createTime", now());
		if (!"worked".equals(s(o, "status"))) throw new Fail("10007", "订单当前状态不能评价");
		for (String k : new String[] { "techStar", "goodsStar", "speedStar" }) {
			int star = toInt(r.p(k).isEmpty() ? "0" : r.p(k));
			if (star < 0 || star > 5) throw new Fail("10001", "评分不正确");
			c.addProperty(k, star);
		}
		o.add("comment", c);
		o.addProperty("status", "finished");
		return ok("responseMsg", "评价成功");
	}

	/** One row per service of the car's orders that have been worked, newest first. */
	private static JsonObject careRecords(Req r) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject o : Accounts.newestFirst(r.user(), "orders"))
			if (s(o, "carId").equals(r.p("carId")) && (s(o, "status").equals("worked") || s(o, "status").equals("finished")))
				for (JsonObject line : list(o, "serviceList"))
					l.add(obj("serviceName", s(line, "serviceName"), "serviceTime", s(o, "expectTime").split(" ")[0]));
		return records(l);
	}
}
