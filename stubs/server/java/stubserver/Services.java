/*
 * Stand-in server (see StubServer): the app version, banners, discount activities, the services with
 * their goods slots, the goods and the call price.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.*;

import static stubserver.StubServer.*;

final class Services {
	/** The goods id that stands for "no part, the owner brings his own". */
	static final String OWN_PART = "1193";
	private static final String[] SERVICE = { "id", "serviceName", "serviceCode", "serviceDesc", "serviceIconSmall", "serviceIcon", "images" };

	static void register(StubServer s) {
		s.on("app/getAppVersion", r -> put(ok(), r.s.db.getAsJsonObject("version")));
		s.on("activity/getBannerList", r -> records(list(r.s.db, "banners")));
		s.on("activity/getDiscountActivitys", r -> {
			// The page an activity opens is named from this server's own address.
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject a : list(r.s.db, "activities"))
				l.add(put(a.deepCopy(), obj("linkUrl", s(a, "linkUrl").replace("{base}", r.base))));
			return records(l);
		});
		s.on("service/getServiceList", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject v : list(r.s.db, "services"))
				if (r.p("defaultFlag").isEmpty() || r.p("defaultFlag").equals(s(v, "defaultFlag"))) l.add(put(obj(), v, SERVICE));
			return page(ok(), l, r);
		});
		s.on("service/getServiceDetails", r -> {
			JsonObject v = need(service(r.s, r.p("id")), "服务");
			return put(put(ok(), v, SERVICE), v, "serviceDetailsApp");
		});
		s.on("service/getCallPrice", r -> ok("value", s(r.s.db, "callPrice")));
		s.on("service/getAllServiceGoods", Services::sheet);
		s.on("service/getCarModelGoods", Services::alternatives);
		for (JsonObject v : list(s.db, "services")) {
			String code = s(v, "serviceCode");
			put(v, obj("id", s(v, "id"), "serviceIcon", code + ".png", "serviceIconSmall", "/uploadFile/serviceimg/" + code + ".png",
					"images", code + "_b.png", "serviceDetailsApp", "<h3>" + s(v, "serviceName") + "</h3><p>" + s(v, "serviceDesc") + "</p>"));
		}
		// Goods are held in the seed as [id, slot, name, list price, actual price, servicePriceFlag].
		JsonArray goods = new JsonArray();
		for (JsonElement e : arr(s.db, "goods")) {
			JsonArray g = e.getAsJsonArray();
			String id = g.get(0).getAsString(), icon = id.equals(OWN_PART) ? "" : id + ".png";
			goods.add(obj("goodsId", id, "slot", g.get(1).getAsString(), "goodsName", g.get(2).getAsString(), "goodsPrice", g.get(3).getAsString(),
					"goodsActualPrice", g.get(4).getAsString(), "servicePriceFlag", g.get(5).getAsInt(), "goodsIcon", icon, "goodsIconSmall", icon,
					"goodsDesc", "<p>" + g.get(2).getAsString() + "</p>"));
		}
		s.db.add("goods", goods);
	}

	static JsonObject service(StubServer s, String id) {
		return find(s.db, "services", "id", id);
	}

	static JsonObject goods(StubServer s, String id) {
		return find(s.db, "goods", "goodsId", id);
	}

	static String className(StubServer s, String slot) {
		JsonObject o = s.db.getAsJsonObject("slots");
		return o.has(slot) ? o.get(slot).getAsString() : "自备配件";
	}

	/** A service line as the booking sheet and the order read it. */
	static JsonObject line(JsonObject v) {
		return obj("serviceId", s(v, "id"), "serviceName", s(v, "serviceName"), "serviceIcon", s(v, "serviceIcon"),
				"servicePrice", s(v, "servicePrice"), "serviceActualPrice", s(v, "serviceActualPrice"),
				"serviceActualAmount", s(v, "serviceActualPrice"), "priceModel", n(v, "priceModel"), "goodsList", new JsonArray());
	}

	/** A goods item of a service line, with its count, under both names the app reads. */
	static JsonObject goodsLine(StubServer s, JsonObject v, JsonObject g, String slot, int count) {
		return put(obj("goodsid", s(g, "goodsId"), "serviceid", s(v, "id"), "goodsModelId", slot, "className", className(s, slot),
				"goodsActualAmount", s(g, "goodsActualPrice"), "servicePrice", s(v, "servicePrice"), "servicePriceFlag", n(g, "servicePriceFlag"),
				"goodcount", count, "goodscount", count), g, "goodsName", "goodsIcon", "goodsIconSmall", "goodsDesc", "goodsPrice", "goodsActualPrice");
	}

	/** The price sheet of the chosen services: labour and each slot's default part, one of each. */
	private static JsonObject sheet(Req r) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : JsonParser.parseString(r.p("services").isEmpty() ? "[]" : r.p("services")).getAsJsonArray()) {
			JsonObject v = need(service(r.s, s(e.getAsJsonObject(), "serviceId")), "服务"), line = line(v);
			for (JsonElement slot : arr(v, "slots")) {
				JsonArray a = slot.getAsJsonArray();
				line.getAsJsonArray("goodsList").add(goodsLine(r.s, v, goods(r.s, a.get(1).getAsString()), a.get(0).getAsString(), 1));
			}
			l.add(line);
		}
		return records(l);
	}

	/** The goods that fit a slot, then the own-part choice. */
	private static JsonObject alternatives(Req r) {
		String slot = r.p("goodsModelId");
		List<JsonObject> l = new ArrayList<>();
		if (r.s.db.getAsJsonObject("slots").has(slot)) {
			for (JsonObject g : list(r.s.db, "goods"))
				if (s(g, "slot").equals(slot) || s(g, "goodsId").equals(OWN_PART))
					l.add(put(obj("className", className(r.s, slot)), g, "goodsId", "goodsName", "goodsIcon", "goodsIconSmall", "goodsDesc",
							"goodsActualPrice", "servicePriceFlag"));
		}
		return records(l);
	}
}
