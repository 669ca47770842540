/*
 * Serializable holder of one notice, whose date, title, text and attachment URL the notices
 * adapter reads. Nothing in this class assigns the fields, so their values come from whatever
 * deserializes the object.
 */
package magma.expressapps.com.br.magma.objetos;

import java.io.Serializable;

public class Aviso implements Serializable {

    private String id;
    private String tipo;
    private String data;
    private String dataLeitura;
    private String texto;
    private String titulo;
    private String urlAnexo;
    private String usuarioId;
    private String lido;

    public String getData() {
        return data;
    }

    public String getTexto() {
        return texto;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getUrlAnexo() {
        return urlAnexo;
    }
}
