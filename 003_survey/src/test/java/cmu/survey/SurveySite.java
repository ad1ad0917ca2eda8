/*
 * Gives the tests a browser's view of the survey pages and direct access to their database.
 * DATABASE is read from web.xml when the class loads, so the tests query the same database the
 * pages use. get and post go through request, which uses HttpURLConnection with the default cookie
 * handler that newSession replaces and does not follow redirects. resetDatabase replays
 * schema.sql, and sql runs one parameterised statement per connection.
 */
package cmu.survey;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The survey pages served by Jetty, as a browser sees them, and the database behind them. */
class SurveySite {

    /**
     * The base URL can be overridden with -Dsurvey.url, and it must end in a slash because paths
     * are appended to it directly.
     */
    static final String URL = System.getProperty("survey.url", "http://localhost:8080/");

    /** The pages' database, as web.xml names it. */
    static final String DATABASE;

    static {
        try {
            String webXml = new String(Files.readAllBytes(new File("src/main/webapp/WEB-INF/web.xml").toPath()), "UTF-8");
            // This takes the text of the first param-value after the databaseName param-name. If
            // there is none, group throws and the class fails to load with
            // ExceptionInInitializerError.
            Matcher m = Pattern.compile("<param-name>databaseName</param-name>\\s*<param-value>([^<]*)<").matcher(webXml);
            m.find();
            // The XML escape is undone so the connection string has a plain ampersand.
            DATABASE = m.group(1).replace("&amp;", "&");
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Location is null when the response has no such header.
     */
    static class Page {
        int status;
        String location;
        String body;
    }

    /** Forgets the cookies, so the next request starts a new session. */
    static void newSession() {
        // A null store keeps the cookies in memory only, and ACCEPT_ALL accepts every cookie;
        // HttpURLConnection uses this default handler.
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
    }

    static Page get(String path) throws Exception {
        return request(path, null);
    }

    /** Posts the form fields given as name, value, name, value... */
    static Page post(String path, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        // The fields come in name/value pairs; for example ("a","1","b","x y") becomes
        // "a=1&b=x+y".
        for (int i = 0; i < fields.length; i += 2)
            form.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8"))
                .append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        return request(path, form.toString());
    }

    private static Page request(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(URL + path).openConnection();
        // Redirects are returned as they are, so tests see the 302 and its Location.
        c.setInstanceFollowRedirects(false);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = c.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
        }
        Page page = new Page();
        page.status = c.getResponseCode();
        page.location = c.getHeaderField("Location");
        // For 400 and above, getInputStream throws, so the error stream is read instead; it can be
        // null, which yields an empty body.
        InputStream in = page.status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; in != null && (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
        page.body = body.toString("UTF-8");
        return page;
    }

    /** Lays the tables of schema.sql anew. */
    static void resetDatabase() throws Exception {
        String schema = new String(Files.readAllBytes(new File("src/main/sql/schema.sql").toPath()), "UTF-8");
        Connection db = DriverManager.getConnection(DATABASE);
        Statement statement = db.createStatement();
        // Comment lines are blanked and the text is split on semicolons; blank pieces, such as the
        // one after the last semicolon, are skipped.
        for (String sql : schema.replaceAll("(?m)^--.*$", "").split(";"))
            if (sql.trim().length() > 0) statement.execute(sql);
        db.close();
    }

    /** Runs SQL with its values as parameters; for a query, the first column of its first row. */
    static String sql(String sql, Object... values) throws Exception {
        Connection db = DriverManager.getConnection(DATABASE);
        try {
            PreparedStatement statement = db.prepareStatement(sql);
            for (int i = 0; i < values.length; i++) statement.setObject(i + 1, values[i]);
            // execute returns false for an update, so updates return null, and a query with no
            // rows also gives null.
            if (!statement.execute()) return null;
            ResultSet rows = statement.getResultSet();
            return rows.next() ? rows.getString(1) : null;
        } finally {
            // Each call opens its own connection and closes it here, even when the statement
            // fails.
            db.close();
        }
    }
}
