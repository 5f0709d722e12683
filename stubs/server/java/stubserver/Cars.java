/*
 * Stand-in server (see StubServer): the car tree (brand -> series -> model), the user's cars, the area
 * tree (province -> city -> district) and the user's addresses. A car's modelId is its series id.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.*;

import static stubserver.StubServer.*;

final class Cars {
	static void register(StubServer s) {
		s.on("service/getCarModel", Cars::carModel);
		s.on("service/getCarModelListById", r -> {
			JsonObject node = find(r.s.db, "carNodes", "id", r.p("id"));
			return records(node == null ? List.of() : children(r.s, s(node, "pid")));
		});
		s.on("carowner/getMyCars", r -> records(defaultFirst(r.user(), "cars")));
		s.on("carowner/getMyDefualtCar", r -> {
			List<JsonObject> cars = defaultFirst(r.user(), "cars");
			return records(cars.isEmpty() || !"y".equals(s(cars.get(0), "isdefault")) ? List.of() : cars.subList(0, 1));
		});
		s.on("carowner/addCar", r -> {
			if (r.p("carBrand").isEmpty() || r.p("carSeries").isEmpty() || r.p("modelId").isEmpty()) throw new Fail("10001", "请选择车型");
			add(r.s, r.user(), r.p("carBrand"), r.p("carSeries"), r.p("carModel"), r.p("modelId"));
			return ok("responseMsg", "添加成功");
		});
		s.on("carowner/updateCar", Cars::updateCar);
		s.on("carowner/deleteMyCar", r -> remove(r.user(), "cars", r.p("id"), "车辆"));
		s.on("area/getAreaRootList", r -> records(children(r.s, "areaNodes", "")));
		s.on("area/getAreaChildList", r -> records(children(r.s, "areaNodes", r.p("id"))));
		s.on("carowner/getAddress", r -> records(defaultFirst(r.user(), "addresses")));
		s.on("carowner/addAddress", Cars::addAddress);
		s.on("carowner/updateAddress", Cars::updateAddress);
		s.on("carowner/deleteAddress", r -> remove(r.user(), "addresses", r.p("id"), "地址"));
		// The seed holds the trees nested as [id, name, children]; brands start with their initial.
		for (JsonElement b : arr(s.db, "carTree")) {
			JsonArray a = b.getAsJsonArray();
			JsonObject brand = node(s, a.get(1).getAsInt(), -1, a.get(2).getAsString(), 1);
			brand.addProperty("initial", a.get(0).getAsString());
			for (JsonElement x : a.get(3).getAsJsonArray()) {
				JsonArray sr = x.getAsJsonArray();
				node(s, sr.get(0).getAsInt(), a.get(1).getAsInt(), sr.get(1).getAsString(), 2);
				for (JsonElement m : sr.get(2).getAsJsonArray())
					node(s, m.getAsJsonArray().get(0).getAsInt(), sr.get(0).getAsInt(), m.getAsJsonArray().get(1).getAsString(), 3);
			}
		}
		areas(s, arr(s.db, "areas"), "");
		for (JsonObject u : list(s.db, "users")) {
			for (JsonObject c : list(u, "cars")) put(c, car(u, s(c, "id")), "userId", "carName", "pid", "carType", "mileage", "color", "maxAge", "modelDesc", "modelImage");
			for (JsonObject a : list(u, "addresses")) put(a, address(u, s(a, "id")), "userId", "contactPhone", "addressX", "addressY");
		}
	}

	private static JsonObject node(StubServer s, int id, int pid, String name, int level) {
		JsonObject o = obj("id", id, "pid", pid, "carName", name, "carType", level, "modelImage", "", "modelDesc", "", "maxAge", "");
		arr(s.db, "carNodes").add(o);
		return o;
	}

	private static void areas(StubServer s, JsonArray a, String pid) {
		for (JsonElement e : a) {
			JsonArray x = e.getAsJsonArray();
			arr(s.db, "areaNodes").add(obj("id", x.get(0).getAsString(), "areaname", x.get(1).getAsString(), "pid", pid));
			if (x.size() > 2) areas(s, x.get(2).getAsJsonArray(), x.get(0).getAsString());
		}
	}

	private static List<JsonObject> children(StubServer s, String pid) {
		return children(s, "carNodes", pid);
	}

	private static List<JsonObject> children(StubServer s, String k, String pid) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject o : list(s.db, k)) if (s(o, "pid").equals(pid)) l.add(o);
		return l;
	}

	/** Brands (pid -1) come under their initial's key, A to T; other nodes as records. */
	private static JsonObject carModel(Req r) {
		if (!r.p("pid").equals("-1")) return records(children(r.s, r.p("pid")));
		JsonObject reply = ok();
		for (JsonObject b : children(r.s, "-1")) {
			String letter = s(b, "initial");
			if (letter.compareTo("A") >= 0 && letter.compareTo("T") <= 0) arr(reply, letter).add(b);
		}
		return reply;
	}

	private static List<JsonObject> defaultFirst(JsonObject u, String k) {
		List<JsonObject> l = list(u, k);
		l.sort(Comparator.comparing(o -> "y".equals(s(o, "isdefault")) ? 0 : 1));
		return l;
	}

	private static void setDefault(JsonObject u, String k, JsonObject one) {
		for (JsonObject o : list(u, k)) o.addProperty("isdefault", o == one ? "y" : "n");
	}

	private static boolean hasDefault(JsonObject u, String k) {
		return find(u, k, "isdefault", "y") != null;
	}

	/** Deletes the user's car or address; when it was the default, the first one left becomes it. */
	private static JsonObject remove(JsonObject u, String k, String id, String what) {
		arr(u, k).remove(need(find(u, k, "id", id), what));
		if (!hasDefault(u, k) && arr(u, k).size() > 0) setDefault(u, k, list(u, k).get(0));
		return ok("responseMsg", "删除成功");
	}

	private static JsonObject car(JsonObject u, String id) {
		return obj("id", Integer.parseInt(id), "userId", s(u, "id"), "carName", "", "pid", 0, "carType", 0, "mileage", "", "color", "",
				"maxAge", "", "modelDesc", "", "modelImage", "");
	}

	/** Adds a car to the user's garage; the first one becomes the default. */
	static JsonObject add(StubServer s, JsonObject u, String brand, String series, String model, String modelId) {
		JsonObject c = put(car(u, "" + s.nextId()), obj("carBrand", brand, "carSeries", series, "carModel", model, "modelId", modelId,
				"isdefault", hasDefault(u, "cars") ? "n" : "y", "addTime", now()));
		arr(u, "cars").add(c);
		return c;
	}

	/** Either sets the car as default (isdefault=y) or changes the fields sent. */
	private static JsonObject updateCar(Req r) {
		JsonObject u = r.user(), c = need(find(u, "cars", "id", r.p("id")), "车辆");
		for (String k : new String[] { "carBrand", "carSeries", "carModel", "modelId" })
			if (r.has(k)) c.addProperty(k, r.p(k));
		if ("y".equals(r.p("isdefault"))) setDefault(u, "cars", c);
		return ok("responseMsg", "修改成功");
	}

	private static JsonObject address(JsonObject u, String id) {
		return obj("id", id, "userId", s(u, "id"), "contactPhone", "", "addressX", "", "addressY", "");
	}

	private static final String[] ADDRESS = { "contactName", "contactMobile", "contactAddress", "pcadetail", "province", "city", "area" };

	private static JsonObject addAddress(Req r) {
		JsonObject u = r.user(), a = address(u, "" + r.s.nextId());
		for (String k : ADDRESS) {
			if (r.p(k).isEmpty()) throw new Fail("10001", "请填写完整的地址信息");
			a.addProperty(k, r.p(k));
		}
		a.addProperty("isdefault", hasDefault(u, "addresses") ? "n" : "y");
		arr(u, "addresses").add(a);
		return ok("responseMsg", "添加成功");
	}

	/** Changes the fields sent; isdefault=y makes it the default, n an ordinary one. */
	private static JsonObject updateAddress(Req r) {
		JsonObject u = r.user(), a = need(find(u, "addresses", "id", r.p("id")), "地址");
		for (String k : ADDRESS)
			if (r.has(k)) a.addProperty(k, r.p(k));
		if ("y".equals(r.p("isdefault"))) setDefault(u, "addresses", a);
		else if (r.has("isdefault")) a.addProperty("isdefault", r.p("isdefault"));
		return ok("responseMsg", "修改成功");
	}
}
