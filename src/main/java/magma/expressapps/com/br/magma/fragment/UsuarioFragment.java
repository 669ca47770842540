/*
 * Shows the logged-in user's name and email, fetched once from the server when the view is
 * created. CarregarUsuarioTask calls usuario with the user id and token, and the Retrofit callback
 * stores the result and writes it into the two labels through setarDados. The back arrow pops the
 * back stack or defers to the activity.
 */
package magma.expressapps.com.br.magma.fragment;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import magma.expressapps.com.br.magma.R;
import magma.expressapps.com.br.magma.network.AcessoRestInterface;
import magma.expressapps.com.br.magma.network.Constants;
import magma.expressapps.com.br.magma.objetos.Usuario;
import magma.expressapps.com.br.magma.util.Acesso;
import magma.expressapps.com.br.magma.util.Util;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UsuarioFragment  extends Fragment {
    /**
     * Both labels are looked up in onCreateView before the request starts, so the callback can
     * always write to them.
     */
    private TextView emaillbl;
    private TextView usuariolbl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_usuario, container, false);

        emaillbl = view.findViewById(R.id.emaillbl);
        usuariolbl = view.findViewById(R.id.usuariolbl);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Pops this screen when it was added with addToBackStack; otherwise the activity
                // handles back.
                FragmentManager fm = getFragmentManager();
                if(fm.getBackStackEntryCount()>0) {
                    fm.popBackStack();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });
        // The fetch starts before the view is returned; the call is callback-based, so the labels
        // stay empty until the response arrives. No progress dialog is shown.
        new CarregarUsuarioTask().execute(Acesso.getIdUser(getActivity()), Acesso.getUser(getActivity()));
        return view;
    }



    private ProgressDialog progress;
    /**
     * Last user received from the server, set just before the labels are filled.
     */
    private Usuario usuario;
    /**
     * Expects a non-null user; the callback checks for null before calling it.
     */
    private void setarDados( Usuario user ) {
        usuariolbl.setText(user.getName());
        emaillbl.setText(user.getEmail());
    }

    private class CarregarUsuarioTask extends AsyncTask<String, Void, String> {
        private String erro;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String urlservidor = Constants.SERVER;
                RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(urlservidor).build();
                AcessoRestInterface restInterface = restAdapter.create(AcessoRestInterface.class);

                // params[0] is the user id and params[1] the token, in the order given to execute.
                restInterface.usuario(params[0], params[1], new Callback<Usuario>() {
                    @Override
                    public void success(Usuario o, Response response) {

                        // A null body shows a generic error toast and leaves the labels unchanged.
                        if (o != null) {
                            usuario = o;
                            setarDados(o);
                        } else {
                            Util.showToast("Erro", getActivity());

                        }

                    }
                    @Override
                    public void failure(RetrofitError error) {
                        // Network or HTTP failure shows RetrofitError's message; the labels keep
                        // whatever they held.
                        Util.showToast(error.getMessage(), getActivity());
                    }
                });
            } catch (Exception ex) {
                // Reached only for errors thrown while building the client or starting the call.
                Util.showToast(ex.getMessage(), getActivity());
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
