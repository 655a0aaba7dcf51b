package de.cyridex.smartvisu.service;

import de.cyridex.smartvisu.RegAlertFrame;
import de.cyridex.smartvisu.SmartVisuSrv;
import de.cyridex.smartvisu.Tools;
import de.cyridex.smartvisu.config.LanguageHandler;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Service pages for the app
 */
@Path("/smartapp/")
@Produces("text/plain")
public class ServiceResource {
	private SmartVisuSrv parent;

	public ServiceResource(SmartVisuSrv smartVisu) {
		parent = smartVisu;
	}

	/** checks that a name from the request does not leave its directory */
	private static boolean isSafeName(String name) {
		return name != null && !name.contains("..") && !name.contains("/") && !name.contains("\\");
	}

	/** Giver the list of configs found in the config directory */
	@GET
	@Path("/configs/")
	@Produces(MediaType.APPLICATION_XML)
	public String getConfigs() {

		String resp = "";

		for (String confName : parent.getConfigHandler().getConfigs()) {
			File conf = new File(Tools.getConfigsDir() + confName + ".xml");
			if (Tools.checkFile(conf)) {
				resp += "\n    <config id=\"" + confName + "\" timestamp=\""
						+ conf.lastModified() + "\" />";
			}
		}
		resp = "<configlist>" + resp + "\n</configlist>";
		return resp;
	}

	/** returns the all languages to the client */
	@GET
	@Path("/languages/")
	@Produces(MediaType.TEXT_PLAIN)
	public String getLanguage() {
		StringWriter sw = new StringWriter();
		LanguageHandler.getInstance().getAllLanguages()
				.save(new PrintWriter(sw));
		return sw.toString();
	}

	/** returns the options to the client */
	@GET
	@Path("/options/")
	@Produces(MediaType.APPLICATION_XML)
	public Response getOptions() {

		Response response = null;

		File optionsFile = new File(Tools.getAppDir() + "options.xml");
		if (Tools.checkFile(optionsFile)) {
			response = Response.ok(optionsFile).build();
		}

		return response;
	}

	/** returns the config file to the client */
	@GET
	@Path("/configs/{name}/")
	@Produces(MediaType.APPLICATION_XML)
	public Response getConfig(@PathParam("name") String name) {

		Response response = null;

		if (!isSafeName(name)) {
			return response;
		}

		File configFile = new File(Tools.getConfigsDir() + name + ".xml");
		if (Tools.checkFile(configFile)) {
			response = Response.ok(configFile).build();
		}

		return response;
	}

	/** returns the image info for the client */
	@GET
	@Path("/configs/{config}/images")
	@Produces(MediaType.APPLICATION_XML)
	public String getImagesOfConfig(@PathParam("config") String configName) {

		File imageDir = new File(Tools.getImagesDir(configName));
		String resp = "";

		if (isSafeName(configName) && Tools.checkDirectory(imageDir)) {
			for (File f : imageDir.listFiles()) {
				if (Tools.checkFile(f)) {
					resp += "\n    <image id=\"" + f.getName() + "\" />";
				}
			}
		}

		// The name comes from the request, so it is escaped like an XML attribute value.
		String attr = configName.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
		resp = "<images config=\"" + attr + "\">" + resp + "\n</images>";
		return resp;
	}

	/** returns the image to the client */
	@GET
	@Path("/configs/{config}/images/{image}")
	@Produces("application/octet-stream")
	public Response getImagesOfConfig(@PathParam("config") String configName,
			@PathParam("image") String imageName) {

		if (!isSafeName(configName) || !isSafeName(imageName)) {
			return Response.status(Response.Status.NOT_FOUND).build();
		}

		File file = new File(Tools.getImagesDir(configName) + imageName);
		if (!Tools.checkFile(file)) {
			return Response.status(Response.Status.NOT_FOUND).build();
		}
		Response.ResponseBuilder response = Response.ok(file);
		response.header("Content-Disposition", "attachment; filename=" + imageName);

		return response.build();
	}

	/** open editor / raise an alert if there is a problem with a ligense */
	@GET
	@Produces(MediaType.TEXT_PLAIN)
	@Path("/open")
	public String openEditor() {
		parent.startEditor();
		if (Tools.isExpired()) {
			new RegAlertFrame(parent.getEditor().getFrame()).setVisible(true);
		}
		return "ok";
	}

}
