/*
 * Reacts to Firebase instance ID token refreshes by registering the new token with the server at
 * Constants.SERVER. A Retrofit RestAdapter is built on each refresh, and registraToken is called
 * asynchronously with the user id and user from Acesso, the token and the literal "android". A
 * success reply is ignored and a failure is only logged, with no retry here.
 */
package magma.expressapps.com.br.magma.activity.service;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.Map;

import magma.expressapps.com.br.magma.network.AcessoRestInterface;
import magma.expressapps.com.br.magma.network.Constants;
import magma.expressapps.com.br.magma.util.Acesso;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MagmaServiceFirebase extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        //Obtém o token atualizado
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // Salva no seu servidor o token para que as noticações possam ser recebidas.
        Log.d("****", "Refreshed token received");

        String urlservidor = Constants.SERVER;

        // A new adapter and interface proxy are built on every refresh; nothing is kept between
        // calls.
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(urlservidor)
                .build();

        final AcessoRestInterface restInterface = adapter.create(AcessoRestInterface.class);

        // The call returns at once and the callback runs later, so onTokenRefresh ends before the
        // server answers.
        restInterface.registraToken( Acesso.getIdUser(this) , refreshedToken, "android",
                          Acesso.getUser(this), Acesso.getUser(this), new Callback<Map>() {
                    @Override
                    public void success(Map retorno, Response response) {

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // String.valueOf turns a null message into "null" for the log.
                        Log.e("####Erro Registro GCM", String.valueOf(error.getMessage()));
                    }
                }
        );
    }
}
