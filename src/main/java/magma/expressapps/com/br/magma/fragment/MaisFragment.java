/*
 * Menu screen whose rows open the user, notices and payments screens or log the user out. Each
 * navigation row hides this fragment and adds a new one into the R.id.storefront_map container, in
 * a transaction recorded on the back stack under the name "xyz". Back then removes the added
 * screen and shows this menu again. The logout row clears the stored user ids, unwinds those "xyz"
 * entries, and restarts at InicialActivity while finishing the current activity.
 */
package magma.expressapps.com.br.magma.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import magma.expressapps.com.br.magma.InicialActivity;
import magma.expressapps.com.br.magma.R;
import magma.expressapps.com.br.magma.util.Acesso;

public class MaisFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_mais, container, false);
        RelativeLayout relativeUsuario = view.findViewById(R.id.relativeUsuario);
        RelativeLayout relativePagamentos = view.findViewById(R.id.relativePagamentos);
        RelativeLayout relativeAvisos = view.findViewById(R.id.relativeAvisos);
        RelativeLayout relativeExames = view.findViewById(R.id.relativeExames);
        RelativeLayout relativeSair = view.findViewById(R.id.relativeSair);
        relativeUsuario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new screen gets an empty arguments bundle, so it receives no data from this
                // menu.
                Bundle args = new Bundle();



                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                UsuarioFragment usuarioFragment = new UsuarioFragment();
                usuarioFragment.setArguments(args);
                // Using hide plus add instead of replace keeps this fragment and its views alive
                // under the new screen.
                fragmentTransaction.hide(MaisFragment.this);
                // Recording the transaction lets back undo both the add and the hide together.
                fragmentTransaction.addToBackStack("xyz");
                fragmentTransaction.add(R.id.storefront_map, usuarioFragment);
                fragmentTransaction.commit();
            }
        });
        relativeAvisos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();



                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                AvisosFragment avisosFragment = new AvisosFragment();
                avisosFragment.setArguments(args);
                fragmentTransaction.hide(MaisFragment.this);
                fragmentTransaction.addToBackStack("xyz");
                fragmentTransaction.add(R.id.storefront_map, avisosFragment);
                fragmentTransaction.commit();
            }
        });
        relativePagamentos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();



                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                PagamentosFragment pagamentosFragment = new PagamentosFragment();
                pagamentosFragment.setArguments(args);
                fragmentTransaction.hide(MaisFragment.this);
                fragmentTransaction.addToBackStack("xyz");
                fragmentTransaction.add(R.id.storefront_map, pagamentosFragment);
                fragmentTransaction.commit();
            }
        });
        relativeSair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing both keys ends the session that the login flow stored under "iduser"
                // and "idusuario".
                Acesso.removeItem("iduser", getContext());
                Acesso.removeItem("idusuario",getContext());
                FragmentManager fragmentManager = getFragmentManager();
                // Pops the back stack entries named "xyz" and everything above them, clearing
                // screens opened from this menu before the login screen is added.
                fragmentManager.popBackStack("xyz", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                LoginFragment loginFragment = new LoginFragment();
                fragmentTransaction.hide(MaisFragment.this);
                fragmentTransaction.addToBackStack("xyz");
                fragmentTransaction.add(R.id.storefront_map, loginFragment);
                fragmentTransaction.commit();
                // The activity switch runs after the commit. Finishing the current activity
                // discards its fragments, so the user continues from InicialActivity.
                Intent intent = new Intent(getActivity(), InicialActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

        return view;
    }
}
