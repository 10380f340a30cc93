/*
 * Binds to the voice client service and reads values over its binder. Before sign-in, id 1 yields
 * null; after sign-in, id 1 yields the phone and id 2 its MD5 from Md5Util.
 */
package ru.zalvolia.keeper.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.zalvolia.voice.client.Service;
import unnamed.Md5Util;

@RunWith(RobolectricTestRunner.class)
public class VoiceServiceTest {
    /** A bound client's call for the value with the id. */
    private static String call(IBinder binder, int id) throws Exception {
        Parcel data = Parcel.obtain(), reply = Parcel.obtain();
        data.writeInt(id);
        // Both parcels are rewound after writing, so the service reads the id from the start and
        // the reply is read from its start.
        data.setDataPosition(0);
        binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
        reply.setDataPosition(0);
        return reply.readString();
    }

    @Test
    public void boundClientReadsThePhoneOnceRegistered() throws Exception {
        AppDriver app = new AppDriver();
        // onBind is called on the created service directly, giving the binder without a real bind.
        IBinder binder = Robolectric.buildService(Service.class).create().get().onBind(new Intent(app.main, Service.class));
        assertNull(call(binder, 1));
        app.signIn("79009990001", "1111");
        assertEquals("79009990001", call(binder, 1));
        assertEquals(Md5Util.md5("79009990001"), call(binder, 2));
    }
}
