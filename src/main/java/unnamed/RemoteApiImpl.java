package unnamed;

import ru.teldato.client.Service;

/**
 * Answers a client's call through the service that created it.
 */
public final class RemoteApiImpl extends RemoteApi {
    private final Service service;

    public RemoteApiImpl(Service service) {
        this.service = service;
    }

    @Override
    public String call(int id) {
        // For a client in another process, this runs on a binder thread.
        return Service.invoke(service, id);
    }
}
