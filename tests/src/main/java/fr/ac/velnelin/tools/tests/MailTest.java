/*
 * Drives the mail dialog and its preference store end to end against an in-process SMTP server
 * (SmtpServer) listening on loopback. Each test gets a new server, and the shared preference store
 * is pointed at its address and port first. The tests fill the dialog's fields, press its buttons
 * by label and read the results. These are the dialog's return code, its file, label colours,
 * whether the shell is disposed, and the raw SMTP traffic that the server kept in messages and
 * commands. The static helpers widgets and click are also reused by ScannerTest.
 */
package fr.ac.velnelin.tools.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ac.velnelin.tools.mail.dialog.SendFileDialog;
import fr.ac.velnelin.tools.mail.preference.MailPreference;
import fr.ac.velnelin.tools.mail.preference.MailPreferenceKey;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The mail plug-in's jobs, through its classes as the host starts them, against an SMTP server on loopback.
 */
public class MailTest {

	private final IPreferenceStore store = MailPreference.getPreferenceStore();

	private SmtpServer server;

	@BeforeEach
	public void pointThePreferencesAtTheServer() throws Exception {
		// A new server is made for each test, so server.messages and server.commands hold only
		// this test's traffic.
		server = new SmtpServer();
		// Host and port come from the server's bound socket, so the dialog sends to whatever
		// loopback port the server opened, and the port is stored as a decimal string.
		store.setValue(MailPreferenceKey.MAIL_SMTP_HOST_KEY, server.socket.getInetAddress().getHostAddress());
		store.setValue(MailPreferenceKey.MAIL_SMTP_PORT_KEY, Integer.toString(server.socket.getLocalPort()));
		store.setValue(MailPreferenceKey.MAIL_SMTP_FROM_KEY, "secretariat@velnelin.fr");
		store.setValue(MailPreferenceKey.MAIL_SMTP_USER_KEY, "secretariat");
		store.setValue(MailPreferenceKey.MAIL_SMTP_PASSWORD_KEY, "motdepasse");
		// Authentication is reset to its default each time, because the auth test sets it to yes
		// and the store outlives that test.
		store.setToDefault(MailPreferenceKey.MAIL_SMTP_AUTH_KEY);
	}

	@AfterEach
	public void stopTheServer() throws Exception {
		server.close();
	}

	/**
	 * Walks the tree depth first, adding a control before its children, so list indexes follow the
	 * order in which widgets were created; the same list is filled and returned through every
	 * recursive call.
	 */
	static <T> List<T> widgets(Control control, Class<T> type, List<T> found) {
		if (type.isInstance(control))
			found.add(type.cast(control));
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				widgets(child, type, found);
		return found;
	}

	/**
	 * Fires Selection on the first button whose text equals the given text; if no button matches,
	 * it does nothing and reports no error.
	 */
	static void click(Control shell, String text) {
		for (Button button : widgets(shell, Button.class, new ArrayList<>()))
			if (text.equals(button.getText())) {
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
	}

	/** Opens the dialog and fills To, Subject, message and name (From comes from the preferences). */
	static SendFileDialog open(String to) {
		// No parent shell; the second argument is the extension that the saved file gets, so the
		// name "releve" typed below yields releve.txt.
		SendFileDialog dialog = new SendFileDialog(null, "txt");
		// Without this, open would block in the dialog's event loop until the dialog closed, and
		// the test could never reach the fields.
		dialog.setBlockOnOpen(false);
		dialog.open();
		// Text index 0 is From (checked in the first test), then 1 To, 2 Subject, 3 message, 4
		// file name.
		List<Text> texts = widgets(dialog.getShell(), Text.class, new ArrayList<>());
		texts.get(1).setText(to);
		texts.get(2).setText("Relev\u00e9 de notes");
		texts.get(3).setText("Bonjour, voici le document.");
		texts.get(4).setText("releve");
		return dialog;
	}

	@Test
	public void filledDialogSendsTheFileAndDeletesIt() throws Exception {
		SendFileDialog dialog = open("famille@example.org");
		assertEquals("Envoyer le document par courriel", dialog.getShell().getText());
		assertEquals("secretariat@velnelin.fr", widgets(dialog.getShell(), Text.class, new ArrayList<>()).get(0).getText());
		// A valid send closes the dialog with OK and makes the attachment path that the test then
		// fills.
		click(dialog.getShell(), "Envoyer");
		assertEquals(Window.OK, dialog.getReturnCode());
		Path file = dialog.getFile();
		assertEquals("releve.txt", file.getFileName().toString());
		// The dialog gives only the path; the test writes the attachment content itself before
		// sending.
		Files.write(file, "Math\u00e9matiques : 15".getBytes(StandardCharsets.UTF_8));

		assertTrue(dialog.sendFile());
		// A successful sendFile has removed both the attachment and the folder that held it.
		assertFalse(Files.exists(file) || Files.exists(file.getParent()));
		assertEquals(1, server.messages.size());
		// ISO-8859-1 turns each char below 256 back into one byte of the same value, so the stored
		// text is parsed byte for byte as a MIME message.
		MimeMessage message = new MimeMessage(Session.getInstance(new Properties()),
				new ByteArrayInputStream(server.messages.get(0).getBytes(StandardCharsets.ISO_8859_1)));
		assertEquals("secretariat@velnelin.fr", message.getFrom()[0].toString());
		assertEquals("famille@example.org", message.getAllRecipients()[0].toString());
		assertEquals("Relev\u00e9 de notes", message.getSubject());
		// Part 0 is the typed message body and part 1 the file, named after the saved file.
		MimeMultipart parts = new MimeMultipart(message.getDataHandler().getDataSource());
		assertEquals("Bonjour, voici le document.", new String(parts.getBodyPart(0).getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		assertEquals(file.getFileName().toString(), parts.getBodyPart(1).getFileName());
		assertEquals("Math\u00e9matiques : 15", new String(parts.getBodyPart(1).getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	@Test
	public void sendWithEmptyToKeepsTheDialogAndPaintsItsLabelRed() throws Exception {
		// A To that is only a space counts as empty.
		SendFileDialog dialog = open(" ");
		List<Label> labels = widgets(dialog.getShell(), Label.class, new ArrayList<>());
		assertEquals("De :", labels.get(0).getText());
		click(dialog.getShell(), "Envoyer");
		// Validation failure leaves the shell open instead of closing it.
		assertFalse(dialog.getShell().isDisposed());
		Display display = dialog.getShell().getDisplay();
		// Label 0 is From and label 1 is To; only the failing field's label turns red.
		assertEquals(display.getSystemColor(SWT.COLOR_RED), labels.get(1).getForeground());
		assertNotEquals(display.getSystemColor(SWT.COLOR_RED), labels.get(0).getForeground());
		// No file is made when validation fails, and sendFile then returns false.
		assertEquals(null, dialog.getFile());
		assertFalse(dialog.sendFile());

		// a name that is no plain file name paints the attachment's label red
		widgets(dialog.getShell(), Text.class, new ArrayList<>()).get(1).setText("famille@example.org");
		// A name with a slash is not a plain file name, so it fails validation even with a valid
		// To.
		widgets(dialog.getShell(), Text.class, new ArrayList<>()).get(4).setText("notes/releve");
		click(dialog.getShell(), "Envoyer");
		assertFalse(dialog.getShell().isDisposed());
		// Label 6 is the label of the file-name field.
		assertEquals(display.getSystemColor(SWT.COLOR_RED), labels.get(6).getForeground());
		assertNotEquals(display.getSystemColor(SWT.COLOR_RED), labels.get(0).getForeground());
		assertEquals(null, dialog.getFile());

		// closing disposes the toolkit and its colors
		Field toolkit = SendFileDialog.class.getDeclaredField("toolkit");
		toolkit.setAccessible(true);
		FormToolkit formToolkit = (FormToolkit) toolkit.get(dialog);
		dialog.close();
		assertThrows(IllegalStateException.class, formToolkit::getColors);
		// Neither rejected send reached the server.
		assertTrue(server.messages.isEmpty());
	}

	@Test
	public void authenticationUsesTheUserAndPasswordOfThePreferences() throws Exception {
		store.setValue(MailPreferenceKey.MAIL_SMTP_AUTH_KEY, MailPreferenceKey.MAIL_SMTP_AUTH_VALUE_YES);
		SendFileDialog dialog = open("famille@example.org");
		click(dialog.getShell(), "Envoyer");
		assertTrue(dialog.sendFile());
		// The first command that starts with "AUTH PLAIN " is taken, and get() fails the test if
		// the client never authenticated.
		String auth = server.commands.stream().filter(command -> command.startsWith("AUTH PLAIN ")).findFirst().get();
		// "AUTH PLAIN " is 11 characters long, so substring(11) is the Base64 payload, which
		// decodes to authorization id, user and password split by NUL bytes.
		assertEquals("secretariat\0secretariat\0motdepasse", new String(Base64.getDecoder().decode(auth.substring(11)), StandardCharsets.UTF_8));
	}

	@Test
	public void initializerDefaultsAreInTheStore() {
		// Only the defaults are checked here, not the current values that the other tests
		// overwrite.
		assertEquals(MailPreferenceKey.MAIL_SMTP_AUTH_VALUE_NO, store.getDefaultString(MailPreferenceKey.MAIL_SMTP_AUTH_KEY));
		assertEquals(MailPreferenceKey.MAIL_SMTP_STARTTLS_VALUE_NO, store.getDefaultString(MailPreferenceKey.MAIL_SMTP_STARTTLS_KEY));
	}
}
