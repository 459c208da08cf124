/*
 * Two-page wizard that searches for scanners and saves the result. The constructor reads whether
 * TWAIN is enabled and creates the list that the result page fills. canFinish lets Finish through
 * only on a completed result page. Finishing stores the preferences and the list through
 * ScannerSerializer and rebuilds ScannerAction's map. Cancelling wipes the saved list only while
 * the search preference still says "yes".
 */
package fr.ac.velnelin.tools.scanner.wizard;

import fr.ac.velnelin.tools.scanner.Messages;
import fr.ac.velnelin.tools.scanner.action.ScannerAction;
import fr.ac.velnelin.tools.scanner.action.internal.ScannerSerializer;
import fr.ac.velnelin.tools.scanner.model.scanner.Scanner;
import fr.ac.velnelin.tools.scanner.preference.ScannerPreference;
import fr.ac.velnelin.tools.scanner.preference.ScannerPreferenceKey;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.Wizard;

public class SearchScannerWizard extends Wizard {

	/**
	 * enable twain protocol .
	 */
	private boolean enableTwainProtocol;

	/**
	 * Scanner list loaded.
	 */
	private List<Scanner> loadedScanner;

	private SearchScannerPageProtocol pagePresentation;

	private SearchScannerPageResult pageResult;

	/**
	 * Constructor.
	 */
	public SearchScannerWizard() {
		super();

		// *** Wizard ***
		setWindowTitle(Messages.SearchScannerWizard_TITLE);

		// Preference
		IPreferenceStore scannerPreference = ScannerPreference.getPreferenceStore();
		// Only the exact string "yes" enables TWAIN, and any other stored value leaves it off.
		enableTwainProtocol = ScannerPreferenceKey.TWAIN_ENABLE_VALUE_YES
				.equals(scannerPreference.getString(ScannerPreferenceKey.TWAIN_ENABLE_KEY));

		loadedScanner = new ArrayList<>();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	@Override
	public void addPages() {

		// *** Presentation ***
		pagePresentation = new SearchScannerPageProtocol();
		// Pages are added in this order, so the protocol page comes first and Next leads to the
		// result page.
		addPage(pagePresentation);

		// *** Results ***
		pageResult = new SearchScannerPageResult();
		addPage(pageResult);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#canFinish()
	 */
	@Override
	public boolean canFinish() {
		if (getContainer().getCurrentPage() == pagePresentation) {
			return false;
		}
		// On the result page this is its complete flag, which is false during a search and true
		// once it ends.
		return getContainer().getCurrentPage().isPageComplete();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#performCancel()
	 */
	@Override
	public boolean performCancel() {

		// Preference
		IPreferenceStore scannerPreference = ScannerPreference.getPreferenceStore();

		/* Clear the saved scanner list */
		if (ScannerPreferenceKey.SCANNER_SEARCH_VALUE_YES
				.equals(scannerPreference.getString(ScannerPreferenceKey.SCANNER_SEARCH_KEY))) {
			// Finish sets the flag to "no" first thing, so after any Finish attempt later cancels
			// keep the saved list. Cancel still returns true, so the dialog closes.
			ScannerSerializer.writeScannerList(new ArrayList<Scanner>());
			ScannerAction.reloadScannerMap();
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	@Override
	public boolean performFinish() {

		// Preference
		IPreferenceStore scannerPreference = ScannerPreference.getPreferenceStore();
		// These values are set before the list is written, so they stay changed even when the
		// write fails and the dialog stays open.
		scannerPreference.setValue(ScannerPreferenceKey.SCANNER_SEARCH_KEY,
				ScannerPreferenceKey.SCANNER_SEARCH_VALUE_NO);
		// Writes back the flag, which may have been changed through setEnableTwainProtocol since
		// construction.
		if (enableTwainProtocol) {
			scannerPreference.setValue(ScannerPreferenceKey.TWAIN_ENABLE_KEY,
					ScannerPreferenceKey.TWAIN_ENABLE_VALUE_YES);
		} else {
			scannerPreference.setValue(ScannerPreferenceKey.TWAIN_ENABLE_KEY,
					ScannerPreferenceKey.TWAIN_ENABLE_VALUE_NO);
		}

		/* Save scanner list loaded */
		if (!ScannerSerializer.writeScannerList(loadedScanner)) {
			return false;
		}

		// Rebuild the scanner list
		ScannerAction.reloadScannerMap();

		return true;
	}

	public boolean isEnableTwainProtocol() {
		return enableTwainProtocol;
	}

	public void setEnableTwainProtocol(boolean enableTwainProtocol) {
		this.enableTwainProtocol = enableTwainProtocol;
	}

	public List<Scanner> getLoadedScanner() {
		return loadedScanner;
	}

	public SearchScannerPageProtocol getPagePresentation() {
		return pagePresentation;
	}

	public SearchScannerPageResult getPageResult() {
		return pageResult;
	}
}
