/*
 * Runs an applet outside a browser by giving it a stub whose document base and code base are both
 * the URL in the first argument. It then builds a Session from that applet and prints the session
 * ID, user, roles and one role check for each further argument. If the constructor throws
 * NoSessionException, it prints "No session" instead. In either case it goes on to print the
 * static locale values that Session reports.
 */
import hp.ov.session.NoSessionException;
import hp.ov.session.Session;
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

/**	Example: does a browser's part for an applet whose code base is the first argument, creates
 *  its Session and prints what it tells; each further argument is a role to check.
 */
@SuppressWarnings( "removal" )
public class SessionExample {

    public static void main( String[] args ) throws Exception {
        // args[0] must be present and be a well-formed URL, or this line throws before anything is
        // printed.
        final URL codeBase = new URL( args[0] );
        Applet applet = new Applet();
        applet.setStub( new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return codeBase; }
            public URL getCodeBase() { return codeBase; }
            public String getParameter( String name ) { return null; }
            public AppletContext getAppletContext() { return null; }
            public void appletResize( int width, int height ) { }
        } );
        try {
            Session session = new Session( applet );
            System.out.println( "Session ID: " + session.getSessionID() );
            System.out.println( "User: " + session.getUser() );
            System.out.println( "Roles: " + session.getRoles() );
            // The loop starts at 1 because args[0] is the code base, so with a single argument no
            // role is checked.
            for ( int i = 1; i < args.length; i++ )
                System.out.println( "Has role " + args[i] + ": " + session.userHasRole( args[i] ) );
        }
        catch ( NoSessionException e ) {
            System.out.println( "No session" );
        }
        System.out.println( "Locale: " + Session.getLocale() );
        System.out.println( "Web locale: " + Session.getWebLocale() );
        System.out.println( "Java converter: " + Session.getJavaConverter() );
        System.out.println( "OS locale: " + Session.getOSLocale() );
    }
}
