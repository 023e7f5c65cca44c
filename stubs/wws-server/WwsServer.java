// Stand-in for the app's remote server (not the real one): answers the WWS1 exchange from the text files in data/.
package wwsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One HTTP POST a request (form fields cmd, user, pass, device, mandant, param, extra0..), see
 * README and MainActivity.startLogin. Run alone: {@code java stubs/wws-server/WwsServer.java [port] [dataDir]};
 * in-process: {@link #start(int, Path)}. Run-time changes stay in memory until {@link #reset()}.
 */
public class WwsServer {

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");
    static final String END = "END LIST";

    /** A reply: HTTP status, body and content type. */
    record Reply(int code, byte[] body, String type) { }

    static final Reply FORBIDDEN = new Reply(403, new byte[0], "text/plain");
    static final Reply NOT_FOUND = new Reply(404, new byte[0], "text/plain");

    private final HttpServer http;
    private final Path dataDir;

    // data, reloaded by reset(); rows are the file lines split on "|"
    private Map<String, String[]> users, clients;
    private List<String[]> contacts, forms, criteria, commissions, reportHeads, slists, animals,
            groups, transports, invoices, documents, notes, salmo, liste;
    private Map<String, List<String>> reportBodies;
    private Map<String, String> comHtml, boundDevice;
    /** ID_com → the signature and photo files uploaded with its checklist, "signs/name" or "photos/name" → bytes */
    private Map<String, Map<String, byte[]>> comFiles;

    private WwsServer(HttpServer http, Path dataDir) {
        this.http = http;
        this.dataDir = dataDir;
    }

    public static WwsServer start(int port, Path dataDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        WwsServer server = new WwsServer(http, dataDir);
        server.reset();
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/wws1/server.exe";
    }

    public void stop() {
        http.stop(0);
    }

    /** Reloads the data files and forgets device bindings and everything stored at run time. */
    public synchronized void reset() {
        try {
            users = byKey(load("users.txt"));
            clients = byKey(load("clients.txt"));
            contacts = load("contacts.txt");
            forms = load("forms.txt");
            criteria = load("criteria.txt");
            commissions = load("commissions.txt");
            slists = load("slists.txt");
            animals = load("animals.txt");
            groups = load("groups.txt");
            transports = load("transports.txt");
            invoices = load("invoices.txt");
            documents = load("documents.txt");
            notes = load("notes.txt");
            salmo = load("salmo.txt");
            liste = load("liste.txt");
            loadReports();
        } catch (IOException e) {
            throw new IllegalStateException("data in " + dataDir + ": " + e.getMessage(), e);
        }
        commissions.forEach(c -> c[3] = day(c[3]));
        invoices.forEach(r -> r[2] = day(r[2]));
        documents.forEach(r -> r[2] = day(r[2]));
        reportHeads.forEach(r -> r[3] = day(r[3]));
        for (String[] n : notes) {
            String[] dt = n[1].split(" ", 2);
            n[1] = day(dt[0]) + " " + dt[1];
        }
        for (int i = 0; i < transports.size(); i++) {
            String[] t = transports.get(i);
            LocalDate d = LocalDate.parse(day(t[1]), DAY);
            transports.set(i, new String[]{t[0], d.format(DAY), t[2], t[3], t[4], t[5], t[6], t[7],
                    d.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) + "/" + d.get(IsoFields.WEEK_BASED_YEAR)});
        }
        comHtml = new HashMap<>();
        comFiles = new HashMap<>();
        boundDevice = new HashMap<>();
    }

    // ---------------------------------------------------------------- data files

    private List<String[]> load(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(dataDir.resolve(file), StandardCharsets.UTF_8))
            if (!line.isBlank() && !line.startsWith("#"))
                rows.add(line.split("\\|", -1));
        return rows;
    }

    private static Map<String, String[]> byKey(List<String[]> rows) {
        Map<String, String[]> map = new LinkedHashMap<>();
        for (String[] r : rows) map.put(r[0], r);
        return map;
    }

    /** reports.txt: an "R|..." head line, then the body lines of that report. */
    private void loadReports() throws IOException {
        reportHeads = new ArrayList<>();
        reportBodies = new HashMap<>();
        List<String> body = null;
        for (String line : Files.readAllLines(dataDir.resolve("reports.txt"), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            if (line.startsWith("R|")) {
                String[] head = line.split("\\|", -1);
                reportHeads.add(head);
                reportBodies.put(head[1], body = new ArrayList<>());
            } else if (body != null) {
                body.add(line);
            }
        }
    }

    /** "-12" = 12 days before today, "3" = in 3 days; anything else is a date as it stands. */
    static String day(String s) {
        return s.matches("-?\\d{1,4}") ? LocalDate.now().plusDays(Integer.parseInt(s)).format(DAY) : s;
    }

    static LocalDate parseDay(String s) {
        try {
            String[] p = s.trim().split("\\.");
            return LocalDate.of(Integer.parseInt(p[2]), Integer.parseInt(p[1]), Integer.parseInt(p[0]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String join(String[] row, int from) {
        return String.join("|", Arrays.copyOfRange(row, from, row.length));
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            Map<String, String> form = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), form);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
            synchronized (this) {
                r = answer(form);
            }
        } catch (RuntimeException e) {
            r = new Reply(500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body());
        }
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    static Reply text(String... lines) {
        return new Reply(200, String.join("\r\n", lines).getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
    }

    /** line 0 a header, the rows, END LIST */
    static Reply list(String header, List<String> rows) {
        List<String> all = new ArrayList<>();
        all.add(header);
        all.addAll(rows);
        all.add(END);
        return text(all.toArray(new String[0]));
    }

    // ---------------------------------------------------------------- password

    /** Undoes the app's Crypter_mais.crypt: ROT13, base64 without padding, ROT13 (Latin-1 chars). */
    static String decodePass(String s) {
        if (s == null) return null;
        try {
            String b64 = rot13(s).replaceAll("[^A-Za-z0-9+/]", "");
            return rot13(new String(Base64.getDecoder().decode(b64), StandardCharsets.ISO_8859_1));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static String rot13(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if ((c >= 'A' && c <= 'M') || (c >= 'a' && c <= 'm')) c += 13;
            else if ((c >= 'N' && c <= 'Z') || (c >= 'n' && c <= 'z')) c -= 13;
            b.append(c);
        }
        return b.toString();
    }

    // ---------------------------------------------------------------- commands

    /** Ident and freee need user and password; every other command also the device bound by Ident. */
    Reply answer(Map<String, String> f) {
        String cmd = f.getOrDefault("cmd", "");
        String device = f.getOrDefault("device", "");
        String[] u = users.get(f.getOrDefault("user", ""));
        if (u == null || !u[1].equals(decodePass(f.get("pass")))) return FORBIDDEN;
        String name = u[0];

        if (cmd.equals("freee")) {
            boundDevice.remove(name);
            return text("1");
        }
        if (cmd.equals("Ident")) {
            boundDevice.putIfAbsent(name, device);
            if (!boundDevice.get(name).equals(device)) return FORBIDDEN;
            return list("Ident " + name, List.of(String.join("|", Arrays.copyOfRange(u, 2, 12))));
        }
        if (!device.equals(boundDevice.get(name))) return FORBIDDEN;

        List<String> own = Arrays.asList(u[12].split(","));
        String m = f.getOrDefault("mandant", "");
        String[] client = own.contains(m) ? clients.get(m) : null;
        String p = f.get("param");
        if (p != null && (p.isEmpty() || p.equals("null"))) p = null;
        List<String> extra = new ArrayList<>();
        for (int i = 0; f.containsKey("extra" + i); i++) extra.add(f.get("extra" + i));
        String region = region(u[4]);

        List<String> rows = new ArrayList<>();
        switch (cmd) {
            case "MANDT":
                for (String id : own) rows.add(String.join("|", clients.get(id)));
                return list("MANDT", rows);
            case "ANSPR":
                for (String[] c : contacts)
                    for (String id : own)
                        if (Arrays.asList(clients.get(id)).subList(16, 20).contains(c[0])) {
                            rows.add(String.join("|", c));
                            break;
                        }
                return list("ANSPR", rows);
            case "VERZC":
                for (String[] fo : forms)
                    if (fo[1].equals(region)) rows.add(fo[0] + "|" + fo[2] + "|" + fo[3] + "|" + fo[4] + "|" + fo[5]);
                return list("VERZC " + region, rows);
            case "GUID":
                return text(UUID.randomUUID().toString());
            case "LISTE":
                for (String[] l : liste)
                    if (!l[0].matches("\\d+") || own.contains(l[0])) rows.add(String.join("|", l));
                return list("LISTE", rows);
            case "TIERG":
                for (String[] g : groups) rows.add(String.join("|", g));
                return list("TIERG", rows);
            case "CRMLF":
                for (String[] c : commissions)
                    if (own.contains(c[1])) rows.add(commissionRow(c));
                return list("CRMLF", rows);
            // client-bound: only the user's own clients (client == null otherwise)
            case "SALMO":
                if (client != null)
                    for (String[] s : salmo)
                        if (s[0].equals(m) && s[1].equals(p)) rows.add(join(s, 2));
                return list("1".equals(p) ? "QS" : "SALMO", rows);
            case "CRMLM":
                if (client != null)
                    for (String[] c : commissions)
                        if (c[1].equals(m)) rows.add(commissionRow(c));
                return list("CRMLM " + m, rows);
            case "HTML_": {
                String[] c = commission(client, p);
                return c == null ? NOT_FOUND : text(checklist(c));
            }
            case "A_CRM":
                return newCommission(u, client, p, extra.isEmpty() ? "" : extra.get(0));
            case "UP_CR": {
                String[] c = commission(client, p);
                if (c == null || extra.size() < 2) return NOT_FOUND;
                comHtml.put(c[0], extra.get(1));
                Map<String, byte[]> files = new LinkedHashMap<>();
                for (String x : extra.subList(2, extra.size()))
                    files.put(x.substring(0, x.indexOf('|')), Base64.getDecoder().decode(x.substring(x.indexOf('|') + 1)));
                comFiles.put(c[0], files);
                c[4] = "abgeschlossen";
                c[5] = "1";
                return text("1");
            }
            case "DOKUE":
                if (client != null)
                    for (String[] d : documents)
                        if (d[1].equals(m) && inRange(d[2], extra))
                            rows.add(d[0] + "|" + join(d, 2));
                return list("DOKUE " + m, rows);
            case "RG_UE":
                if (client != null)
                    for (String[] r : invoices)
                        if (r[1].equals(m) && inRange(r[2], extra))
                            rows.add(r[0] + "|" + join(r, 2));
                return list("RG_UE " + m, rows);
            case "ID_LS":
            case "NEXTS":
            case "PREVS":
                return text(reportOrder(cmd, region, m, client, p));
            case "INFID":
                return report(client, p);
            case "NOTIZ":
                if (client != null)
                    for (String[] n : notes)
                        if (n[0].equals(m)) rows.add(join(n, 1));
                return list("NOTIZ " + m, rows);
            case "WRITE":
                if (client == null || p == null) return text("0");
                // the client's note on the server is overwritten
                notes.removeIf(n -> n[0].equals(m));
                notes.add(new String[]{m, LocalDateTime.now().format(STAMP), name,
                        p.replace("\r\n", "<br>").replace("\n", "<br>")});
                return text("1");
            case "NEWTR":
                return text(newTransport(client, p) ? "1" : "0");
            case "TABLE":
                return table(client, p, extra.isEmpty() ? "" : extra.get(0));
            default:
                break;
        }

        if (cmd.startsWith("DownLoad_")) {
            byte[] file = client == null || p == null ? null : download(cmd, client, p);
            if (file == null) return NOT_FOUND;
            return new Reply(200, file, file.length > 4 && file[0] == '%' ? "application/pdf" : "application/octet-stream");
        }
        return new Reply(400, ("unknown cmd " + cmd).getBytes(StandardCharsets.UTF_8), "text/plain");
    }

    /** customer → region, as MainActivity.getRegion. */
    static String region(String customer) {
        switch (customer) {
            case "1": return "VZF";
            case "4": return "TOE";
            case "13": return "IFTA";
            case "15": return "RVV";
            case "16": return "BEK";
            default: return "MAIS";
        }
    }

    // ---------------------------------------------------------------- commissions

    /** The form of a commission: a formId, or a .htm name (the generic "htm" form). */
    private String[] form(String ref) {
        String id = ref.endsWith(".htm") ? "htm" : ref;
        for (String[] fo : forms) if (fo[0].equals(id)) return fo;
        return null;
    }

    /** The form's label; a .htm name adds what follows its first blank ("... QS.htm" → "Telefonnotiz QS"). */
    private String label(String ref) {
        String label = form(ref)[5];
        if (!ref.endsWith(".htm")) return label;
        String s = ref.substring(0, ref.length() - 4);
        return s.indexOf(' ') < 0 ? label : label + s.substring(s.indexOf(' '));
    }

    private String commissionRow(String[] c) {
        return c[1] + "|" + c[0] + "|" + form(c[2])[2] + "|" + c[3] + "|" + label(c[2]) + "|" + c[4] + "|"
                + clients.get(c[1])[3] + "|" + c[5] + "|" + c[6] + "|" + c[7];
    }

    private String[] commission(String[] client, String id) {
        if (client == null) return null;
        for (String[] c : commissions) if (c[0].equals(id) && c[1].equals(client[0])) return c;
        return null;
    }

    /** The uploaded checklist, or the form's template with the stored answers. */
    private String checklist(String[] c) {
        String html = comHtml.get(c[0]);
        if (html != null) return html;
        String[] fo = form(c[2]);
        StringBuilder b = new StringBuilder("<p>" + label(c[2]) + " – " + clients.get(c[1])[3] + "</p>");
        int i = 0;
        for (String[] k : criteria) {
            if (!k[0].equals(fo[0])) continue;
            if (k[2].equals("h")) {
                b.append("\r\n<h3>").append(k[3]).append("</h3>");
                continue;
            }
            char a = i < c[8].length() ? c[8].charAt(i) : '-';
            i++;
            b.append("\r\n<div class=\"crit\" data-crit=\"").append(k[1]).append("\" data-kind=\"").append(k[2])
                    .append("\" data-eval=\"").append(a == '-' ? "" : String.valueOf(a)).append("\">")
                    .append(k[3]).append("</div>");
        }
        return b.toString();
    }

    /** A_CRM: a numeric form of the user's region, or a .htm name for customer group 1. */
    private Reply newCommission(String[] u, String[] client, String ref, String annotation) {
        String[] fo = client == null || ref == null ? null : form(ref);
        if (fo == null || (ref.endsWith(".htm") ? !u[6].equals("1") : !fo[1].equals(region(u[4]))))
            return NOT_FOUND;
        int id = 0, sort = 0;
        for (String[] c : commissions) {
            id = Math.max(id, Integer.parseInt(c[0]));
            if (c[1].equals(client[0])) sort = Math.max(sort, Integer.parseInt(c[7]));
        }
        String[] c = {String.valueOf(id + 1), client[0], ref, LocalDate.now().format(DAY), "offen", "0", annotation,
                String.valueOf(sort + 1), ""};
        commissions.add(c);
        return text(c[0] + "|" + fo[2]);
    }

    // ---------------------------------------------------------------- quick reports

    private List<String[]> reportsOf(String[] client) {
        List<String[]> list = new ArrayList<>();
        if (client != null)
            for (String[] r : reportHeads) if (r[2].equals(client[0])) list.add(r);
        return list;
    }

    /*
     * Report order as QuickRepActivity reads it: a client's reports in file order, oldest first.
     * ID_LS without an id names the newest report, with an id that report ("first" and "prev" then
     * ask NEXTS, "next" asks PREVS). NEXTS(id) answers id and up to two reports before it, newest
     * first: getSingleData links them with IDPrev, and "first" marks the first one rep_is_last.
     * PREVS(id) answers id and the report after it, oldest first: "next" links them with IDNext and
     * needs both, so the newest report gives NIL. Every line is region_mandant_count_id1[_id2[_id3]].
     */
    private String reportOrder(String cmd, String region, String m, String[] client, String id) {
        List<String[]> list = reportsOf(client);
        int at = -1;
        for (int i = 0; i < list.size(); i++) if (list.get(i)[1].equals(id)) at = i;
        if (id == null && cmd.equals("ID_LS")) at = list.size() - 1;
        List<String> ids = new ArrayList<>();
        if (at >= 0) {
            if (cmd.equals("ID_LS")) ids.add(list.get(at)[1]);
            if (cmd.equals("NEXTS"))
                for (int i = at; i >= 0 && i > at - 3; i--) ids.add(list.get(i)[1]);
            if (cmd.equals("PREVS") && at + 1 < list.size()) {
                ids.add(list.get(at)[1]);
                ids.add(list.get(at + 1)[1]);
            }
        }
        if (ids.isEmpty()) return "NIL_" + m + "_0";
        return region + "_" + m + "_" + ids.size() + "_" + String.join("_", ids);
    }

    /** INFID: line 0 a header, line 1 date|f1|f2|f3|f4|f5|pdfId, the body, END LIST. */
    private Reply report(String[] client, String id) {
        for (String[] r : reportsOf(client)) {
            if (!r[1].equals(id)) continue;
            List<String> lines = new ArrayList<>();
            lines.add("INFID " + id);
            lines.add(join(r, 3));
            lines.addAll(reportBodies.get(id));
            lines.add(END);
            return text(lines.toArray(new String[0]));
        }
        return NOT_FOUND;
    }

    // ---------------------------------------------------------------- tables and transport orders

    /** TABLE: 101 animals, 100 the S-list of a report, 0 pig / 1 cattle transport orders. */
    private Reply table(String[] client, String kind, String idReport) {
        List<String> rows = new ArrayList<>();
        String m = client == null ? "" : client[0];
        switch (String.valueOf(kind)) {
            case "101":
                for (String[] a : animals.subList(1, animals.size())) if (a[0].equals(m)) rows.add(join(a, 1));
                return list(join(animals.get(0), 1), rows);
            case "100":
                boolean own = reportsOf(client).stream().anyMatch(r -> r[1].equals(idReport));
                for (String[] s : slists.subList(1, slists.size()))
                    if (own && s[0].equals(idReport)) rows.add(join(s, 1));
                return list(join(slists.get(0), 1), rows);
            case "0":
            case "1":
                for (String[] t : transports) {
                    String[] g = group(t[4]);
                    if (t[0].equals(m) && g != null && g[2].endsWith("R") == kind.equals("1"))
                        rows.add(t[1] + "|" + ("A".equals(t[2]) ? "Abgabe" : "Bezug") + "|" + t[3] + "|" + g[1]
                                + "|" + t[8] + "|" + termin(t[5]) + "|" + t[6] + "|" + t[7]);
                }
                return list("Datum|Art|Anzahl|Tiergruppe|KW/Jahr|Termin|Bemerkung|Status", rows);
            default:
                return NOT_FOUND;
        }
    }

    private String[] group(String id) {
        for (String[] g : groups) if (g[0].equals(id)) return g;
        return null;
    }

    static String termin(String code) {
        switch (code) {
            case "A": return "Anfang der Woche";
            case "M": return "Mitte der Woche";
            case "E": return "Ende der Woche";
            default:
                int d = code.matches("[1-7]") ? Integer.parseInt(code) : 0;
                return d == 0 ? "" : new String[]{"Mo", "Di", "Mi", "Do", "Fr", "Sa", "So"}[d - 1];
        }
    }

    /**
     * NEWTR: the query "?LART=..?Count=..?TierID=..?Jahr=..?KW=..?Termin=..?Text=..?CB=..?RASSE=..
     * ?OHRMARKEN=..?ANKUNDE=..". Refused for a Count that is no positive number, an unknown TierID
     * or a client without the transport flag (status character 7).
     */
    private boolean newTransport(String[] client, String query) {
        if (client == null || query == null) return false;
        Map<String, String> q = new HashMap<>();
        for (String part : query.split("\\?")) {
            int eq = part.indexOf('=');
            if (eq > 0) q.put(part.substring(0, eq), part.substring(eq + 1).trim());
        }
        String count = q.getOrDefault("Count", "");
        String status = client[7];
        if (!count.matches("\\d+") || Integer.parseInt(count) <= 0 || group(q.getOrDefault("TierID", "")) == null
                || status.length() < 8 || Character.toUpperCase(status.charAt(7)) != 'X')
            return false;
        String text = q.getOrDefault("Text", "") + ("1".equals(q.get("CB")) ? " (Rückruf erbeten)" : "");
        transports.add(new String[]{client[0], LocalDate.now().format(DAY), q.getOrDefault("LART", ""), count,
                q.get("TierID"), q.getOrDefault("Termin", ""), text.trim(), "neu",
                q.getOrDefault("KW", "") + "/" + q.getOrDefault("Jahr", "")});
        return true;
    }

    // ---------------------------------------------------------------- documents and files

    /** extra {from, to} as dd.MM.yyyy, both days included; an unreadable bound does not limit. */
    static boolean inRange(String date, List<String> extra) {
        LocalDate d = parseDay(date);
        LocalDate from = extra.size() > 0 ? parseDay(extra.get(0)) : null;
        LocalDate to = extra.size() > 1 ? parseDay(extra.get(1)) : null;
        return d != null && (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to));
    }

    /** The file a DownLoad_* names, generated on the fly; null when there is none. */
    private byte[] download(String cmd, String[] client, String p) {
        String m = client[0];
        switch (cmd) {
            case "DownLoad_B_0":
            case "DownLoad_B_1":
            case "DownLoad_K": {
                String[] c = commission(client, p);
                if (c == null || c[5].equals("0") || (cmd.equals("DownLoad_K") && !c[5].equals("2"))) return null;
                String title = (cmd.equals("DownLoad_K") ? "HQ-Bericht " : "Bericht ") + label(c[2]) + " " + c[3];
                return cmd.equals("DownLoad_K") || !comHtml.containsKey(c[0]) ? pdf(title) : pdf(uploaded(title, c[0]));
            }
            case "DownLoad_S_0":
            case "DownLoad_S_1":
                for (String[] r : reportsOf(client))
                    if (r[9].equals(p)) return pdf("Kurzbericht " + r[3] + " " + r[4]);
                return null;
            case "DownLoad_S_2":
                for (String[] r : invoices)
                    if (r[1].equals(m) && r[6].equals(p)) return pdf(r[4] + " " + r[5]);
                return null;
            case "DownLoad_S_3": {
                String[] idExt = p.split("\\|");
                for (String[] d : documents)
                    if (d[1].equals(m) && d[0].equals(idExt[0]))
                        return file(idExt.length > 1 ? idExt[1] : d[5], d[4] + " " + d[7]);
                return null;
            }
            default:
                return null;
        }
    }

    /** The report of an uploaded checklist: its answers and how many signature and photo files came with it. */
    private String[] uploaded(String title, String id) {
        List<String> lines = new ArrayList<>(List.of(title));
        Matcher crit = Pattern.compile("data-eval=\"([^\"]*)\"[^>]*>([^<]*)<").matcher(comHtml.get(id));
        while (crit.find())
            lines.add(crit.group(2).trim() + " " + new String[]{"-", "ja", "nein", "entfällt"}[crit.group(1).matches("[123]") ? Integer.parseInt(crit.group(1)) : 0]);
        long signs = comFiles.get(id).keySet().stream().filter(n -> n.startsWith("signs/")).count();
        lines.add("Unterschriften: " + signs + ", Fotos: " + (comFiles.get(id).size() - signs));
        return lines.toArray(new String[0]);
    }

    static byte[] file(String ext, String title) {
        Charset cp = Charset.forName("windows-1252");
        if (ext.equalsIgnoreCase("pdf")) return pdf(title);
        if (ext.toLowerCase().startsWith("doc")) {
            StringBuilder b = new StringBuilder("{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 Arial;}}\\f0\\fs28 ");
            for (char ch : title.toCharArray()) b.append(ch < 128 ? String.valueOf(ch) : String.format("\\'%02x", cp.encode(String.valueOf(ch)).get() & 0xff));
            return b.append("\\par}").toString().getBytes(StandardCharsets.US_ASCII);
        }
        return (title + "\r\nStand\t" + LocalDate.now().format(DAY) + "\r\n").getBytes(cp);
    }

    /** A one-page PDF showing the title and any further lines below it (Helvetica, WinAnsi). */
    static byte[] pdf(String... lines) {
        Charset cp = Charset.forName("windows-1252");
        StringBuilder text = new StringBuilder("BT /F1 18 Tf 24 TL 56 770 Td");
        for (String line : lines)
            text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*");
        byte[] content = text.append(" ET").toString().getBytes(cp);
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                "<< /Length " + content.length + " >>\nstream\n"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] offsets = new int[objects.length];
        out.writeBytes("%PDF-1.4\n".getBytes(cp));
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.size();
            out.writeBytes(((i + 1) + " 0 obj\n" + objects[i]).getBytes(cp));
            if (i == objects.length - 1) out.writeBytes(content);
            out.writeBytes(((i == objects.length - 1 ? "\nendstream" : "") + "\nendobj\n").getBytes(cp));
        }
        int xref = out.size();
        StringBuilder b = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int o : offsets) b.append(String.format("%010d 00000 n \n", o));
        b.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        out.writeBytes(b.toString().getBytes(cp));
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- main

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        Path data = args.length > 1 ? Paths.get(args[1])
                : Files.isDirectory(Paths.get("stubs/wws-server/data")) ? Paths.get("stubs/wws-server/data") : Paths.get("data");
        WwsServer server = start(port, data);
        System.out.println("WWS1 stand-in server: " + server.getUrl() + " (data " + data.toAbsolutePath() + ")");
    }
}
