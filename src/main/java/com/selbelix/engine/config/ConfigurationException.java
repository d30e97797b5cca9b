/*
 * Checked exception that carries an ErrorType and an optional detail object next to the message.
 * ConfigurationUpdater raises ConfErrorAppDisabled with the disabled message as text. It raises
 * ConfErrorNeedToUpdateCodebase with the update URL as text and a Boolean detail that is true when
 * the app update may be ignored.
 */
package com.selbelix.engine.config;

public class ConfigurationException extends Exception {
    public enum ErrorType {
        ConfErrorMalformedPlist,
        ConfErrorMalformedConfFile,
        ConfErrorNeedToUpdateCodebase,
        ConfErrorConfFileWrite,
        ConfErrorConfResourceWrite,
        ConfErrorWebConnectivity,
        ConfErrorAppDisabled,
    }

    private ErrorType errorType;

    /**
     * an object detail for the error, dependent on the errorType
     */
    private Object detail;

    /**
     * With this constructor detail stays null, so getDetail callers must handle null.
     */
    public ConfigurationException(ErrorType errorType, String message) {
        super(message);
        this.errorType = errorType;
    }

    public ConfigurationException(ErrorType errorType, String message, Object detail) {
        super(message);
        this.errorType = errorType;
        this.detail = detail;
    }

    public ErrorType getErrorType() {
        return this.errorType;
    }

    public Object getDetail() {
        return this.detail;
    }
}
