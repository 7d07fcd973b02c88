/*
 * Checks how Error turns a server error map into a message, a status code and a button type. It
 * also checks how StatusCode and BarcodeType resolve raw codes. The type string chooses the
 * buttons: "1" gives POSITIVE_ONLY and "2" RETRY_ONLY. "3", any unknown value such as "9", and a
 * missing type all give RETRY_AND_CANCEL.
 */
package jp.lorvavo.arouse.resta.android.util.networking;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import jp.lorvavo.arouse.resta.android.define.BarcodeType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ErrorTest {

    private static Error serverError(String type) {
        Map<String, Object> data = new HashMap<>();
        data.put("title", "エラー");
        data.put("message", "パスワードが違います");
        data.put("type", type);
        // codeOf(-1) is the code the assertions below expect to resolve to INVALID_PARAMETERS.
        return new Error(data, StatusCode.codeOf(-1));
    }

    @Test
    public void serverTypeBecomesTheButtonTypeAndUnknownTypesRetryAndCancel() {
        assertEquals(Error.ButtonType.POSITIVE_ONLY, serverError("1").getButtonType());
        assertEquals(Error.ButtonType.RETRY_ONLY, serverError("2").getButtonType());
        assertEquals(Error.ButtonType.RETRY_AND_CANCEL, serverError("3").getButtonType());
        assertEquals(Error.ButtonType.RETRY_AND_CANCEL, serverError("9").getButtonType());
        // A null type falls back to RETRY_AND_CANCEL, the same as an unknown one, rather than
        // failing.
        assertEquals(Error.ButtonType.RETRY_AND_CANCEL, serverError(null).getButtonType());
        Error error = serverError("1");
        assertEquals("パスワードが違います", error.getMessage());
        assertEquals(StatusCode.INVALID_PARAMETERS, error.getStatusCode());
        assertFalse(error.hasLink());
        // 42 is looked up as well and must give NOT_CONNECTED_TO_INTERNET.
        assertEquals(StatusCode.NOT_CONNECTED_TO_INTERNET, StatusCode.codeOf(42));
    }

    @Test
    public void barcodeTypeIsFoundByTheServersId() {
        assertEquals(BarcodeType.EAN_13, BarcodeType.idOf("4"));
        assertEquals(BarcodeType.UPC_E, BarcodeType.idOf("7"));
        // An id with no matching type ("8") or a null id gives null rather than an exception.
        assertNull(BarcodeType.idOf("8"));
        assertNull(BarcodeType.idOf(null));
    }
}
