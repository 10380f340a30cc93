package unnamed;

/**
 * An HTTP request of the Bump connection's queue, known by its name.
 */
public abstract class Request implements Runnable {
    private String name;

    /**
     * The queue routes by name: "api_post_data" goes to the serial send executor.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
