/*
 * Checks that an ErrorMessage takes a bundle text, fills in its parameters and puts the message ID
 * and a colon in front, both for a given locale and for the JVM default. The prefix is mapped once
 * for the whole class. One test changes the default locale, so it is restored after each test.
 */
package com.zallador.util.messages;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tests of ErrorMessage: prefix TSTER is mapped at run time to the bundle tst.Errors.
 */
public class ErrorMessageTest {

    private static final Locale s_defaultLocale = Locale.getDefault();

    @BeforeClass
    public static void mapPrefix() {
        I18NString.addResourceFileToDynamicMap("TSTER", "tst.Errors");
    }

    @After
    public void reset() {
        Locale.setDefault(s_defaultLocale);
    }

    @Test
    public void messageWrappedInErrorPattern() {
        ErrorMessage error = new ErrorMessage("TSTER_FAILED", "a.txt");
        assertEquals("TSTER_FAILED: Could not open a.txt", error.getMessage(Locale.ENGLISH));
        assertEquals("TSTER_FAILED: a.txt ist nicht zu lesen", error.getMessage(Locale.GERMAN));
        Locale.setDefault(Locale.GERMAN);
        assertEquals("TSTER_FAILED: a.txt ist nicht zu lesen", error.getMessage());
        assertEquals("The file a.txt is not there.", error.getMessageExplanation(Locale.ENGLISH));
        assertEquals("Create a.txt.", error.getMessageAction(Locale.ENGLISH));
        // The three-argument constructor names the bundle directly and takes the parameters as an
        // array. It gives the same text as the prefix route.
        assertEquals("TSTER_FAILED: Could not open b.txt",
                     new ErrorMessage("tst.Errors", "TSTER_FAILED", new Object[] {"b.txt"}).getMessage(Locale.ENGLISH));
    }
}
