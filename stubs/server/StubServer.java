/*
 * Stand-in for the app's backend server (everything util.CustomerHttpClient.sendPost talks to),
 * which can't be had. It speaks the same envelope as the app: a POST to the root address carries
 * <message><head>..</head><body><inputData>JSON</inputData></body></message>, gzipped, base64-encoded
 * and without the 13 characters of the gzip header (util.ZipCompress, base64.MsgUnit.GZIP_HEADER);
 * the reply is the same envelope with <outputData>, shaped {"result":{"flag","msg"},"data":...} for
 * the parseJsonUtils method its caller uses. State lives in memory, seeded from data.json; the
 * placeholder files under files/ are served at address() + "files/NAME".
 */
package server;

import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.util.ZipCompress;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend's stand-in: one handler per request code over an in-memory state.
 */
public class StubServer {

	/** Answers one request code: the request's input JSON in, the whole reply JSON out. */
	private interface Handler {
		JSONObject handle(JSONObject in) throws JSONException;
	}

	/** Order states of the open (10031) and the finished (10032) bills, see adapter.BillAdapter. */
	private static final List<String> OPEN = Arrays.asList("-2", "-1", "0", "1", "2", "3");
	private static final List<String> FINISHED = Arrays.asList("4", "5", "6", "7", "8");
	/** Book comments per page (11003 gives the newest page, 11004 the page pageNum). */
	private static final int BOOK_COMMENT_PAGE = 3;

	private final int requestedPort;
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private HttpServer http;
	private ExecutorService executor;
	private JSONObject state;

	public StubServer(int port) {
		requestedPort = port;
		reset();
		handlers.put("10002", this::setPassword);
		handlers.put("10003", this::login);
		handlers.put("10006", this::newOrder);
		handlers.put("10013", this::coupons);
		handlers.put("10015", in -> ok("查询成功", page(orderRows(in, null, in.optString("status")), in)));
		handlers.put("10016", this::orderDetail);
		handlers.put("10018", in -> ok("查询成功", new JSONObject().put("list", page(all("news"), in))));
		handlers.put("10019", this::userDetail);
		handlers.put("10023", this::addAddress);
		handlers.put("10025", this::addresses);
		handlers.put("10031", in -> ok("查询成功", page(orderRows(in, OPEN, ""), in)));
		handlers.put("10032", in -> ok("查询成功", page(orderRows(in, FINISHED, ""), in)));
		handlers.put("10038", this::teacherByPhone);
		handlers.put("10047", this::applicants);
		handlers.put("10048", this::teacherDetail);
		handlers.put("10057", this::pay);
		handlers.put("10059", this::teacherComments);
		handlers.put("10066", this::share);
		handlers.put("10067", in -> ok("查询成功", state.getJSONArray("schools")));
		handlers.put("10068", this::teachers);
		handlers.put("10073", in -> ok("查询成功", copy(state.getJSONObject("app")).put("url", files() + "app.apk")));
		handlers.put("10077", this::messages);
		handlers.put("10086", this::teacherCourses);
		handlers.put("10087", this::bookTeacher);
		handlers.put("11000", this::books);
		handlers.put("11002", this::bookIntro);
		handlers.put("11003", in -> bookComments(in, 1));
		handlers.put("11004", in -> bookComments(in, number(in, "pageNum", 2)));
		handlers.put("11005", this::bookCatalogue);
		handlers.put("11006", this::like);
		handlers.put("11007", this::addBookComment);
		handlers.put("11009", this::bookPage);
		handlers.put("11010", this::bookFiles);
		handlers.put("11011", this::bookPages);
	}

	/** Starts listening on 127.0.0.1 (port 0 = a free one). */
	public StubServer start() {
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.createContext("/", this::serve);
		http.start();
		return this;
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
			executor.shutdownNow();
			http = null;
		}
	}

	/** Re-seeds the state from data.json. */
	public synchronized void reset() {
		try (InputStream in = StubServer.class.getResourceAsStream("data.json")) {
			state = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("data.json", e);
		}
	}

	/** The live state (users, teachers, orders, ...), as the handlers change it. */
	public JSONObject state() {
		return state;
	}

	public int port() {
		return http != null ? http.getAddress().getPort() : requestedPort;
	}

	public String address() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public static void main(String[] args) {
		StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
		System.out.println(server.address());
	}

	// ---- HTTP and the envelope

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				String name = path.substring("/files/".length());
				InputStream file = name.isEmpty() || name.contains("/") || name.contains("..") ? null
						: StubServer.class.getResourceAsStream("files/" + name);
				if (file == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, contentType(name), file.readAllBytes());
					file.close();
				}
			} else if ("POST".equals(ex.getRequestMethod())) {
				String reply;
				try {
					reply = answer(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				} catch (IOException | JDOMException | RuntimeException e) {
					send(ex, 400, "text/plain", ("bad request: " + e).getBytes(StandardCharsets.UTF_8));
					return;
				}
				send(ex, 200, "text/plain; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
		if (!head) {
			ex.getResponseBody().write(body);
		}
	}

	private static String contentType(String name) {
		return name.endsWith(".png") ? "image/png" : name.endsWith(".pdf") ? "application/pdf"
				: name.endsWith(".wav") ? "audio/wav" : "application/octet-stream";
	}

	/** Decodes one request envelope, runs its code's handler, encodes the reply envelope. */
	private String answer(String text) throws IOException, JDOMException {
		byte[] zipped = Base64.getDecoder().decode(MsgUnit.GZIP_HEADER + text.trim());
		Element root = new SAXBuilder().build(new GZIPInputStream(new ByteArrayInputStream(zipped))).getRootElement();
		Element head = root.getChild("head");
		JSONObject reply;
		synchronized (this) {
			reply = handle(head.getChildText("transCode"), head.getChildText("account"),
					root.getChild("body").getChildText("inputData"));
		}
		Element out = new Element("message").addContent(head.clone()).addContent(
				new Element("body").addContent(new Element("outputData").setText(reply.toString())));
		String xml = new XMLOutputter(Format.getCompactFormat().setEncoding("UTF-8")).outputString(new Document(out));
		return ZipCompress.zipCompressBase64Encoding(xml);
	}

	private JSONObject handle(String code, String account, String input) {
		Handler handler = handlers.get(code);
		if (handler == null) {
			return fail("未知的请求代码：" + code);
		}
		try {
			JSONObject in = input == null || input.trim().isEmpty() ? new JSONObject() : new JSONObject(input);
			if (!in.has("account") && account != null) {
				in.put("account", account);
			}
			return handler.handle(in);
		} catch (JSONException | RuntimeException e) {
			return fail("请求有误：" + e.getMessage());
		}
	}

	// ---- accounts

	private JSONObject login(JSONObject in) throws JSONException {
		JSONObject user = find("users", "account", in.optString("account"));
		if (user == null) {
			return fail("该账号不存在");
		}
		if (!user.optString("password").equalsIgnoreCase(in.optString("password"))) {
			return fail("密码错误");
		}
		JSONObject data = new JSONObject();
		for (String key : new String[] {"userid", "account", "userName", "headPicture", "balance", "points", "payPd", "code"}) {
			data.put(key, user.optString(key));
		}
		// orderStatus "1": an order of this user is overdue and unpaid (status 3)
		String overdue = "";
		for (JSONObject o : all("orders")) {
			if (o.optString("userid").equals(user.optString("userid")) && o.optString("status").equals("3")) {
				overdue = o.optString("orderid");
				break;
			}
		}
		data.put("orderStatus", overdue.isEmpty() ? "0" : "1").put("orderId", overdue).put("url", files());
		return ok("登录成功", data);
	}

	private JSONObject setPassword(JSONObject in) throws JSONException {
		JSONObject user = find("users", "account", in.optString("account"));
		if (user == null) {
			return fail("该手机号尚未注册");
		}
		if (in.optString("password").isEmpty()) {
			return fail("密码不能为空");
		}
		user.put("password", in.optString("password"));
		return ok("密码设置成功", null);
	}

	private JSONObject userDetail(JSONObject in) throws JSONException {
		JSONObject user = user(in);
		if (user == null) {
			return fail("用户不存在");
		}
		JSONObject data = copy(user);
		data.remove("password");
		return ok("查询成功", data.put("id", user.optString("userid")).put("username", user.optString("userName")).put("url", files()));
	}

	private JSONObject coupons(JSONObject in) throws JSONException {
		return ok("查询成功", new JSONObject().put("list", page(where("coupons", "userId", userid(in)), in)));
	}

	private JSONObject share(JSONObject in) throws JSONException {
		JSONObject user = user(in);
		JSONObject share = state.getJSONObject("share");
		String code = user == null ? "" : "（邀请码 " + user.optString("code") + "）";
		return ok("查询成功", new JSONObject().put("picture", share.optString("picture"))
				.put("description", share.optString("description") + code).put("url", files() + "app.apk"));
	}

	private JSONObject messages(JSONObject in) throws JSONException {
		List<JSONObject> mine = where("messages", "userId", userid(in));
		int unread = 0;
		for (JSONObject m : mine) {
			unread += "0".equals(m.optString("isRead")) ? 1 : 0;
		}
		return ok("查询成功", new JSONObject().put("sum", String.valueOf(unread)).put("list", page(mine, in)));
	}

	// ---- addresses and schools

	private JSONObject addresses(JSONObject in) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject a : where("addresses", "userid", userid(in))) {
			rows.add(copy(a).put("filed2", a.optString("field2")));  // getMyAddress reads "filed2"
		}
		return ok("查询成功", new JSONArray(rows));
	}

	private JSONObject addAddress(JSONObject in) throws JSONException {
		JSONObject user = user(in);
		if (user == null) {
			return fail("用户不存在");
		}
		if (in.optString("filed3").isEmpty() && in.optString("address").isEmpty()) {
			return fail("请填写地址");
		}
		JSONObject a = new JSONObject().put("id", nextId("addresses", "id")).put("userid", user.optString("userid"));
		for (String key : new String[] {"filed3", "address", "field1", "field2", "provice", "city", "district"}) {
			a.put(key, in.optString(key));
		}
		a.put("name", user.optString("userName")).put("phoneNum", user.optString("account")).put("sex", user.optString("sex"));
		state.getJSONArray("addresses").put(a);
		return ok("地址添加成功", null);
	}

	// ---- teachers

	private JSONObject teachers(JSONObject in) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject t : all("teachers")) {
			rows.add(teacherRow(t));
		}
		return ok("查询成功", new JSONObject().put("list", page(rows, in)));
	}

	private JSONObject teacherByPhone(JSONObject in) throws JSONException {
		JSONObject t = find("teachers", "phone", in.optString("phone"));
		return t == null ? fail("没有找到该手机号对应的老师") : ok("查询成功", teacherRow(t));
	}

	private JSONObject teacherDetail(JSONObject in) throws JSONException {
		JSONObject t = find("teachers", "userid", in.optString("teacherid"));
		return t == null ? fail("没有找到该老师") : ok("查询成功", teacherRow(t));
	}

	private JSONObject teacherCourses(JSONObject in) throws JSONException {
		JSONObject t = find("teachers", "userid", in.optString("teacherid"));
		return t == null ? fail("没有找到该老师") : ok("查询成功", new JSONObject().put("result", t.getJSONArray("courses")));
	}

	private JSONObject teacherComments(JSONObject in) throws JSONException {
		String teacher = or(in.optString("uid"), in.optString("teacherid"));
		return ok("查询成功", page(where("teacherComments", "serviceId", teacher), in));
	}

	private JSONObject teacherRow(JSONObject t) throws JSONException {
		JSONObject row = copy(t);
		row.remove("courses");
		return row;
	}

	// ---- orders

	private JSONObject newOrder(JSONObject in) throws JSONException {
		JSONObject user = user(in);
		if (user == null) {
			return fail("用户不存在");
		}
		String place = in.optString("add") + in.optString("position");
		if (place.isEmpty()) {
			return fail("请选择上课地址");
		}
		if (in.optString("subject").isEmpty()) {
			return fail("请选择科目");
		}
		BigDecimal total;
		try {
			total = new BigDecimal(in.optString("price")).multiply(new BigDecimal(or(in.optString("duration"), "1")));
		} catch (NumberFormatException e) {
			return fail("课程单价或时长有误");
		}
		JSONObject o = newOrder(user, "-1", money(total));
		for (String key : new String[] {"grade", "subject", "sex", "university", "predictStartTime", "duration", "price"}) {
			o.put(key, in.optString(key));
		}
		o.put("location", place).put("address", in.optString("position")).put("latitude", in.optString("latitude1"))
				.put("longitude", in.optString("longitude1")).put("provice", in.optString("pro"))
				.put("city", in.optString("cy")).put("district", in.optString("dst"));
		addFirst("orders", o);
		return ok("发布成功，请等待老师接单", null);
	}

	private JSONObject bookTeacher(JSONObject in) throws JSONException {
		JSONObject user = user(in);
		JSONObject teacher = find("teachers", "userid", in.optString("teacherid"));
		if (user == null || teacher == null) {
			return fail(user == null ? "用户不存在" : "没有找到该老师");
		}
		JSONObject course = null;
		JSONArray courses = teacher.getJSONArray("courses");
		for (int i = 0; i < courses.length(); i++) {
			if (courses.getJSONObject(i).optString("courseId").equals(in.optString("courseId"))) {
				course = courses.getJSONObject(i);
			}
		}
		if (course == null) {
			return fail("请选择该老师的课程");
		}
		if (in.optString("startTime").isEmpty()) {
			return fail("请选择上课时间");
		}
		String price = or(in.optString("price"), course.optString("price"));
		JSONObject o;
		try {
			o = newOrder(user, "-2", money(new BigDecimal(price)));
		} catch (NumberFormatException e) {
			return fail("课程单价有误");
		}
		o.put("teacherid", teacher.optString("userid")).put("teacherName", teacher.optString("teacherName"))
				.put("university", teacher.optString("university")).put("courseId", course.optString("courseId"))
				.put("grade", or(in.optString("grade"), course.optString("grade")))
				.put("subject", or(in.optString("subject"), course.optString("subject"))).put("price", price)
				.put("duration", "1").put("predictStartTime", in.optString("startTime"))
				.put("location", in.optString("location")).put("address", in.optString("location"))
				.put("latitude", in.optString("latitude")).put("longitude", in.optString("longitude"));
		addFirst("orders", o);
		return ok("预约成功，请等待老师确认", null);
	}

	/** A new order of the user, in the given state, with what it costs. */
	private JSONObject newOrder(JSONObject user, String status, String total) throws JSONException {
		return new JSONObject().put("orderid", nextId("orders", "orderid")).put("userid", user.optString("userid"))
				.put("status", status).put("teacherid", "").put("teacherName", "").put("totalMoney", total)
				.put("waitPay", total).put("payMoney", "").put("paidTime", "").put("startTime", "")
				.put("createtime", now()).put("applicants", new JSONArray());
	}

	/** The user's orders (userid) whose status is in statuses (null: any) or equals status (if given). */
	private List<JSONObject> orderRows(JSONObject in, List<String> statuses, String status) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject o : where("orders", "userid", userid(in))) {
			String s = o.optString("status");
			if ((statuses == null || statuses.contains(s)) && (status.isEmpty() || status.equals(s))) {
				rows.add(orderRow(o));
			}
		}
		return rows;
	}

	private JSONObject orderRow(JSONObject o) throws JSONException {
		JSONObject row = copy(o);
		row.remove("applicants");
		JSONObject user = find("users", "userid", o.optString("userid"));
		row.put("id", o.optString("orderid")).put("people", String.valueOf(o.getJSONArray("applicants").length()))
				.put("couponMoney", or(o.optString("couponMoney"), "0.00"));
		return user == null ? row : row.put("userName", user.optString("userName")).put("account", user.optString("account"));
	}

	/** The order in in.orderid, when it is the user's (in.userid, if given); else null. */
	private JSONObject order(JSONObject in) {
		JSONObject o = find("orders", "orderid", in.optString("orderid"));
		String user = userid(in);
		return o == null || (!user.isEmpty() && !user.equals(o.optString("userid"))) ? null : o;
	}

	private JSONObject orderDetail(JSONObject in) throws JSONException {
		JSONObject o = order(in);
		return o == null ? fail("订单不存在") : ok("查询成功", orderRow(o));
	}

	private JSONObject applicants(JSONObject in) throws JSONException {
		JSONObject o = order(in);
		if (o == null) {
			return fail("订单不存在");
		}
		JSONArray list = new JSONArray();
		JSONArray applied = o.getJSONArray("applicants");
		for (int i = 0; i < applied.length(); i++) {
			JSONObject a = applied.getJSONObject(i);
			JSONObject t = find("teachers", "userid", a.optString("teacherid"));
			if (t != null) {
				list.put(new JSONObject().put("id", String.valueOf(i + 1)).put("orderId", o.optString("orderid"))
						.put("serviceId", t.optString("userid")).put("userId", o.optString("userid"))
						.put("contact", t.optString("teacherName")).put("phone", t.optString("phone"))
						.put("content", t.optString("headPicture")).put("startTime", a.optString("time"))
						.put("createTime", a.optString("time")).put("status", "0").put("push", "1")
						.put("creator", t.optString("userid")).put("cancelReason", "").put("cancelTime", "").put("endTime", ""));
			}
		}
		return ok("查询成功", new JSONObject().put("list", list));
	}

	private JSONObject pay(JSONObject in) throws JSONException {
		JSONObject o = order(in);
		JSONObject user = o == null ? null : find("users", "userid", o.optString("userid"));
		if (user == null) {
			return fail("订单不存在");
		}
		if (!o.optString("status").equals("0") && !o.optString("status").equals("3")) {
			return fail("该订单无需支付");
		}
		BigDecimal due = new BigDecimal(or(o.optString("waitPay"), o.optString("totalMoney")));
		BigDecimal balance = new BigDecimal(or(user.optString("balance"), "0"));
		if (balance.compareTo(due) < 0) {
			return fail("余额不足，请先充值");
		}
		user.put("balance", money(balance.subtract(due)));
		o.put("status", "1").put("payMoney", money(due)).put("waitPay", "0.00").put("paidTime", now());
		return ok("支付成功", new JSONObject().put("balance", user.optString("balance")));
	}

	// ---- reference books

	private JSONObject books(JSONObject in) throws JSONException {
		JSONArray rows = new JSONArray();
		for (JSONObject b : where("books", "subject", in.optString("category"))) {
			rows.put(new JSONObject().put("bookId", b.optString("bookId")).put("title", b.optString("title"))
					.put("readNum", b.optString("readNum")).put("mark", b.optString("mark"))
					.put("thumbnail", files() + b.optString("cover")));
		}
		return rows.length() == 0 ? fail("暂无该科目的参考书") : ok("查询成功", rows);
	}

	private JSONObject book(JSONObject in) {
		return find("books", "bookId", in.optString("bookId"));
	}

	private JSONObject bookIntro(JSONObject in) throws JSONException {
		JSONObject b = book(in);
		if (b == null) {
			return fail("参考书不存在");
		}
		JSONObject data = new JSONObject().put("coverPhoto", files() + b.optString("cover")).put("title", b.optString("title"));
		for (String key : new String[] {"category", "description", "mark", "classHours", "authDesc"}) {
			data.put(key, b.optString(key));
		}
		return ok("查询成功", data);
	}

	private JSONObject bookCatalogue(JSONObject in) throws JSONException {
		JSONObject b = book(in);
		return b == null ? fail("参考书不存在") : ok("查询成功", b.getJSONArray("chapters"));
	}

	private JSONObject bookFiles(JSONObject in) throws JSONException {
		JSONObject b = book(in);
		return b == null ? fail("参考书不存在")
				: ok("查询成功", new JSONObject().put("pdf", fileUrl(b.optString("pdf"))).put("audio", fileUrl(b.optString("audio"))));
	}

	/** 11003 (page 1, with the average and count) and 11004 (page pageNum). */
	private JSONObject bookComments(JSONObject in, int pageNum) throws JSONException {
		if (book(in) == null) {
			return fail("参考书不存在");
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		double sum = 0;
		for (JSONObject c : where("bookComments", "bookId", in.optString("bookId"))) {
			JSONArray liked = c.getJSONArray("likedBy");
			sum += Double.parseDouble(c.optString("score", "0"));
			rows.add(new JSONObject().put("commentId", c.optString("commentId")).put("score", c.optString("score"))
					.put("content", c.optString("content")).put("time", c.optString("time"))
					.put("praise", String.valueOf(liked.length()))
					.put("isPraise", indexOf(liked, in.optString("userId")) >= 0 ? "1" : "0"));
		}
		JSONArray praise = slice(rows, (pageNum - 1) * BOOK_COMMENT_PAGE, BOOK_COMMENT_PAGE);
		JSONObject data = new JSONObject().put("praise", praise);
		if (pageNum == 1) {
			String aver = rows.isEmpty() ? "0" : String.format(Locale.ROOT, "%.1f", sum / rows.size());
			return ok("查询成功", data.put("scoreAver", aver).put("commentNum", String.valueOf(rows.size())));
		}
		return praise.length() == 0 ? fail("没有更多评论了") : ok("查询成功", data);
	}

	private JSONObject like(JSONObject in) throws JSONException {
		JSONObject c = find("bookComments", "commentId", in.optString("commentId"));
		String user = in.optString("userId");
		if (c == null || user.isEmpty()) {
			return fail(c == null ? "评论不存在" : "请先登录");
		}
		JSONArray liked = c.getJSONArray("likedBy");
		int at = indexOf(liked, user);
		if ("0".equals(in.optString("flag"))) {
			if (at >= 0) {
				return fail("您已经赞过了");
			}
			liked.put(user);
			return ok("点赞成功", null);
		}
		if (at < 0) {
			return fail("您还没有赞过");
		}
		liked.remove(at);
		return ok("已取消点赞", null);
	}

	private JSONObject addBookComment(JSONObject in) throws JSONException {
		if (book(in) == null) {
			return fail("参考书不存在");
		}
		if (in.optString("userId").isEmpty()) {
			return fail("请先登录");
		}
		String score;
		try {
			score = String.valueOf(Float.parseFloat(in.optString("score")));
		} catch (NumberFormatException e) {
			score = "0";
		}
		addFirst("bookComments", new JSONObject().put("commentId", nextId("bookComments", "commentId"))
				.put("bookId", in.optString("bookId")).put("userId", in.optString("userId"))
				.put("score", score).put("content", in.optString("content"))
				.put("time", now()).put("likedBy", new JSONArray()));
		return ok("评论成功", null);
	}

	/** 11009: one page (pageNum, from 1) with the book's page count. */
	private JSONObject bookPage(JSONObject in) throws JSONException {
		JSONObject b = book(in);
		if (b == null) {
			return fail("参考书不存在");
		}
		JSONArray pages = b.getJSONArray("pages");
		int n = number(in, "pageNum", 0);
		if (n < 1 || n > pages.length()) {
			return fail(n < 1 ? "已经是第一页了" : "已经是最后一页了");
		}
		return ok("查询成功", pageRow(pages, n).put("pageSize", String.valueOf(pages.length())));
	}

	/** 11011: pageSize pages from bookPageNum. */
	private JSONObject bookPages(JSONObject in) throws JSONException {
		JSONObject b = book(in);
		if (b == null) {
			return fail("参考书不存在");
		}
		JSONArray pages = b.getJSONArray("pages");
		int first = number(in, "bookPageNum", 1);
		if (first < 1 || first > pages.length()) {
			return fail("没有该页");
		}
		JSONArray rows = new JSONArray();
		for (int n = first; n <= pages.length() && n < first + number(in, "pageSize", 3); n++) {
			rows.put(pageRow(pages, n));
		}
		return ok("查询成功", rows);
	}

	private JSONObject pageRow(JSONArray pages, int n) throws JSONException {
		JSONObject p = pages.getJSONObject(n - 1);
		return new JSONObject().put("bookPageNum", String.valueOf(n)).put("photo", fileUrl(p.optString("photo")))
				.put("audio", fileUrl(p.optString("audio")));
	}

	// ---- helpers

	private static JSONObject ok(String msg, Object data) {
		return reply("0", msg, data);
	}

	private static JSONObject fail(String msg) {
		return reply("-1", msg, null);
	}

	private static JSONObject reply(String flag, String msg, Object data) {
		try {
			JSONObject r = new JSONObject().put("result", new JSONObject().put("flag", flag).put("msg", msg));
			return data == null ? r : r.put("data", data);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private String files() {
		return address() + "files/";
	}

	private String fileUrl(String name) {
		return name.isEmpty() ? "" : files() + name;
	}

	private List<JSONObject> all(String collection) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		JSONArray array = state.optJSONArray(collection);
		for (int i = 0; array != null && i < array.length(); i++) {
			items.add(array.optJSONObject(i));
		}
		return items;
	}

	private List<JSONObject> where(String collection, String key, String value) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject item : all(collection)) {
			if (!value.isEmpty() && value.equals(item.optString(key))) {
				items.add(item);
			}
		}
		return items;
	}

	private JSONObject find(String collection, String key, String value) {
		List<JSONObject> items = where(collection, key, value);
		return items.isEmpty() ? null : items.get(0);
	}

	private static String userid(JSONObject in) {
		return or(in.optString("userid"), in.optString("userId"));
	}

	private JSONObject user(JSONObject in) {
		JSONObject user = find("users", "userid", userid(in));
		return user != null ? user : find("users", "account", in.optString("account"));
	}

	/** Puts item first (lists show the newest first). */
	private void addFirst(String collection, JSONObject item) throws JSONException {
		JSONArray items = new JSONArray().put(item);
		for (JSONObject old : all(collection)) {
			items.put(old);
		}
		state.put(collection, items);
	}

	private String nextId(String collection, String key) {
		long max = 0;
		for (JSONObject item : all(collection)) {
			try {
				max = Math.max(max, Long.parseLong(item.optString(key)));
			} catch (NumberFormatException e) {
				// not a number: not counted
			}
		}
		return String.valueOf(max + 1);
	}

	/** The rows from in.pageStartRow (or page in.pageNum, from 1), in.pageSize of them (default all). */
	private static JSONArray page(List<JSONObject> rows, JSONObject in) {
		int size = number(in, "pageSize", 0);
		size = size > 0 ? size : Math.max(rows.size(), 1);
		int start = in.has("pageStartRow") ? number(in, "pageStartRow", 0) : (number(in, "pageNum", 1) - 1) * size;
		return slice(rows, start, size);
	}

	private static JSONArray slice(List<JSONObject> rows, int start, int count) {
		JSONArray out = new JSONArray();
		for (int i = Math.max(start, 0); i < rows.size() && i < start + count; i++) {
			out.put(rows.get(i));
		}
		return out;
	}

	private static String or(String value, String otherwise) {
		return value.isEmpty() ? otherwise : value;
	}

	private static int number(JSONObject in, String key, int otherwise) {
		try {
			return Integer.parseInt(in.optString(key).trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static int indexOf(JSONArray values, String value) {
		for (int i = 0; i < values.length(); i++) {
			if (values.optString(i).equals(value)) {
				return i;
			}
		}
		return -1;
	}

	private static JSONObject copy(JSONObject o) throws JSONException {
		return new JSONObject(o.toString());
	}

	private static String money(BigDecimal amount) {
		return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
	}
}
