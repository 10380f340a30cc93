package server;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.TextEscaper;

/**
 * The payments side of the server stand-in: a small catalogue of providers with their payment
 * forms, payments for services, and invoices (to a WMID, and by code).
 */
final class Payments {
    static final int E_WMID = 11, E_INVOICE = 12, E_NOT_DETECTED = 102;

    /** Category or provider id → its rows {id, label, number of children}. */
    static final Map<String, String[][]> LISTS = new LinkedHashMap<String, String[][]>();
    /** Provider id → its form: the header {id, name, purse type, currency, category}, then the fields. */
    static final Map<String, String[][]> FORMS = new LinkedHashMap<String, String[][]>();
    /** The first digits of a local number (the screen shows the "+7" before it) → the mobile operator that serves it. */
    static final Map<String, String> OPERATORS = new LinkedHashMap<String, String>();
    static final String MOBILE = "48";

    static {
        String[][] mobile = {{"4801", "Mobile One", "0"}, {"4802", "Mobile Two", "0"}};
        LISTS.put("0", new String[][]{{MOBILE, "Mobile phones", "2"}, {"49", "Home Internet", "0"}});
        LISTS.put(MOBILE, mobile);
        FORMS.put("4801", new String[][]{{"4801", "Mobile One", "WMZ", "USD", MOBILE},
                {"6", "11", "phone"}, {"3", "1", "100", "sum"}, {"5", "1", "WMZ", "WMZ"}});
        FORMS.put("4802", new String[][]{{"4802", "Mobile Two", "WMZ", "USD", MOBILE},
                {"6", "11", "phone"}, {"4", "3", "5.00", "5.00", "10.00", "10.00", "20.00", "20.00", "Amount", "sum"}});
        FORMS.put("49", new String[][]{{"49", "Home Internet", "WMZ", "USD", "0"},
                {"0", "8", "Contract number", "8 digits", "contract"},
                {"2", "2", "basic", "Basic", "fast", "Fast", "Tariff", "tariff"},
                {"1", "40", "Subscriber", "", "name"},
                {"3", "5", "500", "sum"}});
        OPERATORS.put("900", "4801");
        OPERATORS.put("901", "4802");
    }

    /** An invoice: from a WMID (by number), or by code (no payer until it is paid). */
    static final class Invoice {
        final String id, number, code, curr, comment, date;
        final long time = System.currentTimeMillis();
        final KeeperServer.Account issuer;
        final KeeperServer.Account payer;
        final BigDecimal amount;

        Invoice(String id, String code, KeeperServer.Account issuer, KeeperServer.Account payer, BigDecimal amount,
                String curr, String comment) {
            this.id = id;
            this.number = "INV" + id;
            this.code = code;
            this.issuer = issuer;
            this.payer = payer;
            this.amount = amount;
            this.curr = curr;
            this.comment = comment == null ? "" : comment;
            this.date = Wallet.date();
        }
    }

    private final KeeperServer server;
    private final Wallet wallet;
    final List<Invoice> invoices = new CopyOnWriteArrayList<Invoice>();

    Payments(KeeperServer server, Wallet wallet) {
        this.server = server;
        this.wallet = wallet;
    }

    String run(KeeperServer.Account account, String name, Map<String, String> args) {
        switch (name) {
            case "getcontractors2":
                return list(args.get("cat"));
            case "subcontractors2":
                return list(args.get("contrid"));
            case "getcontractordata2":
                return form(args.get("contrid"));
            case "detectcontr": {
                String number = String.valueOf(args.get("num"));
                String operator = number.length() < 3 ? null : OPERATORS.get(number.substring(0, 3));
                return operator != null ? form(operator) : "ERROR:" + E_NOT_DETECTED + ";en:" + MOBILE + "|ru:" + MOBILE + ";";
            }
            case "invwmid":
                return issueToWmid(account, args);
            case "invlist":
                return incoming(account);
            case "invwmcancel":
                return invoices.removeIf(i -> i.payer == account && i.id.equals(args.get("wminvid")))
                        ? KeeperServer.reply(7) : KeeperServer.error(E_INVOICE);
            default:
                return null;
        }
    }

    /** A payment that waits for approval; null for a command that is none of these. */
    String request(KeeperServer.Account account, String name, Map<String, String> args) {
        switch (name) {
            case "fill5":
                return fill(account, args);
            case "invwmpay": {
                for (Invoice invoice : invoices)
                    if (invoice.payer == account && invoice.id.equals(args.get("wminvid")))
                        return pay(account, invoice, 6, invoice.number);
                return KeeperServer.error(E_INVOICE);
            }
            case "invpay": {
                for (Invoice invoice : invoices)
                    if (invoice.code != null && invoice.code.equals(args.get("#1")))
                        return pay(account, invoice, 0, invoice.number);
                return KeeperServer.error(E_INVOICE);
            }
            case "createinv": {
                BigDecimal amount = Wallet.amount(args.get("amount"));
                String curr = args.get("curr");
                if (amount == null || !account.purses.containsKey(curr))
                    return KeeperServer.error(Wallet.E_AMOUNT);
                String comment = args.get("rem");
                return wallet.ask(account, null, amount, () -> {
                    String code = String.format("%08d", Long.parseLong(wallet.nextId()) * 7 % 100000000);
                    invoices.add(new Invoice(wallet.nextId(), code, account, null, amount, curr, comment));
                    return KeeperServer.ok(amount.toPlainString(), curr, code);
                }, amount.toPlainString() + " " + curr, comment == null ? "" : comment);
            }
            default:
                return null;
        }
    }

    private String list(String id) {
        String[][] rows = LISTS.get(id);
        if (rows == null)
            return KeeperServer.error(Wallet.E_PURSE);
        return "OK:0;" + rows.length + ";" + Wallet.rows(Arrays.asList(rows)).substring(5);
    }

    private String form(String provider) {
        String[][] rows = FORMS.get(provider);
        return rows == null ? KeeperServer.error(Wallet.E_PURSE) : "OK:75;" + Wallet.rows(Arrays.asList(rows)).substring(5);
    }

    private String fill(KeeperServer.Account account, Map<String, String> args) {
        String[][] form = FORMS.get(args.get("contr"));
        BigDecimal amount = Wallet.amount(args.get("amount"));
        String acc = args.get("acc");
        if (form == null || amount == null || acc == null || acc.isEmpty() || "null".equals(acc))
            return KeeperServer.error(Wallet.E_AMOUNT);
        for (String[] field : form)
            if (field[0].equals("3") && (amount.compareTo(new BigDecimal(field[1])) < 0 || amount.compareTo(new BigDecimal(field[2])) > 0))
                return KeeperServer.error(Wallet.E_AMOUNT);
        String[] header = form[0];
        String type = "null".equals(args.get("purse")) || args.get("purse") == null ? header[2] : args.get("purse");
        Wallet.Purse from = account.purses.get(type);
        if (from == null)
            return KeeperServer.error(Wallet.E_PURSE);
        return wallet.ask(account, from, amount, () -> {
            wallet.move(from, amount.negate(), "0");
            String date = Wallet.date();
            if (MOBILE.equals(header[4]))
                account.topups.add(new String[]{date, acc, header[1], amount.toPlainString(), from.type, "0", "0", "0", "0"});
            return KeeperServer.ok(amount.toPlainString() + " " + from.type, header[1], date, TextEscaper.unescape(String.valueOf(args.get("params"))), acc);
        }, amount.toPlainString() + " " + from.type, header[1], acc);
    }

    private String issueToWmid(KeeperServer.Account account, Map<String, String> args) {
        BigDecimal amount = Wallet.amount(args.get("amount"));
        String curr = args.get("curr");
        if (amount == null || !account.purses.containsKey(curr))
            return KeeperServer.error(Wallet.E_AMOUNT);
        for (KeeperServer.Account payer : server.accounts.values()) {
            if (payer.wmid != null && payer.wmid.equals(args.get("wmid"))) {
                invoices.add(new Invoice(wallet.nextId(), null, account, payer, amount, curr, args.get("rem")));
                return KeeperServer.ok(payer.wmid, amount.toPlainString() + " " + curr);
            }
        }
        return KeeperServer.error(E_WMID);
    }

    /** The unpaid invoices to the account; only the comment is escaped, as the app reads it. */
    private String incoming(KeeperServer.Account account) {
        StringBuilder reply = new StringBuilder("OK:0;");
        for (Invoice i : invoices)
            if (i.payer == account)
                reply.append(String.join("|", i.id, i.number, i.amount.toPlainString(), i.curr, i.issuer.wmid,
                        account.purses.get(i.curr).number, i.date, TextEscaper.escape(i.comment))).append(';');
        return reply.toString();
    }

    /** Asks to pay the invoice from the payer's purse of its currency to the issuer's. */
    private String pay(KeeperServer.Account payer, Invoice invoice, int message, String shown) {
        Wallet.Purse from = payer.purses.get(invoice.curr), to = invoice.issuer.purses.get(invoice.curr);
        return wallet.ask(payer, from, invoice.amount, () -> {
            invoices.remove(invoice);
            wallet.move(from, invoice.amount.negate(), "0");
            wallet.move(to, invoice.amount, "1");
            return KeeperServer.reply(message, shown, invoice.amount.toPlainString() + " " + invoice.curr);
        }, invoice.amount.toPlainString() + " " + invoice.curr, invoice.issuer.wmid);
    }
}
