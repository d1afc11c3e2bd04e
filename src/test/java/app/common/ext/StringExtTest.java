package app.common.ext;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Numbers parsed from text come back in the default's type. */
public class StringExtTest {
    @Test
    public void parseNumberGivesTheDefaultsType() {
        Integer count = StringExtKtKt.parseNumber("12", 0);
        Float ratio = StringExtKtKt.parseNumber("2.5", 0f);
        assertEquals(Integer.valueOf(12), count);
        assertEquals(Float.valueOf(2.5f), ratio);
    }
}
