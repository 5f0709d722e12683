/*
 * Stand-in server (see StubServer): accounts, SMS codes, profile, balance, refunds, coupons and
 * system messages.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.util.*;

import static stubserver.StubServer.*;

final class Accounts {
	private static final Random RND = new SecureRandom();

	static void register(StubServer s) {
		s.on("sendAuthCodeToMobile", Accounts::sendCode);
		s.on("register/registerCarownerByMobile", Accounts::signUp);
		s.on("carowner/loginByMobile", Accounts::login);
		s.on("user/resetPasswordByMobile", Accounts::resetPassword);
		s.on("user/changeMobile", Accounts::changeMobile);
		s.on("user/modifyPassword", Accounts::modifyPassword);
		s.on("user/getUserBaseInfo", r -> put(ok(), r.user(), "username", "mobile", "trueName", "nickname", "sex", "birthday", "email"));
		s.on("user/updateUserBaseInfo", Accounts::updateInfo);
		s.on("user/getAmount", r -> ok("amount", n(r.user(), "balance")));
		s.on("user/getAmountLogByPage", r -> page(ok(), newestFirst(r.user(), "amountLog"), r));
		s.on("order/carowner/userApplyRefund", Accounts::refund);
		s.on("carowner/getUnusedCoupons", Accounts::coupons);
		s.on("carowner/bindingCoupon", Accounts::redeem);
		s.on("msg/getUserMsgPage", Accounts::messages);
		for (JsonObject u : list(s.db, "users"))
			for (JsonObject c : list(u, "coupons")) {
				// Seed coupons give their end as days from today.
				int days = n(c, "days"), valid = n(template(s, s(c, "template")), "validityPeriod");
				c.remove("days");
				put(c, obj("status", "0", "createTime", day(days - valid) + " 10:00:00", "effectiveEndTime", day(days)));
			}
	}

	private static String mobile(Req r) {
		String m = r.p("mobile");
		if (!m.matches("1\\d{10}")) throw new Fail("10001", "手机号格式不正确");
		return m;
	}

	private static JsonObject sendCode(Req r) {
		String m = mobile(r), type = r.p("authType");
		boolean known = r.s.byMobile(m) != null;
		if (type.equals("find_login_password_by_mobile")) {
			if (!known) throw new Fail("10005", "该手机号未注册");
		} else if (type.equals("register_by_mobile_number") || type.equals("change_binding_mobile_number")) {
			if (known) throw new Fail("10003", "该手机号已注册");
		} else throw new Fail("10001", "验证码类型错误");
		String code = String.format("%06d", RND.nextInt(1000000));
		r.s.codes.put(m + " " + type, code);
		r.s.lastCodes.put(m, code);
		System.out.println("SMS code for " + m + " (" + type + "): " + code);
		return ok("responseMsg", "验证码已发送");
	}

	/** Checks the code sent to this mobile for this purpose; the caller consumes it on success. */
	private static String checkCode(Req r, String m, String type) {
		String key = m + " " + type;
		if (r.p("authCode").isEmpty() || !r.p("authCode").equals(r.s.codes.get(key))) throw new Fail("10004", "验证码错误");
		return key;
	}

	private static String password(String psw, String verify) {
		if (!psw.matches("[A-Za-z0-9]{6,16}")) throw new Fail("10001", "请输入6-16位数字和字母的组合");
		if (!psw.equals(verify)) throw new Fail("10001", "两次输入的密码不一致");
		return psw;
	}

	private static JsonObject signUp(Req r) {
		String m = mobile(r);
		if (r.s.byMobile(m) != null) throw new Fail("10003", "该手机号已注册");
		String key = checkCode(r, m, "register_by_mobile_number");
		JsonObject u = obj("id", r.s.nextId(), "username", m, "mobile", m, "password", password(r.p("password"), r.p("verifypassword")),
				"trueName", "", "nickname", "", "sex", "", "birthday", "", "email", "", "balance", 0);
		arr(r.s.db, "users").add(u);
		JsonObject t = template(r.s, s(r.s.db, "signupCoupon"));
		if (t != null) grant(r.s, u, t, "注册赠送");
		msg(u, "欢迎注册", "感谢您的注册，祝您用车愉快", now());
		r.s.codes.remove(key);
		return ok("responseMsg", "注册成功");
	}

	private static JsonObject login(Req r) {
		JsonObject u = r.s.byMobile(r.p("mobile"));
		if (u == null || !s(u, "password").equals(r.p("password"))) throw new Fail("10002", "手机号或密码错误");
		String token = UUID.randomUUID().toString().replace("-", "");
		r.s.tokens.put(token, u);
		u.addProperty("registrationId", r.p("registrationId"));
		return put(ok("responseMsg", "登录成功", "token", token), u, "username", "trueName", "mobile");
	}

	private static JsonObject resetPassword(Req r) {
		String m = mobile(r);
		JsonObject u = need(r.s.byMobile(m), "用户");
		String key = checkCode(r, m, "find_login_password_by_mobile");
		u.addProperty("password", password(r.p("password"), r.p("verifypassword")));
		r.s.codes.remove(key);
		return ok("responseMsg", "密码已重置");
	}

	/** The password sent must be the current one; the username stays as it was. */
	private static JsonObject changeMobile(Req r) {
		JsonObject u = r.user();
		String m = mobile(r);
		if (r.s.byMobile(m) != null) throw new Fail("10003", "该手机号已注册");
		String key = checkCode(r, m, "change_binding_mobile_number");
		if (!s(u, "password").equals(r.p("password"))) throw new Fail("10002", "密码错误");
		u.addProperty("mobile", m);
		r.s.codes.remove(key);
		return ok("responseMsg", "手机号已更换");
	}

	private static JsonObject modifyPassword(Req r) {
		JsonObject u = r.user();
		if (!s(u, "password").equals(r.p("oldpassword"))) throw new Fail("10002", "原密码错误");
		u.addProperty("password", password(r.p("newpassword"), r.p("verifypassword")));
		return ok("responseMsg", "密码修改成功");
	}

	private static JsonObject updateInfo(Req r) {
		JsonObject u = r.user();
		for (String k : new String[] { "trueName", "nickname", "sex", "email", "birthday" })
			if (r.has(k)) u.addProperty(k, r.p(k));
		return ok("responseMsg", "保存成功");
	}

	static List<JsonObject> newestFirst(JsonObject u, String k) {
		List<JsonObject> l = list(u, k);
		Collections.reverse(l);
		return l;
	}

	/** Applying for a refund takes the amount off the balance at once, pending the transfer. */
	private static JsonObject refund(Req r) {
		JsonObject u = r.user();
		int amount = toInt(r.p("amount")), balance = n(u, "balance");
		if (amount <= 0 || amount > balance) throw new Fail("10006", "退款金额不正确");
		u.addProperty("balance", balance - amount);
		String t = now();
		arr(u, "refunds").add(obj("accountName", r.p("accountName"), "bankAccount", r.p("bankAccount"), "bankName", r.p("bankName"),
				"amount", amount, "status", "pending", "createTime", t));
		log(u, -amount, "审核中", "退款申请", "退款至" + r.p("bankName") + " " + r.p("bankAccount"), t);
		msg(u, "退款申请", "您的" + amount + "元退款申请已提交，请等待审核", t);
		return ok("responseMsg", "申请已提交");
	}

	static JsonObject template(StubServer s, String id) {
		return find(s.db, "couponTemplates", "id", id);
	}

	static void grant(StubServer s, JsonObject u, JsonObject t, String way) {
		arr(u, "coupons").add(obj("couponCode", "QS" + s.nextId(), "template", s(t, "id"), "status", "0", "createTime", now(),
				"getWay", way, "effectiveEndTime", day(n(t, "validityPeriod"))));
	}

	/** Marks the coupon expired once its end date has passed. */
	static void expire(JsonObject c) {
		if ("0".equals(s(c, "status")) && s(c, "effectiveEndTime").compareTo(day(0)) < 0) c.addProperty("status", "2");
	}

	/** The user's coupons that are not used: status "0" when valid, "2" when expired. */
	private static JsonObject coupons(Req r) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject c : newestFirst(r.user(), "coupons")) {
			expire(c);
			if (s(c, "status").equals("1")) continue;
			JsonObject row = put(obj(), template(r.s, s(c, "template")));
			row.remove("id");
			rows.add(put(row, c, "couponCode", "status", "createTime", "getWay", "effectiveEndTime"));
		}
		return page(ok(), rows, r);
	}

	private static JsonObject redeem(Req r) {
		JsonObject u = r.user();
		String code = r.p("couponCode").toUpperCase();
		JsonObject rc = find(r.s.db, "redeemCodes", "code", code);
		if (rc == null) throw new Fail("10008", "兑换码无效");
		if (arr(u, "redeemed").contains(new JsonPrimitive(code))) throw new Fail("10008", "您已兑换过该兑换码");
		if (n(rc, "left") <= 0) throw new Fail("10008", "兑换码已兑完");
		rc.addProperty("left", n(rc, "left") - 1);
		arr(u, "redeemed").add(code);
		grant(r.s, u, template(r.s, s(rc, "template")), "兑换码");
		return ok("responseMsg", "兑换成功");
	}

	/** One page of messages, newest first; the rows served are then marked read. */
	private static JsonObject messages(Req r) {
		List<JsonObject> all = newestFirst(r.user(), "messages"), copies = new ArrayList<>();
		for (JsonObject m : all) copies.add(m.deepCopy());
		JsonObject reply = page(ok(), copies, r);
		for (JsonElement e : reply.getAsJsonArray("records"))
			for (int i = 0; i < copies.size(); i++)
				if (e == copies.get(i)) all.get(i).addProperty("status", "read");
		return reply;
	}
}
