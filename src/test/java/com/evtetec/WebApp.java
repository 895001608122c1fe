/*
 * Builds the web application in-process from web.xml. The constructor starts each listener,
 * initializes the filters in document order, and initializes each servlet under the url-patterns
 * mapped to it. perform sends a mock request through a MockFilterChain of all the filters to a
 * servlet chosen by servlet path. login, post and call are built on that path, while sql and count
 * pass "system" to Access directly.
 */
package com.evtetec;

import java.io.File;
import com.evtetec.db.Access;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.Servlet;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpServlet;
import javax.xml.parsers.DocumentBuilderFactory;

import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The web application as web.xml wires it, on mock requests: its listener, its filters in order
 * and its servlets (/login and *.do). Another path ends at the filters, as a page would.
 */
public class WebApp {
	public final MockServletContext servletContext = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());
	private final List<Filter> filters = new ArrayList<Filter>();
	private final Map<String, Servlet> servlets = new LinkedHashMap<String, Servlet>();

	/** The application, with init parameters of web.xml overridden by the name-value pairs. */
	public WebApp(String... overrides) {
		Map<String, String> override = new LinkedHashMap<String, String>();
		// Arguments are read in pairs, and a trailing name with no value is ignored: ("a","1","b")
		// overrides only a.
		for (int i = 0; i + 1 < overrides.length; i += 2) {
			override.put(overrides[i], overrides[i + 1]);
		}
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File("src/main/webapp/WEB-INF/web.xml"));
			// Listeners are started first, before any filter or servlet init runs.
			for (Element e : elements(doc.getDocumentElement(), "listener")) {
				((ServletContextListener) create(text(e, "listener-class")))
						.contextInitialized(new ServletContextEvent(servletContext));
			}
			for (Element e : elements(doc.getDocumentElement(), "filter")) {
				MockFilterConfig config = new MockFilterConfig(servletContext, text(e, "filter-name"));
				for (Element p : elements(e, "init-param")) {
					config.addInitParameter(text(p, "param-name"), text(p, "param-value"));
				}
				Filter filter = (Filter) create(text(e, "filter-class"));
				filter.init(config);
				// The order of this list is the order of the chain that perform runs.
				filters.add(filter);
			}
			for (Element e : elements(doc.getDocumentElement(), "servlet")) {
				MockServletConfig config = new MockServletConfig(servletContext, text(e, "servlet-name"));
				for (Element p : elements(e, "init-param")) {
					String name = text(p, "param-name");
					config.addInitParameter(name, override.containsKey(name) ? override.get(name) : text(p, "param-value"));
				}
				Servlet servlet = (Servlet) create(text(e, "servlet-class"));
				servlet.init(config);
				// The servlet is stored once for each servlet-mapping element that names it, under
				// that element's first url-pattern; a servlet with no mapping is initialized but
				// never reached.
				for (Element m : elements(doc.getDocumentElement(), "servlet-mapping")) {
					if (text(m, "servlet-name").equals(text(e, "servlet-name"))) {
						servlets.put(text(m, "url-pattern"), servlet);
					}
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public MockHttpServletRequest request(String method, String path, MockHttpSession session, String... params) {
		MockHttpServletRequest request = new MockHttpServletRequest(servletContext, method, path);
		// The servlet path is set to the whole path because perform chooses the servlet by it.
		request.setServletPath(path);
		request.addHeader("Referer", "http://localhost:8080/login.jsp");
		if (session != null) {
			request.setSession(session);
		}
		// Parameters follow the same pair rule as the constructor's overrides, so an odd final
		// name is dropped.
		for (int i = 0; i + 1 < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		return request;
	}

	/** Runs the request through the filters to its servlet. */
	public MockHttpServletResponse perform(MockHttpServletRequest request) {
		String path = request.getServletPath();
		Servlet servlet = servlets.get(path);
		// For example, "/user.do" has no exact entry and falls to the "*.do" servlet; "/api.test"
		// matches neither and ends at an empty servlet after the filters.
		if (servlet == null && path.endsWith(".do")) {
			servlet = servlets.get("*.do");
		}
		if (servlet == null) {
			servlet = new HttpServlet() {
				private static final long serialVersionUID = 1L;
			};
		}
		return perform(request, servlet);
	}

	/** Runs the request through the filters to the given servlet (one that calls an API, say). */
	public MockHttpServletResponse perform(MockHttpServletRequest request, Servlet servlet) {
		MockHttpServletResponse response = new MockHttpServletResponse();
		try {
			// A new chain is built on each call because a MockFilterChain runs only once; the
			// filters run in web.xml order, then the servlet.
			new MockFilterChain(servlet, filters.toArray(new Filter[0])).doFilter(request, response);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return response;
	}

	public MockHttpServletResponse post(String path, MockHttpSession session, String... params) {
		return perform(request("POST", path, session, params));
	}

	/** Posts through the filters to the servlet and returns the request, to read what it set. */
	public MockHttpServletRequest call(MockHttpSession session, String path, String... params) {
		MockHttpServletRequest request = request("POST", path, session, params);
		perform(request);
		return request;
	}

	/** Runs one statement on the default database. */
	public static void sql(String sql, Object... params) {
		// A false result from executeUpdate becomes an exception that carries the SQL, so a failed
		// setup statement stops the test at once.
		if (!Access.executeUpdate(sql, Arrays.asList(params), "system")) {
			throw new IllegalStateException(sql);
		}
	}

	/** The number of rows the query returns on the default database. */
	public static int count(String sql, Object... params) {
		return Access.getRsCount(sql, Arrays.asList(params), "system");
	}

	/** Logs in with a password and returns the session. */
	public MockHttpSession login(String loginName, String password, String loginModel) {
		MockHttpSession session = new MockHttpSession(servletContext);
		// The session is returned whether or not the login succeeded, so callers must check its
		// state themselves.
		post("/login", session, "loginName", loginName, "password", password, "verifyType", "0",
				"loginTenant", "system,系统空间", "loginModel", loginModel);
		return session;
	}

	private static Object create(String className) throws Exception {
		// The name is trimmed because web.xml text can carry surrounding whitespace; the class
		// needs a public no-argument constructor.
		return Class.forName(className.trim()).newInstance();
	}

	private static List<Element> elements(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		// getElementsByTagName searches all descendants, not just direct children, so nested
		// elements with the same name are returned too.
		NodeList nodes = parent.getElementsByTagName(name);
		for (int i = 0; i < nodes.getLength(); i++) {
			list.add((Element) nodes.item(i));
		}
		return list;
	}

	private static String text(Element parent, String name) {
		// Only the first matching descendant is read; when there is none, item(0) is null and this
		// throws a NullPointerException.
		return parent.getElementsByTagName(name).item(0).getTextContent().trim();
	}
}
