package unnamed;

import java.util.ArrayList;
import java.util.List;

import ru.zalvolia.keeper.mobile.KMApplication;

/**
 * The signed-in user of this process: the login (the registered phone) and the purse table last
 * read from the server, which the widgets show as balances.
 */
public final class UserSession {
    private KMApplication app;
    private final List<TableColumn> properties = new ArrayList<TableColumn>();

    public void init(KMApplication app) {
        // Must run before getLogin(), which reads the preferences through app.
        this.app = app;
    }

    public String getLogin() {
        return Prefs.getString(app, Prefs.PHONE_NUMBER, null);
    }

    /**
     * This is the live list, not a copy, so callers see later setProperties calls.
     */
    public List<TableColumn> getProperties() {
        return properties;
    }

    public void setProperties(List<TableColumn> purses) {
        // Contents are copied in, so later changes to the caller's list do not show here.
        properties.clear();
        properties.addAll(purses);
    }

    public ArrayList<Balance> getBalances() {
        ArrayList<Balance> balances = new ArrayList<Balance>();
        for (TableColumn purse : properties)
            balances.add(new Balance(purse.name, NumberParser.parseFloat(purse.label, 0), purse.marker, purse.key));
        return balances;
    }
}
