package cn.melvabex;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import portal.PortalServer;

/**
 * Runs the app under Robolectric with the replacement portal server up on port 80 (stubs/hosts points
 * the app's hosts here). The server's classes stay outside the sandbox, so every test sees one server.
 */
public class AppTestRunner extends RobolectricTestRunner {
	static {
		PortalServer.start(80);
	}

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("portal").build();
	}
}
