package magma.expressapps.com.br.magma.network;

public class Constants {

    public static final String SERVER = "http://203.0.113.13:3000/api";

}
