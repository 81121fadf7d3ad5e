// Stand-in for the app's OTP server (send_otp.php and verify_otp.php under /me/), which can't be had
// here. It does the real work on a loopback port: members come from members.csv, each code is
// random and lives two minutes, and instead of an SMS (a device's work) the code goes to `sms`,
// which prints it when run from the command line:
//   java stubs/OtpServer.java [port] [members file]
// The app reaches it through -Dkanonme.server=http://127.0.0.1:PORT. Tests start it in-process.

package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

public class OtpServer {
    static final long CODE_LIFE_MILLIS = 2 * 60 * 1000L;

    private record Issued(String mobile, String code, long at) {}

    private final Map<String, String> members = new HashMap<>(); // national code -> mobile
    private final Map<String, Issued> issued = new ConcurrentHashMap<>(); // by national code
    private final BiConsumer<String, String> sms; // (mobile, code)
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    public OtpServer(Path membersFile, BiConsumer<String, String> sms) throws IOException {
        for (String line : Files.readAllLines(membersFile)) {
            String[] fields = line.split(",");
            if (!line.startsWith("#") && fields.length == 2) members.put(fields[0].trim(), fields[1].trim());
        }
        this.sms = sms;
    }

    /** Listens on 127.0.0.1 (port 0 takes a free one) and returns the value for kanonme.server. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/me/send_otp.php", exchange -> reply(exchange, send(form(exchange))));
        server.createContext("/me/verify_otp.php", exchange -> reply(exchange, verify(form(exchange))));
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private String[] send(Map<String, String> form) {
        String nationalCode = form.getOrDefault("nationalCode", "");
        String mobile = form.getOrDefault("mobile", "");
        String memberMobile = members.get(nationalCode);
        if (memberMobile == null) return new String[] {"member_not_found", "کد ملی وارد شده عضو کانون نیست"};
        if (!memberMobile.equals(mobile)) return new String[] {"mobile_not_found", "این شماره موبایل برای کد ملی ثبت نشده است"};
        String code = String.valueOf(10000 + random.nextInt(90000));
        issued.put(nationalCode, new Issued(mobile, code, System.currentTimeMillis()));
        sms.accept(mobile, code);
        return "1".equals(form.get("resend"))
            ? new String[] {"sent", "کد جدید ارسال شد"}
            : new String[] {"ok", "کد تأیید ارسال شد"};
    }

    private String[] verify(Map<String, String> form) {
        Issued code = issued.get(form.getOrDefault("nationalCode", ""));
        if (code == null || !code.mobile().equals(form.get("mobile")) || !code.code().equals(form.get("code"))) {
            return new String[] {"invalid", "کد وارد شده نادرست است"};
        }
        if (System.currentTimeMillis() - code.at() > CODE_LIFE_MILLIS) return new String[] {"expired", "کد منقضی شده است"};
        issued.remove(form.get("nationalCode"), code); // used up
        return new String[] {"ok", "کد تأیید شد"};
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void reply(HttpExchange exchange, String[] statusAndMessage) throws IOException {
        byte[] body = ("{\"status\":\"" + statusAndMessage[0] + "\",\"message\":\"" + statusAndMessage[1] + "\"}")
            .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        Path membersFile = Path.of(args.length > 1 ? args[1] : "stubs/members.csv");
        OtpServer otp = new OtpServer(membersFile, (mobile, code) -> System.out.println("SMS to " + mobile + ": " + code));
        System.out.println("OTP server stand-in on " + otp.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }
}
