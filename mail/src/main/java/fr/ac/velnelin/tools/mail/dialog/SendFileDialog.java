/*
 * Shows a resizable dialog that collects a sender, recipient, subject, body and attachment name,
 * then sends an email with that attachment over SMTP using settings from the mail preference
 * store. Pressing Send runs okPressed, which checks the required fields and creates an empty file
 * named after the entry and the save format in a new temporary folder. It then copies the entries
 * into fields, since sendFile reads only those and not the widgets. getFile returns the file's
 * path, which stays null until that step succeeds. sendFile works only after it: it builds the
 * message, attaches the file, and deletes the file and its folder once it finishes.
 */
package fr.ac.velnelin.tools.mail.dialog;

import fr.ac.velnelin.tools.mail.Messages;
import fr.ac.velnelin.tools.mail.preference.MailPreference;
import fr.ac.velnelin.tools.mail.preference.MailPreferenceKey;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.activation.MimetypesFileTypeMap;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog allowing to send a file via email.
 */
public class SendFileDialog extends Dialog {

    /** Logger. */
    private static final Logger log = LoggerFactory.getLogger(SendFileDialog.class);
    
    /**
     * The format in which the file is saved.
     */
	private String saveFormat;
	
	/**
	 * Toolkit used to create the edit fields.
	 */
	private FormToolkit toolkit;
	
	/**
	 * Sender email address label.
	 */
	private Label fromLabel;
	
	/**
     * Sender email address edit field.
     */
	private Text fromText;

	/**
     * Recipient email address label.
     */
	private Label toLabel;
	
	/**
     * Recipient email address edit field.
     */
	private Text toText;
	
	/**
     * Mail subject edit field.
     */
	private Text subjectText;
	
	/**
     * Mail body edit field.
     */
	private Text messageText;
	
	/**
     * File name label.
     */
	private Label fileLabel;
	
	/**
     * File name edit field.
     */
	private Text fileText;
	
	/**
	 * Default color to use on label.
	 */
	private Color defaultColor;

	/**
	 * Error message color to use on label.
	 */
	private Color errorColor;

	/**
     * Entered email sender address.
     */
	private String from;
	
	/**
     * Entered email recipient adress.
     */
	private String to;
	
	/**
     * Entered mail subject.
     */
	private String subject;
	
	/**
     * Entered mail message.
     */
	private String message;

	/**
     * Attached file path.
     */
	private Path attachFile;

	
	/**
	 * Instantiates a {@link SendFileDialog}.
	 * 
	 * @param parentShell
	 *            The parent shell
	 * @param saveFormat
	 *            The format in which the file is saved
	 */
	public SendFileDialog(final Shell parentShell, final String saveFormat) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		// The format is shown after a dot beside the name field and appended to the attachment
		// name, so "csv" turns "report" into "report.csv".
		this.saveFormat = saveFormat;
	}

	
	/**
	 * Cancel is created first and Send is the default button; Send uses OK_ID, so pressing it or
	 * Enter runs okPressed.
	 */
	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
       createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL,false);
	   createButton(parent, IDialogConstants.OK_ID, Messages.SendFileDialog_BUTTON_SEND,	true);
	}

	
	@Override
	protected Control createContents(Composite parent) {
		// The title and the fixed 800 by 600 size are applied once the shell's contents exist.
		final Control contents = super.createContents(parent);

		final Shell shell = this.getShell();
		shell.setText(Messages.SendFileDialog_TITLE);
		shell.setSize(800, 600);

		return contents;
	}

	
	@Override
	protected Control createDialogArea(final Composite parent) {
		final Composite mainComposite = (Composite) super.createDialogArea(parent);
		
		// The inherited dialog area already uses a GridLayout; its margins and spacing are zeroed
		// so the sections and separators below run edge to edge.
		final GridLayout mainCompositeLayout = (GridLayout) mainComposite.getLayout();
		mainCompositeLayout.marginHeight = 0;
		mainCompositeLayout.marginWidth = 0;
		mainCompositeLayout.verticalSpacing = 0;
		mainCompositeLayout.horizontalSpacing = 0;
		mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// The toolkit creates the bordered text fields and is disposed in close.
		this.toolkit = new FormToolkit(mainComposite.getDisplay());

		Composite bodyComposite = new Composite(mainComposite, SWT.NONE);
		bodyComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Two columns: each label on the left, its field filling the rest of the row.
		GridLayout bodyLayout = new GridLayout(2, false);
		bodyLayout.verticalSpacing = 10;
		bodyLayout.horizontalSpacing = 10;
		bodyComposite.setLayout(bodyLayout);

		// Sender
		this.fromLabel = new Label(bodyComposite, SWT.NONE);
		this.fromLabel.setText(Messages.SendFileDialog_FROM);
		// The sender is prefilled from the stored default sender, which is empty unless a user set
		// it.
		this.fromText = toolkit.createText(bodyComposite, MailPreference.getPreferenceStore().getString(
				MailPreferenceKey.MAIL_SMTP_FROM_KEY), SWT.BORDER);
		this.fromText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Recipient
		this.toLabel = new Label(bodyComposite, SWT.NONE);
		this.toLabel.setText(Messages.SendFileDialog_TO);
		this.toText = toolkit.createText(bodyComposite, "", SWT.BORDER);
		this.toText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		GridData separatorData = new GridData(GridData.FILL_HORIZONTAL);
		// Spanning both columns makes the separator cross the whole row rather than one cell.
		separatorData.horizontalSpan = 2;
		toolkit.createLabel(bodyComposite, "", SWT.HORIZONTAL | SWT.SEPARATOR)
				.setLayoutData(separatorData);

		// Subject
		new Label(bodyComposite, SWT.NONE).setText(Messages.SendFileDialog_SUBJECT);
		this.subjectText = toolkit.createText(bodyComposite, "",	SWT.BORDER);
		this.subjectText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Message.
		new Label(mainComposite, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// This field alone grabs extra space both ways, so it takes up whatever the dialog gains
		// when resized.
		this.messageText = new Text(mainComposite, SWT.MULTI | SWT.V_SCROLL);
		this.messageText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// File.
		new Label(mainComposite, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Composite fileComposite = new Composite(mainComposite, SWT.NONE);
		fileComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Three columns: label, name field, and a fixed label showing the extension.
		GridLayout fileLayout = new GridLayout(3, false);
		fileLayout.verticalSpacing = 10;
		fileLayout.horizontalSpacing = 10;
		fileComposite.setLayout(fileLayout);
		
		this.fileLabel = new Label(fileComposite, SWT.NONE);
		this.fileLabel.setText(Messages.SendFileDialog_ATTACHMENT);
		// The suggested name is entered without extension; okPressed adds the extension itself.
		this.fileText = toolkit.createText(fileComposite, "document_1", SWT.BORDER);
		this.fileText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		new Label(fileComposite, SWT.NONE).setText("." + this.saveFormat);
		
		new Label(mainComposite, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Init default color.
		this.defaultColor = this.toLabel.getForeground();
		// The red system color marks missing fields; if fetching it throws, errors use the normal
		// color, so nothing stands out.
		try {
            this.errorColor = Display.getDefault().getSystemColor(SWT.COLOR_RED);
        } catch (Exception e) {
            this.errorColor = this.defaultColor;
        }

		return mainComposite;
	}

	/**
	 * Every required field is checked before returning, so all empty ones turn red at once and
	 * fields filled since the last attempt turn back to normal; subject and body may stay empty.
	 */
	@Override
	protected void okPressed() {
		boolean complete = true;
		if (this.fromText.getText().trim().isEmpty()) {
			complete = false;
			this.fromLabel.setForeground(this.errorColor);
		} else {
			this.fromLabel.setForeground(this.defaultColor);
		}
		if (this.toText.getText().trim().isEmpty()) {
			complete = false;
			this.toLabel.setForeground(this.errorColor);
		} else {
			this.toLabel.setForeground(this.defaultColor);
		}
		if (this.fileText.getText().trim().isEmpty()) {
			complete = false;
			this.fileLabel.setForeground(this.errorColor);
		} else {
			this.fileLabel.setForeground(this.defaultColor);
		}
		// Returning without super.okPressed keeps the dialog open for corrections.
		if (!complete) {
			return;
		}
		
		try {
			// the attachment keeps the entered name, in a folder of its own
			final Path folder = Files.createTempDirectory("mail");
			// With saveFormat "csv", the entry "report" resolves to the new folder's report.csv.
			final Path file = folder.resolve(this.fileText.getText().trim() + "." + this.saveFormat);
			// Rejects any name whose file would not sit directly in the new folder, e.g. "a/b" has
			// parent folder/a; the empty folder is removed first and the failure runs the catch
			// below.
			if (!folder.equals(file.getParent())) {
				Files.delete(folder);
				throw new IOException("Invalid attachment name <" + this.fileText.getText().trim() + ">");
			}
			// The folder is new and empty, so the file name is free; the file is created empty.
			this.attachFile = Files.createFile(file);
		} catch (IOException e) {
			// On failure the attachment label turns red and the dialog stays open.
			log.warn("Failed to create temp file", e);
			this.fileLabel.setForeground(this.errorColor);
			return;
		}
		// Sender and recipient are trimmed like their checks above; subject and body are kept
		// exactly as typed.
		this.from = this.fromText.getText().trim();
		this.to = this.toText.getText().trim();
		this.subject = this.subjectText.getText();
		this.message = this.messageText.getText();

		// Sets the OK return code and closes the dialog.
		super.okPressed();
	}

	@Override
	public boolean close() {
		// The toolkit is disposed only if the shell really closed and createDialogArea had created
		// it.
		final boolean closed = super.close();
		if (closed && this.toolkit != null) {
			// release the toolkit's colors
			this.toolkit.dispose();
		}
		return closed;
	}

	/**
	 * Return the attached file.
	 * @return The attached file; null if no file.
	 */
	public Path getFile() {
	    // Null until okPressed succeeds.
	    return this.attachFile;
	}
	
	/**
	 * Send the file.
	 * 
	 * @return True if the file has been sent.
	 */
	public boolean sendFile() {
	    // Returns false without contacting any server if okPressed never created the file or it no
	    // longer exists, which includes any call after an earlier sendFile.
	    if (this.attachFile == null || Files.notExists(this.attachFile)) {
	        return false;
	    }
	    
	    IPreferenceStore pref = MailPreference.getPreferenceStore();

        // Initialize properties
        Properties props = new Properties();
        // The preference keys are also JavaMail session property names, so host, port and user
        // pass straight through.
        props.put(MailPreferenceKey.MAIL_SMTP_HOST_KEY, pref.getString(MailPreferenceKey.MAIL_SMTP_HOST_KEY));
        props.put(MailPreferenceKey.MAIL_SMTP_PORT_KEY, pref.getString(MailPreferenceKey.MAIL_SMTP_PORT_KEY));
        props.put(MailPreferenceKey.MAIL_SMTP_USER_KEY, pref.getString(MailPreferenceKey.MAIL_SMTP_USER_KEY));
        // Authentication is enabled only for the exact value "yes"; anything else, including the
        // "no" default, leaves mail.smtp.auth unset.
        if (MailPreferenceKey.MAIL_SMTP_AUTH_VALUE_YES.equals(pref.getString(MailPreferenceKey.MAIL_SMTP_AUTH_KEY))) {
            props.put(MailPreferenceKey.MAIL_SMTP_AUTH_KEY, "true");
        }
        if (MailPreferenceKey.MAIL_SMTP_STARTTLS_VALUE_YES.equals(pref.getString(MailPreferenceKey.MAIL_SMTP_STARTTLS_KEY))) {
            // The suffix forms mail.smtp.starttls.enable, the property JavaMail reads; the bare
            // stored key is never passed.
            props.put(MailPreferenceKey.MAIL_SMTP_STARTTLS_KEY + ".enable", "true");
        }
        props.put("mail.smtp.debug", "false");
        
        // In OSGi, javax.activation finds the content handlers of javax.mail through the context class loader
        final ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        // The previous loader is restored in the outer finally, whether sending succeeds or fails.
        Thread.currentThread().setContextClassLoader(Session.class.getClassLoader());
        try {
            // Send.
            final Session session = Session.getInstance(props, null);
            session.setDebug(false);

            final MimeMessage mimeMessage = new MimeMessage(session);
            mimeMessage.setSubject(this.subject);
            mimeMessage.setFrom(new InternetAddress(this.from));
            mimeMessage.addRecipient(Message.RecipientType.TO, new InternetAddress(this.to));

            final MimeBodyPart messageBodyPart = new MimeBodyPart();
            // The plain-text body is the first part and the file the second.
            messageBodyPart.setContent(this.message, "text/plain");
            final MimeBodyPart attachmentBodyPart = new MimeBodyPart();
            final File file = this.attachFile.toFile();
            attachmentBodyPart.attachFile(file);
            // The Content-Type header is replaced by the type MimetypesFileTypeMap gives for the
            // file name, so the extension added in okPressed decides it.
            attachmentBodyPart.setHeader("Content-Type", new MimetypesFileTypeMap().getContentType(file));
            
            final Multipart multipart = new MimeMultipart();
            multipart.addBodyPart(messageBodyPart);
            multipart.addBodyPart(attachmentBodyPart);

            mimeMessage.setContent(multipart);

            final Transport transport = session.getTransport("smtp");
            try {
                // Host, user and password come from the preferences here; the port is read from
                // the session properties.
                transport.connect(pref.getString(MailPreferenceKey.MAIL_SMTP_HOST_KEY),
                        pref.getString(MailPreferenceKey.MAIL_SMTP_USER_KEY),
                        pref.getString(MailPreferenceKey.MAIL_SMTP_PASSWORD_KEY));
                transport.sendMessage(mimeMessage, mimeMessage.getAllRecipients());
            } finally {
                // Closing in finally ends the connection even when sendMessage throws.
                transport.close();
            }
        } catch (Exception e) {
            // Any failure, from parsing an address to the SMTP exchange, is logged and reported as
            // false.
            log.warn("Failed to send email", e);
            return false;
        } finally {
            // This cleanup runs after every attempt past the early return, sent or not.
            Thread.currentThread().setContextClassLoader(contextClassLoader);
            try {
                Files.deleteIfExists(this.attachFile);
                // The folder can go only after the file, since a directory must be empty to be
                // deleted.
                Files.deleteIfExists(this.attachFile.getParent());
            } catch (IOException e) {
                log.warn("Failed to delete file", e);
            }
        }

	    // Reached only when sendMessage returned without an exception.
	    return true;
	}
}
