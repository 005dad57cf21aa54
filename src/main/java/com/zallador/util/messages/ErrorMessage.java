package com.zallador.util.messages;

import java.util.Locale;

/**
 * The ErrorMessage class manages an internationalized error message.  It wraps an I18NString built from
 * the given messageID and optional parameters, and formats the message through the error message pattern.
 * The default locale is used unless otherwise specified.
 */
public final class ErrorMessage {
    public static final String rcs_id =
        "@(#)$Id: ErrorMessage.java,v 1.1.2.2.562.1.522.3 2009/02/21 14:49:53 builder Exp $";

    private static final String INM_MESSAGES = "com.zallador.util.messages.INMMessages";
    private static final String INMZZ = "INMZZ";

    I18NString m_i18nString;

    static {
        // Registers the INMZZ prefix with this class's loader, so the wrapping pattern ID resolves
        // to the INMMessages bundle even when no INMMessageFiles mapping lists it.
        I18NString.addResourceFileToDynamicMap(INMZZ, INM_MESSAGES, ErrorMessage.class.getClassLoader());
    }

    /**
     * Create a new ErrorMessage based on the given messageID, using the
     * default locale.
     * @param messageID The internationalized message messageID.
     */
    public ErrorMessage(String messageID) {
        // The resource file is resolved here from the first five characters of messageID, so a
        // shorter ID or an unknown prefix fails at construction, not in getMessage.
        m_i18nString = I18NString.newInstance(messageID);
    }

    /**
     * Create a new ErrorMessage based on the given messageID,
     * substituting string (param1) into the message, using the default
     * locale.
     * @param messageID The messageID.
     * @param param1 String to be substituted into message.
     */
    public ErrorMessage(String messageID, String param1) {
        m_i18nString = I18NString.newInstance(messageID, param1);
    }

    /**
     * Create a new ErrorMessage based on the given messageID,
     * substituting strings (param1, param2) into the message, using the
     * default locale.
     * @param messageID The messageID.
     * @param param1 First String to be substituted into the message.
     * @param param2 Second String to be substituted into the message.
     */
    public ErrorMessage(String messageID, String param1, String param2) {
        m_i18nString = I18NString.newInstance(messageID, param1, param2);
    }

    /**
     * Create a new ErrorMessage based on the given messageID,
     * substituting strings (param1, param2, param3) into the message, using the
     * default locale.
     * @param messageID The messageID.
     * @param param1 First String to be substituted into the message.
     * @param param2 Second String to be substituted into the message.
     * @param param3 Third String to be substituted into the message.
     */
    public ErrorMessage(String messageID, String param1, String param2, String param3) {
        m_i18nString = I18NString.newInstance(messageID, param1, param2, param3);
    }

    /**
     * Create a new ErrorMessage based on the given messageID and
     * the array of Objects, using the default locale.
     * @param messageID The messageID (identifier).
     * @param params An array of Objects which will be substituted into the message.
     */
    public ErrorMessage(String messageID, Object[] params) {
        m_i18nString = I18NString.newInstance(messageID, params);
    }

    /**
     * The resource file is used as given and the prefix lookup is skipped, so this message ID
     * needs no five-character prefix.
     */
    public ErrorMessage(String resourceFileName, String messageID, Object[] params) {
        m_i18nString = I18NString.newInstanceFromResourceFile(resourceFileName, messageID, params);
    }

    /**
     * Return the international string message in the default locale.
     * @return The international string.
     */
    public String getMessage() {
        return getMessage(Locale.getDefault());
    }

    /**
     * Return the international string message in the specified locale.
     * @param lc The {@link Locale} to be used.
     * @return The international string.
     */
    public String getMessage(Locale lc) {
        // wrap the message ID and text into the error message pattern
        String messageID = m_i18nString.getMessageID();
        String message = m_i18nString.getMessage(lc);

        // The inner message is fully formatted first and then passed with its ID as arguments 0
        // and 1 to the wrapping pattern, so braces or quotes in the inner text are inserted as
        // they are and not read as pattern syntax.
        return new I18NString(errorMessageID, messageID, message).getMessage(lc);
    }

    /**
     * Return the international string message explanation in the default locale.
     * @return The international string explanation.
     */
    public String getMessageExplanation() {
        // Explanation and action text come back without the wrapping pattern, unlike getMessage.
        return m_i18nString.getMessageExplanation();
    }

    /**
     * Return the international string message explanation in the specified locale.
     * @param lc The Locale to be used.
     * @return The international string explanation.
     */
    public String getMessageExplanation(Locale lc) {
        return m_i18nString.getMessageExplanation(lc);
    }

    /**
     * Return the international string message action in the default locale.
     * @return The international string action.
     */
    public String getMessageAction() {
        return m_i18nString.getMessageAction();
    }

    /**
     * Return the international string message action in the specified locale.
     * @param lc The Locale to be used.
     * @return The international string action.
     */
    public String getMessageAction(Locale lc) {
        return m_i18nString.getMessageAction(lc);
    }

    /**
     * Its first five characters, INMZZ, are the prefix that the static block registers.
     */
    private String errorMessageID = "INMZZ_ERROR_MSG_ID";
    
}
