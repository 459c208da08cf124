/*
 * Runs the image, mail and scanner test classes through the JUnit Platform launcher and turns the
 * outcome into the exit code. Automatic engine registration is switched off and the Jupiter engine
 * is added explicitly, so it is the only engine. Failures are printed with at most 15 stack trace
 * lines each, then the passed and failed counts. The application returns EXIT_OK when nothing
 * failed, else 1.
 */
package fr.ac.velnelin.tools.tests;

import static org.junit.platform.engine.discovery.DiscoverySelectors.selectClass;

import java.io.PrintWriter;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.junit.jupiter.engine.JupiterTestEngine;
import org.junit.platform.launcher.core.LauncherConfig;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;
import org.junit.platform.launcher.listeners.TestExecutionSummary;

/**
 * Runs the tests inside the host: the JUnit Platform, with the Jupiter engine handed in (no ServiceLoader in OSGi).
 */
public class TestApplication implements IApplication {

	@Override
	public Object start(IApplicationContext context) {
		LauncherConfig config = LauncherConfig.builder().enableTestEngineAutoRegistration(false)
				.addTestEngines(new JupiterTestEngine()).build();
		SummaryGeneratingListener listener = new SummaryGeneratingListener();
		LauncherFactory.create(config).execute(LauncherDiscoveryRequestBuilder.request()
				.selectors(selectClass(ImageTest.class), selectClass(MailTest.class), selectClass(ScannerTest.class)).build(), listener);
		TestExecutionSummary summary = listener.getSummary();
		summary.printFailuresTo(new PrintWriter(System.out), 15);
		System.out.println(summary.getTestsSucceededCount() + " passed, " + summary.getTotalFailureCount() + " failed");
		return summary.getTotalFailureCount() == 0 ? EXIT_OK : Integer.valueOf(1);
	}

	@Override
	public void stop() {
		// NOP
	}
}
