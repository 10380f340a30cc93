package server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

import unnamed.TextEscaper;

/**
 * The money side of the server stand-in: purses and their history, transfers (protected ones
 * wait for their code), exchange at fixed rates, mobile top-ups and debit cards. A payment
 * asked with "request;[…]" waits for "approve;id;".
 */
final class Wallet {
    static final int E_FUNDS = 6, E_PROTECTION = 7, E_PURSE = 8, E_AMOUNT = 9, E_APPROVAL = 10, E_NO_CARDS = 47;
    /** Worth of one unit of each purse type, in WMZ. */
    static final Map<String, BigDecimal> WORTH = new LinkedHashMap<String, BigDecimal>();
    static final List<String> PAYMENTS = java.util.Arrays.asList("transferpurse", "exdo", "transferphone", "cardfill2");
    static final BigDecimal FEE = new BigDecimal("0.008"), FEE_CAP = new BigDecimal("50"), EXCHANGE_MAX = new BigDecimal("10000");

    static {
        WORTH.put("WMZ", new BigDecimal("1"));
        WORTH.put("WMR", new BigDecimal("0.011"));
        WORTH.put("WME", new BigDecimal("1.08"));
        WORTH.put("WMU", new BigDecimal("0.024"));
    }

    /** One purse of an account. */
    public static final class Purse {
        public final String type;
        public final String number;
        public BigDecimal balance;
        /**
         * Operations, newest last: {date, kind, amount, id, other party's purse, comment,
         * protection days}; the history lists the first four.
         */
        final List<String[]> history = new ArrayList<String[]>();

        Purse(String type, String number, String balance) {
            this.type = type;
            this.number = number;
            this.balance = new BigDecimal(balance);
        }
    }

    /** A protected transfer that waits for its code: the receiver's operation, kind 11 until then. */
    private static final class Held {
        final String[] operation;
        final Purse to;
        final BigDecimal amount;
        final String code;

        Held(String[] operation, Purse to, BigDecimal amount, String code) {
            this.operation = operation;
            this.to = to;
            this.amount = amount;
            this.code = code;
        }
    }

    private final AtomicLong ids = new AtomicLong(100000);
    private final Map<String, Purse> purses = new ConcurrentHashMap<String, Purse>();
    private final Map<String, Supplier<String>> approvals = new ConcurrentHashMap<String, Supplier<String>>();
    private final List<Held> held = new ArrayList<Held>();

    String nextId() {
        return Long.toString(ids.incrementAndGet());
    }

    /** Gives a new account its WMID, a purse of each type with a starting balance, and a card. */
    void open(KeeperServer.Account account) {
        account.wmid = String.format("%012d", ids.incrementAndGet() * 7919);
        // A new account starts with fixed balances, matched by position to WORTH's insertion
        // order: 100.00 WMZ, 5000.00 WMR, 50.00 WME and 200.00 WMU. A real payment service opens
        // purses empty, and money arrives only through a transfer or a top-up.
        String[] start = {"100.00", "5000.00", "50.00", "200.00"};
        int i = 0;
        for (String type : WORTH.keySet()) {
            Purse purse = new Purse(type, type.charAt(2) + String.format("%012d", ids.incrementAndGet() * 104729), start[i++]);
            account.purses.put(type, purse);
            purses.put(purse.number, purse);
        }
        account.cards.add(new String[]{"Debit card", "4000" + account.wmid, nextId(), "1", "0.00", "WMZ", "USD",
                "", "", "", "credit-" + account.wmid});
    }

    String run(KeeperServer.Account account, String name, Map<String, String> args) {
        switch (name) {
            case "balprop":
                return balances(account);
            case "pursehistory":
                return history(account, args.get("type"));
            case "transferdetails":
                return details(account, args.get("wmtranid"));
            case "ftransfer":
                return finishProtected(account, args.get("cprot"), amount(args.get("amount")), args.get("curr"));
            case "exrates":
                return rates(account, args.get("currin"), args.get("currout"));
            case "mobiletopupshistory2":
                return topups(account);
            case "cardslist2":
                return account.cards.isEmpty() ? KeeperServer.error(E_NO_CARDS) : rows(account.cards);
            case "approve":
                Supplier<String> approval = approvals.remove(account.phone + "/" + args.get("#1"));
                return approval == null ? KeeperServer.error(E_APPROVAL) : approval.get();
            default:
                return null;
        }
    }

    /**
     * A payment that waits for approval; null for a command that is no payment.
     */
    String request(KeeperServer.Account account, String name, Map<String, String> args) {
        if (!PAYMENTS.contains(name))
            return null;
        BigDecimal amount = amount(args.get("amount"));
        if (amount == null)
            return KeeperServer.error(E_AMOUNT);
        Purse from;
        Supplier<String> action;
        String target;
        switch (name) {
            case "transferpurse": {
                from = account.purses.get(args.get("curr"));
                // The form sends the purse's digits; its letter is that of the paying purse.
                String number = String.valueOf(args.get("purse"));
                Purse to = from == null || number.isEmpty() ? null
                        : purses.get(Character.isDigit(number.charAt(0)) ? from.type.charAt(2) + number : number);
                if (from == null || to == null || !to.type.equals(from.type))
                    return KeeperServer.error(E_PURSE);
                String code = args.get("cprot");
                action = () -> transfer(from, to, amount, code == null || code.isEmpty() ? null : code,
                        args.getOrDefault("rem", ""), args.getOrDefault("dprot", ""));
                target = to.number;
                break;
            }
            case "exdo": {
                from = purses.get(String.valueOf(args.get("purse")));
                Purse to = from == null ? null : account.purses.get(args.get("currout"));
                if (from == null || to == null || !account.purses.containsValue(from))
                    return KeeperServer.error(E_PURSE);
                BigDecimal fee = amount.multiply(FEE).min(FEE_CAP).setScale(2, RoundingMode.HALF_UP);
                BigDecimal got = amount.multiply(WORTH.get(from.type)).divide(WORTH.get(to.type), 2, RoundingMode.DOWN);
                if (from.balance.compareTo(amount.add(fee)) < 0)
                    return KeeperServer.error(E_FUNDS);
                action = () -> {
                    move(from, amount.add(fee).negate(), "0");
                    move(to, got, "1");
                    return KeeperServer.ok(got.toPlainString(), to.type);
                };
                target = got.toPlainString() + " " + to.type;
                break;
            }
            case "transferphone": {
                from = account.purses.get(args.get("curr"));
                String phone = args.get("phone");
                if (from == null || phone == null || phone.isEmpty())
                    return KeeperServer.error(E_PURSE);
                action = () -> {
                    move(from, amount.negate(), "0");
                    account.topups.add(new String[]{date(), phone, "Mobile top-up", amount.toPlainString(), from.type,
                            "0", "0", "0", "0"});
                    return KeeperServer.ok(amount.toPlainString(), from.type, phone);
                };
                target = phone;
                break;
            }
            case "cardfill2": {
                from = account.purses.get(args.get("curr"));
                String[] card = null;
                for (String[] c : account.cards)
                    if (c[2].equals(args.get("cardid")))
                        card = c;
                if (from == null || card == null)
                    return KeeperServer.error(E_PURSE);
                String[] refilled = card;
                action = () -> {
                    move(from, amount.negate(), "0");
                    refilled[4] = new BigDecimal(refilled[4]).add(amount).setScale(2).toPlainString();
                    return KeeperServer.ok(amount.toPlainString() + " " + from.type, refilled[1]);
                };
                target = card[1];
                break;
            }
            default:
                return null;
        }
        return ask(account, from, amount, action, amount.toPlainString() + " " + from.type, target);
    }

    /**
     * Keeps a payment from the purse (none for a step that moves no money) until the account
     * approves it; the reply names it and shows what it does.
     */
    String ask(KeeperServer.Account account, Purse from, BigDecimal amount, Supplier<String> action, String... shown) {
        if (from != null && from.balance.compareTo(amount) < 0)
            return KeeperServer.error(E_FUNDS);
        String id = nextId();
        approvals.put(account.phone + "/" + id, () -> from != null && from.balance.compareTo(amount) < 0
                ? KeeperServer.error(E_FUNDS) : action.get());
        String[] values = new String[shown.length + 1];
        values[0] = id;
        System.arraycopy(shown, 0, values, 1, shown.length);
        return KeeperServer.reply(67, values);
    }

    private String transfer(Purse from, Purse to, BigDecimal amount, String code, String comment, String days) {
        from.balance = from.balance.subtract(amount);
        from.history.add(new String[]{date(), code == null ? "0" : "10", amount.negate().toPlainString(), nextId(),
                to.number, comment, days});
        String[] received = {date(), code == null ? "1" : "11", amount.toPlainString(), nextId(), from.number, comment, days};
        to.history.add(received);
        if (code == null) {
            to.balance = to.balance.add(amount);
        } else {
            synchronized (held) {
                held.add(new Held(received, to, amount, code));
            }
        }
        return KeeperServer.ok(amount.toPlainString(), to.type, to.number);
    }

    private String finishProtected(KeeperServer.Account account, String code, BigDecimal amount, String type) {
        Purse to = account.purses.get(type);
        synchronized (held) {
            for (Held h : held) {
                if (h.to == to && h.amount.compareTo(amount == null ? BigDecimal.ZERO : amount) == 0) {
                    if (!h.code.equals(code))
                        return KeeperServer.error(E_PROTECTION);
                    held.remove(h);
                    to.balance = to.balance.add(h.amount);
                    h.operation[1] = "1000";
                    return KeeperServer.ok(h.amount.toPlainString(), to.type);
                }
            }
        }
        return KeeperServer.error(E_PURSE);
    }

    void move(Purse purse, BigDecimal amount, String kind) {
        purse.balance = purse.balance.add(amount);
        purse.history.add(new String[]{date(), kind, amount.toPlainString(), nextId(), "", "", ""});
    }

    private String balances(KeeperServer.Account account) {
        StringBuilder head = new StringBuilder(), numbers = new StringBuilder(account.wmid);
        for (Purse purse : account.purses.values()) {
            head.append(head.length() == 0 ? "" : "|")
                    .append(purse.balance.signum() == 0 ? "0" : purse.balance.setScale(2).toPlainString()).append(' ').append(purse.type);
            numbers.append('|').append(purse.number);
        }
        return "OK:0;" + head + ";" + numbers + ";";
    }

    private String history(KeeperServer.Account account, String types) {
        StringBuilder reply = new StringBuilder("OK:0;");
        for (String type : String.valueOf(types).split("\\|")) {
            Purse purse = account.purses.get(type);
            if (purse != null)
                for (String[] op : purse.history)
                    reply.append(String.join("|", java.util.Arrays.copyOf(op, 4))).append(';');
        }
        return reply.toString();
    }

    /** {kind, date, amount, the other party's purse, comment, protection days}. */
    private String details(KeeperServer.Account account, String id) {
        for (Purse purse : account.purses.values())
            for (String[] op : purse.history)
                if (op[3].equals(id))
                    return KeeperServer.ok(op[1], op[0], op[2].replace("-", ""), op[4], op[5], op[6]);
        return KeeperServer.error(E_PURSE);
    }

    private String rates(KeeperServer.Account account, String in, String out) {
        Purse from = account.purses.get(in);
        if (from == null || !WORTH.containsKey(out) || in.equals(out))
            return KeeperServer.error(E_PURSE);
        BigDecimal rate = WORTH.get(in).divide(WORTH.get(out), 4, RoundingMode.HALF_UP);
        return KeeperServer.ok(rate.toPlainString(), in, from.number, EXCHANGE_MAX.toPlainString(), FEE_CAP.toPlainString());
    }

    private String topups(KeeperServer.Account account) {
        return "OK:0;" + account.topups.size() + ";" + rows(account.topups).substring(5);
    }

    static String rows(List<String[]> rows) {
        StringBuilder reply = new StringBuilder("OK:0;");
        for (String[] row : rows) {
            for (int i = 0; i < row.length; i++)
                reply.append(i == 0 ? "" : "|").append(TextEscaper.escape(row[i]));
            reply.append(';');
        }
        return reply.toString();
    }

    static BigDecimal amount(String text) {
        try {
            BigDecimal amount = new BigDecimal(String.valueOf(text).replace(',', '.'));
            return amount.signum() > 0 ? amount : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String date() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
