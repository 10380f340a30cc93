package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.KeyHash;
import unnamed.Signer;
import unnamed.TextEscaper;

/**
 * Stand-in for the app's server, which can't be had: it keeps its accounts in memory and does
 * the work of each command that the app sends. It listens on loopback for the HTTP POST of
 * HttpConnection (port 80, /mobile/incoming_new.aspx) and the raw text of SocketConnection
 * (port 10116). A request is "gprs=true&amp;phone=P&amp;data=COMMANDv=VERSION;"; a signed command and
 * the reply to it carry the signature of the app's Signer, keyed by the account's master code
 * and phone. Replies are "OK:n;value;…" or "ERROR:n;". The phone network is a host too: an SMS
 * that the app sends reaches the server through {@link #deliverSms}, which answers with the SMS
 * that the server sends back.
 */
public final class KeeperServer {
    /** Error codes; the app shows its string e_n for each. */
    static final int E_COMMAND = 1, E_SIGNATURE = 2, E_PIN = 3, E_PHONE = 4, E_REGISTERED = 5;

    private static KeeperServer running;

    /** The help topics of the main menu's help submenu, by id. */
    public static final Map<String, String> HELP = new LinkedHashMap<String, String>();

    static {
        String[][] topics = {
                {"0", "Getting started: register your phone, enter the master code from the SMS and set a PIN."},
                {"1", "Registration gives your phone a wallet; the master code comes by SMS."},
                {"2", "Purses hold your money, one purse a currency."},
                {"3", "Transfers move money to another purse; a protected transfer needs its code."},
                {"4", "Invoices ask another user for money; pay or reject the ones you get."},
                {"5", "Payments for services: choose a provider, fill in the form and confirm."},
                {"6", "Exchange moves money between your purses at the quoted rate."},
                {"7", "Messages go to another user by WMID."},
                {"8", "Contacts keep the purses, WMIDs and phones of the people you pay."},
                {"9", "Security: keep your PIN and master code secret."},
                {"12", "Fees: transfers between purses are free; an exchange costs 0.8% of the amount, at most 50."}};
        for (String[] topic : topics)
            HELP.put(topic[0], topic[1]);
    }

    final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    final Wallet wallet = new Wallet();
    final Payments payments = new Payments(this, wallet);
    final Community community = new Community(this, wallet);
    /** Phones that asked to register (true) or to restore (false), waiting for their SMS. */
    private final Map<String, Boolean> pending = new ConcurrentHashMap<String, Boolean>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private ServerSocket socket;

    /** One account of the wallet. */
    public static final class Account {
        public final String phone;
        public String masterCode;
        public String pin;
        public String wmid;
        public final Map<String, Wallet.Purse> purses = new LinkedHashMap<String, Wallet.Purse>();
        /** Debit cards: {title, number, id, type, balance, purse type, currency, …, credit url}. */
        public final List<String[]> cards = new ArrayList<String[]>();
        /** Mobile top-ups: {date, phone, provider, amount, purse type, service state, code, state, flag}. */
        public final List<String[]> topups = new ArrayList<String[]>();
        /** The contact list kept at the server: {wmid, name, phone, Z, R, E, U, B}. */
        public final List<String[]> contacts = new ArrayList<String[]>();
        public final Map<String, String> personalData = new LinkedHashMap<String, String>();

        Account(String phone) {
            this.phone = phone;
        }
    }

    /**
     * Starts the server once for this JVM, on 127.0.0.1.
     */
    public static synchronized KeeperServer start() throws IOException {
        if (running == null) {
            KeeperServer server = new KeeperServer();
            server.listen();
            running = server;
        }
        return running;
    }

    private void listen() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        http.createContext("/mobile/incoming_new.aspx", this::answerHttp);
        http.start();
        socket = new ServerSocket(10116, 50, loopback);
        Thread acceptor = new Thread(this::acceptSockets, "KeeperServer-socket");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void answerHttp(HttpExchange exchange) throws IOException {
        byte[] reply = handle(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                .getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private void acceptSockets() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                // The client does not close its side: the request ends with "v=VERSION;".
                InputStream in = client.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                int c;
                while ((c = in.read()) != -1) {
                    body.write(c);
                    String text = body.toString(StandardCharsets.ISO_8859_1);
                    if (c == ';' && text.lastIndexOf("v=") > text.lastIndexOf("&data="))
                        break;
                }
                client.getOutputStream().write(handle(body.toString(StandardCharsets.ISO_8859_1))
                        .getBytes(StandardCharsets.ISO_8859_1));
            } catch (IOException e) {
                // the client went away; serve the next one
            }
        }
    }

    /**
     * Answers one request body.
     */
    public String handle(String body) {
        int phoneAt = body.indexOf("phone="), dataAt = body.indexOf("&data="), versionAt = body.lastIndexOf("v=");
        if (phoneAt < 0 || dataAt < phoneAt || versionAt < dataAt)
            return error(E_COMMAND);
        String phone = body.substring(phoneAt + 6, dataAt);
        String data = body.substring(dataAt + 6, versionAt);
        String unsigned = parse(data).get("");
        if ("prereg".equals(unsigned) || "prerestore".equals(unsigned))
            return preregister(phone, "prereg".equals(unsigned));
        Account account = accounts.get(phone);
        if (account == null || account.masterCode == null)
            return error(E_PHONE);
        Signer signer = signer(account);
        String command = signer.verify(data);
        if (command == null)
            return error(E_SIGNATURE);
        // "request;[…]" asks for a payment that waits for approval.
        boolean payment = command.startsWith("request;[");
        if (payment)
            command = command.substring(9).replaceFirst("\\];?$", "");
        Map<String, String> args = parse(command);
        String name = args.remove("");
        String reply = payment ? wallet.request(account, name, args) : run(account, name, args);
        if (reply == null)
            reply = payment ? payments.request(account, name, args) : payments.run(account, name, args);
        if (reply == null)
            reply = payment ? community.request(account, name, args) : community.run(account, name, args);
        return signer.sign(reply == null ? error(E_COMMAND) : reply);
    }

    /**
     * Runs a signed command of an account; returns the reply before it is signed.
     */
    private String run(Account account, String name, Map<String, String> args) {
        switch (String.valueOf(name)) {
            case "controlpin":
                return controlPin(account, args.get("mode"), args.get("pin"));
            case "gethelp":
                return HELP.containsKey(args.get("helpid")) ? reply(25, HELP.get(args.get("helpid"))) : error(E_COMMAND);
            case "getuserids":
                return ok(lastMessage(account), lastOperation(account), lastInvoice(account, invoicesTo(account)));
            case "getinvcount": {
                // the unpaid invoices of the last "period" days
                long since = System.currentTimeMillis() - Long.parseLong(args.getOrDefault("period", "0")) * 86400000L;
                List<Object> unpaid = invoicesTo(account);
                unpaid.removeIf(invoice -> ((Payments.Invoice) invoice).time < since);
                return ok(String.valueOf(unpaid.size()), unpaid.isEmpty() ? "" : ((Payments.Invoice) unpaid.get(unpaid.size() - 1)).comment);
            }
            default:
                return wallet.run(account, name, args);
        }
    }

    private String controlPin(Account account, String mode, String pin) {
        if ("check".equals(mode))
            return pin != null && pin.equals(account.pin) ? ok() : error(E_PIN);
        if (("set".equals(mode) || "change".equals(mode)) && pin != null && pin.length() >= 4) {
            account.pin = pin;
            return ok();
        }
        return error(E_COMMAND);
    }

    private String preregister(String phone, boolean register) {
        if (register == accounts.containsKey(phone))
            return error(register ? E_REGISTERED : E_PHONE);
        pending.put(phone, register);
        return ok(phone, serviceNumber());
    }

    /**
     * The number that takes the registration and restore SMS.
     */
    public static String serviceNumber() {
        return "7900";
    }

    /**
     * An SMS from the phone "from" to "to". A registration or restore SMS of a phone that asked
     * for it gives the phone a new master code, sent back in the returned SMS; any other SMS gets
     * no answer (null).
     */
    public String deliverSms(String from, String to, String text) {
        Boolean register = pending.get(from);
        if (!serviceNumber().equals(to) || register == null
                || !text.startsWith(register ? "10#reg;" : "10#restore;"))
            return null;
        pending.remove(from);
        Account account = accounts.computeIfAbsent(from, phone -> {
            Account created = new Account(phone);
            wallet.open(created);
            return created;
        });
        account.masterCode = String.format("%010d", random.nextInt(1000000000));
        account.pin = null;
        return (register ? "master code is:" : "master code:") + account.masterCode;
    }

    public Account account(String phone) {
        return accounts.get(phone);
    }

    /** Another user of the wallet issues an invoice to the payer. */
    public void issueInvoice(Account issuer, Account payer, java.math.BigDecimal amount, String curr, String comment) {
        payments.invoices.add(new Payments.Invoice(wallet.nextId(), null, issuer, payer, amount, curr, comment));
    }

    /** Money paid into a purse of the account from outside the wallet. */
    public void deposit(Account account, String type, java.math.BigDecimal amount) {
        wallet.move(account.purses.get(type), amount, "1");
    }

    /** A message from another user to the account's WMID. */
    public void sendMessage(Account from, Account to, String text) {
        community.messages.add(new Community.Message(wallet.nextId(), from.wmid, to.wmid, text));
    }

    /** The messages that reached the account. */
    public List<String> messagesTo(Account to) {
        List<String> texts = new ArrayList<String>();
        for (Community.Message m : community.messages)
            if (m.to.equals(to.wmid))
                texts.add(m.text);
        return texts;
    }

    /** The unpaid invoices to the payer. */
    public List<Object> invoicesTo(Account payer) {
        List<Object> found = new ArrayList<Object>();
        for (Payments.Invoice invoice : payments.invoices)
            if (invoice.payer == payer)
                found.add(invoice);
        return found;
    }

    /** The ids of the latest message, operation and unpaid invoice of an account, "0" for none. */
    private String lastMessage(Account account) {
        String id = "0";
        for (Community.Message m : community.messages)
            if (m.to.equals(account.wmid))
                id = m.id;
        return id;
    }

    private static String lastOperation(Account account) {
        String id = "0";
        for (Wallet.Purse purse : account.purses.values())
            for (String[] op : purse.history)
                if (Long.parseLong(op[3]) > Long.parseLong(id))
                    id = op[3];
        return id;
    }

    private static String lastInvoice(Account account, List<Object> unpaid) {
        return unpaid.isEmpty() ? "0" : ((Payments.Invoice) unpaid.get(unpaid.size() - 1)).id;
    }

    static Signer signer(Account account) {
        Signer signer = new Signer();
        signer.key = KeyHash.toKey(new String(KeyHash.hash((account.masterCode + account.phone).getBytes())).getBytes());
        return signer;
    }

    /**
     * "name;key=value;key:value;value;…" as a map: the name is under "", a value without a key
     * under "#" and its place.
     */
    static Map<String, String> parse(String command) {
        Map<String, String> args = new LinkedHashMap<String, String>();
        String[] parts = command.split(";", -1);
        args.put("", parts[0]);
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('='), colon = parts[i].indexOf(':');
            int at = eq < 0 ? colon : colon < 0 ? eq : Math.min(eq, colon);
            if (at > 0)
                args.put(parts[i].substring(0, at), TextEscaper.unescape(parts[i].substring(at + 1)));
            else
                args.put("#" + i, TextEscaper.unescape(parts[i]));
        }
        return args;
    }

    static String ok(String... values) {
        return reply(0, values);
    }

    static String reply(int message, String... values) {
        StringBuilder reply = new StringBuilder("OK:" + message + ";");
        for (String value : values)
            reply.append(TextEscaper.escape(value)).append(';');
        return reply.toString();
    }

    static String error(int code) {
        return "ERROR:" + code + ";";
    }
}
