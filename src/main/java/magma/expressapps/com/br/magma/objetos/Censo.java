package magma.expressapps.com.br.magma.objetos;

public class Censo {

    private String id;
    private String tipo;
    private String data;
    private String dataLeitura;
    private String texto;
    private String titulo;
    private String urlAnexo;
    private String usuarioId;
    private String lido;
}
