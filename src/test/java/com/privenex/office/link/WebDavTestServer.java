/*
 * Runs a Tomcat WebdavServlet with writes and listings on over "root" inside a temporary folder,
 * on a free localhost port. A BASIC-auth constraint on every path means only the one user created
 * here, with the role "dav", gets in. The constructor returns with the server already started. The
 * folder stays reachable through root for checks, and stop shuts Tomcat down.
 */
package com.privenex.office.link;

import java.io.File;
import java.nio.file.Files;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.authenticator.BasicAuthenticator;
import org.apache.catalina.servlets.WebdavServlet;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.LoginConfig;
import org.apache.tomcat.util.descriptor.web.SecurityCollection;
import org.apache.tomcat.util.descriptor.web.SecurityConstraint;

/**
 * A real WebDAV server for tests and the start: Tomcat's WebdavServlet over a temporary folder,
 * on a free local port, with one user signing in by basic authentication.
 */
public class WebDavTestServer {

    public final File root;
    private final Tomcat tomcat = new Tomcat();

    public WebDavTestServer(String user, String password) throws Exception {
        File base = Files.createTempDirectory("webdav").toFile();
        // Tomcat's base directory is the parent folder, so its own work files stay outside the
        // folder that is served.
        root = new File(base, "root");
        root.mkdirs();
        tomcat.setBaseDir(base.getAbsolutePath());
        tomcat.setHostname("localhost");
        tomcat.setPort(0);
        // Calling getConnector creates the default connector so that port 0 takes effect when the
        // server starts.
        tomcat.getConnector();
        Context context = tomcat.addContext("", root.getAbsolutePath());
        Wrapper servlet = Tomcat.addServlet(context, "webdav", new WebdavServlet());
        // With readonly off, the servlet accepts writing methods as well as reads.
        servlet.addInitParameter("readonly", "false");
        servlet.addInitParameter("listings", "true");
        context.addServletMappingDecoded("/*", "webdav");

        tomcat.addUser(user, password);
        // The user gets role "dav", the only role the constraint below lets through.
        tomcat.addRole(user, "dav");
        context.addSecurityRole("dav");
        LoginConfig login = new LoginConfig();
        login.setAuthMethod("BASIC");
        context.setLoginConfig(login);
        // The valve checks the BASIC credentials against the users added to Tomcat.
        context.getPipeline().addValve(new BasicAuthenticator());
        SecurityConstraint constraint = new SecurityConstraint();
        constraint.addAuthRole("dav");
        SecurityCollection everything = new SecurityCollection();
        everything.addPattern("/*");
        constraint.addCollection(everything);
        context.addConstraint(constraint);
        tomcat.start();
    }

    /** The server's address, the first part of a WebDAV login id. */
    public String url() {
        // The port is only known after start; the address has no trailing "/".
        return "http://localhost:" + tomcat.getConnector().getLocalPort();
    }

    public void stop() throws Exception {
        tomcat.stop();
        // The server is stopped first and then destroyed, which releases its resources.
        tomcat.destroy();
    }
}
