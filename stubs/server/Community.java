package server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.TextEscaper;

/**
 * The people side of the server stand-in: messages between accounts, the contact list that an
 * account keeps at the server, invitations and personal data.
 */
final class Community {
    static final int E_NO_NEWS = 13, E_NO_USER = 90;
    static final String[] SLOTS = {"Z", "R", "E", "U", "B"};

    /** One message: {id, sender WMID, receiver WMID, text, date}; the flags are the receiver's. */
    static final class Message {
        final String id, from, to, text, date;
        boolean reported;

        Message(String id, String from, String to, String text) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.text = text;
            this.date = Wallet.date();
        }
    }

    private final KeeperServer server;
    private final Wallet wallet;
    final List<Message> messages = new java.util.concurrent.CopyOnWriteArrayList<Message>();

    Community(KeeperServer server, Wallet wallet) {
        this.server = server;
        this.wallet = wallet;
    }

    String run(KeeperServer.Account account, String name, Map<String, String> args) {
        switch (name) {
            case "getmessages":
                return args.containsKey("id") ? message(account, args.get("id")) : messages(account);
            case "sendmessage":
                return send(account, args.get("rcv"), args.get("text"));
            case "checkmessages":
                return check(account);
            case "userexist":
                return find(args.get("phone")) != null ? KeeperServer.ok() : KeeperServer.error(E_NO_USER);
            case "getcontacts":
                return contacts(account);
            case "synchronizecontacts2":
                return storeContacts(account, args);
            case "invite":
                return KeeperServer.ok(String.valueOf(args.get("phone")),
                        "Join me in Keeper Mobile, my WMID is " + account.wmid);
            default:
                return null;
        }
    }

    /** Personal data waits for approval like a payment; saved, it answers 71. */
    String request(KeeperServer.Account account, String name, Map<String, String> args) {
        if (!"personaldata".equals(name))
            return null;
        for (String field : new String[]{"fname", "iname", "oname", "pcity", "pcountry"})
            if (args.get(field) == null || args.get(field).isEmpty())
                return KeeperServer.error(Wallet.E_AMOUNT);
        return wallet.ask(account, null, BigDecimal.ZERO, () -> {
            account.personalData.putAll(args);
            return KeeperServer.reply(71);
        });
    }

    /** The account with this phone, whatever its prefix. */
    KeeperServer.Account find(String phone) {
        String digits = String.valueOf(phone).replaceAll("\\D", "");
        for (KeeperServer.Account account : server.accounts.values())
            if (account.phone.equals(digits))
                return account;
        return null;
    }

    private String messages(KeeperServer.Account account) {
        StringBuilder items = new StringBuilder();
        int count = 0;
        for (Message m : messages) {
            boolean incoming = m.to.equals(account.wmid);
            if (incoming || m.from.equals(account.wmid)) {
                items.append(incoming ? m.from : m.to).append("||").append(TextEscaper.escape(m.text))
                        .append('|').append(incoming ? "1" : "0").append('|').append(m.id).append(';');
                count++;
            }
        }
        return "OK:0;" + count + ";" + items;
    }

    private String message(KeeperServer.Account account, String id) {
        for (Message m : messages)
            if (m.id.equals(id) && (m.to.equals(account.wmid) || m.from.equals(account.wmid)))
                return "OK:0;" + m.id + ";<c></c><c>" + TextEscaper.escape(m.text) + "</c>;";
        return KeeperServer.error(KeeperServer.E_COMMAND);
    }

    private String send(KeeperServer.Account account, String to, String text) {
        for (KeeperServer.Account receiver : server.accounts.values()) {
            if (receiver.wmid != null && receiver.wmid.equals(to) && text != null && !text.isEmpty()) {
                messages.add(new Message(wallet.nextId(), account.wmid, to, text));
                return KeeperServer.ok();
            }
        }
        return KeeperServer.error(Payments.E_WMID);
    }

    /** "OK:" when messages came that were not reported yet; they are reported now. */
    private String check(KeeperServer.Account account) {
        boolean news = false;
        for (Message m : messages) {
            if (m.to.equals(account.wmid) && !m.reported) {
                m.reported = true;
                news = true;
            }
        }
        return news ? KeeperServer.ok() : KeeperServer.error(E_NO_NEWS);
    }

    /** "OK:21;count;" then wmid, name, phone and the Z, R, E, U, B purse numbers of each. */
    private String contacts(KeeperServer.Account account) {
        StringBuilder reply = new StringBuilder("OK:21;").append(account.contacts.size()).append(';');
        for (String[] contact : account.contacts)
            for (String field : contact)
                reply.append(TextEscaper.escape(field)).append(';');
        return reply.toString();
    }

    /** "count;last sync;now;" then eight fields a contact; purse numbers are kept without their letter. */
    private String storeContacts(KeeperServer.Account account, Map<String, String> args) {
        List<String> values = new ArrayList<String>(args.values());
        int count = Integer.parseInt(values.get(0));
        List<String[]> contacts = new ArrayList<String[]>();
        for (int i = 0; i < count; i++) {
            String[] contact = new String[8];
            for (int f = 0; f < 8; f++) {
                String value = values.get(3 + 8 * i + f);
                contact[f] = f >= 3 && value.startsWith(SLOTS[f - 3]) ? value.substring(1) : value;
            }
            contacts.add(contact);
        }
        account.contacts.clear();
        account.contacts.addAll(contacts);
        return KeeperServer.reply(22);
    }
}
