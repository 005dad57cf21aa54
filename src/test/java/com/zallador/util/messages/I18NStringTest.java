/*
 * Checks how I18NString finds the text for a message ID. It can go through the prefix maps, a
 * named bundle, a given class loader or a prioritized bundle. It also checks how parameters fill
 * in texts, explanations and actions, how debug markers look and how locale names are parsed.
 * Debug mode, the prefix maps and the default locale are static and outlive each test. So TSTAA is
 * registered once per class, and teardown puts debug mode and the locale back.
 */
package com.zallador.util.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Locale;
import java.util.MissingResourceException;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tests of I18NString.  Prefix TSTAA is mapped at run time to the bundle tst.Msgs, and prefix TSTPM
 * by the test copy of the product's prefix map.  The debug mode and the maps are shared by every test.
 */
public class I18NStringTest {

    /**
     * Captured when the class loads, before any test changes the default, so teardown can restore
     * it.
     */
    private static final Locale s_defaultLocale = Locale.getDefault();

    @BeforeClass
    public static void mapPrefix() {
        I18NString.addResourceFileToDynamicMap("TSTAA", "tst.Msgs");
    }

    @After
    public void reset() {
        // Reset here and not inside the test, so a failed assertion in debugModes cannot leave
        // markers on later texts.
        I18NString.setDebugMode(false);
        Locale.setDefault(s_defaultLocale);
    }

    @Test
    public void messageByID() {
        I18NString message = I18NString.newInstance("TSTAA_HELLO", "Eve");
        assertEquals("Hello Eve", message.getMessage(Locale.ENGLISH));
        assertEquals("Hallo Eve", message.getMessage("tst.Msgs", Locale.GERMAN));
        // The no-locale getMessage uses the JVM default, so this call must come after setDefault.
        Locale.setDefault(Locale.GERMAN);
        assertEquals("Hallo Eve", message.getMessage());
        // Changing the ID keeps the parameters, so Eve is filled into the new text.
        message.setMessageID("TSTAA_BYE");
        assertEquals("TSTAA_BYE", message.getMessageID());
        assertEquals("Bye Eve", message.getMessage(Locale.ENGLISH));
        // without parameters the text is not formatted
        assertEquals("It's plain", new I18NString("TSTAA_PLAIN").getMessage(Locale.ENGLISH));
        // The resource file comes from the prefix map, where TSTAA resolves to tst.Msgs.
        assertEquals("tst.Msgs", I18NString.newInstance("TSTAA_PLAIN").getResourceFile());
    }

    @Test
    public void messageFromNamedBundle() {
        // NOMAP has no mapping, yet naming the bundle finds the key. In missingResourcesThrow,
        // newInstance rejects the same ID.
        assertEquals("Found by file",
                     I18NString.newInstanceFromResourceFile("tst.Msgs", "NOMAP_TEXT").getMessage(Locale.ENGLISH));
        assertEquals("Hallo Eve",
                     I18NString.newInstanceFromResourceFile("tst.Msgs", "TSTAA_HELLO", "Eve").getMessage(Locale.GERMAN));
    }

    @Test
    public void explanationAndAction() {
        I18NString message = I18NString.newInstance("TSTAA_HELLO", "Eve");
        // Explanation and action are separate texts for the same ID and use the same parameters.
        assertEquals("Eve is greeted.", message.getMessageExplanation(Locale.ENGLISH));
        assertEquals("Greet Eve back.", message.getMessageAction(Locale.ENGLISH));
        Locale.setDefault(Locale.GERMAN);
        assertEquals("Eve bekommt ein Hallo.", message.getMessageExplanation());
        assertEquals("Sag Eve Hallo.", message.getMessageAction());
    }

    @Test
    public void prefixRegisteredWithClassLoader() throws Exception {
        // src/test/loader is not on the class path: only the given class loader has the bundle
        URL[] urls = {new File("src/test/loader").toURI().toURL()};
        // A null parent stops delegation to the class path, so only this loader can supply
        // tst.Loaded.
        I18NString.addResourceFileToDynamicMap("TSTCL", "tst.Loaded", new URLClassLoader(urls, null));
        assertEquals("Loaded for Eve", I18NString.newInstance("TSTCL_HELLO", "Eve").getMessage(Locale.ENGLISH));
    }

    @Test
    public void prioritizedBundleWins() {
        // The registration is never undone, so it stays in force for later tests. TSTAA_PRIO comes
        // from tst.Prio, while TSTAA_HELLO still gives the tst.Msgs text.
        I18NString.addPrioritizedResourceFile("tst.Prio", getClass().getClassLoader());
        assertEquals("From the prioritized bundle", I18NString.newInstance("TSTAA_PRIO").getMessage(Locale.ENGLISH));
        assertEquals("Hello Eve", I18NString.newInstance("TSTAA_HELLO", "Eve").getMessage(Locale.ENGLISH));
    }

    @Test
    public void debugModes() {
        I18NString.setDebugMode(true);
        // With debug on, a found text is wrapped in plus signs, and a missing key yields its ID
        // between minus signs instead of throwing.
        assertEquals("+Hello Eve+", I18NString.newInstance("TSTAA_HELLO", "Eve").getMessage(Locale.ENGLISH));
        assertEquals("-TSTAA_MISSING-", I18NString.newInstance("TSTAA_MISSING").getMessage(Locale.ENGLISH));
        I18NString.setDebugMode(I18NString.DEBUG_MODE__ID);
        // DEBUG_MODE__ID shows the looked-up key in braces, and the explanation key is the ID plus
        // _EXPL.
        assertEquals("{TSTAA_HELLO_EXPL}", I18NString.newInstance("TSTAA_HELLO").getMessageExplanation(Locale.ENGLISH));
        I18NString.setDebugMode(false);
        assertEquals("Hello Eve", I18NString.newInstance("TSTAA_HELLO", "Eve").getMessage(Locale.ENGLISH));
    }

    @Test
    public void localeFromName() {
        // The name is split on underscores into language, country and variant, and null or empty
        // gives the default locale.
        assertEquals(new Locale("de", "DE", "variant"), I18NString.createLocale("de_DE_variant"));
        assertEquals(Locale.GERMANY, I18NString.createLocale("de_DE"));
        assertEquals(Locale.GERMAN, I18NString.createLocale("de"));
        assertEquals(Locale.getDefault(), I18NString.createLocale(null));
        assertEquals(Locale.getDefault(), I18NString.createLocale(""));
    }

    @Test
    public void prefixMapsAreReadInOrder() throws Exception {
        // the product's map is read before the map filled at run time
        I18NString.addResourceFileToDynamicMap("TSTPM", "tst.Msgs");
        // TSTPM is mapped to tst.Msgs at run time, yet the product's map is read first and
        // supplies the text.
        assertEquals("From the product", I18NString.newInstance("TSTPM_HELLO").getMessage(Locale.ENGLISH));
        // the library's own map serves its prefix where nothing registered it at run time: a class loader
        // of its own gives I18NString fresh maps, and the library's classes but not the product's map
        URL classes = I18NString.class.getProtectionDomain().getCodeSource().getLocation();
        // With a null parent, this copy of I18NString shares no static maps with the one under
        // test.
        Class<?> fresh = new URLClassLoader(new URL[] {classes}, null).loadClass(I18NString.class.getName());
        // Reflection is needed because the fresh class is a distinct type.
        Object pattern = fresh.getConstructor(String.class, Object[].class)
                              .newInstance("INMZZ_ERROR_MSG_ID", new Object[] {"ID", "text"});
        // Expects "ID: text", the pattern the library's own map supplies for this ID.
        assertEquals("ID: text", fresh.getMethod("getMessage", Locale.class).invoke(pattern, Locale.ENGLISH));
    }

    @Test
    public void missingResourcesThrow() {
        // An unmapped prefix fails already in newInstance, while a mapped prefix with a missing
        // key fails only when the text is fetched.
        assertThrows(MissingResourceException.class, () -> I18NString.newInstance("NOMAP_TEXT"));
        assertThrows(MissingResourceException.class,
                     () -> I18NString.newInstance("TSTAA_MISSING").getMessage(Locale.ENGLISH));
    }

    @Test
    public void contextClassLoaderFindsBundleTheRegisteredLoaderLacks() {
        // The registered loader has no URLs and no parent, so tst.Context must be found through
        // another loader.
        I18NString.addResourceFileToDynamicMap("TSTCX", "tst.Context", new URLClassLoader(new URL[0], null));
        assertEquals("Found by the context class loader",
                     I18NString.newInstance("TSTCX_HELLO").getMessage(Locale.ENGLISH));
    }
}
