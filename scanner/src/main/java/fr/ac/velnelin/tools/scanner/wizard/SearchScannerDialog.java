/*
 * Wizard dialog that starts the scanner search whenever the result page is shown and stops it on
 * any other page.
 */
package fr.ac.velnelin.tools.scanner.wizard;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class SearchScannerDialog extends WizardDialog {

	/**
	 * Constructor.
	 * 
	 * @param parentShell
	 */
	public SearchScannerDialog(Shell parentShell) {
		super(parentShell, new SearchScannerWizard());
	}

	@Override
	public void showPage(IWizardPage page) {
		super.showPage(page);

		SearchScannerWizard searchScannerWizard = (SearchScannerWizard) getWizard();
		if (searchScannerWizard == null) {
			return;
		}

		// The search runs synchronously here, after super has displayed the page, so showPage
		// returns only once probing ends.
		if (page == searchScannerWizard.getPageResult()) {
			searchScannerWizard.getPageResult().startSearch();
		} else {
			searchScannerWizard.getPageResult().stopSearch();
		}
	}

}
