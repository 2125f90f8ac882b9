/*
 * Stand-in for the app's API server, which can't be had here. It keeps staff, campaigns, lots,
 * bookings, photos and diaries in memory, seeded from seed.tsv beside it, and answers each call
 * from what was sent and that state. JDK only. Start it with
 *   java stubs/server/standin/ApiStandIn.java 8080 [seed file]
 * and point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8080: requests for
 * http://ANY-HOST/housebooking/api/NAME are routed by their path.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class ApiStandIn {
    static final String API = "/housebooking/api/", FILES = "/housebooking/files/";
    static final String[] STATUS_NAMES = {"", "", "Còn trống", "Đang giữ chỗ", "Đã đặt cọc"};

    static class Staff { String id, code, password, fullName, agentId, isBook, token; }
    static class Campaign { String id, name, projectId, project; int timeBookOnline, timeBookAgain; }
    static class Block { String id, campaignId, name; }
    static class Lot { String id, blockId, stt, code, subdivision, floor, position, area, dienTichSan; }
    static class Book {
        String id, lotId, staffId, fullName, idNo, phone, description, statusId, isUpload;
        long holdUntil;
        boolean live = true;
        List<String> images = new ArrayList<>();
    }
    static class Diary { String id, lotId, staffId, dateAdd, notes; }

    final Map<String, String> agents = new HashMap<>();
    final Map<String, Staff> staff = new LinkedHashMap<>();
    final Map<String, Campaign> campaigns = new LinkedHashMap<>();
    final Map<String, Block> blocks = new LinkedHashMap<>();
    final Map<String, Lot> lots = new LinkedHashMap<>();
    final Map<String, Book> books = new LinkedHashMap<>();
    final List<Diary> diaries = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Path seedDir;
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port, Paths.get(args.length > 1 ? args[1] : "stubs/server/standin/seed.tsv"));
        System.out.println("API stand-in listening on 127.0.0.1:" + port);
    }

    public static ApiStandIn start(int port, Path seed) throws IOException {
        ApiStandIn api = new ApiStandIn(seed);
        api.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        api.server.createContext("/", api::handle);
        api.server.setExecutor(Executors.newCachedThreadPool());
        api.server.start();
        return api;
    }

    ApiStandIn(Path seed) throws IOException {
        seedDir = seed.toAbsolutePath().getParent();
        long now = System.currentTimeMillis();
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t", -1);
            switch (f[0]) {
                case "agent": agents.put(f[1], f[2]); break;
                case "staff": {
                    Staff s = new Staff();
                    s.id = f[1]; s.code = f[2]; s.password = f[3]; s.fullName = f[4]; s.agentId = f[5]; s.isBook = f[6];
                    staff.put(s.id, s);
                    break;
                }
                case "campaign": {
                    Campaign c = new Campaign();
                    c.id = f[1]; c.name = f[2]; c.timeBookOnline = Integer.parseInt(f[3]);
                    c.timeBookAgain = Integer.parseInt(f[4]); c.projectId = f[5]; c.project = f[6];
                    campaigns.put(c.id, c);
                    break;
                }
                case "block": {
                    Block b = new Block();
                    b.id = f[1]; b.campaignId = f[2]; b.name = f[3];
                    blocks.put(b.id, b);
                    break;
                }
                case "lot": {
                    Lot l = new Lot();
                    l.id = f[1]; l.blockId = f[2]; l.stt = f[3]; l.code = f[4]; l.subdivision = f[5];
                    l.floor = f[6]; l.position = f[7]; l.area = f[8]; l.dienTichSan = f[9];
                    lots.put(l.id, l);
                    break;
                }
                case "book": {
                    Book b = new Book();
                    b.id = f[1]; b.lotId = f[2]; b.staffId = f[3]; b.fullName = f[4]; b.idNo = f[5];
                    b.phone = f[6]; b.description = f[7]; b.statusId = f[8]; b.isUpload = f[10];
                    if (!f[9].isEmpty()) {
                        b.holdUntil = now + Long.parseLong(f[9]) * 60_000L;
                    }
                    books.put(b.id, b);
                    break;
                }
                case "image": books.get(f[1]).images.add(f[2]); break;
                case "diary": addDiary(f[1], f[2], f[3], f[4]); break;
                default: throw new IOException("unknown seed record: " + line);
            }
        }
    }

    public void stop() {
        server.stop(0);
    }

    // ---- HTTP ----

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith(FILES)) {
                byte[] body = file(path.substring(FILES.length()));
                send(exchange, body == null ? 404 : 200, body == null ? new byte[0] : body,
                        path.endsWith(".png") ? "image/png" : "image/jpeg");
            } else if (path.startsWith(API) && "POST".equals(exchange.getRequestMethod())) {
                Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
                String host = exchange.getRequestHeaders().getFirst("Host");
                Object reply;
                synchronized (this) {
                    expireHolds();
                    reply = call(path.substring(API.length()), form, "http://" + host + FILES);
                }
                if (reply == null) {
                    send(exchange, 404, new byte[0], "text/plain");
                } else {
                    send(exchange, 200, json(reply).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
                }
            } else {
                send(exchange, 404, new byte[0], "text/plain");
            }
        } catch (RuntimeException e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    synchronized byte[] file(String name) throws IOException {
        if (files.containsKey(name)) {
            return files.get(name);
        }
        Path seeded = seedDir.resolve(name).normalize();
        return seeded.getParent().equals(seedDir) && Files.isRegularFile(seeded) && !name.endsWith(".tsv")
                ? Files.readAllBytes(seeded) : null;
    }

    static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static Map<String, String> parseForm(byte[] body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    // ---- the API ----

    Object call(String name, Map<String, String> in, String filesUrl) {
        Staff me = staff.get(in.getOrDefault("idStaff", ""));
        switch (name) {
            case "login": {
                for (Staff s : staff.values()) {
                    if (s.code.equals(in.get("code")) && s.password.equals(in.get("password"))) {
                        s.token = in.get("tokenid");
                        return ok("Đăng nhập thành công", obj("Id", s.id, "IsBook", s.isBook, "FullName", s.fullName,
                                "AgentId", s.agentId, "AgentName", agents.getOrDefault(s.agentId, "")));
                    }
                }
                return refuse("Sai mã nhân viên hoặc mật khẩu");
            }
            case "logout":
                if (me == null) {
                    return refuse("Không tìm thấy nhân viên");
                }
                me.token = null;
                return ok("Đã đăng xuất", "");
            case "changePassword":
                if (me == null || !me.password.equals(in.get("oldPassword"))) {
                    return refuse("Mật khẩu hiện tại không đúng");
                }
                me.password = in.get("newPassword");
                return ok("Đổi mật khẩu thành công", "");
            case "listCampaigns": {
                List<Object> list = new ArrayList<>();
                for (Campaign c : campaigns.values()) {
                    int total = 0;
                    for (Lot l : lots.values()) {
                        total += blocks.get(l.blockId).campaignId.equals(c.id) ? 1 : 0;
                    }
                    list.add(obj("Id", c.id, "Name", c.name, "TimeBookOnline", c.timeBookOnline,
                            "TimeBookAgain", c.timeBookAgain, "TotalProduct", total));
                }
                return ok("", list);
            }
            case "listProduct": {
                if (!campaigns.containsKey(in.get("idCampaigns"))) {
                    return refuse("Không tìm thấy đợt bán");
                }
                List<Object> list = new ArrayList<>();
                for (Block b : blocks.values()) {
                    if (b.campaignId.equals(in.get("idCampaigns"))) {
                        List<Object> products = new ArrayList<>();
                        for (Lot l : lots.values()) {
                            if (l.blockId.equals(b.id)) {
                                products.add(lotJson(l, liveBook(l)));
                            }
                        }
                        list.add(obj("BlockId", b.id, "Name", b.name, "Products", products));
                    }
                }
                return ok("", list);
            }
            case "fullListProductAgent": {
                List<Object> list = new ArrayList<>();
                for (Lot l : lots.values()) {
                    Book b = liveBook(l);
                    if (b != null && b.statusId.equals(in.get("status"))
                            && staff.get(b.staffId).agentId.equals(in.get("idAgent"))) {
                        Map<String, Object> row = lotJson(l, b);
                        row.put("ProductId", l.id);
                        row.put("DateBookRest", b.statusId.equals("3") ? date(b.holdUntil) : "");
                        list.add(row);
                    }
                }
                return ok("", list);
            }
            case "detailProduct": {
                Lot l = lots.get(in.getOrDefault("idProduct", ""));
                if (l == null) {
                    return refuse("Không tìm thấy lô");
                }
                Book b = liveBook(l);
                Object book = "";
                if (b != null) {
                    Staff s = staff.get(b.staffId);
                    book = obj("Id", b.id, "StaffId", s.id, "StaffName", s.fullName, "AgentsName", agents.get(s.agentId),
                            "AgentId", s.agentId, "IsUpload", b.isUpload, "Image", images(b, filesUrl),
                            "FullName", b.fullName, "IDNo", b.idNo, "Phone", b.phone, "Description", b.description);
                }
                return ok("", obj("Code", l.code, "Project", campaignOf(l).project, "Subdivision", l.subdivision,
                        "Floor", l.floor, "Area", l.area, "DienTichSan", l.dienTichSan, "StatusId", status(b), "Book", book));
            }
            case "insertBook": {
                Lot l = lots.get(in.getOrDefault("idProduct", ""));
                if (me == null || !"1".equals(me.isBook) || "-1".equals(me.agentId)) {
                    return refuse("Tài khoản không có quyền đặt chỗ");
                }
                if (l == null || liveBook(l) != null) {
                    return refuse("Lô này không còn trống");
                }
                Book b = new Book();
                b.id = String.valueOf(books.size() + 1);
                b.lotId = l.id;
                b.staffId = me.id;
                b.statusId = "3";
                b.isUpload = "1";
                b.holdUntil = System.currentTimeMillis() + campaignOf(l).timeBookOnline * 60_000L;
                setCustomer(b, in);
                books.put(b.id, b);
                addDiary(l.id, me.id, date(System.currentTimeMillis()), "Giữ chỗ cho khách " + b.fullName);
                return ok("Đặt chỗ thành công", obj("Id", b.id, "StaffName", me.fullName,
                        "AgentName", agents.getOrDefault(me.agentId, ""), "FullName", b.fullName, "IDNo", b.idNo,
                        "Phone", b.phone, "Description", b.description));
            }
            case "editBook": {
                Book b = agentsBook(in.get("idBook"), me);
                if (b == null) {
                    return refuse("Không tìm thấy đặt chỗ của sàn");
                }
                setCustomer(b, in);
                addDiary(b.lotId, me.id, date(System.currentTimeMillis()), "Sửa thông tin khách " + b.fullName);
                return ok("Cập nhật thành công", obj("Id", b.id, "FullName", b.fullName, "IDNo", b.idNo,
                        "Phone", b.phone, "Description", b.description));
            }
            case "cancelBook": {
                Book b = agentsBook(in.get("idBook"), me);
                if (b == null || !b.lotId.equals(in.get("idProduct"))) {
                    return refuse("Không tìm thấy đặt chỗ của sàn");
                }
                b.live = false;
                addDiary(b.lotId, me.id, date(System.currentTimeMillis()), "Hủy đặt chỗ: " + in.get("notes"));
                return ok("Hủy đặt chỗ thành công", "");
            }
            case "insertImage": {
                Book b = agentsBook(in.get("idBookInsert"), me);
                if (b == null) {
                    return refuse("Không tìm thấy đặt chỗ của sàn");
                }
                byte[] photo;
                try {
                    photo = Base64.getMimeDecoder().decode(in.getOrDefault("img", ""));
                } catch (IllegalArgumentException e) {
                    photo = new byte[0];
                }
                if (photo.length == 0) {
                    return refuse("Ảnh không hợp lệ");
                }
                String file = "book-" + b.id + "-" + (b.images.size() + 1) + ".jpg";
                files.put(file, photo);
                b.images.add(file);
                b.statusId = "4";
                addDiary(b.lotId, me.id, date(System.currentTimeMillis()), "Tải ảnh đặt cọc");
                return ok("Tải ảnh thành công", images(b, filesUrl));
            }
            case "listDiary": {
                List<Object> list = new ArrayList<>();
                for (Diary d : diaries) {
                    Staff s = staff.get(d.staffId);
                    if (d.lotId.equals(in.get("idProduct")) && s.agentId.equals(in.get("idAgent"))) {
                        list.add(obj("id", d.id, "StaffName", s.fullName, "DateAdd", d.dateAdd, "Notes", d.notes));
                    }
                }
                return ok("", list);
            }
            default:
                return null;
        }
    }

    // A hold whose time has run out ends: the lot is open again, and its diary says so.
    void expireHolds() {
        long now = System.currentTimeMillis();
        for (Book b : books.values()) {
            if (b.live && b.statusId.equals("3") && b.holdUntil <= now) {
                b.live = false;
                addDiary(b.lotId, b.staffId, date(b.holdUntil), "Hết thời gian giữ chỗ");
            }
        }
    }

    Book liveBook(Lot l) {
        for (Book b : books.values()) {
            if (b.live && b.lotId.equals(l.id)) {
                return b;
            }
        }
        return null;
    }

    // The live booking with that id, when the staff member belongs to its agent.
    Book agentsBook(String id, Staff me) {
        Book b = books.get(id == null ? "" : id);
        return b != null && b.live && me != null && staff.get(b.staffId).agentId.equals(me.agentId) ? b : null;
    }

    // A lot with no live booking is open.
    static String status(Book live) {
        return live == null ? "2" : live.statusId;
    }

    Campaign campaignOf(Lot l) {
        return campaigns.get(blocks.get(l.blockId).campaignId);
    }

    // b is the lot's live booking, or null.
    Map<String, Object> lotJson(Lot l, Book b) {
        String s = status(b);
        Object rest = s.equals("3") ? Math.max(0, (b.holdUntil - System.currentTimeMillis()) / 1000) : "";
        return obj("Id", l.id, "STT", l.stt, "Code", l.code, "Project", campaignOf(l).project,
                "ProjectId", campaignOf(l).projectId, "BlockId", l.blockId, "Subdivision", l.subdivision,
                "Floor", l.floor, "Position", l.position, "Area", l.area, "StatusId", s,
                "Name", STATUS_NAMES[Integer.parseInt(s)], "DateBookRestSeconds", rest);
    }

    static List<Object> images(Book b, String filesUrl) {
        List<Object> list = new ArrayList<>();
        for (String file : b.images) {
            list.add(obj("FileUrl", filesUrl + file));
        }
        return list;
    }

    static void setCustomer(Book b, Map<String, String> in) {
        b.fullName = in.getOrDefault("fullname", "");
        b.idNo = in.getOrDefault("idCard", "");
        b.phone = in.getOrDefault("phone", "");
        b.description = in.getOrDefault("description", "");
    }

    void addDiary(String lotId, String staffId, String dateAdd, String notes) {
        Diary d = new Diary();
        d.id = String.valueOf(diaries.size() + 1);
        d.lotId = lotId;
        d.staffId = staffId;
        d.dateAdd = dateAdd;
        d.notes = notes;
        diaries.add(d);
    }

    static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    // ---- JSON ----

    static Map<String, Object> ok(String message, Object data) {
        return obj("status", 0, "message", message, "data", data);
    }

    static Map<String, Object> refuse(String message) {
        return obj("status", 1, "message", message, "data", "");
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                sb.append(sb.length() > 1 ? "," : "").append(json(item));
            }
            return sb.append(']').toString();
        }
        if (value instanceof Number) {
            return value.toString();
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : String.valueOf(value).toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
