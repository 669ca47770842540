/*
 * Entry screen that either sends a user with a stored id straight to PrincipalActivity or shows a
 * swipeable intro pager. For new users onCreate starts RecInstitucionalTask, which sends an
 * asynchronous Retrofit request. Its success callback passes the first returned map through
 * configuraTela to configuraBanners. That method builds two banner fragments from the map's text
 * fields plus a login page and attaches them, through BannerAdapter, to vpPager and the circle
 * indicator. Server errors under "escala" are shown in a dialog instead, an empty list shows a
 * toast, and transport failures are only logged.
 */
package magma.expressapps.com.br.magma;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ViewGroup;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import magma.expressapps.com.br.magma.activity.PrincipalActivity;
import magma.expressapps.com.br.magma.fragment.Banner1Fragment;
import magma.expressapps.com.br.magma.fragment.Banner2Fragment;
import magma.expressapps.com.br.magma.fragment.LoginFragment;
import magma.expressapps.com.br.magma.network.AcessoRestInterface;
import magma.expressapps.com.br.magma.network.Constants;
import magma.expressapps.com.br.magma.util.Acesso;
import magma.expressapps.com.br.magma.util.Util;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InicialActivity extends AppCompatActivity {
    CirclePageIndicator mIndicator;
    private FragmentStatePagerAdapter adapterViewPager;
    private ViewPager vpPager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-empty stored user id means a session exists; returning right after finish() keeps
        // the intro layout from being inflated and the request from being sent.
        if (!(Acesso.getIdUser(this).equals(""))) {
            Intent intent = new Intent(this, PrincipalActivity.class);
            startActivity(intent);
            this.finish();
            return;
        }
        setContentView(R.layout.activity_inicial);

        // The request goes out before the views below are looked up. This works because Retrofit
        // delivers the callback on the main thread after onCreate has returned, and by then
        // vpPager and mIndicator are assigned.
        new RecInstitucionalTask().execute();

         mIndicator = findViewById(R.id.indicator);
        vpPager = findViewById(R.id.vpPager);


    }

    /**
     * Serves a fixed list of fragments to the pager; page count, lookup and titles all come from
     * items.
     */
    public class BannerAdapter extends FragmentStatePagerAdapter {
        private Context context;
        private List<Fragment> items;
        private List<Fragment> frags;
        public BannerAdapter(FragmentManager fragmentManager, Context context, List<Fragment> lista) {
            super(fragmentManager);
            this.context=context;
            items=lista;
        }

        public BannerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }
        // Pages are kept alive; nothing is destroyed when swiping away.
        @Override
        public void destroyItem(ViewGroup viewPager, int position, Object object) {
        }
        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Returns the fragment's index in items, or -1 when it is absent, which ViewPager reads as
         * POSITION_UNCHANGED; so notifyDataSetChanged never removes a page.
         */
        @Override
        public int getItemPosition(Object object) {
            return items.indexOf(object);
        }
        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            return items.get(position);
        }
        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are just the index as text: "0", "1", "2" for the three pages.
            return "" + position;
        }
    }
    private  class RecInstitucionalTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();



        }
        /**
         * Runs on a worker thread but only builds the client and queues the callback-style call,
         * which returns at once. The data arrives in the callback, and null goes to onPostExecute.
         */
        @Override
        protected String doInBackground(String... params) {
            try {

                String urlservidor = Constants.SERVER;
                RestAdapter adapter = new RestAdapter.Builder()
                        .setEndpoint(urlservidor)
                        .build();

                AcessoRestInterface restInterface = adapter.create(AcessoRestInterface.class);

                restInterface.institucionalDados( new retrofit.Callback<List<Map>>() {
                    @Override
                    public void success(List<Map> po, Response response) {
                        // Only the first map is used; an empty list yields null and falls to the
                        // toast branch.
                        Map o = po.isEmpty() ? null : po.get(0);

                        if(o!=null){
                            // A response keyed "escala" carries an error object. When that object
                            // has errorCode, its message is shown in a dialog whose Ok button only
                            // dismisses it, and no banners are built.
                            if(o.containsKey("escala")){
                                Map erro = (Map)((Map)o.get("escala")).get("error");
                                if(erro.containsKey("errorCode")){
                                    AlertDialog.Builder builder = new AlertDialog.Builder(InicialActivity.this);
                                    builder.setMessage((String) erro.get("message"))
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                }
                                            });
                                    builder.create();
                                    builder.show();
                                }

                            }else {
                                // Any first map without "escala" is taken as the intro content,
                                // e.g. {"texto":"A","descricao1":"B",...} fills the banners.
                                configuraTela(o);

                            }

                        }else{

                            Util.showToast("Erro", InicialActivity.this);


                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // String.valueOf turns a null message into "null"; no retry or user notice
                        // follows.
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

    /**
     * Page order is fixed: banner 1 with "texto", banner 2 with the three "descricao" values, then
     * the login page last. Missing keys pass null to the setters. Each call replaces the adapter,
     * and the indicator is bound only after the pager has it.
     */
    private void configuraBanners(Map dados){
        List<Fragment> lista = new ArrayList<>();
        Banner1Fragment banner1 = new Banner1Fragment();
        banner1.setTexto((String)dados.get("texto"));
        lista.add(banner1);
        Banner2Fragment banner2 = new Banner2Fragment();
        banner2.setDescricao1((String)dados.get("descricao1"));
        banner2.setDescricao2((String)dados.get("descricao2"));
        banner2.setDescricao3((String)dados.get("descricao3"));
        lista.add(banner2);
        lista.add(new LoginFragment());
        adapterViewPager = new BannerAdapter(getSupportFragmentManager(),this,lista);
        vpPager.setAdapter(adapterViewPager);
        mIndicator.setViewPager(vpPager);

        adapterViewPager.notifyDataSetChanged();
    }

    private void configuraTela(Map dados){
        configuraBanners(dados);
    }
}
