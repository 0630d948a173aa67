package hp.ov.session;

import java.applet.Applet;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**	Class to establish a user session.
 */
public class Session {

    // variables identifying the session and the user:
    private static Locale locale = null;
    /**
     * These are static, so all Session objects share them and the most recently constructed one
     * sets the locale for every caller; each getter returns null until a constructor has run.
     */
    private static String webLocale = null;
    private static String javaLocale = null;
    private static String javaConverter = null;
    private static String osLocale = null;

    private String language = null;
    private String country = null;
    private String sessionId = null;
    private String user = null;
    private String roles = null;
    private Vector roleList;

    /** Create a Session object for the given applet.
     *  @param applet the applet creating the session
     *  @exception NoSessionException if unable to create session
     */
    public Session( Applet applet ) throws NoSessionException {
        InputStream istr = null;
        roleList = new Vector(5);
        try {
            istr = openSessionStream( applet );
            readSessionInfo( istr );
        }
        catch ( Exception e ) {
            if ( e instanceof IOException ) System.out.println("IO Exception reading session information");
            // Sets the locale even when no session is read, so callers still get defaults before
            // the exception reaches them.
            applyLocale();
            throw new NoSessionException();
        }
        finally {
            try {
                // A failure to close is ignored so that it cannot replace the exception already
                // being thrown.
                if ( istr != null ) istr.close();
            }
            catch ( Exception e ) {
                ;
            }
        }
        applyLocale();
    }

    /** Was a session successfully established?
     *  @return flag indicating session is valid
     */
    public boolean isSessionValid() {
        return sessionId != null;
    }

    /** Get session identifier.
     *  @return identifier for session
     */
    public String getSessionID() {
        return sessionId;
    }

    /** Were credentials established for user?
     *  @return flag indicating credentials exist
     */
    public boolean isLoginEnabled() {
        return user != null;
    }

    /** Get identifier for user.
     *  @return identifier for user
     */
    public String getUser() {
        return user;
    }

    /** Get roles for user.
     *  @return blank-separated list of roles, null if none
     */
    public String getRoles() {
        return roles;
    }

    /** Check whether user has given role.
     *  @param role role to check
     *  @return flag indicating user has role
     */
    public boolean userHasRole( String role ) {
        Enumeration e = roleList.elements();
        while ( e.hasMoreElements() ) {
            // Roles match exactly and case-sensitively, and a null role never matches.
            if ( ((String)e.nextElement()).equals(role) ) return true;
        }
        return false;
    }

    /** Get user's locale.
     *  @return user's locale
     */
    public static Locale getLocale() {
        return locale;
    }

    /** Get user's Web locale.
     *  @return user's web locale
     */
    public static String getWebLocale() {
        return webLocale;
    }

    /** Get Java converter.
     *  @return Java converter
     */
    public static String getJavaConverter() {
        return javaConverter;
    }

    /** Get user's OS locale.
     *  @return user's OS locale
     */
    public static String getOSLocale() {
        return osLocale;
    }

    // establish the locale for this session
    private void applyLocale() {
        // English is used when no session ID was read or JavaLocale is missing or empty, even if
        // other locale keys were read.
        if (!isSessionValid() || javaLocale == null || javaLocale.equals("")) {
            // establish English as default locale
            webLocale = "en-US";
            javaLocale = "en_US";
            osLocale = "C";
            parseJavaLocale();
            locale = Locale.US;
        } else {
            parseJavaLocale();
            // The country is blank when the Java locale has no underscore, for example
            // "en.ksc5601".
            locale = new Locale(language, country == null ? "" : country);
        }
    }

    // split the java locale into its parts
    private void parseJavaLocale() {
        if ( javaLocale == null ) return;
        // Separators are only used after the first character, so "en_US.ksc5601" gives language
        // "en", country "US" and converter "ksc5601".
        int posUnderscore = javaLocale.indexOf('_');
        int posPeriod = javaLocale.indexOf('.');
        // an underscore after the period belongs to the converter, as in "ja.EUC_JP"
        if ( posPeriod > 0 && posUnderscore > posPeriod ) posUnderscore = -1;

        // lang is en_US or en_US.ksc5601 or en.ksc5601
        if ( posUnderscore > 0 ) 
            language = javaLocale.substring(0,posUnderscore);
        else if ( posPeriod > 0 )
            language = javaLocale.substring(0,posPeriod);
        else
            language = javaLocale;

        if ( posUnderscore > 0 ) {
            if ( posPeriod > 0 ) // country is US or US.ksc5601
                country = javaLocale.substring(posUnderscore+1,posPeriod);
            else
                country = javaLocale.substring(posUnderscore+1);
        }

        if ( posPeriod > 0 )
            javaConverter = javaLocale.substring(posPeriod+1);
    }

    /*
     * Acquire a stream for the session info from the CGI
     */

    private InputStream openSessionStream( Applet applet ) throws NoSessionException {
        URL sessionURL = null;
        InputStream istr = null;

        if ( applet == null ) {
            throw new NoSessionException();
        }

        try {
            // A path starting with a slash replaces the code base's path, so only its protocol,
            // host and port are used.
            sessionURL = new URL(applet.getCodeBase(),
                    "/OvCgi/ovsessioninfo.exe");
            istr = sessionURL.openStream();
        }
        catch ( Exception e ) {
            System.out.println("Cannot get session info " + e.toString());
            throw new NoSessionException();
        }
        return istr;
    }

    /*
     * Function to get the session info
     */

    private void readSessionInfo( InputStream istr ) throws IOException, NoSessionException {
        // The reply is decoded with the platform default charset.
        BufferedReader rdr = new BufferedReader(new InputStreamReader(istr));
        String line;
        StringTokenizer tokens = null;
        while ( (line = rdr.readLine()) != null ) {
            tokens = new StringTokenizer(line);

            while ( tokens.hasMoreTokens() ) {
                String token = tokens.nextToken();

                // A key with no value after it makes nextToken throw, and the constructor reports
                // that as NoSessionException too.
                if ( token.equals("NoSession") )
                    throw new NoSessionException();
                else if ( token.equals("SessionID") )
                    sessionId = tokens.nextToken();
                else if ( token.equals("User") )
                    user = tokens.nextToken();
                else if ( token.equals("Roles") ) {

                    // Roles is assumed to be the last element
                    while ( tokens.hasMoreTokens() ) {
                        // Every remaining token on the line becomes a role, so any key placed
                        // after Roles on the same line is read as a role.
                        String role = tokens.nextToken();

                        roleList.addElement(role);

                        // Roles are joined with single blanks in the order received, and
                        // duplicates are kept.
                        if ( roles == null )
                            roles = role;
                        else {
                            roles += " ";
                            roles += role;
                        }
                    }
                }
                else if ( token.equals("WebLocale") )
                    webLocale = tokens.nextToken();
                else if ( token.equals("JavaLocale") )
                    javaLocale = tokens.nextToken();
                else if ( token.equals("OSLocale") )
                    osLocale = tokens.nextToken();
            }
        }
    }
}
