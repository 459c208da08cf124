/*
 * First wizard page, showing two informational labels in a single column with 10-pixel spacing
 * between rows.
 */
package fr.ac.velnelin.tools.scanner.wizard;

import fr.ac.velnelin.tools.scanner.Messages;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SearchScannerPageProtocol extends WizardPage {

	/**
	 * Constructor.
	 */
	public SearchScannerPageProtocol() {
		// The page name "Protocol" is its identifier inside the wizard, and the title comes from
		// the message bundle.
		super("Protocol");
		setTitle(Messages.SearchScannerPageProtocol_TITLE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt. widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent) {

		// *** Panel ***
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout container = new GridLayout(1, true);
		container.verticalSpacing = 10;
		composite.setLayout(container);

		// WizardDialog presentation
		new Label(composite, SWT.NONE).setText(Messages.SearchScannerPageProtocol_MSG_TWAIN_DRIVER);

		// WizardDialog presentation
		new Label(composite, SWT.NONE).setText(Messages.SearchScannerPageProtocol_MSG_CONNECTED);

		setControl(composite);
	}

	/**
	 * Always complete, so Next stays enabled. Finish is still blocked here because the wizard's
	 * canFinish returns false for this page.
	 */
	@Override
	public boolean isPageComplete() {
		return true;
	}
}
