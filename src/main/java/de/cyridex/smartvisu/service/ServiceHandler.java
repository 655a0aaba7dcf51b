package de.cyridex.smartvisu.service;

import de.cyridex.smartvisu.SmartVisuSrv;
import de.cyridex.smartvisu.Tools;
import de.cyridex.smartvisu.config.OptionsHandler;
import de.cyridex.smartvisu.gui.SplashScreen;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JOptionPane;

import org.apache.cxf.binding.BindingFactoryManager;
import org.apache.cxf.endpoint.Server;
import org.apache.cxf.jaxrs.JAXRSBindingFactory;
import org.apache.cxf.jaxrs.JAXRSServerFactoryBean;
import org.apache.cxf.jaxrs.lifecycle.SingletonResourceProvider;
import org.apache.cxf.transport.DestinationFactoryManager;
import org.apache.cxf.transport.http.HTTPTransportFactory;
import org.apache.cxf.transport.http.HttpDestinationFactory;
import org.apache.cxf.transport.http_jetty.JettyDestinationFactory;

/**
 * Class to handle the service functionality with cxf
 */
public class ServiceHandler {

	// The parent of the handler
	private SmartVisuSrv parent;

	// the server factory
	private JAXRSServerFactoryBean sf;

	// the server
	private Server srv;

	/**
	 * the constructor
	 * 
	 * @param smartVisu
	 *            the parent object
	 */
	public ServiceHandler(SmartVisuSrv smartVisu) {
		this.parent = smartVisu;
		init();
	}

	/**
	 * init the service with all needed extensions
	 */
	private void init() {

		OptionsHandler optionsHandler = OptionsHandler.getInstance();
		sf = new JAXRSServerFactoryBean();
		sf.setResourceClasses(new Class[] { ServiceResource.class });
		sf.setResourceProvider(ServiceResource.class,
				new SingletonResourceProvider(new ServiceResource(parent)));
		sf.setAddress("http://0.0.0.0:" + optionsHandler.getOptions().getServerPort()
				+ "/");

		// set the jetty destination factory
		JettyDestinationFactory httpDestinationFactory = new JettyDestinationFactory();
		sf.getBus().setExtension(httpDestinationFactory, HttpDestinationFactory.class);

		// registering the transportFactory and binding it for the server
		HTTPTransportFactory destinationFactory = new HTTPTransportFactory();
		DestinationFactoryManager destinationFactoryManager = sf.getBus()
				.getExtension(DestinationFactoryManager.class);
		destinationFactoryManager.registerDestinationFactory(
				"http://cxf.apache.org/transports/http", destinationFactory);
		JAXRSBindingFactory bindingFactory = new JAXRSBindingFactory();
		BindingFactoryManager bindingFactoryManager = sf.getBus()
				.getExtension(BindingFactoryManager.class);
		bindingFactory.setBus(sf.getBus());
		bindingFactoryManager.registerBindingFactory(
				"http://apache.org/cxf/binding/jaxrs", bindingFactory);

	}

	/**
	 * Start the ServiceHandler
	 */
	public boolean start() {

		// Check for other instances of smartvisu if we are ready to start
		int port = OptionsHandler.getInstance().getOptions().getServerPort();
		String url = "http://127.0.0.1:" + port + "/smartapp/open";
		boolean socketOpen;

		// check if port is already in use
		try {
			Socket s = new Socket("localhost", port);
			socketOpen = true;
			s.close();
		} catch (Exception e) {
			socketOpen = false;
		}

		if (socketOpen) {
			try {
				Tools.debug("smartvisu already runnging! Call open on instance");
				Tools.debug(url);
				URL u = new URL(url);
				URLConnection c = u.openConnection();
				BufferedReader br = new BufferedReader(new InputStreamReader(
						c.getInputStream()));
				String line = br.readLine();
				br.close();
				if (!line.equalsIgnoreCase("ok")) {
					JOptionPane.showMessageDialog(null,
							"There is another application running on port " + port);
					return false;
				}
				// ok, instanze bereits vorhanden
				SplashScreen.join();
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(null,
						"There is another application running on port " + port);
			}

			return false;
		}

		// starting the server
		if (srv == null) {
			try {
				srv = sf.create();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		srv.start();
		return true;
	}

	/**
	 * Stop the ServiceHandler
	 */
	public void stop() {
		if (srv != null) {
			srv.destroy();
			srv = null;
		}
	}

	/**
	 * returns the status of the server
	 */
	public boolean isServerStarted() {

		if (srv == null) {
			return false;
		} else {
			return true;
		}
	}

}
