/*
 * Shows a dialog that lists the scanners returned by ScannerAction and, for the one picked in a
 * combo box, the capabilities reported by ScannerAction.getScannerCapability. createDialogArea
 * builds a scrolled form that holds the combo. A selection listener calls scannerDetailsComposite,
 * which throws away the previous details composite and builds a new one below the combo, made of
 * collapsible sections. The toolkit, the form and the current details composite are shared by
 * these methods. createDialogArea must therefore run before any details are built, and close
 * disposes the toolkit at the end.
 */
package fr.ac.velnelin.tools.scanner.dialog;

import fr.ac.velnelin.tools.scanner.Messages;
import fr.ac.velnelin.tools.scanner.action.IScannerCapability;
import fr.ac.velnelin.tools.scanner.action.ScannerAction;
import fr.ac.velnelin.tools.scanner.model.scanner.Scanner;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class ScannerCapabilityDialog extends Dialog {

	/**
	 * Limit on the number of resolution labels. With 15 resolutions, 15 labels are shown; with 16,
	 * a single "too many results" label replaces them all.
	 */
	private static final int	MAX_ELT	= 15;

	/**
	 * Created in createDialogArea and used to make every form widget in the details area; disposed
	 * in close once the dialog has really closed.
	 */
	private FormToolkit			toolkit;

	/**
	 * Scrolled form whose body holds the combo and, below it, the current details composite; it is
	 * reflowed after each rebuild so the scroll extent matches the new content.
	 */
	private ScrolledForm		form;

	/**
	 * Combo listing every scanner known when the dialog area was created; its selection drives
	 * scannerDetailsComposite.
	 */
	private ComboViewer			scannerComboViewer;

	/**
	 * Details for the selected scanner, or null when nothing is selected; at most one exists at a
	 * time because each rebuild disposes the previous one first.
	 */
	private Composite			scannerDetailsComposite;

	/**
	 * Adds SWT.RESIZE to the inherited shell style so the user can resize the dialog; the scrolled
	 * form absorbs size changes.
	 */
	public ScannerCapabilityDialog(final Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	/**
	 * Only an OK button is created, marked as default, so the dialog has no Cancel button and is
	 * purely informational.
	 */
	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		createButton(parent, OK, IDialogConstants.OK_LABEL, true);
	}

	/**
	 * The parent call builds the dialog area and button bar; only after it returns does the shell
	 * exist with its content, so the title and size are set here.
	 */
	@Override
	protected Control createContents(final Composite parent) {
		final Control contents = super.createContents(parent);

		final Shell shell = getShell();
		shell.setText(Messages.ScannerCapabilityDialog_TITLE);
		// When the dialog has a parent shell, it takes that shell's full size; without a parent,
		// the size chosen by the parent call is kept.
		if (shell.getParent() != null) {
			shell.setSize(shell.getParent().getSize());
		}

		return contents;
	}

	@Override
	protected Control createDialogArea(final Composite parent) {

		// The cast relies on the inherited dialog area using a GridLayout; zeroing its margins and
		// spacing lets the form heading reach the dialog edges.
		final Composite mainComposite = (Composite)super.createDialogArea(parent);
		final GridLayout mainCompositeLayout = (GridLayout)mainComposite.getLayout();
		mainCompositeLayout.marginHeight = 0;
		mainCompositeLayout.marginWidth = 0;
		mainCompositeLayout.verticalSpacing = 0;
		mainCompositeLayout.horizontalSpacing = 0;

		mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// The toolkit is tied to this display, and the colors it allocates there are released in
		// close.
		this.toolkit = new FormToolkit(mainComposite.getDisplay());
		this.form = this.toolkit.createScrolledForm(mainComposite);
		this.form.setText(Messages.ScannerCapabilityDialog_TITLE);
		this.form.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		this.toolkit.decorateFormHeading(this.form.getForm());

		// The scanner list is fetched once here; scanners that appear later are not added while
		// the dialog stays open.
		final Scanner[] scanners = ScannerAction.getScanners();
		final Composite formBody = this.form.getBody();
		formBody.setLayout(new GridLayout(1, true));
		this.scannerComboViewer = new ComboViewer(formBody);
		this.scannerComboViewer.getCombo().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this.toolkit.adapt(this.scannerComboViewer.getCombo(), false, false);
		// ArrayContentProvider accepts the array as input directly, and the plain LabelProvider
		// shows each scanner's toString text.
		this.scannerComboViewer.setContentProvider(new ArrayContentProvider());
		this.scannerComboViewer.setLabelProvider(new LabelProvider());
		this.scannerComboViewer.setInput(scanners);

		// Added to mainComposite after the form, so it sits between the form and the button bar.
		final Label titleBarSeparator = new Label(mainComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		titleBarSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// A single selected scanner rebuilds the details; any other structured selection, such as
		// an empty one, clears them. A selection that is not a StructuredSelection is ignored.
		this.scannerComboViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(final SelectionChangedEvent event) {
				final ISelection selection = event.getSelection();
				if (selection instanceof StructuredSelection) {
					final StructuredSelection structuredSelection = (StructuredSelection)selection;
					if (structuredSelection.size() == 1) {
						scannerDetailsComposite((Scanner)structuredSelection.getFirstElement());
					} else {
						scannerDetailsComposite(null);
					}
				}
			}
		});

		// The listener is registered first so this call fires it and the first scanner's details
		// appear at once. With no scanners, the form body holds only the empty combo.
		if (scanners.length > 0) {
			this.scannerComboViewer.setSelection(new StructuredSelection(scanners[0]));
		}

		return mainComposite;
	}

	@Override
	public boolean close() {
		// The toolkit is disposed only if the parent close succeeded, because a vetoed close
		// leaves widgets that still use its colors. The null check covers a close before
		// createDialogArea ever ran.
		final boolean closed = super.close();
		if (closed && this.toolkit != null) {
			// release the toolkit's colors
			this.toolkit.dispose();
		}
		return closed;
	}

	/**
	 * Rebuilds the details area for the given scanner, or clears it for null. It needs form and
	 * toolkit to be set, so it must not run before createDialogArea. Sections are added in a fixed
	 * order: each list section is followed by its default section when one exists.
	 */
	void scannerDetailsComposite(final Scanner scanner) {

		// Disposing the old composite removes it from the form body, so repeated selections do not
		// stack details under the combo.
		if (this.scannerDetailsComposite != null) {
			this.scannerDetailsComposite.dispose();
			this.scannerDetailsComposite = null;
		}

		// The form is still reflowed so the space of the disposed composite is reclaimed.
		if (scanner == null) {
			this.form.reflow(true);
			return;
		}

		final IScannerCapability scannerCapability = ScannerAction.getScannerCapability(scanner);
		// The new composite is appended to the form body after the combo. TableWrapLayout defaults
		// to one column, so the sections stack vertically and wrap to the form width.
		this.scannerDetailsComposite = this.toolkit.createComposite(this.form.getBody());
		final TableWrapLayout mainLayout = new TableWrapLayout();
		mainLayout.topMargin = 10;
		mainLayout.leftMargin = 2;
		mainLayout.rightMargin = 2;
		mainLayout.horizontalSpacing = 15;
		mainLayout.verticalSpacing = 15;
		this.scannerDetailsComposite.setLayout(mainLayout);
		this.scannerDetailsComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// A null capability takes this branch, which shows only the message between two separators
		// and returns before any section is built.
		if (scannerCapability == null) {
			// Offline scanner
			this.toolkit.createSeparator(this.scannerDetailsComposite, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
			this.toolkit.createLabel(this.scannerDetailsComposite, Messages.ScannerCapabilityDialog_SCANNER_OFFLINE);
			this.toolkit.createSeparator(this.scannerDetailsComposite, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));

			this.form.reflow(true);

			return;
		}

		// add sections
		final Section supportedSizesSection = this.toolkit.createSection(this.scannerDetailsComposite, Section.TWISTIE | Section.EXPANDED | Section.TITLE_BAR);
		supportedSizesSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		supportedSizesSection.setText(Messages.ScannerCapabilityDialog_SECTION_SUPPORTED_SIZES_NAME);

		final Composite supportedSizesComposite = this.toolkit.createComposite(supportedSizesSection);
		supportedSizesComposite.setLayout(new GridLayout());
		supportedSizesSection.setClient(supportedSizesComposite);

		final String[] supportedSizes = scannerCapability.getSupportedSizes();
		for (final String supportedSize : supportedSizes) {
			this.toolkit.createLabel(supportedSizesComposite, supportedSize);
		}
		// An empty list leaves the section visible but disabled, with no labels inside.
		supportedSizesSection.setEnabled(supportedSizes.length > 0);

		final Section defaultSupportedSizeSection = this.toolkit.createSection(this.scannerDetailsComposite, Section.TWISTIE | Section.EXPANDED | Section.TITLE_BAR);
		defaultSupportedSizeSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		defaultSupportedSizeSection.setText(Messages.ScannerCapabilityDialog_SECTION_DEFAULT_SIZES_NAME);

		final Composite defaultSupportedSizeComposite = this.toolkit.createComposite(defaultSupportedSizeSection);
		defaultSupportedSizeComposite.setLayout(new GridLayout());
		defaultSupportedSizeSection.setClient(defaultSupportedSizeComposite);

		// The default is queried and shown only when the supported list is non-empty, so the
		// default getter is never called for a scanner that reports no sizes. The pixel type,
		// unit, resolution and transfer mechanism defaults follow the same rule.
		if (supportedSizes.length > 0) {
			this.toolkit.createLabel(defaultSupportedSizeComposite, scannerCapability.getDefaultSupportedSize());
		} else {
			defaultSupportedSizeSection.setEnabled(false);
		}

		final Section supportedPixelTypeSection = this.toolkit.createSection(this.scannerDetailsComposite, Section.TWISTIE | Section.EXPANDED | Section.TITLE_BAR);
		supportedPixelTypeSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		supportedPixelTypeSection.setText(Messages.ScannerCapabilityDialog_SECTION_SUPPORTED_PIXEL_TYPE_NAME);

		final Composite supportedPixelTypeComposite = this.toolkit.createComposite(supportedPixelTypeSection);
		supportedPixelTypeComposite.setLayout(new GridLayout());
		supportedPixelTypeSection.setClient(supportedPixelTypeComposite);

		final String[] supportedPixelType = scannerCapability.getSupportedPixelType();
		for (final String pixel : supportedPixelType) {
			this.toolkit.createLabel(supportedPixelTypeComposite, pixel);
		}
		supportedPixelTypeSection.setEnabled(supportedPixelType.length > 0);

		final Section defaultPixelTypeSection = this.toolkit.createSection(this.scannerDetailsComposite, Section.TWISTIE | Section.EXPANDED | Section.TITLE_BAR);
		defaultPixelTypeSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		defaultPixelTypeSection.setText(Messages.ScannerCapabilityDialog_SECTION_DEFAULT_PIXEL_TYPE_NAME);

		final Composite defaultPixelTypeComposite = this.toolkit.createComposite(defaultPixelTypeSection);
		defaultPixelTypeComposite.setLayout(new GridLayout());
		defaultPixelTypeSection.setClient(defaultPixelTypeComposite);

		if (supportedPixelType.length > 0) {
			this.toolkit.createLabel(defaultPixelTypeComposite, scannerCapability.getDefaultPixelType());
		} else {
			defaultPixelTypeSection.setEnabled(false);
		}

		final Section supportedUnitsSection = this.toolkit.createSection(this.scannerDetailsComposite, Section.TWISTIE | Section.EXPANDED | Section.TITLE_BAR);
		supportedUnitsSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		supportedUnitsSection.setText(Messages.ScannerCapabilityDialog_SECTION_SUPPORTED_UNITS_NAME);

		final Composite supportedUnitsComposite = this.toolkit.createComposite(supportedUnitsSection);
		supportedUnitsComposite.setLayout(new GridLayout());
		supportedUnitsSection.setClient(supportedUnitsComposite);

		final String[] supportedUnits = scannerCapability.getSupportedUnits();
		for (final String supportedUnit : supportedUnits) {
			this.toolkit.createLabel(supportedUnitsComposite, supportedUnit);
		}
		supportedUnitsSection.setEnabled(supportedUnits.length > 0);

		final Section unitsSection = this.toolkit.createSection(this.scannerDetailsComposite, Section.TWISTIE | Section.EXPANDED | Section.TITLE_BAR);
		unitsSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		unitsSection.setText(Messages.ScannerCapabilityDialog_SECTION_DEFAULT_UNITS_NAME);

		final Composite unitsComposite = this.toolkit.createComposite(unitsSection);
		unitsComposite.setLayout(new GridLayout());
		unitsSection.setClient(unitsComposite);

		// The default unit comes from getUnits, gated on the supported-units list like the other
		// defaults.
		if (supportedUnits.length > 0) {
			this.toolkit.createLabel(unitsComposite, scannerCapability.getUnits());
		} else {
			unitsSection.setEnabled(false);
		}

		final Section supportedResolutionSection = this.toolkit.createSection(this.scannerDetailsComposite, Section.TWISTIE | Section.EXPANDED | Section.TITLE_BAR);
		supportedResolutionSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		supportedResolutionSection.setText(Messages.ScannerCapabilityDialog_SECTION_SUPPORTED_RESOLUTION_NAME);

		final Composite supportedResolutionComposite = this.toolkit.createComposite(supportedResolutionSection);
		supportedResolutionComposite.setLayout(new GridLayout());
		supportedResolutionSection.setClient(supportedResolutionComposite);

		final double[] supportedResolutions = scannerCapability.getSupportedResolution();
		// The check uses <=, so exactly MAX_ELT values are still listed one per label.
		if (supportedResolutions.length <= MAX_ELT) {
			for (final double resolution : supportedResolutions) {
				// Double.toString shows whole values with a trailing fraction, for example 300
				// becomes "300.0".
				this.toolkit.createLabel(supportedResolutionComposite, Double.toString(resolution));
			}
		} else {
			this.toolkit.createLabel(supportedResolutionComposite, Messages.ScannerCapabilityDialog_TOO_MANY_RESULTS);
		}
		// The section stays enabled when the "too many results" label replaces the values, because
		// only an empty array disables it.
		supportedResolutionSection.setEnabled(supportedResolutions.length > 0);

		final Section defaultResolutionSection = this.toolkit.createSection(this.scannerDetailsComposite, Section.TWISTIE | Section.EXPANDED | Section.TITLE_BAR);
		defaultResolutionSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		defaultResolutionSection.setText(Messages.ScannerCapabilityDialog_SECTION_DEFAULT_RESOLUTION_NAME);

		final Composite defaultResolutionComposite = this.toolkit.createComposite(defaultResolutionSection);
		defaultResolutionComposite.setLayout(new GridLayout());
		defaultResolutionSection.setClient(defaultResolutionComposite);

		if (supportedResolutions.length > 0) {
			// The default resolution is formatted the same way as the list entries, so a default
			// of 150 reads "150.0".
			this.toolkit.createLabel(defaultResolutionComposite, Double.toString(scannerCapability.getDefaultResolution()));
		} else {
			defaultResolutionSection.setEnabled(false);
		}

		final Section supportedTransferMechSection = this.toolkit.createSection(this.scannerDetailsComposite, Section.TWISTIE | Section.EXPANDED | Section.TITLE_BAR);
		supportedTransferMechSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		supportedTransferMechSection.setText(Messages.ScannerCapabilityDialog_SECTION_SUPPORTED_TRANSFERT_MECH_NAME);

		final Composite supportedTransferMechComposite = this.toolkit.createComposite(supportedTransferMechSection);
		supportedTransferMechComposite.setLayout(new GridLayout());
		supportedTransferMechSection.setClient(supportedTransferMechComposite);

		final String[] supportedTransferMech = scannerCapability.getSupportedTransferMech();
		for (final String transferMech : supportedTransferMech) {
			this.toolkit.createLabel(supportedTransferMechComposite, transferMech);
		}
		supportedTransferMechSection.setEnabled(supportedTransferMech.length > 0);

		final Section defaultTransferMechSection = this.toolkit.createSection(this.scannerDetailsComposite, Section.TWISTIE | Section.EXPANDED | Section.TITLE_BAR);
		defaultTransferMechSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		defaultTransferMechSection.setText(Messages.ScannerCapabilityDialog_SECTION_DEFAULT_TRANSFERT_MECH_NAME);

		final Composite defaultTransferMechComposite = this.toolkit.createComposite(defaultTransferMechSection);
		defaultTransferMechComposite.setLayout(new GridLayout());
		defaultTransferMechSection.setClient(defaultTransferMechComposite);

		if (supportedTransferMech.length > 0) {
			this.toolkit.createLabel(defaultTransferMechComposite, scannerCapability.getDefaultTransferMech());
		} else {
			defaultTransferMechSection.setEnabled(false);
		}

		// Image file formats, sources, duplex and job control are shown as lists only, with no
		// default section after them.
		final Section supportedImageFileFormatSection = this.toolkit.createSection(this.scannerDetailsComposite, Section.TWISTIE | Section.EXPANDED | Section.TITLE_BAR);
		supportedImageFileFormatSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		supportedImageFileFormatSection.setText(Messages.ScannerCapabilityDialog_SECTION_SUPPORTED_IMAGES_FILE_FORMAT_NAME);

		final Composite supportedImageFileFormatComposite = this.toolkit.createComposite(supportedImageFileFormatSection);
		supportedImageFileFormatComposite.setLayout(new GridLayout());
		supportedImageFileFormatSection.setClient(supportedImageFileFormatComposite);

		final String[] supportedImageFileFormat = scannerCapability.getSupportedImageFileFormat();
		for (final String imageFileFormat : supportedImageFileFormat) {
			this.toolkit.createLabel(supportedImageFileFormatComposite, imageFileFormat);
		}
		supportedImageFileFormatSection.setEnabled(supportedImageFileFormat.length > 0);

		final Section supportedSourceSection = this.toolkit.createSection(this.scannerDetailsComposite, Section.TWISTIE | Section.EXPANDED | Section.TITLE_BAR);
		supportedSourceSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		supportedSourceSection.setText(Messages.ScannerCapabilityDialog_SECTION_SUPPORTED_SOURCE_NAME);

		final Composite supportedSourceComposite = this.toolkit.createComposite(supportedSourceSection);
		supportedSourceComposite.setLayout(new GridLayout());
		supportedSourceSection.setClient(supportedSourceComposite);

		final String[] supportedSource = scannerCapability.getSupportedSource();
		for (final String source : supportedSource) {
			this.toolkit.createLabel(supportedSourceComposite, source);
		}
		supportedSourceSection.setEnabled(supportedSource.length > 0);

		final Section supportedDuplexSection = this.toolkit.createSection(this.scannerDetailsComposite, Section.TWISTIE | Section.EXPANDED | Section.TITLE_BAR);
		supportedDuplexSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		supportedDuplexSection.setText(Messages.ScannerCapabilityDialog_SECTION_SUPPORTED_DUPLEX_NAME);

		final Composite supportedDuplexComposite = this.toolkit.createComposite(supportedDuplexSection);
		supportedDuplexComposite.setLayout(new GridLayout());
		supportedDuplexSection.setClient(supportedDuplexComposite);

		final String[] supportedDuplex = scannerCapability.getSupportedDuplex();
		for (final String duplex : supportedDuplex) {
			this.toolkit.createLabel(supportedDuplexComposite, duplex);
		}
		supportedDuplexSection.setEnabled(supportedDuplex.length > 0);

		final Section supportedJobControlSection = this.toolkit.createSection(this.scannerDetailsComposite, Section.TWISTIE | Section.EXPANDED | Section.TITLE_BAR);
		supportedJobControlSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		supportedJobControlSection.setText(Messages.ScannerCapabilityDialog_SECTION_SUPPORTED_JOB_CONTROL_NAME);

		final Composite supportedJobControlComposite = this.toolkit.createComposite(supportedJobControlSection);
		supportedJobControlComposite.setLayout(new GridLayout());
		supportedJobControlSection.setClient(supportedJobControlComposite);

		final String[] supportedJobControl = scannerCapability.getSupportedJobControl();
		for (final String jobControl : supportedJobControl) {
			this.toolkit.createLabel(supportedJobControlComposite, jobControl);
		}
		supportedJobControlSection.setEnabled(supportedJobControl.length > 0);

		// Release the scanner
		scannerCapability.closeScanner();

		// Reflow the form
		this.form.reflow(true);
	}
}
