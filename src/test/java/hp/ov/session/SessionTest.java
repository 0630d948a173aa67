/*
 * Checks Session by pointing a test applet's code base at a local HttpServer that answers the
 * session CGI path with whatever text the reply field holds. Each test sets reply through open
 * before a Session is constructed. It then asserts on instance getters and on static locale
 * getters, whose values carry over from one Session to the next.
 */
package hp.ov.session;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.applet.Applet;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Locale;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**	Tests of Session against an HTTP server standing in for the session CGI.
 */
public class SessionTest {

    private static HttpServer server;
    private static URL codeBase;
    private static String reply;

    @BeforeClass
    public static void startServer() throws Exception {
        server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
        // The handler reads the static reply field at each request, so a test changes the answer
        // just by assigning it.
        server.createContext( "/OvCgi/ovsessioninfo.exe", exchange -> {
            byte[] body = reply.getBytes();
            exchange.sendResponseHeaders( 200, body.length );
            OutputStream out = exchange.getResponseBody();
            out.write( body );
            out.close();
        } );
        server.start();
        // the code base has a path of its own; the CGI is asked of its host and port
        codeBase = new URL( "http://127.0.0.1:" + server.getAddress().getPort() + "/OvDocs/" );
    }

    @AfterClass
    public static void stopServer() {
        server.stop( 0 );
    }

    // an applet whose code base is the given URL, as a browser gives it
    private static Applet applet( final URL url ) {
        return new Applet() {
            public URL getCodeBase() {
                return url;
            }
        };
    }

    private static Session open( String text ) throws NoSessionException {
        reply = text;
        return new Session( applet( codeBase ) );
    }

    @Test
    public void establishesSession() throws Exception {
        Session session = open( "SessionID 42\n" );
        assertTrue( session.isSessionValid() );
        assertEquals( "42", session.getSessionID() );
    }

    @Test
    public void tellsSignedInUser() throws Exception {
        Session session = open( "SessionID 1\nUser alice\n" );
        assertTrue( session.isLoginEnabled() );
        assertEquals( "alice", session.getUser() );

        session = open( "SessionID 1\n" );
        assertFalse( session.isLoginEnabled() );
        assertNull( session.getUser() );
    }

    @Test
    public void tellsAndChecksRoles() throws Exception {
        // SessionID and User share a line and admin is listed twice. getRoles is expected to
        // return the roles text as given, and userHasRole to match whole, case-sensitive names
        // only and to be false for null.
        Session session = open( "SessionID 1 User alice\nRoles admin operator admin\n" );
        assertEquals( "admin operator admin", session.getRoles() );
        assertTrue( session.userHasRole( "operator" ) );
        assertFalse( session.userHasRole( "Admin" ) );
        assertFalse( session.userHasRole( "adm" ) );
        assertFalse( session.userHasRole( null ) );
    }

    @Test
    public void setsLocaleForEveryCaller() throws Exception {
        open( "SessionID 1\nJavaLocale ja_JP.SJIS\nWebLocale ja-JP\nOSLocale ja_JP.SJIS\n" );
        assertEquals( new Locale( "ja", "JP" ), Session.getLocale() );
        assertEquals( "SJIS", Session.getJavaConverter() );
        assertEquals( "ja-JP", Session.getWebLocale() );
        assertEquals( "ja_JP.SJIS", Session.getOSLocale() );

        // A JavaLocale with a language but no country, such as en.ksc5601, is expected to give a
        // Locale whose country is empty.
        open( "SessionID 2\nJavaLocale en.ksc5601\n" );
        assertEquals( new Locale( "en", "" ), Session.getLocale() );

        // an underscore in the converter is no country separator
        open( "SessionID 2\nJavaLocale ja.EUC_JP\n" );
        assertEquals( new Locale( "ja", "" ), Session.getLocale() );
        assertEquals( "EUC_JP", Session.getJavaConverter() );

        // the locale fields are static: clear the Java locale, as in a new JVM
        Field javaLocale = Session.class.getDeclaredField( "javaLocale" );
        javaLocale.setAccessible( true );
        javaLocale.set( null, null );
        open( "SessionID 3\nWebLocale fr-FR\n" );
        assertEquals( Locale.US, Session.getLocale() );
        assertEquals( "en-US", Session.getWebLocale() );
        assertEquals( "C", Session.getOSLocale() );
    }

    @Test
    public void refusesWithoutSession() throws Exception {
        // Binding port 0 and closing the socket gives a port with nothing listening, so case 1
        // meets a refused connection.
        ServerSocket socket = new ServerSocket( 0 );
        URL closed = new URL( "http://127.0.0.1:" + socket.getLocalPort() + "/" );
        socket.close();
        // The cases are no applet, an unreachable host, a NoSession reply and a reply without
        // SessionID, and each must end in NoSessionException.
        Applet[] applets = { null, applet( closed ), applet( codeBase ), applet( codeBase ) };
        String[] replies = { "SessionID 1\n", "SessionID 1\n", "NoSession\n", "User\n" };
        for ( int i = 0; i < applets.length; i++ ) {
            // A successful open first sets a Japanese locale, so the check in the catch shows that
            // a failed Session leaves getLocale returning the US locale.
            open( "SessionID 1\nJavaLocale ja_JP\n" );
            reply = replies[i];
            try {
                new Session( applets[i] );
                fail( "no NoSessionException for case " + i );
            }
            catch ( NoSessionException e ) {
                assertEquals( Locale.US, Session.getLocale() );
            }
        }
    }
}
