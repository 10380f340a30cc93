/*
 * Robolectric tests of the wire rules: reply signing with Signer, a phone-keyed stored master code
 * with KeyDeriver, separator escaping with TextEscaper, and reply parsing with BaseReplyParser,
 * each built directly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.zalvolia.keeper.mobile.R;

@RunWith(RobolectricTestRunner.class)
public class ProtocolRulesTest {
    /**
     * The key comes from the seed's hash turned into a String and back into bytes, so the tests'
     * two seeds give different keys.
     */
    private static Signer signer(String seed) {
        Signer signer = new Signer();
        signer.key = KeyHash.toKey(new String(KeyHash.hash(seed.getBytes())).getBytes());
        return signer;
    }

    @Test
    public void signerAcceptsOnlyRepliesSignedWithItsKey() {
        Signer ours = signer("012345678979001112233");
        String signed = ours.sign("OK:0;a;b;");
        assertEquals("OK:0;a;b;", ours.verify(signed));
        // verify gives null under another key, for changed content, and for an unsigned reply.
        assertNull(signer("999999999979001112233").verify(signed));
        assertNull(ours.verify(signed.replace("OK:0;a", "OK:0;c")));
        assertNull(ours.verify("ERROR:2;"));
    }

    @Test
    public void storedMasterCodeReadsBackOnlyWithTheSamePhone() {
        KeyDeriver store = new KeyDeriver();
        // encrypt follows setKey while reading follows init; a one-digit change of the phone must
        // not yield the code.
        store.setKey(Md5Util.md5("79001112233"));
        String stored = store.encrypt("0123456789");
        assertFalse(stored.contains("0123456789"));
        KeyDeriver read = new KeyDeriver();
        read.init(Md5Util.md5("79001112233"));
        assertEquals("0123456789", read.derive(stored));
        read.init(Md5Util.md5("79001112234"));
        assertFalse("0123456789".equals(read.derive(stored)));
    }

    @Test
    public void escapedValuesHoldNoSeparatorsAndComeBackWhole() {
        String value = "a;b|c=d&e +7 Привет";
        String escaped = TextEscaper.escape(value);
        // None of ; | = & may survive escaping, and the Cyrillic text must come back whole.
        assertFalse(escaped.matches(".*[;|=&].*"));
        assertEquals(value, TextEscaper.unescape(escaped));
        // a phone sent as typed keeps its '+'; a long text's <c> element gives its content
        assertEquals("+79001112233", TextEscaper.unescape("+79001112233"));
        assertEquals("a b", TextEscaper.unescape("<c>a%20b</c>"));
    }

    @Test
    public void repliesParseIntoStatusValuesAndErrorTexts() {
        Context context = RuntimeEnvironment.getApplication();
        // The fields after the message split on ';' and are unescaped one by one, so the escaped
        // x;y stays one value.
        Reply ok = new BaseReplyParser(1).parse("OK:7;" + TextEscaper.escape("x;y") + ";z;", context);
        assertEquals(0, ok.getStatus());
        assertEquals("7", ok.getMessage());
        assertEquals("x;y", ok.getValues()[0]);
        assertEquals("z", ok.getValues()[1]);

        Reply known = new BaseReplyParser().parse("ERROR:3;", context);
        assertEquals(3, known.getStatus());
        assertEquals(context.getString(R.string.e_3), known.getDetail());
        // Unknown code 999 falls back to the e_45 text; text outside the reply form gives status
        // 3.
        assertEquals(context.getString(R.string.e_45), new BaseReplyParser().parse("ERROR:999;", context).getDetail());
        assertEquals(3, new BaseReplyParser().parse("garbage", context).getStatus());
        // A $param_3$ beyond the one given parameter becomes empty, leaving both spaces.
        assertEquals("a  b", BaseReplyParser.fillPlaceholders("a $param_3$ b", new String[]{"x"}, null, 0));
    }
}
