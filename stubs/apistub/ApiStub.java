/*
 * Stand-in for the firm's web API, which cannot be had here: a small HTTPS server on this machine that
 * answers the app's calls as their callers read them. Every call is a POST of form fields, MethodeName
 * among them, to /apis/api/<Controller>; the body that comes back is a JSON string literal holding a
 * JSON array, inner quotes escaped. Customers, requests, export loads, clock times and locations are
 * held in memory; couriers and the newest app version come from data.properties beside this file.
 * Its certificate is a self-signed one for 127.0.0.1 that the JDK's keytool makes once per run; a client
 * trusts it through tls().
 * Start (from the repository's root): java stubs/apistub/ApiStub.java [port]
 */
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ApiStub {
    private static final String[] STATUS = {"", "در انتظار جمع آوری", "", "", "", "", "", "جمع آوری پیک", "حذف توسط پیک"};

    public String maxVersion;
    public final List<Map<String, Object>> customers = new ArrayList<>();
    public final List<Map<String, Object>> couriers = new ArrayList<>();
    public final List<Map<String, Object>> pickups = new ArrayList<>();
    public final List<Map<String, Object>> expLoads = new ArrayList<>();
    public final List<Map<String, Object>> locations = new ArrayList<>();
    private final HttpServer server;
    private static SSLContext tls;

    public ApiStub(int port) throws IOException {
        Properties data = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream("stubs/apistub/data.properties"), StandardCharsets.UTF_8)) {
            data.load(in);
        }
        maxVersion = data.getProperty("MaxVersion");
        for (String key : data.stringPropertyNames()) {
            if (!key.startsWith("courier."))
                continue;
            String[] courier = data.getProperty(key).split(",");
            couriers.add(record("CustomerCode", key.substring(8), "MobileNo", courier[0], "CustomerName", courier[1],
                    "PhoneNo", courier[2], "Address", "", "Status", "فعال", "LastStatus", "", "LastStatusTime", ""));
        }
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        this.server = server;
        server.createContext("/apis/api/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The server's TLS, which also serves a client that is to trust the server. */
    public static synchronized SSLContext tls() throws IOException {
        if (tls != null)
            return tls;
        try {
            Path store = Files.createTempDirectory("apistub").resolve("apistub.p12");
            String password = UUID.randomUUID().toString();
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "apistub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                    "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", store.toString(), "-storepass", password, "-keypass", password)
                    .redirectErrorStream(true).start();
            String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0)
                throw new IOException("keytool: " + output);
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(store)) {
                keys.load(in, password.toCharArray());
            }
            Files.delete(store);
            Files.delete(store.getParent());
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keyManagers.init(keys, password.toCharArray());
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            trustManagers.init(keys);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            tls = context;
            return tls;
        } catch (GeneralSecurityException | InterruptedException ex) {
            throw new IOException(ex);
        }
    }

    public static void main(String[] args) throws IOException {
        ApiStub stub = new ApiStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server on 127.0.0.1:" + stub.port());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String controller = exchange.getRequestURI().getPath().substring("/apis/api/".length());
        List<Map<String, Object>> rows;
        synchronized (this) {
            rows = answer(controller + "/" + form.get("MethodeName"), form);
        }
        byte[] out = rows == null ? new byte[0] : quoted(rows).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(rows == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private List<Map<String, Object>> answer(String call, Map<String, String> f) {
        List<Map<String, Object>> rows = new ArrayList<>();
        switch (call) {
            case "Activation/CustomerActivation": {
                Map<String, Object> customer = find(customers, "CustomerCode", f.get("CustomerCode"));
                if (customer != null && customer.get("MobileNo").equals(f.get("MobileNo")))
                    rows.add(record("CustomerCode", customer.get("CustomerCode"), "MobileNo", customer.get("MobileNo")));
                return rows;
            }
            case "Activation/PaykActivation": {
                Map<String, Object> courier = find(couriers, "MobileNo", f.get("MobileNo"));
                if (courier != null)
                    rows.add(record("CustomerCode", courier.get("CustomerCode"), "MobileNo", courier.get("MobileNo")));
                return rows;
            }
            case "CustomerRegister/Register": {
                String code = branch(f.get("city")) + String.format("%04d", customers.size() + 1);
                customers.add(record("CustomerCode", code, "CustomerName", f.get("customername"), "MobileNo", f.get("mobile"),
                        "PhoneNo", f.get("Phone"), "Email", f.get("email"), "City", f.get("city"), "Address", f.get("Address"),
                        "Status", "فعال", "LastStatus", "", "LastStatusTime", ""));
                rows.add(record("message", "ثبت نام انجام شد، کد اشتراک شما: " + code));
                return rows;
            }
            case "CustomerPickup/GetInfo": {
                boolean courier = "2".equals(f.get("Type"));
                Map<String, Object> user = find(courier ? couriers : customers, "CustomerCode", f.get("CustomerCode"));
                if (user != null) {
                    Map<String, Object> info = record("UserType", courier ? 2 : 1);
                    for (String key : new String[]{"CustomerCode", "CustomerName", "Address", "PhoneNo", "MobileNo", "Status", "LastStatus", "LastStatusTime"})
                        info.put(key, user.get(key));
                    rows.add(info);
                }
                return rows;
            }
            case "CustomerPickup/CustomerPickup": {
                Map<String, Object> customer = find(customers, "CustomerCode", f.get("CustomerCode"));
                if (customer == null) {
                    rows.add(record("Message", "مشتری یافت نشد", "Result", "0"));
                    return rows;
                }
                Date now = new Date();
                pickups.add(record("RequestID", String.valueOf(pickups.size() + 1), "CustomerCode", customer.get("CustomerCode"),
                        "Description", f.get("Description"), "cityID", f.get("cityID"), "dest_type", f.get("dest_type"),
                        "ReceiptDate", new SimpleDateFormat("yyyy-MM-dd").format(now), "ReceiptTime", new SimpleDateFormat("HH:mm:ss").format(now),
                        "StatusID", "1", "ResponseText", "", "Payk", ""));
                rows.add(record("Message", "درخواست شما با شماره " + pickups.size() + " ثبت شد", "Result", "1"));
                return rows;
            }
            case "CustomerPickup/CustomerPickupList": {
                for (Map<String, Object> pickup : pickups) {
                    if (!pickup.get("CustomerCode").equals(f.get("CustomerCode")))
                        continue;
                    Map<String, Object> customer = find(customers, "CustomerCode", pickup.get("CustomerCode"));
                    rows.add(record("Message", "", "Result", "1", "ID", pickup.get("RequestID"), "CustomerName", customer.get("CustomerName"),
                            "CustomerCode", pickup.get("CustomerCode"), "MobileNo", customer.get("MobileNo"), "Address", customer.get("Address"),
                            "Description", pickup.get("Description"), "Status", status(pickup), "ReceiptDate", pickup.get("ReceiptDate"), "Cost", "0"));
                }
                if (rows.isEmpty())
                    rows.add(record("Message", "درخواستی ثبت نشده است", "Result", "2"));
                return rows;
            }
            case "ExpLoad/ExpLoad": {
                String number = String.valueOf(1000 + expLoads.size() + 1);
                String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                Map<String, Object> load = record("ExpLoadNo", number, "ReceiptDate", now.substring(0, 10), "CreateDate", now);
                for (String key : new String[]{"Dest", "Owner", "Phone", "Goods", "PurchaseRate", "SaleRate", "Address", "Description", "Status", "UserID", "BranchID"})
                    load.put(key, f.get(key));
                expLoads.add(load);
                rows.add(record("Message", "بار با شماره " + number + " ثبت شد", "Result", "1"));
                return rows;
            }
            case "ExpLoad/ExpLoadList": {
                for (Map<String, Object> load : expLoads) {
                    if (!load.get("UserID").equals(f.get("UserID")))
                        continue;
                    Map<String, Object> row = record("Message", "", "Result", "1");
                    row.putAll(load);
                    row.remove("UserID");
                    row.remove("BranchID");
                    rows.add(row);
                }
                if (rows.isEmpty())
                    rows.add(record("Message", "باری ثبت نشده است", "Result", "2"));
                return rows;
            }
            case "Location/UpdateClockTime": {
                Map<String, Object> courier = find(couriers, "CustomerCode", f.get("UserID"));
                if (courier == null || !courier.get("MobileNo").equals(f.get("MobileNo"))) {
                    rows.add(record("Message", "کاربر یافت نشد", "Result", 0));
                    return rows;
                }
                String status = "ورود".equals(courier.get("LastStatus")) ? "خروج" : "ورود";
                courier.put("LastStatus", status);
                courier.put("LastStatusTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                locations.add(record("UserID", f.get("UserID"), "Lat", f.get("Lat"), "Lon", f.get("Lon"), "QRcode", f.get("QRcode"), "Status", status));
                rows.add(record("Message", status + " شما ثبت شد", "Result", 1));
                return rows;
            }
            case "Location/GPS_Location":
                locations.add(record("UserID", f.get("UserID"), "Lat", f.get("Lat"), "Lon", f.get("Lon")));
                rows.add(record("Result", "1"));
                return rows;
            case "AppUpdate/getLastVersion":
                rows.add(record("MaxVersion", maxVersion));
                return rows;
            case "Pickup/AppPickupActs":
                return pickupActs(f, rows);
            default:
                return null;
        }
    }

    private List<Map<String, Object>> pickupActs(Map<String, String> f, List<Map<String, Object>> rows) {
        if (find(couriers, "MobileNo", f.get("MobileNo")) == null)
            return rows;
        if ("1".equals(f.get("FormID"))) {
            for (Map<String, Object> pickup : pickups) {
                if (!"1".equals(pickup.get("StatusID")) || Integer.parseInt((String) pickup.get("RequestID")) <= Integer.parseInt(f.get("ReqID")))
                    continue;
                Map<String, Object> customer = find(customers, "CustomerCode", pickup.get("CustomerCode"));
                String code = (String) pickup.get("CustomerCode");
                rows.add(record("RequestID", pickup.get("RequestID"), "CustomerCode", code, "CustomerName", customer.get("CustomerName"),
                        "Address", customer.get("Address"), "PhoneNo", customer.get("PhoneNo"), "Cost", "0",
                        "ReceiptDate", pickup.get("ReceiptDate"), "ReceiptTime", pickup.get("ReceiptTime"), "CreateDate", pickup.get("ReceiptDate"),
                        "MobileNo", customer.get("MobileNo"), "Email", customer.get("Email"), "SSN", "", "StatusID", "1",
                        "BranchID", code.substring(0, 2), "Flag", "0", "Description", pickup.get("Description")));
            }
        } else if ("0".equals(f.get("ResponseID"))) {
            for (Map<String, Object> pickup : pickups) {
                if (!f.get("MobileNo").equals(pickup.get("Payk")))
                    continue;
                Map<String, Object> customer = find(customers, "CustomerCode", pickup.get("CustomerCode"));
                rows.add(record("RequestID", pickup.get("RequestID"), "ReceiptDate", pickup.get("ReceiptDate"), "ReceiptTime", pickup.get("ReceiptTime"),
                        "CustomerCode", pickup.get("CustomerCode"), "CustomerName", customer.get("CustomerName"), "StatusTitle", status(pickup),
                        "Cost", "0", "Address", customer.get("Address"), "Description", pickup.get("Description"),
                        "MobileNo", customer.get("MobileNo"), "PhoneNo", customer.get("PhoneNo")));
            }
        } else {
            Map<String, Object> pickup = find(pickups, "RequestID", f.get("ReqID"));
            if (pickup != null && ("7".equals(f.get("ResponseID")) || "8".equals(f.get("ResponseID")))) {
                pickup.put("StatusID", f.get("ResponseID"));
                pickup.put("ResponseText", f.get("ResponseText"));
                pickup.put("Payk", f.get("MobileNo"));
                rows.add(record("RequestID", pickup.get("RequestID")));
            }
        }
        return rows;
    }

    private static String branch(String city) {
        switch (city) {
            case "1": return "20";
            case "2": return "21";
            case "3": return "22";
            case "4": return "23";
            case "11": return "24";
            case "16": return "25";
            default: return "30";
        }
    }

    private static String status(Map<String, Object> pickup) {
        return STATUS[Integer.parseInt((String) pickup.get("StatusID"))];
    }

    private static Map<String, Object> find(List<Map<String, Object>> records, String key, Object value) {
        for (Map<String, Object> record : records)
            if (record.get(key).equals(value))
                return record;
        return null;
    }

    private static Map<String, Object> record(Object... pairs) {
        Map<String, Object> record = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2)
            record.put((String) pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
        return record;
    }

    // The array as a JSON string literal whose inner quotes are escaped; quotes and backslashes inside
    // values are written as \\u escapes, so that the app's turning of \" into ' leaves valid JSON.
    private static String quoted(List<Map<String, Object>> rows) {
        StringBuilder json = new StringBuilder("[");
        for (Map<String, Object> row : rows) {
            json.append(json.length() > 1 ? ",{" : "{");
            int n = 0;
            for (Map.Entry<String, Object> entry : row.entrySet()) {
                json.append(n++ > 0 ? "," : "").append('"').append(entry.getKey()).append("\":");
                if (entry.getValue() instanceof Number)
                    json.append(entry.getValue());
                else
                    json.append('"').append(escape(entry.getValue().toString())).append('"');
            }
            json.append('}');
        }
        return "\"" + json.append(']').toString().replace("\"", "\\\"") + "\"";
    }

    private static String escape(String value) {
        StringBuilder out = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\'' || c == '\\' || c < 0x20)
                out.append(String.format("\\u%04x", (int) c));
            else
                out.append(c);
        }
        return out.toString();
    }
}
