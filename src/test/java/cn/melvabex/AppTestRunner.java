package cn.melvabex;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import portal.PortalServer;

/**
 * Runs the app under Robolectric with the replacement portal server up on ports 80 and 443 (stubs/hosts
 * points the app's hosts here), its certificate trusted. The server's classes stay outside the sandbox, so every test sees one server.
 */
public class AppTestRunner extends RobolectricTestRunner {
	static {
		// This runs once, when the class loads and before any test. The server's key store becomes
		// the JVM's trust store, so the app's HTTPS calls accept its certificate.
		System.setProperty("javax.net.ssl.trustStore", PortalServer.start(80).keyStore().getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", PortalServer.PASSWORD);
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
