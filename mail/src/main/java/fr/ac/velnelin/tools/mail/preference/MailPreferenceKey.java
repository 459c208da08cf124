package fr.ac.velnelin.tools.mail.preference;

/**
 * Class defining preference keys for mail.
 */
public class MailPreferenceKey {

	/**
	 * key for default email sender.
	 */
	public static final String MAIL_SMTP_FROM_KEY = "mail.smtp.from";

	/**
     * key for smtp host.
     */
    public static final String MAIL_SMTP_HOST_KEY = "mail.smtp.host";
    
    /**
     * key for smtp port.
     */
    public static final String MAIL_SMTP_PORT_KEY = "mail.smtp.port";
    
    /**
     * key for smtp user.
     */
    public static final String MAIL_SMTP_USER_KEY = "mail.smtp.user";

    /**
     * key for smtp password.
     */
    public static final String MAIL_SMTP_PASSWORD_KEY = "mail.smtp.pwd";

    /**
     * key for smtp authentication.
     */
    public static final String MAIL_SMTP_AUTH_KEY = "mail.smtp.auth";

    /**
     * Value of authentication is yes.
     */
    public static final String MAIL_SMTP_AUTH_VALUE_YES = "yes";

    /**
     * Value of authentication is no.
     */
    public static final String MAIL_SMTP_AUTH_VALUE_NO = "no";
    
    /**
     * key for smtp STARTTLS.
     */
    public static final String MAIL_SMTP_STARTTLS_KEY = "mail.smtp.starttls";

    /**
     * Value of STARTTLS is yes.
     */
    public static final String MAIL_SMTP_STARTTLS_VALUE_YES = "yes";

    /**
     * Value of STARTTLS is no.
     */
    public static final String MAIL_SMTP_STARTTLS_VALUE_NO = "no";
}
