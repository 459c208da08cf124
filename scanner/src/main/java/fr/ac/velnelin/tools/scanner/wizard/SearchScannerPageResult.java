/*
 * Second wizard page. It probes TWAIN sources and shows one row per named source, with an OK or
 * Cancel icon depending on whether a Scanner was built. Built scanners are added to the wizard's
 * shared list. The complete flag feeds the wizard's canFinish, so Finish is enabled only after a
 * search reaches its end. createControl must run before startSearch, which clears the table.
 */
package fr.ac.velnelin.tools.scanner.wizard;

import SK.gnome.morena.Morena;
import SK.gnome.twain.TwainManager;
import SK.gnome.twain.TwainSource;

import fr.ac.velnelin.tools.scanner.Activator;
import fr.ac.velnelin.tools.scanner.Messages;
import fr.ac.velnelin.tools.scanner.action.internal.ScannerTwainRef;
import fr.ac.velnelin.tools.scanner.model.scanner.Scanner;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchScannerPageResult extends WizardPage {

	/** Logger. */
	private static final Logger log = LoggerFactory.getLogger(SearchScannerPageResult.class);

	private Table scannerTable;

	private boolean complete = false;

	/**
	 * Constructor.
	 */
	public SearchScannerPageResult() {
		super("Search");
		setTitle(Messages.SearchScannerPageResult_MSG_SEARCH);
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
		setControl(composite);

		// *** Table ***
		scannerTable = new Table(composite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		scannerTable.setLayoutData(new GridData(GridData.FILL_BOTH));
	}

	@Override
	public boolean isPageComplete() {
		return complete;
	}

	public void startSearch() {

		SearchScannerWizard searchScannerWizard = (SearchScannerWizard) getWizard();

		setTitle(Messages.SearchScannerPageResult_MSG_SEARCH);
		// Resets the state and disables Finish before probing, so rows or scanners from an earlier
		// visit are cleared and never saved.
		complete = false;
		scannerTable.removeAll();
		searchScannerWizard.getLoadedScanner().clear();
		searchScannerWizard.getContainer().updateButtons();

		// Search TWAIN scanners
		if (searchScannerWizard.isEnableTwainProtocol()) {
			// When TWAIN is off, the search ends at once with an empty list, and finishing then
			// saves no scanners.
			searchTwainScanner();
		}

		setTitle(Messages.SearchScannerPageResult_MSG_COMPLETE);
		complete = true;
		searchScannerWizard.getContainer().updateButtons();
	}

	/**
	 * Only the flag is cleared. The rows and the collected list stay until the next startSearch.
	 */
	public void stopSearch() {
		complete = false;
		getWizard().getContainer().updateButtons();
	}

	/**
	 * Every named source gets a row, but only non-null scanners reach the wizard's list. For
	 * example, with three sources where one yields null, the table shows three rows and the list
	 * holds two.
	 */
	private void addScanner(String scannerName, Scanner scanner) {
		TableItem item = new TableItem(scannerTable, SWT.NONE);
		item.setText(scannerName);

		// Image
		if (scanner != null) {
			item.setImage(Activator.getImage("icons/16/Action_Ok.png"));
		} else {
			item.setImage(Activator.getImage("icons/16/Action_Cancel.png"));
		}

		if (scanner != null) {
			((SearchScannerWizard) getWizard()).getLoadedScanner().add(scanner);
		}
	}

	/**
	 * Search twain scanner.
	 */
	private void searchTwainScanner() {

		// Morena.close runs before the loop, after each source, and in the outer finally, which
		// also runs on the early return when nothing is found.
		try {

			// Twain sources
			TwainSource[] twainScanners = TwainManager.listSources();

			// No scanner
			if (twainScanners == null || twainScanners.length <= 0) {
				return;
			}

			// Close TWAIN
			int size = twainScanners.length;
			try {
				Morena.close();
			} catch (Exception exception) {
				log.warn("Unable to close twain scanners", exception);
			}

			// Loop on all TWAIN scanner
			for (int i = 0; i < size; i++) {

				/* Get twain sources for correct pointer */
				twainScanners = TwainManager.listSources();

				// The sources are listed again just above on each pass but indexed by i from the
				// first count. An index past the new list's end is caught by this inner catch and
				// logged.
				try {
					// Protocol twain
					refScannerTwain(twainScanners[i]);

				} catch (Exception exception) {
					log.warn("Unable to load twain scanners", exception);
				} finally {
					try {
						Morena.close();
					} catch (Exception exception) {
						log.warn("Unable to close twain scanners", exception);
					}
				}
			}
		} catch (Exception exception) {
			log.warn("Unable to find twain scanners", exception);
		} finally {
			try {
				Morena.close();
			} catch (Exception exception) {
				log.warn("Unable to close twain scanners", exception);
			}
		}
	}

	/**
	 * Ref twain scanner in scanner list.
	 * 
	 * @param twainScanner
	 *            twain manager.
	 */
	private void refScannerTwain(TwainSource twainScanner) {

		// Verify name
		String scannerName = twainScanner.toString();
		// Sources without a readable name are dropped entirely, getting no row and no scanner.
		if (scannerName == null || scannerName.isEmpty()) {
			return;
		}

		// Protocol twain
		Scanner scanner = ScannerTwainRef.getScanner(twainScanner);
		addScanner(scannerName, scanner);
	}

}
