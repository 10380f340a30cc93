package unnamed;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder that the voice service hands to a client that binds it: a call with an int id
 * (transaction FIRST_CALL_TRANSACTION) answers the service's value for that id.
 */
public abstract class RemoteApi extends Binder {
    public abstract String call(int id);

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Other codes, such as the interface query, go to Binder's own handling.
        if (code != FIRST_CALL_TRANSACTION)
            return super.onTransact(code, data, reply, flags);
        // The client must write one int, and the reply is one string, which may be null.
        reply.writeString(call(data.readInt()));
        return true;
    }
}
