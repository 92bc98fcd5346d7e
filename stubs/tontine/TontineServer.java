/*
 * Stand-in for the app's server, tontine_request.php, which can't be had here: a small working
 * replacement that keeps its users, groups and transactions in memory. Start it with
 *   java stubs/tontine/TontineServer.java 8080
 * It listens on 127.0.0.1; the app reaches it through the JVM's http.proxyHost/http.proxyPort.
 */
package tontine;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class TontineServer {
    static class User {
        String id, username, password, email;
        long balance;
        final List<Object> transactions = new ArrayList<>();
    }

    static class Group {
        String id, name, admin;
        long contribution;
        final Map<String, Long> paid = new LinkedHashMap<>(); // member's user id -> what the member has paid
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();

    public TontineServer() {
        User alice = addUser("alice", "alice123", "alice@example.com", 250000);
        User bob = addUser("bob", "bob123", "bob@example.com", 80000);
        addUser("carol", "carol123", "carol@example.com", 40000);
        Group group = addGroup(alice, "Ikimina", 10000);
        group.paid.put(bob.id, 0L);
        transfer(alice, group, 15000);
        transfer(bob, group, 5000);
    }

    public static void main(String[] args) throws IOException {
        new TontineServer().start(Integer.parseInt(args[0]));
    }

    public HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/tontine_request.php", exchange -> {
            Map<String, String> params = new LinkedHashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            byte[] body = json(answer(params)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    synchronized Map<String, Object> answer(Map<String, String> p) {
        try {
            String func = String.valueOf(p.get("func"));
            if (func.equals("login")) {
                User user = users.values().stream().filter(u -> u.username.equals(p.get("username"))
                        && u.password.equals(p.get("password"))).findFirst().orElse(null);
                if (user == null) return map("Message", "Wrong username or password");
                return account(user);
            }
            User user = users.get(p.get("user_id"));
            if (user == null) return map("Message", "Unknown user");
            switch (func) {
                case "groupmembers": {
                    Group group = membership(user, p.get("group_id"));
                    List<Object> members = new ArrayList<>();
                    for (Map.Entry<String, Long> m : group.paid.entrySet())
                        members.add(map("name", users.get(m.getKey()).username,
                                "balance", m.getValue() - group.contribution, "grp_balance", m.getValue()));
                    return map("responsecode", "1", "userid", user.id, "total", total(group),
                            "groups", map("group", members));
                }
                case "transfer": {
                    Group group = membership(user, p.get("group_id"));
                    long amount = Long.parseLong(p.get("amount"));
                    if (amount > user.balance)
                        throw new IllegalArgumentException("Your balance is not enough for this transfer");
                    transfer(user, group, amount);
                    return map("responsecode", "1", "transfer_amount", amount);
                }
                case "addtontine":
                    addGroup(user, p.get("groupname"), Long.parseLong(p.get("amount")));
                    return account(user);
                case "statement":
                    return map("responsecode", "1", "statement", map("transaction", user.transactions));
                default:
                    return map("Message", "Unknown request");
            }
        } catch (IllegalArgumentException e) {
            return map("Message", e.getMessage());
        }
    }

    User addUser(String username, String password, String email, long deposit) {
        User user = new User();
        user.id = Integer.toString(users.size() + 1);
        user.username = username;
        user.password = password;
        user.email = email;
        users.put(user.id, user);
        record(user, "Opening deposit", deposit);
        return user;
    }

    Group addGroup(User admin, String name, long contribution) {
        Group group = new Group();
        group.id = Integer.toString(groups.size() + 1);
        group.name = name;
        group.admin = admin.id;
        group.contribution = contribution;
        group.paid.put(admin.id, 0L);
        groups.put(group.id, group);
        return group;
    }

    Group membership(User user, String groupId) {
        Group group = groups.get(groupId);
        if (group == null) throw new IllegalArgumentException("This group does not exist");
        if (!group.paid.containsKey(user.id)) throw new IllegalArgumentException("You are not a member of this group");
        return group;
    }

    void transfer(User user, Group group, long amount) {
        group.paid.merge(user.id, amount, Long::sum);
        record(user, "Transfer to " + group.name, -amount);
    }

    void record(User user, String description, long amount) {
        user.balance += amount;
        user.transactions.add(map("date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")),
                "description", description, "amount", amount));
    }

    static long total(Group group) {
        return group.paid.values().stream().mapToLong(Long::longValue).sum();
    }

    Map<String, Object> account(User user) {
        List<Object> list = new ArrayList<>();
        for (Group g : groups.values())
            if (g.paid.containsKey(user.id))
                list.add(map("group_id", g.id, "groupname", g.name, "admin", g.admin,
                        "payment", g.paid.get(user.id) - g.contribution, "balance", total(g)));
        return map("responsecode", "1", "userid", user.id, "username", user.username, "email", user.email,
                "acc_bal", user.balance, "groups", map("group", list));
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** Writes maps, lists and, as strings, every other value. */
    static String json(Object value) {
        StringJoiner out;
        if (value instanceof Map) {
            out = new StringJoiner(",", "{", "}");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) out.add(json(e.getKey()) + ":" + json(e.getValue()));
        } else if (value instanceof List) {
            out = new StringJoiner(",", "[", "]");
            for (Object v : (List<?>) value) out.add(json(v));
        } else {
            return "\"" + String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }
        return out.toString();
    }
}
