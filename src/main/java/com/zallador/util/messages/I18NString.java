/*
 * Resolves a message ID to localized text from property resource bundles. The public constructors
 * take the first five characters of the ID as a prefix and look it up in the property files listed
 * in s_propertyFile, in order, falling back to the prefix map filled by
 * addResourceFileToDynamicMap; the bundle name found is kept in m_resourceFile. The getMessage,
 * getMessageExplanation and getMessageAction families then choose a class loader, search the
 * prioritized bundles before the message's own bundle, and apply MessageFormat when parameters
 * were given. The static debug mode, shared by every instance, changes what these lookups return,
 * and both registries are static state shared by all instances.
 */
package com.zallador.util.messages;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The I18NString class manages an internationalized message.  Given an internationalized messageID and an optional
 * collection of parameters, the I18NString class will retrieve the message from the resource bundle.  The
 * default locale is used unless otherwise specified.
 */
public final class I18NString {

    public static final String rcs_id =
        "@(#)$Id: I18NString.java,v 1.1.2.6.38.5.70.6 2009/02/16 08:03:53 builder Exp $";

    /**
     * Maps a bundle name to the loader used to load it; every lookup searches these bundles before
     * the message's own bundle, and since ConcurrentHashMap iteration has no defined order, the
     * order among several prioritized bundles is not defined either.
     */
    private static ConcurrentHashMap<String, ClassLoader>
        prioritizedResourceFileToClassLoaderMap = new ConcurrentHashMap<String, ClassLoader>();

    public static final int DEBUG_MODE__DEFAULT = 0;
    public static final int DEBUG_MODE__TEST = 1;
    public static final int DEBUG_MODE__ID = 2;
    /**
     * Static and shared by all instances, so changing it alters the output of every later lookup.
     */
    private static int debugMode = DEBUG_MODE__DEFAULT;

    private String m_messageID;
    /**
     * The five-character prefix used as the key in the property files; only the public
     * constructors set it, and an ID shorter than five characters makes substring throw
     * StringIndexOutOfBoundsException.
     */
    private String m_resourceID;
    private Object[] m_parameters = null;
    /**
     * Holds the property file being searched while getResourceFile runs, then holds the resolved
     * message bundle name assigned by the constructor.
     */
    private String m_resourceFile = s_propertyFile[0];
    /**
     * Index into s_propertyFile of the property file being searched; nextResourceFile resets it to
     * 0 once every file has been tried.
     */
    private int m_propertyFileIndex = 0;

    // property files mapping message prefixes to resource files, searched in order
    private static String[] s_propertyFile = {
                                                "com.zallador.centrasite.commons.messages.INMMessageFiles",
                                                "com.zallador.util.messages.INMMessageFiles"};

    /**
     * Readers use this reference without locking; writers replace the whole object instead of
     * changing its maps, so a reader sees either the old snapshot or the new one complete.
     */
    private static volatile ResourceMaps s_resourceMaps = new ResourceMaps();
    /**
     * Serializes writers of both registries.
     */
    private static Object s_shadowLock = new Object();

    private static class ResourceMaps {
        private Map<String, String> m_prefixToResourceFileMap = new HashMap<String, String>();
        private Map<String, ClassLoader> m_resourceFileToClassLoaderMap = new HashMap<String, ClassLoader>();
    }

    /**
     * Resolves the bundle eagerly, so an unknown prefix throws MissingResourceException here
     * rather than at getMessage time.
     */
    public I18NString(String messageID) {
        m_messageID = messageID;
        m_resourceID = messageID.substring(0, 5);
        m_resourceFile = this.getResourceFile();
    }

    public static I18NString newInstance(String messageID) {
        return new I18NString(messageID);
    }

    /**
     * Skips prefix resolution entirely, leaving m_resourceID null.
     */
    private I18NString(String resourceFileName, String messageID) {
        m_messageID = messageID;
        m_resourceFile = resourceFileName;
    }

    public static I18NString newInstanceFromResourceFile(String resourceFileName, String messageID) {
        return new I18NString(resourceFileName, messageID);
    }

    /**
     * An Object[] passed as the varargs argument becomes the parameter array directly; an explicit
     * null array leaves the message unformatted.
     */
    public I18NString(String messageID, Object ... params) {
        m_messageID = messageID;
        m_parameters = params;
        m_resourceID = messageID.substring(0, 5);
        m_resourceFile = this.getResourceFile();

    }

    public static I18NString newInstance(String messageID, Object ... params) {
        return new I18NString(messageID, params);
    }

    private I18NString(String resourceFileName, String messageID, Object ... params) {
        m_messageID = messageID;
        m_parameters = params;
        m_resourceFile = resourceFileName;
    }

    public static I18NString newInstanceFromResourceFile(String resourceFileName,
                                                         String messageID, Object ... params) {
        return new I18NString(resourceFileName, messageID, params);
    }

    public String getMessage() {
        return this.getMessage(Locale.getDefault());
    }

    public String getMessage(Locale lc) {
        return this.getMessage(m_resourceFile, lc);
    }

    /**
     * Uses the loader registered for this bundle, or this class's loader when none is registered;
     * on a MissingResourceException it retries once with the thread's context loader, and rethrows
     * the first exception only when that loader is null.
     */
    public String getMessage(String resourceFile, Locale lc) {
        ClassLoader cl = s_resourceMaps.m_resourceFileToClassLoaderMap.get(resourceFile);
        if(cl == null) {
            cl = getClass().getClassLoader();
        }
        try {
            return this.getMessage(resourceFile, lc, cl);
        }
        catch(MissingResourceException mre) {
            cl = Thread.currentThread().getContextClassLoader();
            if(cl != null) {
                return this.getMessage(resourceFile, lc, cl);
            }
            throw mre;    
        }
    }

    private String getMessage(String resourceFile, Locale lc, ClassLoader cl) {
        
        //1.Preference: Search in prioritized resource files
        //2.Preference: Search in the given resource file
        return getMessage(resourceFile, lc, cl, m_messageID);
    }

    /**
     * With ID mode set, it returns the key in braces before touching any bundle, for example
     * "{ABCDE001}", so this path never throws.
     */
    private String getMessage(String resourceFile, Locale lc, ClassLoader cl, String messageID) {
        
        String message = null;
        StringBuilder result = new StringBuilder();
        
        if(debugMode == DEBUG_MODE__ID) {
            result.append('{');
            result.append(messageID);
            result.append('}');
            return result.toString();
        }

        //Search in prioritized resource files
        Iterator<Map.Entry<String, ClassLoader>> ite = prioritizedResourceFileToClassLoaderMap.entrySet().iterator();
        while(ite.hasNext()) {
            Map.Entry<String, ClassLoader> entry = ite.next();
            String bundle = entry.getKey();
            ClassLoader loader = entry.getValue();
            try {
                ResourceBundle rb = ResourceBundle.getBundle(bundle, lc, loader,
                                           ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES)
                );
                message = rb.getString(messageID);
                // The first bundle that holds the key ends the search, so a prioritized bundle
                // overrides the message's own bundle.
                if(message != null) {
                    break;
                }
            }
            catch(MissingResourceException e) {
                continue;
            }
        }

        //Search in the given resource file
        try {
            // The loader passed in applies only to this bundle, and it is consulted only when no
            // prioritized bundle had the key.
            if(message == null) {
                ResourceBundle rb = ResourceBundle.getBundle(resourceFile, lc, cl,
                                           ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES)
                );
                message = rb.getString(messageID);
            }
                
            // Placeholders are filled using lc, so "File {0} not found" with parameter "a.txt"
            // gives "File a.txt not found"; without parameters the text is appended raw, so
            // MessageFormat quoting with apostrophes is not applied.
            if(m_parameters != null) {
                MessageFormat formatter = new MessageFormat(message, lc);
                result.append(formatter.format(m_parameters));
            }
            else {
                result.append(message);
            }
            // Test mode marks found text with plus signs, for example "+File a.txt not found+".
            if(debugMode == DEBUG_MODE__TEST) {
                result.insert(0, '+');
                result.append('+');
            }
        }
        /* Trap and recover from missing resource messages in test mode. */
        catch(MissingResourceException mre) {
            // A missing key in test mode yields "-ABCDE001-" instead of an exception, so the
            // context-loader retry in the callers never runs in this mode.
            if(debugMode == DEBUG_MODE__TEST) {
                result.append('-');
                result.append(messageID);
                result.append('-');
            }
            else {
                throw mre;
            }
        }

        return result.toString();
    }

    public String getMessageExplanation() {
        return this.getMessageExplanation(Locale.getDefault());
    }

    public String getMessageExplanation(Locale lc) {
        return this.getMessageExplanation(m_resourceFile, lc);
    }

    public String getMessageExplanation(String resourceFile, Locale lc) {
        ClassLoader cl = s_resourceMaps.m_resourceFileToClassLoaderMap.get(resourceFile);
        if(cl == null) {
            cl = getClass().getClassLoader();
        }
        try {
            return this.getMessageExplanation(resourceFile, lc, cl);
        }
        catch(MissingResourceException mre) {
            cl = Thread.currentThread().getContextClassLoader();
            if(cl != null) {
                return this.getMessageExplanation(resourceFile, lc, cl);
            }
            throw mre;    
        }
    }

    /**
     * Looks up the key ID plus "_EXPL" through the same path as the message text, so this
     * instance's parameters are applied to the explanation too.
     */
    public String getMessageExplanation(String resourceFile, Locale lc, ClassLoader cl) {
        return this.getMessage(resourceFile, lc, cl, this.getMessageExplanationID());
    }

    public String getMessageAction() {
        return this.getMessageAction(Locale.getDefault());
    }

    public String getMessageAction(Locale lc) {
        return this.getMessageAction(m_resourceFile, lc);
    }

    public String getMessageAction(String resourceFile, Locale lc) {
        ClassLoader cl = s_resourceMaps.m_resourceFileToClassLoaderMap.get(resourceFile);
        if(cl == null) {
            cl = getClass().getClassLoader();
        }
        try {
            return this.getMessageAction(resourceFile, lc, cl);
        }
        catch(MissingResourceException mre) {
            cl = Thread.currentThread().getContextClassLoader();
            if(cl != null) {
                return this.getMessageAction(resourceFile, lc, cl);
            }
            throw mre;    
        }
    }

    /**
     * Same as the explanation lookup, but with the key ID plus "_ACTION".
     */
    public String getMessageAction(String resourceFile, Locale lc, ClassLoader cl) {
        return this.getMessage(resourceFile, lc, cl, this.getMessageActionID());
    }
        
    public String getMessageID() {
        return m_messageID;
    }

    private static final String EXPLANATION_SUFFIX = "_EXPL";

    /**
     * For example "ABCDE001" becomes "ABCDE001_EXPL".
     */
    String getMessageExplanationID() {
        return m_messageID + EXPLANATION_SUFFIX;
    }

    private static final String ACTION_SUFFIX = "_ACTION";

    String getMessageActionID() {
        return m_messageID + ACTION_SUFFIX;
    }

    /**
     * Only the key changes; the prefix and resolved bundle are not recomputed, so the new ID must
     * live in the same bundle.
     */
    public void setMessageID(String messageID) {
        m_messageID = messageID;
    }

    public String getResourceFile() {
        return this.getResourceFile(Locale.getDefault());
    }

    /**
     * Looks up the prefix in the current property file, loaded through the caller's class loader;
     * a missing file or key moves to the next property file and recurses, and after the last one
     * it asks the dynamic map, rethrowing the last exception if that also has no entry. For
     * example, if neither property file maps "INMZZ", the map entry registered by ErrorMessage's
     * static block supplies "com.zallador.util.messages.INMMessages".
     */
    public String getResourceFile(Locale lc) {
        String resourceFile = null;
        try {
            ResourceBundle rb = ResourceBundle.getBundle(m_resourceFile, lc,
                                           ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES)
                );
            resourceFile = rb.getString(m_resourceID);
        }        
        catch (MissingResourceException mre) {
            if(this.nextResourceFile()) {
                return this.getResourceFile(lc);
            }
            else {
                resourceFile = getResourceFileFromDynamicMap(m_resourceID);
                if (resourceFile == null) {
                    throw mre;
                }
            }
        }
        return resourceFile;
    }

    /**
     * Returns false once past the last file and resets the index, leaving m_resourceFile on the
     * last property file tried.
     */
    private boolean nextResourceFile() {
        if(++m_propertyFileIndex < s_propertyFile.length) {
            m_resourceFile = s_propertyFile[m_propertyFileIndex];
            return true;
        }
        m_propertyFileIndex = 0;
        return false;
    }

    private static String getResourceFileFromDynamicMap(String messagePrefix) {
        return s_resourceMaps.m_prefixToResourceFileMap.get(messagePrefix);
    }

    public static void addResourceFileToDynamicMap(String messagePrefix, String resourceFile) {
        addResourceFileToDynamicMap(messagePrefix, resourceFile, null);
    }

    /**
     * Copies the current snapshot into a fresh ResourceMaps while holding the lock, adds the
     * entry, and publishes it with one volatile write so readers never see a map being filled. A
     * repeated prefix replaces its earlier file, and a null loader keeps any loader already
     * registered for that file.
     */
    public static void addResourceFileToDynamicMap(String messagePrefix, String resourceFile, ClassLoader cl) {

        //copy on write
        final ResourceMaps resourceMaps = new ResourceMaps();

        synchronized(s_shadowLock) {
            Set<Map.Entry<String, String>> prefixSet = s_resourceMaps.m_prefixToResourceFileMap.entrySet();
            for( Map.Entry<String, String> entry: prefixSet) {
                resourceMaps.m_prefixToResourceFileMap.put(entry.getKey(), entry.getValue());
            }
            Set<Map.Entry<String, ClassLoader>> resourceFileSet = s_resourceMaps.m_resourceFileToClassLoaderMap.entrySet();
            for( Map.Entry<String, ClassLoader> entry: resourceFileSet) {
                resourceMaps.m_resourceFileToClassLoaderMap.put(entry.getKey(), entry.getValue());
            }
            resourceMaps.m_prefixToResourceFileMap.put(messagePrefix, resourceFile);
            if(cl != null) {
                resourceMaps.m_resourceFileToClassLoaderMap.put(resourceFile, cl);
            }
        }
        s_resourceMaps = resourceMaps;
    }

    /**
     * A null file or loader is ignored; registering the same file again replaces its loader.
     */
    public static void addPrioritizedResourceFile(String resourceFile, ClassLoader cl) {
        synchronized(s_shadowLock) {
            if(resourceFile != null && cl != null) {
                prioritizedResourceFileToClassLoaderMap.put(resourceFile, cl);
            }
        }
    }

    /**
     * Splits on underscores into language, country and variant: "en_US_POSIX" gives Locale("en",
     * "US", "POSIX") and "de" gives Locale("de"). StringTokenizer skips empty tokens, so "en__X"
     * gives country "X", a string of only underscores gives the default locale, and tokens beyond
     * the third are ignored.
     */
    public static Locale createLocale(String localeName) {
        Locale locale = Locale.getDefault();
        if(localeName != null && localeName.length() != 0) {
            StringTokenizer st = new StringTokenizer(localeName, "_");
            if (st.hasMoreTokens()) {
                String language, country, variant;
                language = st.nextToken();
                if(st.hasMoreTokens()) {
                    country = st.nextToken();
                    if (st.hasMoreTokens()) {
                        variant = st.nextToken();
                        locale = new Locale(language, country, variant);
                    }
                    else {
                        locale = new Locale(language, country);
                    }
                }
                else {
                    locale = new Locale(language);
                }
            }
            return locale;
        }
        return locale;
    }

    /**
     * true selects test mode and false the default; only the int overload can select ID mode.
     */
    public static void setDebugMode(boolean value) {
        if(value) {
            debugMode = DEBUG_MODE__TEST;
        }
        else {
            debugMode = DEBUG_MODE__DEFAULT;
        }
    }

    /**
     * getMessage checks only for the ID and test constants, so any other value behaves like the
     * default mode.
     */
    public static void setDebugMode(int value) {
        debugMode = value;
    }

}
