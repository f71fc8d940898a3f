// Stands in for the Oracle Technology Network download server: an HTTP server with Basic sign-in.
// Usage: java OtnServer.java <file> <user> <password>
// Binds 127.0.0.1 on a free port, prints "port <n>", then serves <file> at /<file name> (also when
// asked through it as a proxy) to requests signed in with <user>:<password>; other sign-ins get 401,
// other paths 404. Ends when its standard input closes.
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

public class OtnServer
{
    public static void main( String[] args ) throws Exception
    {
        Path file = Path.of( args[ 0 ] );
        String expected = "Basic " + Base64.getEncoder().encodeToString(
            ( args[ 1 ] + ":" + args[ 2 ] ).getBytes( StandardCharsets.UTF_8 ) );
        HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
        server.createContext( "/", exchange -> {
            if( !exchange.getRequestURI().getPath().equals( "/" + file.getFileName() ) )
            {
                exchange.sendResponseHeaders( 404, -1 );
            }
            else if( !expected.equals( exchange.getRequestHeaders().getFirst( "Authorization" ) ) )
            {
                exchange.getResponseHeaders().add( "WWW-Authenticate", "Basic realm=\"OTN\"" );
                exchange.sendResponseHeaders( 401, -1 );
            }
            else
            {
                byte[] bytes = Files.readAllBytes( file );
                exchange.sendResponseHeaders( 200, bytes.length );
                exchange.getResponseBody().write( bytes );
            }
            exchange.close();
        } );
        server.start();
        System.out.println( "port " + server.getAddress().getPort() );
        System.out.flush();
        while( System.in.read() != -1 )
        {
        }
        server.stop( 0 );
    }
}
