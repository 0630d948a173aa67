/*
 * Stand-in for the web server's session CGI, /OvCgi/ovsessioninfo.exe, which tells an applet
 * who is signed in to the server that served it. The real CGI is outside this project.
 *
 *     java stubs/SessionInfoCgi.java PORT FILE
 *
 * serves on 127.0.0.1:PORT. FILE is a properties file with the reply's own keys (User, Roles,
 * WebLocale, JavaLocale, OSLocale) for the user signed in; it is read at each request. While
 * FILE does not exist, nobody is signed in and the reply is NoSession.
 */

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Properties;

public class SessionInfoCgi {

    public static void main( String[] args ) throws Exception {
        final File file = new File( args[1] );
        final String sessionId = Long.toHexString( System.currentTimeMillis() );
        HttpServer server = HttpServer.create(
                new InetSocketAddress( "127.0.0.1", Integer.parseInt( args[0] ) ), 0 );
        server.createContext( "/OvCgi/ovsessioninfo.exe", exchange -> {
            String reply = "NoSession\n";
            if ( file.exists() ) {
                Properties info = new Properties();
                FileReader in = new FileReader( file );
                info.load( in );
                in.close();
                reply = "SessionID " + sessionId + "\n";
                for ( String key : info.stringPropertyNames() ) {
                    if ( !key.equals( "Roles" ) ) reply += key + " " + info.getProperty( key ) + "\n";
                }
                // Session reads the rest of the Roles line as roles, so it comes last
                if ( info.getProperty( "Roles" ) != null ) reply += "Roles " + info.getProperty( "Roles" ) + "\n";
            }
            byte[] body = reply.getBytes();
            exchange.getResponseHeaders().set( "Content-Type", "text/plain" );
            exchange.sendResponseHeaders( 200, body.length );
            OutputStream out = exchange.getResponseBody();
            out.write( body );
            out.close();
        } );
        server.start();
        System.out.println( "Session CGI stand-in on http://127.0.0.1:" + args[0] + "/OvCgi/ovsessioninfo.exe" );
    }
}
