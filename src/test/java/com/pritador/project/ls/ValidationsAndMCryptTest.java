/*
 * Exercises the field validators and the cipher under Robolectric, which lets an EditText be built
 * without a device. Each validator call gets the shared field with fresh text and no error. The
 * test then checks both the returned boolean and the error text the validator leaves on the field.
 * The cipher test encrypts, hex-encodes and decrypts, and pins down what happens with empty and
 * null input.
 */
package com.pritador.project.ls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.pritador.project.ls.validations.Validations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the bank, KYC and sign-in jobs rest on, and the cipher of every server call. */
@RunWith(RobolectricTestRunner.class)
public class ValidationsAndMCryptTest {
    /**
     * JUnit builds a new test instance for each test method, so this field is shared only among
     * the checks inside one method; the EditText needs the Robolectric application as its Context.
     */
    private final EditText field = new EditText(RuntimeEnvironment.getApplication());

    /**
     * The error is cleared after the text is set because the assertions read getError(), and a
     * stale error from the previous check could otherwise pass for the current one.
     */
    private EditText field(String text) {
        field.setText(text);
        field.setError(null);
        return field;
    }

    @Test
    public void ifscAndBankAccountRules() {
        // One valid code, then wrong codes that each break one rule: fifth character not 0, only
        // three letters before the 0, lowercase letters, ten characters, and empty; each sets the
        // given message as the error.
        assertTrue(Validations.isIFSC(field("SBIN0000300"), true, "bad ifsc"));
        assertNull(field.getError());
        for (String wrong : new String[]{"SBIN1000300", "SBI00000300", "sbin0000300", "SBIN000030", ""}) {
            assertFalse(wrong, Validations.isIFSC(field(wrong), true, "bad ifsc"));
            assertEquals("bad ifsc", field.getError().toString());
        }
        // The second argument marks the field as required; with false, empty text returns true and
        // no error is expected.
        assertTrue("an empty optional field passes", Validations.isIFSC(field(""), false, "bad ifsc"));

        // The length bounds are inclusive: 9 and 18 digits pass, while 8 and 19 digits fail, and
        // so does a letter among the digits.
        assertTrue(Validations.isBankAc(field("123456789"), true, "bad account"));
        assertTrue(Validations.isBankAc(field("123456789012345678"), true, "bad account"));
        for (String wrong : new String[]{"12345678", "1234567890123456789", "12345678a"}) {
            assertFalse(wrong, Validations.isBankAc(field(wrong), true, "bad account"));
            assertEquals("bad account", field.getError().toString());
        }
    }

    @Test
    public void textChecks() {
        // With several arguments the check fails if any one of them is null; text that is only
        // whitespace or the literal word null also fails.
        assertTrue(Validations.isValidString("101", "x"));
        assertFalse(Validations.isValidString("101", null));
        assertFalse(Validations.isValidString("  "));
        assertFalse(Validations.isValidString("null"));
        // Text that is only spaces counts as empty and sets the given message as the field's
        // error.
        assertFalse(Validations.hasTextLayout(field("   "), "Please enter bank name"));
        assertEquals("Please enter bank name", field.getError().toString());
        assertTrue(Validations.hasTextLayout(field("HDFC Bank"), "Please enter bank name"));
        assertNull(field.getError());
    }

    @Test
    public void cipherRoundTripsAndTakesNullAndEmpty() throws Exception {
        MCrypt mcrypt = new MCrypt();
        // The non-ASCII character checks that the round trip keeps multi-byte UTF-8 text intact.
        String hex = MCrypt.bytesToHex(mcrypt.encrypt("{\"name\":\"Ravi Kumar ₹\",\"amount\":\"5000\"}"));
        // The output is lowercase hex whose length is a multiple of 32 digits, that is, whole
        // 16-byte blocks.
        assertTrue(hex.matches("[0-9a-f]+") && hex.length() % 32 == 0);
        // trim() is applied because the decrypted bytes are whole blocks, and any trailing padding
        // at or below space must be dropped before comparing.
        assertEquals("{\"name\":\"Ravi Kumar ₹\",\"amount\":\"5000\"}", new String(mcrypt.decrypt(hex), "UTF-8").trim());
        // Encrypting null or an empty string still yields hex that decrypts to empty text, and
        // decrypting empty or null hex gives a zero-length array instead of throwing.
        assertEquals("", new String(mcrypt.decrypt(MCrypt.bytesToHex(mcrypt.encrypt(null)))).trim());
        assertEquals("", new String(mcrypt.decrypt(MCrypt.bytesToHex(mcrypt.encrypt("")))).trim());
        assertEquals(0, mcrypt.decrypt("").length);
        assertEquals(0, mcrypt.decrypt(null).length);
    }
}
