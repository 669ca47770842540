/*
 * Declares the Retrofit REST API the app calls: logging in, registering a push token, reading and
 * acting on a user's shift schedules (Escalas), and reading patient data, tasks, payments and
 * notices. Each method is asynchronous and returns nothing. Retrofit builds the request from the
 * annotations and hands the parsed JSON body, or an error, to the Callback passed as the last
 * argument. Paths start with a slash and are resolved against the endpoint the adapter is built
 * with, and each {name} segment is filled from the matching @Path argument. Every method except
 * login and institucionalDados carries an access_token query parameter.
 */
package magma.expressapps.com.br.magma.network;

import java.util.List;
import java.util.Map;

import magma.expressapps.com.br.magma.objetos.Aviso;
import magma.expressapps.com.br.magma.objetos.Cultura;
import magma.expressapps.com.br.magma.objetos.Diagnostico;
import magma.expressapps.com.br.magma.objetos.Escala;
import magma.expressapps.com.br.magma.objetos.IndicePreditivo;
import magma.expressapps.com.br.magma.objetos.Login;
import magma.expressapps.com.br.magma.objetos.Medico;
import magma.expressapps.com.br.magma.objetos.Nutricao;
import magma.expressapps.com.br.magma.objetos.Paciente;
import magma.expressapps.com.br.magma.objetos.Patologias;
import magma.expressapps.com.br.magma.objetos.Procedimento;
import magma.expressapps.com.br.magma.objetos.Sepse;
import magma.expressapps.com.br.magma.objetos.Tarefas;
import magma.expressapps.com.br.magma.objetos.Usuario;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface AcessoRestInterface {

    /**
     * Sends a form-encoded body with the fields email and password. It is one of only two calls
     * here that take no access_token, and the server's reply is parsed into Login.
     */
    @FormUrlEncoded
    @POST("/Usuarios/login")
    void login(@Field("email") String username, @Field("password") String password, Callback<Login> callback);

    /**
     * The token goes out twice, once as a form field (fToken) and once as a query parameter
     * (token), so callers supply it for both. The other schedule actions and registraToken follow
     * the same pattern.
     */
    @FormUrlEncoded
    @POST("/Usuarios/{idusuario}/Escalas/{idescala}/aceitar")
    void aceitarEscala(@Path("idusuario") String id, @Path("idescala") String idescala, @Field("access_token") String fToken, @Query("access_token") String token, Callback<Map> callback);

    /**
     * Registers a push token for the user, with plataforma sent as a separate form field beside
     * it.
     */
    @FormUrlEncoded
    @POST("/Usuarios/{idusuario}/FirebaseTokens")
    void registraToken(@Path("idusuario") String idUsuario, @Field("token") String tokenFirebase, @Field("plataforma") String plataforma, @Field("access_token") String access_token, @Query("access_token") String token, Callback<Map> callback);

    /**
     * Same request shape as aceitarEscala, differing only in the last path segment.
     */
    @POST("/Usuarios/{idusuario}/Escalas/{idescala}/executar")
    @FormUrlEncoded
    void executarEscala(@Path("idusuario") String id, @Path("idescala") String idescala, @Field("access_token") String fToken, @Query("access_token") String token, Callback<Map> callback);

    /**
     * profissionalId is a form field. carregarMedicosTrocar issues a GET on this same path and
     * returns Medico entries, and each entry carries a profissionalId of the kind this field
     * sends.
     */
    @POST("/Usuarios/{idusuario}/Escalas/{idescala}/trocar")
    @FormUrlEncoded
    void trocarEscala(@Path("idusuario") String id, @Path("idescala") String idescala, @Field("profissionalId") String profissionalID, @Field("access_token") String fToken, @Query("access_token") String token, Callback<Map> callback);

    /**
     * opcao is posted as a form field. carregarDesmembrar issues a GET on this same path, and its
     * untyped reply can be read before posting a choice here.
     */
    @POST("/Usuarios/{idusuario}/Escalas/{idescala}/desmembrar")
    @FormUrlEncoded
    void desmembrarEscala(@Path("idusuario") String id, @Path("idescala") String idescala, @Field("opcao") String opcao, @Field("access_token") String fToken, @Query("access_token") String token, Callback<Map> callback);

    @POST("/Usuarios/{idusuario}/Escalas/{idescala}/ofertar")
    @FormUrlEncoded
    void ofertarEscala(@Path("idusuario") String id, @Path("idescala") String idescala, @Field("access_token") String fToken, @Query("access_token") String token, Callback<Map> callback);

    /**
     * Takes no user id and no token, and returns a list of untyped maps.
     */
    @GET("/Institucionais")
    void institucionalDados(Callback<List<Map>> callback);

    /**
     * The Content-Type header is sent on a GET that has no body. The JSON array in the response is
     * mapped to Paciente objects.
     */
    @Headers("Content-Type: application/json")
    @GET("/Usuarios/{iduser}/Pacientes")
    void pacientes(@Path("iduser") String iduser, @Query("access_token") String token, Callback<List<Paciente>> callback);


    @Headers("Content-Type: application/json")
    @GET("/Usuarios/{usuario}/Pacientes/{idpaciente}")
    void paciente(@Path("usuario") String usuario, @Path("idpaciente") String idpaciente, @Query("access_token") String token, Callback<Paciente> callback);


    @Headers("Content-Type: application/json")
    @GET("/Usuarios/{iduser}")
    void usuario(@Path("iduser") String iduser, @Query("access_token") String token, Callback<Usuario> callback);

    /**
     * The list and detail calls share this prefix, and culturaDetalhe adds the culture id as one
     * more segment.
     */
    @GET("/Usuarios/{usuario}/Pacientes/{pacient}/culturas")
    @Headers("Content-Type: application/json")
    void cultura(@Path("usuario") String user, @Path("pacient") String pacient, @Query("access_token") String token, Callback<List<Cultura>> callback);

    @GET("/Usuarios/{usuario}/Pacientes/{pacient}/culturas/{cultura}")
    @Headers("Content-Type: application/json")
    void culturaDetalhe(@Path("usuario") String user, @Path("pacient") String pacient, @Path("cultura") String cultura, @Query("access_token") String token, Callback<Cultura> callback);

    @GET("/Usuarios/{usuario}/Pacientes/{pacient}/procedimentosUTI")
    @Headers("Content-Type: application/json")
    void procedimento(@Path("usuario") String user, @Path("pacient") String pacient, @Query("access_token") String token, Callback<List<Procedimento>> callback);

    @Headers("Content-Type: application/json")
    @GET("/Usuarios/{usuario}/Pacientes/{pacient}/procedimentosUTI/{procedimento}")
    void procedimentoDetalhe(@Path("usuario") String user, @Path("pacient") String pacient, @Path("procedimento") String procedimento, @Query("access_token") String token, Callback<Procedimento> callback);

    @Headers("Content-Type: application/json")
    @GET("/Usuarios/{usuario}/Pacientes/{pacient}/nutricoes")
    void nutricoes(@Path("usuario") String user, @Path("pacient") String pacient, @Query("access_token") String token, Callback<List<Nutricao>> callback);

    /**
     * patologias and diagnostico request the same /diagnosticos path. They differ only in the type
     * the JSON array is parsed into: Patologias or Diagnostico.
     */
    @Headers("Content-Type: application/json")
    @GET("/Usuarios/{usuario}/Pacientes/{pacient}/diagnosticos")
    void patologias(@Path("usuario") String user, @Path("pacient") String pacient, @Query("access_token") String token, Callback<List<Patologias>> callback);

    @Headers("Content-Type: application/json")
    @GET("/Usuarios/{usuario}/Pacientes/{pacient}/diagnosticos")
    void diagnostico(@Path("usuario") String user, @Path("pacient") String pacient, @Query("access_token") String token, Callback<List<Diagnostico>> callback);

    @Headers("Content-Type: application/json")
    @GET("/Usuarios/{usuario}/Pacientes/{pacient}/indicesPreditivos")
    void indice(@Path("usuario") String user, @Path("pacient") String pacient, @Query("access_token") String token, Callback<List<IndicePreditivo>> callback);


    /**
     * Parsed as a single object with String values, not as a list.
     */
    @Headers("Content-Type: application/json")
    @GET("/Usuarios/{usuario}/Pacientes/{pacient}/Censos")
    void censo(@Path("usuario") String user, @Path("pacient") String pacient, @Query("access_token") String token, Callback<Map<String, String>> callback);


    /**
     * A POST with no declared body fields. enviarsofa posts to the same sofas path and sends the
     * values as form fields.
     */
    @Headers("Content-Type: application/json")
    @POST("/Usuarios/{usuario}/Pacientes/{pacient}/sofas")
    void sofa(@Path("usuario") String user, @Path("pacient") String pacient, @Query("access_token") String token, Callback<Map<String, String>> callback);


    /**
     * Covers tasks across patients, with no patient id in the path. The reply is an object whose
     * keys each map to a list of Tarefas.
     */
    @Headers("Content-Type: application/json")
    @GET("/Usuarios/{usuario}/Tarefas")
    void tarefasPacientes(@Path("usuario") String user, @Query("access_token") String token, Callback<Map<String, List<Tarefas>>> callback);

    /**
     * situacao is sent under the query key filter[where][situacaoId], so the list is narrowed by
     * that situacaoId value.
     */
    @Headers("Content-Type: application/json")
    @GET("/Usuarios/{usuario}/Pacientes/{idpaciente}/Tarefas")
    void tarefas(@Path("usuario") String user, @Path("idpaciente") String idpaciente, @Query("access_token") String token, @Query("filter[where][situacaoId]") String situacao, Callback<List<Tarefas>> callback);


    /**
     * The path ends with a slash after the task id, and that slash is part of the requested URL.
     */
    @Headers("Content-Type: application/json")
    @GET("/Usuarios/{usuario}/Pacientes/{idpaciente}/Tarefas/{idtarefa}/")
    void tarefaCarrega(@Path("usuario") String user, @Path("idpaciente") String idpaciente, @Path("idtarefa") String idtarefa, @Query("access_token") String token, Callback<Tarefas> callback);


    /**
     * PUT on a single task. Each entry of map becomes one form field, so the map alone decides
     * which task fields are sent.
     */
    @FormUrlEncoded
    @PUT("/Usuarios/{usuario}/Pacientes/{idpaciente}/Tarefas/{idtarefa}")
    void tarefaExecutar(@Path("usuario") String iduser, @Path("idpaciente") String paciente, @Path("idtarefa") String tarefa, @FieldMap Map<String, String> map, @Query("access_token") String token, Callback<Map> callback);

    /**
     * POST to the patient's Tarefas collection builds the body from the entries of map. Unlike
     * tarefaExecutar, no task id goes in the path.
     */
    @FormUrlEncoded
    @POST("/Usuarios/{usuario}/Pacientes/{idpaciente}/Tarefas")
    void tarefaGravar(@Path("usuario") String iduser, @Path("idpaciente") String paciente, @FieldMap Map<String, String> map, @Query("access_token") String token, Callback<Map<String, String>> callback);


    /**
     * ano is sent as a query parameter. The reply is an object whose keys map to lists of
     * string-to-string rows.
     */
    @GET("/Usuarios/{usuario}/pagamentos")
    void pagamentos(@Path("usuario") String iduser, @Query("ano") String ano, @Query("access_token") String token, Callback<Map<String, List<Map<String, String>>>> callback);

    /**
     * inicio and termino are sent as query parameters. The reply is an object whose keys each map
     * to a list of Escala.
     */
    @GET("/Usuarios/{idusuario}/Escalas")
    @Headers("Content-Type: application/json")
    void recuperaEscalas(@Path("idusuario") String usuario, @Query("access_token") String token, @Query("inicio") String inicio, @Query("termino") String termino, Callback<Map<String, List<Escala>>> callback);

    /**
     * Each entry of campos is sent as one form field. The reply is parsed into a map with untyped
     * values, unlike the String-valued map of sofa.
     */
    @FormUrlEncoded
    @POST("/Usuarios/{usuario}/Pacientes/{pacient}/sofas")
    void enviarsofa(@Path("usuario") String user, @Path("pacient") String pacient, @Query("access_token") String token, @FieldMap Map<String, String> campos, Callback<Map<String, Object>> callback);

    /**
     * The reply keys map to lists of Medico, and their profissionalId values are what trocarEscala
     * posts back on the same path.
     */
    @Headers("Content-Type: application/json")
    @GET("/Usuarios/{idusuario}/Escalas/{idescala}/trocar")
    void carregarMedicosTrocar(@Path("idusuario") String idusuario, @Path("idescala") String idescala, @Query("access_token") String token, Callback<Map<String, List<Medico>>> callback);


    @Headers("Content-Type: application/json")
    @GET("/Usuarios/{idusuario}/Escalas/{idescala}/desmembrar")
    void carregarDesmembrar(@Path("idusuario") String idusuario, @Path("idescala") String idescala, @Query("access_token") String token, Callback<Map> callback);


    @GET("/Usuarios/{usuario}/Pacientes/{pacient}/Sepses")
    @Headers("Content-Type: application/json")
    void sepses(@Path("usuario") String user, @Path("pacient") String pacient, @Query("access_token") String token, Callback<List<Sepse>> callback);


    /**
     * lido is sent as a query parameter. The reply maps keys to lists of Aviso.
     */
    @GET("/Usuarios/{usuario}/Avisos")
    void avisos(@Path("usuario") String user, @Query("access_token") String token, @Query("lido") String lido, Callback<Map<String, List<Aviso>>> callback);

}
