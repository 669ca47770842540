/*
 * Collects an e-mail and password, authenticates against the server, and on success stores the
 * user ids, registers the device's Firebase token and opens the main activity. The login button
 * runs validar first; only if that passes does it show the spinner and start LoginTask.
 * LoginTask's success callback writes "iduser" and "idusuario" through Acesso and then starts
 * AtualizaToken, whose request reads those stored values back, so the writes must come first. One
 * spinner serves both requests and is closed from their callbacks.
 */
package magma.expressapps.com.br.magma.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Map;

import magma.expressapps.com.br.magma.R;
import magma.expressapps.com.br.magma.activity.PrincipalActivity;
import magma.expressapps.com.br.magma.network.AcessoRestInterface;
import magma.expressapps.com.br.magma.network.Constants;
import magma.expressapps.com.br.magma.objetos.Login;
import magma.expressapps.com.br.magma.util.Acesso;
import magma.expressapps.com.br.magma.util.Util;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginFragment extends Fragment {
    private EditText emailedt,senhaedt;
    private Button btnlogin;
    /**
     * A new dialog is created on each click that passes validar. The token callbacks check for
     * null before dismissing it.
     */
    private ProgressDialog progress;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        emailedt = view.findViewById(R.id.emailedt);
        senhaedt = view.findViewById(R.id.senhaedt);
        // Masks the characters typed into the password field.
        senhaedt.setTransformationMethod(new PasswordTransformationMethod());
        btnlogin = view.findViewById(R.id.btnlogin);
        btnlogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               // Nothing is sent when validation fails; validar has already set the error messages
               // on the fields.
               if (validar()){
                   progress = new ProgressDialog(getActivity());
                   progress.setMessage("Acessando os servidores");
                   progress.setIndeterminate(true);
                   progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                   progress.setCanceledOnTouchOutside(false);
                   progress.setProgress(0);
                   progress.show();
                   // params[0] is the e-mail and params[1] the password, both read at click time.
                   new LoginTask().execute(emailedt.getText().toString(),senhaedt.getText().toString());
               }
            }
        });
        return view;
    }
    private class LoginTask extends AsyncTask<String, Void, String> {
        private String erro;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // The call is asynchronous: doInBackground returns null as soon as the request is
            // enqueued, and the login flow continues from the callback.
            try {

                String urlservidor = Constants.SERVER;
                RestAdapter adapter = new RestAdapter.Builder()
                        .setEndpoint(urlservidor).build();
                AcessoRestInterface restInterface = adapter
                        .create(AcessoRestInterface.class);
                restInterface.login(
                        params[0],
                        params[1],
                        new Callback<Login>() {
                            public void success(
                                    Login o,
                                    Response response) {
                                // A non-null, non-empty id means success. Any other body is read
                                // as an error, and the "message" entry of getError() is shown.
                                if (o.getId() != null && ! o.getId().equals("")) {
                                    Acesso.writeConfig(getActivity(),"iduser",o.getId());
                                    // Both ids must be stored before AtualizaToken runs, because
                                    // its request reads the user id back through Acesso.getIdUser.
                                    Acesso.writeConfig(getActivity(),"idusuario",o.getUserId());

                                    // The current Firebase instance token goes to AtualizaToken,
                                    // and navigation to the main screen waits for that
                                    // registration request.
                                    String token = FirebaseInstanceId.getInstance().getToken();
                                    new AtualizaToken().execute(token);


                                } else {
                                    progress.dismiss();
                                    Util.showToast((String) o.getError().get("message"),
                                            getActivity());

                                }
                            }

                            public void failure(
                                    RetrofitError error) {
                                progress.dismiss();
                                // A 401 response gets a fixed invalid-credentials message. Other
                                // HTTP errors, and network failures where getResponse() is null,
                                // show Retrofit's own message.
                                if (error.getResponse() != null && error.getResponse().getStatus() == 401){
                                   Util.showToast("Usuário ou senha inválidos",
                                            getActivity());

                                }
                                else
                                    Util.showToast(error.getMessage(),
                                            getActivity());
                            }
                        });
            } catch (Exception ex) {
                Util.showToast(ex.getMessage(),
                        getActivity());
                ex.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(String ret) {
            super.onPostExecute(ret);
        }


    }
    /**
     * Checks both fields independently, so each can show its own error at the same time. The
     * e-mail must be non-empty and pass Util.checkEmail; the password only has to be non-empty.
     * Example: an empty e-mail with password "x" marks only the e-mail field and returns false.
     */
    private boolean validar(){
        boolean ret = true;
        if ((emailedt.getText().toString() !=null) && (!emailedt.getText().toString().equals("")) ){
            if (!Util.checkEmail(emailedt.getText().toString())){
                emailedt.setError("E-mail inválido");
                ret = false;
            }

        }
        else {
            emailedt.setError("E-mail inválido");
            ret = false;
        }

        if ((senhaedt.getText().toString() !=null) && (!senhaedt.getText().toString().equals("")) ){

        }
        else {
            ret = false;
            senhaedt.setError("Senha é obrigatória");
        }
        return ret;
    }
    /**
     * Starts PrincipalActivity and finishes the host activity, which takes the login screen out of
     * the task so back cannot return to it.
     */
    private void mudarTela(){
        Intent intent = new Intent(getActivity(),PrincipalActivity.class);
        startActivity(intent);
        getActivity().finish();
    }
    /**
     * Registers the push token for the logged-in user and decides from the reply whether to enter
     * the app.
     */
    private class AtualizaToken extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            try {

                String urlservidor = Constants.SERVER;
                RestAdapter adapter = new RestAdapter.Builder()
                        .setEndpoint(urlservidor).build();
                AcessoRestInterface restInterface = adapter
                        .create(AcessoRestInterface.class);
                // The arguments are the stored user id, the token, the platform string "android",
                // and the Acesso.getUser value passed twice.
                restInterface.registraToken(
                        Acesso.getIdUser(getActivity()),
                        params[0],
                        "android",
                        Acesso.getUser(getActivity()),
                        Acesso.getUser(getActivity()),
                        new Callback<Map>() {
                            public void success(Map o,
                                                Response response) {
                                if (progress != null)
                                    progress.dismiss();
                                if (o != null){
                                    // The reply decides what happens next. If the map has an
                                    // "escala" entry whose nested "error" map has "errorCode",
                                    // that error's message appears in a dialog and the login
                                    // screen stays. An "escala" entry without "errorCode" does
                                    // nothing more. A map without "escala" navigates to the main
                                    // screen. A null body shows a generic toast.
                                    if (o.containsKey("escala")){
                                        Map erro = (Map) ((Map)o.get("escala")).get("error");
                                        if (erro.containsKey("errorCode")){
                                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                            builder.setMessage((String) erro.get("message"))
                                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                        // The button only closes the dialog; the user
                                                        // remains on the login screen.
                                                        public void onClick(DialogInterface dialog, int id) {

                                                        }
                                                    });
                                            builder.create();
                                            builder.show();

                                        }

                                    }else
                                        mudarTela();
                                }
                                else
                                    Util.showToast("Erro", getActivity());
                            }

                            public void failure(
                                    RetrofitError error) {
                                if (progress != null)
                                    progress.dismiss();
                                // A registration failure is only logged. The user stays on the
                                // login screen with the spinner closed.
                                Log.e("####Erro Registro GCM", String.valueOf(error.getMessage()));

                            }
                        });
            } catch (Exception ex) {

                ex.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(String ret) {
            super.onPostExecute(ret);
        }


    }

}
