/*
 * Describes one navigation step for a ResultListener: a status code, from and to screens (either
 * may be null) and optional extra data.
 */
package unnamed;

public final class NavEvent {
    public final BaseScreen to;
    public final BaseScreen from;
    public final int code;

    /**
     * Изменения/доп. контекст
     */
    public Object data;

    public NavEvent(int status,  BaseScreen from,  BaseScreen to) {
        this.code = status;
        this.from = from;
        this.to = to;
    }

    public NavEvent(int status,  BaseScreen from,  BaseScreen to, Object data) {
        this.code = status;
        this.from = from;
        this.to = to;
        this.data = data;
    }
}
