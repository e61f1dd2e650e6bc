/*
 * Holds fixed string constants for web-service message security settings as public static final
 * fields, so other code can refer to them by name without creating an instance.
 */
package org.eclipse.ebpm.connectors.http.util;

public class WSSecurityConstants {
    public final static String SIGNATURE = "Signature";
    public final static String ENCRYPT = "Encrypt";
    public final static String TIMESTAMP = "Timestamp";
    /**
     * These values start lowercase, unlike the three above, and string comparison is
     * case-sensitive, so matching code must use the exact spelling.
     */
    public final static String USER = "user";
    public final static String PW_CALLBACK_CLASS = "passwordCallbackClass";
    public final static String ENCRYPTION_USER = "encryptionUser";
    public final static String SIG_PROP_FILE = "signaturePropFile";
    public final static String DEC_PROP_FILE = "decryptionPropFile";
    public final static String SIG_KEY_ID = "signatureKeyIdentifier";
    public final static String ENC_PROP_FILE = "encryptionPropFile";
    public final static String ENC_KEY_ID = "encryptionKeyIdentifier";
}
