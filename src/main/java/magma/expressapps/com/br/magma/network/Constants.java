package magma.expressapps.com.br.magma.network;

public class Constants {

    // The system property magma.server points the app at another server.
    public static final String SERVER = System.getProperty("magma.server", "https://203.0.113.10:3000/api");

}
